package com.huawei.detectrepair.detectionengine.detections.function.wifi;

import android.content.Context;
import android.os.SystemClock;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * wifi speed detection
 *
 */
public class WifiSpeedTest {
    private static final String TAG = "WifiSpeedTest";
    private static final int TEN_SECONDS = 10;
    private static final int TWENTY_SECONDS = 20;
    private static final int RESPONSE_CODE_OK = 200;
    private static final int STREAM_END = -1;
    private static final int CONVERSION_RATE_BIT = 8;
    private static final int CONVERSION_RATE_KB = 1024;
    private static final int CONVERSION_RATE_BYTE = 128;

    /**
     * Size of file to download: 10MB.
     */
    private static final int FILE_SIZE_10M = 10 * 1024 * 1024;

    /**
     * Number of speed test runs. The test passes only if a run reaches the threshold.
     */
    private static final int MAX_SPEED_TRY_TIME = 3;

    /**
     * Minimum speed, in kbps, for a run to count as passed.
     */
    private static final long SPEED_TEST_THRESHOLD_KBPS = 1024;

    /**
     * Twenty seconds, in milliseconds.
     */
    private static final long HTTP_CONNECT_REQUEST_TIMEOUT = 20 * 1000;

    /**
     * Lower bound for the measured elapsed time, in milliseconds.
     */
    private static final int ELAPSED_MS = 1000;

    /**
     * ap info key of the SSID.
     */
    private static final String SSID = "ssid";

    /**
     * ap info key of the password.
     */
    private static final String KEY = "key";

    /**
     * ap info key of the host port.
     */
    private static final String HOST_PORT = "hostPort";

    /**
     * ap info key of the host address.
     */
    private static final String HOST_IP = "hostIp";

    /**
     * Initial capacity of the ap info map.
     */
    private static final int DEFAULT_SIZE = 10;

    /**
     * Minimum number of parts in a 'key=value' item.
     */
    private static final int LENGTH_MAX = 2;

    /**
     * Minimum number of items in the ap info.
     */
    private static final int LENGTH_DOUBLE_MAX = 4;

    /**
     * Protocol of the speed test server.
     */
    private static final String HTTP = "http";

    private static volatile WifiSpeedTest sInstance;

    /**
     * Holds the raw '&'-separated ap info. It stays null until initWifiApInfoForSpeedTest runs,
     * and until then getApInfoMap returns an empty map.
     */
    private static String wifiApInfo = null;

    /**
     * get Class instance
     *
     * @return WifiSpeedTest
     */
    public static synchronized WifiSpeedTest getInstance() {
        // The method lock ensures only one instance is created even with concurrent callers.
        if (sInstance == null) {
            sInstance = new WifiSpeedTest();
        }
        return sInstance;
    }

    /**
     * get ap info map
     * |ssid=CMCC-AUTO&key=&hostIp=192.168.56.102&hostPort=3000|
     *
     * @return map
     */
    public static Map<String, String> getApInfoMap() {
        Map<String, String> apInfoMap = new HashMap<>(DEFAULT_SIZE);
        if (NullUtil.isNull(wifiApInfo)) {
            return apInfoMap;
        }

        // Fewer than four items returns an empty map before any parsing.
        String[] apTatItems = wifiApInfo.split("&");
        //ssid key hostIp hostPort
        if (NullUtil.isNull(apTatItems) || apTatItems.length < LENGTH_DOUBLE_MAX) {
            return apInfoMap;
        }

        for (int i = 0; i < apTatItems.length; i++) {
            if (NullUtil.isNull(apTatItems[i])) {
                continue;
            }
            // split with a negative limit keeps trailing empty strings, so an item like "key="
            // yields an empty value. For "a=b=c" only "b" is kept. A repeated key keeps
            // its last value.
            String[] infoItem = apTatItems[i].split("=", -1);
            if (NullUtil.isNull(infoItem) || infoItem.length < LENGTH_MAX) {
                continue;
            }
            //convert to a apInfoMap
            apInfoMap.put(infoItem[0], infoItem[1]);
        }
        String wifiApInfos = apInfoMap.get(SSID);
        // If any of the four required values is missing, an immutable empty map is returned
        // instead of the partly filled one.
        if (apInfoMap.get(KEY) == null || NullUtil.isNull(wifiApInfos,
                apInfoMap.get(HOST_PORT), apInfoMap.get(HOST_IP))) {
            Log.e(TAG, "get apInfoMap is null.");
            return Collections.emptyMap();
        } else {
            Log.e(TAG, "get apInfoMap is : wifiSSID= " + wifiApInfos);
        }

        return apInfoMap;
    }


    /**
     * Loads the ap info used by the speed test.
     */
    public static void initWifiApInfoForSpeedTest() {
        wifiApInfo = DetectHelper.getWifiApInfo();
    }

    /**
     * Only the deadline is checked here.
     */
    private void throwIfError(long deadline, String taskStatusText)
            throws TimeoutException, IllegalStateException {
        if (System.currentTimeMillis() >= deadline) {
            Log.e(TAG, "Timeout: " + taskStatusText);
            throw new TimeoutException("Timeout: " + taskStatusText);
        }
    }

    /**
     * Measures the speed of transfer.
     *
     * @param sizeInBytes : The number of bytes to read off the network.
     * @param hostUrl     : The host url to copy from.
     * @param deadline    : The time at which we must stop.
     * @return : The measured speed if obtained, other error.
     */
    public long measureTransferSpeed(long sizeInBytes, URL hostUrl, long deadline)
            throws TimeoutException {
        Log.i(TAG, "enter measureTransferSpeed. hostUrl");
        InputStream input = null;
        HttpURLConnection conn = null;
        URL url = null;
        try {
            // The path carries the byte count, e.g. /speedtest/10485760 for 10 MB.
            url = new URL(hostUrl, "/speedtest/" + sizeInBytes);
        } catch (MalformedURLException e) {
            throw new java.lang.RuntimeException("Speed test URL format error");
        }
        // Allows up to 20 attempts. Failed connects, stream errors and non-200 responses all move
        // to the next attempt, until the deadline has passed.
        int testTryTime = 20;
        for (int curTryTime = 0; curTryTime < testTryTime; curTryTime++) {
            throwIfError(deadline, "Try: " + curTryTime);
            try {
                URLConnection urlConnection = url.openConnection();
                if (!(urlConnection instanceof HttpURLConnection)) {
                    continue;
                }
                conn = (HttpURLConnection) urlConnection;
                conn.setConnectTimeout(1000 * TEN_SECONDS);
                conn.setReadTimeout(1000 * TEN_SECONDS);
                conn.connect();
                input = null;
            } catch (IOException e) {
                Log.e(TAG, "httpConnection IOException");
                continue;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "httpConnection IllegalArgumentException");
                continue;
            }
            // The finally block closes the stream and disconnects on every exit from this block,
            // including continue and return.
            try {
                try {
                    input = conn.getInputStream();
                } catch (IOException e) {
                    Log.e(TAG, "getInputStream error");
                    continue;
                }

                try {
                    if (conn.getResponseCode() != RESPONSE_CODE_OK) {
                        continue;
                    }
                    return getFileSize(sizeInBytes, deadline, input);
                } catch (IOException e) {
                    // Wait a moment before the next try after a read failure.
                    letThreadSleep();
                }
            } catch (TimeoutException ex) {
                throw ex;
            } catch (Exception ex) {
                Log.e(TAG, "errro Exception");
            } finally {
                FileUtil.closeStream(input);
                conn.disconnect();
            }
        }
        // If no try succeeds, a RuntimeException is thrown.

        throw new RuntimeException("Cannot connect to NFF server");
    }

    /**
     * An interrupt ends the pause early and is only logged.
     */
    private void letThreadSleep() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        }
    }

    /**
     * Reads until the stream ends or sizeInBytes bytes have arrived, then returns the speed in
     * kbps.
     */
    private long getFileSize(long sizeInBytes, long deadline, InputStream input)
            throws IOException, TimeoutException {
        long bufferSize = 128 * 1024; // 128KB
        int readCount;
        long start;
        int totalSize;
        byte[] buffer;

        buffer = new byte[(int) bufferSize]; // By default, read 128KB once.
        totalSize = 0;
        start = SystemClock.elapsedRealtime();
        while ((readCount = input.read(buffer)) != STREAM_END) {
            // The deadline is checked after each read returns; a read that stalls ends with the
            // read timeout.
            throwIfError(deadline, "Bytes read: " + readCount);
            totalSize += readCount;
            if (totalSize >= sizeInBytes) {
                break;
            }
        }
        long elapsed = SystemClock.elapsedRealtime() - start;
        // Clamping to 1000 ms avoids division by zero and caps the result. For example, 10 MB over
        // 5000 ms gives 83886080000 / 5000 / 1024 = 16384 kbps, and any download faster than one
        // second reports 81920 kbps.
        if (elapsed < ELAPSED_MS) {
            elapsed = ELAPSED_MS;
        }

        // Speed Info: x kbps
        // x = ((sizeInBits * 1000) / elapsedMs) / 1024
        long elapsedMS = elapsed;
        return (((long) totalSize * CONVERSION_RATE_BIT * 1000L) / elapsedMS) / CONVERSION_RATE_KB;
    }

    /**
     * Do speedTest test.
     *
     * @param context not used
     * @param apInfoMap ap info with the host address and port
     * @return false if no run reaches the speed threshold
     */
    public boolean speedTest(Context context, Map<String, String> apInfoMap) {
        Log.i(TAG, "SpeedTest start");

        // Returns true on missing host info or a bad URL or port. It returns false when no run
        // measures 1024 kbps or more, a timeout or a connection failure ending the runs.
        if (apInfoMap == null) {
            Log.d(TAG, "SpeedTest: apInfoMap is null; test stop");
            return true;
        }

        String hostIp = apInfoMap.get(HOST_IP);
        String hostPort = apInfoMap.get(HOST_PORT);
        if (NullUtil.isNull(hostIp, hostPort)) {
            Log.e(TAG, "wifi ap info error.");
            return true;
        }

        URL hostUrl = null;
        try {
            hostUrl = new URL(HTTP, hostIp, Integer.parseInt(hostPort), "");
        } catch (MalformedURLException e) {
            Log.e(TAG, "WiFi test error,");
            return true;
        } catch (NumberFormatException e) {
            Log.e(TAG, "WiFi test error");
            return true;
        }

        Log.i(TAG, "Starting WiFi speed test, host: ");
        // One 20-second deadline is shared by all runs and retries, so a timeout in any run ends
        // the test, passed only if an earlier run was fast enough.
        long deadline = System.currentTimeMillis() + (TWENTY_SECONDS) * 1000;
        long sizeToTransfer = FILE_SIZE_10M;
        long speed;
        int speedTestFailTime = 0;
        for (int speedTestRunTime = 0;
             speedTestRunTime < MAX_SPEED_TRY_TIME; speedTestRunTime++) {
            Log.i(TAG, "Run the speed test run : " + speedTestRunTime);
            try {
                speed = measureTransferSpeed(sizeToTransfer, hostUrl, deadline);
                Log.i(TAG, "Run the speed(kbps) : " + speed);
            } catch (TimeoutException e) {
                Log.e(TAG, "measureTransferSpeed timeout");
                return speedTestRunTime > speedTestFailTime;
            } catch (RuntimeException e) {
                Log.e(TAG, "measureTransferSpeed RuntimeException");
                return speedTestRunTime > speedTestFailTime;
            }

            // Slow runs are only counted. A single run at or above 1024 kbps makes the test pass.
            if (speed < SPEED_TEST_THRESHOLD_KBPS) {
                speedTestFailTime++;
            }
        }

        Log.i(TAG, "speedTestFailTime : " + speedTestFailTime);

        if (speedTestFailTime == MAX_SPEED_TRY_TIME) {
            return false;
        }

        return true;
    }
}
