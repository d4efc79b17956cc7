/*
 * Runs a batch of detection commands in the background and turns detected faults into smart
 * notifications. startDetect splits commands by type, sending fault-tree commands to
 * FaultTreeInstance and interface commands to InterfaceDetectEngine. It keeps results that carry
 * both a fault description id and a suggestion id, and stamps start and end dates.
 * handleDetectResult pairs each result with a matching command and applies the local profile
 * decision. It then either hands the entities to SmartNotifyManager for transparent messages, or
 * requests description texts that DescriptionHandler uses to push notifications. When no result or
 * entity remains, the smart notify service is stopped.
 */
package com.huawei.hwdetectrepair.smartnotify.detect;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.huawei.hwdetectrepair.commonlibrary.faultdescription.DescriptionListener;
import com.huawei.hwdetectrepair.commonlibrary.faultdescription.FaultDetail;
import com.huawei.hwdetectrepair.commonlibrary.faultdescription.FaultManager;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.smartnotify.config.CarePolicy;
import com.huawei.hwdetectrepair.smartnotify.eventlistener.InstantMessage;
import com.huawei.hwdetectrepair.smartnotify.local.data.NotificationEntity;
import com.huawei.hwdetectrepair.smartnotify.manager.ProfileManager;
import com.huawei.hwdetectrepair.smartnotify.manager.SmartNotifyManager;
import com.huawei.hwdetectrepair.smartnotify.push.NotificationPush;
import com.huawei.hwdetectrepair.smartnotify.utils.ReportDataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Smart notification detection.
 * Action: Perform hardware fault detection in the background
 */
public class SmartDetect {
    private static final String TAG = "SmartDetect";

    private static final String INTERFACE_TEST_TYPE = "InterfaceTest";
    private static final String FAULT_TREE_TEST_TYPE = "FaultTree";
    private static final int LIST_SIZE = 10;
    private static final int REPAIR_TYPE_SMART_DETECTION = 3;
    private static final int DECISION_DEFAULT = 0;
    private static final int DECISION_CARE_POLICY = 1;
    private static final String GET_DETECTION_BY_CODE = "/faultcheck/getDetectionByCode";
    private static final String DETECT_INTERFACE = "interface";
    protected Context mContext;

    private List<DetectionCommand> mDetectList;
    /**
     * Collects the filtered results of both detection paths, and its emptiness decides whether any
     * notification work happens.
     */
    private List<DetectionResult> mDetectionResultList;
    private NotificationPush mNotifyPush = null;
    /**
     * Both dates are set in startDetect before handleDetectResult runs, so the entities built in
     * getNotifyEntity carry them.
     */
    private String mDetectionDate;
    private String mDetCloseDate;

    /**
     * creator of SmartDetect class
     *
     * @param context the context
     * @param commandList the command list
     */
    public SmartDetect(Context context, List<DetectionCommand> commandList) {
        mContext = context;
        mDetectList = commandList;
        mDetectionResultList = new ArrayList<>(LIST_SIZE);
        initPusher();
    }

    private void initPusher() {
        mNotifyPush = new NotificationPush(mContext, ServicePackageUtil.getPackageName(),
                ServicePackageUtil.getPushNotificationService());
    }

    /**
     * Start detection
     */
    public void startDetect() {
        List<DetectionCommand> ftCommands = new ArrayList<>(LIST_SIZE);
        List<DetectionCommand> interfaceCommands = new ArrayList<>(LIST_SIZE);
        mDetectionDate = DateUtil.getCurrentDateString();
        // Null commands and types other than the two constants are ignored. Within each type a
        // name is kept once. Example: (A, FaultTree), (A, FaultTree), (A, InterfaceTest) yield one
        // fault-tree A and one interface A.
        for (DetectionCommand item : mDetectList) {
            if (item == null) {
                continue;
            }
            String name = item.getName();
            Log.i(TAG, name);
            if (FAULT_TREE_TEST_TYPE.equals(item.getType()) && !isDuplicatedTask(ftCommands, name)) {
                ftCommands.add(item);
            }
            if (INTERFACE_TEST_TYPE.equals(item.getType()) && !isDuplicatedTask(interfaceCommands, name)) {
                interfaceCommands.add(item);
            }
        }
        if (ftCommands.size() != 0) {
            for (DetectionCommand command : ftCommands) {
                Log.i(TAG, Arrays.toString(command.getFaultId()));
            }
            FaultTreeInstance detect = new FaultTreeInstance(mContext);
            // Extra info is set before getSmartNotifyDetectionResult so the fault tree sees it.
            setExtraInfo(detect);
            List<DetectionResult> detectionResults = detect.getSmartNotifyDetectionResult(ftCommands);
            if (detectionResults != null) {
                filterDetectionResult(detectionResults);
            }
        }
        if (interfaceCommands.size() != 0) {
            InterfaceDetectEngine interfaceDetEngine = new InterfaceDetectEngine();
            // The detect number may be null and is passed as the transaction number to every
            // interface task.
            String detectNo = Utils.getDetectNumber(REPAIR_TYPE_SMART_DETECTION).orElse(null);
            List<DetectionResult> results = interfaceDetEngine.conductDetect(interfaceCommands,
                    mContext, detectNo, REPAIR_TYPE_SMART_DETECTION);
            if (results != null) {
                filterDetectionResult(results);
            }
        }
        for (DetectionResult rst : mDetectionResultList) {
            Log.i(TAG, "result: " + rst.getFaultDescriptionId() + " " + rst.getSuggestionId());
        }
        // Taken before handleDetectResult because getNotifyEntity copies it into each entity.
        mDetCloseDate = DateUtil.getCurrentDateString();

        handleDetectResult();
    }

    /**
     * Drops null results and those missing either id, since DescriptionHandler looks up title and
     * content by exactly these two ids.
     */
    private void filterDetectionResult(List<DetectionResult> results) {
        for (DetectionResult resultItem: results) {
            if (resultItem == null || TextUtils.isEmpty(resultItem.getFaultDescriptionId())
                    || TextUtils.isEmpty(resultItem.getSuggestionId())) {
                continue;
            }
            mDetectionResultList.add(resultItem);
        }
    }

    /**
     * Matches by name only, and a null name never counts as a duplicate, so every nameless command
     * of a type is kept.
     */
    private boolean isDuplicatedTask(List<DetectionCommand> commands, String name) {
        for (DetectionCommand command : commands) {
            if (name != null && name.equals(command.getName())) {
                return true;
            }
        }
        return false;
    }

    private void handleDetectResult() {
        SmartNotifyManager smartNotifyManager = SmartNotifyManager.getInstance(mContext);
        if (mDetectionResultList == null || mDetectionResultList.isEmpty()) {
            Log.e(TAG, "detection result is null");
            smartNotifyManager.stopSmartNotifyService();
            return;
        }
        List<NotificationEntity> detectResultList = getNotifyEntities(mDetectList, mDetectionResultList);
        if (NullUtil.isNull(detectResultList)) {
            smartNotifyManager.stopSmartNotifyService();
            return;
        }
        InstantMessage message = smartNotifyManager.getInstantMessage();
        // Transparent messages skip the profile decision and the description lookup. Entities go
        // straight to instantTransparentNotify, and the request is recorded for reporting.
        if (message != null && message.isFromTransparentMessage()) {
            smartNotifyManager.instantTransparentNotify(detectResultList, message);
            ReportDataUtils.getInstance(mContext).saveBufferData(
                GET_DETECTION_BY_CODE, DETECT_INTERFACE);
            return;
        }
        // Receives two strings per entity in entity order: fault description id then suggestion id
        // for the default decision, or care policy title then content. Example: two default
        // entities give [f1, s1, f2, s2].
        List<String> paramList = new ArrayList<>(LIST_SIZE);
        for (NotificationEntity entity : detectResultList) {
            ProfileManager profileManager = new ProfileManager(mContext);
            DetectionCommand cmdTemp = entity.getDetectionCommand();
            int profile = profileManager.getDecisionResultForLocal(cmdTemp.getUserDefined());
            entity.setProfileUsage(profileManager.getProfileUsage());
            if (profile == DECISION_DEFAULT) {
                DetectionResult rst = entity.getDetectionResult();
                Log.i(TAG, "notify id: " + rst.getFaultDescriptionId() + "--suggest id: " + rst.getSuggestionId());
                paramList.add(rst.getFaultDescriptionId());
                paramList.add(rst.getSuggestionId());
            } else if (profile == DECISION_CARE_POLICY) {
                CarePolicy policy = profileManager.getCarePolicy();
                // With a null care policy the entity adds no strings but is still handed to
                // DescriptionHandler.
                if (policy != null) {
                    paramList.add(policy.getTitle());
                    paramList.add(policy.getContent());
                    entity.setCarePolicy(policy);
                    cmdTemp.setHandleType(policy.getHandleType());
                }
            } else {
                // Any other decision ends the method at once. No description is requested and no
                // report is saved, even for entities already processed.
                return;
            }
        }
        DescriptionHandler handler = new DescriptionHandler(detectResultList);
        FaultManager description = new FaultManager(mContext);

        // Notifications are pushed in DescriptionHandler.complete. The report record below is
        // saved right after this call, while successful lookups are counted separately in
        // onUpdate.
        description.getDescription("1", paramList, handler);
        ReportDataUtils.getInstance(mContext).saveBufferData(
            GET_DETECTION_BY_CODE, DETECT_INTERFACE);
    }

    private void setExtraInfo(FaultTreeInstance detect) {
        SmartNotifyManager smartNotifyManager = SmartNotifyManager.getInstance(mContext);
        InstantMessage message = smartNotifyManager.getInstantMessage();
        if (detect != null && message != null && message.getExtraInfo() != null) {
            detect.setExtraInfo(message.getExtraInfo());
        }
    }

    /**
     * Pairs each result with commands whose fault ids include the result's fault description id.
     * Commands are deduplicated by first fault id across the list, so a command used for one
     * result is skipped for later ones. Example: results F1 then F2 and one command with ids [F1,
     * F2] give one entity for F1, and F2 gets none.
     */
    private List<NotificationEntity> getNotifyEntities(List<DetectionCommand> detectCommands,
        List<DetectionResult> detectResultList) {
        List<NotificationEntity> notifyList = new ArrayList<>(LIST_SIZE);
        if (detectCommands == null || detectResultList == null) {
            return notifyList;
        }
        for (DetectionResult item : detectResultList) {
            for (DetectionCommand command : detectCommands) {
                String[] faultIds = command.getFaultId();
                // Skipping empty fault id arrays here lets isDuplicated read element 0 of both
                // commands.
                if (faultIds == null || faultIds.length == 0 || item.getFaultDescriptionId() == null) {
                    continue;
                }
                if (isDuplicated(notifyList, command)) {
                    continue;
                }
                NotificationEntity entity = getNotifyEntity(item, command, faultIds);
                // An entity with no matching fault id has no result and is dropped.
                if (entity.getDetectionResult() == null) {
                    continue;
                }
                notifyList.add(entity);
            }
        }
        return notifyList;
    }

    /**
     * The first fault id equal to the result's fault description id fills the entity and stops the
     * loop. A fresh detect number is requested for each filled entity.
     */
    private NotificationEntity getNotifyEntity(DetectionResult item, DetectionCommand command, String[] faultIds) {
        NotificationEntity entity = new NotificationEntity();
        for (String tempId : faultIds) {
            if (!item.getFaultDescriptionId().equals(tempId)) {
                continue;
            }
            entity.setDetectionResult(item);
            entity.setDetectionCommand(command);
            String detectNo = Utils.getDetectNumber(REPAIR_TYPE_SMART_DETECTION).orElse(null);
            entity.setTransId(detectNo);
            entity.setDetectionStartDate(mDetectionDate);
            entity.setDetectionEndDate(mDetCloseDate);
            break;
        }
        return entity;
    }

    /**
     * Only first fault ids are compared, so commands sharing a first id count as duplicates even
     * when their other ids differ.
     */
    private boolean isDuplicated(List<NotificationEntity> notifyList, DetectionCommand command) {
        for (NotificationEntity entity : notifyList) {
            DetectionCommand tempCommand = entity.getDetectionCommand();
            if (command.getFaultId()[0].equals(tempCommand.getFaultId()[0])) {
                return true;
            }
        }
        return false;
    }

    private class DescriptionHandler implements DescriptionListener {
        private List<NotificationEntity> mNotifyList;

        private DescriptionHandler(List<NotificationEntity> detectResultList) {
            mNotifyList = detectResultList;
        }

        @Override
        public void complete(List<FaultDetail> description) {
            List<NotificationEntity> pushList = new ArrayList<>(LIST_SIZE);
            SmartNotifyManager smartNotifyManager = SmartNotifyManager.getInstance(mContext);
            for (NotificationEntity item : mNotifyList) {
                DetectionResult result = item.getDetectionResult();
                if (result == null) {
                    continue;
                }
                Map<String, String> map = smartNotifyManager.getFormatTitleAndContentMap(description, result);
                String notifyTitle = map.get(result.getFaultDescriptionId());
                String notifyContent = map.get(result.getSuggestionId());
                if (notifyTitle == null || notifyContent == null) {
                    continue;
                }
                item.setNotifyTitle(notifyTitle);
                item.setNotifyContent(notifyContent);
                pushList.add(item);
            }
            if (pushList.size() > 0) {
                mNotifyPush.pushSmartNotification(pushList);
                smartNotifyManager.addPush(mNotifyPush);
            } else {
                smartNotifyManager.stopSmartNotifyService();
            }
        }

        @Override
        public void onUpdate(boolean success) {
            // Only successful updates are counted for the report, and a failed update records
            // nothing here.
            if (success) {
                ReportDataUtils.getInstance(mContext).
                        addSuccCounts(GET_DETECTION_BY_CODE);
            }
        }
    }
}
