/*
 * Once privacy consent is given, it forwards the inherited mIntent to InputVerifyAppActivity and
 * closes itself.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import com.huawei.hwdetectrepair.remotediagnosis.ui.policy.PrivacyCheckActivity;

public class InputVerifyActivity extends PrivacyCheckActivity {
    @Override
    protected void onAgree(boolean isAgree) {
        if (isAgree) {
            mIntent.setClass(this, InputVerifyAppActivity.class);
            startActivity(mIntent);
            finish();
        }
    }
}
