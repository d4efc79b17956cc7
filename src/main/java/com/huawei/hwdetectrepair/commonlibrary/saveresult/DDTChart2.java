/*
 * Builds one chart node of a result report and writes it out as XML. Callers fill the chart's
 * attribute map through setData, setCommonData, addCommonxLabel, addxLabel and addStandLine. They
 * attach ChartItem maps as Item or ItemData entries and can nest further charts. writeChartData
 * then emits one element named by the constructor tag: first its attributes, then the Item
 * elements, the ItemData elements and each sub-chart in turn, recursing. Several add methods grow
 * a single attribute value by appending parenthesised groups joined by semicolons.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Report Chart
 * 1. line chart
 * 2. pie chart
 * 3. bar chart
 */
public class DDTChart2 {
    public static final int MAX_APP = 5;

    public static final String TAG_Data = "ItemData";

    public static final String TYPE = "type";

    public static final String ID = "id";

    public static final String TITLE = "title";

    public static final String DATA = "data";

    public static final String XLABEL = "xLabel";

    public static final String STANDLINE = "standLine";

    public static final String XTITLE = "xTitle";

    public static final String YTITLE = "yTitle";

    public static final String LABEL = "label";

    public static final String SUB_TITLE = "subTitle";

    public static final String TIPS = "tips";

    public static final String TAG_Parent = "ItemParent";

    public static final String TAG_Child = "ItemChild";

    public static final String DATA_TITLE = "datatitle";

    public static final String LEGEND = "legend";

    public static final String RIGHT_LEGEND = "rightlegend";

    public static final String ROUND_FLAG = "RoundFlg";

    public static final String DOT_FLAG = "dotFlag";

    private static final String TAG = "DDTChart2";
    
    /**
     * Attributes of this chart's own element; being a HashMap, attribute order in the output is
     * not fixed and a repeated key keeps only its last value.
     */
    private Map<String, String> dataMap = new HashMap<String, String>();

    /**
     * ItemData entries; writeChartData empties this list, so each entry appears only in the first
     * write after it was added.
     */
    private List<Map<String, String>> infoList = new ArrayList<Map<String, String>>();

    /**
     * Item entries; unlike infoList these are kept after writing, so a later write repeats them.
     */
    private List<Map<String, String>> itemDataList = new ArrayList<Map<String, String>>();

    private List<DDTChart2> subChartList = new ArrayList<DDTChart2>();

    /**
     * Element name used for both the start and the end tag of this chart.
     */
    private String mTag = "";

    public DDTChart2(String tag) {
        mTag = tag;
    }

    /**
     * Writes this chart as one element with its sub-charts nested inside, depth first. The
     * serializer must be at a point where a start tag is allowed. A chart added as its own
     * descendant would make this recursion never end.
     */
    public void writeChartData(XmlSerializer xmls) throws IllegalArgumentException, IllegalStateException, IOException {
        xmls.startTag(null, mTag);
        // Attributes are written straight after startTag because XmlSerializer accepts attributes
        // only before any child content.
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            xmls.attribute(null, entry.getKey(), entry.getValue());
        }

        for (Map<String, String> tmpMap : itemDataList) {
            xmls.startTag(null, "Item");
            for (Map.Entry<String, String> entry : tmpMap.entrySet()) {
                xmls.attribute(null, entry.getKey(), entry.getValue());
            }
            xmls.endTag(null, "Item");
        }

        for (Map<String, String> tmpMap : infoList) {
            xmls.startTag(null, TAG_Data);
            for (Map.Entry<String, String> entry : tmpMap.entrySet()) {
                xmls.attribute(null, entry.getKey(), entry.getValue());
            }
            xmls.endTag(null, TAG_Data);
        }
        // Cleared after output, so calling writeChartData twice writes ItemData entries only the
        // first time while Item entries appear both times.
        infoList.clear();

        for (DDTChart2 tmpDayChart : subChartList) {
            tmpDayChart.writeChartData(xmls);
        }
        xmls.endTag(null, mTag);
    }

    /**
     * Returns this so calls can be chained, e.g. chart.setData(TYPE, a).setData(TITLE, b).
     */
    public DDTChart2 setData(String key, String value) {
        dataMap.put(key, value);
        return this;
    }

    /**
     * Stores id under the label attribute, not under ID; only the one-argument overload sets ID.
     * Each call overwrites earlier values for these keys, including any standLine built by
     * addStandLine.
     */
    public void setCommonData(String id, String title, String xTitle, String yTitle, String standard) {
        dataMap.put(LABEL, id);
        dataMap.put(TITLE, title);
        dataMap.put(XTITLE, xTitle);
        dataMap.put(YTITLE, yTitle);
        dataMap.put(STANDLINE, standard);
    }

    public void setCommonData(String id, String title, String subTitle, String xTitle, String yTitle, String standard,
            String RoundFlg) {
        dataMap.put(LABEL, id);
        dataMap.put(TITLE, title);
        dataMap.put(SUB_TITLE, subTitle);
        dataMap.put(XTITLE, xTitle);
        dataMap.put(YTITLE, yTitle);
        dataMap.put(STANDLINE, standard);
        dataMap.put(ROUND_FLAG, RoundFlg);
    }

    public void setCommonData(String id) {
        dataMap.put(ID, id);
    }

    /**
     * Appends an (x,y) group to xLabel: calls with ("1","A") then ("2","B") give "(1,A);(2,B)".
     */
    public void addCommonxLabel(String x, String y) {
        String str = dataMap.get(XLABEL);
        if (str == null) {
            str = "(" + x + "," + y + ")";
        } else {
            str += ";(" + x + "," + y + ")";
        }
        dataMap.put(XLABEL, str);
    }

    /**
     * Replaces the whole xLabel value, dropping any groups appended by the other overloads.
     */
    public void addCommonxLabel(String data) {
        dataMap.put(XLABEL, data);
    }

    /**
     * Works like the string-pair form, but the number goes through float-to-string conversion, so
     * 2f is written as "2.0", giving "(2.0,data)".
     */
    public void addCommonxLabel(float number, String data) {
        String str = dataMap.get(XLABEL);
        if (str == null) {
            str = "(" + number + "," + data + ")";
        } else {
            str += ";(" + number + "," + data + ")";
        }
        dataMap.put(XLABEL, str);
    }

    /**
     * Appends a one-value group: "a" then "b" give "(a);(b)".
     */
    public void addxLabel(String data) {
        String str = dataMap.get(XLABEL);
        if (str == null) {
            str = "(" + data + ")";
        } else {
            str += ";(" + data + ")";
        }
        dataMap.put(XLABEL, str);
    }

    /**
     * Appends (data,coor,legend) to standLine. Unlike the xLabel methods, the empty test goes
     * through NullUtil.isNull, so a value it reports as null is replaced rather than extended.
     */
    public void addStandLine(String data, String coor, String legend) {
        String str = dataMap.get(STANDLINE);
        if (NullUtil.isNull(str)) {
            str = "(" + data + "," + coor + "," + legend + ")";
        } else {
            str += ";(" + data + "," + coor + "," + legend + ")";
        }
        dataMap.put(STANDLINE, str);
    }

    public void addStandLine(String data, String legend) {
        String str = dataMap.get(STANDLINE);
        if (NullUtil.isNull(str)) {
            str = "(" + data + "," + legend + ")";
        } else {
            str += ";(" + data + "," + legend + ")";
        }
        dataMap.put(STANDLINE, str);
    }

    /**
     * The sub-chart is kept by reference and written inside this chart's element, after its Item
     * and ItemData entries.
     */
    public void addSubChart(DDTChart2 chart) {
        subChartList.add(chart);
    }

    /**
     * Stores the item's own map, not a copy, so later setData or addItemData calls on the item
     * change what gets written.
     */
    public void addItemDataList(ChartItem item) {
        itemDataList.add(item.getMap());
    }

    public void addInfoList(ChartItem item) {
        infoList.add(item.getMap());
    }

    public enum ChartType {
        line_chart, pie_chart, bar_chart, Meter_chart
    }

    /**
     * Holds the attributes of one Item or ItemData element; the DATA key collects the values
     * appended by the addItemData overloads.
     */
    public static class ChartItem {
        private Map<String, String> itemMap = new HashMap<String, String>();

        public ChartItem setData(String key, String value) {
            itemMap.put(key, value);
            return this;
        }

        public Map<String, String> getMap() {
            return itemMap;
        }

        /**
         * 判断是否有数据，若data值不存在,说明没有数据
         */
        public boolean hasData() {
            if (NullUtil.isNull(itemMap.get(DATA))) {
                return false;
            }
            return true;
        }

        /**
         * Appends (num,value,state): on an empty item, (3, "ok", 1) gives "(3,ok,1)", and a second
         * call with (4, "fail", 0) makes "(3,ok,1);(4,fail,0)".
         */
        public void addItemData(int num, String value, int state) {
            String str = itemMap.get(DATA);
            if (str == null) {
                str = "(" + num + "," + value + "," + state + ")";
            } else {
                str += ";(" + num + "," + value + "," + state + ")";
            }
            itemMap.put(DATA, str);
        }

        public void addItemData(int num1, String num2, int rssi, String txPower) {
            String str = itemMap.get(DATA);
            if (str == null) {
                str = "(" + num1 + "," + num2 + "," + rssi + "," + txPower + ")";
            } else {
                str += ";(" + num1 + "," + num2 + "," + rssi + "," + txPower + ")";
            }
            itemMap.put(DATA, str);
        }

        public void addItemData(String num, String data, String status, String isActive) {
            String str = itemMap.get(DATA);
            if (str == null) {
                str = "(" + num + "," + data + "," + status + "," + isActive + ")";
            } else {
                str += ";(" + num + "," + data + "," + status + "," + isActive + ")";
            }
            itemMap.put(DATA, str);
        }

        /**
         * This form and the two-argument one join entries with a newline in "itemNum.appName: current"
         * style, not in parenthesised groups; mixing them with the other overloads on one item
         * gives mixed separators.
         */
        public void addItemData(String itemNum, String appName, String consumpCurrent) {
            String str = itemMap.get(DATA);
            if (str == null) {
                str = itemNum + "." + appName + ": " + consumpCurrent;
            } else {
                str += "\n" + itemNum + "." + appName + ": " + consumpCurrent;
            }
            itemMap.put(DATA, str);
        }

        /**
         * Replaces DATA entirely, discarding groups appended earlier.
         */
        public void addItemData(String data) {
            itemMap.put(DATA, data);
        }

        /**
         * Joins with newlines like the three-argument form: ("1","A") then ("2","B") gives
         * "1.A\n2.B".
         */
        public void addItemData(String itemNum, String appName) {
            String str = itemMap.get(DATA);
            if (str == null) {
                str = itemNum + "." + appName;
            } else {
                str += "\n" + itemNum + "." + appName;
            }
            itemMap.put(DATA, str);
        }

        /**
         * Appends a (num,result) pair, e.g. (1, "pass") gives "(1,pass)", separated from earlier
         * groups by a semicolon.
         */
        public void addItemData(int num, String result) {
            String str = itemMap.get(DATA);
            if (str == null) {
                str = "(" + num + "," + result + ")";
            } else {
                str += ";(" + num + "," + result + ")";
            }
            itemMap.put(DATA, str);
        }
    }

}
