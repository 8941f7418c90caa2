/*
 * Wraps one initialized javax.crypto Cipher per instance for AES encryption or decryption, and
 * adds static helpers that generate, encode and decode keys and IVs. A getInstance factory
 * rebuilds the key and IV from raw bytes, UTF-8 text, Base64, URL-safe Base64 or hex, and builds
 * the parameter spec from the algorithm's mode. The constructor initializes the cipher once.
 * Callers then run a doFinal variant, which takes raw bytes or decodes text input, runs the cipher
 * and encodes the result. Key, IV and cipher failures are rethrown as unchecked TPSCBPError-based
 * exceptions.
 */
package com.evletix.ec.cloud.common.utils.crypto;

import com.evletix.ec.cloud.common.exception.TPSCBPError;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.tomcat.util.codec.binary.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AES加解密工具类
 */

public class AESUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(AESUtils.class);

    /**
     * Key algorithm name given to every SecretKeySpec and KeyGenerator here; the full
     * transformation string comes from AESAlgorithms instead.
     */
    private static final String ALGORITHM = "AES";
    /**
     * PRNG requested by name for seed-derived keys; getInstance throws NoSuchAlgorithmException
     * where no provider offers it, and restoreKey(int, byte[]) wraps that exception.
     */
    private static final String SECURE_RANDOM_ALGORITHM = "SHA1PRNG";
    /**
     * 16 bytes equals the AES block size, which is the IV length CBC needs.
     */
    private static final int CBC_IV_LENGTH = 16;
    /**
     * 12-byte IV used whenever the mode is GCM.
     */
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_LENGTH = 16;

    static {
        // Registers BouncyCastle when the class loads, so Cipher.getInstance can resolve
        // transformations such as the PKCS7Padding entries, which default JDK providers may not
        // offer; addProvider skips a provider that is already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 加解密控制对象
     */
    private final Cipher cipher;

    /**
     * Wraps a Cipher the caller has already initialized, without checking its mode or key.
     */
    private AESUtils(final Cipher cipher) {
        this.cipher = cipher;
    }

    /**
     * Picks encrypt or decrypt mode, creates the Cipher for the transformation string and
     * initializes it with the key, plus the parameter spec when one is given. Any failure here
     * becomes INVALID_ALGORITHM_PARAMETER, for example an unknown transformation, a key that is
     * not 16, 24 or 32 bytes, or a missing IV when decrypting CBC or GCM.
     */
    private AESUtils(boolean encrypt, String algorithm, Key key, AlgorithmParameterSpec algorithmParameterSpec) {
        final int opMode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        try {
            final Cipher cipher = Cipher.getInstance(algorithm);
            // Only the Key-based factories can pass null here; the byte and string factories
            // always build a spec through ivParameter.
            if (algorithmParameterSpec != null) {
                cipher.init(opMode, key, algorithmParameterSpec);
            } else {
                cipher.init(opMode, key);
            }
            this.cipher = cipher;
        } catch (Exception e) {
            throw TPSCBPError.INVALID_ALGORITHM_PARAMETER.getInfo().initialize(e);
        }
    }

    public static AESUtils getInstance(boolean encrypt, String algorithm, Key key, AlgorithmParameterSpec algorithmParameterSpec) {
        return new AESUtils(encrypt, algorithm, key, algorithmParameterSpec);
    }

    public static AESUtils getInstance(boolean encrypt, AESAlgorithms algorithmEnum, Key key, AlgorithmParameterSpec algorithmParameterSpec) {
        return new AESUtils(encrypt, algorithmEnum.getAlgorithm(), key, algorithmParameterSpec);
    }

    public static AESUtils getInstance(boolean encrypt, AESAlgorithms algorithmEnum, byte[] key, byte[] iv) {
        // The IV spec is built before the constructor runs. A null iv therefore fails in
        // IvParameterSpec or GCMParameterSpec with an unwrapped runtime exception rather than
        // INVALID_ALGORITHM_PARAMETER.
        return new AESUtils(encrypt, algorithmEnum.getAlgorithm(), restoreKey(key), ivParameter(algorithmEnum, iv));
    }

    public static AESUtils getInstance4String(boolean encrypt, AESAlgorithms algorithmEnum, String stringKey, String stringIv) {
        // Key and IV text are UTF-8 encoded, so a 16-character ASCII key gives 16 bytes and
        // AES-128, and a 16-character IV fits CBC. Multi-byte characters add bytes and change
        // these lengths.
        return new AESUtils(encrypt, algorithmEnum.getAlgorithm(), restoreStringKey(stringKey), strToIvParameter(algorithmEnum, stringIv));
    }

    public static AESUtils getInstance4Base64(boolean encrypt, AESAlgorithms algorithmEnum, String base64Key, String base64Iv) {
        return new AESUtils(encrypt, algorithmEnum.getAlgorithm(), restoreBase64Key(base64Key), base64ToIvParameter(algorithmEnum, base64Iv));
    }

    /**
     * Same as the Base64 factory but with the '-' and '_' alphabet; standard Base64 text
     * containing '+' or '/' makes the decoder throw IllegalArgumentException before the cipher is
     * built.
     */
    public static AESUtils getInstance4Base64UrlSafe(boolean encrypt, AESAlgorithms algorithmEnum, String base64UrlSafeKey, String base64UrlSafeIv) {
        return new AESUtils(encrypt, algorithmEnum.getAlgorithm(), restoreBase64UrlSafeKey(base64UrlSafeKey), base64UrlSafeToIvParameter(algorithmEnum, base64UrlSafeIv));
    }

    /**
     * Hex gives one byte per two characters, so a 64-character key means AES-256 and a
     * 32-character IV fits CBC.
     */
    public static AESUtils getInstance4Hex(boolean encrypt, AESAlgorithms algorithmEnum, String hexKey, String hexIv) {
        return new AESUtils(encrypt, algorithmEnum.getAlgorithm(), restoreHexKey(hexKey), hexToIvParameter(algorithmEnum, hexIv));
    }

    /**
     * Fills a new array from a fresh SecureRandom; length 0 returns an empty array, and a negative
     * length throws NegativeArraySizeException.
     */
    public static byte[] generateRandomBytes(int length) {
        byte[] salt = new byte[length];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        return salt;
    }

    /**
     * <p>序列化 key</p>
     * <pre>Key esk={@link #generateAESKey(int)};</pre>
     * Byte2String-使用UTF-8编码
     */
    public static String serializeString(Key key) {
        return serializeString(key.getEncoded());
    }

    /**
     * <p>序列化 key</p>
     * <pre>byte[] ebk=esk.getEncoded();</pre>
     * Byte2String-使用UTF-8编码
     */
    public static String serializeString(byte[] bytes) {
        // Pairs with deserializeStringToBytes; plaintext that was UTF-8 text before encryption
        // comes back as the same string after decryption.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * <p>序列化 key</p>
     * <pre>Key esk={@link #generateAESKey(int)};</pre>
     */
    public static String serializeBase64String(Key key) {
        return serializeBase64String(key.getEncoded());
    }

    /**
     * <p>序列化 key</p>
     * <pre>byte[] ebk=esk.getEncoded();</pre>
     */
    public static String serializeBase64String(byte[] bytes) {
        // Standard alphabet with '=' padding: 16 bytes become 24 characters and 32 bytes become
        // 44.
        return Base64.getEncoder().encodeToString(bytes);
    }


    /**
     * <p>序列化 key</p>
     * <pre>Key esk={@link #generateAESKey(int)};</pre>
     */
    public static String serializeBase64UrlSafeString(Key key) {
        return serializeBase64UrlSafeString(key.getEncoded());
    }

    /**
     * <p>序列化 key</p>
     * <pre>byte[] ebk=esk.getEncoded();</pre>
     */
    public static String serializeBase64UrlSafeString(byte[] bytes) {
        // The URL-safe alphabet replaces '+' and '/' with '-' and '_' but keeps '=' padding, so
        // the output length matches serializeBase64String.
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    /**
     * <p>序列化 key</p>
     * <pre>Key esk={@link #generateAESKey(int)};</pre>
     */
    public static String serializeHexString(Key key) {
        return serializeHexString(key.getEncoded());
    }

    /**
     * <p>序列化 key</p>
     * <pre>byte[] ebk=esk.getEncoded();</pre>
     */
    public static String serializeHexString(byte[] bytes) {
        // Lowercase hex with two characters per byte, so a 12-byte GCM IV becomes 24 characters.
        return Hex.toHexString(bytes);
    }

    /**
     * <p>String->{@link #restoreKey(byte[])}</p>
     * String2Byte-使用UTF-8编码
     */
    public static Key deserializeStringToKey(String input) {
        // Wraps the UTF-8 bytes as an AES key without checking their length; the length is checked
        // only when a Cipher is initialized with the key.
        return new SecretKeySpec(deserializeStringToBytes(input), ALGORITHM);
    }

    /**
     * String2Byte-使用UTF-8编码
     */
    public static byte[] deserializeStringToBytes(String input) {
        return StringUtils.getBytesUtf8(input);
    }

    /**
     * <p>Base64String->{@link #restoreKey(byte[])}</p>
     */
    public static Key deserializeBase64StringToKey(String input) {
        return new SecretKeySpec(deserializeBase64StringToBytes(input), ALGORITHM);
    }

    /**
     * Base64String->Byte
     */
    public static byte[] deserializeBase64StringToBytes(String input) {
        // The basic decoder rejects any character outside the standard alphabet, line breaks
        // included, with IllegalArgumentException.
        return Base64.getDecoder().decode(input);
    }

    /**
     * <p>Base64UrlSafeString->{@link #restoreKey(byte[])}</p>
     */
    public static Key deserializeBase64UrlSafeStringToKey(String input) {
        return new SecretKeySpec(deserializeBase64UrlSafeStringToBytes(input), ALGORITHM);
    }

    /**
     * Base64UrlSafeString->Byte
     */
    public static byte[] deserializeBase64UrlSafeStringToBytes(String input) {
        return Base64.getUrlDecoder().decode(input);
    }


    /**
     * <p>十六进制String->{@link #restoreKey(byte[])}</p>
     */
    public static Key deserializeHexStringToKey(String input) {
        return new SecretKeySpec(deserializeHexStringToBytes(input), ALGORITHM);
    }

    /**
     * <p>十六进制String->字节数组</p>
     */
    public static byte[] deserializeHexStringToBytes(String input) {
        // Malformed hex makes the BouncyCastle decoder throw an unchecked exception, which is not
        // wrapped here.
        return Hex.decode(input);
    }


    /**
     * 构建算法参数
     */
    public static AlgorithmParameterSpec ivParameter(AESAlgorithms algorithmEnum, byte[] ivParameter) {
        // GCM gets a 128-bit authentication tag, so GCM ciphertext is 16 bytes longer than its
        // plaintext. The IV length is not checked here; a wrong length surfaces at Cipher init.
        if (algorithmEnum.getMode() == AESAlgorithms.Mode.GCM) {
            return new GCMParameterSpec(128, ivParameter);
        } else {
            return new IvParameterSpec(ivParameter);
        }
    }

    public static AlgorithmParameterSpec strToIvParameter(AESAlgorithms algorithmEnum, String ivParameter) {
        return ivParameter(algorithmEnum, deserializeStringToBytes(ivParameter));
    }

    public static AlgorithmParameterSpec hexToIvParameter(AESAlgorithms algorithmEnum, String ivParameter) {
        return ivParameter(algorithmEnum, deserializeHexStringToBytes(ivParameter));
    }

    public static AlgorithmParameterSpec base64ToIvParameter(AESAlgorithms algorithmEnum, String ivParameter) {
        return ivParameter(algorithmEnum, deserializeBase64StringToBytes(ivParameter));
    }

    public static AlgorithmParameterSpec base64UrlSafeToIvParameter(AESAlgorithms algorithmEnum, String ivParameter) {
        return ivParameter(algorithmEnum, deserializeBase64UrlSafeStringToBytes(ivParameter));
    }

    /**
     * 初始化算法参数
     *
     * @param length 长度
     */
    public static byte[] initIvParameter(final int length) {
        return generateRandomBytes(length);
    }

    /**
     * 随机生成由字母和数字组成的算法参数字符串, 按UTF-8编码后即为length个字节
     */
    public static String initIvParameterString(final int length) {
        // With start and end both 0 and both flags true, RandomStringUtils draws only ASCII
        // letters and digits, so each character is one UTF-8 byte. For example,
        // initIvParameterString(16) yields a 16-byte CBC IV after strToIvParameter.
        return RandomStringUtils.random(length, 0, 0, true, true, null, new SecureRandom());
    }

    public static String initIvParameterBase64(final int length) {
        return serializeBase64String(initIvParameter(length));
    }

    public static String initIvParameterBase64UrlSafe(final int length) {
        return serializeBase64UrlSafeString(initIvParameter(length));
    }

    public static String initIvParameterHex(final int length) {
        return serializeHexString(initIvParameter(length));
    }

    /**
     * 按照算法初始化-1
     */
    public static AlgorithmParameterSpec newIvParameter(AESAlgorithms algorithmEnum) {
        // Creates a fresh random IV sized by mode: 12 bytes for GCM and 16 otherwise. The other
        // newIvParameter methods apply the same rule and differ only in how they encode the
        // result.
        AESAlgorithms.Mode mode = algorithmEnum.getMode();
        if (mode == AESAlgorithms.Mode.GCM) {
            return new GCMParameterSpec(128, initIvParameter(GCM_IV_LENGTH));
        } else {
            return new IvParameterSpec(initIvParameter(CBC_IV_LENGTH));
        }
    }

    /**
     * 按照算法初始化-2
     */
    public static byte[] newIvParameterBytes(AESAlgorithms algorithmEnum) {
        AESAlgorithms.Mode mode = algorithmEnum.getMode();
        if (mode == AESAlgorithms.Mode.GCM) {
            return initIvParameter(GCM_IV_LENGTH);
        } else {
            return initIvParameter(CBC_IV_LENGTH);
        }
    }

    /**
     * 按照算法初始化-3
     */
    public static String newIvParameterString(AESAlgorithms algorithmEnum) {
        AESAlgorithms.Mode mode = algorithmEnum.getMode();
        if (mode == AESAlgorithms.Mode.GCM) {
            return initIvParameterString(GCM_IV_LENGTH);
        } else {
            return initIvParameterString(CBC_IV_LENGTH);
        }
    }

    /**
     * 按照算法初始化-4
     */
    public static String newIvParameterBase64(AESAlgorithms algorithmEnum) {
        AESAlgorithms.Mode mode = algorithmEnum.getMode();
        if (mode == AESAlgorithms.Mode.GCM) {
            // Base64 output is 16 characters for the 12-byte GCM IV and 24 characters for the
            // 16-byte IV.
            return serializeBase64String(initIvParameter(GCM_IV_LENGTH));
        } else {
            return serializeBase64String(initIvParameter(CBC_IV_LENGTH));
        }
    }

    /**
     * 按照算法初始化-5
     */
    public static String newIvParameterBase64UrlSafe(AESAlgorithms algorithmEnum) {
        AESAlgorithms.Mode mode = algorithmEnum.getMode();
        if (mode == AESAlgorithms.Mode.GCM) {
            return serializeBase64UrlSafeString(initIvParameter(GCM_IV_LENGTH));
        } else {
            return serializeBase64UrlSafeString(initIvParameter(CBC_IV_LENGTH));
        }
    }

    /**
     * 按照算法初始化-6
     */
    public static String newIvParameterHex(AESAlgorithms algorithmEnum) {
        AESAlgorithms.Mode mode = algorithmEnum.getMode();
        if (mode == AESAlgorithms.Mode.GCM) {
            return serializeHexString(initIvParameter(GCM_IV_LENGTH));
        } else {
            return serializeHexString(initIvParameter(CBC_IV_LENGTH));
        }
    }

    /**
     * 初始化AES密钥key，有key【{@link #generateAESKey(int)}】才能进行各种编码
     *
     * @param keySize 长度128, 192, 256
     */
    public static Key generateAESKey(final int keySize) {
        // KeyGenerator accepts 128, 192 or 256. Any other size makes init throw
        // InvalidParameterException, which is not caught here and escapes unwrapped.
        try {
            KeyGenerator kGen = KeyGenerator.getInstance(ALGORITHM);
            SecureRandom random = new SecureRandom();
            kGen.init(keySize, random);
            return kGen.generateKey();
        } catch (NoSuchAlgorithmException e) {
            throw TPSCBPError.NO_SUCH_ALGORITHM.getInfo().initialize(e);
        }
    }

    /**
     * 生成密钥长度Byte
     */
    public static byte[] initAESKey(final int keySize) {
        return generateAESKey(keySize).getEncoded();
    }

    /**
     * 随机生成由字母和数字组成的key字符串, 按UTF-8编码后即为keySize位
     */
    public static String initAESKeyString(final int keySize) {
        // Integer division turns bits into characters: 128 gives 16, 256 gives 32, and a size not
        // divisible by 8 rounds down, so 100 gives 12. All characters are ASCII letters or digits,
        // so restoreStringKey turns the result into a key with the same byte count.
        return RandomStringUtils.random(keySize / 8, 0, 0, true, true, null, new SecureRandom());
    }

    /**
     * 序列化 key
     */
    public static String initAESKeyBase64(final int keySize) {
        return serializeBase64String(initAESKey(keySize));
    }

    /**
     * 序列化 key
     */
    public static String initAESKeyBase64UrlSafe(final int keySize) {
        return serializeBase64UrlSafeString(initAESKey(keySize));
    }

    /**
     * 序列化 key
     */
    public static String initAESKeyHex(final int keySize) {
        return serializeHexString(initAESKey(keySize));
    }

    /**
     * 将二进制数组转换为密钥key
     *
     * @param key 二进制数组
     */
    public static SecretKey restoreKey(byte[] key) {
        // Uses the bytes directly as the key; SecretKeySpec rejects a null or empty array with
        // IllegalArgumentException, and a wrong length fails only later at Cipher init.
        return new SecretKeySpec(key, ALGORITHM);
    }

    /**
     * 将字符串转换为密钥key
     *
     * @param key 字符串
     */
    public static SecretKey restoreStringKey(String key) {
        return new SecretKeySpec(deserializeStringToBytes(key), ALGORITHM);
    }

    /**
     * 将Base64编码的字符串 还原为密钥key
     *
     * @param key Base64编码的字符串
     */
    public static SecretKey restoreBase64Key(String key) {
        return new SecretKeySpec(deserializeBase64StringToBytes(key), ALGORITHM);
    }

    /**
     * 将Base64URLSafe编码的字符串 还原为密钥key
     *
     * @param key Base64URLSafe编码的字符串
     */
    public static SecretKey restoreBase64UrlSafeKey(String key) {
        return new SecretKeySpec(deserializeBase64UrlSafeStringToBytes(key), ALGORITHM);
    }

    /**
     * 将Hex编码的字符串 还原为密钥key
     *
     * @param key Hex编码的字符串
     */
    public static SecretKey restoreHexKey(String key) {
        return new SecretKeySpec(deserializeHexStringToBytes(key), ALGORITHM);
    }

    /**
     * 通过随机数种子seed生成密钥key
     *
     * @param seedLength key长度
     * @param seed       种子seed
     */
    public static SecretKey restoreKey(final int seedLength, byte[] seed) {
        // Derives the key from a seed instead of fresh randomness. The seed is set before
        // KeyGenerator draws any bytes, and with the JDK's SHA1PRNG this makes the output depend
        // only on the seed, so the same seed and size rebuild the same key. Calling setSeed after
        // the first draw would only mix the seed into existing state.
        try {
            KeyGenerator kGen = KeyGenerator.getInstance(ALGORITHM);
            SecureRandom random = SecureRandom.getInstance(SECURE_RANDOM_ALGORITHM);
            random.setSeed(seed);
            kGen.init(seedLength, random);
            return kGen.generateKey();
        } catch (NoSuchAlgorithmException e) {
            throw TPSCBPError.NO_SUCH_ALGORITHM.getInfo().initialize(e);
        }
    }

    /**
     * 通过字符串类型随机数种子seed生成密钥key
     *
     * @param keySize key长度
     * @param seed    字符串类型种子
     */
    public static SecretKey restoreStringKey(final int keySize, String seed) {
        // The UTF-8 seed string only seeds the PRNG and is not the key material, so its length
        // does not set the key size; keySize does.
        return restoreKey(keySize, deserializeStringToBytes(seed));
    }

    /**
     * 通过Base64编码的字符串 生成密钥
     *
     * @param keySize key长度
     * @param seed    Base64编码的种子seed
     */
    public static SecretKey restoreBase64Key(final int keySize, String seed) {
        return restoreKey(keySize, deserializeBase64StringToBytes(seed));
    }

    /**
     * 通过Base64URLSafe编码的字符串 生成密钥
     *
     * @param keySize key长度
     * @param seed    Base64URLSafe编码的种子seed
     */
    public static SecretKey restoreBase64UrlSafeKey(final int keySize, String seed) {
        return restoreKey(keySize, deserializeBase64UrlSafeStringToBytes(seed));
    }

    /**
     * 通过Hex编码的字符串 生成密钥
     *
     * @param keySize key长度
     * @param seed    Hex编码的种子seed
     */
    public static SecretKey restoreHexKey(final int keySize, String seed) {
        return restoreKey(keySize, deserializeHexStringToBytes(seed));
    }

    /**
     * 加解密
     *
     * @param input 待加解密内容（字节数组）
     */
    public byte[] doFinal(byte[] input) {
        try {
            // Processes the whole input in one call, and Cipher.doFinal then resets the cipher to
            // its initialized state. Bad input becomes CIPHER_ERROR, for example a NoPadding
            // length that is not a multiple of 16, bad padding on decrypt, or a failed GCM tag
            // check.
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw TPSCBPError.CIPHER_ERROR.getInfo().initialize(e);
        }
    }

    /**
     * 加解密-8
     *
     * @param input 待加解密内容（字节数组）
     */
    public String doFinal2String(byte[] input) {
        return serializeString(doFinal(input));
    }

    /**
     * 加解密-9
     *
     * @param input 待加解密内容（字节数组）
     */
    public String doFinal2Base64(byte[] input) {
        // Typical encrypt output: with PKCS5Padding, 20 plaintext bytes pad to 32 ciphertext
        // bytes, which return as 44 Base64 characters.
        return serializeBase64String(doFinal(input));
    }

    /**
     * 加解密-10
     *
     * @param input 待加解密内容（字节数组）
     */
    public String doFinal2Base64UrlSafe(byte[] input) {
        return serializeBase64UrlSafeString(doFinal(input));
    }

    /**
     * 加解密-11
     *
     * @param input 待加解密内容（字节数组）
     */
    public String doFinal2Hex(byte[] input) {
        return serializeHexString(doFinal(input));
    }

    /**
     * 加解密-2
     *
     * @param input 待加解密内容（字符串）
     */
    public byte[] doFinal4String2Bytes(final String input) {
        return doFinal(deserializeStringToBytes(input));
    }

    /**
     * 加解密-1
     *
     * @param input 待加解密内容（字符串）
     */
    public String doFinal4String2String(final String input) {
        return serializeString(doFinal(deserializeStringToBytes(input)));
    }

    /**
     * 加解密-3
     *
     * @param input 待加解密内容（Base64编码的字符串）
     */
    public String doFinal4Base642Base64(String input) {
        // Uses the same encoding on both sides, for payloads that are binary before encryption and
        // after decryption.
        return serializeBase64String(doFinal(deserializeBase64StringToBytes(input)));
    }

    /**
     * 加解密-3
     *
     * @param input 待加解密内容（Base64UrlSafe编码的字符串）
     */
    public String doFinal4Base64UrlSafe2Base64UrlSafe(String input) {
        return serializeBase64UrlSafeString(doFinal(deserializeBase64UrlSafeStringToBytes(input)));
    }

    /**
     * 加解密-3
     *
     * @param input 待加解密内容（Hex编码的字符串）
     */
    public String doFinal4Hex2Hex(String input) {
        return serializeHexString(doFinal(deserializeHexStringToBytes(input)));
    }

    /**
     * 加解密-4
     *
     * @param input 待加解密内容（Base64编码的字符串）
     */
    public String doFinal4Base642String(String input) {
        // Usual decrypt path for Base64 ciphertext: decode it, decrypt it, then read the plaintext
        // bytes as UTF-8. For example, 44 Base64 characters decode to 32 bytes, and CBC with
        // PKCS5Padding strips them back to the original 20.
        return serializeString(doFinal(deserializeBase64StringToBytes(input)));
    }

    /**
     * 加解密-4
     *
     * @param input 待加解密内容（Base64UrlSafe编码的字符串）
     */
    public String doFinal4Base64UrlSafe2String(String input) {
        return serializeString(doFinal(deserializeBase64UrlSafeStringToBytes(input)));
    }

    /**
     * 加解密-4
     *
     * @param input 待加解密内容（Hex编码的字符串）
     */
    public String doFinal4Hex2String(String input) {
        // Malformed hex fails in the decoder before the cipher runs, so it is not reported as
        // CIPHER_ERROR.
        return serializeString(doFinal(deserializeHexStringToBytes(input)));
    }

}
