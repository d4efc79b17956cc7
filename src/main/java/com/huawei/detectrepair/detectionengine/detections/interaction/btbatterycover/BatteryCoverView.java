/*
 * Detection screen for the battery cover test, built on DetectView's state hooks. Only the
 * detecting state has work to do: it hides the touch notice, shows the back cover image and start
 * tips, shows the start check button and sets the bottom area. The ready, success, fail and
 * result-button hooks are empty, so those states keep whatever the DetectView base shows.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.btbatterycover;

import android.content.Context;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;

/**
 * Battery leather test layout.
 */
public class BatteryCoverView extends DetectView {
    public BatteryCoverView(Context context) {
        super(context);
    }

    @Override
    protected void changeToReadyViewImp() {
    }

    @Override
    protected void changeToDetectingViewImp() {
        // Hide the finger touch notice
        View tapNoticeLayout = findViewById(R.id.tv_touch_notice);
        // The inflated layout must contain tv_touch_notice, or this call fails on a null view.
        tapNoticeLayout.setVisibility(View.GONE);
        setImageRes(R.drawable.ic_back_cover);
        setText(R.string.dt_mmi_manual_initial_bt_battery_cover_start_tips, View.GONE);

        // display the start check button
        showStartDetectButton(R.string.start_check, View.GONE);
        setBottomArea(2);
    }

    @Override
    protected void changeToDetectSuccImp() {
    }

    @Override
    protected void changeToDetectFailImp() {
    }

    @Override
    protected void setResultButtonContent() {
    }
}
