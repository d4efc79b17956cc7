/*
 * Reports a SIM contact-save fault when the phone book of an inserted SIM has no room left, and
 * names the affected slots. startDetection runs only for flag value 1 and only when
 * isSupportSimContacts allows it. It then calls detectSimContacts for slot 0, or for slots 0 and
 * 1, depending on the SIM count. Each full slot appends its one-based number and a slash to a
 * shared StringBuilder. The trailing slash is cut, the joined text goes into the fault extra, and
 * updateResult(0) follows on every path past the flag check.
 */
package com.huawei.detectrepair.detectionengine.detections.function.contact;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.telephony.IIccPhoneBookManagerEx;
import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SimCardUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactSaveErrorDetection extends AbstractDetection {
    /**
     * 保存本地联系人检测出来的故障ID.
     */
    private static final String FAULT_ID_CONTACT_SAVE_ERROR = "849001027";
    /**
     * 保存本地联系人检测出来的故障ID对应的建议ID.
     */
    private static final String ADVICE_ID_CONTACT_SAVE_ERROR = "549001027";

    private static final String TAG = "ContactSaveErrorDetection";
    /**
     * 单卡个数.
     */
    private static final int SIM_COUNT_ONE = 1;

    /**
     * 双卡个数.
     */
    private static final int SIM_COUNT_TWO = 2;

    /**
     * 默认StringBuilder容量.
     */
    private static final int DEFAULT_STRING_BUILDER_CAPACITY = 4;

    private static final String SIM_CONTACTS = "ro.config.sim_contacts_enabled";

    private static final int MIN_RECORD_SIZES_LENGTH = 3;

    private static final int INIT_CAPACITY = 1;

    /**
     * ContactSaveErrorDetection.
     *
     * @param context Context
     * @param flag flag
     */
    public ContactSaveErrorDetection(Context context, int flag) {
        super(context, flag);
        mModule = "CONTACT_SAVE_ERROR";
    }

    @Override
    public void startDetection() {
        // 仅在远程检测时执行
        if (mDetectFlag != 1) {
            Log.i(TAG, "current detection is not remote detection");
            return;
        }
        if (!isSupportSimContacts()) {
            Log.i(TAG, "not support sim contacts");
            updateResult(0);
            return;
        }
        // Any count other than one or two, including zero, checks no slot, so no fault can be
        // reported.
        int simCardNum = SimCardUtils.getSimCount(mContext);
        StringBuilder builder = new StringBuilder(DEFAULT_STRING_BUILDER_CAPACITY);
        if (simCardNum == SIM_COUNT_ONE) {
            detectSimContacts(0, builder);
        } else if (simCardNum == SIM_COUNT_TWO) {
            detectSimContacts(0, builder);
            detectSimContacts(1, builder);
        } else {
            Log.w(TAG, "sim count is not normal");
        }
        String errorSimCards = builder.toString();
        if (!TextUtils.isEmpty(errorSimCards)) {
            // A non-empty builder always ends in "/", so this drops it: slots 0 and 1 both full
            // give "1/2/" and then "1/2".
            errorSimCards = errorSimCards.substring(0, errorSimCards.length() - 1);
            saveFaultAndAdvice(FAULT_ID_CONTACT_SAVE_ERROR, ADVICE_ID_CONTACT_SAVE_ERROR, 3);
            List<String> errorSimSlotList = new ArrayList<>(INIT_CAPACITY);
            errorSimSlotList.add(errorSimCards);
            addFaultDescExtra(FAULT_ID_CONTACT_SAVE_ERROR, errorSimSlotList, 3);
        }
        updateResult(0);
    }

    /**
     * 获取检测结果
     *
     * @return 始终返回true
     */
    public boolean getDetectResult() {
        return true;
    }

    /**
     * Appends slotId + 1 and "/" only when the slot's SIM is inserted, getRecordsSize returns at
     * least three entries, and index 1 (logged as the remaining contact count) equals 0. A missing
     * SIM, a null or short array, or a RemoteException appends nothing.
     */
    private void detectSimContacts(int slotId, StringBuilder builder) {
        if (!SimCardUtils.isSimInsert(slotId, mContext)) {
            Log.i(TAG, "not insert sim :" + slotId);
            return;
        }
        try {
            int subId = SimCardUtils.getSubIdUsingSlotIndex(slotId);
            int[] recordSizes = IIccPhoneBookManagerEx.getDefault().getRecordsSize(subId);
            Log.i(TAG, "detectSimContacts subId:" + subId);
            if (recordSizes != null && recordSizes.length >= MIN_RECORD_SIZES_LENGTH) {
                Log.i(TAG, "detectSimContacts contact remaining count:" + recordSizes[1]);
                if (recordSizes[1] == 0) {
                    builder.append(slotId + 1).append("/");
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "detectSimContacts remote exception");
        }
    }

    /**
     * True when Utils.isChinaVersion is false, when the system property is set true (it defaults
     * to false if absent), or when CompareVersionUtil.isLowerVersion("9.1.1") returns true.
     */
    private static boolean isSupportSimContacts() {
        boolean isContactsEnable = SystemPropertiesEx.getBoolean(SIM_CONTACTS, false);
        return !Utils.isChinaVersion() || isContactsEnable || CompareVersionUtil.isLowerVersion("9.1.1");
    }
}
