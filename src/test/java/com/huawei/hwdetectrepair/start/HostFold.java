package com.huawei.hwdetectrepair.start;

import android.app.Activity;

import com.huawei.android.fsm.HwFoldScreenManagerEx;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The user's hands on the folding phone for the start (steps fold and unfold): the phone's fold state and display
 * mode change (the fold-screen manager stand-in tells its listeners), its screen becomes the narrow main screen or
 * the full screen again, and each open screen gets the configuration change as the system hands it on: a screen
 * that declares it handles the change is told, any other is created anew.
 */
public final class HostFold {
    private static final String FOLD = "fold";
    private static final String UNFOLD = "unfold";

    /** The full screen: the start's screen size. */
    private static final String FULL_SCREEN = "w411dp-h891dp";

    /** The main screen of the folded phone: about half as wide. */
    private static final String MAIN_SCREEN = "w215dp-h891dp";

    private HostFold() {
    }

    /**
     * Folds or unfolds the phone when the step says so.
     *
     * @param step the step
     * @param screens the open screens, the top one first
     * @param keys what the start keeps per screen, moved to a screen created anew
     * @return whether the step was fold or unfold
     */
    public static <V> boolean take(String step, Collection<ActivityController<? extends Activity>> screens,
            Map<Activity, V> keys) {
        if (!FOLD.equals(step) && !UNFOLD.equals(step)) {
            return false;
        }
        boolean isFolded = FOLD.equals(step);
        // The fold-screen listeners hear of the new state before any screen gets the configuration
        // change.
        HwFoldScreenManagerEx.fold(isFolded);
        // The new qualifiers make up the configuration that configurationChange hands to each
        // screen.
        RuntimeEnvironment.setQualifiers(isFolded ? MAIN_SCREEN : FULL_SCREEN);
        // The loop walks a copy, the screens as they were when the step began.
        List<ActivityController<? extends Activity>> open = new ArrayList<>(screens);
        for (ActivityController<? extends Activity> screen : open) {
            Activity before = screen.get();
            screen.configurationChange();
            // A screen created anew is a new Activity object; its kept value moves to it, so the
            // start finds it by the new activity. A screen with no kept value gets none.
            if (screen.get() != before && keys.containsKey(before)) {
                keys.put(screen.get(), keys.remove(before));
            }
        }
        return true;
    }
}
