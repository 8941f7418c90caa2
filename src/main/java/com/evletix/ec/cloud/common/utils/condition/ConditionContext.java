/*
 * Wraps an argument with named variables; conditions whose supportContext is false receive only
 * getArg.
 */
package com.evletix.ec.cloud.common.utils.condition;

import java.util.Map;

public interface ConditionContext {
    Object getArg();

    Map<String, Object> getVars();
}
