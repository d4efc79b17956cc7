package com.huawei.hwdetectrepair.commonlibrary.faultdescription;

import java.util.List;

/**
 * the result interface of the fault description.
 *
 */
public interface IDescriptionListener {

    /**
     * after query complete.
     *
     * @param faultDetails fault detail from the diagnosis
     */
    void complete(List<FaultDetail> faultDetails);

    /**
     * on update, need the result.
     *
     * @param result the result from the diagnosis
     */
    void onUpdate(boolean result);
}
