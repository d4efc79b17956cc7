/*
 * Binds a DetectView supplied by the subclass to the state machine inherited from
 * CombineBaseFragment. The state hooks forward to the view. Clicks on the view's buttons change
 * the state (start, retest, record an answer) or open a more-service or repair screen. The top
 * frame is sized to half the screen height minus the bars. Because the fragment reports a single
 * item, side mode closes the activity after the first result.
 */
package com.huawei.diagnosis.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.diagnosis.pluginsdk.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.diagnosis.ui.constant.DetectConstants;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

/**
 * Base common style fragment class,the fragment extend it should have a DetectView view.
 * <p>
 */
public abstract class CommonStyleBaseFragment extends CombineBaseFragment implements View.OnClickListener {
    /**
     * string builder default size
     */
    private static final int BUILDER_SIZE = 100;

    /**
     * log tag
     */
    private static final String TAG = "SimpleDetectFragment";

    /**
     * 上下文
     */
    protected Context mContext;

    /**
     * 布局View
     */
    protected DetectView mDetectView;

    /**
     * 当前结果
     */
    protected int mCurrentResult = -1;

    /**
     * 是否提示结果
     */
    private boolean mIsShowResult;

    /**
     * attach detect fragment，record the Context
     *
     * @param context : Context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This field hides the parent's mContext: super.onAttach sets that one, and this line sets
        // the one read by code in this class.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When getDetectView returns null, null is returned as the content view and none of the
        // setup below runs.
        mDetectView = getDetectView();
        if (mDetectView != null) {
            mDetectView.setIsTestFromDdt(isSideDetect());
            ViewGroup.LayoutParams parent = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
            mDetectView.setClickHandler(this);
            mDetectView.setLayoutParams(parent);

            // getActionAndStatusBarHeight's method contain view's method
            // which can get statusBar height, so positioned later
            if (ViewUtils.getActionAndStatusBarHeight(getActivity()) != 0) {
                updateTopFrameViewHeight();
            } else {
                // post runs the update from the view's message queue after the current pass, once
                // the bar heights can be read.
                mDetectView.post(() -> updateTopFrameViewHeight());
            }
        }

        return mDetectView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // change detectView size when configuration changed.
        super.onConfigurationChanged(newConfig);
        if (mDetectView != null) {
            // The screen height can change with the configuration, so the frame height is
            // recomputed before the view reacts.
            updateTopFrameViewHeight();
            mDetectView.onConfigurationChanged();
        }
    }

    /**
     * set the size of detect item frame relative with screen.
     */
    private void updateTopFrameViewHeight() {
        Activity activity = getActivity();

        if (activity != null) {
            int frameH = ViewUtils.getActionAndStatusBarHeight(activity);

            // 0.5 * screenHeight - (statusBarH + actionBarH)
            int topFrameViewHeight = (int) (Utils.getScreenHeight(activity) * DetectConstants.HALF - frameH);
            mDetectView.setTopFrameViewHeight(topFrameViewHeight);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDetectView != null) {
            mDetectView.stopAnimation();
        }

        // Pausing stops the running detection. onDestroy calls stopDetect again, so
        // implementations must tolerate repeated calls.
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
            // The animation always stops, but the result is shown only after
            // setIsShowResult(true), since the flag defaults to false.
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

    /**
     * set if show result.
     * some of the detect view does not show the detect result.
     * only show item name, such as wipe screen.
     *
     * @param isShowResult true if show result, otherwise false.
     */
    public void setIsShowResult(boolean isShowResult) {
        mIsShowResult = isShowResult;
    }

    /**
     * set content min height for detectView
     *
     * @param context : Context
     * @return min height for detectView content
     */
    @Override
    public int getContentMinHeight(Context context) {
        // Only this class's mContext is updated here; the parent's keeps the value from onAttach.
        mContext = context;

        // A fresh view is requested from the subclass instead of using mDetectView, and it must
        // not be null.
        DetectView detectView = getDetectView();
        int initState = getInitState();

        // The view is first put into the init state, so the height is measured for the layout it
        // will show; other states are measured as they are.
        switch (initState) {
            case DetectConstants.DETECT_STATE_READY:
                detectView.onDetectReady();
                break;
            case DetectConstants.DETECT_STATE_DOING:
                detectView.onDetectDoing();
                break;
            default:
                break;
        }
        return detectView.getContentMinHeight();
    }

    /**
     * set result as success or some error result
     *
     * @param test  : test result
     * @param state : test state
     */
    private void setStateResult(int test, int state) {
        // The view maps the button's result code to its own value, with -1 as the default. It is
        // stored before setState so the state hooks already see it; mDetectView must have been
        // created in onCreateView.
        mCurrentResult = mDetectView.getResult(test, -1);
        setState(state);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.circle_image) {
            // A tap on the circle starts a run only from ready; taps while running or after a
            // result are ignored.
            if (mState == DetectConstants.DETECT_STATE_READY) {
                setState(DetectConstants.DETECT_STATE_DOING);
            } else {
                Log.i(TAG, "detect is not state ready");
            }
        } else if (viewId == R.id.twobt_button8) {
            // Returning to ready also clears the parent's finished flag, so the next run publishes
            // again.
            setState(DetectConstants.DETECT_STATE_READY);
        } else if (viewId == R.id.twobt_button9) {
            toMoreServiceOrRepair();
        } else {
            handleOnClickEventWhileWaitResult(viewId);
        }
    }

    /**
     * deal on click event while waiting for export result
     *
     * @param viewId : view id
     */
    private void handleOnClickEventWhileWaitResult(int viewId) {
        // Buttons 1 and 6 count as success; 2 to 5 and 7 count as failure. isWaitResult blocks a
        // second answer once the state is success or fail, but it is true in every other state,
        // including ready.
        if (viewId == R.id.fourbt_button1 && isWaitResult()) {
            setStateResult(DetectConstants.DETECT_RESULT_1, DetectConstants.DETECT_STATE_SUCCESS);
        } else if (viewId == R.id.fourbt_button2 && isWaitResult()) {
            setStateResult(DetectConstants.DETECT_RESULT_2, DetectConstants.DETECT_STATE_FAIL);
        } else if (viewId == R.id.fourbt_button3 && isWaitResult()) {
            setStateResult(DetectConstants.DETECT_RESULT_3, DetectConstants.DETECT_STATE_FAIL);
        } else if (viewId == R.id.fourbt_button4 && isWaitResult()) {
            setStateResult(DetectConstants.DETECT_RESULT_4, DetectConstants.DETECT_STATE_FAIL);
        } else if (viewId == R.id.fourbt_button5 && isWaitResult()) {
            setStateResult(DetectConstants.DETECT_RESULT_5, DetectConstants.DETECT_STATE_FAIL);
        } else if (viewId == R.id.twobt_button6 && isWaitResult()) {
            setStateResult(DetectConstants.DETECT_RESULT_6, DetectConstants.DETECT_STATE_SUCCESS);
        } else if (viewId == R.id.twobt_button7 && isWaitResult()) {
            setStateResult(DetectConstants.DETECT_RESULT_7, DetectConstants.DETECT_STATE_FAIL);
        } else {
            Log.i(TAG, "unknown button");
        }
    }

    private void toMoreServiceOrRepair() {
        // detectClass picks the target: an empty or absent value opens more service, and any other
        // value opens repair.
        SharedPreferences packagePreferences = mContext.getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        if (packagePreferences == null) {
            return;
        }

        String detectClass = packagePreferences.getString("detectClass", "");

        if (TextUtils.isEmpty(detectClass)) {
            startMoreService();
        } else {
            startRepair();
        }
    }

    /**
     * whether in wait result state
     *
     * @return boolean
     */
    protected boolean isWaitResult() {
        return mState != DetectConstants.DETECT_STATE_SUCCESS && mState != DetectConstants.DETECT_STATE_FAIL;
    }

    /**
     * startup to more service acitvity
     */
    private void startMoreService() {
        Intent maintIntent = Constants.formMoreServiceIntent();
        // resolveActivity returns null when no activity handles the intent, and then nothing
        // starts; the catch still guards startActivity itself.
        if (maintIntent.resolveActivity(mContext.getPackageManager()) != null) {
            try {
                startActivity(maintIntent);
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "can not get more service activity");
            }
        }
    }

    /**
     * 启动维修界面
     */
    private void startRepair() {
        // The URI carries mFaultCode as checkitem, which is empty unless a subclass sets it. It
        // also carries the transaction id saved in CombineBaseFragment.onAttach as checkId, or an
        // empty string if none was saved.
        StringBuilder sb = new StringBuilder(BUILDER_SIZE).append("hwphoneservice://dispatchapp/repair?checkitem=")
            .append(mFaultCode);
        SharedPreferences recordfaultcount = mContext.getSharedPreferences(CombineBaseFragment.COUNT_FAULT,
            Context.MODE_PRIVATE);
        String checkid = recordfaultcount.getString(CombineBaseFragment.TRANSACTION_ID, "");
        String uriStr = sb.append("&checkId=").append(checkid).toString();
        try {
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setData(Uri.parse(uriStr));
            startActivity(it);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "startActivity error");
        }
    }

    @Override
    protected int getDetectItemList() {
        // With one item the remainder starts at 1, so the first terminal state leaves 0 and, in
        // side mode, finishes the activity.
        return 1;
    }

    /**
     * abstract method, the fragment extend the abstract class
     * should implement it to get a DetectView
     *
     * @return the DetectView extend the abstract class
     */
    protected abstract DetectView getDetectView();
}
