/*
 * Builds per-day chart data for the lost-signal scene from protocol time records of the last 30
 * days. getChartData keeps only records from SIM slot 0 or 1 whose grid-zero time is at least 10
 * and whose outage lasts more than 120 seconds, then groups them by the day that
 * WhiteboxUtil.whichDate picks from the start and end times. Every resulting day marks the
 * detection as not passing, so one qualifying outage is enough to fail it. Each outage becomes an
 * entry with a start-to-end label, its slot and a sub-chart of component and setting results from
 * a CommFaultInference keyed to the day the outage ended.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import com.huawei.detectrepair.detectionengine.detections.function.communication.entity.ProtocolTimeRecordByDate;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.WhiteboxUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Lost signal scene in network communication category.
 *
 */
public class WhiteboxLostSignal extends AbsWhitebox {

    /**
     * The name of lost signal fault.
     */
    private static final String KEY_LOST_SIGNAL = "lost_signal";

    /**
     * The id of lost signal fault.
     */
    private static final String LOST_SIGNAL_FAULT_ID = "804002045";

    /**
     * The monitoring period is 30 days.
     */
    private static final int MONITOR_30_DAYS = 30;

    /**
     * The deadline of lost signal time is 120 seconds.
     */
    private static final int LOST_SIGNAL_TIME_LIMIT = 120;

    /**
     * The deadline of signal grid zero time; it a judgement standard at the
     * beginning of lost signal.
     */
    private static final int SIGNAL_GRID_0_TIME = 10;

    /**
     * Object for reading and analyzing data in ProtocolTimeRecord.
     */
    private ProtocolTimeHandler mProtocolTimeHandler = ProtocolTimeHandler.getInstance()
            .handleProtocolTimeRecords(MONITOR_30_DAYS);

    /**
     * Delegates to the AbsWhitebox constructor; the handler is already set by the field
     * initializer before this body runs.
     */
    public WhiteboxLostSignal() {
        super();
    }

    @Override
    protected void init() {
        // Reloads the handler with a 30-day window and replaces the one obtained by the field
        // initializer.
        mProtocolTimeHandler = ProtocolTimeHandler.getInstance()
                .handleProtocolTimeRecords(MONITOR_30_DAYS);
    }

    @Override
    Map<String, String[]> getResultConfig() {
        // Compared with the call-drop scene, the setting group here carries the arrears and 2G
        // ratio items and the network group adds the speed-limit item; insertion order fixes the
        // category order in the output.
        Map<String, String[]> resultMap = new LinkedHashMap<>(WhiteboxConst.INT_SIZE_8);
        resultMap.put(WhiteboxConst.COMMUNICATION_LINK_STRING, new String[]{WhiteboxConst.XO_STRING,
                WhiteboxConst.RFIC_STRING, WhiteboxConst.ANTENNA_UP_STRING, WhiteboxConst.ANTENNA_DOWN_STRING,
                WhiteboxConst.CABLE_STRING, WhiteboxConst.UP_LINK_STRING, WhiteboxConst.PD_STRING,
                WhiteboxConst.PA_STRING, WhiteboxConst.LNA_STRING, WhiteboxConst.DCDC_STRING,
                WhiteboxConst.ASM_STRING, WhiteboxConst.SIM_STRING});
        resultMap.put(WhiteboxConst.SETTING_STRING, new String[]{WhiteboxConst.ARREARS_STRING,
                WhiteboxConst.RATIO_2G_STRING});
        resultMap.put(WhiteboxConst.NETWORK_STRING, new String[]{WhiteboxConst.REGISTER_STRING,
                WhiteboxConst.SIGNAL_STRING, WhiteboxConst.RATIO_4G_STRING,
                WhiteboxConst.SPEED_LIMIT_STRING});
        return resultMap;
    }

    @Override
    List getChartData() {
        // Read ProtocolTimeRecord raw data.
        List<ProtocolTimeRecord> protocolTimeRecordList = mProtocolTimeHandler.getRawRecords();
        // Keyed by the day string from whichDate; insertion order keeps days in the order their
        // first qualifying record was seen.
        Map<String, ProtocolTimeRecordByDate> tableDataMap = new LinkedHashMap<>(WhiteboxConst.INT_SIZE_8);
        protocolTimeRecordList
                .stream()
                .filter(protocolTimeRecord -> protocolTimeRecord.getCardIndex() < WhiteboxConst.VIRTUAL_SIM
                        && protocolTimeRecord.getCardIndex() >= WhiteboxConst.SIM_1)
                .filter(protocolTimeRecord -> {
                    String startTime = protocolTimeRecord.getStartTime();
                    String endTime = protocolTimeRecord.getEndTime();
                    // Start minus end is negative for a normal record, so it is negated and
                    // divided by 1000, treating the parsed values as milliseconds, to get the
                    // outage length in seconds.
                    long timeDifference = DateUtil.dateStr2Lng(startTime, "yyyyMMddHHmmss")
                            - DateUtil.dateStr2Lng(endTime, "yyyyMMddHHmmss");
                    long signalLostLongTime = (-timeDifference) / 1000;
                    // Both limits must hold: grid-zero time is inclusive at 10, while the duration
                    // must exceed 120 strictly. For example, an outage from 12:00:00 to 12:03:00
                    // is 180 seconds and passes, one of exactly 120 seconds fails, and integer
                    // division means 120.9 seconds truncates to 120 and also fails.
                    return (protocolTimeRecord.getTimeGrid0() >= SIGNAL_GRID_0_TIME && signalLostLongTime
                            > LOST_SIGNAL_TIME_LIMIT);
                })
                .forEach(protocolTimeRecord -> {
                    // The grouping day comes from both endpoints through WhiteboxUtil.whichDate
                    // rather than from the start time alone.
                    String date = WhiteboxUtil.whichDate(protocolTimeRecord.getStartTime(),
                            protocolTimeRecord.getEndTime());

                    ProtocolTimeRecordByDate protocolTimeRecordByDate;
                    if (tableDataMap.containsKey(date)) {
                        protocolTimeRecordByDate = tableDataMap.get(date);
                    } else {
                        protocolTimeRecordByDate = new ProtocolTimeRecordByDate();
                    }
                    // Setting the date on every record is harmless for an existing bucket and
                    // required for a new one.
                    protocolTimeRecordByDate.addProtocolTimeList(protocolTimeRecord);
                    protocolTimeRecordByDate.setDate(date);
                    tableDataMap.put(date, protocolTimeRecordByDate);
                });
        // Every bucket holds at least one qualifying outage, so each day fails the detection; with
        // no qualifying outage the list is empty and the status is left untouched.
        return tableDataMap.values().stream()
                .map(protocolTimeRecordByDate -> {
                    setDetectionStatus(false);
                    Map<String, Object> map = new LinkedHashMap<>(WhiteboxConst.INT_SIZE_8);
                    map.put(WhiteboxConst.DATE_STRING, protocolTimeRecordByDate.getDate());
                    // Only the fault count is reported; unlike the call-drop scene there is no
                    // total_cnt entry.
                    map.put(WhiteboxConst.FAULT_COUNT, protocolTimeRecordByDate.getProtocolTimeList().size());
                    map.put(WhiteboxConst.CHART, getDeviceFaultDetail(protocolTimeRecordByDate.getProtocolTimeList()));
                    return map;
                }).collect(Collectors.toList());
    }

    /**
     * Turns each outage into an entry with a readable time range, its SIM slot and a sub-chart;
     * the empty check returns an empty list, though buckets built by getChartData always hold at
     * least one record.
     */
    private List getDeviceFaultDetail(List<ProtocolTimeRecord> protocolTimeRecordList) {
        if (protocolTimeRecordList.isEmpty()) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> list = protocolTimeRecordList
                .stream()
                .map(protocolTimeRecord -> {
                    String startTime = protocolTimeRecord.getStartTime();
                    String endTime = protocolTimeRecord.getEndTime();
                    // Both ends are converted from compact yyyyMMddHHmmss to a readable form for
                    // the " ~ " label.
                    String start = DateUtil.formatTime(startTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
                    String end = DateUtil.formatTime(endTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");

                    Map<String, Object> map = new LinkedHashMap<>(WhiteboxConst.INT_SIZE_8);
                    map.put(WhiteboxConst.TIME,
                            start + WhiteboxConst.TILDE_SYMBOL + end);
                    // Get the sim card index corresponding
                    // to the current fault.
                    int cardIndex = protocolTimeRecord.getCardIndex();
                    // After the filter in getChartData this slot is always 0 or 1.
                    map.put(WhiteboxConst.SIM_SLOT_STRING, cardIndex);
                    map.put(WhiteboxConst.SUB_CHART, getSubChart(protocolTimeRecord));
                    return map;
                })
                .collect(Collectors.toList());
        return list;
    }

    /**
     * Builds the sub-chart for one outage from its end time and card index, adding the setting
     * items (arrears, 2G ratio, speed limit) on top of the link checks used for call drops.
     */
    private Map<String, Object> getSubChart(ProtocolTimeRecord protocolTimeRecord) {
        String endTime = protocolTimeRecord.getEndTime();
        int cardIndex = protocolTimeRecord.getCardIndex();
        // The outage end time, reformatted into the same yyyyMMddHHmmss pattern.
        String endTimeStamp = DateUtil.formatTime(endTime, "yyyyMMddHHmmss", "yyyyMMddHHmmss");
        // The inference is keyed to the day the outage ended, which is not necessarily the bucket
        // day chosen by whichDate.
        String date = DateUtil.formatTime(endTime, "yyyyMMddHHmmss", "yyyy-MM-dd");

        // Create a CommFaultInference instance
        CommFaultInference commFaultInference = new CommFaultInference(date);

        // Abnormal flags are negated before WhiteboxUtil.mapResult, so true passed in stands for a
        // normal component; the slot-based checks all use this outage's card index.
        return new WhiteboxSubChart(getResultConfig())
                // UpLink
                .addItemResult(WhiteboxConst.UP_LINK_STRING,
                        WhiteboxUtil.mapResult(!commFaultInference.isUplinkNoPower()))
                // Ant up
                .addItemResult(WhiteboxConst.ANTENNA_UP_STRING,
                        WhiteboxUtil.mapResult(!commFaultInference.isAntenna1Abnormal()))
                // Ant down
                .addItemResult(WhiteboxConst.ANTENNA_DOWN_STRING,
                        WhiteboxUtil.mapResult(!commFaultInference.isAntenna2Abnormal()))
                // Cable
                .addItemResult(WhiteboxConst.CABLE_STRING,
                        commFaultInference.getCableResult())
                // PA
                .addItemResult(WhiteboxConst.PA_STRING,
                        commFaultInference.getPaResult(endTimeStamp, cardIndex))
                // PD
                .addItemResult(WhiteboxConst.PD_STRING,
                        WhiteboxUtil.mapResult(!commFaultInference.isPdAbnormal()))
                // RFIC
                .addItemResult(WhiteboxConst.RFIC_STRING,
                        WhiteboxUtil.mapResult(!commFaultInference.isRficAbnormal()))
                // LNA
                .addItemResult(WhiteboxConst.LNA_STRING,
                        commFaultInference.getLnaResult(endTimeStamp, cardIndex))
                // DCDC
                .addItemResult(WhiteboxConst.DCDC_STRING,
                        commFaultInference.getDcdcResult(endTimeStamp, cardIndex))
                // ASM
                .addItemResult(WhiteboxConst.ASM_STRING,
                        commFaultInference.getAsmResult(endTimeStamp, cardIndex))
                // XO
                .addItemResult(WhiteboxConst.XO_STRING,
                        WhiteboxUtil.mapResult(!commFaultInference.isXoAbnormal()))
                // SIMCARD
                .addItemResult(WhiteboxConst.SIM_STRING,
                        commFaultInference.getSimSynthesisResult(endTimeStamp, cardIndex))
                // 4G_RATIO
                .addItemResult(WhiteboxConst.RATIO_4G_STRING,
                        commFaultInference.get4gRatioResult(cardIndex))
                // ARREARS
                .addItemResult(WhiteboxConst.ARREARS_STRING,
                        commFaultInference.getArrearsResult(cardIndex))
                // 2G_RATIO
                .addItemResult(WhiteboxConst.RATIO_2G_STRING,
                        commFaultInference.get2gRatioResult(cardIndex))
                // SPEED_LIMIT
                .addItemResult(WhiteboxConst.SPEED_LIMIT_STRING,
                        commFaultInference.getSpeedLmtResult(endTimeStamp, cardIndex))
                .makeFinalMap();
    }

    /**
     * The fault id.
     *
     * @return fault id
     */
    @Override
    String getFaultId() {
        return LOST_SIGNAL_FAULT_ID;
    }

    /**
     * Get the name of lost signal case.
     *
     * @return name of scene
     */
    @Override
    String getName() {
        return KEY_LOST_SIGNAL;
    }
}
