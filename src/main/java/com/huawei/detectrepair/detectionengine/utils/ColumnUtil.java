/*
 * Sizes button rows, single buttons, text containers and list dividers to a column grid. Each
 * method configures an HwColumnSystem with the screen width, reduced by the left and right display
 * safe insets and widened by a per-device margin modifier, and then writes the resulting width
 * into the view's LayoutParams. getDisplayMetrics fills the static state that all of them share:
 * the cached DisplayMetrics and the margin and gutter modifiers for tablet or phone. Public
 * methods call it only when no metrics are cached yet. adaptTwoButtons picks the vertical or
 * horizontal path from the layout's orientation.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.os.BuildEx;
import com.huawei.android.view.ExtDisplaySizeUtilEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import java.util.Arrays;

/**
 * Columns util
 *
 */
public class ColumnUtil {
    /*
     * log tag
     */
    private static final String TAG = "COLUMNS";

    /**
     * constant
     */
    private static final int COLUMN_COUNTS = 8;
    /**
     * Modifiers in dp. Phones use a gutter of 8 and a margin of 8, tablets a gutter of 12 and a
     * margin of 0. getDisplayMetrics picks the pair.
     */
    private static final int GUTTER_DEFAULT_MODIFY = 8;
    private static final int GUTTER_SLATE_MODIFY = 12;
    private static final int MARGINS_SLATE_MODIFY = 0;
    private static final int MARGINS_DEFAULT_MODIFY = 8;
    private static final int MARGINS_TEXTVIEW_MODIFY = 0;
    private static final int DEFUALT_BUTTON_MARGIN = 16;
    private static final int CARD_PADDING = 24;
    /**
     * constant
     */
    public static final int COLUMN_LAYOUT_TYPE_CONTENT = 0;
    private static final int DOUBLE_BUTTON_MARGINS = 16;
    private static final float DIVIDER_MARGIN_START = 56f;
    /**
     * Evaluates to 8. setHwColumnLinearLayout subtracts GUTTER_DEFAULT_MODIFY from it, giving a
     * margin modifier of 0.
     */
    private static final int MARGINS_TEXTVIEW_MODIFY_EIGHT = MARGINS_TEXTVIEW_MODIFY + GUTTER_DEFAULT_MODIFY;
    /**
     * Margins and gutters are applied on both sides of the content, so each is counted twice.
     */
    private static final int MULTIPLIER_MARGINS = 2;

    /**
     *  margin parm for different platform
     */
    private static int sLayoutMarginModify;
    /**
     * Written only by getDisplayMetrics and read by every width formula. Any method that reaches
     * them without cached metrics fills them first.
     */
    private static int sMarginModify;
    private static int sGutterModify;
    /**
     * Last non-null safe insets read in getRingSafePadding. They stay at their previous values,
     * initially 0, when no insets are returned.
     */
    private static int ringSafeLeft;
    private static int ringSafeRight;

    /**
     * Shared by all methods and filled lazily when null. An explicit getDisplayMetrics call
     * replaces it together with the modifiers.
     */
    private static DisplayMetrics sDisplayMetrics;

    private ColumnUtil() {
    }

    /**
     * Get the displayMetrics of the device
     *
     * @param context Application context
     * @return DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // With a null context the empty DisplayMetrics is kept, so later formulas start from zero
        // width and density.
        sDisplayMetrics = new DisplayMetrics();
        if (context != null) {
            sDisplayMetrics = context.getResources().getDisplayMetrics();
        }
        if (PlatformUtils.isTablet()) {
            sMarginModify = MARGINS_SLATE_MODIFY;
            sGutterModify = GUTTER_SLATE_MODIFY;
        } else {
            sMarginModify = MARGINS_DEFAULT_MODIFY;
            sGutterModify = GUTTER_DEFAULT_MODIFY;
        }
        Log.i(TAG, "displayMetrics = " + sDisplayMetrics);
        return sDisplayMetrics;
    }

    /**
     * 两个按钮控件的适配解决方案
     *
     * @param context Application context
     * @param columnLayout The layout of columndWidth
     * @param leftButton The left button layout
     * @param rightButton The right button layout
     */
    public static void setDoubleButtonWidth(Context context, View columnLayout, View leftButton, View rightButton) {
        if (context == null || columnLayout == null || leftButton == null || rightButton == null) {
            return;
        }

        if (sDisplayMetrics == null) {
            getDisplayMetrics(context);
        }
        HwColumnSystem hwColumnSystem = new HwColumnSystem(context);
        hwColumnSystem.setColumnType(2);
        // Adds the doubled margin modifier, in pixels, to the width the grid sees. On a phone 1080
        // px wide with density 3 and no safe insets, this gives 1080 + 8 * 3 * 2 = 1128.
        hwColumnSystem.updateConfigation(context, (int) (sDisplayMetrics.widthPixels - getRingSafePadding()
                + sMarginModify * sDisplayMetrics.density * MULTIPLIER_MARGINS),
                sDisplayMetrics.heightPixels, sDisplayMetrics.density);

        int columnWidth = hwColumnSystem.getMaxColumnWidth();
        int buttonMargin = Utils.dip2px(context, DOUBLE_BUTTON_MARGINS);
        Log.i(TAG, "gutter：" + hwColumnSystem.getGutter());

        // The two buttons share the column minus one gap. With a column of 1000 px and a 48 px
        // gap, each button gets 476 px.
        int buttonWidth = (columnWidth - buttonMargin) / 2;
        setViewLayoutParams(columnLayout, columnWidth);
        setViewLayoutParams(leftButton, buttonWidth);
        setViewLayoutParams(rightButton, buttonWidth);
        // Half the gap sits on the inner side of each button: 476 + 24 + 24 + 476 = 1000, the full
        // column width.
        setMargins(leftButton, 0, buttonMargin / 2);
        setMargins(rightButton, buttonMargin / 2, 0);
    }

    /**
     * 单个按钮控件的适配解决方案
     *
     * @param textView TextView to set width
     */
    public static void setSingleButtonWidth(TextView textView) {
        if (textView == null) {
            return;
        }
        setSingleButtonWidth(textView.getContext(), textView, false);
    }

    /**
     * 单个按钮控件的适配解决方案
     *
     * @param textView TextView to set width
     * @param hasPadding Does the bottom button need padding
     */
    public static void setSingleButtonWidth(TextView textView, boolean hasPadding) {
        if (textView == null) {
            return;
        }
        setSingleButtonWidth(textView.getContext(), textView, hasPadding);
    }

    /**
     * 单个按钮控件的适配解决方案
     *
     * @param context Application context
     * @param textView TextView to set width
     * @param hasPadding Does the bottom button need padding
     */
    public static void setSingleButtonWidth(Context context, TextView textView, boolean hasPadding) {
        if (context == null || textView == null) {
            return;
        }
        if (sDisplayMetrics == null) {
            getDisplayMetrics(context);
        }
        HwColumnSystem hwColumnSystem = new HwColumnSystem(context);
        hwColumnSystem.setColumnType(1);
        hwColumnSystem.updateConfigation(context,
                (int) (sDisplayMetrics.widthPixels + sMarginModify * sDisplayMetrics.density * MULTIPLIER_MARGINS
                        - getRingSafePadding()),
                sDisplayMetrics.heightPixels, sDisplayMetrics.density);

        int columnWidth;
        // With at least COLUMN_COUNTS columns the suggested width is used as is. Otherwise the
        // doubled margin plus one gutter comes off; on a phone at density 3 that is (8 * 2 + 8) *
        // 3 = 72 px.
        if (hwColumnSystem.getTotalColumnCount() >= COLUMN_COUNTS) {
            columnWidth = hwColumnSystem.getSuggestWidth();
        } else {
            columnWidth = (int) (hwColumnSystem.getSuggestWidth()
                    - (sMarginModify * MULTIPLIER_MARGINS + sGutterModify) * sDisplayMetrics.density);
        }
        TextPaint textPaint = textView.getPaint();
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.emui_text_size_button1));
        int buttonMargin = Utils.dip2px(context, DEFUALT_BUTTON_MARGIN);
        // Width the label needs: its measured text width at the button text size, plus twice the
        // button margin, minus twice the gutter modifier. The gutter modifier here is not scaled
        // by density.
        int buttonViewWidth = (int) (textPaint.measureText(textView.getText().toString())
                + buttonMargin * MULTIPLIER_MARGINS - sGutterModify * MULTIPLIER_MARGINS);
        // The column width is never smaller than the label needs, so a long label widens the
        // button.
        if (columnWidth < buttonViewWidth) {
            columnWidth = buttonViewWidth;
        }
        if (hasPadding) {
            int paddingWidth =
                    hwColumnSystem.getMaxColumnWidth() - Utils.dip2px(context, CARD_PADDING);
            // When the label needs more than the max column width minus the card padding, that
            // padded width becomes the cap. For example, with a max of 1000 px, 72 px of padding
            // and a label needing 950 px, the width becomes 928.
            columnWidth = paddingWidth > buttonViewWidth ? columnWidth : paddingWidth;
        } else {
            // Without padding the cap is the max column width itself. It takes over only when the
            // label needs at least that much.
            columnWidth = hwColumnSystem.getMaxColumnWidth() > buttonViewWidth
                    ? columnWidth
                    : hwColumnSystem.getMaxColumnWidth();
        }
        // Measures with unspecified specs before capping the maximum width at the widest column.
        // Start and end margins are cleared so the computed width is the whole footprint.
        textView.measure(0, 0);
        textView.setMaxWidth(hwColumnSystem.getMaxColumnWidth());
        setMargins(textView, 0, 0);
        setViewLayoutParams(textView, columnWidth);
    }

    /**
     * Two Button Adaptation
     *
     * @param context Application context
     * @param layout The layout of columndWidth
     * @param leftButton The left button layout
     * @param rightButton The right button layout
     */
    public static void adaptTwoButtons(Context context, LinearLayout layout, TextView leftButton, TextView rightButton) {
        ViewUtils.adaptButtons(context, layout, leftButton, rightButton);
        // The orientation is read after ViewUtils.adaptButtons, so the branch follows whatever
        // orientation the layout has once that call returns.
        if (layout.getOrientation() == LinearLayout.VERTICAL) {
            setVerticalColumnModify(context, layout, leftButton, rightButton);
            ViewUtils.setButtonMinWidth(Arrays.asList(leftButton, rightButton));
        } else {
            setHorizontalColumnModify(context, layout, leftButton, rightButton);
        }
    }

    private static void setVerticalColumnModify(Context context, LinearLayout layout, TextView leftButton,
        TextView rightButton) {
        // Unlike the public setters, both private paths always refresh the metrics and modifiers
        // first, so they use the current configuration rather than a cached one.
        getDisplayMetrics(context);
        setHwColumnLinearLayout(context, layout, false);
        setSingleButtonWidth(leftButton);
        setSingleButtonWidth(rightButton);
    }

    private static void setHorizontalColumnModify(Context context, LinearLayout layout, TextView leftButton,
        TextView rightButton) {
        getDisplayMetrics(context);
        setDoubleButtonWidth(context, layout, leftButton, rightButton);
    }

    /**
     * set hwColumnLinearLayout
     *
     * @param hwColumnLinearLayout hwColumnLinearLayout to set width
     * @param isSingleButton Does it contain only one button
     */
    public static void setHwColumnLinearLayout(View hwColumnLinearLayout, boolean isSingleButton) {
        if (hwColumnLinearLayout == null) {
            return;
        }
        setHwColumnLinearLayout(hwColumnLinearLayout.getContext(), hwColumnLinearLayout, isSingleButton);
    }

    /**
     * set hwColumnLinearLayout
     *
     * @param context Application context
     * @param hwColumnLinearLayout hwColumnLinearLayout to set width
     * @param isSingleButton Does it contain only one button
     */
    public static void setHwColumnLinearLayout(Context context, View hwColumnLinearLayout, boolean isSingleButton) {
        if (context == null || hwColumnLinearLayout == null) {
            return;
        }
        if (sDisplayMetrics == null) {
            getDisplayMetrics(context);
        }
        HwColumnSystem hwColumnSystem = new HwColumnSystem(context);
        Log.i(TAG, "hwColumnSystem.getTotalColumnCount = " + hwColumnSystem.getTotalColumnCount());
        // The column count is read before updateConfigation, so it reflects the grid's initial
        // configuration for the context. A single button on a grid of fewer than 8 columns gets a
        // modifier of 8 - 8 = 0; every other case uses sMarginModify.
        if (isSingleButton && hwColumnSystem.getTotalColumnCount() < COLUMN_COUNTS) {
            sLayoutMarginModify = MARGINS_TEXTVIEW_MODIFY_EIGHT - GUTTER_DEFAULT_MODIFY;
        } else {
            sLayoutMarginModify = sMarginModify;
        }

        hwColumnSystem.setColumnType(COLUMN_LAYOUT_TYPE_CONTENT);
        // sLayoutMarginModify is shared static state, and each caller overwrites it before use.
        hwColumnSystem.updateConfigation(context,
                (int) (sDisplayMetrics.widthPixels - getRingSafePadding()
                        + sLayoutMarginModify * sDisplayMetrics.density * MULTIPLIER_MARGINS),
                sDisplayMetrics.heightPixels, sDisplayMetrics.density);
        setViewLayoutParams(hwColumnLinearLayout, hwColumnSystem.getMaxColumnWidth());
    }

    /**
     * setHwColumnTextViewLayout
     *
     * @param context Application context
     * @param hwColumnLinearLayout The layout of textView
     */
    public static void setHwColumnTextViewLayout(Context context, HwColumnLinearLayout hwColumnLinearLayout) {
        if (context == null || hwColumnLinearLayout == null) {
            return;
        }
        if (sDisplayMetrics == null) {
            getDisplayMetrics(context);
        }
        HwColumnSystem hwColumnSystem = new HwColumnSystem(context);
        hwColumnSystem.setColumnType(COLUMN_LAYOUT_TYPE_CONTENT);
        hwColumnSystem.updateConfigation(context,
                (int) (sDisplayMetrics.widthPixels - getRingSafePadding()
                        + sMarginModify * sDisplayMetrics.density * MULTIPLIER_MARGINS),
                sDisplayMetrics.heightPixels, sDisplayMetrics.density);
        // The modifier is 0 when CommonUtils.isEmuiAbove11x() is true and 8 dp otherwise. It
        // shrinks how much of the grid margin is taken off each side.
        if (CommonUtils.isEmuiAbove11x()) {
            sLayoutMarginModify = MARGINS_TEXTVIEW_MODIFY;
        } else {
            sLayoutMarginModify = MARGINS_DEFAULT_MODIFY;
        }
        // Screen width minus safe insets minus both reduced margins. With 1080 px, a 48 px grid
        // margin and density 3, a modifier of 0 gives 1080 - 96 = 984, and a modifier of 8 gives
        // 1080 - (48 - 24) * 2 = 1032.
        int textViewWidth = (int) (sDisplayMetrics.widthPixels - getRingSafePadding()
                - (hwColumnSystem.getMargin() - sLayoutMarginModify * sDisplayMetrics.density) * MULTIPLIER_MARGINS);

        Log.i(TAG, "hwColumnLinearLayout Width：" + textViewWidth);
        setViewLayoutParams(hwColumnLinearLayout, textViewWidth);
    }

    /**
     * set hwColumnListDividerLayout
     *
     * @param listDivider Horizontal Divider view
     * @param isStartWithIcon Is there an icon
     */
    public static void setHwColumnListDividerLayout(View listDivider, boolean isStartWithIcon) {
        if (listDivider == null) {
            return;
        }
        setHwColumnListDividerLayout(listDivider.getContext(), listDivider, isStartWithIcon);
    }

    /**
     * set hwColumnListDividerLayout
     *
     * @param context Application context
     * @param listDivider Horizontal Divider view
     * @param startWithIcon Is there an icon
     */
    public static void setHwColumnListDividerLayout(Context context, View listDivider, boolean startWithIcon) {
        if (context == null || listDivider == null) {
            return;
        }
        if (sDisplayMetrics == null) {
            getDisplayMetrics(context);
        }
        HwColumnSystem hwColumnSystem = new HwColumnSystem(context);
        hwColumnSystem.setColumnType(1);
        // Safe insets are left out of the grid width here and taken off only at the end.
        hwColumnSystem.updateConfigation(context,
                (int) (sDisplayMetrics.widthPixels + sMarginModify * sDisplayMetrics.density * MULTIPLIER_MARGINS),
                sDisplayMetrics.heightPixels, sDisplayMetrics.density);
        float divideWidth;
        // On wide grids a phone divider spans the whole screen. On a tablet the margin modifier is
        // 0, so its width comes out the same.
        if (hwColumnSystem.getTotalColumnCount() >= COLUMN_COUNTS) {
            if (!PlatformUtils.isTablet()) {
                divideWidth =
                        sDisplayMetrics.widthPixels;
            } else {
                divideWidth =
                        (int) (sDisplayMetrics.widthPixels - sMarginModify * sDisplayMetrics.density * MULTIPLIER_MARGINS);
            }
        } else {
            // Narrower grids extend the widest column into part of both margins. For example, with
            // a column of 984, a margin of 48 and density 3 on a phone, the width is 984 + (48 -
            // 24) * 2 = 1032.
            divideWidth = (int) (hwColumnSystem.getMaxColumnWidth() + (hwColumnSystem.getMargin()
                    - sMarginModify * sDisplayMetrics.density) * MULTIPLIER_MARGINS);
        }

        // Negative margins pull the divider out over the grid margins. With an icon the start
        // margin stays 0 and the width loses DIVIDER_MARGIN_START dp, so the line begins after the
        // icon.
        if (!startWithIcon) {
            setMargins(listDivider, - hwColumnSystem.getMargin(), - hwColumnSystem.getMargin());
        } else {
            setMargins(listDivider, 0, - hwColumnSystem.getMargin());
            divideWidth = divideWidth - Utils.dip2px(context, DIVIDER_MARGIN_START);
        }

        // The safe insets come off the final width, after the float width is truncated to an int.
        setViewLayoutParams(listDivider, (int) (divideWidth) - getRingSafePadding());
    }

    private static void setViewLayoutParams(View view, int width) {
        if (view == null) {
            return;
        }
        // Expects the view to already carry LayoutParams, such as those it gets from being
        // inflated into a parent. Reapplying them and requesting layout makes the new width take
        // effect.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
        view.requestLayout();
    }

    private static void setMargins(View view, int start, int end) {
        // Views whose params are not MarginLayoutParams are left untouched, so their margins never
        // change.
        if ((view != null) && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.setMarginStart(start);
            layoutParams.setMarginEnd(end);
            view.setLayoutParams(layoutParams);
        }
    }

    private static int getRingSafePadding() {
        int ringSafePadding = 0;

        // EMUI SDK level 21 corresponds to EMUI 10.0
        if (21 > BuildEx.VERSION.EMUI_SDK_INT) {
            Log.i(TAG, "setViewPadding: not setRingArea when EMUI is lower than 10.0");
            return ringSafePadding;
        }

        Rect safeInsets = ExtDisplaySizeUtilEx.getDisplaySafeInsets();

        if (safeInsets != null) {
            ringSafeLeft = safeInsets.left;
            ringSafeRight = safeInsets.right;
        }
        // Returns 0 below SDK level 21. Otherwise it returns the sum of the left and right insets,
        // using the cached values when none are returned.
        ringSafePadding = ringSafeLeft + ringSafeRight;
        return ringSafePadding;
    }
}
