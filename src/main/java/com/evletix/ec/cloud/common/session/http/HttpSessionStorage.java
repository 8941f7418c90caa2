/*
 * SessionStorage backed by the servlet HttpSession. The constructor splits the allowed attribute
 * names into user keys, which start with the prefix, and plain session keys. It then binds to the
 * request's session: it reuses the session when the ids match, creates one when none exists, and
 * otherwise adopts the existing one with its id, and it sets the idle timeout. Plain attributes
 * outside the allowed set are ignored on read and write. The user is a lazily built
 * HttpSessionUser over the user keys and is saved back through updateUser.
 */
package com.evletix.ec.cloud.common.session.http;

import com.evletix.ec.cloud.common.core.User;
import com.evletix.ec.cloud.common.core.UserEx;
import com.evletix.ec.cloud.common.exception.TPSCBPError;
import com.evletix.ec.cloud.common.session.SessionStorage;
import com.evletix.ec.cloud.common.session.SessionStorageBuilder;

import java.io.Serializable;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.util.Assert;

/**
 * 基于HttpSession实现的SessionStorage
 */
public class HttpSessionStorage implements SessionStorage {
    private String sessionId;
    private final Duration timeout;
    /**
     * Allowed plain keys: reads of any other name return null, and writes to any other name are
     * dropped.
     */
    private final Set<String> attributes;
    /**
     * Allowed keys that start with the prefix; they are handed to HttpSessionUser.
     */
    private final Set<String> userAttributes;
    private final String prefix;
    private HttpSessionUser user;
    /**
     * Stays true only when the constructor had to create the session; it is false when an existing
     * one was bound.
     */
    private boolean isNew;

    private final transient HttpServletRequest httpServletRequest;
    private transient HttpSession httpSession;

    public HttpSessionStorage(HttpServletRequest httpServletRequest, String prefix, Set<String> attributes, Duration timeout, String sessionId) {
        Assert.notNull(httpServletRequest, "HttpServletRequest must not be null.");
        Assert.hasText(prefix, "Prefix must not be empty.");
        Assert.notNull(timeout, "Timeout must not be null.");

        this.httpServletRequest = httpServletRequest;
        this.timeout = timeout;
        this.prefix = prefix;
        this.sessionId = sessionId;
        this.user = null;
        this.isNew = true;

        this.attributes = new LinkedHashSet<>();
        this.userAttributes = new LinkedHashSet<>();
        if (attributes != null) {
            for (String attr : attributes) {
                // Example: with prefix "user.", the name "user.mobile" goes to userAttributes and
                // "cart" goes to attributes.
                if (attr.startsWith(prefix)) {
                    this.userAttributes.add(attr);
                } else {
                    this.attributes.add(attr);
                }
            }
        }

        HttpSession session = httpServletRequest.getSession(false);
        //session存在,且sessionId相等,使用已有的http session
        if (session != null && session.getId().equals(sessionId)) {
            this.isNew = false;
            this.httpSession = session;
        } else if (session == null) { //session不存在,创建
            this.httpSession = httpServletRequest.getSession(true);
            this.sessionId = httpSession.getId();
        } else { //session存在,但是sessionId不相等,使用服务端已有的session
            this.isNew = false;
            this.httpSession = session;
            // The caller's id is replaced, so getSessionId reports the server's id rather than the
            // one passed in.
            this.sessionId = httpSession.getId();
        }
        // The duration is cut to whole seconds; the 30-minute default gives 1800.
        this.httpSession.setMaxInactiveInterval((int) timeout.getSeconds());
    }

    public HttpSessionStorage(HttpServletRequest httpServletRequest, String prefix, Set<String> attributes, String sessionId) {
        this(httpServletRequest, prefix, attributes, SessionStorageBuilder.DEFAULT_TIMEOUT, sessionId);
    }

    /**
     * Returns the bound session, opening a new one with its id and timeout set when none is bound.
     */
    protected HttpSession httpSession(){
        //session为空,创建
        if(this.httpSession == null){
            this.httpSession = httpServletRequest.getSession(true);
            this.sessionId = httpSession.getId();
            this.httpSession.setMaxInactiveInterval((int) timeout.getSeconds());
        }

        return this.httpSession;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Goes through getUser so the user object exists first; HttpSessionUser then writes the id to
     * the session and clears the previous user's data if the id changed.
     */
    public void setUserId(String userId) {
        UserEx user = this.getUser();
        user.setUserId(userId);
    }

    /**
     * Both timestamps come from the container in milliseconds since the epoch.
     */
    @Override
    public Long getCreateTime() {
        return this.httpSession.getCreationTime();
    }

    @Override
    public Long getLastAccess() {
        return this.httpSession.getLastAccessedTime();
    }

    @Override
    public String getSessionId() {
        return this.sessionId;
    }

    @Override
    public boolean isNew() {
        return this.isNew;
    }

    @Override
    public String getUserId() {
        // Before getUser has been called, the id is read directly from the session. A session
        // created here has none yet, so the result is null.
        if (this.user == null) {
            return this.isNew ? null : (String) this.httpSession.getAttribute(USER_ID);
        } else {
            return this.user.getUserId();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getSessionAttribute(String name) {
        return this.attributes.contains(name) && this.httpSession != null ? (T) this.httpSession.getAttribute(name) : null;
    }

    @Override
    public Map<String, Object> getSessionAttributes() {
        Map<String, Object> sessionAttributes = new HashMap<>();
        if (!this.attributes.isEmpty() && this.httpSession != null) {
            for (String key : this.attributes) {
                sessionAttributes.put(key, this.httpSession.getAttribute(key));
            }
        }
        return sessionAttributes;
    }

    @Override
    public void setSessionAttribute(String name, Serializable value) {
        if (this.attributes.contains(name)) {
            this.httpSession().setAttribute(name, value);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends User> T getUser() {
        if (this.user == null) {
            this.user = new HttpSessionUser(userAttributes, prefix, httpSession());
        }

        return (T) this.user;
    }

    @Override
    public void updateUser(User user) {
        // Throws unless the argument is the same instance getUser returned. Passing null before
        // any getUser call passes this check and does nothing.
        if (this.user != user) {
            throw TPSCBPError.CURRENT_USER_NOT_MATCH.getInfo().initialize();
        }

        if (this.user != null) {
            // Writes changed base data back to the session as JSON.
            this.user.update();
        }
    }
}
