/*
 * Runs interface-type detection commands by loading a task class for each command name through
 * reflection, configuring it and calling its detection method, then turns the returned records
 * into DetectionResult objects. conductDetect drives the loop and keeps at most one record per
 * task name. getInvokeResult does the reflective construction and calls. getDetectionResultList
 * and getDetectionResult convert the surviving records. The instant message held by
 * SmartNotifyManager supplies optional extra info to each task and optional translation arrays to
 * each result.
 */
package com.huawei.hwdetectrepair.smartnotify.detect;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.task.DetectionTask;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.smartnotify.eventlistener.InstantMessage;
import com.huawei.hwdetectrepair.smartnotify.manager.SmartNotifyManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Interface detect engine, used by SmartDetect
 */
public class InterfaceDetectEngine {
    private static final String TAG = "InterfaceDetectEngine";
    /**
     * A command named X is loaded as the class formed by this prefix followed by X.
     */
    private static final String TASK_PACKAGE_PREFIX = "com.huawei.detectrepair.detectionengine.task.";
    private static final String PERFORM_DETECT_METHOD = "performDetectionInner";
    private static final String SET_COMMAND_METHOD = "setCommand";
    private static final String SET_EXTRA_INFO = "setExtraInfo";

    private static final int MAP_SIZE = 10;
    private static final int LIST_SIZE = 10;

    /**
     * Appended to by getDetectionResultList and never cleared, so each conductDetect call on one
     * engine returns the results of earlier calls as well.
     */
    private List<DetectionResult> mDetectionResultList = null;

    /**
     * interface detect engine constructor.
     */
    public InterfaceDetectEngine() {
        mDetectionResultList = new ArrayList<>(LIST_SIZE);
    }

    /**
     * conduct detect
     *
     * @param detectList detect list
     * @param context context
     * @param transNum trans num
     * @param taskType task type
     * @return DetectionResult
     */
    public List<DetectionResult> conductDetect(List<DetectionCommand> detectList, Context context, String transNum,
        int taskType) {
        // When NullUtil reports the command list as null, the list is returned as it stands, which
        // is empty for a new engine.
        if (NullUtil.isNull(detectList)) {
            return mDetectionResultList;
        }
        // Keyed by command name. Names whose runs disagree move from the map to errorTaskList, so
        // later commands with that name are skipped without being run.
        Map<String, ResultRecord> detectRecordMap = new HashMap<>(MAP_SIZE);
        List<String> errorTaskList = new ArrayList<>(MAP_SIZE);
        for (DetectionCommand cmd : detectList) {
            if (errorTaskList.contains(cmd.getName())) {
                continue;
            }
            // Repeats of a name already in the map are still run. A null return means reflection
            // failed or the task returned null, and the command is dropped.
            Object recordObject = getInvokeResult(context, transNum, taskType,
                    TASK_PACKAGE_PREFIX + cmd.getName(), cmd);
            if (recordObject == null) {
                continue;
            }
            Log.i(TAG, recordObject.toString());
            if (!(recordObject instanceof ResultRecord)) {
                continue;
            }
            ResultRecord record = (ResultRecord) recordObject;
            // The first record for a name is stored. For a later record, the stored one stays when
            // its fault id is null or equal, and a differing id discards the name. Example: three
            // commands named A giving fault ids x, x, y keep x after the second and remove A at
            // the third, and a fourth A is skipped.
            if (!detectRecordMap.containsKey(cmd.getName())) {
                detectRecordMap.put(cmd.getName(), record);
                continue;
            } else {
                ResultRecord existingRecord = detectRecordMap.get(cmd.getName());
                if (existingRecord.getFaultId() != null && !existingRecord.getFaultId().equals(record.getFaultId())) {
                    detectRecordMap.remove(cmd.getName());
                    errorTaskList.add(cmd.getName());
                }
            }
        }
        getDetectionResultList(detectRecordMap, context);
        return mDetectionResultList;
    }

    /**
     * The steps run in order: construct through (Context, String, int), set extra info when
     * present, set the command, then detect, so the task is configured before it runs.
     * setExtraInfo and setCommand use getMethod, so they must be public but may be inherited.
     * performDetectionInner uses getDeclaredMethod, so it must be declared on the task class
     * itself. Each caught failure, including an exception thrown inside the task, is logged and
     * yields null.
     */
    private Object getInvokeResult(Context context, String transNum, int taskType, String className,
        DetectionCommand cmd) {
        try {
            Class<?> taskClass = Class.forName(className);
            Constructor<?> constructor = taskClass.getDeclaredConstructor(
                new Class[] {Context.class, String.class, int.class});
            DetectionTask object = (DetectionTask) constructor.newInstance(new Object[] {context, transNum, taskType});
            InstantMessage instantMessage = SmartNotifyManager.getInstance(context).getInstantMessage();
            if (instantMessage != null && instantMessage.getExtraInfo() != null) {
                Method setExtraInfo = taskClass.getMethod(SET_EXTRA_INFO, new Class[] {String.class});
                setExtraInfo.setAccessible(true);
                Log.i(TAG, "instantMessage.getExtraInfo() = " + instantMessage.getExtraInfo());
                setExtraInfo.invoke(object, instantMessage.getExtraInfo());
            }
            Method method = taskClass.getMethod(SET_COMMAND_METHOD, new Class[] {DetectionCommand.class});
            method.setAccessible(true);
            method.invoke(object, cmd);
            Method invokeMethod = taskClass.getDeclaredMethod(PERFORM_DETECT_METHOD);
            invokeMethod.setAccessible(true);
            return invokeMethod.invoke(object);
        } catch (ClassNotFoundException classException) {
            Log.e(TAG, "ClassNotFound");
        } catch (NoSuchMethodException methodException) {
            Log.e(TAG, "no such method");
        } catch (IllegalAccessException accessException) {
            Log.e(TAG, "illegal access");
        } catch (InstantiationException instantiationException) {
            Log.e(TAG, "instantiation exception");
        } catch (InvocationTargetException targetException) {
            Log.e(TAG, "invocation target exception");
        }
        return null;
    }

    /**
     * Output order follows HashMap iteration, not command order. No null is added, since only
     * instanceof-checked records enter the map.
     */
    private void getDetectionResultList(Map<String, ResultRecord> detectRecordMap, Context context) {
        for (Map.Entry<String, ResultRecord> detectRecordEntry : detectRecordMap.entrySet()) {
            ResultRecord result = detectRecordEntry.getValue();
            Optional<DetectionResult> detectionResult = getDetectionResult(result, context);
            mDetectionResultList.add(detectionResult.orElse(null));
        }
    }

    /**
     * The record's fault id becomes the fault description id, its repair id the suggestion id, and
     * its repair items the repair id. Each translation array is copied only when the instant
     * message carries it. A null record gives an empty Optional.
     */
    private Optional<DetectionResult> getDetectionResult(ResultRecord result, Context context) {
        if (result != null) {
            DetectionResult detectionResult = new DetectionResult();
            detectionResult.setFaultDescriptionId(result.getFaultId());
            detectionResult.setSuggestionId(result.getRepairId());
            detectionResult.setRepairId(result.getRepairItems());
            InstantMessage instantMessage = SmartNotifyManager.getInstance(context).getInstantMessage();
            if (instantMessage != null && instantMessage.getDetectionResult() != null) {
                int[] faultDescriptionTransArray = instantMessage.getDetectionResult().getFaultDescriptionTransArray();
                int[] repairSuggestionTransArray = instantMessage.getDetectionResult().getRepairSuggestionTransArray();
                if (faultDescriptionTransArray != null) {
                    detectionResult.setFaultDescriptionTransArray(faultDescriptionTransArray);
                }
                if (repairSuggestionTransArray != null) {
                    detectionResult.setRepairSuggestionTransArray(repairSuggestionTransArray);
                }
                return Optional.ofNullable(detectionResult);
            }
            return Optional.ofNullable(detectionResult);
        }
        return Optional.empty();
    }
}
