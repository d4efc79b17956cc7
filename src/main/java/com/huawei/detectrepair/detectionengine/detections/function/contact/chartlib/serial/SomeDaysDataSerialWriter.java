/*
 * Turns a SomeDaysData into a parent DdtChartOther. The shared title, label and flag fields become
 * its common data, and every dated day becomes one point of a single ChartItem series. Each day
 * with records is also serialized through DayData's writer and attached as a sub-chart. The series
 * is attached only when at least one day has records. The input's day list must already exist,
 * because the loop iterates it without a null check.
 */
package com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.serial;

import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.AbstractDataProcessor;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.DayData;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SerializableChartData;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SomeDaysData;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther.ChartItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 * Description: Multi-day data serialization implementation class,
 * suitable for converting multi-day data DTO to DdtChartOther.
 */
public class SomeDaysDataSerialWriter implements SerialWriterInterface {
    private static final int MIN_START_COUNT = 0;
    private static final int MIN_START_ITEM_COUNT = 0;
    /**
     * Starting value for validCount, the number of days that have records.
     */
    private static final int MAX_START_COUNT = 0;
    /**
     * Ordinate text for days with no records, which still get an x-axis point.
     */
    private static final String ORDINATE_VALUE = "0";

    /**
     * Sequence of multi-day data dto object information.
     *
     * @param data Multi-day data objects.
     * @return If successful, a {@link DdtChartOther} object is returned,
     * otherwise return null.
     */
    @Override
    public Object serial(SerializableChartData data) {
        if (!(data instanceof SomeDaysData)) {
            return null;
        }
        SomeDaysData someDaysData = (SomeDaysData) data;

        // Common chart information
        DdtChartOther tItemParent = new DdtChartOther("ItemParent");
        String subTitle = someDaysData.getSubTitle();
        tItemParent.setCommonData(someDaysData.getLabel(), someDaysData.getTitle(),
                someDaysData.getHorizontalTitle(),
                someDaysData.getVerticalTitle(), String.valueOf(someDaysData.getStandLine()));
        tItemParent.setSubTitleAndRoundFlag(subTitle, String.valueOf(someDaysData.isRoundFlag()));

        ChartItem tChartItem = new ChartItem();
        tChartItem.setData("legend", someDaysData.getLegend())
                .setData("type", someDaysData.getType())
                .setData("tips", String.valueOf(someDaysData.isTips()));
        tItemParent.addCommonxLabel(someDaysData.getHorizontalLabel());

        // dayIndex is 1-based inside the loop and counts every list entry, skipped ones included,
        // so x positions stay tied to list order.
        int dayIndex = MIN_START_COUNT;
        int validCount = MAX_START_COUNT;
        List<DayData> dayDataList = someDaysData.getDayDataList();

        for (DayData dayData : dayDataList) {
            ++dayIndex;
            // Days without a date get no point, but their index slot is still used up.
            if (NullUtil.isNull(dayData.getDate())) {
                continue;
            }
            String label = AbstractDataProcessor.getLabel(dayData);
            int count = dayData.getCount();
            // A day with count 0 keeps its point, with type 0 and value "0", so the axis still
            // shows every day.
            if (count <= MIN_START_COUNT) { // No bar is drawn when the count is 0.
                tChartItem.addItemData(dayIndex, label, MIN_START_COUNT, ORDINATE_VALUE);
                continue;
            }
            // Example: count 1 gives type 0; a count of 2 or more gives type 3.
            int type = count >= 2 ? 3 : 0; // type == 3 Ordinate abnormal color mark.
            if (count > MIN_START_COUNT) { // Add a data grid.
                // Returns null when no DayData writer is set; the day then still gets its point
                // but no sub-chart.
                Object oneDayData = dayData.serial();
                if (oneDayData != null && oneDayData instanceof DdtChartOther) {
                    tItemParent.addSubChart((DdtChartOther) oneDayData);
                }
            }
            tChartItem.addItemData(dayIndex, label, type, count + "");
            if (count > MIN_START_COUNT) {
                ++validCount;
            }
        }
        // Example: counts 0, 2, 1 over three days give points at 1, 2, 3 with types 0, 3, 0, two
        // sub-charts and validCount 2, so the series is added. If every day is zero, validCount
        // stays 0 and the parent carries no series.
        if (tChartItem.hasData() && validCount > MIN_START_ITEM_COUNT) { // Add a statistical graph.
            tItemParent.addItemDataList(tChartItem);
        }
        return tItemParent;
    }
}
