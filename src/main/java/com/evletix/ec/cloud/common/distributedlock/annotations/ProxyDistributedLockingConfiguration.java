/*
 * Registers the proxy-mode infrastructure: one annotation-based operation source, an interceptor
 * wired with the configurer's suppliers, and an advisor that pairs the two under the fixed bean
 * name. The advisor's order comes from the EnableDistributedLocking attributes captured by the
 * parent class.
 */
package com.evletix.ec.cloud.common.distributedlock.annotations;

import com.evletix.ec.cloud.common.distributedlock.config.DistributedLockManagementConfigUtils;
import com.evletix.ec.cloud.common.distributedlock.interceptor.AnnotationDistributedLockOperationSource;
import com.evletix.ec.cloud.common.distributedlock.interceptor.BeanFactoryDistributedLockOperationSourceAdvisor;
import com.evletix.ec.cloud.common.distributedlock.interceptor.DistributedLockInterceptor;
import com.evletix.ec.cloud.common.distributedlock.interceptor.DistributedLockOperationSource;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Role;

@Configuration
@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
public class ProxyDistributedLockingConfiguration extends AbstractDistributedLockingConfiguration {

    @Bean(name = DistributedLockManagementConfigUtils.DISTRIBUTED_LOCK_ADVISOR_BEAN_NAME)
    @Role(BeanDefinition.ROLE_INFRASTRUCTURE)
    public BeanFactoryDistributedLockOperationSourceAdvisor distributedLockAdvisor() {
        BeanFactoryDistributedLockOperationSourceAdvisor advisor = new BeanFactoryDistributedLockOperationSourceAdvisor();
        // Calls to other @Bean methods inside a @Configuration class are routed through Spring's
        // proxy, so the advisor and the interceptor share the same operation source instance.
        advisor.setDistributedLockOperationSource(distributedLockOperationSource());
        advisor.setAdvice(distributedLockInterceptor());
        // When no annotation attributes were stored, setOrder is skipped and the advisor keeps the
        // order it already has.
        if (this.enableDistributedLocking != null) {
            advisor.setOrder(this.enableDistributedLocking.getNumber("order"));
        }

        return advisor;
    }

    @Bean
    @Role(BeanDefinition.ROLE_INFRASTRUCTURE)
    public DistributedLockOperationSource distributedLockOperationSource() {
        return new AnnotationDistributedLockOperationSource();
    }

    @Bean
    @Role(BeanDefinition.ROLE_INFRASTRUCTURE)
    public DistributedLockInterceptor distributedLockInterceptor() {
        DistributedLockInterceptor interceptor = new DistributedLockInterceptor();
        // Passes the suppliers, not their values; both are null when no
        // DistributedLockingConfigurer bean exists.
        interceptor.configure(keyGenerator, distributedLockFactory);
        interceptor.setDistributedLockOperationSource(distributedLockOperationSource());
        return interceptor;
    }
}
