/*
 * Turns a method's annotation into a DistributedLockOperation, or returns null.
 */
package com.evletix.ec.cloud.common.distributedlock.annotations;

import com.evletix.ec.cloud.common.distributedlock.interceptor.DistributedLockOperation;

import java.lang.reflect.Method;

import org.springframework.lang.Nullable;

public interface DistributedLockAnnotationParser {

    /**
     * By default every class is accepted as a candidate.
     */
    default boolean isCandidateClass(Class<?> targetClass) {
        return true;
    }

    @Nullable
    DistributedLockOperation parseDistributedLockAnnotation(Method method);
}
