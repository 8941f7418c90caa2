/*
 * Holds a fixed resource name plus a key array that of replaces on each call before returning this
 * same instance, so getKeys reflects the latest of call and is null before any.
 */
package com.evletix.ec.cloud.common.distributedlock.interceptor;

import com.evletix.ec.cloud.common.distributedlock.LockResource;

public class SimpleLockResource implements LockResource {

    private final String resource;
    private String[] keys;

    public SimpleLockResource(String resource) {
        this.resource = resource;
    }

    @Override
    public String getResource() {
        return resource;
    }

    @Override
    public String[] getKeys() {
        return keys;
    }

    @Override
    public LockResource of(String... key) {
        keys = key;
        return this;
    }
}
