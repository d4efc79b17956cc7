/*
 * Base for detection plugins run as Callable tasks. init records the scene and id, builds the
 * fault-tree DetectInfo from device data, stores the callback and lets the subclass flag itself as
 * interactive. call then runs performDetection on the executor's thread and reports the result
 * through the callback unless the task is interactive, in which case no callback is sent here.
 */
package com.huawei.diagnosis.pluginsdk;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.huawei.faulttreeengine.DetectInfo;
import com.huawei.faulttreeengine.DeviceDetails;
import com.huawei.faulttreeengine.commonutils.FaulttreeUtils;

import java.io.File;

/**
 * DetectionTask
 *
 */

public abstract  class DetectionTask extends BaseTask {
    private static final String TAG = "DetectionTask";

    protected Context mContext;

    protected DetectInfo mDetectInfo;

    private static final String DEFAULT_DB_PATH = "/data/log/log.db";

    protected boolean mIsInteractionTask = false;

    protected DetectionTaskCallback mDetectionCallback;

    public DetectionTask(Context context) {
        this.mContext = context;
    }

    /**
     * 初始化
     * 
     * @param context context
     * @param resources resources
     * @param detectScene detectScene
     * @param taskID taskID
     * @param callback callback
     */

    public void init(Context context, Resources resources, int detectScene, String taskID,
        DetectionTaskCallback callback) {
        // Must precede initDetectInfo, which reads mTaskScene into the DetectInfo.
        super.init(detectScene, taskID);
        initDetectInfo(context, resources);
        mDetectionCallback = callback;
        // Runs after the callback is stored, so the callback is already set when the subclass
        // chooses its interaction flag.
        setTrueIfInteractionTask();
        FaulttreeUtils.setDetectType(detectScene);
    }

    public boolean isInteractionTask() {
        return mIsInteractionTask;
    }

    /**
     * 执行检测动作，返回检测结果
     * 
     * @return 检测结果
     */

    public abstract com.huawei.diagnosis.pluginsdk.DetectionResult performDetection();

    protected abstract void setTrueIfInteractionTask();

    private void initDetectInfo(Context context, Resources resources) {

        DeviceDetails deviceDetails = new DeviceDetails.Builder(DeviceInfo.getProduct(), DeviceInfo.getPlatform())
            .setCpuName(DeviceInfo.getCpuName()).setRamSize(DeviceInfo.getRamSize())
            .setResolution(DeviceInfo.getDeviceResolution()).setBatteryCapacity(DeviceInfo.getBatteryCapacity())
            .setDeviceType(DeviceInfo.getDeviceType()).build();

        // The reset log path is the app data directory taken from the constructor's context plus
        // /files, while setContext uses the context passed to init.
        mDetectInfo = new DetectInfo.Builder("", null, deviceDetails).setLogPath(DEFAULT_DB_PATH)
            .setDetectScene(mTaskScene).setResetLogPath(getAppDataDir(mContext) + File.separator + "files")
            .setContext(context).setPluginResources(resources).build();
    }

    public static String getAppDataDir(Context context) {
        String appDataDir = null;
        if (context != null) {
            // API 24 and later have getDataDir; older releases use the parent of the files
            // directory. A null context yields null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                appDataDir = context.getDataDir().getPath();
            } else {
                appDataDir = context.getFilesDir().getParent();
            }
        }
        return appDataDir;
    }

    @Override
    public Integer call() {
        DetectionResult result = performDetection();

        // 如果是交互项，则需要等到用户确认后，再发送回调消息
        if (!mIsInteractionTask) {
            // mDetectionCallback must have been set by init before a non-interactive task is
            // called.
            mDetectionCallback.onDetectComplete(mTaskId, result);
        }
        return 1;
    }

    /**
     * 交互项需要提供启动的Activity名字，用于拉起界面
     *
     * @return String
     */
    public String getInteractionActivityName() {
        return "";
    }
}
