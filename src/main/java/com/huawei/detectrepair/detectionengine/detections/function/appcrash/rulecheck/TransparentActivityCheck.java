/*
 * Filters events for the transparent-activity fault ID only. An event passes when its PNAME equals
 * the rule's process name ignoring case, or the rule names none. The package in F1NAME must also
 * resolve to an installed app whose version matches the rule's APPVERSION when one is given.
 */
package com.huawei.detectrepair.detectionengine.detections.function.appcrash.rulecheck;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.appcrash.UserDefinedInfo;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TransparentActivityCheck extends AbstractRuleCheck {

    private static final String TAG = "TransparentActivityCheck";
    private static final String PNAME = "PNAME";
    private static final String F1NAME = "F1NAME";

    public TransparentActivityCheck(Context context, UserDefinedInfo userDefinedInfo) {
        mContext = context;
        mUserDefinedInfo =userDefinedInfo;
    }

    @Override
    protected boolean isRuleForAppCheck(String transparentActivityParams, String faultId) {
        if (NullUtil.isNull(transparentActivityParams)) {
            Log.d(TAG, "the params is null.");
            return false;
        }
        JSONObject json;
        try {
            json = new JSONObject(transparentActivityParams);
            if (NullUtil.isNull(json)) {
                return false;
            }
            // A rule without a process name skips this check and accepts any PNAME.
            if (!isSingleStringItemValid(json, PNAME, mUserDefinedInfo.getProcessName())) {
                return false;
            }
            return checkOtherFieldIsValidForTransparentActivity(json);
        } catch (JSONException e) {
            Log.d(TAG, "isRuleForAppCheck JSONException ....");
            return false;
        }
    }

    @Override
    protected boolean isCurrentRuleCheck(String faultID) {
        return FAULT_ID_TRANSPARENT_ACTIVITY.equals(faultID);
    }

    /**
     * Unlike CommonRuleCheck, the package is read from F1NAME rather than PNAME, and an event
     * without F1NAME fails.
     */
    private boolean checkOtherFieldIsValidForTransparentActivity(JSONObject json) {
        String pkgName = json.optString(F1NAME);
        if (NullUtil.isNull(pkgName)) {
            return false;
        }
        return isAppNameAndVersionValid(json, pkgName);
    }

}
