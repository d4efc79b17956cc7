package com.huawei.detectrepair.detectionengine.detections.function.autodialing;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;

/**
 * This class is used to detect auto dial function in phone contacts.
 *
 */
public class AutoDialingDetection extends AbstractDetection {
    private static final String TAG = "AutoDialingDetection";
    private static final String AUTO_DIALING_ADV = "549004003";
    private static final String AUTO_DIALING_FAULT = "849004003";
    private static final String REPAIR_CONTACTS_SPEED_DIAL = "REPAIR_MANUAL_CONTACTS_SPEED_DIAL";
    private static final String SPEED_DIAL_URI = "content://com.huawei.contacts.app/speed_dial";
    private static final String SPEED_DIAL_URI_EMUI8X = "content://com.android.contacts.app/speed_dial";

    public AutoDialingDetection(Context context, int flag) {
        super(context, flag);
        mModule = "AUTO_DIALING";
    }

    @Override
    public void startDetection() {
        // The check runs only when the detect flag equals 1. Any other flag returns without
        // updating a result.
        if (mDetectFlag != 1) {
            return;
        }
        if (CommonUtils.isEmuiNinex()) {
            // The speed dial check is skipped on EMUI 9.x.
            updateResult(0);
            return;
        }
        // A non-empty speed dial table is saved as a fault with advice and a manual repair item.
        // The result passed to updateResult is still 0 on every path.
        if (isSpeedDialTableEmpty()) {
            updateResult(0);
            return;
        } else {
            saveFaultAndAdvice(AUTO_DIALING_FAULT, AUTO_DIALING_ADV, 3);
            addFaultRepairResult(AUTO_DIALING_FAULT, REPAIR_CONTACTS_SPEED_DIAL,
                3);
            updateResult(0);
        }
    }

    /**
     * check whether the contacts speed dial table has any rows.
     *
     * @return true if the speed dial table is empty, cannot be read or the query fails,
     *         false if it has rows or the provider is not available
     */
    public boolean isSpeedDialTableEmpty() {
        int count = 0;
        // This starts false, so the early return for an unavailable provider reports the table as
        // not empty.
        boolean isNull = false;
        ContentResolver contentResolver = null;
        Cursor cursor = null;
        Uri uri = Uri.parse(SPEED_DIAL_URI);
        // On EMUI 8.x the table is read through the com.android.contacts authority instead.
        if (CommonUtils.isEmui8x()) {
            uri = Uri.parse(SPEED_DIAL_URI_EMUI8X);
        }

        try {
            if (!ProviderUtil.isUriValid(mContext, uri)) {
                // the speed dial provider is not available
                return isNull;
            }
            contentResolver = mContext.getContentResolver();
            cursor = contentResolver.query(uri, null, null, null, null);
            // A null cursor leaves count at 0, so the table counts as empty.
            if (cursor != null) {
                count = cursor.getCount();
            }

            if (count <= 0) {
                isNull = true;
            }
        } catch (SQLException exp) {
            Log.e(TAG, "query table happened exception");
            isNull = true;
        } finally {
            // The cursor is closed on every path, including after a caught exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return isNull;
    }
}
