/*
 * Unchecked exception signalling that a parameter could not be converted during a condition check;
 * it carries only a message.
 */
package com.evletix.ec.cloud.common.utils.condition;

/**
 * 条件检查时参数转换失败
 */
public class ConversionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConversionException(String message) {
        super(message);
    }
}
