package com.huawei.android.content;

import android.content.ContentProvider;
import android.net.Uri;

/**
 * Stand-in for the vendor framework's ContentProviderEx: hands on to the framework's
 * ContentProvider.
 */
public class ContentProviderEx {
    private ContentProviderEx() {
    }

    public static Uri maybeAddUserId(Uri uri, int userId) {
        return ContentProvider.maybeAddUserId(uri, userId);
    }
}
