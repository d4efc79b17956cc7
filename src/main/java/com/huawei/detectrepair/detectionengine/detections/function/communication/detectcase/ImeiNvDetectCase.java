/*
 * Checks the IMEI NV data by sending an AT command through the RIL and combining its reply with
 * the device IMEI. detect posts SEND_AT_NVCHK_MSG to a handler on the worker looper and then
 * blocks on mAtReplyLocker for up to AT_REPLY_TIMEOUT. On that looper, sendCmd hands the command
 * to Phone.invokeOemRilRequestStrings with a READ_AT_DONE reply message. readAtDone collects the
 * reply and queues CHECK_AT_RESULT_MSG, and checkAtResult sets mIsSuccessfulDetection and releases
 * the latch. Every branch that ends the exchange counts the latch down, so detect resumes as soon
 * as there is an outcome instead of waiting for the full timeout.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.huawei.android.os.AsyncResultEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Sends AT^NVCHK=0 to slot 0 through reflection on PhoneFactory and Phone. The returned result is
 * decided in detect from the NV check reply and the device IMEI.
 */
public class ImeiNvDetectCase extends DetectCase {
    private static final String AT_NVCHK_STR = "AT^NVCHK=0";

    /**
     * Sent as the second request string, next to the command itself.
     */
    private static final String NVCHK_STR = "^NVCHK:";

    private static final int ARRAY_LENGTH = 2;

    private static final int SLOT_0 = 0;

    /**
     * The three message codes share one handler and must stay distinct.
     */
    private static final int SEND_AT_NVCHK_MSG = 0;

    private static final int CHECK_AT_RESULT_MSG = 6;

    private static final int READ_AT_DONE = 2001;

    private static final String OK_STR = "ok";

    private static final long AT_REPLY_TIMEOUT = 5000L;

    private static final String CLASS_NAME_PHONE_FACTORY = "com.android.internal.telephony.PhoneFactory";

    private static final String CLASS_NAME_PHONE = "com.android.internal.telephony.Phone";

    private static final String METHOD_NAME_GETPHONE = "getPhone";

    private static final String METHOD_NAME_INVOKE_OEMRIL = "invokeOemRilRequestStrings";

    /**
     * Handler created by initHandler on the looper passed to detect. The AT reply message targets
     * it, so the reply is also handled on that worker thread.
     */
    private Handler mAtHandler;

    /**
     * Stays null if the system service is not a TelephonyManager, and detect then reads the IMEI
     * through it.
     */
    private TelephonyManager mTelephonyManager;

    /**
     * Starts true. checkAtResult sets it from the NV check reply, then detect sets it false for a
     * missing or all-zero IMEI.
     */
    private boolean mIsSuccessfulDetection = true;

    /**
     * Counted down once the NV check reply is read, or when no reply will come.
     */
    private final CountDownLatch mAtReplyLocker = new CountDownLatch(1);

    private String mAtResult = "";

    /**
     * Request strings for the RIL call: index 0 is the command followed by the platform line
     * separator, and index 1 is the reply prefix.
     */
    private String[] mAtWithPres = new String[ARRAY_LENGTH];

    @Override
    public void setUp() {
        Log.i("DetectCase", "setUp");
        Object tempObj = mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tempObj instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) tempObj;
        }
        super.setUp();
    }

    @Override
    public void tearDown() {
        Log.i("DetectCase", "tearDown");
        super.tearDown();
    }

    @Override
    public boolean detect(Looper looper) {
        initHandler(looper);
        // The AT command is queued on the given looper and runs asynchronously; its reply is
        // awaited for at most AT_REPLY_TIMEOUT before the result is read.
        mAtHandler.sendEmptyMessage(SEND_AT_NVCHK_MSG);
        try {
            // The latch is created once per instance and never reset, so only the first detect
            // call on an instance actually waits. When the wait times out, the flag keeps its
            // current value, which starts as true.
            mAtReplyLocker.await(AT_REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e("DetectCase", "InterruptedException");
        }
        Log.i("DetectCase", "test over");
        String imei = mTelephonyManager.getDeviceId();
        if (imei == null) {
            mIsSuccessfulDetection = false;
        } else if (Pattern.matches("0*", imei)) {
            mIsSuccessfulDetection = false;
        }
        putDetectResult("imei_nv_check", mIsSuccessfulDetection);
        return mIsSuccessfulDetection;
    }

    private void initHandler(Looper looper) {
        mAtHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SEND_AT_NVCHK_MSG:
                        // If the request cannot be sent, no reply will arrive, so the latch is
                        // released here to stop detect waiting for the full timeout.
                        if (!sendCmd(SLOT_0)) {
                            mAtReplyLocker.countDown();
                        }
                        break;
                    case CHECK_AT_RESULT_MSG:
                        checkAtResult();
                        break;
                    case READ_AT_DONE:
                        readAtDone(msg);
                        break;
                }
            }
        };
    }

    private boolean sendCmd(int slotId) {
        boolean result = false;
        mAtWithPres[0] = AT_NVCHK_STR + System.lineSeparator();
        mAtWithPres[1] = NVCHK_STR;
        Log.d("DetectCase", mAtWithPres[0].trim() + " " + mAtWithPres[1]);
        // The reply message comes from mAtHandler, so the RIL's answer returns to this same
        // handler as READ_AT_DONE.
        Message atResponse = mAtHandler.obtainMessage(READ_AT_DONE);
        try {
            Class<?> cls = Class.forName(CLASS_NAME_PHONE_FACTORY);
            Method getPhoneMethod = cls.getMethod(METHOD_NAME_GETPHONE,
                    new Class[]{int.class});
            // getPhone is static, so the receiver passed to invoke is not used. slotId is
            // autoboxed for the int parameter.
            Object object = getPhoneMethod.invoke(cls, slotId);
            Class<?> phoneClass = Class.forName(CLASS_NAME_PHONE);
            Method sendOemRequest = phoneClass.getMethod(METHOD_NAME_INVOKE_OEMRIL,
                    String[].class, Message.class);
            sendOemRequest.invoke(object, mAtWithPres, atResponse);
            // Set only after the reflective call returns. Any of the caught exceptions leaves it
            // false.
            result = true;
        } catch (final ClassNotFoundException ex) {
            Log.e("DetectCase", "ClassNotFoundException");
        } catch (final NoSuchMethodException ex) {
            Log.e("DetectCase", "NoSuchMethodException");
        } catch (final SecurityException ex) {
            Log.e("DetectCase", "SecurityException");
        } catch (final IllegalArgumentException ex) {
            Log.e("DetectCase", "IllegalArgumentException");
        } catch (final IllegalAccessException ex) {
            Log.e("DetectCase", "IllegalAccessException");
        } catch (final InvocationTargetException ex) {
            Log.e("DetectCase", "InvocationTargetException");
        }

        return result;
    }

    /**
     * Concatenates the trimmed reply strings. On an exception, a non-String[] result or an empty
     * array, mAtResult stays empty, no check is queued and detect stops waiting.
     */
    private void readAtDone(Message response) {
        mAtResult = "";
        AsyncResultEx asyncResult = AsyncResultEx.from(response.obj);

        if (asyncResult != null && asyncResult.getException() == null
                && asyncResult.getResult() instanceof String[]) {
            String[] s = (String[]) asyncResult.getResult();
            if (s.length < 1) {
                Log.i("DetectCase", "No value return. Maybe ril not support "
                        + "this at cmd.");
                mAtReplyLocker.countDown();
            } else {
                for (String str : s) {
                    // Parts are trimmed and then joined with no separator. For example, a reply of
                    // {" ok "} gives "ok", while {"ok", "x"} gives "okx".
                    mAtResult += str.trim();
                }
                mAtHandler.sendEmptyMessage(CHECK_AT_RESULT_MSG);
            }
        } else {
            Log.i("DetectCase", "READ_AT_DONE exception");
            mAtReplyLocker.countDown();
        }
    }

    private void checkAtResult() {
        Log.d("DetectCase", "ATResult:" + mAtResult);
        // The comparison is exact and case-sensitive: only a combined reply of exactly "ok"
        // passes.
        mIsSuccessfulDetection = OK_STR.equals(mAtResult);
        mAtReplyLocker.countDown();
    }
}
