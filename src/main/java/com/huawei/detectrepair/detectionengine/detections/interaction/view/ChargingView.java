/*
 * Charging-check screen built on the shared detection view. In the ready state it shows start and
 * ignore buttons and a title filled with a temperature range and two percentage thresholds, and it
 * swaps the top frame's contents for a centered charging animation. The detecting, pass and fail
 * hooks add nothing, so those screens come entirely from the base class. onPause stops the
 * animation that the ready state started.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.view.ChargingAnimView;

import java.text.NumberFormat;

public class ChargingView extends DetectView {
    private static final double PERCENT_UNIT = 100.0d;
    /**
     * These become the first two title format arguments, as the lower and upper ends of the
     * temperature range.
     */
    private static final int TEMP_DETECT_MAX = 45;
    private static final int TEMP_DETECT_MIN = 10;
    private ChargingAnimView mChargingAnimView;

    public ChargingView(Context context) {
        super(context);
    }

    @Override
    protected void changeToReadyViewImp() {
        setBottomArea(2);
        showStartDetectButton(R.string.start_check, R.string.ignore_check);
        // The base ready view has just made the touch notice and notice text visible.
        // onDetectReady calls this hook after that, so these hides take effect.
        findViewById(R.id.tv_touch_notice).setVisibility(View.GONE);
        this.mNoticeTextView.setVisibility(View.GONE);
        // Locale-aware percent formatting, so in an English locale 0.03 becomes "3%" and 0.95
        // becomes "95%". They fill the third and fourth title arguments.
        String keepPowerPerc = NumberFormat.getPercentInstance().format(0.03d);
        String keepChargingPerc = NumberFormat.getPercentInstance().format(0.95d);
        this.mTitleTextView.setText(getContext().getString(R.string.dt_mmi_charging_wired_title,
                TEMP_DETECT_MIN, TEMP_DETECT_MAX, keepPowerPerc, keepChargingPerc));
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_top_frame);
        // Every child already in the top frame is hidden, including an animation view added by an
        // earlier ready call, so only the new animation shows.
        hideChildView(layout);
        this.mChargingAnimView = new ChargingAnimView(this.mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.mChargingAnimView.setLayoutParams(params);
        layout.addView(this.mChargingAnimView);
        ChargingAnimView chargingAnimView = this.mChargingAnimView;
        if (chargingAnimView != null) {
            chargingAnimView.setVisibility(View.VISIBLE);
            this.mChargingAnimView.startAnimation();
        }
    }

    @Override
    protected void changeToDetectingViewImp() {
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

    /**
     * Stops the animation from the latest ready call. Before any ready call the field is null and
     * nothing happens.
     */
    public void onPause() {
        ChargingAnimView chargingAnimView = this.mChargingAnimView;
        if (chargingAnimView != null) {
            chargingAnimView.stopAnimation();
        }
    }

    private void hideChildView(ViewGroup group) {
        if (group == null || group.getChildCount() == 0) {
            return;
        }
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = group.getChildAt(i);
            if (childView != null) {
                childView.setVisibility(View.GONE);
            }
        }
    }
}
