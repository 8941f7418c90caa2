/*
 * Logs each Spring Cache failure on get, put, evict or clear at warn level with the cache name and
 * returns without rethrowing, so an error from the cache store does not propagate out of a
 * cache-annotated call.
 */
package com.evletix.ec.cloud.common.cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.interceptor.CacheErrorHandler;

/**
 * SpringCache操作遇到Redis错误时,忽略异常
 *
 */
public class IgnoreCacheErrorHandler implements CacheErrorHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(IgnoreCacheErrorHandler.class);

    /**
     * Because nothing is rethrown, Spring's cache interceptor treats a failed lookup like a miss
     * and goes on to invoke the cached method.
     */
    @Override
    public void handleCacheGetError(RuntimeException exception, Cache cache, Object key) {
        // 处理获取的时候发的异常
        LOGGER.warn("获得缓存异常::==>CacheName:[{}], Key:[{}], Exception:[{}]", cache.getName(), key, exception);
    }

    @Override
    public void handleCachePutError(RuntimeException exception, Cache cache, Object key, Object value) {
        // 处理在set的时候发生的异常
        LOGGER.warn("设置缓存异常::==>CacheName:[{}], Key:[{}], Exception:[{}]", cache.getName(), key, exception);
    }

    @Override
    public void handleCacheEvictError(RuntimeException exception, Cache cache, Object key) {
        // 处理删除的时候发生的异常
        LOGGER.warn("剔除缓存异常::==>CacheName:[{}], Key:[{}], Exception:[{}]", cache.getName(), key, exception);
    }

    @Override
    public void handleCacheClearError(RuntimeException exception, Cache cache) {
        // 处理清空的时候发的异常
        LOGGER.warn("清除缓存异常::==>CacheName:[{}], Exception:[{}]", cache.getName(), exception);
    }
}
