/*
 * Shows the privacy policy as a RecyclerView list of items built by PolicyContorl and
 * PrivacyPolicyAdapter. In the China area it instead opens PrivacyPolicyUserActivity with type 1
 * and finishes without building any views, so mControl stays null; that is why every later use of
 * mControl is null-checked. In the global build it loads a contact URL and finishes early if the
 * global policy asset is missing. Whether the items are clickable depends on PolicyContorl's
 * see-more state and an intent extra. System bar styling is reapplied on resume, focus and
 * configuration changes, and the status bar is re-enabled on pause and destroy.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.content.IntentExEx;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryPrivacyRecord;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.UrlConfigUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.ui.policy.PolicyContorl;
import com.huawei.hwdetectrepair.remotediagnosis.ui.policy.PrivacyPolicyAdapter;
import com.huawei.hwdetectrepair.remotediagnosis.utils.HtmlUtils;
import com.huawei.hwdetectrepair.remotediagnosis.utils.PrivacyPolicyUtil;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

/**
 * This activity displays the privacy policy to the user.
 *
 */
public class PrivacyPolicyActivity extends BaseActivity {
    /**
     * The TAG for logs
     */
    private static final String TAG = "PrivacyPolicyActivity";

    /**
     * Intent extra that decides whether the policy items react to taps. It is read only when
     * see-more has been opened.
     */
    private static final String CLICKABLE = "clickable";

    /**
     * Asset name of the global policy. If HtmlUtils returns an empty path for it, the page closes.
     */
    private static final String GLOBAL_POLICY_FILE = "privacy_global_policy.xml";
    private static final String EMPTY_STRING = "";
    /**
     * Flag to cancel the split.
     */
    private static final int FLAG_HW_CANCEL_SPLIT = 0x00000008;
    private HwColumnLinearLayout mPrivacyPolicyLayout;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    private HwColumnLinearLayout mPrivacyGolbalLayout;

    /**
     * Contact URL handed to the adapter. It is null unless the global branch of initView sets it.
     */
    private String mContactUsUrl;

    /**
     * Stays null when onCreate redirects for the China area.
     */
    private PolicyContorl mControl;

    /**
     * The main method of creating activities
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is reset before super.onCreate, so the base class starts with no orientation
        // recorded.
        mIsOrientationSeted = false;
        // The flag is added to the launching intent before super.onCreate, so the base setup sees
        // the intent already marked.
        cancelSplit(getIntent());
        super.onCreate(savedInstanceState);
        if (LockDetection.getIsLockDetection()) {
            CommonUtils.activityShowWhenLocked(this);
        }
        // The redirect returns before setContentView. The layout fields stay null, and mControl is
        // never created.
        if (PrivacyPolicyUtil.isChinaArea()) {
            startNewPrivacyActivity();
            return;
        }
        setContentView(R.layout.rd_activity_privacy_policy);
        mControl = new PolicyContorl(this);
        getExtraInformation();
        initActionBar();
        initView();
        setTabletStatus();
        addWindowFlags();
        mPrivacyGolbalLayout = findViewById(R.id.privacy_golbal_layout);
        mPrivacyPolicyLayout = findViewById(R.id.privacy_policy_layout);
        setColumnModify();
    }

    /**
     * startNewPrivacyActivity
     */
    private void startNewPrivacyActivity() {
        Intent intent = new Intent(PrivacyPolicyActivity.this, PrivacyPolicyUserActivity.class);
        // Type 1 is the same value that PrivacyPolicyActivityEx sends to that activity.
        intent.putExtra("type", 1);
        startActivity(intent);
        finish();
    }

    private void initActionBar() {
        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
    }

    /**
     * Reapplies the window flags when the focus changes.
     *
     * @param hasFocus hasFocus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        addWindowFlags();
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * cancel split
     *
     * @param intent the Intent.
     */
    private void cancelSplit(Intent intent) {
        if (intent != null) {
            IntentExEx.addHwFlags(intent, FLAG_HW_CANCEL_SPLIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setTabletStatus();
        addWindowFlags();
        setColumnModify();
    }

    /**
     * Apply the column layout to the page
     */
    private void setColumnModify() {
        // Both column layouts are only looked up after initView, so they must exist before this
        // first runs in onCreate.
        ColumnUtil.getDisplayMetrics(this);
        ColumnUtil.setHwColumnLinearLayout(this, mPrivacyGolbalLayout, true);
        ColumnUtil.setHwColumnLinearLayout(this, mPrivacyPolicyLayout, true);
    }

    private void setTabletStatus() {
        // Unlike the checklist page, only landscape support is checked here; tablet and
        // startup-guide mode are not considered.
        if (ViewUtils.isSupportLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void addWindowFlags() {
        if (mControl != null) {
            mControl.setSystemBar(getWindow());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        addWindowFlags();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mControl != null){
            mControl.setEnableStatusBarStatus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mControl != null){
            mControl.setEnableStatusBarStatus();
        }
    }

    /**
     * Initialise View
     */
    private void initView() {
        // Only the global build checks for the policy asset and a contact URL.
        if (CountryUtils.isGlobal()) {
            String privacyStr = HtmlUtils.getAssetPath(this, GLOBAL_POLICY_FILE, false);
            // This asset value is a default, and getData replaces it when a country privacy record
            // exists.
            mContactUsUrl = UrlConfigUtils.getUrlFromAssetsByKey("contactUsUrl");
            getData();
            // finish only schedules closing. onCreate still runs its remaining steps after this
            // return.
            if (TextUtils.isEmpty(privacyStr)) {
                Log.e(TAG, "The acme privacy policy file is empty.");
                finish();
                return;
            }
        }
        initTextView();
        Intent intent = getIntent();
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }
        boolean clickable = false;
        // Items are clickable only after see-more has been opened. Then the extra decides, and it
        // defaults to true when absent.
        if (mControl.hadOpenSeeMore()) {
            try {
                clickable = intent.getBooleanExtra(CLICKABLE, true);
            } catch (BadParcelableException exception) {
                Log.e(TAG, "intent getExtra error");
                // An extra that cannot be read is treated as clickable.
                clickable = true;
            }
        }
        initAdapter(clickable);
        ViewUtils.initActionBar(getActionBar(), getTitle());

    }

    private void initTextView() {
        mRecyclerView = findViewById(R.id.recylcler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * initAdapter
     *
     * @param clickable clickable
     */
    private void initAdapter(boolean clickable) {
        // ODM devices get item mode 2 from PolicyContorl; all other devices get mode 1.
        int type = PlatformUtils.isOdmDevice() ? 2 : 1;
        mAdapter = new PrivacyPolicyAdapter(mControl.getTextViewsByMode(type), this, clickable, mControl);
        // This replaces the layout manager already set in initTextView.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is cast before the instanceof check that follows, so the item-jump link
        // assumes the adapter is a PrivacyPolicyAdapter.
        mControl.setPrivacyItemJump(mRecyclerView, (PrivacyPolicyAdapter) mAdapter);
        if (mAdapter instanceof PrivacyPolicyAdapter) {
            ((PrivacyPolicyAdapter) mAdapter).setContactUsUrl(mContactUsUrl);
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Leaves mContactUsUrl unchanged when no country record is found.
     */
    private void getData() {
        CountryPrivacyRecord privacyRecord = CountryUtils.getCountryPrivacy(this);
        if (privacyRecord != null) {
            mContactUsUrl = privacyRecord.getContactUsUrl();
        }
    }

    /**
     * Get entry parameters
     */
    private void getExtraInformation() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            // The page title is blanked, so the toolbar title set in initView shows empty.
            setTitle(EMPTY_STRING);
        }
    }

    /**
     * The return key callback
     * @param item Selected state.
     * @return Selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        // Unlike the checklist page, the superclass still gets the item after home closes the
        // page.
        return super.onOptionsItemSelected(item);
    }
}
