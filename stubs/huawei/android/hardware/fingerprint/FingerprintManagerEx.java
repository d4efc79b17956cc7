package huawei.android.hardware.fingerprint;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.util.Log;

/**
 * Stand-in for the vendor framework's fingerprint extras. Whether the main sensor is there is the
 * framework's FingerprintManager answer. The vendor's in-screen sensor, second sensor and its
 * brightness mode exist only on such a device: none is there (false, null) and the mode is not set.
 */
public class FingerprintManagerEx {
    private static final String TAG = "FingerprintManagerEx";

    private static final int DEFAULT_DEVICE = 0;

    private final Context mContext;

    public FingerprintManagerEx(Context context) {
        mContext = context;
    }

    public static boolean hasFingerprintInScreen() {
        return false;
    }

    public static Rect getFingerprintRect() {
        return null;
    }

    public static boolean isSupportDualFingerprint() {
        return false;
    }

    /**
     * Only the default sensor is known to the framework.
     */
    public boolean isHardwareDetected(int device) {
        if (device != DEFAULT_DEVICE || mContext == null) {
            return false;
        }
        FingerprintManager manager = mContext.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected();
    }

    public void setFpHbmMode(int mode) {
        Log.w(TAG, "setFpHbmMode not available");
    }
}
