package com.evletix.ec.cloud.common.channel;

/**
 * token解析器, 并负责将token写回响应
 *
 * @param <T> 请求类型
 * @param <R> 响应类型
 */
public interface TokenResolver<T, R> extends Resolver<T> {

    String resolveToken(T request);

    void setToken(T request, R response, String token);

    void expireToken(T request, R response);
}
