/*
 * Runs an ultrasonic microphone self-check: for each microphone listed in the loaded audio config,
 * it records while the speaker plays a bundled signal, then scores the recording and stores a pass
 * or fail for that microphone. Config loading and each recording start run on a private
 * HandlerThread through WorkHandler, while start, the 1000 ms stop timer and the 350 ms step to
 * the next round go through the inherited mHandler. initExtra must run first, because through
 * start it fills mMicList, mMicNum and the routing and fault tables that later steps index.
 * stopRecord advances mCurrentIndex and counts down mMicNum, and the record callback ends the
 * activity once the index reaches the mic count.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.mic.AudioConfig;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.huawei.detectrepair.detectionengine.detections.function.audio.recording.RecordConfig;
import com.huawei.detectrepair.detectionengine.detections.function.audio.recording.RecordHelper;
import com.huawei.detectrepair.detectionengine.detections.interaction.speaker.FaultBean;
import com.huawei.hardwaredetect.ultrasonicmic.SignalProcess;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ResourceReleaseUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UltraSoundActivity extends CommonStyleBaseActivity {
    private static final String TAG = "UltraSoundActivity";

    /**
     * Message codes handled by WorkHandler: GET_MIC_CONFIG loads the config, and RECORD_DOING
     * starts one play-and-record round.
     */
    private static final int GET_MIC_CONFIG = 1;
    private static final int RECORD_DOING = 2;
    private static final int LIST_SIZE = 4;

    /**
     * Prefix of the mFaultMap keys; saveResult builds each lookup key from the boolean result text
     * plus the mic name, so only failed results can find an entry.
     */
    private static final String STRING_FAULT = "false";

    private static final String MAIN_MIC = "mainmic";
    private static final String MAIN_MIC2 = "mainmic2";
    private static final String SUB_MIC = "submic";
    private static final String SUB_MIC2 = "submic2";

    private MediaPlayer mAutoPlayMediaPlayer;

    private int mPreMediaVolume;

    private AudioManager mAudioManager;

    /**
     * Routing strings indexed by mCurrentIndex in the fixed order mainmic, mainmic2, submic,
     * submic2, as filled by initData.
     */
    private List<String> mMicParameters = new ArrayList<>(LIST_SIZE);
    private HashMap<String, FaultBean> mFaultMap = new HashMap<>(LIST_SIZE);

    /**
     * Position of the mic under test; it indexes both mMicParameters and mMicList and is advanced
     * once per round in stopRecord.
     */
    private int mCurrentIndex = 0;
    private List<String> mMicList = new ArrayList<>(LIST_SIZE);
    /**
     * Rounds still to run; start sets it to the configured mic count, and isNextTestItem counts it
     * down.
     */
    private int mMicNum;

    private HandlerThread mHandlerThread;
    private Handler mWorkHandler;

    private AudioConfig mAudioConfig;
    /**
     * Cleared by any failed mic check and read once, in finishTest.
     */
    private boolean mIsSuccess = true;

    @Override
    protected void initExtra() {
        super.initExtra();
        Log.i(TAG, "initExtra");
        // The work thread must exist before the message is sent, because GET_MIC_CONFIG parses the
        // config on that thread and then posts start.
        initWorkHandler();
        Message serialPortMessage = mWorkHandler.obtainMessage(GET_MIC_CONFIG);
        mWorkHandler.sendMessage(serialPortMessage);
    }

    private void initWorkHandler() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(TAG);
        }
        mHandlerThread.start();
        if (mWorkHandler == null) {
            mWorkHandler = new WorkHandler(mHandlerThread.getLooper(), this);
        }
    }

    private void start(){
        initData();
        boolean support = SystemPropertiesEx.getBoolean("hw_mc.multiscreen.padcollaboration.autolocation", false);
        if(mAudioConfig != null){
            mMicList.addAll(mAudioConfig.getMicList());
            mMicNum = mMicList.size();
        }
        Log.i(TAG, "support:" + support);
        // The test runs only when this system property is true and the config lists at least one
        // mic; otherwise the item is stored as unsupported (-1) and no AudioManager is fetched.
        if(!support || mMicNum == 0){
            saveNoSupportFault();
            setState(-1);
            return;
        }
        // The current music volume is saved so that onPause can restore it after a round has
        // raised the volume to the maximum.
        mAudioManager = Utils.safeTypeConvert((mContext.getSystemService(Context.AUDIO_SERVICE)), AudioManager.class).orElse(null);
        if(mAudioManager != null){
            mPreMediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    private void initData(){
        mMicParameters.add("mmi_test=on;input_device=" + MAIN_MIC);
        mMicParameters.add("mmi_test=on;input_device=" + MAIN_MIC2);
        mMicParameters.add("mmi_test=on;input_device=" + SUB_MIC);
        mMicParameters.add("mmi_test=on;input_device=" + SUB_MIC2);
        // Fault and advice ids keyed by the fault prefix plus the mic name; a failed submic, for
        // example, looks up "falsesubmic".
        mFaultMap.put(STRING_FAULT + MAIN_MIC, new FaultBean("816003055", "516003055"));
        mFaultMap.put(STRING_FAULT + SUB_MIC, new FaultBean("816003056", "516003056"));
        mFaultMap.put(STRING_FAULT + MAIN_MIC2, new FaultBean("816003057", "516003057"));
        mFaultMap.put(STRING_FAULT + SUB_MIC2, new FaultBean("816003058", "516003058"));
    }
    private void saveNoSupportFault() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("ultra_sound",
                -1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("ultra_sound", "816003059",
                "", 3);
    }

    @Override
    protected void initDdtResultSaver() {
        // 子项不需要
    }

    @Override
    String getModuleName() {
        return "ultra_sound";
    }

    @Override
    protected void saveDdtResultSaver() {
        // 子项不需要
    }

    @Override
    protected int getAppbarPatternTextId() {
        return R.string.dt_mmi_manual_mic_ultra_sound_title;
    }

    @Override
    protected void changeToReadyViewImp() {
        Log.i(TAG, "changeToReadyViewImp");
        setText(R.string.dt_mmi_manual_ultra_sound, 0);
        mTitleTextView.setGravity(Gravity.CENTER);
        setImageRes(R.drawable.dt_ic_microphone);
        setHorizontalButton(0, 0, 0, 0, R.string.start_check);
        setBottomArea(1);
        mTouchNotice.setVisibility(View.GONE);
    }

    @Override
    protected void changeToDetectingViewImp() {
        setBottomArea(0);
        setText(mTitleTextView, getString(R.string.dt_mmi_manual_mic_doing_title));
        mNoticeTextView.setVisibility(View.VISIBLE);
        mNoticeTextView.setGravity(Gravity.CENTER);
        mNoticeTextView.setText(R.string.dt_mmi_manual_microphone_keep_quite_1);
    }

    @Override
    protected void changeToDetectFailImp() {
        // 子项不需要
    }

    @Override
    protected void changeToDetectSuccImp() {
        // 子项不需要
    }

    @Override
    protected void setResultButtonContent() {
        // 子项不需要
    }

    @Override
    protected boolean isStartAnimation() {
        return false;
    }

    @Override
    protected void startDetect() {
        Log.i(TAG, "startDetect");
        // Recording and playback are started on the work thread, not on the thread that calls
        // startDetect.
        Message serialPortMessage = mWorkHandler.obtainMessage(RECORD_DOING);
        mWorkHandler.sendMessage(serialPortMessage);
    }

    @Override
    protected void stopDetect() {
        /// stub 子项不需要重写该函数
    }

    private void startPlayAndRecord() {
        if (NullUtil.isNull(mAudioManager)) {
            return;
        }
        Log.i(TAG, "startPlayAndRecord");
        // Clears earlier test routing and sets music volume to its maximum; onPause later puts
        // back mPreMediaVolume.
        mAudioManager.setParameters("mmi_test=off");
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
                AudioManager.FLAG_PLAY_SOUND);
        // The index is checked against both lists, so a round whose index is past either list
        // records and plays nothing; for example, a fifth configured mic has no routing string.
        if(mCurrentIndex >= 0 && mCurrentIndex < mMicParameters.size()) {
            String lastModule = mMicParameters.get(mCurrentIndex);
            mAudioManager.setParameters(lastModule);
            if(mCurrentIndex >= 0 && mCurrentIndex < mMicList.size()){
                String micMode = mMicList.get(mCurrentIndex);
                // Recording starts before playback, and both are stopped by the stopRecord that
                // playMusic posts.
                startRecord(micMode, RecordHelper.getUltraSoundRecordFileName(micMode));
                playMusic();
            }
        }
    }

    private void playMusic(){
        // Output is routed to speaker and then smartpa before the bundled signal plays.
        mAudioManager.setParameters("mmi_test=on;output_device=speaker");
        mAudioManager.setParameters("mmi_test=on;output_device=smartpa");
        // The player is created once and reused until stopRecord or onPause releases it and sets
        // the field back to null.
        if (mAutoPlayMediaPlayer == null) {
            mAutoPlayMediaPlayer = MediaPlayer.create(this, R.raw.signal);
        }
        mAutoPlayMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mAutoPlayMediaPlayer.setLooping(false);
        mAutoPlayMediaPlayer.setOnCompletionListener(mediaPlayer -> mAutoPlayMediaPlayer.setOnCompletionListener(null));
        startPlayMusic();
        // Each round lasts about one second, because stopRecord is posted on mHandler 1000 ms
        // after playback starts.
        mHandler.postDelayed(this::stopRecord, 1000L);
    }

    private void startRecord(String mmiName, String filePath){
        // Records a single mono channel through the shared RecordHelper instance, and the callback
        // receives the captured data list.
        RecordConfig recordConfig = new RecordConfig().setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
        RecordHelper.getInstance().setCurrentConfig(recordConfig);
        RecordHelper.getInstance().start(filePath, dataList ->{
            if (mAudioConfig != null) {
                // The mic passes when padMicSelfCheck returns true for the captured data, using
                // the config's mic gain and its two correlation thresholds.
                boolean result = SignalProcess.padMicSelfCheck(dataList, mAudioConfig.getMicGain(),
                        mAudioConfig.getCorrResultThread(), mAudioConfig.getNormalizedCorrResultThread());
                if (!result) {
                    mIsSuccess = false;
                }
                Log.i(TAG, "detect result:" + result + " mmiName:" + mmiName);
                saveResult(result, mmiName);
                // The recording file is deleted once it has been scored.
                FileUtils.deleteDirOrFile(new File(filePath));
                // finishTest runs only if this callback sees mCurrentIndex equal to the mic count,
                // which happens only after stopRecord has moved past the last mic.
                if(mCurrentIndex == mMicList.size()){
                    finishTest();
                }
            }
        });
    }

    private void stopRecord(){
        Log.i(TAG, "stopRecord");
        RecordHelper.getInstance().stopRecord();
        if(!NullUtil.isNull(mAudioManager)){
            mAudioManager.setParameters("mmi_test=off");
        }
        // the player may already have been released in onPause
        if(mAutoPlayMediaPlayer != null && mAutoPlayMediaPlayer.isPlaying()){
            mAutoPlayMediaPlayer.stop();
            mAutoPlayMediaPlayer.release();
            mAutoPlayMediaPlayer = null;
        }
        // Moves to the next mic before deciding whether another round follows.
        mCurrentIndex++;
        // With 3 mics, mMicNum goes 3 to 2 to 1 to 0, so setState(1) is scheduled 350 ms after
        // each of the first two rounds but not after the third.
        if (isNextTestItem()) {
            mHandler.postDelayed(() -> setState(1), 350L);
        }
    }

    private void finishTest() {
        // A single failed mic makes the returned result 3 instead of 2.
        if (mIsSuccess) {
            setResultForBack(2);
        } else {
            setResultForBack(3);
        }
        finish();
    }

    private boolean isNextTestItem() {
        Log.i(TAG, "current item is " + mMicNum);
        // Decrements the remaining count and reports whether any round is left; the count reaches
        // 0 only after every configured mic has had a round.
        mMicNum = mMicNum - 1;
        return mMicNum > 0;
    }

    private void startPlayMusic(){
        if (mAutoPlayMediaPlayer.isPlaying()) {
            mAutoPlayMediaPlayer.stop();
        }
        mAutoPlayMediaPlayer.start();
    }

    private void saveResult(boolean result, String currentItem){
        if(NullUtil.isNull(mFaultMap)){
            return;
        }
        // Reads the stored result so that an earlier failure is kept: a stored 1 with a passing
        // mic gives 1, a stored 0 with a failing mic gives 1, and any stored value other than 1
        // with a pass gives 0.
        int flag = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).getResultOfTestItem("ultra_sound");
        // once an item has failed, the whole test stays failed
        int finalResult = (!result || flag == 1) ? 1 : 0;
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("ultra_sound", finalResult);
        // A passing mic builds a key beginning with "true", finds no entry and returns here, so
        // fault advice is added only for failures and the last argument is then 1.
        FaultBean faultBean = mFaultMap.get(result + currentItem);
        if (NullUtil.isNull(faultBean)) {
            return;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("ultra_sound", faultBean.getFaultId(), faultBean.getAdviceId(), result ? 0 : 1);
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_mic_ultra_sound_title;
    }

    @Override
    public void onClick(View view) {
        // Clicks on the progress indicator are ignored; any other view starts the animation and
        // then runs the base click handling.
        if (view.getId() != R.id.progress_indicator) {
            startAnimation();
            super.onClick(view);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Puts back the volume saved in start, stops and releases the player, and switches test
        // routing off.
        setAudioVolume(mPreMediaVolume);
        stopPlayAudio();
        resetAudioManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The work thread is released only on destroy, not on pause, so a paused screen keeps its
        // handler.
        ResourceReleaseUtils.releaseHandlerThread(mHandlerThread, mWorkHandler);
    }

    private void resetAudioManager() {
        if (mAudioManager != null) {
            Log.i(TAG, "reset spk audio parameter");
            AudioUtils.delay();
            mAudioManager.setParameters("mmi_test=off");
        }
    }

    private void stopPlayAudio() {
        if (mAutoPlayMediaPlayer != null) {
            mAutoPlayMediaPlayer.stop();
            mAutoPlayMediaPlayer.release();
            mAutoPlayMediaPlayer = null;
        }
    }

    private void setAudioVolume(int volume) {
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    @Override
    protected boolean isStartImmediately() {
        // Starts without a user tap only in quick intelligent detection that was not launched from
        // the support service.
        return isQuickIntelligentDetection() && !isStartFromSupportService();
    }

    @Override
    protected boolean isFinishImmediately() {
        return false;
    }

    private static class WorkHandler extends Handler {
        /**
         * The weak reference lets a message that arrives after the activity has been collected be
         * dropped, instead of keeping the activity alive.
         */
        WeakReference<UltraSoundActivity> mActivity;

        WorkHandler(Looper looper, UltraSoundActivity activity) {
            super(looper);
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UltraSoundActivity testActivity = mActivity.get();
            if (testActivity == null) {
                return;
            }
            switch (msg.what) {
                case GET_MIC_CONFIG:
                    // The config is parsed on the work thread, and start is then posted to
                    // mHandler, so start always sees mAudioConfig already set.
                    testActivity.mAudioConfig = AudioConfig.jsonToAudioConfig().orElse(null);
                    testActivity.mHandler.post(testActivity::start);
                    break;
                case RECORD_DOING:
                    testActivity.startPlayAndRecord();
                    break;
                default:
                    break;
            }
        }
    }
}
