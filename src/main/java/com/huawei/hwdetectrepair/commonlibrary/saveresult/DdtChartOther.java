/*
 * Builds a tree of chart nodes and writes it as XML through an XmlSerializer. Each node holds
 * attributes in mDataMap, Item elements from mItemDataList, ItemData elements from mInfoList, and
 * nested child nodes. Setters and add methods fill these before writeChartData emits them, and
 * several methods build tuple strings such as (a,b);(c,d) inside a single attribute.
 * writeChartData clears the info list after writing it. A second write of the same node therefore
 * omits the ItemData elements, while attributes, items and sub-charts are written again.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.xmlpull.v1.XmlSerializer;

/**
 * 统计的曲线图
 */
public class DdtChartOther {
    /**
     * Tag names that callers may pass to the constructor as a node tag; TAG_DATA also names each
     * info element that writeChartData emits.
     */
    public static final String TAG_PARENT = "ItemParent";
    public static final String TAG_CHILD = "ItemChild";
    public static final String TAG_SUB_CHILD = "ItemSubChild";
    public static final String TAG_DATA = "ItemData";
    public static final String TAG_ITEM_TIPS = "ItemTips";
    public static final String TIPS = "tips";
    public static final String TYPE = "type";

    public static final String TITLE = "title";
    public static final String LABEL = "label";
    public static final String DATA_TITLE = "datatitle";
    public static final String DATA = "data";
    public static final String XLABEL = "xLabel";
    public static final String STANDLINE = "standLine";
    public static final String XTITLE = "xTitle";
    public static final String YTITLE = "yTitle";
    public static final String ID = "id";
    public static final String DOT_FLAG = "dotFlag";
    public static final String SUB_TITLE = "subTitle";
    public static final String LEGEND = "legend";
    public static final String ROUND_FLAG = "RoundFlg";
    public static final int MAX_APP = 5;
    private static final String TITLE_TYPE = "titleType";
    private static final String ITEM_STR = "Item";
    private static final String OPEN_PARENTHESES = "(";
    private static final String CLOSE_PARENTHESES = ")";
    private static final String COMMA = ",";
    private static final String DOT = ".";
    private static final String VLINE = "|";
    private static final String COLONS = ": ";
    private static final String COMMA_OPEN_PARENTHESES = ";(";
    private static final int DEFAULT_SIZE = 128;
    private static final String TAG = "DdtChartOther";
    /**
     * XML element name written for this node, set only by the constructor.
     */
    private String mTag = "";
    /**
     * Node attributes; as a HashMap it gives no fixed attribute order in the output, and a
     * repeated key replaces the earlier value.
     */
    private Map<String, String> mDataMap = new HashMap<>(DEFAULT_SIZE);
    /**
     * Written as TAG_DATA elements and emptied after every write.
     */
    private List<Map<String, String>> mInfoList = new ArrayList<>(DEFAULT_SIZE);
    private List<Map<String, String>> mItemDataList = new ArrayList<>(DEFAULT_SIZE);
    /**
     * Child nodes, each written recursively inside this node's element after its own items and
     * info entries.
     */
    private List<DdtChartOther> mSubChartList = new ArrayList<>(DEFAULT_SIZE);

    /**
     * DdtChartOther
     *
     * @param tag 节点标志
     */
    public DdtChartOther(String tag) {
        mTag = tag;
    }

    /**
     * A null serializer is logged and nothing is written. Inside the element, output order is
     * attributes, then one Item element per item map, then one ItemData element per info map, then
     * each sub-chart as a nested element. The attribute loop must run before any child start tag,
     * because XmlSerializer only accepts attributes directly after startTag.
     */
    void writeChartData(XmlSerializer serializer)
            throws IllegalArgumentException, IllegalStateException, IOException {
        if (serializer == null) {
            Log.w(TAG, "writeChartData input is null");
            return;
        }
        serializer.startTag(null, mTag);
        Iterator<Entry<String, String>> iterator = mDataMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            serializer.attribute(null, entry.getKey(), entry.getValue());
        }
        // write item data list
        for (Map<String, String> item : mItemDataList) {
            serializer.startTag(null, ITEM_STR);
            Iterator<Entry<String, String>> itemIter = item.entrySet().iterator();
            while (itemIter.hasNext()) {
                Entry<String, String> itemEntry = itemIter.next();
                serializer.attribute(null, itemEntry.getKey(), itemEntry.getValue());
            }
            serializer.endTag(null, ITEM_STR);
        }
        // write info list
        for (Map<String, String> item : mInfoList) {
            serializer.startTag(null, TAG_DATA);
            Iterator<Entry<String, String>> itemIter = item.entrySet().iterator();
            while (itemIter.hasNext()) {
                Entry<String, String> itemEntry = itemIter.next();
                serializer.attribute(null, itemEntry.getKey(), itemEntry.getValue());
            }
            serializer.endTag(null, TAG_DATA);
        }
        // Emptied before the sub-charts are written, so each info entry is emitted once, whereas
        // items and sub-charts are emitted on every call.
        mInfoList.clear();
        for (DdtChartOther item : mSubChartList) {
            item.writeChartData(serializer);
        }
        serializer.endTag(null, mTag);
    }

    /**
     * 添加数据
     *
     * @param key   key
     * @param value value
     * @return DdtChartOther
     */
    public DdtChartOther setData(String key, String value) {
        mDataMap.put(key, value);
        return this;
    }

    /**
     * 设置图属性
     *
     * @param label     label
     * @param title     title
     * @param xtitle    xtitle
     * @param ytitle    ytitle
     * @param standLine standLine
     */
    public void setCommonData(String label, String title, String xtitle,
                              String ytitle, String standLine) {
        // Replaces any standLine built earlier by addStandLine with the given string.
        mDataMap.put(LABEL, label);
        mDataMap.put(TITLE, title);
        mDataMap.put(XTITLE, xtitle);
        mDataMap.put(YTITLE, ytitle);
        mDataMap.put(STANDLINE, standLine);
    }

    /**
     * 设置图属性
     *
     * @param label     label
     * @param title     title
     * @param xtitle    xtitle
     * @param ytitle    ytitle
     * @param titleType titleType
     */
    public void setCommonData(String label, String title, String xtitle,
                              String ytitle, Integer titleType) {
        mDataMap.put(LABEL, label);
        mDataMap.put(TITLE, title);
        mDataMap.put(XTITLE, xtitle);
        mDataMap.put(YTITLE, ytitle);
        // Sets standLine to an empty string and stores titleType as decimal text; a null titleType
        // throws NullPointerException when it is unboxed.
        mDataMap.put(STANDLINE, "");
        mDataMap.put(TITLE_TYPE, Integer.toString(titleType));
    }

    /**
     * 设置图属性
     *
     * @param id id
     */
    public void setCommonData(String id) {
        // Only sets id; all other attributes stay as they are.
        mDataMap.put(ID, id);
    }

    /**
     * 设置图属性
     *
     * @param subtitle subtitle
     * @param flg      flg
     */
    public void setSubTitleAndRoundFlag(String subtitle, String flg) {
        mDataMap.put(SUB_TITLE, subtitle);
        mDataMap.put(ROUND_FLAG, flg);
    }

    /**
     * addCommonxLabel
     *
     * @param x x
     * @param y y
     */
    public void addCommonxLabel(String x, String y) {
        // Appends an (x,y) pair to xLabel: the first call gives (a,b) and later calls add ;(c,d).
        // The single-argument overload replaces the whole accumulated string.
        String data = mDataMap.get(XLABEL);
        if (data == null) {
            data = OPEN_PARENTHESES + x + COMMA + y + CLOSE_PARENTHESES;
        } else {
            data += (COMMA_OPEN_PARENTHESES + x + COMMA + y + CLOSE_PARENTHESES);
        }
        mDataMap.put(XLABEL, data);
    }

    /**
     * 保存xLabel数据
     *
     * @param xlabel xlabel
     */
    public void addCommonxLabel(String xlabel) {
        mDataMap.put(XLABEL, xlabel);
    }

    /**
     * addCommonxLabel
     *
     * @param x x
     * @param y y
     */
    public void addCommonxLabel(float x, String y) {
        String data = mDataMap.get(XLABEL);
        if (data == null) {
            // The float is formatted by string concatenation, so x = 2 becomes (2.0,y).
            data = OPEN_PARENTHESES + x + COMMA + y + CLOSE_PARENTHESES;
        } else {
            data += (COMMA_OPEN_PARENTHESES + x + COMMA + y + CLOSE_PARENTHESES);
        }
        mDataMap.put(XLABEL, data);
    }

    /**
     * addStandLine
     *
     * @param x x
     * @param y y
     * @param z z
     */
    public void addStandLine(String x, String y, String z) {
        String data = mDataMap.get(STANDLINE);
        // Appends an (x,y,z) triple, for example (1,2,3) followed by ;(4,5,6). Whether this is the
        // first triple is decided by NullUtil.isNull rather than by a plain null check.
        if (NullUtil.isNull(data)) {
            data = OPEN_PARENTHESES + x + COMMA + y + COMMA + z + CLOSE_PARENTHESES;
        } else {
            data += (COMMA_OPEN_PARENTHESES + x + COMMA + y + COMMA + z + CLOSE_PARENTHESES);
        }
        mDataMap.put(STANDLINE, data);
    }

    /**
     * A null chart is ignored, and a chart added twice is written twice.
     */
    public void addSubChart(DdtChartOther chart) {
        if (chart == null) {
            return;
        }
        mSubChartList.add(chart);
    }

    /**
     * addItemDataList
     *
     * @param item Chart Item
     */
    public void addItemDataList(ChartItem item) {
        if (item == null) {
            return;
        }
        // Stores the item's own map rather than a copy, so later setData calls on that item still
        // change what is written.
        mItemDataList.add(item.getMap());
    }

    /**
     * addInfoList
     *
     * @param item Chart Item
     */
    public void addInfoList(ChartItem item) {
        if (item == null) {
            return;
        }
        // Also shares the item's map; each entry is written once and then dropped by
        // writeChartData.
        mInfoList.add(item.getMap());
    }

    /**
     * ChartType
     */
    public enum ChartType {
        /**
         * Line
         */
        LINE_CHART,
        /**
         * PIE
         */
        PIE_CHART,
        /**
         * BAR
         */
        BRA_CHART,
        /**
         * METER
         */
        METER_CHART
    }

    /**
     * ChartItem Class
     */
    public static class ChartItem {
        /**
         * Attributes of one Item or ItemData element. Every addItemData overload writes to the
         * same data key, so mixing overloads on one item mixes their separators.
         */
        private Map<String, String> mItemMap = new HashMap<String, String>(DEFAULT_SIZE);

        /**
         * 添加数据
         *
         * @param key   key
         * @param value value
         * @return ChartItem
         */
        public ChartItem setData(String key, String value) {
            mItemMap.put(key, value);
            return this;
        }

        public Map<String, String> getMap() {
            return mItemMap;
        }

        /**
         * True when the data entry is present and NullUtil.isNull does not treat it as null.
         */
        public boolean hasData() {
            return !NullUtil.isNull(mItemMap.get(DATA));
        }

        /**
         * Builds (x,y,z) triples joined by semicolons, for example (1,a,2);(3,b,4).
         */
        public void addItemData(int x, String y, int z) {
            String data = mItemMap.get(DATA);
            if (data == null) {
                data = OPEN_PARENTHESES + x + COMMA + y + COMMA + z + CLOSE_PARENTHESES;
            } else {
                data += (COMMA_OPEN_PARENTHESES + x + COMMA + y + COMMA + z + CLOSE_PARENTHESES);
            }
            mItemMap.put(DATA, data);
        }

        /**
         * Four-field version of the same format, for example (1,a,2,b);(3,c,4,d).
         */
        public void addItemData(int x, String y, int z, String w) {
            String data = mItemMap.get(DATA);
            if (data == null) {
                data = OPEN_PARENTHESES + x + COMMA + y + COMMA + z + COMMA + w + CLOSE_PARENTHESES;
            } else {
                data += (COMMA_OPEN_PARENTHESES + x + COMMA + y + COMMA + z + COMMA + w
                        + CLOSE_PARENTHESES);
            }
            mItemMap.put(DATA, data);
        }

        /**
         * Same four-field format, but with string fields.
         */
        public void addItemData(String x, String y, String z, String w) {
            String data = mItemMap.get(DATA);
            if (data == null) {
                data = OPEN_PARENTHESES + x + COMMA + y + COMMA + z + COMMA + w + CLOSE_PARENTHESES;
            } else {
                data += (COMMA_OPEN_PARENTHESES + x + COMMA + y + COMMA + z + COMMA + w
                        + CLOSE_PARENTHESES);
            }
            mItemMap.put(DATA, data);
        }

        /**
         * Uses a different format: each entry is x.y: z, and entries are separated by the platform
         * line separator, so 1,a,ok followed by 2,b,fail gives 1.a: ok and then 2.b: fail on the
         * next line.
         */
        public void addItemData(String x, String y, String z) {
            String data = mItemMap.get(DATA);
            if (data == null) {
                data = x + DOT + y + COLONS + z;
            } else {
                data += System.lineSeparator() + x + DOT + y + COLONS + z;
            }
            mItemMap.put(DATA, data);
        }

        /**
         * Replaces any accumulated data; later add calls append to this string with their own
         * separators.
         */
        public void addItemData(String data) {
            mItemMap.put(DATA, data);
        }

        /**
         * Builds x.y entries joined by a vertical bar, for example 1.a|2.b.
         */
        public void addItemData(String x, String y) {
            String data = mItemMap.get(DATA);
            if (data == null) {
                data = x + DOT + y;
            } else {
                data += VLINE + x + DOT + y;
            }
            mItemMap.put(DATA, data);
        }

        /**
         * Builds (x,y) pairs joined by semicolons, for example (1,a);(2,b).
         */
        public void addItemData(int x, String y) {
            String data = mItemMap.get(DATA);
            if (data == null) {
                data = OPEN_PARENTHESES + x + COMMA + y + CLOSE_PARENTHESES;
            } else {
                data += (COMMA_OPEN_PARENTHESES + x + COMMA + y + CLOSE_PARENTHESES);
            }
            mItemMap.put(DATA, data);
        }
    }
}
