package com.huawei.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.stability.model.CommonConfigData;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * 通用配置文件解析
 *
 */
public class CommonConfigParse {
    // 比较数量的数组长度
    private static final int DEFAULT_LIST_SIZE = 5;

    // 定义日志 TAG
    private static final String TAG = "CommonConfigParse";

    /**
     * Attribute names read from the DOM. "id" selects the block for a detect ID; "name" and "base"
     * are read from each entry inside that block.
     */
    private static final String TYPE_NAME = "name";

    private static final String TYPE_ID = "id";

    private static final String BASE_TIME = "base";

    private static final String SPLIT_POINT = ",";

    public CommonConfigParse() {

    }

    /**
     * parse file
     * 解析文件
     *
     * @param file [incoming file] 传进的文件
     * @param encoding 文件的编码格式
     * @param detectId 文件的ID
     * @return Rule Map 返回Map
     */
    public Map<String, CommonConfigData> parseFile(Context context, File file, String encoding,
                                                   int detectId)
            throws ParserConfigurationException, SAXException, IOException {
        // A null context or file yields null, but a document with no matching block yields an
        // empty map, so callers must handle both.
        if (context == null || file == null) {
            return null;
        }
        // Parser and I/O exceptions are not caught here and reach the caller.
        Document document = XmlInsertUtils.parse(file);
        return parseRoot(document, encoding, detectId);
    }

    /**
     * parse file
     * 解析文件
     *
     * @param inputStream [incoming inputStream] inputStream流
     * @param encoding 文件的编码格式
     * @param detectId 文件的ID
     * @return Rule Map 返回Map
     */
    public Map<String, CommonConfigData> parseFile(Context context, InputStream inputStream, String encoding, int detectId)
            throws ParserConfigurationException, SAXException, IOException {
        if (context == null || inputStream == null) {
            return null;
        }
        Document document = XmlInsertUtils.parse(inputStream);
        return parseRoot(document, encoding, detectId);
    }

    /**
     * parse xml structure
     * 解析Xml树形结构
     *
     * @param document [incoming document] 传进的document
     * @param encoding [incoming xml file encoding] xml文件的编码格式
     * @param detectId 检测的ID
     * @return Rule Map 返回Map
     */
    private Map<String, CommonConfigData> parseRoot(Document document, String encoding, int detectId) {
        if (document == null) {
            return Collections.emptyMap();
        }
        // Only direct element children of the root are scanned; each one is a candidate block
        // matched on its "id" attribute.
        List<Element> nodelist = getChildren(document.getDocumentElement());
        if (nodelist == null || nodelist.isEmpty()) {
            Log.e(TAG, "rules tree is null or empty!");
            return Collections.emptyMap();
        }
        Element ruleList = null;
        // The first child whose id equals detectId wins, and later blocks with the same id are
        // ignored. With no match, ruleList stays null and the result is an empty map.
        for (Element ruleElement : nodelist) {
            int id = ParseUtils.parseInt(ruleElement.getAttribute(TYPE_ID));
            if (id == detectId) {
                ruleList = ruleElement;
                break;
            }
        }
        return parseTypeList(ruleList);
    }

    /**
     * get all child Element
     * 获取所有的Element
     *
     * @param rootElement [incoming rootElement] 传进根元素
     * @return all child elements Element结合
     */
    private static List<Element> getChildren(Element rootElement) {
        // Text, comment and other non-element nodes are skipped. The result is never null: when no
        // element is found, the immutable shared empty list comes back, so callers must not add to
        // it.
        boolean isNullFlag = true;
        // 获取根元素的所有子结点，存储到List中
        List<Element> elements = new ArrayList<>(DEFAULT_LIST_SIZE);
        Node node = rootElement.getFirstChild();
        while (node != null) {
            // 只有结点类型是ELEMENT_NODE时，获取此节点
            if (node.getNodeType() == Node.ELEMENT_NODE && node instanceof Element) {
                elements.add((Element) node);
                isNullFlag = false;
            }
            node = node.getNextSibling();
        }
        return isNullFlag ? Collections.emptyList() : elements;
    }

    /**
     * According to the rule tree to generate rule map
     * 根据规则树，生成规则抽象类，解析List-Rule
     *
     * @param ruleList [incoming rule list] 传进的规则树
     * @return Rule Map 返回Map
     */
    private Map<String, CommonConfigData> parseTypeList(Element ruleList) {
        if (ruleList == null) {
            Log.e(TAG, " ruleList does not exist:");
            return Collections.emptyMap();
        }
        Map<String, CommonConfigData> parseRuleMap = new HashMap<>(DEFAULT_LIST_SIZE);
        List<Element> children = getChildren(ruleList);
        if (children == null || children.isEmpty()) {
            Log.e(TAG, "rules list is null or empty!");
            return Collections.emptyMap();
        }
        for (Element child : children) {
            // Under DOM rules a missing attribute reads as an empty string, so all entries without
            // a name share one key. For duplicate names the last entry overwrites the earlier
            // ones.
            String name = child.getAttribute(TYPE_NAME);
            String baseTime = child.getAttribute(BASE_TIME);
            String[] donList = splitContent(child.getTextContent());
            parseRuleMap.put(name, new CommonConfigData(donList, baseTime));
        }
        return parseRuleMap;
    }

    /**
     * split content
     * 分割内容
     *
     * @param textContent [incoming textContent] 传入的Text内容结合
     * @return RuleData object 返回String[]
     */
    private String[] splitContent(String textContent) {
        if (NullUtil.isNull(textContent)) {
            Log.e(TAG, "textContent is null");
            return new String[0];
        }
        // Nothing is trimmed, and String.split drops trailing empty parts: "a, b," gives ["a", "
        // b"].
        return textContent.split(SPLIT_POINT);
    }
}
