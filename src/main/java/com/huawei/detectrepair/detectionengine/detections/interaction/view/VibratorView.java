/*
 * Sets up the shared detection layout for the vibration check. The ready and detecting states show
 * the motor prompt, using the device wording when PlatformUtils.isTablet() is true. The success
 * and fail states show a picture with retry buttons, and the fail state also adds advice text.
 * When isTestFromDdt() is true, the detecting state takes bottom area 2 with no yes/no buttons,
 * and the success and fail states change nothing. setResultButtonContent links result codes to
 * labels and fills the result buttons.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.Locale;

/**
 * Vibrator detection view.
 */
public class VibratorView extends DetectView {
    private static final int STRING_INDEX = 2;
    private static final int RESULT_NORMAL = 1;
    private static final int RESULT_NOT_VIBRATE = 2;
    private static final int RESULT_VIBRATION_WEAK = 3;
    private static final int RESULT_VIBRATION_NOISE = 4;
    private static final int RESULT_VIBRATION_ALWAYS_ON = 5;

    public VibratorView(Context context) {
        super(context, true);
    }

    public VibratorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setResultButtonContent() {
        // Each call passes two result codes and a label. Codes 2 and 3 are crossed: code 2 goes
        // with 3 and the weak label, and code 3 goes with 2 and the not-vibrate label.
        setResourceAlight(RESULT_NORMAL, RESULT_NORMAL, R.string.dt_mmi_manual_normal);
        setResourceAlight(RESULT_NOT_VIBRATE, RESULT_VIBRATION_WEAK,
                R.string.dt_vibrator_bn_dialog_vibration_weak);
        setResourceAlight(RESULT_VIBRATION_WEAK, RESULT_NOT_VIBRATE,
                R.string.dt_vibrator_bn_dialog_not_vibrate);
        setResourceAlight(RESULT_VIBRATION_NOISE, RESULT_VIBRATION_NOISE,
                R.string.dt_vibrator_bn_dialog_vibration_noise_and_weak);
        setResourceAlight(RESULT_VIBRATION_ALWAYS_ON, RESULT_VIBRATION_ALWAYS_ON,
                R.string.dt_vibrator_bn_dialog_vibration_not_stop);
        // The two extra codes are 4 + 2 = 6, paired with 1 and the normal label, and 5 + 2 = 7,
        // paired with 2 and the not-vibrate label.
        setResourceAlight(RESULT_VIBRATION_NOISE + 2, RESULT_NORMAL,
                R.string.dt_mmi_manual_normal);
        setResourceAlight(RESULT_VIBRATION_ALWAYS_ON + STRING_INDEX, RESULT_NOT_VIBRATE,
                R.string.dt_vibrator_bn_dialog_not_vibrate);
        // Entries 1, 2, 4 and 5 of mResultStrs are read and cast to int, so a missing entry throws
        // NullPointerException; View.GONE fills the second slot.
        setDetectResultButton((int) mResultStrs.get(RESULT_NORMAL),
                View.GONE,
                (int) mResultStrs.get(RESULT_NOT_VIBRATE),
                (int) mResultStrs.get(RESULT_VIBRATION_NOISE),
                (int) mResultStrs.get(RESULT_VIBRATION_ALWAYS_ON));
    }

    @Override
    protected void changeToReadyViewImp() {
        setText(PlatformUtils.isTablet() ? R.string.dt_mmi_manual_motor_start_device :
                R.string.dt_mmi_manual_motor_start, View.GONE);
        setImageRes(R.drawable.dt_mmi_vibrator);
        setBottomArea(0);
    }

    @Override
    protected void changeToDetectingViewImp() {
        setImageRes(R.drawable.dt_mmi_vibrator);
        setText(R.string.dt_mmi_manual_motor_start, View.GONE);
        setText(PlatformUtils.isTablet() ? R.string.dt_mmi_manual_motor_start_device :
                R.string.dt_mmi_manual_motor_start, View.GONE);
        // On the DDT path the yes/no motor buttons are never set.
        if (isTestFromDdt()) {
            setBottomArea(2);
        } else {
            setHorizontalButton(R.string.dt_mmi_manual_motor_yes,
                    R.string.dt_mmi_manual_motor_no, View.GONE, View.GONE);
            setBottomArea(1);
        }
    }

    @Override
    protected void changeToDetectSuccImp() {
        if (!isTestFromDdt()) {
            setImageRes(R.drawable.dt_ic_noproplem);
            setHorizontalButton(View.GONE, View.GONE, R.string.dt_mmi_tryagain1, View.GONE);
            setBottomArea(1);
            setText(View.GONE, R.string.dt_mmi_remarks);
        }
    }

    @Override
    protected void changeToDetectFailImp() {
        if (!isTestFromDdt()) {
            setImageRes(R.drawable.dt_ic_caveat);
            setBottomArea(1);
            setHorizontalButton(View.GONE, View.GONE, R.string.dt_mmi_tryagain1,
                    R.string.dt_mmi_more_services);
            // Passes 1 and 2 as the format arguments of the fail string; Locale.ENGLISH keeps the
            // digits in ASCII whatever the device locale.
            setAdvice(String.format(Locale.ENGLISH, getString(R.string.dt_mmi_fail),
                    1, 2));
        }
    }
}
