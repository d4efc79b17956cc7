package com.huawei.hwdetectrepair;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callback of the light calibration; its registration is deprecated and refused.
 */
public interface ILightCalibrationResultCallBack extends IInterface {

    /**
     * Local binder a caller hands to the privileged service.
     */
    abstract class Stub extends Binder implements ILightCalibrationResultCallBack {
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.ILightCalibrationResultCallBack";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it finds this
            // callback.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The callback behind a binder, or null when it is none.
         *
         * @param binder the binder
         * @return the callback
         */
        public static ILightCalibrationResultCallBack asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only a binder in this process answers here; a proxy from another process gives null
            // and is not wrapped.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILightCalibrationResultCallBack ? (ILightCalibrationResultCallBack) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder.
            return this;
        }
    }
}
