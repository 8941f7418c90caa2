/*
 * Lists the AES cipher transformations the crypto utilities accept, pairing each
 * Cipher.getInstance transformation string with its block mode. AESUtils reads the string to build
 * the Cipher and reads the mode to choose the IV parameter type and the IV length.
 */
package com.evletix.ec.cloud.common.utils.crypto;

/**
 * 对称加密算法枚举-AES
 *
 * @see javax.crypto.Cipher#getInstance(String)
 */

public enum AESAlgorithms {
    /**
     * 算法名称字符串
     */
    AES_GCM_NoPadding("AES/GCM/NoPadding", Mode.GCM),
    AES_CBC_NoPadding("AES/CBC/NoPadding", Mode.CBC),
    AES_CBC_PKCS5Padding("AES/CBC/PKCS5Padding", Mode.CBC),
    AES_CBC_PKCS7Padding("AES/CBC/PKCS7Padding", Mode.CBC),
    AES_ECB_NoPadding("AES/ECB/NoPadding", Mode.ECB),
    AES_ECB_PKCS5Padding("AES/ECB/PKCS5Padding", Mode.ECB),
    AES_ECB_PKCS7Padding("AES/ECB/PKCS7Padding", Mode.ECB),
    ;

    /**
     * The mode decides IV handling in AESUtils: GCM gets a 12-byte IV inside a GCMParameterSpec,
     * and every other mode gets a 16-byte IvParameterSpec.
     */
    public enum Mode {
        /**
         * 算法加密模式-CBC
         */
        CBC,
        /**
         * 算法加密模式-ECB
         */
        ECB,
        /**
         * 算法加密模式-GCM
         */
        GCM,
        ;

    }

    private String algorithm;
    private Mode mode;

    AESAlgorithms(String algorithm, Mode mode) {
        this.algorithm = algorithm;
        this.mode = mode;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return "AESAlgorithms" +
                "{algorithm='" + algorithm + '\'' +
                '}';
    }
}
