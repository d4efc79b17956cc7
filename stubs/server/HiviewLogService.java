package server;

import android.os.Build;
import android.os.ICaptureDistributedLogCallback;
import android.os.ICaptureLogCallback;
import android.os.IDistributedLogCallback;
import android.os.IHiview;
import android.os.IUploadDistributedLogCallback;
import android.os.IUploadLogCallback;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the system log service "hiview" (the IHiview binder the remote log screens use).
 * Opening the log switch keeps the command; capturing writes a zip of the command and the device
 * facts into /data/log/remote_debug/captlogs, as the service does; uploading copies that file to
 * /data/log/remote_debug/uploaded. Capture and upload answer through their callbacks on another
 * thread, as the service does. Several devices are not supported (GetDistributedDeviceInfo is
 * null). Register it with ServiceManager under "hiview".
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

    private static final int OK = 0;

    private static final int ERROR = -1;

    private static final int TYPE_REMAINING_MINUTES = 1;

    private static final int TYPE_MAX_SIZE = 2;

    private static final int MAX_SIZE_MB = 100;

    private static final long OPEN_MINUTES = 7L * 24 * 60;

    private static final int PROGRESS_DONE = 100;

    private static final int BYTES_PER_MB = 1024 * 1024;

    private String mCommand;

    private long mOpenTime;

    @Override
    public synchronized int PostRemoteDebugCmd(String commandInfo) {
        try {
            new JSONObject(commandInfo);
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
        if (type == TYPE_REMAINING_MINUTES && mCommand != null) {
            return OPEN_MINUTES - (System.currentTimeMillis() - mOpenTime) / 60000L;
        }
        return ERROR;
    }

    @Override
    public int PostDistributedDeviceDebugCmd(List<String> devices, String cmdObj, int logtype,
        IDistributedLogCallback callback) {
        return ERROR;
    }

    @Override
    public int CaptureDistributeDeviceDebugLog(List<String> devices, int flag, ICaptureDistributedLogCallback callback) {
        return ERROR;
    }

    @Override
    public int UploadDistributedLogFile(String crid, int module, int mode, int filemode,
        IUploadDistributedLogCallback callback) {
        return ERROR;
    }

    @Override
    public int CloseDistributedRemoteDebug(List<String> devicelist, int logType, IDistributedLogCallback callback) {
        return ERROR;
    }

    @Override
    public int CancelDistributedRdebugProcess(List<String> devicelist, IDistributedLogCallback callback) {
        return ERROR;
    }

    @Override
    public String GetDistributedDeviceInfo() {
        return null;
    }

    private void capture(String command, ICaptureLogCallback callback) {
        String name = "remote_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()) + ".zip";
        File file = new File(CAPTURE_DIR, name);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
                zip.putNextEntry(new ZipEntry("command.txt"));
                zip.write(command.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("device.txt"));
                String device = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.DISPLAY + " " + Build.FINGERPRINT;
                zip.write(device.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            callback.OnProgress(PROGRESS_DONE);
            callback.OnComplete(CAPTURE_DIR, name, (int) (file.length() / BYTES_PER_MB));
        } catch (IOException | RemoteException e) {
            try {
                callback.OnComplete(null, null, ERROR);
            } catch (RemoteException ignored) {
                // the caller is gone
            }
        }
    }

    private void upload(File file, IUploadLogCallback callback) {
        boolean isSuccess;
        try {
            File target = new File(UPLOAD_DIR, file.getName());
            Files.createDirectories(target.getParentFile().toPath());
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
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
