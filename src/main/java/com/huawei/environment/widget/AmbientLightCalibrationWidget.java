/*
 * Custom View that paints one filled square over a solid background, optionally inside a border,
 * with a separate colour and alpha for each of the three. updatSquareMsg stores the geometry and
 * ARGB colours in fields and posts a redraw. onDraw then applies those fields to the two Paint
 * objects and the background before drawing.
 */
package com.huawei.environment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AmbientLightCalibrationWidget extends View {

    private float square_width = 50;
    private float square_height = 50;
    private Paint paint;
    private Paint paint_side;
    private float LEFT_TOP_X;
    private float LEFT_TOP_Y;
    private int square_color = 0xffffffff;
    private int bg_color = 0xff000000;
    private int sideRgb = Color.parseColor("#ffffff");
    private int sideWidth = 10;

    /**
     * An alpha of 1 keeps the square and the border nearly invisible until updatSquareMsg supplies
     * real values.
     */
    private int squareAlpha = 1;
    private int bgAlpha = 0xff;
    private int sideAlpha = 1;

    private boolean paintSide = false;

    public AmbientLightCalibrationWidget(Context context) {
        super(context);
        initPaint();
    }

    public AmbientLightCalibrationWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public AmbientLightCalibrationWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setColor(square_color);
        paint.setStyle(Paint.Style.FILL);

        paint_side = new Paint();
        paint_side.setStrokeWidth(sideWidth);
        paint_side.setColor(sideRgb);
        paint_side.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(square_color);
        paint.setAlpha(squareAlpha);

        paint_side.setColor(sideRgb);
        paint_side.setStrokeWidth(sideWidth);
        paint_side.setAlpha(sideAlpha);

        // bg_color is stored without alpha, so the alpha is supplied here from bgAlpha.
        setBackgroundColor(Color.argb(bgAlpha, Color.red(bg_color), Color.green(bg_color), Color.blue(bg_color)));

        if (paintSide) {
            // The border rectangle spans the square plus sideWidth on each side, and the square
            // drawn next covers its middle, leaving a frame sideWidth wide.
            RectF rect_side = new RectF(LEFT_TOP_X, LEFT_TOP_Y, LEFT_TOP_X + square_width + sideWidth * 2, LEFT_TOP_Y + square_height + sideWidth * 2);
            canvas.drawRect(rect_side, paint_side);
        }

        // The square is offset by sideWidth; with no border sideWidth is 0, so the square starts
        // exactly at LEFT_TOP_X, LEFT_TOP_Y.
        RectF rect = new RectF(LEFT_TOP_X + sideWidth, LEFT_TOP_Y + sideWidth, LEFT_TOP_X + square_width + sideWidth, LEFT_TOP_Y + square_height + sideWidth);
        canvas.drawRect(rect, paint);
    }

    /**
     * Colours arrive as ARGB ints: the top byte becomes the alpha and the low 24 bits the colour,
     * so 0x80FF0000 gives alpha 128 and pure red. Only paintSide == 1 enables the border; any
     * other value disables it and forces sideWidth to 0.
     */
    public void updatSquareMsg(float leftTopX, float leftTopY, float width, float height, int rgb, int bgRgb, int side, int sideWidth, int paintSide) {
        this.square_width = width;
        this.square_height = height;
        this.LEFT_TOP_X = leftTopX;
        this.LEFT_TOP_Y = leftTopY;

        this.squareAlpha = rgb >>> 24;
        this.bgAlpha = bgRgb >>> 24;
        this.sideAlpha = side >>> 24;

        int[] rgbTemp = int2RGB(rgb);
        int[] bgRgbTemp = int2RGB(bgRgb);
        int[] sideTemp = int2RGB(side);

        this.square_color = Color.rgb(rgbTemp[0], rgbTemp[1], rgbTemp[2]);
        this.bg_color = Color.rgb(bgRgbTemp[0], bgRgbTemp[1], bgRgbTemp[2]);
        this.sideRgb = Color.rgb(sideTemp[0], sideTemp[1], sideTemp[2]);
        this.sideWidth = sideWidth;
        if (paintSide != 1) {
            this.paintSide = false;
            this.sideWidth = 0;
        } else {
            this.paintSide = true;
        }

        // postInvalidate schedules onDraw on the UI thread, so this method may also be called from
        // a worker thread.
        postInvalidate();
    }

    /**
     * Splits the low 24 bits into {red, green, blue}; 0x80123456 is masked to 0x123456, giving
     * {18, 52, 86}.
     */
    public static int[] int2RGB(int desColor) {
        int greenMask = 0xff00;
        int redMask = 0xff0000;
        int blueMask = 0xff;
        int rgb[] = new int[3];
        desColor = getUnsignedInt(desColor);
        int blue = desColor & blueMask;
        int red = (desColor & redMask) >> 16;
        int green = (desColor & greenMask) >> 8;
        rgb[0] = red;
        rgb[1] = green;
        rgb[2] = blue;
        return rgb;
    }

    /**
     * Clears the alpha byte, so the result always lies in 0..0xFFFFFF and is never negative.
     */
    public static int getUnsignedInt(int desColor) {
        int mask = 0xffffff;
        return desColor & mask;
    }
}
