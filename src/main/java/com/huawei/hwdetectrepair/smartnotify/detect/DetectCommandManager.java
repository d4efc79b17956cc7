package com.huawei.hwdetectrepair.smartnotify.detect;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.huawei.hwdetectrepair.commonlibrary.utils.AbilitySetHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.smartnotify.config.NotifyConfigEntity;
import com.huawei.hwdetectrepair.smartnotify.eventlistener.InstantMessage;
import com.huawei.hwdetectrepair.smartnotify.manager.CompatibleManager;
import com.huawei.hwdetectrepair.smartnotify.manager.NotifyDeviceInfoManager;
import com.huawei.hwdetectrepair.smartnotify.utils.CompatibleConstants;
import com.huawei.hwdetectrepair.smartnotify.utils.DbHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * manage fat detect commands
 *
 */
public class DetectCommandManager {
    /**
     * log tag
     */
    private static final String TAG = "DetectCommandManager";

    /**
     * fault name for query
     */
    private static final String STRING_COLUMN_FAULT_NAME = "faultname";

    /**
     * string cursor where
     */
    private static final String STRING_CURSOR_WHERE = "=?";

    /**
     * ignore state
     */
    private static final String IGNORE_STATE = "3";

    /**
     * regex number
     */
    private static final String PATTERN_NUM = "^[0-9]{9,12}$";

    /**
     * hicare user advice
     */
    private static final String STRING_COLUMN_ADVICE = "UserAdvice";

    /**
     * null index
     */
    private static final int NULL_INDEX = -1;

    /**
     * list size
     */
    private static final int LIST_SIZE = 10;

    /**
     * handle type key
     */
    private static final String HANDLE_TYPE = "handleType";

    /**
     * Switch off
     */
    private static final String SWITCH_OFF = "Off";

    /**
     * Switch on
     */
    private static final String SWITCH_ON = "On";

    /**
     * comma
     */
    private static final String COMMA = ",";

    /**
     * init map size
     */
    private static final int INIT_MAP_SIZE = 16;

    /**
     * error column index
     */
    private static final int ERR_COLUMN_INDEX = -1;

    /**
     * Store the detection commands to be executed
     */
    private List<DetectionCommand> mDetectCommands;

    /**
     * notify check
     */
    private DetectNotifyCheck mDetectNotifyCheck;

    /**
     * context object
     */
    private Context mContext;

    /**
     * constructor
     *
     * @param context context
     */
    public DetectCommandManager(Context context) {
        this.mDetectCommands = null;
        this.mDetectNotifyCheck = null;
        this.mContext = context;
        mDetectCommands = new ArrayList<>(LIST_SIZE);
        // Last detect times are kept in the "last_detect_time" preferences file, keyed by fault
        // id.
        mDetectNotifyCheck = new DetectNotifyCheck(this.mContext, "last_detect_time");
    }

    /**
     * get notified fault count
     *
     * @param faultId fault id
     * @return int fault num
     */
    private int getNotifiedCount(String faultId) {
        int notifiedCnt = 0;
        if(mContext != null){
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                    "notified_count", Context.MODE_PRIVATE);
            // Returns 0 for a fault never counted, and also when the context is null.
            notifiedCnt = sharedPreferences.getInt(faultId, 0);
        }
        return notifiedCnt;
    }

    /**
     * check fault is already notified
     *
     * @param faultId fault id
     * @return true notify,false not notify
     */
    private boolean isNotify(String faultId) {
        // Only ids of 9 to 12 digits are looked up; any other id counts as not notifiable. The id
        // must not be null, because Pattern.matches throws on null input.
        if (!Pattern.matches(PATTERN_NUM, faultId)) {
            return false;
        }
        Cursor cursor = null;
        String notifyState = null;
        Uri obsUri = ServicePackageUtil.getHiCareStateUri(faultId);
        try {
            // An invalid provider URI means no notify. A valid URI with no matching row means
            // notify.
            if (!ProviderUtil.isUriValid(mContext, obsUri)) {
                return false;
            }
            cursor = new DbHelper(mContext).query(obsUri, null, STRING_COLUMN_FAULT_NAME + STRING_CURSOR_WHERE, new String[] {faultId}, null);
            if (cursor == null || cursor.getCount() == 0) {
                Log.e(TAG, "cursor null, can not get notify state");
                return true;
            } else if (cursor.moveToLast()) {
                // Only the last matching row counts. A missing UserAdvice column leaves the state
                // null, which counts as notify; only state "3" blocks it.
                final int column = cursor.getColumnIndex(STRING_COLUMN_ADVICE);
                if (column != ERR_COLUMN_INDEX) {
                    notifyState = cursor.getString(column);
                }
                return !IGNORE_STATE.equals(notifyState);
            }
        } catch (SQLException sqlException) {
            Log.e(TAG, "sql exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A SQL error, or a non-empty cursor that cannot move to its last row, falls through to
        // notify.
        return true;
    }

    /**
     * check whether exceed max detection times
     *
     * @param faultId fault id
     * @param strMax max notify count
     * @return true exceed, false not exceed
     */
    private boolean exceedMaxNotify(String faultId, String strMax) {
        // A null value or "UNLIMITED" means there is no cap. For example, strMax "3" with 3
        // notifications already counted returns true.
        return strMax != null
                && !"UNLIMITED".equals(strMax)
                && getNotifiedCount(faultId) >= ParseUtils.intValueOf(strMax);
    }

    /**
     * get detect command
     *
     * @param notifyConfigEntities notifyConfigEntities
     * @param instantMessage instantMessage
     * @return list detect command
     */
    public List<DetectionCommand> getCommandsToDetect(
            List<NotifyConfigEntity> notifyConfigEntities, InstantMessage instantMessage) {
        // Results accumulate in mDetectCommands across calls, since nothing in this class clears
        // it. With null entities the list is returned unchanged.
        if (notifyConfigEntities != null) {
            NotifyDeviceInfoManager nNotifyDeviceInfoManager =
                    NotifyDeviceInfoManager.getInstance(mContext);
            if (nNotifyDeviceInfoManager == null) {
                Log.e(TAG, "error occur: notifyDeviceInfoManager is null");
                return mDetectCommands;
            }
            commandsToDetect(notifyConfigEntities, nNotifyDeviceInfoManager, instantMessage);
        }
        return mDetectCommands;
    }

    /**
     * commands to detect
     *
     * @param notifyConfigEntities notifyConfigEntities
     * @param notifyDeviceInfoManager  notifyDeviceInfoManager
     * @param instantMessage instantMessage
     */
    private void commandsToDetect(List<NotifyConfigEntity> notifyConfigEntities,
            NotifyDeviceInfoManager notifyDeviceInfoManager, InstantMessage instantMessage) {
        String[] faultIds;
        Map<String, String> abilityMap = getAbilityMap();
        for (NotifyConfigEntity entity : notifyConfigEntities) {
            DetectionCommand command = entity.getDetectionCommand();
            faultIds = command.getFaultId();
            // Every command must carry at least one fault id. The first id drives filtering,
            // compatibility and timing, while the whole array is used only to match the instant
            // message.
            String originFaultId = faultIds[0];
            Log.d(TAG, "origin fault id: " + originFaultId);
            // Filtering runs before the handle type is rewritten below, so the compatibility check
            // sees the configured handle type.
            if (isContinue(instantMessage, notifyDeviceInfoManager, entity)) {
                continue;
            }
            // When the service app lacks handleType:6, a fault that has a mapped fallback gets
            // that handle type. This changes the entity's own command, so the change stays for
            // later uses of the same entity.
            if (isHandleTypeCompatible(abilityMap.get(originFaultId), originFaultId)) {
                Log.d(TAG, "fault id\uff1a" + originFaultId + " service app is not suuport new handletype");
                String handleType = CompatibleConstants.HANDLE_TYPE_COMPATIBLE_MAP.get(originFaultId);
                entity.getDetectionCommand().setHandleType(handleType);
            }
            String checkTime = entity.getDetectionCommand().getType();
            String lastTime = mDetectNotifyCheck.getLastDetectTimeStr(originFaultId);
            String currentTime = DateUtil.getCurrentDateString();
            // A fault never recorded is detected at once; otherwise it waits getFrequency() hours
            // after the last recorded time. InstantMessage commands get no time recorded here.
            if (lastTime == null) {
                Log.d(TAG, originFaultId + ": never been detected");
                mDetectCommands.add(entity.getDetectionCommand());
                mDetectNotifyCheck.recordDetectCurrentTime(originFaultId, checkTime, currentTime);
            } else if (DateUtil.isAfterCertainHours(lastTime, currentTime, entity.getFrequency())) {
                Log.d(TAG, "time to detect: " + originFaultId);
                mDetectCommands.add(entity.getDetectionCommand());
                mDetectNotifyCheck.recordDetectCurrentTime(originFaultId, checkTime, currentTime);
            } else {
                Log.d(TAG, originFaultId + ": frequency limit");
            }
        }
    }

    /**
     * check trigger condition is suit, can use for trigger condition check.
     *
     * @param instantMessage instantMessage.
     * @param notifyDeviceInfoManager notifyDeviceInfoManager.
     * @param notifyConfigEntity notifyConfigEntity.
     * @return true means continue, false not continue.
     */
    private boolean isContinue(InstantMessage instantMessage,
            NotifyDeviceInfoManager notifyDeviceInfoManager,
            NotifyConfigEntity notifyConfigEntity) {
        final String[] faultIds = notifyConfigEntity.getDetectionCommand().getFaultId();
        final String originFaultId = faultIds[0];
        // The first failing check ends evaluation, so the provider query in isNotify and the count
        // lookup run only for enabled, switched-on, compatible faults.
        if (!notifyDeviceInfoManager.isNotifyEnableForDevice(notifyConfigEntity.getNotifyDeviceInfo())) {
            Log.i(TAG, "device not enabled");
            return true;
        }
        // Only the exact string "Off" disables a rule; null or any other value counts as on.
        if (SWITCH_OFF.equals(notifyConfigEntity.getSwitch())) {
            Log.i(TAG, "switch off");
            return true;
        }
        if (!isFaultNotifyCompatible(originFaultId,
                notifyConfigEntity.getDetectionCommand().getHandleType(),
                notifyConfigEntity.getDetectionCommand().isCheckCapability())) {
            Log.i(TAG, "not notify for service ability");
            return true;
        }
        if (!isNotify(originFaultId)) {
            Log.i(TAG, "not notify again");
            return true;
        }
        if (exceedMaxNotify(originFaultId, notifyConfigEntity.getMaxNotify())) {
            Log.i(TAG, "exceed notify max count");
            return true;
        }
        // True means the message reports a fault id outside this command's ids, so the entity is
        // skipped.
        if (isCommunicationCompatible(instantMessage, faultIds)) {
            Log.i(TAG, "instantMessage faultId is inconsistent with origin faultId");
            return true;
        }
        return false;
    }

    /**
     * check whether the instant message reports a fault id not among the given fault ids
     *
     * @param instantMessage instantMessage
     * @param faultIds faultIds
     * @return true ignore, false not ignore
     */
    private boolean isCommunicationCompatible(InstantMessage instantMessage, String[] faultIds) {
        // A null message, result or description id counts as no mismatch.
        return instantMessage != null
                    && instantMessage.getDetectionResult() != null
                    && instantMessage.getDetectionResult().getFaultDescriptionId() != null
                    && !Arrays.asList(faultIds).contains(instantMessage.getDetectionResult().getFaultDescriptionId());
    }

    /**
     * check the fault can be reported on current device
     *
     * @param faultId faultId
     * @param handlerType handlerType
     * @param checkCapability true check, false uncheck
     * @return true compatible, false not compatible
     */
    private boolean isFaultNotifyCompatible(String faultId, String handlerType,
            boolean checkCapability) {
        // With no handle type there is no capability restriction, so the fault is always
        // compatible.
        if (NullUtil.isNull(handlerType)) {
            return true;
        }
        return new CompatibleManager(mContext)
                .isCompatible(faultId, handlerType, checkCapability);
    }

    /**
     * check the handle type is compatible
     *
     * @param abilitySet abilitySet
     * @param faultId faultId
     * @return true compatible, false not compatible
     */
    private boolean isHandleTypeCompatible(String abilitySet, String faultId) {
        // True only for faults with a fallback handle type whose ability set is null or lacks the
        // exact entry "handleType:6". Entries are split on commas without trimming. For example,
        // "handleType:3,handleType:6" gives false, but "handleType:3, handleType:6" gives true.
        return CompatibleConstants.HANDLE_TYPE_COMPATIBLE_MAP.containsKey(faultId)
                && (abilitySet == null || !Arrays.asList(abilitySet.split(COMMA)).contains("handleType:6"));
    }

    /**
     * get the ability map from AbilitySetHelper
     *
     * @return abilityMap Map<String, String>
     */
    private Map<String, String> getAbilityMap() {
        return new AbilitySetHelper(mContext).getAbilityMap();
    }

    /**
     * getter detect command
     *
     * @return list detect commands
     */
    public List<DetectionCommand> getDetectCommands() {
        // Returns the live list that getCommandsToDetect keeps filling, not a copy.
        return mDetectCommands;
    }
}
