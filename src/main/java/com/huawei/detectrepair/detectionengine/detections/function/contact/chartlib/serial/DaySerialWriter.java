package com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.serial;

import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.DayData;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.HourData;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SerializableChartData;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.consts.ChartConstants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther.ChartItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 * Description: Daily data sequence writing implementation class,
 * suitable for converting data required for daily bar charts into chart information objects.
 */
public class DaySerialWriter implements SerialWriterInterface {
    private static final String TAG = DaySerialWriter.class.getName();
    /**
     * An hour whose count is 0 or less gets no bar and no sub-chart.
     */
    private static final int MIN_START_COUNT = 0;

    /**
     * Sequence DayData.
     *
     * @param data DayDataDTO
     * @return If successful, a {@link DdtChartOther} object is returned,
     * otherwise return null.
     */
    @Override
    public Object serial(SerializableChartData data) {
        if (!(data instanceof DayData)) {
            return null;
        }
        DayData dayData = (DayData) data;

        // Serialize common data
        DdtChartOther tItemChild = new DdtChartOther("ItemChild");
        String subTitle = dayData.getSubTitle();
        tItemChild.setCommonData(dayData.getLabel(), dayData.getTitle(),
                dayData.getHorizontalTitle(),
                dayData.getVerticalTitle(), String.valueOf(dayData.getStandLine()));
        tItemChild.setSubTitleAndRoundFlag(subTitle, String.valueOf(dayData.isRoundFlag()));

        // Serialize the data in each bar of the bar graph
        ChartItem tChartItem = new ChartItem();
        // Information on the vertical axis of the bar graph
        tChartItem.setData("legend", dayData.getVerticalTitle())
                .setData("type", dayData.getType())
                .setData("tips", String.valueOf(dayData.isTips()));
        tItemChild.addCommonxLabel(dayData.getHorizontalLabel());
        // Dto information: Get the data dto corresponding to each hour.
        List<HourData> hourDataList = dayData.getHourDataList();
        // Serialize hour data
        int index = 1;
        // Reads hours 1..24 by position, so the list must hold at least 24 entries, as DayData's
        // constructor ensures. Fewer entries would make get throw.
        while (index <= ChartConstants.HOUR_24) {
            HourData hourData = hourDataList.get(index - 1);
            // A null entry counts as zero.
            int count = NullUtil.isNull(hourData) ? MIN_START_COUNT : hourData.getCount();
            // Type 3 marks an hour at or above the threshold of 2. For example, count 1 gives type
            // 0 and count 2 gives type 3.
            int type = count >= ChartConstants.CONTACT_LOSS_THRESHOLD ? 3 : 0;
            if (count > MIN_START_COUNT) {
                // Sub-charts are added in hour order 1..24, one for each non-empty hour.
                addSubChart(tItemChild, hourData);
            }

            // Hours 1 to 23 keep their own number as the label. Hour 24 falls through and is
            // labelled "0".
            if (index != ChartConstants.HOUR_24) {
                if (count > MIN_START_COUNT) {
                    tChartItem.addItemData(index, index + "", type, count + "");
                }
                ++index;
                continue;
            }
            // The 24th hour is labelled as hour 0
            if (count > MIN_START_COUNT) {
                tChartItem.addItemData(index, "0", type, count + "");
            }
            break;
        }

        // The bar item is attached even when no hour had any data.
        tItemChild.addItemDataList(tChartItem);

        return tItemChild;
    }

    private void addSubChart(DdtChartOther tItemChild, HourData hourData) {
        Object ddtSub = hourData.serial();
        if (ddtSub == null) {
            return;
        }
        if (ddtSub instanceof DdtChartOther) {
            DdtChartOther tSub = (DdtChartOther) ddtSub;
            if (!NullUtil.isNull(tSub)) {
                tItemChild.addSubChart(tSub);
            }
        }
    }
}
