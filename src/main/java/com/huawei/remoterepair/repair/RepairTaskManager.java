/*
 * Singleton that turns repair requests into RepairTask instances and runs them on a thread pool.
 * startDiagnosisRepair records the start time, transaction id, detect type and the caller's
 * Handler. It then maps each diagnosis entry to a RemoteRepairData through ParseRepairTask,
 * reporting unknown entries as "idError" on message 17, and passes the list to startRepair with a
 * DiagnosisRepairListener. startRepair wraps the list in a TaskDispatcher and posts it as message
 * 1 on the inherited mHandler. startTaskInner builds each task by reflection from the class name
 * registered for the item's type in mTaskRecords and submits the dispatcher to the pool. The
 * listener forwards each result as message 17 and, when finished, sends 34 and either saves the
 * results for upload or caches them when offline.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.base.TaskManager;
import com.huawei.hwdetectrepair.commonlibrary.connection.CommitDetectResultParams;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.RemoteParams;
import com.huawei.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.huawei.remoterepair.R;
import com.huawei.remoterepair.parsetask.ParseRepairTask;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.parsetask.RepairDiagnosisData;
import com.huawei.remoterepair.repairutil.AssociatedAppUtil;
import com.huawei.remoterepair.upload.RepairResultSaver;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 维修任务管理类
 *
 */
public class RepairTaskManager extends TaskManager {
    private static final String TAG = RepairTaskManager.class.getSimpleName();

    private static final String DEFAULT_ASSETS_FILE = "repair_task_items.xml";

    /**
     * Prefix joined with the task names from mTaskRecords to form the class names that are loaded
     * by reflection.
     */
    private static final String TASK_PACKAGE_PREFIX = "com.huawei.remoterepair.repair.";

    private static final int DEFAULT_LIST_SIZE = 128;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile RepairTaskManager sInstance;

    private TaskDispatcher mTaskDispatcher;

    /**
     * Start date string, reported as the start time in the uploaded or cached result.
     */
    private String mRepairStartData;

    /**
     * The caller's Handler, which receives per-item messages 17 and the final message 34; it is
     * set only by startDiagnosisRepair.
     */
    private Handler mHandlerOut;

    private String mTransactionId = "";

    private int mDetectType = 0;

    /**
     * Wall-clock milliseconds at start; onFinished turns the elapsed time into whole seconds.
     */
    private long mStartTime;

    private RepairTaskManager() {
        mFile = DEFAULT_ASSETS_FILE;
        mPackage = TASK_PACKAGE_PREFIX;
        mAppContext = BaseApplication.getAppContext();
        initializeThread();
    }

    /**
     * 获取实例
     *
     * @return 获取{@link com.huawei.remoterepair.repair.RepairTaskManager}
     */
    public static RepairTaskManager getInstance() {
        // The unsynchronized first check skips locking once the instance exists, and the second
        // check inside the lock stops two threads from both creating one.
        if (sInstance == null) {
            synchronized (RepairTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new RepairTaskManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 开始遥控维修
     *
     * @param tasks    维修项列表
     * @param listener {@link com.huawei.remoterepair.repair.RepairTaskManager.InterfaceRepairListener}
     */
    public void startRepair(List<RemoteRepairData> tasks, InterfaceRepairListener listener) {
        // Each call replaces the previous dispatcher, so the manager tracks only the most recent
        // batch.
        mTaskDispatcher = new TaskDispatcher(tasks, listener);
        mTaskDispatcher.setContext(mAppContext);
        // The dispatcher travels as the message object, so the handling side works with this exact
        // instance.
        Message msg = mHandler.obtainMessage(1, mTaskDispatcher);
        mHandler.sendMessage(msg);
    }

    /**
     * 开始自助维修
     *
     * @param datas        自助诊断信息
     * @param transationId 交易ID
     * @param detectType   检测类型
     * @param handler      结果运行的线程.
     */
    public void startDiagnosisRepair(List<RepairDiagnosisData> datas, String transationId, int detectType,
        Handler handler) {
        // Every call overwrites these fields, so a second diagnosis run started before the first
        // finishes changes the timing, handler and ids reported by the first run's listener.
        mRepairStartData = DateUtil.getCurrentDateString();
        mHandlerOut = handler;
        mTransactionId = transationId;
        mDetectType = detectType;
        mStartTime = System.currentTimeMillis();
        initRepairList(datas);
    }

    private void initRepairList(List<RepairDiagnosisData> mRepairItemList) {
        // 第一步: 设置支持的所需维修列表
        if (mRepairItemList == null) {
            // A null list sends nothing: no task starts, and message 34 is never sent.
            return;
        }
        initRepairItemList(mRepairItemList);
    }

    private void initRepairItemList(List<RepairDiagnosisData> ddtRspList) {
        // The size only sets the initial capacity; the list grows past 128 if needed.
        List<RemoteRepairData> needRepairInf = new ArrayList<>(DEFAULT_LIST_SIZE);
        RemoteRepairData remoteRepairInf;
        ParseRepairTask parseRepairTask = ParseRepairTask.getInstances();
        Map<String, RemoteRepairData> repairMap = parseRepairTask.getRepairMap();
        for (RepairDiagnosisData repairData : ddtRspList) {
            if (repairData == null) {
                continue;
            }
            String repairName = parseRepairTask.getFieldName(repairData.getRemoteField());
            // Names starting with "REPAIR_ANY" are built from the remote field itself instead of
            // being looked up in repairMap.
            boolean any = (repairName != null) && repairName.startsWith("REPAIR_ANY");

            // An unknown name is reported at once as an "idError" item and skipped, while the
            // other entries continue.
            if (!repairMap.containsKey(repairName) && !any) {
                sendMessage(new RemoteRepairData(), repairData);
                continue;
            }

            remoteRepairInf = repairMap.get(repairName);
            // For the two fault ids checked in getHitFaultIdItem, the map entry is replaced by a
            // new cache-clearing item.
            remoteRepairInf = getHitFaultIdItem(repairData, remoteRepairInf);

            // For REPAIR_ANY names, any map or fault-id result is discarded and a fresh object is
            // filled from the remote field.
            if (any) {
                remoteRepairInf = new RemoteRepairData();
                boolean checked = remoteRepairInf.setDataFromRemoteField(mAppContext, repairData.getRemoteField());
                if (!checked) {
                    // A remote field that cannot be parsed aborts the whole batch: it is reported
                    // as "idError", the map is emptied and startRepair is never called, so items
                    // collected so far do not run and message 34 is not sent.
                    sendMessage(remoteRepairInf, repairData);
                    repairMap.clear();
                    return;
                }
            }

            // State, id, repair type and property all come from the same remote field string, and
            // the id lets results be matched back to the request.
            remoteRepairInf.setState(mAppContext, parseRepairTask.getFieldState(repairData.getRemoteField()));
            remoteRepairInf.setRepairId(repairData.getRemoteField());
            remoteRepairInf.setRepairType("RemoteDiagnosticType");
            remoteRepairInf.setPropValue(parseRepairTask.getFieldProp(repairData.getRemoteField()));
            List<String> exclude = repairData.getAssociatedItems();
            // Each associated sub-item adds its package name and the sub-item itself at the same
            // index, so the two lists always have equal length and matching order.
            if (!NullUtil.isNull(exclude)) {
                List<String> excludePackages = new ArrayList<>(DEFAULT_LIST_SIZE);
                List<String> excludeSubItems = new ArrayList<>(DEFAULT_LIST_SIZE);
                for (String subItem : exclude) {
                    excludePackages.add(AssociatedAppUtil.getPackageName(subItem));
                    excludeSubItems.add(subItem);
                }
                remoteRepairInf.setAssociatedItems(excludePackages);
                remoteRepairInf.setAssociatedSubItems(excludeSubItems);
            }
            needRepairInf.add(remoteRepairInf);
        }
        // The map from ParseRepairTask is emptied once the list is built, on this path as well as
        // on the failed REPAIR_ANY path.
        repairMap.clear();
        startRepair(needRepairInf, new DiagnosisRepairListener());
    }

    private RemoteRepairData getHitFaultIdItem(RepairDiagnosisData diagnosisRepairData,
        RemoteRepairData remoteRepairInf) {
        RemoteRepairData result = remoteRepairInf;
        // 命中指定故障码时，替换为清理应用缓存维修项
        if ("847001087".equals(diagnosisRepairData.getFaultId())
            || "847001091".equals(diagnosisRepairData.getFaultId())) {
            result = new RemoteRepairData(
                R.string.rr_repair_setting_clear_catch_app, "", 138);
        }
        return result;
    }

    private void sendMessage(RemoteRepairData inf, RepairDiagnosisData ddtRepairInf) {
        // The remote field becomes the id so the receiver can match the "idError" result to its
        // request; mHandlerOut is set before this point because only startDiagnosisRepair reaches
        // here.
        inf.setRepairId(ddtRepairInf.getRemoteField());
        inf.setRepairResultStr("idError");
        mHandlerOut.obtainMessage(17, inf).sendToTarget();
    }

    @Override
    public void startTaskInner(Object tasks) {
        // An argument that is not a TaskDispatcher leaves the previously stored dispatcher in use.
        if (tasks instanceof TaskDispatcher) {
            mTaskDispatcher = (TaskDispatcher) tasks;
        }
        if (mTaskDispatcher == null) {
            Log.e(TAG, "repair failed, dispatcher is null");
            return;
        }
        // Items whose task cannot be built are logged and skipped; the dispatcher is still
        // executed, even when no task was added.
        List<RemoteRepairData> listId = mTaskDispatcher.getTaskId();
        if (listId != null) {
            for (RemoteRepairData rd : listId) {
                RepairTask task = generateTask(rd).orElse(null);
                if (task != null) {
                    mTaskDispatcher.addRepairTask(task);
                } else {
                    Log.e(TAG, "not support,task is null.");
                }
            }
        }
        ThreadPoolManager.getInstance().execute(mTaskDispatcher);
    }

    private Optional<RepairTask> generateTask(RemoteRepairData rd) {
        if (mAppContext == null || rd == null) {
            return Optional.empty();
        }
        // The item type, as a decimal string, is the key into mTaskRecords, which holds the task
        // class name for each supported type.
        String id = String.valueOf(rd.getType());
        if (!mTaskRecords.containsKey(id) || mTaskRecords.get(id) == null) {
            Log.e(TAG, "no such record in manager : " + id);
            return Optional.empty();
        }
        return generateTask(mTaskRecords.get(id).getTaskName(), rd);
    }

    private Optional<RepairTask> generateTask(String taskName, RemoteRepairData rd) {
        // Example: a record task name of "SetPropTask" gives
        // "com.huawei.remoterepair.repair.SetPropTask".
        String targetClassName = TASK_PACKAGE_PREFIX + taskName;
        try {
            Class<?> target = Class.forName(targetClassName);
            // The class needs a constructor taking (Context, RemoteRepairData), as every
            // RepairTask subclass here has; any reflection or cast failure is logged, and the
            // caller receives an empty Optional.
            return Optional
                .ofNullable((RepairTask) target.getDeclaredConstructor(Context.class, RemoteRepairData.class)
                    .newInstance(mAppContext, rd));
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFound");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethod");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccess");
        } catch (InstantiationException e) {
            Log.e(TAG, "Instantiation");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTarget");
        } catch (ClassCastException e) {
            Log.e(TAG, "ClassCast");
        }
        return Optional.empty();
    }

    @Override
    public void doStartInteractionDetection() {
    }

    /**
     * 维修监听接口
     */
    public interface InterfaceRepairListener {
        /**
         * 维修结果回调
         * 
         * @param remoteRepairInf 回调维修结果
         */
        void onRepairComplete(RemoteRepairData remoteRepairInf);

        /**
         * 维修完成回调
         */
        void onFinished();
    }

    private class DiagnosisRepairListener implements InterfaceRepairListener {
        @Override
        public void onRepairComplete(RemoteRepairData remoteRepairInf) {
            // Each finished item is sent with the same message code 17 used for "idError" items,
            // so the receiver tells them apart by the result string.
            mHandlerOut.obtainMessage(17, remoteRepairInf).sendToTarget();
        }

        @Override
        public void onFinished() {
            String endData = DateUtil.getCurrentDateString();
            mHandlerOut.sendEmptyMessage(34);
            RepairResultSaver repairResultSaver = RepairResultSaver.getInstance();
            // Integer division truncates; for example, 65,400 ms elapsed gives 65 seconds.
            long totalTime = (System.currentTimeMillis() - mStartTime) / 1000L;
            // With a network, the results are written to the XML file and the upload service
            // starts; without one, the same file path, duration and total time go into a cached
            // CommitDetectResultParams instead.
            if (Utils.isNetworkConnected(mAppContext)) {
                repairResultSaver.saveResultXmlFile(mAppContext, RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH,
                    Utils.getPreferenceLongValue(mAppContext, "current_preferences",
                        "ddt_test_duration"),
                    totalTime, DetectResultSaver.DetectionType.SELF_DETECTION_REPAIR_TYPE);
                repairResultSaver.setRepairData(mRepairStartData, endData);
                repairResultSaver.setTransactionId(mTransactionId);
                repairResultSaver.setDetectType(mDetectType);
                repairResultSaver.initService();
            } else {
                CommitDetectResultParams params = new CommitDetectResultParams(mTransactionId);
                params.setStartTime(mRepairStartData);
                params.setCloseTime(endData);
                params.setFileName("self_detection_repair_result.xml");
                params.setUploadFilePath(RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH);
                params.setType("1");
                params.setDetectType(mDetectType);
                params.setOperate("2");
                params.setTotalTime(totalTime);
                repairResultSaver.saveResultCache(params,
                    RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH, Utils.getPreferenceLongValue(mAppContext,
                        "current_preferences", "ddt_test_duration"),
                    mAppContext, DetectResultSaver.DetectionType.SELF_DETECTION_REPAIR_TYPE);
            }
        }
    }
}
