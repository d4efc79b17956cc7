/*
 * Turns fault codes into localized description text, taken either from a cached SQLite table or
 * from string resources searched by LocalFaultDesSearch, and refreshes that table from a server
 * when DateUtil reports that UPDATE_FREQUENCY_HOUR hours have passed. Public calls only post a
 * message. The work runs on a private HandlerThread, whose FaultHandler first refreshes the cache
 * if it is due, then queries it and reports through the DescriptionListener carried by the
 * message. The cached version, its language and the time of the last successful response are kept
 * in the "fault" SharedPreferences file. They decide whether a download starts from the stored
 * version or from BASE_VERSION, and whether the database or the resources answer. After handling
 * one get or update message, the handler shuts its thread down.
 */
package com.huawei.hwdetectrepair.commonlibrary.faultdescription;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.huawei.diagnosis.connection.NetError;
import com.huawei.hwdetectrepair.commonlibrary.utils.AndroidUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ParseUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fault manager class
 *
 */
public class FaultManager {
    /**
     * Shared by every log call here; the column index constants that follow must stay in step with
     * the projection order of the query in realDescription.
     */
    private static final String TAG = "FaultManager";

    /**
     * the fault database name
     */
    private static final String DB_NAME = "fault";

    /**
     * the list size
     */
    private static final int INIT_LIST_SIZE = 10;

    /**
     * the code index
     */
    private static final int CODE_INDEX = 0;

    /**
     * the detail index
     */
    private static final int DETAIL_INDEX = 1;

    /**
     * the language index
     */
    private static final int LANGUAGE_INDEX = 2;

    /**
     * the sourceType index
     */
    private static final int SOURCE_TYPE_INDEX = 3;

    /**
     * the codeType index
     */
    private static final int CODE_TYPE_INDEX = 4;

    /**
     * fix string between number and language
     */
    private static final char SPACE = 32;

    /**
     * fix string sign if
     */
    private static final String CODE_IN = "code in ";

    /**
     * fix string sign and
     */
    private static final String AND = "and";

    /**
     * fix string sign language
     */
    private static final String LANGUAGE = "language = ";

    /**
     * fix string sign
     */
    private static final String SOURCE_TYPE = "sourceType = ";

    /**
     * These four separator characters, together with CODE_IN, AND, LANGUAGE and SOURCE_TYPE, are
     * joined by getStringBuffer into the WHERE clause of the query.
     */
    private static final char LEFT_SEPARATOR = '(';

    private static final char STRING_SEPARATOR_COMMA = ',';

    private static final char RIGHT_SEPARATOR = ')';

    /**
     * One placeholder is emitted per code, plus one each for language and sourceType, matching the
     * argument list that realDescription builds in the same order.
     */
    private static final char SIGN_SEPARATOR = '?';

    private static final int INVALID_TYPE = -1;

    /**
     * the database table name
     */
    private static final String TABLE_NAME = "fault_des";

    /**
     * message: get description
     */
    private static final int MSG_GET_DESCRIPTION = 1;

    /**
     * message: update description
     */
    private static final int MSG_UPDATE_DESCRIPTION = 2;

    /**
     * update frequency
     */
    private static final int UPDATE_FREQUENCY_HOUR = 24;

    /**
     * the encoding base version
     */
    private static final String BASE_VERSION = "20200330";

    /**
     * base language
     */
    private static final String BASE_LAN = "nolan";

    /**
     * httpsConnector key
     */
    private static final String STAT_SUCC = "Succ";

    /**
     * httpsConnector key
     */
    private static final String KEY_STATUS = "status";

    /**
     * version
     */
    private static final String KEY_VERSION = "version";

    /**
     * result
     */
    private static final String KEY_RESULT = "result";

    /**
     * key error
     */
    private static final String KEY_ERROR = "error";

    /**
     * key code
     */
    private static final String CODE_KEY = "code";

    /**
     * key detail
     */
    private static final String DETAIL = "detail";

    /**
     * key language
     */
    private static final String LANGUAGE1 = "language";

    /**
     * key source_type
     */
    private static final String SOURCE_TYPE1 = "sourceType";

    /**
     * key code_type
     */
    private static final String CODE_TYPE = "codeType";

    /**
     * key type
     */
    private static final String TYPE_KEY = "type";

    /**
     * key languages
     */
    private static final String LANGUAGES = "languages";

    /**
     * code list;
     */
    private static final String CODE_LIST = "codeList";

    /**
     * key data
     */
    private static final String DATA = "data";

    /**
     * all
     */
    private static final String ALL = "all";

    /**
     * status value meaning a new version is available
     */
    private static final String STATUS_NEW_VERSION = "1";

    /**
     * fault description preferences file
     */
    private static final String FAULT_SHARE_PREF_FILE_NAME = "fault";

    /**
     * fault description update time
     */
    private static final String FAULT_UPDATE_SHARE_PREF_TAG = "last_update_time";

    /**
     * language update tag
     */
    private static final String LAN = "lan";

    /**
     * number regex
     */
    private static final String NUMBER_REGEX = "[0-9]{8}";

    /**
     * fault detail struct list
     */
    private List<FaultDetail> mFaultDetailList;

    /**
     * the fault database
     */
    private DbHelp mDbHelper = null;

    /**
     * fault manager webHandler
     */
    private HandlerThread mHandlerThread;

    /**
     * fault manager webHandler
     */
    private Handler mHandler;

    /**
     * DescriptionListener Interface
     */
    private DescriptionListener mDescriptionListener = null;

    /**
     * the new version
     */
    private String mNewVersion;

    /**
     * the new language
     */
    private String mNewLan;

    /**
     * the application context
     */
    private Context mContext;

    /**
     * Class constructor.
     *
     * @param context Context
     */
    public FaultManager(Context context) {
        // Kept so the worker thread can reach SharedPreferences, the network check and the local
        // resource search.
        this.mContext = context;
        // The thread starts here, so every public call can post to mHandler right away.
        initializeThread();
        // The database file is only opened on the first getReadableDatabase call, and the table is
        // created there through DbHelp.onCreate.
        mDbHelper = new DbHelp(context, DB_NAME, null, 1);
    }

    private void initializeThread() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            // The null guard keeps one worker thread per instance; getLooper waits until the
            // started thread has prepared its looper, so the handler is bound to that thread.
            mHandler = new FaultHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * transform error code to description
     *
     * @param type type: 1180
     * @param codeList codeList
     * @param descriptionListener listener
     */
    public void getDescription(String type, List<String> codeList,
            DescriptionListener descriptionListener) {
        // A request is queued when a type and at least one code are given. It is also queued when
        // no listener is passed; the message then carries no listener, and handleMessage keeps
        // whatever listener field it already holds.
        if ((type != null && codeList != null && codeList.size() != 0) ||
                (descriptionListener == null)) {
            Log.d(TAG, "type is:" + type);
            // The listener travels in msg.obj and is read back in FaultHandler.handleMessage.
            Message msg = mHandler.obtainMessage(MSG_GET_DESCRIPTION,
                    descriptionListener);
            Bundle bundle = new Bundle();
            bundle.putString(TYPE_KEY, type);
            // Only an ArrayList can go through putStringArrayList. Any other List is dropped here,
            // and the handler then works on an empty list.
            if (codeList instanceof ArrayList) {
                bundle.putStringArrayList(CODE_LIST, (ArrayList<String>) codeList);
            }
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } else {
            // Reached only with a non-null listener when the type or the codes are missing or
            // empty; the empty result is delivered at once on the caller's thread.
            descriptionListener.complete(new ArrayList<FaultDetail>());
        }
    }

    /**
     * return fault descriptions
     *
     * @param type type: 1180
     * @param codes codes
     *
     * @return List
     */
    private List<FaultDetail> getDescription(String type,
            List<String> codes) { // 获取描述
        // Stores the current language for realDescription and filterFaultDetail to filter on.
        mNewLan = LanguageUtil.getLanguage();
        // The refresh attempt runs first, so a successful download is already in the table when it
        // is queried below; its boolean is only logged.
        boolean isUpdate = isUpdatedDescription(type);
        Log.d(TAG, "isUpdate:" + isUpdate);
        LocalFaultDesSearch search = new LocalFaultDesSearch(mContext);
        // 判断是否读本地字符资源
        if (!isReadLocalDesRes(search, codes)) { // 先读取本地数据库
            // The database is queried only when isReadLocalDesRes decides against the resources.
            // An empty or failed database result also falls through to the resources.
            Log.d(TAG, "get string from local database");
            List<FaultDetail> list = realDescription(type, codes);
            if (list != null && !list.isEmpty()) { // 本地数据库有值则返回
                return list;
            } else { // 本地数据库没有值读本地资源
                Log.d(TAG, "result from local database is empty");
            }
        }
        Log.d(TAG, "get string from local res");
        // Reached when resources are preferred or when the database returned no rows for these
        // codes.
        return search.getLocalFaultDesByIds(codes);
    }

    /**
     * update fault description to database
     *
     * @param type: 1180
     * @param descriptionListener listener
     **/
    public void updateDescription(String type,
            DescriptionListener descriptionListener) {
        Log.d(TAG, "type is:" + type);
        // Handled by only refreshing the cache. The listener learns the outcome through onUpdate,
        // and only when the network and frequency checks pass.
        Message msg = mHandler.obtainMessage(MSG_UPDATE_DESCRIPTION,
                descriptionListener);
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_KEY, type);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    // 下载新的描述语言
    private boolean isUpdatedDescription(String type) {
        // Returns whether fresh rows were saved. The network and frequency checks below return
        // false before any listener call, so onUpdate fires only after a download has actually
        // been attempted.
        mNewLan = LanguageUtil.getLanguage();
        // 判断网络是否正常
        if (!AndroidUtils.isNetworkConnected(mContext)) {
            Log.w(TAG, "no internet");
            return false;
        }
        // 判断更新时间
        if (!isTimeToUpdate(getLastUpdateTime(), UPDATE_FREQUENCY_HOUR)) {
            Log.d(TAG, "update fault description: frequency limit");
            return false;
        }
        boolean isSave = true;
        // 获取版本请求更新
        String oldVersion = getOldVersion();
        // The starting version depends on the stored language. When none was ever saved it reads
        // as BASE_LAN, and when it differs from the current language the stored version belongs to
        // rows in the other language; both cases request from BASE_VERSION. Example: stored
        // language en and current fr request from BASE_VERSION even if a larger version is stored.
        // Only a matching language keeps the stored version.
        String lan = getOldLan();
        // 判断新旧语言是否一致
        if (lan.equalsIgnoreCase(BASE_LAN)) { // 三方app第一次
            oldVersion = BASE_VERSION;
        } else {//新语言和之前不一样，以当前编码的字符串资源版本作为初始版本去请求
            if (!lan.equalsIgnoreCase(mNewLan)) {
                oldVersion = BASE_VERSION;
            } //version 大的说明本地资源新于数据库资源，不做操作,以原来的字符资源版本去查询是否有更新
        }
        Log.d(TAG, "oldVersion is:" + oldVersion);
        // 联网访问描述信息
        List<FaultDetail> list = downNewDescription(type, oldVersion,mNewLan);
        // 将下载的描述信息刷新到本地数据库
        if (list != null && list.size() != 0) {
            // Only a non-empty download replaces the table. An empty one, caused by a network
            // failure, a timeout, a parse failure or a reply without a new version, leaves the
            // cache and the stored version untouched.
            Log.d(TAG, "save data");
            saveDescription(list, mNewVersion,mNewLan,type);
            isSave = true;
        } else {
            isSave = false;
        }

        // This is the field set by handleMessage, so during a get request the same listener
        // receives onUpdate before complete.
        if (mDescriptionListener != null) {
            mDescriptionListener.onUpdate(isSave);
        }
        return isSave;
    }
    // 判断版本号是否合法
    private boolean isVersionLegal(String version) {
        // matches requires the whole string to be exactly eight digits. A version with a letter or
        // with nine digits is therefore illegal.
        Pattern pattern = Pattern.compile(NUMBER_REGEX);
        Matcher matcher = pattern.matcher(version);
        return matcher.matches();
    }

    private boolean isReadLocalDesRes(LocalFaultDesSearch search, List<String> codes) {
        // True means the answer comes from the string resources. Any code that LocalFaultDesSearch
        // marks as resource-backed wins at once, and an illegal stored version also returns true.
        // Otherwise the database is used only when the stored version is numerically greater than
        // BASE_VERSION. Example: a stored version one above BASE_VERSION returns false and the
        // table is read, while the default, BASE_VERSION itself, compares equal and returns true.
        String oldVersion = getOldVersion();
        //判断数据库版本号和字符资源版本号是否合法;合法的话则比较版本大小,如果字符资源版本大,则读取字符资源
        //不合法的话,如果codelist 里面有的本地没有编译入资源包则还是读取数据库
        if (isVersionLegal(oldVersion) && isVersionLegal(BASE_VERSION)) {
            for (String code : codes) {//存在code匹配不上则
                if (search.isUseLocalResId(code)) {
                    return true;
                }
            }
            try {//版本新则读取数据库
                // Eight digits always fit in an int, so for legal versions this comparison is
                // purely numeric.
                if (Integer.parseInt(BASE_VERSION) >= ParseUtils.intValueOf(oldVersion)) {
                    return true; //字符资源版本大或者数据库版本不合法,则读字符资源
                } else {
                    return false;
                }
            } catch (NumberFormatException e1) {
                return true;
            }
        } else {
            return true;
        }
    }

    // 判断更新时间
    private boolean isTimeToUpdate(String lastUpdateTime, int frequency) {
        // An empty stored time means no successful response was ever recorded, so an update is
        // allowed at once. Otherwise DateUtil decides from the stored and current time strings.
        String currentTime = DateUtil.getCurrentDateString();
        return ("".equals(lastUpdateTime) || DateUtil
                .isAfterCertainHours(lastUpdateTime, currentTime, frequency));
    }

    // 获取版本
    private String getOldVersion() {
        SharedPreferences shared = mContext.getSharedPreferences(
                FAULT_SHARE_PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Defaults to BASE_VERSION until saveDescription stores the version of a downloaded set.
        return shared.getString(KEY_VERSION, BASE_VERSION);
    }

    // 设置新版本号
    private void setNewVersion(String version) {
        SharedPreferences shared = mContext.getSharedPreferences(
                FAULT_SHARE_PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(KEY_VERSION, version);
        // apply updates the in-memory preferences immediately and writes to disk in the
        // background, so the getters here see the new value at once.
        editor.apply();
    }

    // 获取更新时间
    private String getLastUpdateTime() { // 默认值为空
        SharedPreferences sharedPreference = mContext.getSharedPreferences(
                FAULT_SHARE_PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Written by formatDescriptionList as soon as the server answers with the success status,
        // even when no new rows follow, so the frequency limit counts from the last successful
        // contact.
        return sharedPreference.getString(FAULT_UPDATE_SHARE_PREF_TAG, "");
    }

    // 设置更新时间
    private void setLastUpdateTime(String lastUpdateTime) {
        SharedPreferences shared = mContext.getSharedPreferences(
                FAULT_SHARE_PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(FAULT_UPDATE_SHARE_PREF_TAG, lastUpdateTime);
        editor.apply();
    }

    // 获取语言
    private String getOldLan() {
        SharedPreferences shared = mContext.getSharedPreferences(
                FAULT_SHARE_PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Defaults to BASE_LAN until a successful save records the language of the cached rows.
        return shared.getString(LAN, BASE_LAN);
    }

    // 设置语言
    private void setNewLan(String newLan) {
        SharedPreferences shared = mContext.getSharedPreferences(
                FAULT_SHARE_PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(LAN, newLan);
        editor.apply();
    }

    // 获取描述; type=1:重要提示信息 2:远端一级体检报告 3:侧边一级体检报告
    private List<FaultDetail> downNewDescription(String type, String version,String language) {
        // Type "1" passes a timeout argument of 3 and uses its own endpoint; every other type
        // passes -1, and HttpsNetworkConnector decides what that means.
        int timeout = -1;
        if ("1".equals(type)) {
            timeout = 3;
        }
        HttpsNetworkConnector httpsNetworkConnector = new HttpsNetworkConnector(
                mContext, timeout);
        String url1;
        // 根据接口分类
        if ("1".equals(type)) {
            url1 = "/faultcheck/getRemindDetectionByCode";
        } else {
            url1 = "/faultcheck/getDetectionByCode";
        }
        // Reset before the request, so a failure, a timeout or a callback that never assigns
        // leaves an empty list to return.
        mFaultDetailList = new ArrayList<>(INIT_LIST_SIZE);
        // builder 临时存放
        StringBuilder builder = new StringBuilder(INIT_LIST_SIZE);
        // Only the single current language is sent in the languages field.
        builder.append(language).append("");
        HashMap<String, String> map = new HashMap<>(INIT_LIST_SIZE);
        map.put(KEY_VERSION, version);
        map.put(TYPE_KEY, type);
        map.put(LANGUAGES, builder.toString());
        // Asks for all codes of this type and language, not just the requested ones, because
        // saveDescription replaces the whole table with the result.
        map.put(CODE_KEY, ALL);
        // 网络请求
        try {
            // The returned list is whatever succ assigned to mFaultDetailList by the time
            // syncUpload returns; fail only logs.
            httpsNetworkConnector.syncUpload(url1, map, new HttpCallBack() {
                @Override
                public void succ(String xml) {
                    mFaultDetailList = formatDescriptionList(xml);
                }

                @Override
                public void fail(NetError networkError) {
                    Log.e(TAG, "internet error");
                }
            });
        } catch (SocketTimeoutException e) {
            // 超时异常处理
            Log.e(TAG, "internet timeout");
        }
        return mFaultDetailList;
    }

    // 解析Json
    private List<FaultDetail> formatDescriptionList(String json) {
        List<FaultDetail> list = new ArrayList<>(INIT_LIST_SIZE);
        // Every failure path returns an empty list, which callers treat as nothing to save.
        if (json == null || json.length() == 0) {
            Log.e(TAG, "json is null");
            return list;
        }
        try {
            // json转换成对象
            JSONObject jsonObject = new JSONObject(json);
            // 获取status
            String status = jsonObject.getString(KEY_STATUS);
            // The expected shape is an outer object whose status is Succ and whose data text
            // parses as an object holding version, status and result. The result text parses as an
            // array of objects, each carrying the five column fields.
            if ((status == null) || ((!status.equalsIgnoreCase(STAT_SUCC)))) {
                return list;
            }
            // Recorded before the inner checks, so a reply with no new version still restarts the
            // frequency limit.
            setLastUpdateTime(DateUtil.getCurrentDateString());
            // 获取data的JSONObject
            String data1 = jsonObject.getString(DATA);
            if (data1 == null || data1.length() == 0) {
                Log.e(TAG, "data is null or data length is zero");
                return list;
            }
            // mNewVersion is set before the status check, so it holds the server's version even on
            // a no-update reply; it is persisted only through saveDescription.
            JSONObject jsonObject1 = new JSONObject(data1);
            // 获取version
            mNewVersion = jsonObject1.getString(KEY_VERSION);
            // 获取状态
            String status1 = jsonObject1.getString(KEY_STATUS);
            // 如果系统版本为最新，不更新
            if (!status1.equalsIgnoreCase(STATUS_NEW_VERSION)) {
                // Any inner status other than STATUS_NEW_VERSION yields an empty list, so nothing
                // is saved.
                Log.d(TAG, "no update");
                return list;
            }
            // 获取查询结果result
            String result = jsonObject1.getString(KEY_RESULT);
            JSONArray jsonArray = new JSONArray(result);
            // 获取jsonArray的长度，并创建String数组
            int len = jsonArray.length();
            String[] str = new String[len];
            // 获得codeList解析存入
            for (int i = 0; i < len; i++) {
                // Each element is read as text and parsed into its own object. A missing field
                // throws and ends the loop.
                str[i] = jsonArray.getString(i);
                jsonObject1 = new JSONObject(str[i]);
                FaultDetail faultDetail = new FaultDetail();
                faultDetail.setCode(jsonObject1.getString(CODE_KEY));
                faultDetail.setDetail(jsonObject1.getString(DETAIL));
                faultDetail.setLanguage(jsonObject1.getString(LANGUAGE1));
                faultDetail.setSourceType(jsonObject1.getString(SOURCE_TYPE1));
                faultDetail.setCodeType(jsonObject1.getString(CODE_TYPE));
                list.add(faultDetail); // add to codeList
            }
        } catch (JSONException e) {
            // The entries parsed before the exception stay in the list, so a reply broken partway
            // still returns the rows that came before the bad one.
            Log.e(TAG, "json error");
        }
        return list;
    }

    // 保存描述. type=1:重要提示信息 2:远端一级体检报告 3:侧边一级体检报告
    private void saveDescription(List<FaultDetail> list, String newversion,String newLan,String type) {
        if (list == null) {
            Log.e(TAG, "save data error list is null ");
            return;
        }
        // 构建db
        SQLiteDatabase db = null;
        try {
            // Android normally returns a writable handle here, which the delete and inserts
            // require.
            db = mDbHelper.getReadableDatabase();
            // The delete and the inserts share one transaction. Unless setTransactionSuccessful is
            // reached, endTransaction in finally rolls everything back, including the delete, so
            // the previous cache survives a failed insert or an exception.
            db.beginTransaction();
            // 事务处理
            boolean rst = true;
            // 先清空表中的全部数据
            db.delete(TABLE_NAME, null, null);

            // insert returns -1 on failure; the first failure stops the loop and leaves the
            // transaction unmarked.
            for (FaultDetail faultDetail1 : list) {
                if (db.insert(TABLE_NAME, null,
                        faultDetail1.getContentValues()) < 0) {
                    rst = false;
                    break;
                }
            }
            // Version and language are stored only when every row went in, so the preferences
            // describe the table's contents.
            if (rst) {
                db.setTransactionSuccessful();
                setNewVersion(newversion);
                setNewLan(newLan);
            }
        } catch (android.database.sqlite.SQLiteException
                | IllegalStateException indexOutOfBounds) {
            Log.e(TAG, "save data error");
        } finally {
            // db stays null only when opening the database threw, in which case no transaction was
            // begun.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    // 查询描述. type=1:重要提示信息 2:远端一级体检报告 3:侧边一级体检报告
    private List<FaultDetail> realDescription(String type, List<String> codes) {
        if (codes == null) {
            Log.e(TAG, "realDescription error list is null ");
            return Collections.emptyList();
        }
        StringBuffer stringBuffer = new StringBuffer(INIT_LIST_SIZE);
        // Builds the WHERE clause with one placeholder per code. Example: codes A and B give "code
        // in (?,?) and language = ? and sourceType = ?", with arguments A, B, the current language
        // and the type, in that order.
        getStringBuffer(codes, stringBuffer);
        // 创建数组添加code
        List<String> selectionArgs = new ArrayList<>(INIT_LIST_SIZE);
        String[] strings = codes.toArray(new String[codes.size()]);
        for (String str : strings) {
            selectionArgs.add(str);
        }
        // 添加 language
        selectionArgs.add(mNewLan);
        // 添加 sourceType
        selectionArgs.add(type);
        // 创建一个大小为0的字符串数组；且toArray方法会自动创建一个新的足够大的数组
        String[] strSel = selectionArgs.toArray(new String[0]);
        // stringBuffer转字符串
        String strs = stringBuffer.toString();
        List<FaultDetail> list = new ArrayList<>(INIT_LIST_SIZE);
        // 创建cursor
        Cursor cur = null;
        // 创建db
        SQLiteDatabase db = null;
        try {
            db = mDbHelper.getReadableDatabase();
            // The projection order must match CODE_INDEX through CODE_TYPE_INDEX, which are used
            // to read the cursor below.
            cur = db.query(TABLE_NAME, new String[]{CODE_KEY, DETAIL,
                    LANGUAGE1, SOURCE_TYPE1, CODE_TYPE}, strs, strSel,
                    null, null, null);
            while (cur.moveToNext()) {
                FaultDetail faultDetail = new FaultDetail();
                faultDetail.setCode(cur.getString(CODE_INDEX));
                faultDetail.setDetail(cur.getString(DETAIL_INDEX));
                faultDetail.setLanguage(cur.getString(LANGUAGE_INDEX));
                faultDetail.setSourceType(cur.getString(SOURCE_TYPE_INDEX));
                faultDetail.setCodeType(cur.getString(CODE_TYPE_INDEX));
                list.add(faultDetail); // add to codeList
            }
        } catch (android.database.sqlite.SQLiteException
                | IllegalStateException | IllegalArgumentException runtimeException) {
            // After a caught database error, the rows read so far are still filtered and returned.
            Log.e(TAG, "get data error!!!");
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return filterFaultDetail(list);
    }

    // 构建查询条件
    private void getStringBuffer(List<String> codes, StringBuffer strBuf) {
        // Each code appends "?,"; the trailing comma is deleted before the closing parenthesis is
        // added.
        strBuf.append(CODE_IN).append(LEFT_SEPARATOR);
        for (String str : codes) {
            strBuf.append(SIGN_SEPARATOR).append(STRING_SEPARATOR_COMMA);
        }
        strBuf.deleteCharAt(strBuf.length() - 1);
        strBuf.append(RIGHT_SEPARATOR);
        strBuf.append(SPACE).append(AND).append(SPACE);
        strBuf.append(LANGUAGE).append(SIGN_SEPARATOR);
        strBuf.append(SPACE).append(AND).append(SPACE);
        strBuf.append(SOURCE_TYPE).append(SIGN_SEPARATOR);

    }

    // 过滤数据
    private List<FaultDetail> filterFaultDetail(
            List<FaultDetail> faultDetails) {
        // Returns one entry per code, in HashMap iteration order rather than query order.
        List<FaultDetail> list = new ArrayList<>(INIT_LIST_SIZE);
        if (faultDetails == null || faultDetails.isEmpty()) {
            Log.e(TAG, "transform2FaultDetailEx, faultDetails is null");
            return list;
        }
        Map<String, FaultDetail> map = new HashMap<>(INIT_LIST_SIZE);
        for (FaultDetail faultDetail : faultDetails) {
            String code = faultDetail.getCode();
            FaultDetail faultDetail1 = map.get(code);
            // The first row for a code becomes the entry. A later row whose language matches
            // mNewLan, ignoring case, overwrites that entry's detail and language in place.
            // Because the query already filtered on mNewLan, rows X:a then X:b end as X:b.
            if (faultDetail1 == null) {
                map.put(code, faultDetail);
            } else {
                String newLan = faultDetail.getLanguage();
                // 如果是当前语言则覆盖
                if (newLan.equalsIgnoreCase(mNewLan)) {
                    faultDetail1.setDetail(faultDetail.getDetail());
                    faultDetail1.setLanguage(faultDetail.getLanguage());
                }

            }
        }
        for (Object key : map.keySet()) { // list 添加 map的值
            list.add(map.get(key));
        }
        return list;
    }

    /**
     * Called on the worker thread itself from handleMessage. Quitting discards any messages still
     * queued, and mHandler is null afterwards.
     */
    private void quitHandler() {
        if (mHandler != null) {
            // 立即退出消息队列
            mHandlerThread.quit();
            // 退出 looper
            mHandler.getLooper().quit();
            // 移除所有的消息和 callback
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * define handler class
     */
    private class FaultHandler extends Handler {
        /**
         * Class constructor.
         *
         * @param looper looper
         */
        FaultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message without a listener keeps the previously stored one; isUpdatedDescription
            // also reports to this field.
            if (msg.obj instanceof DescriptionListener) { // 判断该参数是否是callbak类型
                mDescriptionListener = (DescriptionListener) msg.obj; //强转赋值
            }
            Bundle bundle = msg.getData(); // 获取obj中添加的内容
            // Message.getData creates an empty Bundle when none was set, so this branch runs for
            // every message.
            if (bundle != null) {
                // A missing or null type becomes the empty string.
                String type = bundle.getString(TYPE_KEY, "");
                switch (msg.what) { // switch
                    case MSG_GET_DESCRIPTION: //获取描述
                        List<String> codeList = null;
                        try {
                            // An ArrayIndexOutOfBoundsException while reading the list is caught
                            // and logged, and the list is then treated as missing.
                            codeList = bundle.getStringArrayList(CODE_LIST);
                        } catch (ArrayIndexOutOfBoundsException ae) {
                            Log.e(TAG, "handleMessage : ArrayIndexOutOfBoundsException");
                        }
                        // A missing list becomes empty, so getDescription always receives a
                        // non-null list.
                        if(codeList == null) {
                            codeList = new ArrayList<>(INIT_LIST_SIZE);
                        }
                        // Runs the refresh and then the lookup synchronously on this thread before
                        // reporting.
                        List<FaultDetail> faultDetailList = getDescription(type, codeList);
                        if (mDescriptionListener != null) {
                            mDescriptionListener.complete(faultDetailList);
                        }
                        // Each get or update message ends the worker thread, so an instance
                        // handles one such request.
                        quitHandler();
                        break;
                    case MSG_UPDATE_DESCRIPTION:
                        // The outcome is reported only through onUpdate inside
                        // isUpdatedDescription.
                        isUpdatedDescription(type);
                        quitHandler();
                        break;
                    default:
                        Log.e(TAG, "unknown msg" + msg.what);
                        break;
                }
            }
        }
    }

}
