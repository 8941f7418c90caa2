/*
 * Drives @DistributedLockable through @EnableDistributedLocking with a RedisDistributedLockFactory
 * on the local Redis, then uses lock objects directly. A single StringRedisTemplate serves both
 * the factory and the assertions. That lets a test see whether the key resource:key exists while a
 * body runs, after it returns, and while another holder keeps it. The cases are names built from
 * resource and key, a null answer when the lock is not won in time, refusal of key together with
 * keyGenerator, and a lock that waits, expires and is freed only by its holder.
 */
package com.evletix.ec.cloud.common.distributedlock;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.evletix.ec.cloud.common.LocalServers;
import com.evletix.ec.cloud.common.distributedlock.annotations.DistributedLockConfig;
import com.evletix.ec.cloud.common.distributedlock.annotations.DistributedLockable;
import com.evletix.ec.cloud.common.distributedlock.annotations.EnableDistributedLocking;
import com.evletix.ec.cloud.common.distributedlock.interceptor.SimpleLockResource;
import com.evletix.ec.cloud.common.distributedlock.interceptor.SpringDistributedLockAnnotationParser;
import com.evletix.ec.cloud.common.distributedlock.redis.RedisDistributedLockFactory;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.StringRedisTemplate;

class DistributedLockingTest {

    private static final StringRedisTemplate REDIS = new StringRedisTemplate(LocalServers.redisConnectionFactory());

    static class OrderService {
        /**
         * Static and shared by every test, so tests compare against a snapshot rather than a fixed
         * count.
         */
        static final AtomicInteger RUNS = new AtomicInteger();

        /**
         * @return whether the lock key was held while the body ran
         */
        @DistributedLockable(lockResource = "order", key = "#id", time = 100)
        public Boolean pay(String id) {
            RUNS.incrementAndGet();
            // True only if order:{id} exists while the body runs, that is, the lock is held around
            // the call.
            return REDIS.hasKey("order:" + id);
        }
    }

    /**
     * Methods whose annotation names no resource take account from here.
     */
    @DistributedLockConfig(lockResource = "account")
    static class AccountService {

        @DistributedLockable
        public Boolean open(String id) {
            return REDIS.hasKey("account:" + id);
        }

        @DistributedLockable
        public Optional<String> find(String id) {
            // Shows an Optional result passing through the locking advice unchanged.
            return Optional.of(id);
        }
    }

    static class BothKeyAndGenerator {

        /**
         * Setting both key and keyGenerator makes parsing fail with IllegalStateException.
         */
        @DistributedLockable(lockResource = "x", key = "#id", keyGenerator = "generator")
        public void run(String id) {
        }
    }

    @Configuration
    @EnableDistributedLocking
    static class LockingConfig {

        @Bean
        RedisDistributedLockFactory redisDistributedLockFactory() {
            return new RedisDistributedLockFactory(REDIS);
        }

        @Bean
        OrderService orderService() {
            return new OrderService();
        }

        @Bean
        AccountService accountService() {
            return new AccountService();
        }
    }

    private final ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(LockingConfig.class);

    @Test
    void lockableMethodRunsUnderTheLockNamedFromResourceAndKey() {
        runner.run(context -> {
            int runs = OrderService.RUNS.get();
            assertThat(context.getBean(OrderService.class).pay("41")).isTrue();
            assertThat(OrderService.RUNS.get()).isEqualTo(runs + 1);
            // The lock key is gone once pay returns.
            assertThat(REDIS.hasKey("order:41")).isFalse();

            // class defaults give the resource, the default key generator the key
            assertThat(context.getBean(AccountService.class).open("7")).isTrue();
            assertThat(context.getBean(AccountService.class).find("8")).contains("8");
        });
    }

    @Test
    void callerThatCannotGetTheLockInTimeGetsNullAndTheMethodDoesNotRun() {
        runner.run(context -> {
            RedisDistributedLockFactory factory = context.getBean(RedisDistributedLockFactory.class);
            // Holds order:42, the same name pay("42") builds, with a zero wait so this call does
            // not block.
            DistributedLock other = factory.create(new SimpleLockResource("order").of("42"));
            assertThat(other.tryLock(0, TimeUnit.MILLISECONDS)).isTrue();
            try {
                int runs = OrderService.RUNS.get();
                long start = System.currentTimeMillis();
                // pay waits its time of 100 ms, then returns null without running the body; the
                // elapsed-time check proves it waited.
                assertThat(context.getBean(OrderService.class).pay("42")).isNull();
                assertThat(System.currentTimeMillis() - start).isGreaterThanOrEqualTo(100L);
                assertThat(OrderService.RUNS.get()).isEqualTo(runs);
                // the failed try does not release the other holder's lock
                assertThat(REDIS.hasKey("order:42")).isTrue();
            } finally {
                // Released in finally, so a failed assertion does not leave the key in place until
                // it expires.
                other.unLock();
            }
            assertThat(REDIS.hasKey("order:42")).isFalse();
        });
    }

    @Test
    void keyTogetherWithKeyGeneratorIsRefused() throws Exception {
        assertThatThrownBy(() -> new SpringDistributedLockAnnotationParser()
                .parseDistributedLockAnnotation(BothKeyAndGenerator.class.getMethod("run", String.class)))
                .isInstanceOf(IllegalStateException.class);
    }

    @Test
    void redisLockTriesWaitsExpiresAndReleasesOnlyItsOwnValue() throws Exception {
        // Lock keys from this factory get a 5 s expiry, which the first lock below checks.
        RedisDistributedLockFactory factory = new RedisDistributedLockFactory(REDIS, Duration.ofSeconds(5));
        DistributedLock first = factory.create(new SimpleLockResource("rule").of("a", "b"));
        // Two locks with one name act as two holders competing for rule:a:b; the name joins
        // resource and keys with colons.
        DistributedLock second = factory.create(new SimpleLockResource("rule").of("a", "b"));
        assertThat(first.getName()).isEqualTo("rule:a:b");
        LockResource order = DefaultLockResource.CLOUD_DEFAULT.of("order");
        // Making another resource from CLOUD_DEFAULT must leave the first one's name unchanged, as
        // the next check shows.
        DefaultLockResource.CLOUD_DEFAULT.of("account");
        assertThat(factory.create(order).getName()).isEqualTo("CLOUD_DEFAULT:order");

        first.lock();
        assertThat(REDIS.getExpire("rule:a:b")).isBetween(1L, 5L);
        // Even a negative wait answers false while first holds the key.
        assertThat(second.tryLock(-1, TimeUnit.MILLISECONDS)).isFalse();
        // An unLock from a lock that does not hold the key leaves the key in place.
        second.unLock();
        assertThat(REDIS.hasKey("rule:a:b")).isTrue();

        Thread releaser = new Thread(() -> {
            sleep(200L);
            first.unLock();
        });
        releaser.start();
        long start = System.currentTimeMillis();
        second.lock();
        // second.lock blocks until the releaser thread frees the key after about 200 ms; the 150
        // ms bound leaves slack for scheduling.
        assertThat(System.currentTimeMillis() - start).isGreaterThanOrEqualTo(150L);
        releaser.join();
        // Now second holds the key, so first cannot get it within 100 ms.
        assertThat(first.tryLock(100, TimeUnit.MILLISECONDS)).isFalse();
        second.unLock();
        assertThat(REDIS.hasKey("rule:a:b")).isFalse();
    }

    /**
     * Restores the interrupt flag instead of throwing, so it can be called from a Runnable lambda.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
