/*
 * Holds the fault and advice ids for the front and rear cameras plus a dialog title, all set by
 * the constructor; with no setters, the values stay fixed after construction.
 */
package com.huawei.detectrepair.detectionengine.detections.function.camera;

/**
 * Multiple-camera fault id & adv id class
 *
 */
public class MultipleCamFaultAdvBean {
    private String frontFaultId;
    private String frontAdvId;
    private String rearFaultId;
    private String rearAdvId;
    private String diaglogTitle;

    /**
     * Arguments are stored as given, null included, with no check.
     */
    public MultipleCamFaultAdvBean(String frontFaultId, String frontAdvId,
                                   String rearFaultId, String rearAdvId, String diaglogTitle) {
        this.frontFaultId = frontFaultId;
        this.frontAdvId = frontAdvId;
        this.rearFaultId = rearFaultId;
        this.rearAdvId = rearAdvId;
        this.diaglogTitle = diaglogTitle;
    }

    public String getFrontFaultId() {
        return frontFaultId;
    }

    public String getFrontAdvId() {
        return frontAdvId;
    }

    public String getRearFaultId() {
        return rearFaultId;
    }

    public String getRearAdvId() {
        return rearAdvId;
    }

    public String getDiaglogTitle() {
        return diaglogTitle;
    }
}
