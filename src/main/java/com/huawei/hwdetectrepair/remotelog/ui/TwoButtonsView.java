/*
 * Lays out two buttons either side by side or stacked, and gives both the same minimum width.
 * calculateSize measures both button containers against the screen width minus margins, takes the
 * wider measured width, and sets the orientation, gravity and margins of the container and the
 * second button's container from it. It runs at construction, on configuration change and after
 * new text, since each of these can change the widths. A second label equal to the "more service"
 * string forces the stacked layout.
 */
package com.huawei.hwdetectrepair.remotelog.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

/**
 * Two buttons layout.
 */
public class TwoButtonsView extends HwColumnLinearLayout {
    private static final int BUTTON_NUMBERS = 2;
    /**
     * Margins in dp, converted to pixels through Utils.dip2px wherever they are used.
     */
    private static final int DEFAULT_MARGIN = 48;
    private static final int BUTTON_HORIZONTAL_MARGIN = 12;
    private static final int BUTTON_VERTICAL_MARGIN = 16;

    private Context mContext;
    /**
     * Set only by setButtonsText; when true, calculateSize stacks the buttons whatever their
     * widths.
     */
    private boolean mIsMoreServiceButton = false;

    private HwColumnLinearLayout mCllButtonsArea;
    private HwColumnLinearLayout mCllButtonFirst;
    private HwColumnLinearLayout mCllButtonSecond;
    private HwButton mButtonFirst;
    private HwButton mButtonSecond;

    /**
     * Instantiates a new Two buttons view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TwoButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View.inflate(context, R.layout.two_buttons_layout, this);

        mCllButtonsArea = findViewById(R.id.cll_two_buttons_area);
        mCllButtonFirst = findViewById(R.id.cll_button_first);
        mCllButtonFirst.setColumnType(1);
        mCllButtonSecond = findViewById(R.id.cll_button_second);
        mCllButtonSecond.setColumnType(1);
        mButtonFirst = findViewById(R.id.button_first);
        mButtonSecond = findViewById(R.id.button_second);

        calculateSize();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen width can change here, for example on rotation, so the layout decision is rerun.
        calculateSize();
    }

    /**
     * Removes the background of the second button.
     */
    public void setSecondBackgroundNull() {
        mButtonSecond.setBackground(null);
    }

    /**
     * Sets buttons text.
     *
     * @param first  the first
     * @param second the second
     */
    public void setButtonsText(String first, String second) {
        // If either label is null, the previous texts, flag and layout all stay unchanged.
        if (first == null || second == null) {
            return;
        }

        // Recomputed on every call, so the flag clears once the second label stops being the "more
        // service" string.
        if (mContext.getString(R.string.rl_more_service).equals(second)) {
            mIsMoreServiceButton = true;
        } else {
            mIsMoreServiceButton = false;
        }

        mButtonFirst.setText(first);
        mButtonSecond.setText(second);
        // New text changes the measured widths, so the orientation may need to flip.
        calculateSize();
    }

    /**
     * Sets click listener.
     *
     * @param first  the first
     * @param second the second
     */
    public void setClickListener(View.OnClickListener first, View.OnClickListener second) {
        mButtonFirst.setOnClickListener(first);
        mButtonSecond.setOnClickListener(second);
    }

    /**
     * Calculate buttons width and layout to make the same width and margins.
     */
    public void calculateSize() {
        // Guards the cast below; without LinearLayout params, nothing is changed.
        if (!(mCllButtonSecond.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }

        int realWidth = Utils.getScreenWidth(mContext) - Utils.dip2px(mContext, DEFAULT_MARGIN);
        // Example: screen 1080 px, with 48 dp as 144 px and 12 dp as 36 px, gives realWidth 936
        // and buttonMaxWidth 900, so the per-button limit is 450.
        int buttonMaxWidth = realWidth - ((BUTTON_NUMBERS - 1) * Utils.dip2px(mContext, BUTTON_HORIZONTAL_MARGIN));
        int specWidth = MeasureSpec.makeMeasureSpec(realWidth, MeasureSpec.AT_MOST);
        // A height spec of 0 is UNSPECIFIED, so only the width is bounded.
        mCllButtonFirst.measure(specWidth, 0);
        mCllButtonSecond.measure(specWidth, 0);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCllButtonSecond.getLayoutParams();

        int maxWidth = Math.max(mCllButtonFirst.getMeasuredWidth(), mCllButtonSecond.getMeasuredWidth());
        // Stacks when the wider button would take at least half of the space left after the gap;
        // in the example, 450 px or more.
        boolean isVertical = maxWidth >= (buttonMaxWidth / BUTTON_NUMBERS);

        if (mIsMoreServiceButton || isVertical) {
            mCllButtonsArea.setOrientation(LinearLayout.VERTICAL);
            mCllButtonFirst.setGravity(Gravity.CENTER);
            mCllButtonSecond.setGravity(Gravity.CENTER);
            layoutParams.topMargin = Utils.dip2px(mContext, BUTTON_VERTICAL_MARGIN);
            layoutParams.leftMargin = 0;
        } else {
            mCllButtonsArea.setOrientation(LinearLayout.HORIZONTAL);
            // Side by side, the first button is pushed right and the second left, so the pair
            // meets in the middle with the horizontal gap between them.
            mCllButtonFirst.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            mCllButtonSecond.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = Utils.dip2px(mContext, BUTTON_HORIZONTAL_MARGIN);
        }

        // Reassigning the params makes the changed margins take effect.
        mCllButtonSecond.setLayoutParams(layoutParams);
        // Using the wider measured width as the minimum width for both keeps the two buttons equal
        // in width.
        mButtonFirst.setMinWidth(maxWidth);
        mButtonSecond.setMinWidth(maxWidth);
    }
}
