/*
 * Default filter for every fault ID except the transparent-activity and sdcard ones. Each event's
 * parameter JSON is matched against mUserDefinedInfo. The F1NAME, F2NAME and F3NAME substrings are
 * combined by an and/or relationship, then FG and APPTYPE are compared, then process, app name and
 * version go through the inherited helpers. Three fault IDs take extra paths: one requires a fixed
 * pkgName, one also depends on WebView package state, and one blocks on an app store query to
 * decide whether an update exists.
 */
package com.huawei.detectrepair.detectionengine.detections.function.appcrash.rulecheck;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.detectrepair.detectionengine.detections.function.appcrash.UserDefinedInfo;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.huawei.diagnosis.connection.NetError;
import com.huawei.hwdetectrepair.commonlibrary.utils.AppStoreInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonRuleCheck extends AbstractRuleCheck {
    private static final String TAG = "CommonRuleCheck";
    private static final String PNAME = "PNAME";
    private static final String PACKAGE_NAME = "pkgName";
    private static final String GMS_PACKAGE_NAME = "com.google.android.gms";
    private static final String WEBVIEW_PACKAGE_NAME = "com.google.android.webview";
    private static final String HUAWEI_WEBVIEW_PACKAGE_NAME = "com.huawei.webview";
    private static final String PACKAGENAME_VALUE = "packageName";
    private static final String VERSION_VALUE = "version";
    private static final String AND = "and";
    private static final String OR = "or";
    private static final String FG = "FG";
    private static final String APP_TYPE = "APPTYPE";
    private static final String F1NAME = "F1NAME";
    private static final String F2NAME = "F2NAME";
    private static final String F3NAME = "F3NAME";
    private static final String F46_ID = "847001054";
    private static final String F18_ID = "847001025";
    private static final String F71_ID = "847001088";
    /**
     * Released by the success callback in isNeedToUpdate; the calling thread waits on it for up to
     * 10 seconds.
     */
    private CountDownLatch mAsyncCountDownLatch = new CountDownLatch(1);
    /**
     * Written from the callback and read after the latch wait. It is reset to false before each
     * query, so a failed query reads false.
     */
    private boolean mIsNeedUpdate;

    public CommonRuleCheck(Context context, UserDefinedInfo userDefinedInfo) {
        mContext = context;
        mUserDefinedInfo = userDefinedInfo;
    }

    @Override
    protected boolean isRuleForAppCheck(String commonParams, String faultId) {
        if (NullUtil.isNull(commonParams)) {
            Log.d(TAG, "the params is null.");
            return false;
        }
        try {
            JSONObject json = new JSONObject(commonParams);
            if (NullUtil.isNull(json)) {
                return false;
            }
            // The two special IDs return before checkUserDefinedInfo, because they use the
            // stricter FG check that requires the FG field.
            if (F46_ID.equals(faultId)) {
                return isGmsError(json);
            }
            if (F18_ID.equals(faultId)) {
                // isWebViewEnabled runs first and can change package state as a side effect, even
                // when the FG check then fails.
                return isWebViewEnabled() && checkUserDefinedInfoForFG(json);
            }
            if (!checkUserDefinedInfo(json)) {
                return false;
            }
            if (F71_ID.equals(faultId)) {
                // Because && short-circuits, the network query runs only after the local field
                // checks pass.
                return checkOtherFieldIsValid(json) && isNeedToUpdate(json);
            }
            return checkOtherFieldIsValid(json);
        } catch (JSONException e) {
            Log.d(TAG, "the params mExtra JSONException ....");
            return false;
        }
    }

    /**
     * True only when WEBVIEW_PACKAGE_NAME is installed but disabled, so this fault matches on a
     * disabled WebView. Before that check, the other WebView package is switched back on if it is
     * installed but disabled, without killing its process.
     */
    private boolean isWebViewEnabled() {
        if (Utils.isAppInstalled(mContext, HUAWEI_WEBVIEW_PACKAGE_NAME)
                && !isWebviewOn(mContext, HUAWEI_WEBVIEW_PACKAGE_NAME)) {
            PackageManager packageManager = mContext.getPackageManager();
            // Re-enable the Huawei webview when it is installed but disabled.
            packageManager.setApplicationEnabledSetting(
                    HUAWEI_WEBVIEW_PACKAGE_NAME, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        if (Utils.isAppInstalled(mContext, WEBVIEW_PACKAGE_NAME)) {
            return !isWebviewOn(mContext, WEBVIEW_PACKAGE_NAME);
        }
        return false;
    }

    /**
     * Applies the strict FG check first. The event's pkgName must then equal GMS_PACKAGE_NAME
     * exactly before the process, name and version checks run.
     */
    private boolean isGmsError(JSONObject json) {
        if (!checkUserDefinedInfoForFG(json)) {
            return false;
        }
        String pkgName = json.optString(PACKAGE_NAME);
        return GMS_PACKAGE_NAME.equals(pkgName) && checkOtherFieldIsValid(json);
    }

    /**
     * Blocks the calling thread for up to 10000 ms while waiting for the success callback. It
     * returns false if the query fails or the thread is interrupted, and also if the wait times
     * out before the callback has run.
     */
    private boolean isNeedToUpdate(JSONObject json) {
        mIsNeedUpdate = false;
        final String packageName = json.optString(PNAME);
        AppStoreInfoUtils.syncQueryInfoFromAppStore(mContext, packageName, null, new HttpCallBack() {
            @Override
            public void succ(String result) {
                mIsNeedUpdate = isNeedUpdate(result, packageName);
                mAsyncCountDownLatch.countDown();
            }

            @Override
            public void fail(NetError netError) {
                Log.e(TAG, "netError");
            }
        });
        try {
            mAsyncCountDownLatch.await(10000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "await InterruptedException");
        }
        return mIsNeedUpdate;
    }

    /**
     * An update is needed when the store reply names the same package and its version string
     * differs from the installed version name. For example, installed 1.0 and store 1.1 give true,
     * while a reply for another package gives false.
     */
    private boolean isNeedUpdate(String result, String packageName) {
        if (NullUtil.isNull(result) || NullUtil.isNull(packageName)) {
            return false;
        }
        boolean isNeedUpdate = false;
        try {
            JSONObject resultJson = new JSONObject(result);
            String strPkg = resultJson.optString(PACKAGENAME_VALUE);
            String strVersion = resultJson.optString(VERSION_VALUE);
            String currentVersion = Utils.getAppCurrentVersionName(mContext, packageName);
            if (packageName.equals(strPkg) && !currentVersion.equals(strVersion)) {
                isNeedUpdate = true;
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException Error");
        }
        return isNeedUpdate;
    }

    @Override
    protected boolean isCurrentRuleCheck(String faultID) {
        // Accepts every fault ID except the two owned by TransparentActivityCheck and
        // SdcardErrorCheck.
        return !(FAULT_ID_TRANSPARENT_ACTIVITY.equals(faultID) || FAULT_ID_SDCARD_ERROR.equals(faultID));
    }

    /* ----------------------check for F1 F2 F3 -----------------------------*/
    private boolean checkUserDefinedInfoForFG(JSONObject json) {
        // Stricter than checkUserDefinedInfo: the event must carry FG, the rule must define an FG
        // value, and the two must match ignoring case. APPTYPE stays optional on the rule side.
        String fgValue = mUserDefinedInfo.getFgValue();

        if (!checkFxNameIsValid(json)) {
            return false;
        }

        if (!json.has(FG)) {
            return false;
        }

        if (NullUtil.isNull(json) || NullUtil.isNull(fgValue)) {
            return false;
        }
        if (!isSingleStringItemValid(json, APP_TYPE, mUserDefinedInfo.getAppType())) {
            return false;
        }
        String fgValueFromApp = json.optString(FG);
        if (NullUtil.isNull(fgValueFromApp)) {
            return false;
        }
        return fgValueFromApp.equalsIgnoreCase(fgValue);
    }

    /**
     * Lenient variant: FG is compared only when the event has it, and a rule without an FG or
     * APPTYPE value lets that field pass.
     */
    private boolean checkUserDefinedInfo(JSONObject json) {
        if (!checkFxNameIsValid(json)) {
            return false;
        }

        if (json.has(FG) && !isSingleStringItemValid(json, FG, mUserDefinedInfo.getFgValue())) {
            return false;
        }

        return isSingleStringItemValid(json, APP_TYPE, mUserDefinedInfo.getAppType());
    }

    /**
     * With no F1 name in the rule, the whole F-name check passes, even if F2 or F3 names are set.
     */
    private boolean checkFxNameIsValid(JSONObject json) {
        String f1Name = mUserDefinedInfo.getF1Name();
        if (!NullUtil.isNull(f1Name)) {
            boolean isF1Exist = checkIsContainCurrentFxName(json, F1NAME, f1Name);
            return checkF2Name(isF1Exist, json);
        }

        return true;
    }

    /**
     * With F1 set but no F2, F1 alone decides the result and the relationship is ignored.
     */
    private boolean checkF2Name(boolean isF1Exist, JSONObject json) {
        String f2Name = mUserDefinedInfo.getF2Name();
        if (NullUtil.isNull(f2Name)) {
            return isF1Exist;
        }

        boolean isF2Exist = checkIsContainCurrentFxName(json, F2NAME, f2Name);
        return checkF3Name(isF1Exist, isF2Exist, json);
    }

    /**
     * The relationship defaults to and. For example, with F1 and F3 found and F2 missing, 'or'
     * gives true and 'and' gives false.
     */
    private boolean checkF3Name(boolean isF1Exist, boolean isF2Exist, JSONObject json) {
        String f3Name = mUserDefinedInfo.getF3Name();
        String relationship = mUserDefinedInfo.getFxNameRelationship();
        if (NullUtil.isNull(relationship)) {
            relationship = AND;
        }
        if (NullUtil.isNull(f3Name)) {
            return checkIsContainAllFxName(relationship, isF1Exist, isF2Exist, null);
        }

        boolean isF3Exist = checkIsContainCurrentFxName(json, F3NAME, f3Name);
        return checkIsContainAllFxName(relationship, isF1Exist, isF2Exist, isF3Exist);
    }

    /**
     * The event's field must contain the rule value as a substring, so a rule value 'Activity'
     * matches 'MainActivity'.
     */
    private boolean checkIsContainCurrentFxName(JSONObject json, String f3Name, String f3NameValue) {
        String expectedF3Name = json.optString(f3Name);
        if (NullUtil.isNull(expectedF3Name)) {
            return false;
        }
        return expectedF3Name.contains(f3NameValue);
    }

    /**
     * isF3Exist is a nullable Boolean: null means no F3 name was configured, so only F1 and F2 are
     * combined.
     */
    private boolean checkIsContainAllFxName(String relationship, boolean isF1Exist, boolean isF2Exist, Boolean isF3Exist) {
        if (NullUtil.isNull(isF3Exist)) {
            if (OR.equals(relationship)) {
                return isF1Exist || isF2Exist;
            }
            return isF1Exist && isF2Exist;
        }

        if (OR.equals(relationship)) {
            return isF1Exist || isF2Exist || isF3Exist;
        }
        return isF1Exist && isF2Exist && isF3Exist;
    }

    /*
     ------------- check the process name, then the app name and version name of the event
     */
    private boolean checkOtherFieldIsValid(JSONObject json) {
        // PNAME is the event's process name. It is passed as faultInfo so that the package name is
        // derived from it.
        String processName = json.optString(PNAME);
        if (NullUtil.isNull(processName)) {
            return false;
        }
        return isAppNameAndVersionValid(json, processName);
    }

    /**
     * Returns the package's enabled flag. It gives false for null arguments or a package that
     * cannot be found.
     */
    private static boolean isWebviewOn(Context context, String packageName) {
        if (NullUtil.isNull(context) || NullUtil.isNull(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

            if (packageInfo != null) {
                return packageInfo.applicationInfo.enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, " webview NameNotFoundException");
        }
        return false;
    }

}
