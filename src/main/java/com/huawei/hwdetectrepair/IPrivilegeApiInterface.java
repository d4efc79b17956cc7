/*
 * Defines the privileged service's binder API and a Stub that carries every call between processes
 * by reflection instead of one hand-written case per method. Both sides rank the interface's
 * declared methods by toGenericString, which depends only on the signatures, so caller and service
 * agree on each method's slot without a table. asInterface returns the same-process implementation
 * when the binder holds one, else a dynamic proxy that writes the token and arguments, transacts
 * and reads an exception or a value. onTransact on the service side reads the arguments in
 * parameter order, invokes the method on itself and writes the result back. valueOf serves both
 * directions, turning a received binder into an interface through that type's own
 * Stub.asInterface.
 */
package com.huawei.hwdetectrepair;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IHiview;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.UserHandle;

import com.huawei.hwdetectrepair.IAppOpsManager;
import com.huawei.hwdetectrepair.IAudioManager;
import com.huawei.hwdetectrepair.IBtDiscoverCallback;
import com.huawei.hwdetectrepair.ICalibrationManager;
import com.huawei.hwdetectrepair.IHwNetworkPolicyManager;
import com.huawei.hwdetectrepair.IHwTelephonyManager;
import com.huawei.hwdetectrepair.IMmiTestManager;
import com.huawei.hwdetectrepair.INetworkPolicyManager;
import com.huawei.hwdetectrepair.INotificationManager;
import com.huawei.hwdetectrepair.IPackageManager;
import com.huawei.hwdetectrepair.ISystemProperties;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Binder interface of the privileged service: every call checks the caller's signature first.
 */
public interface IPrivilegeApiInterface extends IInterface {
    /**
     * Every method's transaction code comes from its rank among the sorted signatures, so adding,
     * removing or changing any method shifts the codes of those ranked after it; caller and
     * service must be built from the same interface.
     */
    boolean remoteControlPairing() throws RemoteException;

    /**
     * A List argument goes out through writeValue as a list, each element written as its own
     * value, and readValue returns it as an ArrayList.
     */
    void requestAppCleanWithCallback(java.util.List<String> pkgNames) throws RemoteException;

    long getNetworkTrafficStats(String packageName) throws RemoteException;

    boolean hasBackgroundDataAccess(String packageName) throws RemoteException;

    /**
     * IHiview comes back through valueOf, which looks up android.os.IHiview$Stub; without that
     * nested class and its static asInterface the caller receives null.
     */
    IHiview getHiView() throws RemoteException;

    INotificationManager getNotificationManager() throws RemoteException;

    IHwNetworkPolicyManager getHwNetworkPolicyManager() throws RemoteException;

    INetworkPolicyManager getNetworkPolicyManager() throws RemoteException;

    IHwTelephonyManager getHwTelephonyManager() throws RemoteException;

    IPackageManager getPackageManager() throws RemoteException;

    ISystemProperties getSystemProperties() throws RemoteException;

    boolean isAutomaticStartManager(String pkgName) throws RemoteException;

    boolean isFileExists(String path) throws RemoteException;

    boolean canRead(String path) throws RemoteException;

    boolean canWrite(String path) throws RemoteException;

    boolean isFile(String path) throws RemoteException;

    boolean isDirectory(String path) throws RemoteException;

    boolean createNewFile(String filePath) throws RemoteException;

    long getFileLength(String filePath) throws RemoteException;

    boolean makeDirs(String filePath) throws RemoteException;

    String readFromFile(String pathName) throws RemoteException;

    List<String> readBigFile(String filePath) throws RemoteException;

    boolean writeToFile(String pathName, String strIntoFile) throws RemoteException;

    boolean deleteDirOrFile(String path) throws RemoteException;

    String[] getFileList(String path) throws RemoteException;

    void moveLogfileToCaptLogs(String path) throws RemoteException;

    boolean injectKeyEvent(int keycode, int keyaction) throws RemoteException;

    boolean dumpDubaiDatabase(boolean keepFile) throws RemoteException;

    void sendBroadcast(Intent intent) throws RemoteException;

    void sendBroadcastAsUser(Intent intent, UserHandle user) throws RemoteException;

    List<String> unZipFolder(String zipFileString, String outPathString) throws RemoteException;

    String unZipGzFile(String target) throws RemoteException;

    void addAttachmentsIntoZip(String zipFilePath, String srcPath, String[] addDateFiles, boolean addSystem, boolean isAddSystemLog) throws RemoteException;

    void setSystemProperty(String key, String value) throws RemoteException;

    boolean setWifiEnabled(boolean enabled) throws RemoteException;

    boolean setBluetoothEnabled(boolean enabled) throws RemoteException;

    boolean isDualClocksSupported() throws RemoteException;

    int setLightBrightness(int type, int level) throws RemoteException;

    String getDisplayInfo(int type) throws RemoteException;

    String getBatteryInfo(int type, String path) throws RemoteException;

    int writeDisplayOemInfo() throws RemoteException;

    void onClearAllNotifications(int is) throws RemoteException;

    boolean isSupportDisplayFeature(int featureMask) throws RemoteException;

    String getPrivilegeAppPath() throws RemoteException;

    void registerNatReceiver() throws RemoteException;

    void unRegisterNatReceiver() throws RemoteException;

    boolean isContactsDeleted() throws RemoteException;

    void initDiscovery(IBtDiscoverCallback callback) throws RemoteException;

    void startBtDiscovery() throws RemoteException;

    void unRegisterBtReceiver() throws RemoteException;

    boolean updateAppStartupSettings(List<String> pkgNames, int operation, boolean enable) throws RemoteException;

    List<String> retrieveAppStartupSettings() throws RemoteException;

    boolean isCopyFileSuccess(String src, String dest) throws RemoteException;

    String getDetectRepairAppDataDir() throws RemoteException;

    void setAudioParameters(String keyValuePairs) throws RemoteException;

    boolean isUseMultiUser() throws RemoteException;

    boolean isExitPrivacyUser() throws RemoteException;

    void copyFileToTempDir(String filePath) throws RemoteException;

    void startCaptureLog(String logPath) throws RemoteException;

    void startUploadLog(String dataPath) throws RemoteException;

    void proxyStartActivity(String param) throws RemoteException;

    void startUserInBackground(int userId) throws RemoteException;

    void switchUser(int userId) throws RemoteException;

    IBinder createDisplay(String name) throws RemoteException;

    void startActivity(Intent intent) throws RemoteException;

    IAudioManager getAudioManager() throws RemoteException;

    IAppOpsManager getAppOpsManager() throws RemoteException;

    boolean zipFiles(String[] addFilenames, String zipFilePath) throws RemoteException;

    void addLogsIntoZip(String zipFilePath, String srcPath, String[] addlog, String uniqueMark, boolean isAddSystemLog) throws RemoteException;

    IMmiTestManager getMmiTestManager() throws RemoteException;

    ICalibrationManager getCalibrationManager() throws RemoteException;

    boolean hasApi(String apiName, String apiVersion) throws RemoteException;

    void setDisplayMode(int displayMode) throws RemoteException;

    void startActivityToSubScreen(Intent intent, int subScreenId) throws RemoteException;

    boolean writeByteToFile(String dstFile, byte[] byteArray, boolean isClearFile) throws RemoteException;

    int getStreamMinVolume(int streamType) throws RemoteException;

    void stopWifiAp() throws RemoteException;

    String readFromFileWithCharset(String fileName, String charsetName) throws RemoteException;

    List<String> readHisiChipIdInfo() throws RemoteException;

    String readOemInfo(String cmd) throws RemoteException;

    boolean isUltrasoundLightSupport() throws RemoteException;

    /**
     * Local binder: a service returns a subclass of it, and a caller in the same process gets it back
     * through asInterface; a caller in another process gets a proxy that sends each call as a
     * transaction, whose code is FIRST_CALL_TRANSACTION plus the method's place in METHODS, with the
     * arguments and the answer as parcel values (binder interfaces as their binders).
     */
    abstract class Stub extends Binder implements IPrivilegeApiInterface {
        /**
         * The proxy writes it as the token and onTransact checks it with enforceInterface, so both
         * processes must carry the same string.
         */
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.IPrivilegeApiInterface";

        private static final String TAG = "IPrivilegeApiInterface";

        /** The interface's methods in one fixed order, the same on both sides. */
        private static final List<Method> METHODS = Arrays.stream(IPrivilegeApiInterface.class.getDeclaredMethods())
            .sorted(Comparator.comparing(Method::toGenericString)).collect(Collectors.toList());

        public Stub() {
            // Registers this object so a same-process asInterface gets it directly and skips the
            // proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface behind a binder: the local one, or a proxy for a binder of another process.
         *
         * @param binder the binder
         * @return the interface
         */
        public static IPrivilegeApiInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder created by a Stub in this process answers the query, so the call stays a
            // plain Java call with no parceling.
            if (local instanceof IPrivilegeApiInterface) {
                return (IPrivilegeApiInterface) local;
            }
            // Any other binder, such as one of another process, is wrapped in a
            // java.lang.reflect.Proxy implementing only this interface, and each call on it runs
            // the handler below.
            return (IPrivilegeApiInterface) Proxy.newProxyInstance(IPrivilegeApiInterface.class.getClassLoader(),
                new Class<?>[] {IPrivilegeApiInterface.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() != IPrivilegeApiInterface.class) {
                        // Methods not declared here, namely asBinder from IInterface and Object's
                        // equals, hashCode and toString, are not transacted: asBinder yields the
                        // remote binder and the rest run on the binder object itself.
                        return "asBinder".equals(method.getName()) ? binder : method.invoke(binder, args);
                    }
                    // Both parcels come from the pool and go back in the finally block, even when
                    // transact or readException throws.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        // Must be written first, since enforceInterface in onTransact reads the
                        // token before any argument.
                        data.writeInterfaceToken(DESCRIPTOR);
                        // The proxy passes null args for a method without parameters, so the loop
                        // then runs over an empty array.
                        for (Object arg : args == null ? new Object[0] : args) {
                            // An interface argument such as an IBtDiscoverCallback travels as its
                            // binder; other values go through writeValue, which throws for a type
                            // it cannot write.
                            data.writeValue(arg instanceof IInterface ? ((IInterface) arg).asBinder() : arg);
                        }
                        // Example: the method ranked third in METHODS is sent as
                        // FIRST_CALL_TRANSACTION + 2, and onTransact subtracts the same base to
                        // find it. Flags 0 is not FLAG_ONEWAY, so the call blocks until the reply
                        // arrives.
                        binder.transact(FIRST_CALL_TRANSACTION + METHODS.indexOf(method), data, reply, 0);
                        // Rethrows here an exception that came back in the reply; otherwise it
                        // consumes the no-exception header so readValue starts at the result.
                        reply.readException();
                        // A void method's reply holds the null that onTransact wrote, so the proxy
                        // returns null; a boxed Boolean, Integer or Long is unboxed by the Proxy
                        // for a primitive return type, and an interface return type is rebuilt
                        // from its binder by valueOf.
                        return valueOf(method.getReturnType(), reply.readValue(Stub.class.getClassLoader()));
                    } finally {
                        data.recycle();
                        reply.recycle();
                    }
                });
        }

        /** A parcel value as the type asks: a binder as its interface, through that interface's Stub. */
        private static Object valueOf(Class<?> type, Object value) {
            // Values that are not binders, or whose target type is not an interface, such as
            // createDisplay's IBinder result, pass through unchanged.
            if (!(value instanceof IBinder) || !IInterface.class.isAssignableFrom(type)) {
                return value;
            }
            try {
                // Finds the nested Stub by name, for example
                // com.huawei.hwdetectrepair.INotificationManager$Stub for INotificationManager,
                // and calls its static asInterface with the binder.
                return Class.forName(type.getName() + "$Stub").getMethod("asInterface", IBinder.class)
                    .invoke(null, value);
            } catch (ReflectiveOperationException e) {
                // A type without such a Stub, or whose asInterface throws, gives null after
                // logging instead of an exception to the caller.
                Log.e(TAG, "no stub for " + type.getName());
                return null;
            }
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Turns the code back into the METHODS index the proxy used.
            int index = code - FIRST_CALL_TRANSACTION;
            if (index < 0 || index >= METHODS.size()) {
                // Codes outside the range, including the system's own transactions such as
                // INTERFACE_TRANSACTION, go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException before any argument is read when the caller's token differs
            // from DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            Method method = METHODS.get(index);
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Arguments are read in parameter order, the order the proxy wrote them; an
                // interface parameter is passed through valueOf, which asks that type's
                // Stub.asInterface for it.
                args[i] = valueOf(types[i], data.readValue(Stub.class.getClassLoader()));
            }
            Object result;
            try {
                // Runs the service's subclass implementation on this object; invoke unboxes
                // Integer, Boolean and Long values for primitive parameters.
                result = method.invoke(this, args);
            } catch (IllegalAccessException e) {
                // Wrapped as unchecked because onTransact may only declare RemoteException.
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                // Unwraps the implementation's own exception so the binder layer sees the
                // RemoteException or RuntimeException itself rather than the reflective wrapper;
                // any other cause, an Error included, is wrapped in IllegalStateException.
                if (e.getCause() instanceof RemoteException) {
                    throw (RemoteException) e.getCause();
                }
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
            }
            // Written before the value, matching the proxy's readException then readValue order;
            // for a void method the value written next is null.
            reply.writeNoException();
            // An interface result such as an INotificationManager goes out as its binder, which
            // the proxy turns back into an interface through valueOf.
            reply.writeValue(result instanceof IInterface ? ((IInterface) result).asBinder() : result);
            // True tells Binder that this code was handled.
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
