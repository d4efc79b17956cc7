/*
 * Binds a PhoneStateListener to a given subscription by writing its hidden field through
 * reflection, and reads that value back from any listener. The field is mSubId from API 21 on and
 * mSubscription before, resolved once into a static Field. If it cannot be found, both the
 * constructor and getSubscription throw UnsupportedOperationException.
 */
package com.huawei.detectrepair.detectionengine.detections.function.sim;

import android.os.Build;
import android.telephony.PhoneStateListener;

import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;

import java.lang.reflect.Field;

public class PhoneStateListenerWrapper extends PhoneStateListener {
    private static final String FIELD_SUB_ID = "mSubId";

    private static final String FIELD_SUB_SCRIPTION = "mSubscription";

    /**
     * Looked up once at class load; null means the field is absent, and every later use throws.
     */
    private static final Field FIELD_SUBSCRIPTION
        = CompatUtils.getDeclaredField(PhoneStateListener.class, Build.VERSION.SDK_INT >=
        Build.VERSION_CODES.LOLLIPOP ? FIELD_SUB_ID : FIELD_SUB_SCRIPTION)
        .orElse(null);

    public PhoneStateListenerWrapper(int subscription) {
        if (FIELD_SUBSCRIPTION == null) {
            throw new UnsupportedOperationException();
        }
        if (!FIELD_SUBSCRIPTION.isAccessible()) {
            FIELD_SUBSCRIPTION.setAccessible(true);
        }
        // On API 21 exactly the field holds a long, so the int is widened before it is stored; on
        // other levels it is stored as an int.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            CompatUtils.setFieldValue(this, FIELD_SUBSCRIPTION, (long) subscription);
        } else {
            CompatUtils.setFieldValue(this, FIELD_SUBSCRIPTION, subscription);
        }
    }

    public static int getSubscription(PhoneStateListener listener) {
        if (FIELD_SUBSCRIPTION == null) {
            throw new UnsupportedOperationException();
        }
        if (!FIELD_SUBSCRIPTION.isAccessible()) {
            FIELD_SUBSCRIPTION.setAccessible(true);
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 the value is read back as a long and narrowed to an int, matching how the
            // constructor wrote it.
            return (int) CompatUtils.objectToLong(CompatUtils.getFieldValue(listener, FIELD_SUBSCRIPTION).orElse(null));
        } else {
            return CompatUtils.objectToInt(CompatUtils.getFieldValue(listener, FIELD_SUBSCRIPTION).orElse(null));
        }
    }
}
