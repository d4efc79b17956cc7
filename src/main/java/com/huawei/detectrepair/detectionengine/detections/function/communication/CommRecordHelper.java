package com.huawei.detectrepair.detectionengine.detections.function.communication;

import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * Helper for checking communication call records
 */
public class CommRecordHelper {
    /**
     * 2G network's rat
     */
    public static final String GSM = "GSM_VOICE||GSM_GPRS||GSM_EDGE";
    /**
     * 3G network's rat
     */
    public static final String WCDMA = "UMTS||UMTS_HSPA||TD_SCDMA";
    /**
     * CDMA network's rat
     */
    public static final String CDMA = "CDMA_1x";
    /**
     * LTE network's rat
     */
    public static final String LTE = "LTE";
    private static final String CALL_TYPE_CS_MO_FAIL = "CS_MO_FAIL";
    private static final String CALL_TYPE_CS_MT_FAIL = "CS_MT_FAIL";
    private static final String CALL_TYPE_CS_CALLDROP = "CS_CALLDROP";

    private CommRecordHelper() {

    }

    /**
     * Check RowValue's network rat is conform to parameter networkRat
     *
     * @param networkRat 2G:GSM 3G:WCDMA CDMA:CDMA LTE:LTE NR:NR or combine of them
     * @param rv RowValue
     * @return is conform return true else false
     */
    public static boolean isCallNetWorkRatConform(String networkRat, ChrCallCheck.RowValue rv) {
        // Null or missing values never conform.
        if (NullUtil.isNull(networkRat) || NullUtil.isNull(rv) || NullUtil.isNull(rv.getNetworkRat())) {
            return false;
        }
        // Matching is by substring, so a combined rat such as the GSM constant accepts any of its
        // parts, e.g. "GSM_EDGE".
        return networkRat.contains(rv.getNetworkRat());
    }

    /**
     * Check RowValue's call type are CS type
     *
     * @param rv RowValue
     * @return is CS fail return true else false
     */
    public static boolean isCallCsFail(ChrCallCheck.RowValue rv) {
        if (NullUtil.isNull(rv) || NullUtil.isNull(rv.getCallType())) {
            return false;
        }
        String callType = rv.getCallType();
        // Only the three CS failure types count, and every other call type gives false.
        return (CALL_TYPE_CS_MO_FAIL.equals(callType) || CALL_TYPE_CS_MT_FAIL.equals(callType)
            || CALL_TYPE_CS_CALLDROP.equals(callType));
    }
}
