package com.huawei.hwdetectrepair.fielddiagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hwdetectrepair.fielddiagnosis.communication.ConnectManagerService;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.WaitingActivity;
import com.huawei.hwdetectrepair.fielddiagnosis.util.WifiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The QR flow: a scanned "SSID,password" code joins that Wi-Fi, and once joined the waiting
 * screen starts the service the PC tool talks to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QrScanJoinTest.ShadowPhotoMedia.class)
public class QrScanJoinTest {
    private static final int REQUEST_CODE_PHOTO = 4374;
    private static final String SSID = "FieldLab";

    @Before
    public void setUp() throws Exception {
        // A fresh process: the Wi-Fi helper is a process-wide singleton bound to the first context.
        Field instance = WifiUtils.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void scannedCodeJoinsItsWifiAndTheWaitingScreenStartsTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity scanner = Robolectric.buildActivity(QrCodeScannerAppActivity.class).setup().get();
        Uri photo = Uri.parse("content://media/external/images/media/1");
        shadowOf(app.getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(qrPng(SSID + ",secret1")));
        shadowOf(scanner).callOnActivityResult(REQUEST_CODE_PHOTO, Activity.RESULT_OK, new Intent().setData(photo));

        List<WifiConfiguration> joined = app.getSystemService(WifiManager.class).getConfiguredNetworks();
        assertEquals(1, joined.size());
        assertEquals("\"" + SSID + "\"", joined.get(0).SSID);
        assertEquals("\"secret1\"", joined.get(0).preSharedKey);
        Intent waiting = shadowOf(app).getNextStartedActivity();
        assertEquals(WaitingActivity.class.getName(), waiting.getComponent().getClassName());
        assertTrue(scanner.isFinishing());

        Robolectric.buildActivity(WaitingActivity.class, waiting).setup();
        connectTo(app, SSID);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ConnectManagerService.class.getName(), service.getComponent().getClassName());
    }

    private static void connectTo(Application app, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /**
     * Loads a picked photo from its stream, as the platform does; Robolectric's own stand-in
     * answers a blank bitmap.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowPhotoMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private static byte[] qrPng(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
