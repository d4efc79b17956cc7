/*
 * Drives a detection through numbered states. setState stores mState, and onStateChanged
 * dispatches to one handler per state; these call the subclass hooks startDetect, stopDetect and
 * saveDdtResultSaver and report back with setResultForBack or, for mDetectFlag 1,
 * setResult(RESULT_OK). mRemainderCount counts the items still to run and drops by one on each
 * isNextTestItem call, so success and fail either re-enter DOING or finish the activity. onCreate
 * runs initView, the action bar and initExtra before reading the item count, and a count of 0 goes
 * straight to UNDETECT. The first onResume posts DETECT_START to a weakly held StateHandler after
 * 200 ms, and a lazily built fold dialog swallows navigation keys.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.utils.FoldStateUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;

import java.lang.ref.WeakReference;

/**
 * Base activity driving the detection state machine
 */
public abstract class CombineBaseActivity extends DetectBaseActivity {
    protected static final int DETECT_STATE_READY = 0;

    protected static final int DETECT_STATE_DOING = 1;

    protected static final int DETECT_STATE_SUCCESS = 2;

    protected static final int DETECT_STATE_FAIL = 3;

    protected static final int DETECT_STATE_FORCE_FAIL = -2;

    protected static final int DETECT_STATE_UNDETECT = -1;

    protected static final int DETECT_STATE_UNAUTHORIZED = 6;

    /**
     * Its handler reports 4 to setResultForBack, not 10, and then always calls finish().
     */
    protected static final int DETECT_STATE_UNCOMPLETED = 10;

    /**
     * onStateChanged has no case for 4 or 5, so setting either only logs it.
     */
    protected static final int DETECT_STATE_RECORD = 4;

    protected static final int DETECT_STATE_PAUSE = 5;

    protected static final int DETECT_FINISH_SUCCESS = 0;

    protected static final int DETECT_FINISH_FAIL = 1;
    /**
     * Shares the value 0 with DETECT_STATE_READY, so setState(DETECT_START) in onCreate takes the
     * READY branch; it is also the only message code StateHandler acts on.
     */
    protected static final int DETECT_START = 0;
    private static final int DETECT_START_DELAY_TIME = 200;
    private static final int WINDOW_FLAG = 256 << 20;
    private static final String STATUS_BAR_DISABLE_EXPAND = "STATUS_BAR_DISABLE_EXPAND";
    private static final String STATUS_BAR_DISABLE_HOME = "STATUS_BAR_DISABLE_HOME";
    private static final String STATUS_BAR_DISABLE_RECENT = "STATUS_BAR_DISABLE_RECENT";
    private static final String TAG = "CombineBaseActivity";
    /**
     * current state
     */
    protected int mState;

    protected String mFaultCode = "";

    /**
     * Makes onResume post the start message on the first resume only.
     */
    protected boolean mIsFirstResume = true;
    /**
     * Shared with subclasses for delayed posts; every pending callback on it is dropped in
     * onDestroy.
     */
    Handler mHandler = new Handler();
    AlertDialog mFoldDialog;
    private StateHandler mDetectStateHandler;

    /**
     * True outside DDT runs, or when at most one item was requested.
     */
    protected boolean isSingleDetectItem() {
        return !isTestFromDdt() || mDetectSize <= 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initActionBar();
        initExtra();
        mDetectStateHandler = new StateHandler(this);
        // The count is read only after initView and initExtra have run; a count of 0 sets UNDETECT
        // and skips both the item counter and initDdtResultSaver.
        mDetectSize = getDetectItemList();
        if (mDetectSize == 0) {
            Log.i(TAG, "init test parameter fail");
            setState(CombineBaseActivity.DETECT_STATE_UNDETECT);
            return;
        }
        mRemainderCount = mDetectSize;
        setState(DETECT_START);
        initDdtResultSaver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped when there are no items; the flag keeps DETECT_START to a single post per
        // activity instance.
        if (mIsFirstResume && mDetectSize != 0) {
            mDetectStateHandler.sendEmptyMessageDelayed(
                    DETECT_START, CombineBaseActivity.DETECT_START_DELAY_TIME);
            mIsFirstResume = false;
        }
    }

    protected abstract int getDetectItemList();

    protected abstract void initDdtResultSaver();

    protected void setState(int state) {
        this.mState = state;
        onStateChanged();
    }

    protected void onStateChanged() {
        Log.i(TAG, "current state is " + mState);
        // Example for SUCCESS: isFinishImmediately is true by default, so setDetectStateSuccess
        // runs at once. A subclass returning false re-enters DOING while isNextTestItem finds
        // items left, and each such check uses up one count.
        switch (mState) {
            case DETECT_STATE_READY:
                mRemainderCount = mDetectSize;
                setDetectStateReady();
                break;
            case DETECT_STATE_DOING:
                setDetectStateDoing();
                break;
            case DETECT_STATE_SUCCESS:
                if (!isFinishImmediately() && isNextTestItem()) {
                    setState(DETECT_STATE_DOING);
                } else {
                    setDetectStateSuccess();
                }
                break;
            case DETECT_STATE_FAIL:
                if (!isFinishImmediately() && isNextTestItem()) {
                    setState(DETECT_STATE_DOING);
                } else {
                    setDetectStateFail();
                }
                break;
            case DETECT_STATE_UNCOMPLETED:
                setDetectStateUncompleted();
                break;
            case DETECT_STATE_FORCE_FAIL:
                setDetectStateForcefail();
                break;
            case DETECT_STATE_UNDETECT:
                setDetectStateUndetect();
                break;
            case DETECT_STATE_UNAUTHORIZED:
                setDetectStateUnAuthoried();
                break;
            default:
                Log.i(TAG, "unrecognized state : " + mState);
                break;
        }
    }

    private void setDetectStateReady() {
        onDetectReady();
    }

    private void setDetectStateDoing() {
        onDetectDoing();
        startDetect();
    }

    /**
     * onDetectSucc runs before stopDetect here, while the fail path stops first. finishTestItem
     * then decrements the counter once more; with one item, mRemainderCount goes from 1 to 0 and
     * the activity finishes if the run came from DDT or quick detection.
     */
    private void setDetectStateSuccess() {
        onDetectSucc();
        stopDetect();
        saveDdtResultSaver();
        if (this.mDetectFlag != 1) {
            setResultForBack(2);
        } else {
            setResult(RESULT_OK);
        }
        finishTestItem();
    }

    /**
     * A failed item only advances or finishes when the run is remote, side or quick; otherwise the
     * activity stays open after reporting.
     */
    private void setDetectStateFail() {
        stopDetect();
        onDetectFail();
        saveDdtResultSaver();
        if (this.mDetectFlag != 1) {
            setResultForBack(3);
        } else {
            setResult(RESULT_OK);
        }
        if (isRemoteOrSideDetect() || isQuickIntelligentDetection()) {
            finishTestItem();
        }
    }

    /**
     * Reports -1, or RESULT_OK for flag 1, and leaves only for DDT runs or flag 1.
     */
    private void setDetectStateUndetect() {
        stopDetect();
        saveDdtResultSaver();
        if (mDetectFlag != 1) {
            setResultForBack(-1);
        } else {
            setResult(RESULT_OK);
        }
        if (isTestFromDdt() || this.mDetectFlag == 1) {
            finishTestItem();
        }
    }

    private void setDetectStateUnAuthoried() {
        stopDetect();
        saveDdtResultSaver();
        if (mDetectFlag != 1) {
            setResultForBack(6);
        } else {
            setResult(RESULT_OK);
        }
        if (isTestFromDdt() || this.mDetectFlag == 1) {
            finishTestItem();
        }
    }

    /**
     * Always reports 3, whatever the flag.
     */
    private void setDetectStateForcefail() {
        stopDetect();
        saveDdtResultSaver();
        setResultForBack(3);
        if (isTestFromDdt() || this.mDetectFlag == 1) {
            finishTestItem();
        }
    }

    /**
     * Finishes directly, without finishTestItem or any flag check.
     */
    private void setDetectStateUncompleted() {
        stopDetect();
        saveDdtResultSaver();
        setResultForBack(4);
        finish();
    }

    /**
     * The up arrow is hidden when Utils.getDetectionFlag() returns 2; with screen-reader mode on,
     * the title is also set on the activity itself.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            Log.e(TAG, "mActionBar is null");
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(Utils.getDetectionFlag() != 2);
        int actionBarTitle = getActionBarTitle();
        actionBar.setTitle(actionBarTitle);
        if (ScreenReaderUtil.getScreenReaderMode(this)) {
            setTitle(actionBarTitle);
        }
    }

    /**
     * Runs after a terminal state. With isStartImmediately true by default the next item begins at
     * once, and the last item closes the activity only for DDT or quick runs.
     */
    private void finishTestItem() {
        if (isNextTestItem()) {
            Log.i(TAG, "has next test item ");
            if (isStartImmediately()) {
                setState(DETECT_STATE_DOING);
            }
        } else {
            Log.i(TAG, "test item finish");
            if (isTestFromDdt() || isQuickIntelligentDetection()) {
                finish();
            }
        }
    }

    /**
     * Each call decrements mRemainderCount before comparing; example: with 3 items, successive
     * calls return true, true, then false.
     */
    private boolean isNextTestItem() {
        Log.i(TAG, "current itemcount is " + mRemainderCount);
        return --mRemainderCount > 0;
    }

    @Override
    protected void doForceFailed() {
        setState(DETECT_STATE_FAIL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the status bar status to 0, switches the "sys.config.mmitest" property off for
        // DDT runs, and, because a null token matches everything, removes all pending callbacks
        // and messages from mHandler.
        DetectHelper.setStatusBarStatus(this.getApplicationContext(), 0);
        if (isTestFromDdt()) {
            SystemPropertiesEx.set("sys.config.mmitest", "false");
        }
        DetectHelper.clearHwWindowFlag(getWindow());
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returning false keeps finishTestItem from starting the next item and keeps StateHandler from
     * starting DOING for remote, side or quick runs.
     */
    protected boolean isStartImmediately() {
        return true;
    }

    /**
     * Returning false lets SUCCESS and FAIL go back to DOING while items remain.
     */
    protected boolean isFinishImmediately() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected boolean isSupportForceFail() {
        return false;
    }

    protected abstract void startDetect();

    protected abstract void stopDetect();

    protected abstract void saveDdtResultSaver();

    protected void initExtra() {
    }

    /**
     * called when detect is ready
     */
    protected void onDetectReady() {
    }

    /**
     * called when detecting
     */
    protected void onDetectDoing() {
    }

    /**
     * called when detect succ
     */
    protected void onDetectSucc() {
    }

    /**
     * called when detect fail
     */
    protected void onDetectFail() {
    }

    protected abstract void initView();

    /**
     * For subclass dialogs; uses FoldStateUtil's key listener, while the fold dialog uses
     * setFoldDialogKeyListener instead.
     */
    protected void interceptDialogKeyEvent(AlertDialog dialog) {
        FoldStateUtil.setDialogKeyListener(dialog);
        FoldStateUtil.setDialogWindowParams(dialog);
    }

    private void interceptFoldDialogKeyEvent(AlertDialog dialog) {
        setFoldDialogKeyListener(dialog);
        FoldStateUtil.setDialogWindowParams(dialog);
    }

    private void setFoldDialogKeyListener(AlertDialog dialog) {
        // Home, back, search and volume keys are consumed. Power outside DDT, or with the screen
        // off, goes to the parent class's onKeyDown, since super inside the lambda refers to the
        // enclosing activity's superclass; otherwise it force-fails when supported and is
        // consumed. Other keys return false so the dialog handles them.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_SEARCH:
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    return true;
                case KeyEvent.KEYCODE_POWER: {
                    if (!isTestFromDdt()) {
                        return super.onKeyDown(keyCode, keyEvent);
                    }
                    Log.i(TAG, "force failure");
                    if (!Utils.isScreenOn(mContext)) {
                        return super.onKeyDown(keyCode, keyEvent);
                    }
                    if (isSupportForceFail()) {
                        doForceFailed();
                    }
                    return true;
                }
                default:
                    return false;
            }
        });
    }

    /**
     * Shows the main-screen tip when FoldStateUtil reports the full-screen state and the
     * full-screen tip otherwise; the same dialog instance is reused on every call.
     */
    void showFoldDialog() {
        createFoldDialog();
        String message = FoldStateUtil.isFullScreenState()
                ? mContext.getString(R.string.dt_mmi_double_check_main_screen_tip)
                : mContext.getString(R.string.dt_mmi_double_check_full_screen_tip);
        mFoldDialog.setMessage(message);
        mFoldDialog.show();
    }

    /**
     * Builds the dialog once, with its key handling in place before the first show; touches
     * outside it do not dismiss it.
     */
    void createFoldDialog() {
        if (mFoldDialog == null) {
            mFoldDialog = new AlertDialog.Builder(this).create();
            interceptFoldDialogKeyEvent(mFoldDialog);
            mFoldDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK and -3 from a started activity become this activity's result and close it;
        // other codes are ignored here.
        if (resultCode == RESULT_OK || resultCode == -3) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Static and holding the activity through a WeakReference, so a queued message does not keep
     * the activity reachable; a cleared reference drops the message.
     */
    private static class StateHandler extends Handler {
        WeakReference<CombineBaseActivity> mActivity;

        StateHandler(CombineBaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CombineBaseActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Only remote, side or quick runs with isStartImmediately, or any FingerPrintActivity,
            // move to DOING here; other activities stay in READY until something else sets a
            // state.
            if (msg.what == DETECT_START) {
                boolean isRemoteDetection = activity.isRemoteOrSideDetect() || activity.isQuickIntelligentDetection();
                if (isRemoteDetection && activity.isStartImmediately()) {
                    activity.setState(DETECT_STATE_DOING);
                } else if (activity instanceof FingerPrintActivity) {
                    activity.setState(DETECT_STATE_DOING);
                }
            }
            super.handleMessage(msg);
        }
    }
}
