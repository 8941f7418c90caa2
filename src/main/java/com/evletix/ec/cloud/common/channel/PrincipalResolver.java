/*
 * Extracts a java.security Principal from a request of type T.
 */
package com.evletix.ec.cloud.common.channel;

import java.security.Principal;

/**
 * 登录主体解析器
 *
 * @param <T> 请求类型
 */
public interface PrincipalResolver<T> extends Resolver<T> {

    Principal resolvePrincipal(T request);
}
