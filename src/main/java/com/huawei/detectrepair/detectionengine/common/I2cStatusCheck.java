/*
 * Builds a shared static list of "I2C_CHECK:"-prefixed device names and records, in preferences,
 * how many times each device was checked and how many times it failed. getI2cInfoList clears the
 * list and then takes one of two paths. On 8916/8909/8939 chips, initTestLists fills the list from
 * native device names and a native status bitmask, and disposeResultChecked tests one bit per list
 * position. On other chips, two sysfs nodes are read as decimal numbers and turned into binary
 * strings: getI2cNeedDectect adds a name for each '1' bit of the need-detect mask, and judgeI2c
 * looks up each name's bit in the status mask. getI2cTestItems hands out the same list object, so
 * callers see whatever the last getI2cInfoList call left in it.
 */
package com.huawei.detectrepair.detectionengine.common;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.DDTNativeInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

import java.util.ArrayList;

/**
 * Check the status of I2C.
 */
public class I2cStatusCheck {
    private static final String TAG = I2cStatusCheck.class.getSimpleName();
    private static final int I2C_CHECK_ITEMS_LIST_SIZE = 100;
    /**
     * Filled by getI2cInfoList or initTestLists and read by getI2cTestItems. The order of its
     * items decides which status bit each item is tested against in disposeResultChecked.
     */
    private static ArrayList<String> sI2cCheckItems = new ArrayList<String>(I2C_CHECK_ITEMS_LIST_SIZE);
    private static final String I2C_TEST = "I2C_CHECK:";
    private static final String I2C_CHECK_SIGN = "Status_On";
    private static final String I2C_CHECK_OFF = "Status_Off";
    /**
     * Native status bitmask set by initTestLists; -1 means the native call failed. Bit i, counted
     * from the least significant bit, belongs to list position i in disposeResultChecked.
     */
    private static long sDevI2cInfo = 0;
    /**
     * Template for 8-character failure codes: its tail is replaced by the decimal list index, so
     * index 3 gives "09000003" and index 12 gives "09000012".
     */
    private static final String MASK_OF_I2C_FAILURE_CODE = "09000000";

    private I2cStatusCheck() {
    }

    /**
     * Function: Get I2C information and decide whether to carry out DDT test.
     *
     * @param context the context used to save the results
     */
    public static void getI2cInfoList(Context context) {
        if (context == null) {
            Log.e(TAG, "I2C_TEST_CONTEXT_NULL");
            return;
        }
        Log.i(TAG, "be about to get I2C info");
        // Clearing first keeps repeated calls from appending duplicate items, since both fill
        // paths only add to the list.
        sI2cCheckItems.clear();
        // On these chips both the device names and the pass/fail bits come from native calls, so
        // the sysfs nodes below are not read.
        if (CommonUtils.is8916() || CommonUtils.is8909() || CommonUtils.is8939()) {
            if (initTestLists()) {
                disposeResultChecked(context);
            }
            return;
        }
        String i2cBinaryStatus = readI2cNode("/sys/devices/virtual/dev_dct/dev_flag/dev_flag");
        String i2cBinaryNeedDectect = readI2cNode("/sys/devices/virtual/dev_dct/rt_devcheck_flag/rt_devcheck_flag");
        // An empty or non-numeric need-detect node falls back to the status mask, so the devices
        // to check are those whose status bit is 1.
        if ("".equals(i2cBinaryNeedDectect)) {
            i2cBinaryNeedDectect = i2cBinaryStatus;
        }
        // With no usable status value, nothing is recorded and the list stays empty for
        // getI2cTestItems.
        if ("".equals(i2cBinaryStatus) ||
                "".equals(i2cBinaryNeedDectect)) {
            return;
        }
        getI2cNeedDectect(i2cBinaryNeedDectect);
        try {
            judgeI2c(context, i2cBinaryStatus);
        } catch (NumberFormatException e) {
            Log.i(TAG, "NumberFormatException");
        }
    }

    /**
     * Reads an i2c node and returns its value as a binary string, or an empty string
     * when the node is empty or not a number.
     */
    private static String readI2cNode(String i2cNode) {
        Log.i(TAG, "enter read I2C Need Detect");
        // The node holds decimal text; for example "5" becomes "101", meaning bits 0 and 2 are
        // set.
        String value = Utils.readFileByChars(i2cNode).trim();
        Log.i(TAG, "read node value is:" + value);
        String i2cBinaryString;
        if ("".equals(value)) {
            i2cBinaryString = "";
        } else {
            try {
                i2cBinaryString = Long.toBinaryString(Long.parseLong(value));
                Log.i(TAG, "i2c node binary result is " + i2cBinaryString);
                i2cBinaryString = i2cBinaryString.trim();
            } catch (NumberFormatException e) {
                Log.i(TAG, "i2c node binary result parse to string fail");
                i2cBinaryString = "";
            }
        }
        return i2cBinaryString;
    }

    /**
     * according to resutls of the test , get the exact result for I2C.
     */
    private static void judgeI2c(Context context, String i2cStatusStr) {
        int indexOfI2cCheckItems = 0;
        int i2cStatusStrLen = sI2cCheckItems.size();
        int binStringLen = i2cStatusStr.length();
        Log.i(TAG, "for1 : i2cNameArray length --> " + i2cStatusStrLen);
        for (; indexOfI2cCheckItems < i2cStatusStrLen; indexOfI2cCheckItems++) {
            String i2cNameStr = sI2cCheckItems.get(indexOfI2cCheckItems);
            String binaryStr;
            String status;

            Log.i(TAG, "for2 : i2cNameStr --> " + i2cNameStr);
            // Strips the "I2C_CHECK:" prefix so that native code gets the bare device name back
            // and returns that device's bit position.
            int index = DDTNativeInterface.getI2CIndex(i2cNameStr.substring(I2C_TEST.length()));
            Log.e(TAG, "i2c " + i2cNameStr + " index is " + index);
            // Bit positions count from the rightmost character; with status "101", index 0 reads
            // charAt(2)='1' (on) and index 1 reads charAt(1)='0' (off). A negative index or one
            // past the string's length counts as off.
            if (index >= 0 && index < binStringLen) {// there are many i2c instruments, needs to find exact i2c result
                binaryStr = String.valueOf(i2cStatusStr.charAt(binStringLen - index - 1));
                Log.i(TAG, "for3 : binaryStr --> " + binaryStr);
                if ("1".equals(binaryStr)) {
                    status = I2C_CHECK_SIGN;
                } else {
                    status = I2C_CHECK_OFF;
                }
            } else {
                Log.i(TAG, "for3: binaryStr is null");
                status = I2C_CHECK_OFF;
            }
            Log.i(TAG, "for4 : status --> " + status);
            // The run count goes up for every item, but the fail count only for items whose bit is
            // not 1.
            Utils.updateTimesOfTestItem(context, i2cNameStr);
            if (!status.equalsIgnoreCase(I2C_CHECK_SIGN)) {
                Log.i(TAG, "i2c " + i2cNameStr + " is off");
                Log.e(TAG, "ERROR CODE : I2C_TEST_FAIL_NULL");
                // set the times of failure.
                int failTimes = Utils.getPreferenceValue(context, "ddt_fail_times", i2cNameStr);
                Utils.setPreferenceValue(context, "ddt_fail_times", i2cNameStr, failTimes + 1);
            }
        }
    }


    /**
     * Walks the binary mask from its least significant bit. For each '1' at position i it asks
     * native code for that device's name and adds it, skipping empty names, so items end up in
     * ascending bit order.
     */
    private static void getI2cNeedDectect(String i2cNodeStr) {
        int len = i2cNodeStr.length();
        char needDetect = '1';
        for (int index = 0; index < len; index++) {
            /**
             * index -- 0 : 0 is Count from right to left
             */
            if (needDetect == i2cNodeStr.charAt(len - index - 1)) {
                String i2cName = DDTNativeInterface.getI2CName(index);
                if (!"".equals(i2cName)) {
                    sI2cCheckItems.add(I2C_TEST + i2cName);
                    Log.i(TAG, "need detec i2c instrument name is " + DDTNativeInterface.getI2CName(index));
                }
            }
        }
    }

    /**
     * Function: Get candidate list of i2c test items.
     *
     * @return ArrayList<String>, items need to be tested.
     */
    public static ArrayList<String> getI2cTestItems() {
        Log.i(TAG, "be about to get I2C items");
        return sI2cCheckItems;
    }

    /**
     * Function: Initiate i2c test items.
     *
     * @return Return true when the test items are initiate successfully.
     */
    public static boolean initTestLists() {
        Log.i(TAG, "init i2c test lists");
        if (sI2cCheckItems == null) {
            Log.e(TAG, "DDTErrorCode.I2C_TEST_ITEM_NULL");
            return false;
        }
        // Kept in a static field because disposeResultChecked reads it later to decide pass or
        // fail.
        sDevI2cInfo = DDTNativeInterface.getI2CInfo("mI2cInfo");
        Log.i(TAG, "result of i2c checking : " + sDevI2cInfo);
        if (sDevI2cInfo == -1) {
            Log.e(TAG, "I2C_TEST_JNI_ERROR_STRING_CONVERT_CHAR");
            return false;
        }

        String i2cDevicesName = DDTNativeInterface.getI2CDevicesName();
        if (TextUtils.isEmpty(i2cDevicesName)) {
            Log.e(TAG, "DDTErrorCode.I2C_TEST_INFO_NULL");
            return false;
        }
        Log.i(TAG, "names of i2c devices : " + i2cDevicesName);
        // Names are separated by ';' and appended in reverse, so the last name gets list position
        // 0 and is tested against bit 0. For "a;b;c" the list becomes c, b, a. The list is not
        // cleared here; getI2cInfoList clears it before calling.
        String[] devsNames = i2cDevicesName.split(";");
        int lengthOfI2cDevices = devsNames.length;
        int i = lengthOfI2cDevices - 1;
        while (i >= 0) {
            sI2cCheckItems.add(I2C_TEST + devsNames[i]);
            i--;
        }
        return true;
    }

    /**
     * according to resutls of the test , get the exact result for I2C.
     */
    private static void disposeResultChecked(Context context) {
        Log.i(TAG, "be about to dispose i2c check result");
        if (context == null) {
            Log.e(TAG, "I2C_TEST_CONTEXT_NULL");
            return;
        }
        if (sI2cCheckItems == null) {
            Log.e(TAG, "I2C_TEST_ITEM_NULL");
            return;
        }

        int lengthOfI2cDevices = sI2cCheckItems.size();
        // Single-bit mask for the current list position, starting at bit 0. It is shifted even for
        // skipped empty names so that bit positions stay aligned with list positions.
        int checkBitByte = 1;
        for (int index = 0; index < lengthOfI2cDevices; index++) {
            String itemName = sI2cCheckItems.get(index);
            if (TextUtils.isEmpty(itemName)) {
                Log.e(TAG, "I2C_TEST_ITEM_NULL");
                checkBitByte = checkBitByte << 1;
                continue;
            }
            // set failure code
            String binaryInfo = Integer.toString(index);
            // Pads the decimal index on the left with the template's leading characters to keep
            // the code 8 characters long.
            int lengthGap = MASK_OF_I2C_FAILURE_CODE.length() - binaryInfo.length();
            String failureCode = MASK_OF_I2C_FAILURE_CODE.substring(0, lengthGap) + index;
            // save failure code
            Utils.updateTimesOfTestItem(context, itemName);
            String itemNameFailed = itemName + "_" + failureCode;
            // A clear bit means failure: the item's extra string is saved as "name_code" and its
            // fail count is increased by one.
            if ((sDevI2cInfo & checkBitByte) == 0) {
                Log.e(TAG, failureCode);
                Utils.setPreferenceStringValue(context, "ddt_extra_string", itemName, itemNameFailed);
                int failTimes = Utils.getPreferenceValue(context, "ddt_fail_times", itemName);
                Utils.setPreferenceValue(context, "ddt_fail_times", itemName, failTimes + 1);
            }
            checkBitByte = checkBitByte << 1;
        }
    }

}
