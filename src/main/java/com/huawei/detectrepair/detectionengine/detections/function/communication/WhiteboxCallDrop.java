/*
 * Builds per-day chart data for the call-drop scene from the call records of the last 30 days.
 * getChartData groups the call records of the accepted types by calendar day, counts drops and
 * normal calls separately, and marks the detection as not passing on any day that has a drop. Each
 * dropped call then gets a one-hour time label and a sub-chart of component results from
 * CommFaultInference for that call's day, laid out by the categories in getResultConfig. The
 * CallHandler is requested both by the field initializer and again by init.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import com.huawei.detectrepair.detectionengine.detections.function.communication.entity.CallRecordByDate;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.WhiteboxUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Call drop scene in network communication category.
 *
 */

public class WhiteboxCallDrop extends AbsWhitebox {

    /**
     * The name of call drop fault.
     */
    private static final String KEY_CALL_DROP = "call_drop";

    /**
     * The id of call drop fault.
     */
    private static final String CALL_DROP_FAULT_ID = "804002044";

    /**
     * The monitoring period is 30 days.
     */
    private static final int MONITOR_30_DAYS = 30;

    /**
     * Object for reading and analyzing data in CallRecord.
     */
    private CallHandler mCallHandler = CallHandler.getInstance().handleCallRecords(MONITOR_30_DAYS);

    /**
     * Number 1.
     */
    private static final int INT_NUM_1 = 1;

    public WhiteboxCallDrop() {
        super();
    }

    @Override
    protected void init() {
        // Reloads the handler with a 30-day window; the result replaces the handler obtained by
        // the field initializer.
        mCallHandler = CallHandler.getInstance().handleCallRecords(MONITOR_30_DAYS);
    }

    @Override
    Map<String, String[]> getResultConfig() {
        // LinkedHashMap keeps insertion order, so the categories come out as communication link,
        // setting, network; the setting group is deliberately given no items for this scene.
        Map<String, String[]> resultMap = new LinkedHashMap<>(WhiteboxConst.INT_SIZE_8);
        resultMap.put(WhiteboxConst.COMMUNICATION_LINK_STRING, new String[]{WhiteboxConst.XO_STRING,
                WhiteboxConst.RFIC_STRING, WhiteboxConst.ANTENNA_UP_STRING,
                WhiteboxConst.ANTENNA_DOWN_STRING, WhiteboxConst.CABLE_STRING,
                WhiteboxConst.UP_LINK_STRING, WhiteboxConst.PD_STRING,
                WhiteboxConst.PA_STRING, WhiteboxConst.LNA_STRING, WhiteboxConst.DCDC_STRING,
                WhiteboxConst.ASM_STRING, WhiteboxConst.SIM_STRING});
        resultMap.put(WhiteboxConst.SETTING_STRING, new String[]{});
        resultMap.put(WhiteboxConst.NETWORK_STRING, new String[]{WhiteboxConst.REGISTER_STRING,
                WhiteboxConst.SIGNAL_STRING, WhiteboxConst.RATIO_4G_STRING});
        return resultMap;
    }

    @Override
    List getChartData() {
        // Raw call records from the handler; their timestamps are hour-resolution strings in
        // yyyyMMddHH form.
        List<CallRecord> originCallRecordList = mCallHandler.getRecords();
        Map<String, CallRecordByDate> callRecordListMap = new LinkedHashMap<>(WhiteboxConst.INT_SIZE_8);
        for (CallRecord callRecord : originCallRecordList) {
            String callType = callRecord.getCallType();
            // Records whose type is not one of the six listed call types are ignored entirely and
            // count toward neither total.
            if (!WhiteboxConst.ALL_CALL_TYPE.contains(callType)) {
                continue;
            }
            // The hour is dropped to form a yyyy-MM-dd key, so all calls on the same day share one
            // bucket.
            String startDate = DateUtil.formatTime(callRecord.getTimeStamp(), "yyyyMMddHH", "yyyy-MM-dd");
            CallRecordByDate callRecordByDate;
            if (callRecordListMap.containsKey(startDate)) {
                callRecordByDate = callRecordListMap.get(startDate);
            } else {
                callRecordByDate = new CallRecordByDate();
            }
            // The two drop types go to the drop list and the four MO/MT types to the normal list,
            // so a day with 3 normal calls and 1 drop yields fault_cnt 1 and total_cnt 3;
            // total_cnt does not include the drops.
            if (WhiteboxConst.CALL_DROP_TYPE.contains(callType)) {
                callRecordByDate.addCallDrop(callRecord);
            } else {
                callRecordByDate.addCallNormal(callRecord);
            }
            // Putting the bucket back is required for a newly created one and harmless for an
            // existing key.
            callRecordByDate.setDate(startDate);
            callRecordListMap.put(startDate, callRecordByDate);
        }
        // Days come out in the order their first record appeared in the handler's list, since the
        // map keeps insertion order.
        return callRecordListMap.values().stream()
                .map(callRecordByDate -> {
                    // Any day with at least one drop marks the detection as not passing. Days
                    // with only normal calls leave the status unchanged.
                    if (!callRecordByDate.getCallDropList().isEmpty()) {
                        setDetectionStatus(false);
                    }
                    Map<String, Object> map = new LinkedHashMap<>(WhiteboxConst.INT_SIZE_8);
                    map.put(WhiteboxConst.DATE_STRING, callRecordByDate.getDate());
                    map.put(WhiteboxConst.FAULT_COUNT, callRecordByDate.getCallDropList().size());
                    map.put(WhiteboxConst.TOTAL_COUNT, callRecordByDate.getCallNormalList().size());
                    // Days with only normal calls get an empty chart list.
                    map.put(WhiteboxConst.CHART, getDeviceFaultDetail(callRecordByDate.getCallDropList()));
                    return map;
                }).collect(Collectors.toList());
    }

    /**
     * The fault id.
     *
     * @return fault id
     */
    @Override
    String getFaultId() {
        return CALL_DROP_FAULT_ID;
    }

    /**
     * Get the name of call drop case.
     *
     * @return name of scene
     */
    @Override
    String getName() {
        return KEY_CALL_DROP;
    }

    /**
     * Builds a label covering the hour of the given yyyyMMddHH timestamp, start time in full and
     * end time as time of day only. For example, a record at hour 14 yields a label ending " ~
     * 15:00:00".
     */
    private String getOneHourPeriod(String dateString) {
        String date = DateUtil.formatTime(dateString, "yyyyMMddHH", "yyyy-MM-dd HH:mm:ss");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(date);
        stringBuilder.append(WhiteboxConst.TILDE_SYMBOL);
        // Parses back with a pattern that stops at the hour, so the one-hour offset is added to
        // the start of that hour.
        Date future = DateUtil.stringToDate(date, "yyyy-MM-dd HH");
        Date futureAdd = DateUtil.addHour(future, INT_NUM_1);
        String futureDate = DateUtil.dateToString(futureAdd, "yyyy-MM-dd HH:mm:ss");
        // Only the time part of the end is kept, so the label carries one date even when the added
        // hour passes midnight.
        String futureString = DateUtil.formatTime(futureDate, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
        stringBuilder.append(futureString);
        return stringBuilder.toString();
    }

    /**
     * Produces one entry per dropped call, each with its hour label and sub-chart; returns an
     * empty list when the day had no drops.
     */
    private List getDeviceFaultDetail(List<CallRecord> callRecordList) {
        if (callRecordList.isEmpty()) {
            return Collections.emptyList();
        }
        List<Map<String, Object>>  list = callRecordList
                .stream()
                .map(callRecord -> {
                    String timeStamp = callRecord.getTimeStamp();
                    String oneHourPeriod = getOneHourPeriod(timeStamp);
                    Map<String, Object> map = new LinkedHashMap<>(WhiteboxConst.INT_SIZE_8);
                    map.put(WhiteboxConst.TIME, oneHourPeriod);
                    map.put(WhiteboxConst.SUB_CHART, getSubChart(callRecord));
                    return map;
                })
                .collect(Collectors.toList());
        return list;
    }

    /**
     * Runs a fresh CommFaultInference for each dropped call, keyed by the call's day, and fills
     * every item named in getResultConfig's communication link and network groups.
     */
    private Map<String, Object> getSubChart(CallRecord callRecord) {
        String timeStamp = callRecord.getTimeStamp();
        int cardIndex = callRecord.getSimIndex();
        // The hour timestamp is widened to yyyyMMddHHmmss because the PA, LNA, DCDC, ASM and SIM
        // checks take a full timestamp.
        String startTimeStamp = DateUtil.formatTime(timeStamp, "yyyyMMddHH", "yyyyMMddHHmmss");
        String date = DateUtil.formatTime(timeStamp, "yyyyMMddHH", "yyyy-MM-dd");

        // Create a CommFaultInference instance.
        CommFaultInference commFaultInference = new CommFaultInference(date);

        // Boolean checks report abnormality, so each is negated before WhiteboxUtil.mapResult,
        // meaning true passed in stands for a normal component. The register check takes the SIM
        // index straight from the record, the same value held in cardIndex.
        return new WhiteboxSubChart(getResultConfig())
                // Signal
                .addItemResult(WhiteboxConst.SIGNAL_STRING,
                        commFaultInference.getCallDropSignalResult(callRecord))
                // Register
                .addItemResult(WhiteboxConst.REGISTER_STRING,
                        commFaultInference.getRegisterResult(callRecord.getSimIndex()))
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
                        commFaultInference.getPaResult(startTimeStamp, cardIndex))
                // PD
                .addItemResult(WhiteboxConst.PD_STRING,
                        WhiteboxUtil.mapResult(!commFaultInference.isPdAbnormal()))
                // RFIC
                .addItemResult(WhiteboxConst.RFIC_STRING,
                        WhiteboxUtil.mapResult(!commFaultInference.isRficAbnormal()))
                // LNA
                .addItemResult(WhiteboxConst.LNA_STRING,
                        commFaultInference.getLnaResult(startTimeStamp, cardIndex))
                // DCDC
                .addItemResult(WhiteboxConst.DCDC_STRING,
                        commFaultInference.getDcdcResult(startTimeStamp, cardIndex))
                // ASM
                .addItemResult(WhiteboxConst.ASM_STRING,
                        commFaultInference.getAsmResult(startTimeStamp, cardIndex))
                // XO
                .addItemResult(WhiteboxConst.XO_STRING,
                        WhiteboxUtil.mapResult(!commFaultInference.isXoAbnormal()))
                // SIMCARD
                .addItemResult(WhiteboxConst.SIM_STRING,
                        commFaultInference.getSimSynthesisResult(startTimeStamp, cardIndex))
                // 4G_RATIO
                .addItemResult(WhiteboxConst.RATIO_4G_STRING,
                        commFaultInference.get4gRatioResult(cardIndex))
                .makeFinalMap();
    }
}
