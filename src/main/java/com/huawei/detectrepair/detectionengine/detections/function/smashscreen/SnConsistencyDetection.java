/*
 * Checks that serial numbers read from the device match expected values supplied as pipe-separated
 * lists. It reads the board serial, the battery serial and a touch-panel/LCD serial parsed from
 * display info. startDetection gets a state code for each of the three and packs them into a
 * ResultRecord. The status is 2 only when all three match and 3 otherwise. Each state code is also
 * stored as a string extra under the public keys below, which SnInfoDetection reuses.
 */
package com.huawei.detectrepair.detectionengine.detections.function.smashscreen;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.utils.hidl.MmiTestManager;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.TpLcdSnParser;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.Arrays;
import java.util.List;

/**
 * Sn consistent check, get sn from device service, compare it with sn from factory
 *
 */
public class SnConsistencyDetection {
    public static final String EXTRA_KEY_TP_LCD_SN = "tpLcdSn";
    public static final String EXTRA_KEY_BATTERY_SN = "batterySn";
    public static final String EXTRA_KEY_BOARD_SN = "boardSn";
    private static final String TAG = "SnConsistencyDetection";
    /**
     * Per-serial state codes written into the result extras as decimal strings.
     */
    private static final int SN_STATE_SUCCESS = 0;
    private static final int SN_STATE_NOT_CONSISTENT = 1;
    private static final int SN_STATE_READ_FAILED = 2;
    private static final int SN_STATE_READ_EMPTY = 3;
    private static final int SN_STATE_UNSUPPORT = 4;

    /**
     * startDetection
     *
     * @param context              context
     * @param snFromLitePCLRuleTag sn from litepcl
     * @param snFromFactoryRuleTag sn from factory
     * @param isbnFactoryRuleTag   isbn from factory
     * @return result
     */
    public ResultRecord startDetection(Context context, String snFromLitePCLRuleTag, String snFromFactoryRuleTag,
        String isbnFactoryRuleTag) {
        // The board serial is checked before the support test, so its state is real even when the
        // other two are reported as unsupported.
        int boardSnState = checkBoardSn(isbnFactoryRuleTag);

        // Without device-info support, the touch-panel and battery states are both 4 and the
        // status is 3.
        if (!DevicesInfoUtils.isSoftwareSupportGetDeviceInfo()) {
            Log.i(TAG, "un support get sn");
            return getResultRecord(SN_STATE_UNSUPPORT, SN_STATE_UNSUPPORT, boardSnState);
        }

        int tpLcdState = checkTpLcdSn(context, snFromLitePCLRuleTag);
        int batterySnState = checkBatterySn(snFromFactoryRuleTag);
        return getResultRecord(tpLcdState, batterySnState, boardSnState);
    }

    private int checkBoardSn(String isbnFactoryRuleTag) {
        String boardSn = DevicesInfoUtils.getIsbnOrSn(0);
        return checkSn(boardSn, isbnFactoryRuleTag);
    }

    private int checkBatterySn(String snFromFactoryRuleTag) {
        String batterySn = DevicesInfoUtils.formatBatterySn(MmiTestManager.batteryGetInfo(0, "main"));
        return checkSn(batterySn, snFromFactoryRuleTag);
    }

    /**
     * Empty display info gives 3. If a raw serial is extracted but parses to nothing, the state is
     * 2. Otherwise the parsed serial goes to checkSn, where an empty value also yields 3.
     */
    private int checkTpLcdSn(Context context, String snFromLitePCLRuleTag) {
        String snFromLitePCL = MmiTestManager.displayGetInfo(0);
        if (TextUtils.isEmpty(snFromLitePCL)) {
            return SN_STATE_READ_EMPTY;
        }
        TpLcdSnParser tpLcdSnParser = new TpLcdSnParser();
        String realTpLcdSn = tpLcdSnParser.getRealTpLcdSn((snFromLitePCL));
        String tpLcdSn = tpLcdSnParser.parseTpLcdSn(context, realTpLcdSn);
        if (!TextUtils.isEmpty(realTpLcdSn) && TextUtils.isEmpty(tpLcdSn)) {
            return SN_STATE_READ_FAILED;
        }
        return checkSn(tpLcdSn, snFromLitePCLRuleTag);
    }

    /**
     * Status 2 when all three states are 0, otherwise 3.
     */
    private ResultRecord getResultRecord(int tpLcdState, int batterySnState, int boardSnState) {
        boolean detectResult = (tpLcdState == SN_STATE_SUCCESS && batterySnState == SN_STATE_SUCCESS
            && boardSnState == SN_STATE_SUCCESS);

        ResultRecord result = new ResultRecord();
        result.setStatus(detectResult ? 2 : 3);
        result.addExtra(EXTRA_KEY_TP_LCD_SN, Integer.toString(tpLcdState));
        result.addExtra(EXTRA_KEY_BATTERY_SN, Integer.toString(batterySnState));
        result.addExtra(EXTRA_KEY_BOARD_SN, Integer.toString(boardSnState));
        return result;
    }

    /**
     * An empty device value gives 3 and an empty expected list gives 1. The list is split on a
     * literal "|", escaped because split takes a regex, and matched exactly and case-sensitively.
     * For example, "A1|B2" with device "B2" gives 0, while "b2" gives 1.
     */
    private int checkSn(String snFromDevice, String snFromFactoryRuleTag) {
        if (TextUtils.isEmpty(snFromDevice)) {
            return SN_STATE_READ_EMPTY;
        }

        if (TextUtils.isEmpty(snFromFactoryRuleTag)) {
            return SN_STATE_NOT_CONSISTENT;
        }

        String[] snsFromFactorys = snFromFactoryRuleTag.split("\\|");
        List<String> snList = Arrays.asList(snsFromFactorys);
        return snList.contains(snFromDevice) ? SN_STATE_SUCCESS : SN_STATE_NOT_CONSISTENT;
    }
}
