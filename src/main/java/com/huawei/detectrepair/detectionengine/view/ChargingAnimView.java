/*
 * Plays a repeating charging animation built from frames 00 to 12, each shown for 90 ms. Each
 * cycle plays for 1 s, then shows the still frame 12 image for 2 s. The cycle is driven by
 * ChargingAnimHandler, which alternates a stop message and a start message. startAnimation enters
 * the cycle, and stopAnimation removes all pending messages and leaves the still image showing.
 * The handler holds the view only weakly, so queued messages do not keep a discarded view in
 * memory.
 */
package com.huawei.detectrepair.detectionengine.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.detectrepair.detectionengine.R;

import java.lang.ref.WeakReference;

/**
 * 充电动画界面
 */
public class ChargingAnimView extends LinearLayout {

    /**
     * 停止动画消息ID
     */
    private static final int MSG_STOP_ANIMATION = 1;

    /**
     * 开始动画消息ID
     */
    private static final int MSG_START_ANIMATION = 2;

    /**
     * 动画播放周期
     */
    private static final long TIME_ANIMATION_PLAY = 1000;

    /**
     * 动画播放间隔
     */
    private static final long TIME_ANIMATION_PLAY_INTERVAL = 2000;

    /**
     * 每帧动画时长，90ms
     */
    private static final int ANIMATION_DURATION = 90;

    /**
     * 动画父容器，用于保存显示效果
     */
    private LinearLayout mAnimLayout;

    /**
     * 动画资源
     */
    private ImageView mAnimIv;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 帧动画资源
     */
    private AnimationDrawable mAnimationDrawable = new AnimationDrawable();

    /**
     * 充电动画handler
     */
    private ChargingAnimHandler mHandler;

    /**
     * 充电动画的构造函数
     *
     * @param context: 上下文
     */
    public ChargingAnimView(Context context) {
        super(context);
        mContext = context;
        // Created before any animation call because every state change goes through its message
        // queue. Handler() binds to the looper of the constructing thread, so the view is expected
        // to be built on a looper thread.
        mHandler = new ChargingAnimHandler(this);
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.dt_mmi_charging_top_layout, this);
        // 获取动画资源
        mAnimLayout = (LinearLayout) findViewById(R.id.ll_anim);
        mAnimIv = (ImageView) findViewById(R.id.iv_anim_detct);
        // Views reached through findViewById exist only after the inflate call above.
        mAnimLayout.setVisibility(LinearLayout.VISIBLE);
        // 将动画添加到Drawable中
        init();
    }

    /**
     * 初始化帧动画资源
     */
    private void init() {
        // The frames are added in order 00 to 12, each for ANIMATION_DURATION ms.
        Resources resources = getResources();
        mAnimationDrawable.addFrame(
                resources.getDrawable(R.drawable.dt_mmi_anim_charging_00), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(
                resources.getDrawable(R.drawable.dt_mmi_anim_charging_01), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(
                resources.getDrawable(R.drawable.dt_mmi_anim_charging_02), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(
                resources.getDrawable(R.drawable.dt_mmi_anim_charging_03), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(
                resources.getDrawable(R.drawable.dt_mmi_anim_charging_04), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(
                resources.getDrawable(R.drawable.dt_mmi_anim_charging_05), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(
                resources.getDrawable(R.drawable.dt_mmi_anim_charging_06), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(
                resources.getDrawable(R.drawable.dt_mmi_anim_charging_07), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(
                resources.getDrawable(R.drawable.dt_mmi_anim_charging_08), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(
                resources.getDrawable(R.drawable.dt_mmi_anim_charging_09), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(
                resources.getDrawable(R.drawable.dt_mmi_anim_charging_10), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(
                resources.getDrawable(R.drawable.dt_mmi_anim_charging_11), ANIMATION_DURATION);
        // 停止播放时显示的帧
        mAnimationDrawable.addFrame(
                resources.getDrawable(R.drawable.dt_mmi_anim_charging_12), ANIMATION_DURATION);
    }

    /**
     * 开始充电动画
     */
    public void startAnimation() {
        // Calling this again restarts the cycle cleanly, because setResumeAnimation first clears
        // any pending messages.
        setResumeAnimation();
    }

    /**
     * setPauseAnimation 动画暂停
     */
    private void setPauseAnimation() {
        // 暂停动画
        if (mAnimationDrawable.isRunning()) {
            // The handler reaches this method on the MSG_STOP_ANIMATION message.
            mAnimationDrawable.stop();
        }
        // Swaps the AnimationDrawable for a static image during the 2 s pause; setResumeAnimation
        // puts the drawable back.
        mAnimIv.setImageResource(R.drawable.dt_mmi_anim_charging_12);
        // 发送开始动画消息
        mHandler.sendEmptyMessageDelayed(MSG_START_ANIMATION, TIME_ANIMATION_PLAY_INTERVAL);
    }

    /**
     * setResumeAnimation 动画播放
     */
    private void setResumeAnimation() {
        // 移除消息
        mHandler.removeCallbacksAndMessages(null);
        // Needed because setPauseAnimation and stopAnimation replace the image with a static
        // resource.
        mAnimIv.setImageDrawable(mAnimationDrawable);
        // 先停止动画
        if (mAnimationDrawable.isRunning()) {
            // AnimationDrawable.start() does nothing while the drawable is running, so it is
            // stopped first and the next start replays from frame 0.
            mAnimationDrawable.stop();
        }

        // 播放动画
        mHandler.sendEmptyMessageDelayed(MSG_STOP_ANIMATION, TIME_ANIMATION_PLAY);
        // The stop message is queued just before this, so each play lasts about
        // TIME_ANIMATION_PLAY.
        mAnimationDrawable.start();
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        // 移除消息
        mHandler.removeCallbacksAndMessages(null);

        // 暂停动画
        if (mAnimationDrawable.isRunning()) {
            // Messages are removed before stopping, so no queued start can resume the animation
            // after this call.
            mAnimationDrawable.stop();
        }
        // 显示最后一帧图片
        mAnimIv.setImageResource(R.drawable.dt_mmi_anim_charging_12);
    }

    /**
     * Static, so it holds no implicit reference to the view; the WeakReference is the only link.
     */
    private static class ChargingAnimHandler extends Handler {

        /**
         * 充电动画view的弱引用
         */
        private WeakReference<ChargingAnimView> mChargingAnimViewWeakReference;

        ChargingAnimHandler(ChargingAnimView chargingAnimView) {
            super();
            mChargingAnimViewWeakReference = new WeakReference<>(chargingAnimView);
        }

        @Override
        public void handleMessage(Message message) {
            // Null once the view has been garbage-collected; a late message then does nothing.
            final ChargingAnimView chargingAnimView = mChargingAnimViewWeakReference.get();
            if (chargingAnimView == null) {
                return;
            }

            // Pause queues a start, and resume queues a stop, so the two cases keep calling each
            // other until stopAnimation clears the queue.
            switch (message.what) {
                case MSG_STOP_ANIMATION:
                    chargingAnimView.setPauseAnimation();
                    break;
                case MSG_START_ANIMATION:
                    chargingAnimView.setResumeAnimation();
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    }
}
