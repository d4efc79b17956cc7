/*
 * Runs a battery-consumption diagnosis and writes every finding to the DetectResultSaver picked by
 * mDetectFlag under the "consumption" item. startDetection first asks BatteryCheckDdt about
 * capacity. When that passes, it checks user settings and, below EMUI 8.0, parses dumpsys battery
 * output into running times and discharge percentages. Unless this is a final test or the flag is
 * 0, it then evaluates the PowerThermal fault tree and reads seven days of history. From that
 * history it builds a weekly chart with per-day child charts and fault entries for exception days.
 * Each status goes through setTestResult, which merges it with the stored result.
 */
package com.huawei.detectrepair.detectionengine.detections.function.consumption;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.battery.BatteryCheckDdt;
import com.huawei.detectrepair.detectionengine.detections.function.consumption.analiyze.ConsumptionNffFromDubai;
import com.huawei.detectrepair.detectionengine.utils.CharterUtils;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DailyTopScreenApp;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyTopScreenApp;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.history.model.DubaiBatteryDot;
import com.huawei.hwdetectrepair.commonlibrary.history.provide.PowerThermalProvide;
import com.huawei.hwdetectrepair.commonlibrary.history.utils.UserSetting;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChart;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther.ChartItem;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SortHashMap;
import com.huawei.motiondetection.MRUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Detects battery consumption problems and records the results.
 */
public class ConsumptionDetection {
    private static final String TAG = "ConsumptionDetection";

    /**
     * Selectors passed as bat to checkAllTime, getValid and checkBatValue: 1, 2 and 5 choose a
     * duration line of the dump, 3 and 4 a discharge-percentage line.
     */
    private static final int CHECK_ALL_TIME = 1;
    private static final int CHECK_SCR_OFF_TIME = 2;
    private static final int CHECK_SCR_ON_BAT = 3;
    private static final int CHECK_SCR_OFF_BAT = 4;
    private static final int CHECK_SCR_ON_TIME = 5;

    private static final String TREE_TAG = "PowerThermal";

    /**
     * Markers around the parenthesised percentage on the screen-off line; getScreenOffIdleTime
     * reads the number between them.
     */
    private static final String WLINE_INDEX_1 = " (";
    private static final String WLINE_INDEX_2 = "%) ";

    private static final String COLON = ":";
    /**
     * Characters skipped after " (" and before "%) " when cutting that number out; -1 is what
     * indexOf returns when a marker is absent.
     */
    private static final int BEGIN_INDEX = 2;
    private static final int ERROR_INDEX = -1;

    /**
     * Unit suffixes recognised by getWakeTime in dump durations such as "1d 2h 3m 4s 5ms".
     */
    private static final String TIME_UNIT_DAY = "d";
    private static final String TIME_UNIT_HOUR = "h";
    private static final String TIME_UNIT_MIN = "m";
    private static final String TIME_UNIT_SECOND = "s";
    private static final String TIME_UNIT_MS = "ms";

    private static final String UNIT_PERCENT = "% ";

    /**
     * Hotspot entries open for less than this (30 minutes) are ignored by analyseWifiAp.
     */
    private static final long HALF_HOUR_MILLISECOND = 1800000L;

    /**
     * Together these form the "h[0]" suffix that closes each duration line in
     * concatenateUserBehaviorInfo and addPowerString.
     */
    private static final String BRACKETS_RIGHT = "]";
    private static final String HBRACKETS_LEFT = "h[";

    private static final String DOT = ".";
    /**
     * Class and method looked up by reflection in proxyMethod on the PAN proxy object.
     */
    private static final String BLUETOOTH_PAN_CLASS = "android.bluetooth.BluetoothPan";
    private static final String IS_TETHERING_ON = "isTetheringOn";
    private static final String TRUE_STR = "true";

    /**
     * Millisecond multipliers for each dump time unit, from 1 for ms up to 86,400,000 for a day.
     */
    private static final long MS = 1;
    private static final long SECOND = MS * 1000;
    private static final long MINUTE = SECOND * 60;
    private static final long HOUR_IN_MILLISECOND = MINUTE * 60;
    private static final long DAY = HOUR_IN_MILLISECOND * 24;
    /**
     * Seconds per hour, used in analyseWifiAp to turn the second value of a hotspot record into
     * hours.
     */
    private static final long HOUR_SECOND = 3600L;
    private static final double ENDURANCE_TIME = 4.5; // 24h * 0.1875
    private static final int PERCENT_UNIT_ONE_HUNDRED = 100;
    /**
     * Labels of the extra string built in getExtraStr, in the order they are appended.
     */
    private static final String SCREEN_OFF_IDLE_TIME = " ScreenOffIdleTime:";
    private static final String SCR_ON_BAT = " ScrOnBat:";
    private static final String SCR_OFF_BAT = " ScrOffBat:";
    private static final String SCR_OFF_TIME = " ScrOffTime:";
    private static final String ALL_TIME = "AllTime:";
    /**
     * Time suffixes for chart labels: ":00" turns hour 10 into "10:00", and " 00:00" follows each
     * date in a child chart subtitle.
     */
    private static final String DEFAULT_TIME_DISPLAY_PART = ":00";
    private static final String DEFAULT_TIME_DISPLAY = " 00:00";
    private static final int DEFAULT_INT = 0;
    private static final long DEFAULT_LONG = 0L;
    /**
     * Offsets into the first split part of a dump line; each points just past the colon of its
     * prefix. For example, "Time on battery: " has its colon at 15, so 16 starts at the space that
     * getWakeTime drops when it trims tokens. The offsets 27, 10, 34 and 35 do the same for the
     * screen-off, screen-on and two discharge prefixes.
     */
    private static final int TIME_ON_BATTERY_INDEX_1 = 16;
    private static final int TIME_ON_BATTERY_INDEX_2 = 27;
    private static final int TIME_ON_BATTERY_INDEX_3 = 10;
    private static final int AMOUNT_DISCHARGED_INDEX_1 = 34;
    private static final int AMOUNT_DISCHARGED_INDEX_2 = 35;
    private static final String EMPTY_STRING = "";
    private static final String SPACE = " ";
    /**
     * Regex for " (": splitting a dump line with it keeps only the text before any parenthesised
     * part, so the first part holds just the prefix and the value.
     */
    private static final String REGEX = " \\(";
    /**
     * Line prefixes that analyzeStr matches after trimming each line; the first matching line for
     * each quantity wins.
     */
    private static final String TIME_ON_BATTERY = "Time on battery: ";
    private static final String TIME_ON_BATTERY_SCREEN_OFF = "Time on battery screen off: ";
    private static final String TIME_ON_BATTERY_SCREEN_ON = "Screen on: ";
    private static final String AMOUNT_DISCHARGED_WHILE_SCREEN_ON = "Amount discharged while screen on: ";
    private static final String AMOUNT_DISCHARGED_WHILE_SCREEN_OFF = "Amount discharged while screen off: ";
    /**
     * Dump commands, old one tried first; execBatteryCommand refuses to run anything but these
     * two.
     */
    private static final String DUMP_BATTERY_INFO_COMMAND_OLD = "dumpsys batteryinfo";
    private static final String DUMP_BATTERY_INFO_COMMAND_NEW = "dumpsys batterystats";

    /**
     * Size of the read buffer and initial capacity of the output builder in execBatteryCommand.
     */
    private static final int READ_RATE = 1024;
    private static final String DATA_MAH = "mAH";
    private static final String COMMA = ", ";
    private static final String FALSE = "false";
    private static final String BAR_CHART = "bar_chart";
    /**
     * Charge-state values "1" and "true" map to chart state "0" in getChargeState; every other
     * value maps to "1".
     */
    private static final String STATE_CHARGE_DUBAI = "1";
    /**
     * Used both as the standard chart type and as the default per-point state "0".
     */
    private static final String STAND_TYPE = "0";
    private static final String FORMAT = "%.2f";
    private static final int LIST_INIT_CAPACITY = 3;
    private static final int MAP_INIT_CAPACITY = 3;
    /**
     * Thresholds for isFailCountResult: the number of recorded days and the failure counts that
     * decide the weekly history check.
     */
    private static final int MIN_CSMP_DAY = 4;
    private static final int MIN_COUNT_FAIL = 1;
    private static final int MIN_COUNT_FAIL_2 = 2;
    /**
     * Chart state given to battery-level points recorded before the first charge-state timestamp.
     */
    private static final String DEFAULT_CHARGE_STATE = "5";
    private static final int HOUR_24 = 24;
    /**
     * Values parsed from the dump by analyzeStr: times are in milliseconds, the two Bat fields are
     * discharge percentages, and the idle time is the whole-number percentage cut from the
     * screen-off line.
     */
    private int mScreenOffIdleTime;
    private long mAllTime;
    private long mScrOffTime;
    private long mScrOnTime;
    private int mScrOnBat;
    private int mScrOffBat;

    /**
     * Motion setting key read through MRUtils in checkUserSetting.
     */
    private static final String LIGHT_KEY = "motion_pickup_wakeup_device";
    private static final int HOUR_2 = 2;
    private Context mContext;
    /**
     * Selects which DetectResultSaver receives results. 0 skips the history checks, 1 skips
     * ModuleInfo saving in several places and always writes child charts, and 2 turns on the NFF
     * checks.
     */
    private int mDetectFlag;

    /**
     * Maps each exception state from getExceptionState to the display dates having that state.
     * addItem fills it while the weekly chart is built and analyseExceptionDate reads it
     * afterwards, so that order must hold.
     */
    private Map<Integer, List<String>> mExceptionLists = new HashMap<Integer, List<String>>(MAP_INIT_CAPACITY);
    /**
     * Set to -3 by switchForIndex when any day other than today had an exception;
     * checkCsmpInfoFromDb passes it to setTestResult only when today's level is 0.
     */
    private int mExceptionCheckResult = 0;

    /**
     * Severity for today from handleTodayException: 0 for none, 1 from states 1 to 3, -3 from
     * states 4 to 6; the last of today's entries handled wins.
     */
    private int mTodayExceptionLevel = 0;

    /**
     * Each stays true until analyzeStr meets the matching dump line, and setAnalysisResult reports
     * -1 while any is still true. Nothing in the class sets them back to true.
     */
    private boolean mIsNeedCheckBattery = true;
    private boolean mIsNeedCheckOff = true;
    private boolean mIsNeedCheckOn = true;
    private boolean mIsNeedCheckScrOffBat = true;
    /**
     * Profile id passed to BluetoothAdapter.getProfileProxy in isBtTetheringOn.
     */
    private static final int BLUETOOTH_PAN = 5;

    /**
     * Created in checkCsmpInfoFromDb and null before it, so the history and chart methods that
     * read them must run only after that call.
     */
    private PowerThermalProvide mPowerThermalProvide;
    private ConsumptionNffFromDubai mConsumptionNffFromDubai;

    private static final String DOUBLE_SEMICOLON = ";;";
    private static final int NUM_TOP_APP_DAY = 5;
    private static final String TILDE = "~";

    /**
     * The instance comes from the constructor; checkFaultTree fills the tree result and the result
     * list that saveFaultTreeResult then reads.
     */
    private FaultTreeInstance mFtInstance;
    private IncludeTreeInfoResult mIncludeTreeInfoResult;
    private List<DetectionNormalResult> mFtaResultList = new ArrayList<DetectionNormalResult>(LIST_INIT_CAPACITY);

    /**
     * Holds the PAN proxy delivered asynchronously to the listener below; proxyMethod reads it
     * back.
     */
    private AtomicReference<Object> mBluetoothPan = new AtomicReference<Object>();
    /**
     * Connection callback for the PAN profile requested by isBtTetheringOn. On connect it stores
     * the proxy, then runs the tethering check while holding the proxy's monitor; a disconnect is
     * only logged.
     */
    private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            mBluetoothPan.set(proxy);
            synchronized (proxy) {
                proxyMethod();
            }
        }

        public void onServiceDisconnected(int profile) {
            Log.e(TAG, "onServiceDisconnected");
        }
    };

    /**
     * ConsumptionDetection.
     *
     * @param context    the context.
     * @param detectFlag the detection flag.
     * @param instance   the fault tree instance.
     */
    public ConsumptionDetection(Context context, int detectFlag, FaultTreeInstance instance) {
        mContext = context;
        mDetectFlag = detectFlag;
        mFtInstance = instance;
    }

    /**
     * Calls isTetheringOn on the stored proxy through reflection and records fault 803004012 with
     * status 3 when the returned value's text is "true". Reflection failures are logged and add no
     * fault, and a null proxy skips the call.
     */
    private void proxyMethod() {
        try {
            Object iBluetoothPan = mBluetoothPan.get();
            Class<?> proxyClass = Class.forName(BLUETOOTH_PAN_CLASS);
            if (iBluetoothPan != null) {
                Method reflectMethod = proxyClass.getMethod(IS_TETHERING_ON);
                Object val = reflectMethod.invoke(iBluetoothPan);
                if (val.toString().equals(TRUE_STR)) {
                    addFaultAdvice("803004012", "503004012", 3);
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Class not found!");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "No such method!");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Illegal access!");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Invocation target!");
        }
    }

    /**
     * True only when Integer.parseInt accepts the whole string, so "12" passes while "12.5", " 12"
     * and null fail.
     */
    private static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Converts text for the dump parsers: "40" gives 40 and "abc" gives 0, so a failed parse looks
     * like a genuine zero to callers.
     */
    private static int stringToInt(String str) {
        if (isInteger(str)) {
            return Integer.valueOf(str);
        } else {
            return 0; // 0 means string to int failed.
        }
    }

    /**
     * Runs the consumption detection.
     */
    public void startDetection() {
        // Check battery health first.
        if (checkBatteryFcc()) {
            // A passing capacity result leads to the settings checks and, on older EMUI, the dump
            // analysis; a failed one skips both.
            checkConsumption();
        } else {
            // With a failed capacity check, flag 1 records nothing here. Other flags fail the
            // item, add the battery advice and save a BATTERY module record.
            if (mDetectFlag != 1) {
                setTestResult(1);
                addFaultAdvice("803001001", "503001001", 1);
                ModuleInfo.save(new ModuleInfo(null, "consumption", "BATTERY"));
            }
        }
        // History-based checks run only outside the final test and with a non-zero flag. The fault
        // tree is evaluated before the history records. The network and typical-scene objects are
        // created for their effect and not kept; the latter reports statuses back through
        // setTestResult.
        if (!DetectHelper.isFinalTest() && mDetectFlag != 0) {
            checkFaultTree();
            checkCsmpInfoFromDb();

            // Report network information
            new NetworkConsumptionDetection(mContext, mDetectFlag);

            // typical scene detection start
            new TypicalSceneDetection(mContext, mDetectFlag, (result) -> setTestResult(result));
        }

        // When no step recorded a result for "consumption", the item is still counted as tested.
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        if (!detectResultSaver.hasTestResult("consumption")) {
            // Set this test item checked.
            detectResultSaver.updateTimesOfTestItem("consumption");
        }
    }

    /**
     * Called by checkFaultTree after mIncludeTreeInfoResult is set, which it dereferences. It
     * saves the tree details, then passes the item with status 0 when no fault-tree result came
     * back. Otherwise each result adds its fault with status 1 and one repair entry per repair id,
     * and the item fails.
     */
    private void saveFaultTreeResult() {
        Log.i(TAG, "saveResult");
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultTreeDetails("consumption", mIncludeTreeInfoResult.getFaultTrees());
        if (NullUtil.isNull(mFtaResultList)) {
            setTestResult(0);
            return;
        }
        Log.i(TAG, "suggestlist NO: " + mFtaResultList.size());
        for (DetectionNormalResult suggestion : mFtaResultList) {
            String faultId = suggestion.getDefaultId();
            List<String> adviceList = suggestion.getSuggestionIds();
            // The advice uses only the first suggestion id; a null or empty list gives an empty
            // advice id.
            addFaultAdvice(faultId, (NullUtil.isNull(adviceList) ? "" : adviceList.get(0)), 1);
            List<String> messageList = suggestion.getRepairIds();
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("consumption", faultId,
                    (NullUtil.isNull(adviceList) ? "" : adviceList.get(0)), 1);
            // Results without repair ids still keep their advice; only the repair entries are
            // skipped.
            if (NullUtil.isNull(messageList)) {
                continue;
            }
            for (String msg : messageList) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairResult("consumption",
                        faultId, msg, "", 1);
            }
        }
        setTestResult(1);
    }


    /**
     * Cuts the duration out of a dump line for selector bat and stores it in ms. Example: "Time on
     * battery: 1d 2h 3m 4s 5ms (99.9%) realtime" splits at " (", substring(16) leaves " 1d 2h 3m
     * 4s 5ms", and getWakeTime returns 93,784,005. Returns false only when no text could be cut,
     * as for selectors 3 and 4 or a line shorter than the offset.
     */
    private boolean checkAllTime(String line, int bat) {
        String[] str = line.split(REGEX);
        String strTime = getValidStr(line, bat, str, null, null);
        if (strTime == null) {
            return false;
        }

        Log.e(TAG, "strTime is : " + strTime);
        long value = getWakeTime(strTime);
        if (bat == CHECK_ALL_TIME) {
            mAllTime = value;
        } else if (bat == CHECK_SCR_OFF_TIME) {
            mScrOffTime = value;
        } else if (bat == CHECK_SCR_ON_TIME) {
            // The "Screen on" line gives on-time, so off-time is derived from the total parsed
            // earlier: 10 h total and 3 h on leave 7 h off. This needs the "Time on battery" line
            // to have been read first, otherwise mAllTime is still 0.
            mScrOffTime = mAllTime - value;
        } else {
            Log.d(TAG, "unknown type");
        }
        return true;
    }

    /**
     * Sums space-separated tokens by unit. Each of d, h, m and s is counted once, and the first
     * token containing "ms" ends the scan. The ms test comes first because "5ms" also contains "m"
     * and "s". A token like "2h" adds 2 × 3,600,000; tokens with no unit, such as the empty one
     * from a leading space, add nothing.
     */
    private long getWakeTime(String strTime) {
        long value = 0;
        String[] totalValues = strTime.split(SPACE);
        try {
            int len = totalValues.length;
            boolean secondFlag = true;
            boolean minuteFlag = true;
            boolean hourFlag = true;
            boolean dayFlag = true;
            for (int i = 0; i < len; i++) {
                String temp = totalValues[i].trim();
                if (temp.contains(TIME_UNIT_MS)) {
                    return value += getMsTime(temp, TIME_UNIT_MS, MS);
                } else if (temp.contains(TIME_UNIT_SECOND) && secondFlag) {
                    secondFlag = false;
                    value += getMsTime(temp, TIME_UNIT_SECOND, SECOND);
                } else if (temp.contains(TIME_UNIT_MIN) && minuteFlag) {
                    minuteFlag = false;
                    value += getMsTime(temp, TIME_UNIT_MIN, MINUTE);
                } else if (temp.contains(TIME_UNIT_HOUR) && hourFlag) {
                    hourFlag = false;
                    value += getMsTime(temp, TIME_UNIT_HOUR, HOUR_IN_MILLISECOND);
                } else if (temp.contains(TIME_UNIT_DAY) && dayFlag) {
                    dayFlag = false;
                    value += getMsTime(temp, TIME_UNIT_DAY, DAY);
                }
            }
            return value;
        } catch (NumberFormatException e) {
            Log.e(TAG, "check_All_Time parseLong exception");
        }
        return value;
    }

    /**
     * Strips the unit and parses the rest as a long, then multiplies by timeBase: "3m" with MINUTE
     * gives 180,000. A null input or a number that fails to parse yields 0.
     */
    private long getMsTime(String temp, String unit, long timeBase) {
        if (NullUtil.isNull(temp, unit)) {
            return DEFAULT_LONG;
        }
        String tempTime = temp.replace(unit, EMPTY_STRING);
        long value = DEFAULT_LONG;
        if (!NullUtil.isNull(tempTime) || TextUtils.isDigitsOnly(tempTime)) {
            try {
                value = Long.parseLong(tempTime);
            } catch (NumberFormatException e) {
                Log.e(TAG, "long parse exception");
            }
            value = value * timeBase;
        }

        return value;
    }

    /**
     * Runs the screen-off idle parsing as a side effect, then returns the duration text for bat;
     * strTime and strTemp arrive as null from checkAllTime.
     */
    private String getValidStr(String line, int bat, String[] str, String strTime, String strTemp) {
        getScreenOffIdleTime(line, bat, strTemp);
        return getValid(bat, str, strTime);
    }

    /**
     * Only the screen-off line carries the idle percentage. In "... 0ms (40.0%) realtime" the cut
     * starts two characters after the index of " (" and stops two short of "%", giving "40", which
     * stringToInt turns into 40. The cut assumes one decimal digit. A missing or misordered marker
     * leaves mScreenOffIdleTime unchanged.
     */
    private void getScreenOffIdleTime(String line, int bat, String strTemp) {
        if (bat != CHECK_SCR_OFF_TIME) {
            return;
        }

        int leftBlankIndex = line.indexOf(WLINE_INDEX_1);
        int rightColonIndex = line.indexOf(WLINE_INDEX_2);
        Log.d(TAG, "BTest the wlLine:" + line + ", leftBlankIndex : " + leftBlankIndex + ", rightColonIndex:"
                + rightColonIndex);
        boolean flag = true;
        if (leftBlankIndex == ERROR_INDEX || rightColonIndex == ERROR_INDEX || leftBlankIndex >= rightColonIndex) {
            Log.e(TAG, " error! leftBlankIndex: " + leftBlankIndex + " rightColonIndex:" + rightColonIndex);
            flag = false;
        }
        if (!flag) {
            return;
        }

        try {
            strTemp = line.substring(leftBlankIndex + BEGIN_INDEX, rightColonIndex - BEGIN_INDEX).trim();
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "check_All_Time substring exception");
        }

        Log.d(TAG, "get the uptimeStr" + strTemp);
        if (strTemp != null) {
            mScreenOffIdleTime = stringToInt(strTemp);
        }
    }

    /**
     * Picks the prefix offset for the duration selectors 1, 2 and 5. Any other selector, or a line
     * shorter than the offset, returns strTime unchanged.
     */
    private String getValid(int bat, String[] str, String strTime) {
        String result = strTime;
        try {
            if (bat == CHECK_ALL_TIME) {
                result = str[0].substring(TIME_ON_BATTERY_INDEX_1);
            } else if (bat == CHECK_SCR_OFF_TIME) {
                result = str[0].substring(TIME_ON_BATTERY_INDEX_2);
            } else if (bat == CHECK_SCR_ON_TIME) {
                result = str[0].substring(TIME_ON_BATTERY_INDEX_3);
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "check_All_Time substring2 exception");
        }

        return result;
    }

    /**
     * Reads a discharge percentage after the prefix offset for selector 3 or 4: "Amount discharged
     * while screen on: 12" leaves " 12", which is trimmed and parsed to 12. Text that is not an
     * integer stores 0. Returns false for a null line, another selector or a line too short to
     * cut.
     */
    private boolean checkBatValue(String line, int bat) {
        if (line == null) {
            return false;
        }
        String[] str = line.split(REGEX);
        String strValue = null;
        try {
            if (str.length > 0) {
                if (bat == CHECK_SCR_ON_BAT) {
                    strValue = str[0].substring(AMOUNT_DISCHARGED_INDEX_1);
                } else if (bat == CHECK_SCR_OFF_BAT) {
                    strValue = str[0].substring(AMOUNT_DISCHARGED_INDEX_2);
                } else {
                    Log.d(TAG, "unknow type");
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "check_Bat_Value substring exception");
        }
        if (strValue == null) {
            return false;
        }
        String temp = strValue.trim();
        Log.e(TAG, "value is : " + temp);

        int value = stringToInt(temp);
        if (bat == CHECK_SCR_ON_BAT) {
            mScrOnBat = value;
        } else if (bat == CHECK_SCR_OFF_BAT) {
            mScrOffBat = value;
        } else {
            Log.d(TAG, "unknow type");
        }
        return true;
    }

    /**
     * Returns -1 when the dump is empty, any quantity is missing or the battery ran under two
     * hours; otherwise 0. On success it first records the summary text, extra string, module info
     * and estimate chart, then tests the screen-on share.
     */
    private int analyseBattstats() {
        String str = getBatteryInfoStr();
        // An empty dump, even after the fallback command, ends the analysis before anything is
        // recorded.
        if (str.length() == DEFAULT_INT) {
            return -1;
        }
        analyzeStr(str);
        int checkResult = setAnalysisResult(0);

        if (checkResult == -1) {
            return checkResult;
        }
        // On-time is derived only now, after parsing, as total minus off-time.
        mScrOnTime = mAllTime - mScrOffTime;
        // Integer division, so 1 h 59 min counts as 1 and is reported as too short a use.
        if (mAllTime / HOUR_IN_MILLISECOND < 2) {
            addFaultAdvice("803005001", "503005001", 1);
            if (mDetectFlag != 1) {
                ModuleInfo.save(new ModuleInfo(null, "consumption", "USE_SHORT"));
            }
            return -1;
        }

        // Total discharge is the sum of the screen-on and screen-off percentages, e.g. 12 + 8 =
        // 20.
        int percent = mScrOnBat + mScrOffBat;
        String csmpResult = getConsumptionInfo(percent);

        List<String> result = new ArrayList<String>(LIST_INIT_CAPACITY);
        result.add(csmpResult);
        // The summary text is saved as extra description for fault 803005012 with status 3.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra("consumption", "803005012",
                result, 3);

        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr("consumption", getExtraStr());

        saveModuleInfo();
        addConsumptionChart(percent);

        if (checkResult != 1) {
            // Flags long screen-on use when on-time exceeds 4.5/24 (18.75%) of the total. With 10
            // h total and 2 h on, 2 × 24 = 48 exceeds 10 × 4.5 = 45, so fault 803005002 is
            // recorded with status 0.
            if ((mScrOnTime * HOUR_24) > (mAllTime * ENDURANCE_TIME)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("consumption", "803005002",
                        0);
                Log.e(TAG, "screen on time is too long.");
                if (mDetectFlag != 1) {
                    ModuleInfo.save(new ModuleInfo(null, "consumption", "LONG_SCREENON"));
                }
            }
        }
        return checkResult;
    }

    /**
     * Builds a compact record of the raw values, e.g. "AllTime:36000000 ScrOffTime:25200000
     * ScrOnBat:12 ScrOffBat:8 ScreenOffIdleTime:40".
     */
    private String getExtraStr() {
        StringBuilder result = new StringBuilder();
        result.append(ALL_TIME).append(mAllTime).append(SCR_OFF_TIME).append(mScrOffTime).append(SCR_ON_BAT)
                .append(mScrOnBat).append(SCR_OFF_BAT).append(mScrOffBat).append(SCREEN_OFF_IDLE_TIME)
                .append(mScreenOffIdleTime);
        return result.toString();
    }

    /**
     * Charts how long a full charge would last at the measured rate. With 10 h and 20% used the
     * total estimate is 10 × 100 / 20 = 50.0 h; with 3 h on-screen and 12% used the screen-on
     * estimate is 25.0 h. A zero total returns early so nothing divides by zero, and the second
     * bar needs a non-zero mScrOnBat.
     */
    private void addConsumptionChart(int percent) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if (percent == DEFAULT_INT) {
            return;
        }

        DdtChart csmpChart = new DdtChart(DdtChart.ChartType.BAR_CHART, mContext.getString(R.string.consumption_chart));
        csmpChart.setLabel("", "h");
        csmpChart.addChartData(mContext.getString(R.string.estimated_time),
                decimalFormat.format((mAllTime / 3600000.0 * PERCENT_UNIT_ONE_HUNDRED) / (mScrOnBat + mScrOffBat)));
        if (mScrOnBat != 0) {
            csmpChart.addChartData(mContext.getString(R.string.estimated_screenon_time),
                    decimalFormat.format(((mAllTime - mScrOffTime) / 3600000.0 * PERCENT_UNIT_ONE_HUNDRED)
                            / mScrOnBat));
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart("consumption", csmpChart);
    }

    /**
     * Hours are shown to one decimal, e.g. 36,000,000 ms becomes "10.0h"; the record is saved only
     * when the flag is not 1.
     */
    private void saveModuleInfo() {
        ModuleInfo csmpInfo = new ModuleInfo(null, "consumption", "INFO");
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        csmpInfo.addUniqInfo("[Used Time]:", decimalFormat.format(mAllTime / 3600000.0) + TIME_UNIT_HOUR);
        csmpInfo.addUniqInfo("[Screen Off Time]:", decimalFormat.format(mScrOffTime / 3600000.0) + TIME_UNIT_HOUR);
        csmpInfo.addUniqInfo("[Screen On Battery Ratio]:", mScrOnBat + UNIT_PERCENT);
        csmpInfo.addUniqInfo("[Screen Off Battery Ratio]:", mScrOffBat + UNIT_PERCENT);
        if (mDetectFlag != 1) {
            ModuleInfo.save(csmpInfo);
        }
    }

    /**
     * Times are rounded half up to one decimal hour, and off-time is total minus on-time, which
     * equals mScrOffTime. The shares use integer division: 12% on out of 20% total gives 60%, and
     * the off share is the remainder, 40%. With a zero total both shares are left out.
     */
    private String getConsumptionInfo(int percent) {
        String toTalTime = "";
        String onTime = "";
        String offTime = "";
        try {
            BigDecimal bd1 = new BigDecimal(mAllTime / 3600000.0);
            toTalTime = bd1.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
            bd1 = new BigDecimal(mScrOnTime / 3600000.0);
            onTime = bd1.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
            bd1 = new BigDecimal((mAllTime - mScrOnTime) / 3600000.0);
            offTime = bd1.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        } catch (NumberFormatException e) {
            Log.e(TAG, "Analyse_battstats BigDecimal exception");
        } catch (IllegalArgumentException | ArithmeticException e) {
            Log.e(TAG, "Analyse_battstats setScale exception");
        }
        // build the consumption summary text
        String csmpResult = mContext.getString(R.string.csmp_alltime) + toTalTime + TIME_UNIT_HOUR
                + mContext.getString(R.string.csmp_amount) + percent + UNIT_PERCENT
                + mContext.getString(R.string.among);
        csmpResult += mContext.getString(R.string.csmp_screenontime) + onTime + TIME_UNIT_HOUR;
        if (percent != 0) {
            csmpResult += (mContext.getString(R.string.csmp_amount_percent)
                    + (mScrOnBat * PERCENT_UNIT_ONE_HUNDRED) / percent + UNIT_PERCENT);
        }
        csmpResult += mContext.getString(R.string.csmp_screenofftime) + offTime + TIME_UNIT_HOUR;
        if (percent != 0) {
            csmpResult += (mContext.getString(R.string.csmp_amount_percent)
                    + (PERCENT_UNIT_ONE_HUNDRED - (mScrOnBat * PERCENT_UNIT_ONE_HUNDRED) / percent) + UNIT_PERCENT);
        }
        return csmpResult;
    }

    /**
     * Returns -1 when any of the four quantities was not found in the dump and the given result
     * otherwise; found values are only logged.
     */
    private int setAnalysisResult(int result) {
        int returnResult = result;
        if (mIsNeedCheckBattery) {
            returnResult = -1;
            Log.i(TAG, "warning! Time on battery Not Found!");
        } else {
            Log.i(TAG, "AllTime is : " + mAllTime / 3600000 + TIME_UNIT_HOUR);
        }
        if (mIsNeedCheckOff) {
            returnResult = -1;
            Log.i(TAG, "warning! Time on battery screen off Not Found!");
        } else {
            Log.i(TAG, "ScrOffTime is : " + mScrOffTime / 3600000 + TIME_UNIT_HOUR);
            Log.i(TAG, "ScreenOffIdleTime is : " + mScreenOffIdleTime);
        }
        if (mIsNeedCheckOn) {
            returnResult = -1;
            Log.i(TAG, "warning! Amount discharged while screen on Not Found!");
        } else {
            Log.i(TAG, "CheckScrOnBat is : " + mScrOnBat);
        }
        if (mIsNeedCheckScrOffBat) {
            Log.i(TAG, "warning! Amount discharged while screen off Not Found!");
            return -1;
        }
        Log.i(TAG, "CheckScrOffBat is : " + mScrOffBat);
        return returnResult;
    }

    /**
     * Splits the dump by the platform line separator and trims each line. Each quantity comes from
     * its first matching line only, so later lines with the same prefix are ignored. The
     * screen-off and "Screen on" lines share one flag, so whichever appears first decides the
     * off-time.
     */
    private void analyzeStr(String str) {
        String[] lines = str.split(System.lineSeparator());
        for (String line : lines) {
            String rebuildLines = line.trim();
            if (mIsNeedCheckBattery && rebuildLines.startsWith(TIME_ON_BATTERY)) {
                Log.e(TAG, TIME_ON_BATTERY + rebuildLines);
                checkAllTime(rebuildLines, CHECK_ALL_TIME);
                mIsNeedCheckBattery = false;
            } else if (mIsNeedCheckOff && rebuildLines.startsWith(TIME_ON_BATTERY_SCREEN_OFF)) {
                Log.e(TAG, TIME_ON_BATTERY_SCREEN_OFF + rebuildLines);
                checkAllTime(rebuildLines, CHECK_SCR_OFF_TIME);
                mIsNeedCheckOff = false;
            } else if (mIsNeedCheckOff && rebuildLines.startsWith(TIME_ON_BATTERY_SCREEN_ON)) {
                Log.e(TAG, TIME_ON_BATTERY_SCREEN_ON + rebuildLines);
                checkAllTime(rebuildLines, CHECK_SCR_ON_TIME);
                mIsNeedCheckOff = false;
            } else if (mIsNeedCheckOn && rebuildLines.startsWith(AMOUNT_DISCHARGED_WHILE_SCREEN_ON)) {
                Log.e(TAG, AMOUNT_DISCHARGED_WHILE_SCREEN_ON + rebuildLines);
                checkBatValue(rebuildLines, CHECK_SCR_ON_BAT);
                mIsNeedCheckOn = false;
            } else if (mIsNeedCheckScrOffBat && rebuildLines.startsWith(AMOUNT_DISCHARGED_WHILE_SCREEN_OFF)) {
                Log.e(TAG, AMOUNT_DISCHARGED_WHILE_SCREEN_OFF + rebuildLines);
                checkBatValue(rebuildLines, CHECK_SCR_OFF_BAT);
                mIsNeedCheckScrOffBat = false;
            }
        }
    }

    /**
     * Tries the old command first and falls back to the new one when its output is null or empty,
     * as NullUtil.isNull judges. It never returns null, so callers only test the length.
     */
    private String getBatteryInfoStr() {
        String tempStr = execBatteryCommand(DUMP_BATTERY_INFO_COMMAND_OLD);
        if (NullUtil.isNull(tempStr)) {
            tempStr = execBatteryCommand(DUMP_BATTERY_INFO_COMMAND_NEW);
            Log.i(TAG, "no dumpsys batteryinfo, use batterystats");
        }
        tempStr = (tempStr == null ? EMPTY_STRING : tempStr);
        return tempStr;
    }

    /**
     * Runs only one of the two dump commands and returns its standard output as text. Output is
     * read in 1024-byte chunks, each decoded as UTF-8. On an I/O error whatever was read so far is
     * returned, possibly an empty string, and the stream is closed in every case.
     */
    private String execBatteryCommand(String command) {
        if (!DUMP_BATTERY_INFO_COMMAND_OLD.equals(command) && !DUMP_BATTERY_INFO_COMMAND_NEW.equals(command)) {
            return EMPTY_STRING;
        }
        Runtime runTime = Runtime.getRuntime();
        InputStream inStream = null;
        StringBuilder sb = new StringBuilder(READ_RATE);

        try {
            inStream = runTime.exec(command).getInputStream();
            byte[] b = new byte[READ_RATE];
            int readLength;
            while ((readLength = inStream.read(b)) != -1) {
                sb.append(new String(b, 0, readLength, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Log.e(TAG, "[execCommand] IOException");
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "[execCommand] Close IOException");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Checks the battery capacity.
     *
     * @return True if the battery capacity check did not fail, else false.
     */
    public boolean checkBatteryFcc() {
        // BatteryCheckDdt returns 1 for a failed capacity check; any other value counts as a pass.
        int batteryResult = BatteryCheckDdt.startBatteryCapacityCheck(mContext, mDetectFlag);
        Log.i(TAG, "battery capacity result : " + batteryResult);
        return batteryResult != 1;
    }

    /**
     * Settings checks always run here; the dump analysis runs only below EMUI 8.0, and its 0 or -1
     * goes straight into the item result.
     */
    private void checkConsumption() {
        checkUserSetting();
        double version = CommonUtils.getEmuiVersion();
        if (version < 8.0) {
            setTestResult(analyseBattstats());
        }
    }

    /**
     * Whether PowerCount Need NFF Check.
     *
     * @return True if is Nff Check, else false.
     */
    public boolean isNffCheck() {
        // NFF checks are the flag-2 mode; several history and chart steps branch on this.
        return mDetectFlag == 2;
    }

    /**
     * Leak and NFF findings are recorded before the record check, so they apply even when the
     * database returned nothing. With records, a false from judgeConsumption fails the item. On
     * true, today's level -3 or 1 goes into the result, while level 0 adds advice 803005014 with
     * status 0 and applies the earlier-days result, 0 or -3. Returns false only when no records
     * were read.
     */
    private boolean checkCsmpInfoFromDb() {
        mPowerThermalProvide = new PowerThermalProvide(mContext, 7, 3);
        mConsumptionNffFromDubai = new ConsumptionNffFromDubai(mDetectFlag);
        Map<String, Map<String, String>> consumptionRecords = mPowerThermalProvide.getConsumptionByDay();

        analyseLeak();
        if (isNffCheck()) {
            analyseNffException();
        }

        if (consumptionRecords == null || consumptionRecords.isEmpty()) {
            Log.e(TAG, "read null from DB file, end check.");
            return false;
        }

        Log.i(TAG, "Start check consumption from history");

        if (judgeConsumption(consumptionRecords)) {
            if (mTodayExceptionLevel != -3) {
                if (mTodayExceptionLevel == 0) {
                    addFaultAdvice("803005014", "503005014", 0);
                } else if (mTodayExceptionLevel == 1) {
                    setTestResult(mTodayExceptionLevel);
                }
            } else {
                setTestResult(mTodayExceptionLevel);
            }
            if (mTodayExceptionLevel == 0) {
                setTestResult(mExceptionCheckResult);
            }
        } else {
            setTestResult(1);
        }
        return true;
    }

    /**
     * Evaluates the PowerThermal fault tree with a validator that never reports a fault itself;
     * for fault 803005029 it hands the input data to ThresholdParse. The validator is installed
     * only around getNormalDetectionResult and cleared straight after, then the outcome is saved.
     * A null instance skips everything and leaves mIncludeTreeInfoResult null.
     */
    private void checkFaultTree() {
        if (mFtInstance == null) {
            Log.e(TAG, "checkFaultTree mFtInstance is null");
            return;
        }
        Log.i(TAG, "checkFaultTree");
        InterfaceRuleValidatorWithFaultId rule = new InterfaceRuleValidatorWithFaultId() {
            public boolean validateFault(String inputData, String faultId, String lib) {
                if ("803005029".equals(faultId)) {
                    Log.i(TAG, "parse nff threshold.");
                    ThresholdParse.getInstance().parseFaultTreeThreshold(inputData);
                }
                return false;
            }

            public boolean validateFault(String inputData) {
                return false;
            }
        };
        mFtInstance.setInterfaceRuleValidator(rule);
        mIncludeTreeInfoResult = mFtInstance.getNormalDetectionResult(TREE_TAG);
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
        mFtInstance.setInterfaceRuleValidator(null);
        saveFaultTreeResult();
    }

    /**
     * Builds the seven-day chart, records exception and hotspot faults, and returns whether the
     * failure count passes; missing records or a missing provider count as a pass. Day index 0 is
     * today at x position 7, and index 6 sits at position 1. The chart items must be filled before
     * analyseExceptionDate, which reads mExceptionLists.
     */
    private boolean judgeConsumption(Map<String, Map<String, String>> chartDayPoint) {
        if (NullUtil.isNull(chartDayPoint) || NullUtil.isNull(mPowerThermalProvide)) {
            Log.e(TAG, "judgeConsumption : consumptionRecords or mPowerThermalProvide is null.");
            return true;
        }

        String date = DateUtil.getDaysAgo(0);
        String startDate = getChartShowTime(DateUtil.dateToString(
                DateUtil.addDay(DateUtil.stringToDate(date), -6)));
        String endDate = getChartShowTime(date);

        DdtChartOther parentItem = new DdtChartOther("ItemParent");
        configParentItemLabelParam(parentItem, startDate, endDate);

        ChartItem powerLossItem = getBatteryDropItem(R.string.csmp_chart_power_consume);
        ChartItem exceptionItem = getBatteryDropItem(R.string.csmp_chart_power_consume_ex);
        for (int index = 0; index < 7; index++) {
            createParentItemInfo(chartDayPoint, parentItem, powerLossItem, exceptionItem, index);
        }

        getExceptionDate(parentItem, powerLossItem, exceptionItem);
        analyseExceptionDate();
        analyseWifiAp();

        return isFailCountResult();
    }

    /**
     * Sets the parent chart titles and axis names, and a subtitle of "start~end" followed by two
     * text resources. It also adds two reference lines, labelled for serious and light users, at
     * 95 and 55.
     */
    private void configParentItemLabelParam(DdtChartOther parentItem, String startDate, String endDate) {
        // Nothing to configure when the chart or either date is missing.
        if (NullUtil.isNull(parentItem) || NullUtil.isNull(startDate, endDate)) {
            return;
        }

        String subTitle = startDate + TILDE + endDate + mContext.getString(R.string.recent)
                + System.lineSeparator() + mContext.getString(R.string.show_detail);
        parentItem.setCommonData(mContext.getString(R.string.consumption_chart),
                mContext.getString(R.string.consumption_chart), mContext.getString(R.string.date),
                mContext.getString(R.string.csmp_chart_power_consume), STAND_TYPE);
        parentItem.setSubTitleAndRoundFlag(subTitle, FALSE);
        parentItem.addStandLine("95", mContext.getString(R.string.serious_user), "1");
        parentItem.addStandLine("55", mContext.getString(R.string.light_user), "0");
    }

    /**
     * Creates an empty bar series with the given legend and tips turned on; used for both the
     * normal and the exception day series.
     */
    private ChartItem getBatteryDropItem(int csmpChartPowerConsume) {
        ChartItem powerLossItem = new ChartItem();
        powerLossItem.setData("legend", mContext.getString(csmpChartPowerConsume))
                .setData("type", BAR_CHART)
                .setData("tips", TRUE_STR);
        return powerLossItem;
    }

    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" date to the slash form before DubaiHiViewUtils formats it
     * for display; a null or empty date gives "".
     */
    private String getChartShowTime(String date) {
        if (NullUtil.isNull(date)) {
            return "";
        }
        return DubaiHiViewUtils.dateForShow(DateUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss",
                "yyyy/MM/dd HH:mm:ss"));
    }

    // With few recorded days any failure fails; otherwise more than two failures fail.
    private boolean isFailCountResult() {
        // Worked cases: 4 recorded days with 1 failure fail, 4 days with none pass, 6 days with 2
        // failures pass and 6 days with 3 fail. The provider is queried again for the day map on
        // each check.
        if (mPowerThermalProvide.getConsumptionByDay().size() <= MIN_CSMP_DAY
                && mPowerThermalProvide.getFailCount() >= MIN_COUNT_FAIL) {
            return false;
        }
        return mPowerThermalProvide.getConsumptionByDay().size() <= MIN_CSMP_DAY
                || mPowerThermalProvide.getFailCount() <= MIN_COUNT_FAIL_2;
    }

    /**
     * A power-off leak in the week and a sleep-current fault each add status-1 advice and fail the
     * item.
     */
    private void analyseLeak() {
        if (mConsumptionNffFromDubai.getWeekExceptionPowerOffLeaks().size() > 0) {
            // there is a power-off leak
            addFaultAdvice("803005020", "503005020", 1);
            setTestResult(1);
        }

        if (mConsumptionNffFromDubai.getIsSleepCurrentFault()) {
            // there is a sleep current leak
            addFaultAdvice("803005030", "503005030", 1);
            setTestResult(1);
        }
    }

    /**
     * Runs only in NFF mode. CPU abnormalities add status-3 advice and merge status 0, then the
     * per-category exception dates and high-power setting items are recorded.
     */
    private void analyseNffException() {
        if (mConsumptionNffFromDubai.getWeekCpuAbnormalExceptions().size() > 0) {
            addFaultAdvice("803005022", "503005022", 3);
            setTestResult(0);
        }

        setNffInfoFault();
        setNffHighPowerSettingsFaults();
    }

    /**
     * Forwards each high-power settings item from the NFF analysis to the saver as it is.
     */
    private void setNffHighPowerSettingsFaults() {
        mConsumptionNffFromDubai.getHighPowerSettingsResultItems().forEach(resultItem ->
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultItem("consumption", resultItem));
    }

    /**
     * Each of the five NFF categories is recorded with its exception dates as extras and status 3,
     * only when it has dates.
     */
    private void setNffInfoFault() {
        addNffFaultIdAndAdvice("803005023", "503005023",
                mConsumptionNffFromDubai.getDisplayExceptionDate(), 3);
        addNffFaultIdAndAdvice("803005024", "503005024",
                mConsumptionNffFromDubai.getWifiSignalExceptionDate(), 3);
        addNffFaultIdAndAdvice("803005026", "503005026",
                mConsumptionNffFromDubai.getWifiP2pExDate(), 3);
        addNffFaultIdAndAdvice("803005027", "503005027",
                mConsumptionNffFromDubai.getAodExDate(), 3);
        addNffFaultIdAndAdvice("803005028", "503005028",
                mConsumptionNffFromDubai.getMaxAudioExDate(), 3);
    }

    /**
     * Skips null or empty ids and date lists; otherwise saves the dates as fault extras with
     * advice and merges status 0 into the item result.
     */
    private void addNffFaultIdAndAdvice(String faultId, String advice, List<String> exDays, int detectStats) {
        if (NullUtil.isNull(faultId, advice) || NullUtil.isNull(exDays)) {
            return;
        }

        addFaultExtraAndAdvice(faultId, advice, exDays, detectStats);
        setTestResult(0);
    }

    /**
     * Picks the hotspot entry with the longest open time of at least 30 minutes; on ties the first
     * entry seen is kept. Extras are the open time in hours, the second pair value divided by 3600
     * and the entry key, numbers to two decimals: 5,400,000 ms gives "1.50" and 7,200 gives
     * "2.00". When no entry qualifies, nothing is added.
     */
    private void analyseWifiAp() {
        Map<String, Pair<Long, Long>> wifiApWeekInfo = mPowerThermalProvide.getWifiApWeekInfo();
        if (wifiApWeekInfo.isEmpty()) {
            return;
        }
        String keyCount = null;
        long maxTime = 0;
        long count = 0;
        for (Entry<String, Pair<Long, Long>> item : wifiApWeekInfo.entrySet()) {
            long wifiOpenTime = item.getValue().first;
            long wifiCount = item.getValue().second;
            if (wifiOpenTime < HALF_HOUR_MILLISECOND) {
                continue;
            }

            if (wifiOpenTime > maxTime) {
                keyCount = item.getKey();
                maxTime = wifiOpenTime;
                count = wifiCount;
            }
        }
        if (maxTime == 0) {
            return;
        }

        List<String> extras = new ArrayList<>();
        extras.add(String.format(Locale.ENGLISH, "%.2f", (float) maxTime / HOUR_IN_MILLISECOND));
        extras.add(String.format(Locale.ENGLISH, "%.2f", (float) count / HOUR_SECOND));
        extras.add(keyCount);

        addFaultExtraAndAdvice("803005047", "503005047", extras, 3);
    }

    /**
     * Splits each exception state's dates into today, handled by handleTodayException, and earlier
     * days, joined with ", " and saved by switchForIndex. Today is found by comparing display
     * strings formatted the same way as in addItem. A state with only today's date produces no
     * earlier-days fault.
     */
    private void analyseExceptionDate() {
        String date = DateUtil.getDaysAgo(0);
        String startDate = DubaiHiViewUtils.dateForShow(DateUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss",
                "yyyy/MM/dd HH:mm:ss"));
        if (NullUtil.isNull(mExceptionLists)) {
            return;
        }
        for (Entry<Integer, List<String>> item : mExceptionLists.entrySet()) {
            int exceptionType = item.getKey();
            List<String> dateList = item.getValue();
            if (NullUtil.isNull(dateList)) {
                continue;
            }
            StringBuilder dateStr = new StringBuilder("");
            for (int dateIndex = 0, size = dateList.size(); dateIndex < size; dateIndex++) {
                String dateItem = dateList.get(dateIndex);
                if (dateItem.equals(startDate)) {
                    // For today
                    handleTodayException(exceptionType);
                } else {
                    // For other 6 days
                    dateStr.append(dateItem);
                    if (dateIndex != dateList.size() - 1) {
                        dateStr.append(COMMA);
                    }
                }
            }

            if (NullUtil.isNull(dateStr.toString())) {
                continue;
            }
            List<String> list = new ArrayList<>(LIST_INIT_CAPACITY);
            list.add(dateStr.toString());
            switchForIndex(exceptionType, list);
        }
    }

    /**
     * States 1 to 3 give status-1 advice and level 1; states 4 to 6 give status-2 advice and level
     * -3. States 1 and 4, 2 and 6, and 3 and 5 share a fault id, and any other state is ignored.
     */
    private void handleTodayException(int iCount) {
        switch (iCount) {
            case 3:
                addFaultAdvice("803005015", "503005015", 1);
                mTodayExceptionLevel = 1;
                break;
            case 1:
                addFaultAdvice("803005016", "503005016", 1);
                mTodayExceptionLevel = 1;
                break;
            case 2:
                addFaultAdvice("803005017", "503005017", 1);
                mTodayExceptionLevel = 1;
                break;
            case 4:
                addFaultAdvice("803005016", "503005016", 2);
                mTodayExceptionLevel = -3;
                break;
            case 5:
                addFaultAdvice("803005015", "503005015", 2);
                mTodayExceptionLevel = -3;
                break;
            case 6:
                addFaultAdvice("803005017", "503005017", 2);
                mTodayExceptionLevel = -3;
                break;
            default:
                break;
        }
    }

    /**
     * Records earlier exception days under one fault per state pair (1 and 4, 2 and 6, 3 and 5)
     * with status 2 and sets the earlier-days result to -3; other states add nothing.
     */
    private void switchForIndex(Integer exceptionType, List<String> list) {
        switch (exceptionType) {
            case 1:
            case 4:
                addFaultExtraAndAdvice("803002015", "503002015", list, 2);
                mExceptionCheckResult = -3;
                break;
            case 2:
            case 6:
                addFaultExtraAndAdvice("803002016", "503002016", list, 2);
                mExceptionCheckResult = -3;
                break;
            case 3:
            case 5:
                addFaultExtraAndAdvice("803003003", "503003003", list, 2);
                mExceptionCheckResult = -3;
                break;
            default:
                break;
        }
    }

    /**
     * Saves the extras as the fault's description, then the advice with the same status.
     */
    private void addFaultExtraAndAdvice(String faultId, String advice, List<String> extras, int detectStats) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra("consumption", faultId, extras,
                detectStats);
        addFaultAdvice(faultId, advice, detectStats);
    }

    /**
     * Every advice goes to the "consumption" item of the saver for the current flag.
     */
    private void addFaultAdvice(String faultId, String compAdviceID, int result) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("consumption", faultId,
                compAdviceID, result);
    }

    /**
     * Merges the new status with the stored one through CommonUtils.checkTestResult and stores the
     * outcome, so the final result depends on all earlier calls, not only the last.
     */
    private void setTestResult(int detectStats) {
        Log.i(TAG, "set result:" + detectStats);
        int result = CommonUtils.checkTestResult(
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).getResultOfTestItem("consumption"), detectStats);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("consumption", result);
    }

    /**
     * Attaches both day series to the parent chart, which is saved only when either series has
     * data. Exception dates from the provider are joined with ", ", so ["a", "b"] becomes "a, b",
     * and saved with fault 803005009 and status 3.
     */
    private void getExceptionDate(DdtChartOther parentItem, ChartItem powerLossItem, ChartItem exceptionItem) {
        parentItem.addItemDataList(powerLossItem);
        parentItem.addItemDataList(exceptionItem);

        if (powerLossItem.hasData() || exceptionItem.hasData()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart("consumption", parentItem);
        }

        List<String> exDateList = mPowerThermalProvide.getExceptionDate();

        if (!NullUtil.isNull(exDateList)) {
            int listSize = exDateList.size();
            String dateStr = exDateList.get(0);
            for (int index = 1; index < listSize; index++) {
                dateStr += (COMMA + exDateList.get(index));
            }
            List<String> list = new ArrayList<String>(LIST_INIT_CAPACITY);
            list.add(dateStr);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdviceExtra("consumption", "803005009",
                    "503005009", list, 3);
        }
    }

    /**
     * Adds one day's column. The x label is added before any early return, so every day of the
     * week gets a label even without a bar. A day without a record, or with a total drop of null
     * or "0", gets no bar. With a bar, the charge info follows. A child chart comes only with a
     * non-zero end hour and isWriteChildItem's consent, filled from NFF data in NFF mode and from
     * the provider otherwise.
     */
    private void createParentItemInfo(Map<String, Map<String, String>> chartDayPoint, DdtChartOther parentItem,
                                      ChartItem powerLossItem, ChartItem exceptionItem, int index) {
        if (NullUtil.isNull(chartDayPoint) || NullUtil.isNull(mPowerThermalProvide)) {
            Log.d(TAG, "createParentItemInfo chartDayPoint is null or empty.");
            return;
        }
        String date = DateUtil.getDaysAgo(index);
        String historyDate = DubaiHiViewUtils.dateForShow(DateUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss",
                "yyyy/MM/dd HH:mm:ss"));
        String weekDate = historyDate + DateUtil.dateToWeek(date, mContext);
        parentItem.addCommonxLabel(
                "" + (7 - index), weekDate);

        // Records are keyed by the DubaiHiViewUtils day-index form of the date, not by the display
        // date.
        String dateForIndex = DubaiHiViewUtils.dateForIndexByDay(date);
        // skip days without a record
        if (!chartDayPoint.containsKey(dateForIndex)) {
            Log.i(TAG, "not contain dateForIndex :" + dateForIndex);
            return;
        }
        Map<String, String> dayInfo = chartDayPoint.get(dateForIndex);
        if (NullUtil.isNull(dayInfo)) {
            Log.i(TAG, "dayInfo is null or empty");
            return;
        }

        String batteryDrop = dayInfo.get("TOTALBATDROP");
        if (NullUtil.isNull(batteryDrop) || "0".equals(batteryDrop)) {
            Log.i(TAG, date + ", totalBatDrop is 0!");
            return;
        }

        addItem(powerLossItem, exceptionItem, index, batteryDrop);
        addChargeInfo(parentItem, date, weekDate, dayInfo);

        int endHour = getEndHour(date);
        if (endHour == 0) {
            Log.i(TAG, date + ", endHour is 0!");
            return;
        }

        if (!isWriteChildItem()) {
            Log.d(TAG, "don't write ItemChild chart");
            return;
        }

        DdtChartOther itemChild = new DdtChartOther("ItemChild");
        setCommonData(date, historyDate, weekDate, itemChild);
        getTopAppsByDay(date, itemChild);
        addCommonxLabel(endHour, itemChild);
        if (isNffCheck()) {
            createNffChartInfo(date, weekDate, endHour, itemChild);
        } else {
            getBatteryDropInfo(date, endHour, itemChild);
        }
        parentItem.addSubChart(itemChild);
    }

    /**
     * Builds the NFF child chart: hourly level and screen-on/off bars, daily top apps, the day's
     * settings tip and per-hour top components, all keyed by the day-index date.
     */
    private void createNffChartInfo(String date, String weekDate, int endHour, DdtChartOther itemChild) {
        String dayDateForIndex = DubaiHiViewUtils.dateForIndexByDay(date);
        createHourGasGaugesItem(date, endHour, itemChild, dayDateForIndex); // 24H level/screen on chart
        // add DubaiDayTopApp item chart
        createDayTopAppItem(weekDate, dayDateForIndex, itemChild);
        // add DubaiDaySettingInfo item chart
        createItemDaySettingInfo(weekDate, dayDateForIndex, itemChild);
        createItemHourComponentTopN(dayDateForIndex, endHour, itemChild);
    }

    /**
     * Adds two daily top-app lists, one for screen-on and one for screen-off; each is skipped when
     * its map has no entry for the day.
     */
    private void createDayTopAppItem(String weekDate, String dayDate, DdtChartOther itemChild) {
        createItemDayAppTopN(weekDate, mContext.getString(R.string.csmp_daily_power_intensive_apps_screen_on), dayDate,
                mConsumptionNffFromDubai.getWeekDayAppScrOnTopN(), itemChild);
        createItemDayAppTopN(weekDate, mContext.getString(R.string.csmp_daily_power_intensive_apps_screen_off), dayDate,
                mConsumptionNffFromDubai.getWeekDayAppScrOffTopN(), itemChild);
    }

    /**
     * Flag 1 always writes child charts; otherwise only NFF mode with screen-total level data
     * does, so flag 0 never does.
     */
    private boolean isWriteChildItem() {
        if (mDetectFlag == 1) {
            return true;
        }
        Map<String, Map<String, Integer>> weekDisScreenTotalLevels =
                mConsumptionNffFromDubai.getWeekDisScreenTotalLevels();
        if (!isNffCheck() || NullUtil.isNull(weekDisScreenTotalLevels)) {
            return false;
        }
        return true;
    }

    /**
     * Adds up to three series, each only when the NFF data holds the day: a battery-level line
     * sampled from the provider, then hourly screen-on and screen-off bars.
     */
    private void createHourGasGaugesItem(String date, int endHour, DdtChartOther itemChild, String dayDateForIndex) {
        // create BatteryLvl dot chart
        Map<String, Map<String, Integer>> weekDisScreenTotalLevels =
                mConsumptionNffFromDubai.getWeekDisScreenTotalLevels();
        if (!NullUtil.isNull(weekDisScreenTotalLevels) && weekDisScreenTotalLevels.containsKey(dayDateForIndex)) {
            String type = lowerCase(DdtChart.ChartType.LINE_CHART.toString());
            ChartItem nffBatteryItem = createGasGaugesChartItem(R.string.csmp_chart_battey_level, type);
            Map<String, String> byDay = mPowerThermalProvide.getBatteryLevelByDay(date, "yyyy-MM-dd HH:mm:ss");
            Map<String, String> batteryChargeState =
                    mPowerThermalProvide.getBatteryChargeState(date, "yyyy-MM-dd HH:mm:ss");
            createNffBatteryLvlInfo(byDay, batteryChargeState, itemChild, endHour);
            itemChild.addItemDataList(nffBatteryItem);
        }

        Map<String, Map<String, Integer>> weekDisScreenOnLevels = mConsumptionNffFromDubai.getWeekDisScreenOnLevels();
        if (!NullUtil.isNull(weekDisScreenOnLevels) && weekDisScreenOnLevels.containsKey(dayDateForIndex)) {
            String type = lowerCase(DdtChart.ChartType.BAR_CHART.toString());
            ChartItem screenOnItem = createGasGaugesChartItem(R.string.csmp_power_consumption_screen_on, type);
            createItemChildItemInfo(weekDisScreenOnLevels.get(dayDateForIndex), screenOnItem, endHour);
            itemChild.addItemDataList(screenOnItem);
        }

        Map<String, Map<String, Integer>> weekDisScreenOffLevels = mConsumptionNffFromDubai.getWeekDisScreenOffLevels();
        if (!NullUtil.isNull(weekDisScreenOffLevels) && weekDisScreenOffLevels.containsKey(dayDateForIndex)) {
            String type = lowerCase(DdtChart.ChartType.BAR_CHART.toString());
            ChartItem screenOffItem = createGasGaugesChartItem(R.string.csmp_power_consumption_screen_off, type);
            createItemChildItemInfo(weekDisScreenOffLevels.get(dayDateForIndex), screenOffItem, endHour);
            itemChild.addItemDataList(screenOffItem);
        }
    }

    /**
     * Turns the day's level and charge-state maps into 24 hourly averages and adds them as a line
     * series; a null level map adds nothing.
     */
    private void createNffBatteryLvlInfo(Map<String, String> lvlTimeBatteryLvl,
        Map<String, String> batTimeBatteryChargeState, DdtChartOther itemChild, int endHour) {
        if (NullUtil.isNull(lvlTimeBatteryLvl)) {
            return;
        }
        List<DubaiBatteryDot> statsData = getDubaiBatteryDots(lvlTimeBatteryLvl, batTimeBatteryChargeState, endHour);
        ChartItem batteryItem = sampleBatteryDot(statsData);
        batteryItem.setData("legend",
                mContext.getString(R.string.csmp_chart_battey_level));
        batteryItem.setData("type",
                lowerCase(DdtChartOther.ChartType.LINE_CHART.toString()));
        batteryItem.setData("tips", FALSE);
        itemChild.addItemDataList(batteryItem);
    }

    /**
     * Creates an empty series with a legend, a type and tips turned on.
     */
    private ChartItem createGasGaugesChartItem(int resID, String itemType) {
        ChartItem screenChartItem = new ChartItem();
        screenChartItem.setData("legend", mContext.getString(resID))
                .setData("type", itemType)
                .setData("tips", TRUE_STR);
        return screenChartItem;
    }

    /**
     * Adds a settings tip sub-chart for the day only when ConsComponentHelper returns text for it.
     */
    private void createItemDaySettingInfo(String weekDate, String dayDate,
                                          DdtChartOther itemChild) {
        if (NullUtil.isNull(dayDate)) {
            return;
        }
        String csmpSetting =
                ConsComponentHelper.getSettingInfoData(mContext, dayDate, mConsumptionNffFromDubai.getAllSettingInfoRecords());
        if (NullUtil.isNull(csmpSetting)) {
            return;
        }
        String legend = mContext.getString(R.string.csmp_setting_info);
        DdtChartOther itemTips = new DdtChartOther("ItemTips");
        itemTips.setData("id", weekDate)
                .setData("legend", legend).setData("data", csmpSetting);
        itemChild.addSubChart(itemTips);
    }

    /**
     * Adds screen-on and screen-off component sub-charts for hours 1 up to the lesser of 24 and
     * endHour; an hour without data for one screen state gets no sub-chart for it.
     */
    private void createItemHourComponentTopN(String dayDate, int endHour, DdtChartOther itemChild) {
        int spanHour = 1;
        while (spanHour <= HOUR_24 && spanHour <= endHour) {
            int currentHour = spanHour++;
            // create screen on item
            Map<String, HourlyTopScreenApp> scrOnEnergyTop =
                    mConsumptionNffFromDubai.getWeekHourScrOnEnergyTopN(dayDate, currentHour);
            String hourLabel = CharterUtils.getHourLabel(currentHour, mContext);
            createTopAppChart(R.string.csmp_power_app_sreen_on, hourLabel, itemChild, scrOnEnergyTop);
            // create screen off item
            Map<String, HourlyTopScreenApp> scrOffEnergyTop =
                    mConsumptionNffFromDubai.getWeekHourScrOffEnergyTopN(dayDate, currentHour);
            createTopAppChart(R.string.csmp_power_app_sreen_off, hourLabel, itemChild, scrOffEnergyTop);
        }
    }

    /**
     * Skips when the label, chart or data is null or empty; otherwise adds one sub-chart for the
     * hour and screen state.
     */
    private void createTopAppChart(int resID, String hourLabel, DdtChartOther itemChild,
        Map<String, HourlyTopScreenApp> topAppData) {
        if (NullUtil.isNull(hourLabel) || NullUtil.isNull(itemChild)
                || NullUtil.isNull(topAppData)) {
            return;
        }
        String legend = mContext.getString(resID);
        itemChild.addSubChart(createTopAppComponents(hourLabel, legend, topAppData));
    }

    /**
     * Labels and titles are set first, so a sub-chart with an empty data map still carries its
     * axis labels; items are added only when data exists.
     */
    private DdtChartOther createTopAppComponents(String hourLabel, String legend,
        Map<String, HourlyTopScreenApp> topAppData) {
        DdtChartOther subItemChild = new DdtChartOther("ItemSubChild");
        subItemChild.setCommonData(hourLabel, legend, mContext.getString(R.string.time), "", STAND_TYPE);
        subItemChild.setData("datatitle", legend);
        // get xLabel by data
        String xLabelArray = ConsComponentHelper.getItemSubChildXlabel(mContext, topAppData);
        subItemChild.setData("data", "");
        subItemChild.setData("xLabel", xLabelArray);
        subItemChild.setData("yTitle",
                mContext.getString(R.string.csmp_power_consumption_mah));
        subItemChild.setData("subTitle", "");
        subItemChild.setData("RoundFlg", FALSE);
        subItemChild.setData("xTitle", "");
        if (topAppData.size() <= 0) {
            return subItemChild;
        }
        ConsComponentHelper.addItemSubChildItem(subItemChild, mContext, topAppData);
        return subItemChild;
    }

    /**
     * Joins the day's apps into "name, hourRange, percent;;" entries. The name falls back to the
     * package name, the percent is left out when missing, and apps without an hour range are
     * skipped. With no entries, no list is added.
     */
    private void createItemDayAppTopN(String weekDate, String legend, String dayDate,
                                      Map<String, List<DailyTopScreenApp>> topAppData, DdtChartOther itemChild) {
        if (NullUtil.isNull(dayDate) || NullUtil.isNull(topAppData)) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        List<DailyTopScreenApp> hourlyTopScreenApps = topAppData.get(dayDate);
        if (NullUtil.isNull(hourlyTopScreenApps)) {
            return;
        }
        for (DailyTopScreenApp dailyTopScreenApp : hourlyTopScreenApps) {

            String packageName = dailyTopScreenApp.getPackageName();

            String name = Utils.getProgramNameByPackageName(mContext, packageName);
            if (NullUtil.isNull(name)) {
                name = packageName;
            }
            String dateArray =
                    DateUtil.getHourRange(dailyTopScreenApp.getDateHour(), "yyyy-MM-dd HH");

            String percent = dailyTopScreenApp.getPercent();
            if (NullUtil.isNull(name) || NullUtil.isNull(dateArray)) {
                continue;
            }
            stringBuilder.append(name).append(COMMA).append(dateArray);
            if (!NullUtil.isNull(percent)) {
                stringBuilder.append(COMMA).append(percent);
            }
            stringBuilder.append(DOUBLE_SEMICOLON);
        }
        if (NullUtil.isNull(stringBuilder.toString())) {
            return;
        }
        ChartItem powerItemChild = new ChartItem();
        powerItemChild.setData("id", weekDate)
                .setData("legend", legend)
                .setData("data", stringBuilder.toString());
        itemChild.addInfoList(powerItemChild);
    }

    /**
     * Adds one bar per hour from 1 to the lesser of 24 and endHour, with 0 for hours missing from
     * the map; endHour 3 gives bars for hours 1, 2 and 3.
     */
    private void createItemChildItemInfo(Map<String, Integer> levelTimesHour, ChartItem screenOnItem, int endHour) {
        if (NullUtil.isNull(levelTimesHour)) {
            return;
        }
        int spanHour = 1;
        while (spanHour <= HOUR_24 && spanHour <= endHour) {
            int value = levelTimesHour.getOrDefault("" + spanHour, 0);
            screenOnItem.addItemData("" + spanHour, "" + spanHour++, STAND_TYPE, "" + value);
        }
    }

    /**
     * Non-NFF child chart: a level line when level data exists, then hourly drop bars with top-app
     * sub-charts when drop data exists.
     */
    private void getBatteryDropInfo(String date, int endHour, DdtChartOther itemChild) {
        Map<String, String> lvlTimeBatteryLvl = mPowerThermalProvide.getBatteryLevelByDay(date, "yyyy-MM-dd HH:mm:ss");
        Map<String, String> batTimeBatteryChargeState =
                mPowerThermalProvide.getBatteryChargeState(date, "yyyy-MM-dd HH:mm:ss");
        if (!NullUtil.isNull(lvlTimeBatteryLvl)) {
            createBatteryLvlInfo(lvlTimeBatteryLvl, batTimeBatteryChargeState, itemChild, endHour);
        }
        Map<String, List<Map<String, String>>> topApp = mPowerThermalProvide.getTopAppByHour(date, "yyyy-MM-dd HH:mm:ss", true);
        Map<String, String> byDay = mPowerThermalProvide.getBatteryDropByDay(date, "yyyy-MM-dd HH:mm:ss");
        if (!NullUtil.isNull(byDay)) {
            createBatteryDropInfo(byDay, itemChild, topApp, endHour);
        }
    }

    /**
     * Labels hours 1 up to the lesser of 24 and endHour, using the hour number when CharterUtils
     * returns no label; the index advances inside each branch.
     */
    private void addCommonxLabel(int endHour, DdtChartOther itemChild) {
        int index = 1;
        while (index <= HOUR_24 && index <= endHour) {
            String label = CharterUtils.getHourLabel(index, mContext);
            if (!NullUtil.isNull(label)) {
                itemChild.addCommonxLabel("" + index++, label);
            } else {
                itemChild.addCommonxLabel("" + index, "" + index++);
            }
        }
    }

    /**
     * The day's top-app text is looked up under the same date string passed to the provider;
     * nothing is set when it is empty.
     */
    private void getTopAppsByDay(String date, DdtChartOther itemParent) {
        Map<String, Map<String, Float>> topAppByDay = mPowerThermalProvide.getTopAppByDay(date, "yyyy-MM-dd HH:mm:ss");
        if (NullUtil.isNull(topAppByDay)) {
            return;
        }
        // add item_data
        Map<String, Float> infoByDay = topAppByDay.get(date);
        String topAppsDayDesc = "";
        if (!NullUtil.isNull(infoByDay)) {
            topAppsDayDesc = getTopAppsDayDesc(infoByDay);
        }
        if (!NullUtil.isNull(topAppsDayDesc)) {
            itemParent.setData("datatitle",
                    mContext.getString(R.string.csmp_chart_day_app_consume));
            itemParent.setData("data", topAppsDayDesc);
        }
    }

    /**
     * Lists at most five apps in the map's iteration order, one per line, like "1.AppName:
     * 12.5mAH"; null keys are skipped and do not use up a number.
     */
    private String getTopAppsDayDesc(Map<String, Float> infoByDay) {
        int index = 1;
        String topAppsDayValue = "";
        for (String key : infoByDay.keySet()) {
            if (NullUtil.isNull(key) || !infoByDay.containsKey(key)) {
                continue;
            }
            float temp = infoByDay.get(key);

            String appname =
                    CommonUtils.getProgramNameByPackageName(mContext, key);
            topAppsDayValue += (index + DOT + appname + COLON + SPACE + temp + DATA_MAH + System.lineSeparator());
            index++;
            if (index > NUM_TOP_APP_DAY) {
                break;
            }
        }
        return topAppsDayValue;
    }

    /**
     * The subtitle spans the day from 00:00 to 00:00 of the next day, followed by a line break and
     * the detail text.
     */
    private void setCommonData(String date, String historyDate, String weekDate, DdtChartOther itemChild) {
        String endDate = DubaiHiViewUtils.dateForShow(DateUtil.formatDate(DateUtil.dateToString(
                DateUtil.addDay(DateUtil.stringToDate(date), 1)),
                "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss"));
        String importSubTitle = historyDate + DEFAULT_TIME_DISPLAY + TILDE + endDate + DEFAULT_TIME_DISPLAY
                + System.lineSeparator();
        String basSubTitle = importSubTitle + mContext.getString(R.string.show_detail_for_power_thermal);
        itemChild.setCommonData(weekDate, mContext.getString(R.string.csmp_chart_hour),
                mContext.getString(R.string.time), "", STAND_TYPE);

        itemChild.setSubTitleAndRoundFlag(basSubTitle, FALSE);
    }

    /**
     * Takes the end hour from the provider; unparsable text gives 0, which stops child charts for
     * that day.
     */
    private int getEndHour(String date) {
        int endHour = 0; // default is 0 hour.
        try {
            endHour = Integer.parseInt(mPowerThermalProvide.getEndTime(date, "yyyy-MM-dd HH:mm:ss"));
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        return endHour;
    }

    /**
     * Adds the day's info text. Charge, discharge and screen-on durations appear only when all
     * three are present. In NFF mode it adds screen-off discharge and the day's CPU abnormal
     * count, 0 when absent. The low-battery or power-saving line is added unless the device is on
     * EMUI 8.x with no power data.
     */
    private void addChargeInfo(DdtChartOther itemParent, String date, String weekDate,
                               Map<String, String> batteryInfo) {
        String chargingDuration = batteryInfo.get("CHARGETIME");
        String dischargingDuration = batteryInfo.get("DISCHARGETIME");
        String screenOnDuration = batteryInfo.get("DISCHARGE_SCR_ON_TIME");
        StringBuilder stringBuilder = new StringBuilder();

        if (!NullUtil.isNull(chargingDuration) && !NullUtil.isNull(dischargingDuration)
                && !NullUtil.isNull(screenOnDuration)) {
            concatenateUserBehaviorInfo(stringBuilder, R.string.csmp_charge_period, chargingDuration);
            concatenateUserBehaviorInfo(stringBuilder, R.string.csmp_discharge_period, dischargingDuration);
            concatenateUserBehaviorInfo(stringBuilder, R.string.csmp_discharge_srceenon_period, screenOnDuration);
        }

        if (isNffCheck()) {
            String dayDateForIndex = DubaiHiViewUtils.dateForIndexByDay(date);
            // add screen-off discharging duration
            String dischargingScrOffDuration =
                    batteryInfo.getOrDefault("DISCHARGE_SCR_OFF_TIME", "");
            concatenateUserBehaviorInfo(
                    stringBuilder, R.string.csmp_discharging_duration, dischargingScrOffDuration);
            // add cpu abnormal times
            Map<String, Integer> weekCpuAbnormals = mConsumptionNffFromDubai.getWeekCpuAbnormals();
            int cpuTimes = 0;
            if (!NullUtil.isNull(weekCpuAbnormals) && weekCpuAbnormals.containsKey(dayDateForIndex)) {
                cpuTimes = weekCpuAbnormals.get(dayDateForIndex);
            }
            stringBuilder.append(mContext.getString(R.string.csmp_daily_cpu_loaded_times, ("" + cpuTimes)))
                    .append(System.lineSeparator());
            // add low battery time and power save time
            Map<String, Map<String, String>> powerByDay = mPowerThermalProvide.getPowerByDay();
            if (!CommonUtils.isEmui8x() || !NullUtil.isNull(powerByDay)) {
                stringBuilder = addPowerString(stringBuilder, dayDateForIndex, powerByDay);
            }
        }
        ChartItem powerChartItem = new ChartItem();
        powerChartItem.setData("id", weekDate)
                .setData("data", stringBuilder.toString());
        itemParent.addInfoList(powerChartItem);
    }

    /**
     * Appends the resource formatted with the duration, then "h[0]" and a line break; a null or
     * empty duration appends nothing.
     */
    private void concatenateUserBehaviorInfo(StringBuilder stringBuilder, int resId, String chargingDuration) {
        if (NullUtil.isNull(stringBuilder) || NullUtil.isNull(chargingDuration)) {
            return;
        }
        stringBuilder.append(mContext.getString(resId, chargingDuration)).append(HBRACKETS_LEFT).append(0)
                .append(BRACKETS_RIGHT).append(System.lineSeparator());
    }

    /**
     * The label depends on whether power saving is on now, not on the day shown; the value comes
     * from the day's TOTAL_POWER_SAVING entry.
     */
    private StringBuilder addPowerString(
            StringBuilder stringBuilder, String dayDateForIndex, Map<String, Map<String, String>> powerByDay) {
        Map<String, String> powerMap = getPowerMap(dayDateForIndex, powerByDay);
        boolean isPowerSavingMode = CommonUtils.isPowerSavingMode();
        String powerStr = powerMap.get("TOTAL_POWER_SAVING");
        if (!isPowerSavingMode) {
            stringBuilder.append(mContext.getString(R.string.csmp_low_battery_period, powerStr));
        } else {
            stringBuilder.append(mContext.getString(R.string.csmp_power_saving_period, powerStr));
        }
        stringBuilder.append(HBRACKETS_LEFT).append(0).append(BRACKETS_RIGHT).append(System.lineSeparator());
        return stringBuilder;
    }

    /**
     * Falls back to a map whose TOTAL_POWER_SAVING is "0 " when the day has no power data.
     */
    private Map<String, String> getPowerMap(
            String dayDateForIndex, Map<String, Map<String, String>> powerByDay) {
        Map<String, String> powerMap = new HashMap<>();
        if (!NullUtil.isNull(powerByDay) && powerByDay.containsKey(dayDateForIndex)) {
            powerMap = powerByDay.get(dayDateForIndex);
        } else {
            powerMap.put("TOTAL_POWER_SAVING", "0 ");
        }
        return powerMap;
    }

    /**
     * Places the day's drop at x position 7 - index. A non-zero exception state sends the bar to
     * the exception series and records the display date under that state in mExceptionLists; state
     * 0 uses the normal series.
     */
    private void addItem(
            ChartItem powerLossItem, ChartItem exceptionItem, int index, String levelTimes) {
        String date = DateUtil.getDaysAgo(index);
        String historyDate = DubaiHiViewUtils.dateForShow(DateUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss",
                "yyyy/MM/dd HH:mm:ss"));
        String weekDate = historyDate + DateUtil.dateToWeek(date, mContext);
        int state = mPowerThermalProvide.getExceptionState(date, "yyyy-MM-dd HH:mm:ss");
        if (state != 0) {
            Log.i(TAG, "date is " + historyDate + ", has exception " + state);
            // A state's date list is created on its first exception day.
            if (!mExceptionLists.containsKey(state)) {
                mExceptionLists.put(state, new ArrayList<String>(LIST_INIT_CAPACITY));
            }
            List<String> exceptionList = mExceptionLists.get(state);
            if (exceptionList != null) {
                exceptionList.add(historyDate);
            }
            mExceptionLists.put(state, exceptionList);
            exceptionItem.addItemData(
                    (7 - index), weekDate, 0, levelTimes);
        } else {
            powerLossItem.addItemData(
                    (7 - index), weekDate, 0, levelTimes);
        }
    }

    /**
     * Same as createNffBatteryLvlInfo, except that the legend adds the discharging text.
     */
    private void createBatteryLvlInfo(Map<String, String> lvlTimeBatteryLvl,
        Map<String, String> batTimeChargeState, DdtChartOther itemChild, int endHour) {
        if (NullUtil.isNull(lvlTimeBatteryLvl)) {
            return;
        }
        List<DubaiBatteryDot> statsData = getDubaiBatteryDots(lvlTimeBatteryLvl, batTimeChargeState, endHour);
        ChartItem batteryItem = sampleBatteryDot(statsData);
        batteryItem.setData("legend",
                mContext.getString(R.string.csmp_chart_battey_level) + mContext.getString(R.string.csmp_info_discharging));
        batteryItem.setData("type",
                lowerCase(DdtChartOther.ChartType.LINE_CHART.toString()));
        batteryItem.setData("tips", FALSE);
        itemChild.addItemDataList(batteryItem);
    }

    /**
     * Assigns a charge state to each level point by walking both maps in key order. Keys compare
     * as strings, so times must share one zero-padded format. Points before the first state time
     * get "5"; a point equal to the cursor takes getChargeState of the pending value and advances
     * the cursor; others get "0". For states {08:00:"1", 10:00:"0"}, levels 07:00, 08:00, 09:00
     * and 10:00 get 5, 0, 0 and 1. A charge-state map that NullUtil.isNull rejects leaves the list
     * empty.
     */
    private List<DubaiBatteryDot> getDubaiBatteryDots(
        Map<String, String> lvlTimeBatteryLvl, Map<String, String> batTimeChargeState, int endHour) {
        boolean isChargeStateNull = NullUtil.isNull(batTimeChargeState);
        Iterator<Entry<String, String>> chargeStatesIterator = null;
        String value = "";
        String currentTime = "";
        String batCateTime = "";
        String batCateStat = "";
        if (!isChargeStateNull) {
            chargeStatesIterator = SortHashMap.sortMapByKey(batTimeChargeState, true).entrySet().iterator();
            if (!NullUtil.isNull(chargeStatesIterator) && chargeStatesIterator.hasNext()) {
                Entry<String, String> next = chargeStatesIterator.next();
                batCateTime = next.getKey();
                batCateStat = next.getValue();

                currentTime = batCateTime;
                value = batCateStat;
            }
        }

        Map<String, String> map = SortHashMap.sortMapByKey(lvlTimeBatteryLvl, true);
        List<DubaiBatteryDot> statsData = new ArrayList<>(map.size());
        for (Entry<String, String> entry : map.entrySet()) {
            String levelTime = entry.getKey();
            String chargeState = String.valueOf(0);
            if (NullUtil.isNull(batTimeChargeState)) {
                continue;
            } else if (levelTime.compareTo(batCateTime) < 0) {
                chargeState = DEFAULT_CHARGE_STATE;
            } else if (levelTime.compareTo(batCateTime) == 0 || levelTime.compareTo(currentTime) == 0) {
                String nextTime = currentTime;
                batCateStat = value;
                if (chargeStatesIterator != null && chargeStatesIterator.hasNext()) {
                    Entry<String, String> next = chargeStatesIterator.next();
                    nextTime = next.getKey();
                    batCateStat = next.getValue();
                }
                chargeState = getChargeState(value);
                value = batCateStat;
                batCateTime = currentTime;
                currentTime = nextTime;
            } else {
                Log.d(TAG, "lvltime > oldtime");
            }
            addBatteryDot(endHour, statsData, entry, levelTime, chargeState);
        }
        return statsData;
    }

    /**
     * Maps "true" and "1" to "0" and every other value, null included, to "1".
     */
    private String getChargeState(String batCateStat) {
        String chargeState;
        if (!TRUE_STR.equals(batCateStat) && !STATE_CHARGE_DUBAI.equals(batCateStat)) {
            chargeState = String.valueOf(1);
        } else {
            chargeState = String.valueOf(0);
        }
        return chargeState;
    }

    /**
     * Parses "HH:mm" into hour and minute and adds a dot at hour + minute/60, e.g. "09:30" at 9.5,
     * only when 0 ≤ hour < endHour. A key without ':' or with bad numbers is logged and dropped.
     */
    private void addBatteryDot(int endHour, List<DubaiBatteryDot> statsData, Entry<String, String> entry,
                               String levelTime, String chargeState) {
        try {
            int splitIndex = levelTime.indexOf(':');
            int hour = Integer.parseInt(levelTime.substring(0, splitIndex));
            int minute = 0;
            if (splitIndex <= levelTime.length() - 1) {
                minute = Integer.parseInt(levelTime.substring(splitIndex + 1));
            }
            if (hour >= 0 && hour < endHour) {
                statsData.add(new DubaiBatteryDot(
                        hour - 1 + 1 + (minute / 60.0), hour, minute, chargeState, entry.getValue()));
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "createBatteryLvlInfo substring exception");
        } catch (NumberFormatException e) {
            Log.e(TAG, "[createBatteryLvlInfo] NumberFormatException time is " + levelTime);
        } catch (ArithmeticException e) {
            Log.e(TAG, "createBatteryLvlInfo format exception");
        }
    }

    /**
     * Averages each hour's dots into 24 points at x "1" to "24": hour 9 with 80 and 77 gives 157 /
     * 2 = 78 at x "10", labelled "10:00". The state is that of the hour's last dot. An hour
     * without dots gets 0 and state "0", and unparsable quantities count as 0.
     */
    private ChartItem sampleBatteryDot(List<DubaiBatteryDot> statsData) {
        ChartItem batteryItem = new ChartItem();
        for (int hour = 0; hour < HOUR_24; hour++) {
            String state = String.valueOf(0);
            int sum = 0;
            int count = 0;
            for (DubaiBatteryDot element : statsData) {
                if (element.getHour() != hour) {
                    continue;
                }
                int value = 0;
                try {
                    value = Integer.parseInt(element.getQuantity());
                } catch (NumberFormatException e) {
                    Log.e(TAG, "parse quantity failed.");
                }
                sum += value;
                state = element.getChargeState();
                count++;
            }
            int average = 0;
            if (sum != 0 && count != 0) {
                average = sum / count;
            }
            String xValue = String.valueOf(hour + 1);
            batteryItem.addItemData(xValue, xValue + DEFAULT_TIME_DISPLAY_PART, state, String.valueOf(average));
        }
        return batteryItem;
    }

    /**
     * Adds one drop bar per hour from 1 to the lesser of 24 and endHour, with 0 when the hour is
     * missing. Hours with top apps get state "2", and hours with a drop also get a top-app
     * sub-chart.
     */
    private void createBatteryDropInfo(Map<String, String> lvlTimeLevelDrop, DdtChartOther itemChild,
                                       Map<String, List<Map<String, String>>> topApp, int endHour) {
        if (NullUtil.isNull(lvlTimeLevelDrop)) {
            return;
        }
        ChartItem powerLossItem = new ChartItem();
        powerLossItem.setData("legend", mContext.getString(R.string.csmp_chart_power_consume))
                .setData("type", lowerCase(DdtChart.ChartType.BAR_CHART.toString()))
                .setData("tips", TRUE_STR);
        int spanHour = 1;
        while (spanHour <= HOUR_24 && spanHour <= endHour) {
            int currentHour = spanHour++;
            String state = STAND_TYPE;
            // mark hours that have top apps
            if (!NullUtil.isNull(topApp) && !NullUtil.isNull(topApp.get("" + currentHour))) {
                state = "2";
            }
            String levelDrop = lvlTimeLevelDrop.get("" + currentHour);
            if (NullUtil.isNull(levelDrop)) {
                powerLossItem.addItemData("" + currentHour, "" + currentHour, state, "0");
            } else {
                powerLossItem.addItemData("" + currentHour, "" + currentHour, state, levelDrop);
                if (!NullUtil.isNull(topApp)) {
                    createTopApps(topApp, itemChild, currentHour);
                }
            }
        }
        itemChild.addItemDataList(powerLossItem);
    }

    /**
     * Builds a top-app sub-chart for hour i from the first five entries. Entries whose app name
     * fails validation are skipped, and the display name falls back to the package name. A valid
     * name without a current value still advances the row number. Nothing is added when no name
     * passes.
     */
    private void createTopApps(
            Map<String, List<Map<String, String>>> topApp, DdtChartOther itemChild, int i) {
        if (NullUtil.isNull(topApp) || !topApp.containsKey("" + i)) {
            return;
        }
        List<Map<String, String>> list = topApp.get("" + i);
        if (NullUtil.isNull(list)) {
            return;
        }
        DdtChartOther itemData = new DdtChartOther("ItemData");
        itemData.setCommonData("" + i);

        // number of valid top apps
        int itemNum = 0;
        ChartItem topAppItem = new ChartItem();
        for (int index = 0, size = list.size();
            index < NUM_TOP_APP_DAY && index < size;
            index++) {

            Map<String, String> temp = list.get(index);
            if (NullUtil.isNull(temp)) {
                continue;
            }
            String appName = temp.get("appName");
            if (NullUtil.isNull(appName) || !CommonUtils.isApkNameValid(mContext, appName)) {
                continue;
            }
            itemNum++;
            String current = temp.get("current");
            if (NullUtil.isNull(current)) {
                continue;
            }
            String realName = CommonUtils.getProgramNameByPackageName(mContext, appName);
            if (!NullUtil.isNull(realName)) {
                topAppItem.addItemData("" + itemNum, realName, current + DATA_MAH);
            } else {
                topAppItem.addItemData("" + itemNum, appName, current + DATA_MAH);
            }
        }
        if (itemNum <= 0) {
            return;
        }
        topAppItem.setData("title", mContext.getString(R.string.temp_top, i));
        itemData.addItemDataList(topAppItem);
        itemChild.addSubChart(itemData);
    }

    /**
     * Requests the Bluetooth PAN profile proxy to check whether tethering is on.
     *
     * @param context the context.
     */
    public void isBtTetheringOn(Context context) {
        // The tethering result arrives later through mProfileServiceListener, so checkUserSetting
        // does not wait for it; without a default adapter nothing happens.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.getProfileProxy(context, mProfileServiceListener, BLUETOOTH_PAN);
        }
    }

    /**
     * Adds status-3 advice for each setting found in a flagged state: modem logging, power saving
     * off outside repair mode, Wi-Fi, automatic brightness and hotspot. It also starts the
     * asynchronous Bluetooth tethering check and flags pickup wake-up without face recognition.
     */
    private void checkUserSetting() {
        if (UserSetting.isModemLogOpen()) {
            addFaultAdvice("803004005", "503004005", 3);
        }
        if (!CommonUtils.isRepairMode() && !UserSetting.isEnableSaveModel(mContext)
                && !UserSetting.isSuperPowerSaveMode()) {
            addFaultAdvice("803004011", "503004011", 3);
        }

        // Outside repair mode, flag 0 checks whether Wi-Fi is on now; other flags check how often
        // Wi-Fi connects and also record a repair entry.
        if (!CommonUtils.isRepairMode()) {
            if (mDetectFlag == 0) {
                if (CommonUtils.isWifiEnable(mContext)) {
                    addFaultAdvice("803004002", "503004002", 3);
                }
            } else {
                if (UserSetting.isWifiConnectOften(mContext)) {
                    addFaultAdvice("803004002", "503004002", 3);
                    saveResultForRemoteDetection();
                }
            }
        }

        boolean isSupportLightSensor = mContext.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT);
        // Needs a non-zero flag, a light sensor and Utils.isPartialApparatusSate returning false
        // for the auto-brightness key; flags 1 and 2 also get a repair entry.
        if (mDetectFlag != 0 && isSupportLightSensor
                && !Utils.isPartialApparatusSate(
                        mContext, "autobrightness_original_status")) {

            addFaultAdvice("803004001", "503004001", 3);
            if (mDetectFlag == 1
                    || mDetectFlag == 2) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultRepairResult(
                                "consumption",
                                "803004001",
                                "REPAIR_SETTING_AUTOLIGHT_SWITCH",
                                "",
                                3);
            }
        }

        if (CommonUtils.isWifiApEnable(mContext)) {
            addFaultAdvice("803004004", "503004004", 3);
        }
        isBtTetheringOn(mContext);

        if (!UserSetting.isFaceRecognitionOn(mContext)
                && MRUtils.getMotionEnableState(mContext, LIGHT_KEY) == 1) {
            addFaultAdvice("803004013", "503004013", 3);
        }
    }

    /**
     * Only flags 1 and 2 record the Wi-Fi repair. API level 27 and lower get the
     * keep-WLAN-on-during-sleep repair, newer levels the mobile-data-always-on repair.
     */
    private void saveResultForRemoteDetection() {
        if ((mDetectFlag != 1
                && mDetectFlag != 2)) {
            return;
        }

        if (Build.VERSION.SDK_INT <= 27) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultRepairResult(
                            "consumption",
                            "803004002",
                            "REPAIR_SETTING_KEEP_WLAN_ON_DURING_SLEEP",
                            "",
                            3);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultRepairResult(
                            "consumption",
                            "803004002",
                            "REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH",
                            "",
                            3);
        }
    }

    /**
     * Lowercases with the English locale so the result does not vary with the device language;
     * null or empty gives "".
     */
    private String lowerCase(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str.toLowerCase(Locale.ENGLISH);
    }
}
