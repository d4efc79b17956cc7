/*
 * Builds Bluetooth exception statistics once, from event records fetched for a given number of
 * days. The constructor pulls events through ObtainDataFromHiView and turns them via ObtainBt into
 * per-date lists of BtExceptionRecord. It then makes two passes over that map. One pass groups
 * records by device name into per-date BtSubChartInfo counters of user, device, timeout and other
 * errors. The other pass counts stack disconnects and Bluetooth-open timeouts across all dates. If
 * a fetch step yields nothing, construction returns early, the info map stays empty and both
 * counters stay 0, so all results are fixed once construction ends.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.bt;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.HiViewUtil;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.huawei.hwdetectrepair.commonlibrary.history.model.BtHiViewInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 处理BT Hiview中的异常信息
 */

public class HandleBtExceptionRecord {
    private static final String TAG = "HandleBtExceptionRecord";
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Double-checked singleton; volatile keeps another thread from seeing a partly constructed
     * instance.
     */
    private static volatile HandleBtExceptionRecord sHandleBtExceptionRecord = null;
    /**
     * Maps a date string to its records. It is replaced by the ObtainBt result, and the empty
     * initial map is what remains if construction stops before that.
     */
    private Map<String, List<BtExceptionRecord>> mBtExceptionRecordMap = new HashMap<>(INIT_LIST_SIZE);
    private Context mContext;
    /**
     * Maps a date string to per-device counters. It is filled by saveBtExceptionInfo and handed
     * out directly by getBtExceptionInfoMap.
     */
    private Map<String, List<BtHiViewInfo.BtSubChartInfo>> mBtExceptionInfoMap = new HashMap<>(INIT_LIST_SIZE);

    private int mDisConnCount = 0;

    private int mBtOpenFailed = 0;

    /**
     * 构造函数
     *
     * @param context 上下文信息
     * @param countDays 统计天数
     */
    public HandleBtExceptionRecord(Context context,int countDays) {
        mContext = context;
        ObtainDataFromHiView obtainBtDataFromHiView = ObtainDataFromHiView.getInstance(context
                , HiViewUtil.BT_INDEX, countDays);
        if (obtainBtDataFromHiView == null) {
            return;
        }
        Map<Integer, List<Event>> mEventInfoMap = obtainBtDataFromHiView.getListEvents();
        if (NullUtil.isNull(mEventInfoMap)) {
            return;
        }
        mBtExceptionRecordMap = ObtainBt.getBtExceptionRecord(mContext, mEventInfoMap);
        if (NullUtil.isNull(mBtExceptionRecordMap)) {
            return;
        }
        saveBtExceptionInfo();
        saveBtDisconnectInfo();
    }

    /**
     * 获取单例
     *
     * @param context 上下文信息
     * @param countDays 统计天数
     */
    public static HandleBtExceptionRecord getInstance(Context context, int countDays) {
        // Only the first call constructs. Later calls return that instance whatever context or
        // countDays they pass, so the first caller fixes the day range.
        if (sHandleBtExceptionRecord == null) {
            synchronized (HandleBtExceptionRecord.class) {
                if (sHandleBtExceptionRecord == null) {
                    sHandleBtExceptionRecord = new HandleBtExceptionRecord(context, countDays);
                }
            }
        }
        return sHandleBtExceptionRecord;
    }

    private void saveBtDisconnectInfo() {
        if (NullUtil.isNull(mBtExceptionRecordMap)) {
            return;
        }
        for (String dateStr : mBtExceptionRecordMap.keySet()) {
            List<BtExceptionRecord> records = mBtExceptionRecordMap.get(dateStr);
            if (NullUtil.isNull(records)) {
                Log.e(TAG, "BT exceptionRecord data NULL.");
                continue;
            }
            readExceptionCountFromRecords(records);
        }
    }

    /**
     * Adds this date's matches to running totals, so calling it once per date gives sums over the
     * whole range. Error 5 with sub-code 2 counts as a device disconnect. Error 1 with sub-code 25
     * or 26 counts as a failed Bluetooth open. Example: records 5/2, 1/26 and 1/4 add 1 to each
     * counter, and 1/4 adds to neither.
     */
    private void readExceptionCountFromRecords(List<BtExceptionRecord> records) {
        for (BtExceptionRecord record: records) {
            if (NullUtil.isNull(record)) {
                continue;
            }
            if (record.getBtErrCode() == BtUtils.STACK_ERROR_CODE &&
                record.getBtSubErrCode() == BtUtils.STACK_ERROR_TYPE_DEV_DISCONNECT) {
                mDisConnCount = mDisConnCount + 1;
            }

            if ((record.getBtErrCode() == BtUtils.BT_SERVICE_ERROR_CODE &&
                record.getBtSubErrCode() == BtUtils.BT_BREDR_START_TIMEOUT) ||
                (record.getBtErrCode() == BtUtils.BT_SERVICE_ERROR_CODE &&
                record.getBtSubErrCode() == BtUtils.BT_ENABLE_TIMEOUT)) {
                mBtOpenFailed = mBtOpenFailed + 1;
            }
        }
    }

    /**
     * 获取设备断连次数
     *
     * @return 断连次数
     */
    public int getDisConnCount() {
        return mDisConnCount;
    }


    /**
     * 获取BT打开失败次数
     *
     * @return 打开失败次数
     */
    public int getBtOpenFailed() {
        return mBtOpenFailed;
    }

    private void saveBtExceptionInfo() {
        if (NullUtil.isNull(mBtExceptionRecordMap)) {
            return;
        }
        for (String dateStr : mBtExceptionRecordMap.keySet()) {
            List<BtExceptionRecord> records = mBtExceptionRecordMap.get(dateStr);
            if (NullUtil.isNull(records)) {
                Log.e(TAG, "BT exceptionRecord data NULL.");
                continue;
            }
            List<BtHiViewInfo.BtSubChartInfo> infoList = new ArrayList<>(INIT_LIST_SIZE);
            // Reuses a list already stored for this date, so counters accumulate instead of being
            // replaced. In the single constructor pass the keySet dates are unique, so a fresh
            // list is used.
            if (mBtExceptionInfoMap.containsKey(dateStr)) {
                infoList = mBtExceptionInfoMap.get(dateStr);
            }
            for (BtExceptionRecord record: records) {
                if (NullUtil.isNull(record)) {
                    continue;
                }
                String deviceName = record.getBtDevName();
                // A record without a device name cannot be grouped, so it is left out of the
                // per-device chart. It is still counted by readExceptionCountFromRecords.
                if (NullUtil.isNull(deviceName)) {
                    Log.i(TAG, "BT exception deviceName Null");
                    continue;
                }

                // Merges records with the same device name into one counter object. Example:
                // records A 1/2, A 2/201 and B 5/2 give A one user and one timeout error, and B
                // one other error.
                Optional<BtHiViewInfo.BtSubChartInfo> deviceNameInfoOptional =
                    getDeviceNameInfo(deviceName, infoList);
                BtHiViewInfo.BtSubChartInfo btSubChartInfo = deviceNameInfoOptional.orElse(null);
                if (!NullUtil.isNull(btSubChartInfo)) {
                    saveErrCode(btSubChartInfo, record.getBtErrCode(), record.getBtSubErrCode());
                } else {
                    btSubChartInfo = new BtHiViewInfo.BtSubChartInfo();
                    btSubChartInfo.setDeviceName(deviceName);
                    saveErrCode(btSubChartInfo, record.getBtErrCode(), record.getBtSubErrCode());
                    infoList.add(btSubChartInfo);
                }
            }
            if (!NullUtil.isNull(infoList)) {
                mBtExceptionInfoMap.put(dateStr, infoList);
            }
        }
    }

    /**
     * Linear search that returns the first non-null entry whose name equals deviceName. The caller
     * has already rejected a missing name, so equals is called on a real string.
     */
    private Optional<BtHiViewInfo.BtSubChartInfo> getDeviceNameInfo(String deviceName,
        List<BtHiViewInfo.BtSubChartInfo> infoList) {
        if (NullUtil.isNull(infoList)) {
            return Optional.empty();
        }
        for (BtHiViewInfo.BtSubChartInfo btSubChartInfo: infoList) {
            if (NullUtil.isNull(btSubChartInfo)) {
                continue;
            }
            if (deviceName.equals(btSubChartInfo.getDeviceName())) {
                return Optional.ofNullable(btSubChartInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * Raises exactly one counter per record, testing user, then device, then timeout, and
     * otherwise other; negative codes raise none. Example: 1/6 counts as user, 1/4 as device,
     * 3/201 as timeout, and 1/25 falls to other.
     */
    private void saveErrCode(BtHiViewInfo.BtSubChartInfo btSubChartInfo, int errCode, int subErrCode) {
        if (NullUtil.isNull(btSubChartInfo) || errCode < 0 || subErrCode < 0) {
            return;
        }
        if (isErrorBelongsToUserErr(errCode, subErrCode)) {
            btSubChartInfo.setUserErrNum(btSubChartInfo.getUserErrNum() + 1);
        } else if (isErrorBelongsToDeviceErr(errCode, subErrCode)) {
            btSubChartInfo.setDeviceErrNum(btSubChartInfo.getDeviceErrNum() + 1);
        }  else if (isErrorBelongsToTimeOutErr(errCode, subErrCode)) {
            btSubChartInfo.setTimeOutErrNum(btSubChartInfo.getTimeOutErrNum() + 1);
        } else {
            btSubChartInfo.setOtherErrNum(btSubChartInfo.getOtherErrNum() + 1);
        }
    }

    /**
     * Returns the internal map itself, so callers share its lists with this instance.
     */
    public Map<String, List<BtHiViewInfo.BtSubChartInfo>> getBtExceptionInfoMap() {
        return mBtExceptionInfoMap;
    }

    private boolean isErrorBelongsToDeviceErr(int errCode, int subErrCode) {
        return errCode == BtUtils.BT_SERVICE_ERROR_CODE
            && subErrCode == BtUtils.UNBOND_REASON_REMOTE_DEVICE_DOWN_SUB_ERROR_CODE;
    }

    private boolean isErrorBelongsToTimeOutErr(int errCode, int subErrCode) {
        return (errCode == BtUtils.A2DP_ERROR_CODE || errCode == BtUtils.HFP_ERROR_CODE)
            && subErrCode == BtUtils.CONNECT_TIMEOUT_SUB_ERROR_CODE;
    }

    private boolean isErrorBelongsToUserErr(int errCode, int subErrCode) {
        return errCode == BtUtils.BT_SERVICE_ERROR_CODE &&
            (subErrCode == BtUtils.UNBOND_REASON_AUTH_REJECTED_SUB_ERROR_CODE
                || subErrCode == BtUtils.UNBOND_REASON_AUTH_TIMEOUT_SUB_ERROR_CODE);
    }
}
