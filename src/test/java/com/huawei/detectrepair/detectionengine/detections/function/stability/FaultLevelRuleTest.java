/*
 * Exercises the stability fault-level rules and some nearby helpers. ParserInstance reads the
 * Reliability rules and time ranges, and RulesCheck maps a list of fault timestamps to the level
 * of the rule they match. A DecisionRule built by hand drives FaultToleranceRatingAlgorithm's hung
 * rating of a FaultRecord. BtCombinedDiagnosisFaultInference parses disconnect events, and
 * FileOpenHelper.ReverseReader reads a file from its end. Fault times are offsets from the current
 * clock, so the expected levels hold whenever the tests run.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.bluetooth.BtCombinedDiagnosisFaultInference;
import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.entity.BtFailInfoEntity;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.CommonConfigData;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.DecisionRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.FaultLevelRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.FaultRuleData;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.RuleDataUtils;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.RulesCheck;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.TimeRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.UnUsedTime;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Fault level of reliability faults from the shipped AlgorithmConfig.xml: recent repeated faults
 * rank highest, old single faults lowest; the hung fault rating and the Bluetooth fault inference.
 */
@RunWith(RobolectricTestRunner.class)
public class FaultLevelRuleTest {
    /**
     * One day in milliseconds, 86,400,000; the 24L literal keeps the product in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void levelFollowsHowManyFaultsAndHowRecent() {
        ParserInstance parser = new ParserInstance(RuntimeEnvironment.getApplication());
        List<FaultLevelRule> rules = parser.parseAlgorithmConfig("Reliability", 0);
        // An empty rule list would make every level below come out as -1.
        assertFalse(rules.isEmpty());
        // The time ranges are read from the same parser after parseAlgorithmConfig has run.
        RulesCheck check = new RulesCheck(rules, parser.getTimeRangeList());
        long now = System.currentTimeMillis();

        // Three faults 1 to 3 days old rate 3, three faults 10 to 20 days old rate 2, one fault 60
        // days old rates 1, and one 200 days old rates 0.
        assertEquals(3, level(check, Arrays.asList(now - DAY, now - 2 * DAY, now - 3 * DAY)));
        assertEquals(2, level(check, Arrays.asList(now - 10 * DAY, now - 12 * DAY, now - 20 * DAY)));
        assertEquals(1, level(check, Collections.singletonList(now - 60 * DAY)));
        assertEquals(0, level(check, Collections.singletonList(now - 200 * DAY)));
    }

    @Test
    public void hungFaultRecentlyRepeatedIsUploaded() {
        DecisionRule decision = new DecisionRule();
        TimeRule timeRule = new TimeRule();
        // The decision rule gets one time rule (duration 0 to 7, logic ge), no scatter rules and
        // an unused-time rule (threshold 0, logic gt); the two faults 1 and 2 days old meet it.
        timeRule.setDuration(0, 7);
        timeRule.setLogic("ge");
        decision.getTimeRuleList().add(timeRule);
        decision.setScatterRule(Collections.emptyList());
        UnUsedTime unUsedTime = new UnUsedTime();
        unUsedTime.setThreshold("0");
        unUsedTime.setLogic("gt");
        decision.setUnUsedTime(Collections.singletonList(unUsedTime));
        FaultLevelRule rule = new FaultLevelRule();
        rule.setAlarmId("hung");
        rule.setDecisionRule(decision);
        FaultRuleData data = new FaultRuleData();
        // The config map ties key "1" to the alarm id hung, the same key as the Type in the
        // record's JSON below.
        data.setConfigMap(Collections.singletonMap("1", new CommonConfigData(new String[] {"hung"}, "1")));
        data.setFaultLevelRuleList(Collections.singletonList(rule));
        FaultRecord record = new FaultRecord("hung");
        record.initFaultRecord("{\"Type\":\"1\"}", RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // Wrapped in an ArrayList so the list can grow or shrink; Arrays.asList alone is
        // fixed-size.
        record.setTimeList(new ArrayList<>(Arrays.asList(now - DAY, now - 2 * DAY)));

        // The third argument is null; the rating sets the record's upload flag once the rule is
        // met.
        new FaultToleranceRatingAlgorithm().runHungWeightResult(new RuleDataUtils(data), record, null);
        assertTrue(record.isUpload());
    }

    @Test
    public void bluetoothDisconnectWithBadTimeKeepsTheOthers() {
        // Both events share the same parameters: error type 1, code 0 and ACL disconnect code 8.
        String param = "{\"ERRTYPE\":1,\"UTHERRCODE\":0,\"ACLDISCONNERRCODE\":8}";
        // The first event's time string x is not numeric and the second's is; both events still
        // yield an entry.
        List<Event> events = Arrays.asList(new Event(913000020, "x", param),
                new Event(913000020, "1700000000", param));
        Map<BtFailInfoEntity, BtFailInfoEntity> info =
                new BtCombinedDiagnosisFaultInference().getDisconnectInfo(events);
        // The keys are copied in the map's iteration order, which the index-1 check below relies
        // on.
        List<BtFailInfoEntity> phones = new ArrayList<>(info.keySet());
        assertEquals(2, phones.size());
        assertNull(phones.get(1).getAclDisconnectTime());
    }

    @Test
    public void logReadBackwardsKeepsEveryLine() throws IOException {
        File log = File.createTempFile("history", ".log");
        // Three lines, each ending in a newline, so the file ends with a newline.
        Files.write(log.toPath(), "a\nb\nc\n".getBytes(StandardCharsets.UTF_8));
        FileOpenHelper.ReverseReader reader = new FileOpenHelper.ReverseReader(log.getPath());
        List<String> lines = new ArrayList<>();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lines.add(line);
        }
        // The reader is closed before the temp file is deleted.
        reader.closeFile();
        log.delete();
        // The lines come back last first, and the trailing newline adds no empty line.
        assertEquals(Arrays.asList("c", "b", "a"), lines);
    }

    private static int level(RulesCheck check, List<Long> faultTimes) {
        // An empty Optional, when no rule matches, maps to -1, a value no expected level uses.
        return check.checkFaultLevelRule(faultTimes).map(FaultLevelRule::getFaultLevel).orElse(-1);
    }
}
