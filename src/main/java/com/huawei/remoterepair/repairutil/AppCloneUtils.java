/*
 * Helpers that work out which launcher apps can be cloned into a cloned-profile user, and that
 * look up that user through UserManager. Two sources feed the lists: a customization XML that maps
 * package names to a type string, and the Settings app's SharedPreferences, read through a package
 * context. getDefaultAppList and getAppListWithoutDefault both run the same steps. First they
 * collect the current user's launcher packages that appear in the XML. Then they intersect those
 * packages with the preference entries whose type is "0" (default) or not "0" (other), and rebuild
 * each match with its PackageManager label. getCloneAppMap later merges such default and other
 * lists by package name. A separate path sends a broadcast only when a notification allow-list is
 * set.
 */
package com.huawei.remoterepair.repairutil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.admin.DevicePackageManager;
import com.huawei.android.content.pm.PackageManagerEx;
import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.os.UserManagerEx;
import com.huawei.cust.HwCfgFilePolicy;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;
import com.huawei.remoterepair.parsetask.AppCloneInfoData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * app clone tools utils
 *
 */
public class AppCloneUtils {
    /**
     * package install success
     */
    public static final int INSTALL_SUCC = 1;

    /**
     * user id returned when there is no clone user
     */
    public static final int NULL_CLONE_USER = -1000;

    /**
     * notifyDataForHwSystemManager passes this to setPackage, so only this package receives the
     * policy-change broadcast.
     */
    private static final String BROADCAST_PKG_NAME = "com.huawei.systemmanager";

    private static final String TAG = "AppCloneUtils";

    /**
     * The type string that marks a package as default. getXmlFromStream also assigns it to any
     * package tag without a type attribute, getDefaultAppListFormXml keeps entries equal to it,
     * and getOtherAppListFormXml keeps every other entry.
     */
    private static final String RECOMMEND_TYPE = "0";

    private static final String COM_ANDROID_SETTINGS = "com.android.settings";

    /**
     * Name of the preferences file opened through the Settings package context. Its entries map a
     * package name to a type string.
     */
    private static final String APP_CLONE_SHARED_NAME = "com.android.settings_appclone";

    /**
     * Relative path handed to getCfgFile with policy argument 0 to locate the customization XML.
     */
    private static final String CONFIG_FILE_PATH = "xml/hw_clone_app_list.xml";

    private static final String STRING_UTF8 = "utf-8";

    private static final String STRING_PACKAGE = "package";

    private static final String STRING_NAME = "name";

    private static final String STRING_TYPE = "type";

    private static final String TIME = "time";

    /**
     * Second preferences file, holding a long under TIME. Reading TIME_DEFAULT (-1) means no time
     * was stored, the only case in which getDefaultXmlPackages falls back to the customization
     * XML.
     */
    private static final String XML_MODIFIED_TIME = "com.android.settings_appclone_xml_modifiedTime";

    private static final String NOTIFICATION_INTENT_ACTION = "com.huawei.devicepolicy.action.POLICY_CHANGED";

    private static final String POLICY_NAME = "policy_name";

    private static final String POLICY_UPDATE_NFN_WHITE_LIST_DATA = "com.huawei.systemmanager."
        + "update_notification_white_list_data";

    /**
     * Size compared against the launcher list and the config set. Either one being empty makes the
     * list builders return an empty list at once.
     */
    private static final int PACKAGES_LIST_SIZE_DEFAULT = 0;

    /**
     * Used only as an initial capacity for maps, sets and lists. Nothing limits them to this size.
     */
    private static final int DEFAULT_MAP_SIZE = 128;

    private static final long TIME_DEFAULT = -1;

    /**
     * Match flag for components that are not direct boot aware
     */
    private static final int MATCH_DIRECT_BOOT_UNAWARE = 0x00040000;

    private AppCloneUtils() {
    }

    /**
     * Get whether the app is contained in one of the app lists
     *
     * @param packageName via package name
     * @param appList all app list
     * @param defaultList default app list
     * @return whether the app is contained in one of the app lists
     */
    public static boolean isAppContains(String packageName, List<AppCloneInfoData> appList,
        List<AppCloneInfoData> defaultList) {
        // appList is searched before defaultList, and the first match returns true. A list that is
        // null or empty is skipped, so two empty lists give false.
        if (!NullUtil.isNull(appList)) {
            for (AppCloneInfoData apps : appList) {
                if (apps.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        if (!NullUtil.isNull(defaultList)) {
            for (AppCloneInfoData apps : defaultList) {
                if (apps.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * get the map of which apps can be cloned
     *
     * @param packageNames package names to look up
     * @param defaultAppList default app list
     * @param otherAppList other app list
     * @return map of package name to clone info
     */
    public static Map<String, AppCloneInfoData> getCloneAppMap(List<String> packageNames,
        List<AppCloneInfoData> defaultAppList, List<AppCloneInfoData> otherAppList) {
        // Returns an empty map when packageNames or defaultAppList is null or empty. In that case
        // otherAppList is never looked at, even when it holds matches.
        Map<String, AppCloneInfoData> map = new HashMap<String, AppCloneInfoData>(DEFAULT_MAP_SIZE);
        if (NullUtil.isNull(packageNames)) {
            Log.e(TAG, "packageNames is null or size is 0");
            return map;
        }

        if (NullUtil.isNull(defaultAppList)) {
            Log.e(TAG, "recommendAppList is null or size is 0");
            return map;
        }

        // Only requested names found in defaultAppList become keys. If that list holds the same
        // package twice, the later element wins because put overwrites.
        for (String packageName : packageNames) {
            for (AppCloneInfoData cloneInfoData : defaultAppList) {
                if (cloneInfoData.getPackageName().equals(packageName)) {
                    map.put(packageName, cloneInfoData);
                }
            }
        }
        // Entries from otherAppList go into the same map and replace default entries with the same
        // key. Example: names [a, b], default [a], other [a, b] gives a and b both mapped to their
        // other-list elements.
        return getOtherAppMap(map, packageNames, otherAppList);
    }

    private static Map<String, AppCloneInfoData> getOtherAppMap(Map<String, AppCloneInfoData> defaultMap,
        List<String> packageNames, List<AppCloneInfoData> otherList) {
        // An alias, not a copy: the map passed in is filled and returned. An empty otherList
        // returns it unchanged.
        Map<String, AppCloneInfoData> map = defaultMap;
        if (NullUtil.isNull(otherList)) {
            return map;
        }

        for (String packageName : packageNames) {
            for (AppCloneInfoData cloneInfoData : otherList) {
                if (cloneInfoData.getPackageName().equals(packageName)) {
                    map.put(packageName, cloneInfoData);
                }
            }
        }
        return map;
    }

    /**
     * Get the user isCloneProfile
     *
     * @param context Application contest
     * @param userId User id
     *
     * @return boolean
     */
    public static boolean isClonedProfile(Context context, int userId) {
        // Without a context or a UserManager the answer is false. An unknown userId gives a null
        // UserInfoEx, which is also false.
        UserManager um = getUserManager(context).orElse(null);
        if (um == null) {
            return false;
        }
        UserInfoEx userInfoEx = UserManagerEx.getUserInfoEx(um, userId);
        return userInfoEx != null && userInfoEx.isClonedProfile();
    }

    private static Optional<UserManager> getUserManager(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        Object serviceObject = context.getSystemService(Context.USER_SERVICE);
        // The instanceof check turns a null service, or one of another type, into an empty
        // Optional instead of a failed cast.
        UserManager userManager = serviceObject instanceof UserManager ? (UserManager) serviceObject : null;
        return Optional.ofNullable(userManager);
    }

    /**
     * Get Cloned Profile User Id
     *
     * @param context Application contest
     *
     * @return int User Id
     */
    public static int getClonedProfileUserId(Context context) {
        // Returns the id of the first cloned-profile user in getUsers order. It returns
        // NULL_CLONE_USER (-1000) when the context is null, the service is not a UserManager, or
        // no user is a cloned profile.
        if (context == null) {
            return NULL_CLONE_USER;
        }
        Object userObject = context.getSystemService(Context.USER_SERVICE);
        // Never reassigned, so reaching the end always returns the -1000 sentinel.
        int userId = NULL_CLONE_USER;
        if (userObject instanceof UserManager) {
            List<UserInfoEx> list = UserManagerEx.getUsers((UserManager) userObject);
            for (UserInfoEx userInfoEx : list) {
                if (userInfoEx.isClonedProfile()) {
                    return userInfoEx.getUserInfoId();
                }
            }
        }
        return userId;
    }

    /**
     * Get whether the clone Profile is existed.
     *
     * @param context Application context
     *
     * @return boolean
     */
    public static boolean isCloneProfileExisted(Context context) {
        // Runs the same scan as getClonedProfileUserId but only reports whether any cloned-profile
        // user exists.
        UserManager userManager = getUserManager(context).orElse(null);
        if (userManager == null) {
            return false;
        }
        for (UserInfoEx userInfo : UserManagerEx.getUsers(userManager)) {
            if (userInfo.isClonedProfile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the clone default installed applist
     *
     * @param context Application context
     * @return List<AppCloneInfoData> App clone info data List
     */
    public static List<AppCloneInfoData> getDefaultAppList(Context context) {
        // The result is empty when the context is null, or when either the launcher list or the
        // config set is empty.
        List<AppCloneInfoData> appList = new ArrayList<>(DEFAULT_MAP_SIZE);
        if (context == null) {
            return appList;
        }
        // installedList already holds only launcher packages listed in the customization XML,
        // whatever their type. configList then narrows it to type "0" entries, which come from the
        // Settings preferences or, as a fallback, from that XML.
        List<AppCloneInfoData> installedList = getAppListFormUser(context, UserHandleEx.myUserId());
        Set<String> configList = getDefaultAppListFormXml(context);
        if (configList.size() == PACKAGES_LIST_SIZE_DEFAULT
            || installedList.size() == PACKAGES_LIST_SIZE_DEFAULT) {
            return appList;
        }
        appList = getAppListFromUserApps(installedList, configList, context);
        return appList;
    }

    /**
     * Get installedList form user id
     *
     * @param context Application context
     * @param userId User Id
     * @return List<AppCloneInfoData> App clone info data List
     */
    public static List<AppCloneInfoData> getAppListFormUser(Context context, int userId) {
        List<AppCloneInfoData> installedList = new ArrayList<>(DEFAULT_MAP_SIZE);
        if (context == null) {
            return installedList;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only packages with a MAIN/LAUNCHER activity for userId are found. The flag asks for
        // components that are not direct-boot aware.
        List<ResolveInfo> resolveInfoList = PackageManagerEx.queryIntentActivitiesAsUser(
            context.getPackageManager(), intent, MATCH_DIRECT_BOOT_UNAWARE, userId);
        if (resolveInfoList == null) {
            return installedList;
        }
        PackageManager pckManager = context.getPackageManager();

        // If the customization XML is missing or cannot be read, recommendMap is null. The
        // returned list then stays empty even though launcher activities were found.
        Map<String, String> recommendMap = getXmlFromCust().orElse(null);

        // A package with several launcher activities is resolved several times. The set keeps it
        // to one entry, for example two launcher icons of one app give one AppCloneInfoData.
        Set<String> installedSet = new HashSet<>(DEFAULT_MAP_SIZE);
        for (ResolveInfo reInfo : resolveInfoList) {
            String activityName = reInfo.activityInfo.packageName;
            if (installedSet.contains(activityName)) {
                continue;
            }
            if (recommendMap != null && recommendMap.containsKey(activityName)) {
                // The label comes from the resolved activity's application. The entry is built
                // with false as its first argument, the same value getAppListFromUserApps uses.
                CharSequence charApp = reInfo.activityInfo.applicationInfo.loadLabel(pckManager);
                installedList.add(new AppCloneInfoData(false, activityName, charApp.toString()));
                installedSet.add(activityName);
            }
        }
        return installedList;
    }

    /**
     * Get default Packages name form xml file
     *
     * @param context Application context
     *
     * @return Set<String> Default installed packages
     */
    public static Set<String> getDefaultAppListFormXml(Context context) {
        Set<String> defPackages = new HashSet<>(DEFAULT_MAP_SIZE);
        if (context == null) {
            return defPackages;
        }

        // The Settings package context is created with CONTEXT_IGNORE_SECURITY. If that package is
        // not found this is null and the set comes back empty.
        Context ctx = getRemoteContext(context);
        if (ctx == null) {
            return defPackages;
        }

        // Keeps only the keys whose value equals "0". Example: {a=0, b=1} yields {a}.
        Set<Map.Entry<String, String>> sets = getDefaultXmlPackages(ctx).entrySet();
        for (Map.Entry<String, String> entry : sets) {
            if (entry == null) {
                continue;
            }

            if (entry.getValue().equals(RECOMMEND_TYPE)) {
                defPackages.add(entry.getKey());
            }
        }
        return defPackages;
    }

    private static Map<String, String> getDefaultXmlPackages(Context ctx) {
        // getAll returns every entry of the Settings preferences file. The unchecked cast assumes
        // all values are strings, since each one is later compared as a type string.
        SharedPreferences appCloneSPF = ctx.getSharedPreferences(APP_CLONE_SHARED_NAME, Context.MODE_PRIVATE);
        Map<String, String> defaultPackageMaps = new HashMap<String, String>(DEFAULT_MAP_SIZE);
        Object appObj = appCloneSPF.getAll();
        if (appObj instanceof Map) {
            Map<String, String> objMap = (Map<String, String>) appObj;
            defaultPackageMaps = objMap;
        }

        // Nothing saved yet: use the cust config if no modified time has been stored.
        if (defaultPackageMaps.size() == 0) {
            // The fallback needs three things: the preferences are empty, no modified time is
            // stored, and the XML is readable. Example: empty preferences with a stored time of
            // 12345 return the empty map, so no default packages are reported.
            SharedPreferences cfgSPF = ctx.getSharedPreferences(XML_MODIFIED_TIME, Context.MODE_PRIVATE);
            long cloneSavedModifiedTime = cfgSPF.getLong(TIME, TIME_DEFAULT);
            Optional<Map<String, String>> configInfos = getXmlFromCust();
            // The literal -1 is the same value as TIME_DEFAULT, the default passed to getLong.
            if (configInfos.isPresent() && cloneSavedModifiedTime == -1) {
                return configInfos.get();
            }
        }
        return defaultPackageMaps;
    }

    /**
     * get the available applications list
     *
     * @param installedList the applications which installed in user
     * @param defaultList reference list
     * @param context Application context
     * @return List<AppCloneInfoData> App list info data
     */
    public static List<AppCloneInfoData> getAppListFromUserApps(List<AppCloneInfoData> installedList,
        Set<String> defaultList, Context context) {
        // Output follows installedList order, and each match is rebuilt with a fresh
        // PackageManager label, which is empty if the package is no longer found. defaultList is a
        // Set, so each installed entry matches at most once, but a package listed twice in
        // installedList appears twice.
        List<AppCloneInfoData> appList = new ArrayList<AppCloneInfoData>(DEFAULT_MAP_SIZE);
        if (context == null) {
            return appList;
        }

        if (NullUtil.isNull(installedList)) {
            return appList;
        }

        if (NullUtil.isNull(defaultList)) {
            return appList;
        }

        for (AppCloneInfoData cloneInfo : installedList) {
            String strPackage = cloneInfo.getPackageName();
            for (String reference : defaultList) {
                if (strPackage.equals(reference)) {
                    String appName = getPackageLabel(context.getPackageManager(), strPackage);
                    appList.add(new AppCloneInfoData(false, strPackage, appName));
                }
            }
        }
        return appList;
    }

    /**
     * Get xml from cust
     *
     * @return Optional<Map> map of package name to type
     */
    public static Optional<Map<String, String>> getXmlFromCust() {
        // A missing file, or any open, parse or read error, gives Optional.empty. A parse that
        // fails partway drops what was already read, because result is assigned only on success.
        File file = HwCfgFilePolicy.getCfgFile(CONFIG_FILE_PATH, 0);
        Map<String, String> result = null;
        if(file != null && file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                result = getXmlFromStream(inputStream);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Error FileNotFound while trying to read from hw_clone_app_list");
            } catch (XmlPullParserException e) {
                Log.e(TAG, "Error XmlPullParser while trying to read from hw_clone_app_list");
            } catch (IOException e) {
                Log.e(TAG, "Error while trying to read from hw_clone_app_list");
            } finally {
                // Runs on every path, including after an exception, so the stream opened above is
                // always handed to the close helper.
                FileUtils.closeFileStreamNotThrow(inputStream);
            }
        }
        return Optional.ofNullable(result);
    }

    private static Map<String, String> getXmlFromStream(InputStream stream)
        throws XmlPullParserException, IOException {
        Map<String, String> list = new HashMap<>(DEFAULT_MAP_SIZE);
        XmlPullParser parser = XmlInsertUtils.newPullParser();
        // The stream is decoded as UTF-8 by a parser from XmlInsertUtils.
        parser.setInput(stream, STRING_UTF8);
        while (true) {
            // Pulls events until END_DOCUMENT. getEventType then reports the event that next just
            // returned.
            int next = parser.next();
            if (next == XmlPullParser.END_DOCUMENT) {
                break;
            }
            int type = parser.getEventType();
            if (type == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // Only <package> start tags are read. Example: <package name="x"/> stores x to
                // "0", and <package name="y" type="1"/> stores y to "1". A repeated name keeps its
                // last type.
                if (STRING_PACKAGE.equals(name)) {
                    String appName = parser.getAttributeValue(null, STRING_NAME);
                    String appType = parser.getAttributeValue(null, STRING_TYPE);
                    // A package tag without a name ends parsing completely. Entries read before it
                    // are kept and every later tag is ignored.
                    if (NullUtil.isNull(appName)) {
                        break;
                    }
                    if (NullUtil.isNull(appType)) {
                        list.put(appName, RECOMMEND_TYPE);
                    } else {
                        list.put(appName, appType);
                    }
                }
            }
        }
        return list;
    }

    /**
     * get apps lable
     *
     * @param pm PackageManager
     * @param createPackageName package name
     * @return string
     */
    public static String getPackageLabel(PackageManager pm, String createPackageName) {
        // Returns an empty string for a null PackageManager or an unknown package.
        // getAppListFromUserApps stores that empty string as the name.
        if (pm == null) {
            return "";
        }
        try {
            return pm.getPackageInfo(createPackageName,
                PackageManager.GET_ACTIVITIES).applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException ne) {
            Log.e(TAG, "not found ");
            return "";
        }
    }

    /**
     * Returns null when the Settings package cannot be found. Both callers check for null before
     * reading preferences.
     */
    private static Context getRemoteContext(Context context) {
        Context remoteContext = null;
        try {
            remoteContext = context.createPackageContext(COM_ANDROID_SETTINGS, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
        }
        return remoteContext;
    }

    /**
     * Get Clone Profile App Without Default List
     * <p>
     * Two datas (all app list and default app list) is from user install apks
     *
     * @param context Application context
     * @return List<AppCloneInfoData> App list info data
     */
    public static List<AppCloneInfoData> getAppListWithoutDefault(Context context) {
        // Works like getDefaultAppList, but the config set holds the non-"0" entries. Unlike the
        // default path, there is no fallback to the customization XML for this set.
        List<AppCloneInfoData> appList = new ArrayList<>(DEFAULT_MAP_SIZE);
        if (context == null) {
            return appList;
        }
        List<AppCloneInfoData> installedList = getAppListFormUser(context, UserHandleEx.myUserId());
        Set<String> configList = getOtherAppListFormXml(context);
        if (configList.size() == PACKAGES_LIST_SIZE_DEFAULT
            || installedList.size() == PACKAGES_LIST_SIZE_DEFAULT) {
            return appList;
        }
        appList = getAppListFromUserApps(installedList, configList, context);
        return appList;
    }

    /**
     * Get userinstalled packages name form xml file
     *
     * @param context Application context
     * @return Set<String> other installed packages
     */
    public static Set<String> getOtherAppListFormXml(Context context) {
        Set<String> otherPackages = new HashSet<>(DEFAULT_MAP_SIZE);
        if (context == null) {
            return otherPackages;
        }
        Context remoteContext = getRemoteContext(context);
        if (remoteContext == null) {
            return otherPackages;
        }

        SharedPreferences appCloneSPF =
            remoteContext.getSharedPreferences(APP_CLONE_SHARED_NAME, Context.MODE_PRIVATE);
        // Stays null only when getAll does not return a Map. Empty preferences give an empty map
        // and therefore an empty set.
        Map<String, String> packageMaps = null;
        Object appObj = appCloneSPF.getAll();
        if (appObj instanceof Map) {
            Map<String, String> objMap = (Map<String, String>) appObj;
            packageMaps = objMap;
        }

        if (packageMaps == null) {
            return otherPackages;
        }

        Set<Map.Entry<String, String>> sets = packageMaps.entrySet();
        for (Map.Entry<String, String> appEntry : sets) {
            // keep the apps which are not of the recommended type
            if (!RECOMMEND_TYPE.equals(appEntry.getValue())) {
                // Because the constant is the receiver of equals, an entry with a null value is
                // not equal to "0" and is kept as an other package.
                otherPackages.add(appEntry.getKey());
            }
        }
        return otherPackages;
    }

    /**
     * Get whether a notification white list is set
     *
     * @return true if the allowed notification app list is not empty
     */
    public static boolean isHasNotificationWhiteList() {
        DevicePackageManager devicePackageManager = new DevicePackageManager();
        // Queries the allowed notification apps with a null argument. The result is true only when
        // the returned list is non-null and non-empty.
        ArrayList<String> packageList = devicePackageManager.getAllowNotificationApps(null);
        if (packageList == null || packageList.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Update whitelist data for hwsystemmanager
     *
     * @param context Application context
     */
    public static void notifyDataForHwSystemManager(Context context) {
        // No broadcast is sent when the context is null or no notification allow-list is set.
        if (context == null) {
            return;
        }
        if (!isHasNotificationWhiteList()) {
            return;
        }
        Intent intent = new Intent(NOTIFICATION_INTENT_ACTION);
        intent.setPackage(BROADCAST_PKG_NAME);
        intent.putExtra(POLICY_NAME, POLICY_UPDATE_NFN_WHITE_LIST_DATA);
        // The intent carries the policy name in POLICY_NAME. It is sent as the user returned by
        // getCurrentUser rather than as the calling process's user.
        context.sendBroadcastAsUser(intent, UserHandleEx.of(ActivityManagerEx.getCurrentUser()));
    }
}
