/*
 * Builds the fault-tree config directory under the app's data dir and passes it to three parsers:
 * AlgorithmConfigParser for rule lists, ConfigXmlParser for other rule files, and
 * CorrelationParser for the correlation map. Each parse call creates a new parser. The two
 * tag-driven parsers first receive a map of the XML tag names to read. The constructor must run
 * first, because it sets the directory path and the static context that every call passes along.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.stability.model.FaultLevelRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.FaultRuleData;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.TimeRange;
import com.huawei.hwdetectrepair.commonlibrary.utils.TestInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ParserInstance {
    // xml文件名称
    private static final String CONFIG_XML = "AlgorithmConfig.xml";
    private static final String CORRELATION_XML = "correlationID.xml";

    private static final String SEPARATOR = File.separator;
    private static final String DECRYPT_TEMP_FILE_PATH = "temp";
    // 默认的配置文件存储目录
    private static final String DEFAULT_CONFIG_FILE_DIR = "faulttree";
    // 哈希表默认大小
    private static final int MAP_SIZE = 11;
    /**
     * Static, so each new instance replaces the context that every instance hands to the parsers.
     */
    private static Context mContext;
    // 文件路径
    private String mFilePath = "";
    /**
     * With a null context the path stays empty; otherwise it is dataDir/faulttree/temp/ with a
     * trailing separator, so file names can be appended directly.
     */
    public ParserInstance(Context context) {
        mContext = context;
        if (null != mContext) {
            mFilePath = String.valueOf(mContext.getDataDir()) + SEPARATOR + DEFAULT_CONFIG_FILE_DIR + SEPARATOR
                    + DECRYPT_TEMP_FILE_PATH + SEPARATOR;
        }
    }
    /**
     * 解析算法总配置文件调用接口
     *
     * @param xmlPrefix xmlPrefix
     * @param propertyType propertyType
     * @return List<FaultLevelRule>
     */
    public List<FaultLevelRule> parseAlgorithmConfig(String xmlPrefix, int propertyType) {
        // Each tag name maps to itself. A HashMap asked for capacity 11 rounds up to 16 with a
        // resize threshold of 12, so these 11 entries cause no rehash.
        Map<String, String> configMap = new HashMap<>(MAP_SIZE);
        configMap.put("RuleList", "RuleList");
        configMap.put("id", "id");
        configMap.put("FaultLevel", "FaultLevel");
        configMap.put("weight", "weight");
        configMap.put("timeRule", "timeRule");
        configMap.put("scatterRule", "scatterRule");
        configMap.put("begin", "begin");
        configMap.put("end", "end");
        configMap.put("logic", "logic");
        configMap.put("threshold", "threshold");
        configMap.put("step", "step");

        AlgorithmConfigParser parser = new AlgorithmConfigParser();
        parser.initConfig(configMap);
        // Reads AlgorithmConfig.xml from mFilePath; xmlPrefix and propertyType are forwarded
        // unchanged to narrow the parse.
        return parser.parseConfig(mContext, mFilePath, CONFIG_XML, xmlPrefix, propertyType);
    }
    /**
     * 非算法总配置文件调用接口
     *
     * @param xmlPrefix xmlPrefix
     * @param propertyType propertyType
     * @return FaultRuleData
     */
    public FaultRuleData parseConfigFiles(String xmlPrefix, int propertyType) {
        ConfigXmlParser parser = new ConfigXmlParser();
        Optional<FaultRuleData> ruleData = parser.parseConfig(mContext, mFilePath, xmlPrefix, propertyType);
        // An empty parse result is turned into null, so callers must null-check.
        return ruleData.orElse(null);
    }
    /**
     * 获取缓存的时间区间列表
     *
     * @return 时间区间列表
     */
    public List<TimeRange> getTimeRangeList() {
        // Static accessor on AlgorithmConfigParser, so the result does not depend on this
        // instance's path.
        return AlgorithmConfigParser.getTimeRangeList();
    }
    /**
     * 获取缓存的前后置列表
     *
     * @return CorrelationParser hashmap<id, correlationInfo>
     */
    public Map<Integer, TestInfo> getCorrelationInfoMap() {
        // Nine tag names, each mapped to itself, tell the parser which elements and attributes to
        // read from correlationID.xml.
        Map<String, String> configMap = new HashMap<>(MAP_SIZE);
        configMap.put("Item", "Item");
        configMap.put("detect", "detect");
        configMap.put("correlationID", "correlationID");
        configMap.put("name", "name");
        configMap.put("detectid", "detectid");
        configMap.put("level", "level");
        configMap.put("func", "func");
        configMap.put("input", "input");
        configMap.put("child", "child");

        CorrelationParser parser = new CorrelationParser();
        parser.initConfig(configMap);
        return parser.parseCorrelationId(mContext, mFilePath, CORRELATION_XML);
    }
}
