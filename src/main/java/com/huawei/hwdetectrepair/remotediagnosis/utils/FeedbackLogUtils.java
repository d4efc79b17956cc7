/*
 * Static helpers for the remote diagnosis feedback screens: they resolve picked content URIs to
 * file paths and media ids, classify attachments by file suffix, supply icons or rounded
 * thumbnails for them, and check whether log files are waiting in fixed log folders. A history
 * file of finished log tasks is kept as '#'-separated lines. updateLogFile and doRecordLogState
 * append to it on a caller-supplied thread pool through writeLineFile, and readLineFile reads it
 * back with limits on line count and line length. Transaction ids are stored in SharedPreferences:
 * recordTransId encrypts them on write, and reads go through Utils.getPlainTransactionId. Other
 * helpers query a provider about a bundle, adjust button and checkbox layouts, start activities
 * while swallowing ActivityNotFoundException, and remap negative error codes.
 */
package com.huawei.hwdetectrepair.remotediagnosis.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.AesGcm;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.UrlConfigUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.been.HistoricalLogInfo;
import com.huawei.hwdetectrepair.remotelog.bean.DeviceInfo;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志工具类
 */
public class FeedbackLogUtils {
    private static final String TAG = "FeedbackLogUtils";

    /**
     * 图片
     */
    public static final int TYPE_IMG = 1;

    /**
     * video
     */
    public static final int TYPE_VIDEO = 2;

    /**
     * Returned by getContentType for null or empty names; getDefaultBitmapId maps it, like any
     * unlisted code, to the generic icon.
     */
    private static final int TYPE_ILLEGAL = 0;

    private static final int TYPE_AUDIO = 3;

    private static final int TYPE_TEXT = 4;

    private static final int TYPE_ZIP = 5;

    private static final int TYPE_OTHERS = 6;

    /**
     * Corner radius in dp for getRoundedBitmap, converted to pixels with Utils.dip2px.
     */
    private static final int RADIUS_OF_IMAGE = 12;

    private static final String IMAGE = "image";

    private static final String DOCUMENT = "document";

    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";

    private static final String VIDEO = "video";

    private static final String EXTERNAL = "external";

    /**
     * Selection that matches one media row by _id; getPath pairs it with the row id taken from a
     * media document id.
     */
    private static final String IDIS = "_id=?";

    private static final String FILE = "file";

    private static final String PRIMARY = "primary";

    private static final String COLON = ":";

    private static final String AUDIO = "audio";

    /**
     * MediaStore column holding a row's file path; getDataColumn reads it and getDbId matches
     * against it.
     */
    private static final String DATA = "_data";

    private static final String UTF_8_CODE = "utf-8";

    /**
     * 日志存放文件路径前缀
     */
    private static final String UPLOAD_FILE_PATH_WIFI = "/data/log/remote_debug/wifiauto/";

    /**
     * Folder whose regular files getCaptLogsList names.
     */
    private static final String UPLOAD_FILE_PATH_CAPT = "/data/log/remote_debug/captlogs/";

    /**
     * Relative path, so java.io.File resolves it against the process working directory rather than
     * the filesystem root.
     */
    private static final String USER_REMARK_FILE = "data/log/note.txt";

    /**
     * Joined with USER_HISTORICAL_LOG_FILE to form the history file shared by readLineFile and
     * writeLineFile; relative like USER_REMARK_FILE.
     */
    private static final String USER_HISTORICAL_LOG_DIR = "log/hwdetectrepair/";
    private static final String USER_HISTORICAL_LOG_FILE = "historicallogfile.txt";

    /**
     * Appended to a column name to build an equality selection, e.g. DATA + IS gives "_data=?".
     */
    private static final String IS = "=?";

    /**
     * 检测到为修复模式
     */
    private static final int REPAIR_MODE_TYPE = 127;

    private static final String ANDROID_APP_ACTIVITY_MANAGER = "android.app.ActivityManager";

    private static final String GET_CURRENT_USER = "getCurrentUser";

    /**
     * Starting capacity of the list built by readLineFile.
     */
    private static final int INIT_NUMBER = 16;

    /**
     * Authority whose URIs getPath hands to getFilePathInQqMedia instead of querying them.
     */
    private static final String QQ_MEDIA_DOCUMENTS = "com.tencent.mtt.fileprovider";

    private static final String QQ_BROWSER_PREFIX = "/QQBrowser";

    /**
     * Cursor.getColumnIndex returns -1 when the requested column does not exist.
     */
    private static final int NULL_INDEX = -1;

    private static final String JSON_KEY_DEVICES = "devices";

    /**
     * 默认超时时间
     */
    private static final int DEFAULT_TIME_OUT = 360;

    /**
     * Regex for a literal dot; an unescaped "." would match every character and leave no parts at
     * all.
     */
    private static final String STRING_SPOT = "\\.";

    /**
     * Comparator results used by listFileInOrder; together with TYPE_AFTER they order files newest
     * first.
     */
    private static final int TYPE_SAME_TIME = 0;

    private static final int TYPE_BEFORE = 1;

    /**
     * 文件类型按照时间降序序列
     */
    private static final int TYPE_AFTER = -1;

    private static final String SLASH_AND_ASTERISK = "*/*";

    /**
     * hiviewTunnel 安装逻辑
     */
    private static final String HIVIEWTUNNEL_SIZE = "BUNDLE_FEATURE_SIZE";

    private static final String IS_NEED_INSTALL_HIVIEWTUNNEL = "IS_NEED_INSTALL";

    /**
     * Provider method whose result bundle carries the size under HIVIEWTUNNEL_SIZE.
     */
    private static final String PARA_HIVIEWTUNNEL_SIZE = "getBundleFeatureSize";

    /**
     * Provider method whose result bundle carries the flag under IS_NEED_INSTALL_HIVIEWTUNNEL.
     */
    private static final String PARA_HIVIEWTUNNEL_BUNDLE = "isNeedInstallBundleApk";

    private static final String STRING_EMPTY = "";

    private static final String EXTERNAL_STORAGE = "com.android.externalstorage.documents";

    private static final String EXTERNAL_DOWNLOADS = "com.android.providers.downloads.documents";

    private static final String HOME = "home";

    private static final String SLASH = "/";

    private static final int NO_MARGIN = 0;

    /**
     * Checkbox margins in dp used by setCheckBoxLayout; the negative one pulls the view left.
     */
    private static final int CHECKBOX_MARGIN = 12;

    private static final int NEGATIVE_CHECKBOX_MARGIN = -12;

    private static final String KEY_JSON = "JSON";

    private static final String EXTERNAL_MEDIA = "com.android.providers.media.documents";

    private static final String TIMEOUT_STRING = "timeout";

    private static final String CONTENT_URI = "content://downloads/public_downloads";

    private static final String DOCUMENTS = "Documents";

    private static final String CONTENT = "content";

    private static final char NEWLINE_TAG = '\n';

    /**
     * Reader.read returns -1 at end of stream, which ends the loop in readLineFile.
     */
    private static final int END_LINE_TAG = -1;

    /**
     * 历史日志记录文件最大行数
     */
    private static final int MAX_LINE_NUM = 100;

    /**
     * 历史日志记录文件单行最大长度
     */
    private static final int MAX_LINE_LENGTH = 500;

    /**
     * 建立的list的初始大小
     */
    private static final int INIT_LIST_SIZE = 10;

    /**
     * Field separator inside each history line written by updateLogFile.
     */
    private static final String REAGEX_SPLIT = "#";

    /**
     * Threshold meaning "more than one piece" in the split checks, and the one-element case that
     * listFileInOrder leaves unsorted.
     */
    private static final int ARRAY_ONE_LENGTH = 1;

    /**
     * TRANSITION_TYPE_BASE and TRANSITION_CODE_BASE build the remapped code in transitionWebCode.
     */
    private static final int TRANSITION_TYPE_BASE = 10;

    private static final int TRANSITION_CODE_BASE = 99;

    /**
     * Inclusive range of codes that transitionWebCode keeps; codes outside it are treated as
     * HI_VIEW_ERROR_CODE_UNKNOWN.
     */
    private static final int HI_VIEW_ERROR_CODE_MIN = -10;

    private static final int HI_VIEW_ERROR_CODE_MAX = 1;

    private static final int HI_VIEW_ERROR_CODE_UNKNOWN = -1;

    /**
     * 隐藏构造函数
     */
    private FeedbackLogUtils() {
    }

    /**
     * 判断是否为repair mode
     *
     * @return 是否为维修模式
     */
    public static boolean isRepairMode() {
        // The class and method are looked up by name at run time. Each lookup or invocation
        // failure is logged and falls through to false, so callers cannot tell a failure from an
        // ordinary user.
        try {
            Class<?> activityManager = Class.forName(ANDROID_APP_ACTIVITY_MANAGER);
            Method getCurrentUserMethod = activityManager.getDeclaredMethod(GET_CURRENT_USER);
            int currentUser = (int) getCurrentUserMethod.invoke(getCurrentUserMethod);
            // Only a current user id equal to REPAIR_MODE_TYPE counts as repair mode; every other
            // id returns false.
            if (currentUser == REPAIR_MODE_TYPE) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "class not find");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "no such method exception");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "illeagl access exception");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "invocation target exception");
        }
        return false;
    }

    /**
     * 将字符串写入文件
     *
     * @param str 要写入的字符串
     */
    public static void writeFile(String str) {
        // FileOutputStream opened without the append flag truncates the file, so each call
        // replaces the previous remark instead of adding to it.
        File file = new File(USER_REMARK_FILE);
        BufferedWriter out = null;
        OutputStreamWriter writer = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            writer = new OutputStreamWriter(fos, UTF_8_CODE);
            out = new BufferedWriter(writer);
            out.write(str);
            out.flush();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "WriteFile No such file, please check!");
        } catch (IOException e) {
            Log.e(TAG, "WriteFile IOException");
        } finally {
            // Closed from outermost to innermost, each without throwing, so a failure while
            // closing one stream does not skip the others.
            FileUtils.closeFileStreamNotThrow(out);
            FileUtils.closeFileStreamNotThrow(writer);
            FileUtils.closeFileStreamNotThrow(fos);
        }
    }

    /**
     * 获取对应type的DATA的uri
     *
     * @param type type
     * @return uri
     */
    public static Uri getContainUri(String type) {
        Uri uri;
        // The case names match the part before the colon in media document ids, so getPath can
        // pass that part straight in. Any other value is logged and yields null, which getPath
        // treats as no table.
        switch (type) {
            case IMAGE:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case AUDIO:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case VIDEO:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case DOCUMENT:
                uri = MediaStore.Files.getContentUri(EXTERNAL);
                break;
            default:
                uri = null;
                Log.e(TAG, "not type");
        }
        return uri;
    }

    /**
     * 获取超时时间
     *
     * @param jsonStr 网络请求的json
     * @return 超时时间
     */
    public static int getTimeOut(String jsonStr) {
        // Text that NullUtil.isNull rejects falls back to DEFAULT_TIME_OUT without being parsed.
        if (NullUtil.isNull(jsonStr)) {
            return FeedbackLogUtils.DEFAULT_TIME_OUT;
        }
        JSONObject json;
        try {
            json = new JSONObject(jsonStr);
            // optInt returns 0 when the key is absent or not numeric, so valid JSON without a
            // timeout yields 0 rather than the default. Only unparseable text reaches the
            // DEFAULT_TIME_OUT fallback below.
            return json.optInt(TIMEOUT_STRING);
        } catch (JSONException e) {
            Log.e(TAG, "JSON EXCEPTION");
        }
        return FeedbackLogUtils.DEFAULT_TIME_OUT;
    }

    /**
     * 是否上传Logs
     *
     * @param pathHead 日志存放文件路径前缀
     * @param filePath 日志存放文件路径
     * @return 是否有已经抓取上传的日志
     */
    public static boolean hasCaptLogs(String pathHead, String filePath) {
        // Both parts are required, and the path checked is their plain concatenation, so the head
        // needs its trailing slash: "/dir/" plus "x.zip" checks /dir/x.zip.
        if (!NullUtil.isNull(pathHead) && !NullUtil.isNull(filePath)) {
            return ZipFileUtil.checkExist(pathHead + filePath);
        } else {
            return false;
        }

    }

    /**
     * 是否自动抓取上传
     *
     * @param filePath 日志存放文件路径
     * @return 是否有已经自动抓取上传的日志
     */
    public static boolean hasWifiAutoLogs(String filePath) {
        // filePath is appended to the fixed UPLOAD_FILE_PATH_WIFI folder; a rejected path returns
        // false without touching the disk.
        if (NullUtil.isNull(filePath)) {
            return false;
        } else {
            return ZipFileUtil.checkExist(UPLOAD_FILE_PATH_WIFI + filePath);
        }
    }

    /**
     * 将图片裁剪为圆角
     *
     * @param context 应用全局类实例
     * @param bitmap  图片
     * @return 图片
     */
    public static Optional<Bitmap> getRoundedBitmap(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            // ARGB_8888 keeps an alpha channel, so the corners cut away below stay transparent.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            // The radius is RADIUS_OF_IMAGE dp converted to pixels, so the corner size follows the
            // screen density.
            float roundPx = Utils.dip2px(context, RADIUS_OF_IMAGE);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // Order matters here. The rounded rectangle is drawn first as the destination, and
            // SRC_IN then keeps source pixels only where that shape is opaque. If the mode were
            // set before drawRoundRect, the shape would be drawn onto an empty canvas, and nothing
            // would remain to mask the bitmap against.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return Optional.ofNullable(output);
        } else {
            return Optional.empty();
        }
    }

    /**
     * 通过path 获取数据库中的_id
     *
     * @param context     上下文
     * @param path        文件路径
     * @param isVideoPath 是否为视频文件
     * @return 数据库id
     */
    public static long getDbId(Context context, String path, boolean isVideoPath) {
        // 0 doubles as the not-found result; it is returned when no row matches or when the query
        // throws IllegalArgumentException.
        long dbId = 0;
        Cursor cursor = null;
        Uri uri;
        // Video paths query the external video table and all other paths the external image table.
        // The _ID and DATA names used below are the same column strings in both tables.
        if (isVideoPath) {
            uri = MediaStore.Video.Media.getContentUri(EXTERNAL);
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        String[] argsPath = new String[]{path};
        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
        try {
            // The selection "_data=?" with the path as its argument is an exact string match
            // against stored paths; only the first matching row's _id is read.
            cursor = context.getContentResolver().query(uri, projection, DATA + IS, argsPath, null);
            if (cursor != null && cursor.moveToNext()) {
                dbId = cursor.getLong(0);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Illegal Argument error happens.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dbId;
    }

    /**
     * 获得资源uri的实际路径
     *
     * @param context 全局
     * @param uri     uri对象
     * @return 文件路径
     */
    public static String getPath(final Context context, final Uri uri) {
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (EXTERNAL_STORAGE.equals(uri.getAuthority())) {
                // Ids from this provider look like "primary:Download/a.txt": the part before the
                // colon names the volume and the part after it is the path on that volume.
                // getExternalDocumentsPath then builds something like <external
                // storage>/Download/a.txt.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(COLON);
                if (split.length > ARRAY_ONE_LENGTH) {
                    final String type = split[0];
                    final String path = split[1];
                    return getExternalDocumentsPath(type, path);
                }
                // An id with no colon has no path part, so the result is an empty string.
                return STRING_EMPTY;
            } else if (EXTERNAL_DOWNLOADS.equals(uri.getAuthority())) {
                Log.i(TAG, "uri.getAuthority is com.android.providers.downloads.documents");
                // The document id is parsed as a number and appended to CONTENT_URI, e.g. id "15"
                // becomes CONTENT_URI + "/15". That row's _data column supplies the path.
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri = ContentUris.withAppendedId(Uri.parse(CONTENT_URI),
                        ParseUtils.longValueOf(id));
                return getDataColumn(context, contentUri, null, null);
            } else if (EXTERNAL_MEDIA.equals(uri.getAuthority())) {
                // Media document ids pair a type with a row id, e.g. "image:42". getContainUri
                // maps "image" to the images table, and the row whose _id is 42 supplies the path.
                // A type it does not know gives a null table and falls through to an empty string.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(COLON);
                final String type = split[0];
                final Uri mediaUri = getContainUri(type);
                final String[] mediaArgsPath = new String[]{split[1]};
                if (mediaUri != null) {
                    return getDataColumn(context, mediaUri, IDIS, mediaArgsPath);
                }
            } else {
                Log.e(TAG, "getAuthority is invalid.");
            }
            return STRING_EMPTY;
        } else if (CONTENT.equals(uri.getScheme())) { // 处理content类型的Uri
            Log.i(TAG, "uri.getScheme is content");
            String uriStr = uri.toString();
            // If the URI text already embeds the external storage path, the text following it is
            // appended back to that path and no query is made.
            String path = Environment.getExternalStorageDirectory().getPath();
            if (uriStr.contains(path)) {
                String[] split = uriStr.split(path);
                if (split.length > ARRAY_ONE_LENGTH) {
                    return path + split[1];
                }
            }

            // 处理qq发送的文件，uri转path
            if (isQqMediaDocuments(uri)) {
                // These URIs carry a path under external storage behind a fixed prefix instead of
                // a queryable _data column, so they are resolved on disk.
                return getFilePathInQqMedia(uri);
            }
            // Any other content URI is asked for its _data column directly.
            return getDataColumn(context, uri, null, null);
        } else if (FILE.equals(uri.getScheme())) {
            // A file-scheme URI already holds the path.
            return uri.getPath();
        }
        // Schemes other than content and file give an empty string.
        return STRING_EMPTY;
    }

    /**
     * Matches only the exact authority in QQ_MEDIA_DOCUMENTS.
     */
    private static boolean isQqMediaDocuments(Uri uri) {
        return QQ_MEDIA_DOCUMENTS.equals(uri.getAuthority());
    }

    private static String getFilePathInQqMedia(Uri uri) {
        String path = uri.getPath();
        if (path == null || path.isEmpty()) {
            return STRING_EMPTY;
        }

        // The first characters of the uri path, as many as QQ_BROWSER_PREFIX holds, are cut off
        // and the rest is resolved under external storage. For example,
        // "/QQBrowser/Download/a.txt" becomes <external storage>/Download/a.txt. A path shorter
        // than the prefix, one with a parent-directory segment, or a file that does not exist,
        // yields "".
        int prefixLength = QQ_BROWSER_PREFIX.length();
        // Checked first because substring would throw when the path is shorter than the prefix.
        if (prefixLength > path.length()) {
            return STRING_EMPTY;
        }
        // Splitting on "/" tests whole segments, so a name such as "a..b" still passes while
        // "a/../b" is rejected.
        if (Arrays.asList(path.substring(prefixLength).split(SLASH)).contains("..")) {
            return STRING_EMPTY;
        }

        File externalStorageDir = Environment.getExternalStorageDirectory();
        File file = new File(externalStorageDir, path.substring(prefixLength));
        if (file.exists()) {
            return file.toString();
        }
        return STRING_EMPTY;
    }

    /**
     * Used by each getPath branch that needs a provider lookup. It returns "" rather than throwing
     * for the failures handled here, so getPath keeps one empty-string result.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        Cursor cursor = null;
        final String column = DATA;
        final String[] projection = {
                column
        };
        String filePath = STRING_EMPTY;
        if (null == context) {
            return filePath;
        }
        try {
            // ProviderUtil.isUriValid gates the query, so a URI it rejects returns "" before the
            // content resolver is used.
            if (!ProviderUtil.isUriValid(context, uri)) {
                return filePath;
            }
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Only the first row is read; a missing _data column leaves the empty default.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(column);
                if (columnIndex != NULL_INDEX) {
                    filePath = cursor.getString(columnIndex);
                }
            }
        } catch (IllegalStateException ex) {
            Log.e(TAG, "query exception while getDataColumn");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * 获取文件类型
     *
     * @param context  上下文
     * @param filename 文件名
     * @return 类型int表示
     */
    public static int getContentType(Context context, String filename) {
        if (filename == null || filename.isEmpty()) {
            return TYPE_ILLEGAL;
        }

        // Each array lists file suffixes from app resources; all five are loaded on every call,
        // even when the first one matches.
        String[] imgpattern = context.getResources().getStringArray(R.array.content_type_img);
        String[] videoPattern = context.getResources().getStringArray(R.array.content_type_video);
        String[] audiopattern = context.getResources().getStringArray(R.array.content_type_audio);
        String[] textpattern = context.getResources().getStringArray(R.array.content_type_text);
        String[] zippattern = context.getResources().getStringArray(R.array.content_type_zip);


        // Check order settles overlaps: a name matching both the image and video lists is reported
        // as TYPE_IMG. Matching is a case-sensitive endsWith, so whether "A.JPG" matches depends
        // on the exact resource entries.
        if (isContainTypes(imgpattern, filename)) {
            return TYPE_IMG;
        }
        if (isContainTypes(videoPattern, filename)) {
            return TYPE_VIDEO;
        }
        if (isContainTypes(audiopattern, filename)) {
            return TYPE_AUDIO;
        }
        if (isContainTypes(textpattern, filename)) {
            return TYPE_TEXT;
        }
        if (isContainTypes(zippattern, filename)) {
            return TYPE_ZIP;
        }
        return TYPE_OTHERS;
    }

    /**
     * 是否包含类型
     *
     * @param type     类型数组
     * @param fileName 文件名
     * @return boolean 是否存在指定类型文件
     */
    private static boolean isContainTypes(String[] type, String fileName) {
        // A missing resource array is logged and counts as no match; otherwise the loop returns on
        // the first suffix that ends the name.
        if (NullUtil.isNull(type)) {
            Log.e(TAG, "types is null");
            return false;
        }
        for (String fileType : type) {
            if (fileName.endsWith(fileType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取文件类型对应的默认图片
     *
     * @param context 上下文
     * @param bitmap  图片
     * @param type    文件类型
     * @return bitmap
     */
    public static Bitmap getDefaultBitmapId(Context context, Bitmap bitmap, int type) {
        // A bitmap that is already supplied is returned untouched. A placeholder is decoded only
        // when the bitmap is null and a context exists to load resources from, so a null bitmap
        // with a null context returns null.
        if (bitmap == null && context != null) {
            int drawableResourceId;
            switch (type) {
                case TYPE_IMG:
                    drawableResourceId = R.drawable.rd_ic_type_image;
                    break;
                case TYPE_VIDEO:
                    drawableResourceId = R.drawable.rd_ic_type_video;
                    break;
                case TYPE_AUDIO:
                    drawableResourceId = R.drawable.music;
                    break;
                case TYPE_TEXT:
                    drawableResourceId = R.drawable.text;
                    break;
                case TYPE_ZIP:
                    drawableResourceId = R.drawable.rar;
                    break;
                case TYPE_OTHERS:
                    drawableResourceId = R.drawable.others;
                    break;
                // TYPE_ILLEGAL and any unknown code share the generic icon with TYPE_OTHERS.
                default:
                    drawableResourceId = R.drawable.others;
                    break;
            }
            return BitmapFactory.decodeResource(context.getResources(), drawableResourceId);
        }
        return bitmap;
    }

    /**
     * 按照文件最后修改时间排序
     *
     * @param fileList folderPath下的所有文件
     * @return 按照修改日期排序的文件列表
     */
    public static File[] listFileInOrder(File[] fileList) {
        // null passes through, and a one-element array is returned as is because there is nothing
        // to order. The sort works in place, so the returned array is the caller's own array.
        if (fileList != null && fileList.length != ARRAY_ONE_LENGTH) {
            Arrays.sort(fileList, (o1, o2) -> {
                // Sorts descending by lastModified. When o1 is newer, diff > 0 and TYPE_AFTER (-1)
                // puts o1 first. E.g. times 300 and 100 give diff 200, so the file from time 300
                // leads. Mapping the sign of the difference avoids casting a long to int.
                long diff = o1.lastModified() - o2.lastModified();
                if (diff > 0) {
                    return TYPE_AFTER;
                } else if (diff == 0) {
                    return TYPE_SAME_TIME;
                } else {
                    return TYPE_BEFORE;
                }
            });
        }
        return fileList;
    }

    /**
     * The names of the captured log files waiting in the capture folder.
     *
     * @return the file names, empty when there are none
     */
    public static List<String> getCaptLogsList() {
        // listFiles returns null when the folder is missing or cannot be read, and that case gives
        // an empty immutable list.
        File[] files = new File(UPLOAD_FILE_PATH_CAPT).listFiles();
        if (files == null) {
            return Collections.emptyList();
        }
        List<String> names = new ArrayList<>(files.length);
        for (File file : files) {
            // Subdirectories are skipped; only the names of regular files are returned, in the
            // order listFiles gives them.
            if (file.isFile()) {
                names.add(file.getName());
            }
        }
        return names;
    }

    /**
     * The devices of a multi-device log task, from their stored JSON texts.
     *
     * @param deviceInfos the stored devices
     * @return the devices that parse, empty when none
     */
    public static List<DeviceInfo> getDeviceList(Set<String> deviceInfos) {
        if (deviceInfos == null) {
            return Collections.emptyList();
        }
        List<DeviceInfo> devices = new ArrayList<>(deviceInfos.size());
        // Each text is parsed on its own. Malformed JSON is logged and skipped, and an empty
        // result from DeviceInfo.getInstance is dropped, so one bad entry does not discard the
        // rest. Output order follows the set's iteration order.
        for (String deviceInfo : deviceInfos) {
            try {
                DeviceInfo.getInstance(new JSONObject(deviceInfo)).ifPresent(devices::add);
            } catch (JSONException e) {
                Log.e(TAG, "parse device error");
            }
        }
        return devices;
    }

    /**
     * 更新log进文件，并维护文件列表
     *
     * @param restLogList    当前已完成修复日志
     * @param backgroundPool 线程池
     */
    public static void updateLogFile(List<HistoricalLogInfo> restLogList, ExecutorService backgroundPool) {
        // A missing list or pool makes the call a silent no-op.
        if (restLogList == null || backgroundPool == null) {
            return;
        }
        // The list is read later on a pool thread, so a caller that changes it after this call
        // races with the loop.
        backgroundPool.execute(() -> {
            for (HistoricalLogInfo restLog : restLogList) {
                // Entries without a file name are not recorded.
                if (TextUtils.isEmpty(restLog.getFileName())) {
                    continue;
                }
                LocalDateTime localDateTime = LocalDateTime.now();
                DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(DATE_PATTERN);
                // The line layout is name#size#state#time, with the time formatted by DATE_PATTERN
                // when each entry is written. E.g. a file "a.zip" of size 2048 in state 1 becomes
                // "a.zip#2048#1#" followed by the time. A '#' inside the name would add an extra
                // field.
                String logLine = restLog.getFileName()
                        + REAGEX_SPLIT + restLog.getSize() + REAGEX_SPLIT + restLog.getState()
                        + REAGEX_SPLIT + dateTimeFormatter.format(localDateTime);
                // The folder is ensured before each append; writeLineFile also creates missing
                // parent folders itself.
                ZipFileUtil.createDirIfNotExist(USER_HISTORICAL_LOG_DIR);
                FeedbackLogUtils.writeLineFile(logLine);
            }
            Log.i(TAG, "update restlog state in file done ");
        });
    }

    /**
     * 读取文件
     *
     * @return 包含文件所有单行字符串的List
     */
    public static List<String> readLineFile() {
        // Uses the same relative path as writeLineFile, so both resolve against the process
        // working directory.
        List<String> lineList = new ArrayList<String>(INIT_NUMBER);
        File file = new File(USER_HISTORICAL_LOG_DIR + USER_HISTORICAL_LOG_FILE);
        if (!file.exists()) {
            return Collections.emptyList();
        }
        try (FileInputStream fileInputStream = new FileInputStream(file);
             InputStreamReader fileInputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
             BufferedReader stream = new BufferedReader(fileInputStreamReader);) {
            int tempchar;
            StringBuilder oneLine = new StringBuilder();
            // The file is read one character at a time so that line length can be bounded before a
            // whole line is buffered.
            while ((tempchar = stream.read()) != END_LINE_TAG) {
                // A line that reaches MAX_LINE_LENGTH characters ends reading: the lines finished
                // so far are returned, and the long line and everything after it are dropped. E.g.
                // a 499-character line is kept, while a 500-character one stops reading at its
                // newline.
                if (oneLine.length() >= MAX_LINE_LENGTH) {
                    oneLine.setLength(0);
                    Log.i(TAG, "the length of single line is oversize,stop reading");
                    return lineList;
                }
                if (tempchar == NEWLINE_TAG) {
                    // Records are appended at the end, so past 101 lines the oldest is dropped:
                    // the newest 101 lines (and the text after the last newline) are returned.
                    if (lineList.size() > MAX_LINE_NUM) {
                        Log.i(TAG, "the list is too long,drop the oldest line");
                        lineList.remove(0);
                    }
                    lineList.add(oneLine.toString());
                    oneLine.setLength(0);
                } else {
                    oneLine.append((char) tempchar);
                }
            }
            // Text after the last newline is added too. A file that ends with a newline therefore
            // yields a trailing empty string, and an empty file yields a list holding one empty
            // string.
            lineList.add(oneLine.toString());
        } catch (FileNotFoundException e) {
            // Any read failure discards the lines already collected and returns an empty immutable
            // list.
            Log.e(TAG, "readLineFile No such file, please check!");
            return Collections.emptyList();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "readLineFile UnsupportedEncodingException");
            return Collections.emptyList();
        } catch (IOException e) {
            Log.e(TAG, "readLineFile IOException");
            return Collections.emptyList();
        }
        return lineList;
    }

    /**
     * 将单行字符串写入文件
     *
     * @param oneTask 单行字符串
     */
    public static void writeLineFile(String oneTask) {
        // Null or empty text writes nothing.
        if (TextUtils.isEmpty(oneTask)) {
            return;
        }
        File file = new File(USER_HISTORICAL_LOG_DIR + USER_HISTORICAL_LOG_FILE);
        try {
            if (!file.exists()) {
                // The file and its parent folders are created on first use. The return values are
                // only logged, and an IOException from createNewFile ends the call without
                // writing.
                boolean mkDir = file.getParentFile().mkdirs();
                boolean createNewFile = file.createNewFile();
                Log.i(TAG, "createFileIfNotExist mkdir "
                        + mkDir + ",createNewFile " + createNewFile);
            }
        } catch (IOException e) {
            Log.e(TAG, "writeLineFile IOException");
            return;
        }
        // Opened in append mode, so each call adds one record after the existing ones.
        // readLineFile splits on '\n', which is the line separator on Android.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file, true);
             OutputStreamWriter streamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);) {
            streamWriter.write(oneTask);
            streamWriter.write(System.lineSeparator());
        } catch (FileNotFoundException e) {
            Log.e(TAG, "writeLineFile No such file, please check!");
        } catch (IOException e) {
            Log.e(TAG, "writeLineFile IOException");
        }
    }

    /**
     * 传入intent是否包含维修模式传递的特定key
     *
     * @param bundle 意图数据
     * @return 是否包含
     */
    public static boolean isIntentContainsKey(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        // All three keys must be present; a bundle carrying only some of them gives false.
        return bundle.containsKey("OPEN") && bundle.containsKey("transactionid")
                && bundle.containsKey(KEY_JSON);
    }

    /**
     * 在向后台上报信息以后调用，将单行记录写入文件
     *
     * @param oneTask        log任务字符串
     * @param backgroundPool 任务线程池
     */
    public static void doRecordLogState(String oneTask, ExecutorService backgroundPool) {
        // A null text or pool is a no-op. An empty string passes this check, but writeLineFile
        // then writes nothing.
        if (oneTask == null || backgroundPool == null) {
            return;
        }
        // The write runs on the pool, so the record may land after this method returns; its order
        // against other queued writes depends on the pool.
        backgroundPool.execute(() -> {
            ZipFileUtil.createDirIfNotExist(USER_HISTORICAL_LOG_DIR);
            FeedbackLogUtils.writeLineFile(oneTask);
        });
    }

    /**
     * 记录上传的transId
     *
     * @param sp      SharedPreferences
     * @param key     上传的transId对应的key
     * @param transId 待记录的transId
     */
    public static void recordTransId(SharedPreferences sp, String key, String transId) {
        // Any null argument skips the write. The id is encrypted by AesGcm.encrypt before storing,
        // and apply commits the edit asynchronously.
        if (sp != null && key != null && transId != null) {
            String securTransId = AesGcm.encrypt(transId, "DATA_KEY");
            sp.edit().putString(key, securTransId).apply();
            Log.i(TAG, "record TransId when utill-wifi");
        }
    }

    /**
     * 从sp中获取记录的transId
     *
     * @param key transId 的key
     * @param sp  SharedPreferences
     * @return 记录的transId
     */
    public static String getRecordTransId(String key, SharedPreferences sp) {
        String transId = "";
        if (sp != null && key != null) {
            // A missing key passes null to Utils.getPlainTransactionId, whose result is returned
            // as is. A null sp or key returns an empty string without reading.
            transId = Utils.getPlainTransactionId(sp.getString(key, null));
            Log.i(TAG, "get RecordTransId from sharePreference");
        }
        return transId;
    }

    /**
     * 移除上传后记录的transId
     *
     * @param key transId对应的key
     * @param sp  SharedPreferences
     */
    public static void removeRecTransId(String key, SharedPreferences sp) {
        if (key != null && sp != null) {
            // apply removes the key asynchronously; a null key or sp does nothing.
            sp.edit().remove(key).apply();
            Log.i(TAG, "pending log upload succeed,remove record transId in sharedPreference ");
        }
    }

    /**
     * 是否支持上传的文件
     *
     * @param context  上下文
     * @param filePath 路径
     * @return 是否支持
     */
    public static boolean isSupportUpload(Context context, String filePath) {
        if (context == null) {
            Log.d(TAG, "context is empty");
            return false;
        }
        if (filePath == null) {
            Log.d(TAG, "filePath is empty");
            return false;
        }
        // The dot is escaped because split takes a regex, and the last piece is taken as the
        // extension, e.g. "dir/a.b.mp4" gives "mp4".
        String[] partsStr = filePath.split(STRING_SPOT);
        // split drops trailing empty strings, so a name made only of dots, such as "...", gives
        // zero parts.
        if (0 == partsStr.length) {
            Log.d(TAG, "file type not support ");
            return false;
        }
        List<String> supportType = Arrays.asList("txt", "doc", "docx", "ppt", "pptx", "xls", "xlsx", "pdf", "mp3",
                "aac", "midi", "mp4", "wmv", "3gp", "mpg", "avi", "jpg", "png", "mpeg", "jpeg", "m4a", "amr", "wma");
        // The comparison is exact and case-sensitive, so "a.JPG" is rejected. A path with no dot
        // uses its whole text as the extension. Only this rejection shows a toast; the earlier
        // checks fail silently.
        if (!supportType.contains(partsStr[partsStr.length - 1])) {
            Toast.makeText(context, R.string.rd_type_not_support, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "file type not support ");
            return false;
        }
        return true;
    }

    /**
     * 通过Display尺寸改变button大小和position状态
     *
     * @param activity activity
     * @param column   column
     * @param button   button1
     * @param button2  button2
     */
    public static void setVerticalColumnModify(Context activity, HwColumnLinearLayout column, TextView button,
                                               TextView button2) {
        // Display metrics are fetched before any width is set, the same order that
        // setHorizontalColumnModify follows.
        ColumnUtil.getDisplayMetrics(activity);
        ColumnUtil.setHwColumnLinearLayout(activity, column, false);
        // 设置button宽度为单列
        ColumnUtil.setSingleButtonWidth(button);
        ColumnUtil.setSingleButtonWidth(button2);
    }


    /**
     * 通过Display尺寸改变button大小和position状态
     *
     * @param activity activity
     * @param column   column
     * @param button   button1
     * @param button2  button2
     */
    public static void setHorizontalColumnModify(Context activity, HwColumnLinearLayout column, TextView button,
                                                 TextView button2) {
        ColumnUtil.getDisplayMetrics(activity);
        // In horizontal layout, setDoubleButtonWidth sizes both buttons in one call instead of one
        // at a time.
        ColumnUtil.setDoubleButtonWidth(activity, column, button, button2);
    }

    /**
     * 更新按钮布局逻辑
     *
     * @param activity    activity
     * @param mColumn     mColumn
     * @param button      按钮1
     * @param button2     按钮2
     * @param buttonsList 按钮列表
     */
    public static void updateButtonsLayout(Context activity, HwColumnLinearLayout mColumn,
                                           TextView button, TextView button2,
                                           List<? extends TextView> buttonsList) {
        // mColumn is read unconditionally, so it must not be null. Vertical orientation also
        // applies a minimum width to buttonsList; horizontal leaves that list untouched.
        int orientation = mColumn.getOrientation();
        if (orientation == LinearLayout.VERTICAL) {
            FeedbackLogUtils.setVerticalColumnModify(activity, mColumn, button, button2);
            ViewUtils.setButtonMinWidth(buttonsList);
        } else {
            FeedbackLogUtils.setHorizontalColumnModify(activity, mColumn, button, button2);
        }

    }

    /**
     * 设置progress 高度
     *
     * @param progressAreaParent progressArea父view
     * @param hwProgressBar      hwProgressBar
     */
    public static void setProgressHeight(View progressAreaParent, HwProgressIndicator hwProgressBar) {
        // hwProgressBar only takes part in the null check; sizing is applied to the parent alone.
        if (progressAreaParent != null && hwProgressBar != null) {
            Utils.setFrameWidthAndHeight(progressAreaParent);
        } else {
            Log.e(TAG, "view is null");
        }
    }

    /**
     * 使用后台能力判断是否需要安装hiviewtunnel
     *
     * @param context     Context
     * @return 是否需要安装
     */
    public static boolean isNeedInstallHiViewTunnel(final Context context) {
        // Each missing step gives false: no configured URI, a URI that ProviderUtil rejects, no
        // result bundle, or no IS_NEED_INSTALL flag. Caught provider errors are logged and also
        // give false.
        try {
            // 从assets配置读取hiview provider的url
            String hiViewProviderUri = UrlConfigUtils
                    .getUrlFromAssetsByKey("hiviewProviderUri");
            if (TextUtils.isEmpty(hiViewProviderUri)) {
                return false;
            }
            Uri uri = Uri.parse(hiViewProviderUri);
            if (!ProviderUtil.isUriValid(context, uri)) {
                return false;
            }
            // The provider method named by PARA_HIVIEWTUNNEL_BUNDLE is called with no argument and
            // no extras.
            Bundle bundle = context.getContentResolver()
                    .call(uri, PARA_HIVIEWTUNNEL_BUNDLE, null, null);
            return bundle != null && bundle.getBoolean(IS_NEED_INSTALL_HIVIEWTUNNEL, false);
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "install hiviewtunnel err");
        }
        return false;
    }

    /**
     * 获取hiviewtunnel需要解压的bundle大小
     *
     * @param context Context
     * @return 解压的文件大小
     */
    public static int getHiViewTunnelBundleSize(final Context context) {
        // 0 is returned for each handled failure, so callers cannot tell a zero-size bundle from
        // an unreachable provider. Otherwise the value comes from HIVIEWTUNNEL_SIZE and is logged
        // as kilobytes.
        int size = 0;
        try {
            // 从assets配置读取hiview provider的url
            String hiViewProviderUri = UrlConfigUtils
                    .getUrlFromAssetsByKey("hiviewProviderUri");
            if (TextUtils.isEmpty(hiViewProviderUri)) {
                return 0;
            }
            Uri uri = Uri.parse(hiViewProviderUri);
            if (context == null || !ProviderUtil.isUriValid(context, uri)) {
                return 0;
            }
            Bundle bundle = context.getContentResolver()
                    .call(uri, PARA_HIVIEWTUNNEL_SIZE, null, null);
            if (bundle != null) {
                size = bundle.getInt(HIVIEWTUNNEL_SIZE, 0);
            }
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "get hiviewtunnel size err");
        }
        Log.i(TAG, "hiviewtunnel size (KB)" + size);
        return size;
    }

    /**
     * 设置checkBox 边距
     *
     * @param context 上下文
     * @param view    checkbox所在区域view
     */
    public static void setCheckBoxLayout(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // The two checks are independent. When both hold, the second setMargins call wins, leaving
        // a left margin of -12dp and 0 on the other three sides.
        if (CommonUtils.isEmui8x()) {
            setViewLayoutParams(view, NO_MARGIN, Utils.dip2px(context, CHECKBOX_MARGIN));
        }
        if (CommonUtils.isSupportNewVersion()) {
            setViewLayoutParams(view, Utils.dip2px(context, NEGATIVE_CHECKBOX_MARGIN), NO_MARGIN);
        }
    }

    /**
     * 设置view layoutparams 对应字段值
     *
     * @param view   View
     * @param left   左边距
     * @param margin 右边距、上边距、下边距统一
     */
    private static void setViewLayoutParams(View view, int left, int margin) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only LinearLayout parameters are changed; views in other parent types keep their layout.
        // setLayoutParams is called again so the view picks up the new margins.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) layoutParams;
            llp.setMargins(left, margin, margin, margin);
            view.setLayoutParams(llp);
        }
    }

    /**
     * 获得SD卡路径下文件的实际路径
     *
     * @param type 类型
     * @param path 路径
     * @return 实际路径
     */
    private static String getExternalDocumentsPath(String type, String path) {
        Log.i(TAG, "getExternalDocumentsPath for type: " + type);
        StringBuilder stringBuilder = new StringBuilder();
        // The root is the external storage directory with a trailing slash. E.g. "primary" with
        // "Download/a.txt" gives root + "Download/a.txt", and "home" with the same path gives root
        // + "Documents/Download/a.txt".
        stringBuilder.append(Environment.getExternalStorageDirectory().getPath()).append(SLASH);
        String rootPath = stringBuilder.toString();
        switch (type) {
            case PRIMARY:
                return rootPath + path;
            case HOME:
                return rootPath + DOCUMENTS + SLASH + path;
            default:
                // Volume types other than primary and home are not resolved and yield an empty
                // string.
                return STRING_EMPTY;
        }
    }

    /**
     * 获取设备型号列表
     *
     * @param jsonObject 远程上传后台获取的
     * @return 类型列表
     */
    public static List<String> getDeviceTypeList(JSONObject jsonObject) {
        if (NullUtil.isNull(jsonObject)) {
            return Collections.emptyList();
        }
        List<String> deviceTypeList = new ArrayList<>(INIT_LIST_SIZE);
        try {
            // The devices field is read as text and parsed again, so either an embedded array or
            // an array-shaped string works. optString gives "" when the key is missing; JSONArray
            // then throws and the list stays empty.
            String devices = jsonObject.optString(JSON_KEY_DEVICES);
            JSONArray deviceArray = new JSONArray(devices);
            for (int i = 0; i < deviceArray.length(); i++) {
                String device = deviceArray.getString(i);
                if (!TextUtils.isEmpty(device)) {
                    deviceTypeList.add(device);
                }
            }
        } catch (JSONException e) {
            // On a parse error, the devices added before it are still returned.
            Log.e(TAG, "get device list error");
        }
        return deviceTypeList;
    }

    /**
     * 跳转二级输入防护页
     *
     * @param activity activit
     */
    public static void startInputVerifyActivity(Activity activity) {
        // setPackage limits the action to this app's own components, and FLAG_ACTIVITY_NEW_TASK
        // lets it start as a new task.
        Intent intent = new Intent("com.huawei.hwdetectrepair.INPUT_VERFIY");
        intent.setPackage(activity.getApplicationContext().getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FeedbackLogUtils.startSecurityActivity(intent, activity);
    }

    /**
     * 跳转到文件选择界面
     *
     * @param progress 请求码
     * @param activity activity
     */
    public static void addAttachmentInner(int progress, Activity activity) {
        try {
            if (activity != null) {
                // ACTION_GET_CONTENT with any MIME type and CATEGORY_OPENABLE asks for a file that
                // can be opened as a stream. The pick arrives in onActivityResult under the code
                // passed as progress.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(SLASH_AND_ASTERISK);
                activity.startActivityForResult(intent, progress);
            }
        } catch (ActivityNotFoundException anfe) {
            Log.e(TAG, "activity not found");
        }
    }

    /**
     * 安全跳转activity
     *
     * @param intent 用于跳转的动作
     * @param activity activit
     */
    public static void startSecurityActivity(Intent intent, Activity activity) {
        try {
            if (activity != null) {
                // A null activity and a missing target both end without starting anything; only
                // the missing target is logged.
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException  anfe) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    /**
     * hiview部分错误码需要进行转换
     *
     * @param webCode webCode
     * @param type type
     * @return 转换后的webCode码
     */
    public static int transitionWebCode(int webCode, int type) {
        // Codes from -10 to 1 pass through, and any code outside that range is treated as -1.
        int webErrorCode = webCode >= HI_VIEW_ERROR_CODE_MIN
                && webCode <= HI_VIEW_ERROR_CODE_MAX
                ? webCode
                : HI_VIEW_ERROR_CODE_UNKNOWN;
        // Negative codes are mapped into a range per type: 10 * type + 99 - code. E.g. webCode -3
        // with type 2 gives 20 + 99 + 3 = 122. An out-of-range 500 with type 1 becomes -1 and
        // gives 10 + 99 + 1 = 110. Codes 0 and 1 are returned unchanged.
        if (webErrorCode < 0) {
            return TRANSITION_TYPE_BASE * type
                    + TRANSITION_CODE_BASE - webErrorCode;
        }
        return webCode;
    }
}
