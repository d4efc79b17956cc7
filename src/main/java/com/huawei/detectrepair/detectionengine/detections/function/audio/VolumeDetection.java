/*
 * Reads the current volume of six audio streams and the ringer mode through AudioManager. It flags
 * a fault when the ringer is silent or any checked stream is below MIN_VOICE. The 0/1 outcome is
 * stored in mResult, recorded through the result saver for mDetectFlag, and returned; a fault also
 * adds a fault advice entry.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio;

import android.content.Context;
import android.media.AudioManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * volume detection
 *
 */
public class VolumeDetection {
    private static final String TAG = "VolumeDetection";
    private static final String MODULE_NAME = "volume";

    /**
     * A stream type number passed straight to getStreamVolume alongside the AudioManager
     * constants.
     */
    private static final int STREAM_SMART_VOICE = 9;

    /**
     * Exclusive lower limit used by isLowVolume: a volume of 4 is low, while 5 is not.
     */
    private static final int MIN_VOICE = 5;

    private Context mContext;
    private int mDetectFlag;
    /**
     * Outcome code: 0 means no fault and 1 means fault. Each check below can only raise it to 1,
     * never lower it back.
     */
    private int mResult = 0;

    /**
     * constructor of volume detection
     *
     * @param context    context
     * @param detectFlag detect flag
     */
    public VolumeDetection(Context context, int detectFlag) {
        this.mContext = context;
        this.mDetectFlag = detectFlag;
    }

    /**
     * Start volume detection
     *
     * @return 0:success,1:failure
     */
    public int startDetection() {
        // safeTypeConvert yields an empty result when the service is missing or is not an
        // AudioManager, and orElse turns that into null.
        AudioManager audioManager = Utils.safeTypeConvert(mContext.getSystemService(
                Context.AUDIO_SERVICE), AudioManager.class).orElse(null);
        // Without an AudioManager, the method reports 0 and does not save any result.
        if (NullUtil.isNull(audioManager)) {
            return 0;
        }

        int ring = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int music = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int alarm = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        int notification = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int voiceCall = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        int smartVoice = audioManager.getStreamVolume(STREAM_SMART_VOICE);

        Log.i(TAG, "ring:"
                + ring + " music:"
                + music + " alarm:"
                + alarm + " notification:"
                + notification + " voiceCall:"
                + voiceCall + " smartVoice:"
                + smartVoice);

        // A silent ringer sets a fault by itself, whatever the stream volumes are.
        int ringerModel = audioManager.getRingerMode();
        if (ringerModel == AudioManager.RINGER_MODE_SILENT) {
            mResult = 1;
        }

        if (isLowVolume(ring) || isLowVolume(music) || isLowVolume(alarm)) {
            mResult = 1;
        }
        // The voice-call volume counts only when CommonUtils.isEmui8x() returns false;
        // notification and the extra stream are always checked.
        if (isLowVolume(notification) || (isLowVolume(voiceCall) && !CommonUtils.isEmui8x())
              || isLowVolume(smartVoice)) {
            mResult = 1;
        }

        // The result is saved before it is returned, so the stored outcome and the return value
        // match.
        saveResult(mResult);

        return mResult;
    }

    /**
     * Handles only 0 and 1, the two values startDetection can produce; any other value would
     * record nothing.
     */
    private void saveResult(int result) {
        switch (result) {
            case 0:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        updateResultOfTestItem(MODULE_NAME, 0);
                break;
            case 1:
                // 1 means get fault
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        updateResultOfTestItem(MODULE_NAME, 1);
                // A fault records both the failing result and an advice entry with the two fixed
                // codes, passed through unchanged.
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        MODULE_NAME,
                        "816006001", "516006001", 1);
                break;
            default:
                break;

        }
    }

    private boolean isLowVolume(int volume) {
        return volume < MIN_VOICE;
    }
}
