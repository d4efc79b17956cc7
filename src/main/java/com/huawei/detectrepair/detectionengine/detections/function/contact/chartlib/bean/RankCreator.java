package com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

/**
 * Description: Ranking Information Generator.
 */
public interface RankCreator {
    /**
     * Builds the ranking information of the given hour data.
     *
     * @param hourData hourData.
     */
    void create(HourData hourData);
}
