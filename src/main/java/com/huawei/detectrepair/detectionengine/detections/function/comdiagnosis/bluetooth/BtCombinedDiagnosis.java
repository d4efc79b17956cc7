/*
 * Runs a Bluetooth diagnosis as a template and renders its result as XML while tallying fault
 * categories. start calls init, getFailCheckData and getFaultResult in that order, and stores the
 * per-day entities in mResult. getXmlNode walks mResult and, as it writes each entity, sets the
 * hardware and software flags, the hardware device set and the per-day counts. So getProblemInfo,
 * getDetectionStatus and getHardwareFaultDevice only reflect the data after getXmlNode has run.
 * The phone fault counts and device counts are cleared after each date node.
 */
package com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.bluetooth;

import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.CombinedDiagnosisConst.AllResult;
import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.entity.BtBoundEntity;
import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.entity.BtFailInfoEntity;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * the Bt combined Diagnosis basic class
 *
 */
abstract class BtCombinedDiagnosis {
    private static final String TAG = "BtCombinedDiagnosis";

    private static final String DATA_TAG = "ComDiagnosisData";
    private static final String FAIL_TIME_TAG = "failTime";
    private static final String PHONE_FAULT_ID_TAG = "phoneFaultId";
    private static final String PHONE_ADVICE_ID_TAG = "phoneAdviceId";
    private static final String EARPHONE_FAULT_ID_TAG = "earphoneFaultId";
    private static final String EARPHONE_ADVICE_ID_TAG = "earphoneAdviceId";
    private static final String BOUND_ID_TAG = "boundId";
    private static final String CONCLUSION_ID_TAG = "conclusionId";
    private static final String DEVICE_NAME = "deviceName";
    private final static String DEVICE_COUNT = "deviceCount";
    private static final String FAULT_COUNT_TAG = "faultCount";
    private static final String DATES_TAG = "dates";
    private static final String FAULT_DES_TAG = "faultDescription";
    private static final String DATE_TAG = "date";
    private static final String FAULT_PUB_TAG = "faultPublisher";
    private static final String FAULT_DETAIL_TAG = "faultDetail";
    private static final String FAULT_DES_DETAIL_TAG = "faultDesDetail";
    private static final String FAULT_DEVICE_TAG = "faultDeviceStatics";
    private static final String FAULT_DEV_TAG = "faultDevice";
    private static final String FAULT_ID_TAG = "faultId";

    /**
     * Device names whose earphone-side fault id matched the hardware id; hardwareChecker fills it
     * and it is never cleared, so it spans all dates.
     */
    private Set<String> mHardwareFaultDevice = new HashSet<>(8);
    // date to fault entities mapping
    private Map<String, List<BtBoundEntity>> mResult = new HashMap<>(8);
    // fault id to fault count mapping
    private Map<String, Integer> mPhoneDescriptionMap = new HashMap<>(8);
    private Map<String, Integer> mEarphoneDescriptionMap = new HashMap<>(8);
    // the flag means divid the defect into two group, hardware and software
    private boolean mIsPhoneHardwareFault = false;
    private boolean mIsEarphoneHardwareFault = false;
    /**
     * Set for every entity written to XML, so it means at least one fault was seen; getProblemInfo
     * uses it only when neither hardware flag is set.
     */
    private boolean mIsSoftwareFault = false;
    // device name to fault count mapping
    private Map<String, Integer> mDeviceCountMap = new HashMap<>(8);

    /**
     * if all-in-one diagnosis is suspected of hardware failure, it will set true
     *
     * @return true means there are hardware failure, false indicates not.
     */
    public boolean getDetectionStatus() {
        // Only flags set during getXmlNode count here, so this is false until that method has
        // written at least one hardware match.
        return mIsPhoneHardwareFault || mIsEarphoneHardwareFault;
    }

    /**
     * Execution Diagnosis
     */
    public void start() {
        // The order matters: init prepares the state the data step reads, and the result step
        // consumes the data step's map.
        init();
        Map<String, Map<BtFailInfoEntity, BtFailInfoEntity>> examResult = getFailCheckData();
        mResult = getFaultResult(examResult);
    }

    /**
     * prepare for the data before the diagnosis.
     */
    abstract void init();

    /**
     * get the raw data.
     *
     * @return check data
     */
    abstract Map<String, Map<BtFailInfoEntity, BtFailInfoEntity>> getFailCheckData();

    /**
     * get the diagnosis result.
     *
     * @param failCheckDataMap check raw data
     * @return all diagnosis result
     */
    abstract Map<String, List<BtBoundEntity>> getFaultResult(Map<String,
            Map<BtFailInfoEntity, BtFailInfoEntity>> failCheckDataMap);

    /**
     * Obtaining Diagnosis Conclusion Distribution
     *
     * @return conclusion kinds
     */
    public Set<AllResult> getProblemInfo() {
        // Adds exactly one category, chosen by priority: both hardware, phone hardware, earphone
        // hardware, software, then no failure. Example: the phone flag set and the earphone flag
        // clear gives PHONE_HARDWARE, even when the software flag is also set.
        Set<AllResult> resultSet = new HashSet<>(8);
        Log.i(TAG, "mIsPhoneHardwareFault is: "
                + mIsPhoneHardwareFault + ", mIsEarphoneHardwareFault is: "
                + mIsEarphoneHardwareFault + ", mIsSoftwareFault is: " + mIsSoftwareFault);
        if (mIsPhoneHardwareFault && mIsEarphoneHardwareFault) {
            resultSet.add(AllResult.BOTH_HARDWARE);
        } else if (mIsPhoneHardwareFault) {
            resultSet.add(AllResult.PHONE_HARDWARE);
        } else if (mIsEarphoneHardwareFault) {
            resultSet.add(AllResult.EARPHONE_HARDWARE);
        } else if (mIsSoftwareFault) {
            resultSet.add(AllResult.BOTH_SOFTWARE);
        } else {
            resultSet.add(AllResult.NON_FAIL);
        }
        return resultSet;
    }

    /**
     * get the name of fault device
     *
     * @return the name of fault device
     */
    public Set<String> getHardwareFaultDevice() {
        return mHardwareFaultDevice;
    }

    /**
     * Obtained the XmlNode elements of the diagnosis results.
     *
     * @return XmlNode
     */
    public XmlNode getXmlNode() {
        // Adds one date child per mResult entry, in the map's iteration order, so the order
        // follows the map the subclass returned.
        XmlNode rootNode = new XmlNode(DATA_TAG);
        for (Map.Entry<String, List<BtBoundEntity>> entry : mResult.entrySet()) {
            XmlNode dateNode = new XmlNode(DATE_TAG);
            dateNode.addAttribute(DATES_TAG, entry.getKey());
            btFailProcessor(entry.getValue(), dateNode);
            // The fault count is the size of that day's entity list.
            dateNode.addAttribute(FAULT_COUNT_TAG, String.valueOf(entry.getValue().size()));
            rootNode.addChild(dateNode);
        }
        return rootNode;
    }

    private void btFailProcessor(List<BtBoundEntity> value, XmlNode parent) {
        // The fault details are built before the description and device nodes, because
        // subNodeProcessor fills the counts those nodes read. Clearing afterwards limits each
        // date's counts to its own entities. The children are attached in the order description,
        // publisher, device.
        XmlNode faultNode = new XmlNode(FAULT_PUB_TAG);
        for (BtBoundEntity entity : value) {
            subNodeProcessor(faultNode, entity);
        }
        XmlNode desNode = new XmlNode(FAULT_DES_TAG);
        getDescription(desNode);
        XmlNode deviceStaticsNode = new XmlNode(FAULT_DEV_TAG);
        getDeviceStatics(deviceStaticsNode);
        clearAllData();
        parent.addChild(desNode);
        parent.addChild(faultNode);
        parent.addChild(deviceStaticsNode);
    }

    private void clearAllData() {
        // the function is to clear the data so that it can be used the next time.
        mPhoneDescriptionMap.clear();
        mDeviceCountMap.clear();
    }

    private void subNodeProcessor(XmlNode faultNode, BtBoundEntity entity) {
        XmlNode detailNode = new XmlNode(FAULT_DETAIL_TAG);
        detailNode.addAttribute(FAIL_TIME_TAG, entity.getFaultTime());
        detailNode.addAttribute(BOUND_ID_TAG, entity.getBoundId());
        // The conclusion list is written in its toString form.
        detailNode.addAttribute(CONCLUSION_ID_TAG, entity.getConclusionList().toString());
        detailNode.addAttribute(PHONE_FAULT_ID_TAG, entity.getPhoneFaultId());
        detailNode.addAttribute(PHONE_ADVICE_ID_TAG, entity.getPhoneAdviceId());
        detailNode.addAttribute(EARPHONE_FAULT_ID_TAG, entity.getEarphoneFaultId());
        detailNode.addAttribute(EARPHONE_ADVICE_ID_TAG, entity.getEarphoneAdviceId());
        detailNode.addAttribute(DEVICE_NAME, entity.getDeviceName());
        mIsSoftwareFault = true;
        hardwareChecker(entity);
        mapProcessor(entity);
        deviceStatics(entity.getDeviceName(), mDeviceCountMap);
        faultNode.addChild(detailNode);
    }

    private void hardwareChecker(BtBoundEntity entity) {
        // Each side's fault id is compared with a fixed id string; Objects.equals lets a null id
        // compare without an exception.
        boolean phoneHardwareError = Objects.equals(entity.getPhoneFaultId(),
                "860009005");
        boolean earphoneHardwareError = Objects.equals(entity.getEarphoneFaultId(),
                "860009032");
        if (phoneHardwareError && earphoneHardwareError) {
            // The device name is recorded whenever the earphone side matches; a phone-only match
            // sets only the phone flag.
            mHardwareFaultDevice.add(entity.getDeviceName());
            mIsPhoneHardwareFault = true;
            mIsEarphoneHardwareFault = true;
        } else if (phoneHardwareError) {
            mIsPhoneHardwareFault = true;
        } else if (earphoneHardwareError) {
            mHardwareFaultDevice.add(entity.getDeviceName());
            mIsEarphoneHardwareFault = true;
        } else {
            Log.i(TAG, "not hardware fail");
        }
    }

    private void getDescription(XmlNode desNode) {
        // One faultDesDetail per distinct phone fault id seen for the current date, with its
        // count.
        for (Map.Entry<String, Integer> entry : mPhoneDescriptionMap.entrySet()) {
            // get the defect id
            XmlNode faultDesDetail = new XmlNode(FAULT_DES_DETAIL_TAG);
            faultDesDetail.addAttribute(FAULT_ID_TAG, entry.getKey());
            faultDesDetail.addAttribute(FAULT_COUNT_TAG, String.valueOf(entry.getValue()));
            desNode.addChild(faultDesDetail);
        }
    }

    private void getDeviceStatics(XmlNode deviceNode) {
        // One child per device name seen for the current date, with the number of entities that
        // named it.
        for (Map.Entry<String, Integer> entry : mDeviceCountMap.entrySet()) {
            // get the device statics
            XmlNode faultDevice = new XmlNode(FAULT_DEVICE_TAG);
            faultDevice.addAttribute(DEVICE_NAME, entry.getKey());
            faultDevice.addAttribute(DEVICE_COUNT, String.valueOf(entry.getValue()));
            deviceNode.addChild(faultDevice);
        }
    }

    /**
     * Increments an existing count or starts a new one at 1; an empty or null id with no count is
     * skipped. Example: phone ids X, X and an empty one give X=2 and no entry for the empty id.
     */
    private void mapProcessor(BtBoundEntity entity) {
        if (!NullUtil.isNull(mPhoneDescriptionMap.get(entity.getPhoneFaultId()))) {
            mPhoneDescriptionMap.put(entity.getPhoneFaultId(),
                    mPhoneDescriptionMap.get(entity.getPhoneFaultId()) + 1);
        } else {
            if (!TextUtils.isEmpty(entity.getPhoneFaultId())) {
                mPhoneDescriptionMap.put(entity.getPhoneFaultId(), 1);
            }
        }
        if (!NullUtil.isNull(mEarphoneDescriptionMap.get(entity.getEarphoneFaultId()))) {
            mEarphoneDescriptionMap.put(entity.getEarphoneFaultId(),
                    mEarphoneDescriptionMap.get(entity.getEarphoneFaultId()) + 1);
        } else {
            if (!TextUtils.isEmpty(entity.getEarphoneFaultId())) {
                mEarphoneDescriptionMap.put(entity.getEarphoneFaultId(), 1);
            }
        }
    }

    /**
     * Unlike fault ids, every name is counted here, so two entities with the same device name give
     * a count of 2.
     */
    private void deviceStatics(String deviceName, Map<String, Integer> countMap) {
        Log.i(TAG, "deviceStatics deviceName is: " + deviceName);
        if (!NullUtil.isNull(countMap.get(deviceName))) {
            countMap.put(deviceName, countMap.get(deviceName) + 1);
        } else {
            countMap.put(deviceName, 1);
        }
    }
}
