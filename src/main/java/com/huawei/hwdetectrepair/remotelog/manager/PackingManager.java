package com.huawei.hwdetectrepair.remotelog.manager;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.hwdetectrepair.remotelog.utils.FileUtils;
import com.huawei.hwdetectrepair.remotelog.utils.ZipFileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Pack,zip files.
 */
public class PackingManager {
    private static final String TAG = "PackingManager";

    private static final String EMPTY_STRING = "";

    /**
     * Scratch directory under the source path, used to rebuild the zip.
     */
    private static final String TEMP_DIR = "unencrypt" + File.separator;

    private static final String BAD_LOGFILE_BACK = "back.zip";

    /**
     * Defaults stay empty until valid values are set, which turns the derived paths into relative
     * ones.
     */
    private String mSrcFilePath = EMPTY_STRING;
    private String mSrcFileName = EMPTY_STRING;

    /**
     * set log file path and log file name, ignored if either is empty
     * @param srcFilePath log file absolute path
     * @param srcFileName log file name
     */
    public void setSrcFileInfo(String srcFilePath, String srcFileName) {
        if (TextUtils.isEmpty(srcFilePath) || TextUtils.isEmpty(srcFileName)) {
            return;
        }
        mSrcFilePath = srcFilePath;
        mSrcFileName = srcFileName;
    }

    public String getSrcFileName() {
        return mSrcFileName;
    }

    /**
     * add attachments into zip , zip file is the same as current zip file
     * attachFolder is the default value.
     * @param files address of attached files
     */
    public void addAttachmentsIntoZip(String[] files) {
        String attachFolder = "attached";
        addAttachmentsIntoZip(files, attachFolder);
    }

    /**
     * addAttachmentsIntoZip
     * @param files address of attached files
     * @param attachFolder name of attachedFolder inside zip
     */
    public void addAttachmentsIntoZip(String[] files, String attachFolder) {
        // Path and name are joined directly, so mSrcFilePath must end with a separator. The
        // attachments go into a temporary copy, which then overwrites the original zip and is
        // deleted.
        String originZipFile = mSrcFilePath + mSrcFileName;
        FileUtils.createDirIfNotExist(mSrcFilePath + TEMP_DIR);
        String tmpZipFile = mSrcFilePath + TEMP_DIR + mSrcFileName;
        ZipFileUtils.addFilesToZip(originZipFile, tmpZipFile, files, attachFolder);
        FileUtils.copyFileUsingStream(new File(tmpZipFile), new File(originZipFile));
        FileUtils.deleteFile(tmpZipFile);
    }

    /**
     * add attachments into zip , zip file is the same as current zip file
     *
     * @param files address of attached files
     */
    public void addAttachmentsIntoBadZip(String[] files) {
        String attachFolder = "attached";
        addAttachmentsIntoBadZip(files, attachFolder);
    }

    /**
     * add attachments into badZip file
     *
     * @param files address of attached files
     * @param attachFolder name of attachedFolder inside zip
     */
    public void addAttachmentsIntoBadZip(String[] files, String attachFolder) {
        // Any back.zip left over is deleted first, so the new backup does not start from stale
        // content.
        File backUpZipFile = new File(mSrcFilePath + TEMP_DIR, BAD_LOGFILE_BACK);
        if (backUpZipFile.exists()) {
            boolean delete = backUpZipFile.delete();
            Log.i(TAG, "copy file delete " + delete);
        }
        try {
            String originZipFile = mSrcFilePath + mSrcFileName;
            FileUtils.createDirIfNotExist(mSrcFilePath + TEMP_DIR);
            // The original file is wrapped as a single entry named mSrcFileName inside back.zip.
            // The attachments are added next to it, and the result replaces the original. If an
            // IOException is thrown before the copy, the original is left as it was.
            ZipFileUtils.zipFile(originZipFile, backUpZipFile.getCanonicalPath(), mSrcFileName);
            String tmpZipFile = mSrcFilePath + TEMP_DIR + mSrcFileName;
            ZipFileUtils.addFilesToZip(backUpZipFile.getCanonicalPath(), tmpZipFile, files, attachFolder);
            FileUtils.copyFileUsingStream(new File(tmpZipFile), new File(originZipFile));
            FileUtils.deleteFile(tmpZipFile);
        } catch (IOException e) {
            Log.i(TAG, "badZipFileAddAttachment io error");
        }
    }
}
