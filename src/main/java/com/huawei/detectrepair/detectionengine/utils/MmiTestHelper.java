package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.huawei.detectrepair.detectionengine.detections.interaction.speaker.FaultBean;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class of mmi test helper
 *
 */
public class MmiTestHelper {
    /**
     * Key event will be delivered to the activity
     */
    public static final int FLAG_KEYEVENT_PASS_TO_USER = 0x08000000;

    /**
     * Home key event will be delivered to the activity
     */
    public static final int FLAG_KEYEVENT_PASS_TO_USER_HOME = 0x80000000;

    /**
     * mmi bluetooth battery cover test
     */
    public static final String MMI_BT_BATTERY_COVER_TEST = "com.huawei.hwdetectrepair.mmi.BT_BATTERY_COVER_TEST";

    /**
     * mmi fingerprint test
     */
    public static final String MMI_FINGERPRINT_TEST = "com.huawei.hwdetectrepair.mmi.FINGERPRINT_TEST";

    /**
     * mmi finger touch test
     */
    public static final String MMI_FINGER_TOUCH_TEST = "com.huawei.hwdetectrepair.mmi.FINGER_TOUCH_TEST";

    /**
     * mmi flash light test
     */
    public static final String MMI_FLASH_LIGHT_TEST = "com.huawei.hwdetectrepair.mmi.FLASHLIGHT_TEST";

    /**
     * mmi lcd display test
     */
    public static final String MMI_LCDDISPLAY_TEST = "com.huawei.hwdetectrepair.mmi.LCDDISPLAY_TEST";

    /**
     * mmi lcd back light test
     */
    public static final String MMI_LCDBACKLIGHT_TEST = "com.huawei.hwdetectrepair.mmi.LCDBACKLIGHT_TEST";

    /**
     * mmi vibrator test
     */
    public static final String MMI_VIBRATOR_TEST = "com.huawei.hwdetectrepair.mmi.VIBRATOR_TEST";

    /**
     * mmi key test
     */
    public static final String MMI_KEY_TEST = "com.huawei.hwdetectrepair.mmi.KEY_TEST";

    /**
     * mmi receiver test
     */
    public static final String MMI_RECEIVER_TEST = "com.huawei.hwdetectrepair.mmi.RECEIVER_TEST";

    /**
     * mmi mic loop test
     */
    public static final String MMI_MICLOOP_TEST = "com.huawei.hwdetectrepair.mmi.MIC_LOOP_TEST";

    /**
     * mmi speaker test
     */
    public static final String MMI_SPEAKER_TEST = "com.huawei.hwdetectrepair.mmi.SPEAKER_TEST";

    /**
     * mmi audio , mmi on
     */
    public static final String PARAMETERS_MMI_OUTPUT_DEVICE = "mmi_test=on;output_device=";

    /**
     * mmi audio , mmi off
     */
    public static final String PARAMETERS_MMI_AUDIO_OFF = "mmi_test=off";

    /**
     * mmi audio , output device receiver
     */
    public static final String PARAMETERS_MMI_OUTPUT_RECEIVER = "mmi_test=on;output_device=receiver";

    /**
     * mmi audio , output device speaker
     */
    public static final String PARAMETERS_MMI_OUTPUT_SPEAKER = "mmi_test=on;output_device=speaker";

    /**
     * mmi audio , output device smartpa
     */
    public static final String PARAMETERS_MMI_NEO_SPEAKER = "mmi_test=on;output_device=smartpa";

    /**
     * default mic index
     */
    private static final int DEFAULT_MIC_INDEX = 0;

    /**
     * four mic number
     */
    private static final int MIC_NUM_FOUR = 4;

    /**
     * Expected to hold a JSON array in which element i carries one object keyed by the speaker
     * name for index i.
     */
    private static final String SPEAKER_CONFIG_JSON_NAME = "speaker_config.json";

    /**
     * Index 0 uses this key bare and later indexes append the index, so the keys run "speaker",
     * "speaker1", "speaker2".
     */
    private static final String TEST_CONTENT_SPEAKER = "speaker";

    /**
     * current activity status bar disable recent
     */
    public static final int STATUS_BAR_DISABLE_RECENT = 0x01000000;

    /**
     * product name WGR
     */
    public static final String PRODUCT_NAME_WGR = "WGR";

    /**
     * BACK_MODEL_LIST
     */
    private static final String[] BACK_MODEL_LIST = {"JAD", "NOH", "NOP", "ELS", "OCE", "RTE", "RNA", "BAL", "PAL",
        "GLA"};
    /**
     * no voice model list
     */
    private static final String[] NO_VOICE_MODEL_LIST = {"RTE", "RNA", "NAM", "ABR", "BAL", "JAD", "JLN", "GLA", "NCO",
        "BNE"};
    private static final String TAG = MmiTestHelper.class.getSimpleName();

    /**
     * getMmiTestProperties falls back to the caller's default for any key absent from this map.
     */
    private static HashMap<String, String> sAttrbuteMap = new HashMap<>();

    /**
     * Empty until assigned; getsProductName returns it unchanged.
     */
    private static String sProductName = "";

    private MmiTestHelper() {
    }

    /**
     * get mmi product name
     *
     * @return product name
     */
    public static String getsProductName() {
        return sProductName;
    }

    /**
     * handle key event
     *
     * @param window window
     */
    public static void handleKeyEvent(Window window) {
        // default hw flag added to the window layout params
        Log.d(TAG, "handleKeyEvent, flag = " + 16384);
        // A null window or null layout params is logged and the window is left as it was.
        if (window == null) {
            Log.e(TAG, "window is null, handle keyEvent failed");
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams == null) {
            Log.e(TAG, "layoutParams is null, handle key Event failed");
            return;
        }
        // LayoutParamsEx is reached by reflection, so a build without it fails here at run time
        // and is only logged, leaving the window unchanged.
        try {
            Class<?> cls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object layoutParamsEx = cls.getDeclaredConstructor(WindowManager.LayoutParams.class)
                .newInstance(window.getAttributes());
            Method addHwFlags = cls.getDeclaredMethod("addHwFlags", Integer.class);
            addHwFlags.invoke(layoutParamsEx, 16384);
            // setAttributes is what makes a window apply a changed params object.
            window.setAttributes(layoutParams);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException
            | IllegalAccessException | InvocationTargetException nmse) {
            Log.e(TAG, "LayoutParamsEx error");
        }
    }

    /**
     * handle key event
     *
     * @param window window
     * @param flag hw flag to add
     */
    public static void handleKeyEvent(Window window, int flag) {
        // Same steps as the one-argument form, with the caller's flag in place of the fixed value.
        Log.d(TAG, "handleKeyEvent, flag = " + flag);
        if (window == null) {
            Log.e(TAG, "window is null, handle keyEvent failed");
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams == null) {
            Log.e(TAG, "layoutParams is null, handle key Event failed");
            return;
        }
        try {
            Class<?> cls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object layoutParamsEx = cls.getDeclaredConstructor(WindowManager.LayoutParams.class)
                .newInstance(window.getAttributes());
            Method addHwFlags = cls.getDeclaredMethod("addHwFlags", Integer.class);
            addHwFlags.invoke(layoutParamsEx, flag);
            window.setAttributes(layoutParams);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException
            | IllegalAccessException | InvocationTargetException nmse) {
            Log.e(TAG, "LayoutParamsEx error");
        }
    }

    /**
     * get mmi test properties
     *
     * @param name property name
     * @param defaultvalue default value
     * @return property value
     */
    public static String getMmiTestProperties(String name, String defaultvalue) {
        String value;
        // containsKey is checked instead of testing get for null, so a key mapped to null returns
        // null, not the default.
        if (sAttrbuteMap.containsKey(name)) {
            value = sAttrbuteMap.get(name);
        } else {
            value = defaultvalue;
        }
        return value;
    }

    /**
     * get fault speaker list
     *
     * @param context context
     * @return fault list
     */
    public static List<FaultBean> getFaultList(Context context) {
        // A missing or empty config file gives an empty list, not null.
        Optional<String> speakerConfigJson = FileUtil.getConfigContent(context, SPEAKER_CONFIG_JSON_NAME);
        String fileContent = speakerConfigJson.orElse(null);
        List<FaultBean> list = new ArrayList<>(1);
        if (TextUtils.isEmpty(fileContent)) {
            Log.e(TAG, "fileContent is null");
            return list;
        }
        // A parse error part way through keeps the beans already added, so the list can hold a
        // leading part of the entries.
        try {
            JSONArray jsonArray = new JSONArray(fileContent);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                // getJSONObject throws when element i lacks the key for its index, which ends the
                // loop at that element.
                JSONObject contentObj = jsonObj.getJSONObject(getSpeakerNameByIndex(i));
                FaultBean fbBean = FaultBean.getFaultBeanByJsonObject(contentObj);
                list.add(fbBean);
            }
        } catch (JSONException aoe) {
            Log.e(TAG, "JSONException occurred");
        }
        return list;
    }

    /**
     * get the speaker key in the config for an index
     *
     * @param index speaker index
     * @return speaker key name
     */
    private static String getSpeakerNameByIndex(int index) {
        // Index 0 is the first speaker and gets the bare key.
        if (index == DEFAULT_MIC_INDEX) {
            return TEST_CONTENT_SPEAKER;
        } else {
            return TEST_CONTENT_SPEAKER + index;
        }
    }

    /**
     * whether call phone in use
     *
     * @param context context
     * @return is in use
     */
    public static boolean isPhoneInUse(Context context) {
        // A null service, or one that is not a TelephonyManager, gives false.
        Optional<TelephonyManager> telephonyManagerOpt = Utils.safeTypeConvert(
            context.getSystemService(Context.TELEPHONY_SERVICE), TelephonyManager.class);
        TelephonyManager telephonyManager = telephonyManagerOpt.orElse(null);
        if (telephonyManager != null) {
            int status = telephonyManager.getCallState();
            Log.i(TAG, "call stat:" + status);
            // Off-hook or ringing counts as in use; only idle returns false.
            return status == TelephonyManager.CALL_STATE_OFFHOOK
                || status == TelephonyManager.CALL_STATE_RINGING;
        } else {
            Log.i(TAG, "telephony manager is null");
            return false;
        }
    }

    /**
     * whether show small menu layout
     *
     * @param context context
     * @return show small menu layout or not
     */
    public static boolean isNeedShowSmallLayout(Context context) {
        int micNum = AudioUtils.getMicNumber(context);
        // Both conditions are required, and any mic count other than four gives false.
        return AudioUtils.isDeviceSupportAutoMicDetect() && micNum == MIC_NUM_FOUR;
    }

    /**
     * whether support capture back top submic.
     *
     * @param context context
     * @return whether exist back top submic
     */
    public static boolean isExistBackSubmic(Context context) {
        // A null context gives false before any device query.
        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        } else if (AudioUtils.isExistTwoSubMic(context)) {
            return true;
        } else {
            // The product name is upper-cased and matched by prefix, so any name beginning with
            // "ELS" matches the "ELS" entry.
            String roProductName = Utils.getRoProductName().toUpperCase(Locale.getDefault());
            for (String backModelList : BACK_MODEL_LIST) {
                if (roProductName.startsWith(backModelList)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * whether use different stream
     *
     * @return true/false
     */
    public static boolean isUseStreamMusic() {
        // True when the upper-cased product name starts with any entry of NO_VOICE_MODEL_LIST.
        String roProductName = Utils.getRoProductName().toUpperCase(Locale.getDefault());
        for (String module : NO_VOICE_MODEL_LIST) {
            if (roProductName.startsWith(module)) {
                return true;
            }
        }
        return false;
    }

}
