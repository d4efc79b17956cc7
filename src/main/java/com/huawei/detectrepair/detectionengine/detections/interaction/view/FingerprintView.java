/*
 * Fingerprint check screen that only customises the ready state: it hides the touch notice and
 * shows the fingerprint picture, start tip, and start and skip buttons in bottom area 2.
 * onDetectDoing is overridden empty, so the base class version never runs, while success and ready
 * simply defer to DetectView.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;

/**
 * 指纹识别View
 *
 */
public class FingerprintView extends DetectView {
    public FingerprintView(Context context) {
        super(context);
    }

    @Override
    public void onDetectDoing() {
    }

    @Override
    public void onDetectSucc() {
        super.onDetectSucc();
    }

    @Override
    public void onDetectReady() {
        super.onDetectReady();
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
    protected void changeToDetectSuccImp() {
    }

    @Override
    protected void changeToReadyViewImp() {
        setTouchNoticeVisible(View.GONE);
        setImageRes(R.drawable.dt_mmi_fingerprint);
        setText(R.string.dt_manual_initial_fingerprint_start_tip, View.GONE);
        showStartDetectButton(R.string.start_check, R.string.ignore_check);
        setBottomArea(2);
    }
}
