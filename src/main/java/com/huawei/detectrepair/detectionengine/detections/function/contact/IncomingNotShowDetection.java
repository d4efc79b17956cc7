/*
 * Checks two causes of incoming calls not showing: a third-party app replacing the default phone
 * app, and do-not-disturb being on. Each cause found saves its fault and advice and adds its
 * repair item on its own, so one run can report both. updateResult(0) ends every run except on
 * Wi-Fi-only tablets.
 */
package com.huawei.detectrepair.detectionengine.detections.function.contact;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.detections.function.CommonDetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;

public class IncomingNotShowDetection extends AbstractDetection {
    private static final String TAG = "IncomingNotShowDetection";

    // 已开启免打扰
    private static final String CONTACT_IS_OPEN_NOT_DISTURB_FAULT = "849004001";
    private static final String CONTACT_IS_OPEN_NOT_DISTURB_ADV = "549004001";
    private static final String REPAIR_SETTING_NOT_DISTURB = "REPAIR_SETTING_NOT_DISTURB";


    // 使用第三方电话应用，默认电话应用被替换
    private static final String CONTACT_IS_USE_THIRD_CONTACT_FAULT = "849004004";
    private static final String CONTACT_IS_USE_THIRD_CONTACT_ADV = "549004004";
    private static final String REPAIR_SETTING_DEFAULT_APPS_PHONE = "REPAIR_SETTING_DEFAULT_APPS_PHONE";

    /**
     * 构造方法
     *
     * @param context Context
     * @param flag flag
     */
    public IncomingNotShowDetection(Context context, int flag) {
        super(context, flag);
        this.mModule = "INCOMING_NOT_SHOWING";
        mDetectFlag = flag;
    }

    @Override
    public void startDetection() {
        // 无SIM卡平板不检测
        if (DetectUtil.isWifiOnlyTablet(mContext)) {
            // Wi-Fi-only tablets end with -1 instead of 0, and neither condition is checked.
            updateResult(-1);
            return;
        }
        // 查询第三方电话应用是否替换了默认电话应用
        if (CommonDetectUtil.isUseThirdAppContact(mContext)) {
            // 上报故障和修复项
            saveFaultAndAdvice(CONTACT_IS_USE_THIRD_CONTACT_FAULT, CONTACT_IS_USE_THIRD_CONTACT_ADV, 3);
            // Links the REPAIR_SETTING_DEFAULT_APPS_PHONE repair item to the same fault ID saved
            // just above.
            addFaultRepairResult(CONTACT_IS_USE_THIRD_CONTACT_FAULT, REPAIR_SETTING_DEFAULT_APPS_PHONE, 3);
        }

        // 查询是否开启了免打扰
        if (CommonDetectUtil.isOpenNotDisturb(mContext)) {
            // 上报故障和修复项
            saveFaultAndAdvice(CONTACT_IS_OPEN_NOT_DISTURB_FAULT, CONTACT_IS_OPEN_NOT_DISTURB_ADV, 3);
            // Uses the same CommonDetectUtil.isOpenNotDisturb check as IncomingNoSoundDetection,
            // with the same fault, advice and repair IDs.
            addFaultRepairResult(CONTACT_IS_OPEN_NOT_DISTURB_FAULT, REPAIR_SETTING_NOT_DISTURB, 3);
        }
        updateResult(0);
    }
}
