/*
 * Earpiece check screen in which the user rates the sound heard. Four result codes (normal, no
 * voice, low voice, noise) are paired with labels, and their strings are sent to the base class
 * result buttons in the order normal, noisy, too small, no sound. During quick intelligent
 * detection, the detecting step replaces that set with a yes and no pair. Ready and detecting pick
 * tablet or phone tips, and ready also picks its title by screen reader mode. The success and fail
 * screens are skipped when isTestFromDdt returns true.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;

import java.util.Locale;

/**
 * 听筒检测view
 *
 */
public class ReceiverView extends DetectView {
    private static final int STRING_INDEX = 2;
    /**
     * These codes are the keys used to read labels back from mResultStrs when building the answer
     * buttons.
     */
    private static final int NORMAL = 0;
    private static final int NO_VOICE = 1;
    private static final int LOW_VOICE = 2;
    private static final int NOISE = 3;

    public ReceiverView(Context context) {
        super(context, true);
    }

    public ReceiverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setResultButtonContent() {
        setResourceAlight(1, NORMAL, R.string.dt_mmi_manual_normal);
        setResourceAlight(STRING_INDEX, NOISE, R.string.dt_mmi_manual_noisy);
        setResourceAlight(3, LOW_VOICE, R.string.dt_mmi_manual_too_small);
        setResourceAlight(4, NO_VOICE, R.string.dt_mmi_manual_nosound);
        // Reads the labels back by result code after they were paired above, giving the button
        // order normal, noisy, too small, no sound; the fifth slot is hidden.
        setDetectResultButton(mResultStrs.get(NORMAL), mResultStrs.get(NOISE), mResultStrs.get(LOW_VOICE),
            mResultStrs.get(NO_VOICE), View.GONE);
    }

    @Override
    protected void changeToDetectFailImp() {
        if (isTestFromDdt()) {
            return;
        }
        setBottomArea(1);
        setHorizontalButton(GONE, GONE, R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
        String pattrn = getString(R.string.dt_mmi_fail);
        // Fills the pattern with 1 and 2 under Locale.ENGLISH so the digits stay Western Arabic on
        // any device locale.
        String note = String.format(Locale.ENGLISH, pattrn, 1, STRING_INDEX);
        setAdvice(note);
        setImageRes(R.drawable.dt_ic_caveat);
    }

    @Override
    protected void changeToDetectSuccImp() {
        if (isTestFromDdt()) {
            return;
        }
        setBottomArea(1);
        setHorizontalButton(GONE, GONE, R.string.dt_mmi_tryagain1, GONE);
        setText(GONE, R.string.dt_mmi_remarks);
        setImageRes(R.drawable.dt_ic_noproplem);
    }

    @Override
    protected void changeToDetectingViewImp() {
        setImageRes(R.drawable.dt_mmi_receiver);
        setText(R.string.dt_mmi_manual_earpiece_start, View.GONE);
        // Quick intelligent detection swaps the four answers for yes (NORMAL) and no (NO_VOICE).
        if (DetectHelper.isQuickIntelligentDetection()) {
            setNewSelfDetectView();
        }
        if (PlatformUtils.isTablet()) {
            // Overrides the text set just above with the receiver title and the device-specific
            // tips.
            setText(R.string.dt_mmi_manual_receiver_title, R.string.dt_mmi_manual_earpiece_tips_tablet);
        } else {
            setText(R.string.dt_mmi_manual_receiver_title, R.string.dt_mmi_manual_earpiece_tips);
        }
        setBottomArea(2);
    }

    private void setNewSelfDetectView() {
        // Passes positions 1 and 2 with the yes and no labels; only two result buttons stay
        // visible.
        setResourceAlight(1, NORMAL, R.string.dt_mmi_check_yes);
        setResourceAlight(STRING_INDEX, NO_VOICE, R.string.dt_mmi_check_no);
        setDetectResultButton(mResultStrs.get(NORMAL), mResultStrs.get(NO_VOICE), View.GONE, View.GONE, View.GONE);
    }

    @Override
    protected void changeToReadyViewImp() {
        setBottomArea(0);
        setImageRes(R.drawable.dt_mmi_receiver);
        // With a screen reader on, the receive-specific title is used, otherwise the speaker
        // title; the tips follow the same tablet or phone choice in both cases.
        if (ScreenReaderUtil.getScreenReaderMode(mContext)) {
            setText(R.string.dt_mmi_manual_receive_start_detect_title, PlatformUtils.isTablet()
                ? R.string.dt_mmi_manual_earpiece_tips_tablet : R.string.dt_mmi_manual_earpiece_tips);
        } else {
            setText(R.string.dt_mmi_manual_speaker_title, PlatformUtils.isTablet()
                ? R.string.dt_mmi_manual_earpiece_tips_tablet : R.string.dt_mmi_manual_earpiece_tips);
        }
    }
}
