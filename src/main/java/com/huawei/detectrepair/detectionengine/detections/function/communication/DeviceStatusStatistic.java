package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.XmlNodeUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * Class which will keep record the status of device.
 *
 */
public class DeviceStatusStatistic {
    private static final String TAG = "DeviceStatusStatistic";

    private int mDetectFlag;
    private Context mCtx;
    private StatusItem mStatusItem;

    /**
     * DeviceStatusStatistic constructor.
     *
     * @param flag Integer
     * @param ctx  Context
     * @param ftp  Fault tree instance
     */
    public DeviceStatusStatistic(int flag, Context ctx, FaultTreeInstance ftp) {
        mDetectFlag = flag;
        mCtx = ctx;
        mStatusItem = new StatusItem(mCtx, ftp);
    }

    /**
     * Table device status.
     */
    public void tableStatus() {
        // Nothing is built or saved unless the detect flag supports remote charts.
        if (!DetectUtil.isSupportRemoteChart(mDetectFlag)) {
            Log.i(TAG, "tableStatus exit!");
            return;
        }

        XmlNodeUtil stemNodeUtil = new XmlNodeUtil("tableData", mCtx);
        stemNodeUtil.addTableTitle();
        // The simless table is added before the SIM-related one. Each step replaces the records on
        // the shared util before adding its table, so the order sets the table order in the chart.
        tableSimlessStatus(stemNodeUtil);
        tableSimRelateStatus(stemNodeUtil);
        // add extra item in object
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraChart("communication",
                stemNodeUtil);
    }


    private void tableSimlessStatus(XmlNodeUtil xmlNodeUtil) {
        // when a table,need to re-setrecords.
        xmlNodeUtil.setRecords(mStatusItem.getSimlessStatus());
        // This table is built from the simless records set just above.
        xmlNodeUtil.addSimlessTable();
    }

    private void tableSimRelateStatus(XmlNodeUtil xmlNodeUtil) {
        // when a table,need to re-setrecords.
        xmlNodeUtil.setRecords(mStatusItem.getSimRelateStatus());
        // This table is built from the SIM-related records set just above.
        xmlNodeUtil.addSimRelateTable();
    }
}
