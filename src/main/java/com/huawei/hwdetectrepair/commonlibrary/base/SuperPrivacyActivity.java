/*
 * Shows the super privacy dialog from onCreate, after the BaseActivity setup, and finishes the
 * activity when the dialog reports an action; the dialog is dismissed again in onDestroy.
 */
package com.huawei.hwdetectrepair.commonlibrary.base;

import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.utils.SuperPrivacyHelper;

/**
 * 超级隐私弹框基类activity
 *
 */
public class SuperPrivacyActivity extends BaseActivity {
    private SuperPrivacyHelper mSuperPrivacyHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSuperPrivacyHelper = new SuperPrivacyHelper(this).setOnActionListener(() -> finish()).showSuperPrivacyDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its activity window.
        mSuperPrivacyHelper.dismiss();
    }

}
