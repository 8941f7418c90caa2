/*
 * Base for conditions over Maps: beforeChecked throws IllegalArgumentException for any argument
 * that is not a Map, so doCheck can cast it and pass it to checkMap.
 */
package com.evletix.ec.cloud.common.utils.condition;

import java.util.Map;

public abstract class AbstractMapCondition extends AbstractCondition {
    protected void beforeChecked(Object arg) {
        super.beforeChecked(arg);
        // A null argument also fails this instanceof test and is rejected here.
        if (!(arg instanceof Map)) {
            throw new IllegalArgumentException(this.getClass().getName() + " can only check map");
        }
    }

    @Override
    protected final boolean doCheck(Object arg) {
        return this.checkMap((Map) arg);
    }

    protected abstract boolean checkMap(Map<String, ?> map);
}
