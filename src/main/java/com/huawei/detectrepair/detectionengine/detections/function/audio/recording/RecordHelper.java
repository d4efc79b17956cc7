/*
 * Records microphone PCM on a background thread into a file and writes a WAV header into it once
 * stopped. It also builds the audio file paths under the log directory and saves a route's
 * collected audio chunks as an 8 kHz mono WAV. The single shared instance holds the state, the
 * config and the target file. setCurrentConfig must come before start, because start reads the
 * config when it builds the recorder. stopRecord ends the loop by setting the state that the
 * worker thread polls, and an optional listener gets the raw data on that thread.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.recording;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.huawei.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectRoute;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.RouteResult;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;

/**
 * Audio tape writing
 *
 */
public class RecordHelper {
    private static final String TAG = "RecordHelper";

    /**
     * Recording status
     */
    public enum RecordState {
        IDLE,
        RECORDING,
        PAUSE,
        STOP,
        FINISH
    }

    /**
     * Recording data callback
     */
    public interface RecordListener {
        void onFinish(byte[] inputstream);
    }

    /**
     * Volatile so that double-checked locking in getInstance doesn't publish a partly built
     * object.
     */
    private volatile static RecordHelper sInstance;

    /**
     * Volatile because the worker thread sets RECORDING and polls it in its loop while stopRecord
     * writes STOP from another thread.
     */
    private volatile RecordState mState = RecordState.IDLE;
    private RecordConfig mCurrentConfig = new RecordConfig();
    /**
     * Set by start and read later on the worker thread for writing, the header and the listener
     * read-back.
     */
    private File mResultFile = null;
    /**
     * audioRead copies the file in 960-byte chunks into a fixed 144000-byte array. That is 1.5 s
     * of 48 kHz 16-bit mono. Longer files are cut to that size, and shorter files leave trailing zeros.
     */
    private static final int BUFFER_SIZE = 960;
    private static final int MAX_RECORD_BUFFER_SIZE = 144000;
    private static final int DETECTION_INDEX_INCREASE = 1;
    /**
     * The file size cap is AUDIO_FILE_MAX_SIZE times SIZE_MB, 5 × 1048576 = 5242880 bytes.
     */
    private static final int SIZE_MB = 1048576;
    private static final int AUDIO_FILE_MAX_SIZE = 5;
    /**
     * Multiplier on AudioRecord.getMinBufferSize; at 1 the buffer is exactly the minimum size.
     */
    private static final int RECORD_AUDIO_BUFFER_TIMES = 1;
    private static final String PCM_FILE_SUFFIX = ".pcm";
    private static final String AUDIO_LOOP_SPEAKER_PREFIX = "Audio_loop_speaker_";
    private static final String AUDIO_LOOP_RECEIVER_PREFIX = "Audio_loop_receiver_";
    private static final String AUDIO_RECORD_DIR = "audio";
    private static final String AUTO_AUDIO_PREFIX = "OnOff_";
    private static final String AUTO_AUDIO_SUFFIX = ".wav";
    private static final String EMPTY_VALUE = "";
    private static final int DEFAULT_VALUE = -1;

    private RecordHelper() {
    }

    /**
     * Get instance
     *
     * @return instance
     */
    public static RecordHelper getInstance() {
        // The unlocked check skips the lock once the instance exists, and the second check inside
        // the lock stops two threads from both creating one.
        if (sInstance == null) {
            synchronized (RecordHelper.class) {
                if (sInstance == null) {
                    sInstance = new RecordHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Save the audio recorded during the auto-mode route detection to a file
     *
     * @param result result
     */
    public static void saveAutoAudioRecordToFile(Map.Entry<DetectRoute, RouteResult> result) {
        if (NullUtil.isNull(result)) {
            return;
        }
        RouteResult routeResult = result.getValue();
        DetectRoute detectRoute = result.getKey();
        if (NullUtil.isNull(routeResult) || NullUtil.isNull(detectRoute)) {
            return;
        }
        ArrayList<byte[]> audioDataList = routeResult.getOriginAudioData();
        // The file is named OnOff_ plus the route's name() plus .wav, in the record audio
        // directory; an empty Optional means the write failed.
        Optional<File> resultFileOptional = writeAutoAudioRecordToFile(audioDataList, detectRoute.name());
        File resultFile = resultFileOptional.orElse(null);
        if (resultFile != null && resultFile.exists()) {
            // These chunks get a fixed 8000 Hz mono header, not mCurrentConfig; the encoding keeps
            // its 16-bit default.
            RecordConfig recordConfig = new RecordConfig()
                    .setSampleRate(RecordConfig.SAMPLING_FREQUENCY_LOW_SOURCE)
                    .setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
            // The data size passed is the whole file length cast to int.
            byte[] header = WavUtils.generateWavFileHeader((int) resultFile.length(), recordConfig.getSampleRate(),
                    recordConfig.getChannelCount(), recordConfig.getEncoding());
            WavUtils.writeHeader(resultFile, header);
        }
    }

    /**
     * Start recording
     *
     * @param filePath file path
     */
    public void start(String filePath) {
        // This only blocks a start while a worker is running, because the state becomes RECORDING
        // on the worker thread, not here.
        if (mState == RecordState.RECORDING) {
            Log.e(TAG, "Testing, please wait");
            return;
        }
        mResultFile = new File(filePath);
        // The AudioRecord is created here on the caller's thread from mCurrentConfig as it is now;
        // the recording loop then runs on the shared pool.
        AudioRecordRunnable audioRecordRunnable = new AudioRecordRunnable(null);
        DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(audioRecordRunnable);
    }

    /**
     * Start recording
     *
     * @param filePath       file path
     * @param recordListener record listener
     */
    public void start(String filePath, RecordListener recordListener) {
        if (mState == RecordState.RECORDING) {
            Log.e(TAG, "Testing, please wait");
            return;
        }
        mResultFile = new File(filePath);
        AudioRecordRunnable audioRecordRunnable = new AudioRecordRunnable(recordListener);
        DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(audioRecordRunnable);
    }

    private void recordFinish() {
        Log.i(TAG, "record Finish ");
    }

    /**
     * The audio loop detection is completed and the audio stream is read
     *
     * @param sourceFile file path
     * @return byte[]
     */
    private static byte[] audioRead(File sourceFile) {
        byte[] buffer = new byte[BUFFER_SIZE];
        byte[] resultBuffer = new byte[MAX_RECORD_BUFFER_SIZE];
        try (FileInputStream fileInputStream = new FileInputStream(sourceFile)) {
            int bufferReadResult = fileInputStream.read(buffer);
            int readLength = 0;
            while (bufferReadResult != -1 && readLength < MAX_RECORD_BUFFER_SIZE) {
                // Caps the last copy at the space left: with 143800 bytes filled and 960 read,
                // only 200 are copied and the loop ends.
                int copyLength = Math.min(bufferReadResult, MAX_RECORD_BUFFER_SIZE - readLength);
                System.arraycopy(buffer, 0, resultBuffer, readLength, copyLength);
                readLength = readLength + copyLength;
                bufferReadResult = fileInputStream.read(buffer);
            }
        } catch (IOException e) {
            // On a read error the partly filled buffer is still returned, with zeros past what was
            // read.
            Log.e(TAG, "audioRead IOException");
        }
        return resultBuffer;
    }

    private void makeFile() {
        addFileHeader();
        recordFinish();
    }
    /**
     * Add the wav file header to the file
     */
    private void addFileHeader() {
        // Skips a missing or empty file, so a recording that wrote nothing gets no header.
        if (FileUtils.isFile(mResultFile) && mResultFile.length() != 0) {
            // Header fields come from mCurrentConfig at finish time; the defaults give 48000 Hz, 2
            // channels and 16 bits.
            byte[] header = WavUtils.generateWavFileHeader((int) mResultFile.length(), mCurrentConfig.getSampleRate(),
                    mCurrentConfig.getChannelCount(), mCurrentConfig.getEncoding());
            WavUtils.writeHeader(mResultFile, header);
        }
    }

    /**
     * Audio recording thread
     */
    private class AudioRecordRunnable implements Runnable {
        private AudioRecord mAudioRecord;
        private int mBufferSize;
        private RecordListener mRecordListener;

        AudioRecordRunnable(RecordListener recordListener) {
            mRecordListener = recordListener;
            // The size comes from getMinBufferSize for the current rate, channel mask and
            // encoding; it is both the AudioRecord buffer size and the size of each read in
            // startRecorder.
            mBufferSize = AudioRecord.getMinBufferSize(mCurrentConfig.getSampleRate(), mCurrentConfig.getChannelConfig(),
                    mCurrentConfig.getEncodingConfig()) * RECORD_AUDIO_BUFFER_TIMES;
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mCurrentConfig.getSampleRate(),
                    mCurrentConfig.getChannelConfig(), mCurrentConfig.getEncodingConfig(), mBufferSize);
        }

        @Override
        public void run() {
            startRecorder();
        }

        /**
         * Records audio into the result file until recording is stopped or the size limit is reached
         */
        private void startRecorder() {
            // Set on the worker thread before the file opens; the loop below runs until another
            // thread changes it.
            mState = RecordState.RECORDING;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mResultFile);
                Log.i(TAG, "startRecording");
                mAudioRecord.startRecording();
                byte[] byteBuffer = new byte[mBufferSize];
                String logMessage = "";
                while (mState == RecordState.RECORDING) {
                    // The size check runs before each read, so the file can pass 5 MB by up to one
                    // buffer before recording stops.
                    if (mResultFile.length() < AUDIO_FILE_MAX_SIZE * SIZE_MB) {
                        int end = mAudioRecord.read(byteBuffer, 0, byteBuffer.length);
                        fos.write(byteBuffer, 0, end);
                        fos.flush();
                    } else {
                        logMessage = "The file has reached the upper limit. The file size is:" + mResultFile.length();
                        Log.d(TAG, logMessage);
                        // stopRecord sets STOP, so a recording stopped by the size limit still
                        // gets the WAV header below.
                        stopRecord();
                        break;
                    }
                }
                // The recorder is stopped before the file is read back, so the listener sees only
                // data already written.
                mAudioRecord.stop();
                if (mRecordListener != null) {
                    // The listener gets a fixed 144000-byte array of raw PCM without the header,
                    // because makeFile runs after this call.
                    mRecordListener.onFinish(audioRead(mResultFile));
                }
                logMessage = "End of recording, file length:" + mResultFile.length();
                Log.i(TAG, logMessage);
                // Only STOP adds the WAV header; any other state leaves the file as raw PCM.
                if (mState == RecordState.STOP) {
                    makeFile();
                } else {
                    Log.i(TAG, "record pause \uff01");
                }
            } catch (IOException e) {
                Log.e(TAG, "record IOException");
            } finally {
                // Runs after success and after an IOException; a released AudioRecord can't record
                // again, so each start builds a new runnable.
                FileUtils.closeFileStreamNotThrow(fos);
                mAudioRecord.release();
            }
            Log.i(TAG, "record end ");

        }
    }

    /**
     * StopRecord
     */
    public void stopRecord() {
        // A stop while IDLE does nothing; otherwise the worker sees STOP only after its current
        // read returns, so stopping isn't immediate.
        if (mState == RecordState.IDLE) {
            return;
        }
        mState = RecordState.STOP;
    }

    /**
     * Check whether the audio should be recorded: supported device, side detection and not a global version
     *
     * @param isAllInOne detection type
     * @return is need to record
     */
    public boolean isNeedToRecord(int isAllInOne) {
        // All three must hold: the device check passes, isAllInOne equals 2, and
        // CountryUtils.isGlobal() is false.
        return isSupportDevice() && isSideDetection(isAllInOne) && !CountryUtils.isGlobal();
    }

    /**
     * Whether the device is a non-tablet HISI device running EMUI 10 or above
     *
     * @return boolean
     */
    private boolean isSupportDevice() {
        // Requires a non-tablet, a chip type string exactly equal to the literal here
        // (case-sensitive), and CommonUtils.isEmuiAbove10x() returning true.
        return !PlatformUtils.isTablet() && "HISI".equals(PlatformUtils.getChipType()) && CommonUtils.isEmuiAbove10x();
    }

    /**
     * Retrieves the audio file name of the loop speaker
     *
     * @param detectionIndex detection index
     * @return files name
     */
    public static String getSpeakerRecordFileName(int detectionIndex) {
        // The index is shown one-based, so index 0 gives <audio dir>/Audio_loop_speaker_1.pcm.
        return getRecordAudioDir() + File.separator + AUDIO_LOOP_SPEAKER_PREFIX
                + (detectionIndex + DETECTION_INDEX_INCREASE) + PCM_FILE_SUFFIX;
    }

    /**
     * Obtain the audio file name of the ultrasound
     *
     * @param routeName route name
     * @return name
     */
    public static String getUltraSoundRecordFileName(String routeName) {
        return getRecordAudioDir() + File.separator + routeName + PCM_FILE_SUFFIX;
    }

    /**
     * Takes the loop receiver audio file name
     *
     * @param detectionIndex detection index
     * @return file name
     */
    public static String getReceiverRecordFileName(int detectionIndex) {
        // Uses the same one-based numbering as the speaker name, with the receiver prefix.
        return getRecordAudioDir() + File.separator + AUDIO_LOOP_RECEIVER_PREFIX
                + (detectionIndex + DETECTION_INDEX_INCREASE) + PCM_FILE_SUFFIX;
    }

    /**
     * getRecordAudioDir
     *
     * @return String
     */
    public static String getRecordAudioDir() {
        // Builds <log dir><SEPARATOR>audio and creates it if needed; if that fails it returns an
        // empty string, which the name getters still join with File.separator.
        String path = ParametersUtils.getLogFileDir()
                + Constants.SEPARATOR + getRecordAudioDirName();
        if (!FileUtils.createOrExistsDir(path)) {
            Log.e(TAG, "createOrExistsDir error");
            return EMPTY_VALUE;
        }
        return path;
    }

    /**
     * Save a wav file
     *
     * @param audioDataList audio
     * @param circledNumberStr route name
     * @return wav file
     */
    private static Optional<File> writeAutoAudioRecordToFile(ArrayList<byte[]> audioDataList, String circledNumberStr) {
        String path = getRecordAudioDir();
        File resultFile = new File(path, AUTO_AUDIO_PREFIX + circledNumberStr + AUTO_AUDIO_SUFFIX);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(resultFile);

            // Chunks are written back to back in list order as raw PCM, with no header until
            // saveAutoAudioRecordToFile adds one.
            for (byte[] audioData : audioDataList) {
                fos.write(audioData);
            }
            Log.i(TAG, "writeAutoAudioRecordToFile success resultFile size:" + resultFile.length());
            // Returning here still runs the finally block, which closes the stream.
            return Optional.of(resultFile);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "writeAutoAudioRecordToFile FileNotFoundException");
        } catch (IOException e) {
            Log.e(TAG, "writeAutoAudioRecordToFile IOException");
        } finally {
            FileUtils.closeFileStreamNotThrow(fos);
        }
        return Optional.empty();
    }

    /**
     * Set recording parameters
     *
     * @param currentConfig recording parameters
     */
    public void setCurrentConfig(RecordConfig currentConfig) {
        // Only recordings started after this call use the new settings, because the runnable reads
        // the config in its constructor; addFileHeader reads it again when recording finishes.
        this.mCurrentConfig = currentConfig;
    }

    public static String getRecordAudioDirName() {
        return AUDIO_RECORD_DIR;
    }

    // 2 is the side detection type
    private boolean isSideDetection(int isAllInOne) {
        return isAllInOne == 2;
    }
}
