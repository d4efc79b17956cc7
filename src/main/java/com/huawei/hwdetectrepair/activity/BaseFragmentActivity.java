/*
 * Base activity that, on create, sets up the border ring area when mIsSuitBorder is true, locks
 * portrait orientation where landscape is not supported and creates a DetectBaseHelper; on every
 * resume it reapplies the language saved in the "languageConfig" preferences.
 */
package com.huawei.hwdetectrepair.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.huawei.detectrepair.detectionengine.detections.interaction.common.DetectBaseHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

/**
 * 基础的fragment activity
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Read in onCreate, so a subclass must set it before calling super.onCreate.
     */
    protected boolean mIsSuitBorder = true;
    protected DetectBaseHelper mDetectBaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mIsSuitBorder) {
            BorderUiUtils.setRingArea(getWindow().getDecorView(), this);
        }
        if (!ViewUtils.isSupportLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mDetectBaseHelper = new DetectBaseHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeLanguage();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputed on each configuration change: free rotation where landscape is supported,
        // portrait otherwise.
        if (ViewUtils.isSupportLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void changeLanguage() {
        SharedPreferences sharedPreferences =
                getSharedPreferences("languageConfig", MODE_PRIVATE);
        if (sharedPreferences != null) {
            String langCode = sharedPreferences.getString("langCode", "");
            String countryCode = sharedPreferences.getString("countryCode", "");
            // Both codes are needed; for example, a saved langCode with an empty countryCode
            // restores the default language.
            if (TextUtils.isEmpty(langCode) || TextUtils.isEmpty(countryCode)) {
                LanguageUtil.resetDefaultLanguage(this);
            } else {
                LanguageUtil.changeLanguage(this, langCode, countryCode, null);
            }
        }
    }
}
