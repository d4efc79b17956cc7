/*
 * Static helpers for the audio test: estimating the number of built-in microphones, reading ringer
 * mode, wired-headset and earpiece state, overriding a fold-screen tip setting, and pausing
 * between steps. The microphone count first checks a fixed product list, then branches on the chip
 * type reported by PlatformUtils. Each chip-specific method first tries the AudioManager parameter
 * query in getMicNumFromCommFunction. Only when that gives nothing does it fall back to system
 * properties, a sysfs file or AudioManager.getMicrophones. An unrecognised chip type takes the
 * largest of the three estimates.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MicrophoneInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;

/**
 * Audio utils.
 *
 */

public class AudioUtils {
    /**
     * Pause length used by delay(), in milliseconds.
     */
    public static final long DELAY_TIME_THREE_HUNDRED_FIFTY_MILLISECOND = 350L;
    private static final String TAG = "AudioUtils";
    private static final int MIC_NUMBER_SINGLE_MIC = 1;
    private static final int MIC_NUMBER_DUAL_MIC = 2;
    private static final int MIC_NUMBER_TRI_MIC = 3;
    private static final int MIC_NUMBER_QUAD_MIC = 4;
    private static final int QUALCOMM_MIC_INFO_EXTRA_INDEX_SUB = 2;
    private static final int MIC_NUMBER_HISI_DEFAULT_VALUE = 2;
    private static final int MIC_NUMBER_RADIX = 16;
    private static final char FLAG_SINGLE_MIC = '1';
    private static final char FLAG_DUAL_MIC = '3';
    private static final char FLAG_TRI_MIC = '7';
    private static final char FLAG_QUAD_MIC = 'f';
    private static final int QUALCOMM_MIC_INFO_EXTRA_LENGTH = 8;
    private static final String MIC_NUMBER_EXTRA_ERR_VALUE = "NA";
    private static final String MIC_NUMBER_EXTRA_DUAL_MIC = "1";
    private static final String HARDWARE_INFO_MIC_CONTENT = "hardware_info#mic_content";
    private static final String SUB_MIC_CHANNEL = "submic";
    private static final String SUB_MIC2_CHANNEL = "submic2";
    private static final String MIC_GROUP_SEPARATOR = "#";
    private static final String MIC_GROUP_OF_CHANNEL_BEGIN_SEPARATOR = ":";
    private static final String MIC_GROUP_OF_CHANNEL_SEPARATOR = ",";
    private static final String GET_RINGER_MODE_INTERNAL = "getRingerModeInternal";
    private static final String HISI_AUDIO_PARAMETERS_MIC_NUM = "hardware_info=mic_num";
    private static final String HISI_AUDIO_PARAMETERS_MIC_NUM_O = "hardware_info#mic_num";
    /**
     * Compared case-insensitively with the short product name by isSingleMic; a match forces a
     * count of one without any hardware query.
     */
    private static final String[] SINGLE_MIC_PRODUCTS = {
        "BTV", "Beethoven",
        "HDN", "Haydn",
        "CMR", "Cameron",
        "SHT", "Schubert",
        "CPN", "Chopin"
    };
    private static final int NO_NEED_TIP_COUNT = 3;

    private AudioUtils() {
    }

    /**
     * Get mic number
     *
     * @param context context
     * @return mic number
     */
    public static int getMicNumber(Context context) {
        // A null context or a listed product returns one before any platform query runs.
        if (context == null || isSingleMic()) {
            return MIC_NUMBER_SINGLE_MIC;
        }
        int micNum;
        switch (PlatformUtils.getChipType()) {
            case "HISI" :
                micNum = getMicNumberHisiPlatform(context);
                break;
            case "QUALCOMM" :
                micNum = getMicNumberQualcomm(context);
                break;
            case "MTK" :
                micNum = getMicNumberMtkPlatform(context);
                break;
            default :
                // For an unrecognised chip type all three estimates are computed and the largest
                // wins, so 2, 1 and 4 give 4. Each estimate starts with the same parameter query,
                // so when that query yields a number all three agree.
                int qualcommMicNum = getMicNumberQualcomm(context);
                int mtkMicNum = getMicNumberMtkPlatform(context);
                micNum = Math.max(Math.max(getMicNumberHisiPlatform(context),
                        qualcommMicNum), mtkMicNum);
                break;
        }
        return micNum;
    }

    /**
     * Get mic number of MediaTek platform device
     *
     * @param context context
     * @return mic number
     */
    public static int getMicNumberMtkPlatform(Context context) {
        if (NullUtil.isNull(context)) {
            return MIC_NUMBER_SINGLE_MIC;
        }

        // A parsed parameter value wins over the system properties, and so does the default of two
        // returned when no AudioManager is available.
        OptionalInt commFunctionMicNum = getMicNumFromCommFunction(context);
        if (commFunctionMicNum.isPresent()) {
            return commFunctionMicNum.getAsInt();
        }

        // The vendor-prefixed property is read first. The unprefixed property is tried only when
        // the first is absent, which reads back as the "NA" default.
        String dualMicSupportKey = "ro.vendor.mtk_dual_mic_support";
        String dualMicfromMtk = CommonUtils.getSystemPropertyString(dualMicSupportKey,
                MIC_NUMBER_EXTRA_ERR_VALUE);
        if (dualMicfromMtk.contentEquals(MIC_NUMBER_EXTRA_ERR_VALUE)) {
            dualMicfromMtk = CommonUtils.getSystemPropertyString("ro.mtk_dual_mic_support",
                    MIC_NUMBER_EXTRA_ERR_VALUE);
        }

        // Only the exact value "1" means two microphones; any other value, including "NA", ends
        // with a count of one.
        if (dualMicfromMtk.equals(MIC_NUMBER_EXTRA_DUAL_MIC)) {
            return MIC_NUMBER_DUAL_MIC;
        } else {
            Optional<AudioManager> commAM = Utils.safeTypeConvert(
                    context.getSystemService(Context.AUDIO_SERVICE), AudioManager.class);
            AudioManager tempAudioManager = commAM.isPresent() ? commAM.get() : null;
            if (NullUtil.isNull(tempAudioManager)) {
                return MIC_NUMBER_SINGLE_MIC;
            }
        }
        return MIC_NUMBER_SINGLE_MIC;
    }

    public static int getMicNumberQualcomm(Context context) {
        if (context == null) {
            return MIC_NUMBER_SINGLE_MIC;
        }
        int micNum = MIC_NUMBER_SINGLE_MIC;
        OptionalInt commFunctionMicNum = getMicNumFromCommFunction(context);
        if (commFunctionMicNum.isPresent()) {
            return commFunctionMicNum.getAsInt();
        }

        // Reached only when the parameter query gives nothing. The file decides the count only
        // when its content is exactly eight characters long. In that case its second-to-last
        // character is matched against the flag constants: an eight-character value whose seventh
        // character is '7' gives three, and an unmatched character keeps one.
        String micNumInfo = Utils.readFileByChars(
                "/sys/bus/platform/drivers/hw_audio_info/hw_audio_info/audio_property");
        Log.d(TAG, "micNumInfo=" + micNumInfo);
        if (micNumInfo.length() == QUALCOMM_MIC_INFO_EXTRA_LENGTH) {
            char flag = micNumInfo.charAt(micNumInfo.length() - QUALCOMM_MIC_INFO_EXTRA_INDEX_SUB);
            if (flag == FLAG_SINGLE_MIC) {
                micNum = MIC_NUMBER_SINGLE_MIC;
            } else if (flag == FLAG_DUAL_MIC) {
                micNum = MIC_NUMBER_DUAL_MIC;
            } else if (flag == FLAG_TRI_MIC) {
                micNum = MIC_NUMBER_TRI_MIC;
            } else if (flag == FLAG_QUAD_MIC) {
                micNum = MIC_NUMBER_QUAD_MIC;
            }
        } else {
            micNum = MIC_NUMBER_SINGLE_MIC;
            // Any other content length falls back to counting built-in microphones through the
            // framework; a result of 0 or -1 keeps the count at one.
            int micInfoNum = getAudioMicrophones(context);
            Log.d(TAG, "micInfoNum=" + micInfoNum);
            if (micInfoNum > 0) {
                micNum = micInfoNum;
            }
        }
        return micNum;
    }

    public static int getMicNumberHisiPlatform(Context context) {
        // Two is the default here, returned for a null context or when the parameter query yields
        // nothing.
        int micNum = MIC_NUMBER_HISI_DEFAULT_VALUE;
        if (context == null) {
            return micNum;
        }

        OptionalInt commFunctionMicNum = getMicNumFromCommFunction(context);
        if (commFunctionMicNum.isPresent()) {
            return commFunctionMicNum.getAsInt();
        }

        return micNum;
    }

    /**
     * Returns two when no AudioManager is available, the parsed value when the mic_num parameter
     * reply is non-empty and parses, and empty otherwise. The parameter key is spelled differently
     * before and from Android O onward.
     */
    private static OptionalInt getMicNumFromCommFunction(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) {
            return OptionalInt.of(MIC_NUMBER_HISI_DEFAULT_VALUE);
        }
        String micNum;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            micNum = manager.getParameters(HISI_AUDIO_PARAMETERS_MIC_NUM_O);
        } else {
            micNum = manager.getParameters(HISI_AUDIO_PARAMETERS_MIC_NUM);
        }

        Log.i(TAG, "getMicNumFromCommFunction Mic num:" + micNum);
        if (!micNum.isEmpty()) {
            try {
                // Parsed as hexadecimal, so "2" gives 2 and "a" gives 10; a reply that is not hex
                // is logged and yields empty.
                int micNumInInt = Integer.valueOf(micNum, MIC_NUMBER_RADIX);
                return OptionalInt.of(micNumInInt);
            } catch (NumberFormatException err) {
                Log.e(TAG, "parse mic number error.");
            }
        }
        return OptionalInt.empty();
    }

    /**
     * get mics number
     *
     * @param context Application context
     * @return >0:mics number; -1: no mic
     */
    public static int getAudioMicrophones(Context context) {
        // getMicrophones exists only from API 28, so earlier releases report -1, as do a null
        // context and a missing AudioManager.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            return -1;
        }

        if (context == null) {
            return -1;
        }

        List<MicrophoneInfo> microphoneInfoList = null;
        AudioManager audioManager = null;
        if (context.getSystemService(Context.AUDIO_SERVICE) instanceof AudioManager) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        if (audioManager == null) {
            return -1;
        }

        try {
            microphoneInfoList = audioManager.getMicrophones();
        } catch (IOException e) {
            Log.e(TAG, "getMicrophones IOException");
        }
        // An IOException leaves the list null, which is also reported as -1.
        if (microphoneInfoList == null) {
            Log.d(TAG, "microphoneInfoList is null");
            return -1;
        }

        // Removes every entry that is not a built-in microphone, in place. A device that lists no
        // built-in microphone therefore returns 0, not -1.
        Iterator<MicrophoneInfo> iterator = microphoneInfoList.iterator();
        while (iterator.hasNext()) {
            MicrophoneInfo type = iterator.next();
            if (!(type.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC)) {
                iterator.remove();
            }
        }
        return microphoneInfoList.size();
    }

    private static boolean isSingleMic() {
        String productNameShort = Utils.getProductNameShort();
        String devName = productNameShort.toUpperCase(Locale.ENGLISH);
        for (String singleMic : SINGLE_MIC_PRODUCTS) {
            if (TextUtils.equals(devName, singleMic.toUpperCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get if receiver exists.
     *
     * @return true if receiver exists, otherwise false
     */
    public static boolean isReceiverExists() {
        // Defaults to true when the property is unset, so devices without it are treated as having
        // an earpiece.
        final String receiverAvailableKey = "ro.huawei.earpiece_available";
        return CommonUtils.getSystemPropertyBoolean(receiverAvailableKey, true);
    }

    /**
     * device Support AutoMic Detect
     *
     * @return boolean
     */
    public static boolean isDeviceSupportAutoMicDetect() {
        // True only on devices that are neither tablets nor foldable.
        return !PlatformUtils.isTablet() && !FoldScreenUtils.isFoldable();
    }

    /**
     * getWiredHeadSet
     *
     * @param micContext context
     * @return boolean
     */
    public static boolean getWiredHeadSet(Context micContext) {
        // Reports false when the audio service is not an AudioManager.
        boolean isWiredHeadsetOn = false;
        Object audioManagerObj = micContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManagerObj instanceof AudioManager) {
            AudioManager audioManager = (AudioManager) audioManagerObj;
            isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
        }
        return isWiredHeadsetOn;
    }

    /**
     * setUseReceiverInFoldScreen
     *
     * @param micContext context
     * @param needTip whether the tip is needed
     */
    public static void setUseReceiverInFoldScreen(Context micContext, boolean needTip) {
        // Overrides a global tip counter while keeping a private backup so it can be restored.
        // Nothing happens when the global setting is unset (read as -1) or no preferences are
        // returned. With needTip true and a backup present, the backup is written back. Otherwise
        // the current value is backed up once and the global is set to three. Example: global 0,
        // no backup and needTip false stores 0 and sets 3; a later call with needTip true restores
        // 0.
        final String title = "FoldScreen_Tip_Record_X";
        int value = CommonUtils.getGlobalIntSetting(micContext, title, -1);
        SharedPreferences preference = micContext.getSharedPreferences("current_preferences",
                Context.MODE_PRIVATE);
        if (value < 0 || NullUtil.isNull(preference)) {
            return;
        }
        int oldValue = preference.getInt(title, -1);
        if (needTip && oldValue >= 0) {
            Settings.Global.putInt(micContext.getContentResolver(), title, oldValue);
        } else {
            // Saving only when no backup exists keeps the first original value; otherwise a second
            // suppression would back up the 3 written below.
            if (oldValue < 0) {
                SharedPreferences.Editor preferenceEdit = preference.edit();
                preferenceEdit.putInt(title, value);
                preferenceEdit.commit();
            }
            Settings.Global.putInt(micContext.getContentResolver(), title,
                    NO_NEED_TIP_COUNT);
        }
    }

    /**
     * Get system ringer Model.
     *
     * @param audioManager AudioManager
     * @return ringer mode
     */
    public static final int getRingerMode(AudioManager audioManager) {
        // A null manager reports normal mode. The public ringer mode is read first, then replaced
        // by the hidden getRingerModeInternal result when reflection succeeds and the result
        // parses as an int. Any reflection or parse failure keeps the public value.
        if (audioManager == null) {
            return AudioManager.RINGER_MODE_NORMAL;
        }
        int ringMode = audioManager.getRingerMode();
        try {
            Method privateStringMethod = AudioManager.class.
                    getMethod(GET_RINGER_MODE_INTERNAL);
            Object ringerModeInternal = privateStringMethod.invoke(audioManager);
            if (ringerModeInternal != null) {
                ringMode = Integer.parseInt(ringerModeInternal.toString());
            }
        } catch (NoSuchMethodException | IllegalAccessException
                | InvocationTargetException err) {
            Log.e(TAG, "Reflect exception");
        } catch (NumberFormatException err) {
            Log.e(TAG, " int parse exception.");
        } catch (IllegalArgumentException err) {
            Log.e(TAG, "IllegalArgumentException");
        }
        return ringMode;
    }

    /**
     * Blocks the calling thread for 350 ms; an interrupt is logged and the method returns early.
     */
    public static void delay() {
        try {
            Thread.sleep(DELAY_TIME_THREE_HUNDRED_FIFTY_MILLISECOND);
        } catch (InterruptedException ex) {
            Log.e(TAG, "InterruptedException");
        }
    }

    /**
     * check sub mic number whether is two
     *
     * @param context context
     * @return boolean
     */
    public static boolean isExistTwoSubMic(Context context) {
        // Requires a non-null context. Returns true only when the mic_content parameter yields
        // exactly three channel names and two of them are the two sub-mic names.
        Optional<AudioManager> commAM = Utils.safeTypeConvert(context.getSystemService(
                Context.AUDIO_SERVICE), AudioManager.class);
        AudioManager audioManager = commAM.isPresent() ? commAM.get() : null;
        if (audioManager == null) {
            return false;
        }
        String micContent = audioManager.getParameters(HARDWARE_INFO_MIC_CONTENT);
        Log.i(TAG, "isExistTwoSubMic micContent:" + micContent);
        if (NullUtil.isNull(micContent)) {
            return false;
        }
        List<String> micChannelList = getMicChannels(micContent);

        // Counts channels across all groups, duplicates included. The sample reply shown before
        // getMicChannels yields five entries (0, 1, 2, 0, 0), so it gives false.
        if (micChannelList.size() == 3) {
            if (micChannelList.contains(SUB_MIC_CHANNEL)
                    && micChannelList.contains(SUB_MIC2_CHANNEL)) {
                Log.i(TAG, "is exit two sub mic");
                return true;
            }
        }
        return false;
    }

    // micContentResult: input_source:0,1,2#output_source:0#voice_vt_source:0

    private static List<String> getMicChannels(String micContentResult) {
        // Each #-separated group contributes the text after its first colon, split on commas. A
        // group with no colon contributes its whole text, because indexOf returns -1 and the start
        // index becomes 0. Pieces that NullUtil.isNull flags are skipped. For example,
        // input_source:0,1,2#output_source:0 gives [0, 1, 2, 0].
        List<String> micChannelList = new ArrayList<>();
        for (String micGroup : micContentResult.split(MIC_GROUP_SEPARATOR)) {
            int index = micGroup.indexOf(MIC_GROUP_OF_CHANNEL_BEGIN_SEPARATOR) + 1;
            if (micGroup.length() >= index) {
                String micChannels = micGroup.substring(index);
                if (NullUtil.isNull(micChannels)) {
                    continue;
                }
                for (String micChannel : micChannels.split(MIC_GROUP_OF_CHANNEL_SEPARATOR)) {
                    if (NullUtil.isNull(micChannel)) {
                        continue;
                    }
                    micChannelList.add(micChannel);
                }
            }
        }
        return micChannelList;
    }
}
