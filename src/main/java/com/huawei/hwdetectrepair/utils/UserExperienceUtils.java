/*
 * Decides whether to show user-experience information after a detection run. Callers add faults
 * with setDetectFaults and then call startDetection, which stores the decision that
 * getDetectResult returns; calling startDetection first checks an empty or partial fault list. The
 * decision is true only when fault 800000000 is on the SelfDetectFilter whitelist, the secure
 * setting user_experience_involved reads as neither 1 nor -1, and a collected fault has a
 * description id in the communication list. One process-wide instance holds the faults and the
 * result.
 */
package com.huawei.hwdetectrepair.utils;

import android.content.Context;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.trustlist.SelfDetectFilter;
import com.huawei.hwdetectrepair.ui.adapter.CheckResultItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * user experience util
 */
public class UserExperienceUtils {
    private static final String FAULT_OF_USER_EXPERIENCE = "800000000";

    /* 处于开启或未设置状态 */
    private static final int USER_EXPERIENCE_AGREE = 1;
    /**
     * Default passed to Settings.Secure.getInt, so an absent setting reads as -1 and counts the
     * same as 1.
     */
    private static final int USER_EXPERIENCE_NOT_EXIST = -1;

    // 构造当前所有的基本死因值
    private static final String[] FAULT_ID_OF_COMMUNICATIONS =
        {"804001003", "804001013", "804001014",
            "804002006", "804002007", "804002008", "804002010", "804002011", "804002012", "804002013",
            "804002014", "804002016", "804002017", "804002020", "804002021", "804002025", "804002026",
            "804003007", "804003008", "804003010", "804003011", "804003012", "804003013", "804003014",
            "804003015", "804003016", "804003020", "804003024", "804003027", "804003028", "804003029",
            "804004004", "804004005", "804004006", "804004007", "804004008",
            "804005002", "804005003"};

    private static final String USER_EXPERIENCE_SWITCH_NAME = "user_experience_involved";

    private static volatile UserExperienceUtils sUserExperienceUtils;

    private static final String TAG = "UserExperienceUtils";
    private static final int DETECT_FAULT_DEFAULT_SIZE = 10;
    private boolean mIsDetectSuccess;
    /**
     * Filled by setDetectFaults; nothing here clears it, so lists from repeated calls accumulate
     * in the single instance.
     */
    private List<CheckResultItem> mDetectFaults;
    private Context mContext;

    private UserExperienceUtils(Context context) {
        mIsDetectSuccess = false;
        mDetectFaults = new ArrayList<>(DETECT_FAULT_DEFAULT_SIZE);
        mContext = context;
    }

    /**
     * 启动检测
     */
    public void startDetection() {
        // Overwrites the previous result on each run, using the faults collected so far.
        mIsDetectSuccess = isShowUserExperience();
        Log.d(TAG, "user experience detectResult:" + mIsDetectSuccess);
    }

    /**
     * 获取单例对象
     *
     * @param context 传入上下文
     * @return 返回实例
     */
    public static UserExperienceUtils getInstance(Context context) {
        if (sUserExperienceUtils == null) {
            synchronized (UserExperienceUtils.class) {
                if (sUserExperienceUtils == null) {
                    // Only the first caller's context is kept; later arguments are ignored.
                    sUserExperienceUtils = new UserExperienceUtils(context);
                }
            }
        }
        return sUserExperienceUtils;
    }

    /**
     * 进行用户体验白名单过滤
     *
     * @return 在白名单中返回true
     */
    private boolean whiteListFilter() {
        return SelfDetectFilter.getInstance(mContext).isInWhitelist(FAULT_OF_USER_EXPERIENCE);
    }

    /**
     * 用户体验和故障是否有关联
     *
     * @return 结果
     */
    private boolean hasAssociation() {
        return isAssociationInUserExperience(mDetectFaults);
    }

    /**
     * 获取用户体验开关
     *
     * @return 返回是否处于开启或未设置状态 : true 是， false 否
     */
    private boolean isUserExperienceSwitchOnOrNotExist() {
        int switchValue = Settings.Secure.getInt(
            mContext.getContentResolver(), USER_EXPERIENCE_SWITCH_NAME, USER_EXPERIENCE_NOT_EXIST);

        // True for 1 and for -1, including an absent key; any other value, such as 0, leaves the
        // decision to the fault check.
        return switchValue == USER_EXPERIENCE_AGREE || switchValue == USER_EXPERIENCE_NOT_EXIST;
    }

    /**
     * 判断是否显示用户用户体验提升计划信息
     * 不在白名单中不显示，开关处于开启或未设置状态不显示，否则按故障是否关联决定是否显示
     *
     * @return 结果
     */
    private boolean isShowUserExperience() {
        // Example: whitelisted, setting 0 and a fault with id 804002006 gives true; with the
        // setting absent the result is false whatever the faults.
        if (whiteListFilter()) {
            if (isUserExperienceSwitchOnOrNotExist()) {
                return false;
            }

            return hasAssociation();
        }

        return false;
    }

    /**
     * 判断用户体验是否与故障有关联
     *
     * @param detectFaults 传入的故障列表
     * @return 结果
     */
    public boolean isAssociationInUserExperience(List<CheckResultItem> detectFaults) {
        // Copies the constant ids into a new list on each call and checks each fault by linear
        // search; the first match returns true, and an empty fault list returns false.
        List<String> listFaultOfCommunications =
            new ArrayList<>(Arrays.asList(FAULT_ID_OF_COMMUNICATIONS));

        for (CheckResultItem curRes : detectFaults) {
            if (listFaultOfCommunications.contains(curRes.getFaultDescriptionId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取检测结果
     *
     * @return 结果
     */
    public boolean getDetectResult() {
        return mIsDetectSuccess;
    }

    /**
     * 设置故障信息
     *
     * @param detectFaults 传入的故障列表
     */
    public void setDetectFaults(List<CheckResultItem> detectFaults) {
        // Appends rather than replaces, so duplicates from repeated calls are kept; a null list
        // makes addAll throw NullPointerException.
        mDetectFaults.addAll(detectFaults);
    }
}
