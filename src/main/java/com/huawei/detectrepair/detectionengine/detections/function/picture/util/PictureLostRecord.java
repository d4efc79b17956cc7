/*
 * Holds one parsed deletion-log entry plus fields filled later, such as the app name, sort count
 * and full package name. In complete-name mode, the pprocess getter rebuilds a longer name from
 * the two stored process parts. Both process getters return empty strings instead of null.
 */
package com.huawei.detectrepair.detectionengine.detections.function.picture.util;

/**
 * 图片删除日志中的一条记录
 */
public class PictureLostRecord {
    /**
     * In complete-name mode, a pprocess of exactly this length is treated as cut short and gets
     * ppProcess put in front of it.
     */
    private static final int PACKAGENAME_MAX = 15;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;
    private String mAppName;
    private int mFlags;
    // 原相册
    private String mPhotoAlbumName;
    private String mThirdApkPackageName;
    private String mPprocess;
    private String mPpProcess;
    private long mDeleteTime;
    private long mReserved;
    private int mFileDepth;
    /**
     * These defaults stay in place for logs before version 9, where parseRecord sets neither type
     * nor count.
     */
    private int mFileType = TYPE_PHOTO;
    private int mCount = 1;
    // 排序用字段
    private int mSortCount;
    /**
     * 为FileTypeUtils获取到的非完整包名而准备的完整包名
     */
    private String mFullPackageName;
    /**
     * ObtainLostLog sets this for each record from CommonUtils.isSupportNewVersion before parsing.
     */
    private boolean mIsCompletePackageName = false;

    public String getFullPackageName() {
        return mFullPackageName;
    }

    public void setFullPackageName(String fullPackageName) {
        mFullPackageName = fullPackageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public boolean isCompletePackageName() {
        return mIsCompletePackageName;
    }

    public void setIsCompletePackageName(boolean isCompletePackageName) {
        mIsCompletePackageName = isCompletePackageName;
    }

    public int getSortCount() {
        return mSortCount;
    }

    public void setSortCount(int sortCount) {
        mSortCount = sortCount;
    }

    public int getFileDepth() {
        return mFileDepth;
    }

    public void setFileDepth(int fileDepth) {
        mFileDepth = fileDepth;
    }

    public int getFileType() {
        return mFileType;
    }

    public void setFileType(int fileType) {
        mFileType = fileType;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int flags) {
        mFlags = flags;
    }

    public String getPhotoAlbumName() {
        return mPhotoAlbumName;
    }

    public void setPhotoAlbumName(String photoAlbumName) {
        mPhotoAlbumName = photoAlbumName;
    }

    public String getThirdApkPackageName() {
        return mThirdApkPackageName;
    }

    public void setThirdApkPackageName(String thirdApkPackageName) {
        mThirdApkPackageName = thirdApkPackageName;
    }

    /**
     * Example: in complete-name mode, with ppProcess "ab" and a 15-character pprocess P, the
     * result is "ab" followed by P. A 14-character pprocess, or any length outside complete-name
     * mode, comes back unchanged.
     */
    public String getPprocess() {
        if (mPprocess == null) {
            return "";
        }
        if (mIsCompletePackageName && mPprocess.length() == PACKAGENAME_MAX) {
            return getPpProcess() + mPprocess;
        }
        return mPprocess;
    }

    public void setPprocess(String pprocess) {
        mPprocess = pprocess;
    }

    public String getPpProcess() {
        if (mPpProcess == null) {
            return "";
        }
        return mPpProcess;
    }

    public void setPpProcess(String ppProcess) {
        mPpProcess = ppProcess;
    }

    public long getDeleteTime() {
        return mDeleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        mDeleteTime = deleteTime;
    }

    public long getReserved() {
        return mReserved;
    }

    public void setReserved(long reserved) {
        mReserved = reserved;
    }

    /**
     * Prints the raw fields, not the getter results, and leaves out the app name, depth, type and
     * mode flag.
     */
    @Override
    public String toString() {
        return "PictureLostRecord{"
                + "mFlags=" + mFlags
                + ", mPhotoAlbumName='" + mPhotoAlbumName + '\''
                + ", mThirdApkPackageName='" + mThirdApkPackageName + '\''
                + ", mPprocess='" + mPprocess + '\''
                + ", mPpProcess='" + mPpProcess + '\''
                + ", mDeleteTime=" + mDeleteTime
                + ", mReserved=" + mReserved
                + ", mCount=" + mCount
                + ", mSortCount=" + mSortCount
                + ", mFullPackageName=" + mFullPackageName
                + '}';
    }
}
