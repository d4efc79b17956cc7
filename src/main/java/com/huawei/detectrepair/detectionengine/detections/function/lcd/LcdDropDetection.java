/*
 * Decides whether the screen has drop-related faults by combining fault-tree thresholds with drop
 * events and LCD-invalid events read through ObtainEvent. startCheck installs a validator on the
 * LCD fault tree. When the tree reports DROP_FAULT_ID, checkFaultTreeAndFaultEvent parses the
 * expand and fold threshold beans and the monitor-day counts from the tree JSON, then matches
 * events against them. LCD-invalid times are paired with nearby matching drops, drop events are
 * grouped per screen state and ranked by height, and each finding becomes a fault item while
 * mDetectResult ends as pass or fail. Parsing must run first because both event queries read the
 * thresholds and day counts it sets.
 */
package com.huawei.detectrepair.detectionengine.detections.function.lcd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LCD Drop Detection
 */
public class LcdDropDetection {
    private static final String MODULE_NAME = "LcdDropDetection";
    private static final String TAG = "LcdDropDetection";
    /**
     * Result codes passed to the callback; mDetectResult starts at DROP_RESULT_NA, so -1 is
     * reported if no check has run.
     */
    private static final int DROP_RESULT_FAIL = 1;
    private static final int DROP_RESULT_PASS = 0;
    private static final int DROP_RESULT_NA = -1;
    private static final String TREE_NAME = "LCD";
    private static final int DROP_EVENT_ID = 936005000;
    private static final int LCD_INVALID_EVENT_ID = 926011027;
    private static final String DROP_FAULT_ID = "845008001";
    private static final String DROP_MONITOR_DAYS_NAME = "dropMonitorDays";
    private static final String LCD_INVALID_MONITOR_DAYS_NAME = "lcdInvalidMonitorDays";
    private Context mContext;
    private int mDetectFlag;
    private FaultTreeInstance mFaultTreeInstance;
    private int mDetectResult = DROP_RESULT_NA;
    private List<LcdDropBean> mExpandDropList = null;
    private List<LcdDropBean> mCollopseDropList = null;

    /**
     * Window for pairing a drop with an LCD-invalid event, measured as invalid time minus drop
     * time in milliseconds: a drop may precede the invalid event by up to 86,400,000 ms (24 hours)
     * or follow it by up to 10,000 ms.
     */
    private static final long MAX_INVALID_TIME = 24 * 60 * 60 * 1000L;
    private static final long MIN_INVALID_TIME = -10 * 1000L;
    // At most 2 LCD invalid occurrence time points are reported.
    private static final int MAX_LCD_HAPPEN_COUNT = 2;
    /**
     * In saveLcdInvalidResult a count of 1 selects the first fault and advice pair; a count of 2
     * selects the second.
     */
    private static final int ONE_LCD_HAPPEN_COUNT = 1;

    /**
     * Threshold beans parsed from the fault tree's expand and fold objects; both stay null when
     * parsing fails, and the check then passes.
     */
    private LcdDropBean mExpandParameter = null;
    private LcdDropBean mFoldParameter = null;
    /**
     * Look-back periods in days for the two event queries; optInt leaves them at 0 when the keys
     * are absent.
     */
    private int mDropMonitorDays;
    private int mLcdInvalidMonitorDays;
    private static final int LIST_INIT_SIZE = 10;

    /**
     * Constructor
     *
     * @param context   Context
     * @param detectMode   detect mode
     * @param faultTreeInstance faultTree Instance
     */
    public LcdDropDetection(Context context, int detectMode, FaultTreeInstance faultTreeInstance) {
        mContext = context;
        mDetectFlag = detectMode;
        mFaultTreeInstance = faultTreeInstance;
    }

    /**
     * start check
     *
     * @param callback callback
     */
    public void startCheck(Callback callback) {
        Log.i(TAG, "startCheck");
        // The calling thread must not already have a Looper, since Looper.prepare throws in that
        // case; the Looper is needed so the timeout can be posted and later run by Looper.loop at
        // the end.
        Looper.prepare();
        final Handler resultHandler = new Handler(Looper.myLooper());
        // Timeout: unless a validator removes it first, after 10 seconds this quits the loop and
        // reports whatever mDetectResult holds at that moment.
        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "postDelayed Runnable called");
                resultHandler.getLooper().quit();
                callback.detectionResult(mDetectResult);
            }
        }, 10000L);
        // Every validateFault call quits the looper and returns false. Only the overload given
        // DROP_FAULT_ID cancels the timeout and runs the drop checks synchronously inside the
        // fault-tree evaluation.
        InterfaceRuleValidatorWithFaultId interfaceRuleValidator = new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String faultTree) {
                Log.i(TAG, "validateFault called");
                resultHandler.getLooper().quit();
                return false;
            }

            @Override
            public boolean validateFault(String faultTree, String faultId, String faultEventId) {
                Log.i(TAG, "faultId:" + faultId);
                resultHandler.getLooper().quit();
                if (TextUtils.equals(faultId, DROP_FAULT_ID)) {
                    resultHandler.removeCallbacksAndMessages(null);
                    checkFaultTreeAndFaultEvent(faultTree);
                }
                return false;
            }
        };
        // getNormalDetectionResult evaluates the LCD tree with the validator attached; the
        // validator is cleared right after.
        mFaultTreeInstance.setInterfaceRuleValidator(interfaceRuleValidator);
        mFaultTreeInstance.getNormalDetectionResult(TREE_NAME);
        mFaultTreeInstance.setInterfaceRuleValidator(null);
        Log.i(TAG, "detectionResult:" + mDetectResult);
        // Reports the result reached during evaluation. Looper.loop then processes queued messages
        // until the looper is quit, which may run the timeout and report a second time.
        callback.detectionResult(mDetectResult);
        Looper.loop();
    }

    /**
     * check fault tree and getting database events.
     *
     * @param faultTreeJson fault tree json data
     */
    private void checkFaultTreeAndFaultEvent(String faultTreeJson) {
        // Parsing sets the thresholds and monitor days that every later step reads, so it must
        // come first.
        faultTreeJsonParser(faultTreeJson);
        // Without both threshold beans no event can be matched, so the check is recorded as a
        // pass.
        if (!hasFaultTreeData()) {
            mDetectResult = DROP_RESULT_PASS;
            savePassResult();
            return;
        }
        // Runs before the drop query and may already set DROP_RESULT_FAIL, which the final check
        // below keeps.
        saveLcdInvalidResult();
        // get database events
        getFaultEventFromHiview();

        // Entered when NullUtil reports at least one drop list as not null; both lists stay null
        // when the drop query returned no event list.
        if (!NullUtil.isNull(mExpandDropList) || !NullUtil.isNull(mCollopseDropList)) {
            // check max height events for expand state
            checkMaxHeightDropBean(mExpandDropList);
            // check max height events for fold state
            checkMaxHeightDropBean(mCollopseDropList);
            // Each list was sorted by height first, so saveFailResult takes the highest drop; the
            // test item is then marked 1.
            mDetectResult = DROP_RESULT_FAIL;
            saveFailResult(mExpandDropList);
            saveFailResult(mCollopseDropList);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(MODULE_NAME, 1);
        }

        // Pass only if neither the LCD-invalid step nor the drop step set a failure.
        if (mDetectResult != DROP_RESULT_FAIL) {
            mDetectResult = DROP_RESULT_PASS;
            savePassResult();
        }
    }

    /**
     * save lcd invalid result
     */
    private void saveLcdInvalidResult() {
        List<LcdDropBean> validLcdInvalidList = new ArrayList<>(LIST_INIT_SIZE);
        List<Long> occurrenceTimeList = new ArrayList<>(LIST_INIT_SIZE);
        // Fills both lists: occurrenceTimeList with sorted, distinct LCD-invalid times, and
        // validLcdInvalidList with drops that match the expand thresholds.
        getFaultEventFromHiviewForLcdInvalid(validLcdInvalidList, occurrenceTimeList);
        if (NullUtil.isNull(occurrenceTimeList) || NullUtil.isNull(validLcdInvalidList)) {
            return;
        }
        // Maps each invalid time to the drop times that fall inside the window.
        HashMap<Long, List<Long>> map = getLcdValidWithDropMap(validLcdInvalidList, occurrenceTimeList);
        List<String> eventExtraParaList = new ArrayList<>(LIST_INIT_SIZE);
        int count = 0;
        // The times are ascending, so at most the two earliest invalid times that have a drop list
        // are reported.
        for (Long lcdInvalidTime : occurrenceTimeList) {
            if (count == MAX_LCD_HAPPEN_COUNT) {
                break;
            }
            List<Long> dropTime = map.get(lcdInvalidTime);
            if (NullUtil.isNull(dropTime)) {
                continue;
            }

            // find the drop time closest to the LCD invalid time
            Long findDropTime = dropTime.get(0);
            // Because the test uses <=, a tie goes to the later entry in the list. Example: an
            // invalid time T with drops at T-5000 and T+3000 ms gives intervals 5000 and -3000, so
            // the drop at T+3000 is chosen.
            Long interval = (lcdInvalidTime - findDropTime);
            for (Long currentDropTime : dropTime) {
                Long iteratorInterval = (lcdInvalidTime - currentDropTime);
                if (Math.abs(iteratorInterval) <= Math.abs(interval)) {
                    findDropTime = currentDropTime;
                    interval = iteratorInterval;
                }
            }
            // Two strings are added per invalid time: the chosen drop time, then the later of the
            // drop time and the invalid time. In the example above both strings are T+3000.
            eventExtraParaList.add(DateUtil.dateLongToStr(findDropTime, "yyyy-MM-dd HH:mm:ss"));
            if ((lcdInvalidTime - findDropTime) < 0) {
                eventExtraParaList.add(DateUtil.dateLongToStr(findDropTime, "yyyy-MM-dd HH:mm:ss"));
            } else {
                eventExtraParaList.add(DateUtil.dateLongToStr(lcdInvalidTime, "yyyy-MM-dd HH:mm:ss"));
            }
            count++;
        }
        // No invalid time had a paired drop, so nothing is recorded and the result is unchanged.
        if (count == 0) {
            return;
        }
        // Example: if only the earliest invalid time had nearby drops, count is 1, two time
        // strings are passed, and the single-occurrence pair is used.
        mDetectResult = DROP_RESULT_FAIL;
        if (count == ONE_LCD_HAPPEN_COUNT) {
            addLcdInvalidFault("845008003", "545008003",
                eventExtraParaList);
        } else {
            addLcdInvalidFault("845008004", "545008004",
                eventExtraParaList);
        }
    }

    /**
     * getFaultEventFromHiviewForLcdInvalid
     *
     * @param validLcdInvalidList   valid Lcd Invalid List
     * @param occurrenceTimeList    occurrence time list
     */
    private void getFaultEventFromHiviewForLcdInvalid(List<LcdDropBean> validLcdInvalidList,
        List<Long> occurrenceTimeList) {
        // This drop query uses the LCD-invalid look-back, so both event sets cover the same days.
        List<Event> eventList = ObtainEvent.getEventListAll(mContext, DROP_EVENT_ID, mLcdInvalidMonitorDays);
        List<Event> lcdEventList = ObtainEvent.getEventListAll(mContext,
            LCD_INVALID_EVENT_ID, mLcdInvalidMonitorDays);
        // Converts each occurrence string to milliseconds, then sorts ascending and removes
        // duplicates. These times are added even if the drop query returns null.
        List<Long> orginList = lcdEventList.stream().map(hiviewEvent -> hiviewEvent.getOccurrenceTime())
            .map(longData -> DateUtil.dateStrToLong(longData, "yyyy-MM-dd HH:mm:ss"))
            .sorted((o1, o2) -> Long.compare(o1, o2)).distinct().collect(Collectors.toList());
        occurrenceTimeList.addAll(orginList);

        if (NullUtil.isNull(eventList)) {
            Log.e(TAG, "getFaultEventFromHiviewForLcdInvalid eventList null error");
            return;
        }
        Log.i(TAG, "getFaultEventFromHiviewForLcdInvalid eventList size:" + eventList.size());
        for (Event event : eventList) {
            Optional<JSONObject> optional = event.getParamJson();
            JSONObject jsonObject = optional.orElse(null);
            if (jsonObject == null) {
                Log.e(TAG, "json param error");
                continue;
            }
            try {
                String happenTime = event.getOccurrenceTime();
                // Drops are matched here only against the expand thresholds, on material and,
                // unless the product ignores yaw, on yaw. Events with an identical occurrence
                // string are added once.
                LcdDropBean lcdDropBean = new LcdDropBean(jsonObject, happenTime, 0);
                lcdDropBean.queryDropBeanList(validLcdInvalidList, mExpandParameter);
                Log.i(TAG, "getFaultEventFromHiviewForLcdInvalid LcdDropBean:" + lcdDropBean.toString());
            } catch (NumberFormatException exception) {
                Log.e(TAG, "getFaultEventFromHiviewForLcdInvalid NumberFormatException");
            }
        }
    }

    /**
     * add Lcd Invalid Fault
     *
     * @param faultId   fault id
     * @param adviceId   advice id
     * @param faultEventParas  fault event paras
     */
    private void addLcdInvalidFault(String faultId, String adviceId, List<String> faultEventParas) {
        // Level 1 and the paired time strings go with the fault item to the saver for this detect
        // flag.
        ResultItem resultItem = new ResultItem(faultId);
        resultItem.setAdviceId(adviceId);
        resultItem.setLevel(1);
        resultItem.setFaultExtraParas(faultEventParas);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(MODULE_NAME, resultItem);
    }

    /**
     * Every invalid time gets an entry, possibly empty. Example for invalid time T: a drop at
     * T-3,600,000 ms gives 3,600,000 and is inside the window; a drop at T-90,000,000 exceeds
     * 86,400,000 and is excluded; a drop at T+20,000 gives -20,000, below -10,000, and is
     * excluded.
     */
    private HashMap<Long, List<Long>> getLcdValidWithDropMap(List<LcdDropBean> validLcdInvalidList,
        List<Long> occurrenceTimeList) {
        HashMap<Long, List<Long>> map = new HashMap<>();
        for (Long lcdInvalidTime : occurrenceTimeList) {
            List<Long> dropTime = new ArrayList<>(LIST_INIT_SIZE);
            for (LcdDropBean lcdDropBean : validLcdInvalidList) {
                Long dropHappenTime = DateUtil.dateStrToLong(lcdDropBean.getHappenTime(), "yyyy-MM-dd HH:mm:ss");
                Long effectTime = (lcdInvalidTime - dropHappenTime);
                if (effectTime <= MAX_INVALID_TIME && effectTime >= MIN_INVALID_TIME) {
                    dropTime.add(dropHappenTime);
                }
            }
            map.put(lcdInvalidTime, dropTime);
        }
        return map;
    }

    /**
     * fault tree json parser
     *
     * @param jsonString jsonString
     */
    private void faultTreeJsonParser(String jsonString) {
        // Empty input leaves the threshold beans unchanged.
        if (TextUtils.isEmpty(jsonString)) {
            Log.e(TAG, "[faultTreeJsonParser] json empty");
            return;
        }
        JSONObject expandObject = null;
        JSONObject collopseObject = null;
        // getJSONObject throws when the expand or fold key is missing; in that case the monitor
        // days are not read.
        try {
            JSONObject rootObject = new JSONObject(jsonString);
            expandObject = rootObject.getJSONObject(LcdDropBean.JSON_KEY_EXPAND);
            collopseObject = rootObject.getJSONObject(LcdDropBean.JSON_KEY_FOLD);
            mDropMonitorDays = rootObject.optInt(DROP_MONITOR_DAYS_NAME);
            mLcdInvalidMonitorDays = rootObject.optInt(LCD_INVALID_MONITOR_DAYS_NAME);
        } catch (JSONException e) {
            Log.e(TAG, "[faultTreeJsonParser] getJSONObject error");
        }
        if (expandObject == null || collopseObject == null) {
            Log.e(TAG, "[faultTreeJsonParser] json data null error");
            return;
        }
        try {
            // The thresholds carry an empty happen time, since only their numeric fields are
            // compared.
            mExpandParameter = new LcdDropBean(expandObject, LcdDropBean.EMPTY_STRING, 0);
            mFoldParameter = new LcdDropBean(collopseObject, LcdDropBean.EMPTY_STRING, 0);
            Log.i(TAG, "mExpandParameter:" + mExpandParameter.toString() + ",mFoldParameter:"
                + mFoldParameter.toString());
        } catch (NumberFormatException ex) {
            Log.e(TAG, "[faultTreeJsonParser] parseInt error");
            mExpandParameter = null;
            mFoldParameter = null;
        }
    }

    /**
     * Check the parameters parsed from the fault tree.
     *
     * @return true: both expand and fold parameters are available.
     */
    private boolean hasFaultTreeData() {
        return (NullUtil.isNull(mFoldParameter) || NullUtil.isNull(mExpandParameter)) ? false : true;
    }

    /**
     * get fault event from hi view
     */
    private void getFaultEventFromHiview() {
        // Drop events use their own look-back, dropMonitorDays.
        List<Event> eventList = ObtainEvent.getEventListAll(mContext, DROP_EVENT_ID, mDropMonitorDays);
        if (NullUtil.isNull(eventList)) {
            Log.e(TAG, "getFaultEventFromHiview eventList null error");
            return;
        }
        // The lists are created only when events came back; otherwise they stay null and
        // checkFaultTreeAndFaultEvent skips the fail path.
        mExpandDropList = new ArrayList<>();
        mCollopseDropList = new ArrayList<>();
        Log.i(TAG, "getFaultEventFromHiview eventList size:" + eventList.size());
        for (Event event : eventList) {
            Optional<JSONObject> optional = event.getParamJson();
            JSONObject jsonObject = optional.orElse(null);
            if (jsonObject == null) {
                Log.e(TAG, "json param error");
                continue;
            }
            try {
                String happenTime = event.getOccurrenceTime();
                LcdDropBean lcdDropBean = new LcdDropBean(jsonObject, happenTime, 0);
                // One event can enter both lists, once against the expand thresholds and once
                // against the fold thresholds. To enter a list it must match initSpeed and
                // material, reach at least the threshold height, and match yaw unless the product
                // name starts with an ignored model.
                lcdDropBean.selectValidateBeanList(mExpandDropList, mExpandParameter);
                lcdDropBean.selectValidateBeanList(mCollopseDropList, mFoldParameter);
                Log.i(TAG, "getFaultEventFromHiview LcdDropBean:" + lcdDropBean.toString());
            } catch (NumberFormatException exception) {
                Log.e(TAG, "getFaultEventFromHiview NumberFormatException");
            }
        }
        Log.i(TAG, "mExpandDropList size:" + mExpandDropList.size() + " ,mCollopseDropList size:"
            + mCollopseDropList.size());
    }

    /**
     * check max height drop bean
     *
     * @param dropBeanList drop bean list
     */
    private void checkMaxHeightDropBean(List<LcdDropBean> dropBeanList) {
        if (NullUtil.isNull(dropBeanList)) {
            Log.e(TAG, "checkMaxHeightDropBean list null");
            return;
        }
        // Sorted descending by height, so index 0 is the highest drop, which saveFailResult
        // reports.
        dropBeanList.sort(new LcdDropBeanComparator());
        Log.i(TAG, "checkMaxHeightDropBean:" + dropBeanList.get(0).toString());
    }

    /**
     * save pass result
     */
    private void savePassResult() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .updateResultOfTestItem(MODULE_NAME, 0);
    }

    /**
     * save fail result
     *
     * @param dropLcdBeanList drop Lcd Bean List
     */
    private void saveFailResult(List<LcdDropBean> dropLcdBeanList) {
        if (NullUtil.isNull(dropLcdBeanList)) {
            Log.e(TAG, "saveFailResult list null");
            return;
        }
        // take the first event of the list, which is sorted by height in descending order
        LcdDropBean bean = dropLcdBeanList.get(0);
        // save the screen status, drop count, time and drop data of the event
        List<String> faultEventParas = new ArrayList<>(LIST_INIT_SIZE);
        // The parameters are, in order: the screen-state text (expand when initSpeed is 1), the
        // list size as the drop count, the event time, the height with cm, then the HEIGHT, PITCH,
        // ROLL, YAW and TIME pairs.
        bean.restoreResultString(mContext, faultEventParas, dropLcdBeanList.size());
        ResultItem resultItem = new ResultItem("845008002");
        resultItem.setAdviceId("545008002");
        resultItem.setLevel(1);
        resultItem.setFaultExtraParas(faultEventParas);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(MODULE_NAME, resultItem);
    }

    /**
     * Callback for detection results
     */
    public interface Callback {
        /**
         * detection result
         *
         * @param result result
         */
        void detectionResult(int result);
    }

    private static class LcdDropBeanComparator implements Comparator<LcdDropBean> {
        @Override
        public int compare(LcdDropBean o1, LcdDropBean o2) {
            // Example: heights 80 and 120 compare as 120-80 = 40 > 0, which places the 120 cm drop
            // first.
            return o2.getHeight() - o1.getHeight();
        }
    }
}
