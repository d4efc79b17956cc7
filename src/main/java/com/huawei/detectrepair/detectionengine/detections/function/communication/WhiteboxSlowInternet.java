/*
 * Builds the slow-internet chart from the last 30 days of CHR error records. init loads the
 * records through ChrErrorHandler, and getChartData keeps only PS_SLOW events, groups them by
 * calendar day and sorts each into one of four six-hour bands. Each day becomes a map of date,
 * event count and a per-event chart. That chart's sub-chart comes from CommFaultInference checks
 * for the event's day and SIM index, which WhiteboxSubChart folds into module results, fault
 * reasons and advice ids. getChartData dereferences the handler that only init sets, so init must
 * run first.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import com.huawei.detectrepair.detectionengine.detections.function.communication.entity.CHRErrorRecordByDate;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.WhiteboxUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Slow internet. Calculate the last 30-day CHR error records to find the slow internet.
 */
public class WhiteboxSlowInternet extends AbsWhitebox {
    private static final String KEY_SLOW_INTERNET = "slow_internet";
    private static final String SLOW_INTERNET_FAULT_ID = "818006004";
    private static final int MORNING_FLAG = 1;
    private static final int NOON_FLAG = 2;
    private static final int AFTERNOON_FLAG = 3;
    private static final int EVENING_FLAG = 4;
    private static final String HOUR_SPLIT_SPECIAL = ":";
    private static final int HOUR_SPLIT_NUM = 0;
    private static final int HOUR_SPLIT_LIMIT = 3;
    /**
     * Number of days of records requested from ChrErrorHandler in init.
     */
    private static final int MONITOR_30_DAYS = 30;
    private static final String PS_SLOW = "PS_SLOW";
    /**
     * Event types counted as slow internet; dataProcess drops any record whose event type is not
     * in this list.
     */
    private static final List<String> SLOW_INTERNET_TYPE = Arrays.asList(PS_SLOW);
    private ChrErrorHandler mChrErrorHandler;
    /**
     * Hour prefixes per band, matched as exact two-digit text; any hour not listed in the three
     * arrays, such as 18 to 23 or an unparsed value, falls to the evening band.
     */
    private static final String[] MORNING_HOUR = {"00", "01", "02", "03", "04", "05"};
    private static final String[] NOON_HOUR = {"06", "07", "08", "09", "10", "11"};
    private static final String[] AFTERNOON_HOUR = {"12", "13", "14", "15", "16", "17"};

    /**
     * Loads the 30-day CHR records into mChrErrorHandler; getChartData reads this field, so
     * calling it before init fails on a null handler.
     */
    @Override
    protected void init() {
        mChrErrorHandler = ChrErrorHandler.getInstance().handleChrErrorRecords(MONITOR_30_DAYS);
    }

    /**
     * Modules and their check tags in output order. WhiteboxSubChart walks this order, so the
     * first failing module among comlink, setting and network supplies the fault reason. Having
     * network last lets its extra check see the item results of all three modules.
     */
    @Override
    Map<String, String[]> getResultConfig() {
        Map<String, String[]> configMap = new LinkedHashMap<>(8);
        configMap.put("comlink", new String[]{"xo", "rfic", "antenna1", "antenna2", "cable", "uplink",
                "pd", "pa", "lna", "dcdc", "asm", "sim"});
        configMap.put("setting", new String[]{"arrears", "ratio2g"});
        configMap.put("network", new String[]{"register", "signal", "ratio4g", "speed_limit"});
        return configMap;
    }

    /**
     * Yields one entry per day that had PS_SLOW events, in the order each day first appears in the
     * handler's records; setDetectionStatus(false) runs once per day, so with no matching events
     * it is never called here.
     */
    @Override
    List getChartData() {
        return dataProcess(mChrErrorHandler.getRecords()).values().stream().map(t -> {
            setDetectionStatus(false);
            Map<String, Object> map = new LinkedHashMap<>(8);
            map.put("date", t.getDate());
            map.put("fault_cnt", t.getCount());
            map.put("chart", getDeviceFaultDetail(t.getSlowInternetList()));
            return map;
        }).collect(Collectors.toList());
    }

    /**
     * Groups matching records by yyyy-MM-dd day, reusing the day's CHRErrorRecordByDate when one
     * exists and creating it otherwise; the insertion-ordered map keeps days in first-seen order.
     */
    private Map<String, CHRErrorRecordByDate> dataProcess(List<ChrErrorRecord> list) {
        Map<String, CHRErrorRecordByDate> map = new LinkedHashMap<>(8);
        list.stream().filter(n -> SLOW_INTERNET_TYPE.contains(n.getEventType())).forEach(n -> {
            String date = DateUtil.formatTime(n.getTimeStamp(), "yyyyMMddHHmmss", "yyyy-MM-dd");
            String time = DateUtil.formatTime(n.getTimeStamp(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
            String timeDetail = DateUtil.formatTime(n.getTimeStamp(), "yyyyMMddHHmmss", "HH:mm:ss");
            CHRErrorRecordByDate slowInternetByDate;
            if (map.containsKey(date)) {
                slowInternetByDate = map.get(date);
            } else {
                slowInternetByDate = new CHRErrorRecordByDate();
            }
            if (NullUtil.isNull(slowInternetByDate)) {
                return;
            }
            // Example: a timestamp whose time part is 14:30:00 yields hour 14, so the record goes
            // to the afternoon band.
            int timeInterval = timeInterval(timeDetail);
            switch (timeInterval) {
                case MORNING_FLAG:
                    slowInternetByDate.setSlowInternetMorning(time, n);
                    break;
                case NOON_FLAG:
                    slowInternetByDate.setSlowInternetNoon(time, n);
                    break;
                case AFTERNOON_FLAG:
                    slowInternetByDate.setSlowInternetAfternoon(time, n);
                    break;
                case EVENING_FLAG:
                    slowInternetByDate.setSlowInternetEvening(time, n);
                    break;
            }
            // The count rises once per matching record whichever band it lands in; putting the
            // object back under its date is what registers a newly created group.
            slowInternetByDate.setCount(slowInternetByDate.getCount() + 1);
            slowInternetByDate.setDate(date);
            map.put(date, slowInternetByDate);
        });
        return map;
    }

    /**
     * Takes the text before the first colon of an HH:mm:ss string as the hour; for example
     * 07:15:00 gives 07, which is in NOON_HOUR, so NOON_FLAG is returned.
     */
    private int timeInterval(String timeDetail) {
        String hour = timeDetail.split(HOUR_SPLIT_SPECIAL, HOUR_SPLIT_LIMIT)[HOUR_SPLIT_NUM];
        if (Arrays.asList(MORNING_HOUR).contains(hour)) {
            return MORNING_FLAG;
        } else if (Arrays.asList(NOON_HOUR).contains(hour)) {
            return NOON_FLAG;
        } else if (Arrays.asList(AFTERNOON_HOUR).contains(hour)) {
            return AFTERNOON_FLAG;
        } else {
            return EVENING_FLAG;
        }
    }

    /**
     * Turns each record of a day into a map of its formatted time and its sub-chart; an empty list
     * returns an immutable empty list.
     */
    private List getDeviceFaultDetail(List<ChrErrorRecord> list) {
        if (list.isEmpty()) {
            return Collections.emptyList();
        }
        return list.stream().map(l -> {
            String time = DateUtil.formatTime(l.getTimeStamp(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
            Map<String, Object> map = new LinkedHashMap<>(8);
            map.put("time", time);
            map.put("sub_chart", getSubChart(l));
            return map;
        }).collect(Collectors.toList());
    }

    /**
     * Runs the per-item checks for one record: CommFaultInference is built for the record's day,
     * the per-card checks take the yyyyMMddHHmmss timestamp and the record's SIM index, and the
     * signal item is judged from the record itself. Items may be added in any order, because
     * makeFinalMap reads them in the order of getResultConfig.
     */
    private Map<String, Object> getSubChart(ChrErrorRecord l) {
        String time = l.getTimeStamp();
        int card = l.getSimIndex();
        String startTime = DateUtil.formatTime(time, "yyyyMMddHHmmss", "yyyyMMddHHmmss");
        String date = DateUtil.formatTime(time, "yyyyMMddHHmmss", "yyyy-MM-dd");
        CommFaultInference data = new CommFaultInference(date);
        return new WhiteboxSubChart(getResultConfig())
                .addItemResult("signal", CommFaultInference.getSlowInternetSignalResult(l))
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
        return SLOW_INTERNET_FAULT_ID;
    }

    @Override
    String getName() {
        return KEY_SLOW_INTERNET;
    }
}
