/*
 * Singleton that turns instant diagnosis reports into smart notifications and runs detection task
 * lists on its own handler thread. instantNotify asks ProfileManager for a decision and requests
 * fault descriptions through FaultManager; DescriptionHandler.complete then builds the
 * notification from them. The transparent and dismiss paths build NotificationEntity objects
 * directly. Every path hands its entities to a new NotificationPush and registers it in the shared
 * push list, which closeSmartNotifyServiceAfterLimit later closes. mDetectionDate and
 * mDetCloseDate are written only by instantNotify and read by the other builders. Service shutdown
 * goes through the ServiceCallback given to setCallback; while it is null, stop requests only log.
 */
package com.huawei.hwdetectrepair.smartnotify.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.huawei.hwdetectrepair.commonlibrary.faultdescription.DescriptionListener;
import com.huawei.hwdetectrepair.commonlibrary.faultdescription.FaultDetail;
import com.huawei.hwdetectrepair.commonlibrary.faultdescription.FaultManager;
import com.huawei.hwdetectrepair.commonlibrary.utils.AndroidUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.smartnotify.config.CarePolicy;
import com.huawei.hwdetectrepair.smartnotify.config.XmlSaxParser;
import com.huawei.hwdetectrepair.smartnotify.detect.SmartDetect;
import com.huawei.hwdetectrepair.smartnotify.eventlistener.InstantMessage;
import com.huawei.hwdetectrepair.smartnotify.local.data.NotificationEntity;
import com.huawei.hwdetectrepair.smartnotify.push.NotificationPush;
import com.huawei.hwdetectrepair.smartnotify.service.ServiceCallback;
import com.huawei.hwdetectrepair.smartnotify.utils.FormatStringUtils;
import com.huawei.hwdetectrepair.smartnotify.utils.NotificationRightsUtils;
import com.huawei.hwdetectrepair.smartnotify.utils.ReportDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅设备即时诊断举报信息进行弹窗
 */
public class SmartNotifyManager {
    private static final String TAG = "SmartNotifyManager";

    private static final int INIT_OF_CAPACITY = 1;
    /**
     * Initial capacity for the map in getFormatTitleAndContentMap, which holds at most two keys:
     * the description id and the suggestion id.
     */
    private static final int INIT_MAP_SIZE = 2;

    /**
     * These four fragments are joined by generateExtraInfoForRepair into {"KEY":["value"]}.
     */
    private static final String ANGLE_BRACKETS_START = "[\"";
    private static final String CURLY_BRACKETS_START = "{\"";
    private static final String CURLY_BRACKETS_END = "\"]}";
    private static final String COLON = "\":";
    private static final int STRING_BUILDER_SIZE = 16;
    /**
     * Initial capacity for the id list in instantNotify and the entity list in
     * DescriptionHandler.complete.
     */
    private static final int LIST_SIZE = 10;
    /**
     * Capacity for lists that always hold exactly one entity.
     */
    private static final int LIST_SIZE_FOR_ONE = 1;

    private Context mContext;

    /**
     * Created once by initThread; every message posted to mHandler runs on this thread instead of
     * the caller's.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private ServiceCallback mServiceCallback = null;

    /**
     * Copy-on-write, so closeSmartNotifyServiceAfterLimit can iterate while addPush and subPush
     * change the list from other threads without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<NotificationPush> mNotificationPushList = new CopyOnWriteArrayList<>();

    /**
     * Message codes dispatched by ManagerHandler.handleMessage.
     */
    private static final int MSG_START_DETECT = 0;
    private static final int MSG_NOTIFY_COMPLETE = 1;

    /**
     * Cleared by destroyManager.
     */
    private InstantMessage mInstantMessage;

    /**
     * Set at the start of every instantNotify call, even one that returns early; copied into
     * entities as the detection start date.
     */
    private String mDetectionDate;

    /**
     * Set in instantNotify only after the decision step succeeds; copied into entities as the
     * detection end date.
     */
    private String mDetCloseDate;

    public void setInstantMessage(InstantMessage instantMessage) {
        mInstantMessage = instantMessage;
    }

    public InstantMessage getInstantMessage() {
        return mInstantMessage;
    }

    /**
     * 保存serviceCallback的实例，
     *
     * @param callback 抽象回调类
     */
    public synchronized void setCallback(ServiceCallback callback) {
        mServiceCallback = callback;
    }

    /**
     * volatile is required by the double-checked locking in getInstance, so that other threads
     * never see a partly built instance.
     */
    private static volatile SmartNotifyManager sManager;

    /**
     * The thread starts here, so scheduleDetect can post messages as soon as getInstance returns.
     */
    private SmartNotifyManager(Context context) {
        mContext = context;
        initThread();
    }

    /**
     * 获取单例
     *
     * @param context Context对象
     * @return SmartNotifyManager
     */
    public static SmartNotifyManager getInstance(Context context) {
        if (sManager == null) {
            synchronized (SmartNotifyManager.class) {
                if (sManager == null) {
                    sManager = new SmartNotifyManager(context);
                }
            }
        }
        return sManager;
    }

    /**
     * 将推送信息加入集合
     *
     * @param notificationPush 推送信息
     */
    public void addPush(NotificationPush notificationPush) {
        // ODM设备不加入推送
        if (PlatformUtils.isOdmDevice()) {
            return;
        }
        // 判断手机用户体验设置关于营销消息是否打开
        if (NotificationRightsUtils.shouldBlockMarketingNotification(mContext, notificationPush.getNotifyEntities())) {
            return;
        }
        mNotificationPushList.add(notificationPush);
        Log.i(TAG, "push num in add: " + mNotificationPushList.size());
    }

    /**
     * 将发送消息的实例移除集合
     *
     * @param notificationPush 推送信息
     */
    public void subPush(NotificationPush notificationPush) {
        // Removing a push that is not in the list changes nothing.
        mNotificationPushList.remove(notificationPush);
        Log.i(TAG, "push num in sub: " + mNotificationPushList.size());
    }

    /**
     * The null check stops a second thread from starting if this runs again. The thread is named
     * after the class's simple name.
     */
    private void initThread() {
        if (mHandlerThread == null) {
            // 启动handler Thread
            mHandlerThread = new HandlerThread(this.getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new ManagerHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * 销毁管理类
     */
    public void destroyManager() {
        // 不为null才执行
        if (sManager != null) {
            mInstantMessage = null;
            sManager.mHandlerThread.quit();
            sManager.mHandler.getLooper().quit();
            sManager = null;
        }
    }

    /**
     * 接收检测任务,并开启子线程.
     *
     * @param taskList 检测任务
     */
    public void scheduleDetect(List<DetectionCommand> taskList) {
        // The list reference travels in msg.obj, and startDetect reads it later on the handler
        // thread.
        Message message = mHandler.obtainMessage(MSG_START_DETECT, taskList);
        mHandler.sendMessage(message);
    }

    /**
     * 匹配当前设备是否在白名单内
     *
     * @param instantMessage InstantMessage 对象
     * @return boolean
     */
    public boolean isContainGpsWhite(InstantMessage instantMessage) {
        if (instantMessage == null) {
            return false;
        }
        boolean isWhite = true;
        if (instantMessage.getExtraInfo() != null) {
            XmlSaxParser xmlSaxParser = new XmlSaxParser(mContext);
            String path = AndroidUtils.getAppDataDir(mContext) + "/config";

            List<String> whiteList = xmlSaxParser.parserWhiteList("gps_notify_white_list", path, "631.xml");
            if (whiteList != null && !whiteList.contains(instantMessage.getExtraInfo())) {
                isWhite = false;
            }
        }
        return isWhite;
    }

    /**
     * 支持瞬时弹窗
     *
     * @param instantMessage 故障信息
     */
    public synchronized void instantNotify(InstantMessage instantMessage) {
        mDetectionDate = DateUtil.getCurrentDateString();

        List<String> ids = new ArrayList<>(LIST_SIZE);
        // 获取诊断信息id
        ProfileManager profileManager = new ProfileManager(mContext);

        // 根据场景获取决策结果：0使用诊断结果的描述，1使用关怀策略，其他不处理
        int result = profileManager.getDecisionResultForLocal(instantMessage.getDetectionCommand().getUserDefined());
        if (result == 0) {
            ids.add(instantMessage.getDetectionResult().getFaultDescriptionId());
            ids.add(instantMessage.getDetectionResult().getSuggestionId());
        } else if (result == 1) {
            CarePolicy carePolicy = profileManager.getCarePolicy();
            ids.add(carePolicy.getTitle());
            ids.add(carePolicy.getContent());
            instantMessage.getDetectionCommand().setHandleType(carePolicy.getHandleType());
        } else {
            return;
        }

        mDetCloseDate = DateUtil.getCurrentDateString();
        FaultManager faultManager = new FaultManager(mContext);
        faultManager.getDescription("1", ids, new DescriptionHandler(instantMessage, mContext));
        // Records this interface call in the report buffer; DescriptionHandler.onUpdate later adds
        // the success count under the same path.
        ReportDataUtils.getInstance(mContext).saveBufferData("/faultcheck/getDetectionByCode", "interface");
    }

    /**
     * 静默转弹窗的策略
     *
     * @param entities       NotificationEntity集合
     * @param instantMessage InstantMessage
     */
    public synchronized void instantTransparentNotify(List<NotificationEntity> entities,
            InstantMessage instantMessage) {
        // 校验entitiesList
        if (NullUtil.isNull(entities)) {
            Log.e(TAG, "entities null or isEmpty");
            return;
        }
        if (instantMessage == null) {
            return;
        }
        // 校验carePolicies
        List<CarePolicy> carePolicies = instantMessage.getCarePolicyList();
        if (NullUtil.isNull(carePolicies)) {
            Log.e(TAG, "carePolicies null or isEmpty");
            return;
        }
        CarePolicy carePolicy;
        // A new ProfileManager per call; getProfileUsage is read from this same object inside the
        // loop.
        ProfileManager profileManager = new ProfileManager(mContext);
        int result = profileManager.getDecisionResult(instantMessage.getCarePolicyList());
        if (result == 0) {
            carePolicy = carePolicies.get(0);
        } else if (result == 1) {
            carePolicy = profileManager.getCarePolicy();
        } else {
            return;
        }
        // 校验 carePolicy
        if (NullUtil.isNull(carePolicy)) {
            Log.e(TAG, "carePolicy null or isEmpty");
            return;
        }

        List<NotificationEntity> notifyEntities = new ArrayList<>(entities.size());
        for (NotificationEntity entity : entities) {
            entity.getDetectionCommand().setHandleType(carePolicy.getHandleType());
            entity.setNotifyTitle(carePolicy.getTitle());
            entity.setNotifyContent(carePolicy.getContent());
            entity.setCarePolicy(carePolicy);
            entity.setProfileUsage(profileManager.getProfileUsage());
            notifyEntities.add(entity);
        }

        if (notifyEntities.size() > 0) {
            NotificationPush notificationPush = new NotificationPush(mContext, ServicePackageUtil.getPackageName(),
                    ServicePackageUtil.getPushNotificationService());
            notificationPush.pushSmartNotification(notifyEntities);
            addPush(notificationPush);
        }
    }

    /**
     * 支持即时弹窗
     *
     * @param instantMessage 故障信息
     */
    public void instantTransparentNotifyOfInstantMessage(InstantMessage instantMessage) {
        if (instantMessage == null) {
            return;
        }
        // 校验carePolicies
        List<CarePolicy> carePolicies = instantMessage.getCarePolicyList();
        if (NullUtil.isNull(carePolicies)) {
            Log.e(TAG, "carePolicies null or isEmpty");
            return;
        }
        CarePolicy carePolicy;
        ProfileManager profileManager = new ProfileManager(mContext);
        int result = profileManager.getDecisionResult(instantMessage.getCarePolicyList());
        if (result == 0) {
            carePolicy = carePolicies.get(0);
        } else if (result == 1) {
            carePolicy = profileManager.getCarePolicy();
        } else {
            return;
        }
        // 校验 carePolicy
        if (NullUtil.isNull(carePolicy)) {
            Log.e(TAG, "carePolicy null or isEmpty");
            return;
        }
        NotificationEntity notificationEntity = new NotificationEntity();
        notificationEntity.setNotifyTitle(carePolicy.getTitle());
        notificationEntity.setNotifyContent(carePolicy.getContent());
        DetectionCommand tmpCommand = instantMessage.getDetectionCommand();
        tmpCommand.setHandleType(carePolicy.getHandleType());
        notificationEntity.setCarePolicy(carePolicy);
        notificationEntity.setDetectionCommand(tmpCommand);
        // 获取诊断结果对象，生成notifyEntities
        DetectionResult detectionResult = instantMessage.getDetectionResult();

        notificationEntity.setDetectionResult(detectionResult);

        // 订阅获取UUID,注册
        notificationEntity.setTransId(Utils.getDetectNumber(3).orElse(null));
        notificationEntity.setDetectionStartDate(mDetectionDate);
        notificationEntity.setDetectionEndDate(mDetCloseDate);
        List<NotificationEntity> notifyEntities = new ArrayList<>(LIST_SIZE_FOR_ONE);
        notifyEntities.add(notificationEntity);
        NotificationPush notificationPush = new NotificationPush(mContext, ServicePackageUtil.getPackageName(),
                ServicePackageUtil.getPushNotificationService());
        notificationPush.pushSmartNotification(notifyEntities);
        addPush(notificationPush);
    }

    /**
     * 从EIT获取到的DescriptionList中，找出detectionResult对应的标题和内容
     *
     * @param faultDetails    要处理的EIT故障描述信息
     * @param detectionResult 诊断结果
     * @return Map 返回处理好的结果
     */
    public Map<String, String> getFormatTitleAndContentMap(List<FaultDetail> faultDetails,
                                                           DetectionResult detectionResult) {
        Map<String, String> idTitle = new HashMap<>(INIT_MAP_SIZE);
        for (FaultDetail detail : faultDetails) {
            if (detectionResult.getFaultDescriptionId().equals(detail.getCode())) {
                String detailStr = detail.getDetail();
                if (detectionResult.getFaultDescriptionTransArray() != null) {
                    detailStr = FormatStringUtils.formatString(detailStr,
                            FormatStringUtils.convertIntArrayToInteger(detectionResult.getFaultDescriptionTransArray()))
                            .orElse(null);
                }
                idTitle.put(detectionResult.getFaultDescriptionId(), detailStr);
            }
            if (detectionResult.getSuggestionId().equals(detail.getCode())) {
                String detailStr = detail.getDetail();
                if (detectionResult.getRepairSuggestionTransArray() != null) {
                    detailStr = FormatStringUtils.formatString(detailStr,
                            FormatStringUtils.convertIntArrayToInteger(detectionResult.getRepairSuggestionTransArray()))
                            .orElse(null);
                }
                idTitle.put(detectionResult.getSuggestionId(), detailStr);
            }
        }
        return idTitle;
    }

    /**
     * Produces a JSON object holding "fault_stat" and "usb_liquid_state", each only when
     * non-empty. For example, an empty status with stateInfo {"usb_liquid_state":"1"} gives
     * {"usb_liquid_state":"1"}. Unparsable stateInfo stops the service and returns empty, which
     * makes pushDismissNotification return.
     */
    private Optional<String> getDismissExtraInfo(InstantMessage instantMessage) {
        JSONObject jsonItemObject = new JSONObject();
        String tmpStateInfo = instantMessage.getStateInfo();
        try {
            if (!TextUtils.isEmpty(instantMessage.getStatus())) {
                jsonItemObject.put("fault_stat", instantMessage.getStatus());
            }
            JSONObject stateInfoObj;
            if (TextUtils.isEmpty(tmpStateInfo)) {
                stateInfoObj = new JSONObject();
            } else {
                stateInfoObj = new JSONObject(tmpStateInfo);
            }
            if (!TextUtils.isEmpty(stateInfoObj.optString("usb_liquid_state"))) {
                jsonItemObject.put("usb_liquid_state",
                        stateInfoObj.optString("usb_liquid_state"));
            }
        } catch (JSONException exception) {
            Log.e(TAG, "JSONException Error");
            // 关闭弹窗业务和服务
            stopSmartNotifyService();
            return Optional.empty();
        }
        return Optional.of(jsonItemObject.toString());
    }

    /**
     * Like getDismissExtraInfo but without "fault_stat", and adds "auto_remove" as a JSON array
     * when auto-remove fault ids exist. For example, ids ["a","b"] with empty stateInfo give
     * {"auto_remove":["a","b"]}. A parse failure stops the service before returning empty.
     */
    private Optional<String> getPushExtraInfo(InstantMessage instantMessage) {
        JSONObject jsonItemObject = new JSONObject();
        String[] autoRemoveArray = instantMessage.getAutoRemoveFaultIds();
        String tmpStateInfo = instantMessage.getStateInfo();
        try {
            JSONObject stateInfoObj;
            if (TextUtils.isEmpty(tmpStateInfo)) {
                stateInfoObj = new JSONObject();
            } else {
                stateInfoObj = new JSONObject(tmpStateInfo);
            }
            if (!TextUtils.isEmpty(stateInfoObj.optString("usb_liquid_state"))) {
                jsonItemObject.put("usb_liquid_state",
                        stateInfoObj.optString("usb_liquid_state"));
            }
            if (autoRemoveArray != null && autoRemoveArray.length > 0) {
                JSONArray jsonarray = new JSONArray(autoRemoveArray);
                jsonItemObject.put("auto_remove", jsonarray);
            }
        } catch (JSONException exception) {
            Log.e(TAG, "JSONException Error");
            // 关闭弹窗业务和服务
            stopSmartNotifyService();
            return Optional.empty();
        }
        return Optional.of(jsonItemObject.toString());
    }

    /**
     * 接收故障状态变更消息,推送消除通知.
     *
     * @param instantMessage   InstantMessage 故障信息
     */
    public synchronized void pushDismissNotification(InstantMessage instantMessage) {
        // 参数校验
        String extraInfo = getDismissExtraInfo(instantMessage).orElse(null);
        if (extraInfo == null) {
            return;
        }
        NotificationEntity notificationEntity = new NotificationEntity();
        notificationEntity.setExtraInfo(extraInfo);
        notificationEntity.setDetectionResult(instantMessage.getDetectionResult());
        notificationEntity.setDetectionCommand(instantMessage.getDetectionCommand());
        List<NotificationEntity> notifyEntity = new ArrayList<>(LIST_SIZE_FOR_ONE);
        notifyEntity.add(notificationEntity);
        NotificationPush notificationPush = new NotificationPush(mContext, ServicePackageUtil.getPackageName(),
                ServicePackageUtil.getPushNotificationService());
        notificationPush.pushSmartNotification(notifyEntity);
        addPush(notificationPush);
    }

    /**
     * generate extra info for repair
     *
     * @param repairIds  repairIds
     * @param extraValue extraValue
     * @return String
     */
    private String generateExtraInfoForRepair(List<String> repairIds, String extraValue) {
        StringBuilder extraInfo = new StringBuilder(STRING_BUILDER_SIZE);
        if (repairIds == null || repairIds.isEmpty() || extraValue == null) {
            return extraInfo.toString();
        }
        for (String repairId : repairIds) {
            if ("REPAIR_SETTING_GPS_APP_SWITCH_ON".equals(repairId)) {
                extraInfo.append(CURLY_BRACKETS_START).append("REPAIR_SETTING_GPS_APP_SWITCH")
                        .append(COLON).append(ANGLE_BRACKETS_START).append(extraValue)
                        .append(CURLY_BRACKETS_END);
                return extraInfo.toString();
            }
        }
        return extraInfo.toString();
    }

    /**
     * Copies every key of the repair object over the push object, so the repair value wins on a
     * shared key. If either string fails to parse, the push info is returned unchanged.
     */
    private String mergeExtraInfo(String pushExtraInfo, String repairExtraInfo) {
        if (TextUtils.isEmpty(repairExtraInfo)) {
            return pushExtraInfo;
        }
        try {
            JSONObject merged = new JSONObject(pushExtraInfo);
            JSONObject repairObj = new JSONObject(repairExtraInfo);
            Iterator<String> keys = repairObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                merged.put(key, repairObj.get(key));
            }
            return merged.toString();
        } catch (JSONException exception) {
            Log.e(TAG, "JSONException Error");
            return pushExtraInfo;
        }
    }

    /**
     * 检测项目集合是否为空，不为空则开始检测
     *
     * @param taskList 检测项目集合
     */
    private synchronized void startDetect(List<DetectionCommand> taskList) {
        if (taskList == null || taskList.isEmpty()) {
            // 关闭服务
            stopSmartNotifyService();
            Log.e(TAG, "input list contains no detect task");
            return;
        }
        // 执行检测动作
        SmartDetect smartDetect = new SmartDetect(mContext, taskList);
        smartDetect.startDetect();
    }

    /**
     * 子线程Handler
     */
    private class ManagerHandler extends Handler {
        ManagerHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 处理获取到的检测任务
            Log.i(TAG, "handleMessage : " + msg.what);

            switch (msg.what) {
                case MSG_START_DETECT:
                    // Only the container type can be checked here; the element type is assumed by
                    // the unchecked cast.
                    if (!(msg.obj instanceof List)) {
                        Log.e(TAG, "msg args error");
                        return;
                    }
                    List<DetectionCommand> taskList = (List<DetectionCommand>) msg.obj;
                    startDetect(taskList);
                    break;
                case MSG_NOTIFY_COMPLETE:
                    closeSmartNotifyServiceAfterLimit();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 供订阅,取全量描述,请求监听
     */
    private class DescriptionHandler implements DescriptionListener {
        private InstantMessage mInstantMsg;
        private Context mLocalContext;

        /**
         * 构造方法
         *
         * @param instantMessage 举报的故障信息
         * @param context        上下文环境
         */
        private DescriptionHandler(InstantMessage instantMessage, Context context) {
            mInstantMsg = instantMessage;
            mLocalContext = context;
        }

        @Override
        public void complete(List<FaultDetail> faultDetails) {
            if (mInstantMsg == null) {
                return;
            }
            // 获取诊断结果对象，生成notifyEntities
            DetectionResult detectionResult = mInstantMsg.getDetectionResult();
            if (detectionResult == null) {
                stopSmartNotifyService();
                return;
            }
            // 订阅弹窗设置title,content begin
            NotificationEntity notificationEntity = new NotificationEntity();
            Map<String, String> idTitle3 = getFormatTitleAndContentMap(faultDetails, detectionResult);
            String markingTitle3 = idTitle3.get(detectionResult.getFaultDescriptionId());
            String markingContent3 = idTitle3.get(detectionResult.getSuggestionId());
            // 弹窗的标题或内容为空
            if (markingTitle3 == null || markingContent3 == null) {
                stopSmartNotifyService();
                return;
            }
            notificationEntity.setNotifyTitle(markingTitle3);
            notificationEntity.setNotifyContent(markingContent3);
            // 订阅弹窗设置title,content end
            notificationEntity.setDetectionCommand(mInstantMsg.getDetectionCommand());
            // 订阅获取UUID,注册
            notificationEntity.setTransId(Utils.getDetectNumber(3).orElse(null));
            notificationEntity.setDetectionResult(detectionResult);
            // 诊断起始时间
            notificationEntity.setDetectionStartDate(mDetectionDate);
            // 诊断完成时间
            notificationEntity.setDetectionEndDate(mDetCloseDate);
            // 修复分级设置extraInfo信息
            String repairExtraInfo = null;
            // The repair extra info set here is replaced at the merge below whenever
            // getPushExtraInfo succeeds. It stays on the entity only when that call fails, and in
            // that case no push happens.
            List<String> repairIds = detectionResult.getRepairId();
            if (repairIds != null && !repairIds.isEmpty()) {
                repairExtraInfo = generateExtraInfoForRepair(detectionResult.getRepairId(),
                        mInstantMsg.getExtraInfo());
                notificationEntity.setExtraInfo(repairExtraInfo);
                Log.i(TAG, generateExtraInfoForRepair(detectionResult.getRepairId(),
                        mInstantMsg.getExtraInfo()));
            }

            String extraInfo = getPushExtraInfo(mInstantMsg).orElse(null);
            if (extraInfo == null) {
                // getPushExtraInfo has already stopped the service on this path.
                return;
            }
            notificationEntity.setExtraInfo(mergeExtraInfo(extraInfo, repairExtraInfo));
            notificationEntity.setDeviceId(mInstantMsg.getDeviceId());
            List<NotificationEntity> entities = new ArrayList<>(LIST_SIZE);
            entities.add(notificationEntity);
            NotificationPush notificationPush = new NotificationPush(mLocalContext, ServicePackageUtil.getPackageName(),
                    ServicePackageUtil.getPushNotificationService());
            notificationPush.pushSmartNotification(entities);
            addPush(notificationPush);
        }

        @Override
        public void onUpdate(boolean result) {
            if (result) {
                ReportDataUtils.getInstance(mContext).addSuccCounts("/faultcheck/getDetectionByCode");
            }
        }
    }

    /**
     * 超时后关闭所有推送并结束服务
     */
    private synchronized void closeSmartNotifyServiceAfterLimit() {
        if (mServiceCallback == null) {
            return;
        }
        Log.i(TAG, "service connect time out, closing smart notify service...");
        // 关闭所有推送
        Log.i(TAG, String.valueOf(mNotificationPushList.size()));
        for (NotificationPush push : mNotificationPushList) {
            push.closePush();
        }
        mNotificationPushList.clear();
        // 关闭服务
        mServiceCallback.onServiceComplete();
    }

    /**
     * 立即关闭体验改进检测服务
     */
    public synchronized void stopSmartNotifyService() {
        if (mServiceCallback != null) {
            // 关闭服务
            mServiceCallback.onServiceComplete();
            Log.i(TAG, "stop smart service success");
        } else {
            Log.d(TAG, "stop smart service fail: mServiceCallback is null or mNotificationPushList is not Empty");
        }
    }
}
