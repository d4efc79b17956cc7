package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

import com.huawei.detectrepair.detectionengine.detections.function.consumption.ThresholdParse;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fault trees threshold parse utility.
 * This class provides threshold parse tools for all kinds of fault-tree JSON file thresholds.
 */
public class FaultTreesThresholdParse {
    /**
     * 消耗控制器开关
     */
    public static final String CONSUMPTION_CONTROLLER = "consumption_controller";

    /**
     * Key: isSupport, Value: boolean
     */
    public static final String IS_SUPPORT = "isSupport";

    /**
     * Key: products, Value: 开启策略的产品列表
     */
    public static final String PRODUCTS = "products";

    /**
     * Key: black_products, Value: 忽略策略的产品列表
     */
    public static final String BLACK_PRODUCTS = "black_products";

    /**
     * 使用等级
     */
    public static final String USE_LEVEL = "use_level";

    /**
     * Key: low, Value: 使用等级为“低”时使用率的阈值
     */
    public static final String LOW = "low";

    /**
     * Key: mid, Value: 使用等级为“中”时使用率的阈值
     */
    public static final String MID = "mid";

    /**
     * Key: high, Value: 使用等级为“高”时使用率的阈值
     */
    public static final String HIGH = "high";

    /**
     * 省电模式
     */
    public static final String POWER_SETTING = "power_setting";

    /**
     * Key: wifi_ap, Value: WiFi热点的设置
     */
    public static final String WIFI_AP = "wifi_ap";

    /**
     * Key: glove_mode, Value: 手套模式的设置
     */
    public static final String GLOVE_MODE = "glove_mode";

    /**
     * Key: smart_mode, Value: 智能模式的设置
     */
    public static final String SMART_MODE = "smart_mode";

    /**
     * Key: aod_mode, Value: 是否打开息屏显示
     */
    public static final String AOD_MODE = "aod_mode";

    /**
     * 亮屏高活跃
     */
    public static final String HIGH_SCREEN_ON_APP_LEVEL = "high_screen_on_app_level";

    /**
     * 耗电组件应用亮度
     */
    public static final String APP_INFO_BRIGHTNESS = "app_info_brightness";

    /**
     * 耗电组件应用CPU
     */
    public static final String APP_INFO_CPU = "app_info_cpu";

    /**
     * 耗电组件应用GNSS
     */
    public static final String APP_INFO_GNSS = "app_info_gnss";

    /**
     * 耗电组件应用相机
     */
    public static final String APP_INFO_CAMERA = "app_info_camera";

    /**
     * 耗电组件应用蜂窝网络
     */
    public static final String APP_INFO_MODEM_DATA = "app_info_modem_data";

    /**
     * Key: mode_data_speed, Value: 数据发送或接受的速度阈值
     */
    public static final String MODE_DATA_SPEED = "mode_data_speed";

    /**
     * Key: app_duration, Value: 应用时长的阈值
     */
    public static final String APP_DURATION = "app_duration";

    /**
     * Key: threshold, Value: 阈值
     */
    public static final String THRESHOLD = "threshold";

    /**
     * Default value for fault details prop/threshold/parameters, type is string.
     */
    private static final String DEFAULT_VALUE = "";

    /**
     * 单个类型阈值集合的初始容量
     */
    private static final int DEFAULT_SIZE_MIN = 2;

    /**
     * 类型集合的初始容量
     */
    private static final int DEFAULT_SIZE_MAX = 8;

    /**
     * Define the property of PowerThermal
     */
    public static final String POWER_THERMAL = "PowerThermal";

    /**
     * Tag for log record.
     */
    private static final String TAG = "FaultTreesThresholdPars";

    /**
     * 线程安全的单例
     */
    private static volatile FaultTreesThresholdParse sThresholdParse;

    /**
     * 各类型消耗策略的阈值
     */
    private HashMap<String, Map<String, String>> mThresholds;

    /**
     * 消耗处理策略的键值对
     */
    private HashMap<String, String[]> mTypeKeys;

    /**
     * 私有的构造函数
     */
    private FaultTreesThresholdParse() {
        // The type map holds at most the nine types registered in initConsumptionTypeKeys, so
        // eight buckets is only a starting size; the map grows as needed.
        mThresholds = new HashMap<>(DEFAULT_SIZE_MAX);
        mTypeKeys = new HashMap<>(DEFAULT_SIZE_MAX);
    }

    /**
     * 初始化需要处理的消耗策略键值对
     */
    public void initConsumptionTypeKeys() {
        HashMap<String, String[]> consumptionTypeKeys = new HashMap<>();
        consumptionTypeKeys.put(
                CONSUMPTION_CONTROLLER,
                new String[]{IS_SUPPORT, PRODUCTS, BLACK_PRODUCTS});
        consumptionTypeKeys.put(
                USE_LEVEL,
                new String[]{LOW, MID, HIGH});
        consumptionTypeKeys.put(POWER_SETTING,
                new String[]{WIFI_AP, GLOVE_MODE, SMART_MODE, AOD_MODE});
        consumptionTypeKeys.put(
                HIGH_SCREEN_ON_APP_LEVEL,
                new String[]{THRESHOLD});
        consumptionTypeKeys.put(
                APP_INFO_BRIGHTNESS ,
                new String[]{THRESHOLD});
        consumptionTypeKeys.put(
                APP_INFO_CPU,
                new String[]{THRESHOLD});
        consumptionTypeKeys.put(
                APP_INFO_GNSS,
                new String[]{THRESHOLD});
        consumptionTypeKeys.put(
                APP_INFO_CAMERA,
                new String[]{THRESHOLD});
        consumptionTypeKeys.put(
                APP_INFO_MODEM_DATA,
                new String[]{MODE_DATA_SPEED, APP_DURATION});
        // This replaces any earlier key set rather than merging with it.
        settypeKeys(consumptionTypeKeys);
    }

    /**
     * 消耗策略要处理的键值对初始化方法
     *
     * @param consumptionTypeKeys type query taskName method
     */
    public void settypeKeys(HashMap<String, String[]> consumptionTypeKeys) {
        // The map is kept by reference. Later changes to the caller's map change which types and
        // keys the next parse reads.
        mTypeKeys = consumptionTypeKeys;
    }

    /**
     * get FaultTreesThresholdParse instance
     *
     * @return FaultTreesThresholdParse
     */
    public static FaultTreesThresholdParse getInstance() {
        // Double-checked creation. The volatile field means a second thread never sees a partly
        // built instance.
        if (sThresholdParse == null) {
            synchronized (ThresholdParse.class) {
                if (sThresholdParse == null) {
                    sThresholdParse = new FaultTreesThresholdParse();
                }
            }
        }
        return sThresholdParse;
    }

    /**
     * 添加解析的json字符串
     *
     * @param json json字符串
     */
    public void parseFaultTreeThreshold(final String json) {
        // An empty input returns before clear(), so thresholds from the previous parse stay in
        // place.
        if (NullUtil.isNull(json)) {
            Log.e(TAG, "json is null or empty.");
            return;
        }
        // A fresh parse drops every earlier threshold, including types the new JSON no longer
        // contains.
        mThresholds.clear();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only registered types are read. Any other top-level key in the JSON is ignored.
            for (Map.Entry<String, String[]> entry : mTypeKeys.entrySet()) {
                String type = entry.getKey();
                String[] keys = entry.getValue();
                if (jsonObject.has(type)) {
                    // getJSONObject throws if the type's value is not an object. That abandons the
                    // loop, so types not yet visited stay absent while types already stored
                    // remain. Which ones survive depends on HashMap iteration order.
                    parseThreshold(jsonObject.getJSONObject(type), type, keys);
                }
            }
        } catch (JSONException exception) {
            Log.d(TAG, "JSONException");
        }
    }

    /**
     * 解析key键值对方法
     *
     * @param jsonObject json object datq
     * @param type       type query taskName method
     * @param keys       key-value query keys method
     */
    private void parseThreshold(JSONObject jsonObject, String type, String[] keys) {
        if (NullUtil.isNull(jsonObject) || NullUtil.isNull(type) || NullUtil.isNull(keys)) {
            Log.e(TAG, "parseAllThreshold params is empty.");
            return;
        }
        // Initial capacity only. Types such as power_setting list four keys, and the map grows to
        // hold them.
        HashMap<String, String> thresholeMap = new HashMap<>(DEFAULT_SIZE_MIN);
        for (String key : keys) {
            parseToKeyValue(jsonObject, key, thresholeMap);
        }
        // A type is stored only when this check passes, so a type whose keys were all missing or
        // blank is never stored and isHas reports false for it.
        if (!NullUtil.isNull(thresholeMap)) {
            mThresholds.put(type, thresholeMap);
        }
    }

    /**
     * 解析key-value键值对
     *
     * @param jsonObject json object datq
     * @param key        key-value query keys method
     */
    private void parseToKeyValue(JSONObject jsonObject, String key, Map<String, String> thresholeMap) {
        if (NullUtil.isNull(jsonObject) || NullUtil.isNull(key) || thresholeMap == null) {
            Log.e(TAG, "parseToKeyValue jsonObject or key ,thresholeMap is null.");
            return;
        }
        try {
            // A missing key is skipped silently. Callers find out only through isHas or isHasAll.
            if (!jsonObject.has(key)) {
                return;
            }
            // Android's org.json getString turns numbers and booleans into text, so "isSupport":
            // true is stored as "true". Every threshold is kept as a string, and the caller
            // converts it.
            String resultStr = jsonObject.getString(key);
            // 判断String是否为空
            if (NullUtil.isNull(resultStr)) {
                Log.d(TAG, "key value params is empty or not digit.");
                return;
            }
            thresholeMap.put(key, resultStr);
        } catch (JSONException exception) {
            Log.d(TAG, "parseValue JSONException");
        } catch (NumberFormatException exception) {
            Log.d(TAG, "parseValue NumberFormatException");
        }
    }

    /**
     * 获取对应消耗策略的type中是否存在key
     *
     * @param type type query taskName method
     * @param key  key-value query keys method
     * @return 是否存在type中的key
     */
    public boolean isHas(String type, String key) {
        // A null type reaches containsKey, which returns false for a HashMap with no null key.
        if (NullUtil.isNull(mThresholds) || NullUtil.isNull(key)) {
            Log.e(TAG, "mThresholds or key is null or empty.");
            return false;
        }
        if (!mThresholds.containsKey(type)) {
            return false;
        }
        Map<String, String> map = mThresholds.get(type);
        if (NullUtil.isNull(map)) {
            return false;
        }
        return map.containsKey(key);
    }

    /**
     * 判断对应的type消耗策略集合是否存在key值对
     *
     * @param type type query taskName method
     * @param keys key-value query keys method
     * @return 是否存在全部的key-value值对
     */
    public boolean isHasAll(String type, String[] keys) {
        // Stops at the first missing key, so the result is true only when every listed key was
        // stored for the type.
        if (NullUtil.isNull(type) || NullUtil.isNull(keys)) {
            return false;
        }
        for (String key : keys) {
            boolean isHas = isHas(type, key);
            if (!isHas) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获得对应策略的阈值
     *
     * @param type type query taskName method
     * @param key  key-value query keys method
     * @return 对应策略的阈值
     */
    public String getThreshold(String type, String key) {
        // When the type or key was never parsed, the result is DEFAULT_VALUE, the same value
        // callers get for an absent threshold.
        if (!isHas(type, key)) {
            return DEFAULT_VALUE;
        }
        Map<String, String> map = mThresholds.get(type);
        if (NullUtil.isNull(map) || !map.containsKey(key)) {
            return DEFAULT_VALUE;
        }
        return map.getOrDefault(key, DEFAULT_VALUE);
    }
}
