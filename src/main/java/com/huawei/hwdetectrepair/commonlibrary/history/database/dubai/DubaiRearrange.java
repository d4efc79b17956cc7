/*
 * Turns a week of hourly app energy rows and WiFi AP rows into per-day summaries, all computed
 * once in the constructor. WiFi rows are summed into a (duration, energy) pair per day key. App
 * rows are summed per package name into three day-keyed maps (night, screen-on, screen-off). Each
 * map is then trimmed to its ten highest-energy names per day, and those names are turned into
 * lists of app type ids that the getters expose.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai;

import android.content.Context;
import android.util.Pair;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedWifiAp;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyApplicationsAccounting;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rearranges the weekly Dubai database data into per-day charts.
 *
 */
public class DubaiRearrange {
    private static final String TAG = "DubaiRearrange";
    private static final String STRING_SPLIT = "|";
    private static final String STRING_SLASH = "/";
    private static final String STRING_AT = "@";
    private static final String STRING_DOT = ".";
    /**
     * Cap on names kept per day by sortWeekApp, and the initial capacity of each per-day type
     * list.
     */
    private static final int TOP_APP_MAX_NUM = 10;
    private static final int INITIAL_VALUE = -1;

    /**
     * Day key to a pair of (summed screen-on plus screen-off duration, summed screen-on plus
     * screen-off energy) for WiFi AP rows.
     */
    private Map<String, Pair<Long, Long>> mWeekDetailedWifiAp;
    private Map<String, List<Integer>> mWeekNightTopAppType;
    private Map<String, List<Integer>> mWeekScreenOffTopAppType;
    private Map<String, List<Integer>> mWeekScreenOnTopAppType;
    /**
     * Day key to package name to summed energy. After construction each inner map holds at most
     * ten entries.
     */
    private Map<String, Map<String, Integer>> mWeekNightAppInfo;
    private Map<String, Map<String, Integer>> mWeekScreenOnAppInfo;
    private Map<String, Map<String, Integer>> mWeekScreenOffAppInfo;
    /**
     * Package name to app type id. It is read once here and used by getAppType.
     */
    private Map<String, Integer> mRawAppTypeMap;

    private DubaiRearrange(Context context) {
        mWeekDetailedWifiAp = new HashMap<>(DubaiUtil.DEFAULT_SIZE);
        mWeekNightTopAppType = new HashMap<>(DubaiUtil.DEFAULT_SIZE);
        mWeekScreenOffTopAppType = new HashMap<>(DubaiUtil.DEFAULT_SIZE);
        mWeekScreenOnTopAppType = new HashMap<>(DubaiUtil.DEFAULT_SIZE);
        mWeekNightAppInfo = new HashMap<>(DubaiUtil.DEFAULT_SIZE);
        mWeekScreenOnAppInfo = new HashMap<>(DubaiUtil.DEFAULT_SIZE);
        mWeekScreenOffAppInfo = new HashMap<>(DubaiUtil.DEFAULT_SIZE);

        // The type map and the weekly rows come from the same ObtainChartDataFromDubai. The type
        // map must be loaded before makeWeeklyChartForApp runs, because its last step looks names
        // up in it.
        ObtainChartDataFromDubai obtain = ObtainChartDataFromDubai.getInstance(context);
        mRawAppTypeMap = obtain.getRawAppTypeMap();

        makeWeeklyChartForWifiAp(obtain.getDetailedWifiApInWeek());
        makeWeeklyChartForApp(obtain.getHourApplicationsAccountingInWeek());
    }

    /**
     * getInstance
     *
     * @param context app context
     * @return DubaiRearrange refer class
     */
    public static DubaiRearrange getInstance(Context context) {
        // Builds a fresh instance on every call, so each call re-reads and recomputes all weekly
        // data.
        return new DubaiRearrange(context);
    }

    /**
     * Simple one-argument function.
     *
     */
    @FunctionalInterface
    private interface Function<T, R> {
        /**
         * In handleSingleAppAccItem the filter is handed the day key and the getter is handed the
         * whole row.
         */
        R get(T t);
    }

    private void makeWeeklyChartForWifiAp(List<DetailedWifiAp> lists) {
        // Null entries are skipped inside handleSingleWifiApItem.
        for (DetailedWifiAp detailedWifiAp : lists) {
            handleSingleWifiApItem(detailedWifiAp);
        }
    }

    private void makeWeeklyChartForApp(List<HourlyApplicationsAccounting> lists) {
        if (NullUtil.isNull(lists)) {
            return;
        }
        for (HourlyApplicationsAccounting item : lists) {
            // Each row gets one day key. Rows from different hours of the same day share that key,
            // so their values are summed.
            String day = DubaiHiViewUtils.dateForIndexByDay(item.getFormattedTimestamp());
            // The night filter tests the hour of this row's own timestamp, not the day key it is
            // handed, so only rows at hours up to 6 count. Night energy is screen-on plus
            // screen-off energy.
            handleSingleAppAccItem(mWeekNightAppInfo, day, item,
                    data -> DubaiUtil.isDuringNight(item.getFormattedTimestamp()),
                    data -> data.getScreenOnEnergy() + data.getScreenOffEnergy());
            handleSingleAppAccItem(mWeekScreenOnAppInfo, day, item, null,
                    data -> data.getScreenOnEnergy());
            handleSingleAppAccItem(mWeekScreenOffAppInfo, day, item, null,
                    data -> data.getScreenOffEnergy());
        }
        // Trimming must come before mapPkgNameToType, so that only the top ten names per day are
        // turned into type ids.
        sortWeekApp(mWeekNightAppInfo);
        sortWeekApp(mWeekScreenOffAppInfo);
        sortWeekApp(mWeekScreenOnAppInfo);
        mapPkgNameToType(mWeekNightAppInfo, mWeekNightTopAppType);
        mapPkgNameToType(mWeekScreenOffAppInfo, mWeekScreenOffTopAppType);
        mapPkgNameToType(mWeekScreenOnAppInfo, mWeekScreenOnTopAppType);
    }

    private void handleSingleAppAccItem(Map<String, Map<String, Integer>> info, String day,
            HourlyApplicationsAccounting item,
            Function<String, Boolean> filter, Function<HourlyApplicationsAccounting, Integer> getter) {
        // A null filter accepts every row.
        if (filter != null && !filter.get(day)) {
            return;
        }
        Map<String, Integer> tmp;
        if (info.containsKey(day)) {
            tmp = info.get(day);
        } else {
            tmp = new HashMap<>(DubaiUtil.DEFAULT_SIZE);
        }
        int energy = getter.get(item);
        String key = item.getName();
        // Example: rows of 30 and 20 for the same name and day leave 50 under that name.
        energy += tmp.containsKey(key) ? tmp.get(key) : 0;
        tmp.put(key, energy);
        // The put is needed when the inner map was just created. For a day already present it
        // stores the same map again.
        info.put(day, tmp);
    }

    private void sortWeekApp(Map<String, Map<String, Integer>> weekAppInfo) {
        for (Map.Entry<String, Map<String, Integer>> entry : weekAppInfo.entrySet()) {
            Map<String, Integer> appInfo = entry.getValue();
            List<Map.Entry<String, Integer>> list = new ArrayList<>(appInfo.entrySet());
            // Sorted by energy, highest first. Equal energies have no defined order, so which one
            // is kept at the cut-off is arbitrary.
            Collections.sort(list, (o1, o2) -> o2.getValue().compareTo(o1.getValue()));
            // The kept entries go into a HashMap, so the rank order is lost. Only membership in
            // the top ten carries forward.
            Map<String, Integer> tmp = new HashMap<>(TOP_APP_MAX_NUM);
            for (int i = 0; i < list.size() && i < TOP_APP_MAX_NUM; i++) {
                tmp.put(list.get(i).getKey(), list.get(i).getValue());
            }
            // Replacing the value of a key that is already present is not a structural change, so
            // iterating entrySet goes on without ConcurrentModificationException.
            weekAppInfo.put(entry.getKey(), tmp);
        }
    }

    private void handleSingleWifiApItem(DetailedWifiAp item) {
        if (item == null) {
            return;
        }
        String days = DubaiHiViewUtils.dateForIndexByDay(item.getTime());
        long duration = 0;
        long energy = 0;
        if (mWeekDetailedWifiAp.containsKey(days)) {
            duration = mWeekDetailedWifiAp.get(days).first;
            energy = mWeekDetailedWifiAp.get(days).second;
        }
        // Example: an existing pair (100, 40) plus a row with durations 5 and 10 and energies 3
        // and 2 becomes (115, 45).
        duration += item.getScreenOnDuration() + item.getScreenOffDuration();
        energy += item.getScreenOffEnergy() + item.getScreenOnEnergy();
        mWeekDetailedWifiAp.put(days, new Pair<>(duration, energy));
    }

    private void mapPkgNameToType(Map<String, Map<String, Integer>> tmp, Map<String, List<Integer>> weekInfo) {
        // Cleared first, so a repeated call leaves no days from earlier data.
        weekInfo.clear();
        for (Map.Entry<String, Map<String, Integer>> entry : tmp.entrySet()) {
            List<Integer> pkgList = new ArrayList<>(TOP_APP_MAX_NUM);
            for (Map.Entry<String, Integer> info : entry.getValue().entrySet()) {
                if (isNotValidPackage(info.getKey())) {
                    Log.i(TAG, info.getKey() + " is not valid package name.");
                    continue;
                }
                int appType = getAppType(info.getKey());
                Log.i(TAG, "add package: " + info.getKey() + " type id:" + appType);
                // Types follow HashMap iteration order, not energy rank. Unknown names add -1. A
                // day whose names are all rejected still gets an empty list.
                pkgList.add(appType);
            }
            weekInfo.put(entry.getKey(), pkgList);
        }
    }

    private boolean isNotValidPackage(String pkg) {
        // Rejects null, empty, names containing a slash, an at sign or a vertical bar, and names
        // without a dot. For example, "system" is rejected and "com.example.app" is kept.
        return pkg == null || pkg.isEmpty() || pkg.contains(STRING_SLASH)
                || pkg.contains(STRING_AT) || pkg.contains(STRING_SPLIT) || !pkg.contains(STRING_DOT);
    }

    private int getAppType(String pkgName) {
        if (mRawAppTypeMap.containsKey(pkgName)) {
            return mRawAppTypeMap.get(pkgName);
        } else {
            Log.i(TAG, pkgName + " found no corresponding type");
            return INITIAL_VALUE;
        }
    }

    /**
     * get WeekDetailedWifiAp
     *
     * @return Map
     */
    public Map<String, Pair<Long, Long>> getWeekDetailedWifiAp() {
        // Returns the internal map itself, not a copy, so a caller's changes are seen by this
        // instance. The other getters below behave the same way.
        return mWeekDetailedWifiAp;
    }

    /**
     * getWeekNightTopAppType
     *
     * @return Map
     */
    public Map<String, List<Integer>> getWeekNightTopAppType() {
        return mWeekNightTopAppType;
    }

    /**
     * getWeekScreenOffTopAppType
     *
     * @return Map
     */
    public Map<String, List<Integer>> getWeekScreenOffTopAppType() {
        return mWeekScreenOffTopAppType;
    }

    /**
     * getWeekScreenOnTopAppType
     *
     * @return Map
     */
    public Map<String, List<Integer>> getWeekScreenOnTopAppType() {
        return mWeekScreenOnTopAppType;
    }
}
