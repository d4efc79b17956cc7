/*
 * Decides for a fault-tree rule whether a VR device, described by pid, vid and product name, is
 * unusable on this phone. bindExtraInfo has to supply a "pid,vid,name" string first; until it
 * does, validateFault reports no fault. validateFault walks the rule's VRConfig array, and an
 * entry matching the bound device reports its model fault id when the system property says VR is
 * unsupported, or its version fault id when VR is supported but the EMUI version does not reach
 * minVersion.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithExtra;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品线维护vr设备列表，检测该列表中是否有vr支持
 *
 */
public class VrUnavailableTask implements InterfaceRuleValidatorWithExtra {
    private static final String TAG = "VrUnavailableTask";

    /**
     * bindExtraInfo ignores extras that do not split into exactly this many comma-separated parts.
     */
    private static final int ARR_LENGTH = 3;

    private static final int PID_INDEX = 0;

    private static final int VID_INDEX = 1;

    private static final int PRODUCT_NAME_INDEX = 2;

    private static final String MIN_VERSION = "minVersion";

    /**
     * JSON keys exactly as they are spelled in the rule.
     */
    private static final String MODEL_FAULT_ID = "modelFalutId";

    private static final String VERSION_FAULT_ID = "versionFalutId";

    private static final String PID = "pid";

    private static final String VID = "vid";

    private static final String NAME = "name";

    private static final String VR_CONFIG = "VRConfig";

    /**
     * System property read as the VR support flag, defaulting to false when it is absent.
     */
    private static final String SYS_STR = "ro.vr.surport";

    private static final String STRING_COMMA = ",";

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * Set only by bindExtraInfo; the three fields stay null until a well-formed extra arrives.
     */
    private String mPid;

    private String mVid;

    private String mProductName;

    /**
     * 初始化VrUnavailableTask, 初始化上下文
     * @param context 上下文
     */
    public VrUnavailableTask(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean validateFault(String codeRule, String faultId, String extra) {
        // 检测是否为ODM版本,如果是ODM版本，直接返回false，无法判断
        if (PlatformUtils.isOdmDevice()) {
            // ODM devices always report no fault.
            return false;
        }
        if (NullUtil.isNull(mPid, mVid, mProductName)) {
            return false;
        }
        try {
            //解析JSON格式
            JSONObject jsonObject = new JSONObject(codeRule);
            JSONArray jsonArray = jsonObject.getJSONArray(VR_CONFIG);
            // Entries are tried in order and the first one whose condition and fault id both match
            // returns true. A JSONException, such as an entry without minVersion, stops the loop
            // and returns false even if a later entry would have matched.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                int minVersion = json.getInt(MIN_VERSION);
                String modelFalutId = json.getString(MODEL_FAULT_ID);
                String versionFalutId = json.getString(VERSION_FAULT_ID);
                boolean isDeviceRigth = isDeviceRight(json);
                boolean isVrSupport = isVrSupport();
                // Example: the entry has pid "p1,p2", vid "v1", name "n1" and modelFalutId "M";
                // the bound extra is "p2,v1,n1", the property is false and faultId is "M", so the
                // result is true.
                if (isDeviceRigth && !isVrSupport && faultId.equals(modelFalutId)) {
                    Log.d(TAG, "device unSupport!");
                    return true;
                }
                if (isDeviceRigth && isVrSupport && !isSysVersionSupport(minVersion)
                        && faultId.equals(versionFalutId)) {
                    Log.d(TAG, "device system unSupport!");
                    return true;
                }
            }
        } catch (JSONException exception) {
            Log.e(TAG, "json parse error");
        }
        return false;
    }

    /**
     * 判断是否支持vr
     * @return vr是否支持
     */
    private boolean isVrSupport() {
        return SystemPropertiesEx.getBoolean(SYS_STR, false);
    }

    /**
     * 特征值是否符合
     * @param json 配置值
     * @throws JSONException json转换异常
     * @return 是否匹配
     */
    private boolean isDeviceRight(JSONObject json) throws JSONException {
        // Pid and name may each list several comma-separated values, while vid must equal the
        // bound value exactly; all three must match. An entry missing any of the three keys never
        // matches.
        if (!json.has(PID) || !json.has(VID) || !json.has(NAME)) {
            return false;
        }
        String[] pidList = json.getString(PID).split(STRING_COMMA);
        String[] nameList = json.getString(NAME).split(STRING_COMMA);
        if (NullUtil.isNull(pidList) || NullUtil.isNull(nameList)) {
            return false;
        }
        boolean isPid = Arrays.asList(pidList).contains(mPid);
        boolean isVid = json.getString(VID).equals(mVid);
        boolean isName = Arrays.asList(nameList).contains(mProductName);
        return isPid && isVid && isName;
    }

    /**
     * 系统版本是否支持
     * @param minVersion 配置版本
     * @return 系统是否支持
     */
    private boolean isSysVersionSupport(int minVersion) {
        // The comparison against the current EMUI version is done by Utils.isOverEmuiVersion.
        return Utils.isOverEmuiVersion(minVersion);
    }

    @Override
    public boolean validateFault(String codeRule) {
        // Only the form with a fault id and extra can report a fault.
        return false;
    }

    @Override
    public void bindExtraInfo(String extra) {
        // A null or malformed extra returns early and leaves any earlier binding in place.
        if (NullUtil.isNull(extra)) {
            return;
        }
        String[] extraArray = extra.split(STRING_COMMA);
        if (extraArray.length != ARR_LENGTH) {
            return;
        }
        mPid = extraArray[PID_INDEX];
        mVid = extraArray[VID_INDEX];
        mProductName = extraArray[PRODUCT_NAME_INDEX];
    }

}
