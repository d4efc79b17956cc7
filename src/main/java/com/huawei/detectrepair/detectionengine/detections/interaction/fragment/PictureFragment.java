/*
 * Serves as the base for the gallery-based checks, keeping the attached context and turning a
 * gallery pick result into a file path. Save, start, stop and setup are left empty for subclasses.
 * getSelectPicturePath checks the result and reads the DATA column for the returned URI through
 * the content resolver. It marks the detection as running before returning.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.huawei.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 图库类基类
 *
 */
public abstract class PictureFragment extends CommonStyleBaseFragment {

    private static final String TAG = "PictureFragment";

    private static final int ERROR_INDEX = -1;

    private static final String EMPTY_STRING = "";

    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Returns an empty string and sets state 0 when the result is not a gallery result or carries
     * no URI. Otherwise it calls onDetectDoing and returns the found path, or an empty one if the
     * query finds nothing or throws IllegalArgumentException.
     */
    protected String getSelectPicturePath(int requestCode, int resultCode, Intent data) {
        if (!PictureDetectionUtil.isGalleryResult(requestCode, resultCode, data)) {
            Log.i(TAG, "onActivityResult ：select image fail");
            setState(0);
            return EMPTY_STRING;
        }
        Uri intentData = data.getData();
        if (intentData == null) {
            setState(0);
            return EMPTY_STRING;
        }
        String selectPicPath = null;
        String[] filePathColumns = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver()
                    .query(intentData, filePathColumns, null, null, null);
            // Only the first row is read, and a column index of -1 leaves the path null.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex =
                        cursor.getColumnIndex(filePathColumns[0]);
                if (columnIndex != ERROR_INDEX) {
                    selectPicPath = cursor.getString(columnIndex);
                }
            }

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "select picture result query exception!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Normalised to empty, so this method never returns null.
        if (selectPicPath == null) {
            selectPicPath = "";
        }
        Log.i(TAG, "selectPicPath");
        onDetectDoing();
        return selectPicPath;
    }

    @Override
    protected void saveDdtResultSaver() {

    }

    @Override
    protected void startDetect() {
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    protected void initDdtResultSaver() {
    }
}
