/*
 * Binds to DetectionSupportService and decides whether ManualDetectionActivity may start. If the
 * privacy terms are not yet agreed and the app is not in pluggable mode, a privacy dialog is shown
 * and its click drives startManualDetectionActivity. Otherwise, once the service connects, a super
 * privacy dialog may step in; if it does not, the job id from the launching intent decides whether
 * to go on. The launching intent, extras included, is retargeted to ManualDetectionActivity and
 * this activity finishes.
 */
package com.huawei.hwdetectrepair.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.detectrepair.detectionengine.DetectionSupportBinder;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.utils.GlobalSettings;
import com.huawei.hwdetectrepair.commonlibrary.utils.PrivacySpUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SuperPrivacyHelper;
import com.huawei.hwdetectrepair.proxy.job.DetectionServiceAppStoreProxy;
import com.huawei.hwdetectrepair.proxy.job.DetectionServicePluggableProxy;
import com.huawei.hwdetectrepair.remotediagnosis.ui.policy.PrivacyHelper;

/**
 * Class of manual detection manager activity.
 */
public class ManualDetectionManagerActivity extends BaseActivity {
    private static final int VALUE = 0;
    private static final String TAG = "ManualDetectionManagerActivity";
    /**
     * Binder of either proxy type, set in onServiceConnected; used to resume or abort detection
     * after a dialog choice.
     */
    private DetectionSupportBinder.Stub mBinder;
    /**
     * Privacy dialog clicks go straight to startManualDetectionActivity with the agree choice.
     */
    private PrivacyHelper.ClickListener clickListener =
            this::startManualDetectionActivity;
    private Intent mIntent;
    private boolean mIsShowDialog;
    private ServiceConnection mServiceConnection;
    private SuperPrivacyHelper mSuperPrivacyHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mIntent = getIntent();
        // Binding starts before the dialog decision; the connection callback arrives later.
        bindService();
        // Also tells onServiceConnected to wait for the dialog's click instead of going on.
        mIsShowDialog = isShowDialog() && !GlobalSettings.isPluggableMode();
        if (mIsShowDialog && !GlobalSettings.isPluggableMode()) {
            PrivacyHelper privacyHelper = new PrivacyHelper(this);
            privacyHelper.setClickListener(clickListener);
            privacyHelper.showPrivacyDialog();
        }
    }

    private void showSuperPrivacyDialog() {
        mSuperPrivacyHelper = new SuperPrivacyHelper(this)
                .setOnActionListener(new SuperPrivacyHelper.OnInterceptListener() {
                    @Override
                    public void onIntercept() {
                        try {
                            // Declining super privacy resumes detection with false and closes this
                            // activity.
                            mBinder.resumeDetect(false);
                        } catch (RemoteException e) {
                            Log.e(TAG, "RemoteException");
                        }
                        finish();
                    }
                });
        mSuperPrivacyHelper.showSuperPrivacyDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open super privacy dialog and unbinds the service bound in onCreate.
        if (mSuperPrivacyHelper != null) {
            mSuperPrivacyHelper.dismiss();
        }
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
    }

    /**
     * Called from the privacy dialog with the user's choice, or with true when no dialog is
     * needed. When the choice is false, this activity is not finished here.
     */
    private void startManualDetectionActivity(boolean isClickAgree) {
        try {
            // only resume detection when the privacy dialog was shown
            if (mIsShowDialog) {
                mBinder.resumeDetect(isClickAgree);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException");
        }
        if (isClickAgree) {
            // start the manual detection activity if the agreement is confirmed
            mIntent.setClass(this, ManualDetectionActivity.class);
            startActivity(mIntent);
            // Zero for both animations, so the switch shows no transition.
            overridePendingTransition(VALUE, VALUE);
            finish();
        }
    }

    private boolean isShowDialog() {
        PrivacySpUtils privacySpUtils = new PrivacySpUtils(this);
        // A dialog is needed whenever no privacy agreement is stored.
        return !privacySpUtils.isAgree();
    }

    private void bindService() {
        Intent intent = new Intent(this, DetectionSupportService.class);
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Accepts either proxy's binder; any other binder leaves mBinder unchanged.
                if (service instanceof DetectionServiceAppStoreProxy.DetectBinder) {
                    mBinder = (DetectionServiceAppStoreProxy.DetectBinder) service;
                }
                if (service instanceof DetectionServicePluggableProxy.DetectBinder) {
                    mBinder = (DetectionServicePluggableProxy.DetectBinder) service;
                }
                // While the privacy dialog is up, going on waits for the user's click.
                if (mIsShowDialog) {
                    return;
                }
                // show superPrivacy dialog if superPrivacy is turned on and is AppStore Model
                if (SuperPrivacyHelper.isSuperPrivacy(ManualDetectionManagerActivity.this)
                        && !GlobalSettings.isPluggableMode()) {
                    showSuperPrivacyDialog();
                    return;
                }
                String jobId;
                try {
                    // Reading an extra unparcels the extras; malformed extras throw
                    // BadParcelableException and the activity closes.
                    jobId = mIntent.getStringExtra("jobId");
                } catch (BadParcelableException e) {
                    Log.e(TAG, "BadParcelableException");
                    finish();
                    return;
                }
                if (mBinder instanceof DetectionServiceAppStoreProxy.DetectBinder) {
                    // App store mode asks the service whether this job still has manual tasks; if
                    // it has none, the activity closes without showing anything.
                    if (((DetectionServiceAppStoreProxy.DetectBinder) mBinder).isManualTask(jobId)) {
                        startManualDetectionActivity(true);
                    } else {
                        finish();
                    }
                    return;
                }
                if (mBinder instanceof DetectionServicePluggableProxy.DetectBinder) {
                    // Pluggable mode goes on without checking the job.
                    startManualDetectionActivity(true);
                    return;
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "onServiceDisconnected. " + name);
            }
        };
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

}
