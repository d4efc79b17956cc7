package com.huawei.hwdetectrepair.commonlibrary.history.database.jank;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.history.model.JankInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills JankInfo from the jank database (ObtainJank): whether it can be read, the app starts
 * (records of case START_APP, sections 6 to 8 being slow), the apps with the most jank events,
 * and the share of jank events that ran with limited CPU frequency, high system temperature or
 * performance-reducing settings. The start threshold comes from HandleJankThreshold.
 */
public class HandleJankInfo {
    private static final int TOP_APP_COUNT = 3;
    private static final HandleJankInfo INSTANCE = new HandleJankInfo();

    private HandleJankInfo() {
    }

    public static HandleJankInfo getInstance() {
        return INSTANCE;
    }

    public void setJankInfo(Context context, int tabId, JankInfo jankInfo) {
        ObtainJank obtainJank = ObtainJank.getInstance();
        jankInfo.setJankDbAccessible(obtainJank.isJankDbAccessible());
        jankInfo.setThresholdStartAppRatio(HandleJankThreshold.getInstance(context).getThresholdStartAppRatio());
        int startCount = 0;
        int abnormalCount = 0;
        for (JankDbRecord record : obtainJank.getJankDbRecordList()) {
            if (JankUtil.EVENT_TYPE_START_APP.equals(record.getCaseName())) {
                startCount += record.getSectionTotalCount();
                abnormalCount += record.getSectionAbnormalCount();
            }
        }
        jankInfo.setStartAppCount(startCount);
        jankInfo.setStartAppAbnormalCount(abnormalCount);
        List<JankEventRecord> events = obtainJank.getJankEventRecordList();
        // With no jank events the ratios and top apps are left as they were, which also avoids
        // dividing by zero.
        if (events.isEmpty()) {
            return;
        }
        int limitFrequency = 0;
        int systemHot = 0;
        int perfBugSettings = 0;
        Map<String, Integer> appCounts = new HashMap<>();
        for (JankEventRecord event : events) {
            limitFrequency += event.getLimitFrequency() > 0 ? 1 : 0;
            systemHot += event.getSystemTempH() > 0 ? 1 : 0;
            perfBugSettings += event.getPerfBugSettings() > 0 ? 1 : 0;
            // An event with a count of zero or less still counts once for its app.
            appCounts.merge(event.getPkgName(), Math.max(event.getCount(), 1), Integer::sum);
        }
        // A double total makes the ratios real divisions: 2 of 8 events gives 0.25, not 0.
        double total = events.size();
        jankInfo.setLimitFreqAllRatio(limitFrequency / total);
        jankInfo.setSystemHallRatio(systemHot / total);
        jankInfo.setPerfBugSettingsRatio(perfBugSettings / total);
        // Highest count first; ties come in HashMap order. Names are appended to the existing
        // list, not replacing it.
        appCounts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .limit(TOP_APP_COUNT).forEach(entry -> jankInfo.getTop3AppList().add(entry.getKey()));
    }
}
