/*
 * Holds the numeric thresholds used by the consumption detections, parsed from one JSON string
 * into a map keyed by type. mTypeKeys lists, for each known type, the inner keys that are read.
 * parseFaultTreeThreshold replaces the stored thresholds, and isHas, isHasAll and getThreshold
 * read them afterwards. Only types and keys listed in mTypeKeys are kept, and only values made of
 * digits that fit in an int. One shared instance is created lazily through getInstance, so parsing
 * must happen before callers such as NetworkConsumptionDetection query it.
 */
package com.huawei.detectrepair.detectionengine.detections.function.consumption;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阈值解析类
 *
 */
public class ThresholdParse {
    /**
     * getThreshold returns this when a type or key was not parsed. Parsed values pass a
     * digits-only check and are never negative, so -1 cannot clash with a real threshold.
     */
    private static final int DEFAULT_VALUE = -1;
    /**
     * Initial capacities: each per-type map holds a few keys, and the outer maps hold one entry
     * per type.
     */
    private static final int DEFAULT_SIZE_MIN = 2;
    private static final int DEFAULT_SIZE_MAX = 8;
    public static final String FAULT_ID = "803005029";
    private static final String TAG = "ThresholdParse";

    // 非凡检测
    public static final String POWER_OFF_LEAK = "power_off_leak";
    /**
     * Type names are the top-level keys of the threshold JSON, and each one maps to an object of
     * thresholds.
     */
    public static final String SCREEN_ON_APP_ENERGY = "screen_on_app_energy";
    public static final String SCREEN_OFF_APP_ENERGY = "screen_off_app_energy";
    public static final String HIGH_SCREEN_ON_APP = "high_screen_on_app";
    public static final String HIGH_SCREEN_OFF_APP = "high_screen_off_app";
    public static final String BRIGHTNESS_LEVEL = "brightness_level";
    public static final String WIFI_SIGNAL = "wifi_signal";
    public static final String CPU_BACKGROUND_LOAD = "cpu_background_load";
    public static final String SERVICE_SUGGESTION = "service_suggestion";
    public static final String SLEEP_CURRENT = "sleep_current";
    public static final String MODEM_BY_USE = "modem_by_use";
    public static final String MODEM_BY_SIGNAL = "modem_by_signal";
    public static final String GAME_SCENE = "game_scene";
    public static final String VIDEO_SCENE = "video_scene";

    // SA
    public static final String SA_LOW_POWER = "sa_low_power";

    // 阈值名称
    public static final String KEY_THRESHOLD = "threshold";
    /**
     * Key names are looked up inside a type's JSON object, and the same key can appear under
     * several types, such as duration or active_time_4g.
     */
    public static final String KEY_DURATION = "duration";
    public static final String KEY_SPEED = "speed";
    public static final String KEY_ENERGY = "energy";
    public static final String KEY_LOW = "low";
    public static final String KEY_MID = "mid";
    public static final String KEY_HIGH = "high";
    public static final String KEY_EXTREM = "extrem";
    public static final String KEY_LOAD = "load";
    public static final String KEY_MAX_AUDIO = "max_audio";
    public static final String KEY_CPU_LOAD_TIMES = "cpu_load_times";
    public static final String KEY_HIGH_BRIGHTNESS_TIMES = "high_brightness_times";
    public static final String KEY_WIFI_SIGNAL_BAD = "wifi_signal_bad";
    public static final String KEY_WIFI_AP = "wifi_ap";
    public static final String KEY_WIFI_P2P_GO = "wifi_p2p_go";
    public static final String KEY_AOD = "aod";
    public static final String KEY_ACTIVE_TIME_4G = "active_time_4g";
    public static final String KEY_DATA_SPEED_4G = "data_speed_4g";
    public static final String KEY_DATA_SPEED_TIME_4G = "data_speed_time_4g";
    public static final String KEY_ACTIVE_TIME_5G = "active_time_5g";
    public static final String KEY_HIGH_POWER_PERCENT_4G = "high_power_percent_4g";
    public static final String KEY_CDRX_PERCENT_4G = "cdrx_percent_4g";
    public static final String KEY_HIGH_POWER_PERCENT_5G = "high_power_percent_5g";
    public static final String KEY_CDRX_PERCENT_5G = "cdrx_percent_5g";
    public static final String KEY_MIN_CURRENT_AOD = "min_current_aod";
    public static final String KEY_AVG_CURRENT_AOD = "avg_current_aod";
    public static final String KEY_MIN_CURRENT_NO_AOD = "min_current_no_aod";
    public static final String KEY_AVG_CURRENT_NO_AOD = "avg_current_no_aod";
    public static final String KEY_MODEM_EXTRA = "modem_extra";

    // SA
    public static final String KEY_ACTIVE_TIME_SA = "active_time_sa";
    public static final String KEY_CDRX_PERCENT_SA = "cdrx_percent_sa";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ThresholdParse sThresholdParse = null;

    // 每个类型的数据结构都不一样，所以采用单独存储号
    private HashMap<String, Map<String, Integer>> mThresholds = new HashMap<>(DEFAULT_SIZE_MAX);

    // 存储所有的Key值，解析的时候需要使用
    private HashMap<String, String[]> mTypeKeys = new HashMap<>(DEFAULT_SIZE_MAX);

    private ThresholdParse() {
        // The key lists must be filled here, before any parse, because parsing reads only the
        // types and keys they name.
        initTypeKeysData();
    }

    /**
     * getInstance
     *
     * @return instance
     */
    public static ThresholdParse getInstance() {
        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads that both saw null from creating two instances.
        if (sThresholdParse == null) {
            synchronized (ThresholdParse.class) {
                if (sThresholdParse == null) {
                    sThresholdParse = new ThresholdParse();
                }
            }
        }
        return sThresholdParse;
    }

    // 初始化关键字数据
    private void initTypeKeysData() {
        // Each type maps to the exact inner keys read for it, and a key present in the JSON but
        // not listed here is ignored. A new threshold needs both a constant and an entry in this
        // table before it can be parsed.
        mTypeKeys.put(POWER_OFF_LEAK, new String[] {KEY_THRESHOLD});
        mTypeKeys.put(SCREEN_ON_APP_ENERGY, new String[] {KEY_THRESHOLD});
        mTypeKeys.put(SCREEN_OFF_APP_ENERGY, new String[] {KEY_THRESHOLD});
        mTypeKeys.put(HIGH_SCREEN_ON_APP, new String[] {KEY_SPEED, KEY_DURATION});
        mTypeKeys.put(HIGH_SCREEN_OFF_APP, new String[] {KEY_ENERGY});
        mTypeKeys.put(BRIGHTNESS_LEVEL, new String[] {KEY_LOW, KEY_MID, KEY_HIGH, KEY_EXTREM});
        mTypeKeys.put(WIFI_SIGNAL, new String[] {KEY_LOW});
        mTypeKeys.put(CPU_BACKGROUND_LOAD, new String[] {KEY_LOAD, KEY_DURATION});

        mTypeKeys.put(
            SERVICE_SUGGESTION,
            new String[] {KEY_MAX_AUDIO, KEY_CPU_LOAD_TIMES, KEY_HIGH_BRIGHTNESS_TIMES, KEY_WIFI_SIGNAL_BAD, KEY_WIFI_AP, KEY_WIFI_P2P_GO, KEY_AOD});
        mTypeKeys.put(
            MODEM_BY_USE,
            new String[] {KEY_ACTIVE_TIME_4G, KEY_DATA_SPEED_4G, KEY_DATA_SPEED_TIME_4G, KEY_ACTIVE_TIME_5G});
        mTypeKeys.put(
            MODEM_BY_SIGNAL,
            new String[] {
                KEY_ACTIVE_TIME_4G, KEY_HIGH_POWER_PERCENT_4G, KEY_CDRX_PERCENT_4G, KEY_ACTIVE_TIME_5G,
                KEY_HIGH_POWER_PERCENT_5G, KEY_CDRX_PERCENT_5G, KEY_MODEM_EXTRA
            });
        mTypeKeys.put(
            SLEEP_CURRENT,
            new String[] {KEY_MIN_CURRENT_AOD, KEY_AVG_CURRENT_AOD, KEY_MIN_CURRENT_NO_AOD, KEY_AVG_CURRENT_NO_AOD});
        mTypeKeys.put(GAME_SCENE, new String[] {KEY_THRESHOLD, KEY_DURATION});
        mTypeKeys.put(VIDEO_SCENE, new String[] {KEY_THRESHOLD, KEY_DURATION});
        mTypeKeys.put(SA_LOW_POWER, new String[] {KEY_ACTIVE_TIME_SA, KEY_CDRX_PERCENT_SA});
    }

    /**
     * 解析故障树阈值
     *
     * @param dataString dataString
     */
    public void parseFaultTreeThreshold(String dataString) {
        // When NullUtil.isNull flags the input, the thresholds from the previous parse stay as
        // they are; any other input clears them first.
        if (NullUtil.isNull(dataString)) {
            Log.e(TAG, "json is null or empty.");
            return;
        }
        mThresholds.clear();
        try {
            // For example, {"wifi_signal":{"low":"60"},"other":{}} stores wifi_signal -> {low=60}
            // and ignores other, because only types in mTypeKeys are looked up.
            JSONObject arrayObj = new JSONObject(dataString);
            Set<Map.Entry<String, String[]>> entries = mTypeKeys.entrySet();
            for (Map.Entry<String, String[]> entry : entries) {
                String type = entry.getKey();
                String[] keys = entry.getValue();
                if (arrayObj.has(type)) {
                    // getJSONObject throws when a type's value is not an object. The catch below
                    // then ends the whole loop, so types not yet visited are left out for this
                    // parse, while types already stored remain.
                    parseThreshold(arrayObj.getJSONObject(type), type, keys);
                }
            }
        } catch (JSONException ignored) {
            Log.d(TAG, "JSONException");
        }
    }

    private void parseThreshold(JSONObject jsonObject, String type, String[] keys) {
        if (NullUtil.isNull(jsonObject) || NullUtil.isNull(type) || NullUtil.isNull(keys)) {
            Log.e(TAG, "parseAllThreshold params is empty.");
            return;
        }
        HashMap<String, Integer> thresholeMap = new HashMap<>(DEFAULT_SIZE_MIN);
        for (String key : keys) {
            // Missing or invalid keys are skipped one at a time, so a type may end up holding only
            // some of its listed keys.
            parseToKeyValue(jsonObject, key, thresholeMap);
        }
        // put 分解的map
        if (!NullUtil.isNull(thresholeMap)) {
            mThresholds.put(type, thresholeMap);
        }
    }

    private void parseToKeyValue(JSONObject jsonObject, String key, Map<String, Integer> thresholeMap) {
        if (NullUtil.isNull(jsonObject) || NullUtil.isNull(key) || thresholeMap == null) {
            Log.e(TAG, "parseToKeyValue jsonObject or key ,thresholeMap is null.");
            return;
        }
        try {
            if (!jsonObject.has(key)) {
                return;
            }
            String valueStr = jsonObject.getString(key);
            // isDigitsOnly accepts only digit characters, so values such as -5 or 1.5 are dropped.
            // getString returns a JSON number as text, so both 60 and "60" pass.
            if (NullUtil.isNull(valueStr) || !TextUtils.isDigitsOnly(valueStr)) {
                Log.d(TAG, "key value params is empty or not digit.");
                return;
            }
            // A digit string too long for an int throws NumberFormatException, which is caught
            // below, and that key is skipped.
            thresholeMap.put(key, Integer.parseInt(valueStr));
        } catch (JSONException ignored) {
            Log.d(TAG, "parseValue JSONException");
        } catch (NumberFormatException ignored) {
            Log.d(TAG, "parseValue NumberFormatException");
        }
    }

    /**
     * 判断分类型中的某一项是否存在
     *
     * @param type type
     * @param key key
     * @return 是否存在
     */
    public boolean isHas(String type, String key) {
        if (NullUtil.isNull(mThresholds) || NullUtil.isNull(key)) {
            Log.e(TAG, "mThresholds or key is null or empty.");
            return false;
        }
        if (!mThresholds.containsKey(type)) {
            return false;
        }
        Map<String, Integer> valueMap = mThresholds.get(type);
        if (NullUtil.isNull(valueMap)) {
            return false;
        }
        // Returns true only when the type was parsed and its stored map holds the key.
        return valueMap.containsKey(key);
    }

    /**
     * 判断分类型中的所有项是否都存在
     *
     * @param type type
     * @param keys keys
     * @return 是否都存在
     */
    public boolean isHasAll(String type, String[] keys) {
        if (NullUtil.isNull(type) || NullUtil.isNull(keys)) {
            return false;
        }
        // Stops at the first key that isHas reports missing.
        boolean isHasAll = true;
        for (String key : keys) {
            if (!isHas(type, key)) {
                isHasAll = false;
                break;
            }
        }
        return isHasAll;
    }

    /**
     * 获取阈值
     *
     * @param type type
     * @param key key
     * @return 阈值
     */
    public int getThreshold(String type, String key) {
        // An absent threshold comes back as -1, so callers such as NetworkConsumptionDetection
        // check isHas before reading a value.
        if (!isHas(type, key)) {
            return DEFAULT_VALUE;
        }
        Map<String, Integer> valueMap = mThresholds.get(type);
        if (NullUtil.isNull(valueMap) || !valueMap.containsKey(key)) {
            return DEFAULT_VALUE;
        }
        return valueMap.getOrDefault(key, DEFAULT_VALUE);
    }
}
