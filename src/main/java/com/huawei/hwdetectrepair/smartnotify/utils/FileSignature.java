/*
 * Computes a lowercase hex SHA-256 digest over a file's bytes followed by the UTF-8 bytes of a
 * nonce, returned as an Optional. getFileSignature turns the nonce into bytes, hash streams the
 * file through a MessageDigest in 8192-byte chunks and then feeds the nonce, and encodeHex renders
 * each digest byte as two hex characters. A missing or empty file, an empty nonce, an unknown
 * algorithm or an IOException all end in an empty Optional.
 */
package com.huawei.hwdetectrepair.smartnotify.utils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

/**
 * 获取文件签名
 */
public class FileSignature {
    private static final String TAG = "FileSignature";

    /**
     * Chunk size for both the file read buffer and the nonce updates.
     */
    private static final int BUFF_LEN = 8192;

    // 默认值
    private static final int DEFAULT_VALUE = -1;

    // 第一个哈希的右移值
    private static final int RIGHT_SHIFT_NUM = 4;

    // 第一个哈希掩码
    private static final int FIRST_HASH_MASK = 0xF0;

    // 第二个哈希掩码
    private static final int SECOND_HASH_MASK = 0x0F;

    // 小写字符数组
    private static final char[] DIGITS_LOWER_ARRS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    // 大写字符数组
    private static final char[] DIGITS_UPPER_ARRS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    // "SHA-256"算法
    private static final String STRING_ENCODE_SHA256 = "SHA-256";

    // "UTF-8"编码
    private static final String STRING_ENCODE_UTF8 = "UTF-8";

    private FileSignature() {

    }

    /**
     * 计算文件签名
     *
     * @param filePath filePath
     * @param nonce 随机码
     * @return string
     */
    public static Optional<String> getFileSignature(String filePath, String nonce) {
        // Existence is only checked later inside hash, so a missing path surfaces as an
        // IllegalArgumentException caught below.
        File file = new File(filePath);
        if (nonce == null) {
            return Optional.empty();
        }
        // The nonce bytes are digested after the file content, so the same file with different
        // nonces gives different signatures.
        byte[] addition = nonce.getBytes(Charset.forName(STRING_ENCODE_UTF8));
        String sign = null;
        try {
            sign = byteArrayToHexString(
                    hash(file, addition, STRING_ENCODE_SHA256), true);
        } catch (IOException e) {
            Log.e(TAG, "get file signature fail");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        }
        // sign stays null after either caught exception, which makes the Optional empty.
        return Optional.ofNullable(sign);
    }

    /**
     * 二进制字节转化hex
     * @param binaryData binaryData
     * @param isLowerCase isLowerCase
     * @return String
     */
    private static String byteArrayToHexString(byte[] binaryData, boolean isLowerCase) {
        return new String(encodeHex(binaryData, isLowerCase));
    }

    private static char[] encodeHex(byte[] binaryData, boolean isLowerCase) {
        // getFileSignature always passes true, so its output uses the lowercase table.
        return encodeHex(binaryData, isLowerCase ? DIGITS_LOWER_ARRS : DIGITS_UPPER_ARRS);
    }

    /**
     * 字节码转换
     * @param binaryData binaryData
     * @param digits digits
     * @return char[]
     */
    private static char[] encodeHex(byte[] binaryData, char[] digits) {
        // Each byte yields two characters, so a 32-byte SHA-256 digest gives a 64-character string
        // (32 << 1 = 64).
        int dataLen = binaryData.length;
        char[] strDigit = new char[dataLen << 1];
        int charIndex = 0;
        for (int i = 0; i < dataLen; i++) {
            // Masking before the unsigned shift keeps negative bytes in the range 0 to 15.
            // Example: byte 0xA7 (-89) gives (0xA7 & 0xF0) >>> 4 = 10, 'a', then 0xA7 & 0x0F = 7,
            // '7', so "a7".
            strDigit[charIndex++] = digits[(binaryData[i] & FIRST_HASH_MASK) >>> RIGHT_SHIFT_NUM];
            strDigit[charIndex++] = digits[binaryData[i] & SECOND_HASH_MASK];
        }
        return strDigit;
    }

    /**
     * 计算哈希值(校验文件是否被篡改)
     *
     * @param file         文件
     * @param addition     附加码
     * @param messageAlgorithm 计算可信算法
     * @return byte[] 返回 哈希值
     */
    private static byte[] hash(File file, byte[] addition, String messageAlgorithm)
            throws IOException {
        // Thrown before the try, so no stream is opened; the caller treats it like any other
        // failure.
        if (file == null || !file.exists()) {
            throw new IllegalArgumentException("File '" + file + "' not found.");
        }
        BufferedInputStream bufferedInputStream = null;
        try {
            MessageDigest instance = MessageDigest.getInstance(messageAlgorithm);
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            byte[] bytesArray = new byte[BUFF_LEN];
            int counter = 0;
            int len = 0;
            // read returns -1 at end of stream; each pass feeds only the len bytes actually read,
            // since the last chunk is usually short.
            while ((len = bufferedInputStream.read(bytesArray)) != DEFAULT_VALUE) {
                instance.update(bytesArray, 0, len);
                counter += len;
            }
            // The empty-file check runs after the stream is drained; the finally block still
            // closes it.
            if (counter <= 0) {
                throw new IllegalArgumentException("Input file is empty.");
            }
            if (addition == null || addition.length == 0) {
                throw new IllegalArgumentException("addition is empty.");
            }
            // Feeds the nonce in chunks of at most 8192 bytes; a 10000-byte nonce gives one update
            // of 8192 bytes at offset 0, then one of 1808 at offset 8192.
            for (int i = 0; i < addition.length; i += BUFF_LEN) {
                if ((i + BUFF_LEN) <= addition.length) {
                    instance.update(addition, i, BUFF_LEN);
                } else {
                    instance.update(addition, i, addition.length - i);
                }
            }
            return instance.digest();
        } catch (NoSuchAlgorithmException ex) {
            // Wrapping in IllegalArgumentException lets getFileSignature handle an unknown
            // algorithm in the same catch as bad input.
            throw new IllegalArgumentException("No or None supported such algorithm:" + messageAlgorithm, ex);
        } finally {
            // Closing runs on success and on every exception; a close failure is only logged and
            // does not replace the digest or the original exception.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException ex) {
                    Log.e(TAG, "close the Buffer Stream fail");
                }
            }
        }
    }
}
