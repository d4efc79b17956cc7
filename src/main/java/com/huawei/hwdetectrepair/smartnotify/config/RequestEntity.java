/*
 * Builds the configuration request: the full URL, the method name used as a report key, and the
 * HTTP method string, with optional device query parameters appended.
 */
package com.huawei.hwdetectrepair.smartnotify.config;

import com.huawei.hwdetectrepair.commonlibrary.connection.DeviceVersionInfo;

/**
 * request info
 *
 */
public class RequestEntity
{
    private static final String EQUAL_TAG = "=";

    private static final String QUESTION_TAG = "?";

    private static final String AND_TAG = "&";

    private String mConfigUrl;

    private String mMethod;

    private String mConnectionType;

    public RequestEntity(String configUrl, String configFile, String connectionType)
    {
        // The URL is the base followed directly by the file name, with no separator added, so the
        // base must already end in one.
        mConfigUrl = configUrl + configFile;
        // The bare file name is used as the method name when request and success counts are
        // reported.
        mMethod = configFile;
        mConnectionType = connectionType;
    }

    public String getConfigUrl()
    {
        return mConfigUrl;
    }

    public String getMethod()
    {
        return mMethod;
    }

    public String getConnectionType()
    {
        return mConnectionType;
    }

    /**
     * set url with rules
     *
     * @param info info
     */
    public void setUrlWithRules(DeviceVersionInfo info)
    {
        // Each call appends to the current URL; for base plus file "BF", version "E" and product
        // "P" the result is "BF?emui_version=E&product_type=P".
        StringBuilder builder = new StringBuilder(13);
        builder.append(mConfigUrl).append(QUESTION_TAG).append("emui_version")
                .append(EQUAL_TAG).append(info.getEmuiVersion()).append(AND_TAG)
                .append("product_type").append(EQUAL_TAG).append(info.getProductType());
        mConfigUrl = builder.toString();
    }
}
