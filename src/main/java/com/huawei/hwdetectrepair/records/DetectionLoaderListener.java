/*
 * Callback that receives a DetectionLoader's filtered records once loading ends.
 */
package com.huawei.hwdetectrepair.records;

import java.util.List;

/**
 * listener for loader records
 */
public interface DetectionLoaderListener {
    void onLoadConfigurationComplete(List<DetectionRecord> detectionRecords);
}
