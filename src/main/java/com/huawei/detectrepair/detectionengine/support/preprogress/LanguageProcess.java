/*
 * Applies a language and country pair to the app and saves it, as the Preprogress step that
 * ProcessFactory builds when its JSON holds both values. The constructor only stores the values,
 * and doProcess does the work.
 */
package com.huawei.detectrepair.detectionengine.support.preprogress;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.utils.LanguageUtil;

/**
 * the language process
 *
 */
public class LanguageProcess implements Preprogress {
    private String mCountry;
    private String mLanguage;
    private Context mContext;

    public LanguageProcess(Context context, String language, String country) {
        mLanguage = language;
        mCountry = country;
        mContext = context;
    }

    @Override
    public void doProcess() {
        SharedPreferences prefs = mContext.getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor mSpEditor = prefs.edit();
        // Both values must be non-empty. Otherwise nothing is applied or saved, though a
        // preferences editor is still obtained.
        if (!TextUtils.isEmpty(mLanguage) && !TextUtils.isEmpty(mCountry)) {
            // apply the locale and remember it
            LanguageUtil.changeLanguage(mContext, mLanguage, mCountry, null);
            // The pair is stored in the private languageConfig preferences. commit writes
            // synchronously, so the values are on disk before doProcess returns.
            mSpEditor.putString("langCode", mLanguage);
            mSpEditor.putString("countryCode", mCountry);
            mSpEditor.commit();
        }
    }
}
