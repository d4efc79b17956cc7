/*
 * Reports a contact-display fault when isLoginHwAccount returns false and the contacts recycle
 * table holds at least one record matching SELECTION. Because of the &&, isDeleteByHwAccount
 * queries only when no account is logged in, and updateResult(0) runs in either case.
 */
package com.huawei.detectrepair.detectionengine.detections.function.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.utils.SysStatusUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;

public class ContactShowDetection extends AbstractDetection {
    private static final String TAG = "ContactShowDetection";
    private static final String FAULT_ID_CONTACT_SHOW_ERROR = "849001026";

    /**
     * 联系人显示异常的建议ID
     */
    private static final String ADVICES_ID_CONTACT_SHOW_ERROR = "549001026";

    /**
     * 删除来源包名字段
     */
    private static final String DELETE_PACKAGE_FIELD = "delete_package";

    /**
     * 联系人查询条件
     */
    private static final String SELECTION = "action=13 AND "
        + DELETE_PACKAGE_FIELD + " in (\"com.huawei.hidisk\", \"com.huawei.contacts.sync\")";

    private static final String RECYCLE = "recycle";

    /**
     * 构造方法
     *
     * @param context   Context
     * @param flag flag
     */
    public ContactShowDetection(Context context, int flag) {
        super(context, flag);
        mModule = "CONTACT_SHOW_ERROR";
    }

    @Override
    public void startDetection() {
        if (!SysStatusUtil.isLoginHwAccount(mContext) && isDeleteByHwAccount()) {
            saveFaultAndAdvice(FAULT_ID_CONTACT_SHOW_ERROR, ADVICES_ID_CONTACT_SHOW_ERROR, 3);
        }
        updateResult(0);
    }

    /**
     * 判断回收站中是否有通过华为账号删除的
     *
     * @return true:是通过华为账号删除的；false：不是通过华为账号删除的
     */
    public boolean isDeleteByHwAccount() {
        // Declared outside the try so the finally block can close it on every path, including the
        // early return of true.
        Cursor cursorDeleteApk = null;
        try {
            // Queries the recycle path under the contacts authority for delete_package, keeping
            // rows with action 13 whose delete_package is one of the two listed package names.
            cursorDeleteApk = mContext.getContentResolver().query(Uri.withAppendedPath(
                    ContactsContract. AUTHORITY_URI, RECYCLE),
                    new String[] {DELETE_PACKAGE_FIELD}, SELECTION, null, "");
            // One matching row is enough; a null cursor or an empty result falls through to false.
            if (cursorDeleteApk != null && cursorDeleteApk.moveToNext()) {
                return true;
            }
        } catch (IllegalArgumentException exception) {
            // An IllegalArgumentException or NullPointerException from the query is logged and
            // treated as no record, so the method returns false.
            Log.d(TAG, "IllegalArgumentException");
        } catch (NullPointerException e) {
            Log.d(TAG, "no HwAccount delete record");
        } finally {
            if (cursorDeleteApk != null) {
                cursorDeleteApk.close();
            }
        }
        return false;
    }
}
