/*
 * Decides, from the config file double_check_rule.json, which detection items must run on both
 * screens of a foldable product. It also keeps per-item screen state and display detection
 * counters in the SharedPreferences file current_screen_status. getDoubleScreenCheckItem and
 * isNeedCheckAgain parse the config on each call into DoubleCheckRule objects and match them
 * against the product name. The setFold methods and the isFold/isExpand methods record and test
 * whether an item has moved to the folded screen; restoreScreenStatus resets the items to Expand
 * and sets the counters to zero. The count setters and getters feed isNeedSwitchSmallScreen and
 * isCompleteSmallScreen, which decide when a display run moves to the small screen and when it has
 * finished.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DoubleCheckRule;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DoubleCheckUtil
 *
 */
public class DoubleCheckUtil {
    private static final String TAG = "DoubleCheckUtil";
    private static final String SUPPORT_DOUBLE_CHECK = "support_double_check";
    private static final String PRODUCT_NAME = "productName";
    private static final String TASK_INFO = "taskInfo";
    private static final String DETECT_TYPE = "detectType";
    private static final String DETECT_ITEMS = "detectItems";
    private static final String LIGHT_SENSOR = "lightSensor";
    private static final String APPROACH_SENSOR = "approachSensor";
    private static final String LCD_DISPLAY = "lcdDisplay";
    private static final String FINGER_TOUCH = "fingerTouch";
    private static final String SCREEN_STATUS_EXPAND = "Expand";
    private static final String SCREEN_STATUS_FOLD = "Fold";
    private static final String DOUBLE_CHECK_RULE_JSON_FILE_NAME = "double_check_rule.json";
    private static final String SYSTEM_PROPERTIES_PRODUCT_NAME = "ro.product.name";
    /**
     * Used as the preferences file name and also as the default status of an unset item; it equals
     * neither Expand nor Fold, so every isExpand and isFold method returns false for an item never
     * written.
     */
    private static final String CURRENT_SCREEN_STATUS = "current_screen_status";
    /**
     * Float counter of display detections done so far; saveSingleDisplayCount adds 1 each time.
     */
    private static final String SINGLE_DISPLAY_DETECT_COUNT = "single_display_detect_count";
    /**
     * Float total of display detections planned, set by saveDisplayTotalCount.
     */
    private static final String DISPLAY_DETECT_TOTAL_COUNT = "display_detect_total_count";
    /**
     * Separator for the product name; only the part before the first dash is matched against
     * rules.
     */
    private static final String DEVIDE_DASH = "-";

    private static final int INIT_LIST_SIZE = 10;
    /**
     * Stored as a float because both counters are written and read with putFloat and getFloat.
     */
    private static final float DEFAULT_COUNT = 0;
    private static final float ONE_RATIO = 1.0f;
    /**
     * Divisor that splits the total count into halves in isNeedSwitchSmallScreen.
     */
    private static final float HALF_VALUE = 2.0f;

    private DoubleCheckUtil() {
    }

    /**
     * get double check  info by detect type
     *
     * @param context    context
     * @param detectType detect Type
     * @return List<String> return type
     */
    public static List<String> getDoubleScreenCheckItem(Context context, int detectType) {
        // Every failure path returns this empty list rather than null, so callers can use size()
        // directly.
        List<String> detectItemList = new ArrayList<>(INIT_LIST_SIZE);
        if (context == null) {
            Log.e(TAG, "context is null");
            return detectItemList;
        }
        List<DoubleCheckRule> doubleCheckRules = getDoubleCheckRuleList(context);
        if (doubleCheckRules == null || doubleCheckRules.isEmpty()) {
            Log.e(TAG, "param is invalid");
            return detectItemList;
        }
        String productName = SystemPropertiesEx.get(SYSTEM_PROPERTIES_PRODUCT_NAME);
        if (TextUtils.isEmpty(productName)) {
            Log.e(TAG, "productName is null");
            return detectItemList;
        }
        // For example "abc-def" gives "abc"; a name without a dash is compared whole.
        String [] productNameArray = productName.split(DEVIDE_DASH);
        String productNameFirstPart = productNameArray[0];
        // The first rule whose product name matches (ignoring case) and whose detect type is equal
        // wins; later rules with the same product and type are not merged in.
        for (DoubleCheckRule rule : doubleCheckRules) {
            boolean isCurDoubleCheckProduct = productNameFirstPart.equalsIgnoreCase(rule.getProductName())
                    && detectType == rule.getDetectType();
            if (isCurDoubleCheckProduct) {
                detectItemList.addAll(rule.getDetectItemList());
                break;
            }
        }
        return detectItemList;
    }

    private static List<DoubleCheckRule> getDoubleCheckRuleList(Context context) {
        List<DoubleCheckRule> ruleList = new ArrayList<>(INIT_LIST_SIZE);
        // The file is read and parsed on every call. A missing file, a missing or empty
        // support_double_check array, or malformed JSON all give an empty list.
        Optional<String> fileContentOpt = FileUtil.getConfigContent(context, DOUBLE_CHECK_RULE_JSON_FILE_NAME);
        String fileContent = fileContentOpt.orElse(null);
        if (TextUtils.isEmpty(fileContent)) {
            Log.e(TAG, "fileContent is null");
            return ruleList;
        }
        try {
            JSONObject contentJson = new JSONObject(fileContent);
            if (isJsonArrarInvalid(contentJson, SUPPORT_DOUBLE_CHECK)) {
                return ruleList;
            }
            // If the parse below throws partway, ruleList keeps its empty initial value, so rules
            // parsed before the bad entry are discarded too.
            ruleList = getDoubleCheckRuleList(contentJson);
        } catch (JSONException jsonException) {
            Log.e(TAG, "JSONException occurred");
        }
        return ruleList;
    }

    /**
     * Expects {"support_double_check":[{"productName":..., "taskInfo":[{"detectType":int,
     * "detectItems":[...]}]}]}; the caller has already checked that the outer array exists and is
     * not empty.
     */
    private static List<DoubleCheckRule> getDoubleCheckRuleList(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray(SUPPORT_DOUBLE_CHECK);
        List<DoubleCheckRule> doubleCheckRuleList = new ArrayList<>(INIT_LIST_SIZE);
        for (int i = 0; i < jsonArray.length(); i++) {
            // getJSONObject throws when an element is not an object, and that aborts the whole
            // parse in the caller.
            JSONObject dataObject = jsonArray.getJSONObject(i);
            String productName = dataObject.optString(PRODUCT_NAME);
            // Entries without a product name, or with a missing or empty taskInfo array, are
            // skipped.
            if (TextUtils.isEmpty(productName)) {
                continue;
            }
            if (isJsonArrarInvalid(dataObject, TASK_INFO)) {
                continue;
            }
            JSONArray taskInfoJsonArray = dataObject.getJSONArray(TASK_INFO);
            // Each taskInfo entry becomes its own DoubleCheckRule, so a product with two entries
            // yields two rules with different detect types.
            for (int taskIndex = 0; taskIndex < taskInfoJsonArray.length(); taskIndex++) {
                JSONObject taskInfoJsonObject = taskInfoJsonArray.getJSONObject(taskIndex);
                // optInt gives 0 when detectType is missing or not numeric, so such a task matches
                // detect type 0.
                int detectType = taskInfoJsonObject.optInt(DETECT_TYPE);
                if (isJsonArrarInvalid(taskInfoJsonObject, DETECT_ITEMS)) {
                    continue;
                }
                List<String> doubleCheckList = getItemList(taskInfoJsonObject);
                doubleCheckRuleList.add(new DoubleCheckRule(productName, detectType, doubleCheckList));
            }
        }
        return doubleCheckRuleList;
    }

    private static List<String> getItemList(JSONObject jsonObejct) throws JSONException {
        List<String> doubleCheckList = new ArrayList<>(INIT_LIST_SIZE);
        // The caller has already checked that detectItems is a non-empty array.
        JSONArray detectItemJsonArray = jsonObejct.getJSONArray(DETECT_ITEMS);
        for (int index = 0; index < detectItemJsonArray.length(); index++) {
            doubleCheckList.add(detectItemJsonArray.getString(index));
        }
        return doubleCheckList;
    }

    /**
     * Returns true for a null object, an empty tag, a missing key, a value that is not an array,
     * or an empty array.
     */
    private static boolean isJsonArrarInvalid(JSONObject jsonObejct, String tag) {
        if (jsonObejct == null || TextUtils.isEmpty(tag)) {
            return true;
        }
        JSONArray jsonArray;
        try {
            jsonArray = jsonObejct.getJSONArray(tag);
        } catch (JSONException jsonException) {
            Log.e(TAG, "JSONException occurred");
            return true;
        }
        if (jsonArray == null || jsonArray.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * is need Double Screen check
     *
     * @param context    context
     * @param detectType detectType
     * @return true: need check. false: need not check
     */
    public static boolean isNeedDoubleScreenCheck(Context context, int detectType) {
        List<String> doubleCheckList = getDoubleScreenCheckItem(context, detectType);
        // True when the first matching rule for this product and type contributes at least one
        // item.
        return doubleCheckList.size() > 0;
    }

    /**
     * when the light sensor item is expand
     *
     * @param context context
     * @return  return
     */
    public static boolean isExpandToLightSensor(Context context) {
        String screenStatus = getCurrentScreenStatus(context, LIGHT_SENSOR);
        // An unset item, a null context or missing preferences all yield the default sentinel, so
        // this method and isFoldToLightSensor both return false.
        return TextUtils.equals(screenStatus, SCREEN_STATUS_EXPAND);
    }

    /**
     * when the light sensor item is fold
     *
     * @param context context
     * @return return
     */
    public static boolean isFoldToLightSensor(Context context) {
        String screenStatus = getCurrentScreenStatus(context, LIGHT_SENSOR);
        return TextUtils.equals(screenStatus, SCREEN_STATUS_FOLD);
    }

    /**
     * when the approach item is expand
     *
     * @param context context
     * @return return
     */
    public static boolean isExpandToApproachSensor(Context context) {
        String screenStatus = getCurrentScreenStatus(context, APPROACH_SENSOR);
        return TextUtils.equals(screenStatus, SCREEN_STATUS_EXPAND);
    }

    /**
     * when the approach sensor item is fold
     *
     * @param context context
     * @return return
     */
    public static boolean isFoldToApproachSensor(Context context) {
        String screenStatus = getCurrentScreenStatus(context, APPROACH_SENSOR);
        return TextUtils.equals(screenStatus, SCREEN_STATUS_FOLD);
    }

    /**
     * when the lcd display item is expand
     *
     * @param context context
     * @return return
     */
    public static boolean isExpandToLcdDisplay(Context context) {
        String screenStatus = getCurrentScreenStatus(context, LCD_DISPLAY);
        return TextUtils.equals(screenStatus, SCREEN_STATUS_EXPAND);
    }

    /**
     * when the lcd display item is fold
     *
     * @param context context
     * @return return
     */
    public static boolean isFoldToLcdDisplay(Context context) {
        String screenStatus = getCurrentScreenStatus(context, LCD_DISPLAY);
        return TextUtils.equals(screenStatus, SCREEN_STATUS_FOLD);
    }

    /**
     * when the finger touch item is expand
     *
     * @param context context
     * @return return
     */
    public static boolean isExpandToFingerTouch(Context context) {
        String screenStatus = getCurrentScreenStatus(context, FINGER_TOUCH);
        return TextUtils.equals(screenStatus, SCREEN_STATUS_EXPAND);
    }

    /**
     * when the finger touch item is fold
     *
     * @param context context
     * @return return
     */
    public static boolean isFoldToFingerTouch(Context context) {
        String screenStatus = getCurrentScreenStatus(context, FINGER_TOUCH);
        return TextUtils.equals(screenStatus, SCREEN_STATUS_FOLD);
    }

    /**
     * when the image sticking item is expand
     *
     * @param context context
     * @return return
     */
    public static boolean isExpandToImageSticking(Context context) {
        // The literal key "image_sticking" is the same one that setFoldForImageSticking and
        // restoreScreenStatus write.
        String screenStatus = getCurrentScreenStatus(context, "image_sticking");
        return TextUtils.equals(screenStatus, SCREEN_STATUS_EXPAND);
    }

    /**
     * when the image sticking  item is fold
     *
     * @param context context
     * @return return
     */
    public static boolean isFoldToImageSticking(Context context) {
        String screenStatus = getCurrentScreenStatus(context, "image_sticking");
        return TextUtils.equals(screenStatus, SCREEN_STATUS_FOLD);
    }

    /**
     * Returns the stored status for the key, or the CURRENT_SCREEN_STATUS sentinel when there is
     * no context, no preferences or no value.
     */
    private static String getCurrentScreenStatus(Context context, String key) {
        Log.i(TAG, "getCurrentScreenStatus key" + "：" + key);
        if (context == null) {
            Log.e(TAG, "getCurrentScreenStatus context null");
            return CURRENT_SCREEN_STATUS;
        }
        SharedPreferences preferences = context.getSharedPreferences(CURRENT_SCREEN_STATUS, Context.MODE_PRIVATE);
        if (preferences == null) {
            Log.e(TAG, "getCurrentScreenStatus preferences null");
            return CURRENT_SCREEN_STATUS;
        }
        return preferences.getString(key, CURRENT_SCREEN_STATUS);
    }

    /**
     * set light sensor item screen status Fold
     *
     * @param context context
     */
    public static void setFoldForLightSensor(Context context) {
        // The per-item setters write only Fold; Expand comes back only through
        // restoreScreenStatus.
        changeScreenStatus(context, LIGHT_SENSOR, SCREEN_STATUS_FOLD);
    }

    /**
     * set approach sensor item screen status Fold
     *
     * @param context context
     */
    public static void setFoldForApproachSensor(Context context) {
        changeScreenStatus(context, APPROACH_SENSOR, SCREEN_STATUS_FOLD);
    }

    /**
     * set lcd display item screen status Fold
     *
     * @param context context
     */
    public static void setFoldForLcdDisplay(Context context) {
        changeScreenStatus(context, LCD_DISPLAY, SCREEN_STATUS_FOLD);
    }

    /**
     * set double finger touch item screen status Fold
     *
     * @param context context
     */
    public static void setFoldForFingerTouch(Context context) {
        changeScreenStatus(context, FINGER_TOUCH, SCREEN_STATUS_FOLD);
    }

    /**
     * set double image sticking item screen status Fold
     *
     * @param context context
     */
    public static void setFoldForImageSticking(Context context) {
        changeScreenStatus(context, "image_sticking", SCREEN_STATUS_FOLD);
    }

    /**
     * Does nothing without a context or preferences; the write is asynchronous through apply.
     */
    private static void changeScreenStatus(Context context, String key, String status) {
        Log.i(TAG, "changeScreenStatus key" + "：" + key);
        if (context == null) {
            Log.e(TAG, "changeScreenStatus context null");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(CURRENT_SCREEN_STATUS, Context.MODE_PRIVATE);
        if (preferences == null) {
            Log.e(TAG, "changeScreenStatus preferences null");
            return;
        }
        Editor editor = preferences.edit();
        editor.putString(key, status);
        editor.apply();
    }

    /**
     * restore screen status to expand
     *
     * @param context context
     */
    public static void restoreScreenStatus(Context context) {
        Log.i(TAG, "restoreScreenStatus");
        if (context == null) {
            Log.e(TAG, "changeScreenStatus context null");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(CURRENT_SCREEN_STATUS, Context.MODE_PRIVATE);
        if (preferences == null) {
            Log.e(TAG, "changeScreenStatus preferences null");
            return;
        }
        Editor editor = preferences.edit();
        // On main-screen products the light sensor, approach sensor and image sticking statuses
        // keep their current values; only LCD display and finger touch are reset.
        if (!FoldStateUtil.isMainScreenProduct()) {
            editor.putString(LIGHT_SENSOR, SCREEN_STATUS_EXPAND);
            editor.putString(APPROACH_SENSOR, SCREEN_STATUS_EXPAND);
            editor.putString("image_sticking", SCREEN_STATUS_EXPAND);
        }
        editor.putString(LCD_DISPLAY, SCREEN_STATUS_EXPAND);
        editor.putString(FINGER_TOUCH, SCREEN_STATUS_EXPAND);
        // With both counters at 0, isNeedSwitchSmallScreen and isCompleteSmallScreen return false
        // until a new total is saved.
        editor.putFloat(SINGLE_DISPLAY_DETECT_COUNT, DEFAULT_COUNT);
        editor.putFloat(DISPLAY_DETECT_TOTAL_COUNT, DEFAULT_COUNT);
        editor.apply();
    }

    /**
     * need double ddscreen check Again
     *
     * @param context context
     * @param item item
     * @return true: has double check, false: no double check
     */
    public static boolean isNeedCheckAgain(Context context, String item) {
        // Matches differently from getDoubleScreenCheckItem: it uses a case-sensitive prefix of
        // Utils.getPhoneType, ignores the detect type, and accepts any rule whose items contain
        // item. For example, a phone type "abc-x" matches a rule named "abc".
        List<DoubleCheckRule> doubleCheckRules = getDoubleCheckRuleList(context);
        for (DoubleCheckRule rule : doubleCheckRules) {
            List<String> detectItemlist = rule.getDetectItemList();
            String productType = rule.getProductName();
            if (Utils.getPhoneType().startsWith(productType) && detectItemlist != null
                    && detectItemlist.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * is need small screen switch to main screen dialog
     *
     * @param isExpand      isExpand
     * @param isDoubleCheck isDoubleCheck
     * @return boolean
     */
    public static boolean isNeedShowDialog(boolean isExpand, boolean isDoubleCheck) {
        // Returns true in three cases: expanded, not full screen and double check; not expanded,
        // full screen and double check; foldable, not full screen and no double check (whatever
        // isExpand is). Every other combination returns false.
        if (!isExpand || FoldStateUtil.isFullScreenState() || !isDoubleCheck) {
            if (!isExpand && FoldStateUtil.isFullScreenState() && isDoubleCheck) {
                return true;
            }
            if (FoldStateUtil.isScreenFoldable() && !FoldStateUtil.isFullScreenState() && !isDoubleCheck) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * save single display detect count
     *
     * @param context context
     */
    public static void saveSingleDisplayCount(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(CURRENT_SCREEN_STATUS, Context.MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        Editor editor = preferences.edit();
        // The unset counter reads as 0, so the first call stores 1.0.
        float count = getDisplayCurrentCount(context) + ONE_RATIO;
        editor.putFloat(SINGLE_DISPLAY_DETECT_COUNT, count);
        Log.i(TAG, "saveSingleDisplayCount count:" + count);
        editor.apply();
    }

    /**
     * get display current count
     *
     * @param context context
     * @return count
     */
    public static float getDisplayCurrentCount(Context context) {
        if (context == null) {
            return DEFAULT_COUNT;
        }
        SharedPreferences preferences = context.getSharedPreferences(CURRENT_SCREEN_STATUS, Context.MODE_PRIVATE);
        if (preferences == null) {
            return DEFAULT_COUNT;
        }
        return preferences.getFloat(SINGLE_DISPLAY_DETECT_COUNT, DEFAULT_COUNT);
    }

    /**
     * save total display count
     *
     * @param context context
     * @param count   count
     */
    public static void saveDisplayTotalCount(Context context, float count) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(CURRENT_SCREEN_STATUS, Context.MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        Editor editor = preferences.edit();
        // The total is stored as given; calling this does not reset the single display count.
        editor.putFloat(DISPLAY_DETECT_TOTAL_COUNT, count);
        Log.i(TAG, "saveDisplayTotalCount count:" + count);
        editor.apply();
    }

    /**
     * get display total count
     *
     * @param context context
     * @return return
     */
    public static float getDisplayTotalCount(Context context) {
        if (context == null) {
            return DEFAULT_COUNT;
        }
        SharedPreferences preferences = context.getSharedPreferences(CURRENT_SCREEN_STATUS, Context.MODE_PRIVATE);
        if (preferences == null) {
            return DEFAULT_COUNT;
        }
        return preferences.getFloat(DISPLAY_DETECT_TOTAL_COUNT, DEFAULT_COUNT);
    }

    /**
     * when the double ddscreen detect,need small screen switch to main screen
     *
     * @param context context
     * @return return
     */
    public static boolean isNeedSwitchSmallScreen(Context context) {
        // A total of 0, whether unset or reset, halves to 0 and gives false.
        float totalCount = getDisplayTotalCount(context) / HALF_VALUE;
        if (totalCount == DEFAULT_COUNT) {
            return false;
        }
        float currentCount = getDisplayCurrentCount(context);
        // True while the count lies between half the total and the total minus one. For example,
        // with a total of 4, counts 2 and 3 give true and counts 1 and 4 give false; the product
        // must also be a main-screen product.
        return (currentCount <= getDisplayTotalCount(context) - ONE_RATIO && currentCount >= totalCount)
                && FoldStateUtil.isMainScreenProduct();
    }

    /**
     * when the double ddscreen detect is finish
     *
     * @param context context
     * @return return
     */
    public static boolean isCompleteSmallScreen(Context context) {
        // Dividing by ONE_RATIO leaves the total unchanged; a total of 0 gives false.
        float totalCount = getDisplayTotalCount(context) / ONE_RATIO;
        if (totalCount == DEFAULT_COUNT) {
            return false;
        }
        float currentCount = getDisplayCurrentCount(context);
        // True only when the count equals the total exactly. For example, with a total of 4 it is
        // true after the fourth saveSingleDisplayCount and false again after a fifth.
        return totalCount == currentCount && FoldStateUtil.isMainScreenProduct();
    }
}
