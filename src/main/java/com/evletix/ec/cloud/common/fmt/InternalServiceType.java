/*
 * Supplies the single service type used to tag internal API failures: system code INTERNAL_API,
 * with prepend set to false.
 */
package com.evletix.ec.cloud.common.fmt;

import com.evletix.ec.cloud.common.exception.ServiceType;

public enum InternalServiceType implements ServiceType {

    INTERNAL_API("INTERNAL_API", false);

    private String systemCode;
    private boolean prepend;

    InternalServiceType(String systemCode, boolean prepend) {
        this.systemCode = systemCode;
        this.prepend = prepend;
    }

    @Override
    public String getSystemCode() {
        return systemCode;
    }

    @Override
    public boolean isPrepend() {
        return prepend;
    }
}
