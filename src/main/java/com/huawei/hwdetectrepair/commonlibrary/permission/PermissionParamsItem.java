package com.huawei.hwdetectrepair.commonlibrary.permission;

import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;

/**
 * permission config param
 *
 */
public class PermissionParamsItem {
    /**
     * Filled from one Permission tag. The title, content, description and hint fields hold string
     * resource names, resolved to text on every get call.
     */
    private String mName;
    private int mIconResId;
    /**
     * Drawable id for the icon name plus "_primary". It is 0 when no such drawable exists.
     */
    private int mDialogIconResId;
    private String mTitleResName;
    private String mDescriptionResName;
    private String mContentResName;
    private String mHintResName;

    /**
     * get icon resource id
     *
     * @return icon resource id
     */
    public int getIconResId() {
        return mIconResId;
    }

    /**
     * set icon resource id
     *
     * @param id icon resource id
     */
    public void setIconResId(int id) {
        mIconResId = id;
    }

    /**
     * get dialog icon resource id
     *
     * @return dialog icon resource id
     */
    public int getDialogIconResId() {
        return mDialogIconResId;
    }

    /**
     * set dialog icon resource id
     *
     * @param id dialog icon resource id
     */
    public void setDialogIconResId(int id) {
        mDialogIconResId = id;
    }

    /**
     * get name
     *
     * @return name
     */
    public String getName() {
        return mName;
    }

    /**
     * set name
     *
     * @param name name
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * get title
     *
     * @return title
     */
    public String getTitle() {
        // Resolved through the PermissionUtils singleton on each call. A null or empty name gives
        // "".
        return PermissionUtils.getInstance(BaseApplication.getAppContext()).getStringByResName(mTitleResName);
    }

    /**
     * get content
     *
     * @return content
     */
    public String getContent() {
        return PermissionUtils.getInstance(BaseApplication.getAppContext()).getStringByResName(mContentResName);
    }

    /**
     * get description
     *
     * @return description
     */
    public String getDescription() {
        return PermissionUtils.getInstance(BaseApplication.getAppContext()).getStringByResName(mDescriptionResName);
    }

    /**
     * set title resource name
     *
     * @param resName resource name
     */
    public void setTitleResName(String resName) {
        mTitleResName = resName;
    }

    /**
     * set content resource name
     *
     * @param resName resource name
     */
    public void setContentResName(String resName) {
        mContentResName = resName;
    }

    /**
     * set description resource name
     *
     * @param resName resource name
     */
    public void setDescriptionResName(String resName) {
        mDescriptionResName = resName;
    }

    /**
     * Only stores the name; getHint resolves it to text.
     */
    public void setHintResName(String resName) {
        mHintResName = resName;
    }

    /**
     * get Hint content.
     *
     * @return the string content.
     */
    public String getHint() {
        return PermissionUtils.getInstance(BaseApplication.getAppContext()).getStringByResName(mHintResName);
    }

}
