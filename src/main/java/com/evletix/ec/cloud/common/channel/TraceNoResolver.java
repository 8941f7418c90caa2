package com.evletix.ec.cloud.common.channel;

/**
 * 跟踪编号解析器
 *
 * @param <T> 请求类型
 */
public interface TraceNoResolver<T> extends Resolver<T> {

    String resolveTraceNo(T request);
}
