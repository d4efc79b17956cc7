/*
 * Runs a list of communication detection items one at a time on a background thread and reports
 * each outcome by broadcast. A start intent carrying DetectItem parcelables is queued to
 * ServiceHandler, which turns it into a chain of EVENT_START_DETECT messages. Each message removes
 * the first item, runs the matching DetectCase, and broadcasts progress and then the result. The
 * same list object is re-posted after DETECT_INTERVAL until it is empty. mServiceLooper and
 * mServiceHandler are set in onCreate and must exist before any start command arrives.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.huawei.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.huawei.detectrepair.detectionengine.detections.function.communication.DetectResult;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

public class DetectService extends Service{
    /**
     * Broadcast receiver gets broadcast from this service when detection result is gotten.
     */
    public static final String ACTION_DETECT_RESULT = "teledetect.intent.action.DETECT_RESULT";

    /**
     * Broadcast receiver gets broadcast from this service when an item starts being detected.
     */
    public static final String ACTION_DETECT_PROGRESS = "teledetect.intent.action"
            + ".DETECT_PROGRESS";

    /**
     * Action for starting detection.
     */
    public static final String ACTION_START_DETECT = "teledetect.intent.action.START";

    /**
     * The result of detection.
     */
    public static final String EXTRA_DETECT_RESULT = "detect_result";

    /**
     * The remain size of DetectList.
     */
    public static final String EXTRA_REMAIN_DETECT_SUM = "remain_detect_sum";

    /**
     * The DetectItems to be detected.
     */
    public static final String EXTRA_DETECT_ITEM = "DetectItem";

    /**
     * Carries the category of the DetectResult built for the item about to run; it is sent with
     * ACTION_DETECT_PROGRESS before the item's case is even looked up.
     */
    public static final String EXTRA_PROGRESS = "progress";

    private static final String TAG = "DetectService";

    private static final int EVENT_START_INTENT = 0;

    private static final int EVENT_START_DETECT = 1;

    private static final String HANDLER_THREAD_NAME_DETECT_SERVICE = "IntentService[DetectService]";

    private static final String HANDLER_THREAD_NAME_TEST = "IntentService[test]";

    /**
     * Delay in milliseconds between one item's result broadcast and the start of the next item.
     */
    private static final int DETECT_INTERVAL = 1000;

    /**
     * Looper of the thread started in onCreate. Quitting it in onDestroy stops the handler, and
     * messages still queued there are dropped, including a delayed next item.
     */
    private volatile Looper mServiceLooper;

    private volatile ServiceHandler mServiceHandler;

    /**
     * Handle event sent from other component and detect.
     */
    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Dispatch has two steps. EVENT_START_INTENT only unpacks the intent and queues
            // EVENT_START_DETECT. Each EVENT_START_DETECT runs one item and queues the next.
            switch (msg.what) {
                case EVENT_START_INTENT:
                    if (msg.obj != null && msg.obj instanceof Intent) {
                        Intent intent = (Intent) msg.obj;
                        try {
                            ArrayList<DetectItem> detectList = intent
                                    .getParcelableArrayListExtra(EXTRA_DETECT_ITEM);
                            handleStartDetectEvent(detectList);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            // Malformed extras are ignored.
                        }
                    }
                    break;
                case EVENT_START_DETECT:
                    startDetect(msg);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        HandlerThread thread = new HandlerThread(HANDLER_THREAD_NAME_DETECT_SERVICE);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Detection work runs on the service's own handler thread, so this returns at once. Start
        // intents that arrive while a list is running are queued behind it.
        Message msg = mServiceHandler.obtainMessage(EVENT_START_INTENT);
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        super.onStartCommand(intent, flag, startId);
        onStart(intent, startId);
        // With START_NOT_STICKY, the system does not recreate the service to redeliver this work
        // if the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mServiceLooper.quit();
        super.onDestroy();
    }

    private void handleStartDetectEvent(List<DetectItem> detectList) {
        // A null list ends the request here: nothing is queued and nothing is broadcast.
        if (NullUtil.isNull(detectList)) {
            return;
        }
        Message msg = mServiceHandler.obtainMessage(EVENT_START_DETECT);
        msg.obj = detectList;
        mServiceHandler.sendMessage(msg);
    }

    private DetectResult handleDetectEvent(DetectItem item) {
        // The progress broadcast is sent before the lookup, so listeners see progress even for
        // items that have no case. Those items return at once with setRunResult(false, true).
        DetectCase detectCase = DetectCase.get(item);
        DetectResult detectResult = new DetectResult(item);
        Intent intent = new Intent(ACTION_DETECT_PROGRESS);
        intent.putExtra(EXTRA_PROGRESS, detectResult.getCategory());
        intent.setPackage(getPackageName());
        sendBroadcast(intent, "com.huawei.ddtTest.permission.MY_BROADCAST");
        if (detectCase == null) {
            detectResult.setRunResult(false, true);
            return detectResult;
        }

        // As long as the item is detectable, use corresponding detectCase process it
        HandlerThread thread = null;
        // Calls on the case run in this order: onCreate with the context and result, then setUp,
        // then detect on a fresh worker looper, then tearDown. detect blocks this service thread
        // until the case returns. The two caught errors mark the result the same way as an item
        // with no case, and the finally block quits the worker thread on every path.
        try {
            Log.i(TAG, "Run detect for:" + detectCase.getClass().getSimpleName());
            detectCase.onCreate(this, detectResult);
            thread = new HandlerThread(HANDLER_THREAD_NAME_TEST);
            thread.start();
            // Some detect steps, such as sending a message, need to process in an worker thread.
            // And this function will be blocked until finish
            detectCase.setUp();
            detectResult.setRunResult(detectCase.detect(thread.getLooper()), false);
            detectCase.tearDown();
        } catch (NoClassDefFoundError e) {
            Log.i(TAG, "NoClassDefFoundError");
            detectResult.setRunResult(false, true);
        } catch (IllegalThreadStateException e) {
            Log.i(TAG, "IllegalThreadStateException");
            detectResult.setRunResult(false, true);
        } finally {
            if (thread != null) {
                thread.quit();
            }
        }
        Log.i(TAG, detectResult.toString());
        return detectResult;
    }

    private void startDetect(Message msg) {
        // Below EMUI 9.0 the message is dropped, so no item in the list runs and no result is
        // broadcast.
        if (CommonUtils.getEmuiVersion() < 9.0) {
            Log.w(TAG, "EMUI version is earlier than 9.0");
            return;
        }
        if (msg == null || !(msg.obj instanceof List)) {
            return;
        }
        List<DetectItem> detectList = (List) msg.obj;
        // Example with three items: the first pass broadcasts the first result with remain 2. One
        // second later the next result goes out with remain 1, then remain 0. The message
        // re-posted after that finds an empty list and does nothing.
        if (detectList.size() > 0) {
            DetectResult detectResult = handleDetectEvent(detectList.remove(0));
            Intent intent = new Intent(ACTION_DETECT_RESULT);
            intent.putExtra(EXTRA_DETECT_RESULT, detectResult);
            intent.putExtra(EXTRA_REMAIN_DETECT_SUM, detectList.size());
            intent.setPackage(getPackageName());
            sendBroadcast(intent, "com.huawei.ddtTest.permission.MY_BROADCAST");
            // The shrunken list object itself is re-posted, so items are consumed in their
            // original order.
            sendDetectEvent(detectList);
        }
    }

    private void sendDetectEvent(List<DetectItem> detectList) {
        if (NullUtil.isNull(detectList)) {
            return;
        }
        Message msg = mServiceHandler.obtainMessage(EVENT_START_DETECT);
        msg.obj = detectList;
        // The delay gives each item DETECT_INTERVAL milliseconds after the previous result before
        // its own case is created.
        mServiceHandler.sendMessageDelayed(msg, DETECT_INTERVAL);
    }
}
