/*
 * Wraps a plain-text expiry date so that JSON output and toString show only a masked copy and a
 * CipherUtils.encrypt result. On input, the JSON string goes through CipherUtils.decrypt to
 * rebuild the plain value. The class annotations attach the nested Jackson serializer and
 * deserializer to every field of this type, so no mapper configuration is needed.
 */
package com.evletix.ec.cloud.common.utils.desensitization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;

/**
 * 敏感字段VALID_DATE脱敏处理
 */
@JsonDeserialize(using = DesensitizedValidDate.DesensitizedValidDateJsonDeserializer.class)
@JsonSerialize(using = DesensitizedValidDate.DesensitizedValidDateJsonSerializer.class)
public class DesensitizedValidDate {

    /**
     * Plain value. The masked and encrypted forms are recomputed from it on each getter call, so
     * setReal affects both.
     */
    private String real;

    /**
     * 构造函数
     *
     * @param real 明文
     */
    public DesensitizedValidDate(String real) {
        this.real = real;
    }

    public String getReal() {
        return this.real;
    }

    public void setReal(String real) {
        this.real = real;
    }

    public String getEncrypted() {
        return CipherUtils.encrypt(real);
    }

    public String getDesensitized() {
        return DesensitizedUtils.validDate(real);
    }

    @Override
    public String toString() {
        return getDesensitized();
    }

    public static class DesensitizedValidDateJsonSerializer extends JsonSerializer<DesensitizedValidDate> {

        @Override
        public void serialize(DesensitizedValidDate value, JsonGenerator gen, SerializerProvider serializers)
                throws IOException {
            // Emits {"desensitized": ..., "encrypted": ...}, an object with two string fields,
            // rather than a single string.
            gen.writeStartObject();
            gen.writeStringField("desensitized", value.getDesensitized());
            gen.writeStringField("encrypted", value.getEncrypted());
            gen.writeEndObject();
        }
    }

    public static class DesensitizedValidDateJsonDeserializer extends JsonDeserializer<DesensitizedValidDate> {

        @Override
        public DesensitizedValidDate deserialize(JsonParser p, DeserializationContext ctxt)
                throws IOException, JsonProcessingException {
            // Takes the current token as text and decrypts it before wrapping, so the input JSON
            // is expected to hold one string value.
            return new DesensitizedValidDate(CipherUtils.decrypt(p.getValueAsString()));
        }
    }
}
