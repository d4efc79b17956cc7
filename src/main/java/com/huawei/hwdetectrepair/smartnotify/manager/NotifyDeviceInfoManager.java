/*
 * Checks whether a notification's device restrictions fit the current device, reading version
 * details from a DeviceVersionInfo held by a process-wide singleton. A NotifyDeviceInfo passes
 * only if its device type list, its product list and its EMUI version expressions all accept the
 * device, tested in that order and stopping at the first failure. Each restriction string holds
 * '|'-separated alternatives, any one of which is enough; an empty string accepts every device and
 * a null one rejects.
 */
package com.huawei.hwdetectrepair.smartnotify.manager;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.connection.DeviceVersionInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.smartnotify.config.NotifyDeviceInfo;

public class NotifyDeviceInfoManager {
    private static final String TAG = "NotifyDeviceInfoManager";


    /**
     * This is a regex, because String.split takes a pattern; an unescaped "|" would split between
     * every character.
     */
    private static final String SPLITOR = "\\|";

    private static final String LESS = "lt";

    private static final String GREATER = "gt";

    private static final String EQUAL = "eq";

    private static final String GREATER_EQUAL = "ge";

    private static final String LESS_EQUAL = "le";

    private static final String NOT_EQUAL = "ne";

    private static final String EXPRESS_SPLITOR = ":";

    private static final String EMUI_STR = "EMUI";

    private static final char CHAR_DOT = '.';

    private static NotifyDeviceInfoManager sNotifyDeviceInfoManager = null;

    private DeviceVersionInfo mDeviceVersionInfo;

    private NotifyDeviceInfoManager(Context context) {
        mDeviceVersionInfo = DeviceVersionInfo.getInstance(context);
    }

    /**
     * 使用单例模式
     *
     * @param context context
     * @return the shared instance
     */
    public static NotifyDeviceInfoManager getInstance(Context context) {
        // The lock ensures the instance is created only once. The first caller's context is the
        // one handed to DeviceVersionInfo, and contexts passed later are ignored.
        synchronized (NotifyDeviceInfoManager.class) {
            if (null == sNotifyDeviceInfoManager) {
                sNotifyDeviceInfoManager = new NotifyDeviceInfoManager(context);
            }
            return sNotifyDeviceInfoManager;
        }
    }

    /**
     * isNotifyEnableForDevice
     *
     * @param notifyDeviceInfo NotifyDeviceInfo NotifyDeviceInfo
     * @return boolean boolean
     */
    public boolean isNotifyEnableForDevice(NotifyDeviceInfo notifyDeviceInfo) {
        if (notifyDeviceInfo == null) {
            return false;
        }

        // Example: a config with device type "", product "A|B" and version "ge:EMUI9.0" passes on
        // any device type whose simple product info is "A" or "B" and whose EMUI version satisfies
        // the expression.
        return isConfigEnable(mDeviceVersionInfo.getDeviceType(),
                notifyDeviceInfo.getDeviceType()) && isConfigEnable(mDeviceVersionInfo.getSimpleProductInfo(),
                notifyDeviceInfo.getProductionInfo()) && isEmuiVersionEnable(mDeviceVersionInfo.getEmuiVersion(),
                notifyDeviceInfo.getEmuiVersion());
    }

    /**
     * isEmuiVersionEnable
     *
     * @param emuiVersion       emuiVersion
     * @param notifyEmuiVersion notifyEmuiVersion
     * @return boolean boolean
     */
    private boolean isEmuiVersionEnable(String emuiVersion, String notifyEmuiVersion) {
        if (emuiVersion == null || notifyEmuiVersion == null) {
            return false;
        }

        // An empty expression means no version restriction, but the null test runs first, so a
        // device whose version is null still fails.
        if ("".equals(notifyEmuiVersion)) {
            return true;
        }

        String[] expressList = notifyEmuiVersion.split(SPLITOR);
        for (String express : expressList) {
            if (express == null) {
                continue;
            }

            if (parseEmuiExpress(emuiVersion, express)) {
                return true;
            }
        }

        return false;
    }

    /**
     * parseEmuiExpress
     *
     * @param srcEmuiVersion srcEmuiVersion
     * @param emuiExpress    emuiExpress
     * @return boolean boolean
     */
    private boolean parseEmuiExpress(String srcEmuiVersion, String emuiExpress) {
        String[] expressElements = emuiExpress.split(EXPRESS_SPLITOR);
        // An expression with no colon, such as "EMUI10.0", is rejected; with extra colons only the
        // first two parts are used.
        if (expressElements.length < 2) {
            return false;
        }

        // Strips the EMUI_STR text, turning "EMUI10.0" into "10.0", then CompareVersionUtil
        // compares it with the device version using the operator part, such as "ge".
        String version = expressElements[1].replace(EMUI_STR, "");
        return CompareVersionUtil.isVersionMatch(srcEmuiVersion, version, expressElements[0]);
    }

    /**
     * isConfigEnable
     *
     * @param deviceSpecInfo deviceSpecInfo
     * @param configInfo     configInfo
     * @return boolean boolean
     */
    private boolean isConfigEnable(String deviceSpecInfo, String configInfo) {
        if (null == configInfo) {
            Log.e(TAG, "config info is null");
            return false;
        }

        // Empty means unrestricted and is checked before any comparison, so even a null
        // deviceSpecInfo passes.
        if ("".equals(configInfo)) {
            return true;
        }

        String[] configInfoList = configInfo.split(SPLITOR);
        for (String info : configInfoList) {
            if (info == null) {
                continue;
            }

            // Exact, case-sensitive match against one alternative with no trimming, so "A| B"
            // never matches "B".
            if (info.equals(deviceSpecInfo)) {
                return true;
            }
        }

        return false;
    }

}
