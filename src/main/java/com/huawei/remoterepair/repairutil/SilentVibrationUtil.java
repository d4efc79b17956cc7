package com.huawei.remoterepair.repairutil;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * Switches "vibrate when silent" on or off.
 */
public final class SilentVibrationUtil {
    private static final String TAG = "SilentVibrationUtil";

    private static final String KEY_VIBRATE_IN_SILENT = "vibrate_in_silent";

    private SilentVibrationUtil() {
    }

    /**
     * Writes the setting and, when the phone is silent, moves the ringer to the matching mode.
     *
     * @param context the context
     * @param isEnable true to vibrate when silent
     */
    public static void enableVibrateWhenSilent(Context context, boolean isEnable) {
        if (context == null) {
            return;
        }
        // The setting is written even when the audio service can't be reached below.
        Settings.System.putInt(context.getContentResolver(), KEY_VIBRATE_IN_SILENT, isEnable ? 1 : 0);
        Object service = context.getSystemService(Context.AUDIO_SERVICE);
        if (!(service instanceof AudioManager)) {
            Log.e(TAG, "no audio service");
            return;
        }
        AudioManager audioManager = (AudioManager) service;
        int mode = audioManager.getRingerMode();
        // A normal ringer is left alone. In vibrate or silent mode, enabling moves the ringer to
        // vibrate and disabling moves it to silent. Example: silent plus enable gives vibrate.
        if (mode != AudioManager.RINGER_MODE_NORMAL) {
            audioManager.setRingerMode(isEnable ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT);
        }
    }
}
