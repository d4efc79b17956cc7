/*
 * Turns stored temperature history records into localized display strings. getHeatRecParams
 * returns a list of formatted values for one daily maximum record. getItemInfoData builds one long
 * text for an hourly record: a heat-event or max-temperature headline and the screen state come
 * first. App name, usage time and battery drain follow only when the package is a valid app.
 * Network, hotspot, charging and background app details close the text. The private helpers map
 * raw codes to string resources and insert a fixed bracketed separator between segments; they keep
 * no state and need only a Context.
 */
package com.huawei.detectrepair.detectionengine.detections.function.temperature.utils;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.model.TemperatureInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 温度检测模块，通用方法类
 */
public class TemperatureDetectionUtils {
    private static final String TAG = "TemperatureDetectionUtils";
    private static final int INIT_LIST_SIZE = 10;
    private static final int DEFAULT_CAPACITY = 16;
    private static final int BRIGHTNESS_MULTIPLE = 10000;
    private static final int MUSIC_VOLUME_MULTIPLE = 10;
    private static final int EARPHONE_OPEN = 1;
    private static final int WIFI_HOT_OPEN = 1;
    private static final int BATTERY_STATUS_NON_CHARGE = 0;
    private static final int BATTERY_STATUS_PD = 19;
    private static final int BATTERY_STATUS_HIGH_VOLTAGE_DC_CHARGING = 120;
    private static final int BATTERY_STATUS_STANDARD_CHARGING_DCP = 13;
    private static final int BATTERY_STATUS_LOW_VOLTAGE_DIRECT_CHARGING_SCP = 110;
    private static final int BATTERY_STATUS_HIGH_VOLTAGE_FAST_CHARGING_FCP = 14;
    private static final int BATTERY_STATUS_WIRELESS_CHARGING = 111;
    private static final int SIGNAL_KIND_4G = 7;
    private static final int SIGNAL_KIND_WIFI = 8;
    private static final int SIGNAL_KIND_5G = 9;
    private static final int SECOND_IN_HOUR = 60 * 60;
    private static final int SECOND_IN_MINUTE = 60;
    private static final int MINUTE_IN_HOUR = 60;
    /**
     * Tail of the separator that getSpace builds: a closing bracket, a line break, then a
     * full-width colon.
     */
    private static final String END_BLACKETS_AND_NEXT_LINE = "]" + System.lineSeparator() + "：";
    private static final String PRE_SQUARE_BLACKETS = "[";
    private static final String SCREEN_OFF = "screenOFF";

    private TemperatureDetectionUtils() {
    }

    /**
     * 获取高温记录参数
     *
     * @param context 上下文
     * @param heatRecParams 参数
     * @return 格式化后的参数列表
     */
    public static List<String> getHeatRecParams(Context context, TemperatureInfo.MaxTempDayInfo heatRecParams) {
        // Seven entries are added in a fixed order: app name, brightness, volume, earphone,
        // network type, hotspot and charging state.
        List<String> paramsList = new ArrayList<>(DEFAULT_CAPACITY);
        String appName =
                CommonUtils.getProgramNameByPackageName(context, heatRecParams.getAppName());
        int brightNess = heatRecParams.getBackBrightness();
        int musicVolume = heatRecParams.getMusicVolume();
        String signalKind = heatRecParams.getSignalKind();
        int wifiApState = heatRecParams.getWifiApState();
        int chargeState = heatRecParams.getChargingState();

        Log.i(TAG, "appName:" + appName + ";brightNess:" + brightNess + ";musicVolume:"
                + musicVolume + ";signalKind:" + signalKind + ";wifiApState:" + wifiApState);

        paramsList.add(appNameFormat(context, appName));
        // bright_ness的倍数为10000
        paramsList.add(String.valueOf(brightNess % BRIGHTNESS_MULTIPLE));
        // 音量的倍数为10
        paramsList.add(String.valueOf(musicVolume / MUSIC_VOLUME_MULTIPLE));
        // 耳机是否开启
        paramsList.add(getEarphoneState(context, musicVolume % MUSIC_VOLUME_MULTIPLE));
        // signalKind arrives as a string and is parsed here, so a non-numeric value throws
        // NumberFormatException and no list is returned.
        paramsList.add(getNetworkType(context, Integer.parseInt(signalKind)));
        paramsList.add(getWifiHotState(context, wifiApState));
        paramsList.add(getBatteryStatus(context, chargeState));
        return paramsList;
    }

    /**
     * 拼接介绍内容
     *
     * @param context 上下文
     * @param tempHighDetail 高温记录数据
     * @param thisDayInfo    同一天的信息，包括最高温度
     * @param packageName    apk包名
     * @param tempThreshold  疑似高温事件的温度阈值
     * @return 拼接后的介绍内容
     */
    public static String getItemInfoData(Context context, TemperatureInfo.TempChartByHour tempHighDetail,
                                         TemperatureInfo.TempChartByDay thisDayInfo, String packageName, int tempThreshold) {
        StringBuilder stringBuilder = new StringBuilder(INIT_LIST_SIZE);
        int maxTemperature = thisDayInfo.getMaxTemp();
        String appName = CommonUtils.getProgramNameByPackageName(context, packageName);
        // Falls back to the raw package name when the name lookup result counts as null, so the
        // text still names something.
        if (NullUtil.isNull(appName)) {
            appName = packageName;
        }

        // 添加疑似异常事件判断
        if (maxTemperature >= tempThreshold) {
            stringBuilder.append(context.getString(R.string.suspected_heat_event));
        } else {
            stringBuilder.append(context.getString(R.string.max_temp_by_day, maxTemperature));
        }

        stringBuilder.append(getSpace());
        stringBuilder.append(getScreenStatus(context, packageName));
        stringBuilder.append(getSpace());
        // chargingState （0表示未充电；110表示低压直充SCP；120表示高压直冲DC；13表示标准充电（DCP）；14表示高压快充（FCP）；
        // 19表示PD；111表示无线充电）
        int chargingState = tempHighDetail.getChargeState();
        // For a package that is not a valid app, the app name, usage time and battery drain are
        // skipped and only the shared tail is appended.
        if (!CommonUtils.isApkNameValid(context, packageName)) {
            appendOtherData(context, tempHighDetail, stringBuilder, chargingState);
            return stringBuilder.toString();
        }
        stringBuilder.append(context.getString(R.string.top_hot_app, appNameFormat(context, appName)));
        stringBuilder.append(getSpace());
        String useTime = tempHighDetail.getUseTime();
        // The converted usage value is treated as seconds and rounded up to whole minutes, so 125
        // seconds shows as 3 minutes and 0 shows as 0.
        int usedTimeMinute = (int) Math.ceil(DateUtil.useTimeStr2Long(useTime) / (double) SECOND_IN_MINUTE);
        stringBuilder.append(context.getString(R.string.usage_duration, usedTimeMinute));

        // 海思平台且未充电时才显示电池耗电量
        double batteryPower = thisDayInfo.getAveragePower();
        // Only a negative average power counts as drain. It is shown only when the platform check
        // passes and chargingState is 0.
        if (batteryPower < 0 && PlatformUtils.isHisiPlatform() && chargingState == BATTERY_STATUS_NON_CHARGE) {
            // 电池耗电量=功耗*使用时长
            int powerConsumption = (int) Math.ceil((-batteryPower * DateUtil.useTimeStr2Long(useTime)) / SECOND_IN_HOUR);
            stringBuilder.append(getSpace());
            stringBuilder.append(context.getString(R.string.power_consumption, powerConsumption));
        }
        // This separator closes the app segment before the shared tail, matching the one added
        // before the app segment.
        stringBuilder.append(getSpace());
        appendOtherData(context, tempHighDetail, stringBuilder, chargingState);
        return stringBuilder.toString();
    }

    /**
     * 获取方括号包裹的分隔字符串
     *
     * @return 分隔字符串
     */
    private static String getSpace() {
        // Every segment boundary in getItemInfoData and appendOtherData uses this same fixed
        // string.
        return PRE_SQUARE_BLACKETS + '0' + END_BLACKETS_AND_NEXT_LINE;
    }

    private static String getBatteryStatus(Context context, int chargingState) {
        // 电池充电状态判断，包含非充电，快充、普通充电、无线充电状态描述文案
        String batteryStatus;
        // Maps charging codes to text. 0 means not charging; 120, 13, 14, 110 and 19 mean fast
        // charging; 111 means wireless. Any other non-zero code falls back to normal charging.
        if (chargingState == BATTERY_STATUS_NON_CHARGE) {
            batteryStatus = context.getString(R.string.not_charging);
        } else {
            // 低压直充SCP，高压直冲DC，标准充电（DCP），高压快充（FCP），PD都属于快充行为
            if (chargingState == BATTERY_STATUS_HIGH_VOLTAGE_DC_CHARGING
                    || chargingState == BATTERY_STATUS_STANDARD_CHARGING_DCP
                    || chargingState == BATTERY_STATUS_HIGH_VOLTAGE_FAST_CHARGING_FCP
                    || chargingState == BATTERY_STATUS_LOW_VOLTAGE_DIRECT_CHARGING_SCP
                    || chargingState == BATTERY_STATUS_PD) {
                batteryStatus = context.getString(R.string.fast_charging);
            } else if (chargingState == BATTERY_STATUS_WIRELESS_CHARGING) {
                batteryStatus = context.getString(R.string.wireless_charging);
            } else {
                batteryStatus = context.getString(R.string.normal_charging);
            }
        }
        return batteryStatus;
    }

    /**
     * Appends the segments shared by both paths of getItemInfoData in a fixed order: network type,
     * signal level, hotspot and charging status, each followed by the separator. The background
     * app comes last and only when its name was found, so the text can end with a separator.
     */
    private static void appendOtherData(Context context, TemperatureInfo.TempChartByHour tempHighDetail,
                                        StringBuilder stringBuilder, int chargingState) {
        // 网络类型值
        int signalKind = tempHighDetail.getSignalKind();
        // 信号等级
        int signalLevel = tempHighDetail.getSignalLevel();
        // wifi 热点状态
        int wifiApState = tempHighDetail.getWifiApState();
        // 后台占用资源的apk
        String otherApkName = CommonUtils.getProgramNameByPackageName(context, tempHighDetail.getTopBackApp());
        Log.i(TAG, "signalKind:" + signalKind + ";signalLevel:" + signalLevel + ";wifiApState:"
                + wifiApState + ";backAppName:" + otherApkName);
        // 网络类型
        stringBuilder.append(context.getString(R.string.network_type, getNetworkType(context, signalKind)));
        stringBuilder.append(getSpace());
        // 网络信号强度
        stringBuilder.append(context.getString(R.string.network_level, String.valueOf(signalLevel)));
        stringBuilder.append(getSpace());
        // wifi热点
        stringBuilder.append(getWifiHotState(context, wifiApState));
        stringBuilder.append(getSpace());
        // 充电状态
        stringBuilder.append(context.getString(R.string.charging_status, getBatteryStatus(context, chargingState)));
        stringBuilder.append(getSpace());
        if (!NullUtil.isNull(otherApkName)) {
            // 后台占用资源的应用
            stringBuilder.append(context.getString(R.string.background_app, otherApkName));
        }
    }

    private static String getScreenStatus(Context context, String appName) {
        String screenStatus;
        // equalsIgnoreCase also matches other letter cases of the marker. Any other value, null
        // included, is reported as screen on.
        if (SCREEN_OFF.equalsIgnoreCase(appName)) {
            screenStatus = context.getString(R.string.screenOFF);
        } else {
            screenStatus = context.getString(R.string.screenON);
        }
        return screenStatus;
    }

    private static String getWifiHotState(Context context, int wifiApState) {
        // Only the value 1 means the hotspot is open; every other value, such as 0 or 2, is
        // reported as closed.
        if (wifiApState == WIFI_HOT_OPEN) {
            return context.getString(R.string.wifi_hot_open);
        } else {
            return context.getString(R.string.wifi_hot_close);
        }
    }

    private static String getNetworkType(Context context, int signalKind) {
        String networkType;
        // Codes 7, 8 and 9 map to 4G, Wi-Fi and 5G respectively; every other code gets the generic
        // network text.
        switch (signalKind) {
            case SIGNAL_KIND_4G:
                networkType = context.getString(R.string.network_four);
                break;
            case SIGNAL_KIND_WIFI:
                networkType = context.getString(R.string.network_wifi);
                break;
            case SIGNAL_KIND_5G:
                networkType = context.getString(R.string.network_five);
                break;
            default:
                networkType = context.getString(R.string.network_other);
                break;
        }
        return networkType;
    }

    private static String getEarphoneState(Context context, int earphoneState) {
        // getHeatRecParams passes the last digit of the packed music volume here, and only 1
        // yields the yes text.
        if (earphoneState == EARPHONE_OPEN) {
            return context.getString(R.string.dt_mmi_manual_yes);
        } else {
            return context.getString(R.string.dt_mmi_manual_no);
        }
    }

    private static String appNameFormat(Context context, String appName) {
        String name;
        // Replaces the screen-off marker with its localized text, so a screen-off period shows in
        // place of an app name. Any other name, null included, passes through unchanged.
        if (SCREEN_OFF.equalsIgnoreCase(appName)) {
            name = context.getString(R.string.screenOFF);
        } else {
            name = appName;
        }
        return name;
    }
}
