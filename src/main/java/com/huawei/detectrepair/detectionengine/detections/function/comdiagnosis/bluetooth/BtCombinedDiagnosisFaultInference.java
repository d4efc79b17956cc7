/*
 * Turns Bluetooth event records from a phone and its earphone into paired failure records, then
 * maps their HCI disconnect codes and earphone KPI values to fault, advice and conclusion id
 * strings. The constructor fills four code-to-id maps and then reads two optional rules from the
 * fault tree: per-device time offsets and the earphone device classes. getDisconnectInfo parses
 * the phone records and the earphone KPI records into BtFailInfoEntity objects, sorts the phone
 * records by time and pairs each one with a related earphone record, using the offset configured
 * for its device. Callers then pass one phone record and one earphone record to the classification
 * methods, which decide whether the fault lies with the phone, the earphone or both, and return
 * the matching ids. No method after the constructor writes to the instance's fields.
 */
package com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.bluetooth;

import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.CombinedDiagnosisUtil;
import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.entity.BtDeviceClassEntity;
import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.entity.BtFailInfoEntity;
import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.entity.BtTimeOffsetEntity;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙联合诊断故障判断
 *
 */
public class BtCombinedDiagnosisFaultInference {

    private static final String TAG = "BtCombinedDiagnosisFaultInference";

    /**
     * Keys of the fault tree rule JSON: each offset_config entry holds a support device name and
     * an offset, and each device_class entry holds a major_class and a sub_class.
     */
    private static final String SUPPORT_DEVICE_TAG = "support";
    private static final String OFFSET_CONFIG = "offset_config";
    private static final String EARPHONE_TIME_OFFSET = "offset";
    private static final String DEVICE_CLASS = "device_class";
    private static final String MAJOR_CLASS = "major_class";
    private static final String SUB_CLASS = "sub_class";
    /**
     * Major and sub class pairs that seed mEarphoneDeviceClassList before any rule is read.
     */
    private static final int MAJOR_CLASS_PERIPHERAL = 5;
    private static final int SUB_CLASS_HEADSET = 15;
    private static final int SUB_CLASS_EARPHONE = 20;

    /**
     * Offset that getOffsetTime returns when no offset entry names the record's device and none is
     * tagged "all".
     */
    private static final long DEFAULT_OFFSET = 28800000;
    /**
     * Keys of the device info object inside phone event parameters; user behaviour events hold it
     * at the top level, pair events under BTCOMMON, and connect events in the first element of the
     * bonded device array.
     */
    private static final String DEVICE_INFO = "DEVICEINFO";
    private static final String BT_DEVICE_NAME = "BTDEVICENAME";
    private static final String BT_MAJOR_CLASS = "BTMAJORCLASS";
    private static final String BT_SUB_CLASS = "BTSUBCLASS";

    /**
     * Keys read from user behaviour event parameters; all four status values must be present, or
     * none of the record's fields are set.
     */
    private static final String DISCONNECT_REASON = "DISCONNECTREASON";
    private static final String AUTH_STATUS = "AUTHSTATUS";
    private static final String PAIR_STATUS = "PAIRSTATUS";
    private static final String ENCRYPTION_STATUS = "ENCRYPTIONSTATUS";

    /**
     * Keys read from pair and connect error event parameters; pair events take their time from
     * ACLENDTIME, while connect events take it from the event's occurrence time.
     */
    private static final String BOUNDED_DEVICE_EVENT = "BONDEDDEVICEEVENT";
    private static final String ACL_DISCONNECT_ERROR_CODE = "ACLDISCONNERRCODE";
    private static final String ERROR_TYPE = "ERRTYPE";
    private static final String AUTH_ERROR_CODE = "UTHERRCODE";
    private static final String ACL_ERROR_CODE = "ACLERRCODE";
    private static final String ACL_END_TIME = "ACLENDTIME";
    private static final String BT_COMMON = "BTCOMMON";
    private static final String ACL_DISCONNECT_TIME = "ACLDISCONNECTTIME";

    /**
     * Phone event ids picked out by the parsers; if any user behaviour event is in the list,
     * getDisconnectInfo ignores pair and connect error events.
     */
    private static final int PAIR_EVENT_ID = 913000019;

    private static final int CONNECT_ERR_EVENT_ID = 913000020;

    private static final int USER_BEHAVIOR_EVENT_ID = 913000050;

    /**
     * TYPE value of earphone connect records; with CAUSE 19 and a DETAIL found in
     * HCI_ALL_ERROR_CODE it marks an earphone HCI error, and with CAUSE 18 a non-HCI record.
     */
    private static final int EARPHONE_CONNECT_EVENT_ID = 304;

    /**
     * CAUSE values of earphone KPI records; EARPHONE_RESTART_INFO2 and OVERFLOW_FREEZE_INFO2 are
     * both 2, so the order of checks in the non-HCI id methods decides which id a record with
     * CAUSE 2 gets.
     */
    private static final int EARPHONE_RESTART_INFO2 = 2;

    private static final int EARPHONE_PREEMPTION_INFO2 = 18;

    private static final int EARPHONE_HCI_LOCK_INFO2 = 19;

    /**
     * CAUSE value that isEarphoneOtherProblem pairs with the power admin TYPE, which differs from
     * the value the non-HCI id methods pair with that TYPE.
     */
    private static final int RESTART_INFO2 = 7;

    /**
     * HCI disconnect reason codes; each code in HCI_ALL_ERROR_CODE is a key in all four id maps,
     * so an id lookup for any of these codes is non-empty.
     */
    private static final int HCI_AUTH_FAIL_CODE = 5;
    private static final int HCI_HARDWARE_FAIL_CODE = 3;

    private static final int HCI_MEMORY_EXCEED_FAIL_CODE = 7;

    private static final int HCI_SECURITY_REJECT_FAIL_CODE = 14;

    private static final int HCI_REPEATED_FAIL_CODE = 23;

    private static final int HCI_UNKNOWN_LMP_PDU_CODE = 25;

    private static final int HCI_LMP_INVALID_FAIL_CODE = 30;

    private static final int HCI_UNSPECIFIED_ERR_CODE = 31;

    private static final int HCI_LMP_EVENT_FAIL_CODE = 35;

    private static final int HCI_LMP_PDU_FAIL_CODE = 36;

    private static final int HCI_ENCRYPT_FAIL_CODE = 37;

    private static final int HCI_INSTANT_PASSED_CODE = 40;

    private static final int HCI_PARAM_OUT_RANGE_FAIL_CODE = 48;

    private static final int HCI_CONTROLLER_BUSY_FAIL_CODE = 58;

    private static final int HCI_UNACCEPTABLE_PARAM_FAIL_CODE = 59;

    private static final int HCI_MIC_FAIL_CODE = 61;

    private static final int HCI_MAC_FAIL_CODE = 63;

    /**
     * Earphone TYPE that the non-HCI checks pair with a restart CAUSE value.
     */
    private static final int EARPHONE_POWER_ADMIN_EVENT_ID = 538;

    /**
     * CAUSE values that mark an earphone freeze whatever the record's TYPE, once the TYPE-specific
     * checks before them have failed.
     */
    private static final int OVERFLOW_FREEZE_INFO2 = 2;

    private static final int UNDERFLOW_FREEZE_INFO2 = 1;

    private static final int HCI_ADVERTISING_OUT_CODE = 60;

    private static final int HCI_PIN_MISSING_CODE = 6;

    private static final int HCI_CONNECT_TIMEOUT_CODE = 8;

    private static final int HCI_CONNECT_EXCEED_CODE = 16;

    private static final int HCI_REMOTE_POWER_OFF_CODE = 21;

    private static final int HCI_LMP_RES_TIMEOUT_CODE = 34;

    private static final int HCI_TRAN_COLLISION_CODE = 42;

    private static final int HCI_INSECURE_FAIL_CODE = 47;

    /**
     * Support device name of an offset entry that applies to any device with no entry of its own.
     */
    private static final String ALL_TAG = "all";

    /**
     * Initial capacity of each code-to-id map, which is filled with one entry per code in
     * HCI_ALL_ERROR_CODE.
     */
    private static final int INIT_SIZE = 36;

    /**
     * Every HCI code this class treats as a failure; getEarphoneHciError keeps only earphone
     * records whose DETAIL is in this list, and getBoundInfo and isRealFault test membership here.
     */
    private static final List<Integer> HCI_ALL_ERROR_CODE = Collections.unmodifiableList(Arrays.asList(
        HCI_HARDWARE_FAIL_CODE, HCI_MEMORY_EXCEED_FAIL_CODE, HCI_SECURITY_REJECT_FAIL_CODE,
        HCI_REPEATED_FAIL_CODE, HCI_UNKNOWN_LMP_PDU_CODE, HCI_LMP_INVALID_FAIL_CODE,
        HCI_UNSPECIFIED_ERR_CODE, HCI_LMP_EVENT_FAIL_CODE, HCI_LMP_PDU_FAIL_CODE,
        HCI_ENCRYPT_FAIL_CODE, HCI_INSTANT_PASSED_CODE, HCI_PARAM_OUT_RANGE_FAIL_CODE,
        HCI_CONTROLLER_BUSY_FAIL_CODE, HCI_UNACCEPTABLE_PARAM_FAIL_CODE,
        HCI_ADVERTISING_OUT_CODE, HCI_MIC_FAIL_CODE, HCI_MAC_FAIL_CODE, HCI_AUTH_FAIL_CODE,
        HCI_PIN_MISSING_CODE, HCI_CONNECT_TIMEOUT_CODE, HCI_CONNECT_EXCEED_CODE,
        HCI_REMOTE_POWER_OFF_CODE, HCI_LMP_RES_TIMEOUT_CODE, HCI_TRAN_COLLISION_CODE,
        HCI_INSECURE_FAIL_CODE));

    private static final List<Integer> HCI_REAL_ERROR_CODE = Collections.unmodifiableList(Arrays.asList(
        HCI_HARDWARE_FAIL_CODE, HCI_MEMORY_EXCEED_FAIL_CODE, HCI_SECURITY_REJECT_FAIL_CODE,
        HCI_REPEATED_FAIL_CODE, HCI_LMP_INVALID_FAIL_CODE,
        HCI_LMP_EVENT_FAIL_CODE, HCI_LMP_PDU_FAIL_CODE, HCI_ENCRYPT_FAIL_CODE,
        HCI_INSTANT_PASSED_CODE, HCI_PARAM_OUT_RANGE_FAIL_CODE, 54,
        HCI_CONTROLLER_BUSY_FAIL_CODE, HCI_UNACCEPTABLE_PARAM_FAIL_CODE,
        HCI_ADVERTISING_OUT_CODE, HCI_MIC_FAIL_CODE, HCI_MAC_FAIL_CODE));

    /**
     * Codes that isPossibleProblem accepts; it returns true only when both the phone code and the
     * earphone code are in this list.
     */
    private static final List<Integer> HCI_POSS_ERROR_CODE = Collections.unmodifiableList(Arrays.asList(
    HCI_AUTH_FAIL_CODE, HCI_PIN_MISSING_CODE, HCI_CONNECT_TIMEOUT_CODE,
    HCI_CONNECT_EXCEED_CODE, HCI_REMOTE_POWER_OFF_CODE,
    HCI_LMP_RES_TIMEOUT_CODE, HCI_TRAN_COLLISION_CODE, HCI_INSECURE_FAIL_CODE));

    /**
     * Codes blamed on the other side: a peer code on the earphone record counts toward a phone
     * fault in getBoundId, and a peer code on the phone record counts toward an earphone fault.
     */
    private static final List<Integer> HCI_SOFT_PEER_CODE = Collections.unmodifiableList(Arrays.asList(
        HCI_LMP_INVALID_FAIL_CODE,
        HCI_LMP_PDU_FAIL_CODE, HCI_PARAM_OUT_RANGE_FAIL_CODE,
        HCI_REMOTE_POWER_OFF_CODE));

    /**
     * Codes that make getBoundId return the combined id whichever record carries them.
     */
    private static final List<Integer> HCI_SOFT_BOTH_CODE = Collections.unmodifiableList(Arrays.asList(
        HCI_LMP_EVENT_FAIL_CODE));

    /**
     * Codes blamed on the side that reported them; together with the hardware code and the peer
     * and both lists, these split HCI_ALL_ERROR_CODE with no overlap.
     */
    private static final List<Integer> HCI_SOFT_LOCAL_CODE = Collections.unmodifiableList(Arrays.asList(
        HCI_MEMORY_EXCEED_FAIL_CODE,
        HCI_SECURITY_REJECT_FAIL_CODE, HCI_REPEATED_FAIL_CODE,
        HCI_UNKNOWN_LMP_PDU_CODE, HCI_UNSPECIFIED_ERR_CODE,
        HCI_ENCRYPT_FAIL_CODE, HCI_INSTANT_PASSED_CODE,
        HCI_CONTROLLER_BUSY_FAIL_CODE, HCI_UNACCEPTABLE_PARAM_FAIL_CODE,
        HCI_ADVERTISING_OUT_CODE, HCI_MIC_FAIL_CODE, HCI_MAC_FAIL_CODE,
        HCI_AUTH_FAIL_CODE, HCI_PIN_MISSING_CODE, HCI_CONNECT_TIMEOUT_CODE,
        HCI_CONNECT_EXCEED_CODE, HCI_LMP_RES_TIMEOUT_CODE, HCI_TRAN_COLLISION_CODE,
        HCI_INSECURE_FAIL_CODE));

    private static final int CLASS_ITEM = 2;

    /**
     * Value stored as info1 on every earphone HCI error record.
     */
    private static final int EARPHONE_KPI_INFO1 = 1;

    /**
     * Event id of earphone KPI events; their parameter JSON holds TYPE, CAUSE, DETAIL, TIMESTAMP
     * and VID, and both earphone parsers select on it.
     */
    private static final int HANDSET_KPI_PAIR_ID = 907610007;

    private static final String HANDSET_TYPE_ID = "TYPE";

    private static final String HANDSET_INFO_1 = "0";

    private static final String HANDSET_INFO_2 = "CAUSE";

    private static final String HANDSET_INFO_3 = "DETAIL";

    private static final String HANDSET_TIMESTAMP = "TIMESTAMP";

    private static final String HANDSET_TIME = "Time";

    private static final String HEADSET_VID = "VID";

    /**
     * Scenario tag passed to Utils.invokeTree when reading the offset and device class rules.
     */
    private static final String ALL_SCENARIO_TAG = "All-scenario";

    /**
     * Map from an HCI code on a phone record to its fault id; read by getPhoneFaultId.
     */
    private Map<Integer, String> mAllPhoneHciFaultIdMap = new HashMap<>(INIT_SIZE);

    /**
     * Map from an HCI code on a phone record to its advice id; read by getPhoneAdviceId.
     */
    private Map<Integer, String> mAllPhoneHciAdviceIdMap = new HashMap<>(INIT_SIZE);

    /**
     * Map from an HCI code on an earphone record to its fault id; read by getEarphoneHciFaultId.
     */
    private Map<Integer, String> mAllEarphoneHciFaultIdMap = new HashMap<>(INIT_SIZE);

    /**
     * Map from an HCI code on an earphone record to its advice id; read by getEarphoneHciAdviceId.
     */
    private Map<Integer, String> mAllEarphoneHciAdviceIdMap = new HashMap<>(INIT_SIZE);

    /**
     * Offset entries read from the rule of fault id 860009999; entries are only appended, so
     * duplicates can exist, and getOffsetTime uses the first match.
     */
    private List<BtTimeOffsetEntity> mEarphoneTimeOffsetList = new ArrayList<>(8);

    /**
     * Starts with the two peripheral headset and earphone classes; initEarphoneDeviceClass clears
     * it and refills it only if a device_class rule is present. Field initializers run before the
     * constructor body, so these defaults exist when the rules are parsed.
     */
    private List<BtDeviceClassEntity> mEarphoneDeviceClassList = new ArrayList<BtDeviceClassEntity>() {
        {
            add(getDeviceClassEntity(MAJOR_CLASS_PERIPHERAL, SUB_CLASS_HEADSET));
            add(getDeviceClassEntity(MAJOR_CLASS_PERIPHERAL, SUB_CLASS_EARPHONE));
        }
    };

    /**
     * TYPE value that isEarphoneOtherProblem pairs with EARPHONE_RESTART_INFO2 for non-HCI
     * earphone records.
     */
    private static final int EARPHONE_VOICE_QUALITY_EVENT_ID = 308;

    /**
     * Constructor
     */
    public BtCombinedDiagnosisFaultInference() {
        // The maps are filled before the fault tree is read; parseFaultTreeValue only changes the
        // offset and device class lists.
        addAllPhoneHciFaultId();
        addAllPhoneHciAdviceId();
        addAllEarphoneHciFaultId();
        addAllEarphoneHciAdviceId();
        parseFaultTreeValue();
    }

    /**
     * Appends one offset entry per element of the rule's offset_config array. An element that has
     * no support name or no offset throws, which stops the loop but keeps the entries already
     * added. A rule without offset_config adds nothing.
     */
    private void initEarphoneEventTimeOffset(String jsonString) {
        if (NullUtil.isNull(jsonString)) {
            Log.e(TAG, "initEarphoneEventTimeOffset json is null or empty.");
            return;
        }

        JSONObject faultTreeObj;
        try {
            faultTreeObj = new JSONObject(jsonString);
            if (faultTreeObj.has(OFFSET_CONFIG)) {
                JSONArray offsetConfigArray = faultTreeObj.getJSONArray(OFFSET_CONFIG);
                for (int i = 0; i < offsetConfigArray.length(); i++) {
                    BtTimeOffsetEntity offset = new BtTimeOffsetEntity();
                    JSONObject offsetObj = offsetConfigArray.getJSONObject(i);
                    offset.setSupportDevice(offsetObj.getString(SUPPORT_DEVICE_TAG));
                    offset.setOffset(offsetObj.getLong(EARPHONE_TIME_OFFSET));
                    mEarphoneTimeOffsetList.add(offset);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "initEarphoneEventTimeOffset JSONException");
        } finally {
            // Logs in finally, so the size is reported after success, after a partial parse and
            // after a JSON error alike.
            Log.i(TAG, "initEarphoneEventTimeOffset list size is: " + mEarphoneTimeOffsetList.size());
        }
    }

    /**
     * Replaces the default device classes with those in the rule's device_class array. The clear
     * comes before the array is read, so if the key is present but an element lacks major_class or
     * sub_class, the list keeps only the elements parsed before it, and may end up empty.
     */
    private void initEarphoneDeviceClass(String jsonString) {
        if (NullUtil.isNull(jsonString)) {
            Log.e(TAG, "initEarphoneDeviceClass json is null or empty.");
            return;
        }

        JSONObject faultTreeObj;
        try {
            faultTreeObj = new JSONObject(jsonString);
            if (faultTreeObj.has(DEVICE_CLASS)) {
                // 清空默认值
                mEarphoneDeviceClassList.clear();
                // getJSONArray throws if device_class is not an array; by then the defaults have
                // already been cleared.
                JSONArray deviceClassArray = faultTreeObj.getJSONArray(DEVICE_CLASS);
                for (int i = 0; i < deviceClassArray.length(); i++) {
                    JSONObject deviceClassObj = deviceClassArray.getJSONObject(i);
                    int majorClass = deviceClassObj.getInt(MAJOR_CLASS);
                    int subClass = deviceClassObj.getInt(SUB_CLASS);
                    mEarphoneDeviceClassList.add(getDeviceClassEntity(majorClass, subClass));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "initEarphoneDeviceClass JSONException");
        } finally {
            Log.i(TAG, "initEarphoneDeviceClass list size is: " + mEarphoneDeviceClassList.size());
        }
    }

    /**
     * Builds one entity holding the pair; it reads no instance fields, so the field initializer of
     * mEarphoneDeviceClassList can call it before the constructor body runs.
     */
    private BtDeviceClassEntity getDeviceClassEntity(int majorClass, int subClass) {
        BtDeviceClassEntity deviceClass = new BtDeviceClassEntity();
        deviceClass.setMajorClass(majorClass);
        deviceClass.setSubClass(subClass);
        return deviceClass;
    }

    /**
     * 获取设备类型
     *
     * @return List<BtDeviceClassEntity>
     */
    public List<BtDeviceClassEntity> getDeviceClassList() {
        // Returns the field itself rather than a copy, so a caller's changes show up in this
        // instance.
        return mEarphoneDeviceClassList;
    }

    /**
     * 解析故障树的具体数值
     */
    private void parseFaultTreeValue() {
        // The callback only acts on two fault ids and returns false for every fault and for the
        // single-argument form.
        Utils.invokeTree(BaseApplication.getAppContext(), ALL_SCENARIO_TAG, new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String rule, String faultId, String reboot) {
                // Rule of this fault id holds the offset_config array.
                if ("860009999".equalsIgnoreCase(faultId)) {
                    initEarphoneEventTimeOffset(rule);
                }

                // Rule of this fault id holds the device_class array; if a tree gives it more than
                // once, the last rule with that key wins, because each call clears the list.
                if ("860009998".equalsIgnoreCase(faultId)) {
                    initEarphoneDeviceClass(rule);
                }

                // 不返回true
                return false;
            }

            @Override
            public boolean validateFault(String rule) {
                return false;
            }
        });
    }

    /**
     * A single user behaviour event anywhere in the list makes getDisconnectInfo use only user
     * behaviour records as phone records.
     */
    private boolean isUserBehaviorEventExist(List<Event> eventList) {
        return eventList.stream().anyMatch(event -> event.getEventId() == USER_BEHAVIOR_EVENT_ID);
    }

    /**
     * 获取手机断开记录及其对应的耳机记录
     *
     * @param disconnectList 事件列表
     * @return 手机记录与耳机记录的对应关系
     */
    public Map<BtFailInfoEntity, BtFailInfoEntity> getDisconnectInfo(List<Event> disconnectList) {
        // Returns an empty map for an empty event list; disconnectList must not be null, since it
        // is streamed directly.
        List<BtFailInfoEntity> disConnectInfoList = new ArrayList<>(8);

        // Pair and connect records are read only when no user behaviour event exists, so the two
        // kinds never mix in the result.
        if (isUserBehaviorEventExist(disconnectList)) {
            disConnectInfoList.addAll(getUserBehaviorInfo(disconnectList));
        } else {
            disConnectInfoList.addAll(getPairInfo(disconnectList));
            disConnectInfoList.addAll(getConnectInfo(disconnectList));
        }

        // HCI error records come first in this list and other earphone records after them; the two
        // sets do not overlap, because getEarphoneInfo drops TYPE 304 records unless their CAUSE
        // is 18, while getEarphoneHciError keeps only CAUSE 19.
        List<BtFailInfoEntity> earphoneInfoList = new ArrayList<>(8);
        earphoneInfoList.addAll(getEarphoneHciError(disconnectList));
        earphoneInfoList.addAll(getEarphoneInfo(disconnectList));

        // One list is shared by every getRelatedEarphoneRecord call in the stream below, so
        // whatever one call adds is seen by the calls for later phone records, in time order.
        // Collecting with put into a LinkedHashMap accepts a null earphone record, which
        // Collectors.toMap would reject; if two phone records are equal under their equals method,
        // the later one replaces the earlier.
        List<BtFailInfoEntity> removeEntities = new ArrayList<>(8);
        // Sorting compares the time strings as text, and the LinkedHashMap keeps that order for
        // callers. Connect, earphone HCI and earphone records use "yyyy-MM-dd HH:mm:ss", where
        // text order matches time order. Pair and user behaviour records keep whatever string the
        // payload held. A record whose parse failed before its time was set has none and goes last.
        return disConnectInfoList.stream()
            .sorted(Comparator.comparing(BtFailInfoEntity::getAclDisconnectTime,
            Comparator.nullsLast(Comparator.naturalOrder())))
            .map(pairConnectInfo -> new AbstractMap.SimpleEntry<>(pairConnectInfo,
            CombinedDiagnosisUtil.getRelatedEarphoneRecord(
            pairConnectInfo, earphoneInfoList, getOffsetTime(pairConnectInfo), removeEntities)))
            .collect(LinkedHashMap<BtFailInfoEntity, BtFailInfoEntity>::new,
            (map, entry) -> map.put(entry.getKey(), entry.getValue()),
            Map::putAll);
    }

    /**
     * Picks the offset for a phone record: an entry whose support name equals the device name wins
     * over an "all" entry, and the first match wins among duplicates. Example: entries "all"→A and
     * "Dev1"→B give B for device Dev1, A for any other device, and DEFAULT_OFFSET when the list is
     * empty. A null device name matches no entry and falls through to "all".
     */
    private long getOffsetTime(BtFailInfoEntity phoneInfo) {
        boolean isExistDevice = mEarphoneTimeOffsetList.stream()
            .anyMatch(offsetEntity -> offsetEntity.getSupportDevice().equals(phoneInfo.getDeviceName()));

        boolean isExistAll = mEarphoneTimeOffsetList.stream()
            .anyMatch(offsetEntity -> offsetEntity.getSupportDevice().equals(ALL_TAG));
        if (isExistDevice) {
            Optional<BtTimeOffsetEntity> offsetEntityOptional = mEarphoneTimeOffsetList.stream()
                .filter(offsetEntity -> offsetEntity.getSupportDevice()
                    .equals(phoneInfo.getDeviceName())).findFirst();
            // get cannot fail here, because isExistDevice proved that a matching entry exists.
            return offsetEntityOptional.get().getOffset();
        }

        if (isExistAll) {
            Optional<BtTimeOffsetEntity> offsetEntityOptional = mEarphoneTimeOffsetList.stream()
                .filter(offsetEntity -> offsetEntity.getSupportDevice()
                    .equals(ALL_TAG)).findFirst();
            return offsetEntityOptional.get().getOffset();
        }

        return DEFAULT_OFFSET;
    }

    /**
     * Builds one phone record per user behaviour event. The time string is stored as given in the
     * payload, not reformatted. If any of the five top-level values is missing, the record is
     * still returned but with no fields set; if only the device info is missing, the status fields
     * are kept and the device fields stay unset.
     */
    private List<BtFailInfoEntity> getUserBehaviorInfo(List<Event> disconnectList) {
        return disconnectList.stream()
            .filter(event -> event.getEventId() == USER_BEHAVIOR_EVENT_ID)
            .map(event -> {
                BtFailInfoEntity connectInfo = new BtFailInfoEntity();
                try {
                    JSONObject paramObj = new JSONObject(event.getParam());
                    String disconnectTime = paramObj.getString(ACL_DISCONNECT_TIME);
                    int disconnectReason = paramObj.getInt(DISCONNECT_REASON);
                    int authStatusCode = paramObj.getInt(AUTH_STATUS);
                    int pairStatusCode = paramObj.getInt(PAIR_STATUS);
                    int encryptStatusCode = paramObj.getInt(ENCRYPTION_STATUS);
                    connectInfo.setEventId(USER_BEHAVIOR_EVENT_ID);
                    connectInfo.setRecordDevice("phone");
                    connectInfo.setAclDisconnectTime(disconnectTime);
                    connectInfo.setDisconnectReason(disconnectReason);
                    connectInfo.setAuthStatusCode(authStatusCode);
                    connectInfo.setPairStatusCode(pairStatusCode);
                    connectInfo.setEncryptStatusCode(encryptStatusCode);
                    connectInfo.setHciCode(true);
                    // Parses the parameter string a second time to read the nested DEVICEINFO
                    // object; a JSONException here reaches the catch below.
                    userBehaviorInner(event.getParam(), connectInfo);
                } catch (JSONException e) {
                    Log.e(TAG, "getUserBehaviorInfo json exception");
                }

                return connectInfo;
            })
            .collect(Collectors.toList());
    }

    private void userBehaviorInner(String param, BtFailInfoEntity connectInfo) throws JSONException {
        JSONObject paramObj = new JSONObject(param);
        JSONObject eventParamObj = paramObj.getJSONObject(DEVICE_INFO);
        String deviceName = eventParamObj.getString(BT_DEVICE_NAME);
        int majorClass = eventParamObj.getInt(BT_MAJOR_CLASS);
        int subClass = eventParamObj.getInt(BT_SUB_CLASS);
        connectInfo.setDeviceName(deviceName);
        connectInfo.setMajorClass(majorClass);
        connectInfo.setSubClass(subClass);
    }

    /**
     * Builds one phone record per pair event, taking the disconnect time from ACLENDTIME as a raw
     * string and the disconnect reason from ACLERRCODE. A record that fails to parse is still
     * returned, with only the fields set before the failure.
     */
    private List<BtFailInfoEntity> getPairInfo(List<Event> disconnectList) {
        return disconnectList.stream()
            .filter(event -> event.getEventId() == PAIR_EVENT_ID)
            .map(event -> {
                BtFailInfoEntity connectInfo = new BtFailInfoEntity();
                try {
                    JSONObject paramObj = new JSONObject(event.getParam());
                    int errorType = paramObj.getInt(ERROR_TYPE);
                    String disconnectTime = paramObj.getString(ACL_END_TIME);
                    int authStatusCode = paramObj.getInt(AUTH_ERROR_CODE);
                    int disconnectReason = paramObj.getInt(ACL_ERROR_CODE);
                    connectInfo.setEventId(PAIR_EVENT_ID);
                    connectInfo.setRecordDevice("phone");
                    connectInfo.setErrorType(errorType);
                    connectInfo.setAclDisconnectTime(disconnectTime);
                    connectInfo.setAuthStatusCode(authStatusCode);
                    connectInfo.setDisconnectReason(disconnectReason);
                    connectInfo.setHciCode(true);
                    pairInfoInner(event.getParam(), connectInfo);
                } catch (JSONException e) {
                    Log.e(TAG, "getPairInfo json exception");
                }

                return connectInfo;
            })
            .collect(Collectors.toList());
    }

    private void pairInfoInner(String param, BtFailInfoEntity connectInfo) throws JSONException {
        JSONObject paramObj = new JSONObject(param);
        // Pair events nest the device info one level deeper than user behaviour events, under
        // BTCOMMON.
        JSONObject eventParamObj = paramObj.getJSONObject(BT_COMMON)
            .getJSONObject(DEVICE_INFO);
        String deviceName = eventParamObj.getString(BT_DEVICE_NAME);
        int majorClass = eventParamObj.getInt(BT_MAJOR_CLASS);
        int subClass = eventParamObj.getInt(BT_SUB_CLASS);
        connectInfo.setDeviceName(deviceName);
        connectInfo.setMajorClass(majorClass);
        connectInfo.setSubClass(subClass);
    }

    /**
     * Builds one phone record per connect error event, taking the disconnect reason from
     * ACLDISCONNERRCODE. The time is the event's occurrence time in seconds, times 1000 and
     * formatted, so these records sort by time correctly as text.
     */
    private List<BtFailInfoEntity> getConnectInfo(List<Event> disconnectList) {
        return disconnectList.stream()
            .filter(event -> event.getEventId() == CONNECT_ERR_EVENT_ID)
            .map(event -> {
                BtFailInfoEntity connectInfo = new BtFailInfoEntity();
                try {
                    JSONObject paramObj = new JSONObject(event.getParam());
                    int errorType = paramObj.getInt(ERROR_TYPE);
                    // A non-numeric occurrence time throws NumberFormatException, which is caught
                    // below; the record is then returned with only the error type set.
                    String disconnectTime = DateUtil.dateLng2Str(Long.parseLong(event.getOccurrenceTime()) * 1000,
                        "yyyy-MM-dd HH:mm:ss");
                    int authStatusCode = paramObj.getInt(AUTH_ERROR_CODE);
                    int disconnectReason = paramObj.getInt(ACL_DISCONNECT_ERROR_CODE);
                    connectInfo.setEventId(CONNECT_ERR_EVENT_ID);
                    connectInfo.setRecordDevice("phone");
                    connectInfo.setErrorType(errorType);
                    connectInfo.setAclDisconnectTime(disconnectTime);
                    connectInfo.setAuthStatusCode(authStatusCode);
                    connectInfo.setDisconnectReason(disconnectReason);
                    connectInfo.setHciCode(true);
                    connectInfoInner(event.getParam(), connectInfo);
                } catch (JSONException e) {
                    Log.e(TAG, "getConnectInfo json exception");
                } catch (NumberFormatException e) {
                    Log.e(TAG, "getConnectInfo number format exception");
                }

                return connectInfo;
            })
            .collect(Collectors.toList());
    }

    private void connectInfoInner(String param, BtFailInfoEntity connectInfo) throws JSONException {
        JSONObject paramObj = new JSONObject(param);
        JSONArray disconnectInfoArray = paramObj.getJSONArray(BOUNDED_DEVICE_EVENT);
        // Only the first bonded device entry is read; an empty array makes getJSONObject throw,
        // leaving the device fields unset.
        JSONObject eventParamObj = disconnectInfoArray.getJSONObject(0);
        String deviceName = eventParamObj.getString(BT_DEVICE_NAME);
        int majorClass = eventParamObj.getInt(BT_MAJOR_CLASS);
        int subClass = eventParamObj.getInt(BT_SUB_CLASS);
        connectInfo.setDeviceName(deviceName);
        connectInfo.setMajorClass(majorClass);
        connectInfo.setSubClass(subClass);
    }

    /**
     * Builds earphone records for KPI events that are not HCI error records. Example: TYPE 304
     * with CAUSE 18 is kept, TYPE 304 with CAUSE 19 is dropped, and TYPE 538 with any CAUSE is
     * kept. An event whose payload lacks TYPE or CAUSE is dropped by the filter instead of being
     * kept blank.
     */
    private List<BtFailInfoEntity> getEarphoneInfo(List<Event> disconnectList) {
        return disconnectList.stream()
            .filter(event -> event.getEventId() == HANDSET_KPI_PAIR_ID)
            .filter(event -> {
                try {
                    JSONObject paramObj;
                    paramObj = new JSONObject(event.getParam());
                    int eventId = paramObj.getInt(HANDSET_TYPE_ID);
                    int info2 = paramObj.getInt(HANDSET_INFO_2);
                    return eventId != EARPHONE_CONNECT_EVENT_ID || info2 == EARPHONE_PREEMPTION_INFO2;
                } catch (JSONException e) {
                    Log.e(TAG, "getEarPhoneInfo json filter exception");
                }
                return false;
            })
            .map(event -> {
                BtFailInfoEntity connectInfo = new BtFailInfoEntity();
                try {
                    JSONObject paramObj = new JSONObject(event.getParam());
                    int eventId = paramObj.getInt(HANDSET_TYPE_ID);
                    int info2 = paramObj.getInt(HANDSET_INFO_2);
                    // The earphone VID must be present; if it is missing, the record keeps no
                    // event id, CAUSE or time.
                    connectInfo.setEarphoneVid(paramObj.getString(HEADSET_VID));
                    connectInfo.setRecordDevice("earphone");
                    connectInfo.setEventId(eventId);
                    connectInfo.setInfo2(info2);
                    connectInfo.setAclDisconnectTime(DateUtil.dateLng2Str(
                        paramObj.getLong(HANDSET_TIMESTAMP) * 1000, "yyyy-MM-dd HH:mm:ss"));
                    // Marks the record as non-HCI, which routes the classification methods to the
                    // TYPE and CAUSE checks instead of the code lists.
                    connectInfo.setHciCode(false);
                } catch (JSONException e) {
                    Log.e(TAG, "getEarPhoneInfo json exception");
                }
                return connectInfo;
            })
            .collect(Collectors.toList());
    }

    /**
     * Builds earphone HCI error records from KPI events with TYPE 304, CAUSE 19 and a DETAIL found
     * in HCI_ALL_ERROR_CODE. Example: TYPE 304, CAUSE 19, DETAIL 3 becomes a record with
     * disconnect reason 3, which the classifiers treat as earphone hardware.
     */
    private List<BtFailInfoEntity> getEarphoneHciError(List<Event> disconnectList) {
        return disconnectList.stream()
            .filter(event -> event.getEventId() == HANDSET_KPI_PAIR_ID)
            .filter(event -> {
                try {
                    JSONObject paramObj = new JSONObject(event.getParam());
                    int eventId = paramObj.getInt(HANDSET_TYPE_ID);
                    int info2 = paramObj.getInt(HANDSET_INFO_2);
                    int info3 = paramObj.getInt(HANDSET_INFO_3);
                    return eventId == EARPHONE_CONNECT_EVENT_ID && info2 == EARPHONE_HCI_LOCK_INFO2
                        && HCI_ALL_ERROR_CODE.contains(info3);
                } catch (JSONException e) {
                    Log.e(TAG, "getEarPhoneHciError json filter exception");
                }
                return false;
            })
            .map(event -> {
                BtFailInfoEntity connectInfo = new BtFailInfoEntity();
                try {
                    JSONObject paramObj = new JSONObject(event.getParam());
                    connectInfo.setEarphoneVid(paramObj.getString(HEADSET_VID));
                    connectInfo.setEventId(EARPHONE_CONNECT_EVENT_ID);
                    connectInfo.setRecordDevice("earphone");
                    connectInfo.setInfo1(EARPHONE_KPI_INFO1);
                    connectInfo.setInfo2(EARPHONE_HCI_LOCK_INFO2);
                    int info3 = paramObj.getInt(HANDSET_INFO_3);
                    connectInfo.setInfo3(info3);
                    // TIMESTAMP is in seconds and is scaled to milliseconds before formatting,
                    // like the other earphone records.
                    connectInfo.setAclDisconnectTime(DateUtil.dateLongToStr(
                        paramObj.getLong(HANDSET_TIMESTAMP) * 1000, "yyyy-MM-dd HH:mm:ss"));
                    // Copying DETAIL into the disconnect reason lets the earphone HCI maps and the
                    // code lists treat this record like a phone record.
                    connectInfo.setDisconnectReason(info3);
                    connectInfo.setHciCode(true);
                } catch (JSONException e) {
                    Log.e(TAG, "getEarPhoneHciError json map exception");
                }
                return connectInfo;
            })
            .collect(Collectors.toList());
    }

    /**
     * 手机耳机HCI错误码列表
     *
     * @return code list
     */
    public List<Integer> getAllErrorList() {
        // The list is unmodifiable, so callers cannot change it.
        return HCI_ALL_ERROR_CODE;
    }

    /**
     * 判断是否手机耳机都发生故障
     *
     * @param phoneInfo   phone info
     * @param headsetInfo headset info
     * @return 判断是否手机耳机都发生故障
     */
    public boolean isPossibleProblem(BtFailInfoEntity phoneInfo, BtFailInfoEntity headsetInfo) {
        // Example: phone code 8 with earphone code 21 gives true; a phone code of 3 gives false
        // whatever the earphone code is.
        boolean isPhonePossProblem = HCI_POSS_ERROR_CODE.contains(phoneInfo.getDisconnectReason());
        boolean isHeadsetPossProblem = HCI_POSS_ERROR_CODE.contains(headsetInfo.getDisconnectReason());

        return isPhonePossProblem && isHeadsetPossProblem;
    }

    /**
     * 判断手机和耳机的故障组合
     *
     * @param phoneInfo   手机信息
     * @param headsetInfo 耳机信息
     * @return 谁是故障
     */
    public String getBoundInfo(BtFailInfoEntity phoneInfo, BtFailInfoEntity headsetInfo) {
        // The earphone also counts as failing when its record is a non-HCI restart pattern, even
        // though its code is not in the list.
        boolean isPhoneProblem = getAllErrorList().contains(phoneInfo.getDisconnectReason());
        boolean isEarphoneProblem = getAllErrorList().contains(headsetInfo.getDisconnectReason())
            || isEarphoneOtherProblem(headsetInfo);
        // 手机和耳机都有故障
        boolean isBothProblem = isPhoneProblem && isEarphoneProblem;
        Log.i(TAG, "isPhoneProblem is: " + isPhoneProblem + " isEarphoneProblem is: " + isEarphoneProblem);
        // When exactly one side fails, that side is returned without checking for hardware;
        // "non-fail" comes back only when neither side fails.
        if (isPhoneProblem && !isEarphoneProblem) {
            return "phone";
        }

        if (!isPhoneProblem && isEarphoneProblem) {
            return "earphone";
        }

        if (!isBothProblem) {
            return "non-fail";
        }

        // From here both sides fail, and the hardware code decides. Example: phone 3 with earphone
        // 8 returns "phone"; phone 8 with earphone 35 returns "both".
        boolean isPhoneHardware = phoneInfo.getDisconnectReason() == HCI_HARDWARE_FAIL_CODE;
        boolean isHeadsetHardware = headsetInfo.getDisconnectReason() == HCI_HARDWARE_FAIL_CODE;
        Log.i(TAG, "isPhoneHardware is: " + isPhoneHardware + " isEarphoneHardware is: " + isHeadsetHardware);
        return getBoundInfoElse(isPhoneHardware, isHeadsetHardware);
    }

    /**
     * Returns "both" when both or neither records carry the hardware code; otherwise returns the
     * side that carries it.
     */
    private String getBoundInfoElse(boolean isPhoneHardware, boolean isHeadsetHardware) {
        boolean isBothHardware = isPhoneHardware && isHeadsetHardware;
        Log.i(TAG, "isBothHardware is: " + isBothHardware);
        if (isBothHardware) {
            return "both";
        }
        if (isHeadsetHardware) {
            return "earphone";
        }
        if (isPhoneHardware) {
            return "phone";
        }

        return "both";
    }

    /**
     * True only for non-HCI earphone records that match TYPE 308 with CAUSE 2, or TYPE 538 with
     * CAUSE 7; HCI records always give false.
     */
    private boolean isEarphoneOtherProblem(BtFailInfoEntity headsetInfo) {
        if (!headsetInfo.isHciCode()) {
            if (headsetInfo.getEventId() == EARPHONE_VOICE_QUALITY_EVENT_ID
                && headsetInfo.getInfo2() == EARPHONE_RESTART_INFO2) {
                return true;
            }
            return headsetInfo.getEventId() == EARPHONE_POWER_ADMIN_EVENT_ID
                && headsetInfo.getInfo2() == RESTART_INFO2;
        }
        return false;
    }

    /**
     * Keys match HCI_ALL_ERROR_CODE exactly, so any code outside that list maps to no id.
     */
    private void addAllPhoneHciFaultId() {
        mAllPhoneHciFaultIdMap.put(HCI_HARDWARE_FAIL_CODE, "860009005");
        mAllPhoneHciFaultIdMap.put(HCI_MEMORY_EXCEED_FAIL_CODE, "860009006");
        mAllPhoneHciFaultIdMap.put(HCI_SECURITY_REJECT_FAIL_CODE, "860009007");
        mAllPhoneHciFaultIdMap.put(HCI_REPEATED_FAIL_CODE, "860009008");
        mAllPhoneHciFaultIdMap.put(HCI_UNKNOWN_LMP_PDU_CODE, "860009009");
        mAllPhoneHciFaultIdMap.put(HCI_LMP_INVALID_FAIL_CODE, "860009010");
        mAllPhoneHciFaultIdMap.put(HCI_UNSPECIFIED_ERR_CODE, "860009011");
        mAllPhoneHciFaultIdMap.put(HCI_LMP_EVENT_FAIL_CODE, "860009012");
        mAllPhoneHciFaultIdMap.put(HCI_LMP_PDU_FAIL_CODE, "860009013");
        mAllPhoneHciFaultIdMap.put(HCI_ENCRYPT_FAIL_CODE, "860009014");
        mAllPhoneHciFaultIdMap.put(HCI_INSTANT_PASSED_CODE, "860009015");
        mAllPhoneHciFaultIdMap.put(HCI_PARAM_OUT_RANGE_FAIL_CODE, "860009016");
        mAllPhoneHciFaultIdMap.put(HCI_CONTROLLER_BUSY_FAIL_CODE, "860009017");
        mAllPhoneHciFaultIdMap.put(HCI_UNACCEPTABLE_PARAM_FAIL_CODE, "860009018");
        mAllPhoneHciFaultIdMap.put(HCI_ADVERTISING_OUT_CODE, "860009019");
        mAllPhoneHciFaultIdMap.put(HCI_MIC_FAIL_CODE, "860009020");
        mAllPhoneHciFaultIdMap.put(HCI_MAC_FAIL_CODE, "860009021");
        mAllPhoneHciFaultIdMap.put(HCI_AUTH_FAIL_CODE, "860009022");
        mAllPhoneHciFaultIdMap.put(HCI_PIN_MISSING_CODE, "860009023");
        mAllPhoneHciFaultIdMap.put(HCI_CONNECT_TIMEOUT_CODE, "860009024");
        mAllPhoneHciFaultIdMap.put(HCI_CONNECT_EXCEED_CODE, "860009025");
        mAllPhoneHciFaultIdMap.put(HCI_REMOTE_POWER_OFF_CODE, "860009026");
        mAllPhoneHciFaultIdMap.put(HCI_LMP_RES_TIMEOUT_CODE, "860009027");
        mAllPhoneHciFaultIdMap.put(HCI_TRAN_COLLISION_CODE, "860009028");
        mAllPhoneHciFaultIdMap.put(HCI_INSECURE_FAIL_CODE, "860009029");
    }

    /**
     * 获取手机故障id
     *
     * @param phoneInfo 手机信息
     * @return 故障id
     */
    public String getPhoneFaultId(BtFailInfoEntity phoneInfo) {
        // A code with no entry gives null from the map, which isEmpty treats as empty, so the
        // method returns "" instead of null. Example: disconnect reason 3 gives "860009005".
        String faultId = mAllPhoneHciFaultIdMap.get(phoneInfo.getDisconnectReason());
        return TextUtils.isEmpty(faultId) ? "" : faultId;
    }

    /**
     * Same keys as the phone fault id map, each mapped to an advice id.
     */
    private void addAllPhoneHciAdviceId() {
        mAllPhoneHciAdviceIdMap.put(HCI_HARDWARE_FAIL_CODE, "560009005");
        mAllPhoneHciAdviceIdMap.put(HCI_MEMORY_EXCEED_FAIL_CODE, "560009006");
        mAllPhoneHciAdviceIdMap.put(HCI_SECURITY_REJECT_FAIL_CODE, "560009007");
        mAllPhoneHciAdviceIdMap.put(HCI_REPEATED_FAIL_CODE, "560009008");
        mAllPhoneHciAdviceIdMap.put(HCI_UNKNOWN_LMP_PDU_CODE, "560009009");
        mAllPhoneHciAdviceIdMap.put(HCI_LMP_INVALID_FAIL_CODE, "560009010");
        mAllPhoneHciAdviceIdMap.put(HCI_UNSPECIFIED_ERR_CODE, "560009011");
        mAllPhoneHciAdviceIdMap.put(HCI_LMP_EVENT_FAIL_CODE, "560009012");
        mAllPhoneHciAdviceIdMap.put(HCI_LMP_PDU_FAIL_CODE, "560009013");
        mAllPhoneHciAdviceIdMap.put(HCI_ENCRYPT_FAIL_CODE, "560009014");
        mAllPhoneHciAdviceIdMap.put(HCI_INSTANT_PASSED_CODE, "560009015");
        mAllPhoneHciAdviceIdMap.put(HCI_PARAM_OUT_RANGE_FAIL_CODE, "560009016");
        mAllPhoneHciAdviceIdMap.put(HCI_CONTROLLER_BUSY_FAIL_CODE, "560009017");
        mAllPhoneHciAdviceIdMap.put(HCI_UNACCEPTABLE_PARAM_FAIL_CODE, "560009018");
        mAllPhoneHciAdviceIdMap.put(HCI_ADVERTISING_OUT_CODE, "560009019");
        mAllPhoneHciAdviceIdMap.put(HCI_MIC_FAIL_CODE, "560009020");
        mAllPhoneHciAdviceIdMap.put(HCI_MAC_FAIL_CODE, "560009021");
        mAllPhoneHciAdviceIdMap.put(HCI_AUTH_FAIL_CODE, "560009022");
        mAllPhoneHciAdviceIdMap.put(HCI_PIN_MISSING_CODE, "560009023");
        mAllPhoneHciAdviceIdMap.put(HCI_CONNECT_TIMEOUT_CODE, "560009024");
        mAllPhoneHciAdviceIdMap.put(HCI_CONNECT_EXCEED_CODE, "560009025");
        mAllPhoneHciAdviceIdMap.put(HCI_REMOTE_POWER_OFF_CODE, "560009026");
        mAllPhoneHciAdviceIdMap.put(HCI_LMP_RES_TIMEOUT_CODE, "560009027");
        mAllPhoneHciAdviceIdMap.put(HCI_TRAN_COLLISION_CODE, "560009028");
        mAllPhoneHciAdviceIdMap.put(HCI_INSECURE_FAIL_CODE, "560009029");
    }

    /**
     * 获取手机故障解决方案
     *
     * @param phoneInfo 手机信息
     * @return adviceId
     */
    public String getPhoneAdviceId(BtFailInfoEntity phoneInfo) {
        // Returns "" for any code not in HCI_ALL_ERROR_CODE.
        String adviceIdStr = mAllPhoneHciAdviceIdMap.get(phoneInfo.getDisconnectReason());
        return TextUtils.isEmpty(adviceIdStr) ? "" : adviceIdStr;
    }

    /**
     * Same keys as the phone map, mapped to earphone-side fault ids.
     */
    private void addAllEarphoneHciFaultId() {
        mAllEarphoneHciFaultIdMap.put(HCI_HARDWARE_FAIL_CODE, "860009032");
        mAllEarphoneHciFaultIdMap.put(HCI_MEMORY_EXCEED_FAIL_CODE, "860009033");
        mAllEarphoneHciFaultIdMap.put(HCI_SECURITY_REJECT_FAIL_CODE, "860009034");
        mAllEarphoneHciFaultIdMap.put(HCI_REPEATED_FAIL_CODE, "860009035");
        mAllEarphoneHciFaultIdMap.put(HCI_UNKNOWN_LMP_PDU_CODE, "860009036");
        mAllEarphoneHciFaultIdMap.put(HCI_LMP_INVALID_FAIL_CODE, "860009037");
        mAllEarphoneHciFaultIdMap.put(HCI_UNSPECIFIED_ERR_CODE, "860009038");
        mAllEarphoneHciFaultIdMap.put(HCI_LMP_EVENT_FAIL_CODE, "860009039");
        mAllEarphoneHciFaultIdMap.put(HCI_LMP_PDU_FAIL_CODE, "860009040");
        mAllEarphoneHciFaultIdMap.put(HCI_ENCRYPT_FAIL_CODE, "860009041");
        mAllEarphoneHciFaultIdMap.put(HCI_INSTANT_PASSED_CODE, "860009042");
        mAllEarphoneHciFaultIdMap.put(HCI_PARAM_OUT_RANGE_FAIL_CODE, "860009043");
        mAllEarphoneHciFaultIdMap.put(HCI_CONTROLLER_BUSY_FAIL_CODE, "860009044");
        mAllEarphoneHciFaultIdMap.put(HCI_UNACCEPTABLE_PARAM_FAIL_CODE, "860009045");
        mAllEarphoneHciFaultIdMap.put(HCI_ADVERTISING_OUT_CODE, "860009046");
        mAllEarphoneHciFaultIdMap.put(HCI_MIC_FAIL_CODE, "860009047");
        mAllEarphoneHciFaultIdMap.put(HCI_MAC_FAIL_CODE, "860009048");
        mAllEarphoneHciFaultIdMap.put(HCI_AUTH_FAIL_CODE, "860009049");
        mAllEarphoneHciFaultIdMap.put(HCI_PIN_MISSING_CODE, "860009050");
        mAllEarphoneHciFaultIdMap.put(HCI_CONNECT_TIMEOUT_CODE, "860009051");
        mAllEarphoneHciFaultIdMap.put(HCI_CONNECT_EXCEED_CODE, "860009052");
        mAllEarphoneHciFaultIdMap.put(HCI_REMOTE_POWER_OFF_CODE, "860009053");
        mAllEarphoneHciFaultIdMap.put(HCI_LMP_RES_TIMEOUT_CODE, "860009054");
        mAllEarphoneHciFaultIdMap.put(HCI_TRAN_COLLISION_CODE, "860009055");
        mAllEarphoneHciFaultIdMap.put(HCI_INSECURE_FAIL_CODE, "860009056");
    }

    /**
     * 获取耳机HCI故障id
     *
     * @param headsetInfo 耳机信息
     * @return 故障id
     */
    public String getEarphoneHciFaultId(BtFailInfoEntity headsetInfo) {
        // Meant for HCI earphone records, whose disconnect reason holds the DETAIL code; returns
        // "" when the code is unmapped.
        String faultId = mAllEarphoneHciFaultIdMap.get(headsetInfo.getDisconnectReason());
        return TextUtils.isEmpty(faultId) ? "" : faultId;
    }

    /**
     * Same keys as the earphone fault id map, mapped to advice ids.
     */
    private void addAllEarphoneHciAdviceId() {
        mAllEarphoneHciAdviceIdMap.put(HCI_HARDWARE_FAIL_CODE, "560009032");
        mAllEarphoneHciAdviceIdMap.put(HCI_MEMORY_EXCEED_FAIL_CODE, "560009033");
        mAllEarphoneHciAdviceIdMap.put(HCI_SECURITY_REJECT_FAIL_CODE, "560009034");
        mAllEarphoneHciAdviceIdMap.put(HCI_REPEATED_FAIL_CODE, "560009035");
        mAllEarphoneHciAdviceIdMap.put(HCI_UNKNOWN_LMP_PDU_CODE, "560009036");
        mAllEarphoneHciAdviceIdMap.put(HCI_LMP_INVALID_FAIL_CODE, "560009037");
        mAllEarphoneHciAdviceIdMap.put(HCI_UNSPECIFIED_ERR_CODE, "560009038");
        mAllEarphoneHciAdviceIdMap.put(HCI_LMP_EVENT_FAIL_CODE, "560009039");
        mAllEarphoneHciAdviceIdMap.put(HCI_LMP_PDU_FAIL_CODE, "560009040");
        mAllEarphoneHciAdviceIdMap.put(HCI_ENCRYPT_FAIL_CODE, "560009041");
        mAllEarphoneHciAdviceIdMap.put(HCI_INSTANT_PASSED_CODE, "560009042");
        mAllEarphoneHciAdviceIdMap.put(HCI_PARAM_OUT_RANGE_FAIL_CODE, "560009043");
        mAllEarphoneHciAdviceIdMap.put(HCI_CONTROLLER_BUSY_FAIL_CODE, "560009044");
        mAllEarphoneHciAdviceIdMap.put(HCI_UNACCEPTABLE_PARAM_FAIL_CODE, "560009045");
        mAllEarphoneHciAdviceIdMap.put(HCI_ADVERTISING_OUT_CODE, "560009046");
        mAllEarphoneHciAdviceIdMap.put(HCI_MIC_FAIL_CODE, "560009047");
        mAllEarphoneHciAdviceIdMap.put(HCI_MAC_FAIL_CODE, "560009048");
        mAllEarphoneHciAdviceIdMap.put(HCI_AUTH_FAIL_CODE, "560009049");
        mAllEarphoneHciAdviceIdMap.put(HCI_PIN_MISSING_CODE, "560009050");
        mAllEarphoneHciAdviceIdMap.put(HCI_CONNECT_TIMEOUT_CODE, "560009051");
        mAllEarphoneHciAdviceIdMap.put(HCI_CONNECT_EXCEED_CODE, "560009052");
        mAllEarphoneHciAdviceIdMap.put(HCI_REMOTE_POWER_OFF_CODE, "560009053");
        mAllEarphoneHciAdviceIdMap.put(HCI_LMP_RES_TIMEOUT_CODE, "560009054");
        mAllEarphoneHciAdviceIdMap.put(HCI_TRAN_COLLISION_CODE, "560009055");
        mAllEarphoneHciAdviceIdMap.put(HCI_INSECURE_FAIL_CODE, "560009056");
    }

    /**
     * 获取耳机HCI故障解决方案
     *
     * @param headsetInfo 耳机信息
     * @return adviceId
     */
    public String getEarphoneHciAdviceId(BtFailInfoEntity headsetInfo) {
        // Returns "" for any code not in HCI_ALL_ERROR_CODE.
        String adviceIdStr = mAllEarphoneHciAdviceIdMap.get(headsetInfo.getDisconnectReason());
        return TextUtils.isEmpty(adviceIdStr) ? "" : adviceIdStr;
    }

    /**
     * 获取耳机非HCI故障id
     *
     * @param headsetInfo 耳机信息
     * @return 故障id
     */
    public String getEarphoneNonHciFaultId(BtFailInfoEntity headsetInfo) {
        // Checks run in a fixed order, and the first match wins. Example: TYPE 538 with CAUSE 2
        // returns 860009057 here rather than the freeze id for CAUSE 2 further down. Returns a
        // non-empty id in exactly the cases where isEarphoneNonHciFault returns true.
        if (headsetInfo.getEventId() == EARPHONE_CONNECT_EVENT_ID
            && headsetInfo.getInfo2() == EARPHONE_PREEMPTION_INFO2) {
            return "860009060";
        }

        if (headsetInfo.getEventId() == EARPHONE_POWER_ADMIN_EVENT_ID
            && headsetInfo.getInfo2() == EARPHONE_RESTART_INFO2) {
            return "860009057";
        }

        // From here the TYPE is ignored, so any record with CAUSE 2 or 1 gets a freeze id.
        if (headsetInfo.getInfo2() == OVERFLOW_FREEZE_INFO2) {
            return "860009058";
        }

        if (headsetInfo.getInfo2() == UNDERFLOW_FREEZE_INFO2) {
            return "860009059";
        }

        // isRealFault treats this empty result as "no earphone problem" for non-HCI records.
        return "";
    }

    /**
     * 获取耳机非HCI故障解决方案
     *
     * @param headsetInfo 耳机信息
     * @return adviceId
     */
    public String getEarphoneNonHciAdviceId(BtFailInfoEntity headsetInfo) {
        // Uses the same checks in the same order as getEarphoneNonHciFaultId, so the fault id and
        // the advice id of a record always belong to the same case.
        if (headsetInfo.getEventId() == EARPHONE_CONNECT_EVENT_ID
            && headsetInfo.getInfo2() == EARPHONE_PREEMPTION_INFO2) {
            return "560009060";
        }

        if (headsetInfo.getEventId() == EARPHONE_POWER_ADMIN_EVENT_ID
            && headsetInfo.getInfo2() == EARPHONE_RESTART_INFO2) {
            return "560009057";
        }

        if (headsetInfo.getInfo2() == OVERFLOW_FREEZE_INFO2) {
            return "560009058";
        }

        if (headsetInfo.getInfo2() == UNDERFLOW_FREEZE_INFO2) {
            return "560009059";
        }

        return "";
    }

    /**
     * 获取手机耳机组合故障id
     *
     * @param phoneInfo   phoneInfo
     * @param headsetInfo headsetInfo
     * @return faultId
     */
    public String getBoundId(BtFailInfoEntity phoneInfo, BtFailInfoEntity headsetInfo) {
        // Classifies a pair of records into the combined, phone, earphone or no-fault id. Hardware
        // checks come before the soft fault flags, and the combined checks come before both.
        boolean isPhoneHardware = phoneInfo.getDisconnectReason() == HCI_HARDWARE_FAIL_CODE;
        boolean isEarphoneHardware = headsetInfo.getDisconnectReason() == HCI_HARDWARE_FAIL_CODE;
        // A peer code on the earphone record counts as a phone fault, and a peer code on the phone
        // record counts as an earphone fault.
        boolean isPhoneFaultFlag = isPhoneFault(phoneInfo) || isPeerFault(headsetInfo);
        boolean isEarphoneFaultFlag = isEarphoneFault(headsetInfo) || isPeerFault(phoneInfo);
        boolean isBothFlag = isBothFault(phoneInfo) || isBothFault(headsetInfo);
        boolean isBothFault = isPhoneFaultFlag && isEarphoneFaultFlag;
        // Example: phone 3 with earphone 3 gives 860009003, and so does any pair where either
        // record carries code 35 as an HCI code.
        if (isBothFault || isBothFlag || (isPhoneHardware && isEarphoneHardware)) {
            return "860009003";
        }

        // Example: phone 3 with an HCI earphone record of 21 sets the phone flag through the peer
        // rule and leaves the earphone flag false, so the result is 860009001.
        if (isPhoneHardware) {
            return "860009001";
        }

        if (isEarphoneHardware) {
            return "860009002";
        }

        // Example: phone 30 with an HCI earphone record of 7 sets only the earphone flag, because
        // 30 is a peer code on the phone side, so the result is 860009002.
        if (isPhoneFaultFlag) {
            return "860009001";
        }

        if (isEarphoneFaultFlag) {
            return "860009002";
        }
        return "860009004";
    }

    /**
     * Ignores the record's HCI flag and tests only whether the code is in the local list.
     */
    private boolean isPhoneFault(BtFailInfoEntity phoneInfo) {
        return HCI_SOFT_LOCAL_CODE.contains(phoneInfo.getDisconnectReason());
    }

    /**
     * HCI earphone records are judged by code; non-HCI records by their TYPE and CAUSE patterns.
     */
    private boolean isEarphoneFault(BtFailInfoEntity headsetInfo) {
        if (headsetInfo.isHciCode()) {
            return HCI_SOFT_LOCAL_CODE.contains(headsetInfo.getDisconnectReason());
        }

        return isEarphoneNonHciFault(headsetInfo);
    }

    /**
     * Returns true exactly when getEarphoneNonHciFaultId would return a non-empty id; the last
     * line accepts CAUSE 1 or 2 whatever the TYPE is.
     */
    private boolean isEarphoneNonHciFault(BtFailInfoEntity headsetInfo) {
        if (headsetInfo.getEventId() == EARPHONE_CONNECT_EVENT_ID
            && headsetInfo.getInfo2() == EARPHONE_PREEMPTION_INFO2) {
            return true;
        }

        if (headsetInfo.getEventId() == EARPHONE_POWER_ADMIN_EVENT_ID
            && headsetInfo.getInfo2() == EARPHONE_RESTART_INFO2) {
            return true;
        }

        return headsetInfo.getInfo2() == OVERFLOW_FREEZE_INFO2
            || headsetInfo.getInfo2() == UNDERFLOW_FREEZE_INFO2;
    }

    /**
     * Called for both phone and earphone records; it is true only for HCI records whose code is in
     * the peer list.
     */
    private boolean isPeerFault(BtFailInfoEntity headsetInfo) {
        return headsetInfo.isHciCode() && HCI_SOFT_PEER_CODE.contains(headsetInfo.getDisconnectReason());
    }

    /**
     * Called for both phone and earphone records; it is true only for HCI records carrying code
     * 35.
     */
    private boolean isBothFault(BtFailInfoEntity phoneInfo) {
        return phoneInfo.isHciCode() && HCI_SOFT_BOTH_CODE.contains(phoneInfo.getDisconnectReason());
    }

    /**
     * 获取联合诊断结论
     *
     * @param phoneInfo   phone info
     * @param headsetInfo headset info
     * @return 结论列表
     */
    public List<String> getConclusion(BtFailInfoEntity phoneInfo, BtFailInfoEntity headsetInfo) {
        // Only the hardware code matters here; every other pair gets the single id 860009030.
        // Example: phone 3 with earphone 3 returns both hardware ids, phone first.
        boolean isPhoneHardware = phoneInfo.getDisconnectReason() == HCI_HARDWARE_FAIL_CODE;
        boolean isEarphoneHardware = headsetInfo.getDisconnectReason() == HCI_HARDWARE_FAIL_CODE;
        List<String> conclusionIds = new ArrayList<>(8);
        // 手机耳机同时 硬件故障
        if (isPhoneHardware && isEarphoneHardware) {
            conclusionIds.add("860009065");
            conclusionIds.add("860009031");
            return conclusionIds;
        }

        // 手机硬件故障
        if (isPhoneHardware) {
            conclusionIds.add("860009065");
            return conclusionIds;
        }

        // 耳机硬件故障
        if (isEarphoneHardware) {
            conclusionIds.add("860009031");
            return conclusionIds;
        }

        conclusionIds.add("860009030");
        return conclusionIds;
    }

    /**
     * 判断手机和耳机的故障组合
     *
     * @param inferenceEntry 手机和耳机的故障组合
     * @return true为真实故障，否则不是
     */
    public boolean isRealFault(Map.Entry<BtFailInfoEntity, BtFailInfoEntity> inferenceEntry) {
        // The key is the phone record and the value is the earphone record, as built by
        // getDisconnectInfo.
        boolean isPhoneProblem = getAllErrorList().contains(inferenceEntry.getKey().getDisconnectReason());
        // HCI earphone records count when their code is in the full list; non-HCI records count
        // when a non-HCI fault id exists for them.
        boolean isEarphoneProblem = inferenceEntry.getValue().isHciCode()
            ? getAllErrorList().contains(inferenceEntry.getValue().getDisconnectReason())
            : !TextUtils.isEmpty(getEarphoneNonHciFaultId(inferenceEntry.getValue()));
        // True when either side shows a problem, so a pair counts as a real fault even if only one
        // record is faulty.
        return isPhoneProblem || isEarphoneProblem;
    }
}
