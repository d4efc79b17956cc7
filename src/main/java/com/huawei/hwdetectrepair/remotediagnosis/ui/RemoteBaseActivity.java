/*
 * Base screen for remote diagnosis pages: it inflates one shared portrait or landscape layout,
 * looks up its views (progress ring, prompt area, two middle text areas, a feedback form with
 * three attachment slots, and two bottom button bars), and sizes them for the current screen.
 * onCreate sets up the views first and then calls setState(DETECT_STATE_READY). setState stores
 * the state, and onStateChanged applies the base visibility changes for that state before calling
 * one of the empty onDetect* hooks that subclasses override. The text and image helpers take
 * either a resource id or one of the sentinels GONE (0) and INVISIBLE (1), which hide the view
 * instead. On configuration changes the ring size, the percent-sign placement and the column
 * widths are computed again.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.view.TextScrollView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.utils.FeedbackLogUtils;
import com.huawei.hwdetectrepair.remotediagnosis.view.MyRoundProcess;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity for remote diagnosis pages.
 */
public class RemoteBaseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * double the height of internal components.
     */
    private static final int TWICE_THE_HEIGHT = 2;

    /**
     * eighty percent scale of the progress circle.
     */
    private static final float VALUE_EIGHTY_PERCENT = 0.8f;

    /**
     * status bar height.
     */
    private static final int STATUSBAR_HEIGHT = 24;

    /**
     * action bar height.
     */
    private static final int ACTIONBAR_HEIGHT = 48;

    /**
     * Initial progress as 0.
     */
    protected static final int ANIMA_PROGRESS_MIN = 0;

    /**
     * Maximum progress.
     */
    protected static final int ANIMA_PROGRESS_MAX = 100;

    /**
     * The progress is close to the maximum.
     */
    protected static final int PROGRESS_NEAR_MAX = 99;

    /**
     * gone.
     */
    protected static final int GONE = 0;

    /**
     * invisible.
     */
    protected static final int INVISIBLE = 1;

    /**
     * First test state.
     */
    protected static final int DETECT_STATE_READY = 0;

    /**
     * Doing test state.
     */
    protected static final int DETECT_STATE_DOING = 1;

    /**
     * Successfully test state.
     */
    protected static final int DETECT_STATE_SUCCESS = 2;

    /**
     * No Networkds test state.
     */
    protected static final int DETECT_STATE_NO_NET = 4;

    /**
     * flag area one.
     */
    protected static final int FLAG_SHOW_ONE_AREA = 2;

    /**
     * flag area one repair.
     */
    protected static final int FLAG_SHOW_ONE_AREA_REPAIR = 3;

    /**
     * flag none.
     */
    protected static final int FLAG_SHOW_NONE = 0;

    /**
     * flag area two.
     */
    protected static final int FLAG_SHOW_TWO_AREA = 1;

    /**
     *  font feature setting for percentage.
     */
    private static final String FONT_FEATURE = "ss01";

    /**
     *  number of bitmap max length.
     */
    private static final int BITMAP_MAX_LENGTH = 3;

    /**
     * index of attachment one.
     */
    protected static final int ATTACHMENT_ONE = 0;

    /**
     * index of attachment two.
     */
    protected static final int ATTACHMENT_TWO = 1;

    /**
     * index of attachment three.
     */
    protected static final int ATTACHMENT_THREE = 2;

    /**
     * Maximum length of text input by the user.
     */
    protected static final int INPUT_MAX_SIZE = 500;

    /**
     * Min length of text input by the user.
     */
    protected static final int INPUT_MIN_SIZE = 0;

    /**
     * Format argument inserted into R.string.gps_remote_test_notify by setText(TextView, int).
     */
    private static final int TIME_THIRTY = 30;

    /**
     * Format argument inserted into R.string.dt_black_screen_during_wechat_call_sub by
     * setText(TextView, int).
     */
    private static final int DISTANCES_TEN = 10;

    private static final String DEFAULT_NULL = "";

    /**
     * Log tag for this activity's messages.
     */
    private static final String TAG = "RemoteBaseActivity";

    /**
     * default values for single buttons.
     */
    private static final int SINGLE_BUTTON_SIZE = 1;

    /**
     * default values for two buttons.
     */
    private static final int LIST_SIZE = 2;

    /**
     * The location of the percentage decimal point.
     */
    private static final int PERCENT_INDEX_START = 1;

    /**
     * The location of the percentage decimal point.
     */
    private static final int PERCENT_INDEX_END = 2;

    /**
     * The default of percentage number.
     */
    private static final int PERCENTAGE_NUMBER = 0;

    /**
     * Half of the screen.
     */
    private static final float SCREEN_HALF = 0.5f;

    /**
     * System Log.
     */
    protected boolean mIsAddSystemLog = true;

    /**
     * state.
     */
    protected int mState;

    /**
     * Current bottom action bar.
     */
    protected LinearLayout mBottomAreaFirst;

    /**
     * bottom action bar area.
     */
    protected LinearLayout mBottomAreaSecond;

    /**
     * first button.
     */
    protected HwButton mFirstButton;

    /**
     * second button.
     */
    protected HwButton mSecondButton;

    /**
     * Button of the single-button layout; setButtonText(int) sets its text, and setColumnModify
     * always gives it single-button width.
     */
    private HwButton mThirdButton;

    /**
     * no service.
     */
    protected TextView mNoServiceTv;

    /**
     * Rebuilt as a one-element list on every setButtonText(int) call, so
     * ViewUtils.setButtonMinWidth can treat the third button like the two-button list.
     */
    private List<HwButton> mOneButtons;

    /**
     *  This area contains two buttons.
     */
    protected List<HwButton> mTwoButtons;

    /**
     * screen width.
     */
    protected int mScreenWidth;

    /**
     * First set in onCreate from a fixed 24 dp + 48 dp estimate converted to pixels, then replaced
     * with the measured value each time window focus changes.
     */
    private int mActionAndStatusBarHeight;

    /**
     * attachment image one.
     */
    protected ImageView mAttachmentOneView;

    /**
     * attachment image two.
     */
    protected ImageView mAttachmentTwoView;

    /**
     * attachment image three.
     */
    protected ImageView mAttachmentThreeView;

    /**
     * attachment image delete one.
     */
    protected ImageView mAttachmentOneDeleteView;

    /**
     * attachment image delete two.
     */
    protected ImageView mAttachmentTwoDeleteView;

    /**
     * attachment image delete three.
     */
    protected ImageView mAttachmentThreeDeleteView;

    /**
     * The internal circle of the current progress bar.
     */
    protected HwProgressIndicator mProgressIndicator;

    /**
     * Total percentage display area (progress bar center).
     */
    protected TextView mPercentView;

    /**
     * Bottom prompt area.
     */
    protected LinearLayout mPromptScrollView;

    /**
     * Bottom launcher Picture at the beginning of the descriptive area
     * (exclamation mark/warning line).
     */
    private ImageView mPromptView;

    /**
     * Grey text of bottom prompt area.
     */
    protected TextView mGrayPromptText;

    /**
     * Manual scroller layout.
     */
    protected HwColumnLinearLayout mScrollView;

    /**
     * Prompt layout.
     */
    protected HwColumnLinearLayout mPromptLayout;

    /**
     * Feedback scroll view.
     */
    protected TextScrollView mScrollTextView;

    /**
     * Feedback scrollbar.
     */
    protected HwScrollbarView mScrollbarView;

    /**
     * Prompt area in the middle of the progress bar.
     */
    protected TextView mAdviceTextView;

    /**
     * Prompt area in feedBack.
     */
    protected TextView mAdviceTextViewFeedBack;

    /**
     * Middle-area/detection status information area (for example: Normal).
     */
    protected TextView mNoticeTextView;

    /**
     * The User Feedback Middle Zone Normal.
     */
    private TextView mNoticeTextViewFeedBack;

    /**
     * Middle-area/detection status log information area.
     */
    private TextView mNoticeLogTextView;

    /**
     * User feedback log information area.
     */
    private TextView mNoticeLogTextViewFeedBack;

    /**
     * Animation areas.
     */
    protected FrameLayout mManualFrameLayout;

    /**
     * Progress Circle.
     */
    protected View mFrame;

    /**
     * Middle Loading State Area 1.
     */
    protected View mLoadingProgressArea;

    /**
     * progress.
     */
    protected ProgressBar mLoadingProgress;

    /**
     * progress hint text.
     */
    private TextView mLoadingProgressHint;

    /**
     * Middle-area/exclamation mark/warning and other image information area.
     */
    protected ImageView mIndicateView;

    /**
     * Round progress percentage area.
     */
    protected MyRoundProcess mRoundProcess;

    /**
     * middle area.
     */
    protected View mMiddleLinearArea;

    /**
     * User Feedback Middle Zone.
     */
    protected View mMiddleLinearFeedBackArea;

    /**
     * User feedback area.
     */
    protected View mFeedbackArea;

    /**
     * Check box system log.
     */
    protected CheckBox mSystemLogCheckBox;

    /**
     * This area contains two buttons.
     */
    protected HwColumnLinearLayout mTwoBottomLayout;

    /**
     * User remark size text.
     */
    protected TextView mUserRemarkSize;

    /**
     * User remark input.
     */
    protected EditText mUserRemarkView;

    /**
     * Order matters here. getExtraInformation runs before initView so a subclass can read its
     * extras before the views exist. setState(DETECT_STATE_READY) runs last because
     * changeToReadyView and the subclass hook touch views that initView looks up. setResult(2)
     * sets the default result code returned to the caller until something sets another one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionAndStatusBarHeight = Utils.dip2px(getApplicationContext(), STATUSBAR_HEIGHT + ACTIONBAR_HEIGHT);
        getExtraInformation();
        initView();
        setResult(2);
        setState(DETECT_STATE_READY);
    }

    /**
     * Window focus is the first point where the real action and status bar height can be measured.
     * The measured value replaces the estimate from onCreate, and the ring is sized again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mActionAndStatusBarHeight = ViewUtils.getActionAndStatusBarHeight(this);
        setProgressHeight();
    }

    /**
     * The screen size, layout direction or language may have changed, so the ring size, the
     * percent-sign rule and the column widths are recomputed. The two buttons' minimum width is
     * applied last, after setColumnModify has set their widths.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setProgressHeight();
        reSetPercentPosition();
        setColumnModify();
        ViewUtils.setButtonMinWidth(mTwoButtons);
    }

    /**
     * Applies ColumnUtil column widths to every major container, so every field it reads must
     * already be set; initView calls it only after all lookups. A vertical two-button layout gives
     * each button full single-button width; a horizontal one lets ColumnUtil split the width
     * between the pair.
     */
    private void setColumnModify() {
        // Refreshes ColumnUtil's display metrics before any width is computed, so the later calls
        // use the current screen size.
        ColumnUtil.getDisplayMetrics(getApplicationContext());
        ColumnUtil.setHwColumnLinearLayout(getApplicationContext(), findViewById(R.id.remote_buttons_layout), false);
        ColumnUtil.setHwColumnLinearLayout(getApplicationContext(), findViewById(R.id.progress_bar_area), true);
        ColumnUtil.setHwColumnLinearLayout(getApplicationContext(), findViewById(R.id.list_view_area), true);
        ColumnUtil.setHwColumnLinearLayout(getApplicationContext(), mTwoBottomLayout, false);
        ColumnUtil.setHwColumnTextViewLayout(getApplicationContext(), mScrollView);
        ColumnUtil.setHwColumnLinearLayout(getApplicationContext(), mPromptLayout, true);
        if (mTwoBottomLayout.getOrientation() == LinearLayout.VERTICAL) {
            ColumnUtil.setSingleButtonWidth(mFirstButton);
            ColumnUtil.setSingleButtonWidth(mSecondButton);
        } else {
            ColumnUtil.setDoubleButtonWidth(getApplicationContext(), mTwoBottomLayout, mFirstButton, mSecondButton);
        }
        ColumnUtil.setSingleButtonWidth(mThirdButton);
        ColumnUtil.setHwColumnTextViewLayout(getApplicationContext(),
            (HwColumnLinearLayout) findViewById(R.id.user_feedback));
        ColumnUtil.setHwColumnTextViewLayout(getApplicationContext(),
            (HwColumnLinearLayout) findViewById(R.id.middleLinearFeedBack));
        ColumnUtil.setHwColumnLinearLayout(getApplicationContext(), findViewById(R.id.middleLinear), true);
        ViewUtils.setEmptyPage(this, findViewById(R.id.remote_base_empty_layout), mLoadingProgress, true);
        ViewUtils.setEmptyPage(this, findViewById(R.id.remote_prompt_layout), mPromptView, false);
        ViewUtils.updateTextScale(this, mPercentView);
        ViewUtils.updateLandscapeTextSize(this, mRoundProcess, true);
        ViewUtils.updateLandscapeTextSize(this, mPercentView, false);
        FeedbackLogUtils.setCheckBoxLayout(getApplicationContext(), mSystemLogCheckBox);
    }

    /**
     * Makes the progress ring a square that is 80% of the smaller of half the screen height and
     * the screen width. For example, a 2340 x 1080 px screen gives min(1170, 1080) = 1080, so the
     * ring is 864 x 864 px. On a tablet in landscape the tablet's short side replaces that
     * minimum. Logs and returns without change if the views are not yet looked up.
     */
    private void setProgressHeight() {
        if (mFrame == null || mProgressIndicator == null) {
            Log.e(TAG, "view is null");
            return;
        }
        int screenMinSize = Math.min((int) (Utils.getScreenHeight(this) * SCREEN_HALF),
                Utils.getScreenWidth(this));
        if (ViewUtils.isTabletLandscape(getApplicationContext())) {
            screenMinSize = ViewUtils.getTabletLandscapeShortSide(this);
        }
        ViewGroup.LayoutParams params = mFrame.getLayoutParams();
        params.height = (int) (screenMinSize * VALUE_EIGHTY_PERCENT);
        params.width = params.height;
        mFrame.setLayoutParams(params);
    }

    private void setUserRemarkPadding() {
        // measure(0, 0) uses UNSPECIFIED for both dimensions, so the counter's natural height is
        // known before layout has happened.
        mUserRemarkSize.measure(0, 0);
        int userRemarkSize = mUserRemarkSize.getMeasuredHeight();
        int mMarginTopSize = getResources().getDimensionPixelSize(R.dimen.padding_m);
        int mMarginEndSize = getResources().getDimensionPixelSize(R.dimen.padding_l);
        // Uses the remark counter's height as the bottom padding of the input box, reserving room
        // for the counter at the bottom. Start and end use padding_l and the top uses padding_m;
        // the m-prefixed names are local variables.
        mUserRemarkView.setPaddingRelative(mMarginEndSize, mMarginTopSize, mMarginEndSize, userRemarkSize);
    }

    /**
     * Looks up the ring views and gives both the progress number and the percent sign the "ss01"
     * font feature so they render with the same glyph style.
     */
    private void initProgressView() {
        mScrollView = findViewById(R.id.manual_scroller);
        mProgressIndicator = findViewById(R.id.progress_indicator);
        mPercentView = findViewById(R.id.round_percent);
        mRoundProcess = findViewById(R.id.round_process);
        mFrame = findViewById(R.id.circle_frame);
        mIndicateView = findViewById(R.id.indicate_image);
        mRoundProcess.setFontFeatureSettings(FONT_FEATURE);
        mPercentView.setFontFeatureSettings(FONT_FEATURE);
    }

    /**
     * The two-button list is kept in a field because onConfigurationChanged and setButtonText(int,
     * int) pass it to ViewUtils.setButtonMinWidth. All three buttons start with this activity as
     * their click listener.
     */
    private void initBtn() {
        mBottomAreaFirst = findViewById(R.id.relative1);
        mBottomAreaSecond = findViewById(R.id.relative2);
        mTwoBottomLayout = findViewById(R.id.ll_rd_remote_two_bottom);
        mFirstButton = findViewById(R.id.button1);
        mSecondButton = findViewById(R.id.button2);
        mThirdButton = findViewById(R.id.button3);
        mTwoButtons = new ArrayList<>(LIST_SIZE);
        mTwoButtons.add(mFirstButton);
        mTwoButtons.add(mSecondButton);
        mFirstButton.setOnClickListener(this);
        mSecondButton.setOnClickListener(this);
        mThirdButton.setOnClickListener(this);
    }

    /**
     * Looks up the feedback form. Only the attachment images get this activity as click listener;
     * the delete icons get no listener here.
     */
    private void initFeedbackView() {
        mAttachmentOneView = findViewById(R.id.user_feedback_attachment_one);
        mAttachmentTwoView = findViewById(R.id.user_feedback_attachment_two);
        mAttachmentThreeView = findViewById(R.id.user_feedback_attachment_three);
        mAttachmentOneDeleteView = findViewById(R.id.user_feedback_attachment_delete);
        mAttachmentTwoDeleteView = findViewById(R.id.user_feedback_attachment_delete_two);
        mAttachmentThreeDeleteView = findViewById(R.id.user_feedback_attachment_delete_three);
        mUserRemarkView = findViewById(R.id.user_feedback_text);
        mUserRemarkSize = findViewById(R.id.user_remark_size);
        mFeedbackArea = findViewById(R.id.user_feedback);
        mNoticeLogTextView = findViewById(R.id.notice_log_text);
        mNoticeLogTextViewFeedBack = findViewById(R.id.notice_log_textFeedBack);
        mAttachmentOneView.setOnClickListener(this);
        mAttachmentTwoView.setOnClickListener(this);
        mAttachmentThreeView.setOnClickListener(this);

        // The counter string takes two format arguments. In right-to-left layouts the maximum
        // (500) is passed first and 0 second; otherwise 0 comes first and 500 second.
        if (Utils.isRightToLeft(getApplicationContext())) {
            mUserRemarkSize.setText(getString(R.string.diagnosis_user_input_size_new, INPUT_MAX_SIZE, INPUT_MIN_SIZE));
        } else {
            mUserRemarkSize.setText(getString(R.string.diagnosis_user_input_size_new, INPUT_MIN_SIZE, INPUT_MAX_SIZE));
        }
    }

    /**
     * Rebuilds the percent sign's layout params from scratch, so earlier rules do not pile up on
     * repeated calls.
     */
    private void reSetPercentPosition() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Uyghur uses the absolute RIGHT_OF rule and its own text style; every other language uses
        // END_OF, which follows the layout direction.
        if (CountryUtils.isUyghurLanguage(this)) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.round_process);
            mPercentView.setTextAppearance(this, R.style.remoteTextPrimaryStyleWeiYu);
        } else {
            layoutParams.addRule(RelativeLayout.END_OF, R.id.round_process);
            mPercentView.setTextAppearance(this, R.style.remoteTextPrimaryStyleNormal);
        }
        // Baseline alignment keeps the percent sign on the same text baseline as the number it
        // follows.
        layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.round_process);
        mPercentView.setLayoutParams(layoutParams);
    }

    /**
     * Every findViewById here depends on the setContentView call that picks the layout. The order
     * of the later calls follows what each one reads.
     */
    private void initView() {
        // Fold screen in landscape uses the landscape layout file
        if (ViewUtils.isUseLandscapeLayout(getApplicationContext())
            || (FoldScreenUtils.isSupportLandscape() && ViewUtils.isScaled(getApplicationContext()))) {
            setContentView(R.layout.rd_remote_base_layout_landscape);
        } else {
            setContentView(R.layout.rd_remote_base_layout);
        }
        // Must come before the percent text and reSetPercentPosition, which both use mPercentView.
        initProgressView();
        mPercentView.setText(CountryUtils.getPercentString(this));
        mAdviceTextView = findViewById(R.id.advice_text);
        mAdviceTextViewFeedBack = findViewById(R.id.advice_textFeedBack);
        mNoticeTextView = findViewById(R.id.notice_text);
        mNoticeTextViewFeedBack = findViewById(R.id.notice_textFeedBack);
        mManualFrameLayout = findViewById(R.id.manual_scroller_frameLayout);
        mScrollTextView = findViewById(R.id.feedback_scrollView);
        mScrollbarView = findViewById(R.id.feedback_scrollbar);
        mSystemLogCheckBox = findViewById(R.id.system_log_checkbox);
        // Runs after mPercentView is set, and again on every configuration change.
        reSetPercentPosition();

        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
        initBtn();
        mPromptScrollView = findViewById(R.id.prompt_scroller);
        mPromptView = findViewById(R.id.prompt_image);
        mGrayPromptText = findViewById(R.id.gray_prompt_text);
        mPromptLayout = findViewById(R.id.prompt_layout);
        // Also assigns mUserRemarkSize and mUserRemarkView, which setUserRemarkPadding needs
        // below.
        initFeedbackView();

        mLoadingProgressArea = findViewById(R.id.progress_bar_area);
        mLoadingProgress = findViewById(R.id.progress_bar_base);
        mLoadingProgressHint = findViewById(R.id.progress_hint_text);
        mMiddleLinearArea = findViewById(R.id.middleLinear);
        mMiddleLinearFeedBackArea = findViewById(R.id.middleLinearFeedBack);
        mNoServiceTv = findViewById(R.id.no_service);
        mProgressIndicator.setVisibility(View.VISIBLE);
        mPromptScrollView.setVisibility(View.GONE);
        mProgressIndicator.setOnClickListener(this);
        mPromptView.setOnClickListener(this);
        mGrayPromptText.setOnClickListener(this);
        // Placed after every lookup it reads: both layouts, the buttons, mScrollView,
        // mPromptLayout, mLoadingProgress, mPromptView, mPercentView, mRoundProcess and the
        // checkbox.
        setColumnModify();
        ViewUtils.adaptButtons(this, mTwoBottomLayout, mFirstButton, mSecondButton);
        ViewUtils.initActionBar(getActionBar(), getTitle());
        setUserRemarkPadding();
        // The listener returns false, so touches on the prompt area are not consumed and follow
        // normal dispatch.
        mPromptScrollView.setOnTouchListener((view, event) -> false);
        // Keeps mIsAddSystemLog equal to the checkbox state; the field starts true.
        mSystemLogCheckBox.setOnCheckedChangeListener((button, isChecked) -> mIsAddSystemLog = isChecked);
        HwScrollbarHelper.bindScrollView(mScrollTextView, mScrollbarView, false);
        ViewUtils.setEditTextHintSize(this, mUserRemarkView);
    }

    /**
     * Stop Progress Animation.
     *
     * @param rollerState value passed to the round process roller
     * @param actionState Animation End Status
     */
    protected void stopAnimation(int rollerState, int actionState) {
        // Stops the number roller, turns off the indicator's waiting animation, then sets the ring
        // to actionState as a fixed progress value; for example ANIMA_PROGRESS_MAX (100) leaves a
        // full ring.
        mRoundProcess.stopRoller(rollerState);
        mProgressIndicator.setWaitingAnimationEnabled(false);
        mProgressIndicator.setProgress(actionState);
    }

    /**
     * Button listener.
     *
     * @param view the button you click.
     */
    @Override
    public void onClick(View view) {
        // Default handler for every view that has this activity as its listener: the buttons, the
        // attachment images, the indicator and the prompt views. It only logs, so subclasses
        // override it to act on clicks.
        Log.i(TAG, "super onclick");
    }

    /**
     * Reads extra information before the views are set up.
     */
    protected void getExtraInformation() {
    }

    /**
     * Set progress hint text.
     *
     * @param hintId reource id
     */
    protected void setProgressHint(int hintId) {
        // Goes through the sentinel-aware setText, so GONE or INVISIBLE hide the hint and any
        // other value is shown as a string resource.
        setText(mLoadingProgressHint, hintId);
    }

    /**
     * Treats 0 (GONE) and 1 (INVISIBLE) as commands, not resource ids; these are this class's own
     * sentinels, not the View visibility constants. Any other value is used as a string id and the
     * view is made visible. This relies on 0 and 1 never being real string ids.
     */
    private void setText(TextView view, int result) {
        if (result == GONE) {
            view.setVisibility(View.GONE);
        } else if (result == INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        } else {
            // These two strings contain a format placeholder, so they are filled with 30 and 10;
            // every other id is set directly.
            if (result == R.string.gps_remote_test_notify) {
                view.setText(getString(R.string.gps_remote_test_notify, TIME_THIRTY));
            } else if (result == R.string.dt_black_screen_during_wechat_call_sub) {
                view.setText(getString(R.string.dt_black_screen_during_wechat_call_sub, DISTANCES_TEN));
            } else {
                view.setText(result);
            }
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set two prompt text.
     *
     * @param adviceId advice id
     * @param noticeId notice id
     */
    protected void setText(int adviceId, int noticeId) {
        // Shows the plain middle area and hides the feedback variant, since only one of the two is
        // shown at a time. noticeId goes to both the notice view and the log notice view;
        // showReadyDate passes GONE for both ids to hide all three views.
        setMiddleLinearFeedBackAreaGone();
        mMiddleLinearArea.setVisibility(View.VISIBLE);
        setText(mAdviceTextView, adviceId);
        setText(mNoticeTextView, noticeId);
        setText(mNoticeLogTextView, noticeId);
    }

    /**
     * set single prompt text.
     *
     * @param noticeId notice id
     */
    protected void setText(int noticeId) {
        // Single-text variant: it centers the notice view when its params are LinearLayout params.
        // The log notice is hidden by passing FLAG_SHOW_NONE, which equals the GONE sentinel 0.
        setMiddleLinearFeedBackAreaGone();
        mMiddleLinearArea.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = mNoticeTextView.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            params.gravity = Gravity.CENTER;
            mNoticeTextView.setLayoutParams(params);
        }
        setText(mNoticeTextView, noticeId);
        setText(mNoticeLogTextView, FLAG_SHOW_NONE);
    }

    /**
     * Set prompt text.
     *
     * @param noticeId notice id
     */
    protected void setNotice(String noticeId) {
        // Stores the text in the feedback notice view while leaving that view hidden.
        mNoticeTextViewFeedBack.setText(noticeId);
        mNoticeTextViewFeedBack.setVisibility(View.GONE);
    }

    /**
     * set single prompt text.
     *
     * @param logNotice notice id
     */
    protected void setLogNotice(String logNotice) {
        // Switches to the feedback middle area: it hides the plain area, shows the feedback advice
        // text and the system-log checkbox, and stores the log text in a view that stays hidden.
        setMiddleLinearAreaGone();
        mMiddleLinearFeedBackArea.setVisibility(View.VISIBLE);
        mAdviceTextViewFeedBack.setVisibility(View.VISIBLE);
        mNoticeLogTextViewFeedBack.setText(logNotice);
        mNoticeLogTextViewFeedBack.setVisibility(View.GONE);
        mSystemLogCheckBox.setVisibility(View.VISIBLE);
    }

    /**
     * set middle layout gone.
     */
    protected void setMiddleLinearAreaGone() {
        // Hides the child views and the container together, so later showing the container alone
        // does not bring back stale text.
        mAdviceTextView.setVisibility(View.GONE);
        mNoticeTextView.setVisibility(View.GONE);
        mNoticeLogTextView.setVisibility(View.GONE);
        mMiddleLinearArea.setVisibility(View.GONE);
    }

    /**
     * set middle feedback layout gone.
     */
    protected void setMiddleLinearFeedBackAreaGone() {
        // Also hides the system-log checkbox, which setLogNotice shows only together with this
        // area.
        mAdviceTextViewFeedBack.setVisibility(View.GONE);
        mNoticeTextViewFeedBack.setVisibility(View.GONE);
        mNoticeLogTextViewFeedBack.setVisibility(View.GONE);
        mMiddleLinearFeedBackArea.setVisibility(View.GONE);
        mSystemLogCheckBox.setVisibility(View.GONE);
    }

    /**
     * Middle indicator image.
     *
     * @param resId Resource Number
     */
    protected void setImageRes(int resId) {
        // Indicator image helper with the same sentinel rules as the private overload below.
        setImageRes(mIndicateView, resId);
    }

    /**
     * Same sentinel rules as setText(TextView, int): 0 hides the view, 1 makes it invisible, and
     * any other value is set as a drawable id and shown.
     */
    private void setImageRes(ImageView view, int resId) {
        if (resId == GONE) {
            view.setVisibility(View.GONE);
        } else if (resId == INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setImageResource(resId);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set Attachment Image.
     *
     * @param bitmaps Attachment bitmaps
     */
    protected void setAttachmentImage(Bitmap[] bitmaps) {
        // Needs at least three bitmaps; a null or shorter array changes nothing rather than
        // filling some slots. Elements after the third are ignored.
        if (bitmaps == null || bitmaps.length < BITMAP_MAX_LENGTH) {
            return;
        }
        mAttachmentOneView.setImageBitmap(bitmaps[ATTACHMENT_ONE]);
        mAttachmentTwoView.setImageBitmap(bitmaps[ATTACHMENT_TWO]);
        mAttachmentThreeView.setImageBitmap(bitmaps[ATTACHMENT_THREE]);
    }

    /**
     * set Attachment Visible status.
     *
     * @param one one state
     * @param two two state
     * @param three three state
     */
    protected void setAttachmentVisible(int one, int two, int three) {
        // Values go straight to View.setVisibility, so callers pass View.VISIBLE, INVISIBLE or
        // GONE, not this class's GONE/INVISIBLE sentinels.
        mAttachmentOneView.setVisibility(one);
        mAttachmentTwoView.setVisibility(two);
        mAttachmentThreeView.setVisibility(three);
    }

    /**
     * set Attachment Delete Visible status.
     *
     * @param one one state
     * @param two two state
     * @param three three state
     */
    protected void setAttachmentDeleteVisible(int one, int two, int three) {
        // Same contract as setAttachmentVisible: raw View visibility values for the three delete
        // icons.
        mAttachmentOneDeleteView.setVisibility(one);
        mAttachmentTwoDeleteView.setVisibility(two);
        mAttachmentThreeDeleteView.setVisibility(three);
    }

    /**
     * Show pre-test interface.
     *
     * @param resId resource Id
     */
    protected void showReadyDate(int resId) {
        // Loading layout: the spinner area is shown and the ring, the no-service text, the prompt
        // area and the animation area are hidden.
        mLoadingProgressArea.setVisibility(View.VISIBLE);
        mFrame.setVisibility(View.GONE);
        mNoServiceTv.setVisibility(View.GONE);
        mPromptScrollView.setVisibility(View.GONE);
        mManualFrameLayout.setVisibility(View.GONE);
        setText(GONE, GONE);
        // Passing null makes the second button report to this activity's onClick again.
        setSecondButtonListener(null);
        // GONE is 0, the same value as FLAG_SHOW_NONE, so both bottom bars are hidden.
        setBottomArea(GONE);
        // Goes through setProgressHint, so resId may also be GONE or INVISIBLE to hide the hint.
        setProgressHint(resId);
    }

    /**
     * No Network Prompts and No Network Interface.
     *
     * @param textId no network tip id
     */
    protected void setNoNetworkView(int textId) {
        // Swaps the ring and animation area for the prompt area, using a fixed drawable. Unlike
        // setPromptView, it keeps any compound drawables already on the grey text.
        mManualFrameLayout.setVisibility(View.GONE);
        mFrame.setVisibility(View.GONE);
        mPromptScrollView.setVisibility(View.VISIBLE);
        mPromptView.setVisibility(View.VISIBLE);
        setImageRes(mPromptView, R.drawable.ic_wait_wifi_auto_upload);
        setText(mGrayPromptText, textId);
    }

    /**
     * Set prompt view.
     *
     * @param imageId no network tip image
     * @param textId no network tip text
     */
    protected void setPromptView(int imageId, int textId) {
        // Same swap as setNoNetworkView, but with a caller-chosen image. It also clears the grey
        // text's compound drawables before setting the text.
        mManualFrameLayout.setVisibility(View.GONE);
        mFrame.setVisibility(View.GONE);
        mPromptScrollView.setVisibility(View.VISIBLE);
        mPromptView.setVisibility(View.VISIBLE);
        setImageRes(mPromptView, imageId);
        mGrayPromptText.setCompoundDrawables(null, null, null, null);
        setText(mGrayPromptText, textId);
    }

    /**
     * Indication of beginning state.
     *
     * @param resId the drawable id
     * @param isDefault true/false
     */
    protected void setStateView(int resId, boolean isDefault) {
        // Shows the ring as a static image. With the waiting animation off, isDefault picks an
        // empty ring (0) or a full ring (100). resId follows the sentinel rules, so GONE hides the
        // indicator image.
        mManualFrameLayout.setVisibility(View.VISIBLE);
        mFrame.setVisibility(View.VISIBLE);
        mProgressIndicator.setVisibility(View.VISIBLE);
        mProgressIndicator.setWaitingAnimationEnabled(false);
        mProgressIndicator.setProgress(isDefault ? ANIMA_PROGRESS_MIN : ANIMA_PROGRESS_MAX);
        setImageRes(mIndicateView, resId);
    }

    /**
     * Set button text.
     *
     * @param textId resource text id
     */
    protected void setButtonText(int textId) {
        // Single-button setup: the text follows the sentinel rules, and widths are recomputed
        // before the minimum width is applied, so the minimum width wins over the column width.
        setText(mThirdButton, textId);
        mOneButtons = new ArrayList<>(SINGLE_BUTTON_SIZE);
        mOneButtons.add(mThirdButton);
        setColumnModify();
        ViewUtils.setButtonMinWidth(mOneButtons);
    }

    /**
     * Set button text.
     *
     * @param firstId resource text id
     * @param secondId resource text id
     */
    protected void setButtonText(int firstId, int secondId) {
        // Either id may be GONE or INVISIBLE to hide that button. Widths are recomputed before the
        // minimum width is applied to the pair.
        setText(mFirstButton, firstId);
        setText(mSecondButton, secondId);
        setColumnModify();
        ViewUtils.setButtonMinWidth(mTwoButtons);
    }

    /**
     * set first button listener.
     *
     * @param listener click listener
     */
    protected void setFirstButtonListener(View.OnClickListener listener) {
        // Null restores this activity as the listener, so clicks fall back to onClick.
        if (listener != null) {
            mFirstButton.setOnClickListener(listener);
        } else {
            mFirstButton.setOnClickListener(this);
        }
    }

    /**
     * set second button listener.
     *
     * @param listener click listener
     */
    protected void setSecondButtonListener(View.OnClickListener listener) {
        // Null restores this activity as the listener; showReadyDate relies on this to reset the
        // button.
        if (listener != null) {
            mSecondButton.setOnClickListener(listener);
        } else {
            mSecondButton.setOnClickListener(this);
        }
    }

    /**
     * Set up area for bottom touch.
     *
     * @param flag input flag
     */
    protected void setBottomArea(int flag) {
        // Flag values are NONE=0, TWO_AREA=1, ONE_AREA=2, ONE_AREA_REPAIR=3. TWO_AREA shows
        // mBottomAreaFirst and ONE_AREA shows mBottomAreaSecond. REPAIR is TWO_AREA plus hiding
        // the second button, and no case here makes that button visible again, so a later TWO_AREA
        // still lacks it unless a caller shows it. Unknown flags change nothing.
        switch (flag) {
            case FLAG_SHOW_NONE:
                mBottomAreaFirst.setVisibility(View.GONE);
                mBottomAreaSecond.setVisibility(View.GONE);
                break;
            case FLAG_SHOW_TWO_AREA:
                mBottomAreaFirst.setVisibility(View.VISIBLE);
                mBottomAreaSecond.setVisibility(View.GONE);
                break;
            case FLAG_SHOW_ONE_AREA:
                mBottomAreaFirst.setVisibility(View.GONE);
                mBottomAreaSecond.setVisibility(View.VISIBLE);
                break;
            case FLAG_SHOW_ONE_AREA_REPAIR:
                mBottomAreaFirst.setVisibility(View.VISIBLE);
                mBottomAreaSecond.setVisibility(View.GONE);
                mSecondButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * set state.
     *
     * @param state test state.
     */
    protected void setState(int state) {
        // Stores the state before dispatching, so hooks that read mState see the new value; the
        // dispatch runs synchronously.
        mState = state;
        onStateChanged();
    }

    /**
     * onStateChanged state.
     */
    protected void onStateChanged() {
        // Only 0, 1, 2 and 4 have handlers; any other value, including 3, is stored but changes no
        // views.
        switch (mState) {
            case DETECT_STATE_READY:
                changeToReadyView();
                break;
            case DETECT_STATE_DOING:
                changeToDetectingView();
                break;
            case DETECT_STATE_SUCCESS:
                changeToPassView();
                break;
            case DETECT_STATE_NO_NET:
                changeToNoNetView();
                break;
            default:
                break;
        }
    }

    private void changeToReadyView() {
        // Base ready layout: the advice text and middle area are shown, both bottom bars, the
        // feedback form and its scrollbar are hidden, and then the subclass hook runs so it can
        // override these changes.
        mAdviceTextView.setVisibility(View.VISIBLE);
        setBottomArea(FLAG_SHOW_NONE);
        mMiddleLinearArea.setVisibility(View.VISIBLE);
        mFeedbackArea.setVisibility(View.GONE);
        mScrollbarView.setVisibility(View.GONE);
        onDetectReady();
    }

    private void changeToDetectingView() {
        // The base class changes no views for this state; everything comes from the subclass hook.
        onDetectDoing();
    }

    private void changeToPassView() {
        // Hides the advice texts of both middle areas and the system-log checkbox before the
        // subclass hook runs.
        mAdviceTextView.setVisibility(View.GONE);
        mAdviceTextViewFeedBack.setVisibility(View.GONE);
        mSystemLogCheckBox.setVisibility(View.GONE);
        onDetectSuccess();
    }

    private void changeToNoNetView() {
        // As with the detecting state, the no-network layout comes entirely from the subclass
        // hook.
        onDetectNoNet();
    }

    /**
     * onDetectReady.
     */
    protected void onDetectReady() {
    }

    /**
     * onDetectDoing.
     */
    protected void onDetectDoing() {
    }

    /**
     * onDetectSuccess.
     */
    protected void onDetectSuccess() {
    }

    /**
     * onDetectNoNet.
     */
    protected void onDetectNoNet() {
    }
}
