/*
 * Checks whether one installed app's shaped-screen display settings match what a server
 * recommends, and records a fault item with repair advice for each mismatch. The settings are the
 * fold-screen aspect ratio, the notch-area top display and the full-screen maximum ratio.
 * startDetection first checks device support and network, then getThirdAppInfo builds a JSON query
 * that is Base64 encoded and uploaded. ResponseCallBack receives the reply and passes each rule
 * through compareLocalWebConfig to the comparison for its screen kind, which adds items via
 * addResultItem. saveResult then hands mResultItems to the saver for mDetectFlag. mResult is
 * shared between the callback and the caller: -1 marks an unsupported device or a failed query,
 * otherwise it ends as 0.
 */
package com.huawei.detectrepair.detectionengine.detections.function.appcrash;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.app.WindowManagerEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.huawei.diagnosis.connection.NetError;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppShapedScreenCheck {
    private static final String TAG = AppShapedScreenCheck.class.getSimpleName();

    /**
     * initDetectType stores one of these scene strings in mDetectType, which is sent as the scenes
     * field of the query.
     */
    private static final String SELF_DETECT = "self";

    private static final String REMOTE_DETECT = "remote";

    private static final String SIDE_DETECT = "field";

    /**
     * Rule type values in the server reply; compareLocalWebConfig matches a rule's type against
     * these exactly.
     */
    private static final String FULLSCREEN = "FullScreen";

    private static final String FOLDSCREEN = "FoldScreen";

    private static final String NOTCHSCREEN = "NotchScreen";

    private static final String TYPE_QUERY_THIRD_PARTY  = "3";

    private static final String EMPTY_STRING = "";
    private static final String KEY_RULE = "rule";
    private static final String KEY_TYPE = "type";
    private static final String KEY_VALUE = "value";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_APPVERSION_NAME = "appVer";
    private static final String KEY_PRODUCT_VERSION = "productVer";
    private static final String KEY_PRODUCT = "product";
    private static final String KEY_SCENES = "scenes";
    private static final int INIT_ARRAY_CAPACITY = 3;
    /**
     * Local states use the same strings as the server rule values, so a plain equals decides
     * whether a setting matches.
     */
    private static final String FULL_SCREEN_STATE_ON = "on";
    private static final String FULL_SCREEN_STATE_OFF = "off";
    private static final String FOLD_SCREEN_STATE_FULL = "full";
    private static final String FOLD_SCREEN_STATE_FIT_SCREEN_DIS = "16:9";
    private static final String FOLD_SCREEN_STATE_FIT_ASPECT = "4:3";
    private static final String NOTCH_SCREEN_STATE_AUTO = "auto";
    private static final String NOTCH_SCREEN_STATE_SHOW = "show";
    private static final String NOTCH_SCREEN_STATE_HIDE = "hide";
    /**
     * Modes returned by PackageManagerEx.getAppUseNotchMode; getLocalNotchScreenState maps any
     * other mode to the empty string.
     */
    private static final int APP_NOTCH_SCREEN_AUTO = 0;
    private static final int APP_NOTCH_SCREEN_SHOW = 1;
    private static final int APP_NOTCH_SCREEN_HIDE = 2;
    private static final int PARAMS_MAP_SIZE = 1;
    /**
     * getAppDisplayScale compares against these with exact float equality, so only these exact
     * values count as the fitted 16:9 or 4:3 states.
     */
    private static final float FIT_SCREEN_DIS = 16F / 9F;
    private static final float ASPECT_RATIO = 4F / 3F;
    /**
     * Tolerance for comparing the app's max aspect ratio with the device's in
     * compareAppDisplayedFullScreen.
     */
    private static final float EPSINON = 0.000001F;
    /**
     * Device max ratio assumed when WindowManagerEx cannot report one.
     */
    private static final float PRODUCT_FULL_SCREEN_ASPECT_RATIO = 2.0F;
    private static final String REPAIR_SETTINGS_APP_DISPLAY_RATIO = "REPAIR_SETTINGS_APP_DISPLAY_RATIO";
    private static final String REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY = "REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY";
    private static final float SCREEN_ASPECT_RATIO_INIT = 0F;
    private static final String REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY = "REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY";


    private Context mContext;
    /**
     * Filled by the comparison methods while the server reply is parsed, and flushed to the result
     * saver by saveResult.
     */
    private List<ResultItem> mResultItems;
    /**
     * Set to -1 when the check is unsupported, the server reports a non-success status or the
     * request fails; otherwise saveResult sets it to 0.
     */
    private int mResult;

    private HttpsNetworkConnector mNetworkConnector;
    /**
     * Flag 0, 1 or 2 selects the self, remote or field scene; it also selects which result saver
     * receives the items.
     */
    private int mDetectFlag;
    private String mPackageName;
    private String mDetectType;
    private String mModule;
    /**
     * Only stores the arguments and prepares the connector and list; no detection runs until
     * startDetection.
     */
    public AppShapedScreenCheck(Context context, int detectFlag, String module, String packageName) {
        this.mContext = context;
        this.mDetectFlag = detectFlag;
        this.mPackageName = packageName;
        this.mModule = module;
        if (mNetworkConnector == null) {
            mNetworkConnector = new HttpsNetworkConnector(context);
        }
        mResultItems = new ArrayList<>(INIT_ARRAY_CAPACITY);
        initDetectType(detectFlag);
    }

    /**
     * Maps flags 0, 1 and 2 to self, remote and field; any other flag sends an empty scene.
     */
    private void initDetectType(int detectFlag) {
        switch (detectFlag) {
            case 0:
                mDetectType = SELF_DETECT;
                break;
            case 2:
                mDetectType = SIDE_DETECT;
                break;
            case 1:
                mDetectType = REMOTE_DETECT;
                break;
            default:
                mDetectType = EMPTY_STRING;
                break;
        }
    }

    /**
     * 开始异形屏应用检测
     * @return : 返回检测结果
     */
    public int startDetection() {
        Log.d(TAG, "startDetection");
        // Unsupported devices return -1 at once and skip saveResult, so nothing is recorded.
        if (!ShapeScreenUtil.isSupportCheck()) {
            Log.d(TAG, "shaped screen detection is not supported");
            mResult = -1;
            return mResult;
        }
        // Without a network the query is skipped and the list stays empty, so saveResult records
        // nothing and returns 0 on a fresh instance.
        if (Utils.isNetworkConnected(mContext)) {
            getShapeScreenCheckResult();
        } else {
            Log.d(TAG, "No network!");
        }
        // saveResult runs after syncUpload returns, so it records only the items the callback has
        // added by then.
        saveResult();
        return mResult;
    }

    /**
     * 向服务器请求fat数据
     */
    private void getShapeScreenCheckResult() {
        try {
            String result = getThirdAppInfo();
            // An empty result means the app is not installed or has no package name or version, so
            // no request is sent.
            if (NullUtil.isNull(result)) {
                Log.d(TAG, "result is null");
                return;
            }
            // The JSON text is encoded as UTF-8 bytes, then as URL-safe Base64 without line wraps
            // or padding, and sent as the single content form field.
            byte[] data = Base64.encode(result.getBytes("utf-8"),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            String content = new String(data, "UTF-8");
            Map<String, String> params = new HashMap<>(PARAMS_MAP_SIZE);
            params.put("content", content);
            mNetworkConnector.syncUpload("/thirdData/getThirdData", params, new ResponseCallBack());
        } catch (SocketTimeoutException | UnsupportedEncodingException e) {
            // A timeout leaves mResult unchanged, so saveResult still runs with whatever items
            // already exist.
            Log.e(TAG, "Socket Timeout Exception or UnsupportedEncodingException");
        }
    }

    /**
     * 返回第三方应用信息
     *
     * @return 返回上传给服务器的第三方信息
     */
    public String getThirdAppInfo() {
        // An app that is not installed yields the empty string, which getShapeScreenCheckResult
        // treats as nothing to query.
        if (!Utils.isAppInstalled(mContext, mPackageName)) {
            return EMPTY_STRING;
        }
        String appVersion = Utils.getAppCurrentVersionName(mContext, mPackageName);
        return convertDataToJson(appVersion);
    }

    /**
     * 传进来的全部参数转化为json标准类型
     *
     * @param appVersion 应用版本号
     * @return 返回转化好格式的json
     */
    public String convertDataToJson(String appVersion) {
        // Both the package name and the version are required; without either, the empty string is
        // returned, as in the uninstalled case.
        if (NullUtil.isNull(mPackageName) || NullUtil.isNull(appVersion)) {
            Log.d(TAG, "packageName or appVersion is null.");
            return EMPTY_STRING;
        }
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_APPVERSION_NAME, appVersion);
            json.put(KEY_PACKAGE_NAME, mPackageName);
            json.put(KEY_PRODUCT_VERSION, DeviceInfo.getSystemVersion());
            json.put(KEY_PRODUCT, Utils.getPhoneType());
            json.put(KEY_TYPE, TYPE_QUERY_THIRD_PARTY);
            json.put(KEY_SCENES, mDetectType);
        } catch (JSONException exception) {
            // The object built so far is still returned, so the query may lack the fields after
            // the one that failed.
            Log.e(TAG, "convertDataToJson : JSONException");
        }
        return json.toString();
    }

    private void saveResult() {
        // A -1 from the support check or the callback means no items are saved and mResult stays
        // -1.
        if (mResult == -1) {
            Log.i(TAG, "network response failed");
            return;
        }
        // mResult becomes 0 here however many items are saved; faults are reported only through
        // the saver.
        mResult = 0;
        for (ResultItem item : mResultItems) {
            // 有故障添加结果
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, item);
        }
    }

    /**
     * 获取检测结果
     *
     * @return 返回fat结果
     */
    public int getResult() {
        return mResult;
    }

    // 收到服务器回复的信息后，返回fat处理结果数据
    private void parseDataResult(JSONObject jsonObject) {
        // The reply is expected as data, an array of objects each holding a rule array of type and
        // value pairs; each rule is compared as soon as it is read.
        if (jsonObject == null) {
            Log.d(TAG, "jsonObject is null");
            return;
        }
        try {
            // getJSONArray throws when data is missing, which the catch below handles by ending
            // the parse; an empty array means no rules and no items.
            JSONArray dataArray = jsonObject.getJSONArray("data");
            if (dataArray == null || dataArray.length() == 0) {
                Log.d(TAG, "No fault");
                return;
            }
            int dataLen = dataArray.length();
            for (int i = 0; i < dataLen; i++) {
                JSONArray ruleArray = dataArray.getJSONObject(i).getJSONArray(KEY_RULE);
                if (ruleArray == null  || ruleArray.length() == 0) {
                    continue;
                }
                int ruleLen = ruleArray.length();
                for (int j = 0; j < ruleLen; j++) {
                    // A rule lacking value or type throws, which stops all remaining rules, though
                    // items already added are kept.
                    JSONObject ruleObject = ruleArray.getJSONObject(j);
                    String value = ruleObject.getString(KEY_VALUE);
                    String type = ruleObject.getString(KEY_TYPE);
                    RuleBean ruleBean = new RuleBean(type, value);
                    compareLocalWebConfig(ruleBean);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseResult: JSONException");
        }
    }

    /**
     * A rule is compared only on a device of the matching kind; a device may be of several kinds,
     * but one rule's type matches at most one branch.
     */
    private void compareLocalWebConfig(RuleBean ruleBean) {
        if (NullUtil.isNull(ruleBean)) {
            return;
        }
        boolean isFoldScreenDevice = ShapeScreenUtil.isFoldScreenDevice();
        if (isFoldScreenDevice && FOLDSCREEN.equals(ruleBean.getType())) {
            compareAppDisplayScale(ruleBean);
        }
        boolean isNotchScreenDevice = ShapeScreenUtil.isNotchScreenDevice();
        if (isNotchScreenDevice && NOTCHSCREEN.equals(ruleBean.getType())) {
            compareAppTopDisplay(ruleBean);
        }
        boolean isFullScreenDevice = ShapeScreenUtil.isFullScreenDevice();
        if (isFullScreenDevice && FULLSCREEN.equals(ruleBean.getType())) {
            compareAppDisplayedFullScreen(ruleBean);
        }
    }

    // 折叠屏应用适配比例对比
    private void compareAppDisplayScale(RuleBean ruleBean) {
        // The minimum aspect ratio is looked up by the installed package name; if the package is
        // gone, NameNotFoundException skips this rule without adding an item.
        PackageManager packageManager = mContext.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(mPackageName,
                    PackageManager.GET_META_DATA);
            String appName = appInfo.packageName;
            float aspect = PackageManagerEx.getApplicationAspectRatio(appName, "minAspectRatio");

            Log.d(TAG, "aspect : " + aspect);
            String currentAspect = getAppDisplayScale(aspect);
            String webConfigState = ruleBean.getValue();

            Log.d(TAG, "fold screen localConfigState : " + currentAspect +
                    ",webConfigState : " + webConfigState);

            // Example: the app reports exactly 16F/9F, giving 16:9, and the server value is full;
            // they differ, so the full branch below adds the 847002009 item. A server value other
            // than full, 16:9 or 4:3 adds nothing.
            if (webConfigState.equals(currentAspect)) {
                return;
            }

            if (webConfigState.equals(FOLD_SCREEN_STATE_FULL)) {
                addResultItem("847002009",
                        "547002009",
                        REPAIR_SETTINGS_APP_DISPLAY_RATIO);
            }

            if (webConfigState.equals(FOLD_SCREEN_STATE_FIT_SCREEN_DIS)) {
                addResultItem("847002010",
                        "547002010",
                        REPAIR_SETTINGS_APP_DISPLAY_RATIO);
            }

            if (webConfigState.equals(FOLD_SCREEN_STATE_FIT_ASPECT)) {
                addResultItem("847002011",
                        "547002011",
                        REPAIR_SETTINGS_APP_DISPLAY_RATIO);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "can not find app package name or app already uninstall");
        }
    }

    // 应用全面屏显示对比
    private void compareAppDisplayedFullScreen(RuleBean ruleBean) {
        // A max ratio of 0 is treated as the 16:9 setting before the comparison.
        float appMaxRatio = PackageManagerEx.getApplicationMaxAspectRatio(mPackageName);
        Log.d(TAG, "maxAspectRatio : " + appMaxRatio);

        //Aspect Ratio is getting 0 value, it represent setting fit screen, 0 belongs to float at 0.xxxx
        if (appMaxRatio == SCREEN_ASPECT_RATIO_INIT) {
            appMaxRatio = FIT_SCREEN_DIS;
        }

        float deviceMaxRatio = getHwDeviceMaxRatio();
        String webConfigState = ruleBean.getValue();
        String localConfigState;
        // Example: an app ratio of 0 becomes about 1.778 while the device reports 2.0. The gap of
        // about 0.222 exceeds the tolerance, so the local state is off, and a server value of on
        // adds the 847002002 item.
        if ((Math.abs(appMaxRatio - deviceMaxRatio)) < EPSINON) {
            localConfigState = FULL_SCREEN_STATE_ON;
        } else {
            localConfigState = FULL_SCREEN_STATE_OFF;
        }

        Log.d(TAG, "full screen webConfigState : " + webConfigState + ",localConfigState : "
                + localConfigState);
        if (webConfigState.equals(localConfigState)) {
            return;
        }

        // Server values other than on or off add nothing.
        if (FULL_SCREEN_STATE_OFF.equals(webConfigState)) {
            addResultItem("847002001",
                    "547002001",
                    REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY);
        } else if (FULL_SCREEN_STATE_ON.equals(webConfigState)) {
            addResultItem("847002002",
                    "547002002",
                    REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY);
        }
    }

    /**
     * @param faultId faultId
     * @param adviceId adviceId
     * @param adviceKey adviceKey
     */
    private void addResultItem(String faultId, String adviceId, String adviceKey) {
        // The fault parameter list holds the app's program name; every item gets level 3 and a
        // repair advice key with an empty value.
        List<String> faultPara = new ArrayList<>(INIT_ARRAY_CAPACITY);
        faultPara.add(Utils.getProgramNameByPackageName(mContext, mPackageName));
        ResultItem item = new ResultItem(faultId, faultPara);
        item.setAdviceId(adviceId);
        item.addRepairAdvice(adviceKey, EMPTY_STRING);
        item.setLevel(3);
        mResultItems.add(item);
    }

    /**
     * Falls back to 2.0 when the extension API is missing, whether that shows as NoExtAPIException
     * or as NoSuchMethodError.
     */
    public float getHwDeviceMaxRatio() {
        try {
            return WindowManagerEx.getDeviceMaxRatio();
        } catch (NoExtAPIException e) {
            Log.e(TAG, "NoExtAPIException");
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError");
        }
        return PRODUCT_FULL_SCREEN_ASPECT_RATIO;
    }

    // 应用顶部显示状态对比
    private void compareAppTopDisplay(RuleBean ruleBean) {
        // An unknown mode maps to the empty string, which never equals a server value and matches
        // no branch below, so no item is added.
        int appTopDisplay = PackageManagerEx.getAppUseNotchMode(mPackageName);

        String localConfigState = getLocalNotchScreenState(appTopDisplay);
        String webConfigState = ruleBean.getValue();

        Log.d(TAG, "notch screen webConfigState : " + webConfigState +
                ", localConfigState : " + localConfigState);

        if (webConfigState.equals(localConfigState)) {
            return;
        }

        // Each of the six mismatched pairs has its own fault ID. Example: server auto with local
        // mode 1 (show) adds the 847002005 item.
        if (webConfigState.equals(NOTCH_SCREEN_STATE_AUTO) &&
                localConfigState.equals(NOTCH_SCREEN_STATE_SHOW)) {
            addResultItem("847002005",
                    "547002005",
                    REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY);
        } else if (webConfigState.equals(NOTCH_SCREEN_STATE_AUTO) &&
                localConfigState.equals(NOTCH_SCREEN_STATE_HIDE)) {
            addResultItem("847002007",
                    "547002007",
                    REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY);
        } else if (webConfigState.equals(NOTCH_SCREEN_STATE_SHOW) &&
                localConfigState.equals(NOTCH_SCREEN_STATE_HIDE)) {
            addResultItem("847002008",
                    "547002008",
                    REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY);
        } else if (webConfigState.equals(NOTCH_SCREEN_STATE_SHOW) &&
                localConfigState.equals(NOTCH_SCREEN_STATE_AUTO)) {
            addResultItem("847002003",
                    "547002003",
                    REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY);
        } else if (webConfigState.equals(NOTCH_SCREEN_STATE_HIDE) &&
                localConfigState.equals(NOTCH_SCREEN_STATE_SHOW)) {
            addResultItem("847002006",
                    "547002006",
                    REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY);
        } else if (webConfigState.equals(NOTCH_SCREEN_STATE_HIDE) &&
                localConfigState.equals(NOTCH_SCREEN_STATE_AUTO)) {
            addResultItem("847002004",
                    "547002004",
                    REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY);
        }
    }

    /**
     * Exact float equality means only 16F/9F and 4F/3F map to the fitted states; every other
     * value, including 0, counts as full.
     */
    public String getAppDisplayScale(float aspect) {
        if (aspect == FIT_SCREEN_DIS) {
            return FOLD_SCREEN_STATE_FIT_SCREEN_DIS;
        } else if (aspect == ASPECT_RATIO) {
            return FOLD_SCREEN_STATE_FIT_ASPECT;
        } else {
            return FOLD_SCREEN_STATE_FULL;
        }
    }

    /**
     * Example: 1 gives show, while 3 gives the empty string.
     */
    public String getLocalNotchScreenState(int state) {
        String notchScreenState;
        switch (state) {
            case APP_NOTCH_SCREEN_AUTO:
                notchScreenState = NOTCH_SCREEN_STATE_AUTO;
                break;
            case APP_NOTCH_SCREEN_SHOW:
                notchScreenState = NOTCH_SCREEN_STATE_SHOW;
                break;
            case APP_NOTCH_SCREEN_HIDE:
                notchScreenState = NOTCH_SCREEN_STATE_HIDE;
                break;
            default:
                notchScreenState = EMPTY_STRING;
                break;
        }
        return notchScreenState;
    }

    /**
     * 响应回调
     */
    private class ResponseCallBack implements HttpCallBack {
        /**
         * Called with the server reply; it writes mResult and, through parseDataResult,
         * mResultItems, which saveResult reads afterwards.
         */
        @Override
        public void succ(String response) {
            // An empty reply is ignored: mResult is unchanged and no items are added.
            if (response == null || response.isEmpty()) {
                Log.d(TAG, "receive empty message from server...");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The status must equal Succ, ignoring case; any other status sets -1, so
                // saveResult records nothing.
                if ("Succ".equalsIgnoreCase(jsonObject.getString("status"))) {
                    parseDataResult(jsonObject);
                } else {
                    mResult = -1;
                }
            } catch (JSONException e) {
                // Unparseable JSON or a missing status leaves mResult unchanged.
                Log.e(TAG, "Json parsing exception");
            }
        }

        @Override
        public void fail(NetError error) {
            // A network failure sets -1, so saveResult skips recording.
            mResult = -1;
            Log.i(TAG, "network exception");
        }
    }
}
