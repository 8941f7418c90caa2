/*
 * Static helpers that turn encoded RSA keys into JDK key objects, generate key pairs, and sign,
 * verify, encrypt and decrypt with them. Every signing, verifying, encrypting and decrypting
 * method ends in one of four byte-array cores: signByRSAPrivateKey, verifySignByRSAPublicKey,
 * encryptByRSAPublicKey and decryptByRSAPrivateKey. The many wrappers only turn input text into
 * bytes before the core runs and turn result bytes into text afterwards, using ISO-8859-1, UTF-8,
 * Base64, URL-safe Base64 or hex. Keys travel as Base64 of X.509 (public) or PKCS#8 (private) DER,
 * so the encode methods' output feeds straight back into getPublicKey and getPrivateKey. Each call
 * builds its own KeyFactory, KeyPairGenerator, Signature or Cipher, and failures inside the cores
 * are rethrown through TPSCBPError entries.
 */
package com.evletix.ec.cloud.common.utils.crypto;

import com.evletix.ec.cloud.common.exception.TPSCBPError;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.StringUtils;
import org.bouncycastle.util.encoders.Hex;

/**
 * 描述：RSA相关工具类
 */
public class RSAUtils {

  /**
   * Serves as the KeyFactory and KeyPairGenerator algorithm and also as the bare Cipher
   * transformation, so encryption and decryption use the provider's default mode and padding for
   * RSA; both sides must resolve to the same defaults for ciphertext to decrypt.
   */
  private static final String ALGORITHM = "RSA";
  
  /*
   * 反序列化获取公钥对象,base64 string =>PublicKey
   */
  public static PublicKey getPublicKey(String publicKey) {
      // Standard Base64 decoding runs here, outside the byte[] overload's try block, so malformed
      // Base64 or a null argument raises directly instead of as READING_RSAPUBLICKEY.
      return getPublicKey(Base64.getDecoder().decode(publicKey));
  }

  /*
   * 反序列化获取私钥对象,base64 string =>PrivateKey
   */
  public static PrivateKey getPrivateKey(String privateKey) {
      // As with the public-key variant, a Base64 error surfaces before the PKCS#8 parse and is not
      // turned into READING_RSAPRIVATEKEY.
      return getPrivateKey(Base64.getDecoder().decode(privateKey));
  }

  /*
   * 反序列化获取公钥对象,byte[] =>PublicKey
   */
  public static PublicKey getPublicKey(byte[] publicKey) {
      try {
          // The bytes must be DER SubjectPublicKeyInfo (X.509), which is what getEncoded() returns
          // for JDK RSA public keys; PEM text with header lines will not parse.
          X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKey);
          KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
          return keyFactory.generatePublic(x509EncodedKeySpec);
      } catch (Exception e) {
          // Catching Exception means an unknown algorithm, an invalid key spec and any runtime
          // error are all rethrown as what initialize(e) returns for the READING_RSAPUBLICKEY
          // entry.
          throw TPSCBPError.READING_RSAPUBLICKEY.getInfo().initialize(e);
      }
  }

  /*
   * 反序列化获取私钥对象,byte[] =>PrivateKey
   */
  public static PrivateKey getPrivateKey(byte[] privateKey) {
      try {
          // Expects unencrypted PKCS#8 PrivateKeyInfo DER; a PKCS#1 "RSA PRIVATE KEY" structure is
          // rejected by the factory and lands in the catch below.
          PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(privateKey);
          KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
          return keyFactory.generatePrivate(pkcs8EncodedKeySpec);
      } catch (Exception e) {
          throw TPSCBPError.READING_RSAPRIVATEKEY.getInfo().initialize(e);
      }
  }

  /*
   * 创建私钥和公钥
   */
  public static KeyPair generateKeyPair(final int keySize) {
      try {
          KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(ALGORITHM);
          // keySize is the modulus length in bits, for example 2048; an unsupported size throws
          // here, and because the catch takes every Exception it is reported under
          // NO_SUCH_ALGORITHM like a missing algorithm.
          keyPairGen.initialize(keySize);
          // Each call yields a fresh random pair with nothing cached, so callers must keep it
          // themselves, for example through encodePrivateKey and encodePublicKey.
          return keyPairGen.generateKeyPair();
      } catch (Exception e) {
          throw TPSCBPError.NO_SUCH_ALGORITHM.getInfo().initialize(e);
      }
  }

  /*
   * PrivateKey =>base64 string, 在 getPrivateKey 反序列化
   */
  public static String encodePrivateKey(PrivateKey privateKey) {
      // For JDK RSA keys getEncoded() returns PKCS#8 DER, so this string round-trips through
      // getPrivateKey(String).
      return Base64.getEncoder().encodeToString(privateKey.getEncoded());
  }

  /*
   * PublicKey =>base64 string, 在 getPublicKey 反序列化
   */
  public static String encodePublicKey(PublicKey publicKey) {
      // X.509 DER in standard Base64; a 2048-bit key typically encodes to 294 bytes, giving 392
      // characters (98 groups of 4).
      return Base64.getEncoder().encodeToString(publicKey.getEncoded());
  }

  /*
   * PKCS8 密钥格式化
   */
  public static String encodePrivateKey(KeyPair keyPair) {
      // Same result as encodePrivateKey(PrivateKey) on keyPair.getPrivate(), so
      // getPrivateKey(String) accepts it.
      return Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
  }

  /*
   * X509 密钥格式化
   */
  public static String encodePublicKey(KeyPair keyPair) {
      // Public half of the pair in the form encodePublicKey(PublicKey) produces.
      return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
  }
  


  //// 普通签名验签
  //// SHA256withRSA 签名
  //byte[] => string
  public static String signSHA256withRSAByRSAPrivateKey2String(PrivateKey privateKey, byte[] data) {
      // ISO-8859-1 maps each byte 0-255 to exactly one char, so getBytesIso8859_1 on the verify
      // side restores identical bytes; a 256-byte signature from a 2048-bit key becomes a 256-char
      // string, much of it unprintable.
      return new String(
              signByRSAPrivateKey(SignatureAlgorithms.SHA256withRSA, privateKey, data),
              StandardCharsets.ISO_8859_1);
  }

  //byte[] => base64string
  public static String signSHA256withRSAByRSAPrivateKey2Base64String(PrivateKey privateKey, byte[] data) {
      // A 256-byte signature becomes 344 characters: ceil(256/3) = 86 groups of 4, with 256 mod 3
      // = 1 leaving "==" padding.
      return Base64.getEncoder().encodeToString(
              signByRSAPrivateKey(SignatureAlgorithms.SHA256withRSA, privateKey, data));
  }

  //byte[] => base64UrlSafestring
  public static String signSHA256withRSAByRSAPrivateKey2Base64UrlSafeString(PrivateKey privateKey, byte[] data) {
      // The URL-safe alphabet swaps '+' and '/' for '-' and '_' but still pads with '=', so length
      // matches the standard form, 344 characters for 256 bytes.
      return Base64.getUrlEncoder().encodeToString(
              signByRSAPrivateKey(SignatureAlgorithms.SHA256withRSA, privateKey, data));
  }

  //byte[] => hexstring
  public static String signSHA256withRSAByRSAPrivateKey2HexString(PrivateKey privateKey, byte[] data) {
      // Hex doubles the length: 256 signature bytes give 512 characters.
      return Hex.toHexString(
              signByRSAPrivateKey(SignatureAlgorithms.SHA256withRSA, privateKey, data));
  }

  //string => string
  public static String signSHA256withRSAByRSAPrivateKeyString(PrivateKey privateKey, String data) {
      // Text is signed as its UTF-8 bytes, so verification must encode the data as UTF-8 too; for
      // example "é" contributes the two bytes C3 A9.
      return new String(
              signByRSAPrivateKey(SignatureAlgorithms.SHA256withRSA, privateKey, StringUtils.getBytesUtf8(data)),
              StandardCharsets.ISO_8859_1);
  }

  //string => base64string
  public static String signSHA256withRSAByRSAPrivateKeyString2Base64String(PrivateKey privateKey, String data) {
      // No verify method here pairs plain-text data with a Base64 signature; to check this output,
      // decode the signature and call verifySHA256withRSASignByRSAPublicKey with the UTF-8 bytes
      // of the data.
      return Base64.getEncoder().encodeToString(
              signByRSAPrivateKey(SignatureAlgorithms.SHA256withRSA, privateKey, StringUtils.getBytesUtf8(data)));
  }

  //string => base64UrlSafestring
  public static String signSHA256withRSAByRSAPrivateKeyString2Base64UrlSafeString(PrivateKey privateKey, String data) {
      // URL-safe counterpart of the method above, with the same UTF-8 input rule.
      return Base64.getUrlEncoder().encodeToString(
              signByRSAPrivateKey(SignatureAlgorithms.SHA256withRSA, privateKey, StringUtils.getBytesUtf8(data)));
  }

  //string => hexstring
  public static String signSHA256withRSAByRSAPrivateKeyString2HexString(PrivateKey privateKey, String data) {
      // To verify, Hex.decode the result and pass it with the UTF-8 data bytes to the byte[]
      // verifier.
      return Hex.toHexString(
              signByRSAPrivateKey(SignatureAlgorithms.SHA256withRSA, privateKey, StringUtils.getBytesUtf8(data)));
  }

  //验SHA256withRSA 签名 string , string,  => boolean
  public static boolean verifySHA256withRSASignByRSAPublicKeyString(PublicKey publicKey, String data, String sign) {
      // Mirrors signSHA256withRSAByRSAPrivateKeyString: data goes through UTF-8 and sign through
      // ISO-8859-1, so a signature string re-encoded elsewhere, for example read as UTF-8, no
      // longer yields the original bytes.
      return verifySignByRSAPublicKey(SignatureAlgorithms.SHA256withRSA,
              publicKey, StringUtils.getBytesUtf8(data), StringUtils.getBytesIso8859_1(sign));
  }



  /////// 用 base64string / hexstring 进行签名验签 ///////////////////////////////////////////////
  /////// 用 base64string / hexstring 进行签名验签 ///////////////////////////////////////////////
  /////// 用 base64string / hexstring 进行签名验签 ///////////////////////////////////////////////

  //签名验签
  //
  //SHA256withRSA 签名 base64string =>  base64string
  public static String signSHA256withRSAByRSAPrivateKeyBase64String(PrivateKey privateKey, String data) {
      // The data itself arrives Base64-encoded and is decoded first, so the signature covers the
      // decoded bytes, not the Base64 text.
      return Base64.getEncoder().encodeToString(
              signByRSAPrivateKey(SignatureAlgorithms.SHA256withRSA, privateKey, Base64.getDecoder().decode(data)));
  }

  //验SHA256withRSA 签名 base64string , base64string,  => boolean
  public static boolean verifySHA256withRSASignByRSAPublicKeyBase64String(PublicKey publicKey, String data, String sign) {
      // Both arguments are standard Base64 and are decoded before the core's try block, so
      // malformed input throws from the decoder rather than as VERIFY_SIGN.
      return verifySignByRSAPublicKey(SignatureAlgorithms.SHA256withRSA,
              publicKey, Base64.getDecoder().decode(data), Base64.getDecoder().decode(sign));
  }

  //SHA256withRSA 签名 base64UrlSafestring => base64UrlSafestring
  public static String signSHA256withRSAByRSAPrivateKeyBase64UrlSafeString(PrivateKey privateKey, String data) {
      // The URL-safe decoder rejects '+' and '/', so standard Base64 input fails here even when it
      // encodes the same bytes.
      return Base64.getUrlEncoder().encodeToString(
              signByRSAPrivateKey(SignatureAlgorithms.SHA256withRSA, privateKey, Base64.getUrlDecoder().decode(data)));
  }

  //验SHA256withRSA 签名 base64UrlSafestring , base64UrlSafestring,  => boolean
  public static boolean verifySHA256withRSASignByRSAPublicKeyBase64UrlSafeString(PublicKey publicKey, String data, String sign) {
      // Pairs with the method above; both data and sign must use the URL-safe alphabet.
      return verifySignByRSAPublicKey(SignatureAlgorithms.SHA256withRSA,
              publicKey, Base64.getUrlDecoder().decode(data), Base64.getUrlDecoder().decode(sign));
  }

  //SHA256withRSA 签名 hexstring => hexstring
  public static String signSHA256withRSAByRSAPrivateKeyHexString(PrivateKey privateKey, String data) {
      // Hex input is decoded before signing; for example "00ff" signs the two bytes 0x00 and 0xFF.
      return Hex.toHexString(
              signByRSAPrivateKey(SignatureAlgorithms.SHA256withRSA, privateKey, Hex.decode(data)));
  }

  //验SHA256withRSA 签名 hexstring , hexstring,  => boolean
  public static boolean verifySHA256withRSASignByRSAPublicKeyHexString(PublicKey publicKey, String data, String sign) {
      // Both strings are hex-decoded before the core runs, so a decoding failure is raised outside
      // the VERIFY_SIGN handling.
      return verifySignByRSAPublicKey(SignatureAlgorithms.SHA256withRSA,
              publicKey, Hex.decode(data), Hex.decode(sign));
  }



  ///// 用byte[]进行签名验签/////////////////////////////////////////////////////////////////////////
  ///// 用byte[]进行签名验签/////////////////////////////////////////////////////////////////////////
  ///// 用byte[]进行签名验签/////////////////////////////////////////////////////////////////////////
  //SHA256withRSA 签名
  public static byte[] signSHA256withRSAByRSAPrivateKey(PrivateKey privateKey, byte[] data) {
      // Byte-level entry with the algorithm fixed to SHA256withRSA; the SHA256withRSA signers
      // above all reduce to this same core call.
      return signByRSAPrivateKey(SignatureAlgorithms.SHA256withRSA, privateKey, data);
  }

  //验SHA256withRSA 签名
  public static boolean verifySHA256withRSASignByRSAPublicKey(PublicKey publicKey, byte[] data, byte[] sign) {
      // Returns false for a signature that does not match; exceptions from the core come back as
      // VERIFY_SIGN.
      return verifySignByRSAPublicKey(SignatureAlgorithms.SHA256withRSA, publicKey, data, sign);
  }



  /*
   * RSA 签名
   * byte[] =>  string
   * byte[] =>  base64string
   * byte[] =>  base64UrlSafeString
   * byte[] =>  hexstring
   * string =>  string
   * string =>  base64string
   * string =>  base64UrlSafestring
   * string =>  hexstring
   */

  //byte[] => string
  public static String signByRSAPrivateKey2String(SignatureAlgorithms signatureAlgorithm,
                                                  PrivateKey privateKey, byte[] data) {
      // Generic form of signSHA256withRSAByRSAPrivateKey2String: the algorithm comes from the
      // caller's SignatureAlgorithms value, and the text holds one char per signature byte.
      return new String(
              signByRSAPrivateKey(signatureAlgorithm, privateKey, data),
              StandardCharsets.ISO_8859_1);
  }

  //byte[] => base64string
  public static String signByRSAPrivateKey2Base64String(SignatureAlgorithms signatureAlgorithm,
                                                        PrivateKey privateKey, byte[] data) {
      // Length follows key size, not data size: with an RSA-based algorithm, a 3072-bit key gives
      // a 384-byte signature and 512 Base64 characters with no padding.
      return Base64.getEncoder().encodeToString(
              signByRSAPrivateKey(signatureAlgorithm, privateKey, data));
  }

  //byte[] => base64UrlSafestring
  public static String signByRSAPrivateKey2Base64UrlSafeString(SignatureAlgorithms signatureAlgorithm,
                                                               PrivateKey privateKey, byte[] data) {
      // The verifier must be given the same SignatureAlgorithms value; a signature made under one
      // does not verify under another.
      return Base64.getUrlEncoder().encodeToString(
              signByRSAPrivateKey(signatureAlgorithm, privateKey, data));
  }

  //byte[] => hexstring
  public static String signByRSAPrivateKey2HexString(SignatureAlgorithms signatureAlgorithm,
                                                     PrivateKey privateKey, byte[] data) {
      // Two lowercase hex characters per signature byte.
      return Hex.toHexString(
              signByRSAPrivateKey(signatureAlgorithm, privateKey, data));
  }

  //string => string
  public static String signByRSAPrivateKeyString(SignatureAlgorithms signatureAlgorithm,
                                                 PrivateKey privateKey, String data) {
      // Data taken as UTF-8 and the signature returned as ISO-8859-1 text, the forms
      // verifySignByRSAPublicKeyString decodes.
      return new String(
              signByRSAPrivateKey(signatureAlgorithm, privateKey, StringUtils.getBytesUtf8(data)),
              StandardCharsets.ISO_8859_1);
  }

  //string => base64string
  public static String signByRSAPrivateKeyString2Base64String(SignatureAlgorithms signatureAlgorithm,
                                                              PrivateKey privateKey, String data) {
      return Base64.getEncoder().encodeToString(
              signByRSAPrivateKey(signatureAlgorithm, privateKey, StringUtils.getBytesUtf8(data)));
  }

  //string => base64UrlSafestring
  public static String signByRSAPrivateKeyString2Base64UrlSafeString(SignatureAlgorithms signatureAlgorithm,
                                                                     PrivateKey privateKey, String data) {
      return Base64.getUrlEncoder().encodeToString(
              signByRSAPrivateKey(signatureAlgorithm, privateKey, StringUtils.getBytesUtf8(data)));
  }

  //string => hexstring
  public static String signByRSAPrivateKeyString2HexString(SignatureAlgorithms signatureAlgorithm,
                                                           PrivateKey privateKey, String data) {
      return Hex.toHexString(
              signByRSAPrivateKey(signatureAlgorithm,
                      privateKey, StringUtils.getBytesUtf8(data)));
  }

  //验签 string , string,  => boolean
  public static boolean verifySignByRSAPublicKeyString(SignatureAlgorithms signatureAlgorithm,
                                                       PublicKey publicKey, String data, String sign) {
      // Expects sign in the ISO-8859-1 text form from signByRSAPrivateKeyString, and data as the
      // plain text, encoded to UTF-8.
      return verifySignByRSAPublicKey(signatureAlgorithm,
              publicKey, StringUtils.getBytesUtf8(data), StringUtils.getBytesIso8859_1(sign));
  }

  //验签 base64string, base64string, => boolean
  public static boolean verifySignByRSAPublicKeyBase64String(SignatureAlgorithms signatureAlgorithm,
                                                             PublicKey publicKey, String data, String sign) {
      // The signature is checked against the Base64-decoded data bytes, not the Base64 text.
      return verifySignByRSAPublicKey(signatureAlgorithm,
              publicKey, Base64.getDecoder().decode(data), Base64.getDecoder().decode(sign));
  }

  //验签 base64UrlSafestring, base64UrlSafestring, => boolean
  public static boolean verifySignByRSAPublicKeyBase64UrlSafeString(SignatureAlgorithms signatureAlgorithm,
                                                                    PublicKey publicKey, String data, String sign) {
      return verifySignByRSAPublicKey(signatureAlgorithm,
              publicKey, Base64.getUrlDecoder().decode(data), Base64.getUrlDecoder().decode(sign));
  }

  //验签 hexstring, hexstring, => boolean
  public static boolean verifySignByRSAPublicKeyHexString(SignatureAlgorithms signatureAlgorithm,
                                                          PublicKey publicKey, String data, String sign) {
      // The data checked is the hex-decoded bytes, not the hex text.
      return verifySignByRSAPublicKey(signatureAlgorithm,
              publicKey, Hex.decode(data), Hex.decode(sign));
  }




  /////// 用 byte[] 进行签名验签 /////////////////////////////////////////////////////////////
  /////// 用 byte[] 进行签名验签 /////////////////////////////////////////////////////////////
  /////// 用 byte[] 进行签名验签 /////////////////////////////////////////////////////////////
  /*
   * RSA 签名
   * byte[] =>  byte[]
   */
  //byte[] =>  byte[]
  public static byte[] signByRSAPrivateKey(SignatureAlgorithms signatureAlgorithm,
                                           PrivateKey privateKey, byte[] data) {
      try {
          // A new Signature per call means callers share no state; the name comes from
          // SignatureAlgorithms.getAlgorithm(), and an unknown name lands in the catch.
          Signature sign = Signature.getInstance(signatureAlgorithm.getAlgorithm());
          // initSign must come before update; a key the algorithm cannot use throws here.
          sign.initSign(privateKey);
          // The whole input goes in one update; an empty array still yields a valid signature over
          // the empty message.
          sign.update(data);
          return sign.sign();
      } catch (Exception e) {
          // Every Exception, including a null key or null data, is rethrown as what SIGNING's
          // initialize(e) returns.
          throw TPSCBPError.SIGNING.getInfo().initialize(e);
      }
  }

  //验签 byte[] , byte[],  => boolean
  public static boolean verifySignByRSAPublicKey(SignatureAlgorithms signatureAlgorithm,
                                                 PublicKey publicKey, byte[] data, byte[] sign) {
      try {
          Signature signature = Signature.getInstance(signatureAlgorithm.getAlgorithm());
          // Needs the public half of the signing pair; a key from another pair leads to false
          // rather than an exception.
          signature.initVerify(publicKey);
          signature.update(data);
          // false on mismatch; a signature the provider cannot parse may throw instead, which the
          // catch turns into VERIFY_SIGN.
          return signature.verify(sign);
      } catch (Exception e) {
          throw TPSCBPError.VERIFY_SIGN.getInfo().initialize(e);
      }
  }



  /*
   * RSA 加密
   * byte[] =>  string
   * byte[] =>  base64string
   * byte[] =>  base64UrlSafeString
   * byte[] =>  hexstring
   */

  //byte[] => string
  public static String encryptByRSAPublicKey2String(PublicKey publicKey, byte[] data) {
      // Ciphertext is kept one char per byte via ISO-8859-1; decryptByRSAPrivateKeyString reverses
      // this with getBytesIso8859_1.
      return new String(
              encryptByRSAPublicKey(publicKey, data),
              StandardCharsets.ISO_8859_1);
  }

  //byte[] => base64string
  public static String encryptByRSAPublicKey2Base64String(PublicKey publicKey, byte[] data) {
      // Pairs with decryptByRSAPrivateKey4Base64String.
      return Base64.getEncoder().encodeToString(encryptByRSAPublicKey(publicKey, data));
  }

  //byte[] => base64UrlSafestring
  public static String encryptByRSAPublicKey2Base64UrlSafeString(PublicKey publicKey, byte[] data) {
      // Pairs with decryptByRSAPrivateKey4Base64UrlSafeString.
      return Base64.getUrlEncoder().encodeToString(encryptByRSAPublicKey(publicKey, data));
  }

  //byte[] => hexstring
  public static String encryptByRSAPublicKey2HexString(PublicKey publicKey, byte[] data) {
      // Pairs with decryptByRSAPrivateKey4HexString.
      return Hex.toHexString(encryptByRSAPublicKey(publicKey, data));
  }


  /*
   * RSA 加密
   * string =>  string
   * string =>  base64string
   * string =>  base64UrlSafeString
   * string =>  hexstring
   */

  //string => string
  public static String encryptByRSAPublicKeyString(PublicKey publicKey, String data) {
      // Plaintext is encoded as UTF-8 and the decrypt methods read UTF-8, so non-ASCII text
      // round-trips.
      return new String(
              encryptByRSAPublicKey(publicKey, StringUtils.getBytesUtf8(data)),
              StandardCharsets.ISO_8859_1);
  }

  //string => base64string
  public static String encryptByRSAPublicKeyString2Base64String(PublicKey publicKey, String data) {
      // The UTF-8 byte count, not the character count, must fit in one RSA block; three-byte
      // characters use up that limit three times faster than ASCII.
      return Base64.getEncoder().encodeToString(encryptByRSAPublicKey(publicKey, StringUtils.getBytesUtf8(data)));
  }

  //string => base64UrlSafestring
  public static String encryptByRSAPublicKeyString2Base64UrlSafeString(PublicKey publicKey, String data) {
      return Base64.getUrlEncoder().encodeToString(encryptByRSAPublicKey(publicKey, StringUtils.getBytesUtf8(data)));
  }

  //string => hexstring
  public static String encryptByRSAPublicKeyString2HexString(PublicKey publicKey, String data) {
      return Hex.toHexString(encryptByRSAPublicKey(publicKey, StringUtils.getBytesUtf8(data)));
  }

  /*
   * RSA 解密
   * string =>  string
   * base64string =>  string
   * base64UrlSafeString =>  string
   * hexstring =>  string
   */

  //string => string
  public static String decryptByRSAPrivateKeyString(PrivateKey privateKey, String data) {
      // The ISO-8859-1 text gives back the exact ciphertext bytes; the plaintext bytes are read as
      // UTF-8, with invalid sequences replaced rather than rejected.
      return new String(
              decryptByRSAPrivateKey(privateKey, StringUtils.getBytesIso8859_1(data)),
              StandardCharsets.UTF_8);
  }

  //base64string => string
  public static String decryptByRSAPrivateKey4Base64String(PrivateKey privateKey, String data) {
      // Base64 decoding runs before the core's try, so bad Base64 surfaces as the decoder's
      // exception, not RSA_DECRYPTION.
      return new String(decryptByRSAPrivateKey(privateKey, Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
  }

  //base64UrlSafeString => string
  public static String decryptByRSAPrivateKey4Base64UrlSafeString(PrivateKey privateKey, String data) {
      return new String(decryptByRSAPrivateKey(privateKey, Base64.getUrlDecoder().decode(data)), StandardCharsets.UTF_8);
  }

  //hexstring => string
  public static String decryptByRSAPrivateKey4HexString(PrivateKey privateKey, String data) {
      return new String(decryptByRSAPrivateKey(privateKey, Hex.decode(data)), StandardCharsets.UTF_8);
  }


  /*
   * RSA 加密
   * byte[] =>  byte[]
   */
  public static byte[] encryptByRSAPublicKey(PublicKey publicKey, byte[] data) {
      try {
          // The bare "RSA" transformation leaves mode and padding to the provider, and doFinal
          // handles a single block, so input longer than the key and padding allow is rejected and
          // reported as RSA_ENCRYPTION.
          Cipher cipher = Cipher.getInstance(ALGORITHM);
          // Encrypts with the public key; only the matching private key can decrypt in
          // decryptByRSAPrivateKey.
          cipher.init(Cipher.ENCRYPT_MODE, publicKey);
          return cipher.doFinal(data);
      } catch (Exception e) {
          throw TPSCBPError.RSA_ENCRYPTION.getInfo().initialize(e);
      }
  }

  /*
   * RSA 解密
   * byte[] =>  byte[]
   */
  public static byte[] decryptByRSAPrivateKey(PrivateKey privateKey, byte[] data) {
      try {
          // Must resolve to the same default mode and padding as the encrypting side, since both
          // pass the bare ALGORITHM name.
          Cipher cipher = Cipher.getInstance(ALGORITHM);
          cipher.init(Cipher.DECRYPT_MODE, privateKey);
          // Ciphertext made with another key pair or altered in transit fails here when the
          // padding check rejects it.
          return cipher.doFinal(data);
      } catch (Exception e) {
          // On failure the string wrappers never reach their UTF-8 decoding step.
          throw TPSCBPError.RSA_DECRYPTION.getInfo().initialize(e);
      }
  }

}
