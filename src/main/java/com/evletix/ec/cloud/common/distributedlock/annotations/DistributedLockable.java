/*
 * Marks a method to run under a distributed lock, naming the lock resource, an optional key, a
 * try-lock wait, and an optional key generator and lock factory.
 */
package com.evletix.ec.cloud.common.distributedlock.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

import org.springframework.core.annotation.AliasFor;

/**
 * 使用分布式锁注解
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface DistributedLockable {

    /**
     * lock target.(key.eg cloud)
     *
     * @return
     */
    @AliasFor("lockResource")
    String value() default "";

    /**
     * lock target.(key.eg cloud)
     *
     * @return
     */
    @AliasFor("value")
    String lockResource() default "";


    /**
     * Empty by default, like keyGenerator and distributedLockFactory; value and lockResource above
     * are aliases, so setting either one sets both when read through Spring's annotation support.
     */
    String key() default "";

    /**
     * the try lock time
     * @return
     */
    long time() default -1;

    /**
     * the try lock unit Time
     *
     * @return
     */
    TimeUnit unit() default TimeUnit.MILLISECONDS;

    String keyGenerator() default "";


    String distributedLockFactory() default "";

}
