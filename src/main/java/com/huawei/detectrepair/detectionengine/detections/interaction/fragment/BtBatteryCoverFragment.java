/*
 * Runs the manual battery cover check, driving an LED pattern from the light.json asset through
 * LightPlayer while the user answers whether it worked. initData creates the player and reads its
 * light info once. A fourbt_button4 click, or onDetectDoing with mDetectFlag 0, plays the pattern
 * and starts the view's check, and the Yes/No dialog records mCurrentResult and moves the state.
 * saveDdtResultSaver then maps mCurrentResult to a result value plus fault and advice ids, writes
 * them through the saver for mDetectFlag, stops the light and finishes; the light is also stopped
 * on destroy.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.btbatterycover.BtBatteryCoverView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.light.LightPlayer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Battery cover fragment
 *
 */
public class BtBatteryCoverFragment extends CommonStyleBaseFragment {
    private static final String TAG = "BtBatteryCoverFragment";
    private static final String LED_PLAYER_FILENAME = "light.json";
    private static final String STATUS_NOT_SUPPORT = "not_support";
    private static final String STATUS_ABNORMAL = "abnormal";
    private static final String STATUS_IN_POSITION = "in_position";
    private static final String EMPTY_STRING = "";
    private static final String NORMAL = "normal";
    private static final String MMI_BATTERY_COVER_ABNORMAL_FAULT_ID = "845007004";
    private static final String MMI_BATTERY_COVER_NORMAL_ADVICE_ID = "545007004";
    private static final String MMI_BATTERY_COVER_NOT_SUPPORT_FAULT_ID = "845007005";
    private static final String MMI_BATTERY_COVER_NOT_SUPPORT_ADVICE_ID = "545007005";
    private static final String MMI_BATTERY_COVER_IN_POSITION_FAULT_ID = "845007006";
    private static final String MMI_BATTERY_COVER_IN_POSITION_ADVICE_ID = "545007006";
    private BtBatteryCoverView mBatteryCoverView;
    private LightPlayer.LightInfo mLightInfo;
    private LightPlayer mLightPlayer;

    @Override
    protected DetectView getDetectView() {
        mBatteryCoverView = new BtBatteryCoverView(mContext);
        return mBatteryCoverView;
    }

    @Override
    protected int getInitState() {
        return 1;
    }

    @Override
    protected void onDetectDoing() {
        super.onDetectDoing();
        // Only with mDetectFlag 0 does reaching this state start the light and the check by
        // itself.
        if (mDetectFlag == 0) {
            playSuccess();
            mBatteryCoverView.startCheck();
        }
        return;
    }

    @Override
    protected void initData() {
        setModule("battery_cover");
        // initialSuccess leaves mLightPlayer and mLightInfo null when the light library is
        // unavailable. In that case playSuccess returns false and getFaultOrAdvStringId returns
        // empty ids.
        initialSuccess();
        super.initData();
    }

    @Override
    public void onClick(View view) {
        Log.i(TAG, "onclick");
        setIsShowResult(false);
        // fourbt_button4 restarts the light and the check even if a pattern is already playing,
        // because playSuccess stops it first. fourbt_button2 asks the user for the outcome
        // instead.
        if (view.getId() == R.id.fourbt_button4) {
            boolean isPlayOk = playSuccess();
            Log.d(TAG, "isPlayOk =" + isPlayOk);
            mBatteryCoverView.startCheck();
        } else if (view.getId() == R.id.fourbt_button2) {
            initStartDialog();
        } else {
            super.onClick(view);
        }
    }

    private void initStartDialog() {
        // The dialog cannot be dismissed without choosing: Yes sets result 1 and state 3, and No
        // sets result 2 and state 2.
        new AlertDialog.Builder(BtBatteryCoverFragment.this.getActivity())
                .setMessage(R.string.dt_mmi_manual_initial_bt_battery_cover_select)
                .setPositiveButton(R.string.dt_mmi_manual_yes, (dialog, which) -> {
                    mCurrentResult = 1;
                    setState(3);
                }).setNegativeButton(R.string.dt_mmi_manual_no, (dialog, which) -> {
                    mCurrentResult = 2;
                    setState(2);
                }).setCancelable(false).create().show();
    }

    @Override
    protected void initDdtResultSaver() {
        return;
    }

    @Override
    protected void startDetect() {
        return;
    }

    @Override
    protected void stopDetect() {
        return;
    }

    @Override
    protected void saveDdtResultSaver() {
        Log.d(TAG, "mCurrentResult=" + mCurrentResult);
        // Result 0 saves result 0 with no ids. Result 1 saves result 1 at level 1 with ids taken
        // from the light status. Result 2 saves result 0, with ids only when mDetectFlag is
        // non-zero. Any other value saves nothing.
        switch (mCurrentResult) {
            case 0:
                saveResult(0, EMPTY_STRING, EMPTY_STRING, 0);
                break;
            case 1:
                saveResult(1, getFaultOrAdvStringId(true), getFaultOrAdvStringId(false), 1);
                break;
            case 2:
                String faultId;
                String adviceId;
                faultId = EMPTY_STRING;
                adviceId = EMPTY_STRING;
                if (mDetectFlag != 0) {
                    faultId = "845007007";
                    adviceId = "545007007";
                }
                saveResult(0, faultId, adviceId, 0);
                break;
            default:
                break;
        }
        // The light is stopped and detection finished for every mCurrentResult, including values
        // the switch ignores.
        stop();
        onDetectFinish();
    }

    private void stop() {
        // Stop lightPlayer
        if (mLightPlayer != null && mLightPlayer.isPlaying()) {
            mLightPlayer.stop();
        }
    }

    private boolean playSuccess() {
        if (mLightPlayer == null || mContext == null) {
            Log.e(TAG, "playSuccess is null");
            return false;
        }
        // Any pattern already running is stopped before the new wave is loaded.
        stop();
        LightPlayer.LightAttributes attributes = new LightPlayer.LightAttributes();
        boolean playOk = false;
        AssetManager manager = mContext.getApplicationContext().getAssets();
        // The asset stream is closed when the block ends; a failure opening it returns false
        // without playing.
        try (InputStream stream = manager.open(LED_PLAYER_FILENAME)) {
            attributes.setUsage(AudioAttributes.USAGE_ALARM);
            playOk = mLightPlayer.setLightWave(attributes, stream);
        } catch (IOException e) {
            Log.e(TAG, "json error");
            return false;
        }
        // A rejected wave returns false. An accepted one loops until stop(), and the returned
        // value reflects whether playback actually began.
        if (playOk) {
            mLightPlayer.setLooping(true);
            mLightPlayer.play();
            return mLightPlayer.isPlaying();
        }
        return false;
    }

    private void saveResult(int result, String faultStrId,
            String advISTrId, int datumLevel) {
        Log.i(TAG, "result =" + result + " faultId =" + faultStrId + "adviceId =" + advISTrId);
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        // The fault and advice entry is added only when at least one id is non-empty; for example,
        // case 0 records only the test result.
        if (!EMPTY_STRING.equals(faultStrId) || !EMPTY_STRING.equals(advISTrId)) {
            saver.addFaultAdvice("battery_cover", faultStrId,
                    advISTrId, datumLevel);
        }
        saver.updateResultOfTestItem("battery_cover", result, true);
    }

    /**
     * Get fault id or advice id
     *
     * @param isFaultId is true to return fault,else to return advice
     * @return fault id or advice id
     */
    private String getFaultOrAdvStringId(boolean isFaultId) {
        // Without light info both ids are empty, so saveResult skips the fault entry. A null or
        // unknown status is treated like abnormal: the abnormal fault id with the normal advice
        // id. not_support and in_position have their own pairs.
        if (mLightInfo == null) {
            return EMPTY_STRING;
        }
        String str = mLightInfo.getStatus();
        Log.d(TAG, "status=" + str);
        if (str == null) {
            return isFaultId ? MMI_BATTERY_COVER_ABNORMAL_FAULT_ID
                    : MMI_BATTERY_COVER_NORMAL_ADVICE_ID;
        }
        switch (str) {
            case STATUS_NOT_SUPPORT:
                return isFaultId ? MMI_BATTERY_COVER_NOT_SUPPORT_FAULT_ID
                        : MMI_BATTERY_COVER_NOT_SUPPORT_ADVICE_ID;
            case STATUS_IN_POSITION:
                return isFaultId ? MMI_BATTERY_COVER_IN_POSITION_FAULT_ID
                        : MMI_BATTERY_COVER_IN_POSITION_ADVICE_ID;
            case STATUS_ABNORMAL:
                return isFaultId ? MMI_BATTERY_COVER_ABNORMAL_FAULT_ID
                        : MMI_BATTERY_COVER_NORMAL_ADVICE_ID;
            default:
                return isFaultId ? MMI_BATTERY_COVER_ABNORMAL_FAULT_ID
                        : MMI_BATTERY_COVER_NORMAL_ADVICE_ID;
        }
    }

    private void initialSuccess() {
        // Construction can fail with a linkage error when the light classes or methods are missing
        // at runtime; the error is logged and the player stays null.
        try {
            mLightPlayer = new LightPlayer(mContext);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "NoClassDefFoundError mLightPlayer");
        }
        if (mLightPlayer == null) {
            return;
        }
        mLightInfo = mLightPlayer.getAllLights();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
    }
}
