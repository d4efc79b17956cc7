package com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.huawei.detectrepair.detectionengine.detections.function.communication.DetectResult;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Detect case of mobile data: the data switch, the data card slot and the APN in use, read from
 * the telephony APN provider. Its APN helpers also serve the data and APN tasks.
 */
public class DataDetectCase extends DetectCase {
    private static final String TAG = "DataDetectCase";

    /**
     * APN table of the telephony provider. The path segments below, each followed by a sub id,
     * select the preferred APN, all APNs of a subscription, or the restore action.
     */
    private static final Uri APN_URI = Uri.parse("content://telephony/carriers");

    private static final String PREFER_APN_PATH = "preferapn/subId/";

    private static final String SUB_ID_PATH = "subId/";

    private static final String RESTORE_PATH = "restore/subId/";

    private static final String COLUMN_APN = "apn";

    /**
     * Operator defaults are the rows with current = 1 and edited = 0.
     */
    private static final String DEFAULT_APN_SELECTION = "current = ? AND edited = ?";

    private static final String[] DEFAULT_APN_ARGS = {"1", "0"};

    private static final String WAP = "wap";

    @Override
    public boolean detect(Looper looper) {
        // Without the telephony service nothing is recorded and detect reports false.
        Object service = mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        if (!(service instanceof TelephonyManager)) {
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager) service;
        putDetectResult(DetectResult.KEY_DATA_SWITCH_CHECK, telephonyManager.isDataEnabled());
        int subId = DetectUtil.getDefaultDataSubId(mCtx);
        // An invalid sub id maps to INVALID_SIM_SLOT_INDEX. The slot check then fails without
        // reading the SIM state.
        int slotId = SubscriptionManager.getSlotIndex(subId);
        putDetectResult(DetectResult.KEY_DATA_SLOT_CHECK, slotId != SubscriptionManager.INVALID_SIM_SLOT_INDEX
                && telephonyManager.getSimState(slotId) == TelephonyManager.SIM_STATE_READY);
        String apn = getSelectedApn(mCtx);
        // Passes only when an APN is selected and it is among the defaults of the data
        // subscription. A failed query gives an empty list and therefore a failed check.
        putDetectResult(DetectResult.KEY_APN_SETTINGS_CHECK, apn != null && getDefaultApnList(mCtx, subId).contains(apn));
        return true;
    }

    /**
     * Whether the APN in use is a WAP APN or one the user added (not among the defaults).
     *
     * @param context context
     * @return true for a WAP or user-added APN
     */
    public static boolean isWapOrNewApn(Context context) {
        // A new instance is enough here, since the queries use the given context, not mCtx.
        DataDetectCase dataDetectCase = new DataDetectCase();
        String apn = dataDetectCase.getSelectedApn(context);
        if (apn == null) {
            return false;
        }
        // The English locale keeps the lower-casing independent of the device language.
        if (apn.toLowerCase(Locale.ENGLISH).contains(WAP)) {
            return true;
        }
        return !dataDetectCase.getDefaultApnList(context, DetectUtil.getDefaultDataSubId(context)).contains(apn);
    }

    /**
     * Network info of a network, null when the system has none.
     *
     * @param cm connectivity manager
     * @param network network
     * @return its info or null
     */
    public static NetworkInfo getNetworkInfo(ConnectivityManager cm, Network network) {
        if (cm == null || network == null) {
            return null;
        }
        return cm.getNetworkInfo(network);
    }

    /**
     * The APN in use on the default data subscription.
     *
     * @param context context
     * @return its apn name, null when none is selected
     */
    public String getSelectedApn(Context context) {
        int subId = DetectUtil.getDefaultDataSubId(context);
        List<String> apns = queryApns(context, Uri.withAppendedPath(APN_URI, PREFER_APN_PATH + subId), null, null);
        // Only the first row of the preferred-APN query is used.
        return apns.isEmpty() ? null : apns.get(0);
    }

    /**
     * The operator's own APNs (not edited by the user) of a subscription.
     *
     * @param context context
     * @param subId subscription id
     * @return apn names, never null
     */
    public List<String> getDefaultApnList(Context context, int subId) {
        return queryApns(context, Uri.withAppendedPath(APN_URI, SUB_ID_PATH + subId),
                DEFAULT_APN_SELECTION, DEFAULT_APN_ARGS);
    }

    /**
     * Restores the operator's default APNs of a subscription.
     *
     * @param subId subscription id
     */
    public void restoreDefaultApn(int subId) {
        // Falls back to the application context when onCreate has not set mCtx.
        Context context = mCtx != null ? mCtx : BaseApplication.getAppContext();
        try {
            // The restore is triggered by a delete on the restore path. Failures are only logged.
            context.getContentResolver().delete(Uri.withAppendedPath(APN_URI, RESTORE_PATH + subId), null, null);
        } catch (SecurityException | IllegalArgumentException | SQLException e) {
            Log.e(TAG, "restore default apn failed");
        }
    }

    private List<String> queryApns(Context context, Uri uri, String selection, String[] args) {
        List<String> apns = new ArrayList<>();
        if (context == null) {
            return apns;
        }
        ContentResolver resolver = context.getContentResolver();
        // The cursor is closed by try-with-resources. A null cursor gives an empty list, and a
        // query error keeps the rows read before it.
        try (Cursor cursor = resolver.query(uri, new String[]{COLUMN_APN}, selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                apns.add(cursor.getString(0));
            }
        } catch (SecurityException | IllegalArgumentException | SQLException e) {
            Log.e(TAG, "query apn failed");
        }
        return apns;
    }
}
