/*
 * Holds what HidlUtil.callHidlMethod needs beyond the service name: a request action that fills
 * the outgoing parcel before the transaction, a reply action that reads the reply parcel
 * afterwards, and a retry flag.
 */
package com.huawei.detectrepair.detectionengine.utils;

/**
 * the parameters of hidl callback action
 *
 */
public class HidlCallArgs {
    private HidlUtil.ParcelAction<Object> mRequestAction;
    private HidlUtil.ParcelAction<Object> mReplyAction;
    /**
     * Starts as true and is passed as the third argument of the first getService attempt.
     */
    private boolean mIsRetry = true;

    public boolean isNeedRetry() {
        return mIsRetry;
    }

    public void setIsRetry(boolean isRetry) {
        this.mIsRetry = isRetry;
    }
    public HidlUtil.ParcelAction<Object> getRequestAction() {
        return mRequestAction;
    }

    public void setRequestAction(HidlUtil.ParcelAction<Object> requestAction) {
        this.mRequestAction = requestAction;
    }

    public HidlUtil.ParcelAction<Object> getReplyAction() {
        return mReplyAction;
    }

    public void setReplyAction(HidlUtil.ParcelAction<Object> replyAction) {
        this.mReplyAction = replyAction;
    }
}
