/*
 * Applies one per-app display or notification setting to every package in the repair data and
 * reports the outcome as JSON; which setting depends on the task type. performRepairTaskResult
 * first rejects types the device cannot take. It then sends each installed package to
 * getRepairResult, which picks a setter by type; most setters write the value and read it back to
 * confirm. Each package visit ends up in one of three comma-separated buffers (success, fail with
 * a code, unsupported with a code), and these become the final JSON. For notifications, channel
 * ids are parsed from the sub-items, matched to live channels and pushed through a content
 * provider call.
 */
package com.huawei.remoterepair.repair;

import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.HwFoldScreenState;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.app.AppOpsManagerEx;
import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.app.WindowManagerEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.detectrepair.detectionengine.detections.function.appcrash.ShapeScreenUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;
import com.huawei.remoterepair.parsetask.ParseRepairTask;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.AppInstalledSingle;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Repairs app display settings such as notifications, floating windows and screen aspect ratios.
 *
 */
public class AppDisplayTask extends RepairTask {
    private static final String TAG = "AppDisplayTask";
    private static final String BUNDLE_KEY_PACKAGE_NAME = "package_name";
    private static final String BUNDLE_KEY_UID_NOTIFICATION_ITEM = "uid";
    private static final String BUNDLE_KEY_CHANNEL_ID = "channelId";
    private static final String KEY_METHOD_RESULT = "result";
    private static final String BUNDLE_KEY_TYPE = "type";
    /**
     * Provider called by enabledChannelNotification; if ProviderUtil reports the URI as invalid,
     * the call is skipped and the channel counts as not enabled.
     */
    private static final String NOTIFICATION_URI = "content://com.huawei.systemmanager.NotificationDBProvider/notificationCfg/";
    private static final String KEY_UPDATE_CHANNEL_HEAD_UP_TYPE = "headUpType";
    // updateChannel
    private static final String SETTINGS_STATE_PREFERENCE = "updateChannel";
    /**
     * Value put under the bundle's "type" key for every updateChannel call.
     */
    private static final int VALUE_UPDATE_CHANNEL_HEAD_UP = 3;
    private static final int OPEN = 1;
    private static final int CLOSE = 0;
    private static final int ASPECT_RATIO_CASE_ONE = 1;
    private static final int ASPECT_RATIO_CASE_TWO = 2;
    private static final int DEFAULT_LIST_SIZE = 10;
    /**
     * Fallback ratio, used when the window manager or fold-screen state cannot supply the real
     * one.
     */
    private static final float PRODUCT_FULL_SCREEN_ASPECT_RATIO = 2.0f;

    /**
     * int to separate ratio of UI.
     */
    private static final float FIT_SCREEN_DIS = 16 / 9.0f;

    /**
     * width/height of 4:3
     */
    private static final float ASPECT_RATIO = 4 / 3.0f;

    private static final String EMPTY_STRING = "";

    private static final int DISPLAY_NOTCH_STATUS_DEFAULT = 0;
    private static final int DEFAULT_BUFFER_SIZE = 64;

    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";
    private static final String STRING_MIN_ASPECT_RATIO = "minAspectRatio";

    /**
     * Tolerance for the float equality checks in isMaxAspectRatio.
     */
    private static final float EPSINON = 1e-6f;
    /**
     * Result buffers live on the instance and are never reset, so they collect every package
     * handled by this task object.
     */
    private StringBuffer mSucc = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mFail = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private AppInstalledSingle mAppInstalledSingle;
    private ParseRepairTask mParseRepairTask;
    /**
     * Outcome of the last setNotificationDbProvider run; it is reset to 1 at the start, and only 0
     * counts as success.
     */
    private int mEnableSuccess = 1;

    /**
     * Constructor
     *
     * @param context    context
     * @param repairData remote repair data
     */
    public AppDisplayTask(Context context, RemoteRepairData repairData) {
        super(context, repairData);
        mParseRepairTask = ParseRepairTask.getInstances();
        mPreProcessor = new SuperSavePreProcessor(repairData, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // Nothing listed means there is nothing to repair, so the whole task fails before any
        // device checks.
        List<String> pkgList = mData.getAssociatedItems();
        if (NullUtil.isNull(pkgList)) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199202000");
        }
        int type = mData.getType();
        // Device gates run before any package is touched: type 71 needs a notch screen, 70 a fold
        // screen, 72 neither a fold screen nor a tablet, and 68 a system version of at least
        // 10.0.0.
        if (type == 71
                && !ShapeScreenUtil.isNotchScreenDevice()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "199207000");
        }
        if (type == 70
                && !ShapeScreenUtil.isFoldScreenDevice()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "199207000");
        }
        if (type == 72
                && (ShapeScreenUtil.isFoldScreenDevice() || PlatformUtils.isTablet())) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "199207000");
        }

        if (type == 68
                && CompareVersionUtil.isLowerVersion("10.0.0")) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "199207000");
        }
        mAppInstalledSingle = AppInstalledSingle.getInstance();
        // The installed-app helper is a shared singleton, so its cached list is cleared before
        // lookups.
        mAppInstalledSingle.clearList();
        for (String pkgName : pkgList) {
            if (mAppInstalledSingle.isAppInstalled(mContext, pkgName)) {
                 getRepairResult(pkgName);
            } else {
                // Application is not installed
                addUnsupportPackageName(pkgName, "147202000");
            }
        }
        return RepairResultToJsonUtil.generateToJson(mFail.toString(), mSucc.toString(), mUnsupport.toString());
    }

    /**
     * Exceptions from vendor APIs are caught here and leave isRepairResult false, so the package
     * is recorded as failed. An unknown type also lands in fail. Only the two early returns record
     * unsupported instead.
     */
    private void getRepairResult(String pkgName) {
        boolean isRepairResult = false;
        try {
            PackageManager pm = mContext.getPackageManager();
            int uid = mAppInstalledSingle.getUid(pm, pkgName);
            int repairState = mData.getState();
            // Any state other than OPEN is treated as off, e.g. state 5 gives switchEnable 0 and
            // isEnable false.
            int switchEnable = (repairState == OPEN) ? OPEN : CLOSE;
            boolean isEnable = (repairState == OPEN);
            switch (mData.getType()) {
                case 68:
                    // Channel ids come from sub-items shaped like pkg:[...]; if none belong to
                    // this package, nothing can be changed.
                    List<String> channelItemList = getChannelId(pkgName, mData.getAssociatedSubItems());
                    if (NullUtil.isNull(channelItemList)) {
                        addUnsupportPackageName(pkgName, "199202000");
                        return;
                    }
                    isRepairResult = setNotificationDbProvider(pkgName, channelItemList, uid,
                            switchEnable);
                    break;
                case 69:
                    isRepairResult = setDrawOnTop(pkgName, uid, isEnable);
                    break;
                case 70:
                    isRepairResult = setAppAspectRatio(pkgName, repairState);
                    break;
                case 71:
                    isRepairResult = displayNotchSettings(pkgName, repairState);
                    break;
                case 72:
                    // Apps without a default full-screen setup can't take the max-ratio switch, so
                    // they are reported unsupported rather than failed.
                    if (!AppInstalledSingle.hasDefaultFullScreen(mContext, pkgName)) {
                        addUnsupportPackageName(pkgName, "199207000");
                        return;
                    }
                    isRepairResult = setAppMaxAspectRatio(pkgName, isEnable);
                    break;
                default:
                    Log.i(TAG, "default repair");
            }
        } catch (NoExtAPIException e) {
            Log.e(TAG, "getDeviceMaxRatiorerror");
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError");
        }
        if (isRepairResult) {
            addSuccessPackageName(pkgName);
        } else {
            addFailPackageName(pkgName);
        }
    }

    private void addSuccessPackageName(String pkgName) {
        if (mSucc.length() > 0) {
            mSucc = mSucc.append(",");
        }
        mSucc = mSucc.append(pkgName);
    }

    private void addFailPackageName(String pkgName) {
        if (mFail.length() > 0) {
            mFail = mFail.append(",");
        }
        // Every failure gets the same fixed code, unlike unsupported entries, which carry the code
        // passed in.
        mFail = mFail.append(pkgName).append(":").append("199201000");
    }

    private void addUnsupportPackageName(String pkgName, String errorCode) {
        if (mUnsupport.length() > 0) {
            mUnsupport = mUnsupport.append(",");
        }
        mUnsupport = mUnsupport.append(pkgName).append(":").append(errorCode);
    }

    /**
     * Turns on the app-wide notification switch only if it is currently off; a binder failure is
     * logged and the channel updates still go ahead.
     */
    private void enabledNotification(String pkgName, int uid) {
        IHwNotificationManager manager = HwNotificationManagerEx.getNotificationManager();
        try {
            boolean enable = manager.areNotificationsEnabledForPackage(pkgName, uid);
            if (!enable) {
                manager.setNotificationsEnabledForPackage(pkgName, uid, true);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException");
        }
    }

    /**
     * Returns 1 if the provider URI is invalid or the call returns no bundle; otherwise it returns
     * the provider's "result" int. The caller treats 0 as success.
     */
    private int enabledChannelNotification(String pkgName, int uid, String channelItem,
            int headsUpItem) {
        Log.i(TAG, "channelId:" + channelItem);
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_PACKAGE_NAME, pkgName);
        bundle.putInt(BUNDLE_KEY_UID_NOTIFICATION_ITEM, uid);
        bundle.putString(BUNDLE_KEY_CHANNEL_ID, channelItem);
        bundle.putInt(BUNDLE_KEY_TYPE, VALUE_UPDATE_CHANNEL_HEAD_UP);
        bundle.putInt(KEY_UPDATE_CHANNEL_HEAD_UP_TYPE, headsUpItem);
        int result = 1;
        Uri uriContent = Uri.parse(NOTIFICATION_URI);
        boolean isValidUri = ProviderUtil.isUriValid(mContext, uriContent);
        if (!isValidUri) {
            return result;
        }
        Bundle b = mContext.getContentResolver().call(uriContent, SETTINGS_STATE_PREFERENCE, null,
                bundle);
        if (b != null) {
            // This cast unboxes, so a bundle without a "result" entry throws NullPointerException,
            // which setNotificationDbProvider catches.
            result = (int) b.get(KEY_METHOD_RESULT);
        }
        return result;
    }

    private boolean setNotificationDbProvider(String pkgName, List<String> channelItemList,
            int uid, int state) {
        boolean boolResult = true;
        mEnableSuccess = 1;
        // The app-wide switch is only forced on when opening; closing leaves it and changes only
        // the channels.
        if (state == OPEN) {
            enabledNotification(pkgName, uid);
        }

        List<NotificationChannel> channels;
        try {
            channels = getNotificationChannelsForPackage(pkgName, uid);
            if (NullUtil.isNull(channels)) {
                return false;
            }

            // Maps channel id to importance so that getValidChannelId can skip channels with
            // importance 0.
            Map<String, Integer> map = new HashMap<>(DEFAULT_BUFFER_SIZE);
            for (NotificationChannel channel : channels) {
                map.put(channel.getId(), channel.getImportance());
            }
            if (NullUtil.isNull(channelItemList)) {
                return false;
            }
            Log.i(TAG, "channels" + map.toString());
            // If any requested id has no live match, the method returns false at once, and later
            // ids are not sent.
            for (String originalItem : channelItemList) {
                String validItem = getValidChannelId(map, originalItem);
                Log.i(TAG, "validChannelId = " + validItem);
                if (TextUtils.isEmpty(validItem)) {
                    return false;
                }
                int success = enabledChannelNotification(pkgName, uid, validItem, state);
                // Each pass overwrites the value, so it ends as twice the last call's result. For
                // example, results 1 then 0 give 0, which counts as success.
                mEnableSuccess = success + success;
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG,  "IllegalArgumentException");
        } catch (NullPointerException e) {
            Log.e(TAG,  "NullPointerException");
        }

        boolResult = (mEnableSuccess == 0);
        return boolResult;
    }

    /**
     * Returns the first key, in HashMap order, that equals channelId or starts with it and has
     * non-zero importance. For example, a request for "msg" matches a live "msg_1" with importance
     * 3. If nothing matches, it returns the empty string.
     */
    private String getValidChannelId(Map<String, Integer> map, String channelId) {
        Set<String> keys = map.keySet();
        for (String key : keys) {
            Integer importance = map.getOrDefault(key, 0);
            boolean isAvaliableChannel = (null != importance) && (importance != 0);
            boolean isChannelIdEqual = (key.equals(channelId)) || (key.startsWith(channelId));
            if (isAvaliableChannel && isChannelIdEqual) {
                return key;
            }
        }
        return EMPTY_STRING;
    }

    private List<String> getChannelId(String pkgName, List<String> itemsList) {
        List<String> items = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (NullUtil.isNull(itemsList)) {
            return items;
        }
        for (String subItem : itemsList) {
            String[] subItems = subChannelId(pkgName, subItem);
            if (subItems != null && subItems.length > 0) {
                for (String str : subItems) {
                    items.add(str);
                }
            }
        }
        return items;
    }

    /**
     * Parses pkg:["a","b"]: it splits on ':', requires part 0 to equal pkgName, strips quotes from
     * part 1 to get [a,b], drops the first and last characters, and splits on ',' to give {a, b}.
     * Malformed input returns an empty array.
     */
    private String[] subChannelId(String pkgName, String item) {
        try {
            boolean isInvalid = (item == null) || (!item.contains(pkgName)) || !item.contains(":");
            if (isInvalid) {
                return new String[0];
            }
            String[] subItems = item.split(":");
            // A string ending in ':' splits into a single part, so this stops subItems[1] from
            // going out of bounds.
            if (subItems.length <= 1) {
                return new String[0];
            }
            String pkg = subItems[0];
            if (pkg.equals(pkgName)) {
                String itemStr = subItems[1];
                if (itemStr != null) {
                    itemStr = itemStr.replace("\"", "");
                    int len = itemStr.length();
                    String result = EMPTY_STRING;
                    if (len > 1) {
                        result = itemStr.substring(1, len - 1);
                    }
                    return result.split(",");
                }
            }

        } catch (IllegalArgumentException e) {
            Log.e(TAG,  "IllegalArgumentException");
        } catch (StringIndexOutOfBoundsException e) {
            Log.e(TAG,  "StringIndexOutOfBoundsException");
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG,  "ArrayIndexOutOfBoundsException");
        }
        return new String[0];
    }

    private List<NotificationChannel> getNotificationChannelsForPackage(String pkgName, int uid) {
        IHwNotificationManager manager;
        manager = HwNotificationManagerEx.getNotificationManager();
        try {
            // Tries the lookup a second time if the first one returned null.
            if (manager == null) {
                manager = HwNotificationManagerEx.getNotificationManager();
            }
            return manager.getNotificationChannelsForPackage(pkgName, uid, false);
        } catch (RemoteException e) {
            Log.e(TAG, "getNotificationChannelsForPackage:RemoteException");
            // An empty list makes setNotificationDbProvider return false.
            return Collections.emptyList();
        }
    }

    private boolean setDrawOnTop(String pkgName, int uid, boolean allowed) {
        Object object = mContext.getSystemService(Context.APP_OPS_SERVICE);
        AppOpsManager appOpsMgr = null;
        if (object instanceof AppOpsManager) {
            appOpsMgr = (AppOpsManager) object;
        }
        // op 24 is the system alert window; mode 0 allows it, mode 2 denies it
        AppOpsManagerEx.setMode(appOpsMgr,
                24, uid, pkgName,
                allowed ? 0 : 2);
        // Success is judged by reading the op back, not by setMode, so the result reflects the
        // mode actually in effect.
        return getDrawOnTopStatus(pkgName, uid) == allowed;
    }

    private boolean getDrawOnTopStatus(String pkgName, int uid) {
        Object objSer = mContext.getSystemService(Context.APP_OPS_SERVICE);
        AppOpsManager appOpMgr = null;
        if (objSer instanceof AppOpsManager) {
            appOpMgr = (AppOpsManager) objSer;
        }
        if (appOpMgr == null) {
            return false;
        }

        // noteOpNoThrow returns the op mode, and 0 means allowed; a missing AppOpsManager reads as
        // not allowed.
        return (appOpMgr.noteOpNoThrow("android:system_alert_window", uid, pkgName)
                == 0);
    }

    private boolean displayNotchSettings(String pkgName, int notchDisaplayMode) {
        // The global notch setting is reset to its default before the per-app mode is written.
        isNotchStatusOpen(DISPLAY_NOTCH_STATUS_DEFAULT);
        PackageManagerEx.setAppUseNotchMode(pkgName, notchDisaplayMode);
        // The mode is read back and compared with the requested state to confirm the write.
        return PackageManagerEx.getAppUseNotchMode(pkgName) == notchDisaplayMode;
    }

    /**
     * Enabling sets the device's max ratio, and disabling sets 16:9. Both are then checked with
     * isMaxAspectRatio, which should read true after enabling and false after disabling.
     */
    private boolean setAppMaxAspectRatio(String pkgName, boolean enable) {
        float maxAspectRatio = getHwDeviceMaxRatio();
        if (enable) {
            PackageManagerEx.setApplicationMaxAspectRatio(pkgName, maxAspectRatio);
        } else {
            PackageManagerEx.setApplicationMaxAspectRatio(pkgName, FIT_SCREEN_DIS);
        }
        return isMaxAspectRatio(pkgName) == enable;
    }

    /**
     * Uses the window manager's device ratio, or 2.0 if that extension API is missing.
     */
    public float getHwDeviceMaxRatio() {
        float maxAspectRatio = PRODUCT_FULL_SCREEN_ASPECT_RATIO;
        try {
            maxAspectRatio = WindowManagerEx.getDeviceMaxRatio();
        } catch (NoExtAPIException e) {
            Log.e(TAG,  "get Device Max Ratio error.");
        }
        return maxAspectRatio;
    }

    private boolean isMaxAspectRatio(String packagename) {
        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        packageManager.clearPackagePreferredActivities(packagename);
        float maxApsectRatio = PackageManagerEx.getApplicationMaxAspectRatio(packagename);
        float superMaxAspectRatio = getHwDeviceMaxRatio();

        // A stored ratio of 0, or one within 1e-6 of the device max, counts as max. So after
        // disabling, a stored 16/9 ≈ 1.778 on a device whose max is 2.0 reads false, as expected.
        return (Math.abs(maxApsectRatio) < EPSINON) || (Math.abs(maxApsectRatio - superMaxAspectRatio) < EPSINON);
    }

    /**
     * State 1 picks 16:9 (≈1.778) and state 2 picks 4:3 (≈1.333). Any other state keeps the
     * fold-screen full ratio, or 2.0 if that field is missing. Unlike the other setters, the
     * result is not read back.
     */
    private boolean setAppAspectRatio(String pkgName, int appFullScreenAspectRatio) {
        float fullScreenRatio;
        try {
            fullScreenRatio = HwFoldScreenState.getScreenFoldFullRatio();
        } catch (NoSuchFieldError nse) {
            Log.e(TAG,  "NoSuchFieldError:FWError");
            fullScreenRatio = PRODUCT_FULL_SCREEN_ASPECT_RATIO;
        }

        switch (appFullScreenAspectRatio) {
            case ASPECT_RATIO_CASE_ONE:
                fullScreenRatio = FIT_SCREEN_DIS;
                break;
            case ASPECT_RATIO_CASE_TWO:
                fullScreenRatio = ASPECT_RATIO;
                break;
            default:
                Log.i(TAG, "default repair");
        }
        return setApplicationAspectRatio(pkgName, fullScreenRatio);
    }

    private boolean setApplicationAspectRatio(String packagename, float aspectRatio) {
        return PackageManagerEx.setApplicationAspectRatio(packagename, STRING_MIN_ASPECT_RATIO,
                aspectRatio);
    }

    /**
     * Writes display_notch_status to secure settings and returns putInt's result;
     * displayNotchSettings ignores that result.
     */
    private boolean isNotchStatusOpen(int enabled) {
        if (mContext == null) {
            return false;
        }
        boolean result = false;
        ContentResolver contentResolver = mContext.getContentResolver();
        if (contentResolver != null) {
            result = Settings.Secure.putInt(contentResolver, DISPLAY_NOTCH_STATUS, enabled);
        }
        return result;
    }

}
