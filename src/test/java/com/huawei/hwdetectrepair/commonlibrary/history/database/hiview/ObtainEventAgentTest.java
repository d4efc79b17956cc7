/*
 * Installs the log agent's provider into the test application, inserts rows through the content
 * resolver at `ObtainEvent`'s flow URI, and reads them back through `ObtainEvent` and
 * `ObtainWifi`. Each row holds an event id, a compact timestamp and an extra string. Queries
 * filter by id and by a start time in dashed form. Times come back in that dashed form.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi.ObtainWifi;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi.WifiRecord;
import com.huawei.hwdetectrepair.start.LogAgentHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The fault events the log agent recorded reach the app through its event flow provider, as
 * ObtainEvent asks it in normal mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ObtainEventAgentTest {
    @Test
    public void eventsAfterTheStartTimeAreRead() {
        Application app = RuntimeEnvironment.getApplication();
        // `install` comes before any insert or query, so the resolver has a provider for the flow
        // URI. `isCheckEventDb` is then expected to report the store as usable.
        LogAgentHost.install(app);
        assertTrue(ObtainEvent.isCheckEventDb(app));
        // Three rows: one of the asked id before the start time, one after it, and one of another
        // id at the later time. Only the second should come back.
        insert(app, 901003001, "20261201080000", "old");
        insert(app, 901003001, "20261210093000", "cut");
        insert(app, 902000001, "20261210093000", "other");

        List<Event> events = ObtainEvent.getEventList(app, 901003001, "2026-12-05 00:00:00");

        assertEquals(1, events.size());
        // The compact stored time is returned with dashes, colons and a space.
        assertEquals("2026-12-10 09:30:00", events.get(0).getOccurrenceTime());
    }

    @Test
    public void wifiRecordWithoutRssiDurationsKeepsItsCounts() {
        Application app = RuntimeEnvironment.getApplication();
        LogAgentHost.install(app);
        // The extra JSON holds the SSID and connection counts but no RSSI duration fields.
        insert(app, HiViewUtil.WIFI_INDEX, "20261210093000",
            "{\"AP_INFO\":{\"SSID\":\"HomeNet\"},\"CONNECTEDCNT\":45,\"CONNECTTOTALCNT\":50}");

        List<Event> events = ObtainEvent.getEventList(app, HiViewUtil.WIFI_INDEX, "2026-12-05 00:00:00");
        // Records are grouped by SSID; the first record for this network is taken.
        WifiRecord record = ObtainWifi.getWifiRecord(app, Collections.singletonMap(HiViewUtil.WIFI_INDEX, events))
            .get("HomeNet").get(0);

        // The counts are checked in the record's `toString`, which is also the failure message.
        assertTrue(record.toString(), record.toString().contains("mConnectedCnt=45, mConnectTotalCnt=50"));
    }

    /**
     * Inserts one row with the three columns the provider is queried by.
     */
    private static void insert(Application app, int eventId, String time, String extra) {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("occurrence_time", time);
        values.put("extra", extra);
        app.getContentResolver().insert(ObtainEvent.EVENT_INFO_FLOW_URI, values);
    }
}
