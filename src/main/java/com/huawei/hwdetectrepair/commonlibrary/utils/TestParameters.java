/*
 * Keeps process-wide static tables of test item parameters, result items and info items, shared by
 * all callers. Each parameter key maps to an attribute map whose "paraValue" entry holds the
 * value, which can be read back as a string, an int or a boolean. Result items are stored under a
 * running counter that starts at 0. No method synchronizes access to these maps.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存一些常用的变量
 *
 */
public class TestParameters {
    private static final String TAG = "TestParameters";

    /**
     * 公共文件存放路径
     */
    public static final String LOG_FILE_DIR = Constants.DEFAULT_LOG_FILE_DIR;

    /**
     * hall sensor number
     */
    public static final String HALL_SENSOR_NUM = "hallSensorNum";

    /**
     * hall sensor number port defined in item.xml
     */
    public static final String HALL_SENSOR_PORT = "hallSensorPort";

    private static final int COLLECTION_DEFAULT_SIZE = 16;

    private static final String EMPTY_STRING = "";

    /**
     * Maps an item key to its attribute map; only the "paraValue" attribute is read or written
     * here.
     */
    private static Map<String, Map<String, Object>> sTestItemsMap =
        new HashMap<>(COLLECTION_DEFAULT_SIZE);

    private static Map<Integer, Map<String, String>> sResultItemsMap =
        new HashMap<>(COLLECTION_DEFAULT_SIZE);

    private static Map<Integer, Map<String, String>> sInfoItemsMap =
        new HashMap<>(COLLECTION_DEFAULT_SIZE);

    /**
     * Next index used by addResultItem(Map); it is incremented after each store.
     */
    private static int sTestResultItemNum = 0;

    private TestParameters() {
    }

    /**
     * 设置传入的key对应的boolean值
     *
     * @param key 键值
     * @param value 键对应值
     * @return true or false
     */
    public static boolean setItemValueBool(String key, boolean value) {
        // Creates the entry if the key was never registered. The returned value compares
        // the re-read value against the one written.
        sTestItemsMap.computeIfAbsent(key, k -> new HashMap<>(COLLECTION_DEFAULT_SIZE)).put("paraValue", value);
        return value == getItemValueBool(key);
    }

    /**
     * 获取传入的key对应的int值
     *
     * @param itemKey 键值
     * @return 对应的int值，解析失败时为0
     */
    public static int getItemValueInt(String itemKey) {
        // Parses the string form of the value. A missing key gives "" and falls to 0 with an error
        // log, as does "abc". Example: a stored "12" returns 12.
        int value = 0;
        try {
            value = Integer.parseInt(getItemValueString(itemKey));
        } catch (NumberFormatException e) {
            Log.e(TAG, "get itemkey :" + itemKey + " fail.");
        }
        return value;
    }

    /**
     * 获取传入的key对应的boolean值
     *
     * @param itemKey 键值
     * @return 对应的boolean值
     */
    public static boolean getItemValueBool(String itemKey) {
        if (TextUtils.isEmpty(itemKey) || null == sTestItemsMap.get(itemKey)) {
            return false;
        }
        Object obj = sTestItemsMap.get(itemKey).get("paraValue");
        if (obj == null) {
            return false;
        }
        // A value that safeTypeConvert cannot give as a Boolean reads as false.
        Boolean result = Utils.safeTypeConvert(obj, Boolean.class).orElse(null);
        if (result == null) {
            return false;
        }
        return result.booleanValue();
    }

    /**
     * 获取传入的key对应的String值
     *
     * @param itemKey 键值
     * @return 返回对应值
     */
    public static String getItemValueString(String itemKey) {
        if (!TextUtils.isEmpty(itemKey) && sTestItemsMap.get(itemKey) != null) {
            Object obj = sTestItemsMap.get(itemKey).get("paraValue");
            if (obj != null) {
                return obj.toString();
            }
        }
        return EMPTY_STRING;
    }

    /**
     * 向运行结果信息数组里添加一个大项
     *
     * @param resultItem 结果项
     */
    public static void addResultItem(Map<String, String> resultItem) {
        Log.i(TAG, "result element id is:" + sTestResultItemNum);
        // Copies the entries, so later changes to the caller's map do not alter the stored result.
        Map<String, String> result = new HashMap<>(COLLECTION_DEFAULT_SIZE);
        for (Map.Entry<String, String> s : resultItem.entrySet()) {
            result.put(s.getKey(), s.getValue());
        }
        // Post-increment: the first call stores at index 0 and leaves the counter at 1.
        TestParameters.addResultItem(sTestResultItemNum++, result);
    }

    /**
     * 添加需要保存的结果列表
     *
     * @param num 键值
     * @param element 值
     */
    public static void addResultItem(Integer num, Map<String, String> element) {
        // Replaces any entry already at num and does not move the counter, so a later call of the
        // Map-only overload can overwrite an index set here.
        sResultItemsMap.put(num, element);
    }

    /**
     * 获取基本信息Map
     *
     * @return 基本信息
     */
    public static Map<Integer, Map<String, String>> getInfoItemsMap() {
        // Returns the live static map, so changes made by a caller are seen by every other user.
        return sInfoItemsMap;
    }
}
