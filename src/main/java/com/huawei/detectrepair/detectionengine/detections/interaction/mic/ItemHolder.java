/*
 * Holds the views of one mic test list row so callers can reach its status image, name label and
 * circular progress indicator later; each setter stores a reference and the matching getter
 * returns it, with no binding logic here.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.mic;

import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator;

/**
 * Mic测试列表项的容器
 */
public class ItemHolder {
    private ImageView mIndicateView;
    private TextView mItemName;

    private HwProgressIndicator mProgressIndicator;

    /**
     * The circle image accessors store the progress indicator, not an image view.
     */
    public void setCircleImage(HwProgressIndicator progressIndicator) {
        mProgressIndicator = progressIndicator;
    }

    public HwProgressIndicator getCircleImage() {
        return mProgressIndicator;
    }

    public void setItemName(TextView tv) {
        mItemName = tv;
    }

    public ImageView getIndicateView() {
        return mIndicateView;
    }

    public void setIndicateView(ImageView indicateView) {
        mIndicateView = indicateView;
    }

    public TextView getItemName() {
        return mItemName;
    }
}
