/*
 * Encrypts and decrypts sensitive strings with the AES_GCM_NoPadding algorithm and one key set
 * when the class loads. encrypt() puts a 12-byte IV in front of the ciphertext and encodes the
 * whole in URL-safe Base64. decrypt() decodes the text and splits it at the same offset. Both
 * return null for null input.
 */
package com.evletix.ec.cloud.common.utils.desensitization;

import com.evletix.ec.cloud.common.utils.crypto.AESAlgorithms;
import com.evletix.ec.cloud.common.utils.crypto.AESUtils;

import java.util.Arrays;

/**
 * 敏感字段加解密, 使用进程内唯一的AES密钥
 */
public class CipherUtils {

    private static final AESAlgorithms ALGORITHM = AESAlgorithms.AES_GCM_NoPadding;
    private static final int IV_LENGTH = 12;
    /**
     * Set once when the class loads and used by both methods, so decrypt only works on output made
     * with this same key.
     */
    private static final byte[] KEY = AESUtils.initAESKey(128);

    private CipherUtils() {
    }

    /**
     * 加密, 返回 Base64UrlSafe(iv + 密文)
     */
    public static String encrypt(String real) {
        if (real == null) {
            return null;
        }
        byte[] iv = AESUtils.initIvParameter(IV_LENGTH);
        byte[] encrypted = AESUtils.getInstance(true, ALGORITHM, KEY, iv).doFinal4String2Bytes(real);
        // Copies the IV and lengthens the array to fit the ciphertext, which the next line writes
        // after it: 12 IV bytes plus 30 ciphertext bytes give 42.
        byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return AESUtils.serializeBase64UrlSafeString(result);
    }

    /**
     * 解密 {@link #encrypt(String)} 的结果
     */
    public static String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        byte[] input = AESUtils.deserializeBase64UrlSafeStringToBytes(encrypted);
        // The first IV_LENGTH bytes are the IV and the rest is the ciphertext; this split must
        // match the layout that encrypt() writes.
        return AESUtils.getInstance(false, ALGORITHM, KEY, Arrays.copyOf(input, IV_LENGTH))
                .doFinal2String(Arrays.copyOfRange(input, IV_LENGTH, input.length));
    }
}
