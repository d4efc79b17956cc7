/*
 * Adds a DetectView-based UI to the base state machine: the subclass supplies the view, the
 * ready/doing/success/fail hooks are forwarded to it, and its button clicks become setState calls.
 * The progress or circle view starts detection only from ready, the result buttons end the run as
 * success or fail with a code taken from the view, one button returns to ready, and another opens
 * a repair or more-service page depending on stored language config. Detection is stopped on pause
 * and on destroy, and one detect item is reported.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

/**
 * Base class for simple click common style detec
 */
public abstract class CommonStyleBaseFragment extends CombineBaseFragment implements View.OnClickListener {
    /**
     * These keys hold the same values as the base class's TRANSACTION_ID and COUNT_FAULT, so
     * startRepair reads the id saved in onAttach.
     */
    private static final String KEY_TRANSACTION_ID = "transaction_id";

    private static final String KEY_FAULT_COUNT = "count_fault";

    private static final String TAG = "SimpleDetectFragment";

    /**
     * detect view
     */
    protected DetectView mDetectView;

    /**
     * result click should override default result value
     */
    protected int mCurrentResult = -1;

    /**
     * Hides the base mContext; onAttach sets both, but getContentMinHeight assigns only this one.
     */
    protected Context mContext;

    /**
     * The success or fail result is shown on the view only while this is true; it defaults to
     * false.
     */
    private boolean mIsShowResult;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view built here is the one kept in mDetectView; getContentMinHeight calls
        // getDetectView again for a separate measurement.
        mDetectView = getDetectView();
        if (mDetectView != null) {
            mDetectView.setIsTestFromDdt(isSideDetect());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mDetectView.setClickHandler(this);
            mDetectView.setLayoutParams(params);
            // A bar height of 0 means it cannot be measured yet, so the update is posted to run
            // after the view is attached.
            if (ViewUtils.getActionAndStatusBarHeight(getActivity()) != 0) {
                updateTopFrameViewHeight();
            } else {
                mDetectView.post(this::updateTopFrameViewHeight);
            }
        }
        // Returns null when the subclass supplies no view; the hooks below check mDetectView for
        // that case.
        return mDetectView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDetectView != null) {
            // The top frame height is recomputed for the new configuration before the view handles
            // the change.
            updateTopFrameViewHeight();
            mDetectView.onConfigurationChanged();
        }
    }

    private void updateTopFrameViewHeight() {
        mDetectView.setTopFrameViewHeight();
    }

    /**
     * get detectview if null get it
     *
     * @return DetectView object, also used for calculating content view height
     */
    protected abstract DetectView getDetectView();

    @Override
    public void onPause() {
        super.onPause();
        if (mDetectView != null) {
            mDetectView.stopAnimation();
        }
        // Detection is stopped whenever the fragment leaves the foreground, and stopped again on
        // destroy.
        stopDetect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopDetect();
    }

    @Override
    protected void onDetectReady() {
        if (mDetectView != null) {
            mDetectView.onDetectReady();
        }
    }

    @Override
    protected void onDetectDoing() {
        if (mDetectView != null) {
            mDetectView.onDetectDoing();
        }
    }

    @Override
    protected void onDetectSucc() {
        if (mDetectView != null) {
            mDetectView.stopAnimation();
            // The animation always stops; the result is drawn only when showing results was
            // enabled.
            if (mIsShowResult) {
                mDetectView.onDetectSucc();
            }
        }
    }

    @Override
    protected void onDetectFail() {
        if (mDetectView != null) {
            mDetectView.stopAnimation();
            if (mIsShowResult) {
                mDetectView.onDetectFail();
            }
        }
    }

    public void setIsShowResult(boolean showResult) {
        mIsShowResult = showResult;
    }

    @Override
    public int getContentMinHeight(Context context) {
        // Takes its context from the argument, then puts a fresh view in the look of the initial
        // state (0 ready, 1 doing) so the measured height matches; the view is not null-checked.
        mContext = context;
        DetectView detectView = getDetectView();
        int state = getInitState();
        if (state == DETECT_START) {
            detectView.onDetectReady();
        } else if (state == 1) {
            detectView.onDetectDoing();
        }
        return detectView.getContentMinHeight();
    }

    @Override
    public void onClick(View view) {
        // Starts only from ready (0), so taps while detection is running or finished are logged
        // and ignored.
        if ((view.getId() == R.id.progress_indicator || view.getId() == R.id.circle_frame)) {
            if (mState != 0) {
                Log.i(TAG, "detect is not state ready");
            } else {
                setState(1);
            }
        } else if (view.getId() == R.id.twobt_button8) {
            // Returning to ready also clears the finished flag, so the next result is published
            // again.
            setState(0);
        } else if (view.getId() == R.id.twobt_button9) {
            toMoreServiceOrRepair();
        } else {
            handleOnClickEventWhileWaitResult(view.getId());
        }
    }

    private void handleOnClickEventWhileWaitResult(int id) {
        // fourbt_button1 and twobt_button6 give success (2), and the other result buttons give
        // fail (3), each storing getResult(index, -1); isWaitResult blocks a second result once
        // state is 2 or 3.
        if (id == R.id.fourbt_button1 && isWaitResult()) {
            mCurrentResult = mDetectView.getResult(1, -1);
            setState(2);
        } else if (id == R.id.fourbt_button2 && isWaitResult()) {
            mCurrentResult = mDetectView.getResult(2, -1);
            setState(3);
        } else if (id == R.id.fourbt_button3 && isWaitResult()) {
            mCurrentResult = mDetectView.getResult(3, -1);
            setState(3);
        } else if (id == R.id.fourbt_button4 && isWaitResult()) {
            mCurrentResult = mDetectView.getResult(4, -1);
            setState(3);
        } else if (id == R.id.fourbt_button5 && isWaitResult()) {
            mCurrentResult = mDetectView.getResult(5, -1);
            setState(3);
        } else if (id == R.id.twobt_button6 && isWaitResult()) {
            mCurrentResult = mDetectView.getResult(6, -1);
            setState(2);
        } else if (id == R.id.twobt_button7 && isWaitResult()) {
            mCurrentResult = mDetectView.getResult(7, -1);
            setState(3);
        } else {
            Log.i(TAG, "unknown button");
        }
    }

    private void toMoreServiceOrRepair() {
        SharedPreferences language = mContext.getSharedPreferences(
                "languageConfig"
                , Context.MODE_PRIVATE);
        if (language == null) {
            return;
        }
        // A missing or empty "detectClass" opens the more-service page; any other value opens
        // repair.
        if (TextUtils.isEmpty(language.getString("detectClass", ""))) {
            startMoreService();
        } else {
            startRepair();
        }
    }

    protected boolean isWaitResult() {
        // Any state other than success or fail, including ready and undetected, still accepts a
        // result.
        return mState != 2 && mState != 3;
    }

    private void startMoreService() {
        Intent intent = Constants.formMoreServiceIntent();
        // The activity is started only if the intent resolves, and an ActivityNotFoundException is
        // still caught and logged.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "can not get more service activity");
            }
        }
    }

    private void startRepair() {
        // Reads the id written by the base onAttach, or "" if absent, and sends it with mFaultCode
        // (default "").
        String transactionId =
                mContext.getSharedPreferences(KEY_FAULT_COUNT, Context.MODE_PRIVATE).getString(KEY_TRANSACTION_ID, "");
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(ServicePackageUtil.getServiceRepairUri(mFaultCode, transactionId));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity error");
        }
    }

    @Override
    protected int getDetectItemList() {
        // One item, so in remote or side mode the first terminal state brings the remainder to 0.
        return 1;
    }
}
