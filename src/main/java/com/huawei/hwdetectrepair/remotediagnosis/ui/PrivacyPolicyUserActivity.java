/*
 * Shows either the user agreement or the privacy policy, chosen by the "type" intent extra (0
 * selects the agreement; any other value takes the policy header and text). The text is an HTML
 * asset that is used as a format string, filled with country privacy data, parsed, and then has
 * its links rewritten. onCreate sets up the helpers before initView, which runs initData, then the
 * header, then the content, then the see-more button, because each later step reads mType and
 * mPath. In normal mode links stay clickable, while startup-guide or lock-detection mode turns web
 * links into bold bracketed URL text. For the China area the resource locale may be switched, and
 * it is reset in onPause and onDestroy.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.huawei.android.content.IntentExEx;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.ui.policy.PolicyContorl;
import com.huawei.hwdetectrepair.remotediagnosis.utils.HtmlUtils;
import com.huawei.hwdetectrepair.remotediagnosis.utils.PrivacyPolicyUtil;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 使用协议界面
 */
public class PrivacyPolicyUserActivity extends BaseActivity {
    private static final String TAG = "PrivacyPolicyActivity";

    /**
     * Explicit component opened by the see-more button; if no such activity is installed, the
     * click only logs.
     */
    private static final String DATA_AND_PRIVACY_PACKAGE_NAME = "com.huawei.systemmanager";
    private static final String DATA_AND_PRIVACY_CALSS_NAME = "com.huawei.dataprivacycenter.MainActivity";

    /**
     * "https" also starts with "http", so checking either prefix matches both schemes.
     */
    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private static final String HTTP_ANDROID_APP = "android-app://";

    private static final String FILE_SEPARATOR = "/";

    /**
     * Domain names compared in getDomainString, each paired with the language and country used to
     * build a display name.
     */
    private static final String SINGAPORE_DOMAIN = "Singapore";
    private static final String SINGAPORE_COUNTRY = "SG";

    private static final String SINGAPORE_LANGUAGE = "en";

    private static final String RUSSIA_DOMAIN = "Russia";
    private static final String RUSSIA_COUNTRY = "RU";
    private static final String RUSSIA_LANGUAGE = "ru";

    private static final String EUROPE_DOMAIN = "Europe";

    /**
     * Brackets placed around a URL that is inserted as plain text when links are not clickable.
     */
    private static final String BTACE_LEFT = "(";
    private static final String BTACE_RIGHT = ")";

    /**
     * Bit 3 (value 8), added to the launching intent's extended flags in onCreate.
     */
    private static final int FLAG_HW_CANCEL_SPLIT = 1 << 3;

    /**
     * Substrings searched for in link URLs; outside the China area they route to the consumer URL
     * or the contact-us URL.
     */
    private static final String STRING_STATEMENT = "statement";
    private static final String STRING_QUESTIONS = "questions";

    /**
     * Fallback asset paths, read by getString only when HtmlUtils returned an empty path.
     */
    private static final String DEFAULT_PRIVACY = "html/privacy/privacy_policy.html";
    private static final String GLOBAL_PRIVACY = "html/privacy_global/privacy_policy.html";

    private static final String DEFAULT_USER_PRIVACY = "html/terms/privacy_user_policy.html";
    private static final String GLOBAL_USER_PRIVACY = "html/terms_global/privacy_user_policy.html";

    /**
     * 更新日期
     */
    private static final String DATA = "2022-06-28";

    /**
     * 世界所有地区(除中国大陆地区)更新日期
     */
    private static final String GLOBAL_DATA = "2022-06-07";

    /**
     * Header date for the user agreement; DATA is shown for the China-area policy and GLOBAL_DATA
     * for the policy elsewhere.
     */
    private static final String DATA_USER = "2021-12-09";

    /**
     * Markers that setHtmlLanguage looks for in mPath to pick a resource locale.
     */
    private static final String EMPTY_STRING = "";
    private static final String CROSSBAR = "-";
    private static final String CROSSBAR_EN = "-en";
    private static final String REGION_CN = "CN";
    private static final String COUNTRY_LOWERCASE_ZH = "zh";
    private static final String LANGUAGE_LOWERCASE_EN = "en";

    /**
     * Selects the document: 0 is the user agreement. It stays 0 when the intent has no "type"
     * extra.
     */
    private int mType = 0;

    private PolicyContorl mControl;

    private PrivacyPolicyUtil mPolicyUtilUtil;

    private HwTextView mContentTv;

    private Resources mResources;

    /**
     * Asset path of the HTML. If it is empty, getString fills it with a default and stores it, so
     * later setHtmlLanguage calls see the stored value.
     */
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mPolicyUtilUtil, mControl and mResources must be assigned before initView, because
        // header, content and button code all call them.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            IntentExEx.addHwFlags(intent, FLAG_HW_CANCEL_SPLIT);
        }
        if (LockDetection.getIsLockDetection()) {
            CommonUtils.activityShowWhenLocked(this);
        }
        setContentView(R.layout.rd_activity_privacy_policy_user);
        mPolicyUtilUtil = new PrivacyPolicyUtil(this);
        mControl = new PolicyContorl(this);
        mResources = getResources();
        initActionBar();
        initView();
        setTabletStatus();
        addWindowFlags();
        setColumnModify();
    }

    private void addWindowFlags() {
        if (mControl != null) {
            mControl.setSystemBar(getWindow());
        }
    }

    /**
     * Orientation is left free when landscape is supported, or on a tablet in the startup guide;
     * otherwise it is locked to portrait. This runs again on every configuration change.
     */
    private void setTabletStatus() {
        if (ViewUtils.isSupportLandscape()
                || (PlatformUtils.isTablet() && isStartupGuideMode())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 初始化actionbar
     */
    private void initActionBar() {
        Toolbar actionBar = findViewById(R.id.hw_toolbar);
        setActionBar(actionBar);
        ViewUtils.setHwToolbarMarginStart(this, actionBar);
        android.app.ActionBar mActionBar = getActionBar();
        // Without an action bar there is nothing to style, so the method returns early.
        if (mActionBar == null) {
            Log.e(TAG, "mActionBar is not null");
            return;
        }
        ViewUtils.initActionBar(mActionBar, "");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setTabletStatus();
        addWindowFlags();
        setColumnModify();
    }

    @Override
    protected void onResume() {
        super.onResume();
        addWindowFlags();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The China-area locale is applied again each time focus returns, because onPause and
        // onDestroy call LanguageUtil.resetDefaultLanguage.
        addWindowFlags();
        super.onWindowFocusChanged(hasFocus);
        if (PrivacyPolicyUtil.isChinaArea()) {
            setHtmlLanguage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mControl != null) {
            mControl.setEnableStatusBarStatus();
        }
        LanguageUtil.resetDefaultLanguage(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mControl != null) {
            mControl.setEnableStatusBarStatus();
        }
        LanguageUtil.resetDefaultLanguage(this);
    }

    private void initView() {
        // initData must run first: the header, the content and isShowButton all depend on mType
        // and mPath.
        initData();
        initHeaderView();
        setTextViewContent();
        initMoreButton();
    }

    private void initData() {
        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra("type")) {
            mType = intent.getIntExtra("type", 0);
        }
        // HtmlUtils picks the asset path from the type; the result may be empty, which getString
        // handles.
        mPath = HtmlUtils.getFilePath(this, mType);
    }

    private boolean isStartupGuideMode() {
        return mPolicyUtilUtil.isStartupGuideMode(this);
    }

    private boolean isShowButton() {
        // Shows the button only outside lock detection and the startup guide, on API 29 (Q) or
        // newer, and only for the privacy policy (mType 1).
        return (!LockDetection.getIsLockDetection()) && (!isStartupGuideMode()) && Build.VERSION.SDK_INT
            >= Build.VERSION_CODES.Q && mType == 1;
    }

    private void initHeaderView() {
        ImageView headerImg = findViewById(R.id.img_header);
        TextView titleView = findViewById(R.id.privacy_title_view);
        TextView dataView = findViewById(R.id.updata_data);
        // The locale is switched before titles and dates are read, so mResources.getString
        // resolves in the chosen language. If mPath is still empty here, setHtmlLanguage returns
        // without changing anything.
        if (PrivacyPolicyUtil.isChinaArea()) {
            setHtmlLanguage();
        }
        if (isUserAgreement()) {
            headerImg.setImageResource(R.drawable.rd_privacy_policy_user_logo);
            titleView.setText(mResources.getString(R.string.rd_agreement_title_new));
            PolicyContorl.setNewDateString(mResources, dataView, DATA_USER);
        } else {
            headerImg.setImageResource(R.drawable.rd_privacy_policy_logo);
            titleView.setText(mResources.getString(R.string.rd_policy_title_new));
            if (PrivacyPolicyUtil.isChinaArea()) {
                PolicyContorl.setNewDateString(mResources, dataView, DATA);
            } else {
                PolicyContorl.setNewDateString(mResources, dataView, GLOBAL_DATA);
            }
        }
    }

    /**
     * 设置html语言,隐私政策和用户协议都区分
     */
    private void setHtmlLanguage() {
        // A path with no "-" gets zh-CN, and a path containing "-en" gets en-CN. Any other
        // hyphenated path leaves the locale as it is. For example,
        // "html/privacy/privacy_policy.html" has no hyphen, so it gives zh_CN.
        if (TextUtils.isEmpty(mPath)) {
            return;
        }
        if (!mPath.contains(CROSSBAR)) {
            changeLanguage(COUNTRY_LOWERCASE_ZH, REGION_CN);
            return;
        }
        if (mPath.contains(CROSSBAR_EN)) {
            changeLanguage(LANGUAGE_LOWERCASE_EN, REGION_CN);
            return;
        }
    }

    /**
     * 切换资源的语言
     *
     * @param language 语言
     * @param data 国别
     */
    private void changeLanguage(String language, String data) {
        if ((TextUtils.isEmpty(language)) || (TextUtils.isEmpty(data))) {
            Log.e(TAG, "changeLanguage: param is null.");
            return;
        }
        // updateConfiguration changes the activity's own Resources in place, so later mResources
        // lookups use this locale until it is reset.
        Locale locale = new Locale(language, data);
        Configuration configuration = mResources.getConfiguration();
        configuration.setLocale(locale);
        mResources.updateConfiguration(configuration, mResources.getDisplayMetrics());
    }

    private boolean isUserAgreement() {
        return mType == 0;
    }

    /**
     * 查看更多个人处理按钮
     */
    private void initMoreButton() {
        TextView seeMoreText = findViewById(R.id.see_more_text);
        seeMoreText.setText(mResources.getString(R.string.rd_service_see_more));
        // The visibility is decided once, at creation; it is not recomputed when the mode changes
        // later.
        seeMoreText.setVisibility(isShowButton() ? View.VISIBLE : View.GONE);

        seeMoreText.setOnClickListener(arg0 -> {
            Intent intent = new Intent();
            intent.setClassName(DATA_AND_PRIVACY_PACKAGE_NAME, DATA_AND_PRIVACY_CALSS_NAME);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignore) {
                Log.e(TAG, "activity not found");
            }
        });
    }

    private void setTextViewContent() {
        mContentTv = findViewById(R.id.txt_content);
        // The asset text is a format string. The policy (type 1) takes four arguments: company,
        // address, organization and domain label. The agreement takes only the company. Country
        // data is looked up again for each argument.
        String contentString = getString();
        Spanned setText;
        if (mType == 1) {
            setText = Html.fromHtml(
                String.format(Locale.ROOT, contentString, CountryUtils.getCountryPrivacy(this).getCompany(),
                    CountryUtils.getCountryPrivacy(this).getAddress(),
                    CountryUtils.getCountryPrivacy(this).getOrganization(),
                    getDomainString(CountryUtils.getCountryPrivacy(this).getDomain())));
        } else {
            setText = Html.fromHtml(String.format(Locale.ROOT, contentString,
                CountryUtils.getCountryPrivacy(this).getCompany()));
        }
        // Text is appended only when the parsed result is Spannable. Otherwise the content view
        // gets nothing from this method.
        if (setText instanceof Spannable) {
            Spannable spannable = (Spannable) setText;
            // Links stay clickable only outside both the startup guide and lock detection; in
            // either of those modes they are flattened into bold text.
            if ((!isStartupGuideMode()) && (!LockDetection.getIsLockDetection())) {
                mContentTv.append(resetClickableHtml(this, spannable, true));
            } else {
                mContentTv.append(resetClickableHtml(this, spannable, false));
            }
            // LinkMovementMethod is needed for taps to reach the onClick methods of the
            // ClickableSpan objects placed in the text.
            mContentTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 复制富文本并处理其中的链接
     */
    private CharSequence resetClickableHtml(Context context, Spanned source, boolean isLink) {
        // A null context or source gives empty text instead of throwing.
        if (context == null || source == null) {
            return EMPTY_STRING;
        }
        // Edits happen on this copy, so the parsed source keeps its original spans.
        final SpannableStringBuilder clickablePolicy = new SpannableStringBuilder(source);
        handleUrlSpan(source, clickablePolicy, isLink);
        return clickablePolicy;
    }

    private void handleUrlSpan(Spanned source, SpannableStringBuilder clickablePolicy, boolean isLink) {
        // The spans are collected once, before any edits. Start and end are read again for each
        // span inside the loop, so positions already moved by earlier insertions are taken into
        // account.
        URLSpan[] urlSpans = clickablePolicy.getSpans(0, source.length(), URLSpan.class);
        if (urlSpans == null) {
            return;
        }
        if (!isLink) {
            for (URLSpan urlSpan : urlSpans) {
                String url = urlSpan.getURL();
                int end = clickablePolicy.getSpanEnd(urlSpan);
                int start = clickablePolicy.getSpanStart(urlSpan);
                // The statement and questions checks come before the generic http check. An http
                // URL containing "statement" outside the China area therefore shows the consumer
                // URL, not its own address.
                if (url.contains(STRING_STATEMENT) && !PrivacyPolicyUtil.isChinaArea()) {
                    clickablePolicy.removeSpan(urlSpan);
                    String consumerUrl = HtmlUtils.getConsumerUrL(this);
                    // The link text stays in place and loses its link, and the bracketed URL is
                    // inserted right after it in bold. For example, a URL of 20 characters inserts
                    // 22 characters, and bold covers end to end+22.
                    clickablePolicy.insert(end, BTACE_LEFT + consumerUrl + BTACE_RIGHT);
                    clickablePolicy.setSpan(new StyleSpan(Typeface.BOLD), end,
                        end + (BTACE_LEFT + consumerUrl + BTACE_RIGHT).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (url.contains(STRING_QUESTIONS) && !PrivacyPolicyUtil.isChinaArea()) {
                    clickablePolicy.removeSpan(urlSpan);
                    String questionsUrl = CountryUtils.getCountryPrivacy(this).getContactUsUrl();
                    clickablePolicy.insert(end, BTACE_LEFT + questionsUrl + BTACE_RIGHT);
                    clickablePolicy.setSpan(new StyleSpan(Typeface.BOLD), end,
                        end + (BTACE_LEFT + questionsUrl + BTACE_RIGHT).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (url.startsWith(HTTPS) || url.startsWith(HTTP)) {
                    clickablePolicy.removeSpan(urlSpan);
                    clickablePolicy.insert(end, BTACE_LEFT + url + BTACE_RIGHT);
                    clickablePolicy.setSpan(new StyleSpan(Typeface.BOLD), end,
                        end + (BTACE_LEFT + url + BTACE_RIGHT).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (url.startsWith(HTTP_ANDROID_APP)) {
                    clickablePolicy.removeSpan(urlSpan);
                    // android-app links stay tappable even in flattened mode; they open the
                    // personal check list instead of showing a URL.
                    clickablePolicy.setSpan(new LocalClickSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    Log.i(TAG, "other url");
                }
            }
        } else {
            for (URLSpan urlSpan : urlSpans) {
                setLinkClickable(clickablePolicy, urlSpan);
            }
        }
    }

    /**
     * The android-app check is done first. Questions and statement links outside the China area
     * get spans that open a browser. For any other URL the original URLSpan is kept, and a no-op,
     * non-underlined ClickableSpan is laid over the same range with the same flags.
     */
    private void setLinkClickable(final SpannableStringBuilder clickablePolicy, final URLSpan urlSpan) {
        int start = clickablePolicy.getSpanStart(urlSpan);
        int end = clickablePolicy.getSpanEnd(urlSpan);
        int flags = clickablePolicy.getSpanFlags(urlSpan);
        String url = urlSpan.getURL();
        // A link without a URL is left exactly as parsed.
        if (url == null) {
            return;
        }
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        if (url.startsWith(HTTP_ANDROID_APP)) {
            clickablePolicy.removeSpan(urlSpan);
            clickablePolicy.setSpan(new LocalClickSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (url.contains(STRING_QUESTIONS) && !PrivacyPolicyUtil.isChinaArea()) {
            clickablePolicy.removeSpan(urlSpan);
            clickablePolicy.setSpan(new QuestionClickSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (url.contains(STRING_STATEMENT) && !PrivacyPolicyUtil.isChinaArea()) {
            clickablePolicy.removeSpan(urlSpan);
            clickablePolicy.setSpan(new StatementClickSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            clickablePolicy.setSpan(clickableSpan, start, end, flags);
        }
    }

    /**
     * Opens the personal check list on tap and drops the link underline.
     */
    private class LocalClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            showPersonalCheckList();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    private class QuestionClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // The contact-us address comes from the current country data each time it is tapped;
            // if no app can handle the view intent, the tap only logs.
            Uri uri = Uri.parse(CountryUtils.getCountryPrivacy(PrivacyPolicyUserActivity.this).getContactUsUrl());
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (ActivityNotFoundException ignore) {
                Log.e(TAG, "activity not found");
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    private class StatementClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // Opens the consumer URL from HtmlUtils in a viewer; if no app can handle it, the tap
            // only logs.
            Uri statementUri = Uri.parse(HtmlUtils.getConsumerUrL(PrivacyPolicyUserActivity.this));
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, statementUri);
                startActivity(intent);
            } catch (ActivityNotFoundException ignore) {
                Log.e(TAG, "activity not found");
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    private void showPersonalCheckList() {
        Intent intent = new Intent(this, PersonalCheckListActivity.class);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
            Log.e(TAG, "Activity not found");
        }
    }

    /**
     * Reads the whole asset at mPath as one string. readLine strips line breaks and the lines are
     * joined with no separator, so text at line ends runs together. On an IOException a fixed
     * error text is returned, and it is then formatted and shown as content.
     */
    private String getString() {
        AssetManager assetManager = getAssets();
        if (TextUtils.isEmpty(mPath)) {
            // The fallback is chosen by document type and China area, and it is written back to
            // mPath.
            String newPrivacy = PrivacyPolicyUtil.isChinaArea() ? DEFAULT_PRIVACY : GLOBAL_PRIVACY;
            String newUserTerms = PrivacyPolicyUtil.isChinaArea() ? DEFAULT_USER_PRIVACY : GLOBAL_USER_PRIVACY;
            mPath = isUserAgreement() ? newUserTerms : newPrivacy;
        }
        try (InputStream is = assetManager.open(mPath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String line = "";
            StringBuilder result = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            return result.toString();
        } catch (IOException ignore) {
            Log.e(TAG, "IOException");
            return "IOException Error";
        }
    }

    /**
     * 分屏适配
     */
    private void setColumnModify() {
        ColumnUtil.getDisplayMetrics(this);
        ColumnUtil.setHwColumnLinearLayout(this, findViewById(R.id.privacy_policy_layout), true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rd_privacy_policy_user_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.disagree) {
            showUserDialog();
        } else {
            Log.i(TAG, "other item");
        }
        // Returns true for every item, including ones it does not recognise.
        return true;
    }

    /**
     * Confirming calls disagreeTerms, and cancelling only closes the dialog. The positive button
     * is coloured after show(), because the dialog's buttons can only be fetched once it is shown.
     */
    private void showUserDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setMessage(R.string.about_stop_service_diaglog)
            .setPositiveButton(R.string.rd_common_yes_ok, (dialog, which) -> {
                dialog.dismiss();
                disagreeTerms();
            })
            .setNegativeButton(R.string.rd_common_cancel, (dialog, which) -> dialog.dismiss())
            .create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(getResources().getColor(R.color.rd_red, null));
    }

    private void disagreeTerms() {
        // The disagreement is recorded first; finishAffinity then closes this activity and the
        // activities below it that share its affinity.
        mPolicyUtilUtil.disagreeTerms();
        finishAffinity();
    }

    /**
     * Singapore and Russia become the country name for SG or RU in the default locale; for example
     * "Russia" builds Locale("ru","RU"), whose display country in an English locale is "Russia".
     * Europe becomes a resource string, and any other value is returned unchanged. A null domain
     * throws in the switch.
     */
    private String getDomainString(String domain) {
        String language;
        String country;
        switch (domain) {
            case SINGAPORE_DOMAIN:
                language = SINGAPORE_LANGUAGE;
                country = SINGAPORE_COUNTRY;
                break;
            case EUROPE_DOMAIN:
                return getResources().getString(R.string.domain_europe);
            case RUSSIA_DOMAIN:
                language = RUSSIA_LANGUAGE;
                country = RUSSIA_COUNTRY;
                break;
            default:
                return domain;
        }
        return new Locale(language, country).getDisplayCountry();
    }

    private class DefaultClickSpan extends ClickableSpan {
        private boolean isUrl;

        private DefaultClickSpan(final boolean isUrl) {
            this.isUrl = isUrl;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (isUrl) {
                ds.setColor(getColor(R.color.app_font_color));
            }
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
        }
    }
}
