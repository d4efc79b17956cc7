/*
 * Base proxy for activities that host fragments. On creation it can fit the window to the screen's
 * ring area, locks the screen to portrait when landscape is not supported, and records the task
 * id. On each resume it reapplies the language saved in the "languageConfig" preferences. On
 * configuration changes it checks landscape support again.
 */
package com.huawei.hwdetectrepair.proxy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

/**
 * 带fragment的activity的基类
 *
 */
public abstract class BaseFragmentActivityProxy extends AbstractActivityProxy {
    /**
     * Read only in onCreate, so a subclass must set it to false before that call (for example in
     * its constructor) to skip the ring area adjustment.
     */
    protected boolean mIsSuitBorder = true;

    public BaseFragmentActivityProxy(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (mIsSuitBorder) {
            BorderUiUtils.setRingArea(mRealActivity.getWindow().getDecorView(), mRealActivity);
        }
        // Without landscape support the activity is held in portrait from creation onward;
        // onConfigurationChanged repeats this check.
        if (!ViewUtils.isSupportLandscape()) {
            mRealActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mTaskId = mRealActivity.getTaskId();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // The language is reapplied on every resume, so a choice saved while this activity was in
        // the background takes effect when it returns.
        changeLanguage();
    }

    @Override
    public void onStop() {
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (ViewUtils.isSupportLandscape()) {
            // UNSPECIFIED lets the system choose the orientation, which releases the portrait lock
            // set in onCreate.
            mRealActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            mRealActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 读取语言配置并更改语言
     */
    private void changeLanguage() {
        SharedPreferences preferences =
            mRealActivity.getSharedPreferences("languageConfig",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            String langCode = preferences.getString("langCode", "");
            String countryCode =
                preferences.getString("countryCode", "");
            // Both codes must be non-empty. If either is missing, for example langCode "en" with
            // an empty countryCode, the default language is restored instead of applying a partial
            // locale.
            if (!TextUtils.isEmpty(langCode) && !TextUtils.isEmpty(countryCode)) {
                LanguageUtil.changeLanguage(mRealActivity, langCode, countryCode, null);
            } else {
                LanguageUtil.resetDefaultLanguage(mRealActivity);
            }
        }
    }
}
