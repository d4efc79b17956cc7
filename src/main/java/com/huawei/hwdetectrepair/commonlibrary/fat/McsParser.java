/*
 * Turns a fault tree into its minimal cut sets by walking the gates below the top event. The
 * recursive walk builds each cut set as one string of slash-joined event paths separated by "&",
 * and every path starts with the top event's id. getMcs then splits each string on "&" and stores
 * the pieces as one CutSet in the returned Mcs. OR gates list their children's sets side by side,
 * while any other gate combines them.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.fat.model.CutSet;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Event;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultTree;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Gate;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IntermediateEvent;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Mcs;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.OrGate;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

class McsParser {
    private static final String EVENT_FLAG = "event";

    private static final String SLASH_DELIMITER = "/";

    /**
     * An event id that contains "&" would be split by getMcs into two separate entries of the same
     * cut set.
     */
    private static final String RULE_DELIMITER = "&";

    private static final String EMPTY_STRING = "";

    private McsParser() {
    }

    /**
     * 计算故障树的最小割集
     *
     * @param faultTree 故障树
     * @return 最小割集数据存储对象
     */
    public static Mcs getMcs(FaultTree faultTree) {
        Vector<String> mcsDetails;
        Mcs mcs = new Mcs();
        // A null tree yields an empty Mcs rather than an exception.
        if (faultTree == null) {
            return mcs;
        }
        mcsDetails = McsParser.makeMinimalCutSetsDetails(faultTree.getIntermediateEvent());
        for (String elements : mcsDetails) {
            CutSet cutSet = new CutSet();
            String[] events = elements.split(RULE_DELIMITER);
            for (String eventResult : events) {
                cutSet.add(eventResult);
            }
            mcs.add(cutSet);
        }
        return mcs;
    }

    private static Vector<String> makeMinimalCutSetsDetails(Event topEvent) {
        Vector<String> vMcs = new Vector<>();
        // The walk starts with the top event's own id as its path, so a leaf A under top event T
        // is reported as "T/A".
        return makeMinimalCutSetsDetails((IntermediateEvent) topEvent, topEvent.getId());
    }

    /**
     * Returns the cut sets of the subtree below intermediateEvent, with each path prefixed by
     * path; a null event or one without a gate gives an empty vector.
     */
    private static Vector<String> makeMinimalCutSetsDetails(IntermediateEvent intermediateEvent, String path) {
        Vector<String> retcode = new Vector<>();
        boolean isOrGate;
        Optional<IntermediateEvent> event = Optional.ofNullable(intermediateEvent);
        Optional<Gate> eventGate = event.map(IntermediateEvent::getGate);
        if (!eventGate.isPresent()) {
            return retcode;
        }
        isOrGate = eventGate.get() instanceof OrGate;
        List<Event> events = eventGate.map(Gate::getEvents).orElse(Collections.emptyList());
        for (Event componentEvents : events) {
            String basicEventPath = path + SLASH_DELIMITER + componentEvents.getId();
            if (!(componentEvents instanceof IntermediateEvent)) {
                // Leaf node
                if (isOrGate) {
                    // Under an OR gate each leaf is its own cut set, so OR(A, B) under T gives
                    // ["T/A", "T/B"].
                    retcode.add(basicEventPath);
                } else {
                    if (EMPTY_STRING.equals(componentEvents.getId())) {
                        basicEventPath = EVENT_FLAG;
                    }
                    // Under any other gate a leaf joins every set built so far, so AND(A, B) under
                    // T becomes the single set "T/A&T/B".
                    if (retcode.isEmpty()) {
                        retcode.add(basicEventPath);
                    } else {
                        int retcodeSize = retcode.size();
                        for (int i = 0; i < retcodeSize; i++) {
                            retcode.set(i, retcode.get(i) + RULE_DELIMITER + basicEventPath);
                        }
                    }
                }
            } else {
                Vector<String> resultcode = makeMinimalCutSetsDetails(
                        (IntermediateEvent) componentEvents, basicEventPath);
                if (isOrGate || retcode.isEmpty()) {
                    retcode.addAll(resultcode);
                } else {
                    // Cross product: ["T/A"] combined with the child's ["T/G/C", "T/G/D"] gives
                    // ["T/A&T/G/C", "T/A&T/G/D"]. A child that returns no sets empties the result
                    // here.
                    Vector<String> tempVector = new Vector<>();
                    for (String retcodeE : retcode) {
                        for (String resultcodeE : resultcode) {
                            tempVector.add(retcodeE + RULE_DELIMITER + resultcodeE);
                        }
                    }
                    retcode = tempVector;
                }
            }
        }
        return retcode;
    }
}
