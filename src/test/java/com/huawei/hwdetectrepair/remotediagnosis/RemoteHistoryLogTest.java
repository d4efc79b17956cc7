/*
 * Drives the history log and log content screens under Robolectric against records written through
 * FeedbackLogUtils and files on the host. Each UI test builds its activity, then polls: it sleeps
 * so background work can run, and idles the main looper so posted results reach the views, until a
 * condition holds or WAIT_MILLIS passes. The tests check the list size and the empty-state view,
 * that reading reaches the newest of many records, that the progress area hides when a log cannot
 * be read, and that a pending record's upload control starts the feedback action.
 */
package com.huawei.hwdetectrepair.remotediagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hwdetectrepair.remotediagnosis.ui.HistoryLogActivity;
import com.huawei.hwdetectrepair.remotediagnosis.ui.LogContentActivity;
import com.huawei.hwdetectrepair.remotediagnosis.utils.FeedbackLogUtils;
import com.huawei.hwdetectrepair.start.HostFolders;
import com.huawei.uikit.phone.hwsubheader.widget.HwSubHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The history log screen lists the logs that were collected and fed back.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteHistoryLogTest {
    /**
     * Upper bound, 5 s, on each polling loop; a loop that runs out falls through to the
     * assertions, which then fail.
     */
    private static final long WAIT_MILLIS = 5000L;

    private static final File WIFI_DIR = new File("/data/log/remote_debug/wifiauto");

    private static final String PENDING_LOG = "remote_20261213101010.zip";

    @Before
    public void setUp() {
        HostFolders.fresh();
    }

    @After
    public void tearDown() {
        HostFolders.clean();
    }

    @Test
    public void historyListsTheFedBackLogs() throws Exception {
        // Records are '#'-separated: file name, size, status, then time.
        FeedbackLogUtils.writeLineFile("remote_20261212101010.zip#2048#success#2026-12-12 10:10");
        FeedbackLogUtils.writeLineFile("remote_20261211090000.zip#1024#success#2026-12-11 09:00");

        HistoryLogActivity activity = Robolectric.buildActivity(HistoryLogActivity.class).setup().get();
        RecyclerView list = ((HwSubHeader) activity.findViewById(R.id.subheader_log_list)).getRecyclerView();
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(list.getAdapter());
        // Two records written give three items, one more than the number of records.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_log).getVisibility());
    }

    @Test
    public void newestRecordsAreReadPastAHundred() {
        // Writes 120 records, remote_0 to remote_119; the check passes only if reading reaches the
        // last one written, past the hundredth.
        for (int i = 0; i < 120; i++) {
            FeedbackLogUtils.writeLineFile("remote_" + i + ".zip#1024#success#2026-12-12 10:10");
        }

        assertTrue(FeedbackLogUtils.readLineFile().contains("remote_119.zip#1024#success#2026-12-12 10:10"));
    }

    @Test
    public void unreadableLogFileEndsTheProgress() throws Exception {
        // Points at a log no test creates, so loading it cannot succeed; the progress area must
        // still go away.
        Intent intent = new Intent().putExtra("filePath", "/data/log/remote_debug/gone.log")
            .putExtra("fileName", "gone.log");
        LogContentActivity activity = Robolectric.buildActivity(LogContentActivity.class, intent).setup().get();
        View progress = activity.findViewById(R.id.progress_bar_area);
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void pendingLogOpensForUpload() throws Exception {
        WIFI_DIR.mkdirs();
        // Writes a three-byte file under the pending name in WIFI_DIR, so the pending record names
        // a file that exists.
        Files.write(new File(WIFI_DIR, PENDING_LOG).toPath(), new byte[] {1, 2, 3});
        FeedbackLogUtils.writeLineFile(PENDING_LOG + "#2048#pending#2026-12-13 10:10");

        HistoryLogActivity activity = Robolectric.buildActivity(HistoryLogActivity.class).setup().get();
        RecyclerView list = ((HwSubHeader) activity.findViewById(R.id.subheader_log_list)).getRecyclerView();
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        // Waits for the row at adapter position 1 to be bound, since its view is read right after
        // the loop.
        while (list.findViewHolderForAdapterPosition(1) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View upload = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.feedback_click);
        assertTrue(upload.isShown());
        upload.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.huawei.hwdetectrepair.REMOTE_FEEDBACKLOG", next.getAction());
        // The extra carries the record's first two fields, name and size, joined by '#'.
        assertEquals(PENDING_LOG + "#2048", next.getStringExtra("uploadHis"));
    }
}
