/*
 * Sets up the common window behaviour for the field detection screens. On create it changes the
 * status bar state, shows the class's simple name as a title when a title view exists, and adds
 * window flags that keep the screen usable during detection. While the activity is in front it
 * consumes the volume, power, home, back and menu keys. On destroy it sets the status bar state
 * back to 0.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;

/**
 * Provide base data or methods for field detection
 */
public class BaseFieldDetectActivity extends BaseActivity {
    private static final String TAG = "BaseFieldDetectActivity";

    private static final int FLAG_EVENT = 0x10000000;

    private TextView mTitleView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DetectHelper.setStatusBarStatus(this, 65536);
        setActivityTitle();
        addWindowFlags();
    }

    /**
     * With no window, it logs an error code and adds no flags. The flags are added only after
     * MmiTestHelper has been handed the window.
     */
    private void addWindowFlags() {
        Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "ERROR CODE : KEY_ACTIVITY_WINDOW_NULL");
            return;
        }
        MmiTestHelper.handleKeyEvent(window);
        window.addFlags(6815872);
        window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(FLAG_EVENT);
        window.addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD);
        DetectHelper.addHwWindowFlag(window);
    }

    /**
     * get the current time
     *
     * @return the current time seconds
     */
    public long getCurrentTime() {
        // Integer division drops the milliseconds, so 5999 ms becomes 5 seconds.
        return System.currentTimeMillis() / 1000;
    }

    private void setActivityTitle() {
        // The simple name is the text after the last dot: a.b.FieldDetectActivity gives
        // FieldDetectActivity. A name without a dot is kept whole, because lastIndexOf returns -1
        // and the substring starts at 0.
        String activityName = BaseFieldDetectActivity.this.getClass().getName();
        if (mTitleView != null && activityName != null) {
            mTitleView.setText(activityName.substring(activityName.lastIndexOf(".") + 1));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks these keys as handled here, so the superclass never processes them.
        // Every other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and undoes the status bar value set in onCreate.
        DetectHelper.setStatusBarStatus(this, 0);
    }
}
