package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the scan kit's camera scanning view. It is the frame that the camera preview fills
 * on a device and follows the host's life cycle. The host has no camera: it hands the frame the
 * camera would see to {@link #showFrame}; each resumed view that is scanning decodes it through
 * ScanUtil (ZXing) and, when it holds a code, tells its result callback, as the camera would.
 */
public class RemoteView extends FrameLayout {
    private static final Set<RemoteView> RESUMED = new CopyOnWriteArraySet<>();

    private OnResultCallback mOnResultCallback;

    private boolean mIsScanning = true;

    private RemoteView(Activity activity) {
        super(activity);
    }

    /**
     * Told of the codes found in a camera frame.
     */
    public interface OnResultCallback {
        void onResult(HmsScan[] result);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        mOnResultCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        RESUMED.add(this);
    }

    public void onPause() {
        RESUMED.remove(this);
    }

    public void onStop() {
    }

    public void onDestroy() {
        RESUMED.remove(this);
        mOnResultCallback = null;
    }

    public void pauseContinuouslyScan() {
        mIsScanning = false;
    }

    public void resumeContinuouslyScan() {
        mIsScanning = true;
    }

    /**
     * The camera sees this frame: every resumed, scanning view decodes it and reports the codes it
     * holds; a frame without a code is not reported.
     *
     * @param frame the picture in front of the camera
     * @return true when a view reported a code
     */
    public static boolean showFrame(Bitmap frame) {
        boolean isReported = false;
        for (RemoteView view : RESUMED) {
            OnResultCallback callback = view.mOnResultCallback;
            if (!view.mIsScanning || callback == null) {
                continue;
            }
            HmsScan[] codes = ScanUtil.decodeWithBitmap((Activity) view.getContext(), frame, null);
            if (codes.length > 0) {
                callback.onResult(codes);
                isReported = true;
            }
        }
        return isReported;
    }

    /**
     * Builds the view for an activity; the box and formats matter only to a camera.
     */
    public static class Builder {
        private Activity mActivity;

        public Builder setContext(Activity activity) {
            mActivity = activity;
            return this;
        }

        /**
         * The box is ignored here, while the scan kit limits scanning to it; setFormat is ignored
         * too, so every format ZXing reads is decoded.
         */
        public Builder setBoundingBox(Rect boundingBox) {
            return this;
        }

        public Builder setFormat(int format, int... formats) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(mActivity);
        }
    }
}
