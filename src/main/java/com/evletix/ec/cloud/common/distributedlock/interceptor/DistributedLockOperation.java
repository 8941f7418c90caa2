/*
 * Describes one distributed-lock operation as an immutable value built through the nested Builder.
 * The builder starts from empty strings, a time of -1 and milliseconds, and its setters validate
 * input. build copies the current values into a new operation. The constructor also captures the
 * builder's textual description once, and that string alone drives toString, equals and hashCode,
 * so two operations with identical settings compare equal and hash alike.
 */
package com.evletix.ec.cloud.common.distributedlock.interceptor;

import java.util.concurrent.TimeUnit;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

/**
 * The operation used by Distributed lock
 *
 */
public class DistributedLockOperation {

    /**
     * The name of this operation.
     */
    private final String name;

    /**
     * The {@link LockResource} associated with this operation.
     */
    private final String lockResource;

    /**
     * Return the SpEL expression to compute the key of this operation.
     * <p>Can be empty if {@link #getKeyGenerator()} is set.
     */
    private final String key;

    /**
     * Return the bean name of the custom {@link
     * KeyGenerator} to use.
     */
    private final String keyGenerator;

    /**
     * Return the bean name of the custom {@link
     * DistributedLockFactory}
     * to use.
     */
    private final String distributedLockFactory;

    /**
     * Return the wait {@link #getTime() time} and the wait {@link #getUnit() unit}
     */
    private final long time;

    private final TimeUnit unit;

    /**
     * Description captured from the builder at construction; because equals and hashCode use it,
     * every field that should affect identity must appear in getOperationDescription.
     */
    private final String toString;


    /**
     * Create a new {@link Builder}.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies each builder value, so later changes to the same builder do not alter an operation
     * already built.
     */
    private DistributedLockOperation(Builder builder) {
        this.name = builder.name;
        this.lockResource = builder.lockResource;
        this.key = builder.key;
        this.keyGenerator = builder.keyGenerator;
        this.distributedLockFactory = builder.distributedLockFactory;
        this.time = builder.time;
        this.unit = builder.unit;
        this.toString = builder.getOperationDescription().toString();
    }

    public String getName() {
        return name;
    }

    public String getLockResource() {
        return lockResource;
    }

    public String getKey() {
        return key;
    }

    public String getKeyGenerator() {
        return keyGenerator;
    }

    public String getDistributedLockFactory() {
        return distributedLockFactory;
    }

    public long getTime() {
        return time;
    }

    public TimeUnit getUnit() {
        return unit;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Compares only the cached descriptions; since the description prefix is the builder's
        // simple class name, operations built by differently named builder subclasses with the
        // same values are not equal.
        return (other instanceof DistributedLockOperation && toString().equals(other.toString()));
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public final String toString(){
        return this.toString;
    }

    /**
     * Builder Default implementation for {@link DistributedLockOperation}.
     *
     */
    public static class Builder {

        /**
         * Defaults are empty strings rather than null, so an unset attribute prints as '' in the
         * description and StringUtils.hasText checks treat it as blank.
         */
        private String name = "";

        private String lockResource = "";

        private String key = "";

        private String keyGenerator = "";

        private String distributedLockFactory = "";

        /**
         * setTime accepts any long, so this -1 remains unless a caller replaces it.
         */
        private long time = -1;

        private TimeUnit unit = TimeUnit.MILLISECONDS;

        public String getName() {
            return name;
        }

        public String getLockResource() {
            return lockResource;
        }

        public String getKey() {
            return key;
        }

        public String getKeyGenerator() {
            return keyGenerator;
        }

        public String getDistributedLockFactory() {
            return distributedLockFactory;
        }

        public long getTime() {
            return time;
        }

        public TimeUnit getUnit() {
            return unit;
        }

        public void setName(String name) {
            // Unlike the other string setters, name must contain non-whitespace text;
            // Assert.hasText throws IllegalArgumentException for null, empty or blank input.
            Assert.hasText(name, "Name must not be empty");
            this.name = name;
        }

        public void setLockResource(String lockResource) {
            Assert.notNull(lockResource, "LockResource must not be null");
            this.lockResource = lockResource;
        }

        public void setKey(String key) {
            Assert.notNull(key, "Key must not be null");
            this.key = key;
        }

        public void setKeyGenerator(String keyGenerator) {
            Assert.notNull(keyGenerator, "KeyGenerator name must not be null");
            this.keyGenerator = keyGenerator;
        }

        public void setDistributedLockFactory(String distributedLockFactory) {
            Assert.notNull(distributedLockFactory, "DistributedLockFactory name must not be null");
            this.distributedLockFactory = distributedLockFactory;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setUnit(TimeUnit unit) {
            Assert.notNull(unit, "TimeUnit must not be null");
            this.unit = unit;
        }

        protected StringBuilder getOperationDescription() {
            // Example: name m, key #id and other fields left at defaults gives Builder[m]
            // lockResource= | key='#id' | keyGenerator='' | distributedLockFactory='' | time='-1'
            // | unit='MILLISECONDS'.
            StringBuilder result = new StringBuilder(getClass().getSimpleName());
            result.append("[").append(this.name);
            result.append("] lockResource=").append(this.lockResource);
            result.append(" | key='").append(this.key);
            result.append("' | keyGenerator='").append(this.keyGenerator);
            result.append("' | distributedLockFactory='").append(this.distributedLockFactory);
            result.append("' | time='").append(this.time);
            result.append("' | unit='").append(this.unit).append("'");
            return result;
        }

        /**
         * Can be called repeatedly; each call yields a new operation holding the builder's values
         * at that moment.
         */
        public DistributedLockOperation build() {
            return new DistributedLockOperation(this);
        }
    }
}
