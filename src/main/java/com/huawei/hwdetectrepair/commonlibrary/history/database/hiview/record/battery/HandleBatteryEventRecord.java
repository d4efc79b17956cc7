package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.battery;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.HiViewModuleType;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * obtain battery data from hiview that perform required cleanup operations,such as cleanRepeatData.
 *
 */
public class HandleBatteryEventRecord {
    // Single instance
    private static volatile HandleBatteryEventRecord sHandleBatteryEventRecord;
    /**
     * The total of data from hiview
     */
    private List<BatteryEventRecord> mBatteryEventRecordList;
    // init value of list
    private static final int INIT_LIST_SIZE = 30;

    /**
     * constructor method
     *
     * @param context    Application's context
     * @param monthRange report history data of the past n month
     */
    private HandleBatteryEventRecord(Context context, int monthRange) {
        // The list is created before any early return, so getBatteryEventRecordList never returns
        // null; it is empty when HiView yields nothing.
        mBatteryEventRecordList = new ArrayList<>(INIT_LIST_SIZE);
        ObtainDataFromHiView obtainDataFromHiView = ObtainDataFromHiView.getInstance(context,
                HiViewModuleType.BATTERY.ordinal(), monthRange);

        if (NullUtil.isNull(obtainDataFromHiView)) {
            return;
        }

        // obtain battery information from hiview
        List<BatteryEventRecord> batteryEventRecordList =
                ObtainBatteryEventRecord.getBatteryEventRecord(
                        obtainDataFromHiView.getListEvents());
        if (NullUtil.isNull(batteryEventRecordList)) {
            return;
        }

        // Filter the battery data in the same detection time
        BatteryUtil.cleanRepeatData(batteryEventRecordList);
        // Records are stored only after de-duplication, so every reader sees at most one record
        // per check time.
        mBatteryEventRecordList.addAll(batteryEventRecordList);
    }

    /**
     * The single instance of the battery which is obtained from the hiview
     *
     * @param context    Application's context
     * @param monthRange report history data of the past n month
     * @return the single instance of HandleBatteryEventRecord
     */
    public static HandleBatteryEventRecord getInstance(Context context, int monthRange) {
        // Double-checked locking on a volatile field. Only the first call's context and monthRange
        // are used; later calls with another monthRange get the data loaded by that first call.
        if (null == sHandleBatteryEventRecord) {
            synchronized (HandleBatteryEventRecord.class) {
                if (null == sHandleBatteryEventRecord) {
                    sHandleBatteryEventRecord =
                            new HandleBatteryEventRecord(context, monthRange);
                }
            }
        }
        return sHandleBatteryEventRecord;
    }

    /**
     * Get the BatteryEventRecord list from the hiview
     *
     * @return the BatteryEventRecord list
     */
    public List<BatteryEventRecord> getBatteryEventRecordList() {
        // This is the internal mutable list, shared by every caller of the singleton. Changes made
        // through it affect all later readers.
        return mBatteryEventRecordList;
    }
}
