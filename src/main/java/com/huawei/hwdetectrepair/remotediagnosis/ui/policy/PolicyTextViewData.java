/*
 * Holds one piece of a privacy-statement text view: a view type fixed at construction, the display
 * text, an optional link (flag, target, display text and name) and an integer mode parsed from a
 * string. Instances are filled through setters, and clone copies every field from another instance
 * so one entry can be duplicated.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui.policy;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 隐私声明文本视图数据。
 */
public class PolicyTextViewData {
    private static final String TAG = "PolicyTextViewData";

    private static final String EMPTY_STRING = "";

    /**
     * 文本类型
     */
    private int mTextViewType;

    /**
     * 视图文本
     */
    private String mTextString;

    /**
     * 含链接标识位
     */
    private boolean mHadUrl;

    /**
     * URL文本
     */
    private String mUrl;

    /**
     * URL显示文本
     */
    private String mUrlText;

    /**
     * URL 名称
     */
    private String mUrlName;
    /**
     * Stays 0 unless the two-argument constructor parses a valid number.
     */
    private int mMode;

    /**
     * 构造函数。
     *
     * @param textViewType 文本类型
     */
    public PolicyTextViewData(int textViewType) {
        // Leaves mode at 0 and every string field null until the setters fill them.
        mTextViewType = textViewType;
    }

    /**
     * 构造函数，解析模式字符串。
     *
     * @param textViewType 视图类型
     * @param modeString   模式
     */
    public PolicyTextViewData(int textViewType, String modeString) {
        mTextViewType = textViewType;
        setMode(modeString);
    }

    public void setUrlName(String urlName) {
        mUrlName = urlName;
    }

    public String getUrlName() {
        return mUrlName;
    }

    public int getMode() {
        return mMode;
    }

    private void setMode(String modeString) {
        // Examples: null or "" keep mode 0, "3" gives 3, and "abc" or a number too large for an
        // int throws NumberFormatException, which is logged and leaves mode 0.
        int mode = 0;
        if (!TextUtils.isEmpty(modeString)) {
            try {
                mode = Integer.parseInt(modeString);
            } catch (NumberFormatException e) {
                Log.e(TAG, "number format exception!");
            }
        }
        mMode = mode;
    }

    public String getTextString() {
        // Never returns null; null or empty text comes back as "", so callers can use the result
        // without a check.
        if (TextUtils.isEmpty(mTextString)) {
            return EMPTY_STRING;
        }
        return mTextString;
    }

    public void setTextString(String textString) {
        mTextString = textString;
    }

    public boolean isHadUrl() {
        return mHadUrl;
    }

    public void setHadUrl(boolean hadUrl) {
        mHadUrl = hadUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getTextViewType() {
        return mTextViewType;
    }

    public String getUrlText() {
        return mUrlText;
    }

    public void setUrlText(String strText) {
        mUrlText = strText;
    }

    // 复制数据
    public void clone(PolicyTextViewData cloneTextViewData) {
        mTextViewType = cloneTextViewData.getTextViewType();
        // Because the getter normalises the text, a source holding null text gives this copy ""
        // rather than null.
        mTextString = cloneTextViewData.getTextString();
        mHadUrl = cloneTextViewData.isHadUrl();
        mUrl = cloneTextViewData.getUrl();
        mUrlText = cloneTextViewData.getUrlText();
        mUrlName = cloneTextViewData.getUrlName();
        mMode = cloneTextViewData.getMode();
    }
}
