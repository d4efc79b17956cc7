/*
 * Holds one app's package name, display label and checked flag for a selectable list. Ordering and
 * equality use different fields: compareTo sorts by label through a locale-aware Collator, while
 * equals and hashCode use only the package name. As a result, hashed collections keep one entry
 * per package regardless of label.
 */
package com.huawei.remoterepair.parsetask;

import java.text.Collator;

/**
 * 项目名称：RemoteRepair
 * 类名称：AppCloneInfoData
 */

public class AppCloneInfoData implements Comparable<AppCloneInfoData> {
    /**
     * One Collator for the default locale, created once when the class loads and shared by every
     * instance.
     */
    private static Collator sCollator = Collator.getInstance();
    private boolean mIsCloned;
    private String mPackageName;
    private String mLabel;

    public AppCloneInfoData(boolean isCloned, String packageName, String label) {
        mIsCloned = isCloned;
        mPackageName = packageName;
        mLabel = label;
    }

    /**
     * 选中状态
     *
     * @return 正常选中状态
     */
    public boolean getChecked() {
        return mIsCloned;
    }

    public void setChecked(boolean isCloned) {
        mIsCloned = isCloned;
    }

    /**
     * 包名
     *
     * @return 包名
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * 标签
     *
     * @return 标签
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * 比较
     *
     * @param data 比较的对象
     * @return 比较结果
     */
    @Override
    public int compareTo(AppCloneInfoData data) {
        // A null label on either side compares as 0, so such an entry counts as equal in order to
        // every other entry.
        if (mLabel == null) {
            return 0;
        }
        if (data == null || data.getLabel() == null) {
            return 0;
        }

        // Collator ordering follows the locale's rules rather than raw character codes.
        return sCollator.compare(mLabel, data.getLabel());
    }

    /**
     * 比较2个对象
     *
     * @param o 比较对象
     * @return 比较结果
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        if (o instanceof AppCloneInfoData) {
            // 包名相同就认为相同
            return ((AppCloneInfoData) o).getPackageName().equals(mPackageName);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, with 0 for a null package name, which keeps
        // the two consistent.
        return mPackageName == null ? 0 : mPackageName.hashCode();
    }
}
