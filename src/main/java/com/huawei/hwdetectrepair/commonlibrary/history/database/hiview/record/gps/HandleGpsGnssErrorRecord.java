/*
 * Counts GPS error events whose code is on GpsUtil's error list, summed over every day the GPS
 * event source returns. All the work happens once, in the private constructor. It fetches GPS
 * events through ObtainDataFromHiView, groups them per day with ObtainGps.getGpsErrorCount and
 * tallies them; getErrCnt only reads the result. Because the instance is a lazily built singleton,
 * the context and data source of the first getInstance call decide the count for the life of the
 * process.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.gps;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.HiViewModuleType;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;
import java.util.Map;

/**
 * GpsGnssError处理类，用于解析GPS_ERROR事件
 *
 */
public class HandleGpsGnssErrorRecord {

    private static volatile HandleGpsGnssErrorRecord sHandleGpsGnssErrorRecord = null;
    private Context mContext = null;

    /**
     * Stays 0 if either the event source or the per-day map is unavailable.
     */
    private int mTotalErrCnt = 0;

    private HandleGpsGnssErrorRecord(Context context, int dataSource) {
        this.mContext = context;
        ObtainDataFromHiView obtainDataFromHiView = ObtainDataFromHiView.getInstance(context,
                HiViewModuleType.GPS.ordinal(),
                dataSource);

        if (NullUtil.isNull(obtainDataFromHiView)) {
            return;
        }

        Map<String, List<GpsGnssErrorRecord>> listMap =
                ObtainGps.getGpsErrorCount(mContext, obtainDataFromHiView.getListEvents());
        if (NullUtil.isNull(listMap)) {
            return;
        }

        // 解析异常GPS_ERROR事件
        handleExceptionRecord(listMap);
    }

    /**
     * Double-checked locking on the volatile field builds the instance once; later calls ignore
     * their arguments.
     */
    public static HandleGpsGnssErrorRecord getInstance(Context context, int dataSource) {
        if (sHandleGpsGnssErrorRecord == null) {
            synchronized (HandleGpsGnssErrorRecord.class) {
                if (sHandleGpsGnssErrorRecord == null) {
                    sHandleGpsGnssErrorRecord = new HandleGpsGnssErrorRecord(context, dataSource);
                }
            }
        }
        return sHandleGpsGnssErrorRecord;
    }

    private void handleExceptionRecord(Map<String, List<GpsGnssErrorRecord>> gpsErrorMap) {
        if (NullUtil.isNull(gpsErrorMap)) {
            return;
        }

        for (Map.Entry<String, List<GpsGnssErrorRecord>> perDayError : gpsErrorMap.entrySet()) {
            if (perDayError == null) {
                continue;
            }

            List<GpsGnssErrorRecord> gpsErrList = perDayError.getValue();
            if (NullUtil.isNull(gpsErrList)) {
                continue;
            }

            for (GpsGnssErrorRecord gpsErr : gpsErrList) {
                // Null records and codes outside the list, such as 2, are skipped; a code of 24
                // adds one.
                if (!NullUtil.isNull(gpsErr) && GpsUtil.isGpsErrCode(gpsErr.getErrCode())) {
                    mTotalErrCnt++;
                }
            }
        }
    }

    public int getErrCnt() {
        return mTotalErrCnt;
    }
}
