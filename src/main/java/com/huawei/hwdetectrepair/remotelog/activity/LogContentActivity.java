/*
 * Shows the text of one log file in a list, reading the file off the main thread. onCreate sets up
 * the toolbar and border padding, takes the file path and title from the launching intent, and
 * shows a loading area. It then submits a read of the whole file to the executor from
 * ThreadManager. The result is posted as a READ_LOG_SUCCESS message to a handler created with the
 * activity, which passes the lines to showLogListAfterReadSuccess to hide the loading area and
 * attach the adapter. On configuration changes, the list margins, the adapter rows' padding and
 * the progress bar position are recomputed.
 */
package com.huawei.hwdetectrepair.remotelog.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.hwdetectrepair.remotelog.adapter.LogContentAdapter;
import com.huawei.hwdetectrepair.remotelog.manager.ThreadManager;
import com.huawei.hwdetectrepair.remotelog.utils.LogViewUtils;
import com.huawei.hwdetectrepair.remotelog.utils.ZipFileUtils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import huawei.android.widget.HwToolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 日志详情页面
 */
public class LogContentActivity extends Activity {
    private static final String TAG = "LogContentActivity";
    /**
     * Message code the background read sends and LogContentHandler checks; any other code is
     * ignored.
     */
    private static final int READ_LOG_SUCCESS = 0x01;
    private static final String FILE_NAME = "fileName";
    private static final String FILE_PATH = "filePath";
    private ExecutorService mExecutors = ThreadManager.getSingleExecutor();
    // 日志显示ListView
    private ListView mListView;
    // 日志显示ListView适配器
    private LogContentAdapter mTextAdapter;
    // 日志显示加载区域HwColumnLinearLayout
    private HwColumnLinearLayout mCllProgressArea;
    // 日志显示加载进度条
    private ProgressBar mProgressBar;
    // 需要更新边距的视图
    private static final int LIST_SIZE = 10;
    /**
     * Holds only the list view, added in onCreate; onConfigurationChanged re-applies margins to
     * every entry.
     */
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<ViewGroup>(LIST_SIZE);
    private String mFilePath;
    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views.
     */
    private Handler mHandler = new LogContentHandler(this);
    // 当前界面的ToolBar高
    private int mToolbarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_content_new);
        setRingBorder();

        HwToolbar toolbar = findViewById(R.id.hw_toolbar);

        setActionBar(toolbar);
        ViewUtils.configHwToolbar(getActionBar(), toolbar);
        LogViewUtils.initStatusBar(this);
        Intent intent = getIntent();
        // Returning here skips showing the loading area and reading the file, so the page stays
        // empty.
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }
        mFilePath = intent.getStringExtra(FILE_PATH);
        String fileName = intent.getStringExtra(FILE_NAME);

        LogViewUtils.initActionBar(getActionBar(), fileName);

        TextView textView = findViewById(R.id.progress_hint_text);
        textView.setText(getString(R.string.rl_file_unzipping));

        // 加载数据区域显示
        mCllProgressArea = findViewById(R.id.cll_content_loading_area);
        mCllProgressArea.setVisibility(View.VISIBLE);
        mProgressBar = findViewById(R.id.pb_content_loading);

        // 对toolbar进行计算
        toolbar.measure(0, 0);
        // The measure(0, 0) call above uses unspecified specs, so the height is the toolbar's
        // wanted height even before layout; it is reused to place the progress bar below the
        // toolbar.
        mToolbarHeight = toolbar.getMeasuredHeight();

        // 初始化之后，需要布局居中显示
        LogViewUtils.setTipImagePosition(this, mProgressBar, 0, mToolbarHeight);

        mListView = findViewById(R.id.lv_log_content);
        mMarginsUpdateGroupViewList.add(mListView);
        // The file read runs on the executor, and its result only reaches the UI through mHandler.
        mExecutors.execute(() -> {
            List<String> list = ZipFileUtils.readBigFile(mFilePath);
            Message message = mHandler.obtainMessage(READ_LOG_SUCCESS);
            message.obj = list;
            mHandler.sendMessage(message);
        });

    }

    /**
     * 读取日志成功后隐藏加载区域并显示日志列表
     */
    private void showLogListAfterReadSuccess(ArrayList<String> textList) {
        // Called only from the handler after a read, so mCllProgressArea and mListView are already
        // set by onCreate.
        mCllProgressArea.setVisibility(View.GONE);
        mTextAdapter = new LogContentAdapter(this, textList);
        mListView.setDivider(null);
        mListView.setAdapter(mTextAdapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FoldScreenUtils.updateViewListMargins(this, mMarginsUpdateGroupViewList,
            FoldScreenUtils.MarginsType.DEFAULT_PADDING_START, FoldScreenUtils.MarginsType.DEFAULT_PADDING_END);
        // The adapter exists only after the read finishes; a rotation before that updates only the
        // list margins.
        if (mTextAdapter != null) {
            FoldScreenUtils.updateViewListPadding(this, mTextAdapter.getPaddingUpdateViewList(),
                FoldScreenUtils.MarginsType.DEFAULT_PADDING_START, FoldScreenUtils.MarginsType.DEFAULT_PADDING_END);
        }
        LogViewUtils.setTipImagePosition(this, mProgressBar, 0, mToolbarHeight);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so the menu event is treated as handled even when it is not
        // home.
        return true;
    }

    private static class LogContentHandler extends Handler {
        WeakReference<LogContentActivity> mActivity;

        LogContentHandler(LogContentActivity activity) {
            // The weak reference keeps a pending message from holding the activity alive after it
            // is finished.
            mActivity = new WeakReference<LogContentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected; the late result is then dropped.
            LogContentActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            if (msg.what == READ_LOG_SUCCESS) {
                final int initSize = 10;
                ArrayList<String> textList = new ArrayList<>(initSize);
                // If the read result is not an ArrayList, null included, the empty list above is
                // shown instead.
                if (msg.obj instanceof ArrayList) {
                    textList = (ArrayList<String>) msg.obj;
                }
                activity.showLogListAfterReadSuccess(textList);
            }
        }
    }

    /**
     * 设置圆环界面的展示
     */
    private void setRingBorder() {
        // Runs right after setContentView so both views it pads already exist.
        BorderUiUtils.setDisplaySideMode(getWindow());
        BorderUiUtils.setViewPadding(findViewById(R.id.cll_content_loading_area));
        BorderUiUtils.setViewPadding(findViewById(R.id.lv_log_content));
        BorderUiUtils.setActionBarPadding(this);
    }
}
