/*
 * Runs the automatic part of self detection and shows its progress as a percentage. The host
 * ActivityProxy supplies the message Handler. When the proxy also implements MyListViewListener,
 * it supplies the item list, the counts and the place where results go. The inherited presenter
 * loads the items and starts detection at the "sim" item. A button click resets item state,
 * rebuilds the shared static task list and starts the presenter. Each reported result goes through
 * the listener on the UI thread before the percentage is redrawn. After items load, a timestamp in
 * SharedPreferences limits the self-detect config download to once per WEEK_HOURS.
 */
package com.huawei.hwdetectrepair.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.config.ConfigUpdateCallback;
import com.huawei.hwdetectrepair.config.ConfigUpdateResult;
import com.huawei.hwdetectrepair.config.SelfServiceConfigUpdate;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.proxy.activity.ActivityProxy;
import com.huawei.hwdetectrepair.records.DetectionRecord;
import com.huawei.hwdetectrepair.taskmanageradapter.ParametersUtils;
import com.huawei.hwdetectrepair.ui.MyListViewListener;
import com.huawei.hwdetectrepair.ui.presenter.DmPresenter;
import com.huawei.hwdetectrepair.utils.CheckSimUtils;
import com.huawei.hwdetectrepair.utils.SelfDetectionTestItem;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class QuickDetectionFragment extends DetectionFragment {
    private static final double PERCENT_UNIT = 100.0;
    private static final int INIT_PROCESS_VALUE = 0;
    private static final String TAG = "QuickDetectionFragment";
    private static final String FONT_FEATURE = "ss01";
    private static final int PROGRESS = 100;
    private static final int LIST_SIZE = 10;
    private static final int MSG_ITEM_LOAD_COMPLETE = 1;
    private static final int MSG_NOTIFY_CHANGE_FRAGMENT = 1002;

    /**
     * Quick detection list
     */
    private static List<String> detectionLists = new ArrayList<>(LIST_SIZE);

    /**
     * Static, so it is shared by every instance. When true, filterDetectionsList strips the
     * networkSignal, call and gprs ids from the shared list, and startDetectionsInner resets it to
     * false at each run.
     */
    private static boolean isNeedFilterList = false;

    /**
     * Also static, and startDetectionsInner resets it to false each time a detection run begins.
     */
    private static boolean isUpdatedPreDetections = false;

    /**
     * Seven days in hours (168), the minimum gap between two self-detect config downloads.
     */
    private static final int WEEK_HOURS = 7 * 24;

    private static final String SELF_CONFIG_UPDATE_TIME_KEY = "self_config_update_time";

    private static final String SELF_SHARED_PREFERENCE_NAME = "self_config_update";
    /**
     * Read once in onCreate; while false, adapterScreenReader and the content-description update
     * in updateItem do nothing.
     */
    private boolean mIsScreenReader = false;

    /**
     * Whether the quick detection list needs filtering.
     * @return true: need filter  false: not necessary
     */
    public static boolean isNeedFilterList() {
        return isNeedFilterList;
    }

    /**
     * Set whether the quick detection list needs filtering.
     * @param needFilter true: need filter  false: not necessary
     */
    public static void setIsNeedFilterList(boolean needFilter) {
        QuickDetectionFragment.isNeedFilterList = needFilter;
    }

    /**
     * Whether the previous detections have been updated.
     * @return the updated flag
     */
    public static boolean isUpdatedPreDetections() {
        return isUpdatedPreDetections;
    }

    /**
     * Mark whether the previous detections have been updated.
     * @param isUpdatedPreDetections the updated flag
     */
    public static void setIsUpdatedPreDetections(boolean isUpdatedPreDetections) {
        QuickDetectionFragment.isUpdatedPreDetections = isUpdatedPreDetections;
    }

    /**
     * Get the actual quick detection list.
     * @return to caller.
     */
    public static List<String> filterDetectionsList() {
        // Removal edits the shared static list in place, so the three ids stay gone for every
        // later caller until startDetectionsInner replaces the list. List.remove ignores ids that
        // are already absent.
        if (isNeedFilterList) {
            detectionLists.remove("networkSignal");
            detectionLists.remove("call");
            detectionLists.remove("gprs");
        }
        return detectionLists;
    }

    private ActivityProxy mActivityProxy;
    private Context mContext;

    private HwColumnLinearLayout mProgressHwLin;
    private ImageView mDetectImageView;

    private HwButton mDetectionButton;

    private HwProgressIndicator mProgressIndicator;

    private TextView mShowTextView;

    private TextView mPercentTextView;

    private TextView mPercentTextViewShadow;

    private RelativeLayout mCircleProgressRl;

    /**
     * When true, onCreate keeps the existing item states instead of reinitialising them, and a run
     * with an empty automatic list skips to the manual task.
     */
    private boolean mIsReDetect = false;

    /**
     * Taken from the proxy in onViewCreated and again in onItemsLoadComplete; it stays null when
     * no proxy was set.
     */
    private Handler mHandler;

    /**
     * Created only when a run starts while a handler is present, and its presence is part of the
     * test that shows the auto-finish dialog.
     */
    private CheckSimUtils mUtils;

    /**
     * Denominator of the progress percentage, captured from the listener when a run starts.
     */
    private int mDetectCount;

    /**
     * Bound in onAttach only if the proxy implements MyListViewListener; most flows here return
     * early while it is null.
     */
    private MyListViewListener myListViewListener;

    private HwColumnLinearLayout mQuickLin;

    /**
     * Holds just the detection button for the width helpers; it is built once and reused across
     * configuration changes.
     */
    private List<HwButton> mVerticalButtons;

    public void setIsReDetect(boolean isReDetect) {
        this.mIsReDetect = isReDetect;
    }

    /**
     * Set activity proxy.
     * @param activityProxy activity .
     */
    public void setActivityProxy(ActivityProxy activityProxy) {
        this.mActivityProxy = activityProxy;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivityProxy must already be set by setActivityProxy, since the listener binding below
        // depends on it.
        mContext = context;
        Log.i(TAG, "onAttach:" + (mActivityProxy instanceof MyListViewListener));
        if (mActivityProxy instanceof MyListViewListener) {
            this.myListViewListener = (MyListViewListener) mActivityProxy;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ParametersUtils.getInstance().initLogFileDir(mContext);

        Utils.saveSystemStates(mContext);
        if (!mIsReDetect) {

            // self detect: init all the items
            SelfDetectionTestItem.initAllItems();
        }
        mIsScreenReader = ScreenReaderUtil.getScreenReaderMode(mContext);
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (mActivityProxy != null) {
            // This handler serves both the SIM helper and the messages this fragment sends back to
            // the host.
            mHandler = mActivityProxy.getHandler().get();
        }
        mProgressIndicator = view.findViewById(R.id.progress_indicator);
        mProgressHwLin = view.findViewById(R.id.progressHwLin);
        mQuickLin = view.findViewById(R.id.quickLin);
        mShowTextView = view.findViewById(R.id.indicate_txt);
        mPercentTextView = view.findViewById(R.id.percent_txt);
        mPercentTextViewShadow = view.findViewById(R.id.percent_txt_shadow);
        mDetectImageView = view.findViewById(R.id.indicate_image);
        mCircleProgressRl = view.findViewById(R.id.circle_progress);

        mDetectImageView.setImageResource(R.drawable.ic_icon_test);

        // Idle state: the progress block is hidden, the test icon is shown and the waiting
        // animation is stopped until a run starts.
        mProgressHwLin.setVisibility(View.GONE);
        mDetectImageView.setVisibility(View.VISIBLE);

        pauseAnim();

        mDetectionButton = view.findViewById(R.id.start_detection_button);

        //Automatic detection button width
        ColumnUtil.getDisplayMetrics(mContext);
        ColumnUtil.setSingleButtonWidth(mDetectionButton);

        mDetectionButton.setVisibility(View.VISIBLE);
        mDetectionButton.setEnabled(true);

        // The guard keeps the list from being rebuilt when the view is recreated on the same
        // fragment instance.
        if (mVerticalButtons == null) {
            mVerticalButtons = new ArrayList<>(LIST_SIZE);
            mVerticalButtons.add(mDetectionButton);
            ViewUtils.setButtonMinWidth(mVerticalButtons);
        }

        startDetectListener();
        mShowTextView.setFontFeatureSettings(FONT_FEATURE);
        mPercentTextView.setFontFeatureSettings(FONT_FEATURE);
        mPercentTextView.setText(CountryUtils.getPercentString(mContext));
        mPercentTextViewShadow.setText(CountryUtils.getPercentString(mContext));
        updateTextScale();
        // Views are bound before the base call, and the item load is requested only when a
        // presenter is attached.
        super.onViewCreated(view, savedInstanceState);
        if (mPresenter != null) {
            mPresenter.loadDetectItem("");
        }

        //update the frame size once the indicator is laid out
        mProgressIndicator.post(this::updateTopFrameViewHeight);

        // Initial mode hides the progress views from the screen reader until a run starts.
        adapterScreenReader(true);
    }

    @Override
    public void attachPresenter(DmPresenter dmPresenter) {
        super.attachPresenter(dmPresenter);
        if (mPresenter != null) {
            // Registers this fragment with the presenter as its detection UI, so the presenter can
            // call back into it.
            mPresenter.attachDetectUi(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The layout is chosen only at inflation; later configuration changes resize the existing
        // views instead of reinflating.
        if (ViewUtils.isUseLandscapeLayout(mContext)) {
            view = inflater.inflate(R.layout.new_auto_detect_fragment_landscape, container, false);
        } else {
            view = inflater.inflate(R.layout.new_auto_detect_fragment, container, false);
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
        //Automatic detection button width
        ColumnUtil.getDisplayMetrics(mContext);
        ColumnUtil.setSingleButtonWidth(mDetectionButton);
        updateTextScale();
    }

    private void updateTextScale() {
        ViewUtils.updateTextScale(mContext, mPercentTextView);
        ViewUtils.updateTextScale(mContext, mPercentTextViewShadow);
        ViewUtils.updateLandscapeTextSize(mContext, mShowTextView, true);
        ViewUtils.updateLandscapeTextSize(mContext, mPercentTextView, false);
        ViewUtils.updateLandscapeTextSize(mContext, mPercentTextViewShadow, false);
    }

    private void updateLayout() {
        // Rebuilds the button list if onViewCreated has not created it yet.
        if (mVerticalButtons == null) {
            mVerticalButtons = new ArrayList<>(LIST_SIZE);
            mVerticalButtons.add(mDetectionButton);
        }
        updateTopFrameViewHeight();
        if (mQuickLin != null) {
            FoldScreenUtils.updateButtonListViewWidth(mQuickLin, mVerticalButtons);
        }
    }

    private void updateTopFrameViewHeight() {
        if (mProgressIndicator != null) {
            Utils.setFrameWidthAndHeight(mProgressIndicator);
        }
    }

    /**
     * Start the quick detections.
     */
    public void startDetections() {
        Log.i(TAG, "fragmentId : " + getId() + " fragmentTag : " + getTag());
        // Clears the cancel flag before the new run starts.
        CommonUtils.setIsCancelDetect(false);
        // Resets the progress text to zero in the same way updateItem formats it: Arabic locales
        // use the percent formatter, the others plain digits.
        if (CountryUtils.isArabicLanguage(mContext)) {
            mShowTextView.setText(NumberFormat.getPercentInstance().format(INIT_PROCESS_VALUE));
        } else {
            mShowTextView.setText(NumberFormat.getInstance().format(INIT_PROCESS_VALUE));
        }

        if (myListViewListener != null) {
            myListViewListener.hideMenu();
        }
        // Without the listener there is no item count or task list, so nothing starts.
        if (myListViewListener == null) {
            return;
        }
        // The count is fixed here and serves as the denominator for every percentage until the
        // next start.
        mDetectCount = myListViewListener.getDetectionCount();
        startDetectionsInner();
        startAnim();
    }

    @Override
    public void updateDetectionResult(String itemId, ResultRecord resultRecord) {
        if (myListViewListener != null) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Posted to the UI thread because the listener callback and updateItem touch views.
            // The status stored in the record is replaced with the one the listener reports.
            activity.runOnUiThread(() -> {
                int checkDetectStatus = myListViewListener.getCheckDetectStatus(itemId);
                resultRecord.setStatus(checkDetectStatus);
                myListViewListener.onQuickDetectionFragmentResult(itemId, resultRecord);
                updateDetectRecord(itemId);
            });
        }
    }

    private void updateDetectRecord(String itemId) {
        // Items the listener reports as removed get no progress update.
        if (myListViewListener != null && !myListViewListener.isRemove(itemId)) {
            updateItem(itemId);
        }
    }

    @Override
    public void onItemsLoadComplete(List<DetectionRecord> detectionRecords) {
        if (mActivityProxy != null) {
            mHandler = mActivityProxy.getHandler().get();
            // Hands the loaded records to the host's handler as message 1; the proxy's handler
            // must be non-null here.
            Message message = mHandler.obtainMessage(MSG_ITEM_LOAD_COMPLETE, detectionRecords);
            mHandler.sendMessage(message);
        }

        // The check runs after every item load, but isCheckUpdateFrequency lets the download
        // through at most once per WEEK_HOURS.
        if (isCheckUpdateFrequency(WEEK_HOURS)) {
            Log.i(TAG, "going to update self detect white list config.");
            updateSelfDetectConfig();
        } else {
            Log.i(TAG, "no need for update self detect white list config.");
        }
    }

    /**
     * Returns true and stores the current time either when no timestamp is stored (first run, or
     * cleared after a failed update) or when DateUtil.isAfterCertainHours accepts the gap.
     * Otherwise it returns false and leaves the stored value. The timestamp is written before the
     * download is attempted.
     */
    private boolean isCheckUpdateFrequency(int thresholdTime) {
        String lastUpdateTimeStr = getLastUpdateTimeStr();
        String currentTime = DateUtil.getCurrentDateString();
        boolean isFrequency = true;
        if (lastUpdateTimeStr == null) {
            recordCurrentTime(currentTime);
        } else {
            if (DateUtil.isAfterCertainHours(lastUpdateTimeStr, currentTime, thresholdTime)) {
                Log.i(TAG, "self_config_update_time: later update");
                recordCurrentTime(currentTime);
            } else {
                Log.i(TAG, "self_config_update_time: frequency limit");
                isFrequency = false;
            }
        }
        return isFrequency;
    }

    private void recordCurrentTime(String currentTime) {
        // Without a context nothing is written. A null currentTime makes putString remove the key,
        // which is how a failed update forces a retry on the next check.
        if (mContext != null) {
            SharedPreferences sharedPreferences = mContext
                    .getSharedPreferences(SELF_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(SELF_CONFIG_UPDATE_TIME_KEY, currentTime);
            // apply writes to disk asynchronously, but the in-memory preferences show the new
            // value at once.
            editor.apply();
        }
    }

    private String getLastUpdateTimeStr() {
        if (mContext != null) {
            SharedPreferences sharedPreferences = mContext
                    .getSharedPreferences(SELF_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            // Null when the key was never written or was removed, which isCheckUpdateFrequency
            // treats as due.
            return sharedPreferences.getString(SELF_CONFIG_UPDATE_TIME_KEY, null);
        }
        return null;
    }

    private void updateSelfDetectConfig() {
        // Uses the application context, and reports back through a callback that holds this
        // fragment weakly.
        SelfServiceConfigUpdate.getInstance(BaseApplication.getAppContext())
                .baseUrl(CountryUtils.getUrl())
                .updateConfig(new SelfConfigUpdateCallback(this));
    }

    @Override
    public void onDetectionFinish(List<SelfDetectResult> selfDetectResults) {
    }

    @Override
    public void onUploadDetectionResult() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the waiting animation when the fragment leaves its host.
        pauseAnim();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUtils != null) {
            // mUtils exists only if a run was started while a handler was present.
            mUtils.onDestroy();
        }
    }

    private void startAnim() {
        if (mProgressIndicator != null) {
            mProgressIndicator.setWaitingAnimationEnabled(true);
        }
    }

    private void pauseAnim() {
        if (mProgressIndicator != null) {
            mProgressIndicator.setWaitingAnimationEnabled(false);
        }
    }

    private void startDetectionsInner() {
        // Both the listener and a presenter are required; without them a click only resets the
        // text and starts the animation.
        if (myListViewListener == null || mPresenter == null) {
            return;
        }
        if (mHandler != null) {
            mUtils = CheckSimUtils.getInstance(mContext, mHandler);
        }

        // Switches to the running state: the progress block is shown, the icon and button are
        // hidden, and the button is disabled.
        adapterScreenReader(false);
        mProgressHwLin.setVisibility(View.VISIBLE);
        mDetectImageView.setVisibility(View.GONE);
        mDetectionButton.setVisibility(View.GONE);
        setDetectionButtonDisable(mDetectionButton);
        myListViewListener.resetState();
        myListViewListener.setItemStatus();
        // Replaces the static list with a fresh task list and clears the filter flag, so filtering
        // from an earlier run does not carry over.
        detectionLists = myListViewListener.genericAutoTaskList();
        setIsNeedFilterList(false);
        setIsUpdatedPreDetections(false);
        // The same start time is stored in the base fragment and passed to the listener.
        String startTime = DateUtil.getCurrentDateString();
        setStartTime(startTime);
        myListViewListener.setStartTime(startTime);

        // Only a repeat run may skip the automatic phase; a first run with an empty list still
        // starts the presenter at the "sim" item.
        if (mIsReDetect && detectionLists.isEmpty()) {

            // no automatic items to run again, go straight to the manual task
            myListViewListener.startManualTask();
        } else {
            mPresenter.startDetection("sim");
        }
    }

    /**
     * adapter for screen reader
     *
     * @param isInitial true: init adapter for screen reader
     */
    private void adapterScreenReader(boolean isInitial) {
        // Does nothing unless the screen reader was on when onCreate ran.
        if (!mIsScreenReader) {
            return;
        }
        if (isInitial) {
            mProgressIndicator.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mPercentTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mCircleProgressRl.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mShowTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            mCircleProgressRl.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            // Announces the tip followed by 0 as the starting percentage, and updateItem replaces
            // it with the current text.
            mCircleProgressRl.setContentDescription(getString(R.string.dt_mmi_tp_percent_reader_tip) + 0);
        }
    }

    private void startDetectListener() {
        if (mDetectionButton != null) {
            // getActivity must be non-null here, which holds while this runs from onViewCreated.
            mDetectionButton.setText(getActivity().getResources().getString(R.string.immediate_detecet));
            mDetectionButton.setOnClickListener((view) -> {
                startDetections();
            });
        }
    }

    private void setDetectionButtonDisable(View detectionButton) {
        if (detectionButton == null) {
            Log.e(TAG, "target button is null");
            return;
        }
        detectionButton.setEnabled(false);
    }

    private void updateItem(String itemId) {
        if (myListViewListener != null) {
            boolean isPrereadyTips;
            int percent = 0;
            int finshedCount = myListViewListener.getFinishCount();
            // Integer arithmetic truncates, so 3 of 8 finished gives 300 / 8 = 37. With a zero
            // count the percentage stays 0 instead of dividing by zero.
            if (mDetectCount != 0) {
                percent = (finshedCount * PROGRESS) / mDetectCount;
            }
            String sizePercent;
            // Arabic locales pass the fraction 37 / 100.0 = 0.37 to the percent formatter, while
            // the others show the plain number 37.
            if (CountryUtils.isArabicLanguage(mContext)) {
                sizePercent = NumberFormat.getPercentInstance().format(percent / PERCENT_UNIT);
            } else {
                sizePercent = NumberFormat.getInstance().format(percent);
            }
            mShowTextView.setText(sizePercent);
            if (mIsScreenReader) {
                mCircleProgressRl.setContentDescription(
                        getString(R.string.dt_mmi_tp_percent_reader_tip) + mShowTextView.getText());
            }
            // The progress text is updated even when itemId is empty; only the dialog check needs
            // the id.
            String lastId = myListViewListener.getLastAutoTaskId();
            if (TextUtils.isEmpty(itemId)) {
                return;
            }
            // The dialog appears when the last automatic item reports, the SIM helper was created
            // for this run, and the finished count differs from the listener's current detection
            // count.
            isPrereadyTips = itemId.equals(lastId) && null != mUtils;
            if (isPrereadyTips && finshedCount != myListViewListener.getDetectionCount()) {
                showAutoFinishDialog();
            }
        }
    }

    private void showAutoFinishDialog() {
        Activity activity = getActivity();
        // Skipped when the activity is gone or finishing. A BadTokenException from a window that
        // closed in between is caught and logged.
        if (activity != null && !activity.isFinishing()) {
            try {
                new AlertDialog.Builder(activity).setTitle(R.string.auto_finish_suggestive)
                        .setMessage(R.string.auto_finish_message)
                        .setNeutralButton(R.string.dt_mmi_alert_dialog_ok, (dialog, which) -> {
                            // OK sends message 1002 to the host handler before dismissing; the
                            // dialog cannot be closed any other way.
                            mHandler.sendEmptyMessage(MSG_NOTIFY_CHANGE_FRAGMENT);
                            dialog.dismiss();
                        }).setCancelable(false).show();
            } catch (WindowManager.BadTokenException e) {
                Log.e(TAG, "show auto finish dialog error:activity is finished");
            }
        }
    }

    /**
     * Holds the fragment through a WeakReference, so a pending config update does not keep the
     * fragment reachable.
     */
    private static class SelfConfigUpdateCallback implements ConfigUpdateCallback {
        private WeakReference<QuickDetectionFragment> fragmentWeakReference;

        SelfConfigUpdateCallback(QuickDetectionFragment quickDetectionFragment) {
            fragmentWeakReference = new WeakReference<>(quickDetectionFragment);
        }

        @Override
        public void call(ConfigUpdateResult configUpdateResult) {
            // On failure the stored timestamp is cleared, so the next onItemsLoadComplete retries
            // instead of waiting a week. If the fragment has been collected, the timestamp is left
            // as it is and the failure is only logged.
            if (!configUpdateResult.isSuccess()) {
                QuickDetectionFragment quickDetectionFragment = fragmentWeakReference.get();
                if (quickDetectionFragment != null) {
                    quickDetectionFragment.recordCurrentTime(null);
                }
                Log.i(TAG, "update self detect white list config failed,will try next time.");
            } else {
                Log.i(TAG, "update self detect white list config success.");
            }
        }
    }
}
