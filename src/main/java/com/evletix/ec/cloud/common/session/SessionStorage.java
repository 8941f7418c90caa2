/*
 * Contract for a per-session store that exposes timing, id, newness, user id, named attributes and
 * the session user; changes made to the object from getUser are handed back through updateUser.
 */
package com.evletix.ec.cloud.common.session;

import com.evletix.ec.cloud.common.core.User;

import java.io.Serializable;
import java.util.Map;

/**
 * Session存储接口
 */
public interface SessionStorage {
    /**
     * Session attribute key that HttpSessionStorage and HttpSessionUser use to hold the user id.
     */
    String USER_ID = "userId";

    Long getCreateTime();
    Long getLastAccess();

    String getSessionId();
    boolean isNew();
    String getUserId();

    <T> T getSessionAttribute(String name);
    Map<String,Object> getSessionAttributes();
    void setSessionAttribute(String name, Serializable value);

    <T extends User> T getUser();
    void updateUser(User user);
}
