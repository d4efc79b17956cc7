/*
 * Runs a bound service that turns client calls into HTTPS requests to a fault-check server and
 * passes the server's replies back through callbacks. Each ServerConnector method packs its
 * arguments into a Bundle or an object and posts a message to a handler on a dedicated
 * HandlerThread. serviceHandlerMessageType, handlerNoCallbackMessage and handleMessageOpenSwitch
 * dispatch that message to a request builder, which fills a parameter map, often Base64-encodes
 * parts of it, and calls connectServer. connectServer hands the request to HttpsNetworkConnector
 * and forwards the success JSON, or an error rendered as JSON, to the callback when one was given.
 * A battery receiver and setStartType keep shared state that is folded into some payloads, and
 * onCreate must run before any connector call, because every call posts to mHandler.
 */
package com.huawei.hwdetectrepair.commonlibrary.connection;

import com.huawei.diagnosis.connection.NetError;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallbackOffline;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.ShaUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.AndroidUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileOpenHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.HashMapSerializable;
import com.huawei.hwdetectrepair.commonlibrary.utils.HttpErrorUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.OfflineCacheFileUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.RemoteParams;
import com.huawei.hwdetectrepair.commonlibrary.utils.UrlConfigUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务后台任务类
 *
 */

public class ConnectionService extends Service {
    private static final String TAG = "ConnectionService";

    /**
     * Keys of the HashMap that commitDetectResult puts in msg.obj and that
     * handleMessageSetDetectionResult reads back, so both sides must use these same constants.
     */
    private static final String CALL_BACK = "call_back";

    private static final String COMMIT_RESULT_PARAMS = "result_params";

    /**
     * Message codes for the worker handler. Each ServerConnector method posts one of them, and
     * serviceHandlerMessageType or handleMessageOpenSwitch dispatches on it, so the values must
     * stay distinct.
     */
    private static final int MSG_IS_REMOTE_ENABLE = 1;

    private static final int MSG_SET_SECRET_STAT = 2;

    private static final int MSG_SET_FAULT_CHECK_RESULT = 3;

    private static final int MSG_SET_OPEN_SWITCH_SUCC = 4;

    private static final int MSG_CLOSE_SWITCH_TASK = 5;

    private static final int MSG_UPLOAD_OPEN_LOG_SUCC = 6;

    private static final int MSG_SET_DETECTION_RESULT = 7;

    private static final int MSG_GET_OPEN_SWITCH_TASK_STATUS = 8;

    private static final int MSG_SET_COMMIT_RESULT = 9;

    private static final int MSG_SET_CANCEL_CHECK_RESULT = 10;

    private static final int MSG_QUERY_APP_UPGRADE = 11;

    private static final int MSG_IS_REMOTE_ENABLE_APP_UPGRADE = 12;

    /**
     * Shared by uploadDetectSchedule and uploadDetectScheduleToWeb. The worker tells them apart
     * only by which of schedule or content is non-empty in the Bundle.
     */
    private static final int MSG_UPLOAD_DELETE_SCHEDULE = 13;

    private static final int MSG_CHECK_APP_COMPATIBILITY = 15;

    private static final int MSG_CHECK_APP_STORE = 16;

    private static final int MSG_INQUIRE_SN_TASK = 17;

    private static final int MSG_SET_FAULT_CHECK_CANCEL = 18;

    /**
     * Travels with a RequestData object in msg.obj rather than with a Bundle, and
     * handleMessageOpenSwitch turns it into a request.
     */
    private static final int MSG_CONNECT_LOG_SERVER = 22;

    private static final int MSG_SET_EWP_DEVICE_STATUS = 23;

    private static final int MSG_SET_FAULT_CHECK_CATCH_LOG_STATUS = 19;

    private static final int MSG_SET_FAULT_CHECK_UPLOAD_TYPE = 20;

    /**
     * Posted by jobServiceCommit with the detect type in the Bundle and a ConnectorCallbackOffline
     * in msg.obj, which handleMessageOfflineJobService casts back to that type.
     */
    private static final int MSG_OFFLINE_JOB_SERVICE = 14;

    /**
     * Used only with NotifyServiceHandler, which jobServiceCommit creates for detect type 3.
     */
    private static final int MSG_SMART_NOTIFY_OFFLINE_JOB_SERVICE = 21;

    /**
     * Initial HashMap capacities. They only size the first table, and a map still grows if more
     * entries are put into it.
     */
    private static final int INITIAL_CAPACITY_SIX = 6;

    private static final int INITIAL_CAPACITY_FIVE = 5;

    private static final int INITIAL_CAPACITY_THREE = 3;

    private static final int INITIAL_CATCH_LOG_PARAMS_NUM = 3;

    private static final int INITIAL_FEED_BACK_TYPE_PARAMS_NUM = 2;

    /**
     * A status of -2 makes getContentString leave apkVer out of the content JSON.
     */
    private static final int NO_POP_DIALOG = -2;

    /**
     * Default for missing int extras. For detection_type it means no type was given, and
     * uploadOpenSwitchLogSucc sends it as the result when its map is null.
     */
    private static final int DEFAULT_INT_VALUE = -1;

    private static final int DEFAULT_KEY_STATUS_FAIL = 0;

    /**
     * Only this status value makes getContentString add CPU, RAM, free space and temperature to
     * the content.
     */
    private static final int SECRET_STATUS = 1;

    /**
     * Bundle key for the detect type, read by commitResultInner, commitResultInnerTemp and
     * handleMessageOfflineJobService. A missing key reads as 0.
     */
    private static final String DETECT_TYPE = "detect_type";

    /**
     * Used both as log text and as the NetError message sent to the callback when syncUpload
     * throws SocketTimeoutException.
     */
    private static final String SOCKET_TIMEOUT = "Socket Timeout";

    private static final String EMPTY_STRING = "";

    /**
     * Status string sent to the server when the caller's Bundle has no status entry.
     */
    private static final String DEFAULT_KEY_STATUS = "-1";

    /**
     * In setOpenSwitchSuccInner only result 1 adds a reason. The other result-reporting methods
     * add a reason for result 0 (OFFSET) instead.
     */
    private static final int OPEN_LOG_SWITCH_FAIL = 1;

    private static final String TAG_PHONE = "PHONE";

    private static final String TAG_TABLET = "TABLET";

    /**
     * Values of the tag Bundle entry that decide what commitResultInner puts into the payload:
     * result-file data for notiscomment, user advice for iscomment.
     */
    private static final String TAG_IS_COMMENT = "iscomment";

    private static final String TAG_NOT_IS_COMMENT = "notiscomment";

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Zero. It serves as a default int, as the result value that triggers a reason field, and as
     * the start offset when a byte buffer is turned into a String.
     */
    private static final int OFFSET = 0;

    private static final int DEFAULT_INITIAL_CAPACITY = 16;

    private static final String NOT_SUPPORT_THE_ENCODING_UTF_8 = "not support the encoding : utf-8";

    /**
     * Message that isContinue sends with error code 1 when the country URL check fails.
     */
    private static final String TOAST_ERROR = "cust and site are inconsistent";

    /**
     * mHandlerThread and mHandler are replaced together by resetThread. ServerConnector methods
     * read mHandler at call time, so posts made after a reset go to the new thread.
     */
    private HandlerThread mHandlerThread;

    private Context mContext;

    private Handler mHandler;

    /**
     * The single ServerConnector that onBind returns to every client.
     */
    private Binder mConnector;

    /**
     * Last battery temperature as formatted by DevicesInfoUtils. It stays N/A until the first
     * battery broadcast, is written by the receiver and is read by getContentString on the worker
     * thread.
     */
    private String mResultTemp = "N/A";

    /**
     * Performs the HTTPS calls. onBind replaces it for detection type 3 and resetThread replaces
     * it too, so every sender reads the field fresh each time.
     */
    private HttpsNetworkConnector mNetworkConnector;

    /**
     * Start type set through setStartType. When non-empty it is added as type to the getTaskExtra
     * and getContentString payloads.
     */
    private String mStartType = EMPTY_STRING;

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so this receiver gets the current battery
     * state right after registration and then each later change.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // The platform reports this extra in tenths of a degree Celsius. When the extra is
                // absent, -1 is passed to the formatter.
                int temp = intent.getIntExtra("temperature", -1);
                mResultTemp = DevicesInfoUtils.formatTemperature(temp);
            }
        }
    };

    public ConnectionService() {
    }

    // when the service create add a new thread to handle the message post by activities
    @Override
    public void onCreate() {
        super.onCreate();

        // The application context is used by the request builders. isContinue,
        // queryAppUpgradeInner and checkCompatibleVersionInAppStore treat a null mContext as a
        // special case.
        mContext = getApplicationContext();

        mConnector = new ServerConnector();

        mNetworkConnector = new HttpsNetworkConnector(getApplicationContext());

        // onCreate runs before onBind hands out the connector, so mHandler already exists when any
        // ServerConnector method posts to it.
        initializeThread();

        // Registered here and removed in onDestroy. mResultTemp is updated only while the receiver
        // is registered.
        startBroadCast();
    }

    private void initializeThread() {
        // The null check keeps a second call from starting another thread while the first one
        // exists.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new ServiceHandler(mHandlerThread.getLooper());
        }
    }

    private void exitThread() {
        // Quitting the looper ends the worker thread. Messages still queued on it are discarded,
        // so those requests are never sent and their callbacks never run.
        if (mHandler != null) {
            mHandlerThread.quit();
            mHandler.getLooper().quit();
        }
    }

    // 关闭当前连接并重建工作线程
    private void resetThread() {
        // The old connector is closed and a new one is built below, so the new worker thread does
        // not share the previous connection.
        if (mNetworkConnector != null) {
            mNetworkConnector.closeConnection();
        }

        // Unlike initializeThread, this always builds a new thread and handler. Anything still
        // queued on the old looper is dropped.
        exitThread();
        mNetworkConnector = new HttpsNetworkConnector(getApplicationContext());
        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
        mHandler = new ServiceHandler(mHandlerThread.getLooper());
        Log.i(TAG, "resetThread.");
    }

    /**
     * get message from activities
     *
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "service bind by : " + intent.getPackage());

        // Only detection type 3 swaps in a connector built with the type. Any other value,
        // including -1 when the extra is absent, keeps the current connector.
        int detectType = intent.getIntExtra("detection_type",
            DEFAULT_INT_VALUE);
        Log.d(TAG, "onBind mDetectionType = " + detectType);

        if (detectType == 3) {
            mNetworkConnector = new HttpsNetworkConnector(getApplicationContext(), detectType);
        }

        // The same Binder instance is returned for every bind, so all clients share one worker
        // thread and one connector.
        return mConnector;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The worker is stopped before the receiver is removed. Posts made after this go to a
        // looper that has quit, and Handler.sendMessage then returns false.
        exitThread();
        stopBroadCast();
    }

    /**
     * Class for handling the messages posted by the ServerConnector
     *
     */
    private class ServiceHandler extends Handler {
        /**
         * Bound to the worker thread's looper, so handleMessage and every request builder it
         * reaches run on that thread one at a time, in posting order.
         */
        ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * <Service> handle different type request from activities and return <connectorCallback>
         * datas from server
         *
         * @param msg <messages from activities>
         */
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "message received : " + msg.what);

            // Message.getData creates an empty Bundle when none was set. Request builders
            // therefore see an empty Bundle, and fall back to their defaults, when the caller
            // supplied no data.
            final Bundle data = msg.getData();

            serviceHandlerMessageType(msg, data);
        }
    }

    /**
     * Carries the four arguments of connectLogServer in msg.obj, so that handleMessageOpenSwitch
     * can pass them to connectServer unchanged.
     */
    private static class RequestData {
        String method;
        Map<String, String> params;
        String content;
        ConnectorCallback callback;
        RequestData(String method, Map<String, String> params, String content,
            ConnectorCallback callback) {
            this.method = method;
            this.params = params;
            this.content = content;
            this.callback = callback;
        }
    }

    /**
     * Sends a schedule update to setFaultCheckSchedule. transactionid is always sent, while
     * schedule and content are sent only when non-empty. content is sent as URL-safe Base64 with
     * no padding or line breaks, so the text ab is sent as YWI rather than the standard YWI=.
     */
    private void uploadDetectSchedule(Bundle data, ConnectorCallback callback) {
        if (data != null) {
            String transactionId = data.getString("transactionid", EMPTY_STRING);
            String schedule = data.getString("schedule", EMPTY_STRING);
            String content = data.getString("content", EMPTY_STRING);
            Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_FIVE);
            params.put("transactionid", transactionId);
            if (!TextUtils.isEmpty(schedule)) {
                params.put("schedule", schedule);
            }
            if (!TextUtils.isEmpty(content)) {
                byte[] base64Schedule = Base64.encode(content.getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                String encodedContent = new String(base64Schedule, StandardCharsets.UTF_8);
                params.put("content", encodedContent);
            }
            connectServer("/faultcheck/setFaultCheckSchedule", params, callback);
        }
    }

    /**
     * Asks getTask whether a task exists for the hashed device id. A Bundle without imei sends
     * nothing and never calls back. countryCode arrives already encoded from isRemoteEnable, and
     * extra is left out when no start type is set.
     */
    private void isRemoteServiceEnable(Bundle data, ConnectorCallback callback) {
        if (data != null && data.getString("imei") != null) {
            String encodeImei = encodeImeiByte(data.getString("imei", EMPTY_STRING));
            Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_FIVE);
            String countryCode = data.getString("countryCode", "");

            params.put("imei", encodeImei);
            params.put("countryCode", countryCode);

            String extra = getTaskExtra();
            if (!TextUtils.isEmpty(extra)) {
                params.put("extra", extra);
            }

            connectServer("/faultcheck/getTask", params, callback);
        }
    }

    /**
     * isRemoteServiceEnableAppUpgrade
     * 
     * @param data the data
     * @param callback the callback
     */
    private void isRemoteServiceEnableAppUpgrade(Bundle data, ConnectorCallback callback) {
        // Same getTask request as isRemoteServiceEnable, plus isAppNewVer, which defaults to an
        // empty string. Here countryCode is taken from the caller's Bundle exactly as given.
        if (data != null && data.getString("imei") != null) {
            String encodeImei = encodeImeiByte(data.getString("imei", EMPTY_STRING));
            Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_SIX);
            String isNewApkVersion = data.getString("isAppNewVer", EMPTY_STRING);
            String countryCode = data.getString("countryCode", EMPTY_STRING);

            params.put("imei", encodeImei);
            params.put("isAppNewVer", isNewApkVersion);
            params.put("countryCode", countryCode);

            String extra = getTaskExtra();
            if (!TextUtils.isEmpty(extra)) {
                params.put("extra", extra);
            }

            connectServer("/faultcheck/getTask", params, callback);
        }
    }

    /**
     * 生成extra字段，带上启动类型
     * 
     * @return extra字段
     */
    private String getTaskExtra() {
        Log.i(TAG, "startType = " + mStartType);
        String ret = EMPTY_STRING;
        try {
            // An empty start type yields an empty string, and callers then leave extra out. For
            // start type 1, the JSON {"type":"1"} is 12 bytes and becomes 16 URL-safe Base64
            // characters with no padding.
            if (TextUtils.isEmpty(mStartType)) {
                return EMPTY_STRING;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", mStartType);
            byte[] base64Extra = Base64.encode(jsonObject.toString().getBytes(DEFAULT_CHARSET),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            ret = new String(base64Extra, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, NOT_SUPPORT_THE_ENCODING_UTF_8);
        } catch (JSONException e) {
            Log.e(TAG, "get task extra json error");
        }
        // If a JSON or charset error occurs, ret stays empty, so callers drop extra rather than
        // send a partial value.
        return ret;
    }

    /**
     * encodeImeiByte
     * 
     * @param imei the imei
     * @return String
     */
    private String encodeImeiByte(String imei) {
        // Imei先经过sha256和Base64处理，再进行URL安全的Base64编码
        String encodeImei = ShaUtils.shaBase64(imei);
        // When NullUtil.isNull is true for the hash, it is returned as is. Otherwise it is encoded
        // once more as URL-safe unpadded Base64, and on a charset error the hash without the
        // second encoding is returned.
        if (!NullUtil.isNull(encodeImei)) {
            try {
                byte[] base64imei = Base64.encode(encodeImei.getBytes(DEFAULT_CHARSET),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                encodeImei = new String(base64imei, DEFAULT_CHARSET);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, NOT_SUPPORT_THE_ENCODING_UTF_8);
            }
        }
        return encodeImei;
    }

    /**
     * inquireSnTaskStatus
     *
     * @param bundle the bundle
     * @param callback the callback
     */
    private void inquireSnTaskStatus(Bundle bundle, ConnectorCallback callback) {
        if (bundle == null) {
            Log.e(TAG, "inquireSnTaskStatus bundle is null");
            return;
        }
        // The value from CommonUtils.getPropSn is hashed with encodeImeiByte and sent under the
        // imei key, the same field isRemoteServiceEnable uses. extra is built only when that value
        // is not null.
        String sn = CommonUtils.getPropSn();
        String extra = null;
        if (!NullUtil.isNull(sn)) {
            extra = getTaskExtra();
        }
        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_SIX);
        // getString without a default returns null when the key is missing, and that null is
        // stored in the map as is.
        String isNewApkVersion = bundle.getString("isAppNewVer");
        params.put("imei", encodeImeiByte(sn));
        if (!TextUtils.isEmpty(extra)) {
            params.put("extra", extra);
        }
        params.put("isAppNewVer", isNewApkVersion);
        connectServer("/faultcheck/getTask", params, callback);
    }

    /**
     * reply action of apk got check commands
     *
     * @param bundle <bundle object about this command>
     */
    private void setSecretStatusInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle == null) {
            Log.e(TAG, "setSecretStatusInner bundle is null");
            return;
        }
        AndroidUtils.setAppTrafficStats(mContext);
        String transactionId = bundle.getString("transactionid", EMPTY_STRING);
        int status = bundle.getInt("status", OFFSET);
        // appNewVer is present only when setFaultCheckSecretStatus received an isNew value.
        // Otherwise the content JSON carries an empty string for it.
        String appNewVer = bundle.containsKey("appNewVer")
            ? bundle.getString("appNewVer") : EMPTY_STRING;
        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_SIX);
        params.put("transactionid", transactionId);
        // The int status is sent as its decimal text and also decides which device data
        // getContentString adds. content is left out only when building it failed.
        params.put("status", EMPTY_STRING + status);
        String contentStr = getContentString(status, appNewVer);
        if (contentStr != null) {
            params.put("content", contentStr);
        }

        // Types 1 and 9 report to the secret-status endpoint with the callback, and type 3 reports
        // to the repair endpoint. Type 2 also reports to the secret-status endpoint but with no
        // callback, so its reply is dropped. Any other type, including -1 when missing, sends
        // nothing and never calls back.
        int type = bundle.getInt("type", DEFAULT_INT_VALUE);
        if ((type == 1) || (type == 9)) {
            connectServer("/faultcheck/setFaultCheckSecretStatus", params, callback);
        } else if (type == 3) {
            connectServer("/faultcheck/setRepairStatus", params, callback);
        } else if (type == 2) {
            connectServer("/faultcheck/setFaultCheckSecretStatus", params, null);
        } else {
            Log.i(TAG, "the type is abnormal!");
        }
    }

    /**
     * getContentString
     * 
     * @param status the status
     * @param appNewVer the appNewVer
     * @return String
     */
    private String getContentString(int status, String appNewVer) {
        String contentString = null;
        try {
            JSONObject object = new JSONObject();
            // For status 1 the JSON holds cpu, ram, availableSpace, phoneTemperature, apkVer and
            // appNewVer, plus type when a start type is set. For status -2 it holds only appNewVer
            // and, if set, type. Any other status gets apkVer and appNewVer.
            if (status == SECRET_STATUS) {
                object.put("cpu", DevicesInfoUtils.getCpuUsageRate());
                object.put("ram", DevicesInfoUtils.getAvailableRam(mContext));
                object.put("availableSpace", DevicesInfoUtils.getAvailableRom(mContext));
                object.put("phoneTemperature", mResultTemp);
            }
            if (status != NO_POP_DIALOG) {
                object.put("apkVer", AndroidUtils.getAppVersion());
            }
            if (!TextUtils.isEmpty(mStartType)) {
                object.put("type", mStartType);
            }
            object.put("appNewVer", appNewVer);
            byte[] base64Content = Base64.encode(object.toString().getBytes(DEFAULT_CHARSET),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            // Returns null on a JSON or charset error, which makes setSecretStatusInner leave
            // content out.
            contentString = new String(base64Content, DEFAULT_CHARSET);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException");
        }

        return contentString;
    }

    private void setCatchLogStatusInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle != null) {
            String transactionId = bundle.getString("transactionid", EMPTY_STRING);
            int result = bundle.getInt("result", OFFSET);
            Map<String, String> params = new HashMap<>(INITIAL_CATCH_LOG_PARAMS_NUM);
            params.put("transactionid", transactionId);
            params.put("result", String.valueOf(result));
            // Result 0 also sends reason, and a missing reason reads as 0. For example, result 0
            // with reason 5 sends result=0 and reason=5, while result 1 sends only result.
            if (result == OFFSET) {
                int reason = bundle.getInt("reason");
                params.put("reason", String.valueOf(reason));
                Log.i(TAG, "reqReason : " + reason + " function : "
                    + "/faultcheck/setCatchLogSucc");
            }
            Log.i(TAG, "result : " + result
                + " function : " + "/faultcheck/setCatchLogSucc");
            connectServer("/faultcheck/setCatchLogSucc", params, callback);
        }
    }

    private void setFeedbackLogTypeInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle != null) {
            String transactionId = bundle.getString("transactionid", EMPTY_STRING);
            // Sends the chosen upload type as result, with 0 when the Bundle has no result entry.
            int result = bundle.getInt("result", OFFSET);
            Log.i(TAG, "result: " + result
                    + " function : " + "/faultcheck/setUploadType");
            Map<String, String> params = new HashMap<>(INITIAL_FEED_BACK_TYPE_PARAMS_NUM);
            params.put("transactionid", transactionId);
            params.put("result", String.valueOf(result));
            connectServer("/faultcheck/setUploadType", params, callback);
        }
    }

    /**
     * Reports a repair cancel to setRepairCancelStatus, passing the caller's status string
     * through, or -1 when it is absent.
     */
    private void setCancelStatusInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle != null) {
            String transactionId = bundle.getString("transactionid", EMPTY_STRING);
            String status = bundle.getString("status", DEFAULT_KEY_STATUS);
            Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_FIVE);
            params.put("transactionid", transactionId);
            params.put("status", status);
            connectServer("/faultcheck/setRepairCancelStatus", params, callback);
        }
    }

    private void setOpenSwitchSuccInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle != null) {
            String transactionId = bundle.getString("transactionid", EMPTY_STRING);
            int result = bundle.getInt("result");
            Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_FIVE);
            params.put("transactionid", transactionId);
            params.put("result", String.valueOf(result));
            // Here result 1 (OPEN_LOG_SWITCH_FAIL) is the value that adds reason.
            // setCatchLogStatusInner and uploadOpenSwitchLogSuccInner add it for result 0 instead.
            if (result == OPEN_LOG_SWITCH_FAIL) {
                int reason = bundle.getInt("reason");
                params.put("reason", String.valueOf(reason));
                Log.i(TAG, "reason : " + reason + " function : "
                    + "/faultcheck/setOpenSwitchSucc");
            }
            Log.i(TAG, "result : " + result
                + " function : " + "/faultcheck/setOpenSwitchSucc");
            connectServer("/faultcheck/setOpenSwitchSucc", params, callback);
        }
    }

    /**
     * Only the transaction id is sent. The task status returns through the callback as the
     * server's JSON.
     */
    private void getOpenSwitchTaskStatus(Bundle bundle, ConnectorCallback callback) {
        if (bundle != null) {
            String transactionId = bundle.getString("transactionid", EMPTY_STRING);
            Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_THREE);
            params.put("transactionid", transactionId);
            connectServer("/faultcheck/getOpenSwitchTaskStatus", params, callback);
        }
    }

    private void closeOpenSwitchTaskInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle != null) {
            String transactionId = bundle.getString("transactionid", EMPTY_STRING);

            Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_FIVE);
            params.put("transactionid", transactionId);
            // Every close request carries the fixed reason -3, and callers cannot supply a
            // different one.
            params.put("reason", "-3");
            connectServer("/faultcheck/closeOpenSwitchTask", params, callback);
        }
    }

    private void uploadOpenSwitchLogSuccInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle != null) {
            String fileName = bundle.getString("filename", EMPTY_STRING);
            // If NullUtil.isNull is true for the file name, which defaults to an empty string,
            // nothing is sent and the callback is never called.
            if (NullUtil.isNull(fileName)) {
                return;
            }
            try {
                byte[] base64fileName = Base64.encode(fileName.getBytes(DEFAULT_CHARSET),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                // On a charset error the file name is sent without encoding.
                fileName = new String(base64fileName, DEFAULT_CHARSET);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, NOT_SUPPORT_THE_ENCODING_UTF_8);
            }
            Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_FIVE);
            int result = bundle.getInt("result");
            params.put("result", String.valueOf(result));
            Log.i(TAG, "result : " + result + " function : "
                + "/faultcheck/uploadOpenSwitchLogSucc");
            // Result 0 adds reason. The -1 that uploadOpenSwitchLogSucc uses for a null map adds
            // none.
            if (result == OFFSET) {
                int reason = bundle.getInt("reason");
                params.put("reason", String.valueOf(reason));
                Log.i(TAG, "reason : " + reason + " function : "
                    + "/faultcheck/uploadOpenSwitchLogSucc");
            }
            params.put("transactionid",
                bundle.getString("transactionid", EMPTY_STRING));
            params.put("filename", fileName);

            connectServer("/faultcheck/uploadOpenSwitchLogSucc", params, callback);
        }
    }

    /**
     * Reports a fault-check cancel to setFaultCheckCancelStatus, passing the caller's status
     * string through, or -1 when it is absent.
     */
    private void setFaultCheckCancelInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle != null) {
            String transactionId = bundle.getString("transactionid", EMPTY_STRING);
            String status = bundle.getString("status", DEFAULT_KEY_STATUS);
            Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_FIVE);
            params.put("transactionid", transactionId);
            params.put("status", status);
            connectServer("/faultcheck/setFaultCheckCancelStatus", params, callback);
        }
    }

    /**
     * Sends the caller's status string, or -1 when absent, to setEwpDeviceStatus for the given
     * transaction.
     */
    private void setEwpDeviceStatusInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle != null) {
            String transactionId = bundle.getString("transactionid", EMPTY_STRING);
            String status = bundle.getString("status", DEFAULT_KEY_STATUS);
            Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_FIVE);
            params.put("transactionid", transactionId);
            params.put("status", status);
            connectServer("/faultcheck/setEwpDeviceStatus", params, callback);
        }
    }

    private boolean isContinue(int detectType, ConnectorCallback requestCallback) {
        // Returns true without checking when there is no context or the detect type is neither 0
        // nor 3, so type 2 always proceeds. For types 0 and 3, the request proceeds only if
        // CountryUtils.isSameUrl agrees. Otherwise the callback receives error code 1 with
        // TOAST_ERROR, and the false return stops the caller.
        if (mContext == null) {
            return true;
        }
        if (detectType != 3 && detectType != 0) {
            return true;
        }
        if (CountryUtils.isSameUrl(mContext)) {
            return true;
        }
        if (requestCallback != null) {
            // 告诉页面url错了
            NetError error = new NetError();
            error.setErrorCode(1);
            error.setMsg(TOAST_ERROR);
            requestCallback.onServerResponse(HttpErrorUtil.getErrorForJson(error));
        }
        Log.e(TAG, "cust and site aren't same");
        return false;
    }

    /**
     * commitCheckResultInner
     *
     * @param bundle the bundle
     * @param callback the callback
     */
    private void commitCheckResultInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle == null) {
            Log.e(TAG, "commitResultInnerTemp bundle is null !");
            return;
        }

        // filePath falls back to RemoteParams.RESULT_FILE_PATH when the caller gave none.
        String fileName = bundle.getString("filename", EMPTY_STRING);
        String filePath = bundle.getString("result_filename",
            RemoteParams.RESULT_FILE_PATH);
        /* notice: 维修检测传过来的结果文件内容 */
        String content = FileOpenHelper.readFile(filePath);
        // base64编码文件
        try {
            // The file text is first encoded with Base64.DEFAULT, which keeps padding and inserts
            // line breaks, and is then placed in JSON. The whole JSON is encoded again below in
            // the URL-safe unpadded form.
            byte[] base64content = Base64.encode(content.getBytes(DEFAULT_CHARSET),
                Base64.DEFAULT);
            content = new String(base64content, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, NOT_SUPPORT_THE_ENCODING_UTF_8);
        }

        JSONObject json = new JSONObject();
        try {
            json.put("filename", fileName);
            json.put("result", content);
        } catch (JSONException e) {
            Log.e(TAG, "can not form json");
        }

        // contentJson stays null and the length stays 0 if that encoding fails.
        String contentJson = null;
        long contentJsonLength = 0;
        try {
            byte[] base64contentJson = Base64.encode(json.toString().getBytes(DEFAULT_CHARSET),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            contentJson = new String(base64contentJson, DEFAULT_CHARSET);
            contentJsonLength = base64contentJson.length;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, NOT_SUPPORT_THE_ENCODING_UTF_8);
        }

        // get trafficStats info
        long startTrafficStats = DevicesInfoUtils.getTrafficStats();
        long endTrafficStats = DevicesInfoUtils.getMobileTrafficStats(mContext);
        Log.i(TAG, "get start save trafficStats:" + startTrafficStats
            + ",end trafficStats:" + endTrafficStats
            + ",contentJsonLength:" + contentJsonLength);
        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_SIX);
        params.put("transactionid",
            bundle.getString("transactionid", EMPTY_STRING));
        params.put("result_content", contentJson);
        // The flow value is end minus start plus the encoded payload length, before formatting.
        // For start 1000, end 5000 and a 200-byte payload, 4200 is passed to formetFileSize.
        params.put("totalFlow", DevicesInfoUtils.formetFileSize(
            mContext, endTrafficStats - startTrafficStats + contentJsonLength));
        // type is read without a default, so a missing type reads as 0. Like any value other than
        // 1 or 3, it sends nothing and never calls back.
        int type = bundle.getInt("type");
        if (type == 1) {
            connectServer("/faultcheck/setFaultCheckResult", params, callback);
        } else if (type == 3) {
            connectServer("/faultcheck/setRepairResult", params, callback);
        } else {
            Log.w(TAG, "the type is abnormal!");
        }
    }

    /**
     * commitDetectResultInner
     *
     * @param params the params
     * @param callback the callback
     */
    private void commitDetectResultInner(CommitDetectResultParams params, ConnectorCallback callback) {
        if (params == null) {
            Log.e(TAG, "CommitDetectResultParams is null");
            return;
        }
        int detectType = params.getDetectType();
        // On a country URL mismatch, isContinue has already sent the error to the callback, so
        // this method only returns.
        if (!isContinue(detectType, callback)) {
            return;
        }
        commitDetectResultInnerTemp(convertParamsToJson(params), detectType, callback);
    }

    private JSONObject convertParamsToJson(CommitDetectResultParams params) {
        JSONObject json = new JSONObject();
        if (params == null) {
            Log.e(TAG, "CommitDetectResultParams is null");
            return json;
        }
        // operate 1 stores the file under DetResults with the detection dates, and operate 2
        // stores it under RepairResults with the repair dates. Any other value is logged and only
        // the common fields are kept. The upload file is read in full into the JSON.
        String operate = params.getOperate();
        String result = FileOpenHelper.readFile(params.getUploadFilePath());
        String sn = DeviceInfo.getShaSerialNumber();
        try {
            JSONObject fileJson = new JSONObject();
            fileJson.put("filename", params.getFileName());
            fileJson.put("result", result);

            if ("1".equals(operate)) {
                json.put("DetResults", fileJson);
                json.put("DetectionDate", params.getStartTime());
                json.put("DetCloseDate", params.getCloseTime());
            } else if ("2".equals(operate)) {
                json.put("RepairResults", fileJson);
                json.put("RepairDate", params.getStartTime());
                json.put("RepCloseDate", params.getCloseTime());
            } else {
                Log.e(TAG, "error type");
            }
            json.put("Product", android.os.Build.PRODUCT);
            json.put("Version", DeviceInfo.getSystemVersionEx());
            json.put("type", params.getType());
            json.put("operate", operate);
            json.put("CreateDate", DateUtil.getCurrentDateString());
            json.put("TransactionId", params.getTransId());
            // Sn is added only when a context exists and CountryUtils.isGlobal is false for this
            // detect type. A params type of 2 also adds the fault fields below.
            if (mContext != null && !CountryUtils.isGlobal(mContext, params.getDetectType())) {
                json.put("Sn", sn);
            }
            if ("2".equals(params.getType())) {
                json.put("faultCode", params.getFaultCode());
                json.put("handleType", params.getHandleType());
                json.put("notificationState", params.getNofitifactionState());
            }
        } catch (JSONException e) {
            Log.e(TAG, "can not form json");
        }
        // A JSONException stops filling at the put that failed, so the returned object holds only
        // the fields added before it.
        return json;
    }

    private void commitDetectResultInnerTemp(JSONObject data, int detectType,
            ConnectorCallback requestCallback) {
        String contentJson = encodeContentJsonByte(data);

        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_THREE);
        params.put("result_content", contentJson);
        // Detect type 3 goes to the remind endpoint and every other type goes to
        // setDetectionResult.
        if (detectType == 3) {
            connectServer("/faultcheck/setRemindDetectionResult",
                params, requestCallback);
        } else {
            connectServer("/faultcheck/setDetectionResult",
                params, requestCallback);
        }
    }

    /**
     * commitResultInner
     *
     * @param bundle the bundle
     * @param callback the callback
     */
    private void commitResultInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle == null) {
            Log.e(TAG, "Bundle object data is null.");
            return;
        }
        // A missing detect_type reads as 0, and isContinue does check type 0 against the country
        // URL.
        int detectType = bundle.getInt(DETECT_TYPE);
        if (!isContinue(detectType, callback)) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            String iscomment = bundle.getString("tag", EMPTY_STRING);
            // notiscomment reads the result file named by FILE_PATH and stores it by operate, 1
            // for detection or 2 for repair. iscomment sends only UserAdvice. Any other tag leaves
            // data empty here.
            if (TAG_NOT_IS_COMMENT.equals(iscomment)) {
                String fileName = bundle.getString("filename", EMPTY_STRING);
                String operate = bundle.getString("operate", EMPTY_STRING);
                String fileResultPath = bundle.getString("FILE_PATH");
                String result = FileOpenHelper.readFile(fileResultPath);

                JSONObject fileJson = new JSONObject();
                fileJson.put("filename", fileName);
                fileJson.put("result", result);

                if ("1".equals(operate)) {
                    data.put("DetResults", fileJson);
                } else if ("2".equals(operate)) {
                    data.put("RepairResults", fileJson);
                } else {
                    Log.e(TAG, "error operate");
                }
            } else if (TAG_IS_COMMENT.equals(iscomment)) {
                data.put("UserAdvice", bundle.getString("UserAdvice"));
            } else {
                Log.e(TAG, "error tag");
            }
        } catch (JSONException e) {
            Log.e(TAG, "can not form data 0");
        }
        // Called even when the tag is unknown or a put failed, so the common fields are still
        // sent.
        commitResultInnerTemp(bundle, data, callback);
    }

    private void commitResultInnerTemp(Bundle bundle,
            JSONObject data, ConnectorCallback callback) {
        if (bundle == null) {
            Log.e(TAG, "data is null.");
            return;
        }
        // Unlike commitDetectResultInnerTemp, this always posts to setDetectionResult whatever the
        // detect type. The transaction id is read from the key TransactionId, not the lowercase
        // transactionid that other Bundles use.
        int detectType = bundle.getInt(DETECT_TYPE);
        String TransactionId = bundle.getString("TransactionId", "");
        String sn = EMPTY_STRING;
        // Sn is sent as an empty string, rather than left out, when the context is null or
        // isGlobal is true.
        if (mContext != null && !CountryUtils.isGlobal(mContext, detectType)) {
            sn = DeviceInfo.getShaSerialNumber();
        }
        String type = bundle.getString("type", EMPTY_STRING);
        String operate = bundle.getString("operate", EMPTY_STRING);
        String product = android.os.Build.PRODUCT;
        String version = DeviceInfo.getSystemVersionEx();
        String detectionDate = bundle.getString("DetectionDate", EMPTY_STRING);
        String DetCloseDate = bundle.getString("DetCloseDate", EMPTY_STRING);
        String crate = DateUtil.getCurrentDateString();
        try {
            data.put("TransactionId", TransactionId);
            data.put("Sn", sn);
            data.put("type", type);
            data.put("operate", operate);
            data.put("Product", product);
            data.put("Version", version);
            data.put("CreateDate", crate);
            data.put("DetectionDate", detectionDate);
            data.put("DetCloseDate", DetCloseDate);
        } catch (JSONException e) {
            Log.e(TAG, "can not form data 1");
        }
        String contentJson = encodeContentJsonByte(data);

        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_THREE);
        params.put("result_content", contentJson);

        connectServer("/faultcheck/setDetectionResult", params, callback);
    }

    /**
     * encodeContentJsonByte
     * 
     * @param data the data
     * @return String
     */
    private String encodeContentJsonByte(JSONObject data) {
        // Returns null on a charset error, and callers then put null as result_content.
        String contentJson = null;
        // base64编码数据
        try {
            byte[] base64contentjson = Base64.encode(data.toString().getBytes(DEFAULT_CHARSET),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            contentJson = new String(base64contentjson, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, NOT_SUPPORT_THE_ENCODING_UTF_8);
        }
        return contentJson;
    }

    /**
     * queryAppUpgradeInner
     *
     * @param bundle the bundle
     * @param callback the callback
     */
    private void queryAppUpgradeInner(Bundle bundle, ConnectorCallback callback) {
        if (mContext == null || bundle == null) {
            Log.e(TAG, "mContext or data is null, return");
            return;
        }
        // Builds a request for a single app, with device, language and version data. sn stays
        // empty when CountryUtils.isGlobal is true, and offeringCode is always empty.
        JSONObject data = new JSONObject();
        try {
            JSONArray appList = new JSONArray();
            JSONObject appData = new JSONObject();
            appData.put("appType",
                    bundle.getString("appType", EMPTY_STRING));
            appData.put("keyType",
                bundle.getString("keyType", EMPTY_STRING));
            appData.put("curApkVersion",
                bundle.getString("curApkVersion", EMPTY_STRING));
            appData.put("curApkVersionMark",
                bundle.getString("curApkVersionMark", EMPTY_STRING));
            appList.put(appData);
            String sn = EMPTY_STRING;
            if (!CountryUtils.isGlobal()) {
                sn = DeviceInfo.getShaSerialNumber();
            }
            data.put("sn", sn);
            data.put("langCode", Locale.getDefault().getLanguage());
            data.put("deviceModel",
                android.os.Build.MODEL);
            data.put("emuiVersion",
                CommonUtils.getOriginalEmuiVersionStr());
            data.put("adaptDevice",
                Utils.isPad() ? TAG_TABLET : TAG_PHONE);
            data.put("androidVersion", android.os.Build.VERSION.RELEASE);
            data.put("offeringCode", EMPTY_STRING);
            data.put("apps", appList);
        } catch (JSONException e) {
            Log.e(TAG, "can not form data");
        }
        final String jsonData = data.toString();
        // A non-empty URL from the XML setting replaces the one from assets. The fixed path below
        // has no leading slash, so the separator has to come from the end of the base URL.
        String baseUrl = UrlConfigUtils.getUrlFromAssetsByKey("consumerHuaweiCcpceUrl");
        String urlTwo = Utils.readAppUpgradeServerUrlFromXml();
        if (!urlTwo.isEmpty()) {
            baseUrl = urlTwo;
        }
        final String url = baseUrl + "ccpcmd/services/dispatch/secured/CCPC/EN/ccpc/queryAppUpgradeV2/1";
        connectServerToAppUpgrade(url, jsonData, callback);
    }

    /**
     * Posts the JSON to a full URL rather than to a server function path. On
     * SocketTimeoutException only a log line is written and the callback is not called, unlike
     * connectServer.
     */
    private void connectServerToAppUpgrade(String url, String content, ConnectorCallback callback) {
        try {
            mNetworkConnector.syncUploadAppUpgrade(url, content, new HttpCallBack() {
                @Override
                public void succ(String jsonData) {
                    postCallbackIfNeeded(jsonData, callback);
                }

                @Override
                public void fail(NetError error) {
                    postCallbackIfNeeded(HttpErrorUtil.getErrorForJson(error), callback);
                }
            });
        } catch (SocketTimeoutException exception) {
            Log.e(TAG, SOCKET_TIMEOUT);
        }
    }

    private void checkThirdAppCompatibilityInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle != null) {
            String appInfo = bundle.getString("content", EMPTY_STRING);
            Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_THREE);
            params.put("content", appInfo);
            connectServer("/thirdData/getThirdData", params, callback);
        }
    }

    private void checkCompatibleVersionInAppStore(Bundle bundle, ConnectorCallback callback) {
        if (mContext == null) {
            Log.e(TAG, "mContext is null ,return");
            return;
        }

        // A missing or wrongly typed appData entry gives an empty map. When thirdAppCheckUrl is
        // empty in assets, no request is made and no callback is called.
        HashMapSerializable data = Utils.safeTypeConvert(bundle
            .getSerializable("appData"), HashMapSerializable.class).orElse(null);
        Map<String,String> appInfoMap = new HashMap<>(DEFAULT_INITIAL_CAPACITY);
        if (data != null) {
            appInfoMap = data.getAppParamsMap();
        }
        String thirdAppCheckUrl = UrlConfigUtils.getUrlFromAssetsByKey(
            "thirdAppCheckUrl");
        if (!TextUtils.isEmpty(thirdAppCheckUrl)) {
            mNetworkConnector.queryAppFromStore(thirdAppCheckUrl, appInfoMap, new HttpCallBack() {
                @Override
                public void succ(String jsonData) {
                    postCallbackIfNeeded(jsonData, callback);
                }

                @Override
                public void fail(NetError error) {
                    postCallbackIfNeeded(HttpErrorUtil.getErrorForJson(error), callback);
                }
            });
        }
    }

    /**
     * Delegates with no body content, and the reply handling is the same.
     */
    private void connectServer(String function,
                               Map<String, String> params, final ConnectorCallback callback) {
        connectServer(function, params, null, callback);
    }

    /**
     * A SocketTimeoutException is logged and reported to the callback as an error. A null
     * callback is allowed, and the response is then discarded.
     */
    private void connectServer(String function,
                               Map<String, String> params, String content,
                               final ConnectorCallback callback) {
        try {
            // Both outcomes reach the callback as a String. A failure is turned into JSON by
            // HttpErrorUtil, so callers parse one format either way.
            mNetworkConnector.syncUpload(function, params, content, new HttpCallBack() {
                @Override
                public void succ(String jsonData) {
                    Log.d(TAG, "succ result: " + jsonData);
                    postCallbackIfNeeded(jsonData, callback);
                }

                @Override
                public void fail(NetError error) {
                    postCallbackIfNeeded(HttpErrorUtil.getErrorForJson(error), callback);
                }
            });
        } catch (SocketTimeoutException exception) {
            Log.e(TAG, SOCKET_TIMEOUT);
            NetError error = new NetError();
            error.setMsg(SOCKET_TIMEOUT);
            postCallbackIfNeeded(HttpErrorUtil.getErrorForJson(error), callback);
        }
    }

    private void connectServer(String fileName, String function,
                               Map<String, String> params, final ConnectorCallbackOffline callback) {
        connectServer(fileName, function, params, null, callback);
    }

    /**
     * Works like connectServer but hands the cache file name back with each reply, so the caller
     * can match responses to files. A timeout here is only logged, and the callback is not called.
     */
    private void connectServer(final String fileName, String function, Map<String, String> params,
        String content, final ConnectorCallbackOffline callback) {
        try {
            mNetworkConnector.syncUpload(function, params, content, new HttpCallBack() {
                @Override
                public void succ(String jsonData) {
                    Log.d(TAG, "succ result: " + jsonData);
                    postCallbackIfNeeded(fileName, jsonData, callback);
                }

                @Override
                public void fail(NetError error) {
                    postCallbackIfNeeded(fileName, HttpErrorUtil.getErrorForJson(error), callback);
                }
            });
        } catch (SocketTimeoutException exception) {
            Log.e(TAG, SOCKET_TIMEOUT);
        }
    }

    private void postCallbackIfNeeded(String jsonData,
                                      ConnectorCallback callback) {
        // A null callback is allowed, and the reply is then dropped.
        if (callback != null) {
            callback.onServerResponse(jsonData);
        }
    }

    private void postCallbackIfNeeded(String fileName, String jsonData,
                                      ConnectorCallbackOffline callback) {
        if (callback != null) {
            callback.onServerResponse(fileName, jsonData);
        }
    }

    private void serviceHandlerMessageType(Message msg, Bundle data) {
        ConnectorCallback connectorCallback = null;
        // A non-null obj that is not a ConnectorCallback, such as the HashMap of
        // commitDetectResult or the RequestData of connectLogServer, is first offered to
        // handlerNoCallbackMessage. The message still goes through the switch below, with a null
        // callback.
        if (msg.obj != null) {
            if (msg.obj instanceof ConnectorCallback) {
                connectorCallback = (ConnectorCallback) msg.obj;
            } else {
                handlerNoCallbackMessage(msg);
            }
        }
        // Codes not listed here go to handleMessageOpenSwitch, which logs any code it does not
        // know either, including codes already handled by handlerNoCallbackMessage.
        switch (msg.what) {
            case MSG_IS_REMOTE_ENABLE:
                isRemoteServiceEnable(data, connectorCallback);
                break;
            case MSG_SET_SECRET_STAT:
                setSecretStatusInner(data, connectorCallback);
                break;
            case MSG_SET_FAULT_CHECK_RESULT:
                commitCheckResultInner(data, connectorCallback);
                break;
            case MSG_SET_COMMIT_RESULT:
                commitResultInner(data, connectorCallback);
                break;
            case MSG_SET_CANCEL_CHECK_RESULT:
                setCancelStatusInner(data, connectorCallback);
                break;
            case MSG_QUERY_APP_UPGRADE:
                queryAppUpgradeInner(data, connectorCallback);
                break;
            case MSG_IS_REMOTE_ENABLE_APP_UPGRADE:
                isRemoteServiceEnableAppUpgrade(data, connectorCallback);
                break;
            case MSG_UPLOAD_DELETE_SCHEDULE:
                uploadDetectSchedule(data, connectorCallback);
                break;
            case MSG_CHECK_APP_COMPATIBILITY:
                checkThirdAppCompatibilityInner(data, connectorCallback);
                break;
            default:
                handleMessageOpenSwitch(msg, connectorCallback);
                break;
        }
    }

    private void handlerNoCallbackMessage(Message msg) {
        // Handles the two codes whose obj is not a ConnectorCallback. Any other code is only
        // logged here and is then processed by the main switch.
        switch (msg.what) {
            case MSG_OFFLINE_JOB_SERVICE:
                handleMessageOfflineJobService(msg);
                break;
            case MSG_SET_DETECTION_RESULT:
                handleMessageSetDetectionResult(msg);
                break;
            default:
                Log.w(TAG, "nothing be matched !");
                break;
        }
    }

    private void handleMessageSetDetectionResult(Message msg) {
        // Only a HashMap obj is handled. Entries of the wrong type become null through
        // safeTypeConvert, and a null params is then logged by commitDetectResultInner.
        if (msg.obj instanceof HashMap) {
            HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
            CommitDetectResultParams resultParams = Utils
                .safeTypeConvert(map.get(COMMIT_RESULT_PARAMS),
                    CommitDetectResultParams.class).orElse(null);
            ConnectorCallback callback = Utils.safeTypeConvert(map
                    .get(CALL_BACK),
                ConnectorCallback.class).orElse(null);
            commitDetectResultInner(resultParams, callback);
        }
    }

    private void handleMessageOfflineJobService(Message msg) {
        int detectType;
        try {
            // A Bundle that fails to unparcel falls back to detect type 0, which uses the
            // setDetectionResult endpoint.
            detectType = msg.getData().getInt(DETECT_TYPE);
        } catch (BadParcelableException exception) {
            Log.e(TAG, "The BadParcelable occur");
            detectType = 0;
        }
        File[] scheduleJobCommitDataFileList = OfflineCacheFileUtils.getSortCacheFiles(
                getBaseContext(), detectType);
        // The cast relies on jobServiceCommit having put a ConnectorCallbackOffline in obj. With
        // no cache files or no callback, nothing is sent.
        final ConnectorCallbackOffline callbackOffLine = (ConnectorCallbackOffline) msg.obj;
        if (NullUtil.isNull(scheduleJobCommitDataFileList) || callbackOffLine == null) {
            return;
        }
        for (File scheduleJobCommitDataFile : scheduleJobCommitDataFileList) {
            final String fileName = scheduleJobCommitDataFile.getPath();
            // Files that OfflineCacheFileUtils.isDeletedFileOverdue reports are skipped and not
            // sent.
            if (OfflineCacheFileUtils.isDeletedFileOverdue(fileName)) {
                continue;
            }
            String content = EMPTY_STRING;
            try (FileInputStream fileInputStream = new FileInputStream(fileName)) {
                // available() sizes the buffer and a single read fills it. An empty or unreadable
                // file leaves content empty, and it is still sent, with an empty result_content.
                byte[] buffer = new byte[fileInputStream.available()];
                int count = fileInputStream.read(buffer);
                if (count > 0) {
                    content = new String(buffer, OFFSET, count, DEFAULT_CHARSET);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "sendData abnormal");
            } catch (IOException e) {
                Log.e(TAG, "IO failed");
            }
            Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_THREE);
            content = decodeCacheContent(content);
            params.put("result_content", content);

            String service = "/faultcheck/setDetectionResult";
            if (detectType == 3) {
                service = "/faultcheck/setRemindDetectionResult";
            }
            // Each remaining file becomes its own request, in the order getSortCacheFiles
            // returned, and the callback receives the file path with each reply.
            connectServer(fileName, service, params, callbackOffLine);
        }
    }

    private String decodeCacheContent(String content) {
        // Empty input returns an empty string without decoding.
        if (TextUtils.isEmpty(content)) {
            return EMPTY_STRING;
        }
        try {
            String decodStr = Utils.getBase64DecodeString(content);
            JSONObject object = new JSONObject(decodStr);
            String id = object.optString("TransactionId");
            // Only TransactionId is rewritten, through Utils.getPlainTransactionId. The other
            // fields are kept, and the JSON is Base64-encoded again through Utils.
            object.put("TransactionId", Utils.getPlainTransactionId(id));
            decodStr = object.toString();
            return Utils.getBase64EncodeString(decodStr);
        } catch (JSONException e) {
            Log.e(TAG, "decodeCacheContent: decode id error.");
            return EMPTY_STRING;
        }
    }

    private void handleMessageOpenSwitch(Message msg, ConnectorCallback connectorCallback) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case MSG_SET_OPEN_SWITCH_SUCC:
                setOpenSwitchSuccInner(data, connectorCallback);
                break;
            case MSG_GET_OPEN_SWITCH_TASK_STATUS:
                getOpenSwitchTaskStatus(data, connectorCallback);
                break;
            case MSG_CLOSE_SWITCH_TASK:
                closeOpenSwitchTaskInner(data, connectorCallback);
                break;
            case MSG_UPLOAD_OPEN_LOG_SUCC:
                uploadOpenSwitchLogSuccInner(data, connectorCallback);
                break;
            case MSG_SET_FAULT_CHECK_CATCH_LOG_STATUS:
                setCatchLogStatusInner(data, connectorCallback);
                break;
            case MSG_SET_FAULT_CHECK_UPLOAD_TYPE:
                setFeedbackLogTypeInner(data, connectorCallback);
                break;
            case MSG_INQUIRE_SN_TASK:
                inquireSnTaskStatus(data, connectorCallback);
                break;
            case MSG_CHECK_APP_STORE:
                checkCompatibleVersionInAppStore(data, connectorCallback);
                break;
            case MSG_SET_FAULT_CHECK_CANCEL:
                setFaultCheckCancelInner(data, connectorCallback);
                break;
            case MSG_CONNECT_LOG_SERVER:
                // Only a RequestData obj produces a request. Otherwise the message is dropped with
                // no log and no callback.
                if (msg.obj instanceof RequestData) {
                    RequestData requestData = (RequestData) msg.obj;
                    connectServer(requestData.method, requestData.params,
                        requestData.content, requestData.callback);
                }
                break;
            case MSG_SET_EWP_DEVICE_STATUS:
                setEwpDeviceStatusInner(data, connectorCallback);
                break;
            default:
                Log.w(TAG, "no this message");
                break;
        }
    }

    /**
     * Class for clients to access.
     */
    public class ServerConnector extends Binder {
        public void resetWorkThread() {
            // resetThread runs on the caller's thread. Requests already queued on the old worker
            // are discarded, and their callbacks never run.
            Log.i(TAG, "resetWorkThread");
            resetThread();
        }

        /**
         * <isRemoteEnable> check if the servcie is capable to remote detect
         *
         * @param data 远程查询是否开启时向服务器发送的参数
         * @param callback callback to handle data from server
         */
        public void isRemoteEnable(String data, ConnectorCallback callback) {
            Bundle bundle = new Bundle();
            bundle.putString("imei", data);
            // The country code is encoded here, on the caller's thread, so isRemoteServiceEnable
            // sends it as given. On a charset error the empty array makes countryCode an empty
            // string.
            String countryCode = CountryUtils.getCountryCode(mContext);
            byte[] base64cc = new byte[0];
            try {
                base64cc = Base64.encode(countryCode.getBytes(DEFAULT_CHARSET),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "isRemoteEnable UnsupportedEncodingException");
            }
            countryCode = new String(base64cc, StandardCharsets.UTF_8);
            bundle.putString("countryCode", countryCode);

            // obtainMessage stores the callback in msg.obj, where serviceHandlerMessageType
            // recognises it as a ConnectorCallback.
            Message msg = mHandler.obtainMessage(MSG_IS_REMOTE_ENABLE, callback);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * <commitCheckResult> report check result to server
         *
         * @param transactionId <id for this check task>
         * @param fileName 结果文件名
         * @param fileResultPath 结果文件路径
         * @param type 检测类型（在线检测、远程检测）
         * @param callback <callback> object to handle check result message from server
         */
        public void commitCheckResult(String transactionId, String fileName,
                String fileResultPath, int type, ConnectorCallback callback) {
            Bundle bundle = new Bundle();
            // type decides the endpoint in commitCheckResultInner: 1 for the fault-check result, 3
            // for the repair result.
            bundle.putString("transactionid", transactionId);
            bundle.putString("filename", fileName);
            bundle.putString("result_filename", fileResultPath);
            bundle.putInt("type", type);
            Message msg = mHandler.obtainMessage(MSG_SET_FAULT_CHECK_RESULT, callback);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * <commitCancelResult> commit the cancel status of the check task to server
         *
         * @param TransactionId <id for this check task>
         * @param status <status of this check task>
         * @param callback <callback> object to handle check result message from server
         */
        public void commitCancelResult(String TransactionId, String status,
                                       ConnectorCallback callback) {
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", TransactionId);
            bundle.putString("status", status);

            Message msg = mHandler.obtainMessage(MSG_SET_CANCEL_CHECK_RESULT, callback);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * <setSecretStatus> set the status when apk got instructions about checking
         *
         * @param transactionId <id for the check task>
         * @param secretStatus 密保状态
         * @param type type for the check task
         */
        public void setFaultCheckSecretStatus(String transactionId,
                                              int secretStatus, int type) {
            // Passes null for isNew and for the callback, so appNewVer is sent empty and the
            // server's reply is dropped.
            setFaultCheckSecretStatus(transactionId, secretStatus, type, null, null);
        }

        /**
         * <setSecretStatus> set the status when apk got instructions about checking
         *
         * @param transactionId <id for the check task>
         * @param secretStatus 密保状态
         * @param type type for the check task
         * @param isNew 是否新版本
         * @param callback <callback> callback to handle message
         */
        public void setFaultCheckSecretStatus(String transactionId,
                              int secretStatus, int type, String isNew, ConnectorCallback callback) {

            Bundle bundle = new Bundle();
            bundle.putString("transactionid", transactionId);
            bundle.putInt("status", secretStatus);
            bundle.putInt("type", type);
            // appNewVer is added only when NullUtil.isNull is false for isNew. Otherwise
            // setSecretStatusInner uses an empty string.
            if (!NullUtil.isNull(isNew)) {
                bundle.putString("appNewVer", isNew);
            }
            Message msg = mHandler.obtainMessage(MSG_SET_SECRET_STAT, callback);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * <connectLogServer> 日志sdk连接服务器
         *
         * @param function 消息
         * @param params 参数
         * @param content 内容
         * @param callback 回调
         */
        public void connectLogServer(String function, Map<String, String> params,
            String content, ConnectorCallback callback) {
            // The map and callback travel in msg.obj inside RequestData rather than in a Bundle.
            // On the worker, handlerNoCallbackMessage first logs a warning for this code, and then
            // handleMessageOpenSwitch sends the request.
            RequestData data = new RequestData(function, params, content, callback);
            Message msg = mHandler.obtainMessage(MSG_CONNECT_LOG_SERVER, data);
            mHandler.sendMessage(msg);
        }

        /**
         * <notifyOpenSwitchSucceed> report the result of opening the log switch
         *
         * @param transactionId <id for the check task>
         * @param activeResult the active result
         * @param reason 失败原因
         * @param callback <callback> callback to handle message
         */
        public void notifyOpenSwitchSucceed(String transactionId, int activeResult, int reason,
                ConnectorCallback callback) {
            // reason is always stored, but setOpenSwitchSuccInner sends it only when activeResult
            // is 1.
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", transactionId);
            bundle.putInt("result", activeResult);
            bundle.putInt("reason", reason);
            Message msg = mHandler.obtainMessage(MSG_SET_OPEN_SWITCH_SUCC, callback);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * <creat pic> getOpenSwitchTaskStatus
         *
         * @param transactionId transactionId
         * @param callback callback
         */
        public void getOpenSwitchTaskStatus(String transactionId, ConnectorCallback callback) {
            Message msg = mHandler.obtainMessage(MSG_GET_OPEN_SWITCH_TASK_STATUS, callback);
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", transactionId);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * <creat pic> closeSwitchTask
         *
         * @param transactionId transactionId
         * @param callback callback
         */
        public void closeSwitchTask(String transactionId, ConnectorCallback callback) {
            Message msg = mHandler.obtainMessage(MSG_CLOSE_SWITCH_TASK, callback);
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", transactionId);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * <uploadCatchLogStatus> uploadCatchLogStatus.
         *
         * @param transactionId transactionId
         * @param result result
         * @param reason reason
         * @param callback callback
         */
        public void uploadCatchLogStatus(
            String transactionId,
            int result, int reason, ConnectorCallback callback) {
            // reason is always stored, but setCatchLogStatusInner sends it only when result is 0.
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", transactionId);
            bundle.putInt("result", result);
            bundle.putInt("reason", reason);
            Message msg = mHandler.obtainMessage(MSG_SET_FAULT_CHECK_CATCH_LOG_STATUS, callback);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * <uploadFeedbackLogType> uploadFeedbackLogType.
         * 
         * @param transactionId  id 
         * @param result 选择的上报的类型  1 一健上报 0 选择上报
         * @param callback 回调
         */
        public void uploadFeedbackLogType(String transactionId, int result,
            ConnectorCallback callback) {
            Message msg = mHandler.obtainMessage(MSG_SET_FAULT_CHECK_UPLOAD_TYPE, callback);
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", transactionId);
            bundle.putInt("result", result);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * <uploadOpenSwitchLogSucc> report the result of uploading the log
         *
         * @param transactionId <id for the check task>
         * @param fileName the fileName
         * @param result the result
         * @param callback <callback> callback to handle message
         */
        public void uploadOpenSwitchLogSucc(String transactionId, String fileName,
                Map<String, Integer> result, ConnectorCallback callback) {
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", transactionId);
            bundle.putString("filename", fileName);
            // Without a map, the result is -1 and no reason is stored. With a map, both the result
            // and reason entries are unboxed to int, so each must be present.
            int type = DEFAULT_INT_VALUE;
            if (result != null) {
                type = result.get("result");
                bundle.putInt("reason",
                        result.get("reason"));
            }
            bundle.putInt("result", type);
            Message msg = mHandler.obtainMessage(MSG_UPLOAD_OPEN_LOG_SUCC, callback);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * <commitDetectResult> commit detect result to server
         *
         * @param params 上报检测结果参数
         * @param callback <callback> object to handle check result message from
         *            server
         */
        public void commitDetectResult(CommitDetectResultParams params,
                                       ConnectorCallback callback) {
            // No callback is passed to obtainMessage. The params and callback go in a HashMap in
            // obj, so the worker routes the message through handlerNoCallbackMessage to
            // handleMessageSetDetectionResult.
            Message msg = mHandler.obtainMessage(MSG_SET_DETECTION_RESULT);
            HashMap<String, Object> map = new HashMap<>(INITIAL_CAPACITY_THREE);
            map.put(COMMIT_RESULT_PARAMS, params);
            map.put(CALL_BACK, callback);
            msg.obj = map;
            mHandler.sendMessage(msg);
        }

        public void commitResult(Bundle data,
                                 ConnectorCallback callback) {
            // The caller's Bundle becomes the message data as is. It carries tag, detect_type,
            // type, operate and the other keys that commitResultInner and commitResultInnerTemp
            // read, and missing entries fall back to their defaults there.
            Message msg = mHandler.obtainMessage(MSG_SET_COMMIT_RESULT, callback);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }

        /**
         * <queryAppUpgrade> return new apk's info when apk need upgrade
         * 
         * @param data bundle
         * @param callback callback
         */
        public void queryAppUpgrade(Bundle data, ConnectorCallback callback) {
            // The Bundle supplies appType, keyType, curApkVersion and curApkVersionMark. Missing
            // entries are sent as empty strings.
            Message msg = mHandler.obtainMessage(MSG_QUERY_APP_UPGRADE, callback);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }

        /**
         * isRemoteEnableAppUpgrade.
         * 
         * @param data data
         * @param callback callback
         */
        public void isRemoteEnableAppUpgrade(Bundle data, ConnectorCallback callback) {
            // The Bundle must hold imei, or the worker sends nothing. isAppNewVer and countryCode
            // default to empty strings and are sent without further encoding.
            Message msg = mHandler.obtainMessage(MSG_IS_REMOTE_ENABLE_APP_UPGRADE, callback);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }

        /**
         * 远程检测离线日志定时接口
         * 
         * @param detectType 检测类型
         * @param callback ConnectorCallbackOffline
         */
        public void jobServiceCommit(int detectType, ConnectorCallbackOffline callback) {
            Log.i(TAG, "jobServiceCommit");
            Bundle bundle = new Bundle();
            bundle.putInt(DETECT_TYPE, detectType);
            Message msg = null;
            // Type 3 uses a new NotifyServiceHandler bound to the looper of the calling thread, so
            // those cache files are read and sent on that thread instead of the worker. Other
            // types go to the worker.
            if (detectType == 3) {
                Handler notifyHandler = new NotifyServiceHandler(ConnectionService.this);
                msg = notifyHandler.obtainMessage(MSG_SMART_NOTIFY_OFFLINE_JOB_SERVICE, callback);
                msg.setData(bundle);
                notifyHandler.sendMessage(msg);
            } else {
                msg = mHandler.obtainMessage(MSG_OFFLINE_JOB_SERVICE, callback);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }

        /**
         * uploadDetectSchedule
         *
         * @param transactionId transaction_id
         * @param schedule schedule
         * @param connectorCallback connectorCallback
         */
        public void uploadDetectSchedule(String transactionId, String schedule,
                                         ConnectorCallback connectorCallback) {
            // Sets only schedule, so the worker sends no content field.
            Message msg = mHandler.obtainMessage(MSG_UPLOAD_DELETE_SCHEDULE, connectorCallback);
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", transactionId);
            bundle.putString("schedule", schedule);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * uploadDetectScheduleToWeb
         *
         * @param transactionId transaction_id
         * @param content result of json
         * @param connectorCallback connectorCallback
         */
        public void uploadDetectScheduleToWeb(String transactionId, String content,
                                         ConnectorCallback connectorCallback) {
            // Sets only content, which the worker Base64-encodes. No schedule field is sent.
            Message msg = mHandler.obtainMessage(MSG_UPLOAD_DELETE_SCHEDULE, connectorCallback);
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", transactionId);
            bundle.putString("content", content);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        public void checkThirdAppCompatibility(Bundle bundle, ConnectorCallback callback) {
            // The content entry of the caller's Bundle is sent unchanged to getThirdData, or as an
            // empty string when it is missing.
            Message msg = mHandler.obtainMessage(MSG_CHECK_APP_COMPATIBILITY, callback);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        public void checkAppStore(Bundle bundle, ConnectorCallback callback) {
            // The Bundle must carry appData as a HashMapSerializable for any app parameters to be
            // sent. Otherwise the store query goes out with an empty map.
            Message msg = mHandler.obtainMessage(MSG_CHECK_APP_STORE, callback);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * 远程检测查询记时任务
         *
         * @param isNewApkVersion isNewApkVersion
         * @param connectorCallback 回调
         */
        public void inquireSnTask(String isNewApkVersion, ConnectorCallback connectorCallback) {
            // Only isAppNewVer comes from the caller. The device value and extra are collected on
            // the worker by inquireSnTaskStatus.
            Message msg = mHandler.obtainMessage(MSG_INQUIRE_SN_TASK, connectorCallback);
            Bundle bundle = new Bundle();
            bundle.putString("isAppNewVer", isNewApkVersion);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        // fault check cancel function
        public void setFaultCheckCancel(String transactionId, String status,
                ConnectorCallback callback) {
            // The status string is sent unchanged, or -1 when null would make the Bundle entry
            // absent is not the case, so a null status is sent as null.
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", transactionId);
            bundle.putString("status", status);
            Message msg = mHandler.obtainMessage(MSG_SET_FAULT_CHECK_CANCEL, callback);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * <setEwpDeviceStatus> set the ewp device status of the check task
         *
         * @param transactionId <id for the check task>
         * @param status <status of this check task>
         * @param callback <callback> callback to handle message
         */
        public void setEwpDeviceStatus(String transactionId, String status,
                                       ConnectorCallback callback) {
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", transactionId);
            bundle.putString("status", status);

            Message msg = mHandler.obtainMessage(MSG_SET_EWP_DEVICE_STATUS, callback);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * setStartType
         * @param startType startType
         */
        public void setStartType(String startType) {
            // Requests built on the worker after this write use the new value, including requests
            // that were queued before it but had not yet run.
            Log.i(TAG, "setStartType:" + startType);
            mStartType = startType;
        }
    }

    private void startBroadCast() {
        // Registered from onCreate and removed in onDestroy, so the temperature in mResultTemp
        // follows the battery only while the service exists.
        if (mBroadcastReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(mBroadcastReceiver, intentFilter);
        } else {
            Log.w(TAG, "registerReceiver BroadcastReceiver is null");
        }
    }

    private void stopBroadCast() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        } else {
            Log.w(TAG, "unregisterReceiver BroadcastReceiver is null");
        }
    }

    /**
     * NotifyServiceHandler
     * 
     */
    private static class NotifyServiceHandler extends Handler {
        /**
         * Held weakly so that a queued message does not keep the service reachable. If the service
         * has been collected, the message is dropped.
         */
        private WeakReference<ConnectionService> mConnectionService;

        /**
         * Uses the Handler no-argument constructor, so it runs on the looper of the thread that
         * creates it, and that thread must have one.
         */
        NotifyServiceHandler(ConnectionService service) {
            mConnectionService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "NotifyServiceHandler message received : " + msg.what);
            ConnectionService connectionService = mConnectionService.get();
            if (connectionService == null) {
                return;
            }
            // Only the offline-job code is acted on. Any other code is only logged.
            if (msg.what == MSG_SMART_NOTIFY_OFFLINE_JOB_SERVICE) {
                // MSG_OFFLINE_JOB_SERVICE不带connectorCallback，这里单独处理
                connectionService.handleMessageOfflineJobService(msg);
            }
        }
    }
}
