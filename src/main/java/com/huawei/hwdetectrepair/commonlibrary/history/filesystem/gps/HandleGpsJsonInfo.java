/*
 * A singleton reads the whole statistics file as UTF-8 and parses it as one JSON object. It copies
 * the totals and chart points into the given GpsJsonInfo and calls setSupport(true) only after
 * every step has succeeded.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.filesystem.gps;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.model.GpsJsonInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Fills GpsJsonInfo from the GPS statistics file the location service keeps
 * (/data/misc/gps/gps_statistic.txt, JSON: useTotalTimes, useTotalDays, maxCn0 and a chart array
 * of {date, maxCn0}). Without the file the info is marked as not supported.
 */
public class HandleGpsJsonInfo {
    private static final String TAG = "HandleGpsJsonInfo";
    private static final String STATISTIC_FILE = "/data/misc/gps/gps_statistic.txt";
    private static final String USE_TOTAL_TIMES = "useTotalTimes";
    private static final String USE_TOTAL_DAYS = "useTotalDays";
    private static final String MAX_CN0 = "maxCn0";
    private static final String CHART = "chart";
    private static final String DATE = "date";
    private static final HandleGpsJsonInfo INSTANCE = new HandleGpsJsonInfo();

    private HandleGpsJsonInfo() {
    }

    public static HandleGpsJsonInfo getInstance() {
        return INSTANCE;
    }

    /**
     * A null info returns at once and nothing is done. A readable file that lacks keys still
     * succeeds, because optInt gives 0 for an absent total.
     */
    public void setGpsJsonInfo(GpsJsonInfo info) {
        File file = new File(STATISTIC_FILE);
        if (info == null || !file.canRead()) {
            if (info != null) {
                info.setSupport(false);
            }
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            info.setUseTotalTimes(json.optInt(USE_TOTAL_TIMES));
            info.setUseTotalDays(json.optInt(USE_TOTAL_DAYS));
            info.setMaxCn0(json.optInt(MAX_CN0));
            JSONArray chart = json.optJSONArray(CHART);
            // A missing chart, or one that is not an array, is skipped by the null check in the
            // loop condition. Points are added to the existing list rather than replacing it, so
            // calling this twice on one info repeats the points.
            for (int i = 0; chart != null && i < chart.length(); i++) {
                // getJSONObject throws JSONException for an element that is not an object, and the
                // catch then marks the info unsupported. Totals and earlier points that were
                // already set stay in place.
                JSONObject point = chart.getJSONObject(i);
                GpsJsonInfo.GpsChartInfo chartInfo = new GpsJsonInfo.GpsChartInfo();
                chartInfo.setDate(point.optString(DATE));
                chartInfo.setMaxCn0(point.optInt(MAX_CN0));
                info.getChartInfoList().add(chartInfo);
            }
            info.setSupport(true);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "read gps statistics failed");
            info.setSupport(false);
        }
    }
}
