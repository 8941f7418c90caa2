/*
 * Spring MVC interceptor that opens a log record for each request. preHandle creates or reuses the
 * thread's record, stamps system code, service name and host name from SystemProperties, and runs
 * the processor's preHandle. postHandle adds the view name. afterCompletion finishes and saves the
 * record only when its save point is Interceptor. Records marked with the Aspect save point are
 * left to LogAspect to save.
 */
package com.evletix.ec.cloud.common.log;

import com.evletix.ec.cloud.common.SystemProperties;
import com.evletix.ec.cloud.common.core.ContextUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.Nullable;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class LogHandlerInterceptor extends HandlerInterceptorAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogHandlerInterceptor.class);
    private final SystemProperties systemProperties;

    public LogHandlerInterceptor(SystemProperties systemProperties) {
        this.systemProperties = systemProperties;
    }

    @Override
    public boolean preHandle(HttpServletRequest request,
                             HttpServletResponse response, Object handler) throws Exception {
        LogInfo logInfo = LogUtils.current(true);
        // current(true) creates the record through the processor when the thread has none yet.
        if (logInfo != null) {
            logInfo.setSystemCode(systemProperties.getSystemCode());
            logInfo.setService(systemProperties.getSystemName());
            logInfo.setInstance(systemProperties.getHostName());
            LogUtils.logProcessor().preHandle(logInfo, ContextUtils.get());
        }
        // Always returns true, so logging never stops the handler from running.
        return true;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, @Nullable ModelAndView modelAndView) throws Exception {
        // A null ModelAndView, as for handlers that write the response themselves, adds nothing.
        if (modelAndView != null) {
            LogInfo logInfo = LogUtils.current(false);
            if (logInfo != null) {
                logInfo.additionInfo("viewName", modelAndView.getViewName());
            }
        }
    }

    @Override
    public void afterCompletion(HttpServletRequest request,
                                HttpServletResponse response,
                                Object handler, @Nullable Exception ex) throws Exception {
        try {
            LogInfo logInfo = LogUtils.current(false);
            if (logInfo != null && logInfo.getSavePoint() == LogInfo.SavePoint.Interceptor) {
                LogUtils.logProcessor().afterCompletion(logInfo, ContextUtils.get(), ex);
                // LogUtils.save clears the thread-local itself, so the pooled thread starts the
                // next request with no record.
                LogUtils.save();
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to save log", e);
            // Clears on failure too, so a half-finished record is not reused by the next request
            // on this thread.
            LogUtils.clear();
        }
    }
}
