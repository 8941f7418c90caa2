/*
 * Turns a random UUID into a base-62 string. The UUID's two 64-bit halves become 16 big-endian
 * bytes, which are read as one unsigned number. That number is then divided by 62 again and again,
 * and each remainder picks the next digit.
 */
package com.evletix.ec.cloud.common.utils.id;

import java.math.BigInteger;
import java.util.UUID;

/**
 * 以62进制表示的UUID
 */
public class UUID62 {

    private static final char[] DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final BigInteger RADIX = BigInteger.valueOf(DIGITS.length);

    private UUID62() {
    }

    /**
     * 生成随机UUID, 以62进制字符串表示
     *
     * @return 62进制的UUID
     */
    public static String randomUUID62() {
        UUID uuid = UUID.randomUUID();
        // Signum 1 keeps the value non-negative even when the UUID's top bit is set.
        BigInteger value = new BigInteger(1, toBytes(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits()));
        StringBuilder builder = new StringBuilder();
        while (value.signum() > 0) {
            BigInteger[] divided = value.divideAndRemainder(RADIX);
            builder.append(DIGITS[divided[1].intValue()]);
            value = divided[0];
        }
        // Digits are produced least significant first, hence the reverse. There is no zero
        // padding, so the length varies, up to 22 characters for 128 bits.
        return builder.reverse().toString();
    }

    private static byte[] toBytes(long most, long least) {
        byte[] bytes = new byte[16];
        for (int i = 0; i < 8; i++) {
            // Byte i takes bits 63-8i down to 56-8i, so i=0 gets the top byte; the cast keeps only
            // the low 8 bits.
            bytes[i] = (byte) (most >>> (56 - 8 * i));
            bytes[i + 8] = (byte) (least >>> (56 - 8 * i));
        }
        return bytes;
    }
}
