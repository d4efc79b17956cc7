/*
 * Runs one step of a stylus check: it inflates a shared layout, binds its views and sizes them for
 * the screen, then hands screen content and instruction logic to subclasses through abstract
 * hooks. A tap on the operate button calls the subclass onClick(). A 6-second response timer calls
 * notifyTimeout() when no reply arrives in time. A 3-second countdown, started once the step
 * passes, asks the host listener to move to the next fragment. The flags mIsDetectionPass,
 * mIsClickBtn and mIsLoading gate clicks, the power key and the countdown, and onDestroyView()
 * clears them along with both timers.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.listener.PenDetectionListenerInterface;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnFrameLayout;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnRelativeLayout;

/**
 * Subclasses supply notifyData for incoming stylus packets, initLayout for their texts and images,
 * onClick for the button action, fragmentPowerKeyDown for the power key, and
 * setRemoteDetectionName for the result key prefix.
 */
public abstract class PenDetectionBaseFragment extends Fragment implements View.OnClickListener {
    protected static final int PEN_FOUR = 4;
    protected static final int MAX_DIACHARGE_CURRENT = 0;
    protected static final int MIN_DIACHARGE_CURRENT = -12;
    protected static final int MAX_CHARGING_CURRENT = 268;
    protected static final int MIN_CHARGING_CURRENT = 0;
    protected static final int DRAW_MAX_DIACHARGE_CURRENT = -2;
    protected static final int ARRAY_INDEX_3 = 3;
    protected static final int ARRAY_INDEX_5 = 5;
    protected static final int ARRAY_INDEX_15 = 15;
    protected static final int ARRAY_INDEX_2 = 2;
    protected static final int ARRAY_INDEX_16 = 16;
    protected static final int ARRAY_INDEX_7 = 7;
    protected static final int ARRAY_INDEX_8 = 8;
    protected static final int ARRAY_INDEX_11 = 11;
    protected static final int PEN_TWENTY_EIGHT = 28;
    protected static final int PEN_TWENTY_NINE = 29;
    protected static final int PEN_SIX = 6;
    protected static final int PEN_EIGHT = 8;
    protected static final int PEN_ELEVEN = 11;
    protected static final int ARRAY_INDEX_12 = 12;
    protected static final int DEFAULT_CHARGING_CURRENT = 999;
    protected static final int ARRAY_INDEX_4 = 4;
    protected static final int PEN_THIRTEEN = 13;
    protected static final int PEN_FORTY_FOUR = 44;
    protected static final int PEN_TEWNTY_TWO = 22;
    private static final String TAG = "PenDetectionBaseFragment";
    /**
     * Time allowed for a stylus reply after startPenNotifyTimer(); when it runs out,
     * notifyTimeout() is called.
     */
    private static final long TIME_SIX_SECOND = 6000L;
    /**
     * Fraction of the screen's short side that setFrameWidthAndHeight uses for both width and
     * height.
     */
    private static final double VALUE_EIGHTY_PERCENT = 0.8;
    /**
     * 远程检测结果键后缀
     */
    private static final String REMOTE_INTERACTION = "_interaction";
    /**
     * 炫彩笔协议版本号
     */
    private static final String PEN_VERSION = "2";
    /**
     * Built once on the first showUnsupportDialog() call and then reused, so repeated calls never
     * stack dialogs.
     */
    private AlertDialog mPenNotSupportDialog;
    protected View mView;
    protected AlertDialog mDialog;
    protected TextView mTvOperate;
    protected TextView mTvRemark;
    protected ImageView mIvGuide;
    protected ScrollView mScrollView;
    protected HwButton mBtnOperate;
    protected HwButton mBtnIgnore;
    protected Context mContext;
    /**
     * Assigned in onAttach only when the host context implements the interface.
     */
    protected PenDetectionListenerInterface mPenDetectionListener;
    protected CountDownTimer mCountDownTimer;
    protected CountDownTimer mPenNotifyTimer;
    protected HwColumnLinearLayout mTipsHwLl;
    protected HwColumnLinearLayout mBtnLl;
    /**
     * Set true after the operate button is handled and false again by showUnsupportDialog and
     * onDestroyView; powerKeyDown acts only while it is true.
     */
    protected boolean mIsClickBtn = false;
    protected RelativeLayout mRlResult1;
    protected RelativeLayout mRlResult2;
    protected TextView mTvName1;
    protected TextView mTvName2;
    protected TextView mTvResult1;
    protected TextView mTvResult2;
    protected ImageView mIvResult1;
    protected ImageView mIvResult2;
    protected ProgressBar mProgressBarResult1;
    protected ProgressBar mProgressBarResult2;
    protected View mDivider;
    protected HwAdvancedCardView mCardView;
    protected HwAdvancedCardView mResultCardView;
    // 最近一次写给炫彩笔的指令
    protected byte[] mCurrentInstruction = null;
    protected HwColumnFrameLayout mDrawLineFl;

    /**
     * 远程检测项名称
     */
    protected String mRemoteDetectionName = "";

    // 画笔检测逻辑
    protected HwColumnFrameLayout mDrawFreeFl;
    protected HwColumnRelativeLayout mDrawFreeRl;
    protected HwColumnLinearLayout cvDrawLl;
    // 检测成功
    protected boolean mIsDetectionPass = false;
    // 检测结果是否在加载中
    protected boolean mIsLoading = false;
    protected BluetoothDevice mBluetoothDevice;

    public abstract void notifyData(byte[] data);

    public abstract void initLayout();

    public abstract void onClick();

    public abstract void fragmentPowerKeyDown();

    public abstract void setRemoteDetectionName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pen_common_layout, container, false);
        // The hosting activity serves as the context for dialogs and for the ColumnUtil and
        // ViewUtils sizing calls.
        mContext = getActivity();
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mIvGuide = view.findViewById(R.id.iv_pen_guide);
        mScrollView = view.findViewById(R.id.scrollView);
        mTvOperate = view.findViewById(R.id.tv_pen_opration);
        mTvRemark = view.findViewById(R.id.tv_pen_remark);
        mBtnOperate = view.findViewById(R.id.btn_operate);
        mBtnIgnore = view.findViewById(R.id.btn_ignore);
        mDrawLineFl = view.findViewById(R.id.ll_draw_line_view);
        mTipsHwLl = view.findViewById(R.id.hw_ll_tips);
        mCardView = view.findViewById(R.id.cv_draw_line);
        mResultCardView = view.findViewById(R.id.cv_draw_result);
        mRlResult1 = view.findViewById(R.id.ll_result1);
        mRlResult2 = view.findViewById(R.id.ll_result2);
        mTvName1 = view.findViewById(R.id.tv_name1);
        mTvName2 = view.findViewById(R.id.tv_name2);
        mTvResult1 = view.findViewById(R.id.tv_result1);
        mTvResult2 = view.findViewById(R.id.tv_result2);
        mIvResult1 = view.findViewById(R.id.iv_result1);
        mIvResult2 = view.findViewById(R.id.iv_result2);
        mDivider = view.findViewById(R.id.pen_divider);
        mProgressBarResult1 = view.findViewById(R.id.detect_progress_result1);
        mProgressBarResult2 = view.findViewById(R.id.detect_progress_result2);
        cvDrawLl = view.findViewById(R.id.cv_draw_Ll);
        mDrawFreeFl = view.findViewById(R.id.fl_draw_free);
        mDrawFreeRl = view.findViewById(R.id.rl_draw_free);
        mBtnLl = view.findViewById(R.id.btnLl);
        // Only the operate button gets this listener; the ignore button has no click handling
        // here.
        mBtnOperate.setOnClickListener(this);
        // initLayout runs after every view is bound so the subclass can use them. setColumnModify
        // runs after it so that sizing sees the visibility the subclass chose for the free-draw
        // area.
        initLayout();
        setColumnModify();
        setRemoteDetectionName();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes depend on orientation and short side, so they are reapplied after every
        // configuration change.
        setColumnModify();
    }

    /**
     * 设置列表自适应
     */
    private void setColumnModify() {
        setFrameWidthAndHeight(mIvGuide);
        ColumnUtil.getDisplayMetrics(mContext);
        ColumnUtil.setHwColumnLinearLayout(mContext, mBtnLl, false);
        ColumnUtil.setSingleButtonWidth(mBtnOperate);
        ColumnUtil.setSingleButtonWidth(mBtnIgnore);
        ColumnUtil.setHwColumnLinearLayout(mTipsHwLl, true);
        ColumnUtil.setHwColumnLinearLayout(mResultCardView, false);
        ColumnUtil.setHwColumnLinearLayout(mCardView, false);
        ColumnUtil.setHwColumnLinearLayout(cvDrawLl, false);
        ColumnUtil.setHwColumnListDividerLayout(mDivider, false);
        setColumnDrawFreeView();
    }

    /**
     * 画笔检测逻辑布局分栏设置
     */
    public void setColumnDrawFreeView() {
        //画笔检测自由绘制view
        if (mDrawFreeRl.getVisibility() != View.VISIBLE) {
            // A hidden free-draw area keeps its current layout params.
            return;
        }
        if (ViewUtils.isTabletLandscape(mContext)) {
            // In tablet landscape only the height is forced to the short side and the width is
            // left to the column layout. Otherwise the area becomes an 80% square like the guide
            // image.
            int size = ViewUtils.getTabletLandscapeShortSideNew(mContext);
            ViewGroup.LayoutParams layoutParams = mDrawFreeRl.getLayoutParams();
            layoutParams.height = size;
            mDrawFreeRl.setLayoutParams(layoutParams);
            ColumnUtil.setHwColumnLinearLayout(mDrawFreeRl, false);
        } else {
            setFrameWidthAndHeight(mDrawFreeRl);
        }
    }

    /**
     * 根据不同屏幕方向设置frame覆盖相应的边
     * 高宽一致取短边的80%
     *
     */
    public void setFrameWidthAndHeight(View frame) {
        if (frame == null) {
            // A null view is ignored, which covers views missing from the inflated layout.
            return;
        }
        int side;
        Context context = frame.getContext();
        if (ViewUtils.isTabletLandscape(context)) {
            side = ViewUtils.getTabletLandscapeShortSideNew(context);
            Log.i(TAG, "isTabletLandscape");
        } else {
            side = ViewUtils.getShortSide(context);
        }
        ViewGroup.LayoutParams layoutParams = frame.getLayoutParams();
        // Example: a short side of 1080 px gives (int)(1080 × 0.8) = 864, so the frame becomes 864
        // × 864; any fraction is truncated.
        int targetSide = (int) (side * VALUE_EIGHTY_PERCENT);
        layoutParams.width = targetSide;
        layoutParams.height = targetSide;
        frame.setLayoutParams(layoutParams);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PenDetectionListenerInterface) {
            mPenDetectionListener = (PenDetectionListenerInterface) context;
        }
    }

    /**
     * 3s倒计时，切换fragment
     */
    public void startCountDown() {
        // 要求检测成功前，无论重复几次执行，倒计时只执行一次
        if (mIsDetectionPass) {
            return;
        }
        cancelCountDownTimer();
        // Counts down 3000 ms with 1000 ms ticks. The ticks do nothing, and onFinish moves to the
        // next fragment.
        mCountDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Skips the fragment switch when the activity is gone or finishing.
                if (isActivityFinished()) {
                    return;
                }
                Log.i(TAG, "CountDownTimer-onFinish: ");
                countDownFinish();
            }
        };
        mCountDownTimer.start();
        // 检测成功后，无论重复几次执行，只执行一次
        mIsDetectionPass = true;
        // Stops any pending response timeout so notifyTimeout cannot fire after the step has
        // passed.
        cancelPenNotifyTimer();
    }

    /**
     * 开始监听炫彩笔响应，6s后未收到响应数据则超时
     */
    public void startPenNotifyTimer() {
        // 如果原来有倒计时，再次新建需要cancel旧的timer
        if (mPenNotifyTimer != null) {
            mPenNotifyTimer.cancel();
            mPenNotifyTimer = null;
        }
        mPenNotifyTimer = new CountDownTimer(TIME_SIX_SECOND, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (isActivityFinished()) {
                    return;
                }
                notifyTimeout();
            }
        };
        mPenNotifyTimer.start();
    }

    /**
     * 取消炫彩笔响应计时器
     */
    public void cancelPenNotifyTimer() {
        if (mPenNotifyTimer != null) {
            mPenNotifyTimer.cancel();
            mPenNotifyTimer = null;
        }
    }

    /**
     *  取消计时器
     */
    public void cancelCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * 切换fragment
     */
    public void countDownFinish() {
        mPenDetectionListener.replaceFragment();
    }

    /**
     * 当前页面power键按下
     */
    public void powerKeyDown() {
        // The power key counts only after the button has been pressed, before a pass, and while no
        // result is loading. The response timer is cancelled first so a timeout cannot run while
        // the subclass handles the key.
        if (!mIsDetectionPass && mIsClickBtn && !mIsLoading) {
            cancelPenNotifyTimer();
            fragmentPowerKeyDown();
        }
    }

    public void saveChargeCurrent(int chargeCurrent) {
        // With flag 1 the key is the remote name plus "_interaction", for example
        // "pen_charging_interaction" for the discharge step. Any other flag stores the value under
        // "pen_detection". The current is always saved as a decimal string.
        if (mPenDetectionListener.getDetecFlag() == 1) {
            DetectResultSaverFactory.getDetectResultSaver(mPenDetectionListener.getDetecFlag()).addExtraStr(mRemoteDetectionName + REMOTE_INTERACTION, String.valueOf(chargeCurrent));
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mPenDetectionListener.getDetecFlag()).addExtraStr("pen_detection", String.valueOf(chargeCurrent));
        }
    }

    /**
     * 板端不支持dialog
     */
    public void showUnsupportDialog() {
        // 不点击检测按钮
        mIsClickBtn = false;
        // 取消轮询事件
        cancelPenNotifyTimer();
        // An existing dialog is only shown again if it is hidden, and the method returns before
        // building another.
        if (!NullUtil.isNull(mPenNotSupportDialog)) {
            if (!mPenNotSupportDialog.isShowing()) {
                mPenNotSupportDialog.show();
            }
            return;
        }
        // The message is formatted with PEN_VERSION. The single button dismisses the dialog and
        // ends the whole detection with -1.
        mPenNotSupportDialog = new AlertDialog.Builder(mContext).setMessage(getString(R.string.pen_unsupport_dialog_msg, PEN_VERSION)).setNegativeButton(
                R.string.dt_mmi_knew, (dialog, which) -> {
                    mPenNotSupportDialog.dismiss();
                    // 以-1结束检测
                    mPenDetectionListener.completeDetection(-1);
                }).create();
        mPenNotSupportDialog.show();
    }

    /**
     * 触屏事件
     *
     * @param event 触屏事件
     */
    public void onTouchEvent(MotionEvent event) {
        // The default only logs; subclasses can override it to react to touches.
        Log.i(TAG, "onTouchEvent");
    }

    /**
     * 炫彩笔响应超时
     */
    public void notifyTimeout() {
        // The default only logs; subclasses override it to handle a missing stylus reply.
        Log.i(TAG, "PenNotifyTimer-onFinish: ");
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored after a pass or while a result is loading. Otherwise a pending
        // countdown is cancelled before the subclass acts, and the click is then recorded so that
        // powerKeyDown is enabled.
        if (!mIsDetectionPass && !mIsLoading) {
            cancelCountDownTimer();
            onClick();
            mIsClickBtn = true;
            mIsDetectionPass = false;
        }
    }

    public String getRemoteDetectionName() {
        return mRemoteDetectionName;
    }

    public void setBluetoothDevice(BluetoothDevice bd) {
        this.mBluetoothDevice = bd;
    }

    private boolean isActivityFinished() {
        Activity activity = getActivity();
        // A missing activity counts as finished, so timer callbacks after detach do nothing.
        return activity == null || activity.isFinishing();
    }

    /**
     * Hides the result rows, progress bars, free-draw area and button row and clears the row
     * texts, so a recreated view does not show the previous result.
     */
    private void refreshResultLayout() {
        mDivider.setVisibility(View.GONE);
        mRlResult1.setVisibility(View.GONE);
        mRlResult2.setVisibility(View.GONE);
        mBtnIgnore.setVisibility(View.GONE);
        mProgressBarResult1.setVisibility(View.GONE);
        mProgressBarResult2.setVisibility(View.GONE);
        mDrawFreeRl.setVisibility(View.GONE);
        mBtnLl.setVisibility(View.GONE);
        mTvName1.setText("");
        mTvName2.setText("");
        mTvResult1.setText("");
        mTvResult2.setText("");
        mIvResult2.setImageDrawable(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshResultLayout();
        // 切换测试项时停止倒计时
        cancelCountDownTimer();
        cancelPenNotifyTimer();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // Reset so the step starts again from the unclicked, not-passed state, with no remembered
        // instruction.
        mIsDetectionPass = false;
        mIsClickBtn = false;
        mCurrentInstruction = null;
        mRemoteDetectionName = "";
    }
}
