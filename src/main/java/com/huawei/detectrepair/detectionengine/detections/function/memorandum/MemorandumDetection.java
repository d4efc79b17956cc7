/*
 * Checks three preconditions for the memorandum feature and records a fault/advice code pair for
 * each one that fails: neither of the two note packages is installed, no HW account is signed in,
 * or cloud backup reports a fault while an account is signed in. Each check runs whatever the
 * others found. Because the backup check needs a signed-in account, one run records at most two
 * pairs.
 */
package com.huawei.detectrepair.detectionengine.detections.function.memorandum;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.utils.SysStatusUtil;
import com.huawei.detectrepair.detectionengine.utils.ThirdPartyUtil;

/**
 * Detection use for memorandum.
 */
public class MemorandumDetection extends AbstractDetection {
    private static final String TAG = "MemorandumDetection";

    private static final String MEMORANDUM_PACKAGE_NAME = "com.example.android.notepad";
    private static final String MEMORANDUM_PACKAGE_NAME_N = "com.huawei.notepad";
    private static final String MEMORANDUM_OPEN_HW_BACKUP_FAULT = "849005005";
    private static final String MEMORANDUM_OPEN_HW_BACKUP_ADVICE = "549005005";
    private static final String MEMORANDUM_OPEN_LOGIN_HW_ACCOUNT_FAULT = "849005003";
    private static final String MEMORANDUM_OPEN_LOGIN_HW_ACCOUNT_ADVICE = "549005003";
    private static final String MEMORANDUM_UNINSTALL_FAULT = "849005001";
    private static final String MEMORANDUM_UNINSTALL_ADVICE = "549005001";

    /**
     *  MemorandumDetection main.
     *
     * @param context context
     * @param flag    flag
     */
    public MemorandumDetection(Context context, int flag) {
        super(context, flag);
        mModule = "MemorandumDetection";
        mDetectFlag = flag;
    }

    @Override
    public void startDetection() {
        // detect memorandum installed
        boolean isMemorandumExist =
            ThirdPartyUtil.isPkgInstalled(mContext, MEMORANDUM_PACKAGE_NAME)
                || ThirdPartyUtil.isPkgInstalled(mContext, MEMORANDUM_PACKAGE_NAME_N);
        // Finding either package name counts as installed.
        if (!isMemorandumExist) {
            saveFaultAndAdvice(MEMORANDUM_UNINSTALL_FAULT, MEMORANDUM_UNINSTALL_ADVICE, 3);
        }

        // detect Login HWAccount
        boolean isLoginHWAccount = SysStatusUtil.isLoginHwAccount(mContext);
        if (!isLoginHWAccount) {
            // the prompts of faults and advice
            saveFaultAndAdvice(MEMORANDUM_OPEN_LOGIN_HW_ACCOUNT_FAULT, MEMORANDUM_OPEN_LOGIN_HW_ACCOUNT_ADVICE, 3);
        }

        // detect HW cloud backup sync
        if (isLoginHWAccount && SysStatusUtil.isCloudBackupFault(mContext)) {
            // the prompts of faults and advice
            saveFaultAndAdvice(MEMORANDUM_OPEN_HW_BACKUP_FAULT, MEMORANDUM_OPEN_HW_BACKUP_ADVICE, 3);
        }
        // Runs on every path, whether or not any fault was saved above.
        updateResult(0);
    }
}
