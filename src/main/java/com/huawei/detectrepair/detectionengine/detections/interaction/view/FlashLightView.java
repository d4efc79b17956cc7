/*
 * Flashlight check screen where the user reports whether the light worked. Ready shows the
 * flashlight picture with a tablet- or phone-specific prompt in bottom area 0, and detecting adds
 * yes and no answer buttons in area 1. Success and fail show a result picture and a retry button,
 * and fail also shows formatted advice. Both result screens are left untouched when isTestFromDdt
 * returns true.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.Locale;

/**
 * 手电筒闪光灯view
 *
 */
public class FlashLightView extends DetectView {
    private static final int STRING_INDEX_TOW = 2;
    private static final int STRING_INDEX_THREE = 3;
    private static final int NORMAL = 1;
    private static final int FAIL = 2;

    public FlashLightView(Context context) {
        super(context, true);
    }

    public FlashLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setResultButtonContent() {
        // Pairs result codes NORMAL (1) and FAIL (2) with the yes and no labels, passing 6 and 7
        // as the first argument.
        setResourceAlight(6, NORMAL, R.string.dt_mmi_manual_yes);
        setResourceAlight(7, FAIL, R.string.dt_mmi_manual_no);
    }

    @Override
    protected void changeToDetectFailImp() {
        if (isTestFromDdt()) {
            return;
        }
        setImageRes(R.drawable.dt_ic_caveat);
        setBottomArea(1);
        setHorizontalButton(GONE, GONE, R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
        String pattrern = getString(R.string.dt_mmi_manual_flash_fail);
        // Fills the failure pattern with 1, 2 and 3; Locale.ENGLISH keeps those digits Western
        // Arabic whatever the device locale.
        String note = String.format(Locale.ENGLISH, pattrern, 1, STRING_INDEX_TOW, STRING_INDEX_THREE);
        setAdvice(note);
    }

    @Override
    protected void changeToDetectSuccImp() {
        if (isTestFromDdt()) {
            return;
        }
        setImageRes(R.drawable.dt_ic_noproplem);
        setBottomArea(1);
        setHorizontalButton(GONE, GONE, R.string.dt_mmi_tryagain1, GONE);
        setText(GONE, R.string.dt_mmi_remarks);
    }

    @Override
    protected void changeToDetectingViewImp() {
        setImageRes(R.drawable.dt_mmi_flashlight);
        // Tablets get their own wording of the prompt; the same choice is repeated for the ready
        // state below.
        setText(PlatformUtils.isTablet() ? R.string.dt_mmi_manual_flash_start_device
            : R.string.dt_mmi_manual_flash_start, View.GONE);
        setBottomArea(1);
        setHorizontalButton(R.string.dt_mmi_manual_flash_yes, R.string.dt_mmi_manual_flash_no, View.GONE, View.GONE);
    }

    @Override
    protected void changeToReadyViewImp() {
        setBottomArea(0);
        setImageRes(R.drawable.dt_mmi_flashlight);
        setText(PlatformUtils.isTablet() ? R.string.dt_mmi_manual_flash_start_device
            : R.string.dt_mmi_manual_flash_start, View.GONE);
    }
}
