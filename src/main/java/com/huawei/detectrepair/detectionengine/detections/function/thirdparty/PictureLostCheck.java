/*
 * Finds third-party apps that deleted pictures and reports the five most recent as a fault result.
 * startDetection first computes a cutoff time from the factory date and the last reset. It then
 * reads lost-picture records through ObtainLostLog and drops records from listed packages or older
 * than the cutoff, merging back-to-back records of one package. It sorts the rest newest first and
 * turns up to five of them into an AppResult. mFactoryDate must be set before the merge step reads
 * it, and the last step fills mShowNum and mPictureLostResult.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.picture.util.ObtainLostLog;
import com.huawei.detectrepair.detectionengine.detections.function.picture.util.PictureLostRecord;
import com.huawei.detectrepair.detectionengine.detections.function.picture.util.PictureLostUtils;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 图库丢失图片
 */
public class PictureLostCheck {
    private static final int SORT_LARGER = 1;

    private static final int SORT_LESS = -1;

    /**
     * Merge window in seconds (600), in the same unit as the records' delete times.
     */
    private static final int TEN_MINUTES = 10 * 60;

    /**
     * Null means no reportable deletion was found; startDetection returns this value as is.
     */
    private AppResult mPictureLostResult = null;

    /**
     * Number of entries added to the result, capped at TOP5_ITEMS.
     */
    private int mShowNum = 0;

    private static final String PACKAGE_NAME_OF_CAMERA = "com.huawei.camera";

    private static final String PACKAGE_NAME_OF_MEDIA = "android.process.media";

    private static final String PACKAGE_NAME_OF_GALLERY = "com.android.gallery3d";

    private static final String PACKAGE_NAME_OF_FILEMANAGE = "com.huawei.hidisk";

    /**
     * Packages whose deletions are never reported; comprisePictureLostRecord skips their records
     * before any merging.
     */
    private static final String[] WHILE_LISTS = {
            PACKAGE_NAME_OF_CAMERA,
            PACKAGE_NAME_OF_MEDIA,
            PACKAGE_NAME_OF_GALLERY,
            PACKAGE_NAME_OF_FILEMANAGE
    };

    private static final int NUMBER_DAY = 60;

    private static final int TIME_UNIT_OF_ONE_DAY = 86400;

    private static final int TIME_UNIT = 1000;

    private static final int SUPPORT_EMUI_VERSION = 5;

    private static final String TAG = "PictureLostCheck";

    private static final int LIST_INIT_SIZE = 16;

    private static final int TOP5_ITEMS = 5;

    /**
     * Cutoff in milliseconds from getRealTime; records deleted before it are skipped.
     */
    private long mFactoryDate;

    private Context mContext = null;

    public PictureLostCheck(Context context) {
        mContext = context;
    }
    /**
     *
     * @return Judge if has supported pictureLost detection
     */

    public boolean isSupportPictureLostCheck() {
        // Detection is supported only when the version reported by CommonUtils is 5 or above.
        return CommonUtils.getEmuiVersion() >= SUPPORT_EMUI_VERSION;
    }

    /**
     *
     * @return mPictureLostResult picture lost
     */
    public AppResult startDetection() {
        Log.d(TAG, "startDetection");
        // The cutoff must be set first, because the merge step reads mFactoryDate through
        // hasContainWhileList.
        mFactoryDate = getRealTime();
        List<PictureLostRecord> pictureLostRecords = handlePictureLostRecord();
        List<PictureLostRecord> comprisePictureLostRecordList = comprisePictureLostRecord(pictureLostRecords);
        sortPictureLostRecordList(comprisePictureLostRecordList);
        getLastTop5Items(comprisePictureLostRecordList);
        return mPictureLostResult;
    }

    /**
     *
     * @return mShowNum
     */
    public int getShowNum() {
        return mShowNum;
    }

    private void getLastTop5Items(List<PictureLostRecord> pictureLostRecords) {
        if (!NullUtil.isNull(pictureLostRecords)) {
            // Each reported record adds three extras in order: formatted time, package name and
            // count, so five entries give fifteen extras.
            mPictureLostResult = new AppResult("847001011", "547001011", 3);
            int recordSize = pictureLostRecords.size();
            for (int loop = 0; loop < recordSize; loop++) {
                PictureLostRecord thirdAppRecord = pictureLostRecords.get(loop);
                if (NullUtil.isNull(thirdAppRecord)) {
                    continue;
                }
                String photoAlbumName = thirdAppRecord.getPhotoAlbumName();
                String thirdApkPackageName = thirdAppRecord.getThirdApkPackageName();
                int count = thirdAppRecord.getCount();
                long deleteTime = thirdAppRecord.getDeleteTime();
                // Records missing a package or album name are skipped without using a slot, and
                // the loop stops once five entries were added.
                if (!NullUtil.isNull(thirdApkPackageName) && !NullUtil.isNull(photoAlbumName)) {
                    if (mShowNum >= TOP5_ITEMS) {
                        break;
                    }
                    mShowNum++;
                    setTestResult(thirdApkPackageName, deleteTime, count);
                }
            }
            // If no record qualified, the empty result is dropped so the caller sees no fault.
            if (mShowNum <= 0) {
                mPictureLostResult = null;
            }
        } else {
            // With a list rejected by NullUtil.isNull, the result keeps its earlier value, which
            // is null on a fresh instance.
            Log.e(TAG, "getLastTop5Items: the entryList is null");
        }
    }

    private String getFormatTime(long deleteTime) {
        boolean isChinese;
        // Non-global builds use the localized pattern from resources, while global builds use a
        // fixed pattern.
        if (!CountryUtils.isGlobal()) {
            isChinese = true;
        } else {
            isChinese = false;
        }
        String time;
        if (isChinese) {
            String formatTime = mContext.getString(R.string.third_app_time);
            // Delete times are in seconds, so they are multiplied by 1000 to give DateUtil
            // milliseconds.
            time = DateUtil.dateLng2Str(deleteTime * TIME_UNIT, formatTime);
        } else {
            String formatTime = "yyyy-MM-dd HH:mm:ss";
            time = DateUtil.dateLng2Str(deleteTime * TIME_UNIT, formatTime);
        }
        return time;
    }

    private void setTestResult(String thirdApkPackageName, long deleteTime, int count) {
        String time = getFormatTime(deleteTime);
        mPictureLostResult.addFaultExtra(time);
        mPictureLostResult.addFaultExtra(thirdApkPackageName);
        mPictureLostResult.addFaultExtra(String.valueOf(count));
    }

    private void sortPictureLostRecordList(List<PictureLostRecord> pictureLostRecords) {
        if (NullUtil.isNull(pictureLostRecords)) {
            Log.e(TAG, "sortThirdAppRecordListthe entryList is null");
            return;
        }
        // Newer and later-added records come first
        Collections.sort(pictureLostRecords, (o1, o2) -> {
            // Null records sort to the front; the top-five loop later skips them.
            if (o1 == null && o2 == null) {
                return 0;
            }
            if (o1 == null) {
                return SORT_LESS;
            }
            if (o2 == null) {
                return SORT_LARGER;
            }
            // Newer delete time comes first, and among equal times the one added later comes
            // first.
            int timeCompare = Long.compare(o2.getDeleteTime(), o1.getDeleteTime());
            if (timeCompare != 0) {
                return timeCompare;
            }
            // sortCount is the record's index in the merged list, so the larger value was added
            // later.
            return Integer.compare(o2.getSortCount(), o1.getSortCount());
        });
    }

    private boolean isPictureLostRecordSame(PictureLostRecord thirdAppRecordCurrent, PictureLostRecord thirdAppRecordTemp) {
        boolean isSame = false;
        if (NullUtil.isNull(thirdAppRecordTemp) || NullUtil.isNull(thirdAppRecordCurrent)) {
            Log.e(TAG, "date is null");
        } else {
            String thirdApkPackageNameCurrent = thirdAppRecordCurrent.getThirdApkPackageName();
            long deleteTimeCurrent = thirdAppRecordCurrent.getDeleteTime();
            String thirdApkPackageNameTemp = thirdAppRecordTemp.getThirdApkPackageName();
            long deleteTimeTemp = thirdAppRecordTemp.getDeleteTime();
            if (thirdApkPackageNameTemp.equals(thirdApkPackageNameCurrent)) {
                // Only an upper bound is checked: with the kept record at 1000, a current record
                // at 1599 matches but one at 1600 does not, and any earlier current time also
                // matches.
                if (deleteTimeCurrent < deleteTimeTemp + TEN_MINUTES) {
                    isSame = true;
                }
            }
        }
        return isSame;
    }

    private long getRealTime() {
        int factoryData = PictureLostUtils.getFactoryDateToInt();
        // The factory date arrives as an int of yyyyMMdd digits and is parsed to milliseconds.
        long longFactorDate = DateUtil.dateStr2Lng(Integer.toString(factoryData), "yyyyMMdd");
        ParseRecoveryLog recoveryLog = new ParseRecoveryLog();
        long resetTime = recoveryLog.getResetTime();
        // Factory date plus sixty days, or the last reset time if that is later
        longFactorDate = (longFactorDate / TIME_UNIT + TIME_UNIT_OF_ONE_DAY * NUMBER_DAY) * TIME_UNIT;
        if (longFactorDate <= resetTime) {
            longFactorDate = resetTime;
        }
        Log.d(TAG, "record " + longFactorDate);
        return longFactorDate;
    }

    private boolean hasContainWhileList(PictureLostRecord thirdAppRecordCurrent) {
        boolean isContains = false;
        ArrayList<String> whileLists = new ArrayList<>(Arrays.asList(WHILE_LISTS));
        // The delete time is scaled to milliseconds to compare with the cutoff, and a record
        // exactly at the cutoff is kept.
        if (whileLists.contains(thirdAppRecordCurrent.getThirdApkPackageName())
                || mFactoryDate > (thirdAppRecordCurrent.getDeleteTime() * TIME_UNIT)) {
            isContains = true;
        }

        return isContains;
    }

    private List<PictureLostRecord> comprisePictureLostRecord(List<PictureLostRecord> pictureLostRecords) {
        if (NullUtil.isNull(pictureLostRecords)) {
            Log.e(TAG, "comprisePictureLostRecord" + ":the entryArrayList is null");
            return pictureLostRecords;
        }
        List<PictureLostRecord> thirdAppRecordTempList = new ArrayList<>(LIST_INIT_SIZE);
        for (PictureLostRecord thirdAppRecordCurrent : pictureLostRecords) {
            boolean isContains = false;
            if (hasContainWhileList(thirdAppRecordCurrent)) {
                continue;
            }
            // Only the last kept record is compared, so merging joins only runs of one package
            // that are adjacent in the input order.
            int tempListSize = thirdAppRecordTempList.size();
            if (tempListSize > 0) {
                PictureLostRecord thirdAppRecordTemp = thirdAppRecordTempList.get(tempListSize - 1);
                if (!NullUtil.isNull(thirdAppRecordTemp)) {
                    boolean isSameApp = isPictureLostRecordSame(thirdAppRecordCurrent, thirdAppRecordTemp);
                    if (isSameApp) {
                        isContains = true;
                        // The kept record absorbs the count but keeps its own delete time, so the
                        // window stays anchored at the first record of a run: package A at 1000
                        // (2), 1300 (3) and 1700 (1) gives A at 1000 with 5, then A at 1700 with
                        // 1.
                        thirdAppRecordTemp.setCount(thirdAppRecordTemp.getCount() + thirdAppRecordCurrent.getCount());
                    }
                }
            }
            if (!isContains) {
                // sortCount records insertion order and later breaks ties in the sort.
                thirdAppRecordCurrent.setSortCount(tempListSize);
                thirdAppRecordTempList.add(thirdAppRecordCurrent);
            }
        }
        // A new list is returned, but it holds the same record objects, whose counts may have been
        // changed in place.
        pictureLostRecords = thirdAppRecordTempList;
        return pictureLostRecords;
    }

    private List<PictureLostRecord> handlePictureLostRecord() {
        ObtainLostLog obtainLostLog = new ObtainLostLog();
        // Raw records come from parsing the log file, and the order they are returned in is the
        // order the merge step relies on.
        return obtainLostLog.analyseLogFile(mContext);
    }
}
