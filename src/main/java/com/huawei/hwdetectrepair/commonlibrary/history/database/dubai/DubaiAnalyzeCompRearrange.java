/*
 * Turns one week of usage records into text describing a single target day for the display, Wi-Fi,
 * modem, audio and camera. Each public method fetches its week list from ObtainChartDataFromDubai
 * and returns an empty string when NullUtil.isNull rejects that list. Otherwise it drops records
 * with a nonzero charge, keeps those that DateUtil.isDurationRange places in targetDay (and that
 * match the app name or camera id where one is given), and then either sums a duration or byte
 * count for DateUtil.getDurationDes or MathUtils.getDataMbDes, or builds a level-to-duration
 * SparseIntArray for MathUtils.getAverageDes. screenType picks the screen-on (true) or screen-off
 * (false) figures.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai;

import android.content.Context;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsCamera;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsDisplay;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsModemData;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsWifiData;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedWifiAp;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBackwardScreenBrigthness;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawForwardAudioVolume;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.MathUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

public class DubaiAnalyzeCompRearrange {
    private static final String TAG = "DubaiAnalyzeCompRearrange";
    private static final String STRING_EMPTY = "";
    private static final int VOLUME_SCREEN_OFF = 0;
    private static final int VOLUME_SCREEN_ON = 1;
    private static final int DEFAULT_VALUE = 0;
    private static final long DEFAULT_LONG_VALUE = 0;
    private static final int DEFAULT_SIZE = 10;

    /**
     * The only state; it is fetched once per instance and every analysis method reads from it.
     */
    private final ObtainChartDataFromDubai mDataFromDubai;

    private DubaiAnalyzeCompRearrange(Context context) {
        mDataFromDubai = ObtainChartDataFromDubai.getInstance(context);
    }

    /**
     * A new analyzer is built on every call; nothing is cached here.
     */
    public static DubaiAnalyzeCompRearrange getInstance(Context context) {
        return new DubaiAnalyzeCompRearrange(context);
    }

    /**
     * With screenType true the result comes from screen brightness records and appName is ignored;
     * with false it is that app's display duration, so appName must then be non-null.
     */
    public String analysisDisplayDes(@NonNull String targetDay, String appName, boolean screenType) {
        if (screenType) {
            return analyzeDisplayScrOnDes(targetDay);
        } else {
            return analyzeDisplayScrOffDes(targetDay, appName);
        }
    }

    /**
     * The duration text and the data text are joined with no separator, and either part is an
     * empty string when its list fails the null check; appName affects only the data part.
     */
    public String analysisWifiDes(@NonNull String targetDay, String appName, boolean screenType) {
        String wifiDuration = analysisWifiDurationDes(targetDay, screenType);
        String wifiData = analysisWifiDataDes(targetDay, appName, screenType);

        return wifiDuration + wifiData;
    }

    /**
     * Sums Wi-Fi access point durations for the day across all records, with no filter on app
     * name.
     */
    private String analysisWifiDurationDes(@NonNull String targetDay, boolean screenType) {
        List<DetailedWifiAp> weekWifiAps = mDataFromDubai.getDetailedWifiApInWeek();
        if (NullUtil.isNull(weekWifiAps)) {
            return "";
        }

        long wifiDuration = 0;
        for (DetailedWifiAp wifiAp : weekWifiAps) {
            if (NullUtil.isNull(wifiAp)) {
                continue;
            }
            if (wifiAp.getCharge() != 0) {
                continue;
            }
            long duration;
            if (screenType) {
                duration = wifiAp.getScreenOnDuration();
            } else {
                duration = wifiAp.getScreenOffDuration();
            }
            String startTime = wifiAp.getFormattedStartTime();
            String endTime = wifiAp.getFormattedEndTime();
            // Two records in range with durations 600 and 300 give a total of 900, which is passed
            // to getDurationDes.
            if (DateUtil.isDurationRange(targetDay, startTime, endTime)) {
                wifiDuration = wifiDuration + duration;
            }
        }

        return DateUtil.getDurationDes(wifiDuration);
    }

    private String analysisWifiDataDes(@NonNull String targetDay, String appName, boolean screenType) {
        List<DetailedApplicationsWifiData> detailAppWifiData = mDataFromDubai.getAppsWifiDataWeekList();
        if (NullUtil.isNull(detailAppWifiData)) {
            return "";
        }

        long wifiData = 0;
        for (DetailedApplicationsWifiData wifi : detailAppWifiData) {
            if (NullUtil.isNull(wifi)) {
                continue;
            }
            if (wifi.getCharge() != 0) {
                continue;
            }

            String startTime = wifi.getFormattedStartTime();
            String endTime = wifi.getFormattedEndTime();
            // Byte counts are ints, and each Tx+Rx pair is added as int before being widened into
            // the long total, so a single pair above Integer.MAX_VALUE wraps.
            int screenOnTxBytes = wifi.getScreenOnTxBytes();
            int screenOnRxBytes = wifi.getScreenOnRxBytes();
            int screenOffTxBytes = wifi.getScreenOffTxBytes();
            int screenOffRxBytes = wifi.getScreenOffRxBytes();
            String name = wifi.getName();
            // The date test runs first, so a null appName throws NullPointerException only once
            // some record falls inside the target day.
            if (DateUtil.isDurationRange(targetDay, startTime, endTime) && appName.equals(name)) {
                if (screenType) {
                    // A record with 1000 bytes sent and 3000 received adds 4000 to the total for
                    // that app.
                    wifiData += screenOnTxBytes + screenOnRxBytes;
                } else {
                    wifiData += screenOffTxBytes + screenOffRxBytes;
                }
            }
        }

        return MathUtils.getDataMbDes(wifiData);
    }

    /**
     * Same filtering and Tx+Rx summing as analysisWifiDataDes, applied to the mobile data records
     * of one app.
     */
    public String analysisModemDes(@NonNull String targetDay, String appName, boolean screenType) {
        List<DetailedApplicationsModemData> detailAppModemData = mDataFromDubai.getAppsModemDataWeekList();
        if (NullUtil.isNull(detailAppModemData)) {
            return "";
        }

        long modemData = DEFAULT_LONG_VALUE;
        for (DetailedApplicationsModemData modem : detailAppModemData) {
            if (NullUtil.isNull(modem)) {
                continue;
            }

            if (modem.getCharge() != 0) {
                continue;
            }

            String startTime = modem.getFormattedStartTime();
            String endTime = modem.getFormattedEndTime();
            int screenOnTxBytes = modem.getScreenOnTxBytes();
            int screenOnRxBytes = modem.getScreenOnRxBytes();
            int screenOffTxBytes = modem.getScreenOffTxBytes();
            int screenOffRxBytes = modem.getScreenOffRxBytes();
            String name = modem.getName();
            if (DateUtil.isDurationRange(targetDay, startTime, endTime) && appName.equals(name)) {
                if (screenType) {
                    modemData += screenOnTxBytes + screenOnRxBytes;
                } else {
                    modemData += screenOffTxBytes + screenOffRxBytes;
                }
            }
        }

        return MathUtils.getDataMbDes(modemData);
    }

    /**
     * Builds a histogram of brightness level to the total screen-on duration spent at that level
     * on the target day.
     */
    private String analyzeDisplayScrOnDes(@NonNull String targetDay) {
        List<RawBackwardScreenBrigthness> screenBrigthnesses = mDataFromDubai.getRawBackwardScreenBrigthnessWeekList();
        if (isScreenBrigthnessIllegal(screenBrigthnesses)) {
            Log.e(TAG, "screenBrigthnesses is empty or null.");
            return STRING_EMPTY;
        }

        SparseIntArray sparseIntArray = new SparseIntArray(DEFAULT_SIZE);
        // Entries are not null-checked here, so a null element in the list throws when its getters
        // are called.
        for (RawBackwardScreenBrigthness screenBrigthness : screenBrigthnesses) {
            int charge = screenBrigthness.getCharge();
            int type = screenBrigthness.getType();
            int brightness = screenBrigthness.getBrightness();
            // Records taken while charge is nonzero, with a nonzero type, or with brightness 0 or
            // below are skipped, so no key at or below 0 reaches the histogram.
            if ((charge != 0) || (type != 0) || brightness <= 0) {
                continue;
            }

            int duration = screenBrigthness.getDuration();
            String startTime = screenBrigthness.getFormattedStartTime();
            String endTime = screenBrigthness.getFormattedEndTime();
            if (DateUtil.isDurationRange(targetDay, startTime, endTime)) {
                // Two records at brightness 80 with durations 50 and 70 leave the entry 80 → 120.
                int tempDuration = sparseIntArray.get(brightness, DEFAULT_VALUE);
                duration += tempDuration;
                sparseIntArray.put(brightness, duration);
            }
        }

        return MathUtils.getAverageDes(sparseIntArray);
    }

    private boolean isScreenBrigthnessIllegal(List<RawBackwardScreenBrigthness> screenBrigthnesses) {
        return NullUtil.isNull(screenBrigthnesses);
    }

    /**
     * Sums the display duration of records whose name equals displayName; displayName must be
     * non-null.
     */
    private String analyzeDisplayScrOffDes(@NonNull String targetDay, @NonNull String displayName) {
        List<DetailedApplicationsDisplay> detailAppDisplay = mDataFromDubai.getDetailedApplicationsDisplayWeekList();
        if (NullUtil.isNull(detailAppDisplay)) {
            Log.e(TAG, "weekDetailAppDisplay is empty or null.");
            return STRING_EMPTY;
        }
        int displayDuration = DEFAULT_VALUE;
        for (DetailedApplicationsDisplay display : detailAppDisplay) {
            // The getters run before the charge test, so a null element in the list throws here.
            String startTime = display.getFormattedStartTime();
            String endTime = display.getFormattedEndTime();
            String name = display.getName();
            int duration = display.getDuration();
            if (display.getCharge() != 0) {
                continue;
            }

            if (DateUtil.isDurationRange(targetDay, startTime, endTime) && displayName.equals(name)) {
                displayDuration += duration;
            }
        }

        return DateUtil.getDurationDes(displayDuration);
    }

    /**
     * Builds a histogram of volume level to total duration, where each duration is worked out from
     * the parsed start and end times rather than read from a stored field.
     */
    public String analysisAudioDes(@NonNull String targetDay, boolean screenType) {
        List<RawForwardAudioVolume> rawForwardAudioVolumes = mDataFromDubai.getRawForwardAudioVolumeWeekList();
        if (NullUtil.isNull(rawForwardAudioVolumes)) {
            Log.e(TAG, "weekRawForwardAudioVolumes is empty or null.");
            return STRING_EMPTY;
        }

        SparseIntArray sparseIntArray = new SparseIntArray(DEFAULT_SIZE);
        for (RawForwardAudioVolume forwardAudioVolume : rawForwardAudioVolumes) {
            if (!isFilter(screenType, forwardAudioVolume)) {
                continue;
            }

            String startTime = forwardAudioVolume.getFormattedStartTime();
            String endTime = forwardAudioVolume.getFormattedEndTime();
            // Both times are parsed with the same pattern, and the long overload of
            // isDurationRange is used on the results.
            long startTimeLong = DateUtil.dateStr2Lng(startTime, "yyyy-MM-dd HH:mm:ss");
            long endTimeLong = DateUtil.dateStr2Lng(endTime, "yyyy-MM-dd HH:mm:ss");

            // For example, parsed times of 1000 and 4000 give a duration of 3000 in whatever unit
            // dateStr2Lng returns.
            long duration = endTimeLong - startTimeLong;
            int volume = forwardAudioVolume.getVolume();
            if (DateUtil.isDurationRange(targetDay, startTimeLong, endTimeLong)
                    && isParamValid(duration, volume)) {
                int tempDuration = sparseIntArray.get(volume, DEFAULT_VALUE);
                duration += (long) tempDuration;
                // The long total is cast to int when it is stored, so totals beyond the int range
                // wrap.
                sparseIntArray.put(volume, (int) duration);
            }
        }

        return MathUtils.getAverageDes(sparseIntArray);
    }

    /**
     * Accepts only a non-null record with charge 0, state 1, and a screen field of 1 when
     * screenType is true or 0 when it is false; for example, screenType false with getScreen()
     * equal to 1 is rejected.
     */
    private boolean isFilter(boolean screenType, RawForwardAudioVolume forwardAudioVolume) {
        if (NullUtil.isNull(forwardAudioVolume)) {
            return false;
        }

        int charge = forwardAudioVolume.getCharge();
        int state = forwardAudioVolume.getState();
        if (charge != 0 || state != 1) {
            return false;
        }

        return (screenType ? VOLUME_SCREEN_ON : VOLUME_SCREEN_OFF) == forwardAudioVolume.getScreen();
    }

    /**
     * Sums the screen-on or screen-off duration of one app's records for one camera id on the
     * target day; displayName must be non-null.
     */
    public String analysisCameraDes(@NonNull String targetDay, String displayName, int cameraId, boolean screenType) {
        List<DetailedApplicationsCamera> detailed = mDataFromDubai.getDetailedAppsCameraWeekList();
        if (NullUtil.isNull(detailed)) {
            Log.e(TAG, "weekDetailedAppCameras is empty or null.");
            return STRING_EMPTY;
        }

        int cameraDuration = DEFAULT_VALUE;
        for (DetailedApplicationsCamera detailedApplicationsCamera : detailed) {
            if (NullUtil.isNull(detailedApplicationsCamera)) {
                continue;
            }

            if (detailedApplicationsCamera.getCharge() != 0) {
                continue;
            }

            // The camera id must match exactly; records for other cameras are left out before any
            // time parsing.
            if (detailedApplicationsCamera.getCameraId() != cameraId) {
                continue;
            }

            String startTime = detailedApplicationsCamera.getFormattedStartTime();
            String endTime = detailedApplicationsCamera.getFormattedEndTime();
            long startTimeLong = DateUtil.dateStr2Lng(startTime, "yyyy-MM-dd HH:mm:ss");
            long endTimeLong = DateUtil.dateStr2Lng(endTime, "yyyy-MM-dd HH:mm:ss");
            String displayNameTemp = detailedApplicationsCamera.getName();
            if (DateUtil.isDurationRange(targetDay, startTimeLong, endTimeLong) && displayName.equals(displayNameTemp)) {
                long duration;
                long screenOnDuration = detailedApplicationsCamera.getScreenOnDuration();
                long screenOffDuration = detailedApplicationsCamera.getScreenOffDuration();
                if (screenType) {
                    duration = screenOnDuration;
                } else {
                    duration = screenOffDuration;
                }

                // Each long duration is added and the result is cast back to int at every step, so
                // the running total stays within the int range by wrapping.
                cameraDuration = (int) (cameraDuration + duration);
            }
        }

        return DateUtil.getDurationDes(cameraDuration);
    }

    /**
     * Both the volume and the duration must be strictly positive.
     */
    private boolean isParamValid(long duration, int volume) {
        return volume > 0 && duration > 0;
    }
}
