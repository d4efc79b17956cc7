/*
 * Runs the Bluetooth combined diagnoses for one detection item and records their outcome with the
 * detection result saver. startComDiagnosisDetection builds a list holding the connected-device
 * diagnosis. startDetection runs each diagnosis, attaches its XML and gathers its problem category
 * and hardware device names. It then saves the chart, a fault id and the item status. mStatus and
 * mIsSuccess separate a hardware problem from a software problem or no problem.
 */
package com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.bluetooth;

import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.CombinedDiagnosisConst.AllResult;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * this is a Bluetooth combination diagnosis class.
 *
 */
public class BtCombinedDiagnosisDetection {
    private static final String TAG = "BtCombinedDiagnosisDetection";
    private static final String BT_COMBINED_DIAGNOSIS_DATA = "BtCombinedDiagnosisData";
    private static final String COMMA = ", ";

    /**
     * The item status passed to updateResultOfTestItem; it stays 0 unless a diagnosis reports a
     * hardware fault, which sets it to -3.
     */
    private int mStatus = 0;
    // get the status of all-in-one item checking
    private boolean mIsSuccess = false;
    private Set<String> mHardwareSet = new HashSet<>(8);
    /**
     * Holds the category set of the last diagnosis run, since each loop pass overwrites it.
     */
    private Set<AllResult> mProblemStatics;

    /**
     * this is a start method of Bluetooth combination diagnosis.
     *
     * @param itemName item name
     */
    public void startComDiagnosisDetection(String itemName) {
        List<BtCombinedDiagnosis> diagnosisList = new ArrayList<>(8);
        diagnosisList.add(new BtCombinedConnectedDetect());
        startDetection(itemName, diagnosisList);
    }

    /**
     * get the status of all-in-one item checking.
     *
     * @return boolean
     */
    public boolean isSuccess() {
        return mIsSuccess;
    }

    private void startDetection(String itemName, List<BtCombinedDiagnosis> diagnosisList) {
        Log.i(TAG, "enter into startDetection");

        XmlNode root = new XmlNode(BT_COMBINED_DIAGNOSIS_DATA);
        DetectResultSaverFactory.getDetectResultSaver(Utils.getDetectionFlag());
        for (BtCombinedDiagnosis diagnosis : diagnosisList) {
            diagnosis.start();
            // getXmlNode must come before the statistics calls below, because it is what sets the
            // diagnosis's flags and fills its device set.
            root.addChild(diagnosis.getXmlNode());
            // for Statistics
            mProblemStatics = diagnosis.getProblemInfo();
            // for hardware device Statistics
            mHardwareSet.addAll(diagnosis.getHardwareFaultDevice());
            // get the hardware check status
            if (diagnosis.getDetectionStatus()) {
                mStatus = -3;
            }
        }
        // The chart and fault ids are added before the status update, all under the same item
        // name.
        DetectResultSaverFactory.getDetectResultSaver(Utils.getDetectionFlag()).addExtraChart(itemName, root);
        getAllResult(itemName);
        DetectResultSaverFactory.getDetectResultSaver(Utils.getDetectionFlag())
                .updateResultOfTestItem(itemName, mStatus);
    }

    /**
     * Joins all hardware device names into one comma-separated string inside a one-element list.
     * Example: names a and b give a single entry "a, b", in HashSet iteration order; an empty set
     * gives one empty string.
     */
    private List<String> getHardwareEarphoneName() {
        Log.i(TAG, "set contain is: " + mHardwareSet);
        StringBuilder builder = new StringBuilder();
        if (mHardwareSet.isEmpty()) {
            builder.append("");
        }
        int i = 0;
        for (String name : mHardwareSet) {
            builder.append(name);
            if (i < mHardwareSet.size() - 1) {
                builder.append(COMMA);
            }
            ++i;
        }
        List<String> hardwareList = new ArrayList<>(8);
        hardwareList.add(builder.toString());
        return hardwareList;
    }

    private void getAllResult(String itemName) {
        Log.i(TAG, "mProblemStatics is: " + mProblemStatics);
        // Checks run from most to least severe. Hardware outcomes pass 2 as the last argument and
        // leave mIsSuccess false; software and no-failure outcomes pass 0 and set it true.
        // Both-hardware adds the phone fault id and the earphone description with device names;
        // each single-side case adds only its own.
        if (mProblemStatics.contains(AllResult.BOTH_HARDWARE)) {
            DetectResultSaverFactory.getDetectResultSaver(Utils.getDetectionFlag())
                    .addFaultId(itemName,
                            "860009061",
                            2);
            DetectResultSaverFactory.getDetectResultSaver(Utils.getDetectionFlag())
                    .addFaultDescExtra(itemName,
                            "860009062",
                            getHardwareEarphoneName(), 2);
        } else if (mProblemStatics.contains(AllResult.PHONE_HARDWARE)) {
            DetectResultSaverFactory.getDetectResultSaver(Utils.getDetectionFlag())
                    .addFaultId(itemName,
                            "860009061",
                            2);
        } else if (mProblemStatics.contains(AllResult.EARPHONE_HARDWARE)) {
            DetectResultSaverFactory.getDetectResultSaver(Utils.getDetectionFlag())
                    .addFaultDescExtra(itemName,
                            "860009062",
                            getHardwareEarphoneName(), 2);
        } else if (mProblemStatics.contains(AllResult.BOTH_SOFTWARE)) {
            DetectResultSaverFactory.getDetectResultSaver(Utils.getDetectionFlag())
                    .addFaultId(itemName,
                            "860009063",
                            0);
            mIsSuccess = true;
        } else {
            DetectResultSaverFactory.getDetectResultSaver(Utils.getDetectionFlag())
                    .addFaultId(itemName,
                            "860009064",
                            0);
            mIsSuccess = true;
        }
    }
}
