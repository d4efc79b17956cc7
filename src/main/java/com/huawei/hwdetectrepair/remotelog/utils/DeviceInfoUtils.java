package com.huawei.hwdetectrepair.remotelog.utils;

import android.os.Build;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.remotelog.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Device information (for request, for display).
 */
public class DeviceInfoUtils {
    /**
     * Capacity matches the four entries added below.
     */
    private static final int DEFAULT_SIZE = 4;

    private static final int DEFAULT_INT_TYPE = 14;
    private static final int TABLET_INT_TYPE = 17;
    private static final int TV_INT_TYPE = 156;
    private static final int WATCH_INT_TYPE = 109;

    /**
     * Must equal the stringType of the "default" entry, so each fallback stays on the phone entry.
     */
    private static final String DEFAULT_STRING_TYPE = "10000001";

    private static final String DEVICE_MARKET_NAME = "ro.config.marketing_name";
    private static final String DEVICE_TYPE_CONFIG = "ro.build.characteristics";

    /**
     * Lookups scan in this order and return the first match. typeName is matched against the
     * ro.build.characteristics value. stringType and intType are matched in both directions, so
     * each must stay unique.
     */
    private static List<DeviceItem> sDeviceItemList = new ArrayList<>(DEFAULT_SIZE);
    static {
        sDeviceItemList.add(new DeviceItem("default", "10000001", DEFAULT_INT_TYPE, R.drawable.ic_device_phone));
        sDeviceItemList.add(new DeviceItem("tablet", "10000002", TABLET_INT_TYPE, R.drawable.ic_device_pad));
        sDeviceItemList.add(new DeviceItem("tv", "20000001", TV_INT_TYPE, R.drawable.ic_device_smartscreen));
        sDeviceItemList.add(new DeviceItem("watch", "40000001", WATCH_INT_TYPE, R.drawable.ic_device_watch));
    }

    private DeviceInfoUtils() {
    }

    /**
     * get device int type.
     *
     * @param stringType string type
     * @return device int type
     */
    public static int getDeviceIntType(String stringType) {
        if (TextUtils.isEmpty(stringType)) {
            // Empty or unknown input gives -1. The other lookups fall back to the phone entry
            // instead.
            return -1;
        }

        for (DeviceItem item : sDeviceItemList) {
            if (stringType.equals(item.stringType)) {
                return item.intType;
            }
        }

        // Not match.
        return -1;
    }

    /**
     * get device string type.
     *
     * @param intType int type
     * @return device string type
     */
    public static String getDeviceStringType(int intType) {
        // Any unknown int type maps to the phone string type "10000001".
        for (DeviceItem item : sDeviceItemList) {
            if (item.intType == intType) {
                return item.stringType;
            }
        }

        // Not match, use default.
        return DEFAULT_STRING_TYPE;
    }

    /**
     * get device drawable id.
     *
     * @param intType int type
     * @return drawable id
     */
    public static int getDeviceDrawable(int intType) {
        for (DeviceItem item : sDeviceItemList) {
            if (item.intType == intType) {
                return item.drawable;
            }
        }

        // Not match, use default.
        return R.drawable.ic_device_phone;
    }

    /**
     * get self device name.
     *
     * @return self device name
     */
    public static String getSelfMarketName() {
        // Build.MODEL is passed as the fallback value when the marketing name property is not set.
        return SystemPropertiesEx.get(DEVICE_MARKET_NAME, Build.MODEL);
    }

    /**
     * get self device string type.
     *
     * @return self device string type
     */
    public static String getSelfStringType() {
        // The whole property value is compared with equals, so a value that lists several
        // characteristics matches no entry and gets the default.
        String deviceType = SystemPropertiesEx.get(DEVICE_TYPE_CONFIG);
        if (TextUtils.isEmpty(deviceType)) {
            return DEFAULT_STRING_TYPE;
        }

        for (DeviceItem item : sDeviceItemList) {
            if (deviceType.equals(item.typeName)) {
                return item.stringType;
            }
        }

        // Not match, use default.
        return DEFAULT_STRING_TYPE;
    }

    /**
     * get self device int type.
     *
     * @return self device int type
     */
    public static int getSelfIntType() {
        // Same matching as getSelfStringType, but returns the int type. The fallback is 14.
        String deviceType = SystemPropertiesEx.get(DEVICE_TYPE_CONFIG);
        if (TextUtils.isEmpty(deviceType)) {
            return DEFAULT_INT_TYPE;
        }

        for (DeviceItem item : sDeviceItemList) {
            if (deviceType.equals(item.typeName)) {
                return item.intType;
            }
        }

        // Not match, use default.
        return DEFAULT_INT_TYPE;
    }

    /**
     * get self device drawable id.
     *
     * @return device drawable id
     */
    public static int getSelfDrawable() {
        // Same matching again. Empty or unknown values give the phone icon.
        String deviceType = SystemPropertiesEx.get(DEVICE_TYPE_CONFIG);
        if (TextUtils.isEmpty(deviceType)) {
            return R.drawable.ic_device_phone;
        }

        for (DeviceItem item : sDeviceItemList) {
            if (deviceType.equals(item.typeName)) {
                return item.drawable;
            }
        }

        // Not match, use default.
        return R.drawable.ic_device_phone;
    }

    /**
     * Describe the device information of a device item (for request, for display).
     */
    private static class DeviceItem {
        String typeName;
        String stringType;
        int intType;
        int drawable;

        DeviceItem(String typeName, String stringType, int intType, int drawable) {
            this.typeName = typeName;
            this.stringType = stringType;
            this.intType = intType;
            this.drawable = drawable;
        }
    }
}
