/*
 * Front camera check screen whose only visible work is the ready state. That state shows bottom
 * area 2 with start and skip buttons and the front camera picture, and writes a title and a notice
 * straight into the base class text views. The notice depends on the ro product name. Every other
 * state hook, onDetectDoing included, does nothing.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

/**
 * 前置相机 View
 *
 */
public class FrontCameraView extends DetectView {
    private static final String TAG = "FrontCameraView";

    /**
     * Set only by the one-argument constructor, after the chained constructor returns; views built
     * through the two-argument constructor keep it null and skip the texts in the ready state.
     */
    private Context mContext;

    public FrontCameraView(Context context) {
        this(context, null);
        mContext = context;
    }

    public FrontCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void changeToReadyViewImp() {
        setTouchNoticeVisible(View.GONE);
        setBottomArea(2);
        showStartDetectButton(R.string.start_check, R.string.ignore_check);
        setImageRes(R.drawable.dt_mmi_camera_front);
        if (mContext == null) {
            Log.e(TAG, "changeToReadyViewImp null context");
            return;
        }
        setText(mTitleTextView, mContext.getString(R.string.dt_mmi_manual_camera_start_title));
        String productName = Utils.getRoProductName();
        // A product name starting with tny picks the alternative notice; an empty or null name
        // falls back to the default notice.
        if (!TextUtils.isEmpty(productName) && productName.startsWith("tny")) {
            setText(mNoticeTextView, mContext.getString(R.string.dt_mmi_manual_camera_start_new_tony_1));
        } else {
            setText(mNoticeTextView, mContext.getString(R.string.dt_mmi_manual_camera_start_new_1));
        }
    }

    @Override
    protected void changeToDetectFailImp() {
    }

    @Override
    protected void changeToDetectingViewImp() {
    }

    @Override
    protected void changeToDetectSuccImp() {
    }

    @Override
    protected void setResultButtonContent() {
    }

    @Override
    public void onDetectDoing() {
    }
}
