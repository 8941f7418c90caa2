package com.evletix.ec.cloud.common.channel;

/**
 * 请求id解析器
 *
 * @param <T> 请求类型
 */
public interface RequestIdResolver<T> extends Resolver<T> {

    String resolveRequestId(T request);
}
