/*
 * Base activity that sets a status-bar state when created and resets it to 0 when destroyed. It
 * locks the screen to portrait unless landscape is supported, and repeats that choice on every
 * configuration change. On every resume it reapplies the language saved in the "languageConfig"
 * preferences, or the default language when none is saved.
 */
package com.huawei.detectrepair.detectionengine.common;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.huawei.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

public class BaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the call in onDestroy that passes 0, so the state set here is cleared when
        // the activity goes away.
        DetectHelper.setStatusBarStatus(this, 65536);
        // Devices without landscape support are locked to portrait from creation; otherwise the
        // default orientation stays.
        if (!ViewUtils.isSupportLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on create, so a language saved while this activity was in
        // the background takes effect when it returns.
        changeLanguage();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // UNSPECIFIED hands orientation back to the system, while unsupported devices are forced
        // to portrait again.
        if (ViewUtils.isSupportLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void changeLanguage() {
        SharedPreferences preferences = getSharedPreferences("languageConfig", MODE_PRIVATE);
        if (preferences != null) {
            String language = preferences.getString("langCode", "");
            String country = preferences.getString("countryCode", "");
            // Both codes must be saved; a language without a country, or a country without a
            // language, falls back to the default language.
            if (TextUtils.isEmpty(language) || TextUtils.isEmpty(country)) {
                // 设置默认语言
                LanguageUtil.resetDefaultLanguage(this);
            } else {
                LanguageUtil.changeLanguage(this, language, country, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DetectHelper.setStatusBarStatus(this, 0);
    }

}
