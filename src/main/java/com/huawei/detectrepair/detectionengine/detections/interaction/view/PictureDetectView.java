/*
 * Picture integrity check screen. Ready shows a selection prompt, the picture and a start button
 * in bottom area 1, with the circle view off and the touch notice hidden. Detecting, also reached
 * through onDetectDoing, keeps the picture and hides the start and skip buttons. The
 * DetectTypeEnum given to the constructor is stored in mDetectType.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;

/**
 * 图片完整性检测View
 *
 */
public class PictureDetectView extends DetectView {
    private static final int RESULT_NORMAL = 1;
    private DetectTypeEnum mDetectType;

    /**
     * 构造方法
     *
     * @param context 构造
     * @param detectTypeEnum detectTypeEnum 枚举
     */
    public PictureDetectView(Context context, DetectTypeEnum detectTypeEnum) {
        super(context);
        mDetectType = detectTypeEnum;
    }

    @Override
    protected void setResultButtonContent() {
        // RESULT_NORMAL (1) is passed both as the first argument and as the result code for the
        // normal label.
        setResourceAlight(RESULT_NORMAL, RESULT_NORMAL, R.string.dt_mmi_manual_normal);
    }

    @Override
    protected void changeToDetectFailImp() {
    }

    @Override
    protected void changeToDetectingViewImp() {
        setImageRes(R.drawable.dt_ic_picture);
        showStartDetectButton(View.GONE, View.GONE);
    }

    @Override
    protected void changeToDetectSuccImp() {
    }

    @Override
    protected void changeToReadyViewImp() {
        setText(R.string.dt_picture_select, View.GONE);
        setCircleViewEnable(false);
        setTouchNoticeVisible(View.GONE);
        setImageRes(R.drawable.dt_ic_picture);
        setHorizontalButton(R.string.start_check, View.GONE, View.GONE, View.GONE);
        setBottomArea(1);
    }

    @Override
    public void onDetectDoing() {
        changeToDetectingViewImp();
    }

    /**
     * 图片检测类型
     *
     */
    public static enum DetectTypeEnum {
        PICTURE_LOCATION,

        PICTURE_DELETE,

        PICTURE_INCREASE;
    }
}
