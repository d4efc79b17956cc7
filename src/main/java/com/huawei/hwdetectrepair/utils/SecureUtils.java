/*
 * Performs gatekeeping checks for privileged operations. Callers are authorized by hashing the
 * first signing certificate of the calling app with SHA-256, encoding the digest as upper-case
 * hex, and looking it up in a fixed list. Broadcast actions and system property names are checked
 * by exact membership in fixed lists, and intents are checked by HighPermissionIntentUtils.
 * isCallingAuthorized chains getPackageNameByUid, getSignature and isAppAuthorized; a failure at
 * any step produces an empty signature and therefore false. Each rejected check is logged.
 */
package com.huawei.hwdetectrepair.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * verify signature of caller
 *
 */
public class SecureUtils {
    private static final String TAG = "SecureUtils";

    private static final String EMPTY_STRING = "";
    private static final String SHA256 = "SHA-256";
    private static final int HEX_LENGTH_RIGHT = 4;
    private static final int MASK_HIGH_BIT = 0xf0;
    private static final int MASK_LOW_BIT = 0xf;

    private static final char[] DIGITS_UPPER =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * The entries use the same upper-case hex format that encodeHex produces, because contains()
     * compares strings exactly and a lower-case entry would never match.
     */
    private static final List<String> AUTHORIZED_SIGNATURES = Arrays.asList(
            "1E3EEE2A88A6DF75FB4AF56ADC8373BB818F3CB90A4935C7821582B8CEBB694C",
            "ED060B07F6CAEE9DE05F771BDB36FF1FE484319B6EFCF9985C63D2EBA19068B2");

    /**
     * Matching is exact, case-sensitive list membership, so a prefix or a variant of one of these
     * actions is rejected.
     */
    private static final List<String> ALLOWED_BROADCASTS = Arrays.asList("android.intent.action.REBOOT",
            "android.intent.action.AIRPLANE_MODE", "huawei.intent.action.POWER_MODE_CHANGED_ACTION",
            "com.huawei.devicepolicy.action.POLICY_CHANGED");

    private static final List<String> ALLOWED_SYSTEM_PROPERTIES = Arrays.asList("sys.config.mmitest",
            "persist.mygote.escape.enable", "persist.mygote.disable", "persist.radio.dualltecap",
            "persist.sys.strictmode.visual", "persist.sys.toning.point");

    private SecureUtils() {
    }

    /**
     * verify caller
     *
     * @param context android context
     * @return true for authorized app
     */
    public static boolean isCallingAuthorized(Context context) {
        if (context == null) {
            return false;
        }

        // Binder.getCallingUid returns the caller's uid only while a binder call is being handled;
        // outside one, it returns this process's own uid.
        String packageName = getPackageNameByUid(context, Binder.getCallingUid());
        String signature = getSignature(context, packageName);
        return isAppAuthorized(signature);
    }

    private static boolean isAppAuthorized(String signature) {
        // An empty signature stands for any failure in the lookup chain and is rejected before the
        // list is consulted.
        if (TextUtils.isEmpty(signature)) {
            Log.e(TAG, "signature is empty");
            return false;
        }
        boolean isAuthorized = AUTHORIZED_SIGNATURES.contains(signature);
        if (!isAuthorized) {
            Log.e(TAG, "App is not authorized!");
        }
        return isAuthorized;
    }

    public static boolean isBroadcastAllowed(String broadcast) {
        if (TextUtils.isEmpty(broadcast)) {
            Log.e(TAG, "broadcast is empty");
            return false;
        }
        boolean isAllowed = ALLOWED_BROADCASTS.contains(broadcast);
        if (!isAllowed) {
            Log.e(TAG, "broadcast is not allowed!");
        }
        return isAllowed;
    }

    public static boolean isSystemPropertyAllowed(String property) {
        if (TextUtils.isEmpty(property)) {
            Log.e(TAG, "property is empty");
            return false;
        }
        boolean isAllowed = ALLOWED_SYSTEM_PROPERTIES.contains(property);
        if (!isAllowed) {
            Log.e(TAG, "property is not allowed!");
        }
        return isAllowed;
    }

    /**
     * The hiview service is handed only to the authorized apps.
     *
     * @param context android context
     * @return true for authorized app
     */
    public static boolean isAllowedGetHiView(Context context) {
        // Applies exactly the same signature rule as isCallingAuthorized.
        return isCallingAuthorized(context);
    }

    /**
     * Only the screens allowlisted in HighPermissionIntentUtils may be started for a caller.
     *
     * @param intent the intent to start
     * @return true if it opens an allowlisted screen
     */
    public static boolean isIntentAllowed(Intent intent) {
        boolean isAllowed = HighPermissionIntentUtils.isAllowed(intent);
        if (!isAllowed) {
            Log.e(TAG, "intent is not allowed!");
        }
        return isAllowed;
    }

    private static String getPackageNameByUid(Context context, int uid) {
        if (context == null) {
            return EMPTY_STRING;
        }
        return context.getPackageManager().getNameForUid(uid);
    }

    /**
     * GET_SIGNING_CERTIFICATES and signingInfo were added in API 28, so this method relies on
     * running at that level or higher.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static String getSignature(Context context, String packageName) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return EMPTY_STRING;
        }
        PackageInfo packageInfo = null;
        try {
            // If the package is not found, the exception is only logged, packageInfo stays null,
            // and the null check below returns an empty string.
            packageInfo =
                    context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "packageName not found");
        }

        if (packageInfo == null) {
            return EMPTY_STRING;
        }

        // Only the first signer is hashed, so an app with several signers is matched on
        // signatures[0] alone.
        Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();
        if (signatures == null || signatures.length < 1) {
            Log.e(TAG, "signatures of app is empty");
            return EMPTY_STRING;
        }

        // A SHA-256 digest is 32 bytes, so this returns a 64-character hex string.
        byte[] sha256 = digest(signatures[0].toByteArray());
        return encodeHex(sha256);
    }

    /**
     * Each byte becomes two characters, high nibble first. For byte 0x3C, (0xf0 & 0x3C) >>> 4 = 3
     * gives '3' and 0x3C & 0xf = 12 gives 'C', producing "3C". For the negative byte 0xA5, the
     * sign-extended int is 0xFFFFFFA5; masking with 0xf0 before the shift leaves 0xA0, which
     * becomes 'A', and the low nibble becomes '5'.
     */
    private static String encodeHex(byte[] data) {
        int length = data.length;
        char[] outHex = new char[length << 1];

        for (int i = 0, j = 0; i < length; i++) {
            outHex[j++] = DIGITS_UPPER[(0xf0 & data[i]) >>> HEX_LENGTH_RIGHT];
            outHex[j++] = DIGITS_UPPER[MASK_LOW_BIT & data[i]];
        }
        return new String(outHex);
    }

    private static byte[] digest(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance(SHA256);
            return digest.digest(data);
        } catch (NoSuchAlgorithmException exception) {
            Log.e(TAG, "NoSuchAlgorithmException" + exception.getMessage());
            return new byte[0];
        }
    }
}
