/*
 * Checks the device's sound settings and records fault and advice code pairs in the result saver
 * chosen by the detect flag. startDetection stores the context, flag and audio manager in fields,
 * then audioSettingCheck runs the checks in a fixed order: do-not-disturb, then airplane mode or
 * else missing SIM ringtones, then a missing notification tone, and finally stream volumes. The
 * result starts at 0 and any fault sets it to 1, while a missing audio manager sets it to -1 at
 * the very end. A per-run builder collects the names of SIM slots without a ringtone so they can
 * be saved as extra fault text.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.CommonDetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * AudioSettingDetection
 *
 */
public class AudioSettingDetection {
    private static final String TAG = AudioSettingDetection.class.getSimpleName();
    private static final String AIRPLANE_MODE = "airplane_mode_on";
    private static final String SIM_1_NAME = "SIM1";
    private static final String SIM_2_NAME = "SIM2";
    private static final int SIM_SIZE = 2;
    private static final int NAME_SIZE = 10;
    private static final String INDEX_START = " (";
    private static final String INDEX_MID = "-";
    private static final String INDEX_END = ")";
    private static final int SIM_1 = 0;
    private static final int SIM_2 = 1;
    private static final int STATE_SWITCH_ON = 1;
    private static final int RINGTONG_SIZE_ZERO = 0;
    private static final int INVALID_VALUE = -1;
    private static final int EMPTY_CARD = 0;
    /**
     * Selects which result saver from DetectResultSaverFactory receives every fault of this run.
     */
    private int mDetectFlag;
    /**
     * 0 when no fault was found, 1 after any fault, -1 for a null context or an unavailable audio
     * manager; reset to 0 at each startDetection.
     */
    private int mResult;
    private String mModuleName = "AudioSetting";
    private Context mContext;
    private String mFaultInfo = "";
    private String mAdviceInfo = "";
    private AudioManager mAudioManager;
    /**
     * Gathers the SIM1/SIM2 names of enabled slots with no ringtone; it is recreated on each run,
     * so names from an earlier run do not carry over.
     */
    private StringBuilder mSimNameBuilder;

    /**
     * startDetection
     *
     * @param context    context
     * @param detectFlag detectFlag
     * @return int
     */
    public int startDetection(Context context, int detectFlag) {
        // A null context returns -1 at once and leaves all fields as they were.
        if (context == null) {
            return -1;
        }
        mContext = context;
        mDetectFlag = detectFlag;
        mResult = 0;
        // If the service is not an AudioManager, the field keeps its earlier value, null on a
        // first run, which checkAudioVolume turns into a -1 result.
        Object object = context.getSystemService(Context.AUDIO_SERVICE);
        if (object instanceof AudioManager) {
            mAudioManager = (AudioManager) object;
        }
        mSimNameBuilder = new StringBuilder(SIM_SIZE);
        audioSettingCheck();
        return mResult;
    }

    private void audioSettingCheck() {
        if (CommonDetectUtil.isOpenNotDisturb(mContext)) {
            mResult = 1;
            mFaultInfo = "847001013";
            mAdviceInfo = "547001013";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModuleName,
                    mFaultInfo, mAdviceInfo, 3);
        }
        // Airplane mode and missing ringtones are exclusive: ringtones are only checked with
        // airplane mode off, so the SIM name builder stays empty in airplane mode.
        if (isAirMode(mContext)) {
            mResult = 1;
            mFaultInfo = "816001018";
            mAdviceInfo = "516001018";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModuleName,
                    mFaultInfo, mAdviceInfo, 3);
        } else if (isRingtoneNone()) {
            mResult = 1;
            mFaultInfo = "816001016";
            mAdviceInfo = "516001016";
            // All slot names go in as one entry holding whatever Utils.appendMethod built, not one
            // entry per SIM.
            List<String> ringToneSimName = new ArrayList<>(SIM_SIZE);
            ringToneSimName.add(mSimNameBuilder.toString());
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModuleName,
                    mFaultInfo, mAdviceInfo, 3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mModuleName,
                    mFaultInfo, ringToneSimName, 3);
        }
        if (isDefaultNotificationToneNone()) {
            mResult = 1;
            mFaultInfo = "816001019";
            mAdviceInfo = "516001019";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModuleName,
                    mFaultInfo, mAdviceInfo, 1);
        }
        // Volume is checked last, so a missing audio manager leaves the result at -1 even when
        // earlier checks set it to 1.
        checkAudioVolume();
    }

    /**
     * For each of the two slots that has a SIM and is switched on, a null default ringtone URI
     * adds that slot's name; the result is true when any name was added.
     */
    private boolean isRingtoneNone() {
        if (isSimCardEnable(mContext, SIM_1)) {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mContext,
                    RingtoneManager.TYPE_RINGTONE);
            if (uri == null) {
                Utils.appendMethod(mSimNameBuilder, SIM_1_NAME);
            }
        }
        if (isSimCardEnable(mContext, SIM_2)) {
            // ringtone type of the second SIM slot
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, 8);
            if (uri == null) {
                Utils.appendMethod(mSimNameBuilder, SIM_2_NAME);
            }
        }
        return mSimNameBuilder.length() > RINGTONG_SIZE_ZERO;
    }

    /**
     * A slot counts as enabled only when it has a non-empty subscriber id and its sub state equals
     * 1; if the telephony extension class or method is missing, the state becomes -1 and the slot
     * counts as disabled.
     */
    private boolean isSimCardEnable(Context context, int slotId) {
        int subState;
        try {
            subState = HwTelephonyManager.getDefault().getSubState(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get sub state error.");
            subState = INVALID_VALUE;
        }
        return isSimInsert(slotId, context) && subState == STATE_SWITCH_ON;
    }

    private boolean isAirMode(Context context) {
        // The setting defaults to 0 when absent, so a missing value reads as airplane mode off.
        int state = Settings.Global.getInt(context.getContentResolver(), AIRPLANE_MODE, EMPTY_CARD);
        return state == STATE_SWITCH_ON;
    }

    private boolean isDefaultNotificationToneNone() {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mContext,
                RingtoneManager.TYPE_NOTIFICATION);
        if (uri == null) {
            Log.e(TAG, "notificationTone is null");
            return true;
        }
        return false;
    }

    /**
     * Builds one text per stream as "volume (min-max)" and sets the result to 1 if any of the
     * ring, music, alarm or voice call streams is at 0.
     */
    private void checkAudioVolume() {
        if (mAudioManager == null) {
            mResult = -1;
            return;
        }
        StringBuilder noticeVolumeBuilder = new StringBuilder(SIM_SIZE);
        int noticeVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        noticeVolumeBuilder.append(appendVolumeString(noticeVolume,
                AudioManager.STREAM_RING));
        // Example: ring volume 0 with range 0 to 7 in silent mode gives "0 (0-7)" followed by the
        // localized silent-mode text.
        if (noticeVolume == RINGTONG_SIZE_ZERO) {
            if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                String mode = mContext.getResources().getString(R.string.audio_silent_mode);
                noticeVolumeBuilder.append(mode);
            }
        }
        int musicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int alarmVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        int voiceVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        boolean volumeNull = (noticeVolume == RINGTONG_SIZE_ZERO || musicVolume == RINGTONG_SIZE_ZERO
                || alarmVolume == RINGTONG_SIZE_ZERO || voiceVolume == RINGTONG_SIZE_ZERO);
        if (volumeNull) {
            mResult = 1;
        }
        // These codes and the volume texts are saved whether or not any volume is 0; only the
        // result depends on volumeNull.
        mFaultInfo = "816001020";
        mAdviceInfo = "516001020";
        List<String> volumeStrings = new ArrayList<>(SIM_SIZE);
        volumeStrings.add(appendVolumeString(musicVolume, AudioManager.STREAM_MUSIC));
        // Entries are stored in the order music, ring, alarm, voice call, which differs from the
        // order the volumes were read in.
        volumeStrings.add(noticeVolumeBuilder.toString());
        volumeStrings.add(appendVolumeString(alarmVolume, AudioManager.STREAM_ALARM));
        volumeStrings.add(appendVolumeString(voiceVolume, AudioManager.STREAM_VOICE_CALL));
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModuleName,
                mFaultInfo, mAdviceInfo, 3);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultDescExtra(mModuleName, mFaultInfo, volumeStrings, 3);
    }

    /**
     * Example: volume 5 with minimum 1 and maximum 15 gives "5 (1-15)"; the audio manager must be
     * non-null, which checkAudioVolume ensures before calling.
     */
    private String appendVolumeString(int voulume, int streamType) {
        StringBuilder soundChoiceBuilder = new StringBuilder(NAME_SIZE);
        soundChoiceBuilder.append(Integer.toString(voulume));
        int minVolume = mAudioManager.getStreamMinVolume(streamType);
        int maxVolume = mAudioManager.getStreamMaxVolume(streamType);
        soundChoiceBuilder.append(INDEX_START)
                .append(Integer.toString(minVolume))
                .append(INDEX_MID)
                .append(Integer.toString(maxVolume))
                .append(INDEX_END);
        return soundChoiceBuilder.toString();
    }

    /**
     * A slot counts as inserted when the telephony extension returns a non-empty subscriber id; a
     * missing TelephonyManager, a missing extension class or method, or a null id all give false.
     */
    private boolean isSimInsert(int slotId, Context context) {
        TelephonyManager telephonyManager = null;
        if (context.getSystemService(Context.TELEPHONY_SERVICE)
                instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
        }
        String subscriberId = "";
        try {
            HwTelephonyManager hwTelephonyManager = HwTelephonyManager.getDefault();
            if (telephonyManager != null) {
                subscriberId = hwTelephonyManager.getSubscriberId(telephonyManager, slotId);
            }
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get subscriber id error.");
        }
        return subscriberId != null && subscriberId.length() > 0;
    }
}
