/*
 * Runs an interactive GPS check: the user starts a GPSDetection, a one-second countdown runs on
 * mTouchNotice through mHandler, and the result from onTestComplete switches the screen to the
 * success or fail state. startDetect creates and starts the detection with this activity as
 * listener. onTestComplete stores the result and posts myActivityRunnable, which calls setState(2)
 * or setState(3). The changeTo...Imp hooks build each screen but return at once for DDT runs, and
 * saveDdtResultSaver maps mState to a "gps" result code. finishGpsDetect, reached from stopDetect,
 * finish and onDestroy, stops the detection, cancels pending ticks and resets the countdown to 60.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.gps.GPSDetection;
import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;

import java.util.Locale;

public class GPSDetectActivity extends CommonStyleBaseActivity implements TaskListenerInterface {
    private static final String TAG = "GPSDetectActivity";
    private static final String LANGUAGE_AR = "ar";
    /**
     * Line prefixes written with literal Arabic-script digits, used in place of formatted numbers
     * when the device language is "ar".
     */
    private static final String STR_AR_ONE = "\u0661. ";
    private static final String STR_AR_TWO = "\u0662. ";
    private static final String STR_AR_THR = "\u0663. ";
    /**
     * Positional format prefixes. setNoticeText uses only the first one, with a different argument
     * per line, while the fail advice uses all three in one format call.
     */
    private static final String STR_PARAM_ONE = "%1$d. ";
    private static final String STR_PARAM_TWO = "%2$d. ";
    private static final String STR_PARAM_THREE = "%3$d. ";
    /**
     * Countdown tick period in milliseconds.
     */
    private static final int TIMER_ONE_THOUSAND = 1000;
    /**
     * Maximum time required for timer prompt
     */
    private static final int MAX_REMIND_TIME = 59;
    /**
     * Minimum time required for timer prompt
     */
    private static final int MIN_REMIND_TIME = 10;
    /**
     * Numbers passed to the prefixes. For example, STR_PARAM_ONE formatted with STRING_INDEX_TWO
     * gives "2. ".
     */
    private static final int STRING_INDEX_ONE = 1;
    private static final int STRING_INDEX_TWO = 2;
    private static final int STRING_INDEX_THREE = 3;

    private TextView mNoticeTextViewOne;
    private TextView mNoticeTextViewTwo;
    private TextView mNoticeTextViewThr;
    private  GPSDetection mDetection;
    /**
     * Seconds counter. myActivityRunnable decrements it once per tick, and finishGpsDetect
     * restores it to 60.
     */
    private int mTestTime = 60;
    /**
     * Written by onTestComplete and read by myActivityRunnable. startGpsDetect clears the
     * completed flag before each run.
     */
    private boolean mIsDetectionResultOk = false;
    private boolean mIsDetectionCompleted = false;
    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread, so
     * ticks and the completion step both update views there.
     */
    private Handler mHandler = new Handler();
    /**
     * Serves both as the countdown tick and as the completion step. Once a result exists it sets
     * state 2 or 3 and does not re-post. Otherwise it shows mTestTime-1 before decrementing: with
     * mTestTime 60 it shows 59 and leaves 59. It re-posts only while the count stays above zero,
     * so at zero the text freezes until onTestComplete posts it again.
     */
    private Runnable myActivityRunnable = new Runnable() {
        public void run() {
            if (mIsDetectionCompleted) {
                if (mIsDetectionResultOk) {
                    setState(2);
                } else {
                    setState(3);
                }
            } else {
                mTouchNotice.setText(getSpannableStringBuilder());
                mTestTime--;
                if (mTestTime > 0) {
                    mHandler.postDelayed(myActivityRunnable, TIMER_ONE_THOUSAND);
                    // The live region is polite only after ticks that leave mTestTime at 59 or 10
                    // and is none otherwise, so accessibility services track text changes only
                    // around those two counts.
                    if (mTestTime == MAX_REMIND_TIME || mTestTime == MIN_REMIND_TIME){
                        mTouchNotice.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
                    }else {
                        mTouchNotice.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);
                    }
                }
            }
        }
    };

    @Override
    protected int getAppbarPatternTextId() {
        return R.string.dt_mmi_manual_gps;
    }

    @Override
    protected void initView() {
        super.initView();
        mNoticeTextViewOne = (TextView) findViewById(R.id.notice_text_one);
        mNoticeTextViewTwo = (TextView) findViewById(R.id.notice_text_two);
        mNoticeTextViewThr = (TextView) findViewById(R.id.notice_text_thr);
    }

    @Override
    protected void initExtra() {
        super.initExtra();
        // Only logs the SDK level; nothing else depends on it.
        int version = Build.VERSION.SDK_INT;
        Log.i(TAG,"The mVersion is " + version);
        if (version >= Build.VERSION_CODES.N) {
            Log.i(TAG, "SDK version >=24");
        }
    }

    @Override
    protected void stopDetect() {
        finishGpsDetect();
    }

    @Override
    protected void initDdtResultSaver() {
        // For DDT runs the item is set to -1 up front. Otherwise the saver for mDetectFlag is
        // fetched, its return value is unused, and the "gps" test-times counter is initialised.
        if (isTestFromDdt()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps", -1);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
            DetectResultSaver.initTestTimes("gps");
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        // Maps the final state to the stored result. State 2 stores 0, and states 3 and -1 store
        // 1. Only state 3 also adds fault advice and saves a HW_FAIL module record. Any other
        // state stores nothing.
        switch (mState) {
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps", 1, false);
                break;
            case 2:
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps", 0, false);
                    break;
            case 3:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps", 1, false);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "818003001", "518003001",
                    1);
                ModuleInfo.save(new ModuleInfo(null, "gps", "HW_FAIL"));
                break;
            default:
                break;
        }
    }

    @Override
    protected void startDetect() {
        startGpsDetect();
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_gps;
    }

    @Override
    protected void changeToReadyViewImp() {
        // DDT runs skip every screen change, here and in the other changeTo...Imp hooks.
        if (isTestFromDdt()) {
            return;
        }
        mTitleTextView.setText(R.string.detectionengine_openarea_startdetection);
        mTitleTextView.setVisibility(View.VISIBLE);
        setNoticeText();
        setImageRes(R.drawable.dt_mmi_gps);
        setBottomArea(0);
    }

    @Override
    protected void changeToDetectingViewImp() {
        if (isTestFromDdt()) {
            return;
        }
        // Starts the countdown only if time remains. The text is set now so a count shows at once,
        // and the first tick follows one second later.
        if (mTestTime > 0) {
            mTouchNotice.setText(getSpannableStringBuilder());
            mTouchNotice.setVisibility(View.VISIBLE);
            mHandler.postDelayed(myActivityRunnable, TIMER_ONE_THOUSAND);
        }
        mTitleTextView.setText(R.string.detectionengine_openarea_startdetection);
        mTitleTextView.setVisibility(View.VISIBLE);
        setNoticeText();
        setImageRes(R.drawable.dt_mmi_gps);
        setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, 0);
    }

    private void setNoticeText() {
        String tempAttentionStr = getString(R.string.hwdetectrepair_attention);
        // The attention string goes through format with no arguments.
        mNoticeTextView.setText(String.format(Locale.ENGLISH, tempAttentionStr));
        LinearLayout.LayoutParams linearParams =
                (LinearLayout.LayoutParams) mNoticeTextView.getLayoutParams();
        // Both layout gravity and text gravity are set to START so the notice aligns with the
        // reading direction. changeToDetectSuccImp later re-centres the text.
        linearParams.gravity = Gravity.START;
        mNoticeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        mNoticeTextView.setLayoutParams(linearParams);
        mNoticeTextView.setVisibility(View.VISIBLE);
        String mLanguage = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String timeConsumption = String.format(getString(
                R.string.detectionengine_detection_timeconsumption), 60);
        // Arabic gets literal digit prefixes. Every other language formats the number into the
        // prefix.
        if (LANGUAGE_AR.equalsIgnoreCase(mLanguage)) {
            String arTempStrOne = STR_AR_ONE + getString(R.string.detectionengine_openarea_requirement);
            String arTempStrTwo = STR_AR_TWO + getString(R.string.detectionengine_nonopenarea_detectionaffected);
            String arTempStrThree = STR_AR_THR + timeConsumption;
            mNoticeTextViewOne.setText(String.format(Locale.ENGLISH, arTempStrOne));
            mNoticeTextViewTwo.setText(String.format(Locale.ENGLISH, arTempStrTwo));
            mNoticeTextViewThr.setText(String.format(Locale.ENGLISH, arTempStrThree));
        } else {
            String tempStrOne = STR_PARAM_ONE + getString(R.string.detectionengine_openarea_requirement);
            // Each line uses the %1$d prefix, so its number comes from the single argument passed.
            // For example, tempStrTwo with STRING_INDEX_TWO renders "2. " followed by the text.
            String tempStrTwo = STR_PARAM_ONE + getString(R.string.detectionengine_nonopenarea_detectionaffected);
            String tempStrThree = STR_PARAM_ONE + timeConsumption;
            mNoticeTextViewOne.setText(String.format(Locale.ENGLISH, tempStrOne, STRING_INDEX_ONE));
            mNoticeTextViewTwo.setText(String.format(Locale.ENGLISH, tempStrTwo, STRING_INDEX_TWO));
            mNoticeTextViewThr.setText(String.format(Locale.ENGLISH, tempStrThree, STRING_INDEX_THREE));
        }
        mNoticeTextViewOne.setVisibility(View.VISIBLE);
        mNoticeTextViewTwo.setVisibility(View.VISIBLE);
        mNoticeTextViewThr.setVisibility(View.VISIBLE);
    }

    @Override
    protected void changeToDetectSuccImp() {
        if (isTestFromDdt())  {
            return;
        }
        setImageRes(R.drawable.dt_ic_noproplem);
        setBottomArea(1);
        setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, 0);
        // Hides the three pre-test notices so the result screen shows only the remark text.
        mNoticeTextViewOne.setVisibility(View.GONE);
        mNoticeTextViewTwo.setVisibility(View.GONE);
        mNoticeTextViewThr.setVisibility(View.GONE);
        mNoticeTextView.setGravity(Gravity.CENTER);
        setText(0, R.string.dt_mmi_remarks);
        // Takes effect only when screen reader mode is on.
        adaptAccessibilityMode(R.string.dt_mmi_manual_finish_normal);
    }

    @Override
    protected void changeToDetectFailImp() {
        if (isTestFromDdt()) {
            return;
        }
        setImageRes(R.drawable.dt_ic_caveat);
        setBottomArea(1);
        setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
        mNoticeTextViewOne.setVisibility(View.GONE);
        mNoticeTextViewTwo.setVisibility(View.GONE);
        mNoticeTextViewThr.setVisibility(View.GONE);
        adaptAccessibilityMode(R.string.dt_mmi_manual_finish_faulty);
        setText(0, R.string.dt_mmi_remarks);

        // Uses the same language check as setNoticeText and builds three advice lines joined with
        // the platform line separator.
        String mLanguage = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        if (LANGUAGE_AR.equalsIgnoreCase(mLanguage)){
            String arTempFailStr = STR_AR_ONE + getString(R.string.detectionengine_nonopenarea_redetection) + System.lineSeparator()
                + STR_AR_TWO + getString(R.string.detectionengine_rebootdevice_tryagain) + System.lineSeparator()
                + STR_AR_THR + getString(R.string.detectionengine_reset_update);
            setAdvice(String.format(Locale.ENGLISH, arTempFailStr));
        }else {
            // All three positional prefixes sit in one format string, each reading its own
            // argument, so the lines are numbered 1, 2 and 3.
            setAdvice(String.format(Locale.ENGLISH, STR_PARAM_ONE + getString(R.string.detectionengine_nonopenarea_redetection)
                + System.lineSeparator() + STR_PARAM_TWO + getString(R.string.detectionengine_rebootdevice_tryagain)
                + System.lineSeparator() + STR_PARAM_THREE + getString(R.string.detectionengine_reset_update),
                STRING_INDEX_ONE, STRING_INDEX_TWO, STRING_INDEX_THREE));
        }
    }

    protected void onResume() {
        super.onResume();
        // Restarts the animation only while a detection is running (state 1) and no result has
        // arrived.
        if (!mIsDetectionCompleted && mState == 1) {
            startAnimation();
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops the detection and drops queued ticks when the activity is destroyed.
        finishGpsDetect();
    }

    protected void doForceFailed() {
        // Stores result 1 directly, moves to state 3, then finishes, and finish also runs
        // finishGpsDetect.
        Log.i(TAG, "pressPowerKeyDown");
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps", 1, false);
        setState(3);
        finish();
    }

    @Override
    public void finish() {
        // Stops the detection after the base finish. finishGpsDetect may run again from onDestroy
        // because mDetection is not cleared.
        super.finish();
        finishGpsDetect();
    }

    @Override
    protected void setResultButtonContent() {
    }

    @Override
    public final void onTestComplete(boolean result) {
        // Only stores the flags and posts the runnable, so the state change runs on mHandler's
        // thread whichever thread calls this.
        Log.i(TAG, "GPSDetection complete for " + getTaskId());
        mIsDetectionResultOk = result;
        mIsDetectionCompleted = true;
        mHandler.post(myActivityRunnable);
    }

    @Override
    public void onTestBegin(String taskId) {
        Log.i(TAG, "GPSDetection begin for " + getTaskId());
    }

    @Override
    String getModuleName() {
        return "gps";
    }

    private void startGpsDetect() {
        // Creates a new GPSDetection on every start. The completion flag is cleared before
        // starting so that the next tick treats the run as in progress.
        mDetection = new GPSDetection(mContext, mDetectFlag);
        mIsDetectionCompleted = false;
        mDetection.initTestGPS(true);
        mDetection.startTestGPS(this);
        adaptTouchNoticeAccessibility(true);
    }

    private void finishGpsDetect() {
        // Nothing to stop before the first start.
        if (mDetection == null) {
            return;
        }
        mDetection.finishTestGPS(mContext);
        // Removing the callbacks stops pending ticks. Resetting the counter to 60 gives the next
        // detecting view a full count.
        mHandler.removeCallbacks(myActivityRunnable);
        mDetection.exitThread();
        mTouchNotice.setText(R.string.dt_mmi_manual_click);
        adaptTouchNoticeAccessibility(false);
        mTestTime = 60;
    }

    private SpannableStringBuilder getSpannableStringBuilder() {
        // Shows one less than the counter. The plural form is picked by remindTime, and the same
        // number formatted through dt_number is then located in it. For example, with remindTime 9
        // the span covers the "9" inside the countdown sentence. If the number is not found,
        // indexOf returns -1 and no span is added.
        int remindTime = mTestTime - 1;
        String remindString = mContext.getResources().getQuantityString(R.plurals.dt_mmi_gps_countdown,
            remindTime, remindTime);
        String keyString = mContext.getResources().getString(R.string.dt_number, remindTime);
        int startIndex = remindString.indexOf(keyString);
        int endIndex = startIndex + keyString.length();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(remindString);
        // The highlight colour comes from a themed drawable and is applied only when that drawable
        // is a ColorDrawable. Otherwise the text stays plain.
        Drawable object = mContext.getResources().getDrawable(R.drawable.attr_text_color_secondary_activated, getTheme());
        if (object instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) object;
            int color = colorDrawable.getColor();
            if (startIndex >= 0 && endIndex <= remindString.length()) {
                spannableString.setSpan(new ForegroundColorSpan(color),
                        startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    private void adaptAccessibilityMode(int titleId) {
        // Does nothing without screen reader mode.
        if (!ScreenReaderUtil.getScreenReaderMode(this)) {
            return;
        }
        mNoticeTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        mCommonDetectResultTv.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        mCommonDetectResultTv.announceForAccessibility(getResources().getString(titleId));
    }

    private void adaptTouchNoticeAccessibility(boolean isDetecting) {
        if (!ScreenReaderUtil.getScreenReaderMode(this)) {
            return;
        }
        // The touch notice is reachable by the screen reader only during detection. Focus is sent
        // on start and cleared on stop.
        mTouchNotice.setImportantForAccessibility(isDetecting ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        if (isDetecting) {
            mTouchNotice.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        } else {
            mTouchNotice.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
        }
    }
}
