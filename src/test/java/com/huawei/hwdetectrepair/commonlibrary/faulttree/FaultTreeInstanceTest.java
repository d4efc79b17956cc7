/*
 * Runs the fault-tree job on the Application module's trees and rules from the assets, with a rule
 * validator that answers one fault id as failing or not. runDetection sets the detection flag,
 * parses the config one or more times, installs the validator and reads the normal detection
 * result; the tests then check its root cause, suggestion ids and the tree item's result string.
 */
package com.huawei.hwdetectrepair.commonlibrary.faulttree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The fault-tree job: the trees and rules shipped in the assets locate the root cause of a
 * failing detection through FaultTreeInstance.
 */
@RunWith(RobolectricTestRunner.class)
public class FaultTreeInstanceTest {
    private static final String MODULE = "Application";
    /**
     * The only fault id the validator can answer true for.
     */
    private static final String FAULT_ID = "847005002";

    private IncludeTreeInfoResult runDetection(boolean isFaulty) {
        return runDetection(isFaulty, 1);
    }

    private IncludeTreeInfoResult runDetection(boolean isFaulty, int parses) {
        Context context = RuntimeEnvironment.getApplication();
        // Set before the instance is made so every run starts from the same flag value.
        Utils.setDetectionFlag(0);
        FaultTreeInstance instance = new FaultTreeInstance(context);
        // Parsing more than once lets a test check that repeated parses do not duplicate the root
        // cause.
        for (int i = 0; i < parses; i++) {
            instance.parseFaultTreeConfig(MODULE, FaultTreeInstance.FaultTreeType.DEFAULT);
        }
        // Installed after parsing and before the result is read, so the evaluation uses this
        // validator's answers.
        instance.setInterfaceRuleValidator(new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String userDefined, String faultId, String suggestion) {
                // True only for a failing run, the id FAULT_ID and a rule text that contains
                // EventId.
                return isFaulty && FAULT_ID.equals(faultId) && userDefined.contains("EventId");
            }

            @Override
            public boolean validateFault(String userDefined) {
                // The single-argument form always answers false, so only rules checked with a
                // fault id can fail.
                return false;
            }
        });
        return instance.getNormalDetectionResult(MODULE);
    }

    @Test
    public void failingDetectionGivesRootCauseFromAssets() {
        IncludeTreeInfoResult result = runDetection(true);
        List<DetectionNormalResult> causes = result.getDetectionNormalResults();
        assertEquals(1, causes.size());
        assertEquals("ProximitySensorTree", causes.get(0).getTreeId());
        assertEquals(FAULT_ID, causes.get(0).getDefaultId());
        assertEquals(Collections.singletonList("547005002"), causes.get(0).getSuggestionIds());
        // The tree item's result is the string "true" here and "false" in the passing test,
        // following the validator's answer.
        assertEquals("true", result.getFaultTrees().getFaultTreeDetailsList().get(0).getFaultTreeItem().getResult());
    }

    @Test
    public void passingDetectionGivesNoRootCause() {
        IncludeTreeInfoResult result = runDetection(false);
        assertTrue(result.getDetectionNormalResults().isEmpty());
        assertEquals("false", result.getFaultTrees().getFaultTreeDetailsList().get(0).getFaultTreeItem().getResult());
    }

    @Test
    public void secondParseGivesTheRootCauseOnce() {
        assertEquals(1, runDetection(true, 2).getDetectionNormalResults().size());
    }
}
