/*
 * Builds a chart description as a string map. The map holds the chart type in lower case, a title,
 * optional axis labels and an accumulated list of points. Each addChartData call appends one (x,y)
 * pair to the data entry, and pairs after the first are separated by a semicolon.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Chart
 */
public class DdtChart {
    private static final String TYPE = "type";
    private static final String TITLE = "title";
    private static final String XLABEL = "xlabel";
    private static final String YLABEL = "ylabel";
    private static final String DATA = "data";
    private static final String OPEN_PARENTHESES = "(";
    private static final String CLOSE_PARENTHESES = ")";
    private static final String COMMA = ",";
    private static final String COMMA_OPEN_PARENTHESES = ";(";
    private static final int DEFAULT_SIZE = 128;
    private Map<String, String> mChartDataMap;

    /**
     * DdtChart
     *
     * @param chartType chartType
     * @param title     title
     */
    public DdtChart(ChartType chartType, String title) {
        mChartDataMap = new HashMap<>(DEFAULT_SIZE);
        // For example, LINE_CHART is stored as line_chart; Locale.ENGLISH keeps the lowercasing
        // independent of the device language.
        mChartDataMap.put(TYPE, chartType.toString().toLowerCase(Locale.ENGLISH));
        mChartDataMap.put(TITLE, title);
    }

    /**
     * 添加图数据
     *
     * @param x x
     * @param y y
     */
    public void addChartData(String x, String y) {
        String data = mChartDataMap.get(DATA);
        // The first point has no separator, so adding (1,2) and then (3,4) gives (1,2);(3,4).
        if (data == null) {
            data = OPEN_PARENTHESES + x + COMMA + y + CLOSE_PARENTHESES;
        } else {
            data += (COMMA_OPEN_PARENTHESES + x + COMMA + y + CLOSE_PARENTHESES);
        }
        mChartDataMap.put(DATA, data);
    }

    /**
     * Overwrites any earlier labels; each value is stored as given.
     */
    public void setLabel(String xlabel, String ylabel) {
        mChartDataMap.put(XLABEL, xlabel);
        mChartDataMap.put(YLABEL, ylabel);
    }

    /**
     * chart type
     */
    public enum ChartType {
        /**
         * line chart
         */
        LINE_CHART,
        /**
         * pie chart
         */
        PIE_CHART,
        /**
         * bar chart
         */
        BAR_CHART
    }
}
