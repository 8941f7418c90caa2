/*
 * Defines the fixed bean names under which the distributed-lock advisor and aspect are registered,
 * as plain string constants for configuration code.
 */
package com.evletix.ec.cloud.common.distributedlock.config;

public abstract class DistributedLockManagementConfigUtils {

	/**
	 * The bean name of the internally managed distributedLock advisor.
	 */
	public static final String DISTRIBUTED_LOCK_ADVISOR_BEAN_NAME = "com.evletix.ec.cloud.common.distributedlock.config.internalDistributedLockAdvisor";
	public static final String DISTRIBUTED_LOCK_ASPECT_BEAN_NAME = "com.evletix.ec.cloud.common.distributedlock.config.internalDistributedLockAspect";
	
}
