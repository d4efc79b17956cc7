package com.huawei.hwdetectrepair.smartnotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.huawei.hwdetectrepair.commonlibrary.connection.SmartNotifyOfflineUploadService;
import com.huawei.hwdetectrepair.smartnotify.service.SmartNotifyService;
import com.huawei.phoneservice.SmartProvider;
import com.huawei.phoneservice.connection.PushNotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Smart-notify broadcasts, sent as Android would, through SmartNotifyService to the service app.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartNotifyBroadcastTest {
    private static final String SERVICE_APP = "com.huawei.phoneservice";
    private static final String USB_LIQUID = "huawei.intent.action.USB_LIQUID";

    private Application mApp;
    private ServiceController<SmartNotifyService> mService;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = SERVICE_APP;
        appInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "smart_provider";
        provider.name = SmartProvider.class.getName();
        provider.packageName = SERVICE_APP;
        provider.applicationInfo = appInfo;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = SERVICE_APP;
        packageInfo.applicationInfo = appInfo;
        packageInfo.providers = new ProviderInfo[] {provider};
        shadowOf(mApp.getPackageManager()).installPackage(packageInfo);
        Robolectric.setupContentProvider(SmartProvider.class, "smart_provider");
        SmartProvider.clear();
        PushNotificationService.getNotices().clear();
        Intent bind = new Intent(SERVICE_APP + ".connection.PushNotificationService").setPackage(SERVICE_APP);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(SERVICE_APP, PushNotificationService.class.getName()),
                Robolectric.setupService(PushNotificationService.class).onBind(bind));
    }

    @After
    public void tearDown() {
        if (mService != null) {
            mService.destroy();
        }
    }

    @Test
    public void usbLiquidBroadcastLeadsToTheNoticeItsRuleNamesAndCachesTheResultOffline() {
        SmartProvider.setState("smartremind", "RemindState", "1");
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SmartNotifyService service = runBroadcast(new Intent(USB_LIQUID).putExtra("MSG_USBLIQUID_TYPE", "1"));
        List<Object> notice = awaitNotice();
        assertEquals(mApp.getString(R.string.smfault_820001047), notice.get(0));
        assertEquals(mApp.getString(R.string.smadvice_520001047), notice.get(1));
        assertEquals("820001047", notice.get(2));
        settle();
        boolean isUploadScheduled = false;
        for (JobInfo job : service.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            isUploadScheduled |= SmartNotifyOfflineUploadService.class.getName()
                    .equals(job.getService().getClassName());
        }
        assertTrue(isUploadScheduled);
    }

    @Test
    public void consentOffSendsNothing() {
        SmartProvider.setState("smartremind", "RemindState", "0");
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        runBroadcast(new Intent(USB_LIQUID).putExtra("MSG_USBLIQUID_TYPE", "1"));
        settle();
        assertTrue(PushNotificationService.getNotices().isEmpty());
    }

    @Test
    public void micBlockBroadcastRunsTheDetectionItsRuleNames() {
        SmartProvider.setState("smartremind", "RemindState", "1");
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        runBroadcast(new Intent("huawei.intent.action.MIC_BLOCK"));
        settle();
        assertNotNull(mApp.getSharedPreferences("last_detect_time", Context.MODE_PRIVATE)
                .getString("804003008", null));
    }

    /**
     * Delivers the broadcast to the manifest receivers, then starts the service they asked for.
     */
    private SmartNotifyService runBroadcast(Intent broadcast) {
        mApp.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(SmartNotifyService.class.getName(), start.getComponent().getClassName());
        mService = Robolectric.buildService(SmartNotifyService.class, start).create().startCommand(0, 1);
        return mService.get();
    }

    private List<Object> awaitNotice() {
        for (int i = 0; i < 200 && PushNotificationService.getNotices().isEmpty(); i++) {
            idleFor(50);
        }
        assertEquals(1, PushNotificationService.getNotices().size());
        return PushNotificationService.getNotices().get(0);
    }

    /**
     * The service and its helpers work on their own threads; the main looper gets their callbacks.
     */
    private void settle() {
        for (int i = 0; i < 40; i++) {
            idleFor(50);
        }
    }

    private static void idleFor(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
