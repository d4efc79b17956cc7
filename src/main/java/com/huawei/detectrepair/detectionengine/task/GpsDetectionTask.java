/*
 * Runs the GPS check on a thread with a looper and turns its outcome into a ResultRecord.
 * asyncPerformDetection creates the GPSDetection held in mDetection, starts it with this task as
 * its callback, and then blocks in Looper.loop. formDetectionRecord, finishTest and the two
 * getters all read that same mDetection, and each falls back to a default while it is still null.
 * On failure the record gets three auto items, and each matching repair id from the detection adds
 * a fault advice entry to the saver chosen by mDetectFlag.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Looper;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.gps.GPSDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.List;

/**
 * GpsDetectionTask
 *
 */
public class GpsDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "GpsDetectionTask";

    /**
     * Stays null until asyncPerformDetection runs, and every reader checks for that.
     */
    private GPSDetection mDetection;

    public GpsDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        Log.i(TAG, "taskId: " + taskId);
    }

    /**
     * Returns false before the detection exists; after that it returns whatever GPSDetection
     * reports.
     */
    public boolean getSatellite() {
        if (mDetection == null) {
            return false;
        }

        return mDetection.getSatellite();
    }

    public boolean getTestGPSNFFResult() {
        if (mDetection == null) {
            return false;
        }
        return mDetection.getTestGPSNFFResult();
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean result) {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (result) {
            resultRecord.setStatus(2);
        } else {
            resultRecord.setStatus(3);
            int failedAdviceStringId = R.string.dt_remarks;
            resultRecord.addAutoItem(R.string.dt_auto_fail_gps, 2);
            resultRecord.addAutoItem(failedAdviceStringId, 3);
            resultRecord.addAutoItem(3, 4);
            // With no detection yet, a failed record keeps status 3 and the three auto items added
            // above.
            if (mDetection == null) {
                return resultRecord;
            }
            // Without the GPS system feature, the status is overwritten with -1 and no fault
            // advice is saved.
            if (!mDetection.isHasGPSSystemFeature()) {
                resultRecord.setStatus(-1);
                return resultRecord;
            }
            List<String> faultIdList = mDetection.getGPSRepairIds();
            // Each of the three repair ids is checked on its own, so a list holding two of them
            // saves two advice entries. Ids not named here are ignored.
            if (!faultIdList.isEmpty()) {
                if (faultIdList.contains("REPAIR_SETTING_GPS_SWITCH_ON")) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                            "831001002", "531001002", 1);
                }
                if (faultIdList.contains("REPAIR_SETTING_GPS_MODE_SWITCH_VALUE1")) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                            "831001003", "531001003",
                            3);
                }
                if (faultIdList.contains("REPAIR_SETTING_WLAN_SCAN_SWITCH_ON")) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                            "831001005", "531001005",
                            3);
                }
            }
        }
        return resultRecord;
    }

    @Override
    protected void finishTest() {
        if (mDetection == null) {
            return;
        }
        mDetection.finishTestGPS(mContext);
    }

    @Override
    protected void asyncPerformDetection() {
        // Looper.prepare is called only when the thread has no looper yet, because preparing a
        // second time throws.
        Looper curLooper = Looper.myLooper();
        if (curLooper == null) {
            Looper.prepare();
        }
        mDetection = new GPSDetection(mContext, mDetectFlag);
        mDetection.initTestGPS(false);
        mDetection.startTestGPS(this);
        // loop() blocks this thread and dispatches its messages for the detection until the looper
        // is quit.
        Looper.loop();
    }
}
