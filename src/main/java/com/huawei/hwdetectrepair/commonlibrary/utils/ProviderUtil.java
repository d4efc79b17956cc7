/*
 * Decides whether a content URI may be used by resolving its authority to a provider and accepting
 * it when the provider's package shares this app's signature, this app shares the system package's
 * signature, or the provider is flagged as a system app. A null input or any lookup step that
 * finds nothing gives false.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * Provider Util
 *
 */
public class ProviderUtil {
    private static final String TAG = "ProviderUtil";

    private static final int FIRST_INDEX = 0;

    private static final String SYSTEM_PKG = "android";

    /**
     * check permission
     * @param context : ApplicationContext
     * @param uri : content URI
     * @return boolean
     */
    public static boolean isUriValid(Context context, Uri uri) {
        // A null context or URI is rejected before any package lookup is made.
        if (context == null || uri == null) {
            Log.e(TAG, "isUriValid invalid param");
            return false;
        }

        PackageManager pm = context.getPackageManager();
        // The lookup uses the authority alone with no extra flags; when no installed provider
        // serves that authority the result is null and the URI is refused.
        ProviderInfo provider = pm.resolveContentProvider(uri.getAuthority(), 0);
        if (provider == null) {
            Log.e(TAG, "isUriValid providerInfo is null");
            return false;
        }

        ApplicationInfo applicationInfo = provider.applicationInfo;
        if (applicationInfo == null) {
            return false;
        }

        String providerPackageName = applicationInfo.packageName;
        Log.i(TAG, "package name of the provider is: " + providerPackageName);
        if (providerPackageName == null) {
            return false;
        }

        // Any result other than SIGNATURE_MATCH, such as a mismatch or an unknown package, counts
        // as no match in the final check.
        int signaturesMatch = pm.checkSignatures(context.getPackageName(), providerPackageName);
        /* check whether this app is signed like the system package */
        int signaturesSystem = pm.checkSignatures(context.getPackageName(), SYSTEM_PKG);

        /* FLAG_SYSTEM set means the provider is a system app */
        boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
        return signaturesMatch == PackageManager.SIGNATURE_MATCH
                || signaturesSystem == PackageManager.SIGNATURE_MATCH
                || isSystemApp;
    }
}
