package com.huawei.hwdetectrepair.start;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;

/**
 * The user's finger and the phone's keys for the start: a finger slides over the whole screen row by row, as the
 * touch tests ask, or swipes across its middle (swipe:left, swipe:right, as to turn a page), and a key is pressed and
 * let go; each reaches the window on top as the system hands it on.
 */
public final class HostFinger {
    private static final String SLIDE = "slide";

    private static final String KEY = "key:";

    private static final String KEYCODE = "KEYCODE_";

    private static final String SWIPE = "swipe:";

    private static final String LEFT = "left";

    private static final String RIGHT = "right";

    /** A swiping finger goes down this far in from one side and comes up as far from the other. */
    private static final float EDGE = 0.2f;

    private static final float MIDDLE = 0.5f;

    private static final int SWIPE_MOVES = 10;

    /** The time between two touch reports of the swiping finger. */
    private static final long SWIPE_MILLIS = 16L;

    /** The finger moves this far between two touch reports, and the rows lie this far apart (below a square). */
    private static final float STEP_DP = 16f;

    /** The time between two touch reports of the moving finger. */
    private static final long MOVE_MILLIS = 8L;

    private HostFinger() {
    }

    /**
     * Does the step when it is a finger's or a key's: slide, swipe:left, swipe:right, or key:NAME (a KeyEvent name
     * such as VOLUME_UP, POWER).
     *
     * @param step the step
     * @param window the decor view of the window on top (the focused one)
     * @return whether the step was one of these
     */
    public static boolean take(String step, View window) {
        if (SLIDE.equals(step)) {
            slide(window);
            return true;
        }
        if (step.startsWith(SWIPE)) {
            swipe(window, step.substring(SWIPE.length()));
            return true;
        }
        if (!step.startsWith(KEY)) {
            return false;
        }
        String name = step.substring(KEY.length());
        // The name is looked up with the KEYCODE_ prefix either way, so key:VOLUME_UP and
        // key:KEYCODE_VOLUME_UP press the same key.
        int code = KeyEvent.keyCodeFromString(name.startsWith(KEYCODE) ? name : KEYCODE + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            throw new IllegalArgumentException("no key " + name);
        }
        long down = SystemClock.uptimeMillis();
        // Both events carry the same down time, so the window sees them as one press; the up
        // event's own time is taken later.
        window.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
        window.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        System.out.println("key: " + name);
        return true;
    }

    /**
     * Puts the finger down at the top left, moves it along each row, left to right then right to left, down the
     * whole window and lifts it at the end; time passes as it moves.
     */
    private static void slide(View window) {
        // Steps are in pixels, so the grid keeps its size in dp on any screen: density 2.625 gives
        // a 42 px step.
        float step = STEP_DP * window.getResources().getDisplayMetrics().density;
        int width = window.getWidth();
        int height = window.getHeight();
        long down = SystemClock.uptimeMillis();
        // The first point lies in the middle of the first square, half a step in from the top
        // left.
        float x = step / 2;
        float y = step / 2;
        touch(window, down, MotionEvent.ACTION_DOWN, x, y);
        int moves = 0;
        // Rows run while y is inside the window; y moves down a step after each row.
        for (int row = 0; y < height; row++, y += step) {
            boolean isRightward = row % 2 == 0;
            int points = 0;
            // Rightward rows start half a step from the left, leftward rows half a step from the
            // right, and a row ends once x leaves 0..width.
            for (x = isRightward ? step / 2 : width - step / 2; x >= 0 && x <= width;
                    x += isRightward ? step : -step) {
                touch(window, down, MotionEvent.ACTION_MOVE, x, y);
                points++;
            }
            // The row's loop overshoots by one step; this puts x back on the last point touched,
            // where the next row or the lift starts.
            x -= isRightward ? step : -step;
            moves += points;
            // the finger takes its time over a row; what the app does meanwhile happens
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(points * MOVE_MILLIS, TimeUnit.MILLISECONDS);
        }
        // The row loop has already moved y a step past the last row, so the finger lifts on the
        // last row it touched.
        touch(window, down, MotionEvent.ACTION_UP, x, y - step);
        System.out.println("slide: " + moves + " moves over " + width + "x" + height);
    }

    /** Swipes from right to left (left) or from left to right (right) across the middle of the window. */
    private static void swipe(View window, String direction) {
        if (!LEFT.equals(direction) && !RIGHT.equals(direction)) {
            throw new IllegalArgumentException("cannot swipe " + direction);
        }
        // With a width of 1080, swipe:left goes from 864 to 216 and swipe:right from 216 to 864.
        float from = window.getWidth() * (LEFT.equals(direction) ? 1 - EDGE : EDGE);
        float to = window.getWidth() * (LEFT.equals(direction) ? EDGE : 1 - EDGE);
        float y = window.getHeight() * MIDDLE;
        long down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, from, y);
        // Ten moves, 16 ms apart, make the swipe last 160 ms; the last move lands on the point
        // where the finger lifts.
        for (int i = 1; i <= SWIPE_MOVES; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(SWIPE_MILLIS, TimeUnit.MILLISECONDS);
            touch(window, down, MotionEvent.ACTION_MOVE, from + (to - from) * i / SWIPE_MOVES, y);
        }
        touch(window, down, MotionEvent.ACTION_UP, to, y);
    }

    private static void touch(View window, long down, int action, float x, float y) {
        // Every event of one gesture shares the gesture's down time; only the event time advances.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        // Marked as coming from the touchscreen, as the system's touch events are.
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        window.dispatchTouchEvent(event);
        // Dispatch runs before this returns, so the event can go back to the pool; a view must not
        // keep it.
        event.recycle();
    }
}
