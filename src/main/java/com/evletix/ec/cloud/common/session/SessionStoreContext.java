/*
 * Context whose session id, user and session attributes are served by a SessionStorage once one
 * exists, and by the inherited DefaultContext fields before that. The storage is created lazily
 * when setSessionId runs. setSessionStorageBuilder must therefore be called before the id is set,
 * and only the first id set while a builder is present creates storage.
 */
package com.evletix.ec.cloud.common.session;

import com.evletix.ec.cloud.common.core.DefaultContext;
import com.evletix.ec.cloud.common.core.User;

import java.io.Serializable;
import java.util.Map;

/**
 * 带Session支持的上下文对象
 *
 */
public class SessionStoreContext extends DefaultContext {
    private SessionStorage sessionStorage;
    private SessionStorageBuilder sessionStorageBuilder;

    @Override
    public String getSessionId() {
        return sessionStorage == null ? super.getSessionId() : sessionStorage.getSessionId();
    }

    @Override
    public void setSessionId(String sessionId) {
        super.setSessionId(sessionId);

        // Storage is built once. Later ids still update the parent field, but getSessionId keeps
        // answering from the storage, whose id can differ from the one passed if an existing
        // server session was adopted.
        if (sessionStorageBuilder!=null && sessionStorage==null) {
            this.sessionStorage = sessionStorageBuilder.build(sessionId);
        }
    }

    @Override
    public <T extends User> T getUser() {
        return sessionStorage == null ? super.getUser() : sessionStorage.getUser();
    }

    @Override
    public void setUser(User user) {
        if (sessionStorage == null) {
            super.setUser(user);
        } else {
            // The user is not replaced. With HttpSessionStorage the argument must be the instance
            // getUser returned, or an error is thrown, and its changed data is then saved.
            sessionStorage.updateUser(user);
        }
    }

    @Override
    public <T> T getSessionAttribute(String name) {
        if(sessionStorage==null){
            return super.getSessionAttribute(name);
        }

        return this.sessionStorage.getSessionAttribute(name);
    }

    @Override
    public Map<String, Object> getSessionAttributes() {
        if(sessionStorage==null){
            return super.getSessionAttributes();
        }

        return sessionStorage.getSessionAttributes();
    }

    @Override
    public void setSessionAttribute(String name, Object value) {
        if(sessionStorage==null){
            super.setSessionAttribute(name,value);
        }else{
            // Throws ClassCastException when the value does not implement Serializable.
            sessionStorage.setSessionAttribute(name, (Serializable)value);
        }

    }

    public void setSessionStorageBuilder(SessionStorageBuilder sessionStorageBuilder) {
        this.sessionStorageBuilder = sessionStorageBuilder;
    }

    public void setSessionStorage(SessionStorage sessionStorage) {
        this.sessionStorage = sessionStorage;
    }

    public SessionStorage getSessionStorage() {
        return sessionStorage;
    }
}
