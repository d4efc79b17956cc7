/*
 * Switches an app context to a chosen locale or back to the system locale. changeLanguage and
 * resetDefaultLanguage both write the locale into the context's Resources configuration, apply it
 * with updateConfiguration and return a new context from createConfigurationContext. On API 24 and
 * later they also replace the process-wide default LocaleList. getLanguage reads
 * Locale.getDefault.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

/**
 * LanguageUtil
 */
public class LanguageUtil {
    private static final String CONNECTION_SYMBOL = "-";
    private static final String UNDERLINE = "_";

    private LanguageUtil() {
    }

    /**
     * changeLanguage
     *
     * @param context 上下文
     * @param lang    语言
     * @param country 国家
     * @param config  配置信息
     * @return 上下文
     */
    public static Context changeLanguage(Context context, String lang, String country, Configuration config) {
        if (TextUtils.isEmpty(lang)) {
            return context;
        }
        // "zh-CN" gives language zh and country CN. A bare "en" takes the country argument, so
        // with "US" it gives en_US. A lang made only of hyphens splits to an empty array, and the
        // context comes back unchanged.
        String[] languageAndCountSplit = lang.split(CONNECTION_SYMBOL);
        if (languageAndCountSplit.length > 0) {
            Locale locale = new Locale(languageAndCountSplit[0],
                languageAndCountSplit.length > 1 ? languageAndCountSplit[1] : country);
            Context configurationContext = context;
            Resources resources = configurationContext.getResources();
            Configuration configurationChange = resources.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                configurationChange.setLocales(localeList);
            } else {
                configurationChange.setLocale(locale);
            }
            if (config != null) { // keep the orientation of the given configuration
                configurationChange.orientation = config.orientation;
            }
            // updateConfiguration alters the existing resources as well, while the returned
            // context carries the new configuration for callers.
            resources.updateConfiguration(configurationChange, resources.getDisplayMetrics());
            configurationContext = context.createConfigurationContext(configurationChange);
            return configurationContext;
        }
        return context;
    }

    /**
     * 获取当前语言
     *
     * @return String 语言
     */
    public static String getLanguage() {
        // An en-US default gives "en_US"; a locale with no country gives "en_".
        return Locale.getDefault().getLanguage() + UNDERLINE + Locale.getDefault().getCountry();
    }

    /**
     * 重置程序语言为系统语言
     *
     * @param context 上下文
     * @return 上下文
     */
    public static Context resetDefaultLanguage(Context context) {
        // The locale comes from the system resources, not from the app's own configuration, so an
        // earlier changeLanguage is undone. No orientation is carried over here, unlike
        // changeLanguage.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        Context changContext = context;
        Resources resources = changContext.getResources();
        Configuration configurationChange = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configurationChange.setLocales(localeList);
        } else {
            configurationChange.setLocale(locale);
        }
        resources.updateConfiguration(configurationChange, resources.getDisplayMetrics());
        changContext = context.createConfigurationContext(configurationChange);
        return changContext;
    }
}
