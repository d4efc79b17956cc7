package com.huawei.hwdetectrepair.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.huawei.hwdetectrepair.commonlibrary.base.SuperPrivacyActivity;

/**
 * The super privacy notice of the lock screen detection, shown over the lock screen.
 */
public class LockSuperPrivacyActivity extends SuperPrivacyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate, so it is already on the window when the
        // superclass builds the notice.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(savedInstanceState);
    }
}
