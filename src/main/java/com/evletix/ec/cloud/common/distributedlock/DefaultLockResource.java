/*
 * Supplies a built-in lock resource whose resource name is the enum constant's name.
 */
package com.evletix.ec.cloud.common.distributedlock;

import com.evletix.ec.cloud.common.distributedlock.interceptor.SimpleLockResource;

import java.util.Arrays;

/**
 * 锁资源
 */
public enum DefaultLockResource implements LockResource {

    CLOUD_DEFAULT;

    private String[] keys;

    @Override
    public String getResource() {
        return name();
    }

    @Override
    public String[] getKeys() {
        return keys;
    }

    @Override
    public LockResource of(String... keys) {
        // Builds a new SimpleLockResource under this constant's name, so the shared enum constant
        // itself is not modified.
        return new SimpleLockResource(name()).of(keys);
    }

    @Override
    public String toString() {
        return "DefaultLockResource{" +
                "name=" + name() +
                ",keys=" + Arrays.toString(keys) +
                '}';
    }
}
