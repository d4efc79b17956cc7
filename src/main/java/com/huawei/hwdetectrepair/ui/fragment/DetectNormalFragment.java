/*
 * Runs one class of self-detection and shows its progress: a top area with a spinning progress
 * indicator and an icon for the detection class, and a list of items that steps forward as each
 * result arrives. The items come back through onItemsLoadComplete, which either refreshes the
 * self-detect config (at most once per 168 hours) or skips that step; both paths post
 * MSG_UPDATE_CONFIG_FINISH, so startDetections always runs on MyHandler. For the
 * communication-type classes a SIM pre-detection runs first, and finishDetect decides whether a
 * finished run was that pre-check or the final result. Final results go to DetectResultActivity at
 * once when the fragment is in front, or else on the next onResume.
 */
package com.huawei.hwdetectrepair.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.activity.DetectResultActivity;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.config.ConfigUpdateCallback;
import com.huawei.hwdetectrepair.config.ConfigUpdateResult;
import com.huawei.hwdetectrepair.config.SelfServiceConfigUpdate;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.records.DetectionRecord;
import com.huawei.hwdetectrepair.trustlist.SelfDetectFilter;
import com.huawei.hwdetectrepair.trustlist.SelfDetectResultFilterHelper;
import com.huawei.hwdetectrepair.ui.BottomListView;
import com.huawei.hwdetectrepair.ui.adapter.DetectionAdapter;
import com.huawei.hwdetectrepair.ui.presenter.DmPresenter;
import com.huawei.hwdetectrepair.utils.CheckSimUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Detection normal fragment
 *
 */
public class DetectNormalFragment extends DetectionFragment {
    private static final String TAG = "DetectNormalFragment";

    /**
     * Initial capacity for the record list, the icon map and the fallback result list.
     */
    private static final int INIT_CAPACITY = 10;

    /**
     * Detection class names compared against mDetectClass; the same five strings make up
     * PRE_DETECTIONS_ARRAY.
     */
    private static final String COMMUNICATION = "communication";

    private static final String SIM = "sim";

    private static final String CALL = "call";

    private static final String GPRS = "gprs";

    private static final String SIGNAL = "networkSignal";

    /**
     * Returned by updateDetectionRecord when no loaded record has the given name, so the result
     * does not advance the list.
     */
    private static final int ERROR_INDEX = -1;

    /**
     * Posted after a successful SIM settings repair, so that the handler restarts the SIM
     * pre-detection.
     */
    private static final int MSG_NOTIFY_RESTART_PRE_DETECTION = 1000;

    /**
     * Posted after a successful associated-item repair; the handler then closes the host activity.
     */
    private static final int MSG_NOTIFY_FINISH_ACTIVITY = 1001;

    /**
     * Carries the result list from onDetectionFinish to finishDetect on the handler's thread.
     */
    private static final int MSG_DETECT_FINISH = 2;

    private static final String SYSTEM = "system";

    /**
     * Detection classes whose item list is hidden by hideList, so only the top progress area is
     * visible.
     */
    private static final String[] ARRAY = {"app_message", SYSTEM,
        "SMSDetection", "ContactDetection", "AudioVolumeChange", "LogDiagnostic",
        "AppCrash", "PictureLost", "performance"};

    /**
     * Detection classes that must pass the SIM pre-detection before their own tasks start.
     */
    private static final String[] PRE_DETECTIONS_ARRAY = {"communication", "sim", "call", "gprs", "networkSignal"};

    /**
     * Argument key, spelled as it stands; it is read from the arguments and passed on unchanged to
     * DetectResultActivity.
     */
    private static final String IS_START_FORM_SUPPORT_SERVICE = "isStartFromSupportService";

    /**
     * The top frame is half the screen height minus the action and status bars; for example, 2400
     * px less 200 px of bars gives 1000 px.
     */
    private static final float PERCENT_FIFTY = 0.5f;

    private static final float PERCENT_CIRCLE_WIDTH = 0.645f;

    /**
     * Extra task name appended to the task list only for the system class.
     */
    private static final String ROOT_STATUS = "RootStatus";

    /**
     * Bundle keys shared by both launch paths to DetectResultActivity; DETECT_CLASS is also read
     * from this fragment's own arguments.
     */
    private static final String TRANSACTION_ID = "transactionid";

    private static final String RESULT_LIST = "resultList";

    private static final String DETECT_CLASS = "detectClass";

    /**
     * Key and preferences file holding the date string of the last config update, which
     * isCheckUpdateFrequency compares with the current date.
     */
    private static final String SELF_CONFIG_UPDATE_TIME_KEY = "self_config_update_time";

    // 168 hour
    private static final int SELF_CONFIG_UPDATE_CYCLE_HOUR = 168;

    private static final String SELF_CONFIG_UPDATE_TIME_FILE_NAME = "self_config_update";

    private static final int LIST_SIZE = 10;

    /**
     * Posted whether the config was updated or skipped; its handler case is the only caller of
     * startDetections.
     */
    private static final int MSG_UPDATE_CONFIG_FINISH = 5;

    // MSG_NOTIFY_DATA_CHANGED Incoming data update message identifier
    private static final int MSG_NOTIFY_DATA_CHANGED = 1;

    /**
     * Serialises walks and index lookups over mRecordList in findRecord and updateDetectionRecord.
     */
    private final Object mRecordLock = new Object();

    /**
     * Results kept when detection finishes while the fragment is not in front; onResume passes
     * them to the result screen.
     */
    private ArrayList<SelfDetectResult> mSelfDetectResults;

    private HwColumnLinearLayout mDetectionCheckingLayout;

    /**
     * Created only when the SIM pre-check has results to examine; onDestroy,
     * onConfigurationChanged and detailResult use it only if it is non-null.
     */
    private CheckSimUtils mUtils;

    private BottomListView mListView;

    /**
     * Task names kept for pre-detection classes and started only after the SIM pre-check passes.
     */
    private List<String> mCommDetectList;

    private DetectionAdapter mListAdapter;

    private ImageView mIndicateImage;

    private FrameLayout mTopImage;

    private HwProgressIndicator mProgressIndicator;

    private TextView mTopChecking;

    private MyHandler mHandler;

    /**
     * Records shown by the adapter; onItemsLoadComplete replaces it only with a non-null list.
     */
    private List<DetectionRecord> mRecordList;

    /**
     * Maps a detection class to the drawable shown in the top indicator image.
     */
    private Map<String, Integer> mMap;

    /**
     * mDetectionCount is the number of tasks started, and mCurrentDetection counts matched
     * results; the list steps forward only while the second is below the first.
     */
    private int mDetectionCount;

    private String mDetectClass;

    /**
     * Becomes true once the SIM pre-check passes, so the next finish is treated as the final
     * result rather than as the pre-check.
     */
    private boolean mIsPreDetectionFinished;

    /**
     * True only between onResume and onPause; finishDetect uses it to choose between launching the
     * result screen now and deferring it.
     */
    private boolean mIsFront;

    private boolean mIsFinished;

    private int mFrom;

    private int mCurrentDetection;

    /**
     * Cleared when a returned intent asks not to show results, which stops onResume from opening
     * the result screen.
     */
    private boolean mIsShowResult;

    private boolean mIsStartFromSupportService;

    /**
     * False while a config update is pending; MyHandler sets it to true just before calling
     * startDetections, which returns early without it.
     */
    private boolean mIsUpdateConfig;

    private Context mContext;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * every posted message is handled there.
     */
    public DetectNormalFragment() {
        super();
        mHandler = new MyHandler();
        mRecordList = new ArrayList<>(INIT_CAPACITY);
        mIsPreDetectionFinished = false;
        mIsFront = false;
        mIsFinished = false;
        mCurrentDetection = 0;
        mIsShowResult = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mContext is the hosting activity; the adapter starts with null data until
        // onItemsLoadComplete calls setData.
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        mContext = getActivity();
        mListAdapter = new DetectionAdapter(getActivity(), null);
        mMap = createMap();
    }

    @Override
    public void attachPresenter(DmPresenter presenter) {
        // Registers this fragment with the presenter as its detection UI, but only when a
        // presenter was actually attached.
        super.attachPresenter(presenter);
        if (mPresenter != null) {
            mPresenter.attachDetectUi(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The detection class is read before inflating, because hideList, setIndicateImage,
        // startDetections and finishDetect all branch on it.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(DETECT_CLASS)) {
            mDetectClass = bundle.getString(DETECT_CLASS);
        }
        View view = inflater.inflate(R.layout.detection_normal_fragment, container, false);
        mListView = (BottomListView) view.findViewById(R.id.list);
        mTopImage = (FrameLayout) view.findViewById(R.id.top_image);
        mProgressIndicator = (HwProgressIndicator) view.findViewById(R.id.progress_indicator);
        mDetectionCheckingLayout = (HwColumnLinearLayout) view.findViewById(R.id.detection_checking_layout);
        // Sizes the top area from the screen height before the column layout is applied.
        setTopFrameViewSize();
        mListView.setAdapter(mListAdapter);
        setColumnModify();
        // The finger_touch class hides the whole view, since that class starts an interaction
        // detection instead of showing the item list.
        if ("finger_touch".equals(mDetectClass)) {
            view.setVisibility(View.INVISIBLE);
        }
        // With a screen reader active, the spinner and the moving list are kept out of
        // accessibility focus.
        if (ScreenReaderUtil.getScreenReaderMode(getContext())) {
            mProgressIndicator.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mListView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            setStartTime(bundle.getString("start_time", ""));
            mIsStartFromSupportService = bundle.getBoolean(IS_START_FORM_SUPPORT_SERVICE);
            mFrom = bundle.getInt("from");
        }
        // The order matters: hideList needs mListView from onCreateView, and setIndicateImage
        // needs mIndicateImage, which is looked up just before it.
        hideList();
        mTopChecking = (TextView) view.findViewById(R.id.tv_top_checking);
        mIndicateImage = (ImageView) view.findViewById(R.id.indicate_image);
        setIndicateImage(mDetectClass);
        startAnim();
        if (mListAdapter != null) {
            // For the five pre-detection classes, item progress bars start off; preDetections
            // turns them on through setDetectItemAnim(true) once the SIM pre-check passes.
            if (COMMUNICATION.equals(mDetectClass)) {
                mListAdapter.setIsProgressBarStatus(false);
            }
            if (SIM.equals(mDetectClass)) {
                mListAdapter.setIsProgressBarStatus(false);
            }
            if (SIGNAL.equals(mDetectClass)) {
                mListAdapter.setIsProgressBarStatus(false);
            }
            if (CALL.equals(mDetectClass)) {
                mListAdapter.setIsProgressBarStatus(false);
            }
            if (GPRS.equals(mDetectClass)) {
                mListAdapter.setIsProgressBarStatus(false);
            }
        }

        if (mPresenter != null) {
            // Requests the item list for this detection class from the presenter.
            mPresenter.loadDetectItem(mDetectClass);
        }
        ViewUtils.updateTextScale(mContext, mTopChecking);
    }

    private void hideList() {
        if (Arrays.asList(ARRAY).contains(mDetectClass)) {
            mListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        mIsFront = true;
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        if (mIsFinished && mIsShowResult) {
            try {
                Intent intent = new Intent(getActivity(), DetectResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(RESULT_LIST, mSelfDetectResults);
                bundle.putString(TRANSACTION_ID, getTransactionId());
                bundle.putInt("from", mFrom);
                bundle.putBoolean(IS_START_FORM_SUPPORT_SERVICE, mIsStartFromSupportService);
                bundle.putString(DETECT_CLASS, mDetectClass);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().finish();
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "activity not found");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsFront = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && !data.getBooleanExtra("isShowResult", mIsShowResult)) {
            mIsShowResult = false;
            getActivity().finish();
            return;
        }
        gotoDetectResultActivity();
    }

    private void gotoDetectResultActivity() {
        // Reads the finger_touch results from the saver at index 0, formats them through the
        // filter helper, and passes them on only if the formatted list is a non-empty ArrayList;
        // otherwise it passes an empty list.
        if (!"finger_touch".equals(mDetectClass)) {
            return;
        }
        SelfResultSaver selfResultSaver = Utils
            .safeTypeConvert(DetectResultSaverFactory.getDetectResultSaver(0),
                SelfResultSaver.class)
            .orElse(null);
        if (NullUtil.isNull(selfResultSaver)) {
            return;
        }
        List<SelfDetectResult> result = selfResultSaver.getSelfDetectionResult();
        List<SelfDetectResult> destResultList = SelfDetectResultFilterHelper.getInstance().formatResult(result);
        ArrayList<SelfDetectResult> list = new ArrayList<>();
        if (destResultList instanceof ArrayList) {
            if (!destResultList.isEmpty()) {
                list = (ArrayList<SelfDetectResult>) destResultList;
            }
        }
        jumpToDetectResultActivity(list);
    }

    @Override
    public void updateDetectionResult(String name, ResultRecord record) {
        if (SIM.equals(name)) {
            return;
        }
        if (updateDetectionRecord(name, record) != ERROR_INDEX) {
            mCurrentDetection = mCurrentDetection + 1;
            Log.i(TAG, "mCurrentDetection:" + mCurrentDetection + "   mDetectionCount:" + mDetectionCount);
            if (mCurrentDetection < mDetectionCount) {
                Message msgTemp = mHandler.obtainMessage(MSG_NOTIFY_DATA_CHANGED);
                mHandler.sendMessage(msgTemp);
            }
        }
    }

    @Override
    public void onItemsLoadComplete(List<DetectionRecord> list) {
        if (list != null) {
            mRecordList = list;
            if (null != mListAdapter) {
                mListAdapter.setData(mRecordList);
            }
        }
        if (isCheckUpdateFrequency()) {
            Log.i(TAG, "going to update self detect white list config.");
            updateSelfDetectConfig();
        } else {
            selfConfigNotNeedToUpdate();
        }
    }

    private void setTopFrameViewSize() {
        // Both views come from onCreateView; if either is missing, the top frame keeps its layout
        // height.
        if (null == mTopImage || null == mProgressIndicator) {
            Log.e(TAG, "mTopImage or mMinCircal is null");
            return;
        }

        int viewHeight = (int) (Utils.getScreenHeight(getContext()) * PERCENT_FIFTY);
        viewHeight -= ViewUtils.getActionAndStatusBarHeight(getActivity());
        ViewGroup.LayoutParams mTopParams = mTopImage.getLayoutParams();
        mTopParams.height = viewHeight;
        mTopImage.setLayoutParams(mTopParams);
    }

    private boolean isCheckUpdateFrequency() {
        // Returns true on first use, when no time is stored, or when more than
        // SELF_CONFIG_UPDATE_CYCLE_HOUR hours have passed. The current time is stored before the
        // update runs, so a second load within 168 hours is skipped unless a failed update cleared
        // it.
        String lastTime = getLastUpdateTimeStr();
        String currentTime = DateUtil.getCurrentDateString();
        boolean needToUpdate;
        if (lastTime == null) {
            recordCurrentTime(currentTime);
            needToUpdate = true;
        } else if (DateUtil.isAfterCertainHours(lastTime, currentTime, SELF_CONFIG_UPDATE_CYCLE_HOUR)) {
            Log.i(TAG, "self_config_update_time: later update");
            recordCurrentTime(currentTime);
            needToUpdate = true;
        } else {
            Log.e(TAG, "self_config_update_time: frequency limit");
            needToUpdate = false;
        }
        return needToUpdate;
    }

    private void recordCurrentTime(String currentTime) {
        // apply() writes asynchronously; a null value removes the key in SharedPreferences, so the
        // next check treats the config as never updated.
        if (mContext != null) {
            SharedPreferences.Editor editor = mContext
                .getSharedPreferences(SELF_CONFIG_UPDATE_TIME_FILE_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(SELF_CONFIG_UPDATE_TIME_KEY, currentTime);
            editor.apply();
        }
    }

    private String getLastUpdateTimeStr() {
        // Returns null when no time was stored or no context is set yet, and both cases make
        // isCheckUpdateFrequency request an update.
        if (mContext != null) {
            SharedPreferences sharedPreferences = mContext
                .getSharedPreferences(SELF_CONFIG_UPDATE_TIME_FILE_NAME, Context.MODE_PRIVATE);
            return sharedPreferences.getString(SELF_CONFIG_UPDATE_TIME_KEY, null);
        }
        return null;
    }

    private void updateSelfDetectConfig() {
        // Marks the config as pending, so detection waits until the callback posts
        // MSG_UPDATE_CONFIG_FINISH.
        mIsUpdateConfig = false;
        SelfServiceConfigUpdate.getInstance(BaseApplication.getAppContext()).baseUrl(CountryUtils.getUrl())
            .updateConfig(new SelfConfigUpdateCallback());
    }

    class SelfConfigUpdateCallback implements ConfigUpdateCallback {
        /**
         * On failure the stored time is cleared so the next load retries. Either way, the finish
         * message is sent through mHandler, so detection starts on the handler's thread even if
         * the update failed.
         */
        @Override
        public void call(ConfigUpdateResult result) {
            String message;
            if (!result.isSuccess()) {
                recordCurrentTime(null);
                message = "update self detect white list config failed,will try next time.";
            } else {
                message = "update self detect white list config success.";
            }
            Log.i(TAG, message);
            Message msgTemp = mHandler.obtainMessage(MSG_UPDATE_CONFIG_FINISH);
            mHandler.sendMessage(msgTemp);
        }
    }

    private void saveResultCache() {
        // Used when there is no network: the results are written to self_test_result.xml in the
        // log directory with the stored test duration, and the whitelist filter decides which
        // items are kept.
        SelfResultSaver selfSaver = Utils
            .safeTypeConvert(DetectResultSaverFactory.getDetectResultSaver(0),
                SelfResultSaver.class)
            .orElse(null);
        if (NullUtil.isNull(selfSaver)) {
            return;
        }
        Bundle bundle = getDataBundle();
        bundle.putLong("totalTime", 0L);
        String path = ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "self_test_result.xml";
        long duration = Utils.getPreferenceLongValue(mContext, "current_preferences",
            "ddt_test_duration");
        selfSaver.saveResultCache(bundle, path, duration, mContext,
            name -> SelfDetectFilter.getInstance(mContext).isInWhitelist(name));
    }

    @Override
    public void onDetectionFinish(List<SelfDetectResult> list) {
        Log.i(TAG, "onDetectionFinish");
        Message msgTemp = mHandler.obtainMessage(MSG_DETECT_FINISH, list);
        mHandler.sendMessage(msgTemp);
    }

    @Override
    public void onUploadDetectionResult() {
        // The end time is set before the upload or cache step so that both paths record it.
        setEndTime(DateUtil.getCurrentDateString());

        if (Utils.isNetworkConnected(mContext)) {
            uploadDetectResult("notiscomment", null);
        } else {
            saveResultCache();
        }
    }

    private void startDetections() {
        // Runs only after the config step has finished. Task names are taken from the loaded
        // records in list order, and the progress counters are reset for this run.
        if (!mIsUpdateConfig) {
            return;
        }
        List<String> taskList =
            mRecordList.stream().map(DetectionRecord::getName).collect(Collectors.toList());
        mDetectionCount = taskList.size();
        mCurrentDetection = 0;
        // Pre-detection classes first run only the SIM check and keep the real tasks in
        // mCommDetectList until it passes.
        if (null != mDetectClass && Arrays.asList(PRE_DETECTIONS_ARRAY).contains(mDetectClass)) {
            mCommDetectList = taskList;
            preDetections();
        } else if (SYSTEM.equals(mDetectClass)) {
            if (mPresenter != null) {
                // The system class also runs the root status check; it is added after
                // mDetectionCount is taken, so it does not count toward list progress.
                taskList.add(ROOT_STATUS);
                mPresenter.startDetections(taskList);
            } else {
                Log.e(TAG, "presenter or detectList is empty");
            }
        } else if ("finger_touch".equals(mDetectClass)) {
            // finger_touch runs the lcd_touch interaction detection instead of the item task list.
            mPresenter.startInteractionDetection("lcd_touch", getActivity());
        } else {
            if (mPresenter != null) {
                mPresenter.startDetections(taskList);
            } else {
                Log.e(TAG, "presenter or detectList is empty");
            }
        }
    }

    /**
     * Starts only the SIM detection; its finish comes back through onDetectionFinish and
     * finishDetect into preDetections(list).
     */
    private void preDetections() {
        mPresenter.startDetection(SIM);
    }

    private void preDetections(ArrayList<SelfDetectResult> resultList) {
        // An empty result list, or the sim class itself, counts as a passed pre-check: the
        // communication tasks start and the animations and checking text are shown again.
        if (resultList == null || resultList.isEmpty() || SIM.equals(mDetectClass)) {
            Log.i(TAG, "preDetections: resultList is null ! start detect communication !");
            mIsPreDetectionFinished = true;
            mPresenter.startDetections(mCommDetectList);
            setTopAnimStatus(true);
            setDetectItemAnim(true);
            mTopChecking.setVisibility(View.VISIBLE);
            return;
        }
        Log.i(TAG, "preDetections: resultList size : " + resultList.size());
        // CheckSimUtils gets mHandler so that repair outcomes can come back to MyHandler; on
        // failure the spinner pauses and the checking text is hidden until a repair restarts the
        // check.
        mUtils = CheckSimUtils.getInstance(getContext(), mHandler);
        mIsPreDetectionFinished = mUtils.checkItem(resultList, getTransactionId());
        if (mIsPreDetectionFinished) {
            Log.i(TAG, "preDetections: preDetections isOK ! start detect communication !");
            mPresenter.startDetections(mCommDetectList);
            setDetectItemAnim(true);
        } else {
            setTopAnimStatus(false);
            mTopChecking.setVisibility(View.INVISIBLE);
            Log.i(TAG, "preDetections: preDetections mIsPreDetectoionFinished : false ");
        }
    }

    private int updateDetectionRecord(String name, ResultRecord record) {
        // Updates the matching record in place and returns its index in mRecordList, or
        // ERROR_INDEX when no record has that name.
        DetectionRecord detectionRecord = findRecord(name)
            .orElse(null);
        if (detectionRecord == null) {
            return ERROR_INDEX;
        }
        synchronized (mRecordLock) {
            int index = mRecordList.indexOf(detectionRecord);
            detectionRecord.updateRecord(record);
            return index;
        }
    }

    private Optional<DetectionRecord> findRecord(String name) {
        // Returns the first record whose name matches; duplicate names after the first are never
        // found.
        synchronized (mRecordLock) {
            for (DetectionRecord record : mRecordList) {
                if (record.getName().equals(name)) {
                    return Optional.ofNullable(record);
                }
            }
            return Optional.empty();
        }
    }

    private void finishDetect(ArrayList<SelfDetectResult> resultList) {
        // The checks run in order: no class stops here, and a pre-detection class without SIM
        // permission closes the activity. For example, the call class on a device with cellular
        // support sends its first finish to preDetections(list), and only after
        // mIsPreDetectionFinished is set does a later finish reach the result screen.
        String messText = "finishDetect...";
        Log.i(TAG, messText);
        if (NullUtil.isNull(mDetectClass)) {
            messText = "mDetectClass is null";
            Log.i(TAG, messText);
            return;
        }
        boolean isPreDetection = Arrays.asList(PRE_DETECTIONS_ARRAY).contains(mDetectClass);
        if (isPreDetection && !PermissionUtils.getInstance(getActivity()).isTaskPermissionsGranted(SIM)) {
            getActivity().finish();
            return;
        }
        boolean isWifiOnly = DetectUtil.isWifiOnly(mContext);
        if ((!isWifiOnly) && !mIsPreDetectionFinished && isPreDetection) {
            preDetections(resultList);
            return;
        }

        if (getActivity() == null) {
            messText = "activity is null";
            Log.i(TAG, messText);
            return;
        }
        // On a Wi-Fi-only device the SIM pre-check is skipped, so its results are dropped and the
        // result screen gets a null list.
        if (isWifiOnly && isPreDetection) {
            resultList = null;
        }
        mIsFinished = true;
        if (!mIsFront) {
            mSelfDetectResults = resultList;
            return;
        }
        jumpToDetectResultActivity(resultList);
    }

    private void jumpToDetectResultActivity(ArrayList<SelfDetectResult> resultList) {
        // The intent is limited to this app's package, and the host activity is finished after the
        // launch so the detection screen leaves the back stack.
        try {
            Intent intent = new Intent(getActivity(), DetectResultActivity.class);
            intent.setPackage(BaseApplication.getAppContext().getPackageName());
            Bundle bundle = new Bundle();
            bundle.putSerializable(RESULT_LIST, resultList);
            bundle.putString(TRANSACTION_ID, getTransactionId());
            bundle.putInt("from", mFrom);
            bundle.putBoolean(IS_START_FORM_SUPPORT_SERVICE, mIsStartFromSupportService);
            bundle.putString(DETECT_CLASS, mDetectClass);
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().finish();
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    private Map<String, Integer> createMap() {
        // finger_touch has no entry, so setIndicateImage leaves the layout's image unchanged for
        // it.
        Map<String, Integer> iconMap = new HashMap<>(INIT_CAPACITY);
        iconMap.put(SYSTEM, R.drawable.icon_performance_system_check);
        iconMap.put(COMMUNICATION, R.drawable.ic_public_phone);
        iconMap.put(CALL, R.drawable.ic_public_phone);
        iconMap.put(SIM, R.drawable.ic_public_sim);
        iconMap.put(SIGNAL, R.drawable.ic_signal);
        iconMap.put(GPRS, R.drawable.ic_mobile_data);
        iconMap.put("power", R.drawable.icon_battery_check);
        iconMap.put("app_message", R.drawable.ic_public_comments);
        iconMap.put("AppCrash", R.drawable.ic_flashback);
        iconMap.put("ContactDetection", R.drawable.icon_contact_check);
        iconMap.put("SMSDetection", R.drawable.ic_public_comments);
        iconMap.put("AudioVolumeChange", R.drawable.ic_icon_list_volume_self_detect);
        iconMap.put("LogDiagnostic", R.drawable.ic_power_off);
        iconMap.put("PictureLost", R.drawable.dt_ic_picture);
        iconMap.put("performance", R.drawable.icon_performance_system_check);
        return iconMap;
    }

    private void setIndicateImage(String name) {
        // Does nothing when the class or the image view is missing, or when the class has no icon
        // in mMap.
        if (null == name || mIndicateImage == null) {
            return;
        }
        Integer res = mMap.get(name);
        if (null != res) {
            mIndicateImage.setImageResource(res);
        }
    }

    private void setTopAnimStatus(boolean isStart) {
        if (isStart) {
            startAnim();
        } else {
            pauseAnim();
        }
    }

    private void startAnim() {
        if (null != mProgressIndicator) {
            mProgressIndicator.setWaitingAnimationEnabled(true);
        }
    }

    private void pauseAnim() {
        if (null != mProgressIndicator) {
            mProgressIndicator.setWaitingAnimationEnabled(false);
        }
    }

    private void setDetectItemAnim(boolean isStart) {
        // Switches the per-item progress bars and refreshes the list so the change shows at once.
        if (mListAdapter != null) {
            mListAdapter.setIsProgressBarStatus(isStart);
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void selfConfigNotNeedToUpdate() {
        // Posts the same finish message as a completed update, so the skip path reaches
        // startDetections the same way.
        Message msgTemp = mHandler.obtainMessage(MSG_UPDATE_CONFIG_FINISH);
        mHandler.sendMessage(msgTemp);
    }

    private class MyHandler extends Handler {
        /**
         * Every step that touches views or starts detection runs here, in the order the messages
         * were posted.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFY_DATA_CHANGED:
                    mListView.next();
                    break;
                case MSG_DETECT_FINISH:
                    // An obj that is not an ArrayList is replaced by an empty list, which
                    // preDetections treats as a passed pre-check.
                    ArrayList<SelfDetectResult> resultList = new ArrayList<>(INIT_CAPACITY);
                    if (msg.obj instanceof ArrayList) {
                        ArrayList<SelfDetectResult> tempList = (ArrayList<SelfDetectResult>) msg.obj;
                        resultList = tempList;
                    }
                    finishDetect(resultList);
                    break;
                case MSG_UPDATE_CONFIG_FINISH:
                    mIsUpdateConfig = true;
                    startDetections();
                    break;
                case 17:
                    // result of a sim settings repair
                    detailResult(msg);
                    break;
                case MSG_NOTIFY_RESTART_PRE_DETECTION:
                    // Resumes the spinner and reruns only the SIM detection after a successful
                    // settings repair.
                    setTopAnimStatus(true);
                    preDetections();
                    break;
                case MSG_NOTIFY_FINISH_ACTIVITY:
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
                default:
                    Log.i(TAG, "msg default");
            }
        }
    }

    private void detailResult(Message msg) {
        // A plain SIM settings repair succeeds on the string "true" and restarts the pre-check;
        // the associated item succeeds on "succ" and closes the activity. In both cases any other
        // result shows a failure toast and leaves the dialog open.
        RemoteRepairData remoteRepairData = (RemoteRepairData) msg.obj;
        if (!"associatedItem".equals(remoteRepairData.getAssociatedItem())) {
            if (String.valueOf(true).equals(remoteRepairData.getRepairResultStr())) {
                if (mUtils != null) {
                    mUtils.dismissDialog();
                }
                mHandler.sendEmptyMessage(MSG_NOTIFY_RESTART_PRE_DETECTION);
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.self_pre_sim_check_settings_fail),
                    Toast.LENGTH_LONG).show();
            }
        } else {
            if ("succ".equals(remoteRepairData.getRepairResultStr())) {
                if (mUtils != null) {
                    mUtils.dismissDialog();
                }
                mHandler.sendEmptyMessage(MSG_NOTIFY_FINISH_ACTIVITY);
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.self_pre_sim_check_settings_fail),
                    Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUtils != null) {
            mUtils.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (HwFoldScreenManagerEx.isFoldable()) {
            if (mUtils != null) {
                mUtils.updateDialog();
            }
        }
        super.onConfigurationChanged(newConfig);
        setColumnModify();
        mListAdapter.notifyDataSetChanged();
    }

    private void setColumnModify() {
        Activity activity = getActivity();
        // The display metrics are refreshed before the columns are applied; the checking layout
        // and the list get different flag values.
        ColumnUtil.getDisplayMetrics(activity);
        ColumnUtil.setHwColumnLinearLayout(activity, mDetectionCheckingLayout, true);
        ColumnUtil.setHwColumnLinearLayout(activity, mListView, false);
        updateTopFrameViewHeight();
    }

    private void updateTopFrameViewHeight() {
        Utils.setFrameWidthAndHeight(mTopImage);
    }
}
