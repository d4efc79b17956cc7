package com.huawei.detectrepair.detectionengine.detections.interaction.tpview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * Here is AccuracyDetect description for reading code quickly:
 * 1. Touch:
 *    tp touch accuracy detect is 6 column x 12 row:
 *    column: left to right.
 *    row: up to down.
 *       (0,0) (1,0) (2,0) (3,0) (4,0) (5,0)
 *       (0,1) (1,1) (2,1) (3,1) (4,1) (5,1)
 *
 *       (0,10) (1,10) (2,10) (3,10) (4,10) (5,10)
 *       (0,11) (1,11) (2,11) (3,11) (4,11) (5,11)
 *
 * 2. Draw:
 *    1. invalidate current point to red.
 *    2. invalidate touched normal to green.
 */
public class AccuracyDetectView extends View {
    /**
     * The touch grid is 6 columns by 12 rows. Only the four corner cells are ever targeted.
     */
    private static final int COL_NUMBER = 6;
    private static final int ROW_NUMBER = 12;
    private static final int TIME_TOUCH_DELAY_IN_MIL_SECONDS = 500;
    private static final String TAG = "AccuracyDetectView";
    private Paint mPaint;
    private float mCelX;
    private float mCelY;
    private boolean[][] mTouchedPointArray;
    private ItpTouchListener mAccuracyDetectListener;
    private int mCurrentPositionX;
    private int mCurrentPositionY;
    private boolean mIsCurrentDone;

    /**
     * AccuracyDetectView
     *
     * @param context view context
     * @param pixels screen width in pixel.
     * @param heightPixels : screen height in pixel.
     * @param listener AccuracyDetect GestureListener.
     */
    public AccuracyDetectView(Context context, int heightPixels, int pixels, ItpTouchListener listener) {
        super(context);
        mTouchedPointArray = new boolean[COL_NUMBER][ROW_NUMBER];
        // Starts true so the first event is evaluated straight away.
        mIsCurrentDone = true;
        mCurrentPositionX = 0;
        mCurrentPositionY = 0;
        // The arguments come height first, then width. For example, 2400 / 12 = 200 px per row and
        // 1080 / 6 = 180 px per column.
        mCelY = heightPixels / (float) ROW_NUMBER;
        mCelX = pixels / (float) COL_NUMBER;
        mAccuracyDetectListener = listener;
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < COL_NUMBER; i++) {
            for (int j = 0; j < ROW_NUMBER; j++) {
                if (mTouchedPointArray[i][j]) {
                    mPaint.setColor(Color.GREEN);
                    canvas.drawRect(i * mCelX, j * mCelY, (i + 1) * mCelX, (j + 1) * mCelY, mPaint);
                }
            }
        }
        // Red marks the current target only while it is untouched. Once (0,11) is hit the position
        // stays there, so nothing is red any more.
        if (mCurrentPositionX < COL_NUMBER && mCurrentPositionY < ROW_NUMBER && !mTouchedPointArray[mCurrentPositionX][mCurrentPositionY]) {
            mPaint.setColor(Color.RED);
            canvas.drawRect(mCurrentPositionX * mCelX, mCurrentPositionY * mCelY, (mCurrentPositionX + 1) * mCelX,
                    (mCurrentPositionY + 1) * mCelY, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, including moves and ups, is swallowed for 500 ms after an evaluated one.
        // This stops a single press from being judged more than once.
        if (!mIsCurrentDone) {
            return true;
        }
        mIsCurrentDone = false;
        if (isTouchedRightPosition(event.getX(), event.getY())) {
            invalidateRightTouchPosition();
            if (isAllTouched() && mAccuracyDetectListener != null) {
                mAccuracyDetectListener.onDetectEnd();
                // This returns before the re-enable below is posted, so mIsCurrentDone stays
                // false. After the end, every later event is consumed and ignored.
                return true;
            }
            if (mAccuracyDetectListener != null) {
                mAccuracyDetectListener.onTouchedNormal();
            }
        } else if (mAccuracyDetectListener != null) {
            mAccuracyDetectListener.onTouchedError();
        }
        // Re-opens evaluation 500 ms after this event, whether it was a hit or a miss.
        postDelayed(() -> mIsCurrentDone = true, TIME_TOUCH_DELAY_IN_MIL_SECONDS);
        return true;
    }

    /**
     * Set current position to touched, and move to the next position:
     * 1. if current is (0,0), next is (5,0), which is right up corner;
     * 2. if current is (5,0), next is (5,11), which is right down corner;
     * 3. if current is (5,11), next is (0,11), which is left down corner;
     * 4. when (0,11) is touched, AccuracyDetection is finished.
     */
    private void invalidateRightTouchPosition() {
        if (mCurrentPositionX < COL_NUMBER && mCurrentPositionY < ROW_NUMBER) {
            mTouchedPointArray[mCurrentPositionX][mCurrentPositionY] = true;
        }
        Log.d(TAG, "set " + mCurrentPositionX + " " + mCurrentPositionY + " to true");
        // The targets run (0,0) → (5,0) → (5,11) → (0,11), and each branch matches one step. At
        // (0,11) the else branch leaves the position unchanged.
        if (mCurrentPositionX == 0 && mCurrentPositionY == 0) {
            mCurrentPositionX = COL_NUMBER - 1;
        } else if (mCurrentPositionX != 0 && mCurrentPositionY == 0) {
            mCurrentPositionY = ROW_NUMBER - 1;
        } else if (mCurrentPositionX != 0 && mCurrentPositionY != 0) {
            mCurrentPositionX = 0;
        } else {
            Log.d(TAG, "TP AccuracyDetect done");
        }
        invalidate();
    }

    /**
     * check whether the position is touched is right.
     *
     * @param x touch.x
     * @param y touch.y
     * @return true if the position is touch is right, else false.
     */
    private boolean isTouchedRightPosition(float x, float y) {
        // Both edges are inclusive, so a touch exactly on a shared border counts for the target
        // cell.
        boolean isTouchedRightPositionX = x >= mCurrentPositionX * mCelX && x <= (mCurrentPositionX + 1) * mCelX;
        boolean isTouchedRightPositionY = y >= mCurrentPositionY * mCelY && y <= (mCurrentPositionY + 1) * mCelY;
        return isTouchedRightPositionX && isTouchedRightPositionY;
    }

    /**
     * check whether the four corner points are touched.
     *
     * @return true when all four corner points are touched, else false.
     */
    private boolean isAllTouched() {
        // Only the corners are checked because invalidateRightTouchPosition never marks any other
        // cell.
        boolean isLeftUpTouched = mTouchedPointArray[0][0];
        boolean isLeftDownTouched = mTouchedPointArray[0][ROW_NUMBER - 1];
        boolean isRightUpTouched = mTouchedPointArray[COL_NUMBER - 1][0];
        boolean isRightDownTouched = mTouchedPointArray[COL_NUMBER - 1][ROW_NUMBER - 1];
        return isLeftUpTouched && isLeftDownTouched && isRightUpTouched && isRightDownTouched;
    }
}
