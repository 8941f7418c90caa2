/*
 * Raised when a called service returns a failure result; it keeps the raw response alongside the
 * code and description.
 */
package com.evletix.ec.cloud.common.exception;

/**
 * 服务调用返回失败结果时的异常
 */
public class ResultFailException extends BaseRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * transient, so the response is not serialized and is null after deserialization.
     */
    private final transient Object response;

    public ResultFailException(ServiceType serviceType, String code, String desc, Object response, Throwable cause) {
        // When isPrepend is true, the system code goes in front; for example, system code "EXAM"
        // and code "001" give "EXAM001".
        super(serviceType.isPrepend() ? serviceType.getSystemCode() + code : code, desc);
        this.response = response;
        if (cause != null) {
            initCause(cause);
        }
    }

    public Object getResponse() {
        return response;
    }
}
