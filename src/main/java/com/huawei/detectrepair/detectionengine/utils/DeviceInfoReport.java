/*
 * Uploads hashed serial numbers of the phone, main board, screen and battery, but skips the upload
 * within three days of the last successful one. Between three and seven days it also skips when
 * the values have not changed. report moves the work to a thread pool. reportImpl then checks user
 * consent from two content providers, software and product support, and the throttle; it builds
 * the payload, compares it with the cached copy and calls tryReportInfo. The SharedPreferences
 * file "device_info" is the shared state: a successful upload stores its time and the JSON it
 * sent, and both the throttle and the sameness check read them back.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.utils.hidl.MmiTestManager;
import com.huawei.detectrepair.detectionengine.common.DbHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.HisRequest;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.ShaUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.huawei.hwdetectrepair.commonlibrary.utils.TpLcdSnParser;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * device info report class
 *
 */
public class DeviceInfoReport {
    private static final String TAG = "DeviceInfoReport";
    /**
     * Key for the wall-clock millis of the last successful upload; only tryReportInfo writes it,
     * and only after the server answered.
     */
    private static final String INFO_SAVE_TIME = "info_save_time";
    /**
     * Key for the JSON last sent, which includes uploadTime and product as well as the four hashed
     * serial numbers.
     */
    private static final String INFO_SN_SET = "info_sn_set";
    private static final String UPLOAD_TIME = "uploadTime";
    private static final String UPLOAD_SN = "sn";
    private static final String UPLOAD_BOARD_SN = "boardSn";
    private static final String UPLOAD_SCREEN_SN = "screenSn";
    private static final String UPLOAD_BATTERY_SN = "batterySn";
    private static final String UPLOAD_PRODUCT = "product";
    private static final String SERVICE = "service";
    private static final String OOBE = "oobe";
    private static final String SERVICE_AGREE_COLUMN_NAME = "AgreePrivice";
    private static final String OOBE_AGREE_COLUMN_NAME = "oobe_agreed_state";
    /**
     * Value in the provider column that counts as consent; any other value, or no row at all,
     * means no consent.
     */
    private static final String AGREE_STATE = "1";
    private static final String DEVICE_INFO = "device_info";
    private static final String ERROR_INFO = "ERROR";
    /**
     * Number of leading characters of the base64 hash kept for each serial number.
     */
    private static final int CUT_OFF_LEN = 30;
    private static final int RETRY_TIME = 3;
    /**
     * 259200000 ms = 3 × 24 × 3600 × 1000, three days.
     */
    private static final long MIN_DURATION = 259200000L;
    /**
     * 604800000 ms = 7 × 24 × 3600 × 1000, seven days.
     */
    private static final long SEVEN_DAYS = 604800000L;

    private DeviceInfoReport() {
    }

    /**
     * device info report
     *
     * @param context Context
     */
    public static void report(Context context) {
        if (context == null) {
            return;
        }
        // Checked before scheduling, so on overseas devices the background task is never started.
        if (CountryUtils.isGlobal()) {
            Log.i(TAG, "overseas device, do not report");
            return;
        }
        // Runs off the caller's thread because the work below includes provider queries, hardware
        // reads and up to three network requests.
        ThreadPoolManager.getInstance().execute(() -> reportImpl(context));
    }

    private static void reportImpl(Context context) {
        if (!isUserAgree(context)) {
            Log.i(TAG, "user not agree");
            return;
        }
        if (!DevicesInfoUtils.isSoftwareSupportGetDeviceInfo()) {
            Log.i(TAG, "version not supported");
            return;
        }
        // Stops here when the last successful upload was between 0 and 3 days ago; with no saved
        // time the check passes, so the first run proceeds.
        if (isBelowTime(context, MIN_DURATION)) {
            Log.i(TAG, "below 3 day");
            return;
        }
        if (!ChargingSupportType.getInstance().isInfoReportEnabled(context)) {
            Log.w(TAG, "product not support");
            return;
        }
        // The phone serial is required because it becomes the sn field that every payload carries.
        if (NullUtil.isNull(Build.getSerial())) {
            Log.w(TAG, "product get phone sn fail");
            return;
        }
        JSONObject deviceInfoList = getDeviceInfo(context);
        // With a fresh save time both conditions can hold. For example, 5 days after an upload
        // with identical hashes the method returns; 5 days with a changed hash, or 8 days with
        // identical ones, leads to an upload.
        if (isDeviceInfoSame(context, deviceInfoList) && isBelowTime(context, SEVEN_DAYS)) {
            Log.i(TAG, "device info is same and below seven days");
            return;
        }
        tryReportInfo(deviceInfoList, context);
        Log.i(TAG, "sn report finish");
    }

    private static boolean isUserAgree(Context context) {
        DbHelper dbHelper = new DbHelper(context);
        // OOBE consent is checked first; because of the short-circuit, the service provider is
        // queried only when OOBE consent is missing.
        return isOobeAgree(context, dbHelper) || isServiceAgree(context, dbHelper);
    }

    private static boolean isServiceAgree(Context context, DbHelper dbHelper) {
        return isAgree(context, dbHelper, ServicePackageUtil.getPrivacyStateUri(), SERVICE_AGREE_COLUMN_NAME, SERVICE);
    }

    private static boolean isOobeAgree(Context context, DbHelper dbHelper) {
        return isAgree(context, dbHelper, ServicePackageUtil.getOobePrivacyStateUri(), OOBE_AGREE_COLUMN_NAME, OOBE);
    }

    private static boolean isAgree(Context context, DbHelper dbHelper, Uri uri, String columnName, String provider) {
        // An invalid provider URI counts as no consent, and no query is made.
        boolean isUriValid = ProviderUtil.isUriValid(context, uri);
        if (!isUriValid) {
            return false;
        }
        String state = null;
        try (Cursor cursor = dbHelper.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                // Each row overwrites state, so when there are several rows only the last one
                // decides.
                while (cursor.moveToNext()) {
                    state = cursor.getString(cursor.getColumnIndex(columnName));
                }
            }
        } catch (SQLException e) {
            // On failure, state keeps whatever was read before it (possibly null), and that value
            // decides the result.
            Log.e(TAG, "sql exception");
        }
        Log.i(TAG, "state from " + provider + " provider: " + state);
        return AGREE_STATE.equals(state);
    }

    private static JSONObject getDeviceInfo(Context context) {
        // The phone serial is hashed outside the try because getAnonymizedSn throws no
        // JSONException.
        String phoneSn = getAnonymizedSn(Build.getSerial());
        JSONObject deviceInfoList = new JSONObject();
        try {
            String boardSN = getAnonymizedSn(DevicesInfoUtils.getIsbnOrSn(0));
            TpLcdSnParser parser = new TpLcdSnParser();
            String screenSn = getAnonymizedSn(parser.parseTpLcdSn(context,
                    parser.getRealTpLcdSn(MmiTestManager.displayGetInfo(0))));
            String batterySN = getAnonymizedSn(DevicesInfoUtils.formatBatterySn(MmiTestManager.batteryGetInfo(0,
                    "main")));
            // Only these four keys go in here; uploadTime and product are added later in
            // tryReportInfo, which keeps them out of the comparison in isInfoSame.
            deviceInfoList.put(UPLOAD_SN, phoneSn);
            deviceInfoList.put(UPLOAD_BOARD_SN, boardSN);
            deviceInfoList.put(UPLOAD_SCREEN_SN, screenSn);
            deviceInfoList.put(UPLOAD_BATTERY_SN, batterySN);
        } catch (JSONException e) {
            Log.e(TAG, "JSON error");
        }
        return deviceInfoList;
    }

    private static void tryReportInfo(JSONObject deviceInfoList, Context appContext) {
        if (NullUtil.isNull(deviceInfoList)) {
            return;
        }
        String time = DateUtil.getCurrentDateString();
        try {
            // These keys are added to the same object, so the copy cached below carries them as
            // well.
            deviceInfoList.put(UPLOAD_TIME, time);
            deviceInfoList.put(UPLOAD_PRODUCT, Utils.getPhoneType());
        } catch (JSONException e) {
            Log.e(TAG, "report JSON error");
        }
        boolean isReportSn = false;
        // Up to three immediate attempts; any non-null response counts as success and ends the
        // loop.
        for (int i = 0; i < RETRY_TIME && !isReportSn; i++) {
            String result = HisRequest.reportKeyDeviceInfo(deviceInfoList);
            if (NullUtil.isNull(result)) {
                Log.e(TAG, "device info report null");
            } else {
                isReportSn = true;
            }
        }
        // Nothing is saved on failure, so the throttle is not restarted and the next report call
        // tries again.
        if (!isReportSn) {
            Log.e(TAG, "device info report failed(retry 3 times)");
            return;
        }
        Log.i(TAG, "report success");
        // The time is saved before the JSON with two separate asynchronous apply calls.
        String saveTime = String.valueOf(System.currentTimeMillis());
        saveCacheValue(appContext, INFO_SAVE_TIME, saveTime);
        saveCacheValue(appContext, INFO_SN_SET, deviceInfoList.toString());
    }

    private static boolean isDeviceInfoSame(Context appContext, JSONObject deviceInfoListJson) {
        if (NullUtil.isNull(deviceInfoListJson)) {
            Log.e(TAG, "context is null");
            return false;
        }
        // The empty default from getCacheValue either counts as null here or fails to parse as
        // JSON below; both paths return false, which lets the upload go ahead.
        String lastSNJsonString = getCacheValue(appContext, INFO_SN_SET);
        if (NullUtil.isNull(lastSNJsonString)) {
            return false;
        }
        JSONObject lastSNJson;
        try {
            lastSNJson = new JSONObject(lastSNJsonString);
        } catch (JSONException e) {
            Log.w(TAG, "parse cache info failed");
            return false;
        }
        return isInfoSame(deviceInfoListJson, lastSNJson);
    }

    /**
     * One-way check: every key of the fresh object must exist in the cached one with the same
     * string value, and extra cached keys such as uploadTime are ignored. For example, fresh
     * {sn:a, boardSn:b} against cached {sn:a, boardSn:b, uploadTime:t} gives true; a cached
     * boardSn of c gives false.
     */
    private static boolean isInfoSame(JSONObject deviceInfoListJson, JSONObject lastSNJson) {
        if (NullUtil.isNull(deviceInfoListJson) || NullUtil.isNull(lastSNJson)) {
            return false;
        }
        // get key set
        Iterator<String> keys = deviceInfoListJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!lastSNJson.has(key)) {
                return false;
            }
            try {
                if (!deviceInfoListJson.getString(key).equals(lastSNJson.getString(key))) {
                    return false;
                }
            } catch (JSONException e) {
                // The loop continues, so a key whose value cannot be read as a string counts as
                // matching.
                Log.i(TAG, "compare json exception");
            }
        }
        return true;
    }

    private static boolean isBelowTime(Context appContext, long minDuration) {
        String lastSaveTime = getCacheValue(appContext, INFO_SAVE_TIME);
        Log.i(TAG, "lastSaveTime:" + lastSaveTime);
        if (NullUtil.isNull(lastSaveTime)) {
            return false;
        }
        try {
            long lastSaveTimeLong = Long.parseLong(lastSaveTime);
            long timeElapsed = System.currentTimeMillis() - lastSaveTimeLong;
            Log.i(TAG, "timeElapsed: " + timeElapsed);
            // A negative or zero elapsed time (clock moved back) returns false, so the caller does
            // not throttle. For example, saved 1000 with now 1000 + 259200000 returns true for the
            // three-day limit, and one millisecond later returns false.
            return timeElapsed > 0 && timeElapsed <= minDuration;
        } catch (NumberFormatException e1) {
            Log.e(TAG, "parseLong failed");
            // An unparsable saved time, including the empty default, gives false, as if nothing
            // had been saved.
            return false;
        }
    }

    private static String getCacheValue(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(DEVICE_INFO, Context.MODE_PRIVATE);
        // Returns an empty string when the key has never been written.
        return preferences.getString(key, "");
    }

    private static void saveCacheValue(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(DEVICE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor deviceInfoEditor = preferences.edit();
        deviceInfoEditor.putString(key, value);
        // apply writes asynchronously, so a read right after may still see the change only in
        // memory.
        deviceInfoEditor.apply();
    }

    /**
     * Null or empty input is returned unchanged. Input containing "ERROR" becomes an empty string,
     * so an error text from a hardware read is not hashed. Anything else becomes the first 30
     * characters of its base64 SHA hash, so only the hash goes into the payload.
     */
    private static String getAnonymizedSn(String isbnOrSn) {
        if (TextUtils.isEmpty(isbnOrSn)) {
            return isbnOrSn;
        }
        if (isbnOrSn.contains(ERROR_INFO)) {
            return "";
        }
        String encodeSn = ShaUtils.shaBase64(isbnOrSn);
        return encodeSn.substring(0, CUT_OFF_LEN);
    }
}
