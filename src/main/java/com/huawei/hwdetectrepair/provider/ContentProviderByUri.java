/*
 * Forwards each provider call to the uri named in the uri query parameter, through this app's
 * ContentResolver, passing the caller's projection, selection, arguments and values unchanged.
 * target() reads and parses that parameter; when it is absent each method returns null or 0
 * without calling the resolver. Results come straight from the target provider.
 */
package com.huawei.hwdetectrepair.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * Reaches another provider with this app's rights: content://AUTHORITY/uri?uri=TARGET.
 */
public class ContentProviderByUri implements ContentProviderStrategy {
    private static final String TAG = "ContentProviderByUri";

    private static final String PARAM_URI = "uri";

    /**
     * Taken once at construction, so the context passed in must not be null.
     */
    private final ContentResolver mResolver;

    public ContentProviderByUri(Context context) {
        mResolver = context.getContentResolver();
    }

    private Uri target(Uri uri) {
        String target = uri.getQueryParameter(PARAM_URI);
        // An absent parameter and an empty one are treated alike.
        if (TextUtils.isEmpty(target)) {
            Log.e(TAG, "target uri missing");
            return null;
        }
        // Uri.parse does not validate, so a malformed target still gives a Uri, and any error
        // surfaces from the resolver call.
        return Uri.parse(target);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Uri target = target(uri);
        return target == null ? null : mResolver.query(target, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri target = target(uri);
        return target == null ? null : mResolver.insert(target, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Uri target = target(uri);
        return target == null ? 0 : mResolver.delete(target, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Uri target = target(uri);
        return target == null ? 0 : mResolver.update(target, values, selection, selectionArgs);
    }
}
