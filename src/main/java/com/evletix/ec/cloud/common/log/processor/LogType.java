/*
 * Lists four log sink kinds: KAFKA, RABBIT, JDBC and NONE.
 */
package com.evletix.ec.cloud.common.log.processor;

public enum LogType {
    KAFKA, RABBIT, JDBC, NONE
}
