/*
 * Downloads the fault tree package from a server and unpacks it through FaultTreeInstance.
 * getFaultTree reads the last known version from the "feedback" preferences and queues
 * getFaultTreeToRenew on the shared thread pool. That method builds a signed query, makes up to
 * three requests through HttpsNetworkConnector, and then reports mIsFaultTreeDownSucc to the
 * ActionCallback. httpCallBack saves a successful response and sets the flags the retry loop
 * reads. The single instance keeps the version, callback, request count and flags in fields shared
 * by every call.
 */
package com.huawei.hwdetectrepair.commonlibrary.faulttree;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.huawei.diagnosis.connection.NetError;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ActionCallback;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileDownloadUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * 故障树更新
 *
 *
 */
public class FaultTreeUpdate {
    private static final String TAG = "FaultTreeUpdate";

    private static final int DEFAULT_LIST_SIZE = 10;

    /**
     * 最大尝试连接次数
     */
    private static final int MAX_CONNECT_TRIAL_TIMES = 3;

    /**
     * 默认请求版本
     */
    private static final String DEFAULT_REQUEST_VER = "1";

    /**
     * 配置保存文件
     */
    private static final String FILE_NAME = "FaultTree.zip";

    private static final char AND = '&';

    private static final char EQUAL = '=';

    private static final Object LOCK = new Object();

    private static final String NO_ENCRYPT_LAST_VERSION = "no_encrypt_last_version";

    private static final String NO_ENCRYPT_METHOD = "/idap/getLatestVersionNoEncrypt";

    /**
     * Resolved once, when the class loads, from BaseApplication's context, which must therefore be
     * available before this class is first used; deleteOriginFile removes this directory.
     */
    private static final String DEFAULT_FAULT_TREE_DIR = CommonUtils.getAppDataDir(BaseApplication.getAppContext())
            + "/faulttree";

    private static volatile FaultTreeUpdate sFaultTreeUpdate;

    private Context mContext;

    private FileDownloadUtils mFileDownloadUtils;

    // 保存相关配置
    private SharedPreferences mShare;

    private String mFileId = "HwDetectRepair_Data";

    private String mNoEncryptFileId = "faultTree";

    private String mVer = "0";

    private HttpsNetworkConnector mHttpsNetworkConnector;

    // 已经请求次数
    private int mRequestCount = 0;

    // 是否收到返回响应
    private boolean mIsHttpRequestResponded = false;

    /**
     * Set to false at the start of each request round and set to true only by httpCallBack.succ;
     * this is the value every ActionCallback receives.
     */
    private boolean mIsFaultTreeDownSucc = false;

    // 故障树是否已更新
    private boolean mIsFaultTreeUpdated = false;

    private ActionCallback mCallback;

    private FaultTreeUpdate(Context context) {
        mContext = context;
        mHttpsNetworkConnector = new HttpsNetworkConnector(mContext);
    }

    public static FaultTreeUpdate getInstance(Context context) {
        // Double-checked locking on LOCK, with the volatile field, creates a single instance; the
        // Context from the first call is kept and later ones are ignored.
        if (sFaultTreeUpdate == null) {
            synchronized (LOCK) {
                if (sFaultTreeUpdate == null) {
                    sFaultTreeUpdate = new FaultTreeUpdate(context);
                }
            }
        }
        return sFaultTreeUpdate;
    }


    /**
     * 获取故障树并更新callback
     *
     * @param actionCallback 结果回调
     */
    public void getFaultTree(ActionCallback actionCallback) {
        // The preferences are fetched on every call; when no version is stored, the request uses
        // "1".
        mShare = mContext.getSharedPreferences("feedback", Context.MODE_PRIVATE);
        mCallback = actionCallback;
        if (mShare != null) {
            mVer = mShare.getString(NO_ENCRYPT_LAST_VERSION, DEFAULT_REQUEST_VER);
        }

        // 网络请求需要在子线程中执行
        ThreadPoolManager.getInstance().execute(() -> {
            // The task reads mNoEncryptFileId, mVer and mCallback when it runs, not when it is
            // queued, so a getFaultTree call made before it starts changes what it sends and which
            // callback gets the result.
            getFaultTreeToRenew(mNoEncryptFileId, mVer, mCallback);
        });
    }

    /**
     * 更新本地故障树文件
     */
    public void updateFaultTree() {
        // The callback ignores its result: the local file is unzipped and mIsFaultTreeUpdated is
        // set after every round, whether it succeeded or not.
        getFaultTree(result -> {
            FaultTreeInstance.getInstance(mContext).unzipFaultTreeFile();
            mIsFaultTreeUpdated = true;
        });
    }

    public boolean isFaultTreeUpdated() {
        return mIsFaultTreeUpdated;
    }

    public boolean isFaultTreeDownSucc() {
        return mIsFaultTreeDownSucc;
    }

    /**
     * 获取故障树更新
     *
     * @param fileId 文件ID
     * @param ver 版本
     * @param actionCallback 结果回调
     */
    private void getFaultTreeToRenew(String fileId, String ver, ActionCallback actionCallback) {
        // This checks the fields mFileId and mVer, not the fileId and ver parameters.
        if (mFileId == null || mVer == null) {
            Log.e(TAG, "fileid or ver is null");
            actionCallback.onResult(mIsFaultTreeDownSucc);
            return;
        }

        Map<String, String> fileIdAndVer = new HashMap<>(DEFAULT_LIST_SIZE);
        // fileId, ver and appID are signed together. appID and the timestamp are then appended
        // again after the signature, giving "...&signature=<sig>&appID=900001&timestamp=<ms>".
        fileIdAndVer.put("appID", "900001");
        fileIdAndVer.put("fileId", fileId);
        fileIdAndVer.put("ver", ver);
        String postUrl = null;
        try {
            mFileDownloadUtils = new FileDownloadUtils();
            String stringForMd5 = mFileDownloadUtils.fomatForSignature(fileIdAndVer);
            long time = System.currentTimeMillis();
            // When getSignature yields nothing, the concatenation below writes the text "null" as
            // the signature.
            String signature = mFileDownloadUtils.getSignature(NO_ENCRYPT_METHOD, stringForMd5, time).orElse(null);
            postUrl = mFileDownloadUtils.params2UrlWithEncode(fileIdAndVer) + AND
                    + "signature" + EQUAL + signature + AND
                    + "appID" + EQUAL + "900001" + AND
                    + "timestamp" + EQUAL + time;
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, postUrl stays null and the loop below still sends requests with
            // it.
            Log.e(TAG, "unspported encoding");
        }

        // Both flags are reset before each round, so the reported result reflects only this
        // round's responses.
        mIsFaultTreeDownSucc = false;
        mIsHttpRequestResponded = false;
        // The loop stops early only if succ has set mIsHttpRequestResponded before the next pass
        // checks it; otherwise it makes three requests.
        for (int i = 0; i < MAX_CONNECT_TRIAL_TIMES; i++) {
            if (mIsHttpRequestResponded) {
                break;
            }
            try {
                // mRequestCount is never reset in this class, so it counts requests across all
                // rounds.
                mRequestCount++;
                mHttpsNetworkConnector.syncFaultTree(NO_ENCRYPT_METHOD, "POST", postUrl,
                        httpCallBack);
            } catch (SocketTimeoutException e) {
                Log.e(TAG, "SocketTimeoutException");
            }
        }
        if (actionCallback != null) {
            actionCallback.onResult(mIsFaultTreeDownSucc);
        }
    }

    /**
     * Handles the outcome of each request; the flags it sets are read by getFaultTreeToRenew's
     * loop and by its final report.
     */
    private HttpCallBack httpCallBack = new HttpCallBack() {
        @Override
        public void succ(String result) {
            // Passes the response, the "feedback" preference name, the target directory and
            // FaultTree.zip to getLastConfigFile, then marks the round as successful.
            mFileDownloadUtils.getLastConfigFile(result, "feedback", DEFAULT_FAULT_TREE_DIR, FILE_NAME);
            mIsHttpRequestResponded = true;
            mIsFaultTreeDownSucc = true;
        }

        @Override
        public void fail(NetError netError) {
            Log.e(TAG, "Update faultTree fail");
            // A failure starts updateFaultTree only when the running count is exactly three.
            // Example: three failures in the first round give counts 1, 2 and 3 and start a new
            // round; that round's requests bring the count to 4 through 6, so this can never fire
            // again.
            if (mRequestCount == MAX_CONNECT_TRIAL_TIMES) {
                updateFaultTree();
            }
        }
    };

    /**
     * 删除服务端下载的原始故障文件
     */
    public static void deleteOriginFile() {
        // Static, so it runs without an instance; it removes only the DEFAULT_FAULT_TREE_DIR
        // directory and does nothing if that directory does not exist.
        File faultTreeFile = new File(FaultTreeUpdate.DEFAULT_FAULT_TREE_DIR);
        if (faultTreeFile.exists()) {
            FileUtils.deleteDirOrFile(faultTreeFile);
        }
    }
}
