/*
 * Creates a DistributedLock for a given LockResource.
 */
package com.evletix.ec.cloud.common.distributedlock;

/**
 * 创建锁
 */
public interface DistributedLockFactory {

    DistributedLock create(LockResource lockResource);
}
