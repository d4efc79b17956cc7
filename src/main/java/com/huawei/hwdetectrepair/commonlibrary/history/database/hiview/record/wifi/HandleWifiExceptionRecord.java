/*
 * Singleton that loads WiFi HiView events for a range and lets ObtainWifi fill the exception
 * counters on the caller's WifiHiViewInfo. It then remembers whether any of five hardware-failure
 * counters came out non-zero. loadExceptionRecord must run before isWifiExceptionExist, which only
 * returns the stored flag; the flag and context are shared by all users of the single instance.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.HiViewModuleType;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.huawei.hwdetectrepair.commonlibrary.history.model.WifiHiViewInfo;

import java.util.List;
import java.util.Map;

public class HandleWifiExceptionRecord {
    private static final String TAG = "HandleWifiExceptionRecord";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile HandleWifiExceptionRecord sHandleWifiRecord;
    private Context mContext;
    /**
     * Stays false until a load with a non-null hiViewInfo runs; a load that returns early or gets
     * a null hiViewInfo leaves the previous value in place.
     */
    private boolean mIsWifiExceptionExist = false;

    private HandleWifiExceptionRecord() {

    }

    /**
     * 获取HandleWifiExceptionRecord单例对象
     *
     * @return Wifi异常信息handle单例对象
     */
    public static HandleWifiExceptionRecord getInstance() {
        if (sHandleWifiRecord == null) {
            synchronized (HandleWifiExceptionRecord.class) {
                if (sHandleWifiRecord == null) {
                    sHandleWifiRecord = new HandleWifiExceptionRecord();
                }
            }
        }
        return sHandleWifiRecord;
    }

    /**
     * 获取分类异常数量
     *
     * @param context  上下文
     * @param range    查询范围
     * @param hiViewInfo HiView数据
     */
    public void loadExceptionRecord(Context context, int range, WifiHiViewInfo hiViewInfo) {
        mContext = context;
        // The HiView source is fetched with the WIFI module ordinal and the caller's range; if it
        // comes back null, nothing is filled and the flag is not touched.
        ObtainDataFromHiView mObtainDataFromHiView = ObtainDataFromHiView.getInstance(
                mContext, HiViewModuleType.WIFI.ordinal(), range);
        if (mObtainDataFromHiView == null) {
            Log.w(TAG, "obtainDataFromHiview is null");
            return;
        }
        Map<Integer, List<Event>> eventMap = mObtainDataFromHiView.getListEvents();
        if (hiViewInfo != null) {
            ObtainWifi.getWifiExceptionRecord(mContext, eventMap, hiViewInfo);
            // The flag reflects the counters found by the most recent load.
            mIsWifiExceptionExist = isCheckWifiExceptionExist(hiViewInfo);
        }
    }

    /**
     * True when at least one of the five DSM failure counters is non-zero; all five at zero means
     * no exception data.
     */
    private boolean isCheckWifiExceptionExist(WifiHiViewInfo hiViewInfo) {
        return (hiViewInfo.getWifiExceptionDsmWifiPcieLinkdownFailCount() != 0
                || hiViewInfo.getWifiExceptionDsmDownloadFwFailCount() != 0
                || hiViewInfo.getWifiExceptionDsm1103BuckFailCount() != 0
                || hiViewInfo.getWifiExceptionDsm1103HaltFailCount() != 0
                || hiViewInfo.getWifiExceptionDsmWifiFemErrorCount() != 0);
    }

    public boolean isWifiExceptionExist() {
        return mIsWifiExceptionExist;
    }
}
