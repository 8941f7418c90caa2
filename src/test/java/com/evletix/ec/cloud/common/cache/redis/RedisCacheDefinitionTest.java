/*
 * Runs a Redis cache definition against the local Redis inside an ApplicationContextRunner that
 * sets a 60 s time-to-live and the prefix EC_. The tests expect keys built as prefix, the name
 * User, two colons, then the key parts joined by colons, with a TTL on every write path. They also
 * expect no prefix when use-key-prefix is off and the same TTL and prefix handed to Spring Cache
 * through the builder customizer. The last test points a cache manager at a port nobody listens on
 * and expects @Cacheable methods to still return their result.
 */
package com.evletix.ec.cloud.common.cache.redis;

import static org.assertj.core.api.Assertions.assertThat;

import com.evletix.ec.cloud.common.LocalServers;
import com.evletix.ec.cloud.common.cache.CacheDefinition;
import com.evletix.ec.cloud.common.cache.CacheKey;
import com.evletix.ec.cloud.common.cache.IgnoreCacheErrorHandlerConfigurer;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.cache.CacheProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

class RedisCacheDefinitionTest {

    /**
     * An empty subclass; the expected keys show it storing entries under the cache name User.
     */
    static class UserCacheDefinition extends AbstractRedisCacheDefinition<Object> {
    }

    /**
     * Registering CacheProperties binds the spring.cache.redis values that the runner supplies.
     */
    @Configuration
    @EnableConfigurationProperties(CacheProperties.class)
    static class CacheConfig {

        @Bean
        RedisTemplate<String, Object> genericRedisTemplate() {
            return LocalServers.redisTemplate();
        }

        @Bean
        UserCacheDefinition userCacheDefinition() {
            return new UserCacheDefinition();
        }
    }

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(CacheConfig.class)
            .withPropertyValues("spring.cache.redis.time-to-live=60s", "spring.cache.redis.key-prefix=EC_");

    @Test
    void cacheOperationsUsePrefixedKeysWithTheTtl() {
        runner.run(context -> {
            UserCacheDefinition cache = context.getBean(UserCacheDefinition.class);
            RedisTemplate<String, Object> redis = cache.getRedisTemplate();
            // Redis keeps data between runs, so old keys are removed first; otherwise increment
            // would not start at 1 and setIfAbsent would find an old value.
            redis.delete(java.util.Arrays.asList("EC_User::u:1", "EC_User::visits", "EC_User::roles"));

            cache.set(CacheKey.simple("u", 1), "alice");
            assertThat(redis.hasKey("EC_User::u:1")).isTrue();
            assertThat(cache.get("u", 1)).isEqualTo("alice");
            assertThat(cache.verify(CacheKey.simple("u", 1), "alice")).isTrue();
            assertThat(cache.verify(CacheKey.simple("u", 1), "bob")).isFalse();
            // getExpire answers in seconds, and the range leaves room for the time spent since the
            // write.
            assertThat(cache.getExpire("u", 1)).isBetween(55L, 60L);
            assertThat(cache.setIfAbsent(CacheKey.simple("u", 1), "bob")).isFalse();

            // persist drops the TTL, which Redis then reports as -1; expire with no length puts
            // the definition's 60 s back.
            assertThat(cache.persist("u", 1)).isTrue();
            assertThat(cache.getExpire("u", 1)).isEqualTo(-1L);
            assertThat(cache.expire("u", 1)).isTrue();
            assertThat(cache.getExpire("u", 1)).isBetween(55L, 60L);
            assertThat(cache.delete("u", 1)).isTrue();
            assertThat(cache.hasKey("u", 1)).isFalse();

            // A missing counter starts at 1, and the counter key also gets the TTL.
            assertThat(cache.increment("visits")).isEqualTo(1L);
            assertThat(cache.increment("visits")).isEqualTo(2L);
            assertThat(cache.getExpire("visits")).isBetween(55L, 60L);

            // A write through bound operations also leaves the key with the TTL.
            cache.boundSetOps("roles").add("admin");
            assertThat(redis.getExpire("EC_User::roles")).isBetween(55L, 60L);
        });
    }

    @Test
    void keysCarryNoPrefixWhenUseKeyPrefixIsOff() {
        // Without the prefix the key is only the joined parts, plain:2, with no EC_ and no cache
        // name. The key is deleted afterwards so later runs start empty.
        runner.withPropertyValues("spring.cache.redis.use-key-prefix=false").run(context -> {
            UserCacheDefinition cache = context.getBean(UserCacheDefinition.class);
            cache.set(CacheKey.simple("plain", 2), "v");
            assertThat(cache.getRedisTemplate().hasKey("plain:2")).isTrue();
            cache.delete("plain", 2);
        });
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void springCacheGetsTheDefinitionsTtlAndPrefix() {
        runner.run(context -> {
            RedisCacheManager.RedisCacheManagerBuilder builder =
                    RedisCacheManager.builder(LocalServers.redisConnectionFactory());
            // The customizer is built by hand from the context's definitions, and the raw cast
            // bridges the provider's generic type.
            new CacheDefinitionRedisCacheManagerBuilderCustomizer((ObjectProvider) context.getBeanProvider(CacheDefinition.class),
                    StringRedisSerializer.UTF_8, new GenericJackson2JsonRedisSerializer()).customize(builder);

            RedisCacheConfiguration configuration = builder.getCacheConfigurationFor("User").get();
            assertThat(configuration.getTtl()).hasSeconds(60);
            // The Spring Cache prefix must equal the definition's own key for an empty id, so both
            // write into one namespace.
            assertThat(configuration.getKeyPrefixFor("User"))
                    .isEqualTo(context.getBean(UserCacheDefinition.class).createCacheKey(""));
        });
    }

    static class Greeter {
        /**
         * Counts real executions of greet; a cache hit would skip the body and leave it unchanged.
         */
        static final AtomicInteger CALLS = new AtomicInteger();

        @Cacheable("User")
        public String greet(String name) {
            CALLS.incrementAndGet();
            return "hi " + name;
        }
    }

    @Configuration
    @EnableCaching
    static class UnreachableRedisConfig {

        /**
         * Lets cache errors pass so the annotated method itself still runs.
         */
        @Bean
        IgnoreCacheErrorHandlerConfigurer ignoreCacheErrorHandlerConfigurer() {
            return new IgnoreCacheErrorHandlerConfigurer();
        }

        @Bean
        RedisCacheManager cacheManager() throws Exception {
            // Opening and closing a socket on a port the OS chooses leaves a port with no
            // listener, so every Redis call from this manager fails to connect.
            int closedPort;
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            LettuceConnectionFactory factory = new LettuceConnectionFactory("localhost", closedPort);
            factory.afterPropertiesSet();
            return RedisCacheManager.create(factory);
        }

        @Bean
        Greeter greeter() {
            return new Greeter();
        }
    }

    @Test
    void cacheableMethodStillAnswersWhenRedisFails() {
        new ApplicationContextRunner().withUserConfiguration(UnreachableRedisConfig.class).run(context -> {
            Greeter greeter = context.getBean(Greeter.class);
            assertThat(greeter.greet("bob")).isEqualTo("hi bob");
            // Both calls run the body and CALLS reaches 2, since the cache can be neither read nor
            // written, yet each call still returns the method's value.
            assertThat(greeter.greet("bob")).isEqualTo("hi bob");
            assertThat(Greeter.CALLS).hasValue(2);
        });
    }
}
