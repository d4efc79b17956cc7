package android.app.mtm;

import android.app.mtm.iaware.HwAppStartupSetting;
import android.app.mtm.iaware.HwAppStartupSettingFilter;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the vendor framework's binder interface of the multi-task (iAware) service
 * ("multi_task"). Only a device registers that service, so asInterface finds a local
 * implementation (one that a test registers) or none.
 */
public interface IMultiTaskManagerService extends IInterface {
    String DESCRIPTOR = "android.app.mtm.IMultiTaskManagerService";

    List<HwAppStartupSetting> retrieveAppStartupSettings(List<String> packageNames,
        HwAppStartupSettingFilter filter) throws RemoteException;

    boolean updateAppStartupSettings(List<HwAppStartupSetting> settings, boolean isClearFirst)
        throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends android.os.Binder implements IMultiTaskManagerService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service in this process, or null when the binder holds none.
         */
        public static IMultiTaskManagerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMultiTaskManagerService ? (IMultiTaskManagerService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
