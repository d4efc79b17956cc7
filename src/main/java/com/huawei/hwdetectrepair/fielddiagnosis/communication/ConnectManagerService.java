/*
 * Selects the proxy that backs the service: outside pluggable mode it runs the local socket-based
 * proxy, otherwise the pluggable proxy that forwards the start request. The host service is passed
 * in so either proxy can act for it.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.communication;

import com.huawei.hwdetectrepair.commonlibrary.utils.GlobalSettings;
import com.huawei.hwdetectrepair.fielddiagnosis.proxy.connectmanagerservice.ConnectManagerServiceAppStoreProxy;
import com.huawei.hwdetectrepair.fielddiagnosis.proxy.connectmanagerservice.ConnectManagerServicePluggableProxy;
import com.huawei.hwdetectrepair.proxy.service.BaseHostService;
import com.huawei.hwdetectrepair.proxy.service.ServiceProxy;

/**
 * ConnectManagerService
 *
 */
public class ConnectManagerService extends BaseHostService {

    @Override
    protected ServiceProxy initProxy() {
        return !GlobalSettings.isPluggableMode()
                ? new ConnectManagerServiceAppStoreProxy(this) : new ConnectManagerServicePluggableProxy(this);
    }
}
