package com.evletix.ec.cloud.common.distributedlock;

/**
 * lock target. eg. cloud. such as order-fixing. order-task etc accord to module.
 * user should implements this interface to custom lock domain
 */
public interface LockResource {

    String getResource();

    String[] getKeys();

    /**
     * DefaultLockResource returns a new object from this rather than changing itself.
     */
    LockResource of(String... keys);
}
