/*
 * Applies a configured language and country to the app through LanguageUtil, then stores both
 * codes under "langCode" and "countryCode" in the private "languageConfig" preferences.
 */
package com.huawei.hwdetectrepair.support.preprogress;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.utils.LanguageUtil;

// This class is used for change language.
public class LanguageProcess implements Preprogress {
    private Context mContext;

    private String mLanguage;

    private String mCountry;

    public LanguageProcess(Context context, String language, String country){
        mLanguage = language;
        mCountry = country;
        mContext = context;
    }

    @Override
    public void doProcess() {
        SharedPreferences sp = mContext.getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Both codes are required; if either is null or empty, nothing is changed or stored, and
        // the editor obtained above is left uncommitted.
        if (TextUtils.isEmpty(mLanguage) || TextUtils.isEmpty(mCountry)) {
            return;
        }
        LanguageUtil.changeLanguage(mContext, mLanguage, mCountry, null);
        editor.putString("langCode", mLanguage);
        editor.putString("countryCode", mCountry);
        editor.commit();
    }
}
