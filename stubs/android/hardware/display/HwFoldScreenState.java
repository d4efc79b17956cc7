package android.hardware.display;

import com.huawei.android.app.WindowManagerEx;

/**
 * Stand-in for the vendor framework's fold-screen state: the aspect ratio of the full (unfolded)
 * screen is that of the whole display, from the framework's display metrics.
 */
public class HwFoldScreenState {
    private HwFoldScreenState() {
    }

    public static float getScreenFoldFullRatio() {
        return WindowManagerEx.getDeviceMaxRatio();
    }
}
