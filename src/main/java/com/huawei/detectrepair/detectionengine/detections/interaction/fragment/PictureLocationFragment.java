/*
 * Runs the picture location check: startDetect starts the detection object, which posts to a
 * main-looper handler. Message 11 opens a gallery app through startGallery, or sends null to the
 * detection when no gallery package is found. Message 12 sets state 2. The picked picture's path,
 * empty on a failed pick, goes back to the detection through sendMessageToDetection. onDestroy
 * clears the handler queue and releases the detection's handler thread.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.picture.PictureLocationDetection;
import com.huawei.detectrepair.detectionengine.detections.function.picture.util.PictureSecureUtils;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.PictureDetectView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.lang.ref.WeakReference;

public class PictureLocationFragment extends PictureFragment {

    private static final String TAG = "PictureLocationFragment";

    private PictureLocationDetection mLocationDetection;

    /**
     * Declared as the concrete handler type; it runs on the main looper, so its cases can change
     * fragment state.
     */
    private PictureHandler mUiHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule("PictureLocation");
    }

    @Override
    protected void initData() {
        super.initData();
        // The handler must exist before the detection, which is constructed with it.
        mUiHandler = new PictureHandler(this, Looper.getMainLooper());
        mLocationDetection = new PictureLocationDetection(mContext, mUiHandler, mDetectFlag);
    }

    @Override
    protected DetectView getDetectView() {
        if (DetectHelper.isQuickIntelligentDetection()) {
            setIsShowResult(false);
        }
        return new PictureDetectView(mContext, PictureDetectView.DetectTypeEnum.PICTURE_LOCATION);
    }

    @Override
    protected void saveDdtResultSaver() {
        onDetectFinish();
    }

    @Override
    protected void startDetect() {
        mLocationDetection.startDetection();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.twobt_button6) {
            // The button only sets state 1; the detection begins when startDetect is called.
            setState(1);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String selectPicPath = getSelectPicturePath(requestCode, resultCode, data);
        mLocationDetection.sendMessageToDetection(selectPicPath);
    }

    @Override
    public void onDestroy() {
        // Queued messages are removed before the detection's handler thread is released.
        mUiHandler.removeCallbacksAndMessages(null);
        if (mLocationDetection != null) {
            mLocationDetection.releaseHandlerThread();
        }
        super.onDestroy();
    }

    private static class PictureHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected while messages are queued, and
         * handleMessage then returns early.
         */
        WeakReference<PictureLocationFragment> mWeakReference;

        PictureHandler(PictureLocationFragment fragment, Looper looper) {
            super(looper);
            mWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PictureLocationFragment fragment = mWeakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 11: {
                    String path = PictureSecureUtils.getPackage(fragment.getContext());
                    if (NullUtil.isNull(path)) {
                        // Null here, whereas a failed pick in onActivityResult sends an empty
                        // string; the detection receives both.
                        fragment.mLocationDetection.sendMessageToDetection(null);
                    } else {
                        fragment.mLocationDetection.startGallery(fragment, path);
                    }
                    break;
                }
                case 12:
                    fragment.setState(2);
                    break;
                default:
                    Log.i(TAG, "no something");
                    break;
            }
        }
    }
}
