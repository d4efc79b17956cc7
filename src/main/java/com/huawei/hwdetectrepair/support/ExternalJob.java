package com.huawei.hwdetectrepair.support;

/**
 * interface of external job.
 */
public interface ExternalJob {
    /**
     * get id of this job.
     *
     * @return uuid of current dignosis job.
     */
    String getId();

    /**
     * start current detection or repair job.
     *
     * @return true when start success, false otherwise
     */
    boolean start();

    /**
     * try to cancel current running job.
     */
    void cancel();

    /**
     * try to stop current running job.
     */
    void stop();
}
