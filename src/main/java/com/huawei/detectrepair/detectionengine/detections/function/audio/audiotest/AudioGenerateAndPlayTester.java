/*
 * Generates test signal frames and plays them on the output device on a pool thread. startTesting
 * applies the output device parameter and starts an AudioPlayer before submitting the play loop,
 * so the player exists when the loop runs. The loop pulls frames from an AudioDataGenerator and
 * writes them to the player until the generator returns null or mIsTestingExit is set. It then
 * stops the player and stops the recording tester, so capture ends once playback ends.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest;

import com.huawei.detectrepair.detectionengine.detections.function.audio.AutoAudioDetection;
import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist.AudioDataGenerator;
import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectType;

import java.util.concurrent.ExecutorService;

/**
 * Audio tester base class; generate and play signal; Cause of generation and
 * play synchronized, so include two process in one class.
 *
 */
public class AudioGenerateAndPlayTester {
    private final DetectType mDetectType;
    private AudioPlayer mAudioPlayer;

    private String mOutputDeviceParameter;
    /**
     * Volatile, so a change made on another thread is seen at the play loop's next check.
     */
    private volatile boolean mIsTestingExit = false;
    private Runnable mAudioPlayRunnable;

    public AudioGenerateAndPlayTester(DetectType detectType, String outputDeviceParameter) {
        // mDetectType is assigned after this runnable is built, but it is only read when run
        // executes, by which time the constructor has finished.
        mAudioPlayRunnable = new Runnable() {
            @Override
            public void run() {
                // Frame size comes from GlobalContent, and the generator runs at 44100 Hz, the
                // same rate as AudioPlayer's default.
                int minBufferSizePlay = GlobalContent.getSamplesPerFrameSource();
                AudioDataGenerator audioDataGenerator = new AudioDataGenerator(
                        44100.0,
                        minBufferSizePlay, mDetectType);
                short[] signalFrame = audioDataGenerator.getNextSignalFrame();
                while ((!mIsTestingExit) && signalFrame != null) {
                    mAudioPlayer.play(signalFrame, 0, signalFrame.length);
                    signalFrame = audioDataGenerator.getNextSignalFrame();
                }
                mAudioPlayer.stopPlayer();
                // Recording is stopped only if AutoAudioDetection holds a recording tester.
                if (AutoAudioDetection.getTesterRecord() != null) {
                    AutoAudioDetection.getTesterRecord().stopTesting();
                }
            }
        };
        mDetectType = detectType;
        mOutputDeviceParameter = outputDeviceParameter;
    }

    /**
     * Template function
     *
     * @param threadPool thread pool
     * @return true: success; false: fail
     */
    public boolean startTesting(ExecutorService threadPool) {
        AutoAudioDetection.getAudioManager().setParameters(mOutputDeviceParameter);
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.startPlayer();
        threadPool.execute(mAudioPlayRunnable);
        return true;
    }

}
