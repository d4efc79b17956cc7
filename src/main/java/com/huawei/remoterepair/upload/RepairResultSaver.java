/*
 * Collects per-item repair results in a process-wide singleton and writes them out as UTF-8 XML,
 * either as one file or as a series of size-limited chunks that are each wrapped in a
 * Base64-encoded JSON record and stored as an offline cache file. Callers register results with
 * addItem, set the transaction id, detect type and repair times, then call one of the save
 * methods; initService binds ConnectionService, and once the binder arrives commitResult uploads
 * the repair XML and then unbinds, clears the map and deletes the file. The map, the size-estimate
 * buffer, the shared output stream and the chunk cursor (mStartKey with mIsWriteFile) are instance
 * state shared by all of these paths.
 */
package com.huawei.remoterepair.upload;

import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Xml;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.connection.CommitDetectResultParams;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileOpenHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.OfflineCacheFileUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.RemoteParams;
import com.huawei.hwdetectrepair.commonlibrary.utils.TestParameters;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Repair结果保存
 */
public class RepairResultSaver {
    /**
     * Initial capacity of the result map and of each RepairResult's item list.
     */
    private static final int DEFAULT_MAP_SIZE = 64;
    private static final String EMPTY_STRING = "";
    private static final String STRING_INFO_ITEM = "infoItem";
    private static final String STRING_PLATFORM = "platform";
    private static final String STRING_START = "start";
    private static final String STRING_UTF_8 = "UTF-8";
    private static final String TAG = "RepairResultSaver";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance to another thread.
     */
    private static volatile RepairResultSaver sRepairResultSaver;
    /**
     * Non-null only between initService and closeServer; closeServer uses it as the "is bound"
     * flag.
     */
    private RepairServiceConnection mConnectionService;
    /**
     * Binder received in onServiceConnected; commitResult calls it and onServiceDisconnected sets
     * it back to null.
     */
    private ConnectionService.ServerConnector mConnector;
    /**
     * Shared between createXml, which opens it for the chunk XML, and saveResultCacheFile, which
     * reopens it for the cache file; each user closes it before the next one assigns it.
     */
    private FileOutputStream mFileOutputStream = null;
    // xml格式字符串
    private StringBuffer mXmlStrBuf = new StringBuffer(1000);
    private JobScheduler mJobScheduler = null;
    /**
     * Keyed by item name, so adding the same name twice keeps only the later RepairResult.
     * Iteration follows HashMap order, not insertion order, and both the XML output and the chunk
     * cursor rely on that order being stable while the map is unchanged.
     */
    private Map<String, RepairResult> mResultSavers = new HashMap<>(DEFAULT_MAP_SIZE);
    private Context mAppContext = BaseApplication.getAppContext();
    // 交易流水号
    private String mTransactionId = EMPTY_STRING;
    // 检测类型
    private int mDetectType = 0;

    // 是否需要写入文件
    private boolean mIsWriteFile = false;
    // 当前存入缓存的起始key
    private String mStartKey = STRING_START;
    // 修复开始时间
    private String mRepairStartData;
    // 修复结束时间
    private String mRepairCloseData;

    /**
     * Private so that instances are obtained only through getInstance.
     */
    private RepairResultSaver() {
    }

    /**
     * Double-checked locking: the unsynchronized read keeps the common path lock-free, and the
     * second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static RepairResultSaver getInstance() {
        if (sRepairResultSaver == null) {
            synchronized (RepairResultSaver.class) {
                if (sRepairResultSaver == null) {
                    sRepairResultSaver = new RepairResultSaver();
                }
            }
        }
        return sRepairResultSaver;
    }

    /**
     * Runs from onServiceConnected, so the transaction id, detect type and repair times must
     * already be set before initService is called. It marks the upload with type "1" and operate
     * "2", the operate value that getResultJson treats as a repair. Without a network connection
     * it skips the upload and unbinds and deletes the XML at once, just as RepairServerCallback
     * does after a response.
     */
    private void commitResult() {
        if (Utils.isNetworkConnected(mAppContext)) {
            CommitDetectResultParams params = new CommitDetectResultParams(mTransactionId);
            params.setStartTime(mRepairStartData);
            params.setCloseTime(mRepairCloseData);
            params.setFileName("self_detection_repair_result.xml");
            params.setUploadFilePath(RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH);
            params.setType("1");
            params.setDetectType(mDetectType);
            params.setOperate("2");
            mConnector.commitDetectResult(params, new RepairServerCallback());
        } else {
            closeServer();
            deleteFile(RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH);
        }
    }

    /**
     * 关闭链接的Service
     */
    public void closeServer() {
        // Does nothing once the connection is cleared, so repeated calls are harmless.
        // unbindService throws IllegalArgumentException when the connection is no longer
        // registered, and that case is only logged.
        if (mConnectionService != null) {
            try {
                mAppContext.unbindService(mConnectionService);
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "service unregistered");
            }
            mConnectionService = null;
            // 清楚结果保存类
            clearResultMap();
            Log.i(TAG, "onDestroyServer");
        }
    }

    private void deleteFile(String filePath) {
        File fileResult = new File(filePath);
        Utils.deleteFiles(fileResult);
    }

    /**
     * 添加备修复的item
     *
     * @param itemName 名
     * @param saver    存
     */
    public void addItem(String itemName, RepairResult saver) {
        // Replaces any earlier result registered under the same itemName.
        mResultSavers.put(itemName, saver);
    }

    /**
     * 清空存储map
     */
    public void clearResultMap() {
        mResultSavers.clear();
    }

    /**
     * Service服务
     */
    public void initService() {
        // The connection object is reused if one already exists. Binding failures are only logged,
        // in which case onServiceConnected never fires and commitResult never runs.
        try {
            Intent serverIntent = new Intent(mAppContext, ConnectionService.class);
            if (mConnectionService == null) {
                mConnectionService = new RepairServiceConnection();
            }
            mAppContext.bindService(serverIntent, mConnectionService, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "service unregistered");
        }
    }

    /**
     * 设置区分的检测类型
     *
     * @param detectType 类型
     */
    public void setDetectType(int detectType) {
        this.mDetectType = detectType;
    }

    /**
     * 设置交易流水号
     *
     * @param transId 流水号
     */
    public void setTransactionId(String transId) {
        this.mTransactionId = transId;
    }

    /**
     * 设置修复测试时间
     *
     * @param start 开始
     * @param close 结束
     */
    public void setRepairData(String start, String close) {
        // Both values are passed unchanged into the upload parameters as start and close times.
        mRepairStartData = start;
        mRepairCloseData = close;
    }

    /**
     * 结果写入xml文件
     *
     * @param context          content
     * @param xmlPath          path
     * @param testDurationTime testDurationTime
     * @param totalTime        totalTime
     * @param type             type
     */
    public void saveResultXmlFile(Context context, String xmlPath, long testDurationTime,
                                  long totalTime, DetectResultSaver.DetectionType type) {
        // NullUtil decides what counts as a null path; in that case nothing is deleted or written.
        if (NullUtil.isNull(xmlPath)) {
            Log.e(TAG, "result xml file path is null");
            return;
        }
        File resultFile = new File(xmlPath);
        // Any previous result file is removed first so that the new XML never mixes with old
        // content. A failed delete or create is only logged and writing is still attempted,
        // because FileOutputStream creates or truncates the file itself.
        Utils.deleteFiles(resultFile);
        if (resultFile.exists()) {
            Log.e(TAG, "xml file is exists");
        }
        try {
            if (!resultFile.createNewFile()) {
                Log.e(TAG, "createNewFile error!");
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        }
        // A null serializer ends the method after the file has already been recreated empty.
        XmlSerializer serializer = Xml.newSerializer();
        if (serializer == null) {
            Log.e(TAG, "XmlSerializer new serializer failure.");
            return;
        }
        // try-with-resources closes the stream even if serialization throws; both exception types
        // are only logged, which can leave a partly written document.
        try (FileOutputStream resultFileStream = new FileOutputStream(resultFile)) {
            // Packs the two durations so they travel as one argument: index 0 is the test duration
            // and index 1 is the total time, as read back in serializerSaveSubject.
            long[] duration = new long[]{testDurationTime, totalTime};
            serializerSaveSubject(context, resultFileStream, serializer, duration, type);
            serializerSaveBranch(serializer);
            Log.i(TAG, "xml write tail success");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "xml not found");
        } catch (IOException e) {
            Log.e(TAG, "error creating xml file");
        }
    }

    /**
     * Writes the XML declaration with standalone="yes", opens the root result element and writes
     * the device header. It must run before serializerSaveBranch, which closes that root element.
     */
    private void serializerSaveSubject(Context context, FileOutputStream resultFileStream,
                                       XmlSerializer serializer, long[] duration,
                                       DetectResultSaver.DetectionType type) throws IOException {
        // 设置编码方式和standalone属性
        serializer.setOutput(resultFileStream, STRING_UTF_8);
        serializer.startDocument(null, true);
        // result item start
        addStartTag(serializer, "result");
        // result item attribute
        saveXmlTitle(serializer, duration[0], duration[1], context, type);
    }

    /**
     * For each registered result, writes a testItem with its counts and a nested repairAdv holding
     * one item per RepairItem. It then adds the info items, closes result, ends the document and
     * flushes so the bytes reach the stream before the caller closes it.
     */
    private void serializerSaveBranch(XmlSerializer serializer)
            throws IOException {
        Log.i(TAG, "mResultSaver size " + mResultSavers.size());
        for (Map.Entry<String, RepairResult> repairResultEntry : mResultSavers.entrySet()) {
            String key = repairResultEntry.getKey();
            RepairResult value = repairResultEntry.getValue();
            // testItem start
            addStartTag(serializer, "testItem");
            addAttribute(serializer, "itemKeyName", value.mItemKeyName);
            addAttribute(serializer, "failTimes", "" + value.mFailTimes);
            addAttribute(serializer, "totalTimes", "" + value.mTotalTimes);
            // repairAdv start
            addStartTag(serializer, "repairAdv");
            // Results with a null or empty item list still produce an empty repairAdv inside their
            // testItem.
            if (value.getItems() != null && value.getItems().size() > 0) {
                // item start
                for (RepairItem repairItem : value.getItems()) {
                    addStartTag(serializer, "item");
                    addAttribute(serializer, "repair", repairItem.mRepair);
                    addAttribute(serializer, "repairid", repairItem.mRepairId);
                    addAttribute(serializer, "result", repairItem.mResult);
                    // errno is emitted only for the results "unsupport" and "fail", so successful
                    // items carry no error code.
                    if ("unsupport".equals(repairItem.mResult) || "fail".equals(repairItem.mResult)) {
                        addAttribute(serializer, "errno", repairItem.mErrno);
                    }
                    // The succ, fail and unsupport counters are written only when the
                    // associated-items marker equals "associatedItem".
                    if ("associatedItem".equals(repairItem.mAssociatedItems)) {
                        addAttribute(serializer, "succ", repairItem.mSucc);
                        addAttribute(serializer, "fail", repairItem.mFail);
                        addAttribute(serializer, "unsupport", repairItem.mUnsupport);
                    }
                    // item end
                    addEndTag(serializer, "item");
                }
                // repairAdv end
                addEndTag(serializer, "repairAdv");
                // testItem end
                addEndTag(serializer, "testItem");
            } else {
                // repairAdv end
                addEndTag(serializer, "repairAdv");
                // testItem end
                addEndTag(serializer, "testItem");
            }
        }

        // info items
        saveInfoItems(serializer);

        // result end
        addEndTag(serializer, "result");

        // 结束
        serializer.endDocument();
        // 刷新data到文件
        serializer.flush();
    }

    /**
     * Prepares one chunk file: it deletes any old file, resets the size-estimate buffer, creates
     * the file, opens mFileOutputStream on it and starts a UTF-8 standalone document. It returns
     * empty if the file still exists after deletion, if creation fails, or if opening or starting
     * fails.
     */
    private Optional<XmlSerializer> createXml(String xmlPath) {
        File resultFile = new File(xmlPath);
        Utils.deleteFiles(resultFile);
        // The buffer is reset per chunk so that the 10240-character limit in saveResultInner
        // measures only the current file.
        mXmlStrBuf = new StringBuffer(1000);
        if (resultFile.exists()) {
            Log.e(TAG, "xml file is exists");
            return Optional.empty();
        }
        XmlSerializer serializer = Xml.newSerializer();
        try {
            if (!resultFile.createNewFile()) {
                Log.e(TAG, "create error!");
                return Optional.empty();
            }
            // The stream goes into the field rather than a local so that saveResultInner's finally
            // block can close it.
            mFileOutputStream = new FileOutputStream(resultFile);
            // 设置编码方式和standalone属性
            serializer.setOutput(mFileOutputStream, STRING_UTF_8);
            serializer.startDocument(null, true);
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "can't create FileOutputStream");
            return Optional.empty();
        } catch (IOException ex) {
            Log.e(TAG, "ERROR CODE : xmlFile createNewFile exception");
            return Optional.empty();
        }
        return Optional.ofNullable(serializer);
    }

    /**
     * Writes the header elements in a fixed order: platform, boardName, optional snInfo,
     * detectType, productName, buildNumber, uiVersion, an optional country code, testDurationTime
     * and totalTime. Each goes through addStartTag, addAttribute and addEndTag, so the header also
     * counts toward the chunk size estimate.
     */
    private void saveXmlTitle(XmlSerializer serializer, long durationTime, long totalTime,
                              Context context, DetectResultSaver.DetectionType type) throws IOException {

        // 写入芯片信息
        String platform = PlatformUtils.getChipType();
        addStartTag(serializer, STRING_PLATFORM);
        addAttribute(serializer, "value", platform);
        addEndTag(serializer, STRING_PLATFORM);

        // 写入主板名称
        String boardName = PlatformUtils.getProductName();
        Log.i(TAG, "board name : " + boardName);
        addStartTag(serializer, "boardName");
        addAttribute(serializer, "value", boardName);
        addEndTag(serializer, "boardName");

        // The serial number is fetched for every header but written only when a context is
        // available and the value is non-empty.
        String snStr = DeviceInfo.getShaSerialNumber(type);
        if (context != null && !TextUtils.isEmpty(snStr)) {
            addStartTag(serializer, "snInfo");
            addAttribute(serializer, "value", snStr);
            addEndTag(serializer, "snInfo");
        }

        // dectectType
        String detectType = type.toString();
        addStartTag(serializer, "detectType");
        addAttribute(serializer, "value", detectType);
        addEndTag(serializer, "detectType");

        // productName
        String product = Build.PRODUCT;
        addStartTag(serializer, "productName");
        addAttribute(serializer, "value", product);
        addEndTag(serializer, "productName");

        // buildNumber
        String displayId = DeviceInfo.getSystemVersionEx();
        addStartTag(serializer, "buildNumber");
        addAttribute(serializer, "value", displayId);
        addEndTag(serializer, "buildNumber");
        // UI版本
        String uiVersion = DeviceInfo.getSystemUiVersion();
        // uiVersion is the only header value passed through replaceNull, so a null becomes an
        // empty attribute instead of reaching the serializer.
        addInfo(serializer, "uiVersion", uiVersion);
        // Hands the shared size buffer to CountryUtils along with the serializer; the detect-type
        // filter is applied in addCountryCode.
        addCountryCode(context, serializer, mXmlStrBuf, this.mDetectType);
        // durationTime
        Log.i(TAG, "test duration time : " + durationTime);
        addStartTag(serializer, "testDurationTime");
        addAttribute(serializer, "value", String.valueOf(durationTime));
        addEndTag(serializer, "testDurationTime");
        // totaltime
        Log.i(TAG, "detect repair total time : " + totalTime);
        addStartTag(serializer, "totalTime");
        addAttribute(serializer, "value", String.valueOf(totalTime));
        addEndTag(serializer, "totalTime");
    }

    /**
     * Writes a single element named infoKey whose value attribute is the given string, with null
     * replaced by empty.
     */
    private void addInfo(XmlSerializer serializer, String infoKey, String uiVersion) throws IOException {
        addStartTag(serializer, infoKey);
        addAttribute(serializer, "value", replaceNull(uiVersion));
        addEndTag(serializer, infoKey);
    }

    /**
     * Emits one infoItem element per entry of TestParameters' info map, taking each inner
     * key/value pair as an attribute.
     */
    private void saveInfoItems(XmlSerializer serializer) throws IOException {
        Map<Integer, Map<String, String>> infoItemsMap = TestParameters.getInfoItemsMap();
        for (Integer itemID : infoItemsMap.keySet()) {
            addStartTag(serializer, STRING_INFO_ITEM);
            Map<String, String> infoItemValueMap = infoItemsMap.get(itemID);
            for (Map.Entry<String, String> valueMap : infoItemValueMap.entrySet()) {
                // Null values are skipped, so such a key is simply absent from that infoItem.
                if (valueMap.getValue() != null) {
                    addAttribute(serializer, valueMap.getKey(), valueMap.getValue());
                }
            }
            addEndTag(serializer, STRING_INFO_ITEM);
        }
    }

    /**
     * 结果写入缓存文件中
     *
     * @param detectResult 检测结果类
     * @param xmlPath      xml路径
     * @param durationTime 持续时间
     * @param context      上下文
     * @param type         检测类型
     */
    public void saveResultCache(CommitDetectResultParams detectResult,
                                String xmlPath, long durationTime, Context context,
                                DetectResultSaver.DetectionType type) {
        // Splits the results into XML chunks, each followed by its own cache file. mStartKey
        // begins as the "start" sentinel and afterwards names the first key of the next unwritten
        // chunk. Example with entries A, B, C, D, E: at A the first chunk is written and stops
        // once the buffer exceeds 10240 before D, so mStartKey becomes D; B and C only log; at D a
        // second chunk with D and E is written; E then logs because mIsWriteFile stays true.
        Log.i(TAG, "saveResultCache");
        for (Map.Entry<String, RepairResult> repairResultEntry : mResultSavers.entrySet()) {
            String entryKey = repairResultEntry.getKey();
            // The first entry seen always starts the first chunk, since the sentinel cannot equal
            // a real key unless an item is actually named "start".
            if (STRING_START.equals(mStartKey)) {
                mStartKey = repairResultEntry.getKey();
                saveResultInner(xmlPath, durationTime, detectResult.getTotalTime(), context, type);
                saveResultCacheFile(detectResult, context, type);
            } else {
                // A later chunk starts only at the entry where the previous chunk broke off, and
                // only if that chunk did not finish all remaining entries.
                if (!mIsWriteFile && mStartKey.equals(entryKey)) {
                    saveResultInner(xmlPath, durationTime, detectResult.getTotalTime(), context, type);
                    saveResultCacheFile(detectResult, context, type);
                } else {
                    Log.e(TAG, "Start key error");
                }
            }
        }
        // The cursor is reset so the next call starts again from the first entry.
        mStartKey = STRING_START;
        mIsWriteFile = false;
        // Called after every run, even when no chunk was written, with the JobScheduler field as
        // given.
        OfflineCacheFileUtils.setJobInfo(context, type, mJobScheduler);
    }

    /**
     * Writes one chunk to xmlPath. It writes the header, then iterates the whole map but outputs
     * items only from mStartKey onward, and stops at the first entry found after the estimate has
     * passed 10240 characters. Because the check comes before each item is written, a chunk may
     * end somewhat above the limit.
     */
    private void saveResultInner(String xmlPath, long durationTime, long totalTime, Context context,
                                 DetectResultSaver.DetectionType type) {
        if (NullUtil.isNull(xmlPath)) {
            Log.e(TAG, "result xml file path is null");
            return;
        }
        // A missing serializer means no file or stream was opened, so returning without closing is
        // consistent.
        XmlSerializer serializer = createXml(xmlPath).orElse(null);
        if (serializer == null) {
            return;
        }
        try {
            addStartTag(serializer, "result");
            saveXmlTitle(serializer, durationTime, totalTime, context, type);
            // This early return leaves out items, info items and the closing result tag, while the
            // finally block still closes the stream.
            if (NullUtil.isNull(mResultSavers)) {
                Log.e(TAG, "no data in mResultSaver");
                return;
            }
            for (Map.Entry<String, RepairResult> repairResultEntry : mResultSavers.entrySet()) {
                String entryKey = repairResultEntry.getKey();
                RepairResult value = repairResultEntry.getValue();
                // Example: if the header plus three items has pushed the buffer to 10300
                // characters, the fourth entry fails this check, becomes the next mStartKey and is
                // written in the next chunk.
                if (mXmlStrBuf.length() <= 10240) {
                    // Entries before the start key are skipped because earlier chunks already
                    // wrote them; writing switches on at the start key and stays on.
                    if (!mIsWriteFile && mStartKey.equals(entryKey)) {
                        mIsWriteFile = true;
                    }
                    if (mIsWriteFile) {
                        saveResultItemInner(serializer, value);
                    }
                } else {
                    // 如果xml已经大于10k，则直接跳出，在最上面会再去创建一个新xml然后接着处理剩余数据
                    mIsWriteFile = false;
                    // mIsWriteFile is cleared so saveResultCache recognises the unfinished state
                    // and restarts at this key.
                    mStartKey = entryKey;
                    break;
                }
            }
            // info items
            saveInfoItems(serializer);
            // result end
            addEndTag(serializer, "result");
            // 结束
            serializer.endDocument();
            // 刷新data到文件
            serializer.flush();
            Log.i(TAG, "xml write tail success");
        } catch (IOException e) {
            Log.e(TAG, "error creating xml file");
        } finally {
            // Closes the stream opened by createXml whether or not serialization succeeded.
            try {
                if (mFileOutputStream != null) {
                    mFileOutputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "resultFile close IOException");
            }
        }
    }

    /**
     * Writes one testItem with its counts and a repairAdv block. All serializer exceptions are
     * caught and logged here, so a failed item leaves its tags unbalanced but still lets the loop
     * continue.
     */
    private void saveResultItemInner(XmlSerializer serializer, RepairResult value) {
        try {
            // testItem start
            addStartTag(serializer, "testItem");
            addAttribute(serializer, "itemKeyName", value.mItemKeyName);
            addAttribute(serializer, "failTimes", "" + value.mFailTimes);
            addAttribute(serializer, "totalTimes", "" + value.mTotalTimes);
            // repairAdv start
            addStartTag(serializer, "repairAdv");

            // An empty or null item list gives an empty repairAdv, the same as in
            // serializerSaveBranch.
            if (value.getItems() != null && value.getItems().size() > 0) {
                // item start
                saveItemInner(serializer, value);
            }
            // repairAdv end
            addEndTag(serializer, "repairAdv");
            // testItem end
            addEndTag(serializer, "testItem");
        } catch (IOException e) {
            Log.e(TAG, "error creating xml file IOException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "error creating xml file IllegalArgumentException");
        } catch (IllegalStateException e) {
            Log.e(TAG, "error creating xml file IllegalStateException");
        }
    }

    /**
     * Same per-item attribute rules as serializerSaveBranch: errno only for "unsupport" or "fail",
     * and counters only when the marker equals "associatedItem". One failure ends the remaining
     * items of this result.
     */
    private void saveItemInner(XmlSerializer serializer, RepairResult value) {
        try {
            for (RepairItem repairItem : value.getItems()) {
                addStartTag(serializer, "item");
                addAttribute(serializer, "repair", repairItem.mRepair);
                addAttribute(serializer, "repairid", repairItem.mRepairId);
                addAttribute(serializer, "result", repairItem.mResult);
                if ("unsupport".equals(repairItem.mResult) || "fail".equals(repairItem.mResult)) {
                    addAttribute(serializer, "errno", repairItem.mErrno);
                }
                if ("associatedItem".equals(repairItem.mAssociatedItems)) {
                    addAttribute(serializer, "succ", repairItem.mSucc);
                    addAttribute(serializer, "fail", repairItem.mFail);
                    addAttribute(serializer, "unsupport", repairItem.mUnsupport);
                }
                // item end
                addEndTag(serializer, "item");
            }
        } catch (IOException e) {
            Log.e(TAG, "error creating xml file IOException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "error creating xml file IllegalArgumentException");
        } catch (IllegalStateException e) {
            Log.e(TAG, "error creating xml file IllegalStateException");
        }
    }

    /**
     * Stores one offline cache record. It returns early on null params or context, or for detect
     * type 0 or 3 when CountryUtils.isSameUrl reports false.
     */
    private void saveResultCacheFile(CommitDetectResultParams detectResult, Context context,
                                     DetectResultSaver.DetectionType type) {
        if (detectResult == null) {
            Log.e(TAG, "CommitDetectResultParams is null");
            return;
        }
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        int detectType = detectResult.getDetectType();
        if ((detectType == 3 || detectType == 0) && !CountryUtils.isSameUrl(context)) {
            Log.e(TAG, "cust and site aren't same");
            return;
        }
        // Reuses the stream field after saveResultInner has already closed the chunk's XML stream.
        // A missing stream skips the write, but old-file pruning below still runs.
        mFileOutputStream = getCacheStream(context, detectType).orElse(null);
        JSONObject result = getResultJson(detectResult, context, type);
        // The whole JSON record is Base64-encoded before writing, so the cache file holds one
        // encoded string.
        String encodeString = Utils.getBase64EncodeString(result.toString());
        try {
            if (mFileOutputStream != null && encodeString != null) {
                mFileOutputStream.write(encodeString.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Log.e(TAG, "write cache file failed");
        } finally {
            if (mFileOutputStream != null) {
                FileUtil.closeStream(mFileOutputStream);
            }
        }
        // Prunes older files in the same cache directory through OfflineCacheFileUtils after each
        // new file.
        String cacheDir = OfflineCacheFileUtils.getCacheDir(context, detectType);
        OfflineCacheFileUtils.deleteOldCacheFileToFiveFiles(cacheDir);
    }

    /**
     * Builds the cache record. The XML text is read from the params' upload path, not from the
     * xmlPath used for the chunk. operate "1" stores it under the detection keys and "2" under the
     * repair keys, while any other value is logged and gets no result block.
     */
    private JSONObject getResultJson(CommitDetectResultParams detectResult,
                                     Context context, DetectResultSaver.DetectionType type) {
        String fileName = detectResult.getFileName();
        String content = FileOpenHelper.readFile(detectResult.getUploadFilePath());
        String snStr = DeviceInfo.getShaSerialNumber(type);
        JSONObject result = new JSONObject();
        String operate = detectResult.getOperate();
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("filename", fileName);
            resultJson.put("result", content);
            // 判断是检测还是修复
            if ("1".equals(operate)) {
                result.put("DetResults", resultJson);
                result.put("DetectionDate", detectResult.getStartTime());
                result.put("DetCloseDate", detectResult.getCloseTime());
            } else if ("2".equals(operate)) {
                result.put("RepairResults", resultJson);
                result.put("RepairDate", detectResult.getStartTime());
                result.put("RepCloseDate", detectResult.getCloseTime());
            } else {
                Log.e(TAG, "error type");
            }
            result.put("Product", Build.PRODUCT);
            result.put("Version", DeviceInfo.getSystemVersionEx());
            result.put("type", detectResult.getType());
            result.put("operate", operate);
            result.put("CreateDate", DateUtil.getCurrentDateString());
            // The transaction id is stored only after passing through Utils.encryptTransactionId.
            result.put("TransactionId", Utils.encryptTransactionId(detectResult.getTransId()));
            int detectType = detectResult.getDetectType();
            // The serial number is added only when a context exists and CountryUtils.isGlobal is
            // false for this detect type.
            if (context != null && !CountryUtils.isGlobal(context, detectType)) {
                result.put("Sn", snStr);
            }
            // Fault code and handle type are included only for detect type 3.
            if (detectType == 3) {
                result.put("faultCode", detectResult.getFaultCode());
                result.put("handleType", detectResult.getHandleType());
            }
        } catch (JSONException e) {
            // On a JSON error the partly filled object is still returned and cached.
            Log.e(TAG, "can not form json");
        }
        return result;
    }

    /**
     * Makes the cache directory if needed and creates the cache file named by
     * OfflineCacheFileUtils. It returns empty when the file already exists or creation throws, and
     * otherwise returns an open stream that the caller must close.
     */
    private Optional<FileOutputStream> getCacheStream(Context context, int detectType) {
        String cacheDir = OfflineCacheFileUtils.getCacheDir(context, detectType);
        File cacheFileDir = new File(cacheDir);
        String cacheFilePath = OfflineCacheFileUtils.getCacheFileName(cacheDir, detectType);
        FileOutputStream fos = null;
        File cacheFile = new File(cacheFilePath);
        try {
            // A failed mkdirs is only logged; createNewFile then fails and the method returns
            // empty.
            if (!cacheFileDir.exists() && !cacheFileDir.mkdirs()) {
                Log.i(TAG, "make cache dir failed!");
            }
            if (!cacheFile.createNewFile()) {
                Log.e(TAG, "create error!");
                return Optional.empty();
            }
        } catch (IOException ex) {
            Log.e(TAG, "ERROR CODE : cacheFile createNewFile exception");
            return Optional.empty();
        }
        try {
            fos = new FileOutputStream(cacheFile);
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "can't create FileOutputStream");
        }
        return Optional.ofNullable(fos);
    }

    /**
     * Each tag name is also appended to mXmlStrBuf. This buffer is only a size estimate made of
     * raw names and values, without markup, and saveResultInner compares its length to the chunk
     * limit.
     */
    private void addStartTag(XmlSerializer serializer, String startTag) throws IOException {
        serializer.startTag(null, startTag);
        mXmlStrBuf.append(startTag);
    }

    /**
     * The key and value are appended back to back; a null value is appended as "null", so it still
     * counts toward the estimate.
     */
    private void addAttribute(XmlSerializer serializer, String key, String value)
            throws IOException {
        serializer.attribute(null, key, value);
        mXmlStrBuf.append(key).append(value);
    }

    /**
     * Closing tags count toward the size estimate just like opening tags.
     */
    private void addEndTag(XmlSerializer serializer, String endTag)
            throws IOException {
        serializer.endTag(null, endTag);
        mXmlStrBuf.append(endTag);
    }

    /**
     * 检测类型为0或3时添加国家码信息
     *
     * @param context    上下文
     * @param serializer xml解析
     * @param xmlStr     xml字符串
     * @param detectType 检测类型
     */
    private void addCountryCode(Context context, XmlSerializer serializer,
                                StringBuffer xmlStr, int detectType) {
        // A country code element is added only for detect types 0 and 3, the same two types that
        // saveResultCacheFile checks against CountryUtils.isSameUrl.
        if (detectType == 0 || detectType == 3) {
            CountryUtils.addCountryCode(context, serializer, xmlStr);
        }
    }

    /**
     * Turns null into an empty string so that the attribute is always present.
     */
    private String replaceNull(String uiVersion) {
        if (uiVersion == null) {
            return EMPTY_STRING;
        }
        return uiVersion;
    }

    protected class RepairServerCallback implements ConnectorCallback {
        @Override
        public void onServerResponse(String response) {
            // Any response containing "Succ" counts as a successful upload, and a null response
            // counts as a failure. The cleanup below runs in both cases.
            if (response != null && response.contains("Succ")) {
                Log.i(TAG, "Upload Succ");
            } else {
                Log.e(TAG, "Upload Fail");
            }
            // 远程上传修复结果后，关闭服务
            closeServer();
            // 删除保存的xml
            deleteFile(RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH);
        }
    }

    /**
     * Repair结果
     */
    public static class RepairResult {
        // 失败数
        private int mFailTimes = 0;
        // 总数
        private int mTotalTimes = 0;
        // item名
        private String mItemKeyName = EMPTY_STRING;
        // item
        private List<RepairItem> mItems = null;

        /**
         * Sets the name written as the itemKeyName attribute of this result's testItem.
         */
        public void setItemKeyName(String itemKeyName) {
            this.mItemKeyName = itemKeyName;
        }

        /**
         * 添加item
         *
         * @param item add
         */
        public void addItem(RepairItem item) {
            // The list is created on the first add, so a result with no items keeps a null list,
            // which both writers check for.
            if (mItems == null) {
                mItems = new ArrayList<>(DEFAULT_MAP_SIZE);
            }
            // A duplicate is only logged; the item is still appended, so it appears twice in the
            // XML.
            for (RepairItem repairItem : mItems) {
                if (repairItem.equals(item)) {
                    Log.i(TAG, "already exist");
                }
            }
            mItems.add(item);
        }

        /**
         * 获取item
         *
         * @return List<RepairItem> items
         */
        public List<RepairItem> getItems() {
            return mItems;
        }
    }

    /**
     * 修复结果保存数据类
     */
    public static class RepairItem {
        // repair名
        private String mRepair = EMPTY_STRING;
        /**
         * Written as the repairid attribute of the item element.
         */
        private String mRepairId = EMPTY_STRING;
        /**
         * Compared with "unsupport" and "fail" to decide whether errno is written.
         */
        private String mResult = EMPTY_STRING;
        // 关联item
        private String mAssociatedItems = EMPTY_STRING;
        /**
         * Written, along with mFail and mUnsupport, only when mAssociatedItems equals
         * "associatedItem".
         */
        private String mSucc = EMPTY_STRING;
        private String mFail = EMPTY_STRING;
        private String mUnsupport = EMPTY_STRING;
        // 错误码
        private String mErrno = EMPTY_STRING;

        public void setRepair(String repair) {
            this.mRepair = repair;
        }

        public void setRepairId(String repairId) {
            this.mRepairId = repairId;
        }

        public void setResult(String result) {
            this.mResult = result;
        }

        public void setAssociatedItems(String associatedItems) {
            this.mAssociatedItems = associatedItems;
        }

        public void setSucc(String succ) {
            this.mSucc = succ;
        }

        public void setFail(String fail) {
            this.mFail = fail;
        }

        public void setUnsupport(String unsupport) {
            this.mUnsupport = unsupport;
        }

        public void setErrno(String errno) {
            this.mErrno = errno;
        }
    }

    private class RepairServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i(TAG, "connect service");
            // The binder is stored only if it is a ServerConnector, yet commitResult runs in
            // either case.
            if (binder instanceof ConnectionService.ServerConnector) {
                mConnector = (ConnectionService.ServerConnector) binder;
            }
            commitResult();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "disconnect service");
            // Called by the system when the service drops unexpectedly; the binding itself stays
            // registered until closeServer.
            mConnector = null;
        }
    }
}
