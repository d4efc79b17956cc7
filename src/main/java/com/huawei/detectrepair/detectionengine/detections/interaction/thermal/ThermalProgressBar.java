/*
 * Draws a fixed colour bar: a rounded rectangle filling the view, painted with a diagonal gradient
 * through green, yellow, orange and red colour resources. It takes no progress value, so its
 * appearance depends only on the size recorded in onMeasure.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

/**
 * 温度件进度条
 *
 */
public class ThermalProgressBar extends View {

    private static final float RADIUS = 5;

    private int mWidth;
    private int mHeight;

    private Paint mPaint;
    private Shader mShader;
    private Context mContext;

    public ThermalProgressBar(Context context) {
        // All constructors chain to the three-argument form, which keeps the context for
        // converting dp values to pixels.
        this(context, null);
    }

    public ThermalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThermalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the raw spec sizes rather than the final measured size; onDraw uses them for both
        // the rectangle and the gradient line.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paint and shader are rebuilt on every draw pass, so a new size is picked up without any
        // extra state.
        mPaint = new Paint();
        // style = FILL 填充
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // shader描述的图形会 填充mWidth,mHeight 的区域
        mShader = new LinearGradient(0, 0, mWidth, mHeight,
                new int[]{getResources().getColor(R.color.thermal_color_green),
                        getResources().getColor(R.color.thermal_color_yellow),
                        getResources().getColor(R.color.thermal_color_orange),
                        getResources().getColor(R.color.thermal_color_red)},
                null,
                Shader.TileMode.CLAMP);
        // With null positions, the four colours are spread evenly along the line from (0,0) to
        // (mWidth,mHeight), at 0, 1/3, 2/3 and 1, and CLAMP repeats the end colours past the ends.
        mPaint.setShader(mShader);
        // draw round rect
        float widthRadius = Utils.dip2px(mContext, RADIUS);
        // Both corner radii are the same 5 dp converted to pixels, giving circular corners.
        float heightRadius = Utils.dip2px(mContext, RADIUS);
        canvas.drawRoundRect(new RectF(0, 0, mWidth, mHeight), widthRadius, heightRadius, mPaint);
    }
}
