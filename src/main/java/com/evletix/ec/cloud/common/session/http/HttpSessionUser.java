/*
 * User view over an HttpSession. The user id is kept under the userId attribute. Base fields such
 * as name, roles, locale and state live in a map loaded from JSON stored under prefix plus userId,
 * and update writes them back only after a setter has marked them changed. Extra user attributes
 * go straight to the session and are limited to the allowed prefixed names. Changing the user id,
 * or logging out, clears the previous user's stored data.
 */
package com.evletix.ec.cloud.common.session.http;

import static com.evletix.ec.cloud.common.session.SessionStorage.USER_ID;

import com.evletix.ec.cloud.common.core.UserEx;
import com.evletix.ec.cloud.common.utils.json.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.springframework.util.Assert;

/**
 * 基于HttpSession实现的User
 */
public class HttpSessionUser implements UserEx, Serializable {
    private static final long serialVersionUID = 1L;

    private Map<String, Object> baseData;
    private String userId;
    private Locale locale;
    /**
     * Set by every base-data setter and read by update to decide whether to write.
     */
    private boolean anyBaseDataChanged = false;
    private final Collection<String> attributeNames;
    private final String prefix;
    private final HttpSession httpSession;

    public HttpSessionUser(Collection<String> attributeNames, String prefix, HttpSession httpSession) {
        Assert.hasText(prefix, "Prefix must not empty.");
        Assert.notNull(httpSession, "HttpSession must not be null.");

        // A null list means no extra attributes are allowed, so getAttribute returns null and
        // setAttribute does nothing.
        this.attributeNames = attributeNames == null ? Collections.emptySet() : attributeNames;
        this.prefix = prefix;
        this.httpSession = httpSession;
        this.userId = (String) httpSession.getAttribute(USER_ID);
        String serializedBaseData = null;
        if(this.userId!=null){
            // Example: prefix "user." and id "u1" load the JSON from the attribute "user.u1".
            serializedBaseData = (String)httpSession.getAttribute(this.prefix + this.userId);
        }

        // A session without a user id, or without stored JSON, starts with an empty map.
        if (serializedBaseData != null) {
            this.baseData = JsonUtils.readValue(serializedBaseData, new TypeReference<Map<String, Object>>() {
            });
        } else {
            this.baseData = new HashMap<>();
        }
    }

    @Override
    public boolean isLogined() {
        // Compares against the string "true" because setLogined stores the flag as text.
        return this.baseData != null && "true".equals(this.baseData.get("logined"));
    }

    @Override
    public String getState() {
        return (String) this.baseData.get("state");
    }

    @Override
    public String getUniqueId() {
        return (String) this.baseData.get("uniqueId");
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    @Override
    public String getCifId() {
        return (String) this.baseData.get("cifId");
    }

    @Override
    public String getUUID() {
        return (String) this.baseData.get("uuid");
    }

    @Override
    public String getName() {
        return (String) this.baseData.get("name");
    }

    @Override
    public String[] getRoles() {
        // Roles are held as a list, both after setRoles and after a JSON round trip.
        List<String> roles = (List<String>) this.baseData.get("roles");
        if (roles == null || roles.isEmpty()) {
            return new String[]{};
        }

        String[] ret = new String[roles.size()];
        return roles.toArray(ret);
    }

    @Override
    public Locale getLocale() {
        if (this.locale == null) {
            // The locale is stored as [language, country, variant]; a missing or malformed entry
            // falls back to Locale.CHINA, and that fallback is not cached.
            List<String> parts = (List<String>) this.baseData.get("locale");
            if (parts == null || parts.size() != 3) {
                return Locale.CHINA;
            } else {
                this.locale = new Locale(parts.get(0), parts.get(1), parts.get(2));
                return this.locale;
            }
        } else {
            return this.locale;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAttribute(String attributeName) {
        // Callers pass the bare name: "mobile" with prefix "user." reads "user.mobile", and only
        // names in the allowed set are read.
        String key = this.prefix + attributeName;
        return this.attributeNames.contains(key) ? (T) this.httpSession.getAttribute(key) : null;
    }

    @Override
    public Map<String, Object> getAttributes() {
        Map<String, Object> map = new HashMap<>();
        if (!this.attributeNames.isEmpty()) {
            for (String key : this.attributeNames) {
                // Keys in this map keep the prefix, unlike the argument to getAttribute.
                map.put(key, this.httpSession.getAttribute(key));
            }
        }
        return map;
    }

    @Override
    public void setAttribute(String attributeName, Object attributeValue) {
        String key = this.prefix + attributeName;
        if (this.attributeNames.contains(key)) {
            this.httpSession.setAttribute(key, attributeValue);
        }
    }

    @Override
    public void setCifId(String cifId) {
        this.baseData.put("cifId", cifId);
        this.anyBaseDataChanged = true;
    }

    @Override
    public void setLocale(Locale locale) {
        this.locale = locale;
        // Stored as a list so that getLocale can rebuild it after the JSON round trip.
        this.baseData.put("locale", Arrays.asList(locale.getLanguage(), locale.getCountry(), locale.getVariant()));
        this.anyBaseDataChanged = true;
    }

    @Override
    public void setName(String name) {
        this.baseData.put("name", name);
        this.anyBaseDataChanged = true;
    }

    @Override
    public void setRoles(String... roles) {
        this.baseData.put("roles", Arrays.asList(roles));
        this.anyBaseDataChanged = true;
    }

    @Override
    public void setUniqueId(String uniqueId) {
        this.baseData.put("uniqueId", uniqueId);
        this.anyBaseDataChanged = true;
    }

    @Override
    public void setUserId(String userId) {
        // Unlike base fields, the id is written to the session at once; userChanged then drops the
        // old user's data when the id differs.
        this.httpSession.setAttribute(USER_ID, userId);
        this.anyBaseDataChanged = true;

        userChanged(userId);
    }

    @Override
    public void setUUID(String uuid) {
        this.baseData.put("uuid", uuid);
        this.anyBaseDataChanged = true;
    }

    @Override
    public void setState(String state) {
        this.baseData.put("state", state);
        this.anyBaseDataChanged = true;
    }

    @Override
    public void setLogined(boolean logined) {
        //登出时清除当前用户数据
        if(!logined) {
            // Runs while the userId attribute is still set and clears the current user's base data
            // and allowed attributes.
            userChanged(null);
            this.httpSession.removeAttribute(USER_ID);
        }

        this.baseData.put("logined", String.valueOf(logined));
        this.anyBaseDataChanged = true;
    }

    protected void userChanged(String newUserId){
        // Example: switching from "u1" to "u2" removes "user.u1" and every allowed user attribute.
        // Setting the same id, or setting one when there was none, keeps them.
        if(this.userId!=null && !this.userId.equals(newUserId)){
            //用户已发生改变,重置base数据，删除废弃的属性
            this.baseData = new HashMap<>();

            this.httpSession.removeAttribute(this.prefix + this.userId);
            if(!this.attributeNames.isEmpty()){
                for (String key : attributeNames) {
                    this.httpSession.removeAttribute(key);
                }
            }
        }

        this.userId = newUserId;
    }

    //将变更过的基础数据写回session
    public void update() {
        if (this.anyBaseDataChanged) {
            // The key uses the current userId, so after a user change the data is saved under the
            // new id.
            String key = this.prefix + this.userId;
            // An empty map removes the stored entry instead of writing an empty JSON object.
            if (this.baseData != null && !this.baseData.isEmpty()) {
                httpSession.setAttribute(key, JsonUtils.writeValueAsString(this.baseData));
            }else{
                //无基础数据时移除用户数据
                httpSession.removeAttribute(key);
            }
        }
    }
}
