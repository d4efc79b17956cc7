/*
 * Sets up the shared detection layout for the video check. The ready state shows a picture, a
 * single start button and a disabled circle view, and the detecting step only hides the start
 * buttons. isTestFromDdt() always returns true, so any check on it takes the DDT branch.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;

public class VideoDetectView extends DetectView {

    public VideoDetectView(Context context) {
        super(context);
    }

    @Override
    public void onDetectDoing() {
        changeToDetectingViewImp();
    }

    @Override
    protected void changeToReadyViewImp() {
        setImageRes(R.drawable.dt_ic_picture);
        setHorizontalButton(R.string.start_check, View.GONE, View.GONE, View.GONE);
        setText(R.string.dt_video_detection_text, View.GONE);
        setBottomArea(1);
        setCircleViewEnable(false);
    }

    @Override
    protected void changeToDetectingViewImp() {
        showStartDetectButton(View.GONE, View.GONE);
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

    @Override
    public boolean isTestFromDdt() {
        return true;
    }
}
