/*
 * Runs an interactive charging check. The user picks a charging mode and plugs in; the check waits
 * for charging to settle, watches for the plug dropping out, then tests whether fast (direct)
 * charging is active and turns the outcome into a numeric result code. Control passes through
 * ChargingHandler on the activity's thread. startDetect posts a delayed start, and detect and the
 * dropout polls run from handler messages. mmiDetectFinish records each code and posts a
 * whole-finish message, which either moves to the next scene or hands a final state to the base
 * class. In wired repair mode up to three scenes run in order, and saveDdtResultSaver later writes
 * every recorded code with its fault id, advice id and extra texts.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BadParcelableException;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.huawei.detectrepair.detectionengine.detections.function.charge.InstrumentsCurrentDetection;
import com.huawei.detectrepair.detectionengine.utils.ChargingUtil;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Charging check
 *
 */
public class ChargingActivity extends CommonStyleBaseActivity {
    private static final String TAG = "ChargingActivity";

    /**
     * Message codes handled by ChargingHandler. MSG_START_CHARGING_DETECT begins a run, the next
     * two drive the dropout watch, MSG_UPDATE_COUNTDOWN_VIEW ticks the on-screen countdown, and
     * MSG_WHOLE_DETECT_FINISH carries a result code in arg1.
     */
    private static final int MSG_START_CHARGING_DETECT = 1;

    private static final int MSG_STOP_INTERMIT_DETECT = 2;

    private static final int MSG_GET_CHARGING_STATUS = 3;

    private static final int MSG_UPDATE_COUNTDOWN_VIEW = 4;

    private static final int MSG_WHOLE_DETECT_FINISH = 5;

    /**
     * Countdown start in seconds. updateCountdownView ticks once per second, so a run that records
     * no result ends with RESULT_UNDETECT after 60 ticks.
     */
    private static final int TIME_DETECT_MAX = 60;

    /**
     * Length of the dropout watch in milliseconds. MSG_STOP_INTERMIT_DETECT fires this long after
     * the watch starts, and the one-second polls may end the watch sooner.
     */
    private static final long TIME_WIRELESS_INTERMIT_COUNTDOWN = 10 * 1000;

    /**
     * Delay between startDetect and the first charging check, giving the charger 10 s to settle.
     */
    private static final long TIME_WAIT_CHARGING_STABLE = 10 * 1000;

    private static final String SPLIT = "/";

    /**
     * Format for the step label, with a one-based scene number and the total; scene index 1
     * renders as "2/3".
     */
    private static final String BACK_SLASH_SEPARATOR = "%d/%d";

    private static final long TIME_GET_WIRELESS_CHARGE_STATUS = 1000;

    /**
     * Status strings compared with the status extra of the quick-charge broadcast. The four lists
     * below group them by wired or wireless and by whether ChargingUtil reports the optimized
     * scheme.
     */
    private static final String HUAWEI_CHARGE_STATUS_QUICK = "1";

    private static final String HUAWEI_CHARGE_STATUS_SUPER = "2";

    private static final String HUAWEI_CHARGE_STATUS_QUICK_OPTIMIZED = "2";

    private static final String HUAWEI_CHARGE_STATUS_SUPER_OPTIMIZED = "3";

    private static final String HUAWEI_CHARGE_STATUS_WIRELESS_SUPER = "4";

    private static final String HUAWEI_CHARGE_STATUS_WIRELESS_QUICK = "3";

    private static final String HUAWEI_CHARGE_STATUS_WIRELESS_SUPER_OPTIMIZED = "6";

    private static final String HUAWEI_CHARGE_STATUS_WIRELESS_QUICK_OPTIMIZED = "5";

    private static final String EMPTY_STRING = "";

    /**
     * Config file name, looked up first under DEFAULT_CHARGE_MMI_CONFIG_DIR plus FILE_PATH_TEMP
     * and otherwise in the app assets.
     */
    private static final String FILE_NAME_CHARGE_MMI_CONFIG = "ChargeMMiConfig.json";

    /**
     * JSON keys whose comma-separated values become mUnSupportProducts and
     * mSupportWithConfigProducts.
     */
    private static final String UN_SUPPORT = "UN_SUPPORT_PRODUCTS";

    private static final String SUPPORT_WITH_CONFIG = "SUPPORT_WITHOUT_NODE";

    private static final String DEFAULT_CHARGE_MMI_CONFIG_DIR = CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + "/"
            + "ChargeMMiConfig";

    private static final String FILE_PATH_TEMP = "temp/";

    /**
     * Passed to sideMmiDetectFinish for a scene that should record no result code.
     */
    private static final int INT_ERROR = -1;

    private static final double PERCENT_UNIT = 100;

    /**
     * Minimum size of the voltage and current list that getSelfAdapterText needs.
     */
    private static final int ADAPTER_TYPE_LENGTH = 2;

    private static final String HUAWEI_ACTION_BATTERY_QUICK_CHARGE = "huawei.intent.action.BATTERY_QUICK_CHARGE";

    private static final String HUAWEI_QUICK_CHARGE_STATUS = "quick_charge_status";

    private static final int CHARGING_INTERMIT = 0;

    /**
     * Status values that count as direct charging for a wired check without the optimized scheme;
     * getDirectChargingStatus returns one of these four lists.
     */
    private static final ArrayList<String> DIRECT_CHARGE_STATUS = new ArrayList<String>(20) {
        {
            add(HUAWEI_CHARGE_STATUS_QUICK);
            add(HUAWEI_CHARGE_STATUS_SUPER);
        }
    };

    private static final ArrayList<String> DIRECT_CHARGE_STATUS_OPTIMIZED = new ArrayList<String>(20) {
        {
            add(HUAWEI_CHARGE_STATUS_QUICK_OPTIMIZED);
            add(HUAWEI_CHARGE_STATUS_SUPER_OPTIMIZED);
        }
    };

    private static final ArrayList<String> DIRECT_CHARGE_WIRELESS_STATUS = new ArrayList<String>(20) {
        {
            add(HUAWEI_CHARGE_STATUS_WIRELESS_QUICK);
            add(HUAWEI_CHARGE_STATUS_WIRELESS_SUPER);
        }
    };

    private static final ArrayList<String> DIRECT_CHARGE_WIRELESS_STATUS_OPTIMIZED = new ArrayList<String>(20) {
        {
            add(HUAWEI_CHARGE_STATUS_WIRELESS_QUICK_OPTIMIZED);
            add(HUAWEI_CHARGE_STATUS_WIRELESS_SUPER_OPTIMIZED);
        }
    };

    /**
     * Adapter type codes as returned by ChargingUtil.getChargerAdapterType. CHARGER_ADAPTER_TYPE
     * maps each code to a text listing voltage and current ratings.
     */
    private static final String ADAPTER_TYPE1 = "1";

    private static final String ADAPTER_TYPE2 = "2";

    private static final String ADAPTER_TYPE3 = "3";

    private static final String ADAPTER_TYPE4 = "4";

    private static final String ADAPTER_TYPE5 = "5";

    private static final String ADAPTER_TYPE6 = "6";

    private static final String ADAPTER_TYPE7 = "7";

    private static final String ADAPTER_TYPE0 = "0";

    private static final String ADAPTER_TYPE8 = "8";

    private static final String ADAPTER_TYPE9 = "9";

    private static final String ADAPTER_TYPE10 = "10";

    private static final String ADAPTER_TYPE11 = "11";

    private static final String ADAPTER_TYPE12 = "12";

    private static final String ADAPTER_TYPE13 = "13";

    private static final String ADAPTER_TYPE14 = "14";

    private static final String ADAPTER_TYPE15 = "15";

    /**
     * Only the first rating in each text is split into voltage and current by
     * getChargerAdapterExtra. "-V-A" for type 0 yields "-" and "-".
     */
    private static final String ADAPTER_TYPE_MEANING1 = "9V2A, 5V2A";

    private static final String ADAPTER_TYPE_MEANING2 = "5V4.5A, 4.5V5A, 5V2A";

    private static final String ADAPTER_TYPE_MEANING3 = "10V4A, 11V3A, 5V4.5A, 9V2A, 5V2A";

    private static final String ADAPTER_TYPE_MEANING4 = "10V2A, 9V2A, 5V2A";

    private static final String ADAPTER_TYPE_MEANING5 = "20V3.25A, 20V2A, 15V2.66A, 12V3A, 9V2A, 5V2A";

    private static final String ADAPTER_TYPE_MEANING6 = "20V3.25A, 15V3A, 12V2A, 9V2A, 5V2A";

    private static final String ADAPTER_TYPE_MEANING7 = "10V4A";

    private static final String ADAPTER_TYPE_MEANING0 = "-V-A";

    private static final String ADAPTER_TYPE_MEANING8 = "10V4A";

    private static final String ADAPTER_TYPE_MEANING9 = "10V2.25A";

    private static final String ADAPTER_TYPE_MEANING10 = "10V2.25A";

    private static final String ADAPTER_TYPE_MEANING11 = "11V6A";

    private static final String ADAPTER_TYPE_MEANING12 = "20V3A, 10V4A, 5V4A, 9V2A, 5V2A";

    private static final String ADAPTER_TYPE_MEANING13 = "10V4A, 5V4A, 9V2A, 5V2A";

    private static final String ADAPTER_TYPE_MEANING14 = "10V4A, 5V4A, 9V2A, 5V2A";

    private static final String ADAPTER_TYPE_MEANING15 = "10V2.25A, 5V4A, 9V2A, 5V2A";

    private static final String UNIT_VOLTAGE = "V";

    private static final String UNIT_CURRENT = "A";

    /**
     * Lookup from adapter type code to rating text. A code missing from the map yields null and so
     * an empty extra list.
     */
    private static final HashMap<String, String> CHARGER_ADAPTER_TYPE = new HashMap<String, String>(20) {
        {
            put(ADAPTER_TYPE0, ADAPTER_TYPE_MEANING0);
            put(ADAPTER_TYPE1, ADAPTER_TYPE_MEANING1);
            put(ADAPTER_TYPE2, ADAPTER_TYPE_MEANING2);
            put(ADAPTER_TYPE3, ADAPTER_TYPE_MEANING3);
            put(ADAPTER_TYPE4, ADAPTER_TYPE_MEANING4);
            put(ADAPTER_TYPE5, ADAPTER_TYPE_MEANING5);
            put(ADAPTER_TYPE6, ADAPTER_TYPE_MEANING6);
            put(ADAPTER_TYPE7, ADAPTER_TYPE_MEANING7);
            put(ADAPTER_TYPE8, ADAPTER_TYPE_MEANING8);
            put(ADAPTER_TYPE9, ADAPTER_TYPE_MEANING9);
            put(ADAPTER_TYPE10, ADAPTER_TYPE_MEANING10);
            put(ADAPTER_TYPE11, ADAPTER_TYPE_MEANING11);
            put(ADAPTER_TYPE12, ADAPTER_TYPE_MEANING12);
            put(ADAPTER_TYPE13, ADAPTER_TYPE_MEANING13);
            put(ADAPTER_TYPE14, ADAPTER_TYPE_MEANING14);
            put(ADAPTER_TYPE15, ADAPTER_TYPE_MEANING15);
        }
    };

    /**
     * Result codes: 1 to 7 come from the wired checks, 21 to 25 from the wireless check, and 40
     * and up from the undetected case and the three wired repair scenes.
     */
    private static final int RESULT_WIRED_NORMAL = 1;

    private static final int RESULT_WIRED_NORMAL_DIRECT = 2;

    private static final int RESULT_WIRED_FAULT = 3;

    private static final int RESULT_WIRED_FAULT_PERIPHERAL = 4;

    private static final int RESULT_WIRED_FAULT_DIRECT = 5;

    private static final int RESULT_WIRED_FAULT_DIRECT_RESISTANCE = 6;

    private static final int RESULT_WIRED_FAULT_DIRECT_PERIPHERAL = 7;

    private static final int RESULT_WIRELESS_UNSUPPORT = 21;

    private static final int RESULT_WIRELESS_NORMAL = 22;

    private static final int RESULT_WIRELESS_NORMAL_DIRECT = 23;

    private static final int RESULT_WIRELESS_FAULT = 24;

    private static final int RESULT_WIRELESS_FAULT_DIRECT = 25;

    private static final int RESULT_UNDETECT = 40;

    private static final int RESULT_NOT_SUPER_CHARGING_SCENE1 = 45;

    private static final int RESULT_IS_SUPER_CHARGING_SCENE1 = 44;

    private static final int RESULT_WIRED_CHARGING_SCENE2 = 47;

    private static final int RESULT_WIRED_DIRECT_SCENE2 = 48;

    private static final int RESULT_UNDETECT_SCENE2 = 46;

    private static final int RESULT_NOT_SUPER_CHARGING_SCENE2 = 51;

    private static final int RESULT_IS_SUPER_CHARGING_SCENE2 = 50;

    private static final int RESULT_WIRED_CHARGING_SCENE3 = 53;

    private static final int RESULT_NOT_SUPER_WIRED_DIRECT_SCENE3 = 55;

    private static final int RESULT_SUPER_WIRED_DIRECT_SCENE3 = 54;

    private static final int RESULT_NOT_SUPER_CHARGING_SCENE3 = 58;

    private static final int RESULT_IS_SUPER_CHARGING_SCENE3 = 57;

    private static final int RESULT_CHARGING_ANTI_COUNTERFEITING_SCENE1 = 43;

    private static final int RESULT_CHARGING_ANTI_COUNTERFEITING_SCENE2 = 49;

    private static final int RESULT_CHARGING_ANTI_COUNTERFEITING_SCENE3 = 56;

    private static final int RESULT_UNDETECT_SCENE3 = 52;

    /**
     * A fault id is nine characters starting with "8"; turnAdviceId swaps that first character for
     * "5" to get the advice id.
     */
    private static final String FIRST_CHAR_FAULT = "8";

    private static final int FAULT_CODE_LENGTH = 9;

    private static final String FIRST_CHAR_ADVICE = "5";

    /**
     * Fault id for each result code, written by saveDetectionResult. A code missing here is saved
     * with an empty fault id and an empty advice id.
     */
    private static final HashMap<Integer, String> RESULT_FAULT_ID = new HashMap<Integer, String>(20) {
        {
            put(RESULT_WIRED_NORMAL, "820001096");
            put(RESULT_WIRED_NORMAL_DIRECT, "820001095");
            put(RESULT_WIRED_FAULT, "820001090");
            put(RESULT_WIRED_FAULT_PERIPHERAL, "820001091");
            put(RESULT_WIRED_FAULT_DIRECT, "820001093");
            put(RESULT_WIRED_FAULT_DIRECT_RESISTANCE, "820001092");
            put(RESULT_WIRED_FAULT_DIRECT_PERIPHERAL, "820001094");
            put(RESULT_WIRELESS_UNSUPPORT, "820001100");
            put(RESULT_WIRELESS_NORMAL, "820001101");
            put(RESULT_WIRELESS_NORMAL_DIRECT, "820001099");
            put(RESULT_WIRELESS_FAULT, "820001097");
            put(RESULT_WIRELESS_FAULT_DIRECT, "820001098");
            put(RESULT_UNDETECT, "820001102");
            put(RESULT_CHARGING_ANTI_COUNTERFEITING_SCENE1, "820015008");
            put(RESULT_IS_SUPER_CHARGING_SCENE1, "820015009");
            put(RESULT_NOT_SUPER_CHARGING_SCENE1, "820015010");
            put(RESULT_UNDETECT_SCENE2, "820015011");
            put(RESULT_WIRED_CHARGING_SCENE2, "820015012");
            put(RESULT_WIRED_DIRECT_SCENE2, "820015013");
            put(RESULT_CHARGING_ANTI_COUNTERFEITING_SCENE2, "820015014");
            put(RESULT_IS_SUPER_CHARGING_SCENE2, "820015015");
            put(RESULT_NOT_SUPER_CHARGING_SCENE2, "820015016");
            put(RESULT_UNDETECT_SCENE3, "820015017");
            put(RESULT_WIRED_CHARGING_SCENE3, "820015018");
            put(RESULT_SUPER_WIRED_DIRECT_SCENE3, "820015019");
            put(RESULT_NOT_SUPER_WIRED_DIRECT_SCENE3, "820015020");
            put(RESULT_CHARGING_ANTI_COUNTERFEITING_SCENE3, "820015021");
            put(RESULT_IS_SUPER_CHARGING_SCENE3, "820015022");
            put(RESULT_NOT_SUPER_CHARGING_SCENE3, "820015023");
        }
    };

    /**
     * Result codes that count as a pass for isDetectionNormal and for the advice type in
     * saveDetectionResult. The undetected and wireless-unsupported codes are included.
     */
    private static final ArrayList<Integer> DETECTION_RESULT_NORMAL = new ArrayList<Integer>(20) {
        {
            add(RESULT_WIRED_NORMAL);
            add(RESULT_WIRED_NORMAL_DIRECT);
            add(RESULT_WIRELESS_NORMAL);
            add(RESULT_WIRELESS_NORMAL_DIRECT);
            add(RESULT_WIRELESS_UNSUPPORT);
            add(RESULT_UNDETECT);
            add(RESULT_NOT_SUPER_CHARGING_SCENE1);
            add(RESULT_IS_SUPER_CHARGING_SCENE1);
            add(RESULT_NOT_SUPER_CHARGING_SCENE2);
            add(RESULT_IS_SUPER_CHARGING_SCENE2);
            add(RESULT_NOT_SUPER_CHARGING_SCENE3);
            add(RESULT_IS_SUPER_CHARGING_SCENE3);
            add(RESULT_UNDETECT_SCENE2);
            add(RESULT_UNDETECT_SCENE3);
        }
    };

    /**
     * Charging modes held in mChargingType. Wired repair runs the three scenes, while wired user
     * and wireless repair each record a single result.
     */
    private static final int TYPE_CHARGING_WIRED_REPAIR = 1;

    private static final int TYPE_CHARGING_WIRED_USER = 2;

    private static final int TYPE_CHARGING_WIRELESS_REPAIR = 11;

    /**
     * Number of wired repair scenes; mCurrentScene runs from 0 to TOTAL_SCENES - 1.
     */
    private static final int TOTAL_SCENES = 3;

    /**
     * Scene indexes: 0 is the side check, 1 uses the user's charger with a standard cable, and 2
     * uses a standard charger with the user's cable.
     */
    private static final int USE_USER_CHARGER_AND_STANDARD_CABLE_SCENE = 1;

    private static final int USE_STANDARD_CHARGER_AND_USER_CABLE_SCENE = 2;

    private static final int MARGIN_TEXT_TO_TOP = 24;

    /**
     * Height in dp that calculateTheIdleInterval gives the three spacer views when the select list
     * is taller than its scroll view.
     */
    private static final int SPACE_HEIGHT = 24;

    /**
     * The voltage effective threshold of charging
     */
    public static final int VOLTAGE_EFFECTIVE_THRESHOLD = 4000;

    /**
     * The current effective threshold of charging
     */
    public static final int CURRENT_EFFECTIVE_THRESHOLD = 200;

    private static final double PERCENT_SCREEN_HEIGHT = 0.333;

    private static final int LIST_SIZE = 20;

    /**
     * Module key under which every result of this check is saved.
     */
    private String mDetectionModuleName = "charging_exception";

    /**
     * Starts as wired user; the two entries of the select view switch it to wired repair or
     * wireless repair.
     */
    private int mChargingType = TYPE_CHARGING_WIRED_USER;

    /**
     * Single result for the wired user and wireless modes. In wired repair, codes go to
     * mChargingResults instead, and this field is not changed by mmiDetectFinish.
     */
    private int mChargingResult = RESULT_WIRED_NORMAL;

    /**
     * Created in onCreate. All timing here goes through it: the start delay, the dropout polls,
     * the countdown and the scene hand-off.
     */
    private ChargingHandler mChargingHandler;

    private IntentFilter mBatteryFilter;

    /**
     * Set from the plug state by the dropout watch; true means the plugged extra read 0.
     */
    private boolean mIsChargingIntermit = false;

    /**
     * Seconds still shown in the countdown; reset to TIME_DETECT_MAX on the ready view and between
     * scenes.
     */
    private int mDetectTime = TIME_DETECT_MAX;

    /**
     * Product-name prefixes from the config. They stay null if the JSON fails to parse, and hold
     * one empty entry when the key is absent; the prefix loops skip that empty entry.
     */
    private String[] mUnSupportProducts;

    private String[] mSupportWithConfigProducts;

    /**
     * Adapter type code read from ChargingUtil during the direct-charging step; empty until one is
     * read.
     */
    private String mChargerAdapterType = "";

    /**
     * Locale percent texts for 0.03 and 0.95, shown as the capacity range in prompts, e.g. "3%"
     * and "95%" in an English locale.
     */
    private String mCapacityMinPerText = "";

    private String mCapacityMaxPerText = "";

    private HwColumnLinearLayout mChargingSelectLayout;

    private LinearLayout mTypeLayout1;

    private LinearLayout mTypeLayout2;

    private FrameLayout mTextScrollView;

    private RelativeLayout mTopFrameLayout;

    private LinearLayout mDetectLayout;

    private LinearLayout mSelectTypeLayout;

    private ScrollView mScrollView;

    private AlertDialog mTipDialog;

    private ImageView mDetectIv;

    private ViewGroup mParentViewGroup;

    private TextView mDetectNoticeTv;

    /**
     * Set only when the user dismisses the temperature or capacity tip. It makes
     * setDetectionResult pass -1 instead of a pass or fail state.
     */
    private boolean mIsSetUnDetect = false;

    /**
     * Result of the charge-history query run on the first recorded code. It is saved as the item
     * result when the whole check passes, and stays 0 if the query never runs.
     */
    private int mDetectionResult;

    /**
     * Index of the wired repair scene being tested, advanced by the whole-finish message.
     */
    private int mCurrentScene = 0;

    /**
     * The two horizontal buttons, passed to ViewUtils.setButtonMinWidth.
     */
    private List<HwButton> mVerticalButtons;

    /**
     * Makes the charge-history query run on the first recorded code only; later codes post the
     * whole-finish message straight away.
     */
    private boolean isQueryChargeHistory = false;

    /**
     * Title for each scene, indexed by mCurrentScene; getWireChargingId falls back to the first
     * entry when the index is out of range.
     */
    private ArrayList<Integer> mWiredTitles = new ArrayList<Integer>(20) {
        {
            add(R.string.dt_mmi_charging_wired_side_title_1);
            add(R.string.dt_mmi_charging_wired_side_title_3);
            add(R.string.dt_mmi_charging_wired_side_title_2);
        }
    };

    /**
     * Every code recorded in wired repair mode, one per mmiDetectFinish call, in the order
     * recorded.
     */
    private ArrayList<Integer> mChargingResults = new ArrayList<>(LIST_SIZE);

    /**
     * Adapter voltage, adapter current and cable-type texts for scene index 0. addFaultDescExtra
     * attaches them to that scene's super and not-super codes; the next two lists do the same for
     * scene indexes 1 and 2.
     */
    private List<String> mSideChargingExtra = new ArrayList<>(LIST_SIZE);

    private List<String> mUseChargingExtra = new ArrayList<>(LIST_SIZE);

    private List<String> mUseCableExtra = new ArrayList<>(LIST_SIZE);

    /**
     * Built with the no-argument Handler constructor in onCreate, so messages run on that thread's
     * looper and each branch can touch views. The activity is held weakly so pending delayed
     * messages do not keep a finished activity reachable; messages that arrive after it is
     * collected are dropped.
     */
    private static class ChargingHandler extends Handler {
        private WeakReference<ChargingActivity> mReference;

        private ChargingHandler(ChargingActivity activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChargingActivity activity = mReference.get();
            if (activity == null) {
                return;
            }
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_START_CHARGING_DETECT:
                    activity.detect();
                    break;
                // The watch window ran out without a dropout: cancel the polling and take one last
                // reading before deciding.
                case MSG_STOP_INTERMIT_DETECT:
                    removeMessages(MSG_GET_CHARGING_STATUS);
                    activity.mIsChargingIntermit = activity.isChargingIntermit();
                    activity.intermitDetectFinish();
                    break;
                // Polls once a second. An unplugged reading ends the watch at once and cancels the
                // pending stop message, so intermitDetectFinish runs only once; otherwise the poll
                // is re-armed.
                case MSG_GET_CHARGING_STATUS:
                    removeMessages(MSG_GET_CHARGING_STATUS);
                    activity.mIsChargingIntermit = activity.isChargingIntermit();
                    if (activity.mIsChargingIntermit) {
                        removeMessages(MSG_STOP_INTERMIT_DETECT);
                        activity.intermitDetectFinish();
                    } else {
                        sendEmptyMessageDelayed(MSG_GET_CHARGING_STATUS, TIME_GET_WIRELESS_CHARGE_STATUS);
                    }
                    break;
                case MSG_UPDATE_COUNTDOWN_VIEW:
                    activity.updateCountdownView();
                    break;
                // arg1 holds the code just recorded. Wired repair moves to the next scene unless
                // this was the last scene or the code is RESULT_UNDETECT (countdown expiry,
                // dismissed tip or forced failure); every other case settles the final state.
                case MSG_WHOLE_DETECT_FINISH:
                    if (activity.isTestNextScene() && activity.mChargingType == TYPE_CHARGING_WIRED_REPAIR
                            && msg.arg1 != RESULT_UNDETECT) {
                        // Clears the pending countdown and poll messages before the scene index
                        // changes, so ticks from the old scene cannot finish the new one.
                        activity.resetDetectState();
                        activity.mCurrentScene++;
                        activity.testNextScene();
                    } else {
                        activity.setDetectionResult();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before the base onCreate is called, because every other method here uses it
        // without a null check.
        mChargingHandler = new ChargingHandler(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getAppbarPatternTextId() {
        if (isSelfDetection()) {
            return R.string.dt_mmi_charging_wired_detection_title;
        }
        return R.string.dt_mmi_charging_detection_title;
    }

    @Override
    protected void initExtra() {
        // Filter for the sticky battery broadcast read by isDeviceCharging and isChargingIntermit.
        mBatteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mCapacityMinPerText = NumberFormat.getPercentInstance().format(0.03);
        mCapacityMaxPerText = NumberFormat.getPercentInstance().format(0.95);
        // The stream is closed by try-with-resources whichever source getInputStream picked. On an
        // IOException the product lists stay null, which the direct-charger gate treats as no
        // prefixes.
        try (InputStream inputStream = getInputStream(FILE_NAME_CHARGE_MMI_CONFIG)) {
            String json = new String(FileUtil.toByteArray(inputStream));
            Log.d(TAG, "json" + json);
            parseChargeMmiConfig(json);
        } catch (IOException e) {
            Log.e(TAG, "Exception");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mTopFrameLayout = findViewById(R.id.rl_top_frame);
        // Without a parent there is no container for the select view, so the check ends at once as
        // undetected.
        ViewParent parentLayout = mTopFrameLayout.getParent();
        if (parentLayout == null) {
            mmiDetectFinish(RESULT_UNDETECT);
            return;
        }
        if (parentLayout instanceof LinearLayout) {
            mParentViewGroup = (LinearLayout) parentLayout;
        }
        // Hides the children already in the frame so only the inflated charging layout shows.
        // Later calls from setDetectView also hide that layout, which setDetectView then shows
        // again.
        hideChildView(mTopFrameLayout);
        View detectView = LayoutInflater.from(this)
                .inflate(R.layout.dt_mmi_charging_top_layout, mTopFrameLayout, false);
        mDetectIv = detectView.findViewById(R.id.iv_detect);
        mDetectIv.setVisibility(View.VISIBLE);
        if (detectView instanceof LinearLayout) {
            mDetectLayout = (LinearLayout) detectView;
        }
        if (mDetectLayout != null) {
            mTopFrameLayout.addView(mDetectLayout);
        }
        mTextScrollView = findViewById(R.id.scrollTextView);
        // Margins are zeroed only when the params are LinearLayout params; other params are left
        // alone.
        ViewGroup.LayoutParams layoutParams = mTextScrollView.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) layoutParams;
            layoutParam.setMargins(0, 0, 0, 0);
            mTextScrollView.setLayoutParams(layoutParam);
        }
        mTitleTextView.setFontFeatureSettings(getString(R.string.emui_text_font_family_regular));
        mTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mDetectNoticeTv = findViewById(R.id.result_detail_text);
        mDetectNoticeTv.setFontFeatureSettings(getString(R.string.emui_text_font_family_regular));
        mDetectNoticeTv.setGravity(Gravity.CENTER_HORIZONTAL);
        mAdviceTextView.setLineSpacing(0.0f, 1.0f);
        setColumnModify();
        setHorizontalButton(R.string.start_check, R.string.ignore_check, 0, 0, 0);
        mSecondButtonHorizontal.setVisibility(View.GONE);
        // Both horizontal buttons, given a shared minimum width by setColumnModify.
        mVerticalButtons = new ArrayList<HwButton>(LIST_SIZE);
        mVerticalButtons.add(mFirstButtonHorizontal);
        mVerticalButtons.add(mSecondButtonHorizontal);
    }

    /**
     * Applies only when isTestFromDdt is true. Heights are read here because the views have been
     * laid out by the time the window gains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!isTestFromDdt()) {
            return;
        }
        updateTopFrameViewHeight();
        calculateTheIdleInterval();
    }

    /**
     * Gives the three spacer views a fixed 24 dp height, but only when the select list is taller
     * than its scroll view and so must scroll.
     */
    private void calculateTheIdleInterval() {
        ScrollView scrollView = findViewById(R.id.scrollView);
        LinearLayout linearLayout = findViewById(R.id.ll_select);
        if (scrollView != null && linearLayout != null) {
            int scrollHeight = scrollView.getHeight();
            int linearLayoutHeight = linearLayout.getHeight();
            if (linearLayoutHeight > scrollHeight) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, SPACE_HEIGHT));
                TextView space1 = findViewById(R.id.tv_space1);
                space1.setLayoutParams(layoutParams);
                TextView space2 = findViewById(R.id.tv_space2);
                space2.setLayoutParams(layoutParams);
                TextView space3 = findViewById(R.id.tv_space3);
                space3.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isTestFromDdt()) {
            return;
        }
        updateTopFrameViewHeight();
        setScrollViewLayoutParam();
    }

    /**
     * Resizes the top frame through Utils and reapplies the column widths; runs after focus and
     * configuration changes.
     */
    private void updateTopFrameViewHeight() {
        if (mTopFrameLayout != null) {
            Utils.setFrameWidthAndHeight(mTopFrameLayout);
        }
        setColumnModify();
    }

    @Override
    protected void changeToReadyViewImp() {
        mChargingResult = RESULT_WIRED_NORMAL;
        mDetectTime = TIME_DETECT_MAX;
        mIsChargingIntermit = false;
        mChargerAdapterType = "";
        setDetectView();
        // When isTestFromDdt is false the select view is never shown, so the default wired user
        // mode runs.
        if (isTestFromDdt()) {
            showSelectTypeView();
        }
    }

    /**
     * Builds the mode select view once into mParentViewGroup and only shows it again on later
     * calls. If mParentViewGroup is null, nothing is inflated, the content is still hidden, and
     * the field stays null, so the next call tries again.
     */
    private void showSelectTypeView() {
        if (mSelectTypeLayout == null) {
            if (mParentViewGroup != null) {
                View selectTypeView = LayoutInflater.from(this)
                        .inflate(R.layout.dt_mmi_charging_type_select_layout, mParentViewGroup, false);
                mTypeLayout1 = selectTypeView.findViewById(R.id.ll_type1);
                mChargingSelectLayout = selectTypeView.findViewById(R.id.charging_select_layout);
                mTypeLayout2 = selectTypeView.findViewById(R.id.ll_type2);
                mTypeLayout1.setOnClickListener(this);
                mTypeLayout2.setOnClickListener(this);
                if (selectTypeView instanceof LinearLayout) {
                    mSelectTypeLayout = (LinearLayout) selectTypeView;
                }
                if (mSelectTypeLayout == null) {
                    return;
                }
                mScrollView = selectTypeView.findViewById(R.id.scrollView);
                setScrollViewLayoutParam();
                mParentViewGroup.addView(mSelectTypeLayout);
            }
            hideContentView();
            setSelectViewScroll();
            setColumnModify();
        }
        if (mSelectTypeLayout != null) {
            mSelectTypeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the select list fill the screen height minus the bars. Tablets and foldables subtract
     * the action and status bar heights, while other phones subtract only the action bar. On a
     * phone, a 2340 px screen with a 168 px action bar gives a 2172 px scroll view.
     */
    private void setScrollViewLayoutParam() {
        if (mScrollView == null) {
            return;
        }
        DisplayMetrics metrics = ColumnUtil.getDisplayMetrics(ChargingActivity.this);
        ViewGroup.LayoutParams layoutParams = mScrollView.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        int height = ViewUtils.getActionAndStatusBarHeight(this);
        if (!PlatformUtils.isTablet() && !FoldScreenUtils.isFoldable()) {
            height = ViewUtils.getActionBarHeight(this);
        }
        layoutParams.height = metrics.heightPixels - height;
        mScrollView.setLayoutParams(layoutParams);
    }

    private void hideContentView() {
        mTopFrameLayout.setVisibility(View.GONE);
        mBottomLinearLayout.setVisibility(View.GONE);
        mBottomScrollView.setVisibility(View.GONE);
    }

    /**
     * Foldable, scaled and tablet screens use the scrolling bottom area; other screens use the
     * fixed one.
     */
    void showContentView() {
        mTopFrameLayout.setVisibility(View.VISIBLE);
        if (HwFoldScreenManagerEx.isFoldable() || ViewUtils.isScaled(mContext) || PlatformUtils.isTablet()) {
            mBottomScrollView.setVisibility(View.VISIBLE);
            mBottomLinearLayout.setVisibility(View.GONE);
        } else {
            mBottomLinearLayout.setVisibility(View.VISIBLE);
            mBottomScrollView.setVisibility(View.GONE);
        }
    }

    private void setSelectViewScroll() {
        ScrollView scrollView = findViewById(R.id.scrollView);
        LinearLayout linearLayout = findViewById(R.id.ll_select);
        if (scrollView != null && linearLayout != null) {
            // Posted so the heights are read after the views have been measured.
            linearLayout.post(() -> {
                int scrollHeight = scrollView.getHeight();
                int linearLayoutHeight = linearLayout.getHeight();
                if (linearLayoutHeight > scrollHeight) {
                    return;
                }
                // Content fits on screen: swallow touches so the list does not scroll
                scrollView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            });
        }
    }


    /**
     * Reapplies the column width rules to the select layout, the three single buttons and the
     * horizontal button pair; called whenever the layout may have changed size.
     */
    private void setColumnModify() {
        ColumnUtil.getDisplayMetrics(mContext);
        ColumnUtil.setHwColumnLinearLayout(mContext, mChargingSelectLayout, true);
        ColumnUtil.setSingleButtonWidth((TextView) findViewById(R.id.bottom_button1));
        ColumnUtil.setSingleButtonWidth((TextView) findViewById(R.id.twobt_button6));
        ColumnUtil.setSingleButtonWidth((TextView) findViewById(R.id.twobt_button7));
        ViewUtils.setButtonMinWidth(mVerticalButtons);
    }

    /**
     * ll_type1 and ll_type2 choose the mode and show its detection screen. twobt_button6 starts
     * the check through the temperature and capacity gates, and twobt_button7 skips the current
     * scene.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.ll_type1) {
            mChargingType = TYPE_CHARGING_WIRED_REPAIR;
            setDetectView();
        } else if (id == R.id.ll_type2) {
            mChargingType = TYPE_CHARGING_WIRELESS_REPAIR;
            setDetectView();
        } else if (id == R.id.twobt_button6) {
            checkDetectEnable();
            setBottomArea(0);
        } else if (id == R.id.twobt_button7) {
            skipDetect();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Skipping scene index 2 hides both buttons and records RESULT_UNDETECT_SCENE3, after which no
     * scene follows. Skipping an earlier scene records RESULT_UNDETECT_SCENE2 and redraws the
     * detection view; when mmiDetectFinish posts the whole-finish message, the handler then
     * advances mCurrentScene.
     */
    private void skipDetect() {
        if (TOTAL_SCENES == mCurrentScene) {
            return;
        }
        if (USE_STANDARD_CHARGER_AND_USER_CABLE_SCENE == mCurrentScene) {
            mSecondButtonHorizontal.setVisibility(View.GONE);
            mFirstButtonHorizontal.setVisibility(View.GONE);
            mmiDetectFinish(RESULT_UNDETECT_SCENE3);
            return;
        }
        mmiDetectFinish(RESULT_UNDETECT_SCENE2);
        testNextScene();
    }

    /**
     * Wireless repair on a device without wireless charging records the unsupported code and
     * stops. Scene indexes 1 and 2 start at once. Otherwise temperature and battery capacity must
     * both be in range; each failing combination gets its own tip, and the tip's button records
     * the check as undetected.
     */
    private void checkDetectEnable() {
        if (isWirelessRepairDetection() && !ChargingUtil.isDeviceWirelessCharger()) {
            mmiDetectFinish(RESULT_WIRELESS_UNSUPPORT);
            return;
        }
        if (isUseUserChargerAndStandardCable() || isUseStandardChargerAndUserCable()) {
            setState(1);
            return;
        }
        if (!ChargingUtil.isTempFill() && !ChargingUtil.isCapacityFill(mContext)) {
            showTipDialog(
                    getString(R.string.dt_mmi_charging_unfill, 10,
                            45, mCapacityMinPerText, mCapacityMaxPerText));
        } else if (!ChargingUtil.isTempFill()) {
            showTipDialog(
                    getString(R.string.dt_mmi_charging_temp_unfill, 10,
                            45));
        } else if (!ChargingUtil.isCapacityFill(mContext)) {
            showTipDialog(
                    getString(R.string.dt_mmi_charging_power_unfill, mCapacityMinPerText, mCapacityMaxPerText));
        } else {
            setState(1);
        }
    }

    /**
     * Resets the top area to the wireless or wired charging picture for the mode and writes the
     * prompt. Quick intelligent detection stops after the picture. Wired repair shows the scene
     * title, the step label and, from scene index 1 on, the skip button; the other modes show one
     * prompt carrying the range texts.
     */
    private void setDetectView() {
        showContentView();
        hideChildView(mTopFrameLayout);
        if (mSelectTypeLayout != null) {
            mSelectTypeLayout.setVisibility(View.GONE);
            mNoticeTextViewFail.setVisibility(View.GONE);
            mSecondButtonHorizontal.setVisibility(View.GONE);
        }
        if (mDetectLayout != null) {
            mDetectLayout.setVisibility(View.VISIBLE);
        }
        mNoticeTextView.setVisibility(View.GONE);
        mTouchNotice.setVisibility(View.GONE);
        if (mDetectIv != null) {
            mDetectIv.setImageResource(isWirelessRepairDetection()
                    ? R.drawable.dt_mmi_wireless_charging : R.drawable.dt_mmi_wired_charging);
        }
        if (isQuickIntelligentDetection()) {
            return;
        }
        if (mChargingType == TYPE_CHARGING_WIRED_REPAIR) {
            mTitleTextView.setText(getString(getWireChargingId()));
            setText(mNoticeTextView, getString(R.string.dt_mmi_charging_wired_title_side, 10,
                    45, mCapacityMinPerText, mCapacityMaxPerText));
            mNoticeTextView.setGravity(Gravity.CENTER);
            mNoticeTextView.setVisibility(View.VISIBLE);
            // With mCurrentScene 2 the label reads "3/3"; the guard keeps the number from passing
            // the total.
            if (mCurrentScene + 1 <= TOTAL_SCENES) {
                String stepName = String.format(Locale.ROOT, BACK_SLASH_SEPARATOR, mCurrentScene + 1, TOTAL_SCENES);
                mNoticeTextViewFail.setText(stepName);
            }
            mNoticeTextViewFail.setGravity(Gravity.CENTER);
            mNoticeTextViewFail.setVisibility(View.VISIBLE);
            if (mCurrentScene != 0 && mSecondButtonHorizontal != null) {
                mSecondButtonHorizontal.setVisibility(View.VISIBLE);
            }
        } else {
            mTitleTextView.setText(getString(isWirelessRepairDetection()
                    ? R.string.dt_mmi_charging_wireless_title : R.string.dt_mmi_charging_wired_title,
                    10, 45,
                    mCapacityMinPerText, mCapacityMaxPerText));
        }
        mTitleTextView.setVisibility(View.VISIBLE);
        setBottomArea(1);
        setColumnModify();
    }

    private int getWireChargingId() {
        if (NullUtil.isNull(mWiredTitles)) {
            return R.string.dt_mmi_charging_wired_side_title_1;
        }
        int titleSize = mWiredTitles.size();
        if (mCurrentScene >= titleSize || mCurrentScene < 0) {
            return R.string.dt_mmi_charging_wired_side_title_1;
        }
        return mWiredTitles.get(mCurrentScene);
    }

    /**
     * Switches to the running view: a detecting text for the mode, then the first countdown tick,
     * which shows 60 and schedules the next tick.
     */
    @Override
    protected void changeToDetectingViewImp() {
        if (mSelectTypeLayout != null) {
            mSelectTypeLayout.setVisibility(View.GONE);
        }
        mDetectNoticeTv.setText(
                getString(isWirelessRepairDetection()
                        ? R.string.dt_mmi_charging_wireless_notice : R.string.dt_mmi_charging_wired_notice));
        updateCountdownView();
        mDetectNoticeTv.setVisibility(View.VISIBLE);
        if (mDetectLayout != null) {
            mDetectLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void changeToDetectSuccImp() {
    }

    @Override
    protected void onDetectSucc() {
        super.onDetectSucc();
        hideResultView();
    }

    @Override
    protected void onDetectFail() {
        super.onDetectFail();
        hideResultView();
    }

    private void hideResultView() {
        mTouchNotice.setVisibility(View.GONE);
        mResultText.setVisibility(View.GONE);
        mNoticeTextView.setVisibility(View.GONE);
        mNoticeTextViewFail.setVisibility(View.GONE);
        mAdviceTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.GONE);
        mDetectNoticeTv.setVisibility(View.GONE);
    }

    @Override
    protected void changeToDetectFailImp() {
    }

    @Override
    protected void setResultButtonContent() {
    }

    /**
     * Shows the current count, then decrements, so 60 down to 1 are each shown for about a second.
     * When the count reaches 0, the pending tick is cleared and RESULT_UNDETECT is recorded. Only
     * stopDetect, resetDetectState and onDestroy cancel the ticks earlier.
     */
    private void updateCountdownView() {
        mTitleTextView.setText(getSpannableStringBuilder(mDetectTime));
        mDetectTime--;
        if (mDetectTime > 0) {
            mChargingHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNTDOWN_VIEW, 1000L);
        } else {
            if (mChargingHandler.hasMessages(MSG_UPDATE_COUNTDOWN_VIEW)) {
                mChargingHandler.removeMessages(MSG_UPDATE_COUNTDOWN_VIEW);
            }
            mmiDetectFinish(RESULT_UNDETECT);
        }
    }

    @Override
    protected void startDetect() {
        // The first charging check runs 10 s later, while the countdown started by the detecting
        // view runs alongside.
        mChargingHandler.sendEmptyMessageDelayed(MSG_START_CHARGING_DETECT, TIME_WAIT_CHARGING_STABLE);
    }

    /**
     * When the device is not charging, isChargingDetectPass has already recorded the failure, so
     * here only the watch start is skipped.
     */
    private void detect() {
        if (!isChargingDetectPass()) {
            Log.w(TAG, "device is not charging");
            return;
        }
        startIntermitDetect();
    }

    /**
     * Arms both the 10 s end of the watch and the first 1 s poll; whichever sees the outcome first
     * calls intermitDetectFinish.
     */
    private void startIntermitDetect() {
        mChargingHandler.sendEmptyMessageDelayed(MSG_STOP_INTERMIT_DETECT, TIME_WIRELESS_INTERMIT_COUNTDOWN);
        mChargingHandler.sendEmptyMessageDelayed(MSG_GET_CHARGING_STATUS, TIME_GET_WIRELESS_CHARGE_STATUS);
    }

    /**
     * A steady connection moves on to the direct-charging gates. A dropout records the wireless
     * failure, the wired-user peripheral failure, or the per-scene failure code for wired repair.
     */
    private void intermitDetectFinish() {
        if (!mIsChargingIntermit) {
            detectLeftover();
            return;
        }
        Log.i(TAG, "charing intermit");
        if (isWirelessRepairDetection()) {
            mmiDetectFinish(RESULT_WIRELESS_FAULT);
            return;
        }
        if (isWiredUserDetection()) {
            mmiDetectFinish(RESULT_WIRED_FAULT_PERIPHERAL);
            return;
        }
        sideMmiDetectFinish(RESULT_WIRED_FAULT, RESULT_WIRED_CHARGING_SCENE2, RESULT_WIRED_CHARGING_SCENE3);
    }

    /**
     * The gates run in order: product gate, then charge protocol (a failure records the
     * anti-counterfeiting code for the scene), then fast-charging status. Each failed gate records
     * its own code, or none, and returns. On success, wireless records
     * RESULT_WIRELESS_NORMAL_DIRECT, wired user records RESULT_WIRED_NORMAL_DIRECT after reading
     * the adapter type, and wired repair goes to chargingPass.
     */
    private void detectLeftover() {
        if (!isDirectChargerDetectPass()) {
            Log.w(TAG, "the device unsupport direct charging");
            return;
        }
        if (ChargingUtil.isChargeProtocolFail()) {
            sideMmiDetectFinish(RESULT_CHARGING_ANTI_COUNTERFEITING_SCENE1, RESULT_CHARGING_ANTI_COUNTERFEITING_SCENE2,
                RESULT_CHARGING_ANTI_COUNTERFEITING_SCENE3);
            return;
        }
        if (!isDirectChargingDetectPass()) {
            Log.w(TAG, "the device is not direct charging");
            return;
        }
        if (isWirelessRepairDetection()) {
            mmiDetectFinish(RESULT_WIRELESS_NORMAL_DIRECT);
            return;
        }
        mChargerAdapterType = ChargingUtil.getChargerAdapterType();
        Log.i(TAG, "charger adapter type:" + mChargerAdapterType);
        if (mChargingType == TYPE_CHARGING_WIRED_REPAIR) {
            chargingPass();
        } else {
            mmiDetectFinish(RESULT_WIRED_NORMAL_DIRECT);
        }
    }

    /**
     * The cable type chooses between the super and not-super code for the current scene. For
     * example, scene index 1 with a common cable records RESULT_NOT_SUPER_CHARGING_SCENE2, code
     * 51.
     */
    private void chargingPass() {
        if (!ChargingUtil.isCommonCable()) {
            sideMmiDetectFinish(RESULT_IS_SUPER_CHARGING_SCENE1, RESULT_IS_SUPER_CHARGING_SCENE2,
                RESULT_IS_SUPER_CHARGING_SCENE3);
        } else {
            sideMmiDetectFinish(RESULT_NOT_SUPER_CHARGING_SCENE1, RESULT_NOT_SUPER_CHARGING_SCENE2,
                RESULT_NOT_SUPER_CHARGING_SCENE3);
        }
    }

    /**
     * Charging counts when the sticky battery status is charging or full. Otherwise the failure
     * code for the mode is recorded and false is returned.
     */
    private boolean isChargingDetectPass() {
        if (!isDeviceCharging()) {
            if (isWirelessRepairDetection()) {
                mmiDetectFinish(RESULT_WIRELESS_FAULT);
                return false;
            }
            if (isWiredUserDetection()) {
                mmiDetectFinish(RESULT_WIRED_FAULT_PERIPHERAL);
                return false;
            }
            sideMmiDetectFinish(RESULT_WIRED_FAULT, RESULT_WIRED_CHARGING_SCENE2, RESULT_WIRED_CHARGING_SCENE3);
            return false;
        }
        return true;
    }

    /**
     * Wireless mode skips this gate. On a direct-charging device, a product name starting with a
     * non-empty unsupported prefix records RESULT_WIRED_NORMAL and stops. On other devices only a
     * configured prefix lets the check continue; otherwise RESULT_WIRED_NORMAL is recorded, except
     * in scene indexes 1 and 2, where nothing is recorded.
     */
    private boolean isDirectChargerDetectPass() {
        if (isWirelessRepairDetection()) {
            return true;
        }
        // Upper-cased with the default locale before a case-sensitive prefix compare, so only
        // upper-case config prefixes can match.
        String productName = Utils.getRoProductName().toUpperCase(Locale.getDefault());
        if (ChargingUtil.isDeviceDirectCharger()) {
            if (NullUtil.isNull(mUnSupportProducts)) {
                Log.i(TAG, "UnSupportProducts is null");
                return true;
            }
            for (String unSupportProduct : mUnSupportProducts) {
                // The empty test matters because an absent key parses to a single empty string,
                // and every product name starts with "".
                if (!unSupportProduct.isEmpty() && productName.startsWith(unSupportProduct)) {
                    mmiDetectFinish(RESULT_WIRED_NORMAL);
                    return false;
                }
            }
            return true;
        } else {
            if (!NullUtil.isNull(mSupportWithConfigProducts)) {
                for (String supportWithConfig : mSupportWithConfigProducts) {
                    if (!supportWithConfig.isEmpty() && productName.startsWith(supportWithConfig)) {
                        Log.i(TAG, "product support direct charging with config");
                        return true;
                    }
                }
            }
            if (!isUseUserChargerAndStandardCable() && !isUseStandardChargerAndUserCable()) {
                mmiDetectFinish(RESULT_WIRED_NORMAL);
            }
            return false;
        }
    }

    /**
     * When the quick-charge status is not a direct-charging value, the mode's code is recorded.
     * Scene index 2 records the super or not-super wired-direct code by cable type and adds the
     * cable text to mUseCableExtra. The other wired repair scenes read the adapter type and go
     * through sideMmiDetectFinish, whose third argument is unused there because scene index 2 has
     * already returned.
     */
    private boolean isDirectChargingDetectPass() {
        if (isDirectCharging()) {
            return true;
        }
        if (isWirelessRepairDetection()) {
            mmiDetectFinish(RESULT_WIRELESS_FAULT_DIRECT);
            return false;
        } else if (isWiredUserDetection()) {
            mmiDetectFinish(RESULT_WIRED_FAULT_DIRECT_PERIPHERAL);
            return false;
        } else {
            if (isUseStandardChargerAndUserCable()) {
                if (!ChargingUtil.isCommonCable()) {
                    mmiDetectFinish(RESULT_SUPER_WIRED_DIRECT_SCENE3);
                    mUseCableExtra.add(getCableType(RESULT_SUPER_WIRED_DIRECT_SCENE3));
                } else {
                    mUseCableExtra.add(getCableType(RESULT_NOT_SUPER_WIRED_DIRECT_SCENE3));
                    mmiDetectFinish(RESULT_NOT_SUPER_WIRED_DIRECT_SCENE3);
                }
                return false;
            }
            mChargerAdapterType = ChargingUtil.getChargerAdapterType();
            sideMmiDetectFinish(RESULT_WIRED_FAULT_DIRECT, RESULT_WIRED_DIRECT_SCENE2, INT_ERROR);
            return false;
        }
    }

    /**
     * Picks the code for the current scene: sideResult for index 0, userChargeResult for index 1,
     * userCableResult for index 2; INT_ERROR records nothing. The adapter voltage and current (or
     * two "-" entries) plus the cable text go to that scene's extra list. For example, adapter
     * type "1" with a non-common cable in scene index 0 adds "9", "2" and the super-fast text to
     * mSideChargingExtra.
     */
    private void sideMmiDetectFinish(int sideResult, int userChargeResult, int userCableResult) {
        List<String> chargerAdapter = getDefaultChargerAdapterExtra();
        if (isUseUserChargerAndStandardCable()) {
            if (userChargeResult != INT_ERROR) {
                mmiDetectFinish(userChargeResult);
            }
            // The wired-direct code for this scene keeps only the adapter values, with no cable
            // text.
            if (userChargeResult != RESULT_WIRED_DIRECT_SCENE2) {
                chargerAdapter.add(getCableType(userChargeResult));
            }
            mUseChargingExtra.addAll(chargerAdapter);
            return;
        }
        if (isUseStandardChargerAndUserCable()) {
            if (userCableResult != INT_ERROR) {
                mmiDetectFinish(userCableResult);
            }
            chargerAdapter.add(getCableType(userCableResult));
            mUseCableExtra.addAll(chargerAdapter);
            return;
        }
        if (sideResult != INT_ERROR) {
            mmiDetectFinish(sideResult);
        }
        chargerAdapter.add(getCableType(sideResult));
        mSideChargingExtra.addAll(chargerAdapter);
    }

    /**
     * Records the code in the list for wired repair, or in the single field otherwise. Self
     * detection and quick intelligent detection settle the state at once. Otherwise the first code
     * starts the charge-history query on the shared executor, which posts the whole-finish message
     * when done; later codes post it directly. Either way the handler decides between the next
     * scene and the final state.
     */
    private void mmiDetectFinish(int result) {
        if (mChargingType == TYPE_CHARGING_WIRED_REPAIR) {
            mChargingResults.add(result);
        } else {
            mChargingResult = result;
        }
        if (mDetectFlag == 0 || isQuickIntelligentDetection()) {
            setDetectionResult();
            return;
        }
        if (!isQueryChargeHistory) {
            // The flag is set on this thread right after submitting, so a code recorded while the
            // query runs posts its own message without waiting for the query.
            DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(() -> queryChargeHistory(result));
            isQueryChargeHistory = true;
        } else {
            startNextScene(result);
        }
    }

    private void testNextScene() {
        mDetectNoticeTv.setVisibility(View.GONE);
        setDetectView();
    }

    /**
     * Runs on a pool thread. It stores the query result for saveDetectionResult, then posts the
     * result message back to the handler's thread.
     */
    private void queryChargeHistory(int result) {
        mDetectionResult = new InstrumentsCurrentDetection(mContext, mDetectFlag).startCheck(mDetectFlag);
        startNextScene(result);
    }

    private void startNextScene(int result) {
        Message nextScene = Message.obtain();
        nextScene.what = MSG_WHOLE_DETECT_FINISH;
        nextScene.arg1 = result;
        mChargingHandler.sendMessage(nextScene);
    }

    /**
     * Passes -1 after a dismissed tip; otherwise 2 when every recorded code passes and 3 if any
     * fails.
     */
    private void setDetectionResult() {
        if (mIsSetUnDetect) {
            setState(-1);
            return;
        }
        boolean isNormal = isDetectionNormal();
        setState(isNormal ? 2 : 3);
    }

    @Override
    protected void initDdtResultSaver() {
    }

    /**
     * Wired repair saves each recorded code in order; the other modes save their single code.
     */
    @Override
    protected void saveDdtResultSaver() {
        if (mChargingType == TYPE_CHARGING_WIRED_REPAIR) {
            for (Integer result : mChargingResults) {
                saveDetectionResult(result);
            }
        } else {
            saveDetectionResult(mChargingResult);
        }
    }

    /**
     * RESULT_WIRED_NORMAL maps to fault id "820001096", advice id "520001096" and advice type 0.
     * The item result is mDetectionResult when all codes pass and 1 otherwise; it is written again
     * for every saved code.
     */
    private void saveDetectionResult(int resultId) {
        boolean isNormal = DETECTION_RESULT_NORMAL.contains(resultId);
        int adviceType;

        // 0 for a normal result, 1 for a fault, 3 when the check was not done
        if (resultId == RESULT_UNDETECT || resultId == RESULT_UNDETECT_SCENE2 || resultId == RESULT_UNDETECT_SCENE3) {
            adviceType = 3;
        } else {
            adviceType = isNormal ? 0 : 1;
        }
        String faultId = RESULT_FAULT_ID.get(resultId);
        String adviceId = turnAdviceId(faultId);
        if (NullUtil.isNull(faultId)) {
            faultId = "";
        }
        if (NullUtil.isNull(adviceId)) {
            adviceId = "";
        }
        int detectResult = isDetectionNormal() ? mDetectionResult : 1;
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mDetectionModuleName,
            detectResult);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mDetectionModuleName, faultId,
            adviceId, adviceType);
        // Only the wired-direct pass adds the adapter voltage and current. In quick intelligent
        // detection the formatted adapter text is also put on the launching intent under
        // "result_detail".
        if ("820001095".equals(faultId)) {
            List<String> chargerAdapterType = getChargerAdapterExtra(mChargerAdapterType);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mDetectionModuleName, faultId,
                chargerAdapterType, adviceType);
            if (isQuickIntelligentDetection()) {
                Intent intent = getIntent();
                if (intent != null) {
                    intent.putExtra("result_detail", getSelfAdapterText());
                }
            }
        }
        addFaultDescExtra(faultId, adviceType);
    }

    /**
     * Attaches the extra list matching the code's scene: the two scene-index-0 ids, the three
     * scene-index-1 ids and the four scene-index-2 ids. Other ids get no list here.
     */
    private void addFaultDescExtra(String faultId, int adviceType) {
        if ("820015009".equals(faultId) || "820015010".equals(faultId)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultDescExtra(mDetectionModuleName, faultId, mSideChargingExtra, adviceType);
        }
        if ("820015015".equals(faultId) || "820015016".equals(faultId) || "820015013".equals(faultId)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultDescExtra(mDetectionModuleName, faultId, mUseChargingExtra, adviceType);
        }
        if (Arrays.asList("820015022", "820015023", "820015019", "820015020").contains(faultId)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultDescExtra(mDetectionModuleName, faultId, mUseCableExtra, adviceType);
        }
    }

    /**
     * Returns "-" when ChargingUtil reports no cable, and the super-fast text for the three super
     * codes and the super wired-direct code. Every other code, INT_ERROR included, gets the
     * not-super text.
     */
    private String getCableType(int resultId) {
        if (ChargingUtil.isChargeCableNull()) {
            return "-";
        }
        if (Arrays.asList(RESULT_IS_SUPER_CHARGING_SCENE1, RESULT_IS_SUPER_CHARGING_SCENE2,
            RESULT_IS_SUPER_CHARGING_SCENE3, RESULT_SUPER_WIRED_DIRECT_SCENE3).contains(resultId)) {
            return getString(R.string.dt_mmi_charging_super_fast_charging);
        }
        return getString(R.string.dt_mmi_charging_not_super_fast_charging);
    }

    /**
     * Built once and reused with a new message. Outside touches and intercepted keys do not close
     * it, so its button is the way on; it is shown only while the activity is not finishing or
     * destroyed.
     */
    private void showTipDialog(String tip) {
        if (mTipDialog == null) {
            mTipDialog = new AlertDialog.Builder(this)
                    .setPositiveButton(getString(R.string.dt_mmi_knew), (dialog, which) -> setUnfillResult())
                    .create();
            mTipDialog.setCanceledOnTouchOutside(false);
            interceptDialogKeyEvent(mTipDialog);
        }
        mTipDialog.setMessage(tip);
        if (!isFinishing() && !isDestroyed()) {
            mTipDialog.show();
        }
    }

    /**
     * Marks the run so setDetectionResult reports -1 rather than pass or fail.
     */
    private void setUnfillResult() {
        mIsSetUnDetect = true;
        mmiDetectFinish(RESULT_UNDETECT);
    }

    /**
     * Dismisses the tip and drops every pending message, so no delayed tick or poll reaches a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (mTipDialog != null && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
        }
        mChargingHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * A forced failure is recorded as undetected.
     */
    @Override
    protected void doForceFailed() {
        mmiDetectFinish(RESULT_UNDETECT);
    }

    @Override
    String getModuleName() {
        return "charging_exception";
    }

    @Override
    protected boolean isStartImmediately() {
        return isQuickIntelligentDetection();
    }

    @Override
    protected boolean isSupportForceFail() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        if (isQuickIntelligentDetection()) {
            return R.string.quick_intelligent_detection_title;
        }
        return R.string.dt_mmi_charging_detection_title;
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    /**
     * While no countdown tick is pending, back on a detection screen returns to the mode select
     * view instead of leaving. With the countdown running, or on the select view itself, the base
     * class handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !mChargingHandler.hasMessages(MSG_UPDATE_COUNTDOWN_VIEW)) {
            if (mSelectTypeLayout != null && mSelectTypeLayout.getVisibility() == View.GONE) {
                hideContentView();
                showSelectTypeView();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns to the select view in the same way for any options item, while no countdown tick is
     * pending.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!mChargingHandler.hasMessages(MSG_UPDATE_COUNTDOWN_VIEW)) {
            if (mSelectTypeLayout != null && mSelectTypeLayout.getVisibility() == View.GONE) {
                showSelectTypeView();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * registerReceiver with a null receiver returns the current sticky battery intent without
     * registering anything; the permission argument limits which senders count. A null or
     * unexpected intent counts as not charging.
     */
    private boolean isDeviceCharging() {
        Intent batteryStatus = registerReceiver(null,
            mBatteryFilter, "com.huawei.hwdetectrepair.BROADCAST_ACCESS", null);
        if (batteryStatus == null || !Intent.ACTION_BATTERY_CHANGED.equals(batteryStatus.getAction())) {
            return false;
        }
        int chargingStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        Log.i(TAG, "current charging status:" + chargingStatus);
        if (chargingStatus == BatteryManager.BATTERY_STATUS_FULL
            || chargingStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
            return true;
        }
        return false;
    }

    /**
     * EXTRA_PLUGGED 0 means the device is on battery, so 0 is taken as a dropout. A missing extra
     * reads -1 and does not count.
     */
    private boolean isChargingIntermit() {
        Intent batteryStatus = registerReceiver(null,
            mBatteryFilter, "com.huawei.hwdetectrepair.BROADCAST_ACCESS", null);
        if (batteryStatus == null || !Intent.ACTION_BATTERY_CHANGED.equals(batteryStatus.getAction())) {
            return false;
        }
        int chargingIntermit = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        Log.i(TAG, "current charging plugged:" + chargingIntermit);
        if (chargingIntermit == CHARGING_INTERMIT) {
            return true;
        }
        return false;
    }

    /**
     * Reads the sticky quick-charge broadcast. A missing intent, a bad parcel, or a status not in
     * the mode's list all count as not direct charging. For example, wired without the optimized
     * scheme accepts "1" and "2".
     */
    private boolean isDirectCharging() {
        Intent batteryQuickStatus = registerReceiver(null,
            new IntentFilter(HUAWEI_ACTION_BATTERY_QUICK_CHARGE),
            "com.huawei.hwdetectrepair.BROADCAST_ACCESS", null);
        if (batteryQuickStatus == null || !HUAWEI_ACTION_BATTERY_QUICK_CHARGE.equals(batteryQuickStatus.getAction())) {
            return false;
        }
        String quickChargeStatus = "";
        try {
            quickChargeStatus = batteryQuickStatus.getStringExtra(HUAWEI_QUICK_CHARGE_STATUS);
        } catch (BadParcelableException e) {
            Log.i(TAG, "The BadParcelable is Illegal");
        }
        Log.i(TAG, "current direct status:" + quickChargeStatus);
        ArrayList<String> directChargingStatus = getDirectChargingStatus();
        if (directChargingStatus != null && directChargingStatus.contains(quickChargeStatus)) {
            return true;
        }
        return false;
    }

    /**
     * Wireless mode uses the wireless pair of lists and the other modes the wired pair;
     * ChargingUtil.isQuickChargeOptimized picks the optimized variant of either.
     */
    private ArrayList<String> getDirectChargingStatus() {
        boolean isQuickChargeOptimal = ChargingUtil.isQuickChargeOptimized();
        if (isWirelessRepairDetection()) {
            return isQuickChargeOptimal ? DIRECT_CHARGE_WIRELESS_STATUS_OPTIMIZED : DIRECT_CHARGE_WIRELESS_STATUS;
        }
        return isQuickChargeOptimal ? DIRECT_CHARGE_STATUS_OPTIMIZED : DIRECT_CHARGE_STATUS;
    }

    private boolean isWirelessRepairDetection() {
        return mChargingType == TYPE_CHARGING_WIRELESS_REPAIR;
    }

    private boolean isWiredUserDetection() {
        return mChargingType == TYPE_CHARGING_WIRED_USER;
    }

    /**
     * In wired repair, any failing scene code fails the whole check. mChargingResult is checked
     * too; in that mode mmiDetectFinish leaves it at its reset value RESULT_WIRED_NORMAL, which
     * passes.
     */
    private boolean isDetectionNormal() {
        if (mChargingType == TYPE_CHARGING_WIRED_REPAIR) {
            for (Integer result : mChargingResults) {
                if (!DETECTION_RESULT_NORMAL.contains(result)) {
                    return false;
                }
            }
        }
        return DETECTION_RESULT_NORMAL.contains(mChargingResult);
    }

    /**
     * Builds the countdown sentence from the plural resource and colours the number inside it. The
     * colour comes from textColorLink, replaced by the drawable's colour when that drawable is a
     * ColorDrawable. If the number text is not found, indexOf gives -1 and no span is set.
     */
    private SpannableStringBuilder getSpannableStringBuilder(int remainTime) {
        String countdown = getResources()
                .getQuantityString(R.plurals.dt_mmi_charging_countdown, remainTime, remainTime);
        String timeTxt = getResources().getString(R.string.dt_number, remainTime);
        int spanStart = countdown.indexOf(timeTxt);
        int spanEnd = spanStart + timeTxt.length();
        TypedValue textColorLink = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.textColorLink, textColorLink, true);
        int textColor = getResources().getColor(textColorLink.resourceId);
        Drawable drawable = getResources()
                .getDrawable(R.drawable.attr_text_color_secondary_activated, getTheme());
        if (drawable instanceof ColorDrawable) {
            textColor = ((ColorDrawable) drawable).getColor();
        }
        SpannableStringBuilder spannableStr = new SpannableStringBuilder(countdown);
        if (spanStart >= 0 && spanEnd <= countdown.length()) {
            ForegroundColorSpan span = new ForegroundColorSpan(textColor);
            spannableStr.setSpan(span, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStr;
    }

    /**
     * Cancels only the countdown; a pending start or dropout message stays queued.
     */
    @Override
    protected void stopDetect() {
        mChargingHandler.removeMessages(MSG_UPDATE_COUNTDOWN_VIEW);
    }

    /**
     * Hides every direct child but leaves the group itself visible.
     */
    private void hideChildView(ViewGroup viewGroup) {
        if (viewGroup == null || viewGroup.getChildCount() == 0) {
            return;
        }
        int childSize = viewGroup.getChildCount();
        for (int i = 0; i < childSize; i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView != null) {
                childView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * "820001096" becomes "520001096"; anything else, null included, gives "".
     */
    private String turnAdviceId(String faultId) {
        if (faultId != null && faultId.length() == FAULT_CODE_LENGTH && faultId.startsWith(FIRST_CHAR_FAULT)) {
            return FIRST_CHAR_ADVICE + faultId.substring(1);
        }
        return "";
    }

    /**
     * Falls back to two "-" entries when the type has no usable rating or is type 0, so voltage
     * and current always fill the first two slots.
     */
    private List<String> getDefaultChargerAdapterExtra() {
        List<String> adapter = getChargerAdapterExtra(mChargerAdapterType);
        if (adapter.isEmpty() || ADAPTER_TYPE0.equals(mChargerAdapterType)) {
            adapter.clear();
            adapter.add("-");
            adapter.add("-");
        }
        return adapter;
    }

    /**
     * Uses only the first rating: "20V3.25A, 20V2A, ..." gives "20" and "3.25". The text before
     * the first "V" is the voltage, and the text between it and the first "A" is the current. A
     * missing or leading unit yields an empty list.
     */
    private List<String> getChargerAdapterExtra(String chargerAdapterType) {
        List<String> chargerAdapter = new ArrayList<>(9);
        String chargerAdapterTxt = CHARGER_ADAPTER_TYPE.get(chargerAdapterType);
        if (NullUtil.isNull(chargerAdapterTxt) || !chargerAdapterTxt.contains(UNIT_VOLTAGE)
                || !chargerAdapterTxt.contains(UNIT_CURRENT)) {
            return chargerAdapter;
        }
        int voltageIndex = chargerAdapterTxt.indexOf(UNIT_VOLTAGE);
        int currentIndex = chargerAdapterTxt.indexOf(UNIT_CURRENT);
        if (voltageIndex <= 0 || currentIndex <= 0) {
            return chargerAdapter;
        }
        String voltage = chargerAdapterTxt.substring(0, voltageIndex);
        String current = chargerAdapterTxt.substring(voltageIndex + 1, currentIndex);
        chargerAdapter.add(voltage);
        chargerAdapter.add(current);
        return chargerAdapter;
    }

    /**
     * Type "3" gives "10" and "4", formatted for the default locale and put into the adapter text
     * resource. Type "0" gives "-", which fails to parse and returns "".
     */
    private String getSelfAdapterText() {
        List<String> chargerAdapter = getChargerAdapterExtra(mChargerAdapterType);
        if (chargerAdapter == null || chargerAdapter.size() < ADAPTER_TYPE_LENGTH) {
            return "";
        }
        String voltage = "";
        String current = "";
        try {
            double dVoltage = Double.valueOf(chargerAdapter.get(0));
            double dCurrent = Double.valueOf(chargerAdapter.get(1));
            voltage = NumberFormat.getInstance().format(dVoltage);
            current = NumberFormat.getInstance().format(dCurrent);
        } catch (NumberFormatException e) {
            return "";
        }
        if (!NullUtil.isNull(voltage) && !NullUtil.isNull(current)) {
            return getString(R.string.dt_mmi_charging_charger_adatper_type, voltage, current);
        }
        return "";
    }

    /**
     * Whether the charging voltage is abnormal
     *
     * @return the boolean whether voltage is abnormal
     */
    public static boolean isChargingVoltageAbnormal() {
        // Compares with <=, so a reading of exactly 4000 counts as abnormal.
        return ChargingUtil.getChargerVoltage() <= VOLTAGE_EFFECTIVE_THRESHOLD;
    }

    /**
     * Whether the charging current is abnormal
     *
     * @return the boolean whether current is abnormal
     */
    public static boolean isChargingCurrentAbnormal() {
        // Strict <, so a reading of exactly 200 counts as normal.
        return ChargingUtil.getChargerCurrent() < CURRENT_EFFECTIVE_THRESHOLD;
    }

    private boolean isSelfDetection() {
        return mDetectFlag == 0;
    }

    /**
     * True for scene indexes 0 and 1; index 2 is the last scene.
     */
    private boolean isTestNextScene() {
        int nextScene = mCurrentScene + 1;
        Log.i(TAG, "current scene is " + mCurrentScene);
        return nextScene < TOTAL_SCENES;
    }

    /**
     * Clears every pending message, including the countdown and the polls, and rewinds the
     * countdown before the next scene.
     */
    private void resetDetectState() {
        mChargingHandler.removeCallbacksAndMessages(null);
        mDetectTime = TIME_DETECT_MAX;
    }

    private boolean isUseUserChargerAndStandardCable() {
        return mCurrentScene == USE_USER_CHARGER_AND_STANDARD_CABLE_SCENE
                && mChargingType == TYPE_CHARGING_WIRED_REPAIR;
    }

    private boolean isUseStandardChargerAndUserCable() {
        return mCurrentScene == USE_STANDARD_CHARGER_AND_USER_CABLE_SCENE
                && mChargingType == TYPE_CHARGING_WIRED_REPAIR;
    }

    /**
     * optString gives "" for a missing key, which splits into one empty entry. A parse error
     * leaves both arrays as they were, which is null on first load.
     */
    private void parseChargeMmiConfig(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String mUnSupportString = jsonObject.optString(UN_SUPPORT);
            mUnSupportProducts = mUnSupportString.split(",");
            String mSupportWithConfigString = jsonObject.optString(SUPPORT_WITH_CONFIG);
            mSupportWithConfigProducts = mSupportWithConfigString.split(",");
            Log.i(TAG, "unSupport = " + mUnSupportString);
            Log.i(TAG, "supportWithConfig = " + mSupportWithConfigString);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException ERROR");
        }
    }

    /**
     * A config file in the app data temp directory takes precedence over the copy in the assets.
     * The caller must close the returned stream.
     */
    private InputStream getInputStream(String filename) throws IOException {
        InputStream inputStream;
        String filePath = DEFAULT_CHARGE_MMI_CONFIG_DIR + File.separator + FILE_PATH_TEMP + filename;
        File fileFromServer = new File(filePath);
        if (fileFromServer.exists()) {
            inputStream = new FileInputStream(fileFromServer);
            Log.i(TAG, "use file from server");
        } else {
            inputStream = BaseApplication.getAppContext().getAssets().open(filename);
            Log.i(TAG, "use file from assets");
        }
        return inputStream;
    }
}
