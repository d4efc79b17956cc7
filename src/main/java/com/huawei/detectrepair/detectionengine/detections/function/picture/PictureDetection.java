package com.huawei.detectrepair.detectionengine.detections.function.picture;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.huawei.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * Base class for picture detections. It provides MediaStore emptiness checks and launches a
 * gallery picker.
 */
public abstract class PictureDetection extends AbstractDetection {
    /**
     * Activation picture
     */
    public static final int MSG_WHAT_PICK_IMAGE = 11;

    /**
     * jump to designated UI
     */
    public static final int MSG_WHAT_UI_FINISH = 12;

    /**
     * the page of the picture to be selected by testing the sd card
     */
    public static final int MSG_WHAT_SHOW_SELECT_PICTURE_PAGE = 13;
    private static final String TAG = "PictureDetection";
    /**
     * select type of vedio
     */
    public static final String VIDEO_TYPE = "video/*";

    /**
     * select type of picture
     */
    public static final String IMAGE_TYPE = "image/*";

    public PictureDetection(Context context, int detectFlag) {
        super(context, detectFlag);
    }

    /**
     * check the sdcard image medias
     *
     * @return if there is no image return true
     */
    public boolean isGalleryEmpty() {
        return PictureDetectionUtil.isGalleryEmpty(mContext);
    }

    /**
     * check the sdcard video medias
     *
     * @return if there is no video return true
     */
    public boolean isVideoEmpty() {
        // Defaults to true, so a null context, a null cursor or an IllegalStateException all
        // report the video store as empty.
        boolean isEmpty = true;
        if (mContext == null) {
            return isEmpty;
        }
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            if (cursor == null) {
                return isEmpty;
            }
            isEmpty = cursor.getCount() > 0 ? false : true;
        } catch (IllegalStateException e) {
            Log.e(TAG, "get MediaStore Video exception");
        } finally {
            // Closed in finally so the cursor is released on both the normal and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return isEmpty;
    }

    /**
     * Jump to the system gallery
     *
     * @param fragment   current fragment
     * @param type       select type
     * @param packageUri gallery package name
     */
    public void startGallery(CommonStyleBaseFragment fragment, String type, String packageUri) {
        // All three arguments are required. If any is missing, the method logs and returns without
        // launching anything.
        if (fragment == null || NullUtil.isNull(type) || NullUtil.isNull(packageUri)) {
            Log.e(TAG, "params is null");
            return;
        }
        Uri mediaUri = null;
        // Only the exact strings VIDEO_TYPE and IMAGE_TYPE are accepted. Any other type is
        // rejected.
        if (type.equals(VIDEO_TYPE)) {
            mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (type.equals(IMAGE_TYPE)) {
            mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            Log.e(TAG, "not support type");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK, mediaUri);
        // Limits the pick intent to the given package, and the chooser wraps it.
        intent.setPackage(packageUri);
        intent.setDataAndType(mediaUri, type);
        try {
            // Request code 10 must match what the fragment's onActivityResult expects. If no
            // activity is found, the error is only logged and no result ever arrives.
            fragment.startActivityForResult(Intent.createChooser(intent, null), 10);
        } catch (ActivityNotFoundException no) {
            Log.e(TAG, "can not start next act");
        }
    }

    /**
     * launch the image app to select a picture
     *
     * @param fragment   the current fragment
     * @param packageUri the picture apk's package name
     */
    public void startGallery(CommonStyleBaseFragment fragment, String packageUri) {
        startGallery(fragment, IMAGE_TYPE, packageUri);
    }
}
