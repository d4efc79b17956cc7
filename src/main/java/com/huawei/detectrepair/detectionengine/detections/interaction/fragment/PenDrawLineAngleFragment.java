/*
 * Checks pen tilt and charge current while the user draws a line. DrawLineView reports down, angle
 * changes and up through PenDrawLineListener; onDown resets all state and, after 100 ms, asks the
 * pen for its charge current, whose reply comes back through notifyData. The angle passes when its
 * floored value lies within 15 to 85 degrees inclusive and the current when it lies within -12 to
 * -2. Only when both pass and the pen is up does the countdown start, and countDownFinish then
 * saves both results. The power-key dialog saves whatever results are held at that moment and
 * leaves.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DrawLineView;
import com.huawei.detectrepair.detectionengine.listener.PenDrawLineListener;
import com.huawei.detectrepair.detectionengine.utils.StylusPenUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.math.BigDecimal;
import java.util.Arrays;

public class PenDrawLineAngleFragment extends PenDetectionBaseFragment
        implements PenDrawLineListener {
    private static final String TAG = "PenDrawLineAngleFragment";

    private static final long DELAY_TIME_ONE_HUNDRED_MILLISECOUND = 100;
    private static final int MARGIN_START = 24;
    private static final double MIN_PASS_ANGLE = 15;
    private static final double MAX_PASS_ANGLE = 85;
    private static final double ANGLE_NINETY = 90;
    /**
     * Inserted into the operate text shown to the user.
     */
    private static final String GUIDE_TIPS_ANGLE = "30";

    private TextView mTvDrawLine;
    private DrawLineView mDrawLineView;
    private double mAngle = 0;
    /**
     * Set by onAngleChanged and read by dealWithCurrent, onUp and dealWithResult.
     */
    private boolean mAngleDtResult = false;
    /**
     * Set only in onUp and cleared in onDown, so the countdown cannot start while the pen is still
     * on the screen.
     */
    private boolean mIsPenUp = false;
    /**
     * 999 lies outside the passing range, so it marks that no reading has arrived yet; onUp tests
     * for it, and dealWithResult saves a current failure while it is held.
     */
    private int mChargeCurrent = 999;
    @Override
    public void initLayout() {
        mIsClickBtn = true;
        mBtnLl.setVisibility(View.GONE);
        mTvOperate.setText(getString(R.string.pen_draw_line_angle_operate, GUIDE_TIPS_ANGLE));
        mTvRemark.setText(R.string.pen_draw_line_angle_remark);
        mIvGuide.setImageResource(R.drawable.ic_pen_draw_angle);
        initDrawLineView();
        mTvResult2.setText(R.string.pen_draw_no_value);
        mTvName2.setText(R.string.pen_draw_current);
        mTvName1.setText(R.string.pen_draw_angle);
        mTvResult1.setText(R.string.pen_draw_no_value);
        mDivider.setVisibility(View.VISIBLE);
        mRlResult1.setVisibility(View.VISIBLE);
        mRlResult2.setVisibility(View.VISIBLE);
        mResultCardView.setVisibility(View.VISIBLE);
    }

    private void initDrawLineView() {
        mDrawLineView = new DrawLineView(mContext, true);
        mDrawLineView.setDrawLineListener(this);
        // The drawing view is added before the hint text, so in the FrameLayout the text is drawn
        // on top of it.
        mDrawLineFl.addView(mDrawLineView);
        mTvDrawLine = new TextView(mContext);
        mTvDrawLine.setText(R.string.pen_draw_line_angle_tip);
        mTvDrawLine.setTextAppearance(R.style.pen_regular_text);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // 24 dp is converted to pixels once and used as the margin on all four sides.
        int dip2px = Utils.dip2px(mContext, MARGIN_START);
        layoutParams.setMargins(dip2px, dip2px, dip2px, dip2px);
        mTvDrawLine.setLayoutParams(layoutParams);
        mDrawLineFl.addView(mTvDrawLine);
        // The card holding the drawing area is shown here and hidden again in onDetach.
        mCardView.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyData(byte[] curValue) {
        // A null or short frame still ends the wait: the icon is updated from the last held
        // current, and both results are saved even with no valid reading (999 saves a current
        // failure).
        if (curValue == null || curValue.length < 5) {
            Log.e(TAG, "notifyData length is unavailable");
            dealWithCurrent();
            dealWithResult();
            mIsLoading = false;
            return;
        }

        // Only 0x2C frames with second byte 0x16, a third byte other than 0x7F and at least six
        // bytes carry a current; bytes 5 and 4 are combined by convertByteToInt.
        if (curValue[0] == 0x2C && curValue[2] != 0x7F && curValue[1] == 0x16
                && curValue.length > 5) {
            mChargeCurrent = StylusPenUtil.convertByteToInt(curValue[5], curValue[4]);
            dealWithCurrent();
            Log.i(TAG, "notifyData current = " + mChargeCurrent);
        } else if (Arrays.equals(mCurrentInstruction, StylusPenUtil.DATA_CHARGE_CURRENT)) {
            Log.i(TAG, "notifyData else");
            dealWithCurrent();
            dealWithResult();
        }
        // Loading is cleared whichever branch ran.
        mIsLoading = false;
    }

    /**
     * Swaps the progress bar for the result icon and stops the reply timer. Example: after the pen
     * is up with a passing angle, a reading of -5 shows the normal icon, starts the countdown and
     * saves the current; a reading of -1 shows the faulty icon.
     */
    private void dealWithCurrent() {
        mTvResult2.setVisibility(View.GONE);
        mIvResult2.setVisibility(View.VISIBLE);
        mProgressBarResult2.setVisibility(View.GONE);
        cancelPenNotifyTimer();
        //电流范围在-12mA~-2mA
        if (mChargeCurrent >= -12 && mChargeCurrent <= -2) {
            mIvResult2.setImageResource(R.drawable.detect_result_ic_normal);
            if (mIsPenUp && mAngleDtResult) {
                startCountDown();
                saveChargeCurrent(mChargeCurrent);
            }
        } else {
            //电流超出判定范围
            mIvResult2.setImageResource(R.drawable.detect_result_ic_faulty);
        }
    }

    /**
     * The dialog is built once. Yes saves both results and the current as they stand, then
     * replaces the fragment; No only dismisses it.
     */
    @Override
    public void fragmentPowerKeyDown() {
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
                                dealWithResult();
                               saveChargeCurrent(mChargeCurrent);
                               mPenDetectionListener.replaceFragment();
                            })
                    .setNeutralButton(R.string.dt_mmi_manual_no,
                            (dialog, which) -> mDialog.dismiss()).create();
            mDialog.show();
        }
    }

    @Override
    public void onClick() {
        StylusPenUtil.writeData(StylusPenUtil.DATA_CHARGE_CURRENT);
        // Recorded so that notifyData's else branch can recognise a reply to this request.
        mCurrentInstruction = StylusPenUtil.DATA_CHARGE_CURRENT;
        showLoadingView();
        // The timer makes notifyTimeout fire if the pen does not answer.
        startPenNotifyTimer();
    }

    private void showLoadingView() {
        mIsLoading = true;
        mTvResult2.setVisibility(View.GONE);
        mIvResult2.setVisibility(View.GONE);
        mProgressBarResult2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAngleChanged(double angle) {
        // The reported angle is in radians; it is turned into degrees, taken from 90 and floored.
        // Example: 0.5 rad is about 28.65 degrees, 90 minus that is about 61.35, floored to 61,
        // which passes; 0 rad gives 90, which fails.
        mAngle = Math.floor(ANGLE_NINETY - Math.toDegrees(angle));
        // The comparisons include both ends, so 15 and 85 pass while 14 and 86 fail.
        BigDecimal angleB = new BigDecimal(mAngle);
        BigDecimal minAngle = new BigDecimal(MIN_PASS_ANGLE);
        BigDecimal maxAngle = new BigDecimal(MAX_PASS_ANGLE);
        boolean isGreaterThanMin = minAngle.compareTo(angleB) <= 0;
        boolean isLessThanMax = maxAngle.compareTo(angleB) >= 0;
        if (isGreaterThanMin && isLessThanMax) {
            mAngleDtResult = true;
            mTvResult1.setTextColor(getResources().getColor(R.color.emui_color_4, null));
        } else {
            mAngleDtResult = false;
            mTvResult1.setTextColor(getResources().getColor(R.color.emui_badge_red, null));
        }
        mTvResult1.setText(getString(R.string.pen_detection_angle, (int) Math.floor(mAngle)));
    }

    @Override
    public void onDown() {
        // After a pass, new strokes are ignored so the result cannot be reset.
        if (mIsDetectionPass) {
            return;
        }
        mAngle = 0;
        mAngleDtResult = false;
        mIsPenUp = false;
        mChargeCurrent = 999;
        mIsDetectionPass = false;
        mIsClickBtn = true;
        // A countdown started by an earlier stroke is cancelled, so every new stroke must pass
        // again on its own.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        cancelPenNotifyTimer();
        // The hint text is removed on the first stroke only.
        if (mTvDrawLine != null) {
            mDrawLineFl.removeView(mTvDrawLine);
            mTvDrawLine = null;
        }
        if (!NullUtil.isNull(mScrollView)) {
            // The parent scroll view stops intercepting touches so the stroke is not taken as a
            // scroll; onUp hands them back.
            mScrollView.requestDisallowInterceptTouchEvent(true);
        }
        try {
            // The current is requested 100 ms after the pen touches down, through onClick.
            Thread.sleep(DELAY_TIME_ONE_HUNDRED_MILLISECOUND);
            onClick();
        } catch (InterruptedException e) {
            Log.e(TAG, "interrupt");
        }
    }

    @Override
    public void onUp() {
        Log.i(TAG, "pen action up");
        // The current display is refreshed only once a reading has arrived, before the pen counts
        // as up, so the countdown and save below run once.
        if (mChargeCurrent != 999) {
            dealWithCurrent();
        }
        mIsPenUp = true;
        // Covers a reading that arrived before the pen lifted; if the reading arrives later,
        // dealWithCurrent starts the countdown instead.
        if (mChargeCurrent >= -12 && mChargeCurrent <= -2
                && mAngleDtResult) {
            startCountDown();
            saveChargeCurrent(mChargeCurrent);
        }
        if (!NullUtil.isNull(mScrollView)) {
            mScrollView.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void countDownFinish() {
        // Both results are saved before the base class finishes the countdown.
        dealWithResult();
        Log.i(TAG, "draw angle pass");
        super.countDownFinish();
    }

    @Override
    public void notifyTimeout() {
        if (mIsDetectionPass) {
            return;
        }
        // A timeout updates the icon from the held value but saves no results here.
        mIsLoading = false;
        dealWithCurrent();
    }

    /**
     * Each result is saved under its own code pair as 0 for a pass or 1 for a failure, using the
     * values held when this is called.
     */
    private void dealWithResult() {
        if (mAngleDtResult) {
            mPenDetectionListener.saveDdtResultSaver("850001005", "550001005",
                    0);
        } else {
            mPenDetectionListener
                    .saveDdtResultSaver("850001005", "550001005",
                            1);
        }
        //电流范围在-12mA~-2mA
        if (mChargeCurrent >= -12 && mChargeCurrent <= -2) {
            mPenDetectionListener
                    .saveDdtResultSaver("850001006", "550001006",
                            0);
        } else {
            //电流超出判定范围
            mPenDetectionListener
                    .saveDdtResultSaver("850001006", "550001006",
                            1);
        }
    }

    @Override
    public void setRemoteDetectionName() {
        mRemoteDetectionName = "pen_front";
    }

    @Override
    public void onDetach() {
        // Hides the card that initDrawLineView made visible.
        super.onDetach();
        mCardView.setVisibility(View.GONE);
    }
}
