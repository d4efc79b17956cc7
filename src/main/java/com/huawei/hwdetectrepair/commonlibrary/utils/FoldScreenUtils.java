package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.BuildEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Layout helpers for foldable screens. Each helper does nothing unless the device reports foldable
 * and the EMUI SDK level is at least 21.
 */
public class FoldScreenUtils {
    public static final double DIVIDEND = 1136.0;
    public static final double DIVISOR = 2480.0;
    public static final String FINGER_TOUCH_MODULE = "finger_touch";
    public static final String FRONT_CAMERA_MODULE = "front_camera";
    public static final int SCALE = 2;

    /**
     * Tahiti detect list exceptions, scale is different on others and need special tag
     */
    public static final List<String> MANUAL_DETECT_TAHITI_EXCEPTIONS =
            Arrays.asList(FINGER_TOUCH_MODULE, FRONT_CAMERA_MODULE);
    /**
     * 1136 / 2480 is about 0.458. The stored value is that quotient at SCALE (2) decimal places.
     */
    public static final double WIDTH_HEIGHT_RADIO_TAHITI =
            BigDecimalUtils.divideBigDecimal(DIVIDEND, DIVISOR, SCALE);
    private static final int INVALID_MARGIN = 0;
    private static final String TAG = "FoldScreenUtils";
    private static final int FULL_SCREEN_MODE = 1;
    private static final int MIN_EMUI_SDK_VERSION = 21;

    private FoldScreenUtils() {
    }

    /**
     * Enum of margin type, use with {@link FoldScreenUtils#updateViewListPadding(Context, List, MarginsType, MarginsType)}
     */
    public enum MarginsType {
        MAX_PADDING_START, MAX_PADDING_END, DEFAULT_PADDING_START, DEFAULT_PADDING_END
    }

    /**
     * get padding value, the value is defined by laptop margin
     *
     * @param context the context
     * @param type    margin type
     * @return margin from laptop, <= 0 is invalid
     */
    public static int getPaddingByMarginsType(final Context context, final MarginsType type) {
        // A return of INVALID_MARGIN (0) means "leave the layout unchanged" to every caller here.
        // A theme dimension of exactly 0 cannot be told apart from it.
        if ((context == null) || (BuildEx.VERSION.EMUI_SDK_INT < MIN_EMUI_SDK_VERSION)) {
            return INVALID_MARGIN;
        }
        // theme attribute ids of the system padding dimensions
        int paddingStartMaxResourceId;
        // MAX_PADDING_START takes the default branch. A null type throws NullPointerException at
        // this switch.
        switch (type) {
            case MAX_PADDING_END:
                paddingStartMaxResourceId = 33620170;
                break;
            case DEFAULT_PADDING_START:
                paddingStartMaxResourceId = 33620167;
                break;
            case DEFAULT_PADDING_END:
                paddingStartMaxResourceId = 33620169;
                break;
            default:
                paddingStartMaxResourceId = 33620168;
                break;
        }
        TypedValue paddingStartMax = new TypedValue();
        // resolveRefs is true, so resourceId names the dimension the theme attribute finally
        // points to. That dimension is converted to whole pixels below.
        context.getTheme().resolveAttribute(paddingStartMaxResourceId, paddingStartMax, true);
        return context.getResources().getDimensionPixelSize(paddingStartMax.resourceId);
    }

    /**
     * update view list's padding
     *
     * @param context         the context
     * @param listToBeUpdated the view list to be updated
     * @param start           padding start type
     * @param end             padding end type
     */
    public static void updateViewListPadding(final Context context, final List<View> listToBeUpdated,
            final MarginsType start, final MarginsType end) {
        // Null or empty lists, non-foldable devices and older SDKs leave every view untouched.
        if ((context == null) || (listToBeUpdated == null) || listToBeUpdated.isEmpty()
                || !HwFoldScreenManagerEx.isFoldable() || (BuildEx.VERSION.EMUI_SDK_INT < MIN_EMUI_SDK_VERSION)) {
            return;
        }
        int paddingStartMax = getPaddingByMarginsType(context, start);
        int paddingEndMax = getPaddingByMarginsType(context, end);
        // Both sides must resolve, so a view never gets only one of start and end changed.
        if ((paddingStartMax == INVALID_MARGIN) || (paddingEndMax == INVALID_MARGIN)) {
            return;
        }
        for (View view: listToBeUpdated) {
            // Top and bottom padding are kept. Start and end follow the layout direction, so they
            // swap sides in right-to-left layouts.
            view.setPaddingRelative(paddingStartMax, view.getPaddingTop(), paddingEndMax, view.getPaddingBottom());
        }
    }

    /**
     * update view list's paddings
     *
     * @param context         the context
     * @param listToBeUpdated the view list to be updated
     */
    public static void updateViewListPadding(final Context context, final List<View> listToBeUpdated) {
        updateViewListPadding(context, listToBeUpdated, MarginsType.MAX_PADDING_START, MarginsType.MAX_PADDING_END);
    }

    /**
     * update layout padding
     *
     * @param context         the context
     * @param viewToBeUpdated the view layout to be updated
     */
    public static void updateViewPadding(final Context context, final View viewToBeUpdated) {
        // These are the same guards as the list version, applied to a single view with the maximum
        // padding pair.
        if ((context == null) || (viewToBeUpdated == null) || !HwFoldScreenManagerEx.isFoldable()
                || (BuildEx.VERSION.EMUI_SDK_INT < MIN_EMUI_SDK_VERSION)) {
            return;
        }
        int paddingStartMax = getPaddingByMarginsType(context, MarginsType.MAX_PADDING_START);
        int paddingEndMax = getPaddingByMarginsType(context, MarginsType.MAX_PADDING_END);
        if ((paddingStartMax == INVALID_MARGIN) || (paddingEndMax == INVALID_MARGIN)) {
            return;
        }
        viewToBeUpdated.setPaddingRelative(paddingStartMax, viewToBeUpdated.getPaddingTop(), paddingEndMax,
                viewToBeUpdated.getPaddingBottom());
    }

    /**
     * update view list's margins
     *
     * @param context         the context
     * @param listToBeUpdated the list need be updated margins
     * @param start           padding start type
     * @param end             padding end type
     */
    public static void updateViewListMargins(final Context context, final List<ViewGroup> listToBeUpdated,
            final MarginsType start, final MarginsType end) {
        if ((context == null) || (listToBeUpdated == null) || listToBeUpdated.isEmpty()
                || !HwFoldScreenManagerEx.isFoldable() || (BuildEx.VERSION.EMUI_SDK_INT < MIN_EMUI_SDK_VERSION)) {
            return;
        }
        int paddingStartMax = getPaddingByMarginsType(context, start);
        int paddingEndMax = getPaddingByMarginsType(context, end);
        if ((paddingStartMax == INVALID_MARGIN) || (paddingEndMax == INVALID_MARGIN)) {
            return;
        }
        for (ViewGroup viewGroup: listToBeUpdated) {
            updateViewGroupMargins(viewGroup, paddingStartMax, paddingEndMax);
        }
    }

    /**
     * update view list's margins
     *
     * @param context         the context
     * @param listToBeUpdated the list need to be updated margins
     */
    public static void updateViewListMargins(final Context context, final List<ViewGroup> listToBeUpdated) {
        updateViewListMargins(context, listToBeUpdated, MarginsType.MAX_PADDING_START, MarginsType.MAX_PADDING_END);
    }

    /**
     * Params that are not MarginLayoutParams are wrapped in new MarginLayoutParams built from
     * them. setLayoutParams is what applies the change and requests a new layout.
     */
    private static void updateViewGroupMargins(final ViewGroup viewGroup, final int paddingStartMax,
            final int paddingEndMax) {
        if (viewGroup == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        ViewGroup.MarginLayoutParams margins;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            margins = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            margins = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        if (margins != null) {
            margins.setMarginStart(paddingStartMax);
            margins.setMarginEnd(paddingEndMax);
            viewGroup.setLayoutParams(margins);
        }
    }

    /**
     * 刷新按钮列表View
     *
     * @param buttonTarget Button式View
     * @param verticalList list
     */
    public static void updateButtonListViewWidth(final View buttonTarget, final List<? extends TextView> verticalList) {
        updateButtonListViewWidth(buttonTarget, verticalList, null);
    }

    /**
     * 刷新按钮列表View
     *
     * @param horizontalList 水平方法按钮
     * @param verticalList   垂直方法按钮
     * @param buttonTarget   Button式View
     */
    public static void updateButtonListViewWidth(final View buttonTarget, final List<? extends TextView> verticalList,
            final List<? extends TextView> horizontalList) {
        if (buttonTarget == null || buttonTarget.getViewTreeObserver() == null) {
            return;
        }

        // Widths are only known after layout, so the work waits for the next global layout pass.
        // Each call registers another listener, and each listener runs once.
        buttonTarget.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 更新垂直按钮列表的宽度
                if (verticalList != null && verticalList.size() > 0) {
                    ViewUtils.setButtonMinWidth(verticalList);
                }
                // 更新水平按钮
                if (horizontalList != null && horizontalList.size() > 0) {
                    ViewUtils.setButtonMinWidth(horizontalList);
                }
                // 并且注销自己，个人管理自己的生命周期
                buttonTarget.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * whether the device has a folding screen
     *
     * @return true if the device is foldable, false otherwise or when the query fails
     */
    public static boolean isFoldable() {
        // Only this method catches the linkage errors raised when HwFoldScreenManagerEx or its
        // method is absent, and it reports false in that case. The other methods here call it
        // directly.
        boolean isFoldable = false;
        try {
            isFoldable = HwFoldScreenManagerEx.isFoldable();
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get screen state error");
        }
        return isFoldable;
    }

    /**
     * judging whether the screen is deployed horizontally when open flex, fasle is main screen mode
     *
     * @return Does it support landscape
     */
    public static boolean isSupportLandscape() {
        // Returns true only for a foldable device whose display mode equals FULL_SCREEN_MODE (1).
        boolean isLandScape = HwFoldScreenManagerEx.isFoldable();
        if (isLandScape && HwFoldScreenManagerEx.getDisplayMode() == FULL_SCREEN_MODE) {
            return true;
        }
        return false;
    }
}
