/*
 * Runs the remote log feedback screen, whose presenter drives the flow and calls the show methods
 * here for each stage: opening the log switch, collecting logs, entering a remark with
 * attachments, uploading, and showing the result. The task flag in the launch intent picks a
 * single-device or a multi-device presenter, and in multi-device mode the task list buttons also
 * forward device lists to it. Each show method sets the view status, indicator, tip texts and
 * bottom buttons, and the button flags attached there come back through onClick to
 * dealWithButtonClick. Dialogs are kept in fields so onDestroy can dismiss them, and a local
 * broadcast can close the screen at any time.
 */
package com.huawei.hwdetectrepair.remotelog.view.impl;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.detectrepair.detectionengine.permission.PermissionActivity;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.hwdetectrepair.remotelog.LogTaskEntry;
import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.hwdetectrepair.remotelog.bean.DeviceInfo;
import com.huawei.hwdetectrepair.remotelog.manager.AttachmentManager;
import com.huawei.hwdetectrepair.remotelog.model.impl.FeedbackModelImpl;
import com.huawei.hwdetectrepair.remotelog.params.TaskRecord;
import com.huawei.hwdetectrepair.remotelog.presenter.FeedbackPresenter;
import com.huawei.hwdetectrepair.remotelog.presenter.impl.FeedbackPresenterImpl;
import com.huawei.hwdetectrepair.remotelog.presenter.impl.MultiFeedbackPresenterImpl;
import com.huawei.hwdetectrepair.remotelog.ui.LogTaskListView;
import com.huawei.hwdetectrepair.remotelog.ui.NetworkDialog;

import java.util.List;
import java.util.Locale;

/**
 * feedback log activity
 *
 */
public class FeedbackLogActivityNew extends RemoteBaseActivity {
    private static final String TAG = "FeedbaFeedbackLogActivityNew";

    /**
     * Length in milliseconds of the upload percent animation; it runs from 0 to
     * ANIMATION_PROGRESS_NEAR_MAX over 35 seconds.
     */
    private static final int UPLOAD_ANIMATION_DURATION = 35000;

    /**
     * The upload animation stops at 99 and never shows 100; on success the done animation in
     * showUploadSuccess replaces it.
     */
    private static final int ANIMATION_PROGRESS_NEAR_MAX = 99;

    /**
     * Remark length limit, enforced by trimming in mTextWatch and also used as a format argument
     * in the counter text and the over-size dialog.
     */
    private static final int USER_REMARK_TEXT_MAX = 500;

    /**
     * Relative path that getAttachFilePaths always appends as the last entry, after any picked
     * attachments.
     */
    private static final String USER_REMARK_FILE = "data/log/note.txt";

    /**
     * Task flag used both to check and to request the permissions needed before the attachment
     * picker opens.
     */
    private static final String FEEDBACK_FLAG = "remotelog";

    /**
     * The picker intent is bound to this package, so if it is absent, ActivityNotFoundException is
     * caught and logged.
     */
    private static final String CONTENT_MANAGER_PKG = "com.android.documentsui";

    private static final String STRING_EMPTY = "";

    private static final String STRING_SPACE = " ";

    private static final long DONE_ANIMATION_DURATION = 500L;

    /**
     * The success view appears 1500 ms after the 500 ms done animation starts, so the animation
     * finishes before the view is swapped.
     */
    private static final long SHOW_DONE_VIEW_DALAY = 1500L;

    private static final int ANIMATION_PROGRESS_MIN = 0;

    private static final String PUSH_CONNECT_PKG = "com.huawei.phoneservice";

    private static final String MORE_SERVICE_ACTION = "com.huawei.phoneservice.MORE_SERVICE";

    private static final String COM_ANDROID_SETTINGS = "com.android.settings";

    /**
     * MIME type that matches any content, so the picker offers every file type.
     */
    private static final String SLASH_AND_ASTERISK = "*/*";

    private static final String USE_EMUI_UI = "use_emui_ui";

    /**
     * Number of attachment slots; onActivityResult accepts only request codes 0 to 2, because the
     * slot index is used as the request code.
     */
    private static final int ATTACHMENT_PICTURE_SIZE = 3;

    /**
     * Value of Utils.getNetType that showWaitWifi treats as a Wi-Fi connection.
     */
    private static final int NET_TYPE_WIFI = 1;

    /**
     * Slot index saved before a permission request, so the permission callback can open the picker
     * for the same slot.
     */
    private int mSelectIndex;

    /**
     * Every dialog field below is checked and dismissed in dismissDialogs when the activity is
     * destroyed.
     */
    private AlertDialog mCloseDialog;

    private AlertDialog mCancelDialog;

    private AlertDialog mFileSizeGtDialog;

    private AlertDialog mHiviewTunnelDialog;

    private AttachmentManager mAttachmentManager;

    private Context mBaseContext;

    private FeedbackPresenter mFeedbackPresenter;

    private NetworkDialog mNetworkDialog;

    /**
     * Set once in onCreate; it chooses the presenter type and whether the view-log link area is
     * shown.
     */
    private boolean mIsMultiDevice;

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy; it finishes
     * the activity only for the close action.
     */
    private BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "CLOSE_REMOTE_DIAGNOSIS_LOG".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Application context, used for the presenter, the model, the network check and toasts.
        super.onCreate(savedInstanceState);
        mBaseContext = getApplicationContext();
        Intent intent = getIntent();
        // Without a launch intent the task flag cannot be read, so the activity finishes before
        // any presenter is created.
        if (intent == null) {
            finish();
            return;
        }

        // A missing extra gives 0, which falls through to the multi switch in isMultiDevice.
        int taskFlag = intent.getIntExtra("taskFlag", 0);
        mIsMultiDevice = isMultiDevice(taskFlag);
        if (mIsMultiDevice) {
            mFeedbackPresenter = new MultiFeedbackPresenterImpl(mBaseContext, this,
                new FeedbackModelImpl(mBaseContext));
            // Only the multi-device path wires the task list buttons, passing the chosen devices
            // straight to the presenter's multi-log calls.
            mTaskListView.setOnButtonClickListener(new LogTaskListView.OnButtonClickListener() {
                @Override
                public void collectLog(List<DeviceInfo> devices) {
                    mFeedbackPresenter.collectMultiLog(devices);
                }

                @Override
                public void uploadLog(List<DeviceInfo> devices) {
                    mFeedbackPresenter.uploadMultiLog(devices);
                }
            });
        } else {
            mFeedbackPresenter = new FeedbackPresenterImpl(mBaseContext, this,
                new FeedbackModelImpl(mBaseContext));
        }
        // The presenter is created first so it can read the intent and start calling back the show
        // methods on this view.
        mFeedbackPresenter.onCreate(intent);

        IntentFilter closeFilter = new IntentFilter("CLOSE_REMOTE_DIAGNOSIS_LOG");
        // Local broadcast registration, so only senders inside this app can close the screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCloseReceiver, closeFilter);
    }

    // 2: multi device task, 1: single device task, otherwise follow the multi switch
    private boolean isMultiDevice(int taskFlag) {
        if (taskFlag == 2) {
            return true;
        } else if (taskFlag == 1) {
            return false;
        } else {
            return LogTaskEntry.isMultiSwitchOpened(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is resumed after the framework has resumed the activity.
        mFeedbackPresenter.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Open dialogs are dismissed before presenter teardown, so no dialog window outlives the
        // destroyed activity.
        dismissDialogs();
        mFeedbackPresenter.onDestroy();
        if (mCloseReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the new one, which is what the
        // presenter receives.
        setIntent(intent);
        mFeedbackPresenter.onNewIntent(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through the presenter's back handling instead of finishing
        // directly; every menu item is reported as consumed.
        if (item.getItemId() == android.R.id.home) {
            mFeedbackPresenter.onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key is forwarded to the presenter; the method returns false for every key code,
        // back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mFeedbackPresenter.onBackPressed();
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void showOpenSwitchDoing() {
        setViewStatus(ViewStatus.INDICATOR);
        mIndicatorView.showRunningView(R.drawable.ic_diagnosis_open_new);
        // Text tips take up to three parts: a main text, a time text and a hint; null leaves a
        // part empty.
        setTextTips(getString(R.string.rl_switch_opening), null, null);
        setButtonsType(ButtonsType.NONE);
    }

    @Override
    public void showOpenSwitchSuccess(String tipsTime) {
        setViewStatus(ViewStatus.INDICATOR);
        mIndicatorView.showSingleImage(R.drawable.ic_task_done);
        setTextTips(getString(R.string.rl_switch_opened), tipsTime, getString(R.string.rl_click_after_problem));
        setButtonsType(ButtonsType.NONE);
    }

    @Override
    public void showOpenSwitchFail(boolean allowRepair) {
        // A failed switch open uses its own view status and indicator; allowRepair only decides
        // whether a repair button is shown.
        setViewStatus(ViewStatus.OPEN_FAIL);
        mOpenIndicatorView.showSingleImage(R.drawable.ic_status_fail);
        setTextTips(getString(R.string.rl_open_failed), null, null);
        if (allowRepair) {
            setButtonsType(ButtonsType.REPAIR);
        } else {
            setButtonsType(ButtonsType.NONE);
        }
    }

    @Override
    public void showInputFeedback() {
        setViewStatus(ViewStatus.FEEDBACK);
        // The watcher counts and trims the remark as the user types.
        mEtFeedbackContent.addTextChangedListener(mTextWatch);
        String firstBtnText = getString(R.string.rl_exit);
        String secondBtnText = getString(R.string.rl_feedback);
        // The first button asks to exit and the second starts the upload, through the EXIT and
        // UPLOAD flags.
        setButtonText(ButtonsType.DOUBLE, firstBtnText, secondBtnText,
            ButtonFlag.EXIT, ButtonFlag.UPLOAD);
        if (mIsMultiDevice) {
            mLlFeedbackTipsArea.setVisibility(View.GONE);
        } else {
            mLlFeedbackTipsArea.setVisibility(View.VISIBLE);
            // The view-log link is built only in single-device mode, where its tips area is
            // visible.
            setTextClick();
        }
    }

    @Override
    public void showCollectTimeOut() {
        // Collect timeouts, collect failures and upload failures all end on the same fail screen
        // with exit and try-again buttons.
        showFeedbackFail();
    }

    @Override
    public void showCollectFail() {
        showFeedbackFail();
    }

    @Override
    public void showBeforeUpload() {
        // The percent view is reset to 0 and stopped, so a later showUploadDoing animation starts
        // from an empty bar.
        mIndicatorView.showPercentView(ANIMATION_PROGRESS_MIN);
        mIndicatorView.stopAnimation();
        setViewStatus(ViewStatus.INDICATOR);
        setTextTips(getString(R.string.rl_data_collecting), null, null);
        setButtonsType(ButtonsType.NONE);
    }

    @Override
    public void showUploadDoing() {
        setViewStatus(ViewStatus.INDICATOR);
        setTextTips(getString(R.string.rl_data_feedbacking), null, null);
        mIndicatorView.showPercentAnimation(ANIMATION_PROGRESS_MIN, ANIMATION_PROGRESS_NEAR_MAX,
            UPLOAD_ANIMATION_DURATION);
        setButtonsType(ButtonsType.NONE);
    }

    @Override
    public void showUploadSuccess() {
        setViewStatus(ViewStatus.INDICATOR);
        // The done animation is drawn on the indicator, and the delayed task posted on the same
        // view then swaps in the success view and clears the remark and attachments.
        mIndicatorView.showTaskDoneAnimation(DONE_ANIMATION_DURATION);
        mIndicatorView.postDelayed(() -> {
            showSuccessView();
            resetUploadUi();
        }, SHOW_DONE_VIEW_DALAY);
        setButtonsType(ButtonsType.NONE);
    }

    @Override
    public void showUploadFail() {
        showFeedbackFail();
    }

    @Override
    public void showUploadTimeOut() {
        // An upload timeout is shown as waiting for Wi-Fi rather than as a failure.
        showWaitWifi();
    }

    @Override
    public void showWaitWifi() {
        mIndicatorView.showSingleImage(R.drawable.ic_wait_wifi);
        setViewStatus(ViewStatus.INDICATOR);
        int resId;
        // Four tips are possible, chosen by Wi-Fi state and Utils.isOreoVersionChina; for example,
        // on Wi-Fi with that check false the text is rl_hold_wifi_auto_upload.
        if (Utils.getNetType(mBaseContext) == NET_TYPE_WIFI) {
            resId = Utils.isOreoVersionChina()
                ? R.string.rl_hold_wifi_auto_upload_o
                : R.string.rl_hold_wifi_auto_upload;
        } else {
            resId = Utils.isOreoVersionChina()
                ? R.string.rl_wait_wifi_auto_upload_o
                : R.string.rl_wait_wifi;
        }
        setTextTips(getString(resId), null, null);
        String firstBtnText = getString(R.string.rl_exit);
        String secondBtnText = getString(R.string.rl_more_service);
        setButtonText(ButtonsType.DOUBLE, firstBtnText, secondBtnText,
            ButtonFlag.EXIT, ButtonFlag.MORE_SERVICE);
    }

    @Override
    public void showCollectDoing() {
        setViewStatus(ViewStatus.LOADING);
        setTextTips(getString(R.string.rl_data_collecting), null, null);
        setButtonsType(ButtonsType.NONE);
    }

    /**
     * Shared failure screen: fail image, error text, and exit and try-again buttons.
     */
    private void showFeedbackFail() {
        setViewStatus(ViewStatus.FAIL);
        mImgFailTip.setImageResource(R.drawable.ic_feedback_fail);
        setTextTips(getString(R.string.rl_feedback_error), null, null);
        setButtonText(ButtonsType.DOUBLE, getString(R.string.rl_exit),
            getString(R.string.rl_try_again), ButtonFlag.EXIT, ButtonFlag.TRY_AGAIN);
    }

    /**
     * Each dialog is dismissed only if it was created and is still showing, so null or closed
     * dialogs are skipped.
     */
    private void dismissDialogs() {
        if (mCloseDialog != null && mCloseDialog.isShowing()) {
            mCloseDialog.dismiss();
        }

        if (mCancelDialog != null && mCancelDialog.isShowing()) {
            mCancelDialog.dismiss();
        }

        if (mNetworkDialog != null && mNetworkDialog.isShowing()) {
            mNetworkDialog.dismiss();
        }

        if (mFileSizeGtDialog != null && mFileSizeGtDialog.isShowing()) {
            mFileSizeGtDialog.dismiss();
        }

        if (mHiviewTunnelDialog != null && mHiviewTunnelDialog.isShowing()) {
            mHiviewTunnelDialog.dismiss();
        }
    }

    private void showSuccessView() {
        setViewStatus(ViewStatus.INDICATOR);
        mIndicatorView.showSingleImage(R.drawable.ic_task_done);
        setTextTips(getString(R.string.rl_feedback_done), null, null);
        String firstBtnText = getString(R.string.rl_exit);
        String secondBtnText = getString(R.string.rl_more_service);
        setButtonText(ButtonsType.DOUBLE, firstBtnText, secondBtnText,
            ButtonFlag.EXIT, ButtonFlag.MORE_SERVICE);
    }

    @Override
    public void showRemainingTime(String tipsTime, boolean canSendLog) {
        // When logs can be sent, the feedback tips show the review hint with the time; otherwise
        // the switch-opened tips come back with the time and hint.
        if (canSendLog) {
            setFeedbackTips(getString(R.string.rl_log_can_review), tipsTime);
        } else {
            setTextTips(getString(R.string.rl_switch_opened), tipsTime,
                getString(R.string.rl_click_after_problem));
        }
    }

    /**
     * Clears the remark, the manager's attachment data and the attachment view; the manager is
     * null until an attachment has been picked, hence the check.
     */
    private void resetUploadUi() {
        if (mEtFeedbackContent != null) {
            mEtFeedbackContent.setText(STRING_EMPTY);
        }

        if (mAttachmentManager != null) {
            mAttachmentManager.clear();
        }

        mSelectAttachmentView.clear();
    }

    private void setTextClick() {
        String text = getString(R.string.rl_feedback_or_exit);
        String showLogText = getString(R.string.rl_view_log_content);
        // A trailing space is added because setClickableSpanForTextView rejects an end index equal
        // to the text length; if the formatted text is "Tap View log" (12 chars) with the link at
        // 4 to 12, the space makes the length 13 so the span is still applied.
        String totalText = String.format(Locale.ENGLISH, text, showLogText) + STRING_SPACE;
        // If the link text also occurs in the template, the last occurrence gets the span; if it
        // is missing, nothing is set on the text view at all.
        int indexStart = totalText.lastIndexOf(showLogText);
        if (indexStart < 0) {
            return;
        }
        int indexEnd = indexStart + showLogText.length();
        NoUnderLineClickSpan noUnderLineClickSpan = new NoUnderLineClickSpan();
        setClickableSpanForTextView(mTvFeedbackTipFirst, noUnderLineClickSpan, totalText,
            indexStart, indexEnd);
    }

    /**
     * Link span drawn in the theme's link colour with a medium sans-serif face and no underline;
     * clicking it asks the presenter to open the log viewer.
     */
    private class NoUnderLineClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            TypedValue value = new TypedValue();
            // The colour comes from the resource id that the textColorLink attribute resolves to,
            // read through getColor.
            getTheme().resolveAttribute(android.R.attr.textColorLink, value, true);
            int colorId = value.resourceId;
            textPaint.setColor(getColor(colorId));
            Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            textPaint.setTypeface(typeface);
            textPaint.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            if (view instanceof TextView) {
                // The view is made non-clickable while the presenter starts the log viewer and is
                // made clickable again after the call returns.
                view.setClickable(false);
                mFeedbackPresenter.toLogViewActivity();
                view.setClickable(true);
            }
        }
    }

    private void setClickableSpanForTextView(TextView textView, ClickableSpan span, String totalText,
        int startIndex, int endIndex) {
        // An empty or out-of-range span range falls back to plain text, so setSpan is never called
        // with bad bounds.
        if (startIndex < 0 || startIndex >= endIndex || endIndex >= totalText.length()) {
            textView.setText(totalText);
            return;
        }
        SpannableString spannableString = new SpannableString(totalText);
        spannableString.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // LinkMovementMethod delivers touches to the span, while the text view itself is made
        // non-focusable, non-clickable and non-long-clickable, so only the link area responds.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setFocusable(false);
        textView.setClickable(false);
        textView.setLongClickable(false);
    }

    @Override
    public void onAttachmentSelect(int selectIndex) {
        mSelectIndex = selectIndex;
        // Without the task permissions, the request goes through PermissionActivity and callback
        // resumes with the saved index; otherwise the picker opens at once.
        if (!PermissionUtils.getInstance(this).isTaskPermissionsGranted(FEEDBACK_FLAG)) {
            PermissionActivity.request(this, FEEDBACK_FLAG, this::callback);
        } else {
            openSelector(mSelectIndex);
        }
    }

    private void callback(String flag, boolean allGranted) {
        // Only a full grant opens the picker; a partial or denied result leaves the screen
        // unchanged.
        if (allGranted) {
            openSelector(mSelectIndex);
        }
    }

    private void openSelector(int selectIndex) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(SLASH_AND_ASTERISK);
            intent.setPackage(CONTENT_MANAGER_PKG);
            // The slot index is the request code, and onActivityResult uses it to place the picked
            // file into the matching slot.
            startActivityForResult(intent, selectIndex);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    @Override
    public void onAttachmentRemove(int removeIndex) {
        mSelectAttachmentView.removeItem(removeIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with a content URI and a request code within the slot range are handled;
        // resultCode is not checked.
        if (data != null && data.getData() != null
            && requestCode >= 0 && requestCode < ATTACHMENT_PICTURE_SIZE) {
            if (mAttachmentManager == null) {
                // Created on the first picked file and given the shared mAttachmentItems list,
                // which getAttachFilePaths later reads.
                mAttachmentManager = new AttachmentManager(this, mAttachmentItems);
            }
            // The image views are refreshed only when the manager reports that the file was
            // attached for that slot.
            if (mAttachmentManager.isAttachFileSuccess(requestCode, data.getData(),
                mSelectAttachmentView.getImgWidth(), mSelectAttachmentView.getImgHeight())) {
                mSelectAttachmentView.updateImageViews();
            }
        }
    }

    private TextWatcher mTextWatch = new TextWatcher() {
        // Text captured in onTextChanged and read in afterTextChanged to get the current length.
        CharSequence mInputText;

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            mInputText = charSequence;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // In right-to-left layouts the two format arguments are swapped, so the limit and the
            // count keep their visual order.
            boolean isRtl = Utils.isRightToLeft(mBaseContext);
            int length = mInputText.length();

            int showLength = length;
            if (isRtl) {
                mTvFeedbackSize.setText(getString(R.string.diagnosis_user_input_size_new,
                    USER_REMARK_TEXT_MAX, showLength));
            } else {
                mTvFeedbackSize.setText(getString(
                    R.string.diagnosis_user_input_size_new, showLength, USER_REMARK_TEXT_MAX));
            }
            // Over USER_REMARK_TEXT_MAX, the excess characters just before the cursor are removed and
            // the text is set again. setText fires this watcher again with the shorter text.
            if (length > USER_REMARK_TEXT_MAX) {
                int excess = length - USER_REMARK_TEXT_MAX;
                // Example: 503 characters with the cursor at 200 gives excess 3, deleting 197 to
                // 200 and leaving the cursor at 197; with the cursor at 1, max raises deleteEnd to
                // 3, so 0 to 3 is deleted and the start never goes negative.
                int deleteEnd = Math.max(mEtFeedbackContent.getSelectionEnd(), excess);
                int deleteStart = deleteEnd - excess;
                editable.delete(deleteStart, deleteEnd);
                mEtFeedbackContent.setText(editable);
                mEtFeedbackContent.setSelection(deleteStart);
                // A dialog then tells the user the limit that was applied.
                showAttachmentsOverSize(R.string.rl_input_over_size, USER_REMARK_TEXT_MAX);
            }
        }
    };


    /**
     * show attachments oversize
     *
     * @param stringRes string resource id
     * @param maxSize max size
     */
    public void showAttachmentsOverSize(int stringRes, int maxSize) {
        // Each call builds a new dialog and replaces the field, so dismissDialogs can only reach
        // the latest one.
        mFileSizeGtDialog = new AlertDialog.Builder(this)
            .setMessage(String.format(Locale.ROOT, getString(stringRes), maxSize))
            .setPositiveButton(R.string.rl_i_know, (dialog, which) -> dialog.dismiss())
            .create();
        mFileSizeGtDialog.show();
    }

    @Override
    public void showHiViewDialog(boolean isNeedUpload) {
        // No dialog is shown once the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            Log.w(TAG, "the activity is finish");
            return;
        }
        // Tips are cleared while the dialog is up; it cannot be cancelled, so the user must agree
        // or cancel, and either choice goes to the presenter with isNeedUpload passed through.
        setTextTips(null, null, null);
        View contentView =
            LayoutInflater.from(this).inflate(R.layout.rd_remote_hiview_dialog_layout, null, false);
        TextView textView = contentView.findViewById(R.id.content);
        textView.setText(R.string.rl_hiviewtunnel_notice);
        mHiviewTunnelDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.rl_hints)
            .setCancelable(false)
            .setView(contentView)
            .setPositiveButton(R.string.rl_agree, (dialog, whichButton) -> {
                dialog.dismiss();
                mFeedbackPresenter.onHiViewTunnelClick(isNeedUpload, true);
            })
            .setNegativeButton(R.string.rl_cancel, (dialog, whichButton) -> {
                dialog.dismiss();
                mFeedbackPresenter.onHiViewTunnelClick(isNeedUpload, false);
            })
            .create();
        mHiviewTunnelDialog.show();
    }

    public void showAttachmentsErrorToast(int resId) {
        // Uses the application context, so the toast does not hold this activity.
        Toast.makeText(mBaseContext, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void exitView() {
        // Finishes the activity and also removes its task from the recent apps list.
        finishAndRemoveTask();
    }

    @Override
    public String getFeedbackText() {
        Editable inputEditable = mEtFeedbackContent.getText();
        // A null editable is reported as an empty remark rather than null.
        if (inputEditable == null) {
            return STRING_EMPTY;
        }
        return inputEditable.toString();
    }

    @Override
    public String[] getAttachFilePaths() {
        // Attachment paths keep their slot order and the remark file is always last; two
        // attachments give a three-entry array, and none gives only the remark file.
        int attachCount = mAttachmentItems.size();
        if (attachCount == 0) {
            return new String[] {USER_REMARK_FILE};
        }
        String[] paths = new String[attachCount + 1];
        for (int index = 0; index < attachCount; index++) {
            paths[index] = mAttachmentItems.get(index).getFilePath();
        }
        paths[attachCount] = USER_REMARK_FILE;
        return paths;
    }

    @Override
    public void showUploadNoNet() {
        Log.w(TAG, "show upload no net");
        // No-network screen with a single button whose SETTING_WEB flag opens the wireless
        // settings.
        setViewStatus(ViewStatus.FAIL);
        mImgFailTip.setImageResource(R.drawable.ic_no_network);
        setTextTips(getString(R.string.rl_no_network_retry), null, null);
        String firstBtnText = getString(R.string.rl_set_network);
        setButtonText(ButtonsType.SINGLE, firstBtnText, null, ButtonFlag.SETTING_WEB, null);
    }

    @Override
    public void showNetworkSelectDialog(String content, NetworkDialog.OnSelectListener listener) {
        Log.i(TAG, "showNetworkSelectDialog");
        // Skipped when the activity is finishing, because a dialog can no longer be shown then.
        if (isFinishing() || isDestroyed()) {
            Log.w(TAG, "the activity is finish");
            return;
        }
        setTextTips(null, null, null);
        // A new dialog is built on every call; the listener from the presenter handles the user's
        // network choice.
        mNetworkDialog = new NetworkDialog(this);
        mNetworkDialog.setContentText(content);
        mNetworkDialog.setOnSelectListener(listener);
        mNetworkDialog.show();
    }

    @Override
    public void showCancelDialog(final DialogInterface.OnClickListener onClickListener) {
        // Confirm runs the presenter's listener, while the no button only closes the dialog.
        mCancelDialog = new AlertDialog.Builder(this)
            .setMessage(R.string.rl_cancel_tip)
            .setPositiveButton(R.string.rl_cofirms, onClickListener)
            .setNegativeButton(R.string.rl_common_no, (dialog, whichButton) -> { })
            .create();
        mCancelDialog.show();
    }

    @Override
    public void showMultiOpenPartSucc(List<DeviceInfo> openSuccDevices, List<DeviceInfo> openFailDevices) {
        // Multi-device result screen listing open successes and failures, with exit and
        // more-service buttons.
        setViewStatus(ViewStatus.MULTI);
        showTaskStatusView(openSuccDevices, openFailDevices, TaskRecord.LogTask.OPEN);
        String secondBtnText = getString(R.string.rl_more_service);
        String firstBtnText = getString(R.string.rl_exit);
        setButtonText(ButtonsType.DOUBLE, firstBtnText, secondBtnText,
            ButtonFlag.EXIT, ButtonFlag.MORE_SERVICE);
    }

    @Override
    public void showMultCollectPartSucc(List<DeviceInfo> collectSuccDevices,
        List<DeviceInfo> collectFailDevices) {
        setViewStatus(ViewStatus.MULTI);
        showTaskStatusView(collectSuccDevices, collectFailDevices, TaskRecord.LogTask.COLLECT);
        String firstBtnText = getString(R.string.rl_exit);
        String secondBtnText = getString(R.string.rl_feedback_continue);
        // Both cases show the same continue label; if the local device collected logs, the button
        // opens the remark input through ATTACHMENT, otherwise it uploads directly through UPLOAD.
        if (isSelfCollectSucc(collectSuccDevices)) {
            setButtonText(ButtonsType.DOUBLE, firstBtnText, secondBtnText,
                ButtonFlag.EXIT, ButtonFlag.ATTACHMENT);
        } else {
            setButtonText(ButtonsType.DOUBLE, firstBtnText, secondBtnText,
                ButtonFlag.EXIT, ButtonFlag.UPLOAD);
        }
    }

    // device id "0" is the local device
    private boolean isSelfCollectSucc(List<DeviceInfo> deviceList) {
        for (DeviceInfo deviceInfo : deviceList) {
            if (deviceInfo != null && "0".equals(deviceInfo.getDeviceId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showMultiUploadPartSucc(List<DeviceInfo> uploadSuccDevices, List<DeviceInfo> uploadFailDevices) {
        setViewStatus(ViewStatus.MULTI);
        showTaskStatusView(uploadSuccDevices, uploadFailDevices, TaskRecord.LogTask.UPLOAD);
        String firstBtnText = getString(R.string.rl_exit);
        String secondBtnText = getString(R.string.rl_more_service);
        setButtonText(ButtonsType.DOUBLE, firstBtnText, secondBtnText,
            ButtonFlag.EXIT, ButtonFlag.MORE_SERVICE);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Button ids are looked up in mButtonFlagMap; ids without a flag are logged and ignored.
        if (mButtonFlagMap.containsKey(viewId)) {
            dealWithButtonClick(mButtonFlagMap.get(viewId));
        } else {
            Log.w(TAG, "view id is invalid when onClick");
        }
    }

    private void dealWithButtonClick(ButtonFlag flag) {
        // Each flag maps to one action, and a flag without a case reaches default and does
        // nothing.
        switch (flag) {
            case EXIT:
                showCloseDialog();
                break;
            case UPLOAD:
                mFeedbackPresenter.startFeedback();
                break;
            case ATTACHMENT:
                showInputFeedback();
                break;
            case TRY_AGAIN:
                mFeedbackPresenter.tryAgain();
                break;
            case SETTING_WEB:
                setWeb();
                break;
            case MORE_SERVICE:
                startMoreService();
                break;
            default:
                break;
        }
    }

    private void startMoreService() {
        // Opens the more-service page by action and package; if no activity handles it, the error
        // is logged and the screen stays as it is.
        try {
            Intent intent = new Intent();
            intent.setAction(MORE_SERVICE_ACTION);
            intent.setPackage(PUSH_CONNECT_PKG);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "more service not found");
        }
    }

    private void showCloseDialog() {
        // The lambdas read mCloseDialog when clicked, which is after the assignment below; confirm
        // also asks the presenter to close feedback mode.
        DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
            mCloseDialog.dismiss();
            mFeedbackPresenter.closeFeedbackMode();
        };

        DialogInterface.OnClickListener onCancelClickListener = (dialog, which) -> mCloseDialog.dismiss();

        // Not cancellable, so back or an outside tap cannot close it; one of the two buttons must
        // be chosen.
        mCloseDialog = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(R.string.rl_feedback_exit_tip)
            .setPositiveButton(R.string.rl_cofirms, onClickListener)
            .setNegativeButton(R.string.rl_common_no, onCancelClickListener)
            .create();
        mCloseDialog.show();
    }

    private void setWeb() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // The Settings intent carries the use_emui_ui extra set to true and is bound to the
        // settings package; a missing activity is logged.
        intent.putExtra(USE_EMUI_UI, true);
        intent.setPackage(COM_ANDROID_SETTINGS);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "wireless activity not found");
        }
    }
}
