/*
 * Runs a chain of calibration screens, one fragment at a time, inside a toolbar activity that
 * keeps the screen on and shows over the lock screen. On create it clears the shared
 * CalibrationResultSaver and asks CalibrationLoader for every calibration item; the items arrive
 * in a callback. The callback copies them, builds the list of requested detection names (from an
 * XML config file when the side connection type is USB, otherwise from the intent), and drops each
 * item that no requested detection matches. If any item is left, a UiHandler message starts the
 * first one. Every later step goes through the public startCalibrateItem, which is given the name
 * of the item that just ran, and the activity finishes with result -1 once the index passes the
 * end of the list.
 */
package com.huawei.detectrepair.detectionengine.calibrations;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.camera.TofCalibrationFragment;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.fingerprint.FingerprintCalibrationFragment;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.lightsensor.LightSensorCalibrationFragment;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenFragment;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenUtil;
import com.huawei.detectrepair.detectionengine.common.BaseFragmentActivity;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.utils.DoubleCheckUtil;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlParseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 校准界面
 *
 */
public class CalibrationActivity extends BaseFragmentActivity {
    private static final String TAG = "CalibrationActivity";
    private static final String DETECTION_DATA = "detection_data";
    /**
     * Compared with Utils.getSideConnectType(); on a match, the detection list comes from
     * ddt_test_config.xml instead of the intent extra.
     */
    private static final String DETECT_SIDE_USB_TYPE = "2";
    private static final String DETECT_SIDE_WIFI_TYPE = "3";
    /**
     * The only message `what` that UiHandler acts on; it starts the first item in the filtered
     * list.
     */
    private static final int MSG_UI_START_CALIBRATE = 2001;
    private static final String STRING_PARA_TRUE = "true";
    /**
     * Raw window flag value, added unchanged in addWindowFlags.
     */
    private static final int WINDOW_FLAG = 0x10000000;
    /**
     * Capacity hint only; the list is replaced whenever the config file or the intent supplies
     * one.
     */
    private static final int DETECTION_LIST_INITIAL_SIZE = 10;
    /**
     * 键与校准项名称的映射
     */
    private static final Map NAME_MAP = new HashMap<String, String>() {
        {
            // Maps the itemKeyName attribute of a config-file testItem to a detection name;
            // getUsbDetectionList adds a name only when its key is present here and paraValue is
            // "true".
            put("fingerPrintSensorTestSwitch", "finger_print");
            put("environmentLightSensorTestSwitch", "light_sensor");
            put("rearCameraTestSwitch", "rear_camera");
            put("frontCameraTestSwitch", "front_camera");
            put("MMILCDDisplayTestSwitch", "lcd_display");
        }
    };

    /**
     * 匹配两种检测项
     */
    private static final Map MATCH_MAP = new HashMap<String, String>() {
        {
            // Maps a calibration item name to the detection name that must be requested for the
            // item to stay. cal_camera_tof has no entry and is matched by front_camera or
            // rear_camera instead; any other name without an entry gets null here and is removed.
            put("cal_fingerprint", "finger_print");
            put("cal_light_sensor", "light_sensor");
            put("cal_teton_screen", "lcd_display");
        }
    };
    private Toolbar mToolBar;
    /**
     * Built in startCalibrateItem right before getFragment hands it back, so its arguments hold
     * that item's Front and Back extras.
     */
    private TofCalibrationFragment mTofCalibrationFragment;
    private CalibrationBaseFragment mCurrentFragment;
    private FragmentManager mFragmentManager;
    /**
     * Replaced in the loader callback by a copy of the loaded items, then filtered in place; the
     * order of this list is the order the items run in.
     */
    private List<CalibrationInfo> mCalibrationItems = new ArrayList<>();
    /**
     * Index of the next item to start. It is incremented before that item's fragment is shown, so
     * index - 1 is the item currently running.
     */
    private int mCurrentIndex = 0;
    private UiHandler mUiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dt_calibration_activity);
        initToolBar();
        init();
        addWindowFlags();
    }

    private void initToolBar() {
        mToolBar = findViewById(R.id.hw_toolbar);
        setActionBar(mToolBar);
        ViewUtils.configHwToolbar(getActionBar(), mToolBar);
    }

    private void init() {
        if (TetonScreenUtil.isSupportTetonScreen()) {
            DoubleCheckUtil.restoreScreenStatus(this);
        }
        mFragmentManager = getSupportFragmentManager();
        mUiHandler = new UiHandler(this);
        // Clears the process-wide saver before any item runs; CalibrationAllResultSave later reads
        // every result back from CalibrationResultSaver.getInstance().
        CalibrationResultSaver.resetResultSaver();
        // Everything below runs inside the loader callback, so mCalibrationItems holds nothing
        // until that callback fires.
        CalibrationLoader.getInstance().getAllCalibrationItem(this, calibrationItems -> {
            calibrationItems.forEach(item -> Log.i(TAG, item.getName()));
            mCalibrationItems.clear();
            // Working on copies means the filtering and the TOF putExtra changes made below never
            // touch the CalibrationInfo objects the loader passed in.
            mCalibrationItems = copyCalibrationList(calibrationItems);
            List<String> detectionList = new ArrayList<>(DETECTION_LIST_INITIAL_SIZE);
            if (DETECT_SIDE_USB_TYPE.equals(Utils.getSideConnectType())) {
                // A missing config file or a parse failure returns an empty list, which removes
                // every item except a TOF item that... none, because TOF also needs a camera name,
                // so the activity finishes at once.
                detectionList = getUsbDetectionList(this);
            } else {
                // Without the extra, the empty list stays in place and every item is filtered out.
                if (getIntent() != null && getIntent().hasExtra(DETECTION_DATA)) {
                    detectionList = getIntent().getStringArrayListExtra(DETECTION_DATA);
                }
                // Only the intent path does this: a requested "light_mmi" also keeps
                // cal_light_sensor, because its MATCH_MAP value is "light_sensor".
                if (detectionList.contains("light_mmi")) {
                    detectionList.add("light_sensor");
                }
            }
            // Example: items [cal_fingerprint, cal_light_sensor] with detections ["finger_print"]
            // leaves only cal_fingerprint.
            matchingList(mCalibrationItems, detectionList);
            if (!NullUtil.isNull(mCalibrationItems)) {
                Message message = mUiHandler.obtainMessage(MSG_UI_START_CALIBRATE);
                message.arg1 = 0;
                mUiHandler.sendMessage(message);
            } else {
                // 列表为空结束当前界面
                finishWithResult(-1);
            }
        });
    }

    /**
     * Each copy gets the source's name and a fresh extra map filled with the source's entries; the
     * capacity of 5 is only a sizing hint.
     */
    private ArrayList<CalibrationInfo> copyCalibrationList(List<CalibrationInfo> calibrationItems) {
        ArrayList<CalibrationInfo> copiedList = new ArrayList<>(5);
        for (CalibrationInfo calibrationInfo : calibrationItems) {
            CalibrationInfo info = new CalibrationInfo();
            HashMap<String, String> extraMap = calibrationInfo.getExtraMap();
            info.getExtraMap().putAll(extraMap);
            info.setCalibrationName(calibrationInfo.getName());
            copiedList.add(info);
        }
        return copiedList;
    }

    /**
     * Returns true when the item should be dropped. A non-TOF item stays only if its MATCH_MAP
     * value is in the list. The TOF item stays if a side it supports ("1") is requested, and any
     * side that is not requested is set to "0". Example: Front "1", Back "1", list ["rear_camera"]
     * gives a kept item with Front changed to "0". With Front "1", Back "0" and the same list, the
     * item is removed.
     */
    private boolean isCalibrationItemNeedRemove(CalibrationInfo item, List detectionList) {
        if (!detectionList.contains(MATCH_MAP.get(item.getName()))
                && !CalibrationConstants.CAL_CAMERA_TOF.equals(item.getName())) {
            return true;
        }
        if (CalibrationConstants.CAL_CAMERA_TOF.equals(item.getName())) {
            boolean isFrontSupportTof = "1".equals(item.getExtra("Front"));
            boolean isBackSupportTof = "1".equals(item.getExtra("Back"));
            if ((isFrontSupportTof && detectionList.contains("front_camera"))
                    || (isBackSupportTof && detectionList.contains("rear_camera"))) {
                if (!detectionList.contains("front_camera")) {
                    item.putExtra("Front", "0");
                }
                if (!detectionList.contains("rear_camera")) {
                    item.putExtra("Back", "0");
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 匹配校准列表与检测列表
     *
     * @param calibrationItemsInfo 校准项目
     * @param detectList           可检测列表
     */
    private void matchingList(List calibrationItemsInfo, List detectList) {
        // Removing through the iterator lets items be dropped while looping without a
        // ConcurrentModificationException.
        Iterator<CalibrationInfo> iterator = calibrationItemsInfo.iterator();
        while (iterator.hasNext()) {
            CalibrationInfo item = iterator.next();
            if (isCalibrationItemNeedRemove(item, detectList)) {
                iterator.remove();
            }
        }
    }

    private void addWindowFlags() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        MmiTestHelper.handleKeyEvent(window);
        // Keeps the screen on, turns it on, and lets the window show over the lock screen while
        // calibration runs.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WINDOW_FLAG);
        DetectHelper.addHwWindowFlag(window);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these key codes, so none of them gets the superclass's default
        // handling in this activity; every other key goes to super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
            case KeyEvent.KEYCODE_POWER:
                return true;
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 开始校准项目
     *
     * @param lastCalibrationName 上一个校准项目名称
     */
    public void startCalibrateItem(String lastCalibrationName) {
        // The normal end of the chain: after the last item, mCurrentIndex equals the size, so the
        // next call finishes with result -1.
        if (mCurrentIndex < 0 || mCurrentIndex >= mCalibrationItems.size()) {
            finishWithResult(-1);
            return;
        }
        // Ignores a call whose name is not the item started most recently, so a repeated or stale
        // call cannot skip an item. Example: items [A, B]; once A has started the index is 1, and
        // a call with "A" starts B. A second call with "A" then sees item[1] is B and returns. On
        // the first call the index is 0, so no name is checked.
        if (mCurrentIndex - 1 >= 0 && !TextUtils.equals(lastCalibrationName, mCalibrationItems.get(mCurrentIndex - 1).getName())) {
            Log.w(TAG, "ignore switch item:" + lastCalibrationName);
            return;
        }
        String calibrationName = mCalibrationItems.get(mCurrentIndex).getName();
        // The TOF fragment needs the item's Front and Back extras as arguments, so it is built
        // here and stored, and getFragment returns the stored instance.
        if (CalibrationConstants.CAL_CAMERA_TOF.equals(calibrationName)) {
            mTofCalibrationFragment = new TofCalibrationFragment();
            Bundle bundle = new Bundle();
            bundle.putString(CalibrationConstants.TOF_SUPPORT_CONFIGURE_FRONT,
                    mCalibrationItems.get(mCurrentIndex).getExtra(CalibrationConstants.TOF_SUPPORT_CONFIGURE_FRONT));
            bundle.putString(CalibrationConstants.TOF_SUPPORT_CONFIGURE_BACK,
                    mCalibrationItems.get(mCurrentIndex).getExtra(CalibrationConstants.TOF_SUPPORT_CONFIGURE_BACK));
            mTofCalibrationFragment.setArguments(bundle);
        }
        // Incremented before display so that the next call's name check compares against this
        // item.
        mCurrentIndex++;
        Log.i(TAG, "start calibration: " + calibrationName);
        Optional<CalibrationBaseFragment> calibrationFragment = getFragment(calibrationName);
        if (calibrationFragment.isPresent()) {
            mCurrentFragment = calibrationFragment.get();
            displayFragment(mCurrentFragment, calibrationName);
        } else {
            // An item with no fragment (for example cal_camera_otp) is skipped by recursing with
            // its own name. That name passes the check because it is now at index - 1.
            startCalibrateItem(calibrationName);
        }
    }

    /**
     * Replaces whatever is in the container, and the commit runs later as a runnable posted to the
     * UI handler, with state loss allowed. If building the transaction throws
     * IllegalStateException, the item is skipped by advancing with its name.
     */
    private void displayFragment(CalibrationBaseFragment fragment, String lastCalibrationName) {
        if (NullUtil.isNull(fragment)) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.calibration_fragment_container, fragment);
            mUiHandler.postAtTime(() -> fragmentTransaction.commitNowAllowingStateLoss(), 500);
        } catch (IllegalStateException exception) {
            Log.e(TAG, "displayFragment IllegalStateException");
            startCalibrateItem(lastCalibrationName);
        }
    }

    /**
     * 返回相匹配的校准界面
     *
     * @param calibrationName 校准名称
     * @return 校准界面Fragment
     */
    private Optional<CalibrationBaseFragment> getFragment(String calibrationName) {
        // Returns the instance startCalibrateItem has just built; each other supported name gets a
        // new fragment on every call.
        if (calibrationName.equals(CalibrationConstants.CAL_CAMERA_TOF)) {
            return Optional.of(mTofCalibrationFragment);
        }
        if (calibrationName.equals(CalibrationConstants.CAL_FINGERPRINT)) {
            return Optional.of(new FingerprintCalibrationFragment());
        } else if (calibrationName.equals(CalibrationConstants.CAL_LIGHT_SENSOR)) {
            return Optional.of(new LightSensorCalibrationFragment());
        } else if (calibrationName.equals(CalibrationConstants.CAL_TETON_SCREEN)) {
            return Optional.of(new TetonScreenFragment());
        }
        Log.w(TAG, "fail create fragment:" + calibrationName);
        return Optional.empty();
    }

    private void finishWithResult(int result) {
        setResult(result);
        finish();
    }

    public void setActionBarTitle(String title, boolean needIndicator) {
        mToolBar.setTitle(title);
    }

    /**
     * Reads ddt_test_config.xml from the log directory. Each testItem whose paraValue is exactly
     * "true" adds its NAME_MAP value; an itemKeyName not found in NAME_MAP is ignored. Example:
     * itemKeyName="rearCameraTestSwitch", paraValue="true" adds "rear_camera". A missing file,
     * parse failure or IOException gives whatever was collected so far, which may be empty.
     */
    private List<String> getUsbDetectionList(Context context) {
        List<String> detectionList = new ArrayList<>();
        File configFile = new File(ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "ddt_test_config.xml");
        if (!configFile.exists()) {
            return detectionList;
        }
        try (FileInputStream configXmlInputStream = new FileInputStream(configFile)) {
            if (!XmlParseHelper.initXmlParseByPath(configXmlInputStream, context)) {
                return detectionList;
            }
            NodeList nodeList = XmlParseHelper.getDocument().getElementsByTagName("testItem");
            Element element;
            for (int i = 0; i < nodeList.getLength(); i++) {
                if (!(nodeList.item(i) instanceof Element)) {
                    break;
                }
                element = (Element) nodeList.item(i);
                if (!STRING_PARA_TRUE.equals(element.getAttribute("paraValue"))) {
                    continue;
                }
                Object object = NAME_MAP.getOrDefault(element.getAttribute("itemKeyName"), null);
                if (!NullUtil.isNull(object) && NAME_MAP.get(element.getAttribute("itemKeyName")) instanceof String) {
                    detectionList.add((String) NAME_MAP.get(element.getAttribute("itemKeyName")));
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "config xml file not found.");
        } catch (IOException e) {
            Log.e(TAG, "configXmlInputStream IOException.");
        }
        return detectionList;
    }

    /**
     * Holds the activity through a WeakReference, so a queued message does not keep a finished
     * activity reachable; a cleared reference just logs and returns.
     */
    static class UiHandler extends Handler {
        private WeakReference<CalibrationActivity> mActivityReference;

        UiHandler(CalibrationActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CalibrationActivity activity = mActivityReference.get();
            if (NullUtil.isNull(activity)) {
                Log.i(TAG, "activity is null");
                return;
            }
            if (msg.what == MSG_UI_START_CALIBRATE) {
                // Passes item 0's name, but with mCurrentIndex still 0 the name check in
                // startCalibrateItem is skipped anyway.
                activity.startCalibrateItem(activity.mCalibrationItems.get(0).getName());
            }
        }
    }
}
