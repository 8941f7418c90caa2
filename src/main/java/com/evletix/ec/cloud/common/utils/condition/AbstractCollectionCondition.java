/*
 * Base for conditions over arrays or Collections: beforeChecked rejects any other argument, then
 * doCheck routes the argument to checkArray or checkCollection.
 */
package com.evletix.ec.cloud.common.utils.condition;

import java.util.Collection;

public abstract class AbstractCollectionCondition extends AbstractCondition {
    protected void beforeChecked(Object arg) {
        super.beforeChecked(arg);
        // This rejection runs before doCheck, so the Collection cast in doCheck's else branch
        // always holds.
        if (!(arg instanceof Collection) && !arg.getClass().isArray()) {
            throw new IllegalArgumentException(this.getClass().getName() + " can only check collection, iterators," +
                    " or arrays");
        }
    }

    @Override
    protected final boolean doCheck(Object arg) {
        // Arrays are passed as a plain Object because primitive arrays such as int[] are not
        // Object[], so subclasses must handle any component type.
        if (arg.getClass().isArray()) {
            return this.checkArray(arg);
        } else {
            return this.checkCollection((Collection<?>) arg);
        }
    }

    protected abstract boolean checkArray(Object array);

    protected abstract boolean checkCollection(Collection<?> collection);
}
