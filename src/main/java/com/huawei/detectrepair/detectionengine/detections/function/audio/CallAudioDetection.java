/*
 * Runs a call-audio check that combines two sources: hiview events with a fixed event id, and call
 * timestamps from the repair helper database's Call table. startCheck can first turn recent events
 * into fault codes through CallAudioHelper, then save those codes together with a chart. It then
 * loads both sources into the instance lists and decides, day by day over the last week, whether
 * the ratio of events to calls marks a fault. The steps share instance state: checkDataBeanList
 * must fill the two lists before checkFaultEvent runs, and getOneDayCallList fills mValidDayList
 * before it is read. Results go to the saver chosen by mDetectFlag.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio;

import android.content.Context;
import android.database.Cursor;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话检测
 *
 */
public class CallAudioDetection {
    private static final String TAG = "CallAudioDetection";

    private static final String EMPTY_STRING = "";

    /**
     * 标志为真
     */
    private static final String STR_TRUE = "true";

    /**
     * 默认情况下进行比较对照用到的值 0
     */
    private static final int CONSTANT_ZERO = 0;

    /**
     * 错误码首位为8表示本次检测项的类别是"故障"
     */
    private static final String FIRST_CHAR_FAULT = "8";

    /**
     * 错误码首位为5表示本次检测项的类别是"建议"
     */
    private static final String FIRST_CHAR_ADVICE = "5";

    /**
     * 通话异常故障码
     */
    private static final String CALL_AUDIO_FAULT_ID = "816003016";

    /**
     * 通话异常建议码
     */
    private static final String CALL_AUDIO_ADV_ID = "516003016";

    /**
     * 故障编号字段长度
     */
    private static final int FAULT_CODE_LENGTH = 9;

    /**
     * 要获取HIFI_BSD3_0_HISIPARA里面的hifi MIC字段
     */
    private static final String HIFI_BSD_DETECT_MIC_STEM_STRU = "HIFI_BSD_DETECT_MIC_STEM_STRU";

    /**
     * 要获取Event参数中HIFI_BSD3_0_HISIPARA字段的Value
     */
    private static final String HIFI_BSD3_0_HISIPARA = "HIFI_BSD3_0_HISIPARA";

    /**
     * The bound is the start of the day MONITOR_DAYS ago, formatted as yyyyMMddHH. Rows come
     * newest first, but the per-day filters below do not depend on that order.
     */
    private static final String QUERY_CALL_AUDIO_TIME_BEAN = "select * from Call where TimeStamp >= ? order by TimeStamp Desc";

    private static final String TIME_STAMP = "TimeStamp";

    private static final String LINE = "-";

    /**
     * 近7天的事件
     */
    private static final int LAST_SEVEN_DAYS = 7;
    private static final String STANDARD = "0";

    private static final String CHART_TYPE_BAR = "bar_chart";

    private static final int TWO_DAY = 2;

    /**
     * checkFaultEvent computes a ratio only when more than VALID_NUM days have calls, that is, at
     * least three.
     */
    private static final int VALID_NUM = 2;

    /**
     * checkSatisfied rounds the week ratio to two decimals before comparing. So 3/7 gives 0.43,
     * which does not fall below this value, while 2/7 gives 0.29, which does.
     */
    private static final String MIN_DAY_RATIO = "0.43";

    /**
     * This is the per-day limit used by otherDayCheck. One counted event against 10 calls gives
     * 0.10, which is below it; two against 10 gives exactly 0.20, which is not.
     */
    private static final String ONE_DAY_RATIO = "0.20";

    /**
     * TWO_DIGIT is both the division scale in checkSatisfied and the number of trailing characters
     * cut from a timestamp in callTimeChangeLong.
     */
    private static final int TWO_DIGIT = 2;

    private static final int FOUR_DIGIT = 4;

    /**
     * The first dash goes in at index 4, which moves the month end to index 7, where the second
     * dash goes.
     */
    private static final int SEVEN_DIGIT = 7;

    private String mModuleName;

    private Context mContext;

    /**
     * Selects the result saver and, in startCheck, the failure level: the value 1 gives level 2
     * and return value -3, and any other value gives level 4 and -4.
     */
    private int mDetectFlag;

    // 从hiview事件中整合出的音频参数数据集合
    private ArrayList<CallAudioParameterBean> mCallAudioParameterBeanList;

    /**
     * Holds call times in epoch milliseconds produced by getHwRepairHelperDb. checkDataBeanList
     * assigns it, and the per-day filters read it.
     */
    private ArrayList<CallAudioTimeBean> mCallAudioTimeBeanList;

    private static final int MONITOR_DAYS = 6;

    private static final int ONE_WEEK = 7;

    private static final int INIT_SIZE = 10;

    private static final int EVENT_ID = 904200012;

    /**
     * Cursor.getColumnIndex returns -1 when the column is absent.
     */
    private static final int COLUMN_INDEX_VERIFY = -1;

    /**
     * Holds day offsets, from 0 for today up to 6, on which at least one call was found.
     * getOneDayCallList appends to it while checkFaultEvent loops over the week.
     */
    private List<Integer> mValidDayList = new ArrayList<Integer>(INIT_SIZE);

    public CallAudioDetection(Context context, int detectFlag, String moduleName){
        mContext = context;
        mDetectFlag = detectFlag;
        mModuleName = moduleName;
    }


    /**
     * 开始通话音频检测
     * 如果isCallFaultShow为true，则先获取并保存通话故障码
     * @param isCallFaultShow 是否获取并保存通话故障码
     * @return -1表示无数据，1表示存在通话故障码，-3或-4表明有误的音频事件，0表示正常
     */
    public int startCheck(boolean isCallFaultShow) {
        // Stays null when isCallFaultShow is false, so the later NullUtil.isNull checks fall
        // through to the result based on the data.
        List<String> logIds = null;
        if(isCallFaultShow){ // 获取并保存通话故障码
            logIds = getCallFaultIds();
            saveCallFault(logIds);
        }
        // When either data source is empty, the ratio check is skipped and the result only
        // reflects whether fault codes were found.
        if (!checkDataBeanList()) {
            return NullUtil.isNull(logIds) ? -1 : 1;
        }
        boolean hasFaultEvent = checkFaultEvent();
        int faultResult = 0;
        if (hasFaultEvent) {
            if (mDetectFlag == 1) {
                saveFailResult(2);
                faultResult = -3;
            } else {
                saveFailResult(4);
                faultResult = -4;
            }
        }
        // Found fault codes take precedence: if NullUtil does not report the code list as null,
        // the result becomes 1, whatever the ratio check returned.
        int  detectResult = NullUtil.isNull(logIds) ? faultResult : 1;
        Log.i(TAG, "detectResult:" + detectResult);
        return detectResult;
    }

    private void saveCallFault(List<String> logIds) {
        // Each code is saved with its advice code, so 816003062 is paired with 516003062. The test
        // item is marked with status 1 once for every code.
        for (String logId : logIds) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(mModuleName, logId, turnAdviceId(logId), 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModuleName, 1);
        }
        // Runs after getCallFaultIds, which has already counted per-day fault events into
        // CallAudioHelper's shared RecentlyDayCall while building the codes.
        saveChartInfo(logIds);
    }

    /**
     *生成图表内容和信息，保存为检测结果
     * 已存在的信息 通话次数 麦克风故障 DMA故障
     *步骤1 获取七天内每天的通话次数，以及每天的麦克风或DMA故障次数
     *步骤2 调用DdtChartOther接口保存图表数据
     */
    private void saveChartInfo(List<String> logIds) {
        if(NullUtil.isNull(logIds)){
            return;
        }
        // This object is static in CallAudioHelper, and parsing the events has already filled its
        // mic and DMA day counts. The next call adds per-day call counts to the same object before
        // the chart reads them.
        RecentlyDayCall dayCallRate = CallAudioHelper.getRecentlyDayCall();
        CallAudioHelper.queryRecentlyDayCallNum();
        // 在logIds中找到816003060 麦克风故障或816003061 外设麦克风故障
        if (logIds.contains("816003060") || logIds.contains("816003061")) {
            //step 2 保存图表信息
            saveChartInfoData(dayCallRate.getCallNumDayDatas(), dayCallRate.getMicCallFaultDayDatas(), mContext
                    .getString(R.string.call_mic_web_title));
        }
        // 在logIds中找到816003062 DMA故障
        if (logIds.contains("816003062")) {
            //step 2 保存图表信息
            saveChartInfoData(dayCallRate.getCallNumDayDatas(), dayCallRate.getDmaCallfaultDayDatas(), mContext
                    .getString(R.string.call_dma_web_title));
        }
    }

    /**
     * 保存图表数据信息
     *
     * @param callNumDayDataList    每天的通话次数
     * @param callFaultDayDataList 每天的麦克风或DMA故障次数
     * @param title                 标题
     */
    private void saveChartInfoData(List<DayDataCall> callNumDayDataList,
                                   List<DayDataCall> callFaultDayDataList, String title) {
        // One chart holds two bar series. X labels are taken only from the call series and
        // numbered from 1 in list order; the fault series reuses the same indexes by position.
        DdtChartOther itemParentData = new DdtChartOther("ItemParent");
        itemParentData.setCommonData(title, title, mContext
                        .getString(R.string.date),
                mContext.getString(R.string.times), STANDARD);
        itemParentData.setSubTitleAndRoundFlag(EMPTY_STRING, STR_TRUE);
        DdtChartOther.ChartItem callNumberData = new DdtChartOther.ChartItem();
        callNumberData.setData("legend", mContext.getString(R.string.bsd_call_times));
        callNumberData.setData("type", CHART_TYPE_BAR);
        callNumberData.setData("tips", STR_TRUE);
        int callNum = 0;
        for (DayDataCall call : callNumDayDataList) {
            callNum++;
            // Each label is the part of the date from DateUtil.START_IDX onward, followed by the
            // weekday that DateUtil derives from the full yyyy/MM/dd date.
            String itemSingle = call.getDate().substring(DateUtil.START_IDX)
                    + DateUtil.dateToWeek(call.getDate(), "yyyy/MM/dd", mContext);
            itemParentData.addCommonxLabel("" + callNum, itemSingle);
            callNumberData.addItemData(callNum, itemSingle, 0, "" + call.getCount());
        }
        DdtChartOther.ChartItem errorData = new DdtChartOther.ChartItem();
        errorData.setData("legend", mContext.getString(R.string.call_error_title));
        errorData.setData("type", CHART_TYPE_BAR);
        errorData.setData("tips", STR_TRUE);
        int errorNum = 0;
        for (DayDataCall errorCall : callFaultDayDataList) {
            errorNum++;
            String itemError = errorCall.getDate().substring(DateUtil.START_IDX)
                    + DateUtil.dateToWeek(errorCall.getDate(), "yyyy/MM/dd", mContext);
            errorData.addItemData(errorNum, itemError, 0, "" + errorCall.getCount());
        }
        itemParentData.addItemDataList(callNumberData);
        itemParentData.addItemDataList(errorData);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart(mModuleName, itemParentData);
    }



    /**
     * 更新结果，更新为故障
     */
    private void saveFailResult(int itemResultStatusFailToAdvice) {
        // Both modes store the same fault code and advice code; only the level differs.
        ResultItem resultItem = new ResultItem(CALL_AUDIO_FAULT_ID);
        resultItem.setAdviceId(CALL_AUDIO_ADV_ID);
        resultItem.setLevel(itemResultStatusFailToAdvice);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModuleName, resultItem);
    }

    /**
     * 检查事件数据和通话记录数据是否存在
     *
     * @return false数据不存在
     */
    private boolean checkDataBeanList() {
        // 从hiview获取音频事件数据
        mCallAudioParameterBeanList = getFaultEventFromHiview();
        // The hiview list is loaded first, and if it is empty the database is not read at all.
        if (mCallAudioParameterBeanList.size() == 0) {
            Log.e(TAG, "LOG.DB IS NULL");
            return false;
        }

        mCallAudioTimeBeanList = getHwRepairHelperDb();
        if (mCallAudioTimeBeanList.size() == 0) {
            Log.e(TAG, "HWD.DB IS NULL");
            return false;
        }
        return true;
    }

    /**
     * 采用日常检测，存在通话麦不正常事件，需要同音频的其他检测一样，考虑有问题的天数问题
     * 1 查找是否有打电话
     * 2 锁定查看检测事件中，打电话的时候是否有麦克风检测事件
     * 3 比较 n/N。n表示满足条件的天数；N有效天数
     *
     * @return true 表示存在符合条件的事件
     * false 表示不符合条件的事件
     */
    private boolean checkFaultEvent() {
        boolean check = false;
        int validDayNum = 0;
        // 封装当天时间，获取有效天数
        for (int onceDay = 0; onceDay < ONE_WEEK; onceDay++) {
            getOneDayCallList(onceDay);
        }
        // For example, calls on 5 of the 7 days give a size of 5 and the check proceeds. Calls on
        // only 2 days return false without any ratio.
        if (mValidDayList.size() <= VALID_NUM) {
            return false;
        }
        if (mValidDayList.size() != 0) {
            // Counts the days whose own ratio of events to calls passes otherDayCheck.
            for (Integer daytime : mValidDayList) {
                if (otherDayCheck(daytime)) {
                    validDayNum++;
                }
            }
        }
        int validDayTime = mValidDayList.size();
        // For example, 5 valid days of which 2 pass gives 2/5 = 0.40, below 0.43, so a fault is
        // reported.
        check = checkSatisfied(validDayNum, validDayTime, MIN_DAY_RATIO);
        return check;
    }

    /**
     * 判断比例是否小于预期的比例值
     * @param num 满足条件的数量
     * @param validDay 总数
     * @param percentage 需要比较的比例0.43，0.20
     * @return true表示num不为0且比例小于percentage
     */
    private boolean checkSatisfied(int num, int validDay, String percentage) {
        Log.i(TAG, "num=" + num + " validDays=" + validDay + " percentage=" + percentage);
        // Zero qualifying items always gives false, so a day or a week with no matching events
        // never counts.
        if (num == CONSTANT_ZERO) {
            return false;
        }
        try {
            BigDecimal bigDecimal = new BigDecimal(num);
            BigDecimal sizeBd = new BigDecimal(validDay);
            // BigDecimal.ROUND_HALF_UP四舍五入算法，保留两位小数
            BigDecimal dividedNum = bigDecimal.divide(sizeBd, TWO_DIGIT, BigDecimal.ROUND_HALF_UP);
            BigDecimal min = new BigDecimal(percentage);
            return dividedNum.compareTo(min) < 0;
        } catch (ArithmeticException arithmeticException) {
            Log.e(TAG, "sizebd is zero");
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.e(TAG, "roundingMode is not valid rounding mode");
        }
        return false;
    }

    /**
     * 当天有通话记录时，将其存入有效天数内
     * @param onceDay 表示距今的天数，0表示今天
     */
    private void getOneDayCallList(int onceDay) {
        long dailyStart;
        long dailyEnd;
        // A negative offset asks DateUtil for a past day: onceDay 3 gives -3, three days back, and
        // offset 0 is today.
        if (onceDay != CONSTANT_ZERO) {
            dailyStart = DateUtil.getDailyStartTime(CONSTANT_ZERO - (long) onceDay);
            dailyEnd = DateUtil.getDailyEndTime(CONSTANT_ZERO - (long) onceDay);
        } else {
            dailyStart = DateUtil.getDailyStartTime(0L);
            dailyEnd = DateUtil.getDailyEndTime(0L);
        }
        // Only whether the day has any call matters here; the list itself is discarded.
        ArrayList<CallAudioTimeBean> oneDayCallList = selectOneDayCallList(dailyStart, dailyEnd);
        if (oneDayCallList.size() == 0) {
            Log.i(TAG, "hw daytime=" + onceDay);
            return;
        }
        mValidDayList.add(onceDay);
    }

    /**
     * 从事件数据中找出当天的数据
     * @param dailyStart 当天的起始时间
     * @param dailyEnd 当天的结束时间
     * @return 当天的事件数据列表
     */
    private ArrayList<CallAudioParameterBean> selectOneDayLogList(long dailyStart, long dailyEnd) {
        ArrayList<CallAudioParameterBean> oneDayBeans = new ArrayList<>(INIT_SIZE);
        long callTime;
        for (CallAudioParameterBean logValue : mCallAudioParameterBeanList) {
            callTime = logValue.getTime();
            // Event times are matched against the half-open range from start to before end, while
            // calls use an inclusive end. An event stamped exactly at dailyEnd is therefore not
            // counted for that day.
            if (dailyStart <= callTime && callTime < dailyEnd) {
                oneDayBeans.add(logValue);
            }
        }
        return oneDayBeans;
    }

    /**
     * 获取天内用户的通话列表
     * @param dailyStart 当前天的零点时间
     * @param dailyEnd   当前天的23:59:59
     * @return 返回用户的通话列表
     */
    private ArrayList<CallAudioTimeBean> selectOneDayCallList(long dailyStart, long dailyEnd) {
        ArrayList<CallAudioTimeBean> oneDayBeans = new ArrayList<CallAudioTimeBean>(INIT_SIZE);
        long callTime;
        for (CallAudioTimeBean timeValue : mCallAudioTimeBeanList) {
            callTime = timeValue.getTime();
            if (dailyStart <= callTime && callTime <= dailyEnd) {
                oneDayBeans.add(timeValue);
            }
        }
        return oneDayBeans;
    }

    /**
     * 检查某一天异常事件数与通话次数的比例
     * @param daytime 距今的天数
     * @return true满足条件，false不满足条件
     */
    private boolean otherDayCheck(int daytime) {
        long dailyStart;
        long dailyEnd;
        if (daytime != CONSTANT_ZERO) {
            dailyStart = DateUtil.getDailyStartTime(CONSTANT_ZERO - (long) daytime);
            dailyEnd = DateUtil.getDailyEndTime(CONSTANT_ZERO - (long) daytime);
        } else {
            dailyStart = DateUtil.getDailyStartTime(0L);
            dailyEnd = DateUtil.getDailyEndTime(0L);
        }
        ArrayList<CallAudioParameterBean> oneDayLogList = selectOneDayLogList(dailyStart, dailyEnd);
        ArrayList<CallAudioTimeBean> oneDayCallList = selectOneDayCallList(dailyStart, dailyEnd);
        // Only days with calls reach this method, so in practice this test rejects days with no
        // hiview events.
        if (oneDayLogList.size() == 0 || oneDayCallList.size() == 0) {
            Log.i(TAG, "log daytime=" + daytime);
            return false;
        }
        int num = 0;
        for (CallAudioParameterBean parameterBean : oneDayLogList) {
            // An event counts only when it passes both CallAudioParameterBean checks. The count is
            // then compared with the number of calls that day, not the number of events.
            if (CallAudioParameterBean.checkParameterOverZero(parameterBean) && CallAudioParameterBean.checkParameterBeanThreshold(parameterBean)) {
                num++;
            }
        }
        return checkSatisfied(num, oneDayCallList.size(), ONE_DAY_RATIO);
    }

    /**
     * 获取通话记录时间
     *
     * @return 返回Call时间列表
     */
    private ArrayList<CallAudioTimeBean> getHwRepairHelperDb() {
        DbUtil hwRepairHelperDb = ChrUtil.openHwRepairHelperDb();
        ArrayList<CallAudioTimeBean> callAudioTimeBeanList = new ArrayList<CallAudioTimeBean>(INIT_SIZE);
        // A missing database or Call table gives an empty list, which makes checkDataBeanList
        // return false.
        if (hwRepairHelperDb == null || !hwRepairHelperDb.isExistsTable("Call")) {
            Log.e(TAG, "hwRepairHelperDb is null");
            return callAudioTimeBeanList;
        }
        String selection = QUERY_CALL_AUDIO_TIME_BEAN;
        String[] selectionArgs = new String[] {DateUtil.getDaysAgoStart(MONITOR_DAYS, "yyyyMMddHH") };
        Cursor query = hwRepairHelperDb.query(selection, selectionArgs);
        if (query == null) {
            Log.e(TAG, "read null from Cursor!");
            return callAudioTimeBeanList;
        }
        while (query.moveToNext()) {
            CallAudioTimeBean callAudioTimeBean = new CallAudioTimeBean();
            // Rows without a TimeStamp column, or whose time converts to 0, are skipped rather
            // than stored.
            if (query.getColumnIndex(TIME_STAMP) != COLUMN_INDEX_VERIFY) {
                long callTimeGet = callTimeChangeLong(query.getString(query
                        .getColumnIndex(TIME_STAMP)));
                if (callTimeGet != 0) {
                    callAudioTimeBean.setTime(callTimeGet);
                    callAudioTimeBeanList.add(callAudioTimeBean);
                }
            }
        }
        query.close();
        Log.i(TAG, "CallAudioTimeBeanList size:" + callAudioTimeBeanList.size());
        return callAudioTimeBeanList;
    }


    /**
     * 将通话时间转化成毫秒
     * @param callTimeStr 通话时间字符串
     * @return 毫秒，失败时为0
     */
    private long callTimeChangeLong(String callTimeStr) {
        String callTimeStrOk;
        // A value of two characters or fewer cannot hold a date, so it gives 0.
        if (callTimeStr.length() <= TWO_DIGIT) {
            return CONSTANT_ZERO;
        }
        // Using the query's yyyyMMddHH layout as an example, the two hour digits are cut to leave
        // yyyyMMdd. Dashes at indexes 4 and 7 then give yyyy-MM-dd for DateUtil.dateToStamp.
        callTimeStrOk = callTimeStr.substring(CONSTANT_ZERO, callTimeStr.length() - TWO_DIGIT);
        StringBuilder time = new StringBuilder(callTimeStrOk);
        time.insert(FOUR_DIGIT, LINE);
        time.insert(SEVEN_DIGIT, LINE);
        long callLongTime = DateUtil.dateToStamp(time.toString());
        // Non-positive stamps are treated as failures and mapped to 0, the value the caller
        // filters out.
        if (callLongTime <= 0) {
            Log.e(TAG, "callTimeChangeLong dateToStamp error");
            return 0;
        }
        return callLongTime;
    }

    /**
     * 从hiview事件中获取数据
     * @return 整合好的数据列表
     */
    private ArrayList<CallAudioParameterBean> getFaultEventFromHiview() {
        ArrayList<CallAudioParameterBean> callAudioParameterList = new ArrayList<CallAudioParameterBean>(INIT_SIZE);
        // These events cover the last MONITOR_DAYS days, while getCallFaultIds uses
        // LAST_SEVEN_DAYS for the fault codes.
        List<Event> eventList = ObtainEvent.getEventListAll(mContext,EVENT_ID, MONITOR_DAYS);
        if (NullUtil.isNull(eventList)) {
            Log.e(TAG, "eventList null error");
            return callAudioParameterList;
        }
        // 将解析好的数据存入数组中
        for (Event event : eventList) {
            JSONObject json = event.getParamJson().orElse(null);
            if (json == null) {
                Log.e(TAG, "json param error");
                continue;
            }
            try {
                // The parameter is JSON nested inside strings: the outer key holds JSON text whose
                // inner key holds more JSON text, so each level is parsed separately. An event
                // missing either key is logged and skipped.
                JSONObject hisiPara0 = new JSONObject(json.getString(HIFI_BSD3_0_HISIPARA));
                // mic_stem 和 event整合获取信息
                JSONObject micStem = new JSONObject(hisiPara0.getString(HIFI_BSD_DETECT_MIC_STEM_STRU));
                CallAudioParameterBean callAudioParameterBean = CallAudioParameterBean.integrateBean(micStem, event);
                callAudioParameterList.add(callAudioParameterBean);
            } catch (JSONException exception) {
                Log.e(TAG, "JSONObject parse error");
            }
        }
        Log.i(TAG, "callAudioParameterList size:" + callAudioParameterList.size());
        return callAudioParameterList;
    }

    private List<String> getCallFaultIds() {
        List<Event> eventList = ObtainEvent.getEventList(mContext,
                EVENT_ID, DateUtil.getDaysAgoStart(LAST_SEVEN_DAYS, "yyyy-MM-dd HH:mm:ss"));
        return CallAudioHelper.obtainCallFault(eventList);
    }

    /**
     * 将故障编号转换为对应的建议编号
     * @param logId 故障编号
     * @return 建议编号，不合法时为空字符串
     */
    private String turnAdviceId(String logId) {
        String adviceId = "";
        // Only nine-character codes starting with 8 are converted, by replacing the first
        // character with 5. Anything else, including null, gives an empty string.
        if (logId != null && logId.length() == FAULT_CODE_LENGTH && logId.startsWith(FIRST_CHAR_FAULT)) {
            adviceId = FIRST_CHAR_ADVICE + logId.substring(1);
        }
        return adviceId;
    }

}
