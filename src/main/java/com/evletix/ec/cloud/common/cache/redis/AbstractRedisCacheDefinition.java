/*
 * Base for Redis-backed cache definitions. The key prefix, the prefix switch and the TTL come from
 * Spring Boot's cache redis properties when those are present, and otherwise from the
 * CacheDefinition defaults. The cache name comes from the class name. At bean start,
 * afterPropertiesSet checks that a template was injected and that the class name carries the
 * suffix that getCacheName strips.
 */
package com.evletix.ec.cloud.common.cache.redis;

import java.time.Duration;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.cache.CacheProperties;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * basic bean for RedisTemplate/ EnableAutoConfiguration
 *
 * @param <V> 缓存值的类型
 */
public abstract class AbstractRedisCacheDefinition<V> implements RedisCacheDefinition<V>, InitializingBean {

    /**
     * Injection is optional here, but afterPropertiesSet fails startup if this is still null,
     * unless setRedisTemplate supplied a template first.
     */
    @Autowired(required = false)
    @Qualifier("genericRedisTemplate")
    private RedisTemplate<String, V> redisTemplate;

    @Autowired(required = false)
    private CacheProperties cacheProperties;

    /**
     * 取得缓存key的前缀的前缀
     *
     * @return keyPrefix
     */
    @Override
    public String getKeyPrefix() {
        String keyPrefix = null;
        if (null != cacheProperties) {
            keyPrefix = cacheProperties.getRedis().getKeyPrefix();
        }
        // A null, empty or blank configured prefix falls back to DEFAULT_PREFIX, "TP_".
        if (StringUtils.hasText(keyPrefix)) {
            return keyPrefix;
        } else {
            return DEFAULT_PREFIX;
        }
    }

    /**
     * 用来标识是否使用共通定义的前缀
     */
    @Override
    public boolean usePrefix() {
        if (null != cacheProperties) {
            return cacheProperties.getRedis().isUseKeyPrefix();
        }
        return DEFAULT_USE_PREFIX;
    }

    /**
     * 获取过期时间, 由配置文件配置, 默认则为DEFAULT_TTL
     *
     * @return entryTtl
     */
    @Override
    public Duration getTtl() {
        Duration entryTtl = null;
        if (null != cacheProperties) {
            entryTtl = cacheProperties.getRedis().getTimeToLive();
        }
        // Both missing properties and an unset time-to-live give DEFAULT_TTL of five minutes.
        return entryTtl != null ? entryTtl : DEFAULT_TTL;
    }

    /**
     * 如果不进行重载: 由实现类的类名去掉bean后缀生成CacheName
     *
     * @return cacheName
     */
    @Override
    public String getCacheName() {
        // For example, a class named UserCacheDefinition yields the cache name "User"; replace
        // removes every occurrence of the suffix, not only the trailing one.
        return this.getClass().getSimpleName().replace(getBeanSuffix(), "");
    }

    @Override
    public RedisTemplate<String, V> getRedisTemplate() {
        return redisTemplate;
    }

    public void setRedisTemplate(RedisTemplate<String, V> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(redisTemplate, "RedisTemplate must not be null.");
        Assert.isTrue(this.getClass().getSimpleName().endsWith(getBeanSuffix()), "Bean [" + this.getClass().getSimpleName()
                + "] not end with [" + (getBeanSuffix() + "]."));
    }
}
