/*
 * Builds four settings pages one after another and checks one piece of content on each: the about
 * page's top layout and link text, the number of rows in the privacy list, a library name in the
 * open source notice and the opening words of the personal checklist.
 */
package com.huawei.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.remotediagnosis.ui.AboutPolicyActivity;
import com.huawei.hwdetectrepair.remotediagnosis.ui.OpenSourceStatementActivity;
import com.huawei.hwdetectrepair.remotediagnosis.ui.PersonalCheckListActivity;
import com.huawei.hwdetectrepair.remotediagnosis.ui.PrivacyPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings entries' pages show their content: About, the privacy policy, the open source notice and the
 * personal checklist.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    /**
     * Returns the text shown by the view with this id; the id must name a TextView or the cast
     * fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsPagesShowTheirContent() {
        Activity about = Robolectric.buildActivity(AboutPolicyActivity.class).setup().get();
        assertTrue(((ViewGroup) about.findViewById(R.id.top_image_text_layout)).getChildCount() > 0);
        assertEquals(about.getString(R.string.rd_policy_golbal_agreement), text(about, R.id.rd_link));

        Activity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // Drained before counting so rows added by queued main-thread work are included.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView policy = privacy.findViewById(R.id.recylcler_view);
        assertTrue(policy.getAdapter().getItemCount() > 2);

        Activity notice = Robolectric.buildActivity(OpenSourceStatementActivity.class).setup().get();
        // The notice text must name a library the app lists.
        assertTrue(text(notice, R.id.open_source_content).contains("Gson"));

        Activity checklist = Robolectric.buildActivity(PersonalCheckListActivity.class).setup().get();
        assertTrue(text(checklist, R.id.txt_content).startsWith("Device information"));
    }
}
