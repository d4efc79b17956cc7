package com.huawei.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.DetectInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.TestInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * correlation parser
 * 关联解析
 *
 */
public class CorrelationParser {
    /**
     * Log tag
     */
    private static final String TAG = "CorrelationParser";

    /*
     * item string
     */
    private String mFirstTag;

    /*
     * detect string
     */
    private String mSecTag;

    /**
     * max List Size
     * 最大数组长度
     */
    private static final int DEFAULT_LIST_SIZE = 10;

    /*
     * correlation id string
     * 关联测试的帽子标签值
     */
    private String mFirstTagAttr;

    /*
     * name string
     * 关联测试的标签值
     */
    private String mFirstTagNameAttr;

    /*
     * detectid string
     */
    private String mSecDetectId;

    /*
     * level string
     */
    private String mSecLevel;

    /*
     * func string
     */
    private String mSecFunc;

    /*
     * input string
     */
    private String mSecInput;

    /*
     * child string
     */
    private String mSecChild;

    /*
     * encoding type
     * 文件的格式
     */
    private static final String DEFAULT_ENCODING_TYPE = "UTF-8";

    /**
     * according to the maps to initialize mFirstTag/mSecTag/mFirstTagAttr/
     * mFirstTagNameAttr/mSecDetectId/mSecLevel/mSecFunc/mSecInput/mSecChild
     * 根据条目中所带的值去初始化Map，提高通用性与灵活性
     *
     * @param maps the item maps 元素值对用的map组
     */
    public void initConfig(Map<String, String> maps) {
        // initConfig must succeed before any parsing. A tag or attribute name left null, because
        // its key is absent or this was never called, makes parseTestInfoMap or the attribute
        // loops throw NullPointerException. A null or empty map keeps the previous names.
        if (maps == null || maps.isEmpty()) {
            Log.e(TAG, "initConfig : maps is null !");
            return;
        }
        mFirstTag = maps.get(Constant.ITEM);
        mSecTag = maps.get(Constant.DETECT);
        mFirstTagAttr = maps.get(Constant.ID_ATTR);
        mFirstTagNameAttr = maps.get(Constant.NAME);
        mSecDetectId = maps.get(Constant.DETECT_ID);
        mSecLevel = maps.get(Constant.LEVEL);
        mSecFunc = maps.get(Constant.FUNC);
        mSecInput = maps.get(Constant.INPUT);
        mSecChild = maps.get(Constant.CHILD);
    }

    /**
     * parse Rule Xml
     * 从xml中解析Rule
     *
     * @param path     the path of xml 调用封装的解析xml的接口， 传入userXml的路径
     * @param fileName fileName   传入用户自己定的文件名
     * @return the parse Dom 返回传入
     */
    public Map<Integer, TestInfo> parseCorrelationId(Context context, String path, String fileName) {
        // path is concatenated with fileName, so it needs a trailing separator.
        if (context == null || TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            Log.e(TAG, "parseCorrelationId : param is null !");
            return Collections.emptyMap();
        }
        // If parsing throws, this map is still the initial empty one, so partial results are
        // dropped and an empty map is returned.
        Map<Integer, TestInfo> mapTestInfo = new HashMap<>(DEFAULT_LIST_SIZE);
        InputStream inputStream = null;
        try {
            inputStream = getInputStream(context, path, fileName);
            if (inputStream == null) {
                return Collections.emptyMap();
            }
            XmlPullParser parser = XmlInsertUtils.newPullParser();
            // Decoding is set to UTF-8 explicitly here.
            parser.setInput(inputStream, DEFAULT_ENCODING_TYPE);
            mapTestInfo = parseTestInfoMap(parser);
        } catch (XmlPullParserException | IOException error) {
            Log.e(TAG, "XmlPullParser or IO exception");
        } finally {
            FileUtil.closeStream(inputStream);
        }
        return mapTestInfo;
    }

    /**
     * Parse a Map<Integer, TestInfo> mapTestInfo by pull parser.
     * 通过pull解析生成一个map 结合的关联检测map
     *
     * @param parser the xml Pull <detectid></> parser
     * @return map of tet info map集合
     * @throws XmlPullParserException the xml pull parser exception 无此配置文件异常
     * @throws IOException            the io exception io异常
     */
    private Map<Integer, TestInfo> parseTestInfoMap(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Map<Integer, TestInfo> mapTestInfo = new HashMap<>(DEFAULT_LIST_SIZE);
        TestInfo testInfo = null;
        DetectInfo detectInfo = null;
        /*
         * add new test information
         * 增加新的检测信息
         */
        int parserType = parser.getEventType();
        while (parserType != XmlPullParser.END_DOCUMENT) {
            switch (parserType) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    // Tag names match case-insensitively, while the attribute names below match
                    // case-sensitively.
                    if (mFirstTag.equalsIgnoreCase(tagName)) {
                        // A new Item start replaces any open testInfo, so an Item that is never
                        // closed is not stored.
                        testInfo = parseItem(parser);
                    } else if (mSecTag.equalsIgnoreCase(tagName) && null != testInfo) {
                        // Detect tags outside an Item are ignored. The DetectInfo is added at its
                        // start tag, so its end tag only clears the reference.
                        detectInfo = parseDetectId(parser);
                        testInfo.addDetectInfo(detectInfo);
                    } else {
                        Log.i(TAG, "START_TAG : nothing be cased");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (null != testInfo && mFirstTag.equalsIgnoreCase(parser.getName())) {
                        // Items are keyed by test ID; a later Item with the same ID replaces the
                        // earlier one.
                        mapTestInfo.put(testInfo.getTestId(), testInfo);
                        testInfo = null;
                    } else if (null != detectInfo && mSecTag.equalsIgnoreCase(parser.getName())) {
                        detectInfo = null;
                    } else {
                        Log.i(TAG, "END_TAG : nothing be cased");
                    }
                    break;
                default:
                    break;
            }
            parserType = parser.next();
        }
        return mapTestInfo;
    }

    /**
     * according to the parser to get testInfo Obj
     * 根据pull Parser 生成TestInfo对象
     *
     * @param parser the xml Pull <detectid></> parser
     * @return testInfo testInfo值
     */
    private TestInfo parseItem(XmlPullParser parser) {
        TestInfo testInfo = new TestInfo();
        int attributeCount = parser.getAttributeCount();
        for (int index = 0; index < attributeCount; index++) {
            try {
                String correlationId = parser.getAttributeName(index);
                String correlationName = parser.getAttributeValue(index);
                // Each attribute name is checked against both configured names. A non-numeric id
                // value throws.
                if (mFirstTagAttr.equals(correlationId)) {
                    testInfo.setTestId(Integer.parseInt(correlationName));
                }
                if (mFirstTagNameAttr.equals(correlationId)) {
                    testInfo.setName(correlationName);
                }
            } catch (NumberFormatException error) {
                Log.e(TAG, "NumberFormatException");
                // The break skips the remaining attributes, so a name listed after a bad id is not
                // set. The item is still returned and later stored.
                break;
            }
        }
        return testInfo;
    }

    /**
     * according to the parser to get detectInfo
     * 根据pull Parser 生成TestInfo的子对象TestInfo
     *
     * @param parser the xml Pull <detectid></> parser
     * @return testInfo detectId值
     */
    private DetectInfo parseDetectId(XmlPullParser parser) {
        DetectInfo detectInfo = new DetectInfo();
        int attributeCount = parser.getAttributeCount();
        for (int index = 0; index < attributeCount; index++) {
            String correlationId = parser.getAttributeName(index);
            String correlationName = parser.getAttributeValue(index);
            if (mSecDetectId.equals(correlationId)) {
                detectInfo.setDetectId(ParseUtils.parseInt(correlationName));
            }
            if (mSecLevel.equals(correlationId)) {
                detectInfo.setLevel(correlationName);
            }
            if (mSecFunc.equals(correlationId)) {
                detectInfo.setFunc(correlationName);
            }
            if (mSecInput.equals(correlationId)) {
                detectInfo.setInput(correlationName);
            }
            if (mSecChild.equals(correlationId)) {
                // Only "true", in any letter case, gives true; any other value gives false.
                detectInfo.setHasChild(Boolean.parseBoolean(correlationName));
            }
        }
        return detectInfo;
    }

    /**
     * get input stream
     *
     * @param context  the context 内存对象上下文
     * @param path     the path 配置文件指定路径
     * @param fileName the file name 指定文件名
     * @return the inputStream object 返回流对象
     */
    private InputStream getInputStream(Context context, String path, String fileName) {
        InputStream inputStream = null;
        // A file on disk takes precedence. Otherwise fileName alone is opened from assets and path
        // is not used.
        File file = new File(path + fileName);
        if (file.exists()) {
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException error) {
                // On failure this returns null, which parseCorrelationId turns into an empty map.
                Log.e(TAG, "not find !");
            }
        } else {
            try {
                inputStream = context.getAssets().open(fileName);
            } catch (IOException error) {
                Log.e(TAG, "IOException");
            }
        }
        return inputStream;
    }

}
