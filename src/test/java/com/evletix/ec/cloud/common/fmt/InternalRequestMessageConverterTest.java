/*
 * InternalRequestMessageConverter reads bodies of the internal media type, and these tests fix how
 * it treats a GeneralResponse envelope of success, code, desc and data. On success it returns the
 * data when the caller asks for the payload type, and the whole envelope when the caller asks for
 * GeneralResponse. On failure it throws ResultFailException with the code and desc. A body without
 * the envelope is read as the type asked for.
 */
package com.evletix.ec.cloud.common.fmt;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.evletix.ec.cloud.common.exception.ResultFailException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.MediaType;
import org.springframework.mock.http.MockHttpInputMessage;

class InternalRequestMessageConverterTest {

    public static class Item {
        /**
         * A public field lets Jackson bind name without setters.
         */
        public String name;
    }

    private final InternalRequestMessageConverter converter = new InternalRequestMessageConverter(new ObjectMapper());

    private static MockHttpInputMessage body(String json) {
        MockHttpInputMessage message = new MockHttpInputMessage(json.getBytes(StandardCharsets.UTF_8));
        message.getHeaders().setContentType(InternalRequestMapping.INTERNAL_MIME);
        return message;
    }

    @Test
    void successfulResponseYieldsItsDataOrItself() throws Exception {
        String json = "{\"success\":true,\"code\":\"0\",\"desc\":\"ok\",\"data\":{\"name\":\"pen\"}}";
        assertThat(converter.canRead(Item.class, InternalRequestMapping.INTERNAL_MIME)).isTrue();
        // Plain JSON is refused, so only internal-typed bodies go through this converter.
        assertThat(converter.canRead(Item.class, MediaType.APPLICATION_JSON)).isFalse();

        Item item = (Item) converter.read(Item.class, null, body(json));
        assertThat(item.name).isEqualTo("pen");

        // The type reference keeps the generic argument, so data is bound to Item, which the cast
        // below relies on.
        GeneralResponse<?> response = (GeneralResponse<?>) converter.read(
                new ParameterizedTypeReference<GeneralResponse<Item>>() { }.getType(), null, body(json));
        assertThat(response.getDesc()).isEqualTo("ok");
        assertThat(((Item) response.getData()).name).isEqualTo("pen");
    }

    @Test
    void failedResponseThrowsWithItsCodeAndDesc() {
        String json = "{\"success\":false,\"code\":\"ORD001\",\"desc\":\"no stock\"}";
        // The failure is thrown whether the payload type or the envelope type is asked for.
        for (Class<?> type : Arrays.asList(Item.class, GeneralResponse.class)) {
            assertThatThrownBy(() -> converter.read(type, null, body(json)))
                    .isInstanceOfSatisfying(ResultFailException.class, e -> {
                        assertThat(e.getCode()).isEqualTo("ORD001");
                        assertThat(e.getDefaultMessage()).isEqualTo("no stock");
                    });
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void bodyThatIsNoGeneralResponseIsReadAsTheAskedType() throws Exception {
        // This body has none of the envelope fields and is read straight into Item.
        Item item = (Item) converter.read(Item.class, null, body("{\"name\":\"pen\"}"));
        assertThat(item.name).isEqualTo("pen");

        List<Integer> numbers = (List<Integer>) converter.read(
                new ParameterizedTypeReference<List<Integer>>() { }.getType(), null, body("[1,2,3]"));
        assertThat(numbers).containsExactly(1, 2, 3);
    }
}
