/*
 * Jackson-based HTTP converter for the internal media type that unwraps GeneralResponse envelopes
 * from internal calls. When the target type is itself a GeneralResponse, the whole envelope is
 * returned. Otherwise the body is first read as a GeneralResponse of the target type and its data
 * returned; if that parse fails, the body is read directly as the target type. In both envelope
 * cases, an unsuccessful response becomes a ResultFailException carrying its code and description.
 */
package com.evletix.ec.cloud.common.fmt;

import com.evletix.ec.cloud.common.exception.ResultFailException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidDefinitionException;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Type;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.json.AbstractJackson2HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonInputMessage;
import org.springframework.util.StreamUtils;

public class InternalRequestMessageConverter extends AbstractJackson2HttpMessageConverter {
    /**
     * Kept here because readJavaType uses the mapper directly instead of the superclass reading
     * path.
     */
    private final ObjectMapper objectMapper;

    public InternalRequestMessageConverter(ObjectMapper objectMapper) {
        super(objectMapper, InternalRequestMapping.INTERNAL_MIME);
        this.objectMapper = objectMapper;
    }

    @Override
    protected MediaType getDefaultContentType(Object object) throws IOException {
        return InternalRequestMapping.INTERNAL_MIME;
    }

    @Override
    protected boolean canRead(MediaType mediaType) {
        // Only bodies whose content type is compatible with the internal media type are readable.
        return InternalRequestMapping.INTERNAL_MIME.isCompatibleWith(mediaType);
    }

    @Override
    public Object read(Type type, Class<?> contextClass, HttpInputMessage inputMessage)
            throws IOException, HttpMessageNotReadableException {
        JavaType retType = getJavaType(type, contextClass);
        Class<?> cls = retType.getRawClass();
        if (GeneralResponse.class.isAssignableFrom(cls)) {
            GeneralResponse<?> response = (GeneralResponse) readJavaType(retType, inputMessage);
            if (!response.isSuccess()) {
                throw new ResultFailException(
                        InternalServiceType.INTERNAL_API,
                        response.getCode(),
                        response.getDesc(), response, null);
            }
            return response;
        }

        TypeFactory typeFactory = objectMapper.getTypeFactory();
        JavaType javaType = typeFactory.constructParametricType(GeneralResponse.class, retType);
        // The body is buffered into bytes because the stream can be read only once and may need a
        // second parse in the fallback.
        byte[] body = StreamUtils.copyToByteArray(inputMessage.getBody());
        GeneralResponse<?> response;
        try {
            response = (GeneralResponse) readJavaType(javaType, new MappingJacksonInputMessage(new ByteArrayInputStream(body), inputMessage.getHeaders()));
        } catch (Exception e) {
            // Any failure of the envelope parse leads here; a body that fits neither form throws
            // from this second read.
            return readJavaType(retType, new MappingJacksonInputMessage(new ByteArrayInputStream(body), inputMessage.getHeaders()));
        }
        if (!response.isSuccess()) {
            throw new ResultFailException(
                    InternalServiceType.INTERNAL_API,
                    response.getCode(),
                    response.getDesc(), response, null);
        }
        // Only the payload is returned, so the caller's declared type describes the data, not the
        // envelope.
        return response.getData();
    }

    /**
     * Applies the JSON view when the message carries one. Jackson definition errors become
     * HttpMessageConversionException, and other parse errors become
     * HttpMessageNotReadableException with the original message.
     */
    private Object readJavaType(JavaType javaType, HttpInputMessage inputMessage) throws IOException {
        try {
            if (inputMessage instanceof MappingJacksonInputMessage) {
                Class<?> deserializationView = ((MappingJacksonInputMessage) inputMessage).getDeserializationView();
                if (deserializationView != null) {
                    return this.objectMapper.readerWithView(deserializationView).forType(javaType).
                            readValue(inputMessage.getBody());
                }
            }
            return this.objectMapper.readValue(inputMessage.getBody(), javaType);
        } catch (InvalidDefinitionException ex) {
            throw new HttpMessageConversionException("Type definition error: " + ex.getType(), ex);
        } catch (JsonProcessingException ex) {
            throw new HttpMessageNotReadableException("JSON parse error: " + ex.getOriginalMessage(), ex,
                    inputMessage);
        }
    }
}
