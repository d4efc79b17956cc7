/*
 * Holds the details reported for one app crash fault. The fault id and advice id are fixed by the
 * constructor and have no setters. The app name, version, occurrence count, package name, title
 * and channel id are filled in through setters. toString builds a readable summary from the
 * fields, leaving out the title and the channel id.
 */
package com.huawei.detectrepair.detectionengine.detections.function.appcrash;

/**
 * 用于获取遇到app闪退问题上报的参数
 */
public class AppCrashBean {
    private static final String APP_CRASH_UTIL = "AppCrashUtil{";
    private static final String APP_NAME = "appName='";
    private static final String APP_VERSION = ", appVersion='";
    private static final String OCCURRED_TIMES = ", occurredTimes=";
    private static final String FAULT_ID = ", faultId='";
    private static final String ADVICE_ID = ", adviceId='";
    private static final String PACKAGENAME = ", packageName='";
    private static final char SINGLE_QUOTE = '\'';
    private static final char CURLY_BRACE = '}';
    private String mPackageName;
    private String mAppName;
    private String mAppVersion;
    /**
     * Defaults to 0 until setOccurredTimes is called.
     */
    private int mOccurredTimes;
    private String mFaultId;
    /**
     * Settable and readable only through its accessor; toString does not include it.
     */
    private String mTitle;
    private String mAdviceId;
    /**
     * Settable and readable only through its accessor; toString does not include it.
     */
    private String mChannelId;

    /**
     * App闪退构造函数
     *
     * @param faultId faultId
     * @param adviceId adviceId
     */
    public AppCrashBean(String faultId, String adviceId) {
        this.mFaultId = faultId;
        this.mAdviceId = adviceId;
    }

    /**
     * 获取应用的名称
     *
     * @return appName
     */
    public String getAppName() {
        return mAppName;
    }

    /**
     * 设置应用名称
     *
     * @param appName appName
     */
    public void setAppName(String appName) {
        mAppName = appName;
    }

    /**
     * 获取应用版本号
     *
     * @return appVersion
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * 设置应用版本号
     *
     * @param appVersion appVersion
     */
    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    /**
     * 获取故障发生的次数
     *
     * @return occurredTimes
     */
    public int getOccurredTimes() {
        return mOccurredTimes;
    }

    /**
     * 设置故障发生的次数
     *
     * @param occurredTimes occurredTimes
     */
    public void setOccurredTimes(int occurredTimes) {
        mOccurredTimes = occurredTimes;
    }

    /**
     * 获取本条上报信息所属故障树faultId，不可修改
     *
     * @return FaultId
     */
    public String getFaultId() {
        return mFaultId;
    }

    /**
     * 获取本条上报信息建议对应的adviceId
     *
     * @return AdviceId
     */
    public String getAdviceId() {
        return mAdviceId;
    }

    /**
     * 获取应用包名
     *
     * @return packageName
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * 设置应用包名
     *
     * @param packageName packageName
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * 获取标题
     *
     * @return title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 设置标题
     *
     * @param title title
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * 获取渠道Id
     *
     * @return channelId
     */
    public String getChannelId() {
        return mChannelId;
    }

    /**
     * 设置渠道Id
     *
     * @param channelId channelId
     */
    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    @Override
    public String toString() {
        // Produces, for example, AppCrashUtil{appName='Foo', appVersion='1.0', occurredTimes=2,
        // faultId='f', adviceId='a', packageName='p'}. Unset string fields appear as null inside
        // the quotes, and occurredTimes is written unquoted.
        final StringBuilder sb = new StringBuilder(APP_CRASH_UTIL);
        sb.append(APP_NAME).append(mAppName).append(SINGLE_QUOTE);
        sb.append(APP_VERSION).append(mAppVersion).append(SINGLE_QUOTE);
        sb.append(OCCURRED_TIMES).append(mOccurredTimes);
        sb.append(FAULT_ID).append(mFaultId).append(SINGLE_QUOTE);
        sb.append(ADVICE_ID).append(mAdviceId).append(SINGLE_QUOTE);
        sb.append(PACKAGENAME).append(mPackageName).append(SINGLE_QUOTE);
        sb.append(CURLY_BRACE);
        return sb.toString();
    }
}
