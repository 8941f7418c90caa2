/*
 * Steps of one log record: newLog creates it, preHandle and before fill it, after and
 * afterCompletion record the outcome, and save stores it.
 */
package com.evletix.ec.cloud.common.log;

public interface LogProcessor<Log extends LogInfo> {

    Log newLog();

    /**
     * Saving a log information
     */
    void save(Log logInfo);

    void preHandle(Log logInfo, Object handler);

    void before(Log logInfo, Object handler);

    void after(Log logInfo, Object result, Throwable t);

    void afterCompletion(Log logInfo, Object handler, Throwable t);

}
