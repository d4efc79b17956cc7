/*
 * Writes a batch of notification entities' detection results to an XML file in the app data
 * directory, binds ConnectionService, commits that file with parameters from the first entity,
 * then unbinds and notifies the caller. Control runs from uploadDetectResult through saveResult
 * and bindRemoteService, then asynchronously from onServiceConnected into connectionService, which
 * either commits with mUploadCallback or calls closeService at once. mIsConnectionClosed,
 * mConnection and mContext are shared by these steps, and closeService clears mConnection and
 * mContext when it unbinds. The upload callback deletes the XML file whatever the server answers.
 */
package com.huawei.hwdetectrepair.smartnotify.upload;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.CommitDetectResultParams;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.AndroidUtils;
import com.huawei.hwdetectrepair.smartnotify.local.data.NotificationEntity;
import com.huawei.hwdetectrepair.smartnotify.push.NotifyPushCallback;
import com.huawei.hwdetectrepair.smartnotify.utils.NotificationRightsUtils;
import com.huawei.hwdetectrepair.smartnotify.utils.ReportDataUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Upload detect result.
 */
public class DetectResultUploadTask {
    private static final String TAG = "DetectResultUploadTask";
    private static final int LIST_SIZE = 10;
    private static final int FIRST_FAULT_ID = 0;
    private static final String XML_NAME = "smartnotify_detect_result.xml";
    private Context mContext;
    private ServiceConnection mConnection = null;
    private ConnectionService.ServerConnector mConnectionService;
    private NotifyPushCallback mNotifyPushCallback = null;
    private List<NotificationEntity> mEntityList;
    private String mDetectResultPath;
    /**
     * Starts as true, so closeService does nothing until a usable binder has arrived.
     */
    private boolean mIsConnectionClosed = true;
    private ConnectorCallback mUploadCallback = new ConnectorCallback() {
        @Override
        public void onServerResponse(String result) {
            // Success means the response contains "Succ" anywhere; null or any other text counts
            // as failure, and the file is deleted in both cases.
            if (result != null && result.contains("Succ")) {
                ReportDataUtils.getInstance(mContext).addSuccCounts("/faultcheck/setDetectionResult");
                Log.i(TAG, "Fault Check Result: success");
            } else {
                Log.w(TAG, "upload detect result fail");
            }
            Utils.deleteXmlFile(mDetectResultPath);
            closeService();
        }
    };

    public DetectResultUploadTask(Context context) {
        mContext = context;
        // The value only sets the starting capacity; the list grows past ten entities if needed.
        mEntityList = new ArrayList<>(LIST_SIZE);
        // Gives <appData>/hwdetectrepair/smartnotify_detect_result.xml; the same XML_NAME is sent
        // as the upload file name.
        mDetectResultPath = AndroidUtils.getAppDataDir(mContext) + "/hwdetectrepair" + File.separator
                + XML_NAME;
    }

    private void bindRemoteService() {
        initConnection();
        try {
            Intent intent = new Intent(mContext, ConnectionService.class);
            intent.putExtra("detection_type", 3);
            // Binding is asynchronous, so the upload starts only later, in onServiceConnected.
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "service unregistered");
        }
    }

    private void initConnection() {
        // An existing connection object is reused rather than replaced.
        if (mConnection == null) {
            mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    connectionService(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Marking the connection closed makes any later closeService skip unbinding
                    // and onUploadComplete.
                    mIsConnectionClosed = true;
                    mConnectionService = null;
                }
            };
        }
    }

    private void connectionService(IBinder iBinder) {
        // Only a ServerConnector binder can be used; any other binder leads to no upload.
        if (iBinder instanceof ConnectionService.ServerConnector) {
            mConnectionService = (ConnectionService.ServerConnector) iBinder;
        } else {
            Log.i(TAG, "ClassCastException");
            return;
        }
        // This must be set before any closeService call below, or that call would skip unbinding.
        mIsConnectionClosed = false;
        // Without a network, or with no entity to report, nothing is sent, the binding is closed
        // and the result file is kept.
        if (Utils.isNetworkConnected(mContext) && !mEntityList.isEmpty()) {
            Log.d(TAG, "uploading detect result");
            // Every request field comes from the first entity only: with entities [A, B], the
            // trans id, start and end dates, handle type and fault code are all A's, and the fault
            // code is A's first fault id.
            CommitDetectResultParams commitDetectResultParams = new CommitDetectResultParams(
                    mEntityList.get(FIRST_FAULT_ID).getTransId());
            commitDetectResultParams.setStartTime(mEntityList.get(FIRST_FAULT_ID).getDetectionStartDate());
            commitDetectResultParams.setCloseTime(mEntityList.get(FIRST_FAULT_ID).getDetectionEndDate());
            commitDetectResultParams.setFileName(XML_NAME);
            commitDetectResultParams.setUploadFilePath(mDetectResultPath);
            commitDetectResultParams.setType("2");
            commitDetectResultParams.setDetectType(3);
            commitDetectResultParams.setOperate("1");
            commitDetectResultParams.setHandleType(mEntityList.get(FIRST_FAULT_ID).getDetectionCommand()
                    .getHandleType());
            commitDetectResultParams.setFaultCode(mEntityList.get(FIRST_FAULT_ID).getDetectionCommand()
                    .getFaultId()[FIRST_FAULT_ID]);
            // The notification state is set to "1" only when marketing notifications should be
            // blocked; otherwise it is left unset.
            if (NotificationRightsUtils.shouldBlockMarketingNotification(mContext, mEntityList)) {
                commitDetectResultParams.setNofitifactionState("1");
            }
            // A buffered report entry is saved before the commit; the success count is added
            // later, in mUploadCallback, only on a "Succ" response.
            ReportDataUtils.getInstance(mContext).saveBufferData("/faultcheck/setDetectionResult", "interface");
            mConnectionService.commitDetectResult(commitDetectResultParams, mUploadCallback);
        } else {
            closeService();
        }
    }

    private void saveResult(List<NotificationEntity> entityList) {
        if (entityList == null || entityList.isEmpty()) {
            Log.e(TAG, "detection result null");
            return;
        }
        // First pass: gather the fault type of every entity that has a command, so the saver is
        // reset with the full list of test items.
        List<String> detectList = new ArrayList<>(entityList.size());
        for (NotificationEntity entity : entityList) {
            DetectionCommand command = entity.getDetectionCommand();
            if (command != null) {
                detectList.add(command.getFaultType());
            }
        }
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(3);
        saver.resetResultSaver(detectList);
        boolean saveIsSuccess = false;
        for (NotificationEntity entity : entityList) {
            DetectionCommand command = entity.getDetectionCommand();
            DetectionResult result = entity.getDetectionResult();
            // Second pass: an entity lacking any of command, result, fault type, description id or
            // suggestion id is skipped and adds nothing to the file.
            if (command == null || result == null || result.getFaultDescriptionId() == null
                    || command.getFaultType() == null || result.getSuggestionId() == null) {
                continue;
            }
            String faultType = command.getFaultType();
            String resultId = result.getFaultDescriptionId();
            String solutionI = result.getSuggestionId();
            saver.updateResultOfTestItem(faultType, 1);
            saver.addFaultAdvice(faultType, resultId, solutionI, 1);
            saver.setProfileUsage(faultType, resultId, entity.getProfileUsage());
            if (entity.isPushedXiaoYi()) {
                saver.setPushedXiaoYi(faultType, resultId);
            }
            saveIsSuccess = true;
        }
        // If no entity was complete, no file is written, yet the upload still goes ahead, because
        // connectionService checks only the network and whether the entity list is empty.
        if (saveIsSuccess) {
            saver.saveResultXmlFile(mDetectResultPath, 0L, 0L,
                    mContext, DetectResultSaver.DetectionType.SMART_NOTIFY_TYPE);
        } else {
            Log.e(TAG, "xml save failed");
        }
    }

    private void closeService() {
        // After a real unbind mConnection becomes null, so later calls return without unbinding
        // again or calling back twice.
        if (mContext != null && mConnection != null && !mIsConnectionClosed) {
            Log.i(TAG, "closing upload service");
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
            mConnection = null;
            // Relies on the callback set in uploadDetectResult; it is called only when an unbind
            // has just taken place.
            mNotifyPushCallback.onUploadComplete();
            mContext = null;
        }
    }

    /**
     * Saves the detect result and uploads it.
     *
     * @param entityList details of detect result.
     * @param notifyPushCallback notifyPushCallback.
     */
    public void uploadDetectResult(List<NotificationEntity> entityList, NotifyPushCallback notifyPushCallback) {
        mNotifyPushCallback = notifyPushCallback;
        // Entities are appended, never cleared, so the list must be filled before binding, because
        // connectionService reads it once the service connects.
        mEntityList.addAll(entityList);
        saveResult(entityList);
        bindRemoteService();
    }
}
