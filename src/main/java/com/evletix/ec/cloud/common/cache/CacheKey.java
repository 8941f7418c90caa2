/*
 * Immutable, serializable cache key holding the parts joined with ":".
 */
package com.evletix.ec.cloud.common.cache;

import java.io.Serializable;

import org.springframework.util.StringUtils;

/**
 * 缓存key, 由多个部分以分隔符连接而成
 */
public final class CacheKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * key各部分之间的分隔符
     */
    public static final String SEPARATOR = ":";

    private final String value;

    private CacheKey(String value) {
        this.value = value;
    }

    /**
     * 由key的各部分生成缓存key
     *
     * @param key key的各部分
     * @return CacheKey
     */
    public static CacheKey simple(Object... key) {
        // Spring's arrayToDelimitedString turns each part into a string and joins the parts. For
        // example, simple("order", 42) gives "order:42", and a null part becomes "null".
        return new CacheKey(StringUtils.arrayToDelimitedString(key, SEPARATOR));
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
