/*
 * Supplies IgnoreCacheErrorHandler as the error handler for annotation-driven caching when this
 * configurer is registered with Spring.
 */
package com.evletix.ec.cloud.common.cache;

import org.springframework.cache.annotation.CachingConfigurerSupport;
import org.springframework.cache.interceptor.CacheErrorHandler;

/**
 * Caching SpringCache注解操作遇到Redis错误时忽略异常
 *
 */
public class IgnoreCacheErrorHandlerConfigurer extends CachingConfigurerSupport {

    @Override
    public CacheErrorHandler errorHandler() {
        return new IgnoreCacheErrorHandler();
    }
}
