/*
 * Drives a detection fragment through numbered states and reports the outcome to a listener.
 * onAttach stores a transaction id in shared preferences, onCreate counts the items, creates the
 * handler and seeds the init state, and onViewCreated applies that state. The first onResume then
 * posts a delayed start. Each setState call runs a routine for that state, which calls the
 * subclass hooks; in remote or side mode a terminal state either restarts for the next item or
 * closes the activity. onDetectFinish publishes the last recorded status once per run.
 */
package com.huawei.diagnosis.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.diagnosis.pluginsdk.DetectResultListener;
import com.huawei.diagnosis.pluginsdk.DetectionResult;
import com.huawei.diagnosis.pluginsdk.IFragmentState;
import com.huawei.diagnosis.ui.activity.DetectBaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;

/**
 * Base abstract class of the test class in combine pattern
 * <p>
 * Transaction id and fault code will be stored in this class.
 * Fragments of combine pattern need to extend this class.
 * </p>
 *
 */
public abstract class CombineBaseFragment extends Fragment implements IFragmentState {
    /**
     * COUNT_FAULT
     */
    public static final String COUNT_FAULT = "count_fault";

    /**
     * TRANSACTION_ID
     */
    public static final String TRANSACTION_ID = "transaction_id";

    /**
     * DETECT_STATE_UNDETECT
     */
    protected static final int DETECT_STATE_UNDETECT = -1;

    /**
     * Start detect
     */
    protected static final int DETECT_START = 0;

    private static final String TAG = "CombineBaseFragment";

    /**
     * Delay in milliseconds before the first-resume start message is handled.
     */
    private static final int DETECT_START_DELAY_TIME = 200;

    /**
     * 当前的状态
     */
    protected int mState;

    /**
     * 故障码
     */
    protected String mFaultCode = "";

    /**
     * 检测模式标志
     */
    protected int mDetectFlag;

    /**
     * 检测结果
     */
    protected DetectionResult mDetectionResult = new DetectionResult();

    /**
     * 上下文对象Context
     */
    protected Context mContext;

    /**
     * detect result listener
     */
    private DetectResultListener mDetectResultListener;
    /**
     * Created in initData, and onResume posts through it, so onCreate must run before the first
     * resume.
     */
    private StateHandler mDetectStateHandler;

    /**
     * init state, default is 0
     */
    private int mInitState = 0;
    /**
     * 是否首次onResume
     */
    private boolean mIsFirstResume = true;
    /**
     * 检测结果状态
     */
    private int mDetectResultStatus = -1;

    /**
     * item module
     */
    protected String mModule;

    /**
     * Detect number read in onAttach, or null when none is available; it is sent with every
     * published result.
     */
    private String mTransactionid;

    /**
     * 检测项数量
     */
    protected int mDetectSize;

    /**
     * 剩余检测项数量
     */
    protected int mRemainderCount;

    /**
     * Lets onDetectFinish publish only once per run; it is cleared when the state returns to
     * ready.
     */
    private boolean mIsDetectFinished = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Must be set before saveTransactionId, which reads mContext to open the preferences.
        mContext = context;
        mTransactionid = Utils.getDetectNumber(0).orElse(null);
        // Written to the count_fault preferences so that CommonStyleBaseFragment.startRepair can
        // read it back as the checkId.
        saveTransactionId(TRANSACTION_ID, mTransactionid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initDdtResultSaver();

        // getInitState returns mInitState unless a subclass overrides it, so this line only
        // changes the state for such overrides. The value is applied later, in onViewCreated.
        setInitState(getInitState());
    }

    /**
     * init data
     */
    protected void initData() {
        mDetectStateHandler = new StateHandler();

        // The remainder starts at the full item count, and isNextTestItem decrements it once for
        // each terminal state.
        mDetectSize = getDetectItemList();
        mRemainderCount = mDetectSize;

        // multiple test items, set the real number
        Activity activity = getActivity();
        if (activity instanceof DetectBaseActivity) {
            DetectBaseActivity firstActivity = (DetectBaseActivity) activity;
            firstActivity.setTotalDetectSize(mDetectSize);
        }
    }

    /**
     * get init state
     *
     * @return int
     */
    protected int getInitState() {
        return mInitState;
    }

    /**
     * whether it is a single detect item
     *
     * @return boolean
     */
    protected boolean isSingleDetectItem() {
        // True when the fragment is not in side mode (flag 2), or when at most one item is
        // configured.
        return !isSideDetect() || mDetectSize <= 1;
    }

    /**
     * 是否立即开始测试
     *
     * @return boolean
     */
    protected boolean isStartImmediately() {
        // Init state 1 is DETECT_STATE_DOING, so detection starts without waiting for a tap.
        return mInitState == 1;
    }

    /**
     * set init state
     *
     * @param initState : init state
     */
    @Override
    public void setInitState(int initState) {
        mInitState = initState;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This is the first state transition; with init state 1 it already starts detection before
        // the resume-time message arrives.
        setState(mInitState);
    }

    /**
     * 设置当前检测的状态
     *
     * @param state 当前状态
     */
    protected void setState(int state) {
        mState = state;
        onStateChanged();
    }

    /**
     * mState change
     */
    protected void onStateChanged() {
        Log.i(TAG, "onStateChanged. mState: " + mState);
        // Case values match DetectConstants.DETECT_STATE_*. Any other value, such as RESULT_CANCEL
        // (-3), leaves mState set but triggers nothing.
        switch (mState) {
            case -2:
                setDetectStateForceFail();
                break;

            case -1:
                setDetectStateUnDetect();
                break;

            case 0:
                setDetectStateReady();
                break;

            case 1:
                setDetectStateDoing();
                break;

            case 2:
                setDetectStateSuccess();
                break;

            case 3:
                setDetectStateFail();
                break;

            default:
        }
    }

    /**
     * set detect status ready
     */
    private void setDetectStateReady() {
        mIsDetectFinished = false;
        onDetectReady();
    }

    /**
     * set detect status doing
     */
    private void setDetectStateDoing() {
        onDetectDoing();
        // The view hook runs first, so the UI shows the running state before the subclass starts
        // its work.
        startDetect();
    }

    /**
     * set detect status success
     */
    private void setDetectStateSuccess() {
        // Recorded for a later onDetectFinish call, which publishes it.
        mDetectResultStatus = 2;
        onDetectSucc();
        stopDetect();
        saveDdtResultSaver();
        // Only remote (flag 1) and side (flag 2) modes move on to the next item or close; in other
        // modes the fragment stays on the result.
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }

    /**
     * set detect status fail
     */
    private void setDetectStateFail() {
        mDetectResultStatus = 3;
        onDetectFail();
        stopDetect();
        saveDdtResultSaver();
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }

    /**
     * set detect status undetect
     */
    private void setDetectStateUnDetect() {
        mDetectResultStatus = -1;
        stopDetect();
        saveDdtResultSaver();
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }

    /**
     * set detect status force fail
     */
    private void setDetectStateForceFail() {
        // Uses the same status 3 as an ordinary failure but skips the onDetectFail hook, so the
        // view shows no fail result.
        mDetectResultStatus = 3;
        stopDetect();
        saveDdtResultSaver();
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }

    @Override
    public void setDetectResultListener(DetectResultListener listener) {
        mDetectResultListener = listener;
    }

    /**
     * fragment detect finished.
     */
    protected void onDetectFinish() {
        // The flag is raised even when no listener is set, because publishResult checks for the
        // listener only after this point.
        if (!mIsDetectFinished) {
            mIsDetectFinished = true;
            publishResult(mDetectResultStatus);
        }
    }

    /**
     * publish detect result
     *
     * @param result : result status
     */
    private void publishResult(int result) {
        if (mDetectResultListener != null) {
            // The subclass hook runs before the status is set, so any status it writes is
            // overwritten with the result code.
            onPublishResult(mDetectionResult);
            mDetectionResult.setStatus(String.valueOf(result));
            mDetectResultListener.onDetectFragmentResult(mModule, mDetectionResult, mTransactionid);
        }
    }

    /**
     * module setter method
     *
     * @param module : fragment constant module
     */
    protected void setModule(String module) {
        mModule = module;
    }

    /**
     * set detect flag
     *
     * @param mode : detect flag
     */
    public void setDetectFlag(int mode) {
        mDetectFlag = mode;
    }

    /**
     * 结束当前检测项，继续下一项或关闭界面
     */
    private void finishTestItem() {
        // Restarting calls setState again from inside a terminal-state routine. Example with 3
        // items in side mode and init state 1: the first two terminal states leave 2 and then 1
        // item and restart, and the third leaves 0 and finishes the activity.
        if (isNextTestItem()) {
            if (isStartImmediately()) {
                setState(1);
            }
        } else if (isSideDetect()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * 是否还有下一检测项
     *
     * @return boolean
     */
    private boolean isNextTestItem() {
        Log.i(TAG, "current itemcount is " + mRemainderCount);
        // The pre-decrement uses up one item per call, so call it only once per finished item; the
        // log shows the count before the decrement.
        return --mRemainderCount > 0;
    }

    /**
     * 是否侧端检测
     *
     * @return boolean
     */
    protected boolean isSideDetect() {
        return mDetectFlag == 2;
    }

    /**
     * 是否远程或侧端检测
     *
     * @return boolean
     */
    private boolean isRemoteOrSideDetect() {
        return mDetectFlag == 1 || mDetectFlag == 2;
    }

    /**
     * save transaction id into sharedPreferences
     *
     * @param key        : key
     * @param faultCount : id
     */
    public void saveTransactionId(String key, String faultCount) {
        SharedPreferences settings = mContext.getSharedPreferences(COUNT_FAULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, faultCount);
        // commit writes synchronously, so the id is stored before this method returns.
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        PhoneInfoUtils.setTermsStatus(true);
        Log.i(TAG, "combine base activity onResume");
        if (isSideDetect()) {
            SystemPropertiesEx.set("sys.config.mmitest", "true");
        }

        // Only the first resume schedules the start; later resumes after a pause do not restart
        // detection.
        if (mIsFirstResume) {
            mIsFirstResume = false;

            mDetectStateHandler.sendEmptyMessageDelayed(DETECT_START, DETECT_START_DELAY_TIME);
        }
    }

    /**
     * 状态处理，用于侧端检测的延迟启动
     */
    private class StateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The mState != 1 check stops a second run from starting when onViewCreated has
            // already entered state 1.
            if (msg.what == DETECT_START && isSideDetect() && isStartImmediately() && mState != 1) {
                setState(1);
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public abstract int getContentMinHeight(Context context);

    /**
     * 获取检测项数量
     *
     * @return 检测项数量
     */
    protected abstract int getDetectItemList();

    /**
     * 初始化结果保存器
     */
    protected abstract void initDdtResultSaver();

    /**
     * 开始测试
     */
    protected abstract void startDetect();

    /**
     * 停止测试
     */
    protected abstract void stopDetect();

    /**
     * 保存结果
     */
    protected abstract void saveDdtResultSaver();

    /**
     * 成功
     */
    protected void onDetectSucc() {
    }

    /**
     * 失败
     */
    protected void onDetectFail() {
    }

    /**
     * 准备
     */
    protected void onDetectReady() {
    }

    /**
     * 运行
     */
    protected void onDetectDoing() {
    }

    /**
     * callback listener
     *
     * @param detectionResult : result
     */
    protected void onPublishResult(DetectionResult detectionResult) {
    }
}
