package com.huawei.hwdetectrepair.commonlibrary.history.provide;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.service.HandleThermalDubaiInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.battery.HandleBatteryInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.bt.HandleBtHiViewInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.camera.HandleCameraInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.gps.HandleGpsHiViewInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi.HandleWifiHiViewInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hwrepairhelper.HandleBsdInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.database.jank.HandleJankInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.filesystem.gps.HandleGpsJsonInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.model.BatteryInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.model.BsdInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.model.BtHiViewInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.model.CameraEventInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.model.GpsHiViewInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.model.GpsJsonInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.model.JankInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.model.TemperatureInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.model.WifiHiViewInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

/**
 * Static entry points that hand history records to per-source handler singletons. Each setter does
 * nothing and reports nothing when a required argument is null, so a dropped record is invisible
 * to the caller.
 */
public class HistoryProvide {
    private static final String TAG = "HistoryProvide";
    /**
     * Used with Utils.isOverEmuiVersion, which takes an int. VERSION_O is the double counterpart,
     * compared with CommonUtils.getEmuiVersion.
     */
    private static final int EMUI8_INT = 8;
    private static final double VERSION_O = 8.0;

    private HistoryProvide() {
    }

    public static void setBtHiviewInfo(Context context, int subTabId, BtHiViewInfo info) {
        // Bluetooth records also need Utils.isOverEmuiVersion(8). Otherwise they are dropped
        // without marking info.
        if (context != null && info != null && Utils.isOverEmuiVersion(EMUI8_INT)) {
            HandleBtHiViewInfo.getInstance().setBtHiViewInfo(context, subTabId, info);
        }
    }

    public static void setGpsJsonInfo(Context context, GpsJsonInfo info) {
        if (context != null && info != null) {
            // context must be non-null here even though only info reaches the handler.
            HandleGpsJsonInfo.getInstance().setGpsJsonInfo(info);
        }
    }

    public static void setGpsHiviewInfo(Context context, int subChannelId, int mainChannelId,
            GpsHiViewInfo info) {
        if (context != null && info != null) {
            HandleGpsHiViewInfo.getInstance().setGpsHiViewInfo(context, subChannelId, mainChannelId, info);
        }
    }

    /**
     * set Wifi Hiview Info by context, tabId, wifiInfo, more infos in WifiHiViewInfo
     *
     * @param context  context
     * @param tabId  tab Id
     * @param info  WifiHiViewInfo
     */
    public static void setWifiHiviewInfo(Context context, int tabId, WifiHiViewInfo info) {
        // Same version gate as Bluetooth; below it the Wi-Fi record is ignored.
        if (context != null && info != null && Utils.isOverEmuiVersion(EMUI8_INT)) {
            HandleWifiHiViewInfo.getInstance().setWifiHiViewInfo(context, tabId, info);
        }
    }

    /**
     * set JankInfo by context, tabId, JankInfo, more infos in info
     *
     * @param context  context
     * @param tabId  tabId
     * @param jankInfo  JankInfo
     */
    public static void setJankInfo(Context context, int tabId, JankInfo jankInfo) {
        if (context != null && jankInfo != null) {
            HandleJankInfo.getInstance().setJankInfo(context, tabId, jankInfo);
        }
    }

    /**
     * set Temperature info by context, tabId, TemperatureInfo, more infos in info
     *
     * @param context  context
     * @param tabId  tabId
     * @param info  TemperatureInfo
     */
    public static void setTemperatureInfo(Context context, int tabId, TemperatureInfo info) {
        if (context != null && info != null) {
            // Unlike the other setters, a failed version check changes the record. Below 8.0, info
            // is flagged as unsupported instead of being left untouched.
            if (CommonUtils.getEmuiVersion() >= VERSION_O) {
                HandleThermalDubaiInfo.getInstance().setTemperatureInfo(context, info);
            } else {
                info.setSupport(false);
            }
        }
    }

    /**
     * set battery info by context, tabId, BatteryInfo, more infos in info
     *
     * @param context  context
     * @param tabId  tabId
     * @param info  BatteryInfo
     */
    public static void setBatteryInfo(Context context, int tabId, BatteryInfo info) {
        if (context != null && info != null) {
            HandleBatteryInfo.getInstance().setBatteryInfo(context, tabId, info);
        }
    }

    /**
     * set battery info by context, tabId, BatteryInfo, systemTimeWhenInTabBatteryCapacity, more infos in info
     *
     * @param systemTimeWhenInTabBatteryCapacity  systemTimeWhenInTabBatteryCapacity
     * @param context  context
     * @param tabId  tabId
     * @param info  BatteryInfo
     */
    public static void setBatteryInfo(Context context, int tabId, BatteryInfo info,
            double systemTimeWhenInTabBatteryCapacity) {
        if (context != null && info != null) {
            // Same as the three-argument overload, but forwards the capacity timestamp to the
            // handler unchanged.
            HandleBatteryInfo.getInstance().setBatteryInfo(context, tabId, info, systemTimeWhenInTabBatteryCapacity);
        }
    }

    /**
     * set Bsd info by bsdInfo, tabId, BsdInfo
     *
     * @param tabId  tabId
     * @param info  BsdInfo
     */
    public static void setBsdInfo(int tabId, BsdInfo info) {
        // This source needs no Context, so only info is checked.
        if (info != null) {
            HandleBsdInfo.getInstance().setBsdInfo(tabId, info);
        }
    }

    /**
     * set Camera info by context, tabId, CameraEventInfo, more infos in info
     *
     * @param context  context
     * @param tabId  tabId
     * @param cameraEventInfo  CameraEventInfo
     */
    public static void setCameraInfo(Context context, int tabId, CameraEventInfo cameraEventInfo) {
        if (context != null && cameraEventInfo != null) {
            HandleCameraInfo.getInstance().setCameraInfo(context, tabId, cameraEventInfo);
        }
    }
}
