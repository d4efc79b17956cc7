/*
 * Stand-in for the service app's PushNotificationService (com.huawei.phoneservice), which draws the
 * smart-notify notices. It keeps every notice it receives so the start and the tests can read them.
 */
package com.huawei.phoneservice.connection;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.connection.IPushNotificationConnector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Receives smart notifications over IPushNotificationConnector.
 */
public class PushNotificationService extends Service {
    private static final String TAG = "PushNotificationService";
    private static final List<List<Object>> NOTICES = Collections.synchronizedList(new ArrayList<>());

    private final IPushNotificationConnector.Stub mBinder = new IPushNotificationConnector.Stub() {
        @Override
        public void pushSmartNotification(String title, String content, String faultId, String detectionId,
                List<String> repairIds, String transId, String handleType, String extraJson) {
            Log.i(TAG, "notice " + faultId + ": " + title);
            NOTICES.add(Arrays.asList(title, content, faultId, detectionId, repairIds, transId, handleType,
                    extraJson));
        }
    };

    /**
     * Notices received so far, each as the eight arguments of pushSmartNotification.
     *
     * @return the live list
     */
    public static List<List<Object>> getNotices() {
        return NOTICES;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
