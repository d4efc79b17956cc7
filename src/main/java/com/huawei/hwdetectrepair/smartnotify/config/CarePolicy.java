/*
 * Serializable holder for one care policy: a title, content and extra text that callers can set,
 * plus lists, join strings, a handle type and URL strings that are only read here.
 */
package com.huawei.hwdetectrepair.smartnotify.config;

import java.io.Serializable;
import java.util.List;

/**
 * Care Policy Info.
 */
public class CarePolicy implements Serializable {
    /**
     * Fixed so that instances serialized by one build still deserialize in another while the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -6023561835716111678L;

    private String mTitle;
    private String mContent;
    private String mExtraInfo;

    /**
     * This and the fields below have no setter in this class, so on a new instance their getters
     * return null.
     */
    private List<String> mSpKey;
    private List<String> mSpValue;
    private String mSpJoin;
    private List<String> mUpKey;
    private List<String> mUpValue;
    private String mUpJoin;
    private String mHandleType;
    private String mCareUrlH5;
    private String mCareUrlDp;
    private String mActionUrl;

    public List<String> getSpKey() {
        return mSpKey;
    }

    public List<String> getSpValue() {
        return mSpValue;
    }

    public String getSpJoin() {
        return mSpJoin;
    }

    public List<String> getUpKey() {
        return mUpKey;
    }

    public List<String> getUpValue() {
        return mUpValue;
    }

    public String getUpJoin() {
        return mUpJoin;
    }

    public String getHandleType() {
        return mHandleType;
    }

    public String getCareUrlH5() {
        return mCareUrlH5;
    }

    public String getCareUrlDp() {
        return mCareUrlDp;
    }

    public String getActionUrl() {
        return mActionUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }
}
