/*
 * Logs calls to methods annotated with Log. Before the call it reuses the thread's log record, or
 * creates one and marks it with the Aspect save point, then fills base info. After a return or a
 * throw it passes the outcome to the processor. It saves only records that carry the Aspect save
 * point, so a record owned by the interceptor waits for its afterCompletion.
 */
package com.evletix.ec.cloud.common.log;

import com.evletix.ec.cloud.common.core.ContextUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

@Aspect
@Order(Ordered.LOWEST_PRECEDENCE)
public class LogAspect {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogAspect.class);

    @Pointcut("@annotation(com.evletix.ec.cloud.common.log.Log)")
    public void pointcut() {

    }

    @Before("pointcut()")
    public void before(JoinPoint joinPoint) {
        LOGGER.debug("Before log advice executing...");
        LogInfo logInfo = LogUtils.current(false);
        if (logInfo == null) {
            // Only a record created here gets the Aspect save point, which later tells logError
            // that this advice must save it.
            logInfo = LogUtils.current(true);
            logInfo.setSavePoint(LogInfo.SavePoint.Aspect);
        }
        LogUtils.logProcessor().before(logInfo, ContextUtils.get());
    }

    @AfterReturning("pointcut()")
    public void afterReturning(JoinPoint joinPoint) {
        LOGGER.debug("Before afterReturning advice executing...");
        // A null throwable means a normal return, so the success flag and error fields are kept.
        logError(null);
    }

    @AfterThrowing(value = "pointcut()", throwing = "ex")
    public void afterThrowing(JoinPoint joinPoint, Exception ex) {
        LOGGER.debug("Before afterThrowing advice executing...");
        logError(ex);
    }

    private void logError(Throwable t) {
        try {
            LogInfo log = LogUtils.current(false);
            if (log != null) {
                LogUtils.logProcessor().after(log, ContextUtils.get(), t);

                if (log.getSavePoint() == LogInfo.SavePoint.Aspect) {
                    LogUtils.save();
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed so that logging never changes the advised method's
            // result or exception.
            LOGGER.warn("Failed to save log", e);
        }
    }

}
