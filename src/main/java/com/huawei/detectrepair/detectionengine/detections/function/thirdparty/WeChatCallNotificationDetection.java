/*
 * Checks the phone and WeChat settings that can make WeChat voice calls go unnoticed, and reports
 * each problem through the inherited detect call at level 3 with a fault ID, an advice ID and a
 * repair ID. startDetection runs the ringer mode, ring volume and notification checks on every
 * device. On China builds it then also runs the app basic-info check and the self-settings item,
 * and it finally calls updateResult(0). The notification check first tests whether WeChat
 * notifications are allowed at all. It inspects the VoIP channel only when they are allowed and
 * WeChatDetectionUtil reports support.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;
import android.media.AudioManager;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.huawei.detectrepair.detectionengine.utils.WeChatDetectionUtil;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

/**
 * wechat call notification detection
 *
 */
public class WeChatCallNotificationDetection extends AbstractDetection {
    private static final String TAG = "WeChatCallNotificationDetection";

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /**
     * Values compared with NotificationChannel.getImportance(): 0, 2 and 3 equal
     * NotificationManager IMPORTANCE_NONE, IMPORTANCE_LOW and IMPORTANCE_DEFAULT, where 3 shows
     * the notification with sound but without a heads-up banner.
     */
    private static final int CHANNEL_IMPORTANCE_NOTIFY_DISABLE = 0;
    private static final int CHANNEL_IMPORTANCE_SILENT = 2;
    private static final int CHANNEL_IMPORTANCE_BANNER_DISABLE = 3;
    /**
     * Equals Notification.VISIBILITY_SECRET, the lock-screen visibility that hides the
     * notification entirely.
     */
    private static final int CHANNEL_LOCK_SCREEN_INVISIBLE = -1;
    /**
     * A ring volume at or below a third of the stream maximum counts as too quiet.
     */
    private static final int AUDIO_VOLUME_DIVISOR_3 = 3;

    private static final String FAULT_ID_VOIP_NOTIFICATION = "847005006";
    private static final String ADVICE_ID_VOIP_NOTIFICATION = "547005006";
    private static final String REPAIR_ID_VOIP_NOTIFICATION_ON =
            "REPAIR_SETTING_ALLOW_VOIP_NOTIFICATIONS_SWITCH_ON";

    private static final String FAULT_ID_SILENT_NOTIFICATION = "847005011";
    private static final String ADVICE_ID_SILENT_NOTIFICATION = "547005011";
    private static final String REPAIR_ID_SILENT_NOTIFICATION_OFF =
            "REPAIR_SETTING_VOIP_GENTLE_NOTIFICATIONS_SWITCH_OFF";

    private static final String FAULT_ID_LOCK_BANNER_NOTIFICATION = "847005007";
    private static final String ADVICE_ID_LOCK_BANNER_NOTIFICATION = "547005007";
    private static final String REPAIR_ID_LOCK_BANNER_NOTIFICATION_ON =
            "REPAIR_SETTING_VOIP_LOCK_BANNER_NOTIFICATIONS_SWITCH_ON";

    private static final String FAULT_ID_VOIP_RINGTONE = "847005008";
    private static final String ADVICE_ID_VOIP_RINGTONE = "547005008";
    private static final String REPAIR_ID_VOIP_RINGTONE =
            "REPAIR_SETTING_VOIP_RINGTONE_NOTIFICATIONS";

    private static final String FAULT_ID_WECHAT_NOTIFICATION = "847005005";
    private static final String ADVICE_ID_WECHAT_NOTIFICATION = "547005005";
    private static final String REPAIR_ID_WECHAT_NOTIFICATION =
            "REPAIR_SETTING_ALLOW_NOTIFICATIONS_SWITCH";


    private static final String FAULT_ID_RINGER_MODE = "847005004";
    private static final String ADVICE_ID_RINGER_MODE = "547005004";
    private static final String REPAIR_ID_SETTING_SOUND = "REPAIR_SETTING_SOUND";

    private static final String FAULT_ID_RINGER_VOLUME = "847005010";
    private static final String ADVICE_ID_RINGER_VOLUME = "547005010";

    private static final String FAULT_ID_WECHAT_SELF_SETTINGS = "847005009";
    private static final String ADVICE_ID_WECHAT_SELF_SETTINGS = "547005009";

    private static final String REPAIR_ID_APPGALLERY_SEARCH_WECHAT =
            "REPAIR_MANUAL_APPGALLERY_WECHAT_UPDATE";

    /**
     * Detection constructor for wechat call function.
     *
     * @param context    Context
     * @param detectFlag detect flag
     */
    public WeChatCallNotificationDetection(Context context,
                                           int detectFlag) {
        super(context, detectFlag);
        // Module name under which this detection's findings are recorded; it is also passed to the
        // nested basic-info check.
        mModule = "Wechat_CallNotification";
        mDetectFlag = detectFlag;
    }

    @Override
    public void startDetection() {
        checkRingerMode();
        checkRingerVolume();
        checkNotifications();
        // The version check and the self-settings item run only on China builds.
        if (Utils.isChinaVersion()) {
            checkWeChatVersion();
            checkWeChatSelfSettings();
        }
        // The overall result is always passed as 0; the per-item findings come from the detect
        // calls made above.
        updateResult(0);
    }

    private void checkRingerMode() {
        Object object = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (object instanceof AudioManager) {
            AudioManager audioManager = (AudioManager) object;
            // Silent mode and vibrate mode both differ from RINGER_MODE_NORMAL, so either one is
            // reported.
            boolean missingCall = AudioUtils.getRingerMode(audioManager)
                    != AudioManager.RINGER_MODE_NORMAL;
            detect(missingCall, FAULT_ID_RINGER_MODE, ADVICE_ID_RINGER_MODE,
                    REPAIR_ID_SETTING_SOUND, 3);
        }
    }

    private void checkRingerVolume() {
        Object object = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (object instanceof AudioManager) {
            AudioManager audioManager = (AudioManager) object;
            // Get audio volume
            int maxRingVolume =
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            int currentRingVolume =
                    audioManager.getStreamVolume(AudioManager.STREAM_RING);
            // Uses integer division, so a maximum of 15 gives a limit of 5 and volumes 1 to 5 are
            // reported, while a maximum of 7 gives 2. Volume 0 is excluded by the second
            // condition.
            boolean missingCall = (currentRingVolume <= maxRingVolume / AUDIO_VOLUME_DIVISOR_3)
                    && currentRingVolume > 0;
            detect(missingCall, FAULT_ID_RINGER_VOLUME, ADVICE_ID_RINGER_VOLUME,
                    REPAIR_ID_SETTING_SOUND, 3);
        }
    }

    private void checkNotifications() {
        // wechat app cannot get notification, return and check others
        if (isWeChatNotificationDisable() || !WeChatDetectionUtil.isSupport()) {
            return;
        }

        // When no VoIP channel is found, nothing is reported here.
        WeChatDetectionUtil.getVoipChannel(mContext).ifPresent(voipChannel -> {
            int importance = voipChannel.getImportance();
            // Importance 0 and importance 2 each report a single item and skip the banner,
            // lock-screen and ringtone checks below.
            if (importance == CHANNEL_IMPORTANCE_NOTIFY_DISABLE) {
                // Allow notifications It is disables
                detect(true, FAULT_ID_VOIP_NOTIFICATION,
                        ADVICE_ID_VOIP_NOTIFICATION, REPAIR_ID_VOIP_NOTIFICATION_ON,
                        3);
            } else if (importance == CHANNEL_IMPORTANCE_SILENT) {
                // Allow gentle notifications It is enables
                detect(true, FAULT_ID_SILENT_NOTIFICATION,
                        ADVICE_ID_SILENT_NOTIFICATION, REPAIR_ID_SILENT_NOTIFICATION_OFF,
                        3);
            } else {
                // Reached for any importance other than 0 and 2, so the banner and lock-screen
                // item and the ringtone item can both be reported for one channel.
                boolean hasBanner = importance == CHANNEL_IMPORTANCE_BANNER_DISABLE;
                boolean isLockInvisible =
                        voipChannel.getLockscreenVisibility() ==
                                CHANNEL_LOCK_SCREEN_INVISIBLE;
                if (hasBanner || isLockInvisible) {
                    detect(true, FAULT_ID_LOCK_BANNER_NOTIFICATION,
                            ADVICE_ID_LOCK_BANNER_NOTIFICATION,
                            REPAIR_ID_LOCK_BANNER_NOTIFICATION_ON, 3);
                }

                // A channel with no sound plays no ringtone for calls, so a null sound is
                // reported.
                if (voipChannel.getSound() == null) {
                    detect(true, FAULT_ID_VOIP_RINGTONE,
                            ADVICE_ID_VOIP_RINGTONE, REPAIR_ID_VOIP_RINGTONE, 3);
                }
            }
        });
    }

    /**
     * return is notification disable, used by next detection
     *
     * @return boolean
     */
    private boolean isWeChatNotificationDisable() {
        // Reports the WeChat notification fault as a side effect and returns the same condition,
        // so checkNotifications can stop early.
        boolean isEnable = CommonUtils.isNotificationEnable(mContext, WECHAT_PACKAGE);
        boolean missingCall = !isEnable;
        detect(missingCall, FAULT_ID_WECHAT_NOTIFICATION,
                ADVICE_ID_WECHAT_NOTIFICATION, REPAIR_ID_WECHAT_NOTIFICATION,
                3);
        return !isEnable;
    }

    private void checkWeChatVersion() {
        // check if wechat basic info is abnormal
        AppBasicInfoDetection appDetection = new AppBasicInfoDetection(
                mContext, mDetectFlag, mModule,
                WECHAT_PACKAGE, "");
        // Gives the shared basic-info check for the WeChat package this detection's module name
        // and the app-update repair ID.
        appDetection.setRepairId(REPAIR_ID_APPGALLERY_SEARCH_WECHAT);
        appDetection.startDetection();
    }

    private void checkWeChatSelfSettings() {
        // Passes true unconditionally, so on China builds this advice item is reported on every
        // run, with an empty repair ID.
        detect(true, FAULT_ID_WECHAT_SELF_SETTINGS,
                ADVICE_ID_WECHAT_SELF_SETTINGS, "", 3);
    }
}
