/*
 * Shows a list of previously collected diagnostic log archives with their feedback state, and lets
 * the user resend one. On creation, a single-thread executor reads text records through
 * FeedbackLogUtils and status rows from DatabaseManager. It merges them into mHistoricalInfoList,
 * rechecks pending or failed entries against the wifiauto directory, drops duplicate file names,
 * writes the records back and sorts the list newest first. HistoryLogHandler then carries the
 * outcome to the main thread, which shows either the empty page or the list. Tapping an entry
 * copies its archive into captlogs and opens the feedback upload screen with the file's name and
 * size.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.been.HistoricalLogInfo;
import com.huawei.hwdetectrepair.remotediagnosis.utils.FeedbackLogUtils;
import com.huawei.hwdetectrepair.remotelog.bean.HistoryLogInfo;
import com.huawei.hwdetectrepair.remotelog.database.DatabaseManager;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.phone.hwsubheader.widget.HwSubHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Local additional log viewing interface
 *
 */
public class HistoryLogActivity extends BaseActivity {
    private static final String TAG = "LogContentActivity";

    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";

    private static final String UPLOAD_FILE_PATH_WIFI = "/data/log/remote_debug/wifiauto";

    private static final String UPLOAD_FILE_PATH_NOW = "/data/log/remote_debug/captlogs";

    private static final String FILE_ZIP = "zip";

    private static final String FEEDBACK_PENDING = "pending";

    private static final String FEEDBACK_SUCCESS = "success";

    private static final String FEEDBACK_FAIL = "fail";

    /**
     * Field separator of a stored record line, name#size#state#date; it also joins name and size
     * in the upload extra.
     */
    private static final String REAGEX_SPLIT = "#";

    private static final String USER_HISTORICAL_LOG_FILE = "log/hwdetectrepair/historicallogfile.txt";

    private static final int BYTE_NUM = 2048;

    private static final int INIT_NUMBER = 16;

    /**
     * Codes 0 and 1 are message types handled by HistoryLogHandler; codes 2 to 5 are database
     * upload statuses that getLogStatus maps to feedback states.
     */
    private static final int READ_HIS_LOG_FAIL = 0;

    private static final int READ_HIS_LOG_SUCCESS = 1;

    private static final int LOG_WAIT_UPLOAD_BACKGROUND = 2;

    private static final int LOG_ARRIVED_TRANSIT = 3;

    private static final int LOG_UPLOAD_FAIL = 4;

    private static final int LOG_UPLOAD_SUCCESS = 5;

    /**
     * Field positions within a split record line; LOG_RECORD is the exact field count a line must
     * have to be accepted.
     */
    private static final int LOG_NAME_INDEX = 0;

    private static final int LOG_SIZE_INDEX = 1;

    private static final int LOG_STATE_INDEX = 2;

    private static final int LOG_DATE_INDEX = 3;

    private static final int LOG_RECORD = 4;

    private HwSubHeader mHistoryLogList;

    private HwColumnLinearLayout mLlNoLog;

    private HistoricalLogAdapter mHistoricalLogAdapter;

    private File mSrcFile;

    private File mDesFile;

    private LinearLayout mLayoutPromptImageBottom;

    private ImageView mPromptImage;

    private HwScrollbarView mScrollbar;

    /**
     * Filled on the executor thread by initData, then read on the main thread once
     * READ_HIS_LOG_SUCCESS arrives; the adapter is built over this same list.
     */
    private List<HistoricalLogInfo> mHistoricalInfoList = new ArrayList<>(INIT_NUMBER);

    /**
     * Copy of the merged list taken before sorting, so records are written back in merge order
     * rather than date order.
     */
    private List<HistoricalLogInfo> mRecordList = new ArrayList<>(INIT_NUMBER);

    /**
     * One worker thread, so the writing task queued by recordLogState runs only after the loading
     * task that queued it has finished.
     */
    private Executor mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Created on the thread that constructs the activity, so its messages are handled on the main
     * thread's looper.
     */
    private Handler myHandler = new HistoryLogHandler(this);

    private SharedPreferences mShare;

    /**
     * Runs on the main thread after a successful load; it builds a new adapter each time and hides
     * the empty page.
     */
    private void showLogInfoList() {
        mLlNoLog.setVisibility(View.GONE);
        mHistoricalLogAdapter = new HistoricalLogAdapter(HistoryLogActivity.this,
                mHistoricalInfoList);
        setClickListener(mHistoricalLogAdapter);
        mHistoryLogList.setLayoutManager(new LinearLayoutManager(this));
        mHistoryLogList.setAdapter(mHistoricalLogAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_history);
        // These preferences are passed to FeedbackLogUtils.removeRecTransId when an entry turns
        // out to be no longer waiting in the upload directory.
        mShare = getSharedPreferences("feedback", Context.MODE_PRIVATE);
        initView();
        initData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter exists only after a successful load, so margins are refreshed only while the
        // list is showing; the column layout is reapplied either way.
        if (mHistoricalLogAdapter != null) {
            FoldScreenUtils.updateViewListMargins(this, mHistoricalLogAdapter.getMarginsUpdateGroupViewList());
            FoldScreenUtils.updateViewListPadding(this, mHistoricalLogAdapter.getMarginsUpdateHeaderViewList());
        }
        setColumnModify();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
        initActionBar();
        mHistoryLogList = findViewById(R.id.subheader_log_list);
        mLlNoLog = findViewById(R.id.ll_no_log);
        mLayoutPromptImageBottom = findViewById(R.id.rl_prompt_image_bottom);
        ImageView secondPromptImage = findViewById(R.id.prompt_image);
        mPromptImage = secondPromptImage;
        mScrollbar = findViewById(R.id.scrollbar);
        HwScrollbarHelper.bindRecyclerView(mHistoryLogList.getRecyclerView(), mScrollbar, false);
        setColumnModify();
    }

    private void initData() {
        // Loading reads files and the database, so it runs off the main thread; results come back
        // through myHandler.
        mExecutor.execute(() -> {
            List<String> logInfoList = FeedbackLogUtils.readLineFile();
            List<HistoryLogInfo> multiLogInfos = new DatabaseManager(false).getAllLogInfos();
            // The empty page is shown only when both sources are empty; one non-empty source is
            // enough to build the list.
            if (logInfoList.isEmpty() && multiLogInfos.isEmpty()) {
                myHandler.sendEmptyMessage(READ_HIS_LOG_FAIL);
                return;
            }

            mHistoricalInfoList.clear();
            // Database rows are added before text records, so for a file name present in both,
            // removeDuplicateRecord keeps the text record.
            initMultiLogInfos(multiLogInfos);
            initSingleLogInfos(logInfoList);
            initHistoricalInfoList();

            Message message = myHandler.obtainMessage(READ_HIS_LOG_SUCCESS, mHistoricalInfoList);
            myHandler.sendMessage(message);
        });
    }

    /**
     * Parses each name#size#state#date line and silently skips any line that does not split into
     * exactly four fields. String.split drops trailing empty fields, so "a.zip#1M#success#" yields
     * three fields and is ignored.
     */
    private void initSingleLogInfos(List<String> logInfoList) {
        for (String info : logInfoList) {
            String[] split = info.split(REAGEX_SPLIT);
            if (split.length == LOG_RECORD) {
                HistoricalLogInfo historicalLogInfo = new HistoricalLogInfo();
                historicalLogInfo.setFileName(split[LOG_NAME_INDEX]);
                historicalLogInfo.setSize(split[LOG_SIZE_INDEX]);
                historicalLogInfo.setState(split[LOG_STATE_INDEX]);
                historicalLogInfo.setDate(split[LOG_DATE_INDEX]);
                mHistoricalInfoList.add(historicalLogInfo);
            }
        }
    }

    /**
     * Converts database rows into list entries. Rows whose status maps to no feedback state are
     * skipped, the status time is formatted with DATE_PATTERN, and pending or failed entries are
     * rechecked against the upload directory.
     */
    private void initMultiLogInfos(List<HistoryLogInfo> multiLogInfos) {
        for (HistoryLogInfo multiLogInfo : multiLogInfos) {
            String logStatus = getLogStatus(multiLogInfo);
            if (TextUtils.isEmpty(logStatus)) {
                continue;
            }
            HistoricalLogInfo historicalLogInfo = new HistoricalLogInfo();
            historicalLogInfo.setFileName(multiLogInfo.getFileName());
            historicalLogInfo.setSize(multiLogInfo.getFileSize());
            historicalLogInfo.setState(logStatus);
            historicalLogInfo.setDate(getDataString(multiLogInfo.getStatusTime()));
            if (FEEDBACK_PENDING.equals(logStatus) || FEEDBACK_FAIL.equals(logStatus)) {
                changeState(historicalLogInfo);
            }
            mHistoricalInfoList.add(historicalLogInfo);
        }
    }

    /**
     * The order of steps matters: duplicates are removed, the record file is deleted, states are
     * rechecked, and the unsorted list is queued for writing. Only after that is the list sorted
     * for display.
     */
    private void initHistoricalInfoList() {
        removeDuplicateRecord(mHistoricalInfoList);
        Utils.deleteFiles(new File(USER_HISTORICAL_LOG_FILE));
        for (HistoricalLogInfo log : mHistoricalInfoList) {
            String feedbackState = log.getState();
            if (FEEDBACK_PENDING.equals(feedbackState) || FEEDBACK_FAIL.equals(feedbackState)) {
                changeState(log);
            }
        }
        mRecordList.addAll(mHistoricalInfoList);
        recordLogState(mRecordList);
        // Compares date strings in reverse order. With the zero-padded DATE_PATTERN, a later
        // minute or day also compares greater as a string, so the newest entries come first.
        Collections.sort(mHistoricalInfoList, new Comparator<HistoricalLogInfo>() {
            @Override
            public int compare(HistoricalLogInfo info1, HistoricalLogInfo info2) {
                return info2.getDate().compareTo(info1.getDate());
            }
        });
    }

    /**
     * Maps status 2 to pending, 3 and 5 to success, and 4 to fail. Any other value returns an
     * empty string, which initMultiLogInfos treats as a row to skip.
     */
    private String getLogStatus(HistoryLogInfo multiLogInfo) {
        int status = multiLogInfo.getStatus();
        if (status == LOG_WAIT_UPLOAD_BACKGROUND) {
            return FEEDBACK_PENDING;
        }
        if (status == LOG_ARRIVED_TRANSIT || status == LOG_UPLOAD_SUCCESS) {
            return FEEDBACK_SUCCESS;
        }
        if (status == LOG_UPLOAD_FAIL) {
            return FEEDBACK_FAIL;
        }
        return "";
    }

    private String getDataString(long saveDate) {
        return DateUtil.date2String(new Date(saveDate), DATE_PATTERN);
    }

    /**
     * Keeps only the last entry for each file name and preserves relative order. The list is
     * reversed so the first hit per name is the latest one, then reversed back; for [A1, B, A2]
     * the result is [B, A2]. The map serves only as a set of names already seen.
     */
    private void removeDuplicateRecord(List<HistoricalLogInfo> list) {
        Collections.reverse(list);
        Map<String, HistoricalLogInfo> map = new LinkedHashMap<>(INIT_NUMBER);
        List<HistoricalLogInfo> newList = new ArrayList<>(INIT_NUMBER);
        for (HistoricalLogInfo info : list) {
            if (!map.containsKey(info.getFileName())) {
                map.put(info.getFileName(), info);
                newList.add(info);
            }
        }
        Collections.reverse(newList);
        list.clear();
        list.addAll(newList);
    }

    /**
     * Decides whether an entry is still waiting. If a regular file with the same name ending in
     * zip is in the wifiauto directory, the entry becomes pending. Otherwise it becomes success,
     * including one that was fail, and its stored transfer id is removed. A missing or empty
     * directory marks the entry success without touching the preferences.
     */
    private void changeState(HistoricalLogInfo historicalLogInfo) {
        File[] wifiFileList = new File(UPLOAD_FILE_PATH_WIFI + File.separator).listFiles();

        if (wifiFileList == null || wifiFileList.length == 0) {
            historicalLogInfo.setState(FEEDBACK_SUCCESS);
            return;
        }

        boolean isSuccess = true;
        for (File feedFile : wifiFileList) {
            if (feedFile.isFile() && feedFile.getName().endsWith(FILE_ZIP)) {
                if (historicalLogInfo.getFileName().equals(feedFile.getName())) {
                    Log.i(TAG, "this feedback_file_dir is feedbacking");
                    historicalLogInfo.setState(FEEDBACK_PENDING);
                    isSuccess = false;
                    break;
                }
            }
        }
        if (isSuccess) {
            historicalLogInfo.setState(FEEDBACK_SUCCESS);
            FeedbackLogUtils.removeRecTransId(historicalLogInfo.getFileName(), mShare);
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            Log.e(TAG, "mActionBar ist null");
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        CharSequence title = getTitle();
        actionBar.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled; only the home button closes the screen.
        Log.i(TAG, "option item selected at : " + item.getItemId());
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Writing runs on the executor so file IO stays off the calling thread; each entry becomes one
     * line.
     */
    private void recordLogState(List<HistoricalLogInfo> recordList) {
        mExecutor.execute(() -> {
            for (HistoricalLogInfo logInfo : recordList) {
                writeHistoricalLogInfo(logInfo);
            }
        });
    }

    /**
     * Entries without a file name are not written; the others are joined into the same four-field
     * form that initSingleLogInfos parses back.
     */
    private void writeHistoricalLogInfo(HistoricalLogInfo resultInfo) {
        String fileName = resultInfo.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(fileName).append(REAGEX_SPLIT);
        logBuilder.append(resultInfo.getSize()).append(REAGEX_SPLIT);
        logBuilder.append(resultInfo.getState()).append(REAGEX_SPLIT);
        logBuilder.append(resultInfo.getDate());
        FeedbackLogUtils.writeLineFile(logBuilder.toString());
    }

    /**
     * On tap, the archive is copied first, and the upload screen starts only if the copy target
     * exists. The extra "uploadHis" carries name#size, for example "log.zip#2M".
     */
    private void setClickListener(HistoricalLogAdapter historicalLogAdapter) {
        historicalLogAdapter.setMyClickEvent(info -> {
            moveLogfileToCaptLogs(info);
            // mDesFile is set by moveLogfileToCaptLogs just above, so the check applies to this
            // tap's file; a target left in place by an earlier copy also passes.
            if (mDesFile.exists()) {
                Intent intent = new Intent();
                intent.setAction("com.huawei.hwdetectrepair.REMOTE_FEEDBACKLOG");
                // Restricting the intent to this package keeps the action from resolving to
                // another app.
                intent.setPackage(this.getPackageName());
                String fileName = info.getFileName();
                String fileSize = info.getSize();
                intent.putExtra("uploadHis", fileName + "#" + fileSize);
                startActivity(intent);
            } else {
                Log.i(TAG, "logfile is not in des dir");
            }
        });
    }

    /**
     * move file to captlogs dir.
     *
     * @param info info
     */
    private void moveLogfileToCaptLogs(HistoricalLogInfo info) {
        // Source and target share the entry's file name; mDesFile is kept in a field so the click
        // handler can inspect it.
        mSrcFile = new File(UPLOAD_FILE_PATH_WIFI + File.separator, info.getFileName());
        mDesFile = new File(UPLOAD_FILE_PATH_NOW + File.separator, info.getFileName());
        File destDir = new File(UPLOAD_FILE_PATH_NOW);
        // Nothing is copied when the source is absent, and any earlier copy in captlogs is left as
        // it is.
        if (mSrcFile.exists()) {
            Log.i(TAG, "mSrcFile exist");
            if (!destDir.exists() || !destDir.isDirectory()) {
                Log.i(TAG, "mkdir captlogs result : " + destDir.mkdirs());
            }
            try (InputStream fis = new FileInputStream(mSrcFile);
                 OutputStream outputStream = new FileOutputStream(mDesFile)) {
                int byteNum = -1;
                byte[] bytes = new byte[BYTE_NUM];
                // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
                while ((byteNum = fis.read(bytes)) >= 0) {
                    outputStream.write(bytes, 0, byteNum);
                }
                // Passing ownerOnly as false makes the copy readable by every user, not just its
                // owner.
                mDesFile.setReadable(true, false);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "when copy file，file not found Exception");
            } catch (IOException e) {
                Log.e(TAG, "IOException");
            }
        }
    }

    /**
     * Applies the column layout to the empty page and the list container, then to the empty-page
     * image. It runs at start and after each configuration change.
     */
    private void setColumnModify() {
        ColumnUtil.getDisplayMetrics(this);
        ColumnUtil.setHwColumnLinearLayout(this, mLlNoLog, true);
        ColumnUtil.setHwColumnLinearLayout(this, findViewById(R.id.list_content_layout), false);
        if (mLlNoLog != null) {
            ViewUtils.setEmptyPage(this, mLayoutPromptImageBottom, mPromptImage, false);
        }
    }

    /**
     * Holds the activity weakly so a queued message cannot keep a finished activity alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class HistoryLogHandler extends Handler {
        WeakReference<HistoryLogActivity> mActivity;

        HistoryLogHandler(HistoryLogActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            HistoryLogActivity historyLogActivity = mActivity.get();
            if (historyLogActivity == null) {
                return;
            }
            // The list object sent with READ_HIS_LOG_SUCCESS is not read here; showLogInfoList
            // uses the activity's field directly.
            switch (message.what) {
                case READ_HIS_LOG_FAIL:
                    historyLogActivity.mLlNoLog.setVisibility(View.VISIBLE);
                    break;
                case READ_HIS_LOG_SUCCESS:
                    historyLogActivity.showLogInfoList();
                    break;
                default:
                    break;
            }
        }
    }

}
