/*
 * Host service whose initProxy picks a proxy by runtime mode. It returns the pluggable proxy from
 * the remoteservice package when GlobalSettings reports pluggable mode, and otherwise the
 * app-store proxy from the service package. Each proxy is built around this service.
 */
package com.huawei.hwdetectrepair.remotediagnosis.connection;

import com.huawei.hwdetectrepair.commonlibrary.utils.GlobalSettings;
import com.huawei.hwdetectrepair.proxy.service.BaseHostService;
import com.huawei.hwdetectrepair.proxy.service.ServiceProxy;
import com.huawei.hwdetectrepair.remotediagnosis.proxy.remoteservice.RemoteStartServicePluggableProxy;
import com.huawei.hwdetectrepair.remotediagnosis.proxy.service.RemoteStartServiceAppStoreProxy;

/**
 * 远程诊断服务
 *
 */
public class RemoteStartService extends BaseHostService {
    @Override
    protected ServiceProxy initProxy() {
        return GlobalSettings.isPluggableMode()
            ? new RemoteStartServicePluggableProxy(this) : new RemoteStartServiceAppStoreProxy(this);
    }
}
