package com.huawei.secure.android.common.encrypt.aes;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the secure SDK's AES-GCM with a raw key: the output is a random 12-byte IV followed
 * by the ciphertext and its 128-bit tag. A bad key or a forged or damaged input gives an empty
 * array.
 */
public class AesGcm {
    private static final String TAG = "AesGcm";

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static final String ALGORITHM = "AES";

    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private static final byte[] EMPTY = new byte[0];

    private static final SecureRandom RANDOM = new SecureRandom();

    private AesGcm() {
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        if (data == null || key == null) {
            return EMPTY;
        }
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        try {
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
            System.arraycopy(cipherText, 0, out, IV_LENGTH, cipherText.length);
            return out;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "encrypt failed");
            return EMPTY;
        }
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data == null || key == null || data.length <= IV_LENGTH) {
            return EMPTY;
        }
        try {
            return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH))
                .doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "decrypt failed");
            return EMPTY;
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, ALGORITHM), new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }
}
