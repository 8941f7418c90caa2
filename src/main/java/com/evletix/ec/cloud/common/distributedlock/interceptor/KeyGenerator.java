package com.evletix.ec.cloud.common.distributedlock.interceptor;

import java.lang.reflect.Method;

/**
 * A generic key generator.
 *
 */
@FunctionalInterface
public interface KeyGenerator {

    /**
     * Generate a distributedLock key for the given method and its parameters.
     * @param target the target instance
     * @param method the method being called
     * @param params the method parameters (with any var-args expanded)
     * @return a generated key
     */
    Object generate(Object target, Method method, Object... params);

}
