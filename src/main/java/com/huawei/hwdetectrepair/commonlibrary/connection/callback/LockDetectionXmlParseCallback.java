package com.huawei.hwdetectrepair.commonlibrary.connection.callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lock XML解析回调
 *
 */
public interface LockDetectionXmlParseCallback {
    /**
     * 具体处理方案
     *
     * @param materialType materialType
     * @param keyMap       keyMap
     * @param keyValues    keyValues
     * @param reportValues reportValues
     */
    void onResult(String materialType, HashMap<String, String> keyMap, List<String> keyValues,
                  ArrayList<String> reportValues);
}
