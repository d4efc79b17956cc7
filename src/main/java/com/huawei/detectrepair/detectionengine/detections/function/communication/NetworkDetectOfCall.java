package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.List;

/**
 * Call drops and choppy (intermittent) voice over the last week, from the CHR call and BSD
 * tables. Each check gives 1 for a fault, 0 for normal and -1 when there is no call to judge.
 */
public class NetworkDetectOfCall {
    private static final String TAG = "NetworkDetectOfCall";

    private static final String CALL_DROP = "CALLDROP";

    private static final String CALL_SUCCESS_SUFFIX = "_CALL";

    private static final double CALL_DROP_RATIO = 0.1;

    private static final int INTERMITTENT_TIMES = 3;

    private static final int RESULT_FAULT = 1;

    private static final int RESULT_NORMAL = 0;

    private static final int RESULT_NO_DATA = -1;

    private Context mContext;

    private String mModule;

    private int mDetectFlag;

    /**
     * Sets the context, the module name and the detect flag of this run.
     *
     * @param context context
     * @param module module name the results are saved under
     * @param detectFlag detect flag of the task
     */
    public void initializationParameters(Context context, String module, int detectFlag) {
        mContext = context;
        mModule = module;
        mDetectFlag = detectFlag;
    }

    /**
     * Runs both checks.
     *
     * @return the worse of the two results
     */
    public int detectCallDropAndIntermittent() {
        // Fault 1 beats normal 0, which beats no data -1. detectIntermittent never gives -1, so
        // this result is never -1.
        return Math.max(detectCallDrop(), detectIntermittent());
    }

    /**
     * Call drops against connected calls in the last week.
     *
     * @return 1 when more than a tenth of the connected calls dropped, 0 when not, -1 without calls
     */
    public int detectCallDrop() {
        List<CallRecord> records = CallHandler.getInstance().handleCallRecordsFromCurrentTime(ChrUtil.MONITOR_DAYS)
                .getRecords();
        int connected = 0;
        int drops = 0;
        for (CallRecord record : records) {
            String type = record.getCallType();
            // Records without a type count neither as connected nor as dropped.
            if (type == null) {
                continue;
            }
            // A drop also counts as a connected call, so the ratio is drops over all connected
            // calls. The drop test comes first, so a type matching both tests counts once.
            if (type.contains(CALL_DROP)) {
                drops++;
                connected++;
            } else if (type.endsWith(CALL_SUCCESS_SUFFIX)) {
                connected++;
            }
        }
        Log.i(TAG, mModule + " connected:" + connected + " drops:" + drops + " flag:" + mDetectFlag);
        // With no connected call the ratio cannot be judged, so the result is -1.
        if (connected == 0) {
            return RESULT_NO_DATA;
        }
        // Example: 20 connected calls give a threshold of 2.0. Then 2 drops is normal and 3 drops
        // is a fault.
        return drops > connected * CALL_DROP_RATIO ? RESULT_FAULT : RESULT_NORMAL;
    }

    /**
     * Bad-speech (BSD) events of the last week.
     *
     * @return 1 from three events on, else 0
     */
    public int detectIntermittent() {
        List<BsdRecord> records = BsdHandler.getInstance().handleCallRecords(ChrUtil.MONITOR_DAYS).getRecords();
        Log.i(TAG, mModule + " bsd events:" + records.size());
        // No events gives 0 (normal), not -1.
        return records.size() >= INTERMITTENT_TIMES ? RESULT_FAULT : RESULT_NORMAL;
    }
}
