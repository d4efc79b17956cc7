/*
 * Forwards a camera error callback to the G remote listener as error code -1000. The other two
 * callback methods do nothing.
 */
package com.huawei.hms.scankit;

import android.os.RemoteException;

import com.huawei.hms.scankit.p.Aa;

class CameraErrorListener implements Aa.c {

    final e scanCamera;

    CameraErrorListener(e scanCamera) {
        this.scanCamera = scanCamera;
    }

    @Override
    public void c() {
        // G may be absent, in which case the error is dropped. A RemoteException from the call is
        // logged, not rethrown.
        if ( this.scanCamera.G != null) {
            try {
                this.scanCamera.G.onError(-1000);
            } catch (RemoteException ex) {
                com.huawei.hms.scankit.util.a.b(e.a_3, "RemoteException");
            }
        }

    }

    @Override
    public void a() {
    }

    @Override
    public void b() {
    }
}
