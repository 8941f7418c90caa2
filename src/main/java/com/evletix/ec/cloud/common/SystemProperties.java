/*
 * Mutable holder for a system's code, name and host name; it is filled through setters and shared
 * as a single bean by logging and exception handling.
 */
package com.evletix.ec.cloud.common;

/**
 * 系统配置信息
 */
public class SystemProperties {

    /**
     * 系统编码
     */
    private String systemCode;

    /**
     * 系统名称
     */
    private String systemName;

    /**
     * 主机名称
     */
    private String hostName;

    public String getSystemCode() {
        return systemCode;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
}
