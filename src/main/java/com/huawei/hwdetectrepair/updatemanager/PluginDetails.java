/*
 * Mutable record of one plugin's update: its package, the local version and apk path, the version
 * and download URL offered by the update service, and its index. UpdateManager fills it in two
 * steps, local values before it queries the service and offered values after, then hands it to the
 * download dispatcher.
 */
package com.huawei.hwdetectrepair.updatemanager;

public class PluginDetails {
    private String mPackageName;
    /**
     * Set to -1 by UpdateManager when the apk is missing or its archive can't be read.
     */
    private int mCurrentVersion; // version of the local apk
    private String mCurrentFile; // path of the local apk
    private int mNewVersion; // version reported by the update service
    /**
     * UpdateManager sets this to the same canonical path as mCurrentFile.
     */
    private String mFileName;
    private String mFullUrl; // url to download apk

    /**
     * Position of the plugin in UpdateManager's list of plugins selected for checking, counted
     * from 0.
     */
    private int index;

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public int getCurrentVersion() {
        return mCurrentVersion;
    }

    public void setCurrentVersion(int currentVersion) {
        mCurrentVersion = currentVersion;
    }

    public String getCurrentFile() {
        return mCurrentFile;
    }

    public void setCurrentFile(String currentFile) {
        mCurrentFile = currentFile;
    }

    public int getNewVersion() {
        return mNewVersion;
    }

    public void setNewVersion(int newVersion) {
        mNewVersion = newVersion;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getFullUrl() {
        return mFullUrl;
    }

    public void setFullUrl(String fullUrl) {
        mFullUrl = fullUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        // Labelled ApkInfo and leaves out index.
        return "ApkInfo{"
                + "packageName='"
                + mPackageName
                + '\''
                + ", currentVersion="
                + mCurrentVersion
                + ", currentFile='"
                + mCurrentFile
                + '\''
                + ", newVersion="
                + mNewVersion
                + ", fileName='"
                + mFileName
                + '\''
                + ", fullUrl='"
                + mFullUrl
                + '\''
                + '}';
    }
}
