/*
 * Drives quick detection for the attached detection screens. It keeps the detection record list,
 * starts detections through the shared DetectTaskManager, and sends load, result and upload events
 * to every registered DetectionUi under one lock. Records come from the constructor or, when that
 * list is empty, from DetectionLoader, which reports back through onLoadConfigurationComplete.
 * Detection runs in two passes, tied to the static flags in QuickDetectionFragment: in the first
 * pass a finished sim item may mark the list for filtering instead of reaching the UI, and once
 * every item has reported, onFinished starts the filtered list. The static formatResult filters,
 * rewrites and sorts self-detection results for display.
 */
package com.huawei.hwdetectrepair.ui.presenter;

import android.app.Activity;
import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectionListenerInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.records.DetectionLoader;
import com.huawei.hwdetectrepair.records.DetectionRecord;
import com.huawei.hwdetectrepair.taskmanageradapter.DetectTaskManager;
import com.huawei.hwdetectrepair.taskmanageradapter.ParametersUtils;
import com.huawei.hwdetectrepair.trustlist.SelfDetectFilter;
import com.huawei.hwdetectrepair.ui.DetectionUi;
import com.huawei.hwdetectrepair.ui.fragment.QuickDetectionFragment;
import com.huawei.hwdetectrepair.utils.FaultMap;
import com.huawei.hwdetectrepair.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Quick detection dm
 */
public class QuickPresenter implements DmPresenter {
    private static final String TAG = "QuickPresenter";

    private static final int UNKNOWN_ID = -1;

    /**
     * Detection id whose first-pass completion runs DetectionCallBack.updateDetectItems instead of
     * updating the UI.
     */
    private static final String COMMUNICATION_SIM_TEST = "sim";

    /**
     * Prefix and suffix are joined around a fault code to form a string resource name. For
     * example, "804001002" becomes "fault_804001002", and codes in the special-handling list
     * become "fault_<code>_new".
     */
    private static final String FAULT_RES_ID_PREFIX = "fault_";

    private static final String FAULT_RES_ID_NEW = "_new";

    /**
     * The fault codes from here down to SIM2_CARD_NOT_ACTIVE are used in two places: all ten are
     * the contrast rules in updateDetectItems, and six of them form the special-handling list in
     * handleCompatibility.
     */
    private static final String AIRPLANE_MODE_ON = "804001001";

    private static final String DT_CARD_ABSENT = "804001002";

    private static final String SIM1_CARD_PIN_OR_PUK_LOCKED = "804001020";

    private static final String SIM2_CARD_PIN_OR_PUK_LOCKED = "804001026";

    private static final String DT_CARD_NOT_READY = "804001005";

    private static final String SIM1_CARD_NOT_READY = "804001019";

    private static final String SIM2_CARD_NOT_READY = "804001025";

    private static final String DT_CARD_NOT_ACTIVE = "804001004";

    private static final String SIM1_CARD_NOT_ACTIVE = "804001018";

    private static final String SIM2_CARD_NOT_ACTIVE = "804001024";

    /**
     * For this code, handleCompatibility sets the JSON handle action below when the version is 8.0
     * or lower.
     */
    private static final String POWER_KEY_HANGUP = "804003006";

    private static final String POWER_KEY_HANGUP_ACTION =
            "{\"activity\":\"com.android.phone.MSimCallFeaturesSetting\",\"package\":\"com.android.phone\"}";

    /**
     * For this code, handleCompatibility turns the result into a manual repair with the click flag
     * and the JSON action below, but only when the version is at least 8.0 and below 9.0.
     */
    private static final String SAVE_MODE = "847001006";

    private static final String SAVE_MODE_CLICK = "1";

    private static final String SAVE_MODE_MANUAL = "ManualRepair";

    private static final String SAVE_MODE_ACTION =
            "{\"activity\":\"com.huawei.systemmanager.power.ui.HwPowerManagerActivity\",\"package\":\"com.huawei.systemmanager\"}";

    /**
     * Bounds for the two version flags computed in handleCompatibility.
     */
    private static final double EMUI_O = 8.0;
    private static final double EMUI_P = 9.0;

    private static final int LIST_SIZE = 10;

    private static final int MAP_SIZE = 10;

    /**
     * Lock for mUis. Every add, remove and broadcast runs inside it, so UI callbacks are invoked
     * while the lock is held.
     */
    private final byte[] mUiLocks = new byte[0];

    private List<DetectionUi> mUis = new ArrayList<>(LIST_SIZE);

    /**
     * Records sent to the UIs. It starts as a private copy of the constructor list and is replaced
     * by the loader's list only when that list is non-empty.
     */
    private List<DetectionRecord> mDetectionRecords;

    private Context mContext;

    private DetectionLoader mDetectionLoader;

    /**
     * Display rank for each handle type, used by the sort in formatResult. Lower ranks come first,
     * so MajorTip (1) precedes MinorTip (5).
     */
    private static Map<String, Integer> sTypeMap = new HashMap<>(MAP_SIZE);

    static {
        sTypeMap.put("MajorTip", 1);
        sTypeMap.put("CustomerRepair", 2);
        sTypeMap.put("AutoRepair", 3);
        sTypeMap.put("ManualRepair", 4);
        sTypeMap.put("MinorTip", 5);
    }

    public QuickPresenter(Context context, List<DetectionRecord> records) {
        mContext = context;
        mDetectionLoader = new DetectionLoader(this, context, true);
        // The records are copied, so later changes to the caller's list do not reach this
        // presenter. If the copy is empty, loadConfig starts the loader.
        mDetectionRecords = new ArrayList<>(MAP_SIZE);
        if (!NullUtil.isNull(records)) {
            mDetectionRecords.addAll(records);
        }
        // Initializes the shared task manager before startDetection or startDetections can use it.
        DetectTaskManager.getInstance().init();
    }

    @Override
    public void onLoadConfigurationComplete(List<DetectionRecord> records) {
        // A null list changes nothing and does not notify the UIs.
        if (records == null) {
            Log.e(TAG, "onLoadConfigurationComplete, records=null");
            return;
        }
        Log.i(TAG, "onConfiguration complete, record size : " + records.size());
        // An empty list keeps the current records, but the UIs are still notified with them.
        if (records.size() > 0) {
            mDetectionRecords = records;
        }
        onItemsLoadComplete();
    }

    @Override
    public void attachDetectUi(DetectionUi ui) {
        synchronized (mUiLocks) {
            mUis.add(ui);
        }
    }

    @Override
    public void onDetectUiDestroyed(DetectionUi ui) {
        synchronized (mUiLocks) {
            if (mUis.contains(ui)) {
                mUis.remove(ui);
                Log.i(TAG, "detect ui has been destroyed, release reference");
            }
        }
        // Stops detection every time a UI is destroyed, even if that UI was never attached or
        // other UIs remain.
        DetectTaskManager.getInstance().stopDetect();
    }

    @Override
    public void loadConfig() {
        // Only an empty list triggers loading. Otherwise the current records go to the UIs at
        // once.
        if (mDetectionRecords != null && mDetectionRecords.isEmpty()) {
            mDetectionLoader.startLoadConfigurations();
        } else {
            onItemsLoadComplete();
        }
    }

    @Override
    public void startDetection(String id) {
        // Wraps the single id so it takes the same batch path; the callback's counter starts at 1.
        List<String> detectIds = new ArrayList<>(1);
        detectIds.add(id);
        DetectionListenerInterface detectionCallBack = new DetectionCallBack(detectIds.size(),
                this);
        DetectTaskManager.getInstance().startDetections(detectIds, detectionCallBack, 0);
    }

    @Override
    public void startDetections(List<String> ids) {
        // Each batch gets its own callback, whose counter equals the number of ids. onFinished
        // uses that counter to tell when the whole batch has reported.
        DetectionListenerInterface detectionCallBack = new DetectionCallBack(ids.size(), this);
        DetectTaskManager.getInstance().startDetections(ids, detectionCallBack, 0);
    }

    @Override
    public void startInteractionDetection(String id, Activity activity) {
        // interaction detection is not supported
    }

    @Override
    public void loadDetectItem(String moduleId) {
        // The module id is ignored. This prepares the log directory, saves the system states, and
        // loads the repair map and the FaultMap resources that handleCompatibility looks up.
        ParametersUtils.getInstance().initLogFileDir(mContext);
        Utils.saveSystemStates(mContext);
        RepairIdMap.initRepairMap(mContext);
        FaultMap.loadRes(mContext);
    }

    @Override
    public void uploadDetectResult() {
        synchronized (mUiLocks) {
            mUis.forEach(DetectionUi::onUploadDetectionResult);
        }
    }

    private void updateDetectionResult(String id, ResultRecord result) {
        synchronized (mUiLocks) {
            mUis.forEach(ui -> ui.updateDetectionResult(id, result));
        }
    }

    private void onItemsLoadComplete() {
        synchronized (mUiLocks) {
            mUis.forEach(ui -> ui.onItemsLoadComplete(mDetectionRecords));
        }
    }

    /**
     * Listener for one batch of detections. It holds the presenter only weakly, so a pending
     * detection does not keep the presenter alive; once the presenter is collected, the results
     * and the second pass are dropped.
     */
    private static class DetectionCallBack implements DetectionListenerInterface {

        /**
         * Number of items still to report. Each completion decrements it, and onFinished checks
         * it.
         */
        private AtomicInteger mCallCount;

        private WeakReference<QuickPresenter> mQuickPresenterReference;

        /**
         * callCount is the number of detected items
         *
         * @param callCount number of detections
         * @param quickPresenter quickPresenter
         */
        DetectionCallBack(int callCount, QuickPresenter quickPresenter) {
            mCallCount = new AtomicInteger(callCount);
            mQuickPresenterReference = new WeakReference<>(quickPresenter);
        }

        @Override
        public void onDetectionBegin(String id) {}

        @Override
        public void onDetectionComplete(String id, ResultRecord result) {
            // The count is decremented before the sim branch, so a diverted sim result still
            // counts toward finishing the batch.
            mCallCount.decrementAndGet();
            // In the first pass only, the sim result is not forwarded to the UI. Instead, the
            // saved results decide whether the follow-up list must be filtered.
            if (COMMUNICATION_SIM_TEST.equals(id) && !QuickDetectionFragment.isUpdatedPreDetections()) {
                Log.d(TAG, "Need to enter the update detection process");
                updateDetectItems();
                return;
            }
            QuickPresenter quickPresenter = mQuickPresenterReference.get();
            if (quickPresenter != null) {
                quickPresenter.updateDetectionResult(id, result);
            }
        }

        private void updateDetectItems() {
            // saver type 0: self detection results
            DetectResultSaver resultSaver = DetectResultSaverFactory.getDetectResultSaver(0);
            List<SelfDetectResult> selfDetectionResult = null;
            SelfResultSaver selfResultSaver = null;
            // If the saver is not a SelfResultSaver, there is nothing to inspect and no filtering
            // is requested.
            if (resultSaver instanceof SelfResultSaver) {
                selfResultSaver = (SelfResultSaver) resultSaver;
                selfDetectionResult = selfResultSaver.getSelfDetectionResult();
            }
            if (selfResultSaver == null) {
                return;
            }
            Map<String, DdtResult> ddtResultMap = selfResultSaver.getDdtResult();
            if (!NullUtil.isNull(ddtResultMap)) {
                // An "unauthorized" extra string on the sim DDT result is enough on its own: it
                // requests filtering, clears the sim module result and skips the fault-code scan.
                if (ddtResultMap.get(COMMUNICATION_SIM_TEST) != null
                        && "unauthorized".equals(selfResultSaver.getDdtResult()
                        .get(COMMUNICATION_SIM_TEST).getExtraStr())) {
                    QuickDetectionFragment.setIsNeedFilterList(true);
                    selfResultSaver.clearModuleResult(COMMUNICATION_SIM_TEST);
                    return;
                }
            }

            if (selfDetectionResult == null || selfDetectionResult.size() == 0) {
                Log.d(TAG, "selfDetectionResult is null or it's empty");
                return;
            }
            // If any self-detection result carries one of these ten codes, the list is flagged for
            // filtering and the sim module result is cleared. The loop stops at the first match,
            // so the clear happens once.
            List<String> contrastRules = new ArrayList<>(MAP_SIZE);
            contrastRules.add(AIRPLANE_MODE_ON);
            contrastRules.add(DT_CARD_ABSENT);
            contrastRules.add(SIM1_CARD_PIN_OR_PUK_LOCKED);
            contrastRules.add(SIM2_CARD_PIN_OR_PUK_LOCKED);
            contrastRules.add(DT_CARD_NOT_READY);
            contrastRules.add(SIM1_CARD_NOT_READY);
            contrastRules.add(SIM2_CARD_NOT_READY);
            contrastRules.add(DT_CARD_NOT_ACTIVE);
            contrastRules.add(SIM1_CARD_NOT_ACTIVE);
            contrastRules.add(SIM2_CARD_NOT_ACTIVE);
            for (SelfDetectResult selfResult : selfDetectionResult) {
                if (contrastRules.contains(selfResult.getFaultDescriptionId())) {
                    QuickDetectionFragment.setIsNeedFilterList(true);
                    selfResultSaver.clearModuleResult(COMMUNICATION_SIM_TEST);
                    break;
                }
            }
        }

        @Override
        public void onFinished() {
            // Acts only after every item of this batch has completed; earlier calls return. For
            // example, a batch of 3 ids needs three onDetectionComplete calls before this
            // proceeds.
            if (mCallCount.get() != 0) {
                return;
            }
            // The static flag makes the second pass happen once. The first finished batch sets the
            // flag and starts filterDetectionsList() with a new callback; when that batch
            // finishes, the flag is already set, so only a log line is written.
            if (QuickDetectionFragment.isUpdatedPreDetections()) {
                Log.d(TAG, "onFinished");
            } else {
                QuickDetectionFragment.setIsUpdatedPreDetections(true);
                QuickPresenter quickPresenter = mQuickPresenterReference.get();
                if (quickPresenter != null) {
                    quickPresenter.startDetections(QuickDetectionFragment.filterDetectionsList());
                }
            }
        }
    }

    /**
     * Convert the List<> data structure of the test result to the List<> data structure of the
     * beautification result.
     *
     * @param selfResultList selfResultList
     * @return List<SelfDetectResult>
     */
    public static List<SelfDetectResult> formatResult(List<SelfDetectResult> selfResultList) {
        // Null or empty input returns a new empty list, never null.
        if (selfResultList == null || selfResultList.size() == 0) {
            return new ArrayList<>(LIST_SIZE);
        }

        // The SelfDetectFilter runs first. handleCompatibility then rewrites descriptions and
        // drops entries it cannot resolve, and finally the list is sorted in place by the sTypeMap
        // rank of each handle type.
        SelfDetectFilter trustList =
                SelfDetectFilter.getInstance(BaseApplication.getAppContext());
        List<SelfDetectResult> detectResultList = trustList.filter(selfResultList);
        List<SelfDetectResult> resultList = handleCompatibility(detectResultList);
        // The ranks are subtracted; values from 1 to 5 cannot overflow. For example, AutoRepair
        // (3) against MajorTip (1) gives 2, so MajorTip sorts first. ArrayList.sort is stable, so
        // results with equal ranks keep their filtered order.
        resultList.sort((result1, result2) -> {
            String handleValue1 = result1.getHandleType();
            String handleValue2 = result2.getHandleType();
            return sTypeMap.get(handleValue1) - sTypeMap.get(handleValue2);
        });
        return resultList;
    }

    /**
     * Some results are suspected to be incompatible and need to be converted into a human-readable
     * format that matches the false conditions one by one.
     *
     * @param detectResultList original test results
     * @return results after compatibility processing
     */
    private static List<SelfDetectResult> handleCompatibility(List<SelfDetectResult>
            detectResultList) {
        double emuiVersion = CommonUtils.getEmuiVersion();

        // For example, version 8.0 makes both flags true, 8.5 only the first, 9.0 neither, and 7.0
        // only the second.
        boolean isEmui8OrHigher = emuiVersion >= EMUI_O && emuiVersion < EMUI_P;
        boolean isEmui8OrLower = emuiVersion <= EMUI_O;

        List<SelfDetectResult> newResultList = new ArrayList<>(LIST_SIZE);
        List<String> specialFaultIds = getSpecialHandlingFaultIdList();

        for (SelfDetectResult detectResult : detectResultList) {
            // -1 marks a missing resource from either lookup below.
            int fautRes = -1;
            int adviceRes = -1;
            String faultCode = detectResult.getFaultDescriptionId();

            // The advice is looked up by the bare code, because adviceRes is read before faultCode
            // is rewritten into a resource name.
            if (DT_CARD_ABSENT.equals(faultCode)) {
                adviceRes = FaultMap.getAdviceRes(faultCode);
                faultCode = FAULT_RES_ID_PREFIX + faultCode;
                fautRes = ResourceUtils.findStringRes(faultCode);
            } else if (specialFaultIds.contains(faultCode)) {
                adviceRes = FaultMap.getAdviceRes(faultCode);
                faultCode = FAULT_RES_ID_PREFIX + faultCode + FAULT_RES_ID_NEW;
                fautRes = ResourceUtils.findStringRes(faultCode);
            } else {
                fautRes = FaultMap.getFaultRes(faultCode);
                adviceRes = FaultMap.getAdviceRes(faultCode);
            }

            // A result with no description resource is dropped, unless its code is one of the two
            // customized ids; those get description value 1.
            if (fautRes != -1) {
                detectResult.setFaultDes(fautRes);
            } else {
                //need to customize the process
                if (isCustomizedProcess(detectResult)) {
                    detectResult.setFaultDes(1);
                } else {
                    continue;
                }
            }

            // A missing advice does not drop the result. Only the customized ids receive advice
            // value 1.
            if (adviceRes != -1) {
                detectResult.setAdviseDes(adviceRes);
            } else {
                if (isCustomizedProcess(detectResult)) {
                    detectResult.setAdviseDes(1);
                }
            }

            // faultCode is rewritten only for DT_CARD_ABSENT and the special list, and neither
            // contains SAVE_MODE or POWER_KEY_HANGUP, so these comparisons see the bare code.
            // Making a result ManualRepair also moves it to rank 4 in formatResult's sort.
            if (SAVE_MODE.equals(faultCode) && isEmui8OrHigher) {
                detectResult.setClickMore(SAVE_MODE_CLICK);
                detectResult.setHandleType(SAVE_MODE_MANUAL);
                detectResult.setHandleAction(SAVE_MODE_ACTION);
            } else if (POWER_KEY_HANGUP.equals(faultCode) && isEmui8OrLower) {
                detectResult.setHandleAction(POWER_KEY_HANGUP_ACTION);
            } else {
                Log.i(TAG, "fault: " + faultCode);
            }
            newResultList.add(detectResult);
        }
        return newResultList;
    }

    /**
     * Codes whose description resource name takes the "_new" suffix. A new list is built on each
     * call.
     */
    private static List<String> getSpecialHandlingFaultIdList() {
        List<String> resultList = new ArrayList<>(LIST_SIZE);
        resultList.add(AIRPLANE_MODE_ON);
        resultList.add(DT_CARD_NOT_ACTIVE);
        resultList.add(SIM1_CARD_NOT_ACTIVE);
        resultList.add(SIM1_CARD_PIN_OR_PUK_LOCKED);
        resultList.add(SIM2_CARD_NOT_ACTIVE);
        resultList.add(SIM2_CARD_PIN_OR_PUK_LOCKED);
        return resultList;
    }

    /**
     * True only for the two hard-coded ids. A null result or a null id gives false.
     */
    private static boolean isCustomizedProcess(SelfDetectResult result) {
        boolean isCustomizedFaultId = false;
        if (result == null || result.getFaultDescriptionId() == null) {
            return false;
        }
        String faultId = result.getFaultDescriptionId();
        String customizedFault1 = "820001091";
        String customizedFault2 = "820001094";
        if (customizedFault1.equals(faultId) || customizedFault2.equals(faultId)) {
            isCustomizedFaultId = true;
        }
        return isCustomizedFaultId;
    }
}
