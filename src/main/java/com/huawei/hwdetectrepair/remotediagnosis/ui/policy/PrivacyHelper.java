/*
 * Drives the consent flow for an activity: checkPrivacy picks a path by pluggable mode, first-show
 * need, pending update type and super-privacy state. The region-specific terms dialogs all report
 * back through PrivacyManager.ClickListener callbacks, which route to agree, disagree or gotoLink,
 * and the outcome reaches the caller's ClickListener as true or false. Agreement can go on to the
 * super-privacy dialog, while refusal finishes and removes the task. The helper owns the latest
 * SuperPrivacyHelper, so the host calls dismissSuperPrivacy when it is destroyed.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui.policy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.GlobalSettings;
import com.huawei.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SuperPrivacyHelper;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.ui.PrivacyPolicyUserActivity;
import com.huawei.hwdetectrepair.remotediagnosis.utils.PrivacyPolicyUtil;

/**
 * 隐私检测帮助类。
 */
public class PrivacyHelper {
    private static final String TAG = "PrivacyHelper";
    /**
     * Used as the request code for the policy pages started from links.
     */
    private static final int PRIVACY_GLOBAL_RESULT_CODE = 1;
    /**
     * Replaced each time the super-privacy dialog is shown, so dismissSuperPrivacy closes the most
     * recent one.
     */
    private SuperPrivacyHelper mSuperPrivacyHelper;
    private Activity mActivity;
    /**
     * Set only on the non-pluggable path of checkPrivacy; checkSuperPrivacy and disagree call it
     * without a null check.
     */
    private ClickListener mClickListener;
    private Resources mResources;
    private PrivacyManager mPrivacyManager;
    private PrivacyPolicyUtil mPrivacyUtils;
    /**
     * Shared by the China, Hong Kong, update and permission dialogs: negative leads to disagree,
     * positive to agree, and links to gotoLink.
     */
    private PrivacyManager.ClickListener mDeFaultListener = new PrivacyManager.ClickListener() {
        @Override
        public void onNegativeClick(DialogInterface dialog) {
            disagree(dialog);
        }

        @Override
        public void onPositiveClick(DialogInterface dialog) {
            agree(dialog);
        }

        @Override
        public void onPrivacyLinkClick(String url) {
            gotoLink(url);
        }
    };

    public PrivacyHelper(Activity activity) {
        mActivity = activity;
        mSuperPrivacyHelper = new SuperPrivacyHelper(activity);
        mPrivacyManager = new PrivacyManager(activity);
        mPrivacyUtils = new PrivacyPolicyUtil(activity);
    }

    /**
     * 展示隐私窗口。
     */
    public void showPrivacyDialog() {
        // When no first-time dialog is needed, an update dialog may still be shown; only when none
        // applies does the flow go straight to the super-privacy check.
        if (mPrivacyManager.needShow()) {
            showDialog();
        } else {
            String str = tryShowUpdateDialog();
            if ("".equals(str)) {
                checkSuperPrivacy();
            }
        }
    }

    /**
     * 展示对话框。
     */
    public void showDialog() {
        // China is checked first, and any unrecognised style falls back to the China dialog, so a
        // dialog is always shown.
        if (PrivacyPolicyUtil.isChinaArea()) {
            Log.d(TAG, "show china style");
            showChinaDialog();
        } else if (mPrivacyUtils.honKongStyle()) {
            Log.d(TAG, "show HonKong style");
            // 显示香港弹出框
            showHonKongDialog();
        } else if (mPrivacyUtils.europeStyle()) {
            Log.d(TAG, "show europe style");
            // 欧洲隐私声明流程
            showEuropeFirstDialog();
        } else {
            Log.e(TAG, "unknown privacy style");
            // 未知样式时展示中文隐私声明
            showChinaDialog();
        }
    }

    /**
     * The returned type tells the caller whether an update dialog was opened; "" means no type
     * matched and nothing was shown.
     */
    private String tryShowUpdateDialog() {
        String type = mPrivacyManager.needUpdateShowType();
        switch (type) {
            case "PRIVACY_STATEMENT":
                mPrivacyManager.showPrivacyUpdateDialog(mDeFaultListener);
                return "PRIVACY_STATEMENT";
            case "USER_AGREEMENT":
                mPrivacyManager.showUserTermsUpdateDialog(mDeFaultListener);
                return "USER_AGREEMENT";
            case "userAgreementAndPrivacy":
                mPrivacyManager.showUserAndPrivacyDialog(mDeFaultListener);
                return "userAgreementAndPrivacy";
            default:
                return "";
        }
    }

    /**
     * 展示中文隐私声明。
     */
    private void showChinaDialog() {
        mPrivacyManager.showChinaPrivacyTermDialog(mDeFaultListener);
    }

    /**
     * 香港隐私声明弹窗。
     */
    private void showHonKongDialog() {
        mPrivacyManager.showHonKongPrivacyTermDialog(mDeFaultListener);
    }

    /**
     * 展示第一个欧洲弹出框
     */
    private void showEuropeFirstDialog() {
        // Positive here does not agree yet; it only moves on to the second European dialog.
        mPrivacyManager.showEuropeFirstPrivacyTermDialog(new PrivacyManager.ClickListener() {
            @Override
            public void onNegativeClick(DialogInterface dialog) {
                disagree(dialog);
            }

            @Override
            public void onPositiveClick(DialogInterface dialog) {
                dialog.dismiss();
                showEuropeSecondDialog();
            }

            @Override
            public void onPrivacyLinkClick(String url) {
                gotoLink(url);
            }
        });
    }

    /**
     * 展示第二个欧洲弹出框
     */
    private void showEuropeSecondDialog() {
        mPrivacyManager.showEuropeSecondPrivacyTermDialog(new PrivacyManager.ClickListener() {
            @Override
            public void onNegativeClick(DialogInterface dialog) {
                // Declining the second dialog goes back to the first rather than refusing, so
                // refusal is only possible from the first dialog.
                dialog.dismiss();
                showEuropeFirstDialog();
            }

            @Override
            public void onPositiveClick(DialogInterface dialog) {
                agree(dialog);
            }

            @Override
            public void onPrivacyLinkClick(String url) {
                gotoLink(url);
            }
        });
    }

    /**
     * Returns true when the super-privacy dialog was opened, so the result is reported later;
     * otherwise it reports agreement at once and returns false.
     */
    private boolean checkSuperPrivacy() {
        // 是否展示超级隐私声明
        if (SuperPrivacyHelper.isSuperPrivacy(mActivity)) {
            showSuperPrivacyDialog();
            return true;
        } else {
            mClickListener.onClicked(true);
            return false;
        }
    }

    /**
     * 展示超级隐私弹窗
     */
    private void showSuperPrivacyDialog() {
        // Rechecks the super-privacy state because checkPrivacy calls this directly on the
        // pluggable path.
        mSuperPrivacyHelper = new SuperPrivacyHelper(mActivity);
        if (SuperPrivacyHelper.isSuperPrivacy(mActivity)) {
            mSuperPrivacyHelper.setOnActionListener(new SuperPrivacyHelper.OnInterceptListener() {
                @Override
                public void onIntercept() {
                    // On the pluggable path no listener is stored, so an interception only
                    // finishes the activity.
                    if (mClickListener != null) {
                        mClickListener.onClicked(false);
                    }
                    mActivity.finish();
                }
            });
            mSuperPrivacyHelper.showSuperPrivacyDialog();
        }
    }

    private void agree(DialogInterface dialog) {
        dialog.dismiss();
        PhoneInfoUtils.setTermsStatus(false);
        mPrivacyUtils.agreeTerms();
        // The activity finishes after agreement only when no super-privacy dialog was opened and
        // the lock-detection flag is off.
        if (!checkSuperPrivacy()) {
            if (!LockDetection.getIsLockDetection()) {
                mActivity.finish();
            }
        }
    }

    private void disagree(DialogInterface dialog) {
        dialog.dismiss();
        PhoneInfoUtils.setTermsStatus(false);
        mPrivacyUtils.disagreeTerms();
        // Reports refusal before the task is removed, so the caller sees false while the activity
        // still exists.
        mClickListener.onClicked(false);
        mActivity.finishAndRemoveTask();
    }

    /**
     * 跳转到隐私声明。
     *
     * @param urlPath 链接标识。
     */
    public void gotoLink(String urlPath) {
        // "PRIVACY_TAG" opens the policy page with type 1, "USER_STATEMENT_TAG" opens it without
        // that extra, and "PERMISSION_TAG" shows the permission dialog in place.
        if (urlPath.equals("PRIVACY_TAG")) {
            Intent intent = new Intent(mActivity, PrivacyPolicyUserActivity.class);
            intent.putExtra("type", 1);
            startSecurityActivityForResult(intent, PRIVACY_GLOBAL_RESULT_CODE);
        } else if (urlPath.equals("USER_STATEMENT_TAG")) {
            Intent intent = new Intent(mActivity, PrivacyPolicyUserActivity.class);
            startSecurityActivityForResult(intent, PRIVACY_GLOBAL_RESULT_CODE);
        } else if (urlPath.equals("PERMISSION_TAG")) {
            showPermissionDialog(mDeFaultListener);
            mPrivacyManager.releaseDialog();
        } else {
            Log.e(TAG, "not support url");
        }
    }

    /**
     * 权限页面弹框
     *
     * @param listener 点击事件
     */
    private void showPermissionDialog(PrivacyManager.ClickListener listener) {
        View view = mPrivacyManager.initPermissionView();
        // The dialog cannot be cancelled; its only button reopens the terms dialog with the same
        // listener, using the China style in China and the Hong Kong style anywhere else.
        new AlertDialog.Builder(mActivity).setCancelable(false).setView(view).setPositiveButton(
            R.string.super_privacy_dialog_to_knew, (dialog, which) -> {
                if (PrivacyPolicyUtil.isChinaArea()) {
                    mPrivacyManager.showChinaPrivacyTermDialog(listener);
                } else {
                    mPrivacyManager.showHonKongPrivacyTermDialog(listener);
                }
            }).create().show();
    }

    private void startSecurityActivityForResult(Intent intent, int resultCode) {
        try {
            // A missing target activity is only logged, so no result ever comes back for that
            // request.
            mActivity.startActivityForResult(intent, resultCode);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    /**
     * 检查隐私信息。
     *
     * @param listener 回调接口。
     */
    public void checkPrivacy(ClickListener listener) {
        // Outside pluggable mode the full consent flow runs; in pluggable mode only the
        // super-privacy check applies, and otherwise agreement is reported at once.
        if (!GlobalSettings.isPluggableMode()) {
            setClickListener(listener);
            showPrivacyDialog();
            // 插套模式
        } else if (SuperPrivacyHelper.isSuperPrivacy(mActivity)) {
            showSuperPrivacyDialog();
        } else {
            if (listener != null) {
                listener.onClicked(true);
            }
        }
    }

    public void dismissSuperPrivacy() {
        if (mSuperPrivacyHelper != null) {
            mSuperPrivacyHelper.dismiss();
        }
    }

    /**
     * 设置监听器。
     *
     * @param clickListener 监听器。
     */
    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * 回调接口。
     */
    public interface ClickListener {
        /**
         * 同意或者拒绝点击接口。
         *
         * @param status 是否同意。
         */
        void onClicked(boolean status);
    }
}
