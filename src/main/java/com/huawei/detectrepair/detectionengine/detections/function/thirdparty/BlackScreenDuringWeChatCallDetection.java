/*
 * Runs a WeChat call black-screen diagnosis. It first hands a proximity sensor check to
 * ProximityForThirdPartDetection. On China builds only, it then compares the installed
 * "com.tencent.mm" version name with the version the app store reports. The store query fills
 * mStoreVersionStr through a callback and parseResponse, and the comparison reads that field
 * straight afterwards. When the comparison returns HIGH_VERSION, one fault with description values
 * and a manual repair advice is saved through AbstractDetection helpers. Both checks run between
 * trySetSwitchValue and tryRecoverSwitchValue.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.detections.function.picture.util.PictureLostUtils;
import com.huawei.detectrepair.detectionengine.detections.function.sensor.ProximityForThirdPartDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.huawei.diagnosis.connection.NetError;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.utils.AppStoreInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackScreenDuringWeChatCallDetection extends AbstractDetection {
    private static final String TAG = "BlackScreenDuringWeChatCallDetection";

    private static final String FAULT_ID_WECHAT_LATEST_VERSION = "847001032";
    private static final String REPAIR_ID_WECHAT_LATEST_VERSION =
            "REPAIR_MANUAL_APPGALLERY_WECHAT_UPDATE";

    /**
     * Value of CompareVersionUtil.compareVersion(storeVersion, localVersion) that triggers the
     * fault; any other result saves nothing.
     */
    private static final int HIGH_VERSION = 1;

    /**
     * WeChat version reported by the app store
     */
    private String mStoreVersionStr = "";

    private FaultTreeInstance mFaultTreeInstance;

    public BlackScreenDuringWeChatCallDetection(Context context, int detectFlag,
            FaultTreeInstance faultTreeInstance) {
        super(context, detectFlag);
        mFaultTreeInstance = faultTreeInstance;
        mModule = "Wechat_BlackScreen";
    }

    /**
     * Always true, whatever the checks found.
     */
    public boolean getTestResult() {
        return true;
    }

    @Override
    public void startDetection() {
        // Paired with tryRecoverSwitchValue at the end of this method, so both checks run between
        // these two calls.
        Utils.trySetSwitchValue();
        // Check the proximity sensor used during calls.
        new ProximityForThirdPartDetection(mContext, mDetectFlag, mFaultTreeInstance).startCheck(
                mContext);
        // Compare the installed WeChat version with the app store version.
        if (Utils.isChinaVersion()) {
            startCheckWeChatLatestVersion();
        }
        updateResult(0);
        Utils.tryRecoverSwitchValue();
    }

    private void startCheckWeChatLatestVersion() {
        List<String> versions = new ArrayList<>(10);

        // Must run before the version test below. The store version only reaches mStoreVersionStr
        // if the callback has run before this call returns; otherwise the field is still empty and
        // the check stops at the empty-version test.
        getWechatVersionFromStore();
        String localVersion = getWechatVersionFromLocal();
        // A missing local install gives "", a failed or unparsed store reply leaves "", and the
        // literal text "null" is rejected too, so no fault is saved unless both versions are
        // present.
        if (NullUtil.isNull(localVersion) || NullUtil.isNull(mStoreVersionStr)
                || "null".equals(mStoreVersionStr)) {
            Log.e(TAG, "empty version");
            return;
        }

        if (CompareVersionUtil.compareVersion(mStoreVersionStr, localVersion) == HIGH_VERSION) {
            // Description values go in the order app name, installed version, store version.
            versions.add(PictureLostUtils.getAppNameByPkg(mContext, "com.tencent.mm"));
            versions.add(localVersion);
            versions.add(mStoreVersionStr);

            saveFaultAndAdvice(FAULT_ID_WECHAT_LATEST_VERSION);
            addFaultDescExtra(FAULT_ID_WECHAT_LATEST_VERSION, versions, 3);
            addFaultRepairResult(FAULT_ID_WECHAT_LATEST_VERSION, REPAIR_ID_WECHAT_LATEST_VERSION,
                    3);
        }
    }

    private String getWechatVersionFromLocal() {
        PackageInfo packageInfo;
        // Stays empty when the package is not installed or getPackageInfo returns null.
        String versionName = "";

        try {
            packageInfo = mContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            if (!NullUtil.isNull(packageInfo)) {
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package name not found");
        }

        return versionName;
    }

    private void getWechatVersionFromStore() {
        AppStoreInfoUtils.syncQueryInfoFromAppStore(mContext, "com.tencent.mm", new HttpCallBack() {
            @Override
            public void succ(String response) {
                if (!NullUtil.isNull(response)) {
                    parseResponse(response);
                } else {
                    Log.e(TAG, "app store response empty");
                }
            }

            @Override
            public void fail(NetError netError) {
                Log.e(TAG, "app store response net error");
            }
        });
    }

    private void parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optString gives "" when the key is absent, and the empty-version test then rejects
            // it.
            mStoreVersionStr = jsonObject.optString("version");
        } catch (JSONException e) {
            Log.e(TAG, "json exception");
        }
    }
}
