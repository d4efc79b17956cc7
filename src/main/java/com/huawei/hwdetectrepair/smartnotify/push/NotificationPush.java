/*
 * Queues notification entities, binds to a remote push service and, once connected, pushes a smart
 * notification with an extra JSON payload for each entity that passes the checks, then uploads or
 * caches the results and unbinds. pushSmartNotification adds entities to mNotifyEntities and
 * either binds through bindServiceInner or, when marketing notifications are blocked, only
 * uploads. onServiceConnected stores the connector and runs checkNotificationEntity, which builds
 * each payload with createNewJson and its append helpers, records counts and state, and offers the
 * fault to PushXiaoYi. The upload callback, the offline branch and every error path end in
 * closeService. closeService and closePush both clear the entity list and null out the context and
 * connection.
 */
package com.huawei.hwdetectrepair.smartnotify.push;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.CommitDetectResultParams;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.AndroidUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.UrlConfigUtils;
import com.huawei.hwdetectrepair.connection.IPushNotificationConnector;
import com.huawei.hwdetectrepair.smartnotify.config.CarePolicy;
import com.huawei.hwdetectrepair.smartnotify.config.NotifyConfigUpdate;
import com.huawei.hwdetectrepair.smartnotify.config.XmlSaxParser;
import com.huawei.hwdetectrepair.smartnotify.local.data.NotificationEntity;
import com.huawei.hwdetectrepair.smartnotify.manager.CompatibleManager;
import com.huawei.hwdetectrepair.smartnotify.manager.SmartNotifyManager;
import com.huawei.hwdetectrepair.smartnotify.upload.DetectResultUploadTask;
import com.huawei.hwdetectrepair.smartnotify.utils.NotificationRightsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used for pushing notification
 *
 */
public class NotificationPush {
    private static final String TAG = "NotificationPush";
    /**
     * Initial capacity only; the list grows past ten entries.
     */
    private static final int LIST_SIZE = 10;
    private static final String SEPARATOR = "--";
    /**
     * Written by appendCarePolicyInfo whenever a care policy exists; a non-empty
     * button_description_code in the user-defined JSON, appended later in createNewJson, replaces
     * it.
     */
    private static final String BUTTON_CODE_SHOW_MORE = "1001";
    private Context mContext;
    private String mPushPkgName;
    private String mPushServiceName;
    /**
     * Starts true, turns false only in onServiceConnected, and is set back to true by closePush,
     * closeService and a disconnect; closeService returns early while it is true, so it unbinds at
     * most once per connection.
     */
    private boolean mIsConnectionClosed = true;
    /**
     * Set on connect and cleared on disconnect; checkNotificationEntity calls it with no null
     * check of its own.
     */
    private IPushNotificationConnector mPushConnector = null;
    /**
     * Fault ids loaded once in the constructor; tryPushXiaoYi sends a report only for ids in this
     * list.
     */
    private final List<String> mPushXiaoYiWhiteList;
    /**
     * Used by saveCacheFile both as the upload file path and as the target of the cache write.
     */
    private String mDetectResultPath;

    /**
     * Guards the teardown of mContext in doServiceDisconnected and closeService.
     */
    private final Object mLock = new Object();

    /**
     * Gathers entities across pushSmartNotification calls until closePush or closeService clears
     * it.
     */
    private List<NotificationEntity> mNotifyEntities;

    /**
     * The push work runs here, on connection, not in pushSmartNotification.
     */
    private ServiceConnection mPushConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            mPushConnector = IPushNotificationConnector.Stub.asInterface(service);
            mIsConnectionClosed = false;
            // False only when the binder yielded a null connector or the list is null; the service
            // is then unbound before the entity pass.
            if (!isNotificationPush()) {
                closeService();
            }
            Log.i(TAG, "push entity");
            // Each path through this call ends in closeService, either directly or through the
            // upload callback.
            checkNotificationEntity();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceConnected");
            // Drops the connector and context, so later closeService and closePush calls return at
            // their null-context check.
            doServiceDisconnected();
        }
    };

    /**
     * smart notification constructor
     *
     * @param context         context
     * @param pushPkgName     package name
     * @param pushServiceName service name
     */
    public NotificationPush(Context context, String pushPkgName, String pushServiceName) {
        this.mContext = context;
        this.mPushPkgName = pushPkgName;
        this.mPushServiceName = pushServiceName;
        // Same file name that saveCacheFile passes in the commit parameters.
        mDetectResultPath = AndroidUtils.getAppDataDir(mContext) + "/hwdetectrepair" +
                File.separator + "smartnotify_detect_result.xml";
        mNotifyEntities = new ArrayList<>(LIST_SIZE);
        String path = AndroidUtils.getAppDataDir(mContext) + "/config";
        String fileName = "PushXiaoYi_whitelist.xml";
        // Global builds read a different whitelist file from the same config directory.
        if (CountryUtils.isGlobal()) {
            fileName = "PushXiaoYi_oversea_whitelist.xml";
        }
        XmlSaxParser ser = new XmlSaxParser(mContext);
        mPushXiaoYiWhiteList = ser.parserWhiteList("FaultId", path, fileName);
    }

    /**
     * Only the first fault id of each command is used. Entities are skipped when the command or
     * result is missing, the fault id array is empty, CompatibleManager rejects them, or their
     * target activity does not resolve. A surviving entity is pushed and counted only while the
     * smart notify switch is on, but is offered to PushXiaoYi either way. A RemoteException or
     * RuntimeException ends the loop at once; remaining entities are neither pushed nor uploaded,
     * and the service is unbound.
     */
    private void checkNotificationEntity() {
        try {
            for (NotificationEntity entity : mNotifyEntities) {
                DetectionCommand detectionCommand = entity.getDetectionCommand();
                DetectionResult detectionResult = entity.getDetectionResult();
                if (detectionCommand == null || detectionResult == null) {
                    continue;
                }

                String[] faultId = detectionCommand.getFaultId();
                if (faultId == null || faultId.length == 0) {
                    Log.e(TAG, "faultID in command is null or size = 0");
                    continue;
                }
                if (!isPush(faultId[0], detectionCommand.getHandleType(), detectionCommand.isCheckCapability(),
                        entity)) {
                    continue;
                }

                Log.i(TAG, faultId[0] + SEPARATOR + detectionResult.getSuggestionId() + SEPARATOR +
                        entity.getNotifyTitle() + SEPARATOR + entity.getNotifyContent());
                // The same payload string is sent to the service and parsed again by
                // recordStateInfo.
                String newJsonObj = createNewJson(entity, faultId[0], detectionCommand.getHandleType());
                if (NotificationRightsUtils.isMyHwAppSmartNotifyOpen(mContext)) {
                    mPushConnector.pushSmartNotification(entity.getNotifyTitle(),
                            entity.getNotifyContent(), faultId[0], faultId[0], detectionResult.getRepairId(),
                            entity.getTransId(), detectionCommand.getHandleType(), newJsonObj);
                    // 记录推送次数
                    recordNotifiedCount(faultId[0]);
                    // 记录状态数据
                    recordStateInfo(newJsonObj);
                } else {
                    Log.i(TAG, "smart notify switch is off");
                }
                // Runs even when the switch is off; on success it sets the flag that saveCacheFile
                // copies into the cache.
                tryPushXiaoYi(faultId[0], entity);
            }
            // On the upload path, closeService runs later from the upload task's callback rather
            // than here.
            if (Utils.isNetworkConnected(mContext)) {
                uploadResult(mNotifyEntities);
            } else {
                Log.i(TAG, "no internet");
                // Saver from factory type 3, the same number saveCacheFile sets as detect type and
                // createNewJson writes as detect_type.
                DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(3);
                // The cache file is written only when isSaved added at least one fault advice.
                if (isSaved(mNotifyEntities, saver)) {
                    saveCacheFile(mNotifyEntities, saver);
                }
                closeService();
            }
        } catch (RemoteException | RuntimeException e) {
            Log.i(TAG, "Exception occur");
            closeService();
        }
    }

    private void tryPushXiaoYi(String faultId, NotificationEntity entity) {
        if (!PushXiaoYi.isPush(mContext)) {
            Log.d(TAG, "can not push xiao yi: both oobe and mhw privacy are disagreed");
            return;
        }

        if (mPushXiaoYiWhiteList.contains(faultId)) {
            Log.d(TAG, "xiao yi faultId");
            String repairId = "";
            // The result is non-null here because checkNotificationEntity already skipped entities
            // without one.
            List<String> repairIdList = entity.getDetectionResult().getRepairId();
            if (repairIdList != null && !repairIdList.isEmpty()) {
                // The first repair id is sent; with none, an empty string is sent.
                repairId = repairIdList.get(0);
            }
            if (PushXiaoYi.push(mContext, faultId, repairId)) {
                Log.d(TAG, "xiao yi push success");
                entity.setPushedXiaoYi(true);
            } else {
                Log.d(TAG, "xiao yi push fail");
            }
        } else {
            Log.d(TAG, "not xiao yi faultId");
        }
    }

    /**
     * Clearing mContext under the lock makes a concurrent closeService see a null context and skip
     * unbinding.
     */
    private void doServiceDisconnected() {
        mPushConnector = null;
        synchronized (mLock) {
            if (mContext != null) {
                mContext = null;
            }
        }
        mIsConnectionClosed = true;
    }

    /**
     * Both the compatibility check and the activity check must pass for the entity to be pushed.
     */
    private boolean isPush(String faultId, String handleType, boolean isCheckCapability,
                           NotificationEntity entity) {
        CompatibleManager compatibleManager = new CompatibleManager(mContext);
        return compatibleManager.isCompatible(faultId, handleType, isCheckCapability)
                && isActivityExist(entity);
    }

    /**
     * Builds the same package and activity keys createNewJson would send: first from the care
     * policy's action URL, then from guide_action, which overwrites them. If either name is empty
     * there is no target to check and the entity passes. Otherwise it passes only if
     * PackageManager resolves the explicit intent with MATCH_ALL. Example: care policy gives
     * package A and activity X, and a matching guide_action entry gives package B and activity Y,
     * so only B/Y is queried.
     */
    private boolean isActivityExist(NotificationEntity entity) {
        if (entity == null) {
            return false;
        }
        try {
            JSONObject newUserExtraObject = new JSONObject();
            appendCarePolicyInfo(newUserExtraObject, entity);
            // getDetectionCommand is non-null here because checkNotificationEntity filters null
            // commands before calling isPush.
            String userDefined = entity.getDetectionCommand().getUserDefined();
            if (!TextUtils.isEmpty(userDefined)) {
                appendGuideAction(newUserExtraObject, new JSONObject(userDefined));
            }
            String packageName = newUserExtraObject.optString("package_name");
            String activityName = newUserExtraObject.optString("activity_name");
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activityName)) {
                return true;
            }

            Intent intent = new Intent();
            intent.setClassName(packageName, activityName);
            PackageManager packageManager = mContext.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            return !NullUtil.isNull(list);
        } catch (JSONException e) {
            Log.e(TAG, "isActivityExist extra json error");
        }
        // Invalid user-defined JSON counts as a resolvable target, so the entity is still pushed.
        return true;
    }

    private boolean isNotificationPush() {
        return mPushConnector != null && mNotifyEntities != null;
    }

    /**
     * Resets the saver to the fault types of all entities that have a command, then adds a result
     * and a fault advice for each entity that has a command, result, fault type, fault description
     * and suggestion id. Returns true only if at least one advice was added. A fault description
     * of "804004001" returns false at once, even after earlier advice was added. Example: entities
     * [A with a suggestion, B with "804004001"] add advice for A but return false, so no cache is
     * written.
     */
    private boolean isSaved(List<NotificationEntity> entities, DetectResultSaver saver) {
        if (entities == null || entities.isEmpty()) {
            Log.e(TAG, "detection result null");
            return false;
        }
        List<String> faultTypeList = new ArrayList<>(entities.size());
        for (NotificationEntity entity : entities) {
            DetectionCommand command = entity.getDetectionCommand();
            if (command != null) {
                faultTypeList.add(command.getFaultType());
            }
        }

        // Must come before the updates so the saver holds only these fault types.
        saver.resetResultSaver(faultTypeList);

        boolean isDataSave = false;
        for (NotificationEntity entity : entities) {
            DetectionCommand command = entity.getDetectionCommand();
            DetectionResult result = entity.getDetectionResult();
            if (command == null || result == null || command.getFaultType() == null) {
                continue;
            }

            String faultType = command.getFaultType();
            String faultDescriptionId = result.getFaultDescriptionId();
            String suggestionId = result.getSuggestionId();
            // Fault type was already checked above; the fault description is the new condition
            // here.
            if (faultDescriptionId == null || faultType == null) {
                continue;
            }

            // Because of the early return, advice from entities processed before this one stays in
            // the saver but is never written.
            if ("804004001".equals(faultDescriptionId)) {
                return false;
            }

            if (suggestionId != null) {
                saver.updateResultOfTestItem(faultType, 1);
                saver.addFaultAdvice(faultType, faultDescriptionId, suggestionId, 1);
                isDataSave = true;
            }

        }
        return isDataSave;
    }

    /**
     * Requires a non-empty list, which holds because isSaved returns true only for one. Trans id,
     * start and end dates, fault code and handle type come from the first entity alone, and total
     * time is fixed at zero. Profile usage and the XiaoYi flag are then set for every entity that
     * has a fault id, before the cache is written to mDetectResultPath.
     */
    private void saveCacheFile(List<NotificationEntity> entities, DetectResultSaver saver) {
        // 执行保存结果动作
        CommitDetectResultParams params = new CommitDetectResultParams(entities.get(0).getTransId());
        params.setStartTime(entities.get(0).getDetectionStartDate());
        params.setCloseTime(entities.get(0).getDetectionEndDate());
        params.setFileName("smartnotify_detect_result.xml");
        params.setUploadFilePath(mDetectResultPath);
        params.setType("2");
        params.setDetectType(3);
        params.setOperate("1");
        DetectionCommand firstCommand = entities.get(0).getDetectionCommand();
        if (firstCommand != null) {
            String[] firstFaultId = firstCommand.getFaultId();
            if (firstFaultId != null && firstFaultId.length > 0) {
                params.setFaultCode(firstFaultId[0]);
            }
            params.setHandleType(firstCommand.getHandleType());
        }
        params.setTotalTime(0L);
        for (NotificationEntity entity : entities) {
            DetectionCommand command = entity.getDetectionCommand();
            if (command == null || command.getFaultId() == null || command.getFaultId().length == 0) {
                continue;
            }
            saver.setProfileUsage(command.getFaultType(), command.getFaultId()[0], entity.getProfileUsage());
            if (entity.isPushedXiaoYi() && entity.getDetectionResult() != null) {
                saver.setPushedXiaoYi(command.getFaultType(), entity.getDetectionResult().getFaultDescriptionId());
            }
        }
        // The zero argument matches the zero total time set above.
        saver.saveResultCache(params, mDetectResultPath, 0L, mContext,
                DetectResultSaver.DetectionType.SMART_NOTIFY_TYPE);

    }

    /**
     * Starts from the entity's extraInfo, or an empty object, and adds detect_type 3, faultCode,
     * handleType and the care policy fields. Without user-defined JSON it returns there; otherwise
     * it merges that JSON's fields and the detect and deep-link extras. If extraInfo is not valid
     * JSON the object stays null and the raw extraInfo is returned. If only the user-defined JSON
     * is invalid, the object built so far is returned. Example: empty extraInfo, no care policy
     * and no user-defined data give detect_type, faultCode and handleType only.
     */
    private String createNewJson(NotificationEntity entity, String faultId,
                                 String handleType) {
        String extraInfo = entity.getExtraInfo();
        JSONObject newUserExtraObject = null;
        try {
            if (TextUtils.isEmpty(extraInfo)) {
                newUserExtraObject = new JSONObject();
            } else {
                newUserExtraObject = new JSONObject(extraInfo);
            }
            newUserExtraObject.put("detect_type", 3);
            newUserExtraObject.put("faultCode", faultId);
            newUserExtraObject.put("handleType", handleType);
            appendCarePolicyInfo(newUserExtraObject, entity);
            if (entity.getDetectionCommand().getUserDefined() == null) {
                Log.e(TAG, "userDefinedJsonObj is null");
                return newUserExtraObject.toString();
            }
            JSONObject userDefinedJsonObj = new JSONObject(entity.getDetectionCommand().getUserDefined());
            appendIgnoreMaxCount(newUserExtraObject, userDefinedJsonObj);
            appendGuideAction(newUserExtraObject, userDefinedJsonObj);
            appendNotifyType(newUserExtraObject, userDefinedJsonObj);
            appendSwitchState(newUserExtraObject, userDefinedJsonObj);
            appendButtonDescriptionCode(newUserExtraObject, userDefinedJsonObj);
            appendDetectExtraInfo(newUserExtraObject, entity);
            appendDeepLinkInfo(faultId, newUserExtraObject, entity);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException Error");
        }
        // When construction failed, this hands back extraInfo unchanged.
        return newUserExtraObject != null ? newUserExtraObject.toString() : extraInfo;
    }

    /**
     * Non-numeric values are dropped, so only integers reach the payload.
     */
    private void appendSwitchState(JSONObject newUserExtraObject, JSONObject userDefinedJSonObj) {
        try {
            String switchState = userDefinedJSonObj.optString("switch_state");
            if (!TextUtils.isEmpty(switchState)) {
                newUserExtraObject.put("switch_state", Integer.parseInt(switchState));
            }
        } catch (JSONException e) {
            Log.e(TAG, "analysis switch state Error");
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException Error");
        }
    }

    /**
     * A missing package_name or activity_name in the action URL makes getString throw, leaving the
     * keys put before it in place. With JSONObject, putting a null URL removes that key instead of
     * storing it.
     */
    private void appendCarePolicyInfo(JSONObject newUserExtraObject, NotificationEntity entity) {
        if (newUserExtraObject == null || entity == null) {
            return;
        }
        CarePolicy carePolicy = entity.getCarePolicy();
        if (carePolicy == null) {
            return;
        }
        try {
            newUserExtraObject.put("button_description_code", BUTTON_CODE_SHOW_MORE);
            newUserExtraObject.put("care_url_h5", carePolicy.getCareUrlH5());
            newUserExtraObject.put("care_url_dp", carePolicy.getCareUrlDp());

            String actionUrl = carePolicy.getActionUrl();
            if (!NullUtil.isNull(actionUrl)) {
                JSONObject urlObject = new JSONObject(actionUrl);
                newUserExtraObject.put("package_name",
                        urlObject.getString("package_name"));
                newUserExtraObject.putOpt("activity_name",
                        urlObject.getString("activity_name"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "appendCarePolicyInfo error");
        }
    }

    /**
     * The custom attribute JSON maps repair ids to arrays; only non-empty arrays are copied, under
     * the same repair id key. Example: {"R1":[1],"R2":[]} with repair ids [R1, R2] adds only
     * "R1":[1].
     */
    private void appendDetectExtraInfo(JSONObject newUserExtraObject, NotificationEntity entity) {
        String customAttribute = entity.getDetectionResult().getFaultCustomAttribute();
        List<String> repairIds = entity.getDetectionResult().getRepairId();
        if (TextUtils.isEmpty(customAttribute) || repairIds == null || repairIds.isEmpty()) {
            return;
        }

        try {
            JSONObject customAttributeObject = new JSONObject(customAttribute);
            for (String repairId : repairIds) {
                JSONArray array = customAttributeObject.optJSONArray(repairId);
                if (array == null || array.length() == 0) {
                    continue;
                }
                newUserExtraObject.put(repairId, array);
            }
        } catch (JSONException e) {
            Log.e(TAG, "analysis detect extra info Error");
        }
    }

    /**
     * Only these two fault ids with a non-empty device id get a deep link, formatted from the
     * hiLinkStrUrl template in assets with the device id.
     */
    private void appendDeepLinkInfo(String faultId,
                                    JSONObject newUserExtraObject, NotificationEntity entity) {
        try {
            if (("830001029".equals(faultId) || "830001030".equals(faultId)) &&
                    !TextUtils.isEmpty(entity.getDeviceId())) {
                String deviceId = entity.getDeviceId();
                String deepUrl = String.format(Locale.ROOT, UrlConfigUtils.getUrlFromAssetsByKey(
                        "hiLinkStrUrl"), deviceId);
                newUserExtraObject.put("deep_link", deepUrl);
            }
        } catch (JSONException e) {
            Log.e(TAG, "analysis notify type Error");
        }
    }

    /**
     * The string is parsed to an int; a non-numeric value is dropped.
     */
    private void appendIgnoreMaxCount(JSONObject newUserExtraObject, JSONObject userDefinedJSonObj) {
        try {
            if (!TextUtils.isEmpty(userDefinedJSonObj.optString("ignore_max_count"))) {
                newUserExtraObject.put("ignore_max_count",
                        Integer.parseInt(userDefinedJSonObj.optString("ignore_max_count")));
            }
        } catch (JSONException e) {
            Log.e(TAG, "analysis ignore max count Error");
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException Error");
        }
    }

    /**
     * Takes the first entry whose emui_version equals the current version string or is empty, and
     * overwrites any package and activity names from the care policy. Example: with current
     * version "10", an entry for "9" is skipped and a later entry with no version is taken. A
     * non-object element throws, and the catch leaves the keys as they were.
     */
    private void appendGuideAction(JSONObject newUserExtraObject, JSONObject userDefinedJSonObj) {
        try {
            JSONArray guideActionArray = userDefinedJSonObj.optJSONArray("guide_action");
            if (guideActionArray == null) {
                Log.e(TAG, "guide_action is null");
                return;
            }
            int arraySize = guideActionArray.length();
            if (arraySize < 1) {
                Log.e(TAG, "guide_action is empty");
                return;
            }
            for (int i = 0; i < arraySize; i++) {
                String version = guideActionArray.getJSONObject(i)
                        .optString("emui_version");
                // An empty version matches any device, so the array order decides which entry
                // wins.
                if (String.valueOf(CommonUtils.getEmuiVersion()).equals(version) || TextUtils.isEmpty(version)) {
                    newUserExtraObject.put("activity_name", guideActionArray
                            .getJSONObject(i).optString("activity_name"));
                    newUserExtraObject.put("package_name", guideActionArray
                            .getJSONObject(i).optString("package_name"));
                    break;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "analysis guide_action Error");
        }
    }

    /**
     * Copied as a string only when non-empty.
     */
    private void appendNotifyType(JSONObject newUserExtraObject, JSONObject userDefinedJSonObj) {
        try {
            if (!TextUtils.isEmpty(userDefinedJSonObj.optString("notify_type"))) {
                newUserExtraObject.put("notify_type",
                        userDefinedJSonObj.optString("notify_type"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "analysis notify type Error");
        }
    }

    /**
     * Runs after appendCarePolicyInfo, so a non-empty code here replaces the default one.
     */
    private void appendButtonDescriptionCode(JSONObject newUserExtraObject, JSONObject userDefinedJSonObj) {
        try {
            if (!TextUtils.isEmpty(userDefinedJSonObj.optString("button_description_code"))) {
                newUserExtraObject.put("button_description_code",
                        userDefinedJSonObj.optString("button_description_code"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "analysis button description code Error");
        }
    }

    /**
     * Per-fault counter in the private notified_count preferences; an unseen id goes from 0 to 1,
     * and apply writes it asynchronously.
     */
    private void recordNotifiedCount(String faultId) {
        if (mContext != null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                    "notified_count", Context.MODE_PRIVATE);
            int count = sharedPreferences.getInt(faultId, 0) + 1;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(faultId, count);
            editor.apply();
        }
    }

    /**
     * Stores usb_liquid_state from the outgoing payload when present; none of the append helpers
     * here writes that key by name.
     */
    private void recordStateInfo(String newJsonObj) {
        if (mContext == null) {
            Log.e(TAG, "context is null");
            return;
        }
        try {
            JSONObject jsonObj;
            if (TextUtils.isEmpty(newJsonObj)) {
                jsonObj = new JSONObject();
            } else {
                jsonObj = new JSONObject(newJsonObj);
            }
            String usbLiquidState = jsonObj.optString("usb_liquid_state");
            if (!TextUtils.isEmpty(usbLiquidState)) {
                NotifyConfigUpdate.setUsbLiquidState(mContext, jsonObj.optString("usb_liquid_state"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException Error");
        }
    }

    /**
     * Binds by action and explicit package with BIND_AUTO_CREATE; the pushing continues in
     * onServiceConnected.
     */
    private void bindServiceInner() {
        try {
            Intent intent = new Intent(mPushServiceName);
            intent.setPackage(mPushPkgName);
            mContext.bindService(intent, mPushConn, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "service unregistered");
        }
    }

    /**
     * when time out, close push
     */
    public void closePush() {
        if (mContext == null || mPushConn == null) {
            return;
        }

        Log.i(TAG, "closing push service when time out");
        try {
            if (!mIsConnectionClosed) {
                mContext.unbindService(mPushConn);
                mIsConnectionClosed = true;
            } else {
                mContext.unbindService(mPushConn);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "service unregistered");
        }
        mNotifyEntities.clear();
        mContext = null;
        mPushConn = null;
    }

    /**
     * Returns early if already closed or released, so repeat calls from the upload callback and
     * the error paths do nothing.
     */
    private void closeService() {
        synchronized (mLock) {
            try {
                if (mContext == null || mPushConn == null || mIsConnectionClosed) {
                    return;
                }
                Log.i(TAG, "closing push service");
                mIsConnectionClosed = true;
                mNotifyEntities.clear();
                // The manager is fetched before mContext is nulled below.
                SmartNotifyManager manager = SmartNotifyManager.getInstance(mContext);
                mContext.unbindService(mPushConn);
                manager.subPush(this);
                manager.stopSmartNotifyService();
                mContext = null;
                mPushConn = null;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "close service exception");
            }
        }
    }

    private void uploadResult(List<NotificationEntity> entities) {
        // closeService is passed as the completion callback, so unbinding waits for the upload to
        // finish.
        new DetectResultUploadTask(mContext).uploadDetectResult(entities, this::closeService);
    }

    /**
     * push smart notification
     *
     * @param entities to gain notification information
     */
    public void pushSmartNotification(List<NotificationEntity> entities) {
        // Devices where PlatformUtils.isOdmDevice is true queue nothing.
        if (PlatformUtils.isOdmDevice()) {
            return;
        }
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // Entities added by earlier calls stay in the list, so one connection pushes all of them.
        mNotifyEntities.addAll(entities);
        if (NotificationRightsUtils.shouldBlockMarketingNotification(mContext, mNotifyEntities)) {
            Log.i(TAG, "PhoneService does not receive marketing notifications");
            // On this blocked path nothing is bound and closeService is not called, so the
            // entities remain queued.
            if (Utils.isNetworkConnected(mContext)) {
                uploadResult(mNotifyEntities);
            }
        } else {
            bindServiceInner();
        }
    }

    public List<NotificationEntity> getNotifyEntities() {
        // Returns the live list, not a copy; changing it changes what is pushed or uploaded.
        return mNotifyEntities;
    }
}
