/*
 * Runs a timed touch-panel test on an 11 by 24 grid: each touch fills the cell under the finger
 * red, while untouched cells show a black dot at their centre, and the view's own text shows a tip
 * with the remaining seconds centred on a white background. startCountDown allocates the grid that
 * onDraw and setPointTouched read, then posts CountDownRunnable, which counts down once a second
 * and reports onDetectEnd when time runs out. Any touch sets mIsTouchedErrorPosition and reports
 * onTouchedError, and from then on the runnable stops rescheduling itself.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.tpview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.DoubleCheckUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

/**
 *
 * Here is RandomTouchDetectView description for reading code quickly:
 * 1. Touch:
 *     touch to paint the point to red. when one is touched it will be red.
 * 2. Draw:
 *     1. draw all points to black
 *     2. draw touched point to red
 *     3. after 60s, touch detect ends.
 */
public class RandomTouchDetectView extends AppCompatTextView {
    private static final int COL_NUMBER = 11;
    private static final int ROW_NUMBER = 24;
    private static final int RANDOM_TOUCH_DETECT_TIME = 60;
    private static final int PAINT_POINT_STROKE = 2;
    private static final int SQUARE_SIDE_LENGTH_DIVISOR = 2;
    private static final int TIME_WAITING_DELAY = 1000;
    private static final String TAG = "RandomTouchDetectView";
    private static final int TIP_TEXT_SIZE = 16;
    private static final float TIP_TEXT_ALPHA = 0.9F;
    private static final int TIP_TEXT_PADDING = 24;
    private static final int TIP_TEXT_PADDING_TOP_DIVISOR = 2;
    private Paint mPaint;
    /**
     * Cell sizes are whole pixels because of integer division, so a width of 1080 gives 1080 / 11
     * = 98, leaving a 2-pixel strip on the right that belongs to no cell.
     */
    private int mCelY;
    private int mCelX;
    private boolean[][] mTouchedPointArray;
    private Context mContext;
    private ItpTouchListener mRandomTouchListener;
    /**
     * Seconds left in the test; startCountDown does not reset it, so a second run continues from
     * the value the first one left.
     */
    private int mRemainTime = RANDOM_TOUCH_DETECT_TIME;
    private CountDownRunnable mCountDownRunnable = new CountDownRunnable();
    /**
     * Once true, CountDownRunnable returns on its next run without posting itself again, which
     * halts the countdown.
     */
    private boolean mIsTouchedErrorPosition;
    private int mScreenDensity;
    private int mScreenHeightPixels;

    /**
     * RandomTouchDetectView constructor.
     *
     * @param context view context
     * @param heightPixels : screen height in pixel.
     * @param widthPixels screen width in pixel.
     * @param listener :  touch detect listener.
     */
    public RandomTouchDetectView(Context context, float heightPixels, float widthPixels, ItpTouchListener listener) {
        super(context);
        mContext = context;
        mCelX = (int) widthPixels / COL_NUMBER;
        mCelY = (int) heightPixels / ROW_NUMBER;
        mRandomTouchListener = listener;
        mPaint = new Paint();
        WindowManager wm = Utils.safeTypeConvert(mContext.getSystemService(Context.WINDOW_SERVICE), WindowManager.class)
                .orElse(null);
        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // The cast drops the fraction, so a density of 2.75 becomes 2; every padding below is
            // scaled by this whole number.
            mScreenDensity = (int) dm.density;
            mScreenHeightPixels = dm.heightPixels;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        // Draws the whole grid on every pass: a filled rectangle for touched cells and a 2-pixel
        // dot at the centre of untouched ones, for example at (49, 48) for cell (0,0) when cells
        // are 98 by 97.
        for (int i = 0; i < COL_NUMBER; i++) {
            for (int j = 0; j < ROW_NUMBER; j++) {
                if (mTouchedPointArray[i][j]) {
                    mPaint.setColor(Color.RED);
                    canvas.drawRect(i * mCelX, j * mCelY, (i + 1) * mCelX, (j + 1) * mCelY, mPaint);
                } else {
                    mPaint.setColor(Color.BLACK);
                    mPaint.setStrokeWidth(PAINT_POINT_STROKE);
                    canvas.drawPoint(i * mCelX + mCelX / SQUARE_SIDE_LENGTH_DIVISOR,
                            j * mCelY + mCelY / SQUARE_SIDE_LENGTH_DIVISOR, mPaint);
                }
            }
        }
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.BLACK);
        setTextSize(TIP_TEXT_SIZE);
        setAlpha(TIP_TEXT_ALPHA);
        String randomTip = mContext.getResources().getQuantityString(R.plurals.dt_mmi_nanual_random_touch_tip,
                mRemainTime, mRemainTime);
        String countDownTime = "" + mRemainTime;
        int length = countDownTime.length();
        int tipHeight = 0;
        // Finds the seconds digits inside the localised tip so only they are coloured blue; the
        // span is applied only when the digits are neither at the start nor at the very end of the
        // string, otherwise the plain text is kept and tipHeight stays 0.
        int pos = randomTip.indexOf(countDownTime);
        if (pos > 0 && pos + length < randomTip.length()) {
            SpannableString spanString = new SpannableString(randomTip);
            ForegroundColorSpan foregroundSpan =
                    new ForegroundColorSpan(getResources().getColor(R.color.emui_common_blue));
            spanString.setSpan(foregroundSpan, pos, pos + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spanString);
            // A separate, unattached TextView with the same text and padding is measured at this
            // view's width, only to learn how tall the wrapped tip will be.
            TextView textView = new TextView(mContext);
            textView.setTextSize(TIP_TEXT_SIZE);
            textView.setText(spanString);
            textView.setPadding(TIP_TEXT_PADDING * mScreenDensity, 0, TIP_TEXT_PADDING * mScreenDensity, 0);
            textView.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            tipHeight = textView.getMeasuredHeight();
        }
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The top padding places the tip near the vertical middle: with a screen height of 2340, a
        // tip height of 100 and density 2, it is (2340 - 100) / 2 - 32 = 1088.
        setPadding(TIP_TEXT_PADDING * mScreenDensity,
                (mScreenHeightPixels - tipHeight) / TIP_TEXT_PADDING_TOP_DIVISOR
                        - TIP_TEXT_SIZE * mScreenDensity, TIP_TEXT_PADDING * mScreenDensity, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch, wherever it lands, marks its cell and is reported as an error, so the first
        // touch also stops the countdown.
        setPointTouched(event.getX(), event.getY());
        invalidate();
        mIsTouchedErrorPosition = true;
        if (mRandomTouchListener != null) {
            mRandomTouchListener.onTouchedError();
        }
        return true;
    }

    /**
     * set point to touched when touch this point.
     * red is touched, black is not touched.
     *
     * @param x touch:x
     * @param y touch:y
     */
    private void setPointTouched(float x, float y) {
        // Truncating division maps a coordinate to its cell, for example x = 250 with 98-pixel
        // cells gives column 2; touches in the leftover strip past the last cell fail the bounds
        // check and are ignored.
        int xIndex = (int) (x / mCelX);
        int yIndex = (int) (y / mCelY);
        Log.d(TAG, xIndex + " - " + yIndex + " is touched");
        if (mTouchedPointArray != null && xIndex < COL_NUMBER && yIndex < ROW_NUMBER) {
            mTouchedPointArray[xIndex][yIndex] = true;
        }
    }

    /**
     * start detection.
     */
    public void startCountDown(boolean isDoubleCheck, boolean isFirstTapTp) {
        mIsTouchedErrorPosition = false;
        // A fresh array clears all red cells from an earlier run before the redraw.
        mTouchedPointArray = new boolean[COL_NUMBER][ROW_NUMBER];
        invalidate();
        // When a confirmation dialog has to be shown first, the grid is reset but the countdown is
        // not started here.
        if (DoubleCheckUtil.isNeedShowDialog(isFirstTapTp, isDoubleCheck)) {
            return;
        }
        post(mCountDownRunnable);
    }

    class CountDownRunnable implements Runnable {
        @Override
        public void run() {
            if (mIsTouchedErrorPosition) {
                return;
            }
            // The first run happens at once and takes 60 down to 59, later runs follow one second
            // apart, so the count reaches 0 after 59 seconds and onDetectEnd is called on the run
            // at 60 seconds, which does not reschedule.
            if (mRemainTime <= 0 && mRandomTouchListener != null) {
                mRandomTouchListener.onDetectEnd();
            } else {
                mRemainTime--;
                postDelayed(mCountDownRunnable, TIME_WAITING_DELAY);
            }
        }
    }
}
