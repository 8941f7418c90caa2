package com.evletix.ec.cloud.common.channel;

/**
 * 请求信息解析器
 *
 * @param <T> 请求类型
 */
public interface Resolver<T> {

    /**
     * 是否支持解析该请求
     *
     * @param object 请求
     * @return 支持时返回true
     */
    boolean support(Object object);
}
