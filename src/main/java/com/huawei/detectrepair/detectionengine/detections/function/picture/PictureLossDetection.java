/*
 * Runs a series of photo-loss checks and saves a fault and advice pair for each condition found.
 * The constructor parses the log service to read a reset time and keeps the fault tree instance.
 * startDetection acts only for flags 0, 1 and 2. Flag 0 runs the multi-user check, the album cloud
 * check and the fault tree result, then stops. Flags 1 and 2 go on to check the privacy user, the
 * cloud account, the cloud backup switch, .nomedia files and SD card use, and then add a table of
 * recent photo deletions read from logs. Each cloud state is read from a content provider after
 * ProviderUtil.isUriValid accepts the URI, and every cursor is closed in a finally block.
 */
package com.huawei.detectrepair.detectionengine.detections.function.picture;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.detections.function.picture.util.ObtainLostLog;
import com.huawei.detectrepair.detectionengine.detections.function.picture.util.PictureLostRecord;
import com.huawei.detectrepair.detectionengine.detections.function.picture.util.PictureLostUtils;
import com.huawei.detectrepair.detectionengine.detections.function.picture.xml.PictureLossNode;
import com.huawei.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.huawei.detectrepair.detectionengine.utils.PrivacyUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.FileParse;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * detecting objects may be lost photos are judged and recommended processing methods.
 *
 */
public class PictureLossDetection extends AbstractDetection {
    private static final String TAG = PictureLossDetection.class.getSimpleName();

    /**
     * States of the cloud account; only HICLOUD_STATE_LOGON makes isHiCloudAccountOpen return
     * true.
     */
    private static final int HICLOUD_STATE_NOT_EXIST = 0;

    private static final int HICLOUD_STATE_LOGON = 1;

    private static final int HICLOUD_STATE_LOGOFF = 2;

    /**
     * The value Cursor.getColumnIndex returns when the requested column is absent.
     */
    private static final int RESULT_NO_COLUMN = -1;

    /**
     * A row of the backup provider with this switch_status value means the cloud service is on.
     */
    private static final int HW_CLOUD_SERVICE_SWITCH_STATUS_ON = 1; // ON

    private static final Uri ALBUM_CLOUD_PROVIDER_URI =
            Uri.parse("content://com.huawei.android.cg.albumProvider/switchStatus");

    private static final Uri HICLOUD_ACCOUNT_PROVIDER_URI =
            Uri.parse("content://com.huawei.android.hicloud.loginProvider/login_user");

    private static final String COLUMN_ACCOUNTNAME = "accountName";

    private static final String FAULT_ID_MULTI_USER = "849002001";

    private static final String ADVICE_ID_MULTI_USER = "549002001";

    private static final String FAULT_ID_PRIVACY_USER = "849002002";

    private static final String ADVICE_ID_PRIVACY_USER = "549002002";

    private static final String FAULT_ID_ALBUM_CLOUD = "849002003";

    private static final String ADVICE_ID_ALBUM_CLOUD = "549002003";

    private static final String FAULT_ID_HICLOUD_ACCOUNT = "849002004";

    private static final String ADVICE_ID_HICLOUD_ACCOUNT = "549002004";

    private static final String FAULT_ID_HW_CLOUD_SERVICE = "849002005";

    private static final String ADVICE_ID_HWCLOUD_SERVICE = "549002005";

    private static final String FAULT_ID_EXIST_NOMEDIA_FILES = "849002006";

    private static final String ADVICE_ID_EXIST_NOMEDIA_FILES = "549002006";

    private static final String FAULT_ID_USE_SD_CARD = "849002008";

    private static final String ADVICE_ID_USE_SD_CARD = "549002008";

    private static final String MODULE = "PictureLost";

    private static final int MIN_USER_COUNT = 1;

    private static final String EMPTY_STRING = "";

    private static final String TREE_TAG = "Application";

    private static final int INIT_CAPACITY = 8;

    /**
     * Lower bound for deletion records; isTimeValid compares it with Date.getTime() milliseconds
     * and uses it only when it is later than one week ago.
     */
    private long mResetTime;

    private FaultTreeInstance mFtInstance;

    /**
     * constructors.
     *
     * @param context the context
     * @param detectFlag the detect flag
     * @param instance the instance
     */
    public PictureLossDetection(Context context, int detectFlag, FaultTreeInstance instance) {
        super(context, detectFlag);
        this.mModule = MODULE;
        // parseLogService runs before FileParse.getResetTime is read.
        FileParse fileParse = new FileParse();
        fileParse.parseLogService();
        this.mResetTime = FileParse.getResetTime();
        this.mFtInstance = instance;
    }

    @Override
    public void startDetection() {
        // For any other flag the method returns without checking anything and without updating the
        // result.
        if (this.mDetectFlag != 1
                && this.mDetectFlag != 2
                && this.mDetectFlag != 0) {
            return;
        }

        this.detect(this.isSupportMultiUser(), FAULT_ID_MULTI_USER, ADVICE_ID_MULTI_USER, 3);
        this.detect(!this.isEnableAlbumCloud(), FAULT_ID_ALBUM_CLOUD, ADVICE_ID_ALBUM_CLOUD, 3);
        handlerFaultTreeResult();
        // Flag 0 ends after the multi-user, album cloud and fault tree checks; the remaining
        // checks run only for flags 1 and 2.
        if (this.mDetectFlag == 0) {
            this.updateResult(0);
            return;
        }
        this.detect(this.isSupportPrivacyUser(), FAULT_ID_PRIVACY_USER, ADVICE_ID_PRIVACY_USER, 3);
        this.detect(!this.isHiCloudAccountOpen(), FAULT_ID_HICLOUD_ACCOUNT, ADVICE_ID_HICLOUD_ACCOUNT, 3);
        this.detect(!this.isHwCloudServiceOpen(), FAULT_ID_HW_CLOUD_SERVICE, ADVICE_ID_HWCLOUD_SERVICE, 3);

        String existNoMediaFilePathNames = this.getExistNoMediaFilePathNames();
        if (!TextUtils.isEmpty(existNoMediaFilePathNames)) {
            // The helper's string is passed on as a single-element list attached to the .nomedia
            // fault, and that fault is saved only when the string is not empty.
            List<String> pathNameList = Collections.singletonList(existNoMediaFilePathNames);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mModule,
                    FAULT_ID_EXIST_NOMEDIA_FILES, pathNameList, 3);
            this.saveFaultAndAdvice(FAULT_ID_EXIST_NOMEDIA_FILES, ADVICE_ID_EXIST_NOMEDIA_FILES, 3);
        }
        this.detect(PictureDetectionUtil.isUsedSdCard(), FAULT_ID_USE_SD_CARD, ADVICE_ID_USE_SD_CARD, 3);
        // Deletion history is added before updateResult, so the chart is part of the saved result.
        this.handlerDeleteHistory();
        this.updateResult(0);
    }

    private void handlerFaultTreeResult() {
        if (this.mFtInstance == null) {
            Log.e(TAG, "mFtInstance is null");
            return;
        }
        // Reads the results of the "Application" tree; its fault trees are saved under the
        // "consumption" key.
        IncludeTreeInfoResult ftaResult = this.mFtInstance.getNormalDetectionResult(TREE_TAG);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultTreeDetails("consumption",
                ftaResult.getFaultTrees());
        List<DetectionNormalResult> ftaResultList = ftaResult.getDetectionNormalResults();
        if (NullUtil.isNull(ftaResultList)) {
            Log.e(TAG, "mFtaResultList is null");
            return;
        }

        // Only the first result with ID 849002009 is saved. Its advice is the first suggestion ID,
        // or an empty string when there are none.
        for (DetectionNormalResult detectionNormalResult : ftaResultList) {
            if ("849002009".equals(detectionNormalResult.getDefaultId())) {
                List<String> suggestionList = detectionNormalResult.getSuggestionIds();
                String suggestion = NullUtil.isNull(suggestionList) ? "" : suggestionList.get(0);
                this.saveFaultAndAdvice("849002009", suggestion, 3);
                return;
            }
        }
    }

    /**
     * to obtain the getExistNoMediaFilePath.
     *
     * @return String
     */
    public String getExistNoMediaFilePathNames() {
        // Root paths and the diagnosis paths built from PictureDetectionUtil.FILE_PATHS are both
        // handed to the helper, which builds the returned names.
        Pair<List<String>, List<String>> rootPaths = PictureDetectionUtil.getStorageRootPath(mContext);

        Pair<List<String>, List<String>> diagnosisFullPaths = PictureDetectionUtil.getDiagnosisFullPath(rootPaths,
                PictureDetectionUtil.FILE_PATHS);

        return PictureDetectionUtil.getExistNoMediaFilePathNames(rootPaths, diagnosisFullPaths);
    }

    /**
     * to judge us multiUser.
     *
     * @return boolean boolean
     */
    public final boolean isSupportMultiUser() {
        // All three must hold: API level 24 or higher, platform support for multiple users, and
        // more than one account user. For example, two users give true and one user gives false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && UserManager.supportsMultipleUsers()
                && PrivacyUtil.getAccountUserCount(this.mContext) > MIN_USER_COUNT;
    }

    /**
     * to judge us privacy user.
     *
     * @return boolean boolean
     */
    public boolean isSupportPrivacyUser() {
        Optional<UserInfoEx> optional = PrivacyUtil.getPrivacyUser(this.mContext);
        UserInfoEx userInfoEx = optional.orElse(null);
        // Any privacy user returned makes this true; an empty Optional gives false.
        if (userInfoEx == null) {
            return false;
        }

        return true;
    }

    /**
     * is open album cloud.
     *
     * @return boolean boolean
     */
    public boolean isEnableAlbumCloud() {
        ContentResolver contentResolver = this.mContext.getContentResolver();
        Cursor cursor = null;
        try {
            // An invalid provider URI counts as album cloud off, so the album cloud fault is
            // recorded.
            if (!ProviderUtil.isUriValid(this.mContext, ALBUM_CLOUD_PROVIDER_URI)) {
                return false;
            }

            String[] projection = {"isopen"};
            cursor = contentResolver.query(ALBUM_CLOUD_PROVIDER_URI, projection, null, null, null);
            // Only the first column of the first row is read. "1" gives true and "0" gives false.
            // A null or non-numeric value throws NumberFormatException and also gives false.
            if (cursor != null && cursor.moveToFirst()) {
                String valueStr = cursor.getString(0);
                int value = 0;

                try {
                    value = Integer.parseInt(valueStr);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "NumberFormatException");
                    return false;
                }

                return value > 0;
            }

            return false;
        } catch (IllegalStateException e) {
            Log.e(TAG, "isEnableContactCloud IllegalStateException happens.");
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * to judge on logged in hicloud.
     *
     * @return boolean boolean
     */
    public boolean isHiCloudAccountOpen() {
        ContentResolver contentResolver = this.mContext.getContentResolver();

        // Starts as logged off, so an empty cursor, a missing column or an empty account name all
        // leave it logged off and return false.
        int hiCloudState = HICLOUD_STATE_LOGOFF;

        String[] projection = {COLUMN_ACCOUNTNAME};

        String accountName = null;
        Cursor cursor = null;
        try {
            if (!ProviderUtil.isUriValid(this.mContext, HICLOUD_ACCOUNT_PROVIDER_URI)) {
                return false;
            }
            cursor = contentResolver.query(HICLOUD_ACCOUNT_PROVIDER_URI, projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(COLUMN_ACCOUNTNAME);
                    if (index != RESULT_NO_COLUMN) {
                        accountName = cursor.getString(index);
                    }

                    if (!TextUtils.isEmpty(accountName)) {
                        hiCloudState = HICLOUD_STATE_LOGON;
                    } else {
                        Log.e(TAG, "HiCloud is log on, but accountName is empty");
                    }
                }
            } else {
                // A null cursor is recorded as not existing; like logged off, it makes the method
                // return false.
                hiCloudState = HICLOUD_STATE_NOT_EXIST;
            }
        } catch (IllegalStateException e) {
            hiCloudState = HICLOUD_STATE_NOT_EXIST;
            Log.e(TAG, "no permission or other erro");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hiCloudState == HICLOUD_STATE_LOGON;
    }

    /**
     * is open hw cloud service.
     *
     * @return boolean boolean
     */
    public boolean isHwCloudServiceOpen() {
        Uri switchstatusCloudProviderUri =
            Uri.parse("content://com.huawei.android.hicloud.SwitchStatusProvider/backup");

        String[] projection1 = {"switch_status"};

        Cursor serviceStatus = null;
        try {
            if (!ProviderUtil.isUriValid(this.mContext, switchstatusCloudProviderUri)) {
                return false;
            }
            serviceStatus =
                this.mContext.getContentResolver().query(switchstatusCloudProviderUri, projection1, null, null, null);
            if (serviceStatus != null) {
                // Every row is scanned; the first row whose status equals the ON value returns
                // true at once, and if none match the method falls through to false.
                while (serviceStatus.moveToNext()) {
                    int serviceState = serviceStatus.getInt(0);
                    if (serviceState == HW_CLOUD_SERVICE_SWITCH_STATUS_ON) {
                        Log.d(TAG, TAG + " isHwCloudServiceOpen " + serviceState);
                        return true;
                    }
                }
            }
        } catch (IllegalStateException illegalState) {
            Log.e(TAG, "isHwCloudServiceOpen : unknown exception !");
        } finally {
            if (serviceStatus != null) {
                serviceStatus.close();
            }
        }
        return false;
    }

    /**
     * the handler of delete history with all the photos deleted.
     *
     */
    public void handlerDeleteHistory() {
        // Records from the log analysis are copied into filterRecords only if isInvalidRecord
        // rejects them; the source list is then cleared.
        List<PictureLostRecord> lostRecords = new ObtainLostLog().analyseLogFile(this.mContext.getApplicationContext());
        List<PictureLostRecord> filterRecords = new ArrayList<PictureLostRecord>(lostRecords.size());
        for (PictureLostRecord pictureLostRecord : lostRecords) {
            if (isInvalidRecord(pictureLostRecord)) {
                continue;
            }
            filterRecords.add(pictureLostRecord);
        }
        lostRecords.clear();

        // No chart is added when no record survives the filter.
        if (!filterRecords.isEmpty()) {
            PictureLossNode node = new PictureLossNode("tableData", this.mContext, filterRecords);
            node.adapt();
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraChart(mModule, node);
        }
    }

    /**
     * isInvalidRecord.
     *
     * @param lostRecord lostRecord
     * @return boolean
     */
    public boolean isInvalidRecord(PictureLostRecord lostRecord) {
        // keep only the records of the last week
        if (!isTimeValid(lostRecord)) {
            // isInvalidRecord returns true to drop a record. The checks run in order: time window,
            // media process, "rm", installed-app lookup, target packages, then system apps.
            return true;
        }

        // the record of automatic operation should be filtered
        String fullPackageName = lostRecord.getFullPackageName();
        if ("android.process.media".equals(fullPackageName)) {
            return true;
        }

        // "rm" records are kept and named "rm" before the installed-app lookup, so they are never
        // dropped as uninstalled or as system apps.
        if ("rm".equals(fullPackageName)) {
            lostRecord.setAppName("rm");
            return false;
        }

        // filter the records of apps that are not installed
        String name = PictureLostUtils.getAppNameByPkg(this.mContext, fullPackageName);
        if (TextUtils.isEmpty(name)) {
            return true;
        }

        // The app name is set before the system-app test, so a record carries its app name whether
        // it is kept or dropped.
        lostRecord.setAppName(name);
        // deletions by the target system apps are kept
        if (isTargetPackage(fullPackageName)) {
            return false;
        }

        // filter the records which are the system APPs except those targeting
        return PictureLostUtils.isSystemApp(this.mContext, fullPackageName);
    }

    /**
     * the package of targeting.
     *
     * @param fullPackageName the full package name
     * @return boolean boolean
     */
    private boolean isTargetPackage(String fullPackageName) {
        // Matching is exact on the full package name; the list is rebuilt on every call.
        List<String> targetPackages = new ArrayList<>(INIT_CAPACITY);
        targetPackages.add("com.huawei.photos");
        targetPackages.add("com.android.gallery3d");
        targetPackages.add("com.huawei.hidisk");
        targetPackages.add("com.huawei.filemanager");
        return targetPackages.contains(fullPackageName);
    }

    private String getTimeStr(long time) {
        // Used only for the log lines; it formats with the default time zone and locale.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        date.setTime(time);
        return sf.format(date);
    }

    private boolean isTimeValid(PictureLostRecord lostRecord) {
        // detect the time of the records just for the week
        Date currentDate = new Date();
        long begin = 0;
        // The window begins at the later of the reset time and one week ago (604800000 ms, which
        // is 7 × 24 × 3600 × 1000). For example, a reset two days ago starts the window at the
        // reset, while a reset ten days ago starts it seven days back.
        if (this.mResetTime > currentDate.getTime() - 604800000L) {
            begin = this.mResetTime;
        } else {
            begin = currentDate.getTime() - 604800000L;
        }
        Log.i(TAG, "begin:" + getTimeStr(begin));
        long end = currentDate.getTime();
        Log.i(TAG, "end:" + getTimeStr(end));
        // Delete time is in seconds and converted to milliseconds with a long multiplier, so
        // 1700000000 becomes 1700000000000 without int overflow.
        long datetime = lostRecord.getDeleteTime() * 1000L;
        Log.i(TAG, "delete:" + getTimeStr(datetime));
        // filter the records over the week
        if (datetime < begin || datetime > end) {
            return false;
        }
        return true;
    }
}
