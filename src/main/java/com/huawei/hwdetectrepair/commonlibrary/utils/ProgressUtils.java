package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.R;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

/**
 * Progress view Util
 *
 */

public class ProgressUtils {
    private static final String TAG = "ProgressUtils";

    private static final float SCREEN_HALF = 0.5f;

    private static final int GET_PROGRESS_HEIGHT_FAIL = -1;

    private ProgressUtils() {
    }

    /**
     * set progress height.
     *
     * @param progress view object
     * @param context object of view
     */
    public static void setProgressHeight(View progress, Context context) {
        if (progress == null) {
            Log.e(TAG, "view is null.");
            return;
        }
        ViewGroup.LayoutParams layoutParams = progress.getLayoutParams();
        int height = getStatusAndActionHeight(context);
        // Half the screen height minus both bars, truncated. For example a 2000 px screen with 112
        // + 72 px bars gives 816.
        layoutParams.height = (int) ((Utils.getScreenHeight(context) * SCREEN_HALF) - height);
        progress.setLayoutParams(layoutParams);
    }

    /**
     * get progress height.
     *
     * @param progress view object
     * @param context object of view
     * @return progress height
     */
    public static int getProgressHeight(View progress, Context context) {
        if (progress == null) {
            Log.e(TAG, "view is null.");
            return GET_PROGRESS_HEIGHT_FAIL;
        }
        int height = getStatusAndActionHeight(context);
        // The view is only checked for null and does not affect the result.
        return (int) ((Utils.getScreenHeight(context) * SCREEN_HALF) - height);
    }

    /**
     * get dimension pixel size.
     * @param context context object of view
     * @param id id of xml
     * @return the dimension of xml
     */
    public static int getDimensionPixelSize(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * get status bar and action bar height.
     * @param context context object of view
     * @return the status bar and action bar height
     */
    public static int getStatusAndActionHeight(Context context) {
        int actionBarHeight = getDimensionPixelSize(context, R.dimen.action_bar_height);
        int statusBarHeight = getDimensionPixelSize(context, R.dimen.status_bar_height);

        // Both heights come from this library's dimension resources, not from the live window.
        return actionBarHeight + statusBarHeight;
    }
}
