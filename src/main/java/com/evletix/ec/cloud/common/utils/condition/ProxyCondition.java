/*
 * Wraps one required condition and forwards both check and context support to it; NotCondition
 * builds on this.
 */
package com.evletix.ec.cloud.common.utils.condition;

import org.springframework.util.Assert;

/**
 * 对Condition定义的一个代理
 *
 */
public class ProxyCondition extends AbstractCondition {
    private Condition condition;

    public ProxyCondition(Condition condition) {
        Assert.notNull(condition, "Condition cannot be null");
        this.condition = condition;
    }

    @Override
    public boolean supportContext() {
        // Reports the wrapped condition's flag, not its own.
        return this.condition.supportContext();
    }

    @Override
    protected boolean doCheck(Object object) {
        return this.condition.check(object);
    }
}
