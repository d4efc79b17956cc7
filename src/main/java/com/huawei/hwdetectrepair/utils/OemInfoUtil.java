/*
 * Reads a named protected area through ProtectAreaEx.readProtectArea and returns its content as a
 * string, retrying while the call returns a non-zero code. Each area name maps to a read length
 * and an attempt count. Names not in the maps use a length of 128 and 3 attempts, and failed
 * attempts are spaced 150 ms apart.
 */
package com.huawei.hwdetectrepair.utils;

import com.huawei.android.os.ProtectAreaEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 保险柜读取N区信息工具类
 *
 */
public class OemInfoUtil {
    // NVE_DDR为区域名称，读取长度为64
    private static final String NVE_DDR = "NVE_DDR";

    // 用于标记N区读取失败的标识
    private static final String OEM_INFO_READ_FAILED = "OEM_INFO_READ_FAILED";

    // KEY_ATTESTATION区读取长度设置为8k
    private static final String OEM_INFO_KEY_ATTESTATION = "KEY_ATTESTATION";

    // CLOUD_ROM_BASE_LIST区读取长度设置为64k
    private static final String OEM_INFO_BASE_CLOUD_ROM_LIST = "CLOUD_ROM_BASE_LIST";

    private static final String TAG = "OemInfoUtil";

    /**
     * readProtectArea return value meaning success; any other value counts as a failed attempt.
     */
    private static final int INTERFACE_CALL_SUCCESS_CODE = 0;

    // 保险柜读接口重试间隔时间
    private static final long OEM_INFO_RW_SLEEP_TIME = 150;

    /**
     * Double-brace initialisation creates an anonymous HashMap subclass holding the read length
     * for each known area name.
     */
    private static final Map<String, Integer> LENGTH_MAP = new HashMap<String, Integer>() {{
            put(NVE_DDR, 64);
            put(OEM_INFO_KEY_ATTESTATION, 8 * 1024);
            put(OEM_INFO_BASE_CLOUD_ROM_LIST, 64 * 1024);
        }};

    /**
     * Areas listed here get a single attempt and no sleep; every other name gets RETRY_NUM_DEFAULT
     * attempts.
     */
    private static final Map<String, Integer> RETRY_NUM_MAP = new HashMap<String, Integer>() {{
            put(OEM_INFO_KEY_ATTESTATION, 1);
            put(OEM_INFO_BASE_CLOUD_ROM_LIST, 1);
        }};

    private static final int LENGTH_DEFAULT = 128;

    private static final int RETRY_NUM_DEFAULT = 3;

    private OemInfoUtil() {}

    /**
     * 读取N区信息
     *
     * @param oemInfo String;N区烧片选项名称
     * @return N区信息字符串，重试后仍读取失败时为OEM_INFO_READ_FAILED
     */
    public static String readOemInfo(String oemInfo) {
        // Remains the empty string if the loop ends through an interrupt before either a success
        // or the final failure.
        String result = "";
        int readLen;
        int retryNum = RETRY_NUM_MAP.getOrDefault(oemInfo, RETRY_NUM_DEFAULT);
        readLen = LENGTH_MAP.getOrDefault(oemInfo, LENGTH_DEFAULT);
        // One-element arrays act as out-parameters that readProtectArea fills with the area value
        // and an error number.
        int[] errno = new int[1];
        String[] oemInfoValue = new String[1];
        int interfaceCallCode;
        // With the default of 3, the first two failures leave 2 and then 1 attempts, each followed
        // by a 150 ms sleep. The third failure reaches 0 and stores the failure marker, so there
        // are at most three reads and two sleeps.
        while (retryNum > 0) {
            try {
                interfaceCallCode = ProtectAreaEx.readProtectArea(oemInfo, readLen, oemInfoValue, errno);
                Log.d(TAG, "readOemInfo readLen is " + readLen
                    + " errno is " + Arrays.toString(errno)
                    + " interfaceCode is " + interfaceCallCode);
                if (interfaceCallCode == INTERFACE_CALL_SUCCESS_CODE) {
                    result = oemInfoValue[0];
                    break;
                } else {
                    retryNum--;
                    Log.d(TAG, "readOemInfo read failed, left retryNum is " + retryNum);
                    // Sleeps only between attempts, never after the last one.
                    if (retryNum == 0) {
                        result = OEM_INFO_READ_FAILED;
                    } else {
                        Thread.sleep(OEM_INFO_RW_SLEEP_TIME);
                    }
                }
            } catch (InterruptedException e) {
                // Only the sleep can be interrupted, and it always follows a failed read, so the
                // method returns the empty initial result.
                Log.e(TAG, "readOemInfo Exception:");
                break;
            }
        }
        return result;
    }
}
