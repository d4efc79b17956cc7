/*
 * Loads battery-consumption statistics on a worker thread and shows one of three screens: a timed
 * checking screen, a failure screen, or a main screen with a histogram, remaining use time,
 * screen-on intensity, a list of settings the user can switch and a list of high-consumption apps.
 * onCreate checks the platform SDK and fault-tree thresholds, starts loading and arms a 15-second
 * failure timeout. UiHandler reposts the load-complete message every 10 ms until the view exists,
 * the 2-second checking delay has passed and data is present, then refreshUi builds every section.
 * Tab switches and histogram bar clicks change mIsDaily and mSelectedIndex, which choose the time
 * keys used to rebuild both lists. The one-click button runs the mapped setting action for each
 * selected item, records it in mSimpleSettingsMap so it comes back as already optimized, and asks
 * the system to clean the selected apps, after which the app list is polled up to 30 times.
 */
package com.huawei.hwdetectrepair.ui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.os.BuildEx;
import com.huawei.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.huawei.detectrepair.detectionengine.detections.function.temperature.view.ActivityCallback;
import com.huawei.detectrepair.detectionengine.detections.interaction.consumption.AppConsumption;
import com.huawei.detectrepair.detectionengine.detections.interaction.consumption.AppConsumptionAdapter;
import com.huawei.detectrepair.detectionengine.detections.interaction.consumption.ConsumptionDataLoader;
import com.huawei.detectrepair.detectionengine.detections.interaction.consumption.ConsumptionDetailFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.consumption.ConsumptionTimeData;
import com.huawei.detectrepair.detectionengine.detections.interaction.consumption.HistogramView;
import com.huawei.detectrepair.detectionengine.detections.interaction.consumption.HourData;
import com.huawei.detectrepair.detectionengine.detections.interaction.consumption.IntensityAdapter;
import com.huawei.detectrepair.detectionengine.detections.interaction.consumption.OptimizationProjectAdapter;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.FaultTreesThresholdParse;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.ItemInterface;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.OptimizableItem;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.PoleGap;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.TimeBubbleView;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.UploadClickEvent;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.ViewInterface;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.FullRecyclerView;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.utils.SimpleBus;
import com.huawei.detectrepair.detectionengine.view.QuestionView;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SettingsUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.systemmanager.appcontrol.iaware.HwIAwareManager;
import com.huawei.systemmanager.appcontrol.iaware.appmng.AppCleanParamEx;
import com.huawei.systemmanager.appcontrol.iaware.appmng.IAppCleanCallbackEx;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator;
import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements ViewInterface so the histogram can report layout completion and bar clicks back here,
 * and ItemInterface because it is passed to AppConsumptionAdapter as the item callback.
 */
public class ConsumptionDetectionFragment extends Fragment implements ViewInterface, View.OnClickListener, ItemInterface {
    private static final String TAG = "ConsumptionDetectionFragment";
    /**
     * The three time types pick the template family in processingTimeTypeString; 1 selects the
     * remaining-time template, 2 the screen-use template, and any other value, such as 3, falls
     * through to the consumption-duration template.
     */
    private static final int SCREEN_TIME_TYPE = 2;
    private static final int OTHER_TIME_TYPE = 3;
    private static final int REMAINING_TIME_TYPE = 1;
    private Context mContext;
    /**
     * Cleared and rebuilt on every call to initOptimizationProjectRecycler and handed to
     * OptimizationProjectAdapter; updateButtonState reads the selection flags the adapter sets on
     * these items.
     */
    private final List<OptimizableItem> mOptimizeItemList = new ArrayList<>(INIT_SIZE);
    /**
     * Cleared and refilled by updateHighConsumptionAppList; doAppOptimization indexes this list
     * with positions taken from the adapter's list, so both must keep the same order.
     */
    private final List<AppConsumption> mAppConsumptionList = new ArrayList<>(INIT_SIZE);
    /**
     * Static, so it is shared by every instance of this fragment; keys are localized display
     * names, the same strings used as OptimizableItem names, which is how clickOptimization finds
     * the action for a selected item. Refilled by initOptimizeMap on each load; put overwrites
     * equal keys, so repeated loads do not grow it.
     */
    private static final Map<String, Consumer<Context>> OPTIMIZE_OPTION_MAP = new HashMap<>(10);
    private HistogramView mHistogramView; // histogram
    private HwSubTabWidget mSubTabWidget; // tab
    private FullRecyclerView mOptimizeItemRecyclerView; // optimize item list
    private View mOptimizeSubHeader;
    private View mOptimizeCardView;
    private ScrollView mMainLayout;
    private TextView mRemainingDuration;
    private LinearLayout mCheckingLayout;
    private LinearLayout mFailLayout;
    private ImageView mPromptImage;
    private FullRecyclerView mIntensityRecyclerView;
    private View mRootView;
    private HwButton mOptimizeItem;
    private HwAdvancedCardView mHistogramCardView;
    private LinearLayout mHighAppLayout;
    private TextView mGreyPromptText;
    private FullRecyclerView mAppConsumptionRecyclerView;
    private AppConsumptionAdapter mAppConsumptionAdapter;
    private OptimizationProjectAdapter mOptimizationProjectAdapter;
    private FaultTreesThresholdParse mParser;
    private ViewInterface mViewInterface;
    private TimeBubbleView mBubbleView;
    /**
     * Copy of the histogram's bar positions, refreshed in viewLoadComplete; its size tells
     * showOrHideBubble whether the hourly or the daily chart is shown.
     */
    private final List<PoleGap> mPoleGapList = new ArrayList<>(INIT_SIZE);

    /**
     * -1 (SELECT_ITEM_ALL) means the whole period; any other value is an index into mHourDataList
     * on the daily tab or mDateDataList on the weekly tab.
     */
    private int mSelectedIndex = -1;
    private static final int SELECT_ITEM_ALL = -1;
    private static final int LIST_ENABLE = -1;
    /**
     * Milliseconds between polls of the app list after an app clean.
     */
    private static final int DELAY_TIME = 100;
    /**
     * true while the 24-hour tab is active, false on the 7-day tab; it decides which data list,
     * time-key format and intensity rule apply.
     */
    private boolean mIsDaily = true;
    /**
     * Decides which of the two sub tabs is re-added as selected when initTabWidget runs again.
     */
    private int mTabPosition = 0;
    private static final String PRODUCTS = "products";
    private static final String BLACK_PRODUCTS = "black_products";
    private static final String IS_SUPPORT = "isSupport";
    private static final String THERMAL_CONTROLLER = "thermal_controller";
    private ConsumptionTimeData mConsumptionTimeData;
    private List<HourData> mHourDataList;
    private List<HourData> mDateDataList;
    /**
     * Remaining app-list polls; stays 0 until an app-clean callback sets it to MAX_CYCLE, and each
     * poll in updateHighConsumptionAppList decrements it.
     */
    private int mCycle = 0;
    private static final int MAX_CYCLE = 30;
    /**
     * Number of listed apps the user did not select for cleaning; polling stops once the count of
     * still-running apps (mLeftAppCnt) equals it.
     */
    private int mReservedAppCnt = 0;
    private int mLeftAppCnt = 0;
    /**
     * While true, onCreateView registers the bus callback and shows the checking screen;
     * MSG_DATA_LOADING clears it, so a recreated view skips both.
     */
    private boolean mIsFirstCome = true;
    /**
     * 0.3 of the bar width, used to place the bubble pointer on the daily chart; HOURLY_OFFSET is
     * a fixed dp offset used on the hourly chart instead.
     */
    private static final float THIRTY_PERCENT_OPERATOR = 0.3f;
    private static final float HOURLY_OFFSET = 15.7f;
    private static final int MSG_DATA_LOAD_COMPLETE = 1001;
    private static final int MSG_DATA_LOAD_FAIL = 1002;
    private static final int MSG_DATA_LOADING = 1003;
    private static final int MSG_UPDATE_APP_LIST = 1004;
    private static final float PERCENT_FIFTY = 0.5f;
    private static final double PERCENT_UNIT = 100.0;
    private static final int INIT_SIZE = 10;
    /**
     * 7 is formatted into the 7-day tab label and DETECTION_WEEK's 24 into the 24-hour tab label;
     * HOURLY_FEATURE marks a 24-bar chart as the hourly one.
     */
    private static final int DETECTION_DAILY = 7;
    private static final int DETECTION_WEEK = 24;
    private static final int HOURLY_FEATURE = 24;
    /**
     * A single space placed before the hour or minute text when filling the consumption-duration
     * templates.
     */
    private static final String EMPTY_STRING = " ";

    /**
     * Created with the no-argument Handler constructor during construction, so it runs its
     * messages on the thread that built the fragment, which keeps all UI updates off the worker
     * thread.
     */
    private final UiHandler mHandler = new UiHandler(this);
    private boolean mIsAdviceSupport = false;
    /**
     * mIsViewCreate is set in onViewCreated and mIsLoadingEnd by the delayed MSG_DATA_LOADING;
     * both must be true, along with mIsHasData, before load-complete runs refreshUi.
     */
    private boolean mIsViewCreate = false;
    private boolean mIsLoadingEnd = false;
    /**
     * Whole-day screen-on total, read on the worker thread and shown in the intensity list when
     * the daily tab has no bar selected.
     */
    private float mDailyScreenTime = 0;
    private FrameLayout mTopImage;
    private HwProgressIndicator mProgressIndicator;
    // current EMUI SDK version is too early to support the detection
    private boolean mIsEmui8 = false;
    // has data or not
    private boolean mIsHasData = false;
    private ImageView indicateImage;
    /**
     * cache status of options which the user has optimized once
     */
    private final Map<String, Boolean> mSimpleSettingsMap = new HashMap<>(INIT_SIZE);
    private ConsumptionDataLoader mConsumptionDataLoader;
    private ActivityCallback mActivityCallback;

    /**
     * mActivityCallback is only set when the host implements ActivityCallback, yet onResume and
     * the click handlers call it without a null check, so the host activity must implement that
     * interface.
     */
    @Override
    public void onAttach(Context context) {
        mContext = context;
        if (context instanceof ActivityCallback) {
            mActivityCallback = (ActivityCallback) context;
        }
        super.onAttach(context);
    }

    /**
     * On SDKs below 17 the failure screen is requested at once and mIsEmui8 stops a retry listener
     * from being installed; otherwise the fault-tree check and loading start, and the 15-second
     * failure message stays pending until a load-complete message removes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BuildEx.VERSION.EMUI_SDK_INT < 17) {
            mIsEmui8 = true;
            mHandler.sendEmptyMessage(MSG_DATA_LOAD_FAIL);
            Log.i(TAG, "version is too early");
        } else {
            getFaultTreeData();
            mHandler.sendEmptyMessageDelayed(MSG_DATA_LOAD_FAIL, 15000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        setColumn();
    }

    /**
     * Resets mIsViewCreate so a pending load-complete message keeps waiting until onViewCreated
     * has run for the new view hierarchy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mIsViewCreate = false;
        mRootView = inflater.inflate(R.layout.fragment_consumption_daily, container, false);
        mViewInterface = this;
        initMainView();
        // Only on the first creation: later recreations neither register the bus callback again
        // nor restart the 2-second checking delay.
        if (mIsFirstCome) {
            SimpleBus.getInstance()
                    .register("CONSUMPTION_SELECT", this::updateButtonState);
            showCheckingLayout();
        }
        // When data was loaded before this view existed, a new completion message makes refreshUi
        // fill the new views.
        if (mIsHasData) {
            mHandler.sendEmptyMessage(MSG_DATA_LOAD_COMPLETE);
        }
        return mRootView;
    }

    /**
     * setColumn relies on the views bound in initMainView and initTransitionPage, so it runs after
     * the view is inflated and marked created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIsViewCreate = true;
        // set column
        setColumn();
    }

    /**
     * The title is set on every resume through the host callback, so it is restored when the user
     * returns from the detail fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        //set the action bar title
        mActivityCallback.setActionTitle(mContext.getString(R.string.consumption_detection_and_optimization));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsLoadingEnd = false;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * checkFaultTreeData can only set mIsAdviceSupport to true, never back to false, so a retry
     * after a successful check skips straight to loading.
     */
    private void getFaultTreeData() {
        // read fault tree thresholds
        mParser = FaultTreesThresholdParse.getInstance();
        checkFaultTreeData(mParser);
        if (!mIsAdviceSupport) {
            Log.i(TAG, "advice not support");
            mHandler.sendEmptyMessage(MSG_DATA_LOAD_FAIL);
            return;
        }
        initData();
    }

    /**
     * The worker thread writes mConsumptionDataLoader, mConsumptionTimeData, mHourDataList and
     * mDailyScreenTime, and the main thread reads them only after the handler message it posts;
     * initOptimizeMap runs at once on the calling thread without waiting for the worker.
     */
    private void initData() {
        DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(() -> {
            Utils.markConsumptionSelf(1);
            mConsumptionDataLoader = ConsumptionDataLoader.getInstance(getActivity());
            mConsumptionTimeData = new ConsumptionTimeData();
            mHourDataList = mConsumptionTimeData.getHourData(mContext);
            mDailyScreenTime = mConsumptionTimeData.getTotalDayScreenOn();
            // checkIfDataNull returning false means hourly data exists; only then is the fragment
            // marked as having data, otherwise the failure screen is requested.
            if (!mConsumptionDataLoader.checkIfDataNull(mHourDataList)) {
                mIsHasData = true;
                mHandler.sendEmptyMessage(MSG_DATA_LOAD_COMPLETE);
            } else {
                Log.i(TAG, "consumption data null");
                mHandler.sendEmptyMessage(MSG_DATA_LOAD_FAIL);
            }
        });
        initOptimizeMap();
    }

    /**
     * The optimization card and its header are shown when either the settings list or the app list
     * has at least one entry and hidden when both are empty.
     */
    private void showOrHideOptimizeView() {
        boolean isAdVisible = !mOptimizeItemList.isEmpty() || !mAppConsumptionList.isEmpty();
        mOptimizeCardView.setVisibility(isAdVisible ? View.VISIBLE : View.GONE);
        mOptimizeSubHeader.setVisibility(isAdVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Registered on the CONSUMPTION_SELECT bus event and also called after each rebuild, so the
     * button follows the checkboxes in both lists.
     */
    private void updateButtonState() {
        // Enable the button when a checkbox is selected.
        boolean isOptimizeSelected = mOptimizeItemList.stream()
            .anyMatch((item) -> item.isSelect());
        boolean isAppSelected = mAppConsumptionList.stream()
            .anyMatch((item) -> item.isIsSelect());
        mOptimizeItem.setEnabled(isOptimizeSelected || isAppSelected);
    }

    /**
     * Each entry maps an item's display name to the setting change it applies; an item whose name
     * has no entry here is logged and skipped by clickOptimization.
     */
    private void initOptimizeMap() {
        OPTIMIZE_OPTION_MAP.put(mContext.getString(R.string.consumption_optimization_WiFi_hotspot), (context) -> {
            SystemOriginalState.stopWifiAp(context);
        });
        OPTIMIZE_OPTION_MAP.put(mContext.getString(R.string.screen_refresh_rate), (context) -> {
            SettingsUtils.setHwScreenFreq(context);
        });
        OPTIMIZE_OPTION_MAP.put(mContext.getString(R.string.notifies_screen_turned_off), (context) -> {
            SettingsUtils.setWakeup(context);
        });
        OPTIMIZE_OPTION_MAP.put(mContext.getString(R.string.network_acceleration_disabled), (context) -> {
            SettingsUtils.setSwitch(context);
        });
        OPTIMIZE_OPTION_MAP.put(mContext.getString(R.string.screen_off_display), (context) -> {
            SettingsUtils.setAodMode(context);
        });
        OPTIMIZE_OPTION_MAP.put(mContext.getString(R.string.performance_mode), (context) -> {
            Utils.disablePerformanceMode(context);
        });
        OPTIMIZE_OPTION_MAP.put(mContext.getString(R.string.glove_mode), (context) -> {
            SettingsUtils.setGloveMode(context);
        });
        OPTIMIZE_OPTION_MAP.put(mContext.getString(R.string.dark_mode), (context) -> {
            SettingsUtils.setDarkModeEnabled(context);
        });
        OPTIMIZE_OPTION_MAP.put(mContext.getString(R.string.power_saving_mode_5g), (context) -> {
            SettingsUtils.setLowPower5gEnabled(context);
        });
    }

    /**
     * Builds every section in order once data is ready; updateButtonState and
     * showOrHideOptimizeView come last because they read the lists filled by the calls before
     * them.
     */
    private void refreshUi() {
        if (!mIsAdviceSupport) {
            return;
        }
        showMainLayout();
        initHistogramView();
        initRemainingTime();
        initScreenTime();
        initTabWidget();
        initOptimizationProjectRecycler();
        updateHighConsumptionAppList();
        updateButtonState();
        showOrHideOptimizeView();
    }

    /**
     * Binds all views once per inflation; the scaled display mode uses separate detail-text and
     * container ids, and onClick handles both detail ids.
     */
    private void initMainView() {
        mCheckingLayout = mRootView.findViewById(R.id.checking_layout);
        mFailLayout = mRootView.findViewById(R.id.fail_layout);
        mPromptImage = mRootView.findViewById(R.id.prompt_image);
        mMainLayout = mRootView.findViewById(R.id.main_layout);
        mHistogramView = mRootView.findViewById(R.id.histogramview);
        mSubTabWidget = mRootView.findViewById(R.id.subTab_layout);
        mRemainingDuration = mRootView.findViewById(R.id.remaining_duration);
        mOptimizeItemRecyclerView = mRootView.findViewById(R.id.optimization_project_recyclerView);
        mAppConsumptionRecyclerView = mRootView.findViewById(R.id.app_consumption_recyclerView);
        mIntensityRecyclerView = mRootView.findViewById(R.id.intensity_recyclerview);
        mOptimizeItem = mRootView.findViewById(R.id.one_click_optimization_button);
        mHighAppLayout = mRootView.findViewById(R.id.high_consumption_application_layout);
        mOptimizeSubHeader = mRootView.findViewById(R.id.optimize_sub_header);
        mOptimizeCardView = mRootView.findViewById(R.id.optimize_card_view);
        mGreyPromptText = mRootView.findViewById(R.id.gray_prompt_text);

        TextView detailText;
        if (ViewUtils.isScaled(mContext)) {
            detailText = mRootView.findViewById(R.id.detail_text_scale);
        } else {
            detailText = mRootView.findViewById(R.id.detail_text);
        }
        detailText.setOnClickListener(this);
        ViewGroup moreContainer;
        if (ViewUtils.isScaled(mContext)) {
            moreContainer = mRootView.findViewById(R.id.turn_off_app_container_scale);
        } else {
            moreContainer = mRootView.findViewById(R.id.turn_off_app_container);
        }
        moreContainer.setVisibility(View.VISIBLE);

        mHistogramCardView = mRootView.findViewById(R.id.histogram_cardview);
        QuestionView questionView = mRootView.findViewById(R.id.question_view);
        questionView.setClickEvent(new UploadClickEvent(mActivityCallback, mContext));
        mBubbleView = mRootView.findViewById(R.id.bubbleview);

        mOptimizeItem.setOnClickListener(this);
        mProgressIndicator = mRootView.findViewById(R.id.progress_indicator);
        // Fixed size and disabled nested scrolling let the outer ScrollView scroll the whole page
        // instead of each list scrolling on its own.
        mIntensityRecyclerView.setHasFixedSize(true);
        mIntensityRecyclerView.setNestedScrollingEnabled(false);
        mIntensityRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mOptimizeItemRecyclerView.setHasFixedSize(true);
        mOptimizeItemRecyclerView.setNestedScrollingEnabled(false);
        mAppConsumptionRecyclerView.setHasFixedSize(true);
        mAppConsumptionRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Runs on view creation and on every configuration change, recomputing column widths from the
     * current display metrics and resizing the empty-page image and top frame.
     */
    private void setColumn() {
        ColumnUtil.getDisplayMetrics(mContext);
        ColumnUtil.setHwColumnLinearLayout(mContext, mFailLayout, false);
        ColumnUtil.setHwColumnLinearLayout(mContext, mCheckingLayout, false);
        ColumnUtil.setHwColumnLinearLayout(mContext,
                mRootView.findViewById(R.id.main_top_layout), false);
        ColumnUtil.setSingleButtonWidth(mOptimizeItem, true);
        ColumnUtil.setHwColumnListDividerLayout(mRootView.findViewById(R.id.list_divider), false);
        ColumnUtil.setHwColumnListDividerLayout(mRootView.findViewById(R.id.list_divider_2), false);


        // set pic size
        ViewUtils.setEmptyPage(getActivity(), mRootView.findViewById(R.id.remote_prompt_layout), mPromptImage, true);
        // set the size of topImage and progressIndicator
        setTopFrameViewSize();
        // set layout size
        Utils.setFrameWidthAndHeight(mTopImage);
    }

    /**
     * showMainLayout, showCheckingLayout and showFailLayout each leave exactly one of the three
     * screens visible.
     */
    private void showMainLayout() {
        mCheckingLayout.setVisibility(View.GONE);
        mFailLayout.setVisibility(View.GONE);
        mMainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing mIsLoadingEnd and scheduling MSG_DATA_LOADING in 2000 ms keeps the checking screen
     * up for at least two seconds, because load-complete waits for that flag; the top image is
     * bound here so setColumn can size it.
     */
    private void showCheckingLayout() {
        mIsLoadingEnd = false;
        mHandler.sendEmptyMessageDelayed(MSG_DATA_LOADING, 2000);
        mCheckingLayout.setVisibility(View.VISIBLE);
        mFailLayout.setVisibility(View.GONE);
        mMainLayout.setVisibility(View.GONE);
        initTransitionPage();
    }

    /**
     * On old SDKs the grey prompt is replaced by the not-supported text and initFailPage installs
     * no retry listener.
     */
    private void showFailLayout() {
        mCheckingLayout.setVisibility(View.GONE);
        mFailLayout.setVisibility(View.VISIBLE);
        if (mIsEmui8) {
            mGreyPromptText.setText(R.string.not_support);
        }
        mMainLayout.setVisibility(View.GONE);
        initFailPage();
    }

    private void initTransitionPage() {
        mTopImage = mRootView.findViewById(R.id.top_image);
        indicateImage = mRootView.findViewById(R.id.indicate_image);
    }

    /**
     * The top frame takes half the screen height minus the action and status bars; for example, a
     * 2340 px screen with 200 px of bars gives 1170 - 200 = 970 px.
     */
    private void setTopFrameViewSize() {
       if (mTopImage == null || mProgressIndicator == null) {
           Log.e(TAG,"mTopImage or mProgressIndicator is null");
           return;
       }
        int topFrameHeight = (int) (Utils.getScreenHeight(getContext()) * PERCENT_FIFTY)
                - ViewUtils.getActionAndStatusBarHeight(getActivity());
        ViewGroup.LayoutParams layoutParams = mTopImage.getLayoutParams();
        layoutParams.height = topFrameHeight;
        mTopImage.setLayoutParams(layoutParams);
        indicateImage.setImageResource(R.drawable.ic_battery);
        startAnim();
    }

    private void startAnim() {
        if (mProgressIndicator != null) {
            mProgressIndicator.setWaitingAnimationEnabled(true);
        }
    }

    /**
     * Tapping the failure screen retries: it shows the checking screen, reruns the threshold check
     * and loading, then swaps any pending failure message for a 10-second one. Because the removal
     * comes after getFaultTreeData, an immediate failure posted there is removed too, and the
     * failure screen returns only when the 10-second timeout fires.
     */
    private void initFailPage() {
        if (!mIsEmui8) {
            mFailLayout.setOnClickListener(v -> {
                showCheckingLayout();
                getFaultTreeData();
                mHandler.removeMessages(MSG_DATA_LOAD_FAIL);
                mHandler.sendEmptyMessageDelayed(MSG_DATA_LOAD_FAIL, 10000);
            });
        }
    }

    /**
     * Passes the hourly list on the daily tab and the per-day list on the weekly tab.
     */
    private void initHistogramView() {
        mHistogramView.updateChartData(mIsDaily, this, mIsDaily ? mHourDataList : mDateDataList);
    }

    /**
     * The remaining-use value from the loader is formatted with the remaining-time template.
     */
    private void initRemainingTime() {
        float useTime = mConsumptionDataLoader.getUseTime();
        if (NullUtil.isNull(useTime)) {
            return;
        }
        mRemainingDuration.setText(processingTimeString(useTime, REMAINING_TIME_TYPE));
    }

    /**
     * Builds two rows: the screen-on duration, and a use-level label obtained by converting the
     * same time to hours and comparing it with the use_level thresholds in judgeUseType.
     */
    private void updateIntensity(float screenTime) {
        List<Pair<String, String>> intensityHour = new ArrayList<>(INIT_SIZE);
        intensityHour.add(new Pair<>(mContext.getString(R.string.screen_duration),
                processingTimeString(screenTime, SCREEN_TIME_TYPE)));
        intensityHour.add(new Pair<>(mContext.getString(R.string.consumption_use_type),
                judgeUseType(ConsumptionTimeData.getChangeHour(screenTime))));
        IntensityAdapter intensityAdapter = new IntensityAdapter(mContext, intensityHour);
        mIntensityRecyclerView.setAdapter(intensityAdapter);
    }

    /**
     * On the daily tab the intensity rows show the whole-day total only while no hour is selected;
     * on the weekly tab they appear only once a day is selected and use that day's screen-on
     * total.
     */
    private void initScreenTime() {
        if (mIsDaily) {
            if (mSelectedIndex < 0) {
                updateIntensity(mDailyScreenTime);
                mIntensityRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mIntensityRecyclerView.setVisibility(View.GONE);
            }
        } else {
            if (mSelectedIndex < 0) {
                mIntensityRecyclerView.setVisibility(View.GONE);
            } else {
                updateIntensity(mDateDataList.get(mSelectedIndex).getTotalScreenOn());
                mIntensityRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Splits the time into whole hours and minutes with ConsumptionTimeData and builds plural
     * strings for the non-zero parts; when both are zero a "0 minutes" string is used so the
     * template always gets at least one part. For example, 2 hours and 0 minutes yields only the
     * hour string and the single-part template.
     */
    private String processingTimeString(float time, int timeType) {
        int hour = (int) ConsumptionTimeData.getChangeHour(time);
        int mins = ConsumptionTimeData.getChangeMin(time);
        String hourStr = null;
        String minStr = null;
        if (hour != 0) {
            hourStr = mContext.getResources()
                    .getQuantityString(R.plurals.consumption_use_hour, hour, Integer.valueOf(hour));
        }
        if (mins != 0) {
            minStr = mContext.getResources()
                    .getQuantityString(R.plurals.consumption_use_minute, mins, Integer.valueOf(mins));
        }
        String minStrFinal;
        // show zero minutes when there is neither an hour nor a minute part
        if (hour != 0 || mins != 0) {
            minStrFinal = minStr;
        } else {
            minStrFinal = mContext.getResources()
                    .getQuantityString(R.plurals.consumption_use_minute, mins, Integer.valueOf(mins));
        }
        return processingTimeTypeString(hourStr, minStrFinal, timeType);
    }

    /**
     * Each type has a two-part template used when both hour and minute strings exist, and a
     * single-part "_ar" template that receives whichever part is present.
     */
    private String processingTimeTypeString(String hourString, String minString, int timeType) {
        String screenTimeString;
        if (timeType == REMAINING_TIME_TYPE) {
            if (hourString != null && minString != null) {
                screenTimeString = String.format(Locale.ENGLISH,
                        mContext.getString(R.string.remaining_usage_duration), hourString, minString);
            } else if (hourString != null) {
                screenTimeString = String.format(Locale.ENGLISH,
                        mContext.getString(R.string.remaining_usage_duration_ar), hourString);
            } else {
                screenTimeString = String.format(Locale.ENGLISH,
                        mContext.getString(R.string.remaining_usage_duration_ar), minString);
            }
        } else if (timeType == SCREEN_TIME_TYPE) {
            if (hourString != null && minString != null) {
                screenTimeString = String.format(Locale.ENGLISH,
                        mContext.getString(R.string.use_duration), hourString, minString);
            } else if (hourString != null) {
                screenTimeString = String.format(Locale.ENGLISH,
                        mContext.getString(R.string.use_duration_ar), hourString);
            } else {
                screenTimeString = String.format(Locale.ENGLISH,
                        mContext.getString(R.string.use_duration_ar), minString);
            }
        } else {
            if (hourString != null && minString != null) {
                screenTimeString = String.format(Locale.ENGLISH,
                        mContext.getString(R.string.power_consumption_duration), EMPTY_STRING + hourString, minString);
            } else if (hourString != null) {
                screenTimeString = String.format(Locale.ENGLISH,
                        mContext.getString(R.string.power_consumption_duration_ar), EMPTY_STRING + hourString);
            } else {
                screenTimeString = String.format(Locale.ENGLISH,
                        mContext.getString(R.string.power_consumption_duration_ar), EMPTY_STRING + minString);
            }
        }
        return screenTimeString;
    }

    /**
     * Adds the hotspot item when its usage over the selected times reaches the wifi_ap threshold
     * or the hotspot is on now, unless the user already optimized it; for example, threshold "30"
     * and usage 45 gives 45 >= 30, so the item is added. The fourth flag is true when the hotspot
     * is off.
     */
    private void initWifiAp(String[] selectedTimes, boolean isShowTime) {
        // get the total wifi ap running time
        float wifiAllTime = mConsumptionDataLoader.getWifiApUsage(selectedTimes);
        String apThreshold = mParser.getThreshold("power_setting", "wifi_ap");
        try {
            int apTime = Integer.parseInt(apThreshold);
            boolean isApOn = SystemOriginalState.isWifiApEnabled(mContext);
            if ((wifiAllTime >= apTime || isApOn) && !mSimpleSettingsMap.getOrDefault(mContext.getString(
                    R.string.consumption_optimization_WiFi_hotspot), false)) {
                OptimizableItem wifiApItem = new OptimizableItem(
                        mContext.getString(R.string.consumption_optimization_WiFi_hotspot), false, isShowTime,
                        !isApOn);
                wifiApItem.setUsage(processingTimeString(wifiAllTime, OTHER_TIME_TYPE));
                mOptimizeItemList.add(wifiApItem);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "int parse exception.");
        }
        // Outside the try block, so an optimized hotspot entry is still re-added when the
        // threshold fails to parse; together with the map check above, the option appears at most
        // once per rebuild.
        updateOptimizedItem(R.string.consumption_optimization_WiFi_hotspot, false, wifiAllTime, isShowTime);
    }

    /**
     * Same rule as the hotspot: usage at or above the glove_mode threshold, or any non-zero
     * glove-mode setting, offers the option unless it was already optimized.
     */
    private void initGloveMode(String[] selectedTimes, boolean isShowTime) {
        float gloveModeTime = mConsumptionDataLoader.getGlovesModeUsage(selectedTimes);
        String gloveThreshold = mParser.getThreshold("power_setting", "glove_mode");
        int typeMode = SettingsUtils.getGloveMode(mContext);
        boolean isEnabledMode = typeMode != 0;
        try {
            if ((gloveModeTime >= Integer.parseInt(gloveThreshold) || isEnabledMode)
                    && !mSimpleSettingsMap.getOrDefault(mContext.getString(R.string.glove_mode), false)) {
                OptimizableItem gloveModeItem = new OptimizableItem(mContext.getString(R.string.glove_mode), false,
                        isShowTime, !isEnabledMode);
                gloveModeItem.setUsage(processingTimeString(gloveModeTime, OTHER_TIME_TYPE));
                mOptimizeItemList.add(gloveModeItem);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, " int parse exception.");
        }
        updateOptimizedItem(R.string.glove_mode, false, gloveModeTime, isShowTime);
    }
    // build the list of optimizable items
    private void initOptimizationProjectRecycler() {
        mOptimizeItemList.clear();
        String[] selectedTimes = getTimeFilterStringArray(mSelectedIndex);
        boolean isShowTime = getDisplayUseTime();
        initWifiAp(selectedTimes, isShowTime);
        initGloveMode(selectedTimes, isShowTime);
        // get some projects
        float aodModeTotalTime = mConsumptionDataLoader.geAodModeUsage(selectedTimes);
        String aodThreshold = mParser.getThreshold("power_setting", "aod_mode");
        // A parse failure of the aod_mode threshold skips both the display and the
        // performance-mode items, including their optimized entries; a failure of smart_mode skips
        // only performance mode.
        try {
            int aodThresh = Integer.parseInt(aodThreshold);
            boolean isEnabledAod = SettingsUtils.isAodEnabled(mContext);
            float perModeTotalTime;
            int perModeThresh;
            boolean isEnabledPer;
            if ((aodModeTotalTime >= aodThresh || isEnabledAod) && !mSimpleSettingsMap.getOrDefault(
                    mContext.getString(R.string.screen_off_display), false)) {
                OptimizableItem aodModeItem = new OptimizableItem(mContext.getString(R.string.screen_off_display),
                        false, isShowTime, !isEnabledAod);
                aodModeItem.setUsage(processingTimeString(aodModeTotalTime, OTHER_TIME_TYPE));
                mOptimizeItemList.add(aodModeItem);
            }
            updateOptimizedItem(R.string.screen_off_display, false, aodModeTotalTime, isShowTime);
            perModeTotalTime = mConsumptionDataLoader.getPerformanceModeUsage(selectedTimes);
            perModeThresh = Integer.parseInt(mParser.getThreshold("power_setting", "smart_mode"));
            isEnabledPer = Utils.isPerformanceModeEnabled(mContext.getContentResolver());
            if ((perModeTotalTime >= perModeThresh || isEnabledPer) && !mSimpleSettingsMap.getOrDefault(
                    mContext.getString(R.string.performance_mode), false)) {
                OptimizableItem perModeItem = new OptimizableItem(mContext.getString(R.string.performance_mode),
                        false, isShowTime, !isEnabledPer);
                perModeItem.setUsage(processingTimeString(perModeTotalTime, OTHER_TIME_TYPE));
                mOptimizeItemList.add(perModeItem);
            }
            updateOptimizedItem(R.string.performance_mode, false, perModeTotalTime, isShowTime);
        } catch (NumberFormatException e) {
            Log.e(TAG, "int parse exception.");
        }
        initOptimizationProjectRecyclerOther();
    }

    /**
     * These items depend only on the current setting value, not on usage over the selected period,
     * so they are the same for every tab and bar selection.
     */
    private void initOptimizationProjectRecyclerOther() {
        // add screen refresh rate to optimization list
        int typeFreq = SettingsUtils.getHwScreenFreq(mContext);
        if (typeFreq == 1 && !mSimpleSettingsMap.getOrDefault(mContext.getString(
                R.string.screen_refresh_rate), false)) {
            OptimizableItem freqItem = new OptimizableItem(mContext.getString(R.string.screen_refresh_rate), false);
            freqItem.setEnableToOptimize(true);
            mOptimizeItemList.add(freqItem);
            mSimpleSettingsMap.put(mContext.getString(R.string.screen_refresh_rate), false);
        }
        updateOptimizedItem(R.string.screen_refresh_rate, true, 0, false);

        // add notifies screen turned off to optimization list
        long wakeupStatus = SettingsUtils.getWakeup(mContext);
        if (wakeupStatus == 1 && !mSimpleSettingsMap.getOrDefault(mContext.getString(
                R.string.notifies_screen_turned_off), false)) {
            OptimizableItem wakeupItem = new OptimizableItem(mContext.getString(R.string.notifies_screen_turned_off),
                    false);
            mOptimizeItemList.add(wakeupItem);
            mSimpleSettingsMap.put(mContext.getString(R.string.notifies_screen_turned_off), false);
        }
        updateOptimizedItem(R.string.notifies_screen_turned_off, false, 0, false);

        // add network acceleration disabled to optimization list
        int switchStatus = SettingsUtils.getSwitch(mContext);
        if (switchStatus == 1 && !mSimpleSettingsMap.getOrDefault(mContext.getString(
                R.string.network_acceleration_disabled), false)) {
            OptimizableItem switchItem = new OptimizableItem(mContext.getString(
                    R.string.network_acceleration_disabled), false);
            switchItem.setEnableToOptimize(true);
            mOptimizeItemList.add(switchItem);
            mSimpleSettingsMap.put(mContext.getString(R.string.network_acceleration_disabled), false);
        }
        updateOptimizedItem(R.string.network_acceleration_disabled, false, 0, false);

        // Dark mode is offered only from SDK level 20 on, and only while dark mode is off.
        if (Utils.getEmuiSdkInt() >= 20 &&
            !SettingsUtils.isDarkModeEnabled(mContext) && !mSimpleSettingsMap.getOrDefault(
                            mContext.getString(R.string.dark_mode), false) ) {
            OptimizableItem darkModeItem = new OptimizableItem(mContext.getString(R.string.dark_mode),
                    false);
            darkModeItem.setEnableToOptimize(true);
            mOptimizeItemList.add(darkModeItem);
            mSimpleSettingsMap.put(mContext.getString(R.string.dark_mode), false);
        }
        updateOptimizedItem(R.string.dark_mode, true, 0, false);

        if (SettingsUtils.isLowPower5gEnabled(mContext) == 0 && !mSimpleSettingsMap.getOrDefault(
                mContext.getString(R.string.power_saving_mode_5g), false)) {
            OptimizableItem lowPower5gItem = new OptimizableItem(mContext.getString(R.string.power_saving_mode_5g),
                    false);
            lowPower5gItem.setEnableToOptimize(true);
            mOptimizeItemList.add(lowPower5gItem);
            mSimpleSettingsMap.put(mContext.getString(R.string.power_saving_mode_5g), false);
        }
        updateOptimizedItem(R.string.power_saving_mode_5g, true, 0, false);

        // A new adapter is built on each rebuild over new item objects, so checkbox selections
        // from the previous list are not carried over.
        mOptimizationProjectAdapter = new OptimizationProjectAdapter(mContext, mOptimizeItemList);
        mOptimizeItemRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mOptimizeItemRecyclerView.setAdapter(mOptimizationProjectAdapter);
    }

    /**
     * Only acts when the option is recorded as optimized; it then adds an entry with its fourth
     * flag true, formats the given usage (0 becomes the zero-minutes string) and sets whether the
     * entry can still be optimized from the visible argument.
     */
    private void updateOptimizedItem(Integer stringId, boolean visible, float usage, boolean showUsage) {
        if (mSimpleSettingsMap.getOrDefault(mContext.getString(stringId), false)) {
            OptimizableItem aodModeItem = new OptimizableItem(mContext.getString(stringId), false,
                    showUsage, true);
            aodModeItem.setUsage(processingTimeString(usage, OTHER_TIME_TYPE));
            aodModeItem.setEnableToOptimize(visible);
            mOptimizeItemList.add(aodModeItem);
        }
    }

    /**
     * Usage text is hidden only when a single hour is selected on the daily tab; the weekly tab
     * and the whole-day view always show it.
     */
    private boolean getDisplayUseTime() {
        return !mIsDaily || mSelectedIndex < 0;
    }

    /**
     * Tab labels are filled with 24 and 7, and the tab that mTabPosition names is added as
     * selected; both listeners hide the bubble before switching, since its bar may not exist in
     * the other chart.
     */
    private void initTabWidget() {
        HwSubTab daily = mSubTabWidget.newSubTab(String.format(Locale.ENGLISH,
                mContext.getString(R.string.consumption_last_24_hours), DETECTION_WEEK));
        mSubTabWidget.addSubTab(daily, mTabPosition == 0);
        HwSubTab week;
        week = mSubTabWidget.newSubTab(String.format(Locale.ENGLISH,
                mContext.getString(R.string.consumption_last_7_days), DETECTION_DAILY));
        mSubTabWidget.addSubTab(week, mTabPosition == 1);
        daily.setSubTabListener(new SubTabListener(() -> {
                mBubbleView.setVisibility(View.GONE);
                selectDaily();
        }));
        week.setSubTabListener(new SubTabListener(() -> {
                mBubbleView.setVisibility(View.GONE);
                selectWeek();
        }));
    }

    /**
     * Switching tabs resets the selection to the whole period and rebuilds the histogram,
     * intensity rows and both lists for the hourly data.
     */
    private void selectDaily() {
        mTabPosition = mSubTabWidget.getSelectedSubTabPostion();
        mSelectedIndex = SELECT_ITEM_ALL;
        mIsDaily = true;
        mHistogramView.updateChartData(true, mViewInterface, mHourDataList);
        initScreenTime();
        initOptimizationProjectRecycler();
        updateHighConsumptionAppList();
    }

    /**
     * The per-day data is reloaded on the main thread each time the weekly tab is chosen or
     * reselected; mDateDataList is first set here, and the weekly code paths rely on that.
     */
    private void selectWeek() {
        mTabPosition = mSubTabWidget.getSelectedSubTabPostion();
        mSelectedIndex = SELECT_ITEM_ALL;
        mIsDaily = false;
        mConsumptionTimeData = new ConsumptionTimeData();
        mDateDataList = mConsumptionTimeData.getDayData(getActivity());
        mHistogramView.updateChartData(false, mViewInterface, mDateDataList);
        initScreenTime();
        initOptimizationProjectRecycler();
        updateHighConsumptionAppList();
    }

    /**
     * The detail link hands the current app list to the host before the detail fragment replaces
     * this one.
     */
    @Override
    public void onClick(View parameter) {
        switch (parameter.getId()) {
            case R.id.one_click_optimization_button: {
                clickOptimization();
                break;
            }
            case R.id.detail_text:
            case R.id.detail_text_scale:
                // save application bean when jump to app detail fragment
                mActivityCallback.saveApplicationBean(mAppConsumptionList);
                mActivityCallback.changeFragment(new ConsumptionDetailFragment());
                break;
            default:
                Log.i(TAG, "super onclick");
                break;
        }
    }

    /**
     * Called by the histogram once its bars are laid out, so mPoleGapList holds positions that
     * match the chart currently shown.
     */
    @Override
    public void viewLoadComplete() {
        mPoleGapList.clear();
        mPoleGapList.addAll(mHistogramView.getPoleGapList());
    }

    /**
     * For each selected item the mapped action runs and the option is recorded as optimized; the
     * return inside the lambda only skips that item. The following rebuild then shows those
     * options as optimized entries, the button is disabled, and the selected apps are cleaned.
     */
    private void clickOptimization() {
        mOptimizationProjectAdapter.getList().stream().filter((item) -> item.isSelect()).forEach((item) -> {
            String optionStr = item.getName();
            if (!OPTIMIZE_OPTION_MAP.containsKey(optionStr)) {
                Log.i(TAG, "optimization option is null");
                return;
            }
            Consumer<Context> handler  = OPTIMIZE_OPTION_MAP.get(optionStr);
            if (handler != null) {
                handler.accept(mContext);
            }
            mSimpleSettingsMap.put(optionStr, true);
        });
        mOptimizeItem.setEnabled(false);
        initOptimizationProjectRecycler();
        doAppOptimization();
        showOrHideOptimizeView();
    }

    /**
     * The selection is read from a copy of the adapter's list; each selected position sets status
     * 0 on the same index of mAppConsumptionList and adds a clean request for the current user.
     * For example, 5 listed apps with 2 selected gives mReservedAppCnt = 3.
     */
    private void doAppOptimization() {
        List<AppCleanParamEx.AppCleanInfo> appCleanInfoList = null;
        if (!NullUtil.isNull(mAppConsumptionAdapter) && !NullUtil.isNull(mAppConsumptionAdapter.getList())) {
            List<AppConsumption> appConsumptionList = new ArrayList<>(mAppConsumptionAdapter.getList());
            appCleanInfoList = new ArrayList<>(INIT_SIZE);
            for (int i = 0; i < appConsumptionList.size(); i++) {
                if (appConsumptionList.get(i).isIsSelect()) {
                    mAppConsumptionList.get(i)
                            .setStatus(0);
                    appCleanInfoList.add(new AppCleanParamEx.AppCleanInfo(appConsumptionList.get(i).getPkgName(),
                            ActivityManagerEx.getCurrentUser(), 1));
                }
            }
            mReservedAppCnt = appConsumptionList.size() - appCleanInfoList.size();
        }
        if (NullUtil.isNull(appCleanInfoList)) {
            return;
        }
        // The clean callback arms 30 polls and posts a list refresh through mHandler, so the
        // refresh runs on the handler's thread; a RemoteException is only logged and no polling
        // starts.
        try {
            HwIAwareManager.getMultiTaskManager()
                    .requestAppCleanWithCallback(AppCleanParamEx.getCleanParam(appCleanInfoList),
                            new IAppCleanCallbackEx() {
                                @Override
                                public void onCleanFinish(AppCleanParamEx appCleanParamEx) {
                                    mCycle = MAX_CYCLE;
                                    mHandler.sendEmptyMessage(MSG_UPDATE_APP_LIST);
                                }
                            });
        } catch (RemoteException e) {
            Log.e(TAG, "requestAppClean failed");
        }
    }

    /**
     * Converts the selection into time keys for the loader: hour keys "yyyy-MM-dd HH" on the daily
     * tab and day keys "yyyy-MM-dd" on the weekly tab, one key per entry for the whole period or a
     * single key for the selected index. A null hourly list gives an empty array.
     */
    private String[] getTimeFilterStringArray(int selectIndex) {
        List<String> filterDate = new ArrayList<>(INIT_SIZE);
        if (mIsDaily) {
            if (NullUtil.isNull(mHourDataList)) {
                return filterDate.toArray(new String[0]);
            }
            if (selectIndex < 0) {
                mHourDataList.forEach((data) -> {
                    filterDate.add(DateUtil.newDateToString(data.getLocalDateTime(), "yyyy-MM-dd HH"));
                });
            } else {
                filterDate.add(DateUtil.newDateToString(mHourDataList.get(selectIndex)
                                .getLocalDateTime(), "yyyy-MM-dd HH"));
            }
        } else {
            if (selectIndex < 0) {
                mDateDataList.forEach((data) -> {
                    filterDate.add(DateUtil.newDateToString(data.getLocalDateTime(), "yyyy-MM-dd"));
                });
            } else {
                filterDate.add(DateUtil.newDateToString(mDateDataList.get(selectIndex)
                        .getLocalDateTime(), "yyyy-MM-dd"));
            }
        }

        return filterDate.toArray(new String[0]);
    }
    /**
     * -1 hides the bubble; otherwise it is placed under the histogram at the card top plus
     * histogram top. The 24-bar hourly chart uses a fixed 15.7 dp offset, while the daily chart
     * uses 30% of the bar width plus the large corner radius, for example 40 px wide bars give 12
     * px plus the radius.
     */
    private void showOrHideBubble(int position) {
        if (position == SELECT_ITEM_ALL) {
            mBubbleView.setVisibility(View.GONE);
            return;
        }
        int parentViewTop = mHistogramView.getTop()
                + mHistogramCardView.getTop();
        int indicatorX;
        if (mPoleGapList.size() == HOURLY_FEATURE) {
            indicatorX = mRootView.findViewById(R.id.main_top_layout).getLeft()
                    + Utils.dip2px(mContext, HOURLY_OFFSET);
        } else {
            indicatorX = mRootView.findViewById(R.id.main_top_layout).getLeft()
                    + (int) ((mPoleGapList.get(position).getRight() - mPoleGapList.get(position)
                    .getLeft()) * THIRTY_PERCENT_OPERATOR) + getResources().getDimensionPixelOffset(
                            R.dimen.emui_corner_radius_large);
        }
        mBubbleView.show(parentViewTop, indicatorX, position, mPoleGapList.get(position));
        mBubbleView.setRequiredParameters(mPoleGapList.size() != HOURLY_FEATURE,
                mHistogramView.getTopRStatusList());
    }

    /**
     * The bubble is updated even when the same bar is clicked again, but the data sections are
     * rebuilt only when the selection changes.
     */
    @Override
    public void viewClick(int position) {
        showOrHideBubble(position);
        if (mSelectedIndex == position) {
            return;
        }
        mSelectedIndex = position;
        initScreenTime();
        initOptimizationProjectRecycler();
        updateHighConsumptionAppList();
        showOrHideOptimizeView();
        updateButtonState();
    }

    /**
     * Rebuilds the app list from the loader's per-package records for the selected times, counting
     * how many of those packages are still running. The consumption share divides the level total
     * by 100 and formats it as a percent in the default locale, so 12.4 becomes 0.124 and prints
     * with no decimals as "12%"; the template changes when a record has more than one running
     * item.
     */
    private void updateHighConsumptionAppList() {
        String[] selectTime = getTimeFilterStringArray(mSelectedIndex);
        Map<String, ConsumptionDataLoader.AppUseRecord> timeMap =
                mConsumptionDataLoader.getAppUseRecord(selectTime);
        mAppConsumptionList.clear();
        List runningRecentTaskList = CommonUtils.getRunningTasks(mContext);
        mLeftAppCnt = 0;
        timeMap.forEach((key, record) -> {
            float scrOnDurationTotal = record.getScrOnDurationTotal();
            int isAppRunning = CommonUtils.isAppRunning(runningRecentTaskList, key) ? 1 : 0;
            mLeftAppCnt += isAppRunning;

            String powerConsumption = NumberFormat.getPercentInstance()
                    .format(record.getScrOnLevelTotal() / PERCENT_UNIT);
            AppConsumption appConsumption = new AppConsumption(key, isAppRunning, false,
                    processingTimeString(scrOnDurationTotal, OTHER_TIME_TYPE),
                    String.format(Locale.ENGLISH, mContext.getString(record.getRunningItemsCount() > 1
                        ? R.string.power_consumption_mah_other : R.string.power_consumption_mah),
                        powerConsumption)
            );
            appConsumption.setAppRunning(record.getRunningRecordItems());
            mAppConsumptionList.add(appConsumption);
        });

        // After a clean, polling continues every 100 ms until the running count equals the number
        // of apps kept or 30 polls are used up, about three seconds; mCycle is 0 before any clean,
        // so normal rebuilds never poll.
        if (mLeftAppCnt != mReservedAppCnt && mCycle > 0) {
            mCycle--;
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_APP_LIST, DELAY_TIME);
            Log.i(TAG, " send delay");
        }

        mAppConsumptionAdapter = new AppConsumptionAdapter(mContext, mAppConsumptionList, this);
        mAppConsumptionRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAppConsumptionRecyclerView.setAdapter(mAppConsumptionAdapter);
        initLearnMoreView();
    }

    private void initLearnMoreView() {
        // get the total list retracting status
        if (NullUtil.isNull(mAppConsumptionList)) {
            mHighAppLayout.setVisibility(View.GONE);
        } else {
            mHighAppLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the first level whose threshold is at or above the hours; for example, low 2, mid 5,
     * high 8 and 6 hours gives heavy use. Hours above the high threshold, or any threshold that
     * fails to parse, give over-heavy use.
     */
    private String judgeUseType(float useHour) {
        mParser = FaultTreesThresholdParse.getInstance();
        try {
            if (useHour <= Integer.parseInt(mParser.getThreshold("use_level", "low"))) {
                return mContext.getString(R.string.lightly_used);
            } else if (useHour <= Integer.parseInt(mParser.getThreshold("use_level", "mid"))) {
                return mContext.getString(R.string.moderately_used);
            } else if (useHour <= Integer.parseInt(mParser.getThreshold("use_level", "high"))) {
                return mContext.getString(R.string.heavy_use);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, " int parse exception.");
        }
        return mContext.getString(R.string.over_heavy_use);
    }

    /**
     * Support needs isSupport to parse as true, the product not to be on the black list (result
     * other than 1), and the product list not to exclude it (result other than 0); an empty or
     * unparsable product list returns -1 and so counts as allowed.
     */
    private void checkFaultTreeData(FaultTreesThresholdParse parser) {
        boolean isSupport =  Boolean.parseBoolean(parser.getThreshold("consumption_controller", IS_SUPPORT));
        int isProduct = jsonArrayParse(parser.getThreshold(THERMAL_CONTROLLER,
                        PRODUCTS));
        int isBlackProduct = jsonArrayParse(parser.getThreshold(THERMAL_CONTROLLER,
                BLACK_PRODUCTS));
        if (isSupport && isBlackProduct != 1 && isProduct != 0) {
            mIsAdviceSupport = true;
            Log.e(TAG, "IsAdviceSupport is true");
        }
    }

    // return 1: list contains the current product, return 0: list does not contain it,
    // return -1: list is empty or JsonArray parse failed
    private int jsonArrayParse(String thresholdList) {
        int result = -1;
        JSONArray array = new JSONArray();
        try {
            if (!NullUtil.isNull(thresholdList)) {
                array = new JSONArray(thresholdList);
            }
            for (int i = 0; i < array.length(); i++) {
                result = 0;
                if (Utils.isProductByRoName(array.getString(i))) {
                    result = 1;
                    break;
                }
            }
            return result;
        } catch (JSONException e) {
            Log.e(TAG, "JSON parsing failed");
        }
        return result;
    }

    @Override
    public void checkBoxClick(boolean buttonEnable) {
        //reserved mechanism, unsupported at this time.
    }

    /**
     * As an inner class it reads the fragment's flags and calls its methods directly; only the
     * load-complete path checks the weak reference and whether the fragment is still added.
     */
    class UiHandler extends Handler {
        WeakReference<ConsumptionDetectionFragment> mWeakReference;

        UiHandler(ConsumptionDetectionFragment consumptionDetectionFragment) {
            mWeakReference = new WeakReference<>(consumptionDetectionFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Removing the pending failure message first means the timeout cannot replace the
                // main screen once data has arrived. For example, data ready at 500 ms keeps this
                // message being reposted about every 10 ms until the 2000 ms loading flag is set.
                case MSG_DATA_LOAD_COMPLETE:
                    // Avoid no data scenes, stuck in message queue
                    removeMessages(MSG_DATA_LOAD_FAIL);
                    ConsumptionDetectionFragment fragment = mWeakReference.get();
                    if (fragment == null || !fragment.isAdded()) {
                        return;
                    }
                    if (!mIsViewCreate || !mIsLoadingEnd || !mIsHasData) {
                        sendEmptyMessageDelayed(MSG_DATA_LOAD_COMPLETE, 10);
                    } else {
                        fragment.refreshUi();
                        // Removing any other queued completion messages, such as one posted by
                        // onCreateView and one by the worker, keeps refreshUi from running again
                        // right away.
                        removeMessages(MSG_DATA_LOAD_COMPLETE);
                    }
                    break;
                // Shows the failure screen whether the message came from a timeout or from an
                // explicit failure.
                case MSG_DATA_LOAD_FAIL:
                    showFailLayout();
                    break;
                // Ends the minimum two-second checking period and marks that the first view
                // creation is done.
                case MSG_DATA_LOADING:
                    mIsLoadingEnd = true;
                    mIsFirstCome = false;
                    break;
                case MSG_UPDATE_APP_LIST:
                    updateHighConsumptionAppList();
                    break;
                default:
            }
        }
    }

    /**
     * Adapts a Runnable to the tab listener; selecting and reselecting a tab both run it, so
     * tapping the current tab also resets the selection, while unselecting does nothing.
     */
    private static class SubTabListener implements HwSubTabListener {
        private final Runnable mRunnable;

        SubTabListener (Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void onSubTabReselected(HwSubTab hwTab, FragmentTransaction fragmentTransaction) {
            mRunnable.run();
        }

        @Override
        public void onSubTabSelected(HwSubTab hwTab, FragmentTransaction fragmentTransaction) {
            mRunnable.run();
        }

        @Override
        public void onSubTabUnselected(HwSubTab hwTab, FragmentTransaction fragmentTransaction) {}
    }
}
