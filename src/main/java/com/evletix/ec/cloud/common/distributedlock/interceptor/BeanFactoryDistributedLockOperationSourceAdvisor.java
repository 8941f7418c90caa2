package com.evletix.ec.cloud.common.distributedlock.interceptor;

import org.springframework.aop.ClassFilter;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractBeanFactoryPointcutAdvisor;
import org.springframework.lang.Nullable;

/**
 * Advisor whose pointcut takes its operation source from the setter below.
 */
public class BeanFactoryDistributedLockOperationSourceAdvisor extends AbstractBeanFactoryPointcutAdvisor {

	@Nullable
	private DistributedLockOperationSource distributedLockOperationSource;

	private final DistributedLockOperationSourcePointcut pointcut = new DistributedLockOperationSourcePointcut() {
		@Override
		@Nullable
		protected DistributedLockOperationSource getDistributedLockOperationSource() {
			// The source is read on each call, so it may be set after the pointcut is built. It is
			// null until then.
			return BeanFactoryDistributedLockOperationSourceAdvisor.this.distributedLockOperationSource;
		}
	};

	/**
	 * Set the distributed lock operation source which is used to find distributed lock
	 * attributes. This should usually be identical to the source reference
	 * set on the distributed lock interceptor itself.
	 */
	public void setDistributedLockOperationSource(DistributedLockOperationSource distributedLockOperationSource) {
		this.distributedLockOperationSource = distributedLockOperationSource;
	}

	/**
	 * Set the {@link ClassFilter} to use for this pointcut.
	 */
	public void setClassFilter(ClassFilter classFilter) {
		this.pointcut.setClassFilter(classFilter);
	}

	@Override
	public Pointcut getPointcut() {
		return this.pointcut;
	}

}
