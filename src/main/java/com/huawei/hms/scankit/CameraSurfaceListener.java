/*
 * Handles the preview TextureView surface lifecycle. When a surface becomes available it either
 * requests camera permission or calls e.access$6600 with l, and when the surface is destroyed it
 * clears q so the next surface repeats that step.
 */
package com.huawei.hms.scankit;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.TextureView;

class CameraSurfaceListener implements TextureView.SurfaceTextureListener {

    final e scanCamera;

    CameraSurfaceListener(e scanCamera) { this.scanCamera = scanCamera; }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        this.scanCamera.E = false;
        if (surfaceTexture == null) {
            com.huawei.hms.scankit.util.a.b(e.a_3, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }

        // q makes the start-up run once per surface; a null surface is only logged and still
        // reaches this check.
        if (!this.scanCamera.q) {
            this.scanCamera.q = true;
            if (this.scanCamera.g.checkPermission("android.permission.CAMERA", android.os.Process.myPid(), android.os.Process.myUid()) != 0) {
                // Without permission, a request is made only from an Activity on API 23 or later,
                // using request code 1; otherwise nothing happens.
                if (this.scanCamera.g instanceof Activity && Build.VERSION.SDK_INT >= 23) {
                    this.scanCamera.E = true;
                    ((Activity)this.scanCamera.g).requestPermissions(new String[]{"android.permission.CAMERA"}, 1);
                }
            } else {
                e.access$6600(this.scanCamera, this.scanCamera.l);
            }
        }

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        this.scanCamera.q = false;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
