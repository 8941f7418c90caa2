/*
 * Holds the logged-in user's data inside the session's Redis hash. The USER_ID field names the
 * user, and the field prefix plus that id stores the login data as a JSON map. Setters for that
 * data change only the in-memory map and mark it dirty, and update writes the JSON or deletes it
 * when the map is empty. Prefixed attribute fields and USER_ID itself are written at once.
 * Changing or clearing the user id drops the old user's JSON and all prefixed attribute fields.
 */
package com.evletix.ec.cloud.common.session.redis;

import static com.evletix.ec.cloud.common.session.SessionStorage.USER_ID;

import com.evletix.ec.cloud.common.core.UserEx;
import com.evletix.ec.cloud.common.utils.json.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.util.Assert;

/**
 * 基于Redis实现的存储用户信息的类。
 *
 */
public class RedisUser implements UserEx, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 登录相关参数。
     */
    private Map<String, Object> baseData;

    /**
     * 用户ID。
     */
    private String userId;
    /**
     * Cache of the locale built from the "locale" entry; filled on first successful read or by
     * setLocale.
     */
    private Locale locale;

    /**
     * Set by every setter of login data; update writes nothing unless it is set.
     */
    private boolean anyBaseDataChanged = false;

    /**
     * 需要存储到Redis中的字段。
     */
    private final Collection<String> attributeNames;
    /**
     * 用户字段的前缀。
     */
    private final String prefix;

    /**
     * Redis对应的操作类。
     */
    private final BoundHashOperations<String, String, Object> ops;

    /**
     * 构造函数。
     *
     * @param attributeNames   需要存储到Redis中的字段
     * @param prefix           用户字段的前缀
     * @param ops              Redis对应的操作类
     */
    public RedisUser(Collection<String> attributeNames, String prefix, BoundHashOperations<String, String, Object> ops) {
        Assert.hasText(prefix, "Prefix must not empty.");
        Assert.notNull(ops, "BoundHashOperations must not be null.");

        this.attributeNames = attributeNames == null ? Collections.emptySet() : attributeNames;
        this.prefix = prefix;
        this.ops = ops;

        // Read once here; later changes of USER_ID made through another object are not seen by
        // this instance.
        this.userId = (String) ops.get(USER_ID);

        String serializedBaseData = null;
        if (this.userId != null) {
            serializedBaseData = (String) ops.get(this.prefix + this.userId);
        }

        if (serializedBaseData != null) {
            // With USER_ID "u1" and prefix "user.", the JSON is read from the field "user.u1"; if
            // either is absent the map starts empty.
            this.baseData = JsonUtils.readValue(serializedBaseData, new TypeReference<Map<String, Object>>() {});
        } else {
            this.baseData = new HashMap<>();
        }
    }

    @Override
    public boolean isLogined() {
        // The flag is kept as the string "true" or "false" so it survives the JSON round trip
        // unchanged.
        return baseData != null && "true".equals(baseData.get("logined"));
    }

    @Override
    public String getState() {
        return (String) this.baseData.get("state");
    }

    @Override
    public String getUniqueId() {
        return (String) baseData.get("uniqueId");
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    @Override
    public String getCifId() {
        return (String) baseData.get("cifId");
    }

    @Override
    public String getUUID() {
        return (String) baseData.get("uuid");
    }

    @Override
    public String getName() {
        return (String) baseData.get("name");
    }

    @Override
    public String[] getRoles() {
        // Stored as a list so that after JSON reading it comes back as a list of strings rather
        // than an array.
        List<String> roles = (List<String>) baseData.get("roles");

        if (roles != null && !roles.isEmpty()) {
            String[] ret = new String[roles.size()];

            return roles.toArray(ret);
        } else {
            return new String[0];
        }
    }

    @Override
    public Locale getLocale() {
        if (locale == null) {
            List<String> parts = (List<String>) baseData.get("locale");

            // The locale is kept as [language, country, variant]; any other shape is treated as
            // absent.
            if (parts != null && parts.size() == 3) {
                locale = new Locale(parts.get(0), parts.get(1), parts.get(2));
            } else {
                // The fallback is returned without being cached, so the stored entry is checked
                // again on the next call.
                return Locale.CHINA;
            }
        }

        return locale;
    }

    @Override
    public <T> T getAttribute(String attributeName) {
        // Callers pass the bare name; the prefixed name must be in the whitelist, which already
        // holds prefixed names.
        String key = prefix + attributeName;

        return attributeNames.contains(key) ? (T) ops.get(key) : null;
    }

    @Override
    public  Map<String, Object> getAttributes() {
        Map<String, Object> map = new HashMap<>();

        if (!attributeNames.isEmpty()) {
            // The returned map is keyed by full prefixed names, and values are paired by position
            // with the collection's iteration order.
            List<Object> values = ops.multiGet(attributeNames);

            if (values != null && !values.isEmpty()) {
                Iterator<Object> valueIterator = values.iterator();
                Iterator<String> keyIterator = attributeNames.iterator();

                String key;

                while (keyIterator.hasNext()) {
                    key = keyIterator.next();

                    map.put(key, valueIterator.next());
                }
            }
        }

        return map;
    }

    @Override
    public void setAttribute(String attributeName, Object attributeValue) {
        String key = prefix + attributeName;

        // Unlisted names are dropped silently, while listed ones are written to Redis at once, not
        // on update.
        if (attributeNames.contains(key)) {
            ops.put(key, attributeValue);
        }
    }

    @Override
    public void setCifId(String cifId) {
        baseData.put("cifId", cifId);

        anyBaseDataChanged = true;
    }

    @Override
    public void setLocale(Locale locale) {
        this.locale = locale;

        // Stored as three strings so that getLocale can rebuild the same locale after a JSON round
        // trip.
        baseData.put("locale", Arrays.asList(locale.getLanguage(), locale.getCountry(), locale.getVariant()));

        anyBaseDataChanged = true;
    }

    @Override
    public void setName(String name) {
        baseData.put("name", name);

        anyBaseDataChanged = true;
    }

    @Override
    public void setRoles(String... roles) {
        baseData.put("roles", Arrays.asList(roles));

        anyBaseDataChanged = true;
    }

    @Override
    public void setUniqueId(String uniqueId) {
        baseData.put("uniqueId", uniqueId);

        anyBaseDataChanged = true;
    }

    @Override
    public void setUserId(String userId) {
        // The id field is written at once, before userChanged clears the previous user's data.
        ops.put(USER_ID, userId);

        anyBaseDataChanged = true;

        userChanged(userId);
    }

    @Override
    public void setUUID(String uuid) {
        baseData.put("uuid", uuid);

        anyBaseDataChanged = true;
    }

    @Override
    public void setState(String state) {
        baseData.put("state", state);

        anyBaseDataChanged = true;
    }

    @Override
    public void setLogined(boolean logined) {
        if (!logined) {
            // Clears the current user's stored data and id first; since userId is then null,
            // update will not persist the "false" flag.
            userChanged(null);
            ops.delete(USER_ID);
        }

        baseData.put("logined", String.valueOf(logined));

        anyBaseDataChanged = true;
    }

    /**
     * 当用户信息发生变化时的处理方式。
     *
     * @param newUserId  新的用户的userId
     */
    protected void userChanged(String newUserId) {
        // From "u1" to "u2" with prefix "user.", this deletes "user.u1" and every prefixed
        // attribute field and empties the map; passing the same id keeps everything.
        if (this.userId != null && !this.userId.equals(newUserId)) {
            baseData = new HashMap<>();

            this.ops.delete(this.prefix + this.userId);

            if (!attributeNames.isEmpty()) {
                // Deletes hash fields of this session only, not whole Redis keys.
                this.ops.delete(attributeNames.toArray());
            }
        }

        this.userId = newUserId;
    }

    /**
     * 当用户状态或登录信息发生变化时，将其持久化至Redis中。
     */
    public void update() {
        // Skipped while no user id is set, because the JSON field name is built from it.
        if (anyBaseDataChanged && userId != null) {
            String key = prefix + userId;

            if (baseData != null && !baseData.isEmpty()) {
                this.ops.put(key, JsonUtils.writeValueAsString(baseData));
            } else {
                // An emptied map, for example right after a user switch, removes the new user's
                // JSON field instead of storing an empty object.
                this.ops.delete(key);
            }
        }
    }

}
