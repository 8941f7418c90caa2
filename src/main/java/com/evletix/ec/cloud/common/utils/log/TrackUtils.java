/*
 * Writes debug-level trace lines for an intercepted method call. It logs one line naming the
 * thread, the declaring class and the method, then one line per argument pairing the parameter
 * name with its value, then one line for the returned result. Simple values are logged as they are
 * and other objects as JSON. Exceptions raised while tracing are swallowed and do not reach the
 * caller.
 */
package com.evletix.ec.cloud.common.utils.log;

import com.evletix.ec.cloud.common.utils.json.JsonUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.springframework.ui.Model;
import org.springframework.web.servlet.ModelAndView;

public class TrackUtils {
    private TrackUtils() {
    }

    public static void track(Logger logger, JoinPoint joinPoint, Object result) {
        try {
            // A null result ends tracing before anything is logged, so calls that return null
            // produce no trace lines at all.
            if (logger == null || joinPoint == null || result == null) {
                return;
            }

            String threadName = Thread.currentThread().getName();
            String className = joinPoint.getSignature().getDeclaringTypeName();
            String methodName = joinPoint.getSignature().getName();
            if (logger.isDebugEnabled()) {
                logger.debug("### TRACK==>::THREAD:[{}], METHOD:[{}#{}]", threadName, className, methodName);
            }

            // The cast assumes a method join point; any other signature throws ClassCastException,
            // which the outer catch absorbs. Names and values line up by index, so args[1] is
            // logged under parameterNames[1].
            String[] parameterNames = ((MethodSignature) joinPoint.getSignature()).getParameterNames();
            Object[] args = joinPoint.getArgs();
            String parameterName;
            Object parameterValue;
            for (int i = 0; i < args.length; i++) {
                parameterName = parameterNames[i];
                parameterValue = args[i];
                if (logger.isDebugEnabled()) {
                    logger.debug("### TRACK==>::METHOD:[{}], IN:[{}]==>[{}]",
                        methodName, parameterName, toString(parameterValue));
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("### TRACK==>::METHOD:[{}], OUT:[{}]", methodName, toString(result));
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private static Object toString(Object value) {
        try {
            // Returns the value untouched when it is null or a simple type, and its JSON text
            // otherwise. If serialization throws, the raw object is returned and the logger falls
            // back to its toString.
            return isUnwrapped(value) ? value : JsonUtils.writeValueAsString(value);
        } catch (Exception e) {
            // ignore
        }
        return value;
    }

    /**
     * Values matching this list are logged directly instead of being serialized, including servlet
     * request/response and Spring model objects.
     */
    private static boolean isUnwrapped(Object value) {
        if (value == null) {
            return true;
        }

        Class<?> clazz = value.getClass();
        return clazz.isPrimitive() || clazz.isAnnotation() || clazz.isEnum()
            || value instanceof Byte || value instanceof Short || value instanceof Character
            || value instanceof Boolean
            || value instanceof Integer || value instanceof Long
            || value instanceof Float || value instanceof Double
            || value instanceof String
            || value instanceof Date
            || value instanceof LocalDate || value instanceof LocalTime || value instanceof LocalDateTime
            || value instanceof BigDecimal
            || value instanceof ServletRequest || value instanceof ServletResponse
            || value instanceof Model || value instanceof ModelAndView;
    }
}
