/*
 * Wraps a String-to-String map in a Serializable holder. The constructor and setter keep the given
 * reference itself, not a copy, so later changes to that map show through the getter.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * HashMapSerializable
 *
 */
public class HashMapSerializable implements Serializable {
    /**
     * A fixed serialVersionUID keeps streams written earlier readable while this class keeps the
     * same fields.
     */
    private static final long serialVersionUID = -4726862140876870532L;
    private Map<String, String> mAppParams;

    public HashMapSerializable(Map<String, String> appParamsMap) {
        mAppParams = appParamsMap;
    }

    /**
     * getAppParamsMap
     *
     * @return Map<String, String>
     */
    public Map<String, String> getAppParamsMap() {
        return mAppParams;
    }

    /**
     * setAppParamsMap
     *
     * @param appParamsMap Map<String, String>
     */
    public void setAppParamsMap(Map<String, String> appParamsMap) {
        mAppParams = appParamsMap;
    }
}
