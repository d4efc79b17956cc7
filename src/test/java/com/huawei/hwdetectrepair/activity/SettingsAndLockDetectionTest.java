package com.huawei.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.utils.PrivacySpUtils;
import com.huawei.hwdetectrepair.remotediagnosis.ui.AboutPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings menu entry opens the settings list, and the lock screen detection's start button
 * opens the service Wi-Fi list.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndLockDetectionTest {
    @Test
    public void settingsMenuOpensSettingsAndItsEntries() {
        Activity main = Robolectric.buildActivity(IntelligentDetectionActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.main_settings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ListView list = activity.findViewById(R.id.settings_list);
        shadowOf(list).performItemClick(0);
        assertEquals(AboutPolicyActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockDetectionStartOpensTheWlanList() {
        new PrivacySpUtils(RuntimeEnvironment.getApplication()).setAgree(true);
        Activity activity = Robolectric.buildActivity(LockDetectionActivity.class).setup().get();
        View start = activity.findViewById(R.id.id_start);
        start.performClick();
        assertEquals(AvailableWlanActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
