/*
 * Holds one parsed entry of the deletion log: flags, album name, process names, delete time and,
 * on newer logs, file depth, count and type. When a record is marked as using complete package
 * names, its name getters rebuild names that were cut to 15 characters by putting the parent
 * process names in front of them.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

public class PictureLostRecord {


    /**
     * A stored name of exactly this length is treated as cut off, and the getters put the parent
     * name in front of it.
     */
    private static int PACKAGENAME_MAX = 15;
    private long mDeleteTime = 0;
    private int mFlags;
    /**
     * Defaults to 1, so records from logs without a count field still pass isNotNull, which
     * rejects a count of zero.
     */
    private int mCount = 1;
    private String mPhotoAlbumName;
    private String mThirdApkPackageName;
    private int mFileType;
    private int mFileDepth;
    private String mPProcess;
    private String mPpProcess;
    private long mReserved;
    private int mSortCount;
    private boolean mIsCompletePackageName = false;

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
        this.mSortCount = sortCount;
    }

    public int getFileDepth() {
        return mFileDepth;
    }

    public void setFileDepth(int fileDepth) {
        this.mFileDepth = fileDepth;
    }

    public int getFileType() {
        return mFileType;
    }

    public void setFileType(int fileType) {
        this.mFileType = fileType;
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

    String getPhotoAlbumName() {
        return mPhotoAlbumName;
    }

    void setPhotoAlbumName(String photoAlbumName) {
        this.mPhotoAlbumName = photoAlbumName;
    }

    String getThirdApkPackageName() {
        // With the flag set, a 15-character name "abcdefghijklmno" and pProcess "xyz" give
        // "xyzabcdefghijklmno". A shorter name or an unset flag returns the stored value
        // unchanged.
        return mIsCompletePackageName && (mThirdApkPackageName != null) && (mThirdApkPackageName.length()
                == PACKAGENAME_MAX)
                ? (getPProcess() + mThirdApkPackageName) : mThirdApkPackageName;
    }

    void setThirdApkPackageName(String thirdApkPackageName) {
        this.mThirdApkPackageName = thirdApkPackageName;
    }

    String getPProcess() {
        // Applies the same rule one level up, putting ppProcess in front when pProcess has 15
        // characters, so a name can chain through both parents. A null pProcess becomes an empty
        // string.
        return (mPProcess == null) ? ""
                : (mIsCompletePackageName) && (mPProcess.length() == PACKAGENAME_MAX) ? (this.getPpProcess()
                + mPProcess) : mPProcess;
    }

    void setPProcess(String pProcess) {
        this.mPProcess = pProcess;
    }

    String getPpProcess() {
        return (mPpProcess == null) ? "" : mPpProcess;
    }

    void setPpProcess(String ppProcess) {
        this.mPpProcess = ppProcess;
    }

    long getDeleteTime() {
        return mDeleteTime;
    }

    void setDeleteTime(long deleteTime) {
        this.mDeleteTime = deleteTime;
    }

    long getReserved() {
        return mReserved;
    }

    void setReserved(long reserved) {
        this.mReserved = reserved;
    }

    static boolean isNotNull(PictureLostRecord record) {
        // The checks go through the getters, so the package name tested is the assembled one. The
        // primitive delete time is boxed before the null check.
        return !NullUtil.isNull(record) && !NullUtil.isNull(record.getThirdApkPackageName()) && !NullUtil.isNull
                (record.getPhotoAlbumName()) && !NullUtil.isNull(record.getDeleteTime()) && (record.getCount() != 0);
    }

    @Override
    public String toString() {
        return "PictureLostRecord{" + "mFlags=" + mFlags + ", mPhotoAlbumName='" + mPhotoAlbumName + '\'' + "," +
                " mThirdApkPackageName='" + mThirdApkPackageName + '\'' + ", mPProcess='" + mPProcess + '\'' + "," +
                " mPpProcess='" + mPpProcess + '\'' + ", mDeleteTime=" + mDeleteTime + ", mReserved=" + mReserved +
                ", mCount=" + mCount + ", mSortCount=" + mSortCount + '}';
    }
}
