/*
 * Reports the outcome of a manual detection back to a support service in another package.
 * bindSupportService binds to that service, and the connection callback stores the binder.
 * callBackSupportService then maps the result code to a result string, sends it with the job id as
 * a local broadcast, unbinds, and finishes the activity when the context implements
 * ActivityCallback. The binder must be connected before callBackSupportService runs; otherwise
 * that call returns early and does none of these steps.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.detectrepair.detectionengine.DetectionSupportBinder;
import com.huawei.detectrepair.detectionengine.detections.function.temperature.view.ActivityCallback;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

/**
 * detect base helper.
 */
public class DetectBaseHelper {
    private static final String TAG = "DetectBaseHelper";
    private static final String DETECT_SUPPORT_SERVICE = "com.huawei.hwdetectrepair.DetectSupportService";
    private static final String PACKAGE_NAME = "com.huawei.hwdetectrepair";
    private static final String ACTION_BROAD_CAST_RESULT = "com.huawei.hwdetectrepair.manual_detect_result";
    private static final String JOB_ID = "jobId";
    private static final String RESULT = "result";
    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";
    private static final String CANCEL = "cancel";
    private static final String UNSUPPORT = "unsupport";
    private Context mContext;
    private DetectionSupportBinder mSupportBinder;
    private ServiceConnection mServiceConnection;
    /**
     * True only when bindService reported success; unBindSupportService checks it so that
     * unbinding happens at most once for each bind.
     */
    private boolean mIsBindSupportService = false;
    /**
     * Set only when the context implements ActivityCallback; when it is null, the finish step is
     * skipped.
     */
    private ActivityCallback mActivityCallback;

    public DetectBaseHelper(Context context) {
        this.mContext = context;
        if (context instanceof ActivityCallback) {
            mActivityCallback = (ActivityCallback) context;
        }
    }

    /**
     * bind ecology support service.
     */
    public void bindSupportService() {
        // The connection object is created once and reused, so unbindService receives the same
        // instance that was bound.
        if (mServiceConnection == null) {
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder binder) {
                    handleBindServiceConnected(binder);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    mSupportBinder = null;
                }
            };
        }
        Intent startIntent = new Intent();
        startIntent.setAction(DETECT_SUPPORT_SERVICE);
        startIntent.setPackage(PACKAGE_NAME);
        // A false result means no binding exists, so unBindSupportService will later do nothing.
        mIsBindSupportService = mContext.bindService(startIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void handleBindServiceConnected(IBinder binder) {
        // If the binder is not a DetectionSupportBinder, mSupportBinder stays null and later
        // result callbacks are dropped.
        mSupportBinder = Utils.safeTypeConvert(binder, DetectionSupportBinder.class).orElse(null);
    }

    /**
     * test result feedback to support service.
     *
     * @param resultCode result code.
     * @param jobId job information.
     */
    public void callBackSupportService(int resultCode, String jobId) throws RemoteException {
        // With no connected binder, nothing is broadcast, the service stays bound and the activity
        // is not finished.
        if (mSupportBinder == null) {
            Log.w(TAG, "support service null");
            return;
        }

        // Codes -1 and 4 both report cancel, 2 reports success, 3 reports fail and 5 reports
        // unsupport. Any other code sends nothing but still unbinds and finishes.
        switch (resultCode) {
            case -1:
                startNextManualTask(jobId, CANCEL);
                break;
            case 2:
                startNextManualTask(jobId, SUCCESS);
                break;
            case 3:
                startNextManualTask(jobId, FAIL);
                break;
            case 4:
                startNextManualTask(jobId, CANCEL);
                break;
            case 5:
                startNextManualTask(jobId, UNSUPPORT);
                break;
            default:
                Log.i(TAG, "nothing be cased in callback HiCare.");
                break;
        }
        // Unbinding comes after the broadcast, so the result is sent while the service is still
        // bound.
        unBindSupportService();
        if (mActivityCallback != null) {
            mActivityCallback.activityFinish();
        }
    }

    /**
     * unbind ecology support service.
     */
    public void unBindSupportService() {
        if (mIsBindSupportService) {
            try {
                // An IllegalArgumentException from an unregistered connection is logged only. The
                // flag is cleared anyway, so repeated calls do nothing.
                mContext.unbindService(mServiceConnection);
            } catch (IllegalArgumentException exception) {
                Log.e(TAG, "unbind service failed");
            }
            mIsBindSupportService = false;
        }
    }

    private void startNextManualTask(String jobId, String result) {
        Intent startIntent = new Intent();
        startIntent.setAction(ACTION_BROAD_CAST_RESULT);
        startIntent.putExtra(JOB_ID, jobId);
        startIntent.putExtra(RESULT, result);
        // Local broadcast: only receivers registered with LocalBroadcastManager in this process
        // get the job id and result.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(startIntent);
    }
}
