package com.huawei.android.os.storage;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

/**
 * Stand-in for the vendor framework's StorageManagerEx: hands on to the framework's
 * android.os.storage.StorageManager.
 */
public class StorageManagerEx {
    private StorageManagerEx() {
    }

    public static StorageVolume[] getVolumeList(StorageManager storageManager) {
        // Only this method accepts a null manager, answering no volumes.
        return storageManager == null ? new StorageVolume[0] : storageManager.getVolumeList();
    }

    public static String getVolumeState(StorageManager storageManager, String mountPoint) {
        return storageManager.getVolumeState(mountPoint);
    }

    public static long getStorageLowBytes(StorageManager storageManager, File path) {
        return storageManager.getStorageLowBytes(path);
    }
}
