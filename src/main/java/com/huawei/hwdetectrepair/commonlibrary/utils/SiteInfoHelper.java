package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Tells the country the device is used in: the SIM's country, else the locale's.
 */
public class SiteInfoHelper {
    private final Context mContext;

    public SiteInfoHelper(Context context) {
        mContext = context;
    }

    /**
     * The upper-case two-letter country code, or "" when none is known.
     */
    public String getCountryCode() {
        String country = null;
        Object service = mContext == null ? null : mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (service instanceof TelephonyManager) {
            country = ((TelephonyManager) service).getSimCountryIso();
        }
        // Empty covers both no SIM and a SIM that reports no country.
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.ENGLISH fixes the case mapping; under a Turkish default locale, 'i' would not
        // become 'I'.
        return country == null ? "" : country.toUpperCase(Locale.ENGLISH);
    }
}
