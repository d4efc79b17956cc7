/*
 * Keeps the contacts package set by the parent constructor and adds the recycle activity name from
 * ContactRepairUtil.
 */
package com.huawei.remoterepair.repair.manual;

import com.huawei.remoterepair.repairutil.ContactRepairUtil;

/**
 * 跳转到联系人回收站界面
 *
 *
 */
public class ContactsRecycleManualRepair extends ContactsManualRepair {
    public ContactsRecycleManualRepair() {
        setActivityName(ContactRepairUtil.getContactsRecycleActivity());
    }
}
