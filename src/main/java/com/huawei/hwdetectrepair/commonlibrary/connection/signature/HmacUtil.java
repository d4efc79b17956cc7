package com.huawei.hwdetectrepair.commonlibrary.connection.signature;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMac 加密工具类，用于生成签名字符串
 * 默认使用UTF-8字符编码
 *
 */
public final class HmacUtil {
    private static final String DEFAULT_CHARSET = "UTF-8";

    private HmacUtil() {
    }

    /**
     * 生成某个消息的HmacSha散列后再进行base64编码，签名算法可指定，并将其返回
     *
     * @param content 待计算的HmacSHA256签名字符串
     * @param secret  渠道秘钥
     * @param alg     签名方法
     * @return base64编码格式
     * @throws GeneralSecurityException 加密过程异常
     */
    public static String digest2Base64(String content, byte[] secret, HmacAlg alg) throws GeneralSecurityException {
        // Empty content, a missing key or a null algorithm all give an empty digest, which becomes
        // an empty string.
        byte[] byteDigest = digest2Byte(content, secret, alg);
        if (byteDigest == null || byteDigest.length == 0) {
            return "";
        }

        // NO_WRAP keeps the output on one line; a 32-byte SHA-256 MAC becomes 44 Base64
        // characters.
        byte[] byteBase64 = Base64.encode(byteDigest, Base64.NO_WRAP);
        String base64Str = "";
        if (byteBase64 != null) {
            base64Str = new String(byteBase64, Charset.forName(DEFAULT_CHARSET));
        }
        return base64Str;
    }

    /**
     * 默认生成某个消息的HmacSha散列后再进行base64编码并将其返回
     *
     * @param content 待计算的HmacSHA256签名字符串
     * @param secret  渠道秘钥
     * @return base64 编码格式字符串
     * @throws GeneralSecurityException 加密过程异常
     */
    public static String digest2Base64(String content, byte[] secret) throws GeneralSecurityException {
        return digest2Base64(content, secret, HmacAlg.DEFAULT_ALG);
    }

    /**
     * 生成某个消息的HmacSha散列返回byte数组，签名算法可指定,
     *
     * @param content 待计算的HmacSHA256签名字符串
     * @param secret  渠道秘钥
     * @param alg     签名方法
     * @return 散列byte
     * @throws GeneralSecurityException java.security.InvalidKeyException | java.security.NoSuchAlgorithmException
     */
    public static byte[] digest2Byte(String content, byte[] secret,
                                     HmacAlg alg) throws GeneralSecurityException {
        // Bad input returns an empty array instead of throwing, so digest2Base64 can map it to "".
        if (TextUtils.isEmpty(content) || alg == null) {
            return new byte[0];
        }

        if (secret == null || secret.length == 0) {
            return new byte[0];
        }

        // The content is hashed as UTF-8 bytes; hashing it in another encoding gives a different
        // MAC for non-ASCII text.
        byte[] contentByte = content.getBytes(Charset.forName(DEFAULT_CHARSET));
        SecretKeySpec signKey = new SecretKeySpec(secret, alg.getName());
        // An unknown algorithm or an unusable key propagates as GeneralSecurityException.
        Mac mac = Mac.getInstance(signKey.getAlgorithm());
        mac.init(signKey);
        return mac.doFinal(contentByte);
    }
}
