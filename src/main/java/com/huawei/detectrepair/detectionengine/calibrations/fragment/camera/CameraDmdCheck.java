/*
 * Runs the Camera fault tree and turns its output into saved results and camera configuration.
 * checkCameraDmd evaluates the tree and keeps only results whose tree ID is in the front or rear
 * list. It saves each kept result as a fault item under an isolate ID and folds their severities
 * into mResult, which handleFtaResult later merges with a caller's result. runFaultTree evaluates
 * the tree again with a validator that picks out three fault IDs and parses their parameter JSON
 * into mask camera beans, single-stream mask IDs and physical camera names, which are read back
 * through the getters. One lazily created instance holds all of this between calls.
 */
package com.huawei.detectrepair.detectionengine.calibrations.fragment.camera;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.camera.MaskCameraBean;
import com.huawei.detectrepair.detectionengine.detections.function.camera.MultipleCameraBean;
import com.huawei.detectrepair.detectionengine.detections.function.camera.MultipleCameraBeanParser;
import com.huawei.detectrepair.detectionengine.utils.FtaUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CameraDmdCheck {
    /**
     * log tag
     */
    private static final String TAG = "CameraDmdCheck";
    /**
     * Name of the fault-tree configuration that both checkCameraDmd and runFaultTree parse and
     * evaluate.
     */
    private static final String TRREE_TAG = "Camera";

    private static final int FTA_CONTAINER_INITIAL_CAPACITY = 10;

    private static final Object LOCK = new Object();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference
     * before construction has finished.
     */
    private static volatile CameraDmdCheck sInstance = null;
    /**
     * Application context from the latest getInstance call, shared by the single instance.
     */
    private static Context sContext;
    /**
     * Tree IDs whose results are kept for the front camera. Three IDs also appear in the rear
     * list, so those trees count for either side.
     */
    private static List<String> sFrontTreeIdList = new ArrayList<>();
    private static List<String> sRearTreeIdList = new ArrayList<>();
    /**
     * Flag from the latest checkCameraDmd. A value of 1 picks the interaction isolate IDs, and the
     * flag also selects the result saver.
     */
    private static int sDetectFlag = 0;

    private List<String> mSingleStreamMask = new ArrayList<>();
    /**
     * Merged severity of the last completed checkCameraDmd, 0 before any run. See getResult for
     * the precedence.
     */
    private int mResult = 0;
    private List<DetectionNormalResult> mFtaResultList = new ArrayList<>(FTA_CONTAINER_INITIAL_CAPACITY);
    private IncludeTreeInfoResult mIncludeTreeInfoResult;
    /**
     * Filled by runFaultTree from the multi-camera rule and cleared at the start of each run.
     */
    private List<MaskCameraBean> mMaskCameraBeanList = new ArrayList<>();
    /**
     * Replaced as a whole by the physical-camera rule parser instead of being appended to.
     */
    private List<String> mPhysicalCameraName = new ArrayList<>();

    static {
        sFrontTreeIdList.add("Camera_Cannot_focus_fore");
        sFrontTreeIdList.add("Camera_ForeCameraCanNotOpen");
        sFrontTreeIdList.add("Camera_Photo_blurred");
        sFrontTreeIdList.add("Camera_CanNotFocus");
        sFrontTreeIdList.add("Camera_CameraCanNotOpen");

        sRearTreeIdList.add("Camera_Photo_blurred");
        sRearTreeIdList.add("Camera_CanNotFocus");
        sRearTreeIdList.add("Camera_CameraCanNotOpen");
        sRearTreeIdList.add("Camera_MainCameraCanNotOpen");
        sRearTreeIdList.add("Camera_AUTO_FUCOS_ERROR_REAR");
    }

    private CameraDmdCheck() {
    }

    /**
     * 获取CameraDmdCheck实例
     *
     * @return CameraDmdCheck
     */
    public static CameraDmdCheck getInstance(Context context) {
        // The context is refreshed on every call, even when the instance already exists, so later
        // tree runs use the latest caller's application context.
        sContext = context.getApplicationContext();
        if (sInstance == null) {
            synchronized (LOCK) {
                // Checked again under the lock so that two threads passing the first check still
                // create only one instance.
                if (sInstance == null) {
                    sInstance = new CameraDmdCheck();
                }
            }
        }
        return sInstance;
    }

    /**
     * 执行Camera故障树(故障树遍历时添加详情)
     *
     * @param detectFlag 检测标志
     * @param isfrontCamera true :执行前摄故障树
     *                      false :执行后摄故障树
     */
    public void checkCameraDmd(int detectFlag, boolean isfrontCamera) {
        sDetectFlag = detectFlag;
        String isolateId;
        if (isfrontCamera) {
            // For example, front with flag 1 gives front_camera_interaction. Front with flag 0, or
            // any other value, gives front_camera.
            isolateId = sDetectFlag == 1
                ? "front_camera_interaction" : "front_camera";
        } else {
            isolateId = sDetectFlag == 1
                ? "rear_camera_interaction" : "rear_camera";
        }
        Log.i(TAG, "checkCameraDmd modle" + isolateId + " sDetectFlag="
            + sDetectFlag + " isfrontCamera=" + isfrontCamera);
        // Each call uses a new tree instance. The config must be parsed before
        // getNormalDetectionResult can return results for the tag.
        FaultTreeInstance faultTreeInstance = new FaultTreeInstance(sContext);
        faultTreeInstance.parseFaultTreeConfig(TRREE_TAG, FaultTreeInstance.FaultTreeType.DEFAULT);
        mIncludeTreeInfoResult = faultTreeInstance.getNormalDetectionResult(TRREE_TAG);
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
        saveFtaResult(mFtaResultList, isolateId, isfrontCamera);
    }

    private void saveFtaResult(List<DetectionNormalResult> ftaResultList, String isolateId, boolean isfrontCamera) {
        // On this early return mResult keeps its earlier value, so handleFtaResult then merges
        // with the previous run's severity.
        if (NullUtil.isNull(ftaResultList) || NullUtil.isNull(mIncludeTreeInfoResult.getFaultTrees())) {
            Log.e(TAG, "ftaResultList is null");
            return;
        }

        mResult = 0;
        // The full tree details go under the isolate ID before any single item, including trees
        // whose IDs the loop below filters out.
        DetectResultSaverFactory.getDetectResultSaver(sDetectFlag)
            .addFaultTreeDetails(isolateId, mIncludeTreeInfoResult.getFaultTrees());
        Log.i(TAG, "suggest list NO: " + ftaResultList.size());
        for (DetectionNormalResult ftaResult : ftaResultList) {
            if (NullUtil.isNull(ftaResult)) {
                Log.e(TAG, "detectionNormalResult null ");
                continue;
            }
            String treeId = ftaResult.getTreeId();
            // Results from trees outside this side's list are skipped. They add no item and leave
            // mResult unchanged.
            if (!isValidTreeId(treeId, isfrontCamera)) {
                Log.e(TAG, "isValidTreeId treeId=: " + treeId);
                continue;
            }
            String faultId = ftaResult.getDefaultId();
            List<String> suggestionIds = ftaResult.getSuggestionIds();
            ResultItem faultItem = new ResultItem(faultId);
            // Only the first suggestion becomes the advice ID. A null or empty list leaves it as
            // the empty string.
            String suggestionId = "";
            if (!NullUtil.isNull(suggestionIds)) {
                suggestionId = suggestionIds.get(0);
            }
            faultItem.setAdviceId(suggestionId);
            // One level feeds both the saved item and, through FtaUtil.getFtaResult, the merged
            // result.
            int level = FtaUtil.getFtaLevel(ftaResult);
            faultItem.setLevel(level);
            addRepairAdvice(ftaResult.getRepairIds(), faultItem);
            DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultItem(isolateId, faultItem);
            // Merged by precedence for each accepted entry, so the most severe saved entry decides
            // mResult.
            mResult = getResult(mResult, FtaUtil.getFtaResult(level));
        }
        Log.i(TAG, "suggest mResult=: " + mResult);
    }

    /**
     * Merges two results by a fixed precedence (1, then -3, then -1, otherwise 0), so argument
     * order does not matter. For example, (-1, -3) gives -3, (0, 1) gives 1, and (2, 5) gives 0
     * because values outside those three are dropped.
     */
    private int getResult(int oldResult, int ftaResult) {
        Log.i(TAG, "getResult oldResult=: " + oldResult + " ftaResult=" + ftaResult);
        if (oldResult == 1
            || ftaResult == 1) {
            return 1;
        } else if (oldResult == -3
            || ftaResult == -3) {
            return -3;
        } else if (oldResult == -1
            || ftaResult == -1) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * 合并传入结果与故障树结果
     *
     * @param result 原结果
     * @return result 改变后的值
     */
    public int handleFtaResult(int result) {
        // Merges with mResult from the last checkCameraDmd. Before any run mResult is 0, so an
        // input of 1, -3 or -1 comes back unchanged and anything else becomes 0.
        Log.i(TAG, "handleFtaResult result=: " + result);
        return getResult(result, mResult);
    }

    private void addRepairAdvice(List<String> repairIds, ResultItem faultItem) {
        if (!NullUtil.isNull(repairIds)) {
            for (String repairId : repairIds) {
                // Each repair ID is added with an empty second argument, and the order of the list
                // is kept.
                faultItem.addRepairAdvice(repairId, "");
            }
        }
    }

    private boolean isFrontCameraValidTreeId(String treeId) {
        // Membership uses String equality, so the match is exact and case-sensitive.
        if (sFrontTreeIdList.contains(treeId)) {
            return true;
        }
        return false;
    }

    private boolean isRearCameraValidTreeId(String treeId) {
        if (sRearTreeIdList.contains(treeId)) {
            return true;
        }
        return false;
    }

    private boolean isValidTreeId(String treeId, boolean isfrontCamera) {
        if (isfrontCamera) {
            return isFrontCameraValidTreeId(treeId);
        } else {
            return isRearCameraValidTreeId(treeId);
        }
    }

    /**
     * 执行Camera故障树
     */
    public void runFaultTree(boolean isFrontCamera) {
        // Cleared first so masks from an earlier run do not mix with this one. mSingleStreamMask
        // is appended to here, and mPhysicalCameraName is replaced.
        mMaskCameraBeanList.clear();
        FaultTreeInstance faultTreeInstance = new FaultTreeInstance(sContext);
        faultTreeInstance.parseFaultTreeConfig(TRREE_TAG, FaultTreeInstance.FaultTreeType.DEFAULT);
        // The validator is called while the tree is evaluated. It returns false for every call and
        // uses the calls only to capture each rule's parameter JSON.
        faultTreeInstance.setInterfaceRuleValidator(new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String paramsJson) {
                Log.i(TAG, "validateFault called");
                return false;
            }

            @Override
            public boolean validateFault(String paramsJson, String faultId, String paramsAdviceId) {
                Log.i(TAG, "validateFault json,faultId:" + faultId + ",adviceId:" + paramsAdviceId);
                if (TextUtils.equals(faultId, "818001009")) {
                    faultTreeJsonParser(paramsJson, isFrontCamera);
                }
                if (TextUtils.equals(faultId, "818001010")) {
                    parseSingleStremConfig(paramsJson);
                }
                // Matched with contains rather than equality, so any fault ID that includes this
                // string starts the physical-camera parse.
                if (faultId.contains("818001011")) {
                    parseCameraWithPhysical(paramsJson, isFrontCamera);
                }
                return false;
            }
        });
        // Evaluation is what drives the validator callbacks. Its result is discarded, and the
        // validator is then removed so it is not left installed on the instance.
        faultTreeInstance.getNormalDetectionResult(TRREE_TAG);
        faultTreeInstance.setInterfaceRuleValidator(null);
    }

    private void faultTreeJsonParser(String json, boolean isFrontCamera) {
        MultipleCameraBeanParser parser = new MultipleCameraBeanParser();
        parser.startFaultTreeParse(json);
        List<MultipleCameraBean> cameraBeanList = parser.getmCameraBeanList();
        List<MultipleCameraBean> cameraEqualsBeanList = parser.getmCameraEqualsBeanList();
        // Both lists are needed. Without either one, nothing is added to mMaskCameraBeanList.
        if (NullUtil.isNull(cameraBeanList) || NullUtil.isNull(cameraEqualsBeanList)) {
            Log.e(TAG, "cameraBeanList null error");
            return;
        }
        String productName = Utils.getRoProductName();
        Log.i(TAG, "productName is:" + productName);
        if (TextUtils.isEmpty(productName)) {
            Log.e(TAG, "productName null error");
            return;
        }
        // Only the device name is upper-cased. The configured product entries are compared exactly
        // as written.
        productName = productName.toUpperCase(Locale.getDefault());

        // An exact match in the equals list takes priority and ends the method. Prefix matching
        // below is tried only when there is no exact match.
        if (isNeedProductEquals(productName, cameraEqualsBeanList)) {
            parseEqualsProductJason(productName, cameraEqualsBeanList, isFrontCamera);
            return;
        }

        boolean isFindProductName;
        // Prefix rule: the first bean in list order that has masks for this side and a product
        // that starts the device name supplies all of its masks, and the scan stops. For example,
        // a name X1-L29 matches an entry X1.
        for (MultipleCameraBean cameraBean : cameraBeanList) {
            List<String> productList = cameraBean.getProductList();
            List<MaskCameraBean> maskCameraBeanList;
            if (isFrontCamera) {
                maskCameraBeanList = cameraBean.getFrontCameraList();
            } else {
                maskCameraBeanList = cameraBean.getRearCameraList();
            }
            // Beans with no masks for the chosen side are skipped before their products are
            // checked.
            if (NullUtil.isNull(maskCameraBeanList)) {
                continue;
            }
            isFindProductName = false;
            for (String product : productList) {
                if (productName.startsWith(product)) {
                    isFindProductName = true;
                    break;
                }
            }
            if (isFindProductName) {
                Log.i(TAG, "maskCameraBeanList : " + maskCameraBeanList.toString());
                mMaskCameraBeanList.addAll(maskCameraBeanList);
                break;
            }
        }
    }

    private boolean isNeedProductEquals(String productName, List<MultipleCameraBean> cameraEqualsBeanList) {
        boolean isFindProductName = false;
        for (MultipleCameraBean cameraBean : cameraEqualsBeanList) {
            List<String> productList = cameraBean.getProductList();
            // An exact, case-sensitive match against the upper-cased name. One matching bean is
            // enough to choose the equals path.
            if (productList.contains(productName)) {
                isFindProductName = true;
                break;
            }
        }
        return isFindProductName;
    }

    private void parseEqualsProductJason(String productName, List<MultipleCameraBean> cameraEqualsBeanList,
        boolean isFrontCamera) {
        // Every bean whose product list contains the exact name adds its masks for the chosen
        // camera side, not only the first.
        for (MultipleCameraBean cameraBean : cameraEqualsBeanList) {
            List<String> productList = cameraBean.getProductList();
            List<MaskCameraBean> maskCameraBeanList;
            if (isFrontCamera) {
                maskCameraBeanList = cameraBean.getFrontCameraList();
            } else {
                maskCameraBeanList = cameraBean.getRearCameraList();
            }
            if (NullUtil.isNull(maskCameraBeanList)) {
                continue;
            }
            for (String product : productList) {
                if (productName.equals(product)) {
                    mMaskCameraBeanList.addAll(maskCameraBeanList);
                    break;
                }
            }
        }
    }

    private void parseSingleStremConfig(String json) {
        MultipleCameraBeanParser parser = new MultipleCameraBeanParser();
        parser.startSingleStreamParse(json);
        List<MaskCameraBean> maskCameraBeans = parser.getSingleStreamConfig();
        Log.i(TAG, "maskCameraBeans size = " + maskCameraBeans.size());
        // Each entry whose name is a prefix of the upper-cased product name adds its mask ID, so
        // several entries can match.
        String productName = Utils.getRoProductName().toUpperCase(Locale.getDefault());
        for (MaskCameraBean maskCameraBean : maskCameraBeans) {
            // A null entry ends the scan, so the entries after it are not checked.
            if (NullUtil.isNull(maskCameraBean)) {
                return;
            }
            if (productName.startsWith(maskCameraBean.getName())) {
                mSingleStreamMask.add(maskCameraBean.getMaskId());
            }
        }
    }

    /**
     * 返回单流掩码
     *
     * @return 掩码
     */
    public List<String> getSingleStreamConfig() {
        // Returns the field itself, so callers see later additions made by runFaultTree.
        return mSingleStreamMask;
    }

    /**
     * 返回掩码相机列表
     *
     * @return 掩码相机列表
     */
    public List<MaskCameraBean> getMaskCameraBeanList() {
        // The field itself is returned, and the next runFaultTree clears it in place.
        return mMaskCameraBeanList;
    }

    private void parseCameraWithPhysical(String json, boolean isFrontCamera) {
        MultipleCameraBeanParser parser = new MultipleCameraBeanParser();
        parser.startPhysicalCameraParse(json, isFrontCamera);
        // Takes whatever list the parser produced, replacing the previous names.
        mPhysicalCameraName = parser.getPhysicalCameraName();
    }

    /**
     * 返回物理相机名称
     *
     * @return 物理相机名称列表
     */
    public List<String> getPhysicalCameraName() {
        // Holds the names from the last physical-camera rule parse, or an empty list if that rule
        // never ran.
        return mPhysicalCameraName;
    }
}
