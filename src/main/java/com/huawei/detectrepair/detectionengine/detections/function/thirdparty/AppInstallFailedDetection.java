/*
 * Reports likely causes of failed app installs through a fault tree plus two fixed checks.
 * initAppInstallFailed must run first: it builds the fault tree for the "Application" tag and a
 * validator bound to checkAppInstallFailedDetection. startDetection installs that validator and
 * reads the tree's normal results, turning each into one or more detect calls. It then removes the
 * validator and runs the child-mode and install-source checks. For each rule, the validator parses
 * the rule's JSON, loads recent install events, takes the ErrNum from each event's EXTRA_INFO and
 * compares it with the rule's ErrNum. Some error numbers add a storage-path or external-app-check
 * condition.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.huawei.android.app.admin.DevicePackageManager;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.detections.function.appcrash.UserDefinedInfo;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application install failed class
 *
 */
public class AppInstallFailedDetection extends AbstractDetection {
    private static final String TAG = "AppInstallFailedDetection";
    private static final String FAULT_ID_CHILD_ON = "847001103";
    private static final String ADVICE_ID_CHILD_ON = "547001103";
    private static final String FAULT_ID_DISALLOW_OP = "847001102";
    private static final String ADVICE_ID_DISALLOW_OP = "547001102";
    private static final String REPAIR_ID_CHILD_ON = "REPAIR_MANUAL_CLOSE_CHILD_MODE";
    private static final String REPAIR_ID_DISALLOW_OP =
        "REPAIR_MANUAL_DEVICE_ADMIN_DEACTIVATE";
    private static final String PARENT_CONTROL_PACKAGES_NAME = "com.huawei.parentcontrol";
    private static final String CHILD_MODE_STATUS = "childmode_status";
    /**
     * Fault id that startDetection reports without its repair ids when isSupportCheckApp is false.
     */
    private static final String FAULT_ID_EXTERNAL_APP = "847001126";
    private static final String KEY_APP_CHECK_RISK = "app_check_risk";
    /**
     * System property read by isStoragePath; an unset property reads as 0, and only the value 1
     * counts as a match.
     */
    private static final String KEY_APP_CHECK_PATH = "persist.sys.primarysd";

    private static final String TREE_TAG = "Application";
    private static final String EVENT_ID = "EventId";
    private static final String INSTALL_EVENT_ID = "907400000";
    private static final String EXTRA_INFO = "EXTRA_INFO";
    private static final String DAY = "Day";
    private static final String ERR_NUM = "ErrNum";
    /**
     * Literal prefix used with startsWith and replace, not as a regular expression.
     */
    private static final String ERR_NUM_REGEX = "ErrNum:";
    /**
     * Passed to String.split, which treats it as a regex; a comma has no special meaning there, so
     * it splits on each comma.
     */
    private static final String REGEX = ",";
    private static final String FAULT_VALUE_EIGHTEEN = "-18";
    private static final String FAULT_VALUE_NINETEEN = "-19";
    private static final String FAULT_VALUE_TWENTY = "-20";
    private static final String FAULT_VALUE_TWENTY_ONE = "-21";

    private static final int INDEX_ZERO = 0;
    private static final int INDEX_ONE = 1;

    /**
     * Shared singleton that getInstallFailedEventList refills from every rule JSON it can parse.
     */
    private UserDefinedInfo mUserDefinedInfo;
    private FaultTreeInstance mFtInstance;
    /**
     * Written by getInstallFailedEventList on each validator call and read straight after by
     * checkAppInstallFailedDetection, so it always holds the current rule's value; optString
     * yields "" rather than null when the key is missing.
     */
    private String mErrNum;
    private InterfaceRuleValidator mInterfaceRuleValidator;

    public AppInstallFailedDetection(Context context, int flag) {
        super(context, flag);
        this.mModule = "Application_InstallFailed";
        mUserDefinedInfo = UserDefinedInfo.getInstance();
    }

    /**
     * Initialize application install failed detection
     */
    public void initAppInstallFailed() {
        // startDetection calls mFtInstance without a null check, so this method must run before
        // it.
        mFtInstance = new FaultTreeInstance(mContext);
        mFtInstance.parseFaultTreeConfig(TREE_TAG, FaultTreeInstance.FaultTreeType.DEFAULT);
        // The tree calls this validator with each rule's extra JSON string and uses the boolean
        // result to decide whether that rule matches.
        mInterfaceRuleValidator = (json) -> checkAppInstallFailedDetection(json);
    }

    @Override
    public void startDetection() {
        // Only flag values 1 and 2 run the detection; any other value returns with nothing
        // reported.
        if (mDetectFlag != 1 && mDetectFlag != 2) {
            return;
        }
        // The validator is attached only for this tree pass and is set back to null once the
        // results are read.
        mFtInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
        IncludeTreeInfoResult detectionNormalResult = mFtInstance.getNormalDetectionResult(TREE_TAG);
        List<DetectionNormalResult> detectionNormalResultList = detectionNormalResult.getDetectionNormalResults();
        if (!NullUtil.isNull(detectionNormalResultList)) {
            for (DetectionNormalResult detectionNormalResultItem : detectionNormalResultList) {
                List<String> repairIds = detectionNormalResultItem.getRepairIds();
                // Two cases give a single report with an empty repair id: the result has no repair
                // ids, or it is the external-app fault on a device that fails isSupportCheckApp.
                // Only the first suggestion id is used as advice.
                if (NullUtil.isNull(repairIds) || (FAULT_ID_EXTERNAL_APP.equals(
                    detectionNormalResultItem.getDefaultId()) && !isSupportCheckApp())) {
                    detect(true, detectionNormalResultItem.getDefaultId(),
                        detectionNormalResultItem.getSuggestionIds().get(INDEX_ZERO), "",
                        3);
                    continue;
                }
                // Each repair id produces its own report with the same fault and advice ids, so a
                // result with three repair ids yields three reports.
                for (String repairId : repairIds) {
                    final String faultId = detectionNormalResultItem.getDefaultId();
                    final String adviceId = detectionNormalResultItem.getSuggestionIds().get(INDEX_ZERO);
                    detect(true, faultId, adviceId, repairId, 3);
                }
            }
        }
        mFtInstance.setInterfaceRuleValidator(null);
        // These two checks run after every started pass, whatever the fault tree returned.
        detect(isChildModeOn(), FAULT_ID_CHILD_ON, ADVICE_ID_CHILD_ON,
            REPAIR_ID_CHILD_ON, 3);
        detect(isDisallowOp(), FAULT_ID_DISALLOW_OP,
            ADVICE_ID_DISALLOW_OP, REPAIR_ID_DISALLOW_OP, 3);
    }

    /**
     * get install failed event list from db.
     *
     * @param extra Passing extra info with String type
     * @return list Returns the install events.
     */
    private List<Event> getInstallFailedEventList(String extra) {
        // Stays empty if the JSON fails to parse or the rule's EventId is not the install event
        // id.
        List<Event> results = new ArrayList<>(10);
        try {
            JSONObject jsonObject = new JSONObject(extra);
            // User-defined info and mErrNum are updated before the event-id test, so a rule for
            // another event still overwrites them.
            mUserDefinedInfo.initUserDefinedInfo(jsonObject);
            String eventId = jsonObject.optString(EVENT_ID);
            mErrNum = jsonObject.optString(ERR_NUM);
            if (!INSTALL_EVENT_ID.equals(eventId)) {
                return results;
            }
            // optInt gives 0 when "Day" is absent; that value goes straight to ObtainEvent as the
            // look-back window.
            int days = jsonObject.optInt(DAY);
            int eventIdInt = Integer.parseInt(eventId);
            results = ObtainEvent.getEventListAll(mContext, eventIdInt, days);
        } catch (JSONException e) {
            Log.d(TAG, "getEventsFromDb JSONException");
        } catch (NumberFormatException e) {
            Log.d(TAG, "getEventsFromDb NumberFormatException");
        }
        return results;
    }

    /**
     * check application install failed detection,
     *
     * @param extra json string
     * @return true if match the regular or false
     */
    private boolean checkAppInstallFailedDetection(String extra) {
        // A null extra string never matches, and no events are queried for it.
        if (NullUtil.isNull(extra)) {
            return false;
        }
        List<Event> eventList = getInstallFailedEventList(extra);
        // Returns on the first matching event. Example: EXTRA_INFO "a:1, ErrNum:-21" splits into
        // "a:1" and " ErrNum:-21", which yields "-21". If the rule's ErrNum is also "-21",
        // isMatchRegex then decides the result.
        for (Event eventItem : eventList) {
            Optional<JSONObject> paramJson = eventItem.getParamJson();
            if (paramJson.isPresent()) {
                String extraInfo = paramJson.get().optString(EXTRA_INFO);
                String[] strArray = extraInfo.split(REGEX);
                String errNumItem = getExtraErrNum(strArray);
                if (mErrNum.equals(errNumItem) && isMatchRegex(errNumItem)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * get extra error num item,
     *
     * @param strArray string array
     * @return errNum if has or "" if not
     */
    private String getExtraErrNum(String[] strArray) {
        // The first trimmed item that starts with "ErrNum:" wins. The result is "" when no item
        // has the prefix. replace strips every occurrence of the prefix, not only the leading one.
        int length = strArray.length;
        String errNum = "";
        for (int i = 0; i < length; i++) {
            String strItem = strArray[i].trim();
            if (strItem.startsWith(ERR_NUM_REGEX)) {
                errNum = strItem.replace(ERR_NUM_REGEX, "");
                break;
            }
        }
        Log.d(TAG, "errNum = " + errNum);
        return errNum;
    }

    /**
     * check the regular is match the error num
     *
     * @param errNum the error number.
     * @return true if match the regular, or false
     */
    private boolean isMatchRegex(String errNum) {
        // The three storage-related numbers match only when isStoragePath is true, so a rule for
        // "-19" fails on a device whose property is 0.
        if (FAULT_VALUE_EIGHTEEN.equals(errNum) || FAULT_VALUE_NINETEEN.equals(errNum)
            || FAULT_VALUE_TWENTY.equals(errNum)) {
            return isStoragePath();
        }
        // "-21" needs the external-app setting only on devices that pass isSupportCheckApp; on
        // other devices it falls through to true.
        if (FAULT_VALUE_TWENTY_ONE.equals(errNum) && isSupportCheckApp()) {
            return isVerifyExternalApp(mContext);
        }
        // Any other error number, including "", matches with no extra condition once it equals the
        // rule's ErrNum.
        return true;
    }

    private boolean isStoragePath() {
        int path = SystemPropertiesEx.getInt(KEY_APP_CHECK_PATH, 0);
        return path == 1;
    }

    private boolean isVerifyExternalApp(Context context) {
        // Reads a global setting that defaults to 0 when absent; only 1 counts as enabled.
        return Settings.Global.getInt(context.getContentResolver(), KEY_APP_CHECK_RISK, 0) == 1;
    }

    /**
     * Check whether the device is universal securityAPK verify.
     *
     * @return true if device is support, otherwise false
     */
    private boolean isSupportCheckApp() {
        // version 10.0.0 or later, non harmonyos
        return !CommonUtils.isHarmonyOs() && !CompareVersionUtil.isLowerVersion(
            "10.0.0");
    }

    /**
     * Whether to disable operating sources
     *
     * @return true or false
     */
    public boolean isDisallowOp() {
        // Returns true if install sources are disabled or either package list is non-empty per
        // NullUtil. Versions below 11.0.0 query the white-list getters and later versions the
        // trust-list getters. Each call passes a null admin.
        DevicePackageManager devicePackageManager = new DevicePackageManager();
        if (CompareVersionUtil.isLowerVersion("11.0.0")) {
            return (devicePackageManager.isInstallSourceDisabled(null)
                || (!(NullUtil.isNull(
                devicePackageManager.getInstallPackageSourceWhiteList(null))))
                || (!(NullUtil.isNull(devicePackageManager.getInstallPackageWhiteList(null)))));
        } else {
            return (devicePackageManager.isInstallSourceDisabled(null)
                || (!(NullUtil.isNull(
                devicePackageManager.getInstallPackageSourceTrustList(null))))
                || (!(NullUtil.isNull(devicePackageManager.getInstallPackageTrustList(null)))));
        }
    }

    /**
     * Whether to turn on child mode
     *
     * @return true or false
     */
    public boolean isChildModeOn() {
        if (mContext == null) {
            return false;
        }
        // Both conditions must hold: the secure setting equals 1 (default 0) and the
        // parent-control package is installed.
        return (Settings.Secure.getInt(mContext.getContentResolver(),
            CHILD_MODE_STATUS, 0) == 1) && isParentControlValid(mContext);
    }

    /**
     * Counts the package as present only when getPackageInfo succeeds; a null context, a null
     * package manager or NameNotFoundException all give false.
     */
    private static boolean isParentControlValid(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        try {
            packageManager.getPackageInfo(PARENT_CONTROL_PACKAGES_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
