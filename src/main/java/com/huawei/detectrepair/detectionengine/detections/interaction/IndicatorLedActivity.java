/*
 * Cycles the indicator light through the red, green and blue colors whose brightness nodes can be
 * tested, two seconds per color, and then lets the user judge it. A Handler on this activity
 * drives the loop: each START_TEST message runs startDetect, which lights the color at index,
 * advances index with wrap-around and posts the next START_TEST. A SHOW_DIALOG message, posted to
 * arrive after one full cycle, shows the answer buttons. onClick turns the answer into a state,
 * and saveDdtResultSaver turns that state into a stored result and fault ids.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.huawei.hwdetectrepair.utils.hidl.MmiTestManager;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileOpenHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Indicator LED test: lights the available LED colors in turn and lets the user report the result.
 */
public class IndicatorLedActivity extends SensorStyleBaseActivity
    implements Handler.Callback {
    /**
     * indicator light ID
     */
    public static final int INDICATOR_LIGHT_ID = 0;

    /**
     * Color value that turns the light off
     */
    public static final int LIGHT_OFF = 0;

    private static final String TAG = "IndicatorLedActivity";
    /**
     * Message codes handled by handleMessage.
     */
    private static final int START_TEST = 1;
    private static final int SHOW_DIALOG = 2;
    private static final String RED = "red";
    private static final String BLUE = "blue";
    /**
     * Seconds each color stays lit; also multiplied by the color count to get the delay before the
     * answer buttons appear.
     */
    private static final int TIME_TOW = 2;
    /**
     * Values of mCurrentResult; saveDdtResultSaver only tests for RESULT_NO_LIGHT, so any other
     * state-3 answer gets the not-full fault.
     */
    private static final int RESULT_NO_LIGHT = 0x0b;
    private static final int BATTERY_STATUS_DEFAULT = -1;
    /**
     * Text read from a brightness node whose color is off.
     */
    private static final String NO_BRIGHT_VALUE = "0";
    private static final int RESULT_NOT_FULL = 0x0c;
    private static final int RESULT_NORMAL = 0x0a;
    private static final int LIST_SIZE = 10;

    private Handler mHandler;
    private List<LedColor> ledList;
    /**
     * Position in ledList of the next color to light; wraps to 0 after the last one.
     */
    private int index;
    /**
     * Starts as RESULT_NO_LIGHT, so a state 3 reached without a button press is saved with the
     * no-light fault.
     */
    private int mCurrentResult = RESULT_NO_LIGHT;
    /**
     * False when all three brightness nodes read "0" at the start, meaning no color was lit;
     * stopDetect then only turns the light off.
     */
    private boolean mIsDefaultLight = true;
    /**
     * Cleared when MmiTestManager returns -1; after that, saveDdtResultSaver writes no item
     * result.
     */
    private boolean mIsLedSupportDetect = true;

    public IndicatorLedActivity() {
        // The Handler is built with this activity as its callback, so posted messages reach
        // handleMessage.
        mHandler = new Handler(this);
        ledList = new ArrayList<>(LIST_SIZE);
        index = 0;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case START_TEST:
                startDetect();
                break;
            case SHOW_DIALOG:
                setSensorButtonText(R.string.dt_mmi_led_normal,
                    R.string.dt_mmi_led_no_blink, R.string.dt_mmi_led_lack);
                break;
            default:
                Log.i(TAG, "nothing be cased");
                break;
        }
        // Returning false lets the Handler also call its own handleMessage after this one.
        return false;
    }

    @Override
    protected void initExtra() {
        // With no testable node, the run ends at once in state -1.
        if (!isInitTestParameterSucc()) {
            setState(-1);
        }
    }

    @Override
    protected void initDdtResultSaver() {
        // do nothing
    }

    /**
     * Display name of an LED color and its brightness node
     *
     */
    private class LedColor {
        private String mColor;
        private String mNode;

        LedColor(String color, String node) {
            mColor = color;
            mNode = node;
        }
    }

    private boolean isInitTestParameterSucc() {
        ledList.add(new LedColor(getString(R.string.red),
            "/sys/class/leds/red/brightness"));
        ledList.add(new LedColor(getString(R.string.green),
            "/sys/class/leds/green/brightness"));
        ledList.add(new LedColor(getString(R.string.blue),
            "/sys/class/leds/blue/brightness"));
        // The current brightness of each color is read before the test; only the case where all
        // three read "0" clears mIsDefaultLight.
        String red = FileOpenHelper.readFile("/sys/class/leds/red/brightness").trim();
        String green = FileOpenHelper.readFile("/sys/class/leds/green/brightness").trim();
        String blue = FileOpenHelper.readFile("/sys/class/leds/blue/brightness").trim();
        if (NO_BRIGHT_VALUE.equals(red) && NO_BRIGHT_VALUE.equals(green) && NO_BRIGHT_VALUE.equals(blue)) {
            mIsDefaultLight = false;
        }
        // Colors whose node fails Utils.isFileTestable are removed through the iterator, which
        // avoids a ConcurrentModificationException while looping.
        Iterator<LedColor> iterator = ledList.iterator();
        while (iterator.hasNext()) {
            LedColor ledColor = iterator.next();
            Log.i(TAG, ledColor.mColor);
            if (!Utils.isFileTestable(ledColor.mNode)) {
                Log.i(TAG,
                    "IndicatorLed leds node can not test :" + ledColor.mNode);
                iterator.remove();
            }
        }
        // An empty list means no color can be tested; initExtra then sets state -1.
        if (ledList.isEmpty()) {
            Log.i(TAG,
                "IndicatorLed leds node all not exist, detect NA");
            return false;
        }
        return true;
    }

    private void disableLeds() {
        MmiTestManager.setLightBrightness(INDICATOR_LIGHT_ID, LIGHT_OFF);
    }

    /**
     * The node path only selects the color. A path containing "red" gives Color.RED, one
     * containing "blue" gives Color.BLUE, and any other gives Color.GREEN; each is sent to light
     * INDICATOR_LIGHT_ID through MmiTestManager, and startDetect treats a returned -1 as
     * unsupported.
     */
    private int enableLed(String ledNode) {
        int ret = -1;

        Log.i(TAG, "ledNode:" + ledNode);
        if (ledNode.contains(RED)) {
            ret = MmiTestManager.setLightBrightness(INDICATOR_LIGHT_ID,
                Color.RED);
        } else if (ledNode.contains(BLUE)) {
            ret = MmiTestManager.setLightBrightness(INDICATOR_LIGHT_ID,
                Color.BLUE);
        } else {
            ret = MmiTestManager.setLightBrightness(INDICATOR_LIGHT_ID,
                Color.GREEN);
        }
        return ret;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_indicator;
    }

    @Override
    protected void saveDdtResultSaver() {
        Log.i(TAG, "current result tag is "
            + mState);

        // val defaults to -1 and is only changed by the cases below; case -1 with a supported
        // light keeps -1.
        int val = -1;
        String id = "";

        switch (mState) {
            // State -2 is set by doForceFailed.
            case -2:
                val = 1;
                id = "845006005";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultId(getModuleName(), id, 1);
                break;
            // State -1 comes from initExtra or from an unsupported light; only the supported case
            // records the fault, and the unsupported case sets val to 0 although the write below
            // is then skipped.
            case -1:
                id = "845006004";
                if (mIsLedSupportDetect) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId(getModuleName(), id, 3);
                } else {
                    val = 0;
                }
                break;
            case 2:
                val = 0;
                id = "845006001";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultId(getModuleName(), id, 0);
                break;
            // State 3 comes from the "no light" or "not full" buttons; mCurrentResult selects
            // which fault and advice pair is added.
            case 3:
                val = 1;
                if (mCurrentResult == RESULT_NO_LIGHT) {
                    id = "845006002";
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        getModuleName(), id, "545006002", 1);
                } else {
                    id = "845006003";
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        getModuleName(), id, "545006003", 1);
                }
                break;
            default:
                Log.i(TAG, "nothing be cased");
                val = 0;
                break;
        }
        // An unsupported light leaves the item result unwritten, whatever the state.
        if (mIsLedSupportDetect) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(getModuleName(), val);
        }
    }

    @Override
    String getModuleName() {
        return "led";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Buttons map to states: button1 gives 2, while button2 and button3 give 3; each also sets
        // mCurrentResult.
        if (id == R.id.fourbt_button1) {
            Log.i(TAG, "led show normal");
            mCurrentResult = RESULT_NORMAL;
            setState(2);
        } else if (id == R.id.fourbt_button2) {
            Log.i(TAG, "led no light");
            mCurrentResult = RESULT_NO_LIGHT;
            setState(3);
        } else if (id == R.id.fourbt_button3) {
            Log.i(TAG, "led no show full");
            mCurrentResult = RESULT_NOT_FULL;
            setState(3);
        } else {
            Log.i(TAG, "ignore view");
        }
    }

    @Override
    protected void stopDetect() {
        boolean isUsbDevice = isDetectUsbDeviceWithInputManager();
        // While charging or full, and a color was lit at the start, the light shows the battery
        // level instead of going dark: below 10 red, below 90 yellow, otherwise green, so 45 gives
        // yellow.
        if (isUsbDevice && mIsDefaultLight) {
            BatteryManager batteryManager = Utils.safeTypeConvert(getSystemService(BATTERY_SERVICE),
                    BatteryManager.class).orElse(null);
            if (batteryManager != null) {
                int energy = batteryManager.getIntProperty(
                    BatteryManager.BATTERY_PROPERTY_CAPACITY);
                Log.i(TAG, "  battery:" + energy);
                if (energy < 10) {
                    MmiTestManager.setLightBrightness(INDICATOR_LIGHT_ID, Color.RED);
                } else if (energy < 90) {
                    MmiTestManager.setLightBrightness(INDICATOR_LIGHT_ID, Color.YELLOW);
                } else {
                    MmiTestManager.setLightBrightness(INDICATOR_LIGHT_ID, Color.GREEN);
                }
            } else {
                Log.e(TAG, "batteryManager is null !");
            }
        } else {
            Log.i(TAG, "stopDetect");
            disableLeds();
        }
    }

    @Override
    protected void onDetectReady() {
        if (PlatformUtils.isTablet()) {
            setSensorContent(R.drawable.dt_mmi_ic_indicator_light_tablet,
                    R.string.dt_mmi_indicator_title,
                    R.string.dt_mmi_indicator_notice_new);
        } else {
            setSensorContent(R.drawable.dt_mmi_indicatorlight,
                    R.string.dt_mmi_indicator_title,
                    R.string.dt_mmi_indicator_notice_new);
        }
        // The delay is one full cycle: with three colors, 2 × 1000 × 3 = 6000 ms before the
        // buttons appear.
        long time = TIME_TOW * 1000L * ledList.size();
        mHandler.sendEmptyMessageDelayed(SHOW_DIALOG, time);
    }

    @Override
    protected void startDetect() {
        // The light is reset first; enableLed then sets the new color over it.
        stopDetect();
        // No testable color is left to light, so the run ends in state -1.
        if (ledList.size() == 0) {
            setState(-1);
            return;
        }
        if (index >= 0 && index < ledList.size()) {
            int ret = enableLed(ledList.get(index).mNode);

            // A -1 from MmiTestManager marks the light as unsupported and ends the run with state
            // -1; no further START_TEST is posted.
            if (ret == -1) {
                mIsLedSupportDetect = false;
                setState(-1);
            } else {
                // With three colors, index runs 0, 1, 2 and back to 0, so the loop keeps cycling
                // until finish removes the pending message.
                index++;
                if (index >= ledList.size()) {
                    index = 0;
                }
                mHandler.sendEmptyMessageDelayed(START_TEST,
                    TIME_TOW * 1000L);
            }
        } else {
            // An index outside the list ends the run in state 3.
            setState(3);
        }
    }

    @Override
    public void finish() {
        // Pending START_TEST and SHOW_DIALOG messages are removed first, so the loop cannot
        // relight the LED after stopDetect has set the final color.
        mHandler.removeCallbacksAndMessages(null);
        stopDetect();
        super.finish();
    }

    @Override
    protected void doForceFailed() {
        setState(-2);
    }

    private boolean isDetectUsbDeviceWithInputManager() {
        // A null receiver makes registerReceiver return the last sticky ACTION_BATTERY_CHANGED
        // intent without registering anything; the permission string limits which senders count.
        Intent batteryStatus = registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                "com.huawei.hwdetectrepair.BROADCAST_ACCESS", null);
        if (batteryStatus != null) {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BATTERY_STATUS_DEFAULT);
            // Charging and full both count as connected power; any other status, or the default
            // -1, gives false.
            boolean isUsbDevice = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            Log.i(TAG, "status :: " + status + " isCharging :: " + isUsbDevice);
            return isUsbDevice;
        } else {
            Log.e(TAG, "battery status intent is null !");
        }
        return false;
    }
}
