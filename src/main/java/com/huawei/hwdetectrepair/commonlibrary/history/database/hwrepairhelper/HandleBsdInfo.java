/*
 * Fills a caller's BsdInfo with the per-day BSD map and the support flag taken from the shared
 * HandleBsdErrorRecord. A null BsdInfo is ignored.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hwrepairhelper;

import com.huawei.hwdetectrepair.commonlibrary.history.model.BsdInfo;

public class HandleBsdInfo {
    private static volatile HandleBsdInfo sHandleBsdInfo;

    public HandleBsdInfo() {
    }

    public static HandleBsdInfo getInstance() {
        if (sHandleBsdInfo == null) {
            synchronized (HandleBsdInfo.class) {
                if (sHandleBsdInfo == null) {
                    sHandleBsdInfo = new HandleBsdInfo();
                }
            }
        }
        return sHandleBsdInfo;
    }

    public void setBsdInfo(int days, BsdInfo bsdInfo) {
        if (bsdInfo == null) {
            return;
        }
        // The first call fixes the day range for the shared handler. The BsdInfo receives the
        // handler's own map object as returned by getBsdErrMap.
        HandleBsdErrorRecord bsdErrorHandler = HandleBsdErrorRecord.getInstance(days);
        if (bsdErrorHandler != null) {
            bsdInfo.setBsdErrMap(bsdErrorHandler.getBsdErrMap());
            bsdInfo.setSupport(bsdErrorHandler.isSupport());
        }
    }
}
