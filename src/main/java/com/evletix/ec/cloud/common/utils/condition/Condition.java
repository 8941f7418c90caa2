/*
 * Contract for predicates over any argument that can be combined with and/or.
 */
package com.evletix.ec.cloud.common.utils.condition;

public interface Condition {
    boolean check(Object arg);

    Condition and(Condition condition);

    Condition or(Condition condition);

    boolean supportContext();
}
