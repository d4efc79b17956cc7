/*
 * Runs the picture increase check: twobt_button6 sets state 1, and startDetect begins detection.
 * The detection object reports back through a weakly held handler. Message 11 opens a gallery app,
 * or starts the picture check with an empty path when no gallery package is found, and message 12
 * sets state 2. A returned pick is turned into a path and passed to startPictureDetection, even
 * when that path is empty.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.picture.PictureIncreaseDetection;
import com.huawei.detectrepair.detectionengine.detections.function.picture.util.PictureSecureUtils;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.PictureDetectView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.lang.ref.WeakReference;

public class PictureIncreaseFragment extends PictureFragment {
    private static final String TAG = "PictureIncreasesFragment";

    private PictureIncreaseDetection mIncreasesDetection;
    private Handler mUiHandler;

    @Override
    protected void initData() {
        super.initData();
        // Built without an explicit looper, so it binds to the looper of the thread running
        // initData.
        mUiHandler = new PictureHandler(this);
        mIncreasesDetection = new PictureIncreaseDetection(mContext, mUiHandler, mDetectFlag);
        setModule("PictureIncrease");
    }

    @Override
    protected DetectView getDetectView() {
        if (DetectHelper.isQuickIntelligentDetection()) {
            setIsShowResult(false);
        }
        return new PictureDetectView(mContext, PictureDetectView.DetectTypeEnum.PICTURE_INCREASE);
    }

    @Override
    protected void saveDdtResultSaver() {
        // Nothing is written here before the finish callback.
        onDetectFinish();
    }

    @Override
    protected void startDetect() {
        mIncreasesDetection.startDetection();
    }

    @Override
    public void onDestroy() {
        // Drops queued messages so none is handled after the fragment is destroyed.
        mUiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.twobt_button6) {
            // The button only moves to state 1; detection itself begins in startDetect.
            setState(1);
        } else {
            super.onClick(view);
        }
    }

    private static class PictureHandler extends Handler {
        /**
         * Weak so that pending messages do not keep the fragment alive; messages arriving after it
         * is collected are ignored.
         */
        WeakReference<PictureIncreaseFragment> mPictureIncreasesFragment;

        PictureHandler(PictureIncreaseFragment fragment) {
            mPictureIncreasesFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PictureIncreaseFragment increasesFragment = mPictureIncreasesFragment.get();
            if (increasesFragment == null) {
                return;
            }
            switch (msg.what) {
                case 11: {
                    String path = PictureSecureUtils.getPackage(increasesFragment.getContext());
                    if (NullUtil.isNull(path)) {
                        increasesFragment.mIncreasesDetection.startPictureDetection("");
                    } else {
                        increasesFragment.mIncreasesDetection.startGallery(
                                increasesFragment, path);
                    }
                    break;
                }
                case 12:
                    increasesFragment.setState(2);
                    break;
                default:
                    Log.i(TAG, "no something");
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // A failed or cancelled pick arrives as an empty string and is still passed on; the helper
        // has already set state 0 in that case.
        String selectPicPath = getSelectPicturePath(requestCode, resultCode, data);
        mIncreasesDetection.startPictureDetection(selectPicPath);
    }
}
