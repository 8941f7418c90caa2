/*
 * Type-level annotation naming the lock resource, and optionally the key generator and lock
 * factory, for a DistributedLockInterceptor setup.
 */
package com.evletix.ec.cloud.common.distributedlock.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * lambda or anonymous Class Method used for DistributedLockInterceptor Configuration.<br>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DistributedLockConfig {

    /**
     * Has no default, so every use must supply it.
     */
    String lockResource();

    String keyGenerator() default "";

    String distributedLockFactory() default "";
}
