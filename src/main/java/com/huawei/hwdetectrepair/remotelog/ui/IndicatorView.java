/*
 * Draws a square progress widget in one of three states: a spinning waiting ring with a centre
 * image, an image alone, or a ring with a localized percent number. Percent values go through
 * setPercent, which the static PERCENT property exposes to ObjectAnimator, so each animation frame
 * updates mPercent, the text and the ring. stopAnimation ends both animators before a new one
 * starts, so two animators never drive the value at once. onMeasure fixes the size from the
 * screen, not from the layout.
 */
package com.huawei.hwdetectrepair.remotelog.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator;

import java.text.NumberFormat;

/**
 * 进度条控件
 */
public class IndicatorView extends RelativeLayout {
    private static final String TAG = "IndicatorView";

    private static final int PERCENT_MIN = 0;

    private static final int PERCENT_MAX = 100;

    private static final double PERCENT_UNIT = 100.0;

    private static final String PERPERTY_NAME = "percent";

    private static final float SHORT_PERCENT = 0.8f;

    private static final float SCREEN_HALF = 0.5f;

    private static final String FONT_HW_DIGIT = "ss01";

    /**
     * Lets ObjectAnimator read and write the percent through the private getter and setter instead
     * of looking up a method by name.
     */
    private static final Property<IndicatorView, Integer> PERCENT = new Property<IndicatorView, Integer>(Integer.class, PERPERTY_NAME) {
        @Override
        public Integer get(IndicatorView progressView) {
            return progressView.getPercent();
        }

        @Override
        public void set(IndicatorView progressView, Integer object) {
            progressView.setPercent(object);
        }
    };

    private HwProgressIndicator mIndicator;

    private TextView mTvPercent;

    private TextView mTvPercentSign;

    private ImageView mImgIndicator;

    private Context mContext;

    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    private ObjectAnimator mPercentAnimator;

    private ObjectAnimator mDoneAnimator;

    /**
     * Last percent shown, kept within 0 to 100; showTaskDoneAnimation starts from it.
     */
    private int mPercent = 0;

    public IndicatorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        View view = View.inflate(context, R.layout.indicator_view_layout, this);

        mIndicator = view.findViewById(R.id.progress_indicator);
        mTvPercent = view.findViewById(R.id.tv_percent);
        mTvPercentSign = view.findViewById(R.id.tv_percent_sign);
        mImgIndicator = view.findViewById(R.id.img_indicate);

        mIndicator.setBackGroundColor(
                getResources().getColor(R.color.hwprogressindicator_background_color));
        mTvPercent.setFontFeatureSettings(FONT_HW_DIGIT);
        mTvPercentSign.setFontFeatureSettings(FONT_HW_DIGIT);
        mTvPercentSign.setText(CountryUtils.getPercentString(mContext));
        // Sign position and text scale are both set here. onConfigurationChanged redoes the text
        // scale but not the position.
        setPercentSignPosition();
        updateTextScale();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTextScale();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The side is 80% of the smaller of screen width and half the screen height. For a 1080 x
        // 2340 screen, min(1080, 1170) = 1080, times 0.8 = 864 px. Both specs are EXACTLY, so the
        // view is always that square.
        int maxRegion = (int) ((int) Math.min(Utils.getScreenWidth(mContext), Utils.getScreenHeight(mContext) * SCREEN_HALF) * SHORT_PERCENT);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(maxRegion, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(maxRegion, MeasureSpec.EXACTLY));
    }

    /**
     * 显示旋转进度条
     *
     * @param imgResId 中间显示的图片ID
     */
    public void showRunningView(int imgResId) {
        mIndicator.setVisibility(VISIBLE);
        mImgIndicator.setVisibility(VISIBLE);
        mTvPercent.setVisibility(INVISIBLE);
        mTvPercentSign.setVisibility(INVISIBLE);

        mImgIndicator.setImageResource(imgResId);
        // The waiting animation spins the ring without a set progress; the percent methods turn it
        // off again.
        mIndicator.setWaitingAnimationEnabled(true);
    }

    /**
     * 显示单张图片
     *
     * @param imgResId 要显示的图片ID
     */
    public void showSingleImage(int imgResId) {
        mImgIndicator.setVisibility(VISIBLE);
        mIndicator.setVisibility(INVISIBLE);
        mTvPercent.setVisibility(INVISIBLE);
        mTvPercentSign.setVisibility(INVISIBLE);
        mImgIndicator.setImageResource(imgResId);
    }

    /**
     * 显示百分比进度
     * 更新进度信息为百分比信息
     *
     * @param percent 百分比0到100
     */
    public void showPercentView(int percent) {
        // Values outside 0 to 100 are ignored and leave the view unchanged.
        if (percent < PERCENT_MIN || percent > PERCENT_MAX) {
            return;
        }

        mIndicator.setVisibility(VISIBLE);
        mTvPercent.setVisibility(VISIBLE);
        mTvPercentSign.setVisibility(VISIBLE);
        mImgIndicator.setVisibility(INVISIBLE);

        mIndicator.setWaitingAnimationEnabled(false);
        mPercent = percent;
        mTvPercent.setText(formatNumber(percent));
        mIndicator.setProgress(percent);
    }

    /**
     * 播放进度动画
     *
     * @param current  起始进度
     * @param target   目标进度
     * @param duration 持续时间
     */
    public void showPercentAnimation(int current, int target, int duration) {
        if (current < PERCENT_MIN || current > PERCENT_MAX || target < PERCENT_MIN || target > PERCENT_MAX) {
            return;
        }
        // Ending any running animator first stops an old animation from overwriting the new
        // values.
        stopAnimation();

        mIndicator.setVisibility(VISIBLE);
        mTvPercent.setVisibility(VISIBLE);
        mTvPercentSign.setVisibility(VISIBLE);
        mImgIndicator.setVisibility(INVISIBLE);

        mIndicator.setWaitingAnimationEnabled(false);

        // Animates from current to target, not from mPercent, so the shown value can jump to
        // current first. The duration is in milliseconds.
        mPercentAnimator = ObjectAnimator.ofInt(this, PERCENT, current, target);
        mPercentAnimator.setInterpolator(mInterpolator);
        mPercentAnimator.setDuration(duration);
        mPercentAnimator.start();
    }

    /**
     * stopAnimation
     */
    public void stopAnimation() {
        if (mPercentAnimator != null && mPercentAnimator.isRunning()) {
            // end() rather than cancel() jumps the animator to its final value, so the percent
            // lands on that animation's target.
            mPercentAnimator.end();
        }

        if (mDoneAnimator != null && mDoneAnimator.isRunning()) {
            mDoneAnimator.end();
        }
    }

    /**
     * showTaskDoneAnimation
     *
     * @param duration duration
     */
    public void showTaskDoneAnimation(long duration) {
        stopAnimation();

        mIndicator.setVisibility(VISIBLE);
        mTvPercent.setVisibility(VISIBLE);
        mTvPercentSign.setVisibility(VISIBLE);
        mImgIndicator.setVisibility(INVISIBLE);

        mIndicator.setWaitingAnimationEnabled(false);

        //保留原有进度达到100
        mTvPercent.setText(formatNumber(PERCENT_MAX));
        // Runs from the last shown percent to 100. Starting from 40, the frames call setPercent
        // with values from 40 up to 100, each one rewriting the text and the ring.
        mDoneAnimator = ObjectAnimator.ofInt(this, PERCENT, getPercent(), PERCENT_MAX);
        mDoneAnimator.setDuration(duration);
        mDoneAnimator.setInterpolator(mInterpolator);
        mDoneAnimator.start();
    }

    private int getPercent() {
        return mPercent;
    }

    private void setPercent(int percent) {
        // Same guard as showPercentView, so out-of-range values are dropped silently.
        if (percent < PERCENT_MIN || percent > PERCENT_MAX) {
            return;
        }

        mPercent = percent;
        mTvPercent.setText(formatNumber(percent));
        mIndicator.setProgress(percent);
    }

    /**
     * 设置百分号位置
     */
    private void setPercentSignPosition() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Uyghur uses RIGHT_OF, which is a fixed side, plus its own text style. Other languages
        // use END_OF, which follows the layout direction.
        if (CountryUtils.isUyghurLanguage(mContext)) {
            params.addRule(RIGHT_OF, R.id.tv_percent);
            mTvPercentSign.setTextAppearance(mContext, R.style.remoteTextPrimaryStyleWeiYu);
        } else {
            params.addRule(END_OF, R.id.tv_percent);
            mTvPercentSign.setTextAppearance(mContext, R.style.remoteTextPrimaryStyleNormal);
        }

        // Baseline alignment lines up the sign's text with the number's text.
        params.addRule(ALIGN_BASELINE, R.id.tv_percent);
        mTvPercentSign.setLayoutParams(params);
    }

    private void updateTextScale() {
        ViewUtils.updateTextScale(mContext, mTvPercentSign);
        ViewUtils.updateLandscapeTextSize(mContext, mTvPercent, true);
        ViewUtils.updateLandscapeTextSize(mContext, mTvPercentSign, false);
    }

    private String formatNumber(int number) {
        String result = "";
        try {
            // Under an Arabic locale the number becomes a fraction, so 45 becomes 0.45, and the
            // default locale's percent pattern formats it with its own sign. Other languages get
            // the plain number, so 45 shows as "45" beside the separate sign view.
            if (CountryUtils.isArabicLanguage(mContext)) {
                double value = number / PERCENT_UNIT;
                NumberFormat numberFormat = NumberFormat.getPercentInstance();
                result = numberFormat.format(value);
            } else {
                NumberFormat numberFormat = NumberFormat.getInstance();
                result = numberFormat.format(number);
            }
        } catch (NumberFormatException exception) {
            // On NumberFormatException the result stays an empty string and an error is logged.
            Log.e(TAG, "updateNumber occur NumberFormatException");
        }

        return result;
    }
}
