/*
 * Runs a camera QR-code scanning screen whose decoded text is parsed by WifiUtils as Wi-Fi
 * credentials and used to connect. onCreate sets up the window, the title bar and the layout, then
 * builds a RemoteView whose decoding box matches the on-screen scan frame; each lifecycle callback
 * is forwarded to that RemoteView. Results from the live camera and from a picked gallery photo
 * both go through processData. processData pauses scanning and then starts a timed hotspot
 * connection, or turns Wi-Fi on and resumes scanning, or shows a retry/cancel dialog. mRemoteView
 * and mScanDrawable are assigned only in onCreate, so it must run before any other callback.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.proxy.qrcode;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.android.app.ActionBarEx;
import com.huawei.android.os.BuildEx;
import com.huawei.drawable.scan.ScanDrawable;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi.WifiUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.fielddiagnosis.R;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.WaitingActivity;
import com.huawei.hwdetectrepair.fielddiagnosis.util.WifiUtils;
import com.huawei.hwdetectrepair.proxy.activity.BaseActivityProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描二维码控件
 *
 */
public class QrCodeScannerActivityAppStoreProxy extends BaseActivityProxy implements WifiUtils.QrCodeScanSuccessCallBack {
    private static final int LIST_SIZE = 1;
    private static final String TAG = "QrCodeScannerActivity";
    // 从相册读取二维码的value
    private static final int REQUEST_CODE_PHOTO = 4374;
    // just for initializing list's Capacity
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<>(1);
    /**
     * Set once the user cancels from the failure dialog; after that, processData no longer shows
     * the failure dialog.
     */
    private boolean mIsExitScan = false;
    /**
     * A length in dp, multiplied by mDensity for the tip's top margin and for the scan box side
     * insets on narrow screens.
     */
    private static final int DIMEN_MAX_MARGIN = 24;
    // scan failed dialog
    private AlertDialog mScanFailDialog;
    /**
     * flag status if it is showing the scan failed dialog
     */
    private boolean mIsShowingScanFail;
    // Wifi NetWork Connection
    private WifiUtils mWifiUtils;
    /**
     * Define the height of the device screen,unit:pixel
     */
    private int mScreenHeight;
    /**
     * Define the width of the device screen,unit:pixel
     */
    private int mScreenWidth;
    /**
     * Define the Density or Scale of the device screen
     */
    private float mDensity;
    /**
     * qrcode
     */
    private RemoteView mRemoteView;

    /**
     * Width threshold in dp: screens at least 520 * density pixels wide use the centred half-width
     * scan box.
     */
    private static final int DIMEN_SCREEN_WIDTH_VALUE = 520;
    /**
     * Fraction of half the screen height used as the vertical half-extent of the decoding
     * rectangle.
     */
    private static final double WEIGHT_OF_SCAN_AREA = 0.43;
    /**
     * Right edge as a fraction of screen width on wide screens, paired with a left edge at one
     * quarter.
     */
    private static final double WEIGHT_OF_RIGHT = 0.75;
    private static final double HALF = 0.5;
    private static final int NUMBER_TWO = 2;
    private static final int NUMBER_FOUR = 4;
    private ScanDrawable mScanDrawable;
    private LinearLayout mTipLayout;

    public QrCodeScannerActivityAppStoreProxy(Activity activity) {
        super(activity);
    }

    @Override
    public void onPause() {
        Log.i(TAG, "Enter into onPause");
        // Notify RemoteView of the onPause() call so that it can release the camera.
        mRemoteView.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        // Detaches this proxy as the scan-success callback and undoes the receiver registration
        // made in onCreate.
        if (mWifiUtils != null) {
            mWifiUtils.removeScanSucCallback();
            mWifiUtils.unregisterWifiReceiver();
        }
        // Notify RemoteView of the onDestroy() so that it can destroy itself.
        mRemoteView.onDestroy();
    }

    @Override
    public void onStop() {
        // Notify RemoteView of the onStop() call so that it can release resources occupied
        // during runtime.
        mRemoteView.onStop();
    }

    @Override
    public void onStart() {
        // Notify RemoteView of the onStart() call so that it can obtain required resources.
        mRemoteView.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: ");
        mIsSuitBorder = false;
        // Window flags and the title bar are set before setContentView; initView must run before
        // setScanArea because the margin and rectangle sizes read mDensity, which stays 0 until
        // then.
        setNaviBarColor();
        initTitleBar();
        setContentView(R.layout.scan_layout);
        BorderUiUtils.setActionBarPadding(mRealActivity);
        // initView
        initView();
        setScanArea(savedInstanceState);
        // Init WifiUtils and Scan Callback, register wifi Reciever
        mWifiUtils = WifiUtils.getInstance(getApplicationContext());
        mWifiUtils.registerWifiReceiver();
        // Passes this proxy to WifiUtils as its QrCodeScanSuccessCallBack.
        mWifiUtils.setScanSucCallback(this);
        // save original status
        Utils.setPreferenceValue(mRealActivity, "current_preferences",
                "smart_network_original_status", -1);
        adapterScreenReader();
    }

    /**
     * adapterScreenReader
     */
    private void adapterScreenReader() {
        // Only in screen-reader mode: a focus event is sent to the tip title so it gets
        // accessibility focus first.
        if (ScreenReaderUtil.getScreenReaderMode(mRealActivity)) {
            View title = findViewById(R.id.tip_title);
            title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    private void initView() {
        mDensity = getResources().getDisplayMetrics().density;
        // The dialog is built once and reused; it is not cancelable, so the user must pick retry
        // or cancel.
        mScanFailDialog = new AlertDialog.Builder(mRealActivity)
                .setMessage(R.string.scan_qr_code_fail)
                .setCancelable(false)
                .setPositiveButton(R.string.scan_qr_code_tring_scan, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry clears the showing flag so a later failure can show the dialog
                        // again, resets WifiUtils, and resumes the animation and continuous
                        // scanning.
                        mScanFailDialog.dismiss();
                        mIsShowingScanFail = false;
                        mWifiUtils.reset();
                        startScan();
                    }
                })
                .setNegativeButton(R.string.scan_qr_code_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel sets mIsExitScan so a result still being handled cannot reopen
                        // the dialog, then stops scanning and finishes.
                        mScanFailDialog.dismiss();
                        mIsShowingScanFail = false;
                        mIsExitScan = true;
                        stopScan();
                        finish();
                    }
                }).create();
    }

    private void setScanArea(Bundle savedInstanceState) {
        mTipLayout = (LinearLayout) findViewById(R.id.ll_tip);
        // Registered so onConfigurationChanged can recompute this layout's margins.
        mMarginsUpdateGroupViewList.add(mTipLayout);
        ViewGroup.LayoutParams layoutParams = mTipLayout.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            // Density is cast to int before multiplying, so a density of 2.75 gives 2 * 24 = 48
            // px, plus the action bar and status bar height.
            int margintop = (int) mDensity * DIMEN_MAX_MARGIN + ViewUtils.getActionAndStatusBarHeight(mRealActivity);
            params.setMargins(0, margintop, 0, 0);
            mTipLayout.setLayoutParams(params);
        }
        ImageView scanBox = (ImageView) findViewById(R.id.scan_area);
        // Also sets the scan box width, so the drawn frame and the decoding rectangle come from
        // the same screen measurements.
        Rect remoteViewRect = getRemoteViewRect(scanBox);

        // Init RemoteView
        mRemoteView = new RemoteView.Builder()
                .setContext(mRealActivity)
                .setBoundingBox(remoteViewRect)
                .setFormat(HmsScan.ALL_SCAN_TYPE)
                .build();

        // Only the first result is used; a null, empty or blank result is logged or ignored and
        // continuous scanning goes on.
        mRemoteView.setOnResultCallback(result -> {
            // Judgement on non-null.
            if (result == null || result.length == 0) {
                Log.i(TAG, "result is null");
            } else if (result[0] == null) {
                Log.i(TAG, "result[0] is null");
            } else if (!TextUtils.isEmpty(result[0].getOriginalValue())) {
                Log.i(TAG, "qrcode result received");
                processData(result[0].getOriginalValue());
            }
        });

        mRemoteView.onCreate(savedInstanceState);
        // The RemoteView fills the rim frame; decoding is still limited to the bounding box given
        // to the builder.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ((FrameLayout) this.findViewById(R.id.rim)).addView(mRemoteView, params);

        setScanAnimation(scanBox);
    }

    private void setScanAnimation(ImageView scanBox) {
        mScanDrawable = new ScanDrawable(getResources());
        scanBox.setImageDrawable(mScanDrawable);
        mScanDrawable.start();
    }

    /**
     * Example, narrow screen: width 1080, density 3, so the threshold is 1560 and is not met; the
     * box width is 1080 - 144 = 936, left 72, right 1008. With height 2340, centerY is 1170,
     * offset (int)(1170 * 0.43) = 503, top 667, bottom 1673. Wide screen: width 1600, density 2,
     * threshold 1040; the box width is 800, left 400, right 1200.
     */
    private Rect getRemoteViewRect(ImageView scanBox) {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams layoutParam = scanBox.getLayoutParams();
        if (mScreenWidth >= DIMEN_SCREEN_WIDTH_VALUE * mDensity) {
            layoutParam.width = (int) (mScreenWidth * HALF);
        } else {
            layoutParam.width = (int) (mScreenWidth - DIMEN_MAX_MARGIN * mDensity * NUMBER_TWO);
        }
        scanBox.setLayoutParams(layoutParam);

        Rect rect = new Rect();
        if (mScreenWidth >= DIMEN_SCREEN_WIDTH_VALUE * mDensity) {
            rect.left = mScreenWidth / NUMBER_FOUR;
            rect.right = (int) (mScreenWidth * WEIGHT_OF_RIGHT);
        } else {
            rect.left = (int) (DIMEN_MAX_MARGIN * mDensity);
            rect.right = (int) (mScreenWidth - DIMEN_MAX_MARGIN * mDensity);
        }

        int centerY = mScreenHeight / NUMBER_TWO;
        int offset =  (int)(centerY * WEIGHT_OF_SCAN_AREA);

        rect.top = centerY - offset;
        rect.bottom = centerY + offset;
        return rect;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "option item selected at : " + item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home: {
                exitActivity();
                break;
            }
            default: {
                break;
            }
        }
        // Every item is reported as handled; only home has an action.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        Log.i(TAG, "onConfigurationChanged: ");
        super.onConfigurationChanged(config);
        // Reapplies margins to the views in mMarginsUpdateGroupViewList, which holds only the tip
        // layout, on every configuration change.
        FoldScreenUtils.updateViewListMargins(mRealActivity, mMarginsUpdateGroupViewList);
    }

    @Override
    public void startWaitingActivity() {
        Log.i(TAG, "startWaitingActivity: ");
        // start waiting
        try {
            Intent waitingIntent = new Intent(mRealActivity, WaitingActivity.class);
            startActivity(waitingIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    private void startScanFailedDialog() {
        Log.i(TAG, "startScanFailedDialog: ");
        // The flag is set before the show is posted, so repeated failures before the runnable runs
        // still produce a single dialog; runOnUiThread makes the show happen on the UI thread
        // whatever thread calls this.
        if (!mIsShowingScanFail) {
            mIsShowingScanFail = true;
            mRealActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mScanFailDialog.show();
                }
            });
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume: ");
        super.onResume();
        // mWifiUtils is null only if onCreate has not reached its assignment.
        if (mWifiUtils != null) {
            mWifiUtils.reset();
        }
        // Sets the using-Wi-Fi flag on each resume, then resumes the camera preview.
        WifiUtil.getInstance().setUsingWifiFlag(true);
        mRemoteView.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_CODE_PHOTO is handled; other results are left
        // alone.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PHOTO) {

            Bitmap scanBitmap;
            try {

                // get bitmap
                scanBitmap = MediaStore.Images.Media.getBitmap(mRealActivity.getContentResolver(), data.getData());
                // Photo mode is set because the input is a still image rather than camera frames.
                HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create();
                HmsScan[] result = ScanUtil.decodeWithBitmap(mRealActivity, scanBitmap, options);

                // A picked photo without a usable code returns silently, with no failure dialog.
                if((result == null) || (result.length == 0) || (result[0] == null) || (TextUtils.isEmpty(result[0].getOriginalValue()))) {
                    return;
                }
                Log.i(TAG, "photo result received");
                processData(result[0].getOriginalValue());

            } catch (IOException e) {
                // An unreadable image is only logged.
                Log.i(TAG, "IOException");
            }
        }
    }

    private void setNaviBarColor() {
        // adjust navigation bar ui
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            View decorView = window.getDecorView();
            int option = decorView.getSystemUiVisibility();
            // On EMUI SDK 19 and above, the light-bar flags are cleared and content is laid out
            // behind transparent status and navigation bars; older versions use the
            // translucent-bar flags instead.
            if (BuildEx.VERSION.EMUI_SDK_INT >= 19) {
                option &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                option &= (~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                option = option
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
                window.setNavigationBarColor(Color.TRANSPARENT);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                option = option | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                attributes.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                window.setAttributes(attributes);
            }
        }
    }

    private void initTitleBar() {
        ActionBar actionBar = this.getActionBar();
        if (actionBar == null) {
            Log.e(TAG, "actionBar is null");
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(null);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Uses ActionBarEx to set the background when the EMUI SDK level is at least the
        // JELLY_BEAN_MR1 value, otherwise the plain ActionBar call.
        if (BuildEx.VERSION.EMUI_SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ActionBarEx.setAppbarBackground(actionBar,
                    new ColorDrawable(mRealActivity.getColor(R.color.actionbar_bg)));
        } else {
            actionBar.setBackgroundDrawable(
                    new ColorDrawable(mRealActivity.getColor(R.color.actionbar_bg)));
        }
    }

    private void processData(String qrCodeInfo) {
        // Scanning is paused first so no further results arrive while this one is handled.
        stopScan();
        Log.i(TAG, "processImageData: ");
        String[] wifiInfo = mWifiUtils.getWifiInfoFromQrcode(qrCodeInfo);
        boolean isDecodeSuccess = false;
        // Decoding counts as successful only when the parser returns a non-empty first element.
        if ((wifiInfo.length == 0) || (wifiInfo[0] == null) || (wifiInfo[0].length() == 0)) {
            Log.e(TAG, "processImageData: invalid QRCode");
        } else {
            isDecodeSuccess = true;
        }

        if (isDecodeSuccess) {
            if(mWifiUtils.isWifiEnable()) {
                // wifiInfo[0] and wifiInfo[1] are passed as the first and second arguments; this
                // screen is then replaced by the waiting screen.
                mWifiUtils.connectHotSpotWithTimeOut(wifiInfo[0], wifiInfo[1]);
                Log.i(TAG, "processImageData OK: startWaitingActivity, set isDecodeSuccess to be true");
                startWaitingActivity();
                exitActivity();
            } else {
                // With Wi-Fi off, the decoded credentials are discarded: Wi-Fi is switched on and
                // scanning resumes so the code is read again.
                mWifiUtils.enableWifi();
                startScan();
            }

        } else if (!mIsExitScan){
            // show failed dialog
            startScanFailedDialog();
        }
    }

    private void stopScan(){
        // Stops the animation only if it is running, so repeated calls are harmless; startScan
        // mirrors this.
        if (mScanDrawable.isRunning()) {
            mScanDrawable.stop();
        }
        mRemoteView.pauseContinuouslyScan();
    }

    private void startScan() {
        if (!mScanDrawable.isRunning()) {
            mScanDrawable.start();
        }
        mRemoteView.resumeContinuouslyScan();
    }

    private void exitActivity(){
        // Avoids calling finish again when the activity is already finishing or destroyed, for
        // example after the cancel button.
        if (!mRealActivity.isFinishing() && !mRealActivity.isDestroyed()) {
            finish();
        } else {
            Log.e(TAG, "exitActivity: isFinishing or isDestroyed");
        }
    }

}
