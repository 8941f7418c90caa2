/*
 * Defines a lock: blocking lock, a timed tryLock that reports success as a boolean, unLock, and
 * lookups of resource and name.
 */
package com.evletix.ec.cloud.common.distributedlock;

import java.util.concurrent.TimeUnit;

public interface DistributedLock {

    /**
     * lock.
     *
     */
    void lock();


    boolean tryLock(long time, TimeUnit unit);

    /**
     * 释放锁
     */
    void unLock();

    String getLockResource();


    String getName();
}
