/*
 * Tracks a lock-detection mode through a static flag that startLockDetection sets and that an
 * activity-lifecycle counter clears when it drops to zero. The singleton instance downloads a
 * newer config package over HTTPS with a signed POST carrying the locally stored version, and
 * decompressFile then unpacks the zip into a temp folder. parseLockDetectionConfig reads the XML
 * from that folder, or from the bundled asset if no unpacked file exists, and fills the version, a
 * product-to-region map, scenes and detection items before handing them to a callback.
 * isProductAndRegionSupport matches the device's product name and region against that map, so it
 * needs a parse first. Static helpers also restore a saved Wi-Fi state, remove networks with the
 * two service SSIDs, and test whether a password edit widget class exists.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.huawei.diagnosis.connection.NetError;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ActionCallback;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.LockDetectionXmlParseCallback;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 无需锁屏密码检测
 *
 */
public class LockDetection {
    //配置文件版本号key
    public static final String KEY_CONGIG_VERSION = "ConfigVersion";
    //配置可用检测项
    public static final String KEY_CONGIG_DETECT_ITEMS = "ConfiguredDetectionItems";

    private static final String TAG = "LockDetectionConfigUpdate";

    private static final String SHARED_PREFERENCES_NAME = "noPwdDetection";
    /**
     * Preferences key holding the last config version; getLockDetectionConfigLocalVer falls back
     * to "1" when it is absent. The same preferences file name is passed to getLastConfigFile
     * after a successful download.
     */
    private static final String LAST_VER = "no_encrypt_last_version";
    private static final String DEFAULT_REQUEST_VER = "1";
    private static final String FILE_ID = "lockDetectionConfig";
    private static final String SYSTEM_PROPERTIES_PRODUCT_NAME = "ro.product.name";
    private static final String SYSTEM_PROPERTIES_REGION = "ro.product.locale.region";
    private static final String CHARSET_UTF8 = "UTF-8";
    /**
     * Used as the POST path and also signed in dealWithParam, so the request and its signature
     * always name the same method.
     */
    private static final String METHOD_NO_PWD_DETECTION = "/idap/getLatestVersionNoPwd";
    /**
     * Both SSIDs keep their surrounding double quotes because WifiConfiguration holds named SSIDs
     * in quoted form; removeNetWork compares with equals, so case and quotes must match exactly.
     */
    private static final String HUAWEI_SERVICE_SSID = "\"HuaweiService\"";
    private static final String HUAWEI_DASH_SERVICE_SSID = "\"Huawei-Service\"";
    /**
     * Looked up by reflection in isSupportShowPasswordEditText to test whether this widget class
     * exists on the device.
     */
    private static final String SHOW_PASSWORD_EDIT_TEXT_PACKAGE = "huawei.android.widget.ShowPasswordEditText";
    /**
     * The zip is the downloaded archive kept directly under DEFAULT_NO_PWD_DIR; the XML is read
     * from its temp/ unpack folder or, failing that, from the app assets under the same name.
     */
    private static final String ZIP_FILE_NAME_NO_PWD = "LockDetectionConfig.zip";
    private static final String FILE_NAME_NO_PWD = "LockDetectionConfig.xml";
    private static final char AND = '&';
    private static final char EQUAL = '=';

    /**
     * In isSupport this value, in any letter case, matches every non-empty device value.
     */
    private static final String VALUE_ALL = "ALL";
    private static final String FILE_PATH_TEMP = "temp/";
    /**
     * Product names are compared only up to their first dash, so any suffix after it is ignored.
     */
    private static final String DEVIDE_DASH = "-";

    private static final String XML_KEY_VERSION = "version";
    private static final String XML_KEY_PRODUCT = "product";
    private static final String XML_KEY_AREA = "area";
    private static final String XML_KEY_NAME = "name";
    private static final String XML_KEY_SCENE = "scene";

    private static final String XML_TAG_CONFIG = "Config";
    private static final String XML_TAG_DETECT_SCENE = "DetectScene";
    private static final String XML_TAG_DETECT_PRODUCT = "DetectProduct";
    private static final String XML_TAG_DETECT_ITEMS = "DetectionItems";
    private static final String XML_TAG_ITEM = "item";

    /**
     * Evaluated when the class loads, so BaseApplication must already have its app context by
     * then; holds both the zip and the temp/ folder it is unpacked into.
     */
    private static final String DEFAULT_NO_PWD_DIR = CommonUtils.getAppDataDir(BaseApplication.getAppContext())
            + "/noPwd";
    private static final int DEFAULT_SIZE = 3;

    /**
     * Created eagerly; every getInstance caller shares its parse results, section flags and
     * download helper.
     */
    private static LockDetection sLockDetection = new LockDetection();
    /**
     * Set by startLockDetection and cleared only by ActivityLifecycle once its counter reaches
     * zero.
     */
    private static boolean sIsLockDetection = false;
    /**
     * Non-null while a lifecycle object exists; set back to null on unregistering so the next
     * registerActivityLifecycle call creates and registers a fresh one.
     */
    private static ActivityLifecycle sActivityLifecycle;

    /**
     * Section flags for the pull parser: a section's start tag sets its flag, its end tag clears
     * it, and parseForStartTag uses them to route item tags.
     */
    private boolean mIsDetectSceneNode = false;
    private boolean mIsDetectProductNode = false;
    private boolean mIsDetectionItemsNode = false;

    /**
     * The four results of the last parse; parseXml clears them first and then hands these same
     * objects to the callback.
     */
    private String mConfiguredVersion = "";

    private HashMap<String, String> mConfiguredProducts = new HashMap<>(DEFAULT_SIZE);

    private List<String> mConfiguredDetectScenes = new ArrayList<>(DEFAULT_SIZE);

    private ArrayList<String> mConfiguredDetectionItems = new ArrayList<>(DEFAULT_SIZE);

    /**
     * Wi-Fi state that resetWlanStatus restores; it starts false, so resetting without a prior
     * setIsWlanEnabled call turns Wi-Fi off.
     */
    private static boolean sIsWlanEnable = false;

    private FileDownloadUtils mFileDownloadUtils;

    /**
     * Set by the HTTP success callback and read right after syncFaultTree returns, to report the
     * download outcome.
     */
    private boolean mIsUpdateConfigSucc = false;

    private LockDetection() {
    }

    public static LockDetection getInstance() {
        return sLockDetection;
    }

    /**
     * 步骤一检测开始
     */
    public static void startLockDetection() {
        Log.d(TAG, "startLockDetection");
        sIsLockDetection = true;
    }

    /**
     * 注册检测生命周期
     */
    public static void registerActivityLifecycle() {
        Log.d(TAG, "registerActivityLifecycle");
        // Registers at most once per cycle: while a lifecycle object is stored, further calls do
        // nothing.
        if (sActivityLifecycle == null) {
            Log.d(TAG, "sActivityLifecycle is null");
            sActivityLifecycle = new ActivityLifecycle();
            Context context = BaseApplication.getAppContext();
            // Callbacks can only be registered on an Application; for any other context the object
            // is still stored, so later calls skip registration too.
            if (context instanceof Application) {
                ((Application) context).registerActivityLifecycleCallbacks(sActivityLifecycle);
            }
        }
    }

    /**
     *是否正在检测
     *
     * @return 是否正在检测
     */
    public static boolean getIsLockDetection() {
        Log.d(TAG, "isLockDetection: " + sIsLockDetection);
        return sIsLockDetection;
    }

    /**
     * 恢复Wlan状态
     *
     * @param context context
     */
    public static void resetWlanStatus(Context context) {
        // A null context does nothing; a missing WifiManager is logged and skipped.
        if (context != null) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr == null) {
                Log.e(TAG, "wifiMgr is null");
                return;
            }
            wifiMgr.setWifiEnabled(sIsWlanEnable);
        }
    }

    /**
     * set isWIifiEnabled
     *
     * @param isWlanEnable isWlanEnable
     */
    public static void setIsWlanEnabled(boolean isWlanEnable) {
        sIsWlanEnable = isWlanEnable;
    }

    /**
     * 获取本地无锁屏密码EXption最新版本
     *
     * @return EXption最新版本
     */
    private String getLockDetectionConfigLocalVer() {
        Context context = BaseApplication.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String version = "";
        if (sp != null) {
            // An absent key yields "1"; the empty string is returned only if getSharedPreferences
            // gave null.
            version = sp.getString(LAST_VER, DEFAULT_REQUEST_VER);
        }
        return version;
    }

    /**
     * 获取最新无锁屏密码的EXception
     *
     * @param context  context
     * @param callback 刷新或更新后重新解析的回调
     */
    public synchronized void getLockDetectionConfigToRenew(Context context, ActionCallback callback) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        if (callback == null) {
            Log.e(TAG, "callback is null");
            return;
        }
        // A fresh helper per request; dealWithParam depends on it, so it must be created before
        // the parameters are built.
        mFileDownloadUtils = new FileDownloadUtils();
        // 获取本地xml版本号
        String configVer = getLockDetectionConfigLocalVer();
        // 远程加载
        Map<String, String> map = new HashMap<>(DEFAULT_SIZE);
        map.put("appID", "APP_ID_PLACEHOLDER");
        map.put("fileId", FILE_ID);
        map.put("ver", configVer);
        StringBuilder sb = new StringBuilder(DEFAULT_SIZE);
        String send;
        try {
            // On an encoding failure the callback gets false at once and no request is sent.
            dealWithParam(map, sb);
            send = sb.toString();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "unspported encoding");
            callback.onResult(false);
            return;
        }

        // Cleared before each request so a success from an earlier call is not reported again.
        mIsUpdateConfigSucc = false;
        try {
            // POSTs the signed body; on success the helper receives the response block with the
            // preferences name, target directory and zip name, and only after that returns is the
            // flag set. A failure or socket timeout leaves it false.
            new HttpsNetworkConnector(context).syncFaultTree(
                    METHOD_NO_PWD_DETECTION, "POST", send, new HttpCallBack() {
                        @Override
                        public void succ(String block) {
                            mFileDownloadUtils.getLastConfigFile(block, SHARED_PREFERENCES_NAME,
                                    DEFAULT_NO_PWD_DIR, ZIP_FILE_NAME_NO_PWD);
                            mIsUpdateConfigSucc = true;
                        }

                        @Override
                        public void fail(NetError error) {
                            Log.e(TAG, "Update faultTree fail");
                        }
                    });
        } catch (SocketTimeoutException e) {
            Log.w(TAG, "SocketTimeoutException");
        }
        // Reached after syncFaultTree returns; the encoding branch above returns early with false,
        // so the callback runs once per call either way.
        callback.onResult(mIsUpdateConfigSucc);
    }

    /**
     * 处理未锁屏密码请求参数
     *
     * @param map map
     * @param sb  sb
     * @throws UnsupportedEncodingException UnsupportedEncodingException
     */
    private void dealWithParam(Map<String, String> map, StringBuilder sb) throws UnsupportedEncodingException {
        // The signature covers the helper's formatting of the map, the method path and the
        // timestamp.
        String str = mFileDownloadUtils.fomatForSignature(map);
        long timeStamp = System.currentTimeMillis();
        // getSignature returns an Optional; when it is empty, appending null writes the text
        // "null" as the signature.
        String signature = mFileDownloadUtils.getSignature(METHOD_NO_PWD_DETECTION, str, timeStamp)
                .orElse(null);
        // Produces <encoded map>&signature=<sig>&appID=<id>&timestamp=<ms>; the same timeStamp is
        // both signed and sent, so the two cannot differ.
        sb.append(mFileDownloadUtils.params2UrlWithEncode(map)).append(AND)
                .append("signature").append(EQUAL).append(signature).append(AND)
                .append("appID").append(EQUAL).append("APP_ID_PLACEHOLDER").append(AND)
                .append("timestamp").append(EQUAL).append(timeStamp);
    }

    /**
     * 获取输入流
     *
     * @param fileName fileName
     * @return InputStream
     * @throws IOException IOException
     */
    private InputStream getInputStream(String fileName) throws IOException {
        StringBuilder sb = new StringBuilder(DEFAULT_SIZE);
        // Looks in DEFAULT_NO_PWD_DIR/temp/<fileName>, the folder decompressFile unpacks into; a
        // file there takes precedence over the bundled asset of the same name. The caller closes
        // the returned stream.
        String filePath = sb.append(DEFAULT_NO_PWD_DIR).append(File.separator)
                .append(FILE_PATH_TEMP).append(fileName).toString();
        File file = new File(filePath);
        InputStream inputStream;
        if (file.exists()) {
            inputStream = new FileInputStream(file);
            Log.i(TAG, "use file from server");
        } else {
            inputStream = BaseApplication.getAppContext().getAssets().open(fileName);
            Log.i(TAG, "use file from assets");
        }
        return inputStream;
    }

    /**
     * 解压缩
     */
    public void decompressFile() {
        StringBuilder sb = new StringBuilder(DEFAULT_SIZE);
        // Unpacks DEFAULT_NO_PWD_DIR/LockDetectionConfig.zip into DEFAULT_NO_PWD_DIR/temp/; must
        // run after a download and before parseLockDetectionConfig for the server copy to be read.
        String srcPath = sb.append(DEFAULT_NO_PWD_DIR).append(File.separator).append(ZIP_FILE_NAME_NO_PWD).toString();
        StringBuilder sbDest = new StringBuilder(DEFAULT_SIZE);
        String destPath = sbDest.append(DEFAULT_NO_PWD_DIR).append(File.separator).append(FILE_PATH_TEMP).toString();
        ZipUtils.upZipFile(new File(srcPath), destPath);
    }

    /**
     * True when any parsed product entry matches the device's product name by model prefix and its
     * region exactly; parseLockDetectionConfig must have filled mConfiguredProducts first, or this
     * returns false.
     */
    public boolean isProductAndRegionSupport() {
        if (NullUtil.isNull(mConfiguredProducts)) {
            Log.e(TAG, "mConfiguredProducts is null");
            return false;
        }
        String productName = SystemPropertiesEx.get(SYSTEM_PROPERTIES_PRODUCT_NAME);
        String region = SystemPropertiesEx.get(SYSTEM_PROPERTIES_REGION);
        // A ConcurrentHashMap rejects null keys and values; parseForStartTag stores only pairs
        // with both attributes present, so the copy does not fail on them.
        Map<String, String> map = new ConcurrentHashMap<>(mConfiguredProducts);
        // The first entry passing both checks returns true; an entry with the right product but
        // the wrong region does not count.
        for (Map.Entry entry : map.entrySet()) {
            String xmlProduct = (String) entry.getKey();
            String xmlRegion = (String) entry.getValue();
            boolean check = isSupport(productName, xmlProduct, true);
            boolean isSupportRegion = isSupport(region, xmlRegion, false);
            if (check && isSupportRegion) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches a device value against a |-separated, case-insensitive config list. With micro, only
     * text before the first dash is compared on both sides: device "ABC-AL00" against
     * "abc-tl00|xyz" gives model "abc", equal to the first entry's prefix, so true. Without micro
     * the whole value must equal one entry: "cn" against "CN|HK" is true.
     */
    public boolean isSupport(String target, String xml, boolean micro) {
        // An empty side fails before the ALL check, so an empty device value is rejected even when
        // the config says ALL.
        if (TextUtils.isEmpty(xml) || TextUtils.isEmpty(target)) {
            Log.e(TAG, "xmlValue or phoneValue is isEmpty");
            return false;
        }
        if (VALUE_ALL.equalsIgnoreCase(xml)) {
            return true;
        }
        String[] configs = xml.toLowerCase(Locale.ROOT).split("\\|");
        List<String> xmlValues = Arrays.asList(configs);
        target = target.toLowerCase(Locale.ROOT);
        if (micro) {
            String[] target1 = target.split(DEVIDE_DASH);
            String model = target1[0];
            for (String s : xmlValues) {
                String[] tmp = s.split(DEVIDE_DASH);
                if (model.equals(tmp[0])) {
                    return true;
                }
            }
        } else {
            if (xmlValues.contains(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 解析无锁屏密码的EXception
     */
    public void parseLockDetectionConfig(LockDetectionXmlParseCallback callback) {
        // A null callback returns before any file is opened.
        if (callback == null) {
            Log.e(TAG, "callback is null");
            return;
        }
        InputStream inputStream = null;
        try {
            // If opening throws, parseXml never runs and the callback is not called; parse errors
            // inside parseXml still reach the callback.
            inputStream = getInputStream(FILE_NAME_NO_PWD);

            parseXml(inputStream, callback);
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        } finally {
            // The stream is closed here on every path; parseXml does not close it.
            FileUtil.closeStream(inputStream);
        }
    }

    private void parseXml(InputStream inputStream, LockDetectionXmlParseCallback callback) {
        // Clearing first makes each parse replace the earlier results instead of adding to them.
        mConfiguredVersion = "";
        mConfiguredProducts.clear();
        mConfiguredDetectScenes.clear();
        mConfiguredDetectionItems.clear();
        try {
            XmlPullParser parser = XmlInsertUtils.newPullParser();
            parser.setInput(inputStream, CHARSET_UTF8);
            int eventType = parser.getEventType();
            // Only start and end tags matter; text and other events are skipped until the document
            // ends.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        parseForStartTag(parser);
                        break;
                    case XmlPullParser.END_TAG:
                        parseForEndTag(parser);
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // On a parse error the loop stops, and whatever was collected up to that point is
            // still delivered below.
            Log.e(TAG, "parseXML error ");
        }
        if (callback != null) {
            // These are the instance's own collections, so a reference kept by the callback sees
            // the clearing done by the next parse.
            callback.onResult(mConfiguredVersion, mConfiguredProducts,
                    mConfiguredDetectScenes, mConfiguredDetectionItems);
        }
    }

    private void parseForEndTag(XmlPullParser parser) {
        // Only the three section end tags clear a flag; item and Config end tags fall through to
        // the log.
        if (XML_TAG_DETECT_SCENE.equals(parser.getName())) {
            mIsDetectSceneNode = false;
        } else if (XML_TAG_DETECT_PRODUCT.equals(parser.getName())) {
            mIsDetectProductNode = false;
        } else if (XML_TAG_DETECT_ITEMS.equals(parser.getName())) {
            mIsDetectionItemsNode = false;
        } else {
            Log.e(TAG, "unknow end tag");
        }
    }

    private void parseForStartTag(XmlPullParser parser) {
        if (XML_TAG_CONFIG.equals(parser.getName())) {
            // The version attribute of Config; null if the attribute is missing.
            mConfiguredVersion = parser.getAttributeValue(parser.getNamespace(), XML_KEY_VERSION);
        } else if (XML_TAG_DETECT_SCENE.equals(parser.getName())) {
            mIsDetectSceneNode = true;
        } else if (XML_TAG_DETECT_PRODUCT.equals(parser.getName())) {
            mIsDetectProductNode = true;
        } else if (XML_TAG_DETECT_ITEMS.equals(parser.getName())) {
            mIsDetectionItemsNode = true;
        } else if (XML_TAG_ITEM.equals(parser.getName())) {
            if (mIsDetectSceneNode) {
                String valueOfNodeScene = parser.getAttributeValue(
                        parser.getNamespace(), XML_KEY_SCENE);
                // Added even when the scene attribute is missing, as null.
                mConfiguredDetectScenes.add(valueOfNodeScene);
            } else if (mIsDetectProductNode) {
                String nameSpace = parser.getNamespace();
                String valueOfNodeModel = parser.getAttributeValue(nameSpace, XML_KEY_PRODUCT);
                String valueOfNodeArea = parser.getAttributeValue(nameSpace, XML_KEY_AREA);
                // Both attributes are required; a repeated product key keeps only its last area,
                // e.g. two items with product "abc" leave the second area.
                if (valueOfNodeModel != null && valueOfNodeArea != null) {
                    mConfiguredProducts.put(valueOfNodeModel, valueOfNodeArea);
                }
            } else if (mIsDetectionItemsNode) {
                String valueOfNodeName = parser.getAttributeValue(parser.getNamespace(), XML_KEY_NAME);
                // A missing name attribute is added as null.
                mConfiguredDetectionItems.add(valueOfNodeName);
            } else {
                Log.e(TAG, "unknow node");
            }
        } else {
            Log.e(TAG, "unknow start tag");
        }
    }

    /**
     * 删除Huawei-Service网络
     */
    public static void removeNetWork(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null) {
            List<WifiConfiguration> existingConfigs = wifiMgr.getConfiguredNetworks();
            // A null list of configured networks is logged and nothing is removed.
            if (existingConfigs == null) {
                Log.e(TAG, "existingConfigs is null");
                return;
            }
            for (WifiConfiguration curWifiConfig : existingConfigs) {
                // Every configured network whose SSID equals either service constant is removed
                // and then disabled by its network ID.
                if (HUAWEI_SERVICE_SSID.equals(curWifiConfig.SSID)
                        || HUAWEI_DASH_SERVICE_SSID.equals(curWifiConfig.SSID)) {
                    Log.i(TAG, "remove network success");
                    wifiMgr.removeNetwork(curWifiConfig.networkId);
                    wifiMgr.disableNetwork(curWifiConfig.networkId);
                }
            }
        }
    }

    /**
     * 判断是否支持不可见EditText
     *
     * @return 是否支持
     */
    public static boolean isSupportShowPasswordEditText() {
        try {
            // forName loads and initializes the class; only whether it is present decides the
            // result.
            Class.forName(SHOW_PASSWORD_EDIT_TEXT_PACKAGE);
            return true;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "not support showPwdEdit");
            return false;
        }
    }

    private static class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
        /**
         * Counts creations minus destructions starting from 1: after registration, one created
         * activity makes 2, its destruction 1, and one more destruction 0, which ends detection.
         */
        private int mNumber = 1;

        @Override
        public void onActivityCreated(Activity activiy, Bundle savedInstanceState) {
            ++mNumber;
            Log.d(TAG, "created: " + mNumber);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            --mNumber;
            Log.d(TAG, "destroyed. " + mNumber);
            // At zero, detection mode ends, the callbacks are unregistered and the static
            // reference cleared, so registerActivityLifecycle can start a new cycle.
            if (mNumber == 0) {
                sIsLockDetection = false;
                Log.d(TAG, "finishLockDetection");
                Context context = BaseApplication.getAppContext();
                if (context instanceof Application) {
                    ((Application) context).unregisterActivityLifecycleCallbacks(this);
                    Log.d(TAG, "unregisterActivityLifecycleCallbacks");
                }
                sActivityLifecycle = null;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
