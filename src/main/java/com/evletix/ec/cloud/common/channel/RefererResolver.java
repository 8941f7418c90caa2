package com.evletix.ec.cloud.common.channel;

/**
 * 请求来源解析器
 *
 * @param <T> 请求类型
 */
public interface RefererResolver<T> extends Resolver<T> {

    String resolveReferer(T request);
}
