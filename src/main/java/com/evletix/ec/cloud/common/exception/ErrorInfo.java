/*
 * Pairs an error code with its default message and creates BaseRuntimeException instances carrying
 * both.
 */
package com.evletix.ec.cloud.common.exception;

/**
 * 错误码及其默认信息
 */
public class ErrorInfo {

    private final String code;

    private final String defaultMsg;

    private ErrorInfo(String code, String defaultMsg) {
        this.code = code;
        this.defaultMsg = defaultMsg;
    }

    public static ErrorInfo item(String code, String defaultMsg) {
        return new ErrorInfo(code, defaultMsg);
    }

    public String getCode() {
        return code;
    }

    /**
     * 创建该错误的异常
     */
    public BaseRuntimeException initialize() {
        // Returns a new exception on each call; the caller throws it, as ExampleController.fail
        // does.
        return new BaseRuntimeException(code, defaultMsg);
    }

    /**
     * 创建由 {@code th} 引起的该错误的异常
     */
    public BaseRuntimeException initialize(Throwable th) {
        return new BaseRuntimeException(code, defaultMsg, th);
    }
}
