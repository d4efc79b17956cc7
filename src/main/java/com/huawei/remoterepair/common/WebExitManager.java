/*
 * Supports leaving a remote diagnosis web task. showWebExitDialog raises a single non-cancellable
 * notice whose button runs the caller's listener. isWebExit checks a JSON reply for the error code
 * that marks the remote task as exited. Both methods are static and keep no state, so the caller
 * must hold the returned dialog and pass it back on later calls.
 */
package com.huawei.remoterepair.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.remoterepair.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目名称：RemoteRepair
 * 类名称：WebExitManager
 */

public class WebExitManager {
    private static final String TAG = "WebExitManager";
    private static final String REMOTE_TASK_EXIT = "120";

    /**
     * 显示网页退出提示框，已在显示时直接返回原对象
     *
     * @param activity 界面
     * @param alertDialog  警告框
     * @param listener 监听器
     * @return 返回警告框对象
     */
    public static AlertDialog showWebExitDialog(Activity activity,
                                                AlertDialog alertDialog,
                                                DialogInterface.OnClickListener listener) {
        // With no live activity nothing is shown, and the caller's dialog, possibly null, is
        // returned unchanged.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return alertDialog;
        }
        // Avoids stacking a second dialog when this is called again while one is still up.
        if (alertDialog != null && alertDialog.isShowing()) {
            return alertDialog;
        }
        alertDialog = new AlertDialog.Builder(activity).setMessage(R.string.rd_diagnostic_complete_tip)
                .setCancelable(false)
                .setPositiveButton(R.string.dt_mmi_knew, listener)
                .create();
        alertDialog.show();
        return alertDialog;
    }


    /**
     * 判断返回结果中的错误码是否为远程任务退出
     *
     * @param jsonResult 传输的返回值
     * @return 判断是不是从网页解析来的退出
     */
    public static boolean isWebExit(String jsonResult) {
        // Null or empty input returns false without any parsing.
        if (TextUtils.isEmpty(jsonResult)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            // getJSONObject and getString throw when "error" or "errorCode" is absent, which lands
            // in the catch and yields false. getString also converts a number, so both
            // {"error":{"errorCode":"120"}} and {"error":{"errorCode":120}} return true.
            JSONObject error = jsonObject.getJSONObject("error");
            String errorCode = error.getString("errorCode");
            // 判断是否是需要退出的错误码
            return REMOTE_TASK_EXIT.equals(errorCode);
        } catch (JSONException e) {
            Log.e(TAG, "convert json fail");
        }
        return false;
    }
}
