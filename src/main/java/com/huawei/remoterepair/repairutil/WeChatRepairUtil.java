/*
 * Applies notification settings for the app named by WECHATPKG by calling a system content
 * provider through ContentResolver.call, and reports whether the provider answered with result 0.
 * Both methods build the same base bundle: the package name, the app's uid from
 * AppInstalledSingle, and the channel id. Each then adds its own keys and checks that the provider
 * URI resolves before calling. A null reply, or a reply without the result key, counts as failure.
 */
package com.huawei.remoterepair.repairutil;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;

/**
 * 微信修复
 *
 */
public class WeChatRepairUtil {
    /**
     * 微信APP包名
     */
    public static final String WECHATPKG = "com.tencent.mm";
    /**
     * 0 关闭
     */
    public static final int VALUE_SWITCH_OFF = 0;
    /**
     * 1 打开
     */
    public static final int VALUE_SWITCH_ON = 1;
    /**
     * 锁屏显示
     */
    public static final int TYPE_LOCK_SCREEN = 4;
    /**
     * 横幅显示
     */
    public static final int TYPE_BANNER = 3;
    /**
     * 震动模式
     */
    public static final int TYPE_VIBRATE = 6;
    private static final String TAG = "WeChatRepairUtil";
    /**
     * Both methods parse this URI again on each call.
     */
    private static final String NOTIFICATION_URI = "content://com.huawei.systemmanager.NotificationDBProvider/notificationCfg/";
    private static final String BUNDLE_KEY_PACKAGE_NAME = "package_name";
    private static final String BUNDLE_KEY_UID_NOTIFICATION_ITEM = "uid";
    private static final String BUNDLE_KEY_CHANNEL_ID = "channelId";
    private static final String BUNDLE_KEY_TYPE = "type";
    private static final String KEY_VIBRATE = "vibrateType";
    private static final String KEY_LOCK_SCREEN = "lockScreenType";
    private static final String KEY_BANNER = "headUpType";
    /**
     * This key is read from the provider's reply bundle, where RESULT_VALUE_SUCCESS means the
     * setting was applied.
     */
    private static final String KEY_METHOD_RESULT = "result";
    private static final int RESULT_VALUE_SUCCESS = 0;
    private static final String KEY_SILENT = "silent";
    /**
     * Provider method name used by isRepairNotificationSuccess for per-type notification changes.
     */
    private static final String SETTINGS_STATE_PREFERENCE = "updateChannel";
    /**
     * Provider method name used by isRepairSilentSuccess.
     */
    private static final String SETTINGS_STATE_SILENT = "setAppNotificationSilent";
    private static final int BUILD_VERSION_CODES_O = 26;

    private WeChatRepairUtil() {
    }

    /**
     * 判断微信免打扰开关是否修复成功
     *
     * @param context   上下文
     * @param channelId 渠道id
     * @param value     渠道对应的值
     * @return 修复是否成功
     */
    public static boolean isRepairSilentSuccess(Context context, String channelId, int value) {
        if (context == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_PACKAGE_NAME, WECHATPKG);
        // The uid is looked up again on every call.
        bundle.putInt(BUNDLE_KEY_UID_NOTIFICATION_ITEM,
                AppInstalledSingle.getInstance().getUid(context.getPackageManager(), WECHATPKG));
        bundle.putString(BUNDLE_KEY_CHANNEL_ID, channelId);
        // The caller's value is passed through unchanged under the silent key.
        bundle.putInt(KEY_SILENT, value);
        Uri uri = Uri.parse(NOTIFICATION_URI);
        // When the URI does not resolve, false is returned without calling the provider.
        if (!ProviderUtil.isUriValid(context, uri)) {
            return false;
        }
        Bundle result = context.getContentResolver().call(uri, SETTINGS_STATE_SILENT, null, bundle);
        // The default of 1 is not RESULT_VALUE_SUCCESS, so a missing reply or a missing key is
        // reported as failure.
        int resultValue = 1;
        if (result != null && result.containsKey(KEY_METHOD_RESULT)) {
            resultValue = result.getInt(KEY_METHOD_RESULT);
        }
        return resultValue == RESULT_VALUE_SUCCESS;
    }

    /**
     * 判断微信通知相关的开关是否修复成功
     *
     * @param context       上下文
     * @param channelId     渠道id
     * @param notifyType    消息通知的类型(TYPE_LOCK_SCREEN: 锁屏显示,
     *                      TYPE_BANNER: 横幅显示, TYPE_VIBRATE: 震动)
     * @param notifyItemVal 消息通知相关的值
     * @return 是否修复成功
     */
    public static boolean isRepairNotificationSuccess(Context context, String channelId, int notifyType,
        int notifyItemVal) {
        if (context == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_PACKAGE_NAME, WECHATPKG);
        bundle.putInt(BUNDLE_KEY_UID_NOTIFICATION_ITEM,
                AppInstalledSingle.getInstance().getUid(context.getPackageManager(), WECHATPKG));
        bundle.putString(BUNDLE_KEY_CHANNEL_ID, channelId);
        // The type is sent as given, even when it matches none of the cases below.
        bundle.putInt(BUNDLE_KEY_TYPE, notifyType);
        String notifyShowType = "";
        // Each known type picks the bundle key for its value. For example, TYPE_BANNER (3) with
        // notifyItemVal 1 adds headUpType=1. Any other type matches no case, and notifyShowType
        // keeps its initial value.
        switch (notifyType) {
            case TYPE_LOCK_SCREEN:
                notifyShowType = KEY_LOCK_SCREEN;
                break;
            case TYPE_BANNER:
                notifyShowType = KEY_BANNER;
                break;
            case TYPE_VIBRATE:
                notifyShowType = KEY_VIBRATE;
                break;
            default:
                break;
        }
        // The isNull test decides whether the switch chose a key before the value is stored.
        if (!NullUtil.isNull(notifyShowType)) {
            bundle.putInt(notifyShowType, notifyItemVal);
        }
        Uri uri = Uri.parse(NOTIFICATION_URI);
        if (!ProviderUtil.isUriValid(context, uri)) {
            return false;
        }
        // This call uses the preference-update method, not the silent method used above.
        Bundle result = context.getContentResolver().call(uri, SETTINGS_STATE_PREFERENCE, null, bundle);
        // As in the silent check, an absent reply or a reply without the result key counts as
        // failure.
        int resultValue = 1;
        if (result != null && result.containsKey(KEY_METHOD_RESULT)) {
            resultValue = result.getInt(KEY_METHOD_RESULT);
        }
        return resultValue == RESULT_VALUE_SUCCESS;
    }
}
