package com.huawei.detectrepair.detectionengine.detections.function.communication.utils;

import com.huawei.detectrepair.detectionengine.detections.function.communication.WhiteboxConst;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Iterator;
import java.util.List;

/**
 * WhiteboxUtil
 *
 */
public class WhiteboxUtil {
    private static final int REVERSE = -1;

    /**
     * sim date
     *
     * @param simDate1 simDate1
     * @param simDate2 simDate2
     * @return select
     */
    public static String whichDate(String simDate1, String simDate2) {
        // Both inputs are yyyyMMddHHmmss timestamps, and the result is a yyyy-MM-dd day string.
        // Equal days return that day directly.
        final String format1 = "yyyyMMddHHmmss";
        final String format2 = "yyyy-MM-dd";
        final String sim1 = DateUtil.formatTime(simDate1, format1, format2);
        final String sim2 = DateUtil.formatTime(simDate2, format1, format2);
        if (!NullUtil.isNull(sim1) && sim1.equals(sim2)) {
            return sim2;
        } else {
            // When the days differ, both timestamps are measured against midnight of simDate2's
            // day. For example, simDate1 2 hours before it and simDate2 1 hour after gives 2h >
            // 1h, so sim1's day is returned. A tie returns sim2.
            long date2 = DateUtil.dateStrToLong(sim2, format2);
            long diff1 = date2 - DateUtil.dateStrToLong(simDate1, format1);
            long diff2 = DateUtil.dateStrToLong(simDate2, format1) - date2;
            return diff1 > diff2 ? sim1 : sim2;
        }
    }

    /**
     * get recent date
     *
     * @param dateStr current date
     * @param days days
     * @param oldFormat oldFormat
     * @param newFormat newFormat
     * @return the date the given number of days earlier, in newFormat
     */
    public static String getDaysAgo(String dateStr, int days, String oldFormat, String newFormat) {
        // Negating the offset moves backward: days 7 becomes an offset of -7. A negative days
        // moves the date forward instead.
        final String dayOffset = DateUtil.getDayOffsetWithDate(dateStr, REVERSE * days, oldFormat);
        return DateUtil.dateStrToPattern(dayOffset, oldFormat, newFormat);
    }

    /**
     * map state to result
     *
     * @param state state
     * @return result
     */
    public static WhiteboxConst.Result mapResult(boolean state) {
        return state ? WhiteboxConst.Result.PASS : WhiteboxConst.Result.FAIL;
    }

    /**
     * check all result need to passed
     *
     * @param list  results
     * @return results
     */
    public static WhiteboxConst.Result andResults(List<WhiteboxConst.Result> list) {
        boolean allNotSupport;
        boolean allPass;

        // An empty list leaves this true, so the result is NOT_SUPPORT.
        allNotSupport = true;
        for (WhiteboxConst.Result result : list) {
            if (result != WhiteboxConst.Result.NOT_SUPPORT) {
                allNotSupport = false;
            }
        }
        if (allNotSupport) {
            return WhiteboxConst.Result.NOT_SUPPORT;
        }
        allPass = true;
        // NOT_SUPPORT entries are skipped, and any other non-PASS entry, null included, turns the
        // result into FAIL. For example, [PASS, NOT_SUPPORT] gives PASS and [PASS, FAIL] gives
        // FAIL.
        for (WhiteboxConst.Result result : list) {
            // if someone is not support
            if (result == WhiteboxConst.Result.NOT_SUPPORT) {
                continue;
            }
            // need all is pass
            if (allPass && result == WhiteboxConst.Result.PASS) {
                continue;
            }
            allPass = false;
        }
        return mapResult(allPass);
    }
}
