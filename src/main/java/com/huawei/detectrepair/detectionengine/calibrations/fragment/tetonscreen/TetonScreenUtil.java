package com.huawei.detectrepair.detectionengine.calibrations.fragment.tetonscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.utils.FoldStateUtil;
import com.huawei.displayengine.DisplayEngineInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.Arrays;

/**
 * TetonScreenUtil
 *
 */
public class TetonScreenUtil {
    private static final String TAG = "TetonScreenUtil";

    private static final String FULL_SCREEN = "Full";
    private static final String MAIN_SCREEN = "Main";
    private static final String RGB_DIMENSION_OF_R = "R";
    private static final String RGB_DIMENSION_OF_G = "G";
    private static final String RGB_DIMENSION_OF_B = "B";
    private static final int RGB_ARRAY_SIZE = 3;
    private static final String TET_MODEL = "TET";

    private static final int SUPPORT_TETON_SCREEN = 1;

    // DE FEATURE
    private static final String FEATURE_PANELCOLORCONSISTENCY = "FEATURE_PANELCOLORCONSISTENCY";
    private static final String SCENE_COLORCONSISTENCY_CALIB = "SCENE_COLORCONSISTENCY_CALIB";

    // DE EFFECT_TYPE
    private static final String EFFECT_TYPE_CALIB_RANGE = "EFFECT_TYPE_CALIB_RANGE";
    private static final String EFFECT_TYPE_CALIB_LVLS = "EFFECT_TYPE_CALIB_LVLS";
    private static final String EFFECT_TYPE_CALIB_INFO = "EFFECT_TYPE_CALIB_INFO";
    private static final String EFFECT_TYPE_DISPLAY_SWITCH = "EFFECT_TYPE_DISPLAY_SWITCH";

    // DE KEY
    private static final String DISPLAY_MODE = "DisplayMode";
    private static final String DEFAULT_LEVELS = "DefaultLevels";
    private static final String RGB_DIMENSION = "RGBDimension";
    private static final String RGB_DIMENSION_LEVEL = "level";
    private static final String ACTION_START = "ACTION_START";
    private static final String ACTION_FINISH = "ACTION_FINISH";
    private static final String ACTION_ABORT = "ACTION_ABORT";
    private static final String DEFAULT_RANGES = "DefaultRanges";

    // CALIB_RANGE key
    private static final String MAIN_DEFAULT_LEVELS = "MainDefaultLevels";
    private static final String FULL_DEFAULT_LEVELS = "FullDefaultLevels";

    /**
     * Holds only the most recently created dialog. Each showFoldTipDialog call dismisses the
     * previous one before replacing the reference, so dismissFoldDialog reaches the one shown.
     */
    private static AlertDialog sFoldDialog;

    private TetonScreenUtil() {
    }

    /**
     * Check whether the current product support color calibration of the teton screen
     *
     * @return true if support
     */
    public static boolean isSupportTetonScreen() {
        // Only a return of exactly 1 means supported; every other value, including error codes,
        // means unsupported.
        return getSupported(FEATURE_PANELCOLORCONSISTENCY) == SUPPORT_TETON_SCREEN;
    }

    /**
     * Check whether the current product is Teton in expanded display mode
     *
     * @return true if expanded
     */
    public static boolean isTetonExpand() {
        // Only display mode 1 counts as expanded. Any other mode, on a Teton product, counts as
        // folded in isTetonFold.
        if (isTetonProduct() && HwFoldScreenManagerEx.getDisplayMode() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Check whether the current product is Teton and not in expanded display mode
     *
     * @return true if folded
     */
    public static boolean isTetonFold() {
        if (isTetonProduct() && HwFoldScreenManagerEx.getDisplayMode() != 1) {
            return true;
        }
        return false;
    }

    /**
     * Check whether the current product is Teton
     *
     * @return true if the product is Teton
     */
    public static boolean isTetonProduct() {
        // The product info must equal "TET" exactly, so the match is case-sensitive.
        return TET_MODEL.equals(PlatformUtils.getSimpleProductInfo());
    }

    /**
     * Get the supported features
     *
     * @param regionKey regionKey
     * @return supported value
     */
    private static int getSupported(String regionKey) {
        // A new engine interface is created for each call; no instance is kept between calls.
        DisplayEngineInterface displayEngineInterface = new DisplayEngineInterface();
        return displayEngineInterface.getSupported(regionKey);
    }

    /**
     * Get the default brightness range array
     *
     * @return default brightness range array
     */
    public static int[] getDefaultRangeArray() {
        int[] defaultRangeArray = getRangeArray(DEFAULT_RANGES);
        Log.i(TAG, "defaultRangeArray:" + Arrays.toString(defaultRangeArray));
        return defaultRangeArray;
    }

    /**
     * Get the main screen range array
     *
     * @return main screen range array
     */
    public static int[] getMainRangeArray() {
        int[] mainRangeArray = getRangeArray(MAIN_DEFAULT_LEVELS);
        Log.i(TAG, "mainRangeArray:" + Arrays.toString(mainRangeArray));
        return mainRangeArray;
    }

    /**
     * Get the full screen range array
     *
     * @return full screen range array
     */
    public static int[] getFullRangeArray() {
        int[] fullRangeArray = getRangeArray(FULL_DEFAULT_LEVELS);
        Log.i(TAG, "fullRangeArray:" + Arrays.toString(fullRangeArray));
        return fullRangeArray;
    }

    /**
     * Get the range array stored under the given key
     *
     * @param rangeArrayKey rangeArrayKey
     * @return range array
     */
    private static int[] getRangeArray(String rangeArrayKey) {
        // Three zeros are returned when the engine call fails or the key is absent. Callers cannot
        // tell this from real zero levels.
        int[] rangeArray = new int[RGB_ARRAY_SIZE];
        Bundle outBundle = new Bundle();
        // All three range getters issue the same CALIB_RANGE query and read a different key from
        // the result, so each one queries the engine again.
        int ret = getEffect(FEATURE_PANELCOLORCONSISTENCY, EFFECT_TYPE_CALIB_RANGE, outBundle);
        if (ret != 0) {
            return rangeArray;
        }
        if (!outBundle.containsKey(rangeArrayKey)) {
            return rangeArray;
        }
        int[] levels = outBundle.getIntArray(rangeArrayKey);
        if (levels != null) {
            // The engine's array is returned as is, so its length is not forced to RGB_ARRAY_SIZE.
            rangeArray = levels;
        }
        return rangeArray;
    }

    /**
     * Get the main screen default level
     *
     * @return main screen default level array
     */
    public static int[] getMainLevelArray() {
        int[] mainLevelArray = getLevelArray(MAIN_SCREEN);
        Log.i(TAG, "mainLevelArray:" + Arrays.toString(mainLevelArray));
        return mainLevelArray;
    }

    /**
     * Get the full screen default level
     *
     * @return full screen default level array
     */
    public static int[] getFullLevelArray() {
        int[] fullLevelArray = getLevelArray(FULL_SCREEN);
        Log.i(TAG, "fullLevelArray:" + Arrays.toString(fullLevelArray));
        return fullLevelArray;
    }

    /**
     * Get the default level array of the given display mode
     *
     * @param displayMode displayMode
     * @return level list
     */
    private static int[] getLevelArray(String displayMode) {
        int[] levelArray = new int[RGB_ARRAY_SIZE];
        // the same bundle carries the display mode in and the levels out
        Bundle bundle = new Bundle();
        bundle.putString(DISPLAY_MODE, displayMode);
        // A nonzero result code means failure and yields the zero-filled fallback.
        int ret = getEffect(FEATURE_PANELCOLORCONSISTENCY, EFFECT_TYPE_CALIB_LVLS, bundle);
        if (ret != 0) {
            return levelArray;
        }
        if (!bundle.containsKey(DEFAULT_LEVELS)) {
            return levelArray;
        }
        int[] levels = bundle.getIntArray(DEFAULT_LEVELS);
        if (levels != null) {
            // The engine's array is returned as is, so its length may differ from RGB_ARRAY_SIZE.
            levelArray = levels;
        }
        return levelArray;
    }

    /**
     * Obtain effect data from the display engine
     *
     * @param regionKey regionKey
     * @param typeKey   typeKey
     * @param outBundle outBundle
     * @return result code, 0 on success
     */
    private static int getEffect(String regionKey, String typeKey, Bundle outBundle) {
        DisplayEngineInterface displayEngineInterface = new DisplayEngineInterface();
        return displayEngineInterface.getEffect(regionKey, typeKey, outBundle);
    }

    /**
     * Set R level of RGB coefficient
     *
     * @param level R level
     * @return value modification result
     */
    public static boolean setRgbLevelOfRed(int level) {
        return setRgbLevel(level, RGB_DIMENSION_OF_R);
    }

    /**
     * Set G level of RGB coefficient
     *
     * @param level G level
     * @return value modification result
     */
    public static boolean setRgbLevelOfGreen(int level) {
        return setRgbLevel(level, RGB_DIMENSION_OF_G);
    }

    /**
     * Set B level of RGB coefficient
     *
     * @param level B level
     * @return value modification result
     */
    public static boolean setRgbLevelOfBlue(int level) {
        return setRgbLevel(level, RGB_DIMENSION_OF_B);
    }

    /**
     * Set the level of one dimension of RGB coefficient
     *
     * @param level     level
     * @param dimension dimension
     * @return value modification result
     */
    private static boolean setRgbLevel(int level, String dimension) {
        // setEffect takes a PersistableBundle, while getEffect fills a plain Bundle.
        PersistableBundle inBundle = new PersistableBundle();
        inBundle.putString(RGB_DIMENSION, dimension);
        inBundle.putInt(RGB_DIMENSION_LEVEL, level);
        int ret = setEffect(FEATURE_PANELCOLORCONSISTENCY,
                EFFECT_TYPE_CALIB_INFO,
                inBundle);
        // True only when the engine returns 0; the method does not compare any screen values.
        boolean isSetSuccess = (ret == 0);
        return isSetSuccess;
    }

    /**
     * switch main screen activate
     *
     * @return result of set
     */
    public static boolean switchMainScreenActivate() {
        return switchScreenActivate(MAIN_SCREEN);
    }

    /**
     * switch full screen activate
     *
     * @return result of set
     */
    public static boolean switchFullScreenActivate() {
        return switchScreenActivate(FULL_SCREEN);
    }

    /**
     * switch screen activate
     *
     * @param displayMode displayMode
     * @return value modification result
     */
    private static boolean switchScreenActivate(String displayMode) {
        PersistableBundle inBundle = new PersistableBundle();
        inBundle.putString(DISPLAY_MODE, displayMode);
        int ret = setEffect(FEATURE_PANELCOLORCONSISTENCY,
                EFFECT_TYPE_DISPLAY_SWITCH,
                inBundle);
        // True only when the engine returns 0.
        boolean isSwitchSuccess = (ret == 0);
        return isSwitchSuccess;
    }

    /**
     * set effect data
     *
     * @param regionKey regionKey
     * @param typeKey   typeKey
     * @param inBundle  inBundle
     * @return result code, 0 on success
     */
    private static int setEffect(String regionKey, String typeKey, PersistableBundle inBundle) {
        DisplayEngineInterface displayEngineInterface = new DisplayEngineInterface();
        return displayEngineInterface.setEffect(regionKey, typeKey, inBundle);
    }

    /**
     * init screen state
     *
     * @return boolean value
     */
    public static boolean setScreenInitialization() {
        // The start, finish and abort calls send the same scene with different actions; each
        // reports success only on return code 0.
        return setScreenStatus(SCENE_COLORCONSISTENCY_CALIB, ACTION_START);
    }

    /**
     * close teton screen
     *
     * @return boolean value
     */
    public static boolean setScreenActionFinish() {
        return setScreenStatus(SCENE_COLORCONSISTENCY_CALIB, ACTION_FINISH);
    }

    /**
     * abort teton screen status action
     *
     * @return boolean value
     */
    public static boolean setScreenActionAbort() {
        return setScreenStatus(SCENE_COLORCONSISTENCY_CALIB, ACTION_ABORT);
    }

    /**
     * set screen status
     *
     * @param scene  scene
     * @param action action
     * @return value modification result
     */
    private static boolean setScreenStatus(String scene, String action) {
        DisplayEngineInterface displayEngineInterface = new DisplayEngineInterface();
        // No DisplayEngineInterface instance is reused here; a new one is created for this call.
        int ret = displayEngineInterface.setScene(scene, action);
        return ret == 0;
    }

    /**
     * Show prompt dialog
     *
     * @param context context
     * @param stringRid stringRid
     */
    public static void showFoldTipDialog(Context context, int stringRid) {
        Log.d(TAG, "showFoldTipDialog");
        initFoldDialog(context);
        // stringRid must name a string resource, or getString throws Resources.NotFoundException.
        String testSteps = context.getResources().getString(stringRid);
        sFoldDialog.setMessage(testSteps);
        if (FoldStateUtil.isMainScreenProduct()) {
            FoldStateUtil.setDialogKeyListener(sFoldDialog);
            FoldStateUtil.setDialogWindowParams(sFoldDialog);
        }
        sFoldDialog.show();
    }

    private static void initFoldDialog(Context context) {
        dismissFoldDialog();
        // A new dialog is built on every show. Back and outside touches cannot close it, so only
        // dismissFoldDialog does.
        sFoldDialog = new AlertDialog.Builder(context).create();
        sFoldDialog.setCanceledOnTouchOutside(false);
        sFoldDialog.setCancelable(false);
    }

    /**
     * Dismiss dialog
     *
     */
    public static void dismissFoldDialog() {
        Log.d(TAG, "dismissFoldDialog");
        if (sFoldDialog == null) {
            return;
        }
        if (sFoldDialog.isShowing()) {
            sFoldDialog.dismiss();
        }
        // Clearing the reference makes a second dismiss call do nothing.
        sFoldDialog = null;
    }
}
