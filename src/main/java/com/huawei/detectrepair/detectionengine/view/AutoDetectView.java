/*
 * Draws the microphone test animation and the result screen inside a RelativeLayout inflated from
 * one layout. Callers choose an image view with showTopAnimation, showBottomAnimation or
 * startOneTimeAnimation(position, listener), then start a sequence. Each phase is queued as a
 * message on a per-view handler, and the handler posts runnables that swap AnimationDrawables on
 * the chosen image view. The external type plays in, circle and out phases, and the internal type
 * plays one record drawable; delays are frame counts times 60 ms. Each sequence first calls
 * clearAutoAnimation so that stale delayed phases of an earlier sequence cannot fire.
 */
package com.huawei.detectrepair.detectionengine.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.lang.ref.WeakReference;

/**
 * 描画表示処理
 *
 */
public class AutoDetectView extends RelativeLayout {
    private static final String TAG = "AutoDetectView";

    /**
     * Passing 0 as the position to startOneTimeAnimation selects the bottom image; any other value
     * selects the top one.
     */
    private static final int BOTTOM_WAVE_ANIMATION = 0;

    /**
     * Milliseconds per frame, used to turn a drawable's frame count into a message delay; for
     * example, 20 frames gives 1200 ms.
     */
    private static final int ANIMATION_DURATION = 60;

    /**
     * 外部アニメーション Type
     */
    public static final int EXTERNAL_ANIMATION_TYPE = 1;

    /**
     * 内部アニメーション Type
     */
    public static final int INTERNAL_ANIMATION_TYPE = 2;

    /**
     * Held per instance, so each view's messages and runnables run on that view.
     */
    private Handler sAnimationHandler;

    /**
     * Message ids handled by DetectAnimationHandler. Each phase id posts one runnable, and
     * MSG_ON_ANIMATION_STOP ends the out phase and reports completion.
     */
    private static final int MSG_PLAY_IN_ANIMATION = 101;
    private static final int MSG_PLAY_CIRCLE_ANIMATION = 102;
    private static final int MSG_PLAY_OUT_ANIMATION = 103;
    private static final int MSG_ON_ANIMATION_STOP = 104;

    /**
     * Internal-type ids: the first starts the record drawable, and the second stops it, hides the
     * image and calls the listener.
     */
    private static final int MSG_INTERNAL_PLAY_CIRCLE_ANIMATION = 105;
    private static final int MSG_INTERNAL_PLAY_STOP = 106;

    private Context mContext;
    /**
     * init points this at the all-phone container, and the top and bottom show methods replace it
     * with their own container.
     */
    private LinearLayout mCurrentViewContainer;
    /**
     * The image view that every runnable draws into. It stays null until a show method or
     * startOneTimeAnimation sets it, and the runnables return early while it is null.
     */
    private ImageView mCurrentAnimationImageView;

    /**
     * Starts as empty drawables so that stop and getNumberOfFrames never hit null when a resource
     * is not an AnimationDrawable; an empty drawable has 0 frames, which makes its delay 0.
     */
    private AnimationDrawable mAnimationDrawableIn = new AnimationDrawable();
    private AnimationDrawable mAnimationDrawableCircle = new AnimationDrawable();
    private AnimationDrawable mAnimationDrawableOut = new AnimationDrawable();
    private AnimationDrawable mAnimationDrawableRecord = new AnimationDrawable();

    /**
     * Called when a one-time sequence finishes. startSustainablyAnimation clears it, so sustained
     * runs never report completion.
     */
    private AnimationListener mAnimationListener;
    /**
     * Read each time a sequence starts or stops. Only EXTERNAL_ANIMATION_TYPE selects the in,
     * circle and out path; any other value selects the record path.
     */
    private int mAnimationType = EXTERNAL_ANIMATION_TYPE;

    /**
     * AnimationListener
     *
     */
    public interface AnimationListener {
        /**
         * onFinish
         */
        void onFinish();
    }

    /**
     * Every constructor calls init, so the handler and drawables are always set up.
     */
    public AutoDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public AutoDetectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public AutoDetectView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        // The handler holds this view only weakly, and every start, stop and clear method depends
        // on it existing.
        sAnimationHandler = new DetectAnimationHandler(this);

        // Inflating with this view as the root attaches the layout's children, so later
        // findViewById calls on this view resolve them.
        View microphoneView = LayoutInflater.from(mContext).inflate(R.layout.mic_auto_play_view_layout_, this);
        mCurrentViewContainer = microphoneView.findViewById(R.id.mic_detect_layout_rl_indicate_all_phone);

        Drawable inAnimationDrawable = ContextCompat.getDrawable(mContext, R.drawable.anim_external_wave_in);
        // Each drawable is replaced only when the resource really is an AnimationDrawable;
        // otherwise the empty placeholder stays.
        if (inAnimationDrawable instanceof AnimationDrawable) {
            mAnimationDrawableIn = (AnimationDrawable) inAnimationDrawable;
        }

        Drawable circleAnimationDrawable = ContextCompat.getDrawable(mContext, R.drawable.anim_external_wave_circle);
        if (circleAnimationDrawable instanceof AnimationDrawable) {
            mAnimationDrawableCircle = (AnimationDrawable) circleAnimationDrawable;
        }

        Drawable outAnimationDrawable = ContextCompat.getDrawable(mContext, R.drawable.anim_external_wave_out);
        if (outAnimationDrawable instanceof AnimationDrawable) {
            mAnimationDrawableOut = (AnimationDrawable) outAnimationDrawable;
        }

        Drawable innerCircleAnimationDrawable = ContextCompat.getDrawable(mContext, R.drawable.anim_internal_wave_circle);
        if (innerCircleAnimationDrawable instanceof AnimationDrawable) {
            mAnimationDrawableRecord = (AnimationDrawable) innerCircleAnimationDrawable;
        }
    }

    /**
     * 上部アニメーション表示
     */
    public void showTopAnimation() {
        findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(GONE);
        mCurrentViewContainer = findViewById(R.id.mic_detect_layout_rl_indicate_top_phone);
        mCurrentViewContainer.setVisibility(VISIBLE);

        // This later call overrides the GONE above, so the all-phone container ends up INVISIBLE
        // and keeps its layout space.
        findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(INVISIBLE);
        findViewById(R.id.mic_detect_layout_rl_indicate_bottom_phone).setVisibility(INVISIBLE);

        // Later phases draw into this image view until another show method or
        // startOneTimeAnimation replaces it.
        mCurrentAnimationImageView = findViewById(R.id.img_mic_animation_top_phone);
    }

    /**
     * 下部アニメーション表示
     */
    public void showBottomAnimation() {
        findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(GONE);
        mCurrentViewContainer = findViewById(R.id.mic_detect_layout_rl_indicate_bottom_phone);
        mCurrentViewContainer.setVisibility(VISIBLE);

        findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(INVISIBLE);
        findViewById(R.id.mic_detect_layout_rl_indicate_top_phone).setVisibility(INVISIBLE);

        mCurrentAnimationImageView = findViewById(R.id.img_mic_animation_bottom_phone);
    }

    /**
     * 停止
     */
    public void stopAnimation() {
        // This stops the drawables but leaves queued messages in place; calling clearAutoAnimation
        // as well keeps pending phases from starting them again.
        mAnimationDrawableIn.stop();
        mAnimationDrawableCircle.stop();
        mAnimationDrawableOut.stop();
        mAnimationDrawableRecord.stop();
    }

    /**
     * 持続的にアニメーション開始
     */
    public void startSustainablyAnimation() {
        // Dropping the listener means a sustained run never calls onFinish, even if an earlier
        // one-time run had set a listener.
        mAnimationListener = null;

        clearAutoAnimation();

        if (mAnimationType == EXTERNAL_ANIMATION_TYPE) {
            sAnimationHandler.sendEmptyMessage(MSG_PLAY_IN_ANIMATION);
            // The circle phase waits for the in drawable's length; for example, 8 in frames gives
            // 480 ms. Nothing after the circle is queued, so the sequence ends there until
            // playStopAnimation runs.
            sAnimationHandler.sendEmptyMessageDelayed(MSG_PLAY_CIRCLE_ANIMATION,
                    (mAnimationDrawableIn.getNumberOfFrames()) * ANIMATION_DURATION);
        } else {
            // Only the record phase is queued here, with no stop message, so the stop and the
            // listener call never happen on this path.
            sAnimationHandler.sendEmptyMessage(MSG_INTERNAL_PLAY_CIRCLE_ANIMATION);
        }
    }

    private void startOneTimeAnimation() {
        clearAutoAnimation();

        if (mAnimationType == EXTERNAL_ANIMATION_TYPE) {
            sAnimationHandler.sendEmptyMessage(MSG_PLAY_IN_ANIMATION);
            sAnimationHandler.sendEmptyMessageDelayed(MSG_PLAY_CIRCLE_ANIMATION,
                    (mAnimationDrawableIn.getNumberOfFrames()) * ANIMATION_DURATION);
            // The out phase starts after the in and circle phases together; for example, 8 and 12
            // frames give 1200 ms. Its handler case then queues MSG_ON_ANIMATION_STOP.
            sAnimationHandler.sendEmptyMessageDelayed(MSG_PLAY_OUT_ANIMATION,
                    (mAnimationDrawableIn.getNumberOfFrames() + mAnimationDrawableCircle.getNumberOfFrames())
                            * ANIMATION_DURATION);
        } else {
            sAnimationHandler.sendEmptyMessage(MSG_INTERNAL_PLAY_CIRCLE_ANIMATION);
            // The stop fires after one pass of the record drawable's frames; it then hides the
            // image and calls the listener.
            sAnimationHandler.sendEmptyMessageDelayed(MSG_INTERNAL_PLAY_STOP,
                    (mAnimationDrawableRecord.getNumberOfFrames()) * ANIMATION_DURATION);
        }
    }

    /**
     * 1回アニメーション開始
     *
     * @param position          position
     * @param animationListener animationListener
     */
    public void startOneTimeAnimation(int position, AnimationListener animationListener) {
        mAnimationListener = animationListener;
        // Reset first so the branch below always picks a fresh image view from the all-phone
        // layout.
        mCurrentAnimationImageView = null;

        if (position == BOTTOM_WAVE_ANIMATION) {
            mCurrentAnimationImageView = findViewById(R.id.img_mic_animation_all_phone_bottom);
            findViewById(R.id.img_mic_animation_all_phone_top).setVisibility(INVISIBLE);
        } else {
            mCurrentAnimationImageView = findViewById(R.id.img_mic_animation_all_phone_top);
            findViewById(R.id.img_mic_animation_all_phone_bottom).setVisibility(INVISIBLE);
        }

        // The runnables read mCurrentAnimationImageView when they run, so the image view must be
        // selected above before the phases are queued.
        startOneTimeAnimation();
        mCurrentAnimationImageView.setVisibility(VISIBLE);
    }

    /**
     * アニメーションを停止
     */
    public void playStopAnimation() {
        // For the external type this plays the out phase, which later hides the image and calls
        // any listener. For the internal type it only cancels pending phases and leaves the record
        // drawable as it is.
        clearAutoAnimation();

        if (mAnimationType == EXTERNAL_ANIMATION_TYPE) {
            sAnimationHandler.sendEmptyMessage(MSG_PLAY_OUT_ANIMATION);
        }
    }

    /**
     * コールバックとメッセージをクリア
     */
    public void clearAutoAnimation() {
        // Both forms are removed because the handler turns each message into a post, so a phase
        // can still be pending as either a message or a runnable.
        sAnimationHandler.removeCallbacks(mInAnimationRunnable);
        sAnimationHandler.removeCallbacks(mCircleAnimationRunnable);
        sAnimationHandler.removeCallbacks(mOutAnimationRunnable);
        sAnimationHandler.removeCallbacks(mInternalCircleAnimationRunnable);

        sAnimationHandler.removeMessages(MSG_PLAY_IN_ANIMATION);
        sAnimationHandler.removeMessages(MSG_PLAY_CIRCLE_ANIMATION);
        sAnimationHandler.removeMessages(MSG_PLAY_OUT_ANIMATION);
        sAnimationHandler.removeMessages(MSG_ON_ANIMATION_STOP);
        sAnimationHandler.removeMessages(MSG_INTERNAL_PLAY_CIRCLE_ANIMATION);
        sAnimationHandler.removeMessages(MSG_INTERNAL_PLAY_STOP);
    }

    /**
     * 結果表示処理
     *
     * @param result        int
     * @param detectMessage detectMessage
     */
    public void displayResult(int result, String detectMessage) {
        findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(GONE);
        findViewById(R.id.mic_detect_layout_rl_indicate_top_phone).setVisibility(GONE);
        findViewById(R.id.mic_detect_layout_rl_indicate_bottom_phone).setVisibility(GONE);
        findViewById(R.id.mic_detect_layout_rl_result).setVisibility(VISIBLE);

        ImageView imgResult = findViewById(R.id.img_mic_auto_play_detect_result);

        // Only 0 shows the normal icon; any other value shows the faulty icon.
        if (result == 0) {
            imgResult.setImageResource(R.drawable.detect_result_ic_normal);
        } else {
            imgResult.setImageResource(R.drawable.detect_result_ic_faulty);
        }

        TextView txtResultDescription = findViewById(R.id.mic_detect_txt_result);
        txtResultDescription.setVisibility(VISIBLE);
        txtResultDescription.setText(detectMessage);
    }

    /**
     * It is static and holds the view through a weak reference, so delayed messages do not keep
     * the view alive. Once the view is collected, any remaining messages are ignored.
     */
    private static class DetectAnimationHandler extends Handler {
        private WeakReference<AutoDetectView> mMicAutoDetectViewWeakReference;

        DetectAnimationHandler(AutoDetectView view) {
            mMicAutoDetectViewWeakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AutoDetectView micAutoDetectView = mMicAutoDetectViewWeakReference.get();
            if (micAutoDetectView == null) {
                return;
            }
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_PLAY_IN_ANIMATION:
                    // The phase is posted as a runnable rather than run inline, which is why
                    // clearAutoAnimation removes runnables as well as messages.
                    post(micAutoDetectView.mInAnimationRunnable);
                    break;
                case MSG_PLAY_CIRCLE_ANIMATION:
                    post(micAutoDetectView.mCircleAnimationRunnable);
                    break;
                case MSG_PLAY_OUT_ANIMATION:
                    post(micAutoDetectView.mOutAnimationRunnable);
                    // The stop is scheduled one frame short of the out drawable's length; for
                    // example, 10 frames gives 540 ms.
                    sendEmptyMessageDelayed(MSG_ON_ANIMATION_STOP,
                            (micAutoDetectView.mAnimationDrawableOut.getNumberOfFrames() - 1) * ANIMATION_DURATION);
                    break;
                case MSG_ON_ANIMATION_STOP:
                    // Completion is reported only after the out drawable stops and the image is
                    // hidden.
                    micAutoDetectView.mAnimationDrawableOut.stop();
                    if (micAutoDetectView.mCurrentAnimationImageView != null) {
                        micAutoDetectView.mCurrentAnimationImageView.setVisibility(INVISIBLE);
                    }
                    if (micAutoDetectView.mAnimationListener != null) {
                        micAutoDetectView.mAnimationListener.onFinish();
                    }
                    break;
                case MSG_INTERNAL_PLAY_CIRCLE_ANIMATION:
                    post(micAutoDetectView.mInternalCircleAnimationRunnable);
                    break;
                case MSG_INTERNAL_PLAY_STOP:
                    micAutoDetectView.mAnimationDrawableRecord.stop();
                    if (micAutoDetectView.mCurrentAnimationImageView != null) {
                        micAutoDetectView.mCurrentAnimationImageView.setVisibility(INVISIBLE);
                    }
                    if (micAutoDetectView.mAnimationListener != null) {
                        micAutoDetectView.mAnimationListener.onFinish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The in phase shows the image and starts the in frames; the circle runnable stops them when
     * the circle phase begins.
     */
    private Runnable mInAnimationRunnable = () -> {
        if (NullUtil.isNull(mCurrentAnimationImageView)) {
            return;
        }
        mCurrentAnimationImageView.setVisibility(VISIBLE);
        mCurrentAnimationImageView.setImageDrawable(mAnimationDrawableIn);
        mAnimationDrawableIn.start();
    };

    private Runnable mCircleAnimationRunnable = () -> {
        if (NullUtil.isNull(mCurrentAnimationImageView)) {
            return;
        }
        mAnimationDrawableIn.stop();
        mCurrentAnimationImageView.setImageDrawable(mAnimationDrawableCircle);
        mAnimationDrawableCircle.start();
    };

    /**
     * The out phase replaces the circle drawable; MSG_ON_ANIMATION_STOP stops this drawable later.
     */
    private Runnable mOutAnimationRunnable = () -> {
        if (NullUtil.isNull(mCurrentAnimationImageView)) {
            return;
        }
        mAnimationDrawableCircle.stop();
        mCurrentAnimationImageView.setImageDrawable(mAnimationDrawableOut);
        mAnimationDrawableOut.start();
    };

    /**
     * The record drawable is stopped and the image is reset to null before the drawable is set
     * again, so each run binds it to the view again before starting it.
     */
    private Runnable mInternalCircleAnimationRunnable = () -> {
        if (NullUtil.isNull(mCurrentAnimationImageView)) {
            return;
        }

        mAnimationDrawableRecord.stop();
        mCurrentAnimationImageView.clearAnimation();
        mCurrentAnimationImageView.setVisibility(VISIBLE);
        mCurrentAnimationImageView.setImageDrawable(null);
        mCurrentAnimationImageView.setImageDrawable(mAnimationDrawableRecord);
        mAnimationDrawableRecord.start();
    };

    /**
     * The new type applies from the next start or stop call; a sequence already queued keeps its
     * messages.
     */
    public void setAnimationType(int animationType) {
        mAnimationType = animationType;
    }
}
