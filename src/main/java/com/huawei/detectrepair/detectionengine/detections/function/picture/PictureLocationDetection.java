/*
 * Runs the picture location checks on a worker HandlerThread. startDetection posts a gallery query
 * to that thread: if the gallery is empty, detection starts at once with no path; otherwise the UI
 * handler receives message 11 and a path is later sent through sendMessageToDetection. For that
 * path, EXIF GPS tags are read, then the GPS provider and network state are checked, and each
 * problem is saved as a fault and advice pair. The result is then updated and message 12 is posted
 * to the UI handler after 500 ms. releaseHandlerThread stops the worker thread when the detection
 * is done.
 */
package com.huawei.detectrepair.detectionengine.detections.function.picture;

import android.content.Context;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ResourceReleaseUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Optional;

/**
 * view gallery for mark seniors, show result if pic loss gps info or location and
 * network switch off.
 *
 */
public class PictureLocationDetection extends PictureDetection {
    private static final String TAG = "PictureLocationDetection";
    private static final String ADVICE_ID_LOCATION_SWITCH = "549002010";

    private static final String ADVICE_ID_NETWORK_SWITCH = "549002012";

    private static final String ADVICE_ID_PARSE_GPS_INFO = "549002011";

    private static final String FAULT_ID_LOCATION_SWITCH = "849002010";

    private static final String FAULT_ID_NETWORK_SWITCH = "849002012";

    private static final String FAULT_ID_PARSE_GPS_INFO = "849002011";

    private static final int MSG_WHAT_QUERY_GALLERY = 1;

    private static final int MSG_WHAT_START_DETECTION = 2;

    /**
     * UI-side handler passed in by the caller; it receives message 11 when a picture is needed and
     * message 12 after 500 ms once a result is saved.
     */
    private Handler mUiHandler;

    private HandlerThread mHandlerThread;

    /**
     * Bound to mHandlerThread's looper, so every check posted through it runs off the caller's
     * thread, one message at a time.
     */
    private PictureLocationHandler mHandler;

    public PictureLocationDetection(Context context, Handler handler, int detectFlag) {
        super(context, detectFlag);
        this.mUiHandler = handler;
        this.mModule = "PictureLocation";
        initThread();
    }

    private void initThread() {
        // The null guard means a second call creates no extra thread or handler.
        if (this.mHandlerThread == null) {
            this.mHandlerThread = new HandlerThread(this.getClass().getSimpleName());

            this.mHandlerThread.start();

            // getLooper is called after start, so the handler is attached to the running worker
            // thread's looper.
            this.mHandler = new PictureLocationHandler(this, this.mHandlerThread.getLooper());
        }
    }

    /**
     * Quits the worker thread and releases its handler.
     *
     */
    public void releaseHandlerThread() {
        ResourceReleaseUtils.releaseHandlerThread(this.mHandlerThread, this.mHandler);
    }

    @Override
    public void startDetection() {
        // Only queues the query and returns at once; the result arrives later through mUiHandler.
        this.mHandler.sendEmptyMessage(MSG_WHAT_QUERY_GALLERY);
    }

    public void sendMessageToDetection(String data) {
        // The path travels in msg.obj; a null path reaches startPictureDetection as the text
        // "null", because String.valueOf is applied to it.
        Message msg = this.mHandler.obtainMessage();
        msg.what = MSG_WHAT_START_DETECTION;
        msg.obj = data;
        this.mHandler.sendMessage(msg);
    }

    private void startPictureDetection(String path) {
        // A picture with GPS data under flag 0 updates the result and returns before the switch
        // checks run. If the picture lacks GPS data, or the flag is not 0, the parse fault is
        // saved when needed and both switches are checked. For example, under flag 0 a picture
        // without GPS gets the parse fault and then the two switch checks as well.
        if (!isContainGpsInfo(path)) {
            this.saveFaultAndAdvice(FAULT_ID_PARSE_GPS_INFO, ADVICE_ID_PARSE_GPS_INFO, 3);
        } else if (this.mDetectFlag == 0) {
            this.updateResult(0);

            this.mUiHandler.sendEmptyMessageDelayed(12, 500L);

            return;
        }

        this.detect(!this.isGpsEnabled(), FAULT_ID_LOCATION_SWITCH, ADVICE_ID_LOCATION_SWITCH, "", 3);
        this.detect(!Utils.isNetworkConnected(this.mContext), FAULT_ID_NETWORK_SWITCH, ADVICE_ID_NETWORK_SWITCH,
                "", 3);

        this.updateResult(0);

        this.mUiHandler.sendEmptyMessageDelayed(12, 500L);
    }

    /**
     * Checks whether the GPS location provider is enabled.
     *
     */
    public boolean isGpsEnabled() {
        Optional<LocationManager> optional =
                Utils.safeTypeConvert(this.mContext.getSystemService(Context.LOCATION_SERVICE), LocationManager.class);

        LocationManager locationManager = optional.orElse(null);

        // With no LocationManager the GPS is reported as enabled, so no location-switch fault is
        // recorded.
        if (locationManager == null) {
            return true;
        }

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Checks whether the picture carries GPS latitude and longitude; a missing file counts as containing it.
     *
     */
    public boolean isContainGpsInfo(String filePath) {
        if (!Utils.isFileExists(filePath)) {
            // A path that does not exist counts as having GPS data, so no parse fault is saved for
            // it.
            return true;
        }

        try {
            ExifInterface exif = new ExifInterface(filePath);

            String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);

            String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);

            // Both latitude and longitude must be present; either one alone counts as missing.
            if (latitude == null || longitude == null) {
                return false;
            }

            return true;
        } catch (IOException e) {
            Log.e(TAG, "gps info loss");
            // A file whose EXIF data cannot be read is treated as lacking GPS data.
            return false;
        }
    }

    private static class PictureLocationHandler extends Handler {
        /**
         * Holds the detection only weakly, so the handler does not keep the detection object
         * alive.
         */
        WeakReference<PictureLocationDetection> weakDetection;

        PictureLocationHandler(PictureLocationDetection detection, Looper looper) {
            super(looper);
            this.weakDetection = new WeakReference<>(detection);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            PictureLocationDetection detection = this.weakDetection.get();

            switch (msg.what) {
                case MSG_WHAT_QUERY_GALLERY:
                    // When the gallery is empty, the UI picking step is skipped and detection
                    // starts with no path.
                    if (detection.isGalleryEmpty()) {
                        Log.i(TAG, "media image is empty , start the detection directly");
                        detection.sendMessageToDetection(null);
                    } else {
                        detection.mUiHandler.sendEmptyMessage(11);
                    }
                    break;

                case MSG_WHAT_START_DETECTION:
                    detection.startPictureDetection(String.valueOf(msg.obj));
                    break;

                default:
                    break;
            }
        }
    }
}
