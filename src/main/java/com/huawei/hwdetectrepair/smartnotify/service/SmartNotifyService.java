/*
 * Handles each start intent as a chain of Messages on one background HandlerThread, and each step
 * posts the next step with the same intent. MSG_INIT_CHECK applies the privacy, consent and
 * screen-crack gates. It then posts MSG_START_DISMISS, or MSG_UPDATE_CONFIG, which refreshes
 * config and token and forwards to the type named by the intent's FLAG_BROADCAST_TYPE extra.
 * Detection commands come from NotifyRules.xml in the smartnotify_faulttree folder that config
 * updates refresh, or from a transparent message itself. They wait in mDetectList between steps. A
 * branch with nothing left to do calls stop().
 */
package com.huawei.hwdetectrepair.smartnotify.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.DeviceVersionInfo;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SuperPrivacyHelper;
import com.huawei.hwdetectrepair.smartnotify.config.NotifyConfigEntity;
import com.huawei.hwdetectrepair.smartnotify.config.NotifyConfigUpdate;
import com.huawei.hwdetectrepair.smartnotify.config.NotifyDeviceInfo;
import com.huawei.hwdetectrepair.smartnotify.config.RequestEntity;
import com.huawei.hwdetectrepair.smartnotify.config.XmlSaxParser;
import com.huawei.hwdetectrepair.smartnotify.detect.DetectCommandManager;
import com.huawei.hwdetectrepair.smartnotify.detect.DetectNotifyCheck;
import com.huawei.hwdetectrepair.smartnotify.eventlistener.InstantMessage;
import com.huawei.hwdetectrepair.smartnotify.manager.SmartNotifyManager;
import com.huawei.hwdetectrepair.smartnotify.manager.TriggerEventManager;
import com.huawei.hwdetectrepair.smartnotify.push.PushXiaoYi;
import com.huawei.hwdetectrepair.smartnotify.utils.Constants;
import com.huawei.hwdetectrepair.smartnotify.utils.NotificationRightsUtils;
import com.huawei.hwdetectrepair.smartnotify.utils.ReportDataUtils;

import java.util.ArrayList;
import java.util.List;

public class SmartNotifyService extends Service {
    /**
     * Values 0, 1 and 3 can arrive in the intent's FLAG_BROADCAST_TYPE extra, and
     * MSG_UPDATE_CONFIG uses them directly as the next message type; 2 and 4 are private and
     * posted by this class itself.
     */
    public static final int MSG_START_NOTIFY = 0;
    public static final int MSG_START_DETECT = 1;
    public static final int MSG_START_DISMISS = 3;
    private static final String TAG = "SmartNotifyService";
    /**
     * Used as the action name for transparent messages and as the trigger name that throttles
     * push-token refresh.
     */
    private static final String POWER_DETECT = "android.intent.action.ACTION_POWER_CONNECTED";
    private static final int MSG_UPDATE_CONFIG = 2;
    private static final int MSG_INIT_CHECK = 4;
    private static final int INDEX_OF_FAULT_ID = 0;
    private static final int LIST_SIZE = 1;
    /**
     * A missing FLAG_BROADCAST_TYPE yields -1, which handleInitCheckMsg routes to
     * MSG_UPDATE_CONFIG; forwarded as a message type it reaches the default branch, which only
     * logs.
     */
    private static final int DEFAULT_VALUE = -1;
    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    private SmartNotifyManager mSmartNotifyManager = null;
    /**
     * Written by filterDetectCommand and read by the notify and detect steps, all on the handler
     * thread.
     */
    private List<DetectionCommand> mDetectList = null;
    private int mStopCount;
    /**
     * Each onStartCommand overwrites this, so steps still queued from an earlier start read extras
     * from the newest intent.
     */
    private Intent mIntent = null;

    private Context mContext;

    /**
     * onBind
     *
     * @param intent intent
     * @return null
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on every start. initThread creates the thread only once, while the manager singleton
     * receives a new callback each time.
     */
    private void initSmartNotify() {
        mSmartNotifyManager = SmartNotifyManager.getInstance(mContext);
        initThread();
        // 对结果回调进行处理
        mSmartNotifyManager.setCallback(new SmartServiceCallback());
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        mContext = this;
        Log.i(TAG, "onStartCommand. " + startId);
        initSmartNotify();

        // 上报缓存的数据
        ReportDataUtils.getInstance(this).uploadReportData();
        mIntent = intent;
        // The system can pass a null intent when it restarts the service. That start is then ended
        // straight away through stop().
        if (intent != null && mHandler != null) {
            Message message = mHandler.obtainMessage(MSG_INIT_CHECK, intent);
            mHandler.sendMessage(message);
        } else {
            Log.e(TAG, "intent (or mHandler) null in onStartCommand");
            stop();
        }
        return super.onStartCommand(intent, flag, startId);
    }

    /**
     * 初始化线程
     */
    private void initThread() {
        // One thread for the lifetime of the service instance; its single looper serializes every
        // pipeline step, across starts as well.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new ServiceHandler(mHandlerThread.getLooper());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        if (mHandler != null) {
            // Quitting the looper and removing callbacks drop any queued steps. The null handler
            // also makes onStartCommand take its stop branch afterwards.
            mHandlerThread.quit();
            mHandler.getLooper().quit();
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mSmartNotifyManager != null) {
            mSmartNotifyManager.destroyManager();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * stopSelf(int) stops the service only when the id equals the most recent start id. Counting
     * stop() calls therefore stops the service once it has stopped as many times as it was
     * started. Example: with starts 1 and 2, the first stop passes 1 and the service keeps
     * running; the second passes 2 and it stops. synchronized keeps each increment paired with its
     * stopSelf call.
     */
    private synchronized void stop() {
        mStopCount++;
        Log.i(TAG, "stopCount: " + mStopCount);
        stopSelf(mStopCount);
    }

    /**
     * Downloads the notify config into the same smartnotify_faulttree folder that getDetectionList
     * later reads NotifyRules.xml from. It does nothing when offline.
     */
    private void updateConfig() {
        if (Utils.isNetworkConnected(mContext)) {
            GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
            grsBaseInfo.setAppName(Constants.APP_NAME);
            String country = CountryUtils.getCurrentCountry(mContext);
            // The current country comes first, then the OPTB locale. GRS gets no empty country: in
            // that case the update is skipped.
            if (country == null || country.isEmpty()) {
                country = CountryUtils.getLocaleFromOptb();
            }

            if (country == null || country.isEmpty()) {
                Log.e(TAG, "country is empty, stop request GRS");
                return;
            }

            grsBaseInfo.setSerCountry(country);
            grsBaseInfo.setVersionName(DevicesInfoUtils.packageVersionName(mContext));
            // GRS must be initialized with app name, country and version before synGetGrsUrl can
            // resolve the "ROOT" address of the "com.huawei.configserver" service.
            GrsApi.grsSdkInit(mContext, grsBaseInfo);
            String rootUrl = CountryUtils.getUrlLog(GrsApi.synGetGrsUrl("com.huawei.configserver", "ROOT"), true);
            RequestEntity requestEntity = new RequestEntity(rootUrl,
                    "/servicesupport/updateserver/data/"
                            + "com.huawei.hwdetectrepair_SmartNotifyModule_notifyConfig",
                    "GET");

            DeviceVersionInfo versionInfo = DeviceVersionInfo.getInstance(mContext);
            // Device version details are added to the request URL before the download.
            requestEntity.setUrlWithRules(versionInfo);
            NotifyConfigUpdate configUpdate = new NotifyConfigUpdate(mContext,
                    mContext.getFilesDir() + "/smartnotify_faulttree", "NotifyConfig.zip",
                    requestEntity);
            configUpdate.updateConfig("smFat", false);
        } else {
            Log.i(TAG, "no network available");
        }
    }

    /**
     * Records which broadcast triggered this start and refreshes config only when
     * TriggerEventManager reports the interval for that action under "update_config_record" has
     * elapsed.
     */
    private void updateConfig(Message message, InstantMessage instantMessage) {
        Intent intent = null;
        if (message.obj instanceof Intent) {
            intent = (Intent) message.obj;
        }
        if (intent != null) {
            String actionName = "";
            // A transparent message is treated as a POWER_DETECT event. For other starts the
            // action comes from the intent, and an unreadable parcel leaves it empty.
            if (instantMessage != null && instantMessage.isFromTransparentMessage()) {
                actionName = POWER_DETECT;
            } else {
                try {
                    actionName = intent.getStringExtra("FLAG_BRAODCAST_MSG");
                } catch (BadParcelableException error) {
                    Log.i(TAG, "The BadParcelable is Illegal");
                }
            }

            ReportDataUtils reportDataUtils = ReportDataUtils.getInstance(mContext);
            reportDataUtils.saveBufferData(actionName, "broadcast");
            boolean isNeedUpdate = TriggerEventManager.getInstance(mContext)
                    .isTimeToUpdate(actionName, "update_config_record");
            if (isNeedUpdate) {
                updateConfig();
            }
        }
    }

    /**
     * Throttled under "get_token_time", the same key HmsPushTokenOperationThread writes after a
     * successful fetch. The interval is therefore measured from the last token actually obtained.
     * The fetch runs on its own thread, so this step does not wait for it.
     */
    private void updatePushToken() {
        boolean isNeedUpdate = TriggerEventManager.getInstance(mContext)
                .isTimeToUpdate(POWER_DETECT, "get_token_time");
        Log.i(TAG, "update push token is : " + isNeedUpdate);
        if (isNeedUpdate) {
            HmsPushTokenOperationThread pushTokenOperationThread = new HmsPushTokenOperationThread(
                    mContext, HmsPushTokenOperationThread.MethodType.OPERATE_METHOD_GET);
            pushTokenOperationThread.start();
        }
    }

    /**
     * Keeps only the rules in NotifyRules.xml for this action name; DetectCommandManager then
     * reduces them to the commands to run for the message.
     */
    private List<DetectionCommand> getDetectionList(String actionName, InstantMessage message) {
        XmlSaxParser configSaxParser = new XmlSaxParser(this);
        List<NotifyConfigEntity> entities = configSaxParser
                .parserConfigEntity(actionName, mContext.getFilesDir()
                        + "/smartnotify_faulttree", "NotifyRules.xml");
        DetectCommandManager detectManager = new DetectCommandManager(mContext);
        return detectManager.getCommandsToDetect(entities, message);
    }

    /**
     * Builds a one-entry rule list from the command and device info inside the transparent
     * message; the caller guarantees a non-null message.
     */
    private List<DetectionCommand> getTransparentDetectionList(InstantMessage message) {
        DetectionCommand detectionCommand = message.getDetectionCommand();
        NotifyDeviceInfo notifyInfo = message.getNotifyDeviceInfo();
        NotifyConfigEntity entity = new NotifyConfigEntity();

        entity.initConfigInfo(detectionCommand, notifyInfo);
        if (detectionCommand != null) {
            try {
                // A non-numeric frequency is logged, and the entity keeps the frequency
                // initConfigInfo gave it. An empty maxNotify likewise leaves the existing value in
                // place.
                entity.setFrequency(Integer.parseInt(detectionCommand.getFrequency()));
            } catch (NumberFormatException error) {
                Log.e(TAG, "number format exception");
            }
            if (!TextUtils.isEmpty(detectionCommand.getMaxNotify())) {
                entity.setMaxNotify(detectionCommand.getMaxNotify());
            }
        }
        List<NotifyConfigEntity> entities = new ArrayList<>(LIST_SIZE);
        entities.add(entity);
        DetectCommandManager detectManager = new DetectCommandManager(mContext);
        return detectManager.getCommandsToDetect(entities, message);
    }

    private void handleMessageMethod(Message message) {
        Log.i(TAG, "handleMessage: " + message.what);
        // Each step reads the instant message from the intent again, so non-transparent messages
        // get their fault-id command filled in before every branch.
        InstantMessage instantMessage = filterNotifyCommand(message);

        switch (message.what) {
            case MSG_START_NOTIFY:
                // Non-transparent: an action rule list must exist and one of its commands must
                // match the reported fault. Transparent: a command list must exist and one command
                // must carry a fault id. Every failure ends the start.
                if (instantMessage == null || !instantMessage.isFromTransparentMessage()) {
                    if (filterDetectCommand(message, null)) {
                        if (!prepareInstantNotify(instantMessage)) {
                            Log.i(TAG, "no instant notify, stop service");
                            stop();
                        }
                    } else {
                        Log.i(TAG, "no instant notify, stop service");
                        stop();
                    }
                } else {
                    if (!filterDetectCommand(message, instantMessage)
                            || !isTransparentMessageNeedNotify(instantMessage)) {
                        Log.i(TAG, "no instant notify, stop service");
                        stop();
                    }
                }
                break;
            case MSG_START_DETECT:
                startDetectHandleMethod(message, instantMessage);
                break;
            case MSG_UPDATE_CONFIG:
                // After the config and token refresh, the intent's own type picks the next step.
                // Example: FLAG_BROADCAST_TYPE 1 posts MSG_START_DETECT with the same intent.
                tryUpdateConfig(message, instantMessage);
                updatePushToken();
                if (mHandler != null && mIntent != null) {
                    message = mHandler.obtainMessage(
                            mIntent.getIntExtra("FLAG_BROADCAST_TYPE", DEFAULT_VALUE),
                            mIntent);
                    mHandler.sendMessage(message);
                } else {
                    Log.e(TAG, "intent (or mHandler) is null, stop service");
                    stop();
                }
                break;
            case MSG_START_DISMISS:
                Log.i(TAG, "pushNotification dismiss");
                // dismissInstantNotify only validates the ids; the dismiss notification itself is
                // pushed here.
                if (!dismissInstantNotify(instantMessage)) {
                    Log.e(TAG, "dismiss intent (or mHandler) is null, stop service");
                    stop();
                } else {
                    mSmartNotifyManager.pushDismissNotification(instantMessage);
                }
                break;
            case MSG_INIT_CHECK:
                handleInitCheckMsg(instantMessage);
                break;
            default:
                Log.w(TAG, "message invalid");
                break;
        }
    }

    /**
     * Gates run in order, and the first one that fails stops the service. A type of
     * MSG_START_DISMISS skips the config refresh; any other value, including a missing one, goes
     * through MSG_UPDATE_CONFIG.
     */
    private void handleInitCheckMsg(InstantMessage message) {
        // 隐私模式下，停止服务
        if (SuperPrivacyHelper.isSuperPrivacy(SmartNotifyService.this)) {
            Log.w(TAG, "is super privacy");
            stop();
            return;
        }
        // 没有用户协议，停止服务
        if (!NotificationRightsUtils.isMyHwAppSmartNotifyOpen(mContext)
                && !PushXiaoYi.isPush(mContext)) {
            Log.w(TAG, "user not agreed");
            stop();
            return;
        }
        // 不满足碎屏险推送条件，停止服务
        if (!isScreenCrackNotify(message)) {
            Log.w(TAG, "not screen crack insurance notify");
            stop();
            return;
        }
        try {
            Message msg;
            int type = mIntent.getIntExtra("FLAG_BROADCAST_TYPE", DEFAULT_VALUE);
            if (type == MSG_START_DISMISS) {
                msg = mHandler.obtainMessage(MSG_START_DISMISS, mIntent);
            } else {
                msg = mHandler.obtainMessage(MSG_UPDATE_CONFIG, mIntent);
            }
            mHandler.sendMessage(msg);
        } catch (BadParcelableException error) {
            Log.e(TAG, "get extra error");
            stop();
        }
    }

    /**
     * 尝试更新配置
     *
     * @param message        Message
     * @param instantMessage InstantMessage
     */
    private void tryUpdateConfig(Message message, InstantMessage instantMessage) {
        if (!isNeedUpdateConfig(instantMessage)) {
            Log.i(TAG, "do not need update config");
            return;
        }
        updateConfig(message, instantMessage);
    }

    /**
     * Non-transparent starts always update, subject to the time throttle later. A transparent
     * message updates only when its flag is present and not "0". Example: "1" updates, "0" or null
     * does not.
     */
    private boolean isNeedUpdateConfig(InstantMessage instantMessage) {
        if (instantMessage != null && instantMessage.isFromTransparentMessage()) {
            String updateConfig = instantMessage.getUpdateConfig();
            return !NullUtil.isNull(updateConfig) && !"0".equals(updateConfig);
        }
        return true;
    }

    /**
     * Schedules the commands that filterDetectCommand stored. The manager later reports completion
     * through SmartServiceCallback, which calls stop().
     */
    private void startDetectHandleMethod(Message message, InstantMessage instantMessage) {
        if (filterDetectCommand(message, instantMessage)) {
            if (mSmartNotifyManager == null) {
                Log.e(TAG, "mSmartNotifyManager null");
            } else {
                mSmartNotifyManager.setInstantMessage(instantMessage);
                mSmartNotifyManager.scheduleDetect(mDetectList);
            }
        } else {
            Log.i(TAG, "no detect item, stop service");
            stop();
        }
    }

    /**
     * Sets mDetectList as a side effect. For a transparent message, the list built from the
     * message is assigned first and is replaced by the rules list whenever the intent carries an
     * action with matching rules. Returns true if the rules list is non-empty, otherwise whether the transparent list
     * was non-empty.
     */
    private boolean filterDetectCommand(Message message, InstantMessage instantMessage) {
        Intent intent = null;
        if (message.obj instanceof Intent) {
            intent = (Intent) message.obj;
        }
        boolean isTransparentListValid = false;
        if (intent != null) {
            if (instantMessage != null && instantMessage.isFromTransparentMessage()) {
                // The list built from the transparent message is kept only when the intent's
                // action finds no rules.
                mDetectList = getTransparentDetectionList(instantMessage);
                if (NullUtil.isNull(mDetectList)) {
                    Log.e(TAG, "mDetectList null or isEmpty");
                } else {
                    isTransparentListValid = true;
                }
            }
            String actionName = intent.getStringExtra("FLAG_BRAODCAST_MSG");
            if (actionName != null && !actionName.isEmpty()) {
                List<DetectionCommand> rulesList = getDetectionList(actionName, instantMessage);
                if (rulesList != null && !rulesList.isEmpty()) {
                    mDetectList = rulesList;
                    return true;
                } else {
                    Log.e(TAG, "mDetectList null or isEmpty");
                }
            } else {
                Log.e(TAG, "actionName invalid");
            }
        }
        return isTransparentListValid;
    }

    /**
     * Reads the serializable FLAG_BROADCAST_NOTITY_DATA extra. A missing extra, an unreadable
     * parcel or an object of another type all give null. A transparent message is returned
     * unchanged.
     */
    private InstantMessage filterNotifyCommand(Message message) {
        Intent intent = null;
        if (message.obj instanceof Intent) {
            intent = (Intent) message.obj;
        }
        if (intent == null) {
            Log.e(TAG, "intent null");
            return null;
        }
        Object obj = null;
        try {
            obj = intent.getSerializableExtra("FLAG_BROADCAST_NOTITY_DATA");
        } catch (BadParcelableException error) {
            Log.e(TAG, "get instant message from intent exception");
        }
        if (obj == null) {
            Log.e(TAG, "obj null");
            return null;
        }
        if (obj instanceof InstantMessage) {
            InstantMessage instantMessage = (InstantMessage) obj;
            if (instantMessage.isFromTransparentMessage()) {
                return instantMessage;
            }
            DetectionResult detectionResult = instantMessage.getDetectionResult();
            String detectId = detectionResult == null ? null : detectionResult.getFaultDescriptionId();
            // A non-transparent message that carries only a detection result gets a command
            // holding that single fault id. isScreenCrackNotify and dismissInstantNotify can then
            // read it. Example: fault description id "X" becomes a command with faultId ["X"].
            if (!TextUtils.isEmpty(detectId) && instantMessage.getDetectionCommand() == null) {
                String[] faultIdList = new String[1];
                faultIdList[INDEX_OF_FAULT_ID] = detectId;
                DetectionCommand detectCommand = new DetectionCommand();
                detectCommand.setFaultId(faultIdList);
                instantMessage.setDetectionCommand(detectCommand);
            }
            return instantMessage;
        } else {
            Log.e(TAG, "instantMessage is not legal object");
        }
        return null;
    }

    /**
     * Runs only after filterDetectCommand returned true, so mDetectList is non-empty here. Each
     * command with a fault id sends the same message once more and records the time for its first
     * fault id and type under "last_detect_time". Two such commands notify twice.
     */
    private boolean isTransparentMessageNeedNotify(InstantMessage message) {
        boolean isInstantNotify = false;
        if (message == null) {
            return false;
        }
        String[] curFaultId;
        if (mSmartNotifyManager == null) {
            return false;
        }
        for (DetectionCommand detectionCommand : mDetectList) {
            if (detectionCommand == null) {
                Log.e(TAG, "detect is null");
                continue;
            }
            curFaultId = detectionCommand.getFaultId();
            if (NullUtil.isNull(curFaultId)) {
                continue;
            }
            isInstantNotify = true;
            Log.i(TAG, "start instant notify");
            mSmartNotifyManager.instantTransparentNotifyOfInstantMessage(message);
            DetectNotifyCheck detectNotifyCheck
                    = new DetectNotifyCheck(mContext, "last_detect_time");
            String currentDate = DateUtil.getNewCurrentDateString();
            detectNotifyCheck.recordResultCurrentTime(curFaultId[INDEX_OF_FAULT_ID],
                    detectionCommand.getType(), currentDate);
        }
        return isInstantNotify;
    }

    /**
     * Requires a fault description id and the manager's GPS whitelist check to pass. It then
     * notifies once for each command whose first fault id equals that id, attaching that command
     * to the message first. mDetectList is non-empty because filterDetectCommand returned true
     * just before.
     */
    private boolean prepareInstantNotify(InstantMessage message) {
        boolean isInstantNotify = false;
        if (message == null) {
            return false;
        }
        String[] curFaultId;
        DetectionResult detectionResult = message.getDetectionResult();
        if (detectionResult == null) {
            Log.e(TAG, "instantMessage detection result is null");
            return false;
        }
        String faultId = detectionResult.getFaultDescriptionId();
        Log.i(TAG, "instantMessage faultid: " + faultId);
        if (faultId == null) {
            return false;
        }
        if (mSmartNotifyManager == null) {
            Log.e(TAG, "failed to conduct instant notify");
            return false;
        }
        if (!mSmartNotifyManager.isContainGpsWhite(message)) {
            return false;
        }
        for (DetectionCommand detectionCommand : mDetectList) {
            if (detectionCommand == null) {
                Log.e(TAG, "detect is null");
                continue;
            }
            curFaultId = detectionCommand.getFaultId();
            if (curFaultId == null || curFaultId.length == 0) {
                continue;
            }
            if (faultId.equals(curFaultId[INDEX_OF_FAULT_ID])) {
                // This one fault id is skipped unless CommonUtils.isServiceAppUpdatedByVersionCode
                // returns true for 100103400L.
                if ("820001048".equals(curFaultId[INDEX_OF_FAULT_ID])
                        && !CommonUtils.isServiceAppUpdatedByVersionCode(mContext, 100103400L)) {
                    Log.e(TAG, "USB standby liquid occur and service APP is not update");
                    continue;
                }
                isInstantNotify = true;
                Log.i(TAG, "start instant notify");
                message.setDetectionCommand(detectionCommand);
                mSmartNotifyManager.instantNotify(message);
                DetectNotifyCheck detectNotifyCheck = new DetectNotifyCheck(mContext,
                        "last_detect_time");
                String currentDate = DateUtil.getCurrentDateString();
                detectNotifyCheck.recordResultCurrentTime(faultId, detectionCommand.getType(),
                        currentDate);
            }
        }
        return isInstantNotify;
    }

    /**
     * Only validates the message. It returns true when the manager exists, the result has a fault
     * description id and the attached command's first fault id is non-empty.
     */
    private boolean dismissInstantNotify(InstantMessage message) {
        if (mSmartNotifyManager == null || message == null) {
            Log.e(TAG, "failed to conduct instant notify");
            return false;
        }
        DetectionResult detectionResult = message.getDetectionResult();
        if (detectionResult == null) {
            Log.e(TAG, "instantMessage detection result is null");
            return false;
        }
        String faultId = detectionResult.getFaultDescriptionId();

        if (faultId == null) {
            return false;
        }

        DetectionCommand dialogCommand = message.getDetectionCommand();

        if (dialogCommand == null) {
            Log.e(TAG, "instantMessage detection command is null");
            return false;
        }
        String[] dialogFaultId = dialogCommand.getFaultId();
        if (dialogFaultId == null || dialogFaultId.length <= 0) {
            return false;
        }

        return !TextUtils.isEmpty(dialogFaultId[INDEX_OF_FAULT_ID]);
    }

    /**
     * The check uses the command's first fault id. "842006001" needs OOBE agreement without
     * MyHwApp privacy agreement, and "842006002" needs MyHwApp privacy agreement. Any other id, or
     * none, passes.
     */
    private boolean isScreenCrackNotify(InstantMessage instantMessage) {
        String detectId = null;
        if (instantMessage != null && instantMessage.getDetectionCommand() != null
                && !NullUtil.isNull(instantMessage.getDetectionCommand().getFaultId())) {
            detectId = instantMessage.getDetectionCommand().getFaultId()[0];
        }

        if ("842006001".equals(detectId)) {
            return NotificationRightsUtils.isOobeAgree(mContext)
                    && !NotificationRightsUtils.isMyHwAppAgreePrivacy(mContext);
        } else if ("842006002".equals(detectId)) {
            return NotificationRightsUtils.isMyHwAppAgreePrivacy(mContext);
        }
        return true;
    }

    /**
     * Bound to mHandlerThread's looper, so every step runs there, one at a time.
     */
    private class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            handleMessageMethod(message);
        }
    }

    /**
     * Each completion report from the manager ends one start through stop().
     */
    private class SmartServiceCallback implements ServiceCallback {
        @Override
        public void onServiceComplete() {
            stop();
        }
    }
}
