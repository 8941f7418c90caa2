/*
 * Wraps one shared Jackson ObjectMapper with default settings for reading and writing JSON. Any
 * failure is rethrown as the result of TPSCBPError.JSON_ERROR.getInfo().initialize(e), with the
 * caught exception passed in.
 */
package com.evletix.ec.cloud.common.utils.json;

import com.evletix.ec.cloud.common.exception.TPSCBPError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON序列化/反序列化工具类
 */
public class JsonUtils {

    /**
     * Jackson's ObjectMapper can be shared across threads once it is configured, so one static
     * instance serves all callers.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private JsonUtils() {
    }

    public static <T> T readValue(String content, TypeReference<T> valueTypeRef) {
        try {
            return OBJECT_MAPPER.readValue(content, valueTypeRef);
        } catch (Exception e) {
            throw TPSCBPError.JSON_ERROR.getInfo().initialize(e);
        }
    }

    public static String writeValueAsString(Object value) {
        try {
            return OBJECT_MAPPER.writeValueAsString(value);
        } catch (Exception e) {
            // Uses the same error as reading, so callers cannot tell a read failure from a write
            // failure by its type.
            throw TPSCBPError.JSON_ERROR.getInfo().initialize(e);
        }
    }
}
