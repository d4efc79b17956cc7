/*
 * Shows a question text above a pair of no and yes buttons, inflated from question_view, centred
 * horizontally in a vertical layout with a fixed bottom padding. Button clicks are forwarded to
 * the ClickEvent set through setClickEvent. A yes click also replaces the question with a
 * thank-you string and hides the buttons for good; a no click changes nothing on screen.
 * refreshButton applies the column and button sizing once during init, and callers can run it
 * again to resize.
 */
package com.huawei.detectrepair.detectionengine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

/**
 * 一个具有问题文本和按钮的视图。
 * 此类提供了展示界面左下角问题
 */
public class QuestionView extends LinearLayout {
    private HwColumnLinearLayout mTextLayout;
    private LinearLayout mButtonGroup;
    private HwButton mNoButton;
    private HwButton mYesButton;
    private TextView mQuestionTv;
    // 点击事件
    private ClickEvent mClickEvent;

    /**
     * 该类构造函数
     *
     * @param context 当前环境上下文
     */
    public QuestionView(Context context) {
        this(context, null);
    }

    /**
     * 该类构造函数
     *
     * @param context 当前环境上下文
     * @param attrs 自定义属性
     */
    public QuestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 该类构造函数
     *
     * @param context 当前环境上下文
     * @param attrs 自定义属性
     * @param defStyleAttr 自定义属性入口
     */
    public QuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated children, so the findViewById calls below
        // resolve.
        inflate(getContext(), R.layout.question_view, this);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
        // A pixel offset from a resource, applied only to the bottom edge.
        int bottomPadding =
                getResources().getDimensionPixelOffset(R.dimen.rr_default_padding_bottom_fixed);
        setPadding(0, 0, 0, bottomPadding);
        mQuestionTv = (TextView) findViewById(R.id.question_tv);
        mTextLayout = (HwColumnLinearLayout) findViewById(R.id.fault_text_layout);
        mButtonGroup = (LinearLayout) findViewById(R.id.button_group);
        mNoButton = (HwButton) findViewById(R.id.no_btn);
        mYesButton = (HwButton) findViewById(R.id.yes_btn);
        mNoButton.setOnClickListener(v -> clickNoButton());
        mYesButton.setOnClickListener(v -> clickYesButton());
        // Runs last because it sizes the fields assigned just above.
        refreshButton();
    }

    // 点击no按钮，通知问题未解决
    private void clickNoButton() {
        // Clicks made before setClickEvent are dropped without any effect.
        if (mClickEvent != null) {
            mClickEvent.clickUnResolveItem();
        }
    }

    // 点击yes按钮，通知问题已解决并隐藏按钮
    private void clickYesButton() {
        // The text change and hiding below happen even when no listener is set.
        if (mClickEvent != null) {
            mClickEvent.clickResolveItem();
        }
        mQuestionTv.setText(getResources().getString(R.string.self_finish_thunks));
        // Nothing in this class makes the buttons visible again, so the question can be answered
        // only once.
        mButtonGroup.setVisibility(GONE);
    }

    /**
     * 设置点击事件方法
     *
     * @param clickEvent 传入事件类
     */
    public void setClickEvent(ClickEvent clickEvent) {
        // Replaces any earlier listener; passing null makes later clicks notify nobody.
        mClickEvent = clickEvent;
    }

    /**
     * 刷新最新的问题按钮
     */
    public void refreshButton() {
        // The column text layout is set before the button widths, and adaptTwoButtons runs after
        // setDoubleButtonWidth.
        ColumnUtil.getDisplayMetrics(getContext());
        ColumnUtil.setHwColumnTextViewLayout(getContext(), mTextLayout);
        ColumnUtil.setHwColumnLinearLayout(mTextLayout, false);
        ColumnUtil.setDoubleButtonWidth(getContext(), mButtonGroup, mNoButton, mYesButton);
        ColumnUtil.adaptTwoButtons(getContext(), mButtonGroup, mNoButton, mYesButton);
    }

    /**
     * 这个接口用于回调
     */
    public interface ClickEvent {
        /**
         * 选择yes按钮，问题已解决
         */
        void clickResolveItem();

        /**
         * 选择no按钮，问题未解决
         */
        void clickUnResolveItem();
    }
}
