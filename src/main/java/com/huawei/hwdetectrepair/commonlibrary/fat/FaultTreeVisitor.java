/*
 * Flattens a fault tree into a pre-order list and an id map, then drives its evaluation and
 * reporting. The constructor and reset walk the tree from its intermediate event through each
 * gate's children. markObservable and runRules then check those flattened events against the rule
 * bundle, and runRules also asks the engine set by setRuleEngine. toString, toLog and getHistory
 * read the same list and skip every event whose result is FALSE, and both methods that use the
 * bundle do nothing when it is null.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.BasicEvent;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Event;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.EventStatus;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultTree;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultTreeHistory;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IntermediateEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaultTreeVisitor {
    private static final String DIVIDE_IDENTIFICATION = "+++++++++++++++++++++++++++++  ";

    private static final String EQUAL = " = ";

    private static final String VERTICAL = "|";

    private static final String LEFT_BRACKET = "(";

    private static final String RIGHT_BRACKET = ")";

    private static final int INIT_LIST_SIZE = 10;

    private static final String TAG = "FaultTreeVisitor";

    private static final String FAULT_TREE = "Fault tree--";

    private static final String RESULT = " result: ";

    /**
     * Events in depth-first pre-order from the tree's intermediate event; an event reached twice
     * is added twice here.
     */
    private List<Event> mAllEventList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Id to event; when two events share an id, the one visited last wins.
     */
    private Map<String, Event> mEventMap = new HashMap<>(INIT_LIST_SIZE);

    private FaultTree mFaultTree;

    private RuleBundle mBundle;

    /**
     * Must be set through setRuleEngine before runRules is called with a non-null bundle, because
     * runRules calls it directly.
     */
    private RuleEngine mEngine;

    public FaultTreeVisitor(FaultTree faultTree, RuleBundle bundle) {
        mFaultTree = faultTree;
        mBundle = bundle;
        fetchEvent(faultTree.getIntermediateEvent());
    }

    public FaultTree getFaultTree() {
        return mFaultTree;
    }

    public void check() {
        mFaultTree.check();
    }

    /**
     * Records the event, then recurses into its gate's children; an intermediate event with no
     * gate is still recorded but ends that branch.
     */
    private void fetchEvent(Event root) {
        if (root instanceof IntermediateEvent) {
            mAllEventList.add(root);
            mEventMap.put(root.getId(), root);
            IntermediateEvent inter = (IntermediateEvent) root;
            if (inter.getGate() == null) {
                Log.e(TAG, "IntermediateEvent " + root.getId() + " missing gate element");
                return;
            }
            List<Event> events = inter.getGate().getEvents();
            for (Event e : events) {
                fetchEvent(e);
            }
        } else {
            mAllEventList.add(root);
            mEventMap.put(root.getId(), root);
        }
    }

    /**
     * Basic events are always marked observable; an intermediate event is observable only when the
     * bundle contains its id.
     */
    public void markObservable() {
        if (mBundle == null) {
            return;
        }
        for (Event e : mAllEventList) {
            if (e instanceof IntermediateEvent) {
                e.setObservable(mBundle.isContains(e.getId()));
            } else {
                e.setObservable(true);
            }
        }
    }

    public void runRules() {
        if (mBundle == null) {
            return;
        }
        for (Event e : mAllEventList) {
            // Only raises results to TRUE; an event whose rule check fails keeps whatever result
            // it already had.
            if (mBundle.isContains(e.getId()) && mEngine.isCheckResult(e)) {
                e.setResult(EventStatus.TRUE);
            }
        }
    }

    public List<Event> getAllEventList() {
        return mAllEventList;
    }

    public Map<String, Event> getEventMap() {
        return mEventMap;
    }

    /**
     * Lists each event whose result is not FALSE as a line like "(BasicEvent)name = TRUE", between
     * two divider lines.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(INIT_LIST_SIZE);
        sb.append(FAULT_TREE).append(mFaultTree.getId()).append(RESULT).append(System.lineSeparator());
        sb.append(DIVIDE_IDENTIFICATION).append(System.lineSeparator());
        for (Event e : mAllEventList) {
            if (e.getResult() != EventStatus.FALSE) {
                sb.append(LEFT_BRACKET).append(e.getClass().getSimpleName()).append(RIGHT_BRACKET)
                        .append(e.getName()).append(EQUAL).append(e.getResult()).append(System.lineSeparator());
            }
        }
        sb.append(DIVIDE_IDENTIFICATION).append(System.lineSeparator());
        return sb.toString();
    }

    /**
     * One line holding only basic events, each followed by a bar, such as "a = TRUE|b = TRUE|".
     */
    public String toLog() {
        StringBuffer sb = new StringBuffer(INIT_LIST_SIZE);
        sb.append(FAULT_TREE).append(mFaultTree.getId()).append(RESULT).append(System.lineSeparator());
        for (Event e : mAllEventList) {
            if (e.getResult() != EventStatus.FALSE && e instanceof BasicEvent) {
                sb.append(e.getName()).append(EQUAL).append(e.getResult()).append(VERTICAL);
            }
        }
        return sb.toString();
    }

    /**
     * Snapshot of the tree id, the tree's own result and the basic events that are not FALSE; the
     * new list holds the same event objects, so later changes to them show in it.
     */
    public FaultTreeHistory getHistory() {
        FaultTreeHistory history = new FaultTreeHistory();
        List<Event> events = new ArrayList<>(INIT_LIST_SIZE);
        history.setFaultTreeId(mFaultTree.getId());
        history.setResult(mFaultTree.isResult());
        for (Event e : mAllEventList) {
            if (e.getResult() != EventStatus.FALSE && e instanceof BasicEvent) {
                events.add(e);
            }
        }
        history.setFaultEvent(events);
        return history;
    }

    /**
     * Clearing first keeps the rebuilt list from holding each event twice; the walk runs after the
     * tree's reset so it sees the tree as reset leaves it.
     */
    public void reset() {
        mAllEventList.clear();
        mEventMap.clear();
        mFaultTree.reset();
        fetchEvent(mFaultTree.getIntermediateEvent());
    }

    public void setRuleEngine(RuleEngine engine) {
        mEngine = engine;
    }
}
