package com.huawei.hwdetectrepair.start;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The user's finger swiping across the screen for the start (steps swipe:left and swipe:right, as to turn a page):
 * down at one side of the window on top, moving across its middle, up at the other side, each touch reaching the
 * window as the system hands it on.
 */
public final class HostSwipe {
    private static final String SWIPE = "swipe:";

    private static final String LEFT = "left";

    private static final String RIGHT = "right";

    /** The finger goes down this far in from one side and comes up as far from the other. */
    private static final float EDGE = 0.2f;

    private static final float MIDDLE = 0.5f;

    private static final int MOVES = 10;

    /** The time between two touch reports of the moving finger. */
    private static final long MOVE_MILLIS = 16L;

    private HostSwipe() {
    }

    /**
     * Swipes when the step says so: swipe:left (from right to left) or swipe:right.
     *
     * @param step the step
     * @param windows the windows on screen, the top one first
     * @return whether the step was a swipe
     */
    public static boolean take(String step, List<View> windows) {
        if (!step.startsWith(SWIPE)) {
            return false;
        }
        String direction = step.substring(SWIPE.length());
        if (!LEFT.equals(direction) && !RIGHT.equals(direction) || windows.isEmpty()) {
            throw new IllegalArgumentException("cannot swipe " + direction);
        }
        View window = windows.get(0);
        float from = window.getWidth() * (LEFT.equals(direction) ? 1 - EDGE : EDGE);
        float to = window.getWidth() * (LEFT.equals(direction) ? EDGE : 1 - EDGE);
        float y = window.getHeight() * MIDDLE;
        long down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, from, y);
        for (int i = 1; i <= MOVES; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(MOVE_MILLIS, TimeUnit.MILLISECONDS);
            touch(window, down, MotionEvent.ACTION_MOVE, from + (to - from) * i / MOVES, y);
        }
        touch(window, down, MotionEvent.ACTION_UP, to, y);
        return true;
    }

    private static void touch(View window, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        window.dispatchTouchEvent(event);
        event.recycle();
    }
}
