/*
 * Checks conditions that can slow WeChat down: free device storage, WeChat's own storage use, its
 * version, the zoom gesture, notification count, colour correction, battery saving, pending system
 * updates and app-store auto update. Each finding is reported at level 3. Before the storage
 * checks, startDetection asks the fault tree instance to evaluate its "Application" rules with a
 * validator that only reads configured limits. isHitFaultId copies the free-storage ratio and the
 * WeChat size threshold into mRatio and mUsedStorageThreshold, and the storage checks compare
 * device figures with them. When WeChat is not installed, the result is set to 0 and nothing else
 * runs.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.history.database.jank.JankUtil;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.MathUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wechat Performance Detection
 *
 */
public class WeChatPerformanceDetection extends AbstractDetection {
    private static final String TAG = "WeChatPerformanceDetection";
    private static final int NOTIFICATION_MAX_NUM = 20;
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static final String FREE_STORAGE_FAULT = "847001061";
    private static final String FREE_STORAGE_ADVICE = "547001061";
    private static final String USED_STORAGE_FAULT = "847001076";
    private static final String USED_STORAGE_ADVICE = "547001076";
    private static final String ZOOM_GESTURE_FAULT = "847001079";
    private static final String ZOOM_GESTURE_ADVICE = "547001079";
    private static final String COLOR_FAULT = "847001080";
    private static final String COLOR_ADVICE = "547001080";
    private static final String NOTIFICATION_FAULT = "847001081";
    private static final String NOTIFICATION_ADVICE = "547001081";
    private static final String BATTERY_FAULT = "847001082";
    private static final String BATTERY_ADVICE = "547001082";
    private static final String SYSTEM_FAULT = "847001083";
    private static final String SYSTEM_ADVICE = "547001083";
    private static final String EMPTY = "";

    private static final String FREE_STORAGE = "free_storage";
    private static final String USED_STORAGE = "wechat_used_storage";
    private static final String REPAIR_SETTING_SYSTEM_OPTIMIZATION = "REPAIR_SETTING_SYSTEM_OPTIMIZATION";
    private static final String REPAIR_MANUAL_WECHAT_CLEAR = "REPAIR_MANUAL_WECHAT_CLEAR";
    private static final String REPAIR_MANUAL_APPGALLERY_SEARCH_WECHAT =
            "REPAIR_MANUAL_APPGALLERY_WECHAT_UPDATE";

    private static final String TREE_TAG = "Application";
    private static final int INIT_CAPACITY = 1;
    /**
     * Default limits: free storage below 10 percent of total, and WeChat using more than 7 decimal
     * gigabytes.
     */
    private static final float DEFAULT_RATIO = 0.1f;
    private static final float DEFAULT_THRESHOLD = 7.0f;
    private static final int THOUSAND = 1000;

    private FaultTreeInstance mFtInstance;
    private InterfaceRuleValidator mInterfaceRuleValidator;
    /**
     * Both may be overwritten during getDataFromFaultTree, so the storage checks see the values
     * set by that call or these defaults.
     */
    private float mRatio = DEFAULT_RATIO;
    private float mUsedStorageThreshold = DEFAULT_THRESHOLD;

    /**
     * Wechat Performance Detection
     * @param context  android context
     * @param detectType detect type
     * @param ftInstance FaultTreeInstance
     */
    public WeChatPerformanceDetection(Context context, int detectType,
                                      FaultTreeInstance ftInstance) {
        super(context, detectType);
        mModule = "WeChat_Performance";
        mFtInstance = ftInstance;
        // Only the three-argument form looks at rules; the single-argument form always returns
        // false.
        mInterfaceRuleValidator = new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String ruleValue, String faultId, String faultValue) {
                // Besides returning the hit flag, this updates the storage limits as a side
                // effect.
                return isHitFaultId(ruleValue, faultId);
            }

            @Override
            public boolean validateFault(String value) {
                return false;
            }
        };
    }

    @Override
    public void startDetection() {
        if (!Utils.isAppInstalled(mContext, WECHAT_PACKAGE)) {
            updateResult(0);
            return;
        }
        // Must run before freeStorageDetect and usedStorageDetect, or those checks would compare
        // against the defaults.
        getDataFromFaultTree();
        freeStorageDetect();
        usedStorageDetect();
        versionDetect();
        detect(JankUtil.isEnableZoomGesture(mContext), ZOOM_GESTURE_FAULT,
                ZOOM_GESTURE_ADVICE, "REPAIR_SETTING_MAGINFICATION_SWITCH", 3);
        // The notification count is checked only when isSupportNewVersion holds; more than 20
        // notifications is reported.
        if (CommonUtils.isSupportNewVersion()) {
            detect(JankUtil.getNotificationsNum(mContext) > NOTIFICATION_MAX_NUM,
                    NOTIFICATION_FAULT, NOTIFICATION_ADVICE,
                    "REPAIR_SETTING_NOTIFICATIONS_CLEAR", 3);
        }
        detect(JankUtil.isEnableDaltonizer(mContext), COLOR_FAULT,
                COLOR_ADVICE, "REPAIR_SETTING_COLORCORRECTION_SWITCH", 3);
        // Battery saving gets a repair ID only when isSupportNewVersion holds; otherwise an empty
        // repair ID is passed.
        detect(JankUtil.isEnableSaveModel(mContext), BATTERY_FAULT,
                BATTERY_ADVICE, CommonUtils.isSupportNewVersion() ?
                        "REPAIR_SETTING_BATTSAVE_SWITCH" : EMPTY, 3);
        detect(PlatformUtils.hasNewSystemSoftwareVersion(mContext), SYSTEM_FAULT,
                SYSTEM_ADVICE, "REPAIR_SETTING_SOFTWARE_UPDATE", 3);

        // The auto-update check is created with this detection's module name.
        new AppStoreAutoUpdateDetection(mContext, mDetectFlag, mModule).startDetection();
        updateResult(0);
    }

    private void getDataFromFaultTree() {
        // The validator is set before the tree is evaluated, so that the tree's rules reach
        // isHitFaultId.
        mFtInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
        mFtInstance.getNormalDetectionResult(TREE_TAG);
    }


    private boolean isHitFaultId(String value, String faultId) {
        // Returns true for the two storage fault IDs after reading their configured value, passing
        // the current default to getConfiguredValue, and false for any other ID.
        boolean isHit = true;
        if (FREE_STORAGE_FAULT.equals(faultId)) {
            mRatio = MathUtils.getConfiguredValue(value, FREE_STORAGE, DEFAULT_RATIO);
        } else if (USED_STORAGE_FAULT.equals(faultId)) {
            mUsedStorageThreshold = MathUtils.getConfiguredValue(value, USED_STORAGE,
                    DEFAULT_THRESHOLD);
        } else {
            isHit = false;
        }
        return isHit;
    }

    private void freeStorageDetect() {
        float availableBytes = DevicesInfoUtils.getAvailableBytes();
        // With 128,000,000,000 total bytes and ratio 0.1 the limit is 12,800,000,000, so
        // 10,000,000,000 available bytes is reported.
        if (availableBytes < DevicesInfoUtils.getTotalBytes() * mRatio) {
            saveFaultAndAdvice(FREE_STORAGE_FAULT, FREE_STORAGE_ADVICE, 3);

            List<String> faultDescParames = new ArrayList<>(INIT_CAPACITY);
            // The available space, converted by MathUtils.getGigabytes, is attached as the fault
            // description parameter.
            faultDescParames.add(MathUtils.getGigabytes(availableBytes));
            addFaultDescExtra(FREE_STORAGE_FAULT, faultDescParames, 3);
            addFaultRepairResult(FREE_STORAGE_FAULT, REPAIR_SETTING_SYSTEM_OPTIMIZATION,
                    3);
        }
    }

    private void usedStorageDetect() {
        long appSize = DevicesInfoUtils.getAppSize(mContext, WECHAT_PACKAGE);
        // With the default threshold, WeChat is reported once its size exceeds 7,000,000,000
        // bytes.
        if (appSize > getMaxSize()) {
            saveFaultAndAdvice(USED_STORAGE_FAULT, USED_STORAGE_ADVICE, 3);

            List<String> faultDescParames = new ArrayList<>(INIT_CAPACITY);
            faultDescParames.add(MathUtils.getGigabytes(appSize));
            addFaultDescExtra(USED_STORAGE_FAULT, faultDescParames, 3);
            addFaultRepairResult(USED_STORAGE_FAULT, REPAIR_MANUAL_WECHAT_CLEAR,
                    3);
        }
    }

    private long getMaxSize() {
        // Converts decimal gigabytes to bytes: 7.0 × 1000 × 1000 × 1000 = 7,000,000,000.
        return (long) (mUsedStorageThreshold * THOUSAND * THOUSAND * THOUSAND);
    }

    private void versionDetect() {
        AppBasicInfoDetection appDetection = new AppBasicInfoDetection(
                mContext, mDetectFlag, mModule,
                WECHAT_PACKAGE, "");
        // Findings from the basic-info check carry the WeChat app-update repair ID.
        appDetection.setRepairId(REPAIR_MANUAL_APPGALLERY_SEARCH_WECHAT);
        appDetection.startDetection();
    }
}
