/*
 * Serves a bound repair interface. A caller that holds the permission named by ServicePackageUtil
 * calls repairItem with a fault id, a list of repair ids and JSON extras. repairItem checks the
 * caller, resolves a numeric repair type from the first id found in MAP, and hands a
 * RemoteRepairData to one task class whose performRepair string becomes the result. SIM repair
 * types instead open an SMS compose screen, possibly after an asynchronous permission request
 * answered through callback. Elapsed seconds are uploaded unless any result string is empty, and
 * the call succeeds when the task returned "true" or JSON whose result is "succ".
 */
package com.huawei.remoterepair.service;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.HwTelephonyManager;
import android.text.TextUtils;

import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.detectrepair.detectionengine.permission.PermissionActivity;
import com.huawei.detectrepair.detectionengine.permission.PermissionManager;
import com.huawei.detectrepair.detectionengine.utils.SettingsPropertyMapUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.remoterepair.IRepairAidlInterface;
import com.huawei.remoterepair.R;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.AppLaunchManageTask;
import com.huawei.remoterepair.repair.DataConnTask;
import com.huawei.remoterepair.repair.LocationServiceTask;
import com.huawei.remoterepair.repair.SettingRepairTask;
import com.huawei.remoterepair.repair.SystemComponentsTask;
import com.huawei.remoterepair.upload.UploadRepairData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键修复框架后端
 *
 */
public class RepairService extends Service implements PermissionManager {
    private static final int DEFAULT_SYSTEM_SETTINGS_LIST_SIZE = 16;
    private static final int DEFAULT_SECURE_SETTINGS_LIST_SIZE = 2;
    private static final int DEFAULT_GLOBAL_SETTINGS_LIST_SIZE = 2;
    /**
     * Slot indexes passed to SubscriptionManagerEx.getSubId; simRepair maps 0 to the SIM1
     * permission id and every other value to the SIM2 id.
     */
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    private static final String ADDRESS_OF_SMS = "address";
    private static final String BODY_OF_SMS = "body";
    private static final String SUB_ID_OF_SMS = "sub_id";
    private static final String DATE_OF_SMS = "date";
    private static final String SENT_SMS = "content://sms/sent";
    /**
     * Destination numbers and message texts that sendMessageOpenVolte pairs with the operator code
     * lists below; the first and third lists share the same text.
     */
    private static final String NUMBER_OF_CHINA_MOBILE = "10086";
    private static final String NUMBER_OF_CHINA_TELECOM = "10001";
    private static final String NUMBER_OF_CHINA_UNICOM = "10010";
    private static final String KT_VOLTE = "KTVoLTE";
    private static final String DG_VOLTE = "DGVoLTE";
    private static final int STATE_SWITCH_ON = 1;
    private static final String TAG = "RepairService";
    private static final int INDEX_0 = 0;
    private static final String PROP_VALUE = "ON";
    /**
     * Sentinel meaning both "no repair type matched" in getRepairType and "detect_type missing or
     * not numeric" in getDetectType.
     */
    private static final int REPAIR_TYPE_INIT = -1;
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Operator codes compared by exact string with the value getSimOperator returns for a slot; a
     * code found in none of the three lists sends no message.
     */
    private static final List<String> CM_MCC_MNCS = new ArrayList<String>() {{
        add("46000");
        add("46002");
        add("46007");
        add("46008");
    }};
    private static final List<String> CU_MCC_MNCS = new ArrayList<String>() {{
        add("46001");
        add("46006");
        add("46009");
    }};
    private static final List<String> CT_MCC_MNCS = new ArrayList<String>() {{
        add("46003");
        add("46005");
        add("46011");
    }};
    /**
     * Ids in these four lists all route to repairSettings, which takes the property name from the
     * fault id, so the id itself only ends up as the repair id on the data object.
     */
    private static final List<String> SYSTEM_SETTINGS_REPAIR_ID_LIST =
        new ArrayList<String>(DEFAULT_SYSTEM_SETTINGS_LIST_SIZE) {{
            add("REPAIR_ID_ENABLE_ANTI_ACCIDENTAL_TOUCH");
            add("REPAIR_ID_DISABLE_ANTI_ACCIDENTAL_TOUCH");
            add("REPAIR_ID_ENABLE_AUTOMATIC_SCREEN_ADJUSTMENT");
            add("REPAIR_ID_DISABLE_AUTOMATIC_SCREEN_ADJUSTMENT");
            add("REPAIR_ID_GLOVE_OPENING");
            add("REPAIR_ID_GLOVE_CLOSED");
            add("REPAIR_ID_ENABLE_WLAN_PLUS");
            add("REPAIR_ID_DISABLE_WLAN_PLUS");
        }};
    private static final List<String> SECURE_SETTINGS_REPAIR_ID_LIST =
        new ArrayList<String>(DEFAULT_SECURE_SETTINGS_LIST_SIZE) {{
            add("REPAIR_ID_ENABLE_GNSS_IMPROVE_USER_EXPERIENCE");
            add("REPAIR_ID_DISABLE_GNSS_IMPROVE_USER_EXPERIENCE");
        }};

    private static final List<String> GLOBAL_SETTINGS_REPAIR_ID_LIST =
        new ArrayList<String>(DEFAULT_GLOBAL_SETTINGS_LIST_SIZE) {{
            add("REPAIR_ID_ENABLE_WLAN_IMPROVE_LOCATION_PRECISION");
            add("REPAIR_ID_DISABLE_WLAN_IMPROVE_LOCATION_PRECISION");
        }};

    private static final List<String> SLEEP_ALWAYS_NET_CONNECTED_REPAIR_ID_LIST
        = new ArrayList<String>(DEFAULT_GLOBAL_SETTINGS_LIST_SIZE) {{
            add("REPAIR_ID_CONNECTED_NETWORK_WHILE_SLEEPING");
            add("REPAIR_ID_DISCONNECTED_NETWORK_WHILE_SLEEPING");
        }};
    /**
     * Single-id lists; each id selects its own dedicated repair method in repairItem.
     */
    private static final List<String> DATA_LIST = new ArrayList<String>() {{
        add("REPAIR_SETTING_DATACON_SWITCH_ON");
    }};
    private static final List<String> GPS_LIST = new ArrayList<String>() {{
        add("REPAIR_SETTING_GPS_SWITCH_ON");
    }};
    private static final List<String> GLOBAL_LIST = new ArrayList<String>() {{
        add("REPAIR_SETTING_AIRPLANE_MODE");
    }};
    private static final List<String> SYSTEM_COMPONENTS_LIST = new ArrayList<String>() {{
        add("REPAIR_SETTINGS_SYSTEM_COMPONENTS");
    }};
    private static final List<String> LAUNCH_APPS_SWITCH_LIST = new ArrayList<String>() {{
        add("REPAIR_SETTING_LAUNCH_APPS_SWITCH");
    }};
    private static final List<String> VOLTE_LIST_SIM1 = new ArrayList<String>() {{
        add("REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM1");
    }};
    private static final List<String> VOLTE_LIST_SIM2 = new ArrayList<String>() {{
        add("REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM2");
    }};
    // repair type -> repair ids handled by that type
    private static final Map<Integer, List<String>> MAP = new HashMap<Integer, List<String>>() {{
        // Each repair id string appears in only one list, so an id resolves to at most one type no
        // matter how the HashMap orders its entries.
        put(10, DATA_LIST);
        put(23, GPS_LIST);
        put(131, GLOBAL_LIST);
        put(2, GLOBAL_SETTINGS_REPAIR_ID_LIST);
        put(86, SYSTEM_COMPONENTS_LIST);
        put(38, LAUNCH_APPS_SWITCH_LIST);
        put(103, VOLTE_LIST_SIM1);
        put(104, VOLTE_LIST_SIM2);
        put(1, SECURE_SETTINGS_REPAIR_ID_LIST);
        put(3, SYSTEM_SETTINGS_REPAIR_ID_LIST);
        put(136, SLEEP_ALWAYS_NET_CONNECTED_REPAIR_ID_LIST);
    }};

    /**
     * Set in onCreate; stays null when registration yields an empty Optional, which onDestroy
     * checks before unregistering.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Checks run in a fixed order before any repair: caller permission, a numeric detect_type in
     * the extras, then a non-empty id list; any failure returns false without uploading.
     */
    private Binder mBinder = new IRepairAidlInterface.Stub() {
        @Override
        public boolean repairItem(String faultId, List<String> list, String uploadInfo, String extraJson) {
            if (!isPermissionChecked()) {
                Log.e(TAG, "caller permission denied");
                return false;
            }
            // Only the validity of detect_type matters here; a value of -1 is rejected the same as
            // a missing one.
            int strDetectType = getDetectType(extraJson);
            if (strDetectType == REPAIR_TYPE_INIT) {
                Log.e(TAG, "get detect type failed");
                return false;
            }
            if (list == null || list.isEmpty()) {
                Log.e(TAG, "repairIds is null");
                return false;
            }
            // Date string and start time are taken before the repair so costTime covers only the
            // task work.
            String faultTime = DateUtil.getCurrentDateString();
            long startTime = System.currentTimeMillis();
            // Resolves from the first id in the list that MAP knows; if none matches the type
            // stays -1, no branch runs, strJson stays empty and the call returns false without
            // uploading.
            int repairType = getRepairType(list);
            String strJson = "";
            List<String> repairList = new ArrayList<>(INIT_LIST_SIZE);
            RemoteRepairData remoteRepairData = new RemoteRepairData("", repairType);
            // The WLAN scan repair runs only if the location repair returned "true"; its result
            // goes first in repairList and the location result is appended after the branches.
            if (repairType == 23) {
                strJson = repairLocationService(remoteRepairData);
                repairList.add(repairWlanScan(strJson));
            } else if (repairType == 10) {
                strJson = getResult(faultId, remoteRepairData);
            } else if (repairType == 38) {
                strJson = repairSettingLaunchApp(remoteRepairData, list, extraJson);
            } else if (repairType == 86) {
                strJson = repairSystemComponents(remoteRepairData);
            } else if (repairType == 103) {
                // SIM repairs leave strJson empty, so nothing is uploaded and false is returned
                // even when the SMS screen opens later.
                simRepair(SLOT_0);
            } else if (repairType == 104) {
                simRepair(SLOT_1);
            } else if (repairType == 131) {
                strJson = repairAirPlane(remoteRepairData);
            } else if (repairType == 3
                || repairType == 1
                || repairType == 2
                || repairType == 136) {
                strJson = repairSettings(remoteRepairData, faultId, list, extraJson);
            }
            repairList.add(strJson);
            long endTime = System.currentTimeMillis();
            // Whole seconds, truncated: a 2500 ms repair gives 2.
            long costTime = (endTime - startTime) / 1000L;
            uploadData(faultTime, costTime, uploadInfo, extraJson, repairList);
            // Example: "true" or {"result":"succ"} yields true; "false", "" or unparseable text
            // becomes an empty JSON object and yields false.
            return isSatisfyRepairService(strJson);
        }
    };

    /**
     * Without the task permission for the slot's id, PermissionActivity asks for it and callback
     * sends the message once granted; otherwise the message is sent at once.
     */
    private void simRepair(int slot) {
        String subJson;
        if (slot == 0) {
            subJson = "REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM1";
        } else {
            subJson = "REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM2";
        }
        if (!PermissionUtils.getInstance(this).isTaskPermissionsGranted(subJson)) {
            PermissionActivity.request(this, subJson, this::callback);
        } else {
            sendMsgOfCard(slot);
        }
    }

    private boolean isSatisfyRepairService(String strJson) {
        if (String.valueOf(true).equals(strJson) || isRepairSuccess(strJson)) {
            Log.i(TAG, "RepairService true");
            return true;
        } else {
            Log.i(TAG, "fail jsonstring: " + strJson);
            return false;
        }
    }

    /**
     * Only an exact "true" from the data connection task triggers the clear-frequency broadcast
     * for this fault id; any other result is passed through unchanged.
     */
    private String getResult(String faultId, RemoteRepairData remoteRepairData) {
        String frjson = repairDataConn(remoteRepairData);
        if (String.valueOf(true).equals(frjson)) {
            CommonUtils.sendClearFrequencyBroadcast(faultId, this);
        }
        return frjson;
    }

    private void sendMsgOfCard(int slotId) {
        Log.i(TAG, "slotId = " + slotId);
        // Only the first subscription id for the slot is used; a null or empty array ends here
        // without sending.
        int[] subId = SubscriptionManagerEx.getSubId(slotId);
        if (subId == null || subId.length <= INDEX_0) {
            Log.i(TAG, "subId is invalid");
            return;
        }
        Log.i(TAG, "subIdsOfSims = " + subId[INDEX_0]);
        sendMessageOpenVolte(subId[INDEX_0]);

    }

    private void sendMessage(String number, String text) {
        // Opens the SMS compose screen pre-filled with number and text rather than sending
        // directly; FLAG_ACTIVITY_NEW_TASK is needed because a Service is not an Activity context,
        // and a missing handler is logged instead of thrown.
        Uri sendNum = Uri.parse("smsto:" + number);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, sendNum);
        sendIntent.putExtra("sms_body", text);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.startActivity(sendIntent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(TAG, "activity not found");
        }
    }

    private void sendMessageOpenVolte(int subId) {
        // Maps the subscription back to its slot to read that SIM's operator code, then chooses
        // number and text by list membership.
        String mcc = HwTelephonyManager.getSimOperator(SubscriptionManagerEx.getSlotIndex(subId));
        if (CM_MCC_MNCS.contains(mcc)) {
            Log.i(TAG, "China Mobile");
            sendMessage(NUMBER_OF_CHINA_MOBILE, KT_VOLTE);
        } else if (CU_MCC_MNCS.contains(mcc)) {
            Log.i(TAG, "China Unicom");
            sendMessage(NUMBER_OF_CHINA_UNICOM, DG_VOLTE);
        } else if (CT_MCC_MNCS.contains(mcc)) {
            Log.i(TAG, "China Telecom");
            sendMessage(NUMBER_OF_CHINA_TELECOM, KT_VOLTE);
        } else {
            Log.i(TAG, "MCC isn't 460");
        }
    }

    /**
     * Needs at least one package name from the extras, otherwise returns "false" without creating
     * the task; the names travel to AppLaunchManageTask as associated items.
     */
    private String repairSettingLaunchApp(RemoteRepairData remoteRepairData, List<String> list, String extraJson) {
        List<String> packageNameList = getPackageNameList(list, extraJson);
        if (packageNameList.isEmpty()) {
            Log.e(TAG, "repair package name is empty");
            return String.valueOf(false);
        }
        remoteRepairData.setState(this, STATE_SWITCH_ON);
        remoteRepairData.setDataName(R.string.rr_repair_app_launch_manage);
        remoteRepairData.setDataProp("");
        remoteRepairData.setRepairId("REPAIR_SETTING_LAUNCH_APPS_SWITCH");
        remoteRepairData.setAssociatedItems(packageNameList);
        return new AppLaunchManageTask(this, remoteRepairData).performRepair();
    }

    /**
     * Collects names under every repair id key in list order: extras
     * {"REPAIR_SETTING_LAUNCH_APPS_SWITCH":["a","b"]} give ["a","b"]; ids absent or not holding
     * arrays are skipped, a failing element is logged and skipped, and duplicates across keys are
     * kept.
     */
    private List<String> getPackageNameList(List<String> repairIdList, String extraJson) {
        List<String> packageNameList = new ArrayList<String>(INIT_LIST_SIZE);
        JSONObject extraObj = getExtraJson(extraJson);
        for (String repairId : repairIdList) {
            JSONArray jsonArray = extraObj.optJSONArray(repairId);
            if (jsonArray == null) {
                continue;
            }
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                try {
                    packageNameList.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    Log.e(TAG, "get package name failed");
                }
            }
        }
        return packageNameList;
    }

    /**
     * Never returns null: empty or malformed text gives an empty object, so callers can use opt
     * methods without further checks.
     */
    private JSONObject getExtraJson(String extraJson) {
        JSONObject extraObj = new JSONObject();
        if (TextUtils.isEmpty(extraJson)) {
            return extraObj;
        }
        try {
            extraObj = new JSONObject(extraJson);
        } catch (JSONException e) {
            Log.e(TAG, "analysis extra failed");
        }
        return extraObj;
    }


    private String repairSettings(RemoteRepairData remoteRepairData, String faultID, List<String> repairIdList,
        String extraJson) {
        // The settings property comes from the fault id, not from the repair ids; an empty result
        // returns "false" before any task is created.
        String repairPropertyName = SettingsPropertyMapUtil.getSettingsPropNameByFaultId(faultID);
        if (TextUtils.isEmpty(repairPropertyName)) {
            Log.e(TAG, "repair property name is empty");
            return String.valueOf(false);
        }
        // May be null when extras are empty or unparseable, or empty when switch_state is absent,
        // and is passed on unchanged as the property value.
        String targetValue = getTargetValue(extraJson);
        remoteRepairData.setDataName(R.string.rr_repair_setting_system_components);
        remoteRepairData.setDataProp(repairPropertyName);
        remoteRepairData.setPropValue(targetValue);
        // repairItem already rejects empty lists, so the first repair id is always set here and
        // later ids are ignored.
        if (repairIdList.size() > INDEX_0) {
            remoteRepairData.setRepairId(repairIdList.get(INDEX_0));
        }

        SettingRepairTask settingRepairTask = new SettingRepairTask(this, remoteRepairData);
        return settingRepairTask.performRepair();
    }

    private String getTargetValue(String extraJson) {
        if (TextUtils.isEmpty(extraJson)) {
            return null;
        }
        String targetValue = null;
        try {
            JSONObject object = new JSONObject(extraJson);
            // optString turns a non-string switch_state such as 1 into "1".
            targetValue = object.optString("switch_state");
        } catch (JSONException e) {
            Log.e(TAG, "parse target value of settings switch state error");
        }
        return targetValue;
    }

    /**
     * Uses the same display name resource as repairSettings but an empty property; the outcome is
     * whatever SystemComponentsTask.performRepair returns.
     */
    private String repairSystemComponents(RemoteRepairData remoteRepairData) {
        remoteRepairData.setDataName(R.string.rr_repair_setting_system_components);
        remoteRepairData.setDataProp("");
        remoteRepairData.setRepairId("REPAIR_SETTINGS_SYSTEM_COMPONENTS");
        SystemComponentsTask systemComponentsTask = new SystemComponentsTask(this, remoteRepairData);
        return systemComponentsTask.performRepair();
    }

    /**
     * Location and data-connection repairs both mark the target state as switched on before their
     * task runs; only the data-connection path also sets the display action.
     */
    private String repairLocationService(RemoteRepairData remoteRepairData) {
        remoteRepairData.setState(this, STATE_SWITCH_ON);
        remoteRepairData.setRepairId("REPAIR_SETTING_GPS_SWITCH_ON");
        LocationServiceTask locationTask = new LocationServiceTask(this, remoteRepairData);
        return locationTask.performRepair();
    }

    private String repairDataConn(RemoteRepairData remoteRepairData) {
        remoteRepairData.setState(this, STATE_SWITCH_ON);
        remoteRepairData.setDisplayAction(STATE_SWITCH_ON);
        remoteRepairData.setRepairId("REPAIR_SETTING_DATACON_SWITCH_ON");
        DataConnTask dataConnTask = new DataConnTask(this, remoteRepairData);
        return dataConnTask.performRepair();
    }

    /**
     * Fixed target: the airplane_mode_on property with value "ON", through the same
     * SettingRepairTask as the settings path.
     */
    private String repairAirPlane(RemoteRepairData remoteRepairData) {
        remoteRepairData.setDataName(R.string.rr_repair_airplane_mode);
        remoteRepairData.setDataProp("airplane_mode_on");
        remoteRepairData.setRepairId("REPAIR_SETTING_AIRPLANE_MODE");
        remoteRepairData.setPropValue(PROP_VALUE);
        SettingRepairTask settingRepairTask = new SettingRepairTask(this, remoteRepairData);
        return settingRepairTask.performRepair();
    }

    private void uploadData(String faultTime, long costTime, String extraJson, String foreJson,
        List<String> repairList) {
        // One empty result, such as a skipped WLAN scan after a failed location repair, cancels
        // the whole upload; repairList itself is not sent.
        for (String repairResult : repairList) {
            if (TextUtils.isEmpty(repairResult)) {
                return;
            }
        }
        UploadRepairData uploadRepairData = new UploadRepairData(this);
        uploadRepairData.startUploadData(faultTime, costTime, extraJson, foreJson);
    }

    /**
     * Returns "" unless location reported exactly "true", which later suppresses the upload; the
     * title resource name is chosen by Utils.isOreoVersionChina and looked up through
     * Utils.getString.
     */
    private String repairWlanScan(String strJson) {
        String scanon = "";
        if (String.valueOf(true).equals(strJson)) {
            String titleName;
            if (Utils.isOreoVersionChina()) {
                titleName = "rr_repair_wlan_scan_switch_o";
            } else {
                titleName = "rr_repair_wlan_scan_switch";
            }
            RemoteRepairData remoteRepairData =
                new RemoteRepairData(Utils.getString(titleName), "wifi_scan_always_enabled", 2);
            remoteRepairData.setPropValue(PROP_VALUE);
            remoteRepairData.setRepairId("REPAIR_SETTING_WLAN_SCAN_SWITCH_ON");
            SettingRepairTask dataConnTask = new SettingRepairTask(this, remoteRepairData);
            scanon = dataConnTask.performRepair();
            Log.i(TAG, "wifiscann " + scanon);
        }
        return scanon;
    }

    /**
     * The outer loop walks ids in caller order and stops at the first id with a type, so
     * ["unknown", "REPAIR_SETTING_GPS_SWITCH_ON", "REPAIR_SETTING_AIRPLANE_MODE"] gives 23 and the
     * rest are ignored.
     */
    private int getRepairType(List<String> list) {
        int type = REPAIR_TYPE_INIT;
        for (String repairId : list) {
            for (Map.Entry<Integer, List<String>> entry : MAP.entrySet()) {
                if (entry.getValue().contains(repairId)) {
                    type = entry.getKey();
                    break;
                }
            }
            if (type != REPAIR_TYPE_INIT) {
                break;
            }
        }
        return type;
    }

    /**
     * Example: {"detect_type":"5"} or {"detect_type":5} gives 5; a missing key yields "", parseInt
     * fails and -1 is kept.
     */
    private int getDetectType(String extraJson) {
        JSONObject obj = getExtraJson(extraJson);
        String type = obj.optString("detect_type");
        int detectType = REPAIR_TYPE_INIT;
        try {
            detectType = Integer.parseInt(type);
        } catch (NumberFormatException numberFormatException) {
            Log.e(TAG, "numberFormatException");
        }
        return detectType;
    }

    /**
     * Parses the task result text as JSON; anything without "result":"succ" counts as failure.
     */
    private boolean isRepairSuccess(String extraJson) {
        JSONObject obj = getExtraJson(extraJson);
        return "succ".equals(obj.optString("result"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the receiver registered for the clear-frequency broadcast so onDestroy can
        // unregister it.
        broadcastReceiver = CommonUtils.registerClearFrequencyBroadCast(this).orElse(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses the binding. The calling process is checked again on every
        // repairItem call, where the binder calling identity is that of the client.
        if (!isPermissionChecked()) {
            return null;
        }
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (broadcastReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so that case is logged instead of crashing teardown.
                unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unregisterReceiver exception");
            }
        }
        super.onDestroy();
        Log.i(TAG, "RepairService onDestory");
    }

    private boolean isPermissionChecked() {
        // Grants only on PERMISSION_GRANTED for the permission name from ServicePackageUtil,
        // checked against the pid and uid Binder reports for the current call; any other result
        // returns false.
        int permissionNum = checkPermission(ServicePackageUtil.getSmartPermission(), Binder.getCallingPid(),
            Binder.getCallingUid());
        Log.i(TAG, "permissionNum: " + permissionNum + "---CallingPid: " + Binder.getCallingPid() + "---CallingUid: "
            + Binder.getCallingUid());
        if (permissionNum == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "permissionNum == PackageManager.PERMISSION_GRANTED");
            return true;
        }
        return false;
    }

    /**
     * 授权回调处理
     *
     * @param taskPermission 权限名称
     * @param isCPGranted    是否已授权 true:已授权 false:未授权
     */
    @Override
    public void callback(String taskPermission, boolean isCPGranted) {
        if (isCPGranted) {
            // Only the two SIM permission ids lead to a message; any other id sends nothing, and a
            // denial only logs.
            switch (taskPermission) {
                case "REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM1":
                    sendMsgOfCard(SLOT_0);
                    break;
                case "REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM2":
                    sendMsgOfCard(SLOT_1);
                    break;
                default:
                    break;
            }
        } else {
            Log.e(TAG, "Unauthorized！");
        }
    }
}
