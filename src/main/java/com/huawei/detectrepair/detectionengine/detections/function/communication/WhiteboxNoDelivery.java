/*
 * Decides, for each of four 7-day windows ending now and 7, 14 and 21 days ago, whether the device
 * shows the no-delivery fault, and builds chart data for every window that does. Each window runs
 * four audio checks (microphone block, 3A algorithm errors, DMA errors and single-path microphone
 * errors). They use hiview events read from WhiteboxCache and call records from CallHandler, and
 * the microphone-block verdict needs all five of its sub-checks to fail. Windows with at least one
 * failing check become DeliveryRecordByWeek entries tagged with the failed items. getChartData
 * turns each entry into a date range plus a sub-chart that adds communication, network and setting
 * results from CommFaultInference. getCallInfo writes the shared fields mCallTotal and
 * mCallDuration, so every check that reads them calls it first for its own end time.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.util.Log;

import com.huawei.detectrepair.detectionengine.detections.function.communication.entity.DeliveryRecordByWeek;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.WhiteboxUtil;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 麦克风异常的无法送达的故障特性
 *
 */
public class WhiteboxNoDelivery extends AbsWhitebox {
    private static final String TAG = "WhiteboxNoDelivery";

    // 麦克风异常的故障id
    private static final String NO_DELIVERY_FAULT_ID = "818006004";

    // name
    private static final String KEY_NO_DELIVERY = "no_delivery";

    // hisi参数
    private static final String HIFI_BSD_3_0_HISIPARA = "HIFI_BSD3_0_HISIPARA";

    // 麦克风参数
    private static final String HIFI_BSD_DETECT_MIC_STEM_STRU = "HIFI_BSD_DETECT_MIC_STEM_STRU";

    // 麦克风单路
    private static final String UW_MIC_STEM = "UWMICSTEM";

    // 麦克风单路数值
    private static final int UW_MIC_STEM_VALUE = 1;

    // 麦克风异常
    private static final String MICROPHONE_ERROR = "MIC_ERR";

    // 麦克风堵塞率
    private static final String MIC_BLK_RATE = "MIC_BLK_RATE";

    // 麦克风堵塞率值
    private static final int MIC_BLOCK_RATE_VALUE = 20;

    /**
     * Field names inside HIFI_BSD_DETECT_MIC_STEM_STRU; together with UWMICSTEM and MIC_ERR they
     * make up the 14 fields that checkBlockValueData requires to lie in (0, 300].
     */
    private static final String RIGHT_DIS_HAND_SET = "RIGHT_DIS_HANDSET";

    private static final String LEFT_DIS_HAND_SET = "LEFT_DIS_HANDSET";

    private static final String HEAD_DIS_HAND_SET = "HEAD_DIS_HANDSET";

    private static final String TOP_DIS_HAND_SET = "TOP_DIS_HANDSET";

    private static final String RIGHT_HAND_SET = "RIGHT_HANDSET";

    private static final String LEFT_HAND_SET = "LEFT_HANDSET";

    private static final String HEAD_HAND_SET = "HEAD_HANDSET";

    private static final String TOP_HAND_SET = "TOP_HANDSET";

    private static final String RIGHT_HAND_FREE = "RIGHT_HANDFREE";

    private static final String LEFT_HAND_FREE = "LEFT_HANDFREE";

    private static final String HEAD_HAND_FREE = "HEAD_HANDFREE";

    private static final String TOP_HAND_FREE = "TOP_HANDFREE";

    // 业务事件参数
    private static final String CONTENT = "CONTENT";

    // 错误号
    private static final String ERROR = "ERROR";

    // 失败原因
    private static final String EVENT_FAIL_CAUSE = "EVENTFAILCAUSE";

    // dma出错错误值
    private static final List<Integer> DMA_ERROR_VALUE = Arrays.asList(11002, 21002, 31002);

    // 麦克风单路出错错误值
    private static final List<Integer> MIC_ONE_WAY_VALUE = Arrays.asList(10101, 20101, 30101);

    // 麦克风事件id
    private static final int HIFI_BSD_3_0_EVENT = 904200012;

    // 3A事件id
    private static final int HIFI_3A_ALGORITHM_ERROR = 921001031;

    // 算法出错错误值
    private static final List<Integer> ALGORITHM_ERROR_VALUE = Arrays.asList(4, 18, 19);

    // 算法错误统计次数
    private static final int ALGORITHM_ERROR_COUNT = 2;

    // 麦克风堵塞比例
    private static final float MIC_BLK_CALL_RATIO = 0.2F;

    // 一天的秒数
    private static final int SECOND_CONVERSE = 86400;

    // 四周
    private static final int WEEK_CYCLE = 4;

    // 30%
    private static final float FLOAT_30_PERCENT = 0.3F;

    // 0
    private static final int INT_NUM_0 = 0;

    // 1
    private static final int INT_NUM_1 = 1;

    // 3
    private static final int INT_NUM_3 = 3;

    // -1
    private static final int INT_NUM_NEG_1 = -1;

    // 一周的天数
    private static final int MONITOR_7_DAYS = 7;

    // 四周的天数
    private static final int MONITOR_28_DAYS = 28;

    /**
     * Upper bound of the (0, 300] range each microphone stem field must fall in for an event to
     * count as a block event.
     */
    private static final int STANDARD_PARAMETER = 300;

    /**
     * isMicBlk3SecFail only counts events when the window's total call duration is above this
     * value.
     */
    private static final int MIC_BLK_CALL_VALUE = 10;

    /**
     * Largest number of isolated days for which the day-based block checks still report a failure;
     * the accepted range is 1 to 3.
     */
    private static final int MIC_BLK_DAYS_VALUE = 3;

    /**
     * isMicBlkSendCallRatioFail fails only when the UWMICSTEM sum per call is above zero and below
     * this ratio.
     */
    private static final float MIC_BLK_SEND_RATIO = 0.3F;

    // 缓存
    private WhiteboxCache mCache;

    // 通话次数
    private int mCallTotal = INT_NUM_0;

    // 通话时长
    private int mCallDuration = INT_NUM_0;

    // 呼叫记录
    private CallHandler mCallHandler = CallHandler.getInstance().handleCallRecords(MONITOR_28_DAYS);

    /**
     * Returns 8 dates, not 7: offsets 0 through 7 inclusive, so the event day itself plus the
     * seven days before it, all in yyyy-MM-dd form.
     */
    private List<String> getSevenDaysBefore(String eventTime) {
        List<String> result = new ArrayList<String>(8);
        for (int i = INT_NUM_0; i <= MONITOR_7_DAYS; i++) {
            String tempDate = DateUtil.getDateBefore(i, eventTime, "yyyy-MM-dd");
            result.add(tempDate);
        }
        return result;
    }

    /**
     * mCache is only assigned here, so every event query needs init to have run first. Loading 28
     * days of call records covers the oldest window: its end lies 21 days back and its 7-day span
     * reaches day 28.
     */
    @Override
    protected void init() {
        mCache = WhiteboxCache.getInstance();
        mCallHandler = CallHandler.getInstance().handleCallRecords(MONITOR_28_DAYS);
    }

    /**
     * Groups every sub-chart item key under its category. The LinkedHashMap keeps this insertion
     * order, and WhiteboxSubChart is built from this layout.
     */
    @Override
    Map<String, String[]> getResultConfig() {
        Map<String, String[]> result = new LinkedHashMap<>(8);
        result.put("audio", new String[] {"mic_block", "mic_single", "dma", "algorithm"});
        result.put("comlink", new String[] {"xo", "rfic", "antenna1", "antenna2", "cable",
            "uplink", "pd", "pa", "lna", "dcdc", "asm", "sim"});
        result.put("setting", new String[] {"arrears", "ratio2g"});
        result.put("network", new String[] {"register", "signal", "ratio4g", "speed_limit"});
        return result;
    }

    /**
     * Produces one chart entry per failing window from getNoDeliveryEventList. fault_cnt is fixed
     * at 1 because each entry stands for one window.
     */
    @Override
    List getChartData() {
        return getNoDeliveryEventList().stream().map(noDelivery -> {
            // Runs once for each failing window, so any failure marks the detection as failed.
            // With no failing windows the stream body never runs and the status is not touched
            // here.
            setDetectionStatus(false);
            Map<String, Object> temp = new LinkedHashMap<String, Object>(8);
            temp.put("date", getShowDate(noDelivery.getEndTime()));
            temp.put("fault_cnt", INT_NUM_1);
            temp.put("chart", getDeviceFaultDetail(noDelivery));
            return temp;
        }).collect(Collectors.toList());
    }

    /**
     * Builds the label "start ~ end" from dates only. An end time on day D gives "D-7 ~ D", so the
     * label spans eight calendar dates.
     */
    private String getShowDate(String endTime) {
        String tempDate = DateUtil.formatTime(endTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        String startTime = DateUtil.getDayOffsetWithDate(tempDate, -MONITOR_7_DAYS, "yyyy-MM-dd");
        return startTime + " ~ " + tempDate;
    }

    /**
     * Like getShowDate, but the start date is re-expressed in the full yyyy-MM-dd HH:mm:ss pattern
     * and the end keeps the exact end time string.
     */
    private String getShowTime(String endTime) {
        String tempDate = DateUtil.formatTime(endTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        String startTime = DateUtil.getDayOffsetWithDate(tempDate, -MONITOR_7_DAYS, "yyyy-MM-dd");
        String startTimepattern = DateUtil.dateStrToPattern(startTime, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss");
        return startTimepattern + " ~ " + endTime;
    }

    /**
     * Wraps a single time/sub_chart map in a list, so each chart holds exactly one detail element.
     */
    private List getDeviceFaultDetail(DeliveryRecordByWeek noDelivery) {
        List<Map<String, Object>> result = new ArrayList<>(8);
        Map<String, Object> temp = new LinkedHashMap<>(8);
        temp.put("time", getShowTime(noDelivery.getEndTime()));
        temp.put("sub_chart", getSubChart(noDelivery));
        result.add(temp);
        return result;
    }

    /**
     * Maps an error tag recorded by getNoDeliveryEventList to FAIL when present and PASS
     * otherwise.
     */
    private WhiteboxConst.Result getErrorListResult(List<String> errorList, String code) {
        if (errorList.contains(code)) {
            return WhiteboxConst.Result.FAIL;
        } else {
            return WhiteboxConst.Result.PASS;
        }
    }

    /**
     * Audio items come from the error tags stored for the window. The other items come from
     * CommFaultInference, which is queried for index 0 and index 1 in most cases, with the two
     * results combined by WhiteboxUtil.andResults. sortTime is the end time in compact
     * yyyyMMddHHmmss form for the queries that take a time.
     */
    private Map<String, Object> getSubChart(DeliveryRecordByWeek noDelivery) {
        WhiteboxSubChart subChart;
        String endTime = noDelivery.getEndTime();
        String sortTime = DateUtil.formatTime(endTime, "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss");
        String currentTime = DateUtil.formatTime(endTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");

        // Built from the end time's date only, so windows ending on the same day share the same
        // inference input.
        CommFaultInference commFaultInference = new CommFaultInference(currentTime);

        subChart = new WhiteboxSubChart(getResultConfig())
                .addItemResult("mic_block", getErrorListResult(noDelivery.getErrorList(), "mic_block"))
                .addItemResult("mic_single", getErrorListResult(noDelivery.getErrorList(), "mic_single"))
                .addItemResult("dma", getErrorListResult(noDelivery.getErrorList(), "dma"))
                .addItemResult("algorithm", getErrorListResult(noDelivery.getErrorList(), "algorithm"))

                .addItemResult("register",
                        WhiteboxUtil.andResults(Arrays.asList(commFaultInference.getRegisterResult(0),
                                commFaultInference.getRegisterResult(1))))
                .addItemResult("ratio4g",
                        WhiteboxUtil.andResults(Arrays.asList(commFaultInference.get4gRatioResult(0),
                                commFaultInference.get4gRatioResult(1))))
                .addItemResult("arrears",
                        WhiteboxUtil.andResults(Arrays.asList(commFaultInference.getArrearsResult(0),
                                commFaultInference.getArrearsResult(1))))
                .addItemResult("speed_limit",
                        WhiteboxUtil.andResults(Arrays.asList(commFaultInference.getSpeedLmtResult(sortTime, 0),
                                commFaultInference.getSpeedLmtResult(sortTime, 1))))
                .addItemResult("ratio2g",
                        WhiteboxUtil.andResults(Arrays.asList(commFaultInference.get2gRatioResult(0),
                                commFaultInference.get2gRatioResult(1))));
        // Communication-link items are added last, then the sub-chart is converted to the map
        // stored under sub_chart.
        return addCommLinkResult(commFaultInference, sortTime, subChart).makeFinalMap();
    }

    /**
     * The isXxxAbnormal queries return true for an abnormal state, so each is negated before
     * WhiteboxUtil.mapResult. pa is the only paired-style item queried for index 0 alone.
     */
    private WhiteboxSubChart addCommLinkResult(CommFaultInference commFaultInference,
                                               String sortTime, WhiteboxSubChart whiteboxSub) {
        return whiteboxSub.addItemResult("uplink", WhiteboxUtil.mapResult(!commFaultInference.isUplinkNoPower()))
                .addItemResult("antenna1", WhiteboxUtil.mapResult(!commFaultInference.isAntenna1Abnormal()))
                .addItemResult("antenna2", WhiteboxUtil.mapResult(!commFaultInference.isAntenna2Abnormal()))
                .addItemResult("cable", commFaultInference.getCableResult())
                .addItemResult("pd", WhiteboxUtil.mapResult(!commFaultInference.isPdAbnormal()))
                .addItemResult("pa", commFaultInference.getPaResult(sortTime, 0))
                .addItemResult("rfic", WhiteboxUtil.mapResult(!commFaultInference.isRficAbnormal()))
                .addItemResult("lna",
                        WhiteboxUtil.andResults(Arrays.asList(commFaultInference.getLnaResult(sortTime, 0),
                                commFaultInference.getLnaResult(sortTime, 1))))
                .addItemResult("dcdc",
                        WhiteboxUtil.andResults(Arrays.asList(commFaultInference.getDcdcResult(sortTime, 0),
                                commFaultInference.getDcdcResult(sortTime, 1))))
                .addItemResult("asm",
                        WhiteboxUtil.andResults(Arrays.asList(commFaultInference.getAsmResult(sortTime, 0),
                                commFaultInference.getAsmResult(sortTime, 1))))
                .addItemResult("xo",
                        WhiteboxUtil.mapResult(!commFaultInference.isXoAbnormal()))
                .addItemResult("sim",
                        WhiteboxUtil.andResults(Arrays.asList(commFaultInference.getSimSynthesisResult(sortTime, 0),
                                commFaultInference.getSimSynthesisResult(sortTime, 1))));
    }

    /**
     * Counts the calls, and sums their durations, for records whose type is in
     * WhiteboxConst.ALL_CALL_TYPE and whose date falls in the 8 dates from getSevenDaysBefore.
     * Records outside those dates or of other types are skipped.
     */
    private void getCallInfo(String eventTime) {
        int callTotal = 0;
        int callDuration = 0;
        List<CallRecord> callRecords = mCallHandler.getRecords();
        // Call matching uses whole calendar dates, while the event checks use an exact
        // 604800-second span, so the two windows cover slightly different periods.
        List<String> sevenDaysBefore = getSevenDaysBefore(DateUtil.formatTime(eventTime, "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd"));
        for (CallRecord callRecord : callRecords) {
            String callType = callRecord.getCallType();
            if (!WhiteboxConst.ALL_CALL_TYPE.contains(callType)) {
                continue;
            }
            String timestamp = callRecord.getTimeStamp();
            // Call timestamps are stored at hour precision (yyyyMMddHH), and only their date part
            // is compared.
            String tempDate = DateUtil.formatTime(timestamp, "yyyyMMddHH", "yyyy-MM-dd");
            if (!sevenDaysBefore.contains(tempDate)) {
                continue;
            }
            callTotal += 1;
            callDuration += callRecord.getCallDuration();
        }
        // Results overwrite the shared fields on every call, so they always reflect the most
        // recent end time passed in.
        mCallTotal = callTotal;
        mCallDuration = callDuration;
    }

    /**
     * Returns false as soon as any listed field is outside (0, 300]. For example, a value of 0 or
     * 301 fails, while 1 or 300 passes.
     */
    private boolean checkBlockValueData(String param, List<String> typeList) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            JSONObject dataJson = jsonObject.getJSONObject(HIFI_BSD_3_0_HISIPARA);
            JSONObject blkJson = dataJson.getJSONObject(HIFI_BSD_DETECT_MIC_STEM_STRU);
            for (String type : typeList) {
                int typeData = blkJson.getInt(type);
                // 数值需在(0, 300]范围内
                if (typeData > STANDARD_PARAMETER || typeData <= INT_NUM_0) {
                    return false;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "getMicBlockIn300 Exception");
        }
        // Reached both when every field is in range and after a JSONException. An event whose
        // param can't be parsed, or lacks one of the fields, is therefore counted as in range.
        return true;
    }

    /**
     * Counts block events in the 7 days before endTime. Millisecond time is turned into seconds
     * because the cache is queried with second-based string bounds.
     */
    private int getMicBlockIn300(String endTime) {
        long endLong = DateUtil.dateStr2Lng(endTime, "yyyy-MM-dd HH:mm:ss");
        String dateEnd = String.valueOf(endLong / 1000L);
        String dateStart = null;
        try {
            // 86400 × 7 = 604800 seconds. For example, an end of 1000000 gives a start of 395200.
            // If parsing fails, dateStart stays null and is passed to the cache as is.
            dateStart = String.valueOf(Long.parseLong(dateEnd) - SECOND_CONVERSE * MONITOR_7_DAYS);
        } catch (NumberFormatException e) {
            Log.e(TAG, "long parse exception in getMicBlockIn300");
        }
        List<Event> eventlist = mCache.getEventList(HIFI_BSD_3_0_EVENT, dateStart, dateEnd);
        int dealFailNum;
        dealFailNum = (int) eventlist.stream().filter(event -> (checkBlockValueData(event.getParam(),
                Arrays.asList(UW_MIC_STEM, TOP_HAND_SET, TOP_HAND_FREE, RIGHT_HAND_SET, RIGHT_HAND_FREE,
                        LEFT_HAND_SET, LEFT_HAND_FREE, HEAD_HAND_SET, HEAD_HAND_FREE,
                        MICROPHONE_ERROR, TOP_DIS_HAND_SET, RIGHT_DIS_HAND_SET, LEFT_DIS_HAND_SET,
                        HEAD_DIS_HAND_SET)))).count();
        return dealFailNum;
    }

    /**
     * Fails when block events per call exceed 0.2. For example, 3 events over 10 calls gives 0.3
     * and fails, while 2 over 10 gives 0.2 and passes. With no calls the ratio is forced to 0 to
     * avoid dividing by zero.
     */
    private boolean isMicBlkCallRatioFail(String endTime) {
        boolean result = false;
        int totalTime = getMicBlockIn300(endTime);
        // mCallTotal must be refreshed for this end time before the division below reads it.
        getCallInfo(endTime);
        float blkRatio = 0.0F;
        blkRatio = mCallTotal != 0 ? (float) totalTime / mCallTotal : 0.0F;
        if (blkRatio > MIC_BLK_CALL_RATIO) {
            result = true;
        }
        return result;
    }

    /**
     * Returns the yyyy-MM-dd date of each block event in the window (events that pass
     * checkBlockValueData). A date appears once per event, so duplicates are kept.
     */
    private List<String> getMicEventList(String endTime) {
        long endLong = DateUtil.dateStr2Lng(endTime, "yyyy-MM-dd HH:mm:ss");
        String dateEnd = String.valueOf(endLong / 1000L);
        List<Event> eventlist = new ArrayList<Event>();
        try {
            String dateStart = String.valueOf(Long.parseLong(dateEnd) - SECOND_CONVERSE * MONITOR_7_DAYS);
            eventlist.addAll(mCache.getEventList(HIFI_BSD_3_0_EVENT, dateStart, dateEnd));
        } catch (NumberFormatException e) {
            Log.e(TAG, "long parse exception in getMicEventList");
        }
        return eventlist.stream().filter(mic -> (checkBlockValueData(mic.getParam(),
                Arrays.asList(UW_MIC_STEM, TOP_HAND_SET, TOP_HAND_FREE, RIGHT_HAND_SET,
                        RIGHT_HAND_FREE, LEFT_HAND_SET, LEFT_HAND_FREE,
                        HEAD_HAND_SET, HEAD_HAND_FREE, MICROPHONE_ERROR,
                        TOP_DIS_HAND_SET, RIGHT_DIS_HAND_SET, LEFT_DIS_HAND_SET, HEAD_DIS_HAND_SET))))
                .map(err -> {
                    long eventTime = 0L;
                    try {
                        eventTime = Long.parseLong(err.getOccurrenceTime());
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "long parse exception in getMicEventList map");
                    }
                    // An unparsable occurrence time leaves eventTime at 0, so that event maps to
                    // the epoch date.
                    return DateUtil.dateLng2Str(eventTime * 1000L, "yyyy-MM-dd");
                }).collect(Collectors.toList());
    }

    /**
     * Walks all microphone events in the window in the order the cache returns them, looking for
     * isolated days. A day counts when an event's date differs from the previous event's date and
     * neither neighbouring date holds a block event from getMicEventList. Fails for 1 to 3 such
     * days.
     */
    private boolean isMicBlk3DaysFail(String endTime) {
        boolean result = false;
        int errDays = 0;
        long endLong = DateUtil.dateStr2Lng(endTime, "yyyy-MM-dd HH:mm:ss");
        String dateEnd = String.valueOf(endLong / 1000L);
        String dateStart = null;
        try {
            dateStart = String.valueOf(Long.parseLong(dateEnd) - SECOND_CONVERSE * MONITOR_7_DAYS);
        } catch (NumberFormatException e) {
            Log.e(TAG, "long parse exception in isMicBlk3DaysFail");
        }
        List<Event> eventList = mCache.getEventList(HIFI_BSD_3_0_EVENT, dateStart, dateEnd);
        String sourceTime = null;
        // microTimeList holds only block events that passed the range check, while eventList holds
        // every event of the same id.
        List<String> microTimeList = getMicEventList(endTime);
        for (Event event : eventList) {
            // 故障时间
            String tempDate = null;
            // 故障时间的前一天
            String tempDateFront = "";
            // 故障时间的后一天
            String tempDateNext = "";
            try {
                String occurTime = event.getOccurrenceTime();
                tempDate = DateUtil.dateLongToStr(Long.parseLong(occurTime) * 1000L, "yyyy-MM-dd");
                tempDateFront = DateUtil.getDayOffsetWithDate(tempDate, INT_NUM_NEG_1, "yyyy-MM-dd");
                tempDateNext = DateUtil.getDayOffsetWithDate(tempDate, INT_NUM_1, "yyyy-MM-dd");
                // sourceTime is seeded with the first parsed event's date, so that first event
                // always matches below and is never counted.
                sourceTime = NullUtil.isNull(sourceTime) ? tempDate : sourceTime;
            } catch (NumberFormatException exception) {
                Log.e(TAG, " long parse exception");
                continue;
            }
            // Consecutive events on the same date are skipped, so each run of same-day events is
            // judged at most once.
            if (sourceTime.equals(tempDate)) {
                sourceTime = tempDate;
                continue;
            }
            // For example, block events on days 10 and 12 with events also on day 12: at the
            // change to day 12, days 11 and 13 hold no block events, so errDays becomes 1 and the
            // check fails.
            if (!microTimeList.contains(tempDateFront) && !microTimeList.contains(tempDateNext)) {
                errDays += 1;
            }
            sourceTime = tempDate;
        }
        if (errDays > 0 && errDays <= MIC_BLK_DAYS_VALUE) {
            result = true;
        }
        return result;
    }

    /**
     * Counts events whose UWMICSTEM is at least 1 and MIC_BLK_RATE below 20, provided the window's
     * total call duration exceeds 10. Fails when at least two events qualify.
     */
    private boolean isMicBlk3SecFail(String endTime) {
        boolean result = false;
        getCallInfo(endTime);
        long endLong = DateUtil.dateStr2Lng(endTime, "yyyy-MM-dd HH:mm:ss");
        String dateEnd = String.valueOf(endLong / 1000L);
        String dateStart = null;
        try {
            dateStart = String.valueOf(Long.parseLong(dateEnd) - SECOND_CONVERSE * MONITOR_7_DAYS);
        } catch (NumberFormatException e) {
            Log.e(TAG, " long parse exception");
        }
        List<Event> eventList = mCache.getEventList(HIFI_BSD_3_0_EVENT, dateStart, dateEnd);
        int blockSetDelayNum = (int) eventList.stream().filter(event -> {
            boolean result1 = false;
            try {
                JSONObject jsonObject = new JSONObject(event.getParam());
                JSONObject dataJson = jsonObject.getJSONObject(HIFI_BSD_3_0_HISIPARA);
                JSONObject blkJson = dataJson.getJSONObject(HIFI_BSD_DETECT_MIC_STEM_STRU);
                int uw = blkJson.getInt(UW_MIC_STEM);
                int blockRate = blkJson.getInt(MIC_BLK_RATE);
                // mCallDuration is the window-wide total and is the same for every event. If it is
                // 10 or less, no event qualifies and the check passes.
                if (uw >= INT_NUM_1 && blockRate < MIC_BLOCK_RATE_VALUE &&
                        mCallDuration > MIC_BLK_CALL_VALUE) {
                    result1 = true;
                }
            } catch (JSONException exception) {
                Log.e(TAG, "getBlockSetBool parse");
            }
            return result1;
        }).count();
        // Greater than 1 means two or more qualifying events are needed.
        if (blockSetDelayNum > INT_NUM_1) {
            result = true;
        }
        return result;
    }

    /**
     * Counts events whose date differs from the first event's date and has no earlier event on the
     * day before or after. Fails when that count is between 1 and 3.
     */
    private boolean isMicBlkSendFail(String endTime) {
        boolean finalResult = false;
        getCallInfo(endTime);
        long endLong = DateUtil.dateStr2Lng(endTime, "yyyy-MM-dd HH:mm:ss");
        String dateEnd = String.valueOf(endLong / 1000L);
        String dateStart = null;
        try {
            dateStart = String.valueOf(Long.parseLong(dateEnd) - SECOND_CONVERSE * MONITOR_7_DAYS);
        } catch (NumberFormatException e) {
            Log.e(TAG, "long parse exception.");
        }
        List<Event> eventList = mCache.getEventList(HIFI_BSD_3_0_EVENT, dateStart, dateEnd);

        // 首次发生异常的时间
        String sourceTime = null;
        // 满足条件的天数
        int exceptionDays = 0;
        List<String> exceptionDateList = new ArrayList<>(8);
        for (Event event : eventList) {
            String tempDate = null;
            String tempDateFront = "";
            String tempDateNext = "";
            try {
                String occurTime = DateUtil.dateLongToStr(Long.parseLong(event.getOccurrenceTime()) * 1000L,
                        "yyyy-MM-dd HH:mm:ss");
                tempDate = DateUtil.formatTime(occurTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                // The current date is added before the neighbour test, so the list is never empty
                // at the check below and already includes this event's own day.
                exceptionDateList.add(tempDate);
                tempDateFront = DateUtil.getDayOffsetWithDate(tempDate, INT_NUM_NEG_1, "yyyy-MM-dd");
                tempDateNext = DateUtil.getDayOffsetWithDate(tempDate, INT_NUM_1, "yyyy-MM-dd");
                sourceTime = NullUtil.isNull(sourceTime) ? tempDate : sourceTime;
            } catch (NumberFormatException e) {
                Log.e(TAG, " long parse exception.");
                continue;
            }
            // sourceTime is only set while null, so it stays at the first event's date, and events
            // on that first day are never counted.
            if (!sourceTime.equals(tempDate) && !NullUtil.isNull(exceptionDateList)) {
                // The count is per event, not per day. For example, events on day 1, day 5 and day
                // 5 give exceptionDays 2, since days 4 and 6 hold no events.
                if (!exceptionDateList.contains(tempDateFront) && !exceptionDateList.contains(tempDateNext)) {
                    exceptionDays += 1;
                }
            }
        }

        if (exceptionDays <= MIC_BLK_DAYS_VALUE && exceptionDays > 0) {
            finalResult = true;
        }
        return finalResult;
    }

    /**
     * Sums UWMICSTEM over all microphone events in the window and divides by the call count.
     * Events whose param can't be parsed add nothing to the sum.
     */
    private boolean isMicBlkSendCallRatioFail(String endTime) {
        boolean result = false;
        long endLong = DateUtil.dateStr2Lng(endTime, "yyyy-MM-dd HH:mm:ss");
        String dateEnd = String.valueOf(endLong / 1000L);
        String dateStart = null;
        try {
            dateStart = String.valueOf(Long.parseLong(dateEnd) - SECOND_CONVERSE * MONITOR_7_DAYS);
        } catch (NumberFormatException e) {
            Log.e(TAG, "long parse exception");
        }
        List<Event> eventList = mCache.getEventList(HIFI_BSD_3_0_EVENT, dateStart, dateEnd);
        getCallInfo(endTime);
        int totalNum = 0;
        for (Event event : eventList) {
            try {
                JSONObject jsonObject = new JSONObject(event.getParam());
                JSONObject dataJson = jsonObject.getJSONObject(HIFI_BSD_3_0_HISIPARA);
                JSONObject blkJson = dataJson.getJSONObject(HIFI_BSD_DETECT_MIC_STEM_STRU);
                totalNum += blkJson.getInt(UW_MIC_STEM);
            } catch (JSONException ex) {
                Log.e(TAG, "getMicBlockSendCallRatio Exception");
            }
        }
        float sendCallRatio = 0.0F;
        if (mCallTotal != 0) {
            sendCallRatio = (float) totalNum / mCallTotal;
        }
        // Fails only for a ratio strictly between 0 and 0.3. For example, a sum of 2 over 10 calls
        // gives 0.2 and fails, 5 over 10 gives 0.5 and passes. No calls, or a zero sum, gives 0
        // and passes.
        if (sendCallRatio < MIC_BLK_SEND_RATIO && sendCallRatio != 0.0F) {
            result = true;
        }
        return result;
    }

    /**
     * All five sub-checks run, each issuing its own cache query, and the block fault is reported
     * only when every one of them fails.
     */
    private Boolean isMicBlockFail(String endTime) {
        boolean resultRatio = isMicBlkCallRatioFail(endTime);
        boolean resultTimeRatio = isMicBlk3DaysFail(endTime);
        boolean resuleCallTime = isMicBlk3SecFail(endTime);
        boolean sendTimeResult = isMicBlkSendFail(endTime);
        boolean sendTimeRatio = isMicBlkSendCallRatioFail(endTime);
        return resultRatio && resultTimeRatio && resuleCallTime
                && sendTimeResult && sendTimeRatio;
    }

    /**
     * Counts 3A algorithm events whose CONTENT.ERROR value is in ALGORITHM_ERROR_VALUE. Events
     * that can't be parsed are skipped.
     */
    private boolean is3aAlgorithmFail(String endTime) {
        boolean result = false;
        long endLong = DateUtil.dateStrToLong(endTime, "yyyy-MM-dd HH:mm:ss");
        String dateEnd = String.valueOf(endLong / 1000L);
        String dateStart = null;
        try {
            dateStart = String.valueOf(Long.parseLong(dateEnd) - SECOND_CONVERSE * MONITOR_7_DAYS);
        } catch (NumberFormatException e) {
            Log.e(TAG, "long parse exception");
        }
        List<Event> eventList = mCache.getEventList(HIFI_3A_ALGORITHM_ERROR, dateStart, dateEnd);
        int algorithmErrorNum = 0;
        for (Event event : eventList) {
            try {
                JSONObject jsonObject = new JSONObject(event.getParam());
                JSONObject dataJson = jsonObject.getJSONObject(CONTENT);
                int algorithmError = dataJson.getInt(ERROR);
                if (ALGORITHM_ERROR_VALUE.contains(algorithmError)) {
                    algorithmErrorNum += 1;
                }
            } catch (JSONException ex) {
                Log.e(TAG, "get3AAlgorithmErrorBool parse");
            }
        }
        // More than 2 means at least three matching events are needed.
        if (algorithmErrorNum > ALGORITHM_ERROR_COUNT) {
            result = true;
        }
        return result;
    }

    /**
     * Counts microphone events whose top-level EVENTFAILCAUSE is in DMA_ERROR_VALUE, then compares
     * the count with a call-based threshold.
     */
    private Boolean isDmaFail(String endTime) {
        boolean result = false;
        long endLong = DateUtil.dateStrToLong(endTime, "yyyy-MM-dd HH:mm:ss");
        String dateEnd = String.valueOf(endLong / 1000L);
        String dateStart = null;
        try {
            dateStart = String.valueOf(Long.parseLong(dateEnd) - SECOND_CONVERSE * MONITOR_7_DAYS);
        } catch (NumberFormatException e) {
            Log.e(TAG, " long parse exception.");
        }
        List<Event> eventList = mCache.getEventList(HIFI_BSD_3_0_EVENT, dateStart, dateEnd);
        int dmaErrNum = 0;
        int callDmaErrNum = 0;
        for (Event event : eventList) {
            try {
                JSONObject jsonObject = new JSONObject(event.getParam());
                int dmaError = jsonObject.getInt(EVENT_FAIL_CAUSE);
                if (DMA_ERROR_VALUE.contains(dmaError)) {
                    dmaErrNum += 1;
                }
            } catch (JSONException ex) {
                Log.e(TAG, "getDMAErrorBool parse");
            }
        }
        getCallInfo(endTime);
        float dmaRatio = FLOAT_30_PERCENT;
        // The threshold is 30% of calls, truncated. For example, 10 calls gives 3 and 7 calls
        // gives 2. With no calls the threshold is 0, so a single DMA error fails. Three or more
        // errors fail regardless of calls.
        callDmaErrNum = (int) (dmaRatio * mCallTotal);
        if (dmaErrNum >= INT_NUM_3 || dmaErrNum > callDmaErrNum) {
            result = true;
        }
        return result;
    }

    /**
     * Same structure as isDmaFail but for single-path codes in MIC_ONE_WAY_VALUE, with a fixed
     * floor of more than 3 errors.
     */
    private Boolean isMicOneWayFail(String endTime) {
        boolean result = false;
        long endLong = DateUtil.dateStrToLong(endTime, "yyyy-MM-dd HH:mm:ss");

        String dateEnd = String.valueOf(endLong / 1000L);
        String dateStart = null;
        try {
            dateStart = String.valueOf(Long.parseLong(dateEnd) - SECOND_CONVERSE * MONITOR_7_DAYS);
        } catch (NumberFormatException e) {
            Log.e(TAG, "int parse exception");
        }

        List<Event> eventList = mCache.getEventList(HIFI_BSD_3_0_EVENT, dateStart, dateEnd);
        int oneWayErrNum = 0;
        int oneWayErrRatio = 0;
        for (Event event : eventList) {
            try {
                JSONObject jsonObject = new JSONObject(event.getParam());
                int oneWayErr = jsonObject.getInt(EVENT_FAIL_CAUSE);
                if (MIC_ONE_WAY_VALUE.contains(oneWayErr)) {
                    oneWayErrNum += 1;
                }
            } catch (JSONException ex) {
                Log.e(TAG, "getMicInSingleBool parse");
            }
        }
        getCallInfo(endTime);
        float oneWayRatio = FLOAT_30_PERCENT;
        oneWayErrRatio = (int) (oneWayRatio * mCallTotal);
        // For example, with 10 calls the ratio threshold is 3, so a fourth error fails either way.
        // With 20 calls the threshold is 6, but 4 errors still fail by the fixed floor.
        if (oneWayErrNum > INT_NUM_3 || oneWayErrNum > oneWayErrRatio) {
            result = true;
        }
        return result;
    }

    /**
     * Maps week numbers 1 to 4 to window end times. Week 1 is the current time, and weeks 2 to 4
     * are the dates 7, 14 and 21 days before today, re-expressed in the full pattern.
     */
    private Map<Integer, String> getEndTimeTemp() {
        Map<Integer, String> result = new LinkedHashMap<>(8);
        String eventTime1 = DateUtil.getCurrentDateString();
        String currentDate = DateUtil.formatTime(eventTime1, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        for (int i = INT_NUM_0; i < WEEK_CYCLE; i++) {
            if (i == INT_NUM_0) {
                result.put(i + INT_NUM_1, eventTime1);
            } else {
                // Offsets are 7, 14 and 21 days for i = 1, 2, 3. Week 1 keeps the exact current
                // time instead of a date-only value.
                String tempDate = DateUtil.getDateBefore(i * MONITOR_7_DAYS, currentDate, "yyyy-MM-dd");
                String pattern = DateUtil.dateStrToPattern(tempDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss");
                result.put(i + INT_NUM_1, pattern);
            }
        }
        return result;
    }

    /**
     * Evaluates all four checks for each weekly end time, newest first, and keeps only weeks with
     * at least one failure.
     */
    private List<DeliveryRecordByWeek> getNoDeliveryEventList() {
        Map<Integer, String> endTimeTemp = getEndTimeTemp();
        List<DeliveryRecordByWeek> resultList = new ArrayList<>(8);
        for (Map.Entry<Integer, String> entry : endTimeTemp.entrySet()) {
            String endTime = entry.getValue();
            boolean micBlockResult = isMicBlockFail(endTime);
            boolean algorithmResult = is3aAlgorithmFail(endTime);
            boolean dmaResult = isDmaFail(endTime);
            boolean micOneWayResult = isMicOneWayFail(endTime);
            // A week with no failing check produces no record, so it yields no chart entry.
            if (!micBlockResult && !algorithmResult && !dmaResult && !micOneWayResult) {
                continue;
            }
            DeliveryRecordByWeek entity = new DeliveryRecordByWeek();
            entity.setEndTime(endTime);
            // Tags are added in the order mic_block, algorithm, dma, mic_single.
            // getErrorListResult later looks them up by these exact strings.
            if (micBlockResult) {
                entity.addError("mic_block");
            }
            if (algorithmResult) {
                entity.addError("algorithm");
            }
            if (dmaResult) {
                entity.addError("dma");
            }
            if (micOneWayResult) {
                entity.addError("mic_single");
            }
            resultList.add(entity);
        }
        return resultList;
    }

    @Override
    String getFaultId() {
        return NO_DELIVERY_FAULT_ID;
    }

    @Override
    String getName() {
        return KEY_NO_DELIVERY;
    }
}
