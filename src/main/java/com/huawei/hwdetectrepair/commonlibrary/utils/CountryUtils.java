/*
 * Works out the device's country from the optb and opta system properties, the current site
 * country from SiteInfoHelper, and XML tables bundled in the app assets, then derives server URLs,
 * a country-code JSON, privacy records and language hints from them. AbstractLoader reads the
 * tables: parseXml walks pull-parser events, each subclass builds a record on its start tag and
 * appends it on the matching end tag. Every lookup loads and parses the asset file again, so no
 * state is kept between calls. Most lookups follow one pattern. When optb is "999" they fall back
 * to opta or to the current country matched against a record's locale suffix; otherwise they match
 * optb against a record's code. Failures are logged and become empty strings, empty lists or
 * default records instead of exceptions.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 国家码、语言、国家信息工具类
 *
 */
public class CountryUtils {
    /**
     * Passed by getUrl() with no argument. Any value other than 3 makes isSmartNotifyDetectionUrl
     * accept only records that have no flag attribute.
     */
    private static final int FLAG_URL_NULL = -1;
    /**
     * optb value that makes lookups try opta or the current country before matching record codes.
     */
    private static final String UNKNOW_CODE = "999";
    private static final String CHINA_CODE = "156";
    private static final String RUSSIA_CODE = "643";
    private static final String HONGKONG_CODE = "344";
    private static final String HONGKONG_LOCALE = "HK";
    /**
     * Asset file names that getDefaultAssetsFile chooses between, by UAT mode and by tablet versus
     * phone.
     */
    private static final String COUNTRY_SERVER_FILE = "country_server.xml";
    private static final String COUNTRY_TABLET_SERVER_FILE = "country_tablet_server.xml";
    private static final String COUNTRY_TEST_SERVER_FILE = "country_test_server.xml";
    private static final String COUNTRY_TABLET_TEST_SERVER_FILE = "country_tablet_test_server.xml";
    private static final String TAG = "CountryUtil";
    private static final String OPTB_CONFIG = "ro.config.hw_optb";
    private static final String OPTA_CONFIG = "ro.config.hw_opta";
    private static final String EMPTY_STRING = "";
    private static final String SERVICE_COUNTRY_CODE_NULL = "service countrycode null";
    private static final String SERVICE_COUNTRY_CODE_AND_OPTB_NULL = "service country code and optb null";
    /**
     * Fallback for unset system properties. "0" matches none of the codes compared here, so an
     * unset optb makes isGlobal() return true.
     */
    private static final String DEFAULT_PROPERTY = "0";
    /**
     * Locale of the privacy record that getDefaultCountryPrivacy returns when no country-specific
     * record matches.
     */
    private static final String DEFAULT_LOCALE = "SG";
    private static final String SPLIT_REGEX = "-";
    private static final String OPTA = "opta";
    private static final String CODE = "code";
    private static final String LOCALE = "locale";
    private static final int INIT_NUM = 16;
    private static final String ARABIC_LANGUAGE = "ar";
    /**
     * For these languages getPercentString takes the first character of the formatted percentage
     * instead of the last.
     */
    private static final String UNUSUAL_LANGUAGE[] = {"tr", "ku", "eu"};
    private static final String UYGHUR_LANGUAGE = "ug";
    /**
     * Compared case-sensitively in isSnUploadSupported against the locale, or the opta, produced
     * by getCountryCode.
     */
    private static final String[] SN_UPLOAD_SUPPORTED_COUNTRY = {
        "CN", "HK", "MY", "PH", "TH", "SG", "ID", "VN", "KH", "MM", "AU", "NZ"};

    private CountryUtils() {
    }

    /**
     * 根据检测类型判断是否为海外
     *
     * @param context context
     * @param detectionType detectionType
     * @return result boolean
     */
    public static boolean isGlobal(Context context, DetectResultSaver.DetectionType detectionType) {
        // For these three detection types, a current site country of HK counts as global whatever
        // optb says. A side detection is never global. Every other case is decided by optb alone.
        if ((detectionType == DetectResultSaver.DetectionType.SMART_NOTIFY_TYPE
                || detectionType == DetectResultSaver.DetectionType.SELF_DETECTION_TYPE
                || detectionType == DetectResultSaver.DetectionType.SELF_DETECTION_REPAIR_TYPE)
                && "HK".equalsIgnoreCase(getCurrentCountry(context))) {
            return true;
        }
        if (detectionType == DetectResultSaver.DetectionType.SIDE_DETECTION_TYPE) {
            return false;
        }
        return isGlobal();
    }

    /**
     * 根据检测类型判断是否为海外
     *
     * @param context context
     * @param detectionType detectionType
     * @return result boolean
     */
    public static boolean isGlobal(Context context, int detectionType) {
        // Integer form of the overload above. Only the values 3 and 0, together with an HK current
        // country, force true; every other value goes straight to the optb check.
        if ((detectionType == 3 || detectionType == 0) && "HK".equalsIgnoreCase(getCurrentCountry(context))) {
            return true;
        }
        return isGlobal();
    }

    /**
     * 区分海外、香港
     *
     * @return true/false
     */
    public static boolean isGlobal() {
        // Global means optb is neither the China code nor the Hong Kong code. For example, optb
        // "643" gives true, "344" gives false, and an unset property ("0") gives true.
        if (!SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY).equals(CHINA_CODE)
                && !SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY).equals(HONGKONG_CODE)) {
            return true;
        }
        return false;
    }

    /**
     * 判断opta与grs当前国家是否只有一个为HK
     *
     * @param context context
     * @return true/false
     */
    private static boolean isOnlyOneHk(Context context) {
        // Exclusive-or of the two HK tests. With optb "344" and current country "SG" the result is
        // true. When both are HK, or neither is, the result is false.
        String currentCountry = getCurrentCountry(context);
        String optb = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY);
        if ((optb.equals(HONGKONG_CODE) && !HONGKONG_LOCALE.equalsIgnoreCase(currentCountry))
                || (!optb.equals(HONGKONG_CODE) && HONGKONG_LOCALE.equalsIgnoreCase(currentCountry))) {
            return true;
        }
        return false;
    }

    /**
     * 判断前后URL是否一样
     *
     * @param context context
     * @return true/false
     */
    public static boolean isSameUrl(Context context) {
        // Compares the URL chosen from the current site country with the URL chosen from optb. The
        // two sentinel strings from getUrlForSite decide the result without any comparison. With
        // no current country and a known optb the answer is same (true). When optb is also "999"
        // the answer is different (false).
        String curUrl = getUrlForSite(context);
        if (SERVICE_COUNTRY_CODE_NULL.equals(curUrl)) {
            return true;
        } else if (SERVICE_COUNTRY_CODE_AND_OPTB_NULL.equals(curUrl)) {
            return false;
        }
        // getUrl() uses FLAG_URL_NULL, so only records without a flag take part in this
        // comparison.
        boolean isSameUrl = curUrl.equals(getUrl());
        if (isOnlyOneHk(context) && isSameUrl) {
            // 当grs和Opta只有一个为HK的时候视为isSameUrl = false
            return false;
        }
        return isSameUrl;
    }

    /**
     * 根据grs的国家码获取对应url，用于判断前后url是否变化
     *
     * @param context context
     * @return url地址
     */
    public static String getUrlForSite(Context context) {
        // The first record whose locale ends with the current country wins. For example, locale
        // "en-SG" matches "SG", so record order in the asset file decides ties. If the current
        // country is null-like, sentinel message strings come back instead of a URL, and callers
        // must check for them as isSameUrl does.
        List<CountryRecord> countryServerRecords = getCountryServerRecords();
        String currentCountry = getCurrentCountry(context);
        if (!NullUtil.isNull(currentCountry)) {
            for (CountryRecord record : countryServerRecords) {
                String recordLocale = record.getLocale();
                if (!NullUtil.isNull(recordLocale) && recordLocale.endsWith(currentCountry)) {
                    // getUrlLog only logs a masked copy and returns the URL unchanged.
                    return getUrlLog(record.getUrl(), true);
                }
            }
            // The country is known but no record locale ends with it. The empty result differs
            // from getUrl's result unless that one is also empty.
            return EMPTY_STRING;
        } else {
            if (UNKNOW_CODE.equals(SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY))) {
                return SERVICE_COUNTRY_CODE_AND_OPTB_NULL;
            }
            return SERVICE_COUNTRY_CODE_NULL;
        }
    }

    /**
     * 根据optb字段获取对应url
     *
     * @return url地址
     */
    public static String getUrl() {
        return getUrl(FLAG_URL_NULL);
    }

    /**
     * 获取对应url
     *
     * @param flagUrl 标志数字
     * @return url地址
     */
    public static String getUrl(int flagUrl) {
        List<CountryRecord> countryServerRecords = getCountryServerRecords();
        String optb = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY);
        // An empty record list skips every search and gives an empty string.
        if (countryServerRecords != null && countryServerRecords.size() > 0) {
            // With optb "999" the search tries a record whose opta equals the opta property, then
            // a record whose locale ends with the current country. After that the code match below
            // still runs, now looking for records whose code is "999". Each candidate must also
            // pass isSmartNotifyDetectionUrl. A rejected record is skipped and the search goes on,
            // so a flagged record and a flagless record can share one code or opta.
            if (UNKNOW_CODE.equals(optb)) {
                String optaValue = SystemPropertiesEx.get(OPTA_CONFIG, DEFAULT_PROPERTY);
                for (CountryRecord record : countryServerRecords) {
                    if (record.getOpta().equals(optaValue)) {
                        if (!isSmartNotifyDetectionUrl(flagUrl, record)) {
                            continue;
                        }
                        return getUrlLog(record.getUrl(), true);
                    }
                }
                // Uses the application context because this method receives no caller context.
                String currentCountry = getCurrentCountry(BaseApplication.getAppContext());
                for (CountryRecord record : countryServerRecords) {
                    if (!TextUtils.isEmpty(currentCountry) && record.getLocale().endsWith(currentCountry)) {
                        if (!isSmartNotifyDetectionUrl(flagUrl, record)) {
                            continue;
                        }
                        return getUrlLog(record.getUrl(), true);
                    }
                }
            }
            for (CountryRecord record : countryServerRecords) {
                if (record.getCode().equals(optb)) {
                    if (!isSmartNotifyDetectionUrl(flagUrl, record)) {
                        continue;
                    }
                    return getUrlLog(record.getUrl(), true);
                }
            }
        }
        return EMPTY_STRING;
    }

    /**
     * 是否满足增值常规网址
     *
     * @param flagUrl flagUrl
     * @param record record
     * @return result boolean
     */
    private static boolean isSmartNotifyDetectionUrl(int flagUrl, CountryRecord record) {
        // flagUrl 3 accepts only records whose flag attribute is the string "3". Any other flagUrl
        // accepts only records with no flag attribute. For example, flagUrl 5 rejects a record
        // flagged "5", and flagUrl -1 accepts only flagless records.
        if (flagUrl == 3) {
            if (record.getFlag() != null && record.getFlag().equals(String.valueOf(flagUrl))) {
                return true;
            }
        } else if (record.getFlag() == null) {
            return true;
        }
        return false;
    }

    /**
     * 日志格式化
     *
     * @param url url地址
     * @param isFromGrs isFromGrs地址
     * @return String url地址
     */
    public static String getUrlLog(String url, boolean isFromGrs) {
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "url is empty.");
        } else {
            char[] charUrl = url.toCharArray();
            for (int i = charUrl.length - 1, num = 0; i >= 0; i--) {
                if (charUrl[i] == ':' || charUrl[i] == '/' || charUrl[i] == '.') {
                    num = 0;
                    continue;
                }
                if (num == 0) {
                    num = 1;
                } else {
                    charUrl[i] = '*';
                    num = 0;
                }
            }
            if (!isFromGrs) {
                Log.i(TAG, "url :" + new String(charUrl));
            } else {
                Log.i(TAG, "download url from GRS is: " + new String(charUrl));
            }
        }
        return url;
    }

    /**
     * 获取countryCode信息
     *
     * @param context context
     * @return String
     */
    public static String getCountryCode(Context context) {
        // With optb "999" or the Russia code, locale comes from the current site country and opta
        // from a matching record. Otherwise code, locale and opta all come from the record whose
        // code equals optb. With no records, or no match, the result is "{}". A JSONException
        // gives an empty string instead.
        JSONObject countryCodeJson = new JSONObject();
        try {
            List<CountryRecord> countryServerRecords = getCountryServerRecords();
            String optb = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY);
            if (countryServerRecords != null && countryServerRecords.size() > 0) {
                if (UNKNOW_CODE.equals(optb) || RUSSIA_CODE.equals(optb)) {
                    getUnknowCountryCode(context, countryCodeJson, countryServerRecords);
                } else {
                    getLocaleByCountryCode(countryCodeJson, countryServerRecords, optb);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "getCountryCode json error.");
            return EMPTY_STRING;
        }
        return countryCodeJson.toString();
    }

    /**
     * getUnknowCountryCode
     *
     * @param context context
     * @param countryCodeJson countryCodeJson
     * @param countryServerRecords countryServerRecords
     * @throws JSONException JSONException
     */
    private static void getUnknowCountryCode(
            Context context, JSONObject countryCodeJson, List<CountryRecord> countryServerRecords)
            throws JSONException {
        // Each matching record overwrites opta, so the last record whose locale ends with the
        // current country wins. Locale is written after the loop even when no record matched.
        String currentCountry = getCurrentCountry(context);
        for (CountryRecord record : countryServerRecords) {
            if (!TextUtils.isEmpty(currentCountry) && record.getLocale().endsWith(currentCountry)) {
                countryCodeJson.put(OPTA, record.getOpta());
            }
        }
        countryCodeJson.put(LOCALE, currentCountry);
    }

    /**
     * 根据optb字段获取locale和code
     *
     * @param countryCodeJson JSONObject
     * @param countryServerRecords 对应xml解析List<CountryRecord>
     * @param optb optb
     */
    private static void getLocaleByCountryCode(JSONObject countryCodeJson,
            List<CountryRecord> countryServerRecords, String optb) throws JSONException {
        // If several records share the code, the last one wins because each put overwrites. The
        // locale is cut to its final '-' segment, so "zh-CN" becomes "CN".
        for (CountryRecord record : countryServerRecords) {
            if (record.getCode().equals(optb)) {
                String temp = record.getLocale();
                if (temp != null && !EMPTY_STRING.equals(temp)) {
                    String[] localeList = temp.split(SPLIT_REGEX);
                    // The else branch runs only when split yields no elements. For example, the
                    // locale "-" gives an empty array and so "".
                    if (localeList != null && localeList.length > 0) {
                        temp = localeList[localeList.length - 1];
                    } else {
                        temp = EMPTY_STRING;
                    }
                }
                countryCodeJson.put(LOCALE, temp);
                countryCodeJson.put(CODE, optb);
                countryCodeJson.put(OPTA, record.getOpta());
            }
        }
    }

    /**
     * 获取国家隐私信息
     *
     * @param context context
     * @return CountryPrivacyRecord
     */
    public static CountryPrivacyRecord getCountryPrivacy(Context context) {
        // The default record is computed up front, so it is also the result when either table is
        // empty or nothing matches. Only matched records are marked non-default here; the default
        // record's flag is left as constructed.
        List<CountryRecord> countryServerRecords = getCountryServerRecords();
        List<CountryPrivacyRecord> countryPrivacyRecords = new CountryPrivacyLoader().loadAssets();
        String optb = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY);
        CountryPrivacyRecord defaultPrivacyRecord = getDefaultCountryPrivacy(countryPrivacyRecords);
        if (countryServerRecords != null && !countryServerRecords.isEmpty()) {
            if (countryPrivacyRecords != null && !countryPrivacyRecords.isEmpty()) {
                if (UNKNOW_CODE.equals(optb)) {
                    CountryPrivacyRecord countryPrivacyRecord = getCountryPrivacyRecord(context,
                            countryServerRecords, countryPrivacyRecords).orElse(null);
                    if (countryPrivacyRecord != null) {
                        countryPrivacyRecord.setIsDefaultCountryPrivacy(false);
                        return countryPrivacyRecord;
                    }
                } else {
                    CountryPrivacyRecord countryPrivacyRecord =
                            getCountryPrivacyRecord(countryServerRecords,
                            countryPrivacyRecords, optb).orElse(null);
                    if (countryPrivacyRecord != null) {
                        countryPrivacyRecord.setIsDefaultCountryPrivacy(false);
                        return countryPrivacyRecord;
                    }
                }
            }
        }
        return defaultPrivacyRecord;
    }

    /**
     * 获取 CountryPrivacyRecord Record
     *
     * @param countryPrivacyRecords countryPrivacyRecords
     * @return CountryPrivacyRecord
     */
    private static CountryPrivacyRecord getDefaultCountryPrivacy(
            List<CountryPrivacyRecord> countryPrivacyRecords) {
        // Returns the first privacy record whose locale is exactly "SG".
        for (CountryPrivacyRecord record : countryPrivacyRecords) {
            if (DEFAULT_LOCALE.equals(record.getLocale())) {
                return record;
            }
        }
        // Used when the privacy table has no SG entry. All fields are empty strings rather than
        // null.
        CountryPrivacyRecord record = new CountryPrivacyRecord("", "", "", "", "");
        record.setDomain("");
        return record;
    }

    /**
     * 获取 CountryPrivacyRecord Record
     *
     * @param countryServerRecords countryServerRecords
     * @param countryPrivacyRecords countryPrivacyRecords
     * @param optb String optb
     * @return CountryPrivacyRecord Record
     */
    private static Optional<CountryPrivacyRecord> getCountryPrivacyRecord(
            List<CountryRecord> countryServerRecords,
            List<CountryPrivacyRecord> countryPrivacyRecords, String optb) {
        // Takes the first record whose code equals optb. Within it, the first privacy record whose
        // locale is a suffix of the record's locale wins, so "en-SG" matches privacy locale "SG".
        // Privacy list order decides between overlapping suffixes.
        for (CountryRecord record : countryServerRecords) {
            if (!record.getCode().equals(optb)) {
                continue;
            }
            String locale = record.getLocale();
            for (CountryPrivacyRecord countryPrivacy : countryPrivacyRecords) {
                if (locale.endsWith(countryPrivacy.getLocale())) {
                    return Optional.of(countryPrivacy);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * 获取 CountryPrivacyRecord Record
     *
     * @param context context
     * @param countryServerRecords countryServerRecords
     * @param countryPrivacyRecords countryPrivacyRecords
     * @return CountryPrivacyRecord Record
     */
    private static Optional<CountryPrivacyRecord> getCountryPrivacyRecord(
            Context context,
            List<CountryRecord> countryServerRecords,
            List<CountryPrivacyRecord> countryPrivacyRecords) {
        // Unlike the optb variant, the privacy locale must equal the current country exactly. Some
        // server record's locale must also end with that country before the privacy list is
        // searched.
        String currentCountry = getCurrentCountry(context);
        for (CountryRecord record : countryServerRecords) {
            if (record.getLocale().endsWith(currentCountry)) {
                for (CountryPrivacyRecord countryPrivacy : countryPrivacyRecords) {
                    if (countryPrivacy.getLocale().equals(currentCountry)) {
                        return Optional.of(countryPrivacy);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * 获取 国家服务配置
     *
     * @return CountryServerRecord List
     */
    public static List<CountryRecord> getCountryServerRecords() {
        // Creates a new loader, so the asset file is read and parsed on every call. If the file
        // cannot be opened, the result is an empty list.
        return new CountryServerLoader().loadAssets();
    }

    /**
     * getCurrentCountry
     *
     * @param context 上下文
     * @return 当前国家码
     */
    public static String getCurrentCountry(Context context) {
        // A new SiteInfoHelper is built on each call, so no country value is cached here.
        SiteInfoHelper siteInfoHelper = new SiteInfoHelper(context);
        return siteInfoHelper.getCountryCode();
    }

    /**
     * getCountryCodeShort
     *
     * @param context context
     * @return LocaleShort
     */
    public static Optional<String> getCountryCodeShort(Context context) {
        // Prefers the current site country and falls back to the optb-derived locale. The Optional
        // is empty only when both are empty.
        String locale = getCurrentCountry(context);
        if (TextUtils.isEmpty(locale)) {
            locale = getLocaleFromOptb();
        }
        if (TextUtils.isEmpty(locale)) {
            Log.e(TAG, "country code get failed");
            return Optional.empty();
        }
        return Optional.of(locale);
    }

    /**
     * 根据optb字段获取locale
     *
     * @return locale
     */
    public static String getLocaleFromOptb() {
        // Returns "" when there are no records, when optb is "999", or when no code matches.
        // Otherwise the last matching record's locale is cut to its final '-' segment, so "en-GB"
        // becomes "GB".
        List<CountryRecord> countryServerRecords = getCountryServerRecords();
        String optb = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY);
        if (countryServerRecords != null && countryServerRecords.size() > 0) {
            if (UNKNOW_CODE.equals(optb)) {
                return "";
            }
            String locale = "";
            for (CountryRecord record : countryServerRecords) {
                if (record.getCode().equals(optb)) {
                    String recordLocale = record.getLocale();
                    if (recordLocale != null && !"".equals(recordLocale)) {
                        String[] localeList = recordLocale.split(SPLIT_REGEX);
                        if (localeList != null && localeList.length > 0) {
                            locale = localeList[localeList.length - 1];
                        }
                    }
                }
            }
            return locale;
        }

        return "";
    }

    /**
     * 添加国家码
     *
     * @param context 上下文
     * @param xmlSerializer XmlSerializer
     * @param temp String
     */
    public static void addCountryCode(
            Context context, XmlSerializer xmlSerializer, StringBuffer temp) {
        // Writes a country element whose value attribute is the current country, or the optb
        // locale as fallback. The value is "" when the context is null or both sources are empty.
        // temp receives the element and attribute names concatenated with the value. For SG it
        // becomes "countryvalueSGcountry".
        String str = "";
        if (context != null) {
            String country = getCurrentCountry(context);
            if (country == null || country.isEmpty()) {
                country = getLocaleFromOptb();
            }
            if (country != null && !country.isEmpty()) {
                str = country;
            }
        }

        try {
            xmlSerializer.startTag(null, "country");
            temp.append("country");
            xmlSerializer.attribute(null, "value", str);
            temp.append("value").append(str);
            xmlSerializer.endTag(null, "country");
            temp.append("country");
        } catch (IOException e) {
            Log.e(TAG, "add country code failed.");
        }
    }

    /**
     * isArabicLanguage
     *
     * @param context context
     * @return isArabicLanguage true/false
     */
    public static boolean isArabicLanguage(Context context) {
        return TextUtils.equals(getLanguage(context), ARABIC_LANGUAGE);
    }

    /**
     * 获取语言
     *
     * @param context 上下文
     * @return 语言
     */
    public static String getLanguage(Context context) {
        // Reads the language of the first locale in the resource configuration, such as "ar". A
        // null context or a null locale gives "".
        if (context == null) {
            Log.e(TAG, "[isArabicLanguage] context null");
            return "";
        }
        Locale curLocale = context.getResources().getConfiguration().getLocales().get(0);
        if (curLocale == null) {
            Log.e(TAG, "[isArabicLanguage] locale null");
            return "";
        }
        return curLocale.getLanguage();
    }

    /**
     * 语言后缀
     *
     * @param context 上下文
     * @return 语言后缀
     */
    public static boolean isPercentAfterNumber(Context context) {
        // Matches the language code exactly against tr, ku and eu.
        String language = getLanguage(context);
        List<String> unusualLanguageList = Arrays.asList(UNUSUAL_LANGUAGE);
        return unusualLanguageList.contains(language);
    }

    /**
     * 获取语言百分号
     *
     * @param context 上下文
     * @return 百分号，阿拉伯语时为空
     */
    public static String getPercentString(Context context) {
        // Arabic gets no sign at all. Otherwise a single character is cut from the formatted zero
        // percentage: the first for tr, ku and eu, the last for all others. For a formatted value
        // such as "0%", that last character is "%".
        if (isArabicLanguage(context)) {
            return "";
        }
        String percent = Utils.getPercentage(0.0);
        if (isPercentAfterNumber(context)) {
            return percent.substring(0, 1);
        }
        return percent.substring(percent.length() - 1);
    }

    /**
     * 获取国家码加载资源文件
     */
    private static class CountryServerLoader extends AbstractLoader<CountryRecord> {
        private static final String COUNTRYSERVER = "CountryServer";
        private static final String COUNTRYCODE = "code";
        private static final String SERVERURL = "url";
        private static final String KEY = "key";
        private static final String FLAG = "flag";
        private static final String OPTA = "opta";

        @Override
        public List<CountryRecord> loadAssets() {
            // Delegates to the base loader with one of four file names, chosen by UAT mode and
            // device type.
            return loadAssets(getDefaultAssetsFile());
        }

        /**
         * 获取国家码assets文件名
         *
         * @return 文件名称
         */
        private String getDefaultAssetsFile() {
            if (UatModeUtils.isUatMode()) {
                return PlatformUtils.isTablet() ? COUNTRY_TABLET_TEST_SERVER_FILE : COUNTRY_TEST_SERVER_FILE;
            }
            return PlatformUtils.isTablet() ? COUNTRY_TABLET_SERVER_FILE : COUNTRY_SERVER_FILE;
        }

        @Override
        protected void parseStartTag(XmlPullParser pullParser) {
            // Only CountryServer elements create a record. Attributes absent from the element come
            // back null from the pull parser. A null flag is what isSmartNotifyDetectionUrl treats
            // as a plain record.
            if (COUNTRYSERVER.equals(pullParser.getName())) {
                String nameSpace = pullParser.getNamespace();
                String country = pullParser.getAttributeValue(nameSpace, COUNTRYCODE);
                String locale = pullParser.getAttributeValue(nameSpace, LOCALE);
                String url = pullParser.getAttributeValue(nameSpace, SERVERURL);
                String opta = pullParser.getAttributeValue(nameSpace, OPTA);
                String key = pullParser.getAttributeValue(nameSpace, KEY);

                String flag = pullParser.getAttributeValue(nameSpace, FLAG);

                mCurrent = new CountryRecord(country, locale, url, opta, flag);
                mCurrent.setKey(key);
            }
        }

        @Override
        protected void handleEndTag(XmlPullParser pullParser, List<CountryRecord> countryList) {
            // The record is added when its closing tag arrives. The pull parser also reports an
            // end tag for a self-closing element, so those are collected too.
            if (COUNTRYSERVER.equals(pullParser.getName()) && mCurrent != null) {
                countryList.add(mCurrent);
            }
        }
    }

    /**
     * 获取国家隐私协议
     */
    private static class CountryPrivacyLoader extends AbstractLoader<CountryPrivacyRecord> {
        private static final String COUNTRY_PRIVACY = "CountryPrivacy";
        private static final String COUNTRY_COMPANY = "company";
        private static final String COUNTRY_ADDRESS = "address";
        private static final String COUNTRY_ORGANIZATION = "organization";
        private static final String COUNTRY_DOMAIN = "domain";
        private static final String CONTACT_URL = "privacyQuestionUrl";

        @Override
        public List<CountryPrivacyRecord> loadAssets() {
            // Privacy data has one asset file, with no UAT or tablet variant.
            return loadAssets("country_privacy.xml");
        }

        @Override
        protected void parseStartTag(XmlPullParser pullParser) {
            if (COUNTRY_PRIVACY.equals(pullParser.getName())) {
                String nameSpace = pullParser.getNamespace();
                String locale = pullParser.getAttributeValue(nameSpace, LOCALE);
                String company = pullParser.getAttributeValue(nameSpace, COUNTRY_COMPANY);
                String address = pullParser.getAttributeValue(nameSpace, COUNTRY_ADDRESS);
                String organization = pullParser.getAttributeValue(nameSpace, COUNTRY_ORGANIZATION);
                String domain = pullParser.getAttributeValue(nameSpace, COUNTRY_DOMAIN);
                String contactUrl = pullParser.getAttributeValue(nameSpace, CONTACT_URL);

                // contactUrl comes from the privacyQuestionUrl attribute. The domain is set
                // separately because the constructor does not take it.
                mCurrent = new CountryPrivacyRecord(locale, company, address, organization, contactUrl);
                mCurrent.setDomain(domain);
            }
        }

        @Override
        protected void handleEndTag(XmlPullParser pullParser, List<CountryPrivacyRecord> countryList) {
            if (COUNTRY_PRIVACY.equals(pullParser.getName()) && mCurrent != null) {
                countryList.add(mCurrent);
            }
        }
    }

    /**
     * 加载assets文件
     */
    private abstract static class AbstractLoader<T> {
        /**
         * Encoding passed to the parser together with the asset stream.
         */
        private static final String DEFAULT_CHARSET = "utf-8";

        /**
         * Record under construction. parseStartTag sets it on the loader instance and handleEndTag
         * reads it, which connects the two callbacks.
         */
        protected T mCurrent = null;

        public abstract List<T> loadAssets();

        protected abstract void parseStartTag(XmlPullParser pullParser);

        protected abstract void handleEndTag(XmlPullParser pullParser, List<T> countryList);

        /**
         * 加载assets文件
         *
         * @param filePath 文件路径
         * @return 获取文件内容
         */
        public List<T> loadAssets(String filePath) {
            // If the asset cannot be opened, the empty list created here is returned. Parse errors
            // are handled inside parseXml, which keeps the records collected so far.
            AssetManager assets = BaseApplication.getAppContext().getAssets();
            List<T> result = new ArrayList<>(INIT_NUM);
            try (InputStream stream = assets.open(filePath)) {
                result = parseXml(stream);
            } catch (IOException e) {
                Log.e(TAG, "load asset failed.");
            }
            return result;
        }

        private List<T> parseXml(InputStream inputStream) {
            List<T> countryList = new ArrayList<>(INIT_NUM);
            XmlPullParser pullParser = XmlInsertUtils.newPullParser();
            try {
                pullParser.setInput(inputStream, DEFAULT_CHARSET);
                int eventType = pullParser.getEventType();
                // Start tags go to parseStartTag and end tags to handleEndTag; all other events
                // are ignored. A parse or read error stops the loop and returns the partial list.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            parseStartTag(pullParser);
                            break;
                        case XmlPullParser.END_TAG:
                            handleEndTag(pullParser, countryList);
                            break;
                        default:
                            break;
                    }
                    eventType = pullParser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                Log.e(TAG, "load xml error.");
            }
            return countryList;
        }
    }

    /**
     * 当前是否是维吾尔语
     *
     * @param context 上下文
     * @return 是否是维吾尔语
     */
    public static boolean isUyghurLanguage(Context context) {
        if (context == null) {
            return false;
        }
        String language = "";
        // A non-empty "langCode" stored in the private "languageConfig" preferences takes
        // precedence. Otherwise the default locale's language is lowercased. Only an exact "ug"
        // gives true.
        SharedPreferences shareDate = context.getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        if (shareDate != null) {
            language = shareDate.getString("langCode", "");
            if (TextUtils.isEmpty(language)) {
                language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
            }
        } else {
            language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        }
        if (UYGHUR_LANGUAGE.equals(language)) {
            return true;
        }
        return false;
    }

    /**
     * 是否支持扫sn上传
     *
     * @param context 上下文
     * @return true/false
     */
    public static boolean isSnUploadSupported(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // If getCountryCode failed it returns an empty string, which fails to parse here and
            // gives false.
            JSONObject countryCodeJsonObject = new JSONObject(getCountryCode(context));
            // getString throws when locale is absent, as in the "{}" produced when there are no
            // records or no code match. The catch below then returns false.
            String locale = countryCodeJsonObject.getString(LOCALE);
            String opta = "";
            if (countryCodeJsonObject.has(OPTA)) {
                opta = countryCodeJsonObject.getString(OPTA);
            }
            // An empty locale falls back to opta, which is compared against the same two-letter
            // list. For example, locale "SG" gives true and locale "GB" gives false.
            if (TextUtils.isEmpty(locale)) {
                if (TextUtils.isEmpty(opta)) {
                    Log.i(TAG, "local and opta is empty.");
                    return false;
                } else {
                    locale = opta;
                }
            }
            if (Arrays.asList(SN_UPLOAD_SUPPORTED_COUNTRY).contains(locale)) {
                return true;
            }
            Log.i(TAG, "is not supported country.");
            return false;
        } catch (JSONException e) {
            Log.e(TAG, "isSnUploadSupported: parse json error.");
            return false;
        }
    }
}
