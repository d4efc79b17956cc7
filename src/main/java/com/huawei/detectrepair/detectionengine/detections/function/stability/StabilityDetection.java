/*
 * Decides the pass or fail result of the "LogDiagnostic" test item from device stability records,
 * and writes advice, extra descriptions and repair entries through the result saver chosen by the
 * mode flag. startDetection runs initTestStability and then startTestStability. When ObtainEvent
 * reports that the event database can be checked, results come from the fault tree. Otherwise the
 * predefined abnormal list and the default description table are loaded, and findings come from
 * the event list, or else from reset_stats or history.log read backwards and from LogService
 * folders of zip, gzip, txt and eventinfo.log files. Every finding passes through addError into
 * mFoundAbnormalList, which saveCheckResult then reports. mStabilityResult, mErrorFaultCounts and
 * mRebootFaultIdList build up across calls on one instance, so each instance is meant for a single
 * run.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.SparseArray;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileOpenHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 稳定性测试
 *
 */
public class StabilityDetection {
    /**
     * Base path given to ZipUtils.sanitzeFileName for each zip entry name; an entry whose
     * sanitized name is absent or empty is skipped.
     */
    private static final String CUR_PATH = ".";

    private static final String UNDERLINE = "_";

    private static final int POWER_OFF_ABNORMALLY_TIME_THRESHOLD = 5;

    /**
     * A reset_stats line must split into more than two whitespace tokens, so that tokens 0, 1 and
     * 2 exist.
     */
    private static final int QCOM_RESET_STATS_LINE_SPLIT_THRESHOLD = 2;

    private static final int NO_LOST_LINE_SPLIT_THRESHOLD = 2;

    /**
     * A Stabilization file name must split on underscores into exactly seven parts; only parts 4
     * and 5 are read.
     */
    private static final int STABILIZATION_ZIP_LINE_SPLIT_THRESHOLD = 7;

    private static final int EVENT_ID_ZIP_LINE_SPLIT_THRESHOLD = 5;

    /**
     * Cap on non-directory entries read from one zip file; reaching the 65th entry stops the scan.
     */
    private static final int ZIP_FILE_NUM_THRESHOLD = 64;

    /**
     * 104,857,600 bytes (100 MiB); the budget for one zip entry or one gzip file, counted as the
     * UTF-8 length of each line without its line break.
     */
    private static final int ZIP_FILE_SIZE_THRESHOLD = 1024 * 1024 * 100;

    /**
     * Result values for the test item: NORMAL is 0 and ABNORMAL is 1.
     */
    private static final int NORMAL = 0;

    private static final int ABNORMAL = 1;

    /**
     * Fault levels passed to the saver; ERROR has the same value as ABNORMAL, and WARNING marks
     * items that are reported but not counted as faults.
     */
    private static final int ERROR = 1;

    private static final int WARNING = 3;

    private static final int DEFAULT_LIST_SIZE = 10;

    private static final String LOG_DIAGNOSTIC = "LogDiagnostic";

    /**
     * Database opened by buildLongPressData through DbUtil.
     */
    private static final String DB_PATH = "/data/log/log.db";

    /**
     * Every occurrence time handed to addError and isRecentOccur must be in this format; raw
     * yyyyMMddHHmmss stamps are converted to it first.
     */
    private static final String SIMPLE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String TIME = "time";

    private static final String REASON = "reason";

    /**
     * parseLine takes the process name as the text between the first ">>>" and the first "<<<" of
     * a line.
     */
    private static final String ENDIDX = "<<<";

    private static final String STARTIDX = ">>>";

    private static final String DEFAULT_ENCODING_TYPE = "UTF-8";

    /**
     * Used both as the JSON key of the event id in eventinfo.log lines and as the prefix of zip
     * file names read by parseFileName.
     */
    private static final String INDEX_EVENT_ID = "Eventid";

    private static final String INDEX_HAPPEN_TIME = "HappenTime";

    /**
     * parseStabilityAbnormal tries the two Qualcomm paths first and then this one, and reads only
     * the first that exists.
     */
    private static final String STABILITY_FILENAME_HISI = "/data/hisi_logs/history.log";

    private static final String STABILITY_FILENAME_QCOM = "/log/reset_stats";

    private static final String STABILITY_FILENAME_QCOM1 = "/log/history_log/reset_stats";

    /**
     * JSON keys whose values parseJson checks against StabilityDesc.CRITICAL_PROCESS.
     */
    private static final String F1NAME = "F1NAME";

    private static final String PNAME = "PNAME";

    private static final String REGEX_S = "\\s+";

    private static final String COMMA = ",";

    /**
     * A single space, used as a separator, as the date-time joiner, and as the advice when no
     * suggestion id exists.
     */
    private static final String STRING_NULL = " ";

    private static final String TARGET_START = "[";

    private static final String TARGET_END = "]";

    private static final String REPLACEMENT_EMPTY = "";

    /**
     * The event ids are only matched by value; the first six also make up sEventIds.
     */
    private static final int EVENT_ID_0000 = 901_000_000;

    private static final int EVENT_ID_0001 = 901_000_001;

    private static final int EVENT_ID_0002 = 901_000_002;

    private static final int EVENT_ID_0003 = 901_000_003;

    private static final int EVENT_ID_0004 = 901_000_004;

    private static final int EVENT_ID_0005 = 901_000_005;

    /**
     * Event id bound into the long-press query; it is not in sEventIds.
     */
    private static final int EVENT_ID_0010 = 901_000_010;

    /**
     * Not in sEventIds; parseFileName checks the zip content of files with this id before it
     * records anything.
     */
    private static final int EVENT_ID_1002 = 901_001_002;

    /**
     * LogService folders scanned recursively by startLogCheck.
     */
    private static final String HISI_RAW_LOG_PATH_2 = "/log/LogService/2";

    private static final String HISI_RAW_LOG_PATH_0 = "/log/LogService/0";

    private static final String HISI_RAW_LOG_PATH_901 = "/log/LogService/901";

    private static final String HISI_RAW_LOG_PATH_DROPBOX = "/log/LogService/dropbox";

    /**
     * Default descriptions stored in mDefaultEventDesc; getAbnormalDesc looks them up by name in
     * the predefined list.
     */
    private static final String COMMON_HW_ERROR = "COMMON_HW_ERROR";

    private static final String COMMON_APP_SW_ERROR = "COMMON_APP_SW_ERROR";

    private static final String COMMON_SYS_SW_ERROR = "COMMON_SYS_SW_ERROR";

    /**
     * Names looked up for the Qualcomm events 0000, 0002 and 0004.
     */
    private static final String QC00 = "QC00";

    private static final String QC02 = "QC02";

    private static final String QC04 = "QC04";

    /**
     * Keys in an event's parameter JSON whose value names the abnormal item: NAME for ids 0002 to
     * 0004, HNAME for 0005.
     */
    private static final String NAME = "NAME";

    private static final String HNAME = "HNAME";

    /**
     * Dropbox names whose file content is checked for critical processes instead of being counted
     * straight away.
     */
    private static final String SYSTEM_TOMBSTONE = "system_tombstone";

    private static final String APP_NATIVE_CRASH = "app_native_crash";

    /**
     * Tree id of the long-press result, which is handled apart from the fault records.
     */
    private static final String LONG_PRESS_TREE_ID = "Reliability_LongPressKey_1301";

    /**
     * 30天 单位s
     */
    private static final int MONTH_TIME = 24 * 60 * 60 * 30;

    /**
     * At most five occurrence times are listed for the long-press item.
     */
    private static final int TIME_STAMP_LIST_SIZE = 5;

    private static final String OCCURRENCE_TIME = "occurrence_time";

    private static final int LONG_PRESS_PARAM_LIST_SIZE = 3;

    /**
     * Repair id that causes a record's repair ids to be removed on HarmonyOS.
     */
    private static final String MAPLE_VM_REBOOT_REPAIR_ID = "REPAIR_SETTING_CLOSE_MAPLE_SYSTEM_SINGLE";

    /**
     * Reboot faults seen fewer than five times, and SMPL stats below this count, are treated in
     * setFaultRecord and saveCheckResult as explained there.
     */
    private static final int REPORT_REBOOT_FAULT_COUNT = 5;

    private static final String STATE_NAME_SINGLE = "SINGLE";

    /**
     * Seven characters are cut when an id ends with "SINGLE": the six letters and the one before
     * them.
     */
    private static final int SUB_LENGTH_SEVEN = 7;

    private static final String REGEX_CONTAIN = "[@.]";

    private static final String FILE_NAME_CONTAINS_CHAR = "@";

    /**
     * A fault whose default id belongs to a result of either reboot tree is a reboot fault in
     * isRebootFault.
     */
    private static final String REBOOT_TREE_ID = "Reliability_Reliability_reboot_1301";

    private static final String REBOOT_QCOM_TREE_ID = "Reliability_reboot_qcom_1301";

    private static final String TAG = "StabilityCheck";

    /**
     * Tag passed to the fault tree lookup and to DetectAlgorithmResult.
     */
    private static final String TREE_TAG = "Reliability";

    /**
     * Index of the time part (4) and the event id part (5) in underscore-split file names.
     */
    private static final int INDEX_TOW = 2;

    private static final int INDEX_FOUR = 4;

    private static final int INDEX_FIVE = 5;

    /**
     * In a history.log field the value starts after '['; reasons end at ']' and times end at '-'.
     */
    private static final char INDEX_REDUCE = '-';

    private static final char INDEX_START = '[';

    private static final char INDEX_END = ']';

    /**
     * Converts between the seconds stored in the database and the milliseconds of the system
     * clock.
     */
    private static final int THOUSAND = 1000;

    /**
     * Joins distinct advice strings merged into one stat.
     */
    private static final String ADVISE_ADD_CHAR = " -> ";

    /**
     * Same folder as HISI_RAW_LOG_PATH_2, so startLogCheck scans it twice; a repeat with a
     * timestamp that the same description already holds is not counted again.
     */
    private static final String RAW_LOG_PATH = HISI_RAW_LOG_PATH_2;

    /**
     * 定义不健康类型
     */
    private static List<Integer> sEventIds = Arrays
            .asList(EVENT_ID_0000, EVENT_ID_0001, EVENT_ID_0002, EVENT_ID_0003, EVENT_ID_0004, EVENT_ID_0005);

    /**
     * 测试项结果值，0为正常，1为故障
     */
    private int mStabilityResult;

    /**
     * True when the fault tree path is used; the fallback tables are loaded only when it is false.
     */
    private boolean mIsDbData = false;

    /**
     * 记录异常项 （list初识10）
     */
    private List<StabilityStat> mFoundAbnormalList = new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * 记录异常类型对应的默认描述 初识10个
     */
    private SparseArray<String> mDefaultEventDesc = new SparseArray<>(DEFAULT_LIST_SIZE);

    /**
     * fta 传过来的数据 list 初识10
     */
    private List<DetectionNormalResult> mFtaAdvList = new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * Mode flag; it selects the result saver and changes behaviour in modes 0 and 1.
     */
    private Context mContext;

    private int mDetectFlag;

    /**
     * 添加故障树访问入口
     */
    private FaultTreeInstance mFtInstance;

    /**
     * Set only when a fault tree instance was given.
     */
    private IncludeTreeInfoResult mIncludeTreeInfoResult = null;

    /**
     * 重启故障列表
     */
    private List<String> mRebootFaultIdList;

    /**
     * 硬件故障数量
     */
    private int mErrorFaultCounts;

    /**
     * 记录events信息
     */
    private List<Event> mEventListOpts = null;

    /**
     * 所有log日志项 list 初识10
     */
    private List<ModuleInfo> mLogDiagnosisInfoList = new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * 预定义的异常信息
     */
    private List<StabilityDesc.AbnormalDesc> mPredefAbnormalList = new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * 构造方法
     * 稳定性
     *
     * @param iCtx     上下文
     * @param iFlag    模式
     * @param iFaultTc 故障树节点
     */
    public StabilityDetection(Context iCtx, int iFlag, FaultTreeInstance iFaultTc) {
        // The reboot list and the error count start empty, so each instance accumulates results of
        // a single run.
        mRebootFaultIdList = new ArrayList<>(DEFAULT_LIST_SIZE);
        this.mErrorFaultCounts = 0;
        this.mContext = iCtx;
        this.mDetectFlag = iFlag;
        this.mFtInstance = iFaultTc;
    }

    /**
     * 稳定性测试入口
     */
    public void startDetection() {
        // 终测时，非0、1模式直接返回
        if (DetectHelper.isFinalTest() && mDetectFlag != 1
                && mDetectFlag != 0) {
            // In a final test with a mode other than 0 or 1 the item is stored as -1 and nothing
            // is checked; getStatusDetection still returns 0.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(LOG_DIAGNOSTIC, -1);
            return;
        }
        // Must run first, because it decides the path and loads the tables that the fallback
        // parsing depends on.
        initTestStability();
        startTestStability();
    }

    private void initTestStability() {
        // Judge by Imonitor whether open
        mIsDbData = ObtainEvent.isCheckEventDb(mContext);
        Log.d(TAG, "use monitor check is " + mIsDbData);
        if (mIsDbData) {
            Log.d(TAG, "Enter into Imonitor");
        } else {
            Log.d(TAG, "Can't check this by Imonitor, and use LogCheck");
            initAbnormalList();
            initDefaultDesc();
        }
    }

    /**
     * 执行进项检测
     */
    private void startTestStability() {
        // 将稳定性的检测结果放到故障树中
        if (null != mFtInstance) {
            // Fault tree details are saved whichever path follows, so that the tree result is
            // recorded even when logs decide the item.
            mIncludeTreeInfoResult = mFtInstance.getNormalDetectionResult(TREE_TAG);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultTreeDetails(LOG_DIAGNOSTIC, mIncludeTreeInfoResult.getFaultTrees());
        }
        // 稳定性的检测逻辑
        Log.d(TAG, "start to Test StabilityDetect");
        if (mIsDbData) {
            startFtaCheck();
        } else {
            // Fallback: a non-empty event list is checked by chip type; otherwise the log files
            // are parsed.
            mEventListOpts = ObtainEvent.obtainEventList(mContext, EVENT_ID_0000);
            if (!NullUtil.isNull(mEventListOpts)) {
                startDbCheck();
            } else {
                startLogCheck();
            }
        }
    }

    private void startFtaCheck() {
        // 通过FTA（fault tree analysis）的方式获取检测结果
        if (mIncludeTreeInfoResult != null) {
            // The tree's normal detection results become the input of saveDetectResult.
            mFtaAdvList = mIncludeTreeInfoResult.getDetectionNormalResults();
            saveDetectResult();
        }
        // With no tree results, every mode except 0 falls back to the log files, which
        // saveCheckResult reports again.
        if (NullUtil.isNull(mFtaAdvList) && (mDetectFlag != 0)) {
            startLogCheck();
        }
    }

    /**
     * 针对hung的固定逻辑：只要有一个健康项是故障，那么这个hung就是故障
     *
     * @param records 记录故障的list
     * @return {@link boolean}
     */
    private boolean saveHungDetectResult(List<FaultRecord> records) {
        // Returns true for any non-empty list, even when every fault in it was already recorded.
        Log.d(TAG, "saveHungDetectResult");
        if (NullUtil.isNull(records)) {
            return false;
        }
        for (FaultRecord faultRecord : records) {
            String faultId = faultRecord.getFaultId();
            String suggestId = faultRecord.getSuggestionId();
            Log.i(TAG, "faultID:" + faultId + " suggestList id: " + suggestId);

            // Skips faults that setFaultRecord already added, so the same fault id is not reported
            // twice.
            if (!DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .containsFault(LOG_DIAGNOSTIC, faultId)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(LOG_DIAGNOSTIC, faultId, suggestId, ERROR);
                List<String> paras = getFaultFaultDescExtras(faultRecord);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultDescExtra(LOG_DIAGNOSTIC, faultId, paras, ERROR);
            }
        }
        return true;
    }

    private List<String> getFaultFaultDescExtras(FaultRecord faultRecord) {
        // Builds two parameters: a hardware or software text, then the occurrence count; an
        // attribute of "-1" selects the hardware text.
        int realFaultCount = faultRecord.getCount();
        Log.i(TAG, "count:" + realFaultCount);
        String attribute = faultRecord.getAttribute();
        String isHwFault;
        if (attribute.equals("-1")) {
            isHwFault = mContext.getString(R.string.des_hw_fault);
        } else {
            isHwFault = mContext.getString(R.string.des_sft_fault);
        }
        List<String> paras = new ArrayList<>(DEFAULT_LIST_SIZE);
        paras.add(isHwFault);
        paras.add(String.valueOf(realFaultCount));
        return paras;
    }

    /**
     * Save detect result:
     */
    private void saveDetectResult() {
        Log.d(TAG, "saveDetectResult");
        // No tree results means NORMAL and nothing else is saved.
        if (NullUtil.isNull(mFtaAdvList)) {
            mStabilityResult = NORMAL;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(LOG_DIAGNOSTIC, mStabilityResult);
            return;
        }
        // Runs before the algorithm because it may remove the long-press entry from mFtaAdvList,
        // which the algorithm and isRebootFault both read.
        setLongPressStabilityResult();
        DetectAlgorithmResult algorithmResult = new DetectAlgorithmResult();
        algorithmResult.detectInit(mFtaAdvList, mContext, TREE_TAG, mDetectFlag);
        List<FaultRecord> hungFaultRecordList = algorithmResult.getHungFaultRecordList();
        // The empty check uses getFaultRecordList, but the loop walks getDetectAlgorithmResult.
        if (NullUtil.isNull(algorithmResult.getFaultRecordList())) {
            // 稳定性正常情况不加入 fault list
            mStabilityResult = NORMAL;
        } else {
            List<FaultRecord> records = algorithmResult.getDetectAlgorithmResult();
            for (FaultRecord faultRecord : records) {
                // A null record returns from the method at once, so setStabilityResult and the
                // final result update do not run.
                if (faultRecord == null) {
                    return;
                }
                boolean isDelMapleSystem = false;
                List<String> faultRepairId = faultRecord.getRepairId();
                Log.d(TAG, "repairIds = " + faultRepairId);
                // HarmonyOS 上不提供关闭 Maple 系统的修复项
                if (!NullUtil.isNull(faultRepairId)
                        && (faultRepairId.contains(MAPLE_VM_REBOOT_REPAIR_ID)) && CommonUtils.isHarmonyOs()) {
                    isDelMapleSystem = true;
                }
                if (isDelMapleSystem) {
                    faultRecord.setRepairId(null);
                }
                setFaultRecord(faultRecord);
            }
        }
        // Hung records and downgraded reboot ids are only known after the loop, so the final
        // verdict comes last.
        setStabilityResult(hungFaultRecordList, mRebootFaultIdList);
    }

    private void setFaultRecord(FaultRecord faultRecord) {
        String faultId = faultRecord.getFaultId();
        String suggestId = faultRecord.getSuggestionId();
        int faultType;
        // 处理故障类型为健康
        if (faultRecord.getFaultType() == 0) {
            mStabilityResult = NORMAL;
            faultType = WARNING;
        } else {
            mErrorFaultCounts += 1;
            mStabilityResult = ABNORMAL;
            faultType = ERROR;
        }
        // 重启类故障次数较少且无需提醒时，不计为故障
        boolean isRebootFault = isRebootFault(faultId);
        Log.i(TAG, "reboot fault:" + isRebootFault);
        if (faultRecord.getCount() < REPORT_REBOOT_FAULT_COUNT && isRebootFault && !faultRecord.isRemind()) {
            if (faultRecord.getFaultType() != 0) {
                mErrorFaultCounts -= 1;
            }
            mStabilityResult = NORMAL;
            mRebootFaultIdList.add(faultId);
            faultType = WARNING;
        }
        Log.i(TAG, "faultID:" + faultId + " suggestlist id: " + suggestId);
        // A missing suggestion id is saved as an empty string.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(LOG_DIAGNOSTIC, faultId, NullUtil.isNull(suggestId) ? "" : suggestId,
                        faultType);
        List<String> repairIds = faultRecord.getRepairId();
        if (!NullUtil.isNull(repairIds)) {
            // Each repair id loses a trailing "SINGLE" through parseRepairId before it is saved.
            for (String repairId : repairIds) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultRepairDesc(LOG_DIAGNOSTIC, faultId, parseRepairId(repairId), "",
                                faultType);
            }
        }
        // Mode 0 saves no extra description parameters.
        if (mDetectFlag != 0) {
            List<String> paras = getFaultFaultDescExtras(faultRecord);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra(LOG_DIAGNOSTIC, faultId, paras, faultType);
        }
    }

    private boolean isRebootFault(String faultId) {
        // Scans mFtaAdvList after the long-press removal, so that entry is never taken as a reboot
        // result.
        for (DetectionNormalResult detectionNormalResult : mFtaAdvList) {
            boolean isRebootTreeId =
                    REBOOT_QCOM_TREE_ID.equals(detectionNormalResult.getTreeId()) || REBOOT_TREE_ID
                            .equals(detectionNormalResult.getTreeId());
            if (isRebootTreeId && detectionNormalResult.getDefaultId().equals(faultId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 特殊修理 Id 处理 SINGLE 为结尾时删除 SINGLE 返回处理好的
     */
    private String parseRepairId(String repairId) {
        // Example: "REPAIR_SETTING_CLOSE_MAPLE_SYSTEM_SINGLE" becomes
        // "REPAIR_SETTING_CLOSE_MAPLE_SYSTEM"; any other id is returned as it is.
        if (repairId.endsWith(STATE_NAME_SINGLE)) {
            return repairId.substring(0, repairId.length() - SUB_LENGTH_SEVEN);
        } else {
            return repairId;
        }
    }

    /**
     * 设置长按稳定性检测结果
     */
    private void setLongPressStabilityResult() {
        // With more than one result, the first long-press entry is dropped and left to the
        // algorithm's other results.
        if (mFtaAdvList.size() != 1) {
            removeLongPressRecord();
            return;
        }
        // Only a single long-press result is reported, as a warning with its database history, and
        // the item stays NORMAL.
        if (mFtaAdvList.get(0) != null && LONG_PRESS_TREE_ID.equals(mFtaAdvList.get(0).getTreeId())) {
            mStabilityResult = NORMAL;
            buildLongPressData(mFtaAdvList.get(0).getDefaultId(), mFtaAdvList.get(0).getSuggestionIds());
        }
    }

    /**
     * 编写长接检测项信息
     *
     * @param faultId       故障id
     * @param advisesLongPress 建议长按信息
     */
    private void buildLongPressData(String faultId, List<String> advisesLongPress) {
        // If the database cannot be opened, no long-press details are saved.
        DbUtil dbUtil = new DbUtil(DB_PATH);
        if (!dbUtil.isOpenDb()) {
            return;
        }
        // The cutoff is in seconds: the current time in seconds minus 2,592,000 (30 days).
        long monthTime = System.currentTimeMillis() / THOUSAND - MONTH_TIME;
        String sql =
                "select event_info_flow.occurrence_time from event_info left join event_info_flow"
                        + " on event_info_flow.EVENT_PID = event_info._ID left join event_version"
                        + " on event_info.version_id = event_version._ID where event_info.EVENT_ID = ?"
                        + " and event_version.VERSION_NAME not like '%-BD%' and event_info_flow.occurrence_time >= ? "
                        + " order by event_info_flow.OCCURRENCE_TIME desc";
        // Bound in order to the two placeholders: the event id and the cutoff time.
        String[] projection = {String.valueOf(EVENT_ID_0010), String.valueOf(monthTime)};
        try (Cursor cursor = dbUtil.query(sql, projection)) {
            if (null == cursor || cursor.getCount() == 0) {
                Log.e(TAG, "cursor is null");
                return;
            }
            int loop = 0;
            List<Long> timeStampList = new ArrayList<>(TIME_STAMP_LIST_SIZE);
            // Rows are newest first, so the loop keeps the five latest times, and loop ends as the
            // number kept.
            while (cursor.moveToNext() && loop < TIME_STAMP_LIST_SIZE) {
                long occurrenceTime =
                        cursor.getLong(cursor.getColumnIndex(OCCURRENCE_TIME));
                timeStampList.add(occurrenceTime);
                loop++;
            }
            StringBuilder stringbuilder = getTimeBuilder(timeStampList);
            List<String> paras = new ArrayList<>(LONG_PRESS_PARAM_LIST_SIZE);
            // Parameters are the total row count in the window, the number of times listed, and
            // the listed times.
            paras.add(String.valueOf(cursor.getCount()));
            paras.add(String.valueOf(loop));
            // Drops the trailing ", "; two times of 19 characters build 42 characters and keep the
            // first 40.
            if (stringbuilder.length() - 2 > 0) {
                paras.add(stringbuilder.substring(0, stringbuilder.length() - 2));
            }
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra(LOG_DIAGNOSTIC, faultId, paras, WARNING);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(LOG_DIAGNOSTIC, faultId,
                            NullUtil.isNull(advisesLongPress) ? STRING_NULL : advisesLongPress.get(0), WARNING);
        } catch (SQLException e) {
            Log.e(TAG, "SQLException occur");
        } finally {
            // Runs after the cursor is closed, including on the early return for an empty cursor.
            dbUtil.closeDb();
        }
    }

    private StringBuilder getTimeBuilder(List<Long> timeStampList) {
        StringBuilder stringbuilder = new StringBuilder(TIME_STAMP_LIST_SIZE * 2);
        for (Long stampTime : timeStampList) {
            // Stored times are seconds; DateUtil is given milliseconds.
            long occurrenceTime = stampTime * THOUSAND;
            stringbuilder.append(DateUtil.dateLng2Str(occurrenceTime, SIMPLE_DATE_FORMAT)).append(COMMA).append(STRING_NULL);
        }
        return stringbuilder;
    }

    private void removeLongPressRecord() {
        DetectionNormalResult result = null;
        // Removes only the first long-press entry found.
        for (DetectionNormalResult detectionNormalResult : mFtaAdvList) {
            if (LONG_PRESS_TREE_ID.equals(detectionNormalResult.getTreeId())) {
                result =  detectionNormalResult;
                break;
            }
        }
        if (result != null) {
            mFtaAdvList.remove(result);
            Log.i(TAG, "remove success");
        }
    }

    // 判断hung故障是否都属于重启故障
    private boolean hungFaultInRebootFaultList(List<FaultRecord> records, List<String> rebootFaultIdList) {
        // Records with a missing fault id are skipped but still count in the list size, so any
        // such record makes the result false; an empty list gives true.
        int count = 0;
        for (FaultRecord record : records) {
            if (NullUtil.isNull(record.getFaultId())) {
                continue;
            }
            if (rebootFaultIdList.contains(record.getFaultId())) {
                count++;
            }
        }
        return count == records.size();
    }

    private void setStabilityResult(List<FaultRecord> records, List<String> rebootFaultIdList) {
        // Hung faults are saved at ERROR level before the verdict is decided.
        boolean isHungFault = saveHungDetectResult(records);
        // 针对hung
        if (hungFaultInRebootFaultList(records, rebootFaultIdList)) {
            Log.i(TAG, "hung fault in reboot fault");
            isHungFault = false;
        }
        // 只有当isHungFault、hwFaultCounts两条都满足才算正常，否则都计为故障
        if (mStabilityResult != NORMAL || isHungFault || mErrorFaultCounts > 0) {
            mStabilityResult = ABNORMAL;
        } else {
            mStabilityResult = NORMAL;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(LOG_DIAGNOSTIC, mStabilityResult);
    }


    public int getStatusDetection() {
        // Reads 0 or 1 after startDetection has run.
        return mStabilityResult;
    }

    private void saveCheckResult() {
        ModuleInfo moduleInfo;
        for (StabilityStat stat : this.mFoundAbnormalList) {
            List<String> paras = new ArrayList<>(DEFAULT_LIST_SIZE);
            // The stat's count is the only extra parameter.
            paras.add(REPLACEMENT_EMPTY + stat.mCount);
            // 处理SMPL次数较少的情况
            if (stat.mDescription.equals(mContext.getString(R.string.smpl)) && (stat.mCount < REPORT_REBOOT_FAULT_COUNT)) {
                save(stat, paras, ERROR);
            }
            // 处理长按开机键故障
            else if (stat.mDescription.equals(mContext.getString(R.string.power_key))) {
                save(stat, paras, WARNING);
            } else {
                save(stat, paras, ERROR);
            }
            // 长按开机键不计为故障
            if (!stat.mDescription.equals(mContext.getString(R.string.power_key))) {
                mStabilityResult = ABNORMAL;
            }
            // Each name counted in the stat becomes one module info row, with the stat's most
            // recently added timestamp.
            for (Map.Entry<String, Integer> entry : stat.mNameCountMap.entrySet()) {
                moduleInfo =
                        new ModuleInfo(stat.mTimeStamp, LOG_DIAGNOSTIC, entry.getKey(), entry.getValue() + "");
                mLogDiagnosisInfoList.add(moduleInfo);
            }
        }

        // 保存检测结果
        if (mStabilityResult == NORMAL) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(LOG_DIAGNOSTIC, NORMAL);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(LOG_DIAGNOSTIC, ABNORMAL);
        }
        // Mode 1 does not save module info.
        if (mDetectFlag != 1) {
            ModuleInfo.save(mLogDiagnosisInfoList);
        }

    }

    private void save(StabilityStat stat, List<String> descExtra, int faultLevel) {
        // When NullUtil.isNull reports no fault id, the item is keyed by its description with the
        // advice text; otherwise it uses the fault and advice ids from the predefined list.
        if (NullUtil.isNull(stat.mFaultId)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdviceStr(LOG_DIAGNOSTIC, stat.mDescription, stat.mAdvise, faultLevel);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra(LOG_DIAGNOSTIC, stat.mDescription, descExtra, faultLevel);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(LOG_DIAGNOSTIC, stat.mFaultId, stat.mAdviseId, faultLevel);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra(LOG_DIAGNOSTIC, stat.mFaultId, descExtra, faultLevel);
        }
    }

    private void initDefaultDesc() {
        // Only these seven ids have a default description.
        mDefaultEventDesc.put(EVENT_ID_0000, COMMON_APP_SW_ERROR);
        mDefaultEventDesc.put(EVENT_ID_0001, COMMON_APP_SW_ERROR);
        mDefaultEventDesc.put(EVENT_ID_0002, COMMON_SYS_SW_ERROR);
        mDefaultEventDesc.put(EVENT_ID_0003, COMMON_SYS_SW_ERROR);
        mDefaultEventDesc.put(EVENT_ID_0004, COMMON_HW_ERROR);
        mDefaultEventDesc.put(EVENT_ID_0005, COMMON_SYS_SW_ERROR);
        mDefaultEventDesc.put(EVENT_ID_1002, COMMON_APP_SW_ERROR);
    }

    /**
     * 读取预定义的异常信息
     */
    private void initAbnormalList() {
        // Replaces the list, so every lookup in getAbnormalDesc uses the predefined items from
        // StabilityDesc.
        StabilityDesc stableDesc = new StabilityDesc();
        mPredefAbnormalList = stableDesc.initAbnormalList(mContext);
    }

    private void startDbCheck() {
        Log.i(TAG, "Enter into DbCheck");
        // Fills mFoundAbnormalList from the event list according to the chip type.
        queryStabilityEvent();
        if (null != mFoundAbnormalList) {
            Log.i(TAG, "Abnormal count from Db: " + mFoundAbnormalList.size());
        }
        // An empty result falls back to log parsing, which adds to the same list and saves it.
        if (NullUtil.isNull(mFoundAbnormalList)) {
            // 通过monitor没有查询到稳定性异常事件时，尝试通过log的方式再去查询一次
            startLogCheck();
        } else {
            saveCheckResult();
        }
    }

    private void queryStabilityEvent() {
        // Chip types other than HISI and QUALCOMM add nothing here, which leads to the log
        // fallback.
        String chipType = PlatformUtils.getChipType();
        if ("HISI".equals(chipType)) {
            queryStabilityEventOfHisi();
        } else if ("QUALCOMM".equals(chipType)) {
            queryStabilityEventOfQualcomm();
        } else {
            Log.i(TAG, "nothing to do !");
        }
    }

    /**
     * queryStabilityEventOfHisi: 查询海思平台的稳定性事件
     */
    private void queryStabilityEventOfHisi() {
        String paramName;
        String errorMessage;
        for (Event event : mEventListOpts) {
            int eventId = event.getEventId();
            String occurrenceTime = event.getOccurrenceTime();
            // Events without parameters give a null JSON, which doCaseOne ignores.
            JSONObject paramJson = event.getParamJson().orElse(null);
            switch (eventId) {
                case EVENT_ID_0000:
                case EVENT_ID_0001:
                    // Ids 0000 and 0001 both use COMMON_APP_SW_ERROR as the name to look up.
                    errorMessage = mDefaultEventDesc.get(eventId);
                    addError(eventId, errorMessage, occurrenceTime);
                    break;
                case EVENT_ID_0002:
                case EVENT_ID_0003:
                case EVENT_ID_0004:
                    paramName = NAME;
                    doCaseOne(paramName, paramJson, occurrenceTime);
                    break;
                case EVENT_ID_0005:
                    paramName = HNAME;
                    doCaseOne(paramName, paramJson, occurrenceTime);
                    break;
                default:
                    break;
            }
        }
    }

    private void queryStabilityEventOfQualcomm() {
        for (Event event : mEventListOpts) {
            int eventId = event.getEventId();
            String occurrenceTime = event.getOccurrenceTime();
            switch (eventId) {
                case EVENT_ID_0000:
                    // Type NORMAL skips the sEventIds check; only the QC names have to match a
                    // predefined item.
                    addError(NORMAL, QC00, occurrenceTime);
                    break;
                case EVENT_ID_0002:
                    addError(NORMAL, QC02, occurrenceTime);
                    break;
                case EVENT_ID_0004:
                    addError(NORMAL, QC04, occurrenceTime);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * doCaseOne:
     * 处理带参数的事件：901_000_002 ~ 901_000_005
     *
     * @param paramName      参数名
     * @param paramJson      参数json
     * @param occurrenceTime 发生时间
     * @return {@link boolean}
     */
    private boolean doCaseOne(final String paramName, final JSONObject paramJson, final String occurrenceTime) {
        if (null == paramJson) {
            return true;
        }

        // Records an error named by the value of paramName only when the JSON has that key. Returns
        // true only when there is no JSON.
        if (paramJson.has(paramName)) {
            // The JSON value itself is the name looked up in the predefined list.
            final String caseName = paramJson.optString(paramName);
            final String caseDesc = caseName;
            if (caseDesc != null) {
                // 取得类型描述
                addError(NORMAL, caseDesc, occurrenceTime);
            }
        }
        return false;
    }

    /**
     * addError:在异常列表中增加新的异常事件.
     *
     * @param type           异常类型
     * @param errmsg         异常信息（不可空）
     * @param occurrenceTime 发生时间
     */
    private void addError(int type, String errmsg, String occurrenceTime) {
        // Checked in order: recency, then type, then whether the name matches a predefined item; a
        // failure at any step drops the event without a log.
        if (!isRecentOccur(occurrenceTime)) {
            return;
        }
        // 不在预定义类型中，直接返回
        if (type != NORMAL && !hasError(type, sEventIds)) {
            return;
        }
        // Each kept event adds a count of ABNORMAL, which is 1.
        getAbnormalDesc(errmsg).ifPresent(itor -> putIntoAbnormalList(itor, ABNORMAL, occurrenceTime));
    }

    /**
     * putIntoAbnormalList 一事件是否已经分析过 （在列表中增减新异常）
     *
     * @param foundAbnormalDesc 从预定义中取出的异常描述信息（不可空）
     */
    private void putIntoAbnormalList(StabilityDesc.AbnormalDesc foundAbnormalDesc, int initCNt, String stampTime) {
        boolean isExisting = false;
        for (StabilityStat stat : this.mFoundAbnormalList) {
            // Merges into the stat with the same description, ignoring case. An event whose
            // timestamp that stat already holds was analysed before and is not counted again. If
            // no stat has the description, a new one is appended.
            if (stat.mDescription.equalsIgnoreCase(foundAbnormalDesc.getDesc())) {
                // Example: two events with one description at different times give a count of 2;
                // the same time twice gives 1.
                if (!stat.mTimeStampList.contains(stampTime)) {
                    // The fault, advice and repair ids are overwritten with those of the latest
                    // matching item.
                    stat.addRecord(foundAbnormalDesc.getName(), foundAbnormalDesc.getAdv(), initCNt, stampTime);
                    stat.addRecordOfId(foundAbnormalDesc.getFaultId(), foundAbnormalDesc.getAdvId(),
                            foundAbnormalDesc.getRepairIds());
                }
                isExisting = true;
                break;
            }
        }

        if (!isExisting) {
            // The new stat is appended and then read back as the last element to record the first
            // event.
            this.mFoundAbnormalList.add(new StabilityStat(foundAbnormalDesc.getDesc()));
            StabilityStat stat = this.mFoundAbnormalList.get(this.mFoundAbnormalList.size() - 1);
            stat.addRecord(foundAbnormalDesc.getName(), foundAbnormalDesc.getAdv(), initCNt, stampTime);
            stat.addRecordOfId(foundAbnormalDesc.getFaultId(), foundAbnormalDesc.getAdvId(), foundAbnormalDesc.getRepairIds());
            if (!NullUtil.isNull(foundAbnormalDesc)) {
                Log.i(TAG, "name :" + foundAbnormalDesc.getName());
            }
        }
    }

    /**
     * isRecentOccur
     * 判断时间是否在180天内
     *
     * @param occurrenceTime 软件first_occur_time
     * @return {@link boolean}
     */
    private boolean isRecentOccur(final String occurrenceTime) {
        // An event counts only if it is within 180 days of now, according to DateUtil.
        long faultOccurTime = DateUtil.dateStr2Lng(occurrenceTime, SIMPLE_DATE_FORMAT);
        long presentTime = System.currentTimeMillis();
        return DateUtil.isAfterInCertainDays(presentTime, faultOccurTime, 180);
    }

    /**
     * hasError:判断事件是否包含在预定义异常中.
     *
     * @param error 测试事件
     */
    private <T> boolean hasError(final T error, final List<T> errorList) {
        // Uses equals, so string matches are case-sensitive; parseLine lowercases names first,
        // parseJson does not.
        for (T tmpError : errorList) {
            if (tmpError.equals(error)) {
                return true;
            }
        }
        return false;
    }

    private Optional<StabilityDesc.AbnormalDesc> getAbnormalDesc(final String name) {
        // Returns the first predefined item whose name matches without case; a null name matches
        // none.
        for (StabilityDesc.AbnormalDesc abnormalDesc : this.mPredefAbnormalList) {
            if (abnormalDesc.getName().equalsIgnoreCase(name)) {
                return Optional.of(abnormalDesc);
            }
        }
        return Optional.empty();
    }

    /**
     * FUNC_NAM : startLogCheck.<br>
     * FUNC_DES : 稳定性的检测逻辑.<br>
     * FUNC_ARG : void.<br>
     * RET_VAL : 无.<br>
     * EXCPT_DES :.<br>
     * CALL_CONDT :.<br>
     *
     */
    private void startLogCheck() {
        Log.i(TAG, "Enter into LogCheck");
        // A missing history file is only logged; the folder scans still run.
        final boolean status = parseStabilityAbnormal();
        if (!status) {
            Log.i(TAG, "can't find history.log or reset_stats.");
        }
        // Each scan adds to mFoundAbnormalList.
        parseLogService(RAW_LOG_PATH);
        parseLogService(HISI_RAW_LOG_PATH_2);
        parseLogService(HISI_RAW_LOG_PATH_901);
        parseLogService(HISI_RAW_LOG_PATH_0);
        parseLogService(HISI_RAW_LOG_PATH_DROPBOX);
        // The list is never null, so results are always saved, and the item is NORMAL when nothing
        // was found and no earlier path set ABNORMAL.
        if (null != mFoundAbnormalList) {
            // 有异常事件，进行结果的保存
            saveCheckResult();
            Log.i(TAG, "Abnormal count from log: " + mFoundAbnormalList.size());
        }
    }

    /**
     * FUNC_NAM : parseStabilityAbnormal.<br>
     * FUNC_DES : 读取特定格式文件，获取异常信息，存入mFoundAbnormalList.<br>
     * FUNC_ARG : void.<br>
     * RET_VAL : .<br>
     * 成功：boolean TRUE;失败：boolean FALSE<br>
     * EXCPT_DES :.<br>
     * CALL_CONDT :.<br>
     *
     * @return boolean
     */
    private boolean parseStabilityAbnormal() {
        Log.i(TAG, "enter parse History.log/reset_stats");
        // Tried in order: /log/reset_stats, /log/history_log/reset_stats, then the history.log
        // path.
        File greset = new File(STABILITY_FILENAME_QCOM);
        if (!greset.exists()) {
            Log.e(TAG, "parseStabilityAbnormal QCOM : file not exists!");
            greset = new File(STABILITY_FILENAME_QCOM1);
        }
        if (!greset.exists()) {
            Log.e(TAG, "parseStabilityAbnormal QCOM1 : file not exists!");
            greset = new File(STABILITY_FILENAME_HISI);
        }
        if (!greset.exists()) {
            Log.e(TAG, "file not exists!");
            return false;
        }

        FileOpenHelper.ReverseReader reader = null;
        try {
            // Lines are read from the end of the file backwards.
            reader = new FileOpenHelper.ReverseReader(greset.getCanonicalPath());
        } catch (IOException exp) {
            Log.e(TAG, "file IOException");
        }
        if (NullUtil.isNull(reader)) {
            return false;
        }
        // parseHistory always returns true, so the loop reads until there are no lines left.
        for (String line = reader.readLine(); line != null && parseHistory(line, greset.toString()); ) {
            line = reader.readLine();
        }
        reader.closeFile();
        return true;
    }

    private boolean parseHistory(String readStr, String fileName) {
        // The file's path string equals the constant it was built from, which picks the parser.
        if (STABILITY_FILENAME_QCOM.equals(fileName) || STABILITY_FILENAME_QCOM1.equals(fileName)) {
            parseHistoryOfQcom(readStr);
        } else if (STABILITY_FILENAME_HISI.equals(fileName)) {
            parseHistoryOfHisi(readStr);
        } else {
            Log.i(TAG, "noting to do !");
        }
        return true;
    }

    private void parseHistoryOfQcom(String readStr) {
        // Example: the tokens "[D", "T]" and "NAME" give the time "D T" and look up "NAME" as a
        // type NORMAL event.
        String[] splitStr = readStr.trim().split(REGEX_S);
        if (splitStr.length > QCOM_RESET_STATS_LINE_SPLIT_THRESHOLD) {
            // 通过时间戳判断是否异常关机，最近的6mon,否则无效
            String occurTime = splitStr[0].replace(TARGET_START, REPLACEMENT_EMPTY)
                    + STRING_NULL + splitStr[1].replace(TARGET_END, REPLACEMENT_EMPTY);
            addError(NORMAL, splitStr[2], occurTime);
        }
    }

    private void parseHistoryOfHisi(String readStr) {
        // Comma-separated fields; a field containing "reason" gives the text between '[' and ']',
        // and a field containing "time" gives the text between '[' and the first '-'.
        String[] arr = readStr.split(COMMA);
        String reason = REPLACEMENT_EMPTY;
        String time = REPLACEMENT_EMPTY;
        String occurTime;
        int startIndex;
        int endIndex;
        for (final String ss : arr) {
            try {
                if (ss.contains(REASON)) {
                    startIndex = ss.indexOf(INDEX_START) + 1;
                    endIndex = ss.indexOf(INDEX_END);
                    reason = ss.substring(startIndex, endIndex);
                }
                if (ss.contains(TIME)) {
                    startIndex = ss.indexOf(INDEX_START) + 1;
                    endIndex = ss.indexOf(INDEX_REDUCE);
                    time = ss.substring(startIndex, endIndex);
                    // Turns a 14-digit yyyyMMddHHmmss stamp into the common format.
                    time = DateUtil.formatDate(time, "yyyyMMddHHmmss", SIMPLE_DATE_FORMAT);
                }
            } catch (IndexOutOfBoundsException e) {
                // A field without the needed brackets throws and is skipped; the other fields
                // still count.
                Log.e(TAG, "parseHistory exception! ss = " + ss + " ");
            }
        }
        // A missing reason or time stays an empty string and is handed to addError as it is.
        occurTime = time;
        addError(NORMAL, reason, occurTime);
    }

    /**
     * FUNC_NAM : parseLogService.<br>
     * FUNC_DES : 读取输出路径下的文件，针对特定格式(请参见本类的静态常量)，获取异常信息存储到异常列表中.<br>
     * FUNC_ARG : String, LOG的输出路径.<br>
     * RET_VAL : void.<br>
     * EXCPT_DES :.<br>
     * CALL_CONDT :.<br>
     */
    private void parseLogService(String logServicePath) {
        // listFiles returns null for a missing path or one that is not a folder.
        File[] files = new File(logServicePath).listFiles();
        if (null == files) {
            Log.e(TAG, "path of parseLogService() not exists");
            return;
        }
        getFileContent(files);
    }

    private void getFileContent(File[] files) {
        if (files == null) {
            Log.e(TAG, "file is null");
            return;
        }
        String fileName;
        // Folders are walked recursively, and the four name checks are independent, so one file
        // can be parsed in more than one way.
        for (File file : files) {
            if (file.isDirectory()) {
                getFileContent(file.listFiles());
            } else {
                fileName = file.getName();
                if (fileName.startsWith(INDEX_EVENT_ID) && fileName.endsWith("zip")) {
                    parseFileName(fileName, file);
                }
                if ((("eventinfo" + ".log").equals(fileName))) {
                    parseEventInfoLog(file.getPath());
                }
                if (fileName.startsWith("Stabilization") && fileName.endsWith("zip")) {
                    parseStabilizationFileName(fileName);
                }
                if (fileName.contains(FILE_NAME_CONTAINS_CHAR) && !fileName.endsWith("lost")) {
                    parseDropbox(fileName, file);
                }
            }
        }
    }

    private void parseFileName(String fileName, File file) {
        String eventId;
        String name;
        int event;
        String timeString;
        // Example: "Eventid_a_b_c_S_901000002_x.zip" gives time S and id 901000002; with only six
        // parts the last part keeps ".zip" and fails to parse.
        String[] ss = fileName.split(UNDERLINE);
        if (ss.length <= INDEX_FIVE) {
            return;
        }
        timeString = ss[INDEX_FOUR];
        timeString = DateUtil.formatDate(timeString, "yyyyMMddHHmmss", SIMPLE_DATE_FORMAT);
        eventId = ss[INDEX_FIVE];
        try {
            event = Integer.parseInt(eventId);
        } catch (NumberFormatException e) {
            return;
        }
        // A 1002 zip whose content shows no critical process is skipped; any other id goes to
        // addError with its default description.
        if (event == EVENT_ID_1002 && parseZipContent(file) == NORMAL) {
        } else {
            name = mDefaultEventDesc.get(event);
            addError(event, name, timeString);
        }
    }

    private void parseEventInfoLog(String fileName) {
        String readStr;
        FileOpenHelper.ReverseReader reader = new FileOpenHelper.ReverseReader(fileName);
        int eventId;
        String name;
        // Each line must be a JSON object; lines that fail to parse are logged and skipped.
        while ((readStr = reader.readLine()) != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(readStr);
            } catch (JSONException e) {
                Log.e(TAG, "[parseEventInfoLog] JSONException");
            }
            if (jsonObject != null) {
                final String eventIdStr = INDEX_EVENT_ID;
                // A missing id gives 0, which equals NORMAL, so the type filter is skipped but the
                // null description matches nothing.
                eventId = jsonObject.optInt(eventIdStr);
                String happenTime = jsonObject.optString(INDEX_HAPPEN_TIME);
                happenTime = DateUtil.formatDate(happenTime, "yyyyMMddHHmmss", SIMPLE_DATE_FORMAT);

                name = mDefaultEventDesc.get(eventId);
                addError(eventId, name, happenTime);
            }
        }
        reader.closeFile();
    }

    private void parseStabilizationFileName(String str) {
        int event;
        String timeString;
        String name;
        String[] ss = str.split(UNDERLINE);
        // The event type in part 5 is used directly as the name, with type NORMAL, so only the
        // predefined names filter it.
        if (ss.length != STABILIZATION_ZIP_LINE_SPLIT_THRESHOLD) {
            return;
        }
        timeString = ss[INDEX_FOUR];
        final String eventIdStr = ss[INDEX_FIVE];
        Log.i(TAG, timeString + " " + eventIdStr);
        event = NORMAL;
        name = eventIdStr;
        timeString = DateUtil.formatDate(timeString, "yyyyMMddHHmmss", SIMPLE_DATE_FORMAT);
        // 默认非法类型NORMAL的描述是"eventIdStr"，也就是事件type
        addError(event, name, timeString);
    }

    private void parseDropbox(String fileName, File file) {
        String name;
        // The first part, lowercased, is the process name; the second part is an epoch time in
        // milliseconds, or other text.
        String[] ss = fileName.replaceAll(REGEX_CONTAIN, " ").split(" ");
        if (ss.length < 2) {
            return;
        }
        name = ss[0].toLowerCase(Locale.getDefault());
        String eventIdStr = ss[1];
        // Only names listed in StabilityDesc.EXCEPTION_PROCESS are handled.
        if (!hasError(name, StabilityDesc.EXCEPTION_PROCESS)) {
            return;
        }
        try {
            long time = Long.parseLong(eventIdStr);
            // A second part that is not a number stays as it is and becomes the time handed to
            // addError.
            eventIdStr = DateUtil.getDateString(time);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        // Every dropbox finding is counted as EVENT_ID_0002 with its default description.
        int event = EVENT_ID_0002;
        if (SYSTEM_TOMBSTONE.equalsIgnoreCase(name) || APP_NATIVE_CRASH.equalsIgnoreCase(name)) {
            doTombStoneOrNativeCrash(fileName, file, eventIdStr);
        } else {
            name = mDefaultEventDesc.get(event);
            addError(event, name, eventIdStr);
        }
    }

    private void doTombStoneOrNativeCrash(String fileName, File file, String eventIdStr) {
        int event = EVENT_ID_0002;
        String name;
        if (fileName.endsWith("gz")) {
            // A compressed file counts once if parseGzipContent returns ABNORMAL.
            if (parseGzipContent(file) == 1) {
                name = mDefaultEventDesc.get(event);
                addError(event, name, eventIdStr);
            }
        } else if (fileName.endsWith("txt")) {
            // The lines are read backwards.
            FileOpenHelper.ReverseReader reader = new FileOpenHelper.ReverseReader(file.getPath());
            String readStr;
            results:
            while ((readStr = reader.readLine()) != null) {
                // Each line naming a critical process adds a record at the file's time, which
                // counts once. Lines that do not are skipped.
                int result = parseLine(readStr);
                switch (result) {
                    case NORMAL:
                        break;
                    case ABNORMAL:
                        name = mDefaultEventDesc.get(event);
                        addError(event, name, eventIdStr);
                        break;
                    default:
                        break results;
                }
            }
            // Only plain files ending in "gz" or "txt" are checked; other extensions are ignored.
            reader.closeFile();
        } else {
            Log.i(TAG, "noting to do !");
        }
    }

    private int parseZipContent(File file) {
        ZipFile zipFile = null;
        InputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        int fileNum = 0;
        int result = NORMAL;
        try {
            // ZipFile gives each entry's content, while ZipInputStream lists the entries; both are
            // closed in finally.
            zipFile = new ZipFile(file.getPath());
            inputStream = new BufferedInputStream(new FileInputStream(file));
            zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                Optional<String> sanitzeFileName = ZipUtils.sanitzeFileName(zipEntry.getName(), CUR_PATH);
                if (sanitzeFileName.isPresent() && !"".equals(sanitzeFileName.get())) {
                    if (!zipEntry.isDirectory()) {
                        fileNum++;
                        if (fileNum > ZIP_FILE_NUM_THRESHOLD) {
                            Log.e(TAG, "Too Many zip files, stop unzip.");
                            break;
                        }
                        // The result only changes from NORMAL to ABNORMAL; later entries cannot
                        // reset it.
                        result = handleZipEntry(result, zipEntry, zipFile, zipInputStream);
                    }
                }
            }
        } catch (FileNotFoundException exp) {
            Log.e(TAG, "not find");
            // On failure the result found so far is returned.
            return result;
        } catch (IOException exp) {
            Log.e(TAG, "parseZipContent 1 IOException");
            return result;
        } finally {
            closeInputStream(zipInputStream);
            closeInputStream(inputStream);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Log.e(TAG, "parseZipContent 2 IOException");
                }
            }
        }

        return result;
    }

    private int parseGzipContent(File file) {
        int result = NORMAL;
        int sumByte = 0;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new GZIPInputStream(new FileInputStream(file)), DEFAULT_ENCODING_TYPE))) {
            String readStr;
            // Stops once more than 100 MiB has been counted; all lines are read even after
            // ABNORMAL is found.
            while ((readStr = reader.readLine()) != null && sumByte <= ZIP_FILE_SIZE_THRESHOLD) {
                sumByte += readStr.getBytes(DEFAULT_ENCODING_TYPE).length;
                if (parseLine(readStr) == ABNORMAL) {
                    result = ABNORMAL;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "parseGzipContent IOException");
        }
        return result;
    }

    private int handleZipEntry(int parseResult, ZipEntry zipEntry, ZipFile zipFile, ZipInputStream zipInputStream) {
        if (zipEntry == null || zipFile == null || zipInputStream == null) {
            return parseResult;
        }
        BufferedReader reader = null;
        String readStr;
        int sumByte = 0;
        try {
            // Read with the platform default charset, while the byte budget counts UTF-8.
            reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry)));
            while ((readStr = reader.readLine()) != null) {
                sumByte += readStr.getBytes(DEFAULT_ENCODING_TYPE).length;
                if (sumByte > ZIP_FILE_SIZE_THRESHOLD) {
                    Log.e(TAG, "Single unzip file is too big, stop unzip current file.");
                    break;
                }
                // An entry named exactly eventinfo.log is parsed as JSON; any other entry is
                // parsed with the marker format.
                if (("eventinfo.log").equals(zipEntry.getName())) {
                    int result = parseJson(readStr);
                    parseResult = result == ABNORMAL ? ABNORMAL : parseResult;
                } else {
                    int result = parseLine(readStr);
                    parseResult = result == ABNORMAL ? ABNORMAL : parseResult;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        } finally {
            closeReader(reader);
            try {
                // Moves the listing stream past the entry that was just read.
                zipInputStream.closeEntry();
            } catch (IOException exp) {
                Log.e(TAG, "IOException");
            }
        }
        return parseResult;
    }

    private int parseLine(String readStr) {
        int result = NORMAL;
        if (readStr.contains(STARTIDX) && readStr.contains(ENDIDX)) {
            int startIndex = readStr.indexOf(STARTIDX);
            int endIndex = readStr.indexOf(ENDIDX);
            if (startIndex < endIndex) {
                // Example: "x >>> Foo <<< y" yields "foo", which is then looked up.
                String name = readStr.substring(startIndex + STARTIDX.length(), endIndex)
                        .toLowerCase(Locale.getDefault()).trim();

                if (hasError(name, StabilityDesc.CRITICAL_PROCESS)) {
                    result = ABNORMAL;
                }
            }
        }

        return result;
    }

    private int parseJson(String readStr) {
        int result = NORMAL;
        try {
            JSONObject jsonObject = new JSONObject(readStr);
            // Either key naming a critical process marks the line ABNORMAL; a line that is not
            // JSON stays NORMAL.
            if (jsonObject.has(PNAME)) {
                String pNameStr = jsonObject.optString(PNAME);
                if (hasError(pNameStr, StabilityDesc.CRITICAL_PROCESS)) {
                    result = ABNORMAL;
                }
            }
            if (jsonObject.has(F1NAME)) {
                String f1NameStr = jsonObject.optString(F1NAME);
                if (hasError(f1NameStr, StabilityDesc.CRITICAL_PROCESS)) {
                    result = ABNORMAL;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "parse json err");
        }
        return result;
    }

    /**
     * Close failures are only logged.
     */
    private void closeInputStream(final InputStream input) {
        if (null != input) {
            try {
                input.close();
            } catch (IOException e) {
                Log.e(TAG, "closeInputStream IOException");
            }
        }
    }

    private void closeReader(final Reader reader) {
        if (null != reader) {
            try {
                reader.close();
            } catch (IOException e) {
                Log.e(TAG, "closeReader IOException");
            }
        }
    }

    /**
     * StabilityStat 内部类:
     * 稳定性统计类
     */
    static class StabilityStat {
        /**
         * 异常描述
         */
        String mDescription;

        /**
         * 异常发生次数
         */
        int mCount;

        /**
         * 异常建议
         */
        String mAdvise;

        /**
         * 最近一次异常发生时间
         */
        String mTimeStamp = "";

        /**
         * 统计各种异常的发生次数
         */
        Map<String, Integer> mNameCountMap = new HashMap<>(DEFAULT_LIST_SIZE);

        /**
         * 记录异常发生的时间戳,相同时间戳不计次数
         */
        List<String> mTimeStampList = new ArrayList<>(DEFAULT_LIST_SIZE);

        /**
         * Advice id saved together with mFaultId; the latest non-null value wins.
         */
        String mAdviseId;

        /**
         * 故障id
         */
        String mFaultId;

        /**
         * 修理ids
         */
        List<String> mRepairIds;

        /**
         * 获取exception id所需修订advision解析参数
         */
        List<String> mAdvParas;

        /**
         * 获取exception id所需故障解析参数
         */
        List<String> mFaultParas;

        /**
         * StabilityStat:构造函数.
         *
         * @param desc 描述
         */
        StabilityStat(final String desc) {
            // Ids and advice start as empty strings, which save reads to choose between id-based
            // and text-based advice.
            this.mDescription = desc;
            this.mCount = 0;
            this.mAdvise = "";
            this.mAdviseId = "";
            this.mAdvParas = new ArrayList<>(DEFAULT_LIST_SIZE);
            this.mFaultId = "";
            this.mFaultParas = new ArrayList<>(DEFAULT_LIST_SIZE);
            this.mRepairIds = new ArrayList<>(DEFAULT_LIST_SIZE);
            mNameCountMap.clear();
        }

        /**
         * addRecord:向稳定统计项中加入新统计信息.
         *
         * @param addCount 增加的次数
         */
        void addRecord(final String nameStr, final String adStr, final int addCount, String timeStamp) {
            // Example: "" then "A" gives "A"; adding "B" gives "A -> B"; adding "A" again, or a
            // string that contains the current advice, changes nothing.
            if (("".equals(this.mAdvise)) && !("".equals(adStr))) {
                this.mAdvise = adStr;
            } else if ((!this.mAdvise.contains(adStr)) && (!("".equals(adStr))) && !adStr.contains(this.mAdvise)) {
                this.mAdvise = this.mAdvise + ADVISE_ADD_CHAR + adStr;
            } else {
                Log.i(TAG, "nothing to do !");
            }
            // Callers pass ABNORMAL, so each recorded event adds 1.
            this.mCount += addCount;
            // Counts are also kept per predefined item name, which saveCheckResult turns into
            // module info rows.
            if (this.mNameCountMap.containsKey(nameStr)) {
                this.mNameCountMap.put(nameStr, this.mNameCountMap.get(nameStr) + addCount);
            } else {
                this.mNameCountMap.put(nameStr, addCount);
            }
            // A missing timestamp is neither stored nor checked for duplicates; mTimeStamp holds
            // the one added last, not the most recent by time.
            if (!NullUtil.isNull(timeStamp)) {
                this.mTimeStampList.add(timeStamp);
                this.mTimeStamp = timeStamp;
            }
        }

        /**
         * addRecordOfId:向稳定性统计项中加入新ID统计信息.
         *
         * @param fid   故障ID
         * @param aid   建议ID
         * @param rlist 修理id列表
         */
        void addRecordOfId(final String fid, final String aid, final List<String> rlist) {
            // Null values keep the earlier ids, while empty strings overwrite them.
            if (null != fid) {
                this.mFaultId = fid;
            }
            if (null != aid) {
                this.mAdviseId = aid;
            }
            // A non-empty repair list replaces the earlier one instead of being merged with it.
            if (!NullUtil.isNull(rlist)) {
                this.mRepairIds = rlist;
            }
        }
    }
}
