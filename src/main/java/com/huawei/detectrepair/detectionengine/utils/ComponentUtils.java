/*
 * Looks up the localized display name for a component identified by a numeric string id. A fixed
 * table maps eight ids to string resources, and getComponentName resolves the matching resource
 * through the given context. Any missing input or unknown id gives an empty string instead.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Tool class for component names
 *
 */
public class ComponentUtils {
    private static final int DEFAULT_SIZE = 8;
    private static final String EMPTY_STRING = "";
    private static final String COMPONENT_AUDIO = "0";
    private static final String COMPONENT_DISPLAY = "1";
    private static final String COMPONENT_BT = "2";
    private static final String COMPONENT_FRONT_CAMERA = "3";
    private static final String COMPONENT_REAR_CAMERA = "4";
    private static final String COMPONENT_CPU = "5";
    private static final String COMPONENT_MODEM = "9";
    private static final String COMPONENT_WIFI = "10";

    /**
     * Keys are strings, not integers, so "05" or " 5" do not match "5". The ids 6, 7 and 8 have no
     * entry, so they return an empty string.
     */
    private static final Map<String, Integer> COMPONENT_NAMES = new HashMap<String, Integer>(DEFAULT_SIZE) {
        {
            put(COMPONENT_AUDIO, R.string.csmp_audio_frequency);
            put(COMPONENT_DISPLAY, R.string.csmp_screen);
            put(COMPONENT_BT, R.string.csmp_bluetooth);
            put(COMPONENT_FRONT_CAMERA, R.string.csmp_front_camera);
            put(COMPONENT_REAR_CAMERA, R.string.csmp_rear_camera);
            put(COMPONENT_CPU, R.string.csmp_cpu);
            put(COMPONENT_MODEM, R.string.csmp_moving_data);
            put(COMPONENT_WIFI, R.string.csmp_wifi);
        }
    };

    private ComponentUtils() {
    }

    /**
     * obtain the display name of a component
     *
     * @param context Application context
     * @param componentId component id
     * @return component name string, or an empty string if unknown
     */
    public static String getComponentName(Context context, String componentId) {
        // A null context, a null id or an id missing from the table all end here. That guarantees
        // the unboxing of the looked-up resource id below never sees a null.
        if (NullUtil.isNull(context) || NullUtil.isNull(componentId) || NullUtil.isNull(COMPONENT_NAMES)
                || !COMPONENT_NAMES.containsKey(componentId)) {
            return EMPTY_STRING;
        }
        int stringId = COMPONENT_NAMES.get(componentId);
        return context.getString(stringId);
    }
}
