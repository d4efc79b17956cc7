/*
 * Plays a scripted walk through the app's screens. setUp fills fresh host folders and puts the
 * WALK steps, joined by newlines, into the AppStart.ARGS property, and tearDown clears both. The
 * tap override sends a real down and up at each control's middle and checks that the touch reached
 * it.
 */
package com.huawei.hwdetectrepair.start;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.BackendServer;

import java.util.concurrent.TimeUnit;

/**
 * The walk from the start on a phone of 360 by 740 dp: the launcher's permission screen, its Auto and Manual tabs, a
 * manual test from the Manual list, the options menu's Settings and About, and back out. Each tap reaches the window
 * as a finger does, at the middle of the control: the walk fails on a control that is 0 px, off the screen, or under
 * another view that takes the touch.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest extends AppStart.Session {
    /**
     * Order matters: each step acts on whatever screen the step before it left open.
     */
    private static final String[] WALK = {"wait", "tap:button1", "wait", "tap:button1", "tap:\"Manual\"",
        "tap:\"Vibration\"", "tap:progress_indicator", "tap:\"It vibrates\"", "back", "tap:\"Auto\"", "menu",
        "tap:\"Settings\"", "tap:\"About\"", "back", "back", "back"};

    @Before
    public void setUp() {
        HostFolders.fresh();
        // Steps are split on newlines, so no step may contain one.
        System.setProperty(AppStart.ARGS, String.join("\n", WALK));
    }

    @After
    public void tearDown() {
        // Cleared so later sessions in this process do not replay the walk.
        System.clearProperty(AppStart.ARGS);
        HostFolders.clean();
    }

    /**
     * The walk holds no task and starts no backend stand-in: its port, one a process, stays free for the tests of
     * this process that hold tasks.
     */
    @Override
    protected BackendServer backend() {
        return null;
    }

    /**
     * Touches the middle of the control in its window: the control, or the parent or list row that takes its clicks,
     * must get the touch.
     */
    @Override
    protected void tap(String target) {
        View view = find(target);
        // The null check runs first, so isEnabled is never called on a missing view.
        assertTrue("no view " + target + " on the screen", view != null && view.isEnabled());
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect window = new Rect(0, 0, root.getWidth(), root.getHeight());
        Rect bounds = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        // Bounds are in window pixels; a 100 by 48 view at (20, 700) has its middle at (70, 724),
        // which must lie inside the root's size.
        assertTrue(target + " is 0 px or off the screen: " + bounds + " in " + window,
                !bounds.isEmpty() && window.contains(bounds.centerX(), bounds.centerY()));
        // Found before the touch, so the check looks at the view that handles the click.
        View taker = taker(view);
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                bounds.centerX(), bounds.centerY(), 0));
        // Idling for the tap timeout lets any delayed press state post before it is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getTapTimeout(), TimeUnit.MILLISECONDS);
        assertTrue(target + " is not reached by a touch at its middle", taker.isPressed());
        // The up keeps the down's start time and point, which completes the click.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                bounds.centerX(), bounds.centerY(), 0));
    }
}
