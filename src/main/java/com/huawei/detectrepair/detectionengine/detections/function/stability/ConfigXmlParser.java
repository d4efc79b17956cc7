/*
 * Builds a FaultRuleData from two XML files, CommonConfig.xml and AlgorithmRules.xml, read from a
 * given directory or else from the app's assets. CommonConfigParse turns the config into a
 * name-keyed map for the rule group whose id equals detectId. AlgorithmRulesParse turns the rules
 * file into a list of fault level rules. Parse or IO errors are only logged, so a field may be
 * null while a non-empty Optional is still returned.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.stability.model.CommonConfigData;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.FaultLevelRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.FaultRuleData;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * common config parser
 * 共用配置xml解析
 *
 */
public class ConfigXmlParser {
    private static final String TAG = "ConfigXmlParser";

    private static final String HUNG_CONFIG_XML = "CommonConfig.xml";

    private static final String HUNG_ALGORITHM_RULES_XML = "AlgorithmRules.xml";

    public ConfigXmlParser() {

    }

    /**
     * Obtain the fault rule from the file path
     * 在文件路径中获取故障规则
     *
     * @param affectedFilePath [incoming affectedFilePath] 传进的错误文件路径
     * @param itemName [incoming configData] 传进的Item根
     * @param detectId detectID
     * @return optional   [optional] 可选的
     */
    public Optional<FaultRuleData> parseConfig(Context context, String affectedFilePath, String itemName, int detectId) {
        if (context == null) {
            return Optional.empty();
        }
        FaultRuleData faultRuleData = new FaultRuleData();
        CommonConfigParse parse = new CommonConfigParse();
        AlgorithmRulesParse rulesParse = new AlgorithmRulesParse();
        Map<String, CommonConfigData> configMap = null;
        List<FaultLevelRule> algorithRulesList = null;
        // The path is joined without a separator, so affectedFilePath must end with one:
        // "/data/x/" gives "/data/x/CommonConfig.xml".
        File sysConfigFile = new File(affectedFilePath + HUNG_CONFIG_XML);
        File sysAlgorithRulesFile = new File(affectedFilePath + HUNG_ALGORITHM_RULES_XML);
        // Both files must exist here; if only one does, both are read from assets, so the two
        // sources are never mixed.
        if (sysConfigFile.exists() && sysAlgorithRulesFile.exists()) {
            try {
                configMap = parse.parseFile(context, sysConfigFile, itemName, detectId);
                algorithRulesList = rulesParse.parseFile(sysAlgorithRulesFile, context);
            } catch (ParserConfigurationException | SAXException | IOException error) {
                // If the config parse throws, the rules parse is skipped and both stay null; if
                // only the rules parse throws, configMap is kept.
                Log.e(TAG, "IOException");
            }
        } else {
            // Try-with-resources closes both asset streams, even when parsing throws.
            try (InputStream configInputStream = context.getAssets().open(HUNG_CONFIG_XML);
                 InputStream ruleInputStream = context.getAssets().open(HUNG_ALGORITHM_RULES_XML)) {
                configMap = parse.parseFile(context, configInputStream, itemName, detectId);
                algorithRulesList = rulesParse.parseFile(ruleInputStream, context);
            } catch (ParserConfigurationException | SAXException | IOException error) {
                Log.e(TAG, "IOException");
            }
        }
        faultRuleData.setConfigMap(configMap);
        faultRuleData.setFaultLevelRuleList(algorithRulesList);
        // Callers must check the map and list for null, because the Optional is never empty once
        // context is non-null.
        return Optional.of(faultRuleData);
    }
}
