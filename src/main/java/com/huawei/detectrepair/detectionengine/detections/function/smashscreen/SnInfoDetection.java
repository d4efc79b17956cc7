/*
 * Reads the board, battery and touch-panel/LCD serial numbers and RSA-encrypts each one with a
 * public key taken from a server certificate. Results are stored in a map for the caller.
 * setServerCertification must run before startDetection. The certificate is checked for emptiness,
 * expiry and validity in that order, and any failure ends with a state code. Otherwise getSn reads
 * and encrypts the serials and records an error code for each in mErrorCodes. setResult then
 * writes the state, the three encrypted arrays and the error codes into mResultExtras, which
 * getResultExtras returns.
 */
package com.huawei.detectrepair.detectionengine.detections.function.smashscreen;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.utils.hidl.MmiTestManager;
import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SecurityUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.TpLcdSnParser;

import java.security.PublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sn detection, sn encrypted by public key, then put into result extras.
 *
 */

public class SnInfoDetection extends AbstractDetection {
    private static final String TAG = "SnInfoDetection";
    private static final String ERROR_CODE = "errorCode";

    private static final int SN_STATE_SUCCESS = 0;
    private static final int STATE_ALL_FAILED = 1;
    private static final int SN_STATE_READ_FAILED = 2;
    private static final int SN_STATE_READ_EMPTY = 3;
    private static final int SN_STATE_UNSUPPORT = 4;
    private static final int SN_STATE_PART_SUCCESS = 5;
    private static final int STATE_CERTIFICATION_VALIDATE_FAIL = 6;
    private static final int STATE_CERTIFICATION_EXPIRED = 7;
    private static final int SN_STATE_ENCRYPT_FAIL = 8;
    private static final int STATE_UNKNOWN_ERROR = 9;

    private static final String RSA_CIPHER_ALGORITHM_WITH_SHA1_MGF1 = "RSA/ECB/OAEPwithSHA-1andMGF1Padding";

    /**
     * The empty flags start true and are cleared as each serial is read. mState is reported only
     * when all three stay empty.
     */
    private boolean mIsBoardSnEmpty = true;
    private boolean mIsTpLcdSnEmpty = true;
    private boolean mIsBatterySnEmpty = true;
    /**
     * The state reported when the certificate checks pass but no serial is read.
     */
    private int mState = STATE_ALL_FAILED;

    private PublicKey mPublicKey;
    private String mServerCert;
    private JSONArray mBoardSnArray = new JSONArray();
    private JSONArray mBatterySnArray = new JSONArray();
    private JSONArray mTpLcdSnSnArray = new JSONArray();
    private JSONObject mErrorCodes;
    private boolean mIsSuccess;
    private HashMap<String, Object> mResultExtras;

    public SnInfoDetection(Context context, int itemId) {
        super(context, itemId);
    }

    @Override
    public void startDetection() {
        mResultExtras = new HashMap<>();
        // An empty certificate gives 6, an expired one gives 7, and one that fails validation also
        // gives 6. No serial is read in any of these cases.
        if (TextUtils.isEmpty(mServerCert)) {
            mState = STATE_CERTIFICATION_VALIDATE_FAIL;
            setResult();
            return;
        }

        if (SecurityUtils.isServerCertExpired(mServerCert)) {
            mState = STATE_CERTIFICATION_EXPIRED;
            setResult();
            return;
        }

        Optional<PublicKey> keyOptional = SecurityUtils.validateServerCert(mContext, mServerCert);
        if (!keyOptional.isPresent()) {
            mState = STATE_CERTIFICATION_VALIDATE_FAIL;
            setResult();
            return;
        }

        mPublicKey = keyOptional.get();
        getSn();
    }

    /**
     * The board serial is always read. Battery and touch-panel serials are read only with
     * device-info support, and otherwise get code 4. A JSONException stops the remaining reads,
     * but setResult still runs.
     */
    private void getSn() {
        try {
            mErrorCodes = new JSONObject();
            mBoardSnArray = getBoardSn();
            if (DevicesInfoUtils.isSoftwareSupportGetDeviceInfo()) {
                mBatterySnArray = getBatterySn();
                mTpLcdSnSnArray = getTpLcdSn();
            } else {
                Log.i(TAG, "unsupport get battery or tplcd sn");
                mErrorCodes.put(SnConsistencyDetection.EXTRA_KEY_TP_LCD_SN, SN_STATE_UNSUPPORT);
                mErrorCodes.put(SnConsistencyDetection.EXTRA_KEY_BATTERY_SN, SN_STATE_UNSUPPORT);
            }
        } catch (JSONException jsonException) {
            Log.i(TAG, "get sn json exception");
        }
        setResult();
    }

    private void setResult() {
        // Success means at least one serial was read, which reports state 0. For example, an empty
        // board serial with a present battery serial still succeeds, even if the touch-panel read
        // failed. Encryption failures show only in the error codes.
        mIsSuccess = !(mIsBoardSnEmpty && mIsBatterySnEmpty && mIsTpLcdSnEmpty);
        mResultExtras.put("state", mIsSuccess ? SN_STATE_SUCCESS : mState);
        mResultExtras.put("boardSn", mBoardSnArray);
        mResultExtras.put("batterySn", mBatterySnArray);
        mResultExtras.put("tpLcdSn", mTpLcdSnSnArray);
        mResultExtras.put(ERROR_CODE, mErrorCodes);
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public HashMap<String, Object> getResultExtras() {
        return mResultExtras;
    }

    private JSONArray getBoardSn() throws JSONException {
        // The emptiness flag is set from the raw value, before encryption is attempted.
        String isbnOrSn = DevicesInfoUtils.getIsbnOrSn(0);
        mIsBoardSnEmpty = TextUtils.isEmpty(isbnOrSn);
        return getEncryptedSnArray(SnConsistencyDetection.EXTRA_KEY_BOARD_SN, isbnOrSn);
    }

    private JSONArray getBatterySn() throws JSONException {
        // Battery info may hold several serials, one per line. Each line is formatted and blank
        // results are dropped, so "x\ny" gives two serials.
        String[] snsFromDevice = Arrays.stream(MmiTestManager.batteryGetInfo(0,
            "main").split(System.lineSeparator())).map(
            sn -> DevicesInfoUtils.formatBatterySn(sn)).filter(sn -> !TextUtils.isEmpty(sn))
            .toArray(String[]::new);
        // Passing null when nothing is left makes getEncryptedSnArray record code 3 for the
        // battery.
        mIsBatterySnEmpty = NullUtil.isNull(snsFromDevice) || snsFromDevice.length == 0;
        return getEncryptedSnArray(SnConsistencyDetection.EXTRA_KEY_BATTERY_SN,
            mIsBatterySnEmpty ? null : snsFromDevice);
    }

    /**
     * Empty display info or an empty extracted serial gives 3, and a serial that fails to parse
     * gives 2; each of these returns an empty array. Only a parsed serial clears the emptiness
     * flag, which happens before encryption.
     */
    private JSONArray getTpLcdSn() throws JSONException {
        JSONArray tpLcdSnArray = new JSONArray();
        String snFromLitePCL = MmiTestManager.displayGetInfo(0);
        if (TextUtils.isEmpty(snFromLitePCL)) {
            mErrorCodes.put(SnConsistencyDetection.EXTRA_KEY_TP_LCD_SN, SN_STATE_READ_EMPTY);
            return tpLcdSnArray;
        }
        TpLcdSnParser tpLcdSnParser = new TpLcdSnParser();
        String realTpLcdSn = tpLcdSnParser.getRealTpLcdSn((snFromLitePCL));
        String tpLcdSn = tpLcdSnParser.parseTpLcdSn(mContext, realTpLcdSn);
        if (TextUtils.isEmpty(realTpLcdSn)) {
            mErrorCodes.put(SnConsistencyDetection.EXTRA_KEY_TP_LCD_SN, SN_STATE_READ_EMPTY);
            return tpLcdSnArray;
        }
        if (!TextUtils.isEmpty(realTpLcdSn) && TextUtils.isEmpty(tpLcdSn)) {
            mErrorCodes.put(SnConsistencyDetection.EXTRA_KEY_TP_LCD_SN, SN_STATE_READ_FAILED);
            return tpLcdSnArray;
        }
        mIsTpLcdSnEmpty = false;
        return getEncryptedSnArray(SnConsistencyDetection.EXTRA_KEY_TP_LCD_SN, tpLcdSn);
    }

    private JSONArray getEncryptedSnArray(String key, String sn) throws JSONException {
        return getEncryptedSnArray(key, new String[] {sn});
    }

    /**
     * Encrypts each serial with RSA OAEP padding and drops any that fail. The recorded code is 3
     * for a null input, 8 when nothing was encrypted, and 0 when at least one serial was
     * encrypted. For example, two battery serials with one failure give an array of length 1 and
     * code 0. An empty key returns an empty array and records no code.
     */
    private JSONArray getEncryptedSnArray(String key, String[] snsFromDevice) throws JSONException {
        JSONArray snJsonArray = new JSONArray();
        if (TextUtils.isEmpty(key)) {
            return snJsonArray;
        }
        int errorCode = SN_STATE_READ_EMPTY;
        if (!NullUtil.isNull(snsFromDevice)) {
            Arrays.stream(snsFromDevice).forEach(sn -> {
                String encryptedSn = SecurityUtils.rsaEncrypt(sn, RSA_CIPHER_ALGORITHM_WITH_SHA1_MGF1, mPublicKey);
                if (TextUtils.isEmpty(encryptedSn)) {
                    return;
                }
                snJsonArray.put(encryptedSn);
            });
            errorCode = snJsonArray.length() == 0 ? SN_STATE_ENCRYPT_FAIL : SN_STATE_SUCCESS;
        }
        mErrorCodes.put(key, errorCode);
        return snJsonArray;
    }

    /**
     * set server certification
     *
     * @param serverCert certification
     */
    public void setServerCertification(String serverCert) {
        this.mServerCert = serverCert;
    }
}
