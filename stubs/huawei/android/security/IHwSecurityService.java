package huawei.android.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor framework's binder interface of its security service, which hands out the
 * binders of its plug-ins. Only a device registers that service, so asInterface finds a local
 * implementation (one that a test registers) or none.
 */
public interface IHwSecurityService extends IInterface {
    String DESCRIPTOR = "huawei.android.security.IHwSecurityService";

    IBinder querySecurityInterface(int pluginId) throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends Binder implements IHwSecurityService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHwSecurityService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder with no local interface gives null here, whereas an AIDL-generated Stub
            // would wrap it in a Proxy.
            return local instanceof IHwSecurityService ? (IHwSecurityService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
