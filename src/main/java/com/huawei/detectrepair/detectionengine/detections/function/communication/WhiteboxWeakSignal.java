/*
 * Builds the weak-signal chart from 30 days of protocol time records supplied by
 * ProtocolTimeHandler. getChartData keeps records on SIM slot 0 or 1 whose timestamp difference
 * divided by 1000 exceeds 2400. A kept record must also show either weak-signal time above 100 or
 * more combined 2G and 3G time than 4G time. Records are then grouped by the day
 * WhiteboxUtil.whichDate picks from each record's start and end. Each day becomes a map of date,
 * record count and a per-record chart that carries the time range, SIM slot and a WhiteboxSubChart
 * result from CommFaultInference checks at the record's end time.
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
 * Weak Signal.
 */
public class WhiteboxWeakSignal extends AbsWhitebox {
    private static final String KEY_WEAK_SIGNAL = "weak_signal";
    private static final String WEAK_SIGNAL_FAULT_ID = "804002047";
    /**
     * Minimum duration, compared against (end - start) / 1000; with millisecond timestamps this
     * means longer than 40 minutes.
     */
    private static final int WEAK_SIGNAL_TIME_LIMIT = 2400;
    /**
     * Threshold for getTimeWeakSignal; a record passes the signal test only when its value is
     * strictly above this.
     */
    private static final int SIGNAL_GRID_1_2_TIME = 100;
    private static final int MONITOR_30_DAYS = 30;
    /**
     * Loaded when the object is built; init assigns it again with the same 30-day window.
     */
    private ProtocolTimeHandler mProtocolTimeHandler =
            ProtocolTimeHandler.getInstance().handleProtocolTimeRecords(MONITOR_30_DAYS);

    @Override
    protected void init() {
        mProtocolTimeHandler = ProtocolTimeHandler.getInstance().handleProtocolTimeRecords(MONITOR_30_DAYS);
    }

    /**
     * Same three modules and tags as the slow-internet detection; network stays last so that its
     * check in makeFinalMap sees the item results of all modules.
     */
    @Override
    protected Map<String, String[]> getResultConfig() {
        Map<String, String[]> configMap = new LinkedHashMap<>(8);
        configMap.put("comlink", new String[]{"xo", "rfic", "antenna1", "antenna2", "cable", "uplink",
                "pd", "pa", "lna", "dcdc", "asm", "sim"});
        configMap.put("setting", new String[]{"arrears", "ratio2g"});
        configMap.put("network", new String[]{"register", "signal", "ratio4g", "speed_limit"});
        return configMap;
    }

    /**
     * Returns one entry per day with qualifying records, in first-seen order, and calls
     * setDetectionStatus(false) once per day.
     */
    @Override
    protected List getChartData() {
        List<ProtocolTimeRecord> rawRecords = mProtocolTimeHandler.getRawRecords();
        Map<String, ProtocolTimeRecordByDate> weakSignal = new LinkedHashMap<>(8);
        // Only card indexes 0 and 1 pass; any other slot value is dropped before the duration
        // test.
        rawRecords.stream()
            .filter(n -> (n.getCardIndex() < 2) && (n.getCardIndex() >= 0))
            .filter(n -> {
                long start = DateUtil.dateStr2Lng(n.getStartTime(), "yyyyMMddHHmmss");
                long end = DateUtil.dateStr2Lng(n.getEndTime(), "yyyyMMddHHmmss");
                // Example, treating the timestamps as milliseconds: a 45-minute record gives 2700,
                // above 2400, so it can pass; a 30-minute one gives 1800 and is dropped whatever
                // its signal values.
                long timeDiff = (end - start) / 1000;
                // Example: 2G time 300 plus 3G time 200 is 500, more than a 4G time of 400, so the
                // record passes this test even with zero weak-signal time.
                int time2g3g = n.getTime2gOn() + n.getTime3gOn();
                return ((n.getTimeWeakSignal() > SIGNAL_GRID_1_2_TIME || (time2g3g > n.getTime4gOn()))
                    && (timeDiff > WEAK_SIGNAL_TIME_LIMIT));
            }).forEach(f -> {
            // whichDate returns one day from both ends of the record, so each record is counted
            // under exactly one day.
            String date = WhiteboxUtil.whichDate(f.getStartTime(), f.getEndTime());
            ProtocolTimeRecordByDate weakSignalRecord;
            if (weakSignal.containsKey(date)) {
                weakSignalRecord = weakSignal.get(date);
            } else {
                weakSignalRecord = new ProtocolTimeRecordByDate();
            }
            weakSignalRecord.addProtocolTimeList(f);
            weakSignalRecord.setDate(date);
            weakSignal.put(date, weakSignalRecord);
        });
        return weakSignal.values().stream().map(p -> {
            setDetectionStatus(false);
            Map<String, Object> map = new LinkedHashMap<>(8);
            map.put("date", p.getDate());
            // fault_cnt is the number of records grouped under the day.
            map.put("fault_cnt", p.getProtocolTimeList().size());
            map.put("chart", getDeviceFaultDetail(p.getProtocolTimeList()));
            return map;
        }).collect(Collectors.toList());
    }

    /**
     * Each record becomes its "start ~ end" range in yyyy-MM-dd HH:mm:ss form, its SIM slot and
     * its sub-chart; an empty list returns an immutable empty list.
     */
    private List getDeviceFaultDetail(List<ProtocolTimeRecord> list) {
        if (list.isEmpty()) {
            return Collections.emptyList();
        }
        return list.stream().map(l -> {
            String startTime = DateUtil.formatTime(l.getStartTime(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
            String endTime = DateUtil.formatTime(l.getEndTime(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
            String times = startTime + " ~ " + endTime;
            Map<String, Object> map = new LinkedHashMap<>(8);
            map.put("time", times);
            map.put("sim_slot", l.getCardIndex());
            map.put("sub_chart", getSubChart(l));
            return map;
        }).collect(Collectors.toList());
    }

    /**
     * Checks run against the record's end time and day. No signal item is added, so makeFinalMap's
     * network step always stores signal as failed and reports the network module as FAIL.
     */
    private Map<String, Object> getSubChart(ProtocolTimeRecord l) {
        String time = l.getEndTime();
        int card = l.getCardIndex();
        String startTime = DateUtil.formatTime(time, "yyyyMMddHHmmss", "yyyyMMddHHmmss");
        String date = DateUtil.formatDate(time, "yyyyMMddHHmmss", "yyyy-MM-dd");
        CommFaultInference data = new CommFaultInference(date);
        return new WhiteboxSubChart(getResultConfig())
            .addItemResult("uplink", WhiteboxUtil.mapResult(!data.isUplinkNoPower()))
            .addItemResult("antenna1", WhiteboxUtil.mapResult(!data.isAntenna1Abnormal()))
            .addItemResult("antenna2", WhiteboxUtil.mapResult(!data.isAntenna2Abnormal()))
            .addItemResult("cable", data.getCableResult())
            .addItemResult("pa", data.getPaResult(startTime, card))
            .addItemResult("pd", WhiteboxUtil.mapResult(!data.isPdAbnormal()))
            .addItemResult("rfic", WhiteboxUtil.mapResult(!data.isRficAbnormal()))
            .addItemResult("lna", data.getLnaResult(startTime, card))
            .addItemResult("dcdc", data.getDcdcResult(startTime, card))
            .addItemResult("asm", data.getAsmResult(startTime, card))
            .addItemResult("xo", WhiteboxUtil.mapResult(!data.isXoAbnormal()))
            .addItemResult("sim", data.getSimSynthesisResult(startTime, card))
            .addItemResult("ratio4g", data.get4gRatioResult(card))
            .addItemResult("arrears", data.getArrearsResult(card))
            .addItemResult("ratio2g", data.get2gRatioResult(card))
            .addItemResult("speed_limit", data.getSpeedLmtResult(startTime, card)).makeFinalMap();
    }

    @Override
    String getFaultId() {
        return WEAK_SIGNAL_FAULT_ID;
    }

    @Override
    String getName() {
        return KEY_WEAK_SIGNAL;
    }
}
