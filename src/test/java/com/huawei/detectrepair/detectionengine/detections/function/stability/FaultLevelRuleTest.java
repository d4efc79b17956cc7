package com.huawei.detectrepair.detectionengine.detections.function.stability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.bluetooth.BtCombinedDiagnosisFaultInference;
import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.entity.BtFailInfoEntity;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.FaultLevelRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.RulesCheck;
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
 * rank highest, old single faults lowest; the Bluetooth fault inference.
 */
@RunWith(RobolectricTestRunner.class)
public class FaultLevelRuleTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void levelFollowsHowManyFaultsAndHowRecent() {
        ParserInstance parser = new ParserInstance(RuntimeEnvironment.getApplication());
        List<FaultLevelRule> rules = parser.parseAlgorithmConfig("Reliability", 0);
        assertFalse(rules.isEmpty());
        RulesCheck check = new RulesCheck(rules, parser.getTimeRangeList());
        long now = System.currentTimeMillis();

        assertEquals(3, level(check, Arrays.asList(now - DAY, now - 2 * DAY, now - 3 * DAY)));
        assertEquals(2, level(check, Arrays.asList(now - 10 * DAY, now - 12 * DAY, now - 20 * DAY)));
        assertEquals(1, level(check, Collections.singletonList(now - 60 * DAY)));
        assertEquals(0, level(check, Collections.singletonList(now - 200 * DAY)));
    }

    @Test
    public void bluetoothDisconnectWithBadTimeKeepsTheOthers() {
        String param = "{\"ERRTYPE\":1,\"UTHERRCODE\":0,\"ACLDISCONNERRCODE\":8}";
        List<Event> events = Arrays.asList(new Event(913000020, "x", param),
                new Event(913000020, "1700000000", param));
        Map<BtFailInfoEntity, BtFailInfoEntity> info =
                new BtCombinedDiagnosisFaultInference().getDisconnectInfo(events);
        List<BtFailInfoEntity> phones = new ArrayList<>(info.keySet());
        assertEquals(2, phones.size());
        assertNull(phones.get(1).getAclDisconnectTime());
    }

    @Test
    public void logReadBackwardsKeepsEveryLine() throws IOException {
        File log = File.createTempFile("history", ".log");
        Files.write(log.toPath(), "a\nb\nc\n".getBytes(StandardCharsets.UTF_8));
        FileOpenHelper.ReverseReader reader = new FileOpenHelper.ReverseReader(log.getPath());
        List<String> lines = new ArrayList<>();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lines.add(line);
        }
        reader.closeFile();
        log.delete();
        assertEquals(Arrays.asList("c", "b", "a"), lines);
    }

    private static int level(RulesCheck check, List<Long> faultTimes) {
        return check.checkFaultLevelRule(faultTimes).map(FaultLevelRule::getFaultLevel).orElse(-1);
    }
}
