package huawei.widget.effect.engine;

import android.graphics.Canvas;
import android.view.View;

/**
 * Stand-in for the vendor framework's HwBlurEngine, which no registry serves: window blur is a
 * device feature, so no view is ever shown blurred and each keeps its normal background.
 */
public final class HwBlurEngine {
    private static final HwBlurEngine INSTANCE = new HwBlurEngine();

    /**
     * Kinds of blur a view may ask for.
     */
    public enum BlurType {
        LIGHT, DARK, LIGHT_THIN, DARK_THIN, BLUR
    }

    private HwBlurEngine() {
    }

    /**
     * Returns the one engine.
     *
     * @return the engine
     */
    public static HwBlurEngine getInstance() {
        return INSTANCE;
    }

    /**
     * Maps a type value from the attributes to a blur type.
     *
     * @param typeValue the value
     * @return its type, or BLUR for an unknown value
     */
    public BlurType fromTypeValue(int typeValue) {
        BlurType[] types = BlurType.values();
        return typeValue >= 0 && typeValue < types.length ? types[typeValue] : BlurType.BLUR;
    }

    /**
     * Registers a view that may be drawn blurred.
     *
     * @param view the view
     * @param type its blur type
     */
    public void addBlurTargetView(View view, BlurType type) {
    }

    /**
     * Forgets a view.
     *
     * @param view the view
     */
    public void removeBlurTargetView(View view) {
    }

    /**
     * Turns blur on or off for a registered view.
     *
     * @param view the view
     * @param isEnable whether it asks for blur
     */
    public void setTargetViewBlurEnable(View view, boolean isEnable) {
    }

    /**
     * Sets the colour laid over a blurred view; without blur nothing is drawn with it.
     *
     * @param view the view
     * @param color the colour
     */
    public void setTargetViewOverlayColor(View view, int color) {
    }

    /**
     * Tells whether the view is drawn blurred: never here, since no blur is available.
     *
     * @param view the view
     * @return false
     */
    public boolean isShowHwBlur(View view) {
        return false;
    }

    /**
     * Draws the blurred background of a view; without blur there is none to draw.
     *
     * @param canvas the canvas
     * @param view the view
     */
    public void draw(Canvas canvas, View view) {
    }
}
