/*
 * Microphone check screen that only styles the ready state: bottom area 2 with start and skip
 * buttons, the touch notice looked up by id and hidden, and the microphone title and picture. The
 * success, fail, detecting and result-button hooks do nothing, and onDetectDoing is overridden
 * empty so the base class version does not run.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;

/**
 * 手动检查麦克风View
 *
 */
public class MicrophoneView extends DetectView {
    private static final String TAG = "MicrophoneView";

    public MicrophoneView(Context context) {
        super(context);
    }

    public MicrophoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void changeToReadyViewImp() {
        setBottomArea(2);
        showStartDetectButton(R.string.start_check, R.string.ignore_check);
        findViewById(R.id.tv_touch_notice).setVisibility(View.GONE);
        setText(R.string.dt_mmi_manual_mic_start_detect_title, View.GONE);
        setImageRes(R.drawable.dt_ic_microphone);
    }

    @Override
    protected void changeToDetectFailImp() {
    }

    @Override
    protected void changeToDetectSuccImp() {
    }

    @Override
    protected void changeToDetectingViewImp() {
    }

    @Override
    protected void setResultButtonContent() {
    }

    @Override
    public void onDetectDoing() {
    }
}
