/*
 * Callback run while a lock is held. Exceptions from the locked operation are carried in
 * ThrowableWrapper, an unchecked type, so they pass through invoke and can be recovered with
 * getOriginal.
 */
package com.evletix.ec.cloud.common.distributedlock.interceptor;

/**
 * 加锁后执行的操作
 */
@FunctionalInterface
public interface DistributedLockOperationInvoker {

    /**
     * 执行操作
     *
     * @return 操作的结果
     * @throws ThrowableWrapper 包装了操作抛出的异常
     */
    Object invoke() throws ThrowableWrapper;

    /**
     * 包装操作抛出的原始异常
     */
    class ThrowableWrapper extends RuntimeException {

        private static final long serialVersionUID = 1L;

        private final Throwable original;

        public ThrowableWrapper(Throwable original) {
            // original must not be null because its message is read here; it becomes both the
            // message source and the cause.
            super(original.getMessage(), original);
            this.original = original;
        }

        public Throwable getOriginal() {
            return this.original;
        }
    }
}
