/*
 * Static helpers that turn strings, ints and shorts into byte arrays, join two arrays and print
 * one. Null or empty input gives a two-byte zero array or an empty string instead of an exception.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.recording;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte util
 *
 */
public class ByteUtils {
    private static final int BYTE_INDEX_2 = 2;
    private static final int BYTE_BLOCK_SIZE_2 = 2;
    private static final int BYTE_BLOCK_SIZE_4 = 4;
    private static final int BYTE_INDEX_0 = 0;
    private static final int BYTE_INDEX_1 = 1;
    private static final int BYTE_INDEX_3 = 3;
    private static final int BYTE_SHIFT_AND_VALUE = 0xff;
    private static final int BYTE_SHIFT_RIGHT_DIGITS_8 = 8;
    private static final int BYTE_SHIFT_RIGHT_DIGITS_16 = 16;
    private static final int BYTE_SHIFT_RIGHT_DIGITS_24 = 24;
    private static final int DEFAULT_BYTE_VALUE = 0;
    private static final String STRING_EMPTY = "";

    private ByteUtils() {
    }

    /**
     * String to byte[]
     *
     * @param data  data
     * @return byte[]
     */
    public static byte[] stringToBytes(String data) {
        // Null or empty text yields a two-byte array of zeros rather than an empty array.
        if (TextUtils.isEmpty(data)) {
            return new byte[BYTE_BLOCK_SIZE_2];
        }
        return data.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * MergerBytes
     *
     * @param bt1  bt1
     * @param bt2  bt2
     * @return byte[]
     */
    public static byte[] mergerBytes(byte[] bt1, byte[] bt2) {
        // If either array is null the result is two zero bytes, not the other array; otherwise bt1
        // comes first, so {1, 2} and {3} give {1, 2, 3}.
        if (NullUtil.isNull(bt1) || NullUtil.isNull(bt2)) {
            return new byte[BYTE_INDEX_2];
        }
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, BYTE_INDEX_0, bt3, BYTE_INDEX_0, bt1.length);
        System.arraycopy(bt2, BYTE_INDEX_0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * ToString
     *
     * @param byteArray  byte[]
     * @return String
     */
    public static String toString(byte[] byteArray) {
        if (NullUtil.isNull(byteArray)) {
            return STRING_EMPTY;
        }
        // Arrays.toString prints signed values, so {1, -1} becomes "[1, -1]".
        return Arrays.toString(byteArray);
    }

    /**
     * IntToBytes
     *
     * @param number  number
     * @return byte[]
     */
    public static byte[] intToBytes(int number) {
        byte[] byteNumber = new byte[BYTE_BLOCK_SIZE_4];
        // Little-endian: the lowest byte goes first, so 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        byteNumber[BYTE_INDEX_0] = (byte) (number & BYTE_SHIFT_AND_VALUE);
        byteNumber[BYTE_INDEX_1] = (byte) ((number >> BYTE_SHIFT_RIGHT_DIGITS_8) & BYTE_SHIFT_AND_VALUE);
        byteNumber[BYTE_INDEX_2] = (byte) ((number >> BYTE_SHIFT_RIGHT_DIGITS_16) & BYTE_SHIFT_AND_VALUE);
        // Shift binds tighter than &, so this matches the lines above it.
        byteNumber[BYTE_INDEX_3] = (byte) (number >> BYTE_SHIFT_RIGHT_DIGITS_24 & BYTE_SHIFT_AND_VALUE);
        return byteNumber;
    }

    /**
     * ShortToBytes
     *
     * @param number  number
     * @return byte[]
     */
    public static byte[] shortToBytes(short number) {
        byte[] byteNumber = new byte[BYTE_BLOCK_SIZE_2];
        // Also little-endian; the byte cast keeps the low eight bits, so (short) 0x0102 gives
        // {0x02, 0x01} and -1 gives {-1, -1}.
        byteNumber[BYTE_INDEX_0] = (byte) number;
        byteNumber[BYTE_INDEX_1] = (byte) (number >> BYTE_SHIFT_RIGHT_DIGITS_8);
        return byteNumber;
    }
}
