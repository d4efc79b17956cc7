/*
 * Loads the detection item definitions from an XML asset chosen by region and version, on a thread
 * pool thread. It turns each DetectionRecord element into a record and drops items the device does
 * not support or whose handler class cannot be loaded. The records that remain are kept by name
 * and handed to the listener as a list. The lock lets only one load fill the map; later calls
 * reuse the stored records unless the first load produced none.
 */
package com.huawei.hwdetectrepair.records;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.huawei.detectrepair.detectionengine.detections.interaction.btbatterycover.BtBatteryCoverUtils;
import com.huawei.detectrepair.detectionengine.utils.ChargingUtil;
import com.huawei.detectrepair.detectionengine.utils.DtUtils;
import com.huawei.detectrepair.detectionengine.utils.FingerprintUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * class to load detect record info
 */
public class DetectionLoader {
    private static final String TAG = "DetectionLoader";

    /**
     * A record's handler value is appended to this prefix to make the class name that
     * isMatchHandler looks up.
     */
    private static final String TASK_PACKAGE_PREFIX = "com.huawei.detectrepair.detectionengine.task.";

    private static final int LIST_SIZE = 10;

    private static final int ZERO = 0;

    private static final String PROXIMITY_SENSOR_TITLE = "auto_initial_proximity_sensor";

    private static final String PROXIMITY_SENSOR_VALUE = "auto_instruction_proximity_sensor";

    /**
     * Keyed by item name and in XML order. A duplicate name replaces the earlier record's value
     * but keeps its first position.
     */
    private Map<String, DetectionRecord> mDetectionRecords = new LinkedHashMap<>(LIST_SIZE);

    private Context mAppContext = BaseApplication.getAppContext();

    /**
     * Chooses between the new and old asset files in DetectionAssetsLoader.loadAssets.
     */
    private boolean isNew;

    /**
     * Caller's context, used for device feature checks and record titles; mAppContext is used to
     * read assets and check the vibrator.
     */
    private Context mContext;

    private DetectionLoaderListener mListener;

    public DetectionLoader(DetectionLoaderListener listener, Context context, boolean isNewVersion) {
        mListener = listener;
        mContext = context;
        isNew = isNewVersion;
    }

    /**
     * Returns at once. Loading and the listener callback both run on a thread pool thread, not on
     * the caller's thread.
     */
    public void startLoadConfigurations() {
        ThreadPoolManager.getInstance().execute(new DetectionLoaderRunnable());
    }

    /**
     * The listener is called outside the lock and even when loading failed, in which case it gets
     * an empty list.
     */
    private void startLoadConfigurationInner() {
        startLoadConfigurationInnerLocked();

        if (mListener != null) {
            mListener.onLoadConfigurationComplete(genericRecords());
        }
    }

    private void startLoadConfigurationInnerLocked() {
        synchronized (this) {
            // Records are already loaded, so nothing is parsed again.
            if (!mDetectionRecords.isEmpty()) {
                return;
            }
            List<DetectionRecord> detectionRecords = new DetectionAssetsLoader().loadAssets();

            // A failed load leaves the map empty, so the next call tries again.
            if (detectionRecords == null || detectionRecords.size() <= ZERO) {
                Log.i(TAG, "LoadConfiguration fail");
                return;
            }

            filterRecords(detectionRecords);
        }
    }

    /**
     * Works in two passes. First it removes items the device cannot run. Then it keeps a record
     * only if it has no handler or its handler class exists.
     */
    private void filterRecords(List<DetectionRecord> detectionRecords) {
        Iterator<DetectionRecord> iterator = detectionRecords.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            DetectionRecord record = null;
            if (obj instanceof DetectionRecord) {
                record = (DetectionRecord) obj;
            }
            // An empty or null name counts as unsupported, so that record is dropped.
            if (record != null && isDetectionUnsupport(record.getName())) {
                iterator.remove();
            }
        }

        // A null handler keeps the record, since such items have no task class to check.
        detectionRecords.stream().filter(rcd -> rcd.getHandler() == null || isMatchHandler(rcd.getHandler()))
                .forEach(rcd -> {
                    mDetectionRecords.put(rcd.getName(), rcd);
                    Log.i(TAG, "record " + rcd.getName() + " loaded");
                });
    }

    /**
     * Returns true when the named item should be hidden on this device; names not matched here are
     * kept.
     */
    private boolean isDetectionUnsupport(String itemName) {
        if (TextUtils.isEmpty(itemName)) {
            return true;
        }
        // front_camera is dropped when the device marks the front camera test as not needed.
        boolean isFrontCamera = DevicesInfoUtils.isUnnecessaryTestFrontCamera()
                && TextUtils.equals("front_camera", itemName);
        if (isFrontCamera) {
            return true;
        }

        boolean unSupportMicro = !AudioUtils.isReceiverExists() && "telephone_receiver".equals(itemName);
        if (unSupportMicro) {
            return true;
        }

        boolean unSupportFp = !FingerprintUtil.isFingerprintSupported(mContext) && "finger_print".equals(itemName);
        if (unSupportFp) {
            return true;
        }

        // Uses && so ChargingUtil is asked only when the name is charging_mmi.
        boolean unSupportChargeMmi = "charging_mmi".equals(itemName) && !ChargingUtil.isSupportChargingMmiDetect
                (mContext);

        if (unSupportChargeMmi) {
            return true;
        }

        // The vibrator check uses the application context, unlike the other checks, which use
        // mContext.
        if ("vibrator".equals(itemName)) {
            return !DtUtils.isDeviceSupportVibrator(mAppContext);
        }

        // battery_cover is kept only when both the charging support check and the Bluetooth
        // battery cover check pass.
        if ("battery_cover".equals(itemName)) {
            if (!ChargingUtil.isSupportBatteryCoverDetect()) {
                return true;
            }

            return !BtBatteryCoverUtils.isSupportBtBatteryCover(mContext);
        }

        if (TextUtils.equals("flash_light", itemName)) {
            return !mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        }

        // micro_phone is hidden when the upper-cased system version starts with "WGR", so "wgr..."
        // matches too.
        if (TextUtils.equals("micro_phone", itemName)) {
            return DeviceInfo.getSystemVersion().toUpperCase(Locale.ROOT).startsWith("WGR");
        }
        return false;
    }

    /**
     * Returns a copy, so the listener can change the list without touching the stored map.
     */
    private List<DetectionRecord> genericRecords() {
        List<DetectionRecord> list = new ArrayList<>(mDetectionRecords.size());
        list.addAll(mDetectionRecords.values());
        return list;
    }

    /**
     * Class.forName also initialises the class. For example, handler "Foo" is looked up as
     * com.huawei.detectrepair.detectionengine.task.Foo.
     */
    private boolean isMatchHandler(String handler) {
        String handlerClass = TASK_PACKAGE_PREFIX + handler;

        try {
            Class.forName(handlerClass);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "no class matches  " + handler + " : ");
            return false;
        }
        return true;
    }

    private class DetectionLoaderRunnable implements Runnable {
        @Override
        public void run() {
            startLoadConfigurationInner();
        }
    }

    /**
     * Parsing state lives in mCurrent, so a fresh instance is made for each load.
     */
    private class DetectionAssetsLoader {
        private static final String DEFAULT_ASSETS_FILE = "auto_detect_items.xml";

        private static final String DEFAULT_ASSETS_FILE_O = "auto_detect_items_o.xml";

        private static final String NEW_DEFAULT_ASSETS_FILE_O = "new_auto_detect_items_o.xml";

        private static final String NEW_DEFAULT_ASSETS_FILE = "new_auto_detect_items.xml";

        private static final String DEFAULT_CHARSET = "utf-8";

        private static final String DETECTION_RECORD_TAG = "DetectionRecord";

        private static final String ITEM_TAG = "Item";

        private static final String NAME_TAG = "name";

        private static final String TITLE_TAG = "title";

        private static final String HANDLER_TAG = "handler";

        private static final String ACTION_TAG = "action";

        private static final String NAME_STORAGE = "storage";

        private DetectionRecord mCurrent = null;

        /**
         * Picks one of four files: the Oreo China variants when Utils.isOreoVersionChina() is
         * true, otherwise the plain ones, each in a new or old form chosen by isNew.
         */
        List<DetectionRecord> loadAssets() {
            if (Utils.isOreoVersionChina()) {
                if (isNew) {
                    return loadAssets(NEW_DEFAULT_ASSETS_FILE_O);
                }
                return loadAssets(DEFAULT_ASSETS_FILE_O);
            }
            if (isNew) {
                return loadAssets(NEW_DEFAULT_ASSETS_FILE);
            }
            return loadAssets(DEFAULT_ASSETS_FILE);
        }

        List<DetectionRecord> loadAssets(String fileStr) {
            List<DetectionRecord> list = new ArrayList<>(LIST_SIZE);
            InputStream is = null;

            try {
                // Reads the assets of the com.huawei.hwdetectrepair package. If that package or
                // the file is missing, the error is logged and an empty list is returned.
                Resources appResources = mAppContext.getPackageManager()
                        .getResourcesForApplication("com.huawei.hwdetectrepair");
                is = appResources.getAssets().open(fileStr);
                list = parseXml(is);
            } catch (IOException e) {
                Log.e(TAG, "load asset failed for");
            } catch (PackageManager.NameNotFoundException packageException) {
                Log.e(TAG, "name is not find");
            } finally {
                FileUtils.closeFileStreamNotThrow(is);
            }
            return list;
        }

        /**
         * Walks the pull events. Start tags set up mCurrent and end tags add it to the list. On a
         * parse error it returns the records collected so far.
         */
        private List<DetectionRecord> parseXml(InputStream is) {
            XmlPullParser parser;
            List<DetectionRecord> list = new ArrayList<>(LIST_SIZE);

            try {
                parser = XmlInsertUtils.newPullParser();
                parser.setInput(is, DEFAULT_CHARSET);
                int eventType;
                eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            parseStartTag(parser);
                            break;
                        case XmlPullParser.END_TAG:
                            handleEndTag(parser, list);
                            break;
                        default:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                Log.e(TAG, "load xml error");
            }
            return list;
        }

        private void parseStartTag(XmlPullParser parser) {
            String tagName = parser.getName();
            // Each DetectionRecord start tag replaces mCurrent, reading its attributes in the
            // tag's namespace. On devices with ultrasound light support, proximity gets a
            // different title key.
            if (DETECTION_RECORD_TAG.equals(tagName)) {
                String name = parser.getNamespace();
                String itemName = parser.getAttributeValue(name, NAME_TAG);
                String title = parser.getAttributeValue(name, TITLE_TAG);
                String handler = parser.getAttributeValue(name, HANDLER_TAG);
                String action = parser.getAttributeValue(name, ACTION_TAG);
                String infoTitle = title;
                if (itemName.equals("proximity") && Utils.isUltrasoundLightSupport(mContext)) {
                    infoTitle = PROXIMITY_SENSOR_TITLE;
                }
                // The title is resolved to a string resource through mContext where one matches.
                mCurrent = new DetectionRecord(itemName, infoTitle, handler, action, mContext);
            } else if (ITEM_TAG.equals(tagName)) {
                // An Item tag with no attributes, or one that comes before any DetectionRecord, is
                // ignored.
                if (parser.getAttributeCount() <= 0) {
                    return;
                }
                if (NullUtil.isNull(mCurrent)) {
                    return;
                }
                // Only the first attribute is read. When a record has several Item tags, the last
                // one wins.
                String attrValue = parser.getAttributeValue(ZERO);
                mCurrent.setOriginValue(attrValue);

                // For proximity, the XML value is always overwritten with the fixed instruction
                // key.
                if (mCurrent.getName().equals("proximity")) {
                    mCurrent.setOriginValue(PROXIMITY_SENSOR_VALUE);
                }
            } else {
                Log.i(TAG, "tagName : " + tagName);
            }
        }

        private void handleEndTag(XmlPullParser parser, List<DetectionRecord> list) {
            String name = parser.getName();
            // mCurrent is not cleared here, so a later Item tag outside any record still changes
            // the last record.
            if (DETECTION_RECORD_TAG.equals(name) && mCurrent != null) {
                Log.i(TAG, "add a Record into list : " + mCurrent.toString());
                String recordName = mCurrent.getName();
                // storage is dropped only when the matching property says SD detection is
                // disabled. In the new-version path the property defaults to true, so storage is
                // hidden unless it is set false; the O path defaults to false.
                if (CommonUtils.isSupportNewVersion()) {
                    if (!isSdDisable() || !NAME_STORAGE.equals(recordName)) {
                        list.add(mCurrent);
                    }
                } else if (!isSdDisableInVersionO() || !NAME_STORAGE.equals(recordName)) {
                    list.add(mCurrent);
                }
            }
        }

        private boolean isSdDisable() {
            return CommonUtils.getSystemPropertyBoolean("ro.config.detect_sd_disable", true);
        }

        private boolean isSdDisableInVersionO() {
            return CommonUtils.getSystemPropertyBoolean("ro.config.detect_sd_disable", false);
        }
    }
}
