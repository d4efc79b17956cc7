/*
 * Scans a week of hourly battery records for hours whose combined screen-on and screen-off
 * discharge exceeds a configured limit, and saves at most one game-scene fault entry and at most
 * one video-scene fault entry. The constructor runs both scans at once, game first, and both read
 * from the shared mDubaiInterface data source. Candidate hours are tried from highest drain down.
 * In each hour, the app with the longest display time must meet a configured minimum foreground
 * time and match the scene's app type. For the first hour that matches, the preceding one-hour
 * window is used to derive brightness, volume, performance-mode and, for video, Wi-Fi and cellular
 * signal summaries, and only the video path notifies the callback.
 */
package com.huawei.detectrepair.detectionengine.detections.function.consumption;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyApplicationsDisplay;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyComponentBattery;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * detection if the hourly consumption is too high
 *
 */
public class TypicalSceneDetection {
    /**
     * Pattern with no fraction digits, so the foreground share is printed as a whole percentage;
     * DecimalFormat rounds half-even by default, so 74.5 prints as 74.
     */
    private static final String FORMAT_NO_DECIMAL = "0";
    private static final String SYMBOL_TILDE = "~";
    private static final String SYMBOL_PERCENT = "%";
    private static final String SYMBOL_MAH = "mAh";
    /**
     * Compared both with a power-saving record's mode in getPerformanceMode and with an app's type
     * value in isGameApp.
     */
    private static final int PERFORMANCE_MODE = 5;
    /**
     * Multipliers applied to the configured video and game thresholds only when the platform's
     * chip type equals CHIP_TYPE_QULACOMM.
     */
    private static final int VIDEO_SCENE_COEFFICIENT = 2;
    private static final float GAME_SCENE_COEFFICIENT = 1.6f;
    private static final int ONE_HUNDRED = 100;
    /**
     * Milliseconds per minute; the one-hour window is MINUTE_TO_MILLS * 60 = 3,600,000 ms, the
     * same as MAX_VALUE.
     */
    private static final int MINUTE_TO_MILLS = 60 * 1000;
    private static final int INIT_SIZE = 8;
    /**
     * Compared with the time-weighted average from getAvgScreenBrightness; an average at or above
     * it is labelled high.
     */
    private static final int HIGH_BRIGHTNESS_THRESHOLD = 100;
    /**
     * Audio records count only when their state equals VOL_STREAM_OUTPUT and their stream equals
     * VOL_MEDIA_STREAM.
     */
    private static final int VOL_STREAM_OUTPUT = 1;
    private static final int VOL_MEDIA_STREAM = 3;
    private static final int HIGH_AUDIO_VOLUME_THRESHOLD = 13;
    private static final String TAG = "TypicalSceneDetection";
    /**
     * Tolerance for treating a float sum of durations or counts as zero before it is used as a
     * divisor.
     */
    private static final float EPSINON = 1e-6f;
    /**
     * Ratios at or above which a signal is reported weak; the NR limit is checked only when the
     * LTE ratio stays below its own limit or there is no LTE data.
     */
    private static final float SIGNAL_STRENGTH_THRESHOLD_NR = 0.3f;
    private static final float SIGNAL_STRENGTH_THRESHOLD_LTE = 0.4f;
    private static final float SIGNAL_STRENGTH_THRESHOLD_WIFI = 0.25f;
    /* one hour in milliseconds */
    private static final float MAX_VALUE = 3.6E06F;
    private static final String DATA_FORMAT1 = "yyyy-MM-dd HH:mm:ss";
    private static final String GAME_SCENE_TYPE = "game_scene";
    private static final String VIDEO_SCENE_TYPE = "video_scene";
    private static final String THRESHOLD_KEY = "threshold";
    private static final String DURATION_FEEDBACK = "duration";
    private static final String CHIP_TYPE_QULACOMM = "QUALCOMM";
    private static final String FAULT_TYPE_POWER = "consumption";
    private static final String FAULT_FSD_GAME_SCENE = "803005044";
    private static final String LOG_EXTRA_GAME_SCENE = "503005044";
    private static final String FAULT_FSD_VIDEO_SCENE = "803005045";
    private static final String LOG_EXTRA_VIDEO_SCENE = "503005045";
    /**
     * When mDetectFlag equals this, the video result is saved with 3 and the callback receives -3;
     * any other flag uses 4 and -4.
     */
    private static final int DETECT_FLAG_AUTO = 1;
    /**
     * Single data source for every query; the lists it returns cover a week and are narrowed to
     * one hour by the helpers below.
     */
    private ObtainChartDataFromDubai mDubaiInterface;
    /**
     * Used for localized label strings and to resolve program names from package names.
     */
    private Context mContext;
    /**
     * May be null; only collectAndReportAllVideoStates invokes it.
     */
    private Consumer<Integer> mCallback;
    /**
     * Selects the result saver, and on the video path also the value passed to the saver and the
     * callback.
     */
    private int mDetectFlag;

    /**
     * All work happens here: both scans run synchronously before the constructor returns, so
     * results are saved as a side effect of construction.
     */
    public TypicalSceneDetection(Context context, int detectFlag, Consumer<Integer> eventCallback) {
        mDetectFlag = detectFlag;
        mContext = context;
        mDubaiInterface = ObtainChartDataFromDubai.getInstance(mContext);
        mCallback = eventCallback;
        startDetection();
    }

    /**
     * Each scan returns early on its own, so a missing game configuration does not stop the video
     * scan.
     */
    private void startDetection() {
        gameSceneDetection();
        videoSceneDetection();
    }

    /**
     * Total discharge for the hour, shown with the SYMBOL_MAH unit; for example, 300 screen-on
     * plus 120 screen-off gives 420.
     */
    private int getWholeGasGauge(HourlyComponentBattery it) {
        return it.getDischargeScreenOnGasGauege() + it.getDischargeScreenOffGasGauege();
    }

    /**
     * True only when the app's value in the raw type map equals PERFORMANCE_MODE; names not in the
     * map give false.
     */
    private boolean isGameApp(String name) {
        Map<String, Integer> raw = mDubaiInterface.getRawAppTypeMap();
        if (!raw.containsKey(name)) {
            return false;
        }
        return raw.get(name) == PERFORMANCE_MODE;
    }

    /**
     * Same lookup as isGameApp, but the app's type value must be 8; names not in the map give
     * false.
     */
    private boolean isVideoApp(String name) {
        Map<String, Integer> hourlyMap = mDubaiInterface.getRawAppTypeMap();
        if (!hourlyMap.containsKey(name)) {
            return false;
        }
        return hourlyMap.get(name) == 8;
    }

    /**
     * Picks the record with the largest duration by sorting ascending and taking the last element.
     * The sort is stable, so among equal durations the one that comes later in the source list
     * wins. Empty when no display record carries exactly this formatted timestamp.
     */
    private Optional<HourlyApplicationsDisplay> getTopDisplayDurationApp(String time) {
        List<HourlyApplicationsDisplay> result = mDubaiInterface.getHourlyApplicationsDisplay().stream()
                .filter(it -> it.getFormattedTimestamp().equals(time))
                .sorted(Comparator.comparingInt(HourlyApplicationsDisplay::getDuration))
                .collect(Collectors.toList());
        if (result.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(result.get(result.size() - 1));
    }

    /**
     * Time-weighted brightness over the hour: each overlapping record adds its overlap divided by
     * MAX_VALUE, times its brightness. For example, 30 min at 120 plus 30 min at 80 gives 0.5*120
     * + 0.5*80 = 100, which meets HIGH_BRIGHTNESS_THRESHOLD. Uncovered time counts as zero, and
     * the sum is truncated to int.
     */
    private int getAvgScreenBrightness(long startTime, long endTime) {
        float result = mDubaiInterface.getRawBackwardScreenBrigthnessWeekList().stream()
                .filter(it -> isInTimeZone(startTime, endTime,
                        it.getStartTime(), it.getEndTime()))
                .map(it -> {
                    return calOverlapDuration(startTime, endTime,
                            it.getStartTime(), it.getEndTime())
                            / MAX_VALUE * it.getBrightness();
                }).reduce((a, b) -> a + b)
                .orElse(0.0f);
        Log.i(TAG, "average brightness is " + result);
        return (int) result;
    }

    /**
     * Sums, over records overlapping the window, the time at levels 0 and 1, at levels 2 and 3,
     * and at level 4, streaming the list three times; whole record values are summed, not clipped
     * to the window. The result is weak when levels 0 and 1 make up at least 25 percent of the
     * total; for example, 20 of 60 is about 0.33.
     */
    private String getWifiStrength(long startTime, long endTime) {
        Optional<Float> wifiLevelTmp = mDubaiInterface.getRawWifiActyDurWeekListWeekList().stream()
                .filter(it -> isInTimeZone(startTime, endTime,
                        it.getStartTime(), it.getEndTime()))
                .map(it -> (float) it.getSignalLevel0() + it.getSignalLevel1())
                .reduce((a, b) -> a + b);
        float wifiLevelTmpValue = wifiLevelTmp.orElse(0.0f);
        Log.i(TAG, "wifi_level_0,1_dur is " + wifiLevelTmpValue);

        Optional<Float> wifiLevelLow = mDubaiInterface.getRawWifiActyDurWeekListWeekList().stream()
                .filter(it -> isInTimeZone(startTime, endTime,
                        it.getStartTime(), it.getEndTime()))
                .map(it -> (float) it.getSignalLevel2() + it.getSignalLevel3())
                .reduce((a, b) -> a + b);
        float wifiLevelLowValue = wifiLevelLow.orElse(0.0f);
        Log.i(TAG, "wifi_level_2,3_dur is " + wifiLevelLowValue);

        Optional<Float> wifiLevelNormal = mDubaiInterface.getRawWifiActyDurWeekListWeekList().stream()
                .filter(it -> isInTimeZone(startTime, endTime, it.getStartTime(), it.getEndTime()))
                .map(it -> (float) it.getSignalLevel4())
                .reduce((a, b) -> a + b);
        float wifiLevelNormalValue = wifiLevelNormal.orElse(0.0f);
        Log.i(TAG, "wifi_level_4_dur is " + wifiLevelNormalValue);

        final float total = wifiLevelLowValue + wifiLevelTmpValue + wifiLevelNormalValue;
        // Requiring a nonzero level 0 and 1 sum also keeps total above zero, so the division never
        // divides by zero.
        if (Math.abs(wifiLevelTmpValue) >= EPSINON
                && (wifiLevelTmpValue / total) >= SIGNAL_STRENGTH_THRESHOLD_WIFI) {
            return mContext.getString(R.string.signal_weak);
        }
        return mContext.getString(R.string.signal_normal);
    }

    /**
     * LTE is checked first. It is weak if the high-transmit-power count over the total transmit
     * count reaches 0.4; for example, 50 of 100 gives 0.5. Otherwise NR is checked the same way
     * with a limit of 0.3. A zero total skips that ratio, and when neither check reports weak the
     * result is normal.
     */
    private String getSignalStrength(long startTime, long endTime) {
        Optional<Float> signalLevel5 = mDubaiInterface.getRawBackwardModemLtePhyWeekList().stream()
                .filter(it -> isInTimeZone(startTime, endTime,
                        it.getStartTime(), it.getEndTime()))
                .map(it -> (float) it.getHighTxPowerTimeCnt())
                .reduce((a, b) -> a + b);
        float signalLevel5Value = signalLevel5.orElse(0.0f);

        Optional<Float> signalLevelTotal = mDubaiInterface.getRawBackwardModemLtePhyWeekList().stream()
                .filter(it -> isInTimeZone(startTime, endTime,
                        it.getStartTime(), it.getEndTime()))
                .map(it -> (float) it.getTotalTxPowerTimeCnt())
                .reduce((a, b) -> a + b);
        final float signalLevelLteTotalValue = signalLevelTotal.orElse(0.0f);
        // Moves on to NR when there is no LTE data or the LTE ratio is under its limit.
        if (Math.abs(signalLevelLteTotalValue) < EPSINON
                || (signalLevel5Value / signalLevelLteTotalValue) < SIGNAL_STRENGTH_THRESHOLD_LTE) {
            Optional<Float> signalLevelNr5 = mDubaiInterface.getRawBackwardModemNrPhyWeekList().stream()
                    .filter(it -> isInTimeZone(startTime, endTime,
                            it.getStartTime(), it.getEndTime()))
                    .map(it -> (float) it.getHighTxPowerTimeCnt())
                    .reduce((a, b) -> a + b);
            float signalLevelNr5Value = signalLevelNr5.orElse(0.0f);

            Optional<Float> signalLevelTotalNr = mDubaiInterface.getRawBackwardModemNrPhyWeekList().stream()
                    .filter(it -> isInTimeZone(startTime, endTime,
                            it.getStartTime(), it.getEndTime()))
                    .map(it -> (float) it.getTotalTxPowerTimeCnt())
                    .reduce((a, b) -> a + b);
            final float signalLevelTotalNrValue = signalLevelTotalNr.orElse(0.0f);
            if (Math.abs(signalLevelTotalNrValue) < EPSINON
                    || (signalLevelNr5Value / signalLevelTotalNrValue) < SIGNAL_STRENGTH_THRESHOLD_NR) {
                return mContext.getString(R.string.signal_normal);
            } else {
                return mContext.getString(R.string.signal_weak);
            }
        } else {
            return mContext.getString(R.string.signal_weak);
        }
    }

    /**
     * Sums the overlap clipped to the window for records whose mode is PERFORMANCE_MODE. It is
     * true at 30 minutes (1,800,000 ms) or more, so two 20-minute stretches, 40 minutes in all,
     * count as enabled.
     */
    private boolean getPerformanceMode(long startTime, long endTime) {
        Optional<Long> duration = mDubaiInterface.getRawForwardPowerSavingModeInWeek().stream()
                .filter(it -> it.getMode() == PERFORMANCE_MODE)
                .filter(it -> isInTimeZone(startTime, endTime, it.getStartTime(), it.getEndTime()))
                .map(it -> calOverlapDuration(startTime, endTime, it.getStartTime(), it.getEndTime()))
                .reduce((a, b) -> a + b);
        long result = duration.orElse((long) 0);
        Log.i(TAG, "performance mode enabled duration is " + result);
        /* half an hour */
        return result >= MINUTE_TO_MILLS * 30;
    }

    /**
     * Uses the same weighting as getAvgScreenBrightness, but for the volume of media-stream output
     * records. For example, 45 min at 16 gives 0.75*16 = 12, just under
     * HIGH_AUDIO_VOLUME_THRESHOLD, and the result is truncated to int.
     */
    private int getOutsideVol(long startTime, long endTime) {
        Optional<Float> vol = mDubaiInterface.getRawForwardAudioVolumeWeekList().stream()
                .filter(it -> it.getState() == VOL_STREAM_OUTPUT)
                .filter(it -> it.getStream() == VOL_MEDIA_STREAM)
                .filter(it -> isInTimeZone(startTime, endTime,
                        it.getStartTime(), it.getEndTime()))
                .map(it -> {
                    return calOverlapDuration(startTime, endTime,
                            it.getStartTime(), it.getEndTime())
                            / MAX_VALUE * it.getVolume();
                }).reduce((a, b) -> a + b);
        float result = vol.orElse(0.0f);
        Log.i(TAG, "outside vol is " + result);
        return (int) result;
    }

    /**
     * Builds the label "start~end", where start is one hour before the given timestamp formatted
     * with DATA_FORMAT1; the end text is reused exactly as given.
     */
    private String getOneHourPeriod(String endTime) {
        long time = DateUtil.stringToDate(endTime).getTime();
        time = time - MINUTE_TO_MILLS * 60;
        return DateUtil.dateLng2Str(time, DATA_FORMAT1) + SYMBOL_TILDE + endTime;
    }

    /**
     * Both the threshold key and the duration key must be configured for the game scene, or
     * nothing runs. On the matching chip type the threshold is scaled by GAME_SCENE_COEFFICIENT
     * and rounded; for example, 500 becomes 800.
     */
    private void gameSceneDetection() {
        int thres, duration;
        ThresholdParse confParse = ThresholdParse.getInstance();
        if (!confParse.isHasAll(GAME_SCENE_TYPE, new String[]{THRESHOLD_KEY, DURATION_FEEDBACK})) {
            Log.w(TAG, "found no threshold");
            return;
        }
        thres = confParse.getThreshold(GAME_SCENE_TYPE, THRESHOLD_KEY);
        duration = confParse.getThreshold(GAME_SCENE_TYPE, DURATION_FEEDBACK);
        final String temp = PlatformUtils.getChipType();
        if (CHIP_TYPE_QULACOMM.equals(temp)) {
            thres = Math.round(thres * GAME_SCENE_COEFFICIENT);
        }
        Log.i(TAG, "threshold: " + thres + "," + duration);
        final int hourlyThres = thres;
        // Keeps hours strictly above the threshold and orders them by drain, highest first, so the
        // worst qualifying hour is the one reported.
        List<HourlyComponentBattery> hourly = mDubaiInterface.getHourlyComponentBatteryInWeek().stream()
                .filter(it -> getWholeGasGauge(it) > hourlyThres)
                .sorted((a, b) -> getWholeGasGauge(b) - getWholeGasGauge(a))
                .collect(Collectors.toList());
        if (hourly.isEmpty()) {
            Log.i(TAG, "no item exceeds hourly consumption");
            return;
        }

        for (HourlyComponentBattery it : hourly) {
            String timestamp = it.getFormattedTimestamp();
            // The record's timestamp marks the end of its hour, and the window is the 60 minutes
            // before it.
            long endTime = DateUtil.stringToDate(timestamp).getTime();
            long startTime = endTime - MINUTE_TO_MILLS * 60;
            Optional<HourlyApplicationsDisplay> app = getTopDisplayDurationApp(timestamp);
            if (!app.isPresent()) {
                Log.i(TAG, "no app display");
                continue;
            }
            String appName = app.get().getName();
            int appDuration = app.get().getDuration();
            // duration is configured in minutes; for example, 20 means the top app needs at least
            // 1,200,000 ms on screen.
            if (appDuration < MINUTE_TO_MILLS * duration) {
                Log.i(TAG, "foreground time " + appDuration + " less than threshold");
                continue;
            }
            // Only the top display app is considered; if it is not a game, the next-highest hour
            // is tried.
            if (isGameApp(appName)) {
                // appDuration / MAX_VALUE is the app's share of the hour; for example, 2,700,000
                // ms gives 0.75.
                collectAndReportAllStates(it, appName, appDuration / MAX_VALUE, startTime, endTime);
                /* only report one */
                break;
            } else {
                Log.i(TAG, "app is not game type");
            }
        }
    }

    /**
     * Saves one game-scene fault entry built from nine strings in this order: period, drain with
     * unit, program name, foreground share, average brightness and its label, performance-mode
     * label, volume and its label. The saver always receives 3 here, whatever mDetectFlag is.
     */
    private void collectAndReportAllStates(HourlyComponentBattery it, String appName, float percentage,
                                           long startTime, long endTime) {
        String name = CommonUtils.getProgramNameByPackageName(mContext, appName);
        DecimalFormat df = new DecimalFormat(FORMAT_NO_DECIMAL);
        // A share of 0.75 becomes 75 and is printed as "75".
        String result = df.format(percentage * ONE_HUNDRED);

        String performance = mContext.getString(getPerformanceMode(startTime, endTime) ?
                R.string.settings_state_enabled : R.string.settings_state_disabled);
        int avgBrightness = getAvgScreenBrightness(startTime, endTime);
        String strBrightness = mContext.getString(avgBrightness >= HIGH_BRIGHTNESS_THRESHOLD ?
                R.string.brightness_level_high : R.string.brightness_level_normal);
        int outsideVol = getOutsideVol(startTime, endTime);
        String strAudio = mContext.getString(outsideVol >= HIGH_AUDIO_VOLUME_THRESHOLD ?
                R.string.volume_level_high : R.string.volume_level_normal);
        List<String> array = new ArrayList<>(INIT_SIZE);
        array.add(getOneHourPeriod(it.getFormattedTimestamp()));
        array.add(getWholeGasGauge(it) + SYMBOL_MAH);
        array.add(name);
        array.add(result + SYMBOL_PERCENT);
        array.add(String.valueOf(avgBrightness));
        array.add(strBrightness);
        array.add(performance);
        array.add(String.valueOf(outsideVol));
        array.add(strAudio);

        final String fsdExtra = LOG_EXTRA_GAME_SCENE;
        final String faultTypePower = FAULT_TYPE_POWER;
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvidDescExtra(faultTypePower, FAULT_FSD_GAME_SCENE, fsdExtra, array, 3);
    }

    /**
     * Same flow as the game scan but with the video keys; on the matching chip type the threshold
     * is doubled by integer multiplication, so 500 becomes 1000.
     */
    private void videoSceneDetection() {
        int thres, duration;
        ThresholdParse confParse = ThresholdParse.getInstance();
        if (!confParse.isHasAll(VIDEO_SCENE_TYPE, new String[]{THRESHOLD_KEY, DURATION_FEEDBACK})) {
            Log.w(TAG, "found no threshold");
            return;
        }
        thres = confParse.getThreshold(VIDEO_SCENE_TYPE, THRESHOLD_KEY);
        duration = confParse.getThreshold(VIDEO_SCENE_TYPE, DURATION_FEEDBACK);
        final String temp = PlatformUtils.getChipType();
        if (CHIP_TYPE_QULACOMM.equals(temp)) {
            thres *= VIDEO_SCENE_COEFFICIENT;
        }
        Log.i(TAG, "threshold: " + thres + "," + duration);

        final int hourlyThres = thres;
        List<HourlyComponentBattery> hourly = mDubaiInterface.getHourlyComponentBatteryInWeek().stream()
                .filter(it -> getWholeGasGauge(it) > hourlyThres)
                .sorted((a, b) -> getWholeGasGauge(b) - getWholeGasGauge(a))
                .collect(Collectors.toList());
        if (hourly.isEmpty()) {
            Log.i(TAG, "no video item exceeds hourly consumption");
            return;
        }

        for (HourlyComponentBattery it : hourly) {
            String timestamp = it.getFormattedTimestamp();
            long endTime = DateUtil.stringToDate(timestamp).getTime();
            long startTime = endTime - MINUTE_TO_MILLS * 60;
            Optional<HourlyApplicationsDisplay> app = getTopDisplayDurationApp(timestamp);
            if (!app.isPresent()) {
                Log.i(TAG, "video:no app display");
                continue;
            }
            String appName = app.get().getName();
            int appDuration = app.get().getDuration();
            if (appDuration < MINUTE_TO_MILLS * duration) {
                Log.i(TAG, "video foreground time " + appDuration + " less than threshold");
                continue;
            }
            // Breaking after the first reported hour keeps at most one video entry.
            if (isVideoApp(appName)) {
                collectAndReportAllVideoStates(it, appName, appDuration / MAX_VALUE, startTime, endTime);
                /* only report one */
                break;
            } else {
                Log.i(TAG, "app is not video type");
            }
        }
    }

    /**
     * Works like collectAndReportAllStates, but adds cellular and Wi-Fi signal labels in place of
     * the performance-mode label, giving ten strings in all.
     */
    private void collectAndReportAllVideoStates(HourlyComponentBattery it, String appName, float percentage,
                                                long startTime, long endTime) {
        String name = CommonUtils.getProgramNameByPackageName(mContext, appName);
        DecimalFormat df = new DecimalFormat(FORMAT_NO_DECIMAL);
        String result = df.format(percentage * ONE_HUNDRED);

        int avgBrightness = getAvgScreenBrightness(startTime, endTime);
        String strBrightness = mContext.getString(avgBrightness >= HIGH_BRIGHTNESS_THRESHOLD ?
                R.string.brightness_level_high : R.string.brightness_level_normal);
        int outsideVol = getOutsideVol(startTime, endTime);
        String wifiStrength = getWifiStrength(startTime, endTime);
        String signalStrength = getSignalStrength(startTime, endTime);

        String strAudio = mContext.getString(outsideVol >= HIGH_AUDIO_VOLUME_THRESHOLD ?
                R.string.volume_level_high : R.string.volume_level_normal);
        List<String> array = new ArrayList<>(INIT_SIZE);
        array.add(getOneHourPeriod(it.getFormattedTimestamp()));
        array.add(getWholeGasGauge(it) + SYMBOL_MAH);
        array.add(name);
        array.add(result + SYMBOL_PERCENT);
        array.add(String.valueOf(avgBrightness));
        array.add(strBrightness);
        array.add(signalStrength);
        array.add(wifiStrength);
        array.add(String.valueOf(outsideVol));
        array.add(strAudio);

        final String fsdExtra = LOG_EXTRA_VIDEO_SCENE;
        final String faultTypePower = FAULT_TYPE_POWER;
        // The flag decides both the value handed to the saver and the value sent to the callback,
        // which is skipped when null.
        if (mDetectFlag == DETECT_FLAG_AUTO) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvidDescExtra(faultTypePower, FAULT_FSD_VIDEO_SCENE, fsdExtra, array, 3);
            if (mCallback != null) {
                mCallback.accept(-3);
            }
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvidDescExtra(faultTypePower, FAULT_FSD_VIDEO_SCENE, fsdExtra, array, 4);
            if (mCallback != null) {
                mCallback.accept(-4);
            }
        }
    }

    /**
     * Assumes the two ranges overlap, which callers ensure by filtering with isInTimeZone first. A
     * record inside the window gives its own length. One starting before the window gives end2 -
     * start1. One running past the window end gives end1 minus the later of start1 and start2.
     * With a window of minutes 0 to 60 and a record from 40 to 80, the result is 20 minutes.
     */
    private long calOverlapDuration(long start1, long end1, long start2, long end2) {
        if (end2 <= end1) {
            if (start2 >= start1) {
                return end2 - start2;
            }
            return end2 - start1;
        }
        return end1 - Math.max(start1, start2);
    }

    /**
     * Judge is in the time zone
     *
     * @param timeStart  start time
     * @param timeEnd    end time
     * @param startCloud cloud start time
     * @param endCloud   cloud end time
     * @return boolean
     */
    private boolean isInTimeZone(long timeStart, long timeEnd, long startCloud, long endCloud) {
        // Matches a record that starts in [timeStart, timeEnd) or ends in (timeStart, timeEnd], or
        // one that starts before the window and ends after it.
        return (startCloud >= timeStart && startCloud < timeEnd)
                || (endCloud > timeStart && endCloud <= timeEnd)
                || (startCloud < timeStart && endCloud > timeEnd);
    }
}
