package com.huawei.hwdetectrepair.ui.adapter;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;

/**
 * One fault shown on the result screen, with whether the user has ticked it for automatic repair.
 */
public class CheckResultItem extends SelfDetectResult implements Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * New items start ticked, so every fault is selected for repair until the user unticks it.
     */
    private boolean mIsChecked = true;

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    /**
     * A shallow copy: the copy shares the lists of this item until they are set anew.
     *
     * @return the copy
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot be reached, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
