package com.huawei.hwdetectrepair.start;

import java.io.File;
import java.nio.file.Files;

/**
 * The host's device folders, as a new phone has them: what the system's services and the app write under /data/log
 * (remote_debug with captlogs, uploaded and wifiauto; dubai; the app's own folders) begins empty and is removed
 * again, and the app's folders relative to its working folder (on a phone the root) are the phone's: data/log
 * exists, log/ holds no history. The start and the tests that use these folders call fresh() first and clean() last.
 */
public final class HostFolders {
    /** The device's log folder; its parent is removed when it is left empty. */
    private static final File DEVICE = new File("/data/log");

    /** The app's folders relative to its working folder: data/log is the phone's /data/log, log/ its history. */
    private static final File WORKING_DATA = new File("data/log");

    private static final File WORKING_LOG = new File("log/hwdetectrepair");

    private HostFolders() {
    }

    /** Empties the device folders and gives the app its working folder's data/log, as a new phone has them. */
    public static void fresh() {
        // Leftovers from an earlier run are removed first, so every start begins on empty folders.
        clean();
        DEVICE.mkdirs();
        WORKING_DATA.mkdirs();
    }

    /** Removes what the device folders hold and the folders themselves, leaving nothing behind. */
    public static void clean() {
        delete(DEVICE);
        delete(WORKING_DATA);
        delete(WORKING_LOG);
        // Parents are removed up to the working folder, never the working folder itself.
        File working = new File("").getAbsoluteFile();
        for (File folder : new File[] {DEVICE, WORKING_DATA, WORKING_LOG}) {
            // the parents only when nothing else is in them
            File parent = folder.getAbsoluteFile().getParentFile();
            // File.delete fails on a folder that still holds something, so the walk stops at the
            // first parent holding anything else: /data goes only if /data/log was all it held.
            while (parent != null && !parent.equals(working) && parent.delete()) {
                parent = parent.getParentFile();
            }
        }
    }

    private static void delete(File file) {
        // A symbolic link is removed as a link; whatever it points to is left as it is.
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A failed or absent file is passed over; clean() works on folders that do not exist.
        file.delete();
    }
}
