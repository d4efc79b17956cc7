/*
 * Loads call-cause code sets from the app's bundled XML asset and answers whether a cause code
 * counts as a network issue (CS or IMS) or an imperceptible one. The singleton constructor first
 * finds the device chip family, then streams the XML with a pull parser. A CallCauseSet tag sets
 * the current chip and cause type. Each following Item tag's comma-separated codes are added to
 * the set for that type, but only when the tag's chip matches the device's chip. Load failures are
 * only logged, which leaves the sets empty, so every lookup returns false.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.utils;

import android.content.pm.PackageManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class to define the set of call cause
 */
public class ChrCauseSet {

    private static final String TAG = "ChrCauseSet";

    private static final String XML_CHIP_TAG = "chip";

    private static final String XML_CAUSE_TYPE_TAG = "type";

    private static final String XML_CALL_CAUSE_SET_TAG = "CallCauseSet";

    private static final String XML_ITEM_TAG = "Item";

    private static final String XML_ITEM_VALUE_TAG = "value";

    private static final String CALL_CAUSE_ASSETS_FILE = "CommunicationCallCause.xml";

    private static final String SYMNOL_COMMA = ",";

    private static final String DEFAULT_CHARSET = "utf-8";

    private static final String MTK_CHIP = "MTK";

    private static final String HISI_CHIP = "HISI";

    private static final String CS_NET_CAUSE_STR = "csCallNetCause";

    private static final String IMS_NET_CAUSE_STR = "imsCallNetCause";

    private static final String IMPERCEPTIBLE_CAUSE_STR = "imperceptibleCallCause";

    private static final int DEFAULT_MAP_SIZE = 16;

    private HashSet<Integer> mCsCallNetCause = new HashSet<>(DEFAULT_MAP_SIZE);

    private HashSet<Integer> mImsCallNetCause = new HashSet<>(DEFAULT_MAP_SIZE);

    private HashSet<Integer> mImperceptibleCallCause = new HashSet<>(DEFAULT_MAP_SIZE);

    /**
     * Device chip family chosen in initParas; it stays empty when neither platform check matches.
     */
    private String mChip = "";

    /**
     * Chip and cause type from the most recent CallCauseSet tag. Parser state persists across
     * tags, so Items are read against the set that came before them.
     */
    private String mXmlChip = "";

    private String mXmlCauseType = "";

    private static ChrCauseSet sInstance;

    private ChrCauseSet() {
        // Must run before loading: parseStartTag compares each set's chip attribute against mChip.
        initParas();
        loadCallCuaseAssets();
    }

    /**
     * get singleton instance
     *
     * @return the singleton ChrCauseSet
     */
    public static ChrCauseSet getInstance() {
        // Created lazily on the first call; every later call returns the same instance with its
        // loaded sets.
        if (sInstance == null) {
            sInstance = new ChrCauseSet();
        }

        return sInstance;
    }
    private void initParas() {
        if (DetectUtil.isHisiPlatform()) {
            mChip = HISI_CHIP;
        }
        // Checked after the HiSilicon test, so if both checks are true the chip becomes MTK.
        if (DetectUtil.isMtkPlatform()) {
            mChip = MTK_CHIP;
        }
    }

    /**
     * Check whether the call cause is an imperceptible one.
     *
     * @param reason the call cause
     * @return boolean
     */
    public boolean isImperceptibleCallIssue(Integer reason) {
        return mImperceptibleCallCause.contains(reason);
    }

    public boolean isNetCallIssue(Integer reason) {
        // True if the code is in either the CS or the IMS network-cause set.
        return mCsCallNetCause.contains(reason) || mImsCallNetCause.contains(reason);
    }

    private void loadCallCuaseAssets() {
        InputStream res = null;
        try {
            // Reads the asset through the resources of the package named here rather than through
            // the caller's own asset manager.
            res = BaseApplication.getAppContext().getPackageManager()
                    .getResourcesForApplication("com.huawei.hwdetectrepair").getAssets()
                    .open(CALL_CAUSE_ASSETS_FILE);
            parseCallCause(res);
        } catch (IOException e) {
            Log.e(TAG, "load asset failed");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "name is not find");
        } finally {
            // Runs on success and on each caught failure, so the stream is released in every case.
            FileUtils.closeFileStreamNotThrow(res);
        }

    }

    private void parseCallCause(InputStream res) {
        XmlPullParser parser = XmlInsertUtils.newPullParser();
        int type = 0;
        try {
            parser.setInput(res, DEFAULT_CHARSET);
            type = parser.getEventType();
            // Walks events until END_DOCUMENT; only START_TAG events do work, and a parse or IO
            // error stops the walk, keeping whatever codes were added so far.
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        parseStartTag(parser);
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException | IOException ex) {
            Log.e(TAG, "load xml error");
        }
    }

    private void parseStartTag(XmlPullParser parser) {
        String name = parser.getName();
        if (XML_CALL_CAUSE_SET_TAG.equalsIgnoreCase(name)) {
            mXmlChip = parser.getAttributeValue(null, XML_CHIP_TAG);
            mXmlCauseType = parser.getAttributeValue(null, XML_CAUSE_TYPE_TAG);
        }
        if (XML_ITEM_TAG.equalsIgnoreCase(name)) {
            String value = parser.getAttributeValue(null, XML_ITEM_VALUE_TAG);
            // Items are kept only when the enclosing set's chip attribute equals the device chip,
            // ignoring case.
            if (mChip.equalsIgnoreCase(mXmlChip)) {
                setOriginValue(value);
            }
        }
    }

    /**
     * Splits the value on commas and trims each entry, so "1, 2,3" adds 1, 2 and 3 to the set for
     * the current cause type. A non-numeric entry throws NumberFormatException, which the catch in
     * parseCallCause does not handle.
     */
    private void setOriginValue(String value) {
        if (CS_NET_CAUSE_STR.equalsIgnoreCase(mXmlCauseType)) {
            String[] originArray = value.split(SYMNOL_COMMA);
            for (String str : originArray) {
                mCsCallNetCause.add(Integer.valueOf(str.trim()));
            }
        }
        if (IMS_NET_CAUSE_STR.equalsIgnoreCase(mXmlCauseType)) {
            String[] originArray = value.split(SYMNOL_COMMA);
            for (String str : originArray) {
                mImsCallNetCause.add(Integer.valueOf(str.trim()));
            }
        }
        if (IMPERCEPTIBLE_CAUSE_STR.equalsIgnoreCase(mXmlCauseType)) {
            String[] originArray = value.split(SYMNOL_COMMA);
            for (String str : originArray) {
                mImperceptibleCallCause.add(Integer.valueOf(str.trim()));
            }
        }
    }

}
