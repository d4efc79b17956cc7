/*
 * Builds and serves one shared table that maps repair command ids to RemoteRepairData entries, and
 * splits command names into a label, a suffix name and a numeric state. getRepairMap fills the
 * table from hard-coded groups in a fixed order and then overlays entries read from the
 * RemoteRepair.xml asset, so a later put for the same id replaces an earlier one. The XML pass
 * walks pull-parser events and holds the entry being built and its id in two instance fields until
 * the closing RemoteRepairData tag stores them. Manual-repair and check-listener objects named in
 * the XML are created by reflection from simple class names resolved against fixed packages.
 */
package com.huawei.remoterepair.parsetask;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.detectrepair.detectionengine.utils.SmsRepairUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;
import com.huawei.remoterepair.R;
import com.huawei.remoterepair.listener.RepairItemCheckListener;
import com.huawei.remoterepair.repair.manual.GalleryManualRepair;
import com.huawei.remoterepair.repair.manual.ManualRepair;
import com.huawei.remoterepair.repair.manual.SettingsManualRepair;
import com.huawei.remoterepair.repairutil.ContactRepairUtil;
import com.huawei.remoterepair.repairutil.MutualSettingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 修复项解析入库
 *
 */

public class ParseRepairTask {
    /**
     * Log tag used by every message this class writes.
     */
    private static final String TAG = "ParseRepairTask";

    /**
     * 开
     */
    public static final int STATE_SWITCH_ON = 1;
    /**
     * 关
     */
    public static final int STATE_SWITCH_OFF = 0;
    /**
     * Numeric states that getFieldState returns for the VALUE1, VALUE2 and VALUE3 suffixes; they
     * overlap the switch and progress values, so 0 can mean OFF, LOW or VALUE1 depending on which
     * suffix matched.
     */
    private static final int STATE_VALUE1 = 0;
    private static final int STATE_VALUE2 = 1;
    private static final int STATE_VALUE3 = 2;

    /**
     * Characters that getFieldName strips for a seven-character tail such as "_VALUE1" or
     * "_SINGLE" (separator plus suffix); SUB_LENGTH_THREE covers the three characters of "_ON".
     */
    private static final int SUB_LENGTH_SEVEN = 7;
    private static final int SUB_LENGTH_THREE = 3;

    /**
     * Suffixes recognised by the getField* methods, each matched with endsWith against the whole
     * command name.
     */
    private static final String STATE_NAME_ON = "ON";
    private static final String STATE_NAME_VALUE1 = "VALUE1";
    private static final String STATE_NAME_SINGLE = "SINGLE";
    private static final String STATE_NAME_VALUE2 = "VALUE2";
    private static final String STATE_NAME_VALUE3 = "VALUE3";
    private static final String STATE_NAME_OFF = "OFF";
    private static final String STATE_NAME_LOW = "LOW";
    private static final String STATE_NAME_MID = "MID";
    private static final String STATE_NAME_HIG = "HIG";

    /**
     * Progress-level states for the LOW, MID and HIG suffixes, numbered 0 to 2.
     */
    private static final int STATE_PROGRESS_LOW = 0;
    private static final int STATE_PROGRESS_MID = 1;
    private static final int STATE_PROGRESS_HIG = 2;

    /**
     * Length of a one-character separator plus a three-letter suffix, as in "_OFF", "_LOW", "_MID"
     * or "_HIG".
     */
    private static final int SUB_LENGTH_FOUR = 4;

    /**
     * Joins a package name and the simple class name read from the XML.
     */
    private static final String DOT = ".";
    /**
     * Array resource key for the color-adjustment item's state labels, resolved through
     * Utils.getArray.
     */
    private static final String COLOR_SETTINGS_VALUE_RES_KEY = "rr_color_settings";

    /**
     * Element names in RemoteRepair.xml that parseXmlInner switches on; any other start tag is
     * logged as unknown.
     */
    private static final String MANUAL_REPAIR = "ManualRepair";
    private static final String REPAIR_ID = "RepairId";
    private static final String CHECK_LISTENER = "CheckListener";
    private static final String REMOTE_REPAIR_DATA = "RemoteRepairData";
    /**
     * Asset read by loadConfig after all built-in entries have been put.
     */
    private static final String CONFIG_FILE_NAME = "RemoteRepair.xml";
    /**
     * Attribute names read from a RemoteRepairData element; className is read from ManualRepair
     * and CheckListener elements instead.
     */
    private static final String TYPE = "type";
    private static final String SHOW_STATE = "showState";
    private static final String SUB_TEXT_RES = "subTextRes";
    private static final String TITLE_RES_NAME = "titleResName";
    private static final String STATE_RES_NAME = "stateResName";
    private static final String CLASS_NAME = "className";
    private static final String DATA_PROP = "dataProp";
    private static final String PROP_VALUE = "propValue";

    /**
     * Prefix that turns a ManualRepair attribute name into the name of the setter invoked by
     * reflection.
     */
    private static final String SET = "set";
    private static final String EMPTY_STRING = "";
    /**
     * Resource type passed to getIdentifier so that names resolve only to string resources.
     */
    private static final String TYPE_STRING = "string";
    /**
     * Attribute of the RepairId element that supplies the map key.
     */
    private static final String ID = "id";

    /**
     * Array resource keys passed to Utils.getArray for items whose state is one of several
     * labelled options.
     */
    private static final String RR_STATE_NOTIFICATION = "rr_state_notification";
    private static final String RR_STATE_BATTERY = "rr_state_battery";
    private static final String RR_SETTING_TEXT_SIZE = "rr_setting_text_size";
    private static final String RR_WIFI_TO_PDP = "rr_wifi_to_pdp";
    private static final String RR_DISPLAY_RATIO_INFO = "rr_display_ratio_info";
    private static final String RR_TOP_SCREEN_DISPLAY_INFO = "rr_top_screen_display_info";
    private static final String RR_KEEP_WLAN_ON_DURING_CHARGE = "rr_keep_wlan_on_during_charge";
    private static final String RR_DEFAULT_DATA_CONN = "rr_default_data_conn";
    private static final String RR_COLOR_TEMPERATURE_MODE = "rr_color_temperature_mode";

    private static final int DEFAULT_MAP_SIZE = 128;

    /**
     * Volatile so that a thread seeing a non-null reference in the unlocked check also sees a
     * fully constructed instance.
     */
    private static volatile ParseRepairTask sInstances;

    /**
     * Shared table returned by getRepairMap; keys are command ids such as
     * "REPAIR_SETTING_NFC_SWITCH", and callers receive this same instance, not a copy.
     */
    private Map<String, RemoteRepairData> mRepairMaps = new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * Application context captured once when the singleton is built and used for strings,
     * resources and the asset; only loadConfig checks it for null.
     */
    private Context mContext = BaseApplication.getAppContext();

    /**
     * Id from the most recent RepairId element; it is never cleared between entries, so it keeps
     * its value until the next RepairId element replaces it.
     */
    private String mRepairId;

    /**
     * Entry built at the most recent RemoteRepairData start tag; nested ManualRepair and
     * CheckListener elements attach to it, and the matching end tag stores it under mRepairId.
     */
    private RemoteRepairData mData;

    /**
     * 获取单例
     *
     * @return ParseRepairTask
     */
    public static ParseRepairTask getInstances() {
        // The unlocked check keeps the common path cheap; the second check inside the lock stops
        // two threads that both saw null from each creating an instance.
        if (sInstances == null) {
            synchronized (ParseRepairTask.class) {
                if (sInstances == null) {
                    sInstances = new ParseRepairTask();
                }
            }
        }
        return sInstances;
    }

    /**
     * 获取Settings字段名字，也称作lable，如wifi或者netspeed等
     *
     * @param name name
     * @return String
     */
    public String getFieldName(String name) {
        // Strips the first matching suffix together with the separator before it: "WIFI_ON" loses
        // three characters to give "WIFI", and "BRIGHTNESS_HIG" loses four to give "BRIGHTNESS". A
        // name NullUtil treats as null returns "" after logging.
        String label = "";
        if (!NullUtil.isNull(name)) {
            // Order matters: the first endsWith that matches decides, and ON is tested before
            // every other suffix.
            if (name.endsWith(STATE_NAME_ON)) {
                label = name.substring(0, name.length() - SUB_LENGTH_THREE);
            } else if (name.endsWith(STATE_NAME_OFF)) {
                label = name.substring(0, name.length() - SUB_LENGTH_FOUR);
            } else if (name.endsWith(STATE_NAME_LOW)) {
                label = name.substring(0, name.length() - SUB_LENGTH_FOUR);
            } else if (name.endsWith(STATE_NAME_MID)) {
                label = name.substring(0, name.length() - SUB_LENGTH_FOUR);
            } else if (name.endsWith(STATE_NAME_HIG)) {
                label = name.substring(0, name.length() - SUB_LENGTH_FOUR);
            } else if (name.endsWith(STATE_NAME_VALUE1) || name.endsWith(STATE_NAME_VALUE2)
                || name.endsWith(STATE_NAME_VALUE3)) {
                // The three VALUE suffixes have the same length, so one branch strips seven
                // characters for any of them, e.g. "MODE_VALUE2" becomes "MODE".
                label = name.substring(0, name.length() - SUB_LENGTH_SEVEN);
            } else if (name.endsWith(STATE_NAME_SINGLE)) {
                label = name.substring(0, name.length() - SUB_LENGTH_SEVEN);
            } else {
                // A name with none of the listed suffixes is returned whole as its own label.
                label = name;
            }
        } else {
            Log.e(TAG, "getFieldName:The repair command are invalid");
        }
        return label;
    }

    /**
     * 根据名字的后缀获取状态属性，如ON、OFF、LOW等
     *
     * @param name name
     * @return String
     */
    public String getFieldProp(String name) {
        // Returns just the suffix text, e.g. "WIFI_OFF" gives "OFF"; the result stays empty when
        // the name is null-like or ends in none of the tested suffixes.
        String prop = EMPTY_STRING;
        if (!NullUtil.isNull(name)) {
            if (name.endsWith(STATE_NAME_ON)) {
                prop = STATE_NAME_ON;
            } else if (name.endsWith(STATE_NAME_OFF)) {
                prop = STATE_NAME_OFF;
            } else if (name.endsWith(STATE_NAME_LOW)) {
                prop = STATE_NAME_LOW;
            } else if (name.endsWith(STATE_NAME_MID)) {
                prop = STATE_NAME_MID;
            } else if (name.endsWith(STATE_NAME_HIG)) {
                prop = STATE_NAME_HIG;
            } else if (name.endsWith(STATE_NAME_VALUE1)) {
                prop = STATE_NAME_VALUE1;
            } else if (name.endsWith(STATE_NAME_VALUE2)) {
                prop = STATE_NAME_VALUE2;
            } else if (name.endsWith(STATE_NAME_VALUE3)) {
                prop = STATE_NAME_VALUE3;
            } else {
                // SINGLE has no branch here, so a name ending in SINGLE is logged and yields the
                // empty string.
                Log.e(TAG, "prop error ");
            }
        } else {
            Log.e(TAG, "getFieldProp:The repair command are invalid");
        }
        return prop;
    }

    /**
     * 根据名字的后缀获取状态值
     *
     * @param name name
     * @return int
     */
    public int getFieldState(String name) {
        // Starts at STATE_SWITCH_OFF (0), which is also the result for an unknown suffix or a
        // null-like name.
        int state = STATE_SWITCH_OFF;
        if (!NullUtil.isNull(name)) {
            // Each suffix maps to its own number: "SOUND_MID" gives STATE_PROGRESS_MID, which is
            // 1, and "MODE_VALUE3" gives STATE_VALUE3, which is 2.
            if (name.endsWith(STATE_NAME_ON)) {
                state = STATE_SWITCH_ON;
            } else if (name.endsWith(STATE_NAME_OFF)) {
                state = STATE_SWITCH_OFF;
            } else if (name.endsWith(STATE_NAME_LOW)) {
                state = STATE_PROGRESS_LOW;
            } else if (name.endsWith(STATE_NAME_MID)) {
                state = STATE_PROGRESS_MID;
            } else if (name.endsWith(STATE_NAME_HIG)) {
                state = STATE_PROGRESS_HIG;
            } else if (name.endsWith(STATE_NAME_VALUE1)) {
                state = STATE_VALUE1;
            } else if (name.endsWith(STATE_NAME_VALUE2)) {
                state = STATE_VALUE2;
            } else if (name.endsWith(STATE_NAME_VALUE3)) {
                state = STATE_VALUE3;
            } else {
                Log.e(TAG, "state error ");
            }
            Log.i(TAG, "state == " + state);
        } else {
            Log.e(TAG, "getFieldState:The repair command are invalid");
        }
        return state;
    }

    /**
     * 获取远程修复所有修复项
     *
     * @return Map
     */
    public Map<String, RemoteRepairData> getRepairMap() {
        // Every call reruns all the groups in this order and creates new entries for the same
        // keys, so a later group overwrites an earlier one. For example,
        // REPAIR_SETTING_CLERA_CACHE_APPS is first put with type 33 by the software group and then
        // replaced with type 138 by repairMapPutAppCrashNoResponseValue.
        repairMapPutDisplayValue();
        repairMapPutSoftWareValue();
        repairMapPutSystemValue();
        repairMapPutSettingValue();
        repairMapPutBatteryValue();
        repairMapPutNetWorkValue();
        repairMapPutLocationValue();
        repairMapPutSimValue();
        repairMapPutAppDisplay();
        repairMapPutSmsValue();
        repairMapPutContactValue();
        repairMapPutGalleryValue();
        repairMapPutAppCrashNoResponseValue();
        // Runs last so that entries from the asset replace any built-in entry with the same id.
        loadConfig();
        // Keys are added or replaced here but never removed, and the caller gets the live map.
        return mRepairMaps;
    }

    /**
     * The cache-clearing id reuses a key already put by repairMapPutSoftWareValue; because this
     * group runs later, its type 138 entry is the one that survives.
     */
    private void repairMapPutAppCrashNoResponseValue() {
        mRepairMaps.put("REPAIR_SETTING_CLERA_CACHE_APPS",
            new RemoteRepairData(R.string.rr_repair_setting_clear_catch_app, EMPTY_STRING, 138));
        mRepairMaps.put("REPAIR_SETTINGS_SYSTEM_COMPONENTS_WEBVIEW",
            new RemoteRepairData(R.string.rr_repair_result_mutual_set, EMPTY_STRING, 140));
    }

    /**
     * Gallery entries use the two-argument constructor. Only the magazine item gets a sub text
     * (for show state 0) and starts unchecked, and only the cached-album item gets a state label
     * and a GalleryManualRepair.
     */
    private void repairMapPutGalleryValue() {
        RemoteRepairData remoteRepairData =
            new RemoteRepairData(R.string.rr_repair_settings_close_magazine, 122);
        remoteRepairData.setSubTextMaps(0, R.string.rr_repair_settings_close_magazine_subtext);
        remoteRepairData.setIsChecked(false);
        mRepairMaps.put("REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE", remoteRepairData);
        RemoteRepairData noTouchData =
            new RemoteRepairData(R.string.rr_repair_settings_mistouch_prevention, 123);
        mRepairMaps.put("REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH", noTouchData);

        RemoteRepairData cacheImgData =
            new RemoteRepairData(R.string.rr_repair_shielding_cached_album, 124);
        cacheImgData.setStateText(mContext.getString(R.string.rr_repair_block));
        cacheImgData.setManualRepair(new GalleryManualRepair());
        mRepairMaps.put("REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG",
            cacheImgData);
    }

    /**
     * SMS clear-data entry whose manual repair targets the package name reported by SmsRepairUtil,
     * with a delete label and a sub text for show state 0.
     */
    private void repairMapPutSmsValue() {
        RemoteRepairData smsClearData = new RemoteRepairData(R.string.rr_repair_sms_clear_data,
            EMPTY_STRING, 87);
        smsClearData.setStateText(mContext.getString(R.string.rr_repair_delete));
        smsClearData.setSubTextMaps(0, R.string.rr_repair_sms_clear_data_subtext);
        smsClearData.setManualRepair(new SettingsManualRepair(SmsRepairUtil.getSmsPkgName()));
        mRepairMaps.put("REPAIR_SETTINGS_MMS_CLEAR_DATA", smsClearData);
    }

    /**
     * Contacts clear-data entry shaped like the SMS one, with the manual repair aimed at the
     * package reported by ContactRepairUtil.
     */
    private void repairMapPutContactValue() {
        RemoteRepairData clearData = new RemoteRepairData(R.string.rr_repair_contact_clear_data,
            EMPTY_STRING, 91);
        clearData.setStateText(mContext.getString(R.string.rr_repair_delete));
        clearData.setSubTextMaps(0, R.string.rr_repair_contact_clear_data_content);
        clearData.setManualRepair(new SettingsManualRepair(ContactRepairUtil.getContactPkgName()));
        mRepairMaps.put("REPAIR_SETTINGS_CONTACTS_CLEAR_DATA", clearData);
    }

    /**
     * A null context or asset manager skips the XML silently, and a failed open is only logged; in
     * both cases the map keeps only the built-in entries.
     */
    private void loadConfig() {
        if (mContext == null || mContext.getAssets() == null) {
            return;
        }
        InputStream inputStream = null;
        try {
            inputStream = mContext.getAssets().open(CONFIG_FILE_NAME);
            parseXml(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "open asset failed");
        } finally {
            // Runs on every path, including when open failed and the stream variable is still
            // null.
            FileUtils.closeFileStreamNotThrow(inputStream);
        }
    }

    /**
     * Feeds the stream to a pull parser and hands each event to parseXmlInner until END_DOCUMENT.
     */
    private void parseXml(InputStream inputStream) {
        XmlPullParser parser = XmlInsertUtils.newPullParser();
        try {
            parser.setInput(inputStream, StandardCharsets.UTF_8.toString());
            int type = parser.getEventType();
            // The current event is handled before next() is called, so the initial START_DOCUMENT
            // event also reaches parseXmlInner.
            while (type != XmlPullParser.END_DOCUMENT) {
                parseXmlInner(parser, type);
                type = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException
            | Resources.NotFoundException e) {
            // Any parse, I/O, number or resource error stops the loop, but entries already stored
            // by earlier end tags stay in the map. Resources.NotFoundException can come from
            // parseRemoteRepairData resolving an unknown state text name.
            Log.e(TAG, "load xml error");
        }
    }

    private void parseXmlInner(XmlPullParser parser, int type) {
        // Events without a name, such as document start or text, only have their type logged.
        if (parser == null || parser.getName() == null) {
            Log.e(TAG, "type: " + type);
        } else if (type == XmlPullParser.START_TAG) {
            switch (parser.getName()) {
                case REMOTE_REPAIR_DATA:
                    // Replaces the current entry; it becomes null when the type attribute is
                    // missing or not a number.
                    mData = parseRemoteRepairData(parser);
                    break;
                case MANUAL_REPAIR:
                    // Nested tags are ignored while there is no current entry; a failed reflective
                    // load sets the manual repair to null.
                    if (mData != null) {
                        Optional<ManualRepair> manualRepair = parseManualRepair(parser);
                        mData.setManualRepair(manualRepair.orElse(null));
                    }
                    break;
                case REPAIR_ID:
                    // Must appear before the closing RemoteRepairData tag, because that tag reads
                    // mRepairId to store the entry.
                    mRepairId = parseRepairId(parser);
                    break;
                case CHECK_LISTENER:
                    if (mData != null) {
                        Optional<RepairItemCheckListener> checkListener =
                            parseCheckListener(parser);
                        // A failed load sets the listener to null on the current entry.
                        mData.setCheckListener(checkListener.orElse(null));
                    }
                    break;
                default:
                    Log.e(TAG, "unknown tag: " + parser.getName());
                    break;
            }
        } else if (type == XmlPullParser.END_TAG) {
            // Only the closing RemoteRepairData tag commits an entry; closing tags of nested
            // elements are ignored. Whatever mRepairId and mData hold at this point, including
            // null, is stored as it is.
            if (REMOTE_REPAIR_DATA.equals(parser.getName())) {
                mRepairMaps.put(mRepairId, mData);
            }
        } else {
            Log.e(TAG, "type: " + type);
        }
    }

    private RemoteRepairData parseRemoteRepairData(XmlPullParser parser) {
        // All attributes are read first from the parser's current namespace; any attribute that is
        // missing comes back as null.
        String nameSpace = parser.getNamespace();
        int textId = getStringId(parser.getAttributeValue(nameSpace, TITLE_RES_NAME));
        String strType = parser.getAttributeValue(nameSpace, TYPE);
        String stateResName = parser.getAttributeValue(nameSpace, STATE_RES_NAME);
        String showState = parser.getAttributeValue(nameSpace, SHOW_STATE);
        String subTextResName = parser.getAttributeValue(nameSpace, SUB_TEXT_RES);
        String dataProp = parser.getAttributeValue(nameSpace, DATA_PROP);
        String propValue = parser.getAttributeValue(nameSpace, PROP_VALUE);
        RemoteRepairData remoteRepairData = null;
        try {
            // type is parsed before the constructor runs, so a missing or non-numeric type leaves
            // the result null. A bad showState fails after construction and returns the entry
            // without sub text or state text.
            remoteRepairData = new RemoteRepairData(textId, Integer.parseInt(strType));
            remoteRepairData.setDataProp(dataProp);
            remoteRepairData.setPropValue(propValue);
            // Sub text is set only when both showState and subTextRes are present, keyed by the
            // numeric show state; showState="1" maps state 1 to that string.
            if (!NullUtil.isNull(showState) && !NullUtil.isNull(subTextResName)) {
                int subTextRes = getStringId(subTextResName);
                remoteRepairData.setSubTextMaps(Integer.parseInt(showState), subTextRes);
            }
            // Three cases: an absent attribute leaves the state text from the constructor, an
            // empty value sets an empty label, and any other value is resolved as a string
            // resource name.
            if (stateResName != null) {
                if (EMPTY_STRING.equals(stateResName)) {
                    remoteRepairData.setStateText(EMPTY_STRING);
                } else {
                    int stateResId = getStringId(stateResName);
                    // getIdentifier returns 0 for an unknown name, and getString(0) throws
                    // Resources.NotFoundException, which escapes to parseXml and ends the whole
                    // parse.
                    remoteRepairData.setStateText(mContext.getString(stateResId));
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "int parse exception");
        }
        return remoteRepairData;
    }

    /**
     * Resolves a string resource name in this app's package to its id, giving 0 when no such
     * resource exists.
     */
    private int getStringId(String key) {
        return mContext.getResources().getIdentifier(key, TYPE_STRING, mContext.getPackageName());
    }

    private Optional<ManualRepair> parseManualRepair(XmlPullParser parser) {
        String nameSpace = parser.getNamespace();
        // className is a simple name; it is resolved against ManualRepair's own package below.
        String row = parser.getAttributeValue(nameSpace, CLASS_NAME);
        // getPackage can be null when no package information is available, in which case no class
        // can be built.
        if (ManualRepair.class.getPackage() == null) {
            return Optional.empty();
        }
        // A className of "SettingsManualRepair" loads that class from ManualRepair's package.
        String className = ManualRepair.class.getPackage().getName() + DOT + row;
        try {
            Class clazz = Class.forName(className);
            // newInstance needs an accessible no-argument constructor; otherwise the exception is
            // logged and no repair is attached.
            Object object = clazz.newInstance();
            // Starts at index 1, so the first attribute in document order is never passed to a
            // setter. className is expected first; if another attribute comes first, className
            // reaches this loop and a setclassName method is looked up.
            for (int i = 1, length = parser.getAttributeCount(); i < length; ++i) {
                String name = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                // An attribute named X calls a public setX(String) with its raw value, so the name
                // must match the setter's suffix case-sensitively (an attribute named Title calls
                // setTitle). A missing setter raises NoSuchMethodException and the object is
                // discarded.
                clazz.getMethod(SET + name, String.class).invoke(object, value);
            }
            // A class that loads but is not a ManualRepair is dropped without a log.
            if (object instanceof ManualRepair) {
                return Optional.of((ManualRepair) object);
            }
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException
            | IllegalAccessException | ClassNotFoundException e) {
            Log.e(TAG, "parseManualRepair error");
        }
        return Optional.empty();
    }

    /**
     * Same package-relative lookup as parseManualRepair, done against RepairItemCheckListener's
     * package, but no other attributes are applied to the instance.
     */
    private Optional<RepairItemCheckListener> parseCheckListener(XmlPullParser parser) {
        String nameSpace = parser.getNamespace();
        String row = parser.getAttributeValue(nameSpace, CLASS_NAME);
        if (RepairItemCheckListener.class.getPackage() == null) {
            return Optional.empty();
        }
        String className = RepairItemCheckListener.class.getPackage().getName() + DOT + row;
        try {
            Object object = Class.forName(className).newInstance();
            if (object instanceof RepairItemCheckListener) {
                return Optional.of((RepairItemCheckListener) object);
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            Log.e(TAG, "parse RepairItemCheckListener error");
        }
        return Optional.empty();
    }

    /**
     * Returns the id attribute, or null when the element does not have it.
     */
    private String parseRepairId(XmlPullParser parser) {
        String nameSpace = parser.getNamespace();
        return parser.getAttributeValue(nameSpace, ID);
    }

    /**
     * Built-in display and sound entries, each given as title resource, a key or empty string, and
     * a type code; several different keys share the same type code.
     */
    private void repairMapPutDisplayValue() {
        mRepairMaps.put("REPAIR_SETTING_COLORCORRECTION_SWITCH", new RemoteRepairData(
            R.string.rr_remote_colormodify_switch, "accessibility_display_daltonizer_enabled",
            STATE_SWITCH_ON));

        mRepairMaps.put("REPAIR_SETTING_MAGINFICATION_SWITCH", new RemoteRepairData(
            R.string.rr_remote_gestureenlarge_switch,
            "accessibility_display_magnification_enabled",
            STATE_SWITCH_ON));

        mRepairMaps.put("REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH",
            new RemoteRepairData(R.string.rr_repair_auto_rotation,
                "accelerometer_rotation", 3));

        mRepairMaps.put("REPAIR_SETTING_NFC_SWITCH",
            new RemoteRepairData(R.string.rr_repair_nfc, EMPTY_STRING, 20));

        mRepairMaps.put("REPAIR_SETTING_SMART_RESOLUTION_SWITCH",
            new RemoteRepairData(R.string.rr_repair_low_resolution_switch, "low_resolution_switch",
                2));

        mRepairMaps.put("REPAIR_SETTING_DISPLAY_CARRIER_NAME_SWITCH", new RemoteRepairData(
            R.string.rr_repair_show_carrier_name, "hw_status_bar_operators",
            3));

        mRepairMaps.put("REPAIR_SETTING_EYES_PEOTECTION_MODE_SWITCH", new RemoteRepairData(
            R.string.rr_repair_eyes_protect_mode_always, "eyes_protection_mode",
            3));

        mRepairMaps.put("REPAIR_SETTING_EYE_COMFORT_SCHEDULE_SWITCH", new RemoteRepairData(
            R.string.rr_repair_eyes_protect_mode_schedule, "eye_comfort_schedule_switch",
            3));

        mRepairMaps.put("REPAIR_SETTING_EYE_MODE_SWITCH",
            new RemoteRepairData(R.string.rr_repair_eyes_protect_mode_always, "eye_mode_switch",
                3));

        mRepairMaps.put("REPAIR_SETTING_HW_NATURAL_TONE_DISPLAY_SWITCH", new RemoteRepairData(
            R.string.rr_repair_natural_tone_display, "hw_natural_tone_display_switch",
            3));

        // The state labels' array resource is looked up by key at build time and passed with the entry.
        int stateText = Utils.getArray(RR_COLOR_TEMPERATURE_MODE);
        // Same entry shape as the others, plus the label array resolved just above.
        mRepairMaps.put("REPAIR_SETTING_COLOR_TEMPERATURE_MODE", new RemoteRepairData(
            R.string.rr_repair_color_temperature_mode, "color_temperature_mode",
            3, stateText));

        mRepairMaps.put("REPAIR_SETTING_DISPLAY_TRAFFIC_SWITCH",
            new RemoteRepairData(R.string.rr_repair_traffic_switch, "traffic_switch",
                3));

        // Empty key with its own type code, unlike the keyed switches around it.
        mRepairMaps.put("REPAIR_SETTING_VIBRATES_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_vibrates_when_ring, EMPTY_STRING, 22));

        mRepairMaps.put("REPAIR_SETTING_SCREEN_LOCK_SOUND_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_screen_look_sounds, "lockscreen_sounds_enabled",
            3));
    }

    /**
     * Built-in app and notification entries; the two app-market items carry an activity class name
     * in the key position, each with its own type code.
     */
    private void repairMapPutSoftWareValue() {
        mRepairMaps.put("REPAIR_SETTING_SMART_NOTIFICATIONS_SWITCH", new RemoteRepairData(
            R.string.rr_repair_smart_notification_on, "smart_notification_switch",
            32));

        mRepairMaps.put("REPAIR_SETTING_NOTIFICATION_METHOD_SWITCH",
            new RemoteRepairData(R.string.rr_repair_notification_method, EMPTY_STRING,
                36, Utils.getArray(RR_STATE_NOTIFICATION)));

        mRepairMaps.put("REPAIR_SETTING_SINGLE_HAND_KEYBOARD_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_single_hand, "single_hand_switch",
            3));

        mRepairMaps.put("REPAIR_APPGALLERY_SEARCH", new RemoteRepairData(
            R.string.rr_repair_appgallery_search, "com.huawei.appmarket.MarketActivity",
            60));

        // This id is overwritten later by repairMapPutAppCrashNoResponseValue, so the type 33
        // entry does not survive getRepairMap.
        mRepairMaps.put("REPAIR_SETTING_CLERA_CACHE_APPS", new RemoteRepairData(
            R.string.rr_repair_setting_clear_catch_app, EMPTY_STRING, 33));

        mRepairMaps.put("REPAIR_SETTING_DATA_SAVER_APPS_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_app_data_save, EMPTY_STRING, 35));

        mRepairMaps.put("REPAIR_SETTING_LAUNCH_APPS_SWITCH", new RemoteRepairData(
            R.string.rr_repair_app_launch_manage, EMPTY_STRING, 38));

        mRepairMaps.put("REPAIR_SETTING_ALLOW_NOTIFICATIONS_SWITCH", new RemoteRepairData(
            R.string.rr_repair_allow_notification, EMPTY_STRING, 30));

        mRepairMaps.put("REPAIR_SETTING_NOTIFICATIONS_CLEAR", new RemoteRepairData(
            R.string.rr_repair_clear_notifications, EMPTY_STRING, 44));

        mRepairMaps.put("REPAIR_SETTING_APP_TWIN_SWITCH", new RemoteRepairData(
            R.string.rr_repair_app_twin, EMPTY_STRING, 49));

        mRepairMaps.put("REPAIR_MANUAL_APPGALLERY_WECHAT_UPDATE", new RemoteRepairData(
            R.string.rr_repair_appgallery_search_wechat, "com.huawei.appmarket.MarketActivity",
            67));
    }

    /**
     * Per-app display entries; the ratio and top-screen items take label arrays, while the rest
     * use only title and type.
     */
    private void repairMapPutAppDisplay() {
        mRepairMaps.put("REPAIR_SETTINGS_APP_BANNERS", new RemoteRepairData(
            R.string.rr_repair_app_banners, EMPTY_STRING, 68));

        mRepairMaps.put("REPAIR_SETTINGS_APP_DRAW_OVER_OTHER", new RemoteRepairData(
            R.string.rr_repair_app_draw_over_other, EMPTY_STRING, 69));

        mRepairMaps.put("REPAIR_SETTINGS_APP_DISPLAY_RATIO", new RemoteRepairData(
            R.string.rr_repair_app_display_ratio, EMPTY_STRING, 70,
            Utils.getArray(RR_DISPLAY_RATIO_INFO)));

        mRepairMaps.put("REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY", new RemoteRepairData(
            R.string.rr_repair_app_top_screen_display, EMPTY_STRING, 71,
            Utils.getArray(RR_TOP_SCREEN_DISPLAY_INFO)));

        mRepairMaps.put("REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY", new RemoteRepairData(
            R.string.rr_repair_app_full_screen_display, EMPTY_STRING, 72));
    }

    /**
     * Built-in system entries; the update item carries an activity class name in the key position.
     */
    private void repairMapPutSystemValue() {
        mRepairMaps.put("REPAIR_SETTING_NAVIDOCK_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_navidock_switch, "float_task_state", STATE_SWITCH_ON));

        mRepairMaps.put("REPAIR_SETTING_USBDEBUG_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_usbdebug_switch, "adb_enabled", 2));

        mRepairMaps.put("REPAIR_SETTING_DATA_SAVER_SWITCH", new RemoteRepairData(
            R.string.rr_repair_data_save, EMPTY_STRING, 24));

        mRepairMaps.put("REPAIR_SETTING_DUAL_CLOCKS_SWITCH", new RemoteRepairData(
            R.string.rr_repair_dual_clocks, EMPTY_STRING, 39));

        mRepairMaps.put("REPAIR_SETTING_LAUNCH_AUTO_SWITCH", new RemoteRepairData(
            R.string.rr_repair_launch_auto, EMPTY_STRING, 41));

        mRepairMaps.put("REPAIR_SETTING_AUTO_TIME_ZONE_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_date_time_zone_auto, EMPTY_STRING,
            42));

        mRepairMaps.put("REPAIR_SETTING_GLOVE_MODE_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_glove_mode, "glove_file_node",
            3));

        mRepairMaps.put("REPAIR_SETTING_SCREEN_TOUCH_SOUND_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_screen_touch, "sound_effects_enabled",
            3));

        mRepairMaps.put("REPAIR_SETTING_COVER_MODE_SWITCH",
            new RemoteRepairData(R.string.rr_repair_setting_cover_mode, "cover_enabled", 2));

        mRepairMaps.put("REPAIR_SETTING_FINGER_PRINT_TAKE_PHOTO_SWITCH",
            new RemoteRepairData(R.string.rr_repair_app_fp_take_photo, "fp_take_photo",
                STATE_SWITCH_ON));

        mRepairMaps.put("REPAIR_SETTING_CLOSE_MAPLE_SYSTEM", new RemoteRepairData(
            R.string.rr_repair_setting_system_reboot_condition_detected, EMPTY_STRING,
            53));

        mRepairMaps.put("REPAIR_SETTING_SOFTWARE_UPDATE", new RemoteRepairData(
            R.string.rr_repair_software_update,
            "com.huawei.android.hwouc.ui.activities.MainEntranceActivity",
            54));

        // The system-components entry is put only when the CommonUtils OS check returns false;
        // otherwise that key is left as it was.
        if (!CommonUtils.isHarmonyOs()) {
            mRepairMaps.put("REPAIR_SETTINGS_SYSTEM_COMPONENTS", new RemoteRepairData(
                R.string.rr_repair_setting_system_components, EMPTY_STRING,
                86));
        }
    }

    /**
     * Built-in general setting entries, ending with the color group added through
     * repairMapPutColorSettings.
     */
    private void repairMapPutSettingValue() {
        mRepairMaps.put("REPAIR_SETTING_NOTEBARLIGHT_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_notebarlight_switch,
            "notification_light_pulse", 3));

        mRepairMaps.put("REPAIR_SETTING_NOTEBARAUTOSCREEN_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_notebarautoscreen_switch, "wakeup_when_receive_notification",
            STATE_SWITCH_ON));

        mRepairMaps.put("REPAIR_SETTING_AUTOLIGHT_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_autolight_switch, "screen_brightness_mode",
            3));

        mRepairMaps.put("REPAIR_SETTING_SLEEPTIME_SWITCH",
            new RemoteRepairData(R.string.rr_repair_setting_sleeptime_switch,
                "screen_off_timeout", 8));

        mRepairMaps.put("REPAIR_SETTING_AIRPLANE_MODE",
            new RemoteRepairData(R.string.rr_repair_airplane_mode,
                "airplane_mode_on", 2));

        // Three sound entries share type 5 and an empty key, differing only in id and title.
        mRepairMaps.put("REPAIR_SETTING_SOUND", new RemoteRepairData(
            R.string.rr_repair_setting_sound, EMPTY_STRING, 5));

        mRepairMaps.put("REPAIR_SETTING_SOUND_MUSIC", new RemoteRepairData(
            R.string.rr_repair_setting_sound_music, EMPTY_STRING, 5));

        mRepairMaps.put("REPAIR_SETTING_SOUND_ALARM", new RemoteRepairData(
            R.string.rr_repair_setting_sound_alarm, EMPTY_STRING, 5));

        mRepairMaps.put("REPAIR_SETTING_BLUETOOTH_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_bluetooth_switch, EMPTY_STRING, 6));

        mRepairMaps.put("REPAIR_SETTING_BLUETOOTH_TETHERING_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_bluetooth_tethering_switch, EMPTY_STRING,
            7));

        mRepairMaps.put("REPAIR_SETTING_SHOW_STEP_COUNT_SWITCH",
            new RemoteRepairData(R.string.rr_repair_show_step_count, EMPTY_STRING,
                47));

        // The text-size item takes a label array for its several sizes.
        mRepairMaps.put("REPAIR_SETTING_TEXT_SIZE_SWITCH", new RemoteRepairData(
            R.string.rr_repair_text_size, EMPTY_STRING, 48,
            Utils.getArray(RR_SETTING_TEXT_SIZE)));

        mRepairMaps.put("REPAIR_COMMUNICATION_ENHANCEMENT", new RemoteRepairData(
            R.string.rr_repair_enhance_communication_compatibility, EMPTY_STRING,
            50));

        mRepairMaps.put("REPAIR_SETTING_VIBRATE_WHEN_SILENT_SWITCH",
            new RemoteRepairData(R.string.rr_repair_setting_vibrate_in_silent_mode,
                "vibirate_when_silent", 2));

        mRepairMaps.put("REPAIR_SETTING_DATACON_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_datacon_switch, EMPTY_STRING, 10));
        // The color entries are put as part of this group's call, so they take part in the same
        // overwrite order.
        repairMapPutColorSettings();
    }

    /**
     * Color and accessibility display entries; the daltonizer key is also put under a different id
     * by repairMapPutDisplayValue.
     */
    private void repairMapPutColorSettings() {
        mRepairMaps.put("REPAIR_SETTING_COLOR_ADJUSTMENT_SWITCH", new RemoteRepairData(
            R.string.rr_repair_color, "color_mode_switch", 3,
            Utils.getArray(COLOR_SETTINGS_VALUE_RES_KEY)));

        mRepairMaps.put("REPAIR_SETTING_ACCESSIBILE_DISPLAY_DALTONIER_ENABLE_SWITCH",
            new RemoteRepairData(R.string.rr_remote_colormodify_switch,
                "accessibility_display_daltonizer_enabled", 1));

        mRepairMaps.put("REPAIR_SETTING_ACCESSIBILE_DISPLAY_INVERSION_ENABLE_SWITCH",
            new RemoteRepairData(R.string.rr_repair_accessibility_display_inversion_enabled,
                "accessibility_display_inversion_enabled", 1));

        mRepairMaps.put("REPAIR_SETTING_UI_MODE_NIGHT_SWITCH",
            new RemoteRepairData(R.string.rr_repair_dark_night_mode, EMPTY_STRING, 3));
    }

    /**
     * Built-in battery entries, three of which carry activity class names in the key position.
     */
    private void repairMapPutBatteryValue() {
        mRepairMaps.put("REPAIR_SETTING_ONE_KEY_SAVE_POWER", new RemoteRepairData(
            R.string.rr_repair_one_key_save_power,
            "com.huawei.systemmanager.power.ui.PowerWholeCheckActivity",
            56));

        mRepairMaps.put("REPAIR_SETTING_BATTERY_PERCENTAGE_SWITCH", new RemoteRepairData(
            R.string.rr_repair_battery_percentage, "battery_percent_switch",
            34, Utils.getArray(RR_STATE_BATTERY)));

        mRepairMaps.put("REPAIR_SETTING_IGNORE_BATTERY_OPTIMIZATION", new RemoteRepairData(
            R.string.rr_repair_ignore_battery_optimization,
            "com.android.settings.Settings$HighPowerApplicationsActivity",
            58));

        mRepairMaps.put("REPAIR_SETTING_MANAGE_MANUALLY", new RemoteRepairData(
            R.string.rr_repair_manage_manually,
            "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity",
            59));

        // Only the title resource depends on power-saving mode; id, key and type 14 are the same
        // either way.
        if (CommonUtils.isPowerSavingMode()) {
            mRepairMaps.put("REPAIR_SETTING_BATTSAVE_SWITCH", new RemoteRepairData(
                R.string.rr_repair_setting_battsave_switch, "SmartModeStatus", 14));
        } else {
            mRepairMaps.put("REPAIR_SETTING_BATTSAVE_SWITCH", new RemoteRepairData(
                R.string.rr_repair_setting_battsave_switch_version11,
                "SmartModeStatus", 14));
        }

        String highPowerPkgName = "com.huawei.systemmanager";
        // Picks the activity path by system version: below 9.0.0 the spacecleanner path, otherwise
        // the appfeature one, under the same id and type 55.
        if (CompareVersionUtil.isLowerVersion("9.0.0")) {
            mRepairMaps.put("REPAIR_SETTING_SYSTEM_OPTIMIZATION", new RemoteRepairData(
                R.string.rr_repair_system_optimization,
                highPowerPkgName + ".spacecleanner.SpaceCleanActivity", 55));
        } else {
            mRepairMaps.put("REPAIR_SETTING_SYSTEM_OPTIMIZATION", new RemoteRepairData(
                R.string.rr_repair_system_optimization,
                highPowerPkgName + ".appfeature.spacecleaner.SpaceCleanActivity",
                55));
        }
    }

    /**
     * Built-in network entries; several titles switch between plain and _o variants depending on
     * Utils.isOreoVersionChina().
     */
    private void repairMapPutNetWorkValue() {
        mRepairMaps.put("REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH", new RemoteRepairData(
            R.string.rr_repair_keep_wlan_on_during_sleep,
            EMPTY_STRING, 31));

        mRepairMaps.put("REPAIR_SETTING_AUTO_SYNC_DATA_SWITCH", new RemoteRepairData(
            R.string.rr_repair_auto_sync_data, EMPTY_STRING,
            21));

        // Data-connection entries with label arrays for their multi-option states.
        mRepairMaps.put("REPAIR_SETTING_WLAN_UNAVAILABLE", new RemoteRepairData(
            R.string.rr_repair_setting_data_conn_mode, EMPTY_STRING,
            27, Utils.getArray(RR_WIFI_TO_PDP)));

        mRepairMaps.put("REPAIR_SETTING_DEFAULT_MOBILE_DATA", new RemoteRepairData(
            R.string.rr_repair_setting_default_data, EMPTY_STRING,
            29, Utils.getArray(RR_DEFAULT_DATA_CONN)));

        // Title resource chosen by name through Utils.getString, using the _o name when
        // Utils.isOreoVersionChina() is true.
        mRepairMaps.put("REPAIR_SETTING_WIFI_SWITCH", new RemoteRepairData(
            Utils.getString(Utils.isOreoVersionChina() ? "rr_repair_setting_wifi_switch_o"
                : "rr_repair_setting_wifi_switch"), EMPTY_STRING, 4));

        mRepairMaps.put("REPAIR_SETTING_WLAN_SCAN_SWITCH", new RemoteRepairData(
            Utils.getString(Utils.isOreoVersionChina() ? "rr_repair_wlan_scan_switch_o"
                : "rr_repair_wlan_scan_switch"), "wifi_scan_always_enabled", 2));

        mRepairMaps.put("REPAIR_SETTING_NOTEBARNETSPEED_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_notebarnetspeed_switch, "show_network_speed_enabled",
            3));

        mRepairMaps.put("REPAIR_SETTING_DATA_ROAMING_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_dataroaming_switch, EMPTY_STRING,
            15));

        mRepairMaps.put("REPAIR_SETTING_NETWORKED_APPS_SWITCH", new RemoteRepairData(
            R.string.rr_repair_network_apps, EMPTY_STRING, 37));

        mRepairMaps.put("REPAIR_SETTING_WLAN_AND_SWITCH", new RemoteRepairData(
            Utils.getString(Utils.isOreoVersionChina() ? "rr_repair_setting_wlans_switch_o"
                : "rr_repair_setting_wlans_switch"), "smart_network_switching",
            3));

        // Here the variant is picked between two resource constants directly rather than by name,
        // and a label array is added.
        mRepairMaps.put("REPAIR_SETTING_KEEP_WLAN_ON_DURING_SLEEP",
            new RemoteRepairData(Utils.isOreoVersionChina() ? R.string.rr_repair_setting_keep_wlan_on_during_sleep_o
                : R.string.rr_repair_setting_keep_wlan_on_during_sleep, EMPTY_STRING, 40,
                Utils.getArray(RR_KEEP_WLAN_ON_DURING_CHARGE)));

        mRepairMaps.put("REPAIR_SETTING_MOBILE_NETWORK_CARRIER_SWITCH", new RemoteRepairData(
            R.string.rr_repair_network_carrier, EMPTY_STRING, 43));

        mRepairMaps.put("REPAIR_SETTING_PORTABLE_WLAN_HOTSPOT_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_wlan_hotspot,
            "com.android.settings.Settings$WifiApSettingsActivity", 61));
    }

    /**
     * Built-in location entries.
     */
    private void repairMapPutLocationValue() {
        mRepairMaps.put("REPAIR_SETTING_GPS_SWITCH", new RemoteRepairData(
            R.string.rr_repair_setting_location_switch, "location_mode",
            23));

        mRepairMaps.put("REPAIR_SETTING_GPS_MODE", new RemoteRepairData(
            R.string.rr_repair_setting_gps_mode, EMPTY_STRING, 66));

        // Shares key location_mode and type 23 with REPAIR_SETTING_GPS_SWITCH, but adds a sub text
        // for STATE_SWITCH_ON whose wording is chosen by Utils.isChinaVersion().
        RemoteRepairData locationData = new RemoteRepairData(
            R.string.rr_repair_setting_access_my_location, "location_mode",
            23);
        if (Utils.isChinaVersion()) {
            locationData.setSubTextMaps(STATE_SWITCH_ON,
                R.string.rr_repair_setting_access_my_location_subtext);
        } else {
            locationData.setSubTextMaps(STATE_SWITCH_ON,
                R.string.rr_repair_setting_access_my_location_subtext_oversea);
        }
        mRepairMaps.put("REPAIR_SETTINGS_ACESS_MY_LOCATION", locationData);
    }

    /**
     * Built-in SIM and call entries; REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH shares type 31 with the
     * network group's always-on item.
     */
    private void repairMapPutSimValue() {
        mRepairMaps.put("REPAIR_SETTING_ENABLE_4G_SWITCH", new RemoteRepairData(
            R.string.rr_repair_enable_4G, EMPTY_STRING, 46));

        mRepairMaps.put("REPAIR_SETTING_ENABLE_5G_SWITCH", new RemoteRepairData(
            R.string.rr_repair_enable_5G, EMPTY_STRING, 125));

        mRepairMaps.put("REPAIR_SETTINGS_ACTIVE_SIMCARD", new RemoteRepairData(
            R.string.rr_repair_active_sim_cade, EMPTY_STRING, 45));

        mRepairMaps.put("REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH", new RemoteRepairData(
            R.string.rr_repair_data_always_on, EMPTY_STRING,
            31));

        mRepairMaps.put("REPAIR_SETTING_DUAL_SIM_4G_SWITCH",
            new RemoteRepairData(R.string.rr_repair_setting_dual_sim_4g,
                EMPTY_STRING, 62));

        mRepairMaps.put("REPAIR_SETTING_RESET_TO_DEFAULT_APN",
            new RemoteRepairData(R.string.rr_repair_setting_reset_to_default_apn,
                EMPTY_STRING, 63));

        mRepairMaps.put("REPAIR_SETTING_POWER_BUTTON_ENDS_CALL_SWITCH",
            new RemoteRepairData(R.string.rr_repair_setting_power_button_ends_call,
                EMPTY_STRING, 64));

        mRepairMaps.put("REPAIR_SETTING_VOLTE_HD_CALLS_SWITCH",
            new RemoteRepairData(R.string.rr_repair_setting_volte_hd_calls,
                EMPTY_STRING, 65));

        mRepairMaps.put("REPAIR_SETTING_FINGER_PRINT_ANSWER_CALL_SWITCH",
            new RemoteRepairData(R.string.rr_repair_app_fp_answer_call, "fp_answer_call",
                1));

        String dsdsCardNameNew = "com.huawei.dsdscardmanager.HWCardManagerActivity";
        String dsdsCardNameOld = "com.huawei.android.dsdscardmanager.HWCardManagerActivity";

        // Uses the application context directly rather than mContext.
        Context context = BaseApplication.getAppContext();
        String item;
        // Prefers the newer card-manager activity when MutualSettingUtil.checkApplication finds
        // it, and otherwise falls back to the older class name.
        if (MutualSettingUtil.checkApplication(context, dsdsCardNameNew)) {
            item = dsdsCardNameNew;
        } else {
            item = dsdsCardNameOld;
        }

        // Both dual-SIM entries share the chosen activity and type 57 and differ only in id and
        // title.
        mRepairMaps.put("REPAIR_SETTING_DUAL_SIM_DATA_SETTINGS", new RemoteRepairData(
            R.string.rr_repair_dual_sim_settings, item, 57));

        mRepairMaps.put("REPAIR_SETTING_DUAL_SIM_SETTINGS",
            new RemoteRepairData(R.string.rr_repair_dual_sim_data_settings, item,
                57));
    }
}
