/*
 * Base for activities gated on privacy consent: onCreate keeps the launching intent and starts a
 * PrivacyHelper check that reports through onAgree, and onDestroy closes any super-privacy dialog
 * the helper opened.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui.policy;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;

/**
 * 需要隐私检测的业务需要继承。
 */
public abstract class PrivacyCheckActivity extends BaseActivity {
    protected Intent mIntent;
    private PrivacyHelper mPrivacyHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = getIntent();
        mPrivacyHelper = new PrivacyHelper(this);
        mPrivacyHelper.checkPrivacy(this::onAgree);
    }

    /**
     * Receives true when consent is given or not needed, and false on refusal or interception.
     */
    protected abstract void onAgree(boolean agree);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPrivacyHelper != null) {
            mPrivacyHelper.dismissSuperPrivacy();
        }
    }
}
