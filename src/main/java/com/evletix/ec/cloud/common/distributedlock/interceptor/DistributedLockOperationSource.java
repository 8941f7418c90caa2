package com.evletix.ec.cloud.common.distributedlock.interceptor;

import java.lang.reflect.Method;

import org.springframework.lang.Nullable;

/**
 * Used by the {@link DistributedLockInterceptor} to look up methods for a
 * target class.
 *
 */
public interface DistributedLockOperationSource {

    /**
     * Determine whether this {@code DistributedLockOperationSource} can process
     * the given class as a candidate class.
     * <p>If this method returns {@code false}, the methods on the provided
     * class will be ignored. The default implementation will always return
     * {@code true}, letting the candidacy be determined at the method
     * level (typically, but not necessarily, through a method/class
     * annotation check).
     * <p>This method can also be overridden to efficiently skip certain classes,
     * for example based on the presence or absence of specific annotations
     * (which indicates a {@code true} return value without even considering
     * individual methods) or the given class residing within a certain package
     * or inheritance hierarchy.
     * @param targetClass the class to introspect
     * @return whether introspection is worthwhile for individual methods
     * of the given class
     */
    default boolean isCandidateClass(Class<?> targetClass) {
        // Returning true sends every class on to the per-method check. An override that returns
        // false skips every method of that class without calling getDistributedLockOperation.
        return true;
    }

    /**
     * Return the distributed lock operation for the given method.
     * @param method the method to introspect
     * @param targetClass the target class (may be {@code null}, in which case
     * the declaring class of the method must be used)
     * @return the distributed lock operation for this method, or {@code null}
     * if the method is not locked
     */
    @Nullable
    DistributedLockOperation getDistributedLockOperation(Method method, @Nullable Class<?> targetClass);

}
