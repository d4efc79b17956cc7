/*
 * Host service whose proxy is chosen when initProxy runs. After logging, it builds the pluggable
 * proxy if GlobalSettings reports pluggable mode, and otherwise the app-store proxy. Either proxy
 * is constructed around this service instance.
 */
package com.huawei.hwdetectrepair.remotediagnosis.connection;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.GlobalSettings;
import com.huawei.hwdetectrepair.proxy.service.BaseHostService;
import com.huawei.hwdetectrepair.proxy.service.ServiceProxy;
import com.huawei.hwdetectrepair.remotediagnosis.proxy.service.InquireSnServiceAppStoreProxy;
import com.huawei.hwdetectrepair.remotediagnosis.proxy.service.InquireSnServicePluggableProxy;

/**
 * 查询序列号服务
 *
 */
public class InquireSnService extends BaseHostService {
    private static final String TAG = "InquireSnService";

    @Override
    protected ServiceProxy initProxy() {
        Log.i(TAG, "init InquireSnService");
        return GlobalSettings.isPluggableMode()
            ? new InquireSnServicePluggableProxy(this) : new InquireSnServiceAppStoreProxy(this);
    }
}
