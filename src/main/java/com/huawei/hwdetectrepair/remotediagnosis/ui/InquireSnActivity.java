/*
 * Entry point for serial-number inquiry that chooses a path by mode. In pluggable mode it hands
 * its lifecycle to a pluggable proxy. Otherwise it first asks for privacy consent and, once the
 * user agrees, restarts as the app-store proxy activity and closes.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.utils.GlobalSettings;
import com.huawei.hwdetectrepair.proxy.activity.AbstractHostActivity;
import com.huawei.hwdetectrepair.remotediagnosis.proxy.activity.InquireSnActivityAppStoreProxy;
import com.huawei.hwdetectrepair.remotediagnosis.proxy.activity.InquireSnActivityPluggableProxy;
import com.huawei.hwdetectrepair.remotediagnosis.ui.policy.PrivacyHelper;

public class InquireSnActivity extends AbstractHostActivity {
    private Bundle mSaveInstanceState;

    private PrivacyHelper mPrivacyHelper;

    private Intent mOriginalIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSaveInstanceState = savedInstanceState;
        mOriginalIntent = getIntent();

        if (GlobalSettings.isPluggableMode()) {
            mActivityProxy = new InquireSnActivityPluggableProxy(this);
            mActivityProxy.onCreate(savedInstanceState);
        } else {
            mPrivacyHelper = new PrivacyHelper(this);
            mPrivacyHelper.checkPrivacy(this::onAgree);
        }
    }

    /**
     * Copies the launching intent so its extras reach the proxy activity, and passes the saved
     * state bundle as the start options argument. Declining leaves this activity open.
     */
    private void onAgree(boolean isAgree) {
        if (isAgree) {
            Intent intent = null;
            if (mOriginalIntent != null) {
                intent = new Intent(mOriginalIntent);
                intent.setClass(this, InquireSnActivityAppStoreProxy.class);
            }
            startActivity(intent, mSaveInstanceState);
            finish();
        }
    }

    /**
     * Dismisses the privacy prompt from non-pluggable mode; in pluggable mode no helper is
     * created, hence the null check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPrivacyHelper != null) {
            mPrivacyHelper.dismissSuperPrivacy();
        }
    }
}
