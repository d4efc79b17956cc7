/*
 * Paints a full calibration scene in four layers: a solid background rectangle, a highlight at a
 * configured center, a translucent black cover board over that highlight, and a stroked square
 * outline. The constructor copies geometry and colors once from a FingerprintScreenParam, so later
 * changes to that object are not seen. onDraw paints the layers in a fixed order, and each layer
 * covers the ones before it. The public setters switch the highlight and cover between round and
 * striped-square shapes, set the cover alpha, the stripe rounding and the border color. None of
 * these setters calls invalidate, so the caller must trigger a redraw.
 */
package com.huawei.detectrepair.detectionengine.calibrations.fragment.fingerprint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * Fingerprint calibration view
 *
 */
public class FingerprintCalibrationAreaView extends View {
    /**
     * TAG
     */
    private static final String TAG = "FingerprintCalibrationAreaView";

    /**
     * 校准区域圆形边框与板子圆形的像素距离3
     */
    private static final int COVER_BOARD_THAN_HIGH_LIGHT_SIZE = 3;

    /**
     * 遮挡板默认透明度值
     */
    private static final int COVER_BOARD_DEFAULT_ALPHA = 60;

    /**
     * 透明度最小值
     */
    private static final int MIN_ALPHA = 0;

    /**
     * 透明度最大值
     */
    private static final int MAX_ALPHA = 255;

    /**
     * high light paint
     */
    private Paint mLightPaint = null;

    /**
     * the outer circle cover board paint
     */
    private Paint mBoardPaint = null;

    /**
     * the rect background paint
     */
    private Paint mRectPaint = null;

    /**
     * the rect border for test-mode
     */
    private Paint mBorderPaint = null;

    /**
     * init the physical screen width
     */
    private int mInitScreenWidth = 0;

    /**
     * current def screen width
     */
    private int mCurrentScreenWidth = 0;

    /**
     * current def screen height
     */
    private int mCurrentScreenHeight = 0;

    /**
     * pixel per millimeter
     */
    private float mPixelPerMm;

    /**
     * X scale
     */
    private float mScaleX = 0;

    /**
     * center X position
     */
    private float mCenterX = 0;

    /**
     * center Y position
     */
    private float mCenterY = 0;

    /**
     * cover board alpha
     */
    private int mCoverBoardAlpha = COVER_BOARD_DEFAULT_ALPHA;

    /**
     * high light size
     */
    private int mHighLightSize = 0;

    /**
     * cover board size
     */
    private int mCoverBoardSize = COVER_BOARD_THAN_HIGH_LIGHT_SIZE;

    /**
     * When true, the circular highlight becomes horizontal stripes and the circular cover becomes
     * a square of the same half-size.
     */
    private boolean mIsDrawStripe = false;

    /**
     * Chooses rounding instead of truncation when the 0.2 mm stripe width is converted to whole
     * pixels.
     */
    private boolean mIsPixelRounding = false;

    private Context mContext;

    /**
     * This is read only during construction; the drawn values do not follow later changes to it.
     */
    private FingerprintScreenParam mScreenParam;

    /**
     * FingerprintCalibrationAreaView constructor
     *
     * @param context     context
     * @param screenParam the param of screen
     */
    public FingerprintCalibrationAreaView(Context context, FingerprintScreenParam screenParam) {
        super(context);

        mContext = context;
        mScreenParam = screenParam;
        // Every value used for drawing is fixed here, except the border length, which drawBorder
        // recomputes on each draw.
        initDrawParam();
        initPaint();
        mPixelPerMm = getPixelPerMillimeter();
    }

    private void initDrawParam() {
        mInitScreenWidth = mScreenParam.getPhysicalScreenWidth();
        mCurrentScreenWidth = mScreenParam.getDisplayScreenWidth();
        mCurrentScreenHeight = mScreenParam.getDisplayScreenHeight();
        mCenterX = mScreenParam.getFpDisplayCenterX();
        mCenterY = mScreenParam.getFpDisplayCenterY();
        mScaleX = mScreenParam.getScreenScaleX();
        // The highlight radius is the param size scaled by X, then truncated. For example, 100
        // with scale 0.75 gives 75, and the default scale of 0 gives a radius of 0.
        mHighLightSize = (int) (mScreenParam.getHighLightSize() * mScaleX);
        // The cover radius is 3 pixels larger, so a radius of 75 gives 78 and the translucent
        // cover overhangs the highlight rim.
        mCoverBoardSize = mHighLightSize + COVER_BOARD_THAN_HIGH_LIGHT_SIZE;
    }

    private void initPaint() {
        mBoardPaint = new Paint();
        mBoardPaint.setStyle(Paint.Style.FILL);
        mBoardPaint.setAntiAlias(true);

        mRectPaint = new Paint();
        mRectPaint.setStyle(Paint.Style.FILL);
        mRectPaint.setAntiAlias(true);
        int backgroundColor = mScreenParam.getBackLightColor();
        Log.d(TAG, "backgroundColor = " + backgroundColor);
        mRectPaint.setColor(backgroundColor);

        mLightPaint = new Paint();
        mLightPaint.setStyle(Paint.Style.FILL);
        mLightPaint.setAntiAlias(true);
        mLightPaint.setAlpha(MAX_ALPHA);
        int highLightColor = mScreenParam.getHighLightColor();
        Log.d(TAG, "highLightColor = " + highLightColor);
        mLightPaint.setColor(highLightColor);

        mBorderPaint = new Paint();
        // No color is set here, so the outline uses the Paint default color until setBorderColor
        // is called.
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
    }

    private float getPixelPerMillimeter() {
        DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
        if (dm == null) {
            return 0;
        }
        // densityDpi is pixels per inch, and one inch is 25.4 mm. For example, 480 dpi gives about
        // 18.9 pixels per mm. Missing metrics give 0, which makes drawStripe draw nothing.
        float pixelPerMm = dm.densityDpi / 25.4f;
        Log.d(TAG, "pixelPerMm:" + pixelPerMm);
        return pixelPerMm;
    }

    /**
     * onDraw override
     *
     * @param canvas canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order sets the stacking: background, then highlight, then the translucent cover,
        // then the outline on top.
        drawRectBackground(canvas);
        drawHighLight(canvas);
        drawCoverBoard(canvas);
        drawBorder(canvas);
    }

    private void drawRectBackground(Canvas canvas) {
        if (canvas == null) {
            Log.e(TAG, "drawRectBackground failed, canvas is null");
            return;
        }
        // The fill uses the display size from the param, not the measured size of the view.
        canvas.drawRect(0, 0, mCurrentScreenWidth, mCurrentScreenHeight, mRectPaint);
    }

    private void drawHighLight(Canvas canvas) {
        if (canvas == null) {
            Log.e(TAG, "drawHighLight failed, canvas is null");
            return;
        }
        if (mIsDrawStripe) {
            drawStripe(canvas);
        } else {
            canvas.drawCircle(mCenterX, mCenterY, mHighLightSize, mLightPaint);
        }
    }

    private void drawStripe(Canvas canvas) {
        if (canvas == null) {
            Log.e(TAG, "drawStripe failed, canvas is null");
            return;
        }

        float stripeBorder = 0.2F;
        // Each stripe is 0.2 mm thick. At 18.9 pixels per mm this is 3.78, which truncates to 3,
        // or rounds to 4 when rounding is on.
        float exactStripeWidth = mPixelPerMm * stripeBorder;
        float stripeWidth = (int) exactStripeWidth;
        if (mIsPixelRounding) {
            stripeWidth = Math.round(exactStripeWidth);
        }
        // Gaps are as wide as stripes, so stripes repeat every two stripe widths.
        float stripeSpacing = stripeWidth;
        float stripeSpace = stripeWidth + stripeSpacing;

        float highLightStartX = mCenterX - mHighLightSize;
        float highLightEndX = mCenterX + mHighLightSize;
        float highLightStartY = mCenterY - mHighLightSize;
        float highLightEndY = mCenterY + mHighLightSize;
        float height = highLightEndY - highLightStartY;

        int stripeNum = 0;
        // A zero width would divide by zero; it occurs when pixels per mm is 0, or below 5 when
        // truncating, and then no stripes are drawn.
        if (stripeSpace != 0) {
            // The count includes one extra stripe for the partial last period. A height of 150
            // with a period of 6 gives 26 stripes, and the last one starts at the bottom edge.
            stripeNum = (int) (height / stripeSpace) + 1;
        }
        Log.d(TAG, "width:" + (highLightEndX - highLightStartX) + ",height:" + height + ",stripeNum:" + stripeWidth);

        for (int index = 0; index < stripeNum; index++) {
            float stripeStartY = highLightStartY + (index * stripeSpace);
            float stripeEndY = stripeStartY + stripeWidth;
            // Clips the last stripe to the bottom of the highlight square; in the example above,
            // the 26th stripe ends up with zero height.
            if (stripeEndY > highLightEndY) {
                stripeEndY = highLightEndY;
            }

            // Stripes span the full square width of twice the radius and are not clipped to a
            // circle.
            canvas.drawRect(highLightStartX, stripeStartY,
                    highLightEndX, stripeEndY, mLightPaint);
        }
    }

    private void drawCoverBoard(Canvas canvas) {
        if (canvas == null) {
            Log.e(TAG, "drawCoverBoard failed, canvas is null");
            return;
        }

        // The clamp writes back into the field, so any out-of-range value from setCoverBoardAlpha
        // is stored as 0 or 255 on the first draw.
        if (mCoverBoardAlpha < MIN_ALPHA) {
            mCoverBoardAlpha = MIN_ALPHA;
        } else if (mCoverBoardAlpha > MAX_ALPHA) {
            mCoverBoardAlpha = MAX_ALPHA;
        } else {
            Log.d(TAG, "keep mCoverBoardAlpha");
        }
        // Color.argb with int channels takes the alpha in 0..255 and is available on all versions.
        mBoardPaint.setColor(Color.argb(mCoverBoardAlpha, 0, 0, 0));

        if (mIsDrawStripe) {
            // In striped mode the cover is a square, matching the square area the stripes fill.
            drawRect(canvas, mBoardPaint);
        } else {
            canvas.drawCircle(mCenterX, mCenterY, mCoverBoardSize, mBoardPaint);
        }
    }

    private void drawRect(Canvas canvas, Paint paint) {
        if (canvas == null) {
            Log.e(TAG, "drawRect failed, canvas is null");
            return;
        }
        float startX = mCenterX - mCoverBoardSize;
        float endX = mCenterX + mCoverBoardSize;
        float startY = mCenterY - mCoverBoardSize;
        float endY = mCenterY + mCoverBoardSize;

        canvas.drawRect(startX, startY, endX, endY, paint);
    }

    private void drawBorder(Canvas canvas) {
        if (canvas == null) {
            Log.e(TAG, "drawBox failed, canvas is null");
            return;
        }
        Context appContext = mContext.getApplicationContext();
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();

        float rectLen = 0;
        if (mInitScreenWidth != 0) {
            // The horizontal dpi is scaled by the ratio of current pixel width to physical width,
            // and rectLen is the pixel count for 10 mm at that density. For example, xdpi 400,
            // width 1080 and physical width 1440 give 300, so rectLen is about 118.1. The square's
            // side is twice that, 20 mm.
            float initXPixelCount = dm.xdpi * dm.widthPixels / mInitScreenWidth;
            rectLen = initXPixelCount / 25.4f * 10;
        }

        // A zero physical width leaves rectLen at 0, and the outline is skipped.
        if (rectLen == 0) {
            return;
        }

        float startX = mCenterX - rectLen;
        float endX = mCenterX + rectLen;
        float startY = mCenterY - rectLen;
        float endY = mCenterY + rectLen;
        canvas.drawRect(startX, startY, endX, endY, mBorderPaint);
    }

    /**
     * Set cover board alpha
     *
     * @param alpha alpha
     */
    public void setCoverBoardAlpha(int alpha) {
        // The value is not clamped here; drawCoverBoard clamps it to 0..255 at the next draw.
        mCoverBoardAlpha = alpha;
    }

    /**
     * Set whether the highlight is drawn as stripes
     *
     * @param isDrawStripe is draw stripe
     */
    public void setIsDrawStripe(boolean isDrawStripe) {
        mIsDrawStripe = isDrawStripe;
    }

    /**
     * Set whether the stripe width is rounded instead of truncated
     *
     * @param isPixelRounding has pixel rounding
     */
    public void setStripePixelRounding(boolean isPixelRounding) {
        mIsPixelRounding = isPixelRounding;
    }

    /**
     * Set border color
     *
     * @param color color
     */
    public void setBorderColor(int color) {
        // Paints are created in the constructor, so this is not null once construction has
        // finished.
        if (mBorderPaint != null) {
            mBorderPaint.setColor(color);
        }
    }
}
