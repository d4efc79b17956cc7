package com.huawei.diagnosis.pluginsdk;

import android.content.Context;

import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repairutil.InterfaceFunction;

import java.util.HashMap;
import java.util.Map;

/**
 *  extract a function map for execute. 
 *
 */
public class FunctionMap<K> {
    private Map<K, InterfaceFunction> functionMap;
    private static final int INIT_CAPACITY = 16;

    /**
     * FunctionMap
     */
    public FunctionMap() {
        functionMap = new HashMap<>(INIT_CAPACITY);
    }

    /**
     * FunctionMap
     * 
     * @param map map
     */
    public FunctionMap(Map<K, InterfaceFunction> map) {
        // Uses the given map directly, so the caller's map and this object see each other's
        // changes.
        functionMap = map;
    }

    /**
     * FunctionMap.add
     * 
     * @param key key
     * @param function function
     * @return FunctionMap
     */
    public FunctionMap<K> add(K key, InterfaceFunction function) {
        // An existing key is replaced. The method returns this so that calls can be chained.
        functionMap.put(key, function);
        return this;
    }

    /**
     * FunctionMap.addAll
     * 
     * @param other other
     */
    public void addAll(FunctionMap<K> other) {
        // On a duplicate key, the entry from other wins.
        functionMap.putAll(other.functionMap);
    }

    /**
     * FunctionMap.doFunction
     * 
     * @param key key
     * @param context context
     * @param remoteRepairData remoteRepairData
     * @return int
     */
    public int doFunction(K key, Context context, RemoteRepairData remoteRepairData) {
        int ret;
        // A missing key returns 2 without calling anything; otherwise the function's own return
        // value is passed through.
        if (functionMap.containsKey(key)) {
            InterfaceFunction function = functionMap.get(key);
            ret = function.invoke(context, remoteRepairData);
        } else {
            ret = 2;
        }
        return ret;
    }

    public int size() {
        return functionMap.size();
    }
}
