/*
 * Checks on a background thread whether thermal advice is supported for this device. If it is, the
 * fragment loads the last day's thermal records and the heating-app list, then shows one of three
 * layouts: checking, failure or main. A UiHandler on the creating thread's looper receives the
 * result messages. A 15-second timeout shows the failure page, and the checking page stays up at
 * least about 2 seconds. The main page shows a histogram of the records' top temperatures and a
 * shell-temperature bar. It also lists settings that can be switched off and apps that can be
 * cleaned, both applied by one-click optimization. A static lock keeps a data load and a UI
 * refresh from running at the same time.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.os.BuildEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.temperature.DailyThermalDataLoader;
import com.huawei.detectrepair.detectionengine.detections.function.temperature.view.ActivityCallback;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.FullRecyclerView;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.utils.SimpleBus;
import com.huawei.detectrepair.detectionengine.view.QuestionView;
import com.huawei.detectrepair.detectionengine.view.RoundCornerRecyclerView;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.systemmanager.appcontrol.iaware.HwIAwareManager;
import com.huawei.systemmanager.appcontrol.iaware.appmng.AppCleanParamEx;
import com.huawei.systemmanager.appcontrol.iaware.appmng.IAppCleanCallbackEx;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Thermal Detection Fragment Class
 *
 */
public class ThermalDetectionFragment extends Fragment implements ViewInterface,
        View.OnClickListener, ItemInterface {
    /**
     * Makes the top transition frame half the screen height before the action and status bar
     * heights are subtracted.
     */
    private static final float PERCENT_FIFTY = 0.5f;
    private static final String IS_SUPPORT = "isSupport";
    private static final String THERMAL_CONTROLLER = "thermal_controller";
    private static final String PRODUCTS = "products";
    private static final String BLACK_PRODUCTS = "black_products";
    private static final int LIST_ENABLE = -1;
    /**
     * Message codes handled by UiHandler: load complete, load failed, minimum checking time
     * elapsed, and refresh after one-click optimization.
     */
    private static final int MSG_DATA_LOAD_COMPLETE = 1001;
    private static final int MSG_DATA_LOAD_FAIL = 1002;
    private static final int MSG_DATA_LOADING = 1003;
    private static final int MSG_ONE_CLICK_OPTIMIZE = 1004;
    /**
     * Passed to getThermalAppDetailList to ask for every time point's apps; also the lowest index
     * viewClick accepts.
     */
    private static final int ALL_DATA = -1;
    private static final int INIT_SIZE = 32;
    private static final String TAG = "ThermalDetectionFragment";
    private static final String TREE_TAG = "Thermal";
    private static final int RADIUS = 5;
    /**
     * Formatted into the last_24_hours string shown above the histogram.
     */
    private static final int TWENTY_FOUR = 24;

    /**
     * Static and fair, so it is shared by every instance of this fragment. Callers test isLocked
     * and skip their work rather than wait, so the lock acts as a busy flag between initData and
     * refreshUi.
     */
    private static final ReentrantLock DATA_LOAD_LOCK = new ReentrantLock(true);

    private FrameLayout mTopImage;

    private HwProgressIndicator mProgressIndicator;

    private ImageView mIndicateImage;

    private Context mContext;

    private LinearLayout mCheckingLayout;

    private LinearLayout mFailLayout;

    private ScrollView mMainLayout;

    private LinearLayout mMainColLayout;

    private RelativeLayout mMaskedLayout;

    private RelativeLayout mProgressLayout;

    private RelativeLayout mDiagramLayout;

    private TextView mGreyPromptText;

    private ViewGroup mShowDetailContainer;

    private View mView;

    private HistogramView mHistogramView;

    private TimeBubbleView mBubblesView;

    private View mOptimizeSubHeader;

    private View mOptimizeCardView;

    private View mInnerDivider;

    private ImageView mPromptImage;

    private boolean mIsViewCreate = false;

    private HwButton mOptimizeBtn;

    private FullRecyclerView mOptimizationProjectRecyclerView;

    private FullRecyclerView mHeatingAppRecyclerView;

    private RoundCornerRecyclerView mOptimizableHintRecyclerView;

    private TextView mThermalMasked;

    private QuestionView mQuestionView;

    private DailyThermalDataLoader mDataLoader;

    private HandlerThread mBackgroundHandlerThread;

    private BackgroundHandler mBackgroundHandler;

    /**
     * Thermal records keyed by time point. refreshUi copies them, in this map's iteration order,
     * into mThermalBeanLinkedHashMap for the histogram.
     */
    private Map<String, DailyThermalDataLoader.ThermalRecordInHour> mSceneRecords;

    private HeatingAppAdapter mHeatingAppAdapter;

    /**
     * Histogram bar index, -1 meaning none. It is put back onto each newly inflated histogram in
     * initMainView, so the selection survives view recreation; viewClick ignores a repeated index.
     */
    private int mSelectedIndex = -1;

    /**
     * LinkedHashMap keeps insertion order, so the histogram receives bars in the order refreshUi
     * puts them.
     */
    private LinkedHashMap<String, ThermalBean> mThermalBeanLinkedHashMap =
            new LinkedHashMap<String, ThermalBean>(INIT_SIZE);

    private ActivityCallback mActivityCallback;

    private List<OptimizableItem> mOptimizableItemList = new ArrayList<OptimizableItem>(INIT_SIZE);

    private List<HeatingApp> mHeatingAppList = new ArrayList<HeatingApp>(INIT_SIZE);

    private List<PoleGap> mPoleGapList = new ArrayList<PoleGap>(INIT_SIZE);

    /**
     * Names of optimization items already applied by one-click optimization. Entries are only ever
     * put as true. A name found here is listed as already optimized instead of as a selectable
     * item.
     */
    private final Map<String, Boolean> mSettingsMap = new HashMap<String, Boolean>(INIT_SIZE);

    /**
     * Width of the progress layout, read inside a posted runnable once layout has happened; the
     * masked-width calculation divides it into ninths.
     */
    private int mThermalMaskedWidth = 0;

    private OptimizableItemAdapter mOptimizableItemAdapter;

    private final UiHandler mHandler = new UiHandler(this);

    /**
     * Set only to true, by checkFaultTreeData. The fault-tree callback then loads data instead of
     * reporting failure.
     */
    private boolean mIsAdviceSupport = false;

    /**
     * False while the checking page is up. It turns true when MSG_DATA_LOADING arrives 2 seconds
     * after showCheckingLayout, and until then the completion message keeps re-posting itself.
     */
    private boolean mIsLoadingEnd = false;

    /**
     * True until the first MSG_DATA_LOADING. onCreateView uses it to choose between showing the
     * checking page and replaying completion for views recreated after data loaded.
     */
    private boolean mIsFirstCome = true;

    /**
     * Set when the EMUI SDK level is below 17. The failure page then shows not_support and tapping
     * it does nothing.
     */
    private boolean mIsEmui8 = false;

    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that builds the fragment. It holds the fragment weakly, so queued messages do not keep a
     * destroyed fragment alive.
     */
    static class UiHandler extends Handler {
        WeakReference<ThermalDetectionFragment> mWeakReference;

        UiHandler(ThermalDetectionFragment fragment) {
            mWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ThermalDetectionFragment fragment = mWeakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DATA_LOAD_COMPLETE:
                    // Cancels the pending 15-second failure timeout, since data has arrived.
                    removeMessages(MSG_DATA_LOAD_FAIL);
                    // Refreshes only once the view exists and the minimum checking time has
                    // passed. Otherwise the message re-posts itself every 10 ms.
                    if (fragment.mIsViewCreate && fragment.mIsLoadingEnd) {
                        // If initData still holds the lock, this refresh is dropped with a warning
                        // and not retried.
                        if (!NullUtil.isNull(DATA_LOAD_LOCK) && !DATA_LOAD_LOCK.isLocked()) {
                            DATA_LOAD_LOCK.lock();
                            fragment.refreshUi();
                            DATA_LOAD_LOCK.unlock();
                        } else {
                            Log.w(TAG, "refreshUi in locked state");
                        }
                    } else {
                        sendEmptyMessageDelayed(MSG_DATA_LOAD_COMPLETE, 10);
                    }
                    break;
                case MSG_DATA_LOAD_FAIL:
                    Log.e(TAG, "Recevei data faik");
                    // Also removes any other queued failure, for example the timeout after an
                    // explicit failure was already sent.
                    removeMessages(MSG_DATA_LOAD_FAIL);
                    if (fragment.mIsViewCreate) {
                        fragment.showFailLayout();
                    } else {
                        // The failure page needs the views, so the message polls every 10 ms until
                        // onViewCreated has run.
                        sendEmptyMessageDelayed(MSG_DATA_LOAD_FAIL, 10);
                    }
                    break;
                case MSG_DATA_LOADING:
                   // Sent 2 seconds after the checking page appears. It allows the queued
                   // completion to refresh and marks the fragment as past its first load.
                   fragment.mIsLoadingEnd = true;
                   fragment.mIsFirstCome = false;
                   break;
                case MSG_ONE_CLICK_OPTIMIZE:
                   fragment.refreshOptimzeItems();
                   break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs posted tasks one at a time on the fragment's own HandlerThread, here checkFaultTree and
     * initData, keeping them off the main thread.
     */
    static class BackgroundHandler extends Handler {
        BackgroundHandler(Looper looper) {
            super(looper);
        }
    }

    @Override
    public void onAttach(Context context) {
        // mActivityCallback is set only when the host context implements ActivityCallback.
        // onResume, onClick and the question view use it.
        mContext = context;
        if (context instanceof ActivityCallback) {
            mActivityCallback = (ActivityCallback) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Column widths and the progress layout width can change with configuration, so both are
        // recomputed.
        setColumn();
        refreshThermalProgress();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The thread must be started before getLooper, which blocks until the thread's looper
        // exists.
        mBackgroundHandlerThread = new HandlerThread(TAG);
        mBackgroundHandlerThread.start();
        mBackgroundHandler = new BackgroundHandler(mBackgroundHandlerThread.getLooper());
        // On EMUI SDK levels below 17 no check runs, and failure is queued at once.
        if (BuildEx.VERSION.EMUI_SDK_INT < 17){
            mIsEmui8 = true;
            mHandler.sendEmptyMessage(MSG_DATA_LOAD_FAIL);
            return;
        }
        mBackgroundHandler.post(this::checkFaultTree);
        // If neither completion nor failure has cancelled it within 15 seconds, this shows the
        // failure page.
        mHandler.sendEmptyMessageDelayed(MSG_DATA_LOAD_FAIL, 15000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stays false until onViewCreated, so messages that arrive in between re-post themselves
        // instead of touching unset views.
        mIsViewCreate = false;
        mView = inflater.inflate(R.layout.fragment_thermal_detection, container, false);
        initMainView();
        if (mIsFirstCome) {
            // Registered only on the first creation. A THERMAL_SELECT post re-evaluates whether
            // the optimize button is enabled.
            SimpleBus.getInstance().register("THERMAL_SELECT", this::updateButtonState);
            showCheckingLayout();
        } else if (!NullUtil.isNull(mSceneRecords)) {
            // Views recreated after a completed load are filled again from the records already
            // held.
            mHandler.sendEmptyMessage(MSG_DATA_LOAD_COMPLETE);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIsViewCreate = true;
        setColumn();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivityCallback.setActionTitle(mContext.getResources().getString(
                R.string.heat_detection_and_optimization));
    }

    private void updateButtonState() {
        // The button is enabled when at least one optimizable item or heating app is selected.
        boolean isOptimiaze = mOptimizableItemList.stream().anyMatch(OptimizableItem::isSelect);
        boolean isApplcation = mHeatingAppList.stream().anyMatch(HeatingApp::isSelect);
        mOptimizeBtn.setEnabled(isOptimiaze || isApplcation);
    }

    /**
     * Runs on the UI thread while holding DATA_LOAD_LOCK. It switches to the main page, rebuilds
     * one ThermalBean per record from its top temperature, and then refreshes the lists, the
     * temperature bar, the card visibility and the button state.
     */
    private void refreshUi() {
        showMainLayout();
        updateHeatingApplicationRecyclerViewData();
        mThermalBeanLinkedHashMap.clear();
        mSceneRecords.forEach((pointTime, record) -> {
            ThermalBean bean = new ThermalBean(record.getTopTemp());
            mThermalBeanLinkedHashMap.put(pointTime, bean);
        });
        mHistogramView.updateThisData(mThermalBeanLinkedHashMap, this);
        updateOptimizationProjectRecyclerViewData();
        updateOptimizableHintRecyclerViewData();
        refreshThermalProgress();
        showOrHideOptimizeView();
        updateButtonState();
    }

    private void refreshThermalProgress() {
        // Posted to the view so it runs after layout, when the progress layout width is no longer
        // zero.
        mThermalMasked.post(() -> {
            mThermalMaskedWidth = mProgressLayout.getWidth();
            int shellTemp = DailyThermalDataLoader.getShellTemp();
            Log.i(TAG, "current shell temp :" + shellTemp);
            setTempProgressBar(shellTemp);
        });
    }

    /**
     * Runs on the background thread. It returns at once if the lock is held, for example by a
     * refresh in progress, so no load is queued behind it.
     */
    private void initData() {
        if (NullUtil.isNull(DATA_LOAD_LOCK) || DATA_LOAD_LOCK.isLocked()) {
            return;
        }
        DATA_LOAD_LOCK.lock();
        mDataLoader = DailyThermalDataLoader.getInstance();
        mSceneRecords = mDataLoader.getLastDayThermalRecords(mContext);
        // Missing records end in failure. The lock is released on this path too, so later loads
        // and refreshes are not blocked.
        if (NullUtil.isNull(mSceneRecords)) {
            Log.e(TAG, "mSceneRecords empty");
            mHandler.sendEmptyMessage(MSG_DATA_LOAD_FAIL);
            DATA_LOAD_LOCK.unlock();
            return;
        }
        mHeatingAppList.clear();
        // Replaced in place, not reassigned, because the heating-app adapter is built on this same
        // list.
        mHeatingAppList.addAll(mDataLoader.getThermalAppDetailList(mContext, ALL_DATA));
        // Unlocked first, so the completion that the UI thread handles at once does not find the
        // lock held and drop its refresh.
        DATA_LOAD_LOCK.unlock();
        mHandler.sendEmptyMessage(MSG_DATA_LOAD_COMPLETE);
    }

    private void initTransitionPage() {
        mTopImage = mView.findViewById(R.id.top_image);
        mProgressIndicator = mView.findViewById(R.id.progress_indicator);
        mIndicateImage = mView.findViewById(R.id.indicate_image);
    }

    private void initFailPage() {
        // Tapping the failure page retries: it shows the checking page, runs the check again and
        // restarts the 15-second timeout. The listener is set again on every showFailLayout.
        mFailLayout.setOnClickListener((view) -> {
            if (!mIsEmui8) {
                showCheckingLayout();
                mBackgroundHandler.post(this::checkFaultTree);
                mHandler.removeMessages(MSG_DATA_LOAD_FAIL);
                mHandler.sendEmptyMessageDelayed(MSG_DATA_LOAD_FAIL, 15000);
            }
        });
    }

    private void showCheckingLayout() {
        // Resets the minimum display time, so a completion arriving within 2 seconds waits for
        // MSG_DATA_LOADING.
        mIsLoadingEnd = false;
        mHandler.sendEmptyMessageDelayed(MSG_DATA_LOADING, 2000);
        mCheckingLayout.setVisibility(View.VISIBLE);
        mFailLayout.setVisibility(View.GONE);
        mMainLayout.setVisibility(View.GONE);
        // Looks up the transition views again, because setColumn sizes the top frame only when
        // they are non-null.
        initTransitionPage();
    }

    private void showFailLayout() {
        mCheckingLayout.setVisibility(View.GONE);
        mFailLayout.setVisibility(View.VISIBLE);
        if(mIsEmui8) {
            mGreyPromptText.setText(R.string.not_support);
        }
        mMainLayout.setVisibility(View.GONE);
        initFailPage();
    }

    private void showMainLayout() {
        mCheckingLayout.setVisibility(View.GONE);
        mFailLayout.setVisibility(View.GONE);
        mMainLayout.setVisibility(View.VISIBLE);
    }

    private void initMainView() {
        mCheckingLayout = mView.findViewById(R.id.checking_layout);
        mFailLayout = mView.findViewById(R.id.fail_layout);
        mPromptImage = mView.findViewById(R.id.prompt_image);
        mMainLayout = mView.findViewById(R.id.main_layout);
        mMainColLayout = mView.findViewById(R.id.main_column_linearlayout);
        mThermalMasked = mView.findViewById(R.id.thermal_masked);
        mMaskedLayout = mView.findViewById(R.id.masked_layout);
        mProgressLayout = mView.findViewById(R.id.progress_layout);
        mDiagramLayout = mView.findViewById(R.id.diagram_layout);
        mHistogramView = mView.findViewById(R.id.histogramview);
        // Re-applies the previous bar selection to the new histogram instance.
        mHistogramView.setClickIndex(mSelectedIndex);
        mBubblesView = mView.findViewById(R.id.bubbleview);
        mHistogramView.setVisibility(View.VISIBLE);
        mGreyPromptText = mView.findViewById(R.id.gray_prompt_text);
        // Scaled displays use alternative detail views, so the text and container are chosen from
        // the same condition.
        TextView textView = mView.findViewById(ViewUtils.isScaled(getContext())
                ? R.id.detail_text_scale : R.id.detail_text);
        textView.setOnClickListener(this);
        mOptimizeBtn = mView.findViewById(R.id.one_click_optimization_button);
        mOptimizeBtn.setOnClickListener(this);
        mShowDetailContainer = mView.findViewById(ViewUtils.isScaled(getContext())
                ? R.id.container_show_detail_scale : R.id.container_show_detail);
        mShowDetailContainer.setVisibility(View.VISIBLE);
        mOptimizationProjectRecyclerView = mView.findViewById(R.id.optimization_project_recyclerView);
        mHeatingAppRecyclerView = mView.findViewById(R.id.heating_application_recyclerView);
        mOptimizableHintRecyclerView = mView.findViewById(R.id.optimizable_hint);
        mOptimizeSubHeader = mView.findViewById(R.id.optimization_project_list_layout);
        mOptimizeCardView = mView.findViewById(R.id.optimization_cardview);
        mInnerDivider = mView.findViewById(R.id.inner_divider);
        mQuestionView = mView.findViewById(R.id.question_view);
        mQuestionView.setClickEvent(new UploadClickEvent(mActivityCallback, mContext));
        TextView timeText = mView.findViewById(R.id.twenty_four_hours_text);
        // Locale.ENGLISH fixes how the hour count is formatted.
        timeText.setText(String.format(Locale.ENGLISH, mContext.getResources()
                .getString(R.string.last_24_hours), TWENTY_FOUR));
        // The lists sit inside a ScrollView, so nested scrolling is turned off and the outer view
        // scrolls.
        mOptimizationProjectRecyclerView.setHasFixedSize(true);
        mOptimizationProjectRecyclerView.setNestedScrollingEnabled(false);
        mHeatingAppRecyclerView.setHasFixedSize(true);
        mHeatingAppRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Applies column-based widths to the three page layouts, the optimize button and the divider,
     * then sizes the empty-page prompt and the top frame.
     */
    private void setColumn() {
        ColumnUtil.getDisplayMetrics(mContext);
        ColumnUtil.setHwColumnLinearLayout(mContext, mCheckingLayout, false);
        ColumnUtil.setHwColumnLinearLayout(mContext, mFailLayout, false);
        ColumnUtil.setHwColumnLinearLayout(mContext, mMainColLayout, false);
        ColumnUtil.setSingleButtonWidth(mContext, mOptimizeBtn, true);
        ColumnUtil.setHwColumnListDividerLayout(mInnerDivider, false);
        View remoteLayout = mView.findViewById(R.id.remote_prompt_layout);
        ViewUtils.setEmptyPage(getActivity(), remoteLayout, mPromptImage, true);
        setTopFrameViewSize();
        Utils.setFrameWidthAndHeight(mTopImage);
    }

    /**
     * Rebuilds the item list in a fixed order: performance mode, Bluetooth, NFC and Wi-Fi hotspot.
     * A setting that is on and not in mSettingsMap becomes a selectable item; one already in
     * mSettingsMap is added through updateOptimizedItem. For example, if Bluetooth is on and not
     * yet optimized it is selectable; after one-click optimization it reappears as optimized. A
     * new adapter is made on each call.
     */
    private void updateOptimizationProjectRecyclerViewData() {
        mOptimizableItemList.clear();
        if (Utils.isPerformanceModeEnabled(mContext.getContentResolver())
                && !mSettingsMap.getOrDefault(mContext.getResources().getString(
                R.string.optimization_performance), false)) {
            mOptimizableItemList.add(new OptimizableItem(
                    mContext.getResources().getString(R.string.optimization_performance),
                    false));
        }
        updateOptimizedItem(R.string.optimization_performance);
        if (SystemOriginalState.getBluetoothState(mContext)
                && !mSettingsMap.getOrDefault(
                mContext.getResources().getString(R.string.optimization_bluetooth), false)) {
            mOptimizableItemList.add(new OptimizableItem(
                    mContext.getResources().getString(R.string.optimization_bluetooth),
                    false));
        }
        updateOptimizedItem(R.string.optimization_bluetooth);

        if (SystemOriginalState.getNfcState(mContext)
                && !mSettingsMap.getOrDefault(
                mContext.getResources().getString(R.string.optimization_NFC), false)) {
            mOptimizableItemList.add(new OptimizableItem(
                    mContext.getResources().getString(R.string.optimization_NFC),
                    false));
        }
        updateOptimizedItem(R.string.optimization_NFC);

        if (SystemOriginalState.isWifiApEnabled(mContext)
                && !mSettingsMap.getOrDefault(mContext.getResources().getString(
                R.string.optimization_WiFi_hotspot), false)) {
            mOptimizableItemList.add(new OptimizableItem(
                    mContext.getResources().getString(R.string.optimization_WiFi_hotspot),
                    false));
        }
        updateOptimizedItem(R.string.optimization_WiFi_hotspot);

        mOptimizableItemAdapter = new OptimizableItemAdapter(mContext, mOptimizableItemList);
        mOptimizationProjectRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mOptimizationProjectRecyclerView.setAdapter(mOptimizableItemAdapter);
    }

    private void updateHeatingApplicationRecyclerViewData() {
        // When NullUtil.isNull reports the list, the detail container is hidden and no adapter is
        // made. Otherwise the adapter shares mHeatingAppList, so later changes show after
        // notifyDataSetChanged.
        if (NullUtil.isNull(mHeatingAppList)) {
            mShowDetailContainer.setVisibility(View.GONE);
        } else {
            mHeatingAppAdapter = new HeatingAppAdapter(mContext, mHeatingAppList, this);
            mHeatingAppRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            mHeatingAppRecyclerView.setAdapter(mHeatingAppAdapter);
        }
    }

    private void updateOptimizableHintRecyclerViewData() {
        List<String> dataList = new ArrayList<>();
        dataList.add(mContext.getResources().getString(R.string.fever_relief_recommendations_one));
        dataList.add(mContext.getResources().getString(R.string.fever_relief_recommendations_two));
        dataList.add(mContext.getResources().getString(R.string.fever_relief_recommendations_three));
        mOptimizableHintRecyclerView.setData(dataList);
    }

    /**
     * Adds a name already in mSettingsMap using the four-argument OptimizableItem constructor. The
     * Integer id is unboxed for getString.
     */
    private void updateOptimizedItem(Integer id) {
        if (mSettingsMap.getOrDefault(mContext.getResources().getString(id), false)) {
            mOptimizableItemList.add(new OptimizableItem(
                    mContext.getResources().getString(id), false,false,true));
        }
    }

    /**
     * Works on a copy of the adapter's list. Each selected item's name is first recorded in
     * mSettingsMap and then matched case-insensitively against the four setting names to switch
     * that setting off. An unmatched name is only logged.
     */
    private void oneClickOptimization() {
        List<OptimizableItem> optimizableItems = new ArrayList<>(mOptimizableItemAdapter.getList());
        for (int i = 0; i < optimizableItems.size(); i++) {
            if (optimizableItems.get(i).isSelect()) {
                String itemTilte = optimizableItems.get(i).getName();
                mSettingsMap.put(itemTilte, true);
                if (mContext.getResources().getString(R.string.optimization_performance)
                        .equalsIgnoreCase(itemTilte)) {
                    Utils.disablePerformanceMode(mContext);
                } else if (mContext.getResources().getString(R.string.optimization_bluetooth)
                        .equalsIgnoreCase(itemTilte)) {
                    SystemOriginalState.setBluetoothState(mContext, false);
                } else if (mContext.getResources().getString(R.string.optimization_NFC)
                        .equalsIgnoreCase(itemTilte)) {
                    SystemOriginalState.setNfcState(mContext, false);
                } else if (mContext.getResources().getString(R.string.optimization_WiFi_hotspot)
                        .equalsIgnoreCase(itemTilte)) {
                    SystemOriginalState.stopWifiAp(mContext);
                } else {
                    Log.i(TAG, "The optimization item name is incorrect.");
                }
            }
        }
        // The list refresh and app cleaning run on the UI handler 10 ms later, not inline.
        mHandler.sendEmptyMessageDelayed(MSG_ONE_CLICK_OPTIMIZE, 10);
    }

    /**
     * Rebuilds the items so that applied ones show as optimized, cleans the selected apps and
     * disables the button, because the selections have just been used.
     */
    private void refreshOptimzeItems() {
        updateOptimizationProjectRecyclerViewData();
        clearHeatApplication();
        showOrHideOptimizeView();
        mOptimizeBtn.setEnabled(false);
    }

    private void clearHeatApplication() {
        List<AppCleanParamEx.AppCleanInfo> cleanAppDatas = null;
        if (NullUtil.isNull(mHeatingAppAdapter) || NullUtil.isNull(mHeatingAppAdapter.getList())) {
            Log.e(TAG, "The application list is empty.");
            return;
        }
        // The same index i is used on this copy and on mHeatingAppList. This relies on the
        // adapter's list matching mHeatingAppList entry for entry, as happens when the adapter is
        // built on it.
        List<HeatingApp> heatingAppArray = new ArrayList<>(mHeatingAppAdapter.getList());
        cleanAppDatas = new ArrayList<>();
        for (int i = 0; i < heatingAppArray.size(); ++i) {
            if (heatingAppArray.get(i).isSelect()) {
                // Each selected app is marked with status 0 and deselected before its clean
                // request is queued.
                mHeatingAppList.get(i).setStatus(0);//clear application
                mHeatingAppList.get(i).setIsSelect(false);
                // Each request names the package and the current user; the last argument is passed
                // as 1.
                cleanAppDatas.add(new AppCleanParamEx.AppCleanInfo(
                        heatingAppArray.get(i).getPkgName(), ActivityManagerEx.getCurrentUser(), 1));
            }
        }
        // Returns when no app was selected; the adapter is not notified on that path.
        if (NullUtil.isNull(cleanAppDatas)) {
            Log.e(TAG, "The application list is empty.");
            return;
        }
        try {
            IAppCleanCallbackEx callback = new IAppCleanCallbackEx() {
                @Override
                public void onCleanFinish(AppCleanParamEx param) throws RemoteException {
                    Log.d(TAG, "app=" + param.getStringList().toString());
                }
            };
            // Sends one clean request for all selected apps. The callback only logs the result,
            // and a RemoteException is logged without retry.
            HwIAwareManager.getMultiTaskManager().requestAppCleanWithCallback(
                    AppCleanParamEx.getCleanParam(cleanAppDatas), callback);
        } catch (RemoteException e) {
            Log.e(TAG, "An exception occurred when clearing applications.");
        }
        if (!NullUtil.isNull(mHeatingAppAdapter)) {
            mHeatingAppAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Completes the display of the temperature progress bar.
     *
     * @param thermalDiff the current shell temperature.
     */
    private void setTempProgressBar(int thermalDiff) {
        // Converts the shell temperature to a level by subtracting 34. For example, 40 gives level
        // 6.
        getThermalMasked(thermalDiff - 34);
    }

    /**
     * Sets the width of the masked part of the temperature progress bar.
     *
     * @param thermalFloat temperature level.
     */
    private void getThermalMasked(int thermalFloat) {
        // Levels of 3 or less, which covers shell temperatures up to 37, show as level 1.
        int level = thermalFloat;
        if (thermalFloat <= 3) {
            level = 1;
        }
        if (mMaskedLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    mMaskedLayout.getLayoutParams();
            // Each level uncovers one ninth of the bar, using integer division. With a width of
            // 900, level 6 leaves 900 - 100*6 = 300 masked. Level 9 or above gives zero or less,
            // which hides the mask.
            int maskedWidth = mThermalMaskedWidth - (mThermalMaskedWidth / 9) * level;
            if (maskedWidth <= 0){
                mMaskedLayout.setVisibility(View.GONE);
                return;
            }
            mMaskedLayout.setVisibility(View.VISIBLE);
            params.width = maskedWidth;
            mMaskedLayout.setLayoutParams(params);

            // The inner masked text is 5 dp narrower than the mask for the corner radius, and
            // never below 0.
            maskedWidth -= Utils.dip2px(mContext,RADIUS);
            ViewGroup.LayoutParams layoutParams = mThermalMasked.getLayoutParams();
            layoutParams.width = Math.max(0,maskedWidth);
            mThermalMasked.setLayoutParams(layoutParams);
        }
    }

    private void showOrHideOptimizeView() {
        // The card and sub-header show when either list has entries. The divider between them
        // shows only when both have entries.
        boolean visibility = !(mOptimizableItemList.isEmpty() && mHeatingAppList.isEmpty());
        mOptimizeCardView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mOptimizeSubHeader.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mInnerDivider.setVisibility(visibility && !(mOptimizableItemList.isEmpty()
                || mHeatingAppList.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    private void showOrHideBubble(int index) {
        // Index -1 hides the bubble.
        if (index == -1) {
            mBubblesView.setVisibility(View.GONE);
            return;
        }
        // Positions the bubble from the diagram and histogram tops and the column's left edge plus
        // the large corner radius. The index is used directly on mPoleGapList, which
        // viewLoadComplete fills.
        int y = mDiagramLayout.getTop() + mHistogramView.getTop();
        int x = mMainColLayout.getLeft() + getResources()
                .getDimensionPixelOffset(R.dimen.emui_corner_radius_large);
        mBubblesView.show(y, x, index, mPoleGapList.get(index));
    }

    @Override
    public void viewLoadComplete() {
        // Copies the histogram's bar gaps so the bubble can be placed over the chosen bar.
        mPoleGapList.clear();
        mPoleGapList.addAll(mHistogramView.getPoleGapList());
    }

    @Override
    public void viewClick(int index) {
        // The bubble is updated even when the same bar is tapped again; only the list reload is
        // skipped.
        showOrHideBubble(index);
        if (mSelectedIndex == index) {
            return;
        }
        mSelectedIndex = index;
        // Reloads the heating apps for the chosen index. Only -1, meaning all, through the last
        // record index is accepted; otherwise the list stays empty and is hidden.
        mHeatingAppList.clear();
        List thermalProcessArray = CommonUtils.getRunningTasks(mContext);
        if (index >= ALL_DATA && index < mSceneRecords.size()) {
            mDataLoader.getThermalAppDetailList(mContext, index)
                       .forEach(value -> {
                           // Apps that are still running are given status 1 and deselected before
                           // being listed.
                           if (CommonUtils.isAppRunning(thermalProcessArray, value.getPkgName())) {
                               value.setIsSelect(false);
                               value.setStatus(1);
                           }
                           mHeatingAppList.add(value);
                       });
        }
        int isVisibility = NullUtil.isNull(mHeatingAppList) ? View.GONE : View.VISIBLE;
        // The adapter shares mHeatingAppList, so notifying it is enough for the new contents to
        // show.
        if (mHeatingAppAdapter != null) {
            mHeatingAppAdapter.notifyDataSetChanged();
        }
        mShowDetailContainer.setVisibility(isVisibility);
        mHeatingAppRecyclerView.setVisibility(isVisibility);
        showOrHideOptimizeView();
        updateButtonState();
    }

    @Override
    public void checkBoxClick(boolean isOptimize) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.detail_text || id == R.id.detail_text_scale) {
            // Either the normal or the scaled detail text opens ThermalDetailFragment through the
            // host.
            mActivityCallback.changeFragment(new ThermalDetailFragment());
        } else if (id == R.id.one_click_optimization_button) {
            oneClickOptimization();
        } else {
            Log.i(TAG, "super onclick");
        }
    }

    private void setTopFrameViewSize() {
        if (mTopImage != null && mProgressIndicator != null) {
            // For example, with a screen height of 2400 px the frame is 1200 px minus the action
            // and status bar heights. The waiting animation also starts here.
            int screenHeight = (int) (Utils.getScreenHeight(getContext()) * PERCENT_FIFTY);
            int height = screenHeight - ViewUtils.getActionAndStatusBarHeight(getActivity());
            ViewGroup.LayoutParams layoutParams = mTopImage.getLayoutParams();
            layoutParams.height = height;
            mTopImage.setLayoutParams(layoutParams);
            mIndicateImage.setImageResource(R.drawable.ic_heated);
            setTopAnimStatus(true);
        } else {
            Log.e(TAG, "mTopImage or mMinCircal is null");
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
        if (this.mProgressIndicator != null) {
            this.mProgressIndicator.setWaitingAnimationEnabled(true);
        }
    }

    private void pauseAnim() {
        if (this.mProgressIndicator != null) {
            this.mProgressIndicator.setWaitingAnimationEnabled(false);
        }
    }

    /**
     * Runs on the background thread and reads the fault tree under TREE_TAG. Only the one fault id
     * matched below is parsed for the thermal_controller thresholds. Whatever the id, the callback
     * then either reports failure or posts initData back onto the background handler, depending on
     * mIsAdviceSupport.
     */
    private void checkFaultTree() {
        Utils.setDetectionFlag(0);
        Utils.invokeTree(mContext, TREE_TAG, new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String amFResult, String faultId, String rule) {
                Log.i(TAG, "faultTree check completed");
                if ("805002036".equalsIgnoreCase(faultId)) {
                    HashMap<String, String[]> typeKeys = new HashMap<>();
                    typeKeys.put(THERMAL_CONTROLLER, new String[] {IS_SUPPORT, PRODUCTS, BLACK_PRODUCTS });
                    FaultTreesThresholdParse parse = FaultTreesThresholdParse.getInstance();
                    parse.settypeKeys(typeKeys);
                    parse.parseFaultTreeThreshold(amFResult);
                    checkFaultTreeData(parse);
                }
                if (!mIsAdviceSupport) {
                    mHandler.sendEmptyMessage(MSG_DATA_LOAD_FAIL);
                } else {
                    mBackgroundHandler.post(ThermalDetectionFragment.this::initData);
                }
                return false;
            }

            @Override
            public boolean validateFault(String data) {
                return false;
            }
        });
    }

    /**
     * Support needs three things: isSupport parses as true, the device is not in the black list
     * (not 1), and the product list is not non-empty without a match (not 0). For example, a
     * missing product list gives -1, which still passes.
     */
    private void checkFaultTreeData(FaultTreesThresholdParse parse) {
        boolean isSupport = Boolean.parseBoolean(
                parse.getThreshold(THERMAL_CONTROLLER, IS_SUPPORT));
        int isProducts = jsonArrayParse(parse.getThreshold(THERMAL_CONTROLLER, PRODUCTS));
        int isBlackProducts = jsonArrayParse(parse.getThreshold(THERMAL_CONTROLLER,
                BLACK_PRODUCTS));
        if (isSupport && isBlackProducts != 1 && isProducts != 0) {
            mIsAdviceSupport = true;
        }
    }

    /**
     * Returns 1 as soon as an entry matches the device product, 0 when the array has entries but
     * none match, and -1 when the string is empty, reported by NullUtil.isNull, or fails to parse.
     * For example, two non-matching names give 0.
     */
    private int jsonArrayParse(String jsonStr) {
        int mFlag = -1;
        JSONArray produtsArr = new JSONArray();
        try {
            if (!NullUtil.isNull(jsonStr)) {
                produtsArr = new JSONArray(jsonStr);
            }
            for (int i = 0; i < produtsArr.length(); i++) {
                if (Utils.isProductByRoName(produtsArr.getString(i))) {
                    return 1;
                }
                mFlag = 0;
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON parsing failed");
        }
        return mFlag;
    }

    /**
     * Clears the records and the loader, and drops all pending messages and tasks on both handlers
     * so nothing runs against the destroyed fragment. It then ends the background thread's looper
     * with quitSafely.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!NullUtil.isNull(mSceneRecords)) {
            mSceneRecords.clear();
        }
        mIsLoadingEnd = false;
        if (!NullUtil.isNull(mDataLoader)) {
            mDataLoader.clear();
        }
        if (!NullUtil.isNull(mHandler)) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (!NullUtil.isNull(mBackgroundHandler)) {
            mBackgroundHandler.removeCallbacksAndMessages(null);
        }
        if (!NullUtil.isNull(mBackgroundHandlerThread)) {
            mBackgroundHandlerThread.quitSafely();
        }
    }
}
