/*
 * Checks why the gallery may fail to start: images stored outside the internal storage root, a
 * low-memory system state, free storage below a configured share of the total, and a gallery crash
 * fault reported by the Application fault tree. Each finding saves a fault and its advice, and low
 * free storage also adds the available size as extra text. Only the crash sets the result to 1.
 * The constructor registers a rule validator before fetching the Application results, so the
 * configured ratio reaches mRatio if the instance validates the free storage fault while producing
 * them.
 */
package com.huawei.detectrepair.detectionengine.detections.function.picture;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.MathUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

public class GalleryStartDetection extends AbstractDetection {
    private static final String TAG = "GalleryStartDetection";

    private static final String STORAGE_PATH = "/storage/emulated/0";

    private static final String STRING_PERCENT = "%";

    /**
     * Matches images whose path does not start with the argument; with a root of
     * /storage/emulated/0 the argument is /storage/emulated/0%, so only images under another root
     * are counted.
     */
    private static final String SELECTION = MediaStore.Images.Media.DATA + " not like ?";

    private static final String TREE_TAG = "Application";

    private static final String ADVICE_ID_PICTURE_IN_SD_CARD = "549002013";

    private static final String ADVICE_ID_LOW_MEMORY = "549002015";

    private static final String ADVICE_ID_GALLERY_CRASH = "549002017";

    private static final String FAULT_ID_PICTURE_IN_SD_CARD = "849002013";

    private static final String FAULT_ID_LOW_MEMORY = "849002015";

    private static final String FAULT_ID_GALLERY_CRASH = "849002017";

    private static final String FREE_STORAGE_FAULT = "847001061";

    private static final String FREE_STORAGE_ADVICE = "547001061";

    private static final String FREE_STORAGE = "free_storage";

    /**
     * Share of total storage below which free space counts as too low; at 0.1, a 64 GB device is
     * flagged below 6.4 GB free.
     */
    private static final float DEFAULT_RATIO = 0.1f;

    private static final int INIT_CAPACITY = 1;

    private float mRatio = DEFAULT_RATIO;

    private IncludeTreeInfoResult mIncludeTreeInfoResult;

    /**
     * Set only by checkGalleryCrash and turned into the result at the end of startDetection.
     */
    private boolean mIsError = false;

    public GalleryStartDetection(Context context, int flag, FaultTreeInstance instance) {
        super(context, flag);
        mModule = "GalleryStart";

        mContext = context;
        mDetectFlag = flag;
        // instance must not be null here; the validator accepts only the free storage fault and
        // stores its configured ratio as a side effect.
        instance.setInterfaceRuleValidator(new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String config, String faultId, String functionId) {
                return isHitFaultId(config, faultId);
            }

            @Override
            public boolean validateFault(String faultId) {
                // Checks by fault id alone reject every fault.
                return false;
            }
        });
        mIncludeTreeInfoResult = instance.getNormalDetectionResult(TREE_TAG);
    }

    @Override
    public void startDetection() {
        if (isImageInSdCard()) {
            saveFaultAndAdvice(FAULT_ID_PICTURE_IN_SD_CARD, ADVICE_ID_PICTURE_IN_SD_CARD, 3);
        }
        if (isLowMemory()) {
            saveFaultAndAdvice(FAULT_ID_LOW_MEMORY, ADVICE_ID_LOW_MEMORY, 3);
        }
        checkFreeStorage();
        checkGalleryCrash();
        updateResult(mIsError ? 1 : 0);
    }

    private boolean isHitFaultId(String config, String faultId) {
        if (FREE_STORAGE_FAULT.equals(faultId)) {
            // Reads the free_storage value from the config string, passing DEFAULT_RATIO as the
            // default.
            mRatio = MathUtils.getConfiguredValue(config, FREE_STORAGE, DEFAULT_RATIO);
            return true;
        }
        return false;
    }

    private String getDefaultStoragePath(Context context) {
        List<String> internalPaths = PictureDetectionUtil.getStorageRootPath(context).first;
        if (!NullUtil.isNull(internalPaths)) {
            // Uses the first internal root path, falling back to STORAGE_PATH when the list is
            // null or empty or its first entry is empty.
            String internalPath = internalPaths.get(0);
            if (!TextUtils.isEmpty(internalPath)) {
                return internalPath;
            }
        }
        return STORAGE_PATH;
    }

    private boolean isImageInSdCard() {
        String storagePath = getDefaultStoragePath(mContext);
        Cursor cursor = null;
        try {
            // images whose path is outside the default storage
            String[] selectionArgs = new String[1];
            selectionArgs[0] = storagePath + STRING_PERCENT;
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    SELECTION, selectionArgs, null);
            // True when at least one image matches; a SQLException yields false, and the cursor is
            // closed in every case.
            return cursor != null && cursor.getCount() > 0;
        } catch (SQLException sqlException) {
            Log.e(TAG, "sql error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    private void checkFreeStorage() {
        long availableBytes = DevicesInfoUtils.getAvailableBytes();
        long totalBytes = DevicesInfoUtils.getTotalBytes();
        // The product is a float: with 100,000,000,000 total bytes and a ratio of 0.1 the
        // threshold is 10,000,000,000, so 8,000,000,000 available bytes saves the fault.
        if (availableBytes < totalBytes * mRatio) {
            saveFaultAndAdvice(FREE_STORAGE_FAULT, FREE_STORAGE_ADVICE, 3);
            List<String> values = new ArrayList<>(INIT_CAPACITY);
            // The extra description carries the available space as converted by getGigabytes.
            values.add(MathUtils.getGigabytes((float) availableBytes));
            addFaultDescExtra(FREE_STORAGE_FAULT, values, 3);
        }
    }

    private boolean isLowMemory() {
        boolean lowMemory = false;
        // A null service, or one that is not an ActivityManager, leaves the answer false.
        if (mContext.getSystemService(Context.ACTIVITY_SERVICE) instanceof ActivityManager) {
            ActivityManager am = (ActivityManager) mContext.getSystemService(
                    Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            lowMemory = mi.lowMemory;
        }
        return lowMemory;
    }

    private void checkGalleryCrash() {
        if (mIncludeTreeInfoResult != null) {
            List<DetectionNormalResult> ftaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
            if (NullUtil.isNull(ftaResultList)) {
                return;
            }
            for (DetectionNormalResult result : ftaResultList) {
                // Stops at the first matching crash id; unlike the other findings it is saved at
                // level 1 and makes the result 1.
                if (FAULT_ID_GALLERY_CRASH.equals(result.getDefaultId())) {
                    mIsError = true;
                    saveFaultAndAdvice(FAULT_ID_GALLERY_CRASH, ADVICE_ID_GALLERY_CRASH, 1);
                    return;
                }
            }
        }
    }
}
