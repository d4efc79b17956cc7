/*
 * Finds the minimal cut sets of a fault tree by walking its gates recursively from the top
 * intermediate event. Each cut set is first built as one string of node paths joined with '&', and
 * those strings are then split into CutSet entries. A node path is its ancestors' ids joined with
 * '/', starting at the top event's id. OR gates keep their children's cut sets as separate
 * alternatives, while any other gate combines them so that each string carries a part from every
 * child.
 */
package com.huawei.faulttreeengine.parser;

import com.huawei.faulttreeengine.model.CutSet;
import com.huawei.faulttreeengine.model.Event;
import com.huawei.faulttreeengine.model.FaultTree;
import com.huawei.faulttreeengine.model.Gate;
import com.huawei.faulttreeengine.model.IntermediateEvent;
import com.huawei.faulttreeengine.model.Mcs;
import com.huawei.faulttreeengine.model.OrGate;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

public class McsParser
{
    /**
     * getMcs splits on this delimiter again, so an id containing '&' ends up as separate entries.
     */
    private static final String RULE_DELIMITER = "&";

    private static final String SLASH_DELIMITER = "/";

    private static final String EVENT_FLAG = "event";

    private static final String EMPTY_STRING = "";

    /**
     * Builds the minimal cut sets of a fault tree.
     * @param faultTree FaultTree
     * @return Mcs
     */
    public static Mcs getMcs(FaultTree faultTree)
    {
        Mcs mcs = new Mcs();
        // A null tree yields an empty Mcs.
        if (faultTree == null)
        {
            return mcs;
        }
        List<String> descriptionList =
            makeMinimalCutSetsDetails(faultTree.getIntermediateEvent());
        for (String detail : descriptionList)
        {
            CutSet cutSet = new CutSet();
            // Example: "R/A&R/B/C" becomes a CutSet holding "R/A" and "R/B/C".
            String[] rules = detail.split(RULE_DELIMITER);
            for (String rule : rules)
            {
                cutSet.add(rule);
            }
            mcs.add(cutSet);
        }
        return mcs;
    }

    private static Vector<String> makeMinimalCutSetsDetails(Event nodeEvent)
    {
        Vector<String> empty = new Vector<>();
        // The top event must be an IntermediateEvent for this cast, and its id starts every path.
        return makeMinimalCutSetsDetails(((IntermediateEvent) nodeEvent),
            nodeEvent.getId());
    }

    /**
     * Returns an empty vector when the node is null or has no gate. Example: let R be a non-OR
     * gate over leaf A and OR gate B, where B has leaves C and D. A gives ["R/A"], B returns
     * ["R/B/C", "R/B/D"], and pairing them gives ["R/A&R/B/C", "R/A&R/B/D"].
     */
    private static Vector<String> makeMinimalCutSetsDetails(
        IntermediateEvent nodeEvent, String nodeFullPath)
    {
        Vector<String> details = new Vector<>();
        Optional<Gate> gateOpt = Optional.ofNullable(nodeEvent)
            .map(IntermediateEvent::getGate);
        if (!gateOpt.isPresent())
        {
            return details;
        }
        // Every gate that is not an OrGate is combined as a conjunction.
        boolean isOrRelation = gateOpt.get() instanceof OrGate;
        for (Event event : gateOpt.map(Gate::getEvents)
            .orElse(Collections.emptyList()))
        {
            String currFullPath = nodeFullPath + SLASH_DELIMITER
                + event.getId();
            if (event instanceof IntermediateEvent)
            {
                Vector<String> subDetails = makeMinimalCutSetsDetails(
                    (IntermediateEvent) event, currFullPath);
                // An OR child, or the first child of a conjunction, is taken as is. Otherwise
                // every existing string is paired with every child string, so 2 by 3 gives 6, and
                // an empty child result empties the list.
                if (isOrRelation || details.isEmpty())
                {
                    details.addAll(subDetails);
                }
                else
                {
                    Vector<String> tempList = new Vector<>();
                    for (String prefix : details)
                    {
                        for (String subStr : subDetails)
                        {
                            tempList.add(prefix + RULE_DELIMITER + subStr);
                        }
                    }
                    details = tempList;
                }
            }
            else
            {
                if (isOrRelation)
                {
                    details.add(currFullPath);
                }
                else if (EMPTY_STRING.equals(event.getId()))
                {
                    // A leaf with an empty id contributes the fixed flag instead of its path.
                    addElementsToDetails(details, EVENT_FLAG);
                }
                else
                {
                    addElementsToDetails(details, currFullPath);
                }
            }
        }

        return details;
    }

    /**
     * Appends nodeId to every existing entry, or seeds the list with it when the list is empty.
     * The text is joined with the '&' delimiter.
     */
    private static void addElementsToDetails(Vector<String> details,
        String nodeId)
    {
        // Example: ["R/A"] plus "R/E" becomes ["R/A&R/E"].
        if (details.isEmpty())
        {
            details.add(nodeId);
        }
        else
        {
            int length = details.size();
            for (int i = 0; i < length; i++)
            {
                details.set(i, details.get(i) + RULE_DELIMITER + nodeId);
            }
        }
    }
}
