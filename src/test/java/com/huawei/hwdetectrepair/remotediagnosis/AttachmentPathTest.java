package com.huawei.hwdetectrepair.remotediagnosis;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.huawei.hwdetectrepair.remotediagnosis.utils.FeedbackLogUtils;
import com.huawei.hwdetectrepair.start.HostPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * An attachment the system picker hands back as a media document uri: the feedback screen reads its path back
 * through the media store and finds it there by path, as it does to show the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentPathTest {
    @Test
    public void pickedPictureReadsBackAsItsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The HostPicker is built for the app before scan is used. The instance itself is not
        // kept.
        new HostPicker(app);
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "shot.png");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        // scan gives back the row id. The picked document id is "image:" followed by that id.
        long id = HostPicker.MediaStoreProvider.scan(picture, "image/png");
        Uri picked = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:" + id);

        assertEquals(picture.getPath(), FeedbackLogUtils.getPath(app, picked));
        // Looking the file up by its path must give back the same row id.
        assertEquals(id, FeedbackLogUtils.getDbId(app, picture.getPath(), false));
        // a video uri of the same id names no picture
        Uri video = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "video:" + id);
        // A uri that matches no picture reads back as an empty string, not null.
        assertEquals("", FeedbackLogUtils.getPath(app, video));
        // Removed so later tests find no shot.png.
        picture.delete();
    }
}
