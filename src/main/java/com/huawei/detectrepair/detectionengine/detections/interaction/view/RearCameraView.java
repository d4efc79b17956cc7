/*
 * Rear camera check screen that styles only the ready state. That state shows bottom area 2, start
 * and skip buttons, a hidden touch notice and the rear camera picture, then writes a title and
 * notice into the base class text views. Every other hook is empty, onDetectDoing included.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 后置相机View
 *
 */
public class RearCameraView extends DetectView {
    private static final String TAG = "RearCameraView";

    /**
     * Assigned only in the one-argument constructor after chaining; when built with attributes it
     * stays null, so the ready state logs an error and leaves the title and notice as they were.
     */
    private Context mContext;

    public RearCameraView(Context context) {
        this(context, null);
        mContext = context;
    }

    public RearCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setResultButtonContent() {
    }

    @Override
    protected void changeToDetectFailImp() {
    }

    @Override
    protected void changeToDetectingViewImp() {
    }

    @Override
    protected void changeToReadyViewImp() {
        setBottomArea(2);
        showStartDetectButton(R.string.start_check, R.string.ignore_check);
        findViewById(R.id.tv_touch_notice).setVisibility(View.GONE);
        setImageRes(R.drawable.dt_mmi_camera_rear);
        if (mContext == null) {
            Log.e(TAG, "changeToReadyViewImp null context");
            return;
        }
        setText(mTitleTextView, mContext.getString(R.string.dt_mmi_manual_test_rear_camera_start_title));
        setText(mNoticeTextView, mContext.getString(R.string.dt_mmi_manual_camera_start_new_1));
    }

    @Override
    protected void changeToDetectSuccImp() {

    }

    @Override
    public void onDetectDoing() {
    }
}
