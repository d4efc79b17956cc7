/*
 * Filters only the sdcard fault ID and ignores each event's parameters, so the outcome depends on
 * current storage state: either all loaded events pass or none do. The removable volume state
 * comes from the storage system service through platform extension helpers.
 */
package com.huawei.detectrepair.detectionengine.detections.function.appcrash.rulecheck;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.huawei.android.os.storage.StorageManagerEx;
import com.huawei.android.os.storage.StorageVolumeEx;
import com.huawei.detectrepair.detectionengine.detections.function.appcrash.UserDefinedInfo;

/**
 * Rule check for the sdcard error fault: an event matches when a removable volume is mounted.
 */
public class SdcardErrorCheck  extends AbstractRuleCheck {

    public SdcardErrorCheck(Context context, UserDefinedInfo userDefinedInfo) {
        mContext = context;
        mUserDefinedInfo = userDefinedInfo;
    }

    @Override
    protected boolean isRuleForAppCheck(String param, String faultId) {
        // Asks for removable storage. A volume in the shared state is returned by the lookup but
        // does not count here, so only MEDIA_MOUNTED passes.
        String sdStatus = getExternalStorageState(true);
        return Environment.MEDIA_MOUNTED.equals(sdStatus);
    }

    @Override
    protected boolean isCurrentRuleCheck(String faultID) {
        return FAULT_ID_SDCARD_ERROR.equals(faultID);
    }

    /**
     * With false, the primary external storage state is returned directly. With true, the state of
     * the first removable volume that is mounted or shared is returned, and MEDIA_REMOVED when
     * there is none, including when no removable volume exists.
     */
    private String getExternalStorageState(boolean isRemovable) {
        if (!isRemovable) {
            return Environment.getExternalStorageState();
        }

        /* get removable volume through 'storage' service */
        StorageManager storageManager = null;
        Object service = mContext.getSystemService("storage");
        if (service instanceof StorageManager) {
            storageManager = (StorageManager) service;
        }
        /* search through all volumes */
        for (StorageVolume volume : StorageManagerEx.getVolumeList(storageManager)) {
            if (volume.isRemovable()) {
                String path = StorageVolumeEx.getPath(volume);
                String state = StorageManagerEx.getVolumeState(storageManager, path);
                if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_SHARED.equals(state)) {
                    return state;
                }
            }
        }

        return Environment.MEDIA_REMOVED;
    }
}
