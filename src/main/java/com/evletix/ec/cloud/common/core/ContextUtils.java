/*
 * Keeps one Context per thread: set stores it, get reads it, and remove clears it.
 */
package com.evletix.ec.cloud.common.core;

/**
 * Context工具类
 */
public class ContextUtils {

    /**
     * Inheritable, so threads started after set share the same Context object.
     */
    private static final ThreadLocal<Context> CONTEXT_THREAD_LOCAL = new InheritableThreadLocal<Context>();

    public static Context get() {
        return CONTEXT_THREAD_LOCAL.get();
    }


    public static void set(Context context) {
        CONTEXT_THREAD_LOCAL.set(context);
    }


    public static void remove() {
        CONTEXT_THREAD_LOCAL.remove();
    }


}
