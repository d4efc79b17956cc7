package com.huawei.hwdetectrepair.commonlibrary.utils;

import java.util.List;

/**
 * 复检特殊规则表
 *
 */
public class DoubleCheckRule {
    // 产品型号
    private String mProductName;
    // 测试场景
    private int  mDetectType;
    // 测试子项
    private List<String> mDetectItemList;

    /**
     * <p> 复检特殊规则表构造函数 </p>
     *
     * @param productName    产品型号
     * @param detectType     测试场景
     * @param detectItemList 待测试子项
     */
    public DoubleCheckRule(String productName, int detectType, List<String> detectItemList) {
        // The list is stored as passed, not copied, so later changes by the caller show through
        // getDetectItemList.
        this.mProductName = productName;
        this.mDetectType = detectType;
        this.mDetectItemList = detectItemList;
    }

    /**
     * 获取产品型号
     *
     * @return String 产品型号
     */
    public String getProductName() {
        return mProductName;
    }

    /**
     * 设置产品型号
     *
     * @param productName 产品型号
     */
    public void setProductName(String productName) {
        this.mProductName = productName;
    }

    /**
     * 获取检测场景
     *
     * @return int 检测场景
     */
    public int getDetectType() {
        return mDetectType;
    }

    /**
     * 设置检测场景
     *
     * @param detectType 检测场景
     */
    public void setDetectScene(int detectType) {
        // Despite its name, this writes the same field that getDetectType reads.
        this.mDetectType = detectType;
    }

    /**
     * 获取检测数据项
     *
     * @return List 检测数据项
     */
    public List<String> getDetectItemList() {
        return mDetectItemList;
    }

    /**
     * 设置检测数据项
     *
     * @param detectItemList 检测数据项
     */
    public void setDetectItemList(List<String> detectItemList) {
        this.mDetectItemList = detectItemList;
    }
}
