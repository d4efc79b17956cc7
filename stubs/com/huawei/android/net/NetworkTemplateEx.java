package com.huawei.android.net;

/**
 * Stand-in for the vendor framework's NetworkTemplateEx: which traffic a statistics query matches
 * (all mobile traffic of one subscriber, or all Wi-Fi traffic).
 */
public class NetworkTemplateEx {
    private static final int MATCH_MOBILE = 1;

    private static final int MATCH_WIFI = 4;

    private final int mMatchRule;

    private final String mSubscriberId;

    private NetworkTemplateEx(int matchRule, String subscriberId) {
        mMatchRule = matchRule;
        mSubscriberId = subscriberId;
    }

    public static NetworkTemplateEx buildTemplateMobileAll(String subscriberId) {
        return new NetworkTemplateEx(MATCH_MOBILE, subscriberId);
    }

    public static NetworkTemplateEx buildTemplateWifiWildcard() {
        return new NetworkTemplateEx(MATCH_WIFI, null);
    }
}
