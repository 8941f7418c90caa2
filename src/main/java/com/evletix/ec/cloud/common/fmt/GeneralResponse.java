/*
 * Holds the outcome of an internal service call as a mutable bean: a success flag, a code, a
 * description and a payload of type T, each read and written through plain getters and setters.
 */
package com.evletix.ec.cloud.common.fmt;

/**
 * 内部服务的通用响应
 *
 * @param <T> 数据类型
 */
public class GeneralResponse<T> {

    /**
     * A primitive boolean, so a new response reads as unsuccessful until setSuccess(true) is
     * called.
     */
    private boolean success;

    private String code;

    private String desc;

    private T data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
