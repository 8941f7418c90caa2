/*
 * Base for range conditions on Comparable values: the type guard rejects arguments that are not
 * Comparable, and doCheck passes the value, together with the comparator given at construction, to
 * checkRange.
 */
package com.evletix.ec.cloud.common.utils.condition;

import java.util.Comparator;

import org.springframework.util.Assert;

public abstract class AbstractRangeCondition extends AbstractTypeCheckCondition {
    /**
     * Required to be non-null, and shared by every check this instance performs.
     */
    private Comparator<Comparable<?>> comparator;

    public AbstractRangeCondition(Comparator<Comparable<?>> comparator) {
        super(Comparable.class);
        Assert.notNull(comparator, "Comparator cannot be null");
        this.comparator = comparator;
    }

    @Override
    protected final boolean doCheck(Object bean) {
        return this.checkRange((Comparable<?>) bean, this.comparator);
    }

    protected abstract boolean checkRange(Comparable<?> comparable, Comparator<Comparable<?>> comparator);
}
