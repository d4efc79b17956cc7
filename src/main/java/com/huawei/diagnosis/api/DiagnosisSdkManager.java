package com.huawei.diagnosis.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * Single process-wide entry point that forwards every call to one DiagnosisEngine. While no engine
 * exists (before init, or after stop), int calls return RESULT_FAIL (-1), list calls return an
 * empty list, and cancel calls do nothing.
 */
public class DiagnosisSdkManager {
    private DiagnosisCallback mCallback;

    private static final int RESULT_FAIL = -1;
    private DiagnosisEngine mHiDiagnosisEngine;
    private static final String HW_DIAGNOSIS_PACKAGE_NAME = "com.huawei.hwdiagnosis";

    private DiagnosisSdkManager() {
        // Starts as a no-op so the field is never null before setup assigns the real callback.
        mCallback = () -> {
        };
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe without locking.
     */
    private static class Holder {
        private static final DiagnosisSdkManager INSTANCE = new DiagnosisSdkManager();
    }

    /**
     * 获取单例对象
     *
     * @return DiagnosisSdkManager
     */
    public static DiagnosisSdkManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 启动或复用诊断引擎，不阻塞当前线程
     *
     * @param context  上下文
     * @param callback 结果回调
     */
    public void init(Context context, DiagnosisCallback callback) {
        // When the engine is already ready, onReady runs synchronously on the calling thread
        // before init returns. Otherwise it runs later, posted to the main thread.
        if (mHiDiagnosisEngine != null && mHiDiagnosisEngine.isDiagnosisEngineReady()) {
            callOnReady(callback);
        } else {
            // The application context is passed so the engine keeps it rather than the caller's
            // context, which may be an Activity.
            setup(context.getApplicationContext(), () -> {
                // Posting to the main looper means onReady always runs on the main thread in this
                // path, whatever thread the engine signals from.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> callOnReady(callback));
            });
        }
    }

    /**
     * A null callback is allowed; readiness is then just not reported.
     */
    private void callOnReady(DiagnosisCallback callback) {
        if (callback != null) {
            callback.onReady();
        }
    }

    /**
     * 启动引擎服务
     *
     * @param context  上下文
     * @param callback 结果回调
     */
    private void setup(Context context, DiagnosisCallback callback) {
        // Only the latest callback is kept; each setup replaces the previous one.
        mCallback = callback;
        // The first setup, or the first after stop, obtains the engine with the callback. Later
        // calls reuse the existing instance and only restart its service.
        if (mHiDiagnosisEngine == null) {
            mHiDiagnosisEngine = DiagnosisEngine.getInstance(context, callback, HW_DIAGNOSIS_PACKAGE_NAME);
        } else {
            // 如果引擎启动过了，则直接启动服务
            mHiDiagnosisEngine.startDiagnosisEngine(HW_DIAGNOSIS_PACKAGE_NAME,
                callback);
        }
    }

    /**
     * 判断引擎服务是否启动
     *
     * @return boolean
     */
    public boolean isReady() {
        // False before the engine has been obtained, after stop, or while the engine reports not
        // ready.
        return mHiDiagnosisEngine != null && mHiDiagnosisEngine.isDiagnosisEngineReady();
    }

    /**
     * 开始探测
     *
     * @param detectIds 探测点id列表
     * @param timeout 探测超时时间
     * @param callback 结果回调接口
     * @param deviceInfo 终端信息
     * @return int
     */
    public int startDetection(List<String> detectIds, int timeout, IDetectRepairCallback callback,
                              DiagnosisDeviceInfo deviceInfo) {
        // Stays -1 when there is no engine; otherwise the engine's own result is returned
        // unchanged.
        int res = RESULT_FAIL;
        if (mHiDiagnosisEngine != null) {
            res = mHiDiagnosisEngine.startDetection(detectIds, timeout, callback, deviceInfo);
        }
        return res;
    }

    /**
     * 开始探测
     *
     * @param detectIds 探测点id列表
     * @param timeout 探测超时时间
     * @param callback 结果回调接口
     * @param deviceInfo 终端信息
     * @param params 扩展参数
     * @return int
     */
    public int startDetection(List<String> detectIds, int timeout, IDetectRepairCallback callback,
                              DiagnosisDeviceInfo deviceInfo, String params) {
        int res = RESULT_FAIL;
        if (mHiDiagnosisEngine != null) {
            res = mHiDiagnosisEngine.startDetection(detectIds, timeout, callback, deviceInfo, params);
        }
        return res;
    }

    /**
     * 检查插件是否需要更新
     * @param pluginsId 插件id
     * @param callback 结果回调接口
     * @param deviceInfo 终端信息
     * @param params 扩展参数
     * @return int
     */
    public int checkPluginUpdateInfo(List<String> pluginsId, DiagnosisDeviceInfo deviceInfo,
                                     TaskCallback callback, String params) {
        int res = RESULT_FAIL;
        if (mHiDiagnosisEngine != null) {
            res = mHiDiagnosisEngine.checkPluginUpdateInfo(pluginsId,deviceInfo,callback,params);
        }
        return res;
    }

    /**
     * 开始修复
     *
     * @param ids        修复点id列表
     * @param timeout    超时时间
     * @param callback   修复结果回调接口
     * @param deviceInfo 终端信息
     * @param params     扩展参数
     * @return int
     */
    public int startRepair(List<String> ids, int timeout, IDetectRepairCallback callback,
                           DiagnosisDeviceInfo deviceInfo, String params) {
        int res = RESULT_FAIL;
        if (mHiDiagnosisEngine != null) {
            res = mHiDiagnosisEngine.startRepair(ids, timeout, callback, deviceInfo, params);
        }
        return res;
    }

    /**
     * 获取终端修复点列表信息
     *
     * @param deviceInfo 终端信息
     * @return List<String>
     */
    public List<String> getRepairCapability(DiagnosisDeviceInfo deviceInfo) {
        List<String> res;
        if (mHiDiagnosisEngine != null) {
            res = mHiDiagnosisEngine.getRepairCapability(deviceInfo);
        } else {
            // Collections.emptyList is immutable, so callers must not add to the returned list.
            res = Collections.emptyList();
        }
        return res;
    }

    /**
     * 获取修复插件信息
     *
     * @param ids        修复点id列表
     * @param callback   修复结果回调接口
     * @param deviceInfo 终端信息
     * @param params     扩展参数
     * @return int
     */
    public int getRepairInfo(List<String> ids, IDetectRepairCallback callback, DiagnosisDeviceInfo deviceInfo,
                             String params) {
        int res = RESULT_FAIL;
        if (mHiDiagnosisEngine != null) {
            res = mHiDiagnosisEngine.getRepairInfo(ids, callback, deviceInfo, params);
        }
        return res;
    }

    /**
     * 打开插件主页面
     *
     * @param pluginId  插件ID
     * @param callback  结果回调接口
     * @param deviceInfo 终端信息
     * @param params     扩展参数
     * @return int
     */
    public int startMainPage(String pluginId, TaskCallback callback, DiagnosisDeviceInfo deviceInfo, String params) {
        int res = RESULT_FAIL;
        if (mHiDiagnosisEngine != null) {
            res = mHiDiagnosisEngine.startMainPage(pluginId, callback, deviceInfo, params);
        }
        return res;
    }

    /**
     * 开始执行特定任务
     *
     * @param functionId 任务id
     * @param pluginId   插件id
     * @param callback   结果回调接口
     * @param deviceInfo 终端信息
     * @param params     扩展参数
     * @return int
     */
    public int startTask(String functionId, String pluginId, TaskCallback callback, DiagnosisDeviceInfo deviceInfo,
                         String params) {
        int res = RESULT_FAIL;
        if (mHiDiagnosisEngine != null) {
            res = mHiDiagnosisEngine.startTask(functionId, pluginId, callback, deviceInfo, params);
        }
        return res;
    }

    /**
     * 获取终端探测点列表信息
     *
     * @param deviceInfo 终端信息
     * @return List<String>
     */
    public List<String> getDetectCapability(DiagnosisDeviceInfo deviceInfo) {
        // Same immutable empty list as getRepairCapability when there is no engine.
        List<String> res = Collections.emptyList();
        if (mHiDiagnosisEngine != null) {
            res = mHiDiagnosisEngine.getDetectCapability(deviceInfo);
        }
        return res;
    }

    /**
     * 停止服务
     *
     * @param deviceInfo 终端信息
     */
    public void stop(DiagnosisDeviceInfo deviceInfo) {
        if (mHiDiagnosisEngine != null) {
            // Running tasks are cancelled before the engine is stopped. Clearing the reference
            // afterwards makes every later call fail until init runs again.
            mHiDiagnosisEngine.cancelDetection(deviceInfo);
            mHiDiagnosisEngine.cancelRepair(deviceInfo);
            mHiDiagnosisEngine.stopDiagnosisEngine();
            mCallback = null;
            mHiDiagnosisEngine = null;
        }
    }

    /**
     * 取消探测任务
     *
     * @param deviceInfo 终端信息
     */
    public void cancelDetectionTasks(DiagnosisDeviceInfo deviceInfo) {
        if (mHiDiagnosisEngine != null) {
            mHiDiagnosisEngine.cancelDetection(deviceInfo);
        }
    }

    /**
     * 取消修复任务
     *
     * @param deviceInfo 终端信息
     */
    public void cancelRepairTasks(DiagnosisDeviceInfo deviceInfo) {
        if (mHiDiagnosisEngine != null) {
            mHiDiagnosisEngine.cancelRepair(deviceInfo);
        }
    }
}
