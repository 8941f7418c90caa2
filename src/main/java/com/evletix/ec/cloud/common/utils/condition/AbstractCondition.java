/*
 * Template for all conditions: check unwraps a ConditionContext to its argument unless
 * supportContext is true, runs the beforeChecked guard, and then returns doCheck's answer, while
 * and/or delegate combining to Conditions.
 */
package com.evletix.ec.cloud.common.utils.condition;

public abstract class AbstractCondition implements Condition {
    @Override
    public final boolean check(Object arg) throws ConversionException {
        if (arg instanceof ConditionContext && !this.supportContext()) {
            arg = ((ConditionContext) arg).getArg();
        }

        this.beforeChecked(arg);
        return this.doCheck(arg);
    }

    protected abstract boolean doCheck(Object arg);

    /**
     * The default guard accepts everything; subclasses override it to throw
     * IllegalArgumentException before doCheck casts the argument.
     */
    protected void beforeChecked(Object arg) throws IllegalArgumentException {
    }

    public Condition and(Condition condition) {
        return Conditions.and(this, condition);
    }

    public Condition or(Condition condition) {
        return Conditions.or(this, condition);
    }

    public boolean supportContext() {
        return false;
    }
}
