/*
 * Holds one detection node of a fault tree: its id, the function and input strings, a level,
 * whether a child tree exists, and a map from output descriptions to the ids they lead to. An
 * instance starts empty and is filled through setters and addOutput.
 */
package com.huawei.hwdetectrepair.commonlibrary.faulttree;

import java.util.HashMap;
import java.util.Map;

/**
 * 检测事件信息类。
 *
 */
public class DetectInfo {
    private static final int DEFAULT_LIST_SIZE = 10;

    /**
     * 检测ID
     */
    private int mDetectId;

    /**
     * 检测函数ID
     */
    private String mFunc;

    /**
     * 检测输入入参
     */
    private String mInput;

    /**
     * 检测级别
     */
    private String mLevel;

    /**
     * 是否存在子故障树
     */
    private boolean mHasChild;

    /**
     * 检测输出描述与跳转的映射map
     */
    private Map<String, Integer> mOutputMap;

    public DetectInfo() {
        // The map is created here so that addOutput always has a map to write into.
        mOutputMap = new HashMap<>(DEFAULT_LIST_SIZE);
    }

    public int getDetectId() {
        return mDetectId;
    }

    public void setDetectId(int detectId) {
        mDetectId = detectId;
    }

    public void setFunc(String func) {
        mFunc = func;
    }

    public String getInput() {
        return mInput;
    }

    public void setInput(String input) {
        mInput = input;
    }

    public String getLevel() {
        return mLevel;
    }

    public void setLevel(String level) {
        mLevel = level;
    }

    public void setHasChild(boolean hasChild) {
        mHasChild = hasChild;
    }

    public void addOutput(String key, Integer value) {
        // A repeated key replaces the target stored for it earlier; a null value is stored as
        // given.
        mOutputMap.put(key, value);
    }
}
