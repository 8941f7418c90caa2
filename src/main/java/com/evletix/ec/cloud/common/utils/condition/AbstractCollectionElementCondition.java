/*
 * Base for collection conditions that carry a second Condition, elementCondition, which the
 * constructor requires to be non-null.
 */
package com.evletix.ec.cloud.common.utils.condition;

import org.springframework.util.Assert;

public abstract class AbstractCollectionElementCondition extends AbstractCollectionCondition {
    protected Condition elementCondition;

    protected AbstractCollectionElementCondition(Condition elementCondition) {
        Assert.notNull(elementCondition, "Element condition cannot be null");
        this.elementCondition = elementCondition;
    }
}
