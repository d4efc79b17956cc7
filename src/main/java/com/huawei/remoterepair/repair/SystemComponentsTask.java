/*
 * Re-enables components of the com.google.android.gsf package whose class names are stored as a
 * JSON array string under "component_name" in the private "component_names" preferences. An empty
 * or missing stored value returns unsupported with 199207000. A JSON parse error returns "false"
 * and leaves the preferences as they were, and after the loop completes the preferences are
 * cleared and "true" is returned.
 */
package com.huawei.remoterepair.repair;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class SystemComponentsTask extends RepairTask {
    private static final String TAG = "SystemComponentsTask";

    public SystemComponentsTask(Context context, RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
        mPreProcessor = new SuperSavePreProcessor(remoteRepairData, context);
    }

    @Override
    protected String performRepairTaskResult() {
        Log.i(TAG, TAG + " start");
        SharedPreferences preferences =
            mContext.getSharedPreferences("component_names", Context.MODE_PRIVATE);
        String componentNames = preferences.getString("component_name", "");
        if (NullUtil.isNull(componentNames)) {
            Log.e(TAG, "component name is null");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "199207000");
        }
        final PackageManager manager = mContext.getPackageManager();
        try {
            // Each array element is read as a class name, so a stored value such as ["a.B","c.D"]
            // yields two components under the same package.
            JSONArray jsonArray = new JSONArray(componentNames);
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                final String componentName = jsonArray.getString(i);
                Log.i(TAG, "componentName: " + componentName);
                final ComponentName cn = new ComponentName("com.google.android.gsf",
                    componentName);
                final int stateCode = manager.getComponentEnabledSetting(cn);
                // Any state except ENABLED, including DEFAULT for a component never changed, is
                // set explicitly to ENABLED; DONT_KILL_APP keeps the package's process running.
                if (stateCode != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    manager.setComponentEnabledSetting(cn, PackageManager
                        .COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "jsonArray error");
            // Returning here skips the cleanup, so the stored list remains in the preferences.
            return String.valueOf(false);
        }

        cleanSharePreference(preferences);
        return String.valueOf(true);
    }

    private void cleanSharePreference(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // clear removes every key in this preferences file, not only "component_name", and commit
        // writes the change synchronously before "true" is returned.
        editor.commit();
    }
}
