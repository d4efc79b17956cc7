package huawei.android.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor framework's binder interface of the security service's diagnosis plug-in,
 * which checks the integrity of a system partition. asInterface finds a local implementation or
 * none.
 */
public interface IHwSecurityDiagnosePlugin extends IInterface {
    String DESCRIPTOR = "huawei.android.security.IHwSecurityDiagnosePlugin";

    boolean componentValid(String componentName) throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends Binder implements IHwSecurityDiagnosePlugin {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHwSecurityDiagnosePlugin asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A remote binder gives null here, while a generated AIDL stub returns a proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHwSecurityDiagnosePlugin ? (IHwSecurityDiagnosePlugin) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
