/*
 * Multi-finger touch check screen. It supplies start and skip buttons, and while detecting it
 * shows a finger-touch picture with the start tip and touch notice hidden in bottom area 2. Its
 * ready, success and fail hooks change nothing.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;

/**
 * 多指触控view
 *
 */
public class FingerCheckView extends DetectView {
    public FingerCheckView(Context context) {
        super(context, true);
    }

    public FingerCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void changeToDetectFailImp() {
    }

    @Override
    protected void changeToDetectSuccImp() {
    }

    @Override
    protected void setResultButtonContent() {
        showStartDetectButton(R.string.dt_mmi_start_check, R.string.ignore_check);
    }

    @Override
    protected void changeToDetectingViewImp() {
        setText(R.string.dt_mmi_tp_touch_start_tip, View.GONE);
        setTouchNoticeVisible(View.GONE);
        setImageRes(R.drawable.dt_mmi_fingertouch);
        setBottomArea(2);
    }

    @Override
    protected void changeToReadyViewImp() {
    }
}
