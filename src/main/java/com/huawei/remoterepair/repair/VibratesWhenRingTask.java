/*
 * Turns vibrate-on-ring on or off for the SIM slots named in the task data and returns a JSON
 * result that lists each slot's outcome. performRepairTaskResult returns early for a wifi-only
 * tablet or a missing slot list, then takes one of two branches on vibrator support. Without a
 * vibrator, the listed slots are only reported as unsupported. With one, it either writes per-card
 * secure strings (when CommonUtils.isEmuiAbove11x() is true) or reads and writes the system
 * settings vibrate_when_ringing and vibrate_when_ringing2. The target comes from mData.getState(),
 * where 1 means on. The helpers append slot names into the three StringBuffer fields, which
 * generateToJson turns into the returned text.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.utils.DtUtils;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.List;

/**
 * The repair task of vibration when calling
 *
 */
public class VibratesWhenRingTask extends RepairTask {
    private static final String TAG = VibratesWhenRingTask.class.getSimpleName();
    /**
     * Initial capacity for each of the three result buffers; they grow if needed.
     */
    private static final int DEFAULT_BUFFER_SIZE = 128;
    private static final int SINGLE_SIM = 1;
    private static final int DOUBLE_SIM = 2;
    private static final int SIM_SWITCH_OFF = 0;
    private static final int SIM_SWITCH_ON = 1;
    private static final String SIM1_STATE = "SIM1";
    private static final String SIM2_STATE = "SIM2";
    private static final String VIBRATE_TYPE_NULL = "null_vibrator";
    private static final String VIBRATE_TYPE_STANDARD = "standard_vibrator";
    private static final String PHONE_VIBRATOR_CARD1 = "phone_vibrator_card1";
    private static final String PHONE_VIBRATOR_CARD2 = "phone_vibrator_card2";
    /**
     * Slot names such as "SIM1" or "sim2", matched case-insensitively. It is set in
     * performRepairTaskResult before any helper runs, and the helpers read it without a null
     * check.
     */
    private List<String> mSimList;
    /**
     * mSucc holds comma-joined slot names that ended in the requested state. mFail holds
     * comma-joined "slot:code" entries. mUnsupport holds slot names only.
     */
    private StringBuffer mSucc = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mFail = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);

    public VibratesWhenRingTask(Context context, RemoteRepairData data) {
        super(context, data);
        // The base class keeps this preprocessor in its mPreProcessor field.
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    /**
     * do the task
     *
     * @return task running result
     */
    @Override
    protected String performRepairTaskResult() {
        // Returns before any setting is read or written, so no slot appears in the buffers.
        if (DetectUtil.isWifiOnlyTablet(mContext)) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        mSimList = mData.getAssociatedItems();
        // Only null is rejected here. An empty list goes on, only logs errors and yields empty
        // buffers.
        if (mSimList == null) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199202000");
        }

        if (DtUtils.isDeviceSupportVibrator(mContext)) {
            processSupportVibrator();
        } else {
            processUnsupportVibrator();
        }
        // The arguments go in the order fail, success, unsupported, so the buffers must be passed
        // in that order.
        return RepairResultToJsonUtil.generateToJson(mFail.toString(), mSucc.toString(),
            mUnsupport.toString());
    }

    /**
     * A one-item list reports only a recognised SIM1 or SIM2. A two-item list reports "SIM1,SIM2"
     * whatever the items say. Any other size only logs, and mUnsupport stays empty.
     */
    private void processUnsupportVibrator() {
        Log.w(TAG, "unsupport vibrator");
        if (mSimList.size() == SINGLE_SIM) {
            if (SIM1_STATE.equalsIgnoreCase(mSimList.get(0))) {
                mUnsupport = mUnsupport.append(SIM1_STATE);
            } else if (SIM2_STATE.equalsIgnoreCase(mSimList.get(0))) {
                mUnsupport = mUnsupport.append(SIM2_STATE);
            } else {
                Log.e(TAG, "sim state error");
            }
        } else if (mSimList.size() == DOUBLE_SIM) {
            mUnsupport = mUnsupport.append(SIM1_STATE).append(",").append(SIM2_STATE);
        } else {
            Log.e(TAG, "processUnsupportVibrator simlist error");
        }
    }

    private void processSupportVibrator() {
        // The newer branch loops over any number of items. The older branch handles lists of
        // exactly one or two only.
        if (CommonUtils.isEmuiAbove11x()) {
            setVibratorMode();
        } else {
            if (mSimList.size() == SINGLE_SIM) {
                singleSimSetting();
            } else if (mSimList.size() == DOUBLE_SIM) {
                doubleSimSetting();
            } else {
                Log.e(TAG, "processSupportVibrator simlist error");
            }
        }
    }

    /**
     * A null context returns before anything is recorded, so the slot appears in none of the
     * buffers.
     */
    private void singleSimSetting() {
        if (mContext == null) {
            return;
        }
        if (SIM1_STATE.equalsIgnoreCase(mSimList.get(0))) {
            singleSimSettingSimOne();
        } else if (SIM2_STATE.equalsIgnoreCase(mSimList.get(0))) {
            singleSimSettingSimTwo();
        } else {
            Log.e(TAG, "sim list error");
        }

    }

    /**
     * The read defaults to 1, so a missing setting counts as on. For target on, only a value of 0
     * is rewritten to 1; for target off, only a value of 1 is rewritten to 0. Any other value is
     * recorded as success without a write. For example, a stored 2 with target on counts as
     * success. An unchanged slot goes straight into mSucc.
     */
    private void singleSimSettingSimOne() {
        if (mData.getState() == SIM_SWITCH_ON) {
            int vibrateState = Settings.System
                .getInt(mContext.getContentResolver(), "vibrate_when_ringing", SIM_SWITCH_ON);
            if (vibrateState == SIM_SWITCH_OFF) {
                boolean ret =
                    Settings.System.putInt(mContext.getContentResolver(), "vibrate_when_ringing",
                        SIM_SWITCH_ON);
                appendSimState(SIM1_STATE, ret);
            } else {
                mSucc = mSucc.append(SIM1_STATE);
            }
        } else {
            int vibrateState = Settings.System
                .getInt(mContext.getContentResolver(), "vibrate_when_ringing", SIM_SWITCH_ON);
            if (vibrateState == SIM_SWITCH_ON) {
                boolean ret =
                    Settings.System.putInt(mContext.getContentResolver(), "vibrate_when_ringing",
                        SIM_SWITCH_OFF);
                appendSimState(SIM1_STATE, ret);
            } else {
                mSucc = mSucc.append(SIM1_STATE);
            }
        }
    }

    /**
     * Same rules as singleSimSettingSimOne, but on vibrate_when_ringing2 and recorded under SIM2.
     */
    private void singleSimSettingSimTwo() {
        if (mData.getState() == SIM_SWITCH_ON) {
            int vibrateState = Settings.System
                .getInt(mContext.getContentResolver(), "vibrate_when_ringing2", SIM_SWITCH_ON);
            if (vibrateState == SIM_SWITCH_OFF) {
                boolean ret =
                    Settings.System.putInt(mContext.getContentResolver(), "vibrate_when_ringing2",
                        SIM_SWITCH_ON);
                appendSimState(SIM2_STATE, ret);
            } else {
                mSucc = mSucc.append(SIM2_STATE);
            }
        } else {
            int vibrateState = Settings.System
                .getInt(mContext.getContentResolver(), "vibrate_when_ringing2", SIM_SWITCH_ON);
            if (vibrateState == SIM_SWITCH_ON) {
                boolean ret =
                    Settings.System.putInt(mContext.getContentResolver(), "vibrate_when_ringing2",
                        SIM_SWITCH_OFF);
                appendSimState(SIM2_STATE, ret);
            } else {
                mSucc = mSucc.append(SIM2_STATE);
            }
        }
    }

    /**
     * Maps a putInt outcome to the buffers. A stored write appends the bare slot name; a failed
     * write appends "slot:199201000".
     */
    private void appendSimState(String simState, boolean repairResult) {
        if (repairResult) {
            mSucc = mSucc.append(simState);
        } else {
            mFail = mFail.append(simState).append(":")
                .append("199201000");
        }
    }

    /**
     * Only a state of exactly 1 opens both slots. Every other state value closes them.
     */
    private void doubleSimSetting() {
        if (mData.getState() == SIM_SWITCH_ON) {
            // open the two buttons
            openDoubleSim();
        } else {
            closeDoubleSim();
        }
    }

    /**
     * Each slot counts as done if it already reads non-zero or its write succeeds. The four
     * combinations then fill the buffers. For example, if SIM1 succeeds and SIM2's write fails,
     * mSucc gets "SIM1" and mFail gets "SIM2:199201000".
     */
    private void openDoubleSim() {
        if (mContext == null) {
            return;
        }
        boolean sim1Result = false;
        boolean sim2Result = false;
        int vibrateState =
            Settings.System.getInt(mContext.getContentResolver(), "vibrate_when_ringing", SIM_SWITCH_ON);
        if (vibrateState == SIM_SWITCH_OFF) {
            sim1Result = Settings.System
                .putInt(mContext.getContentResolver(), "vibrate_when_ringing", SIM_SWITCH_ON);
        } else {
            sim1Result = true;
        }
        vibrateState =
            Settings.System.getInt(mContext.getContentResolver(), "vibrate_when_ringing2", SIM_SWITCH_ON);
        if (vibrateState == SIM_SWITCH_OFF) {
            sim2Result = Settings.System
                .putInt(mContext.getContentResolver(), "vibrate_when_ringing2", SIM_SWITCH_ON);
        } else {
            sim2Result = true;
        }
        if (sim1Result && sim2Result) {
            mSucc = mSucc.append(SIM1_STATE).append(",").append(SIM2_STATE);
        } else if (sim1Result && !sim2Result) {
            mSucc = mSucc.append(SIM1_STATE);
            mFail = mFail.append(SIM2_STATE).append(":")
                .append("199201000");
        } else if (!sim1Result && sim2Result) {
            mSucc = mSucc.append(SIM2_STATE);
            mFail = mFail.append(SIM1_STATE).append(":")
                .append("199201000");
        } else {
            mFail = mFail.append(SIM1_STATE).append(":")
                .append("199201000").append(",").append(SIM2_STATE).append(":")
                .append("199201000");
        }
    }

    /**
     * Both disable helpers always run, so a failure on SIM1 does not skip SIM2. The outcomes fill
     * the buffers the same way as in openDoubleSim.
     */
    private void closeDoubleSim() {
        if (mContext == null) {
            return;
        }
        boolean sim1Result = disableSimOne();
        boolean sim2Result = disableSimTwo();
        if (sim1Result && sim2Result) {
            mSucc = mSucc.append(SIM1_STATE).append(",").append(SIM2_STATE);
        } else if (sim1Result && !sim2Result) {
            mSucc = mSucc.append(SIM1_STATE);
            mFail = mFail.append(SIM2_STATE).append(":")
                .append("199201000");
        } else if (!sim1Result && sim2Result) {
            mSucc = mSucc.append(SIM2_STATE);
            mFail = mFail.append(SIM1_STATE).append(":")
                .append("199201000");
        } else {
            mFail = mFail.append(SIM1_STATE).append(":")
                .append("199201000").append(",").append(SIM2_STATE)
                .append(":").append("199201000");
        }
    }

    /**
     * Writes 0 when the setting reads as on (or is missing). It returns the write's outcome, or
     * true if the setting was already off.
     */
    private boolean disableSimOne() {
        boolean sim1Result = false;
        int vibrateState =
            Settings.System.getInt(mContext.getContentResolver(), "vibrate_when_ringing", SIM_SWITCH_ON);
        if (vibrateState == SIM_SWITCH_ON) {
            sim1Result = Settings.System
                .putInt(mContext.getContentResolver(), "vibrate_when_ringing", SIM_SWITCH_OFF);
        } else {
            sim1Result = true;
        }
        return sim1Result;
    }

    /**
     * Mirror of disableSimOne for the second slot's setting, vibrate_when_ringing2.
     */
    private boolean disableSimTwo() {
        boolean sim2Result = false;
        int vibrateState =
            Settings.System.getInt(mContext.getContentResolver(), "vibrate_when_ringing2", SIM_SWITCH_ON);
        if (vibrateState == SIM_SWITCH_ON) {
            sim2Result = Settings.System
                .putInt(mContext.getContentResolver(), "vibrate_when_ringing2", SIM_SWITCH_OFF);
        } else {
            sim2Result = true;
        }
        return sim2Result;
    }

    /**
     * Writes the standard or null vibrator type into each listed card's secure key. Every entry is
     * followed by a comma, and the last comma is trimmed afterwards. For example, ["SIM1","SIM2"]
     * with both writes stored makes mSucc "SIM1,SIM2," and then "SIM1,SIM2".
     */
    private void setVibratorMode() {
        boolean repairResult = false;
        // Re-reads the same list as mSimList, and so includes every item, not just one or two.
        List<String> simList = mData.getAssociatedItems();
        for (String simCard : simList) {
            if (SIM1_STATE.equalsIgnoreCase(simCard)) {
                if (mData.getState() == SIM_SWITCH_ON) {
                    repairResult = setSecureValue(PHONE_VIBRATOR_CARD1, VIBRATE_TYPE_STANDARD);
                } else {
                    repairResult = setSecureValue(PHONE_VIBRATOR_CARD1, VIBRATE_TYPE_NULL);
                }
            } else if (SIM2_STATE.equalsIgnoreCase(simCard)) {
                if (mData.getState() == SIM_SWITCH_ON) {
                    repairResult = setSecureValue(PHONE_VIBRATOR_CARD2, VIBRATE_TYPE_STANDARD);
                } else {
                    repairResult = setSecureValue(PHONE_VIBRATOR_CARD2, VIBRATE_TYPE_NULL);
                }
            } else {
                Log.e(TAG, "repair value error");
            }
            if (repairResult) {
                mSucc.append(simCard).append(",");
            } else {
                mFail.append(simCard).append(":")
                    .append("199201000").append(",");
            }
        }
        // Removes only the final separator. A buffer with no comma, such as an empty one, is left
        // unchanged.
        if (mSucc.lastIndexOf(",") > 0) {
            mSucc.deleteCharAt(mSucc.lastIndexOf(","));
        }
        if (mFail.lastIndexOf(",") > 0) {
            mFail.deleteCharAt(mFail.lastIndexOf(","));
        }
    }

    /**
     * Returns the platform's putString outcome: true when the value was stored, false otherwise.
     */
    private boolean setSecureValue(String key, String cardState) {
        return Settings.Secure.putString(mContext.getContentResolver(), key, cardState);
    }

}
