/*
 * Lists signature algorithm names in the form accepted by java.security.Signature.getInstance; the
 * single constant maps to the string SHA256withRSA.
 */
package com.evletix.ec.cloud.common.utils.crypto;

/**
 * 签名算法枚举
 *
 * @see java.security.Signature#getInstance(String)
 */
public enum SignatureAlgorithms {

    SHA256withRSA("SHA256withRSA");

    private final String algorithm;

    SignatureAlgorithms(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Returns the exact name to pass to Signature.getInstance.
     */
    public String getAlgorithm() {
        return algorithm;
    }
}
