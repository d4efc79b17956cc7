/*
 * A base fragment that runs one detection as a small integer state machine. setState stores the
 * state, and onStateChanged dispatches it to private handlers that call the subclass hooks (view
 * callbacks, startDetect, stopDetect, saveDdtResultSaver) in a fixed order. On attach it gets a
 * transaction id and writes it to shared preferences. On the first resume a weakly referenced
 * handler posts a delayed start that moves side detection straight into state 1. In remote or side
 * mode, each terminal state counts down the remaining items and then either restarts detection or
 * finishes the side-detect activity, while onDetectFinish publishes one ResultRecord per ready
 * cycle to the listener.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.detections.interaction.DetectBaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectResultListener;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.lang.ref.WeakReference;

/**
 * base class of fragment
 */
public abstract class CombineBaseFragment extends Fragment {
    /**
     * transaction id key
     */
    public static final String TRANSACTION_ID = "transaction_id";

    /**
     * shared preferences name holding the transaction id
     */
    public static final String COUNT_FAULT = "count_fault";

    /**
     * -1 not detect state indicator
     */
    protected static final int DETECT_STATE_UNDETECT = -1;

    /**
     * 0 start detect
     */
    protected static final int DETECT_START = 0;

    private static final String TAG = "CombineBaseFragment";

    /**
     * Delay in milliseconds before the first-resume start message is handled.
     */
    private static final int DETECT_START_DELAY_TIME = 200;

    /**
     * Receives the published ResultRecord; while it is null, publishResult builds and sends
     * nothing.
     */
    private DetectResultListener mDetectResultListener;

    protected Context mContext;

    /**
     * detect module name
     */
    protected String mModule;

    /**
     * fault code passed to the repair service
     */
    protected String mFaultCode = "";

    /**
     * state of fragment, to know the state of detection
     */
    protected int mState;

    /**
     * size of detect item size
     */
    protected int mDetectSize;

    /**
     * Items still to run: it starts at mDetectSize and is decremented once per finished item in
     * remote or side mode.
     */
    protected int mRemainderCount;

    /**
     * initial state of detection
     */
    private int mInitState = DETECT_START;

    /**
     * Ensures the delayed start message is posted only on the first onResume, not when the
     * fragment resumes again.
     */
    private boolean mIsFirstResume = true;

    /**
     * detect flag, 1: remote detect, 2: side detect
     */
    protected int mDetectFlag;

    /**
     * Set from Utils.getDetectNumber(0), or null when that Optional is empty; it is stored in
     * preferences and sent with every published result.
     */
    private String mTransactionId;

    /**
     * Status handed to publishResult; the terminal handlers set it to 2, 3, 5 or -1, and it starts
     * at -1 so a finish before any result reports undetected.
     */
    private int mDetectResultStatus = DETECT_STATE_UNDETECT;

    /**
     * indicator of detect result
     */
    private boolean mIsDetectFinished = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mTransactionId = Utils.getDetectNumber(0).orElse(null);
        // mContext must already be assigned, because saveTransactionId opens the preferences
        // through it.
        saveTransactionId(TRANSACTION_ID, mTransactionId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs first so the handler and mDetectSize exist; then
        // setInitState(getInitState()) lets a subclass override getInitState to force the initial
        // state.
        initData();
        initDdtResultSaver();
        setInitState(getInitState());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The initial state is applied only once the view exists, so view hooks such as
        // onDetectReady can update it.
        setState(mInitState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set true while visible and reset in onPause.
        PhoneInfoUtils.setTermsStatus(true);
        Log.i(TAG, "combine base activity onResume");
        if (isSideDetect()) {
            SystemPropertiesEx.set("sys.config.mmitest", "true");
        }
        if (mIsFirstResume) {
            mIsFirstResume = false;
            // The handler acts on this message only for side detection whose initial state is 1;
            // otherwise it is ignored.
            mDetectStateHandler.sendEmptyMessageDelayed(DETECT_START, DETECT_START_DELAY_TIME);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PhoneInfoUtils.setTermsStatus(false);
    }

    /**
     * initialize data
     */
    protected void initData() {
        // The handler is created here, in onCreate, because onResume posts to it and would fail if
        // it were still null.
        mDetectStateHandler = new StateHandler(this);
        mDetectSize = getDetectItemList();
        mRemainderCount = mDetectSize;
        Activity activity = getActivity();
        // Only a hosting DetectBaseActivity is told the total item count.
        if (activity instanceof DetectBaseActivity) {
            ((DetectBaseActivity) activity).setTotalDetectSize(mDetectSize);
        }
    }

    /**
     * initialize result saver
     */
    protected abstract void initDdtResultSaver();

    /**
     * Returns a count of detection items, not a list; it becomes mDetectSize and the starting
     * remainder.
     */
    protected abstract int getDetectItemList();

    protected int getInitState() {
        return mInitState;
    }

    protected boolean isSingleDetectItem() {
        // True unless this is side detection with more than one item.
        return !isSideDetect() || mDetectSize <= 1;
    }

    protected boolean isStartImmediately() {
        // Detection auto-starts only when the initial state is 1 (doing); both the start handler
        // and finishTestItem check this before chaining the next run.
        return mInitState == 1;
    }

    /**
     * set detect start state
     *
     * @param initState init state of detect
     */
    public void setInitState(int initState) {
        // Only later uses see the new value; onViewCreated reads mInitState when it applies the
        // first state.
        mInitState = initState;
    }

    protected abstract void saveDdtResultSaver();

    /**
     * Dispatches even when the state is unchanged, so setting the same state again reruns its
     * handler.
     */
    protected void setState(int state) {
        mState = state;
        onStateChanged();
    }

    protected void onStateChanged() {
        Log.i(TAG, "onStateChanged. mState: " + mState);
        // State codes: 0 ready, 1 doing, 2 success, 3 fail, 5 unsupported, -1 undetected, -2
        // forced fail; any other value, such as 4, is only logged.
        switch (mState) {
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
            case 5:
                setDetectStateUnSupport();
                break;
            case -1:
                setDetectStateUnDetect();
                break;
            case -2:
                setDetectStateForceFail();
                break;
            default:
                break;
        }
    }

    private StateHandler mDetectStateHandler;

    /**
     * handle detect start msg
     */
    private static class StateHandler extends Handler {
        /**
         * Weak reference so a pending delayed message does not keep the fragment alive; a message
         * arriving after collection is dropped.
         */
        private WeakReference<CombineBaseFragment> mFragment;

        StateHandler(CombineBaseFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CombineBaseFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            if (msg.what == DETECT_START) {
                // for side detect, auto detect when start
                if (fragment.isSideDetect() && fragment.isStartImmediately() && fragment.mState != 1) {
                    fragment.setState(1);
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * get min height of content view
     *
     * @param context input context
     * @return min content view height
     */
    public abstract int getContentMinHeight(Context context);

    // abstract method need to be overriden in child class
    protected abstract void startDetect();

    protected abstract void stopDetect();

    private void setDetectStateReady() {
        // Clearing the flag lets the next onDetectFinish publish again, so a retry from ready
        // produces a new record.
        mIsDetectFinished = false;
        onDetectReady();
    }

    /**
     * call back when detect is ready
     */
    protected void onDetectReady() {
    }

    private void setDetectStateDoing() {
        // The view hook runs before the subclass starts the actual detection.
        onDetectDoing();
        startDetect();
    }

    /**
     * call back when detect is doing
     */
    protected void onDetectDoing() {
    }

    private void setDetectStateSuccess() {
        // The status is set before saveDdtResultSaver, because a subclass may call onDetectFinish
        // from it (FingerPrintFragment does) and would otherwise publish a stale value.
        mDetectResultStatus = 2;
        onDetectSucc();
        stopDetect();
        saveDdtResultSaver();
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }

    /**
     * call back when detect is success
     */
    protected void onDetectSucc() {
    }

    private void setDetectStateFail() {
        // Same sequence as success but with status 3 and the fail hook.
        mDetectResultStatus = 3;
        onDetectFail();
        stopDetect();
        saveDdtResultSaver();
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }

    /**
     * call back when detect is failed
     */
    protected void onDetectFail() {
    }

    private void setDetectStateUnDetect() {
        // Undetected and the next two states call no view hook; they only stop, save and chain.
        mDetectResultStatus = DETECT_STATE_UNDETECT;
        stopDetect();
        saveDdtResultSaver();
        // finish current side detect item
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }

    private void setDetectStateForceFail() {
        // Reports status 3 like a normal failure but skips onDetectFail, so the view does not show
        // a fail result.
        mDetectResultStatus = 3;
        stopDetect();
        saveDdtResultSaver();
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }

    private void setDetectStateUnSupport() {
        mDetectResultStatus = 5;
        stopDetect();
        saveDdtResultSaver();
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }

    /**
     * Subclasses can add fields to the record here before it is sent to the listener.
     */
    protected void onPublishResult(ResultRecord record) {
    }

    public void setDetectResultListener(DetectResultListener detectResultListener) {
        mDetectResultListener = detectResultListener;
    }

    /**
     * publish the detect result once per detection
     */
    protected void onDetectFinish() {
        // Publishes at most once until the state returns to ready; later calls in the same cycle
        // do nothing.
        if (!mIsDetectFinished) {
            mIsDetectFinished = true;
            publishResult(mDetectResultStatus);
        }
    }

    /**
     * publish result record
     *
     * @param detectState input detect state
     */
    private void publishResult(int detectState) {
        // Without a listener nothing is sent, yet mIsDetectFinished is already true, so a listener
        // set later gets no record for this cycle.
        if (mDetectResultListener != null) {
            ResultRecord record = new ResultRecord(mModule);
            record.setStatus(detectState);
            onPublishResult(record);
            mDetectResultListener.onDetectFragmentResult(mModule, record, mTransactionId);
        }
    }

    protected void setModule(String module) {
        mModule = module;
    }

    public void setDetectFlag(int detectFlag) {
        mDetectFlag = detectFlag;
    }

    private void finishTestItem() {
        // Example: side detection, mDetectSize 3, initial state 1; the first and second finishes
        // leave 2 and 1 and restart with setState(1), and the third leaves 0 and finishes the
        // activity.
        if (isNextTestItem()) {
            if (isStartImmediately()) {
                setState(1);
            }
        } else {
            // Remote detection never finishes the activity here, even when no items remain.
            if (isSideDetect() && getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    private boolean isNextTestItem() {
        Log.i(TAG, "current itemcount is " + mRemainderCount);
        // Decrements before comparing, so a remainder of 1 drops to 0 and returns false.
        mRemainderCount--;
        return mRemainderCount > 0;
    }

    protected boolean isSideDetect() {
        // Flag 2 is side detection; isRemoteOrSideDetect also accepts 1.
        return mDetectFlag == 2;
    }

    private boolean isRemoteOrSideDetect() {
        return mDetectFlag == 1
                || mDetectFlag == 2;
    }

    /**
     * save key value
     *
     * @param key   SharedPreferences key
     * @param value SharedPreferences value
     */
    public void saveTransactionId(String key, String value) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(COUNT_FAULT, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously, so a later read of the same file (startRepair) sees the id.
        editor.commit();
    }
}
