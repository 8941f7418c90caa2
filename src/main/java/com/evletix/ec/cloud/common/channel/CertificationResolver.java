/*
 * Extracts a java.security Certificate from a request of type T.
 */
package com.evletix.ec.cloud.common.channel;

import java.security.cert.Certificate;

/**
 * 证书解析器
 *
 * @param <T> 请求类型
 */
public interface CertificationResolver<T> extends Resolver<T> {

    Certificate resolveCertification(T request);
}
