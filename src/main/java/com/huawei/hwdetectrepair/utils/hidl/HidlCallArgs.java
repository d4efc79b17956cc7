/*
 * Holds the per-call settings that HidlUtil.callHidlMethod reads: the retry flag passed to
 * getService, and the actions that write the request parcel and read the reply parcel; a null
 * action is skipped.
 */
package com.huawei.hwdetectrepair.utils.hidl;

/**
 * hidl call arguments
 */
public class HidlCallArgs {
    /**
     * Defaults to true; passed as the third argument of getService.
     */
    private boolean mIsRetry = true;
    private HidlUtil.ParcelAction<Object> mRequestAction;
    private HidlUtil.ParcelAction<Object> mReplyAction;

    public boolean isNeedRetry() {
        return mIsRetry;
    }

    public void setIsRetry(boolean isRetry) {
        mIsRetry = isRetry;
    }

    public HidlUtil.ParcelAction<Object> getRequestAction() {
        return mRequestAction;
    }

    public void setRequestAction(HidlUtil.ParcelAction<Object> requestAction) {
        mRequestAction = requestAction;
    }

    public HidlUtil.ParcelAction<Object> getReplyAction() {
        return mReplyAction;
    }

    public void setReplyAction(HidlUtil.ParcelAction<Object> replyAction) {
        mReplyAction = replyAction;
    }
}
