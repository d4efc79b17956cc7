/*
 * Finds localized privacy-policy and user-terms HTML pages under the app's html/ asset folder,
 * reads them with style blocks removed, and derives consumer-site URLs and site codes from the
 * device locale and system properties. The public getAssetPath and getFilePath read
 * Locale.getDefault, remap the country, probe folders through isFileExist, and fall back step by
 * step toward English or a default file. Every getAssetFolderName call overwrites the static
 * sLocaleConfig that getLocaleConfig returns, so that value follows the last folder lookup. The
 * link helpers open http, https and mailto links through an ACTION_VIEW intent aimed at a
 * preferred browser or email package when one is enabled.
 */
package com.huawei.hwdetectrepair.remotediagnosis.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.UrlConfigUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class HtmlUtils {
    private static final String FILE_SEPARATOR = "/";

    private static final String LANGUAGE_SEPARATOR = "-";

    private static final String STYLE_END = "</style";

    private static final String STYLE_START = "<style";

    private static final String COUNTRY_EQUAL_CN = "country=CN";

    private static final String COUNTRY_EQUAL = "country=";

    private static final String LANGUAGE_EQUAL_ZH_HANS_CN = "language=zh_Hans_CN";

    private static final String LANGUAGE_EQUAL = "language=";

    private static final String COUNTRY_MY_ZG = "my_zg";

    private static final String COUNTRY_EN_UK = "en_uk";

    private static final String COUNTRY_MY = "my";

    private static final String COUNTRY_ES = "ES";

    private static final String COUNTRY_GQ = "GQ";

    private static final String COUNTRY_BR = "BR";

    private static final String COUNTRY_US = "US";

    private static final String STRING_PH = "PH";

    private static final String COUNTRY_PT = "PT";

    /**
     * Type value that getFilePath rejects; 1 selects the privacy policy and any other value the
     * user terms.
     */
    private static final int DEFAULT_TYPE = -1;

    private static final String ENCODE_UTF8 = "utf-8";

    private static final int NUM_ZERO = 0;

    /**
     * Character buffer size handed to the BufferedReader in getStringFromHtmlFile.
     */
    private static final int READ_LINE_SIZE = 2048;

    private static final String STRING_EMPTY = "";

    private static final String STRING_GLOBAL_PRIVACY = "privacy_global/";

    private static final String STRING_GLOBAL_TERMS = "terms_global/";

    private static final String STRING_HTML = "html/";

    private static final String LANGUAGE_ZH_HANS = "zh-Hans";

    private static final String TAG = "PrivacyPolicyActivity_HtmlUtils";

    /**
     * Initial StringBuilder capacity for the page text; the builder grows past it as needed.
     */
    private static final int TEXT_STRING_BUFFER_DEFAULT_SIZE = 500;

    private static final String SEPARATOR = "_";

    private static final String LANGUAGE_ZH_HANT = "zh-Hant";

    private static final String COUNTRY_ZH_HANT_HK = "zh-Hant-HK";

    private static final String COUNTRY_ZH_HANT_MO = "zh-Hant-MO";

    private static final String STRING_PRIVACY = "privacy/";

    private static final String STRING_TERMS = "terms/";

    private static final String FILE_NAME_TERMS = "privacy_user_policy";

    private static final String FILE_NAME_PRIVACY = "privacy_policy";

    /**
     * Joins a folder and a file name with no separator, so the folder part must already end with a
     * slash, as the html/... folder names here do.
     */
    private static final String FILE_TEMPLATE_PATH = "%s%s";

    private static final String FILE_TEMPLATE_DEFAULT = "%s.html";

    /**
     * Builds names such as privacy_policy-en-gb.html from a base name and a language tag.
     */
    private static final String FILE_TEMPLATE = "%s-%s.html";

    /**
     * System property whose value is a tag like zh-Hans-CN or zh-Hant-HK; read to tell Chinese
     * scripts and regions apart.
     */
    private static final String SYS_LOCAL_PROP_KEY = "persist.sys.locale";

    private static final String REGION_CN = "CN";

    private static final String REGION_HK = "HK";

    private static final String REGION_MO = "MO";

    private static final String REGION_TW = "TW";

    private static final String RO_BUILD_CHARACTERISTICS = "ro.build.characteristics";

    private static final String RO_CONFIG_HW_OPTB = "ro.config.hw_optb";

    private static final String TABLET = "tablet";

    private static final String STRING_ZERO = "0";

    private static final String ENCODE_CHINA_AREA = "156";

    private static final String COUNTRY_QAAG = "qaag";

    private static final String COUNTRY_LEVANT = "levant";

    private static final String COUNTRY_LOWERCASE_EN_US = "en-us";

    private static final String COUNTRY_LOWERCASE_US = "us";

    private static final String COUNTRY_LOWERCASE_EN_GB = "en-gb";

    private static final String COUNTRY_LOWERCASE_GB = "gb";

    private static final String COUNTRY_LOWERCASE_UK = "uk";

    private static final String COUNTRY_LOWERCASE_EN = "en";

    private static final String COUNTRY_LOWERCASE_ES_US = "es-us";

    private static final String COUNTRY_LOWERCASE_MM = "mm";

    private static final String COUNTRY_LOWERCASE_ZG = "zg";

    private static final String COUNTRY_LOWERCASE_BR = "br";

    private static final String COUNTRY_LOWERCASE_PT_BR = "pt-br";

    private static final String COUNTRY_LOWERCASE_MY = "my";

    private static final String COUNTRY_LOWERCASE_MY_MM = "my-mm";

    private static final String COUNTRY_LOWERCASE_MY_ZG = "my-zg";

    private static final String COUNTRY_LOWERCASE_CA = "ca";

    private static final String COUNTRY_LOWERCASE_BE = "be";

    private static final String COUNTRY_LOWERCASE_CH = "ch";

    private static final String COUNTRY_LOWERCASE_SA = "sa";

    private static final String COUNTRY_LOWERCASE_AE = "ae";

    private static final String COUNTRY_LOWERCASE_KW = "kw";

    private static final String COUNTRY_LOWERCASE_AR = "ar";

    private static final String COUNTRY_LOWERCASE_ET = "et";

    private static final String COUNTRY_LOWERCASE_LATIN = "latin";

    private static final String COUNTRY_LOWERCASE_ES = "es";

    private static final String COUNTRY_LOWERCASE_PT = "pt";

    private static final String COUNTRY_LOWERCASE_FR = "fr";

    private static final String COUNTRY_LOWERCASE_ZH = "zh";

    private static final String COUNTRY_ZH_HANS = "zh-Hans";

    private static final String HTTP = "http";

    private static final String HTTPS = "https";

    private static final String MAILTO = "mailto";

    private static final String ANDROID_BROWSER_PACKAGE_NAME = "com.android.browser";

    private static final String HUAWEI_BROWSER_PACKAGE_NAME = "com.huawei.browser";

    private static final String COM_ANDROID_EMAIL = "com.android.email";

    private static final String COM_HUAWEI_EMAIL = "com.huawei.email";

    /**
     * Written by the private constructor and by every getAssetFolderName call; getLocaleConfig
     * hands out whatever was stored last.
     */
    private static Locale sLocaleConfig;

    private HtmlUtils() {
        sLocaleConfig = Locale.getDefault();
    }

    /**
     * get Locale Config.
     *
     * @return Locale Config
     */
    public static Locale getLocaleConfig() {
        // A single getAssetPath run can call getAssetFolderName up to four times and the last call
        // wins, so after a fallback to the plain language or to English the stored Locale has an
        // empty country.
        return sLocaleConfig;
    }

    /**
     * get the asset path information.
     *
     * @param context      context
     * @param fileName     fileName
     * @param isNeedAppend isNeedAppend
     * @return assetPath
     */
    public static String getAssetPath(Context context, String fileName, boolean isNeedAppend) {
        // A null context or an empty name yields an empty string rather than a path.
        if (context == null || TextUtils.isEmpty(fileName)) {
            return "";
        }
        AssetManager assetManager = context.getAssets();
        return getAssetPath(assetManager, fileName, isNeedAppend);
    }

    private static String getAssetPath(AssetManager assetManager, String fileName, boolean isNeedAppend) {
        // Both codes are lowercased with the English locale so comparisons and folder names don't
        // depend on the device's own case rules.
        final String assetLang = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String assetCountry = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        // For zh the country is replaced by HK, CN or TW from persist.sys.locale; other languages
        // keep the device country, e.g. fr with ca stays ca.
        String originCountry = getCountryInfo(assetLang, assetCountry);
        // This first probe uses the country before the es and pt remaps below; if a remap changes
        // it, the probe is repeated and this result is replaced.
        String assetPath = getAssetFolderName(assetManager, assetLang, originCountry, fileName);
        // Spanish and Portuguese are mapped to the countries that have their own folders
        if ("es".equals(assetLang)) {
            // Trace: es with country gq or ph becomes ES, any other es country becomes US, so
            // es_mx is next probed as the folder es_us.
            if (COUNTRY_GQ.equalsIgnoreCase(originCountry) || STRING_PH.equalsIgnoreCase(originCountry)) {
                originCountry = COUNTRY_ES;
            } else {
                originCountry = COUNTRY_US;
            }
        } else if ("pt".equals(assetLang) && !COUNTRY_BR.equalsIgnoreCase(originCountry)) {
            // pt with any country but BR becomes PT, e.g. pt_ao is probed as pt_pt, while pt_br
            // keeps br.
            originCountry = COUNTRY_PT;
        } else {
            Log.i(TAG, "not transaction");
        }
        // Case-insensitive because assetCountry is lowercase while remapped values such as US and
        // HK are uppercase; when they match, the first probe already covered this folder.
        if (!assetCountry.equalsIgnoreCase(originCountry)) {
            assetPath = getAssetFolderName(assetManager, assetLang, originCountry, fileName);
        }
        // 校验失败后如果有国家，就取纯语言
        if (TextUtils.isEmpty(assetPath) && !TextUtils.isEmpty(originCountry)) {
            // An empty country makes getAssetFolderName probe only the plain language folder, e.g.
            // de instead of de_at.
            assetPath = getAssetFolderName(assetManager, assetLang, "", fileName);
        }
        // 国家、语言都校验失败后就取英语
        if (TextUtils.isEmpty(assetPath)) {
            // If even html/en lacks the file, assetPath stays empty and the returned path has an
            // empty folder segment, such as html//name.
            assetPath = getAssetFolderName(assetManager, "en", "", fileName);
        }
        // 对缅甸语适配
        assetPath = adapterBurmese(assetPath, assetLang);
        // isNeedAppend picks between an asset-relative path and a path under the configured URL.
        return getAssetPath(isNeedAppend, assetPath, fileName);
    }

    /**
     * get File Path.
     *
     * @param context The Context
     * @param type    the type of the file
     * @return fileName of file
     */
    public static String getFilePath(Context context, int type) {
        // DEFAULT_TYPE and a null context both give an empty path.
        if (NullUtil.isNull(context) || type == DEFAULT_TYPE) {
            Log.w(TAG, "invalid input");
            return "";
        }
        // type 1 is the privacy policy, any other type the user terms
        String fileName = FILE_NAME_PRIVACY;
        if (type != 1) {
            fileName = FILE_NAME_TERMS;
        }
        // The folder choice reads PrivacyPolicyUtil.isChinaArea, not this class's isChinaArea,
        // which checks a system property.
        String privacyDirName = STRING_HTML + STRING_PRIVACY;
        if (!PrivacyPolicyUtil.isChinaArea()) {
            privacyDirName = STRING_HTML + STRING_GLOBAL_PRIVACY;
        }
        String termsDirName = STRING_HTML + STRING_TERMS;
        if (!PrivacyPolicyUtil.isChinaArea()) {
            termsDirName = STRING_HTML + STRING_GLOBAL_TERMS;
        }
        String directDir = privacyDirName;
        if (type != 1) {
            directDir = termsDirName;
        }

        String assetLang = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String assetCountry = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        // For zh the language part of the file name becomes the lowercased region, e.g. zh with
        // persist.sys.locale zh-Hant-HK gives hk, so the file is privacy_policy-hk.html.
        String region = getRegion(assetLang, assetCountry).toLowerCase(Locale.ENGLISH);
        if (COUNTRY_LOWERCASE_ZH.equals(assetLang)) {
            assetLang = region;
        }
        if (!PrivacyPolicyUtil.isChinaArea()) {
            // Outside China only the six language-country pairs in checkFileName keep their
            // country, e.g. en with gb gives en-gb while de with at gives de.
            assetLang = checkFileName(assetLang, assetCountry).toLowerCase(Locale.ENGLISH);
        }
        // Example: global area, type 1, en_GB gives privacy_policy-en-gb.html.
        String filePath = String.format(Locale.ENGLISH, FILE_TEMPLATE, fileName, assetLang);
        AssetManager assetManager = context.getAssets();
        String privacyFolder = PrivacyPolicyUtil.isChinaArea() ? STRING_PRIVACY : STRING_GLOBAL_PRIVACY;
        String termsFolder = PrivacyPolicyUtil.isChinaArea() ? STRING_TERMS : STRING_GLOBAL_TERMS;
        // split keeps the folder name before the trailing slash, e.g. privacy_global, because
        // isFileExist adds html/ itself.
        String firstDir = (type != 1 ? termsFolder : privacyFolder).split(FILE_SEPARATOR)[0];
        // if the folder does not contain the specific file, fall back to the english or the default page
        if (!isFileExist(assetManager, firstDir, filePath)) {
            // Trace: in China with zh-Hans, assetLang is cn by now, so a missing
            // privacy_policy-cn.html falls back to privacy_policy-en.html; outside China the
            // fallback is privacy_policy.html or privacy_user_policy.html. The fallback file is
            // not checked for existence.
            if (PrivacyPolicyUtil.isChinaArea() && !COUNTRY_LOWERCASE_ZH.equals(assetLang)) {
                filePath = String.format(Locale.ENGLISH, FILE_TEMPLATE, fileName, COUNTRY_LOWERCASE_EN);
            } else {
                filePath = String.format(Locale.ENGLISH, FILE_TEMPLATE_DEFAULT, fileName);
            }
        }
        // directDir already ends with a slash, giving e.g.
        // html/privacy_global/privacy_policy-en-gb.html.
        return String.format(Locale.ENGLISH, FILE_TEMPLATE_PATH, directDir, filePath);
    }

    /**
     * getRegion.
     *
     * @param assetLang    language
     * @param assetCountry country
     * @return Locale of region
     */
    public static String getRegion(String assetLang, String assetCountry) {
        // A null in either argument falls back to the default locale's lowercased country,
        // ignoring the other argument.
        if (assetLang == null || assetCountry == null) {
            return Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        }
        if (COUNTRY_LOWERCASE_ZH.equals(assetLang)) {
            // The property wins over the passed country; only when it starts with neither zh-Hant
            // nor zh-Hans is the country code itself mapped.
            String sysLocale = SystemPropertiesEx.get(SYS_LOCAL_PROP_KEY, "");
            if (sysLocale.startsWith(LANGUAGE_ZH_HANT)) {
                if (sysLocale.startsWith(COUNTRY_ZH_HANT_HK) || sysLocale.startsWith(COUNTRY_ZH_HANT_MO)) {
                    assetCountry = REGION_HK;
                } else {
                    assetCountry = REGION_TW;
                }
            } else if (sysLocale.startsWith(LANGUAGE_ZH_HANS)) {
                assetCountry = REGION_CN;
            } else if (assetCountry.equalsIgnoreCase(REGION_HK) || assetCountry.equalsIgnoreCase(REGION_MO)) {
                assetCountry = REGION_HK;
            } else if (assetCountry.equalsIgnoreCase(REGION_TW)) {
                assetCountry = REGION_TW;
            } else {
                assetCountry = REGION_CN;
            }
        }
        // Non-zh languages get the country back unchanged, in the case it was passed.
        return assetCountry;
    }

    /**
     * Only six language-country pairs produce a compound tag; every other pair yields the language
     * alone, e.g. fr with fr gives fr.
     */
    private static String checkFileName(String lowerCaseLang, String lowerCaseCountry) {
        String resCountry = lowerCaseLang;
        if (COUNTRY_LOWERCASE_EN.equals(lowerCaseLang) && COUNTRY_LOWERCASE_GB.equals(lowerCaseCountry)) {
            resCountry = COUNTRY_LOWERCASE_EN_GB;
        } else if (COUNTRY_LOWERCASE_EN.equals(lowerCaseLang) && COUNTRY_LOWERCASE_US.equals(lowerCaseCountry)) {
            resCountry = COUNTRY_LOWERCASE_EN_US;
        } else if (COUNTRY_LOWERCASE_ES.equals(lowerCaseLang) && COUNTRY_LOWERCASE_US.equals(lowerCaseCountry)) {
            resCountry = COUNTRY_LOWERCASE_ES_US;
        } else if (COUNTRY_LOWERCASE_MY.equals(lowerCaseLang) && COUNTRY_LOWERCASE_MM.equals(lowerCaseCountry)) {
            resCountry = COUNTRY_LOWERCASE_MY_MM;
        } else if (COUNTRY_LOWERCASE_MY.equals(lowerCaseLang) && COUNTRY_LOWERCASE_ZG.equals(lowerCaseCountry)) {
            resCountry = COUNTRY_LOWERCASE_MY_ZG;
        } else if (COUNTRY_LOWERCASE_PT.equals(lowerCaseLang) && COUNTRY_LOWERCASE_BR.equals(lowerCaseCountry)) {
            resCountry = COUNTRY_LOWERCASE_PT_BR;
        }
        return resCountry;
    }

    /**
     * Unlike getRegion, for zh any persist.sys.locale value starting with neither zh-Hant-HK,
     * zh-Hant-MO nor zh-Hans, an empty one included, gives TW, and the passed country is never
     * consulted.
     */
    private static String getCountryInfo(String assetLang, String originCountry) {
        if (assetLang == null || originCountry == null) {
            return Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        }

        if (COUNTRY_LOWERCASE_ZH.equals(assetLang)) {
            String sysLocale = SystemPropertiesEx.get(SYS_LOCAL_PROP_KEY, "");
            if (sysLocale.startsWith(COUNTRY_ZH_HANT_HK) || sysLocale.startsWith(COUNTRY_ZH_HANT_MO)) {
                originCountry = REGION_HK;
            } else if (sysLocale.startsWith(LANGUAGE_ZH_HANS)) {
                originCountry = REGION_CN;
            } else {
                originCountry = REGION_TW;
            }
        }
        return originCountry;
    }

    /**
     * Receives the chosen folder name and returns it unchanged unless the default locale's script
     * is qaag.
     */
    private static String adapterBurmese(String originCountry, String assetLang) {
        String resCountry = originCountry;
        Locale adapterCountry = Locale.getDefault();
        // getScript returns an empty string when no script is set, so the qaag check fails there.
        String script = adapterCountry.getScript().toLowerCase(Locale.ENGLISH);
        if (COUNTRY_QAAG.equals(script)) {
            // The two checks are independent; the language alone decides which replacement
            // applies.
            if (COUNTRY_MY.equals(assetLang)) {
                resCountry = COUNTRY_MY_ZG;
            }
            if (COUNTRY_LOWERCASE_EN.equals(assetLang)) {
                resCountry = COUNTRY_EN_UK;
            }
        }
        return resCountry;
    }

    /**
     * Probes html/<lang>_<country> first, then html/<lang>, and returns the matching folder name
     * or an empty string. Example: es and US probe es_us, then es.
     */
    public static String getAssetFolderName(
            AssetManager assetManager, String assetLang, String originCountry, String fileName) {
        String assetPath = STRING_EMPTY;
        String assetLangPath = assetLang;
        // An empty or null country leaves the plain language as the only candidate, and the
        // else-if below is skipped because both names are then equal.
        if (!TextUtils.isEmpty(originCountry)) {
            assetLangPath += SEPARATOR + originCountry.toLowerCase(Locale.ENGLISH);
        }

        if (isFileExist(assetManager, assetLangPath, fileName)) {
            assetPath = assetLangPath;
        } else if (!assetLang.equalsIgnoreCase(assetLangPath) && isFileExist(assetManager, assetLang, fileName)) {
            // the language and country folder lacks the file, fall back to the plain language folder
            assetPath = assetLang;
        } else {
            Log.i(TAG, "not transaction");
        }
        // Runs whether or not a folder matched, so getLocaleConfig reflects the last probe
        // attempted, not the last success.
        sLocaleConfig = new Locale(assetLang, originCountry);
        return assetPath;
    }

    /**
     * Example: assetPath en and name terms.html give html/en/terms.html; with isNeedAppend the
     * html/ prefix is replaced by the configured assetPath URL followed by en/terms.html.
     */
    private static String getAssetPath(boolean isNeedAppend, String assetPath, String fileName) {
        String urlConfig = UrlConfigUtils.getUrlFromAssetsByKey("assetPath");
        String filePath = STRING_HTML + assetPath + FILE_SEPARATOR + fileName;
        if (isNeedAppend) {
            // With no URL configured the appended form is an empty string rather than the asset
            // path.
            filePath = STRING_EMPTY;
            if (!TextUtils.isEmpty(urlConfig)) {
                filePath = urlConfig + assetPath + FILE_SEPARATOR + fileName;
            }
        }
        return filePath;
    }

    /**
     * Check whether a file exists in an html asset folder.
     *
     * @param assetManager AssetManager
     * @param assetsLang   assetsLang
     * @param fileName     fileName
     * @return is exit
     */
    public static boolean isFileExist(AssetManager assetManager, String assetsLang, String fileName) {
        // Any null or empty argument counts as absent without touching the asset manager.
        if (assetManager == null || TextUtils.isEmpty(assetsLang) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        try {
            // Lists the direct entries of the folder and compares names exactly and
            // case-sensitively, so only a file straight inside html/<folder> counts.
            String[] files = assetManager.list(STRING_HTML + assetsLang);
            for (String str : files) {
                if (fileName.equals(str)) {
                    return true;
                }
            }
        } catch (IOException ex) {
            // A listing failure is treated like a missing file, which sends callers to their next
            // fallback.
            Log.e(TAG, "isFileExist IOException");
            return false;
        }
        return false;
    }

    /**
     * Get html file content.
     *
     * @param context      Context
     * @param assetFileUrl assetFileUrl
     * @return html file content
     */
    public static String getStringFromHtmlFile(Context context, String assetFileUrl) {
        // Null arguments give an empty string, as do a missing asset and a read error below, so
        // callers can't tell these cases apart.
        if (context == null || assetFileUrl == null) {
            return "";
        }
        String readLine;
        String result = "";
        InputStream htmlInputStream = null;
        InputStreamReader htmlInputStreamReader = null;
        BufferedReader htmlBufferedReader = null;
        try {
            htmlInputStream = context.getAssets().open(assetFileUrl);
            htmlInputStreamReader = new InputStreamReader(htmlInputStream, ENCODE_UTF8);
            htmlBufferedReader = new BufferedReader(htmlInputStreamReader, READ_LINE_SIZE);
            // The flag stays false from a line containing "<style" through the line containing
            // "</style", so the whole style block is dropped, a line holding both tags included.
            // Each kept line is re-terminated with the platform line separator.
            StringBuilder text = new StringBuilder(TEXT_STRING_BUFFER_DEFAULT_SIZE);
            boolean effectCurrentLine = true;
            // Trace for the lines <p>, <style>, a{}, </style>, <b>: the second sets the flag
            // false, the third is skipped, the fourth is skipped and resets the flag, the fifth is
            // kept, giving <p> and <b> each followed by a separator.
            while ((readLine = htmlBufferedReader.readLine()) != null) {
                // lines from an opening style tag up to its closing tag are left out
                boolean isStyleEnd = readLine.contains(STYLE_END);
                if (readLine.contains(STYLE_START)) {
                    effectCurrentLine = false;
                }
                if (effectCurrentLine) {
                    text.append(readLine).append(System.lineSeparator());
                }
                if (isStyleEnd) {
                    effectCurrentLine = true;
                }
            }
            // Only reached when the whole file was read; a failure midway leaves result empty and
            // discards lines already gathered.
            result = text.toString();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "No such file, please check!");
        } catch (IOException ex) {
            Log.e(TAG, "Exception");
        } finally {
            // Closed from the outermost wrapper first down to the raw asset stream.
            FileUtils.closeFileStreamNotThrow(htmlBufferedReader);
            FileUtils.closeFileStreamNotThrow(htmlInputStreamReader);
            FileUtils.closeFileStreamNotThrow(htmlInputStream);
        }
        return result;
    }

    /**
     * Replace a url span with a clickable span and optionally make the link bold.
     * set the linkClickable true is mean to use the third party software, like email or browser
     *
     * @param spannableStringBuilder SpannableStringBuilder
     * @param urlSpan                URLSpan
     * @param isClickable            boolean
     * @param isHintColor            isHintColor
     */
    private static void setLinkClickable(
            SpannableStringBuilder spannableStringBuilder, URLSpan urlSpan, boolean isClickable, boolean isHintColor) {
        int linkStart = spannableStringBuilder.getSpanStart(urlSpan);
        int linkEnd = spannableStringBuilder.getSpanEnd(urlSpan);
        int linkFlags = spannableStringBuilder.getSpanFlags(urlSpan);
        if (urlSpan != null && urlSpan.getURL() != null) {
            final Uri uri = Uri.parse(urlSpan.getURL());
            final boolean linkClickable = isClickable;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startApp(linkClickable, widget, uri);
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    // Underline is turned off after the default drawing has applied link colour
                    // and underline.
                    textPaint.setUnderlineText(false);
                }
            };
            // The clickable span takes the URL span's own range and flags, so it covers exactly
            // the linked text; the URLSpan itself stays attached.
            spannableStringBuilder.setSpan(clickableSpan, linkStart, linkEnd, linkFlags);
        }
        if (isHintColor) {
            StyleSpan spanBold = new StyleSpan(Typeface.BOLD);
            // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted right at the end of the link inherit
            // the bold style.
            spannableStringBuilder.setSpan(spanBold, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Open the uri with the default app when the link is clickable.
     *
     * @param isLinkClickable isLinkClickable
     * @param widget widget
     * @param uri uri
     */
    private static void startApp(final boolean isLinkClickable, View widget, Uri uri) {
        // With isLinkClickable false the click does nothing.
        if (isLinkClickable) {
            startDefaultApp(widget, uri);
        }
    }

    private static void startDefaultApp(View widget, Uri uri) {
        // if linkable,use the third party software to open
        Context context = widget.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // For http and https the browser package is pinned only if enabled; otherwise the intent
        // stays implicit and the system picks a handler.
        if (TextUtils.equals(HTTP, uri.getScheme()) || TextUtils.equals(HTTPS, uri.getScheme())) {
            String appPackage = getDefaultBrowserApp(context);
            // preference default browser
            if (isPackageEnabled(context, appPackage)) {
                intent.setPackage(appPackage);
            }
        }
        // mailto prefers COM_ANDROID_EMAIL, then COM_HUAWEI_EMAIL; with neither enabled the intent
        // stays implicit.
        if (TextUtils.equals(MAILTO, uri.getScheme())) {
            // preference android email
            if (isPackageEnabled(context, COM_ANDROID_EMAIL)) {
                intent.setPackage(COM_ANDROID_EMAIL);
            } else {
                // if the android email package not exist, take the vendor email package name
                if (isPackageEnabled(context, COM_HUAWEI_EMAIL)) {
                    intent.setPackage(COM_HUAWEI_EMAIL);
                } else {
                    // neither email package exists
                    // it will show no app available dialogue
                    Log.i(TAG, "package name of email not exist");
                }
            }
        }
        // Schemes other than http, https and mailto reach here with no package set, so any
        // matching app may handle them.
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing handler, including a pinned package that can't take the uri, is logged and
            // the click is dropped.
            Log.w(TAG, "Actvity was not found for intent");
        }
    }

    /**
     * Returns the package's enabled flag; a null context or an unknown package gives false, and so
     * does an installed but disabled one.
     */
    private static boolean isPackageEnabled(Context context, String targetPackage) {
        if (context == null) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(targetPackage, 0);
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "NameNotFoundException=");
        }
        return false;
    }

    /**
     * Compares the system property with ENCODE_CHINA_AREA; an unset property reads as 0 and so
     * gives false.
     */
    public static boolean isChinaArea() {
        // 获取ro.config.hw_optb，从而查询是哪个国家的手机
        return ENCODE_CHINA_AREA.equals(SystemPropertiesEx.get(RO_CONFIG_HW_OPTB, STRING_ZERO));
    }

    /**
     * True only when ro.build.characteristics is exactly tablet; an unset property reads as empty
     * and gives false.
     */
    public static boolean isTablet() {
        return TABLET.equals(SystemPropertiesEx.get(RO_BUILD_CHARACTERISTICS, STRING_EMPTY));
    }

    /**
     * Uses this class's property-based isChinaArea. Outside China, or without a system copy of
     * HUAWEI_BROWSER_PACKAGE_NAME, returns ANDROID_BROWSER_PACKAGE_NAME, whose enabled state
     * startDefaultApp checks separately.
     */
    private static String getDefaultBrowserApp(Context context) {
        // 优先使用预装浏览器
        if (isChinaArea() && isHuaWeiBrowserPreInstall(context, HUAWEI_BROWSER_PACKAGE_NAME)) {
            return HUAWEI_BROWSER_PACKAGE_NAME;
        }
        // 预装浏览器不存在或未预装，使用android原生浏览器
        return ANDROID_BROWSER_PACKAGE_NAME;
    }

    /**
     * An uninstalled package gives false; an installed one counts only when it is a system app.
     */
    private static boolean isHuaWeiBrowserPreInstall(Context context, String appPackageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appPackageName, 0);
            return isSystemAndUnRemovable(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException: ");
        }
        return false;
    }

    /**
     * Tests only FLAG_SYSTEM; updated system apps keep that flag, so they still count.
     */
    private static boolean isSystemAndUnRemovable(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Replaces only the first occurrence of key; with no occurrence the input comes back
     * unchanged. Example: a?country=CN&language=zh_Hans_CN with key country=CN and country=FR
     * gives a?country=FR&language=zh_Hans_CN.
     */
    private static String replaceStrengthen(String consumerHuaweiCnUrl, String key, String newString) {
        boolean containsFlag = true;
        String result = consumerHuaweiCnUrl;
        int start = consumerHuaweiCnUrl.indexOf(key);
        int len = consumerHuaweiCnUrl.length();
        if (start < 0 || key.length() + start > len) {
            containsFlag = false;
        }

        if (containsFlag) {
            result = consumerHuaweiCnUrl.substring(0, start) + newString + consumerHuaweiCnUrl.substring(start + key.length(), len);
        }
        return result;
    }

    /**
     * get the consumer site url.
     *
     * @param context Context
     * @return consumer url
     */
    public static String getConsumerUrL(Context context) {
        // A null context gives an empty string.
        String huaweiCnUrl = "";
        if (context != null) {
            // The language is the raw persist.sys.locale tag, e.g. zh-Hans-CN, turned into
            // zh_Hans_CN below; an unset property leaves language= with nothing after it.
            String language = SystemPropertiesEx.get(SYS_LOCAL_PROP_KEY, "");
            String country;
            if (CountryUtils.isGlobal()) {
                // Global builds take the country from CountryUtils' privacy country, others from
                // the default locale in uppercase, e.g. FR.
                country = CountryUtils.getCountryPrivacy(context).getLocale();
            } else {
                country = Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
            }

            String tempLanguageAndCountry = language.replace(LANGUAGE_SEPARATOR, "_");
            String consumerHuaweiCnUrl = UrlConfigUtils.getUrlFromAssetsByKey("consumerHuaweiCnUrl");
            if (!TextUtils.isEmpty(consumerHuaweiCnUrl)) {
                // The two replacements run in order on the configured URL; a URL lacking
                // country=CN or language=zh_Hans_CN simply gets no substitution for that part.
                huaweiCnUrl = replaceStrengthen(consumerHuaweiCnUrl, COUNTRY_EQUAL_CN, COUNTRY_EQUAL + country);
                huaweiCnUrl = replaceStrengthen(huaweiCnUrl, LANGUAGE_EQUAL_ZH_HANS_CN, LANGUAGE_EQUAL + tempLanguageAndCountry);
            } else {
                // An empty configured URL is returned as read.
                huaweiCnUrl = consumerHuaweiCnUrl;
            }
        }
        return huaweiCnUrl;
    }

    /**
     * Get the site code for the current locale.
     *
     * @return String
     */
    public static String getSite() {
        // Here country holds the lowercased language code and language the lowercased country
        // code; every check below relies on that order.
        String country = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String language = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);

        // Trace: en_US gives en; fr_BE gives be-fr; nl_BE gives be; de_DE goes to getOtherSite and
        // gives de.
        if (country.equalsIgnoreCase(COUNTRY_LOWERCASE_EN) && !COUNTRY_LOWERCASE_UK.equalsIgnoreCase(language)) {
            // english outside the UK keeps the language as the site
        } else if (COUNTRY_LOWERCASE_BE.equalsIgnoreCase(language) ||
                COUNTRY_LOWERCASE_CH.equalsIgnoreCase(language) ||
                COUNTRY_LOWERCASE_CA.equalsIgnoreCase(language)) {
            // Belgium, Switzerland and Canada: french gets a country-language site, others the country
            if (COUNTRY_LOWERCASE_FR.equalsIgnoreCase(country)) {
                country = language + "-" + country;
            } else {
                country = language;
            }
        } else {
            country = getOtherSite(country, language);
        }
        return country;
    }

    /**
     * Defaults to the country code. Traces: en_SA gives sa-en while ar_SA gives sa; ar with
     * country levant gives levant-ar; any language with country et gives et plus that language,
     * e.g. et-am.
     */
    private static String getOtherSite(String country, String language) {
        String resCountry = language;
        if (COUNTRY_LOWERCASE_SA.equalsIgnoreCase(language) || COUNTRY_LOWERCASE_AE.equalsIgnoreCase(language) || COUNTRY_LOWERCASE_KW.equalsIgnoreCase(language)) {
            // sa, ae and kw with english get a site like kw-en
            if (country.equalsIgnoreCase(COUNTRY_LOWERCASE_EN)) {
                resCountry = language + "-" + country;
            }
        } else if (COUNTRY_LEVANT.equalsIgnoreCase(language)) {
            // Levant with arabic gets a site like levant-ar
            if (COUNTRY_LOWERCASE_AR.equalsIgnoreCase(country)) {
                resCountry = language + "-" + country;
            }
        } else if (COUNTRY_LOWERCASE_ET.equalsIgnoreCase(language)) {
            resCountry = language + "-" + country;
        } else if (COUNTRY_LOWERCASE_LATIN.equalsIgnoreCase(language)) {
            // Latin america only gets a combined site for english
            if (country.equalsIgnoreCase(COUNTRY_LOWERCASE_EN)) {
                resCountry = language + "-" + country;
            }
        }
        return resCountry;
    }
}
