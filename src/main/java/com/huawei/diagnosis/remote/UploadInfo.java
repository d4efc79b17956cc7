package com.huawei.diagnosis.remote;

/**
 * Mutable URL and content pair. Both must be non-empty to pass
 * ResultUploadTask.isUploadParamValid, but the setters can change them after that check.
 */
public class UploadInfo {

    private String mUploadUrl;

    private String mContent;

    /**
     * constructor of UploadInfo
     *
     * @param uploadUrl uploadUrl
     * @param content   content
     */
    public UploadInfo(String uploadUrl, String content) {
        this.mUploadUrl = uploadUrl;
        this.mContent = content;
    }

    /**
     * get Upload Url
     *
     * @return String
     */
    public String getUploadUrl() {
        return mUploadUrl;
    }

    /**
     * set Upload Url
     *
     * @param uploadUrl uploadUrl     void
     */
    public void setUploadUrl(String uploadUrl) {
        mUploadUrl = uploadUrl;
    }

    /**
     * get Content
     *
     * @return String
     */
    public String getContent() {
        return mContent;
    }

    /**
     * set Content
     *
     * @param content content    void
     */
    public void setContent(String content) {
        mContent = content;
    }
}
