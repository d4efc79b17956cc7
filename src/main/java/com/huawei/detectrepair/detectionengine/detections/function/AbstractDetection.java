package com.huawei.detectrepair.detectionengine.detections.function;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 抽象的检测项:
 */

public abstract class AbstractDetection {
    /**
     * TAG
     */
    private static final String TAG = "AbstractDetection";

    /**
     * 上下文信息
     */
    protected Context mContext;

    /**
     * 存储测试模块名
     */
    protected String mModule;

    /**
     * 检测标识
     */
    protected int mDetectFlag;

    private static final char ADVICE_PREFIX = '5';

    private int mResult = 0;

    /**
     * 构造函数
     *
     * @param context 全局上下文
     * @param detectFlag 检测上下文标识
     */
    public AbstractDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * 执行检测
     */
    public void startDetections() {
        // Only methods declared by the concrete subclass are scanned; inherited ones are not. The
        // order is unspecified. Annotated methods are invoked with no arguments, so they must take
        // none.
        for (Method method : getClass().getDeclaredMethods()) {
            Detect detect = method.getAnnotation(Detect.class);
            if (detect != null) {
                method.setAccessible(true);
                try {
                    Object object = method.invoke(this);
                    // A true return means the fault was found. Void or non-Boolean returns are
                    // ignored.
                    if (object instanceof Boolean) {
                        detect((Boolean) object, detect);
                    }
                } catch (IllegalAccessException exception) {
                    // A check that fails with an exception is only logged, and the remaining
                    // checks still run.
                    Log.e(TAG, "Illegal Access");
                } catch (InvocationTargetException exception) {
                    Log.e(TAG, "Invocation Target");
                }
            }
        }
        // Subclass extra logic runs after all annotated checks, and the item result is reported
        // last. It is 1 if any level-1 fault was recorded, else 0. mResult is never reset, so a
        // repeated call keeps an earlier 1.
        startDetection();
        updateResult(mResult);
    }

    /**
     * detectResultSaver 保存故障和故障建议。若debugId不为空，则调用detectResultSaver.saveFaultAndAdvice保存
     *
     * @param debugId 保存故障的DebugId
     */
    protected void saveFaultAndAdvice(String debugId) {
        if (NullUtil.isNull(debugId)) {
            return;
        }
        char[] adviceIndex = debugId.toCharArray();
        // The advice id is the fault id with its first character replaced by '5', e.g. "847001055"
        // becomes "547001055".
        adviceIndex[0] = AbstractDetection.ADVICE_PREFIX;
        String adviceDebugId = new String(adviceIndex);
        // This overload always records level 3.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .addFaultAdvice(mModule, debugId, adviceDebugId, 3);
    }

    /**
     * detectResultSaver 保存故障和故障建议
     *
     * @param debugId 故障ID
     * @param advidce 建议ID
     * @param level 错误等级
     */
    protected void saveFaultAndAdvice(String debugId, String advidce, int level) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .addFaultAdvice(mModule, debugId, advidce, level);
    }

    /**
     * detectResultSaver 保存故障和故障建议,以及描述信息
     *
     * @param debugId 故障ID
     * @param debugs 建议ID
     * @param level 错误等级
     */
    protected void addFaultDescExtra(String debugId, List<String> debugs, int level) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .addFaultDescExtra(mModule, debugId, debugs, level);
    }

    /**
     * detectResultSaver 保存故障和故障修复结果
     *
     * @param debugId 故障ID
     * @param infoRepair 修复信息
     * @param level 错误等级
     */
    protected void addFaultRepairResult(String debugId, String infoRepair, int level) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .addFaultRepairResult(mModule, debugId, infoRepair, "", level);
    }

    /**
     * 将各模块的结果和对应的DebugId转换为专项的结果 调用detectResultSaver.updateResultOfTestItem
     *
     * @param result 检测项目结果
     */
    protected void updateResult(int result) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, result);
    }

    /**
     * detect
     *
     * @param result 检测项目结果
     * @param detect Detect
     */
    protected void detect(boolean result, Detect detect) {
        if (detect != null) {
            detect(result, detect.faultId(), detect.adviceId(), detect.repairId(), detect.level());
        }
    }

    /**
     * detect
     *
     * @param result 检测项目结果
     * @param faultId 错误ID
     * @param adviceId 建议ID
     * @param repairId 修复ID
     * @param level 故障错误等级
     */
    protected void detect(boolean result, String faultId, String adviceId, String repairId, int level) {
        // False means no fault, and nothing is saved.
        if (result) {
            saveFaultAndAdvice(faultId, adviceId, level);
            // A repair entry is added only when a repair id is given. The Detect default "" skips
            // it.
            if (!TextUtils.isEmpty(repairId)) {
                addFaultRepairResult(faultId, repairId, level);
            }
            // Only level-1 faults mark the item as failed. Other levels are saved but leave the
            // result at 0.
            if (level == 1) {
                mResult = 1;
            }
        }
    }

    /**
     * detect
     *
     * @param result 检测项目结果
     * @param faultId 错误ID
     * @param adviceId 建议ID
     * @param level 故障错误等级
     */
    protected void detect(boolean result, String faultId, String adviceId, int level) {
        detect(result, faultId, adviceId, "", level);
    }

    /**
     * 子类可重写的附加检测逻辑，默认为空
     */
    public void startDetection() {
    }
}
