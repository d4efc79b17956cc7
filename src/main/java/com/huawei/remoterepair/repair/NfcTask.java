/*
 * Turns the default NFC adapter on or off to match the request state and reports the outcome.
 * performRepairTaskResult returns an unsupported JSON result when the NFC service or adapter is
 * missing. It changes the adapter only when its current state differs from the request, picking a
 * reflective call below 9.0.0 and NfcAdapterEx otherwise.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.nfc.NfcAdapterEx;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperAirPreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import java.lang.reflect.InvocationTargetException;

public class NfcTask extends RepairTask {

    private static final String TAG = NfcTask.class.getSimpleName();

    private static final int DEFAULT_VALUE = -1;

    private static final String STRING_ENABLE = "enable";

    private static final String STRING_DISABLE = "disable";

    public NfcTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperAirPreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        NfcManager nfcManager = null;
        Object service = mContext.getSystemService(Context.NFC_SERVICE);
        if (service instanceof NfcManager) {
            nfcManager = (NfcManager) service;
        }
        if (nfcManager == null) {
            Log.e(TAG, "nfcManager is null");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport", "199201000");
        }
        NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
        if (nfcAdapter == null) {
            Log.e(TAG, "nfcAdapter is null");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport", "199201000");
        }

        // True only when compareVersion returns -1 against 9.0.0; in that case the adapter's own
        // enable or disable method is called by reflection.
        boolean isCompareVersion = CompareVersionUtil.compareVersion(
                CommonUtils.getAndroidVersion(),
                "9.0.0") == DEFAULT_VALUE;

        // Starts true so that an adapter already in the requested state counts as repaired without
        // any call.
        boolean repairResult = true;

        // State 1 asks for NFC on; every other state, not only 0, asks for it off.
        if (mData.getState() == 1) {
            if (!nfcAdapter.isEnabled()) {
                repairResult = isCompareVersion
                        ? repairNfc(nfcAdapter, STRING_ENABLE)
                        : repairNfcF(nfcAdapter, true);
            }
        } else {
            if (nfcAdapter.isEnabled()) {
                repairResult = isCompareVersion
                        ? repairNfc(nfcAdapter, STRING_DISABLE)
                        : repairNfcF(nfcAdapter, false);
            }
        }

        if (!repairResult) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "fail", "199201000");
        }
        Log.i(TAG, "repair stauts:" + repairResult);
        // Success is returned as the plain string true, not as JSON; only failure goes through
        // RepairResultToJsonUtil.
        return String.valueOf(repairResult);
    }

    private boolean repairNfc(NfcAdapter nfcAdapter, String method) {
        boolean result = false;
        try {
            // The name is looked up as a public no-argument method and its result cast to boolean;
            // any caught lookup or invocation failure leaves the result false.
            result = (boolean) nfcAdapter.getClass().getMethod(method).invoke(nfcAdapter);
        } catch (NoSuchMethodException nsme) {
            Log.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException iae) {
            Log.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException ite) {
            Log.e(TAG, "InvocationTargetException");
        }
        return result;
    }

    private boolean repairNfcF(NfcAdapter nfcAdapter, boolean repair) {
        return repair ? NfcAdapterEx.enable(nfcAdapter) : NfcAdapterEx.disable(nfcAdapter);
    }
}
