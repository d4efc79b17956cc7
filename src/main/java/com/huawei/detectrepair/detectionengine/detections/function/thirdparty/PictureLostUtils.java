/*
 * Helpers shared by the deletion-log parser. They strip process-name suffixes, list installed
 * apps, turn serial-number characters into a date number, and assemble byte runs into numbers. The
 * byte helpers pick their byte order from ByteOrder.nativeOrder() of the running device.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class PictureLostUtils {

    private static final String TAG = "PictureLostUtils";
    private static final String COLON_STR = ":";
    private static final int MAX_MONTH = 12;
    private static final int MIN_MONTH_DAY = 1;
    private static final int MAX_DAY = 31;

    public static String compriseProcessName(String processName) {
        //去掉冒号后的进程后缀
        int iIdx = processName.indexOf(COLON_STR);
        if (iIdx >= 0) { //只保留冒号前的部分
            return processName.substring(0, iIdx);
        }
        return processName;
    }

    public static List<ApplicationInfo> getApplicationInfos(Context context) {
        List<ApplicationInfo> apkinformList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            apkinformList = packageManager.getInstalledApplications(1);
        }
        return apkinformList;
    }

    /**
     * 将获取的工厂时间格式化为实际时间，如：“YYMDD” --->5位
     *
     * @return factoryDate0，工厂日期，unkonw显示时默认0；
     */
    public static int getFactoryDateToInt() {
        int factoryDate0 = 0;
        String dateReference = CommonUtils.getPropSN();
        // The serial needs at least 16 characters; otherwise 0 is returned, the same result as any
        // parse or range failure below.
        if (!NullUtil.isNotNull(dateReference) || (dateReference.length() < 16)) {
            return factoryDate0;
        }
        // Characters 5 to 9 are read as YYMDD: two decimal year digits, one hexadecimal month
        // digit and two decimal day digits.
        String date = dateReference.substring(5, 10);
        Log.d(TAG, "[getFactoryDateToInt] date = " + date);
        int year;
        int month;
        int day;
        try {
            year = Integer.parseInt(date.substring(0, 2));
            // Parsing in radix 16 lets one character cover months 10 to 12 as A to C; the range
            // check rejects 0 and values above 12.
            month = Integer.parseInt(date.substring(2, 3), 16);
            if ((month < MIN_MONTH_DAY) || (month > MAX_MONTH)) {
                return factoryDate0;
            }
            day = Integer.parseInt(date.substring(3, 5));
            if ((day < MIN_MONTH_DAY) || (day > MAX_DAY)) {
                return factoryDate0;
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return factoryDate0;
        }
        // The year is offset by 2000, and month and day are zero-padded to two digits (month 3
        // becomes "03"), giving an eight-digit yyyymmdd number.
        String yy = String.valueOf(year + 2000);
        String mm = month < 10 ? "0" + String.valueOf(month) : String.valueOf(month);
        String dd = day < 10 ? "0" + String.valueOf(day) : String.valueOf(day);
        StringBuilder sb = new StringBuilder();
        sb.append(yy);
        sb.append(mm);
        sb.append(dd);
        try {
            factoryDate0 = Integer.valueOf(sb.toString());
        } catch (NumberFormatException e) {
            Log.e(TAG, "[getFactoryDateToInt] NumberFormatException =");
        }
        return factoryDate0;
    }

    /**
     * 按本机字节序将8个byte拷贝到long中
     *
     * @param b 数组
     * @return 转换后的long
     */
    static long byteArrayToLong(byte[] b, int start) {
        long l = 0;
        if (NullUtil.isNull(b) || (b.length - start < 8)) {
            Log.e(TAG, "byteArrayToLong: the array is null or fewer than eight bytes from start ");
            return l;
        }
        // bigengian is true on little-endian devices, where byte i lands at bits 8*i; otherwise
        // byte i lands at bits 8*(7-i). On a little-endian device, bytes 01 02 followed by six
        // zeros give 0x0201 = 513.
        boolean bigengian = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN; //true小端机
        int offset;
        for (int i = 0; i < 8; i++) {
            offset = bigengian ? i : (7 - i);
            offset = offset << 3;
            // Masking with 0xff at the same shift removes the sign extension of negative bytes, so
            // a byte 0xFF adds 255 at its position instead of setting all higher bits.
            l |= ((long) 0xff << offset) & (((long) b[start + i] << offset));
        }
        return l;
    }

    /**
     * 按本机字节序将4个byte拷贝到int中
     *
     * @param b 数组
     * @return 转换后的int
     */
    static int byteArrayToInt(byte[] b, int start) {
        int l = 0;
        // Returns 0 when the array is null or fewer than four bytes remain after start.
        if (NullUtil.isNull(b) || (b.length - start < 4)) {
            Log.e(TAG, "byteArrayToInt: the array is null or fewer than four bytes from start ");
            return l;
        }
        boolean bigEndian = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN; //true小端机
        for (int i = 0; i < 4; i++) {
            int offset = (bigEndian ? i : (3 - i));
            offset = offset << 3;
            // The long mask keeps only the shifted byte, and the compound assignment narrows the
            // result back to int.
            l |= ((long) 0xff << offset) & (((long) b[start + i] << offset));
        }
        return l;
    }
}
