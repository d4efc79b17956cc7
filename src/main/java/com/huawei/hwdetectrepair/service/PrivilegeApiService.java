/*
 * Exposes a bound Binder interface through which other apps run device-level operations on behalf
 * of a diagnostics tool: file reads and writes, zip and unzip, broadcasts and activity launches,
 * Wi-Fi, Bluetooth, audio, display and battery queries, user switching, and access to further
 * manager interfaces. onBind hands every client the same PrivilegeBinder, and most binder methods
 * first call checkCallingAuthorized, which throws RemoteException when SecureUtils rejects the
 * caller, before delegating to a static helper or a manager object. Getter methods return helper
 * instances typed as Binder interfaces, and several of them turn a null helper into a
 * RemoteException. The service keeps no per-call state of its own; any state across calls lives in
 * the helpers it delegates to.
 */
package com.huawei.hwdetectrepair.service;

import android.app.ActivityOptions;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.IHiview;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.StatusBarManagerEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.net.wifi.WifiManagerEx;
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
import com.huawei.hwdetectrepair.IPrivilegeApiInterface;
import com.huawei.hwdetectrepair.ISystemProperties;
import com.huawei.hwdetectrepair.btdetection.BtDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.DatabaseFileUtils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.AndroidUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.AutomaticManagerUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DualClocksUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.utils.SecureUtils;
import com.huawei.hwdetectrepair.remotelog.utils.ZipFileUtils;
import com.huawei.hwdetectrepair.utils.ApiManager;
import com.huawei.hwdetectrepair.utils.AppOpsManagerImpl;
import com.huawei.hwdetectrepair.utils.AudioManagerImpl;
import com.huawei.hwdetectrepair.utils.CalibrationManagerImpl;
import com.huawei.hwdetectrepair.utils.CommonUtils;
import com.huawei.hwdetectrepair.utils.FileUtils;
import com.huawei.hwdetectrepair.utils.HighPermissionIntentUtils;
import com.huawei.hwdetectrepair.utils.HwNetworkPolicyManagerImpl;
import com.huawei.hwdetectrepair.utils.HwTelephonyManagerImpl;
import com.huawei.hwdetectrepair.utils.NetworkPolicyManagerImpl;
import com.huawei.hwdetectrepair.utils.NotificationManagerImpl;
import com.huawei.hwdetectrepair.utils.OemInfoUtil;
import com.huawei.hwdetectrepair.utils.PackageManagerImpl;
import com.huawei.hwdetectrepair.utils.PrivacyUtil;
import com.huawei.hwdetectrepair.utils.SurfaceControl;
import com.huawei.hwdetectrepair.utils.SystemPropertiesImpl;
import com.huawei.hwdetectrepair.utils.calibration.MmiTestManagerImpl;
import com.huawei.hwdetectrepair.utils.hidl.MmiTestManager;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Service<br>
 * 特权App提供的接口Service
 *
 */
public class PrivilegeApiService extends Service {

    /**
     * Log tag used by stopWifiAp and readFromFileWithCharset.
     */
    private static final String TAG = "PrivilegeApiService";

    /**
     * One binder object is created with the service and returned for every bind, so all connected
     * clients share it; the binder holds no fields of its own.
     */
    private IBinder mBinder = new PrivilegeBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // The intent is not inspected, so binding itself is never refused; access control happens
        // per call inside the binder methods instead.
        return mBinder;
    }

    /**
     * 安全鉴权校验
     *
     */
    private void checkCallingAuthorized() throws RemoteException {
        // Passes the service as the Context for the check; gated binder methods call this as their
        // first step, so a rejected caller gets a RemoteException before any file, setting or
        // system state is touched.
        if (!SecureUtils.isCallingAuthorized(this)) {
            throw new RemoteException("the app calling is not authorized!");
        }
    }

    /**
     * A non-static inner class, so its methods can reach the service's Context through
     * PrivilegeApiService.this and getApplicationContext() without storing a reference.
     */
    private class PrivilegeBinder extends IPrivilegeApiInterface.Stub {
        @Override
        public boolean remoteControlPairing() throws RemoteException {
            return false;
        }

        /**
         * Hands the package list straight to CommonUtils after the authorization check; this
         * method returns nothing to report the outcome.
         */
        @Override
        public void requestAppCleanWithCallback(java.util.List<String> pkgNames) throws RemoteException {
            checkCallingAuthorized();
            CommonUtils.requestAppCleanWithCallback(pkgNames);
        }

        @Override
        public long getNetworkTrafficStats(String packageName) throws RemoteException {
            checkCallingAuthorized();
            return CommonUtils.getNetworkTrafficStats(PrivilegeApiService.this, packageName);
        }

        @Override
        public boolean hasBackgroundDataAccess(String packageName) throws RemoteException {
            checkCallingAuthorized();
            return CommonUtils.hasBackgroundDataAccess(PrivilegeApiService.this, packageName);
        }

        @Override
        public IHiview getHiView() throws RemoteException {
            // Gated by SecureUtils.isAllowedGetHiView instead of checkCallingAuthorized, so
            // permission for this getter is decided independently of the other methods.
            if (!SecureUtils.isAllowedGetHiView(PrivilegeApiService.this)) {
                throw new RemoteException("the app calling is not authorized!");
            }
            IHiview hiview = CommonUtils.getHiView();
            // A null result is turned into an exception, so a caller that passes the check never
            // receives a null interface from this getter.
            if (hiview == null) {
                throw new RemoteException("get HiView fail");
            }
            return hiview;
        }

        @Override
        public INotificationManager getNotificationManager() throws RemoteException {
            checkCallingAuthorized();
            NotificationManagerImpl service = NotificationManagerImpl.getInstance();
            // Same null-to-exception pattern as getHiView; the two policy-manager getters below
            // follow it too.
            if (service == null) {
                throw new RemoteException("get NotificationManager fail");
            }
            return service;
        }

        @Override
        public IHwNetworkPolicyManager getHwNetworkPolicyManager() throws RemoteException {
            checkCallingAuthorized();
            HwNetworkPolicyManagerImpl service = HwNetworkPolicyManagerImpl.getInstance(PrivilegeApiService.this);
            if (service == null) {
                throw new RemoteException("get HwNetworkPolicyManager fail");
            }
            return service;
        }

        @Override
        public INetworkPolicyManager getNetworkPolicyManager() throws RemoteException {
            checkCallingAuthorized();
            NetworkPolicyManagerImpl service = NetworkPolicyManagerImpl.getInstance();
            if (service == null) {
                throw new RemoteException("get NetworkPolicyManager fail");
            }
            return service;
        }

        @Override
        public IHwTelephonyManager getHwTelephonyManager() throws RemoteException {
            checkCallingAuthorized();
            // Unlike the three getters above, the next three return the helper result without a
            // null check.
            return HwTelephonyManagerImpl.getInstance(PrivilegeApiService.this);
        }

        @Override
        public IPackageManager getPackageManager() throws RemoteException {
            checkCallingAuthorized();
            return PackageManagerImpl.getInstance(PrivilegeApiService.this);
        }

        @Override
        public ISystemProperties getSystemProperties() throws RemoteException {
            checkCallingAuthorized();
            return SystemPropertiesImpl.getInstance(PrivilegeApiService.this);
        }

        @Override
        public boolean isAutomaticStartManager(String pkgName) throws RemoteException {
            checkCallingAuthorized();
            // Answer comes entirely from AutomaticManagerUtils for the given package name.
            return AutomaticManagerUtils.isAutomaticStartManager(pkgName);
        }

        @Override
        public boolean isFileExists(String path) throws RemoteException {
            checkCallingAuthorized();
            // These file methods are thin wrappers: the caller's path string reaches FileUtils
            // unchanged, after only the authorization check.
            return FileUtils.isFileExists(path);
        }

        @Override
        public boolean canRead(String path) throws RemoteException {
            checkCallingAuthorized();
            return FileUtils.canRead(path);
        }

        @Override
        public boolean canWrite(String path) throws RemoteException {
            checkCallingAuthorized();
            return FileUtils.canWrite(path);
        }

        @Override
        public boolean isFile(String path) throws RemoteException {
            checkCallingAuthorized();
            return FileUtils.isFile(path);
        }

        @Override
        public boolean isDirectory(String path) throws RemoteException {
            checkCallingAuthorized();
            return FileUtils.isDirectory(path);
        }

        @Override
        public boolean createNewFile(String filePath) throws RemoteException {
            checkCallingAuthorized();
            return FileUtils.createNewFile(filePath);
        }

        @Override
        public long getFileLength(String filePath) throws RemoteException {
            checkCallingAuthorized();
            return FileUtils.getFileLength(filePath);
        }

        @Override
        public boolean makeDirs(String filePath) throws RemoteException {
            checkCallingAuthorized();
            return FileUtils.makeDirs(filePath);
        }

        @Override
        public String readFromFile(String pathName) throws RemoteException {
            checkCallingAuthorized();
            // Delegates to the same FileUtils reader as readFromFileWithCharset, but with a fixed
            // charset argument instead of a caller-supplied one.
            return FileUtils.readStrFromFile(pathName, "");
        }

        @Override
        public List<String> readBigFile(String filePath) throws RemoteException {
            return Collections.emptyList();
        }

        @Override
        public boolean writeToFile(String pathName, String strIntoFile) throws RemoteException {
            checkCallingAuthorized();
            return FileUtils.writeStrIntoFile(pathName, strIntoFile);
        }

        @Override
        public boolean deleteDirOrFile(String path) throws RemoteException {
            checkCallingAuthorized();
            // The path is wrapped in a File before delegation, so a null path throws
            // NullPointerException here, inside the binder call, before FileUtils runs.
            return FileUtils.deleteDirOrFile(new File(path));
        }

        @Override
        public String[] getFileList(String path) throws RemoteException {
            checkCallingAuthorized();
            return FileUtils.getFileList(path);
        }

        @Override
        public void moveLogfileToCaptLogs(String path) throws RemoteException {
            checkCallingAuthorized();
            FileUtils.moveLogfileToCaptLogs(path);
        }

        @Override
        public boolean injectKeyEvent(int keycode, int keyaction) throws RemoteException {
            checkCallingAuthorized();
            return CommonUtils.injectKeyEvent(PrivilegeApiService.this, keycode, keyaction);
        }

        @Override
        public boolean dumpDubaiDatabase(boolean keepFile) throws RemoteException {
            checkCallingAuthorized();
            // Returns DubaiUtil's result directly; keepFile is forwarded without interpretation
            // here.
            return DubaiUtil.dumpDubaiDatabase(keepFile);
        }

        @Override
        public void sendBroadcast(Intent intent) throws RemoteException {
            checkCallingAuthorized();
            // A null intent or an action that SecureUtils does not allow is dropped silently: no
            // exception and no return value tell the caller the broadcast was not sent.
            if (intent != null && SecureUtils.isBroadcastAllowed(intent.getAction())) {
                PrivilegeApiService.this.sendBroadcast(intent);
            }
        }

        @Override
        public void sendBroadcastAsUser(Intent intent, UserHandle user) throws RemoteException {
            checkCallingAuthorized();
            if (intent != null && SecureUtils.isBroadcastAllowed(intent.getAction())) {
                // Same action filter as sendBroadcast; the target user handle is passed through
                // unchanged.
                PrivilegeApiService.this.sendBroadcastAsUser(intent, user);
            }
        }

        @Override
        public List<String> unZipFolder(String zipFileString, String outPathString) throws RemoteException {
            checkCallingAuthorized();
            // Both the archive path and the output path go through FileUtils.getCanonicalPath
            // before extraction, so DatabaseFileUtils receives the resolved forms rather than the
            // raw strings.
            return DatabaseFileUtils.unZipFile(
                    new File(FileUtils.getCanonicalPath(zipFileString)),
                    FileUtils.getCanonicalPath(outPathString));
        }

        @Override
        public String unZipGzFile(String target) throws RemoteException {
            checkCallingAuthorized();
            // The target path is resolved the same way as in unZipFolder before ZipFileUtils
            // handles it.
            return ZipFileUtils.unZipGzFile(FileUtils.getCanonicalPath(target));
        }

        @Override
        public void addAttachmentsIntoZip(String zipFilePath, String srcPath,
                String[] addDateFiles, boolean addSystem, boolean isAddSystemLog) throws RemoteException {
            checkCallingAuthorized();
            // The system-log flag is stored through a ZipFileUtils setter before the zip call
            // rather than passed as an argument, so it must be set first for
            // CommonUtils.addAttachmentsIntoZip to see this caller's value.
            ZipFileUtils.setIsAddSystemLog(isAddSystemLog);
            CommonUtils.addAttachmentsIntoZip(PrivilegeApiService.this,
                    zipFilePath, srcPath, addDateFiles, addSystem);
        }

        @Override
        public void setSystemProperty(String key, String value) throws RemoteException {
            checkCallingAuthorized();
            // Key and value are forwarded unchanged; this method returns nothing to report whether
            // the property was set.
            CommonUtils.setSystemProperty(key, value);
        }

        @Override
        public boolean setWifiEnabled(boolean enabled) throws RemoteException {
            checkCallingAuthorized();
            return CommonUtils.setWifiEnabled(PrivilegeApiService.this, enabled);
        }

        @Override
        public boolean setBluetoothEnabled(boolean enabled) throws RemoteException {
            checkCallingAuthorized();
            return CommonUtils.setBluetoothEnabled(enabled);
        }

        @Override
        public boolean isDualClocksSupported() throws RemoteException {
            checkCallingAuthorized();
            return DualClocksUtil.isSupport(PrivilegeApiService.this);
        }

        @Override
        public int setLightBrightness(int type, int level) throws RemoteException {
            checkCallingAuthorized();
            // The four MmiTestManager calls here return their int or String result unchanged, with
            // no translation of error codes.
            return MmiTestManager.setLightBrightness(type, level);
        }

        @Override
        public String getDisplayInfo(int type) throws RemoteException {
            checkCallingAuthorized();
            return MmiTestManager.displayGetInfo(type);
        }

        @Override
        public String getBatteryInfo(int type, String path) throws RemoteException {
            checkCallingAuthorized();
            return MmiTestManager.batteryGetInfo(type, path);
        }

        @Override
        public int writeDisplayOemInfo() throws RemoteException {
            checkCallingAuthorized();
            return MmiTestManager.writeDisplayOemInfo();
        }

        @Override
        public void onClearAllNotifications(int is) throws RemoteException {
            checkCallingAuthorized();
            StatusBarManagerEx.onClearAllNotifications(is);
        }

        @Override
        public boolean isSupportDisplayFeature(int featureMask) throws RemoteException {
            checkCallingAuthorized();
            // The feature mask is passed straight to CommonUtils and its boolean returned as is.
            return CommonUtils.isSupportDisplayFeature(featureMask);
        }

        @Override
        public String getPrivilegeAppPath() throws RemoteException {
            checkCallingAuthorized();
            return CommonUtils.getPrivilegeAppPath(PrivilegeApiService.this);
        }

        @Override
        public void registerNatReceiver() throws RemoteException {
            checkCallingAuthorized();
            // Register and unregister both use the service as Context, so a matching pair of calls
            // goes through the same Context.
            CommonUtils.registerNatReceiver(PrivilegeApiService.this);
        }

        @Override
        public void unRegisterNatReceiver() throws RemoteException {
            checkCallingAuthorized();
            CommonUtils.unRegisterNatReceiver(PrivilegeApiService.this);
        }

        @Override
        public boolean isContactsDeleted() throws RemoteException {
            checkCallingAuthorized();
            // The result is whatever CommonUtils.isExitContactInRecycleBin reports for this
            // Context.
            return CommonUtils.isExitContactInRecycleBin(PrivilegeApiService.this);
        }

        @Override
        public void initDiscovery(IBtDiscoverCallback callback) throws RemoteException {
            checkCallingAuthorized();
            // Hands BtDetection the service Context and the caller's callback; startBtDiscovery
            // and unRegisterBtReceiver below take no callback, so they act on whatever BtDetection
            // holds.
            BtDetection.initDetection(PrivilegeApiService.this, callback);
        }

        @Override
        public void startBtDiscovery() throws RemoteException {
            checkCallingAuthorized();
            BtDetection.startBluetoothDiscovery();
        }

        @Override
        public void unRegisterBtReceiver() throws RemoteException {
            checkCallingAuthorized();
            // Delegates to BtDetection.finishTestBt with the same service Context used in
            // initDiscovery.
            BtDetection.finishTestBt(PrivilegeApiService.this);
        }

        @Override
        public boolean updateAppStartupSettings(List<String> pkgNames, int operation, boolean enable) throws RemoteException {
            checkCallingAuthorized();
            // pkgNames, operation and enable go to CommonUtils unchanged, and its boolean is
            // returned.
            return CommonUtils.updateAppStartupSettings(pkgNames, operation, enable);
        }

        @Override
        public List<String> retrieveAppStartupSettings() throws RemoteException {
            checkCallingAuthorized();
            return CommonUtils.retrieveAppStartupSettings();
        }

        @Override
        public boolean isCopyFileSuccess(String src, String dest) throws RemoteException {
            checkCallingAuthorized();
            return FileUtils.isCopyFileSuccess(src, dest);
        }

        @Override
        public String getDetectRepairAppDataDir() throws RemoteException {
            checkCallingAuthorized();
            return AndroidUtils.getAppDataDir(PrivilegeApiService.this);
        }

        @Override
        public void setAudioParameters(String keyValuePairs) throws RemoteException {
            checkCallingAuthorized();
            // Returns early when NullUtil.isNull reports the string as null, so AudioManager is
            // never asked to parse it.
            if (NullUtil.isNull(keyValuePairs)) {
                return;
            }
            // The instanceof test covers both a null service and an unexpected type, leaving
            // audioManager null so the call is skipped.
            Object object = getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            AudioManager audioManager = null;
            if (object instanceof AudioManager) {
                audioManager = (AudioManager) object;
            }
            if (audioManager != null) {
                audioManager.setParameters(keyValuePairs);
            }
        }

        @Override
        public boolean isUseMultiUser() throws RemoteException {
            checkCallingAuthorized();
            // Below Android N (API 24) the answer is always false;
            // UserManager.supportsMultipleUsers is public only from that level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return false;
            }
            boolean isUseMultiUser = false;
            // True only when the device supports multiple users and more than one account user is
            // counted; for example a count of 1 gives false and a count of 2 gives true.
            if (UserManager.supportsMultipleUsers()
                    && PrivacyUtil.getAccountUserCount(PrivilegeApiService.this) > 1) {
                isUseMultiUser = true;
            }
            return isUseMultiUser;
        }

        @Override
        public boolean isExitPrivacyUser() throws RemoteException {
            checkCallingAuthorized();
            // An empty Optional from PrivacyUtil maps to null and so to false; any present value
            // gives true.
            return PrivacyUtil.getPrivacyUser(PrivilegeApiService.this).orElse(null) != null;
        }

        @Override
        public void copyFileToTempDir(String filePath) throws RemoteException {
            checkCallingAuthorized();
            if (NullUtil.isNull(filePath)) {
                return;
            }
            // Skipped when NullUtil.isNull reports the path as null; the copy itself uses the
            // application Context.
            FileUtils.copyFileToTempDir(getApplicationContext(), filePath);
        }

        @Override
        public void startCaptureLog(String logPath) throws RemoteException {
            checkCallingAuthorized();
            if (NullUtil.isNull(logPath)) {
                return;
            }
            // Same early return and application-Context pattern as copyFileToTempDir;
            // startUploadLog below follows it too.
            FileUtils.startCaptureLog(getApplicationContext(), logPath);
        }

        @Override
        public void startUploadLog(String dataPath) throws RemoteException {
            checkCallingAuthorized();
            if (NullUtil.isNull(dataPath)) {
                return;
            }
            FileUtils.startUploadLog(getApplicationContext(), dataPath);
        }

        @Override
        public void proxyStartActivity(String param) throws RemoteException {
            checkCallingAuthorized();
            // The parameter string is forwarded unchanged; which activity it selects is decided
            // inside HighPermissionIntentUtils.
            HighPermissionIntentUtils.proxyStartActivityById(getApplicationContext(), param);
        }

        @Override
        public void startUserInBackground(int userId) throws RemoteException {
            checkCallingAuthorized();
            // userId goes to ActivityManagerEx unchanged; switchUser below does the same.
            ActivityManagerEx.startUserInBackground(userId);
        }

        @Override
        public void switchUser(int userId) throws RemoteException {
            checkCallingAuthorized();
            ActivityManagerEx.switchUser(userId);
        }

        @Override
        public IBinder createDisplay(String name) throws RemoteException {
            checkCallingAuthorized();
            // Returns the IBinder token from SurfaceControl directly to the caller.
            return SurfaceControl.createDisplay(name);
        }

        @Override
        public void startActivity(Intent intent) throws RemoteException {
            checkCallingAuthorized();
            // Disallowed intents are ignored silently. Because the launch uses a Service Context,
            // Android requires the intent to carry FLAG_ACTIVITY_NEW_TASK.
            if (!SecureUtils.isIntentAllowed(intent)) {
                return;
            }
            PrivilegeApiService.this.startActivity(intent);
        }

        @Override
        public IAudioManager getAudioManager() throws RemoteException {
            checkCallingAuthorized();
            return AudioManagerImpl.getInstance(PrivilegeApiService.this);
        }

        @Override
        public IAppOpsManager getAppOpsManager() throws RemoteException {
            checkCallingAuthorized();
            return AppOpsManagerImpl.getInstance(PrivilegeApiService.this);
        }

        @Override
        public boolean zipFiles(String[] addFilenames, String zipFilePath) throws RemoteException {
            checkCallingAuthorized();
            // Returns ZipFileUtils' result for the given file names and target archive.
            return ZipFileUtils.zipFiles(addFilenames, zipFilePath);
        }

        @Override
        public void addLogsIntoZip(String zipFilePath, String srcPath,
                String[] addlog, String uniqueMark, boolean isAddSystemLog) throws RemoteException {
            checkCallingAuthorized();
            // As in addAttachmentsIntoZip, the flag must be set on ZipFileUtils before the add
            // call, which does not take it as an argument.
            ZipFileUtils.setIsAddSystemLog(isAddSystemLog);
            CommonUtils.addLogsIntoZip(zipFilePath, srcPath, addlog, uniqueMark);
        }

        @Override
        public IMmiTestManager getMmiTestManager() throws RemoteException {
            checkCallingAuthorized();
            // Returns the MmiTestManagerImpl instance from getInstance, which takes no Context.
            return MmiTestManagerImpl.getInstance();
        }

        @Override
        public ICalibrationManager getCalibrationManager() throws RemoteException {
            checkCallingAuthorized();
            // Each call builds a new CalibrationManagerImpl on the application Context, unlike the
            // getInstance-based getters above.
            return new CalibrationManagerImpl(getApplicationContext());
        }

        @Override
        public boolean hasApi(String apiName, String apiVersion) throws RemoteException {
            checkCallingAuthorized();
            // Availability is answered by the ApiManager instance for this service, keyed by API
            // name and version.
            return ApiManager.getInstance(PrivilegeApiService.this).hasApi(apiName, apiVersion);
        }

        @Override
        public void setDisplayMode(int displayMode) throws RemoteException {
            checkCallingAuthorized();
            // displayMode is forwarded unchanged to HwFoldScreenManagerEx.
            HwFoldScreenManagerEx.setDisplayMode(displayMode);
        }
        // 启动第二屏幕
        @Override
        public void startActivityToSubScreen(Intent intent, int subScreenId) throws RemoteException {
            checkCallingAuthorized();
            // Uses the same intent filter as startActivity, and a rejected intent is likewise
            // dropped without notice.
            if (!SecureUtils.isIntentAllowed(intent)) {
                return;
            }
            // setLaunchDisplayId (API 26) routes the launch to the display whose id the caller
            // supplies; the options travel as a Bundle alongside the intent.
            ActivityOptions options = ActivityOptions.makeBasic().setLaunchDisplayId(subScreenId);
            PrivilegeApiService.this.startActivity(intent, options.toBundle());
        }

        @Override
        public boolean writeByteToFile(String dstFile, byte[] byteArray, boolean isClearFile) throws RemoteException {
            checkCallingAuthorized();
            // isClearFile is passed through to FileUtils unchanged.
            return FileUtils.writeByteIntoFile(dstFile, byteArray, isClearFile);
        }

        @Override
        public int getStreamMinVolume(int streamType) throws RemoteException {
            checkCallingAuthorized();
            Object object = getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // Returns 0 when the audio service is missing or not an AudioManager;
            // AudioManager.getStreamMinVolume exists from API 28.
            return object instanceof AudioManager ? ((AudioManager) object).getStreamMinVolume(streamType) : 0;
        }

        @Override
        public void stopWifiAp() throws RemoteException {
            checkCallingAuthorized();
            Log.i(TAG, "enter into stopWifiAp");
            // safeTypeConvert yields an empty Optional on a type mismatch, so
            // WifiManagerEx.stopSoftAp may receive null.
            WifiManager wifiManager = Utils.safeTypeConvert(getApplicationContext().getSystemService(Context.WIFI_SERVICE),
                WifiManager.class).orElse(null);
            WifiManagerEx.stopSoftAp(wifiManager);
        }

        @Override
        public String readFromFileWithCharset(String fileName, String charsetName) throws RemoteException {
            checkCallingAuthorized();
            Log.i(TAG, "enter into readFromFileWithCharset.");
            // The caller picks the charset here, unlike readFromFile, which always passes the same
            // fixed argument.
            return FileUtils.readStrFromFile(fileName, charsetName);
        }

        @Override
        public List<String> readHisiChipIdInfo() throws RemoteException {
            checkCallingAuthorized();
            // The list comes directly from CommonUtils.readHisiChipIdInfo.
            return CommonUtils.readHisiChipIdInfo();
        }

        @Override
        public String readOemInfo(String cmd) throws RemoteException {
            checkCallingAuthorized();
            // The command string is forwarded unchanged to OemInfoUtil.
            return OemInfoUtil.readOemInfo(cmd);
        }

        @Override
        public boolean isUltrasoundLightSupport() throws RemoteException {
            checkCallingAuthorized();
            // Uses the application Context, as the audio and file helpers in this binder do.
            return CommonUtils.isUltrasoundLightSupport(getApplicationContext());
        }
    }
}
