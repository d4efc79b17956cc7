/*
 * Adapts the B scan callback by handing the decoded HmsScan array and bitmap to the a method of e.
 */
package com.huawei.hms.scankit;

import android.graphics.Bitmap;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * 扫码结果回调，将结果转交给 e 处理
 */
class ScanResultAdapter implements B{

    final e scanCamera;

    ScanResultAdapter(e scanCamera) {
        this.scanCamera = scanCamera;
    }

    @Override
    public void a(HmsScan[] scans, Bitmap bitmap, float value) {
        // The float argument is not passed on.
        this.scanCamera.a(scans, bitmap);
    }

}
