/*
 * Checks whether the eSIM can be brought into use and returns -1 when the check does not apply, 0
 * on pass or 1 on fail. startCheck first requires EsimUtil.isOverEmui10, detect flag 2, Wi-Fi when
 * the side detection flag demands it, an HwTelephonyManager and eSIM hardware. If slot 1 already
 * reports an eUICC, it passes at once. Otherwise it switches to the eSIM, polls with sleeps, then
 * calls checkEsimInfo and restoreEsimState. All waiting blocks the calling thread.
 */
package com.huawei.detectrepair.detectionengine.detections.function.sim;

import android.content.Context;
import android.telephony.HwTelephonyManager;

import com.huawei.detectrepair.detectionengine.utils.EsimUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

public class EsimDetection {
    private static final String TAG = "EsimDetection";

    private static final int TYPE_WIFI = 1;

    private static final int EUICC_TAG = 1;

    /**
     * Results of startCheck: -1 not applicable, 0 pass, 1 fail.
     */
    private static final int ESIM_RESULT_NA = -1;

    private static final int ESIM_RESULT_PASS = 0;

    private static final int ESIM_RESULT_FAIL = 1;

    private static final long ESIM_SWITCH_TIME_SHORT = 1000;

    /**
     * Polling budget after a switch: a 2 s initial wait, then up to five checks, each failed one
     * followed by 1 s, so about 7 s at worst.
     */
    private static final int ESIM_RETRY_TIMES = 5;

    private static final long ESIM_SWITCH_TIME = 2000;

    private Context mContext;

    private int mDetectFlag;

    /**
     * set context, detect direction construct method
     * @param context context
     * @param detectFlag  detect direction
     */
    public EsimDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * start check esim
     * @return check Result
     */
    public int startCheck() {
        if (!isSupportedEsimCheck()) {
            return ESIM_RESULT_NA;
        }
        HwTelephonyManager hwTelephonyManager = null;
        try {
            hwTelephonyManager = HwTelephonyManager.getDefault();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get HwTelephonyManager error.");
        }
        if (hwTelephonyManager == null) {
            Log.i(TAG, "device manager unsupported");
            return ESIM_RESULT_NA;
        }
        int esimType = EsimUtil.getEsimType();
        Log.i(TAG, "esimType:" + esimType);
        if (!EsimUtil.isHasEsimHardWare(esimType)) {
            return ESIM_RESULT_NA;
        }
        // Already on the eSIM, so it passes without switching, and no restore call is made on this
        // path.
        if (isCurrentUseEsim(hwTelephonyManager)) {
            Log.i(TAG, "isCurrentUseEsim ok");
            return ESIM_RESULT_PASS;
        }
        EsimUtil.setEsimSwitchOn(hwTelephonyManager);
        threadSleep(ESIM_SWITCH_TIME);
        int checkResult = ESIM_RESULT_FAIL;
        for (int index = 0 ; index < ESIM_RETRY_TIMES ; index ++) {
            if (isCurrentUseEsim(hwTelephonyManager)) {
                checkResult = ESIM_RESULT_PASS;
                break;
            }
            threadSleep(ESIM_SWITCH_TIME_SHORT);
        }
        Log.i(TAG, "checkResult：" + checkResult);
        // Both calls run whether the poll passed or failed, so restoreEsimState follows every
        // forced switch.
        EsimUtil.checkEsimInfo(mContext);
        EsimUtil.restoreEsimState(hwTelephonyManager);
        return checkResult;
    }

    private void threadSleep(long sleepTime) {
        Log.i(TAG, "threadSleep time:" + sleepTime);
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            Log.e(TAG, "isEsimSwitchSuccess error:InterruptedException");
        }
    }

    private boolean isSupportedEsimCheck() {
        if (!EsimUtil.isOverEmui10()) {
            Log.i(TAG, "emui version unsupported");
            return false;
        }
        if (!isNeedDetectionType()) {
            Log.i(TAG, "detection type unsupported");
            return false;
        }
        if (!checkWifiConnected()) {
            Log.i(TAG, "wifi not connection unsupported");
            return false;
        }
        return true;
    }

    private boolean isNeedDetectionType() {
        // Only flag value 2 is checked; any other value makes startCheck return not applicable.
        return mDetectFlag == 2;
    }

    private boolean checkWifiConnected() {
        // Wi-Fi is required only when the side detection flag equals 5; any other flag passes
        // whatever the network type.
        return Utils.getSideDetectionFlag() != 5
            || Utils.getNetType(mContext) == TYPE_WIFI;
    }

    private boolean isCurrentUseEsim(HwTelephonyManager hwTelephonyManager) {
        boolean isCurrentUseEsim = false;
        try {
            isCurrentUseEsim = hwTelephonyManager.isEuicc(EUICC_TAG);
            Log.i(TAG, "isCurrentUseEsim:" + isCurrentUseEsim);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "judge if is EUICC error.");
        }
        return isCurrentUseEsim;
    }
}
