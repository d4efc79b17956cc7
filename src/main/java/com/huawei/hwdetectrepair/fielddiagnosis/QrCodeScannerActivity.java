/*
 * Puts the QR scanner behind the privacy check and the camera permission. Once the user agrees,
 * the inherited mIntent is forwarded to QrCodeScannerAppActivity if the camera permission group is
 * granted; otherwise a runtime request goes out through PermissionActivity, and its result arrives
 * in callback.
 */
package com.huawei.hwdetectrepair.fielddiagnosis;

import android.content.Context;
import android.os.Bundle;

import com.huawei.detectrepair.detectionengine.permission.PermissionActivity;
import com.huawei.detectrepair.detectionengine.permission.PermissionManager;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.hwdetectrepair.remotediagnosis.ui.policy.PrivacyCheckActivity;

/**
 * 二维码扫描的activity
 *
 */
public class QrCodeScannerActivity extends PrivacyCheckActivity implements PermissionManager {
    /**
     * 相机权限
     */
    private static final String CAMERA_PERMISSION = "android.permission-group.CAMERA";

    /**
     * 二维码扫描权限名称
     */
    private static final String TASK_NAME = "qr_scan";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onAgree(boolean isShowWebView) {
        Context context = this;
        boolean permissionState = PermissionUtils.getInstance(context).isPermissionGranted(CAMERA_PERMISSION);
        // When isShowWebView is false nothing is started and this activity stays open.
        if (isShowWebView) {
            if (permissionState) {
                // 如果有权限则显示二维码的activity
                mIntent.setClass(this, QrCodeScannerAppActivity.class);
                startActivity(mIntent);
                finish();
            } else {
                // 动态申请权限
                PermissionActivity.request(this, this, TASK_NAME, this);
            }
        }
    }

    /**
     * Invoked with the outcome of the camera permission request; this activity finishes whether or
     * not it was granted, and on denial the scanner is never opened.
     */
    @Override
    public void callback(String taskName, boolean result) {
        // 动态申请权限结果回调函数
        if (result) {
            // 申请成功则显示二维码的activity
            mIntent.setClass(this, QrCodeScannerAppActivity.class);
            startActivity(mIntent);
        }
        // 关闭本activity
        finish();
    }
}
