/*
 * Decides per device whether charging MMI detection, info reporting, pen detection and
 * battery-cover detection are supported, using product-name prefixes from the JSON config
 * ChargeMMiConfig.json. getInputStream prefers a server copy unzipped under the app data dir's
 * ChargeMMiConfig/temp/ and otherwise falls back to the bundled asset. isSupportChargingMmiDetect
 * starts a background update (signed POST query, zip download, unzip via mActionCallback) and then
 * at once parses whichever copy exists, so a new download can only affect later calls. Parsed
 * results live in singleton fields that several methods share. hasSupportProduct and
 * isSupportBatteryCoverDetect only report what an earlier parse left there. Pen-detection and
 * TP/LCD rules are always read from the asset copy.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.huawei.diagnosis.connection.NetError;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ActionCallback;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileDownloadUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.huawei.hwdetectrepair.commonlibrary.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChargingSupportType
 *
 */
public class ChargingSupportType {
    private static final String TAG = "ChargingSupportType";
    private static final String CHARGING_CONFIGURE_TREE_TAG = "Charger";
    private static final String FILE_NAME_CHARGE_MMI_CONFIG = "ChargeMMiConfig.json";
    private static final String DEFAULT_REQUEST_VER = "1";
    private static final String ZIP_FILE_NAME_CHARGE_MMI_CONFIG = "ChargeMMiConfig.zip";
    private static final String LAST_VER = "lastversion";
    private static final String SHARED_PREFERENCES_NAME = "ChargeMMiConfig";
    private static final String FILE_ID = "ChargeMMiConfig";
    private static final String SUPPORT = "SUPPORT_PRODUCTS";
    private static final String BATTERY_COVER_SUPPORT = "BATTERY_COVER_SELF_DETECTION_SUPPORT";
    private static final String DEVICE_SUPPORT = "INFO_REPORT_PRODUCTS";
    private static final String RULE_PARSE_LCD_SN = "RULE_PARSE_LCD_SN";
    private static final String PEN_DETECTION_SUPPORT_PRODUCTS = "PEN_DETECTION_SUPPORT_PRODUCTS";
    private static final String FILE_PATH_TEMP = "temp/";
    /**
     * Built once at class load from the application context, so BaseApplication must have its
     * context when this class is first used.
     */
    private static final String DEFAULT_CHARGE_MMI_CONFIG_DIR =
            CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + "/" + SHARED_PREFERENCES_NAME;
    private static final String METHOD_CHARGE_MMI_CONFIG = "/idap/getLatestVersionNoPwd";
    /**
     * Initial capacity for the request map and the query StringBuilder.
     */
    private static final int DEFAULT_SIZE = 3;
    private static final char AND = '&';
    private static final char EQUAL = '=';
    private static final int DEFAULT_HASH_MAP_SIZE = 16;

    /**
     * Lazily created singleton, guarded by getInstance's class-level lock.
     */
    private static ChargingSupportType sChargingSupportType;

    /**
     * Cleared before each update request and set only by the HTTP success callback.
     * getChargeMmiConfig reports it to the callback after the request returns.
     */
    private boolean mIsUpdateConfigSucc = false;
    /**
     * Comma-split SUPPORT_PRODUCTS prefixes, null until a parse succeeds. Each successful parse
     * replaces it, whether from a file or from the fault-tree validator.
     */
    private String[] mSupportProducts;
    private String[] mInfoReportProducts;
    private FileDownloadUtils mFileDownloadUtils;
    /**
     * Defaults to false and is replaced by each successful parseChargeMmiConfig.
     */
    private boolean isSupportBatteryCover;
    /**
     * Parses the content only for the two listed web types and stores it in the fields. The method
     * always returns false, so it is used for that side effect alone.
     */
    private InterfaceRuleValidator mFaultTreeRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String se, String webType, String fileName) {
            if (TextUtils.equals("820002027", webType) || TextUtils.equals("520002027", webType)) {
                parseChargeMmiConfig(se);
            }
            return false;
        }

        @Override
        public boolean validateFault(String se) {
            return false;
        }
    };

    /**
     * Unzips the downloaded archive only when the update reported success. A failed update leaves
     * any earlier temp copy in place.
     */
    private ActionCallback mActionCallback = new ActionCallback() {
        @Override
        public void onResult(boolean isSucceed) {
            Log.i(TAG, "chargeMmiConfig isSucceed= " + isSucceed);
            if (isSucceed) {
                decompressFile();
            }
        }
    };

    private ChargingSupportType() {
    }

    /**
     * get instance
     *
     * @return ChargingSupportType instance
     */
    public synchronized static ChargingSupportType getInstance() {
        // The synchronized static method ensures only one instance is ever created across threads.
        if (sChargingSupportType == null) {
            sChargingSupportType = new ChargingSupportType();
        }
        return sChargingSupportType;
    }

    /**
     * optString gives "" for a missing key, and "".split(",") yields one empty string. An empty
     * string is a prefix of every name, so a config without SUPPORT_PRODUCTS makes every phone
     * type match. On JSONException the fields keep their previous values.
     */
    private void parseChargeMmiConfig(String content) {
        try {
            String supportProducts;
            JSONObject object = new JSONObject(content);
            supportProducts = object.optString(SUPPORT);
            isSupportBatteryCover = object.optBoolean(BATTERY_COVER_SUPPORT, false);
            mSupportProducts = supportProducts.split(",");
        } catch (JSONException ex) {
            Log.e(TAG, "JSONException ERROR");
        }
    }

    /**
     * Same parsing as above, but for INFO_REPORT_PRODUCTS into mInfoReportProducts.
     */
    private void parseInfoReportConfig(String content) {
        try {
            JSONObject object = new JSONObject(content);
            String deviceSupportProducts = object.optString(DEVICE_SUPPORT);
            mInfoReportProducts = deviceSupportProducts.split(",");
        } catch (JSONException ex) {
            Log.e(TAG, "JSONException ERROR");
        }
    }

    /**
     * Checks whether the device supports charging MMI detection.
     *
     * @param context context
     * @return true if charging MMI detection is supported. Otherwise, false
     */
    public boolean isSupportChargingMmiDetect(Context context) {
        // Below SDK 21 it returns false before any download or parse is started.
        if (Utils.getEmuiSdkInt() < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        // The update runs on the pool without waiting. The parse below reads the copy present now,
        // so a fresh download is applied on a later call.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                getChargeMmiConfig(context, mActionCallback);
            }
        });
        // try-with-resources closes whichever stream getInputStream opened. A missing asset
        // surfaces as IOException and yields false.
        try (InputStream in = getInputStream(FILE_NAME_CHARGE_MMI_CONFIG)) {
            String json = new String(FileUtil.toByteArray(in));
            Log.d(TAG, " json" + json);
            parseChargeMmiConfig(json);
        } catch (IOException ex) {
            Log.e(TAG, "Exception");
            return false;
        }
        String currentName = Utils.getPhoneType();
        if (currentName == null) {
            Log.e(TAG, "PHONE TYPE IS NULL");
            return false;
        }
        Log.d(TAG, "mSupportProducts=" + mSupportProducts + " currentName=" + currentName);
        if (NullUtil.isNull(mSupportProducts)) {
            Log.e(TAG, "mSupportProducts is null");
            return false;
        }
        // Case-insensitive prefix match. For example, entry "ab" matches phone type "AB-L09"
        // because both sides are upper-cased with the English locale.
        for (String name : mSupportProducts) {
            if (currentName.toUpperCase(Locale.ENGLISH).startsWith(name.toUpperCase(Locale.ENGLISH))) {
                Log.d(TAG, "isChargeMMI supported");
                return true;
            }
        }
        // A device supporting DirectCharger is supported even when its name is not in the product list.
        if (ChargingUtil.isDeviceDirectCharger()) {
            Log.d(TAG, "device support DirectCharger");
            return true;
        }
        return false;
    }

    /**
     * Obtains the TpLcd parse rule configuration.
     *
     * @return Rule configuration map
     */
    public HashMap<String, String> getTpLcdParseRuleConfigure() {
        // Always reads the asset copy. It maps each key under RULE_PARSE_LCD_SN to its string
        // value and skips empty values. On a read or JSON error it returns whatever entries were
        // collected so far, possibly none.
        HashMap<String, String> ruleMap = new HashMap<>(DEFAULT_HASH_MAP_SIZE);
        try (InputStream in = BaseApplication.getAppContext().getAssets().open(FILE_NAME_CHARGE_MMI_CONFIG)) {
            String json = new String(FileUtil.toByteArray(in));
            JSONObject object = new JSONObject(json).getJSONObject(RULE_PARSE_LCD_SN);
            Iterator<String> ite = object.keys();
            while (ite.hasNext()) {
                String regex = ite.next();
                String ckey = object.getString(regex);
                if (!TextUtils.isEmpty(ckey)) {
                    ruleMap.put(regex, ckey);
                }
            }
        } catch (IOException ioException) {
            Log.e(TAG, "getTpLcdParseRuleConfigure IOException");
        } catch (JSONException jsonException) {
            Log.e(TAG, "getTpLcdParseRuleConfigure JSONException");
        }
        return ruleMap;
    }

    /**
     * The mobile phone supports pen detection.
     *
     * @return true if the phone supports pen detection. Otherwise, false
     */
    public boolean isSupportPenDetection() {
        // A local list rebuilt on every call. Nothing is cached between calls.
        List<String> mPenDetectionSupportProducts = new ArrayList<>();
        try (InputStream in = BaseApplication.getAppContext().getAssets().open(FILE_NAME_CHARGE_MMI_CONFIG)) {
            Log.i(TAG, "get data from assets");
            String json = new String(FileUtil.toByteArray(in));
            JSONObject object = new JSONObject(json).getJSONObject(PEN_DETECTION_SUPPORT_PRODUCTS);
            Iterator<String> ite = object.keys();
            while (ite.hasNext()) {
                String regex = ite.next();
                String results = object.getString(regex);
                if (!TextUtils.isEmpty(results)) {
                    // Every value is a comma-separated list, and prefixes from all keys are pooled
                    // into one list.
                    Collections.addAll(mPenDetectionSupportProducts, results.split(","));
                }
            }
        } catch (IOException ioException) {
            Log.e(TAG, "isSupportPenDetection IOException");
        } catch (JSONException jsonException) {
            Log.e(TAG, "isSupportPenDetection JSONException");
        }
        if (NullUtil.isNull(mPenDetectionSupportProducts)) {
            Log.e(TAG, "mPenDetectionSupportProducts is null");
            return false;
        }
        // The product name is upper-cased with the default locale, but the config prefixes are
        // compared as written. An entry matches only if it is already in upper case.
        String productName = Utils.getRoProductName().toUpperCase(Locale.getDefault());
        if (NullUtil.isNull(productName)) {
            Log.e(TAG, "productName  is null");
            return false;
        }
        Log.i(TAG, "productName =" + productName);
        Log.i(TAG, "penDetectionSupportProducts =" + mPenDetectionSupportProducts.toString());
        for (String name : mPenDetectionSupportProducts) {
            if (productName.startsWith(name)) {
                Log.i(TAG, "is pen supported");
                return true;
            }
        }
        return false;
    }

    /**
     * The mobile phone supports battery cover detection.
     *
     * @return true if the phone supports battery cover detection. Otherwise, false
     */
    public boolean isSupportBatteryCoverDetect() {
        // Reflects the last parse. It stays false until a config with
        // BATTERY_COVER_SELF_DETECTION_SUPPORT true has been parsed.
        Log.i(TAG, "battery cover =" + isSupportBatteryCover);
        return isSupportBatteryCover;
    }

    /**
     * Builds a signed query from appID, fileId and the stored version, then POSTs it. On success
     * it downloads the zip into the config dir and reports the outcome to the callback. A null
     * context or callback returns without calling back.
     */
    private void getChargeMmiConfig(Context context, final ActionCallback callback) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        if (callback == null) {
            Log.e(TAG, "callback is null");
            return;
        }
        // Must be assigned before dealWithParam, which uses it to format, sign and encode the
        // query.
        mFileDownloadUtils = new FileDownloadUtils();
        // The stored version, or "1" when none has been saved.
        String lastVer = getChargeMmiConfigVer();
        Map<String, String> data = new HashMap<>(DEFAULT_SIZE);
        data.put("appID", "APP_ID_PLACEHOLDER");
        data.put("fileId", FILE_ID);
        data.put("ver", lastVer);
        StringBuilder urlBuilder = new StringBuilder(DEFAULT_SIZE);
        String resourceUrlTemp;
        try {
            dealWithParam(data, urlBuilder);
            resourceUrlTemp = urlBuilder.toString();
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            Log.e(TAG, "unspported encoding");
            // An encoding failure is reported as an unsuccessful update.
            callback.onResult(false);
            return;
        }
        // Reset so that a success from an earlier request is not reported for this one.
        mIsUpdateConfigSucc = false;
        try {
            // The flag is read right after this call returns. It reports success only if succ ran
            // before then.
            new HttpsNetworkConnector(context).syncFaultTree(METHOD_CHARGE_MMI_CONFIG, "POST",
                resourceUrlTemp,
                new HttpCallBack() {
                    @Override
                    public void succ(String resUrl) {
                        mFileDownloadUtils.getLastConfigFile(resUrl, FILE_ID,
                            DEFAULT_CHARGE_MMI_CONFIG_DIR, ZIP_FILE_NAME_CHARGE_MMI_CONFIG);
                        mIsUpdateConfigSucc = true;
                    }

                    @Override
                    public void fail(NetError err) {
                        Log.e(TAG, "Update faultTree fail");
                    }
                });
        } catch (SocketTimeoutException exception) {
            // On timeout the flag stays false, and the callback is still invoked below.
            Log.w(TAG, "SocketTimeoutException");
        }
        callback.onResult(mIsUpdateConfigSucc);
    }

    /**
     * Opens <config dir>/temp/<fileName> when that file exists, otherwise the asset of the same
     * name. For example, ChargeMMiConfig.json resolves to
     * .../ChargeMMiConfig/temp/ChargeMMiConfig.json first. The caller must close the stream.
     */
    private InputStream getInputStream(String fileName) throws IOException {
        InputStream in;
        String filePath = DEFAULT_CHARGE_MMI_CONFIG_DIR + File.separator + FILE_PATH_TEMP + fileName;
        File chargeMMiConfigFile = new File(filePath);
        if (chargeMMiConfigFile.exists()) {
            in = new FileInputStream(chargeMMiConfigFile);
            Log.i(TAG, "use file from server");
        } else {
            in = BaseApplication.getAppContext().getAssets().open(fileName);
            Log.i(TAG, "use file from assets");
        }
        return in;
    }

    /**
     * Unpacks <config dir>/ChargeMMiConfig.zip into <config dir>/temp/, which is the directory
     * getInputStream checks first.
     */
    private void decompressFile() {
        String zipFilePath = DEFAULT_CHARGE_MMI_CONFIG_DIR + File.separator + ZIP_FILE_NAME_CHARGE_MMI_CONFIG;
        String zipFileParentPath = DEFAULT_CHARGE_MMI_CONFIG_DIR + File.separator + FILE_PATH_TEMP;
        ZipUtils.upZipFile(new File(zipFilePath), zipFileParentPath);
    }

    /**
     * Reads the "lastversion" preference, defaulting to "1". It returns "" only if no preferences
     * object is available.
     */
    private String getChargeMmiConfigVer() {
        String sharedPreferencesName = SHARED_PREFERENCES_NAME;
        Context context = BaseApplication.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        String lastVer = "";
        if (sp != null) {
            lastVer = sp.getString(LAST_VER, DEFAULT_REQUEST_VER);
        }
        return lastVer;
    }

    /**
     * get SupportProducts
     *
     * @param context context
     * @return SupportProducts[]
     */
    public String[] getSupportProducts(Context context) {
        // Runs the fault tree for the "Charger" tag with the validator above. It then returns
        // mSupportProducts as it stands, which is either what the validator parsed or the previous
        // value.
        Utils.invokeTree(context, CHARGING_CONFIGURE_TREE_TAG, mFaultTreeRuleValidator);
        return mSupportProducts;
    }

    /**
     * has Support Product
     *
     * @return true  if the configuration file have SupportProducts. Otherwise, false
     */
    public boolean hasSupportProduct() {
        // True once any parse has set the array, including the single-empty-string case.
        return !NullUtil.isNull(mSupportProducts);
    }

    /**
     * If support product is not null, the device can record the information.
     *
     * @param context The parameter context is of the Context type
     * @return true if the information can be recorded. Otherwise, false
     */
    public boolean isInfoReportEnabled(Context context) {
        // Uses the same server-or-asset choice as charging detection but starts no download.
        try (InputStream in = getInputStream(FILE_NAME_CHARGE_MMI_CONFIG)) {
            String json = new String(FileUtil.toByteArray(in));
            parseInfoReportConfig(json);
        } catch (IOException ex) {
            Log.e(TAG, "Exception");
            return false;
        }
        String currentName = Utils.getPhoneType();
        if (currentName == null) {
            Log.e(TAG, "PHONE TYPE IS NULL");
            return false;
        }
        if (NullUtil.isNull(mInfoReportProducts)) {
            Log.e(TAG, "mDeviceSupportProducts is null");
            return false;
        }
        // Same case-insensitive prefix match as in isSupportChargingMmiDetect, applied to the
        // info-report list.
        for (String name : mInfoReportProducts) {
            if (currentName.toUpperCase(Locale.ENGLISH).startsWith(name.toUpperCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The signature covers the formatted data. The same timestamp goes into both the signature and
     * the query, so the two must stay in step. The query ends up as the encoded params, then
     * &signature=, &appID=, &timestamp=.
     */
    private void dealWithParam(Map<String, String> data, StringBuilder resourceUrlTemp)
        throws UnsupportedEncodingException {
        String toSignUrl = mFileDownloadUtils.fomatForSignature(data);
        long timestamp = System.currentTimeMillis();
        String sign = mFileDownloadUtils.getSignature(METHOD_CHARGE_MMI_CONFIG, toSignUrl, timestamp)
            .orElse(null);
        resourceUrlTemp.append(mFileDownloadUtils.params2UrlWithEncode(data))
                .append(AND)
                .append("signature")
                .append(EQUAL)
                .append(sign)
                .append(AND)
                .append("appID")
                .append(EQUAL)
                .append("APP_ID_PLACEHOLDER")
                .append(AND)
                .append("timestamp")
                .append(EQUAL)
                .append(timestamp);
    }
}
