/*
 * Chooses the configuration classes that @EnableDistributedLocking imports, based on its advice
 * mode.
 */
package com.evletix.ec.cloud.common.distributedlock.annotations;

import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.AdviceModeImportSelector;
import org.springframework.context.annotation.AutoProxyRegistrar;
import org.springframework.lang.Nullable;

/**
 * 根据 {@link EnableDistributedLocking#mode()} 选择分布式锁的配置, 目前仅支持PROXY模式
 */
public class DistributedLockConfigurationSelector extends AdviceModeImportSelector<EnableDistributedLocking> {

    @Override
    @Nullable
    public String[] selectImports(AdviceMode adviceMode) {
        // Only PROXY yields imports: auto-proxy registration plus the proxy locking configuration.
        // For any other mode null is returned, and AdviceModeImportSelector then fails startup
        // with IllegalArgumentException.
        if (adviceMode == AdviceMode.PROXY) {
            return new String[]{AutoProxyRegistrar.class.getName(), ProxyDistributedLockingConfiguration.class.getName()};
        }
        return null;
    }
}
