/*
 * Runs a calibration in which the user matches the colour of the foldable device's main screen and
 * full screen with six sliders. initView reads each screen's slider maximums and start levels from
 * TetonScreenUtil and wires one SeekBar per screen and colour channel. The start button
 * initialises the screen and shows the sliders. Each user drag then activates the slider's own
 * screen and writes that channel's level. Either answer button stores a fault code and an advice
 * code with CalibrationResultSaver and ends the item, and the matching answer finishes the screen
 * action while every other exit aborts it.
 */
package com.huawei.detectrepair.detectionengine.calibrations.fragment.tetonscreen;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;

/**
 * Colour-consistency calibration of the foldable panel: the user moves the R, G and B levels of the
 * main and the full screen until both show the same colour, then says whether they match.
 */
public class TetonScreenFragment extends CalibrationBaseFragment {
    private static final String TAG = "TetonScreenFragment";

    private static final String CALIBRATION_NAME = "cal_teton_screen";

    private static final String KEY_FAULT = "teton_screen_calibration_result_fault";

    private static final String KEY_ADVICE = "teton_screen_calibration_result_advice";

    private static final String FAULT_COLOR_MATCHES = "822002004";

    private static final String ADVICE_COLOR_MATCHES = "522002004";

    private static final String FAULT_COLOR_DIFFERS = "822002005";

    private static final String ADVICE_COLOR_DIFFERS = "522002005";

    /**
     * RED, GREEN and BLUE are channel ids and also the indexes into the range and level arrays
     * from TetonScreenUtil.
     */
    private static final int RED = 0;

    private static final int GREEN = 1;

    private static final int BLUE = 2;

    /**
     * The slider panel becomes visible when the user starts; it is assigned in initView, which
     * must run before onClick can show it.
     */
    private View mAdjustView;

    @Override
    protected View getInitView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_teton_screen_calibration, null, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mAdjustView = view.findViewById(R.id.layout_teton_adjust);
        // For each screen, the range array gives every bar's maximum and the level array its
        // starting position, both indexed by channel.
        int[] mainRanges = TetonScreenUtil.getMainRangeArray();
        int[] mainLevels = TetonScreenUtil.getMainLevelArray();
        int[] fullRanges = TetonScreenUtil.getFullRangeArray();
        int[] fullLevels = TetonScreenUtil.getFullLevelArray();
        initSeekBar(view.findViewById(R.id.sb_main_red), false, RED, mainRanges, mainLevels);
        initSeekBar(view.findViewById(R.id.sb_main_green), false, GREEN, mainRanges, mainLevels);
        initSeekBar(view.findViewById(R.id.sb_main_blue), false, BLUE, mainRanges, mainLevels);
        initSeekBar(view.findViewById(R.id.sb_full_red), true, RED, fullRanges, fullLevels);
        initSeekBar(view.findViewById(R.id.sb_full_green), true, GREEN, fullRanges, fullLevels);
        initSeekBar(view.findViewById(R.id.sb_full_blue), true, BLUE, fullRanges, fullLevels);
        view.findViewById(R.id.btn_teton_same).setOnClickListener(this);
        view.findViewById(R.id.btn_teton_differ).setOnClickListener(this);
    }

    private void initSeekBar(SeekBar seekBar, boolean isFullScreen, int dimension, int[] ranges, int[] levels) {
        // The bounds checks guard against short arrays. With a length of 2, the BLUE bar (index 2)
        // keeps its default maximum or progress instead of throwing.
        if (dimension < ranges.length) {
            seekBar.setMax(ranges[dimension]);
        }
        if (dimension < levels.length) {
            seekBar.setProgress(levels[dimension]);
        }
        // The listener is attached after setProgress, so the start level set just above does not
        // trigger a write to the screen.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean isFromUser) {
                // Only changes made by the user are written to the panel, because later
                // programmatic changes report false here.
                if (isFromUser) {
                    setLevel(isFullScreen, dimension, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    private void setLevel(boolean isFullScreen, int dimension, int level) {
        // Each write first activates this bar's own screen, so that moving a main-screen bar after
        // a full-screen bar targets the right panel; the result of the switch is only logged.
        boolean isActivated = isFullScreen ? TetonScreenUtil.switchFullScreenActivate()
                : TetonScreenUtil.switchMainScreenActivate();
        boolean isSet;
        if (dimension == RED) {
            isSet = TetonScreenUtil.setRgbLevelOfRed(level);
        } else if (dimension == GREEN) {
            isSet = TetonScreenUtil.setRgbLevelOfGreen(level);
        } else {
            // Any channel other than RED or GREEN is treated as blue.
            isSet = TetonScreenUtil.setRgbLevelOfBlue(level);
        }
        Log.i(TAG, "setLevel full:" + isFullScreen + " activated:" + isActivated + " set:" + isSet);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_pre_first) {
            // The screen is initialised before the sliders are shown, and the result is only
            // logged.
            Log.i(TAG, "start:" + TetonScreenUtil.setScreenInitialization());
            mCalibrationViewHelper.hidePreStartView();
            mAdjustView.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_pre_second) {
            // Declining at the pre-start view is recorded the same way as a colour mismatch.
            finishCalibration(false);
        } else if (id == R.id.btn_teton_same) {
            finishCalibration(true);
        } else if (id == R.id.btn_teton_differ) {
            finishCalibration(false);
        } else {
            Log.i(TAG, "unknown click");
        }
    }

    private void finishCalibration(boolean isSame) {
        // the result codes the screen test and the result file read: 822002004 calibrated, 822002005 failed
        if (isSame) {
            // A match finishes the screen action and a mismatch aborts it, and in both cases a
            // fault code and an advice code are stored under the calibration name.
            TetonScreenUtil.setScreenActionFinish();
            CalibrationResultSaver.getInstance().addExtra(CALIBRATION_NAME, KEY_FAULT, FAULT_COLOR_MATCHES);
            CalibrationResultSaver.getInstance().addExtra(CALIBRATION_NAME, KEY_ADVICE, ADVICE_COLOR_MATCHES);
        } else {
            TetonScreenUtil.setScreenActionAbort();
            CalibrationResultSaver.getInstance().addExtra(CALIBRATION_NAME, KEY_FAULT, FAULT_COLOR_DIFFERS);
            CalibrationResultSaver.getInstance().addExtra(CALIBRATION_NAME, KEY_ADVICE, ADVICE_COLOR_DIFFERS);
        }
        // The item is closed only after both extras are stored, so the saved result already holds
        // them.
        finishTestItem(CALIBRATION_NAME);
    }
}
