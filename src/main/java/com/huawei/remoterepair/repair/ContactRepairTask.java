/*
 * Handles only type 94. On EMUI 8.x or 9.x it replaces the associated items with the contacts
 * package and returns the result of AllowNotificationTask run on that data; on other EMUI versions
 * it returns unsupported JSON with 199207000. For any other type, mRepairResult is returned
 * unchanged, which is null on a fresh instance.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.ContactRepairUtil;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.ArrayList;

/**
 * Contact repair task
 *
 */
public class ContactRepairTask extends RepairTask {
    private static final String TAG = ContactRepairTask.class.getSimpleName();
    private static final int DEFAULT_LIST_SIZE = 64;
    private String mRepairResult;
    /**
     * Holds the same object passed to super, declared again here so this class reads it through
     * its own field.
     */
    private RemoteRepairData mData;

    /**
     * Constructor
     * @param context Context
     * @param data RemoteRepairData
     */
    public ContactRepairTask(Context context, RemoteRepairData data) {
        super(context, data);
        this.mData = data;
        mPreProcessor = new SuperSavePreProcessor(mData, context);
    }

    @Override
    protected String performRepairTaskResult() {
        if (mData.getType() == 94) {
            if (!CommonUtils.isEmui8x() && !CommonUtils.isEmuiNinex()) {
                writeFailOrUnSupportResult();
            } else {
                mRepairResult = changeContactNotificationSwitch();
            }
        }
        return mRepairResult;
    }

    private String changeContactNotificationSwitch() {
        ArrayList<String> associatedItems = new ArrayList<>(DEFAULT_LIST_SIZE);
        associatedItems.add(ContactRepairUtil.getContactPkgName());
        // This overwrites the associated items on the shared data object, so the delegate task
        // sees only the contacts package.
        mData.setAssociatedItems(associatedItems);
        AllowNotificationTask allowNotificationTask = new AllowNotificationTask(mContext, mData);
        // The delegate builds its own preprocessor and returns its own result format, which is
        // passed through unchanged.
        mRepairResult = allowNotificationTask.performRepair();
        return mRepairResult;
    }

    private void writeFailOrUnSupportResult() {
        mRepairResult = RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
            "199207000");
    }
}
