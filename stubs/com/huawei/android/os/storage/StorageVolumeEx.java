package com.huawei.android.os.storage;

import android.os.storage.StorageVolume;

/**
 * Stand-in for the vendor framework's StorageVolumeEx: hands on to android.os.storage.StorageVolume.
 */
public class StorageVolumeEx {
    private StorageVolumeEx() {
    }

    public static String getPath(StorageVolume volume) {
        return volume.getPath();
    }
}
