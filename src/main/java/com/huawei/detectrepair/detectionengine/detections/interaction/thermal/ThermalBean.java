/*
 * Holds one integer temperature, which HistogramView reads in whole degrees to set a pole's height
 * and colour.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

public class ThermalBean {
    private int thermal;

    public ThermalBean(int thermal) {
        this.thermal = thermal;
    }

    public int getThermal() {
        return thermal;
    }

    public void setThermal(int thermal) {
        this.thermal = thermal;
    }
}
