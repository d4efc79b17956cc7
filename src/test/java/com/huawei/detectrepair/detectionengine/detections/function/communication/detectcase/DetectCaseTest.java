/*
 * Checks the communication detection pieces one at a time under Robolectric. DetectCase.get maps
 * each DetectItem to its case class and slot. DetectUtil.handleDetectEvent runs an item, and a
 * case's onCreate then reads that result to list the recoverable keys. ChrSignalCheck parses a
 * signal table written to disk first. WhiteboxCallDrop judges a record put straight into its
 * handler, and CommunicationDetectionClient talks to the service bound through the shadow
 * application.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.huawei.detectrepair.detectionengine.detections.function.communication.CallHandler;
import com.huawei.detectrepair.detectionengine.detections.function.communication.CallRecord;
import com.huawei.detectrepair.detectionengine.detections.function.communication.ChrSignalCheck;
import com.huawei.detectrepair.detectionengine.detections.function.communication.CommunicationDetectionClient;
import com.huawei.detectrepair.detectionengine.detections.function.communication.CommunicationDetectionService;
import com.huawei.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.huawei.detectrepair.detectionengine.detections.function.communication.DetectResult;
import com.huawei.detectrepair.detectionengine.detections.function.communication.WhiteboxCallDrop;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The communication detect cases: which case runs an item, and the run and recovery of a case.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectCaseTest {
    @Test
    public void picksTheCaseOfEachItemWithItsSlot() {
        // get returns null for a null item, so the lookup has no default case.
        assertNull(DetectCase.get(null));
        List<DetectItem> sims = DetectItem.getDetectItemByCategory(DetectItem.DETECT_CATEGORY_SIM);
        // The SIM category must hold exactly two items; the loop then checks that each case
        // carries its own item's slot index.
        assertEquals(2, sims.size());
        for (DetectItem item : sims) {
            DetectCase detectCase = DetectCase.get(item);
            assertTrue(detectCase instanceof SimDetectCase);
            assertEquals(item.getSlotIndex(), detectCase.getSlotIndex());
        }
        List<DetectItem> calls = DetectItem.getDetectItemByCategory(DetectItem.DETECT_CATEGORY_CALL);
        // Order within the call category matters: the first item maps to the LTE call case and the
        // second to the GSM call case, so reordering the items breaks this.
        assertTrue(DetectCase.get(calls.get(0)) instanceof LteCallDetectCase);
        assertTrue(DetectCase.get(calls.get(1)) instanceof GsmCallDetectCase);
        assertTrue(DetectCase.get(DetectItem.getDetectItemByCategory(DetectItem.DETECT_CATEGORY_DATA).get(0))
                instanceof DataDetectCase);
    }

    @Test
    public void airplaneModeFailsItsCheckAndIsRecoverable() {
        Context context = RuntimeEnvironment.getApplication();
        // Utils reads the setting through Settings.System, which a device redirects to Global.
        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        DetectItem item = DetectItem.getDetectItemByCategory(DetectItem.DETECT_CATEGORY_USER_SETTINGS).get(0);

        // The run itself completes (getRunResult true) even though the check failed; the failure
        // sits in the detail bundle, where the default true makes a missing key count as a pass,
        // so only an explicit false passes the assertion.
        DetectResult result = DetectUtil.handleDetectEvent(context, item);
        assertTrue(result.getRunResult());
        assertFalse(result.getDetailResult().getBoolean(DetectResult.KEY_AIRPLANE_MODE_CHECK, true));

        DetectCase detectCase = DetectCase.get(item);
        // onCreate must run before getRecoverableKey, since the case takes its keys from the
        // result it is given.
        detectCase.onCreate(context, result);
        assertTrue(detectCase.getRecoverableKey().contains(DetectResult.KEY_AIRPLANE_MODE_CHECK));
    }

    @Test
    public void emptyDefault4gSlotFailsThePreferredTypeCheck() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = Shadows.shadowOf(context.getSystemService(TelephonyManager.class));
        // Two slots, slot 0 without a card and slot 1 ready; per the test name, the default 4G
        // slot is the empty one.
        telephony.setPhoneCount(2);
        telephony.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        telephony.setSimState(1, TelephonyManager.SIM_STATE_READY);
        DetectItem item = DetectItem.getDetectItemByCategory(DetectItem.DETECT_CATEGORY_PREF_NETTYPE).get(0);

        DetectResult result = DetectUtil.handleDetectEvent(context, item);
        // As above, the default true means only an explicit false satisfies this assertion.
        assertFalse(result.getDetailResult().getBoolean(DetectResult.KEY_PREF_NETTYPE_CHECK, true));
    }

    @Test
    public void cardMostlyOutOfServiceAbnormallyHasNoService() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("chr.db").getPath();
        // Four leading columns plus one time column for each pair of six radio types and five
        // endings, 6 × 5 = 30, for 34 in all, named like TimeGsmSigGrid0 or TimeHdrLevelOther;
        // each defaults to 0, so the single insert only gives the four leading values.
        StringBuilder columns = new StringBuilder("CardIndex, TimeNormalOos, TimeAbnormalOos, TimeScreenOn");
        for (String type : new String[] {"Gsm", "Wcdma", "Tds", "Lte", "Cdma", "Hdr"}) {
            for (String end : new String[] {"SigGrid0", "SigGrid1", "SigGrid2", "SigGrid3", "LevelOther"}) {
                columns.append(", Time").append(type).append(end).append(" default 0");
            }
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("create table SignalTime (" + columns + ")");
        // One row for card 0: normal out-of-service time 0, abnormal out-of-service time 4000 and
        // screen-on time 7200, so abnormal outage is 4000 / 7200, about 56% of screen-on time,
        // with every per-signal time 0.
        db.execSQL("insert into SignalTime (CardIndex, TimeNormalOos, TimeAbnormalOos, TimeScreenOn)"
                + " values (0, 0, 4000, 7200)");
        // The table is written and closed before DbUtil opens the same file by its path.
        db.close();
        DbUtil chrDb = new DbUtil(path);
        assertTrue(chrDb.isOpenDb());

        ChrSignalCheck check = new ChrSignalCheck(1);
        assertTrue(check.parseSignalInfo(chrDb));
        // Card 0, the inserted row, is the one queried, and noService reports it as without
        // service.
        assertTrue(check.noService(0));
    }

    @Test
    public void callDropWhiteboxPassesDaysWithOnlyNormalCalls() throws Exception {
        WhiteboxCallDrop whitebox = new WhiteboxCallDrop();
        // The call records come from the phone's CHR database; this puts a normal call in the handler.
        Field handler = WhiteboxCallDrop.class.getDeclaredField("mCallHandler");
        handler.setAccessible(true);
        // A new MatrixCursor sits before its first row, so moveToFirst below is needed for the
        // CallRecord constructor to see the one row.
        MatrixCursor cursor = new MatrixCursor(new String[] {"CallType", "TimeStamp", "SIM_Index",
            "DisconnectCause", "ErrorType", "CallDuration", "NetworkRAT", "SignalStrength", "SignalQuality"});
        // The row is a CS_MO_CALL with disconnect cause 0, error type 0 and duration 60, the
        // normal call the test needs.
        cursor.addRow(new Object[] {"CS_MO_CALL", "2026121012", 0, 0, 0, 60, "LTE", -90, 10});
        cursor.moveToFirst();
        ((CallHandler) handler.get(whitebox)).getRecords().add(new CallRecord(cursor));
        // getChartData is private too; with one record it yields one entry.
        Method chartData = WhiteboxCallDrop.class.getDeclaredMethod("getChartData");
        chartData.setAccessible(true);

        assertEquals(1, ((List<?>) chartData.invoke(whitebox)).size());
        // With only that normal call on record, the detection status is a pass.
        assertTrue(whitebox.getDetectionStatus());
    }

    @Test
    public void reconnectReplyDoesNotAnswerTheRoamingQuery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setupService creates the service; its binder is registered with the shadow application
        // so the client's bindService connects to it in-process.
        CommunicationDetectionService service = Robolectric.setupService(CommunicationDetectionService.class);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, CommunicationDetectionService.class), service.onBind(null));
        CommunicationDetectionClient client = new CommunicationDetectionClient(context);
        // The reconnect is requested before the binding completes, so it waits for the connection.
        client.reConnectData();
        boolean[] roaming = new boolean[1];
        // The roaming query blocks for its reply, so it runs on its own thread while the test
        // thread drives the main looper.
        Thread query = new Thread(() -> roaming[0] = client.isUserDataRoamingEnabled());
        query.start();
        // Spinning until TIMED_WAITING makes sure the query is issued and waiting with a timeout
        // before the looper is idled, which fixes the order of the two requests.
        while (query.getState() != Thread.State.TIMED_WAITING) {
            Thread.yield();
        }
        // The binding completes: the reconnect and the roaming request go out in that order.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The 10-second bound turns a missing reply into a failed assertion instead of a hang.
        query.join(10000);
        // Off a phone the service finds roaming on; the reconnect reply carries its initial false.
        assertTrue(roaming[0]);
    }
}
