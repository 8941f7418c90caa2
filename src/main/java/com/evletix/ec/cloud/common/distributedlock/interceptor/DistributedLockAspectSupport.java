/*
 * Wraps calls to lock-annotated methods in a distributed lock. execute asks the operation source
 * for the method's lock operation, builds a context from cached per-method metadata, derives a
 * lock key, gets a lock from a DistributedLockFactory and then runs the invoker. The metadata
 * pairs each operation with its key generator and lock factory, and is resolved once per
 * operation, method and target class and kept in metadataCache. A key comes either from a SpEL
 * expression evaluated against the arguments or from the key generator. Locking starts only after
 * afterSingletonsInstantiated has resolved a lock factory and set the initialized flag; until then
 * calls pass straight through.
 */
package com.evletix.ec.cloud.common.distributedlock.interceptor;

import com.evletix.ec.cloud.common.distributedlock.DistributedLock;
import com.evletix.ec.cloud.common.distributedlock.DistributedLockFactory;
import com.evletix.ec.cloud.common.distributedlock.LockResource;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.BeanFactoryAnnotationUtils;
import org.springframework.context.expression.AnnotatedElementKey;
import org.springframework.core.BridgeMethodResolver;
import org.springframework.expression.EvaluationContext;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.util.function.SingletonSupplier;
import org.springframework.util.function.SupplierUtils;

public abstract class DistributedLockAspectSupport implements BeanFactoryAware, InitializingBean, SmartInitializingSingleton {

	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * On a miss, getDistributedLockOperationMetadata builds an entry and stores it with
	 * get-then-put, so concurrent misses may each build one and the last put stays.
	 */
	private final Map<DistributedLockOperationCacheKey, DistributedLockOperationMetadata> metadataCache = new ConcurrentHashMap<>(1024);

	/**
	 * Evaluates key expressions; clearMetadataCache clears its caches together with metadataCache.
	 */
	private final DistributedLockOperationExpressionEvaluator evaluator = new DistributedLockOperationExpressionEvaluator();

	@Nullable
	private DistributedLockOperationSource distributedLockOperationSource;

	/**
	 * Memoizing supplier, so the default SimpleKeyGenerator is created on the first obtain() and
	 * reused after that.
	 */
	private SingletonSupplier<KeyGenerator> keyGenerator = SingletonSupplier.of(SimpleKeyGenerator::new);

	/**
	 * Null until configure, setDistributedLockFactory or afterSingletonsInstantiated supplies one;
	 * getDistributedLockFactory resolves it to null while it is unset.
	 */
	@Nullable
	private Supplier<DistributedLockFactory> distributedLockFactory;

	@Nullable
	private BeanFactory beanFactory;

	/**
	 * Set only at the end of afterSingletonsInstantiated; while it is false, execute skips locking
	 * and invokes the method directly.
	 */
	private boolean initialized = false;
	
	/**
	 * Configure the key generator and distributed lock factory suppliers.
	 * A missing key generator falls back to a {@link SimpleKeyGenerator}.
	 */
	public void configure(
			@Nullable Supplier<KeyGenerator> keyGenerator,
			@Nullable Supplier<DistributedLockFactory> distributedLockFactory) {

		// SingletonSupplier uses the given supplier first and falls back to the SimpleKeyGenerator
		// factory if that supplier is null or yields null; the result is created once and cached.
		this.keyGenerator = new SingletonSupplier<>(keyGenerator, SimpleKeyGenerator::new);

		// Stored as given, possibly null; afterSingletonsInstantiated then falls back to a bean
		// lookup when it resolves to null.
		this.distributedLockFactory = distributedLockFactory;
	}

	/**
	 * Set the DistributedLockOperationSource used to find distributed lock operations.
	 */
	public void setDistributedLockOperationSource(@Nullable DistributedLockOperationSource distributedLockOperationSource) {
		this.distributedLockOperationSource = distributedLockOperationSource;
	}

	/**
	 * Return the DistributedLockOperationSource for this distributedlock aspect.
	 */
	@Nullable
	public DistributedLockOperationSource getDistributedLockOperationSource() {
		return this.distributedLockOperationSource;
	}

	/**
	 * Set the default {@link KeyGenerator} that this distributedlocking advice interceptor should use.
	 * <p>The default generator is a {@link SimpleKeyGenerator}
	 */
	public void setKeyGenerator(KeyGenerator keyGenerator) {
		this.keyGenerator = SingletonSupplier.of(keyGenerator);
	}

	/**
	 * Return the default key generator for this distributedlock aspect.
	 */
	public KeyGenerator getKeyGenerator() {
		return this.keyGenerator.obtain();
	}

	/**
	 * Set the default DistributedLockFactory that this distributedlocking advice interceptor should use.
	 */
	public void setDistributedLockFactory(@Nullable DistributedLockFactory distributedLockFactory) {
		// ofNullable returns null for a null factory, so getDistributedLockFactory reports no
		// factory again.
		this.distributedLockFactory = SingletonSupplier.ofNullable(distributedLockFactory);
	}

	/**
	 * Return the default DistributedLockFactory for this distributedlock aspect.
	 */
	@Nullable
	public DistributedLockFactory getDistributedLockFactory() {
		// SupplierUtils.resolve returns null for a null supplier, and otherwise the supplier's
		// value.
		return SupplierUtils.resolve(this.distributedLockFactory);
	}

	/**
	 * Set the containing {@link BeanFactory} for {@link DistributedLockFactory} and other
	 * service lookups.
	 */
	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Fails bean initialization when no operation source was set, because execute needs one to
		// find operations.
		Assert.state(getDistributedLockOperationSource() != null,
				"The 'distributedLockOperationSource' property is required: " +
				"If there are no distributedLockable methods, then don't use a distributedLock aspect.");
	}

	@Override
	public void afterSingletonsInstantiated() {
		// Looks up a factory only when none was configured; an explicitly set one is kept.
		if (getDistributedLockFactory() == null) {
			Assert.state(this.beanFactory != null, "distributedLockFactory or BeanFactory must be set on distributedLock aspect");
			try {
				// A lookup by type needs exactly one candidate or a primary one; zero or several
				// candidates become an IllegalStateException with the guidance below.
				setDistributedLockFactory(this.beanFactory.getBean(DistributedLockFactory.class));
			} catch (NoUniqueBeanDefinitionException ex) {
				throw new IllegalStateException("No DistributedLockFactory specified, " +
						"and no unique bean of type DistributedLockFactory found. " +
						"Mark one as primary or declare a specific DistributedLockFactory to use.");
			} catch (NoSuchBeanDefinitionException ex) {
				throw new IllegalStateException("No DistributedLockFactory specified, " +
						"and no bean of type DistributedLockFactory found. " +
						"Register a DistributedLockFactory bean or remove the @EnableDistributedLocking annotation from your configuration.");
			}
		}

		// The flag is set after the factory is resolved, so the default factory exists before
		// execute starts locking.
		this.initialized = true;
	}


	/**
	 * Convenience method to return a String representation of this Method
	 * for use in logging. Can be overridden in subclasses to provide a
	 * different identifier for the given method.
	 * @param method the method we're interested in
	 * @param targetClass class the method is on
	 * @return log message identifying this method
	 * @see org.springframework.util.ClassUtils#getQualifiedMethodName
	 */
	protected String methodIdentification(Method method, Class<?> targetClass) {
		// Resolves an interface method to the target class's implementation so the logged name
		// shows the actual class, e.g. an interface method OrderService.place logs as
		// OrderServiceImpl.place.
		Method specificMethod = ClassUtils.getMostSpecificMethod(method, targetClass);
		return ClassUtils.getQualifiedMethodName(specificMethod);
	}
	
	protected DistributedLockOperationContext getOperationContext(DistributedLockOperation operation, Method method, Object[] args, Object target, Class<?> targetClass) {
		// The cached metadata is shared across calls; the context adds this call's arguments and
		// target.
		DistributedLockOperationMetadata metadata = getDistributedLockOperationMetadata(operation, method, targetClass);
		return new DistributedLockOperationContext(metadata, args, target);
	}
	
	protected DistributedLockOperationMetadata getDistributedLockOperationMetadata(DistributedLockOperation operation, Method method, Class<?> targetClass) {
		// The key combines the operation with the method and target class, so the same method on
		// two target classes gets separate metadata.
		DistributedLockOperationCacheKey cacheKey = new DistributedLockOperationCacheKey(operation, method, targetClass);
		DistributedLockOperationMetadata metadata = this.metadataCache.get(cacheKey);
		
		if (metadata == null) {
			KeyGenerator operationKeyGenerator;
			// A non-empty keyGenerator name on the operation selects a named bean; otherwise the
			// aspect's default generator applies.
			if (StringUtils.hasText(operation.getKeyGenerator())) {
				operationKeyGenerator = getBean(operation.getKeyGenerator(), KeyGenerator.class);
			} else {
				operationKeyGenerator = getKeyGenerator();
			}
			DistributedLockFactory operationDistributedLockFactory;
			// The lock factory is chosen the same way; here the default must exist, and a call
			// that finds none fails with IllegalStateException.
			if (StringUtils.hasText(operation.getDistributedLockFactory())) {
				operationDistributedLockFactory = getBean(operation.getDistributedLockFactory(), DistributedLockFactory.class);
			} else {
				operationDistributedLockFactory = getDistributedLockFactory();
				Assert.state(operationDistributedLockFactory != null, "No DistributedLockFactory set");
			}
			metadata = new DistributedLockOperationMetadata(operation, method, targetClass,
					operationKeyGenerator, operationDistributedLockFactory);
			this.metadataCache.put(cacheKey, metadata);
		}
		return metadata;
	}
	
	/**
	 * Return the bean with the given name from the {@link BeanFactory}.
	 */
	protected <T> T getBean(String beanName, Class<T> expectedType) {
		// Named beans can be resolved only after setBeanFactory has been called.
		if (this.beanFactory == null) {
			throw new IllegalStateException(
					"BeanFactory must be set on distributedLock aspect for " +
					expectedType.getSimpleName() + " retrieval");
		}
		// Matches a bean of the expected type by qualifier or by bean name.
		return BeanFactoryAnnotationUtils.qualifiedBeanOfType(this.beanFactory, expectedType, beanName);
	}
	
	protected void clearMetadataCache() {
		// Both caches are dropped together, so key expressions and resolved beans are rebuilt on
		// the next call.
		this.metadataCache.clear();
		this.evaluator.clear();
	}
	
	@Nullable
	protected Object execute(DistributedLockOperationInvoker invoker, Object target, Method method, Object[] args) {
		// Only apply locking once the aspect is fully initialized.
		if (this.initialized) {
			// The class behind any proxy is used, so the operation lookup and the metadata are
			// keyed by the implementation class.
			Class<?> targetClass = getTargetClass(target);
			DistributedLockOperationSource distributedLockOperationSource = getDistributedLockOperationSource();
			if (distributedLockOperationSource != null) {
				// A null operation means the method is not lockable, and the call falls through to
				// a plain invoke.
				DistributedLockOperation operation = distributedLockOperationSource.getDistributedLockOperation(method, targetClass);
				if (operation != null) {
					return execute(invoker, method,
							getOperationContext(operation, method, args, target, targetClass));
				}
			}
		}
		// Reached before initialization, without an operation source, or for methods with no lock
		// operation.
		return invoker.invoke();
	}
	
	/**
	 * Execute the underlying operation and return the result of the invocation.
	 * @param invoker the invoker handling the operation being locked
	 * @return the result of the invocation
	 * @see DistributedLockOperationInvoker#invoke()
	 */
	protected Object invokeOperation(DistributedLockOperationInvoker invoker) {
		return invoker.invoke();
	}
	
	private Class<?> getTargetClass(Object target) {
		// ultimateTargetClass unwraps nested proxies and falls back to the object's own class when
		// it is not a proxy.
		return AopProxyUtils.ultimateTargetClass(target);
	}
	
	/*
	 * 加锁
	 */
	@Nullable
	private Object execute(final DistributedLockOperationInvoker invoker, Method method, DistributedLockOperationContext context) {
		// A new DistributedLock is created on each call from the resolved key; the factory decides
		// what backs it.
		DistributedLock distributedLock = getDistributedLock(context);
		// Passes the operation's time and unit to tryLock; only a true result lets the method run.
		boolean locked = distributedLock.tryLock(context.getOperation().getTime(), context.getOperation().getUnit());
		try {
			if(locked) {
				Object returnValue = invokeOperation(invoker);
				// A method declared to return Optional gets the value unchanged; for any other
				// method an Optional result is unwrapped to its content, or to null when empty.
				return method.getReturnType() == Optional.class ? returnValue : unwrapReturnValue(returnValue);
			} else {
				// When the lock is not obtained, the target method is not invoked and null is
				// returned after the finally block.
				logger.warn("try lock " + distributedLock.getName() + " failed");
			}
		}catch (Exception e) {
			// The exception's cause goes to rethrowRuntimeException, which rethrows
			// RuntimeException and Error as they are and wraps other throwables in
			// UndeclaredThrowableException.
			ReflectionUtils.rethrowRuntimeException(e.getCause());
		}finally {
			// Runs after a completed call, after a failed tryLock and after an exception.
			distributedLock.unLock();
		}
		// Reached when the lock was not obtained.
		return null;
	}
	
	private DistributedLock getDistributedLock(DistributedLockOperationContext context) {
		// Key derivation may throw IllegalArgumentException before any lock is created.
		LockResource lockResource = generateKey(context);
		DistributedLockFactory distributedLockFactory = context.getDistributedLockFactory();
		return distributedLockFactory.create(lockResource);
	}
	
	private LockResource generateKey(DistributedLockOperationContext context) {
		// A null key, whether an expression evaluated to null or a generator returned null, is
		// rejected instead of being used as a lock resource.
		LockResource key = context.generateKey();
		if (key == null) {
			throw new IllegalArgumentException("Null key returned for distributedLock operation (maybe you are " +
					"using named params on classes without debug info?) " + context.metadata.operation);
		}
		if (logger.isTraceEnabled()) {
			logger.trace("Computed lock key '" + key + "' for operation " + context.metadata.operation);
		}
		return key;
	}
	
	@Nullable
	private Object unwrapReturnValue(Object returnValue) {
		// Optional.of(x) becomes x, Optional.empty() becomes null, and values that are not
		// Optional pass through.
		return ObjectUtils.unwrapOptional(returnValue);
	}
	
	/**
	 * Per-method data that is resolved once and cached: the operation, the resolved methods, the
	 * evaluator key, and the chosen key generator and lock factory.
	 */
	protected static class DistributedLockOperationMetadata {

		private final DistributedLockOperation operation;

		private final Method method;

		private final Class<?> targetClass;

		private final Method targetMethod;

		private final AnnotatedElementKey methodKey;

		private final KeyGenerator keyGenerator;

		private final DistributedLockFactory distributedLockFactory;

		public DistributedLockOperationMetadata(DistributedLockOperation operation, Method method, Class<?> targetClass,
				KeyGenerator keyGenerator, DistributedLockFactory distributedLockFactory) {

			this.operation = operation;
			// Bridge methods generated for generics are resolved to the declared method, so its
			// parameters and varargs flag are the real ones.
			this.method = BridgeMethodResolver.findBridgedMethod(method);
			this.targetClass = targetClass;
			// Outside JDK dynamic proxy classes, the implementation method on the target class is
			// used; for a proxy class the bridged method itself is kept.
			this.targetMethod = (!Proxy.isProxyClass(targetClass) ?
					AopUtils.getMostSpecificMethod(method, targetClass) : this.method);
			// Passed to the evaluator with each key expression to identify this method.
			this.methodKey = new AnnotatedElementKey(this.targetMethod, targetClass);
			this.keyGenerator = keyGenerator;
			this.distributedLockFactory = distributedLockFactory;
		}
	}
	
	/**
	 * Non-static, so it can reach the outer aspect's evaluator and beanFactory when it evaluates
	 * keys; one instance is created per call.
	 */
	protected class DistributedLockOperationContext {
		private final DistributedLockOperationMetadata metadata;
		private final Object[] args;
		private final Object target;
		private final DistributedLockFactory distributedLockFactory;

		public DistributedLockOperationContext(DistributedLockOperationMetadata metadata, Object[] args, Object target) {
			this.metadata = metadata;
			// Varargs are flattened so the key generator and key expressions see each variadic
			// value as a separate argument.
			this.args = extractArgs(metadata.method, args);
			this.target = target;
			this.distributedLockFactory = metadata.distributedLockFactory;
		}

		public DistributedLockOperation getOperation() {
			return metadata.operation;
		}

		public Object getTarget() {
			return target;
		}

		public Method getMethod() {
			return metadata.method;
		}

		public Object[] getArgs() {
			return args;
		}

		private Object[] extractArgs(Method method, Object[] args) {
			if (!method.isVarArgs()) {
				return args;
			}
			// Example: for m(String a, int... b) called with ["x", int[]{1, 2}], the last element
			// becomes [1, 2] and the result is ["x", 1, 2]. ObjectUtils.toObjectArray boxes
			// primitive arrays and turns null into an empty array.
			Object[] varArgs = ObjectUtils.toObjectArray(args[args.length - 1]);
			Object[] combinedArgs = new Object[args.length - 1 + varArgs.length];
			System.arraycopy(args, 0, combinedArgs, 0, args.length - 1);
			System.arraycopy(varArgs, 0, combinedArgs, args.length - 1, varArgs.length);
			return combinedArgs;
		}

		@Nullable
		protected LockResource generateKey() {
			Object key = null;
			
			// A non-empty key expression takes precedence over the key generator.
			if (StringUtils.hasText(metadata.operation.getKey())) {
				EvaluationContext evaluationContext = createEvaluationContext();
				key = evaluator.key(metadata.operation.getKey(), metadata.methodKey, evaluationContext);
			} else {
				// The generator receives the flattened arguments.
				key = this.metadata.keyGenerator.generate(this.target, this.metadata.method, this.args);
			}
			
			// The key's string form is attached to the operation's lock resource through
			// SimpleLockResource.of; a null key stays null so the aspect's generateKey can reject
			// it.
			return key == null ? null : new SimpleLockResource(metadata.operation.getLockResource()).of(key.toString());
		}

		private EvaluationContext createEvaluationContext() {
			// Passes the lock factory, arguments, target, both method views and the bean factory
			// to the evaluator.
			return evaluator.createEvaluationContext(this.distributedLockFactory,this.metadata.method, this.args, this.target, this.metadata.targetClass, this.metadata.targetMethod, beanFactory);
		}
		
	    protected DistributedLockFactory getDistributedLockFactory() {
	    	return distributedLockFactory;
	    }
		
	}
	
	/**
	 * Metadata cache key; two keys are equal only when both the operation and the method and
	 * target-class key match.
	 */
	private static final class DistributedLockOperationCacheKey implements Comparable<DistributedLockOperationCacheKey> {

		private final DistributedLockOperation distributedLockOperation;

		private final AnnotatedElementKey methodCacheKey;

		private DistributedLockOperationCacheKey(DistributedLockOperation distributedLockOperation, Method method, Class<?> targetClass) {
			this.distributedLockOperation = distributedLockOperation;
			this.methodCacheKey = new AnnotatedElementKey(method, targetClass);
		}

		@Override
		public boolean equals(@Nullable Object other) {
			if (this == other) {
				return true;
			}
			if (!(other instanceof DistributedLockOperationCacheKey)) {
				return false;
			}
			DistributedLockOperationCacheKey otherKey = (DistributedLockOperationCacheKey) other;
			return (this.distributedLockOperation.equals(otherKey.distributedLockOperation) &&
					this.methodCacheKey.equals(otherKey.methodCacheKey));
		}

		@Override
		public int hashCode() {
			// Combines the two parts with the usual multiplier of 31, consistent with equals.
			return (this.distributedLockOperation.hashCode() * 31 + this.methodCacheKey.hashCode());
		}

		@Override
		public String toString() {
			return this.distributedLockOperation + " on " + this.methodCacheKey;
		}

		@Override
		public int compareTo(DistributedLockOperationCacheKey other) {
			// Orders by operation name first, then by method key.
			int result = this.distributedLockOperation.getName().compareTo(other.distributedLockOperation.getName());
			if (result == 0) {
				result = this.methodCacheKey.compareTo(other.methodCacheKey);
			}
			return result;
		}
	}
}
