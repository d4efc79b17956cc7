/*
 * Holds static helpers for combined diagnosis. One computes a start timestamp in seconds, a given
 * number of days before the latest logged event. One pairs a phone Bluetooth failure record with
 * the nearest earphone record within 30 minutes after shifting by a clock offset. Others build
 * day-bound time strings. getRelatedEarphoneRecord adds each chosen record to a list the caller
 * owns, so repeated calls that pass the same list never pair one earphone record twice.
 */
package com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis;

import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.entity.BtFailInfoEntity;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 本类用于放置组合诊断用到的静态工具方法
 */
public class CombinedDiagnosisUtil {
    private static final String TAG = "CombinedDiagnosisUtil";

    private static final long TIME_STAMP_ZERO_LONG = 0L;
    private static final int TIME_INTERVAL = 30;

    /**
     * 获取开始时间的时间戳,精度为秒
     *
     * @param logDb         DbUtil
     * @param timeSqlString sql string
     * @param date          date
     * @param day           Number of days
     * @param pattern       pattern
     * @return start stamp
     */
    public static long getStartTimeStampWithSecond(DbUtil logDb, String timeSqlString, String date,
            int day, String pattern) {
        long startTimeStamp = TIME_STAMP_ZERO_LONG;
        if (logDb == null) {
            Log.e(TAG, "db is null");
            return TIME_STAMP_ZERO_LONG;
        }
        // Re-expresses the yyyy-MM-dd day in yyyyMMddHHmmss form. Dividing its parsed value by
        // 1000 then gives the seconds bound that the query expects.
        String sTimeDate = DateUtil.dateStrToPattern(date, "yyyy-MM-dd", "yyyyMMddHHmmss");
        String lastTime = logDb.getString(timeSqlString,
                new String[]{String.valueOf(DateUtil.dateStr2Lng(sTimeDate, "yyyyMMddHHmmss") / 1000L)});
        // No event at or before that bound makes the start 0, which the caller treats as no lower
        // limit.
        if (NullUtil.isNull(lastTime)) {
            return TIME_STAMP_ZERO_LONG;
        }
        String timeBeforeSevenDays = null;
        try {
            // lastTime is in seconds and is multiplied by 1000 before formatting. For example,
            // 1700000000 becomes 1700000000000 ms. pattern must be yyyyMMddHHmmss, because the
            // result is parsed with that format below.
            timeBeforeSevenDays = DateUtil.getDateBefore(day,
                    DateUtil.dateLongToStr(Long.parseLong(lastTime) * 1000L, "yyyyMMddHHmmss"), pattern);
        } catch (NumberFormatException e) {
            Log.e(TAG, "getStartTimeStampWithSecond long parse exception");
        }
        if (!NullUtil.isNull(timeBeforeSevenDays)) {
            startTimeStamp = DateUtil.dateStr2Lng(timeBeforeSevenDays, "yyyyMMddHHmmss") / 1000L;
        }
        return startTimeStamp;
    }

    /**
     * 查找与耳机配对的事件
     *
     * @param recordEntity recordEntity
     * @param records      records
     * @param offset       offset
     * @param timeUsed     Timing at the early stage
     * @return correspondingRecord record
     */
    public static BtFailInfoEntity getRelatedEarphoneRecord(BtFailInfoEntity recordEntity,
            List<BtFailInfoEntity> records, long offset, List<BtFailInfoEntity> timeUsed) {
        // Keeps earphone records whose disconnect time, minus offset, is within 30 minutes of the
        // phone record's, and drops any already in timeUsed. The rest are sorted by absolute
        // distance in milliseconds, which is measured without the offset, so the first entry is
        // the closest.
        List<Map.Entry<BtFailInfoEntity, Long>> combinedRecord = records.stream()
                // 筛选时间间隔内的耳机日志
                .filter(
                        record -> isTimeInterval(recordEntity.getAclDisconnectTime(),
                                record.getAclDisconnectTime(), offset, TIME_INTERVAL))
                // 过滤掉已经使用过的耳机日志
                .filter(record -> !isNeverUsedEarphoneRecord(timeUsed, record))

                // 提取组合记录与耳机时差
                .map(record -> new AbstractMap.SimpleEntry<>(record, Math.abs(
                        DateUtil.dateStrToLong(record.getAclDisconnectTime(), "yyyy-MM-dd HH:mm:ss")
                                - DateUtil.dateStrToLong(recordEntity.getAclDisconnectTime(),
                                "yyyy-MM-dd HH:mm:ss"))))
                // 排序
                .sorted(Map.Entry.comparingByValue()).collect(Collectors.toList());

        // The chosen record goes into the caller's list, so the order of calls decides which phone
        // record gets a shared candidate.
        if (!combinedRecord.isEmpty()) {
            // 如果结果不为空，存入被使用的记录
            timeUsed.add(combinedRecord.get(0).getKey());
        }
        Log.i(TAG, "getRelatedEarphoneRecord usedRecord size is: " + timeUsed.size());
        // No match returns a new empty entity rather than null.
        return combinedRecord.isEmpty() ? new BtFailInfoEntity() : combinedRecord.get(0).getKey();
    }

    /**
     * Subtracts offset from time2 before comparing. For example, with interval 30 the limit is
     * 1800000 ms; time1 10:00:00, time2 10:40:00 and offset 600000 give an adjusted 10:30:00, a
     * gap of exactly 1800000, so the result is true.
     */
    private static boolean isTimeInterval(String time1, String time2, long offset, int interval) {
        Log.i(TAG, "isTimeInterval Time1 is: " + time1);
        Log.i(TAG, "isTimeInterval Time2 is: " + time2);
        Log.i(TAG, "isTimeInterval offset is: " + offset);
        // 将耳机日志时间转换为时间戳,单位为毫秒
        long timestamp1 = DateUtil.dateStrToLong(time1, "yyyy-MM-dd HH:mm:ss");
        long timestamp2 = DateUtil.dateStrToLong(time2, "yyyy-MM-dd HH:mm:ss") - offset;
        // 时间差为interval分钟, 直接乘以它的毫秒数值
        long timeDifferenceInMillis = (long) (interval * 60000f);
        return Math.abs(timestamp1 - timestamp2) <= timeDifferenceInMillis || Math.abs(
                timestamp2 - timestamp1) <= timeDifferenceInMillis;
    }

    /**
     * Returns true when the used list holds a record with the same vid, disconnect time, event id,
     * info2 and info3. Objects.equals lets a null vid or time match another null.
     */
    private static boolean isNeverUsedEarphoneRecord(List<BtFailInfoEntity> usedEarphoneRecord,
            BtFailInfoEntity earphoneRecord) {
        // 判断耳机记录是否存在于已使用的耳机记录中
        return usedEarphoneRecord.stream().anyMatch(usedRecord -> {
            boolean isIdenticalVid = Objects.equals(usedRecord.getEarphoneVid(), earphoneRecord.getEarphoneVid());
            boolean isIdenticalTime = Objects.equals(
                    usedRecord.getAclDisconnectTime(), earphoneRecord.getAclDisconnectTime());
            boolean isIdenticalEvent =
                    usedRecord.getEventId() == earphoneRecord.getEventId() && usedRecord.getInfo2() == earphoneRecord.getInfo2()
                            && usedRecord.getInfo3() == earphoneRecord.getInfo3();
            Log.i(TAG, " isIdenticalTime is: " + isIdenticalTime + " isIdenticalEvent is: "
                    + isIdenticalEvent);
            // 如果存在完全相同的耳机记录则返回true
            return isIdenticalEvent && isIdenticalTime && isIdenticalVid;
        });
    }

    /**
     * 获取新的开始时间
     * 格式为yyyy-MM-dd HH:mm:ss
     *
     * @param date date
     * @return string
     */
    public static String getStartTime(String date) {
        // The start is the given day re-expressed in yyyy-MM-dd HH:mm:ss form.
        return DateUtil.dateStrToPattern(date, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取新的结束时间
     * 格式为yyyy-MM-dd HH:mm:ss
     *
     * @param date date
     * @return string
     */
    public static String getEndTime(String date) {
        String today = DateUtil.dateStrToPattern(date, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss");
        // For today the end is the current time. For any other day it is the next day's start, so
        // a past day covers the whole day.
        if (DateUtil.isToday(today)) {
            return DateUtil.getNewCurrentDateString("yyyy-MM-dd HH:mm:ss");
        } else {
            String tomorrow =
                    DateUtil.getDayOffsetWithDate(date, 1, "yyyy-MM-dd");
            return DateUtil.dateStrToPattern(tomorrow, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss");
        }
    }
}
