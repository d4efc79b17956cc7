/*
 * Configures a manual repair targeting the contacts package name supplied by ContactRepairUtil.
 */
package com.huawei.remoterepair.repair.manual;

import com.huawei.remoterepair.repairutil.ContactRepairUtil;

/**
 * 跳转到联系人重装修复
 *
 *
 */
public class ContactsManualRepair extends SimpleManualRepair {
    public ContactsManualRepair() {
        setPackageName(ContactRepairUtil.getContactPkgName());
    }
}
