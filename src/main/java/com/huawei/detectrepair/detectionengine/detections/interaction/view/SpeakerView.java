/*
 * Sets up the shared detection layout for the speaker check, but only for the ready state: start
 * and ignore buttons, the touch notice hidden, a centred title and a speaker picture. The
 * detecting, success, fail and result-button hooks are empty, so those states add nothing to the
 * layout.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;

public class SpeakerView extends DetectView {

    private static final String TAG = "SpeakerView";

    public SpeakerView(Context context) {
        super(context);
    }

    @Override
    protected void changeToDetectingViewImp() {

    }

    @Override
    protected void changeToReadyViewImp() {
        setBottomArea(2);
        showStartDetectButton(R.string.start_check, R.string.ignore_check);
        findViewById(R.id.tv_touch_notice).setVisibility(View.GONE);
        setText(R.string.dt_mmi_manual_speaker_start_detect_title, View.GONE);
        mTitleTextView.setGravity(Gravity.CENTER);
        setImageRes(R.drawable.dt_ic_speaker);
    }

    @Override
    protected void changeToDetectSuccImp() {

    }

    @Override
    protected void changeToDetectFailImp() {

    }

    @Override
    public void onDetectDoing() {

    }

    @Override
    protected void setResultButtonContent() {

    }
}
