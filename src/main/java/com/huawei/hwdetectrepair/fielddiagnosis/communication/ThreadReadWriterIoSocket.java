/*
 * Serves one connected PC client over a socket. A loop in run reads text commands and answers them
 * with "..OK.." or "..FAIL.." replies, and it moves files, device details and settings in both
 * directions. Before mapped commands run, the client must pass a PIN-based SPAKE2 exchange. Its
 * session key then drives AES-GCM on every message sent through write or read through
 * readCmdFromSocket, gated by mIsVerified. Verified commands of the form "DDT^NAME" are looked up
 * in mCmdsMap and invoked by reflection, larger payloads use a length-then-bytes handshake, and a
 * timer started when the PIN is shown ends the app once it is in the background and the socket is
 * gone.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.communication;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.camera.CamOtpHandler;
import com.huawei.detectrepair.detectionengine.detections.function.sim.EsimDataClearListener;
import com.huawei.detectrepair.detectionengine.detections.function.sim.EsimDataClearProcess;
import com.huawei.detectrepair.detectionengine.utils.InkScreenUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.SuperPrivacyActivity;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.fieldlog.FieldLogFilePath;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.fieldlog.FieldLogUtils;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SuperPrivacyHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.huawei.hwdetectrepair.commonlibrary.utils.ZipUtils;
import com.huawei.hwdetectrepair.fielddiagnosis.PinDialogActivity;
import com.huawei.hwdetectrepair.fielddiagnosis.SplashActivity;
import com.huawei.hwdetectrepair.fielddiagnosis.proxy.connectmanagerservice.ConnectManagerServiceAppStoreProxy;
import com.huawei.hwdetectrepair.fielddiagnosis.util.ApkUtil;
import com.huawei.hwdetectrepair.fielddiagnosis.util.TestUtils;
import com.huawei.hwdiagnosis.spake2.Spake;
import com.huawei.secure.android.common.encrypt.aes.AesGcm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-connection state (streams, session key, verified flag) in plain fields; run blocks on
 * socket reads until the session ends.
 */
public class ThreadReadWriterIoSocket implements Runnable {
    public static final String TAG = "ThreadReadWriterIoSocket";

    private static final String DEFAULT_ENCODING_TYPE = "utf-8";
    /**
     * Seconds processGetHivewLog waits for the background log preparation started by preDetection.
     */
    private static final long COUNT_WAIT_TIME = 40;
    /**
     * Milliseconds processGetDeleteApk pauses between its two replies.
     */
    private static final int WAIT_TIME = 50;
    /**
     * Number of SPAKE2 rounds verifySpake allows; every round uses the same PIN.
     */
    private static final int VERIFY_COUNT = 3;
    private static final int CMD_MAP_SIZE = 15;
    /**
     * Largest announced length receiveBytesFromSocket accepts: 100 * 1024 * 1024 = 104857600
     * bytes.
     */
    private static final int MAX_STREAM_LEN = 100 * 1024 * 1024;
    /**
     * Upper bound for a single readFromSocket call, so a message longer than 2048 bytes arrives
     * split across calls.
     */
    private static final int MAX_BUFFER_BYTES = 2 * 1024;
    /**
     * Byte value sent as TCP urgent data before each command read to probe the connection.
     */
    private static final int UGT_DATA = 255;
    /**
     * Both the initial delay and the period of the background timer task, in milliseconds.
     */
    private static final int FIVE_SECONDS = 5 * 1000;
    private static final int VERSION = 1;
    private static final int SPAKE_GROUP_P256_SHA256 = 1;
    /**
     * Digits in the PIN; also sent to the client as codeLength so both sides agree on it.
     */
    private static final int VALID_CODE_LENGTH = 4;
    /**
     * Exclusive upper bound for each random PIN digit, giving 0 through 9.
     */
    private static final int LENGTH_TEN = 10;
    /**
     * Identity this side uses in the SPAKE2 exchange; also sent to the client in the info JSON.
     */
    private static final String SPAKE_ID = "server";
    private static final String ALGORITHM_KEY = "algorithm";
    private static final String VERSION_KEY = "version";
    private static final String VERSION_CODE = "version_code";
    private static final String VERSION_NAME = "version_name";
    private static final String MODEL = "model";
    private static final String BUILD = "build";
    private static final String SERIAL_NO = "serialno";
    private static final String REPAIR_MODE = "repairMode";
    private static final String ID_KEY = "id";
    private static final String CODE_LENGTH_KEY = "codeLength";
    private static final String IS_ONE_TIME_VERIFY = "isOneTimeVerify";
    private static final String IS_ENCRYPT = "isEncrypt";
    /**
     * Suffix of the archives cleanHistoryNffLog removes from the field detect directory.
     */
    private static final String NFF_LOG_FILE_SUFFIX = "_NFF_Log.zip";

    private Context mContext;
    private Socket mSocket;
    private BufferedInputStream mIn = null;
    private BufferedOutputStream mOut = null;
    /**
     * SPAKE2 session key; null until verifySpake succeeds, and zeroed then cleared when
     * readFromSocket sees the peer close the stream.
     */
    private byte[] mSession;
    /**
     * Switches write and readCmdFromSocket from plain text to AES-GCM; it is set only after the
     * success reply has gone out in plain text.
     */
    private boolean mIsVerified = false;
    /**
     * Maps the part of a command after "DDT^" to the handler processCmd invokes. Each value must
     * name a no-argument method declared on this class itself, because lookup uses
     * getDeclaredMethod with no parameter types.
     */
    private HashMap<String, String> mCmdsMap = new HashMap<String, String>(CMD_MAP_SIZE) {
        {
            put("REQ_DELETE_LOG", "processDelLog");
            put("REQ_SEND_CONFIG_FILE", "processSendConfigFile");
            put("REQ_SEND_FAULT_TREE_FILE", "processSendFaultTreeFile");
            put("REQ_START_TEST", "processStartTest");
            put("REQ_RESULT_FILE", "processReqResultFile");
            put("REQ_PRODUCT_NAME", "processGetProductName");
            put("REQ_PLATFORM_NAME", "processGetPlatformName");
            put("REQ_LOG_FILE", "processGetLogFile");
            put("REQ_MODULE_FILE", "processGetModuleFile");
            put("REQ_SEND_WIFI_AP_INFO", "processGetApInfoForSpeedTest");
            put("REQ_PHONE_INFO", "processGetPhoneInfo");
            put("REQ_PHONE_LOG", "processGetHivewLog");
            put("REQ_SEND_TESTMODE", "processGetTestMode");
            put("REQ_NEED_CLEAR_ESIM_DATA", "processEsimDataClear");
            put("REQ_SEND_CAMERA_OTP_IDS", "processGetCameraOtpIds");
            put("REQ_RESULT_CAMERA_OTP", "processSetCameraOtp");
            put("REQ_RESTART_DEVICE", "processGetDeleteApk");
            put("REQ_FINISH_TEST", "processFinishDetect");
        }
    };
    /**
     * Archive name chosen by createDetectLogFile on the worker thread and read by
     * processGetHivewLog after waiting on mLogCountLatch.
     */
    private String mLogFileName;
    /**
     * Released once preDetection's background work finishes; stays null when preDetection returns
     * early, in which case processGetHivewLog does not wait.
     */
    private CountDownLatch mLogCountLatch;
    private Timer mTimer = new Timer();
    /**
     * Runs every five seconds once scheduleTask starts it. It acts only when the app is not in the
     * foreground and the socket is disconnected, so an open connection or a visible screen keeps
     * the process alive.
     */
    private TimerTask mTask = new TimerTask() {
        @Override
        public void run() {
            ActivityManager am = (ActivityManager) mContext.getApplicationContext().getSystemService(
                    Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
            // Without a process list there is nothing to decide; the next tick tries again.
            if (processList == null) {
                return;
            }
            if (isAppOnForeground(processList) || !isSocketDisconnected()) {
                return;
            }

            // Either path ends the app: uninstalling when ApkUtil asks for it, otherwise restoring
            // system states and killing this process.
            if (ApkUtil.isNeedUninstallApk()) {
                Log.d(TAG, "time to uninstall apk");
                ApkUtil.uninstallApkFinishDetection(mContext);
            } else {
                Log.d(TAG, "time to kill process");
                restoreStatesAndKillProcess(mContext);
            }
        }
    };

    /**
     * Guards scheduleTask so the single TimerTask is scheduled once; scheduling the same TimerTask
     * twice makes Timer throw IllegalStateException.
     */
    private boolean mIsScheduled = false;

    /**
     * Acts only under the expected package name, restoring saved system states before killing the
     * current process; under any other package the process keeps running.
     */
    private static void restoreStatesAndKillProcess(Context context) {
        if ("com.huawei.hwdetectrepair".equals(context.getPackageName())) {
            CommonUtils.restoreSystemStates(context);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Wraps the socket streams in buffers. If getting them fails, mIn and mOut stay null, so run
     * leaves its loop at once and each handler's null check returns early.
     */
    public ThreadReadWriterIoSocket(Context context, Socket socket) {
        mContext = context;
        mSocket = socket;
        try {
            mIn = new BufferedInputStream(mSocket.getInputStream());
            mOut = new BufferedOutputStream(mSocket.getOutputStream());
        } catch (IOException e) {
            Log.e(TAG, "create Buffer Stream fail");
        }
    }

    /**
     * Answers REQ_CREATE_CONNECT with a plain "..OK.."; it is only reached before verification.
     */
    private void processCreateConnection() {
        Log.i(TAG, "processCreateConnection ");
        try {
            ok();
        } catch (IOException e) {
            Log.e(TAG, "create connection error fail");
        }
    }

    /**
     * Builds the parameters JSON sent during processVerify: protocol version, group 1, id
     * "server", a 4-digit code length, and the one-time-verify and encryption flags. It returns an
     * empty string if building the JSON fails.
     */
    private String createSpakeInfo() {
        try {
            JSONObject object = new JSONObject();
            object.put(VERSION_KEY, VERSION);
            object.put(ALGORITHM_KEY, SPAKE_GROUP_P256_SHA256);
            object.put(ID_KEY, SPAKE_ID);
            object.put(CODE_LENGTH_KEY, VALID_CODE_LENGTH);
            object.put(IS_ONE_TIME_VERIFY, true);
            object.put(IS_ENCRYPT, true);
            return object.toString();
        } catch (JSONException e) {
            Log.e(TAG, "createSpakeInfo error");
        }
        return "";
    }

    private void ok() throws IOException {
        write("..OK..");
    }

    private void fail() throws IOException {
        write("..FAIL..");
    }

    /**
     * Sends one message and flushes it so the client sees it at once. When encrypt is true, the
     * bytes are sealed with the session key first; a null array sends nothing.
     */
    private void write(byte[] data, boolean encrypt) throws IOException {
        if (data == null) {
            return;
        }
        if (encrypt) {
            data = AesGcm.encrypt(data, mSession);
            mOut.write(data);
        } else {
            mOut.write(data);
        }
        mOut.flush();
    }

    /**
     * Encrypts exactly when the connection is verified, so callers need not track the handshake
     * state.
     */
    public void write(byte[] data) throws IOException {
        write(data, mIsVerified);
    }

    /**
     * Encodes the text as UTF-8 and follows the same encryption rule as write(byte[]); null text
     * sends nothing.
     */
    void write(String data) throws IOException {
        if (data != null) {
            write(data.getBytes(StandardCharsets.UTF_8), mIsVerified);
        }
    }

    /**
     * Announces SPAKE2, waits for "..OK..", sends createSpakeInfo and reads the client's JSON to
     * learn its id, then shows a fresh PIN and runs verifySpake. Any other first reply, or client
     * JSON without an id, answers "..FAIL.." and leaves mIsVerified false, which makes run stop.
     */
    private void processVerify() {
        Log.i(TAG, "processVerify ");
        try {
            write("..OK_SPAKE2..");
            String response = readCmdFromSocket(mIn);
            if ("..OK..".equals(response)) {
                write(createSpakeInfo());
                String pcSpakeInfo = readCmdFromSocket(mIn);
                String pcId;
                try {
                    JSONObject object = new JSONObject(pcSpakeInfo);
                    pcId = object.getString(ID_KEY);
                } catch (JSONException e) {
                    Log.e(TAG, "get pc spake info error");
                    fail();
                    return;
                }
                // The PIN is only shown on the device screen and never sent, so the same code must
                // be entered on the PC side for the exchange to succeed.
                String code = getPinCode();
                startPinActivity(code);
                verifySpake(code, pcId);
            } else {
                fail();
            }
        } catch (IOException e) {
            Log.e(TAG, "process verify fail");
        }
        // Closes the PIN dialog on every exit path, including the IOException case.
        finishPinActivity();
    }

    /**
     * Each round builds a new Spake context, sends this side's challenge, reads the client's,
     * sends a confirmation and checks the client's. A result of 0 stores the session key, replies
     * "..OK.." and then sets mIsVerified. Any other result sends "..FAIL.. verify fail" and starts
     * another round, so after three failures the method returns with mIsVerified still false.
     */
    private void verifySpake(String code, String pcId) throws IOException {
        for (int i = 0; i < VERIFY_COUNT; i++) {
            Spake spakeTool = new Spake(false, SPAKE_GROUP_P256_SHA256);
            byte[] challenge = spakeTool.getChallenge(SPAKE_ID, code);
            write(challenge);
            byte[] pcChallenge = readFromSocket(mIn);
            byte[] confirm = spakeTool.getConfirm(pcId, pcChallenge);
            write(confirm);
            pcChallenge = readFromSocket(mIn);
            int result = spakeTool.verifyConfirm(pcChallenge);
            if (result == 0) {
                mSession = spakeTool.getSessionKey();
                spakeTool.destroyContext();
                Log.i(TAG, "verify success");
                // This reply goes out in plain text because mIsVerified only becomes true on the
                // next line; swapping the two lines would encrypt it.
                ok();
                mIsVerified = true;
                return;
            } else {
                Log.i(TAG, "verify fail: " + i);
                write("..FAIL.. verify fail");
                mIsVerified = false;
            }
        }
    }

    /**
     * Skipped entirely when the test flag from TestUtils is set, which also skips the timer.
     * Otherwise it shows the PIN in PinDialogActivity as a new, cleared task kept out of recents,
     * then starts the background timer.
     */
    private void startPinActivity(String pin) {
        if (TestUtils.getIsRunningTest()) {
            return;
        }
        Log.i(TAG, "startPinActivity");
        Intent intent = new Intent(mContext, PinDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("PIN", pin);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "ActivityNotFoundException");
        }
        // The timer is tied to showing the PIN, so it starts with the first verification attempt.
        scheduleTask();
    }

    /**
     * Draws VALID_CODE_LENGTH digits from SecureRandom and joins them as text, so leading zeros
     * survive: digits 0, 7, 3 and 9 give "0739".
     */
    private String getPinCode() {
        SecureRandom secureRandom = new SecureRandom();
        return IntStream.generate(() -> secureRandom.nextInt(LENGTH_TEN))
                .limit(VALID_CODE_LENGTH)
                .mapToObj(s -> String.valueOf(s))
                .collect(Collectors.joining());
    }

    /**
     * Sends the finish-PIN action through LocalBroadcastManager, which reaches only receivers
     * registered in this app process.
     */
    private void finishPinActivity() {
        Intent pinIntent = new Intent("com.huawei.hwdetectrepair.FINISH_PIN_ACTIVITY");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(pinIntent);
    }

    /**
     * The first call schedules mTask with a five-second delay and period; later calls return at
     * once.
     */
    private void scheduleTask() {
        if (mIsScheduled) {
            return;
        }
        Log.d(TAG, "scheduleTask");
        mTimer.schedule(mTask, FIVE_SECONDS, FIVE_SECONDS);
        mIsScheduled = true;
    }

    /**
     * Answers "..OK.." and does nothing else.
     */
    public void processDelLog() {
        Log.i(TAG, "processDelLog");
        if (mOut == null) {
            Log.e(TAG, "processDelLog stream null error");
            return;
        }
        saveSocketOkResult("processDelLog");
    }

    /**
     * Replies FAIL alone if the config file cannot be created. Otherwise it replies OK, takes a
     * length-prefixed upload, writes it to ddt_test_config.xml in the log directory, and then
     * sends a final OK or FAIL.
     */
    public void processSendConfigFile() {
        Log.i(TAG, "processSendConfigFile");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processSendConfigFile stream null error");
            return;
        }
        // Detection flags are set before any reply. The side flag keeps the value 6 when
        // processGetPhoneInfo already set it; otherwise it becomes 4.
        Utils.setDetectionFlag(2);
        if (Utils.getSideDetectionFlag() != 6) {
            Utils.setSideDetectionFlag(4);
        }
        String configFilePath = ParametersUtils.getLogFileDir()
                + Constants.SEPARATOR + "ddt_test_config.xml";
        Log.i(TAG, "ddt config file: " + configFilePath);
        File configFile = CommonUtils.createFile(configFilePath).orElse(null);
        if (configFile == null || !configFile.exists()) {
            saveSocketFailResult("processSendConfigFile");
        } else {
            saveSocketOkResult("processSendConfigFile");
            // receiveBytesFromSocket runs its own length handshake and decrypts when verified, so
            // configInfo holds plain content or null.
            byte[] configInfo = receiveBytesFromSocket(mIn, mOut).orElse(null);
            boolean isWriteSucc = configInfo != null && FileUtil.isWriteFileByByteSucc(configFilePath, configInfo, false);
            if (isWriteSucc) {
                saveSocketOkResult("processSendConfigFile");
            } else {
                saveSocketFailResult("processSendConfigFile");
            }
        }
    }

    /**
     * Handles REQ_RESTART_DEVICE. It replies OK and pauses 50 ms; it then sends a second OK and
     * uninstalls if ApkUtil requires it, or sends FAIL otherwise.
     */
    public void processGetDeleteApk() {
        Log.i(TAG, "processGetDeleteApk ");
        if (mIn == null || mOut == null) {
            Log.i(TAG, "Stream null ");
            return;
        }
        boolean isNeedUninstallApk = ApkUtil.isNeedUninstallApk();
        try {
            ok();
            Thread.sleep(WAIT_TIME);
            if (isNeedUninstallApk) {
                ok();
                ApkUtil.uninstallApkFinishDetection(mContext);
            } else {
                fail();
            }
        } catch (IOException | InterruptedException e) {
            Log.i(TAG, "process delete error");
        } finally {
            if (isNeedUninstallApk) {
                ApkUtil.uninstallApkFinishDetection(mContext);
            } else {
                Log.i(TAG, "not need delete apk");
            }
        }
    }

    /**
     * Uploads a named file. The exchange is OK, then the file name from the client, then either
     * FAIL, or OK followed by the length-prefixed content handled in readByteArrayFromSocket.
     */
    public void processSendFaultTreeFile() {
        Log.i(TAG, "processSendFaultTreeFile");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processSendFaultTreeFile stream null error");
            return;
        }
        try {
            saveSocketOkResult("processSendFaultTreeFile");
            String FileName = readCmdFromSocket(mIn);
            // NFKC folds compatibility characters, such as fullwidth dots, into their plain forms
            // before the check below, so the check sees the same text that later forms the path.
            FileName = Normalizer.normalize(FileName, Normalizer.Form.NFKC);
            Log.i(TAG, "Getting FAULT_TREE_FILE filename:" + FileName);
            // Names containing ".." are refused with FAIL before any path is built.
            if (FileName.contains("../") || FileName.contains("..")) {
                saveSocketFailResult("processSendFaultTreeFile");
                return;
            }

            String treeFilePath = ParametersUtils.getLogFileDir()
                    + Constants.SEPARATOR + FileName;
            // Only the exact name FaultTree.zip goes to the fault-tree directory; every other name
            // lands in the log directory.
            if ("FaultTree.zip".equals(FileName)) {
                Log.i(TAG, "Getting FAULT_TREE_FILE");
                treeFilePath = ParametersUtils.getFaultTreeDir() + Constants.SEPARATOR + FileName;
            } else {
                Log.i(TAG, "Getting Other Files");
            }

            File treeFile = CommonUtils.createFile(treeFilePath).orElse(null);
            if (treeFile == null || !treeFile.exists()) {
                saveSocketFailResult("processSendFaultTreeFile");
            } else {
                saveSocketOkResult("processSendFaultTreeFile");
                readByteArrayFromSocket(FileName, treeFilePath);
            }
        } catch (IOException e) {
            Log.e(TAG, "process send fault tree file fail");
        }
    }

    /**
     * Receives the content, writes it to treeFilePath and answers OK or FAIL. For OtherConfig.zip,
     * the config directory is emptied and the archive unpacked into it before the OK is sent.
     */
    private void readByteArrayFromSocket(String FileName, String treeFilePath) throws IOException {
        byte[] sourceByte = receiveBytesFromSocket(mIn, mOut).orElse(null);
        boolean isWriteSucc = sourceByte != null && FileUtil.isWriteFileByByteSucc(treeFilePath, sourceByte, false);
        if (isWriteSucc) {
            Log.i(TAG, "File " + FileName + " size:" + sourceByte.length);
            if ("OtherConfig.zip".equals(FileName)) {
                String configFilePath = ParametersUtils.getConfigFileDir();
                File configFile = new File(configFilePath);
                Utils.deleteFiles(configFile);
                ZipUtils.upZipFile(new File(treeFilePath), configFilePath);
                Log.i(TAG, "OtherConfig File unzipped!");
            }
            saveSocketOkResult("readByteArrayFromSocket");
        } else {
            saveSocketFailResult("readByteArrayFromSocket");
        }
    }

    /**
     * Clears the interrupt flag and opens SplashActivity as a new, cleared task unless the test
     * flag is set, then replies OK and starts preDetection. If the activity cannot be found, no
     * reply is sent, but preDetection still runs.
     */
    public void processStartTest() {
        Log.i(TAG, "processStartTest");
        CommonUtils.setDetectInterupt(mContext, false);
        try {
            Intent intent = new Intent(mContext, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!TestUtils.getIsRunningTest()) {
                mContext.startActivity(intent);
            }
            saveSocketOkResult("processStartTest");
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
        preDetection();
    }

    /**
     * Replies OK, then resets the test mode and sends the log-got local broadcast.
     */
    public void processFinishDetect() {
        Log.i(TAG, "processFinishDetect");
        saveSocketOkResult("processFinishDetect");
        makeButtonClickable();
    }

    /**
     * Resets DetectHelper's test mode and sends the log-got local broadcast; used by
     * processFinishDetect, at the end of processGetHivewLog and by finishDetect.
     */
    private void makeButtonClickable() {
        DetectHelper.resetTestMode();
        Intent logGotIntent = new Intent("com.huawei.hwdetectrepair.HIVIEW_LOG_GOT");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(logGotIntent);
    }

    /**
     * Does nothing unless the test flag is 0; processGetTestMode sets that flag, so it must arrive
     * before REQ_START_TEST to have an effect. The latch is created before the worker is queued so
     * processGetHivewLog can wait on it; the worker clears old archives, dumps the database, picks
     * mLogFileName and then releases the latch.
     */
    private void preDetection() {
        int testMode = DetectHelper.getTestFlag();
        if (testMode != 0) {
            return;
        }
        mLogCountLatch = new CountDownLatch(1);
        ThreadPoolManager.getInstance().execute(() -> {
            cleanHistoryNffLog();
            handleOtherLog();
            createDetectLogFile();
            mLogCountLatch.countDown();
        });
    }

    /**
     * Dumps the database through DubaiUtil; processGetHivewLog later deletes the
     * /data/log/dubai/dump directory.
     */
    private void handleOtherLog() {
        DubaiUtil.dumpDubaiDatabase(true);
    }

    /**
     * Deletes every file in the field detect directory whose name ends with _NFF_Log.zip. A
     * missing directory or a null listing leaves everything in place, and a failed delete is only
     * logged.
     */
    private void cleanHistoryNffLog() {
        File detectLogDir = new File("/data/log/remote_debug/fielddetect/");
        if (!detectLogDir.exists()) {
            return;
        }
        File[] logFiles = detectLogDir.listFiles();
        if (logFiles == null) {
            return;
        }
        for (File logFile : logFiles) {
            if (logFile != null
                && !NullUtil.isNull(logFile.getName())
                && logFile.getName().endsWith(NFF_LOG_FILE_SUFFIX)
                && logFile.exists()) {
                boolean deleteSucc = logFile.delete();
                if (!deleteSucc) {
                    Log.e(TAG, "history NFFLog delete fail");
                }
            }
        }
    }

    /**
     * Asks FileUtils for this run's archive name. If a name comes back and the interrupt flag is
     * set, any existing file with that name is deleted.
     */
    private void createDetectLogFile() {
        mLogFileName = FileUtils.getDetectLogZip(mContext, 0).orElse(null);
        if (!NullUtil.isNull(mLogFileName) && CommonUtils.isDetectInterupt(mContext)) {
            File logFile = new File("/data/log/remote_debug/fielddetect/" + mLogFileName);
            if (logFile.exists()) {
                if (logFile.delete()) {
                    Log.i(TAG, "delete NFFlog when interupted");
                }
            }
        }
    }

    /**
     * Replies FAIL alone if ddt_test_result.xml cannot be read. Otherwise it replies OK once the
     * file is read, runs the sendBytesToSocket exchange and finishes with OK or FAIL.
     */
    public void processReqResultFile() {
        Log.i(TAG, "processReqResultFile");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processReqResultFile stream null error");
            return;
        }
        File resultFile = new File(ParametersUtils.getLogFileDir()
                + Constants.SEPARATOR + "ddt_test_result.xml");
        byte[] sourceByte = readFileForSocket(resultFile).orElse(null);
        if (sourceByte != null) {
            saveSocketOkResult("processReqResultFile");
            if (sendBytesToSocket(mIn, mOut, sourceByte)) {
                saveSocketOkResult("processReqResultFile");
            } else {
                saveSocketFailResult("processReqResultFile");
            }
            Log.i(TAG, "The DetctionTask has Completed!");
        } else {
            saveSocketFailResult("processReqResultFile");
        }
    }

    /**
     * Replies OK, reads one message and discards it, then replies OK again.
     */
    public void processGetProductName() {
        Log.i(TAG, "processGetProductName");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetProductName stream null error");
            return;
        }
        saveSocketOkResult("processGetProductName");
        readCmdFromSocket(mIn);
        saveSocketOkResult("processGetProductName");
    }

    /**
     * Replies OK, reads and discards one message, and sends the platform text as UTF-8. It
     * finishes with OK if the client then answers "..OK..", otherwise FAIL.
     */
    public void processGetPlatformName() {
        Log.i(TAG, "processGetPlatformName");

        try {
            saveSocketOkResult("processGetPlatformName");
            String productPlatform = CommonUtils.getProductPlatform().toString();
            byte[] platformName = productPlatform.getBytes(DEFAULT_ENCODING_TYPE);

            Log.i(TAG, productPlatform);

            readCmdFromSocket(mIn);
            write(platformName);
            String ready = readCmdFromSocket(mIn);
            if ("..OK..".equals(ready)) {
                saveSocketOkResult("processGetPlatformName");
            } else {
                saveSocketFailResult("processGetPlatformName");
            }
        } catch (IOException e) {
            Log.e(TAG, "get platform name exception");
        }
    }

    /**
     * Sends the archive named by FieldLogUtils.getApkLogZip through sendFileToSocket; an absent
     * name produces FAIL there.
     */
    public void processGetLogFile() {
        Log.i(TAG, "processGetLogFile ");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetLogFile stream null error");
            return;
        }
        String fileName = FieldLogUtils.getApkLogZip().orElse(null);
        try {
            sendFileToSocket(mIn, mOut, fileName);
        } catch (IOException e) {
            Log.e(TAG, "get log file exception");
        }
    }

    /**
     * Sends ddt_module_info.txt from the log directory through sendFileToSocket.
     */
    public void processGetModuleFile() {
        Log.i(TAG, "processGetModuleFile ");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetModuleFile stream null error");
            return;
        }
        try {
            String moduleFile = ParametersUtils.getLogFileDir()
                    + Constants.SEPARATOR + "ddt_module_info.txt";
            sendFileToSocket(mIn, mOut, moduleFile);
        } catch (IOException e) {
            Log.e(TAG, "get module file exception");
        }
    }

    /**
     * Replies OK and reads one message as the Wi-Fi AP info, storing it in DetectHelper. An empty
     * message, which includes a closed stream, answers FAIL.
     */
    public void processGetApInfoForSpeedTest() {
        Log.i(TAG, "processGetApInfoForSpeedTest");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetApInfoForSpeedTest stream null error");
            return;
        }
        saveSocketOkResult("processGetApInfoForSpeedTest");
        String wifiApInfo = readCmdFromSocket(mIn);
        if (!NullUtil.isNull(wifiApInfo)) {
            DetectHelper.setWifiApInfo(wifiApInfo);
            saveSocketOkResult("processGetApInfoForSpeedTest");
        } else {
            Log.i(TAG, "wifiApInfo null.");
            saveSocketFailResult("processGetApInfoForSpeedTest");
        }
    }

    /**
     * Waits up to 40 seconds for preDetection to pick the file name, moves the archive to a temp_
     * copy, copies it back and sends it. Afterwards both files and the dump directory are removed
     * and the log-got broadcast is sent, whether or not sending worked.
     */
    public void processGetHivewLog() {
        Log.i(TAG, "processGetHivewLog");
        if (mIn == null || mOut == null || mContext == null) {
            Log.e(TAG, "null in processGetHivewLog");
            return;
        }
        if (!CommonUtils.isSupportHiviewLog()) {
            saveSocketFailResult("processGetHivewLog");
            return;
        }
        if (mLogCountLatch != null) {
            try {
                mLogCountLatch.await(COUNT_WAIT_TIME, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "down latch await error");
            }
        }

        String fileSrcName = "/data/log/remote_debug/fielddetect/" + mLogFileName;
        String fileDesName = "/data/log/remote_debug/fielddetect/temp_" + mLogFileName;
        // renameFile copies and then deletes the source, so after the next line the original name
        // holds a fresh copy of the archive.
        renameFile(fileSrcName, fileDesName);
        FileUtils.copyFile(fileDesName, fileSrcName);
        try {
            Log.i(TAG, "hiviewLog file is not null");
            sendFileToSocket(mIn, mOut, fileSrcName);
        } catch (IOException e) {
            Log.e(TAG, "get hiview log file exception");
        } finally {
            FieldLogUtils.deleteDirOrFile(new File(fileDesName));
            FieldLogUtils.deleteDirOrFile(new File(fileSrcName));
            FieldLogUtils.deleteDirOrFile(new File("/data/log/dubai/dump"));
            Log.i(TAG, "NFF log send done");
            makeButtonClickable();
        }
    }

    /**
     * Implements a rename as copy plus delete; a failed delete is only logged and leaves both
     * files in place.
     */
    private void renameFile(String fileSrcName, String fileDesName) {
        FileUtils.copyFile(fileSrcName, fileDesName);
        File file = new File(fileSrcName);
        boolean isDeleteSucc = file.delete();
        if (!isDeleteSucc) {
            Log.e(TAG, "delete file error!");
        }
    }

    /**
     * Sets the side detection flag to 6, replies OK and sends the getPhoneInfo JSON as UTF-8. This
     * flag value keeps a later processSendConfigFile from changing it.
     */
    public void processGetPhoneInfo() {
        Log.i(TAG, "processGetPhoneInfo");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetPhoneInfo stream null error");
            return;
        }
        Utils.setSideDetectionFlag(6);
        try {
            saveSocketOkResult("processGetPhoneInfo");
            String phoneInfo = getPhoneInfo();
            byte[] phoneInfoBytes = phoneInfo.getBytes(DEFAULT_ENCODING_TYPE);
            write(phoneInfoBytes);
        } catch (IOException e) {
            Log.e(TAG, "processGetPhoneInfo exception");
        }
    }

    /**
     * 将手机信息获取并拼接
     *
     * @return String 手机信息
     */
    public String getPhoneInfo() {
        // Collects the model, system version, serial number, app version name and code, and repair
        // mode as the text "true" or "false". A JSONException stops the filling, but the partly
        // filled object is still returned.
        JSONObject phoneInfoJson = new JSONObject();
        try {
            phoneInfoJson.put(MODEL, Build.MODEL);
            phoneInfoJson.put(BUILD, DeviceInfo.getSystemVersionEx());
            phoneInfoJson.put(SERIAL_NO, CommonUtils.getPropSn());
            phoneInfoJson.put(VERSION_NAME, getVersionName(mContext));
            phoneInfoJson.put(VERSION_CODE, getVersionCode(mContext));
            phoneInfoJson.put(REPAIR_MODE, String.valueOf(CommonUtils.isRepairMode()));
        } catch (JSONException e) {
            Log.e(TAG, "getPhoneInfo fail");
        }
        return phoneInfoJson.toString();
    }

    /**
     * Replies OK, reads one message and parses it as a decimal integer into DetectHelper's test
     * flag, then replies OK. An empty or non-numeric message answers FAIL; for example, "1" sets
     * flag 1, which makes later preDetection calls skip their work.
     */
    public void processGetTestMode() {
        Log.i(TAG, "processGetTestMode");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetTestMode stream null error");
            return;
        }
        saveSocketOkResult("processGetTestMode");
        String testMode = readCmdFromSocket(mIn);
        if (NullUtil.isNull(testMode)) {
            Log.e(TAG, "testMode null.");
            saveSocketFailResult("processGetTestMode");
            return;
        }
        try {
            DetectHelper.setTestFlag(Integer.parseInt(testMode));
            saveSocketOkResult("processGetTestMode");
        } catch (NumberFormatException e) {
            Log.e(TAG, "turn test mode exception");
            saveSocketFailResult("processGetTestMode");
        }
    }

    /**
     * Replies OK at once; the second reply, OK or FAIL, is sent whenever EsimDataClearProcess
     * calls the listener back.
     */
    public void processEsimDataClear() {
        Log.i(TAG, "processEsimDataClear");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processEsimDataClear stream null error");
            return;
        }
        saveSocketOkResult("processEsimDataClear");
        EsimDataClearListener listener = new EsimDataClearListener() {
            @Override
            public void clearSucc() {
                Log.i(TAG, "esim data clear succ");
                saveSocketOkResult("processEsimDataClear");
            }

            @Override
            public void clearFail() {
                Log.i(TAG, "esim data clear fail");
                saveSocketFailResult("processEsimDataClear");
            }
        };
        EsimDataClearProcess esimDataClearProcess = new EsimDataClearProcess();
        esimDataClearProcess.clearData(mContext, listener);
    }

    /**
     * Replies OK, then sends CamOtpHandler's result string; if that write fails, it attempts a
     * FAIL reply.
     */
    public void processGetCameraOtpIds() {
        Log.i(TAG, "processGetCameraOtpIds");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetCameraOtpIds stream null error");
            return;
        }
        saveSocketOkResult("processGetCameraOtpIds");
        CamOtpHandler handler = new CamOtpHandler();
        String cameraOtpIds = handler.getCameraCheckResult();
        try {
            write(cameraOtpIds);
        } catch (IOException e) {
            Log.e(TAG, "processGetCameraOtpIds exception");
            saveSocketFailResult("processGetCameraOtpIds");
        }
    }

    /**
     * Replies OK, receives a length-prefixed payload and passes it as text to CamOtpHandler. A
     * missing payload or a failed write answers FAIL, and the bytes are decoded with the platform
     * default charset.
     */
    public void processSetCameraOtp() {
        Log.i(TAG, "processSetCameraOtp");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processSetCameraOtp stream null error");
            return;
        }
        saveSocketOkResult("processSetCameraOtp");
        Optional<byte[]> bytes = receiveBytesFromSocket(mIn, mOut);
        if (!bytes.isPresent()) {
            saveSocketFailResult("processSetCameraOtp");
            return;
        }
        CamOtpHandler handler = new CamOtpHandler();
        boolean result = handler.writeCameraOtpBundle(new String(bytes.get()));
        if (result) {
            saveSocketOkResult("processSetCameraOtp");
        } else {
            saveSocketFailResult("processSetCameraOtp");
        }
    }

    /**
     * Sends "..OK.." and only logs a write failure, so handlers can chain replies without try
     * blocks.
     */
    private void saveSocketOkResult(String handle) {
        try {
            ok();
        } catch (IOException e) {
            Log.e(TAG, handle + ":exception");
        }
    }

    /**
     * Sends "..FAIL.." with the same log-only error handling.
     */
    private void saveSocketFailResult(String handle) {
        try {
            fail();
        } catch (IOException e) {
            Log.e(TAG, handle + ":exception");
        }
    }

    /**
     * 获取应用信息的versionCode
     *
     * @param context 上下文
     * @return String 返回versionCode的值
     */
    public String getVersionCode(Context context) {
        // Appending the int to "" turns it into text, so 12 becomes "12"; a null context or
        // unknown package gives "".
        String versionCode = "";
        if (context == null) {
            return versionCode;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            versionCode += packageManager.getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "name not found error");
        }
        return versionCode;
    }

    /**
     * 获取应用信息的versionName
     *
     * @param context 上下文
     * @return String 返回versionName的值
     */
    public String getVersionName(Context context) {
        // A null context or unknown package gives ""; otherwise it returns the versionName from
        // the package info.
        String versionName = "";
        if (context == null) {
            return versionName;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "PackageManager.NameNotFoundException ");
        }
        return versionName;
    }

    /**
     * Every command name missing from mCmdsMap gets "..FAIL..".
     */
    private void processUnknownCmd(String cmd) {
        try {
            fail();
        } catch (IOException e) {
            Log.e(TAG, "process unknown cmd exception");
        }
    }

    /**
     * Anything empty or without the "DDT^" prefix is ignored with no reply, and connect or verify
     * requests are ignored once verified. The four-character prefix is cut off, so
     * "DDT^REQ_START_TEST" becomes "REQ_START_TEST", which maps to processStartTest; unmapped
     * names get FAIL. Reflection failures, including exceptions thrown inside a handler, are only
     * logged, so the loop keeps running.
     */
    private void processCmd(String cmd) {
        if (cmd == null || cmd.length() == 0) {
            return;
        }
        if (!cmd.startsWith("DDT^")) {
            return;
        }
        if (cmd.contains("REQ_CREATE_CONNECT")
                || cmd.contains("REQ_CLIENT_VERIFY")) {
            return;
        }
        String substrCmd = cmd.substring(4);
        if (!mCmdsMap.containsKey(substrCmd)) {
            processUnknownCmd(substrCmd);
            return;
        }
        String methodName = mCmdsMap.get(substrCmd);
        Class<? extends ThreadReadWriterIoSocket> thisClass = this.getClass();
        try {
            Method method = thisClass.getDeclaredMethod(methodName);
            method.invoke(this);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "cann't find method in processCmds");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "illegal access exception in processCmds");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Invocation targe exception in processCmds");
        }
    }

    /**
     * Returns true when run should stop. REQ_CREATE_CONNECT replies OK and continues, and
     * REQ_CLIENT_VERIFY runs the handshake and stops unless it succeeded. Anything else, including
     * an empty read, gets "..FAIL.. need verify" and stops. Matching uses contains on the
     * NFKC-normalized text, so extra characters around the request name still match.
     */
    private boolean processCmdNotVerified(String cmd) {
        boolean isNeedBreak = true;
        try {
            cmd = Normalizer.normalize(cmd, Normalizer.Form.NFKC);
            if (cmd.contains("REQ_CREATE_CONNECT")) {
                processCreateConnection();
            } else if (cmd.contains("REQ_CLIENT_VERIFY")) {
                processVerify();
                if (!mIsVerified) {
                    return isNeedBreak;
                }
            } else {
                String failMessage = "..FAIL.. need verify";
                write(failMessage);
                return isNeedBreak;
            }
            isNeedBreak = false;
        } catch (IOException e) {
            Log.e(TAG, "Connect abort1!");
        }
        return isNeedBreak;
    }

    /**
     * True for a missing socket, one that never connected, or one already closed.
     */
    private boolean isSocketDisconnected() {
        return mSocket == null || !mSocket.isConnected() || mSocket.isClosed();
    }

    /**
     * Returns "" without touching the socket when it is already disconnected. Otherwise it sets
     * the proxy's I/O thread flag to true and sends one urgent byte; if the connection is gone,
     * sendUrgentData throws and run ends.
     */
    private String getCommandFromPc() throws IOException {
        if (isSocketDisconnected()) {
            Log.i(TAG, "Socket disconnected");
            return "";
        }
        ConnectManagerServiceAppStoreProxy.setIoThreadFlag(true);
        mSocket.sendUrgentData(UGT_DATA);
        String cmd = readCmdFromSocket(mIn);
        Log.i(TAG, "receive cmd: " + cmd);
        return cmd;
    }

    /**
     * Each pass checks the socket and streams, reads one command and routes it by verification
     * state. The loop stops on a closed socket, null streams, an IOException, a failed or refused
     * verification, when super privacy is active, or when the proxy's I/O thread flag is false;
     * every exit goes through finishDetect.
     */
    @Override
    public void run() {
        Log.i(TAG, "a client has connected to server!");
        while (ConnectManagerServiceAppStoreProxy.isIoThreadFlag()) {
            boolean isSocketOffline = isSocketDisconnected();
            boolean hasStreamNull = mIn == null || mOut == null;

            if (!isSocketOffline && !hasStreamNull) {
                try {
                    String cmd = getCommandFromPc();
                    boolean isNeedBreak = false;
                    // Super privacy is checked after each command is read; when it is active,
                    // system states are saved, SuperPrivacyActivity is shown and the command is
                    // dropped.
                    if (SuperPrivacyHelper.isSuperPrivacy(mContext)) {
                        Utils.saveSystemStates(mContext);
                        showSuperPrivacy();
                        break;
                    } else {
                        if (!mIsVerified) {
                            isNeedBreak = processCmdNotVerified(cmd);
                        } else {
                            processCmd(cmd);
                        }
                        if (isNeedBreak) {
                            // Gesture navigation is recovered through InkScreenUtil before the
                            // loop ends.
                            InkScreenUtil.recoverGestureNavigation(mContext);
                            Log.i(TAG, "processCmdNotVerifyed break!");
                            break;
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Connect abort!");
                    break;
                }
            } else {
                Log.i(TAG, "socket closed, break loop");
                break;
            }
        }
        finishDetect();
    }

    /**
     * Opens SuperPrivacyActivity in a new, cleared task; a missing activity is only logged.
     */
    private void showSuperPrivacy() {
        Intent intent = new Intent(mContext, SuperPrivacyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    /**
     * Marks detection as interrupted and resets the test mode with the log-got broadcast. It then
     * closes input, output and socket, each in its own try block so one failure does not skip the
     * rest.
     */
    private void finishDetect() {
        Log.d(TAG, "finishDetect");
        CommonUtils.setDetectInterupt(mContext, true);
        makeButtonClickable();
        if (mIn != null) {
            try {
                mIn.close();
            } catch (IOException e) {
                Log.e(TAG, "in exception");
            }
        }
        if (mOut != null) {
            try {
                mOut.close();
            } catch (IOException e) {
                Log.e(TAG, "out exception");
            }
        }
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "socket exception");
            }
        }
    }

    /**
     * Reads the whole file into an array sized from file.length(), looping because read may return
     * fewer bytes than asked. A file that cannot be opened, or a read error, gives empty; once
     * opened, the stream is closed in every case.
     */
    private Optional<byte[]> readFileForSocket(File file) {
        if (file == null) {
            return Optional.empty();
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file can not find");
        }
        if (inputStream == null) {
            return Optional.empty();
        }
        byte[] fileContent;
        try {
            int fileLength = (int) file.length();
            fileContent = new byte[fileLength];
            int read;
            int readCount = 0;
            while ((read = inputStream.read(fileContent, readCount, fileLength - readCount)) > 0) {
                readCount += read;
            }
        } catch (IOException e) {
            return Optional.empty();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException");
            }
        }
        return Optional.of(fileContent);
    }

    /**
     * Reads the length as text and answers FAIL if it is not a number, such as an empty read.
     * Lengths above 104857600 are refused with no reply; otherwise it answers OK and reads exactly
     * that many raw bytes, and a stream that ends early gives empty. When verified, the whole
     * buffer is decrypted at once, so the announced length counts encrypted bytes: "2048" reads
     * 2048 sealed bytes, then decrypts them.
     */
    private Optional<byte[]> receiveBytesFromSocket(InputStream in, OutputStream out) {
        if (out == null || in == null) {
            return Optional.empty();
        }
        byte[] fileContent = null;
        try {
            String cmd = readCmdFromSocket(in);
            int fileLength;
            try {
                fileLength = Integer.parseInt(cmd);
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException");
                fail();
                return Optional.empty();
            }
            if (fileLength > MAX_STREAM_LEN) {
                Log.e(TAG, "Stream out of boundary!");
                return Optional.empty();
            }
            ok();
            fileContent = new byte[fileLength];
            int read;
            int readCount = 0;
            // Reads straight from the stream rather than through readFromSocket, so the payload is
            // neither split into 2048-byte messages nor decrypted per message.
            while ((read = in.read(fileContent, readCount, fileLength - readCount)) > 0) {
                readCount += read;
            }
            if (readCount != fileLength) {
                return Optional.empty();
            }
            Log.i(TAG, "read file size=" + fileLength);
            if (mIsVerified) {
                return Optional.ofNullable(AesGcm.decrypt(fileContent, mSession));
            }
        } catch (IOException e) {
            Log.e(TAG, "receiveFileFromSocket error");
        }
        return Optional.ofNullable(fileContent);
    }

    /**
     * Each step waits for "..OK..": first to start, then after the length is sent, then after the
     * raw payload. When verified, the payload is encrypted first and its encrypted length is
     * announced, so 1000 plain bytes are reported as the size of the sealed block. It returns
     * false for a null array or output, any reply other than "..OK..", or an IOException.
     */
    private boolean sendBytesToSocket(InputStream in, OutputStream out, byte[] bytes) {
        if (bytes == null || out == null) {
            return false;
        }
        try {
            String ready = readCmdFromSocket(in);
            if (!"..OK..".equals(ready)) {
                return false;
            }
            byte[] writeByte = bytes;
            if (mIsVerified) {
                writeByte = AesGcm.encrypt(bytes, mSession);
            }
            write(String.valueOf(writeByte.length));
            ready = readCmdFromSocket(in);
            if (!"..OK..".equals(ready)) {
                return false;
            }

            // encrypt is false because writeByte is already encrypted when needed; write(byte[])
            // would seal it a second time.
            write(writeByte, false);

            ready = readCmdFromSocket(in);
            return "..OK..".equals(ready);
        } catch (IOException e) {
            Log.e(TAG, Thread.currentThread().getName() + "---->receiveFileFromSocket error. IOException");
            return false;
        }
    }

    /**
     * Replies FAIL for an empty name or unreadable file. Otherwise it replies OK, waits for
     * "..OK..", sends the bare file name, runs sendBytesToSocket and finishes with OK or FAIL. If
     * the client does not answer "..OK..", it returns with no further reply; the USB encryption
     * file is deleted after being sent.
     */
    private void sendFileToSocket(BufferedInputStream in, BufferedOutputStream out, String fileName) throws IOException {
        if (TextUtils.isEmpty(fileName)) {
            fail();
            return;
        }

        File sourceFile = new File(fileName);
        byte[] sourceByte = readFileForSocket(sourceFile).orElse(null);
        boolean isFileFind = sourceFile.exists();
        if (!isFileFind || sourceByte == null) {
            fail();
        } else {
            ok();
            String ready = readCmdFromSocket(in);
            if (!"..OK..".equals(ready)) {
                return;
            }
            write(sourceFile.getName());
            boolean sentSucc = sendBytesToSocket(in, out, sourceByte);
            if (sentSucc) {
                ok();
            } else {
                fail();
            }
            if (fileName.equals(FieldLogFilePath.getInstance().getUsbEncryptionFile())) {
                FieldLogUtils.deleteDirOrFile(new File(fileName));
            }
        }
    }

    /**
     * Returns whatever one read delivers, up to 2048 bytes, trimmed to the count read. At end of
     * stream it closes the socket and zeroes and drops the session key. End of stream, an
     * IOException and a null stream all yield an empty array.
     */
    private byte[] readFromSocket(InputStream in) {
        if (in == null) {
            return new byte[0];
        }
        try {
            byte[] data = new byte[MAX_BUFFER_BYTES];
            int readCount = in.read(data, 0, MAX_BUFFER_BYTES);
            if (readCount >= 0) {
                data = Arrays.copyOf(data, readCount);
                return data;
            }
            Log.i(TAG, "read -1 from pc. close socket");
            mSocket.close();
            if (mSession != null) {
                Arrays.fill(mSession, (byte) 0);
                mSession = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "readFromSocket Exception");
        }
        return new byte[0];
    }

    /**
     * Empty reads become "" and are never decrypted; when verified, the bytes are AES-GCM
     * decrypted with the session key before UTF-8 decoding.
     */
    private String readCmdFromSocket(InputStream in) {
        byte[] result = readFromSocket(in);
        if (result.length == 0) {
            return "";
        }
        if (!mIsVerified) {
            return new String(result, StandardCharsets.UTF_8);
        }
        result = AesGcm.decrypt(result, mSession);
        return new String(result, StandardCharsets.UTF_8);
    }

    /**
     * Finds the first running process whose name equals this app's package and reports whether its
     * importance is foreground; no match gives false.
     */
    private boolean isAppOnForeground(List<ActivityManager.RunningAppProcessInfo> processList) {
        if (processList == null) {
            return false;
        }
        boolean isActive = false;
        String packageName = mContext.getApplicationContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : processList) {
            if (!appProcess.processName.equals(packageName)) {
                continue;
            }
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isActive = true;
            }
            break;
        }
        return isActive;
    }
}
