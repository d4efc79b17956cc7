/*
 * Turns a user-picked attachment URI into a local file path, checks it, builds a rounded thumbnail
 * for it and inserts it into the attachment list shared with the feedback activity.
 * isAttachFileSuccess drives the flow: resolve the path (document URIs by provider authority,
 * other URIs by scheme, often through a _data column query), classify the file by suffix, fetch a
 * MediaStore thumbnail or a category icon, and round its corners. It then enforces a per-file and
 * a combined size limit and an allowed-extension list. Each rejection returns false, and some also
 * show an error toast through the activity. The list is held by reference, so additions and
 * clear() are visible to its owner.
 */
package com.huawei.hwdetectrepair.remotelog.manager;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.hwdetectrepair.remotelog.bean.AttachmentItem;
import com.huawei.hwdetectrepair.remotelog.view.impl.FeedbackLogActivityNew;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

/**
 * This class is used to deal with the problem feedback log attachment.
 *
 */
public class AttachmentManager {
    private static final String TAG = "AttachmentManager";

    private FeedbackLogActivityNew mActivity;

    /**
     * Owned by the caller and mutated in place by isAttachFileSuccess and clear.
     */
    private LinkedList<AttachmentItem> mAttachmentItems;
    /**
     * Category codes produced by getContentType and consumed by getMediaBitmap and
     * getDefaultBitmap.
     */
    private static final int TYPE_IMG = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_AUDIO = 3;
    private static final int TYPE_TEXT = 4;
    private static final int TYPE_ZIP = 5;
    private static final int TYPE_OTHERS = 6;
    private static final int ATTACHMENT_MAX_SIZE_FILE_MB = 25;
    /**
     * Corner radius in pixels used for both axes of the rounded thumbnail.
     */
    private static final int RADIUS_OF_IMAGE = 10;
    /**
     * Value Cursor.getColumnIndex returns when the requested column is absent.
     */
    private static final int NULL_INDEX = -1;
    /**
     * 1024 * 1024 * 25 = 26,214,400 bytes, applied both to a single file and to the combined
     * total.
     */
    private static final long ATTACHMENT_SIZE = 1024L * 1024L * ATTACHMENT_MAX_SIZE_FILE_MB;
    private static final String SLASH = "/";
    private static final String EXTERNAL_STORAGE = "com.android.externalstorage.documents";
    private static final String EXTERNAL_DOWNLOADS = "com.android.providers.downloads.documents";
    private static final String EXTERNAL_MEDIA = "com.android.providers.media.documents";
    private static final String CONTENT_URI = "content://downloads/public_downloads";
    private static final String FILE = "file";
    private static final String CONTENT = "content";
    private static final String PRIMARY = "primary";
    private static final String COLON = ":";
    private static final String STRING_EMPTY = "";
    private static final String QQ_MEDIA_DOCUMENTS = "com.tencent.mtt.fileprovider";
    private static final String IDIS = "_id=?";
    /**
     * Escaped because String.split takes a regular expression and a bare dot would match any
     * character.
     */
    private static final String STRING_SPOT = "\\.";
    private static final String DATA = "_data";
    private static final String IS = "=?";
    /**
     * Only its length is used, to strip that many leading characters from the URI path.
     */
    private static final String QQ_BROWSER_PREFIX = "/QQBrowser";
    private static final String IMAGE = "image";
    private static final String VIDEO = "video";
    private static final String AUDIO = "audio";
    private static final String EXTERNAL = "external";

    public AttachmentManager(FeedbackLogActivityNew activity, LinkedList<AttachmentItem> attachmentItems) {
        mActivity = activity;
        mAttachmentItems = attachmentItems;
    }

    public void clear() {
        mAttachmentItems.clear();
    }

    /**
     * check add file to the task.
     *
     * @param index  uri index
     * @param attachmentUri uri in
     * @param width  width of image
     * @param height height of image
     * @return boolean
     */
    public boolean isAttachFileSuccess(int index, Uri attachmentUri, int width, int height) {
        if (attachmentUri == null) {
            return false;
        }
        // An empty result means no resolution route matched; a path to a non-existent file is
        // rejected with the same toast.
        String filePath = getPathByUrl(attachmentUri);
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            mActivity.showAttachmentsErrorToast(R.string.rl_type_not_support);
            return false;
        }
        int bitmapType = getContentType(filePath);
        Bitmap mediaBitmap = getMediaBitmap(filePath, bitmapType, width, height);
        // Rounding yields empty only for a null input, which happens here only if the default icon
        // also fails to decode.
        Bitmap roundedBitmap = getRoundedBitmap(mediaBitmap).orElse(null);
        if (roundedBitmap == null) {
            return false;
        }
        // The thumbnail is already built at this point, so a size or type rejection discards it.
        if (!isFileSizeAllow(index, filePath)) {
            return false;
        }
        if (!isSupportUpload(filePath)) {
            return false;
        }

        // An index equal to the list size appends; anything larger would make LinkedList.add
        // throw, so it is rejected instead.
        if (index > mAttachmentItems.size()) {
            return false;
        }
        mAttachmentItems.add(index, new AttachmentItem(roundedBitmap, filePath));
        return true;
    }

    private boolean isSupportUpload(String filePath) {
        // The last segment after splitting on dots is the extension, e.g. /sdcard/a.b.pdf gives a,
        // b, pdf and pdf is checked; a path without a dot yields the whole path as its single
        // segment.
        String[] path = filePath.split(STRING_SPOT);
        if (path.length == 0) {
            Log.e(TAG, "file type not support ");
            return false;
        }
        List<String> fileTyp = Arrays.asList("txt", "doc", "docx", "ppt", "pptx", "xls", "xlsx",
                "pdf", "mp3", "aac", "midi", "mp4", "wmv", "3gp", "mpg", "avi",
                "jpg", "png", "mpeg", "jpeg", "m4a", "amr", "wma");
        // The match is exact, so the extension text must appear in the list as written.
        if (!fileTyp.contains(path[path.length - 1])) {
            mActivity.showAttachmentsErrorToast(R.string.rl_type_not_support);
            return false;
        }
        return true;
    }

    private String getPathByUrl(Uri attachmentUri) {
        // Document URIs are resolved by provider authority; all others go by scheme.
        if (DocumentsContract.isDocumentUri(mActivity, attachmentUri)) {
            return getPathByDocumentUri(attachmentUri);
        } else {
            return getPathBySchemeUri(attachmentUri);
        }
    }

    private String getPathByDocumentUri(Uri attachmentUri) {
        String authority = attachmentUri.getAuthority();
        String documentId = DocumentsContract.getDocumentId(attachmentUri);
        if (TextUtils.isEmpty(authority) || TextUtils.isEmpty(documentId)) {
            return STRING_EMPTY;
        }

        if (EXTERNAL_STORAGE.equals(authority)) {
            return getPathFromStorageDocument(documentId);
        } else if (EXTERNAL_DOWNLOADS.equals(authority)) {
            // A non-numeric document ID becomes 0, so the query then targets row 0 of the public
            // downloads table.
            Uri contentUri = ContentUris.withAppendedId(Uri.parse(CONTENT_URI), getLongValueOf(documentId));
            return getDataColumn(contentUri, null, null);
        } else if (EXTERNAL_MEDIA.equals(authority)) {
            return getPathFromMediaDocument(documentId);
        } else {
            Log.w(TAG, "authority is invalid");
            return STRING_EMPTY;
        }
    }

    private String getPathFromStorageDocument(String documentId) {
        // For example primary:Download/a.txt splits into primary and Download/a.txt, giving the
        // external storage directory plus /Download/a.txt.
        String[] split = documentId.split(COLON);
        if (split.length <= 1) {
            return STRING_EMPTY;
        }
        String idType = split[0];
        // Only the primary volume is mapped; any other volume ID yields an empty path.
        if (PRIMARY.equals(idType)) {
            return Environment.getExternalStorageDirectory().getPath() + SLASH + split[1];
        }
        return STRING_EMPTY;
    }

    private String getPathFromMediaDocument(String documentId) {
        // For example image:42 selects the external Images table and queries _id=? with 42 as the
        // argument.
        String[] split = documentId.split(COLON);
        if (split.length <= 1) {
            return STRING_EMPTY;
        }
        String idType = split[0];
        Uri contentUri = getContainUri(idType);
        String selection = IDIS;
        String[] selectionArgs = new String[] { split[1] };
        if (contentUri != null) {
            return getDataColumn(contentUri, selection, selectionArgs);
        } else {
            return STRING_EMPTY;
        }
    }

    private String getPathBySchemeUri(Uri attachmentUri) {
        String scheme = attachmentUri.getScheme();
        if (CONTENT.equals(scheme)) {
            String adjustPath = attachmentUri.toString();
            String externalStorageDirectory = Environment.getExternalStorageDirectory().getPath();
            if (adjustPath.contains(externalStorageDirectory)) {
                String[] split = adjustPath.split(externalStorageDirectory);
                if (split.length > 1) {
                    return externalStorageDirectory + split[1];
                }
            }
            if (QQ_MEDIA_DOCUMENTS.equals(attachmentUri.getAuthority())) {
                return getFilePathInQqMedia(attachmentUri);
            } else {
                return getDataColumn(attachmentUri, null, null);
            }
        } else if (FILE.equals(scheme)) {
            // A file URI already carries the filesystem path.
            return attachmentUri.getPath();
        }
        return STRING_EMPTY;
    }

    private String getFilePathInQqMedia(Uri attachmentUri) {
        String path = attachmentUri.getPath();
        if (path == null || path.isEmpty()) {
            return STRING_EMPTY;
        }
        // A path shorter than the prefix would make the substring calls below throw.
        if (QQ_BROWSER_PREFIX.length() > path.length()) {
            return STRING_EMPTY;
        }
        // A parent-directory segment would resolve outside external storage.
        if (Arrays.asList(path.substring(QQ_BROWSER_PREFIX.length()).split(SLASH)).contains("..")) {
            return STRING_EMPTY;
        }
        File sdCard = Environment.getExternalStorageDirectory();
        // The characters after the prefix length are resolved under external storage, e.g.
        // /QQBrowser/Download/a.pdf becomes the external storage directory plus /Download/a.pdf.
        File local = new File(sdCard, path.substring(QQ_BROWSER_PREFIX.length()));
        // Returns the path only if the file is actually present.
        if (local.exists()) {
            return local.toString();
        }
        return STRING_EMPTY;
    }

    private String getDataColumn(Uri attachmentUri, String selection, String[] selectionArgs) {
        String path = STRING_EMPTY;
        // Try-with-resources closes the cursor; a null cursor, no rows or a missing column leave
        // the empty string.
        try (Cursor cursor = mActivity.getContentResolver().query(attachmentUri, new String[] {DATA},
                selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(DATA);
                if (index != NULL_INDEX) {
                    path = cursor.getString(index);
                }
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "query exception while getDataColumn");
        }
        return path;
    }

    /**
     * Returns 0 when the ID does not parse as a long.
     */
    private long getLongValueOf(String documentId) {
        long taskId = 0;
        try {
            taskId = Long.valueOf(documentId);
        } catch (NumberFormatException e) {
            Log.e(TAG, "get long value fail");
        }
        return taskId;
    }

    private Uri getContainUri(String idType) {
        Uri containUri;
        // Only video, image and audio IDs map to a MediaStore table; any other type returns null
        // and the caller yields an empty path.
        switch (idType) {
            case VIDEO:
                containUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case IMAGE:
                containUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case AUDIO:
                containUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                Log.e(TAG, "not type");
                containUri = null;
                break;
        }
        return containUri;
    }

    private int getContentType(String filePath) {
        String[] imgTypes = mActivity.getResources().getStringArray(R.array.content_type_img);
        String[] videoTypes = mActivity.getResources().getStringArray(R.array.content_type_video);
        String[] audioTypes = mActivity.getResources().getStringArray(R.array.content_type_audio);
        String[] textTypes = mActivity.getResources().getStringArray(R.array.content_type_text);
        String[] compressTypes = mActivity.getResources().getStringArray(R.array.content_type_zip);

        // Checked in this order and the first matching suffix wins, so a suffix listed in two
        // arrays takes the earlier category.
        if (isContainTypes(imgTypes, filePath)) {
            return TYPE_IMG;
        } else if (isContainTypes(videoTypes, filePath)) {
            return TYPE_VIDEO;
        } else if (isContainTypes(audioTypes, filePath)) {
            return TYPE_AUDIO;
        } else if (isContainTypes(textTypes, filePath)) {
            return TYPE_TEXT;
        } else if (isContainTypes(compressTypes, filePath)) {
            return TYPE_ZIP;
        }
        return TYPE_OTHERS;
    }

    private boolean isContainTypes(String[] content, String filePath) {
        // A missing or empty resource array simply fails the match, letting the next category be
        // tried.
        if (content == null || content.length == 0) {
            Log.e(TAG, "types is null");
            return false;
        }
        for (String str : content) {
            // A plain suffix test, so it works whether the entries include the dot or not, e.g.
            // jpg matches a.jpg.
            if (filePath.endsWith(str)) {
                return true;
            }
        }
        return false;
    }

    private Bitmap getMediaBitmap(String filePath, int resId, int width, int height) {
        Bitmap bitmap = null;
        // Only images and videos get a MediaStore thumbnail, looked up by the row ID of their file
        // path.
        if (resId == TYPE_IMG) {
            long id = getDbId(filePath, false);
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(mActivity.getContentResolver(), id,
                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
        } else if (resId == TYPE_VIDEO) {
            long id = getDbId(filePath, true);
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(mActivity.getContentResolver(), id,
                    MediaStore.Video.Thumbnails.MICRO_KIND, null);
        } else {
            Log.i(TAG, "type is unknow " + resId);
        }
        // Only thumbnails are scaled to the requested size; category icons keep their resource
        // size.
        if (bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        } else {
            bitmap = getDefaultBitmap(resId);
        }
        return bitmap;
    }

    private Bitmap getDefaultBitmap(int resType) {
        int resId;
        switch (resType) {
            case TYPE_IMG:
                resId = R.drawable.rd_ic_type_image;
                break;
            case TYPE_VIDEO:
                resId = R.drawable.rd_ic_type_video;
                break;
            case TYPE_AUDIO:
                resId = R.drawable.music;
                break;
            case TYPE_TEXT:
                resId = R.drawable.text;
                break;
            case TYPE_ZIP:
                resId = R.drawable.rar;
                break;
            default:
                resId = R.drawable.others;
                break;
        }
        return BitmapFactory.decodeResource(mActivity.getResources(), resId);
    }

    /**
     * Returns the _id of the first MediaStore row whose _data equals the path, or 0 when nothing
     * matches or the query fails.
     */
    private long getDbId(String filePath, boolean isVideo) {
        Uri uri;
        long id = 0L;
        if (isVideo) {
            uri = MediaStore.Video.Media.getContentUri(EXTERNAL);
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        String[] selectionArr = new String[]{ filePath };
        try (Cursor cursor = mActivity.getContentResolver().query(uri, new String[]{
                BaseColumns._ID, MediaStore.MediaColumns.DATA
        }, "_data=?", selectionArr, null)) {
            if (cursor != null && cursor.moveToNext()) {
                id = cursor.getLong(0);
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException occur while query !");
        }
        return id;
    }

    private Optional<Bitmap> getRoundedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return Optional.empty();
        }
        // ARGB_8888 provides the alpha channel that leaves the cut-off corners transparent.
        Bitmap convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(convertedBitmap);
        Paint paint = new Paint();

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // The rounded rectangle is painted first as the mask the bitmap is then clipped to.
        canvas.drawRoundRect(rectF, RADIUS_OF_IMAGE, RADIUS_OF_IMAGE, paint);
        // SRC_IN keeps the source bitmap only where the rounded rectangle was painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return Optional.of(convertedBitmap);
    }

    private boolean isFileSizeAllow(int index, String filePath) {
        File attachedFile = new File(filePath);
        long attachmentLength = attachedFile.length();

        // A single file over the limit is rejected before any total is computed.
        if (attachmentLength > ATTACHMENT_SIZE) {
            mActivity.showAttachmentsOverSize(R.string.rl_single_over_size, ATTACHMENT_MAX_SIZE_FILE_MB);
            return false;
        }
        long newFileLength = attachmentLength;
        for (int i = 0; i < mAttachmentItems.size(); ++i) {
            // The item currently at the target index is left out of the total.
            if (i == index) {
                continue;
            }
            AttachmentItem attachment = mAttachmentItems.get(i);
            if (attachment == null || TextUtils.isEmpty(attachment.getFilePath())) {
                continue;
            }
            File preFile = new File(attachment.getFilePath());
            // Entries whose files are missing or are not regular files add nothing.
            if (preFile.exists() && preFile.isFile()) {
                newFileLength += preFile.length();
            }
        }
        // For example existing attachments of 20 MB plus a new 6 MB file total 26 MB, which
        // exceeds 25 MB and shows the total-size toast.
        if (newFileLength > ATTACHMENT_SIZE) {
            mActivity.showAttachmentsOverSize(R.string.rl_total_over_size, ATTACHMENT_MAX_SIZE_FILE_MB);
            return false;
        }
        return true;
    }
}
