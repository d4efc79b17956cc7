/*
 * Checks that PrivilegeApiService refuses a caller whose signing certificate is not on its list.
 * The test gives the app's own package a different certificate. It then calls the service through
 * CallerApp.Remote under its own uid, and expects a RemoteException carrying the refusal message.
 */
package com.huawei.hwdetectrepair.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.huawei.hwdetectrepair.IPrivilegeApiInterface;
import com.huawei.hwdetectrepair.start.CallerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The privileged service refuses callers in another process whose signing certificate is not on its list.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivilegeApiServiceTest {
    @Test
    public void unauthorizedCallerIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // The calling uid is this process's own, so the caller's package is the app's own, which
        // is given this certificate here.
        PackageInfo caller = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        caller.signingInfo = ReflectionHelpers.callConstructor(SigningInfo.class);
        shadowOf(caller.signingInfo).setSignatures(new Signature[] {new Signature("0a0b0c0d")});

        // onBind on a freshly created service gives the binder a caller would get.
        IBinder binder = Robolectric.buildService(PrivilegeApiService.class).create().get().onBind(new Intent());
        // as a caller in another process holds it: no local interface, each call a transaction
        IPrivilegeApiInterface api = IPrivilegeApiInterface.Stub.asInterface(new CallerApp.Remote(binder, Process.myUid()));
        try {
            api.setWifiEnabled(true);
            fail("an unauthorized caller must be refused");
        } catch (RemoteException e) {
            // The refusal reaches the caller as a RemoteException with this exact message.
            assertEquals("the app calling is not authorized!", e.getMessage());
        }
    }
}
