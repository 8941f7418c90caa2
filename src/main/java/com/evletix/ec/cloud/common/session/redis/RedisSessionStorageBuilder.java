/*
 * Holds one Redis template, field whitelist, timeout and user prefix, and turns a session id into
 * a RedisSessionStorage that either resumes or starts a session. The shorter constructors fill in
 * the timeout and prefix defaults from SessionStorageBuilder. exists lets callers ask whether a
 * session hash is present without creating a storage.
 */
package com.evletix.ec.cloud.common.session.redis;

import com.evletix.ec.cloud.common.session.SessionStorage;
import com.evletix.ec.cloud.common.session.SessionStorageBuilder;

import java.time.Duration;
import java.util.Set;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.util.Assert;

/**
 * 基于Redis实现的session存储的构造器。
 *
 * @see SessionStorage
 * @see SessionStorageBuilder
 */
public class RedisSessionStorageBuilder implements SessionStorageBuilder {

    private final RedisTemplate<String, Object> redisTemplate;
    /**
     * Passed to each built storage, which copies the names into its own sets, so building never
     * changes this set.
     */
    private final Set<String> sessionFields;
    private final Duration timeout;
    private final String prefix;

    /**
     * 构造函数。
     *
     * @param redisTemplate     Redis操作模板
     * @param sessionFields     session中需要存储的字段
     * @param timeout           session的超时时间
     * @param prefix            用户信息前缀
     */
    public RedisSessionStorageBuilder(RedisTemplate<String, Object> redisTemplate, Set<String> sessionFields, Duration timeout, String prefix) {
        Assert.notNull(redisTemplate, "RedisTemplate must not be null.");
        Assert.notNull(sessionFields, "SessionFields must not be null.");
        Assert.notNull(timeout, "Timeout must not be null.");
        // The prefix splits sessionFields into session and user fields, so an empty prefix is
        // refused here as well as in the storage.
        Assert.hasText(prefix, "Prefix must not be empty.");

        this.redisTemplate = redisTemplate;
        this.sessionFields = sessionFields;
        this.timeout = timeout;
        this.prefix = prefix;
    }

    /**
     * 构造函数。
     *
     * @param redisTemplate     Redis操作模板
     * @param sessionFields     session中需要存储的字段
     * @param prefix            用户信息前缀
     */
    public RedisSessionStorageBuilder(RedisTemplate<String, Object> redisTemplate, Set<String> sessionFields, String prefix) {
        this(redisTemplate, sessionFields, DEFAULT_TIMEOUT, prefix);
    }

    /**
     * 构造函数。
     *
     * @param redisTemplate     Redis操作模板
     * @param sessionFields     session中需要存储的字段
     */
    public RedisSessionStorageBuilder(RedisTemplate<String, Object> redisTemplate, Set<String> sessionFields) {
        // Uses both the default timeout and the default user prefix declared on
        // SessionStorageBuilder.
        this(redisTemplate, sessionFields, DEFAULT_TIMEOUT, DEFAULT_USER_ATTR_PREFIX);
    }

    @Override
    public SessionStorage build(String sessionId) {
        // Each call makes a fresh storage; a blank or unknown id gives a new session with a
        // generated id, which callers read back through getSessionId.
        return new RedisSessionStorage(redisTemplate, prefix, sessionFields, timeout, sessionId);
    }

    @Override
    public boolean exists(String sessionId) {
        // Only checks the key; unlike build, it neither refreshes the expiry nor updates the last
        // access time.
        return redisTemplate.hasKey(sessionId);
    }

}
