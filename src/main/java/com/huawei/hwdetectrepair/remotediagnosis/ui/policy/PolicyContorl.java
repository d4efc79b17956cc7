package com.huawei.hwdetectrepair.remotediagnosis.ui.policy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.utils.HtmlUtils;
import com.huawei.hwdetectrepair.remotediagnosis.utils.PrivacyPolicyUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Policy control,to build view data
 *
 */
public class PolicyContorl {
    /**
     * Entries with this mode are kept for every requested mode.
     */
    private static final int MODE_COMMON = 0;

    public static final int MODE_HUAWEI = 1;

    public static final int MODE_ODM = 2;

    private static final String TAG = "PolicyContorl";

    private static final String COUNTRY_SR = "sr";

    private static final String COUNTRY_MY = "my";

    private static final String LANGUAGE_BD = "bd";

    private static final String LANGUAGE_BN = "bn";

    private static final String LANGUAGE_IN = "in";

    private static final String LANGUAGE_ES = "es";

    private static final String LANGUAGE_JV = "jv";

    private static final String LANGUAGE_ID = "id";

    private static final String LANGUAGE_GB = "gb";

    private static final String LANGUAGE_EN = "en";
    // see more key
    private static final String DATA_AND_PRIVACY_PACKAGE_NAME = "com.huawei.systemmanager";

    private static final String DATA_AND_PRIVACY_CALSS_NAME = "com.huawei.dataprivacycenter.MainActivity";

    private static final String PRIVATE_POLICY_XML = "privacy_policy.xml";

    private static final String PRIVATE_GLOBAL_POLICY_XML = "privacy_global_policy.xml";

    private static final String DATE = "2022-02-14";

    private static final String PRIVACY_POLICY_UPDATE_FORMAT = "yyyy-MM-dd";

    private static final String HTML = "html/";

    private static final String FILE_SEPARATOR = "/";

    private static final String LEFT_PARENTHESES = "(";

    private static final String RIGHT_PARENTHESES = ")";

    private static final int INDEX_TWO = 2;

    //Global version privacy catalog jump position
    private static final Map<Integer, Integer> GLOBAL_JUMP_INDEX_MAP = new HashMap<Integer, Integer>() {
        {
            // Keys are the positions of clicked catalog items, and values are the list positions
            // to scroll to. These are the same pairs as the ITEM_ constants below.
            put(ITEM_THIRD, ITEM_THIRD_JUMP_TO_POSITION);
            put(ITEM_FOUR, ITEM_FOUR_JUMP_TO_POSITION);
            put(ITEM_FIVE, ITEM_FIVE_JUMP_TO_POSITION);
            put(ITEM_SIX, ITEM_SIX_JUMP_TO_POSITION);
            put(ITEM_SEVEN, ITEM_SEVEN_JUMP_TO_POSITION);
            put(ITEM_EIGHT, ITEM_EIGHT_JUMP_TO_POSITION);
            put(ITEM_NINE, ITEM_NINE_JUMP_TO_POSITION);
        }
    };

    private static final int ITEM_THIRD_JUMP_TO_POSITION = 10;

    private static final int ITEM_FOUR_JUMP_TO_POSITION = 16;

    private static final int ITEM_FIVE_JUMP_TO_POSITION = 18;

    private static final int ITEM_SIX_JUMP_TO_POSITION = 23;

    private static final int ITEM_SEVEN_JUMP_TO_POSITION = 28;

    private static final int ITEM_EIGHT_JUMP_TO_POSITION = 41;

    private static final int ITEM_NINE_JUMP_TO_POSITION = 45;

    private static final int ITEM_CHINA_CONTACT_US_JUMP_TO_POSITION = 53;

    private static final int ITEM_THIRD = 3;

    private static final int ITEM_FOUR = 4;

    private static final int ITEM_FIVE = 5;

    private static final int ITEM_SIX = 6;

    private static final int ITEM_SEVEN = 7;

    private static final int ITEM_EIGHT = 8;

    private static final int ITEM_NINE = 9;

    /**
     * Stays true unless the startup guide mode is detected during construction.
     */
    private boolean mIsOpenSeeMore = true;

    private Context mContext;

    private PolicyLoader mLoader;

    private List<PolicyTextViewData> mTextViewDataList;

    private PrivacyPolicyUtil mPolicyUtilUtil;

    /**
     * Construction method
     *
     * @param context context
     */
    public PolicyContorl(Context context) {
        mContext = context;
        mPolicyUtilUtil = new PrivacyPolicyUtil(mContext);
        initData();
    }

    private void initData() {
        mLoader = new PolicyLoader(mContext);
        String policyPath;
        // Global builds read the global policy asset, and all others read the domestic one.
        if (!CountryUtils.isGlobal()) {
            policyPath = HtmlUtils.getAssetPath(mContext, PRIVATE_POLICY_XML, false);
        } else {
            policyPath = HtmlUtils.getAssetPath(mContext, PRIVATE_GLOBAL_POLICY_XML, false);
        }
        mLoader.loaderXml(policyPath);
        // The list is whatever the loader produced, including an empty list after a load failure.
        mTextViewDataList = mLoader.getTextViewData();
        obtainOobeMode();
    }

    /**
     * Whether English should be used for the given country and language
     *
     * @param country  country
     * @param language language
     * @return true if English should be used
     */
    private boolean needUseEnLanguage(String country, String language) {
        // Returns true for Bengali with country bd, or for country "in" with any language. Only
        // the country match ignores case.
        if (LANGUAGE_BN.equals(language) && LANGUAGE_BD.equalsIgnoreCase(country)) {
            return true;
        } else if (LANGUAGE_IN.equalsIgnoreCase(country)) {
            return true;
        }
        return false;
    }

    private void obtainOobeMode() {
        // "See more" stays off while the startup guide is running.
        mIsOpenSeeMore = !mPolicyUtilUtil.isStartupGuideMode(mContext);
    }

    /**
     * Privacy statement data common to all modes or matching the given mode
     *
     * @param mode {@link #MODE_HUAWEI}, {@link #MODE_ODM}
     * @return list
     */
    public List<PolicyTextViewData> getTextViewsByMode(int mode) {
        // Returns a new list that keeps the file's order and holds the common entries plus those
        // of the given mode.
        return mTextViewDataList.stream()
            .filter(data -> data.getMode() == MODE_COMMON || data.getMode() == mode)
            .collect(Collectors.toList());
    }

    /**
     * Multilingual special filtration
     *
     * @param context context
     * @return {@link Locale}
     */
    public static Locale checkLanguage(Context context) {
        // Resolution order: the stored langCode, or else the system language; then jv, then the
        // Spanish list, then the English list; otherwise the full default locale. A stored code is
        // compared exactly as it was saved.
        String language;
        SharedPreferences sp = context.getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        if (sp != null) {
            language = sp.getString("langCode", "");
            if (TextUtils.isEmpty(language)) {
                language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
            }
        } else {
            language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        }
        // Javanese is shown with the "in" locale.
        if (language.equals(LANGUAGE_JV.toLowerCase(Locale.ENGLISH))) {
            return new Locale(LANGUAGE_IN);
        }
        String[] matchEsLanguage = context.getResources().getStringArray(R.array.match_language_es);
        for (String esLanguage : matchEsLanguage) {
            if (language.equals(esLanguage.toLowerCase(Locale.ENGLISH))) {
                return new Locale(LANGUAGE_ES);
            }
        }
        String[] matchEnLanguage = context.getResources().getStringArray(R.array.match_language_en);
        for (String enLanguage : matchEnLanguage) {
            if (language.equals(enLanguage.toLowerCase(Locale.ENGLISH))) {
                return new Locale(LANGUAGE_EN);
            }
        }
        return Locale.getDefault();
    }

    public static String matchLocaleString(Context context, int id, Configuration config) {
        // setLocale changes the Configuration that was passed in. The callers here pass the
        // Resources' own configuration object.
        config.setLocale(checkLanguage(context));
        return context.createConfigurationContext(config).getString(id);
    }

    /**
     * Instance method, fill view
     *
     * @param textView see more view
     */
    public void setSeeMoreView(TextView textView) {
        Configuration config = mContext.getResources().getConfiguration();
        textView.setText(matchLocaleString(mContext, R.string.rd_service_see_more, config));
        // The button works only outside the startup guide and on Android Q (API 29) or later.
        // Otherwise it is hidden.
        if (mIsOpenSeeMore && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            textView.setOnClickListener(v -> {
                Intent goToStorage = new Intent();
                goToStorage.setClassName(DATA_AND_PRIVACY_PACKAGE_NAME, DATA_AND_PRIVACY_CALSS_NAME);
                try {
                    mContext.startActivity(goToStorage);
                } catch (ActivityNotFoundException e) {
                    // If the privacy center activity is missing, the click only logs.
                    Log.e(TAG, "activity not found");
                }
            });
        } else {
            // hide SeeMore button when in oobe mode or system version below Version.Q.
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Event method, the jump to the privacy catalog and contact us
     *
     * @param recyclerView recycle view
     * @param adapter privacy policy adapter
     */
    public void setPrivacyItemJump(RecyclerView recyclerView, PrivacyPolicyAdapter adapter) {
        if (recyclerView == null || adapter == null) {
            return;
        }
        if (CountryUtils.isGlobal()) {
            adapter.setOnItemClickListener(((view, position) -> {
                // Clicks on catalog items with no mapped target do nothing.
                if (!GLOBAL_JUMP_INDEX_MAP.containsKey(position)) {
                    return;
                }
                moveToPosition(recyclerView, GLOBAL_JUMP_INDEX_MAP.get(position));
            }));
            adapter.setContactUsClickListener(item -> {
                // The global "contact us" link shares the target of catalog item 8, which is
                // position 41.
                moveToPosition(recyclerView, GLOBAL_JUMP_INDEX_MAP.get(ITEM_EIGHT));
            });
        } else {
            // contact us
            adapter.setContactUsClickListener(item -> {
                moveToPosition(recyclerView, ITEM_CHINA_CONTACT_US_JUMP_TO_POSITION);
            });
        }
    }

    /**
     * If the target is not among the attached children, the list smooth-scrolls until it appears.
     * Otherwise the list scrolls by the child's top so that the child lands at the top edge.
     */
    private void moveToPosition(RecyclerView recyclerView, int position) {
        View firstItem = recyclerView.getChildAt(0);
        int firstItemPosition = recyclerView.getChildLayoutPosition(firstItem);
        View lastItem = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        int lastItemPosition = recyclerView.getChildLayoutPosition(lastItem);
        if (position < firstItemPosition || position > lastItemPosition) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            // The child index is the offset from the first attached position.
            View targetChild = recyclerView.getChildAt(position - firstItemPosition);
            int top = targetChild.getTop();
            recyclerView.scrollBy(0, top);
        }
    }

    /**
     * Fill the title view and the update date view
     *
     * @param titleView title view
     * @param dateView date view
     */
    public void setTitleView(TextView titleView, TextView dateView) {
        Configuration config = mContext.getResources().getConfiguration();
        titleView.setText(matchLocaleString(mContext, R.string.rd_policy_title, config));
        setDateString(mContext, dateView, DATE);
    }

    /**
     * Convert a string in a date format to a specific string in that locale
     *
     * @param context giving contxt
     * @param view giving TextView
     * @param date giving data
     * @return the data string which convert the real data
     */
    public static String setDateString(Context context, TextView view, String date) {
        // Parses with the default locale. If parsing fails, the view is left unchanged and an
        // empty string is returned. Otherwise the long localized date is returned without the
        // template text.
        SimpleDateFormat format = new SimpleDateFormat(PRIVACY_POLICY_UPDATE_FORMAT);
        Date data = null;
        String showDate = "";
        try {
            data = format.parse(date);
        } catch (ParseException e) {
            Log.e(TAG, "ParseException");
        }
        if (data != null) {
            showDate = DateFormat.getDateInstance(DateFormat.LONG, PolicyContorl.checkLanguage(context)).format(data);
            String updateTime = PolicyContorl.matchLocaleString(context, R.string.rd_service_update_data, context.getResources().getConfiguration());
            // The template must hold one %s placeholder, which receives the localized date.
            String showUpdateTime = String.format(Locale.ROOT, updateTime, showDate);
            if (view != null) {
                view.setText(showUpdateTime);
            }
        }
        return showDate;
    }

    /**
     * Convert a string in a date format to a specific string in that locale
     *
     * @param resources giving resources
     * @param view giving textview
     * @param date giving data
     */
    public static void setNewDateString(Resources resources, TextView view, String date) {
        SimpleDateFormat format = new SimpleDateFormat(PRIVACY_POLICY_UPDATE_FORMAT);
        Date data = null;
        try {
            data = format.parse(date);
        } catch (ParseException e) {
            Log.e(TAG, "ParseException");
        }
        if (data != null) {
            // Uses the resources' locale directly rather than checkLanguage.
            String showDate = DateFormat.getDateInstance(DateFormat.LONG, resources.getConfiguration().locale).format(data);
            String updateTime = resources.getString(R.string.rd_service_update_data);
            String showUpdateTime = String.format(Locale.ROOT, updateTime, showDate);
            if (view != null) {
                view.setText(showUpdateTime);
            }
        }
    }


    /**
     * Open the mode of see more or not
     *
     * @return open the mode of see more or not
     */
    public boolean hadOpenSeeMore() {
        return this.mIsOpenSeeMore;
    }


    /**
     * Set system bar status
     *
     * @param window Window
     */
    public void setSystemBar(Window window) {
        // Acts only in startup guide mode and with a non-null window.
        if (mIsOpenSeeMore) {
            Log.i(TAG, "not found oobe mode");
        } else if (window == null) {
            Log.e(TAG, "window is null");
        } else {
            mPolicyUtilUtil.disableStatusBar(mContext);
            mPolicyUtilUtil.hideSystemBars(window);
            DetectHelper.addHwWindowFlag(window, false);
        }
    }


    /**
     * setEnableStatusBarStatus
     */
    public void setEnableStatusBarStatus() {
        mPolicyUtilUtil.enableStatusBar(mContext);
    }

    /**
     * Added to the tail of some privacy policy links associated with the URL
     *
     * @param tag text
     * @param url url
     * @return text with url
     */
    public String addUrlString(String tag, String url) {
        // If either value is empty, tag is returned as given, and null stays null. In global
        // builds "(url)" is added after every occurrence of the localized privacy statement name,
        // and a tag without that name is left unchanged. Otherwise "(url)" is appended: "Read X"
        // with "u" gives "Read X(u)".
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(url)) {
            return tag;
        }
        if (CountryUtils.isGlobal()) {
            String segmentation = getConfiguttion().getString(R.string.rd_common_statment_privacy);
            return tag.replace(segmentation, segmentation + LEFT_PARENTHESES + url + RIGHT_PARENTHESES);
        }
        return tag + LEFT_PARENTHESES + url + RIGHT_PARENTHESES;
    }

    /**
     * Added to the tail of some privacy policy links associated with the URL
     *
     * @param tag text
     * @param url url
     * @param segmentation text after which the url is added
     * @return text with url
     */
    public String addPrivacyProblemUrlString(String tag, String url, String segmentation) {
        // split treats segmentation as a regex and drops trailing empty parts.
        // FILE_SEPARATOR.length() is 1 here and is used as an index offset.
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(url)) {
            return tag;
        }
        if (CountryUtils.isGlobal()) {
            String fileNmae = segmentation + LEFT_PARENTHESES + url + RIGHT_PARENTHESES;
            String[] separatedString = tag.split(segmentation);
            if (separatedString == null) {
                return fileNmae;
            }
            // Two parts: "a S b" becomes "a S(u) b".
            if (separatedString.length == INDEX_TWO) {
                return separatedString[separatedString.length - INDEX_TWO] + fileNmae + separatedString[separatedString.length - FILE_SEPARATOR.length()];
            }
            // Three parts: "(url)" goes after the second occurrence of segmentation.
            if (separatedString.length == ITEM_THIRD) {
                return separatedString[separatedString.length - ITEM_THIRD] + segmentation + separatedString[separatedString.length - INDEX_TWO] + fileNmae
                    + separatedString[separatedString.length - FILE_SEPARATOR.length()];
            }
            // Any other count, for example a tag ending in segmentation (one part): "(url)" goes after
            // the last occurrence of segmentation, and a tag without it is returned unchanged.
            int lastIndex = tag.lastIndexOf(segmentation);
            return lastIndex < 0 ? tag
                : tag.substring(0, lastIndex) + fileNmae + tag.substring(lastIndex + segmentation.length());
        }
        return tag;
    }

    private Context getConfiguttion() {
        Configuration configuration = new Configuration(mContext.getResources().getConfiguration());
        configuration.setLocale(HtmlUtils.getLocaleConfig());
        final String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        // Languages my and sr use the application context as it is. All others get a context set
        // to the HtmlUtils locale.
        return COUNTRY_MY.equals(language) || COUNTRY_SR.equals(language) ? mContext.getApplicationContext() : mContext.createConfigurationContext(configuration);
    }
}
