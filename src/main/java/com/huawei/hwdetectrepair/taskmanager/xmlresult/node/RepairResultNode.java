/*
 * Builds the root "result" XML node for a repair run. It first adds header key/value children from
 * fields filled through the setters, then one RepairItemResultNode per non-null RepairResult. The
 * setters must be called before adapt(), because adapt() reads the fields only at that moment. The
 * header order is fixed: platform, board name, optional serial info, detect type, product name,
 * build number, UI version and test duration. mIsRootStatus is stored and exposed, but the XML
 * code shown never writes it.
 */
package com.huawei.hwdetectrepair.taskmanager.xmlresult.node;

import com.huawei.diagnosis.pluginsdk.RepairResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 * 保存测试结果的节点对象
 */
public class RepairResultNode extends XmlNode {

    private static final String TAG = "RepairResultNode";

    private static final String TAG_RESULT = "result";

    private static final String TAG_HEADER_PLATFORM = "platform";

    private static final String TAG_HEADER_BOARD_NAME = "boardName";

    private static final String TAG_HEADER_SN_INFO = "snInfo";

    private static final String TAG_HEADER_DETECT_TYPE = "detectType";

    private static final String TAG_HEADER_PRODUCT_NAME = "productName";

    private static final String TAG_HEADER_BUILD_NUMBER = "buildNumber";

    private static final String TAG_HEADER_UI_VERSION = "uiVersion";

    private static final String TAG_HEADER_TEST_DURATION_TIME = "testDurationTime";

    private String mPlatform;

    private String mBoardName;

    private String mSnInfo;

    private String mDetectType;

    private String mProductName;

    private String mBuildNumber;

    /**
     * Only held for the getter; addHeader() does not output it.
     */
    private boolean mIsRootStatus;

    private String mUiVersion;

    private String mTestDurationTime;

    /**
     * Kept as the caller's list, not a copy. When it is null or empty, adapt() produces only the
     * header.
     */
    private List<RepairResult> mRepairResults;

    public RepairResultNode(List<RepairResult> detectionResults) {
        super(TAG_RESULT);
        this.mRepairResults = detectionResults;
    }

    /**
     * 添加头部信息，并把每个非空的repairResult作为子节点加入。
     */
    @Override
    public void adapt() {
        // The header is added first so that its children come before all result items in the child
        // order.
        addHeader();
        if (!NullUtil.isNull(mRepairResults)) {
            for (RepairResult result : mRepairResults) {
                // Null entries are skipped because RepairItemResultNode dereferences its result
                // during adapt().
                if (result == null) {
                    continue;
                }

                RepairItemResultNode defectItem = new RepairItemResultNode(result);
                addChild(defectItem);
            }
        }
    }

    /**
     * Only snInfo is conditional; every other field is added even when it was never set, and
     * KeyValueNode decides how a null value is rendered.
     */
    private void addHeader() {
        addChild(new KeyValueNode(TAG_HEADER_PLATFORM, mPlatform));
        addChild(new KeyValueNode(TAG_HEADER_BOARD_NAME, mBoardName));
        // The serial-info element is left out entirely whenever NullUtil.isNull reports the value
        // as null.
        if (!NullUtil.isNull(mSnInfo)) {
            addChild(new KeyValueNode(TAG_HEADER_SN_INFO, mSnInfo));
        }
        addChild(new KeyValueNode(TAG_HEADER_DETECT_TYPE, mDetectType));
        addChild(new KeyValueNode(TAG_HEADER_PRODUCT_NAME, mProductName));
        addChild(new KeyValueNode(TAG_HEADER_BUILD_NUMBER, mBuildNumber));
        addChild(new KeyValueNode(TAG_HEADER_UI_VERSION, mUiVersion));
        addChild(new KeyValueNode(TAG_HEADER_TEST_DURATION_TIME, mTestDurationTime));
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getBoardName() {
        return mBoardName;
    }

    public void setBoardName(String boardName) {
        this.mBoardName = boardName;
    }

    public String getSnInfo() {
        return mSnInfo;
    }

    public void setSnInfo(String snInfo) {
        this.mSnInfo = snInfo;
    }

    public String getDetectType() {
        return mDetectType;
    }

    public void setDetectType(String detectType) {
        this.mDetectType = detectType;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String productName) {
        this.mProductName = productName;
    }

    public String getBuildNumber() {
        return mBuildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.mBuildNumber = buildNumber;
    }

    public boolean isIsRootStatus() {
        return mIsRootStatus;
    }

    public void setIsRootStatus(boolean isRootStatus) {
        this.mIsRootStatus = isRootStatus;
    }

    public String getUiVersion() {
        return mUiVersion;
    }

    public void setUiVersion(String uiVersion) {
        this.mUiVersion = uiVersion;
    }

    public String getTestDurationTime() {
        return mTestDurationTime;
    }

    public void setTestDurationTime(String testDurationTime) {
        this.mTestDurationTime = testDurationTime;
    }

    /**
     * Returns the same list that was passed to the constructor, under the name "detection
     * results".
     */
    public List<RepairResult> getDetectionResults() {
        return mRepairResults;
    }
}
