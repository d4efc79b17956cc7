/*
 * Battery cover test screen that runs in two steps. changeToDetectingViewImp shows the start tips
 * and a single start-check button. startCheck, called once checking begins, swaps in the end tips
 * and two result buttons, normal and unusual. Button texts come from DetectView's mResultStrs,
 * using the same indexes passed to setResourceAlight just before.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.btbatterycover;

import android.content.Context;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;

/**
 * the layout of Battery bt Battery Cover layout.
 */
public class BtBatteryCoverView extends DetectView {
    public static final int NORMAL = 0;
    public static final int NO_LIGHTED = 1;
    public static final int SELF_SELECTED = 2;
    public static final int SKIP_TEST = 3;

    public BtBatteryCoverView(Context context) {
        super(context);
    }

    @Override
    protected void changeToReadyViewImp() {
    }

    @Override
    protected void changeToDetectingViewImp() {
        // Hide the finger touch notice
        View tapNoticeLayout = findViewById(R.id.tv_touch_notice);
        tapNoticeLayout.setVisibility(View.GONE);
        setImageRes(R.drawable.ic_back_cover);
        setText(R.string.dt_mmi_manual_initial_bt_battery_cover_start_tips, View.GONE);
        setResourceAlight(4, 3, R.string.start_check);
        // Passes only mResultStrs entry 3, the index given to the setResourceAlight call above, so
        // that call must run first; all other result buttons are hidden.
        setDetectResultButton(View.GONE, View.GONE, View.GONE, mResultStrs.get(3), View.GONE);
        setBottomArea(2);
    }

    @Override
    protected void changeToDetectSuccImp() {
    }

    @Override
    protected void changeToDetectFailImp() {
    }

    /**
     * Shows the end tips and the normal and unusual result buttons.
     */
    public void startCheck() {
        setText(R.string.dt_mmi_manual_initial_bt_battery_cover_end_tips, View.GONE);
        // Fills entries 0 and 1 with the normal and unusual texts that the next call reads.
        setResourceAlight(1, 0, R.string.dt_mmi_manual_initial_bt_battery_cover_normal);
        setResourceAlight(2, 1, R.string.dt_mmi_manual_initial_bt_battery_cover_unusual);
        // Shows only the first two result buttons; the start-check button from the detecting state
        // is hidden here.
        setDetectResultButton(mResultStrs.get(0), mResultStrs.get(1), View.GONE, View.GONE, View.GONE);
    }

    @Override
    protected void setResultButtonContent() {
    }
}
