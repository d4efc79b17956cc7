/*
 * Builds random version 4 UUID strings from a shared SecureRandom. Sixteen random bytes get their
 * version and variant bits set, then are packed big-endian into two longs for UUID.toString.
 */
package com.huawei.hwdetectrepair.commonlibrary;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Makes random ids.
 */
public class IdGenerator {
    private static final int UUID_BYTES = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private IdGenerator() {
    }

    /**
     * A random (version 4) UUID from a SecureRandom, as text.
     */
    public static String getSecureRandomUUID() {
        byte[] bytes = new byte[UUID_BYTES];
        RANDOM.nextBytes(bytes);
        // Keeps the low nibble of byte 6 and sets its high nibble to 4, the version.
        bytes[6] = (byte) ((bytes[6] & 0x0f) | 0x40);
        // The top two bits of byte 8 become binary 10, the IETF variant.
        bytes[8] = (byte) ((bytes[8] & 0x3f) | 0x80);
        long most = 0;
        long least = 0;
        // The first 8 bytes fill most and the last 8 fill least, shifting one byte in per step; &
        // 0xff stops negative bytes from sign-extending over the earlier bits.
        for (int i = 0; i < UUID_BYTES / 2; i++) {
            most = (most << 8) | (bytes[i] & 0xff);
            least = (least << 8) | (bytes[i + UUID_BYTES / 2] & 0xff);
        }
        return new UUID(most, least).toString();
    }
}
