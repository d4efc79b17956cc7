package com.huawei.hwdetectrepair.pluginmanager.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.huawei.hwdetectrepair.pluginmanager.reflect.Reflector;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Optional;

/**
 * Utils.
 *
 */
public class Utils {
    private static final String TAG = "Utils";
    private static final String METHOD_ADD_ASSET_PATH = "addAssetPath";

    private Utils() {
    }

    /**
     * Hook assets into the host Resources.
     *
     * @param context current context
     * @param file file path
     */
    public static void hookHostResources(Context context, File file) {
        // A null context or file is a silent no-op, so callers cannot tell it apart from a
        // successful hook.
        if ((context == null) || (file == null)) {
            return;
        }
        // Gets the host AssetManager instance.
        AssetManager manager = context.getResources().getAssets();

        // Reflecting calls to the addAssetPath method of the AssetManager instance
        // to add external assets to the Resources.
        try {
            // The canonical path resolves relative segments and symlinks before the path reaches
            // the AssetManager; if it cannot be resolved, nothing is added and the failure is only
            // logged.
            Reflector.on(manager).method(METHOD_ADD_ASSET_PATH, String.class).call(file.getCanonicalPath());
        } catch (IOException e) {
            Log.e(TAG, "getCanonicalPath IOException");
        }
    }

    /**
     * Create AssetManager instance, insert "assets" into AssetManager instance.
     *
     * @param file file path
     * @return AssetManager
     * @throws IllegalStateException could be thrown by addAssetPath
     * @throws IllegalArgumentException could be thrown by addAssetPath
     */
    public static Optional<AssetManager> createAssetManager(File file) throws IllegalArgumentException,
        IllegalStateException {
        if (file == null) {
            return Optional.empty();
        }

        try {
            // Builds a fresh AssetManager that holds only the given file's assets, separate from
            // the host's, so the host Resources are left untouched.
            AssetManager assetManager = AssetManager.class.newInstance();
            Reflector.on(assetManager)
                .method(METHOD_ADD_ASSET_PATH, String.class).call(file.getCanonicalPath());
            return Optional.of(assetManager);
        } catch (InstantiationException | IllegalAccessException | IOException exception) {
            // All three failures, including an unresolvable canonical path, end in
            // Optional.empty(); exceptions raised by the reflected call itself are not caught
            // here.
            Log.e(TAG, "createAssetManager(), InstantiationException | IllegalAccessException");
        }

        return Optional.empty();
    }

    /**
     * Create a new Resources object on top of an existing set of assets in an AssetManager.
     *
     * @param context current context
     * @param file file path
     * @return Resources
     */
    public static Optional<Resources> createResources(Context context, File file) {
        // Empty is returned both for null arguments and when the AssetManager cannot be built.
        if ((context == null) || (file == null)) {
            return Optional.empty();
        }
        Optional<AssetManager> optional = createAssetManager(file);
        if (!optional.isPresent()) {
            return Optional.empty();
        }
        // Display metrics and configuration are taken from the host so the new Resources resolve
        // qualifiers the same way the host does.
        return Optional.of(new Resources(optional.get(),
                context.getResources().getDisplayMetrics(),
                context.getResources().getConfiguration()));
    }

    /**
     * get app data dir.
     *
     * @param context current context
     * @return app data dir
     */
    public static String getAppDataDir(Context context) {
        if (context == null) {
            return null;
        }
        // getDataDir exists only from API level N; older levels fall back to the parent of the
        // files directory, which yields the same directory.
        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            return context.getDataDir().getPath();
        } else {
            return context.getFilesDir().getParent();
        }
    }

    /**
     * close stream.
     *
     * @param closeable closeable
     */
    public static void closeStream(Closeable closeable) {
        // Close failures are logged and swallowed so cleanup never throws.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "closeStream(), IOException");
            }
        }
    }
}
