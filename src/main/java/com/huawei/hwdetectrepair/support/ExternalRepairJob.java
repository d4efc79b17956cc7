/*
 * Repair job that holds only an identity: each instance gets a random UUID at construction, and
 * getId returns it. The repair names passed in are not kept, start returns false, and cancel and
 * stop return without doing anything.
 */
package com.huawei.hwdetectrepair.support;

import com.huawei.hwdetectrepair.commonlibrary.IdGenerator;

import java.util.List;

/**
 * Class of external repair job.
 */
public class ExternalRepairJob implements ExternalJob {
    private final String mJobId = IdGenerator.getSecureRandomUUID();

    public ExternalRepairJob(List<String> repairNames) {

    }

    @Override
    public String getId() {
        return mJobId;
    }

    @Override
    public boolean start() {
        // not implemented;
        return false;
    }

    @Override
    public void cancel() {
        // not implemented;
    }

    @Override
    public void stop() {
        // not implemented;
    }
}
