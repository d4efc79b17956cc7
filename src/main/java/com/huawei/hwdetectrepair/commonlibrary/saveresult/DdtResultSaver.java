/*
 * Keeps a single shared registry of per-module results keyed by module name, where each result is
 * the nested DdtResult class and not the top-level class of the same name. On the first advice or
 * chart call, initModule creates one empty result for each name that ParametersUtils lists. Advice
 * calls then pick the module's result and file the advice by level. Calls for a module name that
 * was not registered are silently dropped.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ddt module result saver
 */
public class DdtResultSaver {
    /**
     * Detection type codes that DetectResultSaverFactory switches on to choose a saver.
     */
    public static final int SELF_DETECTION_TYPE = 0;

    public static final int REMOTE_DETECTION_TYPE = 1;

    public static final int SIDE_DETECTION_TYPE = 2;

    /**
     * These numbers match the level codes of the top-level DdtResult, and the nested result stores
     * their string forms as the first element of each advice list.
     */
    private static final int LVL_PASS = 0;

    private static final int LVL_ERR = 1;

    private static final int LVL_NFF = 2;

    private static final int LVL_INFO = 3;

    private static final String EMPTY_STRING = "";

    private static final String LEFT_BRACKET_STRING = "[";

    private static final String RIGHT_BRACKET_STRING = "]";

    private static final int DEFAULT_SIZE = 128;

    /**
     * Static flag guarding the per-instance map; because getInstance keeps a single instance, the
     * map is filled once.
     */
    private static boolean sIsInited = false;

    private static DdtResultSaver sDdtResultSaver;

    private static final String TAG = "DDTResultSaver";

    /**
     * A LinkedHashMap keeps modules in the order of ParametersUtils' result item array.
     */
    private Map<String, DdtResult> mResultSavers = new LinkedHashMap<>(DEFAULT_SIZE);

    private DdtResultSaver() {
    }

    /**
     * static method returning the instance of DdtResultSaver
     *
     * @return DdtResultSaver Module Result Saver
     */
    public static synchronized DdtResultSaver getInstance() {
        if (sDdtResultSaver == null) {
            sDdtResultSaver = new DdtResultSaver();
        }
        return sDdtResultSaver;
    }

    /**
     * After the first run this does nothing, so names added to ParametersUtils afterwards never
     * get a result object.
     */
    private void initModule() {
        if (!sIsInited) {
            ParametersUtils.initResultItemArray();
            int size = ParametersUtils.getResultItemArray().size();
            for (int idx = 0; idx < size; idx++) {
                String saverName = ParametersUtils.getResultItemArray().get(idx);
                DdtResult resultSaver = new DdtResult();
                mResultSavers.put(saverName, resultSaver);
            }
            sIsInited = true;
        }
    }

    public void addNffAdvice(String moduleName, String faultItemId, String advice) {
        // Null or empty ids are rejected before initModule runs.
        if (faultItemId == null || faultItemId.isEmpty()) {
            return;
        }
        addFaultAdvice(moduleName, faultItemId, advice, LVL_NFF);
    }

    private void addFaultAdvice(String moduleName, String faultItemId, String advice, int faultLvl) {
        initModule();
        // An unknown module name leaves ddtResult null, and the advice is discarded.
        DdtResult ddtResult = mResultSavers.get(moduleName);
        if (ddtResult != null) {
            // A missing advice still records the fault: for example id "F1" with a null advice is
            // stored as "[F1]" with an empty advice.
            if (NullUtil.isNull(advice)) {
                faultItemId = LEFT_BRACKET_STRING
                    + faultItemId + RIGHT_BRACKET_STRING;
                advice = EMPTY_STRING;
            }
            if (faultLvl == LVL_ERR) {
                ddtResult.addErrFaultAdvice(faultItemId, advice);
            } else if (faultLvl == LVL_NFF) {
                ddtResult.addNffFaultAdvice(faultItemId, advice);
            } else if (faultLvl == LVL_INFO) {
                ddtResult.addInfoFaultAdvice(faultItemId, advice);
            } else if (faultLvl == LVL_PASS) {
                ddtResult.addPassFaultAdvice(faultItemId, advice);
            } else {
                Log.e(TAG, "faultLvl error ");
            }
            // The same object is put back under the same key, which leaves the LinkedHashMap's
            // order unchanged.
            mResultSavers.put(moduleName, ddtResult);
        }
    }

    /**
     * initModule is called here, so charts added before the first advice still find their module.
     */
    public void addChart(String saverName, DdtChart ddtChart) {
        initModule();
        if (mResultSavers.containsKey(saverName)) {
            mResultSavers.get(saverName).addChart(ddtChart);
        }
    }

    public void addChart(String saverName, DdtChartOther ddtChartOther) {
        initModule();
        if (mResultSavers.containsKey(saverName)) {
            mResultSavers.get(saverName).addChart(ddtChartOther);
        }
    }

    /**
     * ddt module save result class
     */
    public static class DdtResult {
        /**
         * Inside DdtResultSaver this nested class shadows the package-level DdtResult, so
         * mResultSavers holds instances of this class.
         */
        private List<DdtChart> mCharts = null;
        private List<DdtChartOther> mChartOthers = null;
        private Map<String, List<String>> mErrFaultAdvices = new HashMap<>(DEFAULT_SIZE);     //output fail reason
        private Map<String, List<String>> mInfoFaultAdvices = new HashMap<>(DEFAULT_SIZE);    //maybe fail reason
        private Map<String, List<String>> mNffFaultAdvices = new HashMap<>(DEFAULT_SIZE);     //exclude rules output no fail
        private Map<String, List<String>> mPassFaultAdvices = new HashMap<>(DEFAULT_SIZE);    //output no fail
        /**
         * Plain HashMaps, so unlike the top-level class these accept null keys and values.
         */
        private Map<String, String> mFaultIds = new HashMap<>(DEFAULT_SIZE);
        private Map<String, String> mRepairIds = new HashMap<>(DEFAULT_SIZE);
        private Map<String, List<String>> mFaultParas = new HashMap<>(DEFAULT_SIZE);
        private Map<String, List<String>> mFaultAdviceParas = new HashMap<>(DEFAULT_SIZE);
        private Map<String, List<String>> mFaultAdviceIds = new HashMap<>(DEFAULT_SIZE);

        public void clear() {
            mCharts = null;
            mChartOthers = null;
            mErrFaultAdvices.clear();
            mInfoFaultAdvices.clear();
            mNffFaultAdvices.clear();
            mPassFaultAdvices.clear();
            mFaultIds.clear();
            mRepairIds.clear();
            mFaultParas.clear();
            mFaultAdviceParas.clear();
            mFaultAdviceIds.clear();
        }

        void addErrFaultAdvice(String faultItemId, String advice) {
            // Each list starts with the level code as a string, followed by distinct advices in
            // arrival order; for example "A", "A", "B" for one id gives ["1", "A", "B"].
            if (mErrFaultAdvices.containsKey(faultItemId)) {
                if (!mErrFaultAdvices.get(faultItemId).contains(advice)) {
                    mErrFaultAdvices.get(faultItemId).add(advice);
                }
            } else {
                List<String> item = new ArrayList<>(DEFAULT_SIZE);
                item.add("1");
                item.add(advice);
                mErrFaultAdvices.put(faultItemId, item);
            }
        }

        /**
         * Same layout with level code "3".
         */
        void addInfoFaultAdvice(String faultItemId, String advice) {
            if (mInfoFaultAdvices.containsKey(faultItemId)) {
                if (!mInfoFaultAdvices.get(faultItemId).contains(advice)) {
                    mInfoFaultAdvices.get(faultItemId).add(advice);
                }
            } else {
                List<String> item = new ArrayList<>(DEFAULT_SIZE);
                item.add("3");
                item.add(advice);
                mInfoFaultAdvices.put(faultItemId, item);
            }
        }

        /**
         * Same layout with level code "2".
         */
        void addNffFaultAdvice(String faultItemId, String advice) {
            if (mNffFaultAdvices.containsKey(faultItemId)) {
                if (!mNffFaultAdvices.get(faultItemId).contains(advice)) {
                    mNffFaultAdvices.get(faultItemId).add(advice);
                }
            } else {
                List<String> item = new ArrayList<>(DEFAULT_SIZE);
                item.add("2");
                item.add(advice);
                mNffFaultAdvices.put(faultItemId, item);
            }
        }

        /**
         * Same layout with level code "0".
         */
        void addPassFaultAdvice(String faultItemId, String advice) {
            if (mPassFaultAdvices.containsKey(faultItemId)) {
                if (!mPassFaultAdvices.get(faultItemId).contains(advice)) {
                    mPassFaultAdvices.get(faultItemId).add(advice);
                }
            } else {
                List<String> item = new ArrayList<>(DEFAULT_SIZE);
                item.add("0");
                item.add(advice);
                mPassFaultAdvices.put(faultItemId, item);
            }
        }

        public void addChart(DdtChart ddtChart) {
            if (mCharts == null) {
                mCharts = new ArrayList<>(DEFAULT_SIZE);
            }
            mCharts.add(ddtChart);
        }

        public void addChart(DdtChartOther ddtChartOther) {
            if (mChartOthers == null) {
                mChartOthers = new ArrayList<>(DEFAULT_SIZE);
            }
            mChartOthers.add(ddtChartOther);
        }

        /**
         * A later call with the same faultId overwrites the earlier value.
         */
        public void addFaultId(String faultId, String value) {
            mFaultIds.put(faultId, value);
        }

        /**
         * Returns the live map, so caller changes are seen here.
         */
        public Map<String, String> getRepairIds() {
            return mRepairIds;
        }
    }
}
