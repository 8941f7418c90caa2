/*
 * Keeps one web session as a Redis hash whose key is the session id, with fields for the creation
 * time, the last access time, a whitelist of session attributes and the user's prefixed fields.
 * The constructor resumes an existing hash, refreshing its last access time and expiry, or else
 * picks a new id without writing anything. The hash is first created when ops() runs, which
 * happens on the first attribute write or the first getUser call. User data is read and written
 * through one RedisUser built lazily on the same bound hash, and updateUser flushes it.
 */
package com.evletix.ec.cloud.common.session.redis;

import com.evletix.ec.cloud.common.core.User;
import com.evletix.ec.cloud.common.core.UserEx;
import com.evletix.ec.cloud.common.exception.TPSCBPError;
import com.evletix.ec.cloud.common.session.SessionStorage;
import com.evletix.ec.cloud.common.session.SessionStorageBuilder;
import com.evletix.ec.cloud.common.utils.id.UUID62;

import java.io.Serializable;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * 基于Redis实现的session存储。
 *
 */
public class RedisSessionStorage implements SessionStorage {

    /**
     * 创建时间
     */
    public static final String CREATE_TIME = "createTime";
    /**
     * 上次访问时间
     */
    public static final String LAST_ACCESS = "lastAccess";

    private String sessionId;
    /**
     * For a resumed session these hold the values read before the constructor stores the new
     * access time, so lastAccess is the previous access, not the current one.
     */
    private Long createTime;
    private Long lastAccess;
    private final Duration timeout;
    /**
     * Hash fields allowed as plain session attributes; attribute names outside this set are
     * ignored on write and read as null.
     */
    private final Set<String> attributes;
    /**
     * Names that start with prefix; they belong to the user and are handed to RedisUser rather
     * than served as session attributes.
     */
    private final Set<String> userAttributes;
    private final String prefix;
    private RedisUser user;
    /**
     * False only when the constructor found an existing hash for the given id.
     */
    private boolean isNew;

    private final transient RedisTemplate<String, Object> redisTemplate;
    /**
     * Stays null for a new session until ops() binds and creates the hash.
     */
    private transient BoundHashOperations<String, String, Object> ops;

    /**
     * 构造函数。
     *
     * @param redisTemplate   Redis操作模板
     * @param prefix          用户信息前缀
     * @param attributes      session中需要存储的字段
     * @param timeout         session超时时间
     * @param sessionId       session id
     */
    public RedisSessionStorage(RedisTemplate<String, Object> redisTemplate, String prefix, Set<String> attributes, Duration timeout, String sessionId) {
        Assert.notNull(redisTemplate, "RedisTemplate must not be null.");
        Assert.hasText(prefix, "Prefix must not be empty.");
        Assert.notNull(timeout, "Timeout must not be null.");

        this.redisTemplate = redisTemplate;
        this.prefix = prefix;
        this.timeout = timeout;
        this.sessionId = sessionId;
        this.isNew = true;
        this.user = null;

        // Insertion order is kept so that getSessionAttributes can pair multiGet results with
        // names by position.
        this.attributes = new LinkedHashSet<>();
        this.userAttributes = new LinkedHashSet<>();
        // The timestamps are listed first so they can be read through getSessionAttribute like any
        // other field.
        this.attributes.add(CREATE_TIME);
        this.attributes.add(LAST_ACCESS);

        if (attributes != null) {
            for (String attr : attributes) {
                // With prefix "user." and attributes {"user.name", "cart"}, userAttributes becomes
                // {"user.name"} and attributes becomes {createTime, lastAccess, cart}.
                if (attr.startsWith(prefix)) {
                    this.userAttributes.add(attr);
                } else {
                    this.attributes.add(attr);
                }
            }
        }

        // 如果session之前已保存到Redis中
        if (StringUtils.hasText(sessionId) && redisTemplate.hasKey(this.sessionId)) {
            this.isNew = false;

            ops = redisTemplate.boundHashOps(this.sessionId);

            List<Object> values = ops.multiGet(Arrays.asList(CREATE_TIME, LAST_ACCESS));

            // multiGet returns values in the order of the requested keys, so index 0 is
            // CREATE_TIME and index 1 is LAST_ACCESS.
            this.createTime = (Long)values.get(0);
            this.lastAccess = (Long)values.get(1);

            ops.put(LAST_ACCESS, System.currentTimeMillis());
            // Each construction from an existing id restarts the full timeout, so the expiry
            // slides with use.
            ops.expire(this.timeout);
        } else {
            // Nothing is written to Redis here; a session that is never written to leaves no key
            // behind.
            this.sessionId = UUID62.randomUUID62();
        }
    }

    /**
     * 构造函数。
     *
     * @param redisTemplate   Redis操作模板
     * @param prefix          用户信息前缀
     * @param attributes      session中需要存储的字段
     * @param sessionId       session id
     */
    public RedisSessionStorage(RedisTemplate<String, Object> redisTemplate, String prefix, Set<String> attributes, String sessionId) {
        this(redisTemplate, prefix, attributes, SessionStorageBuilder.DEFAULT_TIMEOUT, sessionId);
    }

    /**
     * session在Redis中的哈希表操作对象
     *
     * @return session在Redis中的哈希表操作对象
     */
    protected BoundHashOperations<String, String, Object> ops() {
        // First call for a new session: creates the hash with both timestamps equal to now and
        // sets its expiry.
        if (ops == null) {
            ops = redisTemplate.boundHashOps(this.sessionId);

            createTime = lastAccess = System.currentTimeMillis();

            ops.put(CREATE_TIME, createTime);
            ops.put(LAST_ACCESS, lastAccess);
            ops.expire(this.timeout);
        }

        return ops;
    }

    /**
     * 设置sessionId的值。
     *
     * @param sessionId   session的id
     */
    public void setSessionId(String sessionId) {
        // Only the field changes; an ops that is already bound keeps using the key it was bound
        // with.
        this.sessionId = sessionId;
    }

    /**
     * 设置当前会话的用户userId。
     *
     * @param userId 用户的userId
     */
    public void setUserId(String userId) {
        // Goes through getUser, so this creates the hash for a new session and clears old user
        // data when the id changes.
        UserEx userEx = getUser();

        userEx.setUserId(userId);
    }

    @Override
    public Long getCreateTime() {
        return createTime;
    }

    @Override
    public Long getLastAccess() {
        return lastAccess;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public boolean isNew() {
        return isNew;
    }

    @Override
    public String getUserId() {
        if (user == null) {
            // Reads the user id field straight from the hash without building a RedisUser; a new
            // session has no hash yet, so it yields null.
            return isNew ? null : (String) ops.get(USER_ID);
        } else {
            return user.getUserId();
        }
    }

    @Override
    public <T> T getSessionAttribute(String name) {
        // Null when the name is not whitelisted or when the hash has not been created yet.
        return attributes.contains(name) && ops != null ? (T) ops.get(name) : null;
    }

    @Override
    public Map<String, Object> getSessionAttributes() {
        Map<String, Object> sessionAttributes = new HashMap<>();

        if (!attributes.isEmpty() && ops != null) {
            // Values come back in the set's iteration order, so the two iterators stay aligned; a
            // missing field yields a null value under its name.
            List<Object> values = ops.multiGet(attributes);

            Iterator<String> keyIterator = attributes.iterator();
            Iterator<Object> valueIterator = values.iterator();

            String key;

            while (keyIterator.hasNext()) {
                key = keyIterator.next();

                sessionAttributes.put(key, valueIterator.next());
            }
        }

        return sessionAttributes;
    }

    @Override
    public void setSessionAttribute(String name, Serializable value) {
        if (attributes.contains(name)) {
            // ops() makes the first allowed write create the hash for a new session.
            ops().put(name, value);
        }
    }

    @Override
    public <T extends User> T  getUser() {
        if (user == null) {
            // The user shares this session's bound hash, so its writes land in the same Redis key.
            user = new RedisUser(userAttributes, prefix, ops());
        }

        return (T) user;
    }

    @Override
    public void updateUser(User user) {
        // Compared by identity: only the object returned by getUser may be flushed.
        if (this.user != user) {
            throw TPSCBPError.CURRENT_USER_NOT_MATCH.getInfo().initialize();
        }

        // When no user was ever requested and null is passed, there is nothing to flush.
        if (this.user != null) {
            this.user.update();
        }
    }

}
