package com.huawei.hwdetectrepair.commonlibrary.faultdescription;

/**
 * get fault description interface
 *
 */
public interface DescriptionInterface {

    /**
     * result type: all
     */
    String ALL_DESCRIPTION_TYPE = "0";

    /**
     * result type: self
     */
    String SELF_DESCRIPTION_TYPE = "1";

    /**
     * result type: remote
     */
    String REMOTE_DESCRIPTION_TYPE = "2";

    /**
     * result type: side
     */
    String SIDE_DESCRIPTION_TYPE = "3";
}
