/*
 * Runs a stylus charging check as a chain of up to three queries. A click resets the state and,
 * after a one-second delay, sends the battery query. Each reply reaches notifyData, which routes
 * it by its second byte to a handler. That handler either records the outcome or sends the next
 * query: a battery of 98 or more passes both items, a lower non-zero level leads to the
 * charge-state query, and status 1 leads to the charge-current query. mCurrentInstruction holds
 * the last query sent, so bad replies and timeouts are judged as a failed answer to it. Results go
 * to the listener as 0 with the normal icon or 1 with the faulty icon.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.StylusPenUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Arrays;

/**
 * 触控笔充电状态代码检测
 *
 */

public class PenChargeDetectionFragment extends PenDetectionBaseFragment {
    private static final String TAG = "PenChargeDetectionFragment";
    /**
     * Only 1 counts as charging; onClick resets it to -1, so a value from an earlier run can never
     * pass.
     */
    private int mChargeStatus;
    /**
     * Also reset to 999 in onClick; any value of 268 or more fails the range check in
     * dealWithCharging and dealWithResult.
     */
    private int mChargeCurrent = 999; // 超过正常范围预置999
    /**
     * Zero, the reset value, sends dealWithPenBattery to its failure branch, so an unanswered
     * battery query counts as a failure.
     */
    private int mPenBattery = 0;
    private static final int NINTY_EIGHT = 98;
    private static final long DELAY_TIME_ONE_THROUSANDS_MILLISECOND = 1000;

    @Override
    public void initLayout() {
        mIvGuide.setImageResource(R.drawable.ic_pen_charging);
        mBtnOperate.setText(R.string.pen_charge_btn);
        mTvOperate.setText(R.string.pen_charge_operate);
        mTvRemark.setText(R.string.pen_charge_remark);
    }

    @Override
    public void notifyData(byte[] data) {
        if (data == null) {
            Log.e(TAG, "notifyData length is unavailable");
            dealWithNotifyElse();
            return;
        }
        // At least three bytes are needed because data[0] to data[2] are read next; a short reply
        // is handled like a null one.
        if (data.length < 3) {
            Log.e(TAG, "notifyData length is unavailable");
            dealWithNotifyElse();
            return;
        }
        // Replies whose first byte is not 44, or whose third byte is 127, are dropped and nothing
        // is recorded.
        if (data[0] != 44 || data[2] == 127) {
            return;
        }
        // data[1] picks the reply type: 8 for battery, 1 for charge state and 22 for charge
        // current. Each branch also checks that the array holds the bytes it reads.
        if (data[1] == 8 && data.length > 4) {
            // data[4]:电量百分比
            mPenBattery = data[4];
            // The byte is signed, so a value above 127 arrives negative and lands in the failure
            // branch of dealWithPenBattery.
            dealWithPenBattery();
            Log.i(TAG, "pen battery = " + mPenBattery);
        } else
            if (data[1] == 1 && data.length > 4) {
                // data[3]:返回数据长度
                // data[4]:0为未充电，1为充电
                mChargeStatus = data[4];
                Log.i(TAG, "mChargeStatus = " + mChargeStatus);
                dealWithChargeStatus();
        } else
                if (data[1] == 22 && data.length > 5) {
                    byte currentLowBit = data[4];
                    byte currentHighBit = data[5];
                    // data[4] is the low byte and data[5] the high byte; they are passed high byte
                    // first.
                    mChargeCurrent = StylusPenUtil.convertByteToInt(currentHighBit, currentLowBit);
                    Log.i(TAG, "notifyData mChargeCurrent = " + mChargeCurrent);
                    dealWithCharging();
            } else {
            Log.i(TAG, "notifyData else");
            // An unrecognised or too-short reply is treated as a failed answer to the query last
            // sent.
            dealWithNotifyElse();
        }
    }

    /**
     * Replays the handler for the query last sent, using whatever the state fields hold; with the
     * values onClick sets, each handler takes its failure branch. Before any query has been sent
     * no branch matches and nothing happens.
     */
    private void dealWithNotifyElse() {
        if (Arrays.equals(mCurrentInstruction, StylusPenUtil.DATA_QUERY_BATTERY)) {
            dealWithPenBattery();
        } else if (Arrays.equals(mCurrentInstruction, StylusPenUtil.DATA_CHARGE_STATE)) {
            dealWithChargeStatus();
        } else if (Arrays.equals(mCurrentInstruction, StylusPenUtil.DATA_CHARGE_CURRENT)) {
            dealWithCharging();
        }
    }

    /**
     * For example, 98 or 100 passes both items and starts the countdown. A value of 50 sends the
     * charge-state query one second later. A value of 0 or a negative byte shows the dialog and
     * fails both items.
     */
    private void dealWithPenBattery() {
        if (mPenBattery >= NINTY_EIGHT) {
            mProgressBarResult1.setVisibility(View.GONE);
            mProgressBarResult2.setVisibility(View.GONE);
            mIvResult1.setVisibility(View.VISIBLE);
            mIvResult2.setVisibility(View.VISIBLE);
            mIvResult1.setImageResource(R.drawable.detect_result_ic_normal);
            mIvResult2.setImageResource(R.drawable.detect_result_ic_normal);
            mPenDetectionListener.saveDdtResultSaver("850001002",
                "550001002", 0);
            mPenDetectionListener.saveDdtResultSaver("850001003",
                "550001003", 0);
            startCountDown();
            // On this path the current query is skipped, so mChargeCurrent still holds its reset
            // value of 999.
            saveChargeCurrent(mChargeCurrent);
        } else if (mPenBattery > 0) {
            writeDelayData(StylusPenUtil.DATA_CHARGE_STATE);
        } else {
            showDialog();
            mProgressBarResult1.setVisibility(View.GONE);
            mProgressBarResult2.setVisibility(View.GONE);
            mIvResult1.setVisibility(View.VISIBLE);
            mIvResult2.setVisibility(View.VISIBLE);
            mIvResult1.setImageResource(R.drawable.detect_result_ic_faulty);
            mIvResult2.setImageResource(R.drawable.detect_result_ic_faulty);
            mPenDetectionListener.saveDdtResultSaver("850001002",
                "550001002", 1);
            mPenDetectionListener.saveDdtResultSaver("850001003",
                "550001003", 1);
        }
    }

    /**
     * 处理充电状态
     */
    private void dealWithChargeStatus() {
        mProgressBarResult1.setVisibility(View.GONE);
        mIvResult1.setVisibility(View.VISIBLE);
        // Any value other than 1, including the -1 reset, fails both items and reveals the second
        // row.
        if (mChargeStatus != 1) {
            showDialog();
            mTvName2.setText(R.string.pen_charge_current);
            mProgressBarResult2.setVisibility(View.GONE);
            mIvResult2.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
            mRlResult2.setVisibility(View.VISIBLE);
            mIvResult1.setImageResource(R.drawable.detect_result_ic_faulty);
            mIvResult2.setImageResource(R.drawable.detect_result_ic_faulty);
            mPenDetectionListener.saveDdtResultSaver("850001002",
                "550001002", 1);
            mPenDetectionListener.saveDdtResultSaver("850001003",
                "550001003", 1);
        } else {
            // The current query is queued here; its reply later settles the second item through
            // dealWithCharging.
            writeDelayData(StylusPenUtil.DATA_CHARGE_CURRENT);
            mPenDetectionListener.saveDdtResultSaver("850001002",
                "550001002", 0);
            mIvResult1.setImageResource(R.drawable.detect_result_ic_normal);
        }
    }

    /**
     * Waits one second on a Handler bound to the calling thread's looper. It then starts the reply
     * timer, writes the command and records it. mCurrentInstruction changes only when the write
     * runs, so a timeout during the delay is judged against the previous query.
     */
    private void writeDelayData(byte[] data) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPenNotifyTimer();
                StylusPenUtil.writeData(data);
                mCurrentInstruction = data;
            }
        }, DELAY_TIME_ONE_THROUSANDS_MILLISECOND);
    }

    private void dealWithCharging() {
        mIvResult2.setVisibility(View.VISIBLE);
        mProgressBarResult2.setVisibility(View.GONE);
        // This is the last query of the chain, so the reply timer is stopped.
        cancelPenNotifyTimer();
        // The accepted range is 1 to 267. For example, 150 passes, while 0, negative values and
        // the 999 reset fail.
        if (mChargeCurrent <= 0 || mChargeCurrent >= 268) {
            mIvResult2.setImageResource(R.drawable.detect_result_ic_faulty);
            mPenDetectionListener.saveDdtResultSaver("850001003",
                "550001003", 1);
        } else {
            mIvResult2.setImageResource(R.drawable.detect_result_ic_normal);
            mPenDetectionListener.saveDdtResultSaver("850001003",
                "550001003", 0);
            startCountDown();
            saveChargeCurrent(mChargeCurrent);
        }
        mIsLoading = false;
    }

    /**
     * Records both items from the fields alone and is called from the dialog's yes button. A
     * battery of 98 or more overrides the status and current checks.
     */
    private void dealWithResult() {
        if (mPenBattery >= NINTY_EIGHT) {
            mPenDetectionListener.saveDdtResultSaver("850001002",
                "550001002", 0);
            mPenDetectionListener.saveDdtResultSaver("850001003",
                "550001003", 0);
        } else {
            if (mChargeStatus != 1) {
                mPenDetectionListener.saveDdtResultSaver("850001002",
                    "550001002", 1);
            } else {
                mPenDetectionListener.saveDdtResultSaver("850001002",
                    "550001002", 0);
            }
            if (mChargeCurrent <= 0 || mChargeCurrent >= 268) {
                mPenDetectionListener.saveDdtResultSaver("850001003",
                    "550001003", 1);
            } else {
                mPenDetectionListener.saveDdtResultSaver("850001003",
                    "550001003", 0);
            }
        }
    }

    /**
     * Stops the reply timer and loading, then shows one dialog that is built on first use and
     * reused afterwards. Its yes button records results, saves the current and asks the listener
     * to replace the fragment; its no button only closes it.
     */
    private void showDialog() {
        cancelPenNotifyTimer();
        mIsLoading = false;
        if (!NullUtil.isNull(mDialog)) {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        } else {
            mDialog = new AlertDialog.Builder(mContext).setMessage(R.string.pen_charge_dialog_msg)
                .setNegativeButton(R.string.dt_mmi_manual_yes, (dialog, which) -> {
                    mDialog.dismiss();
                    dealWithResult();
                    saveChargeCurrent(mChargeCurrent);
                    mPenDetectionListener.replaceFragment();
                })
                .setNeutralButton(R.string.dt_mmi_manual_no, (dialog, which) -> mDialog.dismiss())
                .create();
            mDialog.show();
        }
    }

    @Override
    public void onClick() {
        // Each reset value fails its own check, so an unanswered query cannot inherit a pass from
        // an earlier run.
        mChargeStatus = -1;
        mChargeCurrent = 999;
        mPenBattery = 0;
        showLoadingView();
        writeDelayData(StylusPenUtil.DATA_QUERY_BATTERY);
    }

    private void showLoadingView() {
        mIsLoading = true;
        mIvResult1.setVisibility(View.GONE);
        mIvResult2.setVisibility(View.GONE);
        mProgressBarResult1.setVisibility(View.VISIBLE);
        mProgressBarResult2.setVisibility(View.VISIBLE);
        // The labels and rows are set only when the card first appears; later runs only swap the
        // icons for spinners.
        if (mResultCardView.getVisibility() == View.GONE) {
            mResultCardView.setVisibility(View.VISIBLE);
            mTvName1.setText(R.string.pen_charge_status);
            mTvName2.setText(R.string.pen_charge_current);
            mRlResult1.setVisibility(View.VISIBLE);
            mRlResult2.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyTimeout() {
        // A late timeout after a pass is ignored; otherwise the pending query is treated as
        // unanswered.
        if (mIsDetectionPass) {
            return;
        }
        mIsLoading = false;
        dealWithNotifyElse();
    }

    @Override
    public void countDownFinish() {
        super.countDownFinish();
    }

    @Override
    public void fragmentPowerKeyDown() {
        // A power key press opens the same confirmation dialog that a failure does.
        showDialog();
    }

    @Override
    public void setRemoteDetectionName() {
        mRemoteDetectionName = "pen_charging";
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
