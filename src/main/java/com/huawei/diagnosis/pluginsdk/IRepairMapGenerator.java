package com.huawei.diagnosis.pluginsdk;

import com.huawei.remoterepair.parsetask.RemoteRepairData;

import java.util.Map;

/**
 *  need supply the map
 *
 */
public interface IRepairMapGenerator {
    /**
     * 
     * @return Map
     */
    Map<String, RemoteRepairData> getRepairMap();
}
