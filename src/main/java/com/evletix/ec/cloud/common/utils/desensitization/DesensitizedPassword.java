/*
 * Wraps a plain-text password so that JSON output and toString show only a masked copy and a
 * CipherUtils.encrypt result, never the stored value itself. On input, the JSON string is passed
 * through CipherUtils.decrypt to rebuild the plain value. The class annotations bind the two
 * nested Jackson classes, so every field of this type is handled without extra mapper
 * configuration.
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
 * 敏感密码字段脱敏处理
 */
@JsonDeserialize(using = DesensitizedPassword.DesensitizedPasswordJsonDeserializer.class)
@JsonSerialize(using = DesensitizedPassword.DesensitizedPasswordJsonSerializer.class)
public class DesensitizedPassword {

    /**
     * Plain text. getEncrypted and getDesensitized recompute from it on every call, so a setReal
     * call changes both results.
     */
    private String real;

    /**
     * 构造函数
     *
     * @param real 明文
     */
    public DesensitizedPassword(String real) {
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
        return DesensitizedUtils.password(real);
    }

    @Override
    public String toString() {
        // Returns the masked form: all asterisks, or "" when blank. String concatenation and
        // logging therefore never print the plain text.
        return getDesensitized();
    }

    public static class DesensitizedPasswordJsonSerializer extends JsonSerializer<DesensitizedPassword> {

        @Override
        public void serialize(DesensitizedPassword value, JsonGenerator gen, SerializerProvider serializers)
                throws IOException {
            // Writes an object with two string fields; for "secret" this gives
            // {"desensitized":"******","encrypted":...}.
            gen.writeStartObject();
            gen.writeStringField("desensitized", value.getDesensitized());
            gen.writeStringField("encrypted", value.getEncrypted());
            gen.writeEndObject();
        }
    }

    public static class DesensitizedPasswordJsonDeserializer extends JsonDeserializer<DesensitizedPassword> {

        @Override
        public DesensitizedPassword deserialize(JsonParser p, DeserializationContext ctxt)
                throws IOException, JsonProcessingException {
            // Reads the current token as text, so the incoming JSON is expected to hold a single
            // string value, which is decrypted before wrapping.
            return new DesensitizedPassword(CipherUtils.decrypt(p.getValueAsString()));
        }
    }
}
