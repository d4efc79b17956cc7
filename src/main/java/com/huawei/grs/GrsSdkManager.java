/*
 * Resolves service URLs for the configured parameters, either one URL per service and key or the
 * whole key-to-URL map of a service, and answers through callbacks or, in getUrl and getUrls, by
 * blocking a worker thread. A lookup first reads the preference-cached result and uses it while
 * its stored expiry time lies ahead. Otherwise it starts a server request and posts a delayed
 * timeout message to a main-looper handler. Whichever side acts first, the server response or the
 * timeout, reads the cache again without the expiry check, falls back to the local configuration,
 * and reports success or failure. The response side removes the pending timeout message, and the
 * timeout side marks the event status in GrsTimeOutManager, so that a late response only refreshes
 * the cache. The service name, key and callback fields are shared by all calls, so each query
 * overwrites those of the previous one.
 */
package com.huawei.grs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.grs.config.manager.GrsServerConfigMgr;
import com.huawei.grs.context.GrsContext;
import com.huawei.grs.logic.GrsLoacalQueryMgr;
import com.huawei.grs.logic.ILocalQueryGrsCallBack;
import com.huawei.grs.logic.IQueryUrlInfoCallBack;
import com.huawei.grs.logic.IQueryUrlsCallBack;
import com.huawei.grs.logic.event.mgr.GrsTimeOutManager;
import com.huawei.grs.model.GrsParams;
import com.huawei.grs.model.GrsServerBean;
import com.huawei.grs.server.iface.GrsResponse;
import com.huawei.grs.server.iface.IGrsObtainRooter;
import com.huawei.grs.server.iface.IRequestCallback;
import com.huawei.grs.server.impl.GrsObtainRooterImpl;
import com.huawei.grs.storage.sp.GrsPreferences;
import com.huawei.grs.util.GrsLogC;
import com.huawei.grs.util.GrsUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parameters and server configuration fixed at construction, plus the service name, key
 * and callbacks of the latest queries; its handler makes timeout checks and posted results reach
 * the callbacks on the main thread.
 */
public final class GrsSdkManager {

    /**
     * Preference key for the record each delivering server response writes, made of the UTC time
     * and the elapsed milliseconds; each record overwrites the last.
     */
    public static final String GRS_CP_KEY = "cp";

    /**
     * Failure codes 701 to 705 go to the callbacks' onCallBackFail; 701 means no server
     * configuration bean was loaded, so a cache miss cannot start a server request.
     */
    public static final int GRS_SERVER_CONFIG_ERROR = 701;

    /**
     * Reported when the manager has no context, which is the case when the constructor received
     * null.
     */
    public static final int GRS_QUERY_EXP_ERROR = 702;

    /**
     * Reported when the parameters passed to the constructor were null.
     */
    public static final int GRS_QUERY_REQ_PARAM_ERROR = 703;

    /**
     * Reported when the parameters carry an empty app name.
     */
    public static final int GRS_QUERY_REQ_APPNAME_ERROR = 704;

    /**
     * Reported when neither the cache, read without its expiry check, nor the local configuration
     * yields a result after a server response or a timeout.
     */
    public static final int GRS_QUERY_FAIL = 705;
    /**
     * The corresponding information cannot be loaded when the database
     * description is loaded.
     */
    public static final int LOAD_DATA_CONFIG_FAIL = -601;

    /**
     * The corresponding public cloud service does not exist.
     */
    public static final int APP_SERVICE_NOT_EXIST = -602;

    /**
     * Interface does not support.
     */
    public static final int NOT_SUPPORT = -603;

    /**
     * Timeout status per event id: a query registers -900, meaning no answer has been delivered
     * yet, and the timeout path sets 900 once it has answered, so a later server response only
     * refreshes the cache.
     */
    public static final String TIME_OUT_CALL_BACK_SUCCESS = "900";

    /**
     * Checks call TIME_OUT_CALL_BACK_FAIL.equals(status), so any other status, null included,
     * counts as already answered.
     */
    public static final String TIME_OUT_CALL_BACK_FAIL = "-900";

    /**
     * Handler codes 2000 to 2003 carry results chosen by a server response over to the main
     * looper; 2000 holds the URL string in obj, while 2001 holds nothing.
     */
    private static final int MSG_QUERY_SUCCESS = 2000;

    private static final int MSG_QUERY_FAIL = 2001;

    /**
     * 2002 holds the key-to-URL map in obj, while 2003 holds nothing.
     */
    private static final int MSG_QUERY_URLS_SUCCESS = 2002;

    private static final int MSG_QUERY_URLS_FAIL = 2003;

    /**
     * Both callback fields stay set after their query ends; the one-argument notifyQueryFailCall
     * prefers the single-URL callback when it is set.
     */
    private IQueryUrlsCallBack iQueryUrlsCallBack;

    private IQueryUrlInfoCallBack iQueryUrlInfoCallBack;

    /**
     * Fixed at construction; it builds the preference key through GrsUtils.getGrsParamsKey and
     * supplies the app name and countries for the local configuration lookup.
     */
    private GrsParams grsParams;

    /**
     * Read once at construction. When it is null, lookups that miss the cache fail with
     * GRS_SERVER_CONFIG_ERROR; otherwise it supplies the timeout in seconds.
     */
    private GrsServerBean grsServerBean;

    /**
     * Stays null when the constructor got null, and isParameterOk then rejects every query with
     * GRS_QUERY_EXP_ERROR.
     */
    private Context mContext;

    /**
     * The cache and local-config lookups read this field later, including from timeout and
     * response callbacks, so a newer query changes what an older pending one resolves.
     */
    private String mServiceName;

    private String mKey;

    /**
     * Bound to the main looper, so handleMessage runs on the main thread whatever thread posts to
     * it.
     */
    private GrsHandler grsHandler = new GrsHandler(Looper.getMainLooper());

    /**
     * What codes of the delayed timeout messages, 700 for single-URL queries and 706 for map
     * queries; obj holds the event id.
     */
    public static final int MSG_WHAT_QUERY_GRS = 700;

    public static final int MSG_WHAT_QUERY_URLS = 706;

    /**
     * Result slot of getUrls, replaced with a new empty map at the start of each call.
     */
    private Map<String, String> mUrlsmap = new HashMap<String, String>();

    private GrsSdkManager() {

    }

    /**
     * Keeps the application context instead of the given one, and initialises GrsContext, which
     * the save methods and the local-config lookup take their context from. With a null context
     * every field stays unset and later queries fail in isParameterOk.
     */
    public GrsSdkManager(Context context, GrsParams mGrsParams) {
        if (context != null) {
            mContext = context.getApplicationContext();
            GrsContext.getInstance().initContext(context);
            grsParams = mGrsParams;
            grsServerBean = GrsServerConfigMgr.getGrsServerBean();
        } else {
            GrsLogC.e("GrsSdkCacheManager mContext is null.", false);
        }
    }

    /**
     * Forwards every message to dealWithMesg on the looper it was built with.
     */
    private class GrsHandler extends Handler {
        public GrsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            GrsLogC.i("handleMessage.", false);
            dealWithMesg(msg);
        }
    }

    /**
     * Codes 700 and 706 are timeout checks; codes 2000 to 2003 deliver results a server response
     * has already chosen.
     */
    private void dealWithMesg(Message msg) {
        GrsLogC.i("dealWithMesg.", false);
        if (msg == null) {
            GrsLogC.e("dealWithMesg msg is null.", false);
        } else {
            int what = msg.what;
            GrsLogC.i("dealWithMesg what--->" + what, false);
            // The timeout fires after the configured delay and acts only while the event status is
            // still -900, that is, while no answer has been delivered.
            if (MSG_WHAT_QUERY_GRS == what) {
                String mEventId = (String) msg.obj;
                GrsLogC.i("dealWithMesg mEventId -> " + mEventId, false);
                String mtimeOutStatus = GrsTimeOutManager.getInstance().getTimeOutValue(
                    mEventId);
                GrsLogC.i("dealWithMesg mtimeOutStatus ->" + mtimeOutStatus, false);
                if (TIME_OUT_CALL_BACK_FAIL.equals(mtimeOutStatus)) {
                    dealtimeoutcallback(mEventId);
                }

            } else if (MSG_WHAT_QUERY_URLS == what) {
                String mEventId = (String) msg.obj;
                GrsLogC.i("dealWithMesg mEventId -> " + mEventId, false);
                String mtimeOutStatus = GrsTimeOutManager.getInstance().getTimeOutValue(
                    mEventId);
                GrsLogC.i("dealWithMesg mtimeOutStatus ->" + mtimeOutStatus, false);
                if (TIME_OUT_CALL_BACK_FAIL.equals(mtimeOutStatus)) {
                    dealUrlstimeoutcallback(mEventId);
                }

            } else if (MSG_QUERY_SUCCESS == what) {
                // Results computed in the response callback arrive here, so the user callback runs
                // on the main thread.
                String serviceUrl = (String) msg.obj;
                notifyQuerySuccessCall(serviceUrl);
            } else if (MSG_QUERY_URLS_SUCCESS == what) {
                Map<String, String> serviceNameUrlmap = (Map<String,String>) msg.obj;
                notifyQuerySuccessCall(serviceNameUrlmap);
            } else if (MSG_QUERY_FAIL == what) {
                // A single-URL failure goes through the one-argument overload, which prefers the
                // single-URL callback.
                notifyQueryFailCall(GrsSdkManager.GRS_QUERY_FAIL);
            } else if (MSG_QUERY_URLS_FAIL == what) {
                // Passing true sends the failure to the map callback when one is set.
                notifyQueryFailCall(GrsSdkManager.GRS_QUERY_FAIL, true);
            }
        }
    }

    /**
     * Answers a single-URL query whose server request has not answered in time, trying the cached
     * value without its expiry check, then the local configuration, then failure. Both branches
     * set the status to 900 before notifying, so the response callback for this event later skips
     * its own notification.
     */
    private void dealtimeoutcallback(String eventId) {
        // false skips the expiry check, so a stale cached URL is preferred over the local
        // configuration.
        String serviceUrl = getUrlFromSp(false);
        if (TextUtils.isEmpty(serviceUrl)) {
            GrsLogC.d("dealWithMesg local sp get serviceUrl is null.", false);
            serviceUrl = getUrlFromLocalConfig();
        } else {
            GrsLogC.i("dealWithMesg local sp get serviceUrl is not null.", false);
        }

        if (!TextUtils.isEmpty(serviceUrl)) {
            GrsLogC.i("dealWithMesg local serviceUrl is not null.", false);
            GrsTimeOutManager.getInstance().addTimeOutEvent(eventId,
                TIME_OUT_CALL_BACK_SUCCESS);
            notifyQuerySuccessCall(serviceUrl);
        } else {
            GrsLogC.e("dealWithMesg local sp and config serviceUrl is null.", false);
            GrsTimeOutManager.getInstance().addTimeOutEvent(eventId,
                TIME_OUT_CALL_BACK_SUCCESS);
            notifyQueryFailCall(GrsSdkManager.GRS_QUERY_FAIL);
        }

    }

    /**
     * Map form of dealtimeoutcallback in the same order: stale cache, then local configuration,
     * then failure through the map callback, with the status set to 900 first.
     */
    private void dealUrlstimeoutcallback(String eventId) {
        Map<String, String> urlsMap = getUrlsFromSp(false);
        if (!GrsUtils.checkMaphasdata(urlsMap)) {
            GrsLogC.d("dealWithMesg local sp get serviceUrl is null.", false);
            urlsMap = getUrlsFromLocalConfig();
        } else {
            GrsLogC.i("dealWithMesg local sp get serviceUrl is not null.", false);
        }

        if (GrsUtils.checkMaphasdata(urlsMap)) {
            GrsLogC.i("dealWithMesg local serviceUrl is not null.", false);
            GrsTimeOutManager.getInstance().addTimeOutEvent(eventId,
                TIME_OUT_CALL_BACK_SUCCESS);
            notifyQuerySuccessCall(urlsMap);
        } else {
            GrsLogC.e("dealWithMesg local sp and config serviceUrl is null.", false);
            GrsTimeOutManager.getInstance().addTimeOutEvent(eventId,
                TIME_OUT_CALL_BACK_SUCCESS);
            notifyQueryFailCall(GrsSdkManager.GRS_QUERY_FAIL, true);
        }

    }

    /**
     * Answers from an unexpired cache entry right away on the calling thread, or races a server
     * request against a timeout. Invalid parameters are reported through isParameterOk, except a
     * null callback, which makes the call return with no notification.
     */
    public void getGrsUrl(String serviceName, String key, IQueryUrlInfoCallBack callBack) {
        mServiceName = serviceName;
        mKey = key;
        GrsLogC.i("getGrsUrl serviceName-->" + serviceName + " , mKey--->" + mKey, false);
        iQueryUrlInfoCallBack = callBack;
        if (isParameterOk(false)) {
            // true accepts only a cached entry whose expiry time has not yet passed.
            String mServiceNameUrl = getUrlFromSp(true);
            if (!TextUtils.isEmpty(mServiceNameUrl)) {
                GrsLogC.i("getGrsUrl sp query success.", false);
                notifyQuerySuccessCall(mServiceNameUrl);
            } else {
                GrsLogC.e("getGrsUrl sp query fail.", false);
                if (grsServerBean == null) {
                    GrsLogC.e("getGrsUrl grsServerBean is null.", false);
                    notifyQueryFailCall(GrsSdkManager.GRS_SERVER_CONFIG_ERROR);
                } else {
                    // the start time doubles as the event id of the timeout check
                    final long startTime = System.currentTimeMillis();
                    final String eventId = String.valueOf(startTime);
                    GrsLogC.i("getGrsUrl start server query eventId ->" + eventId, false);
                    Message msg = grsHandler.obtainMessage();
                    msg.what = MSG_WHAT_QUERY_GRS;
                    msg.obj = eventId;
                    // The status is registered before the request starts, so even an immediate
                    // response finds -900 and delivers the answer.
                    GrsTimeOutManager.getInstance().addTimeOutEvent(eventId,
                        TIME_OUT_CALL_BACK_FAIL);
                    // The configured timeout is multiplied by 1000L, so it is treated as seconds:
                    // a value of 5 gives a 5000 ms delay, computed in long arithmetic.
                    grsHandler.sendMessageDelayed(msg,
                        grsServerBean.recieveGrsQueryTimeout() * 1000L);
                    IGrsObtainRooter grsObtainRooter = new GrsObtainRooterImpl();
                    grsObtainRooter.obtainGrsRooter(grsParams, grsServerBean,
                        new IRequestCallback<GrsResponse>() {
                            @Override
                            public void onRequestResponse(GrsResponse grsResponse) {
                                GrsLogC.i("getGrsUrl onRequestResponse.", false);
                                boolean isRespSuccess = false;
                                if (checkGrsResponse(grsResponse)) {
                                    isRespSuccess = true;
                                    GrsLogC.i(
                                        "getGrsUrl onRequestResponse isSuccess value--->"
                                                + grsResponse.recieveIsSuccess(), false);
                                    saveResultToSp(grsResponse);
                                } else {
                                    GrsLogC.d(
                                        "getGrsUrl onRequestResponse server query fail.",
                                        false);
                                }
                                String timeOutStatus = GrsTimeOutManager.getInstance()
                                    .getTimeOutValue(eventId);
                                GrsLogC.i(
                                    "getGrsUrl onRequestResponse timeOutStatus ->"
                                            + timeOutStatus, false);
                                // The response delivers a result only while the timeout has not
                                // answered; otherwise the cache update above is its only effect.
                                if (TIME_OUT_CALL_BACK_FAIL.equals(timeOutStatus)) {
                                    // Removes every pending message with this what code on this
                                    // instance's handler, so the timeout check cannot deliver a
                                    // second answer.
                                    grsHandler.removeMessages(MSG_WHAT_QUERY_GRS);
                                    // Reading without the expiry check returns the value just
                                    // saved, or an older one when this response was not usable.
                                    String serviceUrl = getUrlFromSp(false);
                                    if (TextUtils.isEmpty(serviceUrl)) {
                                        GrsLogC.i(
                                            "onRequestResponse sp get serviceUrl is null.",
                                            false);
                                        serviceUrl = getUrlFromLocalConfig();
                                    } else {
                                        GrsLogC.d(
                                            "onRequestResponse sp get serviceUrl success.",
                                            false);
                                    }
                                    // The result is posted rather than passed on directly, so the
                                    // callback runs on the main looper.
                                    Message msg = grsHandler.obtainMessage();
                                    if (!TextUtils.isEmpty(serviceUrl)) {
                                        GrsLogC.d(
                                            "onRequestResponse get serviceUrl success.",
                                            false);
                                        msg.what = MSG_QUERY_SUCCESS;
                                        msg.obj = serviceUrl;

                                    } else {
                                        GrsLogC.e(
                                            "onRequestResponse get serviceUrl fail.",
                                            false);
                                        msg.what = MSG_QUERY_FAIL;
                                    }
                                    grsHandler.sendMessage(msg);

                                    printLog(isRespSuccess, grsResponse);
                                    // The record is the UTC time from GrsUtils, a bar, then the
                                    // milliseconds since the query began; a response 350 ms after
                                    // the start gives a record ending in |350.
                                    String cp = new StringBuilder()
                                            .append(GrsUtils.getUTCtime()).append("|")
                                            .append(System.currentTimeMillis() - startTime)
                                            .toString();
                                    GrsLogC.i("getGrsUrl onRequestResponse cp."
                                            + cp, false);
                                    saveCpToSp(cp);
                                }
                            }
                        });
                }
            }

        }
    }

    /**
     * A response counts as usable only when it is non-null and its isSuccess value is 1 or 0;
     * printLog then logs 1 as a success and 0 as an error report, and any other value is never
     * cached.
     */
    private boolean checkGrsResponse(GrsResponse grsResponse) {
        return grsResponse != null
                && (1 == grsResponse.recieveIsSuccess() || grsResponse.recieveIsSuccess() == 0);
    }

    private void printLog(boolean isRespSuccess, GrsResponse grsResponse) {
        if (isRespSuccess) {
            if (1 == grsResponse.recieveIsSuccess()) {
                GrsLogC.i("getGrsUrl reportServerQuerySuccess.", false);
            } else {
                GrsLogC.i("getGrsUrl reportServerQueryError.", false);
            }
        } else {
            GrsLogC.i("getGrsUrl isRespSuccess reportServerQueryError.", false);
        }
    }

  
    /**
     * Map form of getGrsUrl with the same cache, server and timeout flow; it leaves mKey
     * unchanged, and its results carry every key of the service.
     */
    public void getGrsUrls(String serviceName, IQueryUrlsCallBack callBack) {
        mServiceName = serviceName;
        GrsLogC.i("getGrsUrls serviceName-->" + serviceName, false);
        iQueryUrlsCallBack = callBack;
        if (isParameterOk(true)) {
            // true accepts only an unexpired entry; an expired one yields null here.
            Map<String, String> serviceNameUrlmap  = getUrlsFromSp(true);
            if (GrsUtils.checkMaphasdata(serviceNameUrlmap)) {
                GrsLogC.i("getGrsUrls sp query success.", false);
                notifyQuerySuccessCall(serviceNameUrlmap);
            } else {
                GrsLogC.e("getGrsUrls sp query fail.", false);
                if (grsServerBean == null) {
                    GrsLogC.e("getGrsUrls grsServerBean is null.", false);
                    notifyQueryFailCall(GrsSdkManager.GRS_SERVER_CONFIG_ERROR, true);
                } else {
                    // the start time doubles as the event id of the timeout check
                    final long startTime = System.currentTimeMillis();
                    final String eventId = String.valueOf(startTime);
                    GrsLogC.i("getGrsUrls start server query eventId ->" + eventId, false);
                    Message msg = grsHandler.obtainMessage();
                    msg.what = MSG_WHAT_QUERY_URLS;
                    msg.obj = eventId;
                    GrsTimeOutManager.getInstance().addTimeOutEvent(eventId,
                        TIME_OUT_CALL_BACK_FAIL);
                    // Same seconds-to-milliseconds conversion as in getGrsUrl.
                    grsHandler.sendMessageDelayed(msg,
                        grsServerBean.recieveGrsQueryTimeout() * 1000L);
                    IGrsObtainRooter grsObtainRooter = new GrsObtainRooterImpl();
                    grsObtainRooter.obtainGrsRooter(grsParams, grsServerBean,
                        new IRequestCallback<GrsResponse>() {
                            @Override
                            public void onRequestResponse(GrsResponse grsResponse) {
                                GrsLogC.i("getGrsUrls onRequestResponse.", false);
                                boolean isRespSuccess = false;
                                // Same caching rule as in getGrsUrl: usable responses refresh the
                                // cache whether or not the timeout has already answered.
                                if (checkGrsResponse(grsResponse)) {
                                    isRespSuccess = true;
                                    GrsLogC.i(
                                        "getGrsUrls onRequestResponse isSuccess value--->"
                                                + grsResponse.recieveIsSuccess(), false);
                                    saveResultToSp(grsResponse);
                                } else {
                                    GrsLogC.d(
                                        "getGrsUrls onRequestResponse server query fail.",
                                        false);
                                }
                                String timeOutStatus = GrsTimeOutManager.getInstance()
                                    .getTimeOutValue(eventId);
                                GrsLogC.i(
                                    "getGrsUrls onRequestResponse timeOutStatus ->"
                                            + timeOutStatus, false);
                                if (TIME_OUT_CALL_BACK_FAIL.equals(timeOutStatus)) {
                                    // Clears the pending map-query timeout messages on this
                                    // handler, matching the single-URL path.
                                    grsHandler.removeMessages(MSG_WHAT_QUERY_URLS);
                                    Map<String, String> serviceNameUrlmap = getUrlsFromSp(false);
                                    if (!GrsUtils.checkMaphasdata(serviceNameUrlmap)) {
                                        GrsLogC.i(
                                            "onRequestResponse sp get getGrsUrls is null.",
                                            false);
                                        serviceNameUrlmap = getUrlsFromLocalConfig();
                                    } else {
                                        GrsLogC.d(
                                            "onRequestResponse sp get getGrsUrls success.",
                                            false);
                                    }
                                    Message msg = grsHandler.obtainMessage();
                                    if (GrsUtils.checkMaphasdata(serviceNameUrlmap)) {
                                        GrsLogC.d(
                                            "onRequestResponse get getGrsUrls success.",
                                            false);
                                        msg.what = MSG_QUERY_URLS_SUCCESS;
                                        msg.obj = serviceNameUrlmap;
                                    } else {
                                        GrsLogC.d(
                                            "onRequestResponse get getGrsUrls fail.",
                                            false);
                                        msg.what = MSG_QUERY_URLS_FAIL;
                                    }
                                    grsHandler.sendMessage(msg);
                                    printLog(isRespSuccess, grsResponse);
                                    String cp = new StringBuilder()
                                            .append(GrsUtils.getUTCtime()).append("|")
                                            .append(System.currentTimeMillis() - startTime)
                                            .toString();
                                    GrsLogC.i("getGrsUrls onRequestResponse cp."
                                            + cp, false);
                                    saveCpToSp(cp);
                                }
                            }
                        });
                }
            }

        }
    }

    /**
     * The cached result is JSON stored under the parameter key, and its expiry time is stored
     * under the same key plus time. With isJudgeExpire true, an expired, missing or unparseable
     * expiry gives an empty string; with false, the value is used whatever its age.
     */
    private String getUrlFromSp(boolean isJudgeExpire) {
        GrsLogC.i("getUrlFromSp isJudgeExpire ->" + isJudgeExpire, false);
        String url = "";
        String grsParamKey = GrsUtils.getGrsParamsKey(grsParams, false, true);
        String spValue = GrsPreferences.getInstance(mContext).getString(grsParamKey, "");
        String spExpiretime = GrsPreferences.getInstance(mContext).getString(
            grsParamKey + "time", "");
        GrsLogC.i(
            "getUrlFromSp "
                    + (TextUtils.isEmpty(spValue) ? "sp value is not exist."
                            : "sp value is exist."), false);
        boolean isExpire = isSpExpire(spExpiretime);
        GrsLogC.i("getUrlFromSp isExpire ->" + isExpire, false);
        if (!isJudgeExpire || !isExpire) {
            url = getServiceNameUrl(spValue, mServiceName, mKey);
        }
        if (!isJudgeExpire && isExpire && !TextUtils.isEmpty(url)) {
            GrsLogC.i("getUrlFromSp isExpire ", false);
        }
        return url;
    }
    
    /**
     * get grs serviceName InfoUrls from sp
     */
    private Map<String, String> getUrlsFromSp(boolean isJudgeExpire) {
        GrsLogC.i("getUrlsFromSp isJudgeExpire ->" + isJudgeExpire, false);
        // Stays null when expiry is judged and the entry has expired; otherwise it becomes a map,
        // which is empty when the cache holds nothing parsable for the service.
        Map<String, String> urlsMap = null;
        String grsParamKey = GrsUtils.getGrsParamsKey(grsParams, false, true);
        String spValue = GrsPreferences.getInstance(mContext).getString(grsParamKey, "");
        //Time
        String spExpiretime = GrsPreferences.getInstance(mContext).getString(
            grsParamKey + "time", "");
        GrsLogC.i(
            "getUrlFromSp "
                    + (TextUtils.isEmpty(spValue) ? "sp value is not exist."
                            : "sp value is exist."), false);
        boolean isExpire = isSpExpire(spExpiretime);
        GrsLogC.i("getUrlFromSp isExpire ->" + isExpire, false);
        if (!isJudgeExpire || !isExpire) {
            GrsLogC.i("getServiceNameUrls" , false);
            urlsMap = getServiceNameUrls(spValue, mServiceName);
        }

        if (!isJudgeExpire && isExpire
                && urlsMap != null
                && urlsMap.size() > 0) {
            GrsLogC.i("getUrlFromSp isExpire ", false);
        }
        return urlsMap;
    }

    /**
     * Takes the mKey entry from the local configuration map for mServiceName; an empty mKey, or a
     * key missing from the map, gives an empty string.
     */
    private String getUrlFromLocalConfig() {
        Map<String, String> serviceNameUrls  = getUrlsFromLocalConfig();
        String url = "";
        if (!TextUtils.isEmpty(mKey) && GrsUtils.checkMaphasdata(serviceNameUrls)
                && serviceNameUrls.containsKey(mKey)) {
            url = serviceNameUrls.get(mKey);
        }
        GrsLogC.i("onLocalQueryGrsSuccess parse json ok serviceNameUrl ->"
                + url, true);
        return url;
    }
    
    /**
     * Looks up the local configuration by the app name and the registration, serving and issue
     * countries of the parameters. The map is read right after startLoacalQuery returns, so it
     * holds only what the callback stored before that return; a failure leaves it empty.
     */
    private Map<String, String> getUrlsFromLocalConfig(){
        GrsLoacalQueryMgr grsLoacalQueryMgr = new GrsLoacalQueryMgr(
                grsParams.recieveAppName(), grsParams.recieveRegCountry(),
                grsParams.recieveSerCountry(), grsParams.recieveIssueCountry());
        Context context = GrsContext.getInstance().getApplicationContext();
        LocalQueryGrsCallBackIml localQueryGrsCallBackIml = new LocalQueryGrsCallBackIml(mServiceName);
        grsLoacalQueryMgr.startLoacalQuery(context, localQueryGrsCallBackIml);
        return localQueryGrsCallBackIml.getServiceUrls();
    }

    /**
     * Checks in order the callback for the query kind, the context, the parameters and the app
     * name. A missing callback returns false with no notification, since no one can be told; the
     * other failures notify with 702, 703 or 704.
     */
    private boolean isParameterOk(boolean isGeturls) {
        boolean res = false;
        if(isGeturls){
            if (iQueryUrlsCallBack == null) {
                GrsLogC.e("isParameterOk iQueryUrlsCallBack is null.", false);
                return res;
            }
        }else{
            if (iQueryUrlInfoCallBack == null) {
                GrsLogC.e("isParameterOk iObtainGrsInfoCallBack is null.", false);
                return res;
            }
        }
        
        if (mContext == null) {
            GrsLogC.e("isParameterOk mContext is null.", false);
            notifyQueryFailCall(GrsSdkManager.GRS_QUERY_EXP_ERROR, isGeturls);
        } else if (grsParams == null) {
            GrsLogC.e("isParameterOk grsParams is null.", false);
            notifyQueryFailCall(GrsSdkManager.GRS_QUERY_REQ_PARAM_ERROR, isGeturls);
        } else if (TextUtils.isEmpty(grsParams.recieveAppName())) {
            GrsLogC.e("isParameterOk grsParams appName is null.", false);
            notifyQueryFailCall(GrsSdkManager.GRS_QUERY_REQ_APPNAME_ERROR, isGeturls);
        } else {
            res = true;
        }
        return res;
    }

    /**
     * Treats the stored value as an absolute time in epoch milliseconds, and counts empty or
     * non-numeric values as expired. An equal time counts as valid: stored 1000 with a current
     * time of 1000 gives 0 and is not expired, while a current time of 1001 gives -1 and is
     * expired.
     */
    private boolean isSpExpire(String spValue) {
        boolean res = true;
        if (TextUtils.isEmpty(spValue)) {
            GrsLogC.i("isSpExpire spValue is null.", false);
        } else {
            try {
                long expireTime = Long.parseLong(spValue);
                long currentTime = System.currentTimeMillis();
                if (expireTime - currentTime >= 0) {
                    GrsLogC.i("isSpExpire false.", false);
                    res = false;
                } else {
                    GrsLogC.d("isSpExpire true.", false);
                }
            } catch (NumberFormatException e) {
                GrsLogC.i("isSpExpire spValue NumberFormatException.", false);
            }
        }
        return res;
    }

    /**
     * Expects JSON that maps the service name to an object of key-to-URL entries. A missing
     * service or key makes org.json throw JSONException, which is logged and gives an empty
     * string.
     */
    private String getServiceNameUrl(String spValue, String serviceName, String key) {
        String serviceNameUrl = "";
        if (TextUtils.isEmpty(spValue)) {
            GrsLogC.d("isSpExpire jsonValue is null.", false);
        } else {
            GrsLogC.i("getServiceNameUrl jsonResult is right.", false);
            try {
                JSONObject jsonObject = new JSONObject(spValue);
                JSONObject jsObject = jsonObject.getJSONObject(serviceName);
                serviceNameUrl = jsObject.getString(key);
            } catch (JSONException e) {
                GrsLogC.e("getServiceNameUrl JSONException: ", e, false);
            }
        }
        return serviceNameUrl;
    }
    
    /**
     * Copies every entry of the service's object into a new map and converts each value with
     * toString, so numbers or nested objects become their text form. Empty input or a missing
     * service gives an empty map, never null.
     */
    private Map<String, String> getServiceNameUrls(String spValue, String serviceName) {
        Map<String, String> urlsmap = new HashMap<String, String>();
        if (TextUtils.isEmpty(spValue)) {
            GrsLogC.d("isSpExpire jsonValue is null.", false);
        } else {
            GrsLogC.i("getServiceNameUrl jsonResult is right.", false);
            try {
                JSONObject jsonObject = new JSONObject(spValue);
                JSONObject jsObject = jsonObject.getJSONObject(serviceName);
                if(jsObject == null){
                    GrsLogC.i("getServiceNameUrls jsObject null.", false);
                }else {
                    Iterator ite = jsObject.keys();
                    while (ite.hasNext()) {
                        String key = ite.next().toString();
                        String value = jsObject.get(key).toString();
                        urlsmap.put(key, value);
                    }
                }
            } catch (JSONException e) {
                GrsLogC.e("getServiceNameUrl JSONException: ", e, false);
            }
        }
        return urlsmap;
    }
    
    
    /**
     * An empty result leaves the previous cache and expiry entries untouched; otherwise both are
     * overwritten, and an empty or non-numeric expiry makes the new entry count as expired on the
     * next expiry-judged read.
     */
    private void saveResultToSp(GrsResponse grsResponse) {
        String jsonResult = grsResponse.getResult();
        String jsonTime = grsResponse.getCacheexpiretime();
        if (TextUtils.isEmpty(jsonResult)) {
            GrsLogC.d("getGrsUrl onRequestResponse server jsonResult is null.", false);
        } else {
            GrsLogC.i("getGrsUrl onRequestResponse server query success, save to sp.", false);
            GrsLogC.i("getGrsUrl onRequestResponse server jsonResult-> " + jsonResult, true);
            saveValueToSp(jsonResult);
            saveExpireTimeToSp(jsonTime);
        }
    }

    /**
     * Uses GrsContext's application context, set up by the constructor, and writes under the same
     * key that getUrlFromSp and getUrlsFromSp read.
     */
    private void saveValueToSp(String result) {
        Context context = GrsContext.getInstance().getApplicationContext();
        GrsPreferences.getInstance(context).putString(
            GrsUtils.getGrsParamsKey(grsParams, false, true), result);
    }

    /**
     * The expiry sits beside the result under the same key plus time, where isSpExpire parses it.
     */
    private void saveExpireTimeToSp(String result) {
        Context context = GrsContext.getInstance().getApplicationContext();
        GrsPreferences.getInstance(context).putString(
            GrsUtils.getGrsParamsKey(grsParams, false, true) + "time", result);
    }

    /**
     * Writes under the fixed cp key, which all parameter sets share, so only the latest record is
     * kept.
     */
    private void saveCpToSp(String result) {
        Context context = GrsContext.getInstance().getApplicationContext();
        GrsPreferences.getInstance(context).putString(GRS_CP_KEY, result);
    }

    /**
     * Reports to the single-URL callback when it is set, else to the map callback, else only logs.
     * Both fields stay set between queries, so the routing depends on which queries this instance
     * has already run.
     */
    private void notifyQueryFailCall(int code) {
        GrsLogC.i("notfiyQueryFailCall code ->" + code, false);
        if (iQueryUrlInfoCallBack != null) {
            iQueryUrlInfoCallBack.onCallBackFail(code);
        }else if(iQueryUrlsCallBack != null){
            iQueryUrlsCallBack.onCallBackFail(code);
        } else {
            GrsLogC.d("notfiyQueryFailCall iQueryGrsInfoCallBack is null.", false);
        }

    }

    /**
     * Map queries pass true so that their failure reaches the map callback even when a single-URL
     * callback is also set; with false, or with no map callback, the one-argument routing applies.
     */
    private void notifyQueryFailCall(int code, boolean isGeturls) {
        if (isGeturls && iQueryUrlsCallBack != null) {
            GrsLogC.i("notfiyQueryFailCall code ->" + code, false);
            iQueryUrlsCallBack.onCallBackFail(code);
        } else {
            notifyQueryFailCall(code);
        }
    }

    /**
     * String results go only to the single-URL callback; without that callback the result is
     * logged and dropped.
     */
    private void notifyQuerySuccessCall(String url) {
        GrsLogC.i("notifyQuerySuccessCall url ->" + url, true);
        if (iQueryUrlInfoCallBack != null) {
            iQueryUrlInfoCallBack.onCallBackSuccess(url);
        } else {
            GrsLogC.e("notifyQuerySuccessCall iQueryGrsInfoCallBack is null.", false);
        }
    }
    
    /**
     * Map results go only to the map callback; without that callback they are logged and dropped.
     */
    private void notifyQuerySuccessCall(Map<String,String> serviceNameUrlmap) {
        GrsLogC.i("notifyQuerySuccessCall urls ", true);
        if (iQueryUrlsCallBack != null) {
            iQueryUrlsCallBack.onCallBackSuccess(serviceNameUrlmap);
        } else {
            GrsLogC.e("notifyQuerySuccessCall iQueryUrlsCallBack is null.", false);
        }
    }

    /**
     * Collects the local configuration answer for one service name into a map, which
     * getUrlsFromLocalConfig reads afterwards.
     */
    private class LocalQueryGrsCallBackIml implements ILocalQueryGrsCallBack {
        
        private Map<String, String> serviceNameUrls = new HashMap<String, String>();
        
        private String serviceName;
        
        public LocalQueryGrsCallBackIml(String mServiceName){
            this.serviceName = mServiceName;
        }

        @Override
        public void onLocalQueryGrsSuccess(String result) {
            GrsLogC.i("onLocalQueryGrsSuccess.", false);
            if (!TextUtils.isEmpty(result)) {
                // Writes the local result under the same preference key as server results but
                // leaves the expiry entry as it was, so whether expiry-judged reads accept it
                // later depends on that older expiry.
                saveValueToSp(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject serviceJSONObj = jsonObject.getJSONObject(serviceName);
                    if(serviceJSONObj == null){
                        GrsLogC.i("onLocalQueryGrsSuccess serviceJSONObj null.", false);
                    }else {
                        Iterator ite = serviceJSONObj.keys();
                        while (ite.hasNext()) {
                            String key = ite.next().toString();
                            String value = serviceJSONObj.get(key).toString();
                            serviceNameUrls.put(key, value);
                        }
                    }                  
                } catch (JSONException e) {
                    GrsLogC.e("onLocalQueryGrsSuccess JSONException: ", e, false);
                    // Clearing drops any entries added before the parse failed, so a partial map
                    // is not returned.
                    serviceNameUrls.clear();
                }
            } else {
                GrsLogC.d("onLocalQueryGrsSuccess result is null.", false);
                serviceNameUrls.clear();
            }
        }

        /**
         * Any failure leaves the map empty; the three known codes, -601 to -603, are only logged.
         */
        @Override
        public void onLocalQueryGrsFail(int code) {
            serviceNameUrls.clear();
            GrsLogC.d("onLocalQueryGrsFail code ->" + code, false);
            if (LOAD_DATA_CONFIG_FAIL == code) {
                GrsLogC.d("onLocalQueryGrsFail LocalConcant.LOAD_DATA_CONFIG_FAIL",
                    false);
            } else if (APP_SERVICE_NOT_EXIST == code) {
                GrsLogC.d(
                    "onLocalQueryGrsFail LocalConcant.APP_SERVICE_NOT_EXIST" + code,
                    false);
            } else if (NOT_SUPPORT == code) {
                GrsLogC.d("onLocalQueryGrsFail LocalConcant.NOT_SUPPORT",
                    false);
            }
        }
        
        public Map<String, String> getServiceUrls() {
            return serviceNameUrls;
        }
    }

    /**
     * Removes the whole preference file, dropping every cached result, expiry time and the cp
     * record, so the next query goes to the server or the local configuration.
     */
    public void clearSp() {
        GrsLogC.i("clearSp.", false);
        GrsPreferences.getInstance(GrsContext.getInstance().getApplicationContext())
            .removeSpFile();
    }


    /**
     * Blocking lookup built on getUrls, so it must not run on the main thread. It returns an empty
     * string when the service has no entries, and null when the map lacks the key, since Map.get
     * returns null in that case.
     */
    public String getUrl(String serviceName, String key) {
        Map<String, String> urlsmap = this.getUrls(serviceName);
        
        GrsLogC.i("HwGrsTest getUrl", false);
        String url = "";
        if (GrsUtils.checkMaphasdata(urlsmap)) {
            url = urlsmap.get(key);
        }
        return url;
    }

   
    /**
     * Shorthand that looks up the key ROOT.
     */
    public String getUrl(String serviceName){
        return getUrl(serviceName, "ROOT");
    }
    
    /**
     * Runs getGrsUrls on a new thread and waits on a latch of one until a callback fires. The main
     * thread is refused because server and timeout results arrive through the main-looper handler,
     * which could not run while the main thread waits. synchronized allows one blocking lookup per
     * instance at a time, since each call reuses mUrlsmap and the shared query fields.
     */
    public synchronized Map<String, String> getUrls(final String serviceName) throws IllegalThreadStateException {
        if(GrsUtils.isInMainThread()){
        	GrsLogC.e("getUrls is not allow InMainThread, please use this in new thread!"
        			, false);
        	throw new IllegalThreadStateException("getUrls is not allow InMainThread, please use this in new thread!");
        }
        final CountDownLatch latch = new CountDownLatch(1);     
        mUrlsmap = new HashMap<String, String>();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A valid, unexpired cache entry triggers the callback directly on this thread;
                // other answers arrive through the main-looper handler.
                getGrsUrls(serviceName, new IQueryUrlsCallBack() {
                    @Override
                    public void onCallBackSuccess(Map<String, String> urls) {
                        GrsLogC.i("HwGrsTest onCallBackSuccess(String url).", false);
                        if (!GrsUtils.checkMaphasdata(urls)) {
                            GrsLogC.i("getUrls is null.", false);
                        } else {
                            // A successful lookup replaces the shared mUrlsmap. An empty or failed
                            // result leaves the empty map set at the start of this call.
                            mUrlsmap = urls;
                            GrsLogC.i("getUrls--->" + urls.toString(), false);
                        }
                        latch.countDown();
                        
                    }

                    @Override
                    public void onCallBackFail(int code) {
                        GrsLogC.e("onCallBackFail(int code) code-->" + code, false);
                        
                        // A failure releases the waiting thread with mUrlsmap still empty.
                        latch.countDown();
                    }

                });
            }
            
        }).start();
        try {
            // Waits with no time limit; an interrupt ends the wait early and returns mUrlsmap as
            // it stands, which is the empty map unless the callback has already replaced it.
            latch.await();
        } catch (InterruptedException e) {
            GrsLogC.e("latch.await InterruptedException", false);
        }
        GrsLogC.i("getUrla[0]--->" + mUrlsmap.toString(), false);
        return mUrlsmap;
    }

}
