/*
 * Runs the picture damage check in steps driven by messages that the detection object sends to a
 * main-looper handler. Message 11 calls startGallery with the package from PictureSecureUtils, or
 * passes an empty selection when none is found. Message 13 can change the UI type and shows the
 * selection page, and message 12 sets state 2. Tapping twobt_button6 starts detection. A gallery
 * result goes to processSelectResult before state 1 is set.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.picture.PictureDamagedDetection;
import com.huawei.detectrepair.detectionengine.detections.function.picture.util.PictureSecureUtils;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.PictureDamagedView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.lang.ref.WeakReference;

public class PictureDamagedFragment extends PictureFragment {
    private static final String TAG = "PictureDamagedFragment";

    private PictureDamagedDetection mDamagedDetection;
    private Handler mUiHandler;
    private int mUiType;

    @Override
    protected void initData() {
        // The handler runs on the main looper, so its message cases can change views and fragment
        // state wherever the detection posts from.
        mUiHandler = new PictureHandler(this, Looper.getMainLooper());
        // Starts at 1, and message 13 may replace it with a nonzero arg1. onDetectReady and
        // startDetect only act while it is 1.
        mUiType = 1;
        setModule("PictureDamaged");
        mDamagedDetection = new PictureDamagedDetection(mContext, mUiHandler, mDetectFlag);
        super.initData();
    }

    @Override
    protected DetectView getDetectView() {
        if (DetectHelper.isQuickIntelligentDetection()) {
            setIsShowResult(false);
        }
        return new PictureDamagedView(mContext, mUiType);
    }

    @Override
    protected void saveDdtResultSaver() {
        mDamagedDetection.saveDdtResultSaver();
        onDetectFinish();
    }

    @Override
    protected void onDetectReady() {
        super.onDetectReady();
        if (mUiType == 1) {
            setState(1);
        }
    }

    @Override
    protected void startDetect() {
        Log.i(TAG, "startDetect uiType=" + mUiType);
        if (mUiType == 1) {
            mDamagedDetection.selectBeforeJob();
        }
    }

    @Override
    public void onDestroy() {
        // Pending messages are dropped first, so none reaches the detection after its handler
        // thread is released.
        mUiHandler.removeCallbacksAndMessages(null);
        if (mDamagedDetection != null) {
            mDamagedDetection.releaseHandlerThread();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.twobt_button6) {
            onDetectDoing();
            mDamagedDetection.startDetection();
        } else {
            super.onClick(view);
        }
    }

    private static class PictureHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a destroyed fragment alive; handleMessage
         * drops them once it is gone.
         */
        WeakReference<PictureDamagedFragment> mPictureDamagedFragment;

        PictureHandler(PictureDamagedFragment damagedFragment, Looper looper) {
            super(looper);
            mPictureDamagedFragment = new WeakReference<>(damagedFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PictureDamagedFragment pictureFragment = mPictureDamagedFragment.get();
            if (pictureFragment == null) {
                return;
            }
            switch (msg.what) {
                case 11: {
                    String path = PictureSecureUtils.getPackage(pictureFragment.getContext());
                    if (NullUtil.isNull(path)) {
                        pictureFragment.mDamagedDetection.processSelectResult("");
                    } else {
                        pictureFragment.mDamagedDetection.startGallery(pictureFragment, path);
                    }
                    break;
                }
                case 13: {
                    // An arg1 of 0 keeps the current type and any other value replaces it. For
                    // example, arg1 2 sets mUiType to 2, and startDetect then skips the
                    // pre-selection job.
                    pictureFragment.mUiType = msg.arg1 == 0 ? pictureFragment.mUiType : msg.arg1;
                    pictureFragment.showSelectPicturePage();
                    break;
                }
                case 12:
                    pictureFragment.setState(2);
                    break;
                default:
                    Log.i(TAG, "no something");
                    break;
            }
        }
    }

    private void showSelectPicturePage() {
        Log.i(TAG, "show select picture view");
        // The view is handed to the detection only when it is a PictureDamagedView. State 0 is
        // then set and the view gets this fragment as its click handler.
        mDetectView.stopAnimation();
        if (mDetectView instanceof PictureDamagedView) {
            PictureDamagedView damagedView = (PictureDamagedView) mDetectView;
            mDamagedDetection.setView(damagedView);
        }
        setState(0);
        mDetectView.setClickHandler(PictureDamagedFragment.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An empty path from a failed or cancelled pick is passed on unchanged, and state 1
        // follows in every case.
        String selectPicPath = getSelectPicturePath(requestCode, resultCode, data);
        mDamagedDetection.processSelectResult(selectPicPath);
        setState(1);
    }
}
