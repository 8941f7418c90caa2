/*
 * Resolves the current session id: a value set for this thread wins, otherwise it falls back to
 * the Context bound through ContextUtils. set and remove manage only the thread-local override.
 */
package com.evletix.ec.cloud.common.session;

import com.evletix.ec.cloud.common.core.Context;
import com.evletix.ec.cloud.common.core.ContextUtils;

/**
 * SessionId辅助类
 */
public class SessionIdUtils {
    /**
     * Because this is an InheritableThreadLocal, child threads started after set copy the parent's
     * value when they are created.
     */
    private static final ThreadLocal<String> SESSION_ID_THREAD_LOCAL = new InheritableThreadLocal<>();

    public static String get(){
        String sessionId = SESSION_ID_THREAD_LOCAL.get();

        if(sessionId!=null){
            return sessionId;
        }

        Context context = ContextUtils.get();
        if(context!=null){
            sessionId = context.getSessionId();
        }

        // Null when neither the override nor a Context supplies an id.
        return sessionId;
    }

    public static void set(String sessionId){
        SESSION_ID_THREAD_LOCAL.set(sessionId);
    }

    public static void remove(){
        SESSION_ID_THREAD_LOCAL.remove();
    }

}
