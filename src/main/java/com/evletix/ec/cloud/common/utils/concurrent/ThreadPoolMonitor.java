/*
 * Periodically logs a ThreadPoolExecutor's statistics from whatever thread runs this Runnable. It
 * stops when the pool terminates, when shutdown() clears the running flag, or when the thread is
 * interrupted during its sleep.
 */
package com.evletix.ec.cloud.common.utils.concurrent;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadPoolMonitor implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(ThreadPoolMonitor.class);
    private final ThreadPoolExecutor executor;
    private final Duration delay;
    /**
     * This flag is volatile so that a shutdown() call from another thread is seen by the loop, but
     * the loop only notices it after the current sleep ends, which can be up to one delay later.
     */
    private volatile boolean running = true;

    public ThreadPoolMonitor(ThreadPoolExecutor executor, Duration delay) {
        this.executor = executor;
        this.delay = delay;
    }

    public void shutdown() {
        this.running = false;
    }

    @Override
    public void run() {
        while (this.running) {
            if (!executor.isTerminated()) {
                LOGGER.info("[monitor] [{}] 池大小: {}, 核心数: {}, 活跃数: {}, 完成数: {}, " +
                                "任务数: {}, 线程是否结束: {}, 任务是否结束: {}",
                        this.executor, this.executor.getPoolSize(), this.executor.getCorePoolSize(),
                        this.executor.getActiveCount(), this.executor.getCompletedTaskCount(),
                        this.executor.getTaskCount(), this.executor.isShutdown(), this.executor.isTerminated());

                try {
                    Thread.sleep(delay.toMillis());
                } catch (InterruptedException e) {
                    // Restores the interrupt status before leaving, so the code that ran this
                    // monitor can still see it.
                    Thread.currentThread().interrupt();
                    break;
                }
            } else {
                // A terminated pool cannot accept work again, so the monitor logs completion once
                // and exits instead of polling further.
                LOGGER.info("[monitor] [{}]任务执行完成", this.executor);
                break;
            }
        }
    }
}
