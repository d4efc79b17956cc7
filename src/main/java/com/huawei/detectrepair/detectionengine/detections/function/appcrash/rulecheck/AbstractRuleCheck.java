/*
 * Turns stored crash events into AppCrashBean results for one fault ID. getAppCrashBeanList first
 * lets the subclass accept or refuse the fault ID. It then parses a JSON rule naming event IDs and
 * a day count, loads those events, and keeps each one whose parameters pass the subclass filter.
 * Subclasses must set mContext and mUserDefinedInfo in their constructors, and getEventsFromDb
 * fills mUserDefinedInfo from the rule before any filter reads it. Shared helpers check app
 * version, app name and single JSON fields.
 */
package com.huawei.detectrepair.detectionengine.detections.function.appcrash.rulecheck;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.appcrash.AppCrashBean;
import com.huawei.detectrepair.detectionengine.detections.function.appcrash.AppCrashHelper;
import com.huawei.detectrepair.detectionengine.detections.function.appcrash.UserDefinedInfo;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRuleCheck {
    /**
     * Shared so CommonRuleCheck can skip the two fault IDs that the dedicated subclasses own.
     */
    public static final String FAULT_ID_TRANSPARENT_ACTIVITY = "847001085";
    public static final String FAULT_ID_SDCARD_ERROR = "847001086";
    public static final int INIT_ARRAY_CAPACITY = 3;
    private static final String TAG = "AbstractRuleCheck";
    private static final String EVENT_ID = "EventId";
    private static final String COMMA_DELIMITER = ",";
    private static final String DAY = "Day";
    private static final String APP_VERSION = "APPVERSION";
    Context mContext;
    UserDefinedInfo mUserDefinedInfo;

    /**
     * Returns an empty list, never null, when any argument is null, when the fault ID belongs to
     * another subclass, or when no events load. eventType is the JSON rule string, since
     * getEventsFromDb parses it.
     */
    public List<AppCrashBean> getAppCrashBeanList(String eventType, String faultID, String processName) {
        List<AppCrashBean> appCrashBeanList = new ArrayList<>(INIT_ARRAY_CAPACITY);
        if (NullUtil.isNull(eventType) || NullUtil.isNull(faultID) || NullUtil.isNull(processName)) {
            return appCrashBeanList;
        }
        if (!isCurrentRuleCheck(faultID)) {
            return appCrashBeanList;
        }
        // Must run before the loop and before the threshold screening, because it initializes
        // mUserDefinedInfo from the rule that the filter and the threshold read.
        List<Event> eventList = getEventsFromDb(eventType);
        if (NullUtil.isNull(eventList)) {
            Log.i(TAG, "events is null");
            return appCrashBeanList;
        }
        for (Event event : eventList) {
            if (isRuleForAppCheck(event.getParam(), faultID)) {
                AppCrashBean appCrashBean = AppCrashHelper.getAppCrashBean(mContext, faultID, processName, event);
                AppCrashHelper.addAppCrashBean(appCrashBeanList, appCrashBean);
            }
        }

        // The list is screened in place by AppCrashHelper against the user-defined times threshold
        // before it is returned.
        AppCrashHelper.screenOutGreaterThreeTimes(appCrashBeanList, mUserDefinedInfo.getTimesThreshold());
        return appCrashBeanList;
    }

    protected abstract boolean isRuleForAppCheck(String param, String faultId);

    /**
     * Both checks must pass. The app version must match the rule's APPVERSION when one is present,
     * and the package derived from faultInfo, a process name, must resolve to a program name. Null
     * arguments give false.
     */
    boolean isAppNameAndVersionValid(JSONObject jsonObject, String faultInfo) {
        if (NullUtil.isNull(jsonObject) || NullUtil.isNull(faultInfo)) {
            return false;
        }

        String pkgName = AppCrashHelper.getPackageNameByProcessName(faultInfo);
        if (!isAppVersionValid(jsonObject, pkgName)) {
            return false;
        }
        return isAppNameValid(pkgName);
    }

    /**
     * A rule without APPVERSION accepts any version. With it, the installed version name must
     * equal it exactly, so a rule of 2.0 against an installed 2.0.1 fails, as does an app with no
     * version name.
     */
    private boolean isAppVersionValid(JSONObject jsonObject, String pkgName) {
        if (jsonObject.has(APP_VERSION)) {
            String appVersion = jsonObject.optString(APP_VERSION);
            String currentVersion = Utils.getAppCurrentVersionName(mContext, pkgName);
            return !NullUtil.isNull(currentVersion) && appVersion.equals(currentVersion);
        }

        return true;
    }

    private boolean isAppNameValid(String pkgName) {
        String appName = Utils.getProgramNameByPackageName(mContext, pkgName);
        return !NullUtil.isNull(appName);
    }

    /**
     * Three outcomes: a null object or key fails; a null expected value means the rule does not
     * constrain this key, so it passes; otherwise the event's value must equal it ignoring case,
     * so 'Yes' matches 'yes'.
     */
    boolean isSingleStringItemValid(JSONObject jsonObject, String key, String value) {
        if (NullUtil.isNull(jsonObject) || NullUtil.isNull(key)) {
            return false;
        } else if (NullUtil.isNull(value)) { // if the item isn't existed in the rule, then return true
            return true;
        }
        String curValue = jsonObject.optString(key);
        if (NullUtil.isNull(curValue)) {
            return false;
        }
        return curValue.equalsIgnoreCase(value);
    }

    /**
     * Example rule {"EventId":"901,902","Day":9} loads the events for 901, then those for 902,
     * over 9 days into one list. A JSON or number error ends the loop but keeps what was already
     * added, so "901,x" yields only 901's events.
     */
    List<Event> getEventsFromDb(String eventType) {
        List<Event> eventList = new ArrayList<>(INIT_ARRAY_CAPACITY);
        if (NullUtil.isNull(eventType)) {
            return eventList;
        }
        try {
            JSONObject json = new JSONObject(eventType);
            /* fetch the user defined info. */
            mUserDefinedInfo.initUserDefinedInfo(json);
            String[] eventIds = json.optString(EVENT_ID).split(COMMA_DELIMITER);
            // A missing Day becomes 0 through optInt and is passed to the query unchanged.
            int day = json.optInt(DAY);
            for (String id : eventIds) {
                int eventId = Integer.parseInt(id);
                List<Event> nineDaysDatabaseEvents = ObtainEvent.getEventListAll(mContext, eventId, day);
                eventList.addAll(nineDaysDatabaseEvents);
            }
        } catch (JSONException e) {
            Log.d(TAG, "getEventsFromDb JSONException");
        } catch (NumberFormatException e) {
            Log.d(TAG, "getEventsFromDb NumberFormatException");
        }
        return eventList;
    }

    protected abstract boolean isCurrentRuleCheck(String faultID);
}
