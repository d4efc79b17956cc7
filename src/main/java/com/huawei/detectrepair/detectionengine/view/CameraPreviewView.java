/*
 * Sizes a TextureView to a camera aspect ratio and maps the camera buffer onto it. setAspectRatio
 * stores the ratio and requests layout, so onMeasure reruns. onMeasure then either fits the view
 * inside the space it was given, or, when setIsFullScreen(true) was called, enlarges one side past
 * that space so the view covers it. setIsFullScreen does not request layout, so it only takes
 * effect at the next measure pass. configureTransform builds a rotation and scale matrix from the
 * display rotation and the preview size, and applies it with setTransform.
 */
package com.huawei.detectrepair.detectionengine.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 摄像头预览视图类，扩展自TextureView类
 */
public class CameraPreviewView extends TextureView {

    /**
     * 标记字段
     */
    private static final String TAG = "CameraPreviewView";

    /**
     * 转换屏幕为竖屏直接旋转角度
     */
    private static final int ROTATION_90 = 90;

    /**
     * 转换屏幕为倒屏直接旋转角度
     */
    private static final int ROTATION_180 = 180;

    /**
     * 设置屏幕方向时，转化成角度的转换因子
     */
    private static final int ROTATION_SWITCH = 2;

    /**
     * 预览框宽度比
     */
    private int mRatioWidth = 0;

    /**
     * 预览框高度比
     */
    private int mRatioHeight = 0;

    /**
     * 内容是否铺满全屏标记位
     */
    private boolean mIsFullScreen = false;

    /**
     * 构造方法
     *
     * @param context: 上下文
     * @param attrs: 自定义属性
     */
    public CameraPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造方法
     *
     * @param context: 上下文
     * @param attrs: 自定义属性
     * @param defStyleAttr: 自定义属性入口
     */
    public CameraPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 构造方法
     *
     * @param context: 上下文
     */
    public CameraPreviewView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent result is overwritten by each setMeasuredDimension call below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // This check also prevents the divisions by mRatioWidth and mRatioHeight below from
        // dividing by zero.
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, height);
        } else {
            if (!mIsFullScreen) {
                // Letterbox fit, with integer division that truncates. Example: width 1080, height
                // 1920, ratio 3:4 gives 1920*3/4 = 1440 > 1080, so width leads and the result is
                // 1080 x 1440.
                if (width < height * mRatioWidth / mRatioHeight) { // 确定哪一个是缩放主导
                    setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
                } else {
                    setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
                }
                return;
            }

            // Cover fit. Example: width 1080, height 1920, ratio 3:4 gives 1440 > 1080. The fitted
            // height is 1080*4/3 = 1440.0, the scale is 1920/1440 ≈ 1.333, and the result is 1440
            // x 1920, wider than the space given.
            if (width < height * mRatioWidth / mRatioHeight) {
                // 如果预览框长宽的比例小
                float noFullScreenHeight = 1.0f * width * mRatioHeight / mRatioWidth;
                Log.i(TAG, "onMeasure: noFullScreenHeight = " + noFullScreenHeight);
                float scaleRatioForHeight = height / noFullScreenHeight;
                Log.i(TAG, "onMeasure: scaleRatioForHeight = " + scaleRatioForHeight);
                int scaledWidth = (int) (width * scaleRatioForHeight);
                Log.i(TAG, "onMeasure: scaledWidth = " + scaledWidth);
                setMeasuredDimension(scaledWidth, height);
            } else {
                // 如果预览框长宽的比例大
                float noFullScreenWidth = 1.0f * height * mRatioWidth / mRatioHeight;
                Log.i(TAG, "onMeasure: noFullScreenWidth = " + noFullScreenWidth);
                float scaleRatioForWidth = width / noFullScreenWidth;
                Log.i(TAG, "onMeasure: scaleRatioForWidth = " + scaleRatioForWidth);
                int scaledHeight = (int) (height * scaleRatioForWidth);
                Log.i(TAG, "onMeasure: scaledHeight = " + scaledHeight);
                setMeasuredDimension(width, scaledHeight);
            }
        }
    }

    /**
     * setAspectRatio 拍摄宽高的比例
     *
     * @param width: 摄像头支持的合适宽
     * @param height: 摄像头支持的合适高
     */
    public void setAspectRatio(int width, int height) {
        Log.i(TAG, "setAspectRatio: width= " + width);
        Log.i(TAG, "setAspectRatio: height= " + height);
        // Only negative values are rejected; 0 is accepted and switches onMeasure back to using
        // the full given size.
        if (width < 0 || height < 0) {
            Log.e(TAG, "setAspectRatio width or height can not be negative");
            return;
        }
        mRatioWidth = width;
        mRatioHeight = height;
        // Makes onMeasure run again with the new ratio.
        requestLayout();
    }

    /**
     * configureTransform： 计算缩放值，返回缩放
     *
     * @param viewWidth cameraView的宽
     * @param viewHeight cameraView的高
     * @param previewSize 预览的尺寸
     * @param activity activity对象
     */
    public void configureTransform(int viewWidth, int viewHeight, Size previewSize,
            Activity activity) {
        Log.i(TAG, "configureTransform: viewWidth= " + viewWidth);
        Log.i(TAG, "configureTransform: viewHeight= " + viewHeight);
        if ((null == previewSize) || (null == activity)) {
            Log.e(TAG, "configureTransform null error");
            return;
        }
        // A Surface rotation constant from 0 to 3, not a number of degrees.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();

        // Width and height are swapped so the buffer rect matches a portrait view.
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // 因为选择摄像头的尺寸是基于横屏认为宽大于高而设定的，故做置换使之适配竖屏
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            // Centers the buffer rect on the view center, so the rect-to-rect mapping does not
            // also translate the content.
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // The larger ratio makes the preview cover the view, cropping the overflow. Example:
            // view 1080x1920 with preview 1920x1080 gives max(1920/1080 ≈ 1.778, 1080/1920 =
            // 0.5625) = 1.778.
            float scale = Math.max((float) viewHeight / previewSize.getHeight(),
                    (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(ROTATION_90 * (rotation - ROTATION_SWITCH), centerX, centerY);
            Log.i(TAG, "[configureTransform]rotation:Surface.ROTATION_90");
        } else if (rotation == Surface.ROTATION_180) {
            // Upside-down display: the content is rotated in place without any scaling.
            matrix.postRotate(ROTATION_180, centerX, centerY);
            Log.i(TAG, "[configureTransform]rotation:Surface.ROTATION_180");
        } else {
            Log.i(TAG, "[configureTransform]rotation:Surface.ROTATION_0");
        }
        // For ROTATION_0 the matrix is still the identity, so this clears any transform set by an
        // earlier call.
        setTransform(matrix);
    }

    /**
     * 设置内容是否铺满全屏
     *
     * @param isFullScreen: 布尔值
     */
    public void setIsFullScreen(boolean isFullScreen) {
        // Does not call requestLayout; the flag is read at the next onMeasure, for example the one
        // triggered by setAspectRatio.
        this.mIsFullScreen = isFullScreen;
    }
}
