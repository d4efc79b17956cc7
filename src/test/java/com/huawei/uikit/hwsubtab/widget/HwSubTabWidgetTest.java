/*
 * Gives each of two tabs a listener that appends "selected", "unselected" or "reselected" plus the
 * tab's name to one shared list. It then adds the tabs, clicks the second tab's view twice, and
 * checks the list's exact order along with the selected position and each view's selected flag.
 */
package com.huawei.uikit.hwsubtab.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sub tab widget, inflated with its real content layout, selects a tapped tab and tells the
 * listeners of the old and the new tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HwSubTabWidgetTest {
    /**
     * Shared by every recorder, so its order is the order in which the widget fired callbacks;
     * JUnit makes a new instance per test, so it starts empty.
     */
    private final List<String> mEvents = new ArrayList<>();

    private HwSubTabListener recorder(String name) {
        return new HwSubTabListener() {
            @Override
            public void onSubTabSelected(HwSubTab tab, FragmentTransaction ft) {
                mEvents.add("selected " + name);
            }

            @Override
            public void onSubTabUnselected(HwSubTab tab, FragmentTransaction ft) {
                mEvents.add("unselected " + name);
            }

            @Override
            public void onSubTabReselected(HwSubTab tab, FragmentTransaction ft) {
                mEvents.add("reselected " + name);
            }
        };
    }

    @Test
    public void tapSelectsTabAndTellsBothListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HwSubTabWidget widget = new com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget(activity, null);
        activity.setContentView(widget);
        HwSubTab daily = widget.newSubTab("Daily");
        daily.setSubTabListener(recorder("daily"));
        HwSubTab week = widget.newSubTab("Week");
        week.setSubTabListener(recorder("week"));
        // Adding with true selects the tab at once, which gives the first event, "selected daily".
        widget.addSubTab(daily, true);
        widget.addSubTab(week, false);
        assertEquals(0, widget.getSelectedSubTabPostion());

        // Tab views sit in adding order, so child 1 is Week. The first click fires "unselected
        // daily" before "selected week"; the second, on the tab already selected, fires only
        // "reselected week".
        ViewGroup strip = widget.getSubTabContentView();
        strip.getChildAt(1).performClick();
        strip.getChildAt(1).performClick();

        assertEquals(1, widget.getSelectedSubTabPostion());
        assertEquals(Arrays.asList("selected daily", "unselected daily", "selected week", "reselected week"),
                mEvents);
        assertTrue(strip.getChildAt(1).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
    }
}
