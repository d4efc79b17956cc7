/*
 * Hosts a detection screen inside a proxied activity. It reads launch flags, language codes and
 * detection records from the launching intent, shows a quick detection fragment driven by a
 * presenter, and mirrors progress in two list views, only one of which is visible for the current
 * orientation. Once the handler delivers the loaded items, names of non-automatic tasks are
 * queued. Each queued task is shown in turn as a fragment created by reflection from its record's
 * action, after its permissions are granted or requested. Results update both adapters and advance
 * the highlighted row. When the queue empties, statuses are rechecked, uploaded online or cached
 * offline, and either returned to the caller or shown on a result screen before finishing.
 */
package com.huawei.hwdetectrepair.proxy.quick;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.Toolbar;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.CombineBaseFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.PermissionUngrantFragment;
import com.huawei.detectrepair.detectionengine.permission.PermissionActivity;
import com.huawei.detectrepair.detectionengine.permission.PermissionManager;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.view.TextScrollView;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.activity.IntelligentDetectResultActivity;
import com.huawei.hwdetectrepair.activity.SettingsActivity;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi.WifiUtil;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.BundleSafetyGetUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.CollectionUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.config.CommitResultEntity;
import com.huawei.hwdetectrepair.config.CommitResultTask;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectResultListener;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.fielddiagnosis.QrCodeScannerAppActivity;
import com.huawei.hwdetectrepair.proxy.activity.BaseFragmentActivityProxy;
import com.huawei.hwdetectrepair.records.DetectionRecord;
import com.huawei.hwdetectrepair.remotediagnosis.connection.RemoteStartService;
import com.huawei.hwdetectrepair.trustlist.SelfDetectFilter;
import com.huawei.hwdetectrepair.ui.MyListViewListener;
import com.huawei.hwdetectrepair.ui.adapter.MyListViewAdapter;
import com.huawei.hwdetectrepair.ui.fragment.QuickDetectionFragment;
import com.huawei.hwdetectrepair.ui.presenter.QuickPresenter;
import com.huawei.hwdetectrepair.utils.SelfDetectionTestItem;
import com.huawei.remoterepair.repairutil.MutualSettingUtil;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;

/**
 * Quick detection activity.
 */
public class QuickDetectionAppStoreProxy extends BaseFragmentActivityProxy
    implements MyListViewListener, DetectResultListener, PermissionManager {
    private static final String TAG = "QuickDetectionAppStoreProxy";

    /**
     * Message codes handled by MyUiHandler: 1 delivers the loaded record list in msg.obj, 3
     * refreshes both adapters, 4 ends automatic detection and 1002 advances to the next manual
     * task.
     */
    private static final int MSG_ITEM_LOAD_COMPLETE = 1;

    private static final int MSG_NOTIFY_DATA_CHANGED = 3;

    private static final int MSG_ALL_DETECTION_COMPLETE = 4;

    private static final int MSG_NOTIFY_CHANGE_FRAGMENT = 1002;

    /**
     * Row count at which setListViewSelection pins the current item to the bottom of the list
     * instead of placing the next item there.
     */
    private static final int LIST_ROW_COUNT_TWO = 2;

    /**
     * Passed as the start_type extra when the remote diagnosis service is started from the options
     * menu.
     */
    private static final int ACTIVITY_TYPE = 2;

    /**
     * Share of the screen's short side reserved for the quick detection fragment when computing
     * list free space; a short side of 1080 px reserves 864 px.
     */
    private static final float SCREEN_RATIO = 0.8f;

    private static final String CAMERA_PERMISSION = "android.permission-group.CAMERA";

    /**
     * Extra key under which the launching intent carries the detection record list read by
     * getIntentData.
     */
    private static final String DETECT_RECODES = "detect_recodes";

    private static final String START_DETECT = "startDetect";

    private static final String RE_DETECT = "re_detect";

    /**
     * Extra key for the record list returned to the caller in re-detect mode and read back by
     * getDetectResult.
     */
    private static final String RESULT = "result";

    /**
     * Permission task name of the QR scanner; callback handles it apart from detection tasks.
     */
    private static final String TASK_NAME = "qr_scan";

    /**
     * Name that createFragment uses directly as the fragment class name instead of looking up a
     * record action.
     */
    private static final String UNGRANT_FRAGMENT_NAME = "PermissionUngrantFragment";

    /**
     * Initial capacity of the empty lists created here.
     */
    private static final int LIST_SIZE = 10;

    private MyListViewAdapter mListViewAdapter;

    /**
     * Landscape twin of mListViewAdapter; every record update and state change is applied to both,
     * so either visible list shows the same data.
     */
    private MyListViewAdapter mListViewAdapterLandscape;

    private ListView mListView;

    private ListView mListViewLandscape;

    private Handler mHandler = new MyUiHandler();

    private Intent mRemoteService;

    private View mRootView;

    private HwColumnFrameLayout mNormalFragment;

    private QuickDetectionFragment mQuickDetectionFragment;

    /**
     * Rows the portrait list shows, computed by setListViewHeight from free space; a value above 1
     * makes highlighting select rows instead of removing the first item.
     */
    private int mListViewRowCount;

    /**
     * Landscape row count; setListViewHeightLandscape sets it to 1 whenever detection is not
     * running.
     */
    private int mListViewRowCountLandscape;

    private QuickPresenter mPresenter = null;

    /**
     * Field initializers run after the base constructor returns, so this holds whatever
     * mRealActivity refers to at that point.
     */
    private Context mContext = mRealActivity;

    private List<DetectionRecord> mDetectionRecords;

    private TextScrollView mScrollView;

    /**
     * FIFO queue of manual task names still to run; created in onLoadComplete or lazily by
     * showNextFragment and polled once per task. Its emptiness tells onDetectFragmentResult that
     * the run is finished.
     */
    private Queue<String> mDetectFragmentNames;

    private String mStartTime;

    /**
     * Wall-clock millis stored by setStartTime, used by uploadDetect to compute the run duration.
     */
    private long mDetectStartTime;

    private String mEndTime;

    private String mTransactionId;

    /**
     * Counts finished items: every manual fragment result and the quick results that pass the
     * filter in onQuickDetectionFragmentResult.
     */
    private int mFinishCount;

    /**
     * Largest minimum content height among manual task fragments; zero means it has not been
     * computed yet.
     */
    private int mFragmentContentMaxHeight = 0;

    /**
     * Set from the re-detect intent extra; when true, results go back to the caller through
     * setResult instead of opening the result screen.
     */
    private boolean mIsReDetect = false;

    /**
     * True from setStartTime until the all-detection-complete message; while true, multi-row list
     * heights are not recalculated.
     */
    private boolean mIsDetecting;

    private boolean mIsStartDetect;

    private Menu mMenu;

    /**
     * Runs on the thread whose looper it was created on, so list and fragment updates posted
     * through getHandler happen on that thread.
     */
    private class MyUiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ITEM_LOAD_COMPLETE:
                    // A payload that is not a List is dropped without touching the adapters.
                    if (msg.obj instanceof List) {
                        mDetectionRecords = (List<DetectionRecord>) msg.obj;
                    } else {
                        return;
                    }
                    mListViewAdapter.onLoadComplete(mDetectionRecords);
                    mListViewAdapterLandscape.onLoadComplete(mDetectionRecords);
                    // Runs after both adapters hold the records because onLoadComplete reads the
                    // not-auto task list from the portrait adapter.
                    onLoadComplete();
                    break;
                case MSG_NOTIFY_DATA_CHANGED:
                    mListViewAdapter.notifyDataSetChanged();
                    mListViewAdapterLandscape.notifyDataSetChanged();
                    break;
                case MSG_NOTIFY_CHANGE_FRAGMENT:
                    showNextFragment();
                    break;
                case MSG_ALL_DETECTION_COMPLETE:
                    // Outside re-detect mode this only clears the detecting flag.
                    mIsDetecting = false;
                    // item auto detect is complete
                    if (mIsReDetect) {
                        List<DetectionRecord> records = mListViewAdapter.getRecordList();
                        // Check the status again before returning the result.
                        checkDetectStatus(records);
                        Intent i = new Intent();
                        // The extra is only added when the list is an ArrayList, which is
                        // Serializable; otherwise an intent without results is returned.
                        if (records instanceof ArrayList<?>) {
                            i.putExtra(RESULT, (ArrayList<DetectionRecord>) records);
                        }
                        mRealActivity.setResult(Activity.RESULT_OK, i);
                        mRealActivity.finish();
                    }
                    break;
                default:
                    Log.i(TAG, "unrecognized message for keycode : " + msg.what);
            }
        }
    }

    public QuickDetectionAppStoreProxy(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mIsSuitBorder = false;
        Intent intent = getIntent();
        // Without an intent no layout is set and nothing else is initialised.
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }
        // Language and launch flags are applied before any layout is set; on a parcel error both
        // flags keep their false defaults and creation continues.
        try {
            getIntentLanguageExtra();
            parseIntent();
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illegal");
        }
        // Only the landscape layout has the TextScrollView that showNextFragment scrolls back to
        // the top; in portrait mScrollView stays null.
        if (ViewUtils.isUseLandscapeLayout(mContext)) {
            setContentView(R.layout.new_intelligent_detection_landscape);
            mScrollView = (TextScrollView) findViewById(R.id.scroll_view);
        } else {
            setContentView(R.layout.new_intelligent_detection);
        }
        mRootView = findViewById(R.id.root_view);
        mNormalFragment = (HwColumnFrameLayout) findViewById(R.id.normal_fragment);
        mNormalFragment.setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.detect_list);
        // mListViewAdapter is still null here, so this creates a new adapter with this proxy as
        // its listener.
        mListViewAdapter = getMyListViewAdapter();
        mListView.setAdapter(mListViewAdapter);

        // Disable the gesture sliding effect of scrollbar.
        mListView.setOnTouchListener((view, event) -> true);
        // The landscape list gets its own adapter and the same touch blocking as the portrait
        // list.
        mListViewLandscape = (ListView) findViewById(R.id.detect_list_landscape);
        mListViewAdapterLandscape = new MyListViewAdapter(mRealActivity, this);
        mListViewLandscape.setAdapter(mListViewAdapterLandscape);
        mListViewLandscape.setOnTouchListener((view, event) -> true);
        // Stays invisible until onLoadComplete's posted runnables show it; onConfigurationChanged
        // skips resizing while it is invisible.
        mRootView.setVisibility(View.INVISIBLE);
        initActionBar();
        setRingBorder();
        // Initial start time passed to the quick fragment; setStartTime overwrites it when
        // detection actually starts.
        mStartTime = DateUtil.getCurrentDateString();
        initQuickDetectionFragment();
        MutualSettingUtil.setPowerSavingDisabled(getApplicationContext());
        // Shows exactly one of the two lists to match the current orientation.
        adaptOrientation();
    }

    /**
     * Applies the column width to both lists. Called after items load and after configuration
     * changes, before heights are measured, because getListItemViewHeight measures items against
     * the list's width.
     */
    private void setListViewWidth() {
        // Using default display metrics
        ColumnUtil.getDisplayMetrics(mRealActivity);
        ColumnUtil.setHwColumnLinearLayout(mListView, false);
        ColumnUtil.setHwColumnLinearLayout(mListViewLandscape, false);
    }

    /**
     * Set display side mode for ring border
     */
    private void setRingBorder() {
        BorderUiUtils.setDisplaySideMode(mRealActivity.getWindow());
        BorderUiUtils.setViewPadding(findViewById(R.id.hw_toolbar));
        BorderUiUtils.setViewPadding(findViewById(R.id.normal_fragment));
    }

    /**
     * Applies and stores the caller's language and country in the languageConfig preferences when
     * both are given; otherwise resets to the default language. clearCountryCode empties the
     * stored codes in onDestroy.
     */
    private void getIntentLanguageExtra() {
        try {
            Intent intent = getIntent();
            SharedPreferences sharedPreferences = getSharedPreferences("languageConfig",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (intent != null) {
                String langCode = intent.getStringExtra("langCode");
                String countryCode = intent.getStringExtra("countryCode");
                if ((!TextUtils.isEmpty(langCode)) && (!TextUtils.isEmpty(countryCode))) {
                    LanguageUtil.changeLanguage(mRealActivity, langCode, countryCode, null);
                    editor.putString("langCode", langCode);
                    editor.putString("countryCode", countryCode);
                    editor.commit();
                } else if ((!TextUtils.isEmpty(langCode)) && (!TextUtils.isEmpty(countryCode))) {
                    Log.i(TAG, "other language");
                } else {
                    // The editor holds no changes here, so the commit leaves any previously stored
                    // codes as they are.
                    LanguageUtil.resetDefaultLanguage(mRealActivity);
                    editor.commit();
                }
            }
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (BadParcelableException ex) {
            Log.e(TAG, "The BadParcelable is illeagle");
        }
    }

    /**
     * Missing extras leave both flags false.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            try {
                mIsStartDetect = intent.getBooleanExtra(START_DETECT, false);
                mIsReDetect = intent.getBooleanExtra(RE_DETECT, false);
            } catch (BadParcelableException e) {
                Log.e(TAG, "intent getExtra error");
            }
        }
    }

    /**
     * Initializes resources.
     */
    private void initQuickDetectionFragment() {
        // The container is made visible before the quick fragment is placed in it.
        mNormalFragment.setVisibility(View.VISIBLE);
        List<DetectionRecord> detectRecords = getIntentData();
        // Create presenter for quick fragment.
        mPresenter = new QuickPresenter(mRealActivity, detectRecords);

        mQuickDetectionFragment = new QuickDetectionFragment();
        mQuickDetectionFragment.setIsReDetect(mIsReDetect);
        mQuickDetectionFragment.setActivityProxy(this);
        Bundle bundle = new Bundle();
        // The fragment receives the detection class and the start time captured in onCreate.
        bundle.putString("detectClass", "hardware");
        bundle.putString("start_time", mStartTime);
        mQuickDetectionFragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace drops any fragment already in the container; the commit runs asynchronously, and
        // the presenter is attached to the fragment object right after.
        transaction.replace(R.id.normal_fragment, mQuickDetectionFragment);
        transaction.commit();
        mQuickDetectionFragment.attachPresenter(mPresenter);
    }

    /**
     * Get the detection info list from intent.
     *
     * @return list from intent
     */
    private List<DetectionRecord> getIntentData() {
        // Returns an empty list when there is no intent, no extras or a parcel error; otherwise
        // returns whatever BundleSafetyGetUtil yields for DETECT_RECODES.
        List<DetectionRecord> records = new ArrayList<>(LIST_SIZE);
        Intent intent = getIntent();
        if (intent == null) {
            return records;
        }
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                records = BundleSafetyGetUtil.getList(extras, DETECT_RECODES);
            }
        } catch (BadParcelableException e) {
            Log.e(TAG, "intent getExtra error");
        }
        return records;
    }

    @Override
    public void onResume() {
        WifiUtil.getInstance().setUsingWifiFlag(false);
        Log.i(TAG, "onResume " + System.currentTimeMillis());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back marks the run as cancelled before finishing; false is returned for every key, back
        // included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonUtils.setIsCancelDetect(true);
            finish();
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "onCreateOptionsMenu " + System.currentTimeMillis());
        // Kept so hideMenu can hide items once detection starts.
        mMenu = menu;
        getMenuInflater().inflate(R.menu.main, mMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "option item selected at : " + item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation cancels the run the same way as the back key.
                CommonUtils.setIsCancelDetect(true);
                onBackPressed();
                break;
            case R.id.main_settings:
                try {
                    Intent settingsIntent = new Intent(mRealActivity, SettingsActivity.class);
                    startActivity(settingsIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Log.e(TAG, "activity not found");
                }
                break;
            case R.id.remote_diagnose:
                // Kept in a field so onDestroy can stop the service it started.
                mRemoteService = new Intent(mRealActivity, RemoteStartService.class);
                mRemoteService.putExtra("start_type", ACTIVITY_TYPE);
                startService(mRemoteService);
                break;
            default:
                Log.i(TAG, "enter defalut message id is:" + item.getItemId());
        }
        return true;
    }

    // Go to the QrCodeScannerAppActivity page.
    private void startQrCodeScannerAppActivity() {
        try {
            // Reached only from callback once the QR task's permissions are granted.
            Intent intent = new Intent(mRealActivity, QrCodeScannerAppActivity.class);
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "startActivity_error");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mListViewAdapter == null) {
            return;
        }
        // A layout listener defers resizing until the new configuration has been laid out, so
        // measured heights reflect the new size.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the listener runs once per configuration change.
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Before items load the root is invisible and the queue is null; onLoadComplete
                // then sizes the lists for the current configuration.
                if (mRootView.getVisibility() == View.INVISIBLE || mDetectFragmentNames == null) {
                    Log.i(TAG, "ignore screen configuration changed before detect items load complete.");
                    return;
                }
                setListViewWidth();
                setListViewHeight();
                setListViewHeightLandscape();
                adaptOrientation();
                // Re-applies the current highlight without advancing it, since the row count may
                // have changed with the new height.
                highLightListViewOrientation();
            }
        });
    }

    @Override
    public void onDestroy() {
        mPresenter = null;
        // Stops the remote diagnosis service only if the menu started it.
        if (mRemoteService != null) {
            stopService(mRemoteService);
        }
        // Empties the detection class and language codes stored in the languageConfig preferences.
        clearDetectClass("detectClass", "");
        clearCountryCode();
        MutualSettingUtil.setPowerSavingDisabled(getApplicationContext());
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onNewIntent(Intent intent) {
        // do nothing
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // do nothing
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // do nothing
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // do nothing
    }

    /**
     * init ui action bar
     */
    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
        ViewUtils.setHwToolbarMarginStart(mRealActivity, toolbar);
        ActionBar mActionBar = getActionBar();
        // Without an action bar the up button and title stay unset.
        if (mActionBar == null) {
            Log.e(TAG, "mActionBar is not null");
            return;
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getTitle());
    }

    /**
     * clear detect class
     *
     * @param key key for detect class
     * @param value value for detect class
     */
    public void clearDetectClass(String key, String value) {
        // Store the given value under the key
        SharedPreferences mSharedPreferences = getSharedPreferences(
                "languageConfig", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the caller continues.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * clear country code
     */
    public void clearCountryCode() {
        // Clear language, country and detect class info
        SharedPreferences mSharedPreferences = getSharedPreferences("languageConfig",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("langCode", "");
        editor.putString("countryCode", "");
        editor.putString("detectClass", "");
        editor.commit();
    }

    @Override
    public Optional<Handler> getHandler() {
        // The returned Optional is never empty; if the field were null, a new handler would be
        // returned without being stored.
        if (mHandler != null) {
            return Optional.of(mHandler);
        } else {
            return Optional.of(new MyUiHandler());
        }
    }

    public MyListViewAdapter getMyListViewAdapter() {
        // Reuses the existing adapter or creates one without storing it; onCreate assigns the
        // result.
        return Optional.ofNullable(mListViewAdapter).isPresent() ? mListViewAdapter
                : new MyListViewAdapter(mRealActivity, this);
    }

    @Override
    public void callback(String taskName, boolean granted) {
        // Receives results of PermissionActivity.request. For the QR task, it starts the scanner
        // only when granted. A denied detection task shows PermissionUngrantFragment carrying its
        // task id. A granted one starts that task's detection fragment.
        if (TASK_NAME.equals(taskName)) {
            if (granted) {
                startQrCodeScannerAppActivity();
            }
            return;
        }

        if (!granted) {
            // createFragment maps this name straight to the PermissionUngrantFragment class.
            Fragment fragment = createFragment(UNGRANT_FRAGMENT_NAME);
            if (fragment == null || !(fragment instanceof PermissionUngrantFragment)) {
                return;
            }

            PermissionUngrantFragment ungrantFragment = (PermissionUngrantFragment) fragment;
            ungrantFragment.setTaskId(taskName);
            // commitAllowingStateLoss lets the swap happen even when the permission result arrives
            // after state was saved.
            getFragmentManager().beginTransaction().replace(R.id.normal_fragment, ungrantFragment)
                .commitAllowingStateLoss();
        } else {
            // The task's extra result string is reset before its fragment is created.
            initDDTResultExtraStr(taskName);
            Fragment fragment = createFragment(taskName);
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null && fragment != null) {
                // Create fragment to do detection.
                getFragmentManager().beginTransaction().replace(R.id.normal_fragment, fragment)
                    .commitAllowingStateLoss();
            }
        }
    }

    private void onLoadComplete() {
        // The queue keeps the key order of the not-auto task map. The maximum content height must
        // be known before setListViewHeight uses it to compute free space.
        mDetectFragmentNames = new LinkedList<String>(mListViewAdapter.genericNotAutoTaskList().keySet());
        mFragmentContentMaxHeight = getFragmentContentMaxHeight();

        setListViewWidth();

        // Set list view height.
        mListView.post(() -> {
            setListViewHeight();
            mRootView.setVisibility(View.VISIBLE);
            if (mIsStartDetect && !ViewUtils.isTabletLandscape(mContext)) {
                mQuickDetectionFragment.startDetections();
            }
        });
        mListViewLandscape.post(() -> {
            setListViewHeightLandscape();
            mRootView.setVisibility(View.VISIBLE);
            if (mIsStartDetect && ViewUtils.isTabletLandscape(mContext)) {
                mQuickDetectionFragment.startDetections();
            }
        });
    }

    @Override
    public void startManualTask() {
        // to start scroll bar display in terms of ringBorder(mobile)
        showNextFragment();
    }

    /**
     * Takes the next queued manual task and starts its fragment if the task's permissions are
     * granted. Otherwise it requests them and leaves the rest to callback. The task's label from
     * the not-auto map is announced when a screen reader is on.
     */
    private void showNextFragment() {
        if (mDetectFragmentNames == null) {
            mDetectFragmentNames = new LinkedList<String>(mListViewAdapter
                    .genericNotAutoTaskList().keySet());
        }

        if (mScrollView != null) {
            mScrollView.scrollTo(0, 0);
        }

        LinkedHashMap<String, String> linkedMap = mListViewAdapter.genericNotAutoTaskList();
        // poll removes the name, so a task is taken from the queue only once, even if its fragment
        // cannot be created.
        String name = mDetectFragmentNames.poll();
        // Ensure all corresponding permission is granted before
        // beginning the task.
        if (PermissionUtils.getInstance(mContext).isTaskPermissionsGranted(name)) {
            initDDTResultExtraStr(name);
            Fragment fragment = createFragment(name);
            // A null fragment replaces nothing, so the previous fragment stays in the container.
            if (fragment != null) {
                // Create fragment to do detection.
                getFragmentManager().beginTransaction().replace(R.id.normal_fragment, fragment)
                    .commitAllowingStateLoss();
            }
        } else {
            // Prompt user to request permission.
            PermissionActivity.request(mContext, mRealActivity, name, this::callback);
        }
        if (!TextUtils.isEmpty(linkedMap.get(name)) && ScreenReaderUtil.getScreenReaderMode(mContext)) {
            ScreenReaderUtil.populateForAnnounce(mContext, linkedMap.get(name));
        }
    }

    private Fragment createFragment(String name) {
        // Builds a fragment by reflection. The first record whose name equals the given name
        // supplies a class simple name, which is appended to a fixed package. For example, the
        // ungrant name yields that package plus PermissionUngrantFragment. Returns null when
        // records are not loaded, no record matches, or the class cannot be found or instantiated.
        if (mDetectionRecords == null) {
            return null;
        }
        String action = null;
        for (DetectionRecord record : mDetectionRecords) {
            if (record.getName().equals(name)) {
                action = record.getAction();
                break;
            }
        }
        if (name.equals(UNGRANT_FRAGMENT_NAME)) {
            action = name;
        }
        if (action == null) {
            return null;
        }

        // This package is in HwDetectEngine.
        String packName = "com.huawei.detectrepair.detectionengine.detections"
            + ".interaction.fragment.";
        String className = packName + action;
        try {
            Class<?> fragmentClass = Class.forName(className);
            CombineBaseFragment fragment = (CombineBaseFragment) fragmentClass.newInstance();
            // Each successful creation sets the global detect mode to 1, including the creations
            // getFragmentContentMaxHeight makes only to measure content height.
            DetectHelper.setDetectMode(1);
            fragment.setInitState(1);
            fragment.setDetectResultListener(this);
            return fragment;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFound");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccess");
        } catch (InstantiationException e) {
            Log.e(TAG, "InstantiationException");
        }

        return null;
    }

    @Override
    public int getFinishCount() {
        return mFinishCount;
    }

    @Override
    public void hideMenu() {
        // hide menu item during detection
        if (mMenu != null) {
            mMenu.findItem(R.id.remote_diagnose).setVisible(false);
            mMenu.findItem(R.id.main_settings).setVisible(false);
        }
    }

    @Override
    public int getCheckDetectStatus(String model) {
        return updateDetectStatus(model);
    }

    @Override
    public void setStartTime(String time) {
        // Marks detection as running, which freezes multi-row list sizing, and records millis for
        // the duration computed in uploadDetect.
        mIsDetecting = true;
        mStartTime = time;
        mDetectStartTime = System.currentTimeMillis();
    }

    @Override
    public int getDetectionCount() {
        // These delegations are null-safe; before the adapter exists they report 0, false, an
        // empty list or an empty id.
        return mListViewAdapter == null ? 0 : mListViewAdapter.getDetectionCount();
    }

    @Override
    public boolean isRemove(String name) {
        return mListViewAdapter != null && mListViewAdapter.isRemove(name);
    }

    @Override
    public void setItemStatus() {
        // State changes go to both adapters so the hidden list stays in step.
        if (mListViewAdapter != null) {
            mListViewAdapter.setItemStatus();
        }
        if (mListViewAdapterLandscape != null) {
            mListViewAdapterLandscape.setItemStatus();
        }
    }

    @Override
    public void resetState() {
        if (mListViewAdapter != null) {
            mListViewAdapter.resetState();
        }
        if (mListViewAdapterLandscape != null) {
            mListViewAdapterLandscape.resetState();
        }
    }

    @Override
    public List<String> genericAutoTaskList() {
        return mListViewAdapter == null ? new ArrayList<String>(LIST_SIZE) : mListViewAdapter.genericAutoTaskList();
    }

    @Override
    public String getLastAutoTaskId() {
        return mListViewAdapter == null ? "" : mListViewAdapter.getLastAutoTaskId();
    }

    @Override
    public void onQuickDetectionFragmentResult(String name, ResultRecord state) {
        // Both adapters always receive the result. Only items not removed from the list, or sim
        // when the quick fragment requests list filtering, count as finished and move the
        // highlight.
        mListViewAdapter.updateRecord(name, state);
        mListViewAdapterLandscape.updateRecord(name, state);
        if (("sim".equals(name) && QuickDetectionFragment.isNeedFilterList())
            || !isRemove(name)) {
            ++mFinishCount;
            highLightListView();
        }
    }

    /**
     * Handles the result of a manual detection fragment.
     *
     * @param mItemId item id
     * @param resultRecord record
     * @param transactionId transaction id
     */
    @Override
    public void onDetectFragmentResult(String mItemId, ResultRecord resultRecord, String transactionId) {
        // Manual results always count. The saver-style id is converted to the list's item name
        // before the adapters are updated. mDetectFragmentNames must already exist; onLoadComplete
        // or showNextFragment creates it.
        ++mFinishCount;
        mListViewAdapter.updateRecord(SelfDetectionTestItem.changeSaverToXml(mItemId), resultRecord);
        mListViewAdapterLandscape.updateRecord(SelfDetectionTestItem.changeSaverToXml(mItemId), resultRecord);
        highLightListView();
        // An empty queue means this was the last manual task. The transaction id and end time are
        // stored first because uploadDetectResult and getDataBundle read them from the fields.
        if (mDetectFragmentNames.isEmpty()) {
            mTransactionId = transactionId;
            mEndTime = DateUtil.getCurrentDateString();
            uploadDetect();
            List<DetectionRecord> list = mListViewAdapter.getRecordList();
            // check the status in the list.
            checkDetectStatus(list);
            if (mIsReDetect) {
                Intent i = new Intent();
                if (list instanceof ArrayList<?>) {
                    i.putExtra(RESULT, (ArrayList<DetectionRecord>) list);
                }
                mRealActivity.setResult(Activity.RESULT_OK, i);
            } else {
                // Outside re-detect mode the checked list and transaction id open the result
                // screen.
                IntelligentDetectResultActivity.skipNewDetectResultActivity(
                    mRealActivity, list, transactionId);
            }
            // The activity finishes on both paths once the last manual task reports.
            mRealActivity.finish();
        } else {
            showNextFragment();
        }
    }

    /**
     * get detection result
     *
     * @param intent for activity
     * @return result list
     */
    public static List<DetectionRecord> getDetectResult(Intent intent) {
        // Reads the list that a re-detect run returned under RESULT. A null intent, a non-list
        // payload or a parcel error all give an empty list; element types are not checked.
        if (intent == null) {
            return CollectionUtils.list();
        }

        try {
            Serializable obj = intent.getSerializableExtra(RESULT);
            if (obj instanceof List<?>) {
                // It only contains DetectionRecord objects
                return (List<DetectionRecord>) obj;
            }
        } catch (BadParcelableException exception) {
            Log.e(TAG, "BadParcelableException");
        }

        // return an empty list if an exception occurs
        return CollectionUtils.list();
    }

    /**
     * highlight listview
     */
    private void highLightListView() {
        // In multi-row mode the highlight moves down one row and the list scrolls to it. In
        // single-row mode the first item is removed while finished items number fewer than the
        // total, then the list is resized to the new first item. With 5 items, the fifth result
        // removes nothing, so the last item stays shown. The landscape list always takes the
        // single-row path.
        if (mListViewRowCount > 1) {
            int selectedRow = mListViewAdapter.getHighLightRow();
            mListViewAdapter.setHighLightRow(selectedRow + 1);
            // selectedRow is incremented before the call, so the selection targets the row just
            // highlighted.
            setListViewSelection(++selectedRow);
        } else {
            if (mFinishCount < mListViewAdapter.getDetectionCount()) {
                mListViewAdapter.removeFirst();
            }
            setFirstItemHeight(mListView, mListViewAdapter);
        }
        if (mFinishCount < mListViewAdapterLandscape.getDetectionCount()) {
            mListViewAdapterLandscape.removeFirst();
        }
        setFirstItemHeight(mListViewLandscape, mListViewAdapterLandscape);
    }

    private void highLightListViewOrientation() {
        if (mListViewRowCount > 1) {
            int selectedRow1 = mListViewAdapter.getHighLightRow();
            mListViewAdapter.setHighLightRow(selectedRow1);
            setListViewSelection(selectedRow1);
        } else {
            setFirstItemHeight(mListView, mListViewAdapter);
        }
    }

    private void setListViewSelection(int index) {
        int itemIndex = index + 1;
        // No next item to scroll.
        if (itemIndex >= mListViewAdapter.getDetectionCount()) {
            mListView.setSelection(index);
            return;
        }

        int itemHeight = getListItemViewHeight(mListView, mListViewAdapter, index);
        int nextItemHeight = getListItemViewHeight(mListView, mListViewAdapter, itemIndex);
        int listViewHeight = mListView.getMeasuredHeight();
        // The current and the next item do not fit together.
        if (itemHeight + nextItemHeight > listViewHeight) {
            mListView.setSelection(index);
        } else {
            int topPadding = mListView.getPaddingTop();
            // Two rows listview: place the current item at the bottom
            if (mListViewRowCount == LIST_ROW_COUNT_TWO) {
                // With a 400 px list, a 200 px current item and 20 px padding, the current item's
                // top lands 180 px down, at the bottom edge.
                mListView.setSelectionFromTop(index, listViewHeight - itemHeight - topPadding);
            } else {
                // Place the next item at the bottom,
                // but not above the current item's height
                int itemTop = listViewHeight - nextItemHeight - topPadding;
                if (itemTop < itemHeight) {
                    itemTop = itemHeight;
                }
                mListView.setSelectionFromTop(itemIndex, itemTop);
            }
        }
    }

    /**
     * check the item detection status in list
     *
     * @param recordList record list
     */
    private void checkDetectStatus(List<DetectionRecord> recordList) {
        // Rechecks each record whose status is not already -1 or 5 against the self result saver,
        // with whitelist filtering. Answers "5", "-1", "2" and "3" overwrite the status and any
        // other answer leaves it. If the saver is not a SelfResultSaver, the list is left as is.
        SelfResultSaver resultSaver = Utils
                .safeTypeConvert(DetectResultSaverFactory.getDetectResultSaver(0),
                        SelfResultSaver.class).orElse(null);
        if (NullUtil.isNull(resultSaver)) {
            return;
        }
        for (DetectionRecord record : recordList) {
            if (record.getStatus() != -1 && record.getStatus() != 5) {
                String status = resultSaver.checkDetectResult(
                        SelfDetectionTestItem.changeName(record.getName()),
                        (name) -> SelfDetectFilter.getInstance(mContext).isInWhitelist(name));

                switch (status) {
                    case "5":
                        record.setStatus(5);
                        break;
                    case "-1":
                        record.setStatus(-1);
                        break;
                    case "2":
                        record.setStatus(2);
                        break;
                    case "3":
                        record.setStatus(3);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private int updateDetectStatus(String name) {
        // Saver answer "3" maps to UI state 1 and back to 3, "5" to 2 and back to 5, and "2" to 0
        // and back to 2. Any other answer, an empty one, or a saver that is not a SelfResultSaver
        // ends as -1.
        int uiDetectStatus = -1;
        String status = "";
        DetectResultSaver resultSaver = DetectResultSaverFactory
            .getDetectResultSaver(0);
        if (resultSaver instanceof SelfResultSaver) {
            status = ((SelfResultSaver) resultSaver).checkDetectResult(
                SelfDetectionTestItem.changeName(name),
                (item) -> SelfDetectFilter.getInstance(mContext).isInWhitelist(item));
            if (TextUtils.isEmpty(status)) {
                status = "-1";
            }
        }
        switch (status) {
            case "3":
                uiDetectStatus = 1;
                break;
            case "5":
                uiDetectStatus = 2;
                break;
            case "2":
                uiDetectStatus = 0;
                break;
            default:
                break;
        }
        switch (uiDetectStatus) {
            case 1:
                return 3;
            case 0:
                return 2;
            case 2:
                return 5;
            default:
                return -1;
        }
    }

    private void uploadDetect() {
        // 1. save detection records to xml
        DetectResultSaver saver = DetectResultSaverFactory
            .getDetectResultSaver(0);
        if (!(saver instanceof SelfResultSaver)) {
            return;
        }
        SelfResultSaver resultSaver = (SelfResultSaver) saver;
        // A run from 1,000,000 ms to 1,095,400 ms gives 95 s, since integer division truncates.
        long totalTimeSecond = (System.currentTimeMillis() - mDetectStartTime) / 1000L;
        // 1.1 if net is connect, upload immediately
        if (Utils.isNetworkConnected(mContext)) {
            // get time limit parameter
            long timeLimit = Utils.getPreferenceLongValue(mContext,
                    "current_preferences",
                    "ddt_test_duration");
            Pair time = new Pair(timeLimit, totalTimeSecond);
            resultSaver.saveResultXmlFile(ParametersUtils.getLogFileDir()
                            + Constants.SEPARATOR + "self_test_result.xml",
                    time, mContext, DetectResultSaver.DetectionType.SELF_DETECTION_TYPE,
                    (name) -> SelfDetectFilter.getInstance(mContext).isInWhitelist(name));
            uploadDetectResult(
                "notiscomment", null);
            return;
        }

        // 1.2 save detect result to cache
        saveResultCache(totalTimeSecond);
    }

    /**
     * upload detect result
     *
     * @param tag tag
     * @param userAdvice User advice
     */
    protected void uploadDetectResult(String tag, String userAdvice) {
        CommitResultEntity bChildEntity = new CommitResultEntity();
        bChildEntity.setTag(tag);
        bChildEntity.setTransId(mTransactionId);
        bChildEntity.setOperate("1");
        bChildEntity.setType("1");
        bChildEntity.setDetectionStartDate(mStartTime);
        bChildEntity.setDetectionEndDate(mEndTime);
        // A comment tag or any non-null advice attaches the advice.
        if ("iscomment".equalsIgnoreCase(tag) || userAdvice != null) {
            bChildEntity.setUseradvice(userAdvice);
        }
        // Uploads without a comment attach the result XML written by uploadDetect.
        if ("notiscomment".equalsIgnoreCase(tag)) {
            bChildEntity.setFileName("self_test_result.xml");
            bChildEntity.setFilePath(ParametersUtils.getLogFileDir()
                    + Constants.SEPARATOR + "self_test_result.xml");
        }
        // The entity always ends up carrying the given advice, null included.
        bChildEntity.setUseradvice(userAdvice);
        CommitResultTask baskRunnable = new CommitResultTask(
                BaseApplication.getAppContext());
        // Uses the application context, which outlives this activity.
        baskRunnable.commitResultUpload(bChildEntity);
    }

    /**
     * Offline path: the bundle from getDataBundle, plus totalTime in seconds, goes to the saver
     * with the result file path and the configured duration limit.
     */
    private void saveResultCache(long totalTimeSecond) {
        // 1.2 save detect result to cache
        SelfResultSaver resultSaver = Utils
                .safeTypeConvert(DetectResultSaverFactory.getDetectResultSaver(0),
                        SelfResultSaver.class).orElse(null);
        if (NullUtil.isNull(resultSaver)) {
            return;
        }
        // put detection info to single class.
        Bundle serviceData = getDataBundle();
        serviceData.putLong("totalTime", totalTimeSecond);
        resultSaver.saveResultCache(serviceData,
                ParametersUtils.getLogFileDir() + Constants.SEPARATOR
                        + "self_test_result.xml",
                Utils.getPreferenceLongValue(mContext, "current_preferences",
                        "ddt_test_duration"),
                mContext, (name) -> SelfDetectFilter.getInstance(mContext).isInWhitelist(name));
    }

    protected Bundle getDataBundle() {
        // Carries the same transaction, type, operate, tag, file and date values that
        // uploadDetectResult sets for an online upload, under the keys the cache uses.
        Bundle serviceData = new Bundle();
        serviceData.putString("TransactionId", mTransactionId);
        serviceData.putString("type", "1");
        serviceData.putString("operate", "1");
        serviceData.putString("tag", "notiscomment");
        serviceData.putString("filename", "self_test_result.xml");
        serviceData.putString("FILE_PATH",
                ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "self_test_result.xml");
        serviceData.putString("UserAdvice", null);
        serviceData.putInt("detect_type", 0);
        serviceData.putString("DetectionDate", mStartTime);
        serviceData.putString("DetCloseDate", mEndTime);
        return serviceData;
    }

    private int getFragmentContentMaxHeight() {
        // Once the value is non-zero it is returned as cached; if every height is zero, the loop
        // runs again on the next call.
        if (mFragmentContentMaxHeight != 0) {
            return mFragmentContentMaxHeight;
        }

        for (String name : mDetectFragmentNames) {
            // Each queued task's fragment is created only to ask its minimum content height; tasks
            // without a fragment are skipped, and the largest height wins.
            Fragment fragment = createFragment(name);
            if (fragment != null) {
                if (fragment instanceof CombineBaseFragment) {
                    mFragmentContentMaxHeight = Math.max(
                        ((CombineBaseFragment) fragment).getContentMinHeight(mRealActivity),
                        mFragmentContentMaxHeight);
                } else {
                    Log.i(TAG, "invalid fragment.");
                }
            }
        }

        return mFragmentContentMaxHeight;
    }

    private int getListViewFreeSpace() {
        // Mobile phone
        int quickFragmentHeight = (int) (ViewUtils.getShortSide(mContext) * SCREEN_RATIO);
        return mRootView.getHeight() - ViewUtils.getActionBarHeight(mRealActivity)
            - quickFragmentHeight - mFragmentContentMaxHeight;
    }

    private void setListViewHeight() {
        if (mIsDetecting && mListViewRowCount > 1) {
            // When the number of free spaces is sufficient for two rows of
            // ListView, the ListViewHeight cannot be adjusted.
            return;
        }

        int freeSpace = getListViewFreeSpace();

        // Starts from the standard item height, so the tallest row is never below it.
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.detect_list_item_height);
        for (int i = 0; i < mListViewAdapter.getCount(); i++) {
            int itemHeight = getListItemViewHeight(mListView, mListViewAdapter, i);
            maxHeight = Math.max(maxHeight, itemHeight);
        }

        if (maxHeight != 0) {
            // Integer division: 686 px free with 300 px rows gives 2 rows; a free space smaller
            // than one row gives 0.
            mListViewRowCount = freeSpace / maxHeight;
        }

        ViewGroup.LayoutParams lp = mListView.getLayoutParams();
        // Zero or negative row counts are raised to one row.
        if (mListViewRowCount < 1) {
            mListViewRowCount = 1;
        }
        // A single row uses the first item's own height; several rows use the tallest height times
        // the row count, for example 2 × 300 = 600 px plus top padding.
        lp.height = mListViewRowCount == 1 ? getListItemViewHeight(mListView,
            mListViewAdapter, 0) : mListViewRowCount * maxHeight;
        lp.height = lp.height + mListView.getPaddingTop(); // Set top padding.
        mListView.setLayoutParams(lp);
    }

    private void setListViewHeightLandscape() {
        // While detecting, the landscape list is only resized to its first item when it is
        // single-row.
        if (mIsDetecting) {
            if (mListViewRowCountLandscape == 1) {
                setFirstItemHeight(mListViewLandscape, mListViewAdapterLandscape);
            }
            return;
        }

        mListViewRowCountLandscape = 1;
        setFirstItemHeight(mListViewLandscape, mListViewAdapterLandscape);
    }

    private void setFirstItemHeight(ListView listView, MyListViewAdapter adapter) {
        ViewGroup.LayoutParams lp = listView.getLayoutParams();

        // The first item's measured height, but at least the standard item height: a 180 px item
        // under a 200 px standard gives 200 px plus top padding.
        lp.height = Math.max(getListItemViewHeight(listView, adapter, 0),
                getResources().getDimensionPixelSize(R.dimen.detect_list_item_height));
        lp.height += listView.getPaddingTop(); // Set top padding.
        listView.setLayoutParams(lp);
    }

    private int getListItemViewHeight(ListView listView, MyListViewAdapter adapter, int index) {
        // Measure the item with the list view width as upper bound.
        int spec = View.MeasureSpec.makeMeasureSpec(listView.getLayoutParams().width,
            View.MeasureSpec.AT_MOST);
        View item = adapter.getView(index, null, listView);
        item.measure(spec, 0);
        return item.getMeasuredHeight();
    }

    private void adaptOrientation() {
        // Exactly one list is visible; both adapters are refreshed either way.
        if (ViewUtils.isTabletLandscape(mContext)) {
            // Visibility the listViewLandscape and set the listView invisibility.
            mListView.setVisibility(View.GONE);
            mListViewLandscape.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mListViewLandscape.setVisibility(View.GONE);
        }
        mListViewAdapter.notifyDataSetChanged();
        mListViewAdapterLandscape.notifyDataSetChanged();
    }

    private void initDDTResultExtraStr(String taskName) {
        // Gives the task an empty extra result string before its fragment starts, by clearing an
        // existing entry or adding a new one.
        DetectResultSaver detectResultSaver = DetectResultSaverFactory
            .getDetectResultSaver(0);
        DdtResult ddtResult = detectResultSaver.getDdtResult().get(taskName);
        if (ddtResult != null) {
            ddtResult.setExtraStr("");
        } else {
            DetectResultSaverFactory.getDetectResultSaver(
                0).addExtraStr(taskName, "");
        }
    }
}
