/*
 * Parses small XML fault trees under module M, marks chosen events faulty on the service's
 * visitor, runs the service and checks whether the top event fires and which events are reported
 * as root causes. runTree does the parsing and setup; runWithFaults applies it to the tree T = A
 * AND (B OR C). The last two tests use their own trees: an AND of two basic events, and an OR of
 * intermediate events whose ids share a prefix.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.hwdetectrepair.commonlibrary.fat.model.EventStatus;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultTree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The gates and the root-cause search of a tree T = A AND (B OR C).
 */
@RunWith(RobolectricTestRunner.class)
public class FaultTreeLogicTest {
    /**
     * Event ids are the keys of the visitor's event map, so both basic and intermediate events can
     * be marked faulty by id.
     */
    private static final String TREE = "<FaultTrees v=\"1\"><M><FaultTree id=\"t\">"
            + "<Intermediate-Event><ID>T</ID><And-Gate>"
            + "<Basic-Event><ID>A</ID></Basic-Event>"
            + "<Intermediate-Event><ID>M</ID><Or-Gate>"
            + "<Basic-Event><ID>B</ID></Basic-Event><Basic-Event><ID>C</ID></Basic-Event>"
            + "</Or-Gate></Intermediate-Event>"
            + "</And-Gate></Intermediate-Event></FaultTree></M></FaultTrees>";

    private FatServiceImpl runWithFaults(String... faultyEvents) throws Exception {
        return runTree(TREE, faultyEvents);
    }

    private FatServiceImpl runTree(String tree, String... faultyEvents) throws Exception {
        // The module name M matches the element wrapping the tree in the XML; only the first
        // parsed tree is used.
        List<FaultTree> trees = FaultTreeParser.getTreeList(
                new ByteArrayInputStream(tree.getBytes(StandardCharsets.UTF_8)), "M", RuntimeEnvironment.getApplication());
        // Only the module and the tree are given; the two trailing arguments are null.
        FatServiceImpl service = new FatServiceImpl(new Fat("M", trees.get(0), null, null));
        for (String id : faultyEvents) {
            // Events not listed keep whatever result they start with.
            service.getFaultTreeVisitor().getEventMap().get(id).setResult(EventStatus.TRUE);
        }
        // run comes after the results are set, since it evaluates the gates from them.
        service.run();
        return service;
    }

    @Test
    public void andGateNeedsEveryBranchInError() throws Exception {
        // A alone leaves the OR branch clear, and B with C leaves A clear, so T stays false both
        // times.
        assertFalse(runWithFaults("A").getStatus());
        assertFalse(runWithFaults("B", "C").getStatus());
    }

    @Test
    public void rootCauseIsTheCutSetWhoseEventsAreAllInError() throws Exception {
        // A and C fire T through A AND (B OR C); the service reports a single root-cause node, A.
        FatServiceImpl service = runWithFaults("A", "C");
        assertTrue(service.getStatus());
        assertEquals(1, service.getFaultTreeNodes().size());
        assertEquals("A", service.getFaultTreeNodes().get(0).getId());
    }

    @Test
    public void andGateOfTwoBasicEventsIsOneCutSet() throws Exception {
        String tree = "<FaultTrees v=\"1\"><M><FaultTree id=\"t\">"
                + "<Intermediate-Event><ID>T</ID><And-Gate>"
                + "<Basic-Event><ID>A</ID></Basic-Event><Basic-Event><ID>B</ID></Basic-Event>"
                + "</And-Gate></Intermediate-Event></FaultTree></M></FaultTrees>";
        // Both events of the only cut set are faulty, so T fires.
        assertTrue(runTree(tree, "A", "B").getStatus());
    }

    @Test
    public void ancestorInErrorIsNotCoveredBySiblingWithLongerId() throws Exception {
        String tree = "<FaultTrees v=\"1\"><M><FaultTree id=\"t\">"
                + "<Intermediate-Event><ID>T</ID><Or-Gate>"
                + "<Intermediate-Event><ID>M1</ID><Or-Gate><Basic-Event><ID>A</ID></Basic-Event></Or-Gate>"
                + "</Intermediate-Event>"
                + "<Intermediate-Event><ID>M12</ID><Or-Gate><Basic-Event><ID>B</ID></Basic-Event></Or-Gate>"
                + "</Intermediate-Event>"
                + "</Or-Gate></Intermediate-Event></FaultTree></M></FaultTrees>";
        // M1 is marked faulty itself and B fires M12; both must be reported, so M1 is not taken as
        // covered by M12 even though its id is a prefix of M12.
        assertEquals(2, runTree(tree, "M1", "B").getFaultTreeNodes().size());
    }
}
