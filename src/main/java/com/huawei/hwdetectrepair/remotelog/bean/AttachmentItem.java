/*
 * Pairs an image bitmap with a file path. Both are set once at construction and only read
 * afterwards.
 */
package com.huawei.hwdetectrepair.remotelog.bean;

import android.graphics.Bitmap;

/**
 * AttachmentItem
 *
 */
public class AttachmentItem {
    private Bitmap mBitmap;

    private String mFilePath;

    public AttachmentItem(Bitmap mBitmap, String mFilePath) {
        this.mBitmap = mBitmap;
        this.mFilePath = mFilePath;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getFilePath() {
        return mFilePath;
    }
}
