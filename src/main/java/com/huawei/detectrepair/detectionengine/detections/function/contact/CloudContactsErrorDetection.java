/*
 * Checks the phone's cloud contact setup and records each problem found as a fault code paired
 * with an advice code through the inherited saveFaultAndAdvice, then closes the item with
 * updateResult(0). The checks run in a fixed order: contacts left in the recycle bin (EMUI 9.1 or
 * later, which also attaches a manual repair entry), account login, the cloud contact sync switch,
 * and corrupted contact backups on EMUI 10 or later. The sync check reuses the login result, so it
 * runs only once the account is signed in.
 */
package com.huawei.detectrepair.detectionengine.detections.function.contact;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.detections.function.CommonDetectUtil;
import com.huawei.detectrepair.detectionengine.utils.SysStatusUtil;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

/**
 * 云联系人
 */
public class CloudContactsErrorDetection extends AbstractDetection {
    private static final String TAG = CloudContactsErrorDetection.class.getSimpleName();

    // 登录华为账号
    private static final String CONTACT_IS_OPEN_LOGIN_HW_ACCOUNT_FAULT = "849001009";

    // 开启华为云空间联系人同步开关
    private static final String CONTACT_IS_OPEN_HW_CLOUD_FAULT = "849001010";

    // 是否存在华为联系人备份文件损坏，联系人无法恢复(EMUI10.0)
    private static final String CONTACT_IS_CONTACTS_CORRUPTED_FAULT = "849001024";

    // 登录华为账号
    private static final String CONTACT_IS_OPEN_LOGIN_HW_ACCOUNT_ADV = "549001009";

    // 开启华为云空间联系人同步开关
    private static final String CONTACT_IS_OPEN_HW_CLOUD_ADV = "549001010";

    // 是否存在华为联系人备份文件损坏，联系人无法恢复(EMUI10.0)
    private static final String CONTACT_IS_CONTACTS_CORRUPTED_ADV = "549001024";

    /**
     * Sets the module key for this detection item and keeps detectFlag in mDetectFlag after
     * handing it to the superclass.
     */
    public CloudContactsErrorDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        mModule = "CLOUD_CONTACTS_ERROR";
        mDetectFlag = detectFlag;
    }

    @Override
    public void startDetection() {
        // 最近删除的联系人
        if (CommonUtils.getEmuiVersion() >= 9.1) {
            if (CommonDetectUtil.isExitContactInRecycleBin(mContext)) {
                saveFaultAndAdvice("849001005", "549001005", 3);
                addFaultRepairResult("849001005", "REPAIR_MANUAL_CONTACTS_RECENTLY_DELETED", 3);
            }
        }

        // 登录华为账号
        boolean isLogin = SysStatusUtil.isLoginHwAccount(mContext);
        // A signed-out account yields only the login fault; the sync switch check below is skipped
        // because it needs a login.
        if (!isLogin) {
            saveFaultAndAdvice(CONTACT_IS_OPEN_LOGIN_HW_ACCOUNT_FAULT, CONTACT_IS_OPEN_LOGIN_HW_ACCOUNT_ADV, 3);
        }

        // 开启华为云空间联系人同步开关
        if (isLogin && !CommonDetectUtil.isEnableContactCloud(mContext)) {
            saveFaultAndAdvice(CONTACT_IS_OPEN_HW_CLOUD_FAULT, CONTACT_IS_OPEN_HW_CLOUD_ADV, 3);
        }

        // 是否存在华为联系人备份文件损坏，联系人无法恢复(EMUI10.0)
        if (CommonUtils.isEmuiAbove10x() && CommonDetectUtil.isContactsCorrupted(mContext)) {
            saveFaultAndAdvice(CONTACT_IS_CONTACTS_CORRUPTED_FAULT, CONTACT_IS_CONTACTS_CORRUPTED_ADV, 3);
        }

        // Called after every check, however many faults were saved.
        updateResult(0);
    }
}
