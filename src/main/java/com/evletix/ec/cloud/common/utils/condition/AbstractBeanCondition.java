/*
 * Base for conditions that inspect an object's properties: check wraps the argument in a Spring
 * BeanWrapperImpl and hands it to checkBean, whose result becomes the condition's result.
 */
package com.evletix.ec.cloud.common.utils.condition;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 对象验证
 */
public abstract class AbstractBeanCondition extends AbstractCondition {
    @Override
    protected void beforeChecked(Object arg) {
        super.beforeChecked(arg);
    }

    @Override
    protected final boolean doCheck(Object arg) {
        return this.checkBean(new BeanWrapperImpl(arg));
    }

    /**
     * 验证对象
     *
     * @param beanWrapper BeanWrapperImpl 对象
     * @return 返回验证结果(为真则表示验证通过)
     */
    protected abstract boolean checkBean(BeanWrapper beanWrapper);
}
