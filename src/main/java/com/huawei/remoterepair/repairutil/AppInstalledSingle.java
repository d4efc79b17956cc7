package com.huawei.remoterepair.repairutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * single class
 *
 */

public class AppInstalledSingle {
    private static final String TAG = AppInstalledSingle.class.getSimpleName();

    private static final int DEFAULT_LIST_SIZE = 128;

    private static final int INVALID_VALUE = -1;

    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile AppInstalledSingle sAppInstall;

    /**
     * This is a lazily filled cache of installed package names. It is kept until clearList empties
     * it.
     */
    private List<String> mPackageNameList = new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * Get the single instance
     */
    public static AppInstalledSingle getInstance() {
        if (sAppInstall == null) {
            synchronized (AppInstalledSingle.class) {
                if (sAppInstall == null) {
                    sAppInstall = new AppInstalledSingle();
                }
            }
        }
        return sAppInstall;
    }

    /**
     * After this call, the next isAppInstalled reloads the list from PackageManager.
     */
    public void clearList() {
        mPackageNameList.clear();
    }

    /**
     * Check the app installed by input package name
     *
     * @param context      application context
     * @param packageName  input package name
     *
     * @return true or false
     */
    public boolean isAppInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }

        // An empty cache triggers a load. If PackageManager returns no packages, the load repeats
        // on every call.
        if (mPackageNameList.size() <= 0) {
            getAllInstallPackage(context);
        }
        if (packageName != null) {
            // contains is a linear search of the cached list, so it is O(n) for each query.
            return mPackageNameList.contains(packageName);
        }
        return false;
    }

    /**
     * Get the uid of the app by input package name
     *
     * @param pckManager  PackageManager
     * @param packageName input package name
     * @return UID of app
     */
    public int getUid(PackageManager pckManager, String packageName) {
        // The result is -1 (INVALID_VALUE) for a null argument or a package that is not installed.
        int uid = INVALID_VALUE;
        if (pckManager == null || packageName == null) {
            return uid;
        }
        try {
            ApplicationInfo info = pckManager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                uid = info.uid;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getUid can not getApplicationInfo ");
        }
        return uid;
    }

    /**
     * to get All Install any Package Name
     *
     * @param context application context
     */
    private void getAllInstallPackage(Context context) {
        if (context == null) {
            return;
        }

        PackageManager pckMan = context.getPackageManager();
        if (pckMan != null) {
            // Flags are 0 because only package names are needed.
            List<PackageInfo> list = pckMan.getInstalledPackages(0);
            if (list != null) {
                for (PackageInfo item : list) {
                    String pckName = item.packageName;
                    mPackageNameList.add(pckName);
                }
            }
        }
    }

    /**
     * According to the input ,packagename to query packagemessage
     *
     * @param context          application context
     * @param inputPackageName input package name
     *
     * @return application name
     */
    public String getApplicationName(Context context, String inputPackageName) {
        if (context == null) {
            return "";
        }

        if (inputPackageName != null) {
            PackageManager pManager = context.getPackageManager();
            String applicationName;
            try {
                applicationName =
                    pManager.getApplicationLabel(pManager.getApplicationInfo(inputPackageName,
                    PackageManager.GET_META_DATA)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // AssociatedAppUtil.filterForApp relies on this "unsupport" prefix to detect
                // packages that are not installed, e.g. "a.b" gives "unsupporta.b".
                applicationName = "unsupport" + inputPackageName;
            }
            return applicationName;
        }
        return "";
    }

    /**
     * According to the input ,packagename to query packagemessage
     *
     * @param context            application context
     * @param inputPackageNames install packages
     *
     * @return application name list
     */
    public List<String> getApplicationNames(Context context, List<String> inputPackageNames) {
        // The output has one entry per input name, in the same order. Names that are not installed
        // get the "unsupport" prefix.
        List<String> appIcons = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (context == null) {
            return appIcons;
        }

        PackageManager pManager = context.getPackageManager();
        String applicationName;
        if (inputPackageNames != null) {
            for (String pkgName : inputPackageNames) {
                try {
                    applicationName =
                        pManager.getApplicationLabel(pManager.getApplicationInfo(pkgName,
                        PackageManager.GET_META_DATA)).toString();
                    appIcons.add(applicationName);
                } catch (PackageManager.NameNotFoundException e) {
                    applicationName = "unsupport" + pkgName;
                    appIcons.add(applicationName);
                    Log.e("getApplicationName", "getApplicationName ERROR");
                }
            }
        }
        return appIcons;
    }

    /**
     * Whether the app's target SDK version is at least 26
     *
     * @param context     application context
     * @param packageName specific package name
     *
     * @return boolean
     */
    public static boolean hasDefaultFullScreen(Context context, String packageName) {
        // API level 26 is Android 8.0.
        int sdkVersionForOreo = 26;
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info.targetSdkVersion >= sdkVersionForOreo) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives false.
            Log.e(TAG, "name not found exception");
        }
        return false;
    }
}
