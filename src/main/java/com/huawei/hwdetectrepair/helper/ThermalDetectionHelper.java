package com.huawei.hwdetectrepair.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.config.CommitResultEntity;
import com.huawei.hwdetectrepair.config.CommitResultTask;

/**
 * The upload and service links of the power and thermal detection screen.
 */
public class ThermalDetectionHelper {
    private static final String TAG = "ThermalDetectionHelper";

    private static final String REPAIR_ZERO = "0";

    private ThermalDetectionHelper() {
    }

    /**
     * Uploads the user's answer for a detection run, as the result screens do.
     *
     * @param tag the button state, e.g. "iscomment"
     * @param userAdvice the answer, "solved" or "unsolved"
     * @param transactionId the run's transaction id
     */
    public static void uploadStatus(String tag, String userAdvice, String transactionId) {
        CommitResultEntity entity = new CommitResultEntity();
        entity.setTag(tag);
        entity.setTransId(transactionId);
        entity.setOperate(CommitResultEntity.SELLF_DETECTION_OPERATE);
        entity.setType(CommitResultEntity.SELF_DETECTION_TYPE);
        entity.setUseradvice(userAdvice);
        // Uploads through the application context, so the task holds no reference to the screen's
        // activity.
        new CommitResultTask(BaseApplication.getAppContext()).commitResultUpload(entity);
    }

    /**
     * Opens the service app's other-service page.
     *
     * @param activity the calling activity
     */
    public static void startOtherService(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, ServicePackageUtil.getOtherServiceUri("", REPAIR_ZERO));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not get more service activity");
        }
    }
}
