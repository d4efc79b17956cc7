/*
 * Maps an integer tint-mode value to a PorterDuff blend mode.
 */
package huawei.support.design.widget;

import android.graphics.PorterDuff;

class ViewUtils {
    static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            // Any value not listed above returns the caller's default mode unchanged.
            default:
                return defaultMode;
        }
    }
}
