package com.huawei.hwdetectrepair.detectrepairlib;

/**
 * 资源类
 *
 */
public final class R {
    private R() {
    }
}
