package com.huawei.hwdetectrepair.start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * The system file picker and media store for the start. A screen that asks for a file (ACTION_GET_CONTENT or
 * ACTION_OPEN_DOCUMENT) gets the picker; the step pick:FILE chooses FILE (a file on the host): the picker puts it
 * on the phone's external storage, the media store indexes it as the media scanner does, and the screen that
 * asked gets the picker's result as the system hands it, a media document uri
 * (content://com.android.providers.media.documents/document/image:ID) that the media store answers. pick: with
 * no file backs out of the picker.
 */
public final class HostPicker {
    private static final String PICK = "pick:";
    private static final String MEDIA_PACKAGE = "com.android.providers.media";
    private static final String MEDIA = "media";
    private static final String MEDIA_DOCUMENTS = "com.android.providers.media.documents";

    private ActivityController<? extends Activity> mAsking;
    private ShadowActivity.IntentForResult mRequest;

    /**
     * Installs the system's media provider (the media store and its documents provider).
     *
     * @param app the app under the host
     */
    public HostPicker(Application app) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = MEDIA_PACKAGE;
        // The media package is installed as a system app, as the phone's own media provider is.
        appInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = MEDIA_PACKAGE;
        packageInfo.applicationInfo = appInfo;
        Shadows.shadowOf(app.getPackageManager()).installPackage(packageInfo);
        Shadows.shadowOf(app.getPackageManager()).addOrUpdateProvider(provider(appInfo, MEDIA));
        Shadows.shadowOf(app.getPackageManager()).addOrUpdateProvider(provider(appInfo, MEDIA_DOCUMENTS));
        // The filter marks this authority as a documents provider, as DocumentsContract expects of
        // one.
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForProvider(
                new ComponentName(MEDIA_PACKAGE, MEDIA_DOCUMENTS), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // Each picker starts on a new empty table, so ids begin again at 1 and no earlier run's
        // files show.
        MediaStoreProvider.clear();
        // Both authorities are served by the same class and share its one static table.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MEDIA);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MEDIA_DOCUMENTS);
    }

    private static ProviderInfo provider(ApplicationInfo appInfo, String authority) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.name = authority;
        provider.packageName = MEDIA_PACKAGE;
        provider.applicationInfo = appInfo;
        provider.exported = true;
        return provider;
    }

    /**
     * Shows the picker when the started intent asks for a file; the screen that asked goes behind it.
     *
     * @param asking the screen that asked
     * @param start the started intent and its request code
     * @return true when the picker took it
     */
    boolean ask(ActivityController<? extends Activity> asking, ShadowActivity.IntentForResult start) {
        String action = start.intent.getAction();
        // Only a file request from a known screen opens the picker; the start deals with any other
        // intent.
        if (asking == null || !(Intent.ACTION_GET_CONTENT.equals(action)
                || Intent.ACTION_OPEN_DOCUMENT.equals(action))) {
            return false;
        }
        // The asking screen is paused and stopped, as a screen is when another covers it.
        mAsking = asking.pause().stop();
        mRequest = start;
        System.out.println("picker: choose a file of type " + start.intent.getType());
        return true;
    }

    /**
     * Takes a run's picker step: pick:FILE chooses FILE, pick: backs out.
     *
     * @param step the step
     * @return true when it was the picker step
     * @throws IOException when the file cannot be put on the phone
     */
    boolean step(String step) throws IOException {
        if (!step.startsWith(PICK)) {
            return false;
        }
        if (mRequest == null) {
            throw new IllegalStateException("no picker open for " + step);
        }
        String name = step.substring(PICK.length());
        Intent result = null;
        if (!name.isEmpty()) {
            File chosen = new File(name);
            // The MIME type comes from the file's extension; an unknown one gives null, which
            // kind() treats as a document saved under Downloads.
            String mime = URLConnection.guessContentTypeFromName(chosen.getName());
            String kind = MediaStoreProvider.kind(mime);
            File dir = Environment.getExternalStoragePublicDirectory(
                    MediaStoreProvider.IMAGE.equals(kind) ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            File onPhone = new File(dir, chosen.getName());
            // Picking a file with the same name again overwrites the copy on the phone, but scan
            // adds a new row with a new id.
            Files.copy(chosen.toPath(), onPhone.toPath(), StandardCopyOption.REPLACE_EXISTING);
            long id = MediaStoreProvider.scan(onPhone, mime);
            // An image scanned with id 3 gives the document id image:3.
            Uri uri = DocumentsContract.buildDocumentUri(MEDIA_DOCUMENTS, kind + ":" + id);
            result = new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            System.out.println("picker: chose " + onPhone.getPath() + " as " + uri);
        }
        // The result goes back with the asking intent; no chosen file means RESULT_CANCELED with
        // no data.
        Shadows.shadowOf(mAsking.get()).receiveResult(mRequest.intent,
                result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        // The asking screen returns to the front as the picker closes. Clearing the request means
        // the next pick: needs a new request first.
        mAsking.restart().resume();
        mAsking = null;
        mRequest = null;
        return true;
    }

    /**
     * The system's media store (authority media) and its documents provider: the files the media scanner found,
     * answered by their table (images, video, audio or all files) and id, and opened for reading.
     */
    public static class MediaStoreProvider extends ContentProvider {
        static final String IMAGE = "image";
        private static final String TABLE = "files";
        private static final String ID = MediaStore.MediaColumns._ID;
        /**
         * One database is shared by every instance and both authorities, and is replaced by
         * clear().
         */
        private static SQLiteDatabase sDb;

        static synchronized void clear() {
            // A null path creates a database in memory, gone once it is replaced.
            sDb = SQLiteDatabase.create(null);
            sDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " mime_type TEXT, _size INTEGER, kind TEXT)");
        }

        /**
         * image/png gives image, video/mp4 video; null or any other type gives document.
         */
        static String kind(String mime) {
            if (mime == null) {
                return "document";
            }
            for (String kind : new String[] {IMAGE, "video", "audio"}) {
                if (mime.startsWith(kind + "/")) {
                    return kind;
                }
            }
            return "document";
        }

        /** Indexes a file as the media scanner does; returns its id. */
        public static synchronized long scan(File file, String mime) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            // This kind column is what where() matches for document ids and media tables.
            values.put("kind", kind(mime));
            return sDb.insert(TABLE, null, values);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /** The row selection a uri names: kind:ID of a document, or a media table and an optional id. */
        private static String[] where(Uri uri) {
            List<String> path = uri.getPathSegments();
            if (MEDIA_DOCUMENTS.equals(uri.getAuthority())) {
                // The document id splits at its first colon: image:3 selects kind image, id 3.
                String[] document = DocumentsContract.getDocumentId(uri).split(":", 2);
                return new String[] {"kind = ? AND _id = ?", document[0], document[1]};
            }
            // external/images/media[/ID], external/video/media, external/audio/media, external/file[/ID]
            String kind = path.size() > 2 && "media".equals(path.get(2)) ? path.get(1).replaceAll("s$", "") : null;
            String id = path.isEmpty() ? null : path.get(path.size() - 1);
            boolean hasId = id != null && id.matches("\\d+");
            if (kind != null) {
                return hasId ? new String[] {"kind = ? AND _id = ?", kind, id} : new String[] {"kind = ?", kind};
            }
            // With neither a kind nor an id, the uri selects every row.
            return hasId ? new String[] {"_id = ?", id} : new String[] {"1 = 1"};
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            String[] where = where(uri);
            // The uri's own arguments come first, then the caller's, in the order of the ? marks
            // in the combined selection.
            String[] args = new String[where.length - 1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            System.arraycopy(where, 1, args, 0, where.length - 1);
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, where.length - 1, selectionArgs.length);
            }
            // The caller's selection is bracketed, so an OR in it cannot reach rows outside the
            // uri's selection.
            String all = selection == null ? where[0] : where[0] + " AND (" + selection + ")";
            return sDb.query(TABLE, projection, all, args, null, null, sortOrder);
        }

        @Override
        public synchronized String getType(Uri uri) {
            try (Cursor cursor = query(uri, new String[] {MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
                // A uri that matches no row has no type.
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            String path;
            try (Cursor cursor = query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                path = cursor.moveToFirst() ? cursor.getString(0) : null;
            }
            if (path == null) {
                throw new FileNotFoundException(uri.toString());
            }
            // The file is always opened read-only, whatever mode was asked for.
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
