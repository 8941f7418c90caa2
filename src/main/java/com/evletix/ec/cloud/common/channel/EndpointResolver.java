package com.evletix.ec.cloud.common.channel;

/**
 * 请求终点解析器
 *
 * @param <T> 请求类型
 */
public interface EndpointResolver<T> extends Resolver<T> {

    String resolveEndpoint(T request);
}
