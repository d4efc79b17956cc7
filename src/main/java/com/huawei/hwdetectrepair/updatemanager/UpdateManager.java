/*
 * Keeps the plugin apks in the app's plugin directory in line with a plugin list. updateConfig
 * asks the update service for the config package, downloads it as config.apk, then reads
 * plugin_list.xml from it, or from the app's own assets when that step fails. The list is used to
 * delete apks that are unlisted or signed differently from this app, and to select enabled plugins
 * that are missing or older than listed. Each selected plugin is checked with the update service
 * and then either queued on the shared dispatcher for download or reported to it as an error. A
 * single lazily created instance owns that dispatcher until release closes it.
 */
package com.huawei.hwdetectrepair.updatemanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.updatemanager.bean.PluginInfo;
import com.huawei.hwdetectrepair.updatemanager.xmlparser.ParseHandler;
import com.huawei.hwdetectrepair.updatemanager.xmlparser.XmlParser;
import com.huawei.updatesdk.UpdateSdkAPI;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private static final String PACKAGE_CONFIG = "com.huawei.hwdetectrepair.config";
    private static final String PLUGIN_DIR = "plugin";
    private static final String APK_POSTFIX = ".apk";
    private static final String FILE_NAME_CONFIG_APK = "config.apk";
    private static final String FILE_PLUGIN_LIST_XML = "plugin_list.xml";
    /**
     * Returned by getApkVersion when an archive can't be read; being below any valid version code,
     * it makes an absent or unreadable apk compare as older than any offered version.
     */
    private static final int INVALID_VERSION = -1;

    /**
     * Executors built from these run one worker and hold up to 16 waiting tasks; each executor
     * here receives a single task.
     */
    private static final int THREAD_COUNT = 1;
    private static final int WORK_QUEUE_CAPACITY = 16;

    /**
     * Shared by all plugin checks: it is initialised with the callback, told the task count, then
     * fed queued downloads and errors.
     */
    private DownloadTaskDispatcher mDispatcher;

    /**
     * The dispatcher is started once, when the singleton is first created, and every later update
     * run reuses it.
     */
    private UpdateManager() {
        mDispatcher = new DownloadTaskDispatcher();
        mDispatcher.start();
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes that creation happen once even across threads.
     */
    private static class Holder {
        private static final UpdateManager INSTANCE = new UpdateManager();
    }

    public static UpdateManager getInstance() {
        return UpdateManager.Holder.INSTANCE;
    }

    /**
     * Builds a fresh single-thread pool with zero keep-alive; the caller shuts it down right after
     * submitting, so the queued task still runs and the thread then ends.
     */
    private ThreadPoolExecutor createNewExecutorService() {
        return new ThreadPoolExecutor(
                THREAD_COUNT, THREAD_COUNT, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(WORK_QUEUE_CAPACITY));
    }

    /**
     * Checks the update service for the config package. With upgrade info, config.apk is
     * downloaded to files/plugin/config.apk and the result goes to the wrapped callback; with
     * none, the wrapper gets an exception so the bundled list is used. Market and store errors go
     * straight to the caller's callback and skip both parsing paths.
     */
    public void updateConfig(final Context context, final UpdateCallback callback) {
        final UpdateCallback innerCallback = createConfigApkUpdateCallback(context, callback);
        UpdateSdkAPI.checkTargetAppUpdate(context, PACKAGE_CONFIG, new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                Log.i(TAG, "THREAD:" + Thread.currentThread().getName());
                // A null intent returns without calling either callback.
                if (intent == null) {
                    return;
                }
                // The service puts its result under this extra; a missing value or any other type
                // is handled as no upgrade available.
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                if (info != null && info instanceof ApkUpgradeInfo) {
                    ApkUpgradeInfo apk = (ApkUpgradeInfo) info;
                    ExecutorService executorService = createNewExecutorService();
                    // download config.apk into the plugin directory
                    File filesDir = new File(context.getFilesDir(), PLUGIN_DIR);
                    // mkdir only has to create the plugin level, because getFilesDir has already
                    // made the files directory.
                    if (!filesDir.exists()) {
                        filesDir.mkdir();
                    }
                    String filePath = context.getFilesDir() + File.separator + PLUGIN_DIR + File.separator
                            + FILE_NAME_CONFIG_APK;
                    // The download runs on the pool's thread; shutdown only refuses new
                    // submissions, so this task still completes.
                    executorService.execute(() -> {
                        Downloader downloader = new Downloader();
                        downloader.download(apk.getFullDownUrl_(), filePath, innerCallback);
                    });
                    executorService.shutdown();
                } else {
                    if (innerCallback != null) {
                        // Reporting an error to the wrapper makes it fall back to the plugin list
                        // in the app's assets.
                        innerCallback.onUpdateConfig(new Exception("config apk not exist."));
                    }
                }
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {
                if (callback != null) {
                    callback.onUpdateConfig(new IllegalStateException("onMarketInstallInfo"));
                }
            }

            @Override
            public void onMarketStoreError(int i) {
                if (callback != null) {
                    callback.onUpdateConfig(new IllegalStateException("onMarketStoreError"));
                }
            }

            @Override
            public void onUpdateStoreError(int i) {
                if (callback != null) {
                    callback.onUpdateConfig(new IllegalStateException("onUpdateStoreError"));
                }
            }
        });
    }

    private void onUpdateConfig(UpdateCallback callback, Exception exception) {
        if (callback != null) {
            callback.onUpdateConfig(exception);
        }
    }

    /**
     * Wraps the caller's callback so that the end of a config download triggers parsing; progress
     * and completion pass straight through.
     */
    private UpdateCallback createConfigApkUpdateCallback(final Context context, final UpdateCallback outerCallback) {
        return new UpdateCallback() {
            @Override
            public void onUpdateConfig(Exception e) {
                // With no download error the list is read from the downloaded config.apk, which
                // also starts plugin updates. If the download or that parse failed, e is non-null
                // and the bundled list is used instead. The caller always receives null, whichever
                // source was used.
                if (e == null) {
                    e = parseConfigApk(context, this);
                }
                if (e != null) {
                    parseLocalConfigXml(context, this);
                }
                if (outerCallback != null) {
                    outerCallback.onUpdateConfig(null);
                }
            }

            @Override
            public void onUpdate(int totalTasks, int completed, PluginDetails pluginDetails, Exception e) {
                if (outerCallback != null) {
                    outerCallback.onUpdate(totalTasks, completed, pluginDetails, e);
                }
            }

            @Override
            public void onComplete() {
                if (outerCallback != null) {
                    outerCallback.onComplete();
                }
            }
        };
    }

    /**
     * Reads plugin_list.xml from the downloaded config.apk and prunes the plugin directory with
     * it, but starts no update checks. Returns null on success, or an IllegalStateException naming
     * the failed step: missing directory, signature mismatch, asset manager creation or parsing.
     */
    public Exception parseConfigApkOffline(final Context context) {
        File pluginDir = new File(context.getFilesDir(), PLUGIN_DIR);
        if (!pluginDir.exists() || !pluginDir.isDirectory()) {
            return new IllegalStateException("plugin dir not exist");
        }
        File configApk = new File(pluginDir, FILE_NAME_CONFIG_APK);
        // config.apk must carry the same first signature as this app before anything is read from
        // it.
        if (!isSameSignature(context, configApk)) {
            Log.e(TAG, "config apk signature error");
            return new IllegalStateException("config apk signature error");
        }
        Optional<AssetManager> assetManager = createAssetManager(configApk);
        if (!assetManager.isPresent()) {
            return new IllegalStateException("create asset manager fail");
        }
        AssetManager assetManager1 = assetManager.get();
        try {
            InputStream open = assetManager1.open(FILE_PLUGIN_LIST_XML);
            List<PluginInfo> result = XmlParser.getInstance(context).parse(open, new ParseHandler<>(PluginInfo.class));
            for (PluginInfo info : result) {
                Log.i(TAG, "plugin:" + info);
            }
            cleanUpPluginDir(context, result);
            return null;
        } catch (IOException | InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "IOException | InstantiationException | IllegalAccessException");
            return new IllegalStateException("parse xml fail");
        }
    }

    /**
     * Reads the plugin list packaged in this app's own assets, then runs the same prune and update
     * steps as parseConfigApk; no signature check is made here.
     */
    private Exception parseLocalConfigXml(final Context context, UpdateCallback callback) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream open = assetManager.open(FILE_PLUGIN_LIST_XML);
            List<PluginInfo> result = XmlParser.getInstance(context).parse(open, new ParseHandler<>(PluginInfo.class));
            cleanUpPluginDir(context, result);
            updatePluginFromConfig(context, result, callback);
            return null;
        } catch (IOException | InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "IOException | InstantiationException | IllegalAccessException");
            return new IllegalStateException("parse xml fail");
        }
    }

    /**
     * Same steps as parseConfigApkOffline, then hands the list to updatePluginFromConfig. Returns
     * null once updates have started; an error can come only from a step before that, and the
     * wrapper answers it with the bundled list.
     */
    private Exception parseConfigApk(final Context context, UpdateCallback callback) {
        File pluginDir = new File(context.getFilesDir(), PLUGIN_DIR);
        if (!pluginDir.exists() || !pluginDir.isDirectory()) {
            return new IllegalStateException("plugin dir not exist");
        }
        File configApk = new File(pluginDir, FILE_NAME_CONFIG_APK);
        if (!isSameSignature(context, configApk)) {
            Log.e(TAG, "config apk signature error");
            return new IllegalStateException("config apk signature error");
        }
        Optional<AssetManager> assetManager = createAssetManager(configApk);
        if (!assetManager.isPresent()) {
            return new IllegalStateException("create asset manager fail");
        }
        AssetManager assetManager1 = assetManager.get();
        try {
            InputStream open = assetManager1.open(FILE_PLUGIN_LIST_XML);
            List<PluginInfo> result = XmlParser.getInstance(context).parse(open, new ParseHandler<>(PluginInfo.class));
            for (PluginInfo info : result) {
                Log.i(TAG, "plugin:" + info);
            }
            cleanUpPluginDir(context, result);
            updatePluginFromConfig(context, result, callback);
            return null;
        } catch (IOException | InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "IOException | InstantiationException | IllegalAccessException");
            return new IllegalStateException("parse xml fail");
        }
    }

    /**
     * Compares this app's first signature with the archive's, as character strings. The helpers
     * shown return an empty string, never null, when a signature can't be read, so the null
     * branches are not reached through them and the result comes from equals.
     */
    private boolean isSameSignature(Context context, File configApk) {
        String installedApkSignature = getInstalledApkSignature(context);
        String apkSignatures = getApkSignatures(context, configApk);
        if (installedApkSignature == null && apkSignatures == null) {
            return true;
        }
        if (installedApkSignature == null) {
            return false;
        }
        return installedApkSignature.equals(apkSignatures);
    }

    /**
     * Returns the installed package's first signature, or an empty string when the package info or
     * its signatures are missing or the package isn't found.
     */
    private String getInstalledApkSignature(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo != null && packageInfo.signatures != null) {
                return packageInfo.signatures[0].toCharsString();
            } else {
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
        }
        return "";
    }

    /**
     * Reads the archive's signatures without installing it and returns the first, or an empty
     * string for a missing file, an unparsable archive or no signatures.
     */
    private String getApkSignatures(Context context, File file) {
        if (file != null && file.exists()) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageArchiveInfo(
                        file.getCanonicalPath(), PackageManager.GET_SIGNATURES);
                if (packageInfo != null && packageInfo.signatures != null) {
                    if (packageInfo.signatures.length > 0) {
                        return packageInfo.signatures[0].toCharsString();
                    }
                }
            } catch (IOException ex) {
                Log.e(TAG, "IOException");
            }
        }
        return "";
    }

    /**
     * Prunes the plugin directory against the list: non-apk files are deleted, config.apk is kept,
     * and any other apk is deleted unless its name matches a listed file and its signer matches
     * this app. For example, with only a.apk listed, a.apk with the same signer stays while b.apk
     * and notes.txt are removed. A missing directory is left as it is.
     */
    private void cleanUpPluginDir(final Context context, List<PluginInfo> plugins) {
        File pluginDir = new File(context.getFilesDir(), PLUGIN_DIR);
        if (!pluginDir.exists() || !pluginDir.isDirectory()) {
            return;
        }
        File[] files = pluginDir.listFiles();
        for (File file : files) {
            String fileName = file.getName();
            if (!fileName.endsWith(APK_POSTFIX)) {
                // remove all none apk file in directory
                file.delete();
            } else {
                if (fileName.equals(FILE_NAME_CONFIG_APK)) {
                    // keep config.apk
                    continue;
                }
                if (!contains(fileName, plugins)) {
                    // apk is no longer listed in xml, so delete it
                    file.delete();
                } else if (!isSameSignature(context, file)) {
                    // signature differs from the installed app, so delete it
                    file.delete();
                }
            }
        }
    }

    /**
     * Case-sensitive exact match of the name against each entry's file; a null or empty list
     * matches nothing, so pruning with it removes every apk except config.apk.
     */
    private boolean contains(String fileName, List<PluginInfo> plugins) {
        if (plugins == null || plugins.isEmpty()) {
            return false;
        }
        for (PluginInfo info : plugins) {
            if (info.getFile().equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an AssetManager over an apk by invoking addAssetPath through reflection, because that
     * method isn't part of the public SDK. Any reflective or path failure yields an empty Optional
     * instead of an exception.
     */
    public static Optional<AssetManager> createAssetManager(File apkFile) {
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, apkFile.getCanonicalPath());
            return Optional.of(assetManager);
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException
                | InvocationTargetException | IOException e) {
            Log.e(TAG, "createAssetManager(), InstantiationException | IllegalAccessException");
        }
        return Optional.empty();
    }

    /**
     * Selects the listed plugins that need a check and starts one update query for each. An empty
     * list, or an empty selection, completes at once through the callback. The dispatcher is
     * initialised with the callback before any query starts.
     */
    private void updatePluginFromConfig(Context context, List<PluginInfo> plugins, UpdateCallback callback) {
        if (plugins == null || plugins.isEmpty()) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        mDispatcher.init(callback);

        File pluginDir = new File(context.getFilesDir(), PLUGIN_DIR);
        // The plugin directory is created when missing, e.g. on a first run with the bundled list.
        if (!pluginDir.exists()) {
            pluginDir.mkdir();
        }
        if (pluginDir.exists() && pluginDir.isDirectory()) {
            List<PluginInfo> infos = new ArrayList<>(plugins.size());
            for (PluginInfo info : plugins) {
                // Disabled entries are skipped whether or not their apk is on disk.
                if (!info.isEnabled()) {
                    continue;
                }
                File apk = new File(pluginDir, info.getFile());
                Log.i(TAG, "apk:" + apk.getAbsolutePath());
                // A listed apk that isn't on disk is always selected.
                if (!apk.exists()) {
                    // if plugin apk file not exist in directory
                    Log.i(TAG, "add 1");
                    infos.add(info);
                    continue;
                }
                // An apk on disk is selected only if its archive package equals the listed package
                // and its version is below the listed one: local 3 with listed 5 is selected, 5
                // with 5 is not.
                int osVersion = getApkVersion(context, apk);
                int xmlVersion = info.getVersion();
                String installedPackage = getApkPackage(context, apk);
                if (installedPackage.equals(info.getPackage()) && osVersion < xmlVersion) {
                    infos.add(info);
                }
            }
            if (infos.isEmpty()) {
                if (callback != null) {
                    callback.onComplete();
                }
                return;
            }

            // The count is set before any query, so the dispatcher knows the total before results
            // arrive.
            mDispatcher.setTaskCount(infos.size());
            int index = 0;
            for (PluginInfo info : infos) {
                File apk = new File(pluginDir, info.getFile());
                // For an apk that isn't on disk this is -1, so notifyUpdateResult treats any
                // version the service offers as newer.
                int apkVersion = getApkVersion(context, apk);
                try {
                    // index is the position in the selected list, starting at 0; it advances even
                    // after an IOException, so each index stays tied to its place in the
                    // selection.
                    checkUpdate(context, info.getPackage(), apkVersion, apk.getCanonicalPath(), index);
                } catch (IOException ex) {
                    Log.e(TAG, "IOException");
                }
                index++;
            }
        }
    }

    /**
     * Turns one update-service answer into a dispatcher action. With upgrade info, the URL and new
     * version are stored; a higher version code queues the download, and an equal or lower one is
     * reported as an error. With no upgrade info the plugin is also reported as an error. Example:
     * local 4 with 6 offered queues; local 6 with 6 offered errors.
     */
    private void notifyUpdateResult(Intent intent, PluginDetails pluginDetails, int versionCode) {
        // A null intent results in no dispatcher call for this plugin.
        if (intent == null) {
            return;
        }
        Serializable info = intent.getSerializableExtra("updatesdk_update_info");
        if (info instanceof ApkUpgradeInfo) {
            ApkUpgradeInfo apk = (ApkUpgradeInfo) info;
            pluginDetails.setFullUrl(apk.getFullDownUrl_());
            pluginDetails.setNewVersion(apk.getVersionCode_());
            if (versionCode < apk.getVersionCode_()) {
                mDispatcher.enqueue(pluginDetails);
            } else {
                mDispatcher.notifyDownloadError(pluginDetails, new IllegalStateException(
                        "new version is lower than now version."));
            }
        } else {
            mDispatcher.notifyDownloadError(pluginDetails, new IllegalStateException("found no upgrade version."));
        }
    }

    /**
     * Builds the details for one plugin, then asks the update service about its package. Every
     * callback route except a null intent ends at the dispatcher, as a queued download or an
     * error. Current file and file name both hold the apk's canonical path.
     */
    private void checkUpdate(Context context, String packageName, int versionCode, String fileName, int index) {
        PluginDetails pluginDetails = new PluginDetails();
        pluginDetails.setPackageName(packageName);
        pluginDetails.setCurrentVersion(versionCode);
        pluginDetails.setCurrentFile(fileName);
        pluginDetails.setFileName(fileName);
        pluginDetails.setIndex(index);

        UpdateSdkAPI.checkTargetAppUpdate(context, packageName, new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                notifyUpdateResult(intent, pluginDetails, versionCode);
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {
                mDispatcher.notifyDownloadError(pluginDetails, new IllegalStateException("onMarketInstallInfo"));
            }

            @Override
            public void onMarketStoreError(int i) {
                mDispatcher.notifyDownloadError(pluginDetails, new IllegalStateException("onMarketStoreError, i=" + i));
            }

            @Override
            public void onUpdateStoreError(int i) {
                mDispatcher.notifyDownloadError(pluginDetails, new IllegalStateException("onUpdateStoreError, i=" + i));
            }

        });
    }

    /**
     * Closes the shared dispatcher and releases the update SDK's callback; the constructor is the
     * only place a dispatcher is created and started.
     */
    public void release() {
        mDispatcher.close();
        UpdateSdkAPI.releaseCallBack();
    }

    /**
     * Version code read from the archive, or INVALID_VERSION when the path can't be resolved or
     * the archive can't be parsed.
     */
    private int getApkVersion(Context context, File file) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getCanonicalPath(),
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (IOException ex) {
            Log.e(TAG, "IOException");
        }
        return INVALID_VERSION;
    }

    /**
     * Package name read from the archive, or an empty string on the same failures, which leaves
     * the apk out of the selection unless the listed package is also empty.
     */
    private String getApkPackage(Context context, File file) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getCanonicalPath(),
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return packageInfo.packageName;
            }
        } catch (IOException ex) {
            Log.e(TAG, "IOException");
        }
        return "";
    }

}
