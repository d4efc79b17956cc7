/*
 * Service whose behaviour comes from a proxy picked by mode. initProxy returns the pluggable-mode
 * proxy when GlobalSettings reports pluggable mode and the app store proxy otherwise, and gives
 * each one this service.
 */
package com.huawei.hwdetectrepair.support;

import com.huawei.hwdetectrepair.commonlibrary.utils.GlobalSettings;
import com.huawei.hwdetectrepair.proxy.job.DetectionServiceAppStoreProxy;
import com.huawei.hwdetectrepair.proxy.job.DetectionServicePluggableProxy;
import com.huawei.hwdetectrepair.proxy.service.BaseHostService;
import com.huawei.hwdetectrepair.proxy.service.ServiceProxy;

public class DetectionSupportService extends BaseHostService {
    @Override
    public ServiceProxy initProxy() {
        if (GlobalSettings.isPluggableMode()) {
            return new DetectionServicePluggableProxy(this);
        } else {
            return new DetectionServiceAppStoreProxy(this);
        }
    }
}
