/*
 * Round-trips data through AESUtils, RSAUtils and KeystoreUtils, and checks that each failure
 * surfaces as a BaseRuntimeException whose code matches an entry of TPSCBPError. The AES tests
 * encrypt and decrypt with every AESAlgorithms value, passing keys and IVs as raw bytes, Base64,
 * URL-safe Base64, hex and plain strings. The RSA tests encode and decode keys, sign and verify,
 * and encrypt and decrypt. The keystore test creates a PKCS12 store and an exported certificate
 * with the JDK keytool in a temporary directory, then loads both back.
 */
package com.evletix.ec.cloud.common.utils.crypto;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.evletix.ec.cloud.common.exception.BaseRuntimeException;
import com.evletix.ec.cloud.common.exception.TPSCBPError;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class CryptoTest {

    /**
     * Compares only the code, not the message or exception subclass, so any BaseRuntimeException
     * carrying the code of the given error passes.
     */
    private static void assertError(TPSCBPError error, Executable executable) {
        assertThatThrownBy(executable::execute).isInstanceOfSatisfying(BaseRuntimeException.class,
                e -> assertThat(e.getCode()).isEqualTo(error.getInfo().getCode()));
    }

    @Test
    void aesEncryptThenDecryptGivesTheInputBackInEveryMode() {
        // Sixteen bytes is exactly one AES block, a length that modes without padding also accept.
        byte[] plain = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        for (AESAlgorithms algorithm : AESAlgorithms.values()) {
            // A fresh 128-bit key for each algorithm keeps one mode's result from depending on
            // another's.
            Key key = AESUtils.generateAESKey(128);
            // ECB takes no IV, so it gets null; every other mode gets a new parameter built for
            // that algorithm, created once and shared by encryption and decryption.
            AlgorithmParameterSpec iv = algorithm.getMode() == AESAlgorithms.Mode.ECB ? null : AESUtils.newIvParameter(algorithm);
            byte[] encrypted = AESUtils.getInstance(true, algorithm, key, iv).doFinal(plain);
            // The algorithm name labels the assertion, so a failure shows which mode broke.
            assertThat(encrypted).as(algorithm.getAlgorithm()).isNotEqualTo(plain);
            assertThat(AESUtils.getInstance(false, algorithm, key, iv).doFinal(encrypted)).as(algorithm.getAlgorithm()).isEqualTo(plain);
        }
    }

    @Test
    void aesKeysAndIvsWorkInEachEncoding() {
        AESAlgorithms cbc = AESAlgorithms.AES_CBC_PKCS5Padding;
        // Mixing Chinese characters with ASCII checks that the string-returning decrypt methods
        // restore multi-byte UTF-8 text.
        byte[] secret = "机密 secret".getBytes(StandardCharsets.UTF_8);

        // Each encoding uses a different key size, 256, 128 and 192 bits, so all three AES key
        // sizes are covered.
        String base64Key = AESUtils.initAESKeyBase64(256);
        String base64Iv = AESUtils.newIvParameterBase64(cbc);
        String base64 = AESUtils.getInstance4Base64(true, cbc, base64Key, base64Iv).doFinal2Base64(secret);
        assertThat(AESUtils.getInstance4Base64(false, cbc, base64Key, base64Iv).doFinal4Base642String(base64)).isEqualTo("机密 secret");

        String urlKey = AESUtils.initAESKeyBase64UrlSafe(128);
        String urlIv = AESUtils.newIvParameterBase64UrlSafe(cbc);
        String url = AESUtils.getInstance4Base64UrlSafe(true, cbc, urlKey, urlIv).doFinal2Base64UrlSafe(secret);
        assertThat(AESUtils.getInstance4Base64UrlSafe(false, cbc, urlKey, urlIv).doFinal4Base64UrlSafe2String(url)).isEqualTo("机密 secret");

        String hexKey = AESUtils.initAESKeyHex(192);
        // GCM is used for the hex pair, so a mode with an authentication tag is also covered with
        // encoded parameters.
        String hexIv = AESUtils.newIvParameterHex(AESAlgorithms.AES_GCM_NoPadding);
        String hex = AESUtils.getInstance4Hex(true, AESAlgorithms.AES_GCM_NoPadding, hexKey, hexIv).doFinal2Hex(secret);
        assertThat(AESUtils.getInstance4Hex(false, AESAlgorithms.AES_GCM_NoPadding, hexKey, hexIv).doFinal4Hex2String(hex)).isEqualTo("机密 secret");

        String encrypted = AESUtils.getInstance4String(true, cbc, "0123456789abcdef", "fedcba9876543210").doFinal2Base64(secret);
        assertThat(AESUtils.getInstance4String(false, cbc, "0123456789abcdef", "fedcba9876543210").doFinal4Base642String(encrypted))
                .isEqualTo("机密 secret");
        // Unlike the literal strings above, this key and IV come from the string-form generators
        // and are passed back in unchanged.
        String stringKey = AESUtils.initAESKeyString(128);
        String stringIv = AESUtils.newIvParameterString(cbc);
        String fromStrings = AESUtils.getInstance4String(true, cbc, stringKey, stringIv).doFinal2Base64(secret);
        assertThat(AESUtils.getInstance4String(false, cbc, stringKey, stringIv).doFinal4Base642String(fromStrings)).isEqualTo("机密 secret");

        // restoreStringKey is deterministic: the same size and seed give equal keys on both calls.
        assertThat(AESUtils.restoreStringKey(128, "seed")).isEqualTo(AESUtils.restoreStringKey(128, "seed"));
    }

    @Test
    void aesWithAWrongKeyOrParameterFails() {
        AESAlgorithms gcm = AESAlgorithms.AES_GCM_NoPadding;
        byte[] iv = AESUtils.newIvParameterBytes(gcm);
        // The ciphertext comes from a string input, so decrypting it later as raw bytes needs the
        // same GCM key and IV.
        byte[] encrypted = AESUtils.getInstance(true, gcm, AESUtils.initAESKey(128), iv).doFinal4String2Bytes("secret");

        // GCM authenticates the ciphertext, so a second random key makes decryption fail, and the
        // failure is reported as CIPHER_ERROR.
        assertError(TPSCBPError.CIPHER_ERROR,
                () -> AESUtils.getInstance(false, gcm, AESUtils.initAESKey(128), iv).doFinal(encrypted));
        // ECB takes no IV, so passing the GCM IV fails while the cipher is being set up, before
        // any data is processed.
        assertError(TPSCBPError.INVALID_ALGORITHM_PARAMETER,
                () -> AESUtils.getInstance(true, AESAlgorithms.AES_ECB_PKCS5Padding, AESUtils.initAESKey(128), iv));
    }

    @Test
    void rsaKeysSignVerifyEncryptAndDecrypt() {
        // Each key is encoded to a string and decoded back, and the next two assertions require
        // the result to equal the original key.
        KeyPair keyPair = RSAUtils.generateKeyPair(2048);
        PrivateKey privateKey = RSAUtils.getPrivateKey(RSAUtils.encodePrivateKey(keyPair));
        assertThat(privateKey).isEqualTo(keyPair.getPrivate());
        assertThat(RSAUtils.getPublicKey(RSAUtils.encodePublicKey(keyPair))).isEqualTo(keyPair.getPublic());

        // The signature comes back as standard Base64, so it is decoded with the JDK decoder
        // before it is verified against the raw bytes.
        String sign = RSAUtils.signSHA256withRSAByRSAPrivateKeyString2Base64String(privateKey, "order-1");
        assertThat(RSAUtils.verifySignByRSAPublicKey(SignatureAlgorithms.SHA256withRSA, keyPair.getPublic(),
                "order-1".getBytes(StandardCharsets.UTF_8), java.util.Base64.getDecoder().decode(sign))).isTrue();
        // Changing the signed text from order-1 to order-2 must make the same signature fail.
        assertThat(RSAUtils.verifySignByRSAPublicKey(SignatureAlgorithms.SHA256withRSA, keyPair.getPublic(),
                "order-2".getBytes(StandardCharsets.UTF_8), java.util.Base64.getDecoder().decode(sign))).isFalse();
        String hexSign = RSAUtils.signSHA256withRSAByRSAPrivateKeyString2HexString(privateKey, "order-1");
        // The hex variant also takes the data as hex, so the plain text is hex-encoded with the
        // Bouncy Castle encoder before verifying.
        assertThat(RSAUtils.verifySignByRSAPublicKeyHexString(SignatureAlgorithms.SHA256withRSA, keyPair.getPublic(),
                org.bouncycastle.util.encoders.Hex.toHexString("order-1".getBytes(StandardCharsets.UTF_8)), hexSign)).isTrue();

        // A signature from the generic method with SHA256withRSA must pass the fixed-algorithm
        // verifier, so the two paths agree.
        String textSign = RSAUtils.signByRSAPrivateKeyString(SignatureAlgorithms.SHA256withRSA, privateKey, "order-1");
        assertThat(RSAUtils.verifySHA256withRSASignByRSAPublicKeyString(keyPair.getPublic(), "order-1", textSign)).isTrue();
        assertThat(RSAUtils.decryptByRSAPrivateKeyString(privateKey, RSAUtils.encryptByRSAPublicKeyString(keyPair.getPublic(), "密码")))
                .isEqualTo("密码");

        String encrypted = RSAUtils.encryptByRSAPublicKeyString2Base64String(keyPair.getPublic(), "密码");
        assertThat(RSAUtils.decryptByRSAPrivateKey4Base64String(privateKey, encrypted)).isEqualTo("密码");
        // A private key from a second, unrelated key pair cannot decrypt the text, and the failure
        // maps to RSA_DECRYPTION.
        assertError(TPSCBPError.RSA_DECRYPTION, () -> RSAUtils.decryptByRSAPrivateKey4Base64String(
                RSAUtils.generateKeyPair(2048).getPrivate(), encrypted));
    }

    @Test
    void rsaBadKeysThrowTheMatchingError() {
        // A string that is not a valid key encoding fails with the private-key or public-key
        // reading error, matching the method called.
        assertError(TPSCBPError.READING_RSAPRIVATEKEY, () -> RSAUtils.getPrivateKey("AAAA"));
        assertError(TPSCBPError.READING_RSAPUBLICKEY, () -> RSAUtils.getPublicKey("AAAA"));
        // A negative key size is expected to surface as NO_SUCH_ALGORITHM.
        assertError(TPSCBPError.NO_SUCH_ALGORITHM, () -> RSAUtils.generateKeyPair(-1));
    }

    @Test
    void keystoreGivesPrivateKeyCertificateAndPublicKey(@TempDir Path dir) throws Exception {
        File store = dir.resolve("test.p12").toFile();
        File cer = dir.resolve("test.cer").toFile();
        // keytool is taken from the running JDK, so the test does not depend on a tool being on
        // the path.
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        // Creates a 2048-bit RSA key pair with a self-signed certificate valid for one day; the
        // store and the key share one password.
        run(keytool, "-genkeypair", "-alias", "test", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=test",
                "-validity", "1", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit");
        // -rfc writes the certificate as PEM text, which loadCertificate must then read.
        run(keytool, "-exportcert", "-rfc", "-alias", "test", "-keystore", store.getPath(), "-storepass", "changeit",
                "-file", cer.getPath());

        KeyStore keyStore = KeystoreUtils.loadPkcs12KeyStore(store.getPath(), "changeit");
        PrivateKey privateKey = KeystoreUtils.getRSAPrivateKey(keyStore, "test", "changeit");
        Certificate certificate = KeystoreUtils.getCertificate(keyStore, "test");
        // The certificate read from the file must equal the one in the store, so both load paths
        // agree.
        assertThat(KeystoreUtils.loadCertificate(cer.getPath())).isEqualTo(certificate);
        byte[] data = "data".getBytes(StandardCharsets.UTF_8);
        // Signing with the store's private key and verifying with the certificate's public key
        // proves that the two belong to the same pair.
        assertThat(RSAUtils.verifySHA256withRSASignByRSAPublicKey(KeystoreUtils.getPublicKey(certificate), data,
                RSAUtils.signSHA256withRSAByRSAPrivateKey(privateKey, data))).isTrue();

        assertError(TPSCBPError.KEYSTORE_INSTANCE, () -> KeystoreUtils.loadPkcs12KeyStore(store.getPath(), "wrong"));
        // Passing the keystore file where a certificate is expected must fail with
        // CERTIFICATE_LOADING.
        assertError(TPSCBPError.CERTIFICATE_LOADING, () -> KeystoreUtils.loadCertificate(store.getPath()));
    }

    private static void run(String... command) throws Exception {
        // Merging stderr into stdout lets one read drain all output, so the child cannot stall on
        // a full pipe before waitFor, and the captured text labels the exit-code assertion.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertThat(process.waitFor()).as(output).isZero();
    }
}
