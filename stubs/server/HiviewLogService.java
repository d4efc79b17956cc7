/*
 * Imitates the hiview log binder within the process, but each zip it writes holds only command.txt
 * and device.txt (the open command and the Build or connected-device facts), with no logs gathered
 * from the system as the service gathers them.
 */
package server;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.ICaptureDistributedLogCallback;
import android.os.ICaptureLogCallback;
import android.os.IDistributedLogCallback;
import android.os.IHiview;
import android.os.IUploadDistributedLogCallback;
import android.os.IUploadLogCallback;
import android.os.Looper;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the system log service "hiview" (the IHiview binder the remote log screens use).
 * Opening the log switch keeps the command; capturing writes a zip of the command and the device
 * facts into /data/log/remote_debug/captlogs, as the service does; uploading copies that file to
 * /data/log/remote_debug/uploaded. Capture and upload answer through their callbacks on another
 * thread, as the service does. The devices connected to the phone (connectDevice) are reported by
 * GetDistributedDeviceInfo; the distributed calls open, capture, upload and close the log switch on
 * the phone (id "0") and on the chosen devices, answering each device through the callbacks.
 * Register it with ServiceManager under "hiview".
 * An upload that is to wait for Wi-Fi (mode 2) while the phone is not on Wi-Fi is held in
 * /data/log/remote_debug/wifiauto (answer 1) and goes out when Wi-Fi connects; the remaining
 * minutes count down from the open command's timeout.
 */
public class HiviewLogService extends IHiview.Stub {
    /**
     * Name the app looks the service up by.
     */
    public static final String SERVICE_NAME = "hiview";

    /**
     * Where captured logs are written.
     */
    public static final String CAPTURE_DIR = "/data/log/remote_debug/captlogs/";

    /**
     * Where uploaded logs go.
     */
    public static final String UPLOAD_DIR = "/data/log/remote_debug/uploaded/";

    /**
     * Where uploads wait for Wi-Fi.
     */
    public static final String WIFI_DIR = "/data/log/remote_debug/wifiauto/";

    private static final int OK = 0;

    private static final int HELD_UNTIL_WIFI = 1;

    private static final int MODE_UNTIL_WIFI = 2;

    private static final String KEY_TIMEOUT = "timeout";

    private static final long MINUTE_MILLIS = 60000L;

    private static final int ERROR = -1;

    private static final int TYPE_REMAINING_MINUTES = 1;

    private static final int TYPE_MAX_SIZE = 2;

    private static final int MAX_SIZE_MB = 100;

    private static final int PROGRESS_DONE = 100;

    private static final int BYTES_PER_MB = 1024 * 1024;

    /** The id the distributed calls give this phone. */
    private static final String SELF_ID = "0";

    private static final String SEPARATOR = ";";

    private String mCommand;

    private long mOpenTime;

    private long mTimeoutMinutes;

    /** The held uploads (in WIFI_DIR) with the callback each is to answer. */
    private final Map<File, IUploadLogCallback> mHeld = new LinkedHashMap<>();

    private BroadcastReceiver mWifiReceiver;
    /** The devices connected to the phone, by id: {type, name}. */
    private final Map<String, String[]> mDevices = new LinkedHashMap<>();

    /** The connected devices whose log switch is open, with the command each was given. */
    private final Map<String, String> mOpenDevices = new LinkedHashMap<>();

    /**
     * Connects a device to the phone, as the distributed framework does when it pairs.
     *
     * @param type the device type the service reports (DeviceType)
     * @param name the device name
     * @return the device's id
     */
    public synchronized String connectDevice(int type, String name) {
        String uuid = UUID.randomUUID().toString();
        mDevices.put(uuid, new String[] {String.valueOf(type), name});
        return uuid;
    }

    @Override
    public synchronized int PostRemoteDebugCmd(String commandInfo) {
        try {
            mTimeoutMinutes = new JSONObject(commandInfo).optLong(KEY_TIMEOUT, ERROR);
        } catch (JSONException | NullPointerException e) {
            return ERROR;
        }
        mCommand = commandInfo;
        mOpenTime = System.currentTimeMillis();
        return OK;
    }

    @Override
    public synchronized int CaptureRemoteDebugLog(ICaptureLogCallback callback) {
        if (mCommand == null || callback == null) {
            return ERROR;
        }
        String command = mCommand;
        new Thread(() -> capture(command, callback), "hiview-capture").start();
        return OK;
    }

    @Override
    public int UploadLogFile(String crid, int module, int mode, IUploadLogCallback callback) {
        File file = new File(CAPTURE_DIR, crid == null ? "" : crid);
        if (!file.isFile()) {
            return ERROR;
        }
        if (mode == MODE_UNTIL_WIFI && !isOnWifi()) {
            return hold(file, callback);
        }
        new Thread(() -> upload(file, callback), "hiview-upload").start();
        return OK;
    }

    @Override
    public synchronized int CloseRemoteDebug(int flag) {
        mCommand = null;
        mOpenTime = 0;
        return OK;
    }

    @Override
    public int CancelRdebugProcess() {
        // Reports success without stopping anything: a capture or upload thread that has already
        // started still runs to its end and calls back.
        return OK;
    }

    @Override
    public int GetMaxSizeOfLogFile() {
        return MAX_SIZE_MB;
    }

    @Override
    public synchronized long GetValueByType(int type) {
        if (type == TYPE_MAX_SIZE) {
            return MAX_SIZE_MB;
        }
        if (type == TYPE_REMAINING_MINUTES && mCommand != null && mTimeoutMinutes >= 0) {
            return Math.max(0, mTimeoutMinutes - (System.currentTimeMillis() - mOpenTime) / MINUTE_MILLIS);
        }
        return ERROR;
    }

    @Override
    public synchronized int PostDistributedDeviceDebugCmd(List<String> devices, String cmdObj, int logtype,
        IDistributedLogCallback callback) {
        if (devices == null || callback == null || !isCommand(cmdObj)) {
            return ERROR;
        }
        List<String> results = new ArrayList<>();
        for (String device : devices) {
            int result = ERROR;
            if (SELF_ID.equals(device)) {
                result = PostRemoteDebugCmd(cmdObj);
            } else if (mDevices.containsKey(device)) {
                mOpenDevices.put(device, cmdObj);
                result = OK;
            }
            results.add(device + SEPARATOR + result);
        }
        new Thread(() -> answer(() -> callback.OnComplete(results)), "hiview-switch").start();
        return OK;
    }

    @Override
    public synchronized int CaptureDistributeDeviceDebugLog(List<String> devices, int flag,
        ICaptureDistributedLogCallback callback) {
        if (devices == null || callback == null) {
            return ERROR;
        }
        Map<String, String> commands = new LinkedHashMap<>();
        for (String device : devices) {
            commands.put(device, SELF_ID.equals(device) ? mCommand : mOpenDevices.get(device));
        }
        new Thread(() -> captureDevices(commands, callback), "hiview-capture").start();
        return OK;
    }

    @Override
    public int UploadDistributedLogFile(String crid, int module, int mode, int filemode,
        IUploadDistributedLogCallback callback) {
        Map<String, File> files = new LinkedHashMap<>();
        try {
            JSONArray logs = new JSONArray(crid);
            for (int i = 0; i < logs.length(); i++) {
                JSONObject log = logs.getJSONObject(i);
                files.put(log.getString("uuid"), new File(CAPTURE_DIR, log.getString("FileName")));
            }
        } catch (JSONException | NullPointerException e) {
            return ERROR;
        }
        if (files.isEmpty() || callback == null) {
            return ERROR;
        }
        new Thread(() -> uploadDevices(files, callback), "hiview-upload").start();
        return OK;
    }

    @Override
    public synchronized int CloseDistributedRemoteDebug(List<String> devicelist, int logType,
        IDistributedLogCallback callback) {
        if (devicelist == null || callback == null) {
            return ERROR;
        }
        List<String> results = new ArrayList<>();
        for (String device : devicelist) {
            int result = ERROR;
            if (SELF_ID.equals(device)) {
                result = CloseRemoteDebug(logType);
            } else if (mOpenDevices.remove(device) != null) {
                result = OK;
            }
            results.add(device + SEPARATOR + result);
        }
        new Thread(() -> answer(() -> callback.OnComplete(results)), "hiview-switch").start();
        return OK;
    }

    @Override
    public int CancelDistributedRdebugProcess(List<String> devicelist, IDistributedLogCallback callback) {
        if (devicelist == null || callback == null) {
            return ERROR;
        }
        // captures and uploads finish at once here: nothing is left running to cancel
        List<String> results = new ArrayList<>();
        for (String device : devicelist) {
            results.add(device + SEPARATOR + OK);
        }
        new Thread(() -> answer(() -> callback.OnComplete(results)), "hiview-switch").start();
        return OK;
    }

    @Override
    public synchronized String GetDistributedDeviceInfo() {
        JSONArray devices = new JSONArray();
        try {
            for (Map.Entry<String, String[]> device : mDevices.entrySet()) {
                devices.put(new JSONObject().put("uuid", device.getKey()).put("DeviceName", device.getValue()[1])
                    .put("DeviceType", Integer.parseInt(device.getValue()[0])));
            }
        } catch (JSONException e) {
            return null;
        }
        return devices.toString();
    }

    private static boolean isCommand(String commandInfo) {
        try {
            new JSONObject(commandInfo);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    private void captureDevices(Map<String, String> commands, ICaptureDistributedLogCallback callback) {
        List<String> results = new ArrayList<>();
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
        for (Map.Entry<String, String> device : commands.entrySet()) {
            String id = device.getKey();
            int result = ERROR;
            String name = null;
            File file = null;
            if (device.getValue() != null) {
                name = "remote_" + time + (SELF_ID.equals(id) ? "" : "_" + id) + ".zip";
                file = new File(CAPTURE_DIR, name);
                result = writeLog(file, device.getValue(), describe(id)) ? OK : ERROR;
            }
            results.add(id + SEPARATOR + result);
            String path = result == OK ? CAPTURE_DIR : null;
            int size = result == OK ? (int) file.length() : 0;
            String fileName = result == OK ? name : null;
            int code = result;
            answer(() -> callback.OnDeviceComplete(path, fileName, size, id, code));
        }
        answer(() -> callback.OnComplete(results));
    }

    private void uploadDevices(Map<String, File> files, IUploadDistributedLogCallback callback) {
        List<String> results = new ArrayList<>();
        for (Map.Entry<String, File> log : files.entrySet()) {
            int result = ERROR;
            if (log.getValue().isFile()) {
                try {
                    File target = new File(UPLOAD_DIR, log.getValue().getName());
                    Files.createDirectories(target.getParentFile().toPath());
                    Files.copy(log.getValue().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    result = OK;
                } catch (IOException e) {
                    result = ERROR;
                }
            }
            results.add(log.getKey() + SEPARATOR + result);
            int code = result;
            answer(() -> callback.OnDeviceComplete(log.getKey(), code));
        }
        answer(() -> callback.OnComplete(results));
    }

    /** The device facts a device's log holds. */
    private synchronized String describe(String id) {
        if (SELF_ID.equals(id)) {
            return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.DISPLAY + " " + Build.FINGERPRINT;
        }
        String[] device = mDevices.get(id);
        return device == null ? id : device[1] + " type " + device[0] + " " + id;
    }

    /** Writes a log of the command and the device facts; false when it cannot be written. */
    private static boolean writeLog(File file, String command, String device) {
        try {
            Files.createDirectories(file.getParentFile().toPath());
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
                zip.putNextEntry(new ZipEntry("command.txt"));
                zip.write(command.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("device.txt"));
                zip.write(device.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Calls back the caller; a caller that is gone hears nothing. */
    private static void answer(Answer answer) {
        try {
            answer.call();
        } catch (RemoteException ignored) {
            // the caller is gone
        }
    }

    /**
     * One call back to the caller.
     */
    private interface Answer {
        void call() throws RemoteException;
    }

    private void capture(String command, ICaptureLogCallback callback) {
        String name = "remote_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()) + ".zip";
        File file = new File(CAPTURE_DIR, name);
        try {
            if (!writeLog(file, command, describe(SELF_ID))) {
                callback.OnComplete(null, null, ERROR);
                return;
            }
            callback.OnProgress(PROGRESS_DONE);
            callback.OnComplete(CAPTURE_DIR, name, (int) (file.length() / BYTES_PER_MB));
        } catch (RemoteException ignored) {
            // the caller is gone
        }
    }

    private static Context app() {
        return ActivityThread.currentApplication();
    }

    private static boolean isOnWifi() {
        NetworkInfo network = app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Moves the log to WIFI_DIR and sends it when Wi-Fi connects. */
    private synchronized int hold(File file, IUploadLogCallback callback) {
        File held = new File(WIFI_DIR, file.getName());
        try {
            Files.createDirectories(held.getParentFile().toPath());
            Files.move(file.toPath(), held.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return ERROR;
        }
        mHeld.put(held, callback);
        if (mWifiReceiver == null) {
            mWifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (isOnWifi()) {
                        sendHeld();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            app().registerReceiver(mWifiReceiver, filter, null, new Handler(Looper.getMainLooper()),
                Context.RECEIVER_EXPORTED);
        }
        return HELD_UNTIL_WIFI;
    }

    private synchronized void sendHeld() {
        for (Map.Entry<File, IUploadLogCallback> held : new ArrayList<>(mHeld.entrySet())) {
            new Thread(() -> upload(held.getKey(), held.getValue()), "hiview-upload").start();
        }
        mHeld.clear();
    }

    private static List<String> entries(File file) {
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(file)) {
            zip.stream().forEach(entry -> entries.add(entry.getName() + " (" + entry.getSize() + " B)"));
        } catch (IOException e) {
            entries.add("no zip");
        }
        return entries;
    }

    /** Sends the log to UPLOAD_DIR (a held one leaves WIFI_DIR) and prints what the package holds. */
    private void upload(File file, IUploadLogCallback callback) {
        boolean isSuccess;
        try {
            File target = new File(UPLOAD_DIR, file.getName());
            Files.createDirectories(target.getParentFile().toPath());
            if (file.getParent().equals(new File(WIFI_DIR).getPath())) {
                Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            System.out.println("hiview: uploaded " + target.getName() + " holding " + entries(target));
            isSuccess = true;
        } catch (IOException e) {
            isSuccess = false;
        }
        if (callback == null) {
            return;
        }
        try {
            callback.OnProgress(PROGRESS_DONE);
            callback.OnComplete(isSuccess);
        } catch (RemoteException ignored) {
            // the caller is gone
        }
    }
}
