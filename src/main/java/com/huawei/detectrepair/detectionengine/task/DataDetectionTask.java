/*
 * Checks mobile data for the gprs module. It reads the data switch, network availability, roaming
 * switch and roaming state, and records fault advice and repair descriptions for two setting
 * faults. It then runs further data checks and a packet check on the log database. A null context
 * or a platform where PlatformUtils.isDraPlatform() is true returns the fresh record without any
 * checks. Only the two setting checks change the record's status; the later calls do not touch the
 * record.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.ChrCheck;
import com.huawei.detectrepair.detectionengine.detections.function.communication.ChrPacketCheck;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 数据链接检测线程类
 */

public class DataDetectionTask extends DetectionTask {
    private static final String TAG = "DataDetectionTask";

    private static final String DETECT_MODULE = "gprs";

    /**
     * DataDetectionTask
     *
     * @param context Context
     * @param currentTestId String
     * @param detectFlag int
     */
    public DataDetectionTask(final Context context, final String currentTestId,
                             final int detectFlag) {
        super(context, currentTestId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord record = new ResultRecord(getTaskId());
        if (mContext == null || PlatformUtils.isDraPlatform()) {
            return record;
        }
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(
                mDetectFlag);

        // 蜂窝数据开关
        boolean isUserDataEnabled = DetectUtil.isUserDataEnabled(mContext);
        // 蜂窝数据正常
        boolean isNetworkAvailable = DetectUtil.isNetworkAvailable(mContext);
        // 漫游开关
        boolean isUserDataRoamingEnabled = DetectUtil.isUserDataRoamingEnabled(mContext);
        // 是否漫游状况
        boolean enabled = DetectUtil.isRoaming(mContext);

        // Roaming with mobile data on but the roaming switch off is a fault: status 3, plus an
        // advice entry and a repair entry under key REPAIR_SETTING_DATA_ROAMING_SWITCH_ON.
        if (isUserDataEnabled && enabled && !isUserDataRoamingEnabled) {
            record.setStatus(3);
            detectResultSaver.addFaultAdvice(DETECT_MODULE,
                    "804004003",
                    "504004003",
                    3);
            detectResultSaver.addFaultRepairDesc(DETECT_MODULE,
                    "804004003",
                    "REPAIR_SETTING_DATA_ROAMING_SWITCH_ON",
                    "",
                    3);
        }

        // A fault only when the network is unavailable and the data switch is off; the two checks
        // are independent, so one run can record both faults while the status stays 3.
        if (!isNetworkAvailable && !isUserDataEnabled) {
            record.setStatus(3);
            detectResultSaver.addFaultAdvice(DETECT_MODULE,
                    "804004001",
                    "504004001",
                    3);
            detectResultSaver.addFaultRepairDesc(DETECT_MODULE,
                    "804004001",
                    "REPAIR_SETTING_DATACON_SWITCH_ON",
                    "",
                    3);
        }

        // Parameters for this context, module and flag are set up before detectDataAlwaysOnItem,
        // which receives no arguments of its own.
        DetectUtil.initializationParameters(mContext, DETECT_MODULE, mDetectFlag);
        DetectUtil.detectDataAlwaysOnItem();

        // 查询日志数据库
        ChrCheck chrCheck = new ChrCheck(mDetectFlag);
        DbUtil dbUtil = chrCheck.getOpenHwRepairHelperDb();
        Log.e(TAG, "start ChrPacketCheck");
        ChrPacketCheck chrPacketCheck = new ChrPacketCheck(mDetectFlag);
        // A null database or a failed packet check is only logged and does not change the returned
        // record.
        if (dbUtil == null || !chrPacketCheck.packetCheck(mContext, dbUtil)) {
            Log.i(TAG, "Packet check Failed!");
        }
        return record;
    }
}
