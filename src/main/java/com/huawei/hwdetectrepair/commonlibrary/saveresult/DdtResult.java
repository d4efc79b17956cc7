/*
 * Keeps one module's detection result: test and fail counts, an extra string, three kinds of chart
 * list, and four fault maps keyed by fault id, one per result level. Level 0 selects the pass map,
 * 1 the error map, 2 the NFF map, and 3 and 4 share the info map. Most mutators find the map for
 * the given level, then update the item stored under the fault id or create a new ResultItem
 * tagged with that level. addFaultItem instead merges a whole incoming ResultItem into any item
 * already stored under its key. clear returns every part to its starting state.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.entity.RepairParam;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.RepairItem;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ddt module save result class
 */
public class DdtResult {
    private static final String TAG = "DdtResult";
    /**
     * the initial capacity of the extra chart list
     */
    private static final int INIT_CAPACITY = 5;

    /**
     * Changed only through setFailTimes and setTestTimes, and reset to zero by clear.
     */
    private int mFailTimes = 0;
    private int mTestTimes = 0;
    private String mExtraString = "";

    private static final int DEFAULT_SIZE = 128;
    private static final String EMPTY = "";
    /**
     * Level codes that getFaultAdvicesMap maps to a fault map; LVL_UNSURE has no map of its own
     * and goes to the info map.
     */
    private static final int LVL_PASS = 0;
    private static final int LVL_ERR = 1;
    private static final int LVL_NFF = 2;
    private static final int LVL_INFO = 3;
    private static final int LVL_UNSURE = 4;
    /**
     * Created on the first addChart call and set back to null by clear, so readers must expect
     * null when no chart has been added.
     */
    private List<DdtChart> mCharts = null;
    private List<DdtChartOther> mChartOthers = null;
    /**
     * The default ConcurrentHashMap instances reject null keys and values, so a null fault id
     * passed to a method without its own null check throws NullPointerException; the setters below
     * can replace these maps.
     */
    private Map<String, ResultItem> mErrFaultAdvices = new ConcurrentHashMap<>(DEFAULT_SIZE); //output fail reason
    private Map<String, ResultItem> mInfoFaultAdvices = new ConcurrentHashMap<>(DEFAULT_SIZE); //maybe fail reason
    private Map<String, ResultItem> mNffFaultAdvices = new ConcurrentHashMap<>(DEFAULT_SIZE); //exclude rules output no fail
    private Map<String, ResultItem> mPassFaultAdvices = new ConcurrentHashMap<>(DEFAULT_SIZE); //output no fail

    /**
     * Allocated on the first addExtraChart call with room for INIT_CAPACITY nodes; the list still
     * grows past five.
     */
    private List<XmlNode> mExtraCharts;

    void addExtraChart(XmlNode eventNode) {
        if (mExtraCharts == null) {
            mExtraCharts = new ArrayList<>(INIT_CAPACITY);
        }
        mExtraCharts.add(eventNode);
    }

    /**
     * Returns the live list, or null before the first add and after clear.
     */
    List<XmlNode> getExtraCharts() {
        return mExtraCharts;
    }

    /**
     * set profile usage on an error fault item
     *
     * @param faultItemId fault id
     * @param profile profile value
     */
    void addProfileUsage(String faultItemId, String profile) {
        // A null id is ignored here because the error map cannot take a null key.
        if (faultItemId == null) {
            return;
        }
        // Profile usage is always stored in the error map, and a newly created item is tagged
        // LVL_ERR whatever level other calls used for that id.
        if (mErrFaultAdvices.containsKey(faultItemId)) {
            mErrFaultAdvices.get(faultItemId).setProfileUsage(profile);
        } else {
            ResultItem resultItem = new ResultItem(faultItemId);
            resultItem.setProfileUsage(profile);
            resultItem.setLevel(LVL_ERR);
            mErrFaultAdvices.put(faultItemId, resultItem);
        }
    }

    /**
     * mark an error fault item as pushed to XiaoYi
     *
     * @param faultItemId fault id
     */
    public void addPushedXiaoYi(String faultItemId) {
        if (faultItemId == null) {
            return;
        }
        if (mErrFaultAdvices.containsKey(faultItemId)) {
            mErrFaultAdvices.get(faultItemId).setPushedXiaoYi();
        } else {
            ResultItem resultItem = new ResultItem(faultItemId);
            resultItem.setPushedXiaoYi();
            resultItem.setLevel(LVL_ERR);
            mErrFaultAdvices.put(faultItemId, resultItem);
        }
    }

    /**
     * add fault id at the given level
     *
     * @param faultItemId fault id
     * @param level fault level
     */
    void addFaultId(String faultItemId, int level) {
        // Always stores a fresh item, so an item already held under this id at the same level is
        // replaced and loses its advice, repair and parameter data.
        ResultItem resultItem = new ResultItem(faultItemId);
        resultItem.setLevel(level);
        Map<String, ResultItem> faultAdvicesMap = getFaultAdvicesMap(level);
        faultAdvicesMap.put(faultItemId, resultItem);
    }

    /**
     * add rule excluding advice extra message
     *
     * @param faultId fault id
     * @param advice fault advice
     * @param extraMessage fault advice extra message
     */
    void addFaultAdviceExtra(String faultId, String advice, List<String> extraMessage, int level) {
        // Follows the same find-or-create pattern as the methods below it; the first lookup's
        // result is replaced when a new item is built.
        Map<String, ResultItem> faultAdvicesMap = getFaultAdvicesMap(level);
        ResultItem resultItem = faultAdvicesMap.get(faultId);
        if (faultAdvicesMap.containsKey(faultId)) {
            faultAdvicesMap.get(faultId).addAdviceExtra(advice, extraMessage);
        } else {
            resultItem = new ResultItem(faultId);
            resultItem.addAdviceExtra(advice, extraMessage);
            resultItem.setLevel(level);
            faultAdvicesMap.put(faultId, resultItem);
        }
    }

    /**
     * add fault repair description
     *
     * @param faultId fault id
     * @param repairId repair id
     * @param desc desc
     */
    void addFaultRepairDesc(String faultId, String repairId, String desc, int level) {
        Map<String, ResultItem> faultAdvicesMap = getFaultAdvicesMap(level);
        ResultItem resultItem = faultAdvicesMap.get(faultId);
        if (faultAdvicesMap.containsKey(faultId)) {
            faultAdvicesMap.get(faultId).addRepairDesc(repairId, desc);
        } else {
            resultItem = new ResultItem(faultId);
            resultItem.addRepairDesc(repairId, desc);
            resultItem.setLevel(level);
            faultAdvicesMap.put(faultId, resultItem);
        }
    }

    void removeFault(String faultId) {
        int judge = -1;
        // Maps are tried in the order error, info, NFF, pass, and the loop stops at the first map
        // that held the id; if "F1" sits in both the error and pass maps, only the error entry is
        // removed.
        List<Integer> faultLevels = new ArrayList<>(Arrays.asList(LVL_ERR, LVL_INFO, LVL_NFF, LVL_PASS));
        for (int faultLevel : faultLevels) {
            Map<String, ResultItem> faultsMap = getFaultAdvicesMap(faultLevel);
            judge = faultsMap.remove(faultId) == null ? -1 : 1;
            if (judge != -1) {
                break;
            }
        }
    }

    /**
     * Returns the map that holds the id, not the item, searching error, info, NFF, then pass; if
     * no map holds it, the map for the given level is returned so the caller can add to it.
     */
    Map<String, ResultItem> getFaultIdResultItem(String faultId, int level) {
        List<Integer> faultLevels = new ArrayList<>(Arrays.asList(LVL_ERR, LVL_INFO, LVL_NFF, LVL_PASS));
        for (int faultLevel : faultLevels) {
            Map<String, ResultItem> faultAdvicesMap = getFaultAdvicesMap(faultLevel);
            if (faultAdvicesMap.containsKey(faultId)) {
                return faultAdvicesMap;
            }
        }
        return getFaultAdvicesMap(level);
    }

    /**
     * add fault description
     *
     * @param faultId fault id
     * @param desc desc
     */
    void addFaultDescExtra(String faultId, List<String> desc, int level) {
        // Extra parameters are written through setFaultExtraParas on the existing item or on a new
        // item tagged with the level.
        Map<String, ResultItem> faultAdvicesMap = getFaultAdvicesMap(level);
        ResultItem resultItem = faultAdvicesMap.get(faultId);
        if (faultAdvicesMap.containsKey(faultId)) {
            faultAdvicesMap.get(faultId).setFaultExtraParas(desc);
        } else {
            resultItem = new ResultItem(faultId);
            resultItem.setFaultExtraParas(desc);
            resultItem.setLevel(level);
            faultAdvicesMap.put(faultId, resultItem);
        }
    }

    /**
     * add fault repair result
     *
     * @param faultId fault id
     * @param repairId repair id
     * @param advice advice
     */
    void addFaultRepairResult(String faultId, String repairId, String advice, int level) {
        // Repair advice is added under repairId on the item for faultId in the level's map,
        // creating that item first if needed.
        Map<String, ResultItem> faultAdvicesMap = getFaultAdvicesMap(level);
        ResultItem resultItem = faultAdvicesMap.get(faultId);
        if (faultAdvicesMap.containsKey(faultId)) {
            faultAdvicesMap.get(faultId).addRepairAdvice(repairId, advice);
        } else {
            resultItem = new ResultItem(faultId);
            resultItem.addRepairAdvice(repairId, advice);
            resultItem.setLevel(level);
            faultAdvicesMap.put(faultId, resultItem);
        }
    }

    void addRepairParam(String faultId, RepairParam repairParam, int level) {
        Map<String, ResultItem> faultAdvicesMap = getFaultAdvicesMap(level);
        ResultItem resultItem = faultAdvicesMap.get(faultId);
        // A null lookup works as the absence test here because the default maps never hold null
        // values.
        if (resultItem == null) {
            resultItem = new ResultItem(faultId);
            resultItem.setRepairParam(repairParam);
            resultItem.setLevel(level);
            faultAdvicesMap.put(faultId, resultItem);
        } else {
            resultItem.setRepairParam(repairParam);
        }
    }

    /**
     * The fault maps are emptied in place rather than replaced, so a map fetched earlier through a
     * getter sees the clear; chart lists are dropped to null.
     */
    public void clear() {
        mFailTimes = 0;
        mTestTimes = 0;
        mExtraString = "";
        mCharts = null;
        mChartOthers = null;
        if (mExtraCharts != null) {
            mExtraCharts.clear();
            mExtraCharts = null;
        }
        mErrFaultAdvices.clear();
        mInfoFaultAdvices.clear();
        mNffFaultAdvices.clear();
        mPassFaultAdvices.clear();
    }

    /**
     * These getters return the live maps, so changes made by the caller affect this result
     * directly.
     */
    Map<String, ResultItem> getErrFaultAdvice() {
        return mErrFaultAdvices;
    }

    Map<String, ResultItem> getInfoFaultAdvice() {
        return mInfoFaultAdvices;
    }

    Map<String, ResultItem> getNffFaultAdvice() {
        return mNffFaultAdvices;
    }

    Map<String, ResultItem> getPassFaultAdvice() {
        return mPassFaultAdvices;
    }

    /**
     * These setters swap the map reference; later adds, lookups and clear act on the supplied map.
     */
    void setErrFaultAdvice(Map<String, ResultItem> errFaultAdvices) {
        mErrFaultAdvices = errFaultAdvices;
    }

    void setInfoFaultAdvice(Map<String, ResultItem> infoFaultAdvices) {
        mInfoFaultAdvices = infoFaultAdvices;
    }

    void setNffFaultAdvice(Map<String, ResultItem> nffFaultAdvices) {
        mNffFaultAdvices = nffFaultAdvices;
    }

    void setPassFaultAdvice(Map<String, ResultItem> passFaultAdvice) {
        mPassFaultAdvices = passFaultAdvice;
    }

    public int getFailTimes() {
        return mFailTimes;
    }

    /**
     * Indicates the testTimes value.
     *
     * @return int testTimes
     */
    public int getTestTimes() {
        return mTestTimes;
    }

    public String getExtraStr() {
        return mExtraString;
    }

    void addChart(DdtChart ddtChart) {
        if (mCharts == null) {
            mCharts = new ArrayList<>();
        }
        mCharts.add(ddtChart);
    }

    void addChart(DdtChartOther ddtChartOther) {
        if (mChartOthers == null) {
            mChartOthers = new ArrayList<>(DEFAULT_SIZE);
        }
        mChartOthers.add(ddtChartOther);
    }

    List<DdtChartOther> getChartOthers() {
        return mChartOthers;
    }

    void setChartOthers(List<DdtChartOther> chartOthers) {
        mChartOthers = chartOthers;
    }

    /**
     * Merges only when the two ids match ignoring case; the new item's advice and every repair
     * item are added, while its name and extra parameters overwrite those of the existing item.
     */
    private void mergeItem(ResultItem existedItem, ResultItem newItem) {
        if (existedItem == null || newItem == null) {
            Log.d(TAG, "merge item is null");
            return;
        }
        if (existedItem.getFaultItemId().equalsIgnoreCase(newItem.getFaultItemId())) {
            existedItem.addAdviceItem(newItem.getAdvice());
            for (Map.Entry<String, RepairItem> item : newItem.getRepairAdvice().entrySet()) {
                existedItem.addRepairItem(item.getValue());
            }
            existedItem.setFaultItemName(newItem.getFaultItemName());
            existedItem.setFaultExtraParas(newItem.getFaultExtraParas());
        }
    }

    void addFaultItem(ResultItem resultItem) {
        if (resultItem == null) {
            Log.w(TAG, "addFaultItem input is null");
            return;
        }
        // The map key comes from getKey, so it need not equal the fault item id used by the other
        // methods.
        String key = resultItem.getKey();
        int level = resultItem.getLevel();
        // Levels 3 and 4 both go to the info map; any other level is logged and the item is
        // dropped.
        switch (level) {
            case LVL_PASS:
                getPassProcess(resultItem, key);
                break;
            case LVL_ERR:
                getErrorProcess(resultItem, key);
                break;
            case LVL_NFF:
                getNffProcess(resultItem, key);
                break;
            case LVL_INFO:
            case LVL_UNSURE:
                getInfoProcess(resultItem, key);
                break;
            default:
                Log.e(TAG, "level error");
                return;
        }
    }

    private void getErrorProcess(ResultItem resultItem, String key) {
        // When the key is already present, the new item is merged into the stored one and that
        // stored object is put back, so it keeps its identity; for example an error item "F1" with
        // advice A, merged with a new "F1" carrying advice B, ends up holding both.
        if (mErrFaultAdvices.containsKey(key)) {
            ResultItem item = mErrFaultAdvices.get(key);
            mergeItem(item, resultItem);
            resultItem = item;
        }
        mErrFaultAdvices.put(key, resultItem);
    }

    private void getNffProcess(ResultItem resultItem, String key) {
        if (mNffFaultAdvices.containsKey(key)) {
            ResultItem item = mNffFaultAdvices.get(key);
            mergeItem(item, resultItem);
            resultItem = item;
        }
        mNffFaultAdvices.put(key, resultItem);
    }

    private void getInfoProcess(ResultItem resultItem, String key) {
        if (mInfoFaultAdvices.containsKey(key)) {
            ResultItem item = mInfoFaultAdvices.get(key);
            mergeItem(item, resultItem);
            resultItem = item;
        }
        mInfoFaultAdvices.put(key, resultItem);
    }

    private void getPassProcess(ResultItem resultItem, String key) {
        if (mPassFaultAdvices.containsKey(key)) {
            ResultItem item = mPassFaultAdvices.get(key);
            mergeItem(item, resultItem);
            resultItem = item;
        }
        mPassFaultAdvices.put(key, resultItem);
    }

    public void setFailTimes(int failTimes) {
        mFailTimes = failTimes;
    }

    /**
     * Set TestTimes
     *
     * @param testTimes testTimes
     */
    public void setTestTimes(int testTimes) {
        mTestTimes = testTimes;
    }

    public void setExtraStr(String extraStr) {
        mExtraString = extraStr;
    }

    /**
     * Sets only the advice id, creating the item at the given level if it is absent.
     */
    void addFaultAdvice(String faultId, String advice, int level) {
        Map<String, ResultItem> faultAdvicesMap = getFaultAdvicesMap(level);
        ResultItem resultItem = faultAdvicesMap.get(faultId);
        if (faultAdvicesMap.containsKey(faultId)) {
            faultAdvicesMap.get(faultId).setAdviceId(advice);
        } else {
            resultItem = new ResultItem(faultId);
            resultItem.setAdviceId(advice);
            resultItem.setLevel(level);
            faultAdvicesMap.put(faultId, resultItem);
        }
    }

    /**
     * Indicates whether the fault is present in any of the fault advice maps.
     *
     * @param faultId faultId
     * @return true if the fault is found in any map
     */
    public boolean containFaultInMap(String faultId) {
        boolean result = false;
        // Maps are checked in the order pass, error, info, NFF, and the method returns as soon as
        // one holds the id.
        result = containFaultIdInMap(faultId, getPassFaultAdvice());
        if (result) {
            return true;
        }
        result = containFaultIdInMap(faultId, getErrFaultAdvice());
        if (result) {
            return true;
        }
        result = containFaultIdInMap(faultId, getInfoFaultAdvice());
        if (result) {
            return true;
        }
        result = containFaultIdInMap(faultId, getNffFaultAdvice());
        return result;
    }

    private boolean containFaultIdInMap(String editFaultId, Map<String, ResultItem> saveMap) {
        boolean result = false;
        result = saveMap.containsKey(editFaultId);
        return result;
    }

    public void addFaultAdvice(int level, String faultId, String advice,
        boolean faultIdAndFaultIdIsSame, boolean adviceIdAndAdviceIsSame) {
        // Only levels 0 to 3 are accepted here, so LVL_UNSURE is rejected even though other
        // methods file it under the info map.
        if (level > LVL_INFO || level < LVL_PASS) {
            return;
        }
        if (NullUtil.isNull(faultId) || NullUtil.isNull(advice)) {
            return;
        }
        Map<String, ResultItem> faultAdvicesMap = getFaultAdvicesMap(level);
        ResultItem resultItem = faultAdvicesMap.get(faultId);
        if (faultAdvicesMap.containsKey(faultId)) {
            // The advice id is set in every case; when the flag is false the same string is also
            // stored as the advice text, and likewise the fault id is copied into the name when
            // faultIdAndFaultIdIsSame is false.
            if (adviceIdAndAdviceIsSame) {
                faultAdvicesMap.get(faultId).setAdviceId(advice);
            } else {
                faultAdvicesMap.get(faultId).setAdviceId(advice);
                faultAdvicesMap.get(faultId).setAdvice(advice);
            }
            if (faultIdAndFaultIdIsSame) {
                faultAdvicesMap.get(faultId).setFaultItemId(faultId);
            } else {
                faultAdvicesMap.get(faultId).setFaultItemId(faultId);
                faultAdvicesMap.get(faultId).setFaultItemName(faultId);
            }
        } else {
            resultItem = new ResultItem(faultId);
            if (adviceIdAndAdviceIsSame) {
                resultItem.setAdviceId(advice);
            } else {
                resultItem.setAdviceId(advice);
                resultItem.setAdvice(advice);
            }
            if (faultIdAndFaultIdIsSame) {
                resultItem.setFaultItemId(faultId);
            } else {
                resultItem.setFaultItemId(faultId);
                resultItem.setFaultItemName(faultId);
            }
            resultItem.setLevel(level);
            faultAdvicesMap.put(faultId, resultItem);
        }
    }

    /**
     * Callers must pass a level from 0 to 4: any other level yields Collections.emptyMap(), which
     * is immutable, so put on it throws UnsupportedOperationException.
     */
    private Map<String, ResultItem> getFaultAdvicesMap(int level) {
        Map<String, ResultItem> faultAdvicesMap;
        switch (level) {
            case LVL_PASS:
                faultAdvicesMap = getPassFaultAdvice();
                break;
            case LVL_ERR:
                faultAdvicesMap = getErrFaultAdvice();
                break;
            case LVL_NFF:
                faultAdvicesMap = getNffFaultAdvice();
                break;
            case LVL_INFO:
            case LVL_UNSURE:
                faultAdvicesMap = getInfoFaultAdvice();
                break;
            default:
                faultAdvicesMap = Collections.emptyMap();
                break;
        }
        return faultAdvicesMap;
    }
}
