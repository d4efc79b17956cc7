/*
 * Displays a log file's lines in a scrollable list. onCreate reads the file path and title from
 * the intent extras, shows a progress hint, and hands the read to a single-thread executor. The
 * worker posts the result as a READ_LOG_SUCCESS message, and LogContentHandler, back on the UI
 * thread, hides the progress area and binds a LogContentAdapter. A local broadcast receiver is
 * registered in onCreate, finishes the activity when its action arrives, and is unregistered in
 * onDestroy. Configuration changes reapply margins and the column layout to the list and to the
 * adapter's row views.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.utils.ZipFileUtil;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shows a log file's lines in a list. The file is read off the UI thread and shown once the read
 * ends, as an empty list when it fails. A local "CLOSE_REMOTE_DIAGNOSIS_LOG" broadcast finishes
 * the activity.
 */
public class LogContentActivity extends BaseActivity {
    private static final int LIST_SIZE = 10;

    private static final int READ_LOG_SUCCESS = 1;

    private static final String TAG = "LogContentActivity";

    private static final String FILE_PATH = "filePath";

    private static final String FILE_NAME = "fileName";

    private ListView mLogList;

    private String mFilePath;

    private String mFileName;

    private LogContentAdapter mTextAdapter;

    /**
     * One worker thread, so reads run one after another off the UI thread; results come back only
     * through mHandler.
     */
    private Executor mExecutors = Executors.newSingleThreadExecutor();

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * constructor binds it to the main looper and handleMessage may touch views.
     */
    private Handler mHandler = new LogContentHandler(this);

    private BroadcastReceiver mCloseReceiver;

    /**
     * 适配修改的viewgroup列表
     */
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<ViewGroup>(LIST_SIZE);

    private ProgressBar mLoadingProgress;

    private HwColumnLinearLayout mLoadingProgressArea;

    private TextView mLoadingProgressHint;

    private HwScrollbarView mLogContentScrollbar;

    public LogContentActivity() {
        super();
        mCloseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter in onCreate already limits delivery to this action; the extra check
                // also guards against a null intent.
                if (intent != null && "CLOSE_REMOTE_DIAGNOSIS_LOG".equals(intent.getAction())) {
                    finish();
                }
            }
        };
    }

    /**
     * Static and holding only a weak reference, so a pending message does not keep a finished
     * activity alive; if the activity has been collected, the message is dropped.
     */
    private static class LogContentHandler extends Handler {
        WeakReference<LogContentActivity> mActivity;

        LogContentHandler(LogContentActivity activity) {
            mActivity = new WeakReference<LogContentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LogContentActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case READ_LOG_SUCCESS:
                    ArrayList<String> list = new ArrayList<>(LIST_SIZE);
                    // Anything that is not an ArrayList falls back to an empty list. For example,
                    // a null obj or a List of another type shows no rows instead of failing the
                    // cast.
                    activity.showLogListAfterReadSuccess(msg.obj instanceof ArrayList ? (ArrayList<String>) msg.obj : list);
                    break;
                default:
                    break;
            }
        }
    }

    private void showLogListAfterReadSuccess(ArrayList<String> list) {
        // The progress area is hidden before the adapter is set; setDivider(null) removes the
        // separators between lines.
        mLoadingProgressArea.setVisibility(View.GONE);
        mTextAdapter = new LogContentAdapter(this, list);
        mLogList.setDivider(null);
        mLogList.setAdapter(mTextAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsSuitBorder = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_content);
        Intent intent = getIntent();
        // Without extras, nothing is loaded and the close receiver is never registered, so the
        // activity stays on its bare layout.
        if (intent == null || intent.getExtras() == null) {
            Log.e(TAG, "intent or intent getExtras is null");
            return;
        }
        try {
            // If unparcelling the extras throws, the exception is only logged and both fields stay
            // null. The title is then null and the worker reads with a null path.
            mFilePath = intent.getStringExtra(FILE_PATH);
            mFileName = intent.getStringExtra(FILE_NAME);
        } catch (BadParcelableException e) {
            Log.i(TAG, "The BadParcelable is Illegal");
        }
        initActionBar(mFileName);
        setRingBorder();
        mLoadingProgressArea = (HwColumnLinearLayout) findViewById(R.id.progress_bar_area);
        mLoadingProgressHint = (TextView) findViewById(R.id.progress_hint_text);
        mLoadingProgress = (ProgressBar) findViewById(R.id.progress_bar_base);
        mLogContentScrollbar = (HwScrollbarView) findViewById(R.id.log_content_scrollbar);
        mLogList = (ListView) findViewById(R.id.tv_log_list);
        // 绑定列表滚动条
        HwScrollbarHelper.bindListView(mLogList, mLogContentScrollbar, false);
        // Collected so onConfigurationChanged can reapply this list's start and end margins.
        mMarginsUpdateGroupViewList.add(mLogList);

        // The progress hint stays visible until the read's result arrives.
        mLoadingProgressArea.setVisibility(View.VISIBLE);
        mLoadingProgressHint.setText(this.getString(R.string.rd_feedback_log_unzipping));
        setColumnModify();
        // The worker reads mFilePath from the field. The field is set above and not changed
        // afterwards, so the worker sees the value from the intent.
        mExecutors.execute(new Runnable() {
            @Override
            public void run() {
                List<String> list = ZipFileUtil.readBigFile(mFilePath);
                // An empty result (the file could not be read) is sent too, so the progress is
                // hidden and an empty list shown.
                Message msg = mHandler.obtainMessage(READ_LOG_SUCCESS);
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        });
        IntentFilter intentFilter = new IntentFilter("CLOSE_REMOTE_DIAGNOSIS_LOG");
        // Local registration means only broadcasts sent through LocalBroadcastManager in this
        // app's process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCloseReceiver, intentFilter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FoldScreenUtils.updateViewListMargins(this, mMarginsUpdateGroupViewList, FoldScreenUtils.MarginsType.DEFAULT_PADDING_START,
                FoldScreenUtils.MarginsType.DEFAULT_PADDING_END);
        // The adapter exists only after the read result has been delivered; before that, only the
        // list's own margins are updated.
        if (mTextAdapter != null) {
            FoldScreenUtils.updateViewListPadding(this, mTextAdapter.getPaddingUpdateViewList(), FoldScreenUtils.MarginsType.DEFAULT_PADDING_START,
                    FoldScreenUtils.MarginsType.DEFAULT_PADDING_END);
        }
        setColumnModify();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true, but only the home (up) button
        // finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy unregisters whenever the receiver field is set, which includes the
        // early-return case in onCreate where it was never registered.
        if (mCloseReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseReceiver);
        }
    }

    private void setRingBorder() {
        BorderUiUtils.setActionBarPadding(this);
    }

    private void initActionBar(String title) {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.hw_toolbar);
        setActionBar(mToolBar);
        ActionBar mActionBar = getActionBar();
        if (mActionBar == null) {
            Log.e(TAG, "mActionBar ist null");
            return;
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(title);
    }

    /**
     * 设置多列
     */
    private void setColumnModify() {
        // Runs once in onCreate and again after each configuration change, so the progress area
        // and the empty-page layout follow the current screen.
        ColumnUtil.getDisplayMetrics(this);
        ColumnUtil.setHwColumnLinearLayout(this, mLoadingProgressArea, true);
        ViewUtils.setEmptyPage(this, findViewById(R.id.activity_log_content_layout), mLoadingProgress, true);
    }
}
