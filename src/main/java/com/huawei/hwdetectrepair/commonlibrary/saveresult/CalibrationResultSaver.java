/*
 * Keeps per-module calibration extras as string key/value pairs in one process-wide instance.
 * Callers get the instance through getInstance, record values with addExtra, and read them back
 * with getExtra. addExtra creates a module's entry the first time that module is seen.
 * resetResultSaver empties the map and drops the instance, so the next getInstance call starts
 * from an empty store.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 模块校准任务结果的存储器
 */
public class CalibrationResultSaver {
    private static final String TAG = "CalibrationResultSaver";
    private static CalibrationResultSaver sCalibrationResultSaver;
    private Map<String, CalibrationResult> mCalibrationResultMap;

    private CalibrationResultSaver() {
        mCalibrationResultMap = new HashMap<>(10);
    }

    /**
     * 获取单例对象
     *
     * @return 结果存储器对象
     */
    public static synchronized CalibrationResultSaver getInstance() {
        if (sCalibrationResultSaver == null) {
            sCalibrationResultSaver = new CalibrationResultSaver();
        }
        return sCalibrationResultSaver;
    }

    /**
     * 记录校准结果附加信息
     *
     * @param moduleId 模块id
     * @param key      键
     * @param value    值
     */
    public void addExtra(String moduleId, String key, String value) {
        CalibrationResult calibrationResult;
        // A module seen for the first time gets a new empty result, stored before the value is
        // added, so later reads for that module find the entry.
        if (mCalibrationResultMap.containsKey(moduleId)) {
            calibrationResult = mCalibrationResultMap.get(moduleId);
        } else {
            calibrationResult = new CalibrationResult();
            mCalibrationResultMap.put(moduleId, calibrationResult);
        }
        calibrationResult.addExtra(key, value);
    }

    /**
     * 获取校准结果附加信息
     *
     * @param moduleId 模块id
     * @param key      键
     * @return 值
     */
    public String getExtra(String moduleId, String key) {
        // An unknown module is logged and yields an empty string, while a known module with an
        // unknown key yields null from the inner map.
        if (!mCalibrationResultMap.containsKey(moduleId)) {
            Log.e(TAG, "not contains module: " + moduleId);
            return "";
        }
        return mCalibrationResultMap.get(moduleId).getExtra(key);
    }

    /**
     * 重置校准结果存储器
     */
    public static void resetResultSaver() {
        if (sCalibrationResultSaver == null) {
            return;
        }
        // Clearing the map before nulling the field also empties it for any caller still holding a
        // reference to the old instance.
        sCalibrationResultSaver.mCalibrationResultMap.clear();
        sCalibrationResultSaver = null;
    }

    /**
     * Per-module holder in which a repeated key overwrites the earlier value but keeps that key's
     * original insertion position.
     */
    static class CalibrationResult {
        // 此map记录校准附加信息，使用有序map保证存储顺序
        private LinkedHashMap<String, String> mExtraMap;

        CalibrationResult() {
            mExtraMap = new LinkedHashMap<>(10);
        }

        public void addExtra(String key, String value) {
            mExtraMap.put(key, value);
        }

        public String getExtra(String key) {
            return mExtraMap.get(key);
        }
    }
}
