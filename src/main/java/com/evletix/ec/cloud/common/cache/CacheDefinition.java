package com.evletix.ec.cloud.common.cache;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.cache.CacheKeyPrefix;
import org.springframework.lang.Nullable;

/**
 * 定义标准缓存操作。
 *
 */
public interface CacheDefinition<V> {

    /**
     * Interface fields are implicitly public static final, so every implementation logs through
     * this one logger.
     */
    Logger logger = LoggerFactory.getLogger(CacheDefinition.class);
    /**
     * 作为 bean的名字的 后缀名
     */
    String BEAN_SUFFIX = "CacheDefinition";
    /**
     * 自增长数字初始值
     */
    Long INIT_INCREMENT_VALUE = 1L;
    /**
     * 缓存key的默认前缀
     */
    String DEFAULT_PREFIX = "TP_";

    /**
     * 默认TTL，5分钟
     */
    Duration DEFAULT_TTL = Duration.ofMinutes(5);

    /**
     * 过期时限的剩余秒数的比较基准，不大于该值时视为未设置有效的过期时间。
     */
    Long EXPIRE_TIME_VALUE = 0L;

    boolean DEFAULT_USE_PREFIX = true;

    /**
     * 获取后缀bean的命名规则
     *
     * @return CacheDefinition
     */
    default String getBeanSuffix() {
        return BEAN_SUFFIX;
    }

    /**
     * 取得cacheValue对应的cacheName
     */
    String getCacheName();

    /**
     * 取得缓存key的前缀的前缀
     *
     * @return DEFAULT_PREFIX
     */
    default String getKeyPrefix() {
        return DEFAULT_PREFIX;
    }

    /**
     * 取得缓存key的前缀
     */
    default CacheKeyPrefix getCacheKeyPrefix() {
        return CacheKeyPrefix.prefixed(getKeyPrefix());
    }

    /**
     * 用来标识是否使用共通定义的前缀
     */
    default boolean usePrefix() {
        return DEFAULT_USE_PREFIX;
    }

    /**
     * 由原始的cacheKey来生成实际使用的缓存的key值
     */
    default String createCacheKey(Object... key) {

        // The prefix is added after this step, so keys built with usePrefix() false are the bare
        // value.
        String cacheKey = CacheKey.simple(key).getValue();

        if (!usePrefix()) {
            logger.debug("Completed CacheKey==>[{}]", cacheKey);
            return cacheKey;
        }

        // For example, prefix "TP_", cache name "Token" and key value v give "TP_Token::" + v.
        // This is the same layout the cache manager configures through prefixCacheNameWith, so
        // direct calls and annotation-driven caching share one key space.
        cacheKey = getCacheKeyPrefix().compute(getCacheName()) + cacheKey;
        logger.debug("Completed CacheKey==>[{}]", cacheKey);
        return cacheKey;
    }

    /**
     * 获取过期时间
     */
    default Duration getTtl() {
        return DEFAULT_TTL;
    }

    /**
     * Set the {@code value} for {@code key}.
     *
     * @param cacheKey The key used to store the value.
     * @param value    The value to store.
     */
    void set(CacheKey cacheKey, V value);

    /**
     * Set the {@code key} {@code value} only if {@code key} does not exist.
     *
     * @param cacheKey The key used to store the value.
     * @param value    The value to store.
     * @return {@literal null} when used in pipeline / transaction.
     */
    @Nullable
    Boolean setIfAbsent(CacheKey cacheKey, V value);

    /**
     * Set the {@code key} {@code value} only if {@code key} already exists.
     *
     * @param cacheKey The key used to store the value.
     * @param value    The value to store.
     * @return {@literal null} when used in pipeline / transaction.
     */
    @Nullable
    Boolean setIfPresent(CacheKey cacheKey, V value);


    /**
     * Determine if given {@code key} exists.
     *
     * @param key must not be {@literal null}.
     * @return {@literal null} when used in pipeline / transaction.
     */
    @Nullable
    Boolean hasKey(Object... key);

    /**
     * Get the value of {@code key}.
     *
     * @return {@literal null} when used in pipeline / transaction.
     */
    @Nullable
    V get(Object... key);

    /**
     * ⽐较缓存记录值
     */
    Boolean verify(CacheKey cacheKey, V value);

    /**
     * Delete given {@code key}.
     *
     * @return {@literal null} when used in pipeline / transaction.
     */
    @Nullable
    Boolean delete(Object... key);

    /**
     * Increment an integer value stored as string value under {@code key} by one.
     *
     * @param key must not be {@literal null}.
     */
    @Nullable
    Long increment(Object... key);

    /**
     * Decrement an integer value stored as string value under {@code key} by one.
     *
     * @param key must not be {@literal null}.
     */
    @Nullable
    Long decrement(Object... key);

    /**
     * 将给定key的过期时间设为缓存定义的缓存时间。
     *
     * @param key must not be {@literal null}.
     * @return {@literal null} when used in pipeline / transaction.
     */
    @Nullable
    Boolean expire(Object... key);

    /**
     * 设置KEY的过期时间为指定的时长
     *
     * @param cacheKey must not be {@literal null}.
     * @param timeout  must not be {@literal null}.
     * @return {@literal null} when used in pipeline / transaction. A {@link Boolean} indicating if the timeout was set
     * or not.
     */
    @Nullable
    Boolean expire(CacheKey cacheKey, Duration timeout);

    /**
     * Set the expiration for given {@code key} as a {@literal UNIX timestamp}.
     *
     * @param cacheKey must not be {@literal null}.
     * @param date     must not be {@literal null}.
     * @return {@literal null} when used in pipeline / transaction.
     */
    @Nullable
    Boolean expireAt(CacheKey cacheKey, Date date);

    /**
     * Set the expiration for given {@code key} as a {@literal UNIX timestamp}.
     *
     * @param cacheKey must not be {@literal null}.
     * @param expireAt must not be {@literal null}.
     * @return {@literal null} when used in pipeline / transaction. A {@link Boolean} indicating if the timeout was set
     * or not.
     */
    @Nullable
    Boolean expireAt(CacheKey cacheKey, Instant expireAt);

    /**
     * Remove the ttl the given {@code key}. In case the {@code key} does not exist or does not have an associated ttl
     * nothing happens.
     *
     * @param key must not be {@literal null}.
     * @return {@literal null} when used in pipeline / transaction. A {@link Boolean} indicating whether the ttl was
     * removed.
     */
    @Nullable
    Boolean persist(Object... key);

    /**
     * 获取给定 key 的缓存时间
     */
    @Nullable
    Long getExpire(Object... key);

    /**
     * 获取缓存剩余的过期时间
     */
    @Nullable
    Long getExpire(CacheKey cacheKey, TimeUnit timeUnit);
}
