/*
 * Turns hiview call events into fault codes for microphone and DMA problems, and keeps per-day
 * counts for a chart. obtainCallFault first groups events by their EVENTFAILCAUSE value in
 * getCallFault. getMicFault and getDmaFault then compare the grouped counts with a threshold based
 * on the number of calls in the last SEARCH_DAY days, taken from ObtainChr. The static
 * sRecentlyDayCall is shared state: getCallFault adds mic and DMA day counts to it,
 * queryRecentlyDayCallNum adds call counts, and callers read it through getRecentlyDayCall.
 * Nothing in this class resets it, so counts accumulate across calls.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hwrepairhelper.ObtainChr;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 麦克风故障码和DMA故障码
 */
public class CallAudioHelper {
    private static final String TAG = "CallAudioHelper";

    /**
     * 时间起始下标 0
     */
    private static final int TIME_BEGIN_INDEX = 0;

    private static final String MIC_ONE_WAY_AUDIO_10101 = "10101";

    private static final String MIC_ONE_WAY_AUDIO_20101 = "20101";

    private static final String MIC_ONE_WAY_AUDIO_30101 = "30101";

    private static final String DMA_CODE_11002 = "11002";

    private static final String DMA_CODE_21002 = "21002";

    private static final String DMA_CODE_31002 = "31002";

    /**
     * Each family has three cause ids, which getMicFault and getDmaFault look up. getCallFault
     * ignores events whose cause is in neither list.
     */
    private static final ArrayList<String> MIC_CAUSE_IDS = new ArrayList<String>(Arrays.asList(MIC_ONE_WAY_AUDIO_10101,
            MIC_ONE_WAY_AUDIO_20101, MIC_ONE_WAY_AUDIO_30101));

    private static final ArrayList<String> DMA_CAUSE_IDS = new ArrayList<String>(Arrays.asList(DMA_CODE_11002,
            DMA_CODE_21002, DMA_CODE_31002));

    /**
     * 列表初始容量
     */
    private static final int CAPACITY_SIZE = 10;

    private static final String EVENT_FAIL_CAUSE = "EVENTFAILCAUSE";

    private static final String HIFI_BSD3_0_HISIPARA = "HIFI_BSD3_0_HISIPARA";

    private static final String HIFI_BSD_DETECT_VQM_SUB_STRU = "HIFI_BSD_DETECT_VQM_SUB_STRU";

    private static final String HIFI_BSD_VQM_3A_DUMP_LOG = "HIFI_BSD_VQM_3A_DUMP_LOG";

    /**
     * 表示为UWI设备的ID
     */
    private static final String UWI_MEDIA_DEVICE_ID = "UWIMEDIADEVICEID";

    /**
     * 超过通话次数的0.3表示有问题，判断异常请查看 {@link #isNoDmaFault(CallFaultBean, CallFaultBean, CallFaultBean)}函数
     */
    private static final float COMPARE_RATE = 0.3F;

    // 手机自身的设备类型
    private static final List<String> PHONE_DEVICES = Arrays.asList("0", "1", "6");

    // 外接设备类型
    private static final List<String> PERIPHERAL_DEVICES = Arrays.asList("2", "3", "4", "5", "7", "8", "9", "10");

    private static final int MIN_CAUSE_COUNT = 3;

    /**
     * 设备首次出现时的次数设置为1
     */
    private static final int DEFAULT_COUNT = 1;

    /**
     *  查询最近7天的事件
     */
    private static final int SEARCH_DAY = 7;

    /**
     * Created once for SEARCH_DAY days and shared by every caller. CallAudioDetection reads it
     * after obtainCallFault has filled its fault counts.
     */
    private static RecentlyDayCall sRecentlyDayCall = new RecentlyDayCall(SEARCH_DAY);

    public static RecentlyDayCall getRecentlyDayCall() {
        return sRecentlyDayCall;
    }
    /**
     * 遍历事件获得麦克风和DMA相关故障码
     * 麦克风主要采用方法 getMicFault(HashMap<String, CallFaultBean> faultMap)
     * DMA 主要采用 getDmaFault(HashMap<String, CallFaultBean> faultMap)
     * @param eventList 通话相关的事件列表
     * @return 故障码列表
     */
    public static List<String> obtainCallFault(List<Event> eventList) {
        List<String> logId = new ArrayList<String>(CAPACITY_SIZE);
        // key 故障原因码
        // value  该故障原因的统计信息
        HashMap<String, CallFaultBean> faultMap = getCallFault(eventList);
        // Mic codes come first in the returned list, then the DMA code. Each family adds only its
        // own codes: up to two for mic and one for DMA.
        logId.addAll(getMicFault(faultMap));
        logId.addAll(getDmaFault(faultMap));
        return logId;
    }


    /**
     * 将DMA故障转化为故障码
     */
    private static List<String> getDmaFault(HashMap<String, CallFaultBean> faultMap) {
        List<String> logIds = new ArrayList<>();
        // A cause absent from the map arrives as null and counts as zero.
        if (!isNoDmaFault(faultMap.get(DMA_CODE_11002), faultMap.get(DMA_CODE_21002), faultMap.get(DMA_CODE_31002))) {
            logIds.add("816003062");
        }
        return logIds;
    }

    /**
     * 只判断无异常的情况
     * 三个故障原因的总次数不超过 min(通话次数 * 0.3, 3) 时视为无异常
     * @param micFaultBean 第一个故障原因的统计
     * @param earFaultBean 第二个故障原因的统计
     * @param dmaFaultBean 第三个故障原因的统计
     * @return true表示无故障存在
     */
    private static boolean isNoDmaFault(CallFaultBean micFaultBean, CallFaultBean earFaultBean,
                                        CallFaultBean dmaFaultBean) {
        int totalCauseCount = 0;
        float beforCompareNum;
        if (micFaultBean != null) {
            totalCauseCount += micFaultBean.getTotalCauseCount();
        }
        if (earFaultBean != null) {
            totalCauseCount += earFaultBean.getTotalCauseCount();
        }
        if (dmaFaultBean != null) {
            totalCauseCount += dmaFaultBean.getTotalCauseCount();
        }
        // The call count is the size of the list ObtainChr returns, and it is queried again on
        // every threshold check.
        List<String> callNumList = ObtainChr.getInstance().obtainRecentlyDayCallNum(SEARCH_DAY);
        int callNum = callNumList.size();
        beforCompareNum = callNum * COMPARE_RATE;
        beforCompareNum = (beforCompareNum < MIN_CAUSE_COUNT) ? beforCompareNum : MIN_CAUSE_COUNT;
        Log.i(TAG, "call num:" + callNum + " total:" + totalCauseCount);
        // For example, 5 calls give a threshold of 1.5, so a total of 1 means no fault and 2 means
        // a fault. With no calls the threshold is 0, and a single cause event is a fault.
        if (totalCauseCount <= beforCompareNum) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将麦克风故障转化为故障码
     * 根据设备号区分手机麦克风故障和外设麦克风故障
     * @param faultMap 麦克风相关信息
     */

    private static List<String> getMicFault(HashMap<String, CallFaultBean> faultMap) {
        List<String> logIds = new ArrayList<>();
        CallFaultBean micFaultBean = faultMap.get(MIC_ONE_WAY_AUDIO_10101);
        CallFaultBean earFaultBean = faultMap.get(MIC_ONE_WAY_AUDIO_20101);
        CallFaultBean dmaFaultBean = faultMap.get(MIC_ONE_WAY_AUDIO_30101);
        // 如果没有问题，则直接返回
        if (isNoDmaFault(micFaultBean, earFaultBean, dmaFaultBean)) {
            return logIds;
        }
        // 将UwiMediaDeviceId存入一个数组中
        List<String> deviceIdList = new ArrayList<String>(CAPACITY_SIZE);
        if (micFaultBean != null) {
            deviceIdList.addAll(micFaultBean.getDeviceIds());
        }
        if (earFaultBean != null) {
            deviceIdList.addAll(earFaultBean.getDeviceIds());
        }
        if (dmaFaultBean != null) {
            deviceIdList.addAll(dmaFaultBean.getDeviceIds());
        }
        // 验证手机麦克风数据是否有误
        if (isHaveMicAudioFault(deviceIdList, PHONE_DEVICES)) {
            logIds.add("816003060");
        }
        // 校验外设麦克风数据是否有误
        if (isHaveMicAudioFault(deviceIdList, PERIPHERAL_DEVICES)) {
            logIds.add("816003061");
        }
        return logIds;
    }

    /**
     *   判断是否存在有问题的麦克风
     * @param deviceIdList 设备号ID列表
     * @param targetDevices 目标设备号列表
     * @return true表示目标设备中有设备出现次数超过阈值
     */
    private static boolean isHaveMicAudioFault(List<String> deviceIdList, List<String> targetDevices) {
        // 收集设备号信息
        HashMap<String, Integer> deviceMap = new HashMap<>(CAPACITY_SIZE);
        // Builds a count of occurrences for each device id string.
        Integer countInt;
        for (String deviceId : deviceIdList) {
            countInt = deviceMap.get(deviceId);
            if (countInt == null) {
                deviceMap.put(deviceId, DEFAULT_COUNT);
            } else {
                deviceMap.put(deviceId, countInt + 1);
            }
        }
        // 判断目标设备是否有误
        float beforCompareNum;
        List<String> callNumList = ObtainChr.getInstance().obtainRecentlyDayCallNum(SEARCH_DAY);
        int callNum = callNumList.size();
        beforCompareNum = callNum * COMPARE_RATE;
        beforCompareNum = (beforCompareNum < MIN_CAUSE_COUNT) ? beforCompareNum : MIN_CAUSE_COUNT;
        // For example, ids 0, 0 and 2 with 4 calls give a threshold of 1.2. Device 0 occurs twice,
        // above 1.2, so PHONE_DEVICES returns true, while device 2 occurs once and does not
        // trigger PERIPHERAL_DEVICES.
        for (String device : targetDevices) {
            countInt = deviceMap.get(device);
            if (countInt != null) {
                    if (countInt > beforCompareNum) {
                        return true;
                    }
                }
            }
        return false;
        }

    /**
     *  获取总体的电话异常
     * @param eventList 通话相关的事件列表
     * @return 故障原因码到统计信息的映射
     */
    private static HashMap<String, CallFaultBean> getCallFault(List<Event> eventList) {
        HashMap<String, CallFaultBean> faultMap = new HashMap<String, CallFaultBean>(CAPACITY_SIZE);

        String eventParam;
        for (Event hirepairEvent : eventList) {
            try {
                JSONObject errorInfo = hirepairEvent.getParamJson().orElse(null);
                if (errorInfo == null) {
                    Log.e(TAG, "json param error");
                    continue;
                }
                String eventFailCaseId = errorInfo.getString(EVENT_FAIL_CAUSE);
                // The cause is counted before the nested parameters are parsed. An event whose
                // inner JSON is malformed still adds to the total, but not to device ids or day
                // counts.
                if (MIC_CAUSE_IDS.contains(eventFailCaseId) || DMA_CAUSE_IDS.contains(eventFailCaseId)) {
                    // 创建保存统计的数据
                    CallFaultBean callFaultBean = faultMap.get(eventFailCaseId);
                    if (callFaultBean == null) {
                        callFaultBean = new CallFaultBean();
                        callFaultBean.setEventCauseId(eventFailCaseId);
                        faultMap.put(callFaultBean.getEventCauseId(), callFaultBean);
                    }
                    callFaultBean.addCauseCount();
                    // 逐层解析嵌套的JSON参数
                    eventParam = errorInfo.getString(HIFI_BSD3_0_HISIPARA);
                    JSONObject jsonHisiOnePara = new JSONObject(eventParam);
                    eventParam = jsonHisiOnePara.getString(HIFI_BSD_DETECT_VQM_SUB_STRU);
                    eventParam = new JSONObject(eventParam).getString(HIFI_BSD_VQM_3A_DUMP_LOG);
                    JSONObject paramJsonWithParse = new JSONObject(eventParam);
                    // 事件发生的日期
                    String timeName = getDateStr(hirepairEvent.getOccurrenceTime(), "yyyy-MM-dd HH:mm:ss");
                    // A mic event adds a device id and a day count only when the dump log carries
                    // UWIMEDIADEVICEID. Without it, the event only counts toward the cause total.
                    if (paramJsonWithParse.has(UWI_MEDIA_DEVICE_ID) && MIC_CAUSE_IDS.contains(eventFailCaseId)) {
                        String deviceId = paramJsonWithParse.getString(UWI_MEDIA_DEVICE_ID);
                        callFaultBean.getDeviceIds().add(deviceId);
                        addDayDataCount(timeName, eventFailCaseId);
                    }
                    // DMA故障只按日期计数
                    if (DMA_CAUSE_IDS.contains(eventFailCaseId)) {
                        addDayDataCount(timeName, eventFailCaseId);
                    }
                }
            } catch (JSONException exception) {
                Log.e(TAG, "JSONObject parse error");
            }
        }
        return faultMap;
    }

    /**
     * 添加次数记数信息
     * @param dateStr 事件日期
     * @param causeId  对应的故障码
     */
    private static void addDayDataCount(String dateStr, String causeId) {
        // The day entry is looked up in both lists, but only the list matching the cause family is
        // incremented. A date that matches no chart entry is dropped.
        DayDataCall dayData = findFaultByDayStr(dateStr, sRecentlyDayCall.getMicCallFaultDayDatas()).orElse(null);
        if (dayData != null && MIC_CAUSE_IDS.contains(causeId)) {
            dayData.addCount();
        }
        dayData = findFaultByDayStr(dateStr, sRecentlyDayCall.getDmaCallfaultDayDatas()).orElse(null);
        if (dayData != null && DMA_CAUSE_IDS.contains(causeId)) {
            dayData.addCount();
        }
    }

    private static Optional<DayDataCall> findFaultByDayStr(String day, List<DayDataCall> micCallFaultDayDatas) {
        int size = micCallFaultDayDatas.size();
        for (int i = 0; i < size; i++) {
            DayDataCall dayData = micCallFaultDayDatas.get(i);
            String date = dayData.getDate();
            // A chart date matches when it begins with the given day string, and the first such
            // entry wins.
            if (date.startsWith(day)) {
                return Optional.of(dayData);
            }
        }
        return Optional.empty();
    }

    /**
     * 统计最近几天每天的通话次数（用于图表显示）
     */
    public static void queryRecentlyDayCallNum() {
        List<String> callNumList = ObtainChr.getInstance().obtainRecentlyDayCallNum(SEARCH_DAY);
        String timeStr;
        for (String callTime : callNumList) {
            // Each entry from ObtainChr is parsed with the yyyyMMddHH pattern and reduced to its
            // day, so it can be matched against the chart days.
            timeStr = getDateStr(callTime, "yyyyMMddHH");
            // 查找该日期在图表中对应的数据
            DayDataCall dayData = findFaultByDayStr(timeStr, sRecentlyDayCall.getCallNumDayDatas()).orElse(null);
            if (dayData != null) {
                dayData.addCount();
            }
        }
    }

    private static String getDateStr(String callTime, String domainTimeStr) {
        // The time is parsed with the given pattern and reformatted as yyyy/MM/dd HH:mm:ss. The
        // first ten characters, yyyy/MM/dd, become the day key, and a shorter result gives an
        // empty string.
        long countMs = DateUtil.dateStrToLong(callTime, domainTimeStr);
        String callTimeStr = DateUtil.getDateString(countMs, "yyyy/MM/dd HH:mm:ss");
        String dateStr = "";
        if (callTimeStr.length() >= 10) {
            dateStr = callTimeStr.substring(TIME_BEGIN_INDEX, 10);
        }
        return dateStr;
    }
}
