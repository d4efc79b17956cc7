package com.huawei.hwdetectrepair.taskmanager.xmlresult.node;

import com.huawei.diagnosis.pluginsdk.DetectionResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 * Detection Result node
 *
 */
public class DetectionResultNode extends XmlNode {
    private static final String TAG = "DetectionResultNode";

    /**
     * Tag for detection result
     */
    private static final String TAG_RESULT = "result";

    /**
     * Header tag for platform
     */
    private static final String TAG_HEADER_PLATFORM = "platform";

    /**
     * Header tag for board name
     */
    private static final String TAG_HEADER_BOARD_NAME = "boardName";

    /**
     * Header tag for sn info
     */
    private static final String TAG_HEADER_SN_INFO = "snInfo";

    /**
     * Header tag for detection type
     */
    private static final String TAG_HEADER_DETECT_TYPE = "detectType";

    /**
     * Header tag for product name
     */
    private static final String TAG_HEADER_PRODUCT_NAME = "productName";

    /**
     * Header tag for build number
     */
    private static final String TAG_HEADER_BUILD_NUMBER = "buildNumber";

    /**
     * Header tag for rootd status
     */
    private static final String TAG_HEADER_ROOT_STATUS = "RootStatus";

    /**
     * Header tag for field TCP LCD SN
     */
    private static final String TAG_HEADER_TP_LCD_SN = "TcpLcdSN";

    /**
     * Header tag for battery SN
     */
    private static final String TAG_HEADER_BATTERY_SN = "BatterySN";

    /**
     * Header tag for ui version
     */
    private static final String TAG_HEADER_UI_VERSION = "uiVersion";

    /**
     * Header tag for app version
     */
    private static final String TAG_HEADER_APP_VERSION = "appVersion";

    /**
     * Header tag for test duration time
     */
    private static final String TAG_HEADER_TEST_DURATION_TIME = "testDurationTime";

    /**
     * Header tag for fault tree version
     */
    private static final String TAG_HEADER_FAULTTREEVERSION = "faultTreeVersion";

    /**
     * Header tag for repair mode
     */
    private static final String TAG_HEADER_REPAIR_MODE = "repairMode";

    /**
     * Header tag for lock detect config version
     */
    private static final String TAG_HEADER_LOCK_CONFIG_VERSION = "lockDetectConfig";

    /**
     * Header tag for board SN
     */
    private static final String TAG_HEADER_BOARD_SN = "BoardSN";

    /**
     * Platform name
     */
    private String mPlatform;

    /**
     * Board name
     */
    private String mBoardName;

    /**
     * Sn info
     */
    private String mSnInfo;

    /**
     * Detect type
     */
    private String mDetectType;

    /**
     * Product name
     */
    private String mProductName;

    /**
     * Build number
     */
    private String mBuildNumber;

    /**
     * Sign for whether the device is rooted
     */
    private boolean mIsRootStatus;

    /**
     * UI version
     */
    private String mUiVersion;

    /**
     * App version
     */
    private String mAppVersion;

    /**
     * Test duration time
     */
    private String mTestDurationTime;

    /**
     * Fault tree version
     */
    private String mFaultTreeVersion;

    /**
     * Sign for repair mode
     */
    private boolean mIsRepairMode;

    private boolean mIsFieldDetect;

    private String mTcpLcdSn;

    private String mBatterySn;

    private String mLockConfigVersion;

    private String mBoardSn;


    /**
     * Detection results list
     */
    private List<DetectionResult> mDetectionResults;

    /**
     * The list is kept by reference, so changes before adapt() show up in the output.
     */
    public DetectionResultNode(List<DetectionResult> detectionResults) {
        super(TAG_RESULT);
        mDetectionResults = detectionResults;
    }

    @Override
    public void adapt() {
        // Header elements come before the testItem children, in the order addHeader adds them.
        addHeader();

        // add children nodes
        if (!NullUtil.isNull(mDetectionResults)) {
            for (DetectionResult detectionResult : mDetectionResults) {
                // Null entries are skipped so one missing result does not abort the file.
                if (detectionResult == null) {
                    continue;
                }

                addChild(new DetectItemResultNode(detectionResult));
            }
        }
    }

    private void addHeader() {
        addChild(new KeyValueNode(TAG_HEADER_PLATFORM, mPlatform));
        addChild(new KeyValueNode(TAG_HEADER_BOARD_NAME, mBoardName));
        // The serial number is left out entirely when empty, since getSnInfo returns "" for global
        // builds.
        if (!NullUtil.isNull(mSnInfo)) {
            addChild(new KeyValueNode(TAG_HEADER_SN_INFO, mSnInfo));
        }
        addChild(new KeyValueNode(TAG_HEADER_DETECT_TYPE, mDetectType));
        addChild(new KeyValueNode(TAG_HEADER_PRODUCT_NAME, mProductName));
        addChild(new KeyValueNode(TAG_HEADER_BUILD_NUMBER, mBuildNumber));
        // Booleans are written as "true"/"false".
        addChild(new KeyValueNode(TAG_HEADER_ROOT_STATUS, String.valueOf(mIsRootStatus)));
        addChild(new KeyValueNode(TAG_HEADER_UI_VERSION, mUiVersion));
        addChild(new KeyValueNode(TAG_HEADER_APP_VERSION, mAppVersion));
        addChild(new KeyValueNode(TAG_HEADER_TEST_DURATION_TIME, mTestDurationTime));
        addChild(new KeyValueNode(TAG_HEADER_FAULTTREEVERSION, mFaultTreeVersion));
        addChild(new KeyValueNode(TAG_HEADER_REPAIR_MODE, String.valueOf(mIsRepairMode)));

        // Follows the flag set by the manager, not whether the serial numbers are non-null.
        if (mIsFieldDetect) {
            addChild(new KeyValueNode(TAG_HEADER_TP_LCD_SN, mTcpLcdSn));
            addChild(new KeyValueNode(TAG_HEADER_BATTERY_SN, mBatterySn));
            addChild(new KeyValueNode(TAG_HEADER_BOARD_SN, mBoardSn));
        }

        // Unlike the serial number, the null check alone decides this; an empty version is still
        // written.
        if (mLockConfigVersion != null) {
            addChild(new KeyValueNode(TAG_HEADER_LOCK_CONFIG_VERSION, mLockConfigVersion));
        }
    }

    /**
     * Set platform name
     *
     * @param platform platform name
     */
    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    /**
     * Set board name
     *
     */
    public void setBoardName(String boardName) {
        mBoardName = boardName;
    }

    /**
     * Set sn info
     *
     */
    public void setSnInfo(String snInfo) {
        mSnInfo = snInfo;
    }

    /**
     * Set detection type
     *
     */
    public void setDetectType(String detectType) {
        mDetectType = detectType;
    }

    /**
     * Set product name
     *
     */
    public void setProductName(String productName) {
        mProductName = productName;
    }

    /**
     * Set build number
     *
     */
    public void setBuildNumber(String buildNumber) {
        mBuildNumber = buildNumber;
    }

    public void setIsRootStatus(boolean isRootStatus) {
        mIsRootStatus = isRootStatus;
    }

    public void setUiVersion(String uiVersion) {
        mUiVersion = uiVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public void setTestDurationTime(String testDurationTime) {
        mTestDurationTime = testDurationTime;
    }

    public void setFaultTreeVersion(String faultTreeVersion) {
        mFaultTreeVersion = faultTreeVersion;
    }

    public void setIsRepairMode(boolean isRepairMode) {
        mIsRepairMode = isRepairMode;
    }

    public void setIsFieldDetect(boolean isFieldDetect) {
        mIsFieldDetect = isFieldDetect;
    }

    public void setTcpLcdSn(String tcpLcdSn) {
        mTcpLcdSn = tcpLcdSn;
    }

    public void setBatterySn(String batterySn) {
        mBatterySn = batterySn;
    }

    public void setBoardSn(String boardSn) {
        mBoardSn = boardSn;
    }

    public void setLockConfigVersion(String configVersion) {
        mLockConfigVersion = configVersion;
    }
}
