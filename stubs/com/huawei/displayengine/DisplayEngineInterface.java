package com.huawei.displayengine;

import android.os.Bundle;
import android.os.PersistableBundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor's display engine (screen calibration, scenes and effects of the device's
 * display chip). It plays the panel of the folding phone the fold-screen manager stand-in
 * (HwFoldScreenManagerEx) plays, whose main and full screens take the colour-consistency calibration: it
 * keeps the scene actions and the effects the app writes, as the chip would, and answers effect
 * queries from what was written. Other features are not supported (0) and their calls fail with
 * -1, so callers ignore the out data.
 */
public class DisplayEngineInterface {
    private static final String PANEL_CALIBRATION = "FEATURE_PANELCOLORCONSISTENCY";

    private static final int SUPPORTED = 1;

    private static final int NOT_SUPPORTED = 0;

    private static final int RESULT_OK = 0;

    private static final int RESULT_FAIL = -1;

    /** What the app wrote, per "feature/effect type", as the chip keeps it. */
    private static final Map<String, PersistableBundle> EFFECTS = new ConcurrentHashMap<>();

    /** The last action per scene. */
    private static final Map<String, String> SCENES = new ConcurrentHashMap<>();

    public int getSupported(String feature) {
        return PANEL_CALIBRATION.equals(feature) ? SUPPORTED : NOT_SUPPORTED;
    }

    public int setScene(String scene, String action) {
        SCENES.put(scene, action);
        return RESULT_OK;
    }

    /**
     * Copies into outData what the app last wrote for this feature and effect type.
     */
    public int getEffect(String feature, String effectType, Bundle outData) {
        PersistableBundle kept = EFFECTS.get(feature + "/" + effectType);
        if (!PANEL_CALIBRATION.equals(feature) || kept == null || outData == null) {
            return RESULT_FAIL;
        }
        outData.putAll(kept);
        return RESULT_OK;
    }

    public int setEffect(String feature, String effectType, PersistableBundle inData) {
        if (!PANEL_CALIBRATION.equals(feature) || inData == null) {
            return RESULT_FAIL;
        }
        EFFECTS.computeIfAbsent(feature + "/" + effectType, key -> new PersistableBundle()).putAll(inData);
        return RESULT_OK;
    }

    public int setData(String dataType, PersistableBundle inData) {
        return RESULT_FAIL;
    }
}
