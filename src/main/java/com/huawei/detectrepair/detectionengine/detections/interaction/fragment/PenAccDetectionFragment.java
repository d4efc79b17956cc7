/*
 * Tests a stylus accelerometer. A click starts a Timer that posts MSG_SEND every 200 ms, and
 * handleMessage writes an acceleration query to the pen six times before starting the pen notify
 * timer. Each matching reply in notifyData adds one AccBean. At five samples, the notify timer is
 * cancelled and the spread between max and min on each axis decides pass or fail.
 * dealWithResultView then updates the result row, starts the countdown or shows a retry dialog,
 * and reports through mPenDetectionListener.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.StylusPenUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * pen acc detection fragment
 */
public class PenAccDetectionFragment extends PenDetectionBaseFragment implements Handler.Callback {
    private static final String TAG = "PenAccDetectionFragment";
    private static final int DELAY_TIME = 200;
    private static final int MSG_SEND = 1;
    /**
     * Number of samples collected before the spread is judged.
     */
    private static final int ACC_TEST_COUNT_DEFAULT = 5;
    /**
     * Per-axis limit: a spread of this value or more fails the test.
     */
    private static final int ACC_TEST_DIFF_DEFAULT = 100;

    /**
     * Cleared by onClick before each run, so samples never mix across runs.
     */
    private final List<AccBean> mAccBeans = new ArrayList<>(ACC_TEST_COUNT_DEFAULT);

    private boolean isAccPass = false;
    /**
     * Runs handleMessage on the thread that builds the fragment, so the pen writes triggered by
     * the Timer thread happen there.
     */
    private Handler mHandler = new Handler(this);
    private Timer mTimer;
    private int mTimes = 0;

    @Override
    public void initLayout() {
        mBtnOperate.setText(R.string.pen_acc_btn);
        mTvOperate.setText(R.string.pen_acc_operate);
        mIvGuide.setImageResource(R.drawable.ic_pen_acc);
    }

    @Override
    public void notifyData(byte[] data) {
        // Packets shorter than three bytes are dropped before the header check.
        if (data == null || data.length < 3) {
            Log.e(TAG, "notifyData length is unavailable");
            return;
        }
        // Only packets whose first two bytes are 44 and 13 count as samples; each axis comes from
        // the byte pairs at indexes 8/7, 12/11 and 16/15.
        if (data[0] == 44 && data[1] == 13) {
            int accX = StylusPenUtil.convertByteToInt(data[8], data[7]);
            int accY = StylusPenUtil.convertByteToInt(data[12], data[11]);
            int accZ = StylusPenUtil.convertByteToInt(data[16], data[15]);
            mAccBeans.add(new AccBean(accX, accY, accZ));
            // When collect Acc data satisfy the test count, test case is
            // completed .
            if (mAccBeans.size() != ACC_TEST_COUNT_DEFAULT) {
                return;
            }

            // cancel notify timer
            cancelPenNotifyTimer();

            // Min and max start at the opposite int extremes, so the first sample sets both.
            int minAccX = Integer.MAX_VALUE;
            int minAccY = Integer.MAX_VALUE;
            int minAccZ = Integer.MAX_VALUE;
            int maxAccX = Integer.MIN_VALUE;
            int maxAccY = Integer.MIN_VALUE;
            int maxAccZ = Integer.MIN_VALUE;
            for (AccBean accBean : mAccBeans) {
                minAccX = Math.min(minAccX, accBean.getAccX());
                minAccY = Math.min(minAccY, accBean.getAccY());
                minAccZ = Math.min(minAccZ, accBean.getAccZ());
                maxAccX = Math.max(maxAccX, accBean.getAccX());
                maxAccY = Math.max(maxAccY, accBean.getAccY());
                maxAccZ = Math.max(maxAccZ, accBean.getAccZ());
            }

            int differenceX = maxAccX - minAccX;
            int differenceY = maxAccY - minAccY;
            int differenceZ = maxAccZ - minAccZ;
            Log.i(TAG, "accX = " + differenceX + ";accY = "
                    + differenceY + ";accZ = " + differenceZ);
            // Example: X readings 10, 50, 90, 30, 60 give a spread of 80, which passes if Y and Z
            // also stay below 100; a single X of 160 makes the spread 150 and fails.
            if (differenceX < ACC_TEST_DIFF_DEFAULT && differenceY < ACC_TEST_DIFF_DEFAULT
                    && differenceZ < ACC_TEST_DIFF_DEFAULT) {
                isAccPass = true;
                dealWithResultView();
            } else {
                isAccPass = false;
                dealWithResultView();
            }
        }

    }

    private void dealWithResultView() {
        // Clears the click and loading flags so the operate button can start another run.
        mIsClickBtn = false;
        mIsLoading = false;
        mProgressBarResult1.setVisibility(View.GONE);
        mIvResult1.setVisibility(View.VISIBLE);
        if (isAccPass) {
            mIvResult1.setImageResource(R.drawable.detect_result_ic_normal);
            startCountDown();
        } else {
            mIvResult1.setImageResource(R.drawable.detect_result_ic_faulty);
            showDialog();
        }
        dealWithResult();
    }

    private void dealWithResult() {
        if (isAccPass) {
            // Both outcomes report the same code pair; only the last argument differs, 0 for pass
            // and 1 for fail.
            mPenDetectionListener.saveDdtResultSaver("850001009", "550001009",
                    0);
        } else {
            mPenDetectionListener.saveDdtResultSaver("850001009", "550001009",
                    1);
        }
    }

    private void showDialog() {
        // An existing dialog is reused and shown again only if hidden, so repeated failures do not
        // stack dialogs.
        if (!NullUtil.isNull(mDialog)) {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
            return;
        }

        mDialog = new AlertDialog.Builder(mContext)
                .setMessage(R.string.pen_detection_dialog_msg)
                .setNegativeButton(R.string.dt_mmi_manual_yes, (dialogInterface, i) -> {
                    mDialog.dismiss();
                    dealWithResult();
                    mPenDetectionListener.replaceFragment();
                })
                .setNeutralButton(R.string.dt_mmi_manual_no, (dialogInterface, i) -> {
                    mDialog.dismiss();
                }).create();

        mDialog.show();
    }

    @Override
    public void onClick() {
        // Resets the verdict, samples and query counter so each click starts a fresh run.
        isAccPass = false;
        mAccBeans.clear();
        mTimes = 0;
        showLoadView();
        startDetection();
    }

    private void startDetection() {
        // The Timer is reused if present, and handleMessage cancels and nulls it when querying
        // ends.
        if (NullUtil.isNull(mTimer)) {
            mTimer = new Timer();
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_SEND);
            }
        }, 0, DELAY_TIME);
    }

    private void showLoadView() {
        mIsLoading = true;
        mIvResult1.setVisibility(View.GONE);
        mProgressBarResult1.setVisibility(View.VISIBLE);
        // The result card is set up only the first time; later runs reuse it.
        if (mResultCardView.getVisibility() == View.GONE) {
            mTvName1.setText(R.string.pen_acc_current);
            mResultCardView.setVisibility(View.VISIBLE);
            mRlResult1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fragmentPowerKeyDown() {
        Log.i(TAG, "powerKeyDown");
    }

    @Override
    public void notifyTimeout() {
        // A timeout after a passed detection is ignored; otherwise the current isAccPass verdict
        // is shown and the dialog is opened.
        if (mIsDetectionPass) {
            return;
        }
        dealWithResultView();
        showDialog();
        mIsClickBtn = false;
        mIsLoading = false;
    }

    @Override
    public void setRemoteDetectionName() {
        mRemoteDetectionName = "pen_accelerate";
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SEND:
                // Queries go out while mTimes is 0 to 5, so there are six writes; the seventh tick
                // cancels the Timer and starts the notify timer.
                if (mTimes > ACC_TEST_COUNT_DEFAULT) {
                    if (!NullUtil.isNull(mTimer)) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    // begin timer
                    startPenNotifyTimer();
                } else {
                    StylusPenUtil.writeData(StylusPenUtil.DATA_QUERY_ACC);
                    mTimes++;
                }
                break;
            default:
                break;
        }
        // Returning false leaves the message to the Handler's own handleMessage as well.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!NullUtil.isNull(mTimer)) {
            mTimer.cancel();
            mTimer = null;
        }
        // Drops MSG_SEND messages still queued so that no pen write runs after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds one sample's three axis values for the spread calculation in notifyData.
     */
    private class AccBean {
        private int mAccX;
        private int mAccY;
        private int mAccZ;

        private AccBean(int accX, int accY, int accZ) {
            mAccX = accX;
            mAccY = accY;
            mAccZ = accZ;
        }

        private int getAccX() {
            return mAccX;
        }

        private int getAccY() {
            return mAccY;
        }

        private int getAccZ() {
            return mAccZ;
        }
    }
}
