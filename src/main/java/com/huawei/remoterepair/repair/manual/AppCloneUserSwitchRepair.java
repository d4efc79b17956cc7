/*
 * Replaces the intent launch with a direct switch to user 0 through ActivityManagerEx; a
 * RemoteException is only logged.
 */
package com.huawei.remoterepair.repair.manual;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 切换到普通用户修复类
 *
 */
public class AppCloneUserSwitchRepair extends SimpleManualRepair {
    @Override
    public void repair(Context context) {
        if (context == null) {
            return;
        }
        try {
            ActivityManagerEx.switchUser(0);
        } catch (RemoteException e) {
            Log.e("App clone", " switch user error");
        }
    }

    /**
     * Reported as supported unconditionally, since no activity has to resolve for this repair.
     */
    @Override
    public boolean isSupport() {
        return true;
    }
}
