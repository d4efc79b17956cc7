/*
 * Describes one microphone under test: its type and state, whether detection has finished, and the
 * detection result code. Lookup tables filled in the constructor map the type to a preference name
 * and a report module name, and map the result code to an error string. saveModuleInfo combines
 * these to write a report entry for any result other than normal, so the result should be set
 * before it is called.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.mic;

import android.text.TextUtils;
import android.util.SparseArray;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;

/**
 * MIC测试实体类
 */
public class MicBean {

    // 数组大小
    private static final int ARRAY_SIZE = 10;

    // 结果正常
    private static final int RESULT_NORMAL = 1;

    // 结果低声
    private static final int RESULT_LOW_VOICE = 2;

    // 结果杂音
    private static final int RESULT_AUDIO_NOISE = 3;

    // 结果没声音
    private static final int RESULT_NO_VOICE = 4;

    /**
     * Fallback returned by the lookups when a key has no entry.
     */
    private static final String EMPTY = "";

    // Mic类型：主MIC，副MIC
    private int mMicType;

    // Mic状态
    private int mMicState;

    // 是否完成检测
    private boolean mIsFinishDetect;

    // MIC检测结果：正常，低声，杂音，没声音
    private int mDetectResult;

    private String mMicName;

    private SparseArray<String> mErrorInfoArray = new SparseArray<>(ARRAY_SIZE);

    /**
     * Has no entry for type 0, so getPrefName falls back to "main_mic" for that type.
     */
    private SparseArray<String> mPrefNameArray = new SparseArray<>(ARRAY_SIZE);

    /**
     * Covers types 0 to 3; any other type gets EMPTY, and saveModuleInfo then writes nothing.
     */
    private SparseArray<String> mModuleNameArray = new SparseArray<>(ARRAY_SIZE);

    public MicBean(int micType, int micState) {
        mMicType = micType;
        mMicState = micState;
        initData();
    }

    public int getMicType() {
        return mMicType;
    }

    public int getMicState() {
        return mMicState;
    }

    public void setMicState(int micState) {
        mMicState = micState;
    }

    public boolean isFinishDetect() {
        return mIsFinishDetect;
    }

    public void setFinishDetect(boolean finishDetect) {
        mIsFinishDetect = finishDetect;
    }

    public int getDetectResult() {
        return mDetectResult;
    }

    public void setDetectResult(int detectResult) {
        mDetectResult = detectResult;
    }

    private void initData() {
        mErrorInfoArray.put(RESULT_NORMAL, null);
        mErrorInfoArray.put(RESULT_LOW_VOICE, "HW_LOW_VOICE");
        mErrorInfoArray.put(RESULT_AUDIO_NOISE, "HW_NOISE");
        mErrorInfoArray.put(RESULT_NO_VOICE, "HW_FAIL");
        mPrefNameArray.put(2, "sub_mic");
        mPrefNameArray.put(1, "main_mic_2");
        mPrefNameArray.put(3, "sub_mic_2");
        mModuleNameArray.put(0, "main_mic");
        mModuleNameArray.put(2, "sub_mic");
        mModuleNameArray.put(1, "main_mic_2");
        mModuleNameArray.put(3, "sub_mic_2");
    }

    /**
     * A normal result is stored with a null value, so it returns null rather than EMPTY; an unset
     * result of 0 or any unlisted code returns EMPTY.
     */
    private String getErrorInfo() {
        return mErrorInfoArray.get(mDetectResult, EMPTY);
    }

    public String getPrefName() {
        return mPrefNameArray.get(mMicType, "main_mic");
    }

    /**
     * 保存结果到报告
     */
    public void saveModuleInfo() {
        // Normal results are not written to the report.
        if (mDetectResult == RESULT_NORMAL) {
            return;
        }
        String moduleName = mModuleNameArray.get(mMicType, EMPTY);
        if (!TextUtils.isEmpty(moduleName)) {
            // The entry pairs the module name with the error string; for example, type 2 with
            // result 3 gives "sub_mic" and "HW_NOISE".
            ModuleInfo moduleInfo = new ModuleInfo(null, moduleName, getErrorInfo());
            ModuleInfo.save(moduleInfo);
        }
    }

    public String getMicName() {
        return mMicName;
    }

    public void setMicName(String micName) {
        mMicName = micName;
    }
}
