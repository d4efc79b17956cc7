/*
 * Brings the background-data restriction switch to the requested state and reports whether it
 * ended up there. After ruling out unsupported devices, performRepairTaskResult takes one of two
 * paths, chosen by CompareVersionUtil.isLowerVersion("8.1.0"). One path uses the
 * INetworkPolicyManager wrapper directly. The other uses reflection on
 * android.net.NetworkPolicyManager, invoked against the "netpolicy" system service. Both paths
 * follow the same read, compare, write, read sequence, and the getters store the switch as 1 or 0
 * in mCurrentState, which the final comparison with mData.getState() reads. Success is returned as
 * the string "true"; failure and unsupported cases come back as JSON from RepairResultToJsonUtil.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.systemmanager.netassistant.HwNetworkManager;
import com.huawei.systemmanager.netassistant.INetworkPolicyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DataSaveTask extends RepairTask {
    private static final String TAG = DataSaveTask.class.getSimpleName();
    // data save
    private static final String STRING_NETWORK_POLICY_MANAGER = "android.net.NetworkPolicyManager";
    /**
     * Method and service names resolved at run time by the reflection path.
     */
    private static final String STRING_SET_RESTRICT_BACKGROUND = "setRestrictBackground";
    private static final String STRING_NET_POLICY = "netpolicy";
    private static final String STRING_GET_RESTRICT_BACKGROUND = "getRestrictBackground";
    private static final int DEFAULT_VALUE = -1;
    /**
     * Last value read back from the switch: 1 for on, 0 for off, -1 before the first read.
     */
    private int mCurrentState = DEFAULT_VALUE;

    public DataSaveTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        String remoteRepairResult;
        boolean isRemoteRepaired;
        // Wifi-only tablets and the platform flagged by isDraPlatform get an unsupported result
        // before any policy call.
        if (PlatformUtils.isDraPlatform() || DetectUtil.isWifiOnlyTablet(mContext)) {
            // 平板电脑不支持设置流量节省
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "199207000");
        }
        if (!CompareVersionUtil.isLowerVersion("8.1.0")) {
            INetworkPolicyManager networkPolicyManager = HwNetworkManager.getNetworkPolicyManager(mContext);
            // Read first so that an already matching state returns "true" without writing.
            doGetValueF(networkPolicyManager);
            if (mData.getState() == mCurrentState) {
                return String.valueOf(true);
            }
            // Re-read after the write, since the setter returns nothing and only the read-back
            // shows whether it took effect.
            doSetValueF(mData.getState(), networkPolicyManager);
            doGetValueF(networkPolicyManager);
        } else {
            Class networkPolicyManager = null;
            try {
                // A missing class is only logged here; the null check below turns it into a fail
                // result.
                networkPolicyManager = Class.forName(STRING_NETWORK_POLICY_MANAGER);
            } catch (ClassNotFoundException exception) {
                // catch ClassNotFoundException
                Log.e(TAG, "ClassNotFoundException error");
            }
            if (networkPolicyManager == null) {
                // catch ClassNotFoundException
                Log.e(TAG, "networkPolicyManager is null");
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                        "199201000");
            }
            doGetValue(networkPolicyManager);
            if (mData.getState() == mCurrentState) {
                return String.valueOf(true);
            }
            doSetValue(mData.getState(), networkPolicyManager);
            doGetValue(networkPolicyManager);
        }
        // Requested states other than 0 and 1 are never written and can never equal the 0/1
        // read-back, so they end as a fail result.
        isRemoteRepaired = (mData.getState() == mCurrentState);
        remoteRepairResult = String.valueOf(isRemoteRepaired);
        if (!isRemoteRepaired) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                    "199201000");
        }
        return remoteRepairResult;
    }

    /**
     * data save set value
     *
     * @param state Repair state
     */
    private void doSetValue(int state, Class<?> networkPolicyManager) {
        // Maps 1 to restricting background data and 0 to lifting the restriction; other values
        // only log.
        switch (state) {
            case 1:
                repairDataSave(networkPolicyManager, true);
                break;

            case 0:
                repairDataSave(networkPolicyManager, false);
                break;

            default:
                Log.e(TAG, "Invalid Mode :" + state);
        }
    }

    /**
     * repair Automatic menu.
     * @param networkPolicyManager NetWorkPolicyManager instance
     * @param restrictBackground whether to restrict background data
     */
    private void repairDataSave(Class<?> networkPolicyManager, boolean restrictBackground) {
        try {
            // Looks up the public setRestrictBackground(boolean) and calls it on the "netpolicy"
            // service object; any reflection failure is logged and swallowed, leaving the caller's
            // read-back to show it.
            Method method = networkPolicyManager.getMethod(STRING_SET_RESTRICT_BACKGROUND, boolean.class);
            Object firstParam = mContext.getSystemService(STRING_NET_POLICY);
            method.invoke(firstParam, restrictBackground);
        } catch (NoSuchMethodException exception) {
            // catch NoSuchMethodException
            Log.e(TAG, "NoSuchMethodException error");
        } catch (IllegalAccessException exception) {
            // catch IllegalAccessException
            Log.e(TAG, "IllegalAccessException error");
        } catch (InvocationTargetException exception) {
            // catch InvocationTargetException
            Log.e(TAG, "InvocationTargetException error");
        }
    }

    /**
     * data save set value
     *
     * @param state Repair state
     */
    private void doSetValueF(int state, INetworkPolicyManager networkPolicyManager) {
        switch (state) {
            case 1:
                doTurnOn(networkPolicyManager);
                break;

            case 0:
                doTurnOff(networkPolicyManager);
                break;

            default:
                Log.e(TAG, "Invalid Mode :" + state);
        }
    }

    private void doTurnOn(INetworkPolicyManager networkPolicyManager) {
        networkPolicyManager.setRestrictBackground(true);
    }

    private void doTurnOff(INetworkPolicyManager networkPolicyManager) {
        networkPolicyManager.setRestrictBackground(false);
    }

    /**
     * data save get value
     */
    private void doGetValueF(INetworkPolicyManager networkPolicyManager) {
        // A true restriction is stored as 1 and false as 0, matching the 0/1 request values.
        boolean isSwitchOn = networkPolicyManager.getRestrictBackground();
        mCurrentState = isSwitchOn ? 1 : 0;
    }

    /**
     * data save get value
     */
    private void doGetValue(Class<?> networkPolicyManager) {
        boolean result = false;
        Object resultObject;
        try {
            // Calls getRestrictBackground() on the "netpolicy" service; a non-Boolean return or
            // any reflection failure leaves result false.
            Method method = networkPolicyManager.getMethod(STRING_GET_RESTRICT_BACKGROUND);
            Object firstParam = mContext.getSystemService(STRING_NET_POLICY);
            resultObject = method.invoke(firstParam);
            if (resultObject instanceof Boolean) {
                result = (Boolean) resultObject;
            }
        } catch (NoSuchMethodException exception) {
            // catch NoSuchMethodException
            Log.e(TAG, "NoSuchMethodException error");
        } catch (IllegalAccessException exception) {
            // catch IllegalAccessException
            Log.e(TAG, "IllegalAccessException error");
        } catch (InvocationTargetException exception) {
            // catch InvocationTargetException
            Log.e(TAG, "InvocationTargetException error");
        }

        // A failed read therefore counts as 0, so a request for state 0 compares as already
        // satisfied.
        if (result) {
            mCurrentState = 1;
        } else {
            mCurrentState = 0;
        }
    }
}
