/*
 * Runs a free-writing check that uses no pen data: a DrawLineView in mDrawFreeFl lets the user
 * write, and the user then judges the result. The first touch removes the hint text, and the
 * parent scroll view is kept from intercepting touches while the pen is down. The complete button
 * opens a dialog where Faulty saves 1 and No fault saves 0 under the same code pair, and both
 * choices replace the fragment. Pen frames, angle changes and the power key are only logged.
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
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * PenWriteDetectionFragment
 */
public class PenWriteDetectionFragment extends PenDetectionBaseFragment
        implements PenDrawLineListener {
    private static final String TAG = "PenWriteDetectionFragment";

    private static final int MARGIN_START = 24;

    private TextView mTvDrawLine;
    private DrawLineView mDrawLineView;

    @Override
    public void initLayout() {
        // The guide image is hidden so the writing area takes its place.
        mIvGuide.setVisibility(View.GONE);
        initDrawLineView();
        mBtnOperate.setText(R.string.pen_complete_btn);
        mTvOperate.setText(R.string.pen_write_operate);
    }

    private void initDrawLineView() {
        mDrawLineView = new DrawLineView(mContext, false);
        mDrawLineView.setDrawLineListener(this);
        mDrawFreeFl.addView(mDrawLineView);
        mTvDrawLine = new TextView(mContext);
        mTvDrawLine.setText(R.string.pen_write_tv_tips);
        mTvDrawLine.setTextAppearance(R.style.pen_regular_text);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        int dip2px = Utils.dip2px(mContext, MARGIN_START);
        layoutParams.setMargins(dip2px, dip2px, dip2px, dip2px);
        mTvDrawLine.setLayoutParams(layoutParams);
        mDrawFreeFl.addView(mTvDrawLine);
        // Shows the container that holds the writing view and its hint.
        mDrawFreeRl.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyData(byte[] curValue) {
        // Pen frames carry nothing this check needs, so they are only logged.
        Log.i(TAG, "notifyData");
    }

    @Override
    public void onClick() {
        // The complete button goes straight to the user's verdict; no measured value is involved.
        showDialog();
    }


    /**
     * The dialog is built on first use and reused; both buttons dismiss it, save a result and
     * replace the fragment.
     */
    private void showDialog() {
        if (!NullUtil.isNull(mDialog)) {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        } else {
            mDialog = new AlertDialog.Builder(mContext)
                    .setMessage(R.string.pen_write_dialog_msg)
                    .setNegativeButton(R.string.pen_write_dialog_Faulty, (dialog, which) -> {
                        mDialog.dismiss();
                        mPenDetectionListener.saveDdtResultSaver("850001010",
                                "550001010", 1);
                        mPenDetectionListener.replaceFragment();
                    }).setNeutralButton(R.string.pen_write_dialog_no_fault, (dialog, which) -> {
                mDialog.dismiss();
                mPenDetectionListener.saveDdtResultSaver("850001010",
                        "550001010", 0);
                mPenDetectionListener.replaceFragment();
            }).create();
            mDialog.show();
        }
    }

    @Override
    public void fragmentPowerKeyDown() {
        Log.i(TAG, "powerKeyDown");
    }

    @Override
    public void onAngleChanged(double angle) {
        Log.i(TAG, "angle");
    }

    @Override
    public void onDown() {
        Log.i(TAG, "onDown");
        // The hint is removed on the first stroke only.
        if (mTvDrawLine != null) {
            mDrawFreeFl.removeView(mTvDrawLine);
            mTvDrawLine = null;
        }
        if (!NullUtil.isNull(mScrollView)) {
            // Stops the parent from treating the stroke as a scroll; onUp hands touches back.
            mScrollView.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void setRemoteDetectionName() {
        mRemoteDetectionName = "pen_write";
    }

    @Override
    public void onUp() {
        Log.i(TAG, "onUp");
        if (!NullUtil.isNull(mScrollView)) {
            mScrollView.requestDisallowInterceptTouchEvent(false);
        }
        // Set once a stroke has ended.
        mIsClickBtn = true;
    }
}
