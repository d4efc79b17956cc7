package com.huawei.secure.android.common.encrypt.keystore.aes;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.Security;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;

/**
 * Stand-in for the secure SDK's AES-GCM with a key kept in the Android key store under an alias
 * (made on first use). Text goes in as UTF-8 and comes out as hex of IV, ciphertext and tag. Where
 * the process has no key store provider, the alias's key is made once and kept for the process. Where
 * the input is damaged, the answer is the empty string.
 */
public class AesGcmKS {
    private static final String TAG = "AesGcmKS";

    private static final String KEY_STORE = "AndroidKeyStore";

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static final int KEY_BITS = 256;

    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private static final int HEX_RADIX = 16;

    private static final String EMPTY = "";

    private static final Map<String, Key> PROCESS_KEYS = new ConcurrentHashMap<>();

    private AesGcmKS() {
    }

    public static String encrypt(String alias, String plainText) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(TRANSFORMATION);
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key(alias));
            byte[] iv = cipher.getIV();
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return toHex(iv) + toHex(cipherText);
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            Log.e(TAG, "encrypt failed: " + e.getClass().getSimpleName());
            return EMPTY;
        }
    }

    public static String decrypt(String alias, String cipherHex) {
        try {
            byte[] data = fromHex(cipherHex);
            if (data.length <= IV_LENGTH) {
                return EMPTY;
            }
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(TRANSFORMATION);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key(alias),
                new javax.crypto.spec.GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            Log.e(TAG, "decrypt failed: " + e.getClass().getSimpleName());
            return EMPTY;
        }
    }

    private static Key key(String alias) throws GeneralSecurityException, IOException {
        if (Security.getProvider(KEY_STORE) == null) {
            // no key store provider in this process (the Robolectric host): the key lives for the process
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
            generator.init(KEY_BITS);
            return PROCESS_KEYS.computeIfAbsent(alias, name -> generator.generateKey());
        }
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);
        Key key = keyStore.getKey(alias, null);
        if (key != null) {
            return key;
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(alias,
            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(KEY_BITS)
            .build());
        return generator.generateKey();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, HEX_RADIX)).append(Character.forDigit(b & 0xF, HEX_RADIX));
        }
        return hex.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), HEX_RADIX);
        }
        return bytes;
    }
}
