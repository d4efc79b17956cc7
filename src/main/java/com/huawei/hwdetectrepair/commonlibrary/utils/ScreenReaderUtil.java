/*
 * Decides whether a screen reader is running by asking the AccessibilityManager system service.
 * Spoken announcements through the manager are sent only when that check passes. The view helpers
 * only act on a non-null view and need no context.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Helpers for the screen reader (touch exploration).
 */
public class ScreenReaderUtil {
    private ScreenReaderUtil() {
    }

    /**
     * True when a screen reader is on.
     */
    public static boolean getScreenReaderMode(Context context) {
        if (context == null) {
            return false;
        }
        Object service = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The instanceof test also covers a null service, so the cast below cannot fail.
        if (!(service instanceof AccessibilityManager)) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) service;
        // Touch exploration must also be on, because accessibility can be enabled by other
        // services alone.
        return manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /**
     * Has the screen reader speak a text.
     */
    public static void populateForAnnounce(Context context, String text) {
        // The mode check also guarantees a non-null context and an AccessibilityManager service,
        // so the unchecked cast below holds.
        if (!getScreenReaderMode(context) || text == null) {
            return;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(text);
        // Sending is reached only when accessibility is enabled; AccessibilityManager throws
        // IllegalStateException otherwise.
        manager.sendAccessibilityEvent(event);
    }

    /**
     * Has a view announce a text.
     */
    public static void setViewAnnounce(View view, String text) {
        if (view != null && text != null) {
            view.announceForAccessibility(text);
        }
    }

    /**
     * A null text is passed through and clears the description.
     */
    public static void setContentDescription(View view, String text) {
        if (view != null) {
            view.setContentDescription(text);
        }
    }
}
