package com.huawei.hwdetectrepair.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.utils.GlobalSettings;
import com.huawei.hwdetectrepair.proxy.activity.AbstractHostActivity;
import com.huawei.hwdetectrepair.proxy.quick.QuickDetectionAppStoreProxy;
import com.huawei.hwdetectrepair.proxy.quick.QuickDetectionPluggableProxy;
import com.huawei.hwdetectrepair.records.DetectionRecord;

import java.util.ArrayList;

/**
 * class of the quick detection activity.
 */
public class QuickIntelligentDetectionActivity extends AbstractHostActivity {
    /**
     * These keys are the contract with the receiver of the intent; a renamed key is no longer read
     * there.
     */
    private static final String DETECT_RECODES = "detect_recodes";

    private static final String START_DETECT = "startDetect";

    private static final String RE_DETECT = "re_detect";

    /**
     * Intent that reruns the given records at once and returns their results to the caller.
     *
     * @param context context
     * @param records records to detect again
     * @return the intent
     */
    public static Intent createIntent(Context context, ArrayList<DetectionRecord> records) {
        Intent intent = new Intent(context, QuickIntelligentDetectionActivity.class);
        // Both flags are set, so the screen starts a detection at once and treats it as a rerun.
        intent.putExtra(START_DETECT, true);
        intent.putExtra(RE_DETECT, true);
        // A null list can be passed and arrives as a null extra.
        intent.putExtra(DETECT_RECODES, records);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GlobalSettings.isPluggableMode()) {
            mActivityProxy = new QuickDetectionPluggableProxy(this);
        } else {
            mActivityProxy = new QuickDetectionAppStoreProxy(this);
        }
        mActivityProxy.onCreate(savedInstanceState);
    }
}
