/*
 * Builds, once per process, a static table that maps 9-character fault ids to string resource ids
 * for the fault text and for its paired advice text, and answers lookups from that table. loadRes
 * scans R.string field names starting with "fault_". For each one it derives the advice id by
 * turning the first "8" into "5" and resolves both names through ResourceUtils.findStringRes.
 * getFaultRes and getAdviceRes return -1 for malformed ids or ids not in the table, so loadRes
 * must run before they can find anything.
 */
package com.huawei.hwdetectrepair.utils;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FaultMap {
    private static final String TAG = "FaultMap";

    /**
     * Returned by every lookup here to mean "no resource". Callers compare against it.
     */
    private static final int INVAILD_DESCRIPTION = -1;

    /**
     * LIST_SIZE, MAP_SIZE and STRING_SIZE are only initial capacities, and the collections grow
     * past them.
     */
    private static final int LIST_SIZE = 10;

    private static final int ADVICEID_LENGTH9 = 9;

    private static final String FAULT_RES_ID_PREFIX = "fault_";

    private static final String ADVICE_RES_ID_PREFIX = "advice_";

    private static final String FAULT_RES_ID_NEW = "_new";

    private static final String ODM_RES_ID_SUFFIX = "_odm";

    private static final String FAULT_ID_CONTENT_PREFIX = "8";

    private static final String ADVICE_ID_CONTENT_PREFIX = "5";

    private static final int STRING_SIZE = 16;

    private static final int MAP_SIZE = 10;

    /**
     * Filled by loadRes and read by getFaultRes, getAdviceRes and printFaultMap. It is keyed by
     * fault id without the "fault_" prefix.
     */
    private static final HashMap<String, FaultData> FAULTS_MAP = new HashMap<>(MAP_SIZE);

    /**
     * Set before the table is built, so any later loadRes call returns at once, whatever happened
     * during the first.
     */
    private static boolean sIsLoaded = false;

    /**
     * Fault resource names that resolve to a "_new" variant, for example "fault_804001002" becomes
     * "fault_804001002_new".
     */
    private static final String[] NEW_FAULTS = {
            "fault_804001002",
            "fault_804002004",
            "fault_804002018",
            "fault_804002023",
            "fault_804003003",
            "fault_804003006",
            "fault_804003016",
            "fault_803004001",
            "fault_803004012"
    };

    /**
     * Fault names given the "_new" variant only when DetectHelper reports a system detect class.
     */
    private static final String[] NEW_SYSTEM_FAULTS = {
            "fault_802001012",
            "fault_802001013",
            "fault_802001015"
    };

    private static final String[] NEW_ADVICES = {
            "advice_504001020",
            "advice_504001026"
    };

    /**
     * Advice names that resolve to an "_odm" variant on ODM devices.
     */
    private static final String[] ODM_ADVICE = {
            "advice_520001106",
            "advice_520001118",
            "advice_520002000",
            "advice_501000019",
            "advice_501000020",
            "advice_501000021",
            "advice_501000022",
            "advice_501000023",
            "advice_501000024",
            "advice_501000025",
            "advice_501000026",
            "advice_501000027",
            "advice_501000028",
            "advice_501000029",
            "advice_501000030",
            "advice_501000031",
            "advice_501000032",
            "advice_501000033",
            "advice_501000034",
            "advice_501000035",
            "advice_501000036",
            "advice_501000037",
            "advice_501000038",
            "advice_501000039",
            "advice_501000041"
    };

    private FaultMap() {
    }

    /**
     * Accepts only 9-character ids starting with "8". Anything else logs and gives -1 before any
     * resource lookup.
     */
    private static int getFaultDes(String mFaultId, Context context) {
        int res = INVAILD_DESCRIPTION;
        if (context == null || mFaultId == null || ADVICEID_LENGTH9 != mFaultId.length() || !mFaultId
                .startsWith(FAULT_ID_CONTENT_PREFIX)) {
            Log.i(TAG, "getFaultDes error!   mFaultId:" + mFaultId);
            return res;
        }
        res = getNewResId(FAULT_RES_ID_PREFIX, mFaultId, NEW_FAULTS);
        if (res == INVAILD_DESCRIPTION) {
            Log.i(TAG, mFaultId + " doesn't exist.");
        }
        return res;
    }

    private static int getAdviceDes(String adviceId, Context context) {
        int res = INVAILD_DESCRIPTION;
        if (context == null || adviceId == null || ADVICEID_LENGTH9 != adviceId.length() || !adviceId
                .startsWith(ADVICE_ID_CONTENT_PREFIX)) {
            Log.i(TAG, "getAdviceDes error!   mFaultId:" + adviceId);
            return res;
        }
        res = getNewResId(ADVICE_RES_ID_PREFIX, adviceId, NEW_ADVICES);
        // On ODM devices this lookup replaces the "_new" result above, so NEW_ADVICES entries then
        // resolve to their plain name.
        if (PlatformUtils.isOdmDevice()) {
            res = getTransformResId(ADVICE_RES_ID_PREFIX, adviceId, ODM_ADVICE,
                    ODM_RES_ID_SUFFIX);
        }
        if (res == INVAILD_DESCRIPTION) {
            Log.i(TAG, adviceId + " dones't not exist");
        }
        return res;
    }

    private static int getNewResId(String resPrex, String deId, String[] newIds) {
        return getTransformResId(resPrex, deId, newIds, FAULT_RES_ID_NEW);
    }

    // Ids listed in newIds resolve to the resource name carrying the given suffix.
    private static int getTransformResId(String resPrex, String deId, String[] newIds, String suffix) {
        String resid = resPrex + deId;
        StringBuilder strBuilder = new StringBuilder(STRING_SIZE);
        for (String newId : newIds) {
            if (resid.equals(newId)) {
                strBuilder.append(newId).append(suffix);
                resid = strBuilder.toString();
                break;
            }
        }
        // Without a match the plain name is used, for example "advice_504001001" stays as is.
        return ResourceUtils.findStringRes(resid);
    }

    /**
     * The context is only checked for null in the per-id lookups, since names are resolved through
     * ResourceUtils.
     */
    public static void loadRes(Context context) {
        if (sIsLoaded) {
            return;
        }
        sIsLoaded = true;
        ArrayList<String> faultids = new ArrayList<>(LIST_SIZE);
        // Field names of the generated R.string class are read by reflection, so only resources
        // compiled into this app are found.
        Field[] fields = R.string.class.getDeclaredFields();
        for (Field field : fields) {
            String name = field.getName();
            if (name.startsWith(FAULT_RES_ID_PREFIX)) {
                faultids.add(name.substring(FAULT_RES_ID_PREFIX.length()));
            }
        }
        for (String fid : faultids) {
            Log.i(TAG, "fault id from string.xml:" + fid);
            FaultData fData = new FaultData();
            fData.mFaultId = fid;
            fData.mFaultRes = getFaultDes(fid, context);
            // replaceFirst swaps the first "8". For example, fault "804001002" gives advice
            // "504001002".
            fData.mAdviceId = fid.replaceFirst(FAULT_ID_CONTENT_PREFIX, ADVICE_ID_CONTENT_PREFIX);
            fData.mAdviceRes = getAdviceDes(fData.mAdviceId, context);
            FAULTS_MAP.put(fid, fData);
        }
    }

    /**
     * Returns -1 until loadRes has added the id. For a system detect class, the cached value is
     * bypassed and the id is resolved again against NEW_SYSTEM_FAULTS.
     */
    public static int getFaultRes(String mFaultId) {
        if (mFaultId == null || ADVICEID_LENGTH9 != mFaultId.length() || !mFaultId
                .startsWith(FAULT_ID_CONTENT_PREFIX)) {
            return INVAILD_DESCRIPTION;
        }
        FaultData faultData = FAULTS_MAP.get(mFaultId);
        if (faultData == null) {
            return INVAILD_DESCRIPTION;
        }
        if (DetectHelper.isSystemDetectClass()) {
            return getNewResId(FAULT_RES_ID_PREFIX, mFaultId, NEW_SYSTEM_FAULTS);
        } else {
            Log.i(TAG, "getFaultRes :" + Integer.toHexString(faultData.mFaultRes));
            return faultData.mFaultRes;
        }
    }

    /**
     * Accepts either the advice id or its fault id. For example, "504001020" is mapped to
     * "804001020" to find the table entry, whose cached advice resource is returned.
     */
    public static int getAdviceRes(String adviceId) {
        if (adviceId == null || ADVICEID_LENGTH9 != adviceId.length()) {
            return INVAILD_DESCRIPTION;
        }
        if (!adviceId.startsWith(FAULT_ID_CONTENT_PREFIX) && !adviceId.startsWith(ADVICE_ID_CONTENT_PREFIX)) {
            Log.i(TAG, "valid fault id or advice id:" + adviceId);
            return INVAILD_DESCRIPTION;
        }
        String fid = adviceId;
        if (adviceId.startsWith(ADVICE_ID_CONTENT_PREFIX)) {
            fid = adviceId.replaceFirst(ADVICE_ID_CONTENT_PREFIX, FAULT_ID_CONTENT_PREFIX);
        }
        FaultData faultData = FAULTS_MAP.get(fid);
        if (faultData == null) {
            return INVAILD_DESCRIPTION;
        }
        Log.i(TAG, "getAdvices :" + Integer.toHexString(faultData.mAdviceRes));
        return faultData.mAdviceRes;
    }

    /**
     * Logs every table entry in HashMap order, which is unspecified.
     */
    public static void printFaultMap() {
        for (Map.Entry<String, FaultData> entry : FAULTS_MAP.entrySet()) {
            Log.i(TAG, entry.getValue().toString());
        }
    }

    /**
     * One table entry. The resource ids are 0 until loadRes assigns them, and -1 when the name was
     * not found.
     */
    public static class FaultData {
        String mFaultId = "";
        int mFaultRes;
        String mAdviceId = "";
        int mAdviceRes;

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer(STRING_SIZE);
            buffer.append("mFaultId:").append(mFaultId).append(System.lineSeparator())
                    .append("mFaultRes:").append(Integer.toHexString(mFaultRes)).append(System.lineSeparator())
                    .append("mAdviceId:").append(mAdviceId).append(System.lineSeparator())
                    .append("mAdviceRes:").append(Integer.toHexString(mAdviceRes)).append(System.lineSeparator());
            return buffer.toString();
        }
    }
}
