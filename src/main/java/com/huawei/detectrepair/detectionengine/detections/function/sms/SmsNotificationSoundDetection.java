/*
 * Checks the reasons an incoming SMS might make no sound, saves fault and advice codes for each
 * reason it finds, and pairs most of them with a repair action before reporting one overall
 * result. startDetection runs the four public checks in a fixed order. Each check reads current
 * system state through mContext, inherited from AbstractDetection, and startDetection collects a
 * single failure flag along the way. The do-not-disturb check records its codes but never sets
 * that flag, so on its own it cannot fail the detection. The ringtone check runs only when
 * isCheckMessageRingtoneNone allows it, which depends on telephony support, the SMS package in use
 * and a minimum version.
 */
package com.huawei.detectrepair.detectionengine.detections.function.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.detections.function.CommonDetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.huawei.detectrepair.detectionengine.utils.SmsRepairUtil;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

/**
 * SMS notification sound fault detection
 *
 *
 */
public class SmsNotificationSoundDetection extends AbstractDetection {
    /**
     * Each group below holds a fault code, its advice code and, for three of the four groups, a
     * repair key, and startDetection hands each group to the base class together.
     */
    private static final String MMS_NOT_DISTURB_FAULT = "849004001";
    private static final String MMS_NOT_DISTURB_ADVICE = "549004001";
    private static final String REPAIR_SETTING_NOT_DISTURB = "REPAIR_SETTING_NOT_DISTURB";

    private static final String MMS_NOTIFICATIONS_SWITCH_FAULT = "849003004";
    private static final String MMS_NOTIFICATIONS_SWITCH_ADVICE = "549003004";
    private static final String REPAIR_SETTING_ALLOW_MMS_NOTIFICATIONS_SWITCH =
        "REPAIR_SETTING_ALLOW_MMS_NOTIFICATIONS_SWITCH";

    private static final String MMS_NOTIFICATIONS_MUTED_FAULT = "849004002";
    private static final String MMS_NOTIFICATIONS_MUTED_ADVICE = "549004002";
    private static final String REPAIR_SETTING_SOUND = "REPAIR_SETTING_SOUND";

    private static final String MMS_RINGTONE_NULL_FAULT = "849003005";
    private static final String MMS_RINGTONE_NULL_ADVICE = "549003005";

    /**
     * Settings.System keys that hold the message ringtone for the first and the second SIM slot.
     */
    private static final String MESSAGE_RINGTONE_URI = "message";
    private static final String MESSAGE_RINGTONE_URI_SUB1 = "messageSub1";
    private static final int SIM_1 = 0;
    private static final int SIM_2 = 1;
    private static final String DEFAULT_SMS_PACKAGE = "com.android.mms";

    public SmsNotificationSoundDetection(Context context, int level) {
        super(context, level);
        // Sets the inherited module name before startDetection can run.
        mModule = "SMS_NOTIFICATION_SOUND";
    }

    /**
     * start fault detection
     */
    @Override
    public void startDetection() {
        // check system do not disturb enabled; this only gives advice and does not change the result
        boolean isDetected = false;
        // Do-not-disturb is recorded as a fault with advice and a repair, yet isDetected stays
        // false, so a device whose only finding is do-not-disturb still reports 0.
        if (isSystemDoNotDisturbEnabled()) {
            saveFaultAndAdvice(
                MMS_NOT_DISTURB_FAULT,
                MMS_NOT_DISTURB_ADVICE,
                3);
            addFaultRepairResult(
                MMS_NOT_DISTURB_FAULT,
                REPAIR_SETTING_NOT_DISTURB,
                3);
        }

        // check message notification enabled
        if (!isMessageNotificationEnabled()) {
            saveFaultAndAdvice(
                MMS_NOTIFICATIONS_SWITCH_FAULT,
                MMS_NOTIFICATIONS_SWITCH_ADVICE,
                1);
            addFaultRepairResult(
                MMS_NOTIFICATIONS_SWITCH_FAULT,
                REPAIR_SETTING_ALLOW_MMS_NOTIFICATIONS_SWITCH,
                1);
            isDetected = true;
        }

        // check ring volume zero
        if (isRingVolumeZero()) {
            saveFaultAndAdvice(
                MMS_NOTIFICATIONS_MUTED_FAULT,
                MMS_NOTIFICATIONS_MUTED_ADVICE,
                1);
            addFaultRepairResult(
                MMS_NOTIFICATIONS_MUTED_FAULT,
                REPAIR_SETTING_SOUND,
                1);
            isDetected = true;
        }

        // check message ringtone none
        if (isCheckMessageRingtoneNone() && isMessageRingtoneNone()) {
            // The && above short-circuits, so the per-SIM ringtone settings are read only when the
            // gate is true; this fault gets no addFaultRepairResult entry, unlike the three above.
            saveFaultAndAdvice(
                MMS_RINGTONE_NULL_FAULT,
                MMS_RINGTONE_NULL_ADVICE,
                1);
            // Any of the three blocks that set isDetected makes the final updateResult 1;
            // otherwise it is 0.
            isDetected = true;
        }

        // detection result
        updateResult(isDetected ? 1 : 0);
    }

    /**
     * check system do not disturb enabled
     *
     * @return true when is open not disturb
     */
    public boolean isSystemDoNotDisturbEnabled() {
        return CommonDetectUtil.isOpenNotDisturb(mContext);
    }

    /**
     * check message notification enabled
     *
     * @return true when notifications of the SMS app are allowed
     */
    public boolean isMessageNotificationEnabled() {
        // The switch is checked for whichever package SmsRepairUtil reports as the SMS app, not
        // for a fixed package.
        String pkgName = SmsRepairUtil.getSmsPkgName();
        return CommonUtils.isNotificationEnable(mContext, pkgName);
    }

    /**
     * check ring volume zero
     *
     * @return true when ring volume is 0
     */
    public boolean isRingVolumeZero() {
        // A null or unexpected service fails the instanceof test, and the method then returns
        // false, so the volume is treated as not muted.
        Object sysService = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (sysService instanceof AudioManager) {
            AudioManager audioManager = (AudioManager) sysService;
            // Only the ring stream is read; the notification and media volumes are not consulted.
            return audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0;
        }
        return false;
    }

    /**
     * check whether the message ringtone should be checked
     *
     * @return true when the default SMS app is used on a supported EMUI version
     */
    public boolean isCheckMessageRingtoneNone() {
        // Wi-Fi-only devices skip the ringtone check, because this returns before any package or
        // version test.
        if (DetectUtil.isWifiOnly(mContext)) {
            return false;
        }
        String defaultPkgName = SmsRepairUtil.getSmsPkgName();
        // Calling equals on the constant means a null package name gives false instead of
        // throwing.
        if (!DEFAULT_SMS_PACKAGE.equals(defaultPkgName)) {
            return false;
        }
        // The minimum depends on the build region: 9.11 for the China build and 10.0 for others.
        // The comparison is a numeric double comparison, so 9.2 clears the 9.11 bar while 9.1 does
        // not.
        if (Utils.isChinaVersion()) {
            return CommonUtils.getEmuiVersion() >= 9.11 ? true : false;
        } else {
            return CommonUtils.getEmuiVersion() >= 10.0 ? true : false;
        }
    }

    /**
     * check message ringtone none
     *
     * @return true when any SIM has no message ringtone
     */
    public boolean isMessageRingtoneNone() {
        // Slots are scanned from 0 up to slotCount - 1, and the first empty ringtone ends the scan
        // with true; a slot count of 0 returns false. TextUtils.isEmpty treats a missing setting
        // (null) the same as an empty one, and any slot beyond the second reads as empty.
        int slotCount = TelephonyUtil.getSimCount(mContext);
        for (int slotId = SIM_1; slotId < slotCount; slotId++) {
            if (TextUtils.isEmpty(getMessageNotificationRingtone(slotId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 0 reads the message key and slot 1 reads messageSub1; any other slot returns an empty
     * string without reading settings.
     */
    private String getMessageNotificationRingtone(int slotId) {
        ContentResolver contentResolver = mContext.getContentResolver();
        if (slotId == SIM_1) {
            return Settings.System.getString(contentResolver, MESSAGE_RINGTONE_URI);
        } else if (slotId == SIM_2) {
            return Settings.System.getString(contentResolver, MESSAGE_RINGTONE_URI_SUB1);
        } else {
            return "";
        }
    }
}
