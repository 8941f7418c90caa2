/*
 * Supplies a service's system code and a prepend flag.
 */
package com.evletix.ec.cloud.common.exception;

public interface ServiceType {

    String getSystemCode();

    boolean isPrepend();
}
