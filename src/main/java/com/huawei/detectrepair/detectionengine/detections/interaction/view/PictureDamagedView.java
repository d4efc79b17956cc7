/*
 * Damaged-picture check screen whose layout depends on mUiType, a step flag given at construction
 * and changeable through setStepFlag. Type 1 shows a checking message with no bottom buttons. Any
 * other value shows a picture selection prompt with a start button, then hides the start and skip
 * buttons once detection runs. onDetectDoing reuses the detecting layout.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;

/**
 * 图片损坏检测View
 *
 */
public class PictureDamagedView extends DetectView {
    /**
     * Only the value 1 is tested; every other value takes the selection branch.
     */
    private int mUiType;

    /**
     * 构造方法
     *
     * @param context 构造
     * @param stepFlag stepFlag
     */
    public PictureDamagedView(Context context, int stepFlag) {
        super(context);
        mUiType = stepFlag;
    }

    /**
     * 设置stepFlag
     *
     * @param stepFlag stepFlag
     */
    public void setStepFlag(int stepFlag) {
        mUiType = stepFlag;
    }

    @Override
    protected void setResultButtonContent() {
    }

    @Override
    protected void changeToDetectFailImp() {
    }

    @Override
    protected void changeToDetectingViewImp() {
        if (mUiType == 1) {
            setText(R.string.dt_sd_card_checking, View.GONE);
        } else {
            showStartDetectButton(View.GONE, View.GONE);
        }
    }

    @Override
    protected void changeToDetectSuccImp() {
    }

    @Override
    protected void changeToReadyViewImp() {
        setImageRes(R.drawable.dt_ic_picture);
        if (mUiType == 1) {
            setText(R.string.dt_sd_card_checking, View.GONE);
            setBottomArea(0);
        } else {
            setHorizontalButton(R.string.start_check, View.GONE, View.GONE, View.GONE);
            setText(R.string.dt_picture_select, View.GONE);
            setBottomArea(1);
        }
        // Disabled in both branches.
        setCircleViewEnable(false);
    }

    @Override
    public void onDetectDoing() {
        changeToDetectingViewImp();
    }

    /**
     * Returns true for every instance, whatever the step flag.
     */
    @Override
    public boolean isTestFromDdt() {
        return true;
    }
}
