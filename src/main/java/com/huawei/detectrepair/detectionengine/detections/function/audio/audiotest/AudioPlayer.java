package com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.huawei.detectrepair.detectionengine.detections.function.audio.AutoAudioDetection;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * Audio player : Different with Android Audio Player class merely, it implement
 * multiple frequency audio synchronous playback. It is used for sending
 * multi-frequency signals to test audio link.
 *
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private static final int DEFAULT_SAMPLE_RATE = 44100;
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int DEFAULT_PLAY_MODE = AudioTrack.MODE_STREAM;
    /**
     * Static, so it is shared by all instances and overwritten by every no-argument startPlayer
     * call.
     */
    private static String sOutputDeviceParameter;
    private volatile boolean mIsPlayStarted = false;

    private AudioTrack mAudioTrack;

    /**
     * start Player
     *
     * @return boolean
     */
    public boolean startPlayer() {
        int streamType;

        sOutputDeviceParameter = GlobalContent.getOutputDeviceParameter();
        // STREAM_MUSIC is used for the speaker parameter or when the helper requests it; otherwise
        // STREAM_VOICE_CALL is used.
        if ((MmiTestHelper.isUseStreamMusic())
                || sOutputDeviceParameter.contentEquals("mmi_test=on;output_device=speaker")) {
            streamType = AudioManager.STREAM_MUSIC;
        } else {
            streamType = AudioManager.STREAM_VOICE_CALL;
        }
        return this.startPlayer(streamType, DEFAULT_SAMPLE_RATE, DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT);
    }

    /**
     * Start play
     *
     * @param streamType  streamType
     * @param sampleRate  sampleRate
     * @param channelConf channelConf
     * @param audioFormat audioFormat
     * @return Boolean
     */
    public boolean startPlayer(int streamType, int sampleRate, int channelConf, int audioFormat) {
        // A second start without stopPlayer in between is refused.
        if (mIsPlayStarted) {
            Log.e(TAG, "Player already started !");
            return false;
        }
        // The buffer size comes from GlobalContent rather than AudioTrack.getMinBufferSize; only
        // the ERROR_BAD_VALUE code is rejected.
        int minBufferSize = GlobalContent.getSamplesPerFrameSource();
        if (minBufferSize == AudioTrack.ERROR_BAD_VALUE) {
            Log.e(TAG, "Invalid parameter !");
            return false;
        }
        Log.i(TAG, "getMinBufferSize = " + minBufferSize + " bytes !");

        //  指定流的类型        // 设置采样率       // 设置音频通道        // 设置音频数据块        //  设置模式类型
        mAudioTrack = new AudioTrack(streamType, sampleRate, channelConf, audioFormat, minBufferSize,
                DEFAULT_PLAY_MODE);
        // set audio device
        AutoAudioDetection.getAudioManager().setParameters(sOutputDeviceParameter);
        // Initialize AudioTrack   getState()获取当前音频的状态
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            // The started flag stays false here, so play refuses data and stopPlayer does nothing.
            Log.e(TAG, "AudioTrack initialize fail !");
            return false;
        }

        mIsPlayStarted = true;
        Log.i(TAG, "Start audio player success !");
        return true;
    }

    /**
     * stop play
     */
    public void stopPlayer() {
        // Stopping a player that was never started is a no-op.
        if (!mIsPlayStarted) {
            return;
        }
        // stop is only called while playing, but release always runs. A later start creates a new
        // AudioTrack.
        if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            //  播放状态结束
            mAudioTrack.stop();
        }
        mAudioTrack.release(); //  释放AudioTrack的资源
        mIsPlayStarted = false;

        Log.i(TAG, "Stop audio player success !");
    }

    /**
     * Play
     *
     * @param audioData audioData
     * @param offsetInShorts offsetInShorts
     * @param sizeInShorts sizeInShorts
     * @return Boolean
     */
    public boolean play(short[] audioData, int offsetInShorts, int sizeInShorts) {
        // Empty data is rejected before the started check.
        if (audioData == null || audioData.length == 0) {
            Log.e(TAG, "audioData null or empty!");
            return false;
        }
        if (!mIsPlayStarted) {
            Log.e(TAG, "Player not started !");
            return false;
        }
        //  returns the number of shorts that were written,
        // or a negative error code
        if (mAudioTrack.write(audioData, offsetInShorts, sizeInShorts) != sizeInShorts) {
            // A short write is only logged; the track is still played and true is returned.
            Log.e(TAG, "Could not write all the samples to the audio device !");
        }
        //  播放
        mAudioTrack.play();
        Log.d(TAG, "OK, Played " + sizeInShorts + " bytes !");
        return true;
    }
}
