/*
 * Contract for creating a third-party call's log entry, filling it before and after the call, and
 * saving it.
 */
package com.evletix.ec.cloud.common.thirdaccess;

public interface ThirdAccessLogProcessor<Log extends ThirdAccessLogInfo> {

    Log newLog();

    void save(Log log);

    void before(Log logInfo, Object request);

    void after(Log logInfo, Object response, Throwable th);
}
