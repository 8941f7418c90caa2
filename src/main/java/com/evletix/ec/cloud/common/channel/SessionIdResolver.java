package com.evletix.ec.cloud.common.channel;

/**
 * session id解析器, 并负责将session id写回响应
 *
 * @param <T> 请求类型
 * @param <R> 响应类型
 */
public interface SessionIdResolver<T, R> extends Resolver<T> {

    String resolveSessionId(T request);

    void setSessionId(T request, R response, String sessionId);

    void expireSession(T request, R response);
}
