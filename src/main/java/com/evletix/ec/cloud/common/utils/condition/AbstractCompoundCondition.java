/*
 * Base for conditions built from several child conditions. Both constructors end in the array one,
 * which rejects a null or empty array with IllegalArgumentException.
 */
package com.evletix.ec.cloud.common.utils.condition;

import java.util.Collection;

import org.springframework.util.Assert;

/**
 * 由多个Condition组合而成的Condition
 */
public abstract class AbstractCompoundCondition extends AbstractCondition {
    protected Condition[] conditions;

    protected AbstractCompoundCondition(Condition[] conditions) {
        Assert.notEmpty(conditions, "Conditions cannot be empty");
        this.conditions = conditions;
    }

    protected AbstractCompoundCondition(Collection<Condition> conditions) {
        // Copies the collection into a new array first; a null collection throws
        // NullPointerException here, before the emptiness check.
        this(conditions.toArray(new Condition[0]));
    }
}
