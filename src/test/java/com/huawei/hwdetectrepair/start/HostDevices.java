package com.huawei.hwdetectrepair.start;

import android.os.IHiview;
import android.os.ServiceManager;

import server.HiviewLogService;

import java.util.HashMap;
import java.util.Map;

/**
 * The devices connected to the phone for the start: device:TYPE=NAME connects a device of that type (watch,
 * tablet, tv, phone, or the type number the system's device framework reports) named NAME, as pairing it
 * would; the hiview log service stand-in then reports it among the phone's connected devices.
 */
final class HostDevices {
    private static final String DEVICE = "device:";

    /** The device type numbers the system's distributed device framework reports, by kind. */
    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        TYPES.put("phone", 14);
        TYPES.put("tablet", 17);
        TYPES.put("watch", 109);
        TYPES.put("tv", 156);
    }

    private HostDevices() {
    }

    /**
     * Takes a run's device word.
     *
     * @param arg the argument
     * @return true when it was the device word
     */
    static boolean take(String arg) {
        if (!arg.startsWith(DEVICE)) {
            return false;
        }
        String[] pair = arg.substring(DEVICE.length()).split("=", 2);
        // A known kind maps to its type number; any other word must itself be a number, or
        // parseInt throws NumberFormatException.
        int type = TYPES.containsKey(pair[0]) ? TYPES.get(pair[0]) : Integer.parseInt(pair[0]);
        // Without =NAME the device is named after its type word, so device:watch connects a device
        // named watch.
        String name = pair.length > 1 ? pair[1] : pair[0];
        // The cast holds only while the service registered under this name is the HiviewLogService
        // object itself, which asInterface then hands back.
        HiviewLogService hiview = (HiviewLogService) IHiview.Stub.asInterface(
                ServiceManager.getService(HiviewLogService.SERVICE_NAME));
        System.out.println("device connected: " + name + " (" + hiview.connectDevice(type, name) + ")");
        return true;
    }
}
