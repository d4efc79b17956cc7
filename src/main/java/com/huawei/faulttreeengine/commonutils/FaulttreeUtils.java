/*
 * Decides whether a fault-tree rule applies on this device. A rule can exclude products by the
 * build product property, or limit itself to detection scenes. The scene comes from static flags
 * that setDetectType snapshots, so setDetectType must run before any scene check. Until it runs,
 * the detection flag stays -1 and the scene resolves to smart notify "5". These static fields are
 * shared by every caller in the process.
 */
package com.huawei.faulttreeengine.commonutils;

import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Rule;
import com.huawei.hwdetectrepair.commonlibrary.Log;

public class FaulttreeUtils {
    public static final int CHECK_RULE_BLACK_PRODUCT = 0;

    public static final int CHECK_RULE_DETECT_SCENE = 1;

    private static final String DETECT_REMOTE_TYPE = "1";
    private static final String DETECT_SELF_TYPE = "0";
    private static final String DETECT_SIDE_USB_TYPE = "2";
    private static final String DETECT_SIDE_WIFI_TYPE = "3";
    private static final String DETECT_SIDE_FINAL_TYPE = "4";
    private static final String DETECT_SMART_NOTIFY_TYPE = "5";
    public static final int SIDE_DETECTION_TYPE_USB = 4;
    private static final String[] DEFAULT_DETECT_SCENE = {"0", "1", "2", "3"};

    private static final String TAG = "FaulttreeUtils";
    private static final String RO_BUILD_PRODUCT = "ro.build.product";
    private static final int DEFAULT_VALUE = -1;
    private static final int FLAG_FINAL_TEST = 1;
    private static final int FLAG_BOX_FINAL_TEST = 3;

    private static int sDetectionFlag = DEFAULT_VALUE;
    private static int sSideDetectionFlag = DEFAULT_VALUE;
    private static int sFinalTestFlag = DEFAULT_VALUE;

    private FaulttreeUtils() {
    }

    /**
     * 判断故障树检测对应型号状态
     *
     * @param type 判断类型，包括黑名单型号；检测场景
     * @param rule 规则信息
     * @return 返回该故障树当前场景下是否检测有效
     */
    public static boolean isCheckedRuleAttribute(int type, Rule rule) {
        if (rule == null) {
            return false;
        }

        String checkProduct;
        String localDetectTag;
        // For the blacklist check, an empty product property keeps the rule (true). For the scene
        // check, the local tag comes from getDetectType instead.
        if (type == CHECK_RULE_BLACK_PRODUCT) {
            checkProduct = rule.getBlackProducts();
            localDetectTag = SystemPropertiesEx.get(RO_BUILD_PRODUCT);
            if (TextUtils.isEmpty(localDetectTag)) {
                return true;
            }
        } else if (type == CHECK_RULE_DETECT_SCENE) {
            checkProduct = rule.getDetectScene();
            localDetectTag = getDetectType();
        } else {
            Log.i(TAG, "the type is not exit");
            return false;
        }

        // Rule lists are '|'-separated, and the bar is escaped because split takes a regex. A
        // missing scene list falls back to scenes 0 to 3, so side final test "4" and smart notify
        // "5" match only when listed explicitly. A missing blacklist means no product is excluded.
        String[] checkTypeArray = null;
        if (checkProduct != null) {
            checkTypeArray = checkProduct.split("\\|");
        } else if (type == CHECK_RULE_DETECT_SCENE) {
            checkTypeArray = DEFAULT_DETECT_SCENE;
        } else {
            return true;
        }

        boolean isChecked = false;
        for (String item : checkTypeArray) {
            if (localDetectTag.equals(item)) {
                isChecked = true;
                break;
            }
        }

        // The blacklist inverts the match, while the scene check uses it directly. Example:
        // blackProducts "P1|P2" with product "P2" matches and returns false; detectScene "0|2"
        // with the self scene "0" returns true.
        if (type == CHECK_RULE_BLACK_PRODUCT) {
            return !isChecked;
        } else if (type == CHECK_RULE_DETECT_SCENE) {
            return isChecked;
        }
        return false;
    }

    /**
     * 设置诊断类型，包括usb 云端 wifi
     *
     * @param type 诊断类型，包括usb 云端 wifi
     */
    public static void setDetectType(int type) {
        // The value 2 selects side detection, USB, Wi-Fi or final test as the app's side and test
        // flags stand now; 1 and 0 map to remote and self scenes, any other value to smart notify.
        FaulttreeUtils.sDetectionFlag = type;
        // The side and final-test flags are read once here, not on each check. Later changes to
        // them stay unseen until setDetectType is called again.
        FaulttreeUtils.sSideDetectionFlag = Utils.getSideDetectionFlag();
        FaulttreeUtils.sFinalTestFlag = DetectHelper.getTestFlag();
    }

    private static String getDetectType() {
        String detectType;
        // 2 表示侧边检测
        if (sDetectionFlag == 2) {
            // Final test takes precedence: with flag 2 and test flag 1 or 3, the scene is "4" even
            // when the side flag is USB (4).
            if (isFinalTest(sFinalTestFlag)) {
                detectType = DETECT_SIDE_FINAL_TYPE;
            } else if (sSideDetectionFlag == SIDE_DETECTION_TYPE_USB) {
                detectType = DETECT_SIDE_USB_TYPE;
            } else {
                detectType = DETECT_SIDE_WIFI_TYPE;
            }
        } else {
            // The detection flag is compared with the CHECK_RULE_* constants only for their values
            // 1 and 0. The unset value -1 falls through to smart notify.
            if (sDetectionFlag == CHECK_RULE_DETECT_SCENE) {
                detectType = DETECT_REMOTE_TYPE;
            } else if (sDetectionFlag == CHECK_RULE_BLACK_PRODUCT) {
                detectType = DETECT_SELF_TYPE;
            } else {
                detectType = DETECT_SMART_NOTIFY_TYPE;
            }
        }
        return detectType;
    }

    private static boolean isFinalTest(int finalTestFlag) {
        return finalTestFlag == FLAG_FINAL_TEST || finalTestFlag == FLAG_BOX_FINAL_TEST;
    }
}
