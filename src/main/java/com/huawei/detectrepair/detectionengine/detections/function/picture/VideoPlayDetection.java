/*
 * Checks whether a gallery video can be decoded by pulling one frame from it with
 * MediaMetadataRetriever. The work runs on its own HandlerThread, and progress goes to a UI
 * handler that the caller supplies. startDetection posts a query, and the background handler runs
 * the inherited isVideoEmpty check. It then tells the UI handler either that checking is done or
 * that a video should be picked. The UI side passes a path to sendMessageToDetection, which runs
 * startDetectVideo and posts done 500 ms later. saveDetectResultSaver turns the flags set along
 * the way into a fault, an advice and a result.
 */
package com.huawei.detectrepair.detectionengine.detections.function.picture;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 视频播放检查
 */
public class VideoPlayDetection extends PictureDetection {
    private static final String TAG = "VideoPlayDetection";
    private static final String ADVICE_ID_VIDEO_FILES_CORRUPTED = "549002019";
    private static final String FAULT_ID_VIDEO_FILE_CORRUPTED = "849002019";
    private static final String ADVICE_ID_VIDEO_FORMAT_NOT_SUPPORTED = "549002020";
    private static final String FAULT_ID_VIDEO_FORMAT_NOT_SUPPORTED = "849002020";

    private static final int MSG_WHAT_QUERY_VIDEOS_FROM_GALLERY = 1;
    private static final int MSG_WHAT_CHECK_VIDEOS_FILE = 2;
    /**
     * These two codes go to mUiHandler, not mVideoHandler, so they can reuse the values 1 and 2
     * without clashing.
     */
    private static final int MSG_WHAT_PICK_VIDEO = 1;
    private static final int MSG_WHAT_CHECK_VIDEO_DONE = 2;
    private static final int VIDEO_FIRST_FRAME = -1;
    private boolean mIsVideoCanPlayed = false;
    private boolean mIsDefaultInSd = false;
    /**
     * Starts true, so a result saved before the gallery query has run counts as a pass; the query
     * or setVideoEmpty overwrites it.
     */
    private boolean mIsVideoEmpty = true;
    private Handler mUiHandler;
    private Handler mVideoHandler;
    private HandlerThread mVideoHandlerThread;


    public VideoPlayDetection(Context context, Handler uiHandler, int detectType) {
        super(context, detectType);
        mUiHandler = uiHandler;
        this.mContext = context;
        mModule = "VideoPlay";
        initHandler();
    }

    /**
     * The null check keeps one thread per instance; it runs from the constructor, so mVideoHandler
     * exists before any message method is called.
     */
    private void initHandler() {
        if (mVideoHandlerThread == null) {
            mVideoHandlerThread = new HandlerThread(TAG);
            mVideoHandlerThread.start();
            mVideoHandler = new VideoHandler(this, mVideoHandlerThread.getLooper());
        }
    }

    /**
     * The path travels as the message object; an empty string is still checked, while a null one
     * is dropped by the handler.
     */
    public void sendMessageToDetection(String filePath) {
        Message msg = mVideoHandler.obtainMessage(MSG_WHAT_CHECK_VIDEOS_FILE, filePath);
        mVideoHandler.sendMessage(msg);
    }

    @Override
    public void startDetection() {
        mVideoHandler.sendEmptyMessage(MSG_WHAT_QUERY_VIDEOS_FROM_GALLERY);
    }

    /**
     * Worked cases: a playable video or no videos gives type 1 and updateResult(0). An undecodable
     * video outside internal storage saves the corrupted-file fault with 1 and gives
     * updateResult(1). An undecodable video inside internal storage, or an empty path, saves the
     * format-not-supported fault with 3 and still gives updateResult(0).
     */
    public void saveDetectResultSaver() {
        int type = 0;
        if (mIsVideoCanPlayed || mIsVideoEmpty) {
            type = 1;
        } else if (!mIsDefaultInSd) {
            saveFaultAndAdvice(FAULT_ID_VIDEO_FILE_CORRUPTED, ADVICE_ID_VIDEO_FILES_CORRUPTED, 1);
        } else {
            type = 1;
            saveFaultAndAdvice(FAULT_ID_VIDEO_FORMAT_NOT_SUPPORTED, ADVICE_ID_VIDEO_FORMAT_NOT_SUPPORTED, 3);
        }
        // The XOR flips 1 to 0 and 0 to 1.
        updateResult(type ^ 1);
    }

    /**
     * 检查视频首帧是否可解析
     *
     * @param videoPath 视频文件路径
     * @return 首帧可获取时返回true
     */
    public boolean startDetectVideo(String videoPath) {
        Log.i(TAG, "check video start");
        int millSecond = VIDEO_FIRST_FRAME;
        if (TextUtils.isEmpty(videoPath)) {
            Log.i(TAG, "check video filePath is empty");
            mIsVideoCanPlayed = false;
            mIsDefaultInSd = true;
            return false;
        }
        // Recorded before decoding so that saveDetectResultSaver can choose between the two faults
        // when decoding fails.
        mIsDefaultInSd = PictureDetectionUtil.isExistInternalSd(PictureDetectionUtil.getStorageRootPath(mContext),
                videoPath);
        Log.i(TAG, "mIsDefaultInSd: " + mIsDefaultInSd);
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        // Runtime exceptions from decoding are caught. A null frame also falls through to false, and
        // the retriever is released on every path.
        try {
            // Only this success path sets mIsVideoCanPlayed to true; a failed decode leaves it as
            // it was.
            media.setDataSource(videoPath);
            if (media.getFrameAtTime(millSecond) != null) {
                mIsVideoCanPlayed = true;
                return true;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "check video first frame exception");
        } finally {
            try {
                media.release();
            } catch (IOException exception) {
                Log.e(TAG, "release video exception");
            }
        }
        Log.i(TAG, "check video end");
        return false;
    }

    public void recycleHandlerThread() {
        if (mVideoHandlerThread != null) {
            // quitSafely lets messages already due finish and drops later delayed ones.
            mVideoHandlerThread.getLooper().quitSafely();
            mVideoHandlerThread = null;
        }
    }

    public void setVideoEmpty(boolean videoEmpty) {
        mIsVideoEmpty = videoEmpty;
    }

    /**
     * 视频子线程消息处理类
     */
    private static class VideoHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep the detection object alive; a cleared
         * reference makes handleMessage do nothing.
         */
        WeakReference<VideoPlayDetection> mVideoPlayDetection;

        VideoHandler(VideoPlayDetection videoPlayDetection, Looper looper) {
            super(looper);
            mVideoPlayDetection = new WeakReference<>(videoPlayDetection);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoPlayDetection videoPlayDetection = mVideoPlayDetection.get();
            if (videoPlayDetection == null) {
                return;
            }
            Log.i(TAG, "VideoHandler handleMessage msg.what :" + msg.what);
            switch (msg.what) {
                case MSG_WHAT_QUERY_VIDEOS_FROM_GALLERY:
                    videoPlayDetection.mIsVideoEmpty = videoPlayDetection.isVideoEmpty();
                    if (videoPlayDetection.mIsVideoEmpty) {
                        videoPlayDetection.mUiHandler.sendEmptyMessage(MSG_WHAT_CHECK_VIDEO_DONE);
                    } else {
                        videoPlayDetection.mUiHandler.sendEmptyMessage(MSG_WHAT_PICK_VIDEO);
                    }
                    break;
                case MSG_WHAT_CHECK_VIDEOS_FILE:
                    // A null or non-String object skips both the check and the done message.
                    if (msg.obj instanceof String) {
                        videoPlayDetection.startDetectVideo(String.valueOf(msg.obj));
                        // Done is posted whatever the outcome; the outcome stays in the flags for
                        // saveDetectResultSaver.
                        videoPlayDetection.mUiHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_VIDEO_DONE, 500);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
