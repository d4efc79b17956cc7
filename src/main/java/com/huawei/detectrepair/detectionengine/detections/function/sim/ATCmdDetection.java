/*
 * Runs a SIM check over two slots as a chain of messages on one background handler thread.
 * checkAtCmd resets the shared state and posts the first step. Each step sends an AT command
 * through the phone's OEM RIL request, found by reflection. The answer comes back as READ_AT_DONE,
 * is flattened into sAtResult and judged by checkAtResult, which stores the next step in mAtMsg.
 * Slot 0 runs CQST, CARDATR, CARDTYPE and ICCID, then slot 1 runs the same steps, and a fault ends
 * a slot's commands at once. A failed send or read falls back to the IMSI check and then the SIM
 * state check, and the run ends with TEST_END, which hands both result codes and fault lists to
 * the listener.
 */
package com.huawei.detectrepair.detectionengine.detections.function.sim;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Checks the SIM cards by sending AT commands to the modem and reading the SIM state.
 */
public class ATCmdDetection {
    /**
     * A CARDATR answer this long or shorter, once flattened, counts as a short-circuited card.
     */
    private static final int RESULT_SIZE = 4;

    private static final String TAG = ATCmdDetection.class.getSimpleName();

    /**
     * The order of codes 0 to 4 matters: analysisDetectResult moves on by adding one, so CQST,
     * CARDATR, CARDTYPE and ICCID run in that order, and ICCID on slot 1 is followed by
     * CHECK_SIM_PROP_MSG.
     */
    private static final int SEND_AT_CQST_MSG = 0;

    private static final int SEND_AT_CARDATR_MSG = 1;

    private static final int SEND_AT_CARDTYPE_MSG = 2;

    private static final int SEND_AT_ICCID_MSG = 3;

    private static final int CHECK_SIM_PROP_MSG = 4;

    private static final int CHECK_IMSI_MSG = 5;

    private static final int CHECK_AT_RESULT_MSG = 6;

    private static final int TEST_END_MSG = 7;

    private static final String COMMA = ",";

    private static final int SLOT0 = 0;

    private static final int SLOT1 = 1;

    private static final String AT_PHONE_SIM_LOCK_INFO = "AT^PHONESIMLOCKINFO?";

    private static final String AT_CARDATR = "AT^CARDATR";

    private static final String AT_CPIN = "AT+CPIN?";

    private static final String AT_SIM_LOCK_DATA_READ = "AT^SIMLOCKDATAREAD?";

    private static final String AT_CARD_TYPE = "AT^CARDTYPE?";

    private static final String AT_CQST = "AT^CQST?";

    private static final String AT_ICC_ID = "AT^ICCID?";

    private static final String AT_SIM_SLOT = "AT^SIMSLOT?";

    private static final String CMD_SIM_LOCK_INFO = "^PHONESIMLOCKINFO:";

    private static final String CMD_CARDATR = "^CARDATR:";

    private static final String CPIN = "+CPIN:";

    private static final String SIM_LOCK_DATA_READ = "^SIMLOCKDATAREAD:";

    private static final String CARD_TYPE = "^CARDTYPE:";

    private static final String CQST = "^CQST:";

    private static final String ICC_ID = "^ICCID:";

    private static final String SIM_SLOT = "^SIMSLOT:";

    /**
     * The what of the Message handed to the RIL request; the reply comes back to LocalHandler with
     * an AsyncResult in obj.
     */
    private static final int READ_AT_DONE = 2001;

    private static final String TO_NEXT_LINE = "\r";

    private static final String INVOKE_METHOD_NAME = "invokeOemRilRequestStrings";

    private static final String METHOD_GET_PHONE = "getPhone";

    private static final String CLASS_NAME_PHONE_FACTORY = "com.android.internal.telephony.PhoneFactory";

    private static final String CLASS_NAME_PHONE = "com.android.internal.telephony.Phone";

    private static final String METHOD_GET_SUBSCRIBER_ID = "getSubscriberId";

    private static final String CLASSNAME_TELEPHONE_MANAGER = "android.telephony.TelephonyManager";

    /**
     * Matched with contains against each CARDTYPE field, not compared for equality.
     */
    private static final String RESULT_HARDWARE_FAIL = "0";

    /**
     * Compared for equality with the whole flattened CQST answer.
     */
    private static final String RESULT_INFO_FAIL = "1";

    /**
     * AT response that holds only an empty quoted string
     */
    private static final String EMPTY_JSON_STRING = "\"\"";

    private static final int ARRAY_VALID_LENGTH = 2;

    private static final int ARRAY_INITIAL_CAPACITY = 2;

    private static final int DEFAULT_CAPACITY = 10;

    private static final int INDEX_1 = 1;

    private static final int INDEX_2 = 2;

    private static final String EMPTY_STRING = "";

    /**
     * Flattened text of the latest AT answer. It is static, so every instance shares it;
     * onReadAtDone clears it for each reply and checkAtResult reads it.
     */
    private static String sAtResult = EMPTY_STRING;

    private Context mContext;

    private HandlerThread mHandlerThread;

    private Handler mAtHandler;

    /**
     * Request array handed to the RIL: [0] is the command with a trailing carriage return and [1]
     * is the prefix of the expected answer. sendCmd overwrites it in place for each command.
     */
    private String[] mAtWithpres = new String[ARRAY_INITIAL_CAPACITY];

    /**
     * Same array object as mAtWithpres; isSuccess passes this reference to the RIL.
     */
    private String[] mAtCommands = mAtWithpres;

    /**
     * Next message to send after an AT result has been checked
     */
    private int mAtMsg = SEND_AT_CQST_MSG;

    /**
     * Slot whose commands are running: 0 first, then 1.
     */
    private int mSlotId = SLOT0;

    /**
     * Result codes are -1 for not decided, 0 for passed and 1 for a fault found; mSubSimResult
     * uses the same scheme.
     */
    private int mMainSimResult = -1;

    private int mSubSimResult = -1;

    /**
     * TEST_END hands these list objects themselves to the listener, and checkAtCmd puts new ones
     * in place for the next run.
     */
    private List<AtFault> mMainSimExtras = new ArrayList<>(DEFAULT_CAPACITY);

    private List<AtFault> mSubSimExtras = new ArrayList<>(DEFAULT_CAPACITY);

    private AtCmdCallBack mListener = null;

    /**
     * Command whose answer is awaited; the handler sets it just before sending, so checkAtResult
     * knows how to judge sAtResult.
     */
    AtSet mCurrentAt;

    /**
     * Receives the results of the AT command check.
     */
    public interface AtCmdCallBack {
        /**
         * Called when the check of both slots is finished.
         *
         * @param list       faults found on the main SIM
         * @param mainResult result of the main SIM
         * @param subList    faults found on the sub SIM
         * @param subResult  result of the sub SIM
         */
        void onAtCmdCheckFinished(List<AtFault> list, int mainResult, List<AtFault> subList, int subResult);
    }

    /**
     * Faults that the check can report.
     */
    public enum AtFault {
        /**
         * Added by the SIM state check when a slot earlier marked 0 is not ready.
         */
        CARD_SOFTWARE_FAIL,

        /**
         * Added when the IMSI read returns a blank string.
         */
        CARD_NO_IMSI,

        /**
         * Set for an empty ICCID answer, a CARDATR answer of an empty quoted string, or a CARDTYPE
         * answer with "0" in fields 1 and 2.
         */
        CARD_HARDWARE_FAIL,

        /**
         * Set for a CARDATR answer of at most four characters.
         */
        SIM_HORT_CIRCUITED,

        /**
         * Set when the CQST answer is exactly "1".
         */
        CARD_NOCARD_MODE
    }

    /**
     * AT commands that can be sent.
     */
    public enum AtSet {
        PHONESIMLOCKINFO,

        CARDATR,

        CPIN,

        SIMLOCKDATAREAD,

        CARDTYPE,

        CQST,

        ICCID,

        SIMSLOT
    }

    /**
     * Starts the AT command check.
     *
     * @param listener receives the results
     */
    public void checkAtCmd(AtCmdCallBack listener) {
        // The thread is created once and reused, so a second check on the same instance posts to
        // the same looper.
        initThread();
        // A finished run leaves slot 1, a final step code and filled lists behind, so every field
        // the chain reads is reset before the first message is posted.
        mSlotId = SLOT0;
        mAtMsg = SEND_AT_CQST_MSG;
        mMainSimResult = -1;
        mSubSimResult = -1;
        mMainSimExtras = new ArrayList<>(DEFAULT_CAPACITY);
        mSubSimExtras = new ArrayList<>(DEFAULT_CAPACITY);
        mListener = listener;
        mContext = BaseApplication.getAppContext();
        mAtHandler.sendEmptyMessage(SEND_AT_CQST_MSG);
    }

    /**
     * Creates the worker thread and its handler only on first use; every step then runs one at a
     * time on that looper.
     */
    private void initThread() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            mAtHandler = new LocalHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * Reads the IMSI of the given subscription through reflection.
     */
    private String getImsi(int sub) {
        String result = null;
        Class<?> tmClass = CompatUtils.getClass(CLASSNAME_TELEPHONE_MANAGER).orElse(null);
        try {
            // Yields "" when any link of the chain gives nothing, including a null subscriber ID;
            // result stays null only when UnsupportedOperationException is thrown. checkImsiMsg
            // treats null as unknown and a blank value as no IMSI.
            result = CompatUtils.getConstructor(tmClass, Context.class)
                .flatMap(constructor -> CompatUtils.newInstance(constructor, mContext))
                .map(clsObj -> CompatUtils.invokeMethod(METHOD_GET_SUBSCRIBER_ID, clsObj, new Object[] {sub}))
                .flatMap(clsObj -> Utils.safeTypeConvert(clsObj, String.class))
                .orElse(EMPTY_STRING);
            Log.i(TAG, "invoke succ getSubscriberId(i) " + sub);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "occur Unsupported Operation Exception.");
        }
        return result;
    }

    /**
     * Fills the shared request array for the chosen command and sends it for the slot.
     */
    private boolean sendCmd(int slot, AtSet atType) {
        boolean result = false;
        mAtCommands = mAtWithpres;
        switch (atType) {
            case PHONESIMLOCKINFO:
                mAtWithpres[0] = AT_PHONE_SIM_LOCK_INFO + TO_NEXT_LINE;
                mAtWithpres[1] = CMD_SIM_LOCK_INFO;
                break;
            case CARDATR:
                mAtWithpres[0] = AT_CARDATR + TO_NEXT_LINE;
                mAtWithpres[1] = CMD_CARDATR;
                break;
            case CPIN:
                mAtWithpres[0] = AT_CPIN + TO_NEXT_LINE;
                mAtWithpres[1] = CPIN;
                break;
            case SIMLOCKDATAREAD:
                mAtWithpres[0] = AT_SIM_LOCK_DATA_READ + TO_NEXT_LINE;
                mAtWithpres[1] = SIM_LOCK_DATA_READ;
                break;
            case CARDTYPE:
                mAtWithpres[0] = AT_CARD_TYPE + TO_NEXT_LINE;
                mAtWithpres[1] = CARD_TYPE;
                break;
            case CQST:
                mAtWithpres[0] = AT_CQST + TO_NEXT_LINE;
                mAtWithpres[1] = CQST;
                break;
            case ICCID:
                mAtWithpres[0] = AT_ICC_ID + TO_NEXT_LINE;
                mAtWithpres[1] = ICC_ID;
                break;
            case SIMSLOT:
                mAtWithpres[0] = AT_SIM_SLOT + TO_NEXT_LINE;
                mAtWithpres[1] = SIM_SLOT;
                break;
            default:
                break;
        }
        // true only means the request was dispatched; the answer arrives later as READ_AT_DONE.
        result = isSuccess(slot, result);
        return result;
    }

    /**
     * Calls invokeOemRilRequestStrings on PhoneFactory.getPhone(slot) with the request array and a
     * READ_AT_DONE message. If any reflective step throws, it returns the passed-in value
     * unchanged, which is false from sendCmd.
     */
    private boolean isSuccess(int slot, boolean result) {
        Message msg = mAtHandler.obtainMessage(READ_AT_DONE);
        try {
            Class<?> phoneFactoryClass = Class.forName(CLASS_NAME_PHONE_FACTORY);
            Method getPhone = phoneFactoryClass.getMethod(METHOD_GET_PHONE, int.class);
            // getPhone is static, so Method.invoke ignores the class object passed as receiver.
            Object obj = getPhone.invoke(phoneFactoryClass, slot);
            Class<?> phoneClass = Class.forName(CLASS_NAME_PHONE);
            Method invokeOemRil = phoneClass.getMethod(INVOKE_METHOD_NAME, String[].class, Message.class);
            invokeOemRil.invoke(obj, mAtCommands, msg);
            result = true;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "class not found.");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "occur no such field error.");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "occur illegal argument exception.");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "occur illegal access exception.");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "occur invocation target exception.");
        }
        return result;
    }

    /**
     * No branch sets a fault for PHONESIMLOCKINFO, CPIN, SIMLOCKDATAREAD or SIMSLOT, so those
     * commands pass.
     */
    private void checkAtResult() {
        // testResult is true when a fault was found on the current slot
        boolean testResult = false;
        AtFault extra = null;
        switch (mCurrentAt) {
            case PHONESIMLOCKINFO:
                break;
            case CARDATR:
                // The empty quoted string is two characters long, so it must be tested before the
                // length rule or it would be reported as short circuited.
                if (EMPTY_JSON_STRING.equals(sAtResult)) {
                    testResult = true;
                    extra = AtFault.CARD_HARDWARE_FAIL;
                } else if (sAtResult.length() <= RESULT_SIZE) {
                    testResult = true;
                    extra = AtFault.SIM_HORT_CIRCUITED;
                } else if (!TextUtils.isEmpty(sAtResult)) {
                    Log.i(TAG, "sAtResult length : " + sAtResult.length());
                }
                break;
            case CPIN:
                break;
            case SIMLOCKDATAREAD:
                break;
            case CARDTYPE:
                extra = getAtFaultCardType(extra);
                testResult = extra != null;
                break;
            case CQST:
                if (RESULT_INFO_FAIL.equals(sAtResult)) {
                    extra = AtFault.CARD_NOCARD_MODE;
                    testResult = true;
                }
                break;
            case ICCID:
                // True only when every line of the answer trimmed to nothing.
                if (sAtResult.isEmpty()) {
                    extra = AtFault.CARD_HARDWARE_FAIL;
                    testResult = true;
                }
                break;
            case SIMSLOT:
                break;
            default:
                break;
        }
        analysisDetectResult(testResult, extra);
    }

    /**
     * Chooses the next step code in mAtMsg. A fault records the slot result and jumps: slot 0 goes
     * to CQST on slot 1, and slot 1 goes straight to TEST_END, skipping the SIM state check.
     */
    private void analysisDetectResult(boolean testResult, AtFault extra) {
        if (testResult) {
            if (mSlotId == SLOT0) {
                mMainSimResult = 1;
                mMainSimExtras.add(extra);
                mSlotId = SLOT1;
                mAtMsg = SEND_AT_CQST_MSG;
            } else {
                mSubSimResult = 1;
                mSubSimExtras.add(extra);
                mAtMsg = TEST_END_MSG;
            }
        } else {
            // Trace with no faults: slot 0 runs codes 0, 1, 2 and 3, then slot 1 runs 0 to 3, and
            // the increment reaches 4, CHECK_SIM_PROP_MSG.
            if (mAtMsg == SEND_AT_ICCID_MSG && mSlotId == SLOT0) {
                mSlotId = SLOT1;
                mAtMsg = SEND_AT_CQST_MSG;
            } else {
                mAtMsg++;
            }
        }
    }

    private AtFault getAtFaultCardType(AtFault extra) {
        // A card type response with "0" in both the second and third field means a hardware fault
        String[] atResultArr = sAtResult.split(COMMA);
        // The length test keeps index 2 in bounds. Because contains is used, "x,0,10" gives
        // CARD_HARDWARE_FAIL, while "x,0" (two fields) returns the passed-in value unchanged.
        if (atResultArr.length > INDEX_2 && atResultArr[INDEX_1].contains(RESULT_HARDWARE_FAIL) && atResultArr[INDEX_2].contains(
            RESULT_HARDWARE_FAIL)) {
            extra = AtFault.CARD_HARDWARE_FAIL;
        }
        return extra;
    }

    /**
     * Final check through TelephonyManager. When no manager is returned, the phone count is 0 and
     * both results stay as they are.
     */
    private void checkSimPropMsg() {
        Optional<TelephonyManager> tm = Utils.safeTypeConvert(mContext.getSystemService(Context.TELEPHONY_SERVICE),
            TelephonyManager.class);
        int count = tm.map(TelephonyManager::getPhoneCount).orElse(0);
        Log.i(TAG, "phoneCount:" + count);
        if (count > 0) {
            int simState0 = tm.map(manager -> manager.getSimState(SLOT0)).orElse(0);
            if (simState0 == TelephonyManager.SIM_STATE_READY) {
                mMainSimResult = 0;
            } else {
                // A slot marked 0 earlier, for example by the IMSI check, that is not ready gets
                // CARD_SOFTWARE_FAIL. Any slot that is not ready ends as 1.
                if (mMainSimResult == 0) {
                    mMainSimExtras.add(AtFault.CARD_SOFTWARE_FAIL);
                }
                mMainSimResult = 1;
            }
            if (count > 1) {
                checkSimByPhoneCount(tm);
            } else {
                // With a phone count of 1, the sub result goes back to -1 even if the IMSI check
                // set it.
                mSubSimResult = -1;
            }
        }
        // TEST_END is posted whatever the phone count.
        mAtHandler.sendEmptyMessage(TEST_END_MSG);
    }

    /**
     * Same rule as slot 0: READY gives 0, and a slot that drops from 0 to not ready also records
     * CARD_SOFTWARE_FAIL.
     */
    private void checkSimByPhoneCount(Optional<TelephonyManager> tm) {
        int simState1 = tm.map(manager -> manager.getSimState(SLOT1)).orElse(0);
        if (simState1 == TelephonyManager.SIM_STATE_READY) {
            mSubSimResult = 0;
        } else {
            if (mSubSimResult == 0) {
                mSubSimExtras.add(AtFault.CARD_SOFTWARE_FAIL);
            }
            mSubSimResult = 1;
        }
    }

    private class LocalHandler extends Handler {
        /**
         * Fields read by reflection from the AsyncResult in a reply's obj.
         */
        private static final String CLASSNAME_ASYNC_RESULT = "android.os.AsyncResult";

        private static final String FIELD_EXCEPTION = "exception";

        private static final String FIELD_RESULT = "result";

        private static final String CHIP_TYPE_MTK = "MTK";

        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg " + msg.what + " received at " + System.currentTimeMillis());
            switch (msg.what) {
                case READ_AT_DONE:
                    onReadAtDone(msg);
                    break;
                // Each send case records mCurrentAt first. On a failed dispatch it falls back to
                // the IMSI check, because no reply will arrive.
                case SEND_AT_CQST_MSG:
                    mCurrentAt = AtSet.CQST;
                    boolean success = sendCmd(mSlotId, AtSet.CQST);
                    if (!success) {
                        mAtHandler.sendEmptyMessage(CHECK_IMSI_MSG);
                    }
                    break;
                case SEND_AT_CARDATR_MSG:
                    mCurrentAt = AtSet.CARDATR;
                    boolean success3 = sendCmd(mSlotId, AtSet.CARDATR);
                    if (!success3) {
                        mAtHandler.sendEmptyMessage(CHECK_IMSI_MSG);
                    }
                    break;
                case SEND_AT_CARDTYPE_MSG:
                    mCurrentAt = AtSet.CARDTYPE;
                    boolean success4 = sendCmd(mSlotId, AtSet.CARDTYPE);
                    if (!success4) {
                        mAtHandler.sendEmptyMessage(CHECK_IMSI_MSG);
                    }
                    break;
                case SEND_AT_ICCID_MSG:
                    mCurrentAt = AtSet.ICCID;
                    boolean success6 = sendCmd(mSlotId, AtSet.ICCID);
                    if (!success6) {
                        mAtHandler.sendEmptyMessage(CHECK_IMSI_MSG);
                    }
                    break;
                case CHECK_AT_RESULT_MSG:
                    // Must run before the send, so that mAtMsg already holds the next step.
                    checkAtResult();
                    mAtHandler.sendEmptyMessage(mAtMsg);
                    break;
                case CHECK_IMSI_MSG:
                    checkImsiMsg();
                    break;
                case CHECK_SIM_PROP_MSG:
                    checkSimPropMsg();
                    break;
                // Runs on the worker thread; with a null listener the run ends without a callback.
                case TEST_END_MSG:
                    Log.i(TAG, "main sim test result : " + mMainSimResult + ",sub sim test result : " + mSubSimResult);
                    if (mListener != null) {
                        mListener.onAtCmdCheckFinished(mMainSimExtras, mMainSimResult, mSubSimExtras, mSubSimResult);
                    }
                    break;
                default:
                    break;
            }
        }

        private void checkImsiMsg() {
            // the IMSI check is skipped on MTK platforms
            if (!CHIP_TYPE_MTK.equals(PlatformUtils.getChipType())) {
                // null means the read itself failed and leaves the result as it is; a blank IMSI
                // marks a fault, and any other value a pass. Slot 1 is read the same way.
                String imsi = ATCmdDetection.this.getImsi(SLOT0);
                if (imsi == null) {
                    Log.i(TAG, "getImsi 0 failed");
                } else {
                    if (imsi.trim().isEmpty()) {
                        mMainSimExtras.add(AtFault.CARD_NO_IMSI);
                        mMainSimResult = 1;
                    } else {
                        mMainSimResult = 0;
                    }
                }
                imsi = ATCmdDetection.this.getImsi(SLOT1);
                if (imsi == null) {
                    Log.i(TAG, "getImsi 1 failed");
                } else {
                    if (imsi.trim().isEmpty()) {
                        mSubSimResult = 1;
                        mSubSimExtras.add(AtFault.CARD_NO_IMSI);
                    } else {
                        mSubSimResult = 0;
                    }
                }
            }
            // The SIM state check follows on every platform.
            mAtHandler.sendEmptyMessage(CHECK_SIM_PROP_MSG);
        }

        /**
         * An exception or an empty answer ends the AT part and falls back to the IMSI check.
         * Otherwise each line is trimmed and joined with no separator, e.g. {" 1 ", ""} gives "1",
         * and the check step is posted.
         */
        private void onReadAtDone(Message msg) {
            Class<?> ayncResultClass = CompatUtils.getClass(CLASSNAME_ASYNC_RESULT).orElse(null);
            // Cleared first, so text from the previous command is never appended to.
            sAtResult = EMPTY_STRING;
            Field fieldExp = CompatUtils.getField(ayncResultClass, FIELD_EXCEPTION).orElse(null);
            Field fieldRst = CompatUtils.getField(ayncResultClass, FIELD_RESULT).orElse(null);

            Object parseExp = CompatUtils.getFieldValue(msg.obj, fieldExp).orElse(null);
            if (parseExp != null) {
                Log.e(TAG, "READ_AT_DONE exception");
                mAtHandler.sendEmptyMessage(CHECK_IMSI_MSG);
            } else {
                Object objRst = CompatUtils.getFieldValue(msg.obj, fieldRst).orElse(null);
                String[] atResponse = Utils.safeTypeConvert(objRst, String[].class).orElse(null);
                if (atResponse == null || atResponse.length < 1) {
                    mAtHandler.sendEmptyMessage(CHECK_IMSI_MSG);
                    Log.i(TAG, "No value return. Maybe ril not support this at cmd.");
                } else {
                    int length = atResponse.length;
                    for (int i = 0; i < length; i++) {
                        sAtResult += atResponse[i].trim();
                    }
                    mAtHandler.sendEmptyMessage(CHECK_AT_RESULT_MSG);
                }
            }
        }
    }
}
