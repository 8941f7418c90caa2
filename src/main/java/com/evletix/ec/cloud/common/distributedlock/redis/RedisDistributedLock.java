/*
 * Holds a lock as a Redis string key named after the resource and its keys. The key is set only if
 * absent, with an expiry, and its value is a random id unique to this instance. lock retries
 * without limit, and tryLock retries until a deadline; both sleep 50 ms between attempts. unLock
 * deletes the key through a Lua script only while it still holds this instance's value. A key that
 * expired and was then taken by another holder is therefore left alone.
 */
package com.evletix.ec.cloud.common.distributedlock.redis;

import com.evletix.ec.cloud.common.distributedlock.DistributedLock;
import com.evletix.ec.cloud.common.distributedlock.LockResource;
import com.evletix.ec.cloud.common.exception.TPSCBPError;
import com.evletix.ec.cloud.common.utils.id.UUID62;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.core.script.RedisScript;

/**
 * 基于Redis实现的分布式锁: 以资源名和key命名的Redis key, 值为本锁独有, 带过期时间
 */
public class RedisDistributedLock implements DistributedLock {

    /**
     * 仅当key的值仍为本锁的值时删除
     */
    private static final RedisScript<Long> UNLOCK_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end",
            Long.class);

    /**
     * 重试获取锁的间隔(毫秒)
     */
    private static final long RETRY_INTERVAL = 50L;

    private final RedisTemplate<String, String> redisTemplate;
    private final LockResource lockResource;
    private final Duration expire;
    private final String name;
    /**
     * Each instance draws its own value, so two instances for the same name are separate owners.
     */
    private final String value = UUID62.randomUUID62();

    public RedisDistributedLock(RedisTemplate<String, String> redisTemplate, LockResource lockResource, Duration expire) {
        this.redisTemplate = redisTemplate;
        this.lockResource = lockResource;
        this.expire = expire;
        String[] keys = lockResource.getKeys();
        // For example, resource "order" with keys ["42"] gives "order:42", and with no keys it
        // gives "order".
        this.name = keys == null || keys.length == 0
                ? lockResource.getResource() : lockResource.getResource() + ":" + String.join(":", keys);
    }

    @Override
    public void lock() {
        while (!acquire()) {
            pause();
        }
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) {
        // A time of zero or less sets the deadline to now, so exactly one attempt is made. With
        // 500 ms there are about ten retries, 50 ms apart.
        long deadline = System.currentTimeMillis() + (time > 0 ? unit.toMillis(time) : 0L);
        while (!acquire()) {
            if (System.currentTimeMillis() >= deadline) {
                return false;
            }
            pause();
        }
        return true;
    }

    @Override
    public void unLock() {
        // The script's result is ignored, so unlocking a lock that is not held, or has expired,
        // does nothing.
        redisTemplate.execute(UNLOCK_SCRIPT, Collections.singletonList(name), value);
    }

    @Override
    public String getLockResource() {
        return lockResource.getResource();
    }

    @Override
    public String getName() {
        return name;
    }

    private boolean acquire() {
        // SET with NX and an expiry in one command, so the key cannot exist without a timeout; a
        // null reply counts as failure.
        return Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(name, value, expire));
    }

    private void pause() {
        try {
            Thread.sleep(RETRY_INTERVAL);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the TIMEOUT error is thrown, so lock and
            // tryLock end with that exception.
            Thread.currentThread().interrupt();
            throw TPSCBPError.TIMEOUT.getInfo().initialize(e);
        }
    }
}
