package com.huawei.hwdetectrepair.proxy.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Optional;

/**
 * activity proxy of a screen without fragments: the callbacks it does not use do nothing
 */
public abstract class BaseActivityProxy extends AbstractActivityProxy {
    /**
     * Cleared by a proxy that sets the screen orientation itself, as BaseActivity's flag is.
     */
    protected boolean mIsOrientationSeted = true;

    /**
     * Cleared by a proxy whose screen draws under the notch and borders itself, as BaseActivity's flag is.
     */
    protected boolean mIsSuitBorder = true;

    public BaseActivityProxy(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Records the host activity's task id in the inherited mTaskId.
        mTaskId = mRealActivity.getTaskId();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public Optional<Handler> getHandler() {
        return Optional.empty();
    }
}
