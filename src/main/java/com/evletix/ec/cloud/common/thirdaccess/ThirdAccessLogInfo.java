/*
 * Extends the request log entry with details of a call made to a third-party system: the invoked
 * method, the target system, address, API name and host code. It inherits init(), record() and the
 * shared collections from LogInfo, so the same timing and ordering rules apply. toString() appends
 * these fields to the parent's text.
 */
package com.evletix.ec.cloud.common.thirdaccess;

import com.evletix.ec.cloud.common.log.LogInfo;

/**
 * 第三方访问日志信息
 */
public class ThirdAccessLogInfo extends LogInfo {

    private static final long serialVersionUID = 1L;

    /**
     * 调用的方法, 类名#方法名
     */
    private String method;
    private String requestSystem;
    private String requestAddress;
    private String requestApiName;
    private String requestHostCode;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRequestSystem() {
        return requestSystem;
    }

    public void setRequestSystem(String requestSystem) {
        this.requestSystem = requestSystem;
    }

    public String getRequestAddress() {
        return requestAddress;
    }

    public void setRequestAddress(String requestAddress) {
        this.requestAddress = requestAddress;
    }

    public String getRequestApiName() {
        return requestApiName;
    }

    public void setRequestApiName(String requestApiName) {
        this.requestApiName = requestApiName;
    }

    public String getRequestHostCode() {
        return requestHostCode;
    }

    public void setRequestHostCode(String requestHostCode) {
        this.requestHostCode = requestHostCode;
    }

    @Override
    public String toString() {
        // Produces two brace groups, such as ThirdAccessLogInfo{logNo=...}{method=...}, because
        // the parent prints the runtime class's simple name.
        return super.toString() + "{method=" + method + ", requestSystem=" + requestSystem
                + ", requestAddress=" + requestAddress + ", requestApiName=" + requestApiName
                + ", requestHostCode=" + requestHostCode + "}";
    }
}
