/*
 * Checks a week of detailed modem records for days on which modem energy used while not charging
 * reaches a configured threshold, and records a fault description for those days. All the work
 * runs from the constructor, so the threshold must already be parsed into the ThresholdParse
 * singleton before the object is built; otherwise the check logs and returns. Energy is summed per
 * calendar date, converted to mAh and compared with the modem_extra threshold. The days that pass
 * are joined into one description and handed to the result saver for mDetectFlag.
 */
package com.huawei.detectrepair.detectionengine.detections.function.consumption;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * NetworkConsumptionDetection
 */
public class NetworkConsumptionDetection {
    private static final String TAG = "NetworkConsumptionDetection";
    private static final int NOT_CHARGING = 0;
    /**
     * Divisor that turns a summed energy value into mAh in modemExtraDetect.
     */
    private static final int ENERGY_TO_MAH = 3600;
    private static final int MODEM_SHIFT = 3;
    private static final String COMMA = ",";

    private Context mContext;
    private int mDetectFlag;

    /**
     * instance for class of ObtainChartDataFromDubai
     */
    private ObtainChartDataFromDubai mDubaiInterface;

    /**
     * Constructor
     *
     * @param context Context of application
     * @param detectFlag detect type
     */
    public NetworkConsumptionDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
        mDubaiInterface = ObtainChartDataFromDubai.getInstance(context);
        modemExtraDetect();
    }

    private void modemExtraDetect() {
        // date and energy are parallel lists: the sum for date.get(i) is kept at energy.get(i).
        // The capacity is only a starting size, and the lists grow if more dates appear.
        List<String> date = new ArrayList<>(7 * 2 + 2);
        List<Integer> energy = new ArrayList<>(7 * 2 + 2);
        ThresholdParse thresholdParseInstance = ThresholdParse.getInstance();

        if (!thresholdParseInstance.isHas(ThresholdParse.MODEM_BY_SIGNAL, ThresholdParse.KEY_MODEM_EXTRA)) {
            Log.w(TAG, "found no modem extra threshold");
            return;
        }

        int threshold = thresholdParseInstance.getThreshold(ThresholdParse.MODEM_BY_SIGNAL, ThresholdParse.KEY_MODEM_EXTRA);
        Log.i(TAG, "modemExtra: " + threshold);
        // Only records of type MODEM_SHIFT taken while not charging count. Records that fall on
        // the same yyyy-MM-dd date add into one sum.
        mDubaiInterface.getDetailedModemWeekList().stream()
            .filter(modemData -> modemData.getType() == MODEM_SHIFT && modemData.getCharge() == NOT_CHARGING)
            .forEach(modemData -> {
                String dateString = DateUtil.dateLng2Str(modemData.getStartTime(), "yyyy-MM-dd");
                int energyInt = modemData.getEnergy();
                if (date.contains(dateString)) {
                    int index = date.indexOf(dateString);
                    energy.set(index, energy.get(index) + energyInt);
                } else {
                    date.add(dateString);
                    energy.add(energyInt);
                }
            });

        if (date.isEmpty()) {
            Log.i(TAG, "found no modem extra data");
            return;
        }

        DecimalFormat decimal = new DecimalFormat("0.00");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < date.size(); i++) {
            // For example, a daily sum of 18000 gives 5.00 mAh. That day is reported when the
            // threshold is 5 or less and skipped when the threshold is 6.
            float batteryDrop = (float) energy.get(i) / ENERGY_TO_MAH;  // energy -> mAh

            if (batteryDrop < threshold) {
                Log.i(TAG, date.get(i) + " batteryDrop is " + batteryDrop);
                continue;
            }
            stringBuilder.append(mContext.getString(R.string.modem_consumption, date.get(i), decimal.format(batteryDrop)));
            stringBuilder.append(COMMA);
        }

        if (stringBuilder.length() != 0) {
            List<String> descExtra = new ArrayList<>(7 * 2 + 2);
            // Drops the trailing comma so that all reported days form one comma-separated
            // description entry.
            descExtra.add(stringBuilder.substring(0, stringBuilder.length() - 1));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvidDescExtra(
                "consumption", "803005043", "503005043",
                descExtra, 3
            );
        }
    }
}
