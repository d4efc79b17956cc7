/*
 * Records PCM from the microphone on its own thread, after sending the tested route's input-device
 * parameter string to the audio manager. The caller sets a listener, calls startCapture, and ends
 * with stopCapture. The volatile started flag is shared by the caller and the capture loop:
 * clearing it ends the loop, and stopCapture then joins the thread before it stops and releases
 * the recorder. Each read is copied into a new array for the listener.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.huawei.detectrepair.detectionengine.detections.function.audio.AutoAudioDetection;
import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectType;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * Audio capture: records 16-bit mono PCM from the input device of the tested route on its own
 * thread and hands each frame to the listener.
 */
public class AudioCapture {
    private static final String TAG = "AudioCapture";

    private static final String THREAD_NAME = "AudioCapture";

    private final String mInputDeviceParameter;

    private final int mSampleRate;

    /**
     * The caller's thread writes this flag and the capture loop reads it. It is volatile so that
     * clearing it in stopCapture is seen by the loop.
     */
    private volatile boolean mIsCaptureStarted = false;

    private AudioRecord mAudioRecord;

    private Thread mCaptureThread;

    private OnAudioFrameCapturedListener mListener;

    /**
     * Receives each captured frame.
     */
    public interface OnAudioFrameCapturedListener {
        /**
         * One frame of PCM data.
         *
         * @param audioData 16-bit little-endian samples
         */
        void onAudioFrameCaptured(byte[] audioData);
    }

    public AudioCapture(String inputDeviceParameter, DetectType detectType) {
        mInputDeviceParameter = inputDeviceParameter;
        // ON_OFF detection records at its own rate; every other detect type uses the default rate.
        mSampleRate = detectType == DetectType.ON_OFF ? GlobalContent.SAMPLING_FREQUENCY_RECORDING_ONOFF
                : GlobalContent.SAMPLING_FREQUENCY_RECORDING_DEFAULT;
    }

    /**
     * The capture thread reads this on every frame; while it is null, frames are read but dropped.
     */
    public void setOnAudioFrameCapturedListener(OnAudioFrameCapturedListener listener) {
        mListener = listener;
    }

    /**
     * Routes the input device and starts recording.
     *
     * @return true when recording started
     */
    public boolean startCapture() {
        if (mIsCaptureStarted) {
            Log.e(TAG, "Capture already started !");
            return false;
        }
        // getMinBufferSize returns a negative error code for an unsupported rate, channel and
        // format combination, hence the check for values of zero or below.
        int bufferSize = AudioRecord.getMinBufferSize(mSampleRate, GlobalContent.DEFAULT_CHANNEL_CONFIG_RECORDING,
                GlobalContent.DEFAULT_AUDIO_FORMAT);
        if (bufferSize <= 0) {
            Log.e(TAG, "Invalid parameter !");
            return false;
        }
        // The input device is routed before the recorder is built so that recording uses the
        // tested route; this step is skipped when there is no audio manager.
        if (AutoAudioDetection.getAudioManager() != null) {
            AutoAudioDetection.getAudioManager().setParameters(mInputDeviceParameter);
        }
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
                    GlobalContent.DEFAULT_CHANNEL_CONFIG_RECORDING, GlobalContent.DEFAULT_AUDIO_FORMAT, bufferSize);
            // The flag is still false here, so after a failed init a later startCapture can try
            // again.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "AudioRecord initialize fail !");
                mAudioRecord.release();
                return false;
            }
            mAudioRecord.startRecording();
        } catch (SecurityException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "AudioRecord start fail !");
            return false;
        }
        // The flag is set before the thread starts; otherwise the loop would see false and exit at
        // once.
        mIsCaptureStarted = true;
        mCaptureThread = new Thread(() -> capture(bufferSize), THREAD_NAME);
        mCaptureThread.start();
        Log.i(TAG, "Start audio capture success !");
        return true;
    }

    /**
     * Stops recording and releases the recorder.
     */
    public void stopCapture() {
        if (!mIsCaptureStarted) {
            return;
        }
        // Clearing the flag ends the loop after its current read. The join waits for that, so the
        // recorder is not stopped or released in the middle of a read.
        mIsCaptureStarted = false;
        try {
            mCaptureThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "stop capture interrupted");
        }
        // stop is called only while the recorder is still recording; release always follows.
        if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mAudioRecord.stop();
        }
        mAudioRecord.release();
        Log.i(TAG, "Stop audio capture success !");
    }

    private void capture(int bufferSize) {
        byte[] buffer = new byte[bufferSize];
        while (mIsCaptureStarted) {
            int read = mAudioRecord.read(buffer, 0, bufferSize);
            // A negative read is an error code and ends the loop, but the flag stays true until
            // stopCapture is called.
            if (read < 0) {
                Log.e(TAG, "read error " + read);
                break;
            }
            if (mListener != null && read > 0) {
                // The loop reuses its buffer on each read, so the listener gets its own
                // exact-length copy: a read of 640 bytes into a 1280-byte buffer gives a 640-byte
                // frame.
                byte[] frame = new byte[read];
                System.arraycopy(buffer, 0, frame, 0, read);
                mListener.onAudioFrameCaptured(frame);
            }
        }
    }
}
