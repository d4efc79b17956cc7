package com.huawei.detectrepair.detectionengine.detections.function.contact;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.detections.function.CommonDetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

/**
 * Caller shown under a wrong name: a third-party phone app replacing the default one, or a
 * corrupted contacts database. Each cause is reported on its own, then result 0.
 */
public class CallNameErrorDetection extends AbstractDetection {
    // 使用第三方电话应用，默认电话应用被替换
    private static final String CONTACT_IS_USE_THIRD_CONTACT_FAULT = "849004004";
    private static final String CONTACT_IS_USE_THIRD_CONTACT_ADV = "549004004";
    private static final String REPAIR_SETTING_DEFAULT_APPS_PHONE = "REPAIR_SETTING_DEFAULT_APPS_PHONE";

    // 联系人数据库损坏
    private static final String CONTACT_IS_CONTACTS_CORRUPTED_FAULT = "849001024";
    private static final String CONTACT_IS_CONTACTS_CORRUPTED_ADV = "549001024";

    /**
     * 构造方法
     *
     * @param context Context
     * @param flag flag
     */
    public CallNameErrorDetection(Context context, int flag) {
        super(context, flag);
        mModule = "CALL_NAME_ERROR";
    }

    @Override
    public void startDetection() {
        // 无SIM卡平板不检测
        if (DetectUtil.isWifiOnlyTablet(mContext)) {
            // A tablet without a SIM has no calls to judge, so the result is -1 and no fault is
            // saved.
            updateResult(-1);
            return;
        }
        if (CommonDetectUtil.isUseThirdAppContact(mContext)) {
            // Both causes are checked independently, so one run can save both faults.
            saveFaultAndAdvice(CONTACT_IS_USE_THIRD_CONTACT_FAULT, CONTACT_IS_USE_THIRD_CONTACT_ADV, 3);
            // Only the third-party phone app fault gets a repair action, resetting the default
            // phone app. The corrupted database fault gets advice only.
            addFaultRepairResult(CONTACT_IS_USE_THIRD_CONTACT_FAULT, REPAIR_SETTING_DEFAULT_APPS_PHONE, 3);
        }
        if (CommonDetectUtil.isContactsCorrupted(mContext)) {
            saveFaultAndAdvice(CONTACT_IS_CONTACTS_CORRUPTED_FAULT, CONTACT_IS_CONTACTS_CORRUPTED_ADV, 3);
        }
        // The result is 0 whether or not a fault was found; the saved faults carry the finding.
        updateResult(0);
    }
}
