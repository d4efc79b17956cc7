/*
 * Loads permission metadata from two asset XML files and answers which permission groups a named
 * task needs and which of them are still denied. A single shared instance parses
 * permission_description.xml once, in its constructor, into a list and a name-keyed map of
 * PermissionParamsItem. Each per-task query then re-parses permission_config.xml and refills the
 * same two task lists, so their contents always reflect the last task asked about. Grant status is
 * not read from the system but from a private SharedPreferences file, which setPermissionStatus
 * writes and isPermissionGranted reads.
 */
package com.huawei.hwdetectrepair.commonlibrary.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.huawei.android.net.ConnectivityManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Permission utils
 * getPermissionsInfo
 */
public class PermissionUtils {
    /**
     * permission param tag
     */
    private static final String PERMISSION_TAG = "Permission";
    private static final String NAME_TAG = "name";
    private static final String ICON_RES_TAG = "iconResId";
    private static final String TITLE_TAG = "title";
    private static final String HINT_TAG = "hint";
    private static final String DESCRIPTION_TAG = "description";
    private static final String CONTENT_TAG = "content";
    private static final String SUFFIX_PRIMARY = "_primary";
    private static final String USES_PERMISSION = "uses-permission";
    private static final String GROUP_NAME_TAG = "groupName";
    private static final String TASK_RECORD = "TaskRecord";
    private static final String TAG = "PermissionUtils";
    private static final String PERMISSION_DESCRIPTION = "permission_description.xml";
    private static final String PERMISSION_CONFIG = "permission_config.xml";
    private static final String PERMISSION_CALL_PHONE = "android.permission-group.CALL_PHONE";
    private static final String RESOURCE_TYPE_DRAWABLE = "drawable";
    private static final String RESOURCE_TYPE_STRING = "string";
    private static final String PERMISSIONS_STATUS = "permissions_status";
    private static final int INT_VALUE = 0;
    /**
     * Volatile so that double-checked locking in getInstance never publishes a reference to a
     * partly constructed instance to another thread.
     */
    private static volatile PermissionUtils sInstance;
    private final SharedPreferences mSharedPreferences;

    /**
     * Set when a TaskRecord start tag is parsed with a non-empty task name, and kept for every
     * following uses-permission tag until the next TaskRecord tag changes it.
     */
    private boolean mIsTaskMatch = false;

    /**
     * Both task lists are handed back to callers as they are, not copied, so a list a caller still
     * holds is cleared and refilled by the next task query.
     */
    private List<String> mTaskDeniedPermissions = new ArrayList<>();
    private List<String> mTaskPermissions = new CopyOnWriteArrayList<>();
    /**
     * Filled by parsePermissionInfo; if two Permission tags share a name, the list keeps both
     * items while the map keeps only the last one.
     */
    private List<PermissionParamsItem> mAllPermissionsInfoList = new ArrayList<>();
    private HashMap<String, PermissionParamsItem> mAllPermissionsInfoMap = new HashMap<>();
    private Context mContext;

    /**
     * Parsing here fills the description map before any task query, because getPermissionInfo and
     * the single-name getters only look items up in that map.
     */
    private PermissionUtils(Context context) {
        mContext = context.getApplicationContext();
        mSharedPreferences = context.getSharedPreferences(PERMISSIONS_STATUS, Context.MODE_PRIVATE);
        parsePermissionsXml();
    }

    /**
     * The context argument is used only by the first call; later calls return the existing
     * instance and ignore it.
     */
    public static PermissionUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PermissionUtils.class) {
                if (sInstance == null) {
                    sInstance = new PermissionUtils(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * get task permission
     *
     * @param taskName task name
     * @return List<String>
     */
    public List<String> getPermissionFromTask(String taskName) {
        // Returns the shared list, refilled for this task by parseConfigXml.
        parseConfigXml(taskName);
        return mTaskPermissions;
    }

    /**
     * get Denied permissions.
     *
     * @param taskName task name
     * @return List<String>
     */
    public List<String> getDeniedPermission(String taskName) {
        parseConfigXml(taskName);
        return mTaskDeniedPermissions;
    }

    /**
     * get all permissions paramter info list
     *
     * @param taskName task name
     * @return List<PermissionParamsItem>
     */
    public List<PermissionParamsItem> getPermissionInfo(String taskName) {
        // Permission names from the task that have no entry in the description map are skipped, so
        // the result can be shorter than the task's permission list.
        List<PermissionParamsItem> permissionParamsItems = new ArrayList<>();
        List<String> permissionFromTask = this.getPermissionFromTask(taskName);
        for (String permissionName : permissionFromTask) {
            PermissionParamsItem permissionParamsItem = mAllPermissionsInfoMap.get(permissionName);
            if (permissionParamsItem != null) {
                permissionParamsItems.add(permissionParamsItem);
            }
        }
        return permissionParamsItems;
    }

    /**
     * get denied permissions paramters info list
     *
     * @param taskName task name
     * @return List<PermissionParamsItem>
     */
    public List<PermissionParamsItem> getDeniedPermissionInfo(String taskName) {
        List<PermissionParamsItem> permissionParamsItems = new ArrayList<>();
        List<String> deniedPermission = this.getDeniedPermission(taskName);
        for (String permissionName : deniedPermission) {
            // Reads the stored grant status again when building the result, so a status stored
            // after the denied list was parsed is still taken into account.
            boolean permissionGranted = this.isPermissionGranted(permissionName);
            if (!permissionGranted) {
                PermissionParamsItem permissionParamsItem = mAllPermissionsInfoMap.get(permissionName);
                if (permissionParamsItem != null) {
                    permissionParamsItems.add(permissionParamsItem);
                }
            }
        }
        return permissionParamsItems;
    }

    /**
     * determine whether the task permission is all acquired
     *
     * @param taskName task name
     * @return boolean true grad give permissions, or false
     */
    public boolean isTaskPermissionsGranted(String taskName) {
        // Three cases count as granted without checking any stored status: telephone_receiver when
        // the earpiece property is false, AutoAudio on a tablet, and sim, networkSignal or
        // communication when isWifiOnly is true.
        if ("telephone_receiver".equals(taskName) && !isExistReceiver()) {
            return true;
        }
        if ("AutoAudio".equals(taskName)
                && PlatformUtils.isTablet()) {
            return true;
        }
        if (this.isCommunicationTask(taskName) && this.isWifiOnly(mContext)) {
            return true;
        }
        // A task with no uses-permission entries yields an empty list and therefore true.
        List<String> permissions = this.getPermissionFromTask(taskName);
        for (String permissionName : permissions) {
            boolean permissionStatus = this.isPermissionGranted(permissionName);
            if (!permissionStatus) {
                return false;
            }
        }
        return true;
    }

    private boolean isCommunicationTask(String taskName) {
        // The null check comes first because a switch on a null String throws
        // NullPointerException.
        if (taskName == null) {
            return false;
        }
        if (taskName.isEmpty()) {
            return false;
        } else {
            switch (taskName) {
                case "sim":
                case "networkSignal":
                case "communication":
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Returns true only when a ConnectivityManager is available and reports network type INT_VALUE
     * as unsupported; a null context or a missing service gives false.
     */
    private boolean isWifiOnly(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = null;
        Object object = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (object instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) object;
        }
        if (connectivityManager != null) {
            return !(ConnectivityManagerEx.isNetworkSupported(INT_VALUE, connectivityManager));
        }
        return false;
    }

    /**
     * The default of true means that a missing property is treated as an earpiece being present.
     */
    private boolean isExistReceiver() {
        // enable receiver prop , default true.
        return CommonUtils.getSystemPropertyBoolean("ro.huawei.earpiece_available", true);
    }

    /**
     * get all permissions info list
     *
     * @return List<PermissionParamsItem>
     */
    public List<PermissionParamsItem> getAllPermissionsInfo() {
        // A list that is still empty, for example after a failed parse, causes the description
        // file to be parsed again on each call.
        if (!mAllPermissionsInfoList.isEmpty()) {
            return mAllPermissionsInfoList;
        }
        parsePermissionsXml();
        return mAllPermissionsInfoList;
    }

    /**
     * The default is false, so any name that was never stored counts as denied.
     */
    public boolean isPermissionGranted(String name) {
        return mSharedPreferences.getBoolean(name, false);
    }

    public void setPermissionStatus(String name, boolean status) {
        // apply() makes the new value visible to isPermissionGranted at once, while the disk write
        // happens asynchronously.
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean(name, status);
        edit.apply();
    }

    /**
     * Returns 0 for an empty name or for a name with no description entry.
     */
    public int getIconResId(String permissionName) {
        if (TextUtils.isEmpty(permissionName)) {
            return 0;
        }
        PermissionParamsItem permissionParamsItem = mAllPermissionsInfoMap.get(permissionName);
        return permissionParamsItem != null ? permissionParamsItem.getIconResId() : 0;
    }

    /**
     * Returns an empty string for an empty name or an unknown name; otherwise the item resolves
     * its title resource name through getStringByResName.
     */
    public String getTitle(String permissionName) {
        if (TextUtils.isEmpty(permissionName)) {
            return "";
        }
        PermissionParamsItem permissionParamsItem = mAllPermissionsInfoMap.get(permissionName);
        return permissionParamsItem != null ? permissionParamsItem.getTitle() : "";
    }

    public String getContent(String permissionName) {
        if (TextUtils.isEmpty(permissionName)) {
            return "";
        }
        PermissionParamsItem permissionParamsItem = mAllPermissionsInfoMap.get(permissionName);
        return permissionParamsItem != null ? permissionParamsItem.getContent() : "";
    }

    public String getDescription(String permissionName) {
        if (TextUtils.isEmpty(permissionName)) {
            return "";
        }
        PermissionParamsItem permissionParamsItem = mAllPermissionsInfoMap.get(permissionName);
        return permissionParamsItem != null ? permissionParamsItem.getDescription() : "";
    }

    /**
     * parse permission description xml
     */
    private void parsePermissionsXml() {
        // With an empty task name, TaskRecord tags leave mIsTaskMatch unchanged, so this pass is
        // used for its Permission tags.
        this.parseXml("", PERMISSION_DESCRIPTION);
    }

    private void parseConfigXml(String taskName) {
        // The lists are cleared first so that they hold only the entries parsed for this task, not
        // those of the previous query.
        mTaskPermissions.clear();
        mTaskDeniedPermissions.clear();
        this.parseXml(taskName, PERMISSION_CONFIG);
    }

    /**
     * parse xml
     *
     * @param taskName task name
     * @param fileName xml file name
     */
    private void parseXml(String taskName, String fileName) {
        // try-with-resources closes the asset stream; any parse, IO or resource error is only
        // logged, and whatever was added before the error stays in the lists.
        try (InputStream inputStream = mContext.getAssets().open(fileName)) {
            XmlPullParser xmlPullParser = XmlInsertUtils.newPullParser();
            xmlPullParser.setInput(inputStream, StandardCharsets.UTF_8.toString());
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                this.parseXmlTag(xmlPullParser, eventType, taskName);
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException | Resources.NotFoundException e) {
            Log.e(TAG, "load xml error");
        }
    }

    private void parseXmlTag(XmlPullParser xmlPullParser, int eventType, String taskName) {
        // Events such as text or the start of the document have no name and are dropped here; end
        // tags do have a name, so they reach the event-type check and are logged.
        if (xmlPullParser == null || xmlPullParser.getName() == null) {
            return;
        }
        if (eventType != XmlPullParser.START_TAG) {
            Log.e(TAG, "type: " + eventType);
            return;
        }
        switch (xmlPullParser.getName()) {
            case USES_PERMISSION:
                // uses-permission entries are collected only while the most recent TaskRecord
                // matched the requested task.
                if (mIsTaskMatch) {
                    this.parseTaskPermissionData(taskName, xmlPullParser);
                }
                break;
            case TASK_RECORD:
                if (!TextUtils.isEmpty(taskName)) {
                    mIsTaskMatch = this.isTaskMatch(xmlPullParser, taskName);
                }
                break;
            case PERMISSION_TAG:
                this.parsePermissionInfo(xmlPullParser);
                break;
            default:
                Log.e(TAG, "unknown tag: " + xmlPullParser.getName());
                break;
        }
    }

    private void parsePermissionInfo(XmlPullParser xmlPullParser) {
        String nameSpace = xmlPullParser.getNamespace();
        PermissionParamsItem permissionParamsItem = new PermissionParamsItem();
        String name = xmlPullParser.getAttributeValue(nameSpace, NAME_TAG);
        permissionParamsItem.setName(name);
        String attributeValue = xmlPullParser.getAttributeValue(nameSpace, ICON_RES_TAG);
        // getIdentifier returns 0 when no drawable has this name, so the item then holds an icon
        // id of 0.
        int iconResId = this.getResourceId(attributeValue, RESOURCE_TYPE_DRAWABLE);
        permissionParamsItem.setIconResId(iconResId);
        // 更改Dialog提示图标
        int dialogIconResId = this.getResourceId(attributeValue + SUFFIX_PRIMARY, RESOURCE_TYPE_DRAWABLE);
        permissionParamsItem.setDialogIconResId(dialogIconResId);
        permissionParamsItem.setTitleResName(xmlPullParser.getAttributeValue(nameSpace, TITLE_TAG));
        permissionParamsItem.setContentResName(xmlPullParser.getAttributeValue(nameSpace, CONTENT_TAG));
        permissionParamsItem.setDescriptionResName(xmlPullParser.getAttributeValue(nameSpace, DESCRIPTION_TAG));
        permissionParamsItem.setHintResName(xmlPullParser.getAttributeValue(nameSpace, HINT_TAG));
        mAllPermissionsInfoList.add(permissionParamsItem);
        // An item with a missing name attribute is stored under a null key.
        mAllPermissionsInfoMap.put(name, permissionParamsItem);
    }

    private void parseTaskPermissionData(String taskName, XmlPullParser xmlPullParser) {
        String attributeValue = xmlPullParser.getAttributeValue(xmlPullParser.getNamespace(), GROUP_NAME_TAG);
        // Every groupName is added to the task list, and it is added to the denied list as well
        // when its stored status is false.
        mTaskPermissions.add(attributeValue);
        boolean permissionGranted = this.isPermissionGranted(attributeValue);
        if (!permissionGranted) {
            mTaskDeniedPermissions.add(attributeValue);
        }
        // 解决通信功能工厂模式和用户模式权限差异化的问题：非工厂模式下移除call_phone
        if ("communication".equals(taskName)
                && (Utils.getDetectionFlag() != 2)
                && (attributeValue.equals(PERMISSION_CALL_PHONE))) {
            // This removal runs right after the same value was added, so for the communication
            // task with a detection flag other than 2, CALL_PHONE ends up in neither list; remove
            // deletes only its first occurrence.
            mTaskPermissions.remove(PERMISSION_CALL_PHONE);
            mTaskDeniedPermissions.remove(PERMISSION_CALL_PHONE);
        }
    }

    private boolean isTaskMatch(XmlPullParser xmlPullParser, String taskName) {
        if (TextUtils.isEmpty(taskName)) {
            return false;
        }
        String name = xmlPullParser.getAttributeValue(xmlPullParser.getNamespace(), NAME_TAG);
        // A TaskRecord without a name attribute yields null, which never equals the task name, so
        // it does not match.
        return taskName.equals(name);
    }

    private int getResourceId(String resName, String defType) {
        // Looks up the resource by name in the app's own package; it returns 0 when nothing
        // matches.
        return mContext.getResources().getIdentifier(resName, defType, mContext.getPackageName());
    }

    /**
     * get string resources by res name.
     *
     * @param resName the resource name.
     * @return the string by find the resource name.
     */
    public String getStringByResName(String resName) {
        // A null or empty resource name returns "" without any resource lookup.
        if (TextUtils.isEmpty(resName)) {
            return "";
        }
        String result;
        try {
            int resId = this.getResourceId(resName, RESOURCE_TYPE_STRING);
            // When the name resolves to id 0, getString throws Resources.NotFoundException, which
            // the catch below turns into an empty string.
            result = mContext.getString(resId);
        } catch (Resources.NotFoundException e) {
            Log.i(TAG, "get string resources not found");
            result = "";
        }
        return result;
    }
}
