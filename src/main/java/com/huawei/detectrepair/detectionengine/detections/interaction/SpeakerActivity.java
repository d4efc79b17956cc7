/*
 * Runs the manual speaker test: it reads the device's speaker list from an audio parameter, plays
 * a looping test sound through each speaker in turn, and records the result the user picks for
 * each one. getDetectItemList calls init, which builds mSpeakerList; its return value becomes the
 * item count. Each changeToDetectingViewImp call advances mCurrentDetectIndex. startDetect then
 * reaches startPlayAudio through two delayed posts. onStateChanged stores the chosen result code
 * and fault/advice ids on the current SpeakerBean. saveDdtResultSaver later reports either
 * per-speaker or aggregated results, and onPause restores the saved media volume and switches the
 * audio test mode off.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.huawei.detectrepair.detectionengine.detections.function.audio.recording.RecordHelper;
import com.huawei.detectrepair.detectionengine.detections.interaction.speaker.FaultBean;
import com.huawei.detectrepair.detectionengine.detections.interaction.speaker.SpeakerBean;
import com.huawei.detectrepair.detectionengine.detections.interaction.speaker.SpeakerRecyclerAdapter;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Inherited fields such as mState, mCurrentResult, mRemainderCount, mDetectSize, mDetectFlag and
 * mHandler drive the flow here alongside the fields declared below.
 */
public class SpeakerActivity extends CommonStyleBaseActivity {
    /**
     * Only the initial capacity of mSpeakerList; the list grows past ten if the audio parameter
     * lists more devices.
     */
    private static final int LIST_SIZE = 10;
    private static final int RESULT_STRING_BUILD_CAPACITY = 30;

    /**
     * Result codes compared with mCurrentResult and each SpeakerBean's detect result;
     * setResultButtonContent also uses them as keys into mResultStrings.
     */
    private static final int RESULT_NORMAL = 1;

    private static final int RESULT_NOISE = 3;

    private static final int RESULT_NO_VOICE = 4;

    private static final int RESULT_TOO_LOW_VOICE = 6;

    private static final String TAG = "SpeakerActivity";

    /**
     * Means "no speaker started yet"; the first changeToDetectingViewImp call raises it to 0, and
     * resetDetectState puts it back.
     */
    private static final int DEFAULT_DETECT_INDEX = -1;

    private static final String SPEAKER_TEST_CONTENT = "speaker_test_content";

    private static final String COMMA_SEPARATOR = ",";

    private static final String SINGLE_SPACE = " ";

    private static final String EMPTY_STRING = "";

    private static final int NULL_SPEAKER_COUNT = 0;

    private static final int ONE_SPEAKER_COUNT = 1;

    private static final int DUAL_SPEAKER = 2;

    private static final int FOUR_SPEAKER_COUNT = 4;

    private static final int STRING_INDEX_ONE = 1;

    private static final int STRING_INDEX_TOW = 2;

    /**
     * Same value as DEFAULT_DETECT_INDEX; it serves as an index sentinel and also as the "nothing
     * tested" aggregate from getAllItemState.
     */
    private static final int SPEAKER_UNDETECT = -1;

    /**
     * Created only in startPlayAudio and released and nulled in stopPlayAudio, so a non-null value
     * means a player is live.
     */
    private MediaPlayer mMediaPlayer;

    private AudioManager mAudioManager;

    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

    /**
     * Rebuilt by init and handed to SpeakerRecyclerAdapter in setGridLayout, so changing a bean's
     * state and calling notifyDataSetChanged redraws the grid.
     */
    private List<SpeakerBean> mSpeakerList = new ArrayList<>(LIST_SIZE);

    /**
     * The speaker being played; startPlayAudio reads its audio parameter, and getDialogContent
     * also reassigns it.
     */
    private SpeakerBean mSpeakerBean;

    /**
     * Runs the delayed playback posts and the screen-reader stop message; stopDetect clears
     * everything queued on it.
     */
    private Handler mSpeakerHandler = new SpeakerHandler(this);

    private int mCurrentDetectIndex = DEFAULT_DETECT_INDEX;

    /**
     * Number of comma-separated entries parsed by init; it stays 1 until init runs.
     */
    private int mTotalNum = 1;

    private static final int STOP_AUDIO_DELAYED_WHAT = 1;

    /**
     * Screen-reader playback length in ms; playAudio adds the 400 ms start delay, so the stop
     * message fires after 5400 ms.
     */
    private static final int MEDIA_PLAY_TIMES = 5000;

    /**
     * Set by startDetect and cleared on reset; while it is true, back navigation shows a
     * confirmation dialog and onResume rewinds the test.
     */
    private boolean mIsStartDetect = false;

    /**
     * Cleared by saveSideDetectionResult when any speaker has a faulty result; a pass is reported
     * only while it stays true.
     */
    private boolean mIsSuccessResult = true;

    private AlertDialog mBackAlertDialog;

    private SpeakerRecyclerAdapter mSpeakerListAdapter;

    private List<FaultBean> mFaultList;

    /**
     * Music stream volume captured in initExtra; startPlayAudio forces the maximum, and onPause
     * writes this value back.
     */
    private int mPreMediaVolume;

    private int mPreMode;

    @Override
    protected void initExtra() {
        Object service = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (service instanceof AudioManager) {
            mAudioManager = (AudioManager) service;
        }
        if (!NullUtil.isNull(mAudioManager)) {
            mAudioFocusChangeListener = focusChange -> {
                // Only a permanent focus loss ends the test with -1; transient losses are ignored.
                if (AudioManager.AUDIOFOCUS_LOSS == focusChange) {
                    setState(-1);
                }
            };
            mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            mPreMediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mPreMode = mAudioManager.getMode();
            Log.i(TAG,
                "init data,vol:" + mPreMediaVolume + ",mode:" + mPreMode);
        } else {
            setState(-1);
        }

        // Press-in-progress start is enabled only in the default detect mode.
        setNeedPressInProgressStart(DetectHelper.isDefaultDetectMode());

        super.initExtra();
    }

    @Override
    protected void setResultButtonContent() {
        // Binds four button positions to result codes and labels; mResultStrings is keyed by
        // result code, which getDisplayResult relies on when it looks up labels by a bean's detect
        // result.
        setResourceAlight(1, RESULT_NORMAL, R.string.dt_mmi_manual_normal);
        setResourceAlight(2, RESULT_NOISE, R.string.dt_mmi_manual_noisy);
        setResourceAlight(3, RESULT_TOO_LOW_VOICE, R.string.dt_mmi_manual_too_small);
        setResourceAlight(4, RESULT_NO_VOICE, R.string.dt_mmi_manual_nosound);
        setDetectResultButton(mResultStrings.get(RESULT_NORMAL), mResultStrings.get(RESULT_NOISE),
            mResultStrings.get(RESULT_TOO_LOW_VOICE), mResultStrings.get(RESULT_NO_VOICE),
            0);
    }

    @Override
    protected int getAppbarPatternTextId() {
        return R.string.dt_mmi_manual_title_speaker;
    }

    @Override
    protected void changeToPassView() {
        // In quick or intelligent detection the pass, fail and notice views are left unchanged by
        // these three overrides.
        if (isQuickIntelligentDetection()) {
            return;
        }
        super.changeToPassView();
    }

    @Override
    protected void changeToFailView() {
        if (isQuickIntelligentDetection()) {
            return;
        }
        super.changeToFailView();
    }

    @Override
    protected void changeNoticeText() {
        if (isQuickIntelligentDetection()) {
            return;
        }

        super.changeNoticeText();
    }

    private boolean isAutoPlayDetect() {
        // True for side detection (DDT) or self detection (mDetectFlag 0); these modes auto-play
        // and use their own result saving.
        return isTestFromDdt() || isSelfDetect();
    }

    private void startDetectInner() {
        // While a call is active, the user sees a toast and no sound is played, so the speaker
        // state stays unchanged.
        if (MmiTestHelper.isPhoneInUse(this)) {
            // 电话占用，提示后不播放音频
            Toast.makeText(mContext, R.string.dt_mmi_unable_record_toast, Toast.LENGTH_SHORT)
                .show();
            return;
        }
        playAudio();
    }

    private void playAudio() {
        // Releasing any previous player first keeps two speakers from ever sounding at once.
        stopPlayAudio();
        // 音频管理为空，按异常处理
        if (NullUtil.isNull(mAudioManager)) {
            setState(-1);
            return;
        }
        // Blocks both the -1 index before the first speaker and an index past the last speaker.
        if (mCurrentDetectIndex >= mSpeakerList.size()
            || mCurrentDetectIndex == DEFAULT_DETECT_INDEX) {
            return;
        }

        Log.i(TAG, "set spk parameter");
        // Focus is requested again for each speaker because resetAudioManager may have abandoned
        // it.
        mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mSpeakerBean = mSpeakerList.get(mCurrentDetectIndex);
        if (NullUtil.isNull(mSpeakerBean)) {
            return;
        }
        // 延时400ms后再播放音频
        mSpeakerHandler.postDelayed(this::startPlayAudio, 400);
        // With a screen reader, the STOP_AUDIO_DELAYED_WHAT message stops the looped sound after
        // MEDIA_PLAY_TIMES, since the sound otherwise loops.
        if (ScreenReaderUtil.getScreenReaderMode(this)) {
            mSpeakerHandler.sendEmptyMessageDelayed(STOP_AUDIO_DELAYED_WHAT, MEDIA_PLAY_TIMES + 400);
        }
    }

    private void setAudioVolume(int volume) {
        if (mAudioManager != null) {
            // FLAG_REMOVE_SOUND_AND_VIBRATE keeps the volume change from playing its own feedback
            // sound over the test tone.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    private void setAccessibilityMediaStop() {
        // Screen-reader timeout path: stops the animation and player, leaves the audio test mode
        // and shows the tip and notice texts.
        stopAnimation();
        stopPlayAudio();
        resetAudioManager();
        setText(R.string.dt_mmi_manual_speaker_play_record_barrier_tip,
            R.string.dt_mmi_manual_speaker_notice);
    }

    private void stopPlayAudio() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void startPlayAudio() {
        // The parameter has the form "mmi_test=on;output_device=<entry>", as built in init, and
        // routes the sound to the chosen speaker before playback.
        mAudioManager.setParameters(mSpeakerBean.getParameter());

        // 获取最大音量值
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.i(TAG, "max volume=" + maxVolume + " mPreMediaVolume=" + mPreMediaVolume);
        // Music volume is forced to the maximum for the test; onPause restores mPreMediaVolume.
        setAudioVolume(maxVolume);
        mMediaPlayer = MediaPlayer.create(mContext, R.raw.speaker_test);
        // If the player cannot be created, the speaker is never marked as playing (state 1).
        if (NullUtil.isNull(mMediaPlayer)) {
            return;
        }
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(true);
        // 非第一个喇叭时延时1s再开始播放
        if (mCurrentDetectIndex != 0) {
            mHandler.postDelayed(() -> {
                // The player may have been released by stopPlayAudio during the 1 s wait, hence
                // the null check.
                if (!NullUtil.isNull(mMediaPlayer)) {
                    mMediaPlayer.start();
                }
                notifyDataSetChanged(1);
            }, 1000);
        } else {
            mMediaPlayer.start();
            notifyDataSetChanged(1);
        }
    }

    /**
     * Writes the state to the bean at mCurrentDetectIndex and redraws the grid; nothing happens
     * for a single speaker, because the adapter is only created by setGridLayout when mTotalNum >
     * 1.
     */
    private void notifyDataSetChanged(int state) {
        if (!NullUtil.isNull(mSpeakerList) && !NullUtil.isNull(mSpeakerListAdapter)
            && mCurrentDetectIndex < mSpeakerList.size()) {
            if (mCurrentDetectIndex != DEFAULT_DETECT_INDEX) {
                SpeakerBean bean = mSpeakerList.get(mCurrentDetectIndex);
                if (NullUtil.isNull(bean)) {
                    return;
                }
                bean.setSpeakerState(state);
                mSpeakerListAdapter.notifyDataSetChanged();
            }
        }
    }

    private boolean isSelfDetect() {
        return mDetectFlag == 0;
    }

    @Override
    protected void onResume() {
        // 检测中重新回到页面时重置检测状态
        if (!mIsFirstResume && isAutoPlayDetect() && mIsStartDetect) {
            setState(0);
            resetDetectState();
        }
        // 检测过程中电话打进来，展示异常
        if (MmiTestHelper.isPhoneInUse(this)) {
            setState(-1);
        }
        super.onResume();
    }

    @Override
    protected boolean isFinishImmediately() {
        // Outside DDT and self detection the activity finishes at once.
        return !isAutoPlayDetect();
    }

    @Override
    protected boolean isStartImmediately() {
        // Starts without a tap only for auto-play quick/intelligent runs not opened from the
        // support service; stopDetect also uses this to decide whether to keep mIsStartDetect.
        return isAutoPlayDetect() && isQuickIntelligentDetection()
            && !isStartFromSupportService();
    }

    @Override
    protected void onStateChanged() {
        // Bean states mirror mState: 0 from the detecting view, 1 while playing, then 2 or 3 once
        // a result is chosen.
        switch (mState) {
            case 0:
                resetDetectState();
                break;
            case 3:
                saveSpeakStateAndResult(mState);
                notifyDataSetChanged(3);
                break;
            case 2:
                saveSpeakStateAndResult(mState);
                // 当前为最后一项，且有喇叭处于状态3时，提前进行结果判定
                if (isLastItem() && getAllItemState() == 3) {
                    setState(3);
                    notifyDataSetChanged(2);
                    return;
                }
                notifyDataSetChanged(2);
                break;
            default:
                Log.i(TAG, "nothing be cased: " + mState);
                break;
        }
        super.onStateChanged();
    }

    private boolean isLastItem() {
        // mRemainderCount counts the items still to run; resetDetectState sets it to mDetectSize.
        return mRemainderCount <= 1;
    }

    private void saveSpeakStateAndResult(int state) {
        // 根据当前检测索引值更新当前检测结果
        if (mCurrentDetectIndex < mSpeakerList.size()
            && mCurrentDetectIndex != SPEAKER_UNDETECT) {
            SpeakerBean bean = mSpeakerList.get(mCurrentDetectIndex);
            if (NullUtil.isNull(bean)) {
                return;
            }
            // mCurrentResult holds the code of the result button last chosen, e.g. RESULT_NOISE
            // (3).
            bean.setDetectResult(mCurrentResult);
            bean.setSpeakerState(state);
            saveFaultAndAdvice(bean);
            Log.i(TAG, "saveSpeakStateAndResult: " + state);
        }
    }

    /**
     * Maps the current speaker to an entry of the fault list: a single speaker uses entry 0,
     * several speakers use index + 1, and a two-speaker phone uses (size - total) + index.
     * Example: list size 5 on a dual phone gives entries 3 and 4. With three speakers, speaker 1
     * uses entry 2.
     */
    private void saveFaultAndAdvice(SpeakerBean bean) {
        int size = mFaultList.size();
        // The raw index must already be below the list size, even before it is shifted.
        if (mCurrentDetectIndex != SPEAKER_UNDETECT && mCurrentDetectIndex < size) {
            int index = mCurrentDetectIndex;
            if (mTotalNum > 1) {
                index += 1;
            }
            if (isDualSpeaker()) {
                index = (size - mTotalNum) + mCurrentDetectIndex;
            }
            if (index < 0 || index >= size) {
                return;
            }
            FaultBean faultBean = mFaultList.get(index);
            if (NullUtil.isNull(faultBean)) {
                return;
            }
            if (mCurrentResult == RESULT_NOISE) {
                bean.setFaultId(faultBean.getNoiseFaultId());
                bean.setAdviceId(faultBean.getNoiseAdviceId());
            } else if (mCurrentResult == RESULT_TOO_LOW_VOICE) {
                bean.setFaultId(faultBean.getLowVoiceFaultId());
                bean.setAdviceId(faultBean.getLowVoiceAdviceId());
            } else {
                bean.setFaultId(faultBean.getNoVoiceFaultId());
                bean.setAdviceId(faultBean.getNoVoiceAdviceId());
            }
        }
    }

    private void resetDetectState() {
        // Restores the item count, returns the index to -1 so the next detecting view starts at
        // speaker 0, and clears every bean to state 0.
        mRemainderCount = mDetectSize;
        mCurrentDetectIndex = DEFAULT_DETECT_INDEX;
        mIsStartDetect = false;
        if (!NullUtil.isNull(mBackAlertDialog) && mBackAlertDialog.isShowing()) {
            mBackAlertDialog.hide();
        }
        for (SpeakerBean bean : mSpeakerList) {
            bean.setSpeakerState(0);
        }
        if (mSpeakerListAdapter != null) {
            // Drops the second layout that updateGridLayout turns on for more than four speakers.
            mSpeakerListAdapter.setIsShowSecondLayout(false);
            mSpeakerListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getDetectItemList() {
        Log.i(TAG, "getDetectItemList");
        if (NullUtil.isNull(mAudioManager)) {
            return NULL_SPEAKER_COUNT;
        }
        // The platform answers this key with a comma-separated list of output devices, one entry
        // per speaker.
        String speakerkNumStr = mAudioManager.getParameters(SPEAKER_TEST_CONTENT);
        Log.i(TAG, "speakerkNumStr:" + speakerkNumStr);
        if (MmiTestHelper.isPhoneInUse(this)) {
            errorExit();
            return NULL_SPEAKER_COUNT;
        }
        mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // spk数量初始化
        init(speakerkNumStr);
        // A single speaker keeps the circular progress view; only two or more get the two-column
        // grid.
        if (mTotalNum > ONE_SPEAKER_COUNT) {
            // 仅多喇叭时展示表格
            setGridLayout();
        }
        return mTotalNum;
    }

    private void init(String content) {
        mSpeakerList.clear();
        // Example: "a,b,c" gives three beans titled with 1, 2 and 3 and parameters
        // "mmi_test=on;output_device=a" and so on. An empty string splits into one empty entry, so
        // mTotalNum is 1 and the default "speaker" device is used.
        String[] items = content.split(COMMA_SEPARATOR);
        mTotalNum = items.length;
        for (int i = 0; i < mTotalNum; ++i) {
            String item = items[i];
            Log.i(TAG, "initPara: " + item);
            if (mTotalNum == ONE_SPEAKER_COUNT) {
                if (TextUtils.isEmpty(content)) {
                    addDefaultSpeaker();
                } else {
                    mSpeakerList.add(new SpeakerBean(
                        getString(R.string.dt_mmi_manual_title_speaker),
                        "mmi_test=on;output_device=" + item));
                }
            } else {
                mSpeakerList.add(new SpeakerBean(
                    getString(R.string.dt_mmi_manual_detect_speaker_title, String.valueOf(i + 1)),
                    "mmi_test=on;output_device=" + item));
            }
        }

        // 获取spk参数失败，添加默认spk
        if (TextUtils.isEmpty(content) && NullUtil.isNull(mSpeakerList)) {
            addDefaultSpeaker();
        }

        // 双喇叭手机设备，重命名为上、下扬声器
        if (isDualSpeaker()) {
            mSpeakerList.get(NULL_SPEAKER_COUNT).setSpeakerName(
                getString(R.string.dt_mmi_manual_single_speaker_top_title));
            mSpeakerList.get(1).setSpeakerName(
                getString(R.string.dt_mmi_manual_single_speaker_bottom_title));
        }
        // Loaded after the beans so saveFaultAndAdvice can index it by speaker.
        mFaultList = MmiTestHelper.getFaultList(this);
    }

    private boolean isDualSpeaker() {
        // Requires both a phone platform and exactly two beans; the fault-list offset, the names
        // and the exit dialog text all depend on it.
        return PlatformUtils.isPhone() && mSpeakerList.size() == DUAL_SPEAKER;
    }

    private void addDefaultSpeaker() {
        mSpeakerList.add(new SpeakerBean(getString(R.string.dt_mmi_manual_title_speaker),
            "mmi_test=on;output_device=speaker"));
    }

    private void errorExit() {
        // The -1 state is always set; the activity stays open only in quick or intelligent
        // detection.
        setState(-1);
        if (DetectHelper.isQuickIntelligentDetection()) {
            return;
        }
        finish();
    }

    @Override
    protected void saveDdtResultSaver() {
        // Side detection reports each speaker's own fault ids; self detection reports one
        // aggregated result with fixed ids.
        if (isTestFromDdt()) {
            saveSideDetectionResult();
        } else {
            saveSelfDetectionResult();
        }
    }

    /**
     * State -1 is reported as -1 with nothing else. Each faulty speaker reports 1 and adds its own
     * fault and advice ids, so two faulty speakers add two entries. 0 is reported only when no
     * speaker failed and the list is not empty.
     */
    private void saveSideDetectionResult() {
        // 状态为-1时直接上报结果
        if (mState == -1) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem
                ("speaker",
                -1);
            return;
        }
        if (NullUtil.isNull(mSpeakerList)) {
            return;
        }
        for (SpeakerBean bean : mSpeakerList) {
            if (bean.getDetectResult() == RESULT_TOO_LOW_VOICE
                || bean.getDetectResult() == RESULT_NO_VOICE
                || bean.getDetectResult() == RESULT_NOISE) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("speaker",
                        1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("speaker", bean.getFaultId(),
                        bean.getAdviceId(), 1);
                mIsSuccessResult = false;
            }
        }
        int size = mSpeakerList.size();
        if (mIsSuccessResult && size > 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem
                ("speaker",
                0);
        }
    }

    /**
     * Faulty aggregates report 1 with one fixed fault/advice id pair; a normal aggregate writes
     * nothing and only logs a warning.
     */
    private void saveSelfDetectionResult() {
        int result = getSelfDetectionResult();
        if (result == RESULT_TOO_LOW_VOICE || result == RESULT_NO_VOICE
            || result == RESULT_NOISE) {
            DetectResultSaverFactory.getDetectResultSaver(
                mDetectFlag).updateResultOfTestItem(
                "speaker", 1);
            String fid = "816001003";
            String advice = "516001003";
            DetectResultSaverFactory.getDetectResultSaver(
                mDetectFlag).addFaultAdvice(
                "speaker", fid, advice, 1);
        } else {
            Log.w(TAG, "quick detect result error: " + result);
        }
    }

    /**
     * Folds per-speaker codes in list order, so the outcome depends on order: [no voice, too low]
     * gives no voice, [noise, too low] gives too low, and [no voice, noise] gives noise. An empty
     * list falls back to mCurrentResult.
     */
    private int getSelfDetectionResult() {
        if (mSpeakerList == null || mSpeakerList.isEmpty()) {
            return mCurrentResult;
        }

        int result = RESULT_NORMAL;
        for (SpeakerBean bean : mSpeakerList) {
            if (bean.getDetectResult() == RESULT_TOO_LOW_VOICE && result != RESULT_NO_VOICE) {
                result = RESULT_TOO_LOW_VOICE;
            } else if (bean.getDetectResult() == RESULT_NO_VOICE) {
                result = RESULT_NO_VOICE;
            } else if (bean.getDetectResult() == RESULT_NOISE) {
                result = RESULT_NOISE;
            } else {
                Log.i(TAG, "ignore result: " + bean.getDetectResult());
            }
        }
        return result;
    }

    @Override
    protected void changeToReadyViewImp() {
        changeDetectionReadyView();
    }

    /**
     * Shows the notice, the circle and the speaker image and hides the per-speaker result text and
     * the grid, so a retry starts from a clean ready screen.
     */
    private void changeDetectionReadyView() {
        showNoticeTextView();
        mCircleFrame.setVisibility(View.VISIBLE);
        View view = findViewById(R.id.result_detail_text);
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
        hideGridLayout();
        setImageRes(R.drawable.dt_ic_speaker);

        // 首次进入快检或智能检测且非卡片拉起时，不设置标题和按钮
        if (isQuickIntelligentDetection() && mIsFirstResume && !isStartFromSupportService()) {
            return;
        }
        mTitleTextView.setGravity(Gravity.CENTER);
        // 快检、智能检测或sideDetect时显示开始检测按钮
        if (isQuickIntelligentDetection() || isTestFromDdt()) {
            setText(R.string.dt_mmi_manual_speaker_start_detect_title, 0);
            setHorizontalButton(0, 0,
                0, 0, R.string.start_check);
            mTouchNotice.setVisibility(View.GONE);
        } else {
            setText(R.string.dt_mmi_manual_speaker_start_detect_title_1, 0);
            setHorizontalButton(0, 0,
                0, 0, 0);
        }
        setBottomArea(1);
        hideGridLayout();
    }

    private void showNoticeTextView() {
        mNoticeTextView.setVisibility(View.VISIBLE);
        mNoticeTextView.setGravity(Gravity.CENTER);
        mNoticeTextView.setText(R.string.dt_mmi_manual_speaker_notice);
    }

    @Override
    protected void changeToDetectingViewImp() {
        // Each call moves to the next speaker, e.g. -1 becomes 0 on the first call; after the last
        // speaker the index goes past the end and the view is left alone.
        mCurrentDetectIndex++;
        // 未越界说明需要进行测试，否则测试完成
        if (mCurrentDetectIndex < mSpeakerList.size()
            && mCurrentDetectIndex != DEFAULT_DETECT_INDEX) {
            mSpeakerBean = mSpeakerList.get(mCurrentDetectIndex);
            if (NullUtil.isNull(mSpeakerBean)) {
                return;
            }
            // 单个扬声器在mCircleFrame上进行圆环进度条展示
            // 多个扬声器在mCircleMoreItemLayout上进行列表进度条展示
            if (mTotalNum > 1) {
                mCircleFrame.setVisibility(View.GONE);
            }
            mTitleTextView.setGravity(Gravity.CENTER);
            // 超过4个喇叭时，检测到第5个喇叭切换表格显示
            if (mDetectSize > FOUR_SPEAKER_COUNT && mCurrentDetectIndex == FOUR_SPEAKER_COUNT) {
                updateGridLayout();
            }
            showGridLayout();
            setText(mTitleTextView, getString(R.string.dt_mmi_manual_speaker_doing_title));
            showNoticeTextView();
            setBottomArea(0);

            // The bottom area switches from 0 to 2 after 2000 ms; stopDetect cancels this post if
            // the test stops first.
            mSpeakerHandler.postDelayed(() -> setBottomArea(2), 2000);
            notifyDataSetChanged(0);
        }
    }

    /**
     * Marks the first bean as state 1 and turns on the adapter's second layout, then redraws; it
     * does nothing without an adapter or with an empty list.
     */
    private void updateGridLayout() {
        if (mSpeakerListAdapter != null) {
            if (mSpeakerList.size() < 1) {
                return;
            }
            SpeakerBean bean = mSpeakerList.get(0);
            if (NullUtil.isNull(bean)) {
                return;
            }
            bean.setSpeakerState(1);
            mSpeakerListAdapter.setIsShowSecondLayout(true);
            mSpeakerListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void changeToDetectSuccImp() {
        // 快检、智能检测或sideDetect时，检测成功不展示文字
        if (isQuickIntelligentDetection() || isTestFromDdt()) {
            return;
        }
        // Self detection also hides the result text and the grid; other modes keep the grid
        // visible.
        if (isSelfDetect()) {
            mResultText.setVisibility(View.GONE);
            setBottomArea(1);
            setHorizontalButton(0, 0,
                R.string.dt_mmi_tryagain1, 0);
            setText(0, R.string.dt_mmi_remarks);
            setImageRes(R.drawable.dt_ic_noproplem);
            hideGridLayout();
            return;
        }

        setImageRes(R.drawable.dt_ic_noproplem);
        setBottomArea(1);
        setHorizontalButton(0, 0,
            R.string.dt_mmi_tryagain1, 0);
        setText(0, R.string.dt_mmi_remarks);
    }

    @Override
    protected void changeToDetectFailImp() {
        // 快检、智能检测或sideDetect时，检测失败仅展示结果文字
        if (isQuickIntelligentDetection() || isTestFromDdt()) {
            // In these modes only the faulty text is set; buttons and images stay unchanged.
            mResultText.setText(R.string.dt_mmi_manual_finish_faulty);
            return;
        }
        if (isSelfDetect()) {
            mResultText.setVisibility(View.GONE);
            // Lists each speaker's chosen result on its own line in the detail view.
            setText((TextView) findViewById(R.id.result_detail_text), getDisplayResult());
            mCircleFrame.setVisibility(View.GONE);
            setBottomArea(1);
            setHorizontalButton(0, 0,
                R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
            // The fail string is formatted with the integers 1 and 2 in English locale.
            setAdvice(String.format(Locale.ENGLISH,
                getString(R.string.dt_mmi_fail), STRING_INDEX_ONE, STRING_INDEX_TOW));
            hideGridLayout();
            return;
        }
        setImageRes(R.drawable.dt_ic_caveat);
        setBottomArea(1);
        setHorizontalButton(0, 0,
            R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
        setText(0, R.string.dt_mmi_remarks);
        setAdvice(String.format(Locale.ENGLISH,
            getString(R.string.dt_mmi_fail), STRING_INDEX_ONE, STRING_INDEX_TOW));
    }

    /**
     * Builds one line per speaker from the colon format string with its name and result label,
     * e.g. "<name>: <noise label>". Beans whose code has no label in mResultStrings are skipped.
     */
    private String getDisplayResult() {
        if (NullUtil.isNull(mSpeakerList)) {
            return "";
        }

        StringBuilder results = new StringBuilder(RESULT_STRING_BUILD_CAPACITY);
        for (SpeakerBean bean : mSpeakerList) {
            Integer resId = mResultStrings.get(bean.getDetectResult());
            if (resId != null) {
                results.append(getString(R.string.dt_mmi_manual_common_colons,
                    bean.getSpeakerName(), getString(resId))).append(System.lineSeparator());
            }
        }
        return results.toString();
    }

    @Override
    protected void initDdtResultSaver() {
        Log.i(TAG, "initDdtResultSaver");
        // The speaker item is registered with the result saver only for self detection opened from
        // the support service.
        if (mDetectFlag == 0 && isStartFromSupportService()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addResultSaver(Collections.singletonList("speaker"));
        }
    }

    @Override
    protected void startDetect() {
        // Any earlier recording is stopped before a new one is started, named by the current
        // speaker index.
        stopRecording();
        if (RecordHelper.getInstance().isNeedToRecord(mDetectFlag)) {
            RecordHelper.getInstance().start(RecordHelper.getSpeakerRecordFileName(
                mCurrentDetectIndex));
        }
        if (mSpeakerHandler != null) {
            // Drops a pending screen-reader stop from an earlier speaker so it cannot cut this one
            // short.
            mSpeakerHandler.removeMessages(STOP_AUDIO_DELAYED_WHAT);
            // 延时200ms后再播放测试音频
            mSpeakerHandler.postDelayed(this::startDetectInner, 200);
        }
        mIsStartDetect = true;
    }

    @Override
    protected void stopDetect() {
        // Clears every pending post and message on mSpeakerHandler: the 200 ms and 400 ms playback
        // starts, the 2 s bottom-area switch and the screen-reader stop.
        stopPlayAudio();
        // 非立即开始检测时重置开始检测标记
        if (!isStartImmediately()) {
            resetStartDetectValue();
        }
        stopRecording();
        if (mSpeakerHandler != null) {
            mSpeakerHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        // stopDetect runs after the base teardown, still releasing the player, the recording and
        // pending posts.
        super.onDestroy();
        stopDetect();
    }

    private void stopRecording() {
        if (RecordHelper.getInstance().isNeedToRecord(mDetectFlag)) {
            Log.i(TAG, "stopRecording");
            RecordHelper.getInstance().stopRecord();
        }
    }

    private void resetStartDetectValue() {
        mIsStartDetect = false;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_title_speaker;
    }

    @Override
    public void onPause() {
        // Puts the saved media volume back, releases the player and leaves the audio test mode
        // whenever the page goes to the background.
        super.onPause();
        setAudioVolume(mPreMediaVolume);
        stopPlayAudio();
        resetAudioManager();
    }

    private void resetAudioManager() {
        if (mAudioManager != null) {
            Log.i(TAG, "reset spk audio parameter");
            // Waits through AudioUtils.delay before sending "mmi_test=off" and abandoning focus;
            // playAudio and getDetectItemList request focus again.
            AudioUtils.delay();
            mAudioManager.setParameters("mmi_test=off");
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        } else {
            Log.w(TAG, "reset audio parameter fail");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // During a started non-DDT test the toolbar action and the back key both show the quit
        // dialog and consume the event; otherwise the base class handles them.
        if (!isTestFromDdt() && mIsStartDetect) {
            mBackAlertDialog = createBackTipDialog(this);
            mBackAlertDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !isTestFromDdt() && mIsStartDetect) {
            mBackAlertDialog = createBackTipDialog(this);
            mBackAlertDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The message depends on the current speaker index. Continue keeps the test running, and quit
     * calls selectCancelDetect. Touching outside or pressing back cannot dismiss the dialog, so
     * the user must choose.
     */
    private AlertDialog createBackTipDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(
            getDialogContent(mCurrentDetectIndex)).setPositiveButton(
            getString(R.string.dt_mmi_manual_touch_button_continue),
            (di, which) -> {
                // 继续检测，无需处理
            }).setNegativeButton(getString(R.string.dt_mmi_manual_touch_button_quit),
            (di, which) -> {
                Log.i(TAG, "cancel detect");
                selectCancelDetect();
            }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    private void selectCancelDetect() {
        // Turns the aggregate from getAllItemState into the back result: all passed gives 2, any
        // failure saves the aggregated result and gives 3, and partly done (10) gives 4 outside
        // quick/intelligent detection. Nothing tested, or partly done in quick/intelligent
        // detection, gives -1.
        int allItemState = getAllItemState();
        // 根据各喇叭状态确定返回结果
        int targerState = SPEAKER_UNDETECT;
        switch (allItemState) {
            case 2:
                targerState = 2;
                break;
            case 3:
                saveSelfDetectionResult();
                targerState = 3;
                break;
            case 10:
                if (!isQuickIntelligentDetection()) {
                    targerState = 4;
                }
                break;
            default:
                break;
        }
        Log.i(TAG, "selectCancelDetect: " + allItemState + " " + targerState);
        // Sets the remaining count to 1 before setResultForBack, so the run counts as being on its
        // last item.
        mRemainderCount = 1;
        setResultForBack(targerState);
        finish();
    }

    /**
     * Scans from the last speaker to the first and returns 3 as soon as any bean is 3. It returns
     * 2 only when every bean is 2. Otherwise the lowest-index bean that is neither 2 nor 3
     * decides: state 0 at index 0 gives -1, anything else gives 10. Examples: [0,0] gives -1,
     * [2,1] gives 10, [2,2] gives 2.
     */
    private int getAllItemState() {
        int successCount = 0;
        int allState = SPEAKER_UNDETECT;
        for (int i = mSpeakerList.size() - 1; i >= 0; --i) {
            SpeakerBean bean = mSpeakerList.get(i);
            if (NullUtil.isNull(bean)) {
                continue;
            }
            int state = bean.getSpeakerState();
            if (state == 3) {
                return 3;
            } else if (state == 2) {
                // 所有喇叭都为状态2时，才返回2
                successCount++;
                if (successCount == mSpeakerList.size()) {
                    allState = 2;
                }
            } else {
                // 第一个喇叭为未检测状态时返回未检测，否则为未完成
                allState = i == NULL_SPEAKER_COUNT && state == 0 ? SPEAKER_UNDETECT : 10;
            }
        }

        return allState;
    }

    // 根据喇叭数量返回退出提示内容
    private String getDialogContent(int index) {
        // Out-of-range or -1 indexes give an empty message; single-speaker devices get an
        // unnumbered text and other multi-speaker devices get index + 1, e.g. "3" for index 2.
        if (index >= mSpeakerList.size() || index == DEFAULT_DETECT_INDEX) {
            return "";
        }
        mSpeakerBean = mSpeakerList.get(index);
        if (NullUtil.isNull(mSpeakerBean)) {
            return "";
        }
        if (isDualSpeaker()) {
            // 第一个喇叭提示上扬声器，其余提示下扬声器
            return index == NULL_SPEAKER_COUNT ? getString(
                R.string.dt_mmi_manual_top_speaker_undone_exit_tip)
                : getString(R.string.dt_mmi_manual_bottom_speaker_undone_exit_tip);
        } else {
            return mTotalNum == ONE_SPEAKER_COUNT ? getString(
                R.string.dt_mmi_manual_speaker_dialog_title)
                : getString(R.string.dt_mmi_manual_speaker_dialog_title_1,
                    String.valueOf(index + 1));
        }
    }

    private void setGridLayout() {
        // 快检，或智能检测，且非卡片拉起，则隐藏view，能占地方
        if (isQuickIntelligentDetection() && mIsFirstResume
            && !isStartFromSupportService()) {
            mCircleFrame.setVisibility(View.INVISIBLE);
        } else {
            mCircleFrame.setVisibility(View.VISIBLE);
        }
        hideGridLayout();
        // The adapter is created once with a two-column grid over the shared mSpeakerList; later
        // calls only redraw it.
        if (mSpeakerListAdapter == null) {
            mSpeakerListAdapter = new SpeakerRecyclerAdapter(mSpeakerList, this, mTopImage);
            mRecyclerView.setAdapter(mSpeakerListAdapter);
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            mSpeakerListAdapter.notifyDataSetChanged();
        }
    }

    private void showGridLayout() {
        mCircleMoreItemLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the grid's layout space, unlike the GONE used for mCircleFrame elsewhere.
     */
    private void hideGridLayout() {
        mCircleMoreItemLayout.setVisibility(View.INVISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The top frame is resized on every focus change, using the small layout when
        // MmiTestHelper asks for it.
        RelativeLayout layout = findViewById(R.id.rl_top_frame);
        if (MmiTestHelper.isNeedShowSmallLayout(this)) {
            Utils.setLayoutParams(layout);
        } else {
            // 根据布局中元素占父View的比例设置父View的宽和高
            Utils.setFrameWidthAndHeight(layout);
        }
    }

    @Override
    public void onClick(View view) {
        // 智能检测，或者sideDetect时，忽略进度指示器的点击
        if (view.getId() == R.id.progress_indicator
            && (isQuickIntelligentDetection() || isTestFromDdt())) {
            return;
        }

        super.onClick(view);
    }

    @Override
    String getModuleName() {
        // Matches the "speaker" item key used in every result-saver call above.
        return "speaker";
    }

    /**
     * Static with a weak reference, so delayed messages do not keep a finished activity alive.
     * Runnables posted with postDelayed run directly; handleMessage sees only
     * STOP_AUDIO_DELAYED_WHAT.
     */
    private static class SpeakerHandler extends Handler {
        private WeakReference<SpeakerActivity> mReference;

        SpeakerHandler(SpeakerActivity speakerActivity) {
            super();
            mReference = new WeakReference<>(speakerActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpeakerActivity speakerActivity = mReference.get();
            // If the activity has already been collected, the message is logged and dropped.
            if (speakerActivity == null) {
                Log.e(TAG, "activity is null");
                return;
            }

            if (msg.what == STOP_AUDIO_DELAYED_WHAT) {
                speakerActivity.setAccessibilityMediaStop();
            }
        }
    }
}
