/*
 * Flattens a fault tree into a depth-first list of all its events plus an id map, then works over
 * that list. markObservable flags events against the RuleBundle, and runRules sets events TRUE
 * when the RuleEngine confirms them. toString, toLog and getHistory report each event whose result
 * is not FALSE. setRuleEngine must be called before runRules, and reset restores the tree and
 * rebuilds both collections from it.
 */
package com.huawei.faulttreeengine.engine;

import com.huawei.faulttreeengine.model.BasicEvent;
import com.huawei.faulttreeengine.model.EventStatus;
import com.huawei.faulttreeengine.model.FaultTree;
import com.huawei.faulttreeengine.model.FaultTreeHistory;
import com.huawei.faulttreeengine.model.IntermediateEvent;
import com.huawei.hwdetectrepair.commonbase.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaultTreeVisitor {
    private static final String EQUAL = " = ";
    private static final String FAULT_TREE = "Fault tree--";
    private static final String RESULT = " result: ";
    private static final String DIVIDE_IDENTIFICATION = "+++++++++++++++++++++++++++++  ";
    private static final String VERTICAL = "|";
    private static final String LEFT_BRACKET = "(";
    private static final String RIGHT_BRACKET = ")";
    private static final int INIT_LIST_SIZE = 10;

    private static final String TAG = "FaultTreeVisitor";

    private FaultTree mFaultTree;
    private RuleBundle mBundle;
    /**
     * Events are stored in pre-order: each intermediate event comes before the events under its
     * gate. An id that occurs twice appears twice in this list, while mEventMap keeps only the
     * last one visited.
     */
    private List<com.huawei.faulttreeengine.model.Event> mAllEventList = new ArrayList<>(INIT_LIST_SIZE);
    private Map<String, com.huawei.faulttreeengine.model.Event> mEventMap = new HashMap<>(INIT_LIST_SIZE);
    private RuleEngine mEngine;

    public FaultTreeVisitor(FaultTree faultTree, RuleBundle bundle) {
        this.mFaultTree = faultTree;
        this.mBundle = bundle;
        fetchEvent(this.mFaultTree.getIntermediateEvent());
    }

    public FaultTree getFaultTree() {
        return mFaultTree;
    }

    public void check() {
        mFaultTree.check();
    }

    /**
     * 初始化递归，获取故障树所有事件
     *
     * @param event 顶部事件
     */
    private void fetchEvent(com.huawei.faulttreeengine.model.Event event) {
        if (event instanceof IntermediateEvent) {
            mAllEventList.add(event);
            mEventMap.put(event.getId(), event);
            IntermediateEvent intermediateEvent = (IntermediateEvent) event;
            // 中间事件缺少门元素时不再向下遍历
            if (intermediateEvent.getGate() == null) {
                Log.e(TAG, "IntermediateEvent " + event.getId() + " missing gate element");
                return;
            }
            List<com.huawei.faulttreeengine.model.Event> events = intermediateEvent.getGate().getEvents();
            for (com.huawei.faulttreeengine.model.Event item : events) {
                fetchEvent(item);
            }
        } else {
            mAllEventList.add(event);
            mEventMap.put(event.getId(), event);
        }
    }

    /**
     * 标记所有事件是否可观测
     */
    public void markObservable() {
        // Without a bundle, no event's observability changes. Intermediate events are observable
        // only when the bundle holds their id; every other event is marked observable.
        if (mBundle != null) {
            for (com.huawei.faulttreeengine.model.Event item : mAllEventList) {
                if (item instanceof IntermediateEvent) {
                    item.setObservable(mBundle.isContains(item.getId()));
                    continue;
                }
                item.setObservable(true);
            }
        }
    }

    /**
     * 批量执行故障树节点规则
     */
    public void runRules() {
        if (mBundle == null) {
            return;
        }
        for (com.huawei.faulttreeengine.model.Event item : mAllEventList) {
            // The short-circuit means the engine is asked only about events whose id the bundle
            // contains. Results are only ever raised to TRUE here, never cleared, so a repeated
            // run without reset keeps earlier TRUE results.
            if (mBundle.isContains(item.getId()) && mEngine.isCheckResult(item)) {
                item.setResult(EventStatus.TRUE);
            }
        }
    }

    public List<com.huawei.faulttreeengine.model.Event> getAllEventList() {
        return mAllEventList;
    }

    public Map<String, com.huawei.faulttreeengine.model.Event> getEventMap() {
        return mEventMap;
    }

    /**
     * 遍历故障树结果，如果Object已经被设置成TRUE，表明该基础事件或中间事件被触发；
     * 如果Object设置成UNKOWN，表明该基础事件是可观测事件，但是设备无法判断其是否被触发。
     *
     * @return 故障树推理结果字符串
     */
    @Override
    public String toString() {
        // After a header with the tree id, each reported event becomes one line between two
        // divider lines, in the form "(SimpleClassName)name = result", e.g. "(BasicEvent)X =
        // TRUE".
        StringBuffer sb = new StringBuffer(INIT_LIST_SIZE);
        sb.append(FAULT_TREE).append(mFaultTree.getId()).append(RESULT).append(System.lineSeparator());
        sb.append(DIVIDE_IDENTIFICATION).append(System.lineSeparator());
        for (com.huawei.faulttreeengine.model.Event item : mAllEventList) {
            if (item.getResult() == EventStatus.FALSE) {
                continue;
            }
            sb.append(LEFT_BRACKET).append(item.getClass().getSimpleName()).append(RIGHT_BRACKET)
                    .append(item.getName()).append(EQUAL).append(item.getResult())
                    .append(System.lineSeparator());
        }
        sb.append(DIVIDE_IDENTIFICATION).append(System.lineSeparator());
        return sb.toString();
    }

    /**
     * 打印日志时过滤中间self event，仅展示底部或令为TRUE或UNKOWN的事件
     *
     * @return 故障树推理结果字符串
     */
    public String toLog() {
        // Keeps only basic events that are not FALSE, each written as "name = result|" on one
        // line, so the output ends with a trailing '|'. Intermediate events are left out even when
        // TRUE.
        StringBuffer sb = new StringBuffer(INIT_LIST_SIZE);
        sb.append(FAULT_TREE).append(mFaultTree.getId()).append(RESULT).append(System.lineSeparator());
        for (com.huawei.faulttreeengine.model.Event item : mAllEventList) {
            if (item.getResult() == EventStatus.FALSE) {
                continue;
            }
            if (item instanceof BasicEvent) {
                sb.append(item.getName()).append(EQUAL).append(item.getResult()).append(VERTICAL);
            }
        }
        return sb.toString();
    }

    /**
     * 获取故障树推理流水信息
     *
     * @return FaultTreeHistory
     */
    public FaultTreeHistory getHistory() {
        // Collects the same basic events as toLog, as objects, together with the tree id and the
        // tree's overall result.
        FaultTreeHistory history = new FaultTreeHistory();
        List<com.huawei.faulttreeengine.model.Event> faultEvent = new ArrayList<>(INIT_LIST_SIZE);
        history.setFaultTreeId(mFaultTree.getId());
        history.setResult(mFaultTree.isResult());
        for (com.huawei.faulttreeengine.model.Event item : mAllEventList) {
            if (item.getResult() == EventStatus.FALSE) {
                continue;
            }
            if (item instanceof BasicEvent) {
                faultEvent.add(item);
            }
        }
        history.setFaultEvent(faultEvent);
        return history;
    }

    public void reset() {
        // The tree is reset before events are collected again, so the rebuilt list and map match
        // its current structure. Both collections are reused, so references obtained from
        // getAllEventList and getEventMap see the new content.
        mAllEventList.clear();
        mEventMap.clear();
        mFaultTree.reset();
        fetchEvent(mFaultTree.getIntermediateEvent());
    }

    public void setRuleEngine(RuleEngine engine) {
        this.mEngine = engine;
    }
}
