package com.huawei.remoterepair.repairutil;

import android.content.Context;

import com.huawei.remoterepair.parsetask.RemoteRepairData;

import java.util.Map;

/**
 * Function的代理类
 *
 */
public class FunctionMap<K> {
    private Map<K, InterfaceFunction> functionMap;

    public FunctionMap(Map<K, InterfaceFunction> functionMap) {
        // The map is stored as given, not copied, so add writes into the caller's map.
        this.functionMap = functionMap;
    }

    /**
     * 增加函数到map中
     *
     * @param key   键
     * @param value InterfaceFunction
     * @return FunctionMap
     */
    public FunctionMap<K> add(K key, InterfaceFunction value) {
        // An existing key is replaced. The method returns this so registrations can be chained.
        functionMap.put(key, value);
        return this;
    }

    /**
     * 执行逻辑
     *
     * @param key      键
     * @param context  上下文
     * @param data     修复数据
     * @return 执行结果，未注册时为2
     */
    public int doFunction(K key, Context context, RemoteRepairData data) {
        // 2 equals DisplayFilter.NORMAL_DISPLAY, so unregistered keys are shown.
        int result = 2;
        if (functionMap.containsKey(key)) {
            result = functionMap.get(key).invoke(context, data);
        }
        return result;
    }
}
