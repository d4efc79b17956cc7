package com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.serial;

import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SerializableChartData;

/**
 * Description: Sequence data DTO.
 */
public interface SerialWriterInterface {
    /**
     * Sequence DTO object information.
     *
     * @param data DTO data information.
     * @return Chart information Object.
     */
    Object serial(SerializableChartData data);
}
