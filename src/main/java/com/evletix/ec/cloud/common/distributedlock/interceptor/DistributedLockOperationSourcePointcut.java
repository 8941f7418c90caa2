package com.evletix.ec.cloud.common.distributedlock.interceptor;

import com.evletix.ec.cloud.common.distributedlock.DistributedLockFactory;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.springframework.aop.ClassFilter;
import org.springframework.aop.support.StaticMethodMatcherPointcut;
import org.springframework.lang.Nullable;
import org.springframework.util.ObjectUtils;

/**
 * A Pointcut that matches if the underlying {@link DistributedLockOperationSource}
 * has an attribute for a given method.
 *
 */
public abstract class DistributedLockOperationSourcePointcut extends StaticMethodMatcherPointcut implements Serializable {

    protected DistributedLockOperationSourcePointcut() {
        // The class filter runs before matches(), so excluded classes never reach the per-method
        // lookup.
        setClassFilter(new DistributedLockOperationSourceClassFilter());
    }


    @Override
    public boolean matches(Method method, Class<?> targetClass) {
        DistributedLockOperationSource dls = getDistributedLockOperationSource();
        // With no source, no method matches. A method matches only when the source yields an
        // operation for it.
        return (dls != null && dls.getDistributedLockOperation(method, targetClass) != null);
    }


    /**
     * Obtain the underlying {@link DistributedLockOperationSource} (may be {@code null}).
     * To be implemented by subclasses.
     */
    @Nullable
    protected abstract DistributedLockOperationSource getDistributedLockOperationSource();


    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DistributedLockOperationSourcePointcut)) {
            return false;
        }
        DistributedLockOperationSourcePointcut otherPc = (DistributedLockOperationSourcePointcut) other;
        // Pointcuts are equal when their sources are equal, whatever the concrete subclass.
        return (ObjectUtils.nullSafeEquals(getDistributedLockOperationSource(), otherPc.getDistributedLockOperationSource()));
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals, since equality depends only on the source
        // and not on the subclass.
        return DistributedLockOperationSourcePointcut.class.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getName() + ": " + getDistributedLockOperationSource();
    }


    /**
     * Class-filter used to avoid the application of {@link DistributedLockFactory} classes.
     */
    private class DistributedLockOperationSourceClassFilter implements ClassFilter {

        @Override
        public boolean matches(Class<?> clazz) {
            // Don't even run into the DistributedLockInterceptor if the bean itself is a DistributedLockFactory.
            if (DistributedLockFactory.class.isAssignableFrom(clazz)) {
                // Lock factory beans are excluded so that calls made while taking or releasing a
                // lock are not themselves intercepted.
                return false;
            }
            DistributedLockOperationSource dls = getDistributedLockOperationSource();
            // A null source passes the class filter, but matches() then rejects every method.
            return (dls == null || dls.isCandidateClass(clazz));
        }
    }

}
