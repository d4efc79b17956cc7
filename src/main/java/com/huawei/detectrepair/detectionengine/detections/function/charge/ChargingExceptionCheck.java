/*
 * Diagnoses charging behaviour from logged charging events and a fault tree, saving charts, fault
 * items and an overall status under the module key "charging_exception". startCheck runs three
 * stages in order. drawCharting rebuilds charging sessions from the last 30 days of events and
 * saves up to 24 of them as a bar chart with per-session detail panels. chargeHistoryInfo invokes
 * the "Charger" tree with a validator that loads per-charging-type phone and charger lists from
 * the config, then rates current-limited and listed-charger sessions against a 20% threshold,
 * setting mHistoryStatus; startTreeDetect saves the tree's own results and may set mStatus, which
 * getStatus prefers unless it is zero. Session parsing follows one of two paths chosen by
 * mIsLatestVer: one record per event for the newer event id, or a reconstruction from timestamped
 * battery-level and plug-state strings for the older id, driven by the mPlugInDate and
 * mPlugOutDate fields.
 */
package com.huawei.detectrepair.detectionengine.detections.function.charge;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.battery.BatteryCheckDdt;
import com.huawei.detectrepair.detectionengine.utils.FtaUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * charging exception deal
 *
 */
public class ChargingExceptionCheck {
    /**
     * Upper bound on a count-to-total ratio, compared after rounding to VALID_NUM decimal places;
     * a ratio at or above it makes compareValue return false.
     */
    private static final String TEMPERATURE_LIMIT_RATIO = "0.20";
    private static final int VALID_NUM = 2;
    private static final String CHARGING_CONFIGURE_TREE_TAG = "Charger";
    /**
     * Look-back window in days for every event query and for the date validity check on sessions.
     */
    private static final int MONITOR_DAYS = 30;
    private static final String VALUE_FALSE = "false";
    /**
     * Milliseconds in one day, used to turn a time difference into whole days ago for the x-axis
     * labels.
     */
    private static final long TIME_ONE_DAY = 24 * 60 * 60 * 1000;
    private static final int TIME_MINUTE_TO_HOUR = 60;
    private static final long DATE_VALUE_ZERO = 0;
    private static final int CHARGING_EXCEPTION_ID_EMUI6 = 930001001;
    private static final int CHARGING_EXCEPTION_ID_EMUI5 = 903003001;
    private static final String TREE_TAG = "Charger";
    private static final String ADVICE_NUMBER_ONE = "1";
    private static final String ADVICE_NUMBER_TWO = "2";
    private static final float CHARGE_TIME_ZERO = 0.0f;
    private static final int DISPLAY_TIMES = 24;
    private static final int DISPALY_NODE_ZERO = 0;
    /**
     * Slot positions, counted from 1, whose x-axis label gets the extra text from getXaxisLabel;
     * setChgChart also labels slot 0.
     */
    private static final List<Integer> DISPALY_NODES = new ArrayList<>(Arrays.asList(6, 12, 18, DISPLAY_TIMES));
    private static final int MIN_BATTERY_PERCENT = 1;
    private static final int MIN_CHARGE_TIMES = 2;
    private static final int CHARGE_TIME_ONE_MINUTE = 1;
    private static final String UNIT_MINUTE = "min";
    private static final String UNIT_CENTIGRADE = "℃";
    private static final String UNIT_MILLIAMPERE = "mA";
    private static final String UNIT_MILLIVOLT = "mV";
    private static final String VOLT_10V4A = "10V4A";
    private static final String VOLT_20V5A = "20V5A";
    private static final String VOLT_11V6A = "11V6A";
    private static final String VOLT_11V5A = "11V5A";
    private static final String VOLT_5V4P5A = "5V4P5A";
    private static final String VOLT_10V2P25A = "10V2P25A";
    private static final String VOLT_10V2A = "10V2A";
    private static final String VOLT_9V2A = "9V2A";
    private static final String VOLT_5V2A = "5V2A";
    private static final String STATE_PLUG_IN = "true";
    private static final String STATE_PLUG_OUT = "false";
    private static final String REAL_TIME_CHARGE_STATE = "REALTIMECHARGESTATE";
    private static final String REAL_TIME_BAT_LEVEL = "REALTIMEBATLEVEL";
    private static final String REGION_FLAG = "~";
    private static final String LIMIIN_FLAG = "#";
    private static final int LIMIIN_GRAND = 2;
    private static final String WHITE_SPACE = " ";
    private static final int MAP_INIT_CAPACITY = 10;
    private static final int ARRAY_BITS = 2;
    private static final int KEY_INDEX = 0;
    private static final int VALUE_INDEX = 1;
    private static final String PRODUCT = "product";
    private static final String CHTP = "chtp";
    private static final int STATE_CHARGING = 3;
    private static final int STATE_NOT_CHARGING = 2;
    private static final int EVENT_ID = 930001001;
    private static final int WIRELESS_CHARGING_TYPE = 11;
    private static final int MAX_TEMPERATURE_THRESHOLD = 35;
    private static final String CHARGING_EXCEPTION_CHARGER = "820001115";
    private static final String CHARGING_EXCEPTION_TEMP = "820001116";
    private static final String CHARGING_EXCEPTION_CHARGING_TEMP = "820001117";
    private static final String TAG = "ChargingExceptionCheck";
    /**
     * Key of mProMap whose phone-type list matched this device; set by isSupportType and used to
     * pick the accepted charger types from mChtpMap.
     */
    private String mSupportVoltType;
    private Context mContext;
    private int mDetectFlag;
    private String mModule;
    /**
     * Stays true while events for the newer event id are found; drawCharting clears it when
     * falling back to the older id, which switches record parsing to the reconstructed path and
     * leaves out the per-session detail panels and the show-detail tip.
     */
    private boolean mIsLatestVer = true;
    /**
     * Status from the fault-tree results; zero means no tree result raised a status, so getStatus
     * falls back to mHistoryStatus.
     */
    private int mStatus = 0;
    private int mHistoryStatus = 0;
    /**
     * Cursor state for rebuilding sessions from the older event format: the plug-out and plug-in
     * times of the session being assembled, zero when not yet found. They are instance fields, so
     * their values carry over from one event to the next across getChargingRecords calls.
     */
    private long mPlugOutDate = DATE_VALUE_ZERO;
    private long mPlugInDate = DATE_VALUE_ZERO;

    /**
     * DetectionDetails
     */
    private IncludeTreeInfoResult mIncludeTreeInfoResult;
    /**
     * Maps each charging type key, such as 10V4A, to a comma-separated list of phone-type prefixes
     * taken from the config's product object.
     */
    private HashMap<String, String> mProMap = new HashMap<>(MAP_INIT_CAPACITY);
    /**
     * Maps each charging type key to a comma-separated list of charger type codes from the
     * config's chtp object; nonStandardCharger matches session CHTP values against the entry for
     * mSupportVoltType.
     */
    private HashMap<String, String> mChtpMap = new HashMap<>(MAP_INIT_CAPACITY);
    private List<DetectionNormalResult> mFtaResultList = new ArrayList<>(MAP_INIT_CAPACITY);
    /**
     * Validator handed to the Charger tree; it acts only on node 820001115 and returns false in
     * every case, so it never reports a fault to the tree itself and instead saves its findings
     * directly through startChargingHistoryDetection.
     */
    private InterfaceRuleValidator mFaultTreeRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String jsonString, String node, String tag) {
            if (!TextUtils.equals(CHARGING_EXCEPTION_CHARGER, node)) {
                return false;
            }

            // A missing product or chtp key yields an empty string from optString, which the
            // JSONObject constructor rejects; the catch then leaves the maps as filled so far and
            // the history detection still runs.
            try {
                JSONObject result = new JSONObject(jsonString);
                JSONObject productObject = new JSONObject(result.optString(PRODUCT));
                mProMap.put(VOLT_10V4A, productObject.optString(VOLT_10V4A));
                mProMap.put(VOLT_20V5A, productObject.optString(VOLT_20V5A));
                mProMap.put(VOLT_11V6A, productObject.optString(VOLT_11V6A));
                mProMap.put(VOLT_11V5A, productObject.optString(VOLT_11V5A));
                mProMap.put(VOLT_5V4P5A, productObject.optString(VOLT_5V4P5A));
                mProMap.put(VOLT_10V2P25A, productObject.optString(VOLT_10V2P25A));
                mProMap.put(VOLT_10V2A, productObject.optString(VOLT_10V2A));
                mProMap.put(VOLT_9V2A, productObject.optString(VOLT_9V2A));
                mProMap.put(VOLT_5V2A, productObject.optString(VOLT_5V2A));

                JSONObject chtpObject = new JSONObject(result.optString(CHTP));
                mChtpMap.put(VOLT_10V4A, chtpObject.optString(VOLT_10V4A));
                mChtpMap.put(VOLT_20V5A, chtpObject.optString(VOLT_20V5A));
                mChtpMap.put(VOLT_11V6A, chtpObject.optString(VOLT_11V6A));
                mChtpMap.put(VOLT_11V5A, chtpObject.optString(VOLT_11V5A));
                mChtpMap.put(VOLT_5V4P5A, chtpObject.optString(VOLT_5V4P5A));
                mChtpMap.put(VOLT_10V2P25A, chtpObject.optString(VOLT_10V2P25A));
                mChtpMap.put(VOLT_10V2A, chtpObject.optString(VOLT_10V2A));
                mChtpMap.put(VOLT_9V2A, chtpObject.optString(VOLT_9V2A));
                mChtpMap.put(VOLT_5V2A, chtpObject.optString(VOLT_5V2A));

            } catch (JSONException exception) {
                Log.e(TAG, "JSONException ERROR");
            }
            startChargingHistoryDetection();
            return false;
        }

        // The single-argument form does no checking here and returns false.
        @Override
        public boolean validateFault(String jsonString) {
            return false;
        }
    };

    /**
     * With a null context nothing is assigned; mModule is the key under which every chart, fault
     * item and tree detail of this check is saved.
     */
    public ChargingExceptionCheck(Context context, int detectFlag) {
        if (context == null) {
            return;
        }

        mContext = context;
        mDetectFlag = detectFlag;
        mModule = "charging_exception";
    }

    /**
     * startCheck()
     *
     * @return int.
     */
    public int startCheck() {
        // The order matters for the result: chargeHistoryInfo may set mHistoryStatus and
        // startTreeDetect may set mStatus before getStatus combines them; drawCharting only saves
        // the chart.
        drawCharting();
        chargeHistoryInfo();
        startTreeDetect();
        return getStatus();
    }

    private void drawCharting() {
        // Get Charging Info data.
        List<Event> events = getEventInfoData(CHARGING_EXCEPTION_ID_EMUI6);
        // Falls back to the older event id when the newer one returns nothing; mIsLatestVer then
        // selects the reconstructed record parsing and drops the detail panels.
        if (NullUtil.isNull(events)) {
            Log.i(TAG, "Cannot get 6.0 charging info data");
            mIsLatestVer = false;
            events = getEventInfoData(CHARGING_EXCEPTION_ID_EMUI5);
            if (NullUtil.isNull(events)) {
                Log.i(TAG, "Cannot get 5.0 charging info data");
                return;
            }
        }

        Log.i(TAG, "Events.size: " + events.size());

        // Get the charging info data.
        Map<String, ChargingRecord> records = getChargingRecordsByDay(events);
        if (NullUtil.isNull(records)) {
            return;
        }

        // Sort map by time from last to first
        List list = new ArrayList<>(records.entrySet());

        // Keys are plug-in time strings, so comparing them in reverse string order puts the newest
        // session first when they share the zero-padded year-first format the parsers produce;
        // index 0 in the chart is then the latest charge.
        Collections.sort(list, (o1, o2) -> ((String) ((Map.Entry) o2).getKey())
                .compareTo((String) ((Map.Entry) o1).getKey()));

        Log.i(TAG, "records.size: " + list.size());

        // Draw the Charging Info.
        saveCheckResult(list);
    }

    /**
     * Example: tree results leave mStatus at 0 and the history check saved -3, so -3 is returned;
     * if the tree set 1, that 1 is returned whatever the history gave.
     */
    private int getStatus() {
        // If status is 0, use historical data status
        return mStatus == 0 ? mHistoryStatus : mStatus;
    }

    private void startTreeDetect() {
        FaultTreeInstance faultTreeInstance = new FaultTreeInstance(mContext);
        faultTreeInstance.parseFaultTreeConfig(CHARGING_CONFIGURE_TREE_TAG, FaultTreeInstance.FaultTreeType.DEFAULT);
        mIncludeTreeInfoResult = faultTreeInstance.getNormalDetectionResult(TREE_TAG);
        // Replaces the list with the tree's normal detection results, which saveFtaResult then
        // walks.
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();

        // save details
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultTreeDetails(mModule, mIncludeTreeInfoResult.getFaultTrees());

        // save result
        saveFtaResult();
    }

    /**
     * Saves one fault item per non-null tree result, carrying the first suggestion as advice,
     * FtaUtil's level and every repair id, then raises mStatus from the aggregate.
     */
    private void saveFtaResult() {
        if (NullUtil.isNull(mFtaResultList)) {
            return;
        }

        // Holds the worst result seen through getResult: 1 once any result is 1, otherwise -3 once
        // any is -3, else 0.
        int detectionResult = 0;
        for (DetectionNormalResult normalResult : mFtaResultList) {
            if (normalResult == null) {
                continue;
            }

            String node = normalResult.getDefaultId();
            List<String> advices = normalResult.getSuggestionIds();
            ResultItem item = new ResultItem(node);

            if (!NullUtil.isNull(advices)) {
                // Only the first suggestion id becomes the item's advice; when NullUtil reports no
                // suggestions the advice id is empty.
                item.setAdviceId(advices.get(0));
            } else {
                item.setAdviceId("");
            }

            // save repair
            int result = FtaUtil.getFtaLevel(normalResult);
            item.setLevel(result);
            addRepairAdvice(normalResult.getRepairIds(), item);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, item);
            detectionResult = getResult(detectionResult, result);
        }

        // status
        if (detectionResult != 0) {
            // A zero aggregate leaves mStatus as it was, so getStatus can fall back to the history
            // status.
            mStatus = detectionResult;
        }
    }

    /**
     * Combines the running result with the result FtaUtil maps from a level, where 1 takes
     * precedence over -3 and anything else yields 0. Example: running -3 and a level mapping to 0
     * keep -3; running -3 and a level mapping to 1 become 1.
     */
    private int getResult(int result, int level) {
        int temp = FtaUtil.getFtaResult(level);
        if (result == 1 || temp == 1) {
            return 1;
        }
        if (result == -3 || temp == -3) {
            return -3;
        }
        return 0;
    }

    /**
     * Adds each repair id with empty extra text; when NullUtil reports the list as absent, the
     * item gets no repair advice.
     */
    private void addRepairAdvice(List<String> repairs, ResultItem item) {
        // save repair
        if (!NullUtil.isNull(repairs)) {
            for (String repair : repairs) {
                item.addRepairAdvice(repair, "");
            }
        }
    }

    private void chargeHistoryInfo() {
        // The history detection runs from inside validateFault when the tree invocation calls it
        // for node 820001115.
        Utils.invokeTree(mContext, CHARGING_CONFIGURE_TREE_TAG, mFaultTreeRuleValidator);
    }

    /**
     * Runs only when both config maps pass the null check, the device matches a phone-type prefix
     * and the last 30 days hold at least one event. Two ratios are checked: the share of sessions
     * with a current limit and the share of non-wireless sessions whose charger type is in the
     * accepted list, each judged true when below 20%.
     */
    private void startChargingHistoryDetection() {
        if (NullUtil.isNull(mProMap) || NullUtil.isNull(mChtpMap)) {
            Log.e(TAG, "mProMap or mChtpMap is null");
            return;
        }

        if (!isSupportType()) {
            Log.e(TAG, "phone non Support");
            return;
        }

        ArrayList<ChargingHistoryBean> chargingHistoryList = getFaultEventFromHiview();
        if (chargingHistoryList.size() == 0) {
            Log.e(TAG, "chargingHistoryList size = 0");
            return;
        }

        boolean temperatureStatus = temperatureLimit(chargingHistoryList);
        String profileSupportChtp = mChtpMap.get(mSupportVoltType);
        // No accepted charger list for the matched type ends the check without saving anything,
        // even though the temperature ratio was already computed.
        if (NullUtil.isNull(profileSupportChtp)) {
            return;
        }

        boolean nonStandardChargerStaus = nonStandardCharger(removeWirelessInfo(chargingHistoryList),
                profileSupportChtp);
        Log.i(TAG, "temperatureStatus:" + temperatureStatus + "nonStandardChargerStaus:" + nonStandardChargerStaus);

        // Both checks true saves one item at level 0 with status 0; otherwise each false check
        // saves its own item at level 2 with status -3, so mHistoryStatus ends at -3 whenever
        // either check is false.
        if (temperatureStatus && nonStandardChargerStaus) {
            saveChargingHistoryResult(CHARGING_EXCEPTION_CHARGING_TEMP, "520001117", 0, 0);
        } else {
            if (!temperatureStatus) {
                saveChargingHistoryResult(CHARGING_EXCEPTION_TEMP, "520001116", 2, -3);
            }

            if (!nonStandardChargerStaus) {
                saveChargingHistoryResult(CHARGING_EXCEPTION_CHARGER, "520001115", 2, -3);
            }
        }
    }

    /**
     * Each call overwrites mHistoryStatus, so only the status of the last saved item counts.
     */
    private void saveChargingHistoryResult(String node, String advice, int level, int status) {
        ResultItem item = new ResultItem(node);
        item.setAdviceId(advice);
        item.setLevel(level);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, item);
        mHistoryStatus = status;
    }

    /**
     * Counts non-wireless sessions whose CHTP number, as text, equals an element of the comma list
     * exactly. Example: list "1,3" and sessions with types 1, 2, 2, 2, 2 give 1 of 5, a ratio of
     * 0.20 that is not below the limit, so false. An empty list returns true without a ratio.
     */
    private boolean nonStandardCharger(ArrayList<ChargingHistoryBean> nonWirelessChargeHistory,
                                       String profileSupportChtp) {
        if (nonWirelessChargeHistory.size() == 0) {
            return true;
        }

        int totalTimes = 0;
        List<String> listChtp = Arrays.asList(profileSupportChtp.split(","));
        for (ChargingHistoryBean chargingHistoryBean : nonWirelessChargeHistory) {
            if (listChtp.contains("" + chargingHistoryBean.getChtp())) {
                totalTimes += 1;
            }
        }
        return compareValue(totalTimes, nonWirelessChargeHistory.size());
    }

    /**
     * Counts sessions whose limcur string, split on '#', has a third field made only of digits
     * with a value of at least 2; sessions without limcur or with fewer than three fields count
     * toward the total but not toward the hits. Example: "a#b#5" counts, "a#b#1" does not.
     */
    private boolean temperatureLimit(ArrayList<ChargingHistoryBean> chargingHistoryList) {
        int temperatureTimes = 0;
        for (ChargingHistoryBean chargingHistoryBean : chargingHistoryList) {
            if (NullUtil.isNull(chargingHistoryBean.getLimcur())) {
                continue;
            }

            String[] limcur = chargingHistoryBean.getLimcur().split(LIMIIN_FLAG);
            if (limcur.length <= LIMIIN_GRAND) {
                continue;
            }
            String currentLimit = limcur[LIMIIN_GRAND];
            // isDigitsOnly is true for an empty field, which parseInt rejects; the catch just
            // skips that session.
            if (TextUtils.isDigitsOnly(currentLimit)) {
                try {
                    int currentLimited = Integer.parseInt(currentLimit);
                    if (currentLimited >= LIMIIN_GRAND) {
                        temperatureTimes += 1;
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "int parse exception");
                }
            }
        }
        return compareValue(temperatureTimes, chargingHistoryList.size());
    }

    /**
     * Returns true when the hit count is zero or when count divided by total, rounded half-up to
     * two decimals, is below 0.20. Example: 3 of 20 gives 0.15 and true; 4 of 20 gives 0.20 and
     * false; 1 of 6 gives 0.17 and true. A zero total with a nonzero count throws
     * ArithmeticException, which ends in false.
     */
    private boolean compareValue(int avergeValue, int compareValue) {
        if (avergeValue == 0) {
            return true;
        }

        try {
            BigDecimal sizebd = new BigDecimal(avergeValue);
            BigDecimal limitbd = new BigDecimal(compareValue);

            BigDecimal ratio = sizebd.divide(limitbd, VALID_NUM, BigDecimal.ROUND_HALF_UP);
            return ratio.compareTo(new BigDecimal(TEMPERATURE_LIMIT_RATIO)) < 0;
        } catch (ArithmeticException e) {
            Log.e(TAG, "sizebd is zero");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "roundingMode is not valid rounding mode");
        }

        return false;
    }

    /**
     * Keeps the sessions whose CHTP is not the wireless type 11, in their original order.
     */
    private ArrayList<ChargingHistoryBean> removeWirelessInfo(ArrayList<ChargingHistoryBean> chargingHistoryList) {
        ArrayList<ChargingHistoryBean> subLists = new ArrayList<>(MAP_INIT_CAPACITY);
        for (ChargingHistoryBean chargingHistoryBean : chargingHistoryList) {
            if (WIRELESS_CHARGING_TYPE != chargingHistoryBean.getChtp()) {
                subLists.add(chargingHistoryBean);
            }
        }
        Log.i(TAG, "subLists" + subLists.size());
        return subLists;
    }

    /**
     * Reads events of id 930001001 from the last 30 days through ObtainEvent.getEventListAll and
     * turns each parameter JSON into a ChargingHistoryBean; events without JSON parameters are
     * skipped, and an absent list yields an empty list rather than null.
     */
    private ArrayList<ChargingHistoryBean> getFaultEventFromHiview() {
        ArrayList<ChargingHistoryBean> chargingHistoryList = new ArrayList<>(MAP_INIT_CAPACITY);

        List<Event> eventList = ObtainEvent.getEventListAll(mContext, EVENT_ID, MONITOR_DAYS);
        if (NullUtil.isNull(eventList)) {
            Log.e(TAG, "eventList null error");
            return chargingHistoryList;
        }

        Log.i(TAG, "eventList" + eventList.size());
        for (Event event : eventList) {
            Optional<JSONObject> optional = event.getParamJson();
            JSONObject json = optional.orElse(null);
            if (json == null) {
                Log.e(TAG, "json param error");
                continue;
            }
            chargingHistoryList.add(ChargingHistoryBean.integrateBean(json));
        }
        return chargingHistoryList;
    }

    /**
     * Compares the device phone type, upper-cased in the English locale, against every prefix in
     * every mProMap value; the first match sets mSupportVoltType. Since mProMap is a HashMap, when
     * prefixes under several keys match, the key chosen depends on its iteration order. Example:
     * phone type "ABC-L29" matches prefix "abc".
     */
    private boolean isSupportType() {
        String phoneType = Utils.getPhoneType();
        if (NullUtil.isNull(phoneType)) {
            return false;
        }

        for (Map.Entry<String, String> entry : mProMap.entrySet()) {
            String[] support = entry.getValue().split(",");
            for (String str : support) {
                if (NullUtil.isNull(str)) {
                    continue;
                }
                if (phoneType.toUpperCase(Locale.ENGLISH).startsWith(str.toUpperCase(Locale.ENGLISH))) {
                    mSupportVoltType = entry.getKey();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds a 24-slot bar chart of charge duration in hours, with the newest session in slot 0 at
     * x value 24, down to x value 1; slots beyond the available sessions get only a label. The
     * chart is saved only when at least one bar was added.
     */
    private void saveCheckResult(List<Map.Entry<String, ChargingRecord>> records) {
        // 图标----添加通用数据
        DdtChartOther ddtChartOther = new DdtChartOther("ItemParent");
        String tips = mContext.getString(R.string.chg_sub_title);

        // The show-detail tip is appended only when per-session detail panels are built, which is
        // the newer event format.
        if (mIsLatestVer) {
            tips += mContext.getString(R.string.show_detail);
        }

        ddtChartOther.setCommonData("", mContext.getString(R.string.chg_title),
                mContext.getString(R.string.chg_xtitle), mContext.getString(R.string.chg_ytitle),
                "");
        ddtChartOther.setSubTitleAndRoundFlag(tips, "false");

        // 图标----添加通用数据 END

        // 图例
        DdtChartOther.ChartItem chartItem1 = new DdtChartOther.ChartItem();
        initChartItem(chartItem1, mContext.getString(R.string.chg_item_time), "bar_chart", "true");
        DdtChartOther.ChartItem chartItem2 = new DdtChartOther.ChartItem();
        initChartItem(chartItem2, mContext.getString(R.string.chg_item_reference), "line_chart", "false");

        // 图标----添加通用数据2
        for (int i = 0; i < DISPLAY_TIMES; i++) {
            // Example: slot 0 gets x value "24" and slot 23 gets "1".
            String time = Integer.toString(DISPLAY_TIMES - i);
            if (i >= records.size()) { // 空记录
                ddtChartOther.addCommonxLabel(time, time);
            } else { // 有效记录
                setChgChart(i, records, ddtChartOther, chartItem1, time);
            }
        }
        ddtChartOther.addItemDataList(chartItem1);

        Log.i(TAG, ddtChartOther.toString());
        if (chartItem1.hasData()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart(mModule, ddtChartOther);
        }
    }

    /**
     * Adds the extra label text at slots 0, 5, 11, 17 and 23. In the newer format a detail
     * sub-chart is attached, and the bar's flag becomes 2 when any panel has data. Duration is
     * minutes divided by 60, clamped at zero and shown to one decimal; for example, 95 minutes
     * gives "1.6".
     */
    private void setChgChart(int i, List<Map.Entry<String, ChargingRecord>> records, DdtChartOther ddtChartOther,
                             DdtChartOther.ChartItem chartItem1, String time) {
        if (DISPALY_NODES.contains(i + 1) || i == DISPALY_NODE_ZERO) {
            ddtChartOther.addCommonxLabel(time, time + getXaxisLabel(i, records));
        } else {
            ddtChartOther.addCommonxLabel(time, time);
        }

        int fpFlag = 0;
        if (mIsLatestVer) {
            DdtChartOther chartItem3 = new DdtChartOther("ItemData");
            fpFlag = setChartInfoForEmui6(chartItem3, records, i);

            ddtChartOther.addSubChart(chartItem3);
        }

        DecimalFormat df = new DecimalFormat("0.0");
        float chgTime = records.get(i).getValue().mChargingTime / 60.0f;
        chgTime = chgTime < CHARGE_TIME_ZERO ? CHARGE_TIME_ZERO : chgTime;
        chartItem1.addItemData(DISPLAY_TIMES - i,
                mContext.getString(R.string.chg_the_times, i + 1), fpFlag, df.format(chgTime));
    }

    /**
     * Fills the sub-chart for one session with up to four panels: details, screen-on time, cycles
     * and advice. Returns 2 when any panel reports data, and 0 otherwise or when an input is
     * missing.
     */
    private int setChartInfoForEmui6(DdtChartOther subChart, List<Map.Entry<String, ChargingRecord>> records, int index) {
        if (NullUtil.isNull(subChart) || NullUtil.isNull(records)) {
            Log.e(TAG, "setChartInfoForEmui6 info null.");
            return 0;
        }

        Map.Entry<String, ChargingRecord> record = records.get(index);
        if (record == null) {
            Log.e(TAG, "records not contains the index:" + index);
            return 0;
        }

        ChargingRecord chargingRecord = record.getValue();
        if (chargingRecord == null) {
            Log.e(TAG, "chargingRecord null.");
            return 0;
        }

        int fpFlag = 0;
        subChart.setCommonData(mContext.getString(R.string.chg_the_times, index + 1));
        DdtChartOther.ChartItem detailItem = addDetailInfo(chargingRecord);
        if (detailItem.hasData()) {
            subChart.addItemDataList(detailItem);
            fpFlag = 2;
        }

        DdtChartOther.ChartItem bdropItem = addBatDropInfo(chargingRecord);
        if (bdropItem.hasData()) {
            subChart.addItemDataList(bdropItem);
            fpFlag = 2;
        }

        DdtChartOther.ChartItem staItem = addStateInfo(chargingRecord);
        if (staItem.hasData()) {
            subChart.addItemDataList(staItem);
            fpFlag = 2;
        }

        DdtChartOther.ChartItem advItem = addAdvInfo(chargingRecord);
        if (advItem.hasData()) {
            subChart.addItemDataList(advItem);
            fpFlag = 2;
        }

        return fpFlag;
    }

    private void initChartItem(DdtChartOther.ChartItem item, String data1, String data2, String data3) {
        item.setData("legend", data1);
        item.setData("type", data2);
        item.setData("tips", data3);
    }

    /**
     * Shows the charge cycle count read from CHCYC.
     */
    private DdtChartOther.ChartItem addStateInfo(ChargingRecord record) {
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("title", mContext.getString(R.string.chg_state_title));

        StringBuilder content = new StringBuilder();
        content.append(mContext.getString(R.string.chg_state_cycle)).append(record.mChgCycles).append(System.lineSeparator());

        chartItem.setData("data", content.toString());
        return chartItem;
    }

    /**
     * Adds temperature advice when the maximum battery temperature exceeds 35, then battery advice
     * when isNeedCheckBat holds. When the battery advice stands alone, every '2' in its text is
     * replaced by '1'. With neither advice, the panel data is an empty string.
     */
    private DdtChartOther.ChartItem addAdvInfo(ChargingRecord record) {
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("title", mContext.getString(R.string.chg_adv_title));

        String showAdv = "";
        if (record.mMaxTemp > MAX_TEMPERATURE_THRESHOLD) {
            showAdv = showAdv + mContext.getString(R.string.chg_adv_temp);
        }
        if (isNeedCheckBat(record)) {
            if (TextUtils.isEmpty(showAdv)) {
                showAdv = showAdv + mContext.getString(R.string.chg_adv_bat).replace("2", "1");
            } else {
                showAdv = showAdv + mContext.getString(R.string.chg_adv_bat);
            }
        }
        chartItem.setData("data", showAdv);
        return chartItem;
    }

    /**
     * Computes CAPFCC as an integer percentage of BATCAP and passes it with the cycle count to
     * BatteryCheckDdt.isBatteryFccPass; a zero BATCAP returns false before any division. Example:
     * 3600 and 4000 give 90.
     */
    private boolean isNeedCheckBat(ChargingRecord record) {
        if (record == null || record.mBatCapacity == 0) {
            return false;
        }

        int fccPerc = record.mBatCaculateCapacity * 100 / record.mBatCapacity;
        return !BatteryCheckDdt.isBatteryFccPass(record.mChgCycles, fccPerc);
    }

    /**
     * Divides LCDTIME by 60 with integer division and shows the result with a minute unit; for
     * example, 150 gives 2.
     */
    private DdtChartOther.ChartItem addBatDropInfo(ChargingRecord record) {
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("title", mContext.getString(R.string.chg_csp_title));
        long onTime = record.mScreenOnTime / TIME_MINUTE_TO_HOUR;

        StringBuilder content = new StringBuilder();
        content.append(mContext.getString(R.string.chg_csp_lcd)).append(onTime).append(UNIT_MINUTE).append(System.lineSeparator());

        chartItem.setData("data", content.toString());
        return chartItem;
    }

    /**
     * Builds the detail text from fixed substrings of the time strings, cut at DateUtil's index
     * constants, so each time string must be at least that long; only newer-format records reach
     * this method. The end time is the plug-out time below 100% and the full-charge time at 100%.
     */
    private DdtChartOther.ChartItem addDetailInfo(ChargingRecord record) {
        DdtChartOther.ChartItem item = new DdtChartOther.ChartItem();
        item.setData("title", mContext.getString(R.string.chg_detail_title));
        StringBuilder data = new StringBuilder();
        data.append(mContext.getString(R.string.chg_date));
        data.append(record.mChgPluginTime.substring(0,
                DateUtil.DATE_END_IDX)).append(" ");
        data.append(record.mChgPluginTime.substring(DateUtil.START_IDX1,
                DateUtil.TIME_END_IDX)).append(REGION_FLAG);

        if (record.mEndBatPercent < 100) {
            data.append(record.mChgPlugoutTime.substring(DateUtil.START_IDX1,
                    DateUtil.TIME_END_IDX)).append(System.lineSeparator());
        } else {
            data.append(record.mChgFullTime
                    .substring(DateUtil.START_IDX1, DateUtil.TIME_END_IDX))
                    .append(System.lineSeparator());
        }
        data.append(mContext.getString(R.string.chg_start_quantity)).append(record.mStartBatPercent)
                .append("%").append(System.lineSeparator());
        data.append(mContext.getString(R.string.chg_end_quantity)).append(record.mEndBatPercent)
                .append("%").append(System.lineSeparator());

        // The singular unit is used only for durations of 0 or 1 minute.
        String timeUnit = record.mChargingTime > CHARGE_TIME_ONE_MINUTE
                ? mContext.getString(R.string.temp_minutes) : mContext.getString(R.string.temp_minute);
        data.append(mContext.getString(R.string.chg_time)).append(record.mChargingTime)
                .append(timeUnit).append(System.lineSeparator());

        // A non-positive current or voltage is shown as "/".
        if (0 >= record.mMaxCurrent) {
            data.append(mContext.getString(R.string.chg_current)).append("/")
                    .append(System.lineSeparator());
        } else {
            data.append(mContext.getString(R.string.chg_current)).append(record.mMaxCurrent)
                    .append(UNIT_MILLIAMPERE).append(System.lineSeparator());
        }

        if (0 >= record.mMaxVoltage) {
            data.append(mContext.getString(R.string.chg_voltage))
                    .append("/").append(System.lineSeparator());
        } else {
            data.append(mContext.getString(R.string.chg_voltage)).append(record.mMaxVoltage)
                    .append(UNIT_MILLIVOLT).append(System.lineSeparator());
        }
        item.setData("data", data.toString());
        return item;
    }

    /**
     * Starts from the latest-times label with n = i + 1 and adds a days-ago suffix from the
     * session's plug-in time key. Slot 0 never gets the suffix because of the i > 0 check, and an
     * unparsable key keeps the base label. Days are whole days by integer division; for example,
     * 2.5 days ago gives 2.
     */
    private String getXaxisLabel(int i, List<Map.Entry<String, ChargingRecord>> records) {
        // 无
        String xLabel = mContext.getString(R.string.chg_latest_times, (i + 1));

        Map.Entry<String, ChargingRecord> record = null;
        if (i > 0 && i < records.size()) {
            // 有效记录
            record = records.get(i);
        }

        Date date = record != null ? DateUtil.stringToDate(record.getKey()) : null;
        if (date == null) {
            if (record != null) {
                Log.i(TAG, "stringToDate null: " + record.getKey());
            } else {
                Log.i(TAG, "stringToDate null: record is null ");
            }
            return xLabel;
        }

        long lastDay = (System.currentTimeMillis() - date.getTime()) / TIME_ONE_DAY;
        // n日前
        xLabel += "（" + mContext.getString(R.string.chg_date_before, lastDay) + "）";
        return xLabel;
    }

    /**
     * Pages through events of eventId, starting at the date 30 days ago. Each page is appended,
     * and the next query starts from a time derived from the last event's occurrence time. Paging
     * stops on an empty page or when DateUtil.isAfter places the 30-days-ago time after that
     * occurrence time.
     */
    private List<Event> getEventInfoData(int eventId) {
        String queryStartTime = DateUtil.getDaysAgo(MONITOR_DAYS, "yyyy/MM/dd");
        List eventList = new ArrayList<Event>();
        while (true) {
            Log.i(TAG, "startTime = " + queryStartTime);
            List<Event> list = ObtainEvent.getEventList(mContext, eventId, queryStartTime);
            if (NullUtil.isNull(list)) {
                break;
            }
            Log.i(TAG, "list size: " + list.size());
            eventList.addAll(list);
            String index = list.get(list.size() - 1).getOccurrenceTime();

            if (DateUtil.isAfter(DateUtil.getDaysAgo(MONITOR_DAYS), index)) {
                break;
            }
            queryStartTime = DateUtil.getDateStringAfterCertainSecond(index, 3000L);
        }

        return eventList;
    }

    /**
     * A plug-in time counts as invalid when it is absent, before the start of the day 30 days ago,
     * or after the current time.
     */
    private boolean isDateInvalid(String date) {
        String endTime = DateUtil.getCurrentDateString();
        String startTime = DateUtil.getDaysAgoStart(MONITOR_DAYS, "yyyy-MM-dd HH:mm:ss");

        if (NullUtil.isNull(date)
                || DateUtil.isAfter(startTime, date)
                || DateUtil.isAfter(date, endTime)) {
            return true;
        }
        return false;
    }

    /**
     * Keys the map by plug-in time string; insertion follows event order, and drawCharting sorts
     * the entries afterwards.
     */
    private Map<String, ChargingRecord> getChargingRecordsByDay(List<Event> eventList) {
        Map<String, ChargingRecord> records = new LinkedHashMap<>();
        int infoSize = eventList.size() - 1;
        for (int i = 0; i <= infoSize; i++) {
            Event event = eventList.get(i);
            if (event == null) {
                continue;
            }
            Optional<JSONObject> optional = event.getParamJson();
            JSONObject json = optional.orElse(null);
            if (json == null) {
                continue;
            }

            if (mIsLatestVer) { // 6.0
                setRecordsForEmui6(records, json);
            } else { // 5.0
                setRecordsForEmui5(records, json);
            }
        }
        return records;
    }

    /**
     * Drops sessions shorter than 2 minutes, including those whose times failed to parse and so
     * kept a duration of 0.
     */
    private void setRecordsForEmui6(Map<String, ChargingRecord> records, JSONObject json) {
        if (records == null || json == null) {
            return;
        }
        ChargingRecord record = new ChargingRecord(json);
        if (record.mChargingTime < MIN_CHARGE_TIMES) {
            return;
        }

        setChargingRecord(records, record);
    }

    /**
     * Older-format events carry a session history as text; each session rebuilt from it is added
     * under its plug-in time.
     */
    private void setRecordsForEmui5(Map<String, ChargingRecord> records, JSONObject json) {
        if (records == null || json == null) {
            return;
        }

        List<ChargingRecord> recordList = new ArrayList<>();
        recordList = getRecordList(json);
        if (NullUtil.isNull(recordList)) {
            return;
        }
        for (ChargingRecord record : recordList) {
            if (NullUtil.isNull(record)) {
                continue;
            }

            setChargingRecord(records, record);
        }
    }

    /**
     * Only the first record for a given plug-in time is kept; a RuntimeException while validating
     * the date drops the record.
     */
    private void setChargingRecord(Map<String, ChargingRecord> records, ChargingRecord record) {
        String date = record.mChgPluginTime;
        try {
            if (isDateInvalid(date)) {
                return;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "isDateInvalid RuntimeException");
            return;
        }

        if (!records.containsKey(date)) {
            records.put(date, record);
        }
    }

    /**
     * Both fields are strings of time=value pairs separated by ';'; missing fields give empty
     * strings and so yield no pairs.
     */
    private List<ChargingRecord> getRecordList(JSONObject json) {
        String strNum = json.optString(REAL_TIME_BAT_LEVEL);
        String strState = json.optString(REAL_TIME_CHARGE_STATE);

        Map<Long, Integer> batlevelMap = getLevelInfo(strNum);
        Map<Long, String> chgStateMap = getStateInfo(strState);
        Log.i(TAG, "batlevelMap.size(): " + batlevelMap.size()
                + ", chgStateMap.size(): " + chgStateMap.size());

        return getChargingRecords(batlevelMap, chgStateMap);
    }

    /**
     * Example: "100=true;200=false" maps 100 to "true" and 200 to "false". Pairs without '=' are
     * skipped, an unparsable time becomes 0, and a repeated time keeps its last value.
     */
    private Map<Long, String> getStateInfo(String strNum) {
        String[] lineItem = strNum.split(";");
        Map<Long, String> chgStateMap = new HashMap<Long, String>(16);
        for (String lineInfo : lineItem) {
            String[] chgItem = lineInfo.split("=");
            if (chgItem.length > 1) {
                chgStateMap.put(string2Long(chgItem[0]), chgItem[1]);
            }
        }
        return chgStateMap;
    }

    /**
     * Same format as getStateInfo, with integer levels; an unparsable level becomes 0.
     */
    private Map<Long, Integer> getLevelInfo(String strNum) {
        String[] lineItem = strNum.split(";");
        Map<Long, Integer> batlevelMap = new HashMap<Long, Integer>(16);
        for (String lineInfo : lineItem) {
            String[] chgItem = lineInfo.split("=");
            if (chgItem.length > 1) {
                batlevelMap.put(string2Long(chgItem[0]), string2Integer(chgItem[1]));
            }
        }
        return batlevelMap;
    }

    private long string2Long(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            Log.i(TAG, "NumberFormatException");
            return 0 ;
        }
    }

    private int string2Integer(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Log.i(TAG, "NumberFormatException");
            return 0 ;
        }
    }

    /**
     * Walks plug-state times from newest to oldest and lets chargeDateExecption decide which
     * entries close a session. Each closing entry builds a record from the current plug-out and
     * plug-in times, then clears the plug-in and makes the closing time the next plug-out.
     * Example: states 100=true, 200=false, 300=true, 400=false give sessions 300 to 400 and 100 to
     * 200, newest first.
     */
    private List<ChargingRecord> getChargingRecords(Map<Long, Integer> batlevelInfo,
                                                    Map<Long, String> chgStateInfo) {
        List<ChargingRecord> records = new ArrayList<>();
        if (batlevelInfo == null || chgStateInfo == null) {
            return records;
        }
        ChargingRecord record;
        List stateKey = new ArrayList<>(chgStateInfo.keySet());

        Collections.sort(stateKey);
        for (int i = stateKey.size() - 1; i >= 0; --i) {
            long keyDate = (long) stateKey.get(i);
            String chgState = chgStateInfo.get(keyDate);
            if (NullUtil.isNull(chgState)) {
                continue;
            }
            if (chargeDateExecption(chgState, keyDate, i)) {
                continue;
            }

            // getRecord reads the plug times as chargeDateExecption left them after handling this
            // entry.
            record = getRecord(mPlugOutDate, mPlugInDate, batlevelInfo).orElse(null);
            mPlugInDate = DATE_VALUE_ZERO;
            mPlugOutDate = keyDate;

            if (NullUtil.isNull(record)) {
                continue;
            }
            records.add(record);
        }

        return records;
    }

    /**
     * Returns true to skip an entry. Until a plug-out is known, only a "false" state sets it.
     * While no plug-in is known, another "false" moves the plug-out earlier and a "true" sets the
     * plug-in. Once a plug-in is known, a further "true" moves it earlier, and any other state
     * returns false, which closes the session. At index 0, the oldest entry, the plug-in branches
     * also return false, so the last session still gets closed.
     */
    private boolean chargeDateExecption(String chgState, long keyDate, int i) {
        if (mPlugOutDate == DATE_VALUE_ZERO) {
            if (chgState.equalsIgnoreCase("false")) {
                mPlugOutDate = keyDate;
            }
            return true;
        } else if (mPlugInDate == DATE_VALUE_ZERO && chgState.equalsIgnoreCase(STATE_PLUG_OUT)) {
            mPlugOutDate = keyDate;
            return true;
        } else if (mPlugInDate == DATE_VALUE_ZERO) {
            if (chgState.equalsIgnoreCase(STATE_PLUG_IN)) {
                mPlugInDate = keyDate;
            }
            if (i > 0) {
                return true;
            }
        } else if (chgState.equalsIgnoreCase(STATE_PLUG_IN)) {
            mPlugInDate = keyDate;
            if (i > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the last level reading at or before plug-in as the start, and the last reading after
     * plug-in up to plug-out as the end. Sessions without both readings, starting at 100, gaining
     * under 1 percent or lasting under 2 minutes yield empty. Duration ends at the full reading
     * when the end level is 100 and at plug-out otherwise, divided by 60000 to get minutes.
     * Example: 40 just before plug-in and 80 before a plug-out 60 minutes later give 40 to 80 over
     * 60 minutes.
     */
    private Optional<ChargingRecord> getRecord(long plugOutDate,
                                               long plugInDate, Map<Long, Integer> batlevelInfo) {
        long levelStartData = 0;
        long levelEndData = 0;

        List date = new ArrayList<>(batlevelInfo.keySet());

        Collections.sort(date);
        for (Object d : date) {
            long data = (long) d;
            // get start time
            if (data <= plugInDate) {
                levelStartData = data;
            } else if (data <= plugOutDate) {
                levelEndData = data;
            } else {
                break;
            }
            // A reading of 100 ends the scan, so the end level is the first full reading whenever
            // one occurs inside the session.
            if (batlevelInfo.get(data) == 100) {
                break;
            }
        }

        if (levelStartData == DATE_VALUE_ZERO || levelEndData == DATE_VALUE_ZERO
                || batlevelInfo.get(levelStartData) == 100) {
            return Optional.empty();
        }

        Log.i(TAG, "plugInDate:" + plugInDate + "  plugOutDate:" + plugOutDate
                + "  levelStartData:" + levelStartData + "  levelEndData:" + levelEndData);
        ChargingRecord record = new ChargingRecord();
        record.mChgPluginTime = DateUtil.dateLng2Str(plugInDate, "yyyy-MM-dd HH:mm:ss");
        record.mChgPlugoutTime = DateUtil.dateLng2Str(plugOutDate, "yyyy-MM-dd HH:mm:ss");
        record.mStartBatPercent = batlevelInfo.get(levelStartData);
        record.mEndBatPercent = batlevelInfo.get(levelEndData);
        Log.i(TAG, "mChgPluginTime:" + record.mChgPluginTime + "  mChgPlugoutTime:"
                + record.mChgPlugoutTime + "  mStartBatPercent:" + record.mStartBatPercent
                + "  mEndBatPercent:" + record.mEndBatPercent);

        if (batlevelInfo.get(levelEndData) == 100) {
            record.mChargingTime = (levelEndData - plugInDate) / 60000L;
        } else {
            record.mChargingTime = (plugOutDate - plugInDate) / 60000L;
        }
        if (((record.mEndBatPercent - record.mStartBatPercent) < MIN_BATTERY_PERCENT)
                || ((record.mChargingTime) < MIN_CHARGE_TIMES)) {
            return Optional.empty();
        }

        Log.i(TAG, "mChargingTime: " + (record.mChargingTime / 60.0f));
        return Optional.ofNullable(record);
    }

    /**
     * Holds one charging session, either read from a newer-format event's JSON or assembled by
     * getRecord; times are kept as strings and mChargingTime is in minutes.
     */
    private final class ChargingRecord {
        private String mChgPluginTime = "";
        private String mChgPlugoutTime = "";
        private int mStartBatPercent = 0;
        private int mEndBatPercent = 0;
        private long mChargingTime = 0;
        private int mChargerType = 0;
        private int mBatCapacity = 0;
        private int mBatCaculateCapacity = 0;
        private int mChgCycles = 0;
        private String mChgFullTime = "";
        private int mMaxVoltage = 0;
        private int mMaxCurrent = 0;
        private int mMaxTemp = 0;
        private int mScreenOnTime = 0;

        /**
         * Used by getRecord, which fills in only the times, the battery percentages and the
         * duration.
         */
        ChargingRecord() {
        }

        /**
         * Absent JSON keys leave numbers at 0 and strings empty.
         */
        ChargingRecord(JSONObject param) {
            mChargerType = param.optInt("CHTP");
            mBatCapacity = param.optInt("BATCAP");
            mBatCaculateCapacity = param.optInt("CAPFCC");
            mChgCycles = param.optInt("CHCYC");
            mChgPluginTime = param.optString("CHINT");
            mChgPlugoutTime = param.optString("CHOUTT");
            mChgFullTime = param.optString("CHENDT");
            mStartBatPercent = param.optInt("SUISOC");
            mEndBatPercent = param.optInt("EUISOC");
            mMaxVoltage = param.optInt("MAXVBUS");
            mMaxCurrent = param.optInt("IBUSMAX");
            mMaxTemp = param.optInt("BATMAXTEMP");
            mScreenOnTime = param.optInt("LCDTIME");
            setChargingTime();
        }

        /**
         * The duration ends at the plug-out time below 100% and at the full-charge time at 100%.
         * If either time fails to parse, mChargingTime stays 0, which setRecordsForEmui6 later
         * drops.
         */
        void setChargingTime() {
            long endTime;
            if (mEndBatPercent < 100) {
                endTime = getTime(mChgPlugoutTime);
            } else {
                endTime = getTime(mChgFullTime);
            }

            long startTime = getTime(mChgPluginTime);
            if (endTime == 0 || startTime == 0) {
                return;
            }
            mChargingTime = endTime - startTime;
            Log.i(TAG, "mChargingTime:  " + mChargingTime);
        }

        /**
         * Returns the time in epoch minutes, or 0 when DateUtil cannot parse the string.
         */
        private long getTime(String timeString) {

            Date date = DateUtil.stringToDate(timeString);
            if (date == null) {
                Log.i(TAG, "stringToDate return null, dateString:" + timeString);
                return 0;
            }
            return date.getTime() / 60000L;
        }
    }
}
