/*
 * Checks whether the device is rooted by running the Security fault tree with a validator chosen
 * by EMUI version, then saves the result and root state under the RootStatus module. The tree
 * passes each rule's JSON to the validator, which answers from a system property (8.x), the
 * synchronous root status (9.x), or the category-12 security status buffer (10 and above).
 * isHasDbData always returns true, so tree results are converted whenever an instance exists. A
 * final-test run skips the tree and saves a result of 0.
 */
package com.huawei.detectrepair.detectionengine.detections.function.rootupdate;

import android.content.Context;
import android.securitydiagnose.HwSecurityDiagnoseManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RootDetection extends FaultTreeDetection {
    private static final String TAG = "RootDetection";
    private static final String NEWLINE = System.lineSeparator();
    private static final String TREE_TAG = "Security";
    private static final String INPUT_KEY = "RootStatus";
    /**
     * Category passed to getStpStatusByCategory in checkSecurityByCategory.
     */
    private static final int CATEGORY = 12;
    private static final String COLON = ": ";
    private static final String COMMA = ", ";
    private static final String SPLIT = "/";
    private static final int KV_ARRAY_LEN = 2;
    private static final String FIELD_PROP_NAME = "prop";
    private static final String FIELD_CONDITION = "condition";
    private static final String FIELD_ITEM = "item";
    private static final String FIELD_STATUS = "status";
    private static final String FIELD_CREDIBLE = "credible";

    public RootDetection(Context context, int detectFlag, FaultTreeInstance faultTreeInstance) {
        super(context, detectFlag, TREE_TAG, INPUT_KEY, faultTreeInstance);
        mModule = INPUT_KEY;
    }

    @Override
    public void startDetection() {
        // The fault tree is not touched here; mFoundAbnormalList is empty, so saveResult records
        // root state false.
        if (DetectHelper.isFinalTest()) {
            mResult = 0;
            saveResult();
            return;
        }
        super.startDetection();
    }

    @Override
    protected void setInterfaceRuleValidator() {
        if (CommonUtils.isEmui8x()) {
            mInterfaceRuleValidator = json -> checkSystemProperty(json);
        } else if (CommonUtils.isEmuiNinex()) {
            mInterfaceRuleValidator = json -> checkRootStatus(json);
        } else if (CommonUtils.isEmuiAbove10x()) {
            mInterfaceRuleValidator = json -> checkSecurityByCategory(json);
        } else {
            Log.e(TAG, "emui version is less than 8");
        }
    }

    /**
     * The rule needs "prop" and "condition" strings, and a missing key throws JSONException, which
     * yields false. It matches when the property equals the condition or is one of its
     * "/"-separated options: condition "0/1" with property "1" gives true.
     */
    private boolean checkSystemProperty(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String prop = jsonObject.getString(FIELD_PROP_NAME);
            String condition = jsonObject.getString(FIELD_CONDITION);
            String checkProp = SystemPropertiesEx.get(prop);
            if (condition == null) {
                return false;
            }
            if (condition.equals(checkProp)) {
                return true;
            } else if (condition.contains(SPLIT)) {
                return Arrays.asList(condition.split(SPLIT)).contains(checkProp);
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONExcetption checkSystemProperty");
        }
        return false;
    }

    /**
     * A missing or non-integer condition gives false; otherwise the rule holds when
     * getRootStatusSync returns exactly that integer.
     */
    private boolean checkRootStatus(String json) {
        int condition;
        try {
            condition = new JSONObject(json).getInt(FIELD_CONDITION);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException checkRootStatus");
            return false;
        }
        return HwSecurityDiagnoseManager.getInstance().getRootStatusSync() == condition;
    }

    /**
     * The rule needs "item", "status" and "credible" strings. The buffer is searched for "item:
     * <item>, ", and the text from there up to the next line separator, or the end, is split into
     * "key: value" pairs. For example, the line "item: x, status: 1, credible: 0" matches the rule
     * item x, status 1, credible 0.
     */
    private boolean checkSecurityByCategory(String json) {
        String item;
        String status;
        String credible;
        try {
            JSONObject jsonObject = new JSONObject(json);
            item = jsonObject.getString(FIELD_ITEM);
            status = jsonObject.getString(FIELD_STATUS);
            credible = jsonObject.getString(FIELD_CREDIBLE);
        } catch (JSONException e) {
            Log.e(TAG, "JSONExcetption checkSecurityByCategory");
            return false;
        }
        HwSecurityDiagnoseManager manager = HwSecurityDiagnoseManager.getInstance();
        HwSecurityDiagnoseManager.StpExtraStatusInfo info = new HwSecurityDiagnoseManager.StpExtraStatusInfo();
        int ret = manager.getStpStatusByCategory(CATEGORY, true, false, info);
        // Any return code other than 1 gives false.
        if (ret == 1) {
            String str = info.getStpExtraStatusBuffer().toString();
            String targetItem = FIELD_ITEM + COLON + item + COMMA;
            int index = str.indexOf(targetItem);
            if (index < 0) {
                return false;
            } else {
                // With no line separator after the match, the rest of the buffer is used.
                int endIndex = str.indexOf(NEWLINE, index);
                String targetStr = str.substring(index, endIndex < 0 ? str.length() : endIndex);
                String[] keypairs = targetStr.split(COMMA);
                boolean isStatus = false;
                boolean isCredible = false;
                for (String keyStr : keypairs) {
                    String[] kv = keyStr.split(COLON);
                    // Pieces that do not split into exactly two parts, such as a value containing
                    // ": ", are skipped.
                    if (kv.length != KV_ARRAY_LEN) {
                        continue;
                    }
                    if (kv[0].equals(FIELD_STATUS) && kv[1].equals(status)) {
                        isStatus = true;
                    }
                    if (kv[0].equals(FIELD_CREDIBLE) && kv[1].equals(credible)) {
                        isCredible = true;
                    }
                }
                // Both fields must match within the same item line.
                return isCredible && isStatus;
            }
        }
        return false;
    }

    @Override
    protected void saveResult() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
        for (ResultItem item : mFoundAbnormalList) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, item);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule,
                    item.getFaultItemId(), item.getAdviceIdStr(), 1);
        }
        if (mFoundAbnormalList.size() > 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).setRootState(String.valueOf(true));
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).setRootState(String.valueOf(false));
        }
    }

    /**
     * Keeps FaultTreeDetection off its -1 no-data path.
     */
    @Override
    public boolean isHasDbData() {
        return true;
    }
}
