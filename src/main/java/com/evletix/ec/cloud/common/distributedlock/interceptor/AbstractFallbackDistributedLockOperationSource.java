package com.evletix.ec.cloud.common.distributedlock.interceptor;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.MethodClassKey;
import org.springframework.lang.Nullable;

/**
 * Resolves the lock operation for a method and caches the result per method and target class,
 * misses included, so the annotation lookup runs once per pair.
 */
public abstract class AbstractFallbackDistributedLockOperationSource implements DistributedLockOperationSource{

	/**
	 * Canonical value held in cache to indicate no distributedlocking attribute was
	 * found for this method and we don't need to look again.
	 */
	private static final DistributedLockOperation NULL_DISTRIBUTEDLOCK_ATTRIBUTE = DistributedLockOperation.builder().build();

	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * Cache of DistributedLockOperations, keyed by method on a specific target class.
	 * <p>As this base class is not marked Serializable, the cache will be recreated
	 * after serialization - provided that the concrete subclass is Serializable.
	 */
	private final Map<Object, DistributedLockOperation> attributeDistributedLock = new ConcurrentHashMap<>(1024);
	
	/**
	 * Determine the distributed lock attribute for this method invocation.
	 * 
	 * @param method  the method for the current invocation (never {@code null})
	 * @param targetClass the target class for this invocation (may be {@code null})
	 * @return {@link DistributedLockOperation} for this method, or {@code null} if the method is not lockable
	 */
	@Override
	@Nullable
	public DistributedLockOperation getDistributedLockOperation(Method method, @Nullable Class<?> targetClass) {
		// First, see if we have a cached value.
		if (method.getDeclaringClass() == Object.class) {
			// Methods declared on Object, such as toString or equals, are never locked, and this
			// result is not cached.
			return null;
		}

		Object distributedLockKey = getDistributedLockKey(method, targetClass);
		DistributedLockOperation cached = this.attributeDistributedLock.get(distributedLockKey);

		if (cached != null) {
			// Value will either be canonical value indicating there is no locking attribute,
			// or an actual locking attribute.
			return (cached != NULL_DISTRIBUTEDLOCK_ATTRIBUTE ? cached : null);
		} else {
			DistributedLockOperation distributedLockOp = computeDistributedLockOperation(method, targetClass);
			// Put it in the cache.
			if (distributedLockOp != null) {
				if (logger.isTraceEnabled()) {
					logger.trace("Adding distributedLockable method '" + method.getName() + "' with attribute: " + distributedLockOp);
				}
				this.attributeDistributedLock.put(distributedLockKey, distributedLockOp);
			} else {
				// Misses are cached as the sentinel because ConcurrentHashMap rejects null values;
				// without it every call would repeat the lookup.
				this.attributeDistributedLock.put(distributedLockKey, NULL_DISTRIBUTEDLOCK_ATTRIBUTE);
			}

			return distributedLockOp;
		}
	}

	/**
	 * Determine a cache key for the given method and target class.
	 * <p>Must not produce same key for overloaded methods.
	 * Must produce same key for different instances of the same method.
	 * @param method the method (never {@code null})
	 * @param targetClass the target class (may be {@code null})
	 * @return the cache key (never {@code null})
	 */
	protected Object getDistributedLockKey(Method method, @Nullable Class<?> targetClass) {
		// MethodClassKey keeps overloads apart and lets repeated calls on the same method and
		// class share one entry. A null target class is accepted.
		return new MethodClassKey(method, targetClass);
	}
	
	/**
	 * Same signature as {@link #getDistributedLockOperation}, but doesn't cache the result.
	 * {@link #getDistributedLockOperation} is effectively a caching decorator for this method.
	 * @see #getDistributedLockOperation
	 */
	@Nullable
	private DistributedLockOperation computeDistributedLockOperation(Method method, @Nullable Class<?> targetClass) {
		// Don't allow non-public methods, as configured.
		if (allowPublicMethodsOnly() && !Modifier.isPublic(method.getModifiers())) {
			return null;
		}

		// The method may be on an interface, but we need attributes from the target class.
		// If the target class is null, the method will be unchanged.
		Method specificMethod = AopUtils.getMostSpecificMethod(method, targetClass);

		// First try is the method in the target class.
		DistributedLockOperation opDef = findDistributedLockOperation(specificMethod);
		// Annotations on the implementation take precedence over those on the interface or
		// declared method.
		if (opDef != null) {
			return opDef;
		}

		// Second try is the original method.
		if (specificMethod != method) {
			// Fall back to the original method only when it differs, so the same method is never
			// looked up twice.
			opDef = findDistributedLockOperation(method);
			return opDef;
		}
		return null;
	}
	
	/**
	 * Subclasses need to implement this to return the distributed lock attribute for the
	 * given method, if any.
	 * @param method the method to retrieve the attribute for
	 * @return the distributed lock attribute associated with this method
	 * (or {@code null} if none)
	 */
	@Nullable
	protected abstract DistributedLockOperation findDistributedLockOperation(Method method);
	
	/**
	 * Should only public methods be allowed to have locking semantics?
	 * <p>The default implementation returns {@code false}.
	 */
	protected boolean allowPublicMethodsOnly() {
		// Non-public methods are eligible unless a subclass narrows this.
		return false;
	}
	
}
