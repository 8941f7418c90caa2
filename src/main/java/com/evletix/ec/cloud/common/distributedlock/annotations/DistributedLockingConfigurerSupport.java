/*
 * Base configurer that returns null for both the lock factory and the key generator, so a subclass
 * need override only one of them.
 */
package com.evletix.ec.cloud.common.distributedlock.annotations;

import com.evletix.ec.cloud.common.distributedlock.DistributedLockFactory;
import com.evletix.ec.cloud.common.distributedlock.interceptor.KeyGenerator;

import org.springframework.lang.Nullable;

/**
 * 用户分布式锁配置
 */
public class DistributedLockingConfigurerSupport implements DistributedLockingConfigurer {

    @Nullable
    @Override
    public DistributedLockFactory distributedLockFactory() {
        return null;
    }

    @Nullable
    @Override
    public KeyGenerator keyGenerator() {
        return null;
    }
}
