/*
 * Drives a timed chain of PaAgingTest.testPa steps on a Handler bound to the given looper, while
 * the calling thread waits on a latch for up to 60 seconds. Each handler event runs one step and
 * calls messageFlow, which either posts the next event after a delay or jumps to
 * EVENT_PA_TEST_OVER, and that event releases the latch. The chain is: open modem, then WCDMA B1
 * start, check and stop, then B5 start, check and stop. Flag 2 continues with CDMA BC0 init,
 * start, check and stop, while flags 1 and 3 end after B5. The context, handler, latch, last step
 * result and pdet result are all shared through static fields.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * <p>This class is used to determine whether to start PA aging. The process of
 * starting the PA aging is carried out through a series of things, such as
 * opening and closing, set frequency segment, to start parking the machine, and
 * finally stop aging
 */
public class PdetTest {
    private static final String TAG = "PdetTest";

    private static final int EVENT_OPEN_MODEM = 1;

    private static final int EVENT_START_WCDMA_B1 = 2;

    private static final int EVENT_START_WCDMA_B5 = 3;

    private static final int EVENT_CHECK_PDET_WCDMA_B1 = 4;

    private static final int EVENT_CHECK_PDET_WCDMA_B5 = 5;

    private static final int EVENT_STOP_PA_COMMAND_WCDMA_B1 = 6;

    private static final int EVENT_STOP_PA_COMMAND_WCDMA_B5 = 7;

    private static final int EVENT_CDMA_INIT = 8;

    private static final int EVENT_START_CDMA_BC0 = 9;

    private static final int EVENT_CHECK_PDET_CDMA_BC0 = 10;

    private static final int EVENT_STOP_PA_COMMAND_CDMA_BC0 = 11;

    private static final int EVENT_PA_TEST_OVER = 14;

    private static final int DELAY_TIMES = 3;

    private static final int PDET_TEST_TIMER_LEN = 60;

    private static Context sContext = null;
    // Result of the last AT command of the pdet flow
    private static int sIsAtCommandPass = 2;
    // Ending results of pa aging
    private static int sPdetResult = -1;

    private static Handler sHandler;
    private static CountDownLatch sLock;

    private PdetTest() {

    }

    /**
     * PdetTestHandler
     */
    private static class PdetTestHandler extends Handler {
        PdetTestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Events 1 to 6 are handled here; every message then also passes through
            // keepHandleMessage, which handles the remaining events.
            switch (msg.what) {
                case EVENT_OPEN_MODEM:
                    sIsAtCommandPass = PaAgingTest.testPa(sContext, 2);
                    Log.e("EVENT_OPEN_MODEM", "" + sIsAtCommandPass);
                    messageFlow(sIsAtCommandPass, EVENT_START_WCDMA_B1, 500);
                    break;
                case EVENT_START_WCDMA_B1:
                    sIsAtCommandPass = PaAgingTest.testPa(sContext, 11);
                    Log.e("EVENT_START_WCDMA_B1", "" + sIsAtCommandPass);
                    messageFlow(sIsAtCommandPass, EVENT_CHECK_PDET_WCDMA_B1, 3000);
                    break;
                case EVENT_START_WCDMA_B5:
                    sIsAtCommandPass = PaAgingTest.testPa(sContext, 12);
                    Log.e("EVENT_START_WCDMA_B5", "" + sIsAtCommandPass);
                    messageFlow(sIsAtCommandPass, EVENT_CHECK_PDET_WCDMA_B5, 3000);
                    break;
                case EVENT_CHECK_PDET_WCDMA_B1:
                    sIsAtCommandPass = PaAgingTest.testPa(sContext, 21);
                    Log.e("EVENT_CHECK_PDET_WCDMA_B1", "" + sIsAtCommandPass);
                    messageFlow(sIsAtCommandPass, EVENT_STOP_PA_COMMAND_WCDMA_B1, 1000);
                    break;
                case EVENT_CHECK_PDET_WCDMA_B5:
                    sIsAtCommandPass = PaAgingTest.testPa(sContext, 22);
                    Log.e("EVENT_CHECK_PDET_WCDMA_B5", "" + sIsAtCommandPass);
                    messageFlow(sIsAtCommandPass, EVENT_STOP_PA_COMMAND_WCDMA_B5, 1000);
                    break;
                case EVENT_STOP_PA_COMMAND_WCDMA_B1:
                    sIsAtCommandPass = PaAgingTest.testPa(sContext, 15);
                    Log.e("EVENT_STOP_PA_COMMAND_WCDMA_B1", "" + sIsAtCommandPass);
                    messageFlow(sIsAtCommandPass, EVENT_START_WCDMA_B5, 3000);
                    break;
                default:
                    break;
            }
            keepHandleMessage(msg);
        }

        public static void keepHandleMessage(Message msg) {

            switch (msg.what) {
                case EVENT_STOP_PA_COMMAND_WCDMA_B5:
                    sIsAtCommandPass = PaAgingTest.testPa(sContext, 15);
                    Log.e("EVENT_STOP_PA_COMMAND_WCDMA_B5", "" + sIsAtCommandPass);
                    determinePdetFlagSaveResults();
                    break;
                case EVENT_CDMA_INIT:
                    sIsAtCommandPass = PaAgingTest.testPa(sContext, 13);
                    Log.e("EVENT_CDMA_INIT", "" + sIsAtCommandPass);
                    // The modem is closed after CDMA init, before the BC0 start step runs.
                    PaAgingTest.closeModem(sContext);
                    messageFlow(sIsAtCommandPass, EVENT_START_CDMA_BC0, 1000);
                    break;
                case EVENT_START_CDMA_BC0:
                    sIsAtCommandPass = PaAgingTest.testPa(sContext, 14);
                    Log.e("EVENT_START_WCDMA_B1", "" + sIsAtCommandPass);
                    messageFlow(sIsAtCommandPass, EVENT_CHECK_PDET_CDMA_BC0, 3000);
                    break;
                case EVENT_CHECK_PDET_CDMA_BC0:
                    sIsAtCommandPass = PaAgingTest.testPa(sContext, 23);
                    Log.e("EVENT_CHECK_PDET_CDMA_BC0", "" + sIsAtCommandPass);
                    messageFlow(sIsAtCommandPass, EVENT_STOP_PA_COMMAND_CDMA_BC0, 1000);
                    break;
                case EVENT_STOP_PA_COMMAND_CDMA_BC0:
                    sIsAtCommandPass = PaAgingTest.testPa(sContext, 15);
                    Log.e("EVENT_STOP_PA_COMMAND_CDMA_BC0", "" + sIsAtCommandPass);
                    PaAgingTest.closeModem(sContext);
                    messageFlow(sIsAtCommandPass, EVENT_PA_TEST_OVER, 1000);
                    break;
                case EVENT_PA_TEST_OVER:
                    // Releases startPdetTest's wait; if the wait has already timed out, this
                    // count-down has no effect.
                    sLock.countDown();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * startPdetTest
     * @return the pdet test result.
     *
     */
    public static int startPdetTest(Context context, Looper looper) {
        Log.i(TAG, "enter startPdetTest");
        sContext = context;
        // The handler runs on the given looper while this thread blocks in await, so the looper
        // must belong to another thread; otherwise no step runs and the wait ends after 60
        // seconds.
        sHandler = new PdetTestHandler(looper);
        if (!PaAgingTest.initPa(context)) {
            // When PA initialization fails, the current sPdetResult is returned and no steps are
            // run.
            return sPdetResult;
        }

        // Only flags 1, 2 and 3 run the chain; any other flag returns sPdetResult at once.
        if (PaAgingTest.getTestPdetFlag() == 1
                || PaAgingTest.getTestPdetFlag() == 2
                || PaAgingTest.getTestPdetFlag() == 3) {

            sHandler.sendEmptyMessage(EVENT_OPEN_MODEM);
            sLock = new CountDownLatch(1);
            try {
                sLock.await(PDET_TEST_TIMER_LEN, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "startPdetTest InterruptedException");
            }
        }
        return sPdetResult;
    }

    private static void messageFlow(int which, int nextMsg, long delay) {
        int invalidNum = 2;
        // Only a call that leads into a stop step carries a pdet check result: a check returning 0
        // sets the result to 1, and any other value sets it to 0.
        if (nextMsg == EVENT_STOP_PA_COMMAND_WCDMA_B1
                || nextMsg == EVENT_STOP_PA_COMMAND_WCDMA_B5
                || nextMsg == EVENT_STOP_PA_COMMAND_CDMA_BC0) {
            // the result of the pdet check decides the test result
            sPdetResult = which == 0 ? 1 : 0;
        }

        // A result of 0 or 2 ends the chain after 1 second instead of going on. For example, a B1
        // check returning 0 sets sPdetResult to 1 and skips every later step.
        if (which != 0 && which != invalidNum) {
            sHandler.sendEmptyMessageDelayed(nextMsg, delay);
        } else {
            // end the flow and finish the test
            sHandler.sendEmptyMessageDelayed(EVENT_PA_TEST_OVER, 1000);
        }
    }

    /**
     * Runs after the B5 stop step. Flags 1 and 3 close the modem and finish, while flag 2 goes on
     * to the CDMA BC0 steps; in each case the stop step's result can still end the chain early.
     */
    private static void determinePdetFlagSaveResults() {
        if (PaAgingTest.getTestPdetFlag() == 1) {
            PaAgingTest.closeModem(sContext);
            messageFlow(sIsAtCommandPass, EVENT_PA_TEST_OVER, 3000);
        }
        if (PaAgingTest.getTestPdetFlag() == 2) {
            messageFlow(sIsAtCommandPass, EVENT_CDMA_INIT, 3000);
        }
        if (PaAgingTest.getTestPdetFlag() == 3) {
            PaAgingTest.closeModem(sContext);
            messageFlow(sIsAtCommandPass, EVENT_PA_TEST_OVER, 3000);
        }
    }
}
