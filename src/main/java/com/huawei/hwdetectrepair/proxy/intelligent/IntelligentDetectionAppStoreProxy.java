/*
 * Opens a detection screen from a link or intent and picks one of two layouts from a "detectClass"
 * value, read from the intent extras or else from the URI query. A null or "hardware" class gets
 * two pager tabs, automatic and manual, that share one presenter; known class names get a single
 * normal-detection fragment. onCreate reads the intent first (detect class, launch source,
 * language), then inflates the layout, hides every container and sets up the toolbar and border
 * padding, and only after that reveals the container it chose. The detect class and language are
 * mirrored into the "languageConfig" preferences and into DetectHelper, and onDestroy clears both.
 */
package com.huawei.hwdetectrepair.proxy.intelligent;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toolbar;

import androidx.viewpager.widget.ViewPager;

import com.huawei.android.os.BuildEx;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.permission.PermissionManager;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.activity.SettingsActivity;
import com.huawei.hwdetectrepair.activity.SubTabFragmentPagerAdapter;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi.WifiUtil;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.fielddiagnosis.QrCodeScannerAppActivity;
import com.huawei.hwdetectrepair.proxy.activity.BaseFragmentActivityProxy;
import com.huawei.hwdetectrepair.remotediagnosis.connection.RemoteStartService;
import com.huawei.hwdetectrepair.ui.fragment.AutomaticFragment;
import com.huawei.hwdetectrepair.ui.fragment.DetectNormalFragment;
import com.huawei.hwdetectrepair.ui.fragment.DetectionFragment;
import com.huawei.hwdetectrepair.ui.presenter.DmPresenter;
import com.huawei.hwdetectrepair.ui.presenter.NormalPresenter;
import com.huawei.hwdetectrepair.ui.presenter.SimplePresenter;
import com.huawei.hwdetectrepair.utils.TitleUtils;
import com.huawei.remoterepair.repairutil.MutualSettingUtil;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;

import java.util.Optional;

/**
 * the application store link intelligentDDetect activity proxy
 */

public class IntelligentDetectionAppStoreProxy extends BaseFragmentActivityProxy implements PermissionManager {

    private static final String TAG = "IntelligentDetectionAppStoreProxy";

    /**
     * Class names passed to Fragment.instantiate, but only when the fragment manager holds no
     * fragment under the matching tag below.
     */
    private static final String AUTOMATIC_FRAGMENT =
        "com.huawei.hwdetectrepair.ui.fragment.AutomaticFragment";

    private static final String MANUAL_FRAGMENT =
        "com.huawei.hwdetectrepair.ui.fragment.ManualFragment";

    /**
     * Looked up in the fragment manager so that an existing automatic fragment is reused rather
     * than duplicated; MANUAL_FRAGMENT_TAG does the same for the manual tab.
     */
    private static final String AUTO_FRAGMENT_TAG = "android:switcher:2131362146:0";

    private static final String MANUAL_FRAGMENT_TAG = "android:switcher:2131362146:1";

    private static final String CAMERA_PERMISSION = "android.permission-group.CAMERA";

    /**
     * Key under which the support-service flag is put into the normal fragment's arguments.
     */
    private static final String IS_START_FORM_SUPPORT_SERVICE = "isStartFromSupportService";

    private static final String JOB_ID = "jobId";

    /**
     * Task name that callback matches before it opens the QR scanner.
     */
    private static final String TASK_NAME = "qr_scan";

    private static final int ACTIVITY_TYPE = 2;

    /**
     * Presenter shared by both hardware tabs; it is created lazily in initHardwareView and dropped
     * in onDestroy.
     */
    private DmPresenter mPresenter = null;

    private DmPresenter mNormalPresenter = null;

    /**
     * The tab fragment currently selected, set only by onPageSelected; while it is null,
     * onActivityResult skips the tab update.
     */
    private DetectionFragment mFragment = null;

    private DetectionFragment mDetectNormal;

    private ViewPager mViewpager;

    private SubTabFragmentPagerAdapter mSubTabFragmentPagerAdapter;

    private ActionBar mActionBar;

    private FrameLayout mNormalFragment;

    private HwSubTabWidget mSubTabWidget;

    private Menu mMenu;

    /**
     * Kept so that onDestroy can stop the service started from the remote-diagnose menu item.
     */
    private Intent mRemoteService;

    private String mDetectClass;

    /**
     * Captured in onCreate before either view is built, so both the manual tab and the normal
     * fragment receive the same start time.
     */
    private String mStartTime;

    /**
     * Written as a side effect of isStartFromSupportService, which is why that method is called
     * before this field is read.
     */
    private String mJobId;

    /**
     * 0 unless initFrom finds the support service (1) or a "venus" URI source (2).
     */
    private int mFrom = 0;

    public IntelligentDetectionAppStoreProxy(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mIsSuitBorder = false;
        // With no intent the method returns before setContentView, so nothing is inflated and no
        // view fields are set.
        if (getIntent() == null) {
            Log.e(TAG, "intent is null");
            return;
        }
        // Must run before the layout and the action bar are set up, because mDetectClass decides
        // both the view and the title.
        initData();
        if (ViewUtils.isUseLandscapeLayout(mRealActivity)) {
            setContentView(R.layout.intelligent_detection_landscape);
        } else {
            setContentView(R.layout.intelligent_detection);
        }
        mSubTabWidget = (HwSubTabWidget) findViewById(R.id.subTab_layout);
        mViewpager = (ViewPager) findViewById(R.id.detection_view_pager);
        mNormalFragment = (FrameLayout)findViewById(R.id.normal_fragment);
        // All three containers start hidden; initHardwareView or initNormalView then shows only
        // its own.
        mSubTabWidget.setVisibility(View.GONE);
        mViewpager.setVisibility(View.GONE);
        mNormalFragment.setVisibility(View.GONE);
        // Gray background for SDK levels 17 through 20 inclusive, transparent for every other
        // level.
        if (BuildEx.VERSION.EMUI_SDK_INT >= 17
            && BuildEx.VERSION.EMUI_SDK_INT < 21) {
            mSubTabWidget.setBackgroundColor(getResources().getColor(com.huawei.hwdetectrepair.proxy.R.color.emui_color_gray_1, null));
        } else {
            mSubTabWidget.setBackgroundColor(Color.TRANSPARENT);
        }
        initActionBar();
        setRingBorder();
        mStartTime = DateUtil.getCurrentDateString();
        // A detect class that is merely empty is not null. An empty extra with no URI leaves "",
        // which reaches selfInitView and finishes the activity. Only a missing value falls through
        // to the hardware tabs.
        if (mDetectClass != null) {
            selfInitView(mDetectClass);
        } else {
            initHardwareView();
        }
        MutualSettingUtil.setPowerSavingDisabled(getApplicationContext());
        // The cancel flag starts as false here; the home button and the back key later set it to
        // true.
        CommonUtils.setIsCancelDetect(false);
    }

    private void initData() {
        // The steps run in order because getIntentLanguageExtra stores mDetectClass. An exception
        // from a malformed intent skips the steps that remain, so the launch source or language
        // may be left unset.
        try {
            initDetectClass();
            initFrom();
            getIntentLanguageExtra();
        } catch (BadParcelableException badParcelable) {
            Log.e(TAG, "The BadParcelable is illegal");
        } catch (RuntimeException bundleException) {
            Log.e(TAG, "intent data error");
        }
    }

    private void initDetectClass() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        try {
            // The extra takes priority. The URI query parameter below is read only when the extra
            // is missing or empty, so "?detectClass=power" with no extra gives "power".
            mDetectClass = intent.getStringExtra("detectClass");
        } catch (BadParcelableException exception) {
            Log.e(TAG, "intent getExtra error");
        }

        if (TextUtils.isEmpty(mDetectClass)) {
            Uri data = intent.getData();
            if (data != null) {
                mDetectClass = data.getQueryParameter("detectClass");
            }
        }

        // DetectHelper receives the value even when it is null.
        DetectHelper.setDetectClass(mDetectClass);
    }

    private void initFrom() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // 1: started by the support service, 2: started from venus
        if (isStartFromSupportService()) {
            mFrom = 1;
        } else {
            Uri data = intent.getData();
            // Exact, case-sensitive match on the "from" query parameter.
            if (data != null && "venus".equals(data.getQueryParameter("from"))) {
                mFrom = 2;
            }
        }
    }

    private void setRingBorder() {
        BorderUiUtils.setDisplaySideMode(getWindow());
        BorderUiUtils.setViewPadding(findViewById(R.id.subTab_layout));
        BorderUiUtils.setViewPadding(findViewById(R.id.hw_toolbar));
        BorderUiUtils.setActionBarPadding(mRealActivity);
    }

    private void getIntentLanguageExtra() {
        try {
            // Set the language
            SharedPreferences sp = getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            String langCode = intent.getStringExtra("langCode");
            String countryCode = intent.getStringExtra("countryCode");
            // Both codes are required. With only langCode "en" and no countryCode, control reaches
            // the final else and the default language is restored.
            if (!(TextUtils.isEmpty(langCode)) && !(TextUtils.isEmpty(countryCode))) {
                LanguageUtil.changeLanguage(mRealActivity, langCode, countryCode, null);

                // Save the language parameter
                editor.putString("langCode", langCode);

                // Save the country code parameter
                editor.putString("countryCode", countryCode);
                // The detect class is saved with the language so that all three keys share the
                // "languageConfig" file; it may be null here.
                editor.putString("detectClass", mDetectClass);
                // commit writes synchronously, so the values are on disk before the layout is
                // inflated.
                editor.commit();
            } else if (!(TextUtils.isEmpty(langCode)) && !(TextUtils.isEmpty(countryCode))) {
                Log.i(TAG, "other language");
            } else {
                LanguageUtil.resetDefaultLanguage(mRealActivity);
                editor.putString("detectClass", mDetectClass);
                editor.commit();
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (BadParcelableException badParcelable) {
            Log.e(TAG, "The BadParcelable is illeagle");
        }
    }

    private void selfInitView(String detectClass) {
        // "hardware" leads to the same tabbed view as a null class. The listed names share the
        // normal fragment and receive the name as an argument. Any other string, including "",
        // finishes the activity.
        switch (detectClass) {
            case "hardware":
                initHardwareView();
                break;
            case "SMSDetection":
            case "performance":
            case "communication":
            case "networkSignal":
            case "system":
            case "app_message":
            case "finger_touch":
            case "sim":
            case "call":
            case "gprs":
            case "power":
            case "PictureLost":
            case "LogDiagnostic":
            case "AudioVolumeChange":
            case "AppCrash":
            case "ContactDetection":
                initNormalView(detectClass);
                break;
            default:
                // finish does not stop onCreate, which still runs its remaining power-saving and
                // cancel-flag steps after this returns.
                this.finish();
                Log.i(TAG, "unknow flag:" + detectClass);
                break;
        }
    }

    private void initHardwareView() {
        mSubTabWidget.setVisibility(View.VISIBLE);
        mViewpager.setVisibility(View.VISIBLE);
        // The presenter is created only when absent, so repeated calls reuse the same instance for
        // both tabs.
        if (mPresenter == null) {
            Log.e(TAG, "presenter is null, install new SimplePresenter");
            mPresenter = new SimplePresenter(mRealActivity);
        }
        initPager();
    }

    private void initNormalView(String detectClass) {
        mNormalFragment.setVisibility(View.VISIBLE);
        if (mNormalPresenter == null) {
            Log.e(TAG, "presenter is null, install new SimplePresenter");
            mNormalPresenter = new NormalPresenter(getApplicationContext());
        }
        // A new fragment is built on each call, and the replace below swaps out whatever occupied
        // the container before.
        mDetectNormal = new DetectNormalFragment();
        Bundle args = new Bundle();
        args.putString("detectClass", detectClass);
        args.putString("start_time", mStartTime);
        args.putInt("from", mFrom);
        // This call re-reads the job id into mJobId, so it must stay before the JOB_ID argument on
        // the next line.
        args.putBoolean(IS_START_FORM_SUPPORT_SERVICE, isStartFromSupportService());
        args.putString(JOB_ID, mJobId);
        mDetectNormal.setArguments(args);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.normal_fragment, mDetectNormal);
        // The commit is asynchronous, so the fragment may not be attached yet when the presenter
        // is handed to it directly.
        fragmentTransaction.commit();
        mDetectNormal.attachPresenter(mNormalPresenter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first.
        WifiUtil.getInstance().setUsingWifiFlag(false);

        Log.i(TAG, "onResume " + System.currentTimeMillis());
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        return;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "onCreateOptionsMenu " + System.currentTimeMillis());
        mMenu = menu;
        getMenuInflater().inflate(R.menu.main, mMenu);
        // When a detect class was supplied, the remote-diagnose and settings items are hidden;
        // they show only when the class is null.
        if (mDetectClass != null) {
            // not self start, not need remote diagnose
            menu.findItem(R.id.remote_diagnose).setVisible(false);
            // not self start, not need main settings
            menu.findItem(R.id.main_settings).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "option item selected at : " + item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                // The cancel flag is set before back handling so that the detection code sees the
                // cancellation.
                CommonUtils.setIsCancelDetect(true);
                onBackPressed();
                break;
            case R.id.remote_diagnose:
                // Start the remote repair service
                mRemoteService = new Intent(mRealActivity, RemoteStartService.class);
                mRemoteService.putExtra("start_type", 2);
                startService(mRemoteService);
                break;
            case R.id.main_settings:
                try {
                    Intent intent = new Intent(mRealActivity, SettingsActivity.class);
                    startActivity(intent);
                } catch (ActivityNotFoundException activityNotFoundException) {
                    Log.e(TAG, "activity not found");
                }
                break;
            default:
                Log.i(TAG, "enter defalut message id is:" + item.getItemId());
                break;
        }
        // Returns true for every item, the unmatched ones included.
        return true;
    }

    /**
     * Reached only from callback, after the qr_scan task reports success.
     */
    private void startQrCodeScannerAppActivity() {
        try {
            Intent intent = new Intent(mRealActivity, QrCodeScannerAppActivity.class);
            startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(TAG, "startActivity_error");
        }
    }

    @Override
    public void onDestroy() {
        mPresenter = null;
        if (mRemoteService != null) {
            stopService(mRemoteService);
        }
        // Both calls write the "languageConfig" file. The detect class ends as "" either way, and
        // DetectHelper is reset as well.
        clearDetectClass("detectClass", "");
        clearCountryCode();
        MutualSettingUtil.setPowerSavingDisabled(getApplicationContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String itemName = null;
        // requestCode doubles as an index into MANUAL_ITEM_NAMES. An out-of-range code leaves
        // itemName null, yet the record is still built and dispatched.
        if (requestCode >= 0 && requestCode < Constants.MANUAL_ITEM_NAMES.size()) {
            itemName = Constants.MANUAL_ITEM_NAMES.get(requestCode);
        }
        if (itemName == null) {
            Log.e(TAG, "unhandled requestCode : " + requestCode);
        }
        ResultRecord resultRecord = new ResultRecord(itemName);
        // CANCELED or OK maps to status 2, 2 maps to 0, and 4 keeps 4; any other code, such as 3,
        // gives status 3.
        if (resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_OK) {
            resultRecord.setStatus(2);
        } else if (resultCode == 2) {
            resultRecord.setStatus(0);
        } else if (resultCode == 4) {
            resultRecord.setStatus(4);
        } else {
            resultRecord.setStatus(3);
        }

        if (mFragment != null) {
            mFragment.updateDetectionResult(itemName, resultRecord);
        }

        // The normal fragment gets the raw result whatever the status mapping above produced.
        if (mDetectNormal != null) {
            mDetectNormal.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Trap the event message and back without a detection task
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonUtils.setIsCancelDetect(true);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.hw_toolbar);
        // The toolbar must be installed before getActionBar, which otherwise would not return this
        // toolbar's bar.
        setActionBar(toolbar);
        ViewUtils.setHwToolbarMarginStart(mRealActivity, toolbar);
        mActionBar = getActionBar();
        if (mActionBar == null) {
            Log.e(TAG, "mActionBar is not null");
            return;
        }

        mActionBar.setDisplayHomeAsUpEnabled(true);
        // The activity title is a fallback that setActionBarTitle overrides whenever a title
        // resource is found.
        mActionBar.setTitle(getTitle());
        if (mDetectClass == null) {
            setActionBarTitle(mRealActivity.getString(R.string.auto_initial_smart));
        } else {
            setActionBarTitle(mDetectClass);
        }
    }

    private void setActionBarTitle(String detectClassName) {
        int titleId = TitleUtils.getTitleResId(mRealActivity, detectClassName);
        // 0 means TitleUtils found no resource for the name, so the title set earlier is kept.
        if (titleId == 0) {
            return;
        }
        mActionBar.setTitle(titleId);
        // With screen reader mode on, the activity title is set to the same resource as the bar.
        if (ScreenReaderUtil.getScreenReaderMode(mRealActivity)) {
            mRealActivity.setTitle(titleId);
        }
    }

    private Optional<DetectionFragment> castDetectionFragment(Fragment fragment) {
        // instanceof is false for null, so a null fragment also gives an empty Optional.
        if (fragment instanceof DetectionFragment) {
            return Optional.of((DetectionFragment) fragment);
        } else {
            return Optional.empty();
        }
    }

    private Optional<AutomaticFragment> castAutomaticFragment(Fragment fragment) {
        if (fragment instanceof AutomaticFragment) {
            return Optional.of((AutomaticFragment) fragment);
        } else {
            return Optional.empty();
        }
    }

    private void initPager() {
        FragmentManager fragmentManager = getFragmentManager();
        try {
            DetectionFragment automatic, manual;
            // Each tab fragment is reused when the manager already holds one under its tag;
            // otherwise it is instantiated from its class name.
            if (fragmentManager != null) {
                Fragment autoFragment = fragmentManager.findFragmentByTag(AUTO_FRAGMENT_TAG);
                Fragment manualFragment = fragmentManager.findFragmentByTag(MANUAL_FRAGMENT_TAG);

                if (autoFragment == null) {
                    automatic = castDetectionFragment(Fragment.instantiate(
                        mRealActivity, AUTOMATIC_FRAGMENT)).orElse(null);
                } else {
                    automatic = castDetectionFragment(autoFragment).orElse(null);
                }

                if (manualFragment == null) {
                    manual = castDetectionFragment(Fragment.instantiate(
                        mRealActivity, MANUAL_FRAGMENT)).orElse(null);
                } else {
                    manual = castDetectionFragment(manualFragment).orElse(null);
                }
            } else {
                automatic = castDetectionFragment(Fragment.instantiate(
                    mRealActivity, AUTOMATIC_FRAGMENT)).orElse(null);
                manual = castDetectionFragment(Fragment.instantiate(
                    mRealActivity, MANUAL_FRAGMENT)).orElse(null);
            }
            // manual is assigned in several branches and so is not effectively final; this copy
            // lets the listener lambda below capture it.
            DetectionFragment finalManual = manual;
            // If either fragment is not a DetectionFragment, no tabs are built and the visible
            // pager stays empty.
            if (automatic == null || manual == null) {
                return;
            }
            automatic.attachPresenter(mPresenter);
            finalManual.attachPresenter(mPresenter);
            mSubTabFragmentPagerAdapter = new TabFragmentPagerAdapter(
                mRealActivity, mViewpager, mSubTabWidget);
            // The automatic tab is added as the default, the manual tab as the second.
            setSubTab(mRealActivity.getString(R.string.auto_initial), automatic, true);
            setSubTab(mRealActivity.getString(R.string.manual_initial), manual, false);
            setFragmentBundle(automatic, manual);
            AutomaticFragment automaticFragment = castAutomaticFragment(automatic).orElse(null);
            if (automaticFragment == null) {
                return;
            }
            // A finished automatic run passes its transaction id to the manual tab, but only if
            // that tab is visible at that moment.
            automaticFragment.setOnDetectionFinishListener(transactionId -> {
                if (finalManual.isVisible()) {
                    finalManual.setTransactionId(transactionId);
                }
            });
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(TAG, "activity not found");
        }
    }

    /**
     * Builds a sub-tab labelled tabName and registers it with the pager adapter together with its
     * fragment.
     */
    private void setSubTab(String tabName, DetectionFragment detectionFragment, boolean isDefault) {
        HwSubTab subTab = mSubTabWidget.newSubTab(tabName);
        mSubTabFragmentPagerAdapter.addSubTab(subTab, detectionFragment, null, isDefault);
    }

    private void setFragmentBundle(DetectionFragment automatic, DetectionFragment manual) {
        // The automatic tab gets only the detect class, and the manual tab only the start time.
        Bundle automaticArgs = new Bundle();
        automaticArgs.putString("detectClass", mDetectClass);
        automatic.setArguments(automaticArgs);
        Bundle manualArgs = new Bundle();
        manualArgs.putString("start_time", mStartTime);
        manual.setArguments(manualArgs);
    }

    /**
     * Extends the pager adapter so that each page change also updates mFragment, which
     * onActivityResult relies on.
     */
    private class TabFragmentPagerAdapter extends SubTabFragmentPagerAdapter {

        TabFragmentPagerAdapter(Activity activity, ViewPager viewPager, HwSubTabWidget subTabWidget) {
            super(activity, viewPager, subTabWidget);
        }

        @Override
        public void onPageSelected(int index) {
            super.onPageSelected(index);
            // mSubTabFragmentPagerAdapter is this same adapter instance, so getItem returns the
            // page just selected.
            mFragment = castDetectionFragment(
                mSubTabFragmentPagerAdapter.getItem(index)).orElse(null);
        }
    }

    @Override
    public Optional<Handler> getHandler() {
        return Optional.empty();
    }

    @Override
    public void callback(String taskName, boolean isSuccess) {
        // Only a successful "qr_scan" task opens the scanner; failures and other task names are
        // ignored.
        if (TASK_NAME.equals(taskName) && isSuccess) {
            startQrCodeScannerAppActivity();
        }
    }

    /**
     * Clears the detect class and stores the given value under the given key.
     *
     * @param item preference key
     * @param value value to store
     */
    public void clearDetectClass(String item, String value) {
        // DetectHelper is reset to "" whatever key and value are given.
        DetectHelper.setDetectClass("");
        SharedPreferences sp = getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(item, value);
        editor.commit();
    }

    /**
     * Clears the stored language, country code and detect class.
     */
    public void clearCountryCode() {
        // Overwrites the three keys with "" in one synchronous commit instead of removing them.
        SharedPreferences sp = getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("langCode", "");
        editor.putString("countryCode", "");
        editor.putString("detectClass", "");
        editor.commit();
    }

    /**
     * Determine whether the task is started from the support service
     *
     * @return true if a job id is present.
     */
    private boolean isStartFromSupportService() {
        boolean validFlag = false;
        Intent intent = getIntent();
        try {
            if (intent != null) {
                // Stores the job id read from the intent as a side effect that initNormalView
                // relies on.
                mJobId = intent.getStringExtra(JOB_ID);
            }

            // Any non-empty job id counts as a support-service launch; null or "" does not.
            if (TextUtils.isEmpty(mJobId)) {
                validFlag = false;
            } else {
                validFlag = true;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.e(TAG, "IllegalArgumentException");
            // On failure the method returns false, and mJobId keeps whatever value it held before.
            return false;
        } catch (BadParcelableException badParcelable) {
            Log.e(TAG, "The BadParcelable is illeagle");
            return false;
        }
        return validFlag;
    }
}
