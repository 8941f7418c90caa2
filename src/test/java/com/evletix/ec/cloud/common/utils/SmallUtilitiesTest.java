/*
 * Exercises three small helpers: version-string ordering through VersionUtils, request path
 * extraction through WebUtils, and the stopping rules of ThreadPoolMonitor. Each test builds its
 * own input, a mock servlet request or fresh single-thread executors, so nothing is shared between
 * tests. The monitor test only checks that the monitor thread ends. Every join is bounded at two
 * seconds, so a monitor that never stops fails the assertion instead of hanging the run.
 */
package com.evletix.ec.cloud.common.utils;

import static org.assertj.core.api.Assertions.assertThat;

import com.evletix.ec.cloud.common.utils.concurrent.ThreadPoolMonitor;
import com.evletix.ec.cloud.common.utils.http.WebUtils;
import com.evletix.ec.cloud.common.utils.version.VersionUtils;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class SmallUtilitiesTest {

    @Test
    void versionsCompareByNumericAndTextParts() {
        assertThat(VersionUtils.compare("1.2.3", "1.2.3")).isZero();
        // Parts compare as numbers, so 10 beats 9 and the result is 1 even though the text "10"
        // would sort before "9".
        assertThat(VersionUtils.compare("1.10.0", "1.9.9")).isEqualTo(1);
        // A version that is a prefix of a longer one sorts first on either side, while text parts
        // such as beta and rc compare in plain text order.
        assertThat(VersionUtils.compare("1.2", "1.2.1")).isEqualTo(-1);
        assertThat(VersionUtils.compare("1.2.1", "1.2")).isEqualTo(1);
        assertThat(VersionUtils.compare("1.2.b", "1.2.a")).isEqualTo(1);
        assertThat(VersionUtils.compare("1.2-beta", "1.2-rc")).isEqualTo(-1);
        // Null acts as the lowest version: two nulls are equal, and a null on either side loses.
        assertThat(VersionUtils.compare(null, null)).isZero();
        assertThat(VersionUtils.compare("1", null)).isEqualTo(1);
        assertThat(VersionUtils.compare(null, "1")).isEqualTo(-1);
    }

    @Test
    void webUtilsReadThePathsOfARequest() {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/orders/1");
        request.setContextPath("/app");
        request.setQueryString("page=2");
        assertThat(WebUtils.getRequestUri(request)).isEqualTo("/app/orders/1");
        // The referer is expected to drop the context path but keep the query, so /app/orders/1
        // with page=2 becomes /orders/1?page=2.
        assertThat(WebUtils.getReferer(request)).isEqualTo("/orders/1?page=2");
        assertThat(WebUtils.getPathInServlet(request)).isEqualTo("/orders/1");
        // Once the query string is removed, no trailing question mark is expected.
        request.setQueryString(null);
        assertThat(WebUtils.getReferer(request)).isEqualTo("/orders/1");
    }

    @Test
    void threadPoolMonitorStopsWhenThePoolTerminatesOrOnShutdown() throws Exception {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        Thread monitor = new Thread(new ThreadPoolMonitor(executor, Duration.ofMillis(10L)));
        monitor.start();
        executor.execute(() -> { });
        executor.shutdown();
        // The bounded join returns within two seconds, so isAlive then shows whether the monitor
        // noticed the terminated pool.
        monitor.join(2000L);
        assertThat(monitor.isAlive()).isFalse();

        ThreadPoolExecutor running = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        ThreadPoolMonitor stoppable = new ThreadPoolMonitor(running, Duration.ofMillis(10L));
        Thread second = new Thread(stoppable);
        second.start();
        // This pool is never shut down at this point, so only the monitor's own shutdown call can
        // end its loop.
        stoppable.shutdown();
        second.join(2000L);
        assertThat(second.isAlive()).isFalse();

        // an interrupt stops the monitor of a pool that is still running
        Thread interrupted = new Thread(new ThreadPoolMonitor(running, Duration.ofSeconds(10L)));
        // The ten-second interval keeps the monitor asleep, so ending within the two-second join
        // shows the interrupt cut its wait short.
        interrupted.start();
        interrupted.interrupt();
        interrupted.join(2000L);
        assertThat(interrupted.isAlive()).isFalse();
        // The pool is shut down only after both monitors that watched it have been checked.
        running.shutdown();
    }
}
