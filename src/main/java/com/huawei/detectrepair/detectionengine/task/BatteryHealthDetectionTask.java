/*
 * Decides whether the battery counts as faulty by running the notify fault tree for the command's
 * module with a rule validator that compares battery health and cycle count against JSON rules.
 * Health comes from BatteryHealthUtils, or from the ratio of the charge_full and
 * charge_full_design sysfs nodes when that returns -1. Cycle count comes from its own node.
 * isFault, isInInterval and isMatch evaluate each rule's interval lists and logic operators, and a
 * matching rule with both ids present copies its fault and repair ids into mResult, the record
 * performDetectionInner returns.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.utils.BatteryHealthUtils;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电池健康度检测类
 *
 */

public class BatteryHealthDetectionTask extends DetectionTask {
    private static final String TAG = "BatteryHealthDetectionTask";
    private static final String LOGIC_OP = "logicOp";
    private static final String CYC_COUNT_OP = "cycleCountLogicOp";
    private static final String CYC_COUNT_INTERVAL = "cycleCountInterval";
    private static final String SOH_OP = "sohLogicOp";
    private static final String SOH_INTERVAL = "sohInterval";
    private static final int CONDITION_VALID_LENGTH = 2;
    private static final String GT = "gt";
    private static final String LT = "lt";
    private static final String GE = "ge";
    private static final String LE = "le";
    private static final String EQ = "eq";
    private static final String NE = "ne";
    private static final String AND = "and";
    private static final String OR = "or";
    private static final String COLON = ":";

    /**
     * Created fresh in each performDetectionInner call before the fault tree runs, because the
     * validator writes fault and repair ids into it.
     */
    private ResultRecord mResult;

    public BatteryHealthDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        mResult = new ResultRecord(getTaskId());
        faultTreeDetection();
        return mResult;
    }

    private void faultTreeDetection() {
        String moduleType = getCommand().getModule();
        FaultTreeInstance faultTreeInstance = new FaultTreeInstance(mContext);
        // The config must be parsed before getNormalDetectionResult runs the rules for the same
        // module.
        faultTreeInstance
            .parseFaultTreeConfig(moduleType, FaultTreeInstance.FaultTreeType.NOTIFY);
        faultTreeInstance.setInterfaceRuleValidator(new InterfaceRuleValidatorWithFaultId() {
            // The one-argument form never reports a fault; only the form that carries fault and
            // repair ids evaluates the rule.
            @Override
            public boolean validateFault(String faultRule) {
                return false;
            }

            @Override
            public boolean validateFault(String faultRule, String faultId, String repairId) {
                // Health and cycle count are read anew on every rule evaluation, so each call
                // reads the sysfs nodes again.
                int batteryHealth = getBatteryHealth();
                Log.i(TAG, "battery health:" + batteryHealth);

                // A negative health is treated as unusable and the rule is reported as not
                // matched, without reading the cycle count.
                if (batteryHealth < 0) {
                    Log.i(TAG, "battery health invalid");
                    return false;
                }

                int cycleCount = getCycleCount();
                Log.i(TAG, "cycle count:" + cycleCount);
                boolean isFault = isFault(faultRule, batteryHealth, cycleCount);
                // Ids are recorded only for a matching rule whose fault and repair ids are both
                // non-null.
                if (isFault && !NullUtil.isNull(faultId) && !NullUtil.isNull(repairId)) {
                    mResult.setFaultId(faultId);
                    mResult.setRepairId(repairId);
                }
                return isFault;
            }
        });
        faultTreeInstance.getNormalDetectionResult(moduleType);
        // Clears the validator once the run is done, so the fault tree instance no longer holds
        // this task's callback.
        faultTreeInstance.setInterfaceRuleValidator(null);
    }

    /**
     * Evaluates a rule such as
     * {"logicOp":"and","sohLogicOp":"and","sohInterval":["lt:80"],"cycleCountLogicOp":"or","cycleCountInterval":["gt:500"]}.
     * With soh 75 and 300 cycles, the soh part is true and the cycle part false, so and gives
     * false. A missing logicOp means and, and any other value means or. An empty rule or a JSON
     * error, including a missing interval array, yields false.
     */
    private boolean isFault(String faultRule, int sohValue, int cycleCount) {
        if (TextUtils.isEmpty(faultRule)) {
            return false;
        }
        try {
            JSONObject faultRuleJson = new JSONObject(faultRule);
            String logicOp = faultRuleJson.optString(LOGIC_OP, AND);
            boolean sohResult = isInInterval(faultRuleJson, SOH_INTERVAL, SOH_OP, sohValue);
            boolean cycleCountResult =
                isInInterval(faultRuleJson, CYC_COUNT_INTERVAL, CYC_COUNT_OP, cycleCount);
            return AND.equals(logicOp) ? (sohResult && cycleCountResult)
                : (sohResult || cycleCountResult);
        } catch (JSONException exception) {
            Log.i(TAG, "detect fault JSONException");
            return false;
        }
    }

    /**
     * Folds the entries of one interval array, each written as operator:number, using the and or
     * or stored under op. The array is fetched first, so a missing array throws JSONException even
     * when the operator is invalid. With an operator other than and or or, the result is false
     * without checking any entry. For example, ["ge:80","lt:90"] with and gives true for 85 and
     * false for 95.
     */
    private boolean isInInterval(JSONObject faultRuleJson, String interval, String op, int value)
        throws JSONException {
        String logicOp = faultRuleJson.optString(op);
        JSONArray jsonArray = faultRuleJson.getJSONArray(interval);
        boolean result = false;
        if (!AND.equals(logicOp) && !OR.equals(logicOp)) {
            return result;
        }
        for (int j = 0; j < jsonArray.length(); j++) {
            String[] splitData = jsonArray.optString(j).split(COLON);
            if (splitData.length != 2) {
                continue;
            }
            boolean matchResult = isMatch(value, splitData[1], splitData[0]);
            // The first entry seeds the result, and later entries combine with it through the
            // list's operator; entries that do not split into exactly two parts are skipped.
            if (j == 0) {
                result = matchResult;
            } else {
                if (AND.equals(logicOp)) {
                    result = result && matchResult;
                } else {
                    result = result || matchResult;
                }
            }
        }
        return result;
    }

    /**
     * Compares value with the parsed condition through their difference: value 85 against ge:80
     * gives 5, which is >= 0, so true. A null part, a non-integer number or an unknown operator
     * gives false.
     */
    private boolean isMatch(int value, String conditionValue, String op) {
        boolean result = false;
        if (conditionValue == null || op == null) {
            return false;
        }
        int conditionIntValue = 0;
        try {
            conditionIntValue = Integer.parseInt(conditionValue);
        } catch (NumberFormatException numberFormatException) {
            return result;
        }

        int difference = value - conditionIntValue;
        switch (op) {
            case GT:
                result = difference > 0;
                break;
            case LT:
                result = difference < 0;
                break;
            case GE:
                result = difference >= 0;
                break;
            case LE:
                result = difference <= 0;
                break;
            case EQ:
                result = difference == 0;
                break;
            case NE:
                result = difference != 0;
                break;
            default:
                return false;
        }
        return result;
    }

    private int getChargeFullDesign() {
        String nodePath = "/sys/class/power_supply/battery/charge_full_design";
        // Tries the lowercase battery directory first and falls back to the capitalised one
        // without checking that it exists; getNodeValue then returns whatever it can parse.
        if (!Utils.isFileExists(nodePath)) {
            nodePath = "/sys/class/power_supply/Battery/charge_full_design";
        }
        return getNodeValue(nodePath);
    }

    private int getChargeFull() {
        String nodePath = "/sys/class/power_supply/battery/charge_full";
        if (!Utils.isFileExists(nodePath)) {
            nodePath = "/sys/class/power_supply/Battery/charge_full";
        }
        return getNodeValue(nodePath);
    }

    private int getCycleCount() {
        // Uses the same lowercase-then-capitalised lookup as the charge nodes, so a missing or
        // unreadable node yields a cycle count of 0.
        String nodePath = "/sys/class/power_supply/battery/cycle_count";
        if (!Utils.isFileExists(nodePath)) {
            nodePath = "/sys/class/power_supply/Battery/cycle_count";
        }
        return getNodeValue(nodePath);
    }

    /**
     * Health is a percentage. With the node fallback, charge_full 3800 over charge_full_design
     * 4000 gives 0.95 * 100, which is cast to 95; the doubles keep the fraction that integer
     * division would drop.
     */
    private int getBatteryHealth() {
        int batteryHealth = BatteryHealthUtils.getBatteryHealth();

        /* Get battery health from node value */
        if (batteryHealth == -1) {
            Log.i(TAG, "soh not enable, read file node value");
            double chargeFullDesign = getChargeFullDesign();
            double chargeFull = getChargeFull();
            batteryHealth = (int) (chargeFull / chargeFullDesign * 100);
        }
        return batteryHealth;
    }

    /**
     * Returns 0 when the node text is empty after trimming or is not an integer, so callers cannot
     * tell a missing value from a real zero.
     */
    private int getNodeValue(String path) {
        int res = 0;
        try {
            String value = Utils.readFileByChars(path).trim();
            if (TextUtils.isEmpty(value)) {
                return res;
            }
            res = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Log.e(TAG, "parse node value error");
        }
        return res;
    }
}
