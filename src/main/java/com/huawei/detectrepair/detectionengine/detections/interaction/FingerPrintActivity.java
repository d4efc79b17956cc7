/*
 * Runs the fingerprint detection as a series of steps counted by the base activity. Step 0 starts
 * test type 11 and may score stored unlock statistics. Step 1 polls that test and a follow-up test
 * until they pass or fail. Steps 2 and later run the in-screen (slave) test types queued in
 * mSlaveTestList. FingerPrintHandler keeps polling: while a query returns FINGERPRINT_TESTING it
 * re-posts every 200 ms and hands each result to checkFingerprintResult. Outcomes go through
 * setState, the codes held in mFaultInfo and mAdviceInfo, and the result savers that
 * saveDdtResultSaver writes on the last step, while mIsTestingSlave switches the shared paths
 * between main and slave handling.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.fingerprint.MmiFingerprintTestHelper;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.utils.FingerprintTestManager;
import com.huawei.detectrepair.detectionengine.utils.FingerprintUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * fingerprint detect
 */
public class FingerPrintActivity extends SensorStyleBaseActivity {
    private static final String TAG = "FingerPrintActivity";

    /**
     * Candidate locations of the main sensor statistics file; parseFingerPrintData pairs each path
     * here with its _NEW counterpart and uses the _NEW path only when the first one does not
     * exist.
     */
    private static final String LOG_PATH_FINGERPRINT_ONE = "/splash2/log/fingerprint/fp_stats_all";
    private static final String LOG_PATH_FINGERPRINT_TWO = "/splash2/fingerprint/fp_stats_all";
    private static final String LOG_PATH_FINGERPRINT_THREE = "/data/log/fingerprint/fp_stats_all";
    private static final String LOG_PATH_FINGERPRINT_ONE_NEW = "/splash2/log/fp/fp_stats_all";
    private static final String LOG_PATH_FINGERPRINT_TWO_NEW = "/splash2/fp/fp_stats_all";
    private static final String LOG_PATH_FINGERPRINT_THREE_NEW = "/data/log/fp/fp_stats_all";

    /**
     * Same pairing as above, for the statistics file read while mIsTestingSlave is set.
     */
    private static final String LOG_PATH_UD_FINGERPRINT_ONE = "/splash2/log/fingerprint/ud_fp_stats_all";
    private static final String LOG_PATH_UD_FINGERPRINT_TWO = "/splash2/fingerprint/ud_fp_stats_all";
    private static final String LOG_PATH_UD_FINGERPRINT_THREE = "/data/log/fingerprint/ud_fp_stats_all";
    private static final String LOG_PATH_UD_FINGERPRINT_ONE_NEW = "/splash2/log/fp/ud_fp_stats_all";
    private static final String LOG_PATH_UD_FINGERPRINT_TWO_NEW = "/splash2/fp/ud_fp_stats_all";
    private static final String LOG_PATH_UD_FINGERPRINT_THREE_NEW = "/data/log/fp/ud_fp_stats_all";

    /**
     * JSON keys read with optInt from the statistics file; a missing key reads as 0, which can
     * skip the matching check in parseFingerPrintData.
     */
    private static final String ALL_CNT = "A_T";
    private static final String ALL_SUCC_CNT = "A_S_T";
    private static final String SUCC_COVER_AVG = "SUC_C_AVG";
    private static final String SUCC_QUALITY_AVG = "SUC_Q_AVG";
    /**
     * Thresholds for ratios built in parseFingerPrintData: the success ratio is compared with
     * UNLOCK_PERCENT, and each average divided by AVG_VALUE with the cover or quality percent;
     * SFT_COVER_PERCENT replaces COVER_PERCENT for the slave statistics file.
     */
    private static final float UNLOCK_PERCENT = 0.5f;
    private static final float COVER_PERCENT = 0.35f;
    private static final float SFT_COVER_PERCENT = 0.7f;
    private static final float QUALITY_PERCENT = 0.4f;
    /**
     * Fraction of the initial screen height; a sensor rect centred below it does not count as a
     * top sensor, which makes the top foot button appear.
     */
    private static final double FINGER_PRINT_HEIGHT_PERCENTAGE = 0.75;
    private static final String EMPTY_STRING = "";
    private static final String FINGERPRINT_SYSTEM_FEATURE = "android.hardware.fingerprint";
    private static final String FINGERPRINT_TEST_TYPE_CALIBRATE = "calibrate";
    private static final String FINGERPRINT_TEST_TYPE_BUBBLE = "bubble";
    private static final String FINGERPRINT_TEST_TYPE_SNR = "snr";
    private static final String FINGERPRINT_TEST_TYPE_INTERRUPT = "interrupt";
    private static final String FINGERPRINT_TEST_TYPE_COATING = "coating";
    /**
     * Left edge value of the hardware fingerprint rect that isSupportSlaveFingerprintTest treats
     * as having no position information.
     */
    private static final int INVALID_POSITION_VALUE = -1;
    /**
     * Steps counted on top of the slave queue: the auto step and the main step.
     */
    private static final int NUM_TEST_FIXED = 2;
    private static final String PROP_SLAVE_FINGERPRINT_TEST_TYPE = "ro.mmi.slave_fingerprint_test_type";
    private static final String PROP_SLAVE_FINGERPRINT_START_TYPE = "ro.mmi.slave_fingerprint_start_type";
    private static final String SLAVE_FINGERPRINT_ERROR_CODE_PREFIX = "SlaveFingerprint :";
    private static final String SPLIT_COMMA_STRING = ",";
    /**
     * Progress query results that checkFingerprintResult treats as pass and as still running; any
     * other value fails the test unless it is a filtered code.
     */
    private static final int FINGERPRINT_TEST_SUCCESS = 1;
    private static final int FINGERPRINT_TESTING = 2;
    /**
     * Field count and first field that ro.config.hw_fp_type must have for setContentByFingerType
     * to show the side sensor image.
     */
    private static final int HW_FP_TYPE_LEN = 4;
    private static final String HW_FP_TYPE_SUPPORT_POWER_FP = "3";

    /**
     * Message codes handled by FingerPrintHandler: one polling code for the main test, one for the
     * slave test, and two that choose which foot button to reveal.
     */
    private static final int MSG_GET_FINGERPRINT_TEST_RESULT = 6;
    private static final int MSG_GET_FINGERPRINT_TEST_RESULT_UD = 7;
    private static final int MSG_SHOW_FOOT_BUTTON_TOP = 8;
    private static final int MSG_SHOW_FOOT_BUTTON_BOTTOM = 9;
    private static final int LIST_SIZE = 10;
    private static final int INDEX_FIRST_FEATURE = 0;

    /**
     * Step indices compared with mCurrentFingerPrintType, which startDetect derives from the base
     * step counters.
     */
    private static final int FINGERPRINT_TYPE_AUTO = 0;
    private static final int FINGERPRINT_TYPE_MAIN = 1;
    private static final int FINGERPRINT_TYPE_AUTO_UD = 2;
    private static final int FINGERPRINT_TYPE_MAIN_UD = 3;
    private static final int AVG_VALUE = 100;
    /**
     * Fallback screen size used when the global settings hold no initial width or height.
     */
    private static final int DENSITY_DEFAULT_WIDTH = 1440;
    private static final int DENSITY_DEFAULT_HEIGHT = 2880;
    private static final String APS_INIT_WIDTH = "aps_init_width";
    private static final String APS_INIT_HEIGHT = "aps_init_height";

    /**
     * Error codes that setFingerPrintAdvice sorts into message groups; onClick also passes
     * ERROR_CODE_TWENTY_TWO when a foot button fails the main test.
     */
    private static final int ERROR_CODE_TWELVE = 12;
    private static final int ERROR_CODE_ELEVEN = 11;
    private static final int ERROR_CODE_THIRTEEN = 13;
    private static final int ERROR_CODE_TWENTY_TWO = 22;
    private static final int ERROR_CODE_TWENTY_THREE = 23;
    private static final int ERROR_CODE_THIRTY_TWO = 32;
    private static final int ERROR_CODE_THIRTY_THREE = 33;
    private static final int ERROR_CODE_THIRTY_ONE = 31;
    private static final int ERROR_CODE_FOURTEEN = 14;
    private static final int ERROR_CODE_THIRTY_FOUR = 34;
    private static final int ERROR_CODE_THIRTY_FIVE = 35;
    private static final int ERROR_CODE_SEVENTEEN = 17;
    private static final int ERROR_CODE_EIGHTEEN = 18;
    private static final int ERROR_CODE_NINETEEN = 19;
    private static final int ERROR_CODE_TWENTY = 20;
    private static final int ERROR_CODE_TWENTY_ONE = 21;
    private static final int ERROR_CODE_TWENTY_FOUR = 24;
    private static final int ERROR_CODE_TWENTY_FIVE = 25;
    private static final int ERROR_CODE_TWENTY_SIX = 26;
    private static final int ERROR_CODE_TWENTY_SEVEN = 27;
    private static final int ERROR_CODE_TWENTY_EIGHT = 28;
    private static final int ERROR_CODE_TWENTY_NINE = 29;
    private static final int ERROR_CODE_THIRTY = 30;
    private static final int ERROR_CODE_SIXTEEN = 16;
    private static final int ERROR_CODE_THIRTY_SIX = 36;
    private static final int ERROR_CODE_THIRTY_SEVEN = 37;
    private static final int ERROR_CODE_FIFTEEN = 15;
    private static final int ERROR_CODE_NEGATIVE = -1;

    private static final int START_TYPE_DEFAULT = 0;
    private static final int INVALID_VALUE = -1;

    private static final String LOG_MSG_AUTHENTICATION_MANAGER_NULL = "mAuthenticationManager is null";
    private static final String LOG_MSG_HANDLER_NULL = "mHandler is null";

    /**
     * Results that checkFilterErrorCode counts as a pass, but only while mIsFilterErrorCode is
     * set.
     */
    private static final int[] ERROR_CODE_CALIBRATION_ARR = new int[]{
            1003, 1121
    };
    /**
     * Delay in milliseconds before the main pass is reported for a front sensor with navigation.
     */
    private static final int WAIT_KEY_TIME = 500;
    /**
     * Used as the length of the x and y array filled by getLocationOnScreen.
     */
    private static final int NUMBER_HALF = 2;

    /**
     * Wraps the fingerprint test interface; stopTestItem releases the authentication manager it
     * opens when the activity finishes.
     */
    private FingerprintTestManager mFingerprintTestManager = new FingerprintTestManager();

    private HwButton mFootbtButtonTop;
    private HwButton mFootbtButtonBottom;
    private LinearLayout mFootbtButtonTopLlt;
    private LinearLayout mFootbtButtonBottomLlt;
    private ImageView mPositionView;
    private TextView mSensorNoticeNeo;
    private TextView mSensorTitleNeo;
    private HwColumnLinearLayout mSensorDesc;
    private HwColumnLinearLayout mSensorDescNeo;
    private HwColumnLinearLayout mProgressBarFrame;
    private TextView mProgressTitle;
    private TextView mProgressNotice;
    private PackageManager mPackageManager;

    private boolean mIsSupportSlaveFingerprintTest = false;
    /**
     * Set once when the slave step begins and never cleared; it routes parsing, advice, polling
     * and result handling to the slave branches and keeps initSlaveFingerprintParameter from
     * running twice.
     */
    private boolean mIsTestingSlave = false;
    /**
     * Sensor rect from FingerprintUtil in initial screen coordinates; initSlaveFingerprintViews
     * rewrites it as a square around its centre.
     */
    private Rect mPositionRect;
    private int mStartType;
    private int mSlaveFingerprintTestType;
    /**
     * Holds the activity only weakly; onDestroy clears its queue and sets the field to null, which
     * is why most methods check it first.
     */
    private Handler mHandler = new FingerPrintHandler(this);
    /**
     * Queue of slave test type codes, filled by isInitSlaveFingerprintTestType during
     * getDetectItemList and taken from the front by getSlaveFingerprintTestType; its size at fill
     * time decides the step count.
     */
    private ArrayList<Integer> mSlaveTestList = new ArrayList<Integer>(LIST_SIZE);
    /**
     * Initial and current screen sizes, used to scale mPositionRect to the current display.
     */
    private int mInitScreenHeight;
    private int mInitScreenWidth;
    private int mCurrentScreenHeight;
    private int mCurrentScreenWidth;

    /**
     * Cleared when only the slave sensor is tested, so the auto and main steps both pass at once.
     */
    private boolean mIsSupportMainFingerprintTest = true;
    /**
     * Set when test type 11 starts; the main step fails at once while it is false.
     */
    private boolean mIsAutoFingerPrintSuccess;
    /**
     * Cleared by setSlaveFingerPrintAdvice during step 2, which makes the next step fail without
     * running its test.
     */
    private boolean mIsAutoSlaveFingerPrintSuccess = true;
    /**
     * Main sensor outcome: 0 pass, 1 fail, -1 when the feature is missing or test type 11 cannot
     * start; setTestResult fails the whole item when it is 1.
     */
    private int mMainFingerprintResult;
    private int mCurrentFingerPrintType = FINGERPRINT_TYPE_AUTO;

    /**
     * Fault and advice codes written by saveDdtResultSaver when the item ends in state 3.
     */
    private String mFaultInfo = EMPTY_STRING;
    private String mAdviceInfo = EMPTY_STRING;

    private String mModuleName = EMPTY_STRING;
    /**
     * Parsed from the stored calibration result; a value of 1 fails the item in setTestResult, and
     * addCalibrationResult maps the value to a saver result.
     */
    private int mCalibrationResult = 0;
    private String mCalibrationFault;
    private String mCalibrationAdvice;
    private boolean mIsFrontFingerprint = false;
    private boolean mIsNeo = false;
    private boolean mIsTopFingerPrint = false;
    /**
     * Set in initView when both the calibration type check and the product check match, enabling
     * checkFilterErrorCode.
     */
    private boolean mIsFilterErrorCode = false;

    /**
     * Static and not final, so all instances share one value; it is the test type started after
     * type 11 passes, and the handler logs a pass of this type.
     */
    private static int sFingerprintTestType = 12;

    /**
     * Matches the upper-cased short product name exactly against a fixed list; a longer name that
     * merely contains a listed entry does not match.
     */
    private boolean isFilterErrorCodeProduct() {
        String productNameShort = Utils.getProductNameShort().toUpperCase(Locale.getDefault());
        Log.i(TAG, "isFilterErrorCodeProduct:" + productNameShort);
        List<String> list = Arrays.asList(new String[]{"ANNA", "ANA", "ELS", "ELSA", "ELSAP",
            "OCE", "OCEAN", "NOH", "NOAH", "NOP", "NOAHP"});
        return list.contains(productNameShort);
    }

    /**
     * Calibration types 1 and 2 return false; 0, negative values and anything above 2 return true.
     */
    private boolean isNotNeedCalibrationType() {
        int calibrationType = MmiFingerprintTestHelper.getCalibrationType(this);
        Log.i(TAG, "isNotNeedCalibrationType:" + calibrationType);
        return calibrationType <= 0 || calibrationType > 2;
    }
    @Override
    protected void addWindowFlags() {
        // When isTestFromDdt is false the activity adds its own window flags instead of the base
        // ones; navigation is hidden in both cases.
        if (!isTestFromDdt()) {
            addWindowFlagInternal();
        } else {
            super.addWindowFlags();
        }
        hideNavigation();
    }

    @Override
    protected void setRingBorder() {
        BorderUiUtils.setRingArea(findViewById(R.id.top_image), this);
        BorderUiUtils.setActionBarPadding(this);
    }

    @Override
    protected void initView() {
        // Views are bound before setColumnModify sizes them; mIsNeo and mIsFilterErrorCode are
        // computed last and read later by the slave layout and the result checks.
        setContentView(R.layout.dt_mmi_fingerprint_layout);
        initAppBar();
        setRingBorder();
        setSensorImageView();
        mSensorImage = (ImageView) findViewById(R.id.iv_sensor_image);
        mSensorTitle = (TextView) findViewById(R.id.tv_sensor_title);
        mSensorTitleNeo = (TextView) findViewById(R.id.tv_sensor_title_neo);
        mSensorNotice = (TextView) findViewById(R.id.tv_sensor_notice);
        mSensorNoticeNeo = (TextView) findViewById(R.id.tv_sensor_notice_neo);
        mPositionArea = (ImageView) findViewById(R.id.position_area);
        mSensorButtonFrame = (HwColumnLinearLayout) findViewById(R.id.ll_sensor_button);
        mResultButton1 = (HwButton) findViewById(R.id.fourbt_button1);
        mResultButton2 = (HwButton) findViewById(R.id.fourbt_button2);
        mResultButton3 = (HwButton) findViewById(R.id.fourbt_button3);
        mProgressBarFrame = (HwColumnLinearLayout) findViewById(R.id.progress_bar_frame);
        mProgressTitle = (TextView) findViewById(R.id.tv_progress_title);
        mProgressNotice = (TextView) findViewById(R.id.tv_progress_notice);
        mSensorDesc = (HwColumnLinearLayout) findViewById(R.id.ll_sensor_desc);
        mSensorDescNeo = (HwColumnLinearLayout) findViewById(R.id.ll_sensor_desc_neo);
        mFootbtButtonTop = (HwButton) findViewById(R.id.footbt_button_one);
        mFootbtButtonBottom = (HwButton) findViewById(R.id.footbt_button_two);
        mFootbtButtonTopLlt = (LinearLayout) findViewById(R.id.footbt_button_one_llt);
        mFootbtButtonBottomLlt = (LinearLayout) findViewById(R.id.footbt_button_two_llt);
        mResultButton1.setOnClickListener(this);
        mResultButton2.setOnClickListener(this);
        mResultButton3.setOnClickListener(this);
        mFootbtButtonTop.setOnClickListener(this);
        mFootbtButtonBottom.setOnClickListener(this);
        setColumnModify();
        mIsNeo = PlatformUtils.getProductName().toUpperCase(Locale.ROOT).contains("NEO");
        mIsFilterErrorCode = isNotNeedCalibrationType() && isFilterErrorCodeProduct();
    }

    private void initAppBar() {
        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
    }

    /**
     * Also runs on every configuration change; the tablet landscape text scaling is applied only
     * when that layout is active at the time of the call.
     */
    private void setColumnModify() {
        ColumnUtil.getDisplayMetrics(this);
        ColumnUtil.setHwColumnLinearLayout(this, mSensorDescNeo, true);
        ColumnUtil.setHwColumnLinearLayout(this, mProgressBarFrame, true);
        ColumnUtil.setHwColumnLinearLayout(this, findViewById(R.id.ll_sensor_desc_text), true);
        ColumnUtil.setHwColumnLinearLayout(this, mFootbtButtonTopLlt, false);
        ColumnUtil.setSingleButtonWidth(mResultButton1);
        ColumnUtil.setSingleButtonWidth(mResultButton2);
        ColumnUtil.setSingleButtonWidth(mResultButton3);
        ColumnUtil.setSingleButtonWidth(mFootbtButtonBottom);
        ColumnUtil.setSingleButtonWidth(mFootbtButtonTop);
        ViewUtils.setEmptyPage(this, findViewById(R.id.fingerprint_progress_layout),
            findViewById(R.id.progress_bar), true);
        if (ViewUtils.isTabletLandscape(this)) {
            ViewUtils.updateTextScale(this, mSensorTitle);
            ViewUtils.updateTextScale(this, mSensorNotice);
            ViewUtils.updateButtonTextSize(this, mFootbtButtonBottom);
        }
    }

    /**
     * Maps an error code to a message and a fault and advice pair. For example -1 or 15 goes to
     * the self-test group, 22 to the timeout group, 37 to its own pair, and an unlisted code such
     * as 40 to the unknown pair.
     */
    private void setFingerPrintAdvice(int errorCode) {
        String fpSelfTestAbnormalMsg = mContext.getString(R.string.fp_self_test_abnormal);
        String fpFingerTimeoutMsg = mContext.getString(R.string.fp_finger_timeout);
        String fpSnFail = mContext.getString(R.string.fp_sn_fail);
        String fpUnknownError = mContext.getString(R.string.fp_unknown_error);
        switch (errorCode) {
            case ERROR_CODE_NEGATIVE:
            case ERROR_CODE_ELEVEN:
            case ERROR_CODE_TWELVE:
            case ERROR_CODE_THIRTEEN:
            case ERROR_CODE_FOURTEEN:
            case ERROR_CODE_THIRTY_FOUR:
            case ERROR_CODE_THIRTY_FIVE:
            case ERROR_CODE_THIRTY_SIX:
            case ERROR_CODE_SEVENTEEN:
            case ERROR_CODE_EIGHTEEN:
            case ERROR_CODE_TWENTY:
            case ERROR_CODE_TWENTY_ONE:
            case ERROR_CODE_TWENTY_FOUR:
            case ERROR_CODE_TWENTY_FIVE:
            case ERROR_CODE_TWENTY_EIGHT:
            case ERROR_CODE_TWENTY_NINE:
            case ERROR_CODE_THIRTY:
            case ERROR_CODE_THIRTY_ONE:
            case ERROR_CODE_TWENTY_SIX:
            case ERROR_CODE_NINETEEN:
            case ERROR_CODE_TWENTY_SEVEN:
            case ERROR_CODE_SIXTEEN:
            case ERROR_CODE_FIFTEEN:
                saveCasedResult(fpSelfTestAbnormalMsg, "848001006", "548001006", errorCode);
                break;
            case ERROR_CODE_TWENTY_TWO:
            case ERROR_CODE_TWENTY_THREE:
            case ERROR_CODE_THIRTY_TWO:
            case ERROR_CODE_THIRTY_THREE:
                saveCasedResult(fpFingerTimeoutMsg, "848001031", "548001031", errorCode);
                break;
            case ERROR_CODE_THIRTY_SEVEN:
                saveCasedResult(fpSnFail, "848001008", "548001007", errorCode);
                break;
            default:
                saveCasedResult(fpUnknownError, "848001009", "548001009", errorCode);
                break;
        }
    }

    /**
     * The slave branch ignores faultPath and advicePath, takes its codes from
     * setSlaveFingerPrintAdvice and tags the saved error with the slave prefix. The main branch
     * keeps the given codes unless setSelfFaultAdvice replaces them, and also records the raw code
     * as an extra string.
     */
    private void saveCasedResult(String faultInfo, String faultPath, String advicePath, int commError) {
        if (mIsTestingSlave) {
            setSlaveFingerPrintAdvice();
            ModuleInfo.save(
                new ModuleInfo(null, mModuleName,
                    SLAVE_FINGERPRINT_ERROR_CODE_PREFIX + commError, "1", faultInfo));
        } else {
            mFaultInfo = faultPath;
            mAdviceInfo = advicePath;
            setSelfFaultAdvice();

            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr(
                mModuleName, EMPTY_STRING + commError);
            ModuleInfo.save(new ModuleInfo(null, mModuleName, commError + EMPTY_STRING, "1", faultInfo));
        }
    }

    /**
     * Keeps the specific codes only in a normal run that shows results. In quick intelligent
     * detection, or when results are hidden, it swaps in one generic pair per step: steps 0 and 2
     * share one pair and steps 1 and 3 the other, while higher steps keep their codes and only
     * log.
     */
    private void setSelfFaultAdvice() {
        if (!isQuickIntelligentDetection() && mIsShowResult) {
            return;
        }

        switch (mCurrentFingerPrintType) {
            case FINGERPRINT_TYPE_AUTO:
            case FINGERPRINT_TYPE_AUTO_UD:
                mFaultInfo = "848001006";
                mAdviceInfo = "548001006";
                break;
            case FINGERPRINT_TYPE_MAIN:
            case FINGERPRINT_TYPE_MAIN_UD:
                mFaultInfo = "848001020";
                mAdviceInfo = "548001020";
                break;
            default:
                Log.e(TAG, "unknown current detect type:" + mCurrentFingerPrintType);
                break;
        }
    }

    /**
     * set the fault advice when slave fingerprint detect error
     * */
    private void setSlaveFingerPrintAdvice() {
        // Only step 2 clears mIsAutoSlaveFingerPrintSuccess; step 3 sets its own pair, and later
        // steps keep the current codes until setSelfFaultAdvice may override them.
        switch (mCurrentFingerPrintType) {
            case FINGERPRINT_TYPE_AUTO_UD:
                mIsAutoSlaveFingerPrintSuccess = false;
                mFaultInfo = "848001018";
                mAdviceInfo = "548001018";
                break;
            case FINGERPRINT_TYPE_MAIN_UD:
                mFaultInfo = "848001020";
                mAdviceInfo = "548001020";
                break;
            default:
                Log.i(TAG, "no finger print be found");
                break;
        }
        setSelfFaultAdvice();
    }

    @Override
    protected int getActionBarTitle() {
        // Order matters: a support-service start wins over the quick detection title even when
        // both apply.
        if (isStartFromSupportService()) {
            return R.string.manual_initial_fingerprint;
        }
        if (isQuickIntelligentDetection() || !mIsShowResult) {
            return R.string.quick_intelligent_detection_title;
        }
        return R.string.dt_manual_initial_fingerprint;
    }

    @Override
    String getModuleName() {
        // Must match the mModuleName set in getDetectItemList, because results are saved under
        // that name.
        return (mDetectFlag == 1)
                ? "finger_print_interaction" : "finger_print";
    }

    @Override
    protected void initExtra() {
        // Reads the calibration result before detection starts, so setTestResult and
        // addCalibrationResult can use it.
        getCalibrationResult();
        mPackageManager = mContext.getPackageManager();
        mIsFrontFingerprint = isFrontPrintWithNavi();
    }
    @Override
    protected int getDetectItemList() {
        // Returns 0 for no steps. Otherwise the count is the slave queue size plus the two fixed
        // steps, for example 4 with the default queue of 18 and 19, or 2 when slave testing is
        // unsupported and the queue stays empty.
        if (mDetectFlag == 1) {
            mModuleName = "finger_print_interaction";
        } else {
            mModuleName = "finger_print";
        }
        if (!FingerprintUtil.isFingerprintSupported(this)) {
            Log.i(TAG, "do not support Fingerprint");
            return 0;
        }
        // Opened here only to check that it works; isSupportSlaveFingerprintTest and
        // isAutoFingerprintTestSucc open it again.
        if (!mFingerprintTestManager.openAuthenticationManager(1)) {
            Log.e(TAG, LOG_MSG_AUTHENTICATION_MANAGER_NULL);
            return 0;
        }

        // The slave check fills mSlaveTestList, so it must run before the size is read below.
        mIsSupportSlaveFingerprintTest = isSupportSlaveFingerprintTest();
        if (FingerprintUtil.isSupportDualFingerprint() || !mIsSupportSlaveFingerprintTest) {
            // the main fingerprint test stays supported
        } else {
            // only the slave fingerprint is tested, so do not need test main fingerprint
            mIsSupportMainFingerprintTest = false;
        }
        return mSlaveTestList.size() + NUM_TEST_FIXED;
    }

    @Override
    protected void stopDetect() {
        // Drops pending polls, delayed passes and foot-button messages, so nothing reports a
        // result after detection stops.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        } else {
            Log.e(TAG, LOG_MSG_HANDLER_NULL);
        }
    }

    @Override
    protected void onDetectReady() {
        // Shows the progress frame and hides the sensor image and description until a step asks
        // for a touch.
        mProgressTitle.setText(R.string.fingerprint_no_touch_content);
        mProgressNotice.setText(R.string.dt_fingerprint_notice);
        mProgressBarFrame.setVisibility(View.VISIBLE);
        mSensorImage.setVisibility(View.INVISIBLE);
        mSensorDesc.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void saveDdtResultSaver() {
        Log.i(TAG, "current result tag is " + mState);

        // True only on the final step or when there are no steps. With 4 steps, for example, it is
        // true only when mCurrentFingerPrintType is 3, so calibration and XML results are written
        // once.
        final boolean needXmlSave = mDetectSize == 0
                || mCurrentFingerPrintType == mDetectSize - 1;

        switch (mState) {
            case -2:
                // for default test cased
                break;
            case 3:
                int result;
                // Steps 0 and 1 report the main outcome; a failure on any slave step reports 1
                // whatever mMainFingerprintResult holds.
                if (mCurrentFingerPrintType == FINGERPRINT_TYPE_AUTO
                        || mCurrentFingerPrintType == FINGERPRINT_TYPE_MAIN) {
                    result = mMainFingerprintResult;
                } else {
                    result = 1;
                }
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModuleName, result);

                // A fault pair is added only when a fault code was set; the advice may still be
                // empty.
                if (!TextUtils.isEmpty(mFaultInfo)) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        mModuleName, mFaultInfo, mAdviceInfo, 1);
                }
                break;
            case -1:
                // State -1 records result -1 with a fixed fault code and saver result 3.
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    mModuleName, -1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    mModuleName, "848001011", EMPTY_STRING, 3);
                break;
            case 2:
                // A pass writes its result only while the main outcome is 0, and adds the pass
                // fault id only on the last step.
                if (mMainFingerprintResult == 0) {
                    Log.i(TAG, "detect pass");
                    if (needXmlSave) {
                        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId(
                            mModuleName, "848001025", 0);
                    }
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                        mModuleName, mMainFingerprintResult);
                }
                break;
            default:
                Log.i(TAG, "nothing be cased !");
                break;
        }
        if (needXmlSave) {
            addCalibrationResult();
            saveXmlResult();
        }
    }

    @Override
    protected void startDetect() {
        // The step index is the total step count minus the remaining count. With the default slave
        // list [18, 19], mDetectSize is 4: a remaining count of 4 gives step 0 (auto), 3 gives 1
        // (main), 2 gives 2 (slave start) and 1 gives 3 (next slave type). Any step past 3 runs
        // the next slave type as step 3 does.
        mCurrentFingerPrintType = mDetectSize - mRemainderCount;
        switch (mCurrentFingerPrintType) {
            case FINGERPRINT_TYPE_AUTO:
                // With the main test unsupported, both main steps pass at once with result 0.
                if (!mIsSupportMainFingerprintTest) {
                    mMainFingerprintResult = 0;
                    setState(2);
                } else {
                    startAutoDetect();
                }
                break;
            case FINGERPRINT_TYPE_MAIN:
                if (!mIsSupportMainFingerprintTest) {
                    mMainFingerprintResult = 0;
                    setState(2);
                } else if (!mIsAutoFingerPrintSuccess) {
                    mMainFingerprintResult = 1;
                    setState(3);
                } else {
                    startMainDetect();
                }
                break;
            case FINGERPRINT_TYPE_AUTO_UD:
                startElseDetect();
                break;
            case FINGERPRINT_TYPE_MAIN_UD:
            default:
                // After a slave start failure at step 2, every later step fails at once; otherwise
                // the next queued slave type runs.
                if (!mIsAutoSlaveFingerPrintSuccess) {
                    setTestResult(1);
                } else {
                    judgeNextActionByTestType();
                }
                break;
        }
    }

    private void startElseDetect() {
        if (mHandler == null) {
            Log.e(TAG, LOG_MSG_HANDLER_NULL);
            return;
        }
        if (mIsSupportSlaveFingerprintTest) {
            // Drops any leftover main poll so it cannot report into the slave flow.
            if (mHandler.hasMessages(MSG_GET_FINGERPRINT_TEST_RESULT)) {
                mHandler.removeMessages(MSG_GET_FINGERPRINT_TEST_RESULT);
            }
            // Guarded so the parsing, views and layout listener are set up only once.
            if (!mIsTestingSlave) {
                mIsTestingSlave = true;
                initSlaveFingerprintParameter();
            }
        } else {
            // Without slave support this step passes at once.
            setState(2);
        }
    }

    private void startMainDetect() {
        if (mHandler == null) {
            Log.e(TAG, LOG_MSG_HANDLER_NULL);
            return;
        }
        updateMainTextView();

        // Polling starts 200 ms later with test type 11 as payload; the handler queries type 31
        // and passes both to checkFingerprintResult.
        Message message = mHandler.obtainMessage(MSG_GET_FINGERPRINT_TEST_RESULT, 11);
        mHandler.sendMessageDelayed(message, 200);
        Log.i(TAG, "auto fingerprint success");
    }

    /**
     * update view for main fingerprint
     */
    private void updateMainTextView() {
        setContentByFingerType();
        String contentString = getString(R.string.fingerprint_touch_content);
        String titleCountDown = getResources().getString(R.string.dt_mmi_fingerprint_test_countdown);
        mSensorTitle.setText(titleCountDown);
        mSensorNotice.setText(contentString);
        mSensorDesc.setVisibility(View.VISIBLE);
        mSensorImage.setVisibility(View.VISIBLE);
        mSensorTitle.setVisibility(View.VISIBLE);
        setMainSensorDescView();
    }

    /**
     * adjust mSensorDesc heigh
     * */
    private void setMainSensorDescView() {
        int marginNormal = getResources().getDimensionPixelSize(R.dimen.dt_mmi_margin_xl);
        // Posted so the measurements are taken after layout. When the description's bottom plus
        // the margin would reach the bottom button row, it is cut to end one margin above the row;
        // for example top 400, bottom 1300, margin 48 and row top 1200 give a height of 752. A
        // height of zero or less leaves it unchanged.
        mSensorDesc.post(() -> {
            int height = 0;
            if (mSensorDesc.getBottom() + marginNormal > mFootbtButtonBottomLlt.getTop()) {
                height = mFootbtButtonBottomLlt.getTop() - mSensorDesc.getTop() - marginNormal;
            }
            if (height <= 0) {
                return;
            }
            ViewGroup.LayoutParams params = mSensorDesc.getLayoutParams();
            params.height = height;
            mSensorDesc.setLayoutParams(params);
        });
    }
    private void startAutoDetect() {
        // A null package manager skips this check.
        if (mPackageManager != null && !mPackageManager.hasSystemFeature(FINGERPRINT_SYSTEM_FEATURE)) {
            Log.i(TAG, "No finger print feature");
            mMainFingerprintResult = -1;
            mFaultInfo = "848001012";
            setState(3);
            return;
        }

        Log.i(TAG, "initTestParameter");
        // The statistics file is scored only outside the final test; any faults it finds are added
        // straight to the saver and do not fail the step.
        if (!DetectHelper.isFinalTest()) {
            parseFingerPrintData();
        }
        // A false return leaves mMainFingerprintResult at -1, even where isAutoFingerprintTestSucc
        // had set it to 1.
        if (isAutoFingerprintTestSucc()) {
            mIsAutoFingerPrintSuccess = true;
            setState(2);
        } else {
            mMainFingerprintResult = -1;
            setState(3);
        }
    }

    @Override
    protected void onDetectSucc() {
        if (mIsAutoFingerPrintSuccess) {
            // hide auto animation when main fingerprint auto detect success
            mProgressBarFrame.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * adjust button bar, top button show button matching the right, bottom button show button matching
     * the fingerprint location
     * */
    private void showFootButtonTop() {
        mFootbtButtonTopLlt.setVisibility(View.VISIBLE);
        mFootbtButtonBottom.setVisibility(View.GONE);
    }

    /**
     * Shows only the bottom button view, not its row, while the top row goes away.
     */
    private void showFootButtonBottom() {
        mFootbtButtonBottom.setVisibility(View.VISIBLE);
        mFootbtButtonTopLlt.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the bottom button's space, unlike GONE on the top row.
     */
    private void hideFootButton() {
        mFootbtButtonBottom.setVisibility(View.INVISIBLE);
        mFootbtButtonTopLlt.setVisibility(View.GONE);
    }

    private void setContentByFingerType() {
        mProgressBarFrame.setVisibility(View.GONE);
        // Outside the in-screen slave case the bottom button appears after one second; in that
        // case a top sensor gets the bottom button and any other sensor the top one.
        if (PlatformUtils.isTablet()) {
            setSensorContent(R.drawable.dt_mmi_ic_fingerprint_tablet);
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_FOOT_BUTTON_BOTTOM, 1000);
        } else if (FingerprintUtil.hasFingerprintInScreen() && mIsTestingSlave) {
            setSensorContent(R.drawable.dt_mmi_fingerprint_dark_in);
            if (mIsTopFingerPrint) {
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_FOOT_BUTTON_BOTTOM, 1000);
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_FOOT_BUTTON_TOP, 1000);
            }
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_FOOT_BUTTON_BOTTOM, 1000);
            // The side image needs exactly four comma fields with the first equal to
            // HW_FP_TYPE_SUPPORT_POWER_FP; a value with three fields, for example, falls through
            // to the front and back checks.
            final String configTwoSeg = SystemPropertiesEx.get("ro.config.hw_fp_type", EMPTY_STRING);
            if (!TextUtils.isEmpty(configTwoSeg)) {
                final String[] configArray = configTwoSeg.split(SPLIT_COMMA_STRING);
                if (configArray.length == HW_FP_TYPE_LEN &&  HW_FP_TYPE_SUPPORT_POWER_FP.equals(configArray[0])) {
                    setSensorContent(R.drawable.dt_mmi_fingerprint_dark_side);
                    return;
                }
            }
            boolean isBackPrint = SystemPropertiesEx.getBoolean("ro.config.fp_spe_back", false);
            // The front check wins over the back property; when both are false the back image is
            // still shown.
            if (mIsFrontFingerprint) {
                setSensorContent(R.drawable.dt_mmi_fingerprint_dark_front);
            } else if (isBackPrint) {
                setSensorContent(R.drawable.dt_mmi_fingerprint_dark_back);
            } else {
                // backfingerprint default
                Log.i(TAG, "test no fingerprint from interface");
                setSensorContent(R.drawable.dt_mmi_fingerprint_dark_back);
            }
        }
    }
    private boolean isFrontPrintWithNavi() {
        return SystemPropertiesEx.getBoolean("ro.config.hw_front_fp_navi", false);
    }

    private void initScreenParameter() {
        // Falls back to 1440 by 2880 when the global settings hold no initial size.
        mInitScreenWidth = Settings.Global.getInt(getContentResolver(), APS_INIT_WIDTH, DENSITY_DEFAULT_WIDTH);
        mInitScreenHeight = Settings.Global.getInt(getContentResolver(), APS_INIT_HEIGHT, DENSITY_DEFAULT_HEIGHT);
        Point outSize = new Point();
        // getRealSize gives the full display size without subtracting system decorations, which is
        // what the scaling compares against.
        getWindow().getWindowManager().getDefaultDisplay().getRealSize(outSize);
        mCurrentScreenWidth = outSize.x;
        mCurrentScreenHeight = outSize.y;
    }

    private void initSlaveFingerprintParameter() {
        if (!DetectHelper.isFinalTest()) {
            parseFingerPrintData();
        }
        if (mProgressBarFrame.getVisibility() != View.VISIBLE) {
            mProgressNotice.setText(R.string.dt_fingerprint_notice);
            mProgressBarFrame.setVisibility(View.VISIBLE);
            mSensorImage.setVisibility(View.INVISIBLE);
            mSensorDesc.setVisibility(View.INVISIBLE);
        }
        hideFootButton();
        mProgressTitle.setText(R.string.fingerprint_no_touch_content);
        initScreenParameter();
        initSlaveFingerprintViews();
        initActionByStartType();
    }

    private void initSlaveFingerprintViews() {
        int dimen = mContext.getResources().getDimensionPixelSize(R.dimen.ic_fingeprint_size);
        int uDFingerDimen = mContext.getResources().getDimensionPixelSize(R.dimen.ic_fingeprint_size);
        // Turns the rect into a square of the icon size around the hardware centre; for example
        // centre 720,2400 with size 150 gives left 645, top 2325, right 795 and bottom 2475. An
        // odd size loses a pixel to integer division.
        int posX = mPositionRect.centerX();
        int posY = mPositionRect.centerY();

        mPositionRect.left = posX - dimen / 2;
        mPositionRect.top = posY - uDFingerDimen / 2;
        mPositionRect.right = posX + dimen / 2;
        mPositionRect.bottom = posY + uDFingerDimen / 2;

        mPositionView = (ImageView) findViewById(R.id.position_area);
        // The margins are applied on every layout of the position view's parent, so the icon
        // follows later size changes; when the parent is not a View no listener is added and the
        // margins are never set.
        Optional<View> optionalView = Utils.safeTypeConvert(mPositionView.getParent(), View.class);
        View parentView = optionalView.orElse(null);
        if (parentView != null) {
            parentView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft,
                oldTop, oldRight, oldBottom) -> setSlaveFingerprintView(v));
        }
    }

    private void setSlaveFingerprintView(View center) {
        if (center == null || mPositionView == null || mPositionRect == null) {
            // the ui condition is not ok, waiting for next opportunity
            return;
        }

        int[] location = new int[NUMBER_HALF];
        center.getLocationOnScreen(location);
        int offsetX = location[0];
        int offsetY = location[1];
        // Scale factors map initial screen coordinates to the current display and stay 1 when an
        // initial size is 0. For example initial 1440 by 2880 and current 1080 by 2160 give 0.75
        // on both axes, so a left edge of 645 with a parent x of 0 becomes a left margin of 483.
        float scaleX = 1.0f;
        if (mInitScreenWidth != 0) {
            scaleX = (float) mCurrentScreenWidth / mInitScreenWidth;
        }
        float scaleY = 1.0f;
        if (mInitScreenHeight != 0) {
            scaleY = (float) mCurrentScreenHeight / mInitScreenHeight;
        }
        int uDY = center.getBottom() - center.getTop();
        int uDX = center.getRight() - center.getLeft();
        // Margins are measured inside the parent: the scaled rect minus the parent's screen
        // offset, with the right and bottom margins taken from the parent's far edges.
        int topMargin = (int) (mPositionRect.top * scaleY - offsetY);
        int bottomMargin = (int) (uDY - (mPositionRect.bottom * scaleY - offsetY));
        int rightMargin = (int) (uDX - (mPositionRect.right * scaleX - offsetX));

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

        rlp.setMargins((int) (mPositionRect.left * scaleX - offsetX), topMargin, rightMargin, bottomMargin);
        mPositionView.setLayoutParams(rlp);

        if (ScreenReaderUtil.getScreenReaderMode(this)) {
            mPositionView.setContentDescription(getString(R.string.dt_mmi_fingerprint_sensor_touch_start));
        }

        // Compares the unscaled centre with the initial height; for example a centre y of 2400 is
        // below 2160 (0.75 of 2880), so the sensor is not top and the top foot button is shown.
        mIsTopFingerPrint = !(mPositionRect.centerY() > mInitScreenHeight * FINGER_PRINT_HEIGHT_PERCENTAGE);
        // With mIsNeo the bottom margin places a separate description above the buttons; otherwise
        // the description is cut to end above the sensor.
        if (mIsNeo) {
            setSenSorDescViewForNeo(bottomMargin);
        } else {
            setSensorDescView(topMargin);
        }
    }
    /**
     * adjust mSensorDesc heigh
     * */
    private void setSensorDescView(int topMargin) {
        int margin = getResources().getDimensionPixelSize(R.dimen.dt_mmi_margin_xl);
        // Leaves the description alone when its bottom plus margin fits above the icon's top
        // margin. Otherwise it ends one margin above the icon; for example top 400, bottom 1580,
        // margin 48 and top margin 1600 give a height of 1152.
        if (mSensorDesc.getBottom() + margin <= topMargin) {
            return;
        }
        int height = topMargin - mSensorDesc.getTop() - margin;
        if (height <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = mSensorDesc.getLayoutParams();
        params.height = height;
        mSensorDesc.setLayoutParams(params);
    }
    /***
     * adjust mSensorDescNeo heigh
     * */
    private void setSenSorDescViewForNeo(int bottomMargin) {
        int margin = getResources().getDimensionPixelSize(R.dimen.dt_mmi_margin_xl);
        String titleCountdown = getResources().getString(R.string.dt_mmi_fingerprint_test_countdown);
        String contentString = getString(R.string.fingerprint_touch_content);
        mSensorTitleNeo.setText(titleCountdown);
        mSensorNoticeNeo.setText(contentString);
        // Height left between the sensor's bottom margin and the bottom button after one margin;
        // the description is then placed one margin above the bottom button row.
        int height = bottomMargin - margin - mFootbtButtonBottom.getHeight() - mFootbtButtonBottom.getBottom();
        if (height <= 0) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = mFootbtButtonBottomLlt.getTop() - height - margin;
        params.height = height;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        mSensorDescNeo.setLayoutParams(params);
        ColumnUtil.setHwColumnLinearLayout(this, mSensorDescNeo, true);
    }

    private void initActionByStartType() {
        // Only start type 0 defines an action; any other value from the property fails the slave
        // step.
        switch (mStartType) {
            case START_TYPE_DEFAULT:
                startSlaveFingerprintFeatureTest();
                break;
            default:
                Log.i(TAG, "ERROR! The start type do not define any init action");
                setTestResult(1);
                break;
        }
    }

    /**
     * Take the next slave fingerprint test type, update the view and run the test.
     */
    private void startSlaveFingerprintFeatureTest() {
        // The type must be taken first because updateTextView and the test both read
        // mSlaveFingerprintTestType.
        getSlaveFingerprintTestType();
        updateTextView();
        getSlaveFingerprintResult();
    }

    private void getSlaveFingerprintResult() {
        // A negative return means the test did not start, and the slave step fails at once with
        // advice for that code.
        int ret = mFingerprintTestManager.mmiFingerprintTest(this, mSlaveFingerprintTestType);
        Log.i(TAG, "Start fingerprint test, ret = " + ret);
        if (ret < 0) {
            Log.i(TAG, "start fingerprint test error");
            setFingerPrintAdvice(ret);
            setTestResult(1);
            return;
        }
        Log.i(TAG, "mSlaveFingerprintTestType " + mSlaveFingerprintTestType);
        // The first progress query with type 32 runs at once; the handler makes later queries
        // while the result is FINGERPRINT_TESTING.
        ret = mFingerprintTestManager.mmiFingerprintTest(this, 32);
        checkFingerprintResult(mSlaveFingerprintTestType, ret);
    }

    private void updateTextView() {
        String contentString;
        boolean isContentVisible = true;
        boolean isTitleVisible = true;
        // Visibility is set at the end from the two flags. Types 18 and 24 hide image and title,
        // 22 hides only the title, 19 shows the touch prompt with countdown title and position
        // icon, and any other type hides only the title.
        switch (mSlaveFingerprintTestType) {
            case 18:
                contentString = getString(R.string.fingerprint_no_touch_hint);
                mSensorTitle.setText(EMPTY_STRING);
                isContentVisible = false;
                isTitleVisible = false;
                break;
            case 19:
                mProgressBarFrame.setVisibility(View.INVISIBLE);
                mSensorDesc.setVisibility(View.VISIBLE);
                mSensorImage.setVisibility(View.VISIBLE);
                setContentByFingerType();
                contentString = getString(R.string.fingerprint_touch_content);
                mPositionView.setVisibility(View.VISIBLE);
                String titleCountdown = getResources().getString(R.string.dt_mmi_fingerprint_test_countdown);
                mSensorTitle.setText(titleCountdown);
                // With mIsNeo the countdown appears in the separate description laid out by
                // setSenSorDescViewForNeo.
                if (mIsNeo) {
                    mSensorDesc.setVisibility(View.GONE);
                    mSensorDescNeo.setVisibility(View.VISIBLE);
                }
                break;
            case 22:
                contentString = getString(R.string.fingerprint_touch_content);
                mSensorTitle.setText(EMPTY_STRING);
                isContentVisible = true;
                isTitleVisible = false;
                break;
            case 24:
                contentString = getString(R.string.fingerprint_no_touch_hint);
                mSensorTitle.setText(EMPTY_STRING);
                isContentVisible = false;
                isTitleVisible = false;
                break;
            default:
                contentString = getString(R.string.fingerprint_touch_content);
                mSensorTitle.setText(EMPTY_STRING);
                isTitleVisible = false;
                break;
        }
        mSensorImage.setVisibility(isContentVisible ? View.VISIBLE : View.GONE);
        mSensorTitle.setVisibility(isTitleVisible ? View.VISIBLE : View.GONE);
        mSensorNotice.setText(contentString);
    }

    private void getSlaveFingerprintTestType() {
        if (mHandler == null) {
            Log.e(TAG, LOG_MSG_HANDLER_NULL);
            return;
        }
        // An empty queue ends the slave polling and moves on with state 2.
        if (mSlaveTestList.isEmpty()) {
            mHandler.removeMessages(MSG_GET_FINGERPRINT_TEST_RESULT_UD);
            setState(2);
        }

        // Get and remove one test type.
        if (!mSlaveTestList.isEmpty()) {
            // Entries are taken first in, first out, in the order isInitSlaveFingerprintTestType
            // added them.
            mSlaveFingerprintTestType = mSlaveTestList.get(INDEX_FIRST_FEATURE);
            mSlaveTestList.remove(INDEX_FIRST_FEATURE);
        }
    }

    private void checkFingerprintResult(int testType, int ret) {
        if (mHandler == null) {
            Log.e(TAG, LOG_MSG_HANDLER_NULL);
            return;
        }
        // After a back press results are dropped and nothing changes state.
        if (mIsCancel) {
            Log.i(TAG, "Back key was clicked");
            return;
        }
        Log.i(TAG, "checkFingerprintResult: test type = " + testType + " result = " + ret);
        // Filtered codes are checked before the switch, so with mIsFilterErrorCode set, 1003 or
        // 1121 count as a pass for either sensor.
        if (checkFilterErrorCode(ret)) {
            Log.i(TAG, "FilterErrorCode:" + ret);
            fingerPrintTestSuccess(testType);
            return;
        }
        switch (ret) {
            case FINGERPRINT_TEST_SUCCESS:
                fingerPrintTestSuccess(testType);
                break;
            // Still running: poll again in 200 ms with the same type, using the message code for
            // the sensor under test.
            case FINGERPRINT_TESTING:
                if (mIsTestingSlave) {
                    Log.i(TAG, "Slave Fingerprint test is testing");
                    Message message = mHandler.obtainMessage(MSG_GET_FINGERPRINT_TEST_RESULT_UD, testType);
                    mHandler.sendMessageDelayed(message, 200);
                } else {
                    Log.i(TAG, "Fingerprint manual test is in progress");
                    Message message = mHandler.obtainMessage(MSG_GET_FINGERPRINT_TEST_RESULT, testType);
                    mHandler.sendMessageDelayed(message, 200);
                }
                break;
            // Any other result fails; the main branch also records result 1 for
            // saveDdtResultSaver.
            default:
                if (mIsTestingSlave) {
                    setFingerPrintAdvice(ret);
                    setTestResult(1);
                } else {
                    mMainFingerprintResult = 1;
                    setFingerPrintAdvice(ret);
                    setState(3);
                }
                break;
        }
    }

    private boolean checkFilterErrorCode(int errorCode) {
        if (mIsFilterErrorCode) {
            for (int code : ERROR_CODE_CALIBRATION_ARR) {
                if (errorCode == code) {
                    return true;
                }
            }
        }
        return false;
    }

    private void fingerPrintTestSuccess(int testType) {
        if (mHandler == null) {
            Log.e(TAG, LOG_MSG_HANDLER_NULL);
            return;
        }
        if (mIsTestingSlave) {
            // Type 18 passing only moves on with state 2, leaving the next list entry for a later
            // step. Type 19 passing ends the slave test through setStateInDiffDetectType. Other
            // types pass the slave step through setTestResult.
            if (testType == 18) {
                Log.i(TAG, "Slave fingerprint auto test pass");
                setState(2);
            } else if (testType == 19) {
                Log.i(TAG, "Slave fingerprint interrupt test pass");
                setStateInDiffDetectType();
            } else {
                Log.i(TAG, "Slave fingerprint other test pass");
                setTestResult(0);
            }
        } else {
            Log.i(TAG, "single print test");
            // For the main sensor, a pass of type 11 starts sFingerprintTestType and polls it; a
            // pass of that second type, or of any type other than 11, ends the main test.
            if (testType == 11) {
                Log.d(TAG, "Fingerprint manual test");
                int ret = mFingerprintTestManager.mmiFingerprintTest(this, sFingerprintTestType);
                Log.d(TAG, "Start MMI_TYPE_INTERRUPT_TEST ret = " + ret);
                // A failed start of the second test fails the main test with the advice for its
                // code.
                if (ret < 0) {
                    mMainFingerprintResult = 1;
                    setFingerPrintAdvice(ret);
                    setState(3);
                    Log.e(TAG, "Start interrupt or coating test error");
                    return;
                }

                Message message = mHandler.obtainMessage(MSG_GET_FINGERPRINT_TEST_RESULT, sFingerprintTestType);
                mHandler.sendMessageDelayed(message, 200);
            } else {
                Log.i(TAG, "fingerprint interrupt test pass");
                setStateInDiffDetectType();
            }
        }
    }

    /**
     * For different start from, we do different actions.
     */
    private void setStateInDiffDetectType() {
        // When mDetectFlag is not 1, quick detection is off and results are shown, the user
        // decides through showChooseDialog; otherwise the test passes directly.
        if (mDetectFlag != 1 && !isQuickIntelligentDetection() && mIsShowResult) {
            showChooseDialog();
        } else if (mIsTestingSlave) {
            setTestResult(0);
        } else {
            Log.i(TAG, "Fingerprint manual test pass");
            mMainFingerprintResult = 0;
            // Front sensors with navigation wait 500 ms before passing; the wait is posted on
            // mHandler, so stopDetect and onDestroy drop it too.
            int delay = mIsFrontFingerprint ? WAIT_KEY_TIME : 0;
            mHandler.postDelayed(() -> setState(2), delay);
        }
    }

    private void judgeNextActionByTestType() {
        // Mirrors initActionByStartType for the steps after the slave start.
        switch (mStartType) {
            case START_TYPE_DEFAULT:
                startSlaveFingerprintFeatureTest();
                break;
            default:
                Log.i(TAG, "ERROR! The start type do not define any next action");
                setTestResult(1);
                break;
        }
    }

    private void showChooseDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dt_mmi_bn_dialog_fingerprint_message)
                .setPositiveButton(R.string.dt_mmi_fingerprint_normal, (dialogInterface, i) -> {
                    if (mIsTestingSlave) {
                        setTestResult(0);
                    } else {
                        Log.i(TAG, "Fingerprint manual test pass");
                        mMainFingerprintResult = 0;
                        setState(2);
                    }
                })
                .setNegativeButton(R.string.dt_mmi_fingerprint_abnormal, (dialogInterface, i) -> {
                    if (mIsTestingSlave) {
                        mFaultInfo = "848001021";
                        mAdviceInfo = "548001021";
                        setTestResult(1);
                    } else {
                        mMainFingerprintResult = 1;
                        mFaultInfo = "848001013";
                        mAdviceInfo = "548001013";
                        setState(3);
                    }
                }).create();
        interceptDialogKeyEvent(dialog);
        dialog.show();
    }

    private boolean isAutoFingerprintTestSucc() {
        // Failing to open the manager sets state 3 here, with fault 848001011.
        if (!mFingerprintTestManager.openAuthenticationManager(1)) {
            Log.e(TAG, LOG_MSG_AUTHENTICATION_MANAGER_NULL);
            mMainFingerprintResult = -1;
            mFaultInfo = "848001011";
            setState(3);
            return false;
        }

        Log.i(TAG, "Send MMI_TYPE_AUTO_TEST");
        int ret = mFingerprintTestManager.mmiFingerprintTest(this, 11);
        Log.i(TAG, "fingprint ret = " + ret);
        // A negative return means the test did not start; the advice is set from that code.
        if (ret < 0) {
            Log.i(TAG, "Start MMI_TYPE_AUTO_TEST error");
            mMainFingerprintResult = 1;
            setFingerPrintAdvice(ret);
            return false;
        }

        Log.i(TAG, "Start MMI_TYPE_AUTO_TEST succ");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In quick detection or with results hidden, any menu item ends the item with state -1
        // instead of reaching the base class.
        if (isQuickIntelligentDetection() || !mIsShowResult) {
            setState(-1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isInterceptKey(keyCode)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Swallows Home, Back and app switch only when mIsFrontFingerprint is set; onKeyDown and
     * onKeyUp both check it, so neither half of the key reaches the base class.
     */
    private boolean isInterceptKey(int keyCode) {
        return mIsFrontFingerprint && (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_APP_SWITCH);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isInterceptKey(keyCode)) {
            return true;
        }
        // Back in quick detection or with results hidden ends the item with state -1; an
        // intercepted Back never gets here.
        if ((isQuickIntelligentDetection() || !mIsShowResult) && keyCode == KeyEvent.KEYCODE_BACK) {
            setState(-1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void parseFingerPrintData() {
        String unlockDataFilePath;

        float coverPercent = COVER_PERCENT;
        String unlockDataFilePathOneNew;
        String unlockDataFilePathTwoNew;
        String unlockDataFilePathThreeNew;
        // The slave path reads the ud_ statistics file and uses the higher cover threshold.
        if (mIsTestingSlave) {
            unlockDataFilePathOneNew = fingerPrintLogPath(LOG_PATH_UD_FINGERPRINT_ONE, LOG_PATH_UD_FINGERPRINT_ONE_NEW);
            unlockDataFilePathTwoNew = fingerPrintLogPath(LOG_PATH_UD_FINGERPRINT_TWO, LOG_PATH_UD_FINGERPRINT_TWO_NEW);
            unlockDataFilePathThreeNew = fingerPrintLogPath(LOG_PATH_UD_FINGERPRINT_THREE, LOG_PATH_UD_FINGERPRINT_THREE_NEW);
            coverPercent = SFT_COVER_PERCENT;
        } else {
            unlockDataFilePathOneNew = fingerPrintLogPath(LOG_PATH_FINGERPRINT_ONE, LOG_PATH_FINGERPRINT_ONE_NEW);
            unlockDataFilePathTwoNew = fingerPrintLogPath(LOG_PATH_FINGERPRINT_TWO, LOG_PATH_FINGERPRINT_TWO_NEW);
            unlockDataFilePathThreeNew = fingerPrintLogPath(LOG_PATH_FINGERPRINT_THREE, LOG_PATH_FINGERPRINT_THREE_NEW);
        }

        Log.i(TAG, "Parse fingerprint data start");
        // Tries the three locations in order and keeps the first with content; if all three read
        // as null the parse ends with no faults added.
        unlockDataFilePath = unlockDataFilePathOneNew;
        String unLocKDataFileContent = Utils.readFileByChars(unlockDataFilePath);
        if (NullUtil.isNull(unLocKDataFileContent)) {
            Log.e(TAG, "unlockDataFileOne of parseFingerPrintData() doesn't exist!");
            unlockDataFilePath = unlockDataFilePathTwoNew;
            unLocKDataFileContent = Utils.readFileByChars(unlockDataFilePath);
        }

        if (NullUtil.isNull(unLocKDataFileContent)) {
            Log.e(TAG, "unlockDataFileOne of parseFingerPrintData() doesn't exist!");
            unlockDataFilePath = unlockDataFilePathThreeNew;
            unLocKDataFileContent = Utils.readFileByChars(unlockDataFilePath);
        }

        if (NullUtil.isNull(unLocKDataFileContent)) {
            Log.e(TAG, "unlockDataFileOne of parseFingerPrintData() doesn't exist! exit...");
            return;
        }

        JSONObject unLockObject = null;
        // Malformed content ends the parse with no faults added.
        try {
            unLockObject = new JSONObject(unLocKDataFileContent);
        } catch (JSONException e) {
            Log.e(TAG, "Unhandled exception type JSONException!!");
            return;
        }

        int allCnt = unLockObject.optInt(ALL_CNT);
        int succCnt = unLockObject.optInt(ALL_SUCC_CNT);
        int succCoverAvg = unLockObject.optInt(SUCC_COVER_AVG);
        int succQualityAvg = unLockObject.optInt(SUCC_QUALITY_AVG);

        // Zero counts skip the checks, which avoids dividing by zero; for example allCnt 0 with
        // succCnt 5 runs only the average checks.
        if (allCnt != 0) {
            doUnlockCount(succCnt, allCnt);
        }
        if (succCnt != 0) {
            doSuccessCount(succCoverAvg, succQualityAvg, succCnt, coverPercent);
        }

        Log.i(TAG, "Parse fingerprint data finished.");
    }

    private String fingerPrintLogPath(String splash2Path, String splash2NewPath) {
        String unLogDataOne;
        File splash2File = new File(splash2Path);
        // Only the first path's existence is checked; the second is returned unchecked, and the
        // caller finds a missing file through null content.
        if (splash2File.exists()) {
            unLogDataOne = splash2Path;
        } else {
            Log.i(TAG, "Above emui8 file not exists");
            unLogDataOne = splash2NewPath;
        }
        return unLogDataOne;
    }

    private void doUnlockCount(int succCnt, int allCnt) {
        // For example 40 successes out of 100 give 0.4, below 0.5, which adds the unlock fault
        // with saver result 3; 50 out of 100 does not.
        float succRateValue = (float) succCnt / allCnt;
        if (succRateValue < UNLOCK_PERCENT) {
            if (mIsTestingSlave) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModuleName, "848001017",
                    "548001017", 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModuleName, "848001002",
                    "548001002", 3);
            }
        }
        final String logSlave = "SFp succRateValue: ";
        final String log = "succRateValue: ";
        Log.i(TAG, (mIsTestingSlave ? logSlave : log) + succRateValue);
    }

    private void doSuccessCount(int succCoverAvg, int succQualityAvg, int succCnt, float coverPercent) {
        // The stored values are divided by the success count and then by 100 before comparing; for
        // example a cover value of 3000 over 100 successes gives 30, then 0.30, below both the
        // 0.35 main and the 0.7 slave threshold.
        float coverAvgValue = (float) succCoverAvg / succCnt;
        float qualityAvgValue = (float) succQualityAvg / succCnt;
        if (coverAvgValue / AVG_VALUE < coverPercent) {
            if (mIsTestingSlave) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModuleName, "848001010",
                    "548001010", 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModuleName, "848001003",
                    "548001003", 3);
            }
        }
        // Quality uses the same scaling against 0.4 for both sensors; for example 5000 over 100
        // gives 0.5 and adds no fault.
        if (qualityAvgValue / AVG_VALUE < QUALITY_PERCENT) {
            if (mIsTestingSlave) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModuleName, "848001004",
                    "548001004", 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModuleName, "848001005",
                    "548001005", 3);
            }
        }
        Log.i(TAG, " coverAvgValue: " + coverAvgValue + " qualityAvgValue: " + qualityAvgValue);
    }
    private boolean isSupportSlaveFingerprintTest() {
        // if it has twins fingerprint, we will test them after main fingerprint auto test
        mStartType = getSlaveFingerprintStartType();

        // mStartType is read before any check, so it is set even when slave testing turns out
        // unsupported; each check below returns false before the queue is filled, leaving the step
        // count at 2.
        if (!mFingerprintTestManager.openAuthenticationManager(1)) {
            Log.e(TAG, LOG_MSG_AUTHENTICATION_MANAGER_NULL);
            return false;
        }
        if (!FingerprintUtil.hasFingerprintInScreen()) {
            Log.i(TAG, "No fingerprint in screen");
            return false;
        }

        mPositionRect = FingerprintUtil.getFingerprintRect().orElse(null);
        // A null rect or one with left -1 means no usable position; a valid rect stays in the
        // field for initSlaveFingerprintViews.
        if (NullUtil.isNull(mPositionRect) || mPositionRect.left == INVALID_POSITION_VALUE) {
            Log.i(TAG, "No valid hardware position info");
            return false;
        }
        return isInitSlaveFingerprintTestType();
    }

    private int getSlaveFingerprintStartType() {
        int startTypeProp = 0;
        try {
            // An IllegalArgumentException from the read leaves start type 0.
            startTypeProp = SystemPropertiesEx.getInt(PROP_SLAVE_FINGERPRINT_START_TYPE, START_TYPE_DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getSlaveFingerprintStartType IllegalArgumentException");
        }
        return startTypeProp;
    }

    private boolean isInitSlaveFingerprintTestType() {
        String testTypes = "interrupt";
        try {
            String strTemp = SystemPropertiesEx.get(PROP_SLAVE_FINGERPRINT_TEST_TYPE, "interrupt");
            if (strTemp != null) {
                testTypes = strTemp;
            }
        } catch (IllegalArgumentException e1) {
            Log.e(TAG, "get slave fingerprint test type IllegalArgumentException");
            return false;
        }

        // Tokens are compared exactly, without trimming, so " snr" after a comma and space counts
        // as an unknown token.
        String[] types = testTypes.split(SPLIT_COMMA_STRING);

        try {
            // the values added are mmi fingerprint test type codes
            for (String type : types) {
                if (FINGERPRINT_TEST_TYPE_COATING.equals(type)) {
                    mSlaveTestList.add(18);
                    mSlaveTestList.add(20);
                } else if (FINGERPRINT_TEST_TYPE_SNR.equals(type)) {
                    mSlaveTestList.add(18);
                    mSlaveTestList.add(21);
                    mSlaveTestList.add(22);
                } else if (FINGERPRINT_TEST_TYPE_BUBBLE.equals(type)) {
                    mSlaveTestList.add(23);
                } else if (FINGERPRINT_TEST_TYPE_CALIBRATE.equals(type)) {
                    mSlaveTestList.add(24);
                } else {
                    mSlaveTestList.add(18);
                    mSlaveTestList.add(19);
                }
            }
        } catch (NumberFormatException e2) {
            Log.e(TAG, "isInitSlaveFingerprintTestType NumberFormatException");
            return false;
        }
        return true;
    }

    private void setTestResult(int index) {
        if (mHandler == null) {
            Log.e(TAG, LOG_MSG_HANDLER_NULL);
            return;
        }
        // Stops any slave poll first so a queued query cannot report again after the result.
        mHandler.removeMessages(MSG_GET_FINGERPRINT_TEST_RESULT_UD);
        switch (index) {
            case 0:
                // A slave pass still fails when the main sensor failed or calibration reported 1;
                // any index other than 0 or 1 only logs.
                if (mMainFingerprintResult == 1 || mCalibrationResult == 1) {
                    setState(3);
                } else {
                    setState(2);
                }
                break;
            case 1:
                setState(3);
                break;
            default:
                Log.i(TAG, "nothing be cased !");
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIsCancel) {
            Log.i(TAG, "onPause:Back key was clicked");
        } else {
            // Leaving while the state is 1 ends the item with -1; after a back press nothing is
            // changed here.
            if (mState == 1) {
                setState(-1);
            }
        }
    }

    @Override
    protected void doForceFailed() {
        if (isQuickIntelligentDetection() || !mIsShowResult) {
            return;
        }
        setState(3);
    }
    @Override
    public void finish() {
        super.finish();
        // The authentication manager is released whenever the activity finishes, after the base
        // finish runs.
        stopTestItem();
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Clearing and nulling the handler drops pending polls and delayed posts; later calls
            // see null and return early.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    protected void stopTestItem() {
        Log.i(TAG, "stopTestItem");
        if (mFingerprintTestManager != null) {
            mFingerprintTestManager.releaseAuthenticationManager();
        }
    }

    private void getCalibrationResult() {
        String result = CalibrationResultSaver.getInstance().getExtra(
            "cal_fingerprint", "cal_fingerprint_result");
        mCalibrationFault = CalibrationResultSaver.getInstance().getExtra(
            "cal_fingerprint", "cal_fingerprint_fault");
        mCalibrationAdvice = CalibrationResultSaver.getInstance().getExtra(
            "cal_fingerprint", "cal_fingerprint_advice");
        // Only a digit-only string is parsed; a value too large for an int, such as 99999999999,
        // throws and leaves mCalibrationResult at 0, as does an empty or absent value.
        if (!TextUtils.isEmpty(result) && TextUtils.isDigitsOnly(result)) {
            try {
                mCalibrationResult = Integer.parseInt(result);
            } catch (NumberFormatException e) {
                Log.e(TAG, " int parse exception.");
            }
            Log.i(TAG, "calibration result:" + mCalibrationResult);
        }
    }

    private void addCalibrationResult() {
        int saverResult = 0;
        // Results 0 and 1 pass through unchanged and anything else, such as 2, is saved as 3;
        // nothing is added when the calibration fault is empty.
        switch (mCalibrationResult) {
            case 0:
                saverResult = 0;
                break;
            case 1:
                saverResult = 1;
                break;
            default:
                saverResult = 3;
                break;
        }
        if (!TextUtils.isEmpty(mCalibrationFault)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                mModuleName, mCalibrationFault, mCalibrationAdvice, saverResult);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Either foot button fails the item. The main branch reuses the timeout group through
        // error code 22, while the slave branch sets its own pair, which setSelfFaultAdvice may
        // replace.
        if (id == R.id.footbt_button_one || id == R.id.footbt_button_two) {
            Log.i(TAG, "Not Normal Click");
            if (mIsTestingSlave) {
                mFaultInfo = "848001030";
                mAdviceInfo = "548001031";
                setSelfFaultAdvice();
            } else {
                mMainFingerprintResult = 1;
                setFingerPrintAdvice(ERROR_CODE_TWENTY_TWO);
            }
            setState(3);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Runs the polling and foot-button messages; because it holds the activity through a
     * WeakReference, messages for a collected activity are dropped.
     */
    private static class FingerPrintHandler extends Handler {
        WeakReference<FingerPrintActivity> mActivity;

        FingerPrintHandler(FingerPrintActivity activity) {
            mActivity = new WeakReference<FingerPrintActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            int testType;
            FingerPrintActivity fingerprintActivity = mActivity.get();
            // Messages arriving after the activity or its test manager is gone are ignored.
            if (fingerprintActivity == null || fingerprintActivity.mFingerprintTestManager == null) {
                return;
            }
            switch (message.what) {
                case MSG_GET_FINGERPRINT_TEST_RESULT:
                    testType = -1;
                    // A missing or non-Integer payload becomes test type -1. That type is neither
                    // 11 nor 18/19, so its pass only ends the main test or passes the slave step.
                    if (message.obj instanceof Integer) {
                        testType = (Integer) message.obj;
                    }
                    // Each main poll queries type 31 and each slave poll type 32, passing the
                    // original test type on unchanged.
                    int ret = fingerprintActivity.mFingerprintTestManager.mmiFingerprintTest(
                        fingerprintActivity, 31);
                    if (ret == FINGERPRINT_TEST_SUCCESS
                        && testType == sFingerprintTestType) {
                        Log.i(TAG, "finger interrupt success print ");
                    }
                    fingerprintActivity.checkFingerprintResult(testType, ret);
                    break;
                case MSG_GET_FINGERPRINT_TEST_RESULT_UD:
                    testType = -1;
                    if (message.obj instanceof Integer) {
                        testType = (Integer) message.obj;
                    }
                    int testResultUd = fingerprintActivity.mFingerprintTestManager.mmiFingerprintTest(
                        fingerprintActivity, 32);
                    fingerprintActivity.checkFingerprintResult(testType, testResultUd);
                    break;
                case MSG_SHOW_FOOT_BUTTON_TOP:
                    fingerprintActivity.showFootButtonTop();
                    break;
                case MSG_SHOW_FOOT_BUTTON_BOTTOM:
                    fingerprintActivity.showFootButtonBottom();
                    break;
                default:
                    Log.e(TAG, "mHandler do not support the message");
                    // Any other message code fails the item.
                    fingerprintActivity.setState(3);
                    break;
            }
        }
    }

    @Override
    protected boolean isSupportForceFail() {
        return false;
    }

    @Override
    protected void initDdtResultSaver() {
        // nothing to initialize here
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Column sizes are reapplied before the base class handles the change, and the description
        // height is rechecked after it.
        setColumnModify();
        super.onConfigurationChanged(newConfig);
        setMainSensorDescView();
    }

    /**
     * get fingerprint result
     *
     * @param result whether the fingerprint test passed
     * @return 0 when passed, otherwise 1
     */
    public int getFingerprintResult(boolean result) {
        return result ? 0 : 1;
    }
}
