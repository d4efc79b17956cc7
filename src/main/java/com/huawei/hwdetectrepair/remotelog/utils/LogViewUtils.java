/*
 * Supplies static helpers for the remote log screens: action bar and system bar setup, vertical
 * placement of a tip or progress image, and a lookup from feedback state numbers to description
 * strings. The methods share only the constant table filled once in the static initializer. None
 * of them depends on another being called first. The three view methods return without effect when
 * a required argument is null.
 */
package com.huawei.hwdetectrepair.remotelog.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotelog.R;

/**
 * View helpers for the remote log screens.
 */
public class LogViewUtils {
    private static final String TAG = "ViewUtils";

    private static final int DEFAULT_SIZE = 4;

    private static final float PROGRESS_BAR_POSITION_PROPORTION = 0.4f;

    private static final float PROGRESS_BAR_LANDSCAPE_POSITION_PROPORTION = 0.5f;

    private static final double VALUE_HALF = 0.5;

    /**
     * Pre-sized for DEFAULT_SIZE entries but filled with five. States 2 and 3 both map to the same
     * in-progress text. Appending keys in ascending order keeps the SparseIntArray sorted without
     * any shifting.
     */
    private static SparseIntArray sDestriptionArray = new SparseIntArray(DEFAULT_SIZE);

    // Feedback state -> description string resource
    static {
        sDestriptionArray.append(1, R.string.rl_feedback_pending);
        sDestriptionArray.append(2, R.string.rl_feedbacking);
        sDestriptionArray.append(3, R.string.rl_feedbacking);
        sDestriptionArray.append(4, R.string.rl_feedback_failed);
        sDestriptionArray.append(5, R.string.rl_feedback_successed);
    }

    private LogViewUtils() {
    }

    /**
     * 初始化标题栏(默认样式)
     *
     * @param bar      ActionBar
     * @param subtitle CharSequence
     */
    public static void initActionBar(ActionBar bar, CharSequence subtitle) {
        if (bar == null || subtitle == null) {
            Log.d(TAG, "actionBar or title is null.");
            return;
        }

        // Shows the up affordance next to the title. Nothing is changed when either argument is
        // null.
        bar.setDisplayHomeAsUpEnabled(true);

        bar.setTitle(subtitle);
    }

    /**
     * 适配沉浸式效果
     *
     * @param activity Activity
     */
    public static void initStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        // 全面屏效果适配，自己控制状态栏颜色
        Window window = activity.getWindow();
        if (window != null) {
            // The same colour is applied to the status bar and the navigation bar so that both
            // match the screen's sub-background.
            int color = activity.getResources().getColor(R.color.emui_color_subbg);
            window.setStatusBarColor(color);
            // 导航栏
            window.setNavigationBarColor(color);
        }
    }

    /**
     * set Progress ImageView Position
     *
     * @param activity        activity
     * @param progressImage   imageView
     * @param layoutHeight    :Height of the control displayed on the layout. If 0, the value is obtained through measurement.
     * @param additionalHeigh extra height subtracted from the computed top margin.
     */
    public static void setTipImagePosition(Activity activity, View progressImage, int layoutHeight, int additionalHeigh) {
        if (activity == null || progressImage == null) {
            return;
        }
        // A height of zero triggers a measure with unspecified specs (both 0), so the view reports
        // the height it wants. This works even before the first layout pass.
        if (layoutHeight == 0) {
            progressImage.measure(0, 0);
            layoutHeight = progressImage.getMeasuredHeight();
        }
        // The status bar height is removed so that the proportion is taken of the area below it.
        int displayHeight = Utils.getScreenHeight(activity) - ViewUtils.getStatusBarHeight(activity);
        ViewGroup.LayoutParams lp = progressImage.getLayoutParams();
        float positionProportion = PROGRESS_BAR_POSITION_PROPORTION;
        int orientation = activity.getResources().getConfiguration().orientation;
        // 默认屏幕旋转状态下取图片垂直居中位置
        if (orientation == Configuration.ORIENTATION_LANDSCAPE
                && !FoldScreenUtils.isSupportLandscape()) {
            // 横屏时，取图片垂直居中位置
            positionProportion = PROGRESS_BAR_LANDSCAPE_POSITION_PROPORTION;
        }
        // Centres the image on a point at the given fraction of the display height, and the added
        // 0.5 rounds to the nearest pixel. Example: in portrait with a display height of 2000 and
        // an image height of 100, 2000*0.4 - 50 + 0.5 = 750.5, which truncates to 750.
        int toTop = (int) (displayHeight * positionProportion
                - layoutHeight * VALUE_HALF + VALUE_HALF);
        // Moves the image up by the extra height. With the example above and additionalHeigh 20,
        // the margin becomes 730. A large value can make the margin negative.
        toTop = toTop - additionalHeigh;
        // 设置 Margin
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).topMargin = toTop;
            // Re-setting the params makes the view lay out again. LayoutParams of any other type
            // leave the margin unchanged.
            progressImage.setLayoutParams(lp);
        } else if (lp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).topMargin = toTop;
            progressImage.setLayoutParams(lp);
        }
    }

    /**
     * @param state feedback state
     * @return string resource id describing the state
     */
    public static int getDestriptionResource(int state) {
        // Any state not in the table, including 0 and negative values, falls back to the success
        // text.
        return sDestriptionArray.get(state, R.string.rl_feedback_successed);
    }
}
