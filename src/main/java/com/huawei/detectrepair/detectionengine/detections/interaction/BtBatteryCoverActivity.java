/*
 * Hosts the battery-cover detection in a BtBatteryCoverFragment and reports it under
 * battery_cover. In quick intelligent detection the activity closes as soon as the fragment
 * reports a result.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.btbatterycover.BtBatteryCoverUtils;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.BtBatteryCoverFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

public class BtBatteryCoverActivity extends DetectFragmentActivity {
    private static final String TAG = "BtBatteryCoverActivity";

    @Override
    protected CommonStyleBaseFragment getFragment() {
        return new BtBatteryCoverFragment();
    }

    /**
     * Quick intelligent detection shows a shared title instead of the battery-cover title.
     */
    @Override
    protected int getActionBarTitle() {
        int strTitle;
        if (isQuickIntelligentDetection()) {
            strTitle = R.string.quick_intelligent_detection_title;
        } else {
            strTitle = R.string.dt_mmi_manual_initial_bt_battery_cover;
        }
        return strTitle;
    }

    /**
     * The base class handles the result first; only quick intelligent detection then finishes
     * here.
     */
    @Override
    public void onDetectFragmentResult(String fragmentName, ResultRecord result, String info) {
        super.onDetectFragmentResult(fragmentName, result, info);
        if (isQuickIntelligentDetection()) {
            finish();
        }
    }

    /**
     * When BtBatteryCoverUtils reports no support, fault advice with level 3 and an item result of
     * -1 are saved before returning false.
     */
    @Override
    protected boolean hasFeature() {
        boolean isSupported = BtBatteryCoverUtils.isSupportBtBatteryCover(this);
        Log.d(TAG, "isSupported=" + isSupported);
        if (!isSupported) {
            DetectResultSaver resultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
            resultSaver.addFaultAdvice("battery_cover", "845007003", "545007003", 3);
            resultSaver.updateResultOfTestItem("battery_cover", -1);
        }
        return isSupported;
    }

    @Override
    String getModuleName() {
        return "battery_cover";
    }
}
