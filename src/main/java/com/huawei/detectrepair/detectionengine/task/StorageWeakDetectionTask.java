/*
 * Flags a device whose storage is both in a configured size band and below a configured free-space
 * percentage. performDetectionInner first caches the command's fault ids, then reads total and
 * available bytes and turns them into whole gigabytes and a whole percent. It hands both to
 * parseUserDefined together with the command's user-defined JSON rules. Each rule's size interval
 * is checked by isDevicesRomInInterval through isRegex, then its percent by isDevicesRomInPercent.
 * The first rule passing both attaches the first fault id with its mapped suggestion and repair
 * items.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 硬件检测：零售-存储过小检测检测项
 *
 */
public class StorageWeakDetectionTask extends DetectionTask {

    private static final String TAG = "StorageWeakDetectionTask";

    /**
     * 存储过小故障Id
     */
    private static final String STORAGE_WEAK_FAULT_ID_64 = "845010004";
    private static final String STORAGE_WEAK_FAULT_ID_128 = "845010005";
    private static final String STORAGE_WEAK_FAULT_ID_256 = "845010006";
    private static final String STORAGE_WEAK_FAULT_ID_32 = "845010007";

    /**
     * 存储过小建议Id
     */
    private static final String STORAGE_WEAK_SUGGEST_ID_64 = "545010004";
    private static final String STORAGE_WEAK_SUGGEST_ID_128 = "545010005";
    private static final String STORAGE_WEAK_SUGGEST_ID_256 = "545010006";
    private static final String STORAGE_WEAK_SUGGEST_ID_32 = "545010007";

    /**
     * Keys read from the command's user-defined JSON and from each rule object in it.
     */
    private static final String ROM_INTERVAL = "romInterval";
    private static final String PERCENT = "percent";
    private static final String RULES = "rules";
    private static final String STRING_EMPTY = "";
    /**
     * Separators in the interval syntax: "&&" joins conditions, ":" splits an operator from its
     * value, and "%" is stripped from the formatted percent.
     */
    private static final String STRING_COLON = ":";
    private static final String STRING_AND = "&&";
    private static final String STRING_PERCENT_SIGN = "%";
    private static final String STRING_MATH = "0%";
    /**
     * Operator names accepted by isRegex, matched case-sensitively; EQ is declared further down.
     */
    private static final String GE = "ge";
    private static final String GT = "gt";
    private static final String LE = "le";
    private static final String LT = "lt";

    /**
     * Gigabyte
     */
    private static final long ROM = 1024 * 1024 * 1024;

    /**
     * Positions inside one "op:value" part. MAX_MATH_INDEX doubles as the minimum part count and
     * as the net count isDevicesRomInInterval requires.
     */
    private static final int ROM_INTERVAL_INDEX = 1;
    private static final int LOGICAL_OPERATOR_INDEX = 0;
    private static final int MAX_MATH_INDEX = 2;
    /**
     * Decimal places kept by the BigDecimal division in getPercent.
     */
    private static final int SCALE_TYPE = 4;

    private static final String EQ = "eq";

    /**
     * Filled by isFaultIdEmpty on each run and read right after it in performDetectionInner.
     */
    private String[] faultIds;

    public StorageWeakDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // Every early return hands back a record with nothing set beyond the task id.
        ResultRecord detectionRecord = new ResultRecord(getTaskId());
        DetectionCommand detectionCommand = getCommand();
        if (isFaultIdEmpty(detectionCommand)) {
            return detectionRecord;
        }
        // Only the first fault id is used, and it is the one attached whichever rule matches.
        String faultId = faultIds[0];
        if (TextUtils.isEmpty(faultId)) {
            Log.e(TAG, "the first faultId is empty string");
            return detectionRecord;
        }
        String userDefined = detectionCommand.getUserDefined();
        // Total bytes become whole GB by integer division, so 120,000,000,000 bytes gives 111.
        // Available bytes become a whole-number percent string with the sign stripped.
        long currentRom = DevicesInfoUtils.getAvailableBytes();
        long totalRom = DevicesInfoUtils.getTotalBytes();
        String totalRomGb = String.valueOf(totalRom / ROM);
        String nowRom = getPercent(currentRom, totalRom).replace(STRING_PERCENT_SIGN, STRING_EMPTY);
        // On a hit the record gets the fault id, the suggestion id mapped from it, and the repair
        // items from RepairIdMap. On a miss it stays without fault data.
        if (parseUserDefined(userDefined, totalRomGb, nowRom)) {
            detectionRecord.setFaultId(faultId);
            detectionRecord.setRepairId(getSuggestIdFromFault(faultId));
            detectionRecord.setRepairItems(RepairIdMap.getRepairId(mContext, faultId));
        }
        return detectionRecord;
    }

    /**
     * 解析用户自定义命令
     *
     * @param userDefined 用户自定义命令
     * @param totalRomGb 总内存
     * @param currentRom 可用内存比例
     * @return 是否命中规则
     */
    private boolean parseUserDefined(String userDefined, String totalRomGb, String currentRom) {
        // The expected shape is {"rules":[{"romInterval":"ge:64&&lt:128","percent":"10"}]}. Rules
        // are tried in order, and the first one matching both size and percent wins. A parse error
        // yields false.
        try {
            JSONObject jsonObject = new JSONObject(userDefined);
            JSONArray jsonArray = jsonObject.optJSONArray(RULES);
            for (int i = 0; i < jsonArray.length(); i++) {
                Object object = jsonArray.get(i);
                // Each element is re-parsed from its string form, so an element that is not an
                // object throws JSONException and ends the whole parse with false.
                JSONObject ruleObject = new JSONObject(object.toString());
                String romInterval = ruleObject.optString(ROM_INTERVAL);
                String percent = ruleObject.optString(PERCENT);
                boolean isDevicesRomInInterval = isDevicesRomInInterval(romInterval, totalRomGb);
                boolean isDevicesRomInPercent = false;
                // The percent is checked only once the size interval matches.
                if (isDevicesRomInInterval) {
                    isDevicesRomInPercent = isDevicesRomInPercent(percent, currentRom);
                }
                if (isDevicesRomInInterval && isDevicesRomInPercent) {
                    return true;
                }
            }
        } catch (JSONException jsone) {
            Log.e(TAG, "UserDefined parse error");
        }
        return false;
    }

    /**
     * 可用内存比例是否低于规定比例
     *
     * @param percent 比例
     * @param currentRom 可用内存比例
     * @return 是否低于规定比例
     */
    private boolean isDevicesRomInPercent(String percent, String currentRom) {
        // Both values go through stringToInt, so a non-numeric percent becomes 0 and no device can
        // be below it. Free "9" against rule "10" hits, but "10" against "10" does not.
        int rom = stringToInt(currentRom);
        int per = stringToInt(percent);
        return rom < per;
    }

    /**
     * ROM是否在定义区间
     *
     * @param userDefined 区间定义
     * @param totalRomGb 总内存
     * @return 是否在定义区间
     */
    private boolean isDevicesRomInInterval(String userDefined, String totalRomGb) {
        // Each "&&" part adds 1 when it holds and subtracts 1 when it does not. The result is true
        // only when the net equals 2. With "ge:64&&lt:128", 100 GB gives 2 and 128 GB gives 0.
        if (userDefined.contains(STRING_AND)) {
            // Because net = 2 × holding parts − all parts, two parts must both hold, a three-part
            // interval can never reach 2, and a four-part one passes when any three hold.
            String[] intervals = userDefined.split(STRING_AND);
            int netCount = 0;
            for (String part : intervals) {
                String[] interval = part.split(STRING_COLON);
                // A part without a colon counts as failing, and fields after the value are
                // ignored.
                boolean isRegex =
                    interval.length >= MAX_MATH_INDEX && isRegex(interval[LOGICAL_OPERATOR_INDEX],
                        interval[ROM_INTERVAL_INDEX], totalRomGb);
                if (isRegex) {
                    netCount++;
                } else {
                    netCount--;
                }
            }
            return netCount == MAX_MATH_INDEX;
        } else {
            // Without "&&" a single "op:value" is evaluated directly; "lt:64" hits on a 32 GB
            // device.
            String[] interval = userDefined.split(STRING_COLON);
            if (interval.length >= MAX_MATH_INDEX) {
                return isRegex(interval[LOGICAL_OPERATOR_INDEX], interval[ROM_INTERVAL_INDEX],
                    totalRomGb);
            }
            return false;
        }
    }

    /**
     * 检查命令的故障Id是否为空
     *
     * @param detectionCommand 检测命令
     * @return true为空，false为非空
     */
    private boolean isFaultIdEmpty(DetectionCommand detectionCommand) {
        // Besides answering, this caches the command's fault ids in faultIds, which
        // performDetectionInner reads next, so it has to run first.
        if (detectionCommand == null) {
            return true;
        }
        faultIds = detectionCommand.getFaultId();
        return faultIds == null || faultIds.length <= 0;
    }

    /**
     * 比较存储器大小是否满足区间条件
     *
     * @param operator 逻辑运算符
     * @param intervalStr 定义区间
     * @param totalRom 当前检测到的存储器大小
     * @return true为是，false为否
     */
    private boolean isRegex(String operator, String intervalStr, String totalRom) {
        // Both sides are whole gigabyte counts parsed by stringToInt, so a non-numeric bound
        // compares as 0. An unknown operator, including an uppercase one, reaches default and
        // never matches.
        switch (operator) {
            case GE:
                return stringToInt(totalRom) >= stringToInt(intervalStr);
            case GT:
                return stringToInt(totalRom) > stringToInt(intervalStr);
            case LE:
                return stringToInt(totalRom) <= stringToInt(intervalStr);
            case LT:
                return stringToInt(totalRom) < stringToInt(intervalStr);
            case EQ:
                return stringToInt(totalRom) == stringToInt(intervalStr);
            default:
                Log.i(TAG, "Rom is not in interval");
        }
        return false;
    }

    /**
     * Returns 0 instead of throwing for null or non-numeric text, so bad input compares as zero.
     */
    private int stringToInt(String str) {
        int data = 0;
        try {
            data = Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            Log.e(TAG, "stringToInt NumberFormatException");
        }
        return data;
    }

    /**
     * 获取可用内存比例
     *
     * @param currentRom 可用内存
     * @param totalRom 总内存
     * @return 可用内存占总内存比例
     */
    private String getPercent(long currentRom, long totalRom) {
        // Divides to 4 decimal places with HALF_UP, then the "0%" pattern scales by 100 and drops
        // the decimals. With 10 GB free of 128 GB, 0.078125 becomes 0.0781 and is formatted as
        // "8%".
        BigDecimal currentRomBig = new BigDecimal(currentRom);
        BigDecimal totalRomBig = new BigDecimal(totalRom);
        BigDecimal result = currentRomBig.divide(totalRomBig, SCALE_TYPE, RoundingMode.HALF_UP);
        DecimalFormat df = new DecimalFormat(STRING_MATH);
        return df.format(result);
    }

    /**
     * 获取特定SuggestId
     *
     * @param faultId 故障Id
     * @return 建议Id
     */
    private String getSuggestIdFromFault(String faultId) {
        // Maps each of the four fault ids to the suggestion id with the same size suffix; any
        // other fault id returns STRING_EMPTY.
        String suggestId;
        switch (faultId) {
            case STORAGE_WEAK_FAULT_ID_64:
                suggestId = STORAGE_WEAK_SUGGEST_ID_64;
                break;
            case STORAGE_WEAK_FAULT_ID_128:
                suggestId = STORAGE_WEAK_SUGGEST_ID_128;
                break;
            case STORAGE_WEAK_FAULT_ID_256:
                suggestId = STORAGE_WEAK_SUGGEST_ID_256;
                break;
            case STORAGE_WEAK_FAULT_ID_32:
                suggestId = STORAGE_WEAK_SUGGEST_ID_32;
                break;
            default:
                return STRING_EMPTY;
        }
        return suggestId;
    }
}
