/*
 * Runs the video playback check by pairing the fragment with a VideoPlayDetection that shares
 * mUiHandler, a handler on the main looper. A click on the start button marks detection as in
 * progress and starts the detection. A pick-video message opens the gallery, and onActivityResult
 * resolves the chosen item to a file path and passes it on. State is set to 0 when picking fails
 * and 1 once a path is sent. It is set to 2 on a check-done message, which is also posted when no
 * gallery package is found. Saving the result is delegated to VideoPlayDetection.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.picture.VideoPlayDetection;
import com.huawei.detectrepair.detectionengine.detections.function.picture.util.PictureSecureUtils;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.VideoDetectView;
import com.huawei.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.lang.ref.WeakReference;

/**
 * Video detect fragment
 *
 */
public class VideoDetectFragment extends CommonStyleBaseFragment {
    private static final String TAG = "VideoDetectFragment";
    private static final int MSG_WHAT_PICK_VIDEO = 1;
    private static final int MSG_WHAT_CHECK_VIDEO_DONE = 2;
    private static final int ERROR_INDEX = -1;
    private static final String EMPTY_STRING = "";
    private Handler mUiHandler;

    private VideoPlayDetection mVideoDetection;

    @Override
    protected void startDetect() {
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    protected void initData() {
        // The handler must exist before VideoPlayDetection is built, because its constructor
        // receives it.
        mUiHandler = new VideoDetectHandler(this, Looper.getMainLooper());
        setModule("VideoPlay");
        mVideoDetection = new VideoPlayDetection(mContext, mUiHandler, mDetectFlag);
        super.initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // start select the video to detect
            case R.id.twobt_button6:
                onDetectDoing();
                mVideoDetection.startDetection();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected DetectView getDetectView() {
        return new VideoDetectView(mContext);
    }

    /**
     * Nothing is recorded up front; result storage is handled by VideoPlayDetection in
     * saveDdtResultSaver.
     */
    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void saveDdtResultSaver() {
        if (mVideoDetection != null) {
            mVideoDetection.saveDetectResultSaver();
        }
        onDetectFinish();
    }

    @Override
    public void onDestroy() {
        // Passing null clears every pending message and callback, so nothing queued reaches the
        // fragment after destruction. The detection's handler thread is released afterwards.
        mUiHandler.removeCallbacksAndMessages(null);
        if (mVideoDetection != null) {
            mVideoDetection.recycleHandlerThread();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A failed or cancelled pick, like a null URI below, sets state 0 and sends nothing to the
        // detection.
        if (!PictureDetectionUtil.isGalleryResult(requestCode, resultCode, data)) {
            Log.i(TAG, "select video fail");
            setState(0);
            return;
        }
        Log.i(TAG, "onActivityResult: select video success");
        Uri uri = data.getData();
        if (uri == null) {
            Log.i(TAG, "onActivityResult select video uri is null");
            setState(0);
            return;
        }
        // The MediaStore DATA column holds the file path. The images column name serves as the
        // projection even though the URI points to a video.
        String[] filePathColumns = {MediaStore.Images.Media.DATA};
        // use ContentProvider to query the file path
        String videoPath = EMPTY_STRING;
        // try-with-resources closes the cursor. If the query throws IllegalArgumentException,
        // returns no row or lacks the column, videoPath stays empty.
        try (Cursor cursor = mContext.getContentResolver().query(uri, filePathColumns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(filePathColumns[0]);
                if (index != ERROR_INDEX) {
                    videoPath = cursor.getString(index);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "select Video result query exception!");
        }
        // Cursor.getString can return null, so the path is normalised to empty. Even an empty path
        // is still sent, and state is still set to 1.
        videoPath = (videoPath != null) ? videoPath : EMPTY_STRING;
        mVideoDetection.sendMessageToDetection(videoPath);
        setState(1);
    }

    private static class VideoDetectHandler extends Handler {
        /**
         * The weak reference stops queued messages from keeping the fragment in memory. Once it is
         * cleared, handleMessage does nothing.
         */
        WeakReference<VideoDetectFragment> fragmentWeakReference;

        VideoDetectHandler(VideoDetectFragment fragment, Looper mainLooper) {
            super(mainLooper);
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoDetectFragment fragment = fragmentWeakReference.get();

            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_PICK_VIDEO:
                    // open gallery to select video
                    String packageName = PictureSecureUtils.getPackage(fragment.getContext());
                    // With no gallery package the picker is skipped, and the done message is
                    // posted, which sets state 2.
                    if (NullUtil.isNull(packageName)) {
                        fragment.mUiHandler.sendEmptyMessage(MSG_WHAT_CHECK_VIDEO_DONE);
                    } else {
                        fragment.mVideoDetection.startGallery(fragment, "video/*", packageName);
                    }
                    break;
                case MSG_WHAT_CHECK_VIDEO_DONE:
                    fragment.setState(2);
                    break;
                default:
                    break;
            }
        }
    }
}
