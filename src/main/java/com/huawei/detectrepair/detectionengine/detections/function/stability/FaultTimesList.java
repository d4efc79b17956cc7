/*
 * Collects the timestamps of one stability event type from the hiview event provider over the last
 * 180 days, keeping only rows that match a filter value taken from each row's JSON extra.
 * getFaultTimesList picks the maintenance-mode or normal URI, queries it with the event id and a
 * cutoff date, and passes the cursor to getFaultTimes. A FaultRecord set through setFaultRecord
 * enables hardware flagging and ANR handling. For an ANR record, matching rows are grouped per app
 * into an AnrFaultInfo map that is read from the record and written back to it, and the returned
 * list stays empty. Other rows go into a flat list that is reused from call to call.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取稳定性事件列表(获取严重故障，获取软件故障等)
 *
 */
public class FaultTimesList {
    private static final String TAG = "FaultTimesList";

    private static final String TRUE = "true";

    private static final int COLLECTION_INIT_SIZE = 20;

    private static final int EVENT_VM_REBOOT = 901000000;

    private static final int EVENT_VM_WATCH_DOG = 901000001;

    private static final int EVENT_PANIC = 901000002;

    private static final int EVENT_HW_WATCH_DOG = 901000003;

    private static final int EVENT_UN_KNOW = 901000004;

    private static final int EVENT_HARD_WARE = 901000005;

    private static final int EVENT_BOOTLOADER = 901000006;

    private static final int EVENT_LPM3 = 901000007;

    private static final int EVENT_TRUST_ZONE = 901000008;

    private static final int EVENT_MODEM = 901000009;

    private static final int EVENT_HUNG = 901004000;

    private static final int EVENT_SERVICE_DIE = 901004003;

    private static final int EVENT_APP_EYE = 901004005;

    private static final int EVENT_BOOT_FAIL = 901005000;

    private static final String EVENT_ID = "event_id";

    private static final String OCCURRENCE_TIME = "occurrence_time";

    private static final String EXTRA = "extra";

    private static final String BOOT_ERROR_NO = "BOOTERRORNO";

    private static final String SYS_VM_TYPE = "SYSVMTYPE";

    private static final String FG = "FG";

    private static final String MEDIA_SERVER = "mediaserver";

    private static final String REASON = "REASON";

    private static final String P_NAME = "PNAME";

    private static final String NAME = "NAME";

    private static final String H_NAME = "HNAME";

    private static final String APP_VERSION = "APPVERSION";

    private static final String CAMERA_NAME_ON = "CameraDaemon";

    private static final String CORE_APP_ANR = "CoreAPP_ANR";

    private static final String COMMON_APP_ANR = "CommonApp_ANR";

    private static final String ATTRIBUTE = "MICATTRIBUTE";
    private static final String POWER_KEY = "powerkey";
    private static final String ATTRIBUTE_HW = "hw";
    private static final String ATTRIBUTE_HARDWARE = "hardware";

    /**
     * A single space, not an empty string: passing it as the filter makes isQueryStabilityEventOk
     * accept every non-ANR row without parsing its extra.
     */
    private static final String EMPTY = " ";

    /**
     * Grouped ANR faults keyed by AnrFaultInfo.getKey(), in cursor order; replaced by the record's
     * map before each ANR query and written back to the record afterwards.
     */
    Map<String, FaultRecord.AnrFaultInfo> mAnrFaultInfoMap = new LinkedHashMap<>(COLLECTION_INIT_SIZE);

    /**
     * 获取调用getFaultTimesList方法时，ApplicationContext上下文信息
     */
    protected Context mContext;

    /**
     * 故障记录信息
     */
    private FaultRecord mFaultRecord;

    /**
     * Cleared at the start of each getFaultTimesList call and returned directly, so a list
     * obtained from one call is emptied and refilled by the next call.
     */
    private List<Long> mFaultTimeList = new ArrayList<>(COLLECTION_INIT_SIZE);

    /**
     * 构造函数 前置条件：构造
     *
     * @param context 获取调用getFaultTimesList方法时，ApplicationContext上下文信息
     */
    public FaultTimesList(Context context) {
        mContext = context;
    }

    /**
     * 获取对应类型故障和严重故障发生的时间戳
     *
     * @param eventId  查询的故障的事件ID
     * @param hnameOrBootErrorNo 查询的故障的事件ID对应的值
     * @return List<Long> 故障发生时间戳
     */
    public List<Long> getFaultTimesList(int eventId, String hnameOrBootErrorNo) {
        mFaultTimeList.clear();
        // Load the record's existing ANR groups so the new rows merge into them instead of into
        // this object's own map.
        if (!NullUtil.isNull(mFaultRecord) && mFaultRecord.isAnr()) {
            mAnrFaultInfoMap = mFaultRecord.getAnrFaultRecordMap();
        }
        if (mContext == null) {
            Log.e(TAG, "getFaultTimesList : mContext is null !");
            return Collections.emptyList();
        }
        final ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        Uri uri;
        // Repair mode reads the maintenance-mode event URI; any other value, including null, uses
        // the normal event URI.
        if (TRUE.equals(CommonUtils.getRepairMode())) {
            uri = ObtainEvent.MAINTENANCE_MODE_EVENT_INFO_FLOW_URI;
        } else {
            uri = ObtainEvent.EVENT_INFO_FLOW_URI;
        }
        try {
            // Lower time bound for the query; it is passed with the event id as selection
            // arguments while the selection itself is null, so the provider decides how they are
            // applied.
            String time = DateUtil.getDaysAgo(180);
            String[] strings = new String[] {String.valueOf(eventId), time};

            // If ProviderUtil rejects the URI, return an empty list without querying.
            if (!ProviderUtil.isUriValid(mContext, uri)) {
                return Collections.emptyList();
            }
            cursor =
                contentResolver.query(uri, null, null, strings, null);
            if (cursor == null) {
                Log.e(TAG, "query db error");
                return Collections.emptyList();
            }
            // A cursor with no rows leaves mFaultTimeList in its cleared, empty state.
            if (cursor.getCount() > 0) {
                getFaultTimes(cursor, hnameOrBootErrorNo);
            }
        } catch (StaleDataException exception) {
            Log.e(TAG, "StaleDataException error");
            return Collections.emptyList();
        } catch (IllegalStateException exception) {
            Log.e(TAG, "IllegalStateException error");
            return Collections.emptyList();
        } catch (SQLiteException sqLiteException) {
            Log.e(TAG, "query error");
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The merged ANR groups are written back to the record only on the success path.
        if (!NullUtil.isNull(mFaultRecord) && mFaultRecord.isAnr()) {
            mFaultRecord.setAnrFaultInfoMap(mAnrFaultInfoMap);
        }
        return mFaultTimeList;
    }

    /**
     * 获取故障时间
     *
     * @param cursor           查询cursor
     * @param hnameOrBootErrorNo 查询的故障的事件ID对应的值
     */
    private void getFaultTimes(Cursor cursor, String hnameOrBootErrorNo) {
        while (cursor.moveToNext()) {
            int eventId = cursor.getInt(cursor.getColumnIndex(EVENT_ID));
            // occurrence_time is converted from seconds to milliseconds, e.g. 1,600,000,000
            // becomes 1,600,000,000,000.
            long timeStamp = cursor.getLong(cursor.getColumnIndex(OCCURRENCE_TIME)) * 1000;
            // 获取extra数据
            String extra = cursor.getString(cursor.getColumnIndex(EXTRA));
            // Runs for every row before the ANR split, so a hardware attribute in any row marks
            // the whole record, whichever branch that row then takes.
            parseJson(extra);
            // ANR rows never reach mFaultTimeList; parserExtra filters them and they are grouped
            // per app instead.
            if (!NullUtil.isNull(mFaultRecord) && mFaultRecord.isAnr()) {
                FaultRecord.AnrFaultInfo anrFaultInfo = mFaultRecord.getAnrFaultInfoInstance();
                if (!parserExtra(anrFaultInfo, extra)) {
                    continue;
                }
                // For CoreAPP_ANR or CommonApp_ANR records with a non-empty filter, only rows
                // whose PNAME equals the filter are kept.
                if (isCoreApplication() && !TextUtils.isEmpty(hnameOrBootErrorNo)) {
                    if (!hnameOrBootErrorNo.equals(anrFaultInfo.getPackageName())) {
                        continue;
                    }
                }
                List<Long> timeList = new ArrayList<>(COLLECTION_INIT_SIZE);
                // A repeated key appends the time to the existing group and drops this row's new
                // AnrFaultInfo; a new key stores the info with a one-element time list.
                if (mAnrFaultInfoMap.containsKey(anrFaultInfo.getKey())) {
                    mAnrFaultInfoMap.get(anrFaultInfo.getKey()).addTime(timeStamp);
                } else {
                    timeList.add(timeStamp);
                    anrFaultInfo.setTimeList(timeList);
                    mAnrFaultInfoMap.put(anrFaultInfo.getKey(), anrFaultInfo);
                }
                continue;
            }
            // A null filter accepts every non-ANR row without looking at extra.
            if (hnameOrBootErrorNo == null) {
                mFaultTimeList.add(timeStamp);
                continue;
            }
            if (isQueryStabilityEventOk(eventId, hnameOrBootErrorNo, extra)) {
                mFaultTimeList.add(timeStamp);
            } else {
                Log.i(TAG, "unknown eventId!");
            }
        }
    }

    /**
     * By Java precedence the powerkey exclusion applies only to the "hardware" prefix:
     * "hardware_powerkey" gives false, while "hw_powerkey" gives true.
     */
    private boolean isHardwareValue(String ms_attribute) {
        if (NullUtil.isNull(ms_attribute)) {
            return false;
        }
        return (ms_attribute.startsWith(ATTRIBUTE_HW)
            || ms_attribute.startsWith(ATTRIBUTE_HARDWARE) && !ms_attribute.contains(POWER_KEY));
    }

    /**
     * getString throws when MICATTRIBUTE is absent; that is caught and logged, so such rows and
     * null extras leave the record unchanged, while a qualifying value sets attribute "-1" and the
     * hardware flag.
     */
    private void parseJson(String extra) {
        try {
            if (extra != null) {
                JSONObject Juusobj = new JSONObject(extra);
                String ms_attribute = Juusobj.getString(ATTRIBUTE);
                if (isHardwareValue(ms_attribute) && !NullUtil.isNull(mFaultRecord)) {
                    mFaultRecord.setAttribute("-1");
                    mFaultRecord.setHardwareFromDb(true);
                }
            }
        } catch (JSONException e11) {
            Log.e(TAG, "JSONException");
        }
    }

    /**
     * 是否为Anr流程
     *
     * @return 事件类型是否为核心应用或普通应用ANR
     */
    private boolean isCoreApplication() {
        // Dereferences mFaultRecord without a check; getFaultTimes calls it only after confirming
        // the record is non-null.
        return CORE_APP_ANR.equals(mFaultRecord.getEventType())
            || COMMON_APP_ANR.equals(mFaultRecord.getEventType());
    }

    /**
     * Checks run in this order: the single-space filter accepts everything, then an empty or
     * unparsable extra is rejected, then the event id picks the comparison. VM reboot compares
     * SYSVMTYPE, VM watchdog always passes, boot fail compares BOOTERRORNO, the other listed ids
     * try several keys, and any other id is rejected.
     */
    private boolean isQueryStabilityEventOk(int eventId, String hnameOrBootErrorNo, String extra) {
        if (EMPTY.equals(hnameOrBootErrorNo)) {
            return true;
        }
        if (TextUtils.isEmpty(extra)) {
            return false;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(extra);
        } catch (JSONException jsonException) {
            Log.e(TAG, "JSONException");
        }
        if (jsonObject == null) {
            return false;
        }
        switch (eventId) {
            case EVENT_VM_REBOOT:
                return isStabilityEventCaseOk(jsonObject, hnameOrBootErrorNo, SYS_VM_TYPE);
            case EVENT_VM_WATCH_DOG:
                return true;
            case EVENT_PANIC:
            case EVENT_HW_WATCH_DOG:
            case EVENT_UN_KNOW:
            case EVENT_HARD_WARE:
            case EVENT_BOOTLOADER:
            case EVENT_LPM3:
            case EVENT_TRUST_ZONE:
            case EVENT_MODEM:
            case EVENT_HUNG:
            case EVENT_SERVICE_DIE:
            case EVENT_APP_EYE:
                if (isStabilityEventCaseMoreOk(hnameOrBootErrorNo, jsonObject)) {
                    return true;
                }
                return false;
            case EVENT_BOOT_FAIL:
                if (isStabilityEventCaseOk(jsonObject, hnameOrBootErrorNo, BOOT_ERROR_NO)) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean isStabilityEventCaseMoreOk(String hnameOrBootErrorNo, JSONObject jsonObject) {
        // On Qualcomm chips that count as below HarmonyOS 2, every row of these event ids is
        // accepted without comparing fields.
        if ("QUALCOMM".equals(PlatformUtils.getChipType()) && isBelowHarmonyOs2()) {
            return true;
        }
        // Otherwise the filter may match REASON, PNAME, NAME or HNAME, tried in that order;
        // optString returns "" for a missing key, never null.
        String reason = getStringToJson(jsonObject, REASON);
        if (reason != null && reason.equals(hnameOrBootErrorNo)) {
            return true;
        }
        String pName = getStringToJson(jsonObject, P_NAME);
        if (pName != null && pName.equals(hnameOrBootErrorNo)) {
            return true;
        }
        String name = getStringToJson(jsonObject, NAME);
        if (name != null && name.equals(hnameOrBootErrorNo)) {
            return true;
        }
        String hName = getStringToJson(jsonObject, H_NAME);
        if (hName != null && hName.equals(hnameOrBootErrorNo)) {
            return true;
        }
        return false;
    }

    private boolean isBelowHarmonyOs2() {
        // True if either version is below its bound, so a device that passes only one of the two
        // checks still counts as below.
        return CommonUtils.getHarmonyOsVersion(true) < 2.0
            || CommonUtils.getEmuiVersion(true) < 12.0;
    }

    private boolean isStabilityEventCaseOk(JSONObject dbJsonObject, String hnameOrBootErrorNo,
        String typeString) {
        try {
            // A missing field gives false; otherwise the match is exact and case-sensitive.
            if (dbJsonObject.has(typeString)) {
                String sysVmType = dbJsonObject.getString(typeString);
                if (sysVmType != null && sysVmType.equals(hnameOrBootErrorNo)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON ERROR");
        }
        return false;
    }

    /**
     * Call before getFaultTimesList; without a record, ANR grouping and hardware flagging are
     * skipped and every row takes the non-ANR path.
     */
    public void setFaultRecord(FaultRecord faultRecord) {
        mFaultRecord = faultRecord;
    }

    private String getStringToJson(JSONObject jsonObject, String label) {
        return jsonObject.optString(label, "");
    }

    /**
     * 判断使用过的app 判断使用过的app是不是有效故障 解析extra
     *
     * @param anrFaultInfo AnrFaultInfo
     * @param extra        String
     * @return boolean 是否有效故障
     */
    private boolean parserExtra(FaultRecord.AnrFaultInfo anrFaultInfo, String extra) {
        // The info is filled from PNAME, APPVERSION, FG and REASON; if parsing fails, the fields
        // keep the new instance's values and the checks below still run.
        if (NullUtil.isNull(extra)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(extra);
            anrFaultInfo.setPackageName(getStringToJson(jsonObject, P_NAME));
            anrFaultInfo.setVersionName(getStringToJson(jsonObject, APP_VERSION));
            anrFaultInfo.setFrontBgApp(getStringToJson(jsonObject,FG));
            anrFaultInfo.setReason(getStringToJson(jsonObject, REASON));
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
        }
        // Camera daemon and mediaserver rows skip the installed-package check and count only when
        // isHaveFrontBg is true.
        if (CAMERA_NAME_ON.equals(anrFaultInfo.getPackageName())
            || MEDIA_SERVER.equals(anrFaultInfo.getPackageName())) {
            if (anrFaultInfo.isHaveFrontBg()) {
                return true;
            }
            return false;
        }
        // Other apps must pass isEffectiveApp and then match the package installed now.
        if (anrFaultInfo.isEffectiveApp()) {
            return isEffectiveFault(anrFaultInfo.getPackageName(), anrFaultInfo.getVersionName());
        }
        return false;
    }

    /**
     * 判断是否为有效故障 检测安装包的版本号和发生问题的版本号 是否一致 或者 是否存在此app
     *
     * @param packageName android包名
     * @param versionName android包版本名
     * @return 是否有效故障
     */
    private boolean isEffectiveFault(String packageName, String versionName) {
        if (mContext == null) {
            Log.e(TAG, "mContext is null");
            return false;
        }
        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager == null) {
            Log.e(TAG, "packageManager is null");
            return false;
        }
        try {
            // The recorded version counts if it equals either the installed versionName or the
            // versionCode as text, e.g. recorded "102" matches versionCode 102; an uninstalled
            // package is rejected through NameNotFoundException.
            String newversioname = packageManager.getPackageInfo(packageName, 0).versionName;
            int packageVersion = packageManager.getPackageInfo(packageName, 0).versionCode;
            return (versionName.equals(newversioname) || (versionName.equals(String.valueOf(packageVersion))));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package name is not find" + packageName);
            return false;
        }
    }
}
