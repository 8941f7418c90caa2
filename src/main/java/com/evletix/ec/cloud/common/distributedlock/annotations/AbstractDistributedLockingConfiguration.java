/*
 * Collects the settings shared by distributed-locking configurations. Spring passes in the
 * importing class's metadata, from which the EnableDistributedLocking attributes are stored.
 * Spring also injects at most one DistributedLockingConfigurer, whose lock factory and key
 * generator are exposed to subclasses as suppliers.
 */
package com.evletix.ec.cloud.common.distributedlock.annotations;

import com.evletix.ec.cloud.common.distributedlock.DistributedLockFactory;
import com.evletix.ec.cloud.common.distributedlock.interceptor.KeyGenerator;

import java.util.Collection;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportAware;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.lang.Nullable;
import org.springframework.util.CollectionUtils;

@Configuration
public class AbstractDistributedLockingConfiguration implements ImportAware {

    @Nullable
    protected AnnotationAttributes enableDistributedLocking;

    @Nullable
    protected Supplier<DistributedLockFactory> distributedLockFactory;

    @Nullable
    protected Supplier<KeyGenerator> keyGenerator;

    @Override
    public void setImportMetadata(AnnotationMetadata importMetadata) {
        // The false flag keeps class-valued attributes as Class objects; when the annotation is
        // absent the lookup yields null, which fails below.
        this.enableDistributedLocking = AnnotationAttributes.fromMap(
                importMetadata.getAnnotationAttributes(EnableDistributedLocking.class.getName(), false));
        if (this.enableDistributedLocking == null) {
            throw new IllegalArgumentException(
                    "@EnableDistributedLocking is not present on importing class " + importMetadata.getClassName());
        }
    }

    @Autowired(
            required = false
    )
    void setConfigurers(Collection<DistributedLockingConfigurer> configurers) {
        // With no configurer bean, the two supplier fields stay null.
        if (CollectionUtils.isEmpty(configurers)) {
            return;
        } else if (configurers.size() > 1) {
            // Two or more configurers make injection fail with this exception.
            throw new IllegalStateException(configurers.size()
                    + " implementations of DistributedLockingConfigurer were found when only 1 was expected. Refactor the configuration such that DistributedLockingConfigurer is implemented only once or not at all.");
        } else {
            DistributedLockingConfigurer configurer = configurers.iterator().next();
            this.useDistributedLockingConfigurer(configurer);
        }
    }

    protected void useDistributedLockingConfigurer(DistributedLockingConfigurer config) {
        // Bound method references: the configurer is captured now, but its methods run on each
        // get(), so results are not cached and may be null.
        this.distributedLockFactory = config::distributedLockFactory;
        this.keyGenerator = config::keyGenerator;
    }
}
