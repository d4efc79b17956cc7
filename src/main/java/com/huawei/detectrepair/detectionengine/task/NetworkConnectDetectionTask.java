/*
 * Runs a set of mobile data settings checks after a short sleep. Any faults found are written as
 * advice and repair descriptions to the result saver chosen by mDetectFlag. It checks the
 * automatic Wi-Fi to mobile data switch, data roaming while roaming, and whether both the network
 * and user data are off. It then lets DetectUtil run its data always-on check. The returned
 * ResultRecord gets a status only from the roaming and data-switch checks.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

public class NetworkConnectDetectionTask extends DetectionTask {
    private static final String DETECT_MODULE = "NetworkConnectDetectionTask";

    private ContentResolver mResolver;

    public NetworkConnectDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        mResolver = mContext.getContentResolver();
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        ResultRecord resItem = new ResultRecord(getTaskId());
        // With no context or on the Dra platform, an empty record is returned and nothing is
        // written to the saver.
        if (mContext == null || PlatformUtils.isDraPlatform()) {
            return resItem;
        }
        DetectResultSaver detectSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        // An absent wifi_to_pdp setting reads as WIFI_TO_PDP_AUTO, so only an explicit other value
        // adds this fault. This branch does not change the record's status.
        if (!isAutoConnMobileData(mResolver)) {
            detectSaver.addFaultAdvice(DETECT_MODULE, "804104004", "504104004", 3);
            detectSaver.addFaultRepairDesc(DETECT_MODULE, "804104004", "REPAIR_SETTING_WLAN_UNAVAILABLE_VALUE2", "", 3);
        }
        boolean isDataEnabled = DetectUtil.isUserDataEnabled(mContext);
        boolean isNetAvailable = DetectUtil.isNetworkAvailable(mContext);
        boolean isDataRoaming = DetectUtil.isUserDataRoamingEnabled(mContext);
        boolean isRoaming = DetectUtil.isRoaming(mContext);
        // All three must hold; for example, data on, roaming, and roaming switch off gives status
        // 3. If data roaming is on, no fault is added.
        if (isDataEnabled && isRoaming && !isDataRoaming) {
            resItem.setStatus(3);
            detectSaver.addFaultAdvice(DETECT_MODULE, "804004003", "504004003", 3);
            detectSaver.addFaultRepairDesc(DETECT_MODULE, "804004003", "REPAIR_SETTING_DATA_ROAMING_SWITCH_ON", "", 3);
        }
        // This can run after the roaming branch; both add advice and the status stays 3.
        if (!isNetAvailable && !isDataEnabled) {
            resItem.setStatus(3);
            detectSaver.addFaultAdvice(DETECT_MODULE, "804004001", "504004001", 3);
            detectSaver.addFaultRepairDesc(DETECT_MODULE, "804004001", "REPAIR_SETTING_DATACON_SWITCH_ON", "", 3);
        }
        // detectDataAlwaysOnItem takes no arguments, so the context, module name and flag are
        // handed to DetectUtil just before it.
        DetectUtil.initializationParameters(mContext, DETECT_MODULE, mDetectFlag);
        DetectUtil.detectDataAlwaysOnItem();
        return resItem;
    }

    /**
     * Settings.System.getInt with a default does not throw when the key is missing; it returns
     * WIFI_TO_PDP_AUTO.
     */
    private boolean isAutoConnMobileData(ContentResolver resolver) {
        return Settings.System.getInt(resolver, WIFI_TO_PDP, WIFI_TO_PDP_AUTO) == WIFI_TO_PDP_AUTO;
    }

    private static final String WIFI_TO_PDP = "wifi_to_pdp";
    private static final int WIFI_TO_PDP_AUTO = 1;
}
