/*
 * Runs the WLAN check as an asynchronous detection task and turns its outcome into a ResultRecord.
 * asyncPerformDetection builds and starts a WifiDetection that reports back to this task,
 * finishTest releases it, and getWaitTime bounds the wait. On failure, formDetectionRecord reads
 * the fault IDs saved for this task id and picks a failure message: the weight group is checked
 * first, then the light group, and otherwise a generic message is used.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.wifi.WifiDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WifiDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "WifiDetectionTask";
    private static final String FAULT_WEIGHT = "fault_weight";
    private static final String FAULT_LIGHT = "fault_light";

    private WifiDetection mWifiDetection;
    /**
     * Fault IDs that select the light failure message; they are only consulted when no ID from
     * mFaultWeights was recorded.
     */
    private String[] mFaultLights = {
        "830001001", "830001026", "830001017", "830001006", "830001007", "830001009"
    };
    /**
     * Fault IDs that select the weight failure message; these win over light IDs when both groups
     * appear.
     */
    private String[] mFaultWeights = {
        "830001025", "830001021", "830001020"
    };

    public WifiDetectionTask(Context context, String detectFlag, int taskId) {
        super(context, detectFlag, taskId);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean isDetectionSuccess) {
        ResultRecord result = new ResultRecord(getTaskId());

        if (isDetectionSuccess) {
            result.setStatus(2);
        } else {
            result.setStatus(3);
            // An empty string comes back when no listed ID was recorded, which falls through to
            // the generic message.
            String faultStatus = getFailedStatus();
            Log.i(TAG, "faultStatus: " + faultStatus);
            int errorMsg;
            if (FAULT_WEIGHT.equals(faultStatus)) {
                errorMsg = R.string.dt_auto_fail_wifi_o_adv_weight;
            } else if (FAULT_LIGHT.equals(faultStatus)) {
                errorMsg = R.string.dt_auto_fail_wifi_o_adv_light;
            } else {
                errorMsg = R.string.dt_auto_fail_wifi_o_new;
            }
            result.addAutoItem(errorMsg, 2);
            int remarks = R.string.dt_remarks;
            result.addAutoItem(remarks, 3);
            int remarksContent = 3;
            result.addAutoItem(remarksContent, 4);
        }

        return result;
    }

    /**
     * Every weight ID is scanned before any light ID, so recorded IDs ["830001001", "830001025"]
     * give FAULT_WEIGHT; a null or empty list, or one with no listed ID, gives "".
     */
    private String getFailedStatus() {
        List<String> faultIds = DetectResultSaverFactory.getDetectResultSaver(0).getFaultIds(getTaskId());
        ArrayList<String> weightList = new ArrayList<>(Arrays.asList(mFaultWeights));
        ArrayList<String> lightList = new ArrayList<>(Arrays.asList(mFaultLights));
        if (faultIds != null && faultIds.size() != 0) {
            for (String weight : weightList) {
                if (faultIds.contains(weight)) {
                    return FAULT_WEIGHT;
                }
            }
            for (String light : lightList) {
                if (faultIds.contains(light)) {
                    return FAULT_LIGHT;
                }
            }
        }
        return "";
    }

    @Override
    protected void finishTest() {
        // Guards the case where finishTest runs before asyncPerformDetection has created the
        // detection.
        if (mWifiDetection != null) {
            mWifiDetection.finishTestWifi(mContext);
        }
    }

    @Override
    protected void asyncPerformDetection() {
        // A new detection per run is kept in the field so finishTest can release it; it is
        // initialised before it is started.
        mWifiDetection = new WifiDetection(mContext, mDetectFlag);
        mWifiDetection.initTestWifi();
        mWifiDetection.startTestWifi(this);
    }

    @Override
    protected long getWaitTime() {
        // 60 * 1000L = 60000 ms.
        return 60 * 1000L;
    }
}
