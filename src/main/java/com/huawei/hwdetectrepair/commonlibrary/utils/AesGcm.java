/*
 * Thin static wrappers that encrypt and decrypt strings with AesGcmKS under a named keystore key,
 * returning an empty string when either input is empty.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.secure.android.common.encrypt.keystore.aes.AesGcmKS;

/**
 * AesGcm的工具类封装
 */
public class AesGcm {
    public static final String DATA_KEY = "DATA_KEY";
    private static final String TAG = "AesGcm";

    private AesGcm() {
    }

    /**
     * 对指定的字符串做AES加密
     *
     * @param cipherText 待加密的字符串
     * @param keyAlias 密钥别名
     * @return 加密后的字符串
     */
    public static String encrypt(String cipherText, String keyAlias) {
        // Empty or null text or alias yields "" without touching the keystore. The first parameter
        // here is the plaintext despite its name.
        if (TextUtils.isEmpty(cipherText) || TextUtils.isEmpty(keyAlias)) {
            Log.e(TAG, "encrypt cipherText or keyAlias is empty");
            return "";
        }
        // AesGcmKS takes the alias first, so the two arguments are swapped relative to this
        // method's order.
        return AesGcmKS.encrypt(keyAlias, cipherText);
    }

    /**
     * 对指定的字符串做AES解密
     *
     * @param cipherText 密文
     * @param keyAlias 密钥别名
     * @return 对密文进行解密后的字符串
     */
    public static String decrypt(String cipherText, String keyAlias) {
        if (TextUtils.isEmpty(cipherText) || TextUtils.isEmpty(keyAlias)) {
            Log.e(TAG, "decrypt cipherText or keyAlias is empty");
            return "";
        }
        return AesGcmKS.decrypt(keyAlias, cipherText);
    }
}
