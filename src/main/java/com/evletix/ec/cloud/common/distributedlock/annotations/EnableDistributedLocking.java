/*
 * Placed on a configuration class to import DistributedLockConfigurationSelector; its attributes
 * are read back by AbstractDistributedLockingConfiguration.
 */
package com.evletix.ec.cloud.common.distributedlock.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.Import;
import org.springframework.core.Ordered;

/**
 * 开启DistributedLocking拦截器
 *  注解配置在启动类及配置类上
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(DistributedLockConfigurationSelector.class)
public @interface EnableDistributedLocking {
    boolean proxyTargetClass() default false;

    AdviceMode mode() default AdviceMode.PROXY;

    /**
     * ProxyDistributedLockingConfiguration copies this value onto the lock advisor's order; the
     * default gives the advisor the lowest precedence among ordered advisors.
     */
    int order() default Ordered.LOWEST_PRECEDENCE;
}
