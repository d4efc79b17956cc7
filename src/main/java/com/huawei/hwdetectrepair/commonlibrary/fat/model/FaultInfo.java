package com.huawei.hwdetectrepair.commonlibrary.fat.model;

/**
 * What a fault-tree model tells about its tree.
 */
public interface FaultInfo {
    FaultTree getFaultTree();

    String getId();

    String getName();

    String getVersion();
}
