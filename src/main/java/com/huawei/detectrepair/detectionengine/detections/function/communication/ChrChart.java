/*
 * Opens three diagnostic databases at fixed device paths, passes their handles to a signal chart
 * and a call check, then closes them. chartChr drives the sequence. It checks the detect flag and
 * opens every database through the three open methods. It then runs ChrSignalChart with all three
 * handles and ChrCallCheck with only the repair-helper handle, and finally releases every handle.
 * The handle fields are shared state: null before opening and reset to null by closeRelateDb, so
 * each chartChr call works on freshly opened handles.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;

import java.io.File;

public class ChrChart {
    private static final String TAG = "ChrChart";
    private String mDbPathHisiForR = "/log/chr/";
    private String mDbNameForR = "HwRepairHelper.db";
    private String mDbPathHisiForP = "/data/log/protocol/";
    private String mDbNameForP = "protocol.db";
    private String mLogDbFullPath = "/data/log/log.db";
    /**
     * Stays null when its file is missing; if the file exists but does not open, it still holds
     * that unopened DbUtil until closeRelateDb runs.
     */
    private DbUtil mHelperDbUtil;
    private DbUtil mProtocalDbUtil;
    private DbUtil mLogDbUtil;
    /**
     * Passed unchanged to the support check and to both chart helpers.
     */
    private int mDetectFlag;

    public ChrChart(int eventFlag) {
        mHelperDbUtil = null;
        mProtocalDbUtil = null;
        mLogDbUtil = null;
        mDetectFlag = eventFlag;
    }

    private boolean openHwRepairHelperDb() {
        boolean isOpenDb = true;
        String dbPath = mDbPathHisiForR + mDbNameForR;
        File file = new File(dbPath);
        if (!file.exists()) {
            Log.i(TAG, "The HwRepairHelper.db file in the /log/chr/Database/ directory does not exist!");
            return false;
        }
        mHelperDbUtil = new DbUtil(dbPath);
        if (!mHelperDbUtil.isOpenDb()) {
            Log.d(TAG, "openHwRepairHelperDb failed.");
            isOpenDb = false;
        }
        return isOpenDb;
    }

    private boolean openProtocalDb() {
        boolean isOpenDb = true;
        String dbPath = mDbPathHisiForP + mDbNameForP;
        File file = new File(dbPath);
        if (!file.exists()) {
            Log.i(TAG, "The protocol.db file in the /data/log/protocol/ directory does not exist!");
            return false;
        }
        mProtocalDbUtil = new DbUtil(dbPath);
        if (!mProtocalDbUtil.isOpenDb()) {
            Log.d(TAG, "openProtocolDb failed.");
            isOpenDb = false;
        }
        return isOpenDb;
    }

    private boolean openLogDb() {
        boolean isOpenDb = true;
        File file = new File(mLogDbFullPath);
        if (!file.exists()) {
            Log.i(TAG, "The log.db file in the /data/log/ directory does not exist!");
            return false;
        }
        mLogDbUtil = new DbUtil(mLogDbFullPath);
        if (!mLogDbUtil.isOpenDb()) {
            Log.d(TAG, "openLogDb failed.");
            isOpenDb = false;
        }
        return isOpenDb;
    }

    private boolean isOpenRelateDbSuc() {
        boolean isOpenProtocalDbSuc = openProtocalDb();
        boolean isOpenLogDbSuc = openLogDb();
        boolean isOpenHwRepairHelperDbSuc = openHwRepairHelperDb();
        // The non-short-circuit & makes all three open attempts run even after one fails, so every
        // database that can be opened is opened and later closed.
        return isOpenProtocalDbSuc & isOpenLogDbSuc & isOpenHwRepairHelperDbSuc;
    }

    private void closeRelateDb() {
        if (mHelperDbUtil != null) {
            mHelperDbUtil.closeDb();
            mHelperDbUtil = null;
        }
        if (mProtocalDbUtil != null) {
            mProtocalDbUtil.closeDb();
            mProtocalDbUtil = null;
        }
        if (mLogDbUtil != null) {
            mLogDbUtil.closeDb();
            mLogDbUtil = null;
        }
    }

    public void chartChr(Context context) {
        if (!DetectUtil.isSupportRemoteChart(mDetectFlag)) {
            return;
        }
        boolean isCharted;
        // A failed open is only logged; both charts still run with whatever handles were set,
        // which may be null.
        if (!isOpenRelateDbSuc()) {
            Log.i(TAG, "something is worng when open db !");
        }
        ChrSignalChart mChrSignalChart = new ChrSignalChart(mDetectFlag);
        isCharted = mChrSignalChart.signalChart(context, mProtocalDbUtil, mLogDbUtil, mHelperDbUtil);
        if (!isCharted) {
            Log.i(TAG, "Signal chart Failed!");
        }
        ChrCallCheck mChrCallChart = new ChrCallCheck(mDetectFlag);
        isCharted = mChrCallChart.callTest(context, mHelperDbUtil);
        if (!isCharted) {
            Log.i(TAG, "Call chart Failed!");
        }
        // Runs after both charts so neither sees a closed handle, and nulling the fields lets a
        // later chartChr call reopen from scratch.
        closeRelateDb();
    }
}
