package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;

/**
 * This activity used to transfer intent to activity which show user privacy policy
 *
 */
public class PrivacyPolicyActivityEx extends BaseActivity {
    private static final String TAG = "PrivacyPolicyActivityEx";

    /**
     * The main method of creating activities
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same target and type extra as the China-area redirect in
        // PrivacyPolicyActivity.
        Intent intent = new Intent(PrivacyPolicyActivityEx.this, PrivacyPolicyUserActivity.class);
        intent.putExtra("type", 1);
        try {
            startActivity(intent);
            // finish runs only after the start succeeds. If no activity is found, this page stays
            // open.
            finish();
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "Activity not found");
        }
    }
}
