/*
 * Shows a checklist privacy policy as HTML read from the app assets, inside a page with a toolbar
 * and column layout. getFilePath picks a file named after the current language, or after the
 * region for Chinese, and falls back to the default file when that one is not present. getString
 * reads the chosen file, and setTextViewContant turns it into styled text. When the default file
 * is in use, setHtmlLanguage forces a zh-CN resource locale, and onPause and onDestroy undo it
 * through LanguageUtil. PolicyContorl applies the system bar styling on create, resume, focus and
 * configuration changes, and re-enables the status bar on pause and destroy.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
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
 * Class PersonalCheckListActivity Inherit BaseActivity
 */
public class PersonalCheckListActivity extends BaseActivity {
    private static final String TAG = "PersonalCheckListActivity";

    private static final String FILE_SEPARATOR = "/";
    private static final String STRING_HTML = "html/";
    private static final String STRING_PRIVACY = "privacy/";
    private static final String DEFAULT_PRIVACY = "html/privacy/checklist_policy.html";
    private static final String FILE_TEMPLATE = "%s-%s.html";
    private static final String FILE_TEMPLATE_DEFAULT = "%s.html";
    private static final String FILE_TEMPLATE_PATH = "%s%s";
    private static final String FILE_NAME_PRIVACY = "checklist_policy";
    private HwTextView mContentTv;
    /**
     * Asset path of the policy file. It is null until initView sets it, and it becomes
     * DEFAULT_PRIVACY in getString if it is empty.
     */
    private String mPath;
    private static final int NUM_ZERO = 0;
    private PrivacyPolicyUtil mPolicyUtilUtil;
    private Resources mResources;
    private static final String COUNTRY_LOWERCASE_ZH = "zh";
    private static final String CROSSBAR = "-";
    private static final String REGION_CN = "CN";
    private static final String EMPTY_STRING = "";
    /**
     * Shared helper that styles the window's system bars and later re-enables the status bar. It
     * is created in onCreate before any lifecycle callback uses it.
     */
    private PolicyContorl mControl;

    /**
     * The main method of creating activities
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rd_activity_privacy_policy_user);
        mPolicyUtilUtil = new PrivacyPolicyUtil(this);
        mControl = new PolicyContorl(this);
        mResources = getResources();
        initActionBar();
        initView();
        // When lock detection is on, the page is allowed to show over the lock screen.
        if (LockDetection.getIsLockDetection()) {
            CommonUtils.activityShowWhenLocked(this);
        }
        // Orientation, window flags and column layout are set after the views exist, and
        // onConfigurationChanged repeats all three.
        setTabletStatus();
        addWindowFlags();
        setColumnModify();
    }

    private void initActionBar() {
        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
        ViewUtils.setHwToolbarMarginStart(this, toolbar);
        ActionBar actionBar = getActionBar();
        // If the toolbar was not installed as the action bar, title setup is skipped.
        if (actionBar == null) {
            Log.e(TAG, "mActionBar is not null");
            return;
        }
        ViewUtils.initActionBar(actionBar, "");
    }

    private void initView() {
        initHeaderView();
        mPath = getFilePath(this);
        // mPath must be set before this call, because getString opens the file it names.
        setTextViewContant();
        TextView seeMore = findViewById(R.id.see_more_text);
        seeMore.setVisibility(View.GONE);
    }

    private void initHeaderView() {
        ImageView imgHeader = findViewById(R.id.img_header);
        imgHeader.setVisibility(View.GONE);
        TextView dataText = findViewById(R.id.updata_data);
        dataText.setVisibility(View.GONE);
        LinearLayout layout = findViewById(R.id.privacy_layout);
        // Gives the privacy layout full width with no margins, since the header image and date
        // above it are hidden.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        param.setMargins(NUM_ZERO, NUM_ZERO, NUM_ZERO, NUM_ZERO);
        layout.setLayoutParams(param);
        // Here mPath is still null because initView assigns it after initHeaderView, so this call
        // changes nothing yet. The locale switch is applied later from onWindowFocusChanged.
        setHtmlLanguage();

        TextView version = findViewById(R.id.privacy_title_view);
        version.setText(mResources.getString(R.string.rd_policy_title_checklist));

    }

    /**
     * Fills the content view with the checklist policy text.
     */
    private void setTextViewContant() {
        // Displays the checklist policy
        mContentTv = findViewById(R.id.txt_content);
        Spanned txt = Html.fromHtml(getString());
        // The text is appended only when fromHtml returns a Spannable; otherwise the content view
        // stays empty.
        if (txt instanceof Spannable) {
            Spannable spannableText = (Spannable) txt;
            mContentTv.append(spannableText);
            mContentTv.setAutoLinkMask(0);
        }
    }

    private void setTabletStatus() {
        // Free rotation is allowed when landscape is supported, or on a tablet in startup-guide
        // mode. Every other case is locked to portrait.
        if (ViewUtils.isSupportLandscape() || (PlatformUtils.isTablet() && isStartupGuideMode())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private boolean isStartupGuideMode(){
        return mPolicyUtilUtil.isStartupGuideMode(this);
    }

    private void addWindowFlags() {
        if (mControl != null) {
            mControl.setSystemBar(getWindow());
        }
    }

    /**
     * Apply the column layout to the page
     */
    private void setColumnModify() {
        ColumnUtil.getDisplayMetrics(this);
        ColumnUtil.setHwColumnLinearLayout(this, findViewById(R.id.privacy_policy_layout), true);
    }

    /**
     * getFilePath
     *
     * @param context Context
     * @return String
     */
    private static String getFilePath(Context context) {
        // With a null context it returns an empty path, which getString then replaces with
        // DEFAULT_PRIVACY.
        if (NullUtil.isNull(context)) {
            Log.w(TAG, "invalid input");
            return EMPTY_STRING;
        }
        String filePath = EMPTY_STRING;
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        // The region is normalised to lower case because it may replace the language in the file
        // name.
        String region = HtmlUtils.getRegion(language, Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH));
        region = region.toLowerCase(Locale.ENGLISH);
        // For Chinese, the region takes the place of the language, so variants are told apart by
        // region rather than by the shared zh code.
        if (COUNTRY_LOWERCASE_ZH.equals(language)) {
            language = region;
        }
        // Example: with a default locale of fr_FR, the name becomes checklist_policy-fr.html.
        filePath = String.format(Locale.ENGLISH, FILE_TEMPLATE, FILE_NAME_PRIVACY, language);
        AssetManager manager = context.getAssets();
        String path = STRING_PRIVACY;
        // Splitting "privacy/" on the separator gives "privacy" as the first element, and that is
        // the folder passed to the existence check.
        String[] list = path.split(FILE_SEPARATOR);

        // If the file does not exist, fall back to the default file
        if (!HtmlUtils.isFileExist(manager, list[0], filePath)) {
            // If the localized file is missing, the name falls back to checklist_policy.html. That
            // name has no hyphen, which is what setHtmlLanguage checks for.
            filePath = String.format(Locale.ENGLISH, FILE_TEMPLATE_DEFAULT, FILE_NAME_PRIVACY);
        }

        // Prefix the asset directory
        filePath = String.format(Locale.ENGLISH, FILE_TEMPLATE_PATH, "html/privacy/", filePath);
        // Example result: html/privacy/checklist_policy-fr.html, or
        // html/privacy/checklist_policy.html after the fallback.
        return filePath;
    }

    /**
     * Reads the policy HTML from the assets.
     *
     * @return the file content, or an error text if reading fails
     */
    private String getString() {
        AssetManager asset = getAssets();
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(mPath)) {
            mPath = DEFAULT_PRIVACY;
        }
        // Both the asset stream and the reader close at the end of the try block. Text is decoded
        // as UTF-8.
        try (InputStream inAssets = asset.open(mPath); BufferedReader bis = new BufferedReader(
                new InputStreamReader(inAssets, StandardCharsets.UTF_8))) {
            String line;
            // readLine strips the line endings and the lines are joined with no separator, so the
            // HTML reaches fromHtml without its original line breaks.
            while ((line = bis.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException ex) {
            Log.e(TAG, "IOException");
            // On a read failure this literal text is returned and shown in place of the policy.
            return "IOException Error";
        }
        return sb.toString();
    }

    /**
     * @Description: setHtmlLanguage to set Html Language
     */
    private void setHtmlLanguage() {
        if (!TextUtils.isEmpty(mPath)) {
            // A path with no hyphen means the default file was chosen, so the page resources are
            // switched to zh-CN. A localized file keeps the current locale.
            if (!mPath.contains(CROSSBAR)) {
                Locale locale = new Locale(COUNTRY_LOWERCASE_ZH, REGION_CN);
                Configuration config = mResources.getConfiguration();
                config.setLocale(locale);
                mResources.updateConfiguration(config, mResources.getDisplayMetrics());
            }
        }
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

    /**
     * Reapplies the window flags and the HTML language when the focus changes.
     *
     * @param hasFocus hasFocus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // System bars are restyled before the superclass call, and the HTML locale is reapplied
        // after it. This is the first point where mPath is set, so the zh-CN switch can take
        // effect.
        addWindowFlags();
        super.onWindowFocusChanged(hasFocus);
        setHtmlLanguage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mControl != null) {
            mControl.setEnableStatusBarStatus();
        }
        // Restores the default language after the zh-CN override that setHtmlLanguage may have
        // applied.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        // Every menu item is reported as handled and the superclass is never called. Only the home
        // item closes the page.
        return true;
    }
}
