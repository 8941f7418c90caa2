/*
 * Registers one Redis cache configuration per CacheDefinition bean with Spring Boot's
 * RedisCacheManager builder. Caches used by Spring Cache annotations under a definition's cache
 * name then get the same key prefix, TTL and serializers as direct calls through that definition.
 * Definitions are visited in ordered-stream order, and each starts from a fresh default
 * configuration.
 */
package com.evletix.ec.cloud.common.cache.redis;

import com.evletix.ec.cloud.common.cache.CacheDefinition;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.cache.RedisCacheManagerBuilderCustomizer;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.serializer.RedisSerializationContext;
import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * 管理过期时间等信息
 *
 */
public class CacheDefinitionRedisCacheManagerBuilderCustomizer
        implements RedisCacheManagerBuilderCustomizer {

    private final ObjectProvider<CacheDefinition<?>> cacheDefinitions;

    private final RedisSerializer<String> keySerializer;

    private final RedisSerializer<Object> valueSerializer;

    public CacheDefinitionRedisCacheManagerBuilderCustomizer(
            ObjectProvider<CacheDefinition<?>> cacheDefinitions,
            RedisSerializer<String> keySerializer, RedisSerializer<Object> valueSerializer) {
        this.cacheDefinitions = cacheDefinitions;
        this.keySerializer = keySerializer;
        this.valueSerializer = valueSerializer;
    }

    @Override
    public void customize(RedisCacheManager.RedisCacheManagerBuilder builder) {
        this.cacheDefinitions.orderedStream().forEach(cacheDefinition -> {
            RedisCacheConfiguration redisCacheConfiguration = RedisCacheConfiguration.defaultCacheConfig();

            if (!cacheDefinition.usePrefix()) {
                redisCacheConfiguration = redisCacheConfiguration.disableKeyPrefix();
            } else {
                // prefixCacheNameWith builds keys as prefix + cacheName + "::", the same form
                // CacheKeyPrefix.prefixed gives in createCacheKey, so with prefix "TP_" and cache
                // "User" both paths start keys with "TP_User::"; disableKeyPrefix matches the
                // no-prefix branch there.
                redisCacheConfiguration = redisCacheConfiguration.prefixCacheNameWith(cacheDefinition.getKeyPrefix());
            }
            // RedisCacheConfiguration is immutable, so each call returns a new instance that has
            // to be reassigned.
            redisCacheConfiguration = redisCacheConfiguration.entryTtl(cacheDefinition.getTtl())
                    .serializeKeysWith(RedisSerializationContext.SerializationPair.fromSerializer(keySerializer))
                    .serializeValuesWith(RedisSerializationContext.SerializationPair.fromSerializer(valueSerializer));
            builder.withCacheConfiguration(cacheDefinition.getCacheName(), redisCacheConfiguration);
        });
    }
}
