/*
 * Decides from a JSON condition string whether a Google-service fault applies, choosing the check
 * by fault id. Fault 847003004 looks for a missing Play Store icon after a recent upgrade and
 * re-evaluates app usage on every call. Faults 847003003, 847003006 and 847003005 share gating
 * state: the first such call runs checkCommonPart once, and its outcome in
 * mIsGoogleAppRecentlyUsed gates those three ids for the rest of the instance's life. Fault
 * 847003005 also needs an earlier 847003006 call that set mIsGsfChecked and did not report GSF
 * disabled, so callers must validate 847003006 before 847003005 on the same instance.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.utils.GoogleDetectionUtils;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleNotifyValidator implements InterfaceRuleValidatorWithFaultId {
    private static final String TAG = "GoogleNotifyValidator";
    private static final String PACKAGE_PLAY_STORE = "com.android.vending";
    private static final int INIT_CAPACITY = 10;
    private Context mContext;
    /**
     * Set on the first common check. After that, the condition strings of later calls are not used
     * for the common gates.
     */
    private boolean mIsCommonPartChecked = false;
    /**
     * Set only by doGsfCheck once its EMUI version gate passes, and read by the 847003005 branch.
     */
    private boolean mIsGsfChecked = false;
    /**
     * Outcome of the one-time common check; stays false if any of its steps fails.
     */
    private boolean mIsGoogleAppRecentlyUsed = false;
    /**
     * Last doGsfCheck result. The 847003005 branch reports nothing while it is true.
     */
    private boolean mIsGsfDisabled = false;

    public GoogleNotifyValidator(Context context) {
        mContext = context;
    }

    /**
     * Validate fault
     *
     * @param condition condition description
     *
     * @return if this rule exist
     */
    @Override
    public boolean validateFault(String condition) {
        // This overload never reports a fault; only the three-argument form evaluates conditions.
        return false;
    }

    /**
     * validate fault
     *
     * @param condition condition description
     * @param faultId fault id
     * @param adviceId advice id
     *
     * @return if this rule exist
     */
    @Override
    public boolean validateFault(String condition, String faultId, String adviceId) {
        Log.i(TAG, "faultId: " + faultId);

        // A condition rejected here returns before any state is touched, so it does not use up the
        // one-time common check.
        if (NullUtil.isNull(condition)) {
            return false;
        }

        // Handled before the common part and independent of its shared flags, because
        // doPlayStoreIconCheck does its own usage check through checkAppUsePart.
        if ("847003004".equals(faultId)) {
            return doPlayStoreIconCheck(condition);
        }

        // The first qualifying call pays for the common check. Its condition must carry pkgName,
        // google_apps and history, or the flag stays false for the later ids too.
        if (!mIsCommonPartChecked) {
            checkCommonPart(condition);
        }

        if (!mIsGoogleAppRecentlyUsed) {
            return false;
        }

        // Unknown fault ids fall through to false.
        if ("847003003".equals(faultId)) {
            return doOverseaNetworkCheck(condition);
        } else if ("847003006".equals(faultId)) {
            mIsGsfDisabled = doGsfCheck(condition);
            Log.i(TAG, "mIsGsfDisabled: " + mIsGsfDisabled);
            return mIsGsfDisabled;
        } else if ("847003005".equals(faultId)) {
            Log.i(TAG, "mIsGsfChecked: " + mIsGsfChecked);
            // Example: validating 847003006 first, with the GSF check returning false, leaves
            // mIsGsfChecked true and mIsGsfDisabled false, so 847003005 runs the play service
            // check. Asking 847003005 first returns false, because mIsGsfChecked is still false.
            if (mIsGsfChecked & !mIsGsfDisabled) {
                return doPlayServiceCheck(condition);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean doPlayServiceCheck(String condition) {
        try {
            JSONObject jsonObject = new JSONObject(condition);
            // Expects pkgName as a string and condition as a boolean. A missing or mistyped key
            // throws JSONException and yields false; otherwise the result of
            // checkAutomaticStartManager is returned unchanged.
            String packageName = jsonObject.getString("pkgName");
            boolean isManual = jsonObject.getBoolean("condition");
            boolean isPlayServiceManual = GoogleDetectionUtils.checkAutomaticStartManager(
                    packageName, isManual);
            Log.i(TAG, "isPlayServiceManual: " + isPlayServiceManual);
            if (isPlayServiceManual) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            Log.e(TAG, "doPlayServiceCheck JSONException");
            return false;
        }
    }

    /**
     * Applies the same gates as checkCommonPart (not a global build, GMS installed, recent use),
     * but on every call and returning the result instead of storing it. Recent use is judged by
     * isGoogleAppStoreUsedRecently, which also receives play_store_pkg.
     */
    private boolean checkAppUsePart(String condition) {
        try {
            JSONObject jsonObject = new JSONObject(condition);

            if (CountryUtils.isGlobal()) {
                Log.i(TAG, "isGlobal: true");
                return false;
            } else {
                Log.i(TAG, "isGlobal: false");
            }

            String packageName = jsonObject.getString("pkgName");
            boolean isGmsInstalled = Utils.isGmsInstalled(mContext, packageName);
            if (!isGmsInstalled) {
                Log.i(TAG, "isGmsInstalled: false");
                return false;
            } else {
                Log.i(TAG, "isGmsInstalled: true");
            }

            List<String> packageNames = new ArrayList<String>(INIT_CAPACITY);
            // getJSONArray, getString and getJSONObject throw JSONException for absent keys, which
            // ends in false.
            JSONArray jsonArray = jsonObject.getJSONArray("google_apps");
            String playStorePackage = jsonObject.getString("play_store_pkg");

            if (NullUtil.isNull(jsonArray)) {
                return false;
            }

            int len = jsonArray.length();
            for (int index = 0; index < len; index++) {
                String app = jsonArray.getString(index);
                packageNames.add(app);
            }

            JSONObject history = jsonObject.getJSONObject("history");
            if (NullUtil.isNull(history)) {
                return false;
            }

            // Both values must be present as ints in the history object and are passed unchanged
            // as the window and threshold.
            int durationDays = history.getInt("duration_days");
            int usedMinutes = history.getInt("use_minutes");

            boolean isAppUsedRecently = GoogleDetectionUtils.isGoogleAppStoreUsedRecently(mContext,
                    packageNames, playStorePackage, durationDays, usedMinutes);
            if (!isAppUsedRecently) {
                Log.i(TAG, "isAppUsedRecently: false");
                return false;
            } else {
                Log.i(TAG, "isAppUsedRecently: true");
                return true;
            }
        } catch (JSONException e) {
            Log.e(TAG, "checkCommonPart JSONException");
            return false;
        }
    }

    /**
     * Checks whether the Play Store icon is missing after a recent upgrade.
     *
     * @param condition condition description
     *
     * @return true if the icon is missing and the system was upgraded recently
     */
    private boolean doPlayStoreIconCheck(String condition) {
        // Four gates run in order, each returning false on failure: app usage, EMUI above 10, icon
        // absent, recent upgrade. The fault is reported only when all four pass.
        if (!checkAppUsePart(condition)) {
            return false;
        }

        if (!CommonUtils.isEmuiAbove10x()) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(condition);
            String playStorePackage = jsonObject.getString("play_store_pkg");
            boolean isAppIconExist = GoogleDetectionUtils.isAppIconExist(mContext,
                    playStorePackage);
            // An existing icon means no fault.
            if (isAppIconExist) {
                Log.i(TAG, "isAppIconExist: true");
                return false;
            } else {
                Log.i(TAG, "isAppIconExist: false");
            }
        } catch (JSONException e) {
            Log.e(TAG, "doPlayStoreIconCheck JSONException");
            return false;
        }

        boolean isUpgradedRecently = GoogleDetectionUtils.isUpgradedRecently();
        if (!isUpgradedRecently) {
            Log.i(TAG, "isUpgradedRecently: false");
            return false;
        } else {
            Log.i(TAG, "isUpgradedRecently: true");
            return true;
        }
    }

    /**
     * Checks whether the Google url is unreachable abroad while the network works.
     *
     * @param condition condition description
     *
     * @return true if the network is available but the url cannot be reached
     */
    private boolean doOverseaNetworkCheck(String condition) {
        // Example: abroad, test_urls reachable and url unreachable returns true. If the test urls
        // fail as well it returns false, so a general network outage is not reported as this
        // fault.
        if (!CommonUtils.isSupportNewVersion()) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(condition);
            boolean isAbroad = GoogleDetectionUtils.isAbroad(mContext);
            if (!isAbroad) {
                Log.i(TAG, "isAbroad: false");
                return false;
            } else {
                Log.i(TAG, "isAbroad: true");
            }

            List<String> urls = new ArrayList<String>(INIT_CAPACITY);
            JSONArray jsonArray = jsonObject.getJSONArray("test_urls");
            if (NullUtil.isNull(jsonArray)) {
                return false;
            }

            int len = jsonArray.length();
            for (int index = 0; index < len; index++) {
                String app = jsonArray.getString(index);
                urls.add(app);
            }

            boolean isNetworkAvailable = GoogleDetectionUtils.isNetworkAvailable(urls);
            if (!isNetworkAvailable) {
                Log.i(TAG, "isNetworkAvailable:false");
                return false;
            } else {
                Log.i(TAG, "isNetworkAvailable:true");
            }

            String url = jsonObject.getString("url");
            boolean isCanReachUrl = GoogleDetectionUtils.isCanReachUrl(url);
            // Inverted: an unreachable url is the fault case.
            if (!isCanReachUrl) {
                Log.i(TAG, "reach google url: false");
                return true;
            } else {
                Log.i(TAG, "reach google url: true");
                return false;
            }
        } catch (JSONException e) {
            Log.e(TAG, "doOverseaNetworkCheck JSONException");
            return false;
        }
    }

    /**
     * Checks the GSF components described by the condition.
     *
     * @param condition condition description
     *
     * @return true if GSF is regarded as disabled
     */
    private boolean doGsfCheck(String condition) {
        // Below EMUI 8.0 this returns before setting mIsGsfChecked, so a later 847003005 call on
        // such a device returns false.
        if (CommonUtils.getEmuiVersion() < 8.0) {
            return false;
        }

        try {
            // Marked before parsing, so a malformed condition still counts as checked.
            // mIsGsfDisabled is then false, and 847003005 goes on to the play service check.
            mIsGsfChecked = true;
            JSONObject jsonObject = new JSONObject(condition);
            // The whole condition object is passed through, and validateFault stores the result as
            // mIsGsfDisabled.
            return GoogleDetectionUtils.checkComponetEnabled(mContext, jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "doGsfCheck JSONException");
            return false;
        }
    }

    private void checkCommonPart(String condition) {
        // The flag is set before parsing, so a JSONException or an early return still marks the
        // check done and leaves mIsGoogleAppRecentlyUsed false for all later calls.
        if (!mIsCommonPartChecked) {
            mIsCommonPartChecked = true;
            try {
                JSONObject jsonObject = new JSONObject(condition);

                // A global build ends the common check with no recent use, which turns off
                // 847003003, 847003005 and 847003006 for this instance.
                if (CountryUtils.isGlobal()) {
                    Log.i(TAG, "isGlobal: true");
                    mIsGoogleAppRecentlyUsed = false;
                    return;
                } else {
                    Log.i(TAG, "isGlobal: false");
                }

                String packageName = jsonObject.getString("pkgName");
                boolean isGmsInstalled = Utils.isGmsInstalled(mContext, packageName);
                if (!isGmsInstalled) {
                    Log.i(TAG, "isGmsInstalled: false");
                    mIsGoogleAppRecentlyUsed = false;
                    return;
                } else {
                    Log.i(TAG, "isGmsInstalled: true");
                }

                checkGoogleApp(jsonObject);
            } catch (JSONException e) {
                mIsGoogleAppRecentlyUsed = false;
                Log.e(TAG, "checkCommonPart JSONException");
            }
        }
    }

    /**
     * Copies google_apps into a list and asks isAppUsedRecently using history's duration_days and
     * use_minutes, storing the answer in mIsGoogleAppRecentlyUsed. A JSONException from a missing
     * key propagates to checkCommonPart, which sets the flag false.
     */
    private void checkGoogleApp(JSONObject jsonObject) throws JSONException {
        List<String> packageNames = new ArrayList<String>(INIT_CAPACITY);
        JSONArray jsonArray = jsonObject.getJSONArray("google_apps");
        if (NullUtil.isNull(jsonArray)) {
            mIsGoogleAppRecentlyUsed = false;
            return;
        }

        int len = jsonArray.length();
        for (int index = 0; index < len; index++) {
            String app = jsonArray.getString(index);
            packageNames.add(app);
        }

        JSONObject history = jsonObject.getJSONObject("history");
        if (NullUtil.isNull(history)) {
            mIsGoogleAppRecentlyUsed = false;
            return;
        }

        int durationDays = history.getInt("duration_days");
        int usedMinutes = history.getInt("use_minutes");

        // Unlike checkAppUsePart, play_store_pkg is not passed here, so only the google_apps list
        // is judged.
        boolean isAppUsedRecently = GoogleDetectionUtils.isAppUsedRecently(mContext, packageNames,
                durationDays, usedMinutes);
        if (!isAppUsedRecently) {
            Log.i(TAG, "isAppUsedRecently: false");
            mIsGoogleAppRecentlyUsed = false;
        } else {
            Log.i(TAG, "isAppUsedRecently: true");
            mIsGoogleAppRecentlyUsed = true;
        }
    }
}
