/*
 * Reads and writes a subscription id kept in a hidden field of the platform PhoneStateListener, by
 * reflection. A static block picks the field once, when the class loads: mSubId from Lollipop on,
 * and mSubscription on earlier levels. The constructor hands the id to the parent and then writes
 * it into that field. getSubscription reads it back from any listener. Both paths store or read
 * the value as a long on Lollipop exactly and as an int on other levels. Both throw
 * UnsupportedOperationException when the field was not found.
 */
package com.huawei.detectrepair.detectionengine.listener;

import android.os.Build;
import android.os.Looper;
import android.telephony.PhoneStateListener;

import com.huawei.android.telephony.PhoneStateListenerEx;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;

import java.lang.reflect.Field;

/**
 * Class is used to get PhoneStateInformation
 *
 */
public class PhoneStateListenerWrapper extends PhoneStateListenerEx
{
    /**
     * java reflect feild: mSubId
     */
    private static final String PHONE_STATE_LISTENER_FIELD1 = "mSubId";

    /**
     * java reflect feild: mSubscription
     */
    private static final String PHONE_STATE_LISTENER_FIELD2 = "mSubscription";

    /**
     * Shared by the constructor and getSubscription; it stays null when the lookup finds no field,
     * and both treat that as unsupported.
     */
    private static Field sFieldSubscription;

    static
    {
        String reflectFiledName = PHONE_STATE_LISTENER_FIELD2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            reflectFiledName = PHONE_STATE_LISTENER_FIELD1;
        }

        sFieldSubscription = CompatUtils.getDeclaredField(PhoneStateListener.class, reflectFiledName)
            .orElse(null);
    }

    /**
     * constructor
     * 
     * @param subId PhoneState SubId
     * @param looper base container for a message queue that executes messages for a thread
     */
    public PhoneStateListenerWrapper(int subId, Looper looper)
    {
        super(subId, looper);

        if (null == sFieldSubscription)
        {
            throw new UnsupportedOperationException();
        }

        if (!sFieldSubscription.isAccessible())
        {
            sFieldSubscription.setAccessible(true);
        }

        // On Lollipop the id is boxed as a long, so an argument of 3 is stored as 3L;
        // getSubscription reads it back the same way, so the two branches must change together.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
        {
            CompatUtils.setFieldValue(this, sFieldSubscription, (long)subId);
        }
        else
        {
            CompatUtils.setFieldValue(this, sFieldSubscription, subId);
        }
    }

    /**
     * Get subscription from PhoneStateListener instance.
     *
     * @param listener PhoneStateListener instance
     * @return subscription id
     */
    public static int getSubscription(PhoneStateListener listener)
    {
        if (null == sFieldSubscription)
        {
            throw new UnsupportedOperationException();
        }

        if (!sFieldSubscription.isAccessible())
        {
            sFieldSubscription.setAccessible(true);
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
        {
            // The long read on Lollipop is narrowed with intValue, which keeps only its low 32
            // bits.
            return Long.valueOf(CompatUtils.objectToLong(CompatUtils.getFieldValue(listener, sFieldSubscription)
                .orElse(null))).intValue();
        }
        else
        {
            return Integer.valueOf(
                CompatUtils.objectToInt(CompatUtils.getFieldValue(listener, sFieldSubscription).orElse(null)));
        }
    }
}
