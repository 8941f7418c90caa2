/*
 * Loads PKCS12 or JKS key stores and X.509 certificate files from disk, and pulls private keys,
 * certificates and public keys out of them. Callers first load a KeyStore, then read its entries
 * by alias. Load and lookup failures are rethrown as TPSCBPError-based unchecked exceptions.
 */
package com.evletix.ec.cloud.common.utils.crypto;

import com.evletix.ec.cloud.common.exception.TPSCBPError;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * 证书公钥私钥操作
 */

public class KeystoreUtils {
    private static final String STORE_TYPE_PKCS12 = "PKCS12";
    private static final String STORE_TYPE_JKS = "JKS";


    public static KeyStore loadPkcs12KeyStore(String pfxPath, String storePassword) {
        return loadKeyStore(STORE_TYPE_PKCS12, pfxPath, storePassword);
    }

    public static KeyStore loadJksKeyStore(String jksPath, String storePassword) {
        return loadKeyStore(STORE_TYPE_JKS, jksPath, storePassword);
    }

    public static KeyStore loadKeyStore(String keyStoreType, String jksPath, String storePassword) {
        // Try-with-resources closes the file stream once load returns. A missing file, an unknown
        // store type, corrupt data, a wrong store password and a null password all end up as
        // KEYSTORE_INSTANCE.
        try (InputStream inputStream = new FileInputStream(new File(jksPath));) {
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(inputStream, storePassword.toCharArray());
            return keyStore;
        } catch (Exception e) {
            throw TPSCBPError.KEYSTORE_INSTANCE.getInfo().initialize(e);
        }
    }

    /**
     * 获取私钥
     *
     * @param ks       密钥库
     * @param alias    别名
     * @param password 密码
     */
    public static PrivateKey getRSAPrivateKey(KeyStore ks, String alias, String password) {
        try {
            // Casts whatever key the alias holds without checking that it is RSA. An absent alias
            // returns null, while a secret-key entry fails the cast and is wrapped as
            // RSA_PRIVATEKEY_INSTANCE.
            return (PrivateKey) ks.getKey(alias, password.toCharArray());
        } catch (Exception e) {
            throw TPSCBPError.RSA_PRIVATEKEY_INSTANCE.getInfo().initialize(e);
        }
    }

    /**
     * 获取证书
     *
     * @param ks       密钥库
     * @param alias    别名
     */
    public static Certificate getCertificate(KeyStore ks, String alias) {
        try {
            // Returns null for an unknown alias; KeyStoreException arises only when the store was
            // never loaded.
            return ks.getCertificate(alias);
        } catch (KeyStoreException e) {
            throw TPSCBPError.CERTIFICATE_INSTANCE.getInfo().initialize(e);
        }
    }

    /**
     * 加载证书
     *
     * @param cerPath cer证书地址
     */
    public static Certificate loadCertificate(String cerPath) {
        try (FileInputStream fis = new FileInputStream(cerPath);
             BufferedInputStream bis = new BufferedInputStream(fis);) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Reads one certificate from the stream; CertificateFactory accepts DER or PEM
            // encoding.
            return cf.generateCertificate(bis);
        } catch (Exception e) {
            throw TPSCBPError.CERTIFICATE_LOADING.getInfo().initialize(e);
        }
    }

    /**
     * 获取证书的公钥对象
     */
    public static PublicKey getPublicKey(Certificate cert) {
        return cert.getPublicKey();
    }

}
