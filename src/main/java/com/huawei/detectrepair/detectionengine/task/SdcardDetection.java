/*
 * Checks a removable SD card. It finds a mounted or shared removable volume, writes a test file
 * under a Huawei folder on it, reads the file back, and deletes it when both steps pass.
 * getExternalStorageState must run before sdTest because it sets mSdPath, the root that sdTest
 * builds the file path from. testSdCard keeps that order and reaches sdTest only when a volume is
 * mounted. Outcomes are recorded for the "storage" item through the detect result saver and
 * returned as an SDCardResult, which checkStorage reduces to a boolean.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import androidx.annotation.RequiresApi;
import android.util.Log;

import com.huawei.android.os.storage.StorageManagerEx;
import com.huawei.android.os.storage.StorageVolumeEx;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.libcore.io.ExternalStorageFile;

import java.io.File;

public class SdcardDetection {
    private final String TAG = "SdcardDetection";

    /**
     * Root of the volume under test. It is null until getExternalStorageState finds a mounted or
     * shared volume, and a later scan that finds none does not clear it.
     */
    private String mSdPath = null;

    private String FILE_NAME = "ddt_test_file.txt";

    private String HUAWEI_DIR = "Huawei";

    private Context mContext = null;

    private int mDetectFlag;

    public SdcardDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public boolean checkStorage() {
        Log.i(TAG, "check SDCard");
        SDCardResult sdCardTestResult;
        // Runs on one instance are serialized because they share mSdPath and the same test file
        // path. Only RESULT_OK yields true, so a shared card counts as a failure.
        synchronized (this) {
            sdCardTestResult = testSdCard();
            return sdCardTestResult == SDCardResult.RESULT_OK;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public SDCardResult testSdCard() {
        SDCardResult sdCardTestResult;
        String extSdstorageState = getExternalStorageState(true);
        if (!Environment.MEDIA_MOUNTED.equals(extSdstorageState)) {
            // A shared card is reported without recording anything. Any other unmounted state,
            // such as "removed", records a storage fault and an sd HW_FAIL module entry.
            if (Environment.MEDIA_SHARED.equals(extSdstorageState)) {
                Log.i(TAG, "sd card is present and shared via USB mass storage");
                sdCardTestResult = SDCardResult.MEDIA_SHARED;
            } else {
                Log.i(TAG, "sd card is not mounted");
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        updateResultOfTestItem("storage", 1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultAdvice("storage", "843001001", "543001001", 1);
                ModuleInfo.save(new ModuleInfo(null, "sd", "HW_FAIL"));
                sdCardTestResult = SDCardResult.CARD_NOT_MOUNT;
            }
        } else {
            sdCardTestResult = sdTest();
        }
        return sdCardTestResult;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public String getExternalStorageState(boolean sd) {
        String ret = null;
        // Takes the first removable volume that is mounted or shared. For example, with a
        // non-removable internal volume followed by a shared removable one, the result is
        // MEDIA_SHARED and mSdPath is that volume's path. With no match, the state is "removed".
        if (sd) {
            StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            StorageVolume[] svs = StorageManagerEx.getVolumeList(sm);
            for (StorageVolume sv : svs) {
                if (sv.isRemovable()) {
                    Log.i(TAG, StorageManagerEx.getVolumeState(sm, StorageVolumeEx.getPath(sv)));
                    if (Environment.MEDIA_MOUNTED.equals(StorageManagerEx.getVolumeState(sm, StorageVolumeEx.getPath(sv)))) {
                        mSdPath = StorageVolumeEx.getPath(sv);
                        ret = Environment.MEDIA_MOUNTED;
                        break;
                    } else if (Environment.MEDIA_SHARED.equals(StorageManagerEx.getVolumeState(sm, StorageVolumeEx.getPath(sv)))) {
                        mSdPath = StorageVolumeEx.getPath(sv);
                        ret = Environment.MEDIA_SHARED;
                        break;
                    }
                }
            }
            if (null == ret) {
                ret = "removed";
            }
        } else {
            // Uses the primary external storage instead, and sets mSdPath only when it is mounted.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mSdPath = Environment.getExternalStorageDirectory().getPath();
            }
            ret = Environment.getExternalStorageState();
        }
        return ret;
    }

    public SDCardResult sdTest() {
        SDCardResult result;
        // For example, with mSdPath "/mnt/sd" and a "/" separator, the file is
        // /mnt/sd/Huawei/ddt_test_file.txt.
        String user_path = mSdPath + Constants.SEPARATOR + HUAWEI_DIR + Constants.SEPARATOR + FILE_NAME;
        Log.i(TAG, "sd card test");
        // The test count goes up on every run, but the fail count only on a write or read failure.
        // Reading is tried only after writing succeeds.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateTimesOfTestItem("storage");
        if (!Utils.isFileWriteTest(user_path)) {
            Log.i(TAG, "sd card write fail");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateTimesOfFailItem("storage");
            result = SDCardResult.WRITE_FAIL;
        } else if (!Utils.isFileReadTest(user_path)) {
            Log.i(TAG, "sd card read fail");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateTimesOfFailItem("storage");
            result = SDCardResult.READ_FAIL;
        } else {

            // The file is removed only after both checks pass, through ExternalStorageFile when
            // CommonUtils.isSupportNewVersion is true and through a plain File otherwise.
            if (CommonUtils.isSupportNewVersion()) {
                Utils.deleteFiles(new ExternalStorageFile(user_path));
            } else {
                Utils.deleteFiles(new File(user_path));
            }
            result = SDCardResult.RESULT_OK;
        }
        return result;
    }

    public enum SDCardResult {
        RESULT_OK,
        MEDIA_SHARED,
        CARD_NOT_MOUNT,
        WRITE_FAIL,
        READ_FAIL
    }
}
