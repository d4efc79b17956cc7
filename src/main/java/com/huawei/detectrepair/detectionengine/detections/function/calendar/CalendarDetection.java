/*
 * Checks whether the installed calendar app can deliver audible reminders, and records a fault and
 * advice for each problem found. startDetection gathers state into instance flags: the app-level
 * notification switch and the main calendar channel's settings from the system notification
 * manager, on EMUI 9.x a sound bit from a notification-config content provider, and whether Do Not
 * Disturb is on. finishTest later turns those flags into fault and advice entries and calls
 * updateResult, so startDetection has to run first. If startDetection stops early or a lookup
 * fails, any flag not yet set keeps its default, and defaults raise no fault.
 */
package com.huawei.detectrepair.detectionengine.detections.function.calendar;

import android.app.NotificationChannel;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.detections.function.CommonDetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;

import java.util.List;

/**
 * functional detection for calendar
 *
 */
public class CalendarDetection extends AbstractDetection {
    private static final String TAG = "CalendarDetection";
    private static final String NOTIFICATION_CONFIG_URI = "content://com.huawei.systemmanager.NotificationDBProvider/notificationCfg";
    private static final String CALENDAR_PACKAGE_HUAWEI = "com.huawei.calendar";
    private static final String CALENDAR_PACKAGE_ANDROID = "com.android.calendar";
    private static final String CALENDAR_CHANNEL_ID = "calendar_notification_main_channel_id";
    private static final String ADVICE_ID_NOTIFY_CHANNEL_NO_OPEN = "549006001";
    private static final String ADVICE_ID_SILENCE = "549006002";
    private static final String ADVICE_ID_DISTURB = "549006003";
    private static final String ADVICE_ID_NO_SOUND_VIBRATE = "549006004";
    private static final String ADVICE_ID_NOTIFY_NO_OPEN = "549006005";
    private static final String ADVICE_ID_CHANNEL_NO_OPEN = "549006006";
    private static final String FAULT_ID_NOTIFY_CHANNEL_NO_OPEN = "849006001";
    private static final String FAULT_ID_SILENCE = "849006002";
    private static final String FAULT_ID_DISTURB = "849006003";
    private static final String FAULT_ID_NO_SOUND_VIBRATE = "849006004";
    private static final String FAULT_ID_NOTIFY_NO_OPEN = "849006005";
    private static final String FAULT_ID_CHANNEL_NO_OPEN = "849006006";
    private static final int STATE_NOTIFICATION_CLOSE = 0;
    private static final int STATE_NOTIFICATION_HAS_SOUND = 1;
    private static final int STATE_NOTIFICATION_SILENCE = 2;
    private static final String COLUMN_PACKAGE_NAME = "packageName";
    private static final String COLUMN_SOUND_VIBRATE = "sound_vibrate";
    private static final String COLUMN_CHANNEL_ID = "channelid";
    private static final int COLUMN_INDEX_NO_EXIST = -1;
    /**
     * The defaults describe a healthy calendar, so a check that is skipped or fails leaves its
     * fault unreported.
     */
    private boolean mIsCalendarNotificationAllow = true;
    private boolean mIsCalendarChannelAllow = true;
    private boolean mIsCalendarSilence = false;
    private boolean mIsCalendarSoundAllow = true;
    private boolean mIsCalendarVibrateAllow = true;
    private boolean mIsCalendarCanBypassDnd = true;
    private boolean mIsVoiceAndVibrateDisturb = false;
    private String mCalendarPackageName;
    private boolean mIsLaterEmui10;

    public CalendarDetection(Context context, int sideFlag) {
        super(context, sideFlag);
        mModule = "Calendar";
        // Computed once here. It decides whether the provider lookup replaces the channel's sound
        // flag and whether the silence fault can be raised at all.
        mIsLaterEmui10 = CommonUtils.getEmuiVersion() >= 10.0;
    }

    public void finishTest() {
        saveResult();
    }

    @Override
    public void startDetection() {
        // Below EMUI 9.0 nothing is gathered, so every flag keeps its default and finishTest
        // reports no calendar fault.
        if (CommonUtils.getEmuiVersion() < 9.0) {
            Log.w(TAG, "EMUI version is earlier than 9.0");
            return;
        }

        mCalendarPackageName = getCalendarPackageName();
        // An empty name means neither calendar package is installed. The later checks need the
        // package to resolve its uid, so detection stops here.
        if (TextUtils.isEmpty(mCalendarPackageName)) {
            Log.w(TAG, "Calendar packageName null!");
            return;
        }

        calendarNotificationCheck();
        // The order matters: on EMUI 9.x the provider result overwrites the sound flag that
        // calendarNotificationCheck derived from the channel's sound URI.
        if (!mIsLaterEmui10) {
            mIsCalendarSoundAllow = checkNotificationSoundForEmui9();
        }
        // This is used only together with the channel's bypass flag in isNotCanBypassAndDisturb.
        mIsVoiceAndVibrateDisturb = CommonDetectUtil.isOpenNotDisturb(mContext);
    }

    /**
     * The three checks after saveNotifyAllow are independent. One run can therefore save up to
     * four faults before updateResult(0) is called.
     */
    private void saveResult() {
        saveNotifyAllow();
        if (isEmui10Silence()) { // emui 10.0, no notification sound, only silent
            saveFaultAndAdvice(FAULT_ID_SILENCE, ADVICE_ID_SILENCE, 3);
        }
        if (isNoSoundAndVibrate()) { // no ringtone and vibrate
            saveFaultAndAdvice(FAULT_ID_NO_SOUND_VIBRATE, ADVICE_ID_NO_SOUND_VIBRATE, 3);
        }
        if (isNotCanBypassAndDisturb()) { // not be set bypassing disturb
            saveFaultAndAdvice(FAULT_ID_DISTURB, ADVICE_ID_DISTURB, 3);
        }
        updateResult(0);
    }

    private void saveNotifyAllow() {
        // The first branch takes precedence: when both the app switch and the channel are off,
        // only the combined fault is saved, not the two single ones. When both are on, only a log
        // line is written.
        if (isNotificationAndChannelNotAllow()) {
            saveFaultAndAdvice(FAULT_ID_NOTIFY_CHANNEL_NO_OPEN, ADVICE_ID_NOTIFY_CHANNEL_NO_OPEN, 3);
        } else if (!mIsCalendarNotificationAllow) {
            saveFaultAndAdvice(FAULT_ID_NOTIFY_NO_OPEN, ADVICE_ID_NOTIFY_NO_OPEN, 3);
        } else if (!mIsCalendarChannelAllow) {
            saveFaultAndAdvice(FAULT_ID_CHANNEL_NO_OPEN, ADVICE_ID_CHANNEL_NO_OPEN, 3);
        } else {
            Log.e(TAG, "no something!");
        }
    }

    /**
     * calendar notification and channel not allow
     *
     * @return ret
     */
    public boolean isNotificationAndChannelNotAllow() {
        return !mIsCalendarNotificationAllow && !mIsCalendarChannelAllow;
    }

    /**
     * calendar notification not allow only
     *
     * @return ret
     */
    public boolean isOnlyNotificationNotAllow() {
        return !mIsCalendarNotificationAllow && mIsCalendarChannelAllow;
    }

    /**
     * calendar channel not allow only
     *
     * @return ret
     */
    public boolean isOnlyChannelNotAllow() {
        return !mIsCalendarChannelAllow && mIsCalendarNotificationAllow;
    }

    /**
     * The EMUI Code is newer than 10 and calendar channel silence
     *
     * @return ret
     */
    public boolean isEmui10Silence() {
        // Below EMUI 10 the silence flag is still gathered but never reported, because
        // mIsLaterEmui10 is false.
        return mIsLaterEmui10 && mIsCalendarSilence;
    }

    /**
     * calendar no sound and vibrate
     *
     * @return ret
     */
    public boolean isNoSoundAndVibrate() {
        // Both must be off for a fault. A channel that vibrates but has no sound counts as fine.
        return !mIsCalendarSoundAllow && !mIsCalendarVibrateAllow;
    }

    /**
     * calendar channel not bypassing disturb
     *
     * @return ret
     */
    public boolean isNotCanBypassAndDisturb() {
        // This is true only when Do Not Disturb is on and the channel may not bypass it. With DND
        // off, the bypass setting has no effect on the result.
        return !mIsCalendarCanBypassDnd && mIsVoiceAndVibrateDisturb;
    }

    /**
     * getCalendarPackageName
     *
     * @return String
     */
    public String getCalendarPackageName() {
        String pkgName = "";
        // The Huawei calendar wins when both packages are installed. If neither is installed, the
        // empty string is returned and startDetection stops.
        if (Utils.isAppInstalled(mContext, CALENDAR_PACKAGE_HUAWEI)) {
            pkgName = CALENDAR_PACKAGE_HUAWEI;
        } else if (Utils.isAppInstalled(mContext, CALENDAR_PACKAGE_ANDROID)) {
            pkgName = CALENDAR_PACKAGE_ANDROID;
        }
        return pkgName;
    }

    /**
     * calendar notification check
     */
    private void calendarNotificationCheck() {
        try {
            PackageManager pm = mContext.getPackageManager();
            // The uid is needed because both notification-manager queries take package name and
            // uid. An unknown package throws NameNotFoundException, caught below, before any flag
            // is changed.
            ApplicationInfo ai = pm.getApplicationInfo(mCalendarPackageName, PackageManager.GET_ACTIVITIES);
            IHwNotificationManager notificationManager = HwNotificationManagerEx.getNotificationManager();
            if (notificationManager != null) {
                // The app-level switch is stored before channels are fetched, so it is kept even
                // when the channel list is empty or the channel query throws RemoteException.
                mIsCalendarNotificationAllow = notificationManager
                    .areNotificationsEnabledForPackage(mCalendarPackageName, ai.uid);
                List<NotificationChannel> channels = notificationManager
                    .getNotificationChannelsForPackage(mCalendarPackageName, ai.uid, false);
                // With no channels, the channel flags keep their healthy defaults, so only the
                // app-level switch can cause a fault.
                if (channels == null || channels.size() == 0) {
                    Log.i(TAG, "channels is null !");
                    return;
                }
                for (NotificationChannel channel : channels) {
                    if (channel == null) {
                        continue;
                    }
                    // Only the main calendar channel is inspected, and the loop stops at the first
                    // channel with that id. If no channel matches, the channel flags keep their
                    // defaults.
                    if (CALENDAR_CHANNEL_ID.equals(channel.getId())) {
                        int importance = channel.getImportance();
                        Log.i(TAG, "importance " + importance);
                        // Importance 0 is Android's IMPORTANCE_NONE, a blocked channel, and 2 is
                        // the value this class treats as silent. For example, importance 2 gives
                        // allowed=true and silent=true, while importance 3 gives allowed=true and
                        // silent=false.
                        mIsCalendarChannelAllow = (importance != STATE_NOTIFICATION_CLOSE);
                        mIsCalendarSilence = (importance == STATE_NOTIFICATION_SILENCE);
                        mIsCalendarVibrateAllow = channel.shouldVibrate();
                        // A channel counts as having sound when any sound URI is set on it.
                        mIsCalendarSoundAllow = channel.getSound() != null;
                        mIsCalendarCanBypassDnd = channel.canBypassDnd();
                        break;
                    }
                }
            } else {
                Log.i(TAG, "notificationManager is null !");
            }
        } catch (PackageManager.NameNotFoundException | RemoteException e) {
            Log.e(TAG, mCalendarPackageName + " exception !");
        }
    }

    /**
     * check Emui code 9.0 notification sound allow
     *
     * @return need play sound for Calendar
     */
    private boolean checkNotificationSoundForEmui9() {
        // current is Calendar default channel, according to calendar package name + channel id
        // if need other channel, need change to calendar channel calls, here just needs default channel
        Uri uri = Uri.parse(NOTIFICATION_CONFIG_URI);
        ContentResolver resolver = mContext.getContentResolver();
        // An unusable provider URI makes this method report no sound. An empty result or an
        // IllegalStateException below reports sound allowed instead.
        if (!ProviderUtil.isUriValid(mContext, uri)) {
            return false;
        }
        // try-with-resources closes the cursor on every return path.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor == null || cursor.getCount() == 0) {
                Log.i(TAG, "cursor is null ! ");
                return true;
            } else {
                return dealWithCursor(cursor);
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException happens.");
            return true;
        }
    }

    /**
     * Returns true (sound allowed) when any of the three columns is missing or when no row matches
     * both the calendar package and the main channel id. Otherwise the first matching row decides.
     */
    private boolean dealWithCursor(Cursor cursor) {
        int indexOfPackageName = cursor.getColumnIndex(COLUMN_PACKAGE_NAME);
        int indexOfSoundVibrate = cursor.getColumnIndex(COLUMN_SOUND_VIBRATE);
        int indexOfChannel = cursor.getColumnIndex(COLUMN_CHANNEL_ID);
        boolean result = true;
        if (indexOfPackageName == COLUMN_INDEX_NO_EXIST
                || indexOfSoundVibrate == COLUMN_INDEX_NO_EXIST
                || indexOfChannel == COLUMN_INDEX_NO_EXIST) {
            Log.i(TAG, "column index no exist !");
            return true;
        }
        while (cursor.moveToNext()) {
            String packageName = cursor.getString(indexOfPackageName);
            String channelId = cursor.getString(indexOfChannel);
            if (packageName.equals(mCalendarPackageName) && CALENDAR_CHANNEL_ID.equals(channelId)) {
                int soundAndVibrate = cursor.getInt(indexOfSoundVibrate);
                Log.i(TAG, "EMUI 9 notification cfg :" + soundAndVibrate);
                // Only bit 0 of sound_vibrate is read, and the other bits are ignored. A value of
                // 3 (binary 11) gives 3 & 1 = 1, sound allowed; a value of 2 (binary 10) gives 0,
                // no sound.
                result = (soundAndVibrate & 1) == 1;
                break;
            }
        }
        return result;
    }
}
