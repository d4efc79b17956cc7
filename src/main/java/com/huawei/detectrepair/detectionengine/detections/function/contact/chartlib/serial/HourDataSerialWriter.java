package com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.serial;

import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.HourData;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.RankInfo;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SerializableChartData;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.consts.ChartConstants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther.ChartItem;

import java.util.List;

/**
 * Description: an hourly data sequence write implementation class, suitable for converting
 * the HourData that requires a bar chart into an information object of the bar chart.
 */
public class HourDataSerialWriter implements SerialWriterInterface {
    private static final int MIN_START_HOUR = 0;

    /**
     * Sequence HourData.
     *
     * @param data HourDataDTO
     * @return If successful, a {@link DdtChartOther} object is returned,
     * otherwise return null.
     */
    @Override
    public Object serial(SerializableChartData data) {
        if (!(data instanceof HourData)) {
            return null;
        }
        return serialRankInfoList((HourData) data);
    }

    private Object serialRankInfoList(HourData hourData) {
        // Process the hour range
        int hour = hourData.getHour() == ChartConstants.HOUR_24 ? MIN_START_HOUR : hourData.getHour();
        DdtChartOther tCommonItem = new DdtChartOther("ItemData");
        tCommonItem.setCommonData(hour + "");

        StringBuffer stringBuffer = new StringBuffer();
        ChartItem cItem = null;
        List<RankInfo> rankList = hourData.getRankList();
        // A null rank list gives null. An empty list gives an item with only the hour and no item
        // data.
        if (rankList == null) {
            return null;
        }
        // Merge the information of each rankInfo
        for (RankInfo rankInfo : rankList) {
            Object serial = rankInfo.serial();
            // A single rank that fails to serialize discards the whole hour. DaySerialWriter then
            // adds no sub-chart for it.
            if (serial == null) {
                return null;
            }
            if (serial instanceof ChartItem) {
                // Only the last ChartItem is kept, and it also receives the joined "data" text of
                // all ranks, each followed by a line separator. For example, ranks "a" and "b"
                // give "a" + sep + "b" + sep.
                cItem = (ChartItem) serial;
                String format = cItem.getMap().get("data");
                stringBuffer.append(format).append(System.lineSeparator());
            }
        }
        // Add to dataList
        if (cItem != null) {
            cItem.addItemData(stringBuffer.toString());
            tCommonItem.addItemDataList(cItem);
        }

        return tCommonItem;
    }
}
