/*
 * Checks a picked gallery picture against three causes of pictures appearing unexpectedly: a
 * cache-like path, the anti-mistaken-touch switch being off for a camera picture, and the magazine
 * lock feature being on for a picture in its directory. startDetection runs the checks at once
 * with an empty path when the gallery has no images, and otherwise asks the UI handler to pick
 * one, whose path is then passed to startPictureDetection. Each check saves its own fault and
 * advice independently. The result is always 0, and a UI finish is posted 500 ms later.
 */
package com.huawei.detectrepair.detectionengine.detections.function.picture;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;

public class PictureIncreaseDetection extends PictureDetection {
    private static final String TAG = "PictureIncreasesDetection";

    private static final String MAGAZINE_DIR = "/Huawei/MagazineUnlock/";
    private static final String MAGAZINE_DIR_SECOND = "/huawei/MagazineUnlock/";
    private static final String TYPE_TEMP = "/temp";
    private static final String TYPE_CACHE = "/cache";
    private static final String TYPE_CACHES = "/caches";
    private static final String FAULT_ID_IS_CACHE_IMAGE = "849002021";
    private static final String ADV_ID_IS_CACHE_IMAGE = "549002021";
    private static final String FAULT_ID_ANTI_MISTAKEN_TOUCH_SWITCH = "849002022";
    private static final String ADVICE_ID_ANTI_MISTAKEN_TOUCH_SWITCH = "549002022";

    private static final String FAULT_ID_MAGAZINE_LOCK = "849002023";
    private static final String ADVICE_ID_MAGAZINE_LOCK = "549002023";
    private static final String REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG =
            "REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG";

    private static final String REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH =
                                        "REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH";
    private static final String ENABLE_MAGAZINE_LOCK_FEATURE = "enable_magazinelock_feature";
    private static final String REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE =
                                        "REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE";
    private Handler mUiHandler;
    private static final int MAGAZINE_LOCK_STATUS_ENABLE = 1;
    public PictureIncreaseDetection(Context context, Handler uiHandler, int detectFlag) {
        super(context, detectFlag);
        mUiHandler = uiHandler;
        mModule = "PictureIncrease";
    }

    @Override
    public void startDetection() {
        if (isGalleryEmpty()) {
            Log.i(TAG, "image is empty , start the detection directly");
            startPictureDetection("");
        } else {
            mUiHandler.sendEmptyMessage(MSG_WHAT_PICK_IMAGE);
        }
    }

    /**
     * pick an image and contrast with the incremental features
     *
     * @param path the picture file path
     */
    public void startPictureDetection(String path) {
        boolean isFile = Utils.isFileExists(path);
        // All three checks need an existing file, so the empty-path run from an empty gallery
        // saves no fault.
        if (isFile && isCacheImage(path)) {
            saveFaultAndAdvice(FAULT_ID_IS_CACHE_IMAGE, ADV_ID_IS_CACHE_IMAGE, 3);
            addFaultRepairResult(FAULT_ID_IS_CACHE_IMAGE, REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG, 3);
        }

        // The fault needs all four conditions: the mode is supported, the switch is off, the file
        // exists and it lies in the DCIM camera directory.
        if (PictureDetectionUtil.isSupportAntiMistakenTouchMode() && !PictureDetectionUtil
                .isEnableAntiMistakenTouch(mContext) && isFile
                && PictureDetectionUtil.isDcimCameraDirectory(mContext, path)) {
            saveFaultAndAdvice(FAULT_ID_ANTI_MISTAKEN_TOUCH_SWITCH,
                    ADVICE_ID_ANTI_MISTAKEN_TOUCH_SWITCH,
                    3);
            addFaultRepairResult(FAULT_ID_ANTI_MISTAKEN_TOUCH_SWITCH,
                    REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH,
                    3);
        }
        if (isFile && isMagazineImage(path)) {
            if (PictureDetectionUtil.isSupportMgCopyright()
                    && !CompareVersionUtil.isLowerVersion("9.0.0")) {
                saveFaultAndAdvice(FAULT_ID_MAGAZINE_LOCK, ADVICE_ID_MAGAZINE_LOCK, 3);
                addFaultRepairResult(FAULT_ID_MAGAZINE_LOCK, REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE, 3);
            } else {
                saveFaultAndAdvice(FAULT_ID_MAGAZINE_LOCK, ADVICE_ID_MAGAZINE_LOCK, 3);
            }
        }
        // The result is 0 whatever faults were saved; the faults themselves carry the findings.
        updateResult(0);
        mUiHandler.sendEmptyMessageDelayed(MSG_WHAT_UI_FINISH, 500L);
    }

    /**
     * judge the image whether or not cache
     *
     * @param path the image path
     * @return is cache return true; not cache return false
     */
    public boolean isCacheImage(String path) {
        if (path == null) {
            return false;
        }
        // Matches anywhere in the path, so "/storage/emulated/0/Pictures/temporary/a.jpg" counts
        // as a cache image because it contains "/temp".
        if (path.contains(TYPE_TEMP) || path.contains(TYPE_CACHE) || path.contains(TYPE_CACHES)) {
            return true;
        }
        return false;
    }

    /**
     * Judge the picture is a magazine unlock copy right image
     *
     * @param path Pictures that need to be judged
     * @return is magazine picture return true
     */
    public boolean isMagazineImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // The directory is checked first, so the setting is only read for pictures under a
        // magazine directory.
        if (!PictureDetectionUtil.isStartsWithTargetDirectory(mContext, path,
                MAGAZINE_DIR, MAGAZINE_DIR_SECOND)) {
            return false;
        }
        try {
            // getInt without a default throws SettingNotFoundException when the setting is absent,
            // which returns false; only the value 1 counts as enabled.
            int settingVlaue = Settings.Global.getInt(mContext.getContentResolver(),
                ENABLE_MAGAZINE_LOCK_FEATURE);
            if (settingVlaue == MAGAZINE_LOCK_STATUS_ENABLE) {
                return true;
            }
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "magazine lock setting not found");
            return false;
        }
        return false;
    }
}
