/*
 * Runs an application crash scan: it gathers crash records from fault-tree events, combines them
 * with the GMS compatibility, third-party compatibility and app store auto-update checks, and
 * writes the outcome through the result saver chosen by the detect flag. Callers must run
 * initAppCrash before startAppCrashDetection, because init builds the validator and the result
 * maps that the start step and the save step use. During the fault-tree query, each event goes
 * through checkAppCrashDetection, which asks three rule checks for crash beans and files them into
 * either the app map or the WebView map. saveResult or saveResultForSingleAppDetection then turns
 * the maps and the sub-check results into -1, 0 or 1, and on a fault writes the details.
 * resetResources drops both maps, so init must run again before another scan.
 */
package com.huawei.detectrepair.detectionengine.detections.function.appcrash;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.appcrash.rulecheck.CommonRuleCheck;
import com.huawei.detectrepair.detectionengine.detections.function.appcrash.rulecheck.SdcardErrorCheck;
import com.huawei.detectrepair.detectionengine.detections.function.appcrash.rulecheck.TransparentActivityCheck;
import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.AppResult;
import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.AppStoreAutoUpdateDetection;
import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application program crash detection entry.
 */
public class AppCrashDetection {
    private static final String APP_CRASH_TYPE = "APP_CRASH_TYPE";
    private static final String WEBVIEW_CRASH_TYPE = "WEBVIEW_CRASH_TYPE";
    private static final String WEBVIEW_FAULT_ID_CRASH = "847001025";
    private static final String SEMICOLON = ";";
    private static final String COMMA_DELIMITER = ",";
    private static final String EMPTY_STRING = "";
    /**
     * Initial capacity for the per-fault extra caches and for the WebView result map.
     */
    private static final int NUMBER_APP_SIZE = 16;
    /**
     * Initial capacity for the short lists and for the app crash map.
     */
    private static final int INIT_ARRAY_CAPACITY = 3;
    private static final String TAG = "AppCrashDetection";

    /**
     * Fault tree tag used to query the detection results and advices.
     */
    private static final String TREE_TAG = "Application";

    private Context mContext;

    /**
     * Select the detection type and detection module.
     */
    private int mDetectFlag;

    private String mModule;

    /**
     * Set up single application detection.
     */
    private String mSingleAppPackage;

    /**
     * Input detection result.
     */
    private Map<String, AppCrashBean> mResultAppCrashBeans;

    /**
     * WebView detection result.
     */
    private Map<String, AppCrashBean> mWebViewResults;

    /**
     * Task listener.
     */
    private TaskListenerInterface mTaskListenerInterface;

    /**
     * Set only by the save methods: -1 when there was nothing to judge, 0 when no fault was found,
     * 1 when faults were written. getResult returns it.
     */
    private int mResult;


    private InterfaceRuleValidator mInterfaceRuleValidator;

    private FaultTreeInstance mFtInstance;

    private AppGmsCompatibilityCheck mAppGmsCompatibilityCheck;

    private ThirdAppCompatibilityCheck mThirdAppCompatibilityCheck;

    private AppStoreAutoUpdateDetection mAppStoreAutoUpdateDetection;

    /**
     * Status from the GMS compatibility check. A value of -1 with no event data and no timeout
     * makes the scan result -1, and isDetectionSuccess requires exactly 0.
     */
    private int mAppGmsCheckResult;

    /**
     * Set only when startAppCrashDetection runs the fault-tree query; otherwise it stays false.
     */
    private boolean mIsHasDbData;

    /**
     * These four maps hold, per fault ID, the joined "name,title" string that addDetecResultExtra
     * builds up across beans. The constructor creates them, and resetResources does not clear
     * them.
     */
    private Map<String, String> mWebviewCacheMap;

    private Map<String, String> mAppCacheMap;

    private Map<String, String> mUbsanMap;

    private Map<String, String> mGMSMap;

    private CommonRuleCheck mCommonRuleCheck;

    private SdcardErrorCheck mSdcardErrorCheck;

    private TransparentActivityCheck mTransparentActivityCheck;

    public AppCrashDetection(Context context, int detectFlag, FaultTreeInstance ftInstance,
        String module, String packageName) {
        mFtInstance = ftInstance;
        mContext = context;
        mDetectFlag = detectFlag;
        mModule = module;
        mSingleAppPackage = packageName;
        // The sub-checks share the context, flag and module, and the three rule checks below share
        // the UserDefinedInfo singleton.
        mAppGmsCompatibilityCheck = new AppGmsCompatibilityCheck(mContext, mDetectFlag, ftInstance, packageName);
        mThirdAppCompatibilityCheck = new ThirdAppCompatibilityCheck(mContext, mSingleAppPackage);
        mAppStoreAutoUpdateDetection = new AppStoreAutoUpdateDetection(mContext, mDetectFlag, module);
        UserDefinedInfo userDefinedInfo = UserDefinedInfo.getInstance();
        mCommonRuleCheck = new CommonRuleCheck(mContext, userDefinedInfo);
        mSdcardErrorCheck = new SdcardErrorCheck(mContext, userDefinedInfo);
        mTransparentActivityCheck = new TransparentActivityCheck(mContext, userDefinedInfo);
        initMap();
    }

    private void initMap () {
        mGMSMap = new HashMap<>(NUMBER_APP_SIZE);
        mUbsanMap = new HashMap<>(NUMBER_APP_SIZE);
        mWebviewCacheMap = new HashMap<>(NUMBER_APP_SIZE);
        mAppCacheMap = new HashMap<>(NUMBER_APP_SIZE);
    }

    /**
     * Initialize the application crash scan.
     *
     * @param taskListenerInterface task listener interface
     */
    public void initAppCrash(TaskListenerInterface taskListenerInterface) {
        // The maps are created here and not in the constructor, so initAppCrash must run before
        // any event check or save reads them.
        mResultAppCrashBeans = new HashMap<>(INIT_ARRAY_CAPACITY);
        mWebViewResults = new HashMap<>(NUMBER_APP_SIZE);
        mTaskListenerInterface = taskListenerInterface;

        // Three-argument calls go to checkAppCrashDetection. The one-argument form always answers
        // false, so a fault counts only when its monitor type and event info are present.
        mInterfaceRuleValidator = new InterfaceRuleValidatorWithFaultId() {

            @Override
            public boolean validateFault(String monitorType, String faultId, String eventInfo) {
                return checkAppCrashDetection(monitorType, faultId, eventInfo);
            }

            @Override
            public boolean validateFault(String faultId) {
                return false;
            }
        };
        Log.d(TAG, "init finish ...");
    }

    /**
     * Start the application crash scan.
     */
    public void startAppCrashDetection() {
        // The fault-tree query runs when the flag is 1 or 2 or this is not a final test. Otherwise
        // both crash maps stay empty and mIsHasDbData stays false.
        if (mDetectFlag == 1 || mDetectFlag == 2
            || !DetectHelper.isFinalTest()) {
            // The validator is installed only for this query and removed right after it, so events
            // are routed into the crash maps only while the query runs.
            mFtInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
            // Obtains the number of occurrences of the fault ID specified by the fault tree.
            mFtInstance.getNormalDetectionResult(TREE_TAG);
            // Recorded so the save methods can tell "no event data" apart from "no faults".
            mIsHasDbData = ObtainEvent.isCheckEventDb(mContext);
            Log.d(TAG, "use monitor check is " + mIsHasDbData);
            mFtInstance.setInterfaceRuleValidator(null);
        }

        // The three sub-checks run whatever the flag is, and the third-party check reports through
        // the task listener.
        mAppGmsCheckResult = mAppGmsCompatibilityCheck.startDetection();
        mAppStoreAutoUpdateDetection.startDetection();
        mThirdAppCompatibilityCheck.startDetection(mTaskListenerInterface);
    }

    private void saveFaultAndAdvices(DetectionNormalResult faultTreeResult) {
        for (String adviceId : faultTreeResult.getSuggestionIds()) {
            // Each suggestion ID is saved against the result's default ID. Fault 847001086 gets
            // level 3 and every other ID gets level 1, the same rule that addDetecResultExtra
            // applies.
            if (faultTreeResult.getDefaultId().equals("847001086")) {
                saveFaultAndAdvice(faultTreeResult.getDefaultId(), adviceId, 3);
            } else {
                saveFaultAndAdvice(faultTreeResult.getDefaultId(), adviceId, 1);
            }
        }
    }

    protected void saveFaultAndAdvice(String faultId, String adviceId, int result) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule, faultId, adviceId, result);
    }

    /**
     * Perform the application crash check.
     */
    public boolean checkAppCrashDetection(String monitorType, String faultId, String eventInfo) {
        // Any null argument rejects the event and saves nothing.
        if (NullUtil.isNull(monitorType) || NullUtil.isNull(faultId) || NullUtil.isNull(eventInfo)) {
            return false;
        }

        // This fault ID is always rejected, so the fault tree never counts it through this
        // validator.
        if ("847001054".equals(faultId)) {
            return false;
        }

        List<AppCrashBean> beans = null;
        String crashType = APP_CRASH_TYPE;
        // Beans are filed as plain app crashes for non-WebView fault IDs, or for any ID when the
        // flag is 0. For the WebView fault ID with a non-zero flag, beans are collected only when
        // WebView is not enabled, and they go to the WebView map. When WebView is enabled, beans
        // stays null and the event is rejected.
        if (!WEBVIEW_FAULT_ID_CRASH.equals(faultId) || mDetectFlag == 0) {
            beans = getAppCrashBeanFromEventId(monitorType, faultId, eventInfo);
        } else {
            if (!AppCrashHelper.webViewIsEnabled(mContext)) {
                beans = getAppCrashBeanFromEventId(monitorType, faultId, eventInfo);
                crashType = WEBVIEW_CRASH_TYPE;
            }
        }
        saveAppCrashBeans(beans, crashType);
        // The fault tree learns whether this event matched, judged by NullUtil on the bean list.
        return !NullUtil.isNull(beans);
    }

    public List<AppCrashBean> getAppCrashBeanFromEventId( String monitorType, String faultId, String eventInfo) {
        // The three rule-check lists are joined in a fixed order (common, sdcard, transparent
        // activity) without removing duplicates. saveAppCrashBeans drops duplicates by key.
        List<AppCrashBean> appCrashBeans = new ArrayList<>(INIT_ARRAY_CAPACITY);
        appCrashBeans.addAll(mCommonRuleCheck.getAppCrashBeanList(monitorType, faultId, eventInfo));
        appCrashBeans.addAll(mSdcardErrorCheck.getAppCrashBeanList(monitorType, faultId, eventInfo));
        appCrashBeans.addAll(mTransparentActivityCheck.getAppCrashBeanList(monitorType, faultId, eventInfo));
        return appCrashBeans;
    }

    /**
     * Saves an application crash entry by application name.
     *
     * @param appCrashBeans apps crash info
     */
    private void saveAppCrashBeans(List<AppCrashBean> appCrashBeans, String crashType) {
        if (NullUtil.isNull(appCrashBeans)) {
            return;
        }
        for (AppCrashBean appCrashBean : appCrashBeans) {
            // The key joins app name and fault ID, so "Mail" with fault 847001091 gives
            // "Mail847001091". The first bean stored for a key wins and later ones are ignored.
            String key = appCrashBean.getAppName() + appCrashBean.getFaultId();
            // In single-app mode, only beans whose title (the package name) equals the target
            // package are kept. With no target package, all beans are kept.
            if (NullUtil.isNull(mSingleAppPackage) || mSingleAppPackage.equals(appCrashBean.getTitle())) {
                if (APP_CRASH_TYPE.equals(crashType)) {
                    if (!mResultAppCrashBeans.containsKey(key)) {
                        mResultAppCrashBeans.put(key, appCrashBean);
                    }
                } else if (WEBVIEW_CRASH_TYPE.equals(crashType)) {
                    if (!mWebViewResults.containsKey(key)) {
                        mWebViewResults.put(key, appCrashBean);
                    }
                } else {
                    Log.i(TAG, "crashType not in APP_CRASH_TYPE and WEBVIEW_CRASH_TYPE");
                }
            }
        }
    }

    protected void addFaultDescExtra(String faultId, List<String> faultDesc, int result) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
        .addFaultDescExtra(mModule, faultId, faultDesc, result);
    }

    public void saveResult(boolean isTimeoutResult) {
        // The result is -1 only when there was no event data, the call is not a timeout, and the
        // GMS check also failed. It is recorded without any details.
        if (!mIsHasDbData && !isTimeoutResult && mAppGmsCheckResult == -1) {
            mResult = -1;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule,
                -1);
            return;
        }
        // The result is 0 only when there are no app or WebView crashes, the third-party check
        // reports compatible, and the GMS check produced no beans.
        if (mResultAppCrashBeans.isEmpty() && mThirdAppCompatibilityCheck.getCompatibility() &&
                mWebViewResults.isEmpty() && mAppGmsCompatibilityCheck.getAppGmsResults().isEmpty()) {
            mResult = 0;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule,
                0);
            return;
        }
        // Any other case is a fault: the result is 1 and saveResultToXml writes the details.
        mResult = 1;
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule,
            1);
        saveResultToXml();
    }

    public void saveResultForSingleAppDetection(boolean isTimeoutResult) {
        // Follows the same three-way decision as saveResult but never calls
        // updateResultOfTestItem. Only mResult is set, and the details are still written on a
        // fault.
        if (!mIsHasDbData && !isTimeoutResult && mAppGmsCheckResult == -1) {
            mResult = -1;
            return;
        }

        if (mResultAppCrashBeans.isEmpty() && mThirdAppCompatibilityCheck.getCompatibility() &&
                mWebViewResults.isEmpty() && mAppGmsCompatibilityCheck.getAppGmsResults().isEmpty()) {
            mResult = 0;
            return;
        }
        mResult = 1;
        saveResultToXml();
    }

    /**
     * Save the result to XML.
     */
    private void saveResultToXml() {
        // Collects the apps already reported by the third-party, WebView and GMS paths, so the
        // plain crash loop below skips them.
        List<String> compatibilityAppName = new ArrayList<>(INIT_ARRAY_CAPACITY);
        List<AppResult> appResults = mThirdAppCompatibilityCheck.getThirdAppUpdateResult();
        for (AppResult thirdAppUpdateInfo : appResults) {
            // Add fault ID and fault features.
            String faultId = thirdAppUpdateInfo.getFaultId();
            String repairId = thirdAppUpdateInfo.getRepairId();
            List<String> faultDescExtras = thirdAppUpdateInfo.getFaultExtras();
            // The level from AppResult is reused for the advice, the repair result and the
            // description extras of that fault.
            int faultResult = thirdAppUpdateInfo.getLevel();
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(mModule, faultId, thirdAppUpdateInfo.getAdviceId(), faultResult);
            // A repair result is added only when the entry carries a repair ID.
            if (!NullUtil.isNull(repairId)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultRepairResult(mModule, faultId, repairId, EMPTY_STRING,  faultResult);
            }
            if (!NullUtil.isNull(faultDescExtras)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra(mModule, faultId, faultDescExtras, faultResult);
                // Extras may hold comma-joined app names, and these are split so every named app
                // is excluded later.
                compatibilityAppName.addAll(getCompatibilityAppNames(faultDescExtras));
            }
        }

        if (!NullUtil.isNull(mWebViewResults)) {
            for (Map.Entry<String, AppCrashBean> entry : mWebViewResults.entrySet()) {
                AppCrashBean appCrashBean = entry.getValue();
                // Adds detection result data, fault ID, fault description, and advice.
                addDetecResult(appCrashBean);
                compatibilityAppName.add(appCrashBean.getAppName());
            }
        }
        List<AppCrashBean> gmsResults = mAppGmsCompatibilityCheck.getAppGmsResults();
        if (!NullUtil.isNull(gmsResults)) {
            for (AppCrashBean appCrashBean : gmsResults) {
                // Adds detection result data, fault ID, fault description, and advice.
                addDetecResult(appCrashBean);
                compatibilityAppName.add(appCrashBean.getAppName());
            }
        }
        // Matching is by app name only, so an app with any compatibility finding has all of its
        // crash beans skipped, whatever their fault IDs.
        for (Map.Entry<String, AppCrashBean> entry : mResultAppCrashBeans.entrySet()) {
            AppCrashBean appCrashBean = entry.getValue();
            if (compatibilityAppName.contains(appCrashBean.getAppName())) {
                continue;
            }
            // Adds detection result data, fault ID, fault description, and advice.
            addDetecResult(appCrashBean);
        }

        saveSelfResult(compatibilityAppName);
    }

    private void saveSelfResult(List<String> compatibilityAppName) {
        // Only flag 0 writes this self result.
        if (mDetectFlag != 0) {
            return;
        }
        // The "AppCrash" item is registered on the flag-0 saver. The validator is then installed
        // again for a second fault-tree query, which sends events back through
        // checkAppCrashDetection; the map keys stop duplicates. The validator is not removed
        // afterwards.
        DetectResultSaverFactory.getDetectResultSaver(0).addResultSaver(Collections.singletonList("AppCrash"));
        mFtInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
        for (DetectionNormalResult faultTreeResult : mFtInstance.getNormalDetectionResult(TREE_TAG)
                .getDetectionNormalResults()) {
            saveFaultAndAdvices(faultTreeResult);
        }

        // Each crash bean not covered by a compatibility finding gets its "name,title" extra.
        for (Map.Entry<String, AppCrashBean> entry : mResultAppCrashBeans.entrySet()) {
            AppCrashBean appCrashBean = entry.getValue();
            if (compatibilityAppName.contains(appCrashBean.getAppName())) {
                continue;
            }
            addDetecResultExtra(appCrashBean);
        }
        // Ends by setting the module result to 0 on the flag-0 saver, after saveResult had written
        // 1 before calling saveResultToXml.
        updateResult(0);
    }

    protected void updateResult(int result) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, result);
    }

    private List<String> getCompatibilityAppNames(List<String> faultDescExtras) {
        List<String> appNameList = new ArrayList<>(INIT_ARRAY_CAPACITY);
        for (String gmsDetail : faultDescExtras) {
            // Each extra is either one name or a comma list: "A,B" becomes [A, B]. Parts are not
            // trimmed, so "A, B" yields " B".
            if (!gmsDetail.contains(COMMA_DELIMITER)) {
                appNameList.add(gmsDetail);
            } else {
                appNameList.addAll(Arrays.asList(gmsDetail.split(COMMA_DELIMITER)));
            }
        }
        return appNameList;
    }

    private void addDetecResult(AppCrashBean appCrashBean) {
        List<String> faultDesc = new ArrayList<>(INIT_ARRAY_CAPACITY);
        // One fault item per bean, with the app name as its description, the bean's advice ID, and
        // level 1.
        faultDesc.add(appCrashBean.getAppName());
        ResultItem item = new ResultItem(appCrashBean.getFaultId(), faultDesc);
        item.setAdviceId(appCrashBean.getAdviceId());
        item.setLevel(1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, item);
    }

    private String getExtra(String faultId, AppCrashBean appCrashBean,  Map<String, String> map) {
        // Builds "appName,title" and puts the cached string for that fault ID in front of it,
        // joined by a semicolon. With "Mail,com.x.mail" cached, the bean "Chat,com.x.chat" yields
        // "Mail,com.x.mail;Chat,com.x.chat".
        String temp = appCrashBean.getAppName() + COMMA_DELIMITER + appCrashBean.getTitle();
        if (map.containsKey(faultId)) {
            temp = map.get(faultId) + SEMICOLON + temp;
        }
        return temp;
    }

    private void addDetecResultExtra(AppCrashBean appCrashBean) {
        List<String> faultDescExtra = new ArrayList<>(INIT_ARRAY_CAPACITY);
        String temp = appCrashBean.getAppName() + COMMA_DELIMITER + appCrashBean.getTitle();
        // For these four fault IDs, the extra grows across beans and the cache stores the new
        // total. Any other fault ID saves only this bean's own string.
        switch (appCrashBean.getFaultId()) {
            case "847001054":
                temp = getExtra("847001054", appCrashBean, mGMSMap);
                mGMSMap.put("847001054", temp);
                break;
            case "847001088":
                temp = getExtra("847001088", appCrashBean, mUbsanMap);
                mUbsanMap.put("847001088", temp);
                break;
            case "847001087":
                temp = getExtra("847001087", appCrashBean, mWebviewCacheMap);
                mWebviewCacheMap.put("847001087", temp);
                break;
            case "847001091":
                temp = getExtra("847001091", appCrashBean, mAppCacheMap);
                mAppCacheMap.put("847001091", temp);
                break;
            default:
                break;
        }
        // The list holds one string. For cached IDs, every call sends the saver the whole joined
        // string so far.
        faultDescExtra.add(temp);
        // Fault 847001086 is saved at level 3 and every other ID at level 1.
        if (appCrashBean.getFaultId().equals("847001086")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mModule,
                    appCrashBean.getFaultId(), faultDescExtra, 3);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mModule,
                    appCrashBean.getFaultId(), faultDescExtra, 1);
        }
    }

    /**
     * Reset input detection result.
     */
    public void resetResources() {
        // Both maps are emptied and set to null, so isDetectionSuccess returns false until
        // initAppCrash runs again.
        if (!NullUtil.isNull(mResultAppCrashBeans)) {
            mResultAppCrashBeans.clear();
            mResultAppCrashBeans = null;
        }
        if (!NullUtil.isNull(mWebViewResults)) {
            mWebViewResults.clear();
            mWebViewResults = null;
        }
    }

    /**
     * Checks whether the application crash detection is successful.
     */
    public boolean isDetectionSuccess() {
        // A stricter test than the 0 case in saveResult: both maps must exist and be empty, the
        // third-party check must report compatible, and the GMS check status must be exactly 0
        // rather than merely having no beans.
        return mResultAppCrashBeans != null && mWebViewResults != null && mThirdAppCompatibilityCheck != null &&
                mResultAppCrashBeans.isEmpty() && mThirdAppCompatibilityCheck.getCompatibility() &&
                mWebViewResults.isEmpty() && mAppGmsCheckResult == 0;
    }

    /**
     * Obtains a scanning result.
     *
     * @return scanning result.
     */
    public int getResult() {
        return mResult;
    }

}
