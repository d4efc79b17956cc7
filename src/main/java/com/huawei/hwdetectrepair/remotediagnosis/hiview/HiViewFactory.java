/*
 * Chooses which HiView implementation to hand out by reading the installed version code of the
 * com.huawei.hiview package.
 */
package com.huawei.hwdetectrepair.remotediagnosis.hiview;

import android.content.Context;

import com.huawei.hwdetectrepair.remotediagnosis.utils.AppPackageUtils;

/**
 * 创建HiView的工厂
 */
public class HiViewFactory {
    // 高于此版本号的hiview包为新版本
    private static final int HIVIEW_NEW_VERSION_CODE = 1110105;

    private HiViewFactory() {
    }

    /**
     * createHiView
     *
     * @param context context
     * @return HiView
     */
    public static HiView createHiView(Context context) {
        int versionCode = AppPackageUtils.getPackageVersionCode(context, "com.huawei.hiview");
        // The comparison is strict, so version code 1110105 itself still gets the old adapter and
        // 1110106 gets the new one. Only the old adapter needs the context.
        if (versionCode > HIVIEW_NEW_VERSION_CODE) {
            return new HiViewNewAdapter();
        } else {
            return new HiViewOldAdapter(context);
        }
    }
}
