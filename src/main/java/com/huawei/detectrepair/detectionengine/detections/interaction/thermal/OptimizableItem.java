package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

/**
 * One row of the optimization list. Optimized rows show the close text instead of a checkbox, and
 * selection is the only state the list changes.
 */
public class OptimizableItem {

    private String mName;
    private boolean mIsSelect;
    private boolean mIsOptimized;
    private boolean mIsUseTime;
    private String mUsage;
    // To optimize the project is available
    private boolean mIsEnableToOptimize;

    /**
     * constructed function for OptimizableItem
     *
     * @param name     name of this item
     * @param isSelect whether this item is selected
     */
    public OptimizableItem(String name, boolean isSelect) {
        // Not time-based and not yet optimized; usage stays null until setUsage is called.
        this(name, isSelect, false, false);
    }

    /**
     * constructed function for OptimizableItem
     *
     * @param name        name of this item
     * @param isSelect    whether this item is selected
     * @param isUseTime   whether this item use time
     * @param isOptimized whether this item is Optimized
     */
    public OptimizableItem(String name, boolean isSelect, boolean isUseTime, boolean isOptimized) {
        this.mName = name;
        this.mIsSelect = isSelect;
        this.mIsUseTime = isUseTime;
        this.mIsOptimized = isOptimized;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    /**
     * whether this item is selected
     *
     * @return boolean
     */
    public boolean isSelect() {
        return mIsSelect;
    }

    /**
     * set whether this item is selected
     *
     * @param select true or false
     */
    public void setSelect(boolean select) {
        this.mIsSelect = select;
    }

    /**
     * whether this item is finish optimized
     *
     * @return boolean
     */
    public boolean isOptimized() {
        return mIsOptimized;
    }

    /**
     * whether this item use time
     *
     * @return boolean
     */
    public boolean isUseTime() {
        return mIsUseTime;
    }

    public String getUsage() {
        return mUsage;
    }

    public void setUsage(String usage) {
        this.mUsage = usage;
    }

    /**
     * No constructor sets this, so it stays false until this is called.
     */
    public void setEnableToOptimize(boolean isEnableToOptimize) {
        this.mIsEnableToOptimize = isEnableToOptimize;
    }

    public boolean isEnableToOptimize() {
        return mIsEnableToOptimize;
    }
}
