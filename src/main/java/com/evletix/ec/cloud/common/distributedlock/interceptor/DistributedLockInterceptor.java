/*
 * Adapts the aspect to AOP Alliance interception: each intercepted call becomes an invoker, which
 * is passed to execute together with the target, method and arguments.
 */
package com.evletix.ec.cloud.common.distributedlock.interceptor;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.lang.Nullable;

public class DistributedLockInterceptor extends DistributedLockAspectSupport implements MethodInterceptor, Serializable{
	
	@Override
	@Nullable
	public Object invoke(final MethodInvocation invocation) throws Throwable {
		Method method = invocation.getMethod();
		// Any Throwable from proceed() is wrapped in ThrowableWrapper, and the catch below
		// rethrows the original.
		DistributedLockOperationInvoker aopAllianceInvoker = () -> {
			try {
				return invocation.proceed();
			} catch (Throwable ex) {
				throw new DistributedLockOperationInvoker.ThrowableWrapper(ex);
			}
		};
		try {
			return execute(aopAllianceInvoker, invocation.getThis(), method, invocation.getArguments());
		} catch (DistributedLockOperationInvoker.ThrowableWrapper th) {
			throw th.getOriginal();
		}
	}

}
