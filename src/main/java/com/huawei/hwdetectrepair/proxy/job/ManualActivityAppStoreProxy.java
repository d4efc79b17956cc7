/*
 * Runs manual detection for a job id that arrives in the launch intent. It binds to the detect
 * support service by action and package, and when the connection arrives it asks the in-process
 * DetectBinder to start manual detection for that job. Results come back through onActivityResult.
 * Request 11 with result 12 carries a result bundle, which is filtered and shown in
 * DetectResultActivity under request 13. Request 13 with result 14 asks to re-run one detection
 * class: a new detect command goes through the binder, and manual detection starts for the job id
 * in its reply. Any other result pair finishes the activity, and the binding flag ensures unbind
 * happens once.
 */
package com.huawei.hwdetectrepair.proxy.job;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.huawei.detectrepair.detectionengine.CallBack;
import com.huawei.hwdetectrepair.activity.DetectResultActivity;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.utils.BundleSafetyGetUtil;
import com.huawei.hwdetectrepair.proxy.activity.BaseActivityProxy;
import com.huawei.hwdetectrepair.trustlist.SelfDetectResultFilterHelper;
import com.huawei.hwdetectrepair.utils.FaultMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualActivityAppStoreProxy extends BaseActivityProxy {

    private static final String TAG = "ManualActivityAppStoreProxy";

    private static final String JOB_ID = "jobId";

    private static final String RESTART_DETECT_CLASS = "detectClass";

    private static final String PACKAGE_NAME = "com.huawei.hwdetectrepair";

    private static final String KEY_RESULT_LIST = "resultList";

    private static final String IS_START_FORM_SUPPORT_SERVICE = "isStartFromSupportService";

    /**
     * Only a binder that is a DetectionServiceAppStoreProxy.DetectBinder instance is kept, so any
     * other binder is ignored and mSupportBinder stays null. Manual detection starts as soon as
     * the connection arrives, using the mJobId read in onCreate.
     */
    private ServiceConnection mSupportConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof DetectionServiceAppStoreProxy.DetectBinder) {
                mSupportBinder = (DetectionServiceAppStoreProxy.DetectBinder) service;
                mSupportBinder.startManualDetection(mJobId, mRealActivity);
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            // With the binder cleared, restartDetectAction logs and returns instead of calling a
            // dead service.
            mSupportBinder = null;
        }
    };

    private String mJobId;

    private DetectionServiceAppStoreProxy.DetectBinder mSupportBinder;

    /**
     * Set from bindService's return value and cleared on unbind, so unbindService is called at
     * most once per successful bind.
     */
    private boolean mIsBindSupportService = false;

    private static final String DETECT_SUPPORT_SERVICE = PACKAGE_NAME + ".DetectSupportService";

    /**
     * Command type passed to sendDiagnosisCmd; 2 is the value the detection service proxy treats
     * as detect.
     */
    private static final int DETECT_TYPE = 2;

    /**
     * ManualActivityAppStoreProxy Constructor
     *
     * @param activity Activity
     */
    public ManualActivityAppStoreProxy(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Intent intent = getIntent();
        if (intent == null) {
            Log.d(TAG, "intent is null");
            finish();
            return;
        } else {
            // Reading the extra can throw on a malformed intent. The exception is logged, mJobId
            // stays null, and the check below finishes the activity.
            try {
                mJobId = intent.getStringExtra(JOB_ID);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException");
            } catch (BadParcelableException e) {
                Log.e(TAG, "The BadParcelable is illeagle");
            }
            if (mJobId == null) {
                Log.d(TAG, "mJobId is null");
                finish();
                return;
            }
        }

        // If binding fails, no connection callback will ever arrive, so the activity closes at
        // once.
        if (!bindSupportService()) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        unbindSupportService();
    }

    private boolean bindSupportService() {
        Intent intent = new Intent();
        intent.setAction(DETECT_SUPPORT_SERVICE);
        intent.setPackage(PACKAGE_NAME);
        mIsBindSupportService = bindService(
                intent, mSupportConnection, Context.BIND_AUTO_CREATE);
        return mIsBindSupportService;
    }

    private void unbindSupportService() {
        Log.d(TAG, "manual detection manager activity unbind");
        if (mIsBindSupportService) {
            unbindService(mSupportConnection);
            mIsBindSupportService = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11/12 carries detection results. A null intent or missing extras returns without
        // finishing, leaving the activity open.
        if (requestCode == 11 && resultCode == 12) {
            if (data == null) {
                return;
            }
            Bundle info = data.getExtras();
            if (info == null) {
                return;
            }
            jumpToDetectResultActivity(info);
        } else if (requestCode == 13 && resultCode == 14) {
            restartDetectAction(data);
        } else {
            // Every other request/result pair, including a cancelled result screen, closes the
            // activity.
            finish();
        }
    }

    /**
     * Needs a connected binder and a non-empty detectClass extra. A one-class detect command is
     * sent with an empty trigger mode and a callback that does nothing. If the reply has no jobId,
     * the JSONException is logged and nothing starts. That covers "job create fail", "job start
     * fail", and the "" left when the remote call throws.
     */
    private void restartDetectAction(Intent data) {
        if (mSupportBinder == null || data == null) {
            Log.e(TAG, "restart error");
            return;
        }
        String classString = data.getStringExtra(RESTART_DETECT_CLASS);
        if (TextUtils.isEmpty(classString)) {
            Log.e(TAG, "restart detectClass is null");
            return;
        }
        String result = "";
        try {
            result = mSupportBinder.sendDiagnosisCmd(DETECT_TYPE,
                    Collections.singletonList(classString), new CallBack() {
                        @Override
                        public void onComplete(String jsonResult) throws RemoteException {
                        }

                        @Override
                        public IBinder asBinder() {
                            return mSupportBinder;
                        }
                    }, "");
        } catch (RemoteException e) {
            Log.e(TAG, "start manual aidl error");
        }
        try {
            JSONObject object = new JSONObject(result);
            String jobId = object.getString(JOB_ID);
            mSupportBinder.startManualDetection(jobId, mRealActivity);
        } catch (JSONException e) {
            Log.e(TAG, "start manual result json error");
        }
    }

    /**
     * The filtered list replaces the bundle entry only when it is an ArrayList; otherwise the
     * unfiltered list already in the bundle is shown. The bundle is marked with from=1 and
     * isStartFromSupportService=true and started under request 13, so a restart request from the
     * result screen returns to onActivityResult.
     */
    private void jumpToDetectResultActivity(Bundle info) {
        FaultMap.loadRes(mRealActivity);
        // 过滤数据
        List<SelfDetectResult> resultKitItemList = BundleSafetyGetUtil.getFilterList(
                info, KEY_RESULT_LIST, SelfDetectResult.class);
        List<SelfDetectResult> resultKitItemListFiltered = SelfDetectResultFilterHelper
                .getInstance().formatResult(resultKitItemList);
        if (resultKitItemListFiltered instanceof ArrayList) {
            info.putSerializable(KEY_RESULT_LIST, (ArrayList<SelfDetectResult>)
                    resultKitItemListFiltered);
        }
        try {
            Intent intent = new Intent(mRealActivity, DetectResultActivity.class);
            // Restricts the explicit intent to this application's own package.
            intent.setPackage(BaseApplication.getAppContext().getPackageName());
            info.putInt("from", 1);
            info.putBoolean(IS_START_FORM_SUPPORT_SERVICE, true);
            intent.putExtras(info);
            startActivityForResult(intent, 13);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "activity not found");
        }
    }

    /**
     * on new intent
     *
     * @param intent Intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        // do nothing
    }

    /**
     * on pause
     */
    @Override
    public void onPause() {
        // do nothing
    }

    /**
     * on save instance state
     *
     * @param outState Bundle
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // do nothing
    }

    /**
     * on restore instance state
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // do nothing
    }

    /**
     * onCreateOptionsMenu
     *
     * @param menu Menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means this proxy supplies no options menu.
        return false;
    }

    /**
     * onOptionsItemSelected
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * get handler
     *
     * @return Optional
     */
    @Override
    public Optional<Handler> getHandler() {
        // No handler is provided for this activity.
        return Optional.empty();
    }
}
