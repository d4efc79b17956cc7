package com.huawei.diagnosis.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.diagnosis.remote.ResultUploadTask;
import com.huawei.diagnosis.remote.UploadCallBack;
import com.huawei.diagnosis.remote.UploadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide client of the bound detection and repair service. Every remote call checks the
 * connection first. Disconnection and RemoteException come back as a result code or an empty
 * value, except from createWebConnector.
 */
public class DiagnosisEngine {
    /**
     * the target service's action
     */
    private static final String SERVICE_ACTION = "com.huawei.diagnosis.DETECT_REPAIR_SERVICE";

    private static final String TAG = "DiagnosisEngine";

    private static final int INI_LIST_SIZE = 10;

    private static final String INI_SDK_VERSION = "0";

    private static final String STRING_EMPTY = "";

    /**
     * Volatile is needed for the double-checked locking in getInstance to publish a fully
     * constructed instance.
     */
    private static volatile DiagnosisEngine sDiagnosisEngine;

    private ServiceConnection mServiceConnection;

    private IDetectRepairServiceInterface mServiceBinder = null;

    private Context mContext = null;

    private boolean mIsServiceConnected = false;

    private DiagnosisCallback mCallback = null;

    private DiagnosisEngine(Context context, DiagnosisCallback callback, String packageName) {
        // The connection object is created before the argument checks so it is never null.
        // unbindService must be given the same instance that bindService received.
        this.mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DiagnosisEngine.this.mServiceBinder = IDetectRepairServiceInterface.Stub.asInterface(service);
                // isRemoteServiceConnected needs both the binder and the flag, so both are set
                // before onReady runs.
                DiagnosisEngine.this.mIsServiceConnected = true;
                if (DiagnosisEngine.this.mCallback != null) {
                    DiagnosisEngine.this.mCallback.onReady();
                } else {
                    Log.e(TAG, "mCallback null");
                }
                Log.i(TAG, "service connected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Android calls this when the service process dies, not on unbindService. The
                // binding remains, and a later reconnect calls onServiceConnected and onReady
                // again.
                DiagnosisEngine.this.mServiceBinder = null;
                DiagnosisEngine.this.mIsServiceConnected = false;
                Log.i(TAG, "service disconnected");
            }
        };
        // With a null context or callback the instance is still stored as the singleton, unbound
        // and with a null context. A later getInstance with valid arguments binds it through
        // updateParametersAndCallback.
        if (context == null || callback == null) {
            Log.e(TAG, "input parameters is null");
            return;
        }
        // The application context is held so the singleton does not keep an Activity alive.
        this.mContext = context.getApplicationContext();
        this.mCallback = callback;
        if (isRemoteServiceConnected()) {
            callback.onReady();
        } else {
            bindRemoteService(packageName);
        }
    }

    /**
     * Singleton interface
     *
     * @param context used to get application environment
     * @return instance
     */
    public static DiagnosisEngine getInstance(Context context, DiagnosisCallback callback, String packageName) {
        // The first call constructs the engine. Later calls replace the context and callback on
        // the same instance and rebind if not connected.
        if (sDiagnosisEngine == null) {
            synchronized (DiagnosisEngine.class) {
                if (sDiagnosisEngine == null) {
                    sDiagnosisEngine = new DiagnosisEngine(context, callback, packageName);
                }
            }
        } else {
            sDiagnosisEngine.updateParametersAndCallback(context, callback, packageName);
        }
        return sDiagnosisEngine;
    }

    /**
     * Interface to connect remote service after diagnosis engine instance is created
     * It should be invoked after calling {@link DiagnosisEngine#getInstance(Context, DiagnosisCallback, String)}
     *
     * @param packageName package name of plugin apk
     * @param callback    callback to notify caller that the service is ready to use
     */
    public void startDiagnosisEngine(String packageName, DiagnosisCallback callback) {
        Log.i(TAG, "startDiagnosisEngine");
        // A null callback is stored as given. onReady is only invoked on a non-null callback.
        this.mCallback = callback;
        if (isRemoteServiceConnected() && this.mCallback != null) {
            this.mCallback.onReady();
        } else {
            bindRemoteService(packageName);
        }
    }

    /**
     * Interface to disconnect remote service
     * call this function when diagnosis engine instance is needless
     */
    public void stopDiagnosisEngine() {
        unbindRemoteService();
    }

    /**
     * Interface to judge whether diagnosis engine instance is ready
     *
     * @return true if engine is ready to use, false if not
     */
    public boolean isDiagnosisEngineReady() {
        return isRemoteServiceConnected();
    }

    /**
     * Interface to get sdk version of remote service
     *
     * @return sdk version, "0" if it is not available
     */
    public String getSdkVersion() {
        // "0" is returned both when disconnected and when the remote call throws.
        if (!isRemoteServiceConnected()) {
            return INI_SDK_VERSION;
        }
        String sdkVersion = INI_SDK_VERSION;
        try {
            sdkVersion = mServiceBinder.getSdkVersion();
        } catch (RemoteException e) {
            Log.e(TAG, "get sdk version, RemoteException");
        }
        Log.i(TAG, "sdk version : " + sdkVersion);
        return sdkVersion;
    }

    /**
     * Interface to invoke detect capability function in remote service
     *
     * @param remoteDeviceInfo see {@ink DiagnosisDeviceInfo#toString()}
     * @return list of detect capability
     */
    public List<String> getDetectCapability(DiagnosisDeviceInfo remoteDeviceInfo) {
        // Returns an immutable empty list when disconnected or the device is invalid.
        if (!isRemoteServiceConnected() || !isDeviceInfoValid(remoteDeviceInfo)) {
            return Collections.emptyList();
        }
        // Returned only if the remote call throws, as an empty list.
        List<String> capabilityList = new ArrayList<String>(INI_LIST_SIZE);
        try {
            capabilityList = mServiceBinder.getDetectCapability(remoteDeviceInfo.toString());
        } catch (RemoteException e) {
            Log.e(TAG, "get detect capability, RemoteException");
        }
        Log.i(TAG, "detect capability : " + capabilityList);
        return capabilityList;
    }

    /**
     * Interface to invoke repair capability function in remote service
     *
     * @param remoteDeviceInfo see {@ink DiagnosisDeviceInfo#toString()}
     * @return list of repair capability
     */
    public List<String> getRepairCapability(DiagnosisDeviceInfo remoteDeviceInfo) {
        if (!isRemoteServiceConnected() || !isDeviceInfoValid(remoteDeviceInfo)) {
            return Collections.emptyList();
        }
        List<String> repairCapaList = new ArrayList<String>(INI_LIST_SIZE);
        try {
            repairCapaList = mServiceBinder.getRepairCapability(remoteDeviceInfo.toString());
        } catch (RemoteException e) {
            Log.e(TAG, "get repair capability, RemoteException");
        }
        Log.i(TAG, "repair capability : " + repairCapaList);
        return repairCapaList;
    }

    /**
     * Interface to get repair information from remote service
     *
     * @param infoItems    item list to get repair information
     * @param listener     see {@link IDetectRepairCallback}
     * @param remoteDevice see {@link DiagnosisDeviceInfo}
     * @param extra        extra information
     * @return result
     */
    public int getRepairInfo(List<String> infoItems, IDetectRepairCallback listener, DiagnosisDeviceInfo remoteDevice, String extra) {
        // Unlike the other calls, this one reports disconnection (1) and invalid parameters (2)
        // with distinct codes.
        if (!isRemoteServiceConnected()) {
            return DiagnosisConstants.RT_OPERATION_DISCONNECTED;
        }
        if (!isRepairInfoParamersValid(infoItems, listener, remoteDevice)) {
            return DiagnosisConstants.RT_OPERATION_INVALID_PARAM;
        }
        int result = DiagnosisConstants.RT_OPERATION_FAIL;
        try {
            result = mServiceBinder.getRepairInfo(infoItems, listener, remoteDevice.toString(), extra);
        } catch (RemoteException e) {
            Log.e(TAG, "get repair info, RemoteException");
        }
        Log.i(TAG, "get repair info, result : " + result);
        return result;
    }

    /**
     * Interface to invoke detect function in remote service
     *
     * @param type         health check type list
     * @param scene        AUTO_CSENE, REMOTE_SCENE or FILED_SCENE
     * @param listener     see {@link IDetectRepairCallback}
     * @param remoteDevice see {@link DiagnosisDeviceInfo}
     * @return detect result
     */
    public int startDetection(List<String> type, int scene, IDetectRepairCallback listener, DiagnosisDeviceInfo remoteDevice) {
        // Passes a null extra to the five-argument overload.
        return startDetection(type, scene, listener, remoteDevice, null);
    }

    /**
     * Interface to invoke detect function in remote service
     *
     * @param type         health check type list
     * @param scene        AUTO_CSENE, REMOTE_SCENE or FILED_SCENE
     * @param listener     see {@link IDetectRepairCallback}
     * @param remoteDevice see {@link DiagnosisDeviceInfo}
     * @param extra        extra information
     * @return detect result
     */
    public int startDetection(List<String> type, int scene, IDetectRepairCallback listener, DiagnosisDeviceInfo remoteDevice, String extra) {
        if (!isRemoteServiceConnected()) {
            return DiagnosisConstants.RT_OPERATION_FAIL;
        }
        // Checks run in this order: non-empty items, listener, scene range, then device operation
        // type. The first failure decides.
        if (!isDetectRepairParamersValid(type, scene, listener, remoteDevice)) {
            return DiagnosisConstants.RT_OPERATION_FAIL;
        }
        int result = DiagnosisConstants.RT_OPERATION_FAIL;
        try {
            result = mServiceBinder.startDetection(type, scene, listener, remoteDevice.toString(), extra);
        } catch (RemoteException e) {
            Log.e(TAG, "start detection, RemoteException");
        }
        Log.i(TAG, "start detection, result : " + result);
        return result;
    }

    /**
     * General interface for new features
     *
     * @param type         task type
     * @param arg          arguments
     * @param callback     see {@link TaskCallback}
     * @param remoteDevice see {@link DiagnosisDeviceInfo}
     * @param extra        extra information
     */
    public int startTask(String type, String arg, TaskCallback callback, DiagnosisDeviceInfo remoteDevice, String extra) {
        if (!isRemoteServiceConnected()) {
            return DiagnosisConstants.RT_OPERATION_FAIL;
        }
        if (!isTaskParamersValid(type, callback, remoteDevice)) {
            return DiagnosisConstants.RT_OPERATION_FAIL;
        }
        int result = DiagnosisConstants.RT_OPERATION_FAIL;
        try {
            result = mServiceBinder.startTask(type, arg, callback, remoteDevice.toString(), extra);
        } catch (RemoteException e) {
            Log.e(TAG, "start task, RemoteException");
        }
        Log.i(TAG, "start task, result : " + result);
        return result;
    }

    /**
     * Interface to start main page of remote service
     *
     * @param arg          arguments
     * @param callback     see {@link TaskCallback}
     * @param remoteDevice see {@link DiagnosisDeviceInfo}
     * @param extra        extra information
     */
    public int startMainPage(String arg, TaskCallback callback, DiagnosisDeviceInfo remoteDevice, String extra) {
        // Delegates to startTask with the fixed task type "startMainPage".
        return startTask("startMainPage", arg, callback, remoteDevice, extra);
    }

    /**
     * Interface to invoke detect cancel function in remote service
     * In order to point out which device will be cancelled, DiagnosisDeviceInfo is used as parameter
     *
     * @param remoteDeviceInfo see {@ink DiagnosisDeviceInfo#toString()}
     * @return result
     */
    public int cancelDetection(DiagnosisDeviceInfo remoteDeviceInfo) {
        if (!isRemoteServiceConnected() || !isDeviceInfoValid(remoteDeviceInfo)) {
            return DiagnosisConstants.RT_OPERATION_FAIL;
        }
        int result = DiagnosisConstants.RT_OPERATION_FAIL;
        try {
            result = mServiceBinder.cancelDetection(remoteDeviceInfo.toString());
        } catch (RemoteException e) {
            Log.e(TAG, "cancel detection, RemoteException");
        }
        Log.i(TAG, "start detection, result : " + result);
        return result;
    }

    /**
     * Interface to invoke repair function in remote service
     *
     * @param type         health check type list
     * @param scene        AUTO_CSENE, REMOTE_SCENE or FILED_SCENE
     * @param listener     see {@link IDetectRepairCallback}
     * @param remoteDevice see {@link DiagnosisDeviceInfo}
     * @param extra        additional string
     * @return repair result
     */
    public int startRepair(List<String> type, int scene, IDetectRepairCallback listener, DiagnosisDeviceInfo remoteDevice, String extra) {
        if (!isRemoteServiceConnected()) {
            return DiagnosisConstants.RT_OPERATION_FAIL;
        }
        if (!isDetectRepairParamersValid(type, scene, listener, remoteDevice)) {
            return DiagnosisConstants.RT_OPERATION_FAIL;
        }
        int result = DiagnosisConstants.RT_OPERATION_FAIL;
        try {
            result = mServiceBinder.startRepair(type, scene, listener, remoteDevice.toString(), extra);
        } catch (RemoteException e) {
            Log.e(TAG, "start repair, RemoteException");
        }
        Log.i(TAG, "start repair, result : " + result);
        return result;
    }

    /**
     * Interface to invoke repair cancel function in remote service
     * In order to point out which device will be cancelled, DiagnosisDeviceInfo is used as parameter
     *
     * @param remoteDeviceInfo see {@ink DiagnosisDeviceInfo#toString()}
     * @return result
     */
    public int cancelRepair(DiagnosisDeviceInfo remoteDeviceInfo) {
        if (!isRemoteServiceConnected() || !isDeviceInfoValid(remoteDeviceInfo)) {
            return DiagnosisConstants.RT_OPERATION_FAIL;
        }
        int result = DiagnosisConstants.RT_OPERATION_FAIL;
        try {
            result = mServiceBinder.cancelRepair(remoteDeviceInfo.toString());
        } catch (RemoteException e) {
            Log.e(TAG, "cancel repair, RemoteException");
        }
        Log.i(TAG, "start repair, result : " + result);
        return result;
    }

    /**
     * Interface to start log collection
     *
     * @param logRangeInfo     log range info
     * @param logCollectionCbk see {@link ILogCollectionCallback}
     * @return result
     */
    public int collectLog(String logRangeInfo, ILogCollectionCallback logCollectionCbk) {
        // Neither argument is validated here; they are passed to the service as given.
        if (!isRemoteServiceConnected()) {
            return DiagnosisConstants.RT_OPERATION_FAIL;
        }
        int result = DiagnosisConstants.RT_OPERATION_FAIL;
        try {
            result = mServiceBinder.collectLog(logRangeInfo, logCollectionCbk);
        } catch (RemoteException e) {
            Log.e(TAG, "collect log, RemoteException");
        }
        Log.i(TAG, "collect log, result : " + result);
        return result;
    }

    /**
     * Interface to create web connector
     *
     * @param uniqueTag unique singe of users app package
     * @param needPush  true if server push is support
     * @return web connector instance which is used for send/receive/close to specific server
     */
    public WebConnector createWebConnector(String uniqueTag, boolean needPush) throws RemoteException {
        // Reports disconnection by throwing RemoteException, so callers must catch it.
        if (!isRemoteServiceConnected()) {
            throw new RemoteException("service unconnected");
        }
        return mServiceBinder.createWebConnector(uniqueTag, needPush);
    }

    /**
     * Interface to upload test result
     *
     * @param resultType result type, discern use which upload mode
     *                   UploadConstants.UPLOAD_ALL if upload all abnormal items or
     *                   UploadConstants.UPLOAD_FILTER if upload specific abnormal items
     * @param uploadInfo upload information
     * @param callBack   callback used to notify client of upload result
     * @return result
     */
    public int uploadResult(int resultType, UploadInfo uploadInfo, UploadCallBack callBack) {
        // Does not need the service connection. It depends on mContext, which stays null if the
        // engine was constructed with null arguments.
        if (!ResultUploadTask.isUploadParamValid(this.mContext, resultType, uploadInfo, callBack)) {
            Log.e(TAG, "invalid upload parameters");
            return DiagnosisConstants.RT_OPERATION_FAIL;
        }
        ResultUploadTask task = new ResultUploadTask(uploadInfo, callBack);
        int result = task.startUpload();
        Log.i(TAG, "upload result : " + result);
        return result;
    }

    /**
     * Interface to query plugin update information
     *
     * @param apkNames     plugin names
     * @param remoteDevice remote device info
     * @param listener     callback
     * @param extra        extra info
     * @return result
     */
    public int checkPluginUpdateInfo(List<String> apkNames, DiagnosisDeviceInfo remoteDevice, TaskCallback listener,
    String extra) {
        // apkNames is not checked here, while updatePlugins requires a non-empty list.
        if (!isRemoteServiceConnected() || !isDeviceInfoValid(remoteDevice)) {
            Log.e(TAG, "service unconnected or device is invalid");
            return DiagnosisConstants.RT_OPERATION_FAIL;
        }
        if (listener == null) {
            return DiagnosisConstants.RT_OPERATION_FAIL;
        }
        int result = DiagnosisConstants.RT_OPERATION_FAIL;
        try {
            result = mServiceBinder.checkPluginUpdateInfo(apkNames, remoteDevice.toString(), listener, extra);
        } catch (RemoteException e) {
            Log.e(TAG, "checkPluginUpdateInfo, RemoteException");
        }
        Log.i(TAG, "checkPluginUpdateInfo, result : " + result);
        return result;
    }

    /**
     * API interface to start updating plugins
     *
     * @param apkNames plugin names
     * @param listener callback
     * @return result
     */
    public int updatePlugins(List<String> apkNames, DiagnosisDeviceInfo remoteDevice,
        TaskCallback listener, String extra) {
        if (this.isUpdateParamsInvalid(apkNames, remoteDevice, listener)) {
            return DiagnosisConstants.RT_OPERATION_FAIL;
        }
        int result = DiagnosisConstants.RT_OPERATION_FAIL;
        try {
            result = mServiceBinder.updatePlugins(apkNames, remoteDevice.toString(), listener, extra);
        } catch (RemoteException e) {
            Log.e(TAG, "updatePlugins, RemoteException");
        }
        Log.i(TAG, "updatePlugins, result : " + result);
        return result;
    }

    /**
     * API interface to cancel updating plugins
     *
     * @param updateTaskId  taskId which is created from updating plugins
     * @param extra extra info
     * @return false failed true success
     */
    public boolean cancelUpdatePlugins(int updateTaskId, String extra) {
        // Returns false when the service is not connected.
        if (!isRemoteServiceConnected()) {
            return false;
        }
        try {
            return this.mServiceBinder.cancelUpdatePlugins(updateTaskId, extra);
        } catch (RemoteException exception) {
            Log.e(TAG, "cancelUpdatePlugins, RemoteException");
            Log.i(TAG, "cancelUpdatePlugins failed");
            return false;
        }
    }

    /**
     * API interface to register auto update plugins
     *
     * @param remoteDevice remote device info
     * @param autoUpdate    true:auto update, false:manual update
     */
    public int registerAutoUpdate(DiagnosisDeviceInfo remoteDevice, boolean autoUpdate) {
        if (!isRemoteServiceConnected() || !isDeviceInfoValid(remoteDevice)) {
            Log.e(TAG, "service unconnected or device invalid");
            return DiagnosisConstants.RT_OPERATION_FAIL;
        }
        int result = DiagnosisConstants.RT_OPERATION_FAIL;
        try {
            result = mServiceBinder.registerAutoUpdate(remoteDevice.toString(), autoUpdate);
        } catch (RemoteException e) {
            Log.e(TAG, "registerAutoUpdate, RemoteException");
        }
        Log.i(TAG, "registerAutoUpdate, result : " + result);
        return result;
    }

    /**
     * Make sure that there is at least one plugin in list
     *
     * @param items plugin names
     * @param listener callback
     * @return true if parameters are invalid
     */
    private boolean isUpdateParamsInvalid(List<String> items, DiagnosisDeviceInfo remoteDevice,
        TaskCallback listener) {
        // Returns true when invalid. It covers connection, device, a non-empty list and a
        // listener.
        if (!isRemoteServiceConnected() || !isDeviceInfoValid(remoteDevice)) {
            Log.e(TAG, "service unconnected or device invalid");
            return true;
        }
        if (items == null || items.size() == 0) {
            Log.e(TAG, "items invalid");
            return true;
        }
        if (listener == null) {
            Log.e(TAG, "listener is null");
            return true;
        }
        return false;
    }

    /**
     * Interface to update input parameters and callback
     *
     * @param context     context
     * @param callback    callback
     * @param packageName package name
     */
    private void updateParametersAndCallback(Context context, DiagnosisCallback callback, String packageName) {
        // Null arguments leave the previous context, callback and binding state unchanged.
        if (sDiagnosisEngine == null || context == null || callback == null) {
            Log.e(TAG, "parameters is null");
            return;
        }
        sDiagnosisEngine.mContext = context.getApplicationContext();
        sDiagnosisEngine.mCallback = callback;
        if (sDiagnosisEngine.isRemoteServiceConnected()) {
            // When already connected, onReady runs synchronously on the caller's thread. Otherwise
            // it arrives later from onServiceConnected on the main thread.
            sDiagnosisEngine.mCallback.onReady();
            Log.i(TAG, "service is connected");
        } else {
            sDiagnosisEngine.bindRemoteService(packageName);
        }
    }

    /**
     * Interface to bind remote service
     *
     * @param pkgName package name of plugin apk
     */
    private void bindRemoteService(String pkgName) {
        if (mContext == null) {
            Log.e(TAG, "mContext null");
            return;
        }
        try {
            Intent connectIntent = new Intent();
            // Setting the package makes the intent explicit, which bindService requires on Android
            // 5.0 and later. A null package leaves it implicit, and the IllegalArgumentException
            // is caught below.
            connectIntent.setPackage(pkgName);
            connectIntent.setAction(SERVICE_ACTION);
            // onReady is delivered only through onServiceConnected, so an unresolved service
            // simply never signals ready.
            mContext.bindService(connectIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            Log.i(TAG, "bind service");
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "service unregistered");
        }
    }

    /**
     * Interface to unbind remote service
     */
    private void unbindRemoteService() {
        // Cleared first because Android does not call onServiceDisconnected on an explicit unbind.
        // The binder stays non-null, and this flag alone makes later calls report disconnected.
        mIsServiceConnected = false;
        if (mContext == null) {
            Log.e(TAG, "mContext null");
            return;
        }
        try {
            // Throws IllegalArgumentException when not bound, for example on a second stop. That
            // exception is caught below.
            mContext.unbindService(mServiceConnection);
            Log.i(TAG, "unbind service result");
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "service unregistered");
        }
    }

    /**
     * Both are required. The flag alone goes false on unbind, and the binder alone goes null when
     * the service process dies.
     */
    private boolean isRemoteServiceConnected() {
        if (mIsServiceConnected && mServiceBinder != null) {
            return true;
        } else {
            Log.i(TAG, "service unconnected");
            return false;
        }
    }

    private boolean isDetectRepairParamersValid(List<String> items, int scene, IDetectRepairCallback listener, DiagnosisDeviceInfo remoteDevice) {
        boolean result = true;
        if (items == null || items.size() == 0) {
            Log.e(TAG, "items invalid");
            result = false;
        } else if (listener == null) {
            Log.e(TAG, "listener null");
            result = false;
        } else if (!isSceneValid(scene)) {
            result = false;
        } else if (!isDeviceInfoValid(remoteDevice)) {
            result = false;
        }
        return result;
    }

    private boolean isRepairInfoParamersValid(List<String> items, IDetectRepairCallback listener, DiagnosisDeviceInfo remoteDevice) {
        if (items == null || items.size() == 0) {
            Log.e(TAG, "items is invalid");
            return false;
        }
        if (listener == null) {
            Log.e(TAG, "listener is null");
            return false;
        }
        return isDeviceInfoValid(remoteDevice);
    }

    private boolean isTaskParamersValid(String type, TaskCallback listener, DiagnosisDeviceInfo remoteDevice) {
        if (listener == null) {
            Log.e(TAG, "listener null");
            return false;
        }
        return this.isDiagnosisTypeValid(type) && this.isDeviceInfoValid(remoteDevice);
    }

    private boolean isDiagnosisTypeValid(String type) {
        return !TextUtils.isEmpty(type);
    }

    private boolean isSceneValid(int scene) {
        // Inclusive range: scenes 0 to 3 pass and anything outside is rejected.
        if (scene < DiagnosisConstants.AUTO_CSENE || scene > DiagnosisConstants.SMART_NOTIFY_SCENE) {
            Log.e(TAG, "scene invalid, scene : " + scene);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the operation type is checked. Empty device id, package name or auth tag still pass.
     */
    private boolean isDeviceInfoValid(DiagnosisDeviceInfo remoteDevice) {
        if (remoteDevice == null) {
            Log.e(TAG, "remote device info is null");
            return false;
        } else {
            return isOperationTypeValid(remoteDevice.getOperationType());
        }
    }

    private boolean isOperationTypeValid(int operationType) {
        return operationType == DiagnosisConstants.LOCAL_TYPE || operationType == DiagnosisConstants.REMOTE_TYPE
        || operationType == DiagnosisConstants.ASSOCIATE_TYPE;
    }
}
