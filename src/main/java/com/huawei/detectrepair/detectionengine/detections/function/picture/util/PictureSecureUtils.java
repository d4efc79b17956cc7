package com.huawei.detectrepair.detectionengine.detections.function.picture.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.utils.SecureUtils;

/**
 *  picture secure gallery util method
 */
public class PictureSecureUtils {
    private static final String TAG = "PictureSecureUtils";

    // system gallery app sha-256
    private static final String GALLERY_SIGNATURES = "50787DFF857CCC7" +
            "423352C5273275AD14B21F2B977CA3C124CF4684C1A9BC05C";
    // huawei photos app sha256
    private static final String PHOTOS_SIGNATURES = "AB6FC17DA5E9341" +
            "AD643D711F64C4C763799CC8D11791170692FB7942C7149A6";
    private static final String NEW_PHOTOS_SIGNATURES = "34CDA1E70E98CBB" +
            "20A9394FFF2C72644675D3D0CCCBBEF62D71813725DD1DF42";
    private static final String EMPTY_STRING = "";

    private PictureSecureUtils() {
        // private constructor
    }

    /**
     * get the gallery package name valid on the phone, because there are multiple
     * packet names on the phone, some are valid and some are invalid
     *
     * @param context Context: detection context
     * @return String
     */
    public static String getPackage(Context context) {
        // on API 26 only the installation is checked, not the signature
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // On API 26 any installed gallery3d is returned, and the photos package is never
            // tried.
            if (Utils.isAppInstalled(context, "com.android.gallery3d")) {
                return "com.android.gallery3d";
            } else {
                Log.e(TAG, "not install gallery");
                return EMPTY_STRING;
            }
        }

        // On other versions gallery3d takes precedence over photos. Each must be installed and
        // signed with the certificate matched to that exact package name. An empty string means
        // neither qualified.
        if (Utils.isAppInstalled(context, "com.android.gallery3d")
                && isAppAuthorized(context, "com.android.gallery3d")) {
            return "com.android.gallery3d";
        } else if (Utils.isAppInstalled(context, "com.huawei.photos")
                && isAppAuthorized(context, "com.huawei.photos")) {
            return "com.huawei.photos";
        } else {
            return EMPTY_STRING;
        }
    }

    /**
     * get the package name of gallery and determine whether it's secure
     *
     * @param context Context:  detection context
     * @param pkg String: package name need to confirm
     * @return boolean : true: safe false :unsafe
     */
    private static boolean isAppAuthorized(Context context, String pkg) {
        String signture = SecureUtils.getSignature(context, pkg);

        // This check also guards the switch, since switching on a null String throws
        // NullPointerException.
        if (TextUtils.isEmpty(signture)) {
            Log.e(TAG, "signature is empty");
            return false;
        }
        boolean isSecure = false;
        // A digest matches only for its own package. A photos certificate on the gallery3d
        // package, or the reverse, leaves isSecure false, and so does any unknown digest.
        switch (signture) {
            // they two certificate refer to the same Gallery APP
            case NEW_PHOTOS_SIGNATURES:
            case PHOTOS_SIGNATURES:
                isSecure = "com.huawei.photos".equals(pkg);
                break;
            case GALLERY_SIGNATURES:
                isSecure = "com.android.gallery3d".equals(pkg);
                break;
            default:
        }

        if (!isSecure) {
            Log.e(TAG, "App is not authorized!");
        }
        return isSecure;
    }
}
