/*
 * Peels wrapper exceptions off a throwable and returns the first one that carries meaning of its
 * own.
 */
package com.evletix.ec.cloud.common.exception;

import java.lang.reflect.InvocationTargetException;

import org.springframework.context.MessageSourceResolvable;

public class ExceptionUtil {

    private ExceptionUtil() {}

    /**
     * A MessageSourceResolvable is never treated as wrapped, so unwrapping stops there, while a
     * plain exception is wrapped only if its direct cause is resolvable.
     */
    public static boolean isWrapped(Throwable th) {
        if (th == null) {
            return false;
        }
        if (th instanceof InvocationTargetException) {
            return true;
        }
        if (!(th instanceof MessageSourceResolvable)) {
            return th.getCause() instanceof MessageSourceResolvable;
        }

        return false;
    }

    /**
     * 解包，输出第一个非包装类异常
     */
    public static Throwable unwrapThrowable(Throwable throwable) {
        // Example: an InvocationTargetException wrapping a RuntimeException that wraps a
        // resolvable E returns E. A null or self-referencing cause ends the loop.
        while (true) {
            if (isWrapped(throwable)) {
                Throwable causeThrowable = throwable.getCause();
                if (causeThrowable == null || causeThrowable == throwable) {
                    break;
                }
                throwable = causeThrowable;
            } else {
                break;
            }
        }
        return throwable;
    }
}
