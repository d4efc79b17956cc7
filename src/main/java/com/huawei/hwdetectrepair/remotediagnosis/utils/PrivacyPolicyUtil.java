package com.huawei.hwdetectrepair.remotediagnosis.utils;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.AndroidUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryPrivacyRecord;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PrivacySpUtils;

import java.lang.reflect.InvocationTargetException;

/**
 * The privacy statement and user agreement: which style of consent the area shows, recording the
 * user's answer, and the start-up guide (first boot) mode in which the system bars are locked.
 */
public class PrivacyPolicyUtil {
    private static final String TAG = "PrivacyPolicyUtil";

    private static final String HONG_KONG_COMPANY = "Hong Kong";

    private static final String STATUS_BAR_SERVICE = "statusbar";

    private static final String METHOD_DISABLE = "disable";

    /**
     * StatusBarManager.DISABLE_EXPAND: the status bar cannot be pulled down.
     */
    private static final int DISABLE_EXPAND = 0x00010000;

    private static final int DISABLE_NONE = 0;

    private final Context mContext;

    private final PrivacySpUtils mPrivacySpUtils;

    public PrivacyPolicyUtil(Context context) {
        mContext = context;
        mPrivacySpUtils = new PrivacySpUtils(context);
    }

    /**
     * Whether the phone is sold in the China area.
     *
     * @return true in the China area
     */
    public static boolean isChinaArea() {
        return HtmlUtils.isChinaArea();
    }

    /**
     * Whether the Hong Kong consent dialog applies.
     *
     * @return true when the privacy company of the country is the Hong Kong one
     */
    public boolean honKongStyle() {
        CountryPrivacyRecord record = CountryUtils.getCountryPrivacy(mContext);
        // A missing record or company counts as not Hong Kong. The match is on a substring, so any
        // company name containing "Hong Kong" counts.
        return record != null && record.getCompany() != null && record.getCompany().contains(HONG_KONG_COMPANY);
    }

    /**
     * Whether the two-step global (Europe) consent dialog applies.
     *
     * @return true outside the China area and Hong Kong
     */
    public boolean europeStyle() {
        // This is the fallback style for every area that is neither China nor Hong Kong.
        return !isChinaArea() && !honKongStyle();
    }

    /**
     * Records that the user agreed to the privacy statement and the user agreement.
     */
    public void agreeTerms() {
        mPrivacySpUtils.setAgree(true);
        mPrivacySpUtils.putAgreement(PrivacySpUtils.PRIVACY_STATEMENT, PrivacySpUtils.PRIVACY_LOCAL_VERSION);
        mPrivacySpUtils.putAgreement(PrivacySpUtils.USER_AGREEMENT, PrivacySpUtils.USER_AGREEMENT_LOCAL_VERSION);
        // One time is read and stored for both entries, so the two agreements always carry the
        // same stamp.
        String time = mPrivacySpUtils.getTime();
        mPrivacySpUtils.putAgreementTime(PrivacySpUtils.PRIVACY_STATEMENT_TIME, time);
        mPrivacySpUtils.putAgreementTime(PrivacySpUtils.USER_AGREEMENT_TIME, time);
        mPrivacySpUtils.putAgreementAppVersion(PrivacySpUtils.APP_VERSION, AndroidUtils.getAppVersion());
    }

    /**
     * Records that the user refused, or withdrew, the consent.
     */
    public void disagreeTerms() {
        mPrivacySpUtils.setAgree(false);
        // As in agreeTerms, one time stamps both refusals.
        String time = mPrivacySpUtils.getTime();
        mPrivacySpUtils.putAgreementTime(PrivacySpUtils.DISAGREE_PRIVACY_STATEMENT_TIME, time);
        mPrivacySpUtils.putAgreementTime(PrivacySpUtils.DISAGREE_USER_AGREEMENT_TIME, time);
    }

    /**
     * Whether the device is still in its first-boot setup.
     *
     * @param context the context
     * @return true while the device is not provisioned
     */
    public boolean isStartupGuideMode(Context context) {
        // A null context falls back to the one given at construction.
        Context ctx = context == null ? mContext : context;
        // The default of 1 makes a missing setting count as provisioned, so guide mode is reported
        // only when the setting is explicitly 0.
        return Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1) == 0;
    }

    /**
     * Stops the status bar from being pulled down.
     *
     * @param context the context
     */
    public void disableStatusBar(Context context) {
        setStatusBar(context, DISABLE_EXPAND);
    }

    /**
     * Lets the status bar be pulled down again.
     *
     * @param context the context
     */
    public void enableStatusBar(Context context) {
        setStatusBar(context, DISABLE_NONE);
    }

    /**
     * Hides the status and navigation bars of the window.
     *
     * @param window the window
     */
    public void hideSystemBars(Window window) {
        if (window == null) {
            return;
        }
        // Immersive sticky lets a swipe show the bars for a moment, after which they hide again
        // without the window being told.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Each call passes the whole flag set, so DISABLE_NONE lifts what DISABLE_EXPAND set. The
     * disable method is reached by reflection; on failure it is logged and the bar stays as it
     * was.
     */
    private void setStatusBar(Context context, int flags) {
        Context ctx = context == null ? mContext : context;
        Object statusBar = ctx.getSystemService(STATUS_BAR_SERVICE);
        // Without the service nothing is changed.
        if (statusBar == null) {
            return;
        }
        try {
            statusBar.getClass().getMethod(METHOD_DISABLE, int.class).invoke(statusBar, flags);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
            | SecurityException e) {
            Log.e(TAG, "set status bar failed");
        }
    }
}
