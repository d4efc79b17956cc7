/*
 * Runs an interactive microphone test. For each microphone chosen for the device, it routes input
 * to that mic and records a short AMR sample while a language-specific prompt clip plays through
 * the speaker. It then plays the sample back so the user can rate it as normal, noisy, too quiet
 * or silent. Each mic is a MicBean whose state the list adapter draws; onStateChanged dispatches
 * the base activity's states: record 4, play 1, pause 5, pass 2 and fail 3. Media callbacks and
 * list taps request the next state, and ratings go to the shared result saver per module or as one
 * combined micro_phone fault. onPause tears down the recorder, players, temp files and audio
 * routing, and restores the saved music volume.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.huawei.android.media.AudioSystemEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.huawei.detectrepair.detectionengine.detections.function.mic.BsdCheck;
import com.huawei.detectrepair.detectionengine.detections.interaction.mic.MicBean;
import com.huawei.detectrepair.detectionengine.detections.interaction.mic.MicRecyclerAdapter;
import com.huawei.detectrepair.detectionengine.detections.interaction.speaker.FaultBean;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.fieldlog.FieldLogConstant;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class MicLoopActivity is record and playback activity.
 *
 */
public class MicLoopActivity extends CommonStyleBaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "MicLoopActivity";

    /**
     * Initial capacity for the mic list, the fault map and the name array, matching the four mic
     * types 0 to 3 used throughout.
     */
    private static final int LIST_SIZE = 4;

    /**
     * Format argument for the second main and second sub mic names in field detection.
     */
    private static final int STRING_INDEX_TOW = 2;

    private static final int NEED_TEST_SIZE_TOW = 2;

    private static final int MIC_DISPLAY_NAME_SUFFIX_ONE = 1;

    private static final int MIC_DISPLAY_NAME_SUFFIX_TWO = 2;

    private static final int RESULT_STRING_BUILD_CAPACITY = 30;

    private static final String EMPTY_STRING = "";

    private static final float DEFAULT_TEXT_SIZE = 15.0f; // 15sp

    // Key and delimiter for set the detection result to the container
    private static final String MIC_DELIMITER = "#";

    /**
     * Marks mCurrentDetectIndex and mCurrentMicId as not pointing at any mic. In auto-play the
     * index starts here because the state-1 handler increments it before use, so the first mic
     * tested sits at index 0.
     */
    private static final int MIC_INDEX_DEFAULT_VALUE = -1;

    private static final String RECORD_FILE_SUFFIX_AMR = ".amr";

    private static final String PREFIX_MAIN_MIC = "MainMicRecord";

    private static final String PREFIX_AUXILIARY = "AuxiliaryMicRecord";

    private static final String PREFIX_SLAVE_MAIN = "SlaveMainMicRecord";

    private static final String PREFIX_SLAVE_AUXILIARY = "SlaveAuxiliaryMicRecord";

    private static final String AUDIO_SYSTEM_CLASS_NAME = "android.media.AudioSystem";

    private static final String SET_FORCE_USE_CLS_NAME = "setForceUse";

    private static final String FIELD_FOR_MEDIA = "FOR_MEDIA";

    private static final String FIELD_FORCE_SPEAKER = "FORCE_SPEAKER";

    private static final String LANGUAGE_ZH = "zh";

    private static final String SAMPLE_FILE_DIR = "MMIRecordings";

    private static final String PARAMETER_FORCE_AUD_DEV = "force_auddev=fend";

    /**
     * Result value for an item not yet rated. It is also written into the saver's fail-times and
     * result entries while the test list is built, and saveResult stores it as result 1 without a
     * fault.
     */
    private static final int MIC_UNDETECT = -1;

    /**
     * Rating codes held in each MicBean's detect result and in mCurrentResult. RESULT_LOW_VOICE
     * and RESULT_TOO_LOW_VOICE are both quiet ratings; which one the quiet button yields is set in
     * setResultButtonContent.
     */
    private static final int RESULT_NORMAL = 1;

    private static final int RESULT_LOW_VOICE = 2;

    private static final int RESULT_AUDIO_NOISE = 3;

    private static final int RESULT_NO_VOICE = 4;

    private static final int RESULT_TOO_LOW_VOICE = 6;

    private static final int MIC_NUM_THREE = 3;

    private static final int MIC_NUM_TOW = 2;

    private static final int MIC_NUM_FOUR = 4;

    /**
     * Module names that setAllMicNoSoundFault marks failed when no AudioManager can be obtained.
     */
    private static final String[] ALL_MIC_MODULES =
            new String[] {"main_mic", "sub_mic", "main_mic_2", "sub_mic_2", "micro_phone"};

    private static final String AUDIO_MANAGER_NULL = "mAudioManager is null";

    private static final String AUDIO_CONFIGURE_TREE_TAG = "Audio";

    /**
     * Fault id in the audio fault tree whose JSON carries the mic count; getMicNumber reads its
     * mic_num key.
     */
    private static final String MIC_NUM_CONFIG_FAULT_ID = "816003065";

    private static final String JSON_MIC_NUM_KEY = "mic_num";

    /**
     * Static, so one recorder is shared by every instance of this activity; stopRecording stops,
     * releases and nulls it.
     */
    private static MediaRecorder sRecorder = null;

    /**
     * Set when recording starts and by stopTestItem; stopTestItem returns at once when it is
     * already set.
     */
    private boolean mIsShouldStopTest = false;

    /**
     * Obtained in initTestParameter. While it is null, getDetectItemList returns 0 and the volume
     * and parameter calls that check it are skipped.
     */
    private AudioManager mAudioManager = null;

    private MediaPlayer mPlayer = null;

    /**
     * Current temp recording. startRecording creates it, startPlayback plays it, and
     * deleteTempFile deletes it and always nulls the field.
     */
    private File mSampleFile = null;

    private File mSampleFileDirectory = null;

    /**
     * Plays the prompt clip while recording. stopAudioSourcePlay releases and nulls it, so each
     * playAudioSource call after a stop creates a fresh player.
     */
    private MediaPlayer mAutoPlayMediaPlayer;

    // Mic type under test: 0 main, 1 main 2, 2 auxiliary, 3 auxiliary 2
    private int mCurrentMicId = MIC_INDEX_DEFAULT_VALUE;

    /**
     * Music stream volume captured before the test raises it; onPause writes it back.
     */
    private int mCurrentVolume = 0;

    /**
     * Mics to test in display order. Each bean holds a mic type and a state: 0 idle, 1 playing, 4
     * recording and 5 paused, with 2 and 3 marking it finished. It also holds the rating.
     */
    private ArrayList<MicBean> mNeedTestList = new ArrayList<>(LIST_SIZE);

    private MicRecyclerAdapter micListAdapter;

    /**
     * Mic count from AudioUtils, which getMicNumber may override from the fault-tree config. It
     * decides which mic types enter the list and how mics are named.
     */
    private int mMicNumber;

    /**
     * Field-detect fault and advice ids keyed by rating and mic type joined with the delimiter.
     * For example, RESULT_NO_VOICE with type 2 gives the key "4#2". It is filled only for DDT
     * runs.
     */
    private HashMap<String, FaultBean> mFaultMap = new HashMap<>(LIST_SIZE);

    /**
     * Field-detect display names by mic type. Type 0 has no entry and falls back to the main-mic
     * name in getMicDisplayNameInFieldDetect.
     */
    private SparseArray<String> mFieldDetectMicNameArray;

    private boolean mIsScreenReader = false;

    private AlertDialog mBackAlertDialog;

    /**
     * Time the recorder started, or 0 when no recording is live. In the auto-play state-1 handler,
     * a nonzero value means a sample was just recorded and should be played back. Zero means move
     * on to the next mic.
     */
    private long mRecordStartTime;

    /**
     * A permanent focus loss cancels the test by requesting state -1; other focus changes only
     * log.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = focusChange -> {
        Log.i(TAG, "lost audio focus" + focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            setState(-1);
        }
    };

    /**
     * Set when a list tap starts a mic. While it is set, taps on a mic other than mCurrentMicId
     * are ignored.
     */
    private boolean mIsHasItemDetectDoing;

    /**
     * Position in mNeedTestList of the mic under test; it is -1 before an auto-play run has
     * started its first mic.
     */
    private int mCurrentDetectIndex;

    @Override
    protected int getAppbarPatternTextId() {
        return R.string.dt_mmi_manual_initial_microphone;
    }

    /**
     * Starts without a tap only for auto-play runs inside quick intelligent detection that were
     * not launched from the support service.
     */
    @Override
    protected boolean isStartImmediately() {
        return isAutoPlayDetect() && isQuickIntelligentDetection() && !isStartFromSupportService();
    }

    /**
     * Only manual runs, meaning neither DDT nor self detection, report true.
     */
    @Override
    protected boolean isFinishImmediately() {
        return !isAutoPlayDetect();
    }

    @Override
    protected void initExtra() {
        super.initExtra();
        // Scaled display settings shrink the notice and title text back to 15sp.
        if (ViewUtils.isScaled(this)) {
            ViewUtils.updateTextScale(this, mNoticeTextView, DEFAULT_TEXT_SIZE);
            ViewUtils.updateTextScale(this, mTitleTextView, DEFAULT_TEXT_SIZE);
        }
        // getMicDisplayNameInFieldDetect reads mFieldDetectMicNameArray, and that lookup is
        // reached only when isTestFromDdt is true, so the tables are built only then.
        if(isTestFromDdt()){
            initFieldDetectData();
            initFaultAndAdviceMap();
        }
        // With no AudioManager, every mic module is recorded as a no-sound failure and the run
        // ends as failed (state 3). If only the recording directory failed, the run is cancelled
        // with -1, and a support-service caller gets result 3. Either way the activity finishes.
        if (!initTestParameter()) {
            Log.i(TAG, "init test parameter fail");
            if (mAudioManager == null) {
                setAllMicNoSoundFault();
                setState(3);
            } else {
                if (isStartFromSupportService()) {
                    setResultForBack(3);
                }
                setState(-1);
            }
            finish();
        } else {
            // Read once here. It later decides whether playback loops and which tip texts and
            // views are shown.
            mIsScreenReader = ScreenReaderUtil.getScreenReaderMode(this);
        }
    }

    /**
     * Twelve entries: three fault ratings times mic types 0 to 3, each pairing a fault id with its
     * advice id. Ratings without an entry, such as RESULT_LOW_VOICE, make setFaultAdvice add
     * nothing.
     */
    private void initFaultAndAdviceMap() {
        mFaultMap.put(RESULT_NO_VOICE + MIC_DELIMITER + 0,
                new FaultBean("816003009", "516003009"));
        mFaultMap.put(RESULT_NO_VOICE + MIC_DELIMITER + 1,
                new FaultBean("816003013", "516003013"));
        mFaultMap.put(RESULT_NO_VOICE + MIC_DELIMITER + 2,
                new FaultBean("816003011", "516003011"));
        mFaultMap.put(RESULT_NO_VOICE + MIC_DELIMITER + 3,
                new FaultBean("816003015", "516003015"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + MIC_DELIMITER + 0,
                new FaultBean("816003008", "516003008"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + MIC_DELIMITER + 1,
                new FaultBean("816003012", "516003012"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + MIC_DELIMITER + 2,
                new FaultBean("816003010", "516003010"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + MIC_DELIMITER + 3,
                new FaultBean("816003014", "516003014"));
        mFaultMap.put(RESULT_AUDIO_NOISE + MIC_DELIMITER + 0,
                new FaultBean("816003017", "516003017"));
        mFaultMap.put(RESULT_AUDIO_NOISE + MIC_DELIMITER + 1,
                new FaultBean("816003019", "516003019"));
        mFaultMap.put(RESULT_AUDIO_NOISE + MIC_DELIMITER + 2,
                new FaultBean("816003018", "516003018"));
        mFaultMap.put(RESULT_AUDIO_NOISE + MIC_DELIMITER + 3,
                new FaultBean("816003020", "516003020"));
    }

    /**
     * Each second-mic name gets the format argument 2; the sub mic uses a plain name.
     */
    private void initFieldDetectData() {
        mFieldDetectMicNameArray = new SparseArray<>(LIST_SIZE);
        mFieldDetectMicNameArray.put(2, getString(R.string.dt_mmi_sub_mic_test));
        mFieldDetectMicNameArray.put(1, getString(R.string.dt_mmi_main_mic2_test, STRING_INDEX_TOW));
        mFieldDetectMicNameArray.put(3, getString(R.string.dt_mmi_sub_mic2_test, STRING_INDEX_TOW));
    }

    /**
     * For each module in ALL_MIC_MODULES, writes result 1 and the same no-sound fault and advice
     * pair.
     */
    private void setAllMicNoSoundFault() {
        for (String detectItem : ALL_MIC_MODULES) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(detectItem, 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(detectItem, "816003005", "516003005", 1);
        }
    }

    /**
     * Adds or clears the keep-screen-on window flag; does nothing when the activity has no window.
     */
    private void setKeepScreenOnStatus(boolean isOn) {
        Window window = getWindow();
        if (window != null) {
            if (isOn) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Gets the AudioManager, takes transient audio focus on the music stream and remembers the
     * current music volume for onPause. It then makes sure the recording directory exists. A false
     * result with a non-null manager therefore means the directory step failed.
     */
    private boolean initTestParameter() {
        Log.i(TAG, "initTestParameter");
        mAudioManager = Utils.safeTypeConvert(getSystemService(Context.AUDIO_SERVICE), AudioManager.class)
                .orElse(null);
        if (mAudioManager == null) {
            Log.e(TAG, AUDIO_MANAGER_NULL);
            return false;
        }
        mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (!createRecordingDirectory()) {
            Log.i(TAG, "create recording directory fail");
            return false;
        }
        return true;
    }

    /**
     * Continue only dismisses the dialog; quit goes to selectCancelDetect. Back and outside taps
     * cannot dismiss it, so the user must pick one of the two.
     */
    private AlertDialog createBackTipDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(getCancelTipContent())
                .setPositiveButton(getString(R.string.dt_mmi_manual_touch_button_continue),
                        (dialog1, which) -> {
                        })
                .setNegativeButton(getString(R.string.dt_mmi_manual_touch_button_quit), (dialog1, which) -> {
                    Log.i(TAG, "cancel detect");
                    selectCancelDetect();
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Phone tips name the unfinished mic by position, with the ordinals 1 and 2 formatted by the
     * locale's NumberFormat. The main mic (0) gets a numbered tip only when a second main mic
     * exists, meaning 3 or more mics and no back sub-mic. The sub mic (2) gets the plain top tip
     * unless there are 4 mics or a back sub-mic.
     */
    private String getCancelTipContent() {
        if (PlatformUtils.isTablet()) {
            return getDialogContent();
        }
        String micMainCount = NumberFormat.getInstance().format(MIC_DISPLAY_NAME_SUFFIX_ONE);
        String micSubCount = NumberFormat.getInstance().format(MIC_DISPLAY_NAME_SUFFIX_TWO);
        switch (mCurrentMicId) {
            case 0:
                if (mMicNumber >= MIC_NUM_THREE && !MmiTestHelper.isExistBackSubmic(mContext)) {
                    return getString(R.string.dt_mmi_manual_microhpone_undone_exit_tip_mainmic, micMainCount);
                }
                return getString(R.string.dt_mmi_manual_microhpone_undone_exit_tip_bottom);
            case 1:
                return getString(R.string.dt_mmi_manual_microhpone_undone_exit_tip_mainmic, micSubCount);
            case 2:
                if (mMicNumber < MIC_NUM_FOUR && !MmiTestHelper.isExistBackSubmic(mContext)) {
                    return getString(R.string.dt_mmi_manual_microhpone_undone_exit_tip_top);
                }
                return getString(R.string.dt_mmi_manual_microhpone_undone_exit_tip_submic, micMainCount);
            case 3:
                return getString(R.string.dt_mmi_manual_microhpone_undone_exit_tip_submic, micSubCount);
            default:
                Log.i(TAG, "not support this mic id, use default value");
                return getString(R.string.dt_mmi_manual_microhpone_undone_exit_tip_bottom);
        }
    }

    /**
     * Tablets show a generic tip, numbered by list position when the device has more than one mic;
     * for example, index 1 shows "2".
     */
    private String getDialogContent() {
        if (mMicNumber == 1) {
            return getString(R.string.dt_mmi_manual_mic_dialog_title);
        } else {
            return getString(R.string.dt_mmi_manual_mic_dialog_title_1, String.valueOf(mCurrentDetectIndex + 1));
        }
    }

    /**
     * Maps the aggregate from getAllItemState to a back result. All passed gives 2, and any
     * failure saves the combined quick result and gives 3. Partly done gives 4, except on quick
     * entry where it stays -1, and untouched gives -1.
     */
    private void selectCancelDetect() {
        int allItemState = getAllItemState();
        int result = -1;
        switch (allItemState) {
            case 2:
                result = 2;
                break;
            case 3:
                saveQuickIntelligentDetectionResult();
                result = 3;
                break;
            case 10:
                if (isEnterFromQuickIntelligent()) {
                    break;
                } else {
                    result = 4;
                    break;
                }
            default:
                break;
        }
        Log.i(TAG, "selectCancelDetect state:" + allItemState + "/result:" + result);
        // Forces the remainder to 1 so isLastItem is true for any result saving during the exit.
        mRemainderCount = 1;
        setResultForBack(result);
        finish();
    }

    /**
     * Lock detection outside repair mode keeps recordings in the field-log temp folder; otherwise
     * they go under external storage. Returns true when the directory already exists or mkdirs
     * succeeds.
     */
    private boolean createRecordingDirectory() {
        String dirPath;
        if (!CommonUtils.isRepairMode() && LockDetection.getIsLockDetection()) {
            dirPath = FieldLogConstant.WIFI_TEMP_FOLDER_PATH + SAMPLE_FILE_DIR;
        } else {
            dirPath = Environment.getExternalStorageDirectory().getPath() + File.separator + SAMPLE_FILE_DIR;
        }
        mSampleFileDirectory = new File(dirPath);
        if (!mSampleFileDirectory.exists() && !mSampleFileDirectory.mkdirs()) {
            Log.i(TAG, "create mSampleFileDirectory failed");
            return false;
        }
        return true;
    }

    /**
     * Returns the mic type at mCurrentDetectIndex, first wrapping the index to 0 when it is -1 or
     * past the end; for example, index 3 in a three-item list becomes 0. An empty list yields type
     * 0.
     */
    private int getCurrentMicId() {
        if (mNeedTestList == null || mNeedTestList.isEmpty()) {
            return 0;
        }
        if (mCurrentDetectIndex == MIC_INDEX_DEFAULT_VALUE || mCurrentDetectIndex >= mNeedTestList.size()) {
            Log.i(TAG, "reset mic index");
            mCurrentDetectIndex = 0;
        }
        return mNeedTestList.get(mCurrentDetectIndex).getMicType();
    }

    /**
     * Tablets use generic names: the single-mic name, or "mic N" by 1-based list position. DDT
     * uses the field-detect names. Phones name by type and number the main and sub mics only when
     * a second mic of that kind can exist, using the same conditions as getCancelTipContent.
     */
    private String getMicDisplayName(int micType, int count) {
        if (PlatformUtils.isTablet()) {
            if (isSingleDetectItem()) {
                return getString(R.string.dt_mmi_manual_microhpone_name_single_mic);
            }
            String micCount = String.valueOf(count);
            return getString(R.string.dt_mmi_manual_detect_mic_title, micCount);
        }
        if (isTestFromDdt()) {
            return getMicDisplayNameInFieldDetect(micType);
        }
        switch (micType) {
            case 1:
                return getString(R.string.dt_mmi_manual_microhpone_name_main_mic, MIC_DISPLAY_NAME_SUFFIX_TWO);
            case 2:
                if (mMicNumber >= MIC_NUM_FOUR || MmiTestHelper.isExistBackSubmic(mContext)) {
                    return getString(R.string.dt_mmi_manual_microhpone_name_sub_mic,
                            MIC_DISPLAY_NAME_SUFFIX_ONE);
                }
                return getString(R.string.dt_mmi_manual_microhpone_name_sub_mic_2);
            case 3:
                return getString(R.string.dt_mmi_manual_microhpone_name_sub_mic, MIC_DISPLAY_NAME_SUFFIX_TWO);
            case 0:
            default:
                if (mMicNumber >= MIC_NUM_THREE && !MmiTestHelper.isExistBackSubmic(mContext)) {
                    return getString(R.string.dt_mmi_manual_microhpone_name_main_mic, MIC_DISPLAY_NAME_SUFFIX_ONE);
                }
                return getString(R.string.dt_mmi_manual_microhpone_name_main_mic_2);
        }
    }

    /**
     * Types without an entry, including 0, get the main-mic test name.
     */
    private String getMicDisplayNameInFieldDetect(int micType) {
        return mFieldDetectMicNameArray.get(micType, getString(R.string.dt_mmi_main_mic_test));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // During an unfinished auto-play run outside DDT, the toolbar item shows the quit-confirm
        // dialog instead of leaving; onKeyDown does the same for the back key.
        if (!isTestFromDdt() && isAutoPlayDetectInProgress()) {
            mBackAlertDialog = createBackTipDialog(this);
            mBackAlertDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !isTestFromDdt() && isAutoPlayDetectInProgress()) {
            mBackAlertDialog = createBackTipDialog(this);
            mBackAlertDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isAutoPlayDetectInProgress() {
        if (!isAutoPlayDetect()) {
            return false;
        }
        return isDetectInProgress();
    }

    /**
     * True while an auto-play run is part-way: the first mic has left state 0 and some later mic
     * is neither 2 nor 3. Index 0 never returns true itself, so states [2, 4] give true and [4, 2]
     * give false. A null bean gives false.
     */
    private boolean isDetectInProgress() {
        if (mNeedTestList == null || mNeedTestList.size() == 0) {
            return false;
        }
        if (mNeedTestList.get(0).getMicState() == 0) {
            return false;
        }
        for (int i = mNeedTestList.size() - 1; i >= 0; i--) {
            MicBean bean = mNeedTestList.get(i);
            if (bean == null) {
                return false;
            }
            if (bean.getMicState() != 3 && bean.getMicState() != 2 && i != 0) {
                Log.i(TAG, "detecting mic : " + bean.getMicType() + " : " + bean.getMicState());
                return true;
            }
        }
        return false;
    }

    /**
     * onClick function
     *
     * @param view the clicked view
     */
    @Override
    public void onClick(View view) {
        // Pressing the first button while the main mic is under test runs the extra BsdCheck,
        // except in self detection and final test. A failing check stores -3 for main_mic, which
        // later normal ratings leave in place.
        boolean isBackMic = view.getId() == R.id.fourbt_button1
                && mCurrentMicId == 0;
        boolean isSelfDetect = isSelfDetect();
        boolean isFinalTest = DetectHelper.isFinalTest();
        if (isBackMic && !isSelfDetect && !isFinalTest) {
            Log.i(TAG, "start BSD check");
            BsdCheck bsdCheck = new BsdCheck(mContext, mDetectFlag);
            if (!bsdCheck.startCheckMic()) {
                Log.i(TAG, "BSD check find errors");
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("main_mic", -3);
            }
        }
        // Progress-indicator taps are swallowed in quick and DDT runs, so super.onClick never sees
        // them.
        if ((view.getId() == R.id.progress_indicator) && (isQuickIntelligentDetection() || isTestFromDdt())) {
            return;
        }
        super.onClick(view);
    }

    /**
     * Scans from last to first. Any failed item (3) returns 3 at once, and all items passed (2)
     * gives 2. Otherwise the lowest non-passed index decides: -1 if it is index 0 still idle, else
     * 10. Examples: [2,2] gives 2, [0,2] gives -1, [2,0] gives 10 and [3,0] gives 3.
     */
    private int getAllItemState() {
        int allItemState = -1;
        int finishCount = 0;
        for (int i = mNeedTestList.size() - 1; i >= 0; i--) {
            if (mNeedTestList.get(i).getMicState() == 3) {
                allItemState = 3;
                break;
            }
            if (mNeedTestList.get(i).getMicState() == 2) {
                finishCount++;
                if (finishCount == mNeedTestList.size()) {
                    allItemState = 2;
                }
            } else if (i == 0 && mNeedTestList.get(i).getMicState() == 0) {
                allItemState = -1;
            } else {
                allItemState = 10;
            }
        }
        return allItemState;
    }

    /**
     * Stores the state on the bean at mCurrentDetectIndex when in range; states 2 and 3 also mark
     * it finished, which onItemClick and doForceFailed use to skip it. An out-of-range index,
     * including -1, only logs.
     */
    private void setCurrentMicState(int result) {
        if ((mCurrentDetectIndex >= 0 && mNeedTestList != null) && !(mCurrentDetectIndex >= mNeedTestList.size())) {
            MicBean bean = mNeedTestList.get(mCurrentDetectIndex);
            bean.setMicState(result);
            Log.i(TAG, "setCurrentMicState: " + bean.getMicType() + " " + bean.getMicState());
            if (result == 2 || result == 3) {
                bean.setFinishDetect(true);
            }
        } else {
            Log.w(TAG, "setCurrentMicState index error: " + mCurrentDetectIndex);
        }
    }

    /**
     * Returns to idle. The remainder resets to mDetectSize, and the index goes to -1 in auto-play,
     * because state 1 pre-increments it, or to 0 in manual mode. Every bean goes back to state 0,
     * unfinished, with its saved module result cleared.
     */
    private void resetDetectState() {
        mRemainderCount = mDetectSize;
        mCurrentDetectIndex = isAutoPlayDetect() ? MIC_INDEX_DEFAULT_VALUE : 0;
        if (mNeedTestList != null && mNeedTestList.size() > 0) {
            for (MicBean bean : mNeedTestList) {
                bean.setMicState(0);
                bean.setFinishDetect(false);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .clearModuleResult(bean.getPrefName());
            }
        }
        if (micListAdapter != null) {
            micListAdapter.setIsShowSecondLayout(false);
            micListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The state is stored before mCurrentResult is copied into the same bean; both use
     * mCurrentDetectIndex.
     */
    private void saveMicStateAndResult(int state) {
        setCurrentMicState(state);
        saveMicBeanResult();
    }

    @Override
    protected void onStateChanged() {
        switch (mState) {
            case 0:
                resetDetectState();
                break;
            case 1:
                // In auto-play, state 1 has two meanings. After a recording it shows the playback
                // view. Otherwise it advances to the next mic, wrapping through getCurrentMicId,
                // and requests recording (4).
                if (isAutoPlayDetect()) {
                    changeDoingLayout();
                    if (mRecordStartTime != 0) {
                        changeToPlayView(true);
                    } else {
                        mCurrentDetectIndex++;
                        mCurrentMicId = getCurrentMicId();
                        setCurrentMicState(0);
                        setState(4);
                    }
                } else {
                    // In manual mode, state 1 marks the current mic as playing.
                    setCurrentMicState(1);
                }
                break;
            case 5:
                setCurrentMicState(mState);
                if (!isAutoPlayDetect()) {
                    changeToPauseViewImpl();
                }
                break;
            case 3:
                saveMicStateAndResult(mState);
                notifyDataSetChanged(3);
                break;
            // A pass on the last item still ends as failed (state 3) when any item failed. The
            // early return skips super.onStateChanged for the replaced state 2.
            case 2:
                saveMicStateAndResult(mState);
                if (isLastItem() && getAllItemState() == 3) {
                    setState(3);
                    notifyDataSetChanged(2);
                    return;
                } else {
                    notifyDataSetChanged(2);
                }
                break;
            case 4:
                onStateChangeToRecord();
                break;
            default:
                Log.i(TAG, "nothing be cased: " + mState);
                break;
        }
        super.onStateChanged();
    }

    private void changeDoingLayout() {
        if (!isSingleDetectItem()) {
            mCircleFrame.setVisibility(View.GONE);
        }
        startAnimation();
        showGridLayout();
    }

    /**
     * Refuses to record during a call. In self detection the screen is kept on for 20 s. In
     * auto-play all media is stopped first; mics after the first start recording after a 1 s
     * delay, and the first starts at once.
     */
    private void onStateChangeToRecord() {
        if (MmiTestHelper.isPhoneInUse(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.dt_mmi_unable_record_toast,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        mIsShouldStopTest = true;
        setPlayMediaVolume();
        if (!isAutoPlayDetect()) {
            changeToRecordView();
            startRecord();
        } else {
            // mDetectFlag 0 is self detection, the same test isSelfDetect makes.
            if (mDetectFlag == 0) {
                setKeepScreenOnStatus(true);
                mHandler.postDelayed(() -> setKeepScreenOnStatus(false), 20000);
            }
            changeToPlayAndRecordingView();
            stopDetect();
            if (mCurrentDetectIndex != 0) {
                mHandler.postDelayed(this::startRecord, 1000);
            } else {
                startRecord();
            }
        }
    }

    /**
     * Lists the main mic whenever its switch is on and bumps its test count. Its fail count is set
     * to untested unless -3 is already stored there.
     */
    private void saveMmiLoopTestSwitch() {
        mNeedTestList.add(new MicBean(0, 0));
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateTimesOfTestItem("main_mic");
        if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .getTimesOfFailItem("main_mic") != -3) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .setTimesOfFailItem("main_mic", MIC_UNDETECT);
        }
    }

    /**
     * Get the test item list
     *
     * @return The number of test item
     */
    private int getSideTestItemList() {
        // Rebuilds the list from test-switch parameters, adding a mic only when the mic count
        // supports it. The sub mic needs 2 mics and the second main mic needs 3 and no back
        // sub-mic. The second sub mic needs 4, or exactly 3 with a back sub-mic. Each enabled
        // switch updates its saver entry even when the mic is not added.
        mNeedTestList.clear();
        mMicNumber = AudioUtils.getMicNumber(mContext);
        if (ParametersUtils.isItemValueOk("MMIMicLoopTestSwitch")) {
            saveMmiLoopTestSwitch();
        }
        if (ParametersUtils.isItemValueOk("MMISubMicLoopTestSwitch")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateTimesOfTestItem("sub_mic");
            if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .getTimesOfFailItem("sub_mic") != -3) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .setTimesOfFailItem("sub_mic", MIC_UNDETECT);
            }
            if (mMicNumber >= MIC_NUM_TOW) {
                mNeedTestList.add(new MicBean(2, 0));
            }
        }
        if (ParametersUtils.isItemValueOk("MMIMicLoop2TestSwitch")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("main_mic_2", MIC_UNDETECT);
            if (mMicNumber >= MIC_NUM_THREE && !MmiTestHelper.isExistBackSubmic(mContext)) {
                mNeedTestList.add(new MicBean(1, 0));
            }
        }
        if (ParametersUtils.isItemValueOk("MMISubMicLoop2TestSwitch")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("sub_mic_2", MIC_UNDETECT);
            if (mMicNumber >= MIC_NUM_FOUR) {
                mNeedTestList.add(new MicBean(3, 0));
            }
            if (mMicNumber == MIC_NUM_THREE && MmiTestHelper.isExistBackSubmic(mContext)) {
                mNeedTestList.add(new MicBean(3, 0));
            }
        }
        // With exactly two items, the grid gets extra horizontal padding.
        if (mNeedTestList.size() == NEED_TEST_SIZE_TOW) {
            int padding = getResources().getDimensionPixelSize(R.dimen.dt_mmi_padding_m);
            mRecyclerView.setPadding(padding, mRecyclerView.getPaddingTop(), padding,
                    mRecyclerView.getPaddingBottom());
        }
        return mNeedTestList.size();
    }

    /**
     * The third mic is a second sub-mic when a back sub-mic exists, otherwise a second main mic.
     */
    private void addThreeMicBean() {
        if (MmiTestHelper.isExistBackSubmic(mContext)) {
            mNeedTestList.add(new MicBean(3, 0));
        } else {
            mNeedTestList.add(new MicBean(1, 0));
        }
    }

    @Override
    protected int getDetectItemList() {
        // Without an AudioManager no mic is tested.
        if (mAudioManager == null) {
            return 0;
        }
        return isSelfDetect() ? getSelfItemList()
                : getSideTestItemList();
    }

    private boolean isAutoPlayDetect() {
        return isTestFromDdt() || isSelfDetect();
    }

    private boolean isSelfDetect() {
        return mDetectFlag == 0;
    }

    /**
     * Self detection lists mics by count alone. For example, 3 mics without a back sub-mic give
     * types [0, 2, 1], and 2 mics give [0, 2].
     */
    private int getSelfItemList() {
        mNeedTestList.clear();
        getMicNumber();
        mNeedTestList.add(new MicBean(0, 0));
        if (mMicNumber >= MIC_NUM_TOW) {
            mNeedTestList.add(new MicBean(2, 0));
        }
        if (mMicNumber >= MIC_NUM_THREE) {
            addThreeMicBean();
        }
        if (mMicNumber >= MIC_NUM_FOUR) {
            mNeedTestList.add(new MicBean(3, 0));
        }
        return mNeedTestList.size();
    }

    /**
     * Starts from the AudioUtils count, then lets the audio fault tree override it. The validator
     * is installed before getNormalDetectionResult and removed afterward. It reads mic_num from
     * the JSON of the config fault and returns false for every fault; a JSON error keeps the
     * earlier count.
     */
    private void getMicNumber() {
        mMicNumber = AudioUtils.getMicNumber(mContext);
        FaultTreeInstance faultTreeInstance = new FaultTreeInstance(mContext);
        faultTreeInstance.parseFaultTreeConfig(AUDIO_CONFIGURE_TREE_TAG, FaultTreeInstance.FaultTreeType.DEFAULT);
        faultTreeInstance.setInterfaceRuleValidator(new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String faultJson) {
                return false;
            }

            @Override
            public boolean validateFault(String faultJson, String faultId, String category) {
                if (MIC_NUM_CONFIG_FAULT_ID.equals(faultId)) {
                    try {
                        JSONObject jsonObject = new JSONObject(faultJson);
                        mMicNumber = jsonObject.getInt(JSON_MIC_NUM_KEY);
                        Log.i(TAG, "get micNum from FaultTree");
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException");
                    }
                }
                return false;
            }
        });
        // Check the fault tree
        faultTreeInstance.getNormalDetectionResult(AUDIO_CONFIGURE_TREE_TAG);
        faultTreeInstance.setInterfaceRuleValidator(null);
        Log.i(TAG, "mic num:" + mMicNumber);
    }

    /**
     * Stops recording and any playback.
     */
    @Override
    protected void stopDetect() {
        // Stops the recorder, then the prompt clip, then sample playback; each step does nothing
        // when its object is already gone.
        stopRecording();
        stopAudioSourcePlay();
        stopPlayback();
    }

    @Override
    protected void initDdtResultSaver() {
        // Multi-mic runs build the grid. A self detection started from the support service also
        // registers a result saver for micro_phone.
        if (!isSingleDetectItem()) {
            setGridLayout();
        }
        if (mDetectFlag == 0 && isStartFromSupportService()) {
            DetectResultSaverFactory.getDetectResultSaver(0)
                    .addResultSaver(Collections.singletonList("micro_phone"));
        }
    }

    @Override
    protected boolean isSingleDetectItem() {
        return mDetectSize <= 1;
    }

    /**
     * Copies mCurrentResult into the current bean; an out-of-range index only logs.
     */
    private void saveMicBeanResult() {
        if ((mCurrentDetectIndex >= 0 && mNeedTestList != null) && !(mCurrentDetectIndex >= mNeedTestList.size())) {
            MicBean bean = mNeedTestList.get(mCurrentDetectIndex);
            bean.setDetectResult(mCurrentResult);
        } else {
            Log.w(TAG, "saveMicBeanResult fail :" + mCurrentDetectIndex + " " + mCurrentResult);
        }
    }

    /**
     * Folds all beans into one rating: no voice beats too low, which beats noise. Any 2 or 6
     * becomes 6 unless no voice was seen, 4 always wins, and 3 counts only if no fault rating came
     * before it. [3, 2, 1] gives 6 and [6, 4, 2] gives 4. Nothing faulty gives RESULT_NORMAL, and
     * an empty list gives mCurrentResult.
     */
    private int getQuickDetectionResult() {
        if (mNeedTestList == null || mNeedTestList.isEmpty()) {
            return mCurrentResult;
        }
        int resultState = RESULT_NORMAL;
        for (MicBean bean : mNeedTestList) {
            if ((bean.getDetectResult() == RESULT_TOO_LOW_VOICE || bean.getDetectResult() == RESULT_LOW_VOICE)
                    && resultState != RESULT_NO_VOICE) {
                resultState = RESULT_TOO_LOW_VOICE;
            } else if (bean.getDetectResult() == RESULT_NO_VOICE) {
                resultState = RESULT_NO_VOICE;
            } else if (bean.getDetectResult() == RESULT_AUDIO_NOISE && !isErrorResult(resultState)) {
                resultState = RESULT_AUDIO_NOISE;
            } else {
                Log.i(TAG, "ignore result: " + bean.getMicType() + " " + bean.getDetectResult());
            }
        }
        return resultState;
    }

    /**
     * Writes the combined rating as one micro_phone fault; RESULT_NORMAL or any other value only
     * logs.
     */
    private void saveQuickIntelligentDetectionResult() {
        int detectResult = getQuickDetectionResult();
        Log.i(TAG, "saveDdtResultSaver: " + detectResult);
        if (detectResult == RESULT_TOO_LOW_VOICE) {
            saveFaultAndAdvice("816003006", "516003006");
        } else if (detectResult == RESULT_NO_VOICE) {
            saveFaultAndAdvice("816003005", "516003005");
        } else if (detectResult == RESULT_AUDIO_NOISE) {
            saveFaultAndAdvice("816003007", "516003007");
        } else {
            Log.w(TAG, "quick detect result error: " + detectResult);
        }
    }

    /**
     * Marks micro_phone as failed (result 1) and attaches the fault and advice pair.
     */
    private void saveFaultAndAdvice(String faultId, String adviceId) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("micro_phone", 1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("micro_phone", faultId, adviceId, 1);
    }

    /**
     * Saves the current mic's rating under its pref name. The untested value and the three fault
     * ratings set result 1; the fault ratings also add their fault, with noise getting no advice
     * id. Normal sets 0 unless -3 is already stored. An out-of-range index returns without saving.
     */
    private void saveResult() {
        if (mCurrentDetectIndex < 0 || mCurrentDetectIndex >= mNeedTestList.size()) {
            return;
        }
        MicBean bean = mNeedTestList.get(mCurrentDetectIndex);
        bean.saveModuleInfo();
        String prefName = bean.getPrefName();
        switch (mCurrentResult) {
            case MIC_UNDETECT:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(prefName, 1, false);
                break;
            case RESULT_LOW_VOICE:
                mFaultCode = "816003006";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(prefName, 1, false);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(prefName, "816003006", "516003006", 1);
                break;
            case RESULT_AUDIO_NOISE:
                mFaultCode = "816003006";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(prefName, 1, false);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId(prefName,
                        "816003007", 1);
                break;
            case RESULT_NO_VOICE:
                mFaultCode = "816003006";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(prefName, 1, false);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(prefName, "816003005", "516003005", 1);
                break;
            case RESULT_NORMAL:
                if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .getResultOfTestItem(prefName) != -3) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .updateResultOfTestItem(prefName, 0, false);
                }
                break;
            default:
                Log.i(TAG, "currentResult : nothing be cased !" + mCurrentResult);
                break;
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        if (isEnterFromQuickIntelligent()) {
            if (isLastItem()) {
                saveQuickIntelligentDetectionResult();
            }
        } else if (isTestFromDdt()) {
            saveResultInFieldDetect();
        } else {
            saveResult();
        }
    }

    /**
     * onItemClick function
     *
     * @param parent The AdapterView where the click happened.
     * @param view The view within the AdapterView that was clicked (this will be a view provided by
     *            the adapter.)
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Manual control, one mic per tap: idle starts recording (4), playing pauses (5), and
        // recording or paused starts playback (1). Taps during a call, out-of-range positions and
        // finished mics are ignored.
        if (MmiTestHelper.isPhoneInUse(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.dt_mmi_unable_record_toast,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (position >= mNeedTestList.size()) {
            Log.e(TAG, "Array index out of range. position:" + position + " and array size:"
                    + mNeedTestList.size());
            return;
        }
        MicBean bean = mNeedTestList.get(position);
        if (bean == null || bean.isFinishDetect()) {
            return;
        }
        int micType = bean.getMicType();
        // Taps on another mic while one is in progress are ignored.
        if (mCurrentMicId != MIC_INDEX_DEFAULT_VALUE && mCurrentMicId != micType && mIsHasItemDetectDoing) {
            return;
        }
        mCurrentDetectIndex = position;
        mIsHasItemDetectDoing = true;
        mCurrentMicId = micType;
        int mMicState = bean.getMicState();
        Log.i(TAG, "startMicTest, mCurrentMicId: " + mCurrentMicId + "and micState : " + mMicState);
        // The bean's state, not mState, picks the next state, so each list item keeps its own
        // progress.
        switch (mMicState) {
            case 0:
                setState(4);
                break;
            case 1:
                setState(5);
                break;
            case 4:
            case 5:
                setState(1);
                break;
            default:
                Log.i(TAG, "nothing be case");
                break;
        }
    }

    /**
     * Selects the main mic as input. The dual-mic parameter is sent for one chip type only, and
     * the mmi_test input switch is skipped when the chip type is unknown. The speaker is forced
     * for media either way.
     */
    private void caseMainMic(AudioManager mAudioManager) {
        if ("QUALCOMM".equals(PlatformUtils.getChipType())) {
            mAudioManager.setParameters("dualmic_type=masterMic");
        }
        if (!"UNKNOWN".equals(PlatformUtils.getChipType())) {
            mAudioManager.setParameters("mmi_test=on;input_device=mainmic");
        }
        setForceUserSpeaker(true);
    }

    /**
     * Selects the sub mic as input, with the same chip-type rule for the dual-mic parameter, then
     * forces the speaker.
     */
    private void setAuxiliaryMic(AudioManager mAudioManager) {
        if ("QUALCOMM".equals(PlatformUtils.getChipType())) {
            mAudioManager.setParameters("dualmic_type=secondMic");
        }
        mAudioManager.setParameters("mmi_test=on;input_device=submic");
        setForceUserSpeaker(true);
    }

    /**
     * Maps the mic type to platform audio input parameters. Only the main and sub mics also force
     * the speaker; unknown ids change nothing.
     */
    private void setAudioParameters(int micId) {
        Log.i(TAG, "setAudioParameters, mCurrentMicId:" + micId);
        Object object = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (!(object instanceof AudioManager)) {
            return;
        }
        AudioManager audioManager = (AudioManager) object;
        switch (micId) {
            case 0:
                caseMainMic(audioManager);
                break;
            case 1:
                audioManager.setParameters("mmi_test=on;input_device=mainmic2");
                break;
            case 3:
                mAudioManager.setParameters("mmi_test=on;input_device=submic2");
                break;
            case 2:
                setAuxiliaryMic(audioManager);
                break;
            default:
                Log.i(TAG, "not support this mic id, use default value");
                break;
        }
    }

    /**
     * Forces or releases the speaker for media. When CommonUtils.isSupportNewVersion is true, it
     * calls the extension setForceUse directly. Otherwise it reflects on
     * android.media.AudioSystem, reads FOR_MEDIA and FORCE_SPEAKER, and calls setForceUse with 0
     * to release. A missing class, field or method leaves routing unchanged.
     */
    private void setForceUserSpeaker(boolean isForceSpeaker) {
        try {
            if (CommonUtils.isSupportNewVersion()) {
                AudioSystemEx.setForceUse(1, isForceSpeaker ? 1 : 0);
                return;
            }
            Class<?> localClass = CompatUtils.getClass(AUDIO_SYSTEM_CLASS_NAME).orElse(null);
            if (localClass == null) {
                Log.w(TAG, "can't get AudioSystem");
                return;
            }
            Field mFieldForMedia = CompatUtils.getField(localClass, FIELD_FOR_MEDIA).orElse(null);
            if (mFieldForMedia == null) {
                Log.w(TAG, " get FOR_MEDIA error");
                return;
            }
            int forMedia = mFieldForMedia.getInt(localClass);
            Field mFieldForceSpeaker = CompatUtils.getField(localClass, FIELD_FORCE_SPEAKER).orElse(null);
            if (mFieldForceSpeaker == null) {
                return;
            }
            int forceSpeaker = mFieldForceSpeaker.getInt(localClass);
            Object[] objects = new Object[] {forMedia, isForceSpeaker ? forceSpeaker : 0};
            CompatUtils.invokeMethod(SET_FORCE_USE_CLS_NAME, localClass, objects);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError while set force user speaker!");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException while set force user speaker!");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException while set force user speaker!");
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "UnsupportedOperationException while set force user speaker!");
        }
    }

    /**
     * Refuses during a call, drops the previous sample, stops all media and starts the recorder
     * 350 ms later on the handler.
     */
    private void startRecord() {
        if (MmiTestHelper.isPhoneInUse(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.dt_mmi_unable_record_toast,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        deleteTempFile();
        Log.i(TAG, "startRecording");
        stopDetect();
        mHandler.postDelayed(this::startRecording, 350);
    }

    /**
     * Routes input to mCurrentMicId and creates a temp file named by mic type, such as
     * MainMicRecord followed by a random part and ".amr". It then records AMR narrowband from the
     * MIC source and starts the prompt clip.
     */
    private void startRecording() {
        setAudioParameters(mCurrentMicId);
        try {
            // Re-created here because clearTemp deletes the directory on pause and on
            // stopTestItem.
            String samplePrefix = getSampleFilePrefix();
            if (!createRecordingDirectory()) {
                Log.i(TAG, "IOException: create temp file fail");
                return;
            }
            mSampleFile = File.createTempFile(samplePrefix, RECORD_FILE_SUFFIX_AMR, mSampleFileDirectory);
        } catch (IOException e) {
            Log.e(TAG, "IOException: create temp file fail");
            return;
        }
        // A new recorder is built for every sample; the previous one was released by the
        // stopDetect that ran before the delayed call.
        sRecorder = new MediaRecorder();
        sRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        sRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        sRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            sRecorder.setOutputFile(mSampleFile.getCanonicalPath());
            sRecorder.prepare();
            sRecorder.start();
            // Set only after start succeeds; a prepare or start failure goes through
            // stopRecording, which leaves it 0.
            mRecordStartTime = System.currentTimeMillis();
        } catch (IOException e) {
            Log.e(TAG, "IOException: prepare record fail");
            stopRecording();
        } catch (RuntimeException e) {
            Log.e(TAG, "prepare or start record fail");
            stopRecording();
        }
        playAudioSource();
        notifyDataSetChanged(4);
    }

    /**
     * Stores the state on the current bean for display, and refreshes the whole list only when the
     * list, adapter, index and bean are all valid.
     */
    private void notifyDataSetChanged(int result) {
        if (!NullUtil.isNull(mNeedTestList) && !NullUtil.isNull(micListAdapter)
                && mCurrentDetectIndex < mNeedTestList.size() && mCurrentDetectIndex >= 0) {
            MicBean bean = mNeedTestList.get(mCurrentDetectIndex);
            if (NullUtil.isNull(bean)) {
                return;
            }
            bean.setMicState(result);
            micListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Prefix for the temp recording by mic type; unknown types use the main-mic prefix.
     */
    private String getSampleFilePrefix() {
        String prefix;
        switch (mCurrentMicId) {
            case 2:
                prefix = PREFIX_AUXILIARY;
                break;
            case 1:
                prefix = PREFIX_SLAVE_MAIN;
                break;
            case 3:
                prefix = PREFIX_SLAVE_AUXILIARY;
                break;
            case 0:
            default:
                prefix = PREFIX_MAIN_MIC;
                break;
        }
        return prefix;
    }

    /**
     * Starts playing back the recorded sample.
     */
    @Override
    protected void startDetect() {
        // Playback entry point. Clearing mRecordStartTime makes a later state 1 advance to the
        // next mic instead of replaying; it then raises the volume and plays the sample.
        if (MmiTestHelper.isPhoneInUse(this)) {
            Toast.makeText(getApplicationContext(), R.string.dt_mmi_unable_record_toast,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        mRecordStartTime = 0;
        setPlayMediaVolume();
        startPlayback();
    }

    private void showGridLayout() {
        mCircleMoreItemLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    private void hideGridLayout() {
        mCircleMoreItemLayout.setVisibility(View.INVISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    private void playMusic() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    private void pauseMusic() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * Start to playback the recorded sample file.
     */
    public void startPlayback() {
        // From pause (state 5) the existing player resumes. Otherwise everything stops and a new
        // player is built for the current sample. Playback loops unless the screen reader is on,
        // so the completion listener, which pauses via state 5, fires only in screen-reader mode.
        // A prepare or start failure leaves mPlayer null.
        if (mState == 5) {
            playMusic();
            return;
        }
        stopDetect();
        if (mSampleFile == null) {
            Log.e(TAG, "mSampleFile is null");
            return;
        }
        // Output is routed to the speaker and smart amplifier except for products that
        // needSetParameter excludes.
        if (mAudioManager != null && needSetParameter()) {
            mAudioManager.setParameters("mmi_test=on;output_device=speaker");
            mAudioManager.setParameters("mmi_test=on;output_device=smartpa");
        }
        mPlayer = new MediaPlayer();
        try {
            String path = mSampleFile.getCanonicalPath();
            mPlayer.setDataSource(path);
            mPlayer.setOnCompletionListener(mp -> {
                stopDetect();
                setState(5);
                if (mIsScreenReader) {
                    changeToPlayView(false);
                }
            });

            mPlayer.setOnErrorListener((mp, what, extra) -> {
                stopDetect();
                Log.i(TAG, "unable to access sd card");
                return true;
            });

            mPlayer.prepare();
            // Screen-reader users hear the sample once; everyone else hears it loop until they
            // rate it.
            mPlayer.setLooping(!mIsScreenReader);
            mPlayer.start();
            notifyDataSetChanged(1);
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException: prepare or start media player");
            mPlayer = null;
        } catch (IOException e) {
            Log.e(TAG, "IOException: prepare or start media player");
            mPlayer = null;
        }
    }

    /**
     * Routes output to the speaker at the maximum music volume, then plays the prompt clip once.
     * The clip's completion requests state 1, which after a recording shows the playback view.
     */
    private void playAudioSource() {
        if (mAudioManager != null) {
            mAudioManager.setParameters("mmi_test=on;output_device=speaker");
            mAudioManager.setParameters("mmi_test=on;output_device=smartpa");
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    maxVolume, AudioManager.FLAG_PLAY_SOUND);
        }
        // The app's saved langCode wins over the system locale; "zh" selects the Chinese clip and
        // anything else the English one.
        SharedPreferences spf = getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        String langCode = "";
        if (spf != null) {
            langCode = spf.getString("langCode", "");
        }
        if (TextUtils.isEmpty(langCode)) {
            langCode = Locale.getDefault().getLanguage();
        }
        int mediaId = LANGUAGE_ZH.equals(langCode) ? R.raw.receiver_test_zh : R.raw.receiver_test_en;
        if (mAutoPlayMediaPlayer == null) {
            mAutoPlayMediaPlayer = MediaPlayer.create(this, mediaId);
        }
        mAutoPlayMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mAutoPlayMediaPlayer.setLooping(false);
        mAutoPlayMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "play error in mic detect:" + mCurrentMicId);
            return true;
        });
        mAutoPlayMediaPlayer.setOnCompletionListener(mp -> {
            Log.i(TAG, "onCompletion");
            // The listener clears itself first so the completion requests state 1 only once.
            mAutoPlayMediaPlayer.setOnCompletionListener(null);
            setState(1);
        });
        mAutoPlayMediaPlayer.start();
    }

    /**
     * Sets the texts of the result buttons.
     */
    @Override
    protected void setResultButtonContent() {
        // Slots 1 to 4 map to normal, noisy, quiet and no sound. Auto-play and quick runs use
        // RESULT_TOO_LOW_VOICE for the quiet slot, others RESULT_LOW_VOICE, which decides the
        // fault saved for a quiet rating.
        setResourceAlight(1, RESULT_NORMAL, R.string.dt_mmi_manual_normal);
        setResourceAlight(2, RESULT_AUDIO_NOISE,
                R.string.dt_mmi_manual_noisy);
        if (isAutoPlayDetect() || isEnterFromQuickIntelligent()) {
            setResourceAlight(3, RESULT_TOO_LOW_VOICE,
                    R.string.dt_mmi_manual_too_small);
        } else {
            setResourceAlight(3, RESULT_LOW_VOICE,
                    R.string.dt_mmi_manual_small);
        }
        setResourceAlight(4, RESULT_NO_VOICE,
                R.string.dt_mmi_manual_nosound);
        setDetectResultButton(mResultStrings.get(RESULT_NORMAL),
                mResultStrings.get(RESULT_AUDIO_NOISE),
                isAutoPlayDetect() || isEnterFromQuickIntelligent() ? mResultStrings.get(RESULT_TOO_LOW_VOICE)
                : mResultStrings.get(RESULT_LOW_VOICE),
                        mResultStrings.get(RESULT_NO_VOICE), 0);
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_initial_microphone;
    }

    @Override
    protected void onResume() {
        // Returning part-way through restarts from idle, since onPause tore down media and temp
        // files; a call in progress cancels with -1.
        if (!mIsFirstResume && isDetectInProgress()) {
            setState(0);
        }
        if (MmiTestHelper.isPhoneInUse(this)) {
            setState(-1);
        }
        super.onResume();
    }

    @Override
    protected void changeToReadyViewImp() {
        changeToSelfDetectionReadyView();
    }

    /**
     * Hides the grid, the detail text and every child of the image frame, then sets the start
     * prompt.
     */
    private void changeToSelfDetectionReadyView() {
        mCircleFrame.setVisibility(View.VISIBLE);
        mTouchNotice.setVisibility(View.GONE);
        hideGridLayout();
        setImageRes(R.drawable.dt_ic_microphone);
        View view = findViewById(R.id.result_detail_text);
        if (view != null) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
        RelativeLayout layout = findViewById(R.id.rl_img_frame);
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setVisibility(View.GONE);
        }
        // On the first show of an immediate quick run, no start prompt is set because the test
        // begins without a tap.
        if (isQuickIntelligentDetection() && mIsFirstResume && !isStartFromSupportService()) {
            return;
        }
        if (isQuickIntelligentDetection() || isTestFromDdt()) {
            setText(mIsScreenReader ? R.string.dt_mmi_manual_microphone_start_self_mic_detect_tip_barrier
                    : R.string.dt_mmi_manual_mic_start_detect_title, 0);
            setHorizontalButton(0, 0, 0, 0, R.string.start_check);
        } else {
            setText(R.string.dt_mmi_manual_mic_start_detect_title_1,
                    0);
            setHorizontalButton(0, 0, 0, 0, 0);
            mTouchNotice.setVisibility(View.VISIBLE);
        }
        setBottomArea(1);
        hideGridLayout();
    }

    /**
     * Screen-reader users get a repeat tip while playback runs; after a single play ends they get
     * a barrier tip and the mic is marked paused (5). Everyone else gets the tip plus the notice
     * for the current mic from getAttentionPromptMessage.
     */
    private void changeToPlayView(boolean isRepeatTips) {
        if (mIsScreenReader) {
            if (isRepeatTips) {
                setText(R.string.dt_mmi_manual_microhpone_play_record_tip,
                        R.string.dt_mmi_manual_microhpone_ambientt_noise_hint_1);
            } else {
                setText(R.string.dt_mmi_manual_microhpone_play_record_barrier_tip,
                        R.string.dt_mmi_manual_microhpone_ambientt_noise_hint_1);
                setCurrentMicState(5);
                if (micListAdapter != null) {
                    micListAdapter.notifyDataSetChanged();
                }
            }
        } else {
            setText(R.string.dt_mmi_manual_microhpone_play_record_tip_1,
                    R.string.dt_mmi_manual_microhpone_ambientt_noise_hint_1);
            mNoticeTextView.setVisibility(View.VISIBLE);
            mNoticeTextView.setText(getAttentionPromptMessage());
            mNoticeTextView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * getCurrentMic
     *
     * @return the type of the mic under test
     */
    public int getCurrentMic() {
        return mCurrentMicId;
    }

    /**
     * Get the attention prompt message
     *
     * @return attention messages.
     */
    public String getAttentionPromptMessage() {
        // Main mics (0, 1) get the ambient-noise hint and sub mics (2, 3) the attention prompt;
        // any other id yields an empty string.
        String attentionMsg;
        int attentionPromptMsg = R.string.dt_mmi_manual_microhpone_attention_prompt_message;
        int micBottom = R.string.dt_mmi_manual_microhpone_ambientt_noise_hint_1;
        switch (mCurrentMicId) {
            case 0:
            case 1:
                attentionMsg = getString(micBottom);
                break;
            case 2:
            case 3:
                attentionMsg = getString(attentionPromptMsg);
                break;
            default:
                Log.i(TAG, "not support this mic id, use default value");
                attentionMsg = "";
                break;
        }
        return attentionMsg;
    }

    /**
     * Shows the play icon and pauses the sample player without releasing it, so startPlayback can
     * resume from state 5.
     */
    private void changeToPauseViewImpl() {
        Log.i(TAG, "change to pause view imp");
        mTouchNotice.setVisibility(View.GONE);
        setImageRes(R.drawable.dt_ic_play);
        stopAnimation();
        pauseMusic();
    }

    /**
     * On a four-mic device at index 2 that supports auto mic detect, the grid switches to its
     * second layout.
     */
    private void changeToPlayAndRecordingView() {
        mTouchNotice.setVisibility(View.GONE);
        mAdviceTextView.setVisibility(View.GONE);
        setText(mTitleTextView, getString(R.string.dt_mmi_manual_mic_doing_title));
        setText(mNoticeTextView, getString(R.string.dt_mmi_manual_microphone_keep_quite_1));
        mNoticeTextView.setGravity(Gravity.CENTER);
        mNoticeTextView.setVisibility(View.VISIBLE);
        setBottomArea(0);
        if (mMicNumber == MIC_NUM_FOUR && mCurrentDetectIndex == 2
                    && AudioUtils.isDeviceSupportAutoMicDetect()) {
            updateGridLayout();
        }
    }

    private void changeToRecordView() {
        mTouchNotice.setVisibility(View.GONE);
        startAnimation();
        setImageRes(R.drawable.dt_ic_microphone);
        setBottomArea(0);
    }

    @Override
    protected void changeToDetectingViewImp() {
        Log.i(TAG, "change to detecting view imp");
        setBottomArea(2);
        changeToPlayView(true);
        if (!isSingleDetectItem()) {
            mCircleFrame.setVisibility(View.GONE);
        }
        showGridLayout();
    }

    /**
     * Needs more than two items; marks the third as playing (1) and turns on the adapter's second
     * layout.
     */
    private void updateGridLayout() {
        if (micListAdapter == null) {
            return;
        }
        if (NullUtil.isNull(mNeedTestList)) {
            return;
        }
        if (mNeedTestList.size() <= NEED_TEST_SIZE_TOW) {
            return;
        }
        MicBean bean = mNeedTestList.get(NEED_TEST_SIZE_TOW);
        if (NullUtil.isNull(bean)) {
            return;
        }
        bean.setMicState(1);
        micListAdapter.setIsShowSecondLayout(true);
        micListAdapter.notifyDataSetChanged();
    }

    /**
     * True when at most one item remains; mRemainderCount is reset in resetDetectState and forced
     * to 1 on cancel.
     */
    private boolean isLastItem() {
        return mRemainderCount <= 1;
    }

    @Override
    protected void changeToDetectSuccImp() {
        // Quick and DDT runs show no pass screen. Self detection shows it only after the last mic
        // and otherwise just hides the per-item result text.
        if (isQuickIntelligentDetection() || isTestFromDdt()) {
            return;
        }
        if (isSelfDetect()) {
            if (isLastItem()) {
                mResultText.setVisibility(View.GONE);
                setBottomArea(1);
                setHorizontalButton(0, 0,
                        R.string.dt_mmi_tryagain1, 0);
                setText(0, R.string.dt_mmi_remarks);
                setImageRes(R.drawable.dt_ic_noproplem);
                hideGridLayout();
            } else {
                mResultText.setVisibility(View.GONE);
            }
        } else {
            setImageRes(R.drawable.dt_ic_noproplem);
            setBottomArea(1);
            setHorizontalButton(0, 0,
                    R.string.dt_mmi_tryagain1, 0);
            setText(0, R.string.dt_mmi_remarks);
        }
    }

    /**
     * Builds one "name: rating" line per mic for the fail screen, numbering positions from 1 for
     * tablet names; the final trim drops the trailing separator. A single mic uses the single-mic
     * name.
     */
    private String getDisplayResult() {
        String resultListString = EMPTY_STRING;
        if (mNeedTestList != null && mNeedTestList.size() > 0) {
            int count = 0;
            StringBuilder builder = new StringBuilder(RESULT_STRING_BUILD_CAPACITY);
            if (mNeedTestList.size() > 1) {
                for (MicBean bean : mNeedTestList) {
                    count++;
                    String micName = getMicDisplayName(bean.getMicType(), count);
                    builder.append(getString(R.string.dt_mmi_manual_common_colons, micName,
                            getString(mResultStrings.get(bean.getDetectResult()))))
                            .append(System.lineSeparator());
                }
            } else {
                builder.append(getString(R.string.dt_mmi_manual_common_colons,
                        getString(R.string.dt_mmi_manual_microhpone_name_single_mic),
                        getString(mResultStrings.get(mNeedTestList.get(0).getDetectResult()))));
            }
            resultListString = builder.toString().trim();
        }
        return resultListString;
    }

    /**
     * DDT reports all mics together, so every bean is saved, including ones never rated.
     */
    private void saveResultInFieldDetect() {
        if (mNeedTestList == null || mNeedTestList.isEmpty()) {
            return;
        }
        for (MicBean bean : mNeedTestList) {
            bean.saveModuleInfo();
            dealWithFieldDetectResult(bean.getMicType(), bean.getDetectResult(), bean.getPrefName());
        }
    }

    /**
     * Counts one test. The three fault ratings set result 1 and their field-detect fault, and
     * normal sets 0 unless -3 is stored. Anything else, such as an unrated mic or
     * RESULT_LOW_VOICE, is stored as untested.
     */
    private void dealWithFieldDetectResult(int micType, int result, String prefName) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateTimesOfTestItem(prefName);
        switch (result) {
            case RESULT_TOO_LOW_VOICE:
            case RESULT_AUDIO_NOISE:
            case RESULT_NO_VOICE:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(prefName, 1, false);
                setFaultAdvice(micType, prefName, result);
                break;
            case RESULT_NORMAL:
                if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .getResultOfTestItem(prefName) != -3) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .updateResultOfTestItem(prefName, 0, false);
                }
                break;
            default:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(prefName, MIC_UNDETECT);
                Log.i(TAG, "currentResult : nothing be cased !" + mCurrentResult);
                break;
        }
    }

    /**
     * Looks up the fault by rating and type joined with the delimiter. Types 1 and 3 also get a
     * description extra of "2", matching the suffix in their display names; a missing key adds
     * nothing.
     */
    private void setFaultAdvice(int micType, String prefName, int currentResult) {
        if (NullUtil.isNull(mFaultMap)) {
            return;
        }
        FaultBean faultBean = mFaultMap.get(currentResult + MIC_DELIMITER + micType);
        if (NullUtil.isNull(faultBean)) {
            return;
        }
        List<String> descExtras = null;
        if (micType == 1 || micType == 3) {
            descExtras = new ArrayList<>(1);
            descExtras.add(String.valueOf(2));
        }
        addFaultAdvice(prefName, faultBean.getFaultId(), faultBean.getAdviceId(), descExtras);
    }

    /**
     * Description extras are attached only when present and non-empty.
     */
    private void addFaultAdvice(String prefName, String faultId, String adviceId,
        List<String> descExtras) {
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        detectResultSaver.addFaultAdvice(prefName, faultId, adviceId, 1);
        if (descExtras != null && !descExtras.isEmpty()) {
            detectResultSaver.addFaultDescExtra(prefName, faultId, descExtras, 1);
        }
    }

    @Override
    protected void changeToPassView() {
        // Quick intelligent detection skips the base pass, fail and notice views.
        if (!isQuickIntelligentDetection()) {
            super.changeToPassView();
        }
    }

    @Override
    protected void changeToFailView() {
        if (!isQuickIntelligentDetection()) {
            super.changeToFailView();
        }
    }

    @Override
    protected void changeNoticeText() {
        if (!isQuickIntelligentDetection()) {
            super.changeNoticeText();
        }
    }

    @Override
    protected void changeToDetectFailImp() {
        // Self detection shows the per-mic summary from getDisplayResult and hides the grid. Both
        // variants offer retry and more services.
        if (isQuickIntelligentDetection() || isTestFromDdt()) {
            return;
        }
        if (isSelfDetect()) {
            mResultText.setVisibility(View.GONE);
            setText((TextView) findViewById(R.id.result_detail_text), getDisplayResult());
            mCircleFrame.setVisibility(View.GONE);
            setBottomArea(1);
            setHorizontalButton(0, 0,
                    R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
            setAdvice(String.format(getString(R.string.dt_mmi_fail), 1, 2));
            hideGridLayout();
        } else {
            setImageRes(R.drawable.dt_ic_caveat);
            setBottomArea(1);
            setHorizontalButton(0, 0,
                    R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
            setText(0, R.string.dt_mmi_remarks);
            setAdvice(String.format(getString(R.string.dt_mmi_fail), 1, 2));
        }
    }

    /**
     * Sets normal mode and the music stream to its maximum. In auto-play the main mic gets 2 steps
     * less, so a maximum of 15 gives 13.
     */
    private void setPlayMediaVolume() {
        if (mAudioManager == null) {
            Log.e(TAG, AUDIO_MANAGER_NULL);
            return;
        }
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (isAutoPlayDetect()) {
            final int mainMicVolume = 2;
            maxVolume -= mCurrentMicId == 0 ? mainMicVolume : 0;
        }
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
    }

    /**
     * Clears mRecordStartTime first, then stops, resets and releases the shared recorder. A
     * RuntimeException from stop, as when nothing was recorded, is caught so the recorder is still
     * nulled.
     */
    private void stopRecording() {
        mRecordStartTime = 0;
        if (sRecorder != null) {
            try {
                sRecorder.stop();
                sRecorder.reset();
                sRecorder.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "stopRecording error");
            }
            sRecorder = null;
        }
    }

    /**
     * Stops playback.
     */
    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * The completion listener is removed first so no later callback requests state 1.
     */
    private void stopAudioSourcePlay() {
        if (mAutoPlayMediaPlayer != null) {
            mAutoPlayMediaPlayer.setOnCompletionListener(null);
            mAutoPlayMediaPlayer.stop();
            mAutoPlayMediaPlayer.release();
            mAutoPlayMediaPlayer = null;
        }
    }

    /**
     * Restores audio routing. It re-acquires the manager if needed and abandons focus. For one
     * chip type it restores dual-mic mode or the forced front-end device, depending on what the
     * platform reports. It then waits via AudioUtils.delay, turns mmi_test off and releases the
     * forced speaker.
     */
    private void freeMicChannel() {
        if (mAudioManager == null) {
            Log.i(TAG, AUDIO_MANAGER_NULL);
            Object objectService = getSystemService(Context.AUDIO_SERVICE);
            if (objectService instanceof AudioManager) {
                mAudioManager = (AudioManager) objectService;
            }
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            if ("QUALCOMM".equals(PlatformUtils.getChipType())) {
                if ("dualmic_enabled=true".equals(mAudioManager.getParameters("dualmic_enabled"))) {
                    Log.i(TAG, "setParameters dualmic_type=dualMic");
                    mAudioManager.setParameters("dualmic_type=dualMic");
                } else if ("huawei_error_mic_exist=true"
                        .equals(mAudioManager.getParameters("huawei_error_mic_exist"))) {
                    Log.i(TAG, "setParameters " + PARAMETER_FORCE_AUD_DEV);
                    mAudioManager.setParameters(PARAMETER_FORCE_AUD_DEV);
                } else {
                    Log.i(TAG, "freeMicChannel : qualcomm not match ");
                }
            }
            AudioUtils.delay();
            mAudioManager.setParameters("mmi_test=off");
        }
        setForceUserSpeaker(false);
    }

    /**
     * Returns at once when mIsShouldStopTest is already set, which both this method and
     * onStateChangeToRecord do.
     */
    protected void stopTestItem() {
        if (mIsShouldStopTest) {
            Log.i(TAG, "stopTestItem has been called, just return");
            return;
        }
        mIsShouldStopTest = true;
        stopDetect();
        clearTemp();
    }

    /**
     * Deletes the current sample, the directory's contents and then the directory itself.
     */
    private void clearTemp() {
        deleteTempFile();
        Utils.deleteFiles(mSampleFileDirectory);
        if (!NullUtil.isNull(mSampleFileDirectory) && !mSampleFileDirectory.delete()) {
            Log.i(TAG, "delete error!");
        }
    }

    /**
     * Delete tempfile function.
     */
    public void deleteTempFile() {
        // The field is nulled even when deletion fails, so later calls do not retry the same file.
        if (mSampleFile != null) {
            if (mSampleFile.delete()) {
                Log.i(TAG, "delete mSampleFile success");
            } else {
                Log.i(TAG, "delete mSampleFile fail");
            }
        }
        mSampleFile = null;
    }

    /**
     * onPause method
     */
    @Override
    public void onPause() {
        // Order: stop media, delete recordings, restore the volume saved in initTestParameter,
        // then free the mic channel.
        super.onPause();
        Log.i(TAG, "onPause");
        stopDetect();
        clearTemp();
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
        freeMicChannel();
    }

    /**
     * onDestroy method
     */
    @Override
    protected void onDestroy() {
        // Only stops media; temp files and routing were already handled in onPause.
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        stopDetect();
    }

    /**
     * A forced fail stops media. In DDT it fails the run (state 3) and points the index and mic id
     * at the first unfinished mic, if any.
     */
    @Override
    protected void doForceFailed() {
        Log.i(TAG, "pressPowerKeyDown");
        stopDetect();
        if (isTestFromDdt()) {
            if (mNeedTestList == null) {
                return;
            }
            if (mCurrentDetectIndex < 0 || mCurrentDetectIndex >= mNeedTestList.size()) {
                Log.i(TAG, "detect index out of bounds");
                return;
            }
            int size = mNeedTestList.size();
            if (mNeedTestList.get(mCurrentDetectIndex).isFinishDetect()) {
                for (int i = 0; i < size; i++) {
                    if (!mNeedTestList.get(i).isFinishDetect()) {
                        mCurrentMicId = mNeedTestList.get(i).getMicType();
                        mCurrentDetectIndex = i;
                        break;
                    }
                }
                setState(3);
            } else {
                setState(3);
                for (int i = 0; i < size; i++) {
                    if (!mNeedTestList.get(i).isFinishDetect()) {
                        mCurrentMicId = mNeedTestList.get(i).getMicType();
                        mCurrentDetectIndex = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns false when the upper-cased product name contains either of two markers;
     * startPlayback then skips the output-device parameters.
     */
    private boolean needSetParameter() {
        return !Utils.getProductNameToLower().toUpperCase(Locale.getDefault()).contains("LYA")
                && !Utils.getProductNameToLower().toUpperCase(Locale.getDefault()).contains("LAYA");
    }

    /**
     * The mic frame stays invisible on the first show of an immediate quick run. The adapter is
     * built once, after names are filled in, with a two-column grid; later calls only refresh it.
     */
    private void setGridLayout() {
        if (isQuickIntelligentDetection() && mIsFirstResume && !isStartFromSupportService()) {
            mCircleFrame.setVisibility(View.INVISIBLE);
        } else {
            mCircleFrame.setVisibility(View.VISIBLE);
        }
        hideGridLayout();
        if (micListAdapter == null) {
            updateTestList();
            micListAdapter = new MicRecyclerAdapter(mNeedTestList, this, mMicNumber);
            mRecyclerView.setAdapter(micListAdapter);
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            micListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Names each bean by type and 1-based position; a single-item run uses the single-mic name for
     * its one bean.
     */
    private void updateTestList() {
        int count = 0;
        for (MicBean bean : mNeedTestList) {
            count++;
            String micDisplayName = getMicDisplayName(bean.getMicType(), count);
            if (isSingleDetectItem()) {
                bean.setMicName(getString(R.string.dt_mmi_manual_microhpone_name_single_mic));
            } else {
                bean.setMicName(micDisplayName);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Picks the small or full top-frame layout each time the window gains or loses focus.
        super.onWindowFocusChanged(hasFocus);
        final RelativeLayout smallLayout = (RelativeLayout) findViewById(R.id.rl_top_frame);
        if (MmiTestHelper.isNeedShowSmallLayout(this)) {
            Utils.setLayoutParams(smallLayout);
        } else {
            Utils.setFrameWidthAndHeight(smallLayout);
        }
    }

    /**
     * Counts as quick entry when quick detection is on or results are not shown.
     */
    private boolean isEnterFromQuickIntelligent() {
        return isQuickIntelligentDetection() || !mIsShowResult;
    }

    /**
     * Covers the three ratings that outrank noise in getQuickDetectionResult.
     */
    private boolean isErrorResult(int result) {
        return result == RESULT_TOO_LOW_VOICE || result == RESULT_LOW_VOICE || result == RESULT_NO_VOICE;
    }

    @Override
    String getModuleName() {
        return "micro_phone";
    }
}
