/*
 * Runs a GMS-related application check against a fault tree and records the faults it reports.
 * startDetection installs an anonymous validator on the supplied FaultTreeInstance, reads the
 * normal detection results for the "Application" tree, and then removes the validator again. Each
 * validation request passes a JSON string to checkApplicationAbroad, which checks installation,
 * network reachability, granted permissions, component state or auto-start state. The isGms and
 * isGmsChecked flags carry state between validator calls. Every returned result is turned into a
 * ResultItem and handed, together with mResult, to the saver chosen by mDetectFlag.
 */
package com.huawei.detectrepair.detectionengine.detections.function.abroad;

import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.detectrepair.detectionengine.utils.GoogleDetectionUtils;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbroadDetection {

    private static final String TAG = "AbroadDetection";
    /**
     * The validator handles only these ten fault ids; any other id is answered with false, without
     * inspecting postInfo.
     */
    private static final String[] FAULT_ID_ITEMS =
        new String[] {"847001044", "847001045", "847001046", "847001047", "847001048", "847001049", "847001050",
            "847001051", "847001052", "847001053"};
    private static final int REQUEST_TIMEOUT = 5000;
    private static final String JSON_PKG_NAME = "pkgName";
    private static final String JSON_CONDITION = "condition";
    private static final String JSON_URL = "url";
    private static final String JSON_COMPONENTNAMES = "componentNames";
    private static final String JSON_PERMISSIONS = "permissions";
    private static final String JSON_PERMISSION = "permission";
    private static final String JSON_COMPONENTNAME = "componentName";
    private static final String FAULT_ID_NETWORK = "847001045";
    private static final String TREE_TAG = "Application";
    private static final String FAULT_ID_GSF_IS_DISABLED = "847001053";
    private static final String FAULT_ID_CALENDER_PERMISSION = "847001051";
    private static final String FAULT_ID_STORAGE_PERMISSIONE = "847001047";
    private static final String FAULT_ID_BODY_SENSOR_PERMISSION = "847001052";
    private static final String FAULT_ID_CONTACT_PERMISSION = "847001050";
    private static final String FAULT_ID_SET_TO_MANUAL = "847001046";
    private static final String FAULT_ID_LOCATION_PERMISSION = "847001049";
    private static final String FAULT_ID_SET_GMS = "847001044";
    private static final String FAULT_ID_CALL_PERMISSION = "847001048";
    private static final int INIT_ARRAY_CAPACITY = 10;
    private static final String EMPTY_STRING = "";
    private Context mContext;
    private String mModule;
    private List<ResultItem> mFoundAbnormalList = new ArrayList<>(INIT_ARRAY_CAPACITY);
    private List<DetectionNormalResult> mFtaResultList = new ArrayList<>(INIT_ARRAY_CAPACITY);
    private FaultTreeInstance mFaultTreeInstance;
    private IncludeTreeInfoResult mIncludeTreeInfoResult;
    private InterfaceRuleValidator mInterfaceRuleValidator;
    /**
     * Holds -1 when no fault tree was supplied and 0 once a non-empty result list has been read;
     * with an empty list it keeps its previous value.
     */
    private int mResult;
    /**
     * Passed to DetectResultSaverFactory to pick the saver that receives the results.
     */
    private final int mDetectFlag;
    /**
     * The first checkApplicationAbroad call sets isGmsChecked, and sets isGms when its condition
     * matched; both flags persist for later calls on this instance.
     */
    private boolean isGms = false;
    private boolean isGmsChecked = false;

    public AbroadDetection(Context context, int updateFlag, FaultTreeInstance faultTreeInstance) {
        mDetectFlag = updateFlag;
        mContext = context;
        mFaultTreeInstance = faultTreeInstance;
        // The tag doubles as the module key under which results are saved.
        mModule = TAG;
    }

    /**
     * 检测入口类
     */
    public void startDetection() {
        if (mFaultTreeInstance != null) {
            Log.i(TAG, "start detection");
            // The validator must be installed before the tree results are read, and it is cleared
            // afterwards, so it applies only to this run.
            setInterfaceRuleValidator();
            mFaultTreeInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
            mIncludeTreeInfoResult = mFaultTreeInstance.getNormalDetectionResult(TREE_TAG);
            initClean();
            startAbroadCheck();
            mFaultTreeInstance.setInterfaceRuleValidator(null);
        } else {
            // Without a tree nothing is checked, but saveResult still runs, recording -1 and the
            // existing abnormal list.
            mResult = -1;
        }
        saveResult();
    }

    private void initClean() {
        mFtaResultList.clear();
        mFoundAbnormalList.clear();
    }

    private void startAbroadCheck() {
        // The list cleared in initClean is replaced here by the tree's own list, so the clear only
        // empties the previous reference.
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
        if (NullUtil.isNull(mFtaResultList)) {
            Log.e(TAG, "result list is empty.");
            return;
        }
        // The result becomes 0 only after the list is known to be non-empty.
        mResult = 0;
        Log.d(TAG, "suggestlist NO: " + mFtaResultList.size());
        for (DetectionNormalResult singleResult : mFtaResultList) {
            String faultId = singleResult.getDefaultId();
            List<String> adviceIds = singleResult.getSuggestionIds();
            List<String> resultAdviceIds = singleResult.getRepairIds();
            ResultItem findResultItem = new ResultItem(faultId);
            findResultItem.setLevel(3);
            // Only the first suggestion id is kept; with no suggestions the advice id is the empty
            // string.
            findResultItem.setAdviceId((!NullUtil.isNull(adviceIds)) ? adviceIds.get(0) : EMPTY_STRING);
            if (!NullUtil.isNull(resultAdviceIds)) {
                for (String resultAdviceId : resultAdviceIds) {
                    // Every repair id is attached with an empty second argument.
                    findResultItem.addRepairAdvice(resultAdviceId, EMPTY_STRING);
                }
            }
            mFoundAbnormalList.add(findResultItem);
        }
    }

    protected void setInterfaceRuleValidator() {
        mInterfaceRuleValidator = new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String postInfo) {
                // The single-argument form carries no fault id, so it always rejects the fault.
                return false;
            }

            @Override
            public boolean validateFault(String postInfo, String itemId, String itemAttr) {
                Log.i(TAG, "fault : " + itemId);
                if (Arrays.asList(FAULT_ID_ITEMS).contains(itemId)) {
                    return checkApplicationAbroad(postInfo);
                }
                return false;
            }
        };
    }

    /**
     * 判断GMS是否安装，以及网络连通性、权限、组件状态和自启动管理
     */
    public boolean checkApplicationAbroad(String postInfo) {
        try {
            JSONObject postInfoJson = new JSONObject(postInfo);
            String pkgName = postInfoJson.optString(JSON_PKG_NAME);
            boolean condition = postInfoJson.optBoolean(JSON_CONDITION);
            final boolean isInstalled = Utils.isGmsInstalled(mContext, pkgName);

            // The first call takes the else branch and acts as a gate. If condition equals the
            // install state, isGms becomes true, and every later call then returns false.
            // Otherwise, later calls run the detailed checks, but only when the package is
            // installed.
            if (isGms || isGmsChecked) {
                if (isInstalled && !isGms && isGmsChecked) {
                    // Keys are tested in a fixed order (url, then permissions, then
                    // componentNames), so a post holding several keys runs only the first check; a
                    // post with none of them falls back to the auto-start check.
                    if (postInfoJson.has(JSON_URL)) {
                        return checkNetwork(postInfoJson);
                    } else if (postInfoJson.has(JSON_PERMISSIONS)) {
                        return checkHasPermissions(postInfoJson);
                    } else if (postInfoJson.has(JSON_COMPONENTNAMES)) {
                        return GoogleDetectionUtils.checkComponetEnabled(mContext, postInfoJson);
                    } else {
                        return GoogleDetectionUtils.checkAutomaticStartManager(pkgName, condition);
                    }
                } else {
                    return false;
                }
            } else {
                // Example: the first post is {"pkgName":"p","condition":false} and p is not
                // installed; false equals false, so isGms is set and true is returned.
                isGmsChecked = true;
                if (condition == isInstalled) {
                    isGms = true;
                    return true;
                } else {
                    return false;
                }
            }
        } catch (JSONException jsone) {
            Log.e(TAG, "checkApplicationAbroad JSONException");
            return false;
        }
    }

    /**
     * 判断网络连通性
     */
    public boolean checkNetwork(JSONObject postInfoJson) {
        final boolean condition = postInfoJson.optBoolean(JSON_CONDITION);
        String url = postInfoJson.optString(JSON_URL);
        final boolean canReach = GoogleDetectionUtils.isCanReachUrl(url);
        // Returns true when reachability equals the expected condition; for example, condition
        // false with an unreachable url gives true.
        return condition == canReach;
    }

    /**
     * Returns true as soon as any one permission is granted to the package; an empty list gives
     * false.
     */
    private boolean isHasPermissions(String pkgName, List<String> permissions) {
        PackageManager pm = mContext.getPackageManager();
        for (String permission : permissions) {
            boolean hasPermission = pm.checkPermission(permission, pkgName) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                return true;
            }
        }
        return false;
    }

    private boolean checkHasPermissions(JSONObject postInfoJson) {
        String pkgName = postInfoJson.optString(JSON_PKG_NAME);
        boolean condition = postInfoJson.optBoolean(JSON_CONDITION);
        JSONArray permissionsJson = postInfoJson.optJSONArray(JSON_PERMISSIONS);

        List<String> permissions = new ArrayList<>();
        int arrayLength = permissionsJson.length();
        for (int i = 0; i < arrayLength; i++) {
            // Each array entry is expected to be an object whose "permission" field names one
            // permission.
            permissions.add(permissionsJson.optJSONObject(i).optString(JSON_PERMISSION));
        }
        // Example: condition false and none of the permissions granted gives false == false, so
        // the result is true.
        return condition == isHasPermissions(pkgName, permissions);
    }

    /**
     * 获取检测结果
     */
    public int getResult() {
        return mResult;
    }

    private void saveResult() {
        // The test-item result is written first, then each abnormal item is added under the same
        // module key.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
        for (ResultItem resultItem : mFoundAbnormalList) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, resultItem);
        }
    }
}
