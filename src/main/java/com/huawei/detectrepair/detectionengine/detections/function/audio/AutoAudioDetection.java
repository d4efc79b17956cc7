/*
 * Runs an automatic on/off audio loopback test. It finds which input/output routes the device has,
 * plays a signal through each route's output while capturing from its input, and turns the
 * per-device verdicts into saved fault results. startDetection drives the whole run: initParameter
 * fills the route map, then each route goes through playAndRecord, which blocks until
 * setRecordingStop clears a shared static flag. Music and call volumes are saved before the loop
 * and restored after it. The audio manager and the current capture tester are static and exposed
 * through static getters.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio;

import android.content.Context;
import android.media.AudioManager;

import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectRoute;
import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectType;
import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DeviceFaultResultType;
import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.core.DetectOnOff;
import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.core.SignalProcessing;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioCaptureTester;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioGenerateAndPlayTester;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioTestDetectResultSaver;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.GlobalContent;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.RouteResult;
import com.huawei.detectrepair.detectionengine.detections.function.audio.recording.RecordHelper;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Auto audio test.
 */
public class AutoAudioDetection {
    private static final String TAG = "AutoAudioDetection";
    private static final String SPEAKER = "speaker";
    private static final int NEO_DETECT_VOLUME_DOWN = 7;
    private static final String PRODUCT_NAME_NEO = "NEO";
    private static final int AUDIO_DETECT_BASE_THREADS = 1;
    /**
     * Raised just before capture starts and polled by playAndRecord, which returns only after
     * setRecordingStop clears it.
     */
    private static boolean sIsRecording;
    private static AudioManager sAudioManager;
    private static AudioCaptureTester sTesterRecord;
    /**
     * Defaults apply only until initParameter replaces both counts with values queried from the
     * device.
     */
    private static int sMicNumberNumber = 2;
    private static int sSpeakerNumber = 1;
    private int mPreMusicVol;
    private int mPeCallVol;
    /**
     * Passed to RecordHelper and DetectResultSaverFactory to select the recording check and the
     * result saver.
     */
    private int mDetectFlag = 2;
    /**
     * Holds only routes whose input and output both exist; being an EnumMap, it is iterated in the
     * enum's declaration order.
     */
    private EnumMap<DetectRoute, RouteResult> mDetectRouteMap = new EnumMap<>(DetectRoute.class);
    private Context mContext;
    private String mProductName;

    /**
     * Returns false for a null context, a missing audio service, or when no route qualifies. It
     * must run before the route checks, because they read the device counts and product name set
     * here.
     */
    private boolean initParameter(Context context) {
        if (context == null) {
            return false;
        }
        if (context.getSystemService(Context.AUDIO_SERVICE) instanceof AudioManager) {
            sAudioManager = Utils.safeTypeConvert(context.getSystemService(Context.AUDIO_SERVICE),
                    AudioManager.class).orElse(null);
        }
        if (sAudioManager == null) {
            return false;
        }
        mProductName = PlatformUtils.getProductName();
        // sAudioManager must already be set here, since getSpeakerNum queries it.
        sSpeakerNumber = getSpeakerNum();
        sMicNumberNumber = AudioUtils.getMicNumber(context);
        Log.d(TAG, "product:" + mProductName + ",speaker:" + sSpeakerNumber + ",mic:" + sMicNumberNumber);
        // Example: with 2 mics and 1 speaker, MAIN_MIC and SUB_MIC routes to SPEAKER qualify,
        // while routes to MAIN_LEFT_SPEAKER do not.
        for (DetectRoute route : DetectRoute.values()) {
            if (hasInputDevice(route.getInputDevice()) && hasOutputDevice(route.getOutputDevice())) {
                mDetectRouteMap.put(route, new RouteResult());
            }
        }
        return mDetectRouteMap.size() > 0;
    }

    /**
     * Audio test start detection.
     */
    public int startDetection(Context context) {
        // Set before initParameter because hasInputDevice passes mContext to MmiTestHelper.
        mContext = context;
        if (!initParameter(context)) {
            return -1;
        }
        // Turned off for the test run and switched back on once all routes are done.
        AudioUtils.setUseReceiverInFoldScreen(context, false);
        // Both setters run before init so that init sees the configured values.
        DetectOnOff.setF0(1000);
        DetectOnOff.setFs(8000);
        DetectOnOff.init();
        // Current volumes are saved here and restored after the results are computed.
        mPreMusicVol = sAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mPeCallVol = sAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        int maxMusicVol = sAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int maxVoiceCallVol = sAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // One worker thread, reused for playback on every route and stopped with shutdownNow after
        // the loop.
        ExecutorService threadPool = Executors.newFixedThreadPool(AUDIO_DETECT_BASE_THREADS);
        for (Map.Entry<DetectRoute, RouteResult> entry : mDetectRouteMap.entrySet()) {
            Log.d(TAG, "detecting route : " + entry.getKey().name());
            // The receiver-in-speaker-mode route uses the maximum call volume minus 7 (max 15
            // gives 8) and leaves music volume unchanged. Every other route gets both streams at
            // maximum.
            if (entry.getKey().getOutputDevice() == DetectRoute.OutputDevice.RECEIVER_SPEAKER_MODE) {
                sAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVoiceCallVol -
                        NEO_DETECT_VOLUME_DOWN, AudioManager.FLAG_PLAY_SOUND);
            } else {
                sAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVoiceCallVol,
                        AudioManager.FLAG_PLAY_SOUND);
                sAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxMusicVol, AudioManager.FLAG_PLAY_SOUND);
            }
            // Blocks until capture for this route is stopped, so routes are tested strictly one
            // after another.
            playAndRecord(DetectType.ON_OFF, threadPool, entry.getKey(), entry.getValue());
            // Leading zero samples are removed from the captured on/off data before it is saved or
            // evaluated.
            SignalProcessing.eraseZeroValuesInArrayHead(entry.getValue().getOnOffData());
            if (RecordHelper.getInstance().isNeedToRecord(mDetectFlag)) {
                RecordHelper.saveAutoAudioRecordToFile(entry);
            }
        }
        // Interrupts any playback task still running on the worker.
        threadPool.shutdownNow();
        AudioUtils.setUseReceiverInFoldScreen(context, true);
        // The saver reads the RouteResult objects that capture filled for each route.
        AudioTestDetectResultSaver resultSaver = new AudioTestDetectResultSaver(mDetectRouteMap);
        resultSaver.setOnOffResult();

        sAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mPreMusicVol,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        sAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mPeCallVol,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        sAudioManager.setParameters("mmi_test=off");
        // Returns 1 if any enabled device had no voice, else 0. The -1 above is returned only when
        // initialization fails.
        return setDetectDesAndAdv(resultSaver);
    }

    private void playAndRecord(DetectType detectType, ExecutorService threadPool, DetectRoute route,
                               RouteResult routeResult) {
        // Shared state for this detect type and route is set before either tester is built.
        GlobalContent.initial(detectType, route);
        AudioGenerateAndPlayTester audioGenerateAndPlayTester =
                new AudioGenerateAndPlayTester(detectType, route.getOutputDeviceParameter());
        // Capture always uses ON_OFF, whatever detectType was passed in.
        sTesterRecord = new AudioCaptureTester(route, routeResult, DetectType.ON_OFF);

        audioGenerateAndPlayTester.startTesting(threadPool);
        // The flag is raised before startTesting, so a stop signalled while capture is starting is
        // not overwritten.
        sIsRecording = false;
        if (sTesterRecord != null) {
            sIsRecording = true;
            sTesterRecord.startTesting();
        }
        // Polls every 200 ms. An interrupt is only logged and the wait continues.
        while (sIsRecording) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException exp) {
                Log.e(TAG, "Exception");
            }
        }
    }

    /**
     * Input device has input device.
     *
     * @return true for having input
     */
    public boolean hasInputDevice(DetectRoute.InputDevice device) {
        // Example: with 3 mics, MAIN_MIC2 qualifies only without a back sub-mic and SUB_MIC2 only
        // with one. With 4 mics, SUB_MIC2 always qualifies and MAIN_MIC2 only without a back
        // sub-mic.
        switch (device) {
            case MAIN_MIC:
                return true;
            case SUB_MIC:
                return sMicNumberNumber >= 2;
            case MAIN_MIC2:
                return sMicNumberNumber >= 3 && !MmiTestHelper.isExistBackSubmic(mContext);
            case SUB_MIC2:
                return sMicNumberNumber == 4 || (sMicNumberNumber == 3 && MmiTestHelper.isExistBackSubmic(mContext));
            default:
                return false;
        }
    }

    /**
     * The receiver-in-speaker-mode route exists only when the product name contains NEO, compared
     * case-insensitively. Outputs other than the two receiver kinds go to the speaker-count rules.
     */
    private boolean hasOutputDevice(DetectRoute.OutputDevice device) {
        if (device == DetectRoute.OutputDevice.RECEIVER) {
            return AudioUtils.isReceiverExists();
        } else if (device == DetectRoute.OutputDevice.RECEIVER_SPEAKER_MODE) {
            return mProductName.toUpperCase(Locale.ROOT).contains(PRODUCT_NAME_NEO);
        } else {
            return hasSpeakerDevice(device);
        }
    }

    private boolean hasSpeakerDevice(DetectRoute.OutputDevice device) {
        // Example: 2 speakers enable both MAIN speakers but not SPEAKER, 3 add SEC_LEFT, and 4 add
        // SEC_RIGHT.
        switch (device) {
            case SPEAKER:
                return sSpeakerNumber == 1;
            case MAIN_LEFT_SPEAKER:
            case MAIN_RIGHT_SPEAKER:
                return sSpeakerNumber >= 2;
            case SEC_LEFT_SPEAKER:
                return sSpeakerNumber >= 3;
            case SEC_RIGHT_SPEAKER:
                return sSpeakerNumber == 4;
            default:
                Log.e(TAG, "speaker wrong output device:" + device);
                return false;
        }
    }

    private int getSpeakerNum() {
        String speakerNum = sAudioManager.getParameters("speaker_test_content");
        // An empty reply or the plain speaker value counts as 1; otherwise comma-separated entries
        // are counted. For example, three names separated by commas give 3.
        return speakerNum.isEmpty() || SPEAKER.equals(speakerNum) ? 1 : speakerNum.split(",").length;
    }

    /**
     * Set record stop.
     */
    public static void setRecordingStop() {
        // Clearing the flag releases the wait loop in playAndRecord.
        sIsRecording = false;
    }

    private int setDetectDesAndAdv(AudioTestDetectResultSaver resultSaver) {
        int resultInput =
                getInputDeviceResult(resultSaver.getInputDeviceResultMap());
        int resultOutput =
                getOutputDeviceResult(resultSaver.getOutputDeviceResultMap());
        // Either side reporting a no-voice fault makes the whole detection return 1.
        return (resultInput == 1 || resultOutput == 1) ? 1 : 0;
    }

    private int getInputDeviceResult(EnumMap<DetectRoute.InputDevice, DeviceFaultResultType> result) {
        int inputResult = 0;
        // A null or empty map yields 0, meaning no fault.
        if (result == null || result.size() == 0) {
            return inputResult;
        }
        for (EnumMap.Entry<DetectRoute.InputDevice, DeviceFaultResultType> entry : result.entrySet()) {
            DetectRoute.InputDevice device = entry.getKey();
            DeviceFaultResultType resultType = entry.getValue();
            Log.d(TAG, "detect result device:" + device + "-" + resultType);
            String deviceName;
            String paraName;
            // The main mic switch is the default, used for MAIN_MIC and for any unlisted device
            // that falls through.
            boolean isMmiNeeded = ParametersUtils.isItemValueOk("MMIMicLoopTestSwitch");
            switch (device) {
                default:
                    Log.i(TAG, "error when get name,incorrect input:" + device);
                    // unknown devices are treated as the main mic
                case MAIN_MIC:
                    deviceName = "main_mic";
                    paraName = "MMIMicLoopTestSwitch";
                    break;
                case SUB_MIC:
                    deviceName = "sub_mic";
                    paraName = "MMISubMicLoopTestSwitch";
                    isMmiNeeded = ParametersUtils.isItemValueOk(paraName);
                    break;
                case MAIN_MIC2:
                    deviceName = "main_mic_2";
                    paraName = "MMIMicLoop2TestSwitch";
                    isMmiNeeded = ParametersUtils.isItemValueOk(paraName);
                    break;
                case SUB_MIC2:
                    deviceName = "sub_mic_2";
                    paraName = "MMISubMicLoop2TestSwitch";
                    isMmiNeeded = ParametersUtils.isItemValueOk(paraName);
                    break;
            }
            // inputResult collects every entry whose switch is on, so any such entry with no voice
            // makes the result 1.
            if (isMmiNeeded) {
                // OR-ing keeps a 1 once any enabled mic had no voice. All mics pass the same two
                // advice codes.
                inputResult |= getDeviceResult(resultType, deviceName, paraName, "816003005", "516003005");
            }
        }
        return inputResult;
    }

    private int getOutputDeviceResult(EnumMap<DetectRoute.OutputDevice, DeviceFaultResultType> result) {
        int outputResult = 0;
        if (result == null || result.size() == 0) {
            return outputResult;
        }
        for (EnumMap.Entry<DetectRoute.OutputDevice, DeviceFaultResultType> entry : result.entrySet()) {
            DetectRoute.OutputDevice device = entry.getKey();
            DeviceFaultResultType resultType = entry.getValue();
            Log.d(TAG, "detect result device:" + entry.getKey().name() + "-" + resultType);
            // The receiver switch gates both receiver kinds; the two differ only in the first
            // advice code.
            boolean isMmiNeeded = ParametersUtils.isItemValueOk("MMIReceiverTestSwitch");
            if (isMmiNeeded && device == DetectRoute.OutputDevice.RECEIVER) {
                outputResult = getDeviceResult(resultType, "receiver", "MMIReceiverTestSwitch",
                        "816002003", "516002003");
            }

            if (isMmiNeeded && device == DetectRoute.OutputDevice.RECEIVER_SPEAKER_MODE) {
                Log.d(TAG, "neo: receiver speaker mode.");
                outputResult = getDeviceResult(resultType, "receiver", "MMIReceiverTestSwitch",
                        "816002004", "516002003");
            }

            // isMmiNeeded is reused for the speaker switch, so the break below tests the speaker
            // switch even for receiver entries.
            isMmiNeeded = ParametersUtils.isItemValueOk("MMISpeakerTestSwitch");
            if (isMmiNeeded && device != DetectRoute.OutputDevice.RECEIVER
                    && device != DetectRoute.OutputDevice.RECEIVER_SPEAKER_MODE) {
                outputResult = getDeviceResult(resultType, SPEAKER, "MMISpeakerTestSwitch",
                        "816001003", "516001003");
            }
            // Stops at the first no-voice entry while the speaker switch is on, so later entries
            // cannot overwrite outputResult, which is assigned, not OR-ed.
            if (isMmiNeeded && resultType == DeviceFaultResultType.NO_VOICE) {
                break;
            }
        }
        return outputResult;
    }

    private int getDeviceResult(DeviceFaultResultType type, String deviceName, String mmiSwitch, String fault,
                                String retry) {
        int result = 0;
        // Only NO_VOICE is saved as a failure. Every other result type returns 0 and saves
        // nothing.
        if (type == DeviceFaultResultType.NO_VOICE) {
            saveTestFailResult(deviceName, mmiSwitch, fault, retry);
            result = 1;
            Log.d(TAG, deviceName + " no voice, cancel test in mmi");
        }
        return result;
    }

    private void saveTestFailResult(String deviceName, String mmiItem, String speakerFaultAdvice,
                                    String advice) {
        // Marks the item failed and records both advice codes. It then switches the named MMI item
        // off.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(deviceName, 1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(deviceName, speakerFaultAdvice, advice, 1);
        ParametersUtils.setItemValueBool(mmiItem, false);
        Log.d(TAG, deviceName + " no voice,cancel mmi");
    }

    /**
     * Get audio audioManager.
     *
     * @return audioManager
     */
    public static AudioManager getAudioManager() {
        // Null until initParameter has obtained the audio service.
        return sAudioManager;
    }

    /**
     * Get audio tester record.
     *
     * @return tester record
     */
    public static AudioCaptureTester getTesterRecord() {
        // Null until playAndRecord has run. It then holds the tester for the latest route.
        return sTesterRecord;
    }
}
