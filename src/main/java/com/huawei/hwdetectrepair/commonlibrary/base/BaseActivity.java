/*
 * Base activity that locks the screen to portrait unless landscape is supported or the theme is
 * translucent. It passes the decor view to BorderUiUtils.setRingArea, reapplies a saved language
 * on every resume, and styles any toolbar set as the action bar. Subclasses can clear either
 * protected flag before super.onCreate runs to skip the orientation lock or the border setup.
 */
package com.huawei.hwdetectrepair.commonlibrary.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toolbar;

import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

/**
 * 基类Activity
 *
 */
public class BaseActivity extends Activity {
    /**
     * Read in onCreate and onConfigurationChanged; when false, neither method changes the
     * requested orientation, so it must be changed before super.onCreate to affect creation.
     */
    protected boolean mIsOrientationSeted = true;
    /**
     * Checked only in onCreate, so clearing it afterwards has no effect on the current window.
     */
    protected boolean mIsSuitBorder = true;
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a language saved while this activity was in the background is
        // applied when it returns.
        changeLanguage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate so the window starts in portrait; a theme
        // with windowIsTranslucent set is left unlocked here.
        if (!ViewUtils.isSupportLandscape() && mIsOrientationSeted && !isTranslucent()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        if (mIsSuitBorder) {
            // 边框和异形适配
            BorderUiUtils.setRingArea(getWindow().getDecorView(),this);
        }
    }

    /**
     * 配置变化时重新设置屏幕方向
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!mIsOrientationSeted) {
            return;
        }
        // Re-evaluated on each configuration change: with landscape support the lock is lifted
        // (UNSPECIFIED), otherwise portrait is requested again.
        if (ViewUtils.isSupportLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 设置标题栏
     *
     * @param actionBar toolbar
     */
    @Override
    public void setActionBar(Toolbar actionBar) {
        super.setActionBar(actionBar);
        // super.setActionBar must run first so that getActionBar returns the bar built from this
        // toolbar before it is configured.
        ViewUtils.configHwToolbar(getActionBar(), actionBar);
    }

    /**
     * 改变语言的种类
     *
     */
    private void changeLanguage() {
        SharedPreferences preferences = getSharedPreferences("languageConfig", MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        String language = preferences.getString("langCode", "");
        String country = preferences.getString("countryCode", "");
        // Both codes are required; if either is missing or empty, for example langCode "en" with
        // no countryCode, the current locale is left unchanged.
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
            LanguageUtil.changeLanguage(this, language, country, null);
        }
    }
    /**
     * 功    能：透明的不用设置竖屏
     *
     */
    private boolean isTranslucent() {
        boolean isTranslucent;
        TypedArray typedArray = getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowIsTranslucent});
        isTranslucent = typedArray.getBoolean(0, false);
        // The value is read before recycling because the TypedArray must not be used after
        // recycle().
        typedArray.recycle();
        return isTranslucent;
    }
}
