/*
 * Checks the rule engine's filters and helpers directly, without running a detection. `isRunRule`
 * is checked against the product, platform and scene fields. Also covered are the fault tree's
 * scene check under a side-detection flag, a node condition over a parameter map, the expression
 * calculator and the recovery log parser. Two tests touch process-wide state: the side-detection
 * flag is restored in a `finally` block, and the parsed recovery times are read back through
 * static getters.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.faulttreeengine.commonutils.FaulttreeUtils;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.CodeRule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.OrLogic;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Param;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NodeRuleCalculateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * A rule runs only on the platforms, products and detection scenes it names.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleEngineTest {
    @Test
    public void ruleRunsOnlyWhereItsFiltersMatch() {
        // The engine is built with null arguments and 0; these checks rely on the setters that
        // follow.
        RuleEngine engine = new RuleEngine(null, null, 0);
        engine.setPlatform("hisi");
        engine.setPhoneCode("ABC");
        CodeRule rule = new CodeRule();
        // A rule with no filters set runs.
        assertTrue(engine.isRunRule(rule));
        rule.setProduction("XYZ,ABD");
        // The product filter is a comma list compared with the phone code. `ABD` is not `ABC`, so
        // the rule is skipped.
        assertFalse(engine.isRunRule(rule));
        rule.setProduction("XYZ,ABC");
        rule.setPlatform("qualcomm");
        // Now the product matches, but the platform list lacks the engine's platform, so the rule
        // is still rejected.
        assertFalse(engine.isRunRule(rule));
        rule.setPlatform("hisi,qualcomm");
        // Having the engine's platform anywhere in the comma list is enough.
        assertTrue(engine.isRunRule(rule));
        rule.setDetectScene("1|2");
        // Scenes are separated by `|`. Neither 1 nor 2 matches the engine, whose scene was never
        // set, so the rule is skipped.
        assertFalse(engine.isRunRule(rule));
    }

    @Test
    public void faultTreeRuleOfTheUsbSideSceneRunsInAUsbSideDetection() {
        // The USB side-detection flag holds for this test only; `finally` puts back -1, so later
        // tests in the process do not see it.
        Utils.setSideDetectionFlag(Utils.SIDE_DETECTION_TYPE_USB);
        try {
            FaulttreeUtils.setDetectType(2);
            CodeRule rule = new CodeRule();
            rule.setDetectScene("2");
            assertTrue(FaulttreeUtils.isCheckedRuleAttribute(FaulttreeUtils.CHECK_RULE_DETECT_SCENE, rule));
        } finally {
            Utils.setSideDetectionFlag(-1);
        }
    }

    @Test
    public void nodeConditionChecksOnlyItsOwnParameter() {
        Map<String, Param> params = new HashMap<>();
        for (String[] idValue : new String[][] {{"a", "5"}, {"b", "50"}}) {
            Param param = new Param();
            param.setId(idValue[0]);
            param.setType("int");
            param.setValue(idValue[1]);
            params.put(idValue[0], param);
        }
        OrLogic condition = new OrLogic();
        condition.setParamId("a");
        condition.setLogic("gt");
        condition.setValue("10");
        // Parameter b (50) would pass `gt 10`, but the condition names a, and 5 does not pass.
        // False shows that only a's value is checked.
        assertFalse(new RuleEngine(null, null, 0).isNodeRuleCheck(params, condition));
    }

    @Test
    public void sameLevelOperatorsWorkLeftToRight() {
        // Left to right, 10-4+2 is (10-4)+2 = 8. Evaluating the right side first would give 10-6 =
        // 4. The result comes back as a decimal string, hence `8.0`.
        assertEquals("8.0", NodeRuleCalculateUtils.calculate("10-4+2"));
    }

    @Test
    public void expressionWithAParameterLeftAsItsKeyGivesNoResult() {
        // An identifier left in the expression makes the result empty, not a partial number.
        assertEquals("", NodeRuleCalculateUtils.calculate("1+signal"));
    }

    @Test
    public void resetAfterAnUpdateInTheRecoveryLogKeepsEachSessionsTime() {
        // Two recovery sessions: an update command, then a wipe-data command, each closed by a
        // stopped line whose timestamp is that session's time.
        String log = "[2026-01-05 10:00:00.000] Command: \"recovery\" \"--update_package=/data/u.zip\"\n"
                + "[2026-01-05 10:05:00.000] huawei recovery stopped!\n"
                + "[2026-02-05 09:00:00.000] Command: \"recovery\" \"--wipe_data\"\n"
                + "[2026-02-05 09:01:00.000] huawei recovery stopped!\n";
        // `parseRecoveryLog` is called by reflection with a reader over the text.
        ReflectionHelpers.callInstanceMethod(new FileParse(), "parseRecoveryLog",
                ClassParameter.from(BufferedReader.class, new BufferedReader(new StringReader(log))));
        // The update time is the stop line of the first session; the reset time is the stop line
        // of the second.
        assertEquals(DateUtil.dateStr2Lng("2026-01-05 10:05:00", "yyyy-MM-dd HH:mm:ss"), FileParse.getUpdateTime());
        assertEquals(DateUtil.dateStr2Lng("2026-02-05 09:01:00", "yyyy-MM-dd HH:mm:ss"), FileParse.getResetTime());
    }
}
