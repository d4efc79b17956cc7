package com.huawei.detectrepair.detectionengine.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.camera.KeyGenerator;
import com.huawei.detectrepair.detectionengine.detections.function.camera.MultipleCamFaultAdvBean;
import com.huawei.detectrepair.detectionengine.listener.CameraStateListener;
import com.huawei.detectrepair.detectionengine.utils.Camera2Util;
import com.huawei.detectrepair.detectionengine.view.CameraPreviewView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Open the multi-camera detection class
 *
 */

public class MultipleCameraManager {
    private static final String TAG = "MultipleCameraManager";

    private static final String TAG_UNSUPPORTED = "Unsupported";

    /**
     * Camera2 identifies cameras by string ids, so the front and rear defaults are kept as
     * strings, not ints.
     */
    private static final String DEFAULT_FRONT_CAMERA_ID = "1";

    private static final String DEFAULT_REAR_CAMERA_ID = "0";

    private static final String EMPTY_STRING = "";

    private static final String FILE_NAME_CHARGE_MMI_CONFIG = "ChargeMMiConfig.json";

    /**
     * Already ends in a separator, so a file name can be appended directly; adding SPLIT as well
     * would give a doubled slash.
     */
    private static final String FILE_PATH_TEMP = "temp/";

    /**
     * Separator used when joining a directory and a file name.
     */
    private static final String SPLIT = "/";

    /**
     * Evaluated once, when the class is first initialized, so BaseApplication.getAppContext() must
     * already be usable by then; later context changes do not alter this path.
     */
    private static final String DEFAULT_CHARGE_MMI_CONFIG_DIR =
            CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + "/ChargeMMiConfig";

    /**
     * Bound for the semaphore wait; the unit is set where the value is passed, since a bare int
     * carries none.
     */
    private static final int SEMAPHORE_LOCK_TIME = 2500;

    private static final int OPEN_DELAYED_TIME = 300;

    // key of MMI preview config
    @SuppressWarnings({"checkstyle.RedundantModifier", "checkstyle.JavadocVariable"})
    private static final Optional<CameraCharacteristics.Key> HW_MMI_CAMERA_PREVIEW_CONF =
            KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.mmiPreviewConfig", byte[].class);

    // key of Wired Sync check flag
    @SuppressWarnings({"checkstyle.RedundantModifier", "checkstyle.JavadocVariable"})
    private static final Optional<CaptureRequest.Key> HW_WIRED_SYNC_CHECK_FLAG_PLACEHOLDER_UNUSED = null;
}
