package com.huawei.hwdetectrepair.proxy.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toolbar;

import com.huawei.diagnosis.api.DiagnosisDeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 * basic activity proxy: the Context-style calls of a proxy go to the hosting activity
 */
public abstract class AbstractActivityProxy implements ActivityProxy {
    /**
     * The host activity. Every call below goes to it, because the proxy itself is not a Context.
     */
    protected Activity mRealActivity;

    /**
     * Task id of the host, recorded when the screen is created.
     */
    protected int mTaskId;

    /**
     * Built once per proxy from the platform device type, as in BaseServiceProxy.
     */
    protected DiagnosisDeviceInfo mDiagnosisDeviceInfo = new DiagnosisDeviceInfo(PlatformUtils.getDeviceType(),
            1);

    public AbstractActivityProxy(Activity activity) {
        mRealActivity = activity;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Not consumed: the host handles the key itself.
        return false;
    }

    public Intent getIntent() {
        return mRealActivity.getIntent();
    }

    public void finish() {
        mRealActivity.finish();
    }

    public Window getWindow() {
        return mRealActivity.getWindow();
    }

    public void setContentView(int layoutResId) {
        mRealActivity.setContentView(layoutResId);
    }

    public <T extends View> T findViewById(int id) {
        return mRealActivity.findViewById(id);
    }

    public Resources getResources() {
        return mRealActivity.getResources();
    }

    public Context getApplicationContext() {
        return mRealActivity.getApplicationContext();
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return mRealActivity.getSharedPreferences(name, mode);
    }

    public FragmentManager getFragmentManager() {
        return mRealActivity.getFragmentManager();
    }

    public MenuInflater getMenuInflater() {
        return mRealActivity.getMenuInflater();
    }

    public void startActivity(Intent intent) {
        mRealActivity.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mRealActivity.startActivityForResult(intent, requestCode);
    }

    public void startService(Intent service) {
        mRealActivity.startService(service);
    }

    public boolean stopService(Intent service) {
        return mRealActivity.stopService(service);
    }

    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return mRealActivity.bindService(service, conn, flags);
    }

    public void unbindService(ServiceConnection conn) {
        mRealActivity.unbindService(conn);
    }

    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return mRealActivity.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mRealActivity.unregisterReceiver(receiver);
    }

    public void onBackPressed() {
        mRealActivity.onBackPressed();
    }

    public void setActionBar(Toolbar toolbar) {
        mRealActivity.setActionBar(toolbar);
    }

    public ActionBar getActionBar() {
        return mRealActivity.getActionBar();
    }

    public CharSequence getTitle() {
        return mRealActivity.getTitle();
    }
}
