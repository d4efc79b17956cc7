package com.huawei.hwdetectrepair.commonlibrary.logcollection.util;

import android.util.Base64;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Calculate sha256 and encode to base64.
 */
public class ShaUtils {
    private static final String TAG = "ShaUtils";
    private static final String SHA256 = "SHA-256";
    private static final String UTF8 = "UTF-8";

    /**
     * constructor of ShaUtils.
     */
    private ShaUtils() {
    }

    /**
     * gene the sha256 digest.
     *
     * @param str String with data
     * @return byte[] sha256 digest
     */
    private static byte[] sha(String str) {
        try {
            MessageDigest shaDigest = MessageDigest.getInstance(SHA256);
            // Encoding as UTF-8 bytes makes the digest independent of the platform default
            // charset.
            return shaDigest.digest(str.getBytes(UTF8));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "no SHA-256 algorithm");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncoding UTF-8");
        }
        // Reached only when one of the exceptions above was caught.
        return null;
    }

    /**
     * digest to base64.
     *
     * @param str String with data
     * @return String base64 string
     */
    public static String shaBase64(String str) {
        // A null input gives null, not the digest of an empty string.
        if (str == null) {
            return null;
        }
        byte[] digest = sha(str);
        if (digest == null || digest.length == 0) {
            return null;
        }
        // NO_WRAP keeps the 32-byte digest on one 44-character line, ending in a single '='.
        String base64Str = Base64.encodeToString(digest, Base64.NO_WRAP);
        // replace '/' with '$'
        if (base64Str != null) {
            // The escaped replacement inserts a literal '$', since a bare '$' means a group
            // reference in replaceAll. '+' and '=' are left as they are.
            base64Str = base64Str.replaceAll("\\/", "\\$");
        }
        return base64Str;
    }
}
