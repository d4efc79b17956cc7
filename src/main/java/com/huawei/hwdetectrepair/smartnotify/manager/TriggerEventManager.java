/*
 * Singleton that decides whether the data for a trigger event is due for an update. The
 * constructor parses the trigger rules once from NotifyRules.xml under the app's files directory,
 * and this class never reloads them. isTimeToUpdate finds the rule by event id and passes its
 * update cycle to checkUpdateFrequency. That method compares the stored last time for the key with
 * now.
 */
package com.huawei.hwdetectrepair.smartnotify.manager;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.smartnotify.config.TriggerEventEntity;
import com.huawei.hwdetectrepair.smartnotify.config.XmlSaxParser;
import com.huawei.hwdetectrepair.smartnotify.detect.DetectNotifyCheck;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 断电制、变化制等机制的管理类
 */
public class TriggerEventManager {
    private static final String TAG = "TriggerEventManager";

    private Context mContext = null;

    /**
     * Reads last times stored under "last_update_time"; this class only reads them and never
     * writes one.
     */
    private DetectNotifyCheck mDetectNotifyCheck = null;

    private List<TriggerEventEntity> mTriggerEventList = new CopyOnWriteArrayList<>();

    private static volatile TriggerEventManager sTriggerEventManager;

    private TriggerEventManager(Context context) {
        mContext = context;
        // 解析断电制、变化制、周期制xml文件
        XmlSaxParser xmlSaxParser = new XmlSaxParser(mContext);
        String path = mContext.getFilesDir() + "/smartnotify_faulttree";
        mTriggerEventList = xmlSaxParser.parseTriggerEvent(path, "NotifyRules.xml");
        // 用于读取上次更新时间
        mDetectNotifyCheck = new DetectNotifyCheck(mContext, "last_update_time");
    }

    public static TriggerEventManager getInstance(Context context) {
        if (sTriggerEventManager == null) {
            synchronized (TriggerEventManager.class) {
                if (sTriggerEventManager == null) {
                    sTriggerEventManager = new TriggerEventManager(context);
                }
            }
        }
        return sTriggerEventManager;
    }

    /**
     * 更新时间判定
     *
     * @param eventId   id
     * @param detectKey key
     * @return true 首次更新，或者更新时间到了就更新 ； false 否则不更新
     */
    public boolean isTimeToUpdate(String eventId, String detectKey) {
        // 更新规则判定
        if (mTriggerEventList == null) {
            return false;
        }
        boolean isFrequency = false;
        for (TriggerEventEntity triggerEventEntity : mTriggerEventList) {
            if (triggerEventEntity == null) {
                continue;
            }
            String triggerEventId = triggerEventEntity.getId();
            if (triggerEventId != null && triggerEventId.equals(eventId)) {
                isFrequency = checkUpdateFrequency(detectKey, triggerEventEntity.getUpdateCycle());
            }
        }
        return isFrequency;
    }

    /**
     * A null key gives false. No stored time counts as a first update and gives true. Otherwise
     * the result is false until DateUtil.isAfterCertainHours reports that the cycle has passed
     * between the stored time and now.
     */
    private boolean checkUpdateFrequency(String detectKey, int updateCycle) {
        String lastTimeStr;
        if (detectKey == null) {
            return false;
        }
        lastTimeStr = mDetectNotifyCheck.getLastDetectTimeStr(detectKey);
        String currentTimeStr = DateUtil.getCurrentDateString();
        if (lastTimeStr == null) {
            Log.e(TAG, detectKey + ": first update");
        } else {
            if (!DateUtil.isAfterCertainHours(lastTimeStr, currentTimeStr, updateCycle)) {
                Log.i(TAG, detectKey + ": frequency limit");
                return false;
            }
            Log.i(TAG, detectKey + ": later update");
        }
        return true;
    }
}
