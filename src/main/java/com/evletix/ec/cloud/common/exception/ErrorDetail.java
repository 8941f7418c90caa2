/*
 * Immutable error payload holding code, message, cause and host name, assembled through a mutable
 * Builder. build() copies the builder's current fields into a new ErrorDetail, so later builder
 * changes never reach an instance already built.
 */
package com.evletix.ec.cloud.common.exception;

/**
 * 异常转换后的错误信息
 */
public class ErrorDetail {

    private final String code;

    private final String message;

    private final String cause;

    private final String hostName;

    /**
     * Fields never set on the builder stay null here.
     */
    private ErrorDetail(Builder builder) {
        this.code = builder.code;
        this.message = builder.message;
        this.cause = builder.cause;
        this.hostName = builder.hostName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getCause() {
        return cause;
    }

    public String getHostName() {
        return hostName;
    }

    /**
     * Each setter overwrites the earlier value and returns the same builder for chaining; build
     * may be called more than once.
     */
    public static class Builder {

        private String code;

        private String message;

        private String cause;

        private String hostName;

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder cause(String cause) {
            this.cause = cause;
            return this;
        }

        public Builder hostName(String hostName) {
            this.hostName = hostName;
            return this;
        }

        public ErrorDetail build() {
            return new ErrorDetail(this);
        }
    }
}
