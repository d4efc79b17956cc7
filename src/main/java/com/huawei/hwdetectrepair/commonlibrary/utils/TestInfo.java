/*
 * Holds one test's id, its name and its detection entries keyed by detect id. It also tracks test
 * dates per test in the ddt_test_time preferences. getEventIdList filters the entries by level,
 * and obtainLastTestTime both returns and updates the stored dates.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.DetectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 测试信息类
 *
 */
public class TestInfo {
    private static final int COLLECTION_INIT_SIZE = 32;
    private static final String PREF_DDT_TEST_TIME = "ddt_test_time";

    private static final String TEST_TIME_KEY_PREFIX = "test_time_";

    private static final String LAST_TEST_TIME_KEY_PREFIX = "last_test_time_";

    /**
     * Keyed by DetectInfo.getDetectId; adding a second entry with the same id replaces the first.
     */
    private Map<Integer, DetectInfo> mDetectInfoMap = new HashMap<>(COLLECTION_INIT_SIZE);

    private int mTestId;

    private String mName;

    public int getTestId() {
        return mTestId;
    }

    public void setTestId(int testId) {
        this.mTestId = testId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public DetectInfo getDetectInfo(Integer detectID) {
        return mDetectInfoMap.get(detectID);
    }

    public void addDetectInfo(DetectInfo detectInfo) {
        mDetectInfoMap.put(detectInfo.getDetectId(), detectInfo);
    }

    /**
     * 获取一级告警事件的id
     *
     * @return 故障项对应的ID
     */
    public List<Integer> getEventIdList() {
        // Collects ids whose level is "A", ignoring case. The order follows HashMap iteration and
        // is not guaranteed, and the list is empty when nothing matches.
        List<Integer> alarmFaultItem = new ArrayList<>(COLLECTION_INIT_SIZE);
        Set<Map.Entry<Integer, DetectInfo>> entrySet = mDetectInfoMap.entrySet();
        for (Map.Entry<Integer, DetectInfo> entry : entrySet) {
            Integer detectId = entry.getKey();
            if ("A".equalsIgnoreCase(entry.getValue().getLevel())) {
                alarmFaultItem.add(detectId);
            }
        }
        return alarmFaultItem;
    }

    /**
     * 获取对应测试项的最近一次测试的时间
     *
     * @param context context
     * @return 日期
     */
    public String obtainLastTestTime(Context context) {
        // The keys are per test: for test id 5 they are "test_time_5" and "last_test_time_5".
        String testTimeKey = TEST_TIME_KEY_PREFIX + String.valueOf(mTestId);
        String lastTestTimeKey = LAST_TEST_TIME_KEY_PREFIX + String.valueOf(mTestId);
        String lastTestTime =
            Utils.getPreferenceStringValue(context, PREF_DDT_TEST_TIME, testTimeKey);
        // If the stored date is today, the earlier date kept under the last-time key is returned
        // and nothing is written, so repeated calls on one day give the same answer. Otherwise the
        // stored date moves to the last-time key, today's date is stored, and the old stored date
        // is returned.
        if (!TextUtils.isEmpty(lastTestTime) && DateUtil.isToday(lastTestTime)) {
            lastTestTime = Utils.getPreferenceStringValue(context, PREF_DDT_TEST_TIME, lastTestTimeKey);
        } else {
            if (!TextUtils.isEmpty(lastTestTime)) {
                Utils.setPreferenceStringValue(context, PREF_DDT_TEST_TIME, lastTestTimeKey,
                    lastTestTime);
            }
            Utils.setPreferenceStringValue(context, PREF_DDT_TEST_TIME, testTimeKey,
                DateUtil.getCurrentDateString());
        }
        return lastTestTime;
    }
}
