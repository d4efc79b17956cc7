/*
 * Inflates dt_display_layout into this LinearLayout and drives a display or touch check screen.
 * showCircleResultLayout hides the top area and shows the bottom area, with a prompt and two
 * buttons whose texts depend on the check type. showExpandTipsLayout hides the start controls and
 * shows a full-screen tip with resource margins. The buttons are handed out through getters so
 * callers can attach their own listeners. Only the one-argument constructor sets mContext and
 * applies the column layout; the XML constructors leave mContext null.
 */
package com.huawei.detectrepair.detectionengine.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

/**
 * 该类为展示view组件，用于展示界面和真机界面的区别，布局包括展示位置区域和按钮区域
 */
public class DisplayResultLayout extends LinearLayout {
    private LinearLayout mTopLinearLayout;
    private LinearLayout mBottomLinearLayout;
    private Button mSuccessButton;
    private Button mFailButton;
    private TextView mDescription;
    private LinearLayout mDescriptionBody;
    private Context mContext;
    private LinearLayout mBtnContainer;
    private Button mBtnStart;
    private LinearLayout mLcdStartContainer;
    private TextView mTextViewNotice;

    /**
     * 该类构造函数
     *
     * @param context 当前上下文
     */
    public DisplayResultLayout(Context context) {
        // Chaining through the three-argument constructor runs init first, so mDescriptionBody and
        // mBtnContainer already exist when setHwColumn uses them.
        this(context, null);
        mContext = context;
        setHwColumn();
    }

    /**
     * 该类构造函数
     *
     * @param context 当前上下文环境
     * @param attr 自定义属性入口
     */
    public DisplayResultLayout(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * 该类构造函数
     *
     * @param context 当前上下文环境
     * @param attr 自定义属性
     * @param defStyleAttr 自定义属性入口
     */
    public DisplayResultLayout(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        init(context);
    }

    private void setHwColumn() {
        ColumnUtil.getDisplayMetrics(getContext());
        // Depends on mContext, which is assigned on the line before setHwColumn is called.
        ColumnUtil.setHwColumnLinearLayout(mContext, mDescriptionBody, true);
        ColumnUtil.setHwColumnLinearLayout(mContext, mBtnContainer, false);
    }

    private void init(Context context) {
        // 根据布局文件dt_display_layout进行填充
        LayoutInflater.from(context).inflate(R.layout.dt_display_layout, this, true);
        mTopLinearLayout = (LinearLayout) findViewById(R.id.lcd_display_top_layout);
        mBottomLinearLayout = (LinearLayout) findViewById(R.id.lcd_display_bottom_layout);
        mSuccessButton = (Button) findViewById(R.id.Lcd_display_success);
        mFailButton = (Button) findViewById(R.id.Lcd_display_fail);
        mDescription = (TextView) findViewById(R.id.tv_lcd_desc);
        mDescriptionBody = (LinearLayout) findViewById(R.id.lcd_display_layout);
        mBtnContainer = (LinearLayout) findViewById(R.id.ll_btn_frame);
        mBtnStart = (Button) findViewById(R.id.lcd_btn_start);
        mLcdStartContainer = (LinearLayout) findViewById(R.id.lcd_start_container);
        mTextViewNotice = (TextView) findViewById(R.id.tv_lcd_notice);
    }

    /**
     * 展示圆形view区域
     *
     * @param type 展示的类型1、圆形屏幕;2、圆形TP
     */
    public void showCircleResultLayout(int type) {
        mTopLinearLayout.setVisibility(View.GONE);
        mBottomLinearLayout.setVisibility(View.VISIBLE);
        int dialogMessageId;
        int positiveTextId;
        int negativeTextId;
        // Type 2 picks the round touch panel texts; any other value, including 1, falls to the
        // default screen texts.
        switch (type) {
            // 圆形TP的提示
            case 2:
                dialogMessageId = R.string.dt_mmi_bn_dialog_tp_round_message;
                positiveTextId = R.string.dt_mmi_tp_normal;
                negativeTextId = R.string.dt_mmi_tp_round_abnormal;
                break;
            // 默认屏幕的提示
            default:
                dialogMessageId = R.string.dt_mmi_touch_title;
                positiveTextId = R.string.dt_mmi_check_yes;
                negativeTextId = R.string.dt_mmi_check_no;
        }
        mDescription.setText(dialogMessageId);
        mSuccessButton.setText(positiveTextId);
        mFailButton.setText(negativeTextId);
        // Runs after the new labels are set, using mContext, which the XML constructors leave
        // null.
        ViewUtils.updateButtonSize(mContext, mSuccessButton);
        ViewUtils.updateButtonSize(mContext, mFailButton);
    }

    /**
     * 展开引导view区域
     */
    public void showExpandTipsLayout() {
        ViewGroup.LayoutParams layoutParams;
        LinearLayout.LayoutParams linearLayoutParams;
        mBtnStart.setVisibility(View.GONE);
        mLcdStartContainer.setVisibility(View.GONE);

        mTextViewNotice.setText(R.string.dt_mmi_check_full_screen_tip);
        layoutParams = mTextViewNotice.getLayoutParams();
        // Margins are changed only when the parent hands out LinearLayout params; other param
        // types leave the layout as it is.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
        } else {
            linearLayoutParams = null;
        }

        // With the XML constructors mContext is null, so the method stops here after the
        // visibility and text changes above.
        if (linearLayoutParams == null || mContext == null) {
            return;
        }
        Resources resources = mContext.getResources();
        if (resources == null) {
            return;
        }
        // getDimension returns pixels as a float; the cast truncates it, and the same value is
        // used for both the top and bottom margins.
        float topMargin = resources.getDimension(R.dimen.dt_mmi_round_margin_tb);
        linearLayoutParams.topMargin = (int) topMargin;
        linearLayoutParams.bottomMargin = (int) topMargin;
    }

    /**
     * 获得yes按钮
     *
     * @return yes按钮
     */
    public Button getSuccessButton() {
        // Returns the same instance on every call, for attaching listeners.
        return mSuccessButton;
    }

    /**
     * 获得no按钮
     *
     * @return no按钮
     */
    public Button getFailButton() {
        return mFailButton;
    }
}
