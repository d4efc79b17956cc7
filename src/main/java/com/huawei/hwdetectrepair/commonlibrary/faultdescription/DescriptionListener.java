package com.huawei.hwdetectrepair.commonlibrary.faultdescription;

import java.util.List;

/**
 * fault manager callback
 *
 */
public interface DescriptionListener {
    /**
     * completion feedback, pass List
     *
     * @param faultList fault list
     */
    void complete(List<FaultDetail> faultList);

    /**
     * completion callback, pass Boolean
     *
     * @param isUpdated isUpdated
     */
    void onUpdate(boolean isUpdated);
}
