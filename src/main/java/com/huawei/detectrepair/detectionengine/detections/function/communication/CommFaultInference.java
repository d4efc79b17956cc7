/*
 * Infers radio and communication faults from recorded diagnostics: CHR error, call, BSD and
 * protocol-time records loaded through handler singletons, plus event lists read from
 * WhiteboxCache or through HardWareUtil queries. The constructor loads every record set for one
 * two-day window. That window ends at the given problem date, or, when the date is null, it is the
 * window the handlers and DateUtil compute without one. init then derives shared counters, per-RAT
 * PD error sums and VoLTE failure rates once. Public checks combine those precomputed fields with
 * fresh event queries, parse each event's JSON parameters and compare counts and ratios against
 * the fixed thresholds below. Each check reports either a WhiteboxConst.Result built with
 * WhiteboxUtil.mapResult or andResults, or a plain boolean.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.telephony.HwTelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.ims.HwImsManager;
import com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase.DataDetectCase;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DbUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.WhiteboxUtil;
import com.huawei.detectrepair.detectionengine.task.CommunicationCableDetectionTask;
import com.huawei.detectrepair.detectionengine.utils.HardWareUtil;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * communication fault inference.
 */
public class CommFaultInference {
    private static final String TAG = "CommFaultInference";

    /**
     * Fractions of on-time below which the NR or LTE network share counts as low; the overseas
     * value replaces NETWORK_LOW whenever DetectUtil.isOverSeaUser returns true.
     */
    private static final float NETWORK_LOW = 0.3f;
    private static final float NETWORK_LOW_OVERSEA = 0.1f;
    private static final int PROTOCOL_STATISTICAL_INFORMATION_EVENT = 904200019;
    private static final String PROTOCOL_STATISTICAL_HISIPARA = "PROTOCOL_STATISTICAL_HISIPARA";
    private static final String LPHY_AGENT_CSU_XO_FFO_INFO = "LPHY_AGENT_CSU_XO_FFO_INFO";
    private static final String KEY_ABNORMAL_CNT = "REALABNORMALCNT";

    /**
     * Lost-packet ratio limits for RTCP and last-ten-second losses; a ratio must strictly exceed
     * 0.1, so 1 lost out of 10 is not enough but 2 out of 10 is.
     */
    private static final float ALL_LOST_RATIO = 0.1f;
    private static final float LAST_LOST_RATIO = 0.1f;
    private static final int SPEED_LIMIT_VALUE = 100;

    private static final String TX_MAX_NO_PKT_TIME = "TXMAXNOPKTTIME";
    private static final String TX_LOST_COUNT = "TXLOSTCNT";
    private static final String TX_LOW_COUNT = "TXLOWCNT";
    private static final String TX_ABNORMAL_TIME = "TXABNORMALTIME";
    private static final float TX_ABNORMAL_RATIO = 0.5f;
    private static final String TX_LAGE_DEAY_COUNT = "TXLAGEDEAYCNT";
    private static final String TX_LAST_10S_COUNT = "TXLAST10SCONT";
    private static final String TX_LAST_10S_LOST_COUNT = "TXLAST10SLOSTCONT";
    private static final String TXRTCPLOSTNUM = "TXRTCPLOSTNUM";
    private static final String TXCNT = "TXCNT";
    private static final String TXLASTRTCPTIME = "TXLASTRTCPTIME";
    /**
     * PDCP and RTP counters are compared with strictly greater, so a value equal to one of these
     * limits never flags an event on its own.
     */
    private static final int TX_LOW_COUNT_VALUE = 10;
    private static final int TX_MAX_NO_PACKAGE_TIME_VALUE = 5;
    private static final int TX_LAGE_DEAY_COUNT_VALUE = 5;
    private static final int TX_LOST_COUNT_VALUE = 5;
    private static final int TX_RTCP_LOST_NUMBER = 500;
    private static final int TX_LAST_RTCP_TIME = 8;

    private static final int VOICE_DETECT_EVENT = 904200004;
    private static final String CALL_DURATION = "CALLDURA";
    private static final String PDCP_MTK_PARAMS = "PDCP_MTKPARAMS";
    private static final String RTP_MTK_PARAMS = "RTP_MTKPARAMS";

    private static final float THRESHOLD_VOLTE_CALL_FAIL = 0.3f;
    private static final int PDERRCNT_200 = 200;
    private static final int RATMODE_GSM = 0;
    private static final int RATMODE_WCDMA = 1;
    private static final int RATMODE_CDMA = 2;
    private static final int RATMODE_LTE = 3;
    private static final int RAT_MODE_NR = 4;

    private static final int MONITOR_1_DAY = 1;
    private static final int MONITOR_2_DAYS = 2;
    /**
     * Two days in seconds, 2 × 24 × 60 × 60 = 172800, subtracted from a date's end timestamp to
     * get the start of its window.
     */
    private static final int SECOND_CONVERSE_2_DAYS = 2 * 24 * 60 * 60;
    /**
     * Operator codes for which getCallVoLteStatus evaluates VoLTE at all; any other code, or an
     * overseas user, gives NOT_SUPPORT.
     */
    private static final List<String> OPERATOR_MCC_MNC = Arrays.asList("46000",
        "46002", "46007", "46008", "46001", "46006", "46009", "46003", "46005", "46011");
    private static final String PD_ERR_CNT = "PDERRCNT";
    private static final String RAT_MODE = "RATMODE";
    private static final int THRESHOLD_PD_ABNORMAL_VALUE = 100;
    private static final String KEY_LPHYSUB_EVENTID_PD_POW_ABNORMAL = "LPHYSUBEVENTID_PD_POW_ABNORMAL";
    /**
     * An event counts toward PD failure when its abnormal count exceeds 100; antenna 1 then needs
     * at least 3 such events and antenna 2 at least 4.
     */
    private static final int THRESHOLD_PD_ABNORMAL_EVENT_COUNT = 4;
    private static final int THRESHOLD_PD_ABNORMAL_EVENT_COUNT_RECENT = 3;

    private static final int ERR_SLOW_PACKET_LOSS = 164942;
    private static final int ERR_SLOW_CACHE_LONG = 164943;
    /**
     * PS-slow tallies that count as LTE packet-loss evidence: 8 packet-loss errors or 2 cache-long
     * errors, each compared with greater-or-equal.
     */
    private static final int THRESHOLD_PS_SLOW_PACKET_LOSS = 8;
    private static final int THRESHOLD_PS_SLOW_CACHE_LONG = 2;
    private static final int PS_SLOW_EVENT = 904200065;
    private static final int INITIAL_MAP_LENGTH = 8;
    private static final double EMUI_VERSION_10_1 = 10.1;
    private static final float RATIO_2G_FAIL_VALUE = 0.6f;
    private static final float RATIO_4G_FAIL_VALUE = 0.5f;

    // servicestate
    private static final String NR = "NR";
    private static final String NR_NSA_NONE_ENDC = "NRNSA_NONE_ENDC";
    private static final String LTE = "LTE";
    private static final String UMTS = "UMTS";
    private static final String HSDPA = "HSDPA";
    private static final String UMTS_HSPA = "UMTS_HSPA";
    private static final String GSM_EDGE = "GSM_EDGE";
    private static final String GSM_VOICE = "GSM_VOICE";
    /**
     * Signal floors per access technology, each compared with greater-or-equal; GSM quality is the
     * exception and is satisfied when it is at most 4.
     */
    private static final int NR_STRENGTH = -110;
    private static final int LTE_STRENGTH = -105;
    private static final int LTE_QUALITY = -3;
    private static final int WCDMA_STRENGTH = -95;
    private static final int WCDMA_QUALITY = -14;
    private static final int GSM_STRENGTH = -90;
    private static final int GSM_QUALITY = 4;
    private static final String MTK_RF_MIPI_DEVICE_INFO = "MTK_RF_MIPI_DEVICE_INFO";
    private static final String QC_RF_MIPI_DEVICE_INFO = "QC_RF_MIPI_DEVICE_INFO";
    // low noise amplifier
    private static final int LNA_FACTOR = 0xC0;
    // dcdc:direct current direct current
    private static final int DCDC_FACTOR = 0x30;
    // asm:antenna switch module
    private static final int ASM_FACTOR = 0x1F00;
    private static final String DEVICE_ERROR_CODE = "DEVICEERRCODE";
    /**
     * Error codes counted by getArrearsResult: the first list only for LTE records, the second
     * only for records on any other data RAT.
     */
    private static final List<Integer> NET_REJECT_ERR_CODES = Arrays.asList(14, 15, 19, 111);
    private static final List<Integer> NET_REJECT_OOS_ERR_CODES = Arrays.asList(2, 3, 6, 7, 8);
    private static final int LTE_NETWORK_ERROR_COUNT = 4;
    private static final int OTHER_NETWORK_ERROR_COUNT = 1;
    private static final String EASYRF_PD_ABNORMAL = "EASYRF_PD_ABNORMAL";
    private static final int NUM_INT_2 = 2;
    private static final int EVENT_RF_ABNORMAL = 904200022;
    private static final String PLL_UNLOCK_CNT = "PLLUNLOCKCNT";
    private static final String EASYRF_RFIC_ABNORMAL = "EASYRF_RFIC_ABNORMAL";
    private static final String CURRENT_TEMPERATURE = "CURRTEMP";

    private static final int CURRENT_TEMP_WARN = 100;
    private static final int NUM_INT_10 = 10;
    private static final String EASYRF_PA_TEMP_ABNORMAL = "EASYRF_PA_TEMP_ABNORMAL";

    private static final int ERR_VOLTE_BSD_FAIL = 741376;

    private static final String SPEED_LIMIT = "SPEEDLIMIT";
    private static final int INVALID_VALUE = -1;
    private static final float INVALID_VALUE_FLOAT = -1.0f;
    private static final float FLOAT_ERROR = -1.0f;
    private static final String LPHY_PAXO_TEMP_ABNORMAL = "LPHY_PAXO_TEMP_ABNORMAL";
    private static final String PA_ABNORMAL_COUNT = "PAABNORMALCNT";
    private static final int EVENT_LPHY_PAXO_TEMP_ABNORMAL = 904200108;
    private static final String SIM_INDEX = "CARDINDEX";
    private static final String CALL_IMS_MO_CALL = "IMS_MO_CALL";
    private static final String CALL_IMS_MO_FAIL = "IMS_MO_FAIL";
    private static final String CALL_IMS_MT_CALL = "IMS_MT_CALL";
    private static final String CALL_IMS_MT_FAIL = "IMS_MT_FAIL";

    private static final String ULXOPPMCNT = "ULXOPPMCNT";
    private static final String UWPPM_ABNORMAL_CNT = "UWPPMABNORMALCNT";
    private static final String LPHY_ANT_INVALID_INFO = "LPHY_ANT_INVALID_INFO";
    private static final String USANT1_ABNORMAL_NUM = "USANT1ABNORMALNUM";
    private static final String USANT2_ABNORMAL_NUM = "USANT2ABNORMALNUM";
    private static final int ANTENNA_IDX_1 = 1;
    private static final int ANTENNA_IDX_2 = 2;
    private static final String XO_ABNORMAL_CNT = "XOABNORMALCNT";
    private static final String GSM_XO_PPM_ABNORMAL_EVENT = "GSM_XO_PPM_ABNORMAL_EVENT";
    private static final long ABNORMAL_OOS_TIME = 3600L;
    private static final String EVENT_PS_SLOW = "PS_SLOW";
    private static final String EVENT_BSD_INTERRUPTED = "BSD_INTERRUPTED";
    private static final String EVENT_BSD_NOSOUND = "BSD_NOSOUND";
    /**
     * Disconnect causes that make an IMS failure record count as a real failure in
     * calVolteFailRate; failure records with other causes still count toward the total.
     */
    private final static List<Integer> CAUSE_CALL_IMS_MO_FAIL = Arrays.asList(19460,
        18933, 135170, 18913, 18836, 19036,
        18916, 18832, 19038, 19472);
    private final static List<Integer> CAUSE_CALL_IMS_MT_FAIL = Arrays.asList(19470,
        208920, 19038, 208896, 208915, 18913,
        213093, 18836, 18842, 18852, 19468, 19463);
    /**
     * Share of IMS originating and terminating calls that failed with a listed cause; computed
     * once in init and left at 0 when no such calls exist.
     */
    private float mVolteMoFailRate;
    private float mVolteMtFailRate;

    /**
     * Summed PDERRCNT per RATMODE value from RF-abnormal events in the window, filled by
     * initRatModePdErrCnt and read by isRatModePdFailed.
     */
    private Map<Integer, Integer> mRatModePdErrMap = new HashMap<>(INITIAL_MAP_LENGTH);
    /**
     * Counts of PS-slow records carrying the packet-loss and cache-long error codes, filled once
     * by calPsSlowCnt.
     */
    private int mPktLostCnt;
    private int mCacheLongCnt;
    private ChrErrorHandler mChrErrHandler;
    private CallHandler mCallHandler;
    private BsdHandler mBsdHandler;
    private ProtocolTimeHandler mProtocolTimeHandler;
    /**
     * Aggregated protocol-time figures for the window; may be null, and each reader in this class
     * checks for null before use.
     */
    private ProtocolTimeHandler.ProtocolTimeStatistics mStatistics;
    private WhiteboxCache mCache;
    private ChrCallCheck mChrCallCheck;
    /**
     * Problem date given to the constructor, or null; null selects the date-less variants of the
     * window helpers throughout the class.
     */
    private String mDate;

    /**
     * construction.
     *
     * @param date The problem date
     */
    public CommFaultInference(String date) {
        // Each handler is loaded for the same two-day window, taking the date-bound overload when
        // a date is given. These must be set before init, because calPsSlowCnt and
        // calVolteFailRate read them.
        mChrErrHandler = NullUtil.isNull(date) ? ChrErrorHandler.getInstance().handleChrErrorRecords(MONITOR_2_DAYS)
            : ChrErrorHandler.getInstance().handleChrErrorRecords(date, MONITOR_2_DAYS);
        mCallHandler = NullUtil.isNull(date) ? CallHandler.getInstance().handleCallRecords(MONITOR_2_DAYS)
            : CallHandler.getInstance().handleCallRecords(date, MONITOR_2_DAYS);
        mBsdHandler = NullUtil.isNull(date) ? BsdHandler.getInstance().handleCallRecords(MONITOR_2_DAYS)
            : BsdHandler.getInstance().handleCallRecords(date, MONITOR_2_DAYS);
        mProtocolTimeHandler = NullUtil.isNull(date)
            ? ProtocolTimeHandler.getInstance().handleProtocolTimeRecords(MONITOR_2_DAYS)
            : ProtocolTimeHandler.getInstance().handleProtocolTimeRecords(date, MONITOR_2_DAYS);
        // The statistics come from a second handleProtocolTimeRecords call with the same
        // arguments, and getAllRecords aggregates its records into one object.
        mStatistics = NullUtil.isNull(date)
            ? ProtocolTimeHandler.getInstance().handleProtocolTimeRecords(MONITOR_2_DAYS).getAllRecords()
            : ProtocolTimeHandler.getInstance().handleProtocolTimeRecords(date, MONITOR_2_DAYS).getAllRecords();
        // init runs last so that it can read the handlers loaded above.
        init(date);
    }

    /**
     * constructor.
     */
    public CommFaultInference() {
        this(null);
    }

    /**
     * get slow internet signal result.
     *
     * @param errorRecord error record
     * @return result
     */
    public static WhiteboxConst.Result getSlowInternetSignalResult(ChrErrorRecord errorRecord) {
        // Picks the metric by the record's data RAT: RSRP for NR and LTE, RSCP with EcIo for the
        // UMTS family, and RSSI for GSM. A metric equal to -1 means it was not recorded and gives
        // NOT_SUPPORT, as does an empty or unknown RAT. For LTE an RSRP of -104 meets the -105
        // floor, while -106 does not.
        String rat = errorRecord.getDataRat();
        if (TextUtils.isEmpty(rat)) {
            return WhiteboxConst.Result.NOT_SUPPORT;
        }
        switch (rat) {
            case NR:
            case NR_NSA_NONE_ENDC:
                return errorRecord.getSignalRSRP() == INVALID_VALUE ? WhiteboxConst.Result.NOT_SUPPORT
                    : WhiteboxUtil.mapResult(errorRecord.getSignalRSRP() >= NR_STRENGTH);
            case LTE:
                return errorRecord.getSignalRSRP() == INVALID_VALUE ? WhiteboxConst.Result.NOT_SUPPORT
                    : WhiteboxUtil.mapResult(errorRecord.getSignalRSRP() >= LTE_STRENGTH);
            case UMTS:
            case HSDPA:
            case UMTS_HSPA:
                // Only weak RSCP combined with poor EcIo makes the condition false: RSCP -100 with
                // EcIo -10 still yields true, while -100 with -15 yields false.
                return (errorRecord.getSignalRSCP() == INVALID_VALUE
                    || errorRecord.getSignalQEcio() == INVALID_VALUE)
                    ? WhiteboxConst.Result.NOT_SUPPORT
                    : WhiteboxUtil.mapResult(!(errorRecord.getSignalRSCP() < WCDMA_STRENGTH
                    && errorRecord.getSignalQEcio() < WCDMA_QUALITY));
            case GSM_VOICE:
            case GSM_EDGE:
                return errorRecord.getSignalRSSI() == INVALID_VALUE ? WhiteboxConst.Result.NOT_SUPPORT
                    : WhiteboxUtil.mapResult(errorRecord.getSignalRSSI() >= GSM_STRENGTH);
            default:
                return WhiteboxConst.Result.NOT_SUPPORT;
        }
    }

    /**
     * get drop call signal result.
     *
     * @param callRecord call record
     * @return result
     */
    public WhiteboxConst.Result getCallDropSignalResult(CallRecord callRecord) {
        // Unlike the data-RAT check, one good metric is enough here: either strength or quality
        // meeting its bound makes the condition true. Any -1 value or a missing RAT gives
        // NOT_SUPPORT, and NR or any unlisted RAT also gives NOT_SUPPORT.
        int quality = callRecord.getSignalQuality();
        int strength = callRecord.getSignalStrength();
        String rat = callRecord.getNetworkRat();
        if (strength == INVALID_VALUE || quality == INVALID_VALUE || TextUtils.isEmpty(rat)) {
            return WhiteboxConst.Result.NOT_SUPPORT;
        }
        switch (rat) {
            case LTE:
                return WhiteboxUtil.mapResult(strength >= LTE_STRENGTH || quality >= LTE_QUALITY);
            case UMTS:
            case UMTS_HSPA:
                return WhiteboxUtil.mapResult(strength >= WCDMA_STRENGTH || quality >= WCDMA_QUALITY);
            case GSM_VOICE:
            case GSM_EDGE:
                // For GSM the quality bound is inverted: quality 3 satisfies it even when strength
                // is -95, below the -90 floor.
                return WhiteboxUtil.mapResult(strength >= GSM_STRENGTH || quality <= GSM_QUALITY);
            default:
                return WhiteboxConst.Result.NOT_SUPPORT;
        }
    }

    /**
     * The result of the inspection of the low noise amplifier.
     *
     * @param date the problem date
     * @param cardIndex card index
     * @return The result is pass or fail
     */
    public WhiteboxConst.Result getLnaResult(String date, int cardIndex) {
        // getMipiStatus returns the latest matching device error code, and only its LNA bits 0xC0
        // are tested here. For example, a code of 0x40 makes this condition false while the DCDC
        // mask 0x30 still reads 0.
        return WhiteboxUtil.mapResult((getMipiStatus(date, cardIndex) & LNA_FACTOR) == 0);
    }

    /**
     * The result of the inspection of the dcdc.
     *
     * @param date the problem date
     * @param cardIndex card index
     * @return The result is pass or fail
     */
    public WhiteboxConst.Result getDcdcResult(String date, int cardIndex) {
        // Same error code, tested against the DCDC bits 0x30; a chip type without MIPI data yields
        // 0, so the condition is then true.
        return WhiteboxUtil.mapResult((getMipiStatus(date, cardIndex) & DCDC_FACTOR) == 0);
    }

    /**
     * The result of the inspection of the antenna switch module.
     *
     * @param date the problem date
     * @param cardIndex card index
     * @return The result is pass or fail
     */
    public WhiteboxConst.Result getAsmResult(String date, int cardIndex) {
        // The ASM mask 0x1F00 covers five bits above the low byte; a code of 0x0100 makes this
        // condition false.
        return WhiteboxUtil.mapResult((getMipiStatus(date, cardIndex) & ASM_FACTOR) == 0);
    }

    /**
     * get arrears result.
     *
     * @param cardIndex card index
     * @return result
     */
    public WhiteboxConst.Result getArrearsResult(int cardIndex) {
        // Counts this card's LTE records whose error code is in NET_REJECT_ERR_CODES, then
        // separately its non-LTE records with codes in NET_REJECT_OOS_ERR_CODES. The condition
        // needs fewer than 4 LTE rejects and no other rejects at all: 3 LTE rejects alone keep it
        // true, but a single non-LTE reject makes it false.
        long lteNetworkErrorCount = mChrErrHandler.getRecords().stream()
            .filter(errorRecord -> errorRecord.getSimIndex() == cardIndex)
            .filter(item -> LTE.equals(item.getDataRat()))
            .filter(item -> NET_REJECT_ERR_CODES.contains(item.getErrorCode()))
            .count();
        long otherNetworkErrorCount = mChrErrHandler.getRecords().stream()
            .filter(errorRecord -> errorRecord.getSimIndex() == cardIndex)
            .filter(item -> !LTE.equals(item.getDataRat()))
            .filter(item -> NET_REJECT_OOS_ERR_CODES.contains(item.getErrorCode()))
            .count();
        return WhiteboxUtil.mapResult((int) lteNetworkErrorCount < LTE_NETWORK_ERROR_COUNT
            && (int) otherNetworkErrorCount < OTHER_NETWORK_ERROR_COUNT);
    }

    /**
     * The result of the inspection of registry.
     *
     * @param cardIndex card index
     * @return The result is pass or fail
     */
    public WhiteboxConst.Result getRegisterResult(int cardIndex) {
        // The condition holds only when DbUtil.isSatisfiedIms returns false for the card; when the
        // VoLTE status applies, that status must also be PASS.
        boolean satisfiedIms = !DbUtil.isSatisfiedIms(cardIndex);
        WhiteboxConst.Result volteResult = getCallVoLteStatus(cardIndex);
        // NOT_SUPPORT comes from the VoLTE check for overseas users, for unlisted operators, or
        // where isSatisfiedIms is false. In all these cases the result rests on the IMS condition
        // alone.
        if (volteResult == WhiteboxConst.Result.NOT_SUPPORT) {
            return WhiteboxUtil.mapResult(satisfiedIms);
        }
        return WhiteboxUtil.mapResult(satisfiedIms && (volteResult == WhiteboxConst.Result.PASS));
    }

    private WhiteboxConst.Result getApnResult() {
        // The condition is met only when DataDetectCase.isWapOrNewApn returns false for the
        // application context.
        return WhiteboxUtil.mapResult(!DataDetectCase.isWapOrNewApn(BaseApplication.getAppContext()));
    }

    private WhiteboxConst.Result getSimResult(String date, int cardIndex) {
        // A new ChrSimCheck is built on each call with the current detection flag; the condition
        // is that no SIM abrasion is found for this card and date.
        ChrSimCheck chrSimCheck = new ChrSimCheck(Utils.getDetectionFlag());
        return WhiteboxUtil.mapResult(!chrSimCheck.isSimAbrasion(date, cardIndex));
    }

    /**
     * get sim synthesis result.
     *
     * @param date date
     * @param cardIndex card index
     * @return result
     */
    public WhiteboxConst.Result getSimSynthesisResult(String date, int cardIndex) {
        // Combines the SIM and APN results with WhiteboxUtil.andResults.
        return WhiteboxUtil.andResults(Arrays.asList(getSimResult(date, cardIndex), getApnResult()));
    }

    /**
     * get cable result.
     *
     * @return result
     */
    public WhiteboxConst.Result getCableResult() {
        // Creates a new cable detection task on each call; only a detection result of 0 satisfies
        // the condition.
        CommunicationCableDetectionTask cableDetectionTask = new CommunicationCableDetectionTask(
            BaseApplication.getAppContext());
        return WhiteboxUtil.mapResult(cableDetectionTask.getDetectionResult() == 0);
    }

    /**
     * 4g fail ratio result.
     *
     * @param subId sub id.
     * @return The result of pass.
     */
    public WhiteboxConst.Result get4gRatioResult(int subId) {
        // Inverts is4gRatioFail, so a card with a zero time total counts as no failure.
        return WhiteboxUtil.mapResult(!is4gRatioFail(subId));
    }

    /**
     * 2g fail ratio result.
     *
     * @param subId sub id.
     * @return The result of pass.
     */
    public WhiteboxConst.Result get2gRatioResult(int subId) {
        return WhiteboxUtil.mapResult(!is2gRatioFail(subId));
    }

    /**
     * get speed limit result.
     *
     * @param date date
     * @param cardIndex card index
     * @return result
     */
    public WhiteboxConst.Result getSpeedLmtResult(String date, int cardIndex) {
        // Reads PS-slow events from the two days ending at the date. Each event for this card
        // whose SPEEDLIMIT is nonzero and at most 100 counts once, so a limit of 50 counts while 0
        // or 150 do not. One such event makes the condition false.
        List<Event> eventList = mCache.getEventList(PS_SLOW_EVENT, getStartTimestamp(date), getEndTimestamp(date));
        int count = getAbnormalCnt(eventList, jsonObject -> {
            if (jsonObject.getInt(SIM_INDEX) == cardIndex) {
                int speedLimitValue = jsonObject.getInt(SPEED_LIMIT);
                if (speedLimitValue <= SPEED_LIMIT_VALUE && speedLimitValue != 0) {
                    return 1;
                }
            }
            return 0;
        });
        return WhiteboxUtil.mapResult(count <= 0);
    }

    /**
     * whether pa is high temperature.
     *
     * @param date date
     * @param cardIndex card index
     * @return result
     */
    public WhiteboxConst.Result getPaResult(String date, int cardIndex) {
        // Both parts return NOT_SUPPORT when PlatformUtils.isHisiPlatform is false; andResults
        // decides how the two parts combine.
        WhiteboxConst.Result nrPaTempResult = getNrPaTempResult(date, cardIndex);
        WhiteboxConst.Result lteResult = getLtePaTempResult(date);
        return WhiteboxUtil.andResults(Arrays.asList(nrPaTempResult, lteResult));
    }

    /**
     * get protocol result.
     *
     * @param date date
     * @param cardIndex card index
     * @return result
     */
    public WhiteboxConst.Result getProtocolResult(String date, int cardIndex) {
        // For the HISI chip type no PDCP or RTP parsing happens at all. For any other chip type,
        // both must be free of abnormal voice events in the two days before the date.
        if ("HISI".equals(PlatformUtils.getChipType())) {
            return WhiteboxConst.Result.NOT_SUPPORT;
        }
        return WhiteboxUtil.andResults(Arrays.asList(WhiteboxUtil.mapResult(!isPdcpAbnormal(date, cardIndex)),
            WhiteboxUtil.mapResult(!isRtpAbnormal(date, cardIndex))));
    }

    private boolean isPdcpAbnormal(String date, int cardIndex) {
        // Counts this card's voice-detect events whose PDCP_MTK_PARAMS cross a limit; one such
        // event is enough. A missing key makes getInt throw JSONException, which getAbnormalCnt
        // turns into a contribution of 0.
        long pdcpErrCnt = getAbnormalCnt(mCache.getEventList(VOICE_DETECT_EVENT,
            getStartTimestamp(date),
            getEndTimestamp(date)),
            jsonObject -> {
            if (jsonObject.getInt(SIM_INDEX) != cardIndex) {
                return 0;
            }
            int callDuration = jsonObject.getInt(CALL_DURATION);
            JSONObject param = jsonObject.getJSONObject(PDCP_MTK_PARAMS);
            int txLowCount = param.getInt(TX_LOW_COUNT);
            int txMaxNoPktTime = param.getInt(TX_MAX_NO_PKT_TIME);
            int txLast10sLostCount = param.getInt(TX_LAST_10S_LOST_COUNT);
            int txLast10sCount = param.getInt(TX_LAST_10S_COUNT);
            int txLageDelayCount = param.getInt(TX_LAGE_DEAY_COUNT);
            int txAvgTime = param.getInt(TX_ABNORMAL_TIME);
            int txLostCount = param.getInt(TX_LOST_COUNT);
            boolean win = isPdcpInvalidParams(callDuration, txLowCount, txMaxNoPktTime, txLast10sLostCount,
                txLast10sCount, txLageDelayCount, txAvgTime, txLostCount);
            return win ? 1 : 0;
        });
        return pdcpErrCnt > 0;
    }

    private boolean isPdcpInvalidParams(int callDuration, int txLowCount, int txMaxNoPktTime,
                                        int txLast10sLostCount, int txLast10sCount,
                                        int txLageDelayCount, int txAvgTime, int txLostCount) {
        // A zero call duration or a zero last-ten-second total would put zero in a divisor below,
        // so such calls are never flagged.
        if (callDuration == 0 || (txLast10sCount + txLast10sLostCount) == 0) {
            return false;
        }
        // Any single limit is enough. With 2 lost and 8 sent in the last ten seconds, 2 / (8 + 2)
        // = 0.2 exceeds 0.1. With an abnormal time of 40 against a duration of 60, 40 / 60 ≈ 0.67
        // exceeds 0.5.
        return txLowCount > TX_LOW_COUNT_VALUE
            || txMaxNoPktTime > TX_MAX_NO_PACKAGE_TIME_VALUE
            || ((float) txLast10sLostCount) / (txLast10sCount + txLast10sLostCount) > ALL_LOST_RATIO
            || txLageDelayCount > TX_LAGE_DEAY_COUNT_VALUE
            || txLostCount > TX_LOST_COUNT_VALUE
            || ((float) txAvgTime) / callDuration > TX_ABNORMAL_RATIO;
    }

    private boolean isRtpAbnormal(String date, int cardIndex) {
        long rtpErrCnt = getAbnormalCnt(mCache.getEventList(VOICE_DETECT_EVENT,
            getStartTimestamp(date),
            getEndTimestamp(date)),
            jsonObject -> {
            if (jsonObject.getInt(SIM_INDEX) != cardIndex) {
                return 0;
            }
            JSONObject param = jsonObject.getJSONObject(RTP_MTK_PARAMS);
            int txMaxNoPktTime = param.getInt(TX_MAX_NO_PKT_TIME);
            int txRtcpLostNum = param.getInt(TXRTCPLOSTNUM);
            int txCnt = param.getInt(TXCNT);
            int txLast10sLostCnt = param.getInt(TX_LAST_10S_LOST_COUNT);
            int txLast10sCount = param.getInt(TX_LAST_10S_COUNT);
            int lastTimeNoRtcpTime = param.getInt(TXLASTRTCPTIME);
            // A zero sent count or a zero last-ten-second count would leave a ratio below
            // undefined, so the event contributes 0.
            if (txCnt == 0 || txLast10sCount == 0) {
                return 0;
            }
            // Here lost RTCP is divided by total sent, not by sent plus lost: 60 lost against 500
            // sent gives 0.12, above the 0.1 limit. A last-RTCP gap above 8 also flags the event
            // on its own.
            boolean win = txMaxNoPktTime > TX_MAX_NO_PACKAGE_TIME_VALUE
                || txRtcpLostNum > TX_RTCP_LOST_NUMBER
                || (float) txRtcpLostNum / txCnt > ALL_LOST_RATIO
                || ((float) txLast10sLostCnt) / txLast10sCount > LAST_LOST_RATIO
                || lastTimeNoRtcpTime > TX_LAST_RTCP_TIME;
            return win ? 1 : 0;
        });
        return rtpErrCnt > 0;
    }

    /**
     * Sums this card's 2G data-connect and 2G connect figures across all raw protocol-time
     * records. With 7 against 10 the ratio is 0.7, which exceeds 0.6 and counts as a failure. A
     * zero total is treated as no failure.
     */
    private boolean is2gRatioFail(int subId) {
        float total = 0.0f;
        float rChange = 0.0f;
        for (ProtocolTimeRecord record : mProtocolTimeHandler.getRawRecords()) {
            if (record.getCardIndex() != subId) {
                continue;
            }
            rChange += record.get2gDataConnect();
            total += record.get2gConnect();
        }
        return total != 0.0f ? (rChange / total > RATIO_2G_FAIL_VALUE) : false;
    }

    /**
     * Divides 4G-on time by screen-on time plus normal out-of-service time for this card, and here
     * a low ratio is the failure. For example, 40 against 90 + 10 gives 0.4, which is at most 0.5
     * and fails. A zero total means no failure.
     */
    private boolean is4gRatioFail(int subId) {
        float total = 0.0f;
        float rChange = 0.0f;
        for (ProtocolTimeRecord record : mProtocolTimeHandler.getRawRecords()) {
            if (record.getCardIndex() != subId) {
                continue;
            }
            rChange += record.getTime4gOn();
            total += record.getTimeScreenOn() + record.getTimeNormalOos();
        }
        return total != 0.0f ? (rChange / total <= RATIO_4G_FAIL_VALUE) : false;
    }

    /**
     * Order matters: mCache and mChrCallCheck are assigned before initCallCheck and
     * initRatModePdErrCnt use them. Every figure computed here is fixed for the life of the
     * instance.
     */
    private void init(String date) {
        mDate = date;
        mCache = WhiteboxCache.getInstance();
        mChrCallCheck = new ChrCallCheck(Utils.getDetectionFlag());
        initCallCheck(date);
        initRatModePdErrCnt();
        calPsSlowCnt();
        calVolteFailRate();
    }

    private void initCallCheck(String date) {
        // Without the HwRepairHelper database the call test is skipped, and mChrCallCheck keeps
        // whatever state its constructor gave it. The database is closed once callTest returns.
        com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil hwRepairDb = ChrUtil.openHwRepairHelperDb();
        if (NullUtil.isNull(hwRepairDb)) {
            Log.w(TAG, "no HwRepairHelper db found!");
            return;
        }
        if (NullUtil.isNull(date)) {
            mChrCallCheck.callTest(BaseApplication.getAppContext(), hwRepairDb, MONITOR_2_DAYS);
        } else {
            mChrCallCheck.callTest(BaseApplication.getAppContext(), hwRepairDb, date, MONITOR_2_DAYS);
        }
        hwRepairDb.closeDb();
    }

    private void initRatModePdErrCnt() {
        // Takes the whole cached event list and filters it here, by event id and by a window that
        // includes its start and excludes its end, taken from getStartTime and getEndTime. Events
        // whose times fail to parse are dropped.
        mCache.getEventList()
            .stream()
            .filter(event -> event.getEventId() == EVENT_RF_ABNORMAL)
            .filter(event -> {
                try {
                    long startTime = Long.parseLong(getStartTime());
                    long endTime = Long.parseLong(getEndTime());
                    long occurrenceTime = Long.parseLong(event.getOccurrenceTime());
                    return occurrenceTime >= startTime && occurrenceTime < endTime;
                } catch (NumberFormatException e1) {
                    Log.e(TAG, "NumberFormatException");
                    return false;
                }
            })
            .map(Event::getParam)
            .filter(Objects::nonNull)
            .forEach(s -> {
                try {
                    // Each event's PDERRCNT is added to its RATMODE bucket. Two LTE events with
                    // 150 and 80 give 230 under key 3, which is enough for isRatModePdFailed.
                    // Malformed or missing JSON skips only that event.
                    int ratMode = new JSONObject(s).getJSONObject(EASYRF_PD_ABNORMAL).getInt(RAT_MODE);
                    int errCnt = new JSONObject(s).getJSONObject(EASYRF_PD_ABNORMAL).getInt(PD_ERR_CNT);
                    int count = mRatModePdErrMap.getOrDefault(ratMode, 0);
                    mRatModePdErrMap.put(ratMode, errCnt + count);
                } catch (JSONException | NullPointerException e1) {
                    Log.e(TAG, "parsePdErr parse:");
                }
            });
    }

    private void calPsSlowCnt() {
        // Tallies PS-slow records by error code; since the two codes differ, a record adds to at
        // most one of the two counters.
        mChrErrHandler.getRecords()
            .stream()
            .filter(record -> EVENT_PS_SLOW.contains(record.getEventType()))
            .filter(Objects::nonNull)
            .forEach(record -> {
                int errCode = record.getErrorCode();
                mPktLostCnt += errCode == ERR_SLOW_PACKET_LOSS ? 1 : 0;
                mCacheLongCnt += errCode == ERR_SLOW_CACHE_LONG ? 1 : 0;
            });
    }

    private void calVolteFailRate() {
        int moAllCnt = 0;
        int moFailCnt = 0;
        int mtAllCnt = 0;
        int mtFailCnt = 0;
        // Every IMS call or failure record counts toward its direction's total, but only failure
        // records with a listed disconnect cause count as failed. Records with a null call type
        // are ignored.
        for (CallRecord callRecord : mCallHandler.getRecords()) {
            String callType = callRecord.getCallType();
            int cause = callRecord.getDisconnectCause();
            if (NullUtil.isNull(callType)) {
                continue;
            }
            switch (callType) {
                case CALL_IMS_MO_CALL:
                    moAllCnt++;
                    break;
                case CALL_IMS_MO_FAIL:
                    moAllCnt++;
                    if (CAUSE_CALL_IMS_MO_FAIL.contains(cause)) {
                        moFailCnt++;
                    }
                    break;
                case CALL_IMS_MT_CALL:
                    mtAllCnt++;
                    break;
                case CALL_IMS_MT_FAIL:
                    mtAllCnt++;
                    if (CAUSE_CALL_IMS_MT_FAIL.contains(cause)) {
                        mtFailCnt++;
                    }
                    break;
                default:
                    break;
            }
        }
        // Rates are written only when calls exist, so otherwise they stay 0. For example, 10 MO
        // records with 4 listed failures give 0.4, above the 0.3 VoLTE threshold used in
        // isLteUplinkNoPower.
        if (moAllCnt != 0) {
            mVolteMoFailRate = ((float) moFailCnt) / moAllCnt;
        }
        if (mtAllCnt != 0) {
            mVolteMtFailRate = ((float) mtFailCnt) / mtAllCnt;
        }
    }

    private int getMipiStatus(String date, int cardIndex) {
        // Only the two chip types handled below yield a MIPI device error code; any other type
        // returns 0, and 0 satisfies every mask check.
        String chip = PlatformUtils.getChipType();
        if (!"MTK".equals(chip) && !"QUALCOMM".equals(chip)) {
            Log.w(TAG, "not mtk or qcom chip, get no mipi status");
            return 0;
        }
        int deviceErrCode = 0;
        List<Event> eventList = mCache.getEventList(EVENT_RF_ABNORMAL,
            getStartTimestamp(date), getEndTimestamp(date));
        // Events are sorted by occurrence time, oldest first, so the loop keeps overwriting
        // deviceErrCode and ends with the latest matching event's code. A parse failure leaves any
        // time not yet parsed at 0 in that comparison.
        eventList = eventList.stream()
            .sorted((o1, o2) -> {
                long time1 = 0L;
                long time2 = 0L;
                try {
                    time1 = Long.parseLong(o1.getOccurrenceTime());
                    time2 = Long.parseLong(o2.getOccurrenceTime());
                } catch (NumberFormatException exception) {
                    Log.e(TAG, " long parse exception");
                }
                return (int) (time1 - time2);
            })
            .collect(Collectors.toList());
        for (Event event : eventList) {
            try {
                // Events without parseable params, or for another card, are skipped; a JSON
                // failure keeps the code from the previous matching event.
                JSONObject param =
                    event.getParamJson().orElse(null);
                if (NullUtil.isNull(param)) {
                    continue;
                }
                int simIndex = param.getInt(SIM_INDEX);
                if (simIndex != cardIndex) {
                    continue;
                }
                if ("MTK".equals(chip)) {
                    deviceErrCode = param.getJSONObject(MTK_RF_MIPI_DEVICE_INFO).getInt(DEVICE_ERROR_CODE);
                } else {
                    deviceErrCode = param.getJSONObject(QC_RF_MIPI_DEVICE_INFO).getInt(DEVICE_ERROR_CODE);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getMipiStatus parse");
            }
        }
        return deviceErrCode;
    }

    private boolean isOosError() {
        // Without statistics no OOS error is reported, which in turn keeps every check that
        // requires isOosError false.
        if (NullUtil.isNull(mStatistics)) {
            return false;
        }
        return mStatistics.getTimeAbnormalOos() > ABNORMAL_OOS_TIME;
    }

    /**
     * xo whether is abnormal.
     *
     * @return whether is abnormal
     */
    public boolean isXoAbnormal() {
        // Either the temperature path or the PPM path is enough; each one also requires
        // isOosError.
        return isXoTempAbnormal() || isXoPpmAbnormal();
    }

    private boolean isXoTempAbnormal() {
        // Either of the two JSON layouts for XO temperature events can supply the evidence.
        return isOosError() && (xoTempFailEnhanced() || xoTempFail());
    }

    /**
     * Rfic abnormal: L/G/W.
     *
     * @return Whether the component is damaged.
     */
    public boolean isRficAbnormal() {
        ChrCheck chrCheck = new ChrCheck();
        // The RFIC verdict needs more than 10 call or data errors from ChrCheck for the window,
        // and also more than 10 summed PLL unlock counts.
        int errorCount = NullUtil.isNull(mDate) ? chrCheck.getCallDataErrorCount() :
            chrCheck.getCallDataErrorCount(mDate);
        return errorCount > NUM_INT_10 && rficFailImpl();
    }

    private boolean isXoPpmAbnormal() {
        int lteCnt = getXoLteAbnormalCnt();
        int gsmCnt = getXoGsmAbnormalCnt();
        // LTE and GSM PPM counts are added together: 6 + 5 = 11 exceeds 10, provided abnormal OOS
        // time is also above 3600.
        return isOosError() && lteCnt + gsmCnt > NUM_INT_10;
    }

    /**
     * two antennas whether is abnormal.
     *
     * @return whether is abnormal
     */
    public boolean isAntennaAbnormal() {
        // Unlike the per-antenna checks, this one ignores OOS time and compares the sum for both
        // antennas, so 2 + 1 = 3 exceeds 2. Each call re-queries the events.
        int countAnt1 = getAntennaAbnormalCnt(ANTENNA_IDX_1);
        int countAnt2 = getAntennaAbnormalCnt(ANTENNA_IDX_2);
        return countAnt1 + countAnt2 > NUM_INT_2;
    }

    /**
     * the first antenna whether is abnormal.
     *
     * @return whether is abnormal
     */
    public boolean isAntenna1Abnormal() {
        // Needs abnormal OOS time and more than 2 summed abnormal reports for antenna 1 alone.
        return isOosError() && getAntennaAbnormalCnt(ANTENNA_IDX_1) > NUM_INT_2;
    }

    /**
     * the second antenna whether is abnormal.
     *
     * @return whether is abnormal
     */
    public boolean isAntenna2Abnormal() {
        return isOosError() && getAntennaAbnormalCnt(ANTENNA_IDX_2) > NUM_INT_2;
    }

    /**
     * pd whether is abnormal.
     *
     * @return whether is abnormal
     */
    public boolean isPdAbnormal() {
        // Both calls use the same two-day window; antenna 1 needs at least 3 qualifying events and
        // antenna 2 at least 4.
        if (pdFailImpl(getStartTime(), getEndTime(), ANTENNA_IDX_1)) {
            return true;
        }
        return pdFailImpl(getStartTime(), getEndTime(), ANTENNA_IDX_2);
    }

    /**
     * uplink has no power.
     *
     * @return whether is no power
     */
    public boolean isUplinkNoPower() {
        // Checks run from NR down to GSM and stop at the first true one, so later RAT checks and
        // their queries run only when earlier ones are false.
        return isNrUplinkNoPower() || isLteUplinkNoPower() || isCdmaUplinkNoPower()
            || isWcdmaUplinkNoPower() || isGsmUplinkNoPower();
    }

    private boolean isNrUplinkNoPower() {
        // NR evidence needs all three: a valid 5G share below 0.3 (0.1 overseas), more than 200 PD
        // errors under RAT mode 4, and HardWareUtil.isNrRaFail for the window.
        boolean nrSa5GOnPerLow = false;
        if (!NullUtil.isNull(mStatistics)) {
            float on5gPer = mStatistics.get5gOnPer();
            // -1 marks a missing share and is excluded, so an unknown value never counts as low.
            if (on5gPer != INVALID_VALUE_FLOAT && on5gPer < (DetectUtil.isOverSeaUser()
                ? NETWORK_LOW_OVERSEA : NETWORK_LOW)) {
                nrSa5GOnPerLow = true;
            }
        }
        boolean pdErr = isRatModePdFailed(RAT_MODE_NR);
        return nrSa5GOnPerLow && pdErr && nrRaFail();
    }

    private boolean isLteUplinkNoPower() {
        // The LTE share uses the combined 4G and 5G on-time fraction, with the same 0.3 or 0.1
        // bound as NR.
        boolean lowLte = false;
        if (!NullUtil.isNull(mStatistics)) {
            float on4gPer = mStatistics.get4g5gOnPer();
            if (on4gPer != INVALID_VALUE_FLOAT && on4gPer < (DetectUtil.isOverSeaUser()
                ? NETWORK_LOW_OVERSEA : NETWORK_LOW)) {
                lowLte = true;
            }
        }
        // Any of a low LTE share, PS-slow evidence or VoLTE trouble qualifies, but lteRaFail and a
        // PD error are still both required.
        boolean packetLoss = mPktLostCnt >= THRESHOLD_PS_SLOW_PACKET_LOSS
            || mCacheLongCnt >= THRESHOLD_PS_SLOW_CACHE_LONG;
        boolean volteSlow = mVolteMoFailRate > THRESHOLD_VOLTE_CALL_FAIL
            || mVolteMtFailRate > THRESHOLD_VOLTE_CALL_FAIL
            || volteBsdFail();
        // LTE PD whether is abnormal
        boolean pdErr = isRatModePdFailed(RATMODE_LTE) || isPdAbnormal();
        return (lowLte || packetLoss || volteSlow) && lteRaFail() && pdErr;
    }

    private boolean isCdmaUplinkNoPower() {
        // Needs more than 2 CDMA uplink call failures and more than 200 PD errors under RAT mode
        // 2; no RA query applies to CDMA.
        int cdmaCallFailCnt = mChrCallCheck.getCdmaUplinkCallFailCount();
        return cdmaCallFailCnt > NUM_INT_2
            && isRatModePdFailed(RATMODE_CDMA);
    }

    private boolean isWcdmaUplinkNoPower() {
        // WCDMA adds a wcdmaRaFail requirement on top of the call-failure count and the RAT mode 1
        // PD errors.
        int wcdmaCallFailCnt = mChrCallCheck.getWcdmaUplinkCallFailCount();
        return wcdmaCallFailCnt > NUM_INT_2
            && isRatModePdFailed(RATMODE_WCDMA)
            && wcdmaRaFail();
    }

    private boolean isGsmUplinkNoPower() {
        // GSM uses a yes-or-no call-failure flag from ChrCallCheck instead of a count.
        boolean gsmErr = mChrCallCheck.isGsmCallFail();
        boolean modePdErr = isRatModePdFailed(RATMODE_GSM);
        return gsmErr
            && modePdErr
            && gsmRaFail();
    }

    private boolean isRatModePdFailed(int ratMode) {
        // The comparison is strictly above 200: a bucket of exactly 200 is not a failure, and a
        // RAT mode with no bucket never is.
        if (mRatModePdErrMap.containsKey(ratMode)) {
            Integer integer = mRatModePdErrMap.get(ratMode);
            return integer != null && integer > PDERRCNT_200;
        }
        return false;
    }

    private boolean nrRaFail() {
        // With no date only a start time is passed; with a date the window end is passed too.
        if (NullUtil.isNull(mDate)) {
            return HardWareUtil.isNrRaFail(getStartTime(), BaseApplication.getAppContext());
        }
        return HardWareUtil.isNrRaFail(getStartTime(), getEndTime(), BaseApplication.getAppContext());
    }

    private boolean lteRaFail() {
        if (NullUtil.isNull(mDate)) {
            // Either the isLteRaFail query or the checkLteRaFail query from HardWareUtil is
            // enough.
            return HardWareUtil.isLteRaFail(getStartTime(),
                BaseApplication.getAppContext())
                || HardWareUtil.checkLteRaFail(getStartTime(), BaseApplication.getAppContext());
        }
        return HardWareUtil.isLteRaFail(getStartTime(), getEndTime(), BaseApplication.getAppContext())
            || HardWareUtil.checkLteRaFail(getStartTime(), getEndTime(), BaseApplication.getAppContext());
    }

    private boolean wcdmaRaFail() {
        if (NullUtil.isNull(mDate)) {
            // As for LTE, either of the two HardWareUtil queries is enough.
            return HardWareUtil.isWcdmaRaFail(getStartTime(), BaseApplication.getAppContext())
                || HardWareUtil.checkWcdmaRaFail(getStartTime(), BaseApplication.getAppContext());
        }
        return HardWareUtil.isWcdmaRaFail(getStartTime(), getEndTime(), BaseApplication.getAppContext())
            || HardWareUtil.checkWcdmaRaFail(getStartTime(), getEndTime(),
            BaseApplication.getAppContext());
    }

    // the GSM RA check only runs on EMUI 10.1 or later
    private boolean gsmRaFail() {
        // Below version 10.1 this returns false, so the GSM path can never report no uplink power.
        if (CommonUtils.getEmuiVersion() < EMUI_VERSION_10_1) {
            return false;
        }
        if (NullUtil.isNull(mDate)) {
            return HardWareUtil.checkGsmRaFail(getStartTime(),
                BaseApplication.getAppContext());
        }
        return HardWareUtil.checkGsmRaFail(getStartTime(), getEndTime(),
            BaseApplication.getAppContext());
    }

    private boolean volteBsdFail() {
        // Counts BSD records that carry the VoLTE error code and whose event type is interrupted
        // or no-sound; at least 2 are needed.
        int volteErrCnt = (int) mBsdHandler.getRecords()
            .stream()
            .filter(record -> record.getErrorCode() == ERR_VOLTE_BSD_FAIL)
            .map(BsdRecord::getEventType)
            .filter(Objects::nonNull)
            .filter(s -> EVENT_BSD_INTERRUPTED.equals(s) || EVENT_BSD_NOSOUND.equals(s))
            .count();
        String logTag = "bsd fail count:";
        Log.i(TAG, logTag + volteErrCnt);
        return volteErrCnt > 1;
    }

    // xo temperature abnormal count from the top-level LPHY_PAXO_TEMP_ABNORMAL entry
    private boolean xoTempFailEnhanced() {
        // The key path is passed to getEventList. An event counts once when its top-level
        // XOABNORMALCNT is positive, and at least 3 such events are needed.
        String keys = HardWareUtil.stitchingSql(new String[] {LPHY_PAXO_TEMP_ABNORMAL,
            XO_ABNORMAL_CNT});
        int count = getAbnormalCnt(getEventList(EVENT_LPHY_PAXO_TEMP_ABNORMAL,
            keys), jsonObject -> {
            JSONObject newJson = jsonObject.getJSONObject(LPHY_PAXO_TEMP_ABNORMAL);
            int cnt = newJson.getInt(XO_ABNORMAL_CNT);
            return cnt > 0 ? 1 : 0;
        });
        return count > NUM_INT_2;
    }

    private boolean xoTempFail() {
        // Same rule, with the entry nested under PROTOCOL_STATISTICAL_HISIPARA; events in the
        // other layout throw on the first getJSONObject and add 0.
        String keys = HardWareUtil.stitchingSql(new String[] {PROTOCOL_STATISTICAL_HISIPARA,
            LPHY_PAXO_TEMP_ABNORMAL, XO_ABNORMAL_CNT});
        int count = getAbnormalCnt(getEventList(EVENT_LPHY_PAXO_TEMP_ABNORMAL,
            keys), jsonObject -> {
            JSONObject newJson = jsonObject.getJSONObject(PROTOCOL_STATISTICAL_HISIPARA)
                .getJSONObject(LPHY_PAXO_TEMP_ABNORMAL);
            int cnt = newJson.getInt(XO_ABNORMAL_CNT);
            return cnt > 0 ? 1 : 0;
        });
        return count > NUM_INT_2;
    }

    // sum of rfic pll unlock counts is greater than threshold
    private boolean rficFailImpl() {
        // Unlike the XO checks, the raw PLL unlock counts are summed, so two events reporting 4
        // and 7 give 11 and exceed 10.
        String keys = HardWareUtil.stitchingSql(new String[] {EASYRF_RFIC_ABNORMAL, PLL_UNLOCK_CNT});
        int count = getAbnormalCnt(getEventList(EVENT_RF_ABNORMAL, keys),
            jsonObject -> {
                JSONObject newJson = jsonObject.getJSONObject(EASYRF_RFIC_ABNORMAL);
                return newJson.getInt(PLL_UNLOCK_CNT);
            });
        return count > NUM_INT_10;
    }

    private boolean pdFailImpl(String startTime, String endTime, int rxId) {
        // Reads protocol statistics events straight from the cache for the given window, not
        // through getEventList, and counts each event whose REALABNORMALCNT exceeds 100 once.
        WhiteboxCache cache = WhiteboxCache.getInstance();
        List<Event> eventList = cache.getEventList(PROTOCOL_STATISTICAL_INFORMATION_EVENT,
            startTime, endTime);
        int errCount = eventList.stream().map(Event::getParam)
            .filter(Objects::nonNull).map(s -> {
            try {
                JSONObject param = new JSONObject(s);
                JSONObject hisiPara = param.getJSONObject(PROTOCOL_STATISTICAL_HISIPARA);
                int realCnt = hisiPara.getJSONObject(KEY_LPHYSUB_EVENTID_PD_POW_ABNORMAL)
                    .getInt(KEY_ABNORMAL_CNT);
                return realCnt > THRESHOLD_PD_ABNORMAL_VALUE ? 1 : 0;
            } catch (JSONException e) {
                Log.e(TAG, "isPdResultFailed error");
                return 0;
            }
        }).reduce(0, Integer::sum);
        // Any rxId other than 1 or 2 yields false.
        return rxId == ANTENNA_IDX_1
            ? errCount >= THRESHOLD_PD_ABNORMAL_EVENT_COUNT_RECENT
            : (rxId == ANTENNA_IDX_2 && errCount >= THRESHOLD_PD_ABNORMAL_EVENT_COUNT);
    }

    private WhiteboxConst.Result getCallVoLteStatus(int cardIndex) {
        // A card fails here when the user's enhanced 4G LTE setting is off or its LTE service
        // ability reads 0; otherwise the result depends on DbUtil.isSatisfiedIms.
        String code = HwTelephonyManager.getSimOperator(cardIndex);
        if (DetectUtil.isOverSeaUser() || !OPERATOR_MCC_MNC.contains(code)) {
            return WhiteboxConst.Result.NOT_SUPPORT;
        }
        boolean lteAbility = HwImsManager.isEnhanced4gLteModeSettingEnabledByUser(
            BaseApplication.getAppContext(), cardIndex);
        boolean lteServiceAbility = HwTelephonyManager.getDefault().getLteServiceAbility(cardIndex)
            == 0;
        // lteServiceAbility is true when the ability equals 0, so true here means failure.
        if (!lteAbility || lteServiceAbility) {
            return WhiteboxConst.Result.FAIL;
        }
        return !DbUtil.isSatisfiedIms(cardIndex)
            ? WhiteboxConst.Result.NOT_SUPPORT : WhiteboxConst.Result.PASS;
    }

    private int getXoLteAbnormalCnt() {
        // Negative counts are clamped to 0 before summing, so they cannot cancel positive reports.
        String keys = HardWareUtil.stitchingSql(new String[] {LPHY_AGENT_CSU_XO_FFO_INFO, ULXOPPMCNT});
        List<Event> eventList = getEventList(EVENT_RF_ABNORMAL, keys);
        return getAbnormalCnt(eventList, jsonObject -> {
            JSONObject abnormalCntObj = jsonObject.getJSONObject(LPHY_AGENT_CSU_XO_FFO_INFO);
            int abnormalCnt = abnormalCntObj.getInt(ULXOPPMCNT);
            return Math.max(abnormalCnt, 0);
        });
    }

    private int getXoGsmAbnormalCnt() {
        // The GSM PPM counter is clamped to 0 in the same way.
        String keys = HardWareUtil.stitchingSql(new String[] {GSM_XO_PPM_ABNORMAL_EVENT, UWPPM_ABNORMAL_CNT});
        List<Event> eventList = getEventList(EVENT_RF_ABNORMAL, keys);
        return getAbnormalCnt(eventList, jsonObject -> {
            JSONObject abnormalCntObj = jsonObject.getJSONObject(GSM_XO_PPM_ABNORMAL_EVENT);
            int abnormalCnt = abnormalCntObj.getInt(UWPPM_ABNORMAL_CNT);
            return Math.max(abnormalCnt, 0);
        });
    }

    private int getAntennaAbnormalCnt(int rxId) {
        // Both antenna keys go into the query, while the lambda reads only the one for rxId; these
        // values are summed without clamping.
        String keys = HardWareUtil.stitchingSql(new String[] {LPHY_ANT_INVALID_INFO,
            USANT1_ABNORMAL_NUM, USANT2_ABNORMAL_NUM});
        List<Event> eventList = getEventList(EVENT_RF_ABNORMAL, keys);
        return getAbnormalCnt(eventList, jsonObject -> {
            JSONObject abnormalCntObj = jsonObject.getJSONObject(LPHY_ANT_INVALID_INFO);
            String paramName = rxId == ANTENNA_IDX_1 ? USANT1_ABNORMAL_NUM : USANT2_ABNORMAL_NUM;
            return abnormalCntObj.getInt(paramName);
        });
    }

    private WhiteboxConst.Result getNrPaTempResult(String date, int cardIndex) {
        // Fails on the first event for this card whose temperature times 10 reaches 100, that is,
        // a raw value of 10 or more; 9 gives 90 and passes. Events for other cards are still
        // parsed, and parse errors skip only that event.
        if (!PlatformUtils.isHisiPlatform()) {
            Log.w(TAG, "not hisi, not support");
            return WhiteboxConst.Result.NOT_SUPPORT;
        }
        List<Event> events = mCache.getEventList(EVENT_RF_ABNORMAL,
            getStartTimestamp(date), getEndTimestamp(date));
        for (Event event : events) {
            String param = event.getParam();
            try {
                JSONObject paramObj = new JSONObject(param);
                int simIndex = paramObj.getInt(SIM_INDEX);
                int temperature = paramObj.getJSONObject(EASYRF_PA_TEMP_ABNORMAL)
                    .getInt(CURRENT_TEMPERATURE);
                if (temperature * NUM_INT_10 >= CURRENT_TEMP_WARN && simIndex == cardIndex) {
                    return WhiteboxConst.Result.FAIL;
                }
            } catch (JSONException e) {
                Log.e(TAG, "isPaTemperatureError parse");
            }
        }
        return WhiteboxConst.Result.PASS;
    }

    private WhiteboxConst.Result getLtePaTempResult(String date) {
        if (!PlatformUtils.isHisiPlatform()) {
            Log.w(TAG, "not hisi, not support");
            return WhiteboxConst.Result.NOT_SUPPORT;
        }
        List<Event> eventList = mCache.getEventList(PROTOCOL_STATISTICAL_INFORMATION_EVENT,
            getStartTimestamp(date), getEndTimestamp(date));
        // Sums PAABNORMALCNT across the window's protocol statistics events; a total of 2 passes
        // and 3 fails.
        int count = getAbnormalCnt(eventList, jsonObject -> {
            JSONObject newJson = jsonObject.getJSONObject(PROTOCOL_STATISTICAL_HISIPARA)
                .getJSONObject(LPHY_PAXO_TEMP_ABNORMAL);
            return newJson.getInt(PA_ABNORMAL_COUNT);
        });
        return count <= NUM_INT_2 ? WhiteboxConst.Result.PASS : WhiteboxConst.Result.FAIL;
    }

    /**
     * Without a date the query goes through HardWareUtil.getEventListBySql with the key path and
     * only a start time. With a date it reads the cache by event id, between the two-day start and
     * the date itself.
     */
    private List<Event> getEventList(int eventId, String keys) {
        String startTs = getStartTime();
        if (NullUtil.isNull(mDate)) {
            return HardWareUtil.getEventListBySql(BaseApplication.getAppContext(), eventId,
                startTs, keys);
        }
        // Dividing dateToStamp by 1000 gives the same end value that getEndTime returns for a
        // date.
        String endTs = String.valueOf(DateUtil.dateToStamp(mDate) / 1000L);
        return mCache.getEventList(eventId, startTs, endTs);
    }

    private String getStartTime() {
        // Both branches cover MONITOR_2_DAYS; DateUtil works out the start string, with or without
        // the date.
        return NullUtil.isNull(mDate) ? DateUtil.getHiviewDbStartTimestamp(MONITOR_2_DAYS)
            : DateUtil.getHiviewDbStartTimestampWithDate(mDate, MONITOR_2_DAYS);
    }

    private String getEndTime() {
        // Without a date the end is getHiviewDbStartTimestamp with zero days back.
        return NullUtil.isNull(mDate) ? DateUtil.getHiviewDbStartTimestamp(0)
            : String.valueOf(DateUtil.dateToStamp(mDate) / 1000L);
    }

    private String getStartTimestamp(String date) {
        // The date must be in yyyyMMddHHmmss form. The parsed value divided by 1000, minus 172800,
        // gives the window start, so an end of E gives a start of E − 172800.
        return String.valueOf(DateUtil.dateStrToLong(date, "yyyyMMddHHmmss") / 1000L
            - SECOND_CONVERSE_2_DAYS);
    }

    private String getEndTimestamp(String date) {
        // Same parse as getStartTimestamp, without the two-day offset.
        return String.valueOf(DateUtil.dateStrToLong(date, "yyyyMMddHHmmss") / 1000L);
    }

    private int getAbnormalCnt(List<Event> eventList, Function<JSONObject, Integer> executor) {
        // A null or empty list returns 0, so every threshold check built on it reads as no
        // evidence.
        if (eventList == null || eventList.isEmpty()) {
            Log.w(TAG, "getAbnormalCnt eventList is null");
            return 0;
        }
        // Null params are skipped, and each other param is parsed and passed to the executor,
        // whose integers are summed. A JSONException from parsing or from the executor adds 0
        // instead of stopping the sum, while other runtime exceptions still propagate.
        return eventList.stream().map(Event::getParam)
            .filter(Objects::nonNull).map(s -> {
            try {
                return executor.apply(new JSONObject(s));
            } catch (JSONException e) {
                Log.e(TAG, "getAbnormalCnt json exception");
                return 0;
            }
        }).reduce(0, Integer::sum);
    }

    /**
     * Declared here because java.util.function.Function cannot throw the checked JSONException
     * that the lambdas in this class throw.
     */
    public interface Function<T, R> {
        R apply(T param) throws JSONException;
    }
}
