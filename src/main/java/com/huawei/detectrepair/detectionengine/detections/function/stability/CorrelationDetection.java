package com.huawei.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.stability.model.CommonAlgorithm;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.TestInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Correlation detection
 * 关联测试
 */
public class CorrelationDetection {
    /**
     * Log tag
     */
    protected static final String TAG = "CorrelationDetection";

    /*
     * string ,
     */
    private static final String COMMA_STR = ",";

    /*
     * default size
     * 默认数组长度
     */
    private static final int DEFAULT_LIST_SIZE = 10;

    private Context mContext;

    private Map<Integer, TestInfo> mInfoMap;

    /**
     * Caches fault times per correlation ID for the life of this instance and is never cleared, so
     * each ID is queried at most once. IDs with no faults are cached as empty lists.
     */
    private Map<String, List<Long>> mCorrelationMap = new HashMap<>(DEFAULT_LIST_SIZE);

    private String mEventId;

    public CorrelationDetection(Context context) {
        this.mContext = context;
    }

    /**
     * if the map is not empty, it will initialize the CorrelationDetection.
     * 如果初始化，如果map不为空
     *
     * @param mapTestInfo the TestInfo map 三方硬件检测信息map
     */
    public void initCorrelationDetection(Map<Integer, TestInfo> mapTestInfo) {
        // A null or empty map leaves any earlier map in place. If none was ever set, every lookup
        // yields an empty list.
        if (mapTestInfo == null || mapTestInfo.isEmpty()) {
            Log.e(TAG, "correlation ID map is empty");
            return;
        }
        this.mInfoMap = mapTestInfo;
    }

    /**
     * Get EventId.
     * 获取event ID。
     *
     * @return EventId
     */
    public String getEventId() {
        return mEventId;
    }

    /**
     * set mEventId
     * 设置mEventId
     *
     * @param eventId the index event id 索引事件ID
     */
    public void setEventId(String eventId) {
        this.mEventId = eventId;
    }

    /**
     * Correlation detection.
     * 运行关联检测
     *
     * @param faultRecord the fault record 当前故障检测ID的故障信息
     */
    public void runCorrelationDetection(FaultRecord faultRecord) {
        if (faultRecord == null) {
            Log.e(TAG, "faultRecord isn't existence");
            return;
        }
        /**
         * time list
         * 故障发生时间维度list
         */
        List<Long> faultTimesList = new ArrayList<>(DEFAULT_LIST_SIZE);
        String correlationModuleID = faultRecord.getCorrelationModule();
        if (TextUtils.isEmpty(correlationModuleID)) {
            Log.i(TAG, "correlation module is null or empty");
            return;
        }
        // IDs are not trimmed: "3, 4" yields " 4", which fails to parse and contributes no times.
        String[] correlationArr = correlationModuleID.split(COMMA_STR);
        /**
         * for each correlation ids
         * 遍历该模块的每个关联测试ID
         */
        int length = correlationArr.length;
        for (int index = 0; index < length; index++) {
            if (mCorrelationMap.containsKey(correlationArr[index])) {
                faultTimesList.addAll(mCorrelationMap.get(correlationArr[index]));
            } else {
                List<Long> timeList = getCorrelationIdTimeList(correlationArr[index]);
                if (timeList == null) {
                    continue;
                }
                mCorrelationMap.put(correlationArr[index], timeList);
                faultTimesList.addAll(timeList);
            }
        }
        boolean isHardwareError = false;
        if (faultTimesList.size() > 0) {
            // Descending order puts the largest time value first. delimitAttribute reads the first
            // element as the latest fault and relies on this order to end its scan.
            Collections.sort(faultTimesList);
            Collections.reverse(faultTimesList);
            // This call must stay inside the size check, because delimitAttribute calls next()
            // without hasNext() and would throw on an empty list.
            isHardwareError = delimitAttribute(faultTimesList);
        }
        if (isHardwareError) {
            // This throws if the record's attribute is null. A record already marked "-1" is
            // escalated to fault type 5; otherwise it is only marked "-1".
            if (faultRecord.getAttribute().equals("-1")) {
                faultRecord.setFaultType(5);
            } else {
                faultRecord.setAttribute("-1");
            }
            Log.i(TAG, "hardware fault");
        } else {
            /*
             * not judged as a hardware fault: attribute "0" is marked as software fault
             * 未判定为硬件故障时，属性为"0"则标记为软件故障
             */
            if (faultRecord.getAttribute().equals("0")) {
                // Any attribute other than "0" is left unchanged.
                faultRecord.setAttribute("1");
                Log.i(TAG, "software fault");
            }
        }
    }

    /**
     * get all faultTimes By CorrelationId.
     * 根据关联测试ID请求所有的故障时间维度
     *
     * @param correlationId a correlation id 设备模块对应ID
     * @return the time list 返回时间维度list
     */
    private List<Long> getCorrelationIdTimeList(String correlationId) {
        List<Long> faultTimesList = new ArrayList<>(DEFAULT_LIST_SIZE);
        FaultTimesList faultTimes = new FaultTimesList(mContext);
        // mInfoMap stays null until initCorrelationDetection receives a non-empty map.
        List<Integer> correlationList = (mInfoMap != null) ? obtainCorrelationEventList(mInfoMap, correlationId) : null;
        if (correlationList == null) {
            Log.e(TAG, "correlationList is null");
            return Collections.emptyList();
        }
        int length = correlationList.size();
        /**
         * for each time list
         * 获得此模块的所有时间维度信息
         */
        for (int index = 0; index < length; index++) {
            /*
             * get the event ID
             * 获取EventID
             */
            List<Long> timeList = faultTimes.getFaultTimesList(correlationList.get(index), null);
            if (timeList != null && !timeList.isEmpty()) {
                faultTimesList.addAll(timeList);
            }
        }
        return faultTimesList;
    }

    /**
     * obtain correlation event list from testInfo map
     * 根据三方信息Map、关联测试ID获取关联检测的所有目标测试ID
     *
     * @param mapTestInfo   三方硬件检测信息map.
     * @param correlationId 要查找的关联测试ID.
     * @return the correlation event list 返回所有目标测试ID
     */
    private List<Integer> obtainCorrelationEventList(Map<Integer, TestInfo> mapTestInfo, String correlationId) {
        TestInfo info = null;
        // A non-numeric ID is logged and treated as having no correlated events.
        try {
            // 通过关联测试ID获取detectid list
            info = mapTestInfo.get(Integer.parseInt(correlationId));
        } catch (NumberFormatException error) {
            Log.e(TAG, "NumberFormatException");
        }
        if (info == null) {
            return Collections.emptyList(); // 未找到此测试项目的关联列表
        } else {
            // 找到此检测项目的关联列表
            return info.getEventIdList();
        }
    }

    /**
     * delimit attribute
     * 定性
     *
     * @param originalTimesList the original time list 传进原始时间维度list
     * @return hasError the has error 返回是否存在硬件异常
     */
    private boolean delimitAttribute(List<Long> originalTimesList) {
        // A hardware error needs three things: the latest fault under 14 days old, a fault between
        // 14 and 30 days old, and deduceTime counting at least 5 from that fault. The list must be
        // non-empty and sorted descending.
        CommonAlgorithm algorithm = new CommonAlgorithm();
        /*
         * Get iterator
         * 这里使用迭代器进行数据查询
         */
        ListIterator<Long> listIterator = originalTimesList.listIterator();
        // The first check below consumes the first element, so the loop starts at the second. If
        // the latest fault is 14 days old or more, the result is false whatever follows.
        boolean hasFront = false;
        boolean hasBehind = false;
        boolean hasError = false;
        /*
         * 近期14天内有关联测试项目检测到故障
         */
        if (algorithm.getCurrentDayDiff(listIterator.next()) < 14) {
            hasFront = true;
        }
        // 14-30天之间有关联测试项目检测到故障
        while (listIterator.hasNext()) {
            long faultTime = listIterator.next();
            if (algorithm.getCurrentDayDiff(faultTime) >= 14
                    && algorithm.getCurrentDayDiff(faultTime) < 30) {
                hasBehind = true;
                break;
            } else if (algorithm.getCurrentDayDiff(faultTime) >= 30) {
                // The scan stops at the first fault 30 or more days old, leaving hasBehind false.
                break;
            } else {
                // 14天内的故障，继续查找
                Log.i(TAG, "nothing to do !");
            }
        }
        if (hasFront && hasBehind) {
            // previous() moves the cursor back before the fault found in the window, so deduceTime
            // starts with that fault rather than the one after it.
            listIterator.previous();
            /*
             * 关联测试项目出现至少5次
             */
            if (algorithm.deduceTime(listIterator) >= 5) {
                hasError = true;
            }
        }
        return hasError;
    }
}
