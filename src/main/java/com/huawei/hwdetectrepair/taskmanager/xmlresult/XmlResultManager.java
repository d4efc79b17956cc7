/*
 * Collects device and run metadata in one process-wide instance and writes either a detection
 * report or a repair report as an XML file. A caller sets the detection type with detect(int) or
 * repair(), optionally sets the serial numbers, root flag and lock config version, and then calls
 * file(path) to open a new XmlWriter. writeDetectionResult or writeRepairResult then copies the
 * stored state into a result node with fillHeader, lets the node build its child tree in adapt(),
 * and streams it through the writer's serializer. A successful write closes the output stream, so
 * file(path) must be called again before the next write.
 */
package com.huawei.hwdetectrepair.taskmanager.xmlresult;

import android.content.Context;
import android.os.Build;

import com.huawei.diagnosis.pluginsdk.DetectionResult;
import com.huawei.diagnosis.pluginsdk.RepairResult;
import com.huawei.faulttreeengine.FaultTreeEngine;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.taskmanager.xmlresult.node.DetectionResultNode;
import com.huawei.hwdetectrepair.taskmanager.xmlresult.node.RepairResultNode;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * XML result manager
 *
 */
public class XmlResultManager {
    /**
     * Log tag shared by both write methods.
     */
    private static final String TAG = "XmlResultManager";

    /**
     * Constant used in type error
     */
    private static final int TYPE_ERROR = -1;

    /**
     * Local singleton
     */
    private static volatile XmlResultManager sInstance;

    /**
     * XmlWriter for detection item XML
     */
    private XmlWriter mXmlWriter;

    /**
     * Initialised to empty strings so the field-detect header gets a non-null value even when the
     * setters are never called.
     */
    private String mTpLcdSn = "";
    private String mBatterySn = "";
    /**
     * Stays null until lockConfigVersion is called; fillHeader passes it on only when lock
     * detection is enabled.
     */
    private String mLockConfigVersion;

    /**
     * Sign for whether the device is rooted
     */
    private boolean mIsRoot;

    /**
     * The type of detection, self, remote detection, notification
     */
    private int mDetectType;

    /**
     * Constructor
     */
    private XmlResultManager() {
    }

    /**
     * The XmlResultManager singleton
     *
     */
    public static XmlResultManager on() {
        // Double-checked locking: the unsynchronised check skips the lock once the instance
        // exists, and the volatile field makes the fully built instance visible to other threads.
        if (sInstance == null) {
            synchronized (XmlResultManager.class) {
                if (sInstance == null) {
                    sInstance = new XmlResultManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The flag is written only into the detection header (RootStatus); the repair header does not
     * include it.
     */
    public void root(boolean isRoot) {
        mIsRoot = isRoot;
    }

    /**
     * Returns this so the setters can be chained; the value is written only when isFieldDetect()
     * is true at write time.
     */
    public XmlResultManager setTpLcdSn(String tpLcdSn) {
        mTpLcdSn = tpLcdSn;
        return this;
    }

    public XmlResultManager setBatterySn(String batterySn) {
        mBatterySn = batterySn;
        return this;
    }

    /**
     * Save config version
     *
     * @param configVersion config version
     */
    public void lockConfigVersion(String configVersion) {
        // Goes into the detection header only if LockDetection reports lock detection as active
        // when the header is filled.
        mLockConfigVersion = configVersion;
    }

    /**
     * @param detectType The type of detection, self, remote detection, notification
     */
    public XmlResultManager detect(int detectType) {
        // Values 0 to 3 get a name in getDetectTypeString; value 2 also selects the field-detect
        // header fields and the raw serial in getSnInfo.
        mDetectType = detectType;
        return this;
    }

    /**
     * You don't need to care about the type of detection, if you use it.
     */
    public XmlResultManager repair() {
        // Overwrites any earlier detect(int) value, so a repair report gets an empty detect-type
        // string and the hashed-serial branch of getSnInfo.
        mDetectType = TYPE_ERROR;
        return this;
    }

    /**
     * @param path file path
     */
    public XmlResultManager file(String path) {
        // Closes the previous writer's stream before replacing it, in case an earlier write failed
        // and left the stream open.
        if (mXmlWriter != null) {
            mXmlWriter.close();
        }

        mXmlWriter = new XmlWriter(path);
        // The XmlWriter constructor does not throw; it leaves the serializer null if the path is
        // null or empty, the file cannot be created, or the stream cannot be opened. Any of these
        // causes ends up here as an IllegalArgumentException.
        if (mXmlWriter.checkSerializerEmpty()) {
            throw new IllegalArgumentException("the file of path:" + path + " does not exist.");
        }

        return this;
    }

    public void writeDetectionResult(List<DetectionResult> detectionResultList) {
        DetectionResultNode resultNode = new DetectionResultNode(detectionResultList);
        // The header must be filled before adapt(), because adapt() reads the header fields to
        // build the KeyValueNode children.
        fillHeader(resultNode);
        resultNode.adapt();

        try {
            // Requires an earlier successful file(path) call; otherwise mXmlWriter is null and
            // this line fails.
            XmlSerializer serializer = mXmlWriter.getXmlSerializer();

            // Declares the document standalone. The node tree is serialised between startDocument
            // and endDocument, and flush pushes buffered output to the file before the stream is
            // closed.
            serializer.startDocument(null, Boolean.valueOf(true));
            resultNode.serial(serializer);
            serializer.endDocument();
            serializer.flush();

            // Only reached on success; after an IOException the stream stays open until the next
            // file(path) call closes it.
            mXmlWriter.close();
            Log.i(TAG, "write ok");
        } catch (IOException e) {
            Log.e(TAG, "serial, IOExcetion");
        }
    }

    /**
     * Same write sequence as writeDetectionResult, but with a RepairResultNode and a shorter
     * header. Each repair result is logged first; the list must not be null.
     */
    public void writeRepairResult(List<RepairResult> repairResults) {
        Log.i(TAG, "writeRepairResult");
        for (RepairResult result : repairResults) {
            Log.i(TAG, "repair:" + result);
        }

        RepairResultNode resultNode = new RepairResultNode(repairResults);
        fillHeader(resultNode);
        resultNode.adapt();

        try {
            XmlSerializer serializer = mXmlWriter.getXmlSerializer();

            serializer.startDocument(null, Boolean.valueOf(true));
            resultNode.serial(serializer);
            serializer.endDocument();
            serializer.flush();

            mXmlWriter.close();
            Log.i(TAG, "write ok");
        } catch (IOException e) {
            Log.e(TAG, "serial, IOExcetion");
        }
    }

    /**
     * Fills only the header fields shared by both report kinds. Root status, field serials, app
     * version, fault tree version, repair mode and lock config are left out of repair reports.
     */
    private void fillHeader(RepairResultNode node) {
        node.setPlatform(PlatformUtils.getChipType());
        node.setBoardName(Utils.getProductNameToLower());
        node.setSnInfo(getSnInfo());
        node.setDetectType(getDetectTypeString(mDetectType));
        node.setProductName(Build.PRODUCT);
        node.setBuildNumber(DeviceInfo.getSystemVersionEx());
        node.setUiVersion(DeviceInfo.getSystemUiVersion());

        // Reads the test duration stored under "ddt_test_duration" in the "current_preferences"
        // preferences and writes it as a decimal string.
        long time = com.huawei.hwdetectrepair.commonlibrary.Utils.getPreferenceLongValue(
                BaseApplication.getAppContext(), "current_preferences", "ddt_test_duration");
        node.setTestDurationTime(String.valueOf(time));
    }

    private void fillHeader(DetectionResultNode node) {
        node.setIsFieldDetect(isFieldDetect());
        node.setPlatform(PlatformUtils.getChipType());
        node.setBoardName(Utils.getProductNameToLower());

        node.setSnInfo(getSnInfo());

        if (isFieldDetect()) {
            node.setTcpLcdSn(mTpLcdSn);
            node.setBatterySn(mBatterySn);
            node.setBoardSn(DevicesInfoUtils.getIsbnOrSn(0));
        }

        node.setDetectType(getDetectTypeString(mDetectType));
        node.setProductName(Build.PRODUCT);
        node.setBuildNumber(DeviceInfo.getSystemVersionEx());
        node.setIsRootStatus(mIsRoot);
        node.setUiVersion(DeviceInfo.getSystemUiVersion());

        Context context = BaseApplication.getAppContext();
        node.setAppVersion(PlatformUtils.getAppVersionName(context));

        long time = com.huawei.hwdetectrepair.commonlibrary.Utils.getPreferenceLongValue(
                context, "current_preferences", "ddt_test_duration");
        node.setTestDurationTime(String.valueOf(time));

        node.setFaultTreeVersion(FaultTreeEngine.getFaultTreeVersion());
        node.setIsRepairMode(CommonUtils.isRepairMode());

        // If lock detection is off, the node's lock config version stays null and addHeader omits
        // that entry.
        if (LockDetection.getIsLockDetection()) {
            node.setLockConfigVersion(mLockConfigVersion);
        }
    }

    /**
     * Is it on-site detection (type 2 is the side detection type)
     *
     */
    private boolean isFieldDetect() {
        // Example: on a non-global build with mDetectType 2 this returns true; on a global build
        // it returns false for every type.
        return !CountryUtils.isGlobal() && mDetectType == 2;
    }

    /**
     * Get Sn info
     *
     */
    private String getSnInfo() {
        // Returns an empty string when the global check matches for this type or when there is no
        // application context.
        String snInfo = "";
        Context context = BaseApplication.getAppContext();
        if (CountryUtils.isGlobal(context, mDetectType) || context == null) {
            return snInfo;
        }

        // Type 2 uses the raw device serial, which Android's Build.getSerial() provides only to
        // callers holding the phone-state permission; every other type, including -1 from
        // repair(), uses the hashed serial.
        if (mDetectType == 2) {
            snInfo = Build.getSerial();
        } else {
            snInfo = com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo.getShaSerialNumber();
        }

        return snInfo;
    }

    /**
     * Get the string representation of the detection type
     *
     */
    private String getDetectTypeString(int type) {
        // Example: 1 gives "REMOTE_DETECTION_TYPE", while -1 or any value outside 0 to 3 falls to
        // the default and gives "".
        String result = "";
        switch (type) {
            case 0:
                result = "SELF_DETECTION_TYPE";
                break;
            case 1:
                result = "REMOTE_DETECTION_TYPE";
                break;
            case 2:
                result = "SIDE_DETECTION_TYPE";
                break;
            case 3:
                result = "SMART_NOTIFY_DETECTION_TYPE";
                break;
            default:
                break;
        }

        return result;
    }

}
