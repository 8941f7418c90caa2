/*
 * Lets the application supply the lock factory and key generator;
 * AbstractDistributedLockingConfiguration reads both through suppliers, and either may be null.
 */
package com.evletix.ec.cloud.common.distributedlock.annotations;

import com.evletix.ec.cloud.common.distributedlock.DistributedLockFactory;
import com.evletix.ec.cloud.common.distributedlock.interceptor.KeyGenerator;

import org.springframework.lang.Nullable;

public interface DistributedLockingConfigurer {

    @Nullable
    DistributedLockFactory distributedLockFactory();

    @Nullable
    KeyGenerator keyGenerator();
}
