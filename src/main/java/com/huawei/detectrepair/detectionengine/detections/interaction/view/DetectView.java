/*
 * Abstract base for one interactive detection screen: it inflates a shared layout, looks up its
 * title, notice, advice, result and button widgets, and moves them through four states. Callers
 * drive it with onDetectReady, onDetectDoing, onDetectSucc and onDetectFail. Each of these first
 * applies the shared visibility for its state and then calls the subclass hook, so a hook can
 * override any base setting. The button helpers take a string resource id or View.GONE /
 * View.INVISIBLE as a hide marker, and they re-run the width layout afterwards. With a screen
 * reader on, the circle frame rather than the progress indicator becomes the accessible touch
 * target.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator;

import java.util.ArrayList;
import java.util.List;

public abstract class DetectView extends LinearLayout {
    /**
     * Values accepted by setBottomArea. Any other value leaves both bottom areas as they were.
     */
    protected static final int FLAG_SHOW_HORIZONTAL_AREA = 1;
    protected static final int FLAG_SHOW_NONE = 0;
    protected static final int FLAG_SHOW_VERTICAL_AREA = 2;
    private static final String TAG = "DetectView";
    private TextView mAdviceTextView;
    private TextView mAdviceTitleView;
    private LinearLayout mBottomAreaFirst;
    private LinearLayout mBottomAreaSecond;
    protected LinearLayout mBottomLinearLayout;
    protected ScrollView mBottomScrollView;
    private HwButton mButtonIgnore;
    private HwButton mButtonStart;
    private RelativeLayout mCircleFrame;
    private ImageView mCommonDetectResultIv;
    private RelativeLayout mCommonDetectResultLayout;
    private TextView mCommonDetectResultTv;
    private ViewGroup mContentView;
    protected Context mContext;
    protected int mDetectFlag;
    private HwButton mFifthButton;
    private HwButton mFirstButton;
    private HwButton mFourthButton;
    private HwButton mHorizontalButton1;
    private HwButton mHorizontalButton2;
    private HwButton mHorizontalButton3;
    private HwButton mHorizontalButton4;
    private HwButton mHorizontalButton5;
    /**
     * Groups every button so the minimum-width and list-width helpers can treat them together.
     * Start and ignore are kept with the horizontal group.
     */
    private List<HwButton> mHorizontalButtons;
    private ImageView mIndicateView;
    /**
     * When true, the circle frame stays the accessible touch target while idle.
     * adapterTopProgressBarrier and changeAccessibilityView both read it.
     */
    private boolean mIsNeedPressInProgressStart;
    /**
     * Screen-reader state is read once in initData. A later change to the reader setting is not
     * seen by this view.
     */
    private boolean mIsScreenMode;
    protected boolean mIsSingleDetectItem;
    protected boolean mIsTestFromDdt;
    protected TextView mNoticeTextView;
    private TextView mNoticeTextViewFail;
    private HwProgressIndicator mProgressIndicator;
    /**
     * Maps a button or item id to a result value, while mResultStrs maps that value to a string
     * resource. setResourceAlight fills both.
     */
    protected SparseArray<Integer> mResultButtonContents;
    protected SparseArray<Integer> mResultStrs;
    private TextView mResultText;
    private HwButton mSecondButton;
    private HwButton mThirdButton;
    protected TextView mTitleTextView;
    private ViewGroup mTopFrame;
    private TextView mTouchNotice;
    private List<HwButton> mVerticalButtons;

    /**
     * Subclass hooks. Each runs after the matching shared state change in the onDetect methods.
     */
    protected abstract void changeToDetectFailImp();

    protected abstract void changeToDetectSuccImp();

    protected abstract void changeToDetectingViewImp();

    protected abstract void changeToReadyViewImp();

    /**
     * Called from initView during construction. A subclass implementation therefore runs before
     * that subclass's own field initializers and constructor body.
     */
    protected abstract void setResultButtonContent();

    public DetectView(Context context) {
        super(context);
        this.mIsSingleDetectItem = true;
        this.mIsNeedPressInProgressStart = false;
        init(context);
    }

    public DetectView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mIsSingleDetectItem = true;
        this.mIsNeedPressInProgressStart = false;
        init(context);
    }

    /**
     * The flag must be set before init, because adapterTopProgressBarrier reads it during
     * construction.
     */
    public DetectView(Context context, boolean isNeedPressInProgressStart) {
        super(context);
        this.mIsSingleDetectItem = true;
        this.mIsNeedPressInProgressStart = false;
        this.mIsNeedPressInProgressStart = isNeedPressInProgressStart;
        init(context);
    }

    /**
     * Order matters here. mContext is set first because initData and addBottomView read it.
     * initData creates the lists and the screen-reader flag that initView then fills and reads.
     */
    private void init(Context context) {
        this.mContext = context;
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.dt_mmi_common_view, this);
        initData();
        initView();
    }

    private void initData() {
        this.mVerticalButtons = new ArrayList(10);
        this.mHorizontalButtons = new ArrayList(10);
        this.mResultButtonContents = new SparseArray<>(10);
        this.mResultStrs = new SparseArray<>(10);
        this.mIsScreenMode = ScreenReaderUtil.getScreenReaderMode(this.mContext);
    }

    protected void initView() {
        this.mBottomScrollView = (ScrollView) findViewById(R.id.dt_mmmi_bottom_scrollview);
        this.mBottomLinearLayout = (LinearLayout) findViewById(R.id.dt_mmi_bottom_layout);
        // Runs before the lookups below, so ids inside the inflated bottom layout, such as
        // bottom_column_layout, are already attached when findViewById searches.
        addBottomView();
        this.mProgressIndicator = (HwProgressIndicator) findViewById(R.id.progress_indicator);
        this.mIndicateView = (ImageView) findViewById(R.id.indicate_image);
        this.mCircleFrame = (RelativeLayout) findViewById(R.id.circle_frame);
        // Looked up again across the whole hierarchy, which replaces any reference addBottomView
        // stored.
        this.mContentView = (ViewGroup) findViewById(R.id.bottom_column_layout);
        this.mTopFrame = (ViewGroup) findViewById(R.id.rl_top_frame);
        this.mAdviceTextView = (TextView) findViewById(R.id.advice_text);
        this.mAdviceTitleView = (TextView) findViewById(R.id.advice_title);
        this.mNoticeTextView = (TextView) findViewById(R.id.notice_text);
        this.mNoticeTextViewFail = (TextView) findViewById(R.id.notice_text_fail);
        this.mResultText = (TextView) findViewById(R.id.result_text);
        this.mTitleTextView = (TextView) findViewById(R.id.title_text);
        this.mTouchNotice = (TextView) findViewById(R.id.tv_touch_notice);
        this.mBottomAreaFirst = (LinearLayout) findViewById(R.id.relative1);
        this.mBottomAreaSecond = (LinearLayout) findViewById(R.id.relative2);
        this.mFirstButton = (HwButton) findViewById(R.id.fourbt_button1);
        this.mSecondButton = (HwButton) findViewById(R.id.fourbt_button2);
        this.mThirdButton = (HwButton) findViewById(R.id.fourbt_button3);
        this.mFourthButton = (HwButton) findViewById(R.id.fourbt_button4);
        this.mFifthButton = (HwButton) findViewById(R.id.fourbt_button5);
        this.mButtonStart = (HwButton) findViewById(R.id.quick_intelligent_detection_start_btn);
        this.mButtonIgnore = (HwButton) findViewById(R.id.quick_intelligent_detection_ignore_btn);
        this.mHorizontalButton1 = (HwButton) findViewById(R.id.twobt_button6);
        this.mHorizontalButton2 = (HwButton) findViewById(R.id.twobt_button7);
        this.mHorizontalButton3 = (HwButton) findViewById(R.id.twobt_button8);
        this.mHorizontalButton4 = (HwButton) findViewById(R.id.twobt_button9);
        this.mHorizontalButton5 = (HwButton) findViewById(R.id.twobt_button10);
        this.mHorizontalButtons.add(this.mHorizontalButton1);
        this.mHorizontalButtons.add(this.mHorizontalButton2);
        this.mHorizontalButtons.add(this.mHorizontalButton3);
        this.mHorizontalButtons.add(this.mHorizontalButton4);
        this.mHorizontalButtons.add(this.mHorizontalButton5);
        this.mHorizontalButtons.add(this.mButtonStart);
        this.mHorizontalButtons.add(this.mButtonIgnore);
        this.mVerticalButtons.add(this.mFirstButton);
        this.mVerticalButtons.add(this.mSecondButton);
        this.mVerticalButtons.add(this.mThirdButton);
        this.mVerticalButtons.add(this.mFourthButton);
        this.mVerticalButtons.add(this.mFifthButton);
        this.mCommonDetectResultLayout = (RelativeLayout) findViewById(R.id.rl_common_detect_result_harmony);
        this.mCommonDetectResultIv = (ImageView) findViewById(R.id.iv_common_detect_result_harmony);
        this.mCommonDetectResultTv = (TextView) findViewById(R.id.tv_common_detect_result_harmony);
        // The subclass hook runs only after every widget reference is set. Widths and
        // accessibility are then applied to the finished hierarchy.
        setResultButtonContent();
        setButtonColumns();
        adapterTopProgressBarrier();
        ViewUtils.updateTextScale(this.mContext, this.mCommonDetectResultTv);
    }

    /**
     * On foldables, scaled displays or tablets the bottom content goes into the scroll view so it
     * can scroll. Otherwise it goes into the plain linear layout, and only that container is
     * shown.
     */
    private void addBottomView() {
        View bottomLayout = inflate(getContext(), R.layout.dt_mmi_textview_bottom_view, null);
        if (HwFoldScreenManagerEx.isFoldable() || ViewUtils.isScaled(this.mContext) || PlatformUtils.isTablet()) {
            this.mBottomScrollView.addView(bottomLayout);
            this.mBottomScrollView.setVisibility(View.VISIBLE);
            this.mBottomLinearLayout.setVisibility(View.GONE);
            return;
        }
        this.mBottomLinearLayout.addView(bottomLayout);
        this.mBottomScrollView.setVisibility(View.GONE);
        this.mBottomLinearLayout.setVisibility(View.VISIBLE);
        this.mContentView = (ViewGroup) this.mBottomLinearLayout.findViewById(R.id.bottom_column_layout);
        ViewGroup.LayoutParams layoutParams = this.mContentView.getLayoutParams();
        // -1 is MATCH_PARENT, so the column fills the non-scrolling container.
        layoutParams.height = -1;
        this.mContentView.setLayoutParams(layoutParams);
    }

    /**
     * Measures the content column at exactly the screen width, with height capped at the screen
     * height. It then adds the top frame's bottom margin when those params carry margins. Example:
     * a measured height of 600 px and a 24 px bottom margin give 624. With non-margin params, the
     * result is the measured height alone.
     */
    public int getContentMinHeight() {
        this.mContentView.measure(View.MeasureSpec.makeMeasureSpec(Utils.getScreenWidth(this.mContext), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(Utils.getScreenHeight(this.mContext), View.MeasureSpec.AT_MOST));
        ViewGroup.LayoutParams layoutParams = this.mTopFrame.getLayoutParams();
        int topBottomMargin = 0;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutParams;
            topBottomMargin = 0 + lp.bottomMargin;
        }
        int contentMeasuredHeight = this.mContentView.getMeasuredHeight();
        return topBottomMargin + contentMeasuredHeight;
    }

    public void setTopFrameViewHeight() {
        Utils.setFrameWidthAndHeight(findViewById(R.id.rl_top_frame));
    }

    /**
     * Re-fits the button list widths to the new configuration, then reapplies the per-button and
     * column widths.
     */
    public void onConfigurationChanged() {
        FoldScreenUtils.updateButtonListViewWidth(findViewById(R.id.bottom_layout), this.mVerticalButtons, this.mHorizontalButtons);
        setButtonColumns();
    }

    /**
     * A single listener serves every wired view, so it must tell them apart from the view it
     * receives. The circle frame is wired only in screen-reader mode, where
     * adapterTopProgressBarrier may make it the touch target.
     */
    public void setClickHandler(View.OnClickListener clickListener) {
        if (this.mIsScreenMode) {
            this.mCircleFrame.setOnClickListener(clickListener);
        }
        this.mProgressIndicator.setOnClickListener(clickListener);
        this.mFirstButton.setOnClickListener(clickListener);
        this.mSecondButton.setOnClickListener(clickListener);
        this.mThirdButton.setOnClickListener(clickListener);
        this.mFourthButton.setOnClickListener(clickListener);
        this.mFifthButton.setOnClickListener(clickListener);
        this.mButtonStart.setOnClickListener(clickListener);
        this.mButtonIgnore.setOnClickListener(clickListener);
        this.mHorizontalButton1.setOnClickListener(clickListener);
        this.mHorizontalButton2.setOnClickListener(clickListener);
        this.mHorizontalButton3.setOnClickListener(clickListener);
        this.mHorizontalButton4.setOnClickListener(clickListener);
    }

    /**
     * Returns the value stored by setResourceAlight for this id, or defaultValue when the id was
     * never stored.
     */
    public int getResult(int id, int defaultValue) {
        return this.mResultButtonContents.get(id, Integer.valueOf(defaultValue)).intValue();
    }

    /**
     * Putting an existing id or value again overwrites the earlier entry. Example:
     * setResourceAlight(idA, 1, strX) makes getResult(idA, 0) return 1 and mResultStrs.get(1)
     * return strX.
     */
    protected void setResourceAlight(int id, int value, int strResId) {
        this.mResultButtonContents.put(id, Integer.valueOf(value));
        this.mResultStrs.put(value, Integer.valueOf(strResId));
    }

    /**
     * Fills the five vertical result buttons, and any argument equal to View.GONE hides that
     * button. Start and ignore are always hidden here.
     */
    protected void setDetectResultButton(int text1, int text2, int text3, int text4, int text5) {
        setText(this.mFirstButton, text1);
        setText(this.mSecondButton, text2);
        setText(this.mThirdButton, text3);
        setText(this.mFourthButton, text4);
        setText(this.mFifthButton, text5);
        ViewUtils.setButtonMinWidth(this.mVerticalButtons);
        setText(this.mButtonStart, View.GONE);
        setText(this.mButtonIgnore, View.GONE);
        setButtonColumns();
    }

    /**
     * Shows the vertical bottom area with start and ignore labelled, and hides all five result
     * buttons.
     */
    public void showStartDetectButton(int text1, int text2) {
        setBottomArea(FLAG_SHOW_VERTICAL_AREA);
        setText(this.mButtonStart, text1);
        setText(this.mButtonIgnore, text2);
        setText(this.mFirstButton, View.GONE);
        setText(this.mSecondButton, View.GONE);
        setText(this.mThirdButton, View.GONE);
        setText(this.mFourthButton, View.GONE);
        setText(this.mFifthButton, View.GONE);
        setButtonColumns();
    }

    /**
     * Fills the first four horizontal buttons and always hides the fifth, start and ignore. The
     * fourth loses its background when labelled with the more-services string. Nothing in this
     * class restores that background afterwards.
     */
    protected void setHorizontalButton(int text1, int text2, int text3, int text4) {
        if (text4 == R.string.dt_mmi_more_services) {
            this.mHorizontalButton4.setBackground(null);
        }
        setText(this.mHorizontalButton1, text1);
        setText(this.mHorizontalButton2, text2);
        setText(this.mHorizontalButton3, text3);
        setText(this.mHorizontalButton4, text4);
        setText(this.mHorizontalButton5, View.GONE);
        setText(this.mButtonStart, View.GONE);
        setText(this.mButtonIgnore, View.GONE);
        setButtonColumns();
        ViewUtils.setButtonMinWidth(this.mHorizontalButtons);
    }

    protected void setText(TextView textView, String strValue) {
        textView.setText(strValue);
        textView.setVisibility(View.VISIBLE);
    }

    protected void setText(int titleId, int noticeId) {
        setText(this.mTitleTextView, titleId);
        setText(this.mNoticeTextView, noticeId);
    }

    /**
     * View.GONE and View.INVISIBLE are treated as hide markers, not as resource ids. Any other
     * value is set as the text and the view is shown.
     */
    private void setText(TextView textView, int strResId) {
        if (strResId == View.GONE) {
            textView.setVisibility(View.GONE);
        } else if (strResId == View.INVISIBLE) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setText(strResId);
            textView.setVisibility(View.VISIBLE);
        }
    }

    protected void setCircleViewEnable(boolean isEnable) {
        this.mProgressIndicator.setEnabled(isEnable);
    }

    protected void setTouchNoticeVisible(int touchNoticeVisible) {
        this.mTouchNotice.setVisibility(touchNoticeVisible);
    }

    protected void setImageRes(int imageRes) {
        this.mIndicateView.setImageResource(imageRes);
    }

    protected void setBottomArea(int flag) {
        if (flag == FLAG_SHOW_NONE) {
            this.mBottomAreaFirst.setVisibility(View.GONE);
            this.mBottomAreaSecond.setVisibility(View.GONE);
        } else if (flag == FLAG_SHOW_HORIZONTAL_AREA) {
            this.mBottomAreaFirst.setVisibility(View.GONE);
            this.mBottomAreaSecond.setVisibility(View.VISIBLE);
        } else if (flag == FLAG_SHOW_VERTICAL_AREA) {
            this.mBottomAreaFirst.setVisibility(View.VISIBLE);
            this.mBottomAreaSecond.setVisibility(View.GONE);
        }
    }

    protected void setAdvice(String notice) {
        this.mAdviceTextView.setText(notice);
        this.mAdviceTextView.setVisibility(View.VISIBLE);
    }

    protected final String getString(int id) {
        return getContext().getString(id);
    }

    /**
     * changeTouchNoticeVisible reads this during onDetectReady, so it must be set before that call
     * to affect the touch notice.
     */
    public boolean isTestFromDdt() {
        return this.mIsTestFromDdt;
    }

    public void setIsTestFromDdt(boolean isTestFromDdt) {
        this.mIsTestFromDdt = isTestFromDdt;
    }

    protected boolean isSingleDetectItem() {
        return this.mIsSingleDetectItem;
    }

    /**
     * Toggles only the progress indicator's waiting animation. The state methods handle its
     * visibility.
     */
    protected void startAnimation() {
        this.mProgressIndicator.setWaitingAnimationEnabled(true);
    }

    public void stopAnimation() {
        this.mProgressIndicator.setWaitingAnimationEnabled(false);
    }

    /**
     * The subclass hook runs after the shared ready layout, and the waiting animation stops after
     * the hook. Passing false re-enables a press-to-start circle frame for accessibility.
     */
    public void onDetectReady() {
        changeToReadyView();
        changeToReadyViewImp();
        stopAnimation();
        changeAccessibilityView(false);
    }

    /**
     * The animation starts before the hook runs, so the hook can stop or replace it.
     */
    public void onDetectDoing() {
        changeToDetectingView();
        startAnimation();
        changeToDetectingViewImp();
        changeAccessibilityView(true);
    }

    public void onDetectSucc() {
        Log.i(TAG, "change to success view");
        changeToPassView();
        changeToDetectSuccImp();
        changeAccessibilityView(true);
    }

    public void onDetectFail() {
        Log.i(TAG, "change to fail view");
        changeToFailView();
        changeToDetectFailImp();
        changeAccessibilityView(true);
    }

    /**
     * Shows the indicator and hides the result block and advice, so a repeated run goes back to
     * the idle look after a pass or fail.
     */
    private void changeToReadyView() {
        this.mProgressIndicator.setVisibility(View.VISIBLE);
        this.mIndicateView.setVisibility(View.VISIBLE);
        this.mCommonDetectResultLayout.setVisibility(View.GONE);
        this.mAdviceTextView.setVisibility(View.GONE);
        this.mAdviceTitleView.setVisibility(View.GONE);
        this.mNoticeTextView.setVisibility(View.VISIBLE);
        this.mNoticeTextViewFail.setVisibility(View.GONE);
        this.mResultText.setVisibility(View.GONE);
        this.mTitleTextView.setVisibility(View.VISIBLE);
        changeTouchNoticeVisible();
    }

    private void changeTouchNoticeVisible() {
        if (isTestFromDdt()) {
            this.mTouchNotice.setVisibility(View.GONE);
        } else {
            this.mTouchNotice.setVisibility(View.VISIBLE);
        }
    }

    private void changeToDetectingView() {
        this.mAdviceTextView.setVisibility(View.GONE);
        this.mTitleTextView.setVisibility(View.VISIBLE);
        this.mNoticeTextView.setVisibility(View.GONE);
        this.mAdviceTitleView.setVisibility(View.GONE);
        this.mResultText.setVisibility(View.GONE);
        this.mTouchNotice.setVisibility(View.GONE);
        this.mNoticeTextViewFail.setVisibility(View.GONE);
    }

    /**
     * Pass and fail both hide the progress indicator and image and show the shared result block.
     * They differ in the result text and icon, and in which notice and advice views appear.
     */
    private void changeToPassView() {
        this.mTouchNotice.setVisibility(View.GONE);
        this.mAdviceTextView.setVisibility(View.GONE);
        this.mAdviceTitleView.setVisibility(View.GONE);
        this.mNoticeTextView.setVisibility(View.VISIBLE);
        this.mTitleTextView.setVisibility(View.GONE);
        this.mNoticeTextViewFail.setVisibility(View.GONE);
        this.mResultText.setVisibility(View.GONE);
        this.mProgressIndicator.setVisibility(View.GONE);
        this.mIndicateView.setVisibility(View.GONE);
        this.mCommonDetectResultLayout.setVisibility(View.VISIBLE);
        this.mCommonDetectResultTv.setText(R.string.dt_mmi_manual_finish_normal);
        this.mCommonDetectResultIv.setImageResource(R.drawable.detect_result_ic_normal);
    }

    private void changeToFailView() {
        this.mTouchNotice.setVisibility(View.GONE);
        this.mAdviceTextView.setVisibility(View.VISIBLE);
        this.mNoticeTextView.setVisibility(View.GONE);
        this.mTitleTextView.setVisibility(View.GONE);
        this.mAdviceTitleView.setVisibility(View.VISIBLE);
        this.mNoticeTextViewFail.setVisibility(View.VISIBLE);
        this.mResultText.setVisibility(View.GONE);
        this.mProgressIndicator.setVisibility(View.GONE);
        this.mIndicateView.setVisibility(View.GONE);
        this.mCommonDetectResultLayout.setVisibility(View.VISIBLE);
        this.mCommonDetectResultTv.setText(R.string.dt_mmi_manual_finish_faulty);
        this.mCommonDetectResultIv.setImageResource(R.drawable.detect_result_ic_faulty);
    }

    /**
     * Refreshes display metrics first, then sets each button's width and the column layouts of
     * content (true) and bottom (false), then the minimum widths. It is called after every change
     * to the visible button set, so widths match the buttons now shown.
     */
    private void setButtonColumns() {
        ColumnUtil.getDisplayMetrics(this.mContext);
        ColumnUtil.setSingleButtonWidth(this.mFirstButton);
        ColumnUtil.setSingleButtonWidth(this.mSecondButton);
        ColumnUtil.setSingleButtonWidth(this.mThirdButton);
        ColumnUtil.setSingleButtonWidth(this.mFourthButton);
        ColumnUtil.setSingleButtonWidth(this.mFifthButton);
        ColumnUtil.setSingleButtonWidth(this.mButtonStart);
        ColumnUtil.setSingleButtonWidth(this.mButtonIgnore);
        ColumnUtil.setSingleButtonWidth(this.mHorizontalButton1);
        ColumnUtil.setSingleButtonWidth(this.mHorizontalButton2);
        ColumnUtil.setSingleButtonWidth(this.mHorizontalButton3);
        ColumnUtil.setSingleButtonWidth(this.mHorizontalButton4);
        ColumnUtil.setSingleButtonWidth(this.mHorizontalButton5);
        ColumnUtil.setHwColumnLinearLayout(this.mContext, findViewById(R.id.content), true);
        ColumnUtil.setHwColumnLinearLayout(this.mContext, findViewById(R.id.bottom_layout), false);
        ViewUtils.setButtonMinWidth(this.mVerticalButtons);
        ViewUtils.setButtonMinWidth(this.mHorizontalButtons);
    }

    /**
     * Runs once, from initView. With a screen reader on, the progress indicator is removed from
     * accessibility. The circle frame becomes the focusable, described target, except in quick
     * intelligent detection or in remote detection without press-to-start, where it is removed
     * too.
     */
    private void adapterTopProgressBarrier() {
        if (this.mIsScreenMode) {
            // The notice is dropped from accessibility only if it is visible at construction time.
            if (this.mTouchNotice.getVisibility() == View.VISIBLE) {
                this.mTouchNotice.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            this.mProgressIndicator.setFocusable(false);
            this.mProgressIndicator.setClickable(false);
            this.mProgressIndicator.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            if (DetectHelper.isQuickIntelligentDetection() || (DetectHelper.isRemoteDetection() && !this.mIsNeedPressInProgressStart)) {
                this.mCircleFrame.setClickable(false);
                this.mCircleFrame.setFocusable(false);
                this.mCircleFrame.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                return;
            }
            this.mCircleFrame.setClickable(true);
            this.mCircleFrame.setFocusable(true);
            this.mCircleFrame.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            this.mCircleFrame.setContentDescription(getString(R.string.dt_mmi_manual_click));
        }
    }

    /**
     * isDown is false for ready and true for detecting, success and fail. The method returns early
     * unless a screen reader is on, the default detect mode is active, or quick intelligent
     * detection is running. After that it acts only when press-to-start is needed: it makes the
     * circle frame the target while ready and removes it otherwise.
     */
    private void changeAccessibilityView(boolean isDown) {
        if (!this.mIsScreenMode && !DetectHelper.isDefaultDetectMode() && !DetectHelper.isQuickIntelligentDetection()) {
            return;
        }
        if (this.mIsNeedPressInProgressStart) {
            if (this.mTouchNotice.getVisibility() == View.VISIBLE) {
                this.mTouchNotice.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            if (isDown) {
                this.mCircleFrame.setClickable(false);
                this.mCircleFrame.setFocusable(false);
                this.mCircleFrame.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                return;
            }
            this.mCircleFrame.setClickable(true);
            this.mCircleFrame.setFocusable(true);
            this.mCircleFrame.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            this.mCircleFrame.setContentDescription(getString(R.string.dt_mmi_manual_click));
        }
    }
}
