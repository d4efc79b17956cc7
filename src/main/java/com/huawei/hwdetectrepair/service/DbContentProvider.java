/*
 * Exposes a content provider that checks the caller's authorization, then hands each query,
 * insert, delete and update to a strategy object chosen by the request path. It also opens files
 * under the app's data directory as descriptors. getProvider does both the check and the path
 * match. When either fails, the row methods return null or 0 instead of throwing. openFile repeats
 * the authorization check itself and returns null for a refused caller or an I/O failure.
 */
package com.huawei.hwdetectrepair.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.huawei.hwdetectrepair.utils.SecureUtils;
import com.huawei.hwdetectrepair.provider.ContentProviderByDbFile;
import com.huawei.hwdetectrepair.provider.ContentProviderByUri;
import com.huawei.hwdetectrepair.provider.ContentProviderStrategy;
import com.huawei.hwdetectrepair.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Optional;

public class DbContentProvider extends ContentProvider {
    private static final String TAG = "DbContentProvider";

    private static final int MATCH_CODE_DB_FILE = 1;
    private static final int MATCH_CODE_URI = 2;

    private static final String AUTHORITY = "com.huawei.hwdetectrepair.dbprovider";
    private static final String ARG_DB_FILE = "dbFile";
    private static final String ARG_URI = "uri";

    /**
     * Paths are matched only under the one authority: "dbFile" gives code 1, "uri" gives code 2,
     * and anything else gives NO_MATCH (-1).
     */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, ARG_DB_FILE, MATCH_CODE_DB_FILE);
        sUriMatcher.addURI(AUTHORITY, ARG_URI, MATCH_CODE_URI);
    }

    /**
     * Returns empty when the caller is refused or the path matches neither route, so the callers
     * below need no null checks. A new strategy is built on each call, so no state is carried
     * between requests.
     */
    private Optional<ContentProviderStrategy> getProvider(Uri uri) {
        if (!SecureUtils.isCallingAuthorized(getContext())) {
            return Optional.empty();
        }
        int matchType = sUriMatcher.match(uri);
        Log.d(TAG, "match type: " + matchType);
        ContentProviderStrategy provider;
        switch (matchType) {
            case MATCH_CODE_DB_FILE:
                provider = new ContentProviderByDbFile();
                break;
            case MATCH_CODE_URI:
                provider = new ContentProviderByUri(getContext());
                break;
            default:
                provider = null;
                break;
        }
        return Optional.ofNullable(provider);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the match code as text rather than a MIME type, for example "1" for the dbFile
        // path and "-1" for an unknown path.
        return String.valueOf(sUriMatcher.match(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getProvider(uri).map(provider -> provider.query(uri, projection, selection, selectionArgs, sortOrder))
                .orElse(null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return getProvider(uri).map(provider -> provider.insert(uri, contentValues)).orElse(null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Refused or unmatched requests report zero rows affected.
        return getProvider(uri).map(provider -> provider.delete(uri, selection, selectionArgs)).orElse(0);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return getProvider(uri).map(provider -> provider.update(uri, contentValues, selection, selectionArgs))
                .orElse(0);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        try {
            if (!SecureUtils.isCallingAuthorized(getContext())) {
                // This exception is caught below, so the caller receives null rather than the
                // exception.
                throw new SecurityException();
            }
            // Canonicalizing first resolves ".." segments and links, so the prefix test checks the
            // real location. The appended separator stops a sibling folder whose name merely
            // starts with the data folder's name from passing.
            String path = FileUtils.getCanonicalPath(uri.getPath());
            // Only a file inside the app's data folder is opened
            if (!path.startsWith(FileUtils.getCanonicalPath(getContext().getDataDir().getPath()) + File.separator)) {
                throw new FileNotFoundException();
            }
            File file = new File(path);
            // Translate the "r"/"w"/"a" mode string into ParcelFileDescriptor flags
            int modeBits = 0;
            if (mode.contains("w")) {
                modeBits = ParcelFileDescriptor.MODE_WRITE_ONLY;
                // Truncation applies to "wt" or a bare "w", while "rw" and "wa" keep existing
                // content.
                if (mode.contains("t") || (!mode.contains("a") && !mode.contains("r"))) {
                    modeBits |= ParcelFileDescriptor.MODE_TRUNCATE;
                }
                // Write modes create a missing file before it is opened.
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
            if (mode.contains("a")) {
                modeBits |= ParcelFileDescriptor.MODE_APPEND;
            }
            if (mode.contains("r")) {
                // The read-only and write-only flags combine into read-write, so "rw" opens for
                // both, and "r" alone opens read-only.
                modeBits |= ParcelFileDescriptor.MODE_READ_ONLY;
            }
            return ParcelFileDescriptor.open(file, modeBits);
        } catch (SecurityException e) {
            Log.e(TAG, "calling app is not authorized");
        } catch (IOException e) {
            Log.e(TAG, "open file fail");
        }
        return null;
    }
}
