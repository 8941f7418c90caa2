/*
 * Implements every CacheDefinition operation on the template from getRedisTemplate, routing each
 * business key through createCacheKey so that prefix and cache name are applied in one place.
 * Plain writes pass getTtl along with the value, and increment sets the TTL only when it creates
 * the counter. The bound*Ops accessors return proxies that give the key the TTL after each data
 * operation if it still has none, so an existing expiry is never extended by them.
 */
package com.evletix.ec.cloud.common.cache.redis;

import com.evletix.ec.cloud.common.cache.CacheDefinition;
import com.evletix.ec.cloud.common.cache.CacheKey;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.data.redis.core.BoundGeoOperations;
import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.BoundKeyOperations;
import org.springframework.data.redis.core.BoundListOperations;
import org.springframework.data.redis.core.BoundSetOperations;
import org.springframework.data.redis.core.BoundStreamOperations;
import org.springframework.data.redis.core.BoundValueOperations;
import org.springframework.data.redis.core.BoundZSetOperations;
import org.springframework.data.redis.core.HyperLogLogOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

public interface RedisCacheDefinition<V> extends CacheDefinition<V> {


    /**
     * redis template
     *
     * @return T
     */
    RedisTemplate<String, V> getRedisTemplate();

    @Override
    default void set(CacheKey cacheKey, V value) {
        // The CacheKey's value goes to createCacheKey as its single key part, and the value and
        // its getTtl expiry are written in one call.
        getRedisTemplate().boundValueOps(createCacheKey(cacheKey.getValue())).set(value, getTtl());
    }

    @Override
    @Nullable
    default Boolean setIfAbsent(CacheKey cacheKey, V value) {
        // True only when this call created the key; an existing key keeps both its value and its
        // remaining TTL.
        return getRedisTemplate().boundValueOps(createCacheKey(cacheKey.getValue())).setIfAbsent(value, getTtl());
    }

    @Override
    @Nullable
    default Boolean setIfPresent(CacheKey cacheKey, V value) {
        // The reverse case: only an existing key is overwritten, and its TTL is reset to getTtl.
        return getRedisTemplate().boundValueOps(createCacheKey(cacheKey.getValue())).setIfPresent(value, getTtl());
    }

    @Override
    @Nullable
    default Boolean hasKey(Object... key) {
        return getRedisTemplate().hasKey(createCacheKey(key));
    }

    @Override
    @Nullable
    default V get(Object... key) {
        return getRedisTemplate().boundValueOps(createCacheKey(key)).get();
    }

    @Override
    default Boolean verify(CacheKey cacheKey, V expected) {
        V actual = getRedisTemplate().boundValueOps(createCacheKey(cacheKey.getValue())).get();
        // Null-safe equality: a missing key matches an expected null, while expected "a" is true
        // against a stored "a" and false against a missing key.
        return (expected == null && actual == null) || (expected != null && expected.equals(actual));
    }

    @Override
    @Nullable
    default Boolean delete(Object... key) {
        return getRedisTemplate().delete(createCacheKey(key));
    }

    @Override
    @Nullable
    default Long increment(Object... key) {
        String cacheKey = createCacheKey(key);
        Long increment = getRedisTemplate().boundValueOps(cacheKey).increment();
        // Redis INCR starts a missing key at 0, so a result of 1 means the counter was just
        // created and gets getTtl here; later increments keep whatever TTL remains. A counter
        // decremented back to 0 and incremented again also returns 1 and has its TTL reset.
        if (INIT_INCREMENT_VALUE.equals(increment)) {
            // 首次创建时设置过期时间
            expire(key);
        }
        return increment;
    }

    @Override
    @Nullable
    default Long decrement(Object... key) {
        // Leaves the key's expiry as it is, also when DECR creates the key at -1.
        return getRedisTemplate().boundValueOps(createCacheKey(key)).decrement();
    }

    @Override
    @Nullable
    default Boolean expire(Object... key) {
        return getRedisTemplate().expire(createCacheKey(key), getTtl());
    }

    @Override
    @Nullable
    default Boolean expire(CacheKey cacheKey, Duration timeout) {
        return getRedisTemplate().expire(createCacheKey(cacheKey.getValue()), timeout);
    }

    @Override
    @Nullable
    default Boolean expireAt(CacheKey cacheKey, Date date) {
        return getRedisTemplate().expireAt(createCacheKey(cacheKey.getValue()), date);
    }

    @Override
    @Nullable
    default Boolean expireAt(CacheKey cacheKey, Instant expireAt) {
        Assert.notNull(expireAt, "Timestamp must not be null");
        return expireAt(cacheKey, Date.from(expireAt));
    }

    @Override
    @Nullable
    default Boolean persist(Object... key) {
        return getRedisTemplate().persist(createCacheKey(key));
    }

    @Override
    @Nullable
    default Long getExpire(Object... key) {
        // The template reports seconds; Redis gives -1 for a key without expiry and -2 for a
        // missing key.
        return getRedisTemplate().getExpire(createCacheKey(key));
    }

    @Override
    @Nullable
    default Long getExpire(CacheKey cacheKey, TimeUnit timeUnit) {
        return getRedisTemplate().getExpire(createCacheKey(cacheKey.getValue()), timeUnit);
    }

    /**
     * value bound ops
     *
     * @param key not null
     * @return values
     */
    default BoundValueOperations<String, V> boundValueOps(Object... key) {
        BoundValueOperations<String, V> boundValueOps = getRedisTemplate().boundValueOps(createCacheKey(key));
        // If the key does not exist yet, this expire has no effect; the proxy below applies the
        // TTL again once the first write creates it.
        setExpirationTime(key);
        return expireAfterOperation(boundValueOps, key);
    }

    /**
     * 取得Geo相关的操作
     *
     * @param key not null
     * @return GeoOps
     */
    default BoundGeoOperations<String, V> boundGeoOps(Object... key) {
        BoundGeoOperations<String, V> boundGeoOps = getRedisTemplate().boundGeoOps(createCacheKey(key));
        setExpirationTime(key);
        return expireAfterOperation(boundGeoOps, key);
    }

    /**
     * hash ops
     *
     * @param key not null
     * @param <HK> 对应hash的key
     * @param <HV> 对应hash的value
     * @return HashOps
     */
    default <HK, HV> BoundHashOperations<String, HK, HV> boundHashOps(Object... key) {
        BoundHashOperations<String, HK, HV> boundHashOps = getRedisTemplate().boundHashOps(createCacheKey(key));
        setExpirationTime(key);
        return expireAfterOperation(boundHashOps, key);
    }

    /**
     * list ops
     *
     * @param key not null
     * @return listOps
     */
    default BoundListOperations<String, V> boundListOps(Object... key) {
        BoundListOperations<String, V> boundListOps = getRedisTemplate().boundListOps(createCacheKey(key));
        setExpirationTime(key);
        return expireAfterOperation(boundListOps, key);
    }

    /**
     * set ops
     *
     * @param key not null
     * @return setOps
     */
    default BoundSetOperations<String, V> boundSetOps(Object... key) {
        BoundSetOperations<String, V> boundSetOps = getRedisTemplate().boundSetOps(createCacheKey(key));
        setExpirationTime(key);
        return expireAfterOperation(boundSetOps, key);
    }

    /**
     * 取得Stream相关的操作
     *
     * @param   key not null
     * @param   <HK> 对应hash的key
     * @param   <HV> 对应hash的value
     * @return  StreamOps
     */
    default <HK, HV> BoundStreamOperations<String, HK, HV> boundStreamOps(Object... key) {
        BoundStreamOperations<String, HK, HV> boundStreamOps = getRedisTemplate().boundStreamOps(createCacheKey(key));
        setExpirationTime(key);
        return expireAfterOperation(boundStreamOps, key);
    }

    /**
     * zset ops
     *
     * @param key not null
     * @return Set Ordered Ops
     */
    default BoundZSetOperations<String, V> boundZSetOps(Object... key) {
        BoundZSetOperations<String, V> boundZSetOps = getRedisTemplate().boundZSetOps(createCacheKey(key));
        setExpirationTime(key);
        return expireAfterOperation(boundZSetOps, key);
    }

    /**
     * 取得HyperLogLog相关的操作
     * @return HyperLogLogOps
     */
    default HyperLogLogOperations<String, V> opsForHyperLogLog() {
        // Not bound to a key and not wrapped, so keys given to these operations skip
        // createCacheKey and get no TTL from this definition.
        return getRedisTemplate().opsForHyperLogLog();
    }

    /**
     * 包装操作对象, 每次通过它读写后为尚未设置过期时间的key设置过期时间
     *
     * @param boundOps 操作对象
     * @param key      缓存业务key
     * @param <T>      操作对象的类型
     * @return 包装后的操作对象
     */
    @SuppressWarnings("unchecked")
    default <T> T expireAfterOperation(T boundOps, Object... key) {
        // ProxyFactory proxies the interfaces the target implements, so the unchecked cast holds
        // when T is such a Bound*Operations interface.
        ProxyFactory proxyFactory = new ProxyFactory(boundOps);
        proxyFactory.addAdvice((MethodInterceptor) invocation -> {
            // The TTL check runs only after the call returns normally; an exception from the
            // operation propagates without it.
            Object result = invocation.proceed();
            // expire, persist 等针对key本身的操作不再覆盖
            if (invocation.getMethod().getDeclaringClass() != BoundKeyOperations.class) {
                // Methods declared on BoundKeyOperations, such as expire and persist, are skipped
                // so that a persist is not undone at once; every other call costs one extra TTL
                // lookup.
                setExpirationTime(key);
            }
            return result;
        });
        return (T) proxyFactory.getProxy();
    }

    /**
     * 若未设置缓存时间 或者 剩余时间不大于0 时设置过期时间
     *
     * @param key 缓存业务key
     */
    default void setExpirationTime(Object... key) {
        // 加入过期时间
        String cacheKey = createCacheKey(key);
        Long expire = getRedisTemplate().getExpire(cacheKey);
        // getExpire gives null inside a pipeline or transaction, -1 with no expiry and -2 for a
        // missing key, and all of these lead here. A key with 120 seconds left is left alone, so
        // access never extends its life. For a missing key the expire call changes nothing.
        if (null == expire || expire.compareTo(EXPIRE_TIME_VALUE) <= 0) {
            logger.debug("Set the expiration time [{}] for the cache key[{}]", getTtl(), cacheKey);
            getRedisTemplate().expire(cacheKey, getTtl());
        }
    }
}
