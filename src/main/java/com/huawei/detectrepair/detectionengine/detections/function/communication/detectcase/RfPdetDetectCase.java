package com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.huawei.detectrepair.detectionengine.detections.function.communication.PdetTest;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

/**
 * DetectCase for Pdet
 */
public class RfPdetDetectCase extends DetectCase {
    private static final int LONG_SLEEPING_TIME = 2000;
    private static final int SLEEPING_TIME = 1000;
    int mIsAirplaneModeOn;
    TelephonyManager mTelephonyManager;

    @Override
    public void setUp() {
        /*
         * To check if current is in airplane mode,then set airplane mode on if needed.
         * And then sleep long time to let related services finish their work.
         */
        Log.i("DetectCase", "setUp");
        Object telManager = mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) telManager;
        }
        mIsAirplaneModeOn = Utils.getAirPlaneMode(getContext());
        Log.i("DetectCase", "mIsAirplaneModeOn:" + mIsAirplaneModeOn);
        // Only switches when the mode was off, so tearDown knows from the same saved value whether
        // to undo it.
        if (mIsAirplaneModeOn != 1) {
            Utils.setAirPlaneMode(getContext(), 1);
            try {
                // Gives services two seconds to settle after the radio switch; an interruption is
                // logged and setup carries on.
                Thread.sleep(LONG_SLEEPING_TIME);
            } catch (InterruptedException e) {
                Log.e("DetectCase", "[setUp] InterruptedException");
            }
        }
        super.setUp();
    }

    @Override
    public void tearDown() {
        /*
         * To check if current mode is airplane mode when this case started,
         * if is not, then reset airplane mode off.
         * And then sleep short time to let related services finish their work.
         */
        Log.i("DetectCase", "tearDown");
        // Uses the value saved in setUp, so a device that was already in airplane mode is left as
        // it was.
        if (mIsAirplaneModeOn != 1) {
            Utils.setAirPlaneMode(getContext(), 0);
            try {
                Thread.sleep(SLEEPING_TIME);
            } catch (InterruptedException e) {
                Log.e("DetectCase", "[tearDown] InterruptedException");
            }
        }
        super.tearDown();
    }

    @Override
    public boolean detect(Looper looper) {
        boolean isPass = false;
        int phoneCount = TelephonyUtil.getSimCount(mCtx);
        Log.i("DetectCase", "phone count:" + phoneCount);
        int pdetResult = PdetTest.startPdetTest(mCtx, looper);
        // -1 means the test could not run, and detect returns false. Any other value records the
        // result, which passes only on 0, and detect then returns true even when the check failed.
        if (pdetResult != -1) {
            if (pdetResult == 0) {
                isPass = true;
            }
            Log.i("DetectCase", "test over");
            putDetectResult("rf_pdet_check", isPass);
            isPass = true;
        }
        return isPass;
    }
}
