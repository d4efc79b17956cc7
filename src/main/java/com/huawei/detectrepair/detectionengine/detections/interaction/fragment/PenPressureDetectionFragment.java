/*
 * Runs a three-step stylus pressure check driven by mDetectionStep. Steps 0 and 2 expect the pen
 * hovering with a reading of exactly 0; step 1 expects the pen pressing with a reading from 1 to
 * 4095. In steps 0 and 2 the button starts a reading through onClick; in step 1 a stylus
 * touch-down does. Either way, showLoadingView waits 500 ms, starts the reply timer and writes the
 * request. The reply reaches setPressureResult, which saves a pass and starts the countdown or
 * shows the failure dialog, and countDownFinish moves to the next step or, after step 2, replaces
 * the fragment.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.StylusPenUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * PenPressureDetectionFragment
 */
public class PenPressureDetectionFragment extends PenDetectionBaseFragment {
    private static final String TAG = "PenPressureDetectionFragment";

    private static final long DELAY_TIME_MILLISECOND = 500;
    /**
     * Fails in every step, since -1 is neither 0 nor within 1 to 4095.
     */
    private static final int ERROR_VALUE = -1;
    private static final int TOUCH_PRESSURE_MAX_VALUE = 4095;
    private static final int TOUCH_PRESSURE_MIN_VALUE = 1;
    private static final int NO_TOUCH_PRESSURE_VALUE = 0;
    private static final int NO_PRESSURE_FIRST = 0;
    private static final int TOUCH_PRESSURE_FIRST = 1;
    private static final int NO_PRESSURE_SECOND = 2;

    /**
     * Goes from 0 to 2 and is advanced only by countDownFinish.
     */
    private int mDetectionStep = NO_PRESSURE_FIRST;

    @Override
    public void initLayout() {
        // The result card is hidden whenever the layout is rebuilt, so each step starts without
        // the previous icon.
        mResultCardView.setVisibility(View.GONE);
        mTvRemark.setText(R.string.pen_double_click_remark);
        // Steps 0 and 2 share the hovering layout with a button, and the remark stays hidden until
        // loading starts; step 1 hides the button and waits for a touch.
        if (mDetectionStep != TOUCH_PRESSURE_FIRST) {
            mBtnOperate.setVisibility(View.VISIBLE);
            mBtnLl.setVisibility(View.VISIBLE);
            mTvRemark.setVisibility(View.GONE);
            mBtnOperate.setText(R.string.pen_pressure_btn);
            mTvOperate.setText(R.string.pen_pressure_dangling_operate);
            mIvGuide.setImageResource(R.drawable.ic_pen_dangling);
        } else {
            mBtnLl.setVisibility(View.GONE);
            mTvOperate.setText(R.string.pen_pressure_touch_operate);
            mIvGuide.setImageResource(R.drawable.ic_pen_pressure);
            mIsClickBtn = true;
        }
    }

    @Override
    public void notifyData(byte[] curValue) {
        if (curValue == null || curValue.length < 3) {
            Log.e(TAG, "notifyData length is unavailable");
            return;
        }
        if (curValue[0] == 0x2C && curValue[2] != 0x7F) {
            // Bytes 4 and 5 are read, so the frame must be longer than five bytes; the reply timer
            // is cancelled as soon as a matching frame arrives.
            if (curValue[1] == 0x0B && curValue.length > 5) {
                cancelPenNotifyTimer();
                int value = StylusPenUtil.convertByteToInt(curValue[5], curValue[4]);
                Log.i(TAG, "VALUE = " + value);
                setPressureResult(value);
            }
        }
    }

    /**
     * Example: a value of 0 passes in steps 0 and 2 but fails in step 1; 4095 passes in step 1,
     * while 4096 fails.
     */
    private void setPressureResult(int mValue) {
        mIvResult1.setVisibility(View.VISIBLE);
        mProgressBarResult1.setVisibility(View.GONE);
        mResultCardView.setVisibility(View.VISIBLE);
        if (mDetectionStep != TOUCH_PRESSURE_FIRST) {
            if (mValue == NO_TOUCH_PRESSURE_VALUE) {
                mIvResult1.setImageResource(R.drawable.detect_result_ic_normal);
                // Every passing step saves the same code pair with 0; the dialog saves it with 1.
                mPenDetectionListener.saveDdtResultSaver("850001008",
                        "550001008", 0);
                startCountDown();
            } else {
                // The countdown is cancelled on failure so the step does not advance.
                cancelCountDownTimer();
                showDialog();
                mIvResult1.setImageResource(R.drawable.detect_result_ic_faulty);
            }
        } else {
            if (mValue >= TOUCH_PRESSURE_MIN_VALUE && mValue <= TOUCH_PRESSURE_MAX_VALUE) {
                mIvResult1.setImageResource(R.drawable.detect_result_ic_normal);
                mPenDetectionListener.saveDdtResultSaver("850001008",
                        "550001008", 0);
                startCountDown();
            } else {
                cancelCountDownTimer();
                showDialog();
                mIvResult1.setImageResource(R.drawable.detect_result_ic_faulty);
            }
        }
    }

    @Override
    public void countDownFinish() {
        // Steps 0 and 1 advance and reset the flags so the next step accepts input again. Example:
        // a pass in step 1 moves to step 2 and shows the hovering layout once more.
        if (mDetectionStep < NO_PRESSURE_SECOND) {
            mDetectionStep++;
            mIsDetectionPass = false;
            mIsClickBtn = false;
            initLayout();
            mIsLoading = false;
        } else {
            mPenDetectionListener.replaceFragment();
        }
    }

    /**
     * Built once and reused. Yes records a failure and leaves the check; No hides the result card
     * and clears loading so the user can take another reading.
     */
    private void showDialog() {
        if (!NullUtil.isNull(mDialog)) {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        } else {
            mDialog = new AlertDialog.Builder(mContext)
                    .setMessage(R.string.pen_detection_dialog_msg)
                    .setNegativeButton(R.string.dt_mmi_manual_yes,
                            (dialog, which) -> {
                                mDialog.dismiss();
                                mPenDetectionListener.saveDdtResultSaver("850001008",
                                        "550001008", 1);
                                mPenDetectionListener.replaceFragment();
                            })
                    .setNeutralButton(R.string.dt_mmi_manual_no,
                            (dialog, which) -> {
                                mResultCardView.setVisibility(View.GONE);
                                mIsLoading = false;
                                mDialog.dismiss();
                            }).create();
            mDialog.show();
        }
    }

    @Override
    public void onClick() {
        // The button is ignored while a reading is pending and during step 1, which is started by
        // touch instead.
        if (!mIsLoading && mDetectionStep != TOUCH_PRESSURE_FIRST) {
            showLoadingView();
        }
    }

    private void showLoadingView() {
        // request the pressure value after a delay of 500 milliseconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPenNotifyTimer();
                StylusPenUtil.writeData(StylusPenUtil.DATA_NO_PRESS_VALUE);
            }
        }, DELAY_TIME_MILLISECOND);
        // The loading state and progress bar change at once, before the delayed request goes out.
        mIsLoading = true;
        mIvResult1.setVisibility(View.GONE);
        mProgressBarResult1.setVisibility(View.VISIBLE);
        mTvRemark.setVisibility(View.VISIBLE);
        // The row label is set only when the card comes back from hidden.
        if (mResultCardView.getVisibility() == View.GONE) {
            mTvName1.setText(R.string.pen_pressure_current);
            mResultCardView.setVisibility(View.VISIBLE);
            mRlResult1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyTimeout() {
        if (mIsDetectionPass) {
            return;
        }
        mIsLoading = false;
        // ERROR_VALUE shows the faulty icon and already opens the dialog, so the next showDialog
        // call finds it showing and does nothing.
        setPressureResult(ERROR_VALUE);
        showDialog();
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Touches matter only in step 1, and only for a stylus when no reading is pending and the
        // step has not passed.
        if (mDetectionStep != TOUCH_PRESSURE_FIRST) {
            return;
        }
        if (NullUtil.isNull(event) || mIsLoading || mIsDetectionPass) {
            return;
        }
        if (event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS) {
            return;
        }
        // A stylus touch-down starts a reading; every accepted event is then passed to the base
        // class.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showLoadingView();
            mIsClickBtn = true;
            mIsDetectionPass = false;
        }
        super.onTouchEvent(event);
    }

    @Override
    public void fragmentPowerKeyDown() {
        // Only logs; power-key handling for this check is in powerKeyDown.
        Log.i(TAG, "fragmentPowerKeyDown");
    }

    @Override
    public void powerKeyDown() {
        // The power key is ignored while a reading is pending or after a pass. In steps 0 and 2 it
        // also requires mIsClickBtn, which countDownFinish clears when a step advances.
        if (mIsLoading || mIsDetectionPass) {
            return;
        }
        if (mDetectionStep == TOUCH_PRESSURE_FIRST) {
            cancelPenNotifyTimer();
            showDialog();
        } else {
            if (!mIsClickBtn) {
                return;
            }
            cancelPenNotifyTimer();
            showDialog();
        }
    }

    @Override
    public void setRemoteDetectionName() {
        mRemoteDetectionName = "pen_press";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
