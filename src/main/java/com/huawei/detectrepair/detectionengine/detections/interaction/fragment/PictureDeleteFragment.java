/*
 * Runs the gallery delete check. Tapping twobt_button6 opens a gallery app for picking a picture,
 * and the chosen path is kept. Starting detection hands that path to the detection object and sets
 * state 2. Saving the result only schedules the finish callback 500 ms later on the main thread.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.picture.PictureDeleteDetection;
import com.huawei.detectrepair.detectionengine.detections.function.picture.util.PictureSecureUtils;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.PictureDetectView;
import com.huawei.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

public class PictureDeleteFragment extends PictureFragment {
    private PictureDeleteDetection mDetection;
    /**
     * Set by onActivityResult and empty when the pick failed; still null if detection starts
     * before any pick has returned.
     */
    private String mPicturePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule("GalleryDelete");
    }

    @Override
    protected void initData() {
        super.initData();
        // Created after base setup, using the context stored in onAttach.
        mDetection = new PictureDeleteDetection(mContext, mDetectFlag);
    }

    @Override
    protected DetectView getDetectView() {
        if (DetectHelper.isQuickIntelligentDetection()) {
            setIsShowResult(false);
        }
        return new PictureDetectView(mContext, PictureDetectView.DetectTypeEnum.PICTURE_DELETE);
    }

    @Override
    protected void saveDdtResultSaver() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::onDetectFinish, 500);
    }

    @Override
    protected void startDetect() {
        mDetection.setPath(mPicturePath);
        mDetection.startDetection();
        setState(2);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.twobt_button6) {
            // An empty gallery or no resolvable gallery package skips the picker and sets state 1
            // straight away, so detection runs with whatever path is stored.
            if (PictureDetectionUtil.isGalleryEmpty(mContext)) {
                setState(1);
                return;
            }
            String path = PictureSecureUtils.getPackage(mContext);
            if (NullUtil.isNull(path)) {
                setState(1);
                return;
            }
            mDetection.startGallery(this, path);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // State 1 is set even when the pick fails, and startDetect then passes on the empty path.
        mPicturePath = getSelectPicturePath(requestCode, resultCode, data);
        setState(1);
    }
}
