package com.huawei.securitycenter;

import java.util.List;

/**
 * Stand-in for the security centre SDK's access to the results of the device's virus scan. The
 * security centre app (and its scan) is not there off a device: the request is refused, as callers
 * already handle.
 */
public class HwVirusManager {
    private static final HwVirusManager INSTANCE = new HwVirusManager();

    private HwVirusManager() {
    }

    public static HwVirusManager getInstance() {
        return INSTANCE;
    }

    public List<HwVirusAppInfo> getVirusAppList() throws PermissionDenyException {
        throw new PermissionDenyException("security centre not available");
    }
}
