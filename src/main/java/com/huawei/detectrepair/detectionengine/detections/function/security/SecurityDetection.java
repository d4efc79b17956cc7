/*
 * Reports apps flagged by the security center's virus manager as faults of the security_check
 * module, grouped as risk (category 1) or virus (category 2). startDetection hands the code from
 * getVirusAPPInfo to updateResult. Each listed app is resolved to a display name, and packages
 * that do not resolve are dropped from the list. The names left in each group are joined into one
 * string and saved with that group's fault and advice ids. The appName field is rewritten by every
 * lookup, so it only holds the latest name.
 */
package com.huawei.detectrepair.detectionengine.detections.function.security;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.securitycenter.HwVirusAppInfo;
import com.huawei.securitycenter.HwVirusManager;
import com.huawei.securitycenter.PermissionDenyException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SecurityDetection extends AbstractDetection {
    private static final String TAG = "SecurityDetection";
    private static final int VIRUS_LEVEL_RISK = 1;
    private static final int VIRUS_LEVEL_VIRUS = 2;
    private static final int INIT_CAPACITY = 1;
    /**
     * Separator placed between joined app names.
     */
    private static final String COMMA_STRING = "、";
    /**
     * The size is checked before each add, so a group can hold seven names: at size 6 the test 6
     * <= 6 still passes.
     */
    private static final int DEFAULT_SIZE = 6;
    private static final String EMPTY_STRING = "";
    private String appName = EMPTY_STRING;

    public SecurityDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        this.mModule = "security_check";
    }

    @Override
    public void startDetection() {
        updateResult(getVirusAPPInfo());
    }

    /**
     * Returns -1 in repair mode or when device info isn't supported. Returns 0 when no apps are
     * listed, none of them resolves to a name, or permission is denied, with the 028 fault saved
     * at level 0 or 3. Otherwise returns 1.
     */
    private int getVirusAPPInfo() {
        if (CommonUtils.isRepairMode()) {
            return -1;
        }
        if (DevicesInfoUtils.isSoftwareSupportGetDeviceInfo()) {
            try {
                HwVirusManager mHwVirusManager = HwVirusManager.getInstance();
                List<HwVirusAppInfo> mHwVirusAppInfoList = mHwVirusManager.getVirusAppList();
                if (!mHwVirusAppInfoList.isEmpty()) {
                    List<String> riskVirusList = new ArrayList<>(INIT_CAPACITY);
                    List<String> virusVirusList = new ArrayList<>(INIT_CAPACITY);
                    Iterator virusIterator = mHwVirusAppInfoList.iterator();
                    while (virusIterator.hasNext()) {
                        HwVirusAppInfo mHwVirusAppInfo = (HwVirusAppInfo) virusIterator.next();
                        int apkCategory = mHwVirusAppInfo.getApkCategory();
                        String virusPackageName = mHwVirusAppInfo.getApkPackageName();
                        appName = getAppNameByPackageName(mContext, virusPackageName);
                        if (appName.equals(EMPTY_STRING)) {
                            // Dropping unresolved apps from the list lets the emptiness check
                            // below tell when none resolved.
                            virusIterator.remove();
                            continue;
                        }
                        // An app in any other category stays in the list but joins neither group;
                        // if all apps are like that, nothing is saved and 1 is still returned.
                        if (apkCategory == VIRUS_LEVEL_RISK && riskVirusList.size() <= DEFAULT_SIZE) {
                            riskVirusList.add(appName);
                        }
                        if (apkCategory == VIRUS_LEVEL_VIRUS && virusVirusList.size() <= DEFAULT_SIZE) {
                            virusVirusList.add(appName);
                        }
                    }
                    // Every listed app was unresolvable and removed, so there is nothing to report.
                    if (mHwVirusAppInfoList.isEmpty()) {
                        saveFaultAndAdvice("838001028", "538001028", 0);
                        return 0;
                    }
                    // Risk apps alone save the 026 ids.
                    if (virusVirusList.isEmpty() && !riskVirusList.isEmpty()) {
                        saveResult("838001026", "538001026", riskVirusList);
                    }
                    // Virus apps alone save the 027 ids.
                    if (riskVirusList.isEmpty() && !virusVirusList.isEmpty()) {
                        saveResult("838001027", "538001027", virusVirusList);
                    }
                    // When both groups have names, both faults are saved, risk first.
                    if (!virusVirusList.isEmpty() && !riskVirusList.isEmpty()) {
                        saveResult("838001026", "538001026", riskVirusList);
                        saveResult("838001027", "538001027", virusVirusList);
                    }
                } else {
                    saveFaultAndAdvice("838001028", "538001028", 0);
                    return 0;
                }
                return 1;
            } catch (PermissionDenyException e) {
                Log.e(TAG, "PermissionDenyException error");
                saveFaultAndAdvice("838001028", "538001028", 3);
                return 0;
            }
        }
        return -1;
    }

    /**
     * Returns the program name when isApkNameValid accepts the package, otherwise an empty string,
     * and also stores it in appName.
     */
    private String getAppNameByPackageName(Context mContext, String virusPackageName) {
        if (CommonUtils.isApkNameValid(mContext, virusPackageName)) {
            appName = CommonUtils.getProgramNameByPackageName(mContext, virusPackageName);
        } else {
            appName = EMPTY_STRING;
        }
        return appName;
    }

    /**
     * Saves the fault and advice at level 1, then attaches the joined names as the fault's
     * description extra.
     */
    private void saveResult(String faultId, String adviceId, List<String> riskVirusList) {
        List<String> riskVirusListDeal = dealRiskList(riskVirusList);
        saveFaultAndAdvice(faultId, adviceId, 1);
        addFaultDescExtra(faultId, riskVirusListDeal, 1);
    }

    /**
     * Replaces the contents of the given list in place and returns that same list: ["A", "B"]
     * becomes the one-element list holding A, the separator and B. An empty list becomes one empty
     * string.
     */
    private List<String> dealRiskList(List<String> riskVirusList) {
        StringBuilder appBuilder = new StringBuilder();
        for (int i = 0; i < riskVirusList.size(); i++) {
            if (i == (riskVirusList.size() - 1)) {
                appBuilder.append(riskVirusList.get(i));
            } else {
                appBuilder.append(riskVirusList.get(i));
                appBuilder.append(COMMA_STRING);
            }
        }
        riskVirusList.clear();
        riskVirusList.add(appBuilder.toString());
        return riskVirusList;
    }
}
