package com.huawei.detectrepair.detectionengine.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.storage.StorageManagerEx;
import com.huawei.android.os.storage.StorageVolumeEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Picture detection manager
 *
 */
public class PictureDetectionUtil {
    /**
     * Anti malicious touch properties / Remove antitouch function
     */
    private static final String HW_REMOVE_TOUCH_MODE = "ro.config.hw_remove_touch_mode";

    /**
     * Is old copyright branding supported
     */
    private static final String HW_MG_COPYRIGHT = "ro.config.hw_mg_copyright";

    /**
     * Primary SD Card
     */
    private static final String PRIMARY_SD = "persist.sys.primarysd";

    /**
     * select other apk(ex. gallery) for request code
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 10;

    /**
     * Touchscreen lock adds the Anti-touch option.
     */
    private static final String KEY_TOUCH_DISABLE_MODE = "touch_disable_mode";

    /**
     * nomedia file name extension
     */
    private static final String NOMEDIA_EXTENSION = ".nomedia";

    /**
     * Parent directory reference, paths containing it are rejected.
     */
    private static final String OMIT_SEPARATOR = "../";

    /**
     * basic initialization of the list size
     */
    private static final int INIT_LIST_SIZE = 10;

    /**
     * basic initialization string value
     */
    private static final String EMPTY_STRING = "";

    /**
     * Joins the internal and external parts only when both are non-empty.
     */
    private static final String BLABK_STRING = " ";

    /**
     * getStoragePath appends this after every path, including the last;
     * getExistNoMediaFilePathNames cuts the trailing copy.
     */
    private static final String DEVIDE = " | ";

    /**
     * Prefix for the internal part of the .nomedia report.
     */
    private static final String INTERNAL_STRING = "Internal Storage:";

    /**
     * Prefix for the external part of the .nomedia report.
     */
    private static final String EXTERNAL_STRING = "External Storage:";

    private static final String TAG = "PictureDetectionUtil";

    /**
     * Directory of the external sd card
     */
    public static final int UI_TYPE_SD = 1;

    /**
     * directory in which the stored files exist
     */
    public static final int UI_TYPE_FILE_EXITS = 2;

    /**
     * Relative to each storage root and joined as root + File.separator + entry, so root
     * "/storage/emulated/0" and "DCIM/Camera/" give "/storage/emulated/0/DCIM/Camera/", and
     * getStoragePath then checks "/storage/emulated/0/DCIM/Camera/.nomedia".
     */
    public static final String[] FILE_PATHS = new String[] {
        "DCIM/",
        "DCIM/Camera/",
        "Pictures/",
        "Pictures/Screenshots/",
        "Pictures/WeiXin/",
        "Huawei Share/",
        "tencent/",
        "tencent/MicroMsg/",
        "tencent/MicroMsg/Weixin/",
        "tencent/QQ_Images/"
    };

    /**
     * Default for an unset touch_disable_mode, so a missing setting reads as enabled.
     */
    private static final int DEFAULT_VALUE = 1;

    /**
     * Appended straight to a storage root, so its leading slash supplies the separator.
     */
    private static final String DCIM_CAMERA_DIRECTORY = "/DCIM/Camera/";

    /**
     * media provider, uri
     */
    private static final Uri MEDIA_PROVIDER_URI = Uri.parse("content://media/external/images/media");

    private PictureDetectionUtil() {
    }

    /**
     * Checks whether the primary sd card flag is set.
     *
     * @return value of the primary sd property, false by default
     */
    public static boolean isUsedSdCard() {
        return SystemPropertiesEx.getBoolean(PRIMARY_SD, false);
    }

    /**
     * get the root directory of file storage
     *
     * @param context context
     * @return pair file root path
     */
    public static Pair<List<String>, List<String>> getStorageRootPath(Context context) {
        // Both lists are created up front, so callers always get a non-null pair with non-null
        // lists, even for a null context.
        List<String> internalList = new ArrayList<>(INIT_LIST_SIZE);
        List<String> externalList = new ArrayList<>(INIT_LIST_SIZE);
        Pair<List<String>, List<String>> rootPair = new Pair<>(internalList, externalList);
        if (context == null) {
            Log.e(TAG, "context is null");
            return rootPair;
        }
        StorageManager storageManager = null;

        Object storageManagerService = context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManagerService instanceof StorageManager) {
            storageManager = (StorageManager) storageManagerService;
        } else {
            Log.e(TAG, "storageManager is null");
        }
        StorageVolume[] storageVolumes = StorageManagerEx.getVolumeList(storageManager);
        // Removable volumes go to the second list and all others to the first, in the order the
        // volume list returns them.
        for (StorageVolume storageVolume : storageVolumes) {
            String rootPath = StorageVolumeEx.getPath(storageVolume);
            if (storageVolume.isRemovable()) {
                externalList.add(rootPath);
            } else {
                internalList.add(rootPath);
            }
        }
        return rootPair;
    }

    /**
     * get the whole diagnosis path
     *
     * @param rootPair root path pair
     * @param paths path
     * @return full path pair
     */
    public static Pair<List<String>, List<String>> getDiagnosisFullPath(Pair<List<String>, List<String>> rootPair,
        String[] paths) {
        List<String> internalList = new ArrayList<>(INIT_LIST_SIZE);
        List<String> externalList = new ArrayList<>(INIT_LIST_SIZE);
        Pair<List<String>, List<String>> fullPathPair = new Pair<>(internalList, externalList);
        if (rootPair == null) {
            Log.e(TAG, "storagePathPair is empty");
            return fullPathPair;
        }
        if (paths == null || paths.length == 0) {
            Log.e(TAG, "paths is empty");
            return fullPathPair;
        }
        List<String> internalRootList = rootPair.first;
        List<String> externalRootList = rootPair.second;
        // Output is grouped by path, then root: roots [A, B] and paths [p, q] give A/p, B/p, A/q,
        // B/q.
        for (String diagnosisPath : paths) {
            // A null root list on either side is skipped and leaves that side empty.
            if (internalRootList != null) {
                for (String internalRoot : internalRootList) {
                    internalList.add(internalRoot + File.separator + diagnosisPath);
                }
            }
            if (externalRootList != null) {
                for (String externalRoot : externalRootList) {
                    externalList.add(externalRoot + File.separator + diagnosisPath);
                }
            }
        }
        return fullPathPair;
    }

    /**
     * Obtains the name of the file that has a .nomedia file in the file directory.
     *
     * @param rootPathPair rootPathPair file saved path
     * @param fullPathPair fullPathPair diagnosis searched paths
     * @return file path names contains .nomedia
     */
    public static String getExistNoMediaFilePathNames(Pair<List<String>, List<String>> rootPathPair,
        Pair<List<String>, List<String>> fullPathPair) {
        if (fullPathPair == null || rootPathPair == null) {
            Log.e(TAG, "storageFullPathPair is empty");
            return "";
        }
        String internalStorage = EMPTY_STRING;
        String externalStorage = EMPTY_STRING;
        List<String> internalRootList = rootPathPair.first;
        List<String> externalRootList = rootPathPair.second;

        List<String> internalFullPathList = fullPathPair.first;
        List<String> externalFullPathList = fullPathPair.second;
        String internalNameString = getStoragePath(internalRootList, internalFullPathList);
        // Drops the trailing separator, so "/DCIM/ | /Pictures/ | " becomes "Internal
        // Storage:/DCIM/ | /Pictures/".
        if (!TextUtils.isEmpty(internalNameString) && (internalNameString.length() >= DEVIDE.length())) {
            int delta = internalNameString.length() - DEVIDE.length();
            internalStorage = INTERNAL_STRING + internalNameString.substring(0, delta);
        }
        String externalNameString = getStoragePath(externalRootList, externalFullPathList);
        if (!TextUtils.isEmpty(externalNameString) && (externalNameString.length() >= DEVIDE.length())) {
            int delta = externalNameString.length() - DEVIDE.length();
            externalStorage = EXTERNAL_STRING + externalNameString.substring(0, delta);
        }
        // The result is empty when neither side found a .nomedia file.
        if (!TextUtils.isEmpty(internalStorage) && !TextUtils.isEmpty(externalStorage)) {
            internalStorage = internalStorage + BLABK_STRING + externalStorage;
        } else {
            internalStorage = internalStorage + externalStorage;
        }
        return internalStorage;
    }

    /**
     * Get the storage path
     *
     * @param rootPathList rootPathList
     * @param fullPathList fullPathList
     * @return Storage path string
     */
    private static String getStoragePath(List<String> rootPathList, List<String> fullPathList) {
        StringBuilder deleteReason = new StringBuilder();
        if (fullPathList != null) {
            for (String fullpath : fullPathList) {
                // Full paths already end with a separator from FILE_PATHS, so the file name is
                // appended directly.
                String noMediaFile = fullpath + NOMEDIA_EXTENSION;
                File noMedia = new File(noMediaFile);
                if (!noMedia.exists()) {
                    continue;
                }
                // Paths not under any listed root are left out of the report.
                String filePath = filePathRemoveRoot(fullpath, rootPathList);
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }
                deleteReason.append(filePath).append(DEVIDE);
            }
        }
        return deleteReason.toString();
    }

    /**
     * Obtains the file directory for dialog display.
     *
     * @param rootPathList rootPathList
     * @param canonicalPath selected file path
     * @return files path
     */
    public static List<String> getSelectPictureFiles(List<String> rootPathList, String canonicalPath) {
        List<String> pictureFileList = new ArrayList<>(INIT_LIST_SIZE);
        if (TextUtils.isEmpty(canonicalPath)) {
            return pictureFileList;
        }
        // Paths with a parent reference are rejected before the filesystem is touched.
        if (canonicalPath.contains(OMIT_SEPARATOR)) {
            return pictureFileList;
        }
        File file = new File(canonicalPath);
        if (!file.exists()) {
            return pictureFileList;
        }
        // From here canonicalPath names a directory: a file is replaced by its parent.
        canonicalPath = canonicalPath(file);
        if (TextUtils.isEmpty(canonicalPath)) {
            return pictureFileList;
        }
        // A directory outside every root comes back as a single-entry list of itself.
        String parentPath = filePathRemoveRoot(canonicalPath, rootPathList);
        if (TextUtils.isEmpty(parentPath)) {
            pictureFileList.add(canonicalPath);
            return pictureFileList;
        }
        // Example: "/storage/emulated/0/DCIM/Camera" under root "/storage/emulated/0" gives
        // parentPath "/DCIM/Camera", and the loop yields "/storage/emulated/0/", ".../DCIM/" and
        // ".../DCIM/Camera/".
        String target = canonicalPath.replace(parentPath, EMPTY_STRING);
        String[] lists = parentPath.split(File.separator);
        StringBuilder path = new StringBuilder();
        path.append(target);
        for (String tmpPath : lists) {
            path.append(tmpPath).append(File.separator);
            pictureFileList.add(path.toString());
        }
        return pictureFileList;
    }

    /**
     * Obtains the file path.
     *
     * @param file file
     * @return file path
     */
    private static String canonicalPath(File file) {
        String canonicalPath = null;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException ioE) {
            Log.e(TAG, "file path err!");
        }
        if (TextUtils.isEmpty(canonicalPath)) {
            return EMPTY_STRING;
        }
        File canonicalFile = new File(canonicalPath);
        // Non-directories map to their parent, so callers always get a directory path or empty.
        if (!canonicalFile.isDirectory()) {
            return canonicalFile.getParent();
        }
        return canonicalPath;
    }

    /**
     * Determines whether the path is an internal storage device.
     *
     * @param rootPathPair rootPathPair storage root directory
     * @param fullPath full path
     * @return is inner sd
     */
    public static boolean isExistInternalSd(Pair<List<String>, List<String>> rootPathPair, String fullPath) {
        // An empty path, or no external roots at all, counts as internal; rootPathPair must be
        // non-null.
        if (isExistInternalSdPart(rootPathPair, fullPath)) {
            return true;
        }
        List<String> externalPathList = rootPathPair.second;
        // Only a prefix match on an external root makes the path external; everything else counts
        // as internal.
        for (String externalPath : externalPathList) {
            if (fullPath.startsWith(externalPath)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isExistInternalSdPart(Pair<List<String>, List<String>> rootPathPair, String fullPath) {
        return TextUtils.isEmpty(fullPath) || rootPathPair.second == null
            || rootPathPair.second.size() == 0;
    }

    private static String filePathRemoveRoot(String downloadPath, List<String> rootPathList) {
        String filePath = "";
        if (TextUtils.isEmpty(downloadPath) || rootPathList == null) {
            return filePath;
        }
        for (String rootPath : rootPathList) {
            // Matching requires the separator after the root, so "/storage/sdcard1" does not match
            // "/storage/sdcard10/x"; the first matching root wins and the remainder keeps its
            // leading slash.
            if (downloadPath.startsWith(rootPath + File.separator)) {
                int pos = rootPath.length();
                filePath = downloadPath.substring(pos);
                break;
            }
        }
        return filePath;
    }

    /**
     * judge parent path whether in the target directory
     *
     * @param context context
     * @param parentPath path
     * @param targetDirectory target Directory
     * @param alternateDirectory special rules for directory
     * @return True: is target directory
     */
    public static boolean isStartsWithTargetDirectory(Context context, String parentPath, String targetDirectory,
        String alternateDirectory) {
        if (context == null || TextUtils.isEmpty(parentPath) || TextUtils.isEmpty(targetDirectory)) {
            return false;
        }
        Pair<List<String>, List<String>> rootPathPair = getStorageRootPath(context);
        List<String> internalPathList = rootPathPair.first;
        List<String> externalPathList = rootPathPair.second;
        // External roots are added after internal ones, so the first entry is the first internal
        // root when one exists, otherwise the first external root.
        internalPathList.addAll(externalPathList);
        // only the first storage root is checked
        Iterator<String> iterator = internalPathList.iterator();
        if (iterator.hasNext()) {
            String fullPath = iterator.next();
            if (TextUtils.isEmpty(alternateDirectory)) {
                // A plain prefix test, so targetDirectory must begin with a separator, as in
                // "/DCIM/Camera/".
                return parentPath.startsWith(fullPath + targetDirectory);
            }
            if (parentPath.startsWith(fullPath + targetDirectory) || parentPath.startsWith(fullPath + alternateDirectory)) {
                return true;
            }
        }
        return false;
    }

    /**
     * judge parent path whether in Camera directory
     *
     * @param context context
     * @param parentPath path
     */
    public static boolean isDcimCameraDirectory(Context context, String parentPath) {
        // An empty alternate directory means only the camera directory is checked.
        return isStartsWithTargetDirectory(context, parentPath, DCIM_CAMERA_DIRECTORY, EMPTY_STRING);
    }

    /**
     * This method is used to check whether touchscreen locks support the anti-malicious touch attribute.
     *
     * @return false if HW_REMOVE_TOUCH_MODE is set, otherwise true.
     */
    public static boolean isSupportAntiMistakenTouchMode() {
        return !SystemPropertiesEx.getBoolean(HW_REMOVE_TOUCH_MODE, false);
    }

    /**
     * This method is used to check whether the switch for antimalicious touch function on the settings page is turned on.
     *
     * @param context : context
     * @return If the key value read from the Settings.System number is greater than 0, true is returned;
     *         otherwise, false is returned.
     */
    public static boolean isEnableAntiMistakenTouch(Context context) {
        if (context == null) {
            // A null context is treated as the switch being on.
            return true;
        }
        ContentResolver resolver = context.getContentResolver();
        // Values of 0 or below mean off; an unset key reads as 1, so on.
        return Settings.System.getInt(resolver, KEY_TOUCH_DISABLE_MODE, DEFAULT_VALUE) > 0;
    }

    /**
     * judge gallery whether empty
     *
     * @param context context
     */
    public static boolean isGalleryEmpty(Context context) {
        if (context == null) {
            // A null context, an invalid URI, a null cursor or an IllegalStateException all report
            // the gallery as empty.
            return true;
        }
        boolean isEmpty = true;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            if (ProviderUtil.isUriValid(context, MEDIA_PROVIDER_URI)) {
                cursor = contentResolver.query(MEDIA_PROVIDER_URI, null, null, null, null);
                if (cursor == null) {
                    return true;
                }
                isEmpty = cursor.getCount() == 0;
            } else {
                return true;
            }
        } catch (IllegalStateException eE) {
            Log.e(TAG, "query media image exception");
            return true;
        } finally {
            // Runs on every exit, including the early returns inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return isEmpty;
    }

    /**
     * Whether the old copyright branding is supported
     *
     * @return true if supported, otherwise false
     */
    public static boolean isSupportMgCopyright() {
        // Defaults to true when the property is unset, unlike the other properties here, which
        // default to false.
        return SystemPropertiesEx.getBoolean(HW_MG_COPYRIGHT, true);
    }

    /**
     * judge folder check gallery result whether success
     *
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    public static boolean isGalleryResult(int requestCode, int resultCode, Intent data) {
        // All three must hold; a matching code with null data is still not a result.
        return requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null;
    }
}
