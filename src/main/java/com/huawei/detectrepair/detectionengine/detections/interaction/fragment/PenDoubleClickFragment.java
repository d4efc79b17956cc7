/*
 * Runs the stylus double-click check: when the view is created it writes a start command to the
 * pen, then reacts to the frames the pen sends back through notifyData. A frame with second byte
 * 0x1C starts a timer that writes a result query 1 s later and then every 3 s. A 0x1D frame whose
 * fifth byte is 0x01 saves a pass, stops the timer and starts the countdown. A timeout or the
 * power key shows a dialog where the user can record a failure and move on; mTimer is shared by
 * notifyData, that dialog and onDestroyView.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.StylusPenUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * PenDoubleClickFragment
 */
public class PenDoubleClickFragment extends PenDetectionBaseFragment {
    private static final String TAG = "PenDoubleClickFragment";

    private static final long DELAY_TIME_THREE_THOUSAND_MILLISECOUND = 3000;
    private static final long DELAY_TIME_ONE_THOUSAND_MILLISECOUND = 1000;
    /**
     * Non-null while polling is active; while it is set, further 0x1C frames do nothing, and
     * cancelTimer clears it so a later 0x1C frame can start polling again.
     */
    private Timer mTimer;

    @Override
    public void initLayout() {
        mIsClickBtn = true;
        // The button row is hidden because this check is driven by pen frames, not by a button
        // press.
        mBtnLl.setVisibility(View.GONE);
        mIvGuide.setImageResource(R.drawable.ic_pen_double_click);
        mTvOperate.setText(R.string.pen_double_click_operate);
        mTvRemark.setText(R.string.pen_double_click_remark);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The start command is written once per view creation; the pen's answers arrive later
        // through notifyData.
        StylusPenUtil.writeData(StylusPenUtil.DOUBLE_CLICK_START);
    }

    @Override
    public void notifyData(byte[] curValue) {
        // Indexes 0 to 2 are read below, so shorter frames are rejected here.
        if (curValue == null || curValue.length < 3) {
            Log.e(TAG, "notifyData length is unavailable");
            return;
        }
        // Only frames with first byte 0x2C and third byte other than 0x7F are handled; every other
        // frame is ignored without logging.
        if (curValue[0] == 0x2C && curValue[2] != 0x7F) {
            if (curValue[1] == 0x1C) {
                if (!NullUtil.isNull(mTimer)) {
                    return;
                }
                //开启定时器 每3s发送一次命令
                mTimer = new Timer();
                // The task runs on the Timer's own thread; the first query is written 1000 ms
                // after the 0x1C frame, then one every 3000 ms until cancelTimer runs.
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        StylusPenUtil.writeData(StylusPenUtil.DOUBLE_CLICK_RESULT);
                    }
                }, DELAY_TIME_ONE_THOUSAND_MILLISECOUND, DELAY_TIME_THREE_THOUSAND_MILLISECOUND);
            }
            // Index 4 is read, so frames of five bytes or fewer are skipped; a 0x1D frame with any
            // other fifth byte only logs and leaves polling running.
            if (curValue.length > 4 && curValue[1] == 0x1D) {
                if (curValue[4] == 0x01) {
                    Log.i(TAG, "success");
                    // Result 0 records a pass; the dialog saves the same code pair with 1 for a
                    // failure.
                    mPenDetectionListener
                            .saveDdtResultSaver("850001007", "550001007",
                                    0);
                    // Polling stops before the countdown so no more result queries are written
                    // after a pass.
                    cancelTimer();
                    startCountDown();
                } else {
                    Log.e(TAG, "unexpect");
                }
            }
        }
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onClick() {

    }

    @Override
    public void notifyTimeout() {
        // Once the check has passed, a timeout is ignored instead of asking the user.
        if (mIsDetectionPass) {
            return;
        }
        showDialog();
    }

    @Override
    public void countDownFinish() {
        super.countDownFinish();
    }

    @Override
    public void fragmentPowerKeyDown() {
        showDialog();
    }

    /**
     * The dialog is built on first use and reused afterwards. Yes records a failure, stops polling
     * and replaces the fragment; No only dismisses it and leaves the check running.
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
                                mPenDetectionListener
                                        .saveDdtResultSaver("850001007",
                                                "550001007", 1);
                                cancelTimer();
                                mPenDetectionListener.replaceFragment();
                            })
                    .setNeutralButton(R.string.dt_mmi_manual_no,
                            (dialog, which) -> mDialog.dismiss()).create();
            mDialog.show();
        }
    }

    @Override
    public void setRemoteDetectionName() {
        mRemoteDetectionName = "pen_touch";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer thread so it no longer writes queries after the view is gone.
        cancelTimer();
    }
}
