/*
 * Checks whether WeChat messages can reach the user. It first confirms the app is installed, then
 * runs a fixed series of network, power, sound, lock-screen and notification-channel checks, each
 * adding a fault item when a setting looks off. Nothing is saved during startDetection:
 * setFaultItem builds an AppResult at level 3, gives it a repair ID looked up in RepairIdMap, and
 * appends it to mFoundAbnormalList. finishTest later turns every collected item into a ResultItem
 * and saves it under the "app_message" module together with an overall result. Callers therefore
 * need startDetection to run before finishTest.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.utils.AppMsgReceiveUtil;
import com.huawei.detectrepair.detectionengine.utils.ThirdPartyUtil;
import com.huawei.detectrepair.detectionengine.utils.WeChatDetectionUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * wechat message function detect
 *
 */
public class WeChatMsgDetection extends AbstractDetection {
    private static final String TAG = "WeChatMsgDetection";
    private static final String WECHATPKG = "com.tencent.mm";
    /**
     * Only a channel whose ID equals this string gets the message-channel checks.
     */
    private static final String MESSAGE_CHANNEL_ID = "message_channel_new_id";
    private static final int ENUI_VERSION_9_X = 9;
    private static final int DEFAULI_SIZE = 10;

    /**
     * -1 means lockscreen invisible
     */
    private static final int LOCK_SCREEN_ON_VISIBILITY = -1;

    /**
     * Equal to NotificationManager IMPORTANCE_LOW and IMPORTANCE_DEFAULT: silent notifications,
     * and notifications shown without heads-up banners.
     */
    private static final int SILENT_NUMBER = 2;
    private static final int BANNERS_NUMBER = 3;
    /**
     * Filled by setFaultItem during startDetection and read by saveResult; it is not emptied after
     * saving.
     */
    private List<AppResult> mFoundAbnormalList = new ArrayList<>(DEFAULI_SIZE);
    /**
     * Overall result written by saveResult: 0 unless some collected item has level 1.
     */
    private int mResult;

    /**
     * construction function
     *
     * @param context Context
     * @param level int
     */
    public WeChatMsgDetection(Context context, int level) {
        super(context, level);
        mModule = "app_message";
        mDetectFlag = level;
        mFoundAbnormalList.clear();
        // Loads the fault-to-repair mapping that setFaultItem reads, so it has to happen before
        // any check adds an item.
        RepairIdMap.initRepairMap(context);
    }

    @Override
    public void startDetection() {
        // Without WeChat installed, the module result is set to 0 and none of the checks run.
        if (!ThirdPartyUtil.isPkgInstalled(mContext, WECHATPKG)) {
            // wechat not installed
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    mModule, 0);
            return;
        }
        // The call order fixes the order of items in the list, and saveResult writes them in that
        // order.
        networkSettingsCheck();
        wechatSettingsCheck();
        checkPowerSaving();
        checkMeteredNetworkAccess();

        pulseEnabledCheck();
        checkNotificationEnable();
        checkRingtongSize();
        checkDisturb();
        checkWifiSleep();
        checkCloseScreenNotification();
        checkFaceRecognition();
        checkAboutNotification();
    }

    private void checkAboutNotification() {
        PackageManager pm = mContext.getPackageManager();
        // Channel inspection needs EMUI 10 or later and Android O, the level where
        // NotificationChannel was introduced.
        if (CommonUtils.getEmuiVersion() < 10.0 ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            // The package uid is required to query that package's notification channels.
            ApplicationInfo info = pm.getApplicationInfo(WECHATPKG, PackageManager.GET_META_DATA);
            List<NotificationChannel> channels = HwNotificationManagerEx.getNotificationManager()
                    .getNotificationChannelsForPackage(WECHATPKG, info.uid, false);
            if (NullUtil.isNull(channels)) {
                return;
            }
            // Every channel is examined; a channel that matches neither the message ID nor the
            // VoIP test adds nothing.
            for (NotificationChannel channel : channels) {
                addChannelError(channel);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "the channels is error");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "the app not fount");
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "the class not fount");
        }
    }

    private void addChannelError(NotificationChannel channel) {
        Log.i(TAG, "addChannelError:" + channel.getId());
        // The two tests are independent, so a channel matching both would get both sets of checks.
        if (MESSAGE_CHANNEL_ID.equals(channel.getId())) {
            setMessageChannelError(channel);

        }
        if (WeChatDetectionUtil.isVoipChannel(channel)) {
            setVoipNotifyChannelError(channel);
        }
    }

    private void setVoipNotifyChannelError(NotificationChannel channel) {
        int importance = channel.getImportance();
        // Importance 2 and importance 3 each add their own item, and other values add none. The
        // lock-screen and vibration checks below still run whatever the importance is.
        if (importance == SILENT_NUMBER) {
            setFaultItem("847001070", "547001070");
        } else if (importance == BANNERS_NUMBER) {
            setFaultItem("847001071", "547001071");
        }
        if (channel.getLockscreenVisibility() == LOCK_SCREEN_ON_VISIBILITY) {
            // The lock-screen and vibration items carry an empty advice ID.
            setFaultItem("847001073", "");
        }
        // Disabled vibration is reported only when CommonUtils says the EMUI version is not above
        // 11.
        if (!channel.shouldVibrate() && !CommonUtils.isEmuiAbove11x()) {
            setFaultItem("847001072", "");
        }
    }

    /**
     * Applies the same rules as the VoIP channel check, with the message channel's own fault IDs.
     */
    private void setMessageChannelError(NotificationChannel channel) {
        int importance = channel.getImportance();
        if (importance == SILENT_NUMBER) {
            setFaultItem("847001066", "547001066");
        } else if (importance == BANNERS_NUMBER) {
            setFaultItem("847001067", "547001067");
        }
        if (channel.getLockscreenVisibility() == LOCK_SCREEN_ON_VISIBILITY) {
            setFaultItem("847001069", "");
        }
        if (!channel.shouldVibrate() && !CommonUtils.isEmuiAbove11x()) {
            setFaultItem("847001068", "");
        }
    }

    private void checkFaceRecognition() {
        if (AppMsgReceiveUtil.isOpenFaceRecognition(mContext)) {
            setFaultItem("847001063", "547001063");
        }
    }

    private void checkCloseScreenNotification() {
        if (!AppMsgReceiveUtil.isOpenLockedScreenNotify(mContext)) {
            setFaultItem("847001062", "547001062");
        }
    }

    private void networkSettingsCheck() {
        if (!AppMsgReceiveUtil.isAutoConnMobileData(mContext)) {
            // Mobile data being off is reported only when a SIM card is present.
            if (AppMsgReceiveUtil.hasSimCard(mContext)) {
                setFaultItem("847001002", "547001002");
            }
        }
    }

    private void wechatSettingsCheck() {
        if (!AppMsgReceiveUtil.hasBackgroundDataAccess(mContext, WECHATPKG)) {
            setFaultItem("847001003", "547001003");
        }
    }

    /**
     * check Power saving
     */
    private void checkPowerSaving() {
        if (AppMsgReceiveUtil.isPowerSavingMode(mContext)) {
            // Both branches require AppMsgReceiveUtil to report power saving; CommonUtils' own
            // power-saving check then decides which of the two fault IDs is used.
            if (CommonUtils.isPowerSavingMode()) {
                setFaultItem("847001006", "547001006");
            } else {
                setFaultItem("847001074", "547001074");
            }
        }
    }

    private void checkMeteredNetworkAccess() {
        if (!AppMsgReceiveUtil.hasMeteredNetworkAccess(mContext, WECHATPKG)) {
            setFaultItem("847001007", "547001007");
        }
    }

    private void pulseEnabledCheck() {
        if (!AppMsgReceiveUtil.getPulseEnabled(mContext)) {
            setFaultItem("847001009", "547001009");
        }
    }

    private void checkNotificationEnable() {
        if (!CommonUtils.isNotificationEnable(mContext, WECHATPKG)) {
            setFaultItem("847001010", "547001010");
        }
    }

    private void checkRingtongSize() {
        if (AppMsgReceiveUtil.isRingtongSizeIsZero(mContext)) {
            setFaultItem("847001012", "547001012");
        }
    }

    private void checkDisturb() {
        if (!AppMsgReceiveUtil.isMsgDoNotDisturbDisable(mContext)) {
            setFaultItem("847001014", "547001014");
        }
    }

    private void checkWifiSleep() {
        if (!AppMsgReceiveUtil.isWifiSleepPolicyDisableSelf(mContext)) {
            // A Wi-Fi sleep finding is added only above EMUI 9; on older versions it is just
            // logged.
            addAbnormalByEmuiVersion();
        }
    }

    /**
     * addAbnormalByEmuiVersion
     */
    private void addAbnormalByEmuiVersion() {
        boolean isEnuiVersionMoreThanNine = Utils.isOverEmuiVersion(ENUI_VERSION_9_X);
        if (isEnuiVersionMoreThanNine) {
            setFaultItem("847001017", "547001017");
        } else {
            Log.d(TAG, "version not support");
        }
    }

    private void setFaultItem(String faultId, String adviceId) {
        // Every item is created at level 3, and its repair ID is the map entry keyed by this fault
        // ID.
        AppResult item = new AppResult(faultId, adviceId, 3);
        item.setRepairId(RepairIdMap.getRepairId(faultId));
        mFoundAbnormalList.add(item);
    }

    /**
     * Writes the collected items; call it after startDetection, because the checks only fill the
     * list.
     */
    public void finishTest() {
        saveResult();
    }

    private void saveResult() {
        mResult = 0;
        // With no collected items, only the module result 0 is stored.
        if (NullUtil.isNull(mFoundAbnormalList)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    mModule, mResult);
            return;
        }
        for (AppResult abnormal : mFoundAbnormalList) {
            String faultId = abnormal.getFaultId();
            String adviceId = abnormal.getAdviceId();
            int level = abnormal.getLevel();
            // Only level 1 raises the overall result to 1; any other level leaves it unchanged.
            if (level == 1) {
                mResult = 1;
            }
            ResultItem resultItem = new ResultItem(faultId);
            resultItem.setAdviceId(adviceId);
            resultItem.setLevel(level);
            String repairId = abnormal.getRepairId();
            // The repair advice, fault extras and advice extras are each attached only when
            // NullUtil finds them non-null.
            if (!NullUtil.isNull(repairId)) {
                resultItem.addRepairAdvice(repairId, "");
            }
            List<String> faultExtras = abnormal.getFaultExtras();
            if (!NullUtil.isNull(faultExtras)) {
                resultItem.setFaultExtraParas(faultExtras);
            }
            List<String> adviceExtras = abnormal.getAdviceExtras();
            if (!NullUtil.isNull(adviceExtras)) {
                resultItem.addAdviceExtra(adviceId, adviceExtras);
            }
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule,
                    resultItem);
        }
        // The module result is stored once, after all items have been added.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                mModule, mResult);
    }
}
