/*
 * Runs a playback test of the phone's receiver. initData acquires the audio service, requests
 * transient focus and saves the current stream volume and audio mode. getDetectItemList queues one
 * item only when audio, the receiver, the call state and the side-detect switch all allow it.
 * startDetect waits briefly, then routes output to the receiver at maximum volume and loops a clip
 * chosen by language, optionally recording it. onPause puts volume, mode, parameters and
 * speakerphone back and gives up focus, and saveDdtResultSaver turns mCurrentResult into
 * result-saver entries. Every volume, mode and stream call picks music or voice-call by
 * MmiTestHelper.isUseStreamMusic.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.huawei.detectrepair.detectionengine.detections.function.audio.recording.RecordHelper;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.ReceiverView;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This class is to do detect for receiver
 */
public class ReceiverFragment extends CommonStyleBaseFragment {
    private static final String TAG = "ReceiverFragment";

    /**
     * Result codes compared with mCurrentResult in saveCasedResult, which also handles -1 as a
     * separate case.
     */
    private static final int FORCE_FAIL = 4;

    private static final int NOISE = 3;

    private static final int LOW_VOICE = 2;

    private static final int NO_VOICE = 1;

    private static final int NORMAL = 0;

    /**
     * Delay in milliseconds before screen-reader mode stops playback and restores audio: 5000
     * means 5 seconds.
     */
    private static final int MEDIA_PLAY_TIMES = 5000;

    /**
     * Initial capacity only; getDetectItemList adds at most one item.
     */
    private static final int LIST_SIZE = 10;

    /**
     * The only item code getDetectItemList ever adds, and the only one startDetectInner and
     * saveDdtResultSaver act on.
     */
    private static final int DETECT_ITEM_RECEIVER = 11;

    /**
     * Position of the item being played, passed to RecordHelper to name the recording file.
     */
    private int mReceiverDetectionIndex = 0;

    private ArrayList<Integer> mDetectItemList;

    private AudioManager mAudioManager;

    private MediaPlayer mPlayer;

    /**
     * Read in initData and written back in onPause and in the screen-reader stop task.
     */
    private int mPreMediaVolume;

    private int mPreMode;

    /**
     * Speakerphone state read each time startDetectInner runs, so resetAudioParameter can restore
     * it after startPlay turns the speaker off.
     */
    private boolean isSpeakOn;

    private boolean mIsScreenReader = false;

    /**
     * Only a full AUDIOFOCUS_LOSS passes -1 to setState; transient or duck losses are only logged.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener =
            focusChange -> {
                Log.i(TAG, "lost audio focus" + focusChange);
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    setState(-1);
                }
            };

    /**
     * Bound to the main looper; stopDetect clears it, which cancels a startDetectInner still
     * waiting from startDetect.
     */
    private Handler mReceiverTestHandler = new Handler(Looper.getMainLooper());

    @Override
    protected DetectView getDetectView() {
        return new ReceiverView(mContext);
    }

    @Override
    protected void initData() {
        // Quick intelligent detection swaps in a different module name and hides the result.
        setModule("receiver");
        if (DetectHelper.isQuickIntelligentDetection()) {
            setModule("telephone_receiver");
            setIsShowResult(false);
        }
        Object obj = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (obj instanceof AudioManager) {
            mAudioManager = (AudioManager) obj;
        }
        if (!NullUtil.isNull(mAudioManager)) {
            // Focus is requested here and again in startPlay, and abandoned in
            // resetAudioParameter.
            mAudioManager.requestAudioFocus(
                    mAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            // Saved from the same stream that setAudioVolume later changes, so the restore writes
            // back to that stream.
            mPreMediaVolume =
                    mAudioManager.getStreamVolume(
                            MmiTestHelper.isUseStreamMusic()
                                    ? AudioManager.STREAM_MUSIC
                                    : AudioManager.STREAM_VOICE_CALL);
            mPreMode = mAudioManager.getMode();
            Log.i(TAG, "initial data,vol:" + mPreMediaVolume + ",mode:" + mPreMode);
        }

        // Read once and used in startDetect for the delay and in onResume for the announcement;
        // setAccessibilityMediaStop reads the mode again.
        mIsScreenReader = ScreenReaderUtil.getScreenReaderMode(mContext);
        super.initData();
    }

    @Override
    protected int getDetectItemList() {
        // A new list on each call, so calling again cannot queue the item twice.
        mDetectItemList = new ArrayList<>(LIST_SIZE);
        // With no audio service, a no-voice fault is recorded, 3 is passed to setState and nothing
        // is queued.
        if (mAudioManager == null) {
            setNoVoiceFault();
            setState(3);
            return 0;
        }
        if (!AudioUtils.isReceiverExists()) {
            Log.i(TAG, "no receiver");
            errorExit();
            return 0;
        }

        // An ongoing or ringing call ends the test through errorExit with zero items.
        if (isTelephonyCalling()) {
            errorExit();
            return 0;
        }
        // In side detection the test runs only when the MMIReceiverTestSwitch parameter is ok;
        // otherwise 3 goes to setState and nothing is queued.
        if (isSideDetect()) {
            boolean mmiTestSwitch = ParametersUtils.isItemValueOk("MMIReceiverTestSwitch");
            if (!mmiTestSwitch) {
                Log.i(TAG, "detected in auto audio test");
                setState(3);
                return 0;
            }
        }
        mDetectItemList.add(DETECT_ITEM_RECEIVER);
        return mDetectItemList.size();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsScreenReader && DetectHelper.isQuickIntelligentDetection()) {
            ScreenReaderUtil.populateForAnnounce(
                    mContext, getString(R.string.dt_mmi_manual_initial_earpiece));
        }

        // A call found when the fragment resumes passes -1 to setState.
        if (isTelephonyCalling()) {
            setState(-1);
        }
    }

    @Override
    protected void startDetect() {
        // Ends any earlier recording, then waits 1000 ms when a screen reader is on, or 200 ms
        // otherwise, before playing.
        stopRecording();
        mReceiverTestHandler.postDelayed(
                this::startDetectInner, mIsScreenReader ? 1000L : 200L);
    }

    private void startDetectInner() {
        stopPlay();

        if (NullUtil.isNull(mDetectItemList)) {
            return;
        }

        // Index comes from how many items remain: with one item and mRemainderCount 1 the index is
        // 0; with mRemainderCount 0 it is 1, which is out of bounds, so nothing plays.
        final int detectIndex = mDetectItemList.size() - mRemainderCount;
        if (detectIndex < mDetectItemList.size() && detectIndex >= 0) {
            mReceiverDetectionIndex = detectIndex;
        } else {
            Log.e(TAG, "detect index is out of bounds");
            return;
        }
        final int currentDetectItem = mDetectItemList.get(detectIndex);
        if (mAudioManager != null) {
            isSpeakOn = mAudioManager.isSpeakerphoneOn();
        }

        if (currentDetectItem == DETECT_ITEM_RECEIVER) {
            if (mAudioManager != null) {
                // Routes output to the receiver; resetAudioParameter and the screen-reader stop
                // task clear it with mmi_test=off.
                mAudioManager.setParameters("mmi_test=on;output_device=receiver");
            }
            startPlay(getAudioFile());
        } else {
            Log.i(TAG, "currentDetectItem : " + currentDetectItem);
        }
    }

    private void startPlay(int audioFileName) {
        if (mAudioManager == null) {
            return;
        }
        Log.i(TAG, "Enter into startPlay");
        mAudioManager.requestAudioFocus(
                mAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // Speaker off and mode set before the volume is read and raised.
        mAudioManager.setSpeakerphoneOn(false);
        setMode();

        int maxVolume =
                mAudioManager.getStreamMaxVolume(
                        MmiTestHelper.isUseStreamMusic()
                                ? AudioManager.STREAM_MUSIC
                                : AudioManager.STREAM_VOICE_CALL);
        // When this returns, the speaker and mode changes above are already in effect; onPause
        // restores them.
        if (NullUtil.isNull(mDetectItemList)
                || mRemainderCount <= 0
                || mRemainderCount > mDetectItemList.size()) {
            return;
        }
        // Raises the chosen stream to its maximum; initData saved the earlier level.
        setAudioVolume(maxVolume);
        Log.i(TAG, "Mode:" + mAudioManager.getMode());

        AssetFileDescriptor fd = null;
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(
                    (MmiTestHelper.isUseStreamMusic()
                            ? AudioManager.STREAM_MUSIC
                            : AudioManager.STREAM_VOICE_CALL));
            // The descriptor is needed only until setDataSource; finally closes it whether or not
            // prepare succeeds.
            fd = getResources().openRawResourceFd(audioFileName);
            mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // Loops until stopPlay; in screen-reader mode a timer calls it after MEDIA_PLAY_TIMES.
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();
            setAccessibilityMediaStop();
            if (RecordHelper.getInstance().isNeedToRecord(mDetectFlag)) {
                RecordHelper.getInstance()
                        .start(
                                RecordHelper.getReceiverRecordFileName(mReceiverDetectionIndex));
            }
        } catch (IllegalArgumentException e) {
            // Clearing mPlayer on failure turns later stopPlay calls into no-ops.
            mPlayer = null;
        } catch (IOException e) {
            mPlayer = null;
            Log.e(TAG, "inputStream error");
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException ioError) {
                    Log.e(TAG, "inputStream close fail");
                }
            }
        }
    }

    /**
     * Music stream uses MODE_NORMAL; voice-call stream uses MODE_IN_CALL when recording and
     * MODE_IN_COMMUNICATION otherwise. Called only from startPlay after its mAudioManager null
     * check.
     */
    private void setMode() {
        if (MmiTestHelper.isUseStreamMusic()) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            if (RecordHelper.getInstance().isNeedToRecord(mDetectFlag)) {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            } else {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        }
    }

    /**
     * When a screen reader is on, schedules a task that after 5 seconds stops the animation and
     * playback, restores volume and mode, clears mmi_test and changes the title text. new
     * Handler() binds to the calling thread's looper.
     */
    private void setAccessibilityMediaStop() {
        if (ScreenReaderUtil.getScreenReaderMode(mContext)) {
            Handler handler = new Handler();
            handler.postDelayed(
                    () -> {
                        mDetectView.stopAnimation();
                        stopPlay();
                        setAudioVolume(mPreMediaVolume);
                        setAudioMode(mPreMode);
                        if (mAudioManager != null) {
                            mAudioManager.setParameters("mmi_test=off");
                        }
                        TextView title = mDetectView.findViewById(R.id.title_text);
                        title.setText(R.string.dt_mmi_manual_receiver_play_record_barrier_tip);
                    },
                    MEDIA_PLAY_TIMES);
        }
    }

    /**
     * Can be called repeatedly: nulling mPlayer after release means a second call returns early.
     */
    private void stopPlay() {
        Log.i(TAG, "ReceiverActivity stopPlay");
        if (mPlayer == null) {
            return;
        }
        mPlayer.setLooping(false);
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }

    /**
     * Outside side detection the stored langCode preference wins and the system locale is used
     * when it is empty; side detection always uses the locale. Only "zh" picks the Chinese clip:
     * "zh" gives receiver_test_zh, "fr" gives receiver_test_en.
     */
    private int getAudioFile() {
        String language = "";
        if (!isSideDetect()) {
            SharedPreferences sharedPreferences =
                    mContext.getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                language = sharedPreferences.getString("langCode", "");
                if (TextUtils.isEmpty(language)) {
                    language = Locale.getDefault().getLanguage();
                }
            } else {
                language = Locale.getDefault().getLanguage();
            }
        } else {
            language = Locale.getDefault().getLanguage();
        }

        if (!TextUtils.isEmpty(language) && "zh".equals(language)) {
            return R.raw.receiver_test_zh;
        } else {
            return R.raw.receiver_test_en;
        }
    }

    private void setAudioVolume(int volume) {
        if (mAudioManager != null) {
            // FLAG_REMOVE_SOUND_AND_VIBRATE sets the level without a feedback sound or vibration.
            mAudioManager.setStreamVolume(
                    (MmiTestHelper.isUseStreamMusic()
                            ? AudioManager.STREAM_MUSIC
                            : AudioManager.STREAM_VOICE_CALL),
                    volume,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    private void setAudioMode(int mode) {
        if (mAudioManager != null) {
            mAudioManager.setMode(mode);
        }
    }

    /**
     * Runs after AudioUtils.delay; the speakerphone goes back to the value read in
     * startDetectInner, or false if no test started.
     */
    private void resetAudioParameter() {
        if (mAudioManager == null) {
            Log.w(TAG, "setAudioParameter fail");
            return;
        }
        AudioUtils.delay();
        mAudioManager.setParameters("mmi_test=off");
        mAudioManager.setSpeakerphoneOn(isSpeakOn);
        mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
    }

    @Override
    protected void initDdtResultSaver() {}

    @Override
    protected void saveDdtResultSaver() {
        // Only the receiver item saves results, and onDetectFinish still runs when the list is
        // null or empty. An out-of-bounds index returns before onDetectFinish.
        if (mDetectItemList != null && !mDetectItemList.isEmpty()) {
            final int detectIndex = mDetectItemList.size() - mRemainderCount;
            if (detectIndex >= mDetectItemList.size() || detectIndex < 0) {
                Log.e(TAG, "detect index is out of bounds");
                return;
            }
            final int currentDetectItem = mDetectItemList.get(detectIndex);
            if (currentDetectItem == DETECT_ITEM_RECEIVER) {
                saveCasedResult("receiver");
            }
        }
        onDetectFinish();
    }

    private void saveCasedResult(String module) {
        // NORMAL is skipped when the saver's fail-times value is -3, and otherwise records result
        // 0 with a fault id. The fault cases record advice and result 1. No-voice, low-voice and
        // noise also save a ModuleInfo tag, while -1 records only result 1.
        switch (mCurrentResult) {
            case NORMAL:
                if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .getTimesOfFailItem(module)
                        == -3) {
                    break;
                }
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(module, 0);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId(module, "816002007", 0);
                break;
            case NO_VOICE:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(module, "816002003", "516002003", 1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(module, 1);
                mFaultCode = "816002002";
                ModuleInfo.save(new ModuleInfo(null, module, "HW_FAIL"));
                break;
            case LOW_VOICE:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(module, "816002002", "516002002", 1);
                mFaultCode = "816002002";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(module, 1);
                ModuleInfo.save(new ModuleInfo(null, module, "HW_LOW_VOICE"));
                break;
            case NOISE:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(module, "816002001", "516002001", 1);
                mFaultCode = "816002002";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(module, 1);
                ModuleInfo.save(new ModuleInfo(null, module, "HW_NOISE"));
                break;
            case FORCE_FAIL:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(module, "816002009", "516002009", 1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(module, 1);
                break;
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(module, 1);
                break;
            default:
                Log.i(TAG, "currentResult : nothing be cased !");
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the player first, then restores volume and mode, then parameters, speakerphone and
        // focus.
        stopPlay();
        setAudioVolume(mPreMediaVolume);
        setAudioMode(mPreMode);
        resetAudioParameter();
    }

    @Override
    protected void stopDetect() {
        mReceiverTestHandler.removeCallbacksAndMessages(null);
        stopPlay();
        stopRecording();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRecording();
    }

    private void stopRecording() {
        if (RecordHelper.getInstance().isNeedToRecord(mDetectFlag)) {
            RecordHelper.getInstance().stopRecord();
        }
    }

    /**
     * True while off-hook or ringing; false when the telephony service is unavailable.
     */
    private boolean isTelephonyCalling() {
        Object object = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (object instanceof TelephonyManager) {
            TelephonyManager phoneManager = (TelephonyManager) object;
            return phoneManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
                    || phoneManager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
        }
        return false;
    }

    /**
     * Passes -1 to setState and, outside quick detection, finishes the host activity if it is
     * neither finishing nor destroyed.
     */
    private void errorExit() {
        setState(-1);
        if (!DetectHelper.isQuickIntelligentDetection()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    /**
     * Used when there is no audio service; sets mCurrentResult to the NO_VOICE value 1 and records
     * the fault under "receiver".
     */
    private void setNoVoiceFault() {
        mCurrentResult = 1;
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice("receiver", "816002003", "516002003", 1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("receiver", 1);
        mFaultCode = "816002003";
        ModuleInfo.save(new ModuleInfo(null, "receiver", "HW_FAIL"));
    }
}
