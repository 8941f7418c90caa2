/*
 * Creates a new RedisDistributedLock for each LockResource; all locks share one template and one
 * expiry, and each gets its own owner value.
 */
package com.evletix.ec.cloud.common.distributedlock.redis;

import com.evletix.ec.cloud.common.distributedlock.DistributedLock;
import com.evletix.ec.cloud.common.distributedlock.DistributedLockFactory;
import com.evletix.ec.cloud.common.distributedlock.LockResource;

import java.time.Duration;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.util.Assert;

/**
 * 基于Redis实现的分布式锁工厂
 */
public class RedisDistributedLockFactory implements DistributedLockFactory {

    /**
     * 锁的默认持有时间
     */
    public static final Duration DEFAULT_EXPIRE = Duration.ofSeconds(30);

    private final RedisTemplate<String, String> redisTemplate;
    /**
     * How long Redis keeps a lock key; once it passes, another caller can acquire the same name
     * even if the holder is still running.
     */
    private final Duration expire;

    /**
     * 构造函数。
     *
     * @param redisTemplate Redis操作模板
     * @param expire        锁的持有时间, 到期后自动释放
     */
    public RedisDistributedLockFactory(RedisTemplate<String, String> redisTemplate, Duration expire) {
        // A null template or expiry fails here with IllegalArgumentException, not later inside a
        // lock call.
        Assert.notNull(redisTemplate, "RedisTemplate must not be null.");
        Assert.notNull(expire, "Expire must not be null.");
        this.redisTemplate = redisTemplate;
        this.expire = expire;
    }

    /**
     * Uses DEFAULT_EXPIRE, 30 seconds, as the lock expiry.
     */
    public RedisDistributedLockFactory(RedisTemplate<String, String> redisTemplate) {
        this(redisTemplate, DEFAULT_EXPIRE);
    }

    @Override
    public DistributedLock create(LockResource lockResource) {
        return new RedisDistributedLock(redisTemplate, lockResource, expire);
    }
}
