/*
 * Builds and shows the consent dialogs for the privacy terms: first-run dialogs for mainland
 * China, Hong Kong and two European steps, plus update dialogs when the stored agreement versions
 * are older than the versions hard-coded here. Resource strings are formatted with anchor markup
 * whose href is one of the public tag constants, so the links in each text point at PRIVACY_TAG,
 * USER_STATEMENT_TAG or PERMISSION_TAG. Each show method builds a view, wraps it in a
 * non-cancelable AlertDialog whose buttons forward to a ClickListener, and shows it. The title,
 * content and subtitle resource fields are mutable shared state: building a dialog view overwrites
 * them, and initPermissionView later reads whatever values the last build left behind.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui.policy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryPrivacyRecord;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PrivacySpUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.ui.DialogNativeAdapter;
import com.huawei.hwdetectrepair.remotediagnosis.ui.TextLinkMovementMethod;

/**
 * 隐私管理
 */
public class PrivacyManager {
    /**
     * Href values placed inside the generated links, letting link taps be told apart by document.
     */
    public static final String HW_PRIVACY_TAG = "PRIVACY_TAG";
    public static final String HW_USER_STATEMENT_TAG = "USER_STATEMENT_TAG";
    public static final String HW_PRIVACY_PERMISSION_TAG = "PERMISSION_TAG";
    private static final String TAG = "PrivacyManager";
    private static final String EMPTY_STR = "";
    /**
     * compareVersion result that needUpdateShowType treats as the required version being newer
     * than the stored one.
     */
    private static final int HIGHER_VERSION = 1;
    private static final String NEXT_LINE_SPLIT = "\n";
    private Activity mActivity;
    private Resources mResources;
    /**
     * Defaults are the China arrays; createDialogView and createChinaDialogView overwrite these
     * fields, and initPermissionView reads them, so its content depends on which dialog was built
     * last.
     */
    private int mTitlesId = R.array.privacy_permissions_cn;
    private int mContentsId = R.array.privacy_permission_descs_cn;
    private int mAcceptTextViewId = R.id.privacy;
    /**
     * Changed only by createDialogView for the European types; the China and Hong Kong paths leave
     * it as is.
     */
    private int mSubTitleId = R.plurals.privacy_header;
    /**
     * Not reset between builds, so a dialog type that matches no branch reuses the previous text.
     */
    private String mDialogText;
    /**
     * Holds the first-run dialog; releaseDialog dismisses only this one.
     */
    private AlertDialog mPrivacyTermDialog;
    /**
     * Holds the update dialogs, kept apart from mPrivacyTermDialog and not dismissed by
     * releaseDialog.
     */
    private AlertDialog mUpdatePrivacyTermDialog;
    private PrivacySpUtils mSharePerUtils;
    private String mPolicyPrefix;
    private String mPermissionPrefix;
    private String mPermissionSuffix;
    private String mUserStatementPrefix;
    private String mUserStatementSuffix;
    private String mPolicySuffix;
    private static final String POLICY_PREFIX_START = "<a href=\"";
    private static final String POLICY_PREFIX_END = "\">";
    private static final String POLICY_SUFFIX = "</a>";
    /**
     * Split limit for createChinaDialogView: the text is cut at the first newline only, so
     * "a\nb\nc" gives ["a", "b\nc"], a top part and a bottom part.
     */
    private int mMaxLines = 2;

    /**
     * The activity is both the context for resources and preferences and the owner of every
     * inflated view and dialog.
     */
    public PrivacyManager(Activity activity) {
        mActivity = activity;
        // Reads the stored agreement flag and agreement versions used by needShow and
        // needUpdateShowType.
        mSharePerUtils = new PrivacySpUtils(activity);
        initData(activity);
    }

    private void initData(Context context) {
        mResources = context.getResources();
        // Produces the opening tag <a href="PRIVACY_TAG">; each prefix is paired with the closing
        // </a> suffix and passed as format arguments around the link text.
        mPolicyPrefix = POLICY_PREFIX_START + HW_PRIVACY_TAG + POLICY_PREFIX_END;
        mPolicySuffix = POLICY_SUFFIX;
        mUserStatementPrefix = POLICY_PREFIX_START + HW_USER_STATEMENT_TAG + POLICY_PREFIX_END;
        mUserStatementSuffix = POLICY_SUFFIX;
        mPermissionPrefix = POLICY_PREFIX_START + HW_PRIVACY_PERMISSION_TAG + POLICY_PREFIX_END;
        mPermissionSuffix = POLICY_SUFFIX;
    }

    /**
     * 是否同意隐私条款
     *
     * @return boolean
     */
    public boolean needShow() {
        // True until the preference store reports that the terms were accepted.
        return !mSharePerUtils.isAgree();
    }

    /**
     * 手机中隐私声明和用户协议低于远端需要升级
     *
     * @return 需要升级的类型
     */
    public String needUpdateShowType() {
        // 读取手机中当前隐私声明和用户协议的版本
        float privacyVersionLocal = mSharePerUtils.getAgreement("PRIVACY_STATEMENT");
        // Stored versions come back as floats and are turned into strings before comparing.
        float userAgreementVersionLocal = mSharePerUtils.getAgreement("USER_AGREEMENT");

        // Required versions are fixed here: 3.0 for the privacy statement and 1.0 for the user
        // agreement. With a stored privacy version of 2.0, compareVersion("3.0", "2.0") is checked
        // against HIGHER_VERSION, and a match marks the privacy statement for update.
        boolean needUpdatePrivacy = CompareVersionUtil.compareVersion(String.valueOf(3.0F),
                String.valueOf(privacyVersionLocal)) == HIGHER_VERSION;
        boolean needUpdateUserAgreement = CompareVersionUtil.compareVersion(String.valueOf(1.0F),
                String.valueOf(userAgreementVersionLocal)) == HIGHER_VERSION;

        // 判断是否需要升级隐私声明和用户协议
        if (needUpdatePrivacy && needUpdateUserAgreement) {
            // Both documents are out of date, so a single combined update dialog is asked for.
            return "userAgreementAndPrivacy";
        } else if (needUpdatePrivacy) {
            return "PRIVACY_STATEMENT";
        } else if (needUpdateUserAgreement) {
            return "USER_AGREEMENT";
        }
        // An empty string means neither document needs an update dialog.
        return EMPTY_STR;
    }

    /**
     * Builds the view for the two European steps; the first uses a terms layout with a link to the
     * privacy policy, the second a permission layout with a link to the user statement.
     */
    private View createDialogView(DialogType type, ClickListener listener) {
        int layoutId = R.layout.privacy_term_global_dialog_log_2;
        if (type == DialogType.EUROPE_1_DIALOG) {
            mTitlesId = R.array.privacy_service_eu;
            mContentsId = R.array.privacy_service_descs_en;
            mAcceptTextViewId = R.id.global_content_accept;
            mSubTitleId = R.string.rd_service_term_global_text_1;
            // The prefix and suffix wrap the link text inside the formatted string, making that
            // part a privacy-policy link.
            mDialogText = mResources.getString(R.string.rd_service_term_global_new_8, mPolicyPrefix,
                    mPolicySuffix);
        } else if (type == DialogType.EUROPE_2_DIALOG) {
            layoutId = R.layout.privacy_permission_dialog_global_2;
            mTitlesId = R.array.privacy_permissions_eu;
            mContentsId = R.array.privacy_permission_descs_en;
            mAcceptTextViewId = R.id.text_here;
            mSubTitleId = R.string.rd_service_permission_global_1;
            mDialogText = mResources.getString(R.string.rd_service_permission_global_new_9_new, mUserStatementPrefix, mUserStatementSuffix);
        } else {
            // Fields keep their previous values here, so the view is still built from whatever was
            // set before.
            Log.e(TAG, "invalid input");
        }

        View view = initView(layoutId, mTitlesId, mContentsId);
        // Sets the linked text on the type-specific TextView; for the first European step it also
        // fills in the controller company line.
        setPrivacyAndTermLink(type, listener, mAcceptTextViewId, mDialogText, view);
        return view;
    }

    private View createChinaDialogView(DialogType type, ClickListener listener) {
        /**
         * 国内隐私条款
         */
        if (type == DialogType.CHINA_DIALOG) {
            mTitlesId = R.array.privacy_permissions_cn;
            mContentsId = R.array.privacy_permission_descs_cn;
            // Six format arguments wrap three link texts: privacy policy, user statement and
            // permissions.
            mDialogText = mResources.getString(R.string.privacy_footer_4, mPolicyPrefix, mPolicySuffix, mUserStatementPrefix, mUserStatementSuffix, mPermissionPrefix, mPermissionSuffix);
        } else if (type == DialogType.HONKONG_DIALOG) {
            /**
             * 香港隐私条款
             */
            mTitlesId = R.array.privacy_permissions_hk;
            mContentsId = R.array.privacy_permission_descs_hk;
            mDialogText = mResources.getString(R.string.privacy_footer_4_hk, mPolicyPrefix, mPolicySuffix, mUserStatementPrefix, mUserStatementSuffix, mPermissionPrefix, mPermissionSuffix);
        } else {
            Log.e(TAG, "invalid input");
        }
        int layoutId = R.layout.privacy_dialog;
        View view = LayoutInflater.from(mActivity).inflate(layoutId, null, false);
        // With empty text the inflated view is returned with no description set.
        if (!TextUtils.isEmpty(mDialogText)) {
            String[] textTemp = mDialogText.split(NEXT_LINE_SPLIT, mMaxLines);
            /**
             * 设置顶部描述
             */
            TextView topTv = view.findViewById(R.id.privacy);
            // Always filled from the first part, which is the whole text when it has no newline.
            makeTextClickable(topTv, textTemp[0], listener);

            // The bottom TextView is made visible only when the text had a newline, giving exactly
            // two parts.
            if (textTemp.length == mMaxLines) {
                /**
                 * 设置底部描述
                 */
                TextView bottomTv = view.findViewById(R.id.privacy_1);
                bottomTv.setVisibility(View.VISIBLE);
                makeTextClickable(bottomTv, textTemp[1], listener);

            }
        }

        return view;
    }

    /**
     * Dismisses only if showing; calling it before any first-run dialog exists does nothing.
     */
    public void releaseDialog() {
        if (mPrivacyTermDialog != null && mPrivacyTermDialog.isShowing()) {
            mPrivacyTermDialog.dismiss();
        }
    }

    /**
     * 创建可点击的view
     *
     * @return View
     */
    public View initPermissionView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.privacy_permission_dialog, null, false);
        ListView listView = view.findViewById(R.id.list_permission);
        String[] permissions = mResources.getStringArray(mTitlesId);
        String[] permissionDescs = mResources.getStringArray(mContentsId);
        // The permission count chooses the plural form and is also the format argument, so 5
        // titles give the plural text for 5 with "5" filled in.
        String texts = mResources.getQuantityString(mSubTitleId, permissions.length, permissions.length);
        TextView contentTitle = view.findViewById(R.id.content_title);
        contentTitle.setText(texts);
        // Titles and descriptions are paired by index in the adapter, so both arrays are expected
        // to line up.
        DialogNativeAdapter adapter = new DialogNativeAdapter(mActivity, permissions, permissionDescs);
        listView.setAdapter(adapter);
        return view;
    }

    private void makeTextClickable(TextView textView, String text, ClickListener listener) {
        textView.setText(text);
        // With a screen reader active, click and long-click actions are removed from the TextView
        // node so it is not announced as one clickable element.
        if (ScreenReaderUtil.getScreenReaderMode(mActivity)) {
            textView.setAccessibilityDelegate(removeClickAndLongClick());
        }
        // Link taps forward the tapped URL to the listener; a null listener just ignores the tap.
        TextLinkMovementMethod.makeTextClickable(mActivity, textView, R.style.remoteVerifyText, (tv, url) -> {
            if (listener != null) {
                listener.onPrivacyLinkClick(url);
            }
        });
    }

    private void setPrivacyAndTermLink(DialogType type, ClickListener listener, int tvId, String text, View view) {
        TextView tv = setTextView(view, tvId, text);
        if (type == DialogType.EUROPE_1_DIALOG) {
            // 动态设置控制方公司名称
            CountryPrivacyRecord privacyRecord = CountryUtils.getCountryPrivacy(mActivity);
            // The company name comes from the country privacy record for the device and is
            // inserted into the controller text.
            String company = privacyRecord.getCompany();
            String controlDateLinkStr = mResources.getString(R.string.rd_service_term_global_7, company);
            setTextView(view, R.id.global_content_control_date, controlDateLinkStr);
        }

        if (ScreenReaderUtil.getScreenReaderMode(mActivity)) {
            tv.setAccessibilityDelegate(removeClickAndLongClick());
        }
        // Same link wiring as makeTextClickable, but through the overload that takes no style
        // resource.
        TextLinkMovementMethod.makeTextClickable(tv, (textView, url) -> {
            if (listener != null) {
                listener.onPrivacyLinkClick(url);
            }
        });
    }

    /**
     * Fills the layout's content list with paired title and description arrays; the layout must
     * contain content_accept_list.
     */
    private View initView(int layoutId, int titleId, int contentId) {
        View view = LayoutInflater.from(mActivity).inflate(layoutId, null, false);
        ListView listView = view.findViewById(R.id.content_accept_list);
        String[] permissions = mResources.getStringArray(titleId);
        String[] permissionDescs = mResources.getStringArray(contentId);
        DialogNativeAdapter adapter = new DialogNativeAdapter(mActivity, permissions, permissionDescs);
        listView.setAdapter(adapter);
        return view;
    }

    private TextView setTextView(View view, int id, String text) {
        TextView textView = view.findViewById(id);
        textView.setText(text);
        return textView;
    }

    /**
     * 去除点击和长按的无障碍操作
     *
     * @return AccessibilityDelegate
     */
    public View.AccessibilityDelegate removeClickAndLongClick() {
        // A new delegate is returned each call, so each TextView gets its own instance.
        return new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                // The superclass fills in the default node data first; the clickable flags and
                // actions are then overridden on top of it.
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                info.setLongClickable(false);
                info.removeAction(AccessibilityNodeInfo.ACTION_CLICK);
                info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
            }
        };
    }

    /**
     * 显示中国版隐私条款弹框
     *
     * @param listener ClickListener
     */
    public void showChinaPrivacyTermDialog(ClickListener listener) {
        // A null listener shows nothing and leaves the terms status unchanged, which also keeps
        // the button lambdas in createDialog from using a null listener.
        if (listener == null) {
            return;
        }
        View view = createChinaDialogView(DialogType.CHINA_DIALOG, listener);

        mPrivacyTermDialog = createDialog(view, DialogType.CHINA_DIALOG, listener);
        mPrivacyTermDialog.show();
        // Marks the terms as shown once the dialog is on screen; the update dialogs below do not
        // set this flag.
        PhoneInfoUtils.setTermsStatus(true);
    }

    /**
     * 香港隐私条款弹框
     *
     * @param listener ClickListener
     */
    public void showHonKongPrivacyTermDialog(ClickListener listener) {
        if (listener == null) {
            return;
        }
        View view = createChinaDialogView(DialogType.HONKONG_DIALOG, listener);

        mPrivacyTermDialog = createDialog(view, DialogType.HONKONG_DIALOG, listener);
        mPrivacyTermDialog.show();
        PhoneInfoUtils.setTermsStatus(true);
    }

    /**
     * 欧洲版第一版隐私帮助条款弹框
     *
     * @param listener ClickListener
     */
    public void showEuropeFirstPrivacyTermDialog(ClickListener listener) {
        if (listener == null) {
            return;
        }
        View view = createDialogView(DialogType.EUROPE_1_DIALOG, listener);

        mPrivacyTermDialog = createDialog(view, DialogType.EUROPE_1_DIALOG, listener);
        mPrivacyTermDialog.show();
        PhoneInfoUtils.setTermsStatus(true);

    }

    /**
     * 欧洲版第二版隐私帮助条款弹框
     *
     * @param listener ClickListener
     */
    public void showEuropeSecondPrivacyTermDialog(ClickListener listener) {
        if (listener == null) {
            return;
        }
        View view = createDialogView(DialogType.EUROPE_2_DIALOG, listener);

        mPrivacyTermDialog = createDialog(view, DialogType.EUROPE_2_DIALOG, listener);
        mPrivacyTermDialog.show();
        PhoneInfoUtils.setTermsStatus(true);
    }

    /**
     * 用户协议和隐私声明更新弹框
     *
     * @param listener ClickListener
     */
    public void showUserAndPrivacyDialog(ClickListener listener) {
        if (listener == null) {
            return;
        }
        // The update dialogs replace mUpdatePrivacyTermDialog without dismissing any earlier one.
        Log.i(TAG, "showUserAndPrivacyDialog");
        View view = createUpdateDialogView(DialogType.UPDATE_USER_AGREEMENT_AND_PRIVACY, listener);

        mUpdatePrivacyTermDialog = createDialog(view, DialogType.UPDATE_USER_AGREEMENT_AND_PRIVACY, listener);
        mUpdatePrivacyTermDialog.show();
    }

    /**
     * 用户协议更新弹框
     *
     * @param listener ClickListener
     */
    public void showUserTermsUpdateDialog(ClickListener listener) {
        if (listener == null) {
            return;
        }

        Log.i(TAG, "showUserTermsUpdateDialog");
        View view = createUpdateDialogView(DialogType.UPDATE_USER_AGREEMENT, listener);

        mUpdatePrivacyTermDialog = createDialog(view, DialogType.UPDATE_USER_AGREEMENT, listener);
        mUpdatePrivacyTermDialog.show();
    }

    /**
     * 隐私声明更新弹框
     *
     * @param listener ClickListener
     */
    public void showPrivacyUpdateDialog(ClickListener listener) {
        if (listener == null) {
            return;
        }

        Log.e(TAG, "showPrivacyUpdateDialog");
        View view = createUpdateDialogView(DialogType.UPDATE_PRIVACY, listener);

        mUpdatePrivacyTermDialog = createDialog(view, DialogType.UPDATE_PRIVACY, listener);
        mUpdatePrivacyTermDialog.show();
    }

    /**
     * Defaults are Cancel and Agree; the second European step shows Refuse instead of Cancel, and
     * the first shows a next-page label instead of Agree because acceptance continues into the
     * second step.
     */
    private AlertDialog createDialog(View view, DialogType type, ClickListener listener) {
        int negativeTextId = R.string.rd_common_cancel;
        int positiveTextId = R.string.rd_common_agree;
        if (type == DialogType.EUROPE_2_DIALOG) {
            negativeTextId = R.string.rd_common_refuse;
        }
        if (type == DialogType.EUROPE_1_DIALOG) {
            positiveTextId = R.string.common_next_page;
        }

        // Not cancelable, so back and outside taps do not close it and the user has to choose a
        // button; both buttons hand the dialog to the listener, which decides whether to dismiss
        // it.
        return new AlertDialog.Builder(mActivity).setCancelable(false).setView(view).setNegativeButton(negativeTextId,
                (dialogInterface, i) -> listener.onNegativeClick(dialogInterface)).setPositiveButton(
                positiveTextId, ((dialogInterface, i) -> listener.onPositiveClick(dialogInterface))).create();
    }

    private View createUpdateDialogView(DialogType type, ClickListener listener) {
        // The layout must contain the title and privacy TextViews used below.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_update_agreemennt, null, false);
        TextView title = view.findViewById(R.id.title);
        TextView msgClick = view.findViewById(R.id.privacy);
        // Empty defaults mean a type that matches no branch yields a dialog with blank title and
        // message.
        String msg = EMPTY_STR;
        String dialogTitle = EMPTY_STR;
        if (type == DialogType.UPDATE_PRIVACY) {
            msg = mResources.getString(R.string.privacy_update_dialog_text, mPolicyPrefix, mPolicySuffix);
            dialogTitle = mResources.getString(R.string.private_update_dialog_title);
        } else if (type == DialogType.UPDATE_USER_AGREEMENT) {
            msg = mResources.getString(R.string.user_agreement_update_dialog_text, mUserStatementPrefix,
                    mUserStatementSuffix);
            dialogTitle = mResources.getString(R.string.user_agreement_update_dialog_title);
        } else if (type == DialogType.UPDATE_USER_AGREEMENT_AND_PRIVACY) {
            // The user statement link comes first in the format arguments and the privacy policy
            // link second, matching the combined string's placeholders.
            msg = mResources.getString(R.string.privacy_and_agreement_update_dialog_text, mUserStatementPrefix,
                    mUserStatementSuffix, mPolicyPrefix, mPolicySuffix);
            dialogTitle = mResources.getString(R.string.private_and_agreement_update_dialog_title);
        } else {
            Log.e(TAG, "invalid input");
        }
        msgClick.setText(msg);
        title.setText(dialogTitle);
        // Applies the update-dialog text style and forwards link taps to the listener, as the
        // first-run dialogs do.
        TextLinkMovementMethod.makeTextClickable(mActivity, msgClick, R.style.dialog_update_agreement_msg_content,
                (tv, url) -> {
                    if (listener != null) {
                        listener.onPrivacyLinkClick(url);
                    }
                });
        return view;
    }

    /**
     * Chooses the layout, texts and button labels in the builders; the first four are first-run
     * dialogs, the last three update dialogs.
     */
    private enum DialogType {
        CHINA_DIALOG, HONKONG_DIALOG, EUROPE_1_DIALOG, EUROPE_2_DIALOG, UPDATE_USER_AGREEMENT, UPDATE_PRIVACY, UPDATE_USER_AGREEMENT_AND_PRIVACY
    }

    /**
     * 事件回调接口
     */
    public interface ClickListener {
        /**
         * 点击拒绝
         *
         * @param dialogInterface 弹框
         */
        void onNegativeClick(DialogInterface dialogInterface);

        /**
         * 点击同意
         *
         * @param dialogInterface 弹框
         */
        void onPositiveClick(DialogInterface dialogInterface);

        /**
         * 点击网页链接
         *
         * @param url 网页地址
         */
        void onPrivacyLinkClick(String url);
    }
}
