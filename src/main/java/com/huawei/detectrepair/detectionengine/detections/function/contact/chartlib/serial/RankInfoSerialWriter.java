package com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.serial;

import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.RankInfo;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SerializableChartData;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther.ChartItem;

import java.util.Locale;

/**
 * Description: Ranking information sequence writing implementation class, suitable for
 * converting RankInfo into information objects required for the rankingList canvas drawing.
 */
public class RankInfoSerialWriter implements SerialWriterInterface {

    /**
     * A name containing this marker has every occurrence replaced by the count. Any other name is
     * used as a format pattern with the count as its argument, so "%s calls" with count 3 gives "3
     * calls". The name must not be null.
     */
    private static final String CONTACT_DELETE_COUNT = "-1";

    /**
     * Sequence ranking information data.
     *
     * @param data ranking information dto.
     * @return If the sequence is successful, {@link ChartItem},
     * otherwise return null.
     */
    @Override
    public Object serial(SerializableChartData data) {
        if (!(data instanceof RankInfo)) {
            return null;
        }
        RankInfo rankInfo = (RankInfo) data;
        ChartItem cItem = new ChartItem();
        cItem.setData("title", rankInfo.getTitle());
        String name = rankInfo.getName();
        String format = name.contains(CONTACT_DELETE_COUNT) ? name.replace(CONTACT_DELETE_COUNT, rankInfo.getCount()
                + "") : String.format(Locale.ROOT, name, rankInfo.getCount());
        cItem.addItemData(format);
        return cItem; // The returned format builds the data information for the
        // rankingList canvas drawing.
    }

}
