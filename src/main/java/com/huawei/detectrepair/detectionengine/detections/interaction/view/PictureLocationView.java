/*
 * Screen for the picture location check, built on DetectView's state hooks. Entering the ready
 * state sets the info text, the picture image, a start-check button and the bottom area, and turns
 * off the circle view and the touch notice. Entering the detecting state switches to the checking
 * text and hides the start button. The fail and success hooks are left empty.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;

public class PictureLocationView extends DetectView {
    /**
     * Used as both leading arguments of setResourceAlight and as the argument to setBottomArea.
     */
    private static final int RESULT_NORMAL = 1;

    public PictureLocationView(Context context) {
        super(context);
    }

    @Override
    protected void setResultButtonContent() {
        setResourceAlight(RESULT_NORMAL, RESULT_NORMAL, R.string.dt_mmi_manual_normal);
    }

    @Override
    protected void changeToDetectFailImp() {
    }

    @Override
    protected void changeToDetectSuccImp() {
    }

    @Override
    protected void changeToReadyViewImp() {
        setText(R.string.dt_image_location_info_content, View.GONE);
        setCircleViewEnable(false);
        setTouchNoticeVisible(View.GONE);
        setImageRes(R.drawable.dt_ic_picture);
        setHorizontalButton(R.string.start_check, View.GONE, View.GONE, View.GONE);
        setBottomArea(RESULT_NORMAL);
    }

    @Override
    protected void changeToDetectingViewImp() {
        setImageRes(R.drawable.dt_ic_picture);
        setText(R.string.dt_image_location_info_checking, View.GONE);
        showStartDetectButton(View.GONE, View.GONE);
    }
}
