/*
 * Checks the masking rules of DesensitizedUtils and the JSON round trip of the
 * DesensitizedPassword and DesensitizedValidDate wrappers through a plain Jackson ObjectMapper. A
 * wrapper is expected to serialize to an object with a masked desensitized field and an encrypted
 * field. Deserializing that encrypted string alone as JSON must restore the real value.
 */
package com.evletix.ec.cloud.common.utils.desensitization;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class DesensitizationTest {

    private final ObjectMapper objectMapper = new ObjectMapper();

    @Test
    void masksKeepOnlyTheAllowedCharacters() {
        // Each case fixes how many leading and trailing characters stay visible; a mobile number,
        // for example, keeps its first three and last four digits and masks the four between them.
        assertThat(DesensitizedUtils.chineseName("张三丰")).isEqualTo("**丰");
        assertThat(DesensitizedUtils.nickName("superman")).isEqualTo("*****man");
        assertThat(DesensitizedUtils.idCardNum("110101199001011234")).isEqualTo("1****************4");
        assertThat(DesensitizedUtils.mobile("13812345678")).isEqualTo("138****5678");
        // With an area-code prefix, the dash is kept and only the four digits after it are masked.
        assertThat(DesensitizedUtils.mobile("010-12345678")).isEqualTo("010-****5678");
        assertThat(DesensitizedUtils.email("alice@example.com")).isEqualTo("a****@example.com");
        // A single-character local part is left unmasked.
        assertThat(DesensitizedUtils.email("a@example.com")).isEqualTo("a@example.com");
        assertThat(DesensitizedUtils.bankCard("6222021234567890123")).isEqualTo("622202*********0123");
        // The number argument is how many trailing characters to mask, so the last three of the
        // nine are replaced.
        assertThat(DesensitizedUtils.address("北京市海淀区中关村", 3)).isEqualTo("北京市海淀区***");
        assertThat(DesensitizedUtils.licensePlateNumber("京A12345")).isEqualTo("京A***45");
        assertThat(DesensitizedUtils.password("secret")).isEqualTo("******");
        assertThat(DesensitizedUtils.cvv("123")).isEqualTo("***");
        // Separators survive in a valid date while every digit is masked; without a separator, all
        // four characters are masked.
        assertThat(DesensitizedUtils.validDate("12/26")).isEqualTo("**/**");
        assertThat(DesensitizedUtils.validDate("1226")).isEqualTo("****");
        assertThat(DesensitizedUtils.birthday("1990-01-01")).isEqualTo("****-**-**");
        // Both blank and null input give an empty string, not null or the input itself.
        assertThat(DesensitizedUtils.mobile(" ")).isEmpty();
        assertThat(DesensitizedUtils.chineseName(null)).isEmpty();
    }

    @Test
    void passwordSerializesMaskedAndEncryptedAndReadsBackTheRealValue() throws Exception {
        // The wrapper is written and then parsed as a tree, so its fields can be read by name.
        JsonNode json = objectMapper.readTree(objectMapper.writeValueAsString(new DesensitizedPassword("p@ssw0rd")));
        assertThat(json.get("desensitized").asText()).isEqualTo("********");
        String encrypted = json.get("encrypted").asText();
        // The encrypted form must not contain the plain password.
        assertThat(encrypted).doesNotContain("p@ssw0rd");

        // Only the encrypted string is fed back, written as a JSON string literal, and
        // deserialization must rebuild the real value from it.
        DesensitizedPassword read = objectMapper.readValue(objectMapper.writeValueAsString(encrypted), DesensitizedPassword.class);
        assertThat(read.getReal()).isEqualTo("p@ssw0rd");
        // toString gives the mask rather than the real value.
        assertThat(read.toString()).isEqualTo("********");
    }

    @Test
    void validDateSerializesMaskedAndEncryptedAndReadsBackTheRealValue() throws Exception {
        JsonNode json = objectMapper.readTree(objectMapper.writeValueAsString(new DesensitizedValidDate("12/26")));
        assertThat(json.get("desensitized").asText()).isEqualTo("**/**");

        DesensitizedValidDate read = objectMapper.readValue(
                objectMapper.writeValueAsString(json.get("encrypted").asText()), DesensitizedValidDate.class);
        assertThat(read.getReal()).isEqualTo("12/26");
    }
}
