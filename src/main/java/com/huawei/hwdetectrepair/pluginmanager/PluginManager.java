/*
 * Finds, selects and loads plugin APKs kept in a plugin folder under the app's files directory,
 * then answers lookups by asking each loaded Plugin in turn. prepare copies config.apk and
 * stability.apk out of the app assets when config.apk is absent. setup runs at most once per
 * process: it installs the framework hooks and then loads plugins, using the plugin_list.xml
 * packaged inside config.apk to decide which files in the folder are enabled. prepare has to run
 * before setup on a fresh install, since loading gives up when config.apk is missing. Query
 * methods read mLoadedPlugins, return empty results until loading succeeds, and let the first
 * answering plugin win.
 */
package com.huawei.hwdetectrepair.pluginmanager;

import static com.huawei.hwdetectrepair.pluginmanager.constant.PluginConstants.PLUGIN_DIR;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.pluginmanager.hook.HookAndroidUtils;
import com.huawei.hwdetectrepair.pluginmanager.plugin.Plugin;
import com.huawei.hwdetectrepair.pluginmanager.util.Utils;
import com.huawei.hwdetectrepair.pluginmanager.xml.ParseHandler;
import com.huawei.hwdetectrepair.pluginmanager.xml.XmlParser;
import com.huawei.hwdetectrepair.pluginmanager.xml.bean.PluginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * plugin manager, it's a singleton class, you can get an instance and do what u want
 * by using it's public methods
 */
public class PluginManager {
    private static final String TAG = "PluginManager";
    /**
     * Guards both creation of the singleton and the check-and-set of sIsSetup.
     */
    private static final Object LOCK = new Object();
    private static final int INIT_CAPACITY = 32;
    private static final String FILE_CONFIG_APK = "config.apk";
    private static final String FILE_PLUGIN_LIST_XML = "plugin_list.xml";
    /**
     * Asset copies move 16 KB per read.
     */
    private static final int READ_BUFFER_SIZE = 16384;
    private static final int EOF = -1;
    /**
     * Static and volatile, so the hook and load step happens once per process whichever thread
     * calls setup first.
     */
    private static volatile boolean sIsSetup;
    private static volatile PluginManager sInstance;
    /**
     * Filled by loadPlugins in the order dir.listFiles returns files; every lookup scans it in
     * that order.
     */
    private List<Plugin> mLoadedPlugins;
    private Context mContext;

    private PluginManager(Context context) {
        mLoadedPlugins = new ArrayList<>(INIT_CAPACITY);
        mContext = context;
    }

    /**
     * Double-checked locking on the volatile sInstance; the context is used only on the first call
     * and ignored afterwards, which is why callers may pass null once the instance exists.
     */
    public static PluginManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new PluginManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * setup plugin manager, then you can do other operates.
     */
    public void setup() {
        // Only the flag is handled under the lock; hooking and loading run outside it, so a second
        // caller can return before the first has finished loading.
        synchronized (LOCK) {
            if (sIsSetup) {
                return;
            }
            sIsSetup = true;
        }
        HookAndroidUtils.hook();
        loadPlugins();
    }

    public void prepare() {
        // Copies nothing when config.apk already exists, even if stability.apk is missing.
        if (!isConfigApkExsit()) {
            copyFile(FILE_CONFIG_APK);
            copyFile("stability.apk");
        }
    }

    /**
     * load plugins.
     */
    private void loadPlugins() {
        // Must match the folder copyFile writes into, or freshly copied APKs would not be found.
        File dir = new File(mContext.getFilesDir(), PLUGIN_DIR);
        if (!dir.exists()) {
            dir.mkdir();
        }

        File configApkFile = new File(dir, FILE_CONFIG_APK);
        if (!configApkFile.exists()) {
            Log.e(TAG, "config apk not exist.");
            return;
        }

        // An AssetManager over config.apk is needed to read the plugin_list.xml packaged inside
        // it.
        Optional<AssetManager> amOptional = Utils.createAssetManager(configApkFile);
        if (!amOptional.isPresent()) {
            Log.e(TAG, "create asset manager fail");
            return;
        }
        List<PluginInfo> pluginList = parseConfigXml(amOptional.get());
        // Null comes from a parse exception; an empty list means nothing is enabled; both stop
        // loading.
        if (pluginList == null || pluginList.isEmpty()) {
            Log.e(TAG, "parse plugin info fail");
            return;
        }

        File[] pluginFiles = dir.listFiles();
        // listFiles returns null when the path is not a readable directory.
        if (pluginFiles == null) {
            return;
        }
        // Cleared before refilling, so the list holds only plugins found in this pass.
        mLoadedPlugins.clear();
        for (File file : pluginFiles) {
            // config.apk sits in the same folder and is loaded like any other file only if the
            // list names it as enabled.
            if (!findEnablePluginInfo(pluginList, file.getName())) {
                continue;
            }
            Plugin plugin = loadPlugin(file);
            mLoadedPlugins.add(plugin);
        }
    }

    private List<PluginInfo> parseConfigXml(AssetManager am) {
        List<PluginInfo> pluginInfoList = null;
        try {
            InputStream is = am.open(FILE_PLUGIN_LIST_XML);
            ParseHandler parseHandler = new ParseHandler(PluginInfo.class);
            // Returns null from this method if opening or parsing throws.
            pluginInfoList = XmlParser.getInstance(mContext).parse(is, parseHandler);
        } catch (InstantiationException | IllegalAccessException | IOException e) {
            Log.e(TAG, "InstantiationException | IllegalAccessException | IOException");
        }
        return pluginInfoList;
    }

    private boolean findEnablePluginInfo(List<PluginInfo> pluginInfoList, String fileName) {
        // Exact file-name match; with duplicate entries, any enabled one is enough.
        for (PluginInfo pluginInfo : pluginInfoList) {
            if (pluginInfo.getFile().equals(fileName) && pluginInfo.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * find detect className.
     *
     * @param tag String
     * @return Optional
     */
    public Optional<String> findDetectClassName(String tag) {
        // Skips plugins that answer with an empty name and keeps looking.
        for (Plugin plugin : mLoadedPlugins) {
            Optional<String> optional = plugin.getDetectClassName(tag);
            if (optional.isPresent() && !TextUtils.isEmpty(optional.get())) {
                return optional;
            }
        }
        return Optional.empty();
    }

    public Optional<Resources> getPluginResource(String tag) {
        // Unlike findDetectClassName, a present but empty class name already counts here, so this
        // can return resources of a plugin that findDetectClassName skipped.
        for (Plugin plugin : mLoadedPlugins) {
            Optional<String> optional = plugin.getDetectClassName(tag);
            if (optional.isPresent()) {
                return Optional.of(plugin.getPluginResource());
            }
        }
        return Optional.empty();
    }

    /**
     * find auto detect className.
     *
     * @param className String
     * @return Optional
     */
    public Optional<String> findAutoDetectClassName(String className) {
        for (Plugin plugin : mLoadedPlugins) {
            Optional<String> optional = plugin.getAutoDetectClassName(className);
            if (optional.isPresent() && !TextUtils.isEmpty(optional.get())) {
                return optional;
            }
        }
        return Optional.empty();
    }

    /**
     * Returns null when a plugin with the same canonical path is already in the list; if resolving
     * a path throws, the check is abandoned and the file is loaded anyway.
     */
    private Plugin loadPlugin(File file) {
        try {
            for (Plugin plugin : mLoadedPlugins) {
                if (plugin.getApkFile().getCanonicalPath().equals(file.getCanonicalPath())) {
                    Log.i(TAG, "found plugin");
                    return null;
                }
            }
        } catch (IOException ignore) {
            Log.e(TAG, "IOException");
        }
        Plugin plugin = new Plugin(mContext, file);
        plugin.init();
        return plugin;
    }

    /**
     * Concatenates each plugin's entries in load order; duplicates are kept.
     */
    public List<String> getAllRepairMap() {
        List<String> result = new ArrayList<>(INIT_CAPACITY);
        for (Plugin plugin : mLoadedPlugins) {
            result.addAll(plugin.getRepairMap());
        }
        return result;
    }

    public List<String> getAllFunctionMap() {
        List<String> result = new ArrayList<>(INIT_CAPACITY);
        for (Plugin plugin : mLoadedPlugins) {
            result.addAll(plugin.getRepairFunctionMap());
        }
        return result;
    }

    public Optional<String> getRepairTask(String tag) {
        for (Plugin plugin : mLoadedPlugins) {
            // Asks the matching plugin a second time to obtain the value it returns.
            if (plugin.getRepairTask(tag).isPresent()) {
                return plugin.getRepairTask(tag);
            }
        }
        return Optional.empty();
    }

    /**
     * if config apk file exist.
     *
     * @return if it exist return true, else return false;
     */
    public boolean isConfigApkExsit() {
        File dir = new File(mContext.getFilesDir(), PLUGIN_DIR);
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }
        File configApkFile = new File(dir, FILE_CONFIG_APK);
        return configApkFile.exists();
    }

    /**
     * Replaces any earlier copy with the asset of the same name and returns the new file, or empty
     * on any failure.
     */
    private Optional<File> copyFile(String file) {
        InputStream ins = null;
        OutputStream os = null;
        try {
            File dir = new File(mContext.getFilesDir(), PLUGIN_DIR);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File apkFile = new File(dir, file);
            if (apkFile.exists()) {
                apkFile.delete();
            }
            // The asset is opened before the target is created, so a missing asset throws without
            // leaving an empty file behind.
            ins = mContext.getAssets().open(file);
            if (!apkFile.createNewFile()) {
                Log.e(TAG, "failed to creat apk file");
                return Optional.empty();
            }
            os = new FileOutputStream(apkFile);
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            int count = ins.read(buffer);
            // Writes at most 16,384 bytes per pass; a 40,000-byte asset typically takes reads of
            // 16,384, 16,384 and 7,232 bytes before read returns -1.
            while (count != EOF) {
                os.write(buffer, 0, count);
                count = ins.read(buffer);
            }
            os.flush();
            return Optional.of(apkFile);
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        } finally {
            Utils.closeStream(ins);
            Utils.closeStream(os);
        }
        return Optional.empty();
    }

    /**
     * Host app resources; HwInstrmentation assigns these to plugin activities it creates.
     */
    public Resources getResources() {
        return mContext.getResources();
    }
}
