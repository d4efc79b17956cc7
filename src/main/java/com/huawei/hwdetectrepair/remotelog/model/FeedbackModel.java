package com.huawei.hwdetectrepair.remotelog.model;

/**
 * Model combining log collection and the log server connection
 */
public interface FeedbackModel extends HiViewModel, WebModel {
    /**
     * Whether the current phone is in repair mode
     *
     * @return true:yes, false: no
     */
    boolean isRepairMode();

    /**
     * Do I need to install the bundle of hiviewtunnel
     *
     * @return return true is install, other return false
     */
    boolean isNeedInstallHiViewTunnel();

    /**
     * Get the size of the hiviewtunnel bundle
     *
     * @return the size of bundle
     */
    int getHiViewTunnelBundleSize();

    /**
     * Whether the network is connected
     *
     * @return true: connected, false: not connected
     */
    boolean isNetworkConnected();

    /**
     * Get the current network type
     *
     * @return the network type
     */
    int getNetType();

    /**
     * HiViewModel and WebModel both declare finishTask with the same signature. Declaring it here
     * gives implementers one method that meets both parent contracts.
     */
    @Override
    void finishTask();
}
