/*
 * Shows a camera frame holding a QR code of the form SSID,password to the scan kit's `RemoteView`.
 * The test then checks the Wi-Fi configuration added, the `WaitingActivity` intent, and that the
 * scanner finishes. It then builds the waiting screen, reports the join and expects
 * `ConnectManagerService` to start. A second test draws the scan mask over a white canvas with
 * native graphics and samples pixels inside and outside the hole. `setUp` clears the `WifiUtils`
 * singleton so each test binds it to its own context.
 */
package com.huawei.hwdetectrepair.fielddiagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hwdetectrepair.fielddiagnosis.communication.ConnectManagerService;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.QrDrawable;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.WaitingActivity;
import com.huawei.hwdetectrepair.fielddiagnosis.util.WifiUtils;
import com.huawei.hwdetectrepair.start.CameraFrames;
import com.huawei.hwdetectrepair.start.WifiJoin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The QR flow: a "SSID,password" code seen by the camera joins that Wi-Fi, and once joined the
 * waiting screen starts the service the PC tool talks to; the scan screen's mask leaves the
 * camera preview clear in the scan area.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanJoinTest {
    /**
     * The network name in the scanned code, expected quoted in the saved configuration.
     */
    private static final String SSID = "FieldLab";

    @Before
    public void setUp() throws Exception {
        // A fresh process: the Wi-Fi helper is a process-wide singleton bound to the first context.
        Field instance = WifiUtils.class.getDeclaredField("sInstance");
        // The field is private and static: access is forced and the value set with a null target.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void scannedCodeJoinsItsWifiAndTheWaitingScreenStartsTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The scanner is set up first, so the frame shown next reaches it; `showFrame` is expected
        // to return true.
        Activity scanner = Robolectric.buildActivity(QrCodeScannerAppActivity.class).setup().get();
        assertTrue(RemoteView.showFrame(CameraFrames.qrCode(SSID + ",secret1")));

        // Exactly one network is configured, with SSID and password each wrapped in double quotes
        // as `WifiConfiguration` stores them.
        List<WifiConfiguration> joined = app.getSystemService(WifiManager.class).getConfiguredNetworks();
        assertEquals(1, joined.size());
        assertEquals("\"" + SSID + "\"", joined.get(0).SSID);
        assertEquals("\"secret1\"", joined.get(0).preSharedKey);
        // The waiting screen's intent is read from the application's shadow, not the scanner's.
        Intent waiting = shadowOf(app).getNextStartedActivity();
        assertEquals(WaitingActivity.class.getName(), waiting.getComponent().getClassName());
        assertTrue(scanner.isFinishing());

        Robolectric.buildActivity(WaitingActivity.class, waiting).setup();
        // `joinRequested` is expected to return the quoted SSID the scan asked to join. Idling
        // then runs the queued main-thread work before the started service is read.
        assertEquals("\"" + SSID + "\"", WifiJoin.joinRequested(app));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ConnectManagerService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanHoleShowsThePreviewBelowTheMask() {
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // the camera preview below the scan screen's mask
        canvas.drawColor(Color.WHITE);
        QrDrawable mask = new QrDrawable(new ColorDrawable(Color.BLUE));
        Path hole = new Path();
        // The hole is the square from 25 to 75 on each axis: (5, 5) lies outside it and (50, 50)
        // inside.
        hole.addRect(25, 25, 75, 75, Path.Direction.CW);
        mask.setSrcPath(hole);
        // Bounds cover the whole 100 by 100 bitmap, so the mask paints everything outside the
        // hole.
        mask.setBounds(0, 0, 100, 100);
        mask.draw(canvas);

        // Outside the hole the blue mask covers the white preview; inside it the white shows
        // through.
        assertEquals(Color.BLUE, screen.getPixel(5, 5));
        assertEquals(Color.WHITE, screen.getPixel(50, 50));
    }
}
