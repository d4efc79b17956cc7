/*
 * Finds, for the package named by WECHAT_PACKAGE, the first notification channel whose id starts
 * with "voip_", and reads those channels through HwNotificationManagerEx using the package's uid.
 * getVoipChannelId reduces that result to an id string. isVoipChannel is the filter applied to
 * each channel. Every lookup failure the method catches ends in an empty Optional rather than an
 * exception. isSupport separately reports whether both the platform API level and the
 * CompareVersionUtil check allow this feature.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;

import java.util.List;
import java.util.Optional;

/**
 * 微信检测工具类
 *
 */
public class WeChatDetectionUtil {
    /**
     * Compared with Build.VERSION.SDK_INT in isSupport; NotificationChannel exists only from this
     * API level.
     */
    private static final int BUILD_VERSION_CODES_O = 26;

    private static final String TAG = "WeChatDetectionUtil";

    /**
     * 微信包名
     */
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * 微信音视频通道前缀
     */
    private static final String VOIP_CHANNEL_PREFIX = "voip_";

    /**
     * 构造方法，防止被实例化
     */
    private WeChatDetectionUtil() {
    }

    /**
     * 根据微信通知的渠道数据
     *
     * @param context: 上下文
     * @return 微信通知渠道
     */
    public static Optional<NotificationChannel> getVoipChannel(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        // Only the uid from the ApplicationInfo is used; a package that is not installed throws
        // NameNotFoundException, which is caught below and gives an empty Optional.
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(WECHAT_PACKAGE, PackageManager.GET_META_DATA);
            // The channel query is keyed by package name plus uid, so it needs the uid looked up
            // just above.
            List<NotificationChannel> channelList = HwNotificationManagerEx.getNotificationManager()
                    .getNotificationChannelsForPackage(WECHAT_PACKAGE, applicationInfo.uid, false);
            // Guards the stream below so that a missing channel list gives an empty Optional.
            if (NullUtil.isNull(channelList)) {
                return Optional.empty();
            }
            // Only the first match in list order is returned; any later "voip_" channels are
            // ignored.
            return channelList.stream().filter(WeChatDetectionUtil::isVoipChannel).findFirst();
        } catch (RemoteException exception) {
            Log.e(TAG, "the channels is error");
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "the app not fount");
        } catch (NoClassDefFoundError exception) {
            Log.e(TAG, "the class not fount");
        }
        return Optional.empty();
    }

    /**
     * 获取微信音视频通知渠道ID
     *
     * @param context 上下文
     * @return 微信音视频通知渠道ID
     */
    public static String getVoipChannelId(Context context) {
        // Gives "" both when no channel matches and when the lookup fails, so callers cannot tell
        // these cases apart.
        return getVoipChannel(context).map(NotificationChannel::getId).orElse("");
    }

    /**
     * The prefix test is case-sensitive: "voip_call" matches, "VOIP_call" does not, and a null
     * channel or an empty id gives false.
     */
    public static boolean isVoipChannel(NotificationChannel channel) {
        if (channel == null) {
            return false;
        }

        String id = channel.getId();
        return !TextUtils.isEmpty(id) && id.startsWith(VOIP_CHANNEL_PREFIX);
    }

    /**
     * isSupport 当前安卓版本是否支持
     *
     * @return boolean true支持，false不支持
     */
    public static boolean isSupport() {
        // Both conditions must hold: API level 26 or higher, and CompareVersionUtil not reporting
        // a version lower than "10.0.0".
        return Build.VERSION.SDK_INT >= BUILD_VERSION_CODES_O &&
                !CompareVersionUtil.isLowerVersion("10.0.0");
    }
}
