/*
 * Builds per-day usage summaries for six peripheral and setting features from one week of records
 * held by an ObtainChartDataFromDubai object, all inside the constructor. Each handler buckets its
 * records by day and sums milliseconds; the Wi-Fi hotspot, Wi-Fi P2P and AOD handlers also sum
 * energy. It then converts the totals with RearrangeUtils and passes them to
 * addAllSettingInfoList. That method drops tiny values and appends one SettingInfoCheckRecord to
 * the shared list. The AOD, Wi-Fi P2P and max-volume handlers also ask RearrangeUtils for the
 * latest day above a threshold. Callers read the results afterwards through the getters, which
 * never recompute anything.
 */
package com.huawei.detectrepair.detectionengine.detections.function.consumption.analiyze;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsDisplay;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedComponentWifiP2pGo;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedWifiAp;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawForwardAudioVolume;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawUsbDevice;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawWirelessReverseCharge;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.SettingInfoCheckRecord;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外设操作异常统计数据表
 */
public class DubaiSettingInfoRearrange {
    /**
     * Charge flag meaning discharging. Max-audio, AOD and Wi-Fi P2P rows with any other value are
     * skipped.
     */
    private static final int DISCHARGE_STATE = 0;
    private static final String TAG = "DubaiSettingInfoRearrange";
    public static final String SCREEN_OFF_AOD = "screen_off_aod";
    /**
     * Filters for max-volume rows: state must equal MAX_AUDIO_STATE, stream must equal
     * MAX_AUDIO_STREAM, and volume must lie in MAX_AUDIO_LOW..MAX_AUDIO_HIGH inclusive, so 13, 14
     * or 15.
     */
    private static final int MAX_AUDIO_STATE = 1;
    private static final int MAX_AUDIO_STREAM = 3;
    private static final int MAX_AUDIO_HIGH = 15;
    private static final int MAX_AUDIO_LOW = 13;
    /**
     * Matched exactly, asterisks included, against the row name when picking AOD rows.
     */
    private static final String NAME_SCREEN_OFF_AOD = "*" + SCREEN_OFF_AOD + "*";
    /**
     * Status values that open and close a reverse-charge or OTG interval.
     */
    private static final int START_STATE = 1;
    private static final int END_STATE = 0;
    private static final String SYMBOL = "*";
    /**
     * addAllSettingInfoList drops days below 1 mAh or under 1 minute.
     */
    private static final long MIN_ENERGY_VALUE = 1L;
    private static final int MIN_DURATION_VALUE = 1;
    private static final long DEFAULT_LONG_VALUE = 0;
    private static final int DEFAULT_VALUE = 0;
    private static final int DEFAULT_SIZE = 6;
    /**
     * Holds one record per feature that survived filtering, in handler order. It stays null if the
     * constructor got a null source, and getAllSettingInfoRecords hides that null.
     */
    private List<SettingInfoCheckRecord> mAllSettingInfoRecords;
    /**
     * Holds the latest over-threshold day for each checked feature. It is null when the matching
     * input list was null or empty, because the handler returns before assigning it.
     */
    private List<String> mMaxAudioExDates;
    private List<String> mAodExDates;
    private List<String> mWifiP2pExDates;

    /**
     * Handler order fixes the record order in mAllSettingInfoRecords: hotspot, P2P, AOD, reverse
     * charging, OTG, then max volume. With a null source, the list and every exception-date field
     * remain null.
     */
    public DubaiSettingInfoRearrange(ObtainChartDataFromDubai dataFromDubai) {
        if (NullUtil.isNull(dataFromDubai)) {
            Log.i(TAG, "dataFromDubai is null.");
            return;
        }
        mAllSettingInfoRecords = new ArrayList<>(DEFAULT_SIZE);
        handleWifiApFromDatabase(dataFromDubai.getDetailedWifiApInWeek());
        handleWifiP2pGoFromDatabase(dataFromDubai.getDetailedWifiP2pWeekList());
        handleAodFromDatabase(dataFromDubai.getDetailedApplicationsDisplayWeekList());
        handleReverseCharging(dataFromDubai.getRawReverseChargeWeekList());
        handleOtgFromDatabase(dataFromDubai.getRawUsbDeviceWeekList());
        handleMaxAudioFromDatabase(dataFromDubai.getRawForwardAudioVolumeWeekList());
    }

    /**
     * Groups reverse-charge events by the day of their formatted timestamp and sorts each day by
     * timestamp. It pairs start and end events only within that day, so an interval crossing
     * midnight is not counted. No energy is tracked, so the resulting record carries null energy.
     */
    private void handleReverseCharging(List<RawWirelessReverseCharge> rawReverseChargeList) {
        if (NullUtil.isNull(rawReverseChargeList)) {
            return;
        }
        Map<String, List<RawWirelessReverseCharge>> timeRawReverseChargeMap =
                new HashMap<>(16);
        Map<String, Long> durationMillis = new HashMap<>(16);
        for (RawWirelessReverseCharge rawReverseCharge : rawReverseChargeList) {
            String dateForIndexByDay = DubaiHiViewUtils.dateForIndexByDay(rawReverseCharge.getFormattedTimestamp());
            List<RawWirelessReverseCharge> rawReverseCharges =
                    timeRawReverseChargeMap.getOrDefault(dateForIndexByDay, new ArrayList<>(16));
            rawReverseCharges.add(rawReverseCharge);
            timeRawReverseChargeMap.put(dateForIndexByDay, rawReverseCharges);
        }

        for (Map.Entry<String, List<RawWirelessReverseCharge>> entry : timeRawReverseChargeMap.entrySet()) {
            List<RawWirelessReverseCharge> reverseCharges = entry.getValue();
            reverseCharges.sort(Comparator.comparingLong(RawWirelessReverseCharge::getTimestamp));
            analiseWirelessReCharge(reverseCharges, durationMillis);
        }
        addAllSettingInfoList(R.string.csmp_setting_info_wireless_charge,
                RearrangeUtils.convertDurationMin(durationMillis), null);
    }

    /**
     * Walks time-ordered events and keeps the latest start and the latest end. When both are set
     * and the end is not before the start, it adds end minus start to that day's total and clears
     * both. Example: end at 100, then start at 200 (skipped, end precedes start), then end at 300
     * adds 100 ms. A second start before any end overwrites the first, so only the last start
     * counts.
     */
    private void analiseWirelessReCharge(List<RawWirelessReverseCharge> rawReverseChargeList,
                                         Map<String, Long> durationMillis) {
        if (NullUtil.isNull(rawReverseChargeList)) {
            return;
        }
        long startTimeMillis = 0;
        long endTimeMillis = 0;
        for (RawWirelessReverseCharge rawRC : rawReverseChargeList) {
            long timeStampMills = rawRC.getTimestamp();
            String dateForIndexByDay = DubaiHiViewUtils.dateForIndexByDay(rawRC.getFormattedTimestamp());
            int state = rawRC.getStatus();
            if (state == START_STATE) {
                startTimeMillis = timeStampMills;
            }
            if (state == END_STATE) {
                endTimeMillis = timeStampMills;
            }

            // Zero stands for not yet seen, so a pair completes only once both a start and an end
            // have appeared.
            if (startTimeMillis == 0 || endTimeMillis == 0 || endTimeMillis < startTimeMillis) {
                continue;
            }
            // The day key comes from the event that closes the pair.
            long duration =
                    endTimeMillis - startTimeMillis + durationMillis.getOrDefault(dateForIndexByDay, 0L);
            durationMillis.put(dateForIndexByDay, duration);
            // 一对开始/结束记录计入时长后重新配对
            startTimeMillis = endTimeMillis = 0;
        }
    }

    /**
     * Groups USB events by product rather than by day, so each device's own start and end events
     * pair with each other. analiseOtg then adds every pair into one per-day total shared across
     * all products. A null product is a valid HashMap key and forms its own group.
     */
    private void handleOtgFromDatabase(List<RawUsbDevice> rawUsbDevices) {
        if (NullUtil.isNull(rawUsbDevices)) {
            return;
        }
        Map<String, List<RawUsbDevice>> productRawUsbDevicesMap = new HashMap<>(16);
        for (RawUsbDevice rawUsbDevice : rawUsbDevices) {
            String product = rawUsbDevice.getProduct();
            List<RawUsbDevice> temRawUsbDevices = productRawUsbDevicesMap.get(product);
            if (temRawUsbDevices == null) {
                temRawUsbDevices = new ArrayList<>(16);
            }
            temRawUsbDevices.add(rawUsbDevice);
            productRawUsbDevicesMap.put(product, temRawUsbDevices);
        }

        Map<String, Long> durationMillis = new HashMap<>(16);
        for (Map.Entry<String, List<RawUsbDevice>> rawUsbDeviceMap : productRawUsbDevicesMap.entrySet()) {
            List<RawUsbDevice> rawUsbDevicesList = rawUsbDeviceMap.getValue();
            rawUsbDevicesList.sort(Comparator.comparingLong(RawUsbDevice::getTimestamp));
            analiseOtg(rawUsbDevicesList, durationMillis);
        }
        addAllSettingInfoList(R.string.csmp_setting_info_otg, RearrangeUtils.convertDurationMin(durationMillis), null);
    }

    /**
     * Uses the same pairing as analiseWirelessReCharge but reads getState. The day key is the
     * closing event's day, so an interval spanning midnight is credited wholly to the later day.
     */
    private void analiseOtg(List<RawUsbDevice> rawUsbDevices, Map<String, Long> durationMillis) {
        if (NullUtil.isNull(rawUsbDevices)) {
            Log.e(TAG, "rawUsbDevices is null or empty.");
            return;
        }
        long startTimeMillis = 0;
        long endTimeMillis = 0;
        for (RawUsbDevice rawUsbDevice : rawUsbDevices) {
            long timeStampMills = rawUsbDevice.getTimestamp();
            String dateForIndexByDay = DubaiHiViewUtils.dateForIndexByDay(rawUsbDevice.getFormattedTimestamp());
            int state = rawUsbDevice.getState();
            if (state == START_STATE) {
                startTimeMillis = timeStampMills;
            }
            if (state == END_STATE) {
                endTimeMillis = timeStampMills;
            }

            if (startTimeMillis == 0 || endTimeMillis == 0 || endTimeMillis < startTimeMillis) {
                continue;
            }
            long duration =
                    endTimeMillis - startTimeMillis + durationMillis.getOrDefault(dateForIndexByDay, 0L);
            durationMillis.put(dateForIndexByDay, duration);
            // 一对开始/结束记录计入时长后重新配对
            startTimeMillis = endTimeMillis = 0;
        }
    }

    /**
     * Sums, per start day, the time spent while discharging with state 1, stream 3 and volume 13
     * to 15. Start and end come from the formatted strings parsed to milliseconds, and rows whose
     * end precedes their start are skipped. Besides adding the record, it stores the latest day
     * above the max_audio threshold.
     */
    private void handleMaxAudioFromDatabase(List<RawForwardAudioVolume> rawForwardAudioVolumes) {
        if (NullUtil.isNull(rawForwardAudioVolumes)) {
            return;
        }
        Map<String, Long> durationMillis = new HashMap<>(16);
        for (RawForwardAudioVolume rawAudioVolume : rawForwardAudioVolumes) {
            if (rawAudioVolume.getCharge() != DISCHARGE_STATE
                    || rawAudioVolume.getState() != MAX_AUDIO_STATE
                    || rawAudioVolume.getStream() != MAX_AUDIO_STREAM
                    || rawAudioVolume.getVolume() < MAX_AUDIO_LOW || rawAudioVolume.getVolume() > MAX_AUDIO_HIGH) {
                continue;
            }
            String startTimeString = rawAudioVolume.getFormattedStartTime();
            String endTimeString = rawAudioVolume.getFormattedEndTime();
            String dateIndex = DubaiHiViewUtils.dateForIndexByDay(startTimeString);
            long startTimeMillis = DateUtil.dateStr2Lng(startTimeString, "yyyy-MM-dd HH:mm:ss");
            long endTimeMillis = DateUtil.dateStr2Lng(endTimeString, "yyyy-MM-dd HH:mm:ss");
            long durationMillisValue = endTimeMillis - startTimeMillis;
            if (durationMillisValue < 0) {
                continue;
            }
            durationMillis.put(dateIndex,
                    durationMillis.getOrDefault(dateIndex, DEFAULT_LONG_VALUE) + durationMillisValue);
        }
        Map<String, Integer> durationMin = RearrangeUtils.convertDurationMin(durationMillis);
        addAllSettingInfoList(R.string.csmp_setting_info_max_audio, durationMin, null);
        mMaxAudioExDates = RearrangeUtils.getExceptionData("max_audio", durationMin);
    }

    /**
     * Keeps only discharging rows named *screen_off_aod* and sums their duration and energy per
     * start day. Days below 1 minute or 1 mAh are later dropped by addAllSettingInfoList, and the
     * exception date uses the aod threshold.
     */
    private void handleAodFromDatabase(List<DetailedApplicationsDisplay> applicationDisplays) {
        if (NullUtil.isNull(applicationDisplays)) {
            return;
        }
        Map<String, Long> durationMillis = new HashMap<>(16);
        Map<String, Long> energyDatas = new HashMap<>(16);
        for (DetailedApplicationsDisplay applicationDisplay : applicationDisplays) {
            // 放电获取的统计信息：上电时长、息屏时长、用电量只包括息屏时长、用电量
            if (applicationDisplay.getCharge() != DISCHARGE_STATE
                    || !NAME_SCREEN_OFF_AOD.equals(applicationDisplay.getName())) {
                continue;
            }
            String dateForIndexByDay =
                    DubaiHiViewUtils.dateForIndexByDay(applicationDisplay.getFormattedStartTime());
            long duration = applicationDisplay.getDuration();
            durationMillis.put(dateForIndexByDay,
                    durationMillis.getOrDefault(dateForIndexByDay, DEFAULT_LONG_VALUE) + duration);
            energyDatas.put(dateForIndexByDay,
                    applicationDisplay.getEnergy()
                            + energyDatas.getOrDefault(dateForIndexByDay, DEFAULT_LONG_VALUE));
        }
        Map<String, Integer> durationMin = RearrangeUtils.convertDurationMin(durationMillis);
        Map<String, Long> energy = RearrangeUtils.convertEnergyMah(energyDatas);
        addAllSettingInfoList(R.string.csmp_setting_info_aod, durationMin, energy);
        mAodExDates = RearrangeUtils.getExceptionData("aod", durationMin);
    }

    /**
     * Sums screen-on plus screen-off duration and energy per start day, for discharging rows only.
     */
    private void handleWifiP2pGoFromDatabase(List<DetailedComponentWifiP2pGo> detailedComponentWifiP2pGoList) {
        if (NullUtil.isNull(detailedComponentWifiP2pGoList)) {
            return;
        }
        Map<String, Long> durationMillis = new HashMap<>(16);
        Map<String, Long> energyDatas = new HashMap<>(16);
        for (DetailedComponentWifiP2pGo detailedWifiP2pGo : detailedComponentWifiP2pGoList) {
            // 只统计放电数据，时长与用电量均为上电与息屏之和
            if (detailedWifiP2pGo.getCharge() != DISCHARGE_STATE) {
                continue;
            }
            String dateForIndexByDay =
                    DubaiHiViewUtils.dateForIndexByDay(detailedWifiP2pGo.getFormattedStartTime());
            long duration =
                    detailedWifiP2pGo.getScreenOnDuration() + detailedWifiP2pGo.getScreenOffDuration();
            durationMillis.put(dateForIndexByDay,
                    duration + durationMillis.getOrDefault(dateForIndexByDay, DEFAULT_LONG_VALUE));
            energyDatas.put(dateForIndexByDay, detailedWifiP2pGo.getScreenOnEnergy()
                    + detailedWifiP2pGo.getScreenOffEnergy()
                    + energyDatas.getOrDefault(dateForIndexByDay, DEFAULT_LONG_VALUE));
        }
        Map<String, Integer> durationMin = RearrangeUtils.convertDurationMin(durationMillis);
        Map<String, Long> energy = RearrangeUtils.convertEnergyMah(energyDatas);
        addAllSettingInfoList(R.string.csmp_setting_info_wifi_p2p, durationMin, energy);
        mWifiP2pExDates =
                RearrangeUtils.getExceptionData("wifi_p2p_go", durationMin);
    }

    /**
     * Unlike the other handlers, rows are not filtered by charge state, so charging and
     * discharging usage both count. No exception date is computed for the hotspot.
     */
    private void handleWifiApFromDatabase(List<DetailedWifiAp> detailedWifiApList) {
        if (NullUtil.isNull(detailedWifiApList)) {
            return;
        }
        Map<String, Long> durationMillis = new HashMap<>(16);
        Map<String, Long> energyDatas = new HashMap<>(16);
        for (DetailedWifiAp detailedWifiAp : detailedWifiApList) {
            // 放电数据与充电数据功耗均等于上电和息屏
            String dateForIndexByDay =
                    DubaiHiViewUtils.dateForIndexByDay(detailedWifiAp.getFormattedStartTime());
            long duration =
                    detailedWifiAp.getScreenOnDuration() + detailedWifiAp.getScreenOffDuration();
            durationMillis.put(dateForIndexByDay,
                    duration + durationMillis.getOrDefault(dateForIndexByDay, DEFAULT_LONG_VALUE));
            long energy = detailedWifiAp.getScreenOnEnergy() + detailedWifiAp.getScreenOffEnergy();
            energyDatas.put(dateForIndexByDay,
                    energy + energyDatas.getOrDefault(dateForIndexByDay, DEFAULT_LONG_VALUE));
        }
        Map<String, Integer> durationMin = RearrangeUtils.convertDurationMin(durationMillis);
        Map<String, Long> energy = RearrangeUtils.convertEnergyMah(energyDatas);
        addAllSettingInfoList(R.string.csmp_setting_info_wifi_ap, durationMin, energy);
    }

    /**
     * Filters the converted maps in place and stores them by reference. Example: durations {d1:0,
     * d2:5, d3:8} with energy {d2:3, d3:0}. d1 goes for being under 1 minute and d3 for being
     * under 1 mAh, leaving durations {d2:5} and energy {d2:3}. Nothing is added when no day
     * remains.
     */
    private void addAllSettingInfoList(int resId, Map<String, Integer> durationMin,
                                       Map<String, Long> energy) {
        if (NullUtil.isNull(durationMin)) {
            Log.d(TAG, "addAllSettingInfoList init weekDurations is null or empty.");
            return;
        }
        // Removing through values() or keySet() deletes the whole entry from the backing map.
        durationMin.values().removeIf(value -> value < MIN_DURATION_VALUE);
        if (energy != null) {
            durationMin.keySet().removeIf(
                    dateForIndexByDay -> !energy.containsKey(dateForIndexByDay)
                            || energy.get(dateForIndexByDay) < MIN_ENERGY_VALUE);
            // Keeps the energy keys matched to the surviving duration keys.
            energy.keySet().removeIf(dateForIndexByDay -> !durationMin.containsKey(dateForIndexByDay));
        }
        if (NullUtil.isNull(durationMin)) {
            Log.d(TAG, "addAllSettingInfoList filter weekDurations is null or empty.");
            return;
        }
        SettingInfoCheckRecord allSettingInfoCheckRecord = new SettingInfoCheckRecord();
        allSettingInfoCheckRecord.setResId(resId);
        allSettingInfoCheckRecord.setDurations(durationMin);
        allSettingInfoCheckRecord.setEnergys(energy);
        mAllSettingInfoRecords.add(allSettingInfoCheckRecord);
    }

    public List<String> getMaxAudioExDate() {
        return mMaxAudioExDates;
    }

    public List<String> getAodExDate() {
        return mAodExDates;
    }

    public List<String> getWifiP2pExDate() {
        return mWifiP2pExDates;
    }

    /**
     * Returns the field itself, not a copy, or an empty list when nothing was built.
     */
    public List<SettingInfoCheckRecord> getAllSettingInfoRecords() {
        if (NullUtil.isNull(mAllSettingInfoRecords)) {
            return Collections.emptyList();
        }
        return mAllSettingInfoRecords;
    }
}
