/*
 * Drives the app's screens under Robolectric. Each test builds an activity, clicks a view, menu
 * item or dialog button, drains the main looper, and then checks the next started activity or a
 * view's state. One screen hands off to the next through the intent the shadow recorded, and that
 * intent is passed to the next `buildActivity`. Wi-Fi and network state are set on the
 * application's shadow `WifiManager` and `ConnectivityManager`. Tests that wait on work from
 * another thread poll in rounds of sleep and idle, bounded by the two wait constants.
 */
package com.huawei.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.permission.PermissionActivity;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PrivacySpUtils;
import com.huawei.hwdetectrepair.remotediagnosis.ui.AboutPolicyActivity;
import com.huawei.hwdetectrepair.remotediagnosis.proxy.activity.InquireSnActivityAppStoreProxy;
import com.huawei.hwdetectrepair.remotediagnosis.ui.InquireSnActivity;
import com.huawei.hwdetectrepair.start.WifiJoin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The settings menu entry opens the settings list, the lock screen detection passes its consent dialog and
 * its start button opens the service Wi-Fi list, which lists the service networks in range and connects; the SN task
 * page then says it waits for the phone's task.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndLockDetectionTest {
    /**
     * Bounds the polling loops: 50 rounds of 100 ms give about 5 seconds. After that the test goes
     * on to its asserts, which fail if the awaited state never came.
     */
    private static final int WAIT_ROUNDS = 50;
    private static final int WAIT_MILLIS = 100;

    @Before
    public void setUp() throws Exception {
        // A fresh install: the permission store is a process-wide singleton holding the preferences of the
        // first context, with the answers earlier tests gave.
        Field instance = PermissionUtils.class.getDeclaredField("sInstance");
        // The field is private, so access must be forced before it can be written. The target is
        // null because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void settingsMenuOpensSettingsAndItsEntries() {
        // `setup()` moves the activity through its lifecycle to visible, so its options menu
        // exists before an item is clicked.
        Activity main = Robolectric.buildActivity(IntelligentDetectionActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.main_settings);
        // `getNextStartedActivity` pops the intent the click started. If nothing started it
        // returns null, and the next line then fails with a `NullPointerException` rather than an
        // assertion.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // The intent from the menu is passed on, so the settings screen is built with what the
        // main screen put in it.
        Activity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ListView list = activity.findViewById(R.id.settings_list);
        // Position 0 of the settings list is expected to open the policy screen. Reordering the
        // list's entries would change which screen this click starts.
        shadowOf(list).performItemClick(0);
        assertEquals(AboutPolicyActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockDetectionStartOpensTheWlanList() {
        Activity activity = Robolectric.buildActivity(LockDetectionActivity.class).setup().get();
        // the consent dialog: its first page goes on, its second agrees
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Idling runs the work the first click posted, so the next `getLatestDialog` call finds
        // the dialog's second page.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Agreement is read back from the stored privacy preference, not from the dialog. This
        // checks that the second click persisted it.
        assertTrue(new PrivacySpUtils(activity).isAgree());
        View start = activity.findViewById(R.id.id_start);
        start.performClick();
        assertEquals(AvailableWlanActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wlanListShowsTheServiceNetworksInRangeAndConnectsToOne() throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // The three scan results share security flags, signal and frequency, so only the name
        // tells them apart. The list is expected to keep the first and third and drop the middle
        // one, which gives the count of 2 below.
        shadowOf(wifi).setScanResults(Arrays.asList(
            ShadowScanResult.newInstance("HuaweiService", "02:00:00:00:00:10", "[ESS]", -50, 2412),
            ShadowScanResult.newInstance("Home", "02:00:00:00:00:11", "[ESS]", -50, 2412),
            ShadowScanResult.newInstance("Huawei-Service", "02:00:00:00:00:12", "[ESS]", -50, 2412)));
        // Building the list screen starts the permission screen for location. That intent is
        // popped from the shadow and built, so the user's answer can be given.
        Activity list = Robolectric.buildActivity(AvailableWlanActivity.class).setup().get();
        // the location request: the user allows it
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // `button1` is the dialog's positive button, the allow answer.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent scanned = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The loop waits until someone has registered a receiver for the scan-results action,
        // which comes after the permission answer. It stops after 50 rounds even if nothing
        // registered.
        for (int i = 0; i < WAIT_ROUNDS && !shadowOf(app).hasReceiverForIntent(scanned); i++) {
            // the permission callback comes on its own thread and then scans on the main thread
            Thread.sleep(WAIT_MILLIS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The broadcast is sent with a receiver permission, so only receivers holding it get it.
        // It is sent even if the wait above timed out, and then the count assert fails.
        app.sendBroadcast(scanned, "com.huawei.hwdetectrepair.ACTIVITY_ACCESS");
        shadowOf(Looper.getMainLooper()).idle();
        ListView networks = list.findViewById(R.id.available_wlan_list);
        assertEquals(2, networks.getAdapter().getCount());

        // Position 1 of the filtered list is the third scan result, because the middle network was
        // dropped. The started intent carries that `ScanResult` under `wlan_name`.
        shadowOf(networks).performItemClick(1);
        Intent connect = shadowOf(list).getNextStartedActivity();
        assertEquals("Huawei-Service", ((ScanResult) connect.getParcelableExtra("wlan_name")).SSID);
        Activity connection = Robolectric.buildActivity(WlanConnectionActivity.class, connect).setup().get();
        connection.findViewById(R.id.wlan_connect_button).performClick();
        // `WifiConfiguration` stores SSIDs wrapped in double quotes. The id of the last enabled
        // network is looked up among the shadow's saved configurations.
        assertEquals("\"Huawei-Service\"",
            shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).SSID);
        // the system joins it: the connection info names it, then the network-state broadcast
        WifiJoin.joinRequested(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the join is reported, the connection screen is expected to move on to the SN task
        // page.
        assertEquals(InquireSnActivity.class.getName(),
            shadowOf(connection).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wlanConnectionWaitsForTheChosenNetworkWhenThePhoneIsOnAnother() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Puts the phone on the non-service network first, so the sticky broadcast below reports a
        // connection to a network other than the chosen one.
        WifiJoin.join(app, "Home", 0);
        // the system's network-state broadcast is sticky: the screen's receiver gets the last one when registered
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
            WifiManager.EXTRA_NETWORK_INFO, app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()));
        Intent connect = new Intent().putExtra("wlan_name",
            ShadowScanResult.newInstance("Huawei-Service", "02:00:00:00:00:12", "[ESS]", -50, 2412));
        Activity connection = Robolectric.buildActivity(WlanConnectionActivity.class, connect).setup().get();
        connection.findViewById(R.id.wlan_connect_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null result shows the screen kept waiting: a broadcast naming another network is
        // expected not to advance it.
        assertNull(shadowOf(connection).getNextStartedActivity());
    }

    @Test
    public void wlanSwitchTurnedOnShowsTheList() throws InterruptedException {
        // Wi-Fi starts switched off, so after the permission answer the list screen is expected to
        // hide its network list.
        RuntimeEnvironment.getApplication().getSystemService(WifiManager.class).setWifiEnabled(false);
        Activity list = Robolectric.buildActivity(AvailableWlanActivity.class).setup().get();
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        View networks = list.findViewById(R.id.available_wlan_list);
        // Polls until the list is `GONE`, which shows the screen has reacted to Wi-Fi being off.
        // It waits at most about 5 seconds.
        for (int i = 0; i < WAIT_ROUNDS && networks.getVisibility() != View.GONE; i++) {
            Thread.sleep(WAIT_MILLIS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Turning the switch on is expected to show the list again at once, without a further
        // idle.
        list.findViewById(R.id.switch_btn).performClick();
        assertEquals(View.VISIBLE, networks.getVisibility());
    }

    @Test
    public void snTaskPageSaysItIsWaitingForTheTask() {
        // no network: the page starts no query; the waiting view has its words for while the queries run
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
            .setActiveNetworkInfo(null);
        // The app store proxy of the SN page is built. With no active network, its progress text
        // is expected to still hold the waiting words.
        Activity page = Robolectric.buildActivity(InquireSnActivityAppStoreProxy.class).setup().get();
        TextView waiting = page.findViewById(R.id.progress_text);
        assertEquals(page.getString(R.string.sn_waiting_task), waiting.getText().toString());
    }
}
