/*
 * Supplies one shared media type, application/internal+json, for requests between internal
 * services; the class cannot be instantiated.
 */
package com.evletix.ec.cloud.common.fmt;

import org.springframework.http.MediaType;

/**
 * 内部服务间请求的媒体类型
 */
public final class InternalRequestMapping {

    /**
     * 内部请求使用的JSON媒体类型
     */
    public static final MediaType INTERNAL_MIME = MediaType.valueOf("application/internal+json");

    private InternalRequestMapping() {
    }
}
