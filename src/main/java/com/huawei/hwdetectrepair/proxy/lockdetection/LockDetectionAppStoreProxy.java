/*
 * Backs the lock-detection screen, keeping it on and visible over the lock screen, and either
 * hands off to the super-privacy screen or builds a two-button start/exit page. Creation must run
 * in order: the layout is inflated, lock detection and its lifecycle tracking start, the privacy
 * dialog may be shown, and then views, column layout and click listeners are set up. setColumns
 * decides whether the button row is vertical; in that case the two buttons swap labels, and
 * mIsVertical makes the click listeners swap actions so each label keeps its meaning.
 * Configuration changes rerun the column and top-view layout, and starting detection opens the
 * WLAN activity and finishes this one.
 */
package com.huawei.hwdetectrepair.proxy.lockdetection;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.activity.AvailableWlanActivity;
import com.huawei.hwdetectrepair.activity.LockSuperPrivacyActivity;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.GlobalSettings;
import com.huawei.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SuperPrivacyHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.proxy.activity.BaseActivityProxy;
import com.huawei.hwdetectrepair.remotediagnosis.ui.policy.PrivacyHelper;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * LockDetectionActivity related proxy dealing with shared logics
 */
public class LockDetectionAppStoreProxy extends BaseActivityProxy {
    private static final String TAG = "LockDetectionAppStoreProxy";
    private static final int INIT_BUTTON_LIST_SIZE = 2;
    /**
     * True when the button row was laid out vertically; read by both click listeners to decide
     * which button starts detection.
     */
    private boolean mIsVertical;
    private HwButton mStartButton;
    private HwButton mCancelButton;
    private LinearLayout mLlTwoBtn;
    /**
     * Filled once in initViews and passed to ViewUtils.setButtonMinWidth in vertical mode.
     */
    private List<HwButton> mButtons = new ArrayList<>(INIT_BUTTON_LIST_SIZE);

    /**
     * Empty listener, so clicks in the privacy dialog trigger no action from this proxy.
     */
    private PrivacyHelper.ClickListener clickListener = (clickType) -> { };

    public LockDetectionAppStoreProxy(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            Log.e(TAG, "window is null");
        }
        // With super privacy on, this proxy only forwards to LockSuperPrivacyActivity and
        // finishes, so no layout, detection or listeners are set up.
        if (SuperPrivacyHelper.isSuperPrivacy(mRealActivity)) {
            startActivity(new Intent(mRealActivity, LockSuperPrivacyActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_lock_detection);
            LockDetection.startLockDetection();
            LockDetection.registerActivityLifecycle();
            PrivacyHelper privacyHelper = new PrivacyHelper(mRealActivity);
            privacyHelper.setClickListener(clickListener);
            // In pluggable mode the privacy dialog is not shown from here.
            if (!GlobalSettings.isPluggableMode()) {
                privacyHelper.showPrivacyDialog();
            }
            showStatusBar();
            // initViews must come before setButtonsListener, which attaches listeners to the
            // buttons that initViews looks up.
            initViews();
            setButtonsListener();
        }
    }

    private void showStatusBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Clears only the fullscreen bit and keeps all other window flags, so the keep-screen-on
        // and show-when-locked flags added in onCreate survive.
        params.flags = params.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
    }

    private void initViews() {
        TextView tvDesc = findViewById(R.id.tv_desc);
        int tvDescId = PlatformUtils.isOdmDevice() ? R.string.diagnostic_analysis_use_odm
                : R.string.diagnostic_analysis_use;
        tvDesc.setText(tvDescId);

        mLlTwoBtn = findViewById(R.id.ll_two_btn);
        mStartButton = findViewById(R.id.id_start);
        // The buttons must be found before setColumns runs, since it sizes and labels them.
        mCancelButton = findViewById(R.id.id_cancel);
        mButtons.add(mStartButton);
        mButtons.add(mCancelButton);

        ViewUtils.setFourSixDivisionHeight(mRealActivity, findViewById(R.id.rl_top_frame), false);
        setColumns();
        adaptTopView();
    }

    private void adaptTopView() {
        ViewUtils.setTopViewMarginBottom(mRealActivity, findViewById(R.id.rl_top_frame), mLlTwoBtn);
        ViewUtils.adaptTopView(mRealActivity, findViewById(R.id.rl_top_frame), findViewById(R.id.ll_logo),
                findViewById(R.id.scroll));
    }

    private void setColumns() {
        // Reset on every call because onConfigurationChanged reruns this method and the row may
        // switch from vertical to horizontal.
        mIsVertical = false;

        ColumnUtil.getDisplayMetrics(mRealActivity);
        ColumnUtil.setHwColumnLinearLayout(findViewById(R.id.ll_logo), false);
        ColumnUtil.setHwColumnLinearLayout(findViewById(R.id.ll_description), true);
        ColumnUtil.setDoubleButtonWidth(mRealActivity, mLlTwoBtn, mCancelButton, mStartButton);
        ViewUtils.adaptButtons(mRealActivity, mLlTwoBtn, mCancelButton, mStartButton);
        // adaptButtons may change the row orientation, so the check has to follow it.
        if (mLlTwoBtn.getOrientation() == LinearLayout.VERTICAL) {
            mIsVertical = true;
            // change button order
            mCancelButton.setText(R.string.start_diagnosis);
            mStartButton.setText(R.string.exit_diagnosis);
            ColumnUtil.setHwColumnLinearLayout(mLlTwoBtn, false);
            ColumnUtil.setSingleButtonWidth(mCancelButton);
            ColumnUtil.setSingleButtonWidth(mStartButton);
            ViewUtils.setButtonMinWidth(mButtons);
        } else {
            mStartButton.setText(R.string.start_diagnosis);
            mCancelButton.setText(R.string.exit_diagnosis);
        }
    }

    private void setButtonsListener() {
        if (mStartButton != null) {
            mStartButton.setOnClickListener(v -> {
                // The flag is read at click time, so a later configuration change that flips the
                // orientation also flips what this button does.
                if (mIsVertical) {
                    finish();
                } else {
                    startDetect();
                }
            });
        }
        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(v -> {
                if (mIsVertical) {
                    startDetect();
                } else {
                    finish();
                }
            });
        }
    }

    private void startDetect() {
        Intent i = new Intent(mRealActivity, AvailableWlanActivity.class);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not get Activity");
        }
        // Runs even when the WLAN activity cannot be found, so this screen closes in either case.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Consumes every menu item, not only the home button.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the BaseActivityProxy don't need to implement
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false from this menu callback means no options menu is shown.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // the BaseActivityProxy don't need to implement
    }

    @Override
    public void onDestroy() {
        // the BaseActivityProxy don't need to implement
    }

    @Override
    public void onPause() {
        // the BaseActivityProxy don't need to implement
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // the BaseActivityProxy don't need to implement
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // the BaseActivityProxy don't need to implement
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relayout after rotation or resize: buttons are re-measured and relabelled, and the top
        // view margins recomputed.
        setColumns();
        adaptTopView();
    }

    @Override
    public Optional<Handler> getHandler() {
        // This proxy does not provide a handler.
        return Optional.empty();
    }
}
