/*
 * Runs the storage aging check by parsing the "Storage" fault tree and reading its normal
 * detection result. Only fault tree details whose tree id is "Storage_storage_aging" are kept and
 * handed to the result saver chosen by the detect flag. A missing instance, missing fault trees or
 * missing normal results make the item pass with code 0, and startDetection returns true. If any
 * kept detail or any normal result matches the tree id, each matching normal result is saved as a
 * fault item, the item gets code 1, and false is returned. Every write goes under the
 * "storage_aging" key.
 */
package com.huawei.detectrepair.detectionengine.detections.function.storageaging;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.utils.FtaUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTreeDetails;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTrees;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

public class StorageAgingDetection {

    private static final String TAG = "StorageAgingDetection";
    private static final String TREE_TAG = "Storage";
    /**
     * Resolves to "Storage_storage_aging", the only tree id this detection keeps.
     */
    private static final String TREE_ID = TREE_TAG + "_storage_aging";

    public static final String EMPTY_STRING = "";

    private Context mContext;

    /**
     * Selects which result saver DetectResultSaverFactory returns for every write.
     */
    private int mDetectFlag;

    private FaultTreeInstance mFtInstance;

    public StorageAgingDetection(Context context, int detectFlag, FaultTreeInstance fti) {
        mContext = context;
        mDetectFlag = detectFlag;
        mFtInstance = fti;
    }

    public boolean startDetection() {
        return checkFaultTree();
    }

    private boolean checkFaultTree() {
        // mFtInstance is only null-checked; the parsing below uses the instance returned by
        // getInstance(mContext).
        if (mFtInstance == null) {
            Log.e(TAG, "checkFaultTree mFtInstance is null");
            saveSuccResult();
            return true;
        }
        Log.i(TAG, "checkFaultTree");

        FaultTreeInstance faultTreeInstance = FaultTreeInstance.getInstance(mContext);
        // The config must be parsed before getNormalDetectionResult is asked for this tag.
        faultTreeInstance.parseFaultTreeConfig(TREE_TAG, FaultTreeInstance.FaultTreeType.DEFAULT);
        IncludeTreeInfoResult includeTreeInfoResult = faultTreeInstance.getNormalDetectionResult(TREE_TAG);
        FaultTrees faultTrees = includeTreeInfoResult.getFaultTrees();
        if (NullUtil.isNull(faultTrees)) {
            Log.e(TAG, "FaultTrees is null");
            saveSuccResult();
            return true;
        }
        List<DetectionNormalResult> detectionNormalResults = includeTreeInfoResult.getDetectionNormalResults();
        if (NullUtil.isNull(detectionNormalResults)) {
            Log.e(TAG, "DetectionNormalResults is null");
            saveSuccResult();
            return true;
        }

        // 只保留存储老化故障树的FaultTreeDetails
        List<FaultTreeDetails> faultTreeDetailsList = faultTrees.getFaultTreeDetailsList();
        List<FaultTreeDetails> newFaultTreeDetailsList = new ArrayList<>();
        // Details with no fault tree item are dropped along with those for other trees.
        for (FaultTreeDetails faultTreeDetails : faultTreeDetailsList) {
            if (faultTreeDetails.getFaultTreeItem() != null) {
                String treeId = faultTreeDetails.getFaultTreeItem().getTreeId();
                if (TREE_ID.equals(treeId)) {
                    newFaultTreeDetailsList.add(faultTreeDetails);
                }
            }
        }
        // The filtered list is written back before saving, so the saver sees only aging details,
        // even when none remain.
        faultTrees.setFaultTreeDetailsList(newFaultTreeDetailsList);
        includeTreeInfoResult.setFaultTrees(faultTrees);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultTreeDetails("storage_aging", includeTreeInfoResult.getFaultTrees());

        // The item is marked failed only when some detail or normal result matched TREE_ID.
        if (newFaultTreeDetailsList.isEmpty() && !hasTreeResult(detectionNormalResults)) {
            saveSuccResult();
            return true;
        }
        // Fault items are added before the item result is set to failed.
        saveDetectionNormalResult(detectionNormalResults);
        saveFailResult();
        return false;
    }

    private boolean hasTreeResult(List<DetectionNormalResult> detectionNormalResults) {
        for (DetectionNormalResult detectionNormalResult : detectionNormalResults) {
            // Stops at the first result that matches the tree id.
            if (!NullUtil.isNull(detectionNormalResult) && TREE_ID.equals(detectionNormalResult.getTreeId())) {
                return true;
            }
        }
        return false;
    }

    private void saveDetectionNormalResult(List<DetectionNormalResult> detectionNormalResults) {
        for (DetectionNormalResult detectionNormalResult : detectionNormalResults) {
            if (NullUtil.isNull(detectionNormalResult)) {
                continue;
            }

            String treeId = detectionNormalResult.getTreeId();
            if (TREE_ID.equals(treeId)) {
                String defaultId = detectionNormalResult.getDefaultId();
                List<String> suggestionIds = detectionNormalResult.getSuggestionIds();

                ResultItem resultItem = new ResultItem(defaultId);
                // The first suggestion id becomes the advice id; a null list gives an empty
                // string.
                resultItem.setAdviceId(NullUtil.isNull(suggestionIds) ? EMPTY_STRING : suggestionIds.get(0));
                resultItem.setLevel(FtaUtil.getFtaLevel(detectionNormalResult));
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultItem("storage_aging", resultItem);
            }
        }
    }

    private void saveSuccResult() {
        // Code 0 is written on every passing path; saveFailResult writes 1.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("storage_aging", 0);
    }

    private void saveFailResult() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("storage_aging", 1);
    }
}
