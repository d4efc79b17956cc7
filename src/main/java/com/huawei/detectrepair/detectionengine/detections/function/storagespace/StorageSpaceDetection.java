/*
 * Checks how much internal storage is free and records a storage fault and advice with the
 * device's RAM and ROM figures. storageDetection first has the fault tree evaluate the Storage
 * tree with a temporary validator, which loads ratio thresholds and model entries into two maps.
 * detectStorage then formats the total size in gigabytes, picks a ratio by exact size (32 GB skips
 * the ratio), saves the chosen fault and advice ids, and the code is passed to updateResult.
 */
package com.huawei.detectrepair.detectionengine.detections.function.storagespace;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.MathUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Storage space detection module
 */
public class StorageSpaceDetection extends AbstractDetection {

    private static final String TAG = "StorageSpaceDetection";

    private static final String TREE_TAG = "Storage"; // fault tree tag

    /**
     * Only fault tree JSON delivered with this id is parsed for configs.
     */
    private static final String FAULT_ID = "843001006"; // fault id

    private static final String MODEL_SPECIFICATION = "model_specification";

    private static final String AVAILABLE_RATIO = "available_ratio";

    private static final String SF_RATIO = "sf_ratio"; // threshold ratio for 64 GB ROM

    private static final String OHATE_RATIO = "ohate_ratio"; // threshold ratio for 128 GB ROM

    private static final String THAFS_RATIO = "thafs_ratio"; // threshold ratio for 256 GB ROM

    private static final String ENOUGH_RATIO = "enough_ratio"; // threshold ratio for other ROM sizes

    private static final String SPACE = " ";

    private static final String REGEX_FULL_PHONE_TYPE = "-";

    /**
     * Limit in whole gigabytes; devices at or above it are judged by ratio even when their product
     * is not configured.
     */
    private static final int HALF_THOUSAND = 512;

    /**
     * These case labels must equal the two-decimal string from getGigabytesTwo exactly; a total
     * that formats as 64.01 falls to the default case.
     */
    private static final String SIXTY_FOUR = "64.00";

    private static final String ONE_HUNDRED_TWENTY_EIGHT = "128.00";

    private static final String TWO_HUNDRED_AND_FIFTY_SIX = "256.00";

    private static final String THIRTY_TWO = "32.00";

    /**
     * Serves both as the threshold map capacity and as the decimal scale in getPercent.
     */
    private static final int RETAIN_NUM = 4;

    private static final int FULL_BOARD_NAME_PART = 2;

    private static final int INIT_CAPACITY = 6; // list capacity

    private static final int DEFAULT_SIZE_MODEL = 71; // model map capacity

    private FaultTreeInstance mFtInstance;

    /**
     * Ratio strings keyed by the available_ratio names; filled by parseConfigs and never cleared,
     * so values from an earlier run stay until overwritten.
     */
    private HashMap<String, String> mThresholdConfigs = new HashMap<String, String>(RETAIN_NUM);

    /**
     * Product name to configuration text from model_specification; membership decides whether a
     * device under 512 GB is judged by ratio, and the value becomes the advice extra.
     */
    private HashMap<String, String> mModelConfigs = new HashMap<String, String>(DEFAULT_SIZE_MODEL);

    public StorageSpaceDetection(Context context, int detectFlag, FaultTreeInstance faultTreeInstance) {
        super(context, detectFlag);
        // Module key under which every fault and advice of this detection is saved.
        mModule = "storage_space";
        mFtInstance = faultTreeInstance;
    }

    /**
     * entrance
     *
     * @return detection result code
     */
    public int storageDetection() {
        Log.i(TAG, "Start Storage Detection");
        // Must run before detectStorage, which reads the maps filled here; with no fault tree the
        // maps stay as they were.
        checkFaultTree();

        int retCode = detectStorage();
        updateResult(retCode);
        return retCode;
    }

    private void checkFaultTree() {
        if (mFtInstance == null) {
            Log.e(TAG, "checkFaultTree mFtInstance is null");
            return;
        }
        Log.i(TAG, "checkFaultTree");
        // Both validate methods return false; the callback is used only to receive the tree JSON.
        InterfaceRuleValidatorWithFaultId ruleValidator = new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String faultTreeJson) {
                return false;
            }

            @Override
            public boolean validateFault(String faultTreeJson, String faultId, String ftName) {
                // Other fault ids in the Storage tree are ignored.
                if (FAULT_ID.equals(faultId)) {
                    Log.i(TAG, "Start parse fault tree " + faultTreeJson);
                    parseFaultTreeConfigs(faultTreeJson);
                }
                return false;
            }
        };
        // The validator is set only for this one evaluation and removed afterwards, so later
        // evaluations of the shared instance do not call it.
        mFtInstance.setInterfaceRuleValidator(ruleValidator);
        mFtInstance.getNormalDetectionResult(TREE_TAG);
        mFtInstance.setInterfaceRuleValidator(null);
    }

    private int detectStorage() {
        // Byte counts are kept as BigDecimal so the threshold products below are exact.
        BigDecimal availableRom = BigDecimal.valueOf(DevicesInfoUtils.getAvailableBytes());
        BigDecimal totalRom = BigDecimal.valueOf(DevicesInfoUtils.getTotalBytes());
        String productName = getProductName();

        String totalRomGb = MathUtils.getGigabytesTwo(totalRom);
        Log.i(TAG, "totalRomGB :" + totalRomGb);

        try {
            // Parsed with the default locale's number format and truncated, so 119.23 becomes 119.
            int totalRomSize =
                NumberFormat.getNumberInstance().parse(totalRomGb).intValue();
            Log.i(TAG, "total :" + totalRomSize);
            // product not in the model configs and total ROM under 512 GB: save the default fault directly
            if (!mModelConfigs.containsKey(productName) && totalRomSize < HALF_THOUSAND) {
                saveFaultAdviceInfo("843001008", "543001008",
                    availableRom, totalRom, productName);
                Log.i(TAG, "productName not in model configs :" + productName);
                // Same code as a normal finish: 0 when mDetectFlag is 1, otherwise -4.
                return mDetectFlag == 1 ? 0 : -4;
            }
        } catch (ParseException | NullPointerException e) {
            Log.e(TAG, "parse total error");
            // A failed parse skips all saving and returns 1.
            return 1;
        }

        switch (totalRomGb) {
            case SIXTY_FOUR:
                saveInfoByRatio(availableRom, totalRom, SF_RATIO, productName);
                break;
            case ONE_HUNDRED_TWENTY_EIGHT:
                saveInfoByRatio(availableRom, totalRom, OHATE_RATIO, productName);
                break;
            case TWO_HUNDRED_AND_FIFTY_SIX:
                saveInfoByRatio(availableRom, totalRom, THAFS_RATIO, productName);
                break;
            // 32 GB devices get the 843001007 fault without any ratio check.
            case THIRTY_TWO:
                saveFaultAdviceInfo("843001007", "543001007",
                    availableRom, totalRom, productName);
                break;
            default:
                saveInfoByRatio(availableRom, totalRom, ENOUGH_RATIO, productName);
                break;
        }
        return mDetectFlag == 1 ? 0 : -4;
    }

    /**
     * Compares free bytes with total times the configured ratio. For the enough ratio, free space
     * above the threshold gives 843001009, otherwise 843001008; for the size-specific ratios, free
     * space at or below it gives 843001007, otherwise 843001008. Example: 128 GB total,
     * ohate_ratio 0.1 and 10 GB free compares 10 with 12.8, so 843001007 is saved.
     */
    private void saveInfoByRatio(BigDecimal availableRom, BigDecimal totalRom, String ratioType, String productName) {
        String value = mThresholdConfigs.get(ratioType);
        Log.i(TAG, "ratio is " + value);
        // A missing ratio means nothing is saved for this run.
        if (NullUtil.isNull(value)) {
            return;
        }

        String faultId;
        String adviceId;
        try {
            // compare available space with the threshold part of the total space
            int result = availableRom.compareTo(totalRom.multiply(new BigDecimal(value)));
            faultId = "843001008";
            adviceId = "543001008";
            if (ENOUGH_RATIO.equals(ratioType)) {
                if (result > 0) {
                    faultId = "843001009";
                    adviceId = "543001009";
                }
            } else {
                if (result <= 0) {
                    faultId = "843001007";
                    adviceId = "543001007";
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "get compare error");
            return;
        }

        saveFaultAdviceInfo(faultId, adviceId, availableRom, totalRom, productName);
    }

    private void saveFaultAdviceInfo(String faultId, String adviceId, BigDecimal availableRom, BigDecimal totalRom,
        String productName) {
        // add extra fault description
        List<String> data = getFaultExtraList(availableRom, totalRom);
        // add extra advice
        List<String> modelData = getAdviceExtraList(productName);
        // add fault and advice id
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvidDescExtra(mModule, faultId, adviceId,
            data, 3);
        // Saves the model entry as advice extras under the same fault and advice ids as the
        // description extras above.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdviceExtra(mModule, faultId, adviceId,
            modelData, 3);
    }

    /**
     * Builds six strings; each RAM value is cut at its first space to keep the number, and used
     * ROM is total minus available.
     */
    private List<String> getFaultExtraList(BigDecimal availableRom, BigDecimal totalRom) {
        BigDecimal useRom = totalRom.subtract(availableRom);
        List<String> list = new ArrayList<>(INIT_CAPACITY);
        // get total ram
        list.add(DevicesInfoUtils.getRoundTotalRam(mContext).split(SPACE)[0]);
        // get available ram
        list.add(DevicesInfoUtils.getAvailableRam(mContext).split(SPACE)[0]);
        // get total rom
        list.add(MathUtils.getGigabytesTwo(totalRom));
        // get used rom
        list.add(MathUtils.getGigabytesTwo(useRom));
        // get available rom
        list.add(MathUtils.getGigabytesTwo(availableRom));
        // get available rom ratio
        list.add(getPercent(availableRom, totalRom));
        Log.i(TAG, "data list is :" + list);
        return list;
    }

    private List<String> getAdviceExtraList(String productName) {
        // Holds one entry, which is null when the product has no model_specification entry.
        List<String> modelData = new ArrayList<>(INIT_CAPACITY);
        // get configs suite (rom, ram) from mModelConfigs
        modelData.add(mModelConfigs.get(productName));
        Log.i(TAG, "advice extra list is :" + modelData);
        return modelData;
    }

    /**
     * Divides to four decimal places, rounding half up, then formats with two decimals as a
     * percent, so 1 of 3 gives 0.3333 and then 33.33%.
     */
    public static String getPercent(BigDecimal available, BigDecimal total) {
        BigDecimal noFloatPercent = available.divide(total, RETAIN_NUM, RoundingMode.HALF_UP);
        DecimalFormat decimalFormat = new DecimalFormat("0.00%");
        return decimalFormat.format(noFloatPercent);
    }

    private void parseFaultTreeConfigs(String faultTreeJson) {
        try {
            JSONObject jsonObject = new JSONObject(faultTreeJson);
            // If available_ratio is missing, getJSONObject throws first and model_specification is
            // not read either.
            parseConfigs(jsonObject.getJSONObject(AVAILABLE_RATIO), AVAILABLE_RATIO);
            parseConfigs(jsonObject.getJSONObject(MODEL_SPECIFICATION), MODEL_SPECIFICATION);
        } catch (JSONException e) {
            Log.e(TAG, "parse fault tree config error");
        }
    }

    private void parseConfigs(JSONObject json, String tag) {
        // Any tag other than available_ratio writes to the model map.
        HashMap<String, String> configs = tag.equals(AVAILABLE_RATIO) ? mThresholdConfigs : mModelConfigs;
        try {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = json.getString(key);
                // Empty values are skipped, keeping any earlier value for that key.
                if (!TextUtils.isEmpty(value)) {
                    configs.put(key, value);
                }
            }
        } catch (JSONException e) {
            // A failure midway keeps the entries stored before it.
            Log.e(TAG, "parse configs error");
        }
    }

    private String getProductName() {
        String fullType = Utils.getPhoneType();
        Log.i(TAG, "getProductName is " + fullType);
        if (TextUtils.isEmpty(fullType)) {
            return "";
        }

        // The product name is the part before the first hyphen, so ABC-L29 gives ABC; a type
        // without a hyphen gives an empty name.
        String[] splitArr = fullType.split(REGEX_FULL_PHONE_TYPE);
        if (splitArr.length < FULL_BOARD_NAME_PART) {
            return "";
        }
        return splitArr[0];
    }

}
