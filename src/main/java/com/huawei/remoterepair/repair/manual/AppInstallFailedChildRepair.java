/*
 * Configures a manual repair that opens one fixed activity class in one fixed package, both set in
 * the constructor.
 */
package com.huawei.remoterepair.repair.manual;

/**
 * 应用安装失败-儿童模式修复类
 *
 */
public class AppInstallFailedChildRepair extends SimpleManualRepair {
    private static final String CLASS_NAME =
            "com.huawei.parentcontrol.ui.activity.HomeActivity";

    public AppInstallFailedChildRepair() {
        setPackageName("com.huawei.parentcontrol");
        setActivityName(CLASS_NAME);
    }
}
