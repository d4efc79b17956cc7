/*
 * Runs an interactive hardware key test for power, volume up, volume down and home. initKeyBean
 * builds the ordered key list from what the device reports. In step mode switchKeyBean shows one
 * key at a time, a press toggles its icon, and the error, normal and fail buttons record a result
 * and move on until saveAllResult combines the pass flags. In final-test mode every key sits in a
 * grid, each press toggles that key's pass flag, and hideFailBtn records success once all have
 * passed. While home is tested the navigation settings are forced to "0,0,0" and stopDetect writes
 * the saved values back; a screen receiver treats screen-on as a power press and adjusts the
 * keyguard at screen-off.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.interaction.adapter.KeyBoardAdapter;
import com.huawei.detectrepair.detectionengine.detections.interaction.model.KeyBean;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnRelativeLayout;
import com.huawei.uikit.hwfloatingactionbutton.widget.HwFloatingActionButton;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * key board test
 *
 */
public class KeyBoardActivity extends CombineBaseActivity {
    /**
     * Each screen action is used twice: in an IntentFilter in registerReceiver and in the
     * comparison inside mScreenOnReceiver.
     */
    private static final String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";

    private static final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";

    /**
     * Only the initial capacity of mKeyBeanList; initKeyBean adds at most four beans.
     */
    private static final int LIST_SIZE = 10;

    /**
     * Initial capacity of mResultButtonList, which initLayout fills with the error and normal
     * buttons.
     */
    private static final int NUM_RESULT_BUTTON = 2;

    private static final String TAG = "KeyBoardActivity";

    /**
     * Read as a boolean system property defaulting to false; true makes the home key part of the
     * test.
     */
    private static final String CONFIG_HOME_KEY = "ro.config.hw_front_fp_navi";

    /**
     * Used only below version 11: volume keys count as present when this property is empty or
     * unset.
     */
    private static final String CONFIG_VOLUME_KEY = "ro.config.hw_curved_side_disp";

    /**
     * Class and method names resolved by reflection through CompatUtils in checkVolumeKeyExist.
     */
    private static final String INVOKE_HW_SIDE_TOUCH_MANAGER_EX
            = "com.huawei.android.hardware.input.HwSideTouchManagerEx";

    private static final String INVOKE_GET_INSTANCE = "getInstance";

    private static final String INVOKE_GET_SIDE_TOUCH_MODE = "getSideTouchMode";

    /**
     * Side touch modes 0 and 2 count as having volume keys; any other integer mode leaves them
     * out.
     */
    private static final int SIDE_TOUCH_NONE = 0;

    private static final int SIDE_TOUCH_WITH_SOLID = 2;

    private static final String SEPARATOR_STRING = " / ";

    private static final String COMMA_STRING = ",";

    private static final String AI_NAVIGATION_BAR = "ai_navigationbar"; // setting key of the AI navigation bar

    private static final String SECURE_GESTURE_NAVIGATION = "secure_gesture_navigation"; // setting key of gesture nav

    private static final String ENABLE_NAV_BAR = "enable_navbar"; // setting key of the nav bar

    /**
     * Entries follow the order getOriginSystemNavState writes: gesture setting, nav bar setting,
     * AI navigation bar setting.
     */
    private static final String SYSTEM_NAV_STATE_HOME_KEY = "0,0,0"; // 0,0,0, means disable gesture and disable navbar

    private static final String HW_GESTURE_LEARN_RECORD = "hw_gesture_learn_record"; // setting key of gesture learning

    private static final String VALUE_ALL_GESTURE_LEARN = "ALL";

    /**
     * setSystemNavState rejects any state string that does not split into exactly this many parts.
     */
    private static final int NAV_SETTING_ARRAY_LENGTH = 3;

    /**
     * Threshold passed to Utils.isOverEmuiVersion to pick the reflective or property-based volume
     * key check.
     */
    private static final int EMUI_VERSION_11 = 11;

    /**
     * Position of the AI navigation bar value in the comma-separated nav state.
     */
    private static final int AI_NAV_ARRAY_INDEX = 2;

    private HwColumnRelativeLayout mRelativeLayoutSideFinalDetection;

    private RecyclerView mSideFinalRecylerView;

    private HwButton mBtnKeyBoardFail;

    private TextView mTvSideFinalTip;

    private KeyBoardAdapter mKeyBoardAdapter;

    private RelativeLayout mRelativeLayoutIcon;

    private RelativeLayout mRelativeLayoutBtn;

    private HwFloatingActionButton mBtnIcon;

    private TextView mTvName;

    private TextView mTvIndex;

    private TextView mTvTip;

    private LinearLayout mRlCheck;

    private HwButton mBtnError;

    private HwButton mBtnNormal;

    private LinearLayout mRlUncheck;

    private HwButton mBtnFail;

    /**
     * Error and normal buttons, passed to ViewUtils.setButtonMinWidth in setColumnModify.
     */
    private List<HwButton> mResultButtonList;

    /**
     * Keyboard structure list
     */
    private List<KeyBean> mKeyBeanList;

    /**
     * Keyboard Structure
     */
    private KeyBean mCurrentKeyBean;

    /**
     * home key exists
     */
    private boolean mIsHomeKeyExist = false;

    /**
     * volume keys exist
     */
    private boolean mIsVolumeKeyExist = false;

    /**
     * Grid columns in final-test mode: 1 for a single key, 2 as soon as the list holds more than
     * one.
     */
    private int mRecyclerviewColumn = 1;

    /**
     * Set in initView before initKeyBean and every getString call through it; those calls need it
     * set first.
     */
    private KeyBoardActivity mActivity;

    /**
     * Index of the next bean switchKeyBean will show; once a bean is shown it is one past that
     * bean.
     */
    private int mCurrentIndex = 0;

    private KeyguardManager mKeyguardManager;

    /**
     * Created lazily in handleKeyguard and re-enabled in finish when present.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;

    /**
     * power key check
     */
    private boolean mIsCheckPassPower = false;

    /**
     * home key check
     */
    private boolean mIsCheckPassHome = false;

    /**
     * volume key check
     */
    private boolean mIsCheckPassVolumeUp = false;

    /**
     * Like the other pass flags, preset to true in initKeyBean when the key is not tested.
     */
    private boolean mIsCheckPassVolumeDown = false;

    /**
     * power key Enable
     */
    private boolean mIsStateOnPower = false;

    /**
     * home key Enable
     */
    private boolean mIsStateOnHome = false;

    /**
     * The mIsStateOn flags flip on every press of their key and pick the on or off icon.
     */
    private boolean mIsStateOnVolumeUp = false;

    private boolean mIsStateOnVolumeDown = false;

    /**
     * Saved only when the home key is tested; stopDetect writes it back only when non-empty.
     */
    private String mOriginSystemNavState;

    /**
     * The same receiver is registered for both screen actions; other actions are only logged.
     */
    private BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (NullUtil.isNull(action)) {
                return;
            }
            if (TextUtils.equals(ACTION_SCREEN_ON, action)) {
                // Screen-on counts as a power key press, so cycling the screen advances the power
                // step.
                switchStatePower();
            } else if (TextUtils.equals(ACTION_SCREEN_OFF, action)) {
                // Screen-off sets up the keyguard so the test can go on after the screen comes
                // back.
                handleKeyguard();
            } else {
                Log.i(TAG, "no something");
            }
        }
    };

    /**
     * Order matters: mActivity must be set before initKeyBean, and initKeyExist must run first so
     * the list matches the hardware. Only step mode calls switchKeyBean here to show the first
     * key.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.dt_mmi_hardware_keyboard);
        initAppbar();
        mActivity = this;
        hideNavigation();
        initKeyExist();
        initKeyBean();
        registerReceiver();
        if (!DetectHelper.isFinalTest()) {
            initLayout();
            switchKeyBean();
            setButtonClick();
        } else {
            initSideFinalDetectionLayout();
        }
    }

    @Override
    protected void initDdtResultSaver() {
        // Marks the keypad item with -1 at start; later paths overwrite it with 0 or 1.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("keypad", -1);
    }

    @Override
    protected void saveDdtResultSaver() {
    }

    /**
     * init the action bar
     */
    private void initAppbar() {
        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
    }

    /**
     * init the layout of the final detection
     */
    private void initSideFinalDetectionLayout() {
        mRelativeLayoutSideFinalDetection = findViewById(R.id.quick_detection_item_layout);
        mBtnKeyBoardFail = findViewById(R.id.btn_fail);
        mSideFinalRecylerView = findViewById(R.id.mRecyclerView);
        mTvSideFinalTip = findViewById(R.id.tv_quick_detection);
        // Final mode shows a single tip instead of per-key prompts.
        mTvSideFinalTip.setText(mActivity.getString(R.string.dt_key_board_tip));
        // The adapter is created once and shares mKeyBeanList, so refreshRecyclerView's flag
        // changes show after notifyDataSetChanged.
        if (mKeyBoardAdapter == null) {
            mKeyBoardAdapter = new KeyBoardAdapter(mKeyBeanList, this);
        }
        mSideFinalRecylerView.setAdapter(mKeyBoardAdapter);
        // Example: a list of [power, up, down] gives 2 columns; power alone stays at 1.
        if (mKeyBeanList.size() > 1) {
            mRecyclerviewColumn = 2;
        }
        Log.i(TAG, "mRecyclerviewColumn = " + mRecyclerviewColumn);
        // canScrollVertically is forced true for this grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, mRecyclerviewColumn) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        mSideFinalRecylerView.setLayoutManager(gridLayoutManager);
        mRelativeLayoutSideFinalDetection.setVisibility(View.VISIBLE);
        mBtnKeyBoardFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing fail in final mode records a fault advice with flag 1 and result 1 at
                // once, whatever keys have passed.
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("keypad",
                        "844002016", "544002016", 1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("keypad",
                        1, false);
                setState(3);
            }
        });
        // Runs last because the final-mode branch of setColumnModify sizes mBtnKeyBoardFail, found
        // just above.
        setColumnModify();
    }

    @Override
    protected int getDetectItemList() {
        // This activity reports a single detection item.
        return 1;
    }

    @Override
    protected void startDetect() {
    }

    /**
     * Restores the navigation settings replaced in initKeyBean when the home key was tested.
     */
    @Override
    protected void stopDetect() {
        if (!TextUtils.isEmpty(mOriginSystemNavState)) {
            setSystemNavState(this, mOriginSystemNavState);
        }
    }

    @Override
    public void finish() {
        // Unregistered first so no screen broadcast reaches the activity while it finishes.
        unRegisterReceiver();
        // A keyguard that handleKeyguard disabled at screen off is given back when the test ends.
        if (mKeyguardLock != null) {
            try {
                mKeyguardLock.reenableKeyguard();
            } catch (UnsupportedOperationException e) {
                Log.e(TAG, "KeyguardLock UnsupportedOperation Exception!");
            }
        }
        super.finish();
    }

    @Override
    String getModuleName() {
        return "keypad";
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_key_title;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The four test keys are consumed by returning true, so their default actions (such as
        // changing volume) do not run; all other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                switchStateVolumeUp();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                switchStateVolumeDown();
                return true;
            case KeyEvent.KEYCODE_POWER:
                switchStatePower();
                return true;
            case KeyEvent.KEYCODE_HOME:
                switchStateHome();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * init layout when start
     */
    private void initLayout() {
        // Finds the step-mode views; initSideFinalDetectionLayout is the final-mode counterpart.
        mRelativeLayoutIcon = findViewById(R.id.rl_key_icon);
        mRelativeLayoutBtn = findViewById(R.id.btn_Rl);
        mBtnIcon = findViewById(R.id.btn_key_icon);
        mTvName = findViewById(R.id.tv_key_name);
        mTvIndex = findViewById(R.id.tv_key_index);
        mTvTip = findViewById(R.id.tv_key_tip);
        mRlCheck = findViewById(R.id.rl_key_check);
        mBtnError = findViewById(R.id.btn_key_error);
        mBtnNormal = findViewById(R.id.btn_key_normal);
        mRlUncheck = findViewById(R.id.rl_key_uncheck);
        mBtnFail = findViewById(R.id.btn_key_fail);
        mBtnFail = findViewById(R.id.btn_key_fail);
        mResultButtonList = new ArrayList<>(NUM_RESULT_BUTTON);

        // Sizes the icon area before setColumnModify adjusts the column layouts.
        setRootLayoutHeight();

        // The buttons are added before setColumnModify, which passes this list to
        // setButtonMinWidth.
        mResultButtonList.add(mBtnError);
        mResultButtonList.add(mBtnNormal);
        setColumnModify();

        mRelativeLayoutIcon.setVisibility(View.VISIBLE);
        mRelativeLayoutBtn.setVisibility(View.VISIBLE);
    }

    /**
     * set column view size when screePad mode
     */
    private void setColumnModify() {
        // Each branch touches only views of its own layout; final mode needs mBtnKeyBoardFail set,
        // step mode needs mBtnFail, mBtnNormal, mBtnError and mResultButtonList.
        ColumnUtil.getDisplayMetrics(mContext);
        if (DetectHelper.isFinalTest()) {
            Utils.setFrameWidthAndHeight(findViewById(R.id.recyclerView_layout));
            ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(R.id.quick_detection_tip_layout), true);
            ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(R.id.btn_fail_ll), false);
            ColumnUtil.setSingleButtonWidth(mBtnKeyBoardFail);
        } else {
            ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(R.id.keyboard_name_layout), true);
            ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(R.id.keyboard_tip_layout), true);
            ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(R.id.keyboard_index_layout), true);
            ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(R.id.keyboard_btn_error_layout), false);
            ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(R.id.keyboard_btn_fail_layout), false);
            ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(R.id.keyboard_btn_key_layout), false);

            ColumnUtil.setSingleButtonWidth(mBtnFail);
            ColumnUtil.setSingleButtonWidth(mBtnNormal);
            ColumnUtil.setSingleButtonWidth(mBtnError);
            ViewUtils.setButtonMinWidth(mResultButtonList);
        }
    }

    /**
     * This method sets mRelativeLayout height
     */
    private void setRootLayoutHeight() {
        Utils.setFrameWidthAndHeight(mRelativeLayoutIcon);
    }

    /**
     * init the keyboard list content
     */
    private void initKeyBean() {
        // Add order sets step order: power, volume up, volume down, home. Example: volume keys
        // present, screen reader off, no home key gives [power, up, down], mIsCheckPassHome true,
        // and a first counter of "1 / 3".
        mKeyBeanList = new ArrayList<>(LIST_SIZE);
        KeyBean powerBean = new KeyBean();
        powerBean.setStateOnImg(R.drawable.dt_mmi_power_on);
        powerBean.setStateOffImg(R.drawable.dt_mmi_power_off);
        powerBean.setName(mActivity.getString(R.string.dt_mmi_key_power));

        KeyBean upBean = new KeyBean();
        upBean.setStateOnImg(R.drawable.dt_mmi_volume_up_on);
        upBean.setStateOffImg(R.drawable.dt_mmi_volume_up_off);
        upBean.setName(mActivity.getString(R.string.dt_mmi_key_volumn_up));

        KeyBean downBean = new KeyBean();
        downBean.setStateOnImg(R.drawable.dt_mmi_volume_down_on);
        downBean.setStateOffImg(R.drawable.dt_mmi_volume_down_off);
        downBean.setName(mActivity.getString(R.string.dt_mmi_key_volumn_down));

        KeyBean homeBean = new KeyBean();
        homeBean.setStateOnImg(R.drawable.dt_mmi_home_on);
        homeBean.setStateOffImg(R.drawable.dt_mmi_home_off);
        homeBean.setName(mActivity.getString(R.string.dt_mmi_key_home));

        // add default keys
        mKeyBeanList.add(powerBean);

        // add volume
        if (mIsVolumeKeyExist && !CommonUtils.isScreenReaderEnabled(this)) {
            mKeyBeanList.add(upBean);
            mKeyBeanList.add(downBean);
        } else {
            mIsCheckPassVolumeUp = true;
            mIsCheckPassVolumeDown = true;
        }

        // add home
        if (mIsHomeKeyExist) {
            mKeyBeanList.add(homeBean);
            // save the current nav state and disable gesture and navbar
            mOriginSystemNavState = getOriginSystemNavState(this);
            Log.i(TAG, "get system nav: " + mOriginSystemNavState);
            setSystemNavState(this, SYSTEM_NAV_STATE_HOME_KEY);
        } else {
            mIsCheckPassHome = true;
        }
    }

    /**
     * Sets both presence flags that initKeyBean reads.
     */
    private void initKeyExist() {
        checkHomeKeyExist();
        checkVolumeKeyExist();
    }

    /**
     * check home key exist
     */
    private void checkHomeKeyExist() {
        mIsHomeKeyExist = SystemPropertiesEx.getBoolean(CONFIG_HOME_KEY, false);
    }

    /**
     * check volume key exist
     */
    private void checkVolumeKeyExist() {
        // Version 11 and up asks the side touch manager; older versions read CONFIG_VOLUME_KEY.
        if (Utils.isOverEmuiVersion(EMUI_VERSION_11)) {
            Log.i(TAG, "version is over emui11");
            try {
                // getInstance is invoked by class name with no arguments, then getSideTouchMode on
                // the returned object.
                Object instance = CompatUtils.invokeMethod(INVOKE_GET_INSTANCE, INVOKE_HW_SIDE_TOUCH_MANAGER_EX, null);
                Object sideTouchMode = CompatUtils.invokeMethod(INVOKE_GET_SIDE_TOUCH_MODE, instance, null);
                // A result that is not an Integer leaves mIsVolumeKeyExist false, as does the
                // exception below.
                if (sideTouchMode instanceof Integer) {
                    int mode = (Integer) sideTouchMode;
                    Log.i(TAG, "sideTouchMode:" + mode);
                    mIsVolumeKeyExist = mode == SIDE_TOUCH_WITH_SOLID
                            || mode == SIDE_TOUCH_NONE;
                }
            } catch (UnsupportedOperationException e) {
                Log.e(TAG, "Fail to getSideTouchMode");
            }
        } else {
            Log.i(TAG, "version is below emui11");
            // An unset or empty property means volume keys are present.
            mIsVolumeKeyExist = TextUtils.isEmpty(SystemPropertiesEx.get(CONFIG_VOLUME_KEY));
        }
    }

    /**
     * btn click
     */
    private void setButtonClick() {
        // Each button records a result for the current key and then calls switchKeyBean, which
        // shows the next key or, after the last one, saves the overall result.
        View.OnClickListener mClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.btn_key_fail) {
                    saveResultFail();
                    switchKeyBean();
                } else if (id == R.id.btn_key_normal) {
                    saveResultNormal();
                    switchKeyBean();
                } else if (id == R.id.btn_key_error) {
                    saveResultError();
                    switchKeyBean();
                } else {
                    Log.i(TAG, "button onclick invalid");
                }
            }
        };
        mBtnFail.setOnClickListener(mClickListener);
        mBtnNormal.setOnClickListener(mClickListener);
        mBtnError.setOnClickListener(mClickListener);
    }

    /**
     * pass and save the normal result
     */
    private void saveResultNormal() {
        // Records a pass for whichever key is current; the isCheck tests run in list order and the
        // first match returns, so exactly one key is recorded per click. Fault advice flag is 0
        // here and 1 in the fail and error paths.
        if (isCheckPower()) {
            mIsCheckPassPower = true;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("keypad",
                    "844002004", "544002004", 0);
            return;
        }
        if (isCheckVolumeUp()) {
            mIsCheckPassVolumeUp = true;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("keypad",
                    "844002010", "544002010", 0);
            return;
        }
        if (isCheckVolumeDown()) {
            mIsCheckPassVolumeDown = true;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("keypad",
                    "844002013", "544002013", 0);
            return;
        }
        if (isCheckHome()) {
            mIsCheckPassHome = true;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("keypad",
                    "844002007", "544002007", 0);
        }
    }

    /**
     * fail and save the fail result
     */
    private void saveResultFail() {
        // Fail clears the current key's pass flag and records its fail advice code with flag 1.
        if (isCheckPower()) {
            mIsCheckPassPower = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("keypad",
                    "844002005", "544002005", 1);
            return;
        }
        if (isCheckVolumeUp()) {
            mIsCheckPassVolumeUp = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("keypad",
                    "844002011", "544002011", 1);
            return;
        }
        if (isCheckVolumeDown()) {
            mIsCheckPassVolumeDown = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("keypad",
                    "844002014", "544002014", 1);
            return;
        }
        if (isCheckHome()) {
            mIsCheckPassHome = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("keypad",
                    "844002008", "544002008", 1);
        }

    }

    /**
     * error and save the error result
     */
    private void saveResultError() {
        // Error clears the pass flag like fail, with a separate advice code for each key.
        if (isCheckPower()) {
            mIsCheckPassPower = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("keypad",
                    "844002006", "544002006", 1);
            return;
        }
        if (isCheckVolumeUp()) {
            mIsCheckPassVolumeUp = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("keypad",
                    "844002012", "544002012", 1);
            return;
        }
        if (isCheckVolumeDown()) {
            mIsCheckPassVolumeDown = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("keypad",
                    "844002015", "544002015", 1);
            return;
        }
        if (isCheckHome()) {
            mIsCheckPassHome = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("keypad",
                    "844002009", "544002009", 1);
        }
    }

    /**
     * save the total test result
     */
    private void saveAllResult() {
        // Keys not tested keep the true value preset in initKeyBean. Example: home absent, power
        // and both volume keys marked normal gives all true, result 0 and setState(2); any error
        // or fail gives result 1 and setState(3).
        if (mIsCheckPassPower && mIsCheckPassVolumeUp && mIsCheckPassVolumeDown && mIsCheckPassHome) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("keypad",
                    0, false);
            setState(2);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("keypad",
                    1, false);
            setState(3);
        }
    }

    /**
     * switch the keyboard button
     */
    private void switchKeyBean() {
        // Reached with the index equal to the size only after the last key's result button, so the
        // overall result is saved once the list is used up.
        if (mCurrentIndex >= mKeyBeanList.size()) {
            saveAllResult();
            return;
        }
        // Each key starts with its off image and inverse tint; a press switches to on.
        mCurrentKeyBean = mKeyBeanList.get(mCurrentIndex);
        mBtnIcon.setImageResource(mCurrentKeyBean.getStateOffImg());
        mBtnIcon.setBackgroundTintList(
                ColorStateList.valueOf(BaseApplication
                        .getAppResources()
                        .getColor(R.color.dt_common_color_foreground_inverse)));
        mTvName.setText(mCurrentKeyBean.getName());
        StringBuilder builder = new StringBuilder();
        // The counter is 1-based: index 0 of a 3-key list shows "1 / 3" and the index then becomes
        // 1.
        String string = builder.append(mCurrentIndex + 1)
                .append(SEPARATOR_STRING)
                .append(mKeyBeanList.size())
                .toString();
        mTvIndex.setText(string);
        mCurrentIndex++;
        // Runs after mCurrentKeyBean is updated so the tip and the fail layout match the new key.
        showLayoutFail();
    }

    /**
     * power key is switch
     */
    private void switchStatePower() {
        // In final mode the press only toggles the grid entry with the power name.
        if (DetectHelper.isFinalTest()) {
            refreshRecyclerView(mActivity.getString(R.string.dt_mmi_key_power));
            return;
        }
        // In step mode presses count only while power is the current key; other keys are ignored.
        if (!isCheckPower()) {
            return;
        }
        // The first press replaces the fail button with the error and normal buttons; the icon
        // then flips on each press.
        showLayoutPass();
        if (mIsStateOnPower) {
            mIsStateOnPower = false;
            mBtnIcon.setImageResource(mCurrentKeyBean.getStateOffImg());
            mBtnIcon.setBackgroundTintList(
                    ColorStateList.valueOf(BaseApplication.getAppResources()
                            .getColor(R.color.dt_common_color_foreground_inverse)));
        } else {
            mIsStateOnPower = true;
            mBtnIcon.setImageResource(mCurrentKeyBean.getStateOnImg());
            // set the button color when keyboard click
            setButtonColor();
        }
    }

    /**
     * volume up key is switch
     */
    private void switchStateVolumeUp() {
        // Same flow as switchStatePower, for the volume up key and its own state flag.
        if (DetectHelper.isFinalTest()) {
            refreshRecyclerView(mActivity.getString(R.string.dt_mmi_key_volumn_up));
            return;
        }
        if (!isCheckVolumeUp()) {
            return;
        }
        showLayoutPass();
        if (mIsStateOnVolumeUp) {
            mIsStateOnVolumeUp = false;
            mBtnIcon.setImageResource(mCurrentKeyBean.getStateOffImg());
            mBtnIcon.setBackgroundTintList(
                    ColorStateList.valueOf(BaseApplication.getAppResources()
                            .getColor(R.color.dt_common_color_foreground_inverse)));
        } else {
            mIsStateOnVolumeUp = true;
            mBtnIcon.setImageResource(mCurrentKeyBean.getStateOnImg());
            // set the button color when keyboard click
            setButtonColor();
        }
    }

    /**
     * volume down key is switch
     */
    private void switchStateVolumeDown() {
        // Same flow as switchStatePower, for the volume down key.
        if (DetectHelper.isFinalTest()) {
            refreshRecyclerView(mActivity.getString(R.string.dt_mmi_key_volumn_down));
            return;
        }
        if (!isCheckVolumeDown()) {
            return;
        }
        showLayoutPass();
        if (mIsStateOnVolumeDown) {
            mIsStateOnVolumeDown = false;
            mBtnIcon.setImageResource(mCurrentKeyBean.getStateOffImg());
            mBtnIcon.setBackgroundTintList(
                    ColorStateList.valueOf(BaseApplication
                            .getAppResources()
                            .getColor(R.color.dt_common_color_foreground_inverse)));
        } else {
            mIsStateOnVolumeDown = true;
            mBtnIcon.setImageResource(mCurrentKeyBean.getStateOnImg());
            // set the button color when keyboard click
            setButtonColor();
        }
    }

    /**
     * home key is switch
     */
    private void switchStateHome() {
        // Same flow as the other keys, except that setButtonColor runs after both branches, so the
        // icon takes the active colour on every home press.
        if (DetectHelper.isFinalTest()) {
            refreshRecyclerView(mActivity.getString(R.string.dt_mmi_key_home));
            return;
        }
        if (!isCheckHome()) {
            return;
        }
        showLayoutPass();
        if (mIsStateOnHome) {
            mIsStateOnHome = false;
            mBtnIcon.setImageResource(mCurrentKeyBean.getStateOffImg());
            mBtnIcon.setBackgroundTintList(
                    ColorStateList.valueOf(BaseApplication
                            .getAppResources()
                            .getColor(R.color.dt_common_color_foreground_inverse)));
        } else {
            mIsStateOnHome = true;
            mBtnIcon.setImageResource(mCurrentKeyBean.getStateOnImg());
        }
        setButtonColor();
    }

    /**
     * refresh
     *
     * @param reference: data reference
     */
    private void refreshRecyclerView(String reference) {
        // Keys are matched by display name, so a second press of the same key toggles its pass
        // flag back to false.
        mKeyBeanList.forEach(keyBean -> {
            if (keyBean.getName().equals(reference)) {
                keyBean.setIsPass(!keyBean.isPass());
            }
        });
        mKeyBoardAdapter.notifyDataSetChanged();
        hideFailBtn();
    }

    /**
     * When every bean has passed, hides the fail button and records result 0 with setState(2). An
     * empty list also counts as all passed.
     */
    private void hideFailBtn() {
        if (NullUtil.isNull(mKeyBeanList)) {
            return;
        }
        boolean allPass = true;
        for (KeyBean keyBean : mKeyBeanList) {
            if (!keyBean.isPass()) {
                allPass = false;
                break;
            }
        }
        if (allPass) {
            mBtnKeyBoardFail.setVisibility(View.GONE);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("keypad",
                    0, false);
            setState(2);
        }
    }

    /**
     * set the button color when keyboard click
     */
    private void setButtonColor() {
        // The active colour depends on CommonUtils.isEmuiAbove11x; the off state always uses the
        // inverse foreground colour.
        if (CommonUtils.isEmuiAbove11x()) {
            mBtnIcon.setBackgroundTintList(
                    ColorStateList.valueOf(BaseApplication.
                                    getAppResources()
                            .getColor(R.color.emui_activated)));
        } else {
            mBtnIcon.setBackgroundTintList(
                    ColorStateList.valueOf(BaseApplication
                            .getAppResources()
                            .getColor(R.color.emui_common_blue)));
        }
    }

    /**
     * show pass layout
     */
    private void showLayoutPass() {
        // The current bean's name matches one key string, so the tip for that key wins; then the
        // error and normal buttons replace the fail button.
        if (isCheckPower()) {
            mTvTip.setText(mActivity.getString(R.string.dt_mmi_key_power_check));
        }
        if (isCheckVolumeUp()) {
            mTvTip.setText(mActivity.getString(R.string.dt_mmi_key_volume_up_check));
        }
        if (isCheckVolumeDown()) {
            mTvTip.setText(mActivity.getString(R.string.dt_mmi_key_volume_down_check));
        }
        if (isCheckHome()) {
            mTvTip.setText(mActivity.getString(R.string.dt_mmi_key_home_check));
        }
        mRlUncheck.setVisibility(View.GONE);
        mRlCheck.setVisibility(View.VISIBLE);
    }

    /**
     * show the fail layout
     */
    private void showLayoutFail() {
        // Shows the test prompt for the current key with only the fail button, the state each new
        // key starts in.
        if (isCheckPower()) {
            mTvTip.setText(mActivity.getString(R.string.dt_mmi_key_power_test));
        }
        if (isCheckVolumeUp()) {
            mTvTip.setText(mActivity.getString(R.string.dt_mmi_key_volume_up_test));
        }
        if (isCheckVolumeDown()) {
            mTvTip.setText(mActivity.getString(R.string.dt_mmi_key_volume_down_test));
        }
        if (isCheckHome()) {
            mTvTip.setText(mActivity.getString(R.string.dt_mmi_key_home_test));
        }
        mRlUncheck.setVisibility(View.VISIBLE);
        mRlCheck.setVisibility(View.GONE);
    }

    /**
     * Check is power
     *
     * @return Is power
     */
    private boolean isCheckPower() {
        // Key identity is by localized name; initKeyBean sets the names from the same string
        // resources, so they compare equal.
        return TextUtils.equals(mCurrentKeyBean.getName(), mActivity.getString(R.string.dt_mmi_key_power));
    }

    /**
     * Check is volume up
     *
     * @return Is volume up
     */
    private boolean isCheckVolumeUp() {
        return TextUtils.equals(mCurrentKeyBean.getName(), mActivity.getString(R.string.dt_mmi_key_volumn_up));
    }

    /**
     * Check is volume down
     *
     * @return Is volume down
     */
    private boolean isCheckVolumeDown() {
        return TextUtils.equals(mCurrentKeyBean.getName(), mActivity.getString(R.string.dt_mmi_key_volumn_down));
    }

    /**
     * Check is home
     *
     * @return Is home
     */
    private boolean isCheckHome() {
        return TextUtils.equals(mCurrentKeyBean.getName(), mActivity.getString(R.string.dt_mmi_key_home));
    }

    /**
     * register the screen on and screen off receiver
     */
    private void registerReceiver() {
        // Both filters use a broadcast permission, so only senders holding it are delivered to
        // this receiver.
        IntentFilter screenOnfilter = new IntentFilter(ACTION_SCREEN_ON);
        registerReceiver(mScreenOnReceiver, screenOnfilter, "com.huawei.hwdetectrepair.BROADCAST_ACCESS", null);
        IntentFilter screenOffFilter = new IntentFilter(ACTION_SCREEN_OFF);
        registerReceiver(mScreenOnReceiver, screenOffFilter, "com.huawei.hwdetectrepair.BROADCAST_ACCESS", null);
    }

    private void unRegisterReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that is caught and logged.
        if (mScreenOnReceiver != null) {
            try {
                unregisterReceiver(mScreenOnReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unRegisterReceiver exception");
            }
        }
    }

    /**
     * get the key vector the number of the list
     *
     * @return the current number of list
     */
    public int getKeyBeanSize() {
        // Returns 0 before initKeyBean has created the list.
        if (mKeyBeanList != null) {
            return mKeyBeanList.size();
        }
        return 0;
    }

    /**
     * list is or not empty to identification
     *
     * @return result is or not empty to result
     */
    public boolean isKeyBeanNull() {
        // True before initKeyBean runs; afterwards the list always holds at least the power key.
        return getKeyBeanSize() == 0;
    }

    /**
     * Reads the gesture, nav bar and AI nav settings; a missing one becomes -1. Example: gesture
     * 1, nav bar 0, AI nav missing gives "1,0,-1". A null context gives "", which stopDetect
     * skips.
     */
    private String getOriginSystemNavState(Context context) {
        int secureGestureSettingValue = -1; // gesture nav setting value
        int enableNavBarSettingValue = -1; // nav bar setting value
        int aiNavigationBarSettingValue = -1; // AI navigation bar setting value
        if (NullUtil.isNull(context)) {
            return "";
        }
        try {
            secureGestureSettingValue = Settings.Secure.getInt(context.getContentResolver(),
                    SECURE_GESTURE_NAVIGATION);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "get setting not found");
        }
        try {
            enableNavBarSettingValue = Settings.System.getInt(context.getContentResolver(), ENABLE_NAV_BAR);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "get setting nav bar not found");
        }
        try {
            aiNavigationBarSettingValue = Settings.System.getInt(context.getContentResolver(), AI_NAVIGATION_BAR);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "get setting ai nav not found");
        }
        return String.format(Locale.ENGLISH, "%1$d,%2$d,%3$d",
                secureGestureSettingValue, enableNavBarSettingValue, aiNavigationBarSettingValue);
    }

    /**
     * Accepts only three comma-separated integers; -1 entries are not written, so settings missing
     * at save time stay untouched. All three parse before any write, so a bad number writes none.
     */
    private void setSystemNavState(Context context, String systemNavStateStr) {
        if (NullUtil.isNull(context) || TextUtils.isEmpty(systemNavStateStr)) {
            return;
        }
        String[] systemNavState = systemNavStateStr.split(COMMA_STRING);
        if (NullUtil.isNull(systemNavState) || systemNavState.length != NAV_SETTING_ARRAY_LENGTH) {
            Log.e(TAG, "setSystemNavState error:para not match ");
            return;
        }
        // The learn record is read first so it can be put back after the nav changes below.
        String learnValue = Settings.System.getString(context.getContentResolver(), HW_GESTURE_LEARN_RECORD);
        /**
         * Mark all gestures as learned while the nav settings change
         */
        Settings.System.putString(context.getContentResolver(), HW_GESTURE_LEARN_RECORD, VALUE_ALL_GESTURE_LEARN);
        try {
            int secureGestureSettingValue = Integer.parseInt(systemNavState[0]);
            int enableNavBarSettingValue = Integer.parseInt(systemNavState[1]);
            int aiNavBarSettingValue = Integer.parseInt(systemNavState[AI_NAV_ARRAY_INDEX]);
            for (String data : systemNavState) {
                if (secureGestureSettingValue != -1) {
                    Settings.Secure.putInt(context.getContentResolver(), SECURE_GESTURE_NAVIGATION,
                            secureGestureSettingValue);
                }
                if (enableNavBarSettingValue != -1) {
                    Settings.System.putInt(context.getContentResolver(), ENABLE_NAV_BAR, enableNavBarSettingValue);
                }
                if (aiNavBarSettingValue != -1) {
                    Settings.System.putInt(context.getContentResolver(), AI_NAVIGATION_BAR, aiNavBarSettingValue);
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "int parse exception");
        }
        /**
         * Restore the gesture learn record
         */
        Settings.System.putString(context.getContentResolver(), HW_GESTURE_LEARN_RECORD, learnValue);
    }

    /**
     * Ban keyguard to make sure keyboard work normal
     */
    private void handleKeyguard() {
        // The lock is created once. With a secure keyguard it is re-enabled and the
        // show-when-locked and dismiss flags are cleared; otherwise it is disabled so the activity
        // stays reachable when the screen comes back on. finish re-enables it.
        if (mKeyguardLock == null) {
            Object keyguardObject = getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardObject instanceof KeyguardManager) {
                mKeyguardManager = (KeyguardManager) keyguardObject;
                mKeyguardLock = mKeyguardManager.newKeyguardLock(TAG);
            }
        }
        if (mKeyguardManager != null && mKeyguardLock != null) {
            try {
                if (mKeyguardManager.isKeyguardSecure()) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    mKeyguardLock.reenableKeyguard();
                } else {
                    mKeyguardLock.disableKeyguard();
                }
            } catch (UnsupportedOperationException e) {
                Log.e(TAG, "KeyguardLock UnsupportedOperation Exception!");
            }
        }
    }
}
