/*
 * Recovers a work key bundled with the app. getWorkKey reads an encrypted blob from a raw
 * resource. It builds a root key by XOR-ing three equal-length asset files and stretching the
 * result with PBKDF2, using a fourth asset as salt. It then decrypts the blob with AES-GCM using
 * that root key. Failure paths log and return an empty array instead of throwing, so callers must
 * check the result's length.
 */
package com.huawei.hwdetectrepair.commonlibrary.connection.signature;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 处理安全相关功能
 *
 */
public class SecureUtils {
    private static final String TAG = "SecureUtils";

    /**
     * 使用AES/GCM/NoPadding加密模式
     */
    private static final String DEFAULT_CIPHER_AND_PADDING = "AES/GCM/NoPadding";

    /**
     * AES算法
     */
    private static final String AES = "AES";

    /**
     * 文件结束标志
     */
    private static final int FILE_END = -1;

    /**
     * 缓存区大小
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * int类型字节数
     */
    private static final int BYTES_IN_INT = 4;

    /**
     * 盐值最小长度
     */
    private static final int SALT_LENGTH_MIN = 16;

    /**
     * PBKDF2算法
     */
    private static final String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA256";

    /**
     * 迭代次数
     */
    private static final int PBKDF2_ITERATION_COUNT = 10000;

    /**
     * 密钥长度256(bit为单位)
     */
    private static final int FORK_KEY_LENGTH = 256;

    /**
     * 根key分量
     */
    public static final String ROOTKEY_COMPONENT_FIRST = "user";
    /**
     * Together with the first constant above, these are asset names meant to be set into a
     * KeyBean: three XOR parts followed by the salt asset read by getRootKey.
     */
    public static final String ROOTKEY_COMPONENT_SECOND = "feedback";
    public static final String ROOTKEY_COMPONENT_THIRD = "connection";
    public static final String ROOTKEY_COMPONENT_SALT = "color";

    /**
     * 新的根key分量
     */
    public static final String NSP_ROOTKEY_COMPONENT_FIRST = "settings";
    /**
     * A second set of asset names for a KeyBean, in the same order: three XOR parts, then the
     * salt.
     */
    public static final String NSP_ROOTKEY_COMPONENT_SECOND = "theme";
    public static final String NSP_ROOTKEY_COMPONENT_THIRD = "motion";
    public static final String NSP_ROOTKEY_COMPONENT_SALT = "weather";

    private SecureUtils() {
    }

    /**
     * 获取工作秘钥
     *
     * @param keyBean keybean
     * @return 工作秘钥
     */
    public static byte[] getWorkKey(KeyBean keyBean) {
        // Each stage below returns an empty array on failure. An empty result from any stage stops
        // the chain, and the caller gets an empty key.
        if (NullUtil.isNull(keyBean)) {
            Log.e(TAG, "keybean is null");
            return new byte[0];
        }

        // The KeyBean's id is a raw resource id. Its bytes are the encrypted work key, in the
        // layout parsed by aesDecrypt.
        byte[] keyRawDataBytes = getWorkKeySecret(keyBean.getKeyID());
        if (NullUtil.isNull(keyRawDataBytes)) {
            return new byte[0];
        }
        byte[] rootKeyBytes = getRootKey(keyBean);
        if (NullUtil.isNull(rootKeyBytes)) {
            Log.e(TAG, "work key is null");
            return new byte[0];
        }
        byte[] workKey = aesDecrypt(keyRawDataBytes, rootKeyBytes);
        // The derived root key is zeroed as soon as decryption is done. The returned work key
        // belongs to the caller.
        Arrays.fill(rootKeyBytes, (byte) 0);
        return workKey;
    }

    private static byte[] getRootKey(KeyBean keyBean) {
        byte[] empty = new byte[0];
        byte[] keyFirst = getBytesFromAssets(keyBean.getFirstComponent());
        byte[] keySecond = getBytesFromAssets(keyBean.getSecondComponent());
        byte[] keyThird = getBytesFromAssets(keyBean.getThirdComponent());

        // All three parts must be non-empty and of equal length, because the loop below indexes
        // keySecond and keyThird up to keyFirst's length.
        if (!isValidComponentKey(keyFirst, keySecond, keyThird)) {
            Log.e(TAG, "invalid component");
            return empty;
        }

        // Byte-wise XOR of the three parts, e.g. 0x0F ^ 0xF0 ^ 0x33 gives 0xCC.
        byte[] result = new byte[keyFirst.length];
        for (int index = 0; index < result.length; index++) {
            result[index] = (byte) (keyFirst[index] ^ keySecond[index]);
            result[index] = (byte) (result[index] ^ keyThird[index]);
        }

        byte[] saltComponent = getBytesFromAssets(keyBean.getSaltComponent());
        // The salt asset must hold at least 16 bytes. A missing or shorter file aborts the
        // derivation.
        if (NullUtil.isNull(saltComponent) || saltComponent.length < SALT_LENGTH_MIN) {
            Log.e(TAG, "invalid salt");
            return empty;
        }

        return keyDerivation(result, saltComponent);
    }

    /**
     * Reads a whole asset file into memory in 1024-byte chunks. A missing asset or a read error
     * yields an empty array.
     */
    private static byte[] getBytesFromAssets(String name) {
        byte[] bytes = new byte[0];
        AssetManager assetManager = BaseApplication.getAppContext().getAssets();
        if (assetManager == null) {
            Log.e(TAG, "AssetManager is null");
            return bytes;
        }
        try (InputStream inputStream = assetManager.open(name);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = inputStream.read(buffer);
            while (len != FILE_END) {
                out.write(buffer, 0, len);
                len = inputStream.read(buffer);
            }
            bytes = out.toByteArray();
        } catch (IOException exception) {
            Log.e(TAG, "read bytes form asset fail");
            return bytes;
        }
        return bytes;
    }

    private static boolean isValidComponentKey(byte[] keyFirst, byte[] keySecond, byte[] keyThird) {
        return !NullUtil.isNull(keyFirst)
            && !NullUtil.isNull(keySecond)
            && !NullUtil.isNull(keyThird)
            && keyFirst.length == keySecond.length
            && keyFirst.length == keyThird.length;
    }

    /**
     * Stretches the XOR result with PBKDF2-HMAC-SHA256 over 10000 iterations into a 256-bit
     * (32-byte) key for AES-256. The key bytes are first decoded as UTF-8 into the char password
     * that PBEKeySpec requires.
     */
    private static byte[] keyDerivation(byte[] keyBytes, byte[] saltBytes) {
        byte[] newKey = new byte[0];
        ByteBuffer byteBuffer = ByteBuffer.allocate(keyBytes.length);
        byteBuffer.put(keyBytes);
        // flip sets the limit to the bytes just written, so the decode reads exactly
        // keyBytes.length bytes.
        byteBuffer.flip();
        CharBuffer charBuffer = StandardCharsets.UTF_8.decode(byteBuffer);
        PBEKeySpec spec = new PBEKeySpec(charBuffer.array(), saltBytes,
                PBKDF2_ITERATION_COUNT, FORK_KEY_LENGTH);
        SecretKeyFactory factory;
        try {
            factory = SecretKeyFactory.getInstance(PBKDF2_ALGORITHM);
            newKey = factory.generateSecret(spec).getEncoded();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException exception) {
            Log.e(TAG, "derivation fail");
        }
        return newKey;
    }

    /**
     * Reads the raw resource with the given id in full. An unknown id raises
     * Resources.NotFoundException, which is caught along with read errors, and an empty array is
     * returned.
     */
    private static byte[] getWorkKeySecret(int keyId) {
        byte[] keyFromDb = new byte[0];
        Resources resources = BaseApplication.getAppResources();
        if (resources == null) {
            Log.e(TAG, "resources is null");
            return keyFromDb;
        }
        try (InputStream inputStream = resources.openRawResource(keyId);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = inputStream.read(buffer);
            while (len != FILE_END) {
                out.write(buffer, 0, len);
                len = inputStream.read(buffer);
            }
            keyFromDb = out.toByteArray();
        } catch (IOException | Resources.NotFoundException exception) {
            Log.e(TAG, "read raw fail");
            return keyFromDb;
        }
        return keyFromDb;
    }

    /**
     * Parses rawData in this layout: a 4-byte little-endian IV length, the IV, a 4-byte
     * little-endian tag length in bytes, then the ciphertext with its tag. For example, an IV
     * length of 12 puts the IV at bytes 4 to 15, the tag length at bytes 16 to 19, and the
     * ciphertext from byte 20 on.
     */
    private static byte[] aesDecrypt(byte[] rawData, byte[] key) {
        byte[] temp = new byte[BYTES_IN_INT];
        if (isDataInvalid(rawData, BYTES_IN_INT)) {
            return new byte[0];
        }
        System.arraycopy(rawData, 0, temp, 0, BYTES_IN_INT);
        // iv holds the IV length in bytes, read from the first four bytes, not the IV itself.
        int iv = toInt(temp);

        int start = BYTES_IN_INT + iv;
        // Each length check runs before the copy it guards, so the bytes being copied lie within
        // rawData. A negative length read from damaged data is invalid too.
        if (iv < 0 || isDataInvalid(rawData, start)) {
            return new byte[0];
        }
        byte[] ivBytes = new byte[iv];
        System.arraycopy(rawData, BYTES_IN_INT, ivBytes, 0, iv);
        start = BYTES_IN_INT + iv;

        if (isDataInvalid(rawData, start + BYTES_IN_INT)) {
            return new byte[0];
        }
        System.arraycopy(rawData, start, temp, 0, BYTES_IN_INT);
        // tagLen is counted in bytes. doAesDecrypt multiplies it by 8 for GCMParameterSpec, so 16
        // gives a 128-bit tag.
        int tagLen = toInt(temp);
        if (tagLen < 0) {
            return new byte[0];
        }
        start = start + BYTES_IN_INT;

        // Everything after the tag-length field goes to the cipher, including the GCM tag at the
        // end.
        byte[] encryptBytes = new byte[rawData.length - start];
        System.arraycopy(rawData, start, encryptBytes, 0, encryptBytes.length);
        return doAesDecrypt(encryptBytes, key, ivBytes, tagLen);
    }

    /**
     * Reads four bytes as a little-endian int, so {0x0C, 0, 0, 0} gives 12.
     */
    private static int toInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * GCM checks the tag inside doFinal. A wrong key or IV, or altered data, throws
     * AEADBadTagException, which is a BadPaddingException, and an empty array is returned.
     */
    private static byte[] doAesDecrypt(byte[] encrypt, byte[] key, byte[] iv, int tagLen) {
        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_AND_PADDING);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, AES),
                new GCMParameterSpec(Byte.SIZE * tagLen, iv));
            return cipher.doFinal(encrypt);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidKeyException | InvalidAlgorithmParameterException
                | IllegalBlockSizeException | BadPaddingException exception) {
            Log.e(TAG, "aes decrypt fail");
            return new byte[0];
        }
    }

    /**
     * True when rawData is null or holds fewer than start bytes, that is, fewer bytes than the
     * next copy needs.
     */
    private static boolean isDataInvalid(byte[] rawData, int start) {
        return rawData == null || rawData.length < start;
    }
}
