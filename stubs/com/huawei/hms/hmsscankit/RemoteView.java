package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * Stand-in for the scan kit's camera scanning view. It is the frame that the camera preview fills
 * on a device and follows the host's life cycle; without a camera (any host) no frame arrives, so
 * the result callback is never told of a code. Still images decode through ScanUtil.
 */
public class RemoteView extends FrameLayout {
    private OnResultCallback mOnResultCallback;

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
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        mOnResultCallback = null;
    }

    public void pauseContinuouslyScan() {
    }

    public void resumeContinuouslyScan() {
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
