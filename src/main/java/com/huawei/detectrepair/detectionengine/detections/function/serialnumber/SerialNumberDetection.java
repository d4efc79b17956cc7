/*
 * Checks whether serial numbers can be read for the screen, battery and main board. Each start
 * method calls its private getter and records an advice pair with last argument 0 when a number is
 * found. When none is found, it records a different pair with 1, marks the test item with result
 * 1, and clears the matching success flag. The flags start true, are never reset to true, and are
 * read back through the isXxxSucc methods after the checks run.
 */
package com.huawei.detectrepair.detectionengine.detections.function.serialnumber;

import com.huawei.hwdetectrepair.utils.hidl.MmiTestManager;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.TpLcdSnParser;

/**
 * 本机序列号检测项
 * 检测项 TP/LCD/电池/主板序列号检测
 *
 */
public class SerialNumberDetection {
    /**
     * Tp lcd sn detection
     */
    private static final String SCREEN_SN_DETECTION = "ScreenSN_Detection";
    /**
     * Battery sn detection
     */
    private static final String BATTERY_SN_DETECTION = "BatterySN_Detection";
    /**
     * Board sn detection
     */
    private static final String BOARD_SN_DETECTION = "BoardSN_Detection";

    /**
     * Status the TP/LCD parser returns when the screen serial number check fails.
     */
    private static final String RESULT_FALSE = "false";
    /**
     * Default result kept when the reading branch is skipped; each getter compares against it or
     * against RESULT_FALSE.
     */
    private static final String UNKNOWN_STR = "";

    /**
     * Each flag is cleared by its own start method on failure and is read later by the matching
     * getter.
     */
    private boolean mIsBoardInfoSucc = true;
    private boolean mIsBatteryInfoSucc = true;
    private boolean mIsScreenInfoSucc = true;


    /**
     * The screen check fails only when the parser returns RESULT_FALSE. If the branch is skipped
     * for the global region or an unsupported device, snResult stays UNKNOWN_STR and the check
     * passes.
     */
    private boolean getScreenSerialNumber() {
        String snResult = UNKNOWN_STR;
        if (!CountryUtils.isGlobal() && DevicesInfoUtils.isSoftwareSupportGetDeviceInfo()) {
            String displayInfo = MmiTestManager.displayGetInfo(0);
            TpLcdSnParser tpLcdSnParser = new TpLcdSnParser();
            String realTpLcdSn = tpLcdSnParser.getRealTpLcdSn(displayInfo);
            String tpLcdSn = tpLcdSnParser.parseTpLcdSn(BaseApplication.getAppContext(), realTpLcdSn);
            snResult = tpLcdSnParser.getTpLcdSnStatus(BaseApplication.getAppContext(), realTpLcdSn, tpLcdSn);
        }
        return !RESULT_FALSE.equals(snResult);
    }

    /**
     * If the branch is skipped, or the formatted value equals UNKNOWN_STR, the battery check
     * fails.
     */
    private boolean getBatterySerialNumber() {
        String batteryInfo = UNKNOWN_STR;
        if (!CountryUtils.isGlobal() && DevicesInfoUtils.isSoftwareSupportGetDeviceInfo()) {
            String batteryPropertyStr = MmiTestManager.batteryGetInfo(0, "main");
            batteryInfo = DevicesInfoUtils.formatBatterySn(batteryPropertyStr);
        }
        return !UNKNOWN_STR.equals(batteryInfo);
    }

    /**
     * This check depends only on region, not on device-info support. In the global region boardSn
     * stays UNKNOWN_STR and the check fails.
     */
    private boolean getBoardSerialNumber() {
        String boardSn = UNKNOWN_STR;
        if (!CountryUtils.isGlobal()) {
            boardSn = DevicesInfoUtils.getIsbnOrSn(0);
        }
        return !UNKNOWN_STR.equals(boardSn);
    }

    /**
     * Start screen sn detection
     *
     * @param detectionFlag detect flag
     */
    public void startScreenSnDetection(int detectionFlag) {
        // Pass and fail use separate fault/advice ID pairs. Only the fail path also updates the
        // test item result.
        if (getScreenSerialNumber()) {
            DetectResultSaverFactory.getDetectResultSaver(detectionFlag).
                    addFaultAdvice(SCREEN_SN_DETECTION, "850000006", "550000006",
                            0);
        } else {
            mIsScreenInfoSucc = false;
            DetectResultSaverFactory.getDetectResultSaver(detectionFlag).
                    addFaultAdvice(SCREEN_SN_DETECTION, "850000003", "550000003",
                            1);
            DetectResultSaverFactory.getDetectResultSaver(detectionFlag).
                    updateResultOfTestItem(SCREEN_SN_DETECTION, 1, true);
        }
    }

    /**
     * Start battery sn detection
     *
     * @param detectionFlag detect flag
     */
    public void startBatterySnDetection(int detectionFlag) {
        // Same pattern as the screen check, with the battery ID pairs.
        if (getBatterySerialNumber()) {
            DetectResultSaverFactory.getDetectResultSaver(detectionFlag).
                    addFaultAdvice(BATTERY_SN_DETECTION, "850000005", "550000005",
                            0);
        } else {
            mIsBatteryInfoSucc = false;
            DetectResultSaverFactory.getDetectResultSaver(detectionFlag).
                    addFaultAdvice(BATTERY_SN_DETECTION, "850000002", "550000002",
                            1);
            DetectResultSaverFactory.getDetectResultSaver(detectionFlag).
                    updateResultOfTestItem(BATTERY_SN_DETECTION, 1, true);
        }
    }

    /**
     * Start board sn detection
     *
     * @param detectionFlag detect flag
     */
    public void startBoardSnDetection(int detectionFlag) {
        // Same pattern as the screen check, with the board ID pairs.
        if (getBoardSerialNumber()) {
            DetectResultSaverFactory.getDetectResultSaver(detectionFlag).
                    addFaultAdvice(BOARD_SN_DETECTION, "850000004", "550000004",
                            0);
        } else {
            mIsBoardInfoSucc = false;
            DetectResultSaverFactory.getDetectResultSaver(detectionFlag).
                    addFaultAdvice(BOARD_SN_DETECTION, "850000001", "550000001",
                            1);
            DetectResultSaverFactory.getDetectResultSaver(detectionFlag).
                    updateResultOfTestItem(BOARD_SN_DETECTION, 1, true);
        }
    }

    /**
     * Is board info succ
     *
     * @return the result of boardinfo
     */
    public boolean isBoardInfoSucc() {
        // Stays true until startBoardSnDetection fails once. If no detection has run, it returns
        // true.
        return mIsBoardInfoSucc;
    }

    /**
     * Is battery info succ
     *
     * @return the result of batteryinfo
     */
    public boolean isBatteryInfoSucc() {
        return mIsBatteryInfoSucc;
    }

    /**
     * Is screen info succ
     *
     * @return the result of screenInfo
     */
    public boolean isScreenInfoSucc() {
        return mIsScreenInfoSucc;
    }
}
