/*
 * Builds the shared log-feedback screen that subclasses drive. It picks a portrait or landscape
 * layout, finds each panel and registers it in mStatusMap, so that setViewStatus shows only the
 * panels tied to one ViewStatus. setTextTips and the feedback-tip methods fill text for whichever
 * panel is current. setButtonsType and setButtonText choose a one- or two-button bar and record a
 * ButtonFlag per view id in mButtonFlagMap for click handling, and the two-button row is laid out
 * side by side or stacked from measured text widths and again after each configuration change.
 */
package com.huawei.hwdetectrepair.remotelog.view.impl;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.hwdetectrepair.remotelog.bean.AttachmentItem;
import com.huawei.hwdetectrepair.remotelog.bean.DeviceInfo;
import com.huawei.hwdetectrepair.remotelog.params.TaskRecord;
import com.huawei.hwdetectrepair.remotelog.ui.IndicatorView;
import com.huawei.hwdetectrepair.remotelog.ui.LogTaskListView;
import com.huawei.hwdetectrepair.remotelog.ui.SelectAttachmentView;
import com.huawei.hwdetectrepair.remotelog.utils.LogViewUtils;
import com.huawei.hwdetectrepair.remotelog.view.FeedbackView;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import huawei.android.widget.HwToolbar;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * activity基类，管理反馈界面的控件以及自定义控件
 */
public abstract class RemoteBaseActivity extends Activity implements View.OnClickListener,
        FeedbackView, SelectAttachmentView.OnSelectListener {
    /**
     * Divisor that splits the usable row width between the two side-by-side buttons and halves the
     * gap between them.
     */
    private static final int BUTTON_NUMBER = 2;

    /**
     * Gap in dp between two side-by-side buttons; each button gets half (12 / 2 = 6 dp) on its
     * inner side.
     */
    private static final int BUTTON_HORIZONTAL_MARGIN = 12;

    /**
     * Top margin in dp given to the second button only when the two buttons are stacked
     * vertically.
     */
    private static final int BUTTON_VERTICAL_MARGIN = 16;

    /**
     * Dp subtracted from each half-row width to allow for a button's own padding, since measured
     * text width excludes it.
     */
    private static final int BUTTON_INNER_PADDING = 32;

    /**
     * Dp subtracted from the screen width for the outer margins of the button row.
     */
    private static final int DEFAULT_MARGIN = 48;

    /**
     * Vertical size in dp handed to LogViewUtils.setTipImagePosition for the fail image; the
     * progress bar is positioned with 0 instead.
     */
    private static final int TIP_IMAGE_HEIGHT_DP = 120;

    /**
     * 反馈内容最多的输入字符数
     */
    static final int INPUT_MAX_SIZE = 500;

    /**
     * 反馈内容最少输入字符数
     */
    static final int INPUT_MIN_SIZE = 0;

    /**
     * 默认返回的map长度
     */
    private static final int DEFAULT_SIZE = 4;

    /**
     * 主界面当前显示的组件
     */
    private ViewStatus mViewStatus;

    /**
     * 当前组件显示的按钮表示
     */
    private ButtonsType mButtonsType;

    /**
     * 按钮的标识符
     */
    Map<Integer, ButtonFlag> mButtonFlagMap = new HashMap<>(DEFAULT_SIZE);

    /**
     * 附件数据
     */
    LinkedList<AttachmentItem> mAttachmentItems = new LinkedList<>();

    /**
     * Placed by setTipImagePosition relative to the toolbar height.
     */
    private ProgressBar mProgressBar;

    /**
     * Package-visible so subclasses can drive it; its panel is registered as INDICATOR.
     */
    IndicatorView mIndicatorView;

    /**
     * Filled by setTextTips only while the status is LOADING.
     */
    private TextView mTvProgressBarTip;

    /**
     * First of three indicator tip lines; setTextTips fills all three only for INDICATOR.
     */
    private TextView mTvIndicatorFirstTip;

    private TextView mTvIndicatorSecondTip;

    private TextView mTvIndicatorThirdTip;

    /**
     * Clickable and mapped to TRY_AGAIN; repositioned after every configuration change.
     */
    ImageView mImgFailTip;

    /**
     * Shares the TRY_AGAIN flag with the fail image and takes its text from setTextTips in FAIL.
     */
    private TextView mTvFailTip;

    /**
     * Filled by setTextTips only while the status is OPEN_FAIL.
     */
    private TextView mTvOpenFailTip;

    IndicatorView mOpenIndicatorView;

    /**
     * Fail panel; its touch listener returns false, so it never consumes touches itself.
     */
    private HwColumnLinearLayout mLlFailTipsArea;

    /**
     * Panel for MULTI; also supplies the two buttons that setButtonsEqualWidthAndHeight may
     * resize.
     */
    LogTaskListView mTaskListView;

    /**
     * Its bottom padding is set to the counter's height by setUserRemarkPadding.
     */
    EditText mEtFeedbackContent;

    /**
     * Character counter drawn over the input's lower corner; its measured height decides the
     * input's bottom padding.
     */
    TextView mTvFeedbackSize;

    /**
     * Made visible by setFeedbackTips and never hidden in this class.
     */
    LinearLayout mLlFeedbackTipsArea;

    TextView mTvFeedbackTipFirst;

    /**
     * Receives the first argument of setFeedbackTips.
     */
    private TextView mTvFeedbackTipSecond;

    /**
     * Receives the second argument of setFeedbackTips.
     */
    private TextView mTvFeedbackTipThird;

    /**
     * Given mAttachmentItems in initData, and reports selections back to this activity as its
     * OnSelectListener.
     */
    SelectAttachmentView mSelectAttachmentView;

    /**
     * Panel-to-state table read by setViewStatus; initView adds six entries, one per panel.
     */
    private Map<View, ViewStatus> mStatusMap = new HashMap<>(DEFAULT_SIZE);

    private HwButton mButtonFirst;

    private HwButton mButtonSecond;

    private HwButton mButtonSingle;

    /**
     * Holder for the single button; visible only for ButtonsType SINGLE.
     */
    private HwColumnLinearLayout mCllOneButtonArea;

    private HwColumnLinearLayout mCllButtonFirst;

    private HwColumnLinearLayout mCllButtonSecond;

    /**
     * Holder for the two-button row; its visibility decides whether onConfigurationChanged re-lays
     * out the buttons.
     */
    private HwColumnLinearLayout mCllTwoButtonsArea;

    /**
     * 第一个按钮的文字
     */
    private String mFirstButtonText;

    /**
     * 第二个按钮的文字
     */
    private String mSecondButtonText;

    /**
     * 第一个按钮的标识
     */
    private ButtonFlag mFirstButtonFlag;

    /**
     * 第二个按钮的标识
     */
    private ButtonFlag mSecondButtonFlag;

    /**
     * 客户端标题栏
     */
    private HwToolbar mHwToolbar;

    /**
     * 第二个按钮的默认背景图
     */
    private Drawable mSecondButtonBackground;

    /**
     * Layout is chosen before any findViewById, and initView must run before initListener and
     * initData because both use the views it looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ViewUtils.isUseLandscapeLayout(getApplicationContext())) {
            setContentView(R.layout.activity_feedback_log_landscape);
        } else {
            setContentView(R.layout.activity_feedback_log);
        }
        setOrientation();
        // 设置系统标题栏颜色随当前APK内部模式变化
        LogViewUtils.initActionBar(getActionBar(), getTitle());
        initView();
        initListener();
        initData();
    }

    /**
     * 主页面横竖屏切换监听方法
     *
     * @param newConfig 当前配置
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The randomOrder argument is read from the flag currently stored for button_second, so
        // after an earlier swap it reflects whatever flag that button now carries.
        super.onConfigurationChanged(newConfig);
        // 横竖屏切换后，重新设置方向
        setOrientation();
        // Only the two-button row depends on screen width, so only a visible row is re-laid out.
        if (mCllTwoButtonsArea.getVisibility() == View.VISIBLE) {
            setButtonsLayout(mButtonFlagMap.get(R.id.button_second) != ButtonFlag.MORE_SERVICE);
        }

        // Toolbar height can change with orientation, so the tip images are placed again.
        setTipImagePosition();
    }

    /**
     * 当前界面显示组件
     *
     * @param viewStatus 当前组件状态
     */
    protected void setViewStatus(ViewStatus viewStatus) {
        // Stores the status for setTextTips, then shows each panel whose mapped status matches and
        // hides the rest; a status with no panel hides all of them.
        mViewStatus = viewStatus;
        for (Map.Entry<View, ViewStatus> entry : mStatusMap.entrySet()) {
            entry.getKey().setVisibility(entry.getValue() == viewStatus ? View.VISIBLE : View.GONE);
        }
    }

    private void setOrientation() {
        // When landscape is supported the system may rotate freely; otherwise the screen is locked
        // to portrait.
        if (ViewUtils.isSupportLandscape()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 提示信息字体大小改变,用户输入框应重新设置padding，为右下方的字数提示留出空间
     */
    private void setUserRemarkPadding() {
        // measure(0, 0) uses unspecified specs, giving the counter's natural height before any
        // layout pass has run.
        mTvFeedbackSize.measure(0, 0);
        int hintHeight = mTvFeedbackSize.getMeasuredHeight();
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.padding_m);
        int paddingRemarkHorizontal = getResources().getDimensionPixelSize(R.dimen.padding_l);
        // Bottom padding equals the counter's height, so typed text stops above the counter
        // instead of running under it.
        mEtFeedbackContent.setPaddingRelative(paddingRemarkHorizontal, paddingTop,
                paddingRemarkHorizontal, hintHeight);
    }

    private void initView() {
        // Runs first because setRingBorder pads mHwToolbar and setTipImagePosition measures it.
        initActionBar();
        setRingBorder();
        initProgressView();
        initIndicatorView();
        initFailView();
        initMutliTaskView();
        initContentView();
        initButtons();
        // Needs mProgressBar and mImgFailTip, so it follows initProgressView and initFailView.
        setTipImagePosition();
        // 初始化开机界面UI
        initOpenFailView();
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.hw_toolbar);
        // Installed before getActionBar is used, so the configuration below acts on this toolbar.
        setActionBar(mHwToolbar);
        ViewUtils.configHwToolbar(getActionBar(), mHwToolbar);
        // 设置系统标题栏颜色随当前APK内部模式变化
        LogViewUtils.initActionBar(getActionBar(), getTitle());
        LogViewUtils.initStatusBar(this);
    }

    private void setRingBorder() {
        BorderUiUtils.setDisplaySideMode(this.getWindow());
        BorderUiUtils.setViewPadding(mHwToolbar);
    }

    private void initProgressView() {
        HwColumnLinearLayout cllFeedbackLoadingArea = findViewById(R.id.cll_feedback_loading_area);
        cllFeedbackLoadingArea.setColumnType(0);
        // Registers the loading panel for setViewStatus; every init method below does the same for
        // its own panel.
        mStatusMap.put(cllFeedbackLoadingArea, ViewStatus.LOADING);

        mTvProgressBarTip = findViewById(R.id.tv_progressbar_tip);
        mProgressBar = findViewById(R.id.pb_feedback_loading);
    }

    private void initIndicatorView() {
        HwColumnLinearLayout indicatorArea = findViewById(R.id.cll_indicator_area);
        indicatorArea.setColumnType(0);
        mStatusMap.put(indicatorArea, ViewStatus.INDICATOR);

        mIndicatorView = findViewById(R.id.indicator_view);

        mTvIndicatorFirstTip = findViewById(R.id.tv_indicator_first_tip);
        mTvIndicatorSecondTip = findViewById(R.id.tv_indicator_second_tip);
        mTvIndicatorThirdTip = findViewById(R.id.tv_indicator_third_tip);
    }

    private void initOpenFailView() {
        HwColumnLinearLayout openFailArea = findViewById(R.id.cll_open_indicator_area);
        openFailArea.setColumnType(0);
        mStatusMap.put(openFailArea, ViewStatus.OPEN_FAIL);

        mOpenIndicatorView = findViewById(R.id.open_indicator_view);
        mTvOpenFailTip = findViewById(R.id.tv_open_fail_tip);
    }

    private void initFailView() {
        mLlFailTipsArea = findViewById(R.id.cll_fail_tips_area);
        mLlFailTipsArea.setColumnType(0);
        mStatusMap.put(mLlFailTipsArea, ViewStatus.FAIL);

        mTvFailTip = findViewById(R.id.tv_fail_tip);
        mImgFailTip = findViewById(R.id.img_fail_tip);

        // Both the text and the image map to TRY_AGAIN, so a click on either resolves to the same
        // action.
        mButtonFlagMap.put(R.id.tv_fail_tip, ButtonFlag.TRY_AGAIN);
        mButtonFlagMap.put(R.id.img_fail_tip, ButtonFlag.TRY_AGAIN);
    }

    private void initMutliTaskView() {
        // 日志任务列表界面控件
        mTaskListView = findViewById(R.id.logtask_view);
        mStatusMap.put(mTaskListView, ViewStatus.MULTI);
    }

    private void initContentView() {
        LinearLayout llContentArea = findViewById(R.id.ll_content_area);
        mStatusMap.put(llContentArea, ViewStatus.FEEDBACK);

        mEtFeedbackContent = findViewById(R.id.et_feedback);
        mTvFeedbackSize = findViewById(R.id.tv_feedback_size);
        mLlFeedbackTipsArea = findViewById(R.id.ll_feedback_tips_area);
        mTvFeedbackTipFirst = findViewById(R.id.tv_feedback_tip_first);
        mTvFeedbackTipSecond = findViewById(R.id.tv_feedback_tip_second);
        mTvFeedbackTipThird = findViewById(R.id.tv_feedback_tip_third);
        mSelectAttachmentView = findViewById(R.id.select_attachment_view);

        // In right-to-left layouts the two counter arguments are passed as 500 then 0 instead of 0
        // then 500.
        if (Utils.isRightToLeft(getApplicationContext())) {
            mTvFeedbackSize.setText(getString(R.string.diagnosis_user_input_size_new, INPUT_MAX_SIZE, INPUT_MIN_SIZE));
        } else {
            mTvFeedbackSize.setText(getString(R.string.diagnosis_user_input_size_new, INPUT_MIN_SIZE, INPUT_MAX_SIZE));
        }
        // Called after the counter text is set, since its measured height depends on that text.
        setUserRemarkPadding();
        ViewUtils.setEditTextHintSize(this, mEtFeedbackContent);
    }

    private void initButtons() {
        mCllTwoButtonsArea = findViewById(R.id.cll_two_buttons_area);
        mCllTwoButtonsArea.setColumnType(1);

        mCllButtonFirst = findViewById(R.id.cll_button_first);
        mCllButtonFirst.setColumnType(1);
        mButtonFirst = findViewById(R.id.button_first);

        mCllButtonSecond = findViewById(R.id.cll_button_second);
        mCllButtonSecond.setColumnType(1);
        mButtonSecond = findViewById(R.id.button_second);

        mCllOneButtonArea = findViewById(R.id.cll_one_button_area);
        mCllOneButtonArea.setColumnType(1);

        HwColumnLinearLayout cllButtonSingle = findViewById(R.id.cll_button_single);
        cllButtonSingle.setColumnType(1);
        mButtonSingle = findViewById(R.id.button_single);

        // Both bars stay hidden until a subclass calls setButtonsType.
        mCllTwoButtonsArea.setVisibility(View.GONE);
        mCllOneButtonArea.setVisibility(View.GONE);
        // Saved before setButtonText can replace it with null, so it can be restored later.
        mSecondButtonBackground = mButtonSecond.getBackground();

        // Button ids start with no flag; setButtonText or adaptButton fills them in.
        mButtonFlagMap.put(R.id.button_first, null);
        mButtonFlagMap.put(R.id.button_second, null);
        mButtonFlagMap.put(R.id.button_single, null);
    }

    private void setTipImagePosition() {
        // Measured unspecified because this can run before the toolbar has been laid out.
        mHwToolbar.measure(0, 0);
        int actionBarHeight = mHwToolbar.getMeasuredHeight();
        LogViewUtils.setTipImagePosition(this, mProgressBar, 0, actionBarHeight);
        // The fail image is offset using 120 dp converted to pixels, while the progress bar uses
        // 0.
        LogViewUtils.setTipImagePosition(this, mImgFailTip, Utils.dip2px(this, TIP_IMAGE_HEIGHT_DP), actionBarHeight);
    }

    private void initListener() {
        mImgFailTip.setOnClickListener(this);
        mTvFailTip.setOnClickListener(this);
        mButtonFirst.setOnClickListener(this);
        mButtonSecond.setOnClickListener(this);
        mButtonSingle.setOnClickListener(this);
        mSelectAttachmentView.setOnSelectListener(this);
        // Returning false leaves each touch unconsumed, so the area's normal touch handling still
        // runs.
        mLlFailTipsArea.setOnTouchListener((view, event) -> false);
    }

    private void initData() {
        // The same list object referenced by mAttachmentItems is handed to the attachment view.
        mSelectAttachmentView.setAttachmentItems(mAttachmentItems);
    }

    /**
     * setViewStatus must be called first: switching on a null mViewStatus throws
     * NullPointerException. Only INDICATOR uses all three strings, and MULTI and FEEDBACK change
     * nothing.
     */
    protected void setTextTips(String first, String second, String third) {
        switch (mViewStatus) {
            case LOADING:
                setText(mTvProgressBarTip, first);
                break;
            case INDICATOR:
                setText(mTvIndicatorFirstTip, first);
                setText(mTvIndicatorSecondTip, second);
                setText(mTvIndicatorThirdTip, third);
                break;
            case FAIL:
                setText(mTvFailTip, first);
                break;
            case OPEN_FAIL:
                setText(mTvOpenFailTip, first);
                break;
            default:
                break;
        }
    }

    private void setText(TextView textView, String text) {
        // Null or empty text hides the view, and buttons share this rule, so a button given empty
        // text disappears.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    /**
     * 设置主任务反馈界面提示
     *
     * @param first  第一行提示
     * @param second 第二行提示
     */
    protected void setFeedbackTips(String first, String second) {
        // Only null hides a line here, so an empty string leaves that line visible but blank;
        // mTvFeedbackTipFirst is not touched.
        mLlFeedbackTipsArea.setVisibility(View.VISIBLE);
        setTextByString(mTvFeedbackTipSecond, first);
        setTextByString(mTvFeedbackTipThird, second);
    }

    private void setTextByString(TextView textView, String text) {
        if (text == null) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    /**
     * 任务显示详细界面
     *
     * @param commonList     剩余任务
     * @param completeList   已完成任务
     * @param currentLogTask 当前任务
     */
    protected void showTaskStatusView(List<DeviceInfo> commonList, List<DeviceInfo> completeList,
                                      TaskRecord.LogTask currentLogTask) {
        // Both lists and the current task are passed through unchanged to the task list view.
        mTaskListView.setDeviceList(commonList, completeList);
        mTaskListView.setLogTask(currentLogTask);
    }

    /**
     * 设置按钮文本
     *
     * @param type        按钮显示形式、
     * @param firstText   第一个按钮、
     * @param lastText    第二个按钮、
     * @param firstFlag   第一个标识符
     * @param secondFlag  第二个标识符
     */
    protected void setButtonText(ButtonsType type, String firstText, String lastText, ButtonFlag firstFlag,
                                 ButtonFlag secondFlag) {
        // Visibility is reset only when the type changes, so repeated calls with the same type
        // just update text and flags.
        if (type != mButtonsType) {
            setButtonsType(type);
        }

        // NONE and REPAIR fall to default here, so they set no text or flags.
        switch (mButtonsType) {
            case SINGLE:
                setText(mButtonSingle, firstText);
                mButtonFlagMap.put(R.id.button_single, firstFlag);
                break;
            case DOUBLE:
                // Kept so adaptButton can rebuild either order from these values rather than from
                // the buttons' current text.
                mFirstButtonText = firstText;
                mSecondButtonText = lastText;
                mFirstButtonFlag = firstFlag;
                mSecondButtonFlag = secondFlag;
                setText(mButtonFirst, firstText);
                setText(mButtonSecond, lastText);
                mButtonFlagMap.put(R.id.button_first, firstFlag);
                mButtonFlagMap.put(R.id.button_second, secondFlag);
                // A MORE_SERVICE second button loses its background; any other flag restores the
                // one saved in initButtons.
                mButtonSecond.setBackground(secondFlag == ButtonFlag.MORE_SERVICE ? null : mSecondButtonBackground);
                // MORE_SERVICE forces the stacked layout, because randomOrder becomes false.
                setButtonsLayout(secondFlag != ButtonFlag.MORE_SERVICE);
                break;
            default:
                break;
        }
    }

    /**
     * 设置按钮显示形式
     *
     * @param type 按钮类型
     */
    protected void setButtonsType(ButtonsType type) {
        // REPAIR hides only the first button; a later DOUBLE call through setButtonText shows it
        // again if its text is non-empty.
        mButtonsType = type;
        switch (type) {
            case SINGLE:
                mCllTwoButtonsArea.setVisibility(View.GONE);
                mCllOneButtonArea.setVisibility(View.VISIBLE);
                break;
            case DOUBLE:
                mCllTwoButtonsArea.setVisibility(View.VISIBLE);
                mCllOneButtonArea.setVisibility(View.GONE);
                break;
            case NONE:
                mCllTwoButtonsArea.setVisibility(View.GONE);
                mCllOneButtonArea.setVisibility(View.GONE);
                break;
            case REPAIR:
                mCllTwoButtonsArea.setVisibility(View.VISIBLE);
                mCllOneButtonArea.setVisibility(View.GONE);
                mButtonFirst.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 设置两个按钮位置排列
     *
     * @param randomOrder 是否允许横向排列，纵向排列时两个按钮交换位置
     */
    private void setButtonsLayout(boolean randomOrder) {
        // Places the buttons side by side only when allowed and when both text widths fit half the
        // row; otherwise it stacks them. Either path resizes the buttons and may swap their text
        // and flags.
        ViewGroup.LayoutParams layoutParamsButton1 = mCllButtonFirst.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsButton2 = mCllButtonSecond.getLayoutParams();
        // Without LinearLayout params on both holders, nothing is changed.
        if (layoutParamsButton2 instanceof LinearLayout.LayoutParams
                && layoutParamsButton1 instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) layoutParamsButton1;
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) layoutParamsButton2;
            // Half of the usable row minus the inner padding, in pixels; for example, with a 1080
            // px screen at 3 px per dp, (1080 - 144 - 36) / 2 - 96 = 354 px.
            int buttonAvailableMaxLength = (Utils.getScreenWidth(this) - Utils.dip2px(this, DEFAULT_MARGIN)
                    - Utils.dip2px(this, BUTTON_HORIZONTAL_MARGIN)) / BUTTON_NUMBER - Utils.dip2px(this,
                    BUTTON_INNER_PADDING);
            int button1TextLength = getButtonTextLength(mButtonFirst);
            int button2TextLength = getButtonTextLength(mButtonSecond);
            // Each text width must fit on its own; one over the limit stacks both buttons.
            if (randomOrder && (button1TextLength <= buttonAvailableMaxLength
                    && button2TextLength <= buttonAvailableMaxLength)) {
                mCllTwoButtonsArea.setOrientation(LinearLayout.HORIZONTAL);
                // 6 dp on each inner side adds up to the 12 dp gap; the stacked case below resets
                // both to 0.
                params1.rightMargin = Utils.dip2px(this, BUTTON_HORIZONTAL_MARGIN / BUTTON_NUMBER);
                params2.leftMargin = Utils.dip2px(this, BUTTON_HORIZONTAL_MARGIN / BUTTON_NUMBER);
                params2.topMargin = 0;
                // The side-by-side case equalizes only these two buttons; the stacked case also
                // matches the task list's buttons.
                setButtonsEqualWidthAndHeight(false);
                // false keeps the stored order; the stacked call below passes true, which puts the
                // second text and flag on top unless the second flag is MORE_SERVICE.
                adaptButton(false);
            } else {
                mCllTwoButtonsArea.setOrientation(LinearLayout.VERTICAL);
                params1.rightMargin = 0;
                params2.leftMargin = 0;
                params2.topMargin = Utils.dip2px(this, BUTTON_VERTICAL_MARGIN);
                setButtonsEqualWidthAndHeight(true);
                adaptButton(true);
            }
            // Reapplying the params makes the margin changes take effect.
            mCllButtonFirst.setLayoutParams(params1);
            mCllButtonSecond.setLayoutParams(params2);
        }
    }

    /**
     * 计算按钮的文本长度
     *
     * @param button 需要计算的按钮
     * @return 像素表示的长度
     */
    private int getButtonTextLength(HwButton button) {
        // Returns the pixel width of the button's current text in its own paint, without padding,
        // or 0 if the paint or text is null.
        TextPaint textPaint = button.getPaint();
        CharSequence charSequence = button.getText();
        if (textPaint == null || charSequence == null) {
            return 0;
        }
        return (int) textPaint.measureText(charSequence.toString());
    }

    /**
     * 设置两个按钮的宽度一致,同高度一致
     * 设置两个按钮和任务列表中的一键自动反馈按钮同宽，同高
     *
     * @param isSetTaskViewButton 为true, 设置任务列表中的一键自动反馈按钮，为false不设置
     */
    private void setButtonsEqualWidthAndHeight(boolean isSetTaskViewButton) {
        // Each button is measured at its natural size, and the larger width and height become a
        // floor for both.
        mButtonFirst.measure(0, 0);
        mButtonSecond.measure(0, 0);
        int buttonWidth = Math.max(mButtonFirst.getMeasuredWidth(), mButtonSecond.getMeasuredWidth());
        int buttonHeight = Math.max(mButtonFirst.getMeasuredHeight(), mButtonSecond.getMeasuredHeight());
        HwButton autoFeedbackButton = mTaskListView.getSuccessButton();
        HwButton refreshFeedbackButton = mTaskListView.getFailButton();
        int autoFeedbackButtonWidth = 0;
        int refreshFeedbackButtonWidth = 0;
        int autoFeedbackButtonHeight = 0;
        int refreshFeedbackButtonHeight = 0;
        // The task list buttons count only when requested and both exist; otherwise their sizes
        // stay 0 and never raise the maximum.
        if (isSetTaskViewButton && autoFeedbackButton != null && refreshFeedbackButton != null) {
            autoFeedbackButton.measure(0, 0);
            refreshFeedbackButton.measure(0, 0);
            autoFeedbackButtonWidth = autoFeedbackButton.getMeasuredWidth();
            refreshFeedbackButtonWidth = refreshFeedbackButton.getMeasuredWidth();
            autoFeedbackButtonHeight = autoFeedbackButton.getMeasuredHeight();
            refreshFeedbackButtonHeight = refreshFeedbackButton.getMeasuredHeight();
        }
        int buttonMaxWidth = Math.max(buttonWidth, Math.max(autoFeedbackButtonWidth, refreshFeedbackButtonWidth));
        int buttonMaxHeight = Math.max(buttonHeight, Math.max(autoFeedbackButtonHeight, refreshFeedbackButtonHeight));
        mButtonFirst.setMinWidth(buttonMaxWidth);
        mButtonSecond.setMinWidth(buttonMaxWidth);
        mButtonFirst.setMinHeight(buttonMaxHeight);
        mButtonSecond.setMinHeight(buttonMaxHeight);

        // Under the same condition, the task list buttons get the same minimums, so all four
        // match.
        if (isSetTaskViewButton && autoFeedbackButton != null && refreshFeedbackButton != null) {
            autoFeedbackButton.setMinWidth(buttonMaxWidth);
            refreshFeedbackButton.setMinWidth(buttonMaxWidth);
            autoFeedbackButton.setMinHeight(buttonMaxHeight);
            refreshFeedbackButton.setMinHeight(buttonMaxHeight);
        }
    }

    private void adaptButton(boolean randomOrder) {
        // Swaps only when asked and the second flag is not MORE_SERVICE. Because it rebuilds from
        // the stored fields, repeated calls give the same result instead of swapping back and
        // forth.
        if (randomOrder && mSecondButtonFlag != ButtonFlag.MORE_SERVICE) {
            setButtonTextAndFlag(mSecondButtonText, mFirstButtonText, mSecondButtonFlag, mFirstButtonFlag);
        } else {
            setButtonTextAndFlag(mFirstButtonText, mSecondButtonText, mFirstButtonFlag, mSecondButtonFlag);
        }
    }

    private void setButtonTextAndFlag(String firstText, String secondText, ButtonFlag firstFlag,
                                      ButtonFlag secondFlag) {
        // setText hides a button whose text is null or empty.
        setText(mButtonFirst, firstText);
        setText(mButtonSecond, secondText);
        // Flags are written under the same ids as the text, so a click on a button finds the flag
        // matching its visible label.
        mButtonFlagMap.put(R.id.button_first, firstFlag);
        mButtonFlagMap.put(R.id.button_second, secondFlag);
    }

    /**
     * feed back页面的几种组件状态
     */
    protected enum ViewStatus {
        /**
         * 菊花转状态
         */
        LOADING,

        /**
         * 页面指示状态
         */
        INDICATOR,

        /**
         * 页面反馈状态
         */
        FAIL,

        /**
         * 多个任务信息列表状态
         */
        MULTI,

        /**
         * 主任务反馈界面
         */
        FEEDBACK,

        /**
         * 开机界面
         */
        OPEN_FAIL
    }

    /**
     * 按钮标识
     */
    protected enum ButtonFlag {
        /**
         * 上传日志
         */
        UPLOAD,

        /**
         * 重新尝试加载页面
         */
        TRY_AGAIN,

        /**
         * 预约服务
         */
        MORE_SERVICE,

        /**
         * 退出当前页面
         */
        EXIT,

        /**
         * 网页跳转
         */
        SETTING_WEB,

        /**
         * 选择附件
         */
        ATTACHMENT
    }

    /**
     * 按钮类型
     */
    protected enum ButtonsType {
        /**
         * 不显示按钮
         */
        NONE,

        /**
         * 显示一个按钮
         */
        SINGLE,

        /**
         * 显示两个按钮
         */
        DOUBLE,

        /**
         * 只显示第二个按钮
         */
        REPAIR
    }

}
