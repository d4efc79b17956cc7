/*
 * Abstract base screen for manual interactive detection steps. It builds one shared layout with a
 * title, notice texts, a progress circle and two rows of five result buttons, and it switches
 * which of them are visible as the parent's ready, doing, success and fail callbacks fire. Each
 * callback first applies the base view and then calls a subclass hook, so the subclass has the
 * last word. Clicks become setState calls. Result buttons also record mCurrentResult from a
 * button-to-result map, which the subclass fills through setResultButtonContent and
 * setResourceAlight. Button widths and column layouts are recomputed on configuration changes and
 * whenever button texts change.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.view.TextScrollView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnRelativeLayout;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Activity to do common mmi detect work
 */
public abstract class CommonStyleBaseActivity extends CombineBaseActivity implements View.OnClickListener {
    /**
     * Keys into mResultButtonContents, one per result button: 1 to 5 belong to the vertical
     * buttons, and 6 and 7 to the first two horizontal buttons, as looked up in onClick and
     * handleTwoBtEvent.
     */
    protected static final int DETECT_RESULT_1 = 1;
    protected static final int DETECT_RESULT_2 = 2;
    protected static final int DETECT_RESULT_3 = 3;
    protected static final int DETECT_RESULT_4 = 4;
    protected static final int DETECT_RESULT_5 = 5;
    protected static final int DETECT_RESULT_6 = 6;
    protected static final int DETECT_RESULT_7 = 7;
    /**
     * Stored in mCurrentResult when a pressed button has no entry in mResultButtonContents, and
     * the starting value before any result is chosen.
     */
    protected static final int DETECT_RESULT_DEFAULT = -1;
    /**
     * Modes accepted by setBottomArea: 1 shows the second button row, 2 the first, and 0 hides
     * both.
     */
    protected static final int FLAG_SHOW_VERTICAL_AREA = 2;
    protected static final int FLAG_SHOW_HORIZONTAL_AREA = 1;
    /**
     * Sentinel ids for the private setText(TextView, int): 0 hides the view and 1 makes it
     * invisible, so neither value can be used as a real string resource there.
     */
    protected static final int GONE = 0;
    protected static final int FLAG_SHOW_NONE = 0;
    protected static final int INVISIBLE = 1;
    protected static final int TIME_THREE = 3;
    private static final String TAG = "CommonStyleBaseActivity";
    /**
     * Initial capacity for the two button lists and the two sparse arrays, each of which holds at
     * most seven entries here.
     */
    private static final int LIST_SIZE = 10;
    private static final String EMPTY_STRING = "";
    /**
     * Name of the preference file startRepair reads; KEY_TRANSACTION_ID is the key read inside it.
     */
    private static final String KEY_FAULT_COUNT = "count_fault";
    private static final String KEY_TRANSACTION_ID = "transaction_id";
    /**
     * Filled by onClick from mResultButtonContents; it stays -1 until a result button is pressed,
     * or when the pressed button has no mapping.
     */
    protected int mCurrentResult = DETECT_RESULT_DEFAULT;
    protected TextView mTitleTextView;
    protected TextView mNoticeTextView;
    protected TextView mNoticeTextViewFail;
    protected TextView mResultText;
    /**
     * Built in initView after the views are found, and passed to the width helpers so the buttons
     * in each row are sized together.
     */
    private List<HwButton> mVerticalButtons;
    private List<HwButton> mHorizontalButtons;
    protected HwButton mFirstButton;
    protected HwButton mSecondButton;
    protected HwButton mThirdButton;
    protected HwButton mFourthButton;
    protected HwButton mFifthButton;
    protected TextView mAdviceTextView;
    protected TextView mAdviceTitleView;
    protected HwProgressIndicator mProgressIndicator;
    /**
     * Filled only through setResourceAlight: this one maps a button key to a result value, and
     * mResultStrings maps that result to a string resource.
     */
    protected SparseArray<Integer> mResultButtonContents;
    protected SparseArray<Integer> mResultStrings;
    protected HwScrollbarView mHwScrollbarView;
    protected RelativeLayout mTopImage;
    protected ImageView mIndicateView;
    protected LinearLayout mBottomAreaFirst;
    protected LinearLayout mBottomAreaSecond;
    protected HwButton mFirstButtonHorizontal;
    protected HwButton mSecondButtonHorizontal;
    protected HwButton mThirdButtonHorizontal;
    protected HwButton mFourthButtonHorizontal;
    protected HwButton mFifthButtonHorizontal;
    protected RelativeLayout mCircleFrame;
    protected ScrollView mBottomScrollView;
    protected LinearLayout mBottomLinearLayout;
    protected LinearLayout mDetectResultLayout;
    protected RelativeLayout mCommonDetectResultLayout;
    protected ImageView mCommonDetectResultIv;
    protected TextView mCommonDetectResultTv;
    protected HwColumnLinearLayout mBottomColumnLayout;
    protected HwColumnLinearLayout mBottomTextViewColumnLayout;
    protected HwColumnLinearLayout mBottomArea;
    protected RecyclerView mRecyclerView;
    protected HwColumnRelativeLayout mCircleMoreItemLayout;
    protected TextView mTouchNotice;
    /**
     * Read once in initView; onConfigurationChanged does not refresh it.
     */
    protected int mScreenWidth = 0;
    /**
     * False by default; when true, the circle frame stays actionable under a screen reader even in
     * remote detection, and changeAccessibilityView is allowed to toggle it.
     */
    private boolean mIsNeedPressInProgressStart = false;
    protected TextScrollView mScrollTextView;
    /**
     * Cached screen reader state, written by adapterTopProgressBarrier and read by
     * changeAccessibilityView.
     */
    private boolean mIsScreenMode;
    @Override
    protected void initView() {
        // The order of these steps matters. The layout must be set before any lookup, the buttons
        // can only be added to the lists after findViewById has assigned them, and the sparse
        // arrays must exist before setResultButtonContent calls setResourceAlight.
        setContentView(R.layout.dt_mmi_common_layout);
        initToolBar();
        mVerticalButtons = new ArrayList<>(LIST_SIZE);
        mHorizontalButtons = new ArrayList<>(LIST_SIZE);
        // Assigns every view field; before this call the button fields are null, so the list
        // additions below must come after it.
        findViewById();
        mVerticalButtons.add(mFirstButton);
        mVerticalButtons.add(mSecondButton);
        mVerticalButtons.add(mThirdButton);
        mVerticalButtons.add(mFourthButton);
        mVerticalButtons.add(mFifthButton);
        mHorizontalButtons.add(mFirstButtonHorizontal);
        mHorizontalButtons.add(mSecondButtonHorizontal);
        mHorizontalButtons.add(mThirdButtonHorizontal);
        mHorizontalButtons.add(mFourthButtonHorizontal);
        mHorizontalButtons.add(mFifthButtonHorizontal);
        // Needs both lists already filled, because it passes them to the min-width helper.
        adaptFlatButtonView();
        mResultButtonContents = new SparseArray<>(LIST_SIZE);
        mResultStrings = new SparseArray<>(LIST_SIZE);
        mScreenWidth = Utils.getScreenWidth(this);
        setResultButtonContent();
        // Runs with the press-to-start flag still false; setNeedPressInProgressStart calls it
        // again if a subclass changes the flag.
        adapterTopProgressBarrier();
    }

    /**
     * find button and textview in layout
     */
    private void findViewById() {
        // The two bottom containers are found first because addBottomView inflates the text and
        // button area into one of them. Later lookups such as bottom_column_layout resolve inside
        // that inflated view, so they must come after it.
        mBottomScrollView = findViewById(R.id.dt_mmmi_bottom_scrollview);
        mBottomLinearLayout = findViewById(R.id.dt_mmi_bottom_layout);
        addBottomView();
        mProgressIndicator = findViewById(R.id.progress_indicator);
        mCircleMoreItemLayout = findViewById(R.id.circle_more_item_layout);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mBottomColumnLayout = findViewById(R.id.bottom_column_layout);
        mBottomTextViewColumnLayout = findViewById(R.id.bottom_textview_column_layout);
        mBottomArea = findViewById(R.id.bottom_layout);
        mScrollTextView = findViewById(R.id.scrollTextView);
        mHwScrollbarView = findViewById(R.id.textview_scrollbar_view);
        // Links the scrollbar to the text scroll view; on scaled displays the scrollbar is then
        // hidden.
        HwScrollbarHelper.bindScrollView(mScrollTextView, mHwScrollbarView, false);
        if (ViewUtils.isScaled(mContext)) {
            mHwScrollbarView.setVisibility(View.GONE);
        }
        mCircleFrame = findViewById(R.id.circle_frame);
        mTouchNotice = findViewById(R.id.tv_touch_notice);
        mTopImage = findViewById(R.id.top_image);
        mIndicateView = findViewById(R.id.indicate_image);
        mTitleTextView = findViewById(R.id.title_text);
        mResultText = findViewById(R.id.result_text);
        mAdviceTextView = findViewById(R.id.advice_text);
        mAdviceTitleView = findViewById(R.id.advice_title);
        mNoticeTextView = findViewById(R.id.notice_text);
        mNoticeTextViewFail = findViewById(R.id.notice_text_fail);
        mFirstButton = findViewById(R.id.fourbt_button1);
        mSecondButton = findViewById(R.id.fourbt_button2);
        mThirdButton = findViewById(R.id.fourbt_button3);
        mFourthButton = findViewById(R.id.fourbt_button4);
        mFifthButton = findViewById(R.id.fourbt_button5);
        mFirstButtonHorizontal = findViewById(R.id.twobt_button6);
        mSecondButtonHorizontal = findViewById(R.id.twobt_button7);
        mThirdButtonHorizontal = findViewById(R.id.twobt_button8);
        mFourthButtonHorizontal = findViewById(R.id.twobt_button9);
        mFifthButtonHorizontal = findViewById(R.id.twobt_button10);
        mBottomAreaFirst = findViewById(R.id.relative1);
        mBottomAreaSecond = findViewById(R.id.relative2);
        mDetectResultLayout = findViewById(R.id.ll_detect_result);
        mCommonDetectResultLayout = findViewById(R.id.rl_common_detect_result_harmony);
        mCommonDetectResultIv = findViewById(R.id.iv_common_detect_result_harmony);
        mCommonDetectResultTv = findViewById(R.id.tv_common_detect_result_harmony);
        ViewUtils.updateTextScale(mContext, mCommonDetectResultTv);
    }

    /**
     * add bottom text view layout, scrollable on foldable, scaled or tablet screens
     */
    private void addBottomView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent and not attached, so it can be added by hand to whichever
        // container the branch below picks.
        View inflaterView = inflater.inflate(R.layout.dt_mmi_textview_bottom_layout, null, false);
        // Foldable, scaled or tablet screens put the area into the scroll view so it can scroll;
        // other screens use the plain linear layout.
        if (HwFoldScreenManagerEx.isFoldable() || ViewUtils.isScaled(mContext)
            || PlatformUtils.isTablet()) {
            mBottomScrollView.addView(inflaterView);
            mBottomScrollView.setVisibility(View.VISIBLE);
            mBottomLinearLayout.setVisibility(View.GONE);
        } else {
            mBottomLinearLayout.addView(inflaterView);
            mBottomScrollView.setVisibility(View.GONE);
            mBottomLinearLayout.setVisibility(View.VISIBLE);
            ViewGroup columnGroup = mBottomLinearLayout.findViewById(R.id.bottom_column_layout);
            ViewGroup.LayoutParams params = columnGroup.getLayoutParams();
            // -1 is the MATCH_PARENT value, so the column group fills the height of the linear
            // layout.
            params.height = -1;
            columnGroup.setLayoutParams(params);
        }
    }

    /**
     * Uses the layout's toolbar as the action bar, so setContentView must have run first.
     */
    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
    }

    /**
     * some detect need RemoteDetection and call setNeedPressInProgressStart
     * when progress is pressed to start,we would call Detection,
     * and some detect don't need RemoteDetection,
     * we would use finger touch the surface to start Detection
     * @param needPressInProgressStart isNeedPressInProgressStart
     */
    protected void setNeedPressInProgressStart(boolean needPressInProgressStart) {
        // Accessibility settings are re-applied at once, because adapterTopProgressBarrier reads
        // this flag.
        mIsNeedPressInProgressStart = needPressInProgressStart;
        adapterTopProgressBarrier();
    }

    private void adaptFlatButtonView() {
        // Routes the progress circle and all ten buttons to onClick. The circle frame gets its
        // listener only in adapterTopProgressBarrier, and only when a screen reader is on.
        mProgressIndicator.setOnClickListener(this);
        mFirstButton.setOnClickListener(this);
        mSecondButton.setOnClickListener(this);
        mThirdButton.setOnClickListener(this);
        mFourthButton.setOnClickListener(this);
        mFifthButton.setOnClickListener(this);
        mFirstButtonHorizontal.setOnClickListener(this);
        mSecondButtonHorizontal.setOnClickListener(this);
        mThirdButtonHorizontal.setOnClickListener(this);
        mFourthButtonHorizontal.setOnClickListener(this);
        mFifthButtonHorizontal.setOnClickListener(this);
        setButtonColumns();
        ViewUtils.setButtonMinWidth(mVerticalButtons);
        ViewUtils.setButtonMinWidth(mHorizontalButtons);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Recomputes the top frame size every time window focus changes.
        updateTopFrameViewHeight();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTopFrameViewHeight();
        // A configuration change can change the available width, so the button rows are resized
        // and the column layouts are rebuilt.
        FoldScreenUtils.updateButtonListViewWidth(findViewById(R.id.bottom_layout),
                mVerticalButtons, mHorizontalButtons);
        setButtonColumns();
        ViewUtils.setButtonMinWidth(mVerticalButtons);
        ViewUtils.setButtonMinWidth(mHorizontalButtons);
    }

    private void updateTopFrameViewHeight() {
        RelativeLayout topView = findViewById(R.id.rl_top_frame);
        Utils.setFrameWidthAndHeight(topView);
    }

    private void adapterTopProgressBarrier() {
        // Stores the screen reader state in mIsScreenMode and returns early when it is off, which
        // leaves the progress circle as the tap target.
        if (!(mIsScreenMode = ScreenReaderUtil.getScreenReaderMode(mContext))) {
            return;
        }
        if (mTouchNotice.getVisibility() == View.VISIBLE) {
            mTouchNotice.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        // With a screen reader on, the progress circle is taken out of focus and accessibility, so
        // the circle frame is the only element that can be announced and activated.
        mProgressIndicator.setFocusable(false);
        mProgressIndicator.setClickable(false);
        mProgressIndicator.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Quick intelligent detection, or remote detection without press-to-start, makes the frame
        // inert. For example, remote detection after setNeedPressInProgressStart(true) takes the
        // else branch and the frame becomes clickable.
        if (DetectHelper.isQuickIntelligentDetection()
            || (DetectHelper.isRemoteDetection() && !mIsNeedPressInProgressStart)) {
            mCircleFrame.setClickable(false);
            mCircleFrame.setFocusable(false);
            mCircleFrame.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            mCircleFrame.setClickable(true);
            mCircleFrame.setFocusable(true);
            mCircleFrame.setOnClickListener(this);
            mCircleFrame.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mCircleFrame.setContentDescription(getString(R.string.dt_mmi_manual_click));
        }
    }

    /**
     * Enables or disables the circle frame for a screen reader around the detecting phase: true
     * (from onDetectDoing) disables it, and false (from onDetectReady) enables it. It does nothing
     * unless press-to-start is set and at least one of screen reader mode, default detect mode or
     * quick intelligent detection applies.
     */
    private void changeAccessibilityView(boolean state) {
        if (!mIsScreenMode && !DetectHelper.isDefaultDetectMode()
            && !DetectHelper.isQuickIntelligentDetection()) {
            return;
        }
        if (!mIsNeedPressInProgressStart) {
            return;
        }
        if (mTouchNotice.getVisibility() == View.VISIBLE) {
            mTouchNotice.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        if (state) {
            mCircleFrame.setClickable(false);
            mCircleFrame.setFocusable(false);
            mCircleFrame.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            mCircleFrame.setClickable(true);
            mCircleFrame.setFocusable(true);
            mCircleFrame.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mCircleFrame.setContentDescription(getString(R.string.dt_mmi_manual_click));
        }
    }

    /**
     * Writes both maps in one call. For example, setResourceAlight(DETECT_RESULT_2, 5, someString)
     * makes the second vertical button record result 5, and result 5 resolve to someString.
     * Repeating a key overwrites its earlier entry.
     */
    protected void setResourceAlight(int btButton, int result, int resultString) {
        mResultButtonContents.put(btButton, result);
        mResultStrings.put(result, resultString);
    }

    @Override
    protected void onDetectReady() {
        // The base ready view is applied before the subclass hook, so the subclass can override
        // any visibility set here. The frame is then made actionable again.
        changeToReadyView();
        changeToReadyViewImp();
        stopAnimation();
        changeAccessibilityView(false);
    }

    @Override
    protected void onDetectDoing() {
        // Button texts may have changed for the detecting phase, so the widths are recomputed
        // before the view switch.
        setButtonColumns();
        // if change to detecting mode, detect button need to be setting style again
        ViewUtils.setButtonMinWidth(mVerticalButtons);
        ViewUtils.setButtonMinWidth(mHorizontalButtons);
        // change UI
        changeToDetectingView();
        // Subclasses can return false from isStartAnimation to keep the circle still during
        // detection.
        if (isStartAnimation()) {
            startAnimation();
        }
        changeToDetectingViewImp();
        changeAccessibilityView(true);
    }

    @Override
    protected void onDetectSucc() {
        Log.i(TAG, "change to success view");
        // The animation stops before the mDetectFlag check, so it stops even when the method
        // returns early with flag 1.
        stopAnimation();
        if (mDetectFlag == 1) {
            return;
        }
        // The base pass view needs both conditions, while the subclass hook needs only
        // mIsShowResult, so the hook still runs when isTestFromDdt is true.
        if (!(isTestFromDdt()) && mIsShowResult) {
            changeToPassView();
        }
        if (mIsShowResult) {
            changeToDetectSuccImp();
        }
    }

    @Override
    protected void onDetectFail() {
        Log.i(TAG, "change to fail view");
        stopAnimation();
        if (mDetectFlag == 1) {
            return;
        }
        if (!(isTestFromDdt()) && mIsShowResult) {
            changeToFailView();
        }
        if (mIsShowResult) {
            changeToDetectFailImp();
        }
        // The fail notice replaces the normal notice whenever the test is not from Ddt, even when
        // mIsShowResult is false.
        if (!(isTestFromDdt())) {
            changeNoticeText();
        }
    }

    /**
     * Each hook runs right after the matching base view change in onDetectReady, onDetectDoing,
     * onDetectSucc and onDetectFail.
     */
    protected abstract void changeToReadyViewImp();

    protected abstract void changeToDetectingViewImp();

    protected abstract void changeToDetectSuccImp();

    protected abstract void changeToDetectFailImp();

    protected abstract int getAppbarPatternTextId();

    /**
     * change set result button content
     * setResourceAlight(mResultButtonContent,result,resStr);
     */
    protected abstract void setResultButtonContent();

    /**
     * change notice textview into fail notice
     */
    protected void changeNoticeText() {
        mNoticeTextView.setVisibility(View.GONE);
        mNoticeTextViewFail.setVisibility(View.VISIBLE);
    }

    /**
     * change ready view to ready mode
     */
    protected void changeToReadyView() {
        // Restores the progress circle and the indicator image that the pass and fail views hide,
        // and hides the result layout and the advice views.
        mProgressIndicator.setVisibility(View.VISIBLE);
        mIndicateView.setVisibility(View.VISIBLE);
        mCommonDetectResultLayout.setVisibility(View.GONE);
        mAdviceTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.GONE);
        mNoticeTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setVisibility(View.VISIBLE);
        mResultText.setVisibility(View.GONE);
        mNoticeTextViewFail.setVisibility(View.GONE);
        changeTouchNoticeVisible();
    }

    /**
     * if isTestFromDdt,don't show touch notice
     */
    private void changeTouchNoticeVisible() {
        // Tests from Ddt hide the touch notice; in every other case it is shown.
        if (isTestFromDdt()) {
            mTouchNotice.setVisibility(View.GONE);
        } else {
            mTouchNotice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * change detect view to detecting mode
     */
    private void changeToDetectingView() {
        // The progress circle and the indicator image are left as they are, so they keep whatever
        // state the ready view gave them.
        mAdviceTextView.setVisibility(View.GONE);
        mTitleTextView.setVisibility(View.VISIBLE);
        mNoticeTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.GONE);
        mResultText.setVisibility(View.GONE);
        mTouchNotice.setVisibility(View.GONE);
        mNoticeTextViewFail.setVisibility(View.GONE);
    }

    /**
     * change detect view to detect success mode
     */
    protected void changeToPassView() {
        // Replaces the circle with the common result layout, showing the normal text and icon,
        // while the notice text stays visible.
        mTouchNotice.setVisibility(View.GONE);
        mAdviceTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.GONE);
        mNoticeTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setVisibility(View.GONE);
        mNoticeTextViewFail.setVisibility(View.GONE);
        mResultText.setVisibility(View.GONE);
        mProgressIndicator.setVisibility(View.GONE);
        mIndicateView.setVisibility(View.GONE);
        mCommonDetectResultLayout.setVisibility(View.VISIBLE);
        mCommonDetectResultTv.setText(R.string.dt_mmi_manual_finish_normal);
        mCommonDetectResultIv.setImageResource(R.drawable.detect_result_ic_normal);
    }

    /**
     * change detect view to detect fail mode
     */
    protected void changeToFailView() {
        // Like the pass view, but shows the faulty text and icon, and also shows the advice, the
        // advice title and both notice texts.
        mTouchNotice.setVisibility(View.GONE);
        mAdviceTextView.setVisibility(View.VISIBLE);
        mNoticeTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.VISIBLE);
        mNoticeTextViewFail.setVisibility(View.VISIBLE);
        mResultText.setVisibility(View.GONE);
        mProgressIndicator.setVisibility(View.GONE);
        mIndicateView.setVisibility(View.GONE);
        mCommonDetectResultLayout.setVisibility(View.VISIBLE);
        mCommonDetectResultTv.setText(R.string.dt_mmi_manual_finish_faulty);
        mCommonDetectResultIv.setImageResource(R.drawable.detect_result_ic_faulty);
    }

    /**
     * set bottom area show style
     * @param mode set bottom area show mode
     */
    protected void setBottomArea(int mode) {
        // Any value other than 0, 1 or 2 leaves both rows unchanged.
        switch (mode) {
            case FLAG_SHOW_HORIZONTAL_AREA:
                mBottomAreaFirst.setVisibility(View.GONE);
                mBottomAreaSecond.setVisibility(View.VISIBLE);
                break;
            case FLAG_SHOW_VERTICAL_AREA:
                mBottomAreaFirst.setVisibility(View.VISIBLE);
                mBottomAreaSecond.setVisibility(View.GONE);
                break;
            case FLAG_SHOW_NONE:
                mBottomAreaFirst.setVisibility(View.GONE);
                mBottomAreaSecond.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * set advice textview value
     * @param adviceText value
     */
    protected void setAdvice(String adviceText) {
        mAdviceTextView.setText(adviceText);
        mAdviceTextView.setVisibility(View.VISIBLE);
        // When the advice title is showing, the notice text is aligned to the start edge.
        if (mAdviceTitleView.getVisibility() == View.VISIBLE) {
            mNoticeTextView.setGravity(Gravity.START);
        }
    }

    @Override
    public void onClick(View view) {
        // The progress circle and the circle frame start detection only from state 0. Result
        // buttons act only while isWaitResult is true: the first vertical button moves to state 2
        // and the others to state 3. For example, if DETECT_RESULT_3 maps to 7, tapping the third
        // button in state 1 sets mCurrentResult to 7 and calls setState(3). A second tap then
        // falls through to handleTwoBtEvent, which returns false, so the click is only logged.
        int id = view.getId();
        Log.i(TAG, "mState = " + mState);
        if (id == R.id.progress_indicator || id == R.id.circle_frame) {
            if (mState != 0) {
                Log.i(TAG, "detect is not state ready");
                return;
            }
            setState(1);
        } else if (id == R.id.fourbt_button1 && isWaitResult()) {
            mCurrentResult = mResultButtonContents.get(DETECT_RESULT_1, DETECT_RESULT_DEFAULT);
            setState(2);
        } else if (id == R.id.fourbt_button2 && isWaitResult()) {
            mCurrentResult = mResultButtonContents.get(DETECT_RESULT_2, DETECT_RESULT_DEFAULT);
            setState(3);
        } else if (id == R.id.fourbt_button3 && isWaitResult()) {
            mCurrentResult = mResultButtonContents.get(DETECT_RESULT_3, DETECT_RESULT_DEFAULT);
            setState(3);
        } else if (id == R.id.fourbt_button4 && isWaitResult()) {
            mCurrentResult = mResultButtonContents.get(DETECT_RESULT_4, DETECT_RESULT_DEFAULT);
            setState(3);
        } else if (id == R.id.fourbt_button5 && isWaitResult()) {
            mCurrentResult = mResultButtonContents.get(DETECT_RESULT_5, DETECT_RESULT_DEFAULT);
            setState(3);
        } else if (!handleTwoBtEvent(id)) {
            Log.i(TAG, "mState : " + mState);
        } else {
            Log.i(TAG, "two bt clicked");
        }
    }

    /**
     * Returns true when the id was handled. Buttons 6 and 7 mirror vertical buttons 1 and 2 and
     * are gated by isWaitResult in the same way. Buttons 8, 9 and 10 act in any state: 8 sets
     * state 0 and 10 sets state 1.
     */
    private boolean handleTwoBtEvent(int id) {
        if (id == R.id.twobt_button6 && isWaitResult()) {
            mCurrentResult = mResultButtonContents.get(DETECT_RESULT_6, DETECT_RESULT_DEFAULT);
            setState(2);
            return true;
        } else if (id == R.id.twobt_button7 && isWaitResult()) {
            mCurrentResult = mResultButtonContents.get(DETECT_RESULT_7, DETECT_RESULT_DEFAULT);
            setState(3);
            return true;
        } else if (id == R.id.twobt_button8) {
            setState(0);
            return true;
        } else if (id == R.id.twobt_button9) {
            // Button 9 picks its target from the stored detectClass value: an empty value opens
            // the more-services screen, and any other value opens repair.
            SharedPreferences sharedPreferences = getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
            if (sharedPreferences == null) {
                Log.e(TAG, "preferences is null");
                return true;
            }
            if (TextUtils.isEmpty(sharedPreferences.getString("detectClass", EMPTY_STRING))) {
                startMoreService();
            } else {
                startRepair();
            }
            return true;
        } else if (id == R.id.twobt_button10) {
            setState(1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * is in waiting result
     * @return bool
     */
    protected boolean isWaitResult() {
        // True in every state other than 2 and 3, including state 0, so result buttons also
        // respond before detection starts.
        return mState != 2 && mState != 3;
    }

    /**
     * set detect result button textview value
     * @param button1 textview1
     * @param button2 textview2
     * @param button3 textview3
     * @param button4 textview4
     * @param button5 textview5
     */
    protected void setDetectResultButton(int button1, int button2, int button3, int button4, int button5) {
        // Each id goes through the sentinel rule, so passing 0 hides a button and 1 makes it
        // invisible. Only the vertical row's minimum widths are refreshed here.
        setText(mFirstButton, button1);
        setText(mSecondButton, button2);
        setText(mThirdButton, button3);
        setText(mFourthButton, button4);
        setText(mFifthButton, button5);
        setButtonColumns();
        ViewUtils.setButtonMinWidth(mVerticalButtons);
    }

    /**
     * set detect result button textview value
     * @param button1 textview1
     * @param button2 textview2
     * @param button3 textview3
     * @param button4 textview4
     */
    protected void setHorizontalButton(int button1, int button2, int button3, int button4) {
        // When the fourth button shows the more-services text, its background is removed. The
        // fifth button is always hidden, because 0 is the GONE sentinel.
        if (button4 == R.string.dt_mmi_more_services) {
            mFourthButtonHorizontal.setBackground(null);
        }
        setText(mFirstButtonHorizontal, button1);
        setText(mSecondButtonHorizontal, button2);
        setText(mThirdButtonHorizontal, button3);
        setText(mFourthButtonHorizontal, button4);
        setText(mFifthButtonHorizontal, 0);
        setButtonColumns();
        ViewUtils.setButtonMinWidth(mHorizontalButtons);
    }

    /**
     * set detect result button textview value
     * @param button1 textview1
     * @param button2 textview2
     * @param button3 textview3
     * @param button4 textview4
     * @param button5 textview5
     */
    protected void setHorizontalButton(int button1, int button2, int button3, int button4, int button5) {
        // Delegates to the four-argument version, which hides the fifth button, and then sets the
        // fifth button's text and recomputes the widths again.
        setHorizontalButton(button1, button2, button3, button4);
        setText(mFifthButtonHorizontal, button5);
        setButtonColumns();
        ViewUtils.setButtonMinWidth(mHorizontalButtons);
    }

    /**
     * set bottom textview value
     * @param noticeTitle title
     * @param notice notice
     */
    protected void setText(int noticeTitle, int notice) {
        // Both arguments follow the sentinel rule, so 0 hides the title or the notice and 1 makes
        // it invisible.
        setText(mTitleTextView, noticeTitle);
        setText(mNoticeTextView, notice);
    }

    private void setText(TextView textView, int id) {
        // Every id other than 0 or 1 is passed to setText as a string resource, and the view is
        // then shown.
        if (id == GONE) {
            textView.setVisibility(View.GONE);
        } else if (id == INVISIBLE) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setText(id);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a literal string in the given view and always hides mNoticeTextView.
     */
    protected void setText(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        mNoticeTextView.setVisibility(View.GONE);
    }

    protected void setImageRes(int resID) {
        mIndicateView.setImageResource(resID);
    }

    /**
     * start animation
     */
    protected void startAnimation() {
        // Drives the waiting animation of the main progress circle; the overloads below do the
        // same for an indicator the caller passes in.
        mProgressIndicator.setWaitingAnimationEnabled(true);
    }

    /**
     * stat animation by HwProgressIndicator
     * @param mHwProgressIndicator HwProgressIndicator
     */
    protected void startAnimation(HwProgressIndicator mHwProgressIndicator) {
        mHwProgressIndicator.setWaitingAnimationEnabled(true);
    }

    /**
     * stop animation
     */
    protected void stopAnimation() {
        Log.i(TAG, "stopAnimation");
        mProgressIndicator.setWaitingAnimationEnabled(false);
    }

    /**
     * stop animation by HwProgressIndicator
     * @param mHwProgressIndicator HwProgressIndicator
     */
    protected void stopAnimation(HwProgressIndicator mHwProgressIndicator) {
        Log.i(TAG, "stopAnimation");
        mHwProgressIndicator.setWaitingAnimationEnabled(false);
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    /**
     * Default true; onDetectDoing starts the animation only when this returns true.
     */
    protected boolean isStartAnimation() {
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Stops the waiting animation once the screen is stopped; onRestart does not start it
        // again.
        super.onStop();
        stopAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the stored language each time the screen resumes, except in tests from Ddt.
        if (!isTestFromDdt()) {
            changeLanguage();
        }
    }

    private void changeLanguage() {
        // A stored language is applied only when both codes are non-empty. For example, a language
        // code with an empty country code resets to the default language instead.
        SharedPreferences sharedPreferences = getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        String currentLanguageCode = sharedPreferences.getString("langCode", EMPTY_STRING);
        String currentCountryCode = sharedPreferences.getString("countryCode", EMPTY_STRING);
        if (!TextUtils.isEmpty(currentLanguageCode) && !TextUtils.isEmpty(currentCountryCode)) {
            LanguageUtil.changeLanguage(this, currentLanguageCode, currentCountryCode, null);
        } else {
            LanguageUtil.resetDefaultLanguage(this);
        }
    }

    private void startMoreService() {
        // The activity is started only when some activity resolves the intent; the catch is a
        // second guard in case the start still fails.
        Intent intent = Constants.formMoreServiceIntent();
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "can not get more service activity");
            }
        }
    }

    private void startRepair() {
        // An empty transaction id is used when none is stored. The repair screen opens through an
        // ACTION_VIEW intent whose URI is built from mFaultCode and that id.
        SharedPreferences sharedPreferences = getSharedPreferences(KEY_FAULT_COUNT, Context.MODE_PRIVATE);
        String transactionId = sharedPreferences.getString(KEY_TRANSACTION_ID, "");
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(ServicePackageUtil.getServiceRepairUri(mFaultCode, transactionId));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity error");
        }
    }

    private void setButtonColumns() {
        // Display metrics are refreshed first so the button widths that follow use the current
        // screen. The text column layout and the button area are then set up with different flags,
        // true for the text and false for the buttons.
        ColumnUtil.getDisplayMetrics(mContext);
        ColumnUtil.setSingleButtonWidth(mFirstButton);
        ColumnUtil.setSingleButtonWidth(mSecondButton);
        ColumnUtil.setSingleButtonWidth(mThirdButton);
        ColumnUtil.setSingleButtonWidth(mFourthButton);
        ColumnUtil.setSingleButtonWidth(mFifthButton);

        ColumnUtil.setSingleButtonWidth(mFirstButtonHorizontal);
        ColumnUtil.setSingleButtonWidth(mSecondButtonHorizontal);
        ColumnUtil.setSingleButtonWidth(mThirdButtonHorizontal);
        ColumnUtil.setSingleButtonWidth(mFourthButtonHorizontal);
        ColumnUtil.setSingleButtonWidth(mFifthButtonHorizontal);

        // Modify the column layout
        ColumnUtil.setHwColumnLinearLayout(mContext, mBottomTextViewColumnLayout, true);
        ColumnUtil.setHwColumnLinearLayout(mContext, mBottomArea, false);
    }
}
