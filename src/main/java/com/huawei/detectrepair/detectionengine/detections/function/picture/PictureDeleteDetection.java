/*
 * Records why a picked gallery picture may have gone missing and keeps the outcome in result.
 * startDetection uses the path given to setPath. For an existing file in remote mode it adds a
 * fault when the path is not under internal storage, and for a missing file it looks in the fault
 * tree for a sync-error result. Flag 0 counts as self detection and flag 1 as remote detection.
 */
package com.huawei.detectrepair.detectionengine.detections.function.picture;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

public class PictureDeleteDetection extends PictureDetection {
    private static final String FAULT_ID_STORE_IN_LOCAL = "849002018";
    private static final String ADVICE_ID_STORE_IN_LOCAL = "549002018";
    private static final String FAULT_ID_STORE_SD_CARD = "849002013";
    private static final String ADVICE_ID_STORE_SD_CARD = "549002013";
    private static final String APPLICATION_CATEGORY = "Application";
    private static final String FAULT_ID_SNYC_ERROR = "849002009";
    private static final String SD_CARD_PATH = "/storage/emulated/0/";
    private static final String EMPTY_STRING = "";
    private FaultTreeInstance mFaultTreeInstance;

    private String mPath;

    /**
     * Stays 0 unless remote mode finds the file missing with no sync-error result, which sets it
     * to 1; getResult returns it.
     */
    private int result = 0;

    public PictureDeleteDetection(Context context, int flag) {
        super(context, flag);
        mModule = "GalleryDelete";
        initFaultTree();
    }

    private void initFaultTree() {
        // 设置默认章节并解析
        mFaultTreeInstance = FaultTreeInstance.getInstance(mContext);
        mFaultTreeInstance.parseFaultTreeConfig(APPLICATION_CATEGORY,
            FaultTreeInstance.FaultTreeType.DEFAULT);
    }

    @Override
    public void startDetection() {
        // With no path, 0 is reported without any check, so setPath has to come before
        // startDetection.
        if (NullUtil.isNull(mPath)) {
            updateResult(result);
            return;
        }
        boolean isPathExist = Utils.isFileExists(mPath);
        if (isPathExist) {
            if (isSelfDetection()) {
                updateResult(result);
            }
            if (isRemoteDetection()) {
                // A plain substring test: "/storage/emulated/0/DCIM/a.jpg" saves no fault, while a
                // path on another volume, such as "/storage/1234-ABCD/DCIM/a.jpg", saves the SD
                // card fault.
                if (!mPath.contains(SD_CARD_PATH)) {
                    saveFaultAndAdvice(FAULT_ID_STORE_SD_CARD, ADVICE_ID_STORE_SD_CARD, 3);
                }
            }
        } else {
            handleSyncResult();
        }
        // Reports result after handleSyncResult may have set it to 1.
        updateResult(result);
    }

    /**
     * Each sync-error match goes to setSyncFault. With no match, remote mode saves the
     * store-in-local pair with third argument 1 and sets result to 1, while self mode saves a
     * different pair without changing result.
     */
    private void handleSyncResult() {
        if (mFaultTreeInstance == null) {
            return;
        }
        List<DetectionNormalResult> results =
            mFaultTreeInstance.getNormalDetectionResult(APPLICATION_CATEGORY).getDetectionNormalResults();
        boolean isFindRst = false;
        if (!NullUtil.isNull(results)) {
            for (DetectionNormalResult eachResult : results) {
                if (FAULT_ID_SNYC_ERROR.equals(eachResult.getDefaultId())) {
                    isFindRst = true;
                    setSyncFault(eachResult);
                }
            }
        }
        if (!isFindRst) {
            if (isRemoteDetection()) {
                saveFaultAndAdvice(FAULT_ID_STORE_IN_LOCAL, ADVICE_ID_STORE_IN_LOCAL, 1);
                result = 1;
            }
            if (isSelfDetection()) {
                String faultIndex = "849002030";
                String adviceIndex = "549002030";
                saveFaultAndAdvice(faultIndex, adviceIndex, 1);
            }
        }
    }

    private void setSyncFault(DetectionNormalResult errResult) {
        List<String> targetIds = errResult.getSuggestionIds();
        if (isRemoteDetection()) {
            saveFaultAndAdvice(errResult.getDefaultId(),
                (!NullUtil.isNull(targetIds)) ? targetIds.get(0) : EMPTY_STRING,
                3);
        }
        if (isSelfDetection()) {
            String faultIndex = "849002029";
            String adviceIndex = "549002029";
            saveFaultAndAdvice(faultIndex, adviceIndex, 3);
        }
    }

    /**
     * Needs to be called before startDetection, which reads mPath.
     */
    public void setPath(String path) {
        mPath = path;
    }

    /**
     * Get the final result
     *
     * @return the final test result
     */
    public int getResult() {
        return result;
    }

    private boolean isSelfDetection() {
        return mDetectFlag == 0;
    }

    private boolean isRemoteDetection() {
        return mDetectFlag == 1;
    }
}
