/*
 * Resolves the trace number for the current thread by checking, in order, an explicitly set value,
 * the shared Context, the SkyWalking trace id, and finally a freshly generated UUID62.
 */
package com.evletix.ec.cloud.common.utils.trace;

import com.evletix.ec.cloud.common.core.Context;
import com.evletix.ec.cloud.common.core.ContextUtils;
import com.evletix.ec.cloud.common.utils.id.UUID62;

import org.apache.skywalking.apm.toolkit.trace.TraceContext;
import org.springframework.util.StringUtils;

public class TraceUtils {
    /**
     * Inheritable, so threads started after set() see the parent's value; pooled threads keep the
     * value until remove() is called.
     */
    private static final ThreadLocal<String> TRACE_NO_THREAD_LOCAL = new InheritableThreadLocal<>();

    public static final String IGNORE_TRACES = "Ignored_Trace";

    public static String get() {
        String traceNo = TRACE_NO_THREAD_LOCAL.get();
        if (traceNo != null) {
            return traceNo;
        }

        Context context = ContextUtils.get();
        if (context != null) {
            traceNo = context.getTraceNo();
            if (traceNo != null) {
                return traceNo;
            }
        }

        traceNo = TraceContext.traceId();
        if (StringUtils.hasText(traceNo) && isRight(traceNo)) {
            return traceNo;
        }
        // The fallback is generated anew and not stored, so two calls with no other source return
        // different values.
        return UUID62.randomUUID62();
    }

    public static void set(String traceNo) {
        TRACE_NO_THREAD_LOCAL.set(traceNo);
    }

    public static void remove() {
        TRACE_NO_THREAD_LOCAL.remove();
    }

    public static boolean isRight(String traceNo) {
        return !IGNORE_TRACES.equals(traceNo);
    }
}
