/*
 * Checks one package for permission faults by plugging a validator into a fault tree run.
 * startPermissionDetection creates a fresh result map, registers the validator and runs the
 * Application tree. During the run, checkPermissionDetection handles each fault in the three fault
 * ID groups whose log names the package, asks PermissionHelper whether it applies, and stores the
 * resulting beans without duplicates. saveResult then turns each stored bean into a ResultItem for
 * the saver, and getResult reports 1 if any bean was stored. After resetResources the map is gone,
 * so getResult returns 0 and new beans are dropped until the next run.
 */
package com.huawei.detectrepair.detectionengine.detections.function.appcrash;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.entity.Item;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.entity.RepairParam;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检测应用权限
 */
public class PermissionCheck {
    private static final int INIT_ARRAY_CAPACITY = 3;
    private static final String JSON_KEY_PACKAGE_NAME = "pkgName";
    private static final String EMPTY_CHANNEL = "";
    private static final String REPAIR_SETTINGS_APP_BANNERS = "REPAIR_SETTINGS_APP_BANNERS";
    private static final String NOTIFICATION_CHANNEL = "NotificationChannel";

    // 触发其他异常
    private static final String[] OTHER_FAULT_IDS =
            {"847001033",
                    "847001034",
                    "847001035",
                    "847001036"};

    // 触发Banner异常
    private static final String[] BANNER_FAULT_IDS =
            {"847001038"};

    // 触发上层节点权限异常
    private static final String[] UPPER_LAYER_FAULT_IDS =
            {"847001037"};

    /**
     * Name of the fault tree run by startPermissionDetection.
     */
    private static final String TREE_TAG = "Application";

    private Context mContext;

    private FaultTreeInstance mFtInstance;

    private String mPackageName;

    private int mDetectFlag;

    private String mModule;

    /**
     * Beans keyed by app name, fault ID and title; created in startPermissionDetection and null
     * before it or after resetResources.
     */
    private Map<String, AppCrashBean> mPermissionResults;

    /**
     * Only stores references; mPermissionResults stays null until startPermissionDetection.
     */
    public PermissionCheck(Context context, int detectFlag, FaultTreeInstance ftInstance,
                           String packageName) {
        this.mContext = context;
        this.mDetectFlag = detectFlag;
        this.mPackageName = packageName;
        this.mFtInstance = ftInstance;
    }

    /**
     * 启动应用权限检测
     * @param module: 目标模块
     */
    public void startPermissionDetection(String module) {
        this.mModule = module;
        mPermissionResults = new HashMap<>();
        // The four-argument validateFault forwards to checkPermissionDetection; the
        // single-argument form always reports no fault.
        mFtInstance.setInterfaceRuleValidator(new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String faultLog, String faultId, String adviceId) {
                return checkPermissionDetection(faultLog, faultId, adviceId);
            }

            @Override
            public boolean validateFault(String faultLog) {
                return false;
            }
        });
        // The tree run must finish before saveResult, because the validator fills the map during
        // it.
        mFtInstance.getNormalDetectionResult(TREE_TAG);
        saveResult();
    }

    private void saveResult() {
        for (Map.Entry<String, AppCrashBean> entry : this.mPermissionResults.entrySet()) {
            AppCrashBean bean = entry.getValue();
            // Fault and advice parameters both start with the app name; banner faults also append
            // the channel name stored as the bean's title.
            List<String> faultExtra = new ArrayList<>(INIT_ARRAY_CAPACITY);
            List<String> adviceExtra = new ArrayList<>(INIT_ARRAY_CAPACITY);
            faultExtra.add(bean.getAppName());
            adviceExtra.add(bean.getAppName());
            String[] bannerIds = BANNER_FAULT_IDS;
            if (arrayContainFault(bannerIds, bean.getFaultId())) {
                faultExtra.add(bean.getTitle());
                adviceExtra.add(bean.getTitle());
            }
            ResultItem item = new ResultItem(bean.getFaultId(), faultExtra);
            item.setAdviceId(bean.getAdviceId());
            item.getAdvice().setAdviceExtraParas(adviceExtra);
            // Banner faults get a repair advice and an APP repair parameter with value ON, whose
            // item names the package and, under NotificationChannel, the channel ID.
            if (arrayContainFault(bannerIds, bean.getFaultId())) {
                item.addRepairAdvice(REPAIR_SETTINGS_APP_BANNERS, EMPTY_CHANNEL);
                RepairParam repairParam = new RepairParam();
                repairParam.setType("APP");
                repairParam.setValue("ON");
                Item permissionItem = new Item();
                permissionItem.setItemVal(bean.getPackageName());
                permissionItem.setSubType(NOTIFICATION_CHANNEL);
                permissionItem.addSubItem(bean.getChannelId());
                repairParam.addItem(permissionItem);
                item.setRepairParam(repairParam);
            }
            // Every saved item gets level 1.
            item.setLevel(1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, item);
        }
    }

    /**
     * Check app permission faults
     *
     * @param faultLog the fault log that must mention the package
     * @param faultId   it is caller fault id
     * @param adviceId passed on to the created fault beans
     * @return true represent it has a fault
     */
    public boolean checkPermissionDetection(String faultLog, String faultId, String adviceId) {
        // Fault IDs outside the three groups are not claimed by this check.
        if (!faultIdInArray(faultId)) {
            return false;
        }
        List<AppCrashBean> faultBeans = null;
        if (isExitPackageNameInJson(faultLog)) {
            faultBeans = getFaultBean(faultLog, faultId, adviceId);
            saveFaultBeans(faultBeans);
        }
        // faultBeans stays null when the log does not mention the package, so false is returned;
        // otherwise the result follows what NullUtil.isNull reports for the returned list.
        return !NullUtil.isNull(faultBeans);
    }

    /**
     * faultId是否在当前类感兴趣的数组中
     * @param faultId： 故障ID
     * @return ： 是否
     */
    public boolean faultIdInArray(String faultId) {
        return arrayContainFault(OTHER_FAULT_IDS, faultId) || arrayContainFault(BANNER_FAULT_IDS, faultId)
                || arrayContainFault(UPPER_LAYER_FAULT_IDS, faultId);
    }

    /**
     * Linear search over the array; a null or unmatched ID gives false.
     */
    private boolean arrayContainFault(String[] faultIds, String faultId) {
        return Arrays.asList(faultIds).contains(faultId);
    }

    private void saveFaultBeans(List<AppCrashBean> faultBeans) {
        if (NullUtil.isNull(faultBeans)) {
            return;
        }
        // Beans arriving before any run or after resetResources are dropped.
        if (mPermissionResults == null) {
            return;
        }
        for (AppCrashBean bean : faultBeans) {
            // Example: app Foo with fault 847001038 and title News gives the key Foo847001038News;
            // the first bean for a key is kept and later duplicates are ignored.
            String key = bean.getAppName() + bean.getFaultId() + bean.getTitle();
            if (!this.mPermissionResults.containsKey(key)) {
                this.mPermissionResults.put(key, bean);
            }
        }
    }

    private List<AppCrashBean> getFaultBean(String faultLog, String faultId, String adviceId) {
        List<AppCrashBean> faultBeans = new ArrayList<>(INIT_ARRAY_CAPACITY);
        // Ordinary and upper-level fault IDs yield at most one bean, with empty title and channel;
        // banner fault IDs are checked once per notification channel.
        if (arrayContainFault(OTHER_FAULT_IDS, faultId)) {
            if (PermissionHelper.isMeetOrdinaryPermissions(faultLog, mContext, mPackageName)) {
                addBeanIntoList(faultId, adviceId, faultBeans);
            }
        } else if (arrayContainFault(BANNER_FAULT_IDS, faultId)) {
            // Adds one bean for each channel that meets the banner condition, titled with the
            // channel name; an empty channel list gives no beans.
            List<HashMap<String, String>> channels = PermissionHelper.getChannel(mContext, faultLog, mPackageName);
            for (HashMap<String, String> channel : channels) {
                String channelId = channel.get("channel_id");
                String channelName = channel.get("channel_name");
                if (PermissionHelper.isMeetBannerPermissions(faultLog, mContext, mPackageName, channelId)) {
                    addBeanIntoList(faultId, adviceId, faultBeans, channelName, channelId);
                }
            }
        } else if (arrayContainFault(UPPER_LAYER_FAULT_IDS, faultId)) {
            if (PermissionHelper.isMeetUpperLevelPermissions(faultLog, mContext, mPackageName)) {
                addBeanIntoList(faultId, adviceId, faultBeans);
            }
        }
        return faultBeans;
    }

    private void addBeanIntoList(String faultId, String adviceId, List<AppCrashBean> faultBeans) {
        // Non-banner beans use the empty string for both title and channel ID.
        addBeanIntoList(faultId, adviceId, faultBeans, EMPTY_CHANNEL, EMPTY_CHANNEL);
    }

    private void addBeanIntoList(String faultId, String adviceId, List<AppCrashBean> faultBeans,
                                 String title, String channelId) {
        AppCrashBean bean = PermissionHelper.getFaultBean(mContext, faultId, adviceId, mPackageName, title);
        bean.setChannelId(channelId);
        faultBeans.add(bean);
    }

    /**
     * Plain substring tests on the raw log text: both the pkgName key and the package name must
     * appear somewhere; a null package or log gives false.
     */
    private boolean isExitPackageNameInJson(String json) {
        if (NullUtil.isNull(mPackageName)) {
            return false;
        }
        if (NullUtil.isNull(json)) {
            return false;
        }
        return json.contains(JSON_KEY_PACKAGE_NAME) && json.contains(mPackageName);
    }

    /**
     * After this, hasFault sees a null map, so getResult returns 0.
     */
    public void resetResources() {
        if (!NullUtil.isNull(mPermissionResults)) {
            // 清除检测结果
            mPermissionResults.clear();
            mPermissionResults = null;
        }
    }

    private boolean hasFault() {
        if (mPermissionResults == null) {
            return false;
        }
        return !mPermissionResults.isEmpty();
    }

    /**
     * 返回检测结果
     * @return : 返回应用权限检测结果
     */
    public int getResult() {
        // Returns 1 if any bean was stored in the current run, and 0 otherwise, including when the
        // map is null.
        if (hasFault()) {
            return 1;
        }
        return 0;
    }
}
