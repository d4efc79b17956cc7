/*
 * Checks stylus discharge in two stages: first the charge status, then the discharge current. A
 * click resets both values, sends the charge-state instruction, shows loading rows and starts the
 * response timer. notifyData sorts replies by the type byte: 1 is status, 22 is current, 8 is
 * battery. Status 1 or 2 opens a dialog. Any other status marks the first row and, 2 s later,
 * requests the current. A current in [-12, 0) passes, and with status 0 the current is saved and
 * the countdown to the next fragment starts. Timeouts and unusable replies re-evaluate whichever
 * instruction was sent last, using the stored values.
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
 * 放电中检测
 */
public class PenDischargeDetectionFragment extends PenDetectionBaseFragment {
    private static final String TAG = "PenDischargeDetectionFragment";

    /**
     * Pause between showing the status result and sending the current request.
     */
    private static final long DELAY_TIME_TWO_THROUSANDS_MILLISECOND = 2000;
    // 充电状态，0未充电，1、2弹框提示
    // 点击检测时重置为-1
    private int mChargeStatus;
    // 充电电流
    private int mChargeCurrent = DEFAULT_CHARGING_CURRENT;
    //笔电量
    private int mPenBattery = 0;
    /**
     * Built once and reused, the same way as the base class dialogs.
     */
    private AlertDialog mChargeStatusDialog;

    @Override
    public void initLayout() {
        // 放电中检测内容显示设置
        mBtnOperate.setText(R.string.pen_charge_btn);
        mIvGuide.setImageResource(R.drawable.ic_pen_discharged);
        mTvOperate.setText(R.string.pen_discharge_operate);
        mTvRemark.setText(R.string.pen_charge_remark);
    }

    @Override
    public void notifyData(byte[] data) {
        // 报文为空或长度不足
        if (data == null || data.length < ARRAY_INDEX_3) {
            // A null or too-short reply is treated like a timeout: the last instruction is judged
            // with the values already stored.
            Log.e(TAG, "notifyData length is unavailable");
            dealWithNotifyElse();
            return;
        }

        // 非0x2c的数据return
        if (data[0] != PEN_FORTY_FOUR || data[ARRAY_INDEX_2] == (byte) 0x7F) {
            // Returning here leaves the response timer running, so a dropped packet can still end
            // in notifyTimeout.
            return;
        }

        // The type byte sits at index 1. Each branch checks the length before reading its own
        // index, and a short packet of a known type goes to the else branch.
        byte type = data[1];
        if (type == 1 && data.length > PEN_FOUR) {
            // Status is taken from byte 4 as a signed byte value.
            mChargeStatus = data[PEN_FOUR];
            dealWithChargeStatus();
            Log.i(TAG, "mChargeStatus = " + mChargeStatus);
        } else if (type == PEN_TEWNTY_TWO && data.length > ARRAY_INDEX_5) {
            // The current comes from bytes 5 and 4, passed to StylusPenUtil.convertByteToInt in
            // that order.
            mChargeCurrent = StylusPenUtil.convertByteToInt(data[ARRAY_INDEX_5], data[ARRAY_INDEX_4]);
            Log.i(TAG, "mChargeCurrent = " + mChargeCurrent);
            dealWithDischarge();
        } else if (type == PEN_EIGHT && data.length > PEN_FOUR) {
            // Battery is only stored and logged; it changes no result row or timer.
            mPenBattery = data[PEN_FOUR];
            Log.i(TAG, "mPenBattery = " + mPenBattery);
        } else {
            Log.i(TAG, "notifyData else");
            dealWithNotifyElse();
        }
    }

    private void dealWithNotifyElse() {
        // Arrays.equals compares contents. A null mCurrentInstruction, before any click or after
        // onDestroyView, matches neither branch, so nothing happens.
        if (Arrays.equals(mCurrentInstruction, StylusPenUtil.DATA_CHARGE_STATE)) {
            dealWithChargeStatus();
        } else if (Arrays.equals(mCurrentInstruction, StylusPenUtil.DATA_CHARGE_CURRENT)) {
            dealWithDischarge();
        }
    }

    /**
     * 拿到充电状态后，状态为1或2时弹框，否则显示充电状态结果并获取放电电流
     */
    private void dealWithChargeStatus() {
        cancelPenNotifyTimer();
        // If a timeout arrives before any status reply, the status is still -1 from onClick. It
        // matches neither 1, 2 nor 0, so the first row shows faulty and the current is still
        // requested.
        if (mChargeStatus == 1 || mChargeStatus == 2) {
            if (mResultCardView.getVisibility() == View.VISIBLE) {
                mResultCardView.setVisibility(View.GONE);
            }
            showChargeStatusDialog();
            return;
        }

        mProgressBarResult1.setVisibility(View.GONE);
        mIvResult1.setVisibility(View.VISIBLE);
        if (mChargeStatus == 0) {
            mIvResult1.setImageResource(R.drawable.detect_result_ic_normal);
        } else {
            mIvResult1.setImageResource(R.drawable.detect_result_ic_faulty);
        }
        getDisChargeCurrent();
    }

    // 获取放电电流
    private void getDisChargeCurrent() {
        // The Handler uses the calling thread's looper. The current request is sent 2000 ms after
        // the status result is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 获取放电电流
                StylusPenUtil.writeData(StylusPenUtil.DATA_CHARGE_CURRENT);
                // Recording the instruction sends a later timeout or unusable reply to
                // dealWithDischarge.
                mCurrentInstruction = StylusPenUtil.DATA_CHARGE_CURRENT;
                // 开始轮询
                startPenNotifyTimer();
            }
        }, DELAY_TIME_TWO_THROUSANDS_MILLISECOND);
    }

    private void dealWithDischarge() {
        // 取消加载中状态
        mIsLoading = false;
        cancelPenNotifyTimer();
        mIvResult2.setVisibility(View.VISIBLE);
        mProgressBarResult2.setVisibility(View.GONE);
        // Passes only for -12 ≤ current < 0. For example, -5 passes, 0 fails, and the default 999
        // (no current received) fails.
        if (mChargeCurrent >= MIN_DIACHARGE_CURRENT && mChargeCurrent < MAX_DIACHARGE_CURRENT) {
            mIvResult2.setImageResource(R.drawable.detect_result_ic_normal);
            mPenDetectionListener.saveDdtResultSaver("850001004", "550001004", 0);
            // 放电检测正常且未充电时，3s后切换下一个fragment
            if (mChargeStatus == 0) {
                // A passing current with any status other than 0 records the pass but neither
                // saves the current nor advances.
                startCountDown();
                saveChargeCurrent(mChargeCurrent);
            }
        } else {
            mIvResult2.setImageResource(R.drawable.detect_result_ic_faulty);
            mPenDetectionListener.saveDdtResultSaver("850001004", "550001004", 1);
        }
    }

    @Override
    public void onClick() {
        // Resetting the values means a timeout judges this run and not values from an earlier one.
        mChargeStatus = -1;
        mChargeCurrent = DEFAULT_CHARGING_CURRENT;
        // 读取充电状态
        StylusPenUtil.writeData(StylusPenUtil.DATA_CHARGE_STATE);
        mCurrentInstruction = StylusPenUtil.DATA_CHARGE_STATE;
        // Loading blocks further clicks and the power key. It is cleared by dealWithDischarge,
        // notifyTimeout or the charge-status dialog button.
        showLoadingView();
        // 开始轮询
        startPenNotifyTimer();
    }

    @Override
    public void fragmentPowerKeyDown() {
        showNormalDialog();
    }

    private void showLoadingView() {
        mIsLoading = true;
        mIvResult1.setVisibility(View.GONE);
        mIvResult2.setVisibility(View.GONE);
        mProgressBarResult1.setVisibility(View.VISIBLE);
        mProgressBarResult2.setVisibility(View.VISIBLE);
        // Row labels and visibility are set up only when the card is hidden: on the first run,
        // after the charge-status dialog, or after the view is rebuilt.
        if (mResultCardView.getVisibility() == View.GONE) {
            mResultCardView.setVisibility(View.VISIBLE);
            mTvName1.setText(R.string.pen_charge_status);
            mTvName2.setText(R.string.pen_charge_current);
            mRlResult1.setVisibility(View.VISIBLE);
            mRlResult2.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        }
    }

    private void showNormalDialog() {
        // dialog下不做交互
        cancelPenNotifyTimer();
        // Reuses the existing dialog; if it is already showing, nothing changes.
        if (!NullUtil.isNull(mDialog)) {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
            return;
        }
        // Choosing "yes" records a failure, saves the current (999 if none was read) and moves to
        // the next fragment. The neutral button only closes the dialog, and the step stays open.
        mDialog = new AlertDialog.Builder(mContext).setMessage(R.string.pen_detection_dialog_msg).setNegativeButton(R.string.dt_mmi_manual_yes,
                (dialog, which) -> {
                    mDialog.dismiss();
                    // 点击“是”为失败
                    mPenDetectionListener.saveDdtResultSaver("850001004", "550001004", 1);
                    saveChargeCurrent(mChargeCurrent);
                    mPenDetectionListener.replaceFragment();
                }).setNeutralButton(R.string.dt_mmi_manual_no, (dialog, which) -> mDialog.dismiss()).create();
        mDialog.show();
    }

    @Override
    public void setRemoteDetectionName() {
        // This name becomes the prefix of the saved key, giving "pen_charging_interaction" when
        // the detection flag is 1.
        mRemoteDetectionName = "pen_charging";
    }

    // 充电状态时弹框
    private void showChargeStatusDialog() {
        // dialog下不做交互
        cancelPenNotifyTimer();
        // 重置充电状态和充电电流
        mChargeStatus = -1;
        mChargeCurrent = DEFAULT_CHARGING_CURRENT;
        // Each call still resets the status and current before returning, even when the dialog is
        // being reused.
        if (!NullUtil.isNull(mChargeStatusDialog)) {
            if (!mChargeStatusDialog.isShowing()) {
                mChargeStatusDialog.show();
            }
            return;
        }
        mChargeStatusDialog = new AlertDialog.Builder(mContext).setMessage(R.string.pen_discharge_dialog_msg).setNegativeButton(R.string.dt_mmi_knew,
                (dialog, which) -> {
                    mChargeStatusDialog.dismiss();
                    // Hiding the card and clearing loading lets the user start the check again
                    // with a new click.
                    mResultCardView.setVisibility(View.GONE);
                    mIsLoading = false;
                }).create();
        mChargeStatusDialog.show();
    }

    @Override
    public void notifyTimeout() {
        // Once the step has passed, a late timeout changes nothing.
        if (mIsDetectionPass) {
            return;
        }
        // 结束加载
        mIsLoading = false;
        // Falls back to judging the last instruction with whatever values were stored before the
        // timeout.
        dealWithNotifyElse();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The base class dismisses only mDialog, so this dialog is dismissed and dropped here.
        if (mChargeStatusDialog != null) {
            mChargeStatusDialog.dismiss();
            mChargeStatusDialog = null;
        }
    }
}
