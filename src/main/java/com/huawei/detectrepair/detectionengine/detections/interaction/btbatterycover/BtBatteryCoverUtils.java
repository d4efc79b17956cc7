package com.huawei.detectrepair.detectionengine.detections.interaction.btbatterycover;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.light.LightPlayer;

/**
 * Bt Battery Cover Utils.
 */
public class BtBatteryCoverUtils {
    private static final String TAG = "BtBatteryCoverUtils";

    private BtBatteryCoverUtils() {
    }

    /**
     * Checks whether the device reports any lights through LightPlayer. Devices without the
     * LightPlayer classes or methods are treated as unsupported.
     *
     * @param context context param.
     * @return {@code true} if LightPlayer reports lights, {@code false} otherwise
     */
    public static boolean isSupportBtBatteryCover(Context context) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        }
        LightPlayer lightPlayer;
        // Missing LightPlayer classes or methods show up here as linkage errors. Catching them
        // reports the device as unsupported instead of crashing.
        try {
            lightPlayer = new LightPlayer(context);
            // Any non-null result, even one that lists no lights, counts as supported.
            return lightPlayer.getAllLights() != null;
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "NoClassDefFoundError lightPlayer");
            return false;
        }
    }
}
