/*
 * Base for conditions restricted to given classes: beforeChecked accepts the argument when any
 * listed type is assignable from its runtime class, so subclasses of those types pass too.
 */
package com.evletix.ec.cloud.common.utils.condition;

import java.util.Arrays;

public abstract class AbstractTypeCheckCondition extends AbstractCondition {
    private Class<?>[] types;

    public AbstractTypeCheckCondition(Class<?> type) {
        this(new Class[]{type});
    }

    public AbstractTypeCheckCondition(Class<?>[] types) {
        this.types = types;
    }

    protected void beforeChecked(Object arg) {
        for (int i = 0; i < this.types.length; ++i) {
            if (this.types[i].isAssignableFrom(arg.getClass())) {
                return;
            }
        }

        // For example, with types {Date, Calendar}, a GregorianCalendar passes the loop, while a
        // String reaches this throw.
        throw new IllegalArgumentException("can only validation values of the following types: " +
                Arrays.asList(this.types));
    }
}
