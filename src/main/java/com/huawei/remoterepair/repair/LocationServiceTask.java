/*
 * Writes Settings.Secure.LOCATION_MODE for two repair types after confirming that the device has
 * GPS. Type 23 treats the state as an off/on switch, and type 66 treats it as a mode choice. Type
 * 66 is refused as unsupported when CommonUtils.isSupportNewVersion() is true. A false write, an
 * unknown type or an unknown state ends in the fail JSON; anything else returns "true".
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.RepairTaskPreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

public class LocationServiceTask extends RepairTask {
    private static final String TAG = "LocationServiceTask";

    private static final int STATE_SWITCH_OFF = 0;
    private static final int STATE_SWITCH_ON = 1;
    /**
     * The mode states reuse the values 0 to 2 and are read only for type 66: 0 is high accuracy, 1
     * battery saving and 2 sensors only.
     */
    private static final int STATE_HIGH_ACCURACY = 0;
    private static final int STATE_BATTERY_SAVING = 1;
    private static final int STATE_SENSORS_ONLY = 2;

    public LocationServiceTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new RepairTaskPreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        PackageManager pm = mContext.getPackageManager();
        // A null PackageManager is treated the same as a missing GPS feature.
        if (pm == null || !pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport", "199207000");
        }

        boolean result;
        switch (mData.getType()) {
            // The item of location service switch
            case 23:
                result = setLocationService();
                break;

            // The item of location service mode
            case 66:
                if (CommonUtils.isSupportNewVersion()) {
                    return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "unsupport", "199207000");
                }
                result = setGpsMode(mData.getState());
                break;

            default:
                Log.i(TAG, "default repair");
                result = false;
                break;
        }
        if (!result) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "fail", "199201000");
        }
        return String.valueOf(result);
    }

    /**
     * State 0 writes LOCATION_MODE_OFF and state 1 writes LOCATION_MODE_HIGH_ACCURACY. Any other
     * state writes nothing and returns false.
     */
    private boolean setLocationService() {
        boolean result = false;
        if (mData.getState() == STATE_SWITCH_OFF) {
            result = Settings.Secure.putInt(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        } else if (mData.getState() == STATE_SWITCH_ON) {
            result = Settings.Secure.putInt(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        } else {
            Log.e(TAG, "repair value error");
        }
        return result;
    }

    /**
     * Returns the result of putInt for states 0 to 2 and false otherwise; e.g. state 1 writes
     * LOCATION_MODE_BATTERY_SAVING.
     */
    private boolean setGpsMode(int state) {
        boolean result;
        switch (state) {
            case STATE_HIGH_ACCURACY:
                result = Settings.Secure.putInt(mContext.getContentResolver(),
                        Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
                break;

            case STATE_BATTERY_SAVING:
                result = Settings.Secure.putInt(mContext.getContentResolver(),
                        Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
                break;

            case STATE_SENSORS_ONLY:
                result = Settings.Secure.putInt(mContext.getContentResolver(),
                        Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
                break;

            default:
                Log.i(TAG, "repair value error");
                result = false;
                break;
        }
        return result;
    }
}
