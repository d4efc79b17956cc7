/*
 * Creates a display by reflection on android.view.SurfaceControl and returns its token, or null
 * when the class lookup, the call or the cast fails.
 */
package com.huawei.hwdetectrepair.utils;

import android.os.IBinder;

import java.io.Serializable;
import java.util.Arrays;

/**
 * this is the surface control
 *
 */
public final class SurfaceControl {
    private static final String SURFACE_CONTROL = "android.view.SurfaceControl";

    private static final String CREATE_DISPLAY = "createDisplay";

    private static final String TAG = "SurfaceControl";

    private SurfaceControl() {
    }

    /**
     * 创建显示设备
     *
     * @param name 显示设备名称
     * @return 显示设备的token，失败时返回null
     */
    public static IBinder createDisplay(String name) {
        // Each flatMap runs only if the previous step produced a value, so any empty step ends in
        // null; the arguments are the name and false, autoboxed to Boolean.
        return ReflectUtils.getClass(SURFACE_CONTROL)
                .flatMap(clazz ->
                        ReflectUtils.invokeMethod(CREATE_DISPLAY,
                                clazz,
                                Arrays.asList(new Serializable[]{name, false}))
                ).flatMap(obj ->
            ReflectUtils.safeTypeConvert(obj, IBinder.class)
        ).orElse(null);
    }
}
