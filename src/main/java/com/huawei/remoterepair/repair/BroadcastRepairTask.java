/*
 * Sends a repair request as a permission-protected broadcast and waits up to about eight seconds
 * for a reply with the same transaction and repair ids. With no associated packages,
 * performRepairTaskResult returns that single reply's result string. Otherwise it repeats the
 * broadcast once per installed package, and sorts every package into comma-separated success, fail
 * or unsupported buffers that are turned into JSON. getRepairResult and the inner receiver share
 * mResult and mIsEndFlag: the receiver writes them when a matching reply arrives, and the polling
 * loop reads them once per second.
 */
package com.huawei.remoterepair.repair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.remoterepair.parsetask.ParseRepairTask;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.AppInstalledSingle;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.List;

/**
 * Send broadcast and receive the result
 *
 */
public class BroadcastRepairTask extends RepairTask {
    private static final String TAG = "BroadcastRepairTask";
    private static final String BROADCAST_ACTION = "huawei.intent.action.REPORT_REPAIR";
    private static final String BROADCAST_PERMISSION = "com.huawei.hwdetectrepair.ACTIVITY_ACCESS";
    private static final String STRING_TID = "tid";
    private static final String STRING_RID = "rid";
    private static final String STRING_TYPE = "type";
    private static final String STRING_MODULE = "module";
    private static final String STRING_KEY = "key";
    private static final String STRING_VALUE = "value";
    private static final String STRING_EXTRA = "extra";
    private static final String STRING_RESULT = "result";
    private static final String STRING_TRUE = "true";
    private static final String STRING_FALSE = "false";
    private static final String MODULE_SETTINGS = "settings";
    private static final String MODULE_SYSTEM_MANAGER = "systemmanager";
    private static final String MODULE_LAUNCHER = "launcher";
    private static final String MODULE_WEATHER = "weather";
    private static final String MODULE_CLOCK = "clock";
    private static final String MODULE_INCALL = "incall";
    private static final String MODULE_MMS = "mms";
    private static final String MODULE_CONTACTS = "contacts";
    private static final String MODULE_NOTEPAD = "notepad";
    private static final String MODULE_EMAIL = "email";
    private static final String MODULE_CALENDAR = "calendar";
    private static final String MODULE_CAMERA = "camera";
    private static final String MODULE_GALLERY = "gallery";
    private static final int DEFAULT_MILLISECOND = 1000;
    /**
     * The three buffers accumulate comma-separated entries across all packages of one
     * performRepairTaskResult call and are only read when the JSON is built.
     */
    private StringBuffer mSucc = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mFail = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private String mTransactionId;
    private String mRepairId;
    private MyBroadcastReceiver mBroadcastReceiver;
    private ParseRepairTask mParseRepairTask;
    private String mResult;
    /**
     * Number of one-second sleeps in the polling loop, so a request with no reply gives up after
     * roughly 8 seconds.
     */
    private static final int DEFAULT_WAITING_TIME = 8;
    private int mCount = 0;
    private boolean mIsEndFlag = false;
    private static final int DEFAULT_BUFFER_SIZE = 128;

    /**
     * BroadcastRepairTask
     * @param context Context
     * @param data RemoteRepairData
     */
    public BroadcastRepairTask(Context context, RemoteRepairData data) {
        super(context, data);
        mParseRepairTask = ParseRepairTask.getInstances();
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        List<String> pkgList = mData.getAssociatedItems();
        // With no associated items the raw result is returned rather than JSON: "true", whatever
        // the reply's result extra held, or "false" after a timeout.
        if (pkgList == null || pkgList.size() == 0) {
            return getRepairResult();
        }
        AppInstalledSingle appInstallSingle = AppInstalledSingle.getInstance();
        appInstallSingle.clearList();
        for (String item : pkgList) {
            // Packages that are not installed get no broadcast and are recorded as unsupported
            // with code 147202000.
            if (!appInstallSingle.isAppInstalled(mContext, item)) {
                addUnsupportPackageName(item, "147202000");
                continue;
            }
            // Each installed package runs a full broadcast-and-wait round, and any outcome other
            // than "true" counts as failure for it, including a timeout, which leaves "false".
            if (STRING_TRUE.equals(getRepairResult())) {
                addSuccessPackageName(item);
            } else {
                addFailPackageName(item);
            }
        }
        // Example: with installed package a answered "true" and package b not installed, this
        // passes fail "", success "a" and unsupported "b:147202000".
        return RepairResultToJsonUtil.generateToJson(mFail.toString(), mSucc.toString(), mUnsupport.toString());
    }

    private String getRepairResult() {
        // Starting from "false" means a round that gets no matching reply reports failure.
        mResult = STRING_FALSE;
        // each request waits for its own reply
        mCount = 0;
        mIsEndFlag = false;
        mTransactionId = mData.getTransactionId();
        mRepairId = mData.getRepairId();
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(STRING_TID, mTransactionId);
        intent.putExtra(STRING_RID, mRepairId);
        intent.putExtra(STRING_TYPE, "");
        intent.putExtra(STRING_KEY, mData.getDataProp());
        intent.putExtra(STRING_VALUE, mData.getPropValue());
        intent.putExtra(STRING_EXTRA, "");
        // The module name is derived from the data's type code by getModule.
        intent.putExtra(STRING_MODULE, getModule());
        mContext.sendBroadcast(intent, BROADCAST_PERMISSION);
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION);
        // Only senders holding BROADCAST_PERMISSION reach this receiver. With a null scheduler,
        // onReceive runs on the main thread, so a reply can end the wait early only if this method
        // runs on another thread.
        mContext.registerReceiver(mBroadcastReceiver, filter, BROADCAST_PERMISSION, null);
        // Polls once per second and stops at the first wake after the receiver sets mIsEndFlag. An
        // interrupted sleep skips the increment, so that second is retried rather than counted.
        while (mCount < DEFAULT_WAITING_TIME) {
            try {
                Thread.sleep(DEFAULT_MILLISECOND);
                mCount++;
            } catch (InterruptedException e) {
                Log.e(TAG, "Threadsleeperror");
            }
            if (mIsEndFlag) {
                break;
            }
        }
        // The receiver is unregistered after every round, so each call registers a fresh one and
        // none stays registered past its own wait.
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
        return mResult;
    }

    /**
     * Maps type codes 73 to 85 onto module names; for example type 77 gives "clock". Any other
     * type is logged and sends an empty module string.
     */
    private String getModule() {
        String module = "";
        switch (mData.getType()) {
            case 73:
                module = MODULE_SETTINGS;
                break;
            case 74:
                module = MODULE_SYSTEM_MANAGER;
                break;
            case 75:
                module = MODULE_LAUNCHER;
                break;
            case 76:
                module = MODULE_WEATHER;
                break;
            case 77:
                module = MODULE_CLOCK;
                break;
            case 78:
                module = MODULE_INCALL;
                break;
            case 79:
                module = MODULE_MMS;
                break;
            case 80:
                module = MODULE_CONTACTS;
                break;
            case 81:
                module = MODULE_NOTEPAD;
                break;
            case 82:
                module = MODULE_EMAIL;
                break;
            case 83:
                module = MODULE_CALENDAR;
                break;
            case 84:
                module = MODULE_CAMERA;
                break;
            case 85:
                module = MODULE_GALLERY;
                break;
            default:
                Log.i(TAG, "default module");
                break;
        }
        return module;
    }

    private void addSuccessPackageName(final String pkgName) {
        if (mSucc.length() > 0) {
            mSucc = mSucc.append(",");
        }
        mSucc = mSucc.append(pkgName);
    }

    /**
     * Failed entries take the form "pkg:199201000", separated by commas.
     */
    private void addFailPackageName(final String pkgName) {
        if (mFail.length() > 0) {
            mFail = mFail.append(",");
        }
        mFail = mFail.append(pkgName).append(":").append("199201000");
    }

    /**
     * Unsupported entries carry the caller's code as "pkg:code".
     */
    private void addUnsupportPackageName(final String pkgName, final String code) {
        if (mUnsupport.length() > 0) {
            mUnsupport = mUnsupport.append(",");
        }
        mUnsupport = mUnsupport.append(pkgName).append(":").append(code);
    }

    /**
     * MyBroadcastReceiver receives the result
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "received in MyBroadcastReceiver");
            String transactionId = intent.getStringExtra(STRING_TID);
            String repairId = intent.getStringExtra(STRING_RID);
            String type = intent.getStringExtra(STRING_TYPE);
            String module = intent.getStringExtra(STRING_MODULE);
            String key = intent.getStringExtra(STRING_KEY);
            String value = intent.getStringExtra(STRING_VALUE);
            String extra = intent.getStringExtra(STRING_EXTRA);
            // A reply is accepted only when both its tid and rid match the ones sent in this
            // round. The result extra is stored as-is, so a reply without it yields null.
            if (mTransactionId.equals(transactionId) && mRepairId.equals(repairId)) {
                mResult = intent.getStringExtra(STRING_RESULT);
                mIsEndFlag = true;
            }
        }
    }
}
