/*
 * Reads calibration values from a sensor node file as comma-separated text and turns them into an
 * int array. It can also copy a raw resource out to a file on external storage. getRGBData calls
 * read, which first uses write to put "3" into the same file and then keeps the last line it
 * reads. getInt then reduces each comma-separated field to its digits. One shared instance comes
 * from getInstance, and setRgbDataFilePath changes the file that later reads use.
 */
package com.huawei.environment.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalibrationDataUtil {

    private static final String TAG = "CalibrationDataUtil";
    private Context context;
    private String rgbDataFilePath = "/sys/class/sensors/als_sensor/als_calibrate_under_tp";//路径

    public static CalibrationDataUtil calibrationDataUtil;

    private CalibrationDataUtil(Context context) {
        this.context = context;
    }

    public static CalibrationDataUtil getInstance(Context context) {
        // Locking on the class keeps two threads from each creating an instance; once one exists,
        // the Context passed on later calls is ignored.
        synchronized (CalibrationDataUtil.class) {
            if (calibrationDataUtil == null) {
                calibrationDataUtil = new CalibrationDataUtil(context);
            }
        }
        return calibrationDataUtil;
    }

    public void setRgbDataFilePath(String path) {
        this.rgbDataFilePath = path;
    }

    /**
     * Deletes any existing file first so that the FileOutputStream recreates it holding only the
     * resource's bytes, and returns the file's absolute path. The whole resource is buffered in
     * memory before one write, and any I/O failure propagates to the caller.
     */
    public String copyToSDCard(String sdcardPath, String fileName, int resId) throws Throwable {
        InputStream is = context.getResources().openRawResource((resId));
        File file = new File(sdcardPath, fileName);
        if (file.exists()) {
            file.delete();
        } else {
            file.createNewFile();
        }

        FileOutputStream fileOutputStream = new FileOutputStream(file);
        byte[] buffer = new byte[10];
        int len = 0;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while ((len = is.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }
        fileOutputStream.write(byteArrayOutputStream.toByteArray());

        byteArrayOutputStream.close();
        is.close();
        fileOutputStream.flush();
        fileOutputStream.close();
        return file.getAbsolutePath();
    }

    public void deleteConData(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public int[] getRGBData() {
        int rgbData[] = null;
        // read returns null when the file cannot be read or is empty, and this method then returns
        // null too; e.g. "12,34,56" becomes [12, 34, 56].
        String curLightStr = read();
        Log.i(TAG, String.valueOf(curLightStr));
        if (!TextUtils.isEmpty(curLightStr)) {
            String[] curLightStrEdit = curLightStr.split(",");
            rgbData = new int[curLightStrEdit.length];
            for (int i = 0; i < curLightStrEdit.length; i++) {
                rgbData[i] = getInt(curLightStrEdit[i]);
            }
        }
        return rgbData;
    }

    private String read() {
        FileReader fr;
        BufferedReader br;
        String buff;
        try {
            buff = null;
            String filPath = rgbDataFilePath;
            // A failed write is only logged, so the read still goes ahead.
            write(filPath, "3");
            fr = new FileReader(filPath);
            br = new BufferedReader(fr);

            // Each line overwrites buff, so lines "a" then "b" yield "b", and an empty file yields
            // null.
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }

                if (line != null) {
                    buff = line;
                }
            }
            fr.close();
            br.close();
            return buff;
        } catch (IOException e) {
            Log.e(TAG, "read IOException");
            return null;
        }
    }

    private void write(String filePath, String str) {
        FileWriter fw;
        BufferedWriter bw;
        try {
            fw = new FileWriter(filePath);
            bw = new BufferedWriter(fw);
            String realString = "" + str;
            bw.write(realString);

            bw.close();
            fw.close();
        } catch (IOException e) {
            Log.e(TAG, "write IOException");
        }
    }

    /**
     * Removes every character outside 0-9 before parsing, so " 25\n" gives 25, "-7" gives 7 and
     * "1.5" gives 15; an empty or null field gives 0.
     */
    private int getInt(String rgb) {
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        int rgbNum = 0;
        if (!TextUtils.isEmpty(rgb)) {
            Matcher m = p.matcher(rgb);
            rgbNum = Integer.valueOf(m.replaceAll("").trim());
        }
        return rgbNum;
    }
}
