package com.huawei.remoterepair.repairutil;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

/**
 * Contact Repair Util.
 */
public class ContactRepairUtil {
    private static final String HW_RO_PACKAGENAME_CONTACTS = "ro.packagename.contacts";

    private static final String ACTIVITY_CONTACTS_RECYCLE =
            "com.android.contacts.hap.activities.ContactsRecycleActivity";

    private static final String ACTIVITY_CONTACTS_RECYCLE_9X =
            "com.android.contacts.hap.activities.ContactsRecycleBinActivity";

    private static final String ACTIVITY_EXTRA_CONTACTS_PREFERENCE =
            "com.android.contacts.preference.ExtraContactsPreferenceActivity";

    /**
     * Default String value used. Initial or not obtained.
     */
    public static final String EMPTY_STRING = "";

    /**
     * Default package name of the contacts app.
     */
    public static final String DEFAULT_CONTACT_PACKAGE = "com.android.contacts";

    private ContactRepairUtil() {

    }

    /**
     * get the Contact package name dynamically
     *
     * @return String
     */
    public static final String getContactPkgName() {
        // The system property can override the contacts package; without it the stock package name
        // is returned.
        return SystemPropertiesEx.get(HW_RO_PACKAGENAME_CONTACTS, DEFAULT_CONTACT_PACKAGE);
    }

    /**
     * get the component for recently deleted contacts item
     *
     * @return String
     */
    public static final String getContactsRecycleActivity() {
        // EMUI 9.x uses a different recycle-bin activity class. Only the class name is returned;
        // the package comes from getContactPkgName.
        if (CommonUtils.isEmuiNinex()) {
            return ACTIVITY_CONTACTS_RECYCLE_9X;
        } else {
            return ACTIVITY_CONTACTS_RECYCLE;
        }
    }

    /**
     * get the component for extra contacts preference item
     *
     * @return String
     */
    public static final String getExtraContactsPreferenceActivity() {
        return ACTIVITY_EXTRA_CONTACTS_PREFERENCE;
    }
}
